package ro.evvono.edt.base.debug.ui.editor.hover;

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
import ro.evvono.edt.base.ui.editor.EWordFinder;

/**
 * Debug hover participant that asks every running launch whose target is a DebugTarget to evaluate
 * the text under the mouse, and merges the answers into one tooltip entry.
 */
public class EDebugTextHoverParticipant extends ITextHoverParticipant {

	@Override
	protected IFile getFile() {
	
		// Returns no file, so this participant is not tied to one workspace resource.
		return null;
	}

	/**
	 * Gets hovering information about the result from the debugger.
	 * textViewer and region are used to get the variable selected by the mouse, 
	 * and we take DVTTooltipContent variable for updating the result (will be displayed in the tooltip)
	 */
	public void contributeHover(final ITextViewer textViewer, IRegion region, DVTTooltipContent tooltipContent) {
	
		// get all launches and query each debug target
		ILaunch[] launches = DebugPlugin.getDefault().getLaunchManager().getLaunches();
		// Results from all targets are concatenated here; when no target answers it stays empty
		// and an empty string is still set on the tooltip.
		StringBuilder info = new StringBuilder();

		for (int i = 0; i < launches.length; i++) {
			if(launches[i] != null) {
				IDebugTarget target = launches[i].getDebugTarget();

				if(target instanceof DebugTarget) {
					String localInfo = getInfo(textViewer, region, (DebugTarget)target);
					
					if(localInfo != null) {
						// The length of the launches array is tested, not the number of debug
						// targets, so one debug launch next to a non-debug launch still gets the
						// name prefix.
						if(launches.length > 1) {
							// prefix the result with the target name to tell the launches apart
							String targetID;
							try {
								targetID = target.getName();
							} catch (DebugException e) {
								// When the name cannot be read, the launch's index in the array
								// labels the result instead.
								targetID = String.valueOf(i);
							}
							
							info.append("<br>").append("["). append(targetID).append("]: ").append(localInfo).append("</br>");
						} else {
							info.append("<br>").append(localInfo).append("</br>");
						}
					}
				}
			}
		}

		tooltipContent.setContent(DVTTooltipContent.TooltipContent.DEBUG_INFO, info.toString());
	}

	/**
	 * Get the info from the debugger.
	 * 
	 * @param textViewer
	 * @param region
	 * @param target
	 * @return string with information if successful, null otherwise
	 */
	private String getInfo(final ITextViewer textViewer, IRegion region, DebugTarget target) {
		try {
			IDocument document = textViewer.getDocument();
			String info = "";

			if(document == null)
				return null;

			// A zero-length region is a plain mouse position, so the expression around the offset
			// is looked up; a non-empty region (a selection) is used as it stands.
			if(region.getLength() == 0) {
				 int offset = region.getOffset();

				 region = EWordFinder.getInstance().findExpressionRegion(document, offset);

				 if(region == null)
					 return null;
			}

			info = document.get(region.getOffset(), region.getLength());
			
			if(info == null)
				return null;

			info = info.trim();

			// Without an active thread and a current frame there is nothing to evaluate in, so
			// only the bold expression text is returned, with no value.
			if((target.getActiveThread() != null) && (target.getActiveThread().getCurrentStackFrame() != null)) {
				// use the current stack frame of the active thread

				StackFrame stack = target.getActiveThread().getCurrentStackFrame();
				
				// make the request to the debugger
				IWatchExpressionResult result = target.tGetWatchExpressionResult(info, stack);

				// An evaluation that fails or has errors drops this target from the tooltip rather
				// than showing an error.
				if((result == null) || result.hasErrors()) {
					return null;
				} else {
					// The cast assumes every result value from this target is a Value; any other
					// type throws and is caught below, giving null.
					info += " = " + ((Value)result.getValue()).getValueString();
				}
			}

			return new StringBuilder().append("<b>").append(info).append("</b>").toString();
		} catch (Exception e) {
			// Every failure is logged and turned into null, so one bad target never stops the
			// other targets from being queried.
			DVTLogger.INSTANCE.logError(e);
			
			return null;
		}
	}
}
