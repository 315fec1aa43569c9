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
import org.eclipse.swt.widgets.Composite;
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
 * Base editor for a read-only waveform view that also acts as its own selection provider; editors
 * compare equal when they share the same editor input.
 * <p>
 * Common logic of the waveform diagram editors
 */
public abstract class WaveDiagramEditorCommon extends EditorPart implements ISelectionProvider {


	public static final String PACKAGE_NAME = "ro.evvono.dvt.diagrams.wave";
	protected VCD2DST converter;
	protected DVTVCDParser parser;
	protected DDiagramEditorSelection selection = new DDiagramEditorSelection();
	protected Canvas canvas;
	/**
	 * Orders table elements by ascending index; plain subtraction assumes indices stay small
	 * enough not to overflow an int.
	 */
	protected Comparator<WSignalsTableElement> signalComparator = (element1, element2) -> element1.getIndex()
			- element2.getIndex();
	protected WaveViewerSignalTableView signalTableView;
	private final Object lock = new Object();

	// lock used for the below listed attributes
	private final Object portLock = new Object();
	// a map containing for every signal name, the corresponding set of ports whose
	// value should be updated
	private HashMap<String, HashSet<NLPort>> portsByName = new HashMap<String, HashSet<NLPort>>();
	// a set containing all ports which don't have a corresponding signal wrapper
	private HashSet<NLPort> unnamedPorts = new HashSet<NLPort>();

	protected WaveViewerFactoryInput factoryInput;
	// set to 1 when the conversion process to DST has ended with an error
	protected int conversionError;

	// current conversion process
	private Process process;
	protected boolean active;

	@Override
	public abstract void init(IEditorSite site, IEditorInput input) throws PartInitException;

	/**
	 * create a canvas used for drawing the waves
	 */
	protected abstract void createCanvas();

	/**
	 * load the .wcfg file content if it exists and is not empty
	 */
	protected void loadConfig() {
		// A missing or empty config path means there is nothing to load, so the canvas keeps its
		// defaults.
		String wcfgLoc = this.parser.getWcfgPath();
		if ((wcfgLoc == null) || (wcfgLoc.isEmpty())) {
			return;
		}

		File wcfg = new File(wcfgLoc);
		String content = DVTFileUtils.getInstance().readFile(wcfg);
		// An empty file is treated the same as no file.
		if (content.isEmpty()) {
			return;
		}

		// we have valid content
		// now let's parse it and apply what we find there
		DVTVCDConfigFilesEngine.INSTANCE.loadConfig(this, (WCanvas) this.canvas, content);
	}

