/*
 * Runs a text search over a scope by choosing one of two visitors, based on the search-for code
 * given at construction. The constructor's five settings never change after construction and are
 * passed to whichever visitor search creates, so changing them needs a new engine.
 */
package ro.evvono.vhdldt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.vlogdt.ui.search.TextSearchVisitor;

public class NewTextSearchEngine extends TextSearchEngine {

    private int               fLimitTo;
    private int               fSearchFor;
    private boolean           fIncludeDeclarations;
    private boolean           fOnlyCompiled;
    private String            fSearchType;

    public NewTextSearchEngine(int limit_to, int search_for, String fSearchType, boolean includeDeclarations, boolean onlyCompiled) {
        fLimitTo = limit_to;
        fSearchFor = search_for;
        fIncludeDeclarations = includeDeclarations;
        fOnlyCompiled = onlyCompiled;
        this.fSearchType=fSearchType;
    }

    @Override
    public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
        // Word searches go to TextSearchVisitor, which receives whether the limit code equals 2
        // and the compiled-only flag. Every other code, including values outside ISearchConstants,
        // goes to TypeSearchVisitor with the search type, the code and the include-declarations
        // flag.
        if (fSearchFor == ISearchConstants.WORD) {
            return new TextSearchVisitor(requestor, searchPattern, fLimitTo == 2, fOnlyCompiled).search(scope, monitor);
        } else {
            return new TypeSearchVisitor( requestor, searchPattern, fSearchType,fSearchFor, fIncludeDeclarations).search(scope, monitor);

        }
    }
    @Override
    public IStatus search(IFile[] scope, TextSearchRequestor requestor, Pattern searchPattern, IProgressMonitor monitor) {
        //Searching an explicit list of files is not supported
        return null;
    }

}
