/*
 * Fills the job detail page from the SearchResult in the fragment arguments, switching its layout
 * and fields on the full-time flag. onCreateView reads the arguments, then initView finds the
 * views. For full-time jobs, initView also shows the duty and request table and hides the contact
 * row and the plain description. bindData then writes the title, needs, salary, address, company,
 * description and contact. For a part-time job that is not yet applied for, the contact is
 * followed by a tappable prompt that calls JobDetailActivity.showDialog. The activity later calls
 * applySucces to reveal the contact.
 */
package com.belrilor.ixuehao.activity.job;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.job.entity.CompanyEntity;
import com.belrilor.ixuehao.activity.job.entity.PartTimeJobEntity;
import com.belrilor.ixuehao.activity.job.entity.SearchResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JobInfoFragment extends BaseFragment{
	private TextView jobName,jobSalary,jobNeed,jobCompany,
			contact,addr,jobEndTime;
	private TextView jobDuty,jobAsk,descriptionTitle,otherCondition;
	private TableLayout jobDutyTable;
	private TableRow contactContainer;
	private TextView jobDescription,endTimeTitle;
	private View mView;
	private SearchResult result;
	private PartTimeJobEntity jobEntity;
	private CompanyEntity companyEntity;
	private ImageView navigation;
	private boolean isfull = false;//判断是否是全职
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Read before inflating so that initView can branch on isfull.
		result = (SearchResult) getArguments().getSerializable("result");
		isfull = result.isFull;
		jobEntity = result.getJob();
		companyEntity = result.getCompany();
		mView = inflater.inflate(R.layout.job_detail_fragment, null);
		initView();
		bindData();
		return mView;
	}
	
	private void initView() {
		jobDescription = (TextView) mView.findViewById(R.id.job_description);
		// These views are looked up only for full-time jobs; for part-time jobs the fields stay
		// null.
		if(isfull){
			descriptionTitle = (TextView) mView.findViewById(R.id.job_description_title);
			contactContainer = (TableRow) mView.findViewById(R.id.contact_container);
			jobDutyTable = (TableLayout) mView.findViewById(R.id.job_duty_table);
			endTimeTitle = (TextView) mView.findViewById(R.id.end_time_title);
			jobDuty = (TextView) mView.findViewById(R.id.job_duty);
			jobAsk = (TextView) mView.findViewById(R.id.job_ask);
			otherCondition = (TextView) mView.findViewById(R.id.other_condition);
			JobUtils.setTextContent(jobDuty, jobEntity.getDescription());
			JobUtils.setTextContent(jobAsk, jobEntity.getRequest());
			
			jobDutyTable.setVisibility(View.VISIBLE);
			contactContainer.setVisibility(View.GONE);
			endTimeTitle.setText("发布日期:");
			descriptionTitle.setText("职位描述");
			jobDescription.setVisibility(View.GONE);
		}
		jobName= (TextView) mView.findViewById(R.id.job_name);
		jobSalary= (TextView) mView.findViewById(R.id.job_salary);
		jobNeed= (TextView) mView.findViewById(R.id.job_need);
		jobCompany= (TextView) mView.findViewById(R.id.publish_company);
		contact= (TextView) mView.findViewById(R.id.contact);
		addr= (TextView) mView.findViewById(R.id.addr);
		jobEndTime= (TextView) mView.findViewById(R.id.end_time);
		navigation = (ImageView) mView.findViewById(R.id.navigation);
		navigation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Built at tap time as "latitude,longitude". The job's own coordinates and address
				// are used unless the job is full-time, in which case the company's are used.
				String location = jobEntity.getLatitude()+","+jobEntity.getLongtitude();
				String content = jobEntity.getAddress();
				if(isfull){
					location = companyEntity.getLatitude()+","+companyEntity.getLongtitude();
					content = companyEntity.getAddress();
				}
				String title = jobEntity.getTitle();
				
				JobUtils.startBaiduMap(activity, location, title, content);
			}
		});
	}
	
	private void bindData(){
		if(result != null && jobEntity!=null){
			if(isfull){//全职职务
				// Reads the first eight characters of created_at as year, month and day, joined as
				// "yyyy-MM-dd". This needs at least eight characters.
				JobUtils.setTextContent(jobEndTime, jobEntity.getCreated_at().substring(0, 4)+"-"+jobEntity.getCreated_at().substring(4,6)+"-"+jobEntity.getCreated_at().substring(6,8));
			}else{//兼职职务
				JobUtils.setTextContent(jobEndTime, dateFormat(jobEntity.getDeadline()));
			}
			
			JobUtils.setTextContent(jobName, jobEntity.getTitle());
			if(isfull){//全职
				// Full-time passes an empty date memo, so setNeed appends nothing for it.
				setNeed(jobEntity.getWork_type(), jobEntity.getNum(), jobEntity.getSex(), "");
			}else{//兼职
				setNeed(jobEntity.getType(), jobEntity.getNum(), jobEntity.getSex(), jobEntity.getDate_memo());
			}
			
			// Each cut is skipped when there is no '.'. Example: "100.00" and "150.00" give "100-150";
			// if both are "100.00" the result is "100".
			String salary = jobEntity.getSalary();
			if(!TextUtils.isEmpty(salary) && !salary.equals(jobEntity.getSalary_end())){
				if(salary.lastIndexOf(".") != -1){
					salary = salary.substring(0,salary.lastIndexOf("."));
				}
				salary += "-"+jobEntity.getSalary_end();
			}
			// This second cut trims the appended end value, or the single value when both ends are
			// equal, so "100-150.00" becomes "100-150".
			if(!TextUtils.isEmpty(salary) && salary.lastIndexOf(".") != -1){
				salary = salary.substring(0,salary.lastIndexOf("."));
			}
			setSalary(salary,jobEntity.getSalary_unit(),jobEntity.getHas_lunch());
			
			if(isfull){
				JobUtils.setTextContent(addr, companyEntity.getAddress());
			}else{//兼职
				String contentaddres = jobEntity.getAddress();
				// A part-time job with no address, a latitude of "0" or an empty longitude shows
				// the no-on-site text and hides the navigation icon.
				if(TextUtils.isEmpty(jobEntity.getAddress()) || "0".equals(jobEntity.getLatitude()) ||  TextUtils.isEmpty(jobEntity.getLongtitude())){
					contentaddres="无需到现场办公";
					navigation.setVisibility(View.GONE);
				}
				
				JobUtils.setTextContent(addr, contentaddres);
			}
			
			
			JobUtils.setTextContent(jobCompany, result.getCompany().getName());
			
			if(!isfull){//兼职
				// A non-empty description is indented with two full-width spaces. An empty one
				// passes through, and setTextContent then leaves the layout's text.
				JobUtils.setTextContent(jobDescription, TextUtils.isEmpty(jobEntity.getDescription()) ? jobEntity.getDescription() : "　　"+jobEntity.getDescription());
			}
			
			if(!isfull){//兼职
				// Until isOk, the contact name is followed by a clickable span covering the whole
				// prompt, because its length is passed as the clickable length.
				JobUtils.setTextContent(contact, jobEntity.getContact());
				
				if(!jobEntity.isOk){
					String str = "报名后查看联系方式";
					SpannableString spanStr =  JobUtils.getClickableSpan(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((JobDetailActivity)getActivity()).showDialog();
						}
					}, str, contact, str.length(),true);
					contact.append(spanStr);
				}else{
					JobUtils.setTextContent(contact, jobEntity.getContact()+" "+jobEntity.getContact_way());
				}
				
				// Cuts the description to fit within three times dm.widthPixels and adds a
				// tappable "[查看更多]" suffix; tapping restores the full indented text.
				JobUtils.setMoreText(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						JobUtils.setTextContent(jobDescription, "　　"+jobEntity.getDescription());
					}
				}, jobDescription, dm.widthPixels*3, "[查看更多]", false);
			}
		}
	}
	
	/**
	 * Joins the non-empty parts with spaces. A num of "0" and a sex of "不限" are skipped. Example:
	 * type "A", num "3", sex "不限", empty date gives "A 3人 ".
	 */
	private void setNeed(String type,String num,String sex,String jobDate){
		StringBuilder sb = new StringBuilder();
		if(!TextUtils.isEmpty(type)){
			sb.append(type).append(" ");
		}
		if(!TextUtils.isEmpty(num) && !"0".equals(num)){
			sb.append(num).append("人 ");
		}
		if(!TextUtils.isEmpty(sex) && !"不限".equals(sex)){
			sb.append(sex).append(" ");
		}
		if(!TextUtils.isEmpty(jobDate)){
			sb.append(jobDate);
		}
		JobUtils.setTextContent(jobNeed, sb.toString());
		
	}
	
	private void setSalary(String salary,String salary_unit,boolean hasFood) {
		
		
		// Only null gets the default "元/月". An empty unit is kept and appends an empty span.
		if(salary_unit == null){
			salary_unit = "元/月";
		}
		// A salary of exactly "0" shows "面议" instead of an amount and unit.
		if("0".equals(salary)){
			jobSalary.setText("面议");
		}else{
			jobSalary.setText(salary);
			
			String s = TextUtils.isEmpty(salary_unit) ? "" : salary_unit;
			SpannableString salary_unitStyle = JobUtils.setSub(activity, s,R.dimen.fourteen_size_tv);
			jobSalary.append(salary_unitStyle);
		}
		
		// The meal note is appended after the amount or "面议", at its own text size.
		if(hasFood){
			SpannableString f = JobUtils.setSub(activity, "+工作餐", R.dimen.eighteen_size_tv);
			jobSalary.append(f);
		}
	}
	
	public String format(String str){
		// Treats str as epoch milliseconds; a non-numeric string throws NumberFormatException.
		Date date = new Date(Long.parseLong(str));
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		return formatter.format(date);
	}
	
	/**
	 * Turns a twelve-digit "yyyyMMddHHmm" string into "yyyy-MM-dd HH:mm". If parsing fails, the
	 * input is returned unchanged.
	 */
	public String dateFormat(String str){
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			Date date = sdf.parse(str);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			str = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Called by JobDetailActivity after a successful dialog application; this overwrites the
	 * clickable prompt with the name and contact way.
	 */
	public void applySucces(){
		JobUtils.setTextContent(contact, jobEntity.getContact()+" "+jobEntity.getContact_way());
	}
	
}
