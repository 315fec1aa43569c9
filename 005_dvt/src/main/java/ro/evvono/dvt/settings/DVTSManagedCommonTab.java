package ro.evvono.dvt.settings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchGroup;

/**
 * Common tab for run configurations. When settings are managed, it sets the
 * user folder of the DVT settings project as the container to be used (if accessible).
 */
public class DVTSManagedCommonTab extends CommonTab {

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		super.setDefaults(config);
		// Runs after the parent defaults so the container and favorite groups set here replace the
		// ones just written.
		setAsShared(config);
	}

	/**
	 * If settings are not managed by DVT, do nothing. Otherwise,
	 * simply refresh the user folder of the settings project.
	 */
	@SuppressWarnings("restriction")
	public static void refreshSettingsDirectory() throws CoreException {
		// Same condition as setAsShared: the refresh happens only when settings are
		// managed.
		if (!DVTSConstants.enabled) {
			return;
		}

		IFolder container = ResourcesPlugin.getWorkspace().getRoot().getProject(DVTSConstants.settingsTitle)
				.getFolder(DVTSConstants.userName);
		if (!container.isAccessible()) {
			return;
		}

		// DEPTH_ONE refreshes the folder and its direct children only, not nested folders.
		container.refreshLocal(IResource.DEPTH_ONE, null);
	}

	/**
	 * If settings are not managed by DVT, do nothing. Otherwise,
	 * sets the common tab as shared. This allows non-local configurations.
	 */
	@SuppressWarnings("restriction")
	public static void setAsShared(ILaunchConfigurationWorkingCopy config) {
		if (!DVTSConstants.enabled) {
			return;
		}

		IFolder container = ResourcesPlugin.getWorkspace().getRoot().getProject(DVTSConstants.settingsTitle)
				.getFolder(DVTSConstants.userName);
		// A missing or closed settings project leaves the configuration local with the parent
		// defaults untouched.
		if (!container.isAccessible()) {
			return;
		}

		config.setContainer(container);

		// also set as shared (if not been made private already)
		try {
			List<String> favoriteGroups = new ArrayList<String>();
			// A configuration already marked private gets an empty favorites list rather than
			// keeping earlier groups.
			if (!config.getAttribute(IDebugUIConstants.ATTR_PRIVATE, false)) {
				for (ILaunchGroup group : DebugUITools.getLaunchGroups()) {
					if (config.getType().supportsMode(group.getMode())) {
						String configCategory = config.getCategory();
						String groupCategory = group.getCategory();
						// Categories match when both are null or both equal; a null on just one
						// side never matches.
						if (((configCategory == null) && (groupCategory == null)) ||
								((configCategory != null) && (groupCategory != null) && groupCategory.equals(configCategory))) {
							favoriteGroups.add(group.getIdentifier());
						}
					}
				}
			}
			// Written even when empty, overwriting any favorite groups already on the
			// configuration.
			config.setAttribute(IDebugUIConstants.ATTR_FAVORITE_GROUPS, favoriteGroups);
		} catch (CoreException ce) {
			// nothing to do
		}
	}
}
