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
 * Drives one debug run on its own thread and forwards pause, resume and step requests to the
 * current target.
 */
public enum DebugSession {
	INSTANCE;

	private static final String UVM_ELAB_MESSAGE = "Running UVM Elaboration Phase...";

	public void startDebugSession(BooleanSupplier c, ConfigurationDoneArguments args) {
		// The supplier signals the request was cancelled; nothing starts then.
		if (c.getAsBoolean()) {
			return;
		}
		Thread debugThread = createDebugThread();
		// Daemon, so a running session does not keep the JVM alive.
		debugThread.setDaemon(true);
		debugThread.start();
	}

	private Thread createDebugThread() {
		return new Thread(() -> {
			try {
				// Exactly one mode runs: DPI-C stub generation wins over elaboration, which wins
				// over a plain simulation run.
				if (DebugPreferences.INSTANCE.isGenerateDPIC()) {
					DPICManager.INSTANCE.generateStubs();
				} else if (DebugPreferences.INSTANCE.isRuntimeElab()) {
					XVlogUVMElaborationStarter starter = (XVlogUVMElaborationStarter) XUVMElaborationStarters
							.findStarter(LanguageKind.VLOG);
					IProject project = LSManager.INSTANCE.getIProject();
					if (project == null) {
						// Returning early still runs the outer finally, so the client is told the
						// session ended.
						return;
					}

					HistoryItem topHistoryItem = VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
					// An empty test name is used when no top was saved from the launch arguments.
					String testName = (topHistoryItem == null ? "" : topHistoryItem.getElementName());
					if (DebugPreferences.INSTANCE.isLoadModel()) {
						starter.loadModel(project, testName);
					} else {
						try {
							DebugUtils.INSTANCE.notifyClientStartDebug(UVM_ELAB_MESSAGE);
							// With no saved top, the test name is taken from +UVM_TESTNAME or
							// +OVM_TESTNAME in the additional arguments.
							if (topHistoryItem == null) {
								List<String> tokens = Arrays
										.asList(DVTStringUtil.split(" ", DebugPreferences.INSTANCE.getAdditionalArguments()));
								testName = IXUVMElaborationStarter.extractTestName(tokens,
										Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME"), false);
								topHistoryItem = XVlogContributorUtils.findTestHistoryItem(LSManager.INSTANCE.getIProject(),
										testName);
								if (topHistoryItem != null) {
									VHInMemoryTopSaver.INSTANCE.saveTop(topHistoryItem);
								}
							}
							UVMRuntimeSettings runtimeSettings = createRuntimeSettings(starter, project, topHistoryItem, testName);
							starter.runElaboration(project, runtimeSettings);
						} finally {
							DebugUtils.INSTANCE.notifyClientStopDebug(UVM_ELAB_MESSAGE);
						}
					}
				} else {
					String progressMessage = "'" + DebugPreferences.INSTANCE.getLaunchName() + "' in progress ...";
					try {
						DebugUtils.INSTANCE.notifyClientStartDebug(progressMessage);
						TextDocumentPositionParams params = DebugPreferences.INSTANCE.getParams();
						DVTEditor editor = null;
						if (params != null) {
							String uri = params.getTextDocument().getUri();
							String absolutePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
							editor = LSEditorsManager.INSTANCE.getEditor(absolutePath);
						}

						XSimDebugAction action = new XSimDebugAction("SimDebug", editor);
						// Without an editor for the file in params, the action falls back to the
						// project model.
						if (editor == null) {
							action.setProject((RfProject) LSManager.INSTANCE.getIRfProject(LanguageKind.VLOG));
						}
						action.execute();
					} finally {
						DebugUtils.INSTANCE.notifyClientStopDebug(progressMessage);
					}
				}
			} finally {
				// Always tells the client the session ended and clears preferences, even after an
				// exception.
				DebugClient.INSTANCE.run(client -> client.terminated(new TerminatedEventArguments()));
				DebugPreferences.INSTANCE.resetDebugPreferences();
			}
		}, "Debugger Thread");
	}

	private UVMRuntimeSettings createRuntimeSettings(XVlogUVMElaborationStarter starter, IProject project,
			HistoryItem selectedTest, String testName) {
		UVMRuntimeSettings runtimeSettings = new UVMRuntimeSettings(testName);
		runtimeSettings.setAdditionalArguments(DebugPreferences.INSTANCE.getAdditionalArguments());
		runtimeSettings.setTestItem(selectedTest);
		runtimeSettings.setDebugMode(true);
		runtimeSettings.setUseBuiltinDPIC(DebugPreferences.INSTANCE.useBuiltInDPICValue());
		runtimeSettings.setSeed(DebugPreferences.INSTANCE.getSeed());
		runtimeSettings.setVerbosity(DebugPreferences.INSTANCE.getVerbosity());
		return runtimeSettings;

	}

	public void suspend(BooleanSupplier c, PauseArguments args) {
		if (c.getAsBoolean()) {
			return;
		}
		IntrpDebugTarget target = LaunchManager.INSTANCE.getDebugTarget();
		if (target == null || !target.canSuspend()) {
			return;
		}
		target.suspend();
	}

	public ContinueResponse resume(BooleanSupplier c, ContinueArguments args) {
		if (c.getAsBoolean()) {
			// Returning null gives the client an empty response when there is nothing to resume.
			return null;
		}
		IntrpDebugTarget target = LaunchManager.INSTANCE.getDebugTarget();
		if (target == null || !target.canResume()) {
			return null;
		}
		target.resume();
		return new ContinueResponse();
	}

	public void terminate() {
		LaunchManager.INSTANCE.terminateLaunch();
	}

	public void stepIn(BooleanSupplier c, StepInArguments args) {
		if (c.getAsBoolean()) {
			return;
		}
		IntrpDebugThread thread = ThreadsManager.INSTANCE.getActiveThread();
		// Ignored unless the request targets the active thread; next performs no such check.
		if (thread == null || !thread.canStepInto() || args.getThreadId() != thread.getInterpreterThread().getThreadId()) {
			return;
		}
		thread.stepInto();
	}

	public void stepOut(BooleanSupplier c, StepOutArguments args) {
		if (c.getAsBoolean()) {
			return;
		}
		IntrpDebugThread thread = ThreadsManager.INSTANCE.getActiveThread();
		if (thread == null || !thread.canStepReturn() || args.getThreadId() != thread.getInterpreterThread().getThreadId()) {
			return;
		}
		thread.stepReturn();
	}

	public void next(BooleanSupplier c, NextArguments args) {
		if (c.getAsBoolean()) {
			return;
		}
		IntrpDebugThread thread = ThreadsManager.INSTANCE.getActiveThread();
		if (thread == null || !thread.canStepOver()) {
			return;
		}
		thread.stepOver();
	}

	/**
	 * True only while a target exists and is suspended.
	 */
	public synchronized boolean canEvaluateForDebug() {
		IntrpDebugTarget target = LaunchManager.INSTANCE.getDebugTarget();
		if (target == null) {
			return false;
		}
		if (target.isSuspended()) {
			return true;
		}
		return false;
	}

	public List<String> getAllUVMTests(BooleanSupplier c) {
		// Lists the names of classes derived from uvm_test; if none, a single message entry is
		// returned instead.
		ClassSelector classSelector = new ClassSelector(null, 0);
		classSelector.setBaseType("uvm_test");
		Object[] classes = classSelector.getElements();
		FilteredList list = new FilteredList(classSelector.getLabelProvider(), false);
		list.setElements(classes);
		List results = list.getElementNames();
		if (results == null || results.isEmpty()) {
			return Collections.singletonList("No UVM tests found.");
		}
		return results;
	}

}
