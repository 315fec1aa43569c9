/*
 * Toggles a breakpoint, watchpoint or tracepoint at a file line in the tool-call project. invoke
 * checks that type, file and line are present, resolves the file to an absolute path and then to
 * an existing file inside the project, and removes any breakpoint already on that line before
 * doing anything else. As a result, a second call on the same line undoes the first. Only when
 * nothing was removed does it build a breakpoint of the requested type and register it through
 * ToggleLineBreakpointAdapter. Input problems come back as messages, while a missing project is
 * thrown as an internal error.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionData;
import ro.evvono.dvt.ai.model.exceptions.AIExceptionKind;
import ro.evvono.dvt.ai.model.exceptions.AIInternalErrorException;
import ro.evvono.dvt.debug.core.model.breakpoints.BaseBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.debug.core.model.breakpoints.Watchpoint;
import ro.evvono.dvt.debug.ui.breakpoints.ToggleLineBreakpointAdapter;
import ro.evvono.dvt.debug.ui.breakpoints.TracepointsUtils;
import ro.evvono.dvt.debug.ui.breakpoints.WatchpointsUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ToggleBreakpointAITool extends AbstractToggleBreakpointAITool {

    @Override
    protected String invoke(BooleanSupplier isCanceled, JsonObject input) {
        IProject project = AIToolUtils.INSTANCE.getToolCallProject(input);
        if (project == null) {
            throw new AIInternalErrorException(new AIExceptionData(AIExceptionKind.INTERNAL_ERROR.KIND, "Failed to determine the current working project!", 0));
        }
        JsonElement typeJsonElement = input.get("type");
        // Required members are checked in the order type, file, line, so only the first missing
        // one is reported.
        if (typeJsonElement == null) {
            return "Breakpoint type is required!";
        }
        JsonElement fileElement = input.get("file");
        if (fileElement == null) {
            return "File is required!";
        }
        JsonElement lineElement = input.get("line");
        if (lineElement == null) {
            return "Line number is required!";
        }
        String absolutePath = AIPathUtils.INSTANCE.getAbsolutePathFromFileNameOrPath(fileElement.getAsString(), false, project, isCanceled);
        IResource fileResource = getResourceFromAbsolutePath(project, absolutePath);
        if (fileResource == null) {
            return "Invalid file path!";
        }
        // The type is only checked against the three known values after the delete step, so a call
        // with an unknown type still removes a breakpoint that is already on the line.
        String type = typeJsonElement.getAsString();
        int line = lineElement.getAsInt();
        try {
            // if breakpoint exists remove it and return
            if (ToggleLineBreakpointAdapter.deleteBreakpoint(fileResource, line)) {
                return "Breakpoint removed!";
            }
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
            return "Internal error!";
        }
        try {
            BaseBreakpoint breakpoint = null;
            if ("breakpoint".equals(type)) {
                // An absent condition member defaults to the empty string.
                String condition = SchemaUtils.INSTANCE.getOptionalStringMember(input, "condition", "");
                breakpoint = new LineBreakpoint(fileResource, condition, null, line);
            } else if ("watchpoint".equals(type)) {
                // The watched field is looked up from the resource, the line and the raw file
                // argument; when no field is found, the call ends without setting anything.
                IRfFieldElement element = WatchpointsUtils.INSTANCE.translateToFields(fileResource, line, fileElement.getAsString());
                if (element == null) {
                    return "Fail to set watchpoint!";
                }
                breakpoint = new Watchpoint(fileResource, null, null, line, element);
            } else if ("tracepoint".equals(type)) {
                String traceMessage = SchemaUtils.INSTANCE.getOptionalStringMember(input, "traceMessage", "");
                // The trace text becomes a $display call stored as the breakpoint condition; for
                // example, hello becomes $display("hello").
                traceMessage = String.format("$display(\"%s\")", traceMessage);
                // Tracepoint mode is switched on before this breakpoint is built, and switched
                // back off after setBreakpoint returns.
                TracepointsUtils.setUnsetTracepoints(true);
                breakpoint = new LineBreakpoint(fileResource, traceMessage, null, line);
                breakpoint.setConditionEnabled(true);
            } else {
                return "Unknown breakpoint type!";
            }
            ToggleLineBreakpointAdapter.setBreakpoint(breakpoint);
            TracepointsUtils.setUnsetTracepoints(false);
        } catch (CoreException e) {
            DVTLogger.INSTANCE.logError(e);
            return "Internal error!";
        }
        return new StringBuilder().append("Breakpoint of type '").append(type).append("' has been set successfully.").toString();
    }

    /**
     * Maps an absolute path to an existing file in the project by removing the project location
     * prefix and one leading slash. For example, with location /ws/p, the path /ws/p/src/a.sv
     * gives src/a.sv. A path that does not start with the location, or a file that does not exist,
     * gives null.
     */
    public IResource getResourceFromAbsolutePath(IProject project, String absolutePath) {
        Path projectLocation = (Path)project.getLocation();
        if (absolutePath.startsWith(projectLocation.toString())) {
            String relativePath = absolutePath.substring(projectLocation.toString().length());
            if (relativePath.startsWith("/")) {
                relativePath = relativePath.substring(1);
            }
            IFile file = project.getFile(new Path(relativePath));
            if (file.exists()) {
                return file;
            }
        }
        return null;
    }
}
