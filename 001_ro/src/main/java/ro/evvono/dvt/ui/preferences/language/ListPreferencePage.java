package ro.evvono.dvt.ui.preferences.language;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page that edits a list of words (keywords, types, attributes...). There is no window
 * here: the page keeps the words in keywordList, which subclasses fill in initGUI and
 * performDefaults and read back in performOk.
 */
public abstract class ListPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	protected final KeywordList keywordList = new KeywordList();

	/**
	 * Fills keywordList with the stored words.
	 */
	protected abstract void initGUI();

	@Override
	protected Control createContents(Composite parent) {
		// Runs on each createContents, so keywordList is refilled from the stored words every time
		// the contents are built.
		initGUI();
		return null;
	}

	/**
	 * The words shown by the page, in order.
	 */
	public static class KeywordList {

		private String[] fItems = new String[0];

		public void setItems(String[] items) {
			// Copied in and out, so neither the caller's array nor the returned one can change the
			// list; null gives no words.
			fItems = items != null ? items.clone() : new String[0];
		}

		public String[] getItems() {
			return fItems.clone();
		}
	}
}
