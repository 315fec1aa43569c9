/*
 * Supplies the debug part of an editor hover. For each launch whose target is a DVT DebugTarget,
 * it evaluates the hovered text as a watch expression in that target's current stack frame and
 * stores the joined results as DEBUG_INFO tooltip content. getInfo resolves the text, widening an
 * empty region with the word finder. It returns null whenever nothing can be shown, so that target
 * adds nothing to the tooltip.
 */
package ro.evvono.msdldt.debug.ui.editor.hover;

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
import ro.evvono.msdldt.ui.editor.MSDLWordFinder;

public class MSDLDebugTextHoverParticipant extends ITextHoverParticipant {

	public MSDLDebugTextHoverParticipant() {
		super();
	}

	@Override
	public void contributeHover(
			ITextViewer textViewer, 
			IRegion region, 
			DVTTooltipContent tooltipContentEntry) {

		ILaunch[] launches=DebugPlugin.getDefault().getLaunchManager().getLaunches(); 
		// The content is set even when it stays empty, for example when no launch has a matching
		// target.
		StringBuilder result = new StringBuilder("");


		for (int i = 0; i < launches.length; i++) {
			if (launches[i]!=null){

				IDebugTarget debugTarget=launches[i].getDebugTarget();

				if (debugTarget instanceof DebugTarget) {
					DebugTarget msdlDebugTarget=(DebugTarget)debugTarget;

					String expressionDebugInfo = getInfo(
							textViewer, 
							region,
							msdlDebugTarget);

					if (expressionDebugInfo!=null) {

						// The target label is added whenever more than one launch exists, even if
						// only one of them is a DVT target. With two launches the entry reads
						// "<br>[name]: <b>x = 5</b></br>".
						if (launches.length>1) {

							String targetName;
							try {
								targetName = debugTarget.getName();
							} catch (DebugException e) {
								// If the target name cannot be read, the launch index is used as
								// the label instead.
								targetName=String.valueOf(i);
							}

							result.append("<br>[").append(targetName).
							append("]: ").
							append(expressionDebugInfo).
							append("</br>");
						} else {
							result.append("<br>").
							append(expressionDebugInfo).
							append("</br>");
						}					
					}
				}
			}	
		}

		tooltipContentEntry.setContent(
				DVTTooltipContent.TooltipContent.DEBUG_INFO ,
				result.toString());
	}

	protected IFile getFile() {
		return null;
	}


	private String getInfo(
			ITextViewer textViewer,
			IRegion hoverRegion,
			DebugTarget debugTarget){

		try {

			IDocument document = textViewer.getDocument();
			String expressionText="";

			if (document == null) {
				return null;
			}

			// A zero-length region is a caret position rather than a selection, so the finder
			// widens it to the expression around that offset. Null means no expression was found
			// there.
			if (hoverRegion.getLength() == 0) {

				int offset = hoverRegion.getOffset();
				hoverRegion = MSDLWordFinder.getInstance()
						.findExpressionRegion(document, offset);

				if (hoverRegion == null) {
					return null;
				}
			}

			// An out-of-range region makes get throw, and the catch below turns that into a logged
			// null.
			expressionText = document
					.get(hoverRegion.getOffset(), hoverRegion.getLength());


			if (expressionText == null) {
				return null;
			}

			expressionText = expressionText.trim();

			// without a current stack frame only the expression itself is shown
			if (debugTarget.getActiveThread()!=null && debugTarget.getActiveThread().getCurrentStackFrame()!=null) {

				StackFrame stackFrame=debugTarget.getActiveThread().getCurrentStackFrame();

				// If evaluation fails or returns no result, the whole target is dropped, not just
				// its value part. Hovering "count" whose value is 3 gives "<b>count = 3</b>"; with
				// no stack frame it gives "<b>count</b>".
				IWatchExpressionResult watchExpressionResult = debugTarget
						.tGetWatchExpressionResult(expressionText, stackFrame);

				if ((watchExpressionResult == null) || watchExpressionResult.hasErrors()) {
					return null;
				}

				Value expressionValue=(Value)watchExpressionResult.getValue();

				expressionText += " = "
						+ expressionValue.getValueString();
			}

			return "<b>"+expressionText+"</b>";

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}
	
	
}
