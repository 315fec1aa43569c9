package ro.evvono.slndt.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.edt.base.ui.editor.IEStyle;
import ro.evvono.slndt.core.SLNDTPlugin;

/**
 * Provides source code font look according to language syntax.
 */
public class SLNStyle implements IEStyle {

	/**
	 * Caches one Token per preference key, so every scanner that asks for a key gets the same
	 * Token object. Updating that Token changes highlighting everywhere it is used.
	 */
	private final HashMap<String, Token> fTokenMap = new HashMap<String, Token>();

	/**
	 * Is used when semantic highlight must be used or not.
	 */
	private Boolean fSemanticHighlight;

	/**
	 * Is used when 'template identifier' highlight must be used or not.
	 */
	private Boolean fTemplateIdentifierHighlight;

	/**
	 * Is used when 'x template identifier' highlight must be used or not.
	 */
	private Boolean fXTemplateIdentifierHighlight;

	/**
	 * Kept in a field so refresh can remove the same listener it added.
	 */
	private HighlightPreferenceListener fPreferenceListener;

	/**
	 * Shared instance of {@link SLNStyle}
	 */
	private volatile static SLNStyle fInstance;

	/**
	 * Object used to synchronize the {@link #fInstance} initialization
	 */
	private final static Object fSyncInstance = new Object();

	private AbstractUIPlugin fPlugin;
	private IPreferenceStore fStore;

