/*
 * Editor behind one waveform viewer, identified by the client request id. It opens a waveform
 * file, shows it on a WCanvas and moves it onto a DST-backed FSTReader. The constructor takes one
 * of four paths: reuse the current reader from WaveformAIToolsUtils, open a .dst directly, parse a
 * .vcd and then convert and swap readers in the background, or start an external conversion script
 * into an empty FSTReader. Background work shares progressMonitor, accessDenied, converter and
 * parser with the rest of the editor, and reports through dstConversionDone and popups.
 * cancelConversion, also called from dispose, stops it.
 */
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
 * The main editor for the Waveform Viewer
 * 
 */
public class WaveDiagramEditor extends WaveDiagramEditorCommon {


    /**
     * Request id given at construction. It is sent with dstConversionDone and is the only input to
     * equals and hashCode.
     */
    private String clientId;

    /**
     * Filled with the upper-cased source extension, for example "VCD to DST conversion complete."
     */
    private static final String conversionCompleteMessage = "%s to DST conversion complete.";

    private TreeSet<WSignalsTableElement> signalElements;

    /**
     * Read through getViewKey, which turns null into "default".
     */
    private String viewKey;

    /**
     * Starts at 0. setCursorPosition does not notify listeners; notifyCursorPositionListeners has
     * to be called separately.
     */
    private int cursorPosition;

    private Set<String> selectedSignalNames = new HashSet<>();

    private LatestTaskOnlyScheduler scheduler = new LatestTaskOnlyScheduler();

    /**
     * Replaced in the constructor's external-script path with a throttled monitor;
     * cancelConversion cancels whichever monitor is current.
     */
    private IProgressMonitor progressMonitor = new LSProgressMonitor();

    /**
     * Package-visible and created on first request by getSignalTableModel.
     */
    WaveViewerSignalTableModel signalTableModel;

    /**
     * Package-visible and created on first request by getLeftPanelModel.
     */
    WaveViewerLeftSignalsPanelModel leftPanelModel;

    private MultipleSelectionTreeIterator selectionIterator;

    private TreeIterator treeIterator;

    /**
     * Set by a conversion worker thread on AccessDeniedException and read in that conversion's
     * continuation.
     */
    private boolean accessDenied;

    private String sourcePath;

    private String dstPath;

    /**
     * Created by the first addCursorPositionListener and set back to null by
     * clearCursorPositionListeners.
     */
    private List<ICursorPositionListener> cursorListeners;

