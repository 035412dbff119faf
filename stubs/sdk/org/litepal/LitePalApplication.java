/*
 * Stand-in for LitePal (org.litepal), which no registry serves: a small working ORM over Android's
 * SQLite with only the members this app calls. The application base class keeps the Context that the
 * database is opened with (assets/litepal.xml names the database and its model classes).
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

public class LitePalApplication extends Application {

	private static Context sContext;

	public LitePalApplication() {
		sContext = this;
	}

	public static void initialize(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		if (sContext == null) {
			throw new IllegalStateException("LitePal is not initialized: call LitePalApplication.initialize(Context)");
		}
		return sContext;
	}
}
