/*
 * Runs a full design elaboration of the batch project using the editor's open files, then asks the
 * language client to clear its database out-of-sync issue. The clear also runs after the
 * elaboration has swallowed a failure or a cancellation.
 */
package ro.evvono.dvt.elab;

import java.util.EnumMap;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.FullElabUtils;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;

public enum FullElabNotification {
	INSTANCE;

	public void performFullDesignElaboration() {
		IProject imfsProject = RfMixedLangManager.BATCH_PROJECT;
		EnumMap<LanguageKind, Set<FileCompileInfo>> filesByLanguage = FullElabUtils.collectFilesByLanguage(imfsProject);

		// A null or empty map means no open file of the project has a usable language, so neither
		// the elaboration nor the clear runs.
		if (filesByLanguage == null || filesByLanguage.isEmpty())
			return;

		FullElabUtils.applyElaboration(filesByLanguage, imfsProject);

		// clear the DB out of sync issue
		LClient.INSTANCE.run(LanguageClientExtension::clearDBOutOfSyncIssue);
	}
}
