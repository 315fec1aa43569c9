/*
 * Loads a waveform file for an AI tool call and keeps the resulting FSTReader in one static field
 * shared by every caller. loadWaveform checks the path and swaps a wcfg config for the source file
 * it names. It then takes one of three routes: it reads a dst file directly, converts a vcd file
 * to dst on a worker thread, or runs an external command for any other extension and converts its
 * output. In the two conversion routes the calling thread waits on a lock for about 30 seconds at
 * most, then returns a summary, throws an AIToolErrorException carrying the error text, or returns
 * the loading message. The finally block installs the new reader only after a successful load and
 * deactivates or closes the previous one first.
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

/**
 * Bridges AI tool calls with the current waveform-viewer runtime state.
 * <p>
 * This helper keeps track of the single active {@code FSTReader} used by the
 * waveform tools, resolves which backing waveform source should be opened for a
 * given path, coordinates optional external conversion commands, and exposes
 * the current {@code WaveDiagramEditor}.
 */
public class WaveformAIToolsUtils {
    private static final String invalidPathMessage = "Invalid waveform file path!";
    private static final String invalidExtensionMessage = "Invalid waveform file extension! Could not compute the file extension.";

    private static final String loadingMessage = "Waveform file is loading...";

    /**
     * Written only in loadWaveform's finally block and set to null by getCurrentReader once the
     * reader is disposed.
     */
    private static FSTReader currentReader;

    /**
     * Returns the editor currently bound to the active waveform reader.
     *
     * @return current waveform editor, or {@code null} if no waveform is active
     */
    public static WaveDiagramEditor getEditor() {
        // Reads the field directly, without the disposal check that getCurrentReader performs.
        return DVTVCDUtils.getInstance().findEditor(currentReader);
    }

    /**
     * Returns the currently active waveform reader.
     * <p>
     * Disposed readers are discarded so callers do not continue to use stale
     * instances after underlying waveform resources were closed.
     *
     * @return active waveform reader, or {@code null} when no usable waveform is open
     */
    public static synchronized FSTReader getCurrentReader() {
        // After a disposed reader is cleared, every call returns null until another waveform is
        // loaded successfully.
        if(currentReader != null && currentReader.isDisposed()) {
            currentReader = null;
        }
        return currentReader;
    }

