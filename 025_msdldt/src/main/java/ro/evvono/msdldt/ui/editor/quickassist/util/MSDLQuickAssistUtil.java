/*
 * Inherits the shared quick assist helpers unchanged, adding no members.
 */
package ro.evvono.msdldt.ui.editor.quickassist.util;

import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;

public class MSDLQuickAssistUtil extends DVTQuickAssistUtil 
{
}
