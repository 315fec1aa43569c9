/*
 * Adds debugger values to editor hovers. For every evaluation debug target among the current
 * launches, it evaluates the hovered expression against that target's first thread and writes the
 * results as HTML into the tooltip's debug section. contributeHover loops over the launches and
 * formats one line per target. getInfo resolves the reflection scope at the offset, picks the
 * expression text and asks the target for a watch result.
 */
package ro.evvono.pssdt.model.debug.ui.editor.hover;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.debug.ui.editor.hover.ITextHoverParticipant;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hover.DVTTooltipContent;
import ro.evvono.pssdt.model.debug.core.EvalDebugTarget;
import ro.evvono.pssdt.model.debug.core.EvalDebugValue;
import ro.evvono.pssdt.model.reflection.util.RfUtils;
import ro.evvono.pssdt.ui.editor.PSSWordFinder;

public class PSSDebugTextHoverParticipant extends ITextHoverParticipant {

	@Override
	public void contributeHover(ITextViewer textViewer, IRegion info, DVTTooltipContent content) {

		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < launches.length; i++) {
			if (launches[i] != null) {
				IDebugTarget debugTarget = launches[i].getDebugTarget();
				if (debugTarget instanceof EvalDebugTarget) {
					String info2 = getInfo(textViewer, info, (EvalDebugTarget) debugTarget);
					if (info2 != null) {
						// The launch count includes launches of any type, so a label appears
						// whenever more than one launch exists. For example, with two launches, a
						// target whose x evaluates to 5 gives "<br>[name]: <b>x = 5</b></br>".
						if (launches.length > 1) {
							// fall back to the launch index when the target name is unavailable
							String targetName = String.valueOf(i);
							try {
								targetName = debugTarget.getName();
							} catch (DebugException e) {
							}
							sb.append("<br>[").append(targetName).append("]: ").append(info2).append("</br>");
						} else {
							sb.append("<br>").append(info2).append("</br>");
						}
					}
				}
			}
		}

		// The debug section is set even when no target produced text, in which case it gets an
		// empty string.
		content.setContent(DVTTooltipContent.TooltipContent.DEBUG_INFO, sb.toString());
	}

	private String getInfo(ITextViewer textViewer, IRegion info, EvalDebugTarget target) {

		try {
			IDocument document = textViewer.getDocument();
			if (document == null)
				return null;

			int offset = info.getOffset();

			IRfScopeElement scope = null;
			// The scope is only resolved for a DVTEditor; otherwise evaluation proceeds with a
			// null scope.
			if (editor instanceof DVTEditor) {
				IFile file = (IFile) ((DVTEditor)editor).getAdapter(IResource.class);
				if (file == null)
					return null;
				IProject project = file.getProject();
				if (project == null)
					return null;

				IRfNamedElementAndScope nes = RfUtils.getRfElement(file, document, offset);
				if (nes != null) {
					// Hovering over a method name yields no debug value for this target.
					if (nes.getIRfNamedElement() instanceof IRfMethodElement)
						return null;
					scope = nes.getScope();
				}
			}

			// A zero-length region is widened to the whole expression around the offset; if none
			// is found there, nothing is shown.
			if (info.getLength() == 0) {
				info = PSSWordFinder.getDefault().getExpressionAtOffset(document, offset);
				if (info == null)
					return null;
			}

			String content = document.get(info.getOffset(), info.getLength());
			if (content == null)
				return null;
			
			content = content.trim();

			IThread[] threads = target.getThreads();
			// Evaluation needs a first thread with a top stack frame. Otherwise the trimmed
			// expression alone is returned in bold, without a value.
			if (threads != null && threads.length > 0 && threads[0].getTopStackFrame() != null) {
				IStackFrame[] threadStack = threads[0].getStackFrames();
				IWatchExpressionResult watchExpressionResult = target.getWatchExpressionResult(content, scope, threadStack);
				// A missing or failed result hides this target's line entirely rather than showing
				// an error.
				if (watchExpressionResult == null || watchExpressionResult.hasErrors()) {
					return null;
				} else {
					content += " = " + ((EvalDebugValue) watchExpressionResult.getValue()).getValueString();
				}
			}

			return "<b>" + content + "</b>";
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	@Override
	protected IFile getFile() {
		return null;
	}

}
