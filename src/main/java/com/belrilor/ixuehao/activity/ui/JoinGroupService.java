/*
 * A started service that joins a chat group on each start. It reads the intent extras, stores an
 * MD5 of the current user's phone, and starts a MyThread that asks EMGroupManager to join the
 * group named by the "groupId" extra. If the join throws while the chat client is disconnected,
 * the thread sleeps 5 seconds and starts a new MyThread with the same extras. This repeats until
 * the join succeeds or fails while connected.
 */
package com.belrilor.ixuehao.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.belrilor.ixuehao.base.BaseService;
import com.belrilor.ixuehao.utils.MD5Util;
import com.belrilor.ixuehao.utils.UserUtils;

/**
 * 申请加入群  服务类
 */
@SuppressWarnings("deprecation")
public class JoinGroupService extends BaseService {
    /**
     * Overwritten by every start; each MyThread copies it when constructed, so a later start does
     * not change a running thread's extras.
     */
    private Bundle bundle;
    private String phone;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only works through start intents.
        return null;
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // A null intent starts nothing.
        if (null != intent) {
            bundle = intent.getExtras();
            phone = MD5Util.getmd5(UserUtils.getInstance(this).getPhone());
            MyThread thread = new MyThread();
            thread.start();
        }
    }

    class MyThread extends Thread {
        Bundle extras = bundle;

        @Override
        public void run() {
            try {
                EMGroupManager.getInstance().joinGroup(extras.getString("groupId"));
            } catch (EaseMobException e) {
                if (!EMChatManager.getInstance().isConnected()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    MyThread thread = new MyThread();
                    thread.extras = extras;
                    thread.start();
                }
            }
        }
    }
}
