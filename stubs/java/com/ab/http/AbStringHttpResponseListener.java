package com.ab.http;

/**
 * Replacement for AndBase's AbStringHttpResponseListener: the callbacks of one request, all run on
 * the main thread by AbHttpUtil.
 */
public abstract class AbStringHttpResponseListener {

	/** Before the request is sent. */
	public abstract void onStart();

	/** A 2xx answer with its body. */
	public abstract void onSuccess(int statusCode, String content);

	/** Any other answer (with its body), or an I/O error (status 0 if none was read, body null). */
	public abstract void onFailure(int statusCode, String content, Throwable error);

	/** After onSuccess or onFailure, in every case. */
	public abstract void onFinish();
}
