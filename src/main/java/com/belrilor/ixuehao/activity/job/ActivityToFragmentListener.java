/*
 * Contract for forwarding activity results and a located city with its coordinates from an
 * activity to a fragment.
 */
package com.belrilor.ixuehao.activity.job;

import android.content.Intent;

public interface ActivityToFragmentListener {
	public void onActivityResultForFragment(int requsetCode, int resultCode,
			Intent data);

	public void onReceiveLocation(String city,double mlatitude,double mlongtude);


}
