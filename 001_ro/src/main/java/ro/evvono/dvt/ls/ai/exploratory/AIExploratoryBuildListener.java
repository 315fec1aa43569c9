/*
 * Forwards incremental builds to the language client: every changed file of every language kind
 * becomes a document identifier, and the whole batch goes out in one
 * exploratoryIncrementalBuildDone call. Full and clean builds are ignored.
 */
package ro.evvono.dvt.ls.ai.exploratory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.ai.extendedDataTypes.AIExploratoryIncrementalBuildParams;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;

public class AIExploratoryBuildListener implements IBuildEventManagerListener {

	@Override
	public void notifyFullBuild(IProject project) {
		// do nothing
	}

	@Override
	public void notifyIncrementalBuild(IProject project, Map<LanguageKind, Set<FileCompileInfo>> changedFiles,
			Set<String> deletedFiles) {

		// Deleted files are not added, and an empty changedFiles map still sends one notification
		// with an empty list.
		List<TextDocumentIdentifier> documents = new ArrayList<TextDocumentIdentifier>();
		for (Map.Entry<LanguageKind, Set<FileCompileInfo>> entry : changedFiles.entrySet()) {

			Set<FileCompileInfo> value = entry.getValue();
			for (FileCompileInfo fileInfo : value) {
				// Text document identifiers carry URIs under the language server protocol, so each
				// file path is converted first.
				String fileUri = LSUtils.INSTANCE.convertFilePathToFileURI(fileInfo.getFile().getPath());
				documents.add(new TextDocumentIdentifier(fileUri));
			}
		}
		LClient.INSTANCE.run(extension -> extension.exploratoryIncrementalBuildDone(new AIExploratoryIncrementalBuildParams(documents)));
	}

	@Override
	public void notifyCleanBuild(IProject project) {
		// do nothing
	}
}
