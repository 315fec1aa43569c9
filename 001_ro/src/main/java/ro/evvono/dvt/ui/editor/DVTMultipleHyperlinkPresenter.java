package ro.evvono.dvt.ui.editor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.hyperlink.MultipleHyperlinkPresenter;
import org.eclipse.swt.graphics.RGB;

/**
 * Presents the hyperlinks found at one place of an editor when there are several.
 */
public class DVTMultipleHyperlinkPresenter extends MultipleHyperlinkPresenter
{
	/**
	 * Hyperlinks drawn in the given color (used when the editor has no preference store).
	 */
	public DVTMultipleHyperlinkPresenter(RGB color)
	{
		// Both constructors pass straight to the base presenter; this class adds no behaviour of
		// its own.
		super(color);
	}

	/**
	 * Hyperlinks drawn in the color the preference store holds.
	 */
	public DVTMultipleHyperlinkPresenter(IPreferenceStore store)
	{
		super(store);
	}
}
