/*
 * Plugs the waiver-creation flow of the common base into the language server. The waivers file is
 * resolved from the "location" entry of the details map against the language server's project. It
 * is written directly on disk through java.nio, the client is asked to open it, and waivers are
 * then re-applied to the diagnostics. The marker hooks return constants, so createWaiver takes its
 * values from the details map.
 */
package ro.evvono.dvt.ui.problems;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.Map;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.lsp4j.MessageParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.ShowDocumentParams;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.build.DiagnosticsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;

public class CreateWaiverFromProblemHandler extends CreateWaiverFromProblemHandlerCommon {

	/**
	 * The language server adds waivers through createWaiver; no workbench command runs this handler.
	 */
	@Override
	public Object execute(ExecutionEvent event) {
		return null;
	}

	@Override
	protected IFile resolveFile(Map<String, Object> waiverDetails) {
		// The "location" value is a file URI string; a null result makes createWaiver return
		// before touching any file.
		String fileURI = (String) waiverDetails.get("location");
		return DVTFileUtils.getInstance().getFile(LSManager.INSTANCE.getIProject(), fileURI);
	}

	@Override
	protected void createWaiversFile(IFile waiversFile, boolean alwaysAdd) {
		try {
			// Copies the waivers.xml template, found next to the common base class, over the
			// target path. REPLACE_EXISTING lets the second call overwrite a blank file, and
			// alwaysAdd is not consulted. Failures are only logged, and the base then reports the
			// missing file.
			try (InputStream in = (CreateWaiverFromProblemHandlerCommon.class).getResource("waivers.xml").openStream()) {
				Files.copy(in, new File(waiversFile.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	@Override
	protected void applyWaivers() {
		DiagnosticsManager.INSTANCE.applyWaiversAndUpdateDiagnostics(false);
	}
	
	@Override
	protected void showCreateError() {
		LClient.INSTANCE.run(client -> {
			client.showMessage(new MessageParams(MessageType.Error, "Cannot create waivers file!"));
		});
	}

	@Override
	protected void writeAndShow(IFile waiversFile, String content) throws Exception {
		// TRUNCATE_EXISTING replaces the whole file, since content is the full old text with the
		// new waiver spliced in; getBytes uses the platform default charset.
		Files.write(new File(waiversFile.getPath()).toPath(), content.getBytes(),
				StandardOpenOption.TRUNCATE_EXISTING);
		LClient.INSTANCE.run(client -> {
			// The path is turned into a file URI so the client can open the edited waivers file.
			client.showDocument(new ShowDocumentParams(LSUtils.INSTANCE.convertFilePathToFileURI(waiversFile.getPath())));
		});
	}

	@Override
	protected boolean isEnabledFor(IFile waiversFile) {
		return true;
	}

	@Override
	protected String getMarkerText(IMarker marker) throws Exception {
		return "";
	}

	@Override
	protected boolean isFromMarker() {
		return false;
	}

	@Override
	protected boolean canAddWaiverTag(IFile waiversFile) {
		// With false here, a waivers file lacking "</waivers>" is left unchanged and no waiver is
		// written.
		return false;
	}

}
