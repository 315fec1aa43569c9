/*
 * Runs a text search over the files of language kind E known to the workspace metadata plus the
 * files of all open editors, each path listed once. The paths are wrapped as workspace file
 * handles and handed to the shared file loop of the base class, with match reporting opened before
 * and always closed after.
 */
package ro.evvono.edt.base.ui.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.core.text.TextSearchRequestor;
import org.eclipse.search.core.text.TextSearchScope;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.build.WorkspaceMetadataManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;

public class TextSearchVisitor extends TextSearchVisitorCommon {

	protected TextSearchVisitor(IEPluginConfig pluginConfig, TextSearchRequestor requestor, Pattern searchPattern,
			int messageKind, boolean normalizeLineEnds, boolean onlyModuleFiles) {
		super(pluginConfig, requestor, searchPattern, messageKind, normalizeLineEnds, onlyModuleFiles);
	}

	
	@Override
	public IStatus search(TextSearchScope scope, IProgressMonitor monitor) {

		// A missing monitor becomes a no-op one, so the cancellation checks in the file loop need
		// no null checks.
		this.monitor = monitor != null ? monitor : new NullProgressMonitor();
		this.requestor.beginReporting();
		try {
			// The returned list is copied before it is extended below; an open editor's path
			// is added only if it is not already in the metadata list.
			List<String> allVeriloExitng = new ArrayList<>(WorkspaceMetadataManager.INSTANCE.getCurrentFileForLanguage(LanguageKind.E));
			Collection<DVTEditor> openedEditors = LSEditorsManager.INSTANCE.getOpenedEditors();
			if (openedEditors != null) {
				for (DVTEditor dvtEditor : openedEditors) {
					String pathFromDoc = dvtEditor.getParserPath().path;
					if (!allVeriloExitng.contains(pathFromDoc)) {
						allVeriloExitng.add(pathFromDoc);
					}
				}
			}

			// Each path becomes a file handle tied to the language server manager's project; the
			// base loop skips any handle without a location.
			IFile[] allProvidedFiles = allVeriloExitng.stream()
					.map(path -> new File(path, LSManager.INSTANCE.getIProject()))
					.toArray(size -> new IFile[size]);

			searchFiles(allProvidedFiles);
		} finally {
			this.requestor.endReporting();
		}
		// The status holds the warnings and errors collected per file during the loop.
		return this.status;
	}
	
}
