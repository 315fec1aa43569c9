package ro.evvono.dvt.diagrams.wave;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

import ro.evvono.dvt.diagrams.editor.DDiagramEditorSelection;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WaveformViewerSchematicDiagramUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Common logic of the waveform diagram editors
 *
 */
public abstract class WaveDiagramEditorCommon extends EditorPart implements ISelectionProvider {
	/**
	 * Package name of the wave diagram implementation
	 */
	public static final String PACKAGE_NAME = "ro.evvono.dvt.diagrams.wave";

	/**
	 * Set while a conversion runs and cleared when it finishes, whether it succeeded or failed.
	 */
	protected VCD2DST converter;
	/**
	 * Parser of the opened waveform file.
	 */
	protected DVTVCDParser parser;
	/**
	 * Contains the currently selected diagram element
	 */
	protected DDiagramEditorSelection selection = new DDiagramEditorSelection();
	/**
	 * Main canvas that draws the viewport
	 */
	protected Canvas canvas;
	/**
	 * Compares two wave elements
	 */
	protected Comparator<WSignalsTableElement> signalComparator = (o1, o2) -> o1.getIndex() - o2.getIndex();
	/**
	 * Side table holding the signal information
	 */
	protected WaveViewerSignalTableView signalTableView;
	/**
	 * Lock held while the parser is swapped
	 */
	private final Object lock = new Object();
	/**
	 * Ports grouped by hierarchical signal name. Ports with no signal or no name go to
	 * unnamedPorts. Both are guarded by portLock and set to null by dispose.
	 */
	private HashMap<String, HashSet<NLPort>> portsByName = new HashMap<>();
	private HashSet<NLPort> unnamedPorts = new HashSet<>();
	private final Object portLock = new Object();
	/**
	 * Action that opens the waveform viewer
	 */
	protected WaveViewerFactoryInput factoryInput;
	/**
	 * Creates the input on first use. It casts this to WaveDiagramEditor, so any other subclass
	 * would fail the cast at that point.
	 */
	protected final Supplier<WaveViewerFactoryInput> factoryInputSupplier = () -> {
		if (factoryInput == null) {
			factoryInput = new WaveViewerFactoryInput((WaveDiagramEditor) this);
		}
		return factoryInput;
	};
	/**
	 * Flag to set an error in order to lock the behavior during conversion
	 * process
	 */
	protected int conversionError;

	private Process process;
	protected boolean active;

	@Override
	public abstract void init(IEditorSite site, IEditorInput input) throws PartInitException;

	protected abstract void createCanvas();

	/**
	 * Attempts to load the .wcfg file corresponding to the waveform
	 */
	protected void loadConfig() {
		// Nothing is loaded when no .wcfg path is known or when the path does not exist on disk,
		// which getExistingPath reports as an empty string.
		String configFilePath = parser.getWcfgPath();
		if (configFilePath == null || configFilePath.isEmpty()) {
			return;
		}

		File configFile = new File(configFilePath);
		String existingPath = DVTFileUtils.getInstance().getExistingPath(configFile);
		if (existingPath.isEmpty()) {
			return;
		}

		DVTVCDConfigFilesEngine.INSTANCE.loadConfig(this, (WCanvas) canvas, existingPath);
	}

