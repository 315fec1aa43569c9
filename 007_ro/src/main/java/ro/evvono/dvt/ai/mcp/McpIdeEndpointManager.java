/*
 * Keeps the MCP registry's project paths in step with the Eclipse workspace and supplies the
 * Eclipse-specific values the base manager asks for. A workspace listener walks each change down
 * to project level, recomputes all project locations, and writes the registry only when that set
 * differs. Project state maps each project location to a build or license state.
 */
package ro.evvono.dvt.ai.mcp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ai.tools.AIProjectStateManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

public class McpIdeEndpointManager extends McpEndpointManagerCommon {

    @Override
    protected void registerProjectChangeListener() {
        // The listener stays on the workspace, and a CoreException from walking the delta is
        // swallowed, so a failed walk leaves the registry as it was.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
            try {
                IResourceDelta resourceDelta = event.getDelta();

                if (resourceDelta == null) {
                    return;
                }

                resourceDelta.accept(delta -> {
                    IResource resource = delta.getResource();

                    boolean isRootResource = (resource.getType() & IResource.ROOT) != 0;
                    // Returning true at the workspace root makes the visitor descend into its
                    // child deltas, which are the projects.
                    if (isRootResource) {
                        return true;
                    }

                    boolean isProjectChange = DVTFileUtils.getInstance().isProjectAdded(delta, resource) 
                        || DVTFileUtils.getInstance().isProjectChanged(delta, resource) 
                        || DVTFileUtils.getInstance().isProjectRemoved(delta, resource);

                    if (isProjectChange) {
                        // The full set is rebuilt from the workspace rather than from this one
                        // delta, so several project deltas in one event compare the same set and
                        // at most the first one writes.
                        Set<String> newProjectPaths = getProjectsPaths();

                        if (mcpRegistry.getProjectPaths().equals(newProjectPaths)) {
                            return false;
                        }
                        mcpRegistry.setProjectPaths(newProjectPaths);

                        McpEndpointLogger.INSTANCE.writeRegistry(mcpRegistry);
                    }
                    // Every project-level delta returns false, so the visitor never enters a
                    // project's folders and files.
                    return false;
                });
            } catch (CoreException ignored) {
            }
        });
    }

    @Override
    protected String getHostPlatform() {
        return "eclipse";
    }

    @Override
    protected String getVersion() {
        return DVTPlugin.getInstance().getVersion();
    }

    @Override
    protected boolean isPlatformRunnning() {
        return Platform.isRunning();
    }

    @Override
    protected Set<String> getProjectsPaths() {
        // A HashSet drops duplicate locations and makes the registry comparison ignore order; each
        // path is in the operating system's native form.
        List<IProject> projects = List.of(DVTUtilsCommon.getProjects());
        return new HashSet<>(projects.stream().map(p -> p.getLocation().toOSString()).toList());
    }

    @Override
    protected Map<String, String> getProjectState() {
        try {
            // This call only probes availability: it throws IllegalStateException when the
            // workspace is closed, and callers then get null instead of a map.
            ResourcesPlugin.getWorkspace();
        } catch (IllegalStateException e) {
            return null;
        }
        Map<String, String> projectStateMap = new HashMap<>();
        List<IProject> projects = List.of(DVTUtilsCommon.getProjects());
        for (IProject iProject : projects) {
            // The license state is read for each project; the build state is stored only when it
            // is LICENSE_ACQUIRED, otherwise the license state's name is stored.
            AIProjectStateManager.LicenseState licenseState = AIProjectStateManager.INSTANCE.getLicenseState();
            if (AIProjectStateManager.LicenseState.LICENSE_ACQUIRED == licenseState) {
                projectStateMap.put(iProject.getLocation().toOSString(), AIProjectStateManager.INSTANCE.getBuildState(iProject).toString());                
            } else {                
                projectStateMap.put(iProject.getLocation().toOSString(), licenseState.toString());
            }
        }
        return projectStateMap;
    }

    @Override
    protected String processControlMessage(String line) {
        return null;
    }

    @Override
    public McpEndpointType getEndpointType() {
        return McpEndpointType.IDE;
    }

    @Override
    protected String getLintingArguments() {
        return "";
    }
}
