/*
 * Shows a transparent search dialog whose mode is fixed by isFull when onCreate runs. In full
 * mode, the button passes a non-empty keyword to the OnSearchClickListener. In city mode, the
 * dialog works on the owning CityActivity: it starts from that activity's selected cities and
 * forwards every text change to filterData. Item clicks toggle cities in the shared list, up to
 * MAX_CITY of them, and the button writes the list back with updateselectdate. In both modes the
 * button dismisses the dialog, and the soft keyboard is requested 500 ms after creation.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.city.adapter.SortAdapter;
import com.belrilor.ixuehao.activity.city.widget.SortModel;
import com.belrilor.ixuehao.activity.ui.CityActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.widget.ClearEditText;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchResultDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView dialogListView;
	private ClearEditText clearEditText;
	private SortAdapter adapter;
	private Button cancle;
	private BaseActivity activity;
	private String cityName;
	/**
	 * Names of the selected cities. It stays null in full mode; in city mode it is the list
	 * returned by getselectdat and is edited in place.
	 */
	private ArrayList<String> mselect_city = null;
	OnSearchClickListener listener;
	/**
	 * Must be set before the dialog is shown, because onCreate reads it to choose the mode.
	 */
	protected boolean isFull = false;
	private int MAX_CITY = 5;
	private CityActivity cityActivity=null;

	public SearchResultDialog(Context context) {
		super(context, R.style.Transparent_Dialog);
		// The context must be a BaseActivity, otherwise this cast throws ClassCastException.
		this.activity = (BaseActivity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_dialog);

		this.cancle = (Button) findViewById(R.id.cancle);
		if(isFull){
			cancle.setText("搜索");
		}else{
			if(activity instanceof CityActivity)
				this.cityActivity=(CityActivity)activity;
			mselect_city=new ArrayList<String>();
			// The empty list just created is replaced at once, so every later toggle works on
			// whatever getselectdat returned.
			mselect_city=cityActivity.getselectdat();
		}

		this.clearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		if(isFull){
		 clearEditText.setHint("请输入关键字搜索");
		}

		this.dialogListView = (ListView) findViewById(R.id.dialog_list);
		// The adapter starts with no list data; getAdapter and getDialogListView let the owning
		// activity fill the list afterwards.
		adapter=new SortAdapter(getContext(), null,mselect_city);
		dialogListView.setAdapter(adapter);
		dialogListView.setOnItemClickListener(this);

		cancle.setOnClickListener(this);

		if(!isFull){
			
			clearEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
                    if(SearchResultDialog.this.activity instanceof CityActivity)
					((CityActivity) SearchResultDialog.this.activity)
							.filterData(s.toString());
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}
				@Override
				public void afterTextChanged(Editable s) {

				}
			});
		}
		// 延迟弹出软键盘
		final Timer timer=new Timer();
		// The task runs on the timer's own background thread and cancels the timer, so the timer
		// fires only once.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) clearEditText
						.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(clearEditText, 0);
				timer.cancel();
			}
		}, 500);
	}

	public ClearEditText getClearEditText() {
		return clearEditText;
	}

	public ListView getDialogListView() {
		return dialogListView;
	}
    public SortAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {
                  // Checkbox image in the clicked row; its background is set to match whether the
                  // city is now selected.
                  ImageView img=(ImageView) view.findViewById(R.id.title_rabtn);
		
		// 有 Intent 时，选择城市前先去掉“全国”
		if(this.cityActivity.mIntent!=null){		
			this.cityName=((SortModel) adapter.getItem(position)).getName();
			if(cityName!=null&&cityName!=""){
				if(mselect_city.contains("全国")){
					mselect_city.remove("全国");
				}
				// Example with MAX_CITY of 5: with 4 cities chosen, a new city is added to make 5.
				// At 5, tapping an unchosen city only shows the toast, while tapping a chosen one
				// removes it.
				if(mselect_city.size()<MAX_CITY){
					if(!mselect_city.contains(cityName)){
						mselect_city.add(cityName);
						img.setBackgroundResource(R.drawable.choose_city_choose_yes);		
					}else{
						mselect_city.remove(cityName);
						img.setBackgroundResource(R.drawable.choose_city_choose_no);					
					}
				}else if(mselect_city.size()==MAX_CITY){
					if(!mselect_city.contains(cityName)){	
							Toast.makeText(activity, "选择城市达上限", Toast.LENGTH_SHORT).show();
					}else{
						mselect_city.remove(cityName);
						img.setBackgroundResource(R.drawable.choose_city_choose_no);					
					}
				}
			}
		}else{
			// Same toggle as above, except that "全国" is not removed here, and at the cap an
			// unchosen city is ignored without a toast.
			Intent data=new Intent();
			this.cityName=((SortModel) adapter.getItem(position)).getName();	              						
				if(!TextUtils.isEmpty(cityName)){
					if(mselect_city.size()<MAX_CITY){
						if(!mselect_city.contains(cityName)){
							mselect_city.add(cityName);
							img.setBackgroundResource(R.drawable.choose_city_choose_yes);
						}else{
							mselect_city.remove(cityName);
							img.setBackgroundResource(R.drawable.choose_city_choose_no);
						}
					}else if(mselect_city.size()==MAX_CITY){
						if(mselect_city.contains(cityName)){
							mselect_city.remove(cityName);
							img.setBackgroundResource(R.drawable.choose_city_choose_no);
						}						
					}
				}
		}
		
	}

	@Override
	public void onClick(View v) {
		// In full mode with an empty box, neither branch does anything and the dialog just closes.
		if (isFull && listener != null&&!TextUtils.isEmpty(clearEditText.getText())) {
			listener.onSearchClick(clearEditText.getText().toString());
		}else{
			if(!isFull){
				// The list is written back on every press in city mode, even when nothing changed.
				this.cityActivity.updateselectdate(mselect_city);
			}
		}
		dismiss();
	}

	public void setListener(OnSearchClickListener listener) {
		this.listener = listener;
	}

	/**
	 * This interface is package-private, so only classes in this package can implement it.
	 */
	interface OnSearchClickListener {
		void onSearchClick(String keyword);
	}
}
