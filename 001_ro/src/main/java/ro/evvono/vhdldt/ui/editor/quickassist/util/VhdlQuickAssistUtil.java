/*
 * Specializes the shared DVT quick-assist utility base for VHDL, adding nothing of its own.
 */
package ro.evvono.vhdldt.ui.editor.quickassist.util;

import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;

public class VhdlQuickAssistUtil extends DVTQuickAssistUtil {
}
