/*
 * Answers a tool call that lists the value changes of one waveform signal over a time window, one
 * "time+unit: binary value" line per change, split into pages by the inherited pagination. invoke
 * passes computeSignalValueChanges to computePaginatedResult. It then picks the header from two
 * flags the callback sets: isScope when the path names a scope, in which case the lines list that
 * scope's signals, and isLoading when the dump is still being read. The callback refreshes the
 * loaded parser, resolves the dotted path to a scope, a signal and any nested child or array-index
 * segments, and then computeResult collects the changes. The bracket helpers split and strip
 * "[..]" suffixes so that indexed names can be matched against stored signal names.
 */
package ro.evvono.dvt.ai.tools.waveform.viewer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.PaginatedAITool;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtilsCommon;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.ISignalsTableExpandableElement;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.ui.waveviewer.WSignalElementPath;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;

/**
 * The annotations describe the tool to its caller. The schema requires only signal_path;
 * start_timestamp, end_timestamp and page may be omitted, and computeResult supplies defaults for
 * the two timestamps.
 */
@ToolIncludeInVSCode(true)

@ToolName("dvt_waveform_get_signal_value_changes")
@ToolDisplayName("Get Waveform Signal Value Changes (DVT)")

@ToolDescription("""
Retrieves all the specified value changes by time for a given signal from the loaded waveform dump file (.dst, .fsdb, .trn, .wlf etc.).

**When to use**

* When debugging hardware/RTL design or verification code.
* When you need to answer questions about why a test fails.

**Tool input**

* `signal_path` - The hierarchical name of the signal, starting from a top-level design element. Segments in the hierarchical name are separated by '.'. Do *NOT* use any other separator.
* `start_timestamp` - The timestamp from which to start listing the changes
* `end_timestamp` - The timestamp to which to stop listing the changes

**Tool output**

* List of time: *BINARY* value pairs (e.g. 1500ps: 10111)

Examples:
- To get value changes by time for signal 'addr' from 'top', use `field_name = top.addr`.
- To get value changes by time for signal 'addr' from 'top' between the timestamps 21324 and 54328, use `field_name = top.addr`, `start_timestamp = 21324` and `end_timestamp = 54328` and navigate the pages if needed.
- To get value changes by time for signal 'addr' from 'top' from timestamp 21324, use `field_name = top.addr` and `start_timestamp = 21324` and navigate the pages if needed.
- To get value changes by time for signal 'addr' from 'top' until timestamp 54328, use `field_name = top.addr` and `end_timestamp = 54328` and navigate the pages if needed.

**Important**

- Results are divided into pages for efficient navigation of large datasets, with pages being numbered starting from 1.
- Each page includes metadata such as total value changes, total pages, current page, and page size.
- It is recommended to use subsequent tool calls to progress through a task, rather than asking the user to manually request the next page.
- Result values are formatted as binary strings, with zero-padding on the left.
```
""")

@ToolNeedsConfirmation(false)

