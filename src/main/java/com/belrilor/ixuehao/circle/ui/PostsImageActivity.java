/*
 * Shows a pageable, full-screen set of images handed over in the launching Intent and lets the
 * user save the one on screen as a JPEG. initView reads the extras, builds the pager at the
 * starting index and sets the "n/total" counter. ViewPagerAdapter fills each page in one of two
 * ways: chat pages come from a local file (cache or background decode) or an authorized download,
 * and other pages load a small URL and then its "_big.jpg" variant. Each page tags its PhotoView
 * with the bitmap it shows and its root view with its position. onClick uses those tags to find
 * and save the current image.
 */
package com.belrilor.ixuehao.circle.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.utils.HackyViewPager;
import com.belrilor.ixuehao.message.utils.ImageCache;
import com.belrilor.ixuehao.message.utils.LoadLocalBigImgTask;
import com.belrilor.ixuehao.message.widget.PhotoView;
import com.belrilor.ixuehao.message.widget.PhotoViewAttacher;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.widget.FastActionSheet;
import com.belrilor.ixuehao.widget.RateTextCircularProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看大图界面
 */
public class PostsImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        FastActionSheet.OnclickSelected, DialogInterface.OnCancelListener {

    /**
     * setContentView has to run before initView, because initView looks up every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_postsimage);
        initView();
    }

    private TextView very_image_viewpager_text;
    private HackyViewPager pager;
    private ViewPagerAdapter adapter;
    private List<String> imagelist;
    /**
     * Set only in chat mode; remoteList and localList are read with the same position, so they
     * must line up index for index.
     */
    private ArrayList<String> remoteList;// 远程图片list
    private ArrayList<String> localList;// 本地图片list
    private boolean isChat = false;
    /**
     * Zero-based index of the page to open first; the counter shows it plus one.
     */
    int code;
    private RateTextCircularProgressBar progressbar;
    /** 文件存储 */
    private File file;
    /**
     * Built once when the class loads; onClick saves into this folder.
     */
    private static final String ALBUM_PATH = Environment.getExternalStorageDirectory() + "/ixuehao/";
    private List<String> buttonlist;
    private Bitmap bitmap;

    private void initView() {
        // The launching Intent must carry extras, because getExtras() is dereferenced directly.
        imagelist = getIntent().getExtras().getStringArrayList("imagelist");
        isChat = getIntent().getExtras().getBoolean("chat", false);
        code = getIntent().getExtras().getInt("code");
        pager = (HackyViewPager) findViewById(R.id.pager);
        if (isChat) {
            this.remoteList = getIntent().getExtras().getStringArrayList("remotelist");
            this.localList = getIntent().getExtras().getStringArrayList("locallist");
        }
        // The album folder is created up front, and the mkdirs result is not checked; onClick
        // repeats the same check before writing.
        file = new File(ALBUM_PATH);
        if (!file.exists()) {
            file.mkdirs();
        }
        very_image_viewpager_text = (TextView) findViewById(R.id.very_image_viewpager_text);
        progressbar = (RateTextCircularProgressBar) this.findViewById(R.id.progressbar);
        progressbar.setMax(100);
        progressbar.setProgress(0);
        adapter = new ViewPagerAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(code);
        pager.setOnPageChangeListener(this);
        pager.setEnabled(false);
        // The denominator comes from remoteList in chat mode and from imagelist otherwise, so with
        // code 2 and five images the text reads "3/5".
        if (isChat) {
            very_image_viewpager_text.setText((code + 1) + "/" + remoteList.size());
        } else {
            very_image_viewpager_text.setText((code + 1) + "/" + imagelist.size());
        }

        // The order matters: onClick treats index 0 as "save", and index 1 does nothing.
        buttonlist = new ArrayList<String>();
        buttonlist.add("保存到本地");
        buttonlist.add("取消");
    }

    /**
     * Builds one inflated page per position and hands the page View itself back as the pager's key
     * object.
     */
    class ViewPagerAdapter extends PagerAdapter {

        LayoutInflater inflater = getLayoutInflater();

