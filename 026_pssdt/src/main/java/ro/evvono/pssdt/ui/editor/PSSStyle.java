/*
 * Builds and caches syntax-highlighting colors and tokens for the PSS editor from the plugin
 * preference store. Each token key is a preference prefix whose ".color", ".bold" and ".italic"
 * entries give its text attribute. getToken creates tokens lazily into a static map, and
 * updateTokens rebuilds all of them. A listener registered in the constructor edits cached tokens
 * in place when a "highlight" preference changes, so anyone already holding a token sees the new
 * look. It also keeps two boolean flags current. dispose releases the colors and the listener.
 */
package ro.evvono.pssdt.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import ro.evvono.pssdt.core.PSSPlugin;

public class PSSStyle {
    
	/**
	 * One Color per distinct RGB, reused by every token; all of them are disposed in dispose.
	 */
	protected Map<RGB, Color> fColorTable= new HashMap<RGB, Color>(10);
	/**
	 * Static, so all instances share these tokens; tokens are mutated rather than replaced so
	 * existing holders pick up changes.
	 */
	private static HashMap<String, Token> fTokenMap = new HashMap<String, Token>();
	/**
	 * Null until first read; afterwards only the preference listener changes it.
	 */
	private static Boolean fSemanticHighlight;
	private static volatile PSSStyle fInstance;
	private HighlightPreferenceListener fPreferenceListener= new HighlightPreferenceListener();
	private IPreferenceStore fStore = PSSPlugin.getDefault().getPreferenceStore();
	private static Boolean fXTemplateIdentifierHighlight;

	private static final Object fSyncInstance = new Object();
	
	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static PSSStyle getInstance() {
		if (fInstance == null) {
			synchronized (fSyncInstance) {
				fInstance = new PSSStyle();
			}
		}
		return fInstance;
	}

	/**
	 * Registers the preference listener; dispose must be called to unregister it.
	 */
	public PSSStyle() {
		fStore.addPropertyChangeListener(fPreferenceListener);
	}

	public void dispose() {
		
		Iterator<Color> e = fColorTable.values().iterator();
		while (e.hasNext())
			e.next().dispose();
		
		fStore.removePropertyChangeListener(fPreferenceListener);
		fPreferenceListener= null;
	}
	
	/**
	 * Gets the "Semantic Highlight" preference value
	 * 
	 * @return The "Semantic Highlight" preference value
	 */
	public boolean isSemanticHighlightEnabled() {
		if (fSemanticHighlight != null) {
			return fSemanticHighlight;
		}
		IPreferenceStore store = PSSPlugin.getDefault().getPreferenceStore();
		fSemanticHighlight = store.getBoolean("highlight.semantic.value");
		return fSemanticHighlight;
	}

	/**
	 * Gets the "X_TEMPLATE" identifier preference value
	 * 
	 * @return the "X_TEMPLATE" identifier preference value
	 */
	public boolean isXTemplateIdentifierHighlightEnabled() {
		if (fXTemplateIdentifierHighlight != null) {
			return fXTemplateIdentifierHighlight;
		}
		fXTemplateIdentifierHighlight = fStore.getBoolean("highlight.x_template_id.value");
		return fXTemplateIdentifierHighlight;
	}