    public WaveDiagramEditor(String constructorPath, String fileUri, String scriptPath, String requestId,
            boolean currentWaveFormat) {
        clientId = requestId;
        cursorPosition = 0;
        sourcePath = constructorPath;

        DVTVCDModel db = new DVTVCDModel();
        if (currentWaveFormat) {

            // Reuses the viewer's current reader. Without one, the constructor returns with canvas
            // still null, which dispose handles by only removing the editor.
            var currentReader = WaveformAIToolsUtils.getCurrentReader();

            if (currentReader == null) {
                return;
            }

            // Marks the reader as shared, so dispose leaves it open.
            this.active = true;
            this.dstPath = constructorPath;
            this.parser = currentReader;
            canvas = new WCanvas(null, parser);
            ((WCanvas) canvas).setLabel(requestId);
            loadConfig();
            AutomaticRefreshManager.INSTANCE.setRefreshActionToViewport(((WCanvas) canvas).getViewport(),
                    new RefreshAction((WCanvas) canvas, requestId));
            return;
        }

        // The path type is chosen from its ending: dst is read directly, vcd is parsed and then
        // converted, and anything else goes through the external script.
        if (constructorPath.endsWith("dst")) {
            this.dstPath = constructorPath;

            String wcfgFile = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(fileUri,
                    DVTVCDUtilsCommon.WaveFileFormat.VCD);
            parser = new FSTReader(LSManager.INSTANCE.getIProject(), constructorPath, wcfgFile, fileUri, db);
            parser.load();
            canvas = new WCanvas(null, parser);
        } else if (constructorPath.endsWith("vcd")) {
            parser = new DVTVCDParser(LSManager.INSTANCE.getIProject(), constructorPath, fileUri, db);
            parser.load();
            canvas = new WCanvas(null, parser);

            // The conversion starts only when the VCD parsed without errors and DST conversion is
            // not disabled; otherwise the editor stays on the DVTVCDParser.
            if (parser.getErrors().isEmpty() && !DVTVCDUtils.disableDstConversion) {
                convertVcdAndSwap(constructorPath);
            }
        } else {
            // This monitor forwards task names to the client at most once per 1000 ms.
            // lastUpdateTime starts at -1000, so the first call always passes; a call 400 ms after
            // a sent one is dropped.
            progressMonitor = new LSProgressMonitor() {
                private long lastUpdateTime = -1000;

                @Override
                public void setTaskName(String name) {
                    if (System.currentTimeMillis() - lastUpdateTime > 1000) {
                        LClient.INSTANCE.run((client) -> {
                            client.waveformExternalConvertToDSTProgressBarText(new WaveformExternalConvertToDSTProgressBarTextParams(requestId, name));
                        });
                        lastUpdateTime = System.currentTimeMillis();
                    }
                }
            };

            String srcPath = constructorPath;
            // Only the extension changes: /w/run.xyz becomes /w/run.dst.
            dstPath = FilenameUtils.removeExtension(srcPath) + ".dst";

            // create empty reader and canvas
            parser = new FSTReader(LSManager.INSTANCE.getIProject(), getDstPath(), null, fileUri, db);
            canvas = new WCanvas(null, parser);
            convertWaveform(DVTVCDUtils.buildShellCommand(scriptPath, constructorPath), srcPath);
        }

        ((WCanvas) canvas).setLabel(requestId);
        // Reached by the dst, vcd and external-script paths once the canvas exists: the config is
        // loaded and a RefreshAction is registered for this viewport.
        loadConfig();
        AutomaticRefreshManager.INSTANCE.setRefreshActionToViewport(((WCanvas) canvas).getViewport(),
                new RefreshAction((WCanvas) canvas, requestId));
    }

    @Override
    protected void onWaveformLoaded(VCD2DST conv) {
        // Does nothing if the conversion already reported an error.
        if (conversionError != 0) {
            return;
        }
        // Stored so that createReaderRunnable can cancel the conversion on a later error; the
        // finally block clears it again.
        converter = conv;
        CompletableFuture.runAsync(() -> {
            try {
                conv.convertVcd(progressMonitor);

                // The reader runnable runs once on the worker right after convertVcd, and again in
                // the continuation under the parser lock.
                Runnable runnable = createReaderRunnable((FSTReader) parser);
                runnable.run();
            } catch (IOException e) {
                if (e instanceof AccessDeniedException) {
                    accessDenied = true;
                }

                DVTLogger.INSTANCE.logError(e);
            } finally {
                conv.releaseResources();
                this.converter = null;
            }
        }).thenAccept(t -> {
            // A cancelled conversion ends silently, without dstConversionDone or a popup.
            if (progressMonitor.isCanceled()) {
                return;
            }
            if (accessDenied) {
                LClient.INSTANCE.run(client -> client.dstConversionDone(clientId));
                LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot create .dst file in current directory.");
                return;
            }
            synchronized (parser) {
                try {
                    Runnable runnable = createReaderRunnable((FSTReader) parser);
                    runnable.run();

                    LClient.INSTANCE.run(client -> client.dstConversionDone(clientId));
                    // dstConversionDone is sent either way; the success popup appears only if no
                    // conversion error was recorded meanwhile.
                    if (conversionError == 0) {
                        LClient.INSTANCE.showPopupMessage(MessageType.Info, String.format(conversionCompleteMessage,
                                FilenameUtils.getExtension(sourcePath).toUpperCase()));
                    }
                } catch (Exception t2) {
                    DVTLogger.INSTANCE.logError(t2);
                }
            }
        });

    }

    public void cancelConversion() {
        // Conversions check this flag only in their continuations, so a cancel takes effect once
        // the running conversion step returns.
        progressMonitor.setCanceled(true);
    }

