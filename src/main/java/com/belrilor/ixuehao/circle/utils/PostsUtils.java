/*
 * Builds emoji picker pages for a reply box and edits that box's text when a cell is tapped, and
 * sends the forward, reply and like requests for posts to the school server. It also starts the
 * gallery and camera pickers, shortens long titles, picks the option set for a post and asks for
 * confirmation before deleting a post or changing a mute. getExpressionRes produces the emoji
 * names that either getGridChildView overload splits into pages. sendComm may first upload an
 * image through the Qiniu UploadManager, then posts the reply, and hands the parsed result to the
 * caller's Handler as message what 1. The two picker methods use request codes 2 (gallery) and 1
 * (camera), which the calling Activity's onActivityResult must match.
 */
package com.belrilor.ixuehao.circle.utils;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.easemob.util.PathUtil;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.entity.ForbidResponseEntity;
import com.belrilor.ixuehao.circle.entity.LikesRequestEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailCommEntity;
import com.belrilor.ixuehao.circle.entity.PostsDetailsEntity;
import com.belrilor.ixuehao.circle.ui.FastView;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.adapter.ExpressionAdapter;
import com.belrilor.ixuehao.message.utils.MessageUtils;
import com.belrilor.ixuehao.message.utils.SmileUtils;
import com.belrilor.ixuehao.utils.BaseTools;
import com.belrilor.ixuehao.utils.SDCardUtils;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.CustomDialog;
import com.belrilor.ixuehao.widget.imagechooser.log.L;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless static helpers: every method takes its Context, views and callbacks as arguments, and
 * the network methods return at once and report through callbacks.
 */
public class PostsUtils {
    /**
     * 生成表情资源名列表 (ee_1 ... ee_getSum)
     *
     * @param getSum
     * @return
     */
    public static List<String> getExpressionRes(int getSum) {
        // Names are built in ascending order, so index k holds "ee_(k+1)"; getSum 3 gives ["ee_1",
        // "ee_2", "ee_3"], and getSum 0 or less gives an empty list.
        List<String> reslist = new ArrayList<String>();
        for (int x = 1; x <= getSum; x++) {
            String filename = "ee_" + x;
            reslist.add(filename);
        }
        return reslist;
    }

