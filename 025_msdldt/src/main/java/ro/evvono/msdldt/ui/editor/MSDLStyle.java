/*
 * Supplies syntax-highlighting tokens whose text attributes are read from the preference keys
 * key.color, key.bold and key.italic, and keeps them current as preferences change. getToken
 * creates and caches one Token per key, and SWT colors are cached per RGB and disposed in dispose.
 * A listener registered in the constructor forwards changes to properties starting with
 * "highlight" to adaptToPreferenceChange. That method replaces the data of the existing Token
 * object, so scanners holding the token pick up the new style. Three boolean flags are read lazily
 * from the store and refreshed from change events.
 */
package ro.evvono.msdldt.ui.editor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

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

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.msdldt.core.MSDLPlugin;

public class MSDLStyle {

	/**
	 * Maps RGB objects to SWT Colors.
	 */
	protected Map<RGB, Color> fColorTable = new HashMap<RGB, Color>(10);
	
	/**
	 * Keyed by the preference base key; each Token object is shared and its data is replaced in
	 * place on updates.
	 */
	private HashMap<String, Token> fTokenMap = new HashMap<String, Token>();
	
	/**
	 * Null means the preference has not been read yet; the same holds for the two template flags.
	 */
	private Boolean fSemanticHighlight;
	private static volatile MSDLStyle fInstance = null;
	private HighlightPreferenceListener fPreferenceListener = new HighlightPreferenceListener();
	 
	private IPreferenceStore fStore = MSDLPlugin.getInstance().getPreferenceStore();
	
	private Boolean fTemplateIdentifierHighlight;
	private Boolean fXTemplateIdentifierHighlight;
	
	/**
	 * Used to derive a token key from a changed property name, so that the token stored under a
	 * base key is found from its color, bold or italic property.
	 */
	private static final Pattern pattern = Pattern.compile(".((color)|(bold)|(italic))");
	
	private static final Object fSyncInstance = new Object();
	
	public static MSDLStyle getInstance() {
		if(fInstance == null) {
			synchronized (fSyncInstance) {
				if(fInstance == null) {
					fInstance = new MSDLStyle();
				}
			}			
		}
				
		return fInstance;
	}
	
	/**
	 * Each instance registers its own listener on the plugin's preference store, and dispose
	 * removes it.
	 */
	public MSDLStyle() {
		fStore.addPropertyChangeListener(fPreferenceListener);
	}
	
	/**
	 * Disposes every cached SWT color and unregisters the preference listener.
	 */
	public void dispose() {
		Iterator<Color> colorIterator = fColorTable.values().iterator();
		
		while(colorIterator.hasNext()) {
			colorIterator.next().dispose();
		}
		
		fStore.removePropertyChangeListener(fPreferenceListener);
		fPreferenceListener = null;
	}
	
	/**
	 * Is semantic highlighting enabled
	 * 
	 * @return <code>true</code> if semantic highlighting is enabled
	 */
	public boolean isSemanticHighlightEnabled() {
		// After the first read the value comes from the field, which adaptToPreferenceChange keeps
		// updated.
		if(fSemanticHighlight != null) {
			return fSemanticHighlight;
		}
		
		IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
		fSemanticHighlight = store.getBoolean("highlight.semantic.value");
		
		return fSemanticHighlight;
	}
	
	public boolean isTemplateIdentifierHighlightEnabled(){
		if(fTemplateIdentifierHighlight != null) {
			return fTemplateIdentifierHighlight;
		}
		
		fTemplateIdentifierHighlight = fStore.getBoolean("highlight.template_id.value");
		
		return fTemplateIdentifierHighlight;
	}
	
	public boolean isXTemplateIdentifierHighlightEnabled(){
		if(fXTemplateIdentifierHighlight != null) {
			return fXTemplateIdentifierHighlight;
		}
		
		fXTemplateIdentifierHighlight = fStore.getBoolean("highlight.x_template_id.value");
		
		return fXTemplateIdentifierHighlight;
	}
	
	/**
	 * Creates at most one Color per RGB. It must run on a UI thread, because Display.getCurrent()
	 * returns null on other threads.
	 */
	public Color getColor(RGB rgb) {
		Color color= fColorTable.get(rgb);
		if (color == null) {
			color= new Color(Display.getCurrent(), rgb);
			fColorTable.put(rgb, color);
		}
		return color;
	}
	
	/**
	 * Rebuilds the attribute of every cached token from the current store values.
	 */
	public void updateTokens() {
		Iterator<Map.Entry<String, Token>> iterator = fTokenMap.entrySet().iterator();
		
		while(iterator.hasNext()) {
			IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
			
			Map.Entry<String, Token> pair = iterator.next();
			String key = pair.getKey();
			Token token = pair.getValue();
			
			// Style flags are OR-ed: bold true and italic false gives SWT.BOLD, and keys
			// containing highlight.comment_hyperlink also get TextAttribute.UNDERLINE.
			token.setData(new TextAttribute(getColor(PreferenceConverter.getColor(store, key + ".color")), null, (store.getBoolean(key + ".bold") ? SWT.BOLD : SWT.NORMAL)
					| (store.getBoolean(key + ".italic") ? SWT.ITALIC : SWT.NORMAL)
					| (	key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : SWT.NORMAL)));
		}
	}
	
