/*
 * Lists the breakpoints the language client reports as active, as an indented JSON array. execute
 * asks the client for all breakpoints through LClient.runAndGet and converts each line breakpoint
 * with the inherited createBreakpointJson, skipping any that fail conversion. A missing client
 * response or a serialization failure gives "Internal error!", and an empty array gives a
 * no-breakpoint message.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.concurrent.ExecutionException;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LanguageClientExtension;
import ro.evvono.dvt.ls.extendedDataTypes.GetBreakpointsResponse;
import ro.evvono.dvt.ls.extendedDataTypes.LineBreakpoint;
import ro.evvono.dvt.startup.core.DVTLogger;

public class GetActiveBreakpointsAITool extends AbstractGetActiveBreakpointsAITool {

	@Override
	protected String execute(BooleanSupplier newInputReceived, JsonObject toolArgs) {
		LineBreakpoint[] allBreakpoints = LClient.INSTANCE.runAndGet((LanguageClientExtension extension) -> {
			try {
				// get() waits for the client's answer; an interrupt or failed request is logged
				// and the lambda returns null, which execute reports as an internal error.
				GetBreakpointsResponse response = extension.getAllBreakpoints().get();
				return response.getBreakpoints();
			} catch (InterruptedException | ExecutionException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			
			return null;
		});
		
		
		if (allBreakpoints == null) {
			return "Internal error!";
		}
		
		JSONArray result = new JSONArray();
		for (LineBreakpoint breakpoint : allBreakpoints) {
			
			JSONObject breakpointJson;
			try {
				// A line or hit condition that is not an integer makes parseInt throw; that
				// breakpoint is logged and skipped, and the rest are still listed.
				int lineNumber = Integer.parseInt(breakpoint.getLine());
				String hitCondition = breakpoint.getHitCondition();
				
				// The client lists its active breakpoints, so each one is reported as enabled; a
				// missing hit condition gives no hitCount.
				breakpointJson = createBreakpointJson(
						breakpoint.getFilePath(),
						lineNumber,
						true,
						breakpoint.getCondition(),
						hitCondition == null || hitCondition.isEmpty() ? -1 : Integer.parseInt(hitCondition));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
				continue;
			}
			
			// Null results from createBreakpointJson are left out of the array.
			if (breakpointJson != null) {
				result.put(breakpointJson);
			}
		}
		
		if (result.length() == 0) {
			return "No active breakpoint found!";
		}
		
		try {
			// Indents nested JSON by two spaces per level.
			return result.toString(2);
		} catch (JSONException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return "Internal error!";
	}

}
