/*
 * Text search over every Verilog file the workspace metadata knows, together with the files of
 * opened editors. The path list is merged, turned into files of the project, and searched by the
 * common superclass, which reports through the requestor and sets the status returned.
 */
package ro.evvono.vlogdt.ui.search;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * Searches the Verilog files of the workspace and of the opened editors for
 * the searched pattern.
 */
public class TextSearchVisitor extends TextSearchVisitorCommon
{
	public TextSearchVisitor(TextSearchRequestor requestor, Pattern searchPattern, boolean smartSearch, boolean caseSensitive)
	{
		super(requestor, searchPattern, smartSearch, caseSensitive);
	}

	@Override
	protected Map<IFile, IDocument> getOpenDocuments()
	{
		// No separate map of open documents is given; opened editors are instead folded into the
		// file list by path in the search method below.
		return Collections.emptyMap();
	}

	@Override
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor)
	{
		// A null monitor is replaced with one that does nothing, so the search code can call it
		// without checking.
		this.monitor = monitor != null ? monitor : new NullProgressMonitor();
		requestor.beginReporting();
		try
		{
			List<String> files = WorkspaceMetadataManager.INSTANCE.getCurrentFileForLanguage(LanguageKind.VLOG);
			Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
			// An editor path is only added when it is not already in the list, so a file is not
			// searched twice; a null editor collection adds nothing.
			if (openedEditors!=null) {
				for (DVTEditor e: openedEditors)
					if (!files.contains(e.getParserPath().path))
						files.add(e.getParserPath().path);
			}
			//search
			searchFiles(files.stream().map(f->new File(f, LSManager.INSTANCE.getIProject())).
				<IFile>toArray(s->new IFile[s])
			);
		}
		finally
		{
			// Reporting is ended in a finally block so that it always pairs with the begin call
			// above, even when the search throws.
			requestor.endReporting();
		}

		// The status returned is the one held by the common superclass.
		return status;
	}
}