	/**
	 * Returns the cached token for the key or builds one from the store and caches it, so later
	 * lookups and preference updates share the same object.
	 */
	public IToken getToken(String key) {
		Token res = fTokenMap.get(key);
		if (res != null)
			return res;
		IPreferenceStore store = MSDLPlugin.getInstance().getPreferenceStore();
			
		res = new Token(new TextAttribute(getColor(PreferenceConverter.getColor(store, key + ".color")), null, (store.getBoolean(key + ".bold") ? SWT.BOLD : SWT.NORMAL)
				| (store.getBoolean(key + ".italic") ? SWT.ITALIC : SWT.NORMAL)
				| (	key.contains("highlight.comment_hyperlink") ? TextAttribute.UNDERLINE : SWT.NORMAL)) );
				
		fTokenMap.put(key, res);
		
		return res;
	}
	
	private class HighlightPreferenceListener implements IPropertyChangeListener
	{
		
		public void propertyChange(PropertyChangeEvent event) {
			if(!event.getProperty().startsWith("highlight")) {
				return;
			}
			
			adaptToPreferenceChange(event);
		}
	}

	/**
	 * Color, bold and italic changes for a key with no token yet are ignored. Flag values may
	 * arrive either as a Boolean or as the string "true".
	 */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		String tokenKey = DVTStringUtil.replaceFirst2(pattern, property, "");
		
		if(property.endsWith(".color")) {
			adaptColorChange(fTokenMap.get(tokenKey), event);
		} else if(property.endsWith(".bold")) {
			adaptToStyleChange(fTokenMap.get(tokenKey), event, SWT.BOLD);
		} else if(property.endsWith(".italic")) {
			adaptToStyleChange(fTokenMap.get(tokenKey), event, SWT.ITALIC);
		} else if(property.endsWith(".semantic.value")) {
			boolean eventValue = false;
			Object value = event.getNewValue();
			
			if(value instanceof Boolean) {
				eventValue = (Boolean) value;
			} else if("true".equals(value)) {
				eventValue = true;
			}
			
			fSemanticHighlight = eventValue;
		} else if(property.endsWith(".x_template_id.value")) {
			boolean eventValue = false;
			Object value = event.getNewValue();
			
			if(value instanceof Boolean) {
				eventValue = (Boolean) value;
			} else if("true".equals(value)) {
				eventValue = true;
			}
			
			fXTemplateIdentifierHighlight = eventValue;
		} else if(property.endsWith(".template_id.value")) {
			boolean eventValue = false;
			Object value = event.getNewValue();
			
			if(value instanceof Boolean) {
				eventValue = (Boolean) value;
			} else if("true".equals(value)) {
				eventValue = true;
			}
			
			fTemplateIdentifierHighlight = eventValue;
		}
	}

	/**
	 * Only the foreground changes; the background and style of the old attribute are kept.
	 */
	private void adaptColorChange(Token token, PropertyChangeEvent event) {
		if(token == null) {
			return;
		}
				
		RGB rgb= null;
		Object value= event.getNewValue();
		if (value instanceof RGB) {
			rgb= (RGB) value;
		} else if (value instanceof String) {
			rgb= StringConverter.asRGB((String) value);
		}
		if (rgb != null) {
			Object data= token.getData();
			if (data instanceof TextAttribute) {
				TextAttribute oldAttr= (TextAttribute) data;
				token.setData(new TextAttribute(getColor(rgb), oldAttr.getBackground(), oldAttr.getStyle()));
			}
		}
	}
	
	/**
	 * The attribute is rebuilt only when the flag actually changes. For example, an old style of
	 * BOLD|ITALIC (3) with italic turned off becomes 3 & ~2 = 1.
	 */
	private void adaptToStyleChange(Token token, PropertyChangeEvent event, int styleAttribute) {
		if(token == null) {
			return;
		}
		
		boolean eventValue= false;
		Object value= event.getNewValue();
		if (value instanceof Boolean) {
			eventValue= ((Boolean) value).booleanValue();
		} else if (IPreferenceStore.TRUE.equals(value)) {
			eventValue= true;
		}
		
		Object data= token.getData();
		if (data instanceof TextAttribute) {
			TextAttribute oldAttr= (TextAttribute) data;
			boolean activeValue= (oldAttr.getStyle() & styleAttribute) == styleAttribute;
			if (activeValue != eventValue)
				token.setData(new TextAttribute(oldAttr.getForeground(), oldAttr.getBackground(), eventValue ? oldAttr.getStyle() | styleAttribute : oldAttr.getStyle() & ~styleAttribute));
		}
	}
}
