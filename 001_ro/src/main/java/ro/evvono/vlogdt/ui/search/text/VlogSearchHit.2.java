/*
 * Extends a search hit with match kinds, an exact flag, a Hid and whether the hit lies inside a
 * legacy scope. Every constructor ends in the twelve-argument one, which stores the extra fields
 * and then computes the legacy flag once by walking outward from the scope found at the hit's
 * offsets. The other five constructors fill in defaults: no stub and no enclosing named element,
 * plus no match kinds, not exact and implicit unless those values are given.
 */
package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

/**
 * Classical {@link SearchHit} with additional information about declaration types. (instances of {@link SearchMatchKindsWrapper})
 * 
 *
 */
public class VlogSearchHit extends SearchHit {

    private SearchMatchKindsWrapper matchKinds;

    private boolean exact;
    
    private Hid hid;
    
    private boolean legacyScope;
    
    public VlogSearchHit(ParserPath path, int fileOffset, int elementOffset,
            String fileText, int length, SearchMatchKindsWrapper matchKinds,
            boolean exact, boolean isImplicit, String stub, IRfNamedElement inRfElement,
            IProject project, Hid hid) {
        super(path, fileOffset, elementOffset, fileText, length, isImplicit, stub, inRfElement, project);
        this.matchKinds = matchKinds;
        this.exact = exact;
        this.hid = hid;
        // Runs last, after the super call has stored the path, offsets and project that the scope
        // lookup reads back through the getters.
        checkSemanticScope();
    }

    private void checkSemanticScope() {
        IRfDefElement scope = RfSearchUtils.getScope(getProject(), getParserPath(), getFileOffset(), getElementOffset());
        // When no scope is found at the offsets, legacyScope stays false.
        if (scope == null) return;
        IRfScopeElement element = scope.getNamedElement();
        // We check whether we are in a legacy scope or not.
        while (element != null) {
            // The walk goes from the innermost scope outward and stops at the first legacy element
            // it meets; if none qualifies, the flag stays false.
            if (isLegacyScope(element)) {
                this.legacyScope = true;
                return;
            }
            element = element.getEnclosingScope();
        }
    }
    
    private boolean isLegacyScope(IRfScopeElement element) {
        // Only packages and instance holders can be legacy, and only when their raw
        // semantic-enable value is below 3, so 2 gives true and 3 gives false; every other element
        // type gives false.
        if ((element instanceof RfPackage && ((RfPackage)element).getSemanticEnableRaw() < 3) ||
                (element instanceof RfInstanceHolder && ((RfInstanceHolder)element).getSemanticEnableRaw() < 3)) {
            return true;
        }
        return false;
    }
    
    public VlogSearchHit(ParserPath path, int fileOffset, int elementOffset,
            String fileText, int length,
            IProject project, Hid hid) {
        // Defaults: no match kinds, not exact, implicit.
        this(path, fileOffset, elementOffset, fileText, length, null, false,
                true, null, null, project, hid);
    }
    
    public VlogSearchHit(ParserPath path, int fileOffset, int elementOffset,
            String fileText, int length, boolean exact,
            IProject proj, Hid hid) {
        this(path, fileOffset, elementOffset, fileText, length, null, exact,
                true, null, null, proj, hid);
    }
    
    public VlogSearchHit(ParserPath path, int fileOffset, int elementOffset,
            String fileText, int length, boolean exact,
            boolean isImplicit, IProject proj, Hid hid) {
        // Like the constructor above, but the implicit flag is given.
        this(path, fileOffset, elementOffset, fileText, length, null, exact,
                isImplicit, null, null, proj, hid);
    }
    
    public VlogSearchHit(ParserPath path, int fileOffset, int elementOffset,
            String fileText, int length, SearchMatchKindsWrapper matchKinds,
            IProject project, Hid hid) {
        // Match kinds are given; the hit is not exact and is implicit by default.
        this(path, fileOffset, elementOffset, fileText, length, matchKinds,
                false, true, null, null,project, hid);
    }
    
    public VlogSearchHit(ParserPath path, int fileOffset, int elementOffset,
            String fileText, int length, SearchMatchKindsWrapper matchKinds,
            boolean exact, IProject project, Hid hid) {
        this(path, fileOffset, elementOffset, fileText, length, matchKinds,
                exact, true, null, null,project, hid);
    }

    public SearchMatchKindsWrapper getMatchKindsWrapper() {
        return matchKinds;
    }

    public boolean isInLegacyScope() {
        return legacyScope;
    }

    @Override
    public boolean isExact() {
        return exact;
    }

    @Override
    public Hid getHid() {
        return hid;
    }

}
