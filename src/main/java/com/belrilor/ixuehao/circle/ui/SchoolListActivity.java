/*
 * Runs the school-circle screen. On creation it reads the stored school and phone from SQuser.
 * With a phone it builds four swipeable pages in a ViewPager: three SchoolInsideFragment pages in
 * modes INSIDE, OUTSIDE and SCHOOLMATE that share one SQLiteDao, plus a MeetFragment. Four tab
 * labels sit above the pages with an indicator line that slides between quarter-width slots, and
 * without a phone a login prompt is shown instead. Tapping the school name toggles a panel with
 * post-list shortcuts and admin avatars, which getguanli fetches over HTTP. A static Handler lets
 * other screens toggle badge marks, jump to the first page or shift the pager through static view
 * fields, and the back key closes open overlays before allowing a double-press exit.
 */
package com.belrilor.ixuehao.circle.ui;
import com.belrilor.ixuehao.activity.contants.AppContacts;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.activity.contants.Config;
import com.belrilor.ixuehao.activity.http.HttpUtils;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.belrilor.ixuehao.circle.adapter.SchoolInsideFragmentAdapter;
import com.belrilor.ixuehao.circle.entity.PostsForwardsEntity;
import com.belrilor.ixuehao.circle.fragment.MeetFragment;
import com.belrilor.ixuehao.circle.fragment.SchoolInsideFragment;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.dao.SQuser;
import com.belrilor.ixuehao.login.json.JsonLoginRegiste;
import com.belrilor.ixuehao.message.widget.MyViewPager;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.DensityUtil;
import com.belrilor.ixuehao.utils.SQLiteDao;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;
import com.belrilor.ixuehao.widget.YuanImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：校园圈 滑动切换功能
 */
