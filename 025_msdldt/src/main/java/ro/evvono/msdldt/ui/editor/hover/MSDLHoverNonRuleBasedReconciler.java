/*
 * Colors an entire partition of the hover viewer with one fixed style, looked up from the color
 * manager by the token key given at construction. The damager side marks the whole partition as
 * changed. The repairer then adds a single style range covering that same region, so there is no
 * per-token scanning.
 */
package ro.evvono.msdldt.ui.editor.hover;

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
import ro.evvono.msdldt.ui.editor.MSDLStyle;

/**
 * Non-Rule Based scanner (damager/repairer) implementation for MSDL hover text viewer
 */
public class MSDLHoverNonRuleBasedReconciler implements IPresentationDamager, IPresentationRepairer{
	
	protected IDocument fDocument; 
    protected MSDLStyle fColorManager;
    protected String fType;
    
    /**
     * MSDL Hover Non-Rule Based reconciler constructor
     *
     * @param colorManager Color manager.
     * @param type Partition type.	
     */
    public MSDLHoverNonRuleBasedReconciler(MSDLStyle colorManager, String type) {
        super();
        // The color manager is required because every createPresentation call reads a token from
        // it; fType is not checked here.
        Assert.isNotNull(colorManager);
        this.fColorManager = colorManager;
        this.fType = type;
    }
    
    /*
     * @see org.eclipse.jface.text.presentation.IPresentationRepairer#setDocument(org.eclipse.jface.text.IDocument)
     */
    public void setDocument(IDocument document) {
        fDocument = document;
    }
    
    /*
     * @see org.eclipse.jface.text.presentation.IPresentationDamager#getDamageRegion(org.eclipse.jface.text.ITypedRegion, org.eclipse.jface.text.DocumentEvent, boolean)
     */
    public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent e, boolean documentPartitioningChanged) {        
        // Returning the full partition means any edit restyles the whole partition, which matches
        // createPresentation applying one range to the region it receives.
        return partition;
    }

    /*
     * @see org.eclipse.jface.text.presentation.IPresentationRepairer#createPresentation(org.eclipse.jface.text.TextPresentation, org.eclipse.jface.text.ITypedRegion)
     */
    public void createPresentation(TextPresentation presentation, ITypedRegion region) {        
        try {
	        // Any failure while resolving the token or casting its data is logged, and the
	        // presentation then gets no range for this region.
	        TextAttribute attr = (TextAttribute) fColorManager.getToken(fType).getData();
	        addRange(presentation, region.getOffset(), region.getLength(), attr);
        } catch (Exception e1) {
        	DVTLogger.INSTANCE.logError(e1);
        }
    }
 
    protected void addRange(TextPresentation presentation, int offset, int length, TextAttribute attr) {
	    // A token whose data is null adds no range, so that text keeps the viewer's default style.
	    if ( attr != null)
    		presentation.addStyleRange(new StyleRange(offset, length, attr.getForeground(),
    	    		attr.getBackground(), attr.getStyle()));
    }

}
