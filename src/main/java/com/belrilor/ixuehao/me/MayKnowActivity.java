/*
 * Shows a list of users passed in by the calling screen and opens a user's profile screen when a
 * row is tapped. initView rebuilds the user list from numbered extras and binds it to the adapter.
 * onItemClick reads the tapped user's phone from that same list.
 */
package com.belrilor.ixuehao.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.activity.ui.AttentionActivity;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.me.adapter.MayKnowAdapter;
import com.belrilor.ixuehao.me.entity.UserPhoneResponseEntity;
import com.belrilor.ixuehao.utils.AppManager;

import java.util.ArrayList;

public class MayKnowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * 大概认识界面activity
     */
    private ImageButton mMayKnowBack;
    private ListView mMayKnowListView;
    private MayKnowAdapter mMayKnowAdapter;
    private int size;
    private ArrayList<UserPhoneResponseEntity> mUserPhoneResponseEntities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_may_know);

        initView();
    }


    /**
     * 初始化view，获取传递过来的内容设置adaper
     */
    private void initView() {
        mMayKnowBack = (ImageButton) findViewById(R.id.activity_may_know_back);
        mMayKnowListView = (ListView) findViewById(R.id.activity_may_know_listview);
        mMayKnowBack.setOnClickListener(this);
        mMayKnowListView.setOnItemClickListener(this);
        mUserPhoneResponseEntities = new ArrayList<UserPhoneResponseEntity>();
        if (getIntent() != null) {
            // The caller must supply "size" and one serialized user under each key "0" to
            // "size-1"; they are added in that order, so the list order matches the keys.
            size = getIntent().getExtras().getInt("size");
            for (int i = 0; i < size; i++) {
                mUserPhoneResponseEntities.add((UserPhoneResponseEntity) getIntent().getExtras().getSerializable("" + i));
            }
            mMayKnowAdapter = new MayKnowAdapter(mUserPhoneResponseEntities, this);
            mMayKnowListView.setAdapter(mMayKnowAdapter);

        }

    }

    /**
     * 点击事件，跳转到联系人用户信息界面
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(MayKnowActivity.this, AttentionActivity.class);
        Bundle bundle = new Bundle();
        // position indexes the same list given to the adapter, and the phone is passed on as
        // "otherPhone".
        bundle.putString("otherPhone", mUserPhoneResponseEntities.get(position).getInfo().getPhone());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click here closes the
        // screen.
        AppManager.getAppManager().finishActivity();
    }
}
