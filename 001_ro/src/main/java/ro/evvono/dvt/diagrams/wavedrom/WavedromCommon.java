/*
 * Renders WaveDrom waveforms and bitfields to SVG by calling the generateSVG function of a script.
 * The script is loaded once, at class initialization, into a Rhino engine shared by every
 * instance. The synchronized render methods use that shared engine, while renderBitfieldAsync runs
 * on a pool thread with its own per-thread engine loaded from the same script source. Subclasses
 * supply dark mode and bitfield titles.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;
import ro.evvono.dvt.utils.CommentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.JarUtils;

public abstract class WavedromCommon {

    private static final ScriptEngineManager engineManager = new ScriptEngineManager();
    protected static final Invocable engine;
    private static final String scriptSource;
    public static final String DARK_MODE_CLASS = "dark-mode";

    static {
        Invocable engineLocal = null;
        String scriptSourceLocal = null;
        try {
            /* Init Wavedrom engine */
            ScriptEngine engineCandidate = engineManager.getEngineByName("rhino");
            // When no Rhino engine is registered, engine and scriptSource stay null and nothing is
            // logged; an exception also leaves both null.
            if (engineCandidate != null) {
                // The script is read as a resource relative to Wavedrom.class, and the stream is
                // closed even if evaluation fails.
                InputStream stream = JarUtils.getResourceStream("/resources/wavedrom/wavedrom.dvt.rhino.js", Wavedrom.class);
                try {
                    String string = DVTStringUtil.readStream(stream);
                    scriptSourceLocal = string;
                    engineCandidate.eval(string);
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
                engineLocal = (Invocable) engineCandidate;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError("Error initializing WaveDrom JavaScript engine!");
            engineLocal = null;
            scriptSourceLocal = null;
        } finally {
            // Assigned in finally so the final fields are set exactly once on every path.
            engine = engineLocal;
            scriptSource = scriptSourceLocal;
        }
    }

    // One engine per thread, loaded with the same script, for the asynchronous rendering
    private static final ThreadLocal<ScriptEngine> threadEngine = ThreadLocal.withInitial(() -> {
        ScriptEngine engLoc = engineManager.getEngineByName("rhino");
        try {
            engLoc.eval(scriptSource);
        } catch (ScriptException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return engLoc;
    });

    /**
     * Synchronous renders call this before using the shared engine.
     */
    protected void checkInitialized() {
        if (engine == null) {
            throw new IllegalStateException("Wavedrom Engine has encountered an error during initialization!");
        }
    }

    public String renderFile(File svgFile) throws IOException, NoSuchMethodException, ScriptException {
        checkInitialized();
        // Decodes with the platform default charset.
        String text = new String(Files.readAllBytes(svgFile.toPath()));
        return this.render(text);
    }

    public synchronized String render(String text) throws NoSuchMethodException, ScriptException {
        // With rendering disabled this returns "" before checking initialization.
        if (CommentUtils.getInstance().isRenderingDisabled()) {
            return "";
        }
        return this.render(text, this.isDarkMode());
    }

    public synchronized String render(String text, boolean darkMode) throws NoSuchMethodException, ScriptException {
        checkInitialized();
        // Null or empty text gives "" without calling the script; otherwise generateSVG gets the
        // text, an empty second argument, the build-running flag and the dark-mode flag.
        return ((text != null && !text.isEmpty()) ? ((String) engine.invokeMethod(((ScriptEngine) engine).get("dvt"), "generateSVG", text, "", DVTStartupConstants.buildRunning.get(), darkMode)) : "");
    }

    public synchronized String renderSvg(String text) throws NoSuchMethodException, ScriptException {
        checkInitialized();
        // Unlike render, passes false for both the build-running and dark-mode flags.
        return ((text != null && !text.isEmpty()) ? ((String) engine.invokeMethod(((ScriptEngine) engine).get("dvt"), "generateSVG", text,
                "", false, false)) : "");
    }

    protected abstract boolean isDarkMode();

    public synchronized String renderBitfield(BitFieldModel bitfield) throws NoSuchMethodException, ScriptException {
        if (CommentUtils.getInstance().isRenderingDisabled()) {
            return "";
        }
        return this.renderBitfield(bitfield, this.isDarkMode());
    }

    public synchronized String renderBitfield(BitFieldModel bitfield, boolean darkMode) throws NoSuchMethodException, ScriptException {
        checkInitialized();
        // Passes the lanes, the model's own SVG for the chosen mode, both flags and the index
        // mapping JSON; a null bitfield gives "".
        return ((bitfield == null) ? "" : ((String) engine.invokeMethod(((ScriptEngine) engine).get("dvt"), "generateSVG", bitfield.getLanes(), bitfield.toSvg(darkMode), DVTStartupConstants.buildRunning.get(), darkMode, bitfield.getIndexMappingJson())));
    }

    /**
     * Blocks the caller until the common pool computes the result, using that pool thread's engine
     * instead of the shared one, so it takes no lock. It skips the disabled-rendering and
     * initialization checks, passes an empty SVG and false flags, and returns "" after logging any
     * failure.
     */
    public String renderBitfieldAsync(BitFieldModel bitfield) {
        try {
            return CompletableFuture.<String>supplyAsync(() -> {
                try {
                    ScriptEngine engLoc = threadEngine.get();
                    return (String) ((Invocable) engLoc).invokeMethod(engLoc.get("dvt"), "generateSVG", bitfield.getLanes(), "", false, false, bitfield.getIndexMappingJson());
                } catch (Exception e) {
                    DVTLogger.INSTANCE.logError(e);
                }
                return "";
            }).get();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return "";
    }

    public abstract String renderBitfieldTitle(BitFieldModel bitfield) throws NoSuchMethodException, ScriptException;
}
