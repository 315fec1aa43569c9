/*
 * Sets a breakpoint through the language server from the tool arguments. execute resolves the tool
 * call's project, requires the type, file and line arguments, resolves the file name to an
 * absolute path within that project and sends the path, line, optional condition and optional
 * trace message in one setBreakpoint request.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.ai.extendedDataTypes.SetBreakpointParams;

public class ToggleBreakpointAITool extends AbstractToggleBreakpointAITool {
	@Override
	protected String execute(BooleanSupplier isCancelled, JsonObject arguments) {
		IProject crtProj = AIToolUtils.INSTANCE.getToolCallProject(arguments);
		// A missing project is an internal error, thrown before any argument is examined.
		if (crtProj == null)
			throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND,
					"Failed to determine the current working project!", 0));

		JsonElement breakpointTypeElement = arguments.get("type");
		// Missing required arguments are reported as ordinary reply text, not as exceptions, and
		// are checked in the order type, file, line.
		if (breakpointTypeElement == null) {
			return "Breakpoint type is required!";
		}

		JsonElement fileNameElement = arguments.get("file");
		if (fileNameElement == null) {
			return "File is required!";
		}

		JsonElement lineElement = arguments.get("line");
		if (lineElement == null) {
			return "Line number is required!";
		}

		String filePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileNameElement.getAsString(),
				false, crtProj, isCancelled);
		int line = lineElement.getAsInt();

		// Absent condition and trace message default to empty strings, so the request never
		// carries null for them.
		String conditionProperty = SchemaUtils.INSTANCE.getOptionalStringMember(arguments, "condition", "");
		String traceMessage = SchemaUtils.INSTANCE.getOptionalStringMember(arguments, "traceMessage", "");

		LClient.INSTANCE.run(server -> server
				.setBreakpoint(new SetBreakpointParams(filePath, line, conditionProperty, traceMessage)));

		// The type is used only in the reply text; it is not part of SetBreakpointParams.
		String type = breakpointTypeElement.getAsString();
		return "Breakpoint of type '" + type + "' has been successfully toggled.";
	}
}
