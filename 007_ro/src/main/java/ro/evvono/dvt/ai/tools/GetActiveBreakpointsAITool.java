/*
 * Lists the line breakpoints of the tool call's project as an indented JSON array. Each breakpoint
 * from DebugUtils is kept only if it is a LineBreakpoint whose marker resource belongs to that
 * project. Its line, enabled flag, hit count and condition are read and passed to the inherited
 * createJsonObject. The array's text is returned, or a plain message when no breakpoint qualifies.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.debug.core.model.DebugUtils;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.startup.core.DVTLogger;

public class GetActiveBreakpointsAITool extends AbstractGetActiveBreakpointsAITool {

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		
		// Without a project there is nothing to filter against, so the call fails with an
		// internal-error exception instead of returning text.
		if (project == null) {
			throw new AIInternalErrorException(
					new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
		}

		IBreakpoint[] allBreakpoints = DebugUtils.getAllEBreakpoints();

		JSONArray jsonArray = new JSONArray();

		for (IBreakpoint breakpoint : allBreakpoints) {
			if (breakpoint instanceof LineBreakpoint) {
				LineBreakpoint lineBreakpoint = (LineBreakpoint) breakpoint;

				IMarker marker = lineBreakpoint.getMarker();
				IResource resource = marker.getResource();

				if (project != resource.getProject()) {
					continue;
				}

				// These are fallback values for a breakpoint whose attributes cannot be read. The
				// reads below stop at the first CoreException, so values read earlier survive. For
				// example, if getHitCount throws, the real line and enabled flag are kept, while
				// the hit count stays -1 and the condition stays empty.
				int lineNumber = -1;
				int hitCount = -1;
				boolean isEnabled = false;
				String condition = "";
				
				try {
					lineNumber = lineBreakpoint.getLineNumber();
					isEnabled = lineBreakpoint.isEnabled();
					hitCount = lineBreakpoint.getHitCount();
					condition = lineBreakpoint.getCondition();
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				
				JSONObject breakpointJSONObject = null;
				
				try {
					breakpointJSONObject = createJsonObject(
							resource.getFullPath().toOSString(),
							lineNumber,
							isEnabled,
							condition,
							hitCount);
				} catch (JSONException e1) {
					DVTLogger.INSTANCE.logError(e1);
					continue;
				}
				
				if (breakpointJSONObject != null) {
					jsonArray.put(breakpointJSONObject);
				}
			}
		}
		
		if (jsonArray.length() == 0) {
			return "No active breakpoint found!";
		}

		try {
			return jsonArray.toString(2);
		} catch (JSONException e) {
			DVTLogger.INSTANCE.logError(e);
			return "Internal error!";
		}
	}
	
}