	/**
	 * Generate or update any .wcfg file
	 */
	protected void exportConfig() {
		// Exporting needs a WCanvas with both a viewport and a parser; otherwise the call does
		// nothing.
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
	public void doSave(IProgressMonitor monitor) {
		// saving is not supported
	}

	@Override
	public ISelection getSelection() {
		return selection;
	}

	@Override
	public void setSelection(ISelection selection) {
		DVTLogger.INSTANCE.logError(new UnsupportedOperationException());
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Headless: the canvas made in createCanvas is drawn without a widget parent.
	}

	@Override
	public void setFocus() {
	}

	public Canvas getCanvas() {
		return canvas;
	}

	/**
	 * get the name of the waveform source.
	 * 
	 * @return null if no parser is set
	 */
	public String getSourceName() {
		if (this.parser == null) {
			return null;
		}
		// For FST sources the name comes from findEndTime rather than from the parser's file path.
		if (this.parser instanceof FSTReader) {
			final FSTReader reader = (FSTReader) this.parser;
			return reader.findEndTime();
		}
		return this.parser.getFilePath();
	}

	@Override
	public int hashCode() {
		// Hashes on the editor input only, matching equals so two editors on the same input
		// collide.
		return Objects.hash(getEditorInput());
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison keeps equals symmetric between different subclasses.
		if (getClass() != obj.getClass())
			return false;
		WaveDiagramEditorCommon other = (WaveDiagramEditorCommon) obj;
		return Objects.equals(getEditorInput(), other.getEditorInput());
	}

	public Object getLock() {
		return lock;
	}

	// lazy initialization
	protected final Supplier<WaveViewerFactoryInput> factoryInputSupplier = () -> {
		if (factoryInput == null) {
			factoryInput = new WaveViewerFactoryInput((WaveDiagramEditor) this);
		}
		return factoryInput;
	};

	public WaveViewerFactoryInput getFactoryInput() {
		return factoryInputSupplier.get();
	}

	/**
	 * specific waveform signal table view contribution.
	 */
	abstract WaveViewerSignalTableView createSignalTableView();

	/**
	 * register a port whose displayed value is updated on the next call of
	 * {@link #updatePortValues()}
	 * 
	 * @param port    port to be registered
	 * @param wrapper the wrapper that contains the port signal
	 */
	public void registerPort(NLPort port, DVTVCDSignalWrapper wrapper) {
		// Registration and update share portLock so a port set is never changed while it is being
		// walked.
		synchronized (portLock) {
			// After dispose both collections are null, and a late registration is ignored.
			if (portsByName == null || unnamedPorts == null) {
				return;
			}

			// Ports with no wrapper or no signal name are kept apart and shown as N/A at the next
			// update.
			if (wrapper == null) {
				unnamedPorts.add(port);
				return;
			}

			String signalName = wrapper.getName();
			if (signalName == null) {
				unnamedPorts.add(port);
				return;
			}

			// Several ports may share one signal name; each name maps to one set of its ports.
			HashSet<NLPort> ports = portsByName.get(signalName);
			if (ports == null) {
				ports = new HashSet<NLPort>();
				portsByName.put(signalName, ports);
			}

			ports.add(port);
		}
	}

	/**
	 * Update the registered ports with the signal values at the primary cursor time
	 */
	public void updatePortValues() {
		if (!(canvas instanceof WCanvas)) {
			return;
		}

		WViewport viewPort = ((WCanvas) canvas).getViewport();
		if (viewPort == null) {
			return;
		}

		WCursor cursor = viewPort.getPrimaryCursor();
		if (cursor == null) {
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

		// The checks above run without the lock; only the port collections need guarding here.
		synchronized (portLock) {
			if ((portsByName == null) || (unnamedPorts == null)) {
				return;
			}

			// Tells the parser which signals are needed before their values are read at the cursor
			// time.
			parser.onSignalsChanged(portsByName.keySet());

			long cursorTime = cursor.getTime();
			for (Map.Entry<String, HashSet<NLPort>> entry : portsByName.entrySet()) {
				HashSet<NLPort> ports = entry.getValue();
				if (ports == null || ports.isEmpty())
					continue;

				// Any negative cursor time, -100 included, means there is no valid position, so
				// every port shows N/A.
				if (cursorTime == -100 || cursorTime < 0) {
					markPortsNotAvailable(ports);
					continue;
				}

				String signalName = entry.getKey();
				if (signalName == null || signalName.isEmpty()) {
					markPortsNotAvailable(ports);
					continue;
				}
				DVTVCDSignalWrapper wrapper = signals.get(signalName);
				if (wrapper == null) {
					markPortsNotAvailable(ports);
					continue;
				}
				final WMultiDimensionalMetadata mtMetadata = wrapper.getMetadata(parser.getProject());

				for (NLPort port : ports) {
					if (port == null) {
						continue;
					}

					String portName = DVTWaveViewIDEFactory.getInstance().getPortDisplayName(port);
					if (portName == null) {
						continue;
					}

					String portValue = null;
					// Detect if there are under-dimensions
					if (portName.contains(".") //$NON-NLS-1$
							&& (mtMetadata == null ? false : mtMetadata.isEnabled())) {
						portValue = WaveformViewerSchematicDiagramUtils.formatMemberValue(portName, wrapper, cursorTime,
								parser.getProject());
					} else {
						portValue = WaveformViewerSchematicDiagramUtils.formatSignalValue(wrapper, cursorTime);
					}

					if (portValue == null) {
						port.setTypeText("[N/A]"); //$NON-NLS-1$
					} else {
						port.setTypeText(portValue);
					}
				}
			}

			// Registrations last for one update only, so callers must register ports again before
			// the next call.
			portsByName.clear();

			markPortsNotAvailable(unnamedPorts);
			unnamedPorts.clear();
		}
	}

	/**
	 * mark every port in the set to denote that their value is not available
	 * 
	 * @param ports the ports to mark
	 */
	private void markPortsNotAvailable(HashSet<NLPort> ports) {
		for (NLPort port : ports) {
			if (port == null) {
				continue;
			}
			port.setTypeText("[N/A]"); //$NON-NLS-1$
		}
	}

	/**
	 * convert the waveform to DST
	 */
	protected void convertWaveform(List<String> command, String fileName) {
		if (!(parser instanceof FSTReader)) {
			return;
		}
		FSTReader reader = (FSTReader) parser;
		String sourceName = reader.findEndTime();
		// The upper-cased extension names the source format in messages, for example "wave.fst"
		// gives "FST".
		String fileType = FilenameUtils.getExtension(fileName).toUpperCase();

		// start the conversion process
		// and check whether it has ended with an error
		ProcessBuilder pb = new ProcessBuilder(command);
		try {
			process = pb.start();
			// A watcher thread builds the error log from the process; an empty log means success
			// and nothing is shown.
			new Thread(() -> {
				// the process was already disposed
				if (process == null) {
					return;
				}

				// build a comprehensive error log
				String log = DVTVCDUtils.buildConversionError(fileType, command, process);
				if (log.isEmpty()) {
					return;
				}

				// conversion has ended with an error. Display error and log
				String msg = "The conversion from " + fileType + " to DST couldn't complete successfully.";
				DVTVCDUtils.getInstance().openDiagramForSource(msg, log, (WaveDiagramEditor) this);
				// mark the conversion as failed
				conversionError = 1;
			}).start();

			// Collect DST stream
			Runnable lastTimestampRunnable = createReaderRunnable(reader);
			Runnable endRunnable = createStatusRunnable(sourceName);
			InputStream in = process.getInputStream();

			// The converter reads DST from the process stdout while the process runs; the same
			// reader runnable is passed for both timestamp callbacks.
			VCD2DST converter = new VCD2DST(String.format("Waveform: Convert %s to DST", fileType), in, sourceName,
					lastTimestampRunnable, lastTimestampRunnable, endRunnable);
			onWaveformLoaded(converter);
		} catch (IOException exception) {
			String msg = "The conversion from " + fileType + " to DST couldn't complete successfully.";
			DVTVCDUtils.getInstance().openDiagramForSource(msg, DVTUtilsCommon.INSTANCE.getStackTrace(exception),
					(WaveDiagramEditor) this);
			DVTLogger.INSTANCE.logError(exception);
		}
	}

	/**
	 * set the active status of the editor
	 * 
	 * @param active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * redraw the canvas
	 */
	public abstract void refresh();

	protected abstract void onWaveformLoaded(VCD2DST converter);

	protected abstract Runnable createStatusRunnable(String sourceName);

	protected abstract Runnable createReaderRunnable(FSTReader reader);

	@Override
	public void dispose() {

		// Drops all port references so disposed editors do not keep diagram ports alive.
		synchronized (portLock) {
			// cleanup the ports to avoid memory leak
			if (portsByName != null) {
				portsByName.clear();
				portsByName = null;
			}
			if (unnamedPorts != null) {
				unnamedPorts.clear();
				unnamedPorts = null;
			}
		}

		// Kills a conversion that is still running; the reference is cleared only in that case.
		if (process != null && process.isAlive()) {
			process.destroy();
			process = null;
		}
		super.dispose();
	}
}
