package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ls.extendedDataTypes.LSPuvmRuntimeSettings;
import ro.evvono.dvt.ls.lazyTree.VHInMemoryTopSaver;
import ro.evvono.dvt.ls.views.VerificationHierarchyManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Utility class providing various tool-related functionalities for AI interactions within the SystemVerilog project context.
 * The class follows the singleton pattern using an enum to ensure a single instance across the application.
 * It implements the {@link ro.evvono.dvt.ai.tools.IAIToolUtils} interface.
 */
public enum AIToolUtils implements IAIToolUtils {

	INSTANCE;

	@Override
	public IProject getToolCallProject(JsonObject inputArgs) {
		return AIUtils.getInstance().getActiveProject();
	}

	/**
	 * Retrieves the top-level element from the Verification Hierarchy.
	 * The top-level element represents the root node in the verification hierarchy.
	 *
	 * @param project The project to retrieve the VH top from.
	 * @return The <code>HistoryItem</code> representing the top of the verification hierarchy.
	 */
	@Override
	public HistoryItem getVHTop(IProject project) {
		// The project argument is not used; the top comes from the single in-memory saver.
		return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
	}

	/**
	 * Retrieves the list of available verification hierarchy top-level items for a project.
	 *
	 * @param project The project to retrieve tops from.
	 * @return A list of available verification hierarchy tops, or {@code null} if none are found.
	 */
	@Override
	public List<String> getAvailableVHTops(IProject project) {
		// The supplier passed in always returns false. A null list from the manager is returned as
		// null, not as an empty list.
		List<LSPuvmRuntimeSettings> foundTops = VerificationHierarchyManager.INSTANCE.getVerificationHierarchyTops(() -> false);
		if (foundTops == null) {
			return null;
		}

		// A top is named by its UVM test name, which the settings carry as the short name.
		return foundTops.stream().map(t -> t.getShortName()).collect(Collectors.toList());
	}

}
