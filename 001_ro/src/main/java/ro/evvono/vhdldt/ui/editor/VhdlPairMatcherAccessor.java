/*
 * Adapts the shared bracket-matcher accessor to VHDL. It reads the VHDL partitioning and treats
 * PSL code regions as matching any current type.
 */
package ro.evvono.vhdldt.ui.editor;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.ui.editor.DVTPairMatcherAccessor;

public class VhdlPairMatcherAccessor extends DVTPairMatcherAccessor 
{
    public VhdlPairMatcherAccessor() {
        super();
        
        // This must equal the partitioning id the partitioner is registered under, or partitions
        // cannot be found.
        partitioningId = "__vhdl_partitioning";
        defaultType = IDocument.DEFAULT_CONTENT_TYPE;
    }
    
    @Override
    protected boolean isSameType(ITypedRegion region) {
        // A null region, or no current type yet, never matches.
        if (region==null || currentType==null)
            return false;
        
        // the partition type matches, or the region is PSL code
        return currentType.equals(region.getType())
                || "__vhdl_psl_code".equals(region.getType());
    }
}
