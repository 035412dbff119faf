/*
 * Lets the user add a label to a school's label list or replace one entry in it, then sends the
 * whole updated list to the server with a PUT. The launching intent supplies the existing list, an
 * index, the school, the phone and an edit flag, and initView reads all of them once. If the index
 * points inside the list, the text box is prefilled with that label. On submit, onClick copies the
 * list, sets or appends the trimmed text, serializes it as JSON and sends it. The response
 * listener posts toast text to handler, and on success it also returns the new text to the caller
 * under LABELS before finishing.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.SchoolLabelRequestEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.widget.ColaProgress;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建标签
 */
public class CreateLabelActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * 返回按钮
     */
    private Button mLabelManagerBackBtn = null;

    /**
     * 完成按钮
     */
    private Button mLabelManagerSubmitBtn = null;

    /**
     * 内容编辑框
     */
    private EditText mLabelContentEt = null;

    /**
     * 标签列表
     */
    private List<String> mLabelsList = null;

    /**
     * 标签ListKey
     */
    public static final String LABELS = "LABELS";

    /**
     * 标签索引
     */
    public static final String INDEX = "INDEX";
    /**
     * School id taken from the "school" extra; it is used both in the PUT path and in the request
     * body.
     */
    private String school = null;
    /**
     * Phone taken from the "phone" extra and put into the request body.
     */
    private String phone = null;
    /**
     * Built once in initView as the server base plus /school/{school}/tags.
     */
    private String mPutUrl = null;

    public static final String EDIT = "EDIT";
    /**
     * Read from the lowercase "edit" extra and defaults to false. When it is true and mPosition is
     * non-negative, submit replaces the entry at mPosition instead of appending.
     */
    private boolean edit;

    /**
     * Progress dialog for the submit request; a new one is created on each submit.
     */
    private ColaProgress cp = null;
    /**
     * The layout must be set before initView, because initView looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_manager);
        initView();
    }

    /**
     * Wires both buttons to this activity's onClick and reads the launch extras. The prefill runs
     * only when the list exists, the index is not -1 and the index is below the list size. For
     * example, index 2 with a 3-item list shows the third label and puts the cursor at its end.
     */
    private void initView()
    {
        mLabelManagerBackBtn = (Button) findViewById(R.id.activity_label_manager_back);
        mLabelManagerSubmitBtn = (Button) findViewById(R.id.activity_label_manager_submit);
        mLabelContentEt = (EditText) findViewById(R.id.activity_label_manager_content);
        mLabelManagerBackBtn.setOnClickListener(this);
        mLabelManagerSubmitBtn.setOnClickListener(this);
        if (getIntent() != null)
        {
            mLabelsList = getIntent().getExtras().getStringArrayList(LABELS);
            // INDEX defaults to -1 when absent, and -1 means nothing is prefilled.
            mPosition = getIntent().getExtras().getInt(INDEX, -1);
            school = getIntent().getStringExtra("school");
            phone = getIntent().getStringExtra("phone");
            edit = getIntent().getBooleanExtra("edit",false);
            mPutUrl = AppContacts.url("http://203.0.113.1:8888")
                    + "/school/" + school + "/tags";
            if (mLabelsList != null && mPosition != -1 && mLabelsList.size() > mPosition)
            {
                mLabelContentEt.setText(mLabelsList.get(mPosition));
                mLabelContentEt.setSelection(mLabelsList.get(mPosition).length());
            }
            // 打开键盘
            KeyBoardUtils.openKeybord(mLabelContentEt, this);
        }
    }

    /**
     * Index of the label being edited, or -1 without an INDEX extra. It is assigned in initView
     * before any click can read it.
     */
    private int mPosition;

    /**
     * Dispatches by view id: the back button finishes through AppManager, and the submit button
     * validates the input and sends the request.
     */
    @Override
    public void onClick(View v)
    {

        int i = v.getId();
        if (i == mLabelManagerBackBtn.getId())
        {
            AppManager.getAppManager().finishActivity();

        } else if (i == mLabelManagerSubmitBtn.getId())
        {
            // 提交
            final String content = mLabelContentEt.getText().toString().trim();

            // Input made only of whitespace trims to empty and is rejected with a toast, so no
            // request is sent.
            if (content.isEmpty())
            {
                showToast("请输入");
            }
            else
            {
                cp = ColaProgress.show(CreateLabelActivity.this,"",false,false,null);
                cp.show();
                // The edit works on a copy, so mLabelsList itself is never changed here. For
                // example, list [a, b] with mPosition 1, edit true and text c gives [a, c]; with
                // edit false it gives [a, b, c].
                List<String> labels = new ArrayList<String>(mLabelsList);
                if(edit && mPosition >= 0){
                    labels.set(mPosition,content);
                }else{
                    labels.add(content);
                }
                // The request entity is built from the phone, the school and the full updated
                // list, not just the changed label.
                SchoolLabelRequestEntity schoolLabelRequestEntity = new SchoolLabelRequestEntity(phone,school,labels);
                try {
                    StringEntity entity = new StringEntity(JSON.toJSON(schoolLabelRequestEntity).toString(),
                            "UTF-8");
                    HttpUtils.putJsonObjectFromNet(this, mPutUrl,initHeader(), "application/json", entity, new Listener.JsonObjectListenr() {
                        @Override
                        public void getResponse(JSONObject response) {
                            // Success requires a non-null response that has no errno key. A null
                            // response shows no toast and leaves the screen open.
                            if(response!=null){
                                if(!response.has("errno")){
                                    // The launching intent is reused as the result. In it, LABELS
                                    // now holds the single new label string rather than a list.
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString(LABELS, content);
                                    intent.putExtras(bundle);
                                    setResult(RESULT_OK, intent);
                                    handler.obtainMessage(1, "保存成功").sendToTarget();
                                    AppManager.getAppManager().finishActivity();
                                }else{
                                    try {
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        // The server's msg field becomes the toast text. If that
                                        // field is missing, the JSONException is only printed and
                                        // no toast appears.
                                        msg.obj = response.getString("msg");
                                        handler.sendMessage(msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    });
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }finally {
                    if (cp!=null&&cp.isShowing()){
                        cp.dismiss();
                    }

                }
            }
        }
    }
    /**
     * Only what = 1 is handled; msg.obj carries the text to show, the server's error or the
     * success note (the response listener runs off the main thread).
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                showToast(msg.obj.toString());
            }

        }
    };
}
