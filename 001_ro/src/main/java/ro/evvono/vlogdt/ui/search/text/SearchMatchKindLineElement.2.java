/*
 * Copies a line element's parent, line, offset, contents, length and scope info into a new element
 * that also carries search match kinds, which isOverridden and isReferenced then read.
 */
package ro.evvono.vlogdt.ui.search.text;

import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

/**
 * Extends {@link LineElement} so a lineElement can hold information about SearchMatchKinds
 *
 */
public class SearchMatchKindLineElement extends LineElement{
    
    private SearchMatchKindsWrapper matchKinds;
    
    public SearchMatchKindLineElement(LineElement e, SearchMatchKindsWrapper matchKinds) {
        super(e.getParent(), e.getLine(), e.getOffset(), e.getContents(),e.getLength());
        // Scope info is not a constructor argument of the base class, so without this copy the new
        // element would lose it.
        this.setScopeInfo(e.getScopeInfo());
        this.matchKinds = matchKinds;
    }

    /**
     * Tells if this element is an overridden function call.
     */
    public boolean isOverridden() {
        // A null matchKinds counts as not overridden.
        if (matchKinds!=null && matchKinds.getCallKind() == RfFunction.FunctionCallKind.OVERRIDDEN) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isReferenced() {
        return VlogRfReferencesUtils.isReferenced(matchKinds);
    }
    
    public SearchMatchKindsWrapper getMatchKinds() {
        return matchKinds;
    }
    
}
