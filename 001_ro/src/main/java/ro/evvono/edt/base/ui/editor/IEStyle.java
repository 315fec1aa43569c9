/*
 * Contract for E editor styling: tokens looked up by style key, bold, italic and underline flags,
 * refresh, reset, and handling of preference changes.
 */
package ro.evvono.edt.base.ui.editor;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.util.PropertyChangeEvent;

public interface IEStyle {
	/**
	 * Refresh the styling of the editor.
	 */
	public void refresh();

	public boolean isBold();

	public boolean isItalic();

	public boolean isUnderlined();

	public void resetToDefaults();

	public IToken getToken(String tss);

	public void handlePropertyChange(PropertyChangeEvent event);
}
