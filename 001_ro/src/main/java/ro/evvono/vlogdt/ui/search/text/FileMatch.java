/*
 * Records one text-search hit on a region of a file, tagged with the regular hit type. It also
 * holds a flag that callers set through setRegular and that isIgnored reports back.
 */
package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.HitType;
import ro.evvono.dvt.ui.search.LineElement;

public class FileMatch extends BaseFileMatch {
    
    private boolean regular;
    
    public FileMatch(IFile element, int offset, int length, boolean exactMatch, boolean isImplicitElement, boolean isLegacyScope) {
        super(element,offset,length,exactMatch, isImplicitElement, isLegacyScope);
        setHitType(HitType.REGULAR);
    }

    public FileMatch(IFile element, int offset, int length, boolean exactMatch) {
        // Shorter form: the match is not an implicit element and is treated as being in a legacy
        // scope.
        this(element,offset,length,exactMatch,false,true);
    }

    public FileMatch(IFile element, int offset, int length, boolean exactMatch, LineElement lineElement, boolean isImplicitElement, boolean isLegacyScope) {
        super(element,offset,length,exactMatch, lineElement, isImplicitElement, isLegacyScope);
        setHitType(HitType.REGULAR);
    }

    public FileMatch(IFile element, int offset, int length, boolean exactMatch, LineElement lineElement) {
        // Same defaults as the constructor above, with a line element supplied.
        this(element,offset,length,exactMatch,lineElement,false,true);
    }
    
    @Override
    public boolean isIgnored() {
        // Reports the flag last passed to setRegular; it stays false until setRegular is called.
        return regular;
    }
    
    public void setRegular(boolean flag) {
        this.regular = flag;
    }
    
}
