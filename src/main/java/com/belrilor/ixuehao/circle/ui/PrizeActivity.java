/*
 * Shows a prize-draw screen. It loads the prize data from the "data" intent extra, or else from a
 * rewards endpoint keyed by the user's school and phone, and fills a three-column grid of users
 * and gifts. Tapping a user opens the draw dialog. The callbacks isSelected, confirm, the select
 * methods and selectEnd then carry the flow from that tap to a posted claim and an end dialog.
 * They share state that earlier steps set: giftsEntity, index, toUser and userEntity. A horizontal
 * fling replaces the user list with a random batch fetched by location.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.circle.adapter.PrizeInfoAdapter;
import com.belrilor.ixuehao.circle.entity.PrizeCashEntity;
import com.belrilor.ixuehao.circle.entity.PrizeEntity;
import com.belrilor.ixuehao.circle.entity.PrizeGiftsEntity;
import com.belrilor.ixuehao.circle.entity.PrizeGoodsEntity;
import com.belrilor.ixuehao.circle.entity.PrizePhoneBillEntity;
import com.belrilor.ixuehao.circle.entity.PrizeThanksEntity;
import com.belrilor.ixuehao.circle.entity.PrizeUserEntity;
import com.belrilor.ixuehao.circle.entity.PrizeVirtualEntity;
import com.belrilor.ixuehao.circle.fragment.PrizeCashDialogFragment;
import com.belrilor.ixuehao.circle.fragment.PrizeDialogFragment;
import com.belrilor.ixuehao.circle.fragment.PrizeEndDialogFragment;
import com.belrilor.ixuehao.circle.fragment.PrizeGoodsDialogFragment;
import com.belrilor.ixuehao.circle.fragment.PrizePhoneBillDialogFragment;
import com.belrilor.ixuehao.circle.fragment.PrizeVirtualDialogFragment;
import com.belrilor.ixuehao.circle.listener.OnPrizeSelectedListener;
import com.belrilor.ixuehao.login.entity.ExtEntity;
import com.belrilor.ixuehao.login.entity.SendMsgEntity;
import com.belrilor.ixuehao.login.entity.UserPhoneEntity;
import com.belrilor.ixuehao.message.ChatActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.ScreenUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.utils.UserUtils;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.belrilor.ixuehao.widget.ScrollGridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抽奖界面
 *
 */
public class PrizeActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, OnPrizeSelectedListener, DialogInterface.OnCancelListener, View.OnTouchListener {
    
    /** 调试用TAG */
    private final String TAG = "PrizeDialogFragment";
    
    /** 礼品类型 现金*/
    private final String cash = "cash";
    /** 礼品类型 电话*/
    private final String phone_bill = "phone_bill";
    /** 礼品类型 虚拟*/
    private final String virtual = "virtual";
    /** 礼品类型 实物*/
    private final String goods = "goods";
    /** 礼品类型 感谢*/
    private final String thanks = "thanks";
    
    /** 背景图 */
    private ImageView mPrizeBackgroundImg = null;
    
    /** 根布局 */
    private LinearLayout mPrizeRootLayout = null;
    
    /** 正常显示数据布局*/
    private LinearLayout mPrizeNormalLayout = null;
    
    /** 重新加载布局 */
    private RelativeLayout mPrizeReloadLayout = null;
    
    /** 重新加载button */
    private Button mPrizeReloadBtn = null;
    
    /** 返回button */
    private ImageButton mPrizeReturnBtn = null;
    
    /** 顶部标题 */
    private TextView mPrizeTitleTv = null;
    
    /** 顶部小标题 */
    private TextView mPrizeSmallTitleTv = null;
    
    /** 详细说明信息 */
    private TextView mPrizeExplainTv = null;
    
    /** 显示item 的gridview*/
    private ScrollGridView mPrizeItemGv = null;
    
    /** gridview适配器 */
    private PrizeInfoAdapter adapter = null;
    
    /** 用户列表数据*/
    private List<PrizeUserEntity> mPrizeUserList = null;
    
    /** 奖品列表*/
    private List<PrizeGiftsEntity> mprizeGiftsList = null;
    
    /** 详细信息对象 */
    private PrizeEntity mPrizeData = null;
    
    /**
     * Rewards endpoint for this school and phone, built once in initView and used by getPrizeData
     * when no prize data came with the intent.
     */
    private String mPrizeUrl;
    
    /** 当前用户手机号*/
    private String phone;
    
