package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Dialog to choose one of several hyperlinks (one per instance, for example) and open it. There
 * is no window here: open() returns at once as cancelled, so no hyperlink is opened; the
 * hyperlinks offered are kept.
 */
public class MultipleHyperlinksDialog {

	/** What open() returns when the dialog was cancelled. */
	public static final int CANCEL = 1;

	private final List<HyperlinkWrapper> fHyperlinks;

	public MultipleHyperlinksDialog(List<HyperlinkWrapper> hyperlinks) {
		// Copied, so later changes to the caller's list do not change what is offered; null gives
		// an empty list.
		fHyperlinks = hyperlinks != null ? new ArrayList<>(hyperlinks) : new ArrayList<>();
	}

	public List<HyperlinkWrapper> getHyperlinks() {
		// A read-only view; the dialog's list cannot be changed through it.
		return Collections.unmodifiableList(fHyperlinks);
	}

	public int open() {
		return CANCEL;
	}
}