public class SchoolListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Indicator line under the tabs; initImageView sizes it and onPageSelected animates it.
     */
    private ImageView mCircleLine = null;
    /**
     * Static so the static handler can switch pages and change its layout params.
     */
    private static ViewPager mSchoolVp = null;
    private static SchoolInsideFragment mSchoolInsideFragment = null;
    private static SchoolInsideFragment mSchoolOutsideFragment = null;
    private static SchoolInsideFragment mSchoolmateFragment = null;
    /**
     * Left gap in pixels that centres the indicator bitmap inside one quarter-width tab slot; set
     * by initImageView.
     */
    private int offset = 0;
    /**
     * Index of the page selected last; onPageSelected uses it as the start of the indicator
     * animation and to reset that tab's colour.
     */
    private int currIndex;
    /**
     * Pixel width of the circle_down_line drawable, used with offset to compute slot distances.
     */
    private int bmpW;
    private List<Fragment> mFragmentList = null;
    private SchoolInsideFragmentAdapter mSchoolInsideFragmentAdapter = null;
    private MeetFragment meetfragment = null;
    private TextView mSchoolInsideTv = null;
    private TextView mSchoolOutsideTv = null;
    private TextView mSchoolmateTv = null;
    private TextView mSchoolOuyuTv = null;
    private ImageButton mSiteSearchBtn = null;
    private String school = null;
    private String phone = null;
    private SQuser sQuser = null;
    private DisplayMetrics dm = null;
    /**
     * Time of the last back press that closed nothing; two such presses within 2000 ms exit the
     * app.
     */
    private long mExitTime = 0;
    private ImageView[] imageViews = null;
    private ImageView imageView = null;
    /**
     * Mirrors whether a non-empty phone is stored; checkLogin shows its dialog only when this is
     * false.
     */
    private boolean login = true;
    /**
     * True until the first onResume finishes, so that resume skips the login prompt onCreate has
     * already shown.
     */
    private boolean first = true;
    private SQLiteDao dao = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sQuser = new SQuser(SchoolListActivity.this);
        school = sQuser.selectString("school");
        phone = sQuser.selectString("phone");
        // A non-null, non-empty stored phone counts as logged in; otherwise no content view is set
        // and none of the view fields are assigned.
        if(phone != null && !phone.isEmpty()){
            login = true;
            dao = new SQLiteDao(this);
            SQLiteDao.getDatabaseConn();
            setContentView(R.layout.activity_school);
            // The three feed pages are the same fragment class told apart only by the mode string,
            // and all of them get the same dao.
            mSchoolmateFragment = new SchoolInsideFragment("SCHOOLMATE", dao);
            mSchoolInsideFragment = new SchoolInsideFragment("INSIDE", dao);
            mSchoolOutsideFragment = new SchoolInsideFragment("OUTSIDE", dao);
            meetfragment = MeetFragment.getInstance(false);
            // initView must run first because initImageView sizes mCircleLine, which initView
            // looks up.
            initView();
            initImageView();
        }else{
            login = false;
            checkLogin();
        }
    }

    /**
     * Looks up every view, starts the admin fetch, wires click listeners and attaches the pager
     * adapter.
     */
    private void initView() {
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Created before getguanli because the admin response callback appends entries to this
        // list.
        forwardList = new ArrayList<>();
        school_dialog_guanli = (TextView) findViewById(R.id.school_dialog_guanli);
        activity_school_inside_tv_mark = (ImageView) findViewById(R.id.activity_school_inside_tv_mark);
        activity_schoolmate_tv_mark = (ImageView) findViewById(R.id.activity_schoolmate_tv_mark);
        activity_school_name = (TextView) findViewById(R.id.activity_school_name);
        school_dialog_background= (LinearLayout) findViewById(R.id.school_dialog_background);
        school_guanli_textview = (TextView) findViewById(R.id.school_guanli_textview);
        // Drawable alpha ranges from 0 to 255, so 150 leaves the panel backdrop about 59% opaque.
        school_dialog_background.getBackground().setAlpha(150);
        getguanli();
        activity_school_dialog = (RelativeLayout) findViewById(R.id.activity_school_dialog);
        dialog_background = (LinearLayout) findViewById(R.id.dialog_background);
        school_detail_reply = (RadioButton) findViewById(R.id.school_detail_reply);
        school_detail_collet = (RadioButton) findViewById(R.id.school_detail_collet);
        school_detail_publish = (RadioButton) findViewById(R.id.school_detail_publish);
        school_detail_me = (RadioButton) findViewById(R.id.school_detail_me);
        mCircleLine = (ImageView) findViewById(R.id.activity_school_line);
        mSchoolVp = (ViewPager) findViewById(R.id.activity_school_vp);
        mSchoolInsideTv = (TextView) findViewById(R.id.activity_school_inside_tv);
        mSchoolOutsideTv = (TextView) findViewById(R.id.activity_school_outside_tv);
        mSchoolmateTv = (TextView) findViewById(R.id.activity_schoolmate_tv);
        mSchoolOuyuTv = (TextView) findViewById(R.id.activity_school_ouyu_tv);
        mSiteSearchBtn = (ImageButton) findViewById(R.id.activity_school_site_search_btn);
        guanliyuan1 = (YuanImageView) findViewById(R.id.guanliyuan1);
        guanliyuan2 = (YuanImageView) findViewById(R.id.guanliyuan2);
        guanliyuan3 = (YuanImageView) findViewById(R.id.guanliyuan3);
        guanliyuan4 = (YuanImageView) findViewById(R.id.guanliyuan4);
        guanliyuan5 = (YuanImageView) findViewById(R.id.guanliyuan5);
        // Tab indexes 0 to 3 must match the page order built in setAdapter: inside, outside,
        // schoolmate, meet.
        mSchoolInsideTv.setOnClickListener(new MyOnClickListener(0));
        mSchoolOutsideTv.setOnClickListener(new MyOnClickListener(1));
        mSchoolmateTv.setOnClickListener(new MyOnClickListener(2));
        mSchoolOuyuTv.setOnClickListener(new MyOnClickListener(3));
        dialog_background.setOnClickListener(this);
        school_detail_reply.setOnClickListener(this);
        school_detail_collet.setOnClickListener(this);
        school_detail_publish.setOnClickListener(this);
        school_dialog_background.setOnClickListener(this);
        school_detail_me.setOnClickListener(this);
        mSiteSearchBtn.setOnClickListener(this);
        setAdapter();
        // The "reply" radio starts as the checked option in the panel.
        school_detail_reply.setChecked(true);
        activity_school_name.setOnClickListener(this);
        school_dialog_guanli.setOnClickListener(this);
        guanliyuan1.setOnClickListener(this);
        guanliyuan2.setOnClickListener(this);
        guanliyuan3.setOnClickListener(this);
        guanliyuan4.setOnClickListener(this);
        guanliyuan5.setOnClickListener(this);
    }

    /**
     * Puts the stored school name in the header and builds the pager; list order fixes each page
     * index used by the tabs and onPageSelected.
     */
    private void setAdapter() {
        activity_school_name.setText(school);
        mFragmentList = new ArrayList<>();

        mFragmentList.add(mSchoolInsideFragment);
        mFragmentList.add(mSchoolOutsideFragment);
        mFragmentList.add(mSchoolmateFragment);
        mFragmentList.add(meetfragment);

        mSchoolInsideFragmentAdapter = new SchoolInsideFragmentAdapter(getSupportFragmentManager(), mFragmentList);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs never recreates
        // a fragment.
        mSchoolVp.setOffscreenPageLimit(4);
        mSchoolVp.setAdapter(mSchoolInsideFragmentAdapter);
        // Page changes call back into onPageSelected, which moves the indicator and recolours the
        // labels.
        mSchoolVp.setOnPageChangeListener(this);
    }

    /**
     * Positions the indicator bitmap in the first tab slot. Example: a 1080 px wide screen gives
     * 270 px slots, and a 60 px bitmap gives offset (270 - 60) / 2 = 105. Integer division
     * truncates any odd pixel.
     */
    private void initImageView() {
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.circle_down_line).getWidth();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each of the four tabs gets one quarter of the screen width.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dm.widthPixels / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        mCircleLine.setLayoutParams(lp);
        // MATRIX scale type is needed for the translation set with setImageMatrix to apply.
        mCircleLine.setScaleType(ImageView.ScaleType.MATRIX);
        int screenW = dm.widthPixels;
        offset = (screenW / 4 - bmpW) / 2;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mCircleLine.setImageMatrix(matrix);
    }


    /**
     * Re-reads the stored user on every resume so a login or logout made elsewhere updates the
     * login flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sQuser = new SQuser(SchoolListActivity.this);
        school = sQuser.selectString("school");
        phone = sQuser.selectString("phone");
        if(phone != null && !phone.isEmpty()){
            login = true;
        }else{
            login = false;
            // The first resume comes straight after onCreate, which already called checkLogin, so
            // the dialog is not shown twice.
            if (!first) {
                checkLogin();
            }
        }
        first = false;
    }

    /**
     * Shows a modal login prompt when login is false; it cannot be dismissed by Back or by an
     * outside touch, only by one of its two buttons.
     */
    private void checkLogin() {
        if(!login){
            SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                    .setTitleText("您尚未登录，马上登录 ")
                    .setCancelText("取消")
                    .setConfirmText("确定")
                    .showCancelButton(true)
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Cancel casts the parent activity to MainActivity and posts it a
                            // message with what 1 and a "whereid" of 0 in its bundle, then closes
                            // the dialog.
                            MainActivity menu = (MainActivity) getParent();
                            Message message = new Message();
                            message.what = 1;
                            Bundle bundle = new Bundle();
                            bundle.putInt("whereid",0);
                            message.setData(bundle);
                            menu.handler.sendMessage(message);
                            sweetAlertDialog.dismiss();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirm closes the dialog, finishes an activity through AppManager
                            // and opens LoginActivity.
                            sweetAlertDialog.dismiss();
                            AppManager.getAppManager().finishActivity();
                            startActivity(new Intent(SchoolListActivity.this,LoginActivity.class));
                        }
                    });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Slides the indicator from the old tab slot to the new one and swaps label colours. A slot is
     * offset * 2 + bmpW wide; in the 1080 px example that is 105 * 2 + 60 = 270, so slots start at
     * 0, 270, 540 and 810. Going from page 1 to page 3 animates x from 270 to 810.
     */
    @Override
    public void onPageSelected(int i) {
        Animation animation = null;
        int one = offset * 2 + bmpW;
        int two = one * 2;
        int three = one * 3;
        switch (i) {
            case 0:
                Drawable drawable=getResources().
                        getDrawable(R.drawable.nav_pull_down_sign);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                // Only the label of the previous page is reset to the normal colour; the new
                // page's label then gets the highlight colour.
                if (currIndex == 1) {
                    animation = new TranslateAnimation(one, 0, 0, 0);
                    mSchoolOutsideTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, 0, 0, 0);
                    mSchoolmateTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, 0, 0, 0);
                    mSchoolOuyuTv.setTextColor(Color.parseColor("#323232"));
                }
                mSchoolInsideTv.setTextColor(Color.parseColor("#ff7301"));
                break;

            case 1:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, one, 0, 0);
                    mSchoolInsideTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, one, 0, 0);
                    mSchoolmateTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, one, 0, 0);
                    mSchoolOuyuTv.setTextColor(Color.parseColor("#323232"));
                }
                mSchoolOutsideTv.setTextColor(Color.parseColor("#ff7301"));
                break;

            case 2:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, two, 0, 0);
                    mSchoolInsideTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, two, 0, 0);
                    mSchoolOutsideTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 3) {
                    animation = new TranslateAnimation(three, two, 0, 0);
                    mSchoolOuyuTv.setTextColor(Color.parseColor("#323232"));
                }
                mSchoolmateTv.setTextColor(Color.parseColor("#ff7301"));
                break;

            case 3:
                if (currIndex == 0) {
                    animation = new TranslateAnimation(0, three, 0, 0);
                    mSchoolInsideTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 1) {
                    animation = new TranslateAnimation(one, three, 0, 0);
                    mSchoolOutsideTv.setTextColor(Color.parseColor("#323232"));
                } else if (currIndex == 2) {
                    animation = new TranslateAnimation(two, three, 0, 0);
                    mSchoolmateTv.setTextColor(Color.parseColor("#323232"));
                }
                mSchoolOuyuTv.setTextColor(Color.parseColor("#ff7301"));
                break;
        }
        // Stored before the animation runs so the next page change starts from this slot.
        currIndex = i;
        // A TranslateAnimation does not move the view itself, so fillAfter keeps the line drawn at
        // the end position.
        animation.setFillAfter(true);
        animation.setDuration(300);
        mCircleLine.startAnimation(animation);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Handles the panel options, the admin avatars, the manager link, the search button and the
     * school-name toggle.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The four panel radios are kept mutually exclusive by hand: each case checks its own
            // radio and unchecks the other three. Reply, collect and publish each open
            // PostsListActivity with an ACTION value and the school, then hide the panel.
            case R.id.school_detail_reply:
                school_detail_collet.setChecked(false);
                school_detail_reply.setChecked(true);
                school_detail_publish.setChecked(false);
                school_detail_me.setChecked(false);
                Intent intent1 = new Intent(SchoolListActivity.this, PostsListActivity.class);
                intent1.putExtra("ACTION", "MYORDERBYREPLY");
                intent1.putExtra("school", school);
                startActivity(intent1);
                activity_school_dialog.setVisibility(View.GONE);
                break;
            case R.id.school_detail_collet:
                school_detail_collet.setChecked(true);
                school_detail_reply.setChecked(false);
                school_detail_publish.setChecked(false);
                school_detail_me.setChecked(false);
                Intent intent2 = new Intent(SchoolListActivity.this, PostsListActivity.class);
                intent2.putExtra("ACTION", "COLLECT");
                intent2.putExtra("school", school);
                startActivity(intent2);
                activity_school_dialog.setVisibility(View.GONE);
                break;
            case R.id.school_detail_publish:
                school_detail_collet.setChecked(false);
                school_detail_reply.setChecked(false);
                school_detail_publish.setChecked(true);
                school_detail_me.setChecked(false);
                Intent intent3 = new Intent(SchoolListActivity.this, PostsListActivity.class);
                intent3.putExtra("ACTION", "MYORDERBYCREATE");
                intent3.putExtra("school", school);
                startActivity(intent3);
                activity_school_dialog.setVisibility(View.GONE);
                break;
            case R.id.school_detail_me:
                school_detail_me.setChecked(true);
                school_detail_reply.setChecked(false);
                school_detail_collet.setChecked(false);
                school_detail_publish.setChecked(false);
                // The timeline takes icon, school and phone freshly read from SQuser rather than
                // from the cached fields.
                Intent intent4 = new Intent(SchoolListActivity.this, TimeLineActivity.class);
                intent4.putExtra("icon", sQuser.selectString("icon"));
                intent4.putExtra("school", sQuser.selectString("school"));
                intent4.putExtra("phone", sQuser.selectString("phone"));
                startActivity(intent4);
                activity_school_dialog.setVisibility(View.GONE);
                break;

            // Avatar n opens AttentionActivity for the phone at index n - 1 of forwardList.
            // getguanli makes avatar n visible only when the list holds between n and 5 entries.
            case R.id.guanliyuan1:
                Intent intent9 = new Intent(SchoolListActivity.this,
                        AttentionActivity.class);
                intent9.putExtra("otherPhone", forwardList.get(0)
                        .getPhone());
                startActivity(intent9);
                break;

            case R.id.guanliyuan2:
                Intent intent6 = new Intent(SchoolListActivity.this,
                        AttentionActivity.class);
                intent6.putExtra("otherPhone", forwardList.get(1)
                        .getPhone());
                startActivity(intent6);
                break;
            case R.id.guanliyuan3:
                Intent intent7 = new Intent(SchoolListActivity.this,
                        AttentionActivity.class);
                intent7.putExtra("otherPhone", forwardList.get(2)
                        .getPhone());
                startActivity(intent7);
                break;
            case R.id.guanliyuan4:
                Intent intent8 = new Intent(SchoolListActivity.this,
                        AttentionActivity.class);
                intent8.putExtra("otherPhone", forwardList.get(3)
                        .getPhone());
                startActivity(intent8);
                break;
            case R.id.guanliyuan5:
                Intent intent10 = new Intent(SchoolListActivity.this,
                        AttentionActivity.class);
                intent10.putExtra("otherPhone", forwardList.get(4)
                        .getPhone());
                startActivity(intent10);
                break;
            // This link is made visible by getguanli only when the current user's phone is among
            // the admins.
            case R.id.school_dialog_guanli:
                Intent intent = new Intent(SchoolListActivity.this,SchoolManagerActivity.class);
                intent.putExtra("school",school);
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
            // Tapping the dimmed backdrop closes the panel.
            case R.id.school_dialog_background:
                activity_school_dialog.setVisibility(View.GONE);
                break;
            case R.id.activity_school_site_search_btn:
                Intent intent5 = new Intent(SchoolListActivity.this, SiteSearchActivity.class);
                startActivity(intent5);
                break;
            // The school name works as a toggle that shows or hides the panel.
            case R.id.activity_school_name:
                if(activity_school_dialog.getVisibility()==View.VISIBLE){
                    activity_school_dialog.setVisibility(View.GONE);
                }else{
                    activity_school_dialog.setVisibility(View.VISIBLE);
                }
        }
    }

    /**
     * Binds a tab label to a fixed page index. setCurrentItem triggers onPageSelected when the
     * page actually changes, so the indicator and colours follow.
     */
    public class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mSchoolVp.setCurrentItem(index);
        }
    }

    private RadioButton school_detail_reply, school_detail_collet,
            school_detail_publish, school_detail_me;

    private RelativeLayout activity_school_dialog;
    private LinearLayout dialog_viewgroup, dialog_background;

    private YuanImageView guanliyuan1, guanliyuan2, guanliyuan3, guanliyuan4,
            guanliyuan5;

    /**
     * Admin entries in server order; avatar views map to indexes 0 to 4.
     */
    List<PostsForwardsEntity> forwardList;

    String action;
    private int type;

    private TextView activity_school_name;
    private TextView school_guanli_textview;

    private MainActivity mMenu;
    private LinearLayout school_dialog_background;
    private MyViewPager school_dialog_gridview;
    /**
     * Static so the static handler can change badge visibility; they stay null until initView
     * runs.
     */
    private static ImageView activity_school_inside_tv_mark;
    private static ImageView activity_schoolmate_tv_mark;

    private TextView school_dialog_guanli;

    /**
     * Static message handler. Codes 1 and 2 show the inside and schoolmate badges if those views
     * exist. Codes 4 and 5 hide them and send what 10 to MainActivity.tagHandler with arg1 0 or 1.
     * Code 10002 selects page 0, 10003 pulls the pager up and 10004 restores its layout. Codes 3
     * and 10 do nothing.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                if (activity_school_inside_tv_mark != null) {
                    activity_school_inside_tv_mark.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 2) {
                if (activity_schoolmate_tv_mark != null) {
                    activity_schoolmate_tv_mark.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 3) {
            } else if (msg.what == 4) {
                activity_school_inside_tv_mark.setVisibility(View.GONE);
                // Message.obtain reuses a pooled Message instead of allocating a new one.
                Message message = Message.obtain();
                message.what = 10;
                message.arg1 = 0;
                MainActivity.tagHandler.sendMessage(message);
            } else if (msg.what == 5) {
                activity_schoolmate_tv_mark.setVisibility(View.GONE);
                Message message = Message.obtain();
                message.what = 10;
                message.arg1 = 1;
                MainActivity.tagHandler.sendMessage(message);
            } else if (msg.what == 10002) {
                mSchoolVp.setCurrentItem(0);
            } else if(msg.what == 10003){
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT);
                // A negative top margin of 80 dp, converted to pixels, lifts the pager over the
                // content above it.
                lp.topMargin = DensityUtil.dip2px(BaseApplication.applicationContext,-80);
                mSchoolVp.setLayoutParams(lp);
            }else if(msg.what == 10004){
                // New params without a margin return the pager to its normal position under the
                // tabs.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.MATCH_PARENT);
                mSchoolVp.setLayoutParams(lp);
            }else if(msg.what == 10){

            }
        }
    };

    /**
     * Fetches the admin list for the stored school. If JsonLoginRegiste.isSuccess accepts the
     * response, it fills forwardList from "results", reveals the manager link for the current user
     * and shows one avatar per admin.
     */
    public void getguanli(){
        HttpUtils.get(AppContacts.url("http://203.0.113.10:8888//school/") + school + "/admin",new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    // The list is only parsed when JsonLoginRegiste.isSuccess reports true for the
                    // response.
                    boolean state = JsonLoginRegiste.isSuccess(response);
                    if (state == true) {
                        try {
                            JSONArray jsonArray = response
                                    .getJSONArray("results");
                            // Each result must have "icon" and "phone". If either is missing,
                            // getString throws and the catch below skips every later step, leaving
                            // the list partly filled and the avatars unchanged.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject person = jsonArray
                                        .getJSONObject(i);
                                PostsForwardsEntity forwardsEntity = new PostsForwardsEntity();
                                forwardsEntity
                                        .setIcon(person.getString("icon"));
                                forwardsEntity.setPhone(person
                                        .getString("phone"));
                                forwardList.add(forwardsEntity);
                            }
                            // The first match with the phone stored for the current user reveals
                            // the manager link, and the loop stops there.
                            for (int i = 0; i <forwardList.size(); i++) {
                                if(forwardList.get(i).getPhone().equals(sQuser.selectString("phone"))){
                                    school_dialog_guanli.setVisibility(View.VISIBLE);
                                    break;
                                }
                            }
                            // The branches cover sizes 0 to 5. For 0 all avatars are hidden and a
                            // placeholder text is set; a list larger than 5 leaves avatar
                            // visibility as the layout defines it.
                            if (forwardList.size() == 1) {

                                guanliyuan1.setVisibility(View.VISIBLE);
                                guanliyuan2.setVisibility(View.GONE);
                                guanliyuan3.setVisibility(View.GONE);
                                guanliyuan4.setVisibility(View.GONE);
                                guanliyuan5.setVisibility(View.GONE);
                                // Config.headOptions supplies the display options ImageLoader uses
                                // for each admin icon.
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(0).getIcon(),
                                        guanliyuan1, Config.headOptions);

                            } else if (forwardList.size() == 2) {
                                guanliyuan1.setVisibility(View.VISIBLE);
                                guanliyuan2.setVisibility(View.VISIBLE);
                                guanliyuan3.setVisibility(View.GONE);
                                guanliyuan4.setVisibility(View.GONE);
                                guanliyuan5.setVisibility(View.GONE);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(0).getIcon(),
                                        guanliyuan1, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(1).getIcon(),
                                        guanliyuan2, Config.headOptions);
                            } else if (forwardList.size() == 3) {
                                guanliyuan1.setVisibility(View.VISIBLE);
                                guanliyuan2.setVisibility(View.VISIBLE);
                                guanliyuan3.setVisibility(View.VISIBLE);
                                guanliyuan4.setVisibility(View.GONE);
                                guanliyuan5.setVisibility(View.GONE);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(0).getIcon(),
                                        guanliyuan1, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(1).getIcon(),
                                        guanliyuan2, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(2).getIcon(),
                                        guanliyuan3, Config.headOptions);
                            } else if (forwardList.size() == 4) {
                                guanliyuan1.setVisibility(View.VISIBLE);
                                guanliyuan2.setVisibility(View.VISIBLE);
                                guanliyuan3.setVisibility(View.VISIBLE);
                                guanliyuan4.setVisibility(View.VISIBLE);
                                guanliyuan5.setVisibility(View.GONE);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(0).getIcon(),
                                        guanliyuan1, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(1).getIcon(),
                                        guanliyuan2, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(2).getIcon(),
                                        guanliyuan3, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(3).getIcon(),
                                        guanliyuan4, Config.headOptions);
                            } else if (forwardList.size() == 5) {
                                guanliyuan1.setVisibility(View.VISIBLE);
                                guanliyuan2.setVisibility(View.VISIBLE);
                                guanliyuan3.setVisibility(View.VISIBLE);
                                guanliyuan4.setVisibility(View.VISIBLE);
                                guanliyuan5.setVisibility(View.VISIBLE);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(0).getIcon(),
                                        guanliyuan1, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(1).getIcon(),
                                        guanliyuan2, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(2).getIcon(),
                                        guanliyuan3, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(3).getIcon(),
                                        guanliyuan4, Config.headOptions);
                                ImageLoader.getInstance().displayImage(
                                        forwardList.get(4).getIcon(),
                                        guanliyuan5, Config.headOptions);
                            }else if(forwardList.size() == 0){
                                guanliyuan1.setVisibility(View.GONE);
                                guanliyuan2.setVisibility(View.GONE);
                                guanliyuan3.setVisibility(View.GONE);
                                guanliyuan4.setVisibility(View.GONE);
                                guanliyuan5.setVisibility(View.GONE);
                                school_guanli_textview.setText("暂无管理员");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Back presses close the first open overlay in this order: the MainActivity fastview, the
     * school panel, then the reply layout of the inside, outside and schoolmate fragments. If
     * nothing was open, it shows a toast and records the time, and a second press within 2000 ms
     * finishes all activities. Example: a press at 5000 ms followed by one at 6500 ms exits, but a
     * second press at 7500 ms only shows the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (MainActivity.fastview.isShow) {
                MainActivity.fastview.dismiss();
                b = true;
            } else if (activity_school_dialog.getVisibility() == View.VISIBLE) {
                activity_school_dialog.setVisibility(View.GONE);
                b = true;
            } else if (mSchoolInsideFragment.mReplyLayout != null && mSchoolInsideFragment.mReplyLayout.getVisibility() == View.VISIBLE) {
                if (mSchoolInsideFragment.mReplyLayout.getVisibility() == View.VISIBLE) {
                    mSchoolInsideFragment.mReplyLayout.setVisibility(View.GONE);
                    b = true;
                }
            } else if (mSchoolOutsideFragment.mReplyLayout != null && mSchoolOutsideFragment.mReplyLayout.getVisibility() == View.VISIBLE) {
                if (mSchoolOutsideFragment.mReplyLayout.getVisibility() == View.VISIBLE) {
                    mSchoolOutsideFragment.mReplyLayout.setVisibility(View.GONE);
                    b = true;
                }
            } else if (mSchoolmateFragment.mReplyLayout != null && mSchoolmateFragment.mReplyLayout.getVisibility() == View.VISIBLE) {
                if (mSchoolmateFragment.mReplyLayout.getVisibility() == View.VISIBLE) {
                    mSchoolmateFragment.mReplyLayout.setVisibility(View.GONE);
                    b = true;
                }
            }
            if (!b) {
                // mExitTime starts at 0, so the first back press always falls into the toast
                // branch.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    showToast("再按一次退出程序");
                    mExitTime = System.currentTimeMillis();
                } else {
                    AppManager.getAppManager().finishAllActivity();
                }
                // The key is consumed whether the toast was shown or the app exited.
                return true;
            }
        } else {
            // Every other key goes to the default handling.
            return super.onKeyDown(keyCode, event);
        }
        return b;
    }


    /**
     * 删除全部消息，失败时重试
     */
    private void deleteAllMessage() {
        // Sends a DELETE for the "new_topic_friend" message type using the stored school and
        // phone. It calls itself again when the response is null, or when isSuccess accepts it but
        // its "success" field is false. A rejected response or a JSONException ends the attempts.
        String type = "new_topic_friend";
        String url = AppContacts.url("http://203.0.113.10:8888//school/")
                + sQuser.selectString("school")
                + "/topics/msg" + "?phone="
                + sQuser.selectString("phone") + "&type="
                + type;
        // Request headers come from initHeader.
        HttpUtils.delete(this, url,
                initHeader(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        if (response == null) {
                            deleteAllMessage();
                        } else {
                            Log.i("response", "" + response);
                            boolean state = JsonLoginRegiste.isSuccess(response);
                            if (state == true) {
                                try {
                                    if (!response.getBoolean("success")) {
                                        deleteAllMessage();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
    }
}
