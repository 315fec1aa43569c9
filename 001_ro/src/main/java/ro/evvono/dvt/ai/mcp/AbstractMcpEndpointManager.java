/*
 * Base for the endpoint managers in the language-server process. It fixes the endpoint id when
 * constructed and accepts requests only while the shared buildRunning flag is true. It reports the
 * server's root path as the single project path, and reports that project's state as text.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.main.Main;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Base class for the MCP endpoint managers running in the DVT LS.
 */
public abstract class AbstractMcpEndpointManager extends McpEndpointManagerCommon {

    // Must be set before the first call to buildEndpointId() !
    private String endpointId;

    protected AbstractMcpEndpointManager(String id) {
        // For example, id "ls1" becomes "ls1.mcp.ide", while an id that already holds ".mcp.",
        // such as one ending in ".mcp.cli", is kept as given.
        if (id.contains(".mcp.")) // id already carries the endpoint kind
            endpointId = id;
        else// ids without an endpoint kind are treated as IDE endpoints
            endpointId = id + ".mcp.ide";
    }

    @Override
    protected boolean canAccept() {
        return DVTStartupConstants.buildRunning.get();
    }

    @Override
    protected String getHostPlatform() {
        return "ls";
    }

    @Override
    protected String getVersion() {
        return Main.getVersion();
    }

    @Override
    protected void onStarted() {
        // do nothing
    }

    @Override
    protected String buildEndpointId() {
        // endpointId is null only before this constructor's body has assigned it, for example
        // during a call made from a superclass constructor; in that case the inherited id is used.
        if (endpointId != null)
            return endpointId;
        return super.buildEndpointId();
    }

    @Override
    protected Set<String> getProjectPaths() {
        return Set.of(LSManager.INSTANCE.getRootPath());
    }

    @Override
    protected Map<String, String> getProjectState() {
        Map<String, String> projectMap = new HashMap<>();
        IProject project = LSManager.INSTANCE.getIProject();

        AIProjectStateManager.LicenseState lState = AIProjectStateManager.INSTANCE.getLicenseState();

        // One entry is keyed by the project's OS path. Its value is the build state once the
        // license is acquired, and the license state's text otherwise.
        if (lState == AIProjectStateManager.LicenseState.LICENSE_ACQUIRED) {
            projectMap.put(project.getLocation().toOSString(),
                    AIProjectStateManager.INSTANCE.getBuildState(project).toString());
        } else {
            projectMap.put(project.getLocation().toOSString(), lState.toString());
        }
        return projectMap;
    }
}
