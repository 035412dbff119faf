/*
 * Base for started services: onBind returns null, so a client that binds gets no interface to
 * call.
 */
package com.belrilor.ixuehao.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 后台任务服务的基类：只以 startService 启动，不提供绑定。
 */
public abstract class BaseService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
