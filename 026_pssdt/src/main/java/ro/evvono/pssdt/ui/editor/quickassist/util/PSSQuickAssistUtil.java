/*
 * Adds nothing to DVTQuickAssistUtil; every helper comes from that base class.
 */
package ro.evvono.pssdt.ui.editor.quickassist.util;

import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;

public class PSSQuickAssistUtil extends DVTQuickAssistUtil {

}
