/*
 * Loads a waveform dump for AI tool calls, opens it in the waveform viewer and returns a text
 * summary of its timescale, time range, signal count and scope count. The path is checked and, for
 * a wcfg config, resolved to the source it names. A DST file is then parsed directly, a VCD file
 * is converted to DST on a worker thread, and any other extension is piped through an external
 * command whose VCD output is converted to DST. Both conversion paths wait on a per-call monitor
 * for about 30 seconds at most, then report that the file is still loading. The static
 * loadedAIWave holds the one parser loaded this way, and each successful load replaces it under
 * the class lock.
 */
package ro.evvono.dvt.ai.tools.waveform.viewer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;

import lombok.SneakyThrows;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.waveviewer.DVTVCDConfigFilesEngine;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

public class WaveformAIToolsUtils {
    private static final String INVALID_WAVEFORM_FILE_PATH = "Invalid waveform file path!";
    private static final String INVALID_WAVEFORM_FILE_EXTENSION = "Invalid waveform file extension! Could not compute the file extension.";
    private static final String WAVEFORM_FILE_IS_LOADING = "Waveform file is loading...";
    /**
     * Parser from the last successful load, reassigned only in the finally block of
     * loadWaveFileFromPath; readers go through getLoadedParser, which drops it once it has been
     * cleaned.
     */
    private static FSTReader loadedAIWave;

    /**
     * Looks up the editor showing the current parser; unlike getLoadedParser, this read does not
     * take the class lock.
     */
    public static WaveDiagramEditor getLoadedEditor() {
        return DVTVCDUtils.getInstance().getEditor(loadedAIWave);
    }

    public synchronized static FSTReader getLoadedParser() {
        // A cleaned parser is forgotten here, so callers get null rather than a cleaned reader.
        if (loadedAIWave != null && loadedAIWave.isCleaned())
            loadedAIWave = null;

        return loadedAIWave;
    }

