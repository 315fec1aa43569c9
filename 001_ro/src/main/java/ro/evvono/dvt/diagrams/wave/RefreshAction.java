/*
 * Rebuilds the waveform viewer's reader when the user asks for a refresh, and reports the outcome
 * to the language client. For an FSTReader whose source date matches its header info, the DST file
 * is refreshed in place with convertDst and a new FSTReader replaces the old one on the canvas and
 * editor. Otherwise convertAndRefresh converts the VCD into a sibling .dst file and swaps in a
 * reader built on that file. Both paths convert off the calling thread and share the
 * progressMonitor and accessDenied fields. Any other reader is reset and reloaded on the caller's
 * thread.
 */
package ro.evvono.dvt.diagrams.wave;

import java.io.File;
import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.lsp4j.MessageType;

import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Refresh Waveform Viewer action
 * 
 */
public class RefreshAction extends Action {

	/**
	 * Info popup sent after a successful reader swap.
	 */
	private static final String refreshCompletedMessage = "Refresh completed!";
	/**
	 * Error popup for a failed conversion or swap, shown through endWithError.
	 */
	private static final String refreshFailedMessage = "Refresh failed.";
	/**
	 * Canvas whose parser is replaced; the editor is reached through its signal table.
	 */
	private WCanvas canvas;
	/**
	 * Sent back with each dstRefreshDone so the client can match the finished refresh to its
	 * request.
	 */
	private String requestId;
	/**
	 * progress monitor used for conversion
	 */
	private IProgressMonitor progressMonitor = new LSProgressMonitor();
	/**
	 * Set on the conversion worker thread when convertVcd throws AccessDeniedException, and read
	 * in the continuation that follows.
	 */
	private boolean accessDenied;

	/**
	 * Default constructor
	 * 
	 * @param canvas
	 *            the {@link WCanvas} used for drawing the waveform
	 */
	public RefreshAction(WCanvas canvas, String requestId) {
		// The same text serves as label, description and tooltip.
		super("Refresh Waveform Viewer", IAction.AS_PUSH_BUTTON);
		setDescription("Refresh Waveform Viewer");
		setToolTipText("Refresh Waveform Viewer");
		setImageDescriptor(DVTImages.REFRESH);
		this.canvas = canvas;
		this.requestId = requestId;
	}

	/**
	 * Shows the error and signals dstRefreshDone, so the client stops waiting for this request.
	 */
	private void endWithError(String message) {
		LClient.INSTANCE.showPopupMessage(MessageType.Error, message);
		LClient.INSTANCE.run(client -> client.dstRefreshDone(requestId));
	}

	/**
	 * newTime holds the VCD path; the destination swaps the last extension for dst, so /w/run.vcd
	 * gives /w/run.dst. The path must contain a dot, because lastIndexOf would return -1 and
	 * substring would throw.
	 */
	private void convertAndRefresh(String newTime) {
		String srcPath = newTime;
		String destPath = srcPath.substring(0, srcPath.lastIndexOf('.')) + "." + "dst";
		final VCD2DST conv = new VCD2DST(String.format("Waveform: Convert %s to DST", "VCD"), srcPath, destPath, null);

		// The conversion runs off the calling thread. The continuation runs even after an
		// IOException, so the cancel and access-denied flags and the result decide what happens next.
		CompletableFuture.supplyAsync(() -> {
			try {
				DVTVCDUtils.hasTimestampInTail(canvas, srcPath, progressMonitor);
				conv.convertVcd(progressMonitor);
				return true;
			} catch (IOException e) {
				// Only an AccessDeniedException sets the flag. Any other IOException is
				// logged and reported as a failed conversion, so no reader swap happens.
				if (e instanceof AccessDeniedException) {
					accessDenied = true;
				}

				DVTLogger.INSTANCE.logError(e);
				return false;
			} finally {
				// Released in finally, so the converter is freed whether the conversion returns or
				// throws.
				conv.releaseResources();
			}
		}).thenAccept(converted -> {
			// Cancel is checked first: a cancelled refresh still sends dstRefreshDone but shows no
			// popup.
			if (progressMonitor.isCanceled()) {
				LClient.INSTANCE.run(client -> client.dstRefreshDone(requestId));
				return;
			}
			if (accessDenied) {
				endWithError("Cannot create .dst file in current directory.");
				return;
			}
			if (!converted) {
				endWithError(refreshFailedMessage);
				return;
			}

			// replace reader..
			DVTVCDParser parser = canvas.getParser();
			String configPath = parser.getWcfgPath();

			FSTReader reader = new FSTReader(LSManager.INSTANCE.getIProject(), destPath, srcPath, configPath,
					new DVTVCDModel());
			synchronized (reader) {
				try {
					reader.setViewport(parser.getViewport());
					reader.load();
					reader.scanChanges(true);
					reader.addErrors(parser.getErrors());
					// The canvas is switched to the new reader before the old one is closed, so it
					// is not left holding a closed parser.
					canvas.setParser(reader);
					// the old reader is closed before the config is loaded
					parser.close();
					FSTReader mainParser = reader;

					WaveDiagramEditor editor = canvas.getSignalTable().getEditor();
					// The field is assigned directly, so the editor and canvas share the same
					// reader.
					editor.parser = mainParser;

					String normalizedPath = DVTFileUtils.getInstance().readFile(new File(configPath));
					DVTVCDConfigFilesEngine.INSTANCE.loadConfig(editor, canvas, normalizedPath);
					LClient.INSTANCE.showPopupMessage(MessageType.Info, refreshCompletedMessage);
					// dstRefreshDone is sent on success here; if anything above throws, the
					// exception is logged and dstRefreshDone is still sent.
					LClient.INSTANCE.run(client -> client.dstRefreshDone(requestId));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
					endWithError(refreshFailedMessage);
				}
			}
		});
	}