	/**
	 * Uses Display.getCurrent(), so this must run on the UI thread, where that display is
	 * available.
	 */
	public Color getColor(RGB rgb) {
		Color color= fColorTable.get(rgb);
		if (color == null) {
			color= new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}
	
	public void updateTokens() {
		Iterator<Map.Entry<String, Token>> it = fTokenMap.entrySet().iterator();
  	
		while(it.hasNext()) {
			IPreferenceStore store= PSSPlugin.getDefault().getPreferenceStore();
			Map.Entry<String, Token> pair = it.next();
			String key = pair.getKey();
			
			// SWT.NORMAL is 0, so the OR only adds the flags that are set: bold true and italic
			// false gives just SWT.BOLD. Only keys containing "highlight.comment_hyperlink" get an
			// underline.
			pair.getValue().setData(
				new TextAttribute(
					getColor(PreferenceConverter.getColor(store, key + ".color" )), 
					null, 
					(store.getBoolean(key + ".bold") ? SWT.BOLD  : SWT.NORMAL ) |
					(store.getBoolean(key + ".italic") ? SWT.ITALIC  : SWT.NORMAL ) | 
					(key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : SWT.NORMAL) 
				)
			)
		;
		}	
	}
	public IToken getToken(String key) {
		
		Token res= fTokenMap.get(key);
		if (res != null) {
			return res;
		}

		IPreferenceStore store = PSSPlugin.getDefault().getPreferenceStore();
		res = new Token(new TextAttribute(getColor(PreferenceConverter.getColor(store, key + ".color" )), null,
						(store.getBoolean(key + ".bold") ? SWT.BOLD  : SWT.NORMAL ) |
						(store.getBoolean(key + ".italic") ? SWT.ITALIC  : SWT.NORMAL ) | 
						(key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : SWT.NORMAL) 
				));
		// Stored so that later calls and the preference listener find this same token by its key.
		fTokenMap.put(key, res);
		return res;
	}
	
	private class HighlightPreferenceListener implements IPropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			// preference change affecting highlighting of syntax elements?
			if(!event.getProperty().startsWith("highlight"))
				return;
			adaptToPreferenceChange(event);
		}
	}
	
	/**
	 * Adapts to changes in the preferences that affect the highlighting of
	 * syntax elements.
	 * 
	 * @param event the property change event
	 */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		String propertyName = event.getProperty();

		// Stripping the suffix gives the token key, e.g. "highlight.keyword.color" becomes
		// "highlight.keyword"; a key never requested through getToken maps to null and is ignored.
		if(propertyName.endsWith(".color")) {		
			adaptColorChange(fTokenMap.get(propertyName.substring(0, propertyName.length() - ".color".length())), event);

		}
		else if (propertyName.endsWith(".bold")) {
			adaptToStyleChange(fTokenMap.get(propertyName.substring(0, propertyName.length() - ".bold".length())), event, SWT.BOLD);
		}
		else if (propertyName.endsWith(".italic")) {
			adaptToStyleChange(fTokenMap.get(propertyName.substring(0, propertyName.length() - ".italic".length())), event, SWT.ITALIC);
		}
		else if (propertyName.endsWith(".semantic.value")) {
			// The new value may arrive as a Boolean or as the string IPreferenceStore.TRUE;
			// anything else counts as false.
			boolean eventValue = false;
			Object value = event.getNewValue();
			if (value instanceof Boolean) {
				eventValue = ((Boolean) value).booleanValue();
			}
			else if (IPreferenceStore.TRUE.equals(value))
				eventValue = true;
			fSemanticHighlight = eventValue ? true : false;
		}
		else if (propertyName.endsWith(".x_template_id.value")) {
			boolean eventValue = false;
			Object value = event.getNewValue();
			if (value instanceof Boolean) {
				eventValue = ((Boolean) value).booleanValue();
			}
			else if (IPreferenceStore.TRUE.equals(value))
				eventValue = true;
			fXTemplateIdentifierHighlight = eventValue ? true : false;
		}
	}
	
	private void adaptColorChange(Token token, PropertyChangeEvent event) {	
		// No cached token means nothing is displayed with this key yet, so there is nothing to
		// update.
		if(token == null)
			return;
		
		RGB rgb = null;
		Object value = event.getNewValue();
		if(value instanceof RGB)
			rgb = (RGB) value;
		else if(value instanceof String)
			rgb = StringConverter.asRGB((String) value);
		
		if(rgb != null) {

			Object data = token.getData();
			if(data instanceof TextAttribute) {
	
				TextAttribute oldAttr = (TextAttribute) data;
				// Only the foreground changes; background and style bits are kept from the old
				// attribute.
				token.setData(new TextAttribute(getColor(rgb), oldAttr.getBackground(), oldAttr.getStyle()));
			}
		}

	}
	
	private void adaptToStyleChange(Token token, PropertyChangeEvent event, int styleAttribute) {
		
		if(token == null)
			return;
		
		boolean eventValue = false;
		Object value = event.getNewValue();
		if(value instanceof Boolean)
			eventValue = ((Boolean)value).booleanValue();
		else if(IPreferenceStore.TRUE.equals(value))
			eventValue = true;
				
		Object data = token.getData();
		if(data instanceof TextAttribute) {					
			
			TextAttribute oldAttr = (TextAttribute)data;
			// Example: the old style is BOLD|ITALIC, styleAttribute is ITALIC and the event is
			// false. The style is active but not wanted, so the new style is BOLD. Equal values
			// leave the token untouched.
			boolean activeValue = (oldAttr.getStyle() & styleAttribute) == styleAttribute;
			if (activeValue != eventValue)
				token.setData(new TextAttribute(oldAttr.getForeground(), oldAttr.getBackground(), eventValue?oldAttr.getStyle() | styleAttribute:oldAttr.getStyle() & ~styleAttribute));

		}
		
	}
}