        @Override
        public int getCount() {
            // imagelist wins whenever it is non-null, even in chat mode; remoteList is counted
            // only when imagelist is null.
            return imagelist == null ? remoteList.size() : imagelist.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View as its key, so an identity check is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        /**
         * Picks the source string with the same imagelist-first rule as getCount.
         */
        public Object getItem(int position) {
            return imagelist == null ? remoteList.get(position) : imagelist.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent; instantiateItem attaches it to the container itself
            // further down.
            View view = inflater.inflate(R.layout.adapter_postsimage, null);
            final PhotoView photo = (PhotoView) view.findViewById(R.id.photo);
            final ProgressBar bar = (ProgressBar) view.findViewById(R.id.bar);

            if (isChat) {
                // The local copy is used only when its path is non-null, non-empty and the file
                // exists; otherwise the image at the same position in remoteList is downloaded.
                if (localList.get(position) != null && !localList.get(position).isEmpty() && new File(localList.get(position)).exists()) {
                    // The image cache is keyed by file path, so a page revisited after being
                    // destroyed can skip decoding.
                    bitmap = ImageCache.getInstance().get(localList.get(position));
                    if (bitmap == null) {
                        photo.setVisibility(View.VISIBLE);
                        // On a cache miss the file is decoded off the UI thread by the task, which
                        // receives the photo and bar views to update.
                        LoadLocalBigImgTask task = new LoadLocalBigImgTask(PostsImageActivity.this, localList.get(position), photo, bar, 640, 960, bitmap);
                        // executeOnExecutor exists from API 11 on, and plain execute() runs tasks
                        // one at a time there; the thread pool lets several pages decode at once.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        } else {
                            task.execute();
                        }
                    } else {
                        photo.setImageBitmap(bitmap);
                        // The tag is what onClick reads when saving; the shared bitmap field is
                        // not used for that.
                        photo.setTag(R.id.photo, bitmap);
                        bar.setVisibility(View.GONE);
                    }

                } else {
                    Map<String, String> maps = new HashMap<String, String>();
                    // The chat file server expects a bearer token header and a binary Accept type.
                    String accessToken = EMChatManager.getInstance().getAccessToken();
                    maps.put("Authorization", "Bearer " + accessToken);
                    maps.put("Accept", "application/octet-stream");

                    // downloadImage takes only the PhotoView, so the page's progress bar travels
                    // in its tag under R.id.bar.
                    photo.setTag(R.id.bar, bar);
                    downloadImage(remoteList.get(position), maps, photo);
                }
            } else {
                String smallurl = imagelist.get(position);
                // String.replace changes every ".jpg", e.g. "a/p1.jpg" becomes "a/p1_big.jpg"; a
                // URL without ".jpg" stays as it is, so the same image is loaded twice.
                String url = smallurl.replace(".jpg", "_big.jpg");
                // The same PhotoView is passed as both targets, so the small and big images end up
                // in one view.
                showImage(photo, photo, bar, smallurl, url);
            }
            photo.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // The sheet reports its result through this activity: the chosen index goes to
                    // onClick and dismissal goes to onCancel.
                    FastActionSheet.showSheet(PostsImageActivity.this, PostsImageActivity.this, PostsImageActivity.this, buttonlist);
                    return true;
                }
            });
            photo.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

                @Override
                public void onPhotoTap(View view, float x, float y) {
                    AppManager.getAppManager().finishActivity();
                }
            });

            // The Integer position tag is what onClick matches, via findViewWithTag and equals, to
            // find the page currently shown.
            view.setTag(position);
            container.addView(view, 0);
            return view;
        }

        /**
         * Loads in two stages: the big URL is requested only after the small one finishes. If the
         * small load fails, the bar is hidden and the big one is never fetched.
         */
        private void showImage(final PhotoView photo, final PhotoView imageview, final ProgressBar bar, String smallurl, final String url) {
            ImageLoader.getInstance().displayImage(smallurl, imageview, Config.posterOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    bar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // bitmap is one field shared by every page. It holds whatever a page last
                    // loaded, decoded or took from the cache. "save" writes out the bitmap tagged
                    // on the page that is on screen.
                    bitmap = loadedImage;
                    photo.setTag(R.id.photo, loadedImage);
                    ImageLoader.getInstance().displayImage(url, photo, Config.posterOptions, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            bar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            bar.setVisibility(View.GONE);
                            imageview.setVisibility(View.GONE);
                            photo.setVisibility(View.VISIBLE);
                            bitmap = loadedImage;
                            photo.setTag(R.id.photo, loadedImage);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            bar.setVisibility(View.GONE);
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the counter in step with swiping, choosing the denominator the same way initView does.
     */
    @Override
    public void onPageSelected(int position) {
        if (!isChat)
            very_image_viewpager_text.setText((position + 1) + "/" + imagelist.size());
        else
            very_image_viewpager_text.setText((position + 1) + "/" + remoteList.size());
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    /**
     * Receives the index chosen in the FastActionSheet built from buttonlist; only index 0 (save)
     * does anything.
     */
    @Override
    public void onClick(int whichButton) {
        if (whichButton == 0) {
            // A page that has not been built, or one whose image has not loaded yet, yields a null
            // bitmap and shows the failure toast.
            View page = pager.findViewWithTag(pager.getCurrentItem());
            Bitmap bitmap = page == null ? null : (Bitmap) page.findViewById(R.id.photo).getTag(R.id.photo);
            if (bitmap != null) {
                try {
                    // The name comes from the current milliseconds, e.g. "123456789.jpg"; two
                    // saves in the same millisecond write to the same file.
                    String fileName = System.currentTimeMillis() + ".jpg"; // 照片命名
                    File file = new File(ALBUM_PATH);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    File ImageFile = new File(file, fileName); // 新建文件
                    BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(ImageFile));
                    try {
                        // Writes JPEG at quality 100 whatever format the image was loaded in.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

                        os.flush();
                    } finally {
                        // Closing in finally releases the file even when compress or flush throws;
                        // the IOException then reaches the outer catch.
                        os.close();
                    }
                    T.showShort(this, "保存成功!图片保存为" + ALBUM_PATH + fileName);
                    // The media-scanner broadcast makes the new file show up in gallery apps.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + ImageFile.getPath())));
                } catch (IOException e) {
                    e.printStackTrace();
                    T.showShort(this, "保存失败");
                }
            } else {
                T.showShort(this, "保存失败");
            }
        }
    }

    /**
     * 保存图片到本地
     * @param filePath 本地路径
     * @param bitmap bitmap
     */
    public void saveImageToSDCard(String filePath, Bitmap bitmap) {
        File file = new File(filePath);

        // If createNewFile fails, the error is only logged; opening the stream then throws
        // FileNotFoundException, which shows the failure toast.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The stream is flushed only when compress reports success, and is closed either way.
            boolean isSave = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (isSave) {
                fos.flush();
            }
            fos.close();
            T.showShort(this, isSave ? "保存成功" : "保存失败");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            T.showShort(this, "保存失败");
        } catch (IOException e) {
            e.printStackTrace();
            T.showShort(this, "保存失败");
        }
    }

    /**
     * Holds the local path of the most recently started download; each download keeps its own
     * copy.
     */
    String localFilePath = "";

    private void downloadImage(final String remoteFilePath, final Map<String, String> headers, final PhotoView photo) {
        if (remoteFilePath.contains("/")) {
            localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/"
                    + remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
        } else {
            localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteFilePath;
        }
        final String localPath = localFilePath;
        // Relies on instantiateItem having put the bar in the tag before this call.
        final ProgressBar bar = (ProgressBar) photo.getTag(R.id.bar);

        // A new manager is built for each download, pointed at the chat storage URL.
        final HttpFileManager httpFileMgr = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
        final CloudOperationCallback callback = new CloudOperationCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                // The callback fires on the download thread, so every view update is posted to the
                // UI thread.
                PostsImageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int screenWidth = displaymetrics.widthPixels;
                        int screenHeight = displaymetrics.heightPixels;

                        // Decoding scales to the screen size. A null result shows the default_head
                        // drawable and tags nothing, so a later save of that page fails.
                        bitmap = ImageUtils.decodeScaleImage(localPath, screenWidth, screenHeight);
                        bar.setVisibility(View.GONE);
                        if (bitmap == null) {
                            photo.setImageResource(R.drawable.default_head);
                        } else {
                            photo.setImageBitmap(bitmap);
                            photo.setTag(R.id.photo, bitmap);
                            // Cached under the downloaded file's path.
                            ImageCache.getInstance().put(localPath, bitmap);
                        }
                    }
                });
            }

            @Override
            public void onError(String msg) {
                PostsImageActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        bar.setVisibility(View.GONE);
                        photo.setImageResource(R.drawable.default_head);
                    }
                });
            }

            @Override
            public void onProgress(int progress) {
            }
        };
        // The download runs on a new thread for each page that needs it, keeping network I/O off
        // the UI thread.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                httpFileMgr.downloadFile(remoteFilePath, localPath, EMChatConfig.getInstance().APPKEY, headers, callback);
            }
        });
        thread.start();
    }

}
