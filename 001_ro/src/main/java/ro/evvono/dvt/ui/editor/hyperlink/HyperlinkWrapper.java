package ro.evvono.dvt.ui.editor.hyperlink;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;

/**
 * One entry of a list of hyperlinks to choose from: the hyperlink shown, and the action hyperlink
 * that opens its target.
 */
public class HyperlinkWrapper {

	private final IDVTHyperlink fHyperlink;
	private final IActionHyperlink fActionHyperlink;

	/**
	 * Both arguments are stored as given, null included; one is the hyperlink shown, the other
	 * opens its target.
	 */
	public HyperlinkWrapper(IDVTHyperlink hyperlink, IActionHyperlink actionHyperlink) {
		fHyperlink = hyperlink;
		fActionHyperlink = actionHyperlink;
	}

	public IDVTHyperlink getHyperlink() {
		return fHyperlink;
	}

	public IActionHyperlink getActionHyperlink() {
		return fActionHyperlink;
	}
}
