/*
 * Runs one simulation or UVM elaboration per configurationDone on a separate daemon thread,
 * choosing the work from DebugPreferences: DPIC stub generation, test-name validation, runtime UVM
 * elaboration, or a simulation debug action bound to the requesting editor. The pause, continue
 * and step handlers look up the current target or active thread through LaunchManager and
 * ThreadsManager. They act only when that object reports the operation is allowed. Those handlers
 * and the start handler first check the guard they receive and do nothing when it reports true.
 */
package ro.evvono.dvt.debug;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.debug.ConfigurationDoneArguments;
import org.eclipse.lsp4j.debug.ContinueArguments;
import org.eclipse.lsp4j.debug.ContinueResponse;
import org.eclipse.lsp4j.debug.NextArguments;
import org.eclipse.lsp4j.debug.PauseArguments;
import org.eclipse.lsp4j.debug.StepInArguments;
import org.eclipse.lsp4j.debug.StepOutArguments;
import org.eclipse.lsp4j.debug.TerminatedEventArguments;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.customdialog.utils.FilteredList;
import ro.evvono.dvt.customdialog.widgets.sv.ClassSelector;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.dpic.DPICManager;
import ro.evvono.dvt.ls.lazyTree.VHInMemoryTopSaver;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.XSimDebugAction;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Main entry point to the normal simulation run launch
 * <p>
 * Drives one debug run on its own thread and forwards pause, resume and step requests to the
 * current target.
 */
public enum DebugSession {
	INSTANCE;


	/**
	 * Progress text shown to the client while runtime elaboration runs.
	 */
	private static final String elaborationPhaseMessage = "Running UVM Elaboration Phase...";

	public void startDebugSession(BooleanSupplier guard, ConfigurationDoneArguments args) {

		// A true guard means the queued request is dropped, so no thread is started.
		if (guard.getAsBoolean()) {
			return;
		}

		// The run is moved off the calling thread so a long simulation does not hold up later
		// requests such as pause or stackTrace. As a daemon thread it does not keep the JVM alive.
		Thread debugThead = createDebugThread();
		debugThead.setDaemon(true);
		debugThead.start();
	}

