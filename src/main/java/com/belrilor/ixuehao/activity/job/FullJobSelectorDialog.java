/*
 * Shows a list of JSON options in a full-screen dialog with a title bar, and reports the option
 * the user taps. Callers pass the options and title through setDatas, either before or after the
 * dialog is first shown. Values set early are kept in fields and applied when onCreate builds the
 * views. Tapping a row hands the tap to the registered listener and closes the dialog, while the
 * back arrow and the cancel button only close it.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;

/**
 * 通用的全屏筛选器
 */
public class FullJobSelectorDialog extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Context activity;
    /**
     * Options shown as rows. Each element is cast to JSONObject when its row is drawn, so the
     * array must hold objects.
     */
    private JSONArray datas;
    private ListView dialogListView;
    private SelecortAdapter adapter;
    private Button cancle;
    private View searchLayout;
    /**
     * Receives row taps. While it is null, taps are ignored and the dialog stays open.
     */
    private OnSelectorItemClickListener onSelectorItemClickListener;
    private TextView title;
    private String titleStr;

    protected interface OnSelectorItemClickListener {
        public void onSelectorItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public FullJobSelectorDialog(Context context) {
        super(context, R.style.Transparent_Dialog);
        this.activity = context;
    }

    /**
     * Before onCreate both adapter and title are null, so only the fields change here and onCreate
     * applies them later. After onCreate the list redraws and the title updates at once.
     */
    public void setDatas(JSONArray datas, String title) {
        this.datas = datas;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        this.titleStr = title;
        if (null != this.title) {
            this.title.setText(title);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dialog);

        // Inflated without a parent and added at index 0, so the title bar becomes the first child
        // of the container.
        View titleBar = LayoutInflater.from(activity).inflate(R.layout.title_bar, null);
        LinearLayout viewContainer = (LinearLayout) findViewById(R.id.layout_container);

        View back = titleBar.findViewById(R.id.activity_time_line_back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        title = (TextView) titleBar.findViewById(R.id.activity_time_line_name);
        title.setText(this.titleStr);

        viewContainer.addView(titleBar, 0);

        cancle = (Button) findViewById(R.id.cancle);
        searchLayout = findViewById(R.id.search_layout);
        // The layout's search area is hidden here.
        searchLayout.setVisibility(View.GONE);
        dialogListView = (ListView) findViewById(R.id.dialog_list);
        dialogListView.setDividerHeight(0);
        // With no divider height and a transparent selector, the list itself draws no separator
        // lines and no pressed highlight.
        dialogListView.setSelector(R.drawable.transparent);
        adapter = new SelecortAdapter();
        dialogListView.setAdapter(adapter);
        dialogListView.setOnItemClickListener(this);
        cancle.setOnClickListener(this);
    }

    public ListView getDialogListView() {
        return dialogListView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener runs first, then the dialog closes. With no listener set, a tap does
        // nothing at all.
        if (onSelectorItemClickListener != null) {
            onSelectorItemClickListener.onSelectorItemClick(parent, view, position, id);
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    class SelecortAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // With no data yet, the list shows zero rows instead of touching a null array.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row view is inflated on every call.
            convertView = LayoutInflater.from(activity).inflate(R.layout.selector_item, null);
            TextView typeName = (TextView) convertView.findViewById(R.id.tv);
            JSONObject object = (JSONObject) getItem(position);
            if (object != null) {
                try {
                    // "title" wins over "val". An object with neither key leaves the row's text as
                    // the layout sets it.
                    if (object.containsKey("title")) {
                        String name = object.getString("title");
                        typeName.setText(name);
                    } else if (object.containsKey("val")) {
                        String value = object.getString("val");
                        typeName.setText(value);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

    }

    public void setOnSelectorItemClickListener(OnSelectorItemClickListener onSelectorItemClickListener) {
        this.onSelectorItemClickListener = onSelectorItemClickListener;
    }
}
