package ro.evvono.vhdldt.ui.editor;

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
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.vhdldt.core.VhdlPlugin;

public class VhdlStyle {

  // Caches for tokens and preferences
  private static HashMap<String, Token> tokenCache = new HashMap<>();

  //semantic highlighting
  private static Boolean semanticHighlighting = null;
  
  /**
   * Lazily created singleton guarded by double-checked locking; volatile keeps other threads from
   * seeing a half-built instance.
   */
  private static volatile VhdlStyle instance = null;
  private HighlightPreferenceListener preferenceListener = new HighlightPreferenceListener();
  private IPreferenceStore preferenceStore = VhdlPlugin.getInstance().getLsPreferenceStore();
  
  
  public static VhdlStyle getInstance()
  {
    if (instance == null) {
      // lock is a static final field initialized during class init, so it is set before any call
      // can reach here.
      synchronized (lock) {
        if (instance == null) {
          instance = new VhdlStyle();
        }
      }
    }
    return instance;
  }
  
  private static Boolean templateIdHighlighting;
  private static final Object lock = new Object();

  public VhdlStyle()
  {
    // Every construction registers a listener. The constructor is public, so extra instances also
    // listen until dispose is called.
    this.preferenceStore.addPropertyChangeListener(this.preferenceListener);
  }
  
  public void dispose()
  {
    this.preferenceStore.removePropertyChangeListener(this.preferenceListener);
    this.preferenceListener = null;
  }
  
  
  public boolean isSemanticHighlighting() {
    // The value is cached statically after the first read; later changes arrive through
    // handlePropertyChange.
    if (VhdlStyle.semanticHighlighting != null)
    {
      return VhdlStyle.semanticHighlighting.booleanValue();
    }
    
    final boolean isSemantic =
        VhdlPlugin.getInstance().getLsPreferenceStore().getBoolean("highlight.semantic.value");

    VhdlStyle.semanticHighlighting = Boolean.valueOf(isSemantic);
    return isSemantic;
  }
  
  public boolean isTemplateIdHighlighting()
  {
    if (VhdlStyle.templateIdHighlighting != null)
    {
      return VhdlStyle.templateIdHighlighting.booleanValue();
    }
    
    final boolean isTemplateId = this.preferenceStore.getBoolean("highlight.x_template_id.value");
    VhdlStyle.templateIdHighlighting = isTemplateId;
    return isTemplateId;
  }
  
  /**
   * Updates all cached tokens from the highlight preferences.
   */
  @SuppressWarnings("unchecked")
  public void updateAllTokens()
  {
    // for each style
    final Iterator<?> it = tokenCache.entrySet().iterator();
    // Rebuilds the attributes of every cached token in place, so scanners holding these token
    // objects see the new style.
    while (it.hasNext())
    {
      // update the style:
      final IPreferenceStore preferenceStore = VhdlPlugin.getInstance().getLsPreferenceStore();
      
      final Map.Entry<String, Token> entry = (Map.Entry<String, Token>) it.next();
      final String styleKey = entry.getKey();
      
      final RGB rgb = PreferenceConverter.getColor(preferenceStore, styleKey + ".color"); //$NON-NLS-1$
      final Token token = entry.getValue();
      
      final boolean bold = preferenceStore.getBoolean(styleKey + ".bold"); //$NON-NLS-1$
      final boolean italic = preferenceStore.getBoolean(styleKey + ".italic");
      
      // Hyperlink styles are underlined both here and in getToken.
      final boolean hyperlink = styleKey.contains("highlight.comment_hyperlink");
      
      token.setData(new TextAttribute(
          DVTColorUtil.INSTANCE.getColor(rgb),
          null,
          0
          | (bold?SWT.BOLD:SWT.NORMAL)
          | (italic?SWT.ITALIC:SWT.NORMAL)
          | (hyperlink?TextAttribute.UNDERLINE:SWT.NORMAL))
      );
    }
  }

  @SuppressWarnings("unchecked")
  public IToken getToken(String styleKey)
  {
    // get token from cache
    final Token token = tokenCache.get(styleKey);
    
    // Tokens are shared per style key, so a style change updates every scanner that uses that key.
    if (token != null)
    {
      // token exists in cache
      return token;
    }
    else // this is the first time asked for this one
    {
      // retrieve RGB value from preferences
      final IPreferenceStore preferenceStore = VhdlPlugin.getInstance().getLsPreferenceStore();
      final RGB rgb = PreferenceConverter.getColor(preferenceStore, styleKey + ".color"); //$NON-NLS-1$
      final boolean bold = preferenceStore.getBoolean(styleKey + ".bold"); //$NON-NLS-1$
      final boolean italic = preferenceStore.getBoolean(styleKey + ".italic"); //$NON-NLS-1$
      
      boolean hyperlink = styleKey.contains("highlight.comment_hyperlink");
      
      // prepare the token
      final Token tempToken = new Token(new TextAttribute(
          // create a color using RGB from Color cache
          DVTColorUtil.INSTANCE.getColor(rgb),
          //background
          null,
          //style
          0
          | (bold?SWT.BOLD:SWT.NORMAL)
          | (italic?SWT.ITALIC:SWT.NORMAL)
          | (hyperlink?TextAttribute.UNDERLINE:SWT.NORMAL)
          ));
      
      // store token in cache
      tokenCache.put(styleKey, tempToken);
      return tempToken;
    }
  }