    /**
     * 获取表情的gridview的子view，i 为表情页码
     */
    public static View getGridChildView(int i, Context context, List<String> reslist, EditText replyContentEd) {
        // Each call inflates a fresh page, so a pager can call it once for each page it creates.
        View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
          GridView gv = (GridView) view.findViewById(R.id.gridview);
        
        List<String> list = new ArrayList<String>();
        // Page 1 takes indexes 0..19 (20 emoji) and page 2 takes everything from index 20 on.
        // reslist must hold at least 20 names or subList throws. Any other page number gives a
        // grid with only the delete key.
        if (i == 1) {
            List<String> list1 = reslist.subList(0, 20);
            list.addAll(list1);
        } else if (i == 2) {
            list.addAll(reslist.subList(20, reslist.size()));
        }
        // The delete key is always appended last, so page 1 shows 21 cells: 20 emoji plus the
        // delete key.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(context, 1, list);
        gv.setAdapter(expressionAdapter);

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked cell's name comes from the adapter's list, so position maps straight
                // onto the list built above.
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
                        // Reads the public static field of SmileUtils named like the cell (for
                        // example ee_5). Its String value is the text code that getSmiledText
                        // turns into a Spannable showing the image.
                        Field field = clz.getField(filename);
                        // append adds the emoji at the end of the text, not at the cursor.
                        replyContentEd.append(SmileUtils.getSmiledText(context, (String) field.get(null)));
                    } else { // 删除文字或者表情
                        // An empty box makes the delete key do nothing.
                        if (!TextUtils.isEmpty(replyContentEd.getText())) {

                            int selectionStart = replyContentEd.getSelectionStart();// 获取光标的位置
                            // With the cursor at 0 there is nothing before it to delete.
                            if (selectionStart > 0) {
                                String body = replyContentEd.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // Only the text before the cursor is searched, so the nearest '['
                                // to the left of the cursor starts the candidate emoji code.
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    // If the text from that '[' up to the cursor is a known code,
                                    // the whole code goes in one tap; for example, with the cursor
                                    // at 7 and '[' at 2, characters 2..6 are removed. Otherwise
                                    // only the character before the cursor is removed.
                                    if (SmileUtils.containsKey(cs.toString()))
                                        replyContentEd.getEditableText().delete(i, selectionStart);
                                    else
                                        replyContentEd.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    // With no '[' before the cursor, a single character is
                                    // deleted.
                                    replyContentEd.getEditableText().delete(selectionStart - 1, selectionStart);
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
     * 获取表情的gridview的子view，包含 reslist 中 [start, end) 的表情
     */
    public static View getGridChildView(int start, int end, Context context, List<String> reslist, EditText replyContentEd) {
        // Unlike the overload above, the caller picks the slice, so pages of any size can be made.
        // start and end must lie within reslist, with start no greater than end.
        View view = LayoutInflater.from(context).inflate(R.layout.expression_gridview, null);
        GridView gv = (GridView) view.findViewById(R.id.gridview);
        
        List<String> list = new ArrayList<String>();

        list.addAll(reslist.subList(start, end));

        // The delete key sits last on every page, after the end - start emoji.
        list.add("delete_expression");
        final ExpressionAdapter expressionAdapter = new ExpressionAdapter(context, 1, list);
        gv.setAdapter(expressionAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click handling matches the page-number overload, except that emoji are inserted
                // at the cursor rather than appended.
                String filename = expressionAdapter.getItem(position);
                try {
                    if (filename != "delete_expression") { // 不是删除键，显示表情
                        // 这里用的反射，所以混淆的时候不要混淆SmileUtils这个类
                        Class clz = Class.forName("com.belrilor.ixuehao.message.utils.SmileUtils");
                        Field field = clz.getField(filename);
                        // Splits the current text at the cursor; for "abcd" with the cursor at 2,
                        // startStr is "ab" and endStr is "cd".
                        String startStr = replyContentEd.getText().toString().substring(0, replyContentEd.getSelectionStart());
                        String endStr = replyContentEd.getText().toString().substring(replyContentEd.getSelectionStart(), replyContentEd.getText().toString().length());
                        // Joining with + turns the Spannable parts into plain Strings, so their
                        // image spans are dropped. That is why the joined text goes through
                        // getSmiledText again on the next line.
                        String inputStr = startStr + SmileUtils.getSmiledText(context, (String) field.get(null))+endStr;
                        // Setting the whole text as SPANNABLE rebuilds every emoji in the box, not
                        // just the new one.
                        replyContentEd.setText(SmileUtils.getSmiledText(context, inputStr), TextView.BufferType.SPANNABLE);
                        // Places the cursor just after the inserted code; with startStr "ab" and a
                        // 4-character code, the cursor lands at 6.
                        replyContentEd.setSelection(startStr.length()+SmileUtils.getSmiledText(context, (String) field.get(null)).length());
                    } else { // 删除文字或者表情
                        if (!TextUtils.isEmpty(replyContentEd.getText())) {

                            int selectionStart = replyContentEd.getSelectionStart();// 获取光标的位置
                            if (selectionStart > 0) {
                                String body = replyContentEd.getText().toString();
                                String tempStr = body.substring(0, selectionStart);
                                // Deletion follows the same '[' search as the page-number
                                // overload: a known code before the cursor goes whole, otherwise
                                // one character goes.
                                int i = tempStr.lastIndexOf("[");// 获取最后一个表情的位置
                                if (i != -1) {
                                    CharSequence cs = tempStr.substring(i, selectionStart);
                                    if (SmileUtils.containsKey(cs.toString()))
                                        replyContentEd.getEditableText().delete(i, selectionStart);
                                    else
                                        replyContentEd.getEditableText().delete(selectionStart - 1, selectionStart);
                                } else {
                                    replyContentEd.getEditableText().delete(selectionStart - 1, selectionStart);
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
     * @Description: 转帖请求
     */
    public static void turnPosts(int id, String content, final Context context, final FastView fastView) {
        // The forward body carries the user's phone as creator, the post id as topic_id, the
        // user's school and the forward text.
        JSONObject jsonObject = new JSONObject();
        StringEntity stringEntity = null;
        try {
            jsonObject.put("creator", UserUtils.getInstance(context).getPhone());
            jsonObject.put("topic_id", id);
            jsonObject.put("school", UserUtils.getInstance(context).getSchool());
            jsonObject.put("content", content);
            // The JSON is sent as a UTF-8 string entity with the content type given in the post
            // call below.
            stringEntity = new StringEntity(jsonObject.toString(), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The path is built from the current user's school, so a user forwards within their own
        // school.
        HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(context).getSchool() + "/topics/forward", BaseActivity.initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A null response or an unlisted errno produces no visible reaction.
                if (response != null) {
                    // On success the forward view is closed before the confirmation appears.
                    if (JsonLoginRegiste.isSuccess(response)) {
                        fastView.dismiss();
                        T.showShort(context, "转发成功");

                    } else {
                        try {
                            // Known errno strings map to messages: user does not exist, school
                            // does not exist, user not in this school, post does not exist, and
                            // forwarder is the same as the poster, each shown as a dialog. Muted
                            // user (200018) is shown as a short message instead.
                            if (response.getString("errno").equals("200017")) {
                                BaseTools.setDialog("用户不存在", context);
                            } else if (response.getString("errno").equals("400001")) {
                                BaseTools.setDialog("学校不存在", context);
                            } else if (response.getString("errno").equals("400004")) {
                                BaseTools.setDialog("当前用户不属于该学校", context);
                            } else if (response.getString("errno").equals("400005")) {
                                BaseTools.setDialog("帖子不存在", context);
                            } else if (response.getString("errno").equals("400006")) {
                                BaseTools.setDialog("转发人和发帖人一样", context);
                            } else if (response.getString("errno").equals("200018")) {
                                T.showShort(context, "用户已被禁言");

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public enum SCHOOLTYPE {
        OUTSIDE, SCHOOLMATE, OUYU
    }

    /**
     * @Description: 上传大图（文件名加 _big 后缀）
     */
    public static void sendBigImage(File file, String bigpath, final UploadManager uploadManager) {
        // A null bigpath skips the upload completely.
        if (bigpath != null) {
            // The key swaps ".jpg" for "_big.jpg", so "a/1.jpg" becomes "a/1_big.jpg"; a path
            // without ".jpg" is used unchanged. The empty completion handler means the result is
            // never reported.
            uploadManager.put(file, bigpath.replace(".jpg", "_big.jpg"), "QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info,
                                     JSONObject response) {
                }
            }, null);
        }
    }

    // 回复帖子，有图片时先上传图片再提交回复
    public static void sendComm(final Context context, final String replyto, File file, final String picPath, byte[] imageByte, final int id, final String commContent, FrameLayout mReplyLayout, final Handler handler) {
        // Both file and picPath must be non-null to take the upload path; otherwise a text-only
        // reply is sent.
        if (file == null || picPath == null) {
            PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
            postsDetailCommEntity.setId(id);
            // A text-only reply with null or empty content returns without any request.
            if (commContent != null && !commContent.equals("")) {
                postsDetailCommEntity.setContent(commContent);
                postsDetailCommEntity.setCreator(UserUtils.getInstance(context).getPhone());
                // reply_to_phone is set only for a non-empty replyto, so a plain reply to the post
                // leaves it out.
                if (replyto != null && !replyto.equals("")) {
                    postsDetailCommEntity.setReply_to_phone(replyto);

                }
                StringEntity stringEntity = null;
                try {
                    // The entity is serialised with fastjson, so its getters decide the JSON field
                    // names.
                    stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(postsDetailCommEntity).toString(), "utf-8");
                    // Replies are posted under the current user's school.
                    HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(context).getSchool() + "/replys", BaseActivity.initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response_info) {
                            super.onSuccess(statusCode, headers, response_info);
                            if (response_info != null) {
                                // A successful response is parsed as a PostsDetailsEntity, and its
                                // forward_id is forced to 0 before it is handed on.
                                if (JsonLoginRegiste.isSuccess(response_info)) {
                                    PostsDetailsEntity mPostsDetailsEntity = com.alibaba.fastjson.JSONObject.parseObject(response_info.toString(), PostsDetailsEntity.class);
                                    mPostsDetailsEntity.setForward_id(0);
                                    // The caller's Handler receives the new entry as obj with what
                                    // 1, so it must check what before casting obj.
                                    Message message = Message.obtain();
                                    message.obj = mPostsDetailsEntity;
                                    message.what = 1;
                                    handler.sendMessage(message);
                                } else {
                                    try {
                                        if (response_info.getString("errno").equals("200017")) {
                                            T.showShort(context, "用户不存在");
                                        } else if (response_info.getString("errno").equals("100017")) {
                                            T.showShort(context, "您的回复包含敏感词");

                                        } else if (response_info.getString("errno").equals("400005")) {
                                            T.showShort(context, "帖子不存在");
                                        } else if (response_info.getString("errno").equals("200018")) {
                                            T.showShort(context, " 用户已被禁言");

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }


                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Ends the text-only path so that the upload below never runs for it.
            return;
        }
        // The bytes uploaded are imageByte, stored under the key picPath; file only decides which
        // path is taken.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(imageByte, picPath, "QINIU_UPLOAD_TOKEN", new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {

                // Only an HTTP 200 from the upload leads to posting the reply. Any other status
                // shows an upload-failed message and sends nothing.
                if (info.statusCode == 200) {
                    PostsDetailCommEntity postsDetailCommEntity = new PostsDetailCommEntity();
                    postsDetailCommEntity.setId(id);
                    if (!commContent.equals("") || commContent != null) {
                        postsDetailCommEntity.setContent(commContent);
                    }
                    postsDetailCommEntity.setCreator(UserUtils.getInstance(context).getPhone());
                    if (replyto != null && !replyto.equals("")) {
                        postsDetailCommEntity.setReply_to_phone(replyto);

                    }
                    // pics is a one-element array whose only slot is filled on the next line.
                    String pics[] = new String[]{new String()};
                    // The stored image URL is the CDN base plus the same key used for the upload,
                    // so the server gets a reachable address for the picture.
                    pics[0] = AppContacts.url("http://cdn.example/") + picPath;
                    postsDetailCommEntity.setPics(pics);

                    StringEntity stringEntity = null;
                    try {
                        stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(postsDetailCommEntity).toString(), "utf-8");
                        // Same endpoint, error mapping and Handler message as the text-only path,
                        // now with pics filled in.
                        HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888//school/") + UserUtils.getInstance(context).getSchool() + "/replys", BaseActivity.initHeader(), "application/json", stringEntity, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response_info) {
                                if (response_info != null) {
                                    if (JsonLoginRegiste.isSuccess(response_info)) {
                                        PostsDetailsEntity mPostsDetailsEntity = com.alibaba.fastjson.JSONObject.parseObject(response_info.toString(), PostsDetailsEntity.class);
                                        mPostsDetailsEntity.setForward_id(0);
                                        Message message = Message.obtain();
                                        message.obj = mPostsDetailsEntity;
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    } else {
                                        try {
                                            if (response_info.getString("errno").equals("200017")) {
                                                T.showShort(context, "用户不存在");
                                            } else if (response_info.getString("errno").equals("100017")) {
                                                T.showShort(context, "您的回复包含敏感词");

                                            } else if (response_info.getString("errno").equals("400005")) {
                                                T.showShort(context, "帖子不存在");
                                            } else if (response_info.getString("errno").equals("200018")) {
                                                T.showShort(context, "用户已被禁言");

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }


                        });
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                } else {
                    T.showShort(context, "图片上传失败");
                }
            }
        }, null);


    }

    /**
     * @param: 从相册选择图片
     */
    public static void selectPicFromLocal(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");

        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // Request code 2 marks a gallery result in the caller's onActivityResult.
        activity.startActivityForResult(intent, 2);

    }

    /**
     * @param: 相机拍摄图片
     * @return the file the camera writes the photo to, or null when no photo can be taken
     */
    public static File selectPicFromCamera(Activity activity, String picPath, File file) {
        // Without external storage no file can be written, so the method returns null and the
        // camera is not started.
        if (!SDCardUtils.isSDCardEnable()) {
            T.showShort(activity, "SD卡不存在，不能拍照");
            return null;
        }
        // The name is the current time in milliseconds plus ".jpg", so calls made at different
        // moments write different files.
        String fileName = System.currentTimeMillis() + ".jpg";
        // 新建一个文件夹，用来将图片保存
        File mCurrentPhotoFile = new File(PathUtil.getInstance().getImagePath(), fileName);
        // Creates the image directory first so that the camera app can write into it.
        if (!mCurrentPhotoFile.getParentFile().exists())
            mCurrentPhotoFile.getParentFile().mkdirs();

        // EXTRA_OUTPUT tells the camera app to write the full photo to this file's URI.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
        activity.startActivityForResult(intent, 1);
        // The caller must keep this File to read the photo when request code 1 comes back.
        return mCurrentPhotoFile;

    }

    /**
     * @param: 转发以及回复标题处理
     */
    public static Spannable measureTitle(Context context, String title, TextView view) {
        // Widths are measured with the view's own paint on the raw title, emoji codes included, in
        // pixels.
        TextPaint textPaint = view.getPaint();
        float textPaintwidth = textPaint.measureText(title, 0, title.length());
        Spannable getfamousspannable = SmileUtils.getSmiledText(context, title);
        String getfamousspannablestring = "";
        // Titles narrower than 2.5 screen widths pass through whole; on a 1080 px wide screen that
        // limit is 2700 px.
        if (textPaintwidth < ScreenUtils.getScreenWidth(context)*2.5) {
            return getfamousspannable;
        } else {

            // Shortens one character at a time from the full length, appending "...", until the
            // result is narrower than 2 screen widths (2160 px on a 1080 px screen). If nothing
            // fits, the loop ends at the first character plus "...".
            for (int i = getfamousspannable.length(); i > 0; i--) {
                getfamousspannablestring = getfamousspannable.subSequence(0, i) + "...";
                float getfamousspannablewidth = textPaint.measureText(getfamousspannablestring);
                if (getfamousspannablewidth < ScreenUtils.getScreenWidth(context)*2) {

                    break;
                }
            }
            // Emoji conversion is applied to the shortened plain text, so the spans match the cut
            // text.
            getfamousspannable = SmileUtils.getSmiledText(context, getfamousspannablestring);

        }
        return getfamousspannable;
    }

    //点赞

    public static void likePosts(final Context context, PostsDetailsEntity mDetailsEntity) {
        // The like request holds only the post id and the current user's phone.
        LikesRequestEntity mLikesRequestEntity = new LikesRequestEntity(mDetailsEntity.getId(), UserUtils.getInstance(context).getPhone());
        try {
            StringEntity stringEntity = new StringEntity(com.alibaba.fastjson.JSONObject.toJSON(mLikesRequestEntity).toString(), "UTF-8");
            // This path uses the post's own school, not the user's school as forward and reply do.
            HttpUtils.post(context, AppContacts.url("http://203.0.113.10:8888/school/") + mDetailsEntity.getSchool() + "/likes", BaseActivity.initHeader(), "Application/Json", stringEntity, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject arg2) {
                    super.onSuccess(statusCode, headers, arg2);
                    // The response is only logged; no view or caller is told of the result.
                    L.i("结果==" + arg2+"=="+ UserUtils.getInstance(context).getPhone());

                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取帖子操作类型
     *
     * @param context
     * @param isAdmin
     * @param creator
     * @return
     */
    public static ShareUtils.OPTION_TYPE getOptionType(Context context, boolean isAdmin, String creator) {
        // A null creator always gives NORMAL, whatever isAdmin is.
        if (null != creator) {
            if (isAdmin) {
                // An admin viewing their own post gets ME_AND_MANAGER; an admin viewing another
                // user's post gets MAGAGER.
                return creator.equals(UserUtils.getInstance(context).getPhone()) ? ShareUtils.OPTION_TYPE.ME_AND_MANAGER : ShareUtils.OPTION_TYPE.MAGAGER;
            } else {
                return creator.equals(UserUtils.getInstance(context).getPhone()) ? ShareUtils.OPTION_TYPE.ME : ShareUtils.OPTION_TYPE.NORMAL;
            }
        } else {
            // Ownership is decided by comparing creator with the stored phone number of the
            // current user.
            return ShareUtils.OPTION_TYPE.NORMAL;
        }
    }

    /**
     * 删除帖子
     *
     * @param context
     * @param id
     * @param handler
     */
    public static void deletePosts(final Activity context, final int id, final JsonHttpResponseHandler handler) {
        // The delete request is sent only after the user confirms in this dialog.
        CustomDialog.Builder iBuilder = new CustomDialog.Builder(context);
        iBuilder.setMessage("确定删除帖子");
        iBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The dialog is dismissed before the request, and the caller's handler receives
                // the server response.
                SchoolUtils.deletePostsFromId(context, id, handler);
            }
        });
        iBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        CustomDialog dialog = iBuilder.create();
        // Touching outside the dialog closes it like the cancel button, and no request is sent.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 帖子禁言
     *
     * @param context
     * @param user
     * @param status
     */
    public static void toForbigByUser(final Context context, final String user, final int status) {
        // status is passed through unchanged; the code below treats 1 as muting and any other
        // value as lifting the mute.
        SchoolUtils.postForbidUser(context, user, status, new JsonHttpResponseHandler("UTF-8") {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Parsing happens only when SchoolUtils.isSuccess accepts both the status code and
                // the body.
                if (SchoolUtils.isSuccess(statusCode, response)) {
                    ForbidResponseEntity mEntity = com.alibaba.fastjson.JSONObject.parseObject(response.toString(), ForbidResponseEntity.class);
                    if (null != mEntity) {
                        // Only the first entry of getUsers() is read, so the response must list
                        // the target user first and hold at least one entry.
                        if (mEntity.getUsers().get(0).isResult()) {
                            // Besides the on-screen confirmation, a chat text message goes to the
                            // affected user telling them they were muted or that posting is
                            // allowed again.
                            if (status == 1) {
                                T.showShort(context, "禁言成功");
                                MessageUtils.sendTextMessage(context, user, "童鞋，你好。由于你在校园内不好的帖子记录，已经被校园管理员禁言了。赶紧点击校园顶部下拉按钮主动联系校园管理员跪求解禁吧......");
                            } else {
                                T.showShort(context, " 取消成功");
                                MessageUtils.sendTextMessage(context, user, "童鞋，恭喜你。校园管理员已经重新给你发帖自由啦。赶紧重新开启校园美好生活吧......");
                            }
                        }
                    }
                }
            }
        });
    }

}
