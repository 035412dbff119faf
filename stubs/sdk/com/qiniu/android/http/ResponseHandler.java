/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android): the served SDK needs loopj 1.4.9 and Qiniu's cloud,
 * so this small working replacement sends uploads to the backend stand-in instead (system property
 * "backend.url": POST <backend.url>/qiniu/upload?key=<key>, which stores the bytes and serves them at
 * GET /<key>). Only the members this app calls.
 * A loopj response handler type (HttpUtils has a get overload taking it); it is not a supertype of
 * loopj's Json/Text handlers, so their overloads stay distinct.
 */
package com.qiniu.android.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

public abstract class ResponseHandler extends AsyncHttpResponseHandler {
}
