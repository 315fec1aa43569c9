package com.equo.chromium.swt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.widgets.Composite;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Stand-in for the Chromium browser widget of the outside browser library (com.equo.chromium,
 * not served). It has no rendering engine: setText parses the page (jsoup) and reports the load as
 * completed, and evaluate runs the script forms that a page check needs: "return
 * document.getElementById('id').innerHTML;" (also through window.), "return navigator.userAgent;"
 * and "return name(arg, ...);" calling a registered {@link BrowserFunction} with number or quoted
 * string arguments (numbers are passed as Double, as JavaScript does).
 */
public class Browser extends Composite {

	private static final String USER_AGENT = "Mozilla/5.0 (stand-in; no engine) Chromium";
	private static final Pattern RETURN = Pattern.compile("\\s*return\\s+(.*?);?\\s*");
	private static final Pattern ELEMENT_BY_ID = Pattern
			.compile("(?:window\\.)?document\\.getElementById\\(\\s*['\"](.*?)['\"]\\s*\\)\\.innerHTML");
	private static final Pattern CALL = Pattern.compile("(\\w+)\\((.*)\\)");

	private final List<ProgressListener> fProgressListeners = new ArrayList<ProgressListener>();
	private final Map<String, BrowserFunction> fFunctions = new LinkedHashMap<String, BrowserFunction>();
	private String fText = "";
	private Document fDocument = Jsoup.parse("");
	private boolean fDisposed;

	public Browser(Composite parent, int style) {
		super(parent, style);
	}

	public void addProgressListener(ProgressListener listener) {
		fProgressListeners.add(listener);
	}

	public void removeProgressListener(ProgressListener listener) {
		fProgressListeners.remove(listener);
	}

	/**
	 * Loads the page and tells the progress listeners it is complete.
	 */
	public boolean setText(String html) {
		checkNotDisposed();
		fText = html;
		fDocument = Jsoup.parse(html);
		ProgressEvent event = new ProgressEvent(this);
		event.current = event.total = 1;
		// Listeners are called before setText returns, whereas a real engine reports completion
		// later, once the page has loaded.
		for (ProgressListener listener : new ArrayList<ProgressListener>(fProgressListeners)) {
			listener.changed(event);
			listener.completed(event);
		}
		return true;
	}

	public String getText() {
		checkNotDisposed();
		return fText;
	}

	/**
	 * Null when the element is missing; a script of another form fails with
	 * ERROR_FAILED_EVALUATE.
	 */
	public Object evaluate(String script) {
		checkNotDisposed();
		Matcher returned = RETURN.matcher(script);
		String expression = returned.matches() ? returned.group(1).trim() : script.trim();
		Matcher byId = ELEMENT_BY_ID.matcher(expression);
		if (byId.matches()) {
			Element element = fDocument.getElementById(byId.group(1));
			return element == null ? null : element.html();
		}
		if (expression.equals("navigator.userAgent")) {
			return USER_AGENT;
		}
		Matcher call = CALL.matcher(expression);
		if (call.matches() && fFunctions.containsKey(call.group(1))) {
			return fFunctions.get(call.group(1)).function(arguments(call.group(2)));
		}
		// A real Chromium engine would run any JavaScript; here every other script form ends in
		// this exception.
		throw new SWTException(SWT.ERROR_FAILED_EVALUATE, "Script not supported without a browser engine: " + script);
	}

	private static Object[] arguments(String text) {
		if (text.trim().isEmpty()) {
			return new Object[0];
		}
		String[] pieces = text.split(",");
		Object[] arguments = new Object[pieces.length];
		for (int i = 0; i < pieces.length; i++) {
			String piece = pieces[i].trim();
			if (piece.length() >= 2 && (piece.startsWith("'") || piece.startsWith("\""))) {
				arguments[i] = piece.substring(1, piece.length() - 1);
			} else {
				arguments[i] = Double.valueOf(piece);
			}
		}
		return arguments;
	}

	void register(BrowserFunction function) {
		fFunctions.put(function.getName(), function);
	}

	@Override
	public boolean isDisposed() {
		return fDisposed;
	}

	@Override
	public void dispose() {
		// Only a flag is set and super.dispose is not called, so the Composite itself is not
		// released as a real widget's would be.
		fDisposed = true;
		fFunctions.clear();
		fProgressListeners.clear();
	}

	private void checkNotDisposed() {
		if (fDisposed) {
			throw new SWTException(SWT.ERROR_WIDGET_DISPOSED);
		}
	}
}