@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "signal_path": {
	  "type": "string",
	  "description": "The hierarchical name of the signal, with '.' as separator."
    },
    "start_timestamp": {
	  "type": "number",
	  "nullable": true,
	  "minimum": 0,
	  "description": "The timestamp from which to start listing the changes (inclusive). Omit or set to null to start from the beginning of the waveform. The timestamp unit matches the waveform file's time unit (e.g., ps, ns, us, ms)."
    },
    "end_timestamp": {
	  "type": "number",
	  "nullable": true,
	  "description": "The timestamp to which to stop listing the changes (inclusive). Omit or set to null to include all changes until the end of the waveform. The timestamp unit matches the waveform file's time unit (e.g., ps, ns, us, ms)."
    },
    "page": {
      "type": "number",
      "nullable": true,
      "description": "The page number to request. Pages start at 1."
    }
  },
  "required": ["signal_path"],
  "additionalProperties": true
}
""")

@ToolConfirmationMessage("""
This tool will retrieve the requested value changes by time for the given signal.
Do you want to continue?
""")

public class WaveformGetSignalValueChangesAITool extends PaginatedAITool

/*
 * Issues
 * - if the VCD is still reading, the result may not be up to date
 * */

{

	// Per-entry token estimate handed to the paginated base class through
	// getEstimatedResultTokensOnSingleEntry; one entry is a short line such as "1500ps: 10111".
	private static final int ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY = 7;
	// Set by computeSignalValueChanges when the parser has not finished reading the dump, so that
	// invoke labels the output as the currently loaded changes only.
	boolean isLoading;
	// Set when the requested path itself names a scope; the callback then returns that scope's
	// signal names instead of value changes, and invoke switches the header accordingly.
	boolean isScope;

	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		// Both flags live on the instance between calls, so they are cleared before the callback
		// runs.
		this.isScope = false;
		this.isLoading = false;
		var result = computePaginatedResult(isCanceled, input, this::computeSignalValueChanges);
		// Any empty list from the callback gets this same hint, whether no scope was found, a
		// child segment did not match, the call was canceled, or the window holds no changes.
		if (result.getTotalElements() == 0)
			return "Wrong signal path! Use dvt_waveform_search_signals_paths to find the correct path for the signal.";
		if (this.isScope) {
			String signalPath = input.get("signal_path").getAsString();
			return result.toString(
					"Path '" + signalPath + "' refers to a scope, not a signal. Please query a specific signal path.\nAvailable signals under the referenced scope:");
		}

		return result.toString(this.isLoading ? "Currently loaded signal value changes by time" : "Signal value changes by time");
	}

	private List<String> computeSignalValueChanges(BooleanSupplier isCanceled, JsonObject input) {
		// The project is only used later, when the table signal is created.
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		FSTReader parser = WaveformAIToolsUtils.getLoadedParser();
		if (parser == null)
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Waveform not loaded!", 0));

		// One lock object exists per DST file path, created on first use and shared through
		// DST_FILE_LOCKS, so this refresh sequence does not interleave with other code locking the
		// same file.
		Object mutex = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(parser.getDstFilePath(), k -> new Object());

		// The model steps run between setRefresh(true) and setRefresh(false), in this order, so
		// that the lookups below work on the refreshed model.
		synchronized (mutex) {
			parser.setRefresh(true);
			parser.restoreEndTime();
			parser.clearVisibleSignals();
			parser.addVarModifsToModel(true);
			parser.setRefresh(false);
		}

		// Read after the refresh so it reflects the parser's current reading progress.
		this.isLoading = !parser.isFullyRead();

		String dateTimeString = parser.getDateTimeString();
		String vcdFilePath = parser.getVcdFilePath();
		// The date comparison only runs once the dump is fully read and a VCD source path is
		// known; a date string differing from the one read when loading is reported as an outdated
		// file and the call fails.
		if (!this.isLoading && vcdFilePath != null && !vcdFilePath.isEmpty()) {
			String currentDateTimeString = VCD2DST.getVCDDateTimeString(vcdFilePath);
			if (!dateTimeString.equals(currentDateTimeString))
				throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "The loaded VCD file is outdated! It should be reloaded.", 0));
		}

		// get the signal path segments from the input
		ArrayList<String> signalElementScopeAndName = new ArrayList<>(
				Arrays.asList(input.get("signal_path").getAsString().split("\\.")));

		// Starts at the last segment. The walk below decrements it until the segments before it
		// form a known scope, so it ends as the index of the first segment after the scope.
		int signalNameIndex = signalElementScopeAndName.size() - 1;

		// get the DVTWaveHierarchicalScopeInfo object for the scope
		ElementPath signalElementScopePath = ElementPath.create(signalElementScopeAndName.subList(0, signalNameIndex));
		// The full path is tried as a scope first; if it names one, e.g. an instance "top.u1", the
		// names of its signals are returned instead of values.
		DVTWaveHierarchicalScopeInfo waveformScopeInfo = DVTWaveViewIDEFactory.getInstance().getWaveformViewerScopeInfo
				(ElementPath.create(signalElementScopeAndName), parser);
		if (waveformScopeInfo != null) {
			this.isScope = true;
			// LinkedHashSet keeps first-seen order while dropping repeated names; net-array
			// children, wrappers without a path and empty names are left out.
			LinkedHashSet<String> signalsUnderCurrentScope = new LinkedHashSet<>();
			for (DVTVCDSignalWrapper signalWrapper : waveformScopeInfo.getSignalWrappersByName().values()) {
				if (signalWrapper.isChildOfNetArray())
					continue;

				WSignalElementPath actualSignalPath = signalWrapper.getPath();
				if (actualSignalPath == null)
					continue;
				String signalName = actualSignalPath.getNameWithDimension();

				if (signalName != null && !signalName.isEmpty())
					signalsUnderCurrentScope.add(signalName + "\n");
			}

			return signalsUnderCurrentScope.stream().collect(Collectors.toList());
		}
		// Walks up the path: for "top.u1.bus.field" where only "top.u1" is a scope, "top.u1.bus"
		// fails, the index drops from 3 to 2 and "top.u1" matches, so "bus" becomes the signal
		// name and "field" is left for the child traversal. A one-segment path has an empty scope
		// path and skips the loop.
		while (!signalElementScopePath.isEmpty()) {
			waveformScopeInfo = DVTWaveViewIDEFactory.getInstance().getWaveformViewerScopeInfo(signalElementScopePath, parser);
			if (waveformScopeInfo != null)
				break;

			signalNameIndex--;
			signalElementScopePath = ElementPath.create(signalElementScopeAndName.subList(0, signalNameIndex));
		}

		// No prefix of the path is a scope; this includes every single-segment path.
		if (waveformScopeInfo == null) {
			return Collections.emptyList();
		}

		// the name of the signal is the segment in signalElementScopeAndName at the index signalNameIndex
		String signalElementName = signalElementScopeAndName.get(signalNameIndex);

		// get all the signals in the scope
		TreeMap<String, DVTVCDSignalWrapper> signalWrappersByName = waveformScopeInfo.getSignalWrappersByName();
		if (signalWrappersByName == null || signalWrappersByName.isEmpty())
			return Collections.emptyList();

		// Try to find signals by progressively removing array dimensions
		String resolvedSignalName = signalElementName;
		// For example, "mem[3][7]" gives ["[3]", "[7]"].
		List<String> arrayDimensions = extractArrayDimensions(resolvedSignalName);

		// Try the full name first, then progressively remove trailing dimensions
		for (int dimsToRemove = 0; dimsToRemove <= arrayDimensions.size(); dimsToRemove++) {
			String candidateSignalName = resolvedSignalName;

			// Remove the specified number of dimensions
			if (dimsToRemove > 0) {
				for (int i = 0; i < dimsToRemove; i++)
					candidateSignalName = removeLastArrayDimension(candidateSignalName);
			}

			// Check if any signal exists with this name
			DVTVCDSignalWrapper foundSignal = findSignalInWrappers(signalWrappersByName, candidateSignalName, isCanceled);
			if (foundSignal != null) {
				// Found a match, use this name
				resolvedSignalName = candidateSignalName;

				// If we removed dimensions, update the signal path
				if (dimsToRemove > 0) {
					// With one dimension removed, the segment becomes "mem[3]" and "[7]" is
					// inserted right after it, so the traversal loop below treats each dropped
					// index as a child segment. The index arrayDimensions.size() - dimsToRemove +
					// i picks the dropped trailing dimensions in their original order.
					signalElementScopeAndName.set(signalNameIndex, resolvedSignalName);
					// Add back array dimensions to the path so the tree navigation can find them
					for (int i = 0; i < dimsToRemove; i++)
						signalElementScopeAndName.add(signalNameIndex + 1 + i, arrayDimensions.get(arrayDimensions.size() - dimsToRemove + i));
				}
				break;
			}
		}

		signalElementName = resolvedSignalName;

		// if there is an exact match, only that signal is returned
		List<DVTVCDSignalWrapper> validSignals = new ArrayList<>();
		// Keys are visited in sorted order. The first key whose bracket-stripped form equals the
		// stripped name replaces every collected candidate and ends the scan; otherwise each
		// prefix match is collected. With name "addr", keys "addr_a" and "addr_b" are both
		// collected, while keys "addr" and "addr_q" yield only "addr" because it sorts first.
		for (Map.Entry<String, DVTVCDSignalWrapper> signalWrapperEntry : signalWrappersByName.entrySet()) {

			String signalWrapperName = signalWrapperEntry.getKey();

			if (!isCanceled.getAsBoolean() && !signalWrapperName.startsWith(signalElementName))
				continue;

			// set the valid signals if the core part of the names match
			if (removeAllArrayDimensions(signalWrapperName).equals(removeAllArrayDimensions(signalElementName))) {
				validSignals.clear();
				validSignals.add(signalWrapperEntry.getValue());
				break;
			}

			validSignals.add(signalWrapperEntry.getValue());
		}

		if (validSignals.isEmpty())
			return Collections.emptyList();

		// An ambiguous match becomes an error listing at most ten displayable names. After the
		// tenth name the trailing ", " is trimmed; with fewer names the list still ends in ", "
		// before "... Please be more specific.".
		if (validSignals.size() > 1) {
			StringBuilder exceptionMessage = new StringBuilder("More than one signal found: ");
			int maxExamples = 10;
			for (var signal : validSignals) {
				if (signal.isChildOfNetArray())
					continue;

				WSignalElementPath actualSignalPath = signal.getPath();
				if (actualSignalPath == null)
					continue;
				String signalName = actualSignalPath.getNameWithDimension();

				if (signalName == null || signalName.isEmpty())
					continue;

				exceptionMessage.append(signalName + ", ");
				maxExamples--;
				if (maxExamples <= 0) {
					// remove the last 2 characters (", ")
					exceptionMessage.replace(exceptionMessage.length() - 2, exceptionMessage.length(), "");
					break;
				}
			}

			exceptionMessage.append("... Please be more specific.");
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, exceptionMessage.toString(), 0));
		}

		// With exactly one match, its var ID is added to the parser model before the table signal
		// is built from that wrapper.
		String varID = validSignals.get(0).getVarID();
		parser.addSignalToModel(varID);
		WSignalsTableSignal tableSignal = WSignalsTableElementsFactory.INSTANCE.createSignal(0, (AbstractDVTWaveformSignalWrapper) validSignals.get(0), project);

		// Traverse all the path segments to get the signal
		while (signalNameIndex < signalElementScopeAndName.size() - 1) {
			signalNameIndex++;

			if (!(tableSignal instanceof ISignalsTableExpandableElement expandableTableSignal))
				return Collections.emptyList();

			signalElementName = signalElementScopeAndName.get(signalNameIndex);

			// Extract any array dimensions from the signal name and remove them
			arrayDimensions = extractArrayDimensions(signalElementName);
			for (int i = 0; i < arrayDimensions.size(); i++)
				signalElementName = removeLastArrayDimension(signalElementName);

			// Update the path to use the base name without array dimensions
			signalElementScopeAndName.set(signalNameIndex, signalElementName);

			// Add back array dimensions to the path so the tree navigation can find them
			for (int i = 0; i < arrayDimensions.size(); i++)
				signalElementScopeAndName.add(signalNameIndex + 1 + i, arrayDimensions.get(i));

			TreeSet<WSignalsTableElement> childSignals = expandableTableSignal.getChildElements();

			// Holds the element from before the search, so the identity check after the loop
			// detects that no child matched.
			WSignalsTableSignal parentSignal = tableSignal;
			for (var childSignal : childSignals) {
				if (childSignal.getName().equals(signalElementName)) {
					tableSignal = (WSignalsTableSignal) childSignal;
					break;
				}
			}
			if (tableSignal == parentSignal)
				return Collections.emptyList();
		}

		// Checked after the traversal so that a canceled call computes no values.
		if (isCanceled.getAsBoolean())
			return Collections.emptyList();

		List<String> result = new ArrayList<>();
		computeResult(input, parser, tableSignal, validSignals, result);

		// Once the values are computed, a signal not yet listed in the viewport of an open editor
		// with a WCanvas is added to the viewer through addSignalsAction; the result is returned
		// either way.
		WaveDiagramEditor waveformEditor = WaveformAIToolsUtils.getLoadedEditor();
		if (waveformEditor == null)
			return result;

		Canvas canvas = waveformEditor.getCanvas();
		if (canvas instanceof WCanvas wCanvas) {
			WViewport vp = wCanvas.getViewport();

			// show the signal in the waveform viewer if it is not already displayed
			if (!vp.getSignalsTableIds().contains(varID)) {
				DVTVCDUtils.getInstance().addSignalsAction(waveformEditor, "default", Set.of(varID));
				return result;
			}

		}

		return result;
	}

	// Both bounds are inclusive per the schema; an absent start defaults to 0 and an absent end to
	// the last time from the VCD. The values come back as a time-sorted map, and one line is added
	// per entry.
	protected void computeResult(JsonObject input, DVTVCDParser parser, WSignalsTableSignal tableSignal, List<DVTVCDSignalWrapper> validSignals,
								 List<String> result) {
		JsonElement startTimestampJson = input.get("start_timestamp");
		long startTimestamp = startTimestampJson == null ? 0 : startTimestampJson.getAsLong();

		JsonElement endTimestampJson = input.get("end_timestamp");
		long endTimestamp = endTimestampJson == null ? parser.getLastTimeFromVcd() : endTimestampJson.getAsLong();

		DVTVCDUtilsCommon.TimeScales timeScale = parser.getVcdFileTimeUnit();

		TreeMap<Long, String> computedSignalValuesByTime = DVTVCDUtils.computeSignalValuesByTime(parser, validSignals.get(0), tableSignal, startTimestamp, endTimestamp);

		// Signals that are not multi-bit table elements are converted with a width of "1".
		String signalBitwidth = (tableSignal instanceof WSignalsTableMultiBitSignal multibitSignal) ? Integer.toString(multibitSignal.getBitWidth()) : "1";
		computedSignalValuesByTime.forEach((time, value) -> {
			// The "2" argument matches the binary output promised in the tool description; e.g.
			// time 1500 with unit ps gives "1500ps: 10111" followed by a newline.
			result.add(time + timeScale.getName() + ": " + DVTVCDUtils.getConvertedSignalValue(value, signalBitwidth, tableSignal.getType(), "2") + "\n");
		});
	}

	// The signal path is read straight from the input for the message.
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		return """
				This tool will retrieve the requested value changes for signal '%s'.
				Do you want to continue?
				""".formatted(input.get("signal_path").getAsString());
	}

	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Get Signal Value Changes - '%s'".formatted(input.get("signal_path").getAsString());
	}

	@Override
	protected int getEstimatedResultTokensOnSingleEntry() {
		return ESTIMATED_RESULT_TOKENS_ON_SINGLE_ENTRY;
	}

	// For example, "mem[3][7]" gives ["[3]", "[7]"], and "a[1][2" gives ["[1]"] because an
	// unclosed bracket stops the scan; a name without '[' or starting with '[' gives an empty
	// list.
	private List<String> extractArrayDimensions(String signalName) {
		List<String> dimensions = new ArrayList<>();
		int index = signalName.indexOf('[');
		if (index == 0)
			// nothing to do here
			return dimensions;

		while (index != -1) {
			int closeBracket = signalName.indexOf(']', index);
			if (closeBracket == -1)
				break;
			String dimension = signalName.substring(index, closeBracket + 1);
			dimensions.add(dimension);
			index = signalName.indexOf('[', closeBracket + 1);
		}
		return dimensions;
	}

	// Cuts at the last '[' only when a ']' appears at or after it: "a[1][2]" becomes "a[1]", while
	// "a[1" and "a" are returned unchanged.
	private String removeLastArrayDimension(String signalName) {
		int lastOpenBracket = signalName.lastIndexOf('[');
		if (lastOpenBracket == -1)
			return signalName;

		int lastCloseBracket = signalName.lastIndexOf(']');
		if (lastCloseBracket != -1 && lastCloseBracket >= lastOpenBracket)
			return signalName.substring(0, lastOpenBracket);
		return signalName;
	}

	// Removes as many suffixes as extractArrayDimensions finds, so "mem[3][7]" becomes "mem", and
	// a name starting with '[' stays unchanged.
	private String removeAllArrayDimensions(String signalName) {
		List<String> arrayDimensions = extractArrayDimensions(signalName);
		for (int i = 0; i < arrayDimensions.size(); i++)
			signalName = removeLastArrayDimension(signalName);
		return signalName;
	}

	/**
	 * Finds the first signal in the given map of wrappers whose name starts with the candidate name.
	 *
	 * @param signalWrappersByName map of signal names to wrappers
	 * @param candidateSignalName  prefix the signal name must start with
	 * @param isCanceled           cancellation check
	 * @return the matching signal wrapper or {@code null} otherwise
	 */
	private DVTVCDSignalWrapper findSignalInWrappers(TreeMap<String, DVTVCDSignalWrapper> signalWrappersByName, String candidateSignalName, BooleanSupplier isCanceled) {
		// Sorted key order means the lexicographically smallest key carrying the prefix wins;
		// cancellation returns null, the same as no match.
		for (var entry : signalWrappersByName.entrySet()) {
			if (isCanceled.getAsBoolean())
				return null;

			if (entry.getKey().startsWith(candidateSignalName))
				return entry.getValue();
		}
		return null;
	}

}