	@Override
	public void run() {
		// Three cases follow: an FSTReader refreshed from its DST, an FSTReader reconverted from
		// VCD, and any other parser reloaded in place.
		DVTVCDParser parser = canvas.getParser();
		if (parser instanceof FSTReader) {
			FSTReader reader = (FSTReader) parser;
			boolean hierarchyIncomplete = reader.isIncompleteHierarchy();
			// A reader with errors is refreshed only when its hierarchy was incomplete. This
			// return sends no dstRefreshDone.
			if (!parser.getErrors().isEmpty() && !hierarchyIncomplete) {
                return;
			}
			// The value from findEndTime is used as the DST path; the VCD path swaps its
			// extension, so /w/run.dst gives /w/run.vcd.
			String newTime = reader.findEndTime();
			String srcPath = newTime.substring(0, newTime.lastIndexOf('.')) + "." + "vcd";
			if (!hierarchyIncomplete) {
				// With a complete hierarchy the current view is exported as the default config.
				// With an incomplete one, the config file is reloaded after the swap instead.
				DVTVCDConfigFilesEngine.INSTANCE.exportDefaultConfig(parser.getViewport());
			}
			String configPath = parser.getWcfgPath();
			VCD2DST converter = new VCD2DST("Refresh DST file", srcPath, newTime, null);
			// Equal dates mean the existing DST is refreshed with convertDst. Any difference
			// triggers a full VCD conversion through convertAndRefresh.
			if (VCD2DST.readDate(srcPath).equals(reader.getHeaderInfo())) {
				CompletableFuture.runAsync(() -> {
                    try {
                        converter.convertDst(progressMonitor);
                        // The old parser's lock is held while it is closed and its replacement is
                        // built and installed.
                        synchronized (parser) {
                            parser.close();
                            converter.releaseResources();
                            DVTVCDModel newDB = new DVTVCDModel();
                            String dstPath = newTime;
                            FSTReader newParser = new FSTReader(LSManager.INSTANCE.getIProject(), dstPath, srcPath,
                                    configPath, newDB);
                            newParser.scanChanges(true);
                            newParser.setViewport(parser.getViewport());
                            newParser.load();
                            canvas.setParser(newParser);
                            WaveDiagramEditor editor = canvas.getSignalTable().getEditor();
                            editor.parser = newParser;


                            // The config is reloaded only for an incomplete hierarchy whose config
                            // file exists; otherwise the canvas is simply re-rendered.
                            if (hierarchyIncomplete && Files.exists(Path.of(configPath))) {
                                String normalizedPath = DVTFileUtils.getInstance().readFile(new File(configPath));
                                DVTVCDConfigFilesEngine.INSTANCE.loadConfig(editor, canvas, normalizedPath);
                            } else {
                                canvas.getRenderer().render();
                            }
                            LClient.INSTANCE.run(client -> client.dstRefreshDone(requestId));
                            LClient.INSTANCE.showPopupMessage(MessageType.Info, refreshCompletedMessage);
                        }
                    } catch (IOException e) {
                        DVTLogger.INSTANCE.logError(e);
                        endWithError(refreshFailedMessage);
                    }
                });

			} else {
				convertAndRefresh(srcPath);
			}
		} else {
			// Non-FST parsers reload synchronously on the same object and send neither
			// dstRefreshDone nor a popup.
			parser.reset();
			parser.load();
			canvas.getRenderer().render();
		}
	}
}
