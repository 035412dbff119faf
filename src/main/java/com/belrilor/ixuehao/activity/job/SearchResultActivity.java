/*
 * Runs a keyword search screen that hosts a ParttimeJobFragment, in one of two modes. In part-time
 * mode, each non-empty edit to the search box asks the fragment to search, starting at page 1 with
 * that keyword. The fragment then reports back through onLoardComp, which switches between the
 * fragment and the empty view. In full-time mode nothing is searched here: the button reads as a
 * search button, and pressing it returns the typed keyword to the caller.
 */
package com.belrilor.ixuehao.activity.job;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.widget.ClearEditText;

public class SearchResultActivity extends BaseActivity implements
		View.OnClickListener,ParttimeJobFragment.LoardListener {
	private ClearEditText clearEditText;
	private Button cancle;
	private Intent mIntent;
	private boolean isFullTimeJob;
	private View empty;
	private ParttimeJobFragment fragment;
	private FrameLayout container;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_dialog);
		mIntent = getIntent();
		
		// The "isFull" extra selects the mode; when the extra is absent the screen runs in
		// part-time mode.
		isFullTimeJob = mIntent.getBooleanExtra("isFull", false);

		cancle = (Button) findViewById(R.id.cancle);
		if(isFullTimeJob){
			cancle.setText("搜索");
		}
		
		container = (FrameLayout) this.findViewById(R.id.container);
		empty = this.findViewById(R.id.empty);
		container.removeAllViews();
		// The fragment is added hidden and stays hidden until onLoardComp reports results to show.
		fragment = new ParttimeJobFragment();
		fragment.setIsNotLoard(true);		
		getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).hide(
				fragment).commit();
		fragment.setLoardListener(this);
		
		this.clearEditText = (ClearEditText) findViewById(R.id.filter_edit);
		clearEditText.setHint("输入职位关键字");
		cancle.setOnClickListener(this);
		
		if(!isFullTimeJob){
			clearEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Clearing the box starts no search, so the fragment keeps whatever it last
					// loaded.
					if(!TextUtils.isEmpty(s))
					fragment.requestSearch(1, null, s.toString());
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
	}
	

	public ClearEditText getClearEditText() {
		return clearEditText;
	}

	
	@Override
	public void onClick(View v) {
		// Only full-time mode sets a result. The launching intent is reused for it, so its own
		// extras go back together with "keyword".
		if (isFullTimeJob) {
			mIntent.putExtra("keyword", clearEditText.getText().toString());
			setResult(RESULT_OK, mIntent);
		}
		AppManager.getAppManager().finishActivity();
	}



	@Override
	public void onLoardComp(boolean isShow) {
		// When there is nothing to show, the empty view appears only if the box holds text, so an
		// empty box shows neither the fragment nor the empty view.
		if(!isShow){
			getSupportFragmentManager().beginTransaction().hide(fragment).commit();
			if(!TextUtils.isEmpty(clearEditText.getText())){
				empty.setVisibility(View.VISIBLE);
			}else{
				empty.setVisibility(View.GONE);
			}
		}else{
			empty.setVisibility(View.GONE);
			getSupportFragmentManager().beginTransaction().show(fragment).commit();
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
