/*
 * Lets the user report the post whose id came in the launching intent, with reasons from checkable
 * rows and a free-text footer field, then posts them as JSON to the school's topic-reports
 * endpoint. Row clicks record each row's state in hashMap and a running count in checkNum. The
 * submit handler reads those to fill userList, and sendThread joins userList and the typed text
 * into one reason string. An accepted report closes the progress dialog and finishes the screen,
 * while a rejected or failed one leaves the screen open for another try.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.ReportAdapter;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 举报
 */
public class ReportActivity extends BaseActivity {

	private ListView listview;
	private TextView report_back,report_comple;
	private ReportAdapter adapter;
	private EditText report_edittext;
	private ColaProgress cp;
	/**
	 * id comes from the intent. checkNum goes up by one on each check and down by one on each
	 * uncheck, and a zero count with empty text blocks submission.
	 */
	private int id,checkNum;// 点击的帖子id;选择原因计步
	private List<String> userList;
	/**
	 * Keys are list positions, which match indexes into titles. Only rows clicked at least once
	 * have an entry, holding the checkbox state after the last click.
	 */
	HashMap<Integer, Boolean> hashMap;
	String reporttext;
	/**
	 * Row positions index into this array, and the reason string lists checked entries in this
	 * order.
	 */
	String titles[] = { "欺诈骗钱","色情暴力", "广告骚扰", "敏感信息", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		initView();
		
		report_back=(TextView)findViewById(R.id.report_back);
		report_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				AppManager.getAppManager().finishActivity();
			}
		});
	}

	private void initView() {
		
		// The launching intent must carry extras, and getInt gives 0 when the "id" key is missing.
		id=getIntent().getExtras().getInt("id");
		userList=new ArrayList<String>();
		hashMap=new HashMap<Integer, Boolean>();
		report_comple = (TextView) findViewById(R.id.report_comple);
		listview = (ListView) findViewById(R.id.report_listview);
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_report_foot, null);
		// The footer holding the free-text field is added before setAdapter, the order older
		// ListView versions require.
		listview.addFooterView(view);
		report_edittext = (EditText) view.findViewById(R.id.report_edittext);

		adapter = new ReportAdapter(this, titles);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Relies on ReportAdapter keeping a Viewholder as each row's tag. Toggling its
				// checkbox here keeps the visible box and hashMap in step.
				ReportAdapter.Viewholder holder = (ReportAdapter.Viewholder) arg1.getTag();
				holder.itemcheck.toggle();
				if (holder.itemcheck.isChecked()) {
					checkNum++;
					hashMap.put(arg2, true);
				} else {
					checkNum--;
					hashMap.put(arg2, false);
				}
			
				
			}
		});
		report_comple.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reporttext=report_edittext.getText().toString();
				// Every space is removed, so text made only of spaces counts as empty and "a b" is
				// sent as "ab".
				reporttext=reporttext.replace(" ", "");
				if(checkNum==0&&reporttext.equals("")){
					BaseTools.setDialog("您还没有填写理由", ReportActivity.this);
				}else{
					// Kept in cp so both response callbacks can dismiss it.
					cp=ColaProgress.show(ReportActivity.this, "正在提交", true, false, null);
					// 只有点过的条目才在hashMap里
					userList.clear();
					for(int i=0;i<titles.length;i++){
						// A missing entry gives null, which counts as unchecked. For example, with
						// rows 0 and 2 checked, userList becomes titles[0], titles[2].
						if(hashMap != null && Boolean.TRUE.equals(hashMap.get(i))){
							userList.add(titles[i]);
						}
						
					}
					sendThread();
				}
				
				
			}
		});
	}
	private void sendThread(){
		JSONObject json=new JSONObject();
		StringEntity entity = null;
		// Reasons are joined with no separator and the text follows. titles[0], titles[2] and "ab"
		// become titles[0]+titles[2]+"ab".
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<userList.size();i++){
			buffer.append(userList.get(i));
		}
		buffer.append(reporttext);
		try {
			json.put("id", id);
		    json.put("reason",buffer.toString());
		    json.put("phone", UserUtils.getInstance(ReportActivity.this).getPhone());
			entity = new StringEntity(json.toString(), "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The URL is the base from AppContacts.url plus the user's school and "/topics/reports",
		// and the headers come from initHeader.
		HttpUtils.post(ReportActivity.this,
				AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(ReportActivity.this).getSchool()
						+ "/topics/reports", initHeader(), "application/json" ,entity,  new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							// Only a response that JsonLoginRegiste.isSuccess accepts closes the
							// screen. Otherwise the server's error text is shown.
							if (JsonLoginRegiste.isSuccess(response)) {
								showToast("举报成功");
								cp.dismiss();
								AppManager.getAppManager().finishActivity();
							} else {
								showToast(JsonLoginRegiste.getError(response));
								cp.dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						cp.dismiss();
						showToast("提交失败");
					}
				});
	}
}
