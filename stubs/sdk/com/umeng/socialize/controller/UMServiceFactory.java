/*
 * Stand-in for Umeng share (com.umeng.socialize), a share service that no registry serves: a plain
 * replacement that lets the app run. No share app is reached: postShare reports the outcome to the
 * given listener on the main thread (200 when share content was set, 40000 when none was).
 * Hands out one share service per descriptor.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			SERVICES.put(descriptor, service);
		}
		return service;
	}
}
