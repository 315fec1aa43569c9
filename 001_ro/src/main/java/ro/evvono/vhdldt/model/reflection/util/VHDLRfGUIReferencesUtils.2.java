package ro.evvono.vhdldt.model.reflection.util;

/**
 * Adds nothing; all behavior comes from the common base.
 */
public class VHDLRfGUIReferencesUtils extends VHDLRfGUIReferencesUtilsCommon {
}
