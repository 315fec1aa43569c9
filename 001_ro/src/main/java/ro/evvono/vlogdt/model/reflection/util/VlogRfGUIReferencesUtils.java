/*
 * Subclass with no members, so all its behaviour comes from VlogRfGUIReferencesUtilsCommon.
 */
package ro.evvono.vlogdt.model.reflection.util;

public class VlogRfGUIReferencesUtils extends VlogRfGUIReferencesUtilsCommon {

}