  /**
   * Listens to highlight preference changes.
   */
  private class HighlightPreferenceListener implements IPropertyChangeListener {

    @Override
    public void propertyChange(PropertyChangeEvent event) {
      // Only preferences whose names start with "highlight" are forwarded.
      if (event.getProperty().startsWith("highlight")) {
        // this is a highlight preference
      } else {
        return;
      }
      handlePropertyChange(event);
    }
    
  }

  /**
   * Manages the token additions/updates 
   * 
   * @param event
   */
  public void handlePropertyChange(PropertyChangeEvent event) {
    String preferenceName = event.getProperty();
    // extract property from preference name
    String property = preferenceName.replaceFirst(".((color)|(bold)|(italic))", "");
    // Styles not yet cached are ignored, because the update methods return on a null token.
    if (preferenceName.endsWith(".color")) {
      // color has changed
      updateTokenColor(tokenCache.get(property), event);
      
    }
    else if (preferenceName.endsWith(".bold")) {
      // bold-ness changed
      updateTokenStyle(tokenCache.get(property), event, SWT.BOLD);
    }
    else if (preferenceName.endsWith(".italic")) {
      // italic-ness changed
      updateTokenStyle(tokenCache.get(property), event, SWT.ITALIC);
      
    }
    
    else if (preferenceName.endsWith(".semantic.value")) {
      // check for semantic highlighting
      boolean semanticValue = false;
      Object newValue = event.getNewValue();
      // The new value may come as a Boolean or as the string "true"; anything else means false.
      if (newValue instanceof Boolean) {
        semanticValue = ((Boolean) newValue).booleanValue();
      } else if ("true".equals(newValue)) {
        semanticValue = true;
      }
      semanticHighlighting = Boolean.valueOf(semanticValue);
    }
    else if (preferenceName.endsWith(".x_template_id.value")) {
      // check for template id highlighting
      boolean explicitValue = false;
      final Object newValue = event.getNewValue();
      if (newValue instanceof Boolean) {
        explicitValue = ((Boolean) newValue).booleanValue();
      } else if ("true".equals(newValue)) {
        explicitValue = true;
      }
      templateIdHighlighting = explicitValue;
    }
  }

  /**
   * Updates a token's color when the corresponding preference is changed.
   * 
   * @param token
   * @param event
   */
  private void updateTokenColor(Token token, PropertyChangeEvent event) {
    if (token == null)
      return;
    RGB rgb = null;
    Object newValue = event.getNewValue();
    // Only the color changes; background and style bits are kept. Values that are neither RGB nor
    // String are ignored.
    if (newValue instanceof RGB) {
      rgb = (RGB) newValue;
    } else if (newValue instanceof String) {
      rgb = StringConverter.asRGB((String) newValue);
    }
    if (rgb != null && token.getData() instanceof TextAttribute) {
      TextAttribute data = (TextAttribute) (token.getData());
      token.setData(new TextAttribute(
          // new color
          DVTColorUtil.INSTANCE.getColor(rgb),
          // preserve background
          data.getBackground(),
          // preserve style
          data.getStyle()));
    }
  }

  /**
   * Updates a token's style (bold, italic, etc) when the corresponding preference is changed.
   * 
   * @param token
   * @param event
   * @param attribute
   */
  private void updateTokenStyle(Token token, PropertyChangeEvent event, int attribute) {
    if (token == null)
      return;
    boolean bool = false; // new value, either true, or false
    Object newValue = event.getNewValue();
    if (newValue instanceof Boolean) {
      bool = ((Boolean) newValue).booleanValue();
    } else if ("true".equals(newValue)) {
      bool = true;
    }
    if (token.getData() instanceof TextAttribute) {
      TextAttribute data = (TextAttribute) (token.getData());
      // Changes the token only when the bit's state differs. For example, with style BOLD|ITALIC
      // and italic turned off, the result is BOLD.
      if (((data.getStyle() & attribute) == attribute) != bool) {
        // attribute state has changed
        token.setData(new TextAttribute(
            // the same color
            data.getForeground(),
            // and the same background
            data.getBackground(),
            // manipulate style: add or remove the <attribute>
            bool ? data.getStyle() | attribute : data.getStyle() & ~attribute));
      }
    }
  }

}
