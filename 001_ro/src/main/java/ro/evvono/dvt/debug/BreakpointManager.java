/*
 * Keeps one shared table of line breakpoints and watchpoints for the debug server, indexed by id
 * and by source path, and turns the breakpoint condition text into property flags and back. Each
 * setBreakpoints call replaces all breakpoints of one path: the old ids leave the id map, new
 * breakpoints get fresh ids, the enabled state of equal previous ones is carried over, and then
 * trigger-point state is applied. That state is shared across all paths through
 * hasActiveTriggerPoints. When trigger points switch on or off, "changed" events go to the
 * connected client through DebugClient. Field lookups for watchpoints read the open document and
 * editor of a path.
 */
package ro.evvono.dvt.debug;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.lsp4j.debug.Breakpoint;
import org.eclipse.lsp4j.debug.BreakpointEventArguments;
import org.eclipse.lsp4j.debug.SetBreakpointsArguments;
import org.eclipse.lsp4j.debug.SetBreakpointsResponse;
import org.eclipse.lsp4j.debug.Source;
import org.eclipse.lsp4j.debug.SourceBreakpoint;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointPropertiesAttributesArgs;
import ro.evvono.dvt.debug.core.model.breakpoints.BreakpointsUtils;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.debug.ui.breakpoints.WatchpointsUtils;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesProposal;
import ro.evvono.dvt.ls.extendedDataTypes.BreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesRequestParams;
import ro.evvono.dvt.ls.extendedDataTypes.BuildConditionFromBreakpointPropertiesResponse;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

/**
 * BreakpointManager class used to store, manage and update breakpoints in the debug server.
 */
public enum BreakpointManager {
	/**
	 * Single shared instance, so breakpoints from every source path share one id sequence and one
	 * trigger-point flag.
	 */
	INSTANCE;
	
	/**
	 * Shown on breakpoints left unverified because some trigger point is active.
	 */
	private static final String TRIGGER_POINT_DISABLED_MESSAGE = "Disabled by trigger point!";
	/**
	 * Set by copyPreviousState when a disabled breakpoint that had a hit count is sent again; its
	 * hit count is then reset to 0.
	 */
	public static final String HIT_COUNT_DISABLED_MESSAGE = "Hit count disabled!";
	public static final String TRIGGER_POINTS_DISABLED_MESSAGE = "Trigger points disabled!";

	/**
	 * Current breakpoints of every path by id; markDisabledBreakpoints, disableTriggerPoints and
	 * getBreakpoints read it.
	 */
	Map<Integer, LineBreakpoint> breakpoints = new HashMap<>();
	/**
	 * Keyed by the raw request path, while each LineBreakpoint stores the normalized form; the
	 * list is what the next call for that path replaces.
	 */
	Map<String, List<LineBreakpoint>> breakpointsByPath = new HashMap<>();
	/**
	 * Ids grow across all paths and are not reused until reset, so a breakpoint sent again for the
	 * same line gets a new id.
	 */
	AtomicInteger breakpointIds = new AtomicInteger(1);
	/**
	 * While true, every new breakpoint that is not a trigger point is created disabled; cleared by
	 * disableTriggerPoints.
	 */
	private boolean hasActiveTriggerPoints;

	private static final Pattern COMMENT_DELIMITER_PATTERN = Pattern.compile("//");
	/**
	 * Group 1 is a key of one or two dashes followed by dash-separated parts without '=' or
	 * whitespace; group 2 is an optional value after '='. Example: "--a-b = 5 -c" yields key
	 * "--a-b" with "5" and key "-c" with no value.
	 */
	private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("(-{1,2}[^=\\s-]+(?:-(?!-)[^=\\s-]+)*+)(?:\\s*=\\s*(\\S+))?");