	private Thread createDebugThread() {
		return new Thread(() -> {
			try {

				// Stub generation is a run of its own and nothing else happens. The outer finally
				// still reports termination.
				if (DebugPreferences.INSTANCE.isGenerateDPIC()) {
					DPICManager.INSTANCE.generateStubs();
					return;
				}

				if (DebugPreferences.INSTANCE.isRuntimeElab()) {

					XVlogUVMElaborationStarter runtimeElabStarter = (XVlogUVMElaborationStarter) XUVMElaborationStarters
							.findStarter(LanguageKind.VLOG);
					IProject project = LSManager.INSTANCE.getIProject();

					// Without a project nothing can be elaborated. The outer finally still sends
					// the terminated event and clears the preferences.
					if (project == null) {
						return;
					}

					HistoryItem topItem = VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
					// An empty name stands for no saved top item. It may be replaced below from
					// the launch arguments.
					String testName = topItem == null ? "" : topItem.getElementName();

					// Load-model mode only checks the test name and skips elaboration and its
					// progress notification.
					if (DebugPreferences.INSTANCE.isLoadModel()) {
						runtimeElabStarter.validateTestName(project, testName);
						return;
					}

					try {
						// Paired with the notification in finally, so the client's progress
						// message is cleared even when elaboration throws.
						DebugUtils.INSTANCE.notifyClientStartDebug(elaborationPhaseMessage);

						// With no saved top item, the test name is taken from a +UVM_TESTNAME or
						// +OVM_TESTNAME option in the additional arguments, split on spaces. The
						// matching test class becomes the saved top for later runs.
						if (topItem == null) {
							testName = IXUVMElaborationStarter.extractOptionValue(
									Arrays.asList(DVTStringUtil.splitLiteral(" ",
											DebugPreferences.INSTANCE.getAdditionalArguments())),
									Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME"), false);
							topItem = XVlogContributorUtils.findTestClassHistoryItem(LSManager.INSTANCE.getIProject(),
									testName);

							// Only a class that was found is saved. Otherwise elaboration proceeds
							// with a null history item and the parsed name.
							if (topItem != null) {
								VHInMemoryTopSaver.INSTANCE.saveTop(topItem);
							}
						}

						runtimeElabStarter.applyRuntimeSettings(project,
								createRuntimeSettings(runtimeElabStarter, project, topItem, testName));
					} finally {
						DebugUtils.INSTANCE.notifyClientStopDebug(elaborationPhaseMessage);
					}

				} else {
					// The progress text quotes the launch name, so each launch shows its own
					// message.
					String debugPhaseMessage = "'" + DebugPreferences.INSTANCE.getLaunchName() + "' in progress ...";

					try {
						DebugUtils.INSTANCE.notifyClientStartDebug(debugPhaseMessage);

						TextDocumentPositionParams params = DebugPreferences.INSTANCE.getParams();

						DVTEditor editor = null;

						// The editor is looked up from the document of the position sent with the
						// launch, after its URI is converted to a file path.
						if (params != null) {
							String docUri = params.getTextDocument().getUri();
							String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(docUri);

							editor = LSEditorsManager.INSTANCE.getEditor(filePath);
						}

						XSimDebugAction action = new XSimDebugAction("SimDebug", editor);

						// without an editor the action falls back to the Verilog project
						if (editor == null) {
							action.setProject((RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG));
						}

						action.getEvaluationGuardian();

					} finally {
						DebugUtils.INSTANCE.notifyClientStopDebug(debugPhaseMessage);
					}
				}

			} finally {
				// Runs after every branch and early return, so the client always learns that the
				// run ended and the next launch starts from reset preferences.
				DebugClient.INSTANCE.run(c -> c.terminated(new TerminatedEventArguments()));
				DebugPreferences.INSTANCE.resetDebugPreferences();
			}
		}, "Debugger Thread");
	}

	private UVMRuntimeSettings createRuntimeSettings(XVlogUVMElaborationStarter runtimeElabStarter, IProject project,
			HistoryItem topItem, String currentTest) {

		UVMRuntimeSettings settings = new UVMRuntimeSettings(currentTest);
		settings.setAdditionalArguments(DebugPreferences.INSTANCE.getAdditionalArguments());
		settings.setHistoryItem(topItem);

		// Tracing is always on for debug runs. The other values come from the launch preferences.
		settings.setEnableTrace(true);
		settings.setUseBuiltInDPIC(DebugPreferences.INSTANCE.useBuiltInDPICValue());
		settings.setSeed(DebugPreferences.INSTANCE.getSeed());
		settings.setVerbosity(DebugPreferences.INSTANCE.getVerbosity());

		return settings;
	}

	public void suspend(BooleanSupplier guard, PauseArguments args) {

		if (guard.getAsBoolean()) {
			return;
		}

		IntrpDebugTarget intrpDebugTarget = LaunchManager.INSTANCE.getDebugTarget();

		// Pausing is skipped without notice when there is no target or the target cannot suspend.
		if (intrpDebugTarget != null && intrpDebugTarget.canSuspend()) {
			intrpDebugTarget.suspend();
		}

	}

	public ContinueResponse resume(BooleanSupplier guard, ContinueArguments args) {

		if (guard.getAsBoolean()) {
			return null;
		}
		IntrpDebugTarget intrpDebugTarget = LaunchManager.INSTANCE.getDebugTarget();

		// Returns null rather than an empty response when there is nothing to resume. The server
		// passes this on as the reply.
		if (intrpDebugTarget != null && intrpDebugTarget.canResume()) {
			intrpDebugTarget.resume();
			return new ContinueResponse();
		}

		return null;
	}

	public void terminate() {
		LaunchManager.INSTANCE.terminateLaunch();
	}

	public void stepIn(BooleanSupplier guard, StepInArguments args) {

		if (guard.getAsBoolean()) {
			return;
		}
		IntrpDebugThread activeThread = ThreadsManager.INSTANCE.getActiveThread();

		// Steps only when the request names the active thread. A request for any other thread id
		// is ignored.
		if (activeThread != null && activeThread.canStepInto()
				&& args.getThreadId() == activeThread.getId()) {
			activeThread.stepInto();
		}
	}

	public void stepOut(BooleanSupplier guard, StepOutArguments args) {

		if (guard.getAsBoolean()) {
			return;
		}

		IntrpDebugThread activeThread = ThreadsManager.INSTANCE.getActiveThread();

		// Same thread-id check as stepIn, applied to the step-return capability.
		if (activeThread != null && activeThread.canStepReturn()
				&& args.getThreadId() == activeThread.getId()) {
			activeThread.stepReturn();
		}
	}

	public void next(BooleanSupplier guard, NextArguments args) {

		if (guard.getAsBoolean()) {
			return;
		}

		IntrpDebugThread activeThread = ThreadsManager.INSTANCE.getActiveThread();

		// Acts on the active thread whatever thread id the request names, whenever that thread can
		// step over.
		if (activeThread != null && activeThread.canStepOver()) {
			activeThread.stepOver();
		}
	}

	/**
	 * True only when a launch has an interpreter target and that target is suspended. The method
	 * is synchronized on the enum instance.
	 */
	public synchronized boolean canEvaluateForDebug() {
		IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();

		if (debugTarget == null) {
			return false;
		}

		if (debugTarget.isSuspended()) {
			return true;
		}

		return false;
	}

	public List<String> getAllUVMTests(BooleanSupplier guard) {
		// Collects classes through a selector set to uvm_test, then turns them into display
		// strings with the selector's label provider.
		ClassSelector classSelector = new ClassSelector(null, 0);
		classSelector.setClassName("uvm_test");

		Object[] items = classSelector.getItems();
		FilteredList filteredList = new FilteredList(classSelector.createLabelProvider(), false);
		filteredList.setItems(items);

		List<String> texts = filteredList.getTexts();

		if (texts != null && !texts.isEmpty()) {
			return texts;
		}

		// Callers always receive at least one entry. When there are no tests, that entry is a
		// message rather than a test name.
		return Collections.singletonList("No UVM tests found.");
	}


	private static final String UVM_ELAB_MESSAGE = "Running UVM Elaboration Phase...";

}
