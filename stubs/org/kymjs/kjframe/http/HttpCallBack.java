// Stand-in for KJFrame's HttpCallBack, written from this app's calls.
package org.kymjs.kjframe.http;

/** Answers of KJHttp.post, all on the main thread: onSuccess or onFailure, then onFinish. */
public abstract class HttpCallBack {
	public void onSuccess(String t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public void onFinish() {
	}
}