	/**
	 * Set the breakpoints for a given file path and given new set of breakpoints.
	 * 
	 * @param isCanceled       supplier to check if the operation has been canceled
	 * @param setBreakpointsArgs the set of breakpoints
	 * @return the set of processed breakpoints after setting breakpoints.
	 */
	public SetBreakpointsResponse setBreakpoints(BooleanSupplier isCanceled, SetBreakpointsArguments setBreakpointsArgs) {
		// Cancelling before any change returns null and leaves the stored state as it was.
		if (isCanceled.getAsBoolean()) {
			return null;
		}

		if (setBreakpointsArgs == null) {
			return null;
		}

		List<Breakpoint> breakpointsResponse = new ArrayList<>();
		SourceBreakpoint[] requestBreakpoints = setBreakpointsArgs.getBreakpoints();
		String path = setBreakpointsArgs.getSource().getPath();

		Set<LineBreakpoint> prevBreakpoints = null;
		// look for breakpoints previously set for this path
		if (breakpointsByPath.containsKey(path)) {
			prevBreakpoints = new HashSet<>();

			for (LineBreakpoint lineBreakpoint : breakpointsByPath.get(path)) {
				prevBreakpoints.add(lineBreakpoint);
				breakpoints.remove(lineBreakpoint.getBreakpointId());
			}
		}

		List<LineBreakpoint> lineBreakpoints = new ArrayList<>();
		if (requestBreakpoints != null) {
			for (SourceBreakpoint requestBreakpoint : requestBreakpoints) {

				// A cancel inside the loop removes only the breakpoints added in this call; this
				// path's old entries were already taken out of the id map above.
				if (isCanceled.getAsBoolean()) {
					for (LineBreakpoint stored : lineBreakpoints) {
						breakpoints.remove(stored.getBreakpointId());
					}
					return null;
				}

				int breakpointId = breakpointIds.getAndIncrement();

				org.eclipse.lsp4j.debug.Breakpoint responseBreakpoint = new org.eclipse.lsp4j.debug.Breakpoint();
				responseBreakpoint.setId(breakpointId);
				responseBreakpoint.setLine(requestBreakpoint.getLine());
				responseBreakpoint.setColumn(requestBreakpoint.getColumn());
				responseBreakpoint.setSource(setBreakpointsArgs.getSource());
				// Verified starts true; copyPreviousState and the trigger-point step may turn it
				// off.
				responseBreakpoint.setVerified(true);

				IPath breakpointPath = new Path(responseBreakpoint.getSource().getPath());
				ISelection computedFieldSelection = null;
				try {
					// A BadLocationException is logged and leaves the selection null, so a plain
					// line breakpoint is built.
					computedFieldSelection = computeFieldSelection(requestBreakpoint.getLine(),
							breakpointPath.toOSString());
				} catch (BadLocationException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				LineBreakpoint lineBreakpoint = new LineBreakpoint(breakpointId, responseBreakpoint.getLine(),
						LSUtils.INSTANCE.normalizePath(responseBreakpoint.getSource().getPath()),
						requestBreakpoint.getLogMessage(), requestBreakpoint.getCondition(),
						requestBreakpoint.getHitCondition());
				try {
					// A StructuredSelection means the line holds a field; its first element
					// becomes the watched field of a Watchpoint wrapping the line breakpoint.
					if (computedFieldSelection instanceof StructuredSelection) {
						lineBreakpoint = new Watchpoint(lineBreakpoint,
								(IRfFieldElement) ((StructuredSelection) computedFieldSelection).getFirstElement());
					}
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				Object marker = null;
				// The options after "//" in the condition (hit count, trigger point, value change,
				// access, modification) are applied first. copyPreviousState and the trigger-point
				// logic may then override them, in that order.
				lineBreakpoint.applyAttributes(BreakpointsUtils.parseInlineOptions(lineBreakpoint.getCondition()));
				
				if(prevBreakpoints != null) {
					copyPreviousState(prevBreakpoints, responseBreakpoint, lineBreakpoint);
				}
				// Runs for every breakpoint, first call for a path included, and may also change
				// responses already in breakpointsResponse.
				updateTriggerPointState(breakpointsResponse, prevBreakpoints, responseBreakpoint, lineBreakpoint, path);

				breakpointsResponse.add(responseBreakpoint);
				breakpoints.put(breakpointId, lineBreakpoint);
				lineBreakpoints.add(lineBreakpoint);
			}
		}

		// An empty request stores an empty list, so the path still has an entry on the next call.
		breakpointsByPath.put(path, lineBreakpoints);
		
		IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();
		if(debugTarget != null) {
			debugTarget.breakpointChanged(null, null);
		}

		SetBreakpointsResponse response = new SetBreakpointsResponse();
		response.setBreakpoints(breakpointsResponse.toArray(new Breakpoint[] {}));
		return response;
	}
	/**
	 * Matches by LineBreakpoint.equals and copies the previous enabled state into both the new
	 * breakpoint and the response's verified flag. Example: a previous equal breakpoint that is
	 * disabled and has a hit count makes the new one disabled, unverified, with hit count 0 and
	 * HIT_COUNT_DISABLED_MESSAGE.
	 */
	private void copyPreviousState(Set<LineBreakpoint> prevs, Breakpoint responseBreakpoint,
			LineBreakpoint newBreakpoint) {
		for (LineBreakpoint prevBreakpoint : prevs) {
			if (prevBreakpoint.equals(newBreakpoint)) {
				try {
					responseBreakpoint.setVerified(prevBreakpoint.isEnabled());
					newBreakpoint.setEnabled(prevBreakpoint.isEnabled());
				} catch (CoreException e) {
					DVTLogger.INSTANCE.logError(e);
				}
				if (!responseBreakpoint.isVerified() && prevBreakpoint.hasHitCount()) {
					responseBreakpoint.setMessage(HIT_COUNT_DISABLED_MESSAGE);
					newBreakpoint.setHitCount(0);
				}
			}
		}
		return;
	}

	/**
	 * With the flag already on, a breakpoint is enabled only if it is a trigger point. With the
	 * flag off, a trigger point turns it on unless an equal one was already set for this path.
	 * With the flag off, an ordinary breakpoint keeps its state.
	 */
	private void updateTriggerPointState(List<Breakpoint> breakpointsResponse, Set<LineBreakpoint> oldBreakpoints,
			Breakpoint responseBreakpoint, LineBreakpoint newBreakpoint, String path) {
		boolean shouldBeEnabled = newBreakpoint.isTriggerPoint();

		if (this.hasActiveTriggerPoints) {
			setEnabled(newBreakpoint, shouldBeEnabled);
			responseBreakpoint.setVerified(shouldBeEnabled);
			if (!shouldBeEnabled && newBreakpoint.getHitCount() != 0) {
				responseBreakpoint.setMessage(TRIGGER_POINT_DISABLED_MESSAGE);
			}
		} else if (shouldBeEnabled) {
			this.hasActiveTriggerPoints = oldBreakpoints == null || !oldBreakpoints.contains(newBreakpoint);
			if(this.hasActiveTriggerPoints && oldBreakpoints != null) {
				markDisabledBreakpoints(breakpointsResponse, path); // have to mark breakpoints from other files as disabled if previous had no trigger points
			}
			setEnabled(newBreakpoint, this.hasActiveTriggerPoints);
			responseBreakpoint.setVerified(this.hasActiveTriggerPoints);
			responseBreakpoint.setMessage(this.hasActiveTriggerPoints ? "" : TRIGGER_POINTS_DISABLED_MESSAGE);
		}
	}

	/**
	 * Logs a CoreException instead of letting it stop the caller's loop.
	 */
	private static void setEnabled(LineBreakpoint breakpoint, boolean enabled) {
		try {
			breakpoint.setEnabled(enabled);
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * First pass: responses already built in this call for non-trigger breakpoints with a non-zero
	 * hit count are marked unverified; only the response changes, not the enabled state. Second
	 * pass: a "changed" event is sent for each stored breakpoint of another path.
	 */
	private void markDisabledBreakpoints(List<Breakpoint> breakpointsResponse, String path) {
		for(Breakpoint bpResponse : breakpointsResponse) {
			// Every id in breakpointsResponse was put into the id map earlier in the same call, so
			// the lookup finds it.
			LineBreakpoint current = this.breakpoints.get(bpResponse.getId());
			if(!current.isTriggerPoint() && current.getHitCount() != 0) {
				bpResponse.setVerified(false);
				bpResponse.setMessage(TRIGGER_POINT_DISABLED_MESSAGE);
			}
		}
		
		String cleanPath = LSUtils.INSTANCE.normalizePath(path);
		for(Map.Entry<Integer, LineBreakpoint> entry : this.breakpoints.entrySet()) {
			LineBreakpoint breakpoint = entry.getValue();
			// Stored paths are normalized, so the request path is normalized before comparing.
			if(breakpoint.getResourcePath().equals(cleanPath)) {
				continue;
			}
			
			// run with no default does nothing when no client is connected.
			DebugClient.INSTANCE.run(client -> {
				BreakpointEventArguments breakpointResponse = new BreakpointEventArguments();
				breakpointResponse.setReason("changed");
				
				Breakpoint disabledBreakepointResponse = new Breakpoint();
				disabledBreakepointResponse.setId(breakpoint.getBreakpointId());
				disabledBreakepointResponse.setLine(breakpoint.getLineNumber());
				disabledBreakepointResponse.setVerified(false);
				disabledBreakepointResponse.setMessage(TRIGGER_POINT_DISABLED_MESSAGE);
				
				Source breakpointSource = new Source();
				breakpointSource.setPath(path);
				breakpointSource.setName(Paths.get(path).getFileName().toString());
				disabledBreakepointResponse.setSource(breakpointSource);
				breakpointResponse.setBreakpoint(disabledBreakepointResponse);
				client.breakpoint(breakpointResponse);
			});
		}
	}

	/**
	 * Compute the breakpoint properties for a given breakpoint properties proposal.
	 * 
	 * @param isCanceled          supplier to check if the operation has been
	 *                            canceled
	 * @param breakpointPropertiesRequestParams the breakpoint properties proposal
	 * @return the computed breakpoint properties
	 */
	public BreakpointPropertiesProposal breakpointProperties(BooleanSupplier isCanceled,
			BreakpointPropertiesRequestParams breakpointPropertiesRequestParams) {
		String proposal = breakpointPropertiesRequestParams.getText();
		if (proposal == null || proposal.isEmpty()) {
			// With no text, hit count is -1 and the watch, access and modification flags all
			// follow whether the line holds a field.
			boolean isWatchable = isOnFieldLine(breakpointPropertiesRequestParams);
			return new BreakpointPropertiesProposal("", -1, false, false, isWatchable, isWatchable, isWatchable);
		}

		// split[0] is the condition and split[1] the attribute text; later "//" parts are ignored.
		// Trailing empty strings are dropped, so "x //" gives length 1 and is handled as having no
		// attributes.
		String[] split = COMMENT_DELIMITER_PATTERN.split(proposal);
		String condition = split[0];

		if (split.length <= 1) {
			boolean isOnFieldLine = isOnFieldLine(breakpointPropertiesRequestParams);
			return new BreakpointPropertiesProposal(condition, -1, false, false, isOnFieldLine, false, false);
		}

		// -1 means no hit count was given.
		int hitCount = -1;
		boolean isTriggerPoint = false;
		boolean conditionValueChange = false;
		boolean access = false;
		boolean modification = false;

		Map<String, String> attributes = parseAttributes(split[1]);

		// The long key is read first, so when both forms appear the long one wins.
		String hitCountString = attributes.get(BreakpointPropertiesAttributesArgs.HITCOUNT.getName());
		if (hitCountString == null) {
			hitCountString = attributes.get(BreakpointPropertiesAttributesArgs.HITCOUNT_SHORTHAND.getName());
		}
		if (hitCountString != null) {
			// A non-numeric value makes Integer.parseInt throw NumberFormatException, which is not
			// caught here.
			hitCount = Integer.parseInt(hitCountString);
		}

		String triggerPointString = attributes.get(BreakpointPropertiesAttributesArgs.TRIGGERPOINT.getName());
		if (triggerPointString == null) {
			triggerPointString = attributes
					.get(BreakpointPropertiesAttributesArgs.TRIGGERPOINT_SHORTHAND.getName());
		}
		// Flags count as set whenever the key appears, whatever value it carries.
		if (triggerPointString != null) {
			isTriggerPoint = true;
		}

		String conditionValueChangeString = attributes
				.get(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE.getName());
		if (conditionValueChangeString == null) {
			conditionValueChangeString = attributes.get(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE_SHORTHAND.getName());
		}
		if (conditionValueChangeString != null) {
			conditionValueChange = true;
		}

		String accessString = attributes.get(BreakpointPropertiesAttributesArgs.ACCESS.getName());
		if (accessString == null) {
			accessString = attributes.get(BreakpointPropertiesAttributesArgs.ACCESS_SHORTHAND.getName());
		}
		if (accessString != null) {
			access = true;
		}

		String modificationString = attributes.get(BreakpointPropertiesAttributesArgs.MODIFICATION.getName());
		if (modificationString == null) {
			modificationString = attributes.get(BreakpointPropertiesAttributesArgs.MODIFICATION_SHORTHAND.getName());
		}
		if (modificationString != null) {
			modification = true;
		}

		// Explicit access or modification marks a field line without reading the document. A field
		// line with neither gets both set. Example: "x > 0 // --hitcount=2" on a field line yields
		// access and modification true.
		boolean isOnFieldLine = access || modification ? true : isOnFieldLine(breakpointPropertiesRequestParams);

		if (isOnFieldLine) {
			if (!access && !modification) {
				access = true;
				modification = true;
			}
		}

		return new BreakpointPropertiesProposal(condition.trim(), hitCount, conditionValueChange, isTriggerPoint,
				isOnFieldLine, access, modification);
	}

	/**
	 * A BadLocationException is logged and the answer is false.
	 */
	private boolean isOnFieldLine(BreakpointPropertiesRequestParams breakpointPropertiesRequestParams) {
		ISelection computeFieldSelection = null;
		try {
			computeFieldSelection = computeFieldSelection(breakpointPropertiesRequestParams.getLine(),
					breakpointPropertiesRequestParams.getPath());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return computeFieldSelection instanceof StructuredSelection;
	}

	/**
	 * Compute the field selection for a given line and file path.
	 * 
	 * @param line     the line number
	 * @param resource the file path
	 * @return the computed field selection
	 * @throws BadLocationException if the line is invalid
	 */
	ISelection computeFieldSelection(int line, String resource) throws BadLocationException {
		IDocument document = LSDocumentManager.INSTANCE.getDocument(resource);
		DVTEditor lastVEditor = LSEditorsManager.INSTANCE.getEditor(resource);
		// Line is 1-based and getLineInformation takes a 0-based index; an out-of-range line
		// throws BadLocationException to the caller. The region covers the line text without its
		// delimiter.
		IRegion lineInfo = document.getLineInformation(line - 1);

		TextSelection exactSelection = new TextSelection(document, lineInfo.getOffset(), lineInfo.getLength());

		return WatchpointsUtils.INSTANCE.translateToFields(lastVEditor, exactSelection,
				document);
	}

	/**
	 * Parse attributes from a given breakpoint properties text.
	 * 
	 * @param text the breakpoint properties text
	 * @return the parsed attributes
	 */
	private Map<String, String> parseAttributes(String text) {
		// A later duplicate key replaces an earlier one; keys without a value are stored as
		// "true".
		Map<String, String> attributes = new HashMap<>();
		Matcher matcher = ATTRIBUTE_PATTERN.matcher(text);
		
        while (matcher.find()) {
            String key = matcher.group(1);
            String value = matcher.group(2);

            // attributes without a value are flags
            if (value != null) {
            	attributes.put(key, value);
            } else {
            	attributes.put(key, "true");
            }
        }

		return attributes;
	}

	/**
	 * Build the condition from the breakpoint properties.
	 * 
	 * @param isCanceled          supplier to check if the operation has been
	 *                            canceled
	 * @param buildConditionFromBreakpointPropertiesRequestParams the build condition
	 *                                                from breakpoint properties
	 *                                                request params
	 * @return the built condition from breakpoint properties
	 */
	public BuildConditionFromBreakpointPropertiesResponse buildConditionFromBreakpointProperties(
			BooleanSupplier isCanceled, BuildConditionFromBreakpointPropertiesRequestParams buildConditionFromBreakpointPropertiesRequestParams) {
		// Writes the condition back in the form breakpointProperties reads, always using the long
		// attribute names. Example: condition "i == 3" with only hit count 2 gives "i == 3 // "
		// plus the HITCOUNT name and "=2 ", with a trailing space.
		StringBuilder sb = new StringBuilder();
		sb.append(buildConditionFromBreakpointPropertiesRequestParams.getCondition() + " // ");

		int hitCount = buildConditionFromBreakpointPropertiesRequestParams.getHitCount();
		boolean isTriggerPoint = buildConditionFromBreakpointPropertiesRequestParams.isTriggerPoint();
		boolean conditionValueChange = buildConditionFromBreakpointPropertiesRequestParams.isConditionValueChange();
		boolean isAccess = buildConditionFromBreakpointPropertiesRequestParams.isAccess();
		boolean isModification = buildConditionFromBreakpointPropertiesRequestParams.isModification();

		// Zero or negative is left out, so the -1 that breakpointProperties reports for a missing
		// hit count adds no attribute.
		if (hitCount > 0) {
			sb.append(BreakpointPropertiesAttributesArgs.HITCOUNT.getName() + "=" + hitCount + " ");
		}

		if (isTriggerPoint) {
			sb.append(BreakpointPropertiesAttributesArgs.TRIGGERPOINT.getName() + " ");
		}

		if (conditionValueChange) {
			sb.append(BreakpointPropertiesAttributesArgs.CONDITION_VALUE_CHANGE.getName() + " ");
		}

		if (isAccess) {
			sb.append(BreakpointPropertiesAttributesArgs.ACCESS.getName() + " ");
		}

		if (isModification) {
			sb.append(BreakpointPropertiesAttributesArgs.MODIFICATION.getName() + " ");
		}

		String condition = sb.toString();
		// drop the trailing separator when no attributes were appended
		if (condition.endsWith(" // ")) {
			// 4 is the length of " // "; with no attributes, "i == 3 // " becomes "i == 3".
			condition = condition.substring(0, condition.length() - 4);
		}

		return new BuildConditionFromBreakpointPropertiesResponse(condition);
	}

	/**
	 * gets all the stored breakpoints
	 */
	public Map<Integer, LineBreakpoint> getBreakpoints() {
		// Returns the live map, so callers see and can change the stored breakpoints.
		return breakpoints;
	}

	/**
	 * disable all active triggerpoints
	 */
	public void disableTriggerPoints() {
		// Clears the flag, then, for each breakpoint with a non-zero hit count, sends an event
		// where trigger points are disabled and the rest enabled. The enabled state is set inside
		// the callback, so it changes only when a client is connected.
		this.hasActiveTriggerPoints = false;
		
		for(LineBreakpoint lineBreakpoint : this.breakpoints.values()) {
			// Breakpoints whose hit count ran out (0) were disabled by it, not by trigger points,
			// so they are skipped.
			if(lineBreakpoint.getHitCount() == 0) {
				continue;
			}
			DebugClient.INSTANCE.run(client -> {
				BreakpointEventArguments breakpointResponse = new BreakpointEventArguments();
				breakpointResponse.setReason("changed");
				
				
				Breakpoint breakepointResponse = new Breakpoint();
				breakepointResponse.setId(lineBreakpoint.getBreakpointId());
				breakepointResponse.setLine(lineBreakpoint.getLineNumber());
				// Example: a trigger point with hit count 3 becomes unverified and disabled with
				// TRIGGER_POINTS_DISABLED_MESSAGE; an ordinary breakpoint with hit count 3 becomes
				// verified and enabled with an empty message.
				breakepointResponse.setVerified(!lineBreakpoint.isTriggerPoint() && lineBreakpoint.getHitCount() != 0);
				setEnabled(lineBreakpoint, breakepointResponse.isVerified());
				breakepointResponse.setMessage(breakepointResponse.isVerified() ? "": TRIGGER_POINTS_DISABLED_MESSAGE);
				Source breakpointSource = new Source();
				breakpointSource.setPath(lineBreakpoint.getResourcePath());
				breakepointResponse.setSource(breakpointSource);
				breakpointResponse.setBreakpoint(breakepointResponse);
				client.breakpoint(breakpointResponse);
			});
		}
	}

	public boolean hasActiveTriggerPoints() {
		return this.hasActiveTriggerPoints;
	}
	
	/**
	 * Sets the shared flag to the given value without touching any breakpoint or sending events.
	 */
	public void disableTriggerPoints(boolean flag) {
		this.hasActiveTriggerPoints = flag;
	}
	
	/**
	 * Reset the breakpoint manager.
	 */
	public void reset() {
		// Ids start again at 1; hasActiveTriggerPoints is left as it is.
		breakpointIds.set(1);
		breakpoints.clear();
		breakpointsByPath.clear();
	}
}
