package ro.evvono.dvt.webview;

/**
 * A webview plug-in that is given the proxy of the webview's remote interface once the webview
 * connects, so that it can push notifications to it.
 *
 * @param <T>
 *            the remote interface of the webview
 */
public interface IRemoteProxySetter<T> {

	/**
	 * Called once for each page connection, on a websocket server thread, with the proxy of that
	 * connection.
	 */
	public void setRemoteProxy(T remoteProxy);
}
