/*
 * Pairs the text a handler returns with whether parsing should proceed.
 */
package ro.evvono.dvt.buildconfig;

class VarArgsHandlerStatus {
	private String text;
	private boolean proceed;

	public VarArgsHandlerStatus(String text, boolean proceed) {
		this.text = text;
		this.proceed = proceed;
	}

	public String getText() {
		return text;
	}

	public boolean getProceed() {
		return proceed;
	}

}