	/**
	 * Gets a single instance of SLN style.
	 * 
	 * @return the instance
	 */
	public static SLNStyle getInstance() {
		// Double-checked locking: the volatile field lets the first check run without locking, and
		// the second check inside the lock makes sure only one instance is created.
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				if (fInstance == null) {
					fInstance = new SLNStyle(SLNDTPlugin.getInstance());
				}
			}
		}
		return fInstance;
	}

	/**
	 * Instantiates the style and listens to the plugin's preference changes
	 * 
	 * @param plugin
	 *            should be the SLNDT plugin
	 */
	public SLNStyle(AbstractUIPlugin plugin) {
		// The listener is registered on the plugin's preference store for the whole life of this
		// style, until refresh is called.
		fPreferenceListener = new HighlightPreferenceListener();
		this.fPlugin = plugin;
		this.fStore = fPlugin.getPreferenceStore();
		this.fStore.addPropertyChangeListener(fPreferenceListener);
	}

	/**
	 * After refresh, cached tokens no longer follow preference changes.
	 */
	public void refresh() {
		fStore.removePropertyChangeListener(fPreferenceListener);
		fPreferenceListener = null;
	}

	public boolean isBold() {
		// The flag is loaded lazily from the store on first use. After that it changes only
		// through handlePropertyChange.
		if (fSemanticHighlight != null) {
			return fSemanticHighlight;
		} else {
			fSemanticHighlight = fStore
					.getBoolean("highlight.semantic.value");
			return fSemanticHighlight;
		}
	}

	public boolean isItalic() {
		if (fTemplateIdentifierHighlight != null) {
			return fTemplateIdentifierHighlight;
		} else {
			fTemplateIdentifierHighlight = fStore
					.getBoolean("highlight.template_id.value");
			return fTemplateIdentifierHighlight;
		}
	}

	public boolean isUnderlined() {
		if (fXTemplateIdentifierHighlight != null) {
			return fXTemplateIdentifierHighlight;
		} else {
			fXTemplateIdentifierHighlight = fStore
					.getBoolean("highlight.x_template_id.value");
			return fXTemplateIdentifierHighlight;
		}
	}

	public void resetToDefaults() {
		Iterator<Entry<String, Token>> it = this.fTokenMap.entrySet()
				.iterator();
		while (it.hasNext()) {
			Entry<String, Token> pair = it.next();
			String key = pair.getKey();
			Token token = pair.getValue();
			// The style is built from the "<key>.bold" and "<key>.italic" booleans. The color
			// comes from "<key>.color", and the background is left null.
			int style = 0;
			if (this.fStore.getBoolean(key + ".bold"))
				style |= SWT.BOLD;
			if (this.fStore.getBoolean(key + ".italic"))
				style |= SWT.ITALIC;
			// Comment hyperlinks are underlined
			if (key.contains("highlight.comment_hyperlink")) {
				style |= TextAttribute.UNDERLINE;
			}
			token.setData(new TextAttribute(DVTColorUtil.INSTANCE
					.getColor(PreferenceConverter.getColor(this.fStore, key
							+ ".color")), null, style));
		}
	}

	@Override
	public IToken getToken(String key) {
		// The first request for a key builds its token and caches it. Later requests return the
		// cached token unchanged.
		Token res = this.fTokenMap.get(key);
		if (res != null)
			return res;
		int style = 0;
		if (this.fStore.getBoolean(key + ".bold"))
			style |= SWT.BOLD;
		if (this.fStore.getBoolean(key + ".italic"))
			style |= SWT.ITALIC;
		// Comment hyperlinks are underlined
		if (key.contains("highlight.comment_hyperlink")) {
			style |= TextAttribute.UNDERLINE;
		}
		res = new Token(new TextAttribute(DVTColorUtil.INSTANCE
				.getColor(PreferenceConverter.getColor(this.fStore, key
						+ ".color")), null, style));
		this.fTokenMap.put(key, res);
		return res;
	}

	private class HighlightPreferenceListener implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			// Preferences whose names do not start with "highlight" are ignored.
			if (!event.getProperty().startsWith("highlight")) {
				return;
			}
			handlePropertyChange(new PropertyChangeEvent(event.getSource(),
					event.getProperty(), event.getOldValue(), event.getNewValue()));
		}
	}

	/**
	 * @param event
	 *            event which changed the syntax colors
	 */
	public void handlePropertyChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		if (property.endsWith(".color")) {
			adaptColorChange(
					fTokenMap.get(property.substring(0, property.length()
							- ".color".length())), event);
		} else if (property.endsWith(".bold")) {
			adaptToStyleChange(
					fTokenMap.get(property.substring(0, property.length()
							- ".bold".length())), event, SWT.BOLD);
		} else if (property.endsWith(".italic")) {
			adaptToStyleChange(
					fTokenMap.get(property.substring(0, property.length()
							- ".italic".length())), event, SWT.ITALIC);
		} else if (property.endsWith(".semantic.value")) {
			// The new value may arrive as a Boolean or as the string "true". Anything else,
			// including null, counts as false.
			boolean eventValue = false;
			Object value = event.getNewValue();
			if (value instanceof Boolean) {
				eventValue = ((Boolean) value).booleanValue();
			} else if ("true".equals(value)) {
				eventValue = true;
			} 
			fSemanticHighlight = eventValue;
		} else if (property
				.endsWith(".x_template_id.value")) {
			boolean eventValue = false;
			Object value = event.getNewValue();
			if (value instanceof Boolean) {
				eventValue = ((Boolean) value).booleanValue();
			} else if ("true".equals(value)) {
				eventValue = true;
			}
			fXTemplateIdentifierHighlight = eventValue;
		} else if (property
				.endsWith(".template_id.value")) {
			boolean eventValue = false;
			Object value = event.getNewValue();
			if (value instanceof Boolean) {
				eventValue = ((Boolean) value).booleanValue();
			} else if ("true".equals(value)) {
				eventValue = true;
			}
			fTemplateIdentifierHighlight = eventValue;
		}
	}

	private void adaptColorChange(Token token, PropertyChangeEvent event) {
		if (token == null) {
			return;
		}

		// A color may arrive as an RGB or as its string form. If no RGB can be obtained, the token
		// keeps its current color.
		RGB rgb = null;
		Object value = event.getNewValue();
		if (value instanceof RGB) {
			rgb = (RGB) value;
		} else if (value instanceof String) {
			rgb = StringConverter.asRGB((String) value);
		}

		if (rgb != null) {

			Object data = token.getData();
			if (data instanceof TextAttribute) {
				TextAttribute oldAttr = (TextAttribute) data;
				// Only the foreground changes; the background and style are kept.
				token.setData(new TextAttribute(DVTColorUtil.INSTANCE
						.getColor(rgb), oldAttr.getBackground(), oldAttr
						.getStyle()));
			}
		}
	}

	private void adaptToStyleChange(Token token, PropertyChangeEvent event,
			int styleAttribute) {
		if (token == null) {
			return;
		}

		boolean eventValue = false;
		Object value = event.getNewValue();
		if (value instanceof Boolean) {
			eventValue = ((Boolean) value).booleanValue();
		} else if ("true".equals(value)) {
			eventValue = true;
		}

		Object data = token.getData();
		if (data instanceof TextAttribute) {
			TextAttribute oldAttr = (TextAttribute) data;
			// The bit is set or cleared only when it differs from the new value, so an unchanged
			// style does not replace the token's data.
			boolean activeValue = ((oldAttr.getStyle() & styleAttribute) == styleAttribute);
			if (activeValue != eventValue) {
				token.setData(new TextAttribute(oldAttr.getForeground(),
						oldAttr.getBackground(),
						(eventValue ? oldAttr.getStyle() | styleAttribute
								: oldAttr.getStyle() & ~styleAttribute)));
			}
		}
	}
}
