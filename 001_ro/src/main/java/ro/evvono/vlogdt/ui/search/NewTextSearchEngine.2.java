/*
 * Text search engine that sends a scope search to one of two visitors, chosen by the stored level,
 * and hands its other stored settings to that visitor.
 */
package ro.evvono.vlogdt.ui.search;

import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.search.core.text.TextSearchEngine;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

public class NewTextSearchEngine extends TextSearchEngine {

	private int kind;
	private int level;
	private boolean flag;
	private boolean option;
	private String typeName;

	public NewTextSearchEngine(int kind, int level, String typeName, boolean flag, boolean option) {
		this.kind = kind;
		this.level = level;
		this.flag = flag;
		this.option = option;
		this.typeName = typeName;
	}

	@Override
	public IStatus search(TextSearchScope scope, TextSearchRequestor requestor, Pattern searchPattern,
			IProgressMonitor monitor) {
		// A level equal to TEXT selects the plain-text visitor: kind 2 turns on its
		// search-in-editor flag and option becomes its rebuild flag. Any other level goes to the
		// type visitor together with typeName and flag.
		if (level == ISearchConstants.TEXT) {
			return new TextSearchVisitor(requestor, searchPattern, kind == 2,
					option).search(scope, monitor);
		} else {
			return new TypeSearchVisitor(requestor, searchPattern, typeName, level, flag).search(scope, monitor);
		}
	}

	@Override
	public IStatus search(IFile[] files, TextSearchRequestor requestor, Pattern searchPattern,
			IProgressMonitor monitor) {
		return null;
	}

}
