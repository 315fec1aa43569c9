package ro.evvono.dvt.ui.editor.formatter.util;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.formatter.preferences.CFPreferences;

/**
 * Misc util methods.
 */
public class CFUtils extends CFUtilsCommon {

	private static final Object LOCK = new Object();
	private static CFUtils instance;

	private CFUtils() {
		super();
	}

	public static CFUtils getInstance() {
		// The null check is outside the lock and is not repeated inside it, so two threads can
		// each create an instance. CFUtils holds no fields, so a duplicate instance has no effect.
		if (instance == null) {
			synchronized (LOCK) {
				instance = new CFUtils();
			}
		}

		return instance;
	}

	public boolean canFormat(final DVTSourceViewerConfiguration dvtSvc,
			final CFPreferences preferences) {

		// Formatting is allowed only when preferences exist and tabs are not used; the
		// configuration argument is not checked.
		if (preferences != null && !preferences.isTabsUsed()) {
			return true;
		}

		return false;

	}

	public IDocument getDocument(String filePath) {
		return null;

	}

}
