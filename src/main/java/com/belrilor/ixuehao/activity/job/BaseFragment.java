/*
 * Base for the app's fragments. On attach it caches the host BaseActivity, the shared HTTP
 * manager, the preference manager and the screen metrics, and creates one reusable tip dialog.
 * Subclasses use these fields and two helpers: switching child fragments by hide/show, and
 * building a full-width popup. On pause it closes the tip dialog and calls the activity's
 * stopLocal. A private handler asks the user to confirm a location, then stores it in preferences.
 */
package com.belrilor.ixuehao.activity.job;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.baidu.location.BDLocation;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.ActivityBaiduLocation;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.SharePreferenceManager;
import com.belrilor.ixuehao.widget.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Field;

public class BaseFragment extends Fragment {
    public BaseActivity activity;
    public HttpRequestManager httpRequestManager;
    public SharePreferenceManager shareManager;
    public DisplayMetrics dm;
    public PopupWindow mPopupWindow;

    protected SweetAlertDialog tipDialog;

    protected Fragment currentFragment;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a BaseActivity; any other activity makes attaching
        // throw ClassCastException.
        this.activity = (BaseActivity) activity;
        this.httpRequestManager = AppManager.getAppManager().getHttpRequestManager();
        // 获取sharepreference
        this.shareManager = AppManager.getAppManager().getShareManager(activity);
        // 初始化窗口宽度
        dm = new DisplayMetrics();
        // dm is filled here with the display size. initPopupWindow reads dm.widthPixels, so it
        // only works after attach.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // initDialog needs the activity field assigned above, so it must run after that
        // assignment.
        initDialog();
        super.onAttach(activity);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support Fragment's private child-manager field by reflection after detaching,
        // so a later attach builds a new child manager. If the field is absent or not accessible,
        // the exception is rethrown as a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Both fragments must be non-null. When they are the same object, no transaction is made, but
     * currentFragment is still set. An unadded from is added in the same transaction. An unadded
     * to is added next to it while from is hidden; an added one is shown while from is hidden.
     */
    public void switchFragment(Fragment from, Fragment to, int layoutResId) {
        if (from != to) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (!from.isAdded()) {
                transaction.add(layoutResId, from);
            }
            if (!to.isAdded()) {
                transaction.hide(from).add(layoutResId, to).commit();
                transaction.show(to);
            } else {
                transaction.hide(from).show(to).commit();

            }
        }
        currentFragment = to;
    }

    public void initPopupWindow(View mView) {
        // A new popup is built when none exists or when the current one already holds this same
        // view; a popup holding a different view is kept unchanged.
        if (mPopupWindow == null || mPopupWindow.getContentView().equals(mView)) {
            mPopupWindow = new PopupWindow(mView);
            mPopupWindow.setWidth(dm.widthPixels);
            mPopupWindow.setHeight(300);
            // The final height wraps the content, and the width spans the full screen from dm.
            mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setFocusable(true);
            // 设置背景
            mPopupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
            // With a background drawable set, touches outside the popup dismiss it.
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
        }

    }

    private void initDialog() {
        // The dialog is created once per fragment instance and reused across later attaches.
        if (tipDialog == null) {
            tipDialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        // Location updates are stopped through the host activity on every pause.
        activity.stopLocal();

    }

    private ActivityBaiduLocation mActivityBaiduLocation;

    private BDLocation mLocation;


    /**
     * msg.obj is cast to String before the switch. Message 1001 carries the prompt text. Message
     * 1002 is sent empty, so its obj is null and unused.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final String message = (String) msg.obj;
            switch (msg.what) {
                case 1001:

                    new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE).setContentText(message)
                            .setCancelText("取消").setConfirmText("确定").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            // Confirming posts 1002 instead of saving directly, so the save runs
                            // in the handler's 1002 branch.
                            handler.sendEmptyMessage(1002);
                            sweetAlertDialog.dismiss();
                        }
                    }).show();
                    break;
                case 1002:
                    String cityName = mLocation.getCity();
                    double lat = mLocation.getLatitude();
                    double mlongtude = mLocation.getLongitude();
                    // The same city and coordinates are written through both saveLocation and
                    // saveFullLocation.
                    AppManager.getAppManager().getShareManager(activity)
                            .saveLocation(cityName, lat, mlongtude);
                    AppManager.getAppManager().getShareManager(activity)
                            .saveFullLocation(cityName, lat, mlongtude);
                // Case 1002 falls through into default, which only breaks.
                default:
                    break;
            }

        }

    };


}
