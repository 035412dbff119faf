/*
 * Composes a school post from text, emoji and images, and keeps one draft per phone number. Image
 * paths live in `list` and the parallel `lists`. While fewer than nine images are chosen, a
 * "camera_default" placeholder is appended so the grid shows an add tile, which makes
 * `lists.size() == 1` mean "no images". Publishing with images first uploads compressed small
 * copies and counts their callbacks with an AtomicInteger; it then posts the topic JSON with the
 * small-image URLs, and on success a Handler message starts the big-image uploads, a broadcast and
 * the finish. Text-only posts skip the uploads, while the back key and back button share one
 * save/discard/cancel rule.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.CreatePostsAdapter;
import com.belrilor.ixuehao.circle.entity.CreatePostsEntity;
import com.belrilor.ixuehao.circle.utils.BitmapCompressUtil;
import com.belrilor.ixuehao.circle.utils.PostsUtils;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.me.dao.impl.DraftDaoImpl;
import com.belrilor.ixuehao.me.model.DraftSqlEntity;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.adapter.ExpressionPagerAdapter;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.message.widget.ExpandGridView;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.SPUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.FastImageActionSheet;
import com.belrilor.ixuehao.widget.ReboundScrollView;
import com.belrilor.ixuehao.widget.imagechooser.ui.AllImageListActivity;
import com.belrilor.ixuehao.widget.imagechooser.utils.Util;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建帖子页面
 */
