/*
 * Resolves the project a tool call targets and the verification hierarchy tops for it.
 * getToolCallProject prefers the project named by the project_path input and otherwise uses the
 * selected project. getVHTop parses the configured top with the view contributor for the project's
 * language. getAvailableVHTops lists candidate top names through an emulated select-top menu.
 */
package ro.evvono.dvt.ai.tools;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.tools.emulation.ui.EmulatedSelectTopMenu;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHViewContributor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VHViewUtils;

public enum AIToolUtils implements IAIToolUtils
{
	INSTANCE;

	@Override
	public IProject getToolCallProject(JsonObject input)
	{
		IProject inputProject = getIProject(input);
		if (inputProject == null)
			return AIUtils.getInstance().getSelectedProject();
		else
			return inputProject;
	}

	/**
	 * Returns null for null input, a missing key or an empty path. It also returns null when
	 * reading the value as a string throws, for example when the value is a JSON object.
	 */
	private IProject getIProject(JsonObject input)
	{
		if (input == null)
			return null;
		JsonElement projectPathElement = input.get(AITool.PROJECT_PATH_PARAM);
		if (projectPathElement == null)
			return null;

		try {
			String projectPath = projectPathElement.getAsString();
			return (projectPath == null || projectPath.isEmpty()) ? null : AIUtils.getInstance().getProjectByPath(projectPath);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public HistoryItem getVHTop(IProject iProject)
	{
		if (iProject == null)
			return null;

		// E is the default; VLOG is chosen only when a single-language project with the VLOG
		// nature exists.
		LanguageKind languageKind = LanguageKind.E;
		if (RfMixedLangManager.getInstance().getRfSingleLangProject(iProject, LanguageKind.VLOG.NATURE_ID, false) != null) {
			languageKind = LanguageKind.VLOG;
		}

		IVHViewContributor viewContributor = VHViewUtils.getViewContributor(languageKind);
		if (viewContributor == null)
			return null;
		String verificationTopText = BuildConfigManager.getVerificationHierarchyTop(iProject);

		if (verificationTopText == null)
			return null;
		return viewContributor.parseHistoryItem(iProject.getName(), verificationTopText);
	}

	@Override
	public List<String> getAvailableVHTops(IProject iProject)
	{
		EmulatedSelectTopMenu selectTop = new EmulatedSelectTopMenu(iProject);
		// Vlog-nature projects need the XVM factory init to finish first. A cancel, an interrupt
		// or an execution failure returns null.
		if (selectTop.getRfProject().hasNature("ro.evvono.vlogdt.VlogNature")) {
			EmulatedSelectTopMenu.XvmFactoryInitStatus ensureXVMFactoryInitDone;
			try {
				ensureXVMFactoryInitDone = selectTop.ensureXVMFactoryInitDone();
				if (ensureXVMFactoryInitDone.equals(EmulatedSelectTopMenu.XvmFactoryInitStatus.CANCEL)) {
					return null;
				}
			} catch (InterruptedException | ExecutionException e) {
				return null;
			}
		}
		List<HistoryItem> topsItems = selectTop.getTopsItems(selectTop.getTopItemsByProvider());
		if (topsItems == null)
			return null;
		// Only the element names of the top items are returned.
		return topsItems.stream().map(HistoryItem::getElementName).collect(Collectors.toList());
	}
}
