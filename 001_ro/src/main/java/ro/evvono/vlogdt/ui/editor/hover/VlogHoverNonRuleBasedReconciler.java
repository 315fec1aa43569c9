/*
 * Gives a whole partition a single color, with no token scanning. Any damage is widened to the
 * entire partition, and repair adds one style range over the region using the text attribute that
 * the color manager returns for the configured key. The hover configuration uses it for literal
 * and escaped-identifier partitions.
 */
package ro.evvono.vlogdt.ui.editor.hover;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationDamager;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.custom.StyleRange;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.ui.editor.VlogStyle;

public class VlogHoverNonRuleBasedReconciler implements IPresentationDamager, IPresentationRepairer {

  protected IDocument fDocument;
  protected VlogStyle fColorManager;
  protected String fType;

  public VlogHoverNonRuleBasedReconciler(VlogStyle p_colorManager, String p_type) {
    super();
    // The color manager must be non-null or Assert throws at construction, while the key may be
    // anything because it is only looked up at repair time.
    Assert.isNotNull(p_colorManager);
    fColorManager = p_colorManager;
    fType = p_type;
  }

  public void setDocument(IDocument p_document) {
    fDocument = p_document;
  }

  public IRegion getDamageRegion(ITypedRegion p_partition, DocumentEvent p_evt, boolean p_documentPartitioningChanged) {
    // Returning the partition means any edit restyles all of it, which is enough when the whole
    // partition has one color.
    return p_partition;
  }

  public void createPresentation(TextPresentation p_presentation, ITypedRegion p_region) {
    try {
      // If the token's data is not a TextAttribute, the ClassCastException is caught and logged
      // below, and the region is left unstyled.
      TextAttribute attr = (TextAttribute) fColorManager.getToken(fType).getData();
      addRange(p_presentation, p_region.getOffset(), p_region.getLength(), attr);
    }
    catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
    }
  }

  protected void addRange(TextPresentation p_presentation, int p_offset, int p_length, TextAttribute p_attr) {
    // A null attribute adds no range, so the region keeps the widget's default style. Otherwise a
    // region at offset 10 with length 5 gets one range covering characters 10 to 14.
    if (p_attr != null) {
      p_presentation.addStyleRange(new StyleRange(p_offset, p_length, p_attr.getForeground(), p_attr.getBackground(),
          p_attr.getStyle()));
    }
  }
}
