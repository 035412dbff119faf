/*
 * Shows activity photos, where each entry is a map whose "type" Boolean says whether it is already
 * uploaded and whose "url" holds either a remote address or a local file path. For a local entry
 * getView draws a downsampled preview, starts one Qiniu upload per path, and writes the progress
 * into a percent overlay. On success uploadImage posts the stored key to the activity's pics
 * endpoint. The reply is parsed on the HTTP callback and passed to handler, which forwards success
 * to PromotersPhotoActivity and marks the entry uploaded; error codes become toasts. The context
 * must be a PromotersPhotoActivity because handler casts it.
 */
package com.belrilor.ixuehao.activity.adapter;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.bean.ActivityDetailsBean;
import com.belrilor.ixuehao.activity.bean.ImageBean;
import com.belrilor.ixuehao.activity.bean.Pics;
import com.belrilor.ixuehao.activity.bean.PicsBean;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.PromotersPhotoActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.utils.BitmapUtils;
import com.loopj.android.http.ResponseHandlerInterface;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotersPhotoAdapter extends BaseAdapter {
	private Context mContext;
	private DisplayMetrics dm;
	private List<Map<String, Object>> mUrlList;
	private UploadManager manager;
	private int id;
	private SQuser sqUser;
	private String phone;
	/**
	 * Local paths already handed to the uploader, so redrawing a row does not upload the same file
	 * again.
	 */
	private List<String> urlList;
	/**
	 * Both maps are keyed by position as a string and overwritten on every getView, so upload
	 * callbacks reach whichever view was last built for that position.
	 */
	private Map<String, FrameLayout> map = new HashMap<String, FrameLayout>();
	private Map<String, TextView> textMap = new HashMap<String, TextView>();

	/**
	 * Messages arrive here from the HTTP callback; 1001 carries the row position in arg1, the
	 * uploaded key in obj, the picture id in arg2 and the parsed details in its Bundle.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1001) {
				// The incoming message is still being dispatched and cannot be sent again, so a
				// fresh copy with the same what, args, obj and data goes to the activity.
				Message message = new Message();
				message.copyFrom(msg);
				((PromotersPhotoActivity) mContext).handler.sendMessage(message);
				// Marking the entry uploaded makes later getView calls load it through ImageLoader
				// instead of uploading again; its url becomes the key from obj.
				mUrlList.get(msg.arg1).put("type", true);
				mUrlList.get(msg.arg1).put("url", msg.obj);
			} else if (msg.what == 1002) {
				showToast("上传照片失败");
			} else if (msg.what == 100002) {
				showToast("字段集为空");
			} else if (msg.what == 200007) {
				showToast("活动ID不存在");
			} else if (msg.what == 200008) {
				showToast("非发起人不能变更活动");
			} else if (msg.what == 200010) {
				showToast("活动尚未结束");
			}
		}
	};
	private Toast mToast;

	/**
	 * Reuses one Toast so quick successive messages replace the text instead of queueing several
	 * toasts.
	 */
	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	public void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	// 构造方法
	public PromotersPhotoAdapter(Activity activity, List<Map<String, Object>> list, int id, String phone) {
		mContext = activity;
		mUrlList = list;
		this.id = id;
		this.phone = phone;
		manager = new UploadManager();
		dm = new DisplayMetrics();
		// Read once here; getView sizes every thumbnail from this width.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		sqUser = new SQuser(activity);
		urlList = new ArrayList<String>();
	}

	@Override
	public int getCount() {
		return mUrlList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUrlList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row and re-registers its overlay
		// and percent views in the maps.
		View view = LayoutInflater.from(mContext).inflate(R.layout.activity_promoters_photo_item, null);
		ImageView tag = (ImageView) view.findViewById(R.id.activity_details_photo_tag);
		final FrameLayout layout = (FrameLayout) view.findViewById(R.id.activity_phone_percent_layout);
		final TextView percent = (TextView) view.findViewById(R.id.activity_phone_percent);
		final ImageView Photo = (ImageView) view.findViewById(R.id.activity_photo_image);

		map.put(position + "", layout);
		textMap.put(position + "", percent);

		tag.setVisibility(View.GONE);
		// A square a third of the screen wide, for example 360 by 360 on a 1080-pixel-wide screen.
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(dm.widthPixels / 3, dm.widthPixels / 3);
		Photo.setLayoutParams(para);

		// Every entry must hold a Boolean under "type"; a missing value fails on unboxing.
		if ((boolean) mUrlList.get(position).get("type")) {
			ImageLoader.getInstance().displayImage(mUrlList.get(position).get("url").toString(), Photo, Config.posterOptions);
			layout.setVisibility(View.GONE);
		} else {
			// Built before the duplicate check, so it exists only for this call; the same key is
			// later sent to the server and matched against the returned pictures.
			final String key = "photo/" + System.currentTimeMillis() + ".jpg";
			layout.setVisibility(View.VISIBLE);
			Photo.setImageBitmap(compressImageFromFile(mUrlList.get(position).get("url").toString()));
			// 同一张图片只上传一次
			if (!urlList.contains(mUrlList.get(position).get("url").toString())) {
				urlList.add(mUrlList.get(position).get("url").toString());
				manager.put(BitmapUtils.getimage(mUrlList.get(position).get("url").toString()), key, "YOUR_QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {

					@Override
					public void complete(String uploadKey, ResponseInfo info, JSONObject response) {
						if (info.isOK()) {
							map.get(position + "").setVisibility(View.GONE);
							String url = AppContacts.url("http://203.0.113.10:8888/activity/") + id + "/pics?phone=" + phone;
							uploadImage(url, AppContacts.url("http://photos.example/") + key, position);
						} else {
							showToast("上传失败");
						}
					}
				}, new UploadOptions(null, null, true, new UpProgressHandler() {
					@Override
					public void progress(String uploadKey, double progressPercent) {
						// progressPercent is a fraction from 0 to 1: 0.4567 gives "45.67", cut to
						// four characters as "45.6%"; 1.0 gives "100." and the min keeps short
						// strings such as "0.0" whole.
						String progressText = String.valueOf(100 * progressPercent);
						textMap.get(position + "").setText(progressText.subSequence(0, Math.min(4, progressText.length())) + "%");
					}
				}, new UpCancellationSignal() {
					@Override
					public boolean isCancelled() {
						return false;
					}
				}));
			}
		}
		return view;
	}

	/**
	 * 
	 * 压缩上传图片
	 */
	@SuppressWarnings("deprecation")
	private Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;// 设置高度为800f时，可以明显看到图片缩小了
		float ww = 480f;// 设置宽度为480f,可以明显看到图片缩小了
		int be = 1;
		if (w >= h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Keeps the sample size at least 1, which the decoder needs to mean no downsampling.
		if (be <= 0)
			be = 1;
		newOpts.inSampleSize = be;// 设置压缩倍集
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;// 同时设置才会有效
		newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);

		return bitmap;
	}

	/**
	 * Sends the key as the url of a single-element Pics array inside an ImageBean, serialized by
	 * fastjson, with the headers from initHeader.
	 */
	private void uploadImage(String url, final String key, final int position) {
		StringEntity entity = null;
		Pics[] temp = new Pics[1];
		Pics t = new Pics();
		t.setUrl(key);
		temp[0] = t;
		ImageBean imageBean = new ImageBean(temp);
		try {
			entity = new StringEntity(JSON.toJSONString(imageBean).toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The raw ResponseHandlerInterface is implemented directly, so only sendResponseMessage
		// and sendFailureMessage do anything; the rest are empty or return defaults.
		HttpUtils.post(mContext, url, initHeader(), "application/json ", entity, new ResponseHandlerInterface() {

			@Override
			public void setUseSynchronousMode(boolean value) {

			}

			@Override
			public void setRequestURI(URI requestURI) {
			}

			@Override
			public void setRequestHeaders(Header[] requestHeaders) {

			}

			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void sendStartMessage() {

			}

			@Override
			public void sendRetryMessage(int retryNo) {

			}

			@Override
			public void sendResponseMessage(HttpResponse response) throws IOException {
				// Runs on the request's thread, which is why every outcome is passed through
				// handler instead of touching views or toasts here.
				String responseString = "";
				if (response.getStatusLine().getStatusCode() == 200) {
					HttpEntity httpEntity = response.getEntity();
					responseString = EntityUtils.toString(httpEntity, "utf-8");
					try {
						JSONObject res = new JSONObject(responseString);
						// A reply without errno is a success: the returned pictures are searched
						// for the one whose url equals the key, and its id goes into arg2. If none
						// matches, arg2 stays 0; if several do, the last wins.
						if (!res.has("errno")) {
							ActivityDetailsBean mActivityDetailsBean = JSON.parseObject(responseString, ActivityDetailsBean.class);
							Message message = Message.obtain();
							PicsBean[] pics = mActivityDetailsBean.getPics();
							for (int i = 0; i < pics.length; i++) {
								if (pics[i].getUrl().equals(key)) {
									message.arg2 = pics[i].getId();
								}
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("ActivityDetailsBean", mActivityDetailsBean);
							message.setData(bundle);
							message.arg1 = position;
							message.obj = key;
							message.what = 1001;
							handler.sendMessage(message);
						} else if (res.getString("errno").equals("100002")) {
							handler.sendEmptyMessage(100002);
						} else if (res.getString("errno").equals("200007")) {
							handler.sendEmptyMessage(200007);
						} else if (res.getString("errno").equals("200008")) {
							handler.sendEmptyMessage(200008);
						} else if (res.getString("errno").equals("200010")) {
							handler.sendEmptyMessage(200010);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					handler.sendEmptyMessage(1002);
				}
			}

			@Override
			public void sendProgressMessage(int bytesWritten, int bytesTotal) {
			}

			@Override
			public void sendFinishMessage() {
			}

			@Override
			public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				// Network-level failures share code 1002 with non-200 replies.
				handler.sendEmptyMessage(1002);
			}

			@Override
			public void sendCancelMessage() {
			}

			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
			}

			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
			}

			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}

			@Override
			public URI getRequestURI() {
				return null;
			}

			@Override
			public Header[] getRequestHeaders() {
				return null;
			}

		});
	}

	/**
	 * Two headers: a JSON content type and the stored login token, which SQuser reads each time
	 * getValue is called rather than once when the array is built.
	 */
	public Header[] initHeader() {
		Header[] headers = { new Header() {

			@Override
			public String getValue() {
				return "Application/Json";
			}

			@Override
			public String getName() {
				return "Content-Type";
			}

			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		}, new Header() {

			@Override
			public String getValue() {
				return sqUser.selectString("token");
			}

			@Override
			public String getName() {
				return "token";
			}

			@Override
			public HeaderElement[] getElements() throws ParseException {
				return null;
			}
		} };

		return headers;
	}
}
