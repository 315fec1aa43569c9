/*
 * Decides whether a module counts as encrypted by asking the module itself, and refreshes
 * encrypted-file decorations for a list of files. Each file's path becomes a ParserPath for the
 * shared FileDecorationsManager. The language client is notified, using the path converted to a
 * file URI, only for files whose stored decoration that call reports as changed.
 */
package ro.evvono.vlogdt.ui.encrypted;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.FileDecorationsManager;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.model.IVlogModule;

public class EncryptedLabelManager extends EncryptedLabelManagerCommon {

	/**
	 * @see ro.evvono.vlogdt.ui.encrypted.EncryptedLabelManagerCommon#isEncrypted(java.util.List, ro.evvono.vlogdt.model.IVlogModule)
	 * {@inheritDoc}
	 */
	@Override
	public boolean isEncrypted(List modules, IVlogModule module) {
		// The modules list is not consulted here; only the module's own flag decides.
		return module.isEncrypted();
	}
	
	/**
	 * @see ro.evvono.vlogdt.ui.encrypted.EncryptedLabelManagerCommon#updateDecorations(java.util.List)
	 * {@inheritDoc}
	 */
	@Override
	public void updateDecorations(List<IFile> files) {
		// A null list returns at once, and an empty list sends nothing.
		if (files == null) {
			return;
		}
		files.forEach(iFile -> {
			String path = iFile.getPath();
			ParserPath pp = new ParserPath(path);

			// update the stored decoration and notify the client when it changed
			boolean result = FileDecorationsManager.INSTANCE.updateEncryptedDecoration(pp);
			if (result) {
				TextDocumentIdentifier textDocumentIdentifier = new TextDocumentIdentifier(
						LSUtils.INSTANCE.convertFilePathToFileURI(path));
				LClient.INSTANCE.run(client -> client.updateEncryptedDecoration(textDocumentIdentifier));
			}
		});
	}
}