    /**
     * Loads a waveform source on behalf of an AI tool and returns a short load
     * summary when conversion finishes in time.
     *
     * @param wavePath path to the requested waveform artifact
     * @param project project to attach the loaded waveform to
     * @return summary text describing the loaded waveform or the current loading state
     * @throws AIToolErrorException if the path, extension, source list, or conversion setup is invalid
     */
    public static synchronized String loadWaveform(String wavePath, IProject project) {
        // Set only after a route has loaded its reader; while it stays null, as on thrown errors
        // or a loading-message return, the previous current reader is kept.
        FSTReader reader = null;
        try {
            // check the path given by AI is a valid path
            if(!Files.exists(Path.of(wavePath))) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,  invalidPathMessage, 0));
            }

            // Derived before any wcfg substitution, so "/w/cfg.wcfg" gives "/w/cfg.dst" even when
            // the config names a source file somewhere else.
            String dstFile = FilenameUtils.removeExtension(wavePath) + ".dst";

            DVTVCDModel model = new DVTVCDModel();
            String wcfgFilePath = null;

            // The config path is kept and passed to the reader, while wavePath becomes the source
            // file that the config names.
            if (wavePath.endsWith("wcfg")) {
                wcfgFilePath = wavePath;
                wavePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(wcfgFilePath, DVTVCDUtilsCommon.WaveFileFormat.ALL_TYPES);
                if(wavePath == null) {
                    throw new AIToolErrorException( new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Config error! Could not find any specified Waveform Viewer source files (vcd/dst)!", 0));
                }
            }

            // Taken from the resolved source path, so for a wcfg input it is the extension of the
            // named source file.
            String extension = BaseUtils.getFileExtension(wavePath);
            if(extension == null) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,  invalidExtensionMessage, 0));
            }

            // Route choice uses the raw path suffix, not the computed extension; a dst file is
            // loaded synchronously on the calling thread, and wcfgFilePath is null here unless a
            // config was given.
            if (wavePath.endsWith("dst")) {
                String vcdFilePath = DVTVCDConfigFilesEngine.INSTANCE.extractFilePathFromConfig(wcfgFilePath, DVTVCDUtilsCommon.WaveFileFormat.VCD);
                FSTReader newReader = new FSTReader(project, wavePath, vcdFilePath, wcfgFilePath, model);
                newReader.load();
                reader = newReader;
                // The viewer registration happens only after load returned without throwing.
                DVTVCDUtils.getInstance().loadWaveFile(wavePath, project, newReader);
                return buildSummary(newReader);
            } else if (wavePath.endsWith("vcd")) {
                FSTReader vcdReader = new FSTReader(project, dstFile, wavePath, wcfgFilePath, model);

                // Single-element arrays let the worker lambda write results that the waiting
                // thread reads after it wakes.
                final boolean[] isLoadedFile = { false };
                final Object conversionLock = new Object();
                VCD2DST vcd2dst = new VCD2DST("VCD to DST Conversion", wavePath, dstFile, null);
                final String[] summary = { "" };
                Thread vcdThread = new Thread(() -> {
                    try {
                        vcd2dst.convertVcd(new NullProgressMonitor());
                        // Loading is serialized with any other code that synchronizes on the
                        // jobCache entry for the same dst path.
                        synchronized (DVTVCDUtils.jobCache.computeIfAbsent(dstFile, k -> new Object())) {
                            vcdReader.load();
                            isLoadedFile[0] = true;
                        }
                        synchronized (conversionLock) {
                            conversionLock.notifyAll();
                        }
                    } catch (Exception ex) {
                        // A non-empty text ends the caller's wait while isLoadedFile stays false,
                        // so the caller throws with this text.
                        summary[0] = "Conversion Failed!";
                        DVTLogger.INSTANCE.logError(ex);
                        synchronized (conversionLock) {
                            conversionLock.notifyAll();
                        }
                    }

                    // The summary is built only after conversion and load both succeed.
                    if (summary[0].isEmpty()) {
                        summary[0] = buildSummary(vcdReader);
                        synchronized (conversionLock) {
                            conversionLock.notifyAll();
                        }
                    }

                });
                vcdThread.start();
                // The 30-second limit is measured from here, after the worker has started.
                long startTime = System.currentTimeMillis();

                // wait(1000) releases the lock and rechecks every second, so a notifyAll sent
                // before this block is entered is not lost: the loop tests summary[0] before
                // waiting.
                synchronized (conversionLock) {
                    // The loop ends once the summary or the failure text is set, or at the
                    // 30-second limit with the loading message.
                    while (summary[0] == null || summary[0].isBlank()) {
                        // Returning here leaves the worker running; a reader that finishes loading
                        // later is not made current by this call.
                        if (System.currentTimeMillis() - startTime > 30000) {
                            return loadingMessage;
                        }
                        try {
                            conversionLock.wait(1000);
                        } catch (InterruptedException e) {
                            DVTLogger.INSTANCE.logError(e);
                            // Restores the interrupt flag that the caught exception cleared, for
                            // code further up the stack.
                            Thread.currentThread().interrupt();
                            return loadingMessage;
                        }
                    }
                }
                // Reached with a non-empty summary; if the load flag is unset, that text is the
                // failure message from the worker.
                if (!isLoadedFile[0]) {
                    throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, summary[0], 0));
                }
                reader = vcdReader;
                // The converted file is registered under the dst path, not the vcd path.
                DVTVCDUtils.getInstance().loadWaveFile(dstFile, project, vcdReader);
                return summary[0];
            }

