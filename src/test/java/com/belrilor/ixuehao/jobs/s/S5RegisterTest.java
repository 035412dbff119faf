/*
 * Takes one user through the whole sign-up chain: phone, SMS code and terms; then nickname, school
 * and sex; then personal details; then hobbies. It ends logged in on main. The SMS code is read
 * from the fake server's "codes" store, and the finished record is checked in its "users" store.
 * Two refusals are checked on the way: pressing next with the terms unticked, and confirming with
 * no hobby chosen. Last, the province school list is opened directly and recreated, to check that
 * its content survives.
 */
package com.belrilor.ixuehao.jobs.s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;
import com.alibaba.fastjson.JSONObject;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.MainActivity;
import com.belrilor.ixuehao.host.AppHost;
import com.belrilor.ixuehao.host.AppTestRunner;
import com.belrilor.ixuehao.login.CompleteActivity;
import com.belrilor.ixuehao.login.InfoHobbyActivity;
import com.belrilor.ixuehao.login.InformationActivity;
import com.belrilor.ixuehao.login.LoginActivity;
import com.belrilor.ixuehao.login.RegisteActivity;
import com.belrilor.ixuehao.login.SchoolActivity;
import com.belrilor.ixuehao.login.SelectSchoolActivity;
import com.belrilor.ixuehao.login.widget.PickerView;
import com.belrilor.ixuehao.utils.UserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * S5: register: phone, SMS code, password and terms; nickname, school near me and sex; personal info; hobbies;
 * then logged in on the main screen. Unticking the terms is refused. The schools by province are kept on a rotation.
 */
@RunWith(AppTestRunner.class)
public class S5RegisterTest {

    @Test
    public void registerThroughAllSteps() {
        String phone = "13950000001";
        AppHost host = new AppHost();
        AppHost.guideSeen();
        host.launch();
        host.until(() -> host.top() instanceof LoginActivity);
        host.click(R.id.login_registe);
        host.until(() -> host.top() instanceof RegisteActivity);

        host.type(R.id.registe_phone, phone);
        host.click(R.id.registe_obtain);
        // The code row exists in the server store only once the obtain request has been handled,
        // so the test waits for it before reading the code.
        host.until(() -> AppHost.server().store.first("codes", c -> phone.equals(c.getString("phone"))) != null);
        host.settle();
        String code = AppHost.server().store.first("codes", c -> phone.equals(c.getString("phone"))).getString("code");
        host.type(R.id.registe_verify, code);
        host.type(R.id.registe_pwd, "secret5");
        // The first click unticks the terms box, so the next press is refused with the terms
        // toast. The second click ticks it again, and next then goes through.
        host.click(R.id.registe_checkbox);
        host.click(R.id.registe_next);
        assertEquals("请阅读服务条款", AppHost.lastToast());
        host.click(R.id.registe_checkbox);
        host.click(R.id.registe_next);
        host.until(() -> host.top() instanceof CompleteActivity);

        host.type(R.id.complete_nick, "新同学");
        host.click(R.id.complete_school);
        host.until(() -> host.top() instanceof SchoolActivity);
        host.until(() -> host.texts().contains("北京大学"));
        // the search lists each matching school once
        host.click(R.id.search_click_layout);
        host.type(R.id.search_school_et, "北京大学");
        assertEquals(1, ((RecyclerView) host.view(R.id.search_recyclerview)).getAdapter().getItemCount());
        // Back leaves the search view before the school is picked from the list itself.
        host.back();
        host.clickText("北京大学");
        host.until(() -> host.top() instanceof CompleteActivity);
        assertEquals("北京大学", ((TextView) host.view(R.id.complete_school)).getText().toString());
        host.click(R.id.complete_man);
        host.click(R.id.complete_button);
        host.until(() -> host.top() instanceof InformationActivity);

        host.type(R.id.register_info_name, "王小明");
        host.type(R.id.register_info_major, "计算机");
        host.click(R.id.register_info_grade);
        // The grade picker sits inside an alert dialog, so it is looked up through the latest
        // dialog Robolectric recorded.
        PickerView grades = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.minute_pv);
        // A down and an up at the same point in the picker's vertical middle, 50 ms apart, make a
        // tap with no drag. The x of 10 only has to fall inside the view.
        float y = grades.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grades.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        grades.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
        // Dismissing the grade dialog lets the following clicks reach the info screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        host.click(R.id.register_info_education);
        host.clickText("本科");
        host.click(R.id.register_info_next);
        host.until(() -> host.top() instanceof InfoHobbyActivity);

        // Confirming before any hobby is picked must give the hobby toast.
        host.click(R.id.reginfo_hobby_ok);
        assertEquals("请选择兴趣爱好", AppHost.lastToast());
        host.click(R.id.reginfo_hobby_learn);
        host.click(R.id.reginfo_hobby_ok);
        host.until(() -> host.top() instanceof MainActivity);

        assertTrue(UserUtils.getInstance(host.top()).isLogin());
        JSONObject user = AppHost.server().store.first("users", u -> phone.equals(u.getString("phone")));
        assertEquals("新同学", user.getString("nickname"));
        assertEquals("北京大学", user.getString("school"));

        // the schools by province (opened from the school step when a school is not found) are kept on a rotation
        host.open(new Intent(host.top(), SelectSchoolActivity.class).putExtra("school", "北京大学"));
        // Both the screen and the school name must be showing before the recreate, so that the
        // second check compares like with like.
        host.until(() -> host.top() instanceof SelectSchoolActivity && host.texts().contains("北京大学"));
        // Recreating the activity, as a rotation does, must keep the loaded school list; the same
        // condition is checked again afterwards.
        host.recreate();
        host.until(() -> host.top() instanceof SelectSchoolActivity && host.texts().contains("北京大学"));
    }
}
