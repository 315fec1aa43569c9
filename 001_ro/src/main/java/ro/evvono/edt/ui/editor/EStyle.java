/*
 * Supplies the e-language editor's highlighting tokens from a lazily created shared instance bound
 * to the plugin's preference store. getToken builds each token once from the key's color, bold and
 * italic preferences and caches it in the inherited map. Later preference changes then update the
 * cached token in place.
 */
package ro.evvono.edt.ui.editor;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.edt.core.EDTPlugin;

public class EStyle extends EStyleCommon {

	protected EStyle(AbstractUIPlugin plugin) {
		super(plugin);
	}

	private static EStyle cachedInstance;
	private static final Object lock = new Object();

	/**
	 * Built on the first call with the EDT plugin, whose preference store the base class then
	 * listens to.
	 */
	public static EStyle getInstance() {
		if (cachedInstance == null) {
			synchronized (lock) {
				cachedInstance = new EStyle(EDTPlugin.getInstance());
			}
		}
		return cachedInstance;
	}

	@Override
	public IToken getToken(String key) {
		// A cached key returns the same Token object, so style changes applied to it later reach
		// every holder.
		Token newToken = tokens.get(key);
		if (newToken != null) {
			// Return the cached token.
			return newToken;
		}

		// Create a new token.
		newToken = new Token(new TextAttribute(
				DVTColorUtil.INSTANCE
						.getColor(PreferenceConverter.getColor(preferenceStore, key + ".color")),
				null, (preferenceStore.getBoolean(key + ".bold") ? SWT.BOLD : SWT.NORMAL)
						| (preferenceStore.getBoolean(key + ".italic") ? SWT.ITALIC : SWT.NORMAL)
						| (key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : 0)));

		// The new token is cached only after it is built from key.color, key.bold and key.italic,
		// with an underline added for keys containing the comment-hyperlink name. For example, a
		// key with bold true and italic false gets style SWT.BOLD.
		tokens.put(key, newToken);

		return newToken;
	}

}
