/*
 * Sets the verification hierarchy top of a project to an element named by the caller.
 * invokeInternal builds an EmulatedSelectTopMenu for the project. When the project has the Verilog
 * nature, it first waits for XVM factory initialization. It then gathers the candidate top items
 * and matches the requested name against each item's element name. A match on the currently
 * selected project is applied through the Verification Hierarchy view on the UI thread, while a
 * match on any other project is saved through BuildConfigManager; the shown outcomes come back as
 * message strings.
 */
package ro.evvono.dvt.ai.tools;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.tools.emulation.ui.EmulatedSelectTopMenu;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.VerificationHierarchyView;

public class SetVerificationTopAITool extends AbstractSetVerificationTopAITool {

	private static final String VIEW_NOT_INITIALIZED = "Verification Hierarchy view could not be initialized!";
	private static final String XVM_FACTORY_CANCELED = "XVM check canceled!";
	private static final String CANNOT_SAVE_TOP = "Cannot save verification hierarchy top!";

	@Override
	protected String invokeInternal(BooleanSupplier isCanceled, IProject iProject, String verificationTop) {
		EmulatedSelectTopMenu selectTopMenu = new EmulatedSelectTopMenu(iProject);
		// The XVM factory wait runs only for projects with this nature; other projects go straight
		// to listing the top items.
		if (selectTopMenu.getRfProject().hasNature("ro.evvono.vlogdt.VlogNature")) {
			try {
				// A CANCEL status, or an interrupted or failed wait, ends the call with a failure
				// message before any top is listed.
				EmulatedSelectTopMenu.XvmFactoryInitStatus ensureXVMFactoryInitDone = selectTopMenu.ensureXVMFactoryInitDone();
				if (ensureXVMFactoryInitDone.equals(EmulatedSelectTopMenu.XvmFactoryInitStatus.CANCEL)) {
					return String.format("Set UVM verification top failed! Reason: %s", XVM_FACTORY_CANCELED);
				}
			} catch (InterruptedException | ExecutionException e) {
				return "Set UVM verification top failed!";
			}
		}
		Map<LanguageKind, List<ActionContributionItem>> topItemsByProvider = selectTopMenu.getTopItemsByProvider();
		List<HistoryItem> topsItems = selectTopMenu.getTopsItems(topItemsByProvider);
		// A null list ends the call as a failure, while an empty list falls through to the
		// not-found message with no candidates.
		if (topsItems == null) {
			return "Set UVM verification top failed!";
		}
		// Names are compared exactly with equals, and when several items share the name the first
		// in list order is used.
		HistoryItem topElement = topsItems.stream().filter(item -> verificationTop.equals(item.getElementName())).findFirst().orElse(null);
		if (topElement == null) {
			return topNotFound(verificationTop, getVerificationTops(topsItems));
		}
		IProject selectedProject = AIUtils.getInstance().getSelectedProject();
		// The path depends on whether iProject is the project currently selected: only the
		// selected one is updated through the open view, the others through the stored build
		// configuration.
		return selectedProject.equals(iProject) ? setTopOnSelectedProject(topElement) : setTopOnUnselectedProject(topElement);
	}

	/**
	 * Runs on the UI thread because it opens a workbench view and updates it in place.
	 */
	private String setTopOnSelectedProject(HistoryItem topElement) {
		// The result starts as success; syncExec waits for the runnable, so the message is read
		// after the view is shown.
		AtomicReference<String> setTopResult = new AtomicReference<String>("Successfully set UVM verification top!");
		Display.getDefault().syncExec(() -> {
			try {
				// A PartInitException replaces the result with a failure message.
				IViewPart vhView = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("ro.evvono.dvt.ui.views.VerificationHierarchyView");
				if (!(vhView instanceof VerificationHierarchyView)) {
					return;
				}
				((VerificationHierarchyView) vhView).setUpAndUpdate(topElement, true);
			} catch (PartInitException e) {
				DVTLogger.INSTANCE.logError(e);
				setTopResult.set(String.format("Set UVM verification top failed! Reason: %s", VIEW_NOT_INITIALIZED));
			}
		});
		return setTopResult.get();
	}

	/**
	 * Stores the top in the build configuration of the element's own project, using the element's
	 * string form and language; a false return from BuildConfigManager becomes the CANNOT_SAVE_TOP
	 * message.
	 */
	private String setTopOnUnselectedProject(HistoryItem topElement) {
		boolean failed = !BuildConfigManager.setVerificationHierarchyTop(topElement.getProject(), topElement.toString(), topElement.getLanguage());
		return failed ? String.format("Set UVM verification top failed! Reason: %s", CANNOT_SAVE_TOP) : "Successfully set UVM verification top!";
	}

	/**
	 * Collects the element name of every candidate in list order; the list is passed to
	 * topNotFound alongside the requested name.
	 */
	private List<String> getVerificationTops(List<HistoryItem> topsItems) {
		return topsItems.stream().map(e -> e.getElementName()).collect(Collectors.toList());
	}

}
