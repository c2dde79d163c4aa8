/*
 * Wraps one static AsyncHttpClient for every app request, putting Constance.BASE_URL in front of
 * relative paths, and builds a Qiniu UploadManager on first use for picture uploads. Requests are
 * tied to the Context passed in, so cancelRequests can drop one screen's pending calls.
 */
package com.talverio.frontiermedic.network;

import android.content.Context;

import com.talverio.frontiermedic.Constance;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/** The one HTTP client of the app: paths are relative to Constance.BASE_URL; pictures go to Qiniu. */
public class YuntuClient {
	private static final AsyncHttpClient client = new AsyncHttpClient() {
		/** Each request keeps its connection in a context of its own, over the client's shared one. */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			// BasicHttpContext with the shared context as its parent: reads fall back to the
			// shared context, while attributes a request sets stay in its own, so concurrent
			// requests don't overwrite each other's state.
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};
	private static UploadManager uploadManager;

	public static void get(Context context, String path, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, Constance.BASE_URL + path, params, handler);
	}

	public static void post(Context context, String path, Header[] headers, HttpEntity entity, AsyncHttpResponseHandler handler) {
		// The entity carries the body, and Constance.CONTENT_TYPE is set as its content type for
		// every POST.
		client.post(context, Constance.BASE_URL + path, headers, entity, Constance.CONTENT_TYPE, handler);
	}

	/** Fetches a stored file by its full address or by its key under Constance.BASE_IMAGE_URL. */
	public static void getQiniuFile(Context context, String url, AsyncHttpResponseHandler handler) {
		// Anything starting with http, including https addresses, is fetched as is; anything else
		// is a key, so the key a.jpg becomes BASE_IMAGE_URL followed by a.jpg.
		client.get(context, url.startsWith("http") ? url : Constance.BASE_IMAGE_URL + url, handler);
	}

	public static void put(byte[] data, String key, String token, UpCompletionHandler handler, UploadOptions options) {
		// Built on the first upload and reused afterwards, so its configuration can't change
		// later.
		if (uploadManager == null) {
			Configuration.Builder builder = new Configuration.Builder();
			if (Constance.UPLOAD_HOST != null) {
				// With UPLOAD_HOST set, uploads go to that host only, over plain HTTP; otherwise
				// the builder's default settings apply.
				builder.zone(new FixedZone(new String[] { Constance.UPLOAD_HOST })).useHttps(false);
			}
			uploadManager = new UploadManager(builder.build());
		}
		uploadManager.put(data, key, token, handler, options);
	}

	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		// Cancels only requests started with this context; mayInterruptIfRunning also stops
		// requests already running.
		client.cancelRequests(context, mayInterruptIfRunning);
	}
}
