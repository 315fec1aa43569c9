/*
 * Loads a waveform file into the viewer for the tool call's project, after turning the given name
 * or path into an absolute path. Unless force is true, the call is refused whenever a reader is
 * already present, and the error includes that reader's findEndTime() value. The text from
 * WaveformAIToolsUtils.loadWaveform is returned as the tool result. The annotations mark this tool
 * as needing confirmation before it runs.
 */
package ro.evvono.dvt.ai.tools.waveform.viewer;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIToolErrorException;
import ro.evvono.dvt.ai.tools.AITool;
import ro.evvono.dvt.ai.tools.AIToolUtils;
import ro.evvono.dvt.ai.tools.annotations.ToolConfirmationMessage;
import ro.evvono.dvt.ai.tools.annotations.ToolDescription;
import ro.evvono.dvt.ai.tools.annotations.ToolDisplayName;
import ro.evvono.dvt.ai.tools.annotations.ToolIncludeInVSCode;
import ro.evvono.dvt.ai.tools.annotations.ToolInputSchema;
import ro.evvono.dvt.ai.tools.annotations.ToolName;
import ro.evvono.dvt.ai.tools.annotations.ToolNeedsConfirmation;
import ro.evvono.dvt.ui.waveviewer.FSTReader;

@ToolIncludeInVSCode(true)
@ToolName("dvt_waveform_load_file")
@ToolDisplayName("Load Waveform File (DVT)")
@ToolDescription("""
Loads a waveform file (.dst, .vcd, .wcfg, .trn, .fsdb or any other format).

**When to use**

- When the waveform file is not already loaded.

**Tool input**

* `waveform_file` - Absolute or relative (to project root directory) path to the desired waveform file (.dst, .vcd, .wcfg, .trn, .fsdb or any other format). Bare filenames are not accepted.
* `force` - When true, loads the specified waveform and overwrites any currently loaded data. Set this to true when switching to a different waveform or refreshing outdated data. When false, the tool skips loading if a waveform is already loaded.

**IMPORTANT**
When there are more options available, ask the user which one should you go for if it is not already clear.
Use force *ONLY* when you are certain that the loaded wavefrom file has to be overwritten.
If user provides only a filename, always resolve it to an absolute or relative (to project root directory) path first.

Examples:
- To load the 'wave.dst' file, simply use `waveform_file = path/to/wave.dst`

**Output format**

The tool will return information about the identifier, grouped into multiple sections.
If the identifier cannot be located, a list of valid identifiers with similar names is provided and you may call the tool again with the desired identifier name.
""")
@ToolConfirmationMessage("""
This tool will retrieve information about a specific identifier.
Do you want to continue?
""")
@ToolNeedsConfirmation(true)
@ToolInputSchema("""
{
  "type": "object",
  "properties": {
    "waveform_file": {
	  "type": "string",
	  "description": "The absolute or relative (to project root directory) path of the desired waveform file (.dst, .vcd, .wcfg, .trn, .fsdb or any other format). Bare filenames are not accepted."
    },
    "force": {
	  "type": "boolean",
	  "nullable": true,
	  "description": "When true, loads the waveform even if another waveform is already loaded, overwritting existing data. Set it to true when you need information from another waveform or when the current waveform is no longer up to date. When set to false, skips loading if a wafeform is already loaded."
    }
  },
  "required": ["waveform_file"],
  "additionalProperties": true
}
""")
public class WaveformLoadFileAITool extends AITool {

    @Override
    protected String execute(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        // The same project resolves relative paths and is passed to the loader.
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(toolInput);
        String waveformFile = toolInput.get("waveform_file").getAsString();
        // Path resolution runs before the force check, so it happens even for a call that is then
        // refused.
        String absoluteWaveformPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(
            waveformFile,
            false,
            project,
            cancelMonitor
        );

        // Force counts only when present, not JSON null and true; a missing or null force behaves
        // like false.
        boolean forceLoad = toolInput.get("force") != null && !toolInput.get("force").isJsonNull()
            && toolInput.get("force").getAsBoolean();

        FSTReader currentReader = WaveformAIToolsUtils.getCurrentReader();
        // Any existing reader blocks a non-forced load, whichever file it came from.
        if (!forceLoad && currentReader != null) {
            throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND, "A waveform file is already loaded! (" +
                currentReader.findEndTime() + "). " + "If you want to overwrite it, force load the new waveform file.", 0));
        }

        // With force true the existing reader is not checked at all before loading.
        return WaveformAIToolsUtils.loadWaveform(absoluteWaveformPath, project);
    }

    // The prompt shows the path as the caller gave it, not the resolved absolute path.
    @Override
    public String getConfirmationPrompt(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        String waveformFile = toolInput.get("waveform_file").getAsString();
        return """
            This tool will load the requested waveform file - '%s'.
            Do you want to continue?
            """.formatted(waveformFile);
    }

    // The summary also uses the unresolved input path.
    @Override
    public String getInvocationSummary(BooleanSupplier cancelMonitor, JsonObject toolInput) {
        String waveformFile = toolInput.get("waveform_file").getAsString();
        return "Load Waveform File - '%s'".formatted(waveformFile);
    }
}