public class CreatePostsActivity extends BaseActivity implements FastActionSheet.OnclickSelected,
		DialogInterface.OnCancelListener, FastImageActionSheet.OnImageclickSelected, View.OnClickListener {

	TextView createposts_image;// 相册

	TextView create_posts_back;// 返回

	private EditText create_posts_content;// 文字内容

	 private TextView create_posts_complete;//完成
	private TextView create_posts_nume_text;// 输入状态
	
	 private TextView create_posts_label_button;//选择学校标签按钮

	 private TextView create_posts_label;// 选择学校标签

	private LinearLayout expressionContainer;// 表情

	GridView gridview;// 图片

	private ViewPager vPager;// 表情分页

	/**
	 * Holds the compressed bytes of the image being uploaded; each loop pass overwrites it, so
	 * only the latest image's bytes remain.
	 */
	private byte[] mSmallPoster = null,mBigPoster = null; // 压缩后待上传的图片数据

	private View more;// 更多的表情，图片等布局

	private ReboundScrollView create_posts_scrollview;// 滑动SCrollview

	private CreatePostsAdapter adapter;
	
	private DraftDaoImpl draftDao;

	private List<String> reslist;// 表情资源

	/**
	 * Working selection of image URI strings plus the trailing placeholder; it is rebuilt on every
	 * picker, camera or draft load.
	 */
	List<String> list;

	/**
	 * Kept equal to `list` after each rebuild; the grid taps, the back rule and publishing all
	 * read this copy.
	 */
	List<String> lists;
	
	/**
	 * Draft image string as stored, with paths joined by ".ixuehaojpg" as built in onClick(int).
	 */
	String sqlimagelist;

	private TextView create_posts_moji;// 表情切换隐藏的按钮

	private TextView create_posts_mojicheck;// 表情切换显示的按钮

	/**
	 * Counter limit shown as "n/500"; the counter turns red past it, but typing is not blocked.
	 */
	private int num = 500;// 最大字数
	
	/**
	 * Order matters: index 0 save, 1 don't save, 2 cancel, matching the branches of onClick(int).
	 */
	List<String> savelist;//点击返回键弹出的对话框
	
	/**
	 * Order matters: index 0 camera, 1 album, matching onimageClick.
	 */
	List<String> imagelist;
	
	private ImageView mTripImg;
	
	//最近点击的学校标签

	private String label;

	// 返回按钮对话框选择的结果
	@Override
	public void onClick(int whichButton) {
		// Discarding removes every stored draft row for the current phone before closing.
		if (whichButton == 1) {// 不保存
			draftDao.execSql("delete from mydraft where phone = ?", new String[]{UserUtils.getInstance(this).getPhone()});
			AppManager.getAppManager().finishActivity();
		}else if(whichButton == 0){//保存草稿
			// Saving deletes the old draft first, so this path leaves at most one draft row per
			// phone.
			draftDao.execSql("delete from mydraft where phone = ?", new String[]{UserUtils.getInstance(this).getPhone()});
			DraftSqlEntity draftEntity = new DraftSqlEntity();
			draftEntity.setContent(create_posts_content.getText().toString());
			draftEntity.setLabel(label);
			// Drops the placeholder so it is never persisted; this edits `lists` itself, which is
			// harmless because the screen finishes right after.
			if (lists.get(lists.size()-1).equals("camera_default")) {
				lists.remove(lists.size()-1);				
			}
			// Joins paths with the separator after all but the last, e.g. [a, b, c] becomes
			// "a.ixuehaojpgb.ixuehaojpgc".
			StringBuffer buffer = new StringBuffer();
			if (lists.size()>0&&lists!=null) {
				for (int i = 0; i < lists.size(); i++) {
					if (i == lists.size()-1) {
						buffer.append(lists.get(i));
					}else{
						buffer.append(lists.get(i)+".ixuehaojpg");						
					}
				}
				 // When no images remain, the image list is simply left unset on the entity.
				 draftEntity.setImagelist(buffer.toString());
			}
			 draftEntity.setPhone(UserUtils.getInstance(this).getPhone());
			 draftDao.insert(draftEntity);
			AppManager.getAppManager().finishActivity();
		}else if(whichButton == 2){//取消
			AppManager.getAppManager().finishActivity();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	// FastImageActionSheet对话框点击事件
	@Override
	public void onimageClick(int whichButton) {
		// Album picker is capped at nine picks and answers with request code 1.
		if (whichButton == 1) {// 相册
			Intent intent = new Intent(this, AllImageListActivity.class);
			intent.putExtra("MAX_SIZE", 9);
			startActivityForResult(intent, 1);
		} else if (whichButton == 0) {// 拍照
			selectPicFromCamera();
		}
	}

	/**
	 * Camera output file, created in selectPicFromCamera and checked when the camera result
	 * returns.
	 */
	File file;
	
	// 选择多张图片返回的结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An album result replaces the whole selection with the returned paths rather than
		// appending to it.
		if (requestCode == 1) { //接收点击相册返回的结果
			if (data != null) {
				list.clear();
				lists.clear();
				list.addAll(data.getStringArrayListExtra("images"));
				// E.g. 3 picked images give 4 entries; 9 picks leave no placeholder, so the add
				// tile disappears.
				if (list.size() < 9) {
					list.add("camera_default");
				}
				lists.addAll(list);
				adapter.notifyDataSetChanged();
				// Size 1 can only be the lone placeholder, so the grid is hidden when nothing is
				// picked.
				if (lists.size() == 1) {
					gridview.setVisibility(View.GONE);
				}else{
					gridview.setVisibility(View.VISIBLE);
				}
			}
		}else if(requestCode == SELECT_PIC_BY_TACK_PHOTO){//接收点击拍照返回的结果
			// The camera result is judged by whether the output file exists, not by resultCode.
			if (file!=null&&file.exists()) {
				// Takes the placeholder off the end so the new photo is appended after the
				// existing images; it is re-added below when there is room.
				if (lists.get(list.size()-1).contains("camera_default")) {
					list.remove(list.size()-1);
				}
				 Uri uri=Uri.fromFile(file); 
				 list.add(uri.toString());
				 Util.saveSelectedImags(this, (ArrayList<String>) list);
				if (list.size() < 9) {
					list.add("camera_default");
				}
				lists.clear();
				lists.addAll(list);
				adapter.notifyDataSetChanged();
				if (lists.size() == 1) {
					gridview.setVisibility(View.GONE);
				}else{
					gridview.setVisibility(View.VISIBLE);
				}
			}
		}else if(requestCode == 3){//发表帖子选择的学校标签
			if (data != null) {
				label = data.getStringExtra("label");
				if (label != null) {
					create_posts_label_button.setText(label);
					create_posts_label_button.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createpost);
		initView();
	}

	private AtomicInteger atomic;
	BitmapCompressUtil bitmapCompressUtil;
	/**
	 * 初始化控件
	 **/
	private void initView() {
		draftDao = new DraftDaoImpl(this);
		bitmapCompressUtil = new BitmapCompressUtil();
		atomic = new AtomicInteger();
		manager = new UploadManager();
		// Clears any stored selection before a draft may store its own images again below.
		Util.removeSelectedImages(this);
		more = findViewById(R.id.mores);
		mTripImg = (ImageView) findViewById(R.id.trip_img);
		mTripImg.setOnClickListener(this);
		create_posts_scrollview = (ReboundScrollView) findViewById(R.id.create_posts_scrollview);
		create_posts_nume_text = (TextView) findViewById(R.id.create_posts_nume_text);
		create_posts_label_button = (TextView) findViewById(R.id.create_posts_label_button);
		create_posts_label = (TextView) findViewById(R.id.create_posts_label);
		expressionContainer = (LinearLayout) findViewById(R.id.ll_face_containers);
		createposts_image = (TextView) findViewById(R.id.createposts_image);
		create_posts_back = (TextView) findViewById(R.id.create_posts_back);
		gridview = (GridView) findViewById(R.id.create_posts_gridview);
		create_posts_moji = (TextView) findViewById(R.id.create_posts_moji);
		create_posts_mojicheck = (TextView) findViewById(R.id.create_posts_mojicheck);
		vPager = (ViewPager) findViewById(R.id.vPagers);
		create_posts_content = (EditText) findViewById(R.id.create_posts_content);
		create_posts_complete = (TextView) findViewById(R.id.create_posts_complete);

		// Builds names ee_1 to ee_117, which the six emoji pages below split up.
		reslist = getExpressionRes(117);// 从资源文件中获取表情列表
		list = new ArrayList<String>();
		lists = new ArrayList<String>();
		savelist = new ArrayList<String>();//初始化对话框文字
		savelist.add("保存草稿");
		savelist.add("不保存");
		savelist.add("取消");

		imagelist = new ArrayList<>();
		imagelist.add("拍照");
		imagelist.add("从相册中选择");
		imagelist.add("取消");
		adapter = new CreatePostsAdapter(list, CreatePostsActivity.this, lists);// 初始化完成
		gridview.setAdapter(adapter);
		/**==========================草稿箱=============================*/
		List<DraftSqlEntity> draftList = draftDao.find(new String[]{"id","phone","content","imagelist","label"}, 
				" phone = ? ", 
				new String[]{UserUtils.getInstance(this).getPhone()}, null, null, null, null);
		// Only the first matching draft row is restored.
		if (draftList!=null&&draftList.size()!=0) {
			content = draftList.get(0).getContent();
			sqlimagelist = draftList.get(0).getImagelist();
			label = draftList.get(0).getLabel();
			list.clear();
			if (sqlimagelist!=null) {
				// Reverses the join done when saving, turning the stored string back into separate
				// paths.
				for (int i = 0; i < sqlimagelist.split(".ixuehaojpg").length; i++) {
					if (sqlimagelist.split(".ixuehaojpg")[i]!="camera_default") {
						list.add(sqlimagelist.split(".ixuehaojpg")[i]);
					}
				}
				Util.saveSelectedImags(this, (ArrayList<String>) list);
			}
			 // The draft text is rendered with smiley spans, and the cursor is placed at its end.
			 Spannable span = SmileUtils.getSmiledText(CreatePostsActivity.this,  content);
			 create_posts_content.setText(span, TextView.BufferType.SPANNABLE);
			 CharSequence text = create_posts_content.getText();  
			    if (text instanceof Spannable) {  
			        Spannable spanText = (Spannable)text;  
			        Selection.setSelection(spanText, text.length());  
			    } 
			    create_posts_label.setText(label);
		}
		// The placeholder is added after draft loading, so it appears whether or not a draft
		// existed.
		if (list.size() < 9) {
		list.add("camera_default");			
		}
		lists.addAll(list);
		adapter.notifyDataSetChanged();
		if (lists.size() == 1) {
			gridview.setVisibility(View.GONE);
		} else {
			gridview.setVisibility(View.VISIBLE);
		}
		/**==========================草稿箱==========================*/

		List<View> views = new ArrayList<View>();
		// Pages hold 20 emoji each, and the last holds indices 100 to 116, i.e. 17 items.
		views.add(PostsUtils.getGridChildView(0, 20, CreatePostsActivity.this,
				reslist, create_posts_content));// 表情一组
		views.add(PostsUtils.getGridChildView(20, 40, CreatePostsActivity.this,
				reslist, create_posts_content));// 表情一组
		views.add(PostsUtils.getGridChildView(40, 60, CreatePostsActivity.this,
				reslist, create_posts_content));// 表情一组
		views.add(PostsUtils.getGridChildView(60, 80, CreatePostsActivity.this,
				reslist, create_posts_content));// 表情一组
		views.add(PostsUtils.getGridChildView(80, 100, CreatePostsActivity.this,
				reslist, create_posts_content));// 表情一组
		views.add(PostsUtils.getGridChildView(100, 117, CreatePostsActivity.this,
				reslist, create_posts_content));// 表情一组
		vPager.setAdapter(new ExpressionPagerAdapter(views));// 设置适配器

		create_posts_content.addTextChangedListener(watcher);// 输入文本监听事件

		createposts_image.setOnClickListener(this);

		create_posts_back.setOnClickListener(this);
		create_posts_moji.setOnClickListener(this);
		create_posts_mojicheck.setOnClickListener(this);
		create_posts_content.setOnClickListener(this);

		create_posts_complete.setOnClickListener(this);
		create_posts_label.setOnClickListener(this);
		create_posts_scrollview.setOnClickListener(this);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The placeholder tile opens the camera/album sheet; any other tile opens a
				// preview with the full list and the tapped position.
				if (lists.get(position).contains("camera_default")) {
					// 上传照片
					FastImageActionSheet.showSheet(
							CreatePostsActivity.this, CreatePostsActivity.this,
							CreatePostsActivity.this, imagelist);
				} else {
					
					 Intent intent = new Intent(CreatePostsActivity.this,LocalImageSetActivity.class);
					 Bundle bundle = new Bundle();
					 bundle.putStringArrayList("local", (ArrayList<String>) lists);
					 bundle.putInt("code", position);
					 intent.putExtras(bundle);
					 startActivity(intent);
				}

			}
		});


		// Returning false lets every key event continue to the EditText unchanged.
		create_posts_content.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				return false;
			}
		});

		// On finger up, an open emoji panel is closed; otherwise the keyboard is hidden.
		create_posts_scrollview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motion) {
				if (motion.getAction() == MotionEvent.ACTION_UP) {
					if (create_posts_mojicheck.getVisibility() == View.VISIBLE) {
						create_posts_moji.setVisibility(View.VISIBLE);
						create_posts_mojicheck.setVisibility(View.INVISIBLE);
						expressionContainer.setVisibility(View.GONE);
						more.setVisibility(View.GONE);
					} else {
						BaseTools.hideKeyboard(CreatePostsActivity.this);
					}
				}
				// Returning false leaves the event unconsumed, so the scroll view's own handling
				// and click listener still run.
				return false;
			}
		});
		//获取点击过来的时候选择的标签
		if (getIntent()!=null) {
			label = getIntent().getStringExtra("label");
			if (label!=null) {
				create_posts_label_button.setText(label);
				create_posts_label_button.setVisibility(View.VISIBLE);
			}	
		}
		
		// The tip overlay shows only on the first visit, because the flag is cleared at once;
		// later visits focus the text and open the keyboard.
		if((Boolean) SPUtils.get(this, "frist_create_posts", true)){
			mTripImg.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("drawable://2130838716", mTripImg);
			SPUtils.put(this, "frist_create_posts", false);
		}else{
			create_posts_content.requestFocus();
			KeyBoardUtils.openKeybord(create_posts_content, CreatePostsActivity.this);
		}
		
	}

	// 获取表情
	String content;
	/**
	 * Produces resource names from 1 to getSum inclusive, e.g. 3 gives ee_1, ee_2, ee_3.
	 */
	public List<String> getExpressionRes(int getSum) {
		List<String> reslist = new ArrayList<String>();
		for (int x = 1; x <= getSum; x++) {
			String filename = "ee_" + x;
			reslist.add(filename);
		}
		return reslist;
	}

	// 表情
	private View getGridChildView(int i) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.expression_gridview, null);
		ExpandGridView gv = (ExpandGridView) view.findViewById(R.id.gridview);
		List<String> list = new ArrayList<String>();
		if (i == 1) {
			List<String> list1 = reslist.subList(0, 20);
			list.addAll(list1);
		} else if (i == 2) {
			list.addAll(reslist.subList(20, reslist.size()));
		}
		list.add("delete_expression");
		final ExpressionAdapter expressionAdapter = new ExpressionAdapter(this,
				1, list);
		gv.setAdapter(expressionAdapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String filename = expressionAdapter.getItem(position);
				try {
					// Non-delete items are looked up as public static fields of SmileUtils, and
					// the field's string value is the text inserted.
					if (filename != "delete_expression") { // 不是删除键，显示表情
						// 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
						Class<?> clz = Class
								.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
						Field field = clz.getField(filename);
						// Inserts at the cursor (clamped to 0), re-renders the whole text with
						// smiley spans, then moves the cursor past the insert.
						int index = Math.max(
								create_posts_content.getSelectionStart(), 0);
						StringBuffer str = new StringBuffer(
								create_posts_content.getText());
						str.insert(
								index,
								SmileUtils.getSmiledText(
										CreatePostsActivity.this,
										(String) field.get(null)));
						create_posts_content.setText(SmileUtils.getSmiledText(
								CreatePostsActivity.this, str.toString()));
						create_posts_content.setSelection(index
								+ SmileUtils.getSmiledText(
										CreatePostsActivity.this,
										(String) field.get(null)).length());
					} else { // 删除文字或者表情
						// Backspace removes a whole smiley when the text from the last '[' to the
						// cursor is a known key; e.g. "hi[x]" with the cursor at 5 checks "[x]".
						// Otherwise it removes one character.
						if (!TextUtils.isEmpty(create_posts_content.getText())) {
							int selectionStart = create_posts_content
									.getSelectionStart();
							if (selectionStart > 0) {
								String body = create_posts_content.getText()
										.toString()
										.substring(0, selectionStart);
								int i = body.lastIndexOf("[");
								if (i != -1) {
									CharSequence cs = body.substring(i,
											selectionStart);
									if (SmileUtils.containsKey(cs.toString()))
										create_posts_content
												.getEditableText()
												.delete(i, selectionStart);
									else
										create_posts_content
												.getEditableText()
												.delete(selectionStart - 1,
														selectionStart);
								} else {
									create_posts_content.getEditableText()
											.delete(selectionStart - 1,
													selectionStart);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});
		return view;
	}

	/**
	 * 监听方法
	 **/

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.create_posts_label:// 选择学校标签
			Intent intent = new Intent(CreatePostsActivity.this,SchoolLabelActivity.class);
			startActivityForResult(intent, 3);
			break;
		case R.id.trip_img://隐藏蒙板		
			mTripImg.setVisibility(View.GONE);
			create_posts_content.requestFocus();
			KeyBoardUtils.openKeybord(create_posts_content, CreatePostsActivity.this);
			break;
		case R.id.create_posts_back:
			// Empty text with only the placeholder closes at once; any text or image brings up the
			// save sheet.
			if (create_posts_content.getText().toString() == null || create_posts_content.getText().toString().equals("")) {
				if (lists.size() == 1) {//没有输入文字，没有添加图片
					AppManager.getAppManager().finishActivity();
				}else{//没有输入文字，添加图片
					FastActionSheet.showSheet(
							CreatePostsActivity.this, CreatePostsActivity.this,
							CreatePostsActivity.this, savelist);
				}
			}else{//输入文字，不管添加不添加图片都提示是否保存
				FastActionSheet.showSheet(
						CreatePostsActivity.this, CreatePostsActivity.this,
						CreatePostsActivity.this, savelist);
			}
			break;
		case R.id.create_posts_scrollview:// 点击隐藏表情键盘
			create_posts_content.requestFocus();
			BaseTools.setKeyboard(CreatePostsActivity.this);
			break;
		case R.id.create_posts_complete:// 发表
			// Spaces are ignored, so whitespace-only text with no image is rejected.
			if (create_posts_content.getText().toString()
					.replace(" ", "").equals("") && lists.size() == 1) {
				BaseTools.setDialog("帖子内容不能为空", CreatePostsActivity.this);
			} else {
				// The progress dialog is dismissed later by an upload failure, by either publish
				// callback, or on success.
				cp = ColaProgress.show(CreatePostsActivity.this, "", true, false, null);
				if (lists.size() > 1) {// 发有照片的帖子
					// Passes a copy, so stripping the placeholder during upload leaves the grid's
					// data intact.
					sendsmallImage(new ArrayList<String>(lists), create_posts_content.getText().toString());//这里传过去的小图list是手机路径，上传完成后看作小图并且变成网络路径
				} else {// 发文字帖子
					createnoPosts(create_posts_content.getText().toString());
				}
			}
			break;
		// Tapping the text closes the emoji panel and shows the emoji toggle again.
		case R.id.create_posts_content:// 点击隐藏表情键盘
			more.setVisibility(View.GONE);
			expressionContainer.setVisibility(View.GONE);
			create_posts_moji.setVisibility(View.VISIBLE);
			create_posts_mojicheck.setVisibility(View.GONE);
			break;
		case R.id.create_posts_moji:// 显示表情键盘
			// Opening emoji shows the panel and hides the soft keyboard, so the two never overlap.
			more.setVisibility(View.VISIBLE);
			create_posts_moji.setVisibility(View.GONE);
			create_posts_mojicheck.setVisibility(View.VISIBLE);
			expressionContainer.setVisibility(View.VISIBLE);
			BaseTools.hideKeyboard(CreatePostsActivity.this);
			break;
		case R.id.create_posts_mojicheck:// 键盘和表情切换
			// Switches back from emoji to keyboard by closing the panel and refocusing the text.
			create_posts_moji.setVisibility(View.VISIBLE);
			create_posts_mojicheck.setVisibility(View.INVISIBLE);
			expressionContainer.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			create_posts_content.requestFocus();
			BaseTools.setKeyboard(CreatePostsActivity.this);
			break;
		case R.id.createposts_image:// 点击相册弹出对话框选择图片或者拍照
			FastImageActionSheet.showSheet(
					CreatePostsActivity.this, CreatePostsActivity.this,
					CreatePostsActivity.this, imagelist);
			break;
		default:
			break;

		}
	}
	
	/**
	 * 上传小图有图片的帖子
	 */
	private String[] smallImages;
	UploadManager manager;
	public void sendsmallImage(final List<String> list,final String content){
		if (list!=null) {
		// The shared completion counter is reset for each publish, while the failure count is
		// local to this call.
		atomic.set(0);
		final AtomicInteger failed = new AtomicInteger();
		if ("camera_default".equals(list.get(list.size()-1))) {
			list.remove(list.size()-1);			
		}
		// Each key is System.nanoTime() plus ".jpg", taken once per image before any upload
		// starts.
		smallImages = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			smallImages[i] = System.nanoTime()+".jpg";
		}
			if (list.size()!=0) {
				for (int i = 0; i < list.size(); i++) {
					Uri imageUri  = Uri.parse(list.get(i));
					Bitmap mBitmap;
					// Both branches resolve the URI to a file path and decode it within a 1000 by
					// 1000 bound.
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){       
						mBitmap = decodeUriAsBitmapKitkat(imageUri,1000,1000);
					}else{
						mBitmap =decodeUriAsBitmap(imageUri,1000,1000);
					}
				     // Shrinks the image to fit 400 by 400 before compressing it for the small
				     // upload.
				     Bitmap smallBitmap = reduce(mBitmap, 400, 400, true);
				     mSmallPoster = BitmapUtils.comp(smallBitmap,smallBitmap.getWidth(),smallBitmap.getHeight());
						manager.put(mSmallPoster, smallImages[i],
							"YOUR_QINIU_UPLOAD_TOKEN",
							new UpCompletionHandler() {
								@Override
								public void complete(String key,
										ResponseInfo info,
										JSONObject response) {
									// Each callback bumps the counter, and the one that reaches
									// list.size() decides; e.g. 3 images with one failure lead the
									// third callback to see 3 and 1, so nothing is posted.
									if (info == null || !info.isOK()) {
										failed.incrementAndGet();
									}
									int i = atomic.incrementAndGet();
									if (i == list.size()) {
										if (failed.get() > 0) {
											cp.dismiss();
											T.showShort(CreatePostsActivity.this, "图片上传失败，请重试");
										} else {
										// The thread is built after createPosts has prefixed the
										// keys, which is why it keeps only the text after the last
										// '/'.
										createPosts(smallImages, list, content);//传过去的list是手机路径
										new UploadBigImageThread(list,smallImages).start();
										}
									}
								}
						}, null);
				}
		}
		}
	}

	private Bitmap decodeUriAsBitmap(Uri uri,int with,int height){
		return BitmapUtils.getimage(getRealPathFromURI(CreatePostsActivity.this, uri),height,with);
	}
	
	private Bitmap decodeUriAsBitmapKitkat(Uri uri,int with,int height){
		return BitmapUtils.getimage(getRealPathFromURI(CreatePostsActivity.this,uri),height,with);
	}
	
	/**
	 * Null or "file" schemes yield the URI path, and "content" is resolved through the media DATA
	 * column; any other scheme, or a missing row, yields null.
	 */
	private String getRealPathFromURI(Context context, Uri uri) {
	    String result = null;
	    if (uri == null) return result;
	    if (uri.getScheme() == null)
	    	result = uri .getPath();
	    else if ("file".equals(uri.getScheme())) {
	    	result = uri.getPath();
	    }else if ("content".equals(uri.getScheme())) {
	        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaColumns.DATA }, null, null, null);
	        if (cursor != null) {
	            if (cursor.moveToFirst()) {
	                int columnIndex = cursor.getColumnIndex(MediaColumns.DATA);
	                if (columnIndex > -1) {
	                    result = cursor.getString(columnIndex);
	                }
	            }
	            cursor.close();
	        }
	    }
	    return result;
	}
	
	/**
	 * Returns the input unchanged when both sides are already below the target. Ratios are
	 * truncated to four decimals, and with adjustSize the smaller one is used for both axes; e.g.
	 * 2000x1000 into 400x400 gives 0.2 and 0.4, then 0.2 for both, so 400x200.
	 */
	public Bitmap reduce(Bitmap bitmap,int newWidth, int newHeight, boolean adjustSize) {
	    if (bitmap.getWidth() < newWidth && bitmap.getHeight() < newHeight) {
	        return bitmap;
	    }
	    BigDecimal scaleWidth = new BigDecimal(newWidth).divide(new BigDecimal(bitmap.getWidth()), 4, BigDecimal.ROUND_DOWN);
	    BigDecimal scaleHeight = new BigDecimal(newHeight).divide(new BigDecimal(bitmap.getHeight()), 4, BigDecimal.ROUND_DOWN);
	    if (adjustSize) 
	    {
	        if (scaleWidth.floatValue() < scaleHeight.floatValue()) 
	        {
	            scaleHeight = scaleWidth;
	        }
	        else 
	        {
	            scaleWidth = scaleHeight;
	        }
	    }
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth.floatValue(), scaleHeight.floatValue());
	    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
	
	

	/** The answer to publishing a post: a failure closes the progress and says so. */
	private abstract class PublishHandler extends JsonHttpResponseHandler {
		/**
		 * Both failure overloads dismiss the progress and show the same network message, so
		 * subclasses only supply onSuccess.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			cp.dismiss();
			T.showShort(CreatePostsActivity.this, "发布失败，请检查网络");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			cp.dismiss();
			T.showShort(CreatePostsActivity.this, "发布失败，请检查网络");
		}
	}

	/**
	 * 创建有图片的帖子
	 */
	public void createPosts(String[] smallImages,final List<String> list,String content) {
		// Rewrites the caller's array in place, turning each key into a full image URL that the
		// server and later steps receive.
		for (int i = 0; i < smallImages.length; i++) {//为小图数组添加路径
			smallImages[i] = AppContacts.url("http://images.example/")+smallImages[i];
		}
		CreatePostsEntity entity = new CreatePostsEntity();
		entity.setContent(content);
		entity.setCreator(UserUtils.getInstance(CreatePostsActivity.this).getPhone());
		entity.setSchool(UserUtils.getInstance(CreatePostsActivity.this).getSchool());
		entity.setPics(smallImages);
		final String[] smallList = smallImages;
		// Tags are sent only when a label was chosen; otherwise the field stays unset.
		String[] tag = new String[1];
		if (label!=null) {
			tag[0] = label;
			entity.setTags(tag);
		}
		try {
			// The entity is serialised with fastjson as a UTF-8 JSON body and posted to the
			// school's topics path.
			StringEntity stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(entity).toString(),"utf-8");
			HttpUtils.post(CreatePostsActivity.this, AppContacts.url("http://203.0.113.10:8888//school/")
					+ UserUtils.getInstance(CreatePostsActivity.this).getSchool()
					+ "/topics",
					initHeader(), "application/json", stringEntity,new PublishHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							cp.dismiss();
							// Success does not finish here; it hands the small URLs and local
							// paths to the main-thread handler.
							if (JsonLoginRegiste.isSuccess(response)) {//成功帖子.....
							Message msg = hanlder.obtainMessage();
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putStringArray("smalllist", smallList);//上传到七牛云的小图地址
							bundle.putStringArrayList("filelist", (ArrayList<String>) list);//传手机图片的存放的路径
							msg.setData(bundle);
							hanlder.sendMessage(msg);
							}else{
								try {
							 // Known errno values each map to a dialog or toast, and an unlisted
							 // code shows nothing beyond the already dismissed progress.
							 if (response.getString("errno").equals("100002")) {
									BaseTools.setDialog("发布的帖子内容为空", CreatePostsActivity.this);
								} else if (response.getString("errno").equals("200017")) {
									BaseTools.setDialog("用户不存在", CreatePostsActivity.this);
								} else if (response.getString("errno").equals("100007")) {
									// Shows the part of the server message after its first ':' as
									// the offending words.
									BaseTools.setDialog("帖子中包含敏感词:"+response.getString("msg").substring(response.getString("msg").indexOf(":")+1), CreatePostsActivity.this);
								} else if (response.getString("errno").equals("400001")) {
									BaseTools.setDialog("学校不存在", CreatePostsActivity.this);
								} else if(response.getString("errno").equals("400002")) {
									BaseTools.setDialog("帖子内容太长", CreatePostsActivity.this);
								}else if(response.getString("errno").equals("400004")){
									BaseTools.setDialog("当前用户不属于本学校", CreatePostsActivity.this);
								}else if(response.getString("errno").equals("200018")){
									T.showShort(CreatePostsActivity.this, "当前用户已被禁言");
								}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上传大图片
	 * @param smallimage
	 * @param list
	 */
	public void sendBigImage(String[] smallimage,List<String> list){
		// Strips the base URL and renames ".jpg" to "_big.jpg", e.g. "123.jpg" becomes
		// "123_big.jpg", which is the same key scheme UploadBigImageThread uses.
		if (smallimage!=null&&list!=null) {
		for (int i = 0; i < smallimage.length; i++) {
			smallimage[i] = smallimage[i].replace(AppContacts.url("http://images.example/"), "");
			smallimage[i] = smallimage[i].replace(".jpg", "_big.jpg");
		}
		for (int i = 0; i < list.size(); i++) {
			Bitmap bitmap = bitmapCompressUtil.getimage(list.get(i));
			
			// The first image that fails to decode ends the whole loop, so later images are not
			// uploaded here.
			if (bitmap == null) {
				return;
			}
			// Rotates by the file's recorded orientation, then encodes as PNG at full quality.
			int degree = BitmapUtils.readPictureDegree(list.get(i));
			Bitmap newBitmap = BitmapUtils.rotaingImageView(degree,bitmap);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			newBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] bigImagebyte = baos.toByteArray();
			manager.put(bigImagebyte,smallimage[i], "YOUR_QINIU_UPLOAD_TOKEN", 
					new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info,JSONObject response) {
				}
			}, null);
		}
		}
	}

	/**
	 * Uploads the large copies off the main thread, reading the shared decode helpers and
	 * `manager`.
	 */
	class UploadBigImageThread extends Thread{
		 List<String> list;
		 String[] smallList;
		 public UploadBigImageThread(List<String> list , String[] smallList) {
			 this.list = list;
			 this.smallList = smallList;
		}
		 @Override
		public void run() {
             List<String> urlList = new ArrayList<>();
			 for (int i = 0; i < smallList.length; i++) {
				 // Keeps the name after the last '/', drops its four-character ".jpg" and adds
				 // "_big.jpg".
				 urlList.add(smallList[i].substring(smallList[i].lastIndexOf('/') + 1, smallList[i].length()-4) + "_big.jpg");
             }
			 if (list.size()!=0) {
					for (int i = 0; i < list.size(); i++) {
						Uri imageUri  = Uri.parse(list.get(i));
						Bitmap mBitmap;
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){       
							mBitmap = decodeUriAsBitmapKitkat(imageUri,1000,1000);
						}else{
							mBitmap =decodeUriAsBitmap(imageUri,1000,1000);
						}
						// Compresses the 1000-bounded decode without the 400 reduction, writing
						// the shared byte field.
						mBigPoster = BitmapUtils.comp(mBitmap,mBitmap.getWidth(),mBitmap.getHeight());
							manager.put(mBigPoster, urlList.get(i),
								"YOUR_QINIU_UPLOAD_TOKEN",
								new UpCompletionHandler() {
									@Override
									public void complete(String key,
											ResponseInfo info,
											JSONObject response) {
									}
								}, null);
					}
			}
		
		}
	 
	}
	
	/**
	 * 发布无图片的帖子
	 */
	ColaProgress cp;
	/**
	 * Text-only publish: the same request as createPosts but with no pics, finishing directly on
	 * success.
	 */
	public void createnoPosts(String content) {
		CreatePostsEntity entity = new CreatePostsEntity();
		entity.setContent(content);
		entity.setCreator(UserUtils.getInstance(CreatePostsActivity.this).getPhone());
		entity.setSchool(UserUtils.getInstance(CreatePostsActivity.this).getSchool());
		String[] tag = new String[1];
		if (label!=null) {
			tag[0] = label;
			entity.setTags(tag);
		}
		try {
			StringEntity stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(entity).toString(),"utf-8");
			HttpUtils.post(CreatePostsActivity.this, AppContacts.url("http://203.0.113.10:8888//school/")
					+ UserUtils.getInstance(CreatePostsActivity.this).getSchool()
					+ "/topics",
					initHeader(), "application/json", stringEntity,new PublishHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							cp.dismiss();
							if (JsonLoginRegiste.isSuccess(response)) {//成功帖子
								// Broadcasts the same action as the image path before closing.
								sendBroadcast(new Intent("prize_receiver_action"));
								AppManager.getAppManager().finishActivity();
							}else{
								try {
							if (response.getString("errno").equals("100002")) {
								BaseTools.setDialog("发布的帖子内容为空", CreatePostsActivity.this);
							} else if (response.getString("errno").equals("200017")) {
								BaseTools.setDialog("用户不存在", CreatePostsActivity.this);
							} else if (response.getString("errno").equals("100007")) {
								BaseTools.setDialog("帖子中包含敏感词:"+response.getString("msg").substring(response.getString("msg").indexOf(":")+1), CreatePostsActivity.this);
							} else if (response.getString("errno").equals("400001")) {
								BaseTools.setDialog("学校不存在", CreatePostsActivity.this);
							} else if(response.getString("errno").equals("400002")) {
								BaseTools.setDialog("帖子内容太长", CreatePostsActivity.this);
							}else if(response.getString("errno").equals("400004")){
								BaseTools.setDialog("当前用户不属于本学校", CreatePostsActivity.this);
							}else if(response.getString("errno").equals("200018")){
								T.showShort(CreatePostsActivity.this, "当前用户已被禁言");
							}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 相机
	public void selectPicFromCamera() {
		// Photos need mounted external storage; without it a toast is shown and the camera is not
		// opened.
		if (!isExitsSdcard()) {
			Toast.makeText(getApplicationContext(), "SD卡不存在，不能拍照", Toast.LENGTH_SHORT).show();
			return;
		}
		// The file name comes from System.nanoTime(); parent folders are created so the camera app
		// can write there.
		picPath = System.nanoTime()+".jpg";
		file = new File(PathUtil.getInstance().getImagePath(),picPath);
		file.getParentFile().mkdirs();
		startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file)),SELECT_PIC_BY_TACK_PHOTO);// 采用ForResult打开
		
	}
	/**
	 * Request code 2 keeps camera results apart from album (1) and label (3) results.
	 */
	public static final int SELECT_PIC_BY_TACK_PHOTO = 2;

	String picPath;

	/**
	 * True only when external storage reports MEDIA_MOUNTED.
	 */
	public static boolean isExitsSdcard() {// 判断是否sd卡
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the back button and is consumed; other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (create_posts_content.getText().toString() == null || create_posts_content.getText().toString().equals("")) {
				if (lists.size() == 1) {//没有输入文字，没有添加图片
					AppManager.getAppManager().finishActivity();
				}else{//没有输入文字，添加图片
					FastActionSheet.showSheet(
							CreatePostsActivity.this, CreatePostsActivity.this,
							CreatePostsActivity.this, savelist);
				}
			}else{//输入文字，不管添加不添加图片都提示是否保存
				FastActionSheet.showSheet(
						CreatePostsActivity.this, CreatePostsActivity.this,
						CreatePostsActivity.this, savelist);
			}
		}else{
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Created during field setup on the main thread, so its messages run there; what 1 uploads the
	 * big images, broadcasts and finishes.
	 */
	private Handler hanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				sendBigImage(msg.getData().getStringArray("smalllist"), msg.getData().getStringArrayList("filelist"));
				sendBroadcast(new Intent("prize_receiver_action"));
				AppManager.getAppManager().finishActivity();
			}
		}
	};

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts trimmed characters; e.g. 503 gives "503/500" with its first three characters,
			// the count, painted red.
			String str = create_posts_content.getText().toString().trim();
			String text = str.length() + "/" + num;
			if (str.length() > num) {
				SpannableStringBuilder style = new SpannableStringBuilder(text);
				style.setSpan(new ForegroundColorSpan(Color.RED), 0, 3,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				create_posts_nume_text.setText(style);
			} else {
				create_posts_nume_text.setText(text);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * Same mounted-storage check as isExitsSdcard.
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
	
}
