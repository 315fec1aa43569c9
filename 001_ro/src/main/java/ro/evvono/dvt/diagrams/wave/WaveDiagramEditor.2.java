package ro.evvono.dvt.diagrams.wave;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ai.tools.waveform.viewer.WaveformAIToolsUtils;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.render.swt.LatestTaskOnlyScheduler;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSProgressMonitor;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformExternalConvertToDSTProgressBarTextParams;
import ro.evvono.dvt.ls.views.ViewsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.views.lazy.tree.MultipleSelectionTreeIterator;
import ro.evvono.dvt.ui.views.lazy.tree.TreeIterator;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.ICursorPositionListener;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Editor for one waveform, identified by clientId. Equality and hashing use only clientId, so two
 * instances with the same id count as the same editor in sets and maps.
 */
public class WaveDiagramEditor extends WaveDiagramEditorCommon {
	private String clientId;
	private static final String conversionCompleteMessage = "%s to DST conversion complete.";
	private TreeSet<WSignalsTableElement> signalElements;
	private String viewKey;
	private int cursorPosition;
	private Set<String> selectedSignalNames = new HashSet<String>();
	private LatestTaskOnlyScheduler scheduler = new LatestTaskOnlyScheduler();
	private IProgressMonitor progressMonitor = new LSProgressMonitor();
	WaveViewerSignalTableModel signalTableModel;
	WaveViewerLeftSignalsPanelModel leftPanelModel;
	private MultipleSelectionTreeIterator selectionIterator;
	private TreeIterator treeIterator;
	private boolean accessDenied;
	private String sourcePath;
	private String dstPath;
	/**
	 * Listeners notified when the cursor position changes.
	 */
	private List<ICursorPositionListener> cursorListeners;

	@SuppressWarnings("resource")
	public WaveDiagramEditor(String source, String wcfgpath, String configPath, String clientId, boolean aiTools) {
		this.clientId = clientId;
		this.cursorPosition = 0;
		this.sourcePath = source;
		DVTVCDModel model = new DVTVCDModel();
		if (aiTools) {
			FSTReader reader = WaveformAIToolsUtils.getCurrentReader();
			if (reader == null) {
				// Without a current reader the constructor ends with parser and canvas still
				// unset.
				return;
			}
			// Marks the editor active, so dispose leaves this reader from WaveformAIToolsUtils
			// open.
			this.active = true;
			this.dstPath = source;
			this.parser = reader;
			canvas = new WCanvas(null, reader);
			((WCanvas) canvas).setLabel(clientId);
			loadConfig();
			AutomaticRefreshManager.INSTANCE.setRefreshActionToViewport(((WCanvas) canvas).getViewport(),
					new RefreshAction((WCanvas) canvas, clientId));
			return;
		} else if (source.endsWith("dst")) {
			this.dstPath = source;

			/*
			 * When a dst file is opened, extract the vcd path from the wcfg
			 */
			String vcdPath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(wcfgpath,
					DVTVCDUtilsCommon.WaveFileFormat.VCD);
			parser = new FSTReader(LSManager.INSTANCE.getIProject(), source, vcdPath, wcfgpath, model);
			parser.load();
			canvas = new WCanvas(null, parser);
		} else if (source.endsWith("vcd")) {
			/*
			 * When a vcd file is opened, parse it fully by building the
			 * signal list, then converting it to a dst file
			 */
			parser = new DVTVCDParser(LSManager.INSTANCE.getIProject(), source, wcfgpath, model);
			parser.load();
			canvas = new WCanvas(null, parser);

			/*
			 * There is no further action if parsing the vcd resulted in errors
			 */
			if (!parser.getErrors().isEmpty()) {
				// On parse errors the editor stays on the VCD parser. This return also skips the
				// label, loadConfig and the refresh action below.
				return;
			}

			if (DVTVCDUtils.disableDstConversion) {
				/*
				 * If dst conversion is disabled, no further action is needed
				 */
			} else {
				convertVcdAndSwap(source);
			}
		} else {
			progressMonitor = new LSProgressMonitor() {
				// Starts at -1000 so the first task name is always sent, since any current time
				// minus -1000 exceeds 1000. After that, updates reach the client at most once per
				// second.
				private long lastUpdateTime = -1000;

				@Override
				public void setTaskName(String name) {
					if (System.currentTimeMillis() - lastUpdateTime > 1000) {
						LClient.INSTANCE.run(extension -> extension
								.waveformExternalConvertToDSTProgressBarText(
										new WaveformExternalConvertToDSTProgressBarTextParams(clientId, name)));
						lastUpdateTime = System.currentTimeMillis();
					}
				};
			};
			// For example "/w/run.fst" gives "/w/run.dst". The reader is created before that file
			// exists and is not loaded here; createReaderRunnable loads it once conversion output
			// arrives.
			this.dstPath = FilenameUtils.removeExtension(source) + ".dst";
			parser = new FSTReader(LSManager.INSTANCE.getIProject(), getDstPath(), null, wcfgpath, model);
			canvas = new WCanvas(null, parser);

			List<String> command = DVTVCDUtils.buildShellCommand(configPath, source);
			convertWaveform(command, source);
		}
		((WCanvas) canvas).setLabel(clientId);
		loadConfig();
		AutomaticRefreshManager.INSTANCE.setRefreshActionToViewport(((WCanvas) canvas).getViewport(),
				new RefreshAction((WCanvas) canvas, clientId));
	}

