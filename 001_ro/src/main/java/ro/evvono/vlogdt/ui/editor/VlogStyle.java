package ro.evvono.vlogdt.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.core.VlogPlugin;

/**
 * Singleton class. It provides a registry for <code>IToken</code> objects used
 * for syntax highlighting. A preference listener is registered to update the
 * tokens when the user changes syntax highlighting preferences.
 */
public class VlogStyle {

	/** tokens stored here **/
	private HashMap<String, Token> tokens = new HashMap<String, Token>();
	/**
	 * Boxed so null means "not read yet"; the first getter call loads from the store and later
	 * values come from property change events.
	 */
	private Boolean semanticValue;
	private Boolean templateIdValue;
	private Boolean xTemplateIdValue;
	private HighlightPreferenceListener preferenceListener = new HighlightPreferenceListener();
	private IPreferenceStore preferenceStore = VlogPlugin.getInstance().getLspStore();
	private final static Pattern suffixPattern = Pattern
			.compile(".((color)|(bold)|(italic))"); //$NON-NLS-1$

	/**
	 * Volatile makes the double-checked locking in getInstance publish a fully built instance to
	 * other threads.
	 */
	private static volatile VlogStyle instance;
	private static final Object lock = new Object();

	public static VlogStyle getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new VlogStyle();
				}
			}
		}
		return instance;
	}

	/**
	 * Constructs a {@link VlogStyle} object. Registers a
	 * {@link HighlightPreferenceListener} to the <code>IPreferenceStore</code>
	 * of this plugin.
	 */
	public VlogStyle() {
		// Each instance, including any built directly through this public constructor, registers
		// its own listener, which stays until dispose.
		preferenceStore.addPropertyChangeListener(preferenceListener);
	}

	public void dispose() {
		// After dispose, getToken, refreshTokens and color or style events on this instance throw
		// NullPointerException because tokens is null.
		tokens = null;
		preferenceStore.removePropertyChangeListener(preferenceListener);
		preferenceListener = null;
	}

	/**
	 * Returns whether semantic highlighting is enabled.
	 * 
	 * @return <code>true</code> if highlight.semantic.value is set
	 */
	public boolean isSemanticValue() {
		if (semanticValue != null) {
			return semanticValue;
		}
		// Reads from the plugin LSP store directly, while the other flags use the cached
		// preferenceStore field.
		semanticValue = VlogPlugin.getInstance().getLspStore()
				.getBoolean("highlight.semantic.value"); //$NON-NLS-1$
		return semanticValue;
	}
	
	/**
	 * @return <code>true</code> if highlight.x_template_id.value is set
	 */
	public boolean isXTemplateIdValue() {
		if (xTemplateIdValue != null) {
			return xTemplateIdValue;
		}
		xTemplateIdValue = preferenceStore
				.getBoolean("highlight.x_template_id.value"); //$NON-NLS-1$
		return xTemplateIdValue;
	}

	/**
	 * @return <code>true</code> if highlight.template_id.value is set
	 */
	public boolean isTemplateIdValue() {
		if (templateIdValue != null) {
			return templateIdValue;
		}
		templateIdValue = preferenceStore
				.getBoolean("highlight.template_id.value"); //$NON-NLS-1$
		return templateIdValue;
	}

	/**
	 * Refreshes all the font information.
	 */
	public void refreshTokens() {
		// Updates existing Token objects in place, so scanners holding these tokens see the new
		// attributes without being rebuilt.
		Iterator iterator = tokens.entrySet().iterator();
		while (iterator.hasNext()) {
			IPreferenceStore pStore = VlogPlugin.getInstance()
					.getLspStore();
			Map.Entry pairs = (Map.Entry) iterator.next();
			String key = (String) pairs.getKey();
			((Token) pairs.getValue())
					.setData(new TextAttribute(
							DVTColorUtil.INSTANCE.getColor(PreferenceConverter.getColor(pStore, key
									+ ".color")), //$NON-NLS-1$
							null, (pStore.getBoolean(key + ".bold") ? 1 : 0) | //$NON-NLS-1$
									(pStore.getBoolean(key + ".italic") ? 2
											: 0)
									| (key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : 0)));
		}
	}

	/**
	 * returns the token associated with the key
	 * 
	 * @param key
	 * @return the token associated with the key
	 */
	public IToken getToken(String key) {
		// Tokens are cached per key and never removed, so each key always maps to the same Token
		// object.
		Token t = tokens.get(key);
		if (t != null) {
			return t;
		}

		IPreferenceStore pStore = VlogPlugin.getInstance().getLspStore();
		t = new Token(new TextAttribute(
						DVTColorUtil.INSTANCE.getColor(PreferenceConverter.getColor(pStore, key + ".color")), //$NON-NLS-1$
						null, (pStore.getBoolean(key + ".bold") ? 1 : 0) | //$NON-NLS-1$
								(pStore.getBoolean(key + ".italic") ? 2 : 0)
								| (key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE
										: 0)));
		tokens.put(key, t);

		return t;
	}

	/**
	 * Updates highlight tokens when syntax highlighting preferences change.
	 */
	private class HighlightPreferenceListener implements
			IPropertyChangeListener {

		/**
		 * Calls {@link VlogStyle#handlePropertyChange(PropertyChangeEvent)}
		 * for each change.
		 * 
		 * @see org.eclipse.jface.util.IPropertyChangeListener
		 *      #propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
		 */
		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Every key this class reads starts with "highlight", so other preference changes are
			// skipped.
			if (!event.getProperty().startsWith("highlight")) { //$NON-NLS-1$
				return;// not interested
			}
			handlePropertyChange(event);
		}
	}

	/**
	 * updates editor tokens when a preference change generates a property
	 * change event
	 * 
	 * @param event
	 *            the preference change event
	 */
	public void handlePropertyChange(PropertyChangeEvent event) {
		String name = event.getProperty();
		// Removes the first ".color", ".bold" or ".italic" match to get the token key, e.g.
		// "highlight.string.bold" becomes "highlight.string". The leading dot is a regex wildcard,
		// so any character before these words also matches.
		String key = DVTStringUtil.replaceAll(suffixPattern, name, ""); //$NON-NLS-1$

		// Tokens not requested yet are not in the map; updateColor and updateStyle then do
		// nothing, and getToken later reads the current preference.
		if (name.endsWith(".color")) //$NON-NLS-1$
			updateColor(tokens.get(key), event);
		else if (name.endsWith(".bold")) //$NON-NLS-1$
			updateStyle(tokens.get(key), event, SWT.BOLD);
		else if (name.endsWith(".italic")) //$NON-NLS-1$
			updateStyle(tokens.get(key), event, SWT.ITALIC);
		else if (name.endsWith(".semantic.value")) //$NON-NLS-1$
			updateSemantic(event);
		else if (name.endsWith(".x_template_id.value")) //$NON-NLS-1$
			updateXTemplateId(event);
		else if (name.endsWith(".template_id.value")) //$NON-NLS-1$
			updateTemplateId(event);
	}

	/**
	 * updates the bold or italic style of a token when corresponding property
	 * change events occur
	 * 
	 * @param token
	 *            the token to update
	 * @param event
	 *            the property change event
	 * @param styleConst
	 *            the style constant affecting this token
	 */
	private void updateStyle(Token token, PropertyChangeEvent event,
			int styleConst) {
		if (token == null)
			return;

		boolean styleValue = false;

		Object val = event.getNewValue();
		// The new value may be a Boolean or its string form depending on how the store fired the
		// event; any other value means false.
		if (val instanceof Boolean) {
			styleValue = (Boolean) val;
		} else if ("true".equals(val)) { //$NON-NLS-1$
			styleValue = true;
		}

		if (token.getData() instanceof TextAttribute) {
			TextAttribute oldTA = (TextAttribute) token.getData();
			// Nothing to do when the style bit already matches the new value.
			if (((oldTA.getStyle() & styleConst) == styleConst) == styleValue) {
				return;
			}

			int newStyleInt = (styleValue ? oldTA.getStyle() | styleConst
					: oldTA.getStyle() & ~styleConst);

			token.setData(new TextAttribute(oldTA.getForeground(), oldTA
					.getBackground(), newStyleInt));
		}
	}

	private void updateSemantic(PropertyChangeEvent event) {
		boolean hValue = false;

		Object val = event.getNewValue();
		if (val instanceof Boolean) {
			hValue = (Boolean) val;
		} else if ("true".equals(val)) { //$NON-NLS-1$
			hValue = true;
		}

		semanticValue = hValue;
	}
	
	private void updateTemplateId(PropertyChangeEvent event) {
		boolean hValue = false;

		Object val = event.getNewValue();
		if (val instanceof Boolean) {
			hValue = (Boolean) val;
		} else if ("true".equals(val)) { //$NON-NLS-1$
			hValue = true;
		}

		templateIdValue = hValue;
	}
	
	private void updateXTemplateId(PropertyChangeEvent event) {
		boolean hValue = false;

		Object val = event.getNewValue();
		if (val instanceof Boolean) {
			hValue = (Boolean) val;
		} else if ("true".equals(val)) { //$NON-NLS-1$
			hValue = true;
		}

		xTemplateIdValue = hValue;
	}

	/**
	 * updates the color of a token when a related property change event occurs
	 * 
	 * @param token
	 *            the token to update
	 * @param event
	 *            the property change event
	 */
	private void updateColor(Token token, PropertyChangeEvent event) {
		if (token == null)
			return;

		RGB currentColor = null;
		Object val = event.getNewValue();

		if (val instanceof RGB)
			currentColor = (RGB) val;
		else if (val instanceof String) {
			try {
				currentColor = StringConverter.asRGB((String) val);
			} catch (DataFormatException dfe) {
				DVTLogger.INSTANCE.logError(dfe);
			}
		}

		// An unparsable colour string is logged and the token is left as it was.
		if ((currentColor != null)
				&& (token.getData() instanceof TextAttribute)) {
			TextAttribute oldText = (TextAttribute) token.getData();
			token.setData(new TextAttribute(
					DVTColorUtil.INSTANCE.getColor(currentColor), oldText.getBackground(),
					oldText.getStyle()));
		}
	}

}