    /**
     * School of the current user, read from UserUtils. It is a path segment in every rewards URL
     * and is sent in the chat message's ext.
     */
    private String school;
    
    /** 抽奖信息dialogfragment*/
    private PrizeDialogFragment mDiolagFragment = null;
    
    /** 中奖结果dialogfragment*/
    private PrizeEndDialogFragment mEndDialogFragment;
    
    /** 奖品信息的数据*/
    private PrizeGiftsEntity giftsEntity = null;
    
    /** 按钮点击位置*/
    private int index;
    
    /** 现金选择dialogfragment*/
    private PrizeCashDialogFragment mCashDialogFragment;
    
    /** 手机话费选择dialogfragment*/
    private PrizePhoneBillDialogFragment mPhoneBillDialogFragment;
    
    /** 物品选择dialogfragment*/
    private PrizeGoodsDialogFragment mGoodsDialogFragment;
    
    /** 虚拟选择dialogfragment*/
    private PrizeVirtualDialogFragment mVirtualDialogFragment;
    
    /** 奖品设置监听对象*/
    private OnPrizeSelectedListener mListener;
    
    /**
     * Progress shown while loading. It is dismissed by loaded for the first load and by onFinish
     * for the random-user reload.
     */
    private ColaProgress cp = null;

    /** 接收到的点中用户信息*/
    private PrizeUserEntity userEntity = null;
    
    /** 给中奖用户传递信息*/
    private String toUser;

    /**
     * Fed from dispatchTouchEvent, onTouchEvent and the grid's onTouch, so a fling is caught
     * wherever it starts.
     */
    private GestureDetector detector;
    /**
     * Least horizontal travel, in pixels, between the down and up events of a fling before onFling
     * swaps the user list.
     */
    private int FLING_MIN_DISTANCE = 100;
    private int num = 9;
    