	@Override
	protected void onWaveformLoaded(VCD2DST conversion) {
		if (conversionError != 0) {
			return;
		}
		converter = conversion;
		CompletableFuture.runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					conversion.convertVcd(progressMonitor);
					createReaderRunnable((FSTReader) parser).run();
				} catch (IOException e) {
					if (e instanceof AccessDeniedException) {
						accessDenied = true;
					}
					DVTLogger.INSTANCE.logError(e);
				} finally {
					conversion.releaseResources();
					converter = null;
				}
			}
		}).thenAccept((it) -> {
			// A cancelled conversion sends no completion notice and shows no popup.
			if (progressMonitor.isCanceled()) {
				return;
			}
			// The client is still told the conversion is done, so it can stop waiting before the
			// error popup appears.
			if (accessDenied == true) {
				LClient.INSTANCE.run(extension -> {
					extension.dstConversionDone(clientId);
				});
				LClient.INSTANCE.showPopupMessage(MessageType.Error,
						"Cannot create .dst file in current directory.");
				return;
			}
			synchronized (parser) {
				try {
					createReaderRunnable((FSTReader) parser).run();
					LClient.INSTANCE.run(extension -> {
						extension.dstConversionDone(clientId);
					});
					// conversionError can be set by the error-scanning thread while this runs. The
					// success popup is shown only when it is still 0.
					if (conversionError == 0) {
						LClient.INSTANCE.showPopupMessage(MessageType.Info, String.format(conversionCompleteMessage,
								FilenameUtils.getExtension(sourcePath).toUpperCase()));
					}
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	/**
	 * Only flags the monitor. The conversion receives the same monitor, and the follow-up steps
	 * check it before notifying the client.
	 */
	public void cancelConversion() {
		progressMonitor.setCanceled(true);
	}

	@SuppressWarnings("resource")
	private void convertVcdAndSwap(String vcdPath) {
		// For example "/w/run.vcd" gives "/w/run.dst".
		dstPath = vcdPath.substring(0, vcdPath.lastIndexOf('.')) + "." + "dst";
		converter = new VCD2DST(String.format("Waveform: Convert %s to DST", "VCD"),
				vcdPath, dstPath, null);
		CompletableFuture.runAsync(new Runnable() {
			@Override
			public void run() {
				try {
					converter.convertVcd(progressMonitor);
				} catch (IOException e) {
					if (e instanceof AccessDeniedException) {
						accessDenied = true;
					}
					DVTLogger.INSTANCE.logError(e);
				} finally {
					converter.releaseResources();
					converter = null;
				}
			}
		}).thenAccept((it) -> {
			if (progressMonitor.isCanceled()) {
				return;
			}
			if (accessDenied == true) {
				LClient.INSTANCE.run(extension -> {
					extension.dstConversionDone(clientId);
				});
				LClient.INSTANCE.showPopupMessage(MessageType.Error,
						"Cannot create .dst file in current directory.");
				return;
			}
			String wcfgPath = parser.getWcfgPath();
			// The new reader points at the produced .dst and keeps the VCD path and .wcfg path of
			// the current parser.
			DVTVCDParser fstReader = new FSTReader(LSManager.INSTANCE.getIProject(), dstPath, vcdPath, wcfgPath,
					new DVTVCDModel());
			synchronized (fstReader) {
				try {
					// Reusing the current viewport keeps the view bound to the same state after
					// the swap.
					fstReader.setViewport(parser.getViewport());
					fstReader.load();

					// Carries errors collected while parsing the VCD over to the new parser.
					fstReader.addErrors(parser.getErrors());
					// The canvas is switched to the new reader before the old parser is closed.
					// Code holding getLock() therefore sees either the old parser still open or
					// the new one in place.
					synchronized (getLock()) {
						DVTLogger.INSTANCE.logDebug("Waveform Viewer Parser Swap: Started");
						((WCanvas) canvas).setParser(fstReader);
						parser.close();
						parser = fstReader;
						DVTLogger.INSTANCE.logDebug("Waveform Viewer Parser Swap: Finished");
					}
					/*
					 * Notifies the server that the dst conversion is complete
					 */
					LClient.INSTANCE.run(extension -> {
						extension.dstConversionDone(clientId);
					});

					LClient.INSTANCE.showPopupMessage(MessageType.Info, String.format(conversionCompleteMessage,
							FilenameUtils.getExtension(vcdPath).toUpperCase()));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}
		});
	}

	public void setSignalElements(TreeSet<WSignalsTableElement> signalElements) {
		this.signalElements = signalElements;
	}

	public TreeSet<WSignalsTableElement> getSignalElements() {
		return signalElements;
	}

	public MultipleSelectionTreeIterator getSelectionIterator() {
		return selectionIterator;
	}

	public void setSelectionIterator(MultipleSelectionTreeIterator selectionIterator) {
		this.selectionIterator = selectionIterator;
	}

	public TreeIterator getTreeIterator() {
		return treeIterator;
	}

	public void setTreeIterator(TreeIterator treeIterator) {
		this.treeIterator = treeIterator;
	}

	public WaveViewerSignalTableModel getSignalTableModel(
			WaveViewerSignalTableLabelProvider waveViewerSignalTableLabelProvider) {
		if (signalTableModel == null) {
			signalTableModel = new WaveViewerSignalTableModel(this);
		}
		return signalTableModel;
	}

	public WaveViewerLeftSignalsPanelModel getLeftPanelModel() {
		if (leftPanelModel == null) {
			leftPanelModel = new WaveViewerLeftSignalsPanelModel(this);
		}
		return leftPanelModel;
	}

	public void setViewKey(String assignedViewKey) {
		this.viewKey = assignedViewKey;
	}

	/**
	 * Callers get "default" until a key is assigned.
	 */
	public String getViewKey() {
		if (viewKey == null) {
			return "default";
		}
		return viewKey;
	}

	@Override
	public void dispose() {
		AutomaticRefreshManager.INSTANCE.removeViewport(((WCanvas) canvas).getViewport());
		DVTWaveViewIDEFactory.getInstance().removeEditor(this);
		exportConfig();
		cancelConversion();
		if (parser instanceof FSTReader) {
			FSTReader fstReader = (FSTReader) parser;
			DVTVCDUtils.jobCache.remove(fstReader.findEndTime());
		}
		/*
		 * There is no need to close the parser if the waveform is active
		 */
		if (!active) {
			parser.close();
		}
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
	}

	public Set<String> getSelectedSignalNames() {
		return selectedSignalNames;
	}

	public void setSelectedSignalNames(Set<String> selectedSignalNames) {
		this.selectedSignalNames = selectedSignalNames;
	}

	@Override
	protected void createCanvas() {
	}

	public LatestTaskOnlyScheduler getScheduler() {
		return scheduler;
	}

	public DVTVCDParser getParser() {
		return parser;
	}

	public String getClientId() {
		return clientId;
	}

	public String getDstFileName() {
		String sourceName = getSourceName();
		if (sourceName == null) {
			return "";
		}
		return DVTFileUtils.getInstance().getFileName(sourceName);
	}

	/**
	 * Toggles the checked state against whether this editor is the current input, then runs the
	 * action. Always returns null.
	 */
	public Object runWaveViewerFactory() {
		if (factoryInput == null) {
			factoryInput = new WaveViewerFactoryInput(this);
		}
		if (factoryInput.isCurrentInput()) {
			factoryInput.setChecked(false);
		} else {
			factoryInput.setChecked(true);
		}
		factoryInput.run();
		return null;
	}

	/**
	 * Each call tries setAsInput, so checking readiness also makes this editor the input when it
	 * succeeds.
	 */
	public boolean isWaveViewerReady() {
		if (factoryInput == null) {
			factoryInput = new WaveViewerFactoryInput(this);
		}
		boolean isWaveViewerReady = factoryInput.setAsInput();
		return isWaveViewerReady;
	}

	@Override
	public WaveViewerSignalTableView createSignalTableView() {
		ViewPart waveviewerSignalsTablePart = ViewsManager.INSTANCE
				.getViewByID("ro.evvono.dvt.ui.views.WaveViewerSignalTableView");
		if (!(waveviewerSignalsTablePart instanceof WaveViewerSignalTableView)) {
			return null;
		}
		return (WaveViewerSignalTableView) waveviewerSignalsTablePart;
	}

	public int getCursorPosition() {
		return cursorPosition;
	}

	public void setCursorPosition(int selectedIndex) {
		this.cursorPosition = selectedIndex;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WaveDiagramEditor other = (WaveDiagramEditor) obj;
		return Objects.equals(getClientId(), other.getClientId());
	}

	@Override
	public int hashCode() {
		return Objects.hash(getClientId());
	}

	@Override
	protected Runnable createReaderRunnable(FSTReader fstreader) {
		return new Runnable() {
			@Override
			public void run() {
				if (conversionError != 0) {
					converter.cancel();
					return;
				}
				if (fstreader.openStreams()) {
					return;
				}
				fstreader.getViewport().runAction(RefreshAction.class, false);
				String jobKey = fstreader.findEndTime();
				Object jobLock = DVTVCDUtils.jobCache.computeIfAbsent(jobKey, existingKey -> new Object());
				synchronized (jobLock) {
					// The load(true) call is bracketed by scanChanges(true) and
					// scanChanges(false), with the repaint in between.
					fstreader.scanChanges(true);
					fstreader.collectSignalsToUpdate();
					fstreader.resetQueues();
					fstreader.load(true);
					DVTVCDUtils.repaintCanvasAsync(fstreader.getViewport().getCanvas());
					fstreader.scanChanges(false);

				}
			}
		};
	}

	@Override
	protected Runnable createStatusRunnable(String findEndTime) {
		return new Runnable() {
			@Override
			public void run() {
				if (conversionError != 0) {
					converter.cancel();
					return;
				}
				Object jobLock = DVTVCDUtils.jobCache.computeIfAbsent(findEndTime, existingKey -> new Object());
				synchronized (jobLock) {
					parser.load();
				}
				DVTVCDUtils.repaintCanvasAsync(parser.getViewport().getCanvas());
				Display.getDefault().asyncExec(() -> factoryInputSupplier.get().setAsInput());
			}
		};
	}

	public String getDstPath() {
		return dstPath;
	}

	@Override
	public void refresh() {
	}

	/**
	 * The list is created on first add. clearCursorPositionListeners sets it back to null, and a
	 * later add recreates it.
	 */
	public void addCursorPositionListener(ICursorPositionListener listener) {
		if (this.cursorListeners == null) {
			this.cursorListeners = new ArrayList<>();
		}
		cursorListeners.add(listener);
	}

	public void removeCursorPositionListener(ICursorPositionListener listener) {
		if (this.cursorListeners == null) {
			return;
		}
		cursorListeners.remove(listener);
	}

	public void notifyCursorPositionListeners() {
		if (cursorListeners == null) {
			return;
		}
		for (ICursorPositionListener listener : cursorListeners) {
			listener.cursorPositionChanged();
		}
	}

	public void onDataLoaded() {
	}

	public void clearCursorPositionListeners() {
		if (cursorListeners == null) {
			return;
		}
		cursorListeners.clear();
		cursorListeners = null;
	}

	public void onDataUnloaded() {
	}

}
