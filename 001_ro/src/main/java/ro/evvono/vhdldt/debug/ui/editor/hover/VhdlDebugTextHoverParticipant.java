/*
 * Builds the debug part of a hover tooltip for VHDL text. For each running launch whose target is
 * a DVT DebugTarget, it takes the hovered or selected expression and evaluates it in the active
 * thread's current stack frame. Each result becomes a bold HTML fragment, and all fragments are
 * joined into the tooltip's debug-info slot.
 */
package ro.evvono.vhdldt.debug.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.debug.core.model.DebugTarget;
import ro.evvono.dvt.debug.core.model.StackFrame;
import ro.evvono.dvt.debug.core.model.variables.Value;
import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;

/**
 * Participant used to display additional debug information while hovering over
 * text.
 * 
 *
 */
public class VhdlDebugTextHoverParticipant extends ITextHoverParticipant {

    /**
     * Each launch whose info is not null adds one fragment. A name prefix is used whenever more
     * than one launch exists, and that count includes launches skipped for having no DVT target.
     */
    public void contributeHover(ITextViewer textViewer, IRegion hoverRegion,
            DVTTooltipContent content) {

        ILaunch launches[] = DebugPlugin.getDefault().getLaunchManager().getLaunches();
        String info = "";

        for (int i = 0; i < launches.length; ++i) {

            if (launches[i] == null) {
                continue;
            }

            final IDebugTarget target = launches[i].getDebugTarget();

            if ((target instanceof DebugTarget) == false) {
                continue;
            }

            String auxInfo = getInfo(textViewer, hoverRegion, (DebugTarget)target);

            if (auxInfo != null) {

                if (launches.length > 1) {

                    String name;

                    try {
                        name = target.getName();
                    } catch (DebugException e) {
                        // If the target name cannot be read, the launch index is used instead,
                        // e.g. "[2]: ...".
                        name = String.valueOf(i);
                    }

                    info += "<br>[" + name + "]: " + auxInfo +  "</br>";
                } else {
                    info += "<br>" + auxInfo + "</br>";
                }
            }
        }

        // This is set even when no launch contributed, in which case the debug slot gets an empty
        // string.
        content.setContent(DVTTooltipContent.TooltipContent.DEBUG_INFO, info);
    }

    /**
     * Returns null when there is no document, no expression is found at the offset, or evaluation
     * fails or reports errors. Any exception is logged and also yields null.
     */
    private String getInfo(ITextViewer textViewer, IRegion hoverRegion, DebugTarget target) {
        try {
            IDocument document = textViewer.getDocument();

            if (document == null) {
                return null;
            }

            String expr = "";

            // If no selection, use the expression at the hover offset
            if (hoverRegion.getLength() == 0) {
                int offset = hoverRegion.getOffset();
                hoverRegion = VhdlWordFinder.getInstance().findExpressionRegion(document, offset);

                if (hoverRegion == null) {
                    return null;
                }
            }

            // For example, a region at offset 40 with length 6 that reads " clk_i" gives "clk_i"
            // after the trim below.
            expr = document.get(hoverRegion.getOffset(), hoverRegion.getLength());

            if (expr == null) {
                return null;
            }

            expr = expr.trim();

            // Append the evaluated value only when there is a current stack frame
            if ((target.getActiveThread() != null)
                    && (target.getActiveThread().getCurrentStackFrame() != null)) {

                StackFrame frame = (target.getActiveThread().getCurrentStackFrame());

                IWatchExpressionResult result = target.tGetWatchExpressionResult(expr, frame);

                if ((result == null) || (result.hasErrors())) {
                    return null;
                }

                // For example, "clk_i" evaluating to '1' gives "clk_i = '1'". The cast assumes the
                // result holds a DVT Value.
                expr += " = " + ((Value) result.getValue()).getValueString();
            }

            return "<b>" + expr + "</b>";
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }
    }

    @Override
    protected IFile getFile() {
        return null;
    }

}
