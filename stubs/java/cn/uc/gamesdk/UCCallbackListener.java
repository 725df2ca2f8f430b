/* Stand-in for the UC game SDK, which is not served: the callback its calls answer through. */
package cn.uc.gamesdk;

public interface UCCallbackListener<T> {
	void callback(int code, T msg);
}
