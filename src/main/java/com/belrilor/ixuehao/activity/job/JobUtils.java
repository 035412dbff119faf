/*
 * Static helpers for the job screens: sized text spans, setting text only when there is some,
 * opening a map marker, cutting text to a width with a tappable suffix, and dp/px conversion.
 * setMoreText combines dealContentEcllipse, which finds the cut, with getClickableSpan, which
 * makes the suffix tappable.
 */
package com.belrilor.ixuehao.activity.job;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class JobUtils {
	
	public static SpannableString setSub(Context context,String str,int sizeId){
		SpannableString msp = new SpannableString(str);
		// getDimension returns pixels for the current display; the cast drops the fraction.
		int size = (int) context.getResources().getDimension(sizeId);
		msp.setSpan(new AbsoluteSizeSpan(size), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return msp;
	}
	
	/**
	 * Null or empty input leaves the view's current text in place.
	 */
	public static void setTextContent(TextView view,String str){
		if(!TextUtils.isEmpty(str)){
			view.setText(str);
		}
	}
	
	public static void setTextContent(EditText view,String str){
		if(!TextUtils.isEmpty(str)){
			view.setText(str);
		}
	}
	
	public static void appendTextContent(TextView view,String str){
		// Also skips "不限", so that value is never appended.
		if(!TextUtils.isEmpty(str) && !"不限".trim().equals(str)){
			view.append(str);
		}
	}

	/**
	 * 启动百度地图
	 */
	public static void startBaiduMap(Context context, String latLon,
			String title, String content) {
		try {
			// Tries the map app's intent URI first. If parsing throws or no activity can start it,
			// the catch opens the web marker page instead.
			Intent intent = Intent.getIntent("intent://map/marker?location="+latLon+"&title="+title+"&content="+content+"&src=com.belrilor.ixuehao#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			context.startActivity(intent); // 启动调用
		} catch (Exception e) {
			String uriString = AppContacts.url("http://api.map.baidu.com/marker?location=")+latLon+"&title="+title+"&content="+content+"&output=html&src=com.belrilor.ixuehao";
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(uriString));
			context.startActivity(intent);
			e.printStackTrace();
		}
	}

	/**
	 * 对字符串进行截断,过长的截短后在末尾加上后缀
	 * @param tv
	 * @param widthAndCum  控件中要容纳的宽度
	 * @param extraWords  添加在末尾的字符串
	 * @return
	 */
	public static String dealContentEcllipse(TextView tv,int widthAndCum,String extraWords){
		TextPaint textPaint = tv.getPaint();
		String content =tv.getText().toString();
		// Text that already fits is returned as is.
		if(textPaint.measureText(content, 0, content.length()) <= widthAndCum){
			return content;
		}
		
		float widthExtra = textPaint.measureText(extraWords);
		float width = 0;//总字符串的宽度
		String str=null;
		// Drops one character at a time from the end until prefix plus suffix is narrower than the
		// width minus the suffix width minus a 50 px margin. If no prefix fits, the result is the
		// first character plus the suffix.
		for (int i=content.length(); i>0; i--) {
			str = content.subSequence(0, i)+extraWords;
			width = textPaint.measureText(str);
			if (width < widthAndCum - widthExtra-50) {//预留额外宽度
				break;
			}
		}
		content = str;
		return content;
	}

	/**
	 * 超过控件宽度时截断并加上后缀(eg:[查看更多]) 处理
	 * @param l
	 * @param tv
	 * @param widthAndCum
	 * @param extraWords
	 * @param hasLine  是否有下划线
	 */
	public static void setMoreText(View.OnClickListener l,TextView tv, int widthAndCum, String extraWords, boolean hasLine) {
		TextPaint textPaint = tv.getPaint();
		// Underline is turned off on the paint of the whole view.
		textPaint.setUnderlineText(false);
		String content = tv.getText().toString();
		// This fit test is strict (<), while dealContentEcllipse uses <=. At exactly the width,
		// the text comes back uncut and its last extraWords.length characters become clickable.
		if(textPaint.measureText(content, 0, content.length()) < widthAndCum){
			tv.setText(content);
		}else{
			String str = dealContentEcllipse(tv, widthAndCum, extraWords);
			SpannableString  spanStr =  JobUtils.getClickableSpan(l, str, tv, extraWords.length(),hasLine);
			tv.setText(spanStr);
		}
		
	}

	/**
	 * 获取可以点击的span
	 * @param l  监听
	 * @param str  
	 * @param tv  目标控件
	 * @param extraStrlength  要点击字符串的长度
	 * @param hasLine  是否有下划线
	 * @return
	 */
	public static SpannableString getClickableSpan(View.OnClickListener l,String str,TextView tv,int extraStrlength,boolean hasLine){
		// The movement method lets the spans in the text receive taps.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setClickable(true);
		SpannableString spanableInfo = new SpannableString(str);
		int end = spanableInfo.length();
		// The clickable range is the last extraStrlength characters. Example: length 20 with a
		// 6-character suffix spans 14 to 20; passing the full length covers everything.
		int start = end-extraStrlength;
		spanableInfo.setSpan(new Clickable(l,hasLine), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spanableInfo;
	}
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds positive values to the nearest int. Example: 3 dp at
		// density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
