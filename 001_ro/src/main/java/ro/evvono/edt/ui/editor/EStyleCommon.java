/*
 * Keeps an editor's highlighting tokens in step with a plugin preference store. The constructor
 * registers a listener that forwards each property whose name starts with highlight to
 * handlePropertyChange. That method either finds the cached token by stripping the .color, .bold
 * or .italic suffix and rebuilds its TextAttribute, or records one of three boolean flags. The
 * flags are read lazily from the store on first query and then served from fields that change
 * events keep current. resetToDefaults rebuilds every cached token from the store's current
 * values, and refresh detaches the listener.
 */
package ro.evvono.edt.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.edt.base.ui.editor.IEStyle;

public abstract class EStyleCommon implements IEStyle {

	/**
	 * The cached tokens, keyed by preference key.
	 */
	protected final HashMap<String, Token> tokens = new HashMap<String, Token>();

	/**
	 * Cached value of the semantic highlighting preference.
	 */
	protected Boolean semanticValue;
	/**
	 * Cached value of the template identifier highlighting preference.
	 */
	protected Boolean templateIdValue;
	/**
	 * Cached value of the external template identifier highlighting
	 * preference.
	 */
	protected Boolean xTemplateIdValue;

	/**
	 * The plugin.
	 */
	protected AbstractUIPlugin plugin;

	/**
	 * Listens to changes to highlight preferences.
	 */
	protected HighlightPreferenceListener preferenceListener = new HighlightPreferenceListener();

	/**
	 * The preference store.
	 */
	protected IPreferenceStore preferenceStore;

	/**
	 * The listener is attached at once, so changes made after construction reach tokens already
	 * cached, while tokens created later read current values when they are built.
	 */
	protected EStyleCommon(AbstractUIPlugin plugin) {
		this.plugin = plugin;
		preferenceStore = this.plugin.getPreferenceStore();
		preferenceStore.addPropertyChangeListener(preferenceListener);
	}

	@Override
	public void refresh() {
		// After this call, preference changes no longer reach the tokens or the three flags.
		preferenceStore.removePropertyChangeListener(preferenceListener);
		preferenceListener = null;
	}

	@Override
	public boolean isBold() {
		// Returns the semantic highlighting preference, reading the store only while the cached
		// value is null; later changes arrive through handlePropertyChange.
		if (semanticValue != null) {
			return semanticValue;
		}
		semanticValue = preferenceStore.getBoolean("highlight.semantic.value");
		return semanticValue;
	}

	@Override
	public boolean isItalic() {
		// Same lazy read, for the template identifier preference.
		if (templateIdValue != null) {
			return templateIdValue;
		}
		templateIdValue = preferenceStore.getBoolean("highlight.template_id.value");
		return templateIdValue;
	}

	@Override
	public boolean isUnderlined() {
		// Same lazy read, for the external template identifier preference.
		if (xTemplateIdValue != null) {
			return xTemplateIdValue;
		}
		xTemplateIdValue = preferenceStore.getBoolean("highlight.x_template_id.value");
		return xTemplateIdValue;
	}

	@Override
	public void resetToDefaults() {
		// Only tokens already in the map are rebuilt. Each keeps its Token object and gets a new
		// TextAttribute with no background, so anyone holding a token sees the change.
		for (Map.Entry<String, Token> stringTokenEntry : tokens.entrySet()) {

			String key = stringTokenEntry.getKey();

			stringTokenEntry.getValue().setData(new TextAttribute(
					DVTColorUtil.INSTANCE
							.getColor(PreferenceConverter.getColor(preferenceStore, key + ".color")),
					null, (preferenceStore.getBoolean(key + ".bold") ? SWT.BOLD : SWT.NORMAL)
							| (preferenceStore.getBoolean(key + ".italic") ? SWT.ITALIC : SWT.NORMAL)
							| (key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : 0)));

		}
	}

	/**
	 * The preferences listener.
	 */
	private class HighlightPreferenceListener implements IPropertyChangeListener {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Properties outside the highlight prefix are ignored, so unrelated preferences in the
			// same store do not touch tokens.
			if (!event.getProperty().startsWith("highlight")) {
				return;
			}

