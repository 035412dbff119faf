/*
 * Wraps one shared asynchronous HTTP client so screens can send GET, POST, PUT and DELETE requests
 * with a fixed timeout. Thin overloads pass the caller's response handler straight through; the
 * GET helpers and posts add the headers from BaseActivity.initHeader and use the application
 * instance as the request context. The *FromNet methods supply their own handler instead: they
 * accept only a 200 reply, decode its body as UTF-8 and hand a JSONObject, JSONArray or String to
 * a Listener callback. Handlers written directly against ResponseHandlerInterface read the body on
 * the request thread and deliver it on the main thread through onMainThread. getJsonValueFronNet
 * is the one blocking call and uses a client of its own.
 */
package com.belrilor.ixuehao.activity.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belrilor.ixuehao.activity.listener.Listener;
import com.belrilor.ixuehao.base.BaseActivity;
import com.belrilor.ixuehao.base.BaseApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.qiniu.android.http.ResponseHandler;

import java.io.IOException;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class HttpUtils {
	/**
	 * Every asynchronous method here uses this one client, so its timeout and any setting changed
	 * through getClient apply to all of them, and cancle can stop requests made through any of
	 * them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	static {
		// 10000 milliseconds, that is ten seconds, used by the client for both connecting and
		// waiting on the socket.
		client.setTimeout(10000);
	}
	
	/**
	 * get请求
	 * @param url
	 * @param res
	 */
	public static void get(String url, AsyncHttpResponseHandler res) {
		removeSpace(url);
		
		// Passing the application instance as context ties the request to it, so
		// cancle(BaseApplication.getInstance()) is the call that stops requests sent this way.
		client.get(BaseApplication.getInstance(), url, BaseActivity.initHeader(), null, res);
	}

	/**
	 * 带参数的get请求
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void get(String url, RequestParams params,
			AsyncHttpResponseHandler res) {
		removeSpace(url);
		
		// The client appends params to the URL as a query string; null params, as in the overload
		// above, leave the URL as given.
		client.get(BaseApplication.getInstance(), url, BaseActivity.initHeader(),
				params, res);		
	}
	
	/**
	 * 带参数的get请求
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void get(String url, RequestParams params,
			JsonHttpResponseHandler res) {
		removeSpace(url);
		
		client.get(BaseApplication.getInstance(), url, BaseActivity.initHeader(),
				params, res);		
	}
	
	/**
	 * 得到json格式的结果
	 * @param url
	 * @param res
	 */
	public static void get(String url, JsonHttpResponseHandler res){
		removeSpace(url);
		
		client.get(BaseApplication.getInstance(), url, BaseActivity.initHeader(), null, res);
	}
	
	/**
	 * 使用七牛ResponseHandler的get请求
	 * @param url
	 * @param res
	 */
	public static void get(String url, ResponseHandler res){
		removeSpace(url);
		
		// The request itself is the same plain GET as the other overloads; only the handler type
		// differs, and it must be one the client accepts as a response handler.
		client.get(BaseApplication.getInstance(), url, BaseActivity.initHeader(), null, res);
	}
	
	/**
	 * 给header添加Content-Type
	 * @param url 
	 * @param contentType
	 * @param res
	 */
	public static void get(String url, String contentType, JsonHttpResponseHandler res){
		removeSpace(url);
		
		// Only this request carries the given Content-Type: it takes the place of initHeader's first
		// header, which is the Content-Type.
		Header[] headers = BaseActivity.initHeader();
		headers[0] = new BasicHeader("Content-Type", contentType);
		// Apart from the replaced first entry, the initHeader headers are sent unchanged.
		client.get(BaseApplication.getInstance(), url, headers, null, res);
	}
	
	/**
	 * 获取二进制数据
	 * @param url
	 * @param res
	 */
	public static void get(String url, BinaryHttpResponseHandler res){
		removeSpace(url);
		
		client.get(BaseApplication.getInstance(), url, BaseActivity.initHeader(), null, res);
	}
	
	/**
	 * 删除
	 * @param context
	 * @param url
	 * @param headers
	 * @param responseHandler
	 */
	public static void delete(Context context, String url, Header[] headers, ResponseHandlerInterface responseHandler){
		removeSpace(url);

		// No default headers are added here; the caller's headers and context are used as given,
		// so only cancle with this same context can stop the request.
		client.delete(context, url, headers, responseHandler);
	}
	
	/**
	 * 带参数的删除
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param responseHandler
	 */
	public static void dele(Context context, String url, Header[] headers, RequestParams params, ResponseHandlerInterface responseHandler){
		removeSpace(url);
		
		// The client appends params to the URL as a query string, as it does for GET.
		client.delete(context, url, headers, params, responseHandler);
	}
	
	/**
	 * 获取client
	 * @return
	 */
	public static AsyncHttpClient getClient(){
		// Hands out the shared client itself, so a change made through it, such as another
		// timeout, affects every request method here except getJsonValueFronNet.
		return client;
	}
	
	/**
	 * post，二进制结果
	 * @param url
	 * @param params
	 * @param res
	 */
	public static void posts(String url, RequestParams params, BinaryHttpResponseHandler res){
		removeSpace(url);
		
		// The client turns params into the request body and sends the given content type string
		// with it, together with the initHeader headers.
		client.post(BaseApplication.getInstance(), url, BaseActivity.initHeader(), params, "application/Json", res);
	}
	
	/**
	 * post文本
	 * @param url
	 * @param params
	 */
	public static void post(String url, RequestParams params, TextHttpResponseHandler responseHandler){
		removeSpace(url);
		
		// Unlike the GET helpers, sent without the initHeader headers and under the application
		// context.
		client.post(BaseApplication.getInstance(), url, params, responseHandler);
	}
	
	public static void post(String url, RequestParams params, BaseJsonHttpResponseHandler<JSONObject> responseHandler){
		removeSpace(url);
		
		client.post(BaseApplication.getInstance(), url, params, responseHandler);
	}

	/**
	 * 带参数的post，contentType和token参数不会被使用
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @param contentType
	 * @param contentTypeValue
	 * @param token
	 * @param tokenValue
	 */
	public static void post(Context context, String url, RequestParams params, ResponseHandlerInterface responseHandler, String contentType,
			String contentTypeValue, String token, String tokenValue) {
		removeSpace(url);
		
		client.post(context, url, params, responseHandler);
	}
	
	/***
	 * @param context
	 * @param url 请求路径
	 * @param headers 头
	 * @param contentType 类型
	 * @param entity 数据
	 * @param responseHandler 监听
	 */
	public static void post(Context context, String url, Header[] headers, String contentType, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		removeSpace(url);
		
		// The client takes the entity before the content type, the reverse of this method's
		// parameter order; keep that in mind when editing the call.
		client.post(context, url, headers, entity, contentType, responseHandler);
	}
	
	public static void put(Context context, String url, Header[] headers, String contentType, HttpEntity entity, ResponseHandlerInterface responseHandler){
		removeSpace(url);
		
		// Same argument order as post above: entity first, then content type; headers come only
		// from the caller.
		client.put(context, url, headers, entity, contentType, responseHandler);
	}

	/**
	 * 取json结果，封装好了
	 * @param context
	 * @param url
	 * @param headers
	 * @param contentType
	 * @param entity
	 * @param listener
	 */
	public static void putJsonObjectFromNet(Context context, String url,
			Header[] headers, String contentType, HttpEntity entity,
			final Listener.JsonObjectListenr listener) {
		removeSpace(url);
		
		// The handler implements ResponseHandlerInterface directly, so its start, progress, retry,
		// cancel, failure and finish callbacks do nothing and the reply is used only in
		// sendResponseMessage.
		client.put(context, url, headers, entity, contentType, new ResponseHandlerInterface() {
			
			@Override
			public void setUseSynchronousMode(boolean useSynchronousMode) {
			}
			
			@Override
			public void setRequestURI(URI requestURI) {
			}
			
			@Override
			public void setRequestHeaders(Header[] requestHeaders) {
			}
			
			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers,
					byte[] responseBody) {
			}
			
			@Override
			public void sendStartMessage() {
			}
			
			@Override
			public void sendRetryMessage(int retryNo) {
			}
			
			// The client calls this on the request thread with the raw response; because the other
			// send methods are empty, a connection failure never reaches the listener.
			@Override
			public void sendResponseMessage(HttpResponse response)
					throws IOException {
				// Example: a 201 or 204 reply, though a success to the server, is dropped here in
				// the same way as a 500.
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						// EntityUtils.toString reads the whole body as UTF-8; an empty or
						// non-object body makes JSONObject throw, which lands in the catch below
						// with no listener call.
						final JSONObject object = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
						// sendResponseMessage runs on the request thread, so the listener is posted
						// to the main thread, where it may touch views.
						onMainThread(new Runnable() {
							@Override
							public void run() {
								listener.getResponse(object);
							}
						});
					} catch (Exception e) {
						// A parse error is caught here and only printed; onMainThread does the same
						// for an exception thrown by the listener.
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void sendProgressMessage(int bytesWritten, int totalSize) {
			}
			
			@Override
			public void sendFinishMessage() {
			}
			
			@Override
			public void sendFailureMessage(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
			@Override
			public void sendCancelMessage() {
			}
			
			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}
			
			@Override
			public URI getRequestURI() {
				return null;
			}
			
			@Override
			public Header[] getRequestHeaders() {
				return null;
			}
		});
	}
	
	/**
	 * 返回json
	 * @param url
	 * @param listener
	 */
	public static void getJsonObjectFromNet(String url, final Listener.JsonObjectListenr listener){
		removeSpace(url);
		
		// Sent with the initHeader headers under the application context, so cancle with the
		// application instance stops it.
		client.get(
				BaseApplication.getInstance(),
				url,
				BaseActivity.initHeader(),
				null,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						// The handler calls this overload only when the body parses as a JSON
						// object; an array or plain-text body goes to overloads not overridden
						// here, so the listener is not called.
						super.onSuccess(statusCode, headers, response);
						// The client calls onSuccess for any status below 300, so this check keeps
						// out replies such as 201.
						if (statusCode == 200) {
							listener.getResponse(response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						// Only failures whose body parsed as a JSON object arrive here, and the
						// listener is never told of them.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// With no error body the message is the text "null", from string
						// concatenation.
						Log.d("error", "" + errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	/**
	 * 返回jsonarray
	 * @param url
	 * @param listener
	 */
	public static void getJsonArrayFromNet(String url, final Listener.JsonArrayListenr listener){
		removeSpace(url);
		
		client.get(
				BaseApplication.getInstance(),
				url,
				BaseActivity.initHeader(),
				null,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONArray response) {
						// Only a body that parses as a JSON array reaches this listener; an object
						// body goes to the inherited object overload.
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							listener.getResponse(response);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						Log.d("error", "" + errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	/**
	 * string返回
	 * @param url
	 * @param listener
	 */
	public static void getJsonStringFromNet(String url, final Listener.JsonListener listener){
		removeSpace(url);
		
		client.get(
				BaseApplication.getInstance(),
				url,
				BaseActivity.initHeader(),
				null,
				new JsonHttpResponseHandler("utf-8") {

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// Receives a body that is neither a JSON object nor an array, passed to
						// the listener as it arrived.
						super.onSuccess(statusCode, headers, responseString);
						if (statusCode == 200) {
							listener.getResponse(responseString);
						}
					}

					// A JSON object or array body comes to these callbacks, not to the String one.
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							// toString re-serialises the parsed object, so the listener gets
							// compact JSON rather than the exact bytes of the body.
							listener.getResponse(response.toString());
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
						super.onSuccess(statusCode, headers, response);
						if (statusCode == 200) {
							listener.getResponse(response.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable, errorResponse);
						Log.d("error", "" + errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
	/**
	 * 返回字符串结果
	 * @param context
	 * @param url
	 * @param headers
	 * @param contentType
	 * @param entity
	 * @param listener
	 */
	public static void postJsonStringFromNet(Context context, String url,
			Header[] headers, String contentType, HttpEntity entity,
			final Listener.JsonListener listener) {
		removeSpace(url);
		
		// Same handler shape as putJsonObjectFromNet, with caller-supplied headers and entity;
		// again the entity goes before the content type in the client call.
		client.post(context, url, headers, entity, contentType, new ResponseHandlerInterface() {
			
			@Override
			public void setUseSynchronousMode(boolean useSynchronousMode) {
			}
			
			@Override
			public void setRequestURI(URI requestURI) {
			}
			
			@Override
			public void setRequestHeaders(Header[] requestHeaders) {
			}
			
			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers,
					byte[] responseBody) {
			}
			
			@Override
			public void sendStartMessage() {
			}
			
			@Override
			public void sendRetryMessage(int retryNo) {
			}
			
			@Override
			public void sendResponseMessage(HttpResponse response)
					throws IOException {
				// No parsing happens here, so any 200 body is delivered to the listener as text,
				// whatever its format.
				if (response.getStatusLine().getStatusCode() == 200) {
					// An IOException from reading the body goes back to the client library. The
					// listener runs on the main thread; an exception it throws is only printed.
					final String body = EntityUtils.toString(response.getEntity(), "utf-8");
					onMainThread(new Runnable() {
						@Override
						public void run() {
							listener.getResponse(body);
						}
					});
				}
			}
			
			@Override
			public void sendProgressMessage(int bytesWritten, int totalSize) {
			}
			
			@Override
			public void sendFinishMessage() {
			}
			
			@Override
			public void sendFailureMessage(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
			@Override
			public void sendCancelMessage() {
			}
			
			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}
			
			@Override
			public URI getRequestURI() {
				return null;
			}
			
			@Override
			public Header[] getRequestHeaders() {
				return null;
			}
		});
	}
	
	/**
	 * json回调
	 * @param context
	 * @param url
	 * @param headers
	 * @param contentType
	 * @param entity
	 * @param listener
	 */
	public static void postJsonObjectFromNet(Context context, String url,
			Header[] headers, String contentType, HttpEntity entity,
			final Listener.JsonObjectListenr listener) {
		removeSpace(url);
		
		// Same flow as putJsonObjectFromNet but sent as POST: nothing reaches the listener unless
		// the reply is 200 and its body parses as a JSON object.
		client.post(context, url, headers, entity, contentType, new ResponseHandlerInterface() {
			
			@Override
			public void setUseSynchronousMode(boolean useSynchronousMode) {
			}
			
			@Override
			public void setRequestURI(URI requestURI) {
			}
			
			@Override
			public void setRequestHeaders(Header[] requestHeaders) {
			}
			
			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers,
					byte[] responseBody) {
			}
			
			@Override
			public void sendStartMessage() {
			}
			
			@Override
			public void sendRetryMessage(int retryNo) {
			}
			
			@Override
			public void sendResponseMessage(HttpResponse response)
					throws IOException {
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						// A body that is a JSON array rather than an object throws here and is
						// only printed.
						final JSONObject object = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8"));
						onMainThread(new Runnable() {
							@Override
							public void run() {
								listener.getResponse(object);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void sendProgressMessage(int bytesWritten, int totalSize) {
			}
			
			@Override
			public void sendFinishMessage() {
			}
			
			@Override
			public void sendFailureMessage(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
			@Override
			public void sendCancelMessage() {
			}
			
			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}
			
			@Override
			public URI getRequestURI() {
				return null;
			}
			
			@Override
			public Header[] getRequestHeaders() {
				return null;
			}
		});
	}
	
	/**
	 * jsonarray
	 * @param context
	 * @param url
	 * @param headers
	 * @param contentType
	 * @param entity
	 * @param listener
	 */
	public static void postJsonArrayFromNet(Context context, String url,
			Header[] headers, String contentType, HttpEntity entity,
			final Listener.JsonArrayListenr listener) {
		removeSpace(url);
		
		// Same flow as postJsonObjectFromNet, except the body must parse as a JSON array.
		client.post(context, url, headers, entity, contentType, new ResponseHandlerInterface() {
			
			@Override
			public void setUseSynchronousMode(boolean useSynchronousMode) {
			}
			
			@Override
			public void setRequestURI(URI requestURI) {
			}
			
			@Override
			public void setRequestHeaders(Header[] requestHeaders) {
			}
			
			@Override
			public void sendSuccessMessage(int statusCode, Header[] headers,
					byte[] responseBody) {
			}
			
			@Override
			public void sendStartMessage() {
			}
			
			@Override
			public void sendRetryMessage(int retryNo) {
			}
			
			@Override
			public void sendResponseMessage(HttpResponse response)
					throws IOException {
				if (response.getStatusLine().getStatusCode() == 200) {
					try {
						// A body that is a JSON object rather than an array throws here and is
						// only printed.
						final JSONArray array = new JSONArray(EntityUtils.toString(response.getEntity(), "utf-8"));
						onMainThread(new Runnable() {
							@Override
							public void run() {
								listener.getResponse(array);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void sendProgressMessage(int bytesWritten, int totalSize) {
			}
			
			@Override
			public void sendFinishMessage() {
			}
			
			@Override
			public void sendFailureMessage(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
			
			@Override
			public void sendCancelMessage() {
			}
			
			@Override
			public void onPreProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public void onPostProcessResponse(ResponseHandlerInterface instance,
					HttpResponse response) {
			}
			
			@Override
			public boolean getUseSynchronousMode() {
				return false;
			}
			
			@Override
			public URI getRequestURI() {
				return null;
			}
			
			@Override
			public Header[] getRequestHeaders() {
				return null;
			}
		});
	}
	
	/**
	 * 返回结果
	 * @param url
	 * @return
	 */
	public static String getJsonValueFronNet(String url){
		removeSpace(url);
		
		// A fresh client for each call: the shared timeout, the initHeader headers and cancle do
		// not apply to it. The call blocks until the reply arrives, and Android refuses network
		// work on the main thread, so callers must run it on another thread.
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(url);
		HttpResponse response;
		try {
			response = client.execute(get);
			// Null comes back both for a non-200 status and for any exception, so the caller
			// cannot tell the two apart from the result.
			if (response.getStatusLine().getStatusCode() == 200) {
				return EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 取消请求
	 * @param context
	 */
	public static void cancle(Context context){
		// true lets requests already running be interrupted; only requests sent with this same
		// Context are cancelled, for example the application instance used by the GET helpers.
		client.cancelRequests(context, true);
	}
	
	// replace的结果没有被使用，传入的url不会改变
	public static void removeSpace(String url){
		url.replace(" ", "");
	}

	/** The custom handlers get their reply on the request thread; this runs the listener's call on the main thread,
	 * where it may touch views. An exception it throws is only printed. */
	private static void onMainThread(final Runnable call) {
		// A Handler on the main looper runs the call on the main thread whatever thread posts it,
		// after work already queued there; calls posted in order run in that order.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					call.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