	/**
	 * Attempts to export the .wcfg file for the waveform viewer
	 */
	protected void exportConfig() {
		if (!(canvas instanceof WCanvas)) {
			return;
		}
		WCanvas wCanvas = (WCanvas) canvas;
		WViewport viewport = wCanvas.getViewport();
		if (viewport == null) {
			return;
		}
		if (wCanvas.getParser() == null) {
			return;
		}
		DVTVCDConfigFilesEngine.INSTANCE.exportDefaultConfig(viewport);
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection selection) {
		// Selection is read-only. Setting it is logged as an error instead of throwing.
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * Returns the name of the file being opened
	 */
	public String getSourceName() {
		if (parser == null) {
			return null;
		}
		// For an FSTReader the name comes from findEndTime(), the same value used as the job-lock
		// key.
		if (parser instanceof FSTReader) {
			FSTReader fstReader = (FSTReader) parser;
			return fstReader.findEndTime();
		}
		return parser.getFilePath();
	}

	@Override
	public int hashCode() {
		return Objects.hash(getEditorInput());
	}

	/**
	 * Base equality uses the editor input. WaveDiagramEditor overrides this with clientId.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		WaveDiagramEditorCommon other = (WaveDiagramEditorCommon) obj;
		return Objects.equals(getEditorInput(), other.getEditorInput());
	}

	public Object getLock() {
		return lock;
	}

	public WaveViewerFactoryInput getFactoryInput() {
		return factoryInputSupplier.get();
	}

	abstract WaveViewerSignalTableView createSignalTableView();

	/**
	 * Registers a {@link NLPort} with the current editor
	 * 
	 * @param port
	 *                 the port to be registered
	 * @param signal
	 *                 the wave form signal corresponding to the port
	 */
	public void registerPort(NLPort port, DVTVCDSignalWrapper signal) {
		// After dispose, registration is ignored. A null signal or null name puts the port in
		// unnamedPorts, which the next update marks [N/A]. A port registered twice under one name
		// is kept once.
		synchronized (portLock) {
			if (portsByName == null || unnamedPorts == null) {
				return; // editor.dispose() has been called
			}
			if (signal == null) {
				unnamedPorts.add(port);
				return;
			}
			String hierarchicalSignalName = signal.getHierarchicalName();
			if (hierarchicalSignalName == null) {
				unnamedPorts.add(port);
				return;
			}

			HashSet<NLPort> ports = portsByName.get(hierarchicalSignalName);
			if (ports == null) {
				ports = new HashSet<>();
				portsByName.put(hierarchicalSignalName, ports);
			}
			ports.add(port);
		}
	}

	/**
	 * Schedules the current editor to update the values of the ports it is
	 * holding
	 */
	public void updatePortValues() {
		if (!(canvas instanceof WCanvas)) {
			return;
		}
		WCanvas wcanvas = (WCanvas) canvas;
		WViewport viewport = wcanvas.getViewport();
		if (viewport == null) {
			return;
		}

		WCursor primaryCursor = viewport.getPrimaryCursor();
		if (primaryCursor == null) {
			return;
		}
		if (parser == null) {
			return;
		}

		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return;
		}

		LinkedHashMap<String, DVTVCDSignalWrapper> signals = model.getSignals();

		if (signals == null || signals.isEmpty()) {
			return;
		}

		synchronized (portLock) {
			if (portsByName == null || unnamedPorts == null) {
				return; // editor.dispose() has been called
			}

			// The parser is told which signals are needed before their values are read.
			parser.onSignalsChanged(portsByName.keySet());

			long cursorTime = primaryCursor.getTime();

			for (Map.Entry<String, HashSet<NLPort>> portsEntry : portsByName.entrySet()) {
				HashSet<NLPort> ports = portsEntry.getValue();
				if (ports == null || ports.isEmpty()) {
					continue;
				}
				// A negative cursor time, including -100, marks every port [N/A].
				if (cursorTime == -100L || cursorTime < 0) {
					markPortsNotAvailable(ports);
					continue;
				}

				String hierarchicalSignalName = portsEntry.getKey();
				if (hierarchicalSignalName == null || hierarchicalSignalName.isEmpty()) {
					markPortsNotAvailable(ports);
					continue;
				}

				DVTVCDSignalWrapper signal = signals.get(hierarchicalSignalName);
				if (signal == null) {
					markPortsNotAvailable(ports);
					continue;
				}

				WMultiDimensionalMetadata multiDimensionMetadata = signal.getMultiDimensionalMetadata(parser.getProject());
				for (NLPort port : ports) {
					if (port == null) {
						continue;
					}
					String fullPortName = DVTWaveViewIDEFactory.getInstance().getPortDisplayName(port);
					if (fullPortName == null) {
						continue;
					}
					String newType = null;
					// A dotted port name with enabled multi-dimensional metadata gets the member
					// value. Otherwise the whole signal value is used. A null result shows [N/A].
					if (fullPortName.contains(".")
							&& multiDimensionMetadata != null && multiDimensionMetadata.isEnabled()) {
						newType = WaveformViewerSchematicDiagramUtils.formatMemberValue(fullPortName, signal,
								cursorTime, parser.getProject());
					} else {
						newType = WaveformViewerSchematicDiagramUtils.formatSignalValue(signal, cursorTime);
					}
					if (newType == null) {
						port.setQualifiedType("[N/A]");
						continue;
					}
					port.setQualifiedType(newType);
				}
			}

			portsByName.clear();
			markPortsNotAvailable(unnamedPorts);
			unnamedPorts.clear();
		}
	}

