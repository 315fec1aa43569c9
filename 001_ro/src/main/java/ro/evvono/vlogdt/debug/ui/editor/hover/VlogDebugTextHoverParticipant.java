/*
 * Adds a debug section to an editor hover, but only while the interpreter debug target is
 * suspended. The shared base builds the bold expression-and-value text. getHoverFile supplies the
 * file of the editor field, which the base uses to resolve the project and scopes.
 */
package ro.evvono.vlogdt.debug.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.debug.LaunchManager;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;

public class VlogDebugTextHoverParticipant extends VlogDebugTextHoverParticipantCommon {


	@Override
	public void contributeHover(ITextViewer textViewer, IRegion hoverRegion,
			DVTTooltipContent tooltipContent) {

		IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();
		// With no target, or a running one, the tooltip is left untouched.
		if (debugTarget == null || !debugTarget.isSuspended())
			return;

		String debugTooltipStr = "";
		String debugHoverText = buildHoverText(textViewer, hoverRegion, debugTarget);
		if (debugHoverText != null) {
			debugTooltipStr = DVTStringUtil.concat(debugTooltipStr, "  \n", "  \n", debugHoverText);
		}

		// The debug slot is set to an empty string when no hover text was built.
		tooltipContent.setContent(DVTTooltipContent.TooltipContent.DEBUG_INFO, debugTooltipStr);
	}

	@Override
	public IFile getHoverFile() {
		return RfUtils.getEditorFile(editor);
	}
}
