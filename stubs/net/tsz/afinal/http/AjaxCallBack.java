// Stand-in for afinal's AjaxCallBack: the result callback of net.tsz.afinal.FinalHttp, called on the main
// thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	/** Success, with the response body text. */
	public abstract void onSuccess(T t);

	/** Failure: the error (may be null), the HTTP status (0 if none) and a body or message text. */
	public abstract void onFailure(Throwable error, int statusCode, String text);
}