//          check if there is an existing configuration for the file
            String conversionCommand = getConversionCommand(extension);
            // Sources are tried in order and the first non-empty one wins: the environment
            // variable (for "fst" that is FST_CONVERSION_COMMAND), then resolveSourcePath, then
            // the default preference.
            if (conversionCommand == null || conversionCommand.isEmpty()) {
                // get the configured conversion command
                conversionCommand = DVTVCDUtils.getInstance().resolveSourcePath(extension);
            }

            if (conversionCommand == null || conversionCommand.isEmpty()) {
                // fall back to the default preference
                conversionCommand = PrefConst.getDefaultWaveformViewerConversionFor(extension);
            }

            if(conversionCommand == null || conversionCommand.isEmpty()) {
                // The message names the environment variable so the user can point it at a
                // conversion setup.
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,  "Ask the user to configure the " + extension.toUpperCase() + " to DST conversion by pointing the " + toEnvVarName(extension) + " to the external conversion configuration.", 0));
            }

//          fill the wave file path in the conversion command
            List<String> commands = DVTVCDUtils.buildShellCommand(conversionCommand, wavePath);

            // The reader targets the dst file next to the requested file; the worker loads it only
            // after conversion.
            FSTReader fstReader = new FSTReader(project, dstFile, wavePath, wcfgFilePath, model);

            final Process[] processes = new Process[1];
            final String[] errorOrSummary = new String[1];

            ProcessBuilder pb = new ProcessBuilder(commands);
            try {
                processes[0] = pb.start();
                // The return value of buildConversionError is stored in errorOrSummary[0]; this
                // thread does not notify the lock, so the waiting loop sees a non-empty value at
                // its next one-second recheck and the method throws it.
                Thread logConversionProcess = new Thread(() -> errorOrSummary[0] = DVTVCDUtils.buildConversionError(extension, commands, processes[0]));
                logConversionProcess.start();
            } catch (IOException e) {
                errorOrSummary[0] = "The conversion from " + extension + " to DST couldn't complete successfully!" + " " + e.getStackTrace();
                DVTLogger.INSTANCE.logError(e);
            }
            // processes[0] is null only when pb.start threw, and then errorOrSummary[0] holds the
            // IOException text.
            if (processes[0] == null) {
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, errorOrSummary[0], 0));
            }

            final boolean[] isLoadedFile = { false };
            final Object conversionLock = new Object();

            // The no-op close stops the try block's exit, including a timeout return, from closing
            // the process output while the worker still reads it.
            try (InputStream is = new FilterInputStream(processes[0].getInputStream()) {
                @Override
                public void close() {
                    // The worker thread closes the process output once the conversion ends.
                }
            }) {
                // The converter reads its VCD input from the process output; the last callback
                // only wakes the waiting thread so it rechecks its loop condition.
                VCD2DST vcd2dst = new VCD2DST("VCD to DST Conversion", is, dstFile, () -> {}, () -> {}, () -> {
                    synchronized (conversionLock) {
                        conversionLock.notifyAll();
                    }
                });
                // Holds the load summary, set only when no error text exists after conversion and
                // load.
                final String[] vcdFirstDiskVariation = { "" };
                Thread vcdThread = new Thread(() -> {
                    try {
                        vcd2dst.convertVcd(new NullProgressMonitor());
                        fstReader.load();
                        isLoadedFile[0] = true;
                        synchronized (conversionLock) {
                            conversionLock.notifyAll();
                        }
                    } catch (Exception ex) {
                        errorOrSummary[0] = "Conversion Failed!";
                        DVTLogger.INSTANCE.logError(ex);
                        synchronized (conversionLock) {
                            conversionLock.notifyAll();
                        }

                    } finally {
                        try {
                            // Runs on every outcome, so the process output is closed once
                            // conversion has succeeded or failed.
                            processes[0].getInputStream().close();
                        } catch (IOException closeEx) {
                            DVTLogger.INSTANCE.logError(closeEx);
                        }
                    }

                    // Error text from either this worker or the error-building thread suppresses
                    // the summary.
                    if (errorOrSummary[0] == null || errorOrSummary[0].isEmpty()) {
                        vcdFirstDiskVariation[0] = buildSummary(fstReader);
                        synchronized (conversionLock) {
                            conversionLock.notifyAll();
                        }
                    }

                });
                vcdThread.start();
                long startConversionWaitTime = System.currentTimeMillis();

                synchronized (conversionLock) {
                    // Waits while there is no error text and the run is not complete, where
                    // complete means a non-blank summary with the load flag set; it also stops
                    // after 30 seconds or on interrupt.
                    while ((errorOrSummary[0] == null || errorOrSummary[0].isEmpty()) && (vcdFirstDiskVariation[0] == null || vcdFirstDiskVariation[0].isBlank() || !isLoadedFile[0])) {
                        if(System.currentTimeMillis() - startConversionWaitTime > 30000) {
                            break;
                        }
                        try {
                            conversionLock.wait(1000);
                        } catch (InterruptedException e) {
                            DVTLogger.INSTANCE.logError(e);
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                // Error text takes precedence, even if the load also completed.
                if(errorOrSummary[0] != null && !errorOrSummary[0].isEmpty()) {
                    throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, errorOrSummary[0], 0));
                }
                // Both the summary and the load flag are required, so a summary alone does not
                // count as success.
                if(vcdFirstDiskVariation[0] != null && !vcdFirstDiskVariation[0].isBlank() && isLoadedFile[0]) {
                    reader = fstReader;
                    DVTVCDUtils.getInstance().loadWaveFile(dstFile, project, fstReader);
                    return vcdFirstDiskVariation[0];
                }
            } catch (IOException e) {
                // The stream failure is logged and passed on as a tool error, so no reader is
                // installed.
                errorOrSummary[0] = "The conversion from " + extension + " to DST couldn't complete successfully!" + " " + e.getStackTrace();
                DVTLogger.INSTANCE.logError(errorOrSummary[0]);
                throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, errorOrSummary[0], 0));
            }
            // Reached after a timeout or interrupt with neither error text nor a completed load;
            // the worker may still finish later.
            return loadingMessage;
        } finally {
            if (reader != null) {
                if(currentReader != null) {
                    // getEditor still reads the previous reader here, because the field is
                    // replaced only below; its editor is deactivated rather than closed.
                    WaveDiagramEditor editor = getEditor();
                    if(editor != null) {
                        editor.setActive(false);
                    } else {
                        // no editor shows the previous reader, so close it directly
                        currentReader.close();
                    }
                }
                currentReader = reader;
            }
        }
    }

    private static String getConversionCommand(String extension) {
        String envVarName = toEnvVarName(extension);
        // Returns null when the variable is unset; both null and empty values make the caller try
        // the next source.
        return System.getenv(envVarName);
    }

    /**
     * For extension "fst" this returns "FST_CONVERSION_COMMAND".
     */
    private static String toEnvVarName(String extension) {
        return extension.toUpperCase() + "_CONVERSION_COMMAND";
    }

    private static String buildSummary(FSTReader vcdReader) {
        // The same time-unit name is appended to the timescale, first time and last time values;
        // the reader must already be loaded.
        String timeUnit = vcdReader.getTimeScales().getName();
        return DVTStringUtil.concat(
                "Waveform file loaded successfully:" + System.lineSeparator(),
                "Timescale: " + vcdReader.getTimeNumbers().getValue() + timeUnit + System.lineSeparator(),
                "First time from dump file: " + vcdReader.getFirstTime() + timeUnit + System.lineSeparator(),
                "Last time from dump file: " + vcdReader.getEndTime() + timeUnit + System.lineSeparator(),
                "Signal count: " + vcdReader.getSignalCount() + System.lineSeparator(),
                "Scope count: " + vcdReader.getModel().getScopeCount()
        );
    }
}