    /** 经度*/
    private double longitude;
    /** 纬度*/
    private double latitude;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize);
        // Must be set before initView, because the adapter built there receives it and routes its
        // callbacks back into this activity.
        mListener = this;
        initView();
    }
    
    /** 
     * 获取控件对象
     */
    private void initView() {
        // The last argument is this activity, whose onCancel finishes the screen.
        // getOtherPrizeData passes null instead.
        this.cp = ColaProgress.show(this, "", true, false, this);
        this.phone = UserUtils.getInstance(this).getPhone();
        this.school = UserUtils.getInstance(this).getSchool();
        
        // With school "abc" and phone "123" the path part reads school/abc/rewards/123, appended
        // to whatever base AppContacts.url returns.
        this.mPrizeUrl = AppContacts.url("http://203.0.113.10:8888/")
                + "school/" + this.school 
                + "/rewards/" + this.phone;
        
        // Both lists are created empty and handed to the adapter by reference. Later loads fill
        // them in place with addAll and call notifyDataSetChanged, and never replace them.
        this.mPrizeUserList = new ArrayList<PrizeUserEntity>();
        this.mprizeGiftsList = new ArrayList<PrizeGiftsEntity>();
        this.adapter = new PrizeInfoAdapter(PrizeActivity.this, 
                this.mprizeGiftsList, this.mPrizeUserList, false, mListener);
        
        this.mPrizeRootLayout = (LinearLayout) findViewById(R.id.prize_root_layout);
        this.mPrizeReturnBtn = (ImageButton) findViewById(R.id.prize_return_btn);
        this.mPrizeTitleTv = (TextView) findViewById(R.id.prize_title_tv);
        this.mPrizeSmallTitleTv = (TextView) findViewById(R.id.prize_small_title_tv);
        this.mPrizeExplainTv = (TextView) findViewById(R.id.prize_explain_tv);
        this.mPrizeItemGv = (ScrollGridView) findViewById(R.id.prize_item_gv);
        this.mPrizeNormalLayout = (LinearLayout) findViewById(R.id.prize_normal_layout);
        this.mPrizeReloadLayout = (RelativeLayout) findViewById(R.id.prize_reload_layout);
        this.mPrizeReloadBtn = (Button) findViewById(R.id.prize_reload_btn);
        this.mPrizeBackgroundImg = (ImageView) findViewById(R.id.prize_background_img);
        
        // Three columns share the screen width minus 40dp of margin. For example, a 1080px screen
        // where dip2px gives 120 yields (1080 - 120) / 3 = 320px per column.
        mPrizeItemGv.setColumnWidth((ScreenUtils.getScreenWidth(PrizeActivity.this)
                - DensityUtil.dip2px(PrizeActivity.this, 40))/3);
        mPrizeItemGv.setAdapter(adapter);
        mPrizeItemGv.setOnItemClickListener(this);
        mPrizeReturnBtn.setOnClickListener(this);
        mPrizeReloadBtn.setOnClickListener(this);
        detector = new GestureDetector(this, onGestureListener);
        // The grid would otherwise consume its own touches, so they are also passed to the
        // detector to let a fling over the grid switch users.
        mPrizeItemGv.setOnTouchListener(this);
        this.mPrizeData = (PrizeEntity) this.getIntent().getSerializableExtra("data");
        // Both coordinates default to -1 when the extra is absent. They go unchanged into the
        // random-users query.
        this.longitude = getIntent().getDoubleExtra("longitude", -1);
        this.latitude = getIntent().getDoubleExtra("latitude", -1);
        this.getPrizeData();
    }

    /**
     * 接口获取数据
     */
    private void getPrizeData() {
        // Prize data passed in the intent skips the network request. After any successful fetch
        // mPrizeData is non-null, so later reloads also take this branch.
        if(mPrizeData != null) {
            ImageLoader.getInstance().displayImage(this.mPrizeData.getInfo().getBackground(), 
                    this.mPrizeBackgroundImg, 
                    Config.posterOptions,
                    new SimpleImageLoadingListener() {
                        // The text, the lists and the selected gift are filled only once the
                        // background image finishes, so the grid stays empty until then.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // A failed image load is routed to onLoadingComplete with a null
                            // bitmap, so the screen is still populated without a background.
                            onLoadingComplete(imageUri, view, null);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            mPrizeTitleTv.setText(mPrizeData.getInfo().getTitle());
                            mPrizeTitleTv.setFocusable(true);
                            mPrizeTitleTv.requestFocus();
                            mPrizeSmallTitleTv.setText(mPrizeData.getInfo().getSub_title());
                            mPrizeExplainTv.setText(mPrizeData.getInfo().getDescription());
                            // Users and gifts are appended, not replaced. The reload button clears
                            // both lists first so that entries are not doubled.
                            mPrizeUserList.addAll(mPrizeData.getUsers());
                            mprizeGiftsList.addAll(mPrizeData.getGifts());
                            adapter.notifyDataSetChanged();
                            // Picks the first gift whose id matches the gift the data names as the
                            // prize. If none matches, giftsEntity keeps its earlier value.
                            for(PrizeGiftsEntity item : mprizeGiftsList) {
                                if(item.getId() == mPrizeData.getGift()) {
                                    giftsEntity = item;
                                    break;
                                }
                            }
                        }
                    }
            );
        } else {
            HttpUtils.get(this.mPrizeUrl, new JsonHttpResponseHandler("UTF-8") {
                
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // A reply carrying "errno" is treated as a server error. Its "msg" is
                        // shown and the screen is closed.
                        if (response != null && !response.has("errno")) {
                            mPrizeData = JSON.parseObject(response.toString(), PrizeEntity.class);
                            // Parsed data without an info block leaves the screen unchanged here.
                            if(mPrizeData != null && mPrizeData.getInfo() != null) {
                                ImageLoader.getInstance().displayImage(mPrizeData.getInfo().getBackground(), 
                                        mPrizeBackgroundImg, 
                                        Config.posterOptions,
                                        new SimpleImageLoadingListener() {
                                            @Override
                                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                onLoadingComplete(imageUri, view, null);
                                            }

                                            @Override
                                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                super.onLoadingComplete(imageUri, view, loadedImage);
                                                mPrizeTitleTv.setText(mPrizeData.getInfo().getTitle());
                                                mPrizeTitleTv.setFocusable(true);
                                                mPrizeTitleTv.requestFocus();
                                                mPrizeSmallTitleTv.setText(mPrizeData.getInfo().getSub_title());
                                                mPrizeExplainTv.setText(mPrizeData.getInfo().getDescription());
                                                mPrizeUserList.addAll(mPrizeData.getUsers());
                                                mprizeGiftsList.addAll(mPrizeData.getGifts());
                                                adapter.notifyDataSetChanged();
                                                for(PrizeGiftsEntity item : mprizeGiftsList) {
                                                    if(item.getId() == mPrizeData.getGift()) {
                                                        giftsEntity = item;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                );
                            } 
                        } else {
                            T.showShort(PrizeActivity.this, response.getString("msg"));
                            AppManager.getAppManager().finishActivity();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while parsing or displaying switches to the reload layout
                        // through loaded(false).
                        loaded(false);
                    }
                }
            });
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is kept for isSelected and selectEnd, which pass it to the adapter. toUser
        // is kept for the chat message sent in sendMessageBeUser.
        index = position;
        this.toUser = this.mPrizeUserList.get(position).getPhone();
        userEntity = this.mPrizeUserList.get(position);
        // The dialog gets the tapped user's icon, the big picture of the preselected gift, the
        // full gift list and that gift.
        mDiolagFragment = new PrizeDialogFragment(
                this.mPrizeUserList.get(position).getIcon(), 
                this.giftsEntity.getPic_big(), 
                this.mprizeGiftsList,
                giftsEntity
        );
        mDiolagFragment.setCancelable(true);
        mDiolagFragment.show(getFragmentManager(), "PrizeDialogFragment");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == this.mPrizeReturnBtn.getId()) {
            AppManager.getAppManager().finishActivity();
        } else if(id == this.mPrizeReloadBtn.getId()) {
            // Reload shows a fresh progress, empties both lists in place so the append in
            // getPrizeData starts from zero, then loads again.
            this.cp = ColaProgress.show(this, "", true, false, this);
            this.mPrizeUserList.clear();
            this.mprizeGiftsList.clear();
            this.getPrizeData();
        }
    }

    /**
     * post提交信息
     * @param url
     * @param entity 
     */
    private void postPrizeData(String url, StringEntity entity) {
        // Sends the JSON body with the shared headers. A success reply without "errno" opens the
        // end dialog; a reply with "errno", or none at all, shows a failure text instead.
        HttpUtils.post(PrizeActivity.this, url, BaseActivity.initHeader(),
                "Application/Json", entity, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if (response != null && !response.has("errno")) {
                            showEndDialog();
                        } else {
                            T.showShort(PrizeActivity.this, "提交失败");
                        }
                    };
                });
    }
    
    /**
     * 显示中奖结果对话框
     */
    private void showEndDialog() {
        // The end dialog shows the gift's notify text and gets its type code. It cannot be
        // cancelled, so it closes only through selectEnd.
        mEndDialogFragment = new PrizeEndDialogFragment(
                this.giftsEntity.getNotify(),
                this.giftsEntity.getType_code());
        mEndDialogFragment.setCancelable(false);
        // The reply can arrive after the activity has started finishing, and showing a fragment
        // then is skipped.
        if(! this.isFinishing()) {
            mEndDialogFragment.show(this.getFragmentManager(), "mEndDialogFragment");
        }
    }
    
    /**
     * 选中奖品后锁定列表并显示结果
     */
    @Override
    public void isSelected(boolean selected) {
        if(selected) {
            // After a draw the grid no longer accepts taps and the draw dialog can no longer be
            // cancelled. This locks the result to the tapped position.
            this.mPrizeItemGv.setEnabled(false);
            this.mDiolagFragment.setCancelable(false);
            // Passes the tapped position and the prize gift id with true. selectEnd calls it again
            // with false for the same pair.
            adapter.notifyData(index, this.mPrizeData.getGift(), true);
        }
    }

    /**
     * 选择中奖方式
     */
    @Override
    public void confirm() {
        // The draw dialog is closed first. Then the gift's type code chooses which form dialog to
        // open. Each form later returns through selectCash, selectPhoneBill, selectGoods or
        // selectVirtual.
        this.mDiolagFragment.dismiss();
        if(this.giftsEntity.getType_code().equals(cash)) {
            mCashDialogFragment = new PrizeCashDialogFragment();
            mCashDialogFragment.setCancelable(false);
            mCashDialogFragment.show(this.getFragmentManager(), "mCashDialogFragment");
        } else if(this.giftsEntity.getType_code().equals(phone_bill)) {
            mPhoneBillDialogFragment = new PrizePhoneBillDialogFragment();
            mPhoneBillDialogFragment.setCancelable(false);
            mPhoneBillDialogFragment.show(this.getFragmentManager(), "mPhoneBillDialogFragment");
        } else if(this.giftsEntity.getType_code().equals(goods)) {
            mGoodsDialogFragment = new PrizeGoodsDialogFragment();
            mGoodsDialogFragment.setCancelable(false);
            mGoodsDialogFragment.show(this.getFragmentManager(), "mGoodsDialogFragment");
        } else if(this.giftsEntity.getType_code().equals(virtual)) {
            // Only the virtual form receives data up front, the gift's memo.
            mVirtualDialogFragment = new PrizeVirtualDialogFragment(this.giftsEntity.getMemo());
            mVirtualDialogFragment.setCancelable(false);
            mVirtualDialogFragment.show(this.getFragmentManager(), "mVirtualDialogFragment");
        } else if(this.giftsEntity.getType_code().equals(thanks)) {
            // A "thanks" prize needs no form, so its claim is posted at once with the user's phone
            // to the rewards path ending in /thanks.
            try {
                PrizeThanksEntity Thanks = new PrizeThanksEntity(this.phone);
                StringEntity entity = new StringEntity(JSON.toJSONString(Thanks), "UTF-8");
                this.postPrizeData(AppContacts.url("http://203.0.113.10:8888/") + "school/" + this.school
                        + "/rewards/" + this.phone + "/thanks", entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after every branch, including an unmatched type code, so the tapped user is
        // messaged before the claim form is submitted.
        sendMessageBeUser();
    }


    /** 
     * 给接收者发送消息*/
    private void sendMessageBeUser() {
        // Builds a message whose body is the gift's to_user text, for the one user tapped in
        // onItemClick.
        SendMsgEntity msgentity = new SendMsgEntity();
        msgentity.setMsg(giftsEntity.getTo_user());
        UserPhoneEntity[] user = new UserPhoneEntity[] {
            new UserPhoneEntity()
        };
        // The recipient is the MD5 of the tapped user's phone, the same form selectEnd uses as the
        // chat userId.
        user[0].setPhone(MD5Util.getmd5(toUser));
        msgentity.setUsers(user);
        ExtEntity extEntity = new ExtEntity();
        // The ext block carries the sender's nickname, school, phone and icons, so the receiver
        // can identify who started the draw.
        extEntity.setActivity(true);
        extEntity.setUsername(UserUtils.getInstance(this).getNickName());
        extEntity.setInvitetype(11);
        extEntity.setUsericon(AppContacts.url("http://static-assets.example/120.png"));
        extEntity.setUserschool(school);
        extEntity.setUserphone(phone);
        extEntity.setIxuehaoicon(UserUtils.getInstance(this).getIcon());
        msgentity.setExt(extEntity);
        try {
            final StringEntity stringEntity = new StringEntity(
                    JSON.toJSON(msgentity).toString(), "utf-8");
            // The reply handler overrides nothing, so the outcome of this post is not acted on.
            HttpUtils.post(PrizeActivity.this,
                    AppContacts.url("http://203.0.113.20:8888//user/msg"),
                    BaseActivity.initHeader(), 
                    "application/json", stringEntity, 
                    new JsonHttpResponseHandler() {});
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 选择现金
     */
    @Override
    public void selectCash(boolean isConfirmed, String card, String bank, String name, String phone) {
        try {
            // The form is dismissed only while visible, which keeps dismiss from running on a
            // dialog that is not showing.
            if(mCashDialogFragment != null && mCashDialogFragment.isVisible()) {
                mCashDialogFragment.dismiss();
            }
            // The phone parameter here is the one typed into the form. The URL instead uses
            // this.phone, the current user's number.
            PrizeCashEntity Cash = new PrizeCashEntity(card, bank, name, phone);
            StringEntity entity = new StringEntity(JSON.toJSONString(Cash), "UTF-8");
            // Posts the card, bank, name and phone to the rewards path ending in /cash. Success
            // leads to showEndDialog.
            this.postPrizeData(AppContacts.url("http://203.0.113.10:8888/") + "school/" + this.school 
                    + "/rewards/" + this.phone + "/cash", entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择物品
     */
    @Override
    public void selectGoods(boolean isConfirmed, String name, String phone, String address) {
        try {
            if(mGoodsDialogFragment != null && mGoodsDialogFragment.isVisible()) {
                mGoodsDialogFragment.dismiss();
            }
            // Goods claims send the address, name and phone to the path ending in /goods.
            PrizeGoodsEntity Goods = new PrizeGoodsEntity(address, name, phone);
            StringEntity entity = new StringEntity(JSON.toJSONString(Goods), "UTF-8");
            this.postPrizeData(AppContacts.url("http://203.0.113.10:8888/") + "school/" + this.school
                    + "/rewards/" + this.phone + "/goods", entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择手机话费
     */
    @Override
    public void selectPhoneBill(boolean isConfirmed, String phone) {
        try {
            if(mPhoneBillDialogFragment != null && mPhoneBillDialogFragment.isVisible()) {
                mPhoneBillDialogFragment.dismiss();
            }
            // Only the entered phone number is sent. The parameter shadows the field, while the
            // URL keeps the user's own phone.
            PrizePhoneBillEntity PhoneBill = new PrizePhoneBillEntity(phone);
            StringEntity entity = new StringEntity(JSON.toJSONString(PhoneBill), "UTF-8");
            this.postPrizeData(AppContacts.url("http://203.0.113.10:8888/") + "school/" + this.school
                    + "/rewards/" + this.phone + "/phone_bill", entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 选择虚拟金币
     */
    @Override
    public void selectVirtual(boolean isConfirmed, String memo) {
        // Posts the memo to the path ending in /virtual, after closing the form dialog if it is
        // still visible.
        try {
            if(mVirtualDialogFragment != null && mVirtualDialogFragment.isVisible()) {
                mVirtualDialogFragment.dismiss();
            }
            PrizeVirtualEntity Virtual = new PrizeVirtualEntity(memo);
            StringEntity entity = new StringEntity(JSON.toJSONString(Virtual), "UTF-8");
            this.postPrizeData(AppContacts.url("http://203.0.113.10:8888/") + "school/" + this.school
                    + "/rewards/" + this.phone + "/virtual", entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭中奖窗口
     */
    @Override
    public void selectEnd(boolean openChat) {
        if(mEndDialogFragment != null) {
            mEndDialogFragment.dismiss();
        }
        // A chat opens only when a user was tapped and the end dialog asked for it. It is a single
        // chat addressed by the MD5 of that user's phone.
        if(userEntity != null) {
            if(openChat) {
                Intent intent = new Intent();
                intent.setClass(this, ChatActivity.class);
                intent.putExtra("nickname",
                        userEntity.getNickname());
                intent.putExtra("userId",
                        MD5Util.getmd5(userEntity.getPhone()));
                intent.putExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
                intent.putExtra("msgtypes", 1);
                startActivity(intent);
            }
        }
        // Always runs, even without a tapped user or a chat, and tells the adapter the draw for
        // this position is over.
        adapter.notifyData(index, this.mPrizeData.getGift(), false);
    }

    /**
     * 显示是否加载成功
     * @param loaded true：加载成功  false：加载失败
     */
    @Override
    public void loaded(boolean loaded) {
        // The progress is dismissed only while the activity is alive and the progress is showing.
        if(! this.isFinishing()) {
            if(cp != null && cp.isShowing()) {
                if(! this.isFinishing()) {
                    cp.dismiss();
                }
            }
        }
        // True shows the content layout and false shows the reload layout with its retry button.
        // The two are never visible together.
        if(loaded) {
            this.mPrizeNormalLayout.setVisibility(View.VISIBLE);
            this.mPrizeReloadLayout.setVisibility(View.GONE);
        } else {
            this.mPrizeNormalLayout.setVisibility(View.GONE);
            this.mPrizeReloadLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the first-load progress, which names this activity as its cancel listener,
        // closes the whole screen.
        AppManager.getAppManager().finishActivity();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event reaches the detector before any view. An event the detector reports as
        // handled, such as an accepted fling, goes no further.
        if(detector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 手势监听，左右滑动时换一批用户
     */
    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener(){
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // Only horizontal distance counts, in either direction. A 150px swipe left (e1 at 300,
            // e2 at 150) passes, while an 80px swipe does not.
            if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE //左滑
                    || e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {  //右滑
                getOtherPrizeData();
                return true;
            }
            return false;
        }
    }; 
    
    /**
     * 触摸监听
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }
    
    /** 
     * 获取其他奖励信息*/
    private void getOtherPrizeData() {
        // This progress has no cancel listener, so cancelling it leaves the screen open.
        this.cp = ColaProgress.show(this, "", true, false, null);
        // Asks for random users near the stored coordinates. When the intent had none, -1 is sent
        // for both.
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888/") 
                + "school/" + this.school
                + "/phone/random/users?longitude="
                + longitude + "&latitude=" + latitude,
                new JsonHttpResponseHandler("UTF-8") {
            
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null && !response.has("errno")) {
                    try {
                        // Only the users are replaced with the "results" array. The gifts,
                        // giftsEntity and index stay as they were.
                        mPrizeUserList.clear();
                        mPrizeUserList.addAll(JSON.parseArray(response.getJSONArray(
                                "results").toString(), PrizeUserEntity.class));
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after success or failure alike, so the progress is dismissed
                // either way unless the activity is finishing.
                if (cp != null && cp.isShowing()) {
                    if(! isFinishing()) {
                        cp.dismiss();
                    }
                }
            }
        });
    }
}
