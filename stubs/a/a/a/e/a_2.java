// Stand-in for afinal's AjaxCallBack: the result callback of a.a.a.b_2 (FinalHttp), called on the
// main thread.
package a.a.a.e;

public abstract class a_2<T> {
	/** Success, with the response body text. */
	public abstract void a(T t);

	/** Failure: the error (may be null), the HTTP status (0 if none) and a body or message text. */
	public abstract void a(Throwable error, int statusCode, String text);
}