			handlePropertyChange(new PropertyChangeEvent(event.getSource(), event.getProperty(), event.getOldValue(),
					event.getNewValue()));
		}
	}

	@Override
	public void handlePropertyChange(PropertyChangeEvent event) {
		// Suffix order matters: .x_template_id.value is tested before .template_id.value because
		// the latter is also a suffix of the former; otherwise highlight.x_template_id.value would
		// set templateIdValue.
		String property = event.getProperty();
		if (property.endsWith(".color")) {
			// Stripping the suffix gives the token key, so a property k.color looks up k; a key
			// with no cached token is ignored in applyColor.
			applyColor(tokens.get(property.substring(0, property.length() - ".color".length())),
					event);
		} else if (property.endsWith(".bold")) {
			applyStyleFlag(tokens.get(property.substring(0, property.length() - ".bold".length())),
					event, SWT.BOLD);
		} else if (property.endsWith(".italic")) {
			applyStyleFlag(tokens.get(property.substring(0, property.length() - ".italic".length())),
					event, SWT.ITALIC);
		} else if (property.endsWith(".semantic.value")) {
			// The new value may be a Boolean or the string true; anything else, including null,
			// counts as false.
			boolean value = false;
			Object _value = event.getNewValue();
			if (_value instanceof Boolean) {
				value = (Boolean) _value;
			} else if ("true".equals(_value)) {
				value = true;
			}
			semanticValue = value;
		} else if (property.endsWith(".x_template_id.value")) {
			boolean value = false;
			Object _value = event.getNewValue();
			if (_value instanceof Boolean) {
				value = (Boolean) _value;
			} else if ("true".equals(_value)) {
				value = true;
			}
			xTemplateIdValue = value;
		}

		else if (property.endsWith(".template_id.value")) {
			boolean value = false;
			Object _value = event.getNewValue();
			if (_value instanceof Boolean) {
				value = (Boolean) _value;
			} else if ("true".equals(_value)) {
				value = true;
			}
			templateIdValue = value;
		}
	}

	/**
	 * Accepts the new color as an RGB or as a string parsed by StringConverter. Any other value,
	 * or token data that is not a TextAttribute, leaves the token unchanged; otherwise the
	 * background and style are kept.
	 */
	private void applyColor(Token token, PropertyChangeEvent event) {
		if (token == null) {
			return;
		}

		RGB rgb = null;
		Object value = event.getNewValue();
		if (value instanceof RGB) {
			rgb = (RGB) value;
		} else if (value instanceof String) {
			rgb = StringConverter.asRGB((String) value);
		}

		if (rgb == null) {
			return;
		}

		if (token.getData() instanceof TextAttribute) {
			TextAttribute oldAttr = (TextAttribute) token.getData();
			token.setData(new TextAttribute(DVTColorUtil.INSTANCE.getColor(rgb), oldAttr.getBackground(),
					oldAttr.getStyle()));
		}
	}

	/**
	 * Sets or clears one style bit while keeping both colors, replacing the attribute only when
	 * the bit actually changes. For example, old style SWT.BOLD|SWT.ITALIC with flag SWT.ITALIC
	 * and value false gives SWT.BOLD.
	 */
	private void applyStyleFlag(Token token, PropertyChangeEvent event, int flag) {
		if (token == null) {
			return;
		}

		boolean value = false;
		Object _value = event.getNewValue();
		if (_value instanceof Boolean) {
			value = (Boolean) _value;
		} else if ("true".equals(_value)) {
			value = true;
		}
		if (token.getData() instanceof TextAttribute) {
			TextAttribute old = (TextAttribute) token.getData();
			boolean oldValue = (old.getStyle() & flag) == flag;

			if (oldValue != value) {
				token.setData(new TextAttribute(old.getForeground(), old.getBackground(),
						value ? old.getStyle() | flag : old.getStyle() & ~flag));
			}
		}
	}

}
