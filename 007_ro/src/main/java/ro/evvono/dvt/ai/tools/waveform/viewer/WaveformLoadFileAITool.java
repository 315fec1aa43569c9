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

/**
 * Class-level descriptions and schema are what the model sees; the confirmation annotation is
 * superseded by the per-call message below.
 */
@ToolIncludeInVSCode(value = true)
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
\t  "type": "string",
\t  "description": "The absolute or relative (to project root directory) path of the desired waveform file (.dst, .vcd, .wcfg, .trn, .fsdb or any other format). Bare filenames are not accepted."
    },
    "force": {
\t  "type": "boolean",
\t  "nullable": true,
\t  "description": "When true, loads the waveform even if another waveform is already loaded, overwritting existing data. Set it to true when you need information from another waveform or when the current waveform is no longer up to date. When set to false, skips loading if a wafeform is already loaded."
    }
  },
  "required": ["waveform_file"],
  "additionalProperties": true
}
""")
public class WaveformLoadFileAITool extends AITool {
	
	@Override
	protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
		
		IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
		
		// Resolve the waveform file path
		String filePath = input.get("waveform_file").getAsString();
		// The raw input is resolved against the call's project, so relative paths work from the
		// project root; the resolved path, not the raw string, is what gets loaded.
		String fullPath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(filePath, false, project, isCanceled);
		
		// A missing or JSON-null "force" counts as false; only an explicit true overrides an
		// existing load, since the schema marks the field nullable and optional.
		boolean force = input.get("force") != null && !input.get("force").isJsonNull() && input.get("force").getAsBoolean();
		FSTReader loadedAIWave = WaveformAIToolsUtils.getLoadedParser();
		
		// Refuse to replace an already loaded waveform unless forced
		if(!force && loadedAIWave != null) {
			// The message carries the path of the currently loaded file so the caller can decide
			// whether a forced reload is really needed.
			throw new AIToolErrorException(new AIExceptionData(AIExceptionKind.TOOL_CALL_ERROR.KIND,
					"A waveform file is already loaded! (%s). If you want to overwrite it, force load the new waveform file.".formatted(loadedAIWave.getDstFilePath()), 0));
		}
		
		// With force set, this loads over whatever parser is already held; the return text is
		// passed back unchanged as the tool result.
		return WaveformAIToolsUtils.loadWaveFileFromPath(fullPath, project);
	}
	
	@Override
	public String getPreInvokeConfirmationMessage(BooleanSupplier isCanceled, JsonObject input) {
		// The confirmation shows the raw input path rather than the resolved one, because
		// resolution only happens inside invoke.
		return """
		This tool will load the requested waveform file - '%s'.
		Do you want to continue?
		""".formatted(input.get("waveform_file").getAsString());
	}
	
	@Override
	public String getPreInvokeDisplayName(BooleanSupplier isCanceled, JsonObject input) {
		return "Load Waveform File - '%s'".formatted(input.get("waveform_file").getAsString());
	}
}
