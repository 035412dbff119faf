/*
 * Lets the user rename a chat group; the current name and group id come from the launching intent.
 * Saving a new non-blank name calls the chat SDK's rename on a background thread. On success it
 * updates the matching local group row, posts a GroupNameEvent through EventBus and returns the
 * trimmed name in the "content" extra. On failure it shows one of two messages, depending on
 * whether the current user owns the group.
 */
package com.belrilor.ixuehao.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.R;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.event.Event;
import com.belrilor.ixuehao.me.dao.impl.GroupDaoImpl;
import com.belrilor.ixuehao.me.model.GroupSqlEntity;
import com.belrilor.ixuehao.utils.AppManager;
import com.belrilor.ixuehao.utils.KeyBoardUtils;
import com.belrilor.ixuehao.utils.T;
import com.belrilor.ixuehao.widget.ColaProgress;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class UpdateChatActivity extends BaseActivity implements View.OnClickListener{

    private ImageButton mBackBtn;

    private TextView mSaveTv;

    private EditText mContentEt;

    /**
     * The original name, used to skip a save that changes nothing.
     */
    private String mContent;

    private String groupId;
    private GroupDaoImpl groupDao;

    /**
     * Progress dialog shown while renaming; it is dismissed on the UI thread in both outcomes.
     */
    private ColaProgress cp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_chat);
        initViews();

    }

    private void initViews(){
        groupDao=new GroupDaoImpl(this);
        mBackBtn = (ImageButton) findViewById(R.id.back_btn);
        mSaveTv = (TextView) findViewById(R.id.save_tv);
        mContentEt = (EditText) findViewById(R.id.input_et);

        mContent = getIntent().getStringExtra("content");
        groupId = getIntent().getStringExtra("groupId");
        mContentEt.setText(mContent);
        // Puts the cursor after the current name.
        mContentEt.setSelection(mContentEt.length());

        mBackBtn.setOnClickListener(this);
        mSaveTv.setOnClickListener(this);

        KeyBoardUtils.openKeybord(mContentEt,this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //返回
            case R.id.back_btn:
                AppManager.getAppManager().finishActivity();
                break;

            //保存
            case R.id.save_tv:
                // A name that is blank after trimming is rejected with a toast.
                if(mContentEt.getText().toString().trim().isEmpty()){
                    T.showShort(this,"还没有输入新名称");
                }else{
                    // An unchanged name closes the screen without a request or a result.
                    if(mContentEt.getText().toString().trim().equals(mContent)){
                        AppManager.getAppManager().finishActivity();
                    }else{
                        KeyBoardUtils.closeKeybord(mContentEt,this);
                        cp = ColaProgress.show(UpdateChatActivity.this, "请稍等", true,false, null);
                        changeGroup();
                    }
                }
                break;

            default:
                break;
        }
    }


    private void changeGroup(){
        // The rename runs on a new thread; dialog and toast work is posted back through
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMGroupManager.getInstance().changeGroupName(groupId, mContentEt.getText().toString().trim());
                    // Looks up the local group row by groupid; only the first match is renamed,
                    // and a failed local update is printed without stopping the result.
                    List<GroupSqlEntity> lists=groupDao.find(new String[]{"id", "name", "groupid", "activityid", "groupimage", "grouptype"}, " groupid = ? ", new String[]{groupId}, null, null, null, null);
                    if(lists!=null&&lists.size()>0){
                        try {
                            GroupSqlEntity groupUpdate=lists.get(0);
                            groupUpdate.setName(mContentEt.getText().toString().trim());
                            groupDao.update(groupUpdate);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cp!=null&&cp.isShowing()){
                                cp.dismiss();
                            }
                        }
                    });
                    EventBus.getDefault().post(new Event.GroupNameEvent(mContentEt.getText().toString().trim(),groupId,-1));
                    Intent intent=getIntent();
                    intent.putExtra("content",mContentEt.getText().toString().trim());
                    setResult(RESULT_OK,intent);
                    AppManager.getAppManager().finishActivity();

                } catch (EaseMobException e) {
                    e.printStackTrace();
                    // notOwner is true only when the group is known locally and its owner differs
                    // from the current user; an unknown group gets the general failure message.
                    EMGroup group = EMGroupManager.getInstance().getGroup(groupId);
                    final boolean notOwner = group != null && !EMChatManager.getInstance().getCurrentUser().equals(group.getOwner());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (cp!=null&&cp.isShowing()){
                                cp.dismiss();
                            }
                            T.showShort(UpdateChatActivity.this,notOwner?"只有群主才能更改名称":"更改名称失败");
                        }
                    });
                }
            }
        }).start();
    }
}
