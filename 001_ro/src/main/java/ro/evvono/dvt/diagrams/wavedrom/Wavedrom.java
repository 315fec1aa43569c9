/*
 * Lazily created single instance of the WaveDrom renderer; it follows the language-server dark
 * theme and renders bitfield titles with the script's getVSCodeHTMLBitfieldTitle function.
 */
package ro.evvono.dvt.diagrams.wavedrom;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.ls.LSUtils;

public class Wavedrom extends WavedromCommon {

    private static volatile Wavedrom instance = null;
    private static final Object instanceLock = new Object();

    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads.
     */
    public static Wavedrom getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new Wavedrom();
                }
            }
        }
        return instance;
    }

    public static boolean isAvailable() {
        // True whenever getInstance returns; whether the script engine loaded is not checked here.
        return getInstance() != null;
    }

    @Override
    protected boolean isDarkMode() {
        return LSUtils.INSTANCE.isDarkTheme();
    }

    @Override
    public String renderBitfieldTitle(BitFieldModel bitfield) throws NoSuchMethodException, ScriptException {
        return (String) engine.invokeMethod(((ScriptEngine) engine).get("dvt"), "getVSCodeHTMLBitfieldTitle", bitfield.getDiagramHeader(), bitfield.getName3());
    }
}
