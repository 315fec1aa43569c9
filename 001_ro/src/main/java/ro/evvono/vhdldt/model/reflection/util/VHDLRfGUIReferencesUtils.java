package ro.evvono.vhdldt.model.reflection.util;

/**
 * Concrete class that exposes the shared base behaviour.
 */
public class VHDLRfGUIReferencesUtils extends VHDLRfGUIReferencesUtilsCommon {

}