    /**
     * Lombok's SneakyThrows lets checked exceptions leave without a throws clause. The class lock
     * is held for the whole call, including the wait of up to 30 seconds, so getLoadedParser
     * callers block until it returns; waiting on loadingMonitor releases only that monitor.
     */
    @SneakyThrows
    public synchronized static String loadWaveFileFromPath(String filePath, IProject project) {
        // Set only once a branch has parsed successfully; the finally block replaces loadedAIWave
        // only when it is set, so errors and timeouts leave the previous waveform loaded.
        FSTReader newParser = null;
        try {
            if (!Files.exists(Path.of(filePath))) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, INVALID_WAVEFORM_FILE_PATH, 0));
            }

            // The extension and the DST path below both come from the path as passed in, before
            // any wcfg resolution.
            String fileExtension = BaseUtils.getFileExtension(filePath);
            if (fileExtension == null) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, INVALID_WAVEFORM_FILE_EXTENSION, 0));
            }

            // For example, /w/run.vcd gives /w/run.dst, while a config /w/cfg.wcfg gives
            // /w/cfg.dst even after filePath is replaced from the config.
            String dstFilePath = FilenameUtils.removeExtension(filePath) + ".dst";
            DVTVCDModel vcdModel = new DVTVCDModel();

            String configFilePath = null;
            // The suffix checks that follow run on the resolved source path, not on the config
            // path.
            if (filePath.endsWith("wcfg")) {
                configFilePath = filePath;
                filePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(configFilePath, DVTVCDUtilsCommon.WaveFileFormat.ALL_TYPES);
                if (filePath == null) {
                    throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
                            "Config error! Could not find any specified Waveform Viewer source files (vcd/dst)!", 0));
                }
            }
            if (filePath.endsWith("dst")) {
                // configFilePath is null here when a DST path was passed directly rather than
                // through a config.
                String vcdFilePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(configFilePath, DVTVCDUtilsCommon.WaveFileFormat.VCD);
                FSTReader vcdParser = new FSTReader(project, filePath, vcdFilePath, configFilePath, vcdModel);
                // Parsing runs synchronously on the calling thread, so no wait or timeout applies
                // in this branch.
                vcdParser.parseInitial();
                newParser = vcdParser;

                DVTVCDUtils.getInstance().openWaveformViewerFromParser(filePath, project, vcdParser);
                return getWaveformInformation(vcdParser);
            }

            if (filePath.endsWith("vcd")) {
                FSTReader parser = new FSTReader(project, dstFilePath, filePath, configFilePath, vcdModel);
                // One-element arrays let the worker lambda write results that this thread reads,
                // since a lambda can only capture effectively final locals.
                boolean[] parsedInitial = new boolean[1];
                Object loadingMonitor = new Object();

                VCD2DST vcd2dst = new VCD2DST("VCD to DST Conversion", filePath, dstFilePath, null);
                final String[] returnMessage = new String[1];
                returnMessage[0] = "";
                Thread parserThread = new Thread(() -> {
                    try {
                        vcd2dst.convert(new NullProgressMonitor());

                        // The initial parse holds the per-path object shared through
                        // DST_FILE_LOCKS, so other code locking the same DST path cannot run
                        // alongside it.
                        Object mutex = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(dstFilePath, k -> new Object());
                        synchronized (mutex) {
                            parser.parseInitial();
                            parsedInitial[0] = true;
                        }

                        synchronized (loadingMonitor) {
                            loadingMonitor.notifyAll();
                        }
                    } catch (Exception ex) {
                        // The exception itself is only logged; the caller sees just this fixed
                        // text.
                        returnMessage[0] = "Conversion Failed!";
                        DVTLogger.INSTANCE.logError(ex);
                        synchronized (loadingMonitor) {
                            loadingMonitor.notifyAll();
                        }
                    }

                    // The summary is built and the reader marked fully read only after a clean
                    // conversion. Storing the non-blank summary is what releases the waiting
                    // thread; the earlier notify only makes it recheck.
                    if (returnMessage[0].isEmpty()) {
                        returnMessage[0] = getWaveformInformation(parser);
                        parser.setIsFullyRead(true);
                        synchronized (loadingMonitor) {
                            loadingMonitor.notifyAll();
                        }
                    }
                });


                parserThread.start();

                // Wait up to 30 seconds for the conversion and initial parse; otherwise report it is still loading
                long startTime = System.currentTimeMillis();
                synchronized (loadingMonitor) {
                    // The loop exits once the worker has stored a non-blank message; a failure
                    // sets the message but not the parsed flag, so it is reported as a tool error.
                    while (returnMessage[0] == null || returnMessage[0].isBlank()) {
                        // The wait is capped at one second and elapsed time is rechecked after
                        // each wakeup, so the limit holds even if a notify is missed. On timeout
                        // the worker keeps running, but nothing is stored in loadedAIWave.
                        long elapsed = System.currentTimeMillis() - startTime;
                        if (elapsed > 30000) {
                            return WAVEFORM_FILE_IS_LOADING;
                        }
                        try {
                            loadingMonitor.wait(1000);
                        } catch (InterruptedException e) {
                            DVTLogger.INSTANCE.logError(e);
                            Thread.currentThread().interrupt();
                            return WAVEFORM_FILE_IS_LOADING;
                        }
                    }
                    if (!parsedInitial[0])
                        throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, returnMessage[0], 0));
                    newParser = parser;
                    // The viewer opens on the DST path, not the VCD source.
                    DVTVCDUtils.getInstance().openWaveformViewerFromParser(dstFilePath, project, parser);
                }
                return returnMessage[0];
            }

            // The command lookup order is the environment variable, then the external command from
            // DVTVCDUtils, then the predefined preference; a null or empty result at each step
            // falls through to the next.
            String conversionScript = getExtensionConversionFromEnvVar(fileExtension);

            if (conversionScript == null || conversionScript.isEmpty())
                conversionScript = DVTVCDUtils.getInstance().getExternalConversionCommand(fileExtension);

            if (conversionScript == null || conversionScript.isEmpty())
                conversionScript = PrefConst.getPredefinedExtensionConversionCommand(fileExtension);

            if (conversionScript != null && !conversionScript.isEmpty()) {
                List<String> commandAndArguments = DVTVCDUtils.createCommandAndArgumentsForExternalConversion(conversionScript, filePath);
                FSTReader parser = new FSTReader(project, dstFilePath, filePath, configFilePath, vcdModel);

                final Process[] externalConversionProcess = new Process[1];
                final String[] errorMessage = new String[1];
                ProcessBuilder pb = new ProcessBuilder(commandAndArguments);
                try {
                    externalConversionProcess[0] = pb.start();
                    // A separate thread stores the result of catchExternalConversionError in
                    // errorMessage, which the wait loop checks on each pass.
                    new Thread(() -> errorMessage[0] = DVTVCDUtils.catchExternalConversionError(fileExtension, commandAndArguments, externalConversionProcess[0])).start();
                } catch (IOException e) {
                    errorMessage[0] = "The conversion from " + fileExtension + " to DST couldn't complete successfully!" + " " + e.getStackTrace();
                    DVTLogger.INSTANCE.logError(e);
                }

                // A null process means pb.start failed, and errorMessage then holds the text built
                // in the catch above.
                if (externalConversionProcess[0] == null)
                    throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, errorMessage[0], 0));

                boolean[] parsedInitial = new boolean[1];
                Object loadingMonitor = new Object();
                // The external conversion writes VCD to its standard output, which is converted to DST on the fly
                try (InputStream inputStream = new FilterInputStream(externalConversionProcess[0].getInputStream()) {
                    // try-with-resources closes this wrapper when the method returns, even after a
                    // timeout while the worker is still reading; the no-op close keeps the process
                    // output open for the worker.
                    @Override
                    public void close() {
                        // The worker thread closes the process output once the conversion ends.
                    }
                }) {
                    // The first two callbacks do nothing; the third wakes the waiting loop so it
                    // rechecks its state.
                    VCD2DST vcd2dst = new VCD2DST("VCD to DST Conversion", inputStream, dstFilePath, () -> {
                    }, () -> {
                    }, () -> {
                        synchronized (loadingMonitor) {
                            loadingMonitor.notifyAll();
                        }
                    });
                    final String[] returnMessage = new String[1];
                    returnMessage[0] = "";
                    Thread parserThread = new Thread(() -> {
                        try {
                            vcd2dst.convert(new NullProgressMonitor());
                            // Unlike the VCD branch, this parse takes no DST_FILE_LOCKS entry.
                            parser.parseInitial();
                            parsedInitial[0] = true;
                            synchronized (loadingMonitor) {
                                loadingMonitor.notifyAll();
                            }
                        } catch (Exception ex) {
                            errorMessage[0] = "Conversion Failed!";
                            DVTLogger.INSTANCE.logError(ex);
                            synchronized (loadingMonitor) {
                                loadingMonitor.notifyAll();
                            }
                        } finally {
                            try {
                                externalConversionProcess[0].getInputStream().close();
                            } catch (IOException closeEx) {
                                DVTLogger.INSTANCE.logError(closeEx);
                            }
                        }

                        // errorMessage may also have been set by the error-catching thread; either
                        // source prevents the summary from being built.
                        if (errorMessage[0] == null || errorMessage[0].isEmpty()) {
                            returnMessage[0] = getWaveformInformation(parser);
                            parser.setIsFullyRead(true);
                            synchronized (loadingMonitor) {
                                loadingMonitor.notifyAll();
                            }
                        }
                    });
                    parserThread.start();

                    long startTime = System.currentTimeMillis();
                    synchronized (loadingMonitor) {
                        while (true) {
                            // Error text from either thread ends the wait with a tool error before
                            // success is checked.
                            if (errorMessage[0] != null && !errorMessage[0].isEmpty())
                                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, errorMessage[0], 0));

                            // Success needs both the stored summary and the parsed flag.
                            if ((returnMessage[0] != null && !returnMessage[0].isBlank()) && parsedInitial[0]) {
                                newParser = parser;
                                DVTVCDUtils.getInstance().openWaveformViewerFromParser(dstFilePath, project, parser);
                                return returnMessage[0];
                            }

                            long elapsed = System.currentTimeMillis() - startTime;
                            // A timeout or interrupt breaks out to the still-loading answer,
                            // leaving newParser null.
                            if (elapsed > 30000)
                                break;

                            try {
                                loadingMonitor.wait(1000);
                            } catch (InterruptedException e) {
                                DVTLogger.INSTANCE.logError(e);
                                Thread.currentThread().interrupt();
                                break;
                            }
                        }
                    }
                    return WAVEFORM_FILE_IS_LOADING;
                } catch (IOException e) {
                    errorMessage[0] = "The conversion from " + fileExtension + " to DST couldn't complete successfully!" + " " + e.getStackTrace();
                    DVTLogger.INSTANCE.logError(errorMessage[0]);
                    throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, errorMessage[0], 0));
                }
            } else {
                // With no command found, the error names the environment variable to set; an fsdb
                // file, for example, gives FSDB_CONVERSION_COMMAND.
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Ask the user to configure the " + fileExtension.toUpperCase() +
                        " to DST conversion by pointing the " + getExternalConversionEnvName(fileExtension) + " to the external conversion configuration.", 0));
            }
        } finally {
            // Replace the previously loaded waveform, releasing it unless an editor still uses it
            if (newParser != null) {
                // getLoadedEditor still sees the old parser here, because loadedAIWave is
                // reassigned only afterwards.
                if (loadedAIWave != null) {
                    WaveDiagramEditor loadedEditor = getLoadedEditor();

                    if (loadedEditor != null) {
                        loadedEditor.setParserSelfContained(false);
                    } else {
                        loadedAIWave.deepClean();
                    }
                }
                // newParser is set before openWaveformViewerFromParser is called, so the
                // replacement also happens if opening the viewer throws.
                loadedAIWave = newParser;
            }
        }
    }

    /**
     * An unset variable yields null, which the caller treats like an empty command.
     */
    private static String getExtensionConversionFromEnvVar(String fileExtension) {
        String envName = getExternalConversionEnvName(fileExtension);
        return System.getenv(envName);
    }

    /**
     * For example, "vcd" gives VCD_CONVERSION_COMMAND; the extension is non-null here because
     * loadWaveFileFromPath rejects a null one first.
     */
    private static String getExternalConversionEnvName(String fileExtension) {
        return fileExtension.toUpperCase() + "_CONVERSION_COMMAND";
    }

    /**
     * Every line but the last ends with the platform line separator. The unit name is appended
     * directly after the timescale value and the first and last dump times, so a value of 1 with
     * unit name ns reads "Timescale: 1ns".
     */
    private static String getWaveformInformation(FSTReader reader) {
        String timeUnit = reader.getVcdFileTimeUnit().getName();
        return DVTStringUtil.concat(
                "Waveform file loaded successfully:" + System.lineSeparator(),
                "Timescale: " + reader.getVcdFileTimeNumber().getValue() + timeUnit + System.lineSeparator(),
                "First time from dump file: " + reader.getFirstTimeFromVcd() + timeUnit + System.lineSeparator(),
                "Last time from dump file: " + reader.getLastTimeFromVcd() + timeUnit + System.lineSeparator(),
                "Signal count: " + reader.getNofVariablesInModel() + System.lineSeparator(),
                "Scope count: " + reader.getNofScopesInModel()
        );
    }
}
