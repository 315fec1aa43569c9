/*
 * Turns each text pattern match into a FileMatch on its line, attaches a scope description to that
 * line, and adds the match to the collected list unless an equal one is already there. The scope
 * description is built from the file's project and parser path through RfSearchUtils. It is null
 * when any step cannot be resolved.
 */
package ro.evvono.vlogdt.ui.search.text;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.search.core.text.TextSearchMatchAccess;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.text.BaseTextSearchResultCollector;
import ro.evvono.dvt.utils.DVTFileUtils;

public class TextSearchResultCollector extends BaseTextSearchResultCollector {

    /**
     * The two flags go straight to the base collector; FileSearchQuery passes whether the pattern
     * is empty and whether to capture scope.
     */
    public TextSearchResultCollector(AbstractTextSearchResult result,
            boolean b, boolean b2) {
        super(result, b, b2);
    }

    @Override
    public boolean acceptPatternMatch (TextSearchMatchAccess matchAccess) throws CoreException {
        
            LineElement lineElement = getLineElement(matchAccess.getMatchOffset(), matchAccess);
            // A match with no line element is dropped, yet true is still returned so the search
            // goes on to the next match.
            if (lineElement != null) {
                
                FileMatch fm = new FileMatch(matchAccess.getFile(), matchAccess.getMatchOffset(), matchAccess.getMatchLength(), false, lineElement);
                
                // get the scope info
                lineElement.setScopeInfo(this.resolveScopeInfo(lineElement, matchAccess));
                
                if (this.matches != null) {
                    // Duplicates are caught by contains, so a match reported twice ends up in the
                    // list once.
                    if (!this.matches.contains(fm)) {
                        this.matches.add(fm);
                    }
                }
            }
            return true;
        
    }

    @Override
    protected BaseFileMatch createFileMatch(IFile file) {
        // A file-level match with zero offset and length, marked not exact.
        return new FileMatch(file, 0, 0, false);
    }
    
    /**
     * Resolves the scope information that will be showed in the search result part
     */
    private String resolveScopeInfo(LineElement e, TextSearchMatchAccess access) {
        
        if (e == null || access == null ) {
            return null;
        }
            
        //Get the search match project
        IFile file = access.getFile();
        if (file == null) {
            return null;
        }
        
        IProject project = file.getProject();
        if (project == null) {
            return null;
        }
                
        // Get the ParserPath
        ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
        if (path == null) {
            return null;
        }
         
        // call RfSearchUtils to get the scope info        
        return RfSearchUtils.getScopeInfo(project, path, e.getLine(), e.getOffset(),e.getEndOffset());
        
    }   
    
}
