/*
 * Static pass-throughs to YuntuClient and PasswordEncryptor. post and the two upload methods
 * forward their arguments unchanged. The six lifecycle-named methods all make the same call,
 * cancelRequests for the given context, so choosing one over another changes nothing.
 * mayInterruptIfRunning is passed straight through.
 */
package com.talverio.frontiermedic.api;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadOptions;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.utils.PasswordEncryptor;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;

/** A screen's requests: posts and uploads through YuntuClient, cancelled when the screen goes, and request signing. */
public class ActivityHelper {
	public static void post(Context context, String path, Header[] headers, HttpEntity entity, AsyncHttpResponseHandler handler) {
		YuntuClient.post(context, path, headers, entity, handler);
	}

	/**
	 * upload and uploadFile are identical: both hand the bytes, key, upload token, handler and
	 * options to YuntuClient.put.
	 */
	public static void upload(byte[] data, String key, String upToken, UpCompletionHandler handler, UploadOptions options) {
		YuntuClient.put(data, key, upToken, handler, options);
	}

	public static void uploadFile(byte[] data, String key, String upToken, UpCompletionHandler handler, UploadOptions options) {
		YuntuClient.put(data, key, upToken, handler, options);
	}

	/** The MD5 hex of the query string and its secret. */
	public static String sign(String text) {
		// text is passed to PasswordEncryptor.encrypt as is, so the caller must have built the
		// complete string to sign before calling.
		return PasswordEncryptor.encrypt(text);
	}

	/**
	 * setStopped, setPaused, onActivityStop, handleActivityStop and close below make exactly this
	 * call too.
	 */
	public static void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		YuntuClient.cancelRequests(context, mayInterruptIfRunning);
	}

	public static void setStopped(Context context, boolean mayInterruptIfRunning) {
		YuntuClient.cancelRequests(context, mayInterruptIfRunning);
	}

	public static void setPaused(Context context, boolean mayInterruptIfRunning) {
		YuntuClient.cancelRequests(context, mayInterruptIfRunning);
	}

	public static void onActivityStop(Context context, boolean mayInterruptIfRunning) {
		YuntuClient.cancelRequests(context, mayInterruptIfRunning);
	}

	public static void handleActivityStop(Context context, boolean mayInterruptIfRunning) {
		YuntuClient.cancelRequests(context, mayInterruptIfRunning);
	}

	public static void close(Context context, boolean mayInterruptIfRunning) {
		YuntuClient.cancelRequests(context, mayInterruptIfRunning);
	}
}