	private void markPortsNotAvailable(HashSet<NLPort> ports) {
		for (NLPort port : ports) {
			if (port == null) {
				continue;
			}
			port.setQualifiedType("[N/A]");
		}
	}

	/**
	 * Does nothing unless the parser is an FSTReader. If the process fails to start, the error
	 * diagram is shown and onWaveformLoaded is never called.
	 */
	protected void convertWaveform(List<String> command, String source) {
		if (parser instanceof FSTReader) {
			FSTReader fstreader = (FSTReader) parser;

			String dstFileName = fstreader.findEndTime();

			String format = FilenameUtils.getExtension(source).toUpperCase();

			ProcessBuilder processBuilder = new ProcessBuilder(command);
			try {
				process = processBuilder.start();
				/*
				 * A thread that scans for errors during conversion
				 */
				new Thread(() -> {
					if (process == null) {
						return;
					}
					/*
					 * Checks for errors having the current process
					 */
					String errorTrace = DVTVCDUtils.buildConversionError(format, command, process);
					if (!errorTrace.isEmpty()) {
						DVTVCDUtils.getInstance()
									.openDiagramForSource("The conversion from " + format + " to DST couldn't complete successfully.",
												errorTrace, (WaveDiagramEditor) this);
						conversionError = 1;
					}
				}).start();

				@SuppressWarnings("resource")
				Runnable conversionLoadingReaderRunnable = createReaderRunnable(fstreader);
				Runnable conversionStatusRunnable = createStatusRunnable(dstFileName);
				InputStream stdOutErr = process.getInputStream();
				String converterTask = String.format("Waveform: Convert %s to DST", format);
				// The VCD2DST reads the process output stream. The same reader runnable is passed
				// in two argument positions.
				onWaveformLoaded(new VCD2DST(converterTask, stdOutErr, dstFileName, conversionLoadingReaderRunnable,
							conversionLoadingReaderRunnable, conversionStatusRunnable));
			} catch (IOException e) {
				DVTVCDUtils.getInstance()
							.openDiagramForSource("The conversion from " + format + " to DST couldn't complete successfully.",
										DVTUtilsCommon.INSTANCE.getStackTrace(e), (WaveDiagramEditor) this);
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public abstract void refresh();

	protected abstract void onWaveformLoaded(VCD2DST conversion);

	protected abstract Runnable createStatusRunnable(String findEndTime);

	protected abstract Runnable createReaderRunnable(FSTReader fstreader);

	@Override
	public void dispose() {
		// Nulling both collections under portLock turns later registerPort and updatePortValues
		// calls into no-ops.
		synchronized (portLock) {
			if (portsByName != null) {
				portsByName.clear();
				portsByName = null;
			}
			if (unnamedPorts != null) {
				unnamedPorts.clear();
				unnamedPorts = null;
			}
		}
		// Stops the external conversion if it is still running, so the process does not outlive
		// the editor.
		if (process != null && process.isAlive()) {
			process.destroy();
			process = null;
		}
		super.dispose();
	}
}
