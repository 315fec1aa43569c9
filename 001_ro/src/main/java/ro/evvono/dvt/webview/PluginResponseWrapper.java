package ro.evvono.dvt.webview;

/**
 * The answer of a webview plug-in request, as sent to the webview: the response object under one
 * field, so that a null response still makes a well formed answer.
 */
public class PluginResponseWrapper<T> {

	private final T response;

	/**
	 * Private so that answers are made only through of.
	 */
	private PluginResponseWrapper(T response) {
		this.response = response;
	}

	/**
	 * Any response is accepted, null included.
	 */
	public static <T> PluginResponseWrapper<T> of(T response) {
		return new PluginResponseWrapper<>(response);
	}

	public T getResponse() {
		return response;
	}
}
