/*
 * Answers a request for one signal's value changes from the waveform open in the viewer, as
 * paginated Markdown. execute clears two instance flags and hands querySignals to the inherited
 * paginate. querySignals reloads the reader under a lock, resolves the dot-separated path against
 * the scope hierarchy and the scope's signal map, then walks any remaining segments through
 * expandable children. appendValueChanges then produces one "time: binary value" line per change.
 * querySignals also sets the flags, which execute reads afterwards to pick the heading, and it may
 * add the signal to the open editor's signal table.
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
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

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
import ro.evvono.dvt.ai.tools.pagination.PaginatedResult;
import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.model.reflection.ElementPath;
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
 * The annotations give the tool's name, description and JSON input schema; only signal_path is
 * required, while start_timestamp, end_timestamp and page may be absent or null.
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
public class WaveformGetSignalValueChangesAITool extends PaginatedAITool {
    // Handed to the pagination base only through getTokenUsageKey; nothing in this class uses it
    // to cut pages.
    private static final int defaultPageSize = 7;

    // Set by querySignals when the reader is not dirty after the reload; execute reads it only
    // after paginate returns, to choose between the two result headings.
    boolean currentlyLoaded;
    // Set by querySignals when the whole signal_path names a scope, in which case the returned
    // entries are signal names rather than value changes.
    boolean isScope;

    // Both flags are reset first because they are instance fields that outlive a call; without
    // this, a scope answer from an earlier request would change the heading of this one.
    @Override
    protected String execute(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        isScope = false;
        currentlyLoaded = false;

        // querySignals runs inside paginate, so the two flags only hold this request's values
        // after this line.
        PaginatedResult result = paginate(cancelMonitor, toolInput, this::querySignals);

        // Every failed lookup in querySignals returns an empty list, so all of them end here with
        // the same hint, including a scope whose signals are all hidden.
        if (result.getTotal() == 0) {
            return "Wrong signal path! Use dvt_waveform_search_signals_paths to find the correct path for the signal.";
        }

        // In the scope case the pages hold full signal names, so the heading tells the caller to
        // query one of them instead.
        if (isScope) {
            String path = toolInput.get("signal_path").getAsString();
            return result.toMarkdown(
                "Path '" + path + "' refers to a scope, not a signal. Please query a specific signal path.\nAvailable signals under the referenced scope:"
            );
        }

        return result.toMarkdown(currentlyLoaded ?
            "Currently loaded signal value changes by time" :
            "Signal value changes by time"
        );
    }

    // Returns one string per entry for paginate: value-change lines for a signal, full signal
    // names for a scope, or an empty list when the path does not resolve. A missing waveform, an
    // outdated file and an ambiguous name raise AIToolErrorException instead. Example:
    // "top.u1.mem[3]" splits into ["top", "u1", "mem[3]"]; once scope top.u1 is found, "mem[3]" is
    // matched in its signal map, and any leftover segments are looked up among the matched
    // signal's children.
    private List<String> querySignals(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolInput);

        // With no reader there is nothing to query, so this is a tool error rather than an empty
        // result, which execute would report as a wrong path.
        FSTReader reader = WaveformAIToolsUtils.getCurrentReader();
        if (reader == null) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "Waveform not loaded!", 0));
        }

        // Make sure the VCD is loaded
        synchronized (DVTVCDUtils.jobCache.computeIfAbsent(reader.findEndTime(), unused -> new Object())) {
            // The lock object is created once per reader.findEndTime() key by computeIfAbsent.
            // Only code that synchronizes on the same jobCache entry is held off while this scan,
            // collect, reset, load and rescan sequence runs.
            reader.scanChanges(true);
            reader.collectSignalsToUpdate();
            reader.resetQueues();
            reader.load(true);
            reader.scanChanges(false);
        }

        currentlyLoaded = !reader.isDirty();

        String readDate = reader.getHeaderInfo();
        String vcdFileName = reader.getFilePath();

        // Checking if currently loaded VCD file is outdated
        if (!currentlyLoaded && vcdFileName != null && !vcdFileName.isEmpty() && !readDate.equals(VCD2DST.readDate(vcdFileName))) {
            // Checked only when the reader is dirty and has a file path. If the header info it
            // holds differs from what VCD2DST.readDate reads from that file now, querying is
            // refused.
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "The loaded VCD file is outdated! It should be reloaded.", 0));
        }

        // A mutable ArrayList is needed because segments are later replaced in place and index
        // segments are inserted into this list.
        List<String> signalPathSegments = new ArrayList<>(Arrays.asList(toolInput.get("signal_path").getAsString().split("\\.")));

        // Starts at the last segment; the ancestor search below decrements it until it points at
        // the first segment under the deepest scope found.
        int currentElementIdx = signalPathSegments.size() - 1;
        ElementPath scopePath = ElementPath.create(
            signalPathSegments.subList(
                0,
                currentElementIdx
            )
        );

        // The full path is tried as a scope first; a match means the caller named a scope rather
        // than a signal.
        DVTWaveHierarchicalScopeInfo scopeInfo = DVTWaveViewIDEFactory
            .getInstance()
            .findScopeInfo(
                ElementPath.create(signalPathSegments),
                reader
            );

        if (scopeInfo != null) {
            isScope = true;
            // Hidden wrappers and null or empty names are dropped. The LinkedHashSet keeps the
            // scope map's key order while dropping repeats, and each name carries its own newline,
            // as the value-change lines do.
            LinkedHashSet<String> signalPaths = new LinkedHashSet<>();
            signalPaths.addAll(
                scopeInfo
                    .getSignals()
                    .values()
                    .stream()
                    .filter(signalWrapper -> !signalWrapper.isHidden())
                    .map(DVTVCDSignalWrapper::getPath)
                    .filter(Objects::nonNull)
                    .map(WSignalElementPath::getFullName)
                    .distinct()
                    .filter(fullName -> fullName != null && !fullName.isEmpty())
                    .map(fullName -> fullName + "\n")
                    .collect(Collectors.toList())
            );

            // Return as an ordered list
            List<String> orderedSignalPaths = signalPaths
                .stream()
                .collect(Collectors.toList());
            return orderedSignalPaths;
        }

        // Walks up one segment at a time until a prefix of the path is a known scope. For
        // "top.u1.bus.f", where only top.u1 is a scope, it tries top.u1.bus and then top.u1. That
        // leaves currentElementIdx at 2, so the signal name is "bus" and "f" is left for the child
        // walk.
        while (!scopePath.isEmpty()) {
            scopeInfo = DVTWaveViewIDEFactory
                .getInstance()
                .findScopeInfo(scopePath, reader);

            if (scopeInfo != null) {
                break;
            }

            // After a one-segment prefix fails, the index drops to 0 and the subList is empty,
            // which ends the loop with scopeInfo still null.
            scopePath = ElementPath.create(
                signalPathSegments.subList(
                    0,
                    --currentElementIdx
                )
            );
        }

        if (scopeInfo == null) {
            return Collections.emptyList();
        }

        // This segment may still carry array indices such as "mem[3][2]"; they are resolved by the
        // stripping loop below.
        String searchPrefix = signalPathSegments.get(currentElementIdx);
        TreeMap<String, DVTVCDSignalWrapper> signalWrappers = scopeInfo.getSignals();

        if (signalWrappers == null || signalWrappers.isEmpty()) {
            return Collections.emptyList();
        }

        // Try progressively stripping trailing array index segments one by one
        // until we find a signal that matches as a prefix
        List<String> segments = extractIndexSegments(searchPrefix);
        // Level 0 tries the segment whole, and each further level drops one more trailing index.
        // For "mem[3][2]" the candidates are "mem[3][2]", "mem[3]" and "mem"; the first one that
        // prefixes some key in the map wins.
        for (int strippingLevel = 0; strippingLevel <= segments.size(); strippingLevel++) {
            String candidate = searchPrefix;
            if (strippingLevel > 0) {
                // Strip trailing indices one by one from the full original path
                for (int i = 0; i < strippingLevel; i++) {
                    candidate = stripLastIndex(candidate);
                }
            }
            DVTVCDSignalWrapper testMatch = findFirstWithPrefix(signalWrappers, candidate, cancelMonitor);
            if (testMatch != null) {
                searchPrefix = candidate;
                // Update path segments: replace the indexed segment with the stripped version
                // and add index segments as separate path elements
                if (strippingLevel > 0) {
                    // The indices cut off are reinserted as their own segments right after the
                    // base name. For "mem" found at level 2, the path becomes [..., "mem", "[3]",
                    // "[2]"], and the child walk later looks these up as child labels. If no level
                    // matches, searchPrefix keeps the original segment.
                    signalPathSegments.set(currentElementIdx, searchPrefix);
                    for (int i = 0; i < strippingLevel; i++) {
                        signalPathSegments.add(currentElementIdx + 1 + i, segments.get(segments.size() - strippingLevel + i));
                    }
                }
                break;
            }
        }
        // Final filtering: an entry whose base name (all indices stripped) equals the prefix's
        // base name is the only match; otherwise collect all entries matching the prefix
        List<DVTVCDSignalWrapper> matches = new ArrayList<>();
        for (Map.Entry<String, DVTVCDSignalWrapper> mapEntry : signalWrappers.entrySet()) {
            String key = mapEntry.getKey();
            if (!cancelMonitor.getAsBoolean() && !key.startsWith(searchPrefix)) {
                continue;
            }
            // Compare key and searchPrefix with all array indices stripped from both
            boolean exact1D = stripAllIndices(key).equals(stripAllIndices(searchPrefix));
            // With prefix "addr", keys "addr" and "addr_hi" give the single match "addr". Keys
            // "addr_hi" and "addr_lo" are both kept, which leads to the ambiguity error below.
            if (exact1D) {
                matches.clear();
                matches.add(mapEntry.getValue());
                break;
            }
            matches.add(mapEntry.getValue());
        }
        if (matches.isEmpty()) {
            return Collections.emptyList();
        }
        // Lists up to ten visible names. The count drops only for names actually appended, and
        // reaching ten also removes the trailing ", " before "... Please be more specific." is
        // added.
        if (matches.size() > 1) {
            StringBuilder names = new StringBuilder("More than one signal found: ");
            int limit = 10;
            for (DVTVCDSignalWrapper match : matches) {
                if (match.isHidden()) {
                    continue;
                }
                WSignalElementPath elementPath = match.getPath();
                String fullName = elementPath == null ? null : elementPath.getFullName();
                if (fullName != null && !fullName.isEmpty()) {
                    names.append(fullName + ", ");
                    if (--limit <= 0) {
                        names.replace(names.length() - 2, names.length(), "");
                        break;
                    }
                }
            }
            names.append("... Please be more specific.");
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, names.toString(), 0));
        }
        // Exactly one wrapper is left here; its name is the identifier used for onStatus and for
        // the editor's signal table below.
        String signalIdentifier = matches.get(0).getName();
        reader.onStatus(signalIdentifier);

        // The table element, not the raw wrapper, is what the rest of the method works with: its
        // children, label, format and bit width are read below.
        WSignalsTableSignal signal = WSignalsTableElementsFactory.INSTANCE.createSignal(
            0,
            matches.get(0),
            project
        );

        // Each segment left after the matched signal must name a child of an expandable signal. If
        // the current element is not expandable, the result is empty, and the caller reports a
        // wrong path, as it is when no child label matches.
        while (currentElementIdx < signalPathSegments.size() - 1) {
            currentElementIdx += 1;
            // Segments inserted here are handled by later iterations, since the loop bound reads
            // the list size each time. A segment like "[3]" starts with a bracket, so
            // extractIndexSegments returns nothing for it and it is matched as a label unchanged.
            // Example: leftover "field[1]" becomes "field" then "[1]", so the walk looks for child
            // "field" and then its child "[1]".
            if (signal instanceof ISignalsTableExpandableElement expandableSignal) {
                String currentSearchPrefix = signalPathSegments.get(currentElementIdx);

                // Strip trailing index segments and replace them with multiple path segments
                List<String> strippedSegments = extractIndexSegments(currentSearchPrefix);
                // Strip from last to first (right to left) to build correct prefix
                for (int i = 0; i < strippedSegments.size(); i++) {
                    currentSearchPrefix = stripLastIndex(currentSearchPrefix);
                }
                // Replace the indexed element with the stripped segment
                signalPathSegments.set(currentElementIdx, currentSearchPrefix);
                // Add stripped array index segments as separate path elements
                for (int i = 0; i < strippedSegments.size(); i++) {
                    signalPathSegments.add(currentElementIdx + 1 + i, strippedSegments.get(i));
                }

                WSignalsTableSignal parentSignal = signal;
                // Labels are compared exactly; the first equal child becomes the current signal.
                for (WSignalsTableElement _signal : expandableSignal.getChildren()) {
                    if (_signal.getLabel().equals(currentSearchPrefix)) {
                        WSignalsTableSignal childSignal = (WSignalsTableSignal) _signal;
                        signal = childSignal;
                        break;
                    }
                }
                // An unchanged reference means no child label matched this segment.
                if (signal == parentSignal) {
                    return Collections.emptyList();
                }

                continue;
            }

            return Collections.emptyList();
        }

        // Checked before reading value changes, so a cancelled call returns nothing, which execute
        // reports as a wrong path.
        if (cancelMonitor.getAsBoolean()) {
            return Collections.emptyList();
        }

        List<String> ret = new ArrayList<>();
        // The changes are collected before the editor is touched, so the result is the same
        // whether or not the table refresh below runs.
        appendValueChanges(toolInput, reader, signal, matches, ret);
        WaveDiagramEditor editor = WaveformAIToolsUtils.getEditor();
        // Only a WCanvas viewport exposes the displayed signal names; when the identifier is
        // already shown, the table is left alone.
        if (editor != null && editor.getCanvas() instanceof WCanvas wCanvas) {
            Set<String> selectedSignals = wCanvas.getViewport().getSignalNames();
            if (selectedSignals.contains(signalIdentifier)) {
                return ret;
            }

            // Otherwise the open editor's signal table is refreshed with this one identifier, so
            // the queried signal can appear in the view.
            DVTVCDUtils
                .getInstance()
                .refreshSignalsTable(
                    editor,
                    "default",
                    Set.of(signalIdentifier)
                );
        }

        return ret;
    }

    // Only the first entry of signalWrappers is used; querySignals always passes a list of exactly
    // one.
    protected void appendValueChanges(JsonObject toolInput, DVTVCDParser vcd,
            WSignalsTableSignal signal, List<DVTVCDSignalWrapper> signalWrappers, List<String> result) {
        JsonElement startTimeElement = toolInput.get("start_timestamp");
        // An absent or null start means 0, and an absent or null end means the parser's end time,
        // so with neither given the whole waveform is covered.
        long startTime = startTimeElement == null || startTimeElement.isJsonNull() ? 0 : startTimeElement.getAsLong();

        JsonElement endTimeElement = toolInput.get("end_timestamp");
        long endTime = endTimeElement == null || endTimeElement.isJsonNull() ? vcd.getEndTime() : endTimeElement.getAsLong();

        DVTVCDUtilsCommon.TimeScales timeScales = vcd.getTimeScales();

        // Keyed by change time, and iterated in that key order below.
        TreeMap<Long, String> changesForElement = DVTVCDUtils.getChangesForElement(
            vcd,
            signalWrappers.get(0),
            signal,
            startTime,
            endTime
        );

        // Single-bit signals use width "1". The value is formatted in radix "2", so each entry
        // reads like "1500ps: 0101". Zero-padding to the width is left to formatValueWithRadix.
        String numBits = signal instanceof WSignalsTableMultiBitSignal multiBitSignal
            ? Integer.toString(multiBitSignal.getBitWidth())
            : "1";

        changesForElement.forEach((time, vals) -> {
            // One entry per change time, in ascending time order from the TreeMap. Pagination
            // counts these entries; defaultPageSize is the token estimate of one change.
            result.add(
                time +
                    timeScales.getName() +
                    ": " +
                    DVTVCDUtils.formatValueWithRadix(
                        vals,
                        numBits,
                        signal.getFormat(),
                        "2"
                    ) +
                    "\n"
            );
        });
    }

    // Expects signal_path to be present, as the schema requires, and embeds it as given in the
    // prompt.
    @Override
    public String getConfirmationPrompt(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        String signalPath = toolInput.get("signal_path").getAsString();

        return """
            This tool will retrieve the requested value changes for signal '%s'.
            Do you want to continue?
            """.formatted(signalPath);
    }

    // A one-line label naming the signal path as the caller wrote it.
    @Override
    public String getInvocationSummary(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        String signalPath = toolInput.get("signal_path").getAsString();

        return "Get Signal Value Changes - '%s'".formatted(signalPath);
    }

    @Override
    protected int getTokenUsageKey() {
        return defaultPageSize;
    }

    // Index-aware path strip helpers

    /** Extract all array index segments (e.g., "[0]") from a string. */
    private List<String> extractIndexSegments(String s) {
        // Collects each bracketed part in order, starting from the first '['. "mem[3][2]" gives
        // ["[3]", "[2]"] and "sig" gives none; an unclosed "a[3" stops at the missing ']' with
        // nothing collected.
        List<String> indices = new ArrayList<>();
        // A string that starts with an index yields no segments
        int firstBracket = s.indexOf('[');
        // A leading '[' marks a segment that already is one index, such as "[3]" inserted by
        // querySignals; returning nothing keeps it from being stripped to an empty name.
        if (firstBracket == 0) {
            return indices;
        }
        int startIdx = firstBracket;
        while (startIdx != -1) {
            int endIdx = s.indexOf(']', startIdx);
            if (endIdx == -1) {
                break;
            }
            String part = s.substring(startIdx, endIdx + 1);
            indices.add(part);
            startIdx = s.indexOf('[', endIdx + 1);
        }
        return indices;
    }

    /** Strip the LAST array index from a string: "signal[0][1]" -> "signal[0]". */
    private String stripLastIndex(String s) {
        // Cuts at the last '[' and drops everything after it, so "a[1]x" becomes "a". When no ']'
        // follows that '[', as in "a[1][2", the string is returned unchanged.
        int start = s.lastIndexOf('[');
        if (start == -1) {
            return s;
        }
        int end = s.lastIndexOf(']');
        if (end == -1 || end < start) {
            return s;
        }
        return s.substring(0, start);
    }

    /** Strip ALL array indices, leaving only the base name: "signal[0][1]" -> "signal". */
    private String stripAllIndices(String s) {
        // Strips once per segment extractIndexSegments finds, so a leading-index string such as
        // "[3]" is returned unchanged.
        List<String> indices = extractIndexSegments(s);
        for (int i = 0; i < indices.size(); i++) {
            s = stripLastIndex(s);
        }
        return s;
    }

    /** Find the first signal in the map whose key starts with the given prefix. */
    private DVTVCDSignalWrapper findFirstWithPrefix(
        TreeMap<String, DVTVCDSignalWrapper> signalWrappers,
        String prefix,
        BooleanSupplier cancelMonitor) {
        // The TreeMap yields keys in sorted order, so the smallest matching key wins. A set cancel
        // monitor ends the search with null, as if nothing matched.
        for (var entry : signalWrappers.entrySet()) {
            if (cancelMonitor.getAsBoolean()) {
                return null;
            }
            if (entry.getKey().startsWith(prefix)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