    /**
     * fileUri is the VCD path here; the DST path swaps its last extension, so /w/run.vcd becomes
     * /w/run.dst.
     */
    private void convertVcdAndSwap(String fileUri) {
        String srcPath = fileUri;
        dstPath = srcPath.substring(0, srcPath.lastIndexOf('.')) + "." + "dst";
        converter = new VCD2DST(String.format("Waveform: Convert %s to DST", "VCD"), srcPath,
                dstPath, null);

        CompletableFuture.runAsync(() -> {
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
        }).thenAccept(t -> {
            if (progressMonitor.isCanceled()) {
                return;
            }
            if (accessDenied) {
                LClient.INSTANCE.run(client -> client.dstConversionDone(clientId));
                LClient.INSTANCE.showPopupMessage(MessageType.Error, "Cannot create .dst file in current directory.");
                return;
            }
            // replace reader..
            String configPath = parser.getWcfgPath();

            // The new reader takes the config path from the current parser.
            DVTVCDParser newParser = new FSTReader(LSManager.INSTANCE.getIProject(), dstPath, fileUri, configPath,
                    new DVTVCDModel());
            synchronized (newParser) {
                try {
                    newParser.setViewport(parser.getViewport());
                    newParser.load();
                    // Parse errors from the VCD parser carry over to the DST reader.
                    newParser.addErrors(parser.getErrors());

                    // Loading happens outside the editor lock. Only the swap is done under
                    // getLock, and the canvas moves to the new reader before the old one is closed
                    // and replaced.
                    synchronized (getLock()) {
                        DVTLogger.INSTANCE.logDebug("Waveform Viewer Parser Swap: Started");
                        ((WCanvas) canvas).setParser(newParser);
                        parser.close();
                        parser = newParser;
                        DVTLogger.INSTANCE.logDebug("Waveform Viewer Parser Swap: Finished");
                    }

                    LClient.INSTANCE.run(client -> client.dstConversionDone(clientId));
                    LClient.INSTANCE.showPopupMessage(MessageType.Info,
                            String.format(conversionCompleteMessage, FilenameUtils.getExtension(fileUri).toUpperCase()));
                } catch (Exception t2) {
                    DVTLogger.INSTANCE.logError(t2);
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

    /**
     * Created once on the first call and reused afterwards.
     */
    public WaveViewerSignalTableModel getSignalTableModel(WaveViewerSignalTableLabelProvider labelProvider) {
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

    public void setViewKey(String viewKey) {
        this.viewKey = viewKey;
    }

    public String getViewKey() {
        if (viewKey == null) {
            return "default";
        }
        return viewKey;

    }

    @Override
    public void dispose() {
        // Canvas is null only when the constructor found no current reader; then nothing else
        // needs tearing down.
        if (canvas == null) {
            DVTWaveViewIDEFactory.getInstance().removeEditor(this);
            return;
        }
        // Order: unregister the viewport's refresh action, remove the editor from the factory,
        // export the config, then cancel any running conversion.
        AutomaticRefreshManager.INSTANCE.removeViewport(((WCanvas) canvas).getViewport());
        DVTWaveViewIDEFactory.getInstance().removeEditor(this);
        exportConfig();
        cancelConversion();

        if (parser instanceof FSTReader) {
            FSTReader reader = (FSTReader) parser;

            // drop the lock object cached for this reader's file
            DVTVCDUtils.jobCache.remove(reader.findEndTime());
        }

        // if NOT an Activated editor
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

    @Override
    protected void createCanvas() {
        // nothing to instantiate here
    }

    public Set<String> getSelectedSignalNames() {
        return selectedSignalNames;
    }

    public void setSelectedSignalNames(Set<String> selectedSignalNames) {
        this.selectedSignalNames = selectedSignalNames;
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
        // Returns the base name of the source name, or an empty string when there is none.
        String name = this.getSourceName();
        if (name == null) {
            return "";
        }
        return DVTFileUtils.getInstance().getBaseName(name);
    }

    /**
     * Open the Waveform Viewer
     *
     * @return always null
     */
    public Object runWaveViewerFactory() {
        // factoryInput is created on first use. It is pinned unless it is the current wave input,
        // and run is always given the updated flag.
        if (factoryInput == null) {
            factoryInput = new WaveViewerFactoryInput(this);
        }
        if (factoryInput.isCurrentWaveInput()) {
            factoryInput.setPinned(false);
        } else {
            factoryInput.setPinned(true);
        }
        factoryInput.run();
        return null;
    }

    /**
     * Tells if the Waveform Viewer is ready and loaded
     */
    public boolean isWaveViewerReady() {
        // factoryInput is created on first use; the result is whatever activate reports.
        if (factoryInput == null) {
            factoryInput = new WaveViewerFactoryInput(this);
        }
        return factoryInput.activate();
    }

    @Override
    public WaveViewerSignalTableView createSignalTableView() {
        var view = ViewsManager.INSTANCE.getViewByID("ro.evvono.dvt.ui.views.WaveViewerSignalTableView");

        // Returns null when the view is not registered or has another type.
        if (!(view instanceof WaveViewerSignalTableView)) {
            return null;
        }

        var signalTableView = (WaveViewerSignalTableView) view;
        return signalTableView;
    }

    /**
     * Returns the cursor position
     *
     * @return The position of the cursor.
     */
    public int getCursorPosition() {
        return cursorPosition;
    }

    /**
     * Set the cursor position
     *
     * @param cursorPosition - The position of the cursor
     */
    public void setCursorPosition(int cursorPosition) {
        this.cursorPosition = cursorPosition;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        WaveDiagramEditor other = (WaveDiagramEditor) obj;
        // Equality rests on clientId alone, matching hashCode, so two editors for the same request
        // compare equal.
        return Objects.equals(this.getClientId(), other.getClientId());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClientId());
    }

    @Override
    protected Runnable createReaderRunnable(FSTReader reader) {
        return () -> {
            // After a conversion error, the converter is cancelled instead of reloading the
            // reader.
            if (conversionError != 0) {
                converter.cancel();
                return;
            }
            // If openStreams returns true the runnable stops here and nothing is reloaded.
            if (reader.openStreams()) {
                return;
            }
            reader.getViewport().runAction(RefreshAction.class, false);
            // computeIfAbsent returns the same lock object for the same key, so reloads of the
            // same file run one at a time. Within the lock, changes are scanned, collected and
            // queued again, the reader is reloaded, the canvas is repainted and scanning is
            // switched off.
            synchronized (DVTVCDUtils.jobCache.computeIfAbsent(reader.findEndTime(), key -> new Object())) {
                reader.scanChanges(true);
                reader.collectSignalsToUpdate();
                reader.resetQueues();
                reader.load(true);
                DVTVCDUtils.repaintCanvasAsync(reader.getViewport().getCanvas());
                reader.scanChanges(false);
            }
        };
    }

    @Override
    protected Runnable createStatusRunnable(String srcPath) {
        return () -> {
            if (conversionError != 0) {
                converter.cancel();
                return;
            }
            // The lock is keyed by the source path, and the load runs under it; the repaint and
            // activation follow outside the lock.
            synchronized (DVTVCDUtils.jobCache.computeIfAbsent(srcPath, key -> new Object())) {
                parser.load();
            }
            DVTVCDUtils.repaintCanvasAsync(parser.getViewport().getCanvas());

            // factoryInputSupplier is activated later on the SWT display thread through asyncExec.
            Display.getDefault().asyncExec(() -> {
                factoryInputSupplier.get().activate();
            });
        };
    }

    /**
     * @return the path of the loaded .dst file
     */
    public String getDstPath() {
        return dstPath;
    }

    @Override
    public void refresh() {
    }

    public void onDataLoaded() {
    }

    public void onDataUnloaded() {
    }

    public void addCursorPositionListener(ICursorPositionListener listener) {
        if (cursorListeners == null) {
            cursorListeners = new ArrayList<>();
        }

        // Duplicates are kept, so a listener added twice is notified twice.
        cursorListeners.add(listener);
    }

    public void removeCursorPositionListener(ICursorPositionListener listener) {
        if (cursorListeners == null) {
            return;
        }

        cursorListeners.remove(listener);
    }

    public void notifyCursorPositionListeners() {
        if (cursorListeners == null) {
            return;
        }

        // Listeners are called in the order they were added. A listener must not add or remove
        // listeners while it is being notified, since the ArrayList would then throw
        // ConcurrentModificationException.
        for (ICursorPositionListener listener : cursorListeners) {
            listener.onCursorPositionChanged();
        }
    }

    public void clearCursorPositionListeners() {
        if (cursorListeners == null) {
            return;
        }

        cursorListeners.clear();
        // Setting the list to null lets the next addCursorPositionListener start a fresh list.
        cursorListeners = null;
    }

}
