/*
 * Runs a plain-text search over the language's current files plus the files of all open editors.
 * Each path is wrapped as a workspace file of the single language-server project, and the
 * resulting array goes to the inherited file processing.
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

public class TextSearchVisitor extends TextSearchVisitorCommon {

	public TextSearchVisitor(TextSearchRequestor requestor, Pattern searchPattern, boolean searchInEditor,
			boolean rebuildProject) {
		super(requestor, searchPattern, searchInEditor, rebuildProject);
	}

	@Override
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {
		
		// A null monitor is replaced by a no-op one, so later progress and cancel checks need no
		// null tests.
		progressMonitor = (monitor != null) ? monitor : new NullProgressMonitor();

		// Reporting is ended in finally, so the requestor gets a matching end even when processing
		// throws.
		collector.beginReporting();

		try {

			List<String> filesPaths =  WorkspaceMetadataManager.INSTANCE.getCurrentFileForLanguage(LanguageKind.VLOG);
			Collection<DVTEditor> editors = LSEditorsManager.INSTANCE.getOpenedEditors();

			if (editors != null) {
				for (DVTEditor editor : editors) {
					// Editor paths are appended to the list returned by the metadata manager, so
					// that list must accept additions.
					filesPaths.add(editor.getParserPath().path);
				}
			}
			

			IFile[] files = filesPaths.stream().map(p -> new File(p, LSManager.INSTANCE.getIProject())).toArray(IFile[]::new);

			processFiles(files);
		} finally {
			collector.endReporting();
		}

		return status;
	}


	@Override
	protected Map<IFile, IDocument> getOpenedDocuments() {
		// This override supplies no opened documents: it always returns an empty map, whatever
		// editors are open.
		return Collections.emptyMap();
	}

}
