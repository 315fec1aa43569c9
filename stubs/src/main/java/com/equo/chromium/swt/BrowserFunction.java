package com.equo.chromium.swt;

/**
 * Stand-in for the browser function of the outside browser library (com.equo.chromium, not
 * served): a Java function that scripts of the browser call by name; it registers itself with the
 * browser when made.
 */
public class BrowserFunction {

	private final String fName;

	public BrowserFunction(Browser browser, String name) {
		fName = name;
		// Only recorded by name; nothing is added to the page.
		browser.register(this);
	}

	public String getName() {
		return fName;
	}

	/**
	 * Called with the script's arguments; the default returns null.
	 */
	public Object function(Object[] arguments) {
		return null;
	}
}
