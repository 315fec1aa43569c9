/*
 * Starts an interpreted debug run of the UVM or OVM test class under the editor cursor. run()
 * first refuses to start if a session is still active or the project uses precompiled databases.
 * It then resolves the element at the cursor and checks whether the project declares uvm_pkg or
 * ovm_pkg. Finally it builds a launch, a debug target and an XSimVlogXVMTestDebug debugger, and
 * passes a test-name plusarg before executing. debugTarget, changedValues, rfProject, isRunInBatch
 * and monitor are inherited from IntrpStartAction, and any exception is logged rather than
 * rethrown.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IBreakpointManager;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.launching.DebugLaunchUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtilsCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;

public class XSimDebugXVMTestAction extends IntrpStartAction {

	/**
	 * Constructor
	 *
	 * @see IntrpStartAction#IntrpStartAction(ResourceBundle, String,
	 *      ITextEditor)
	 */
	public XSimDebugXVMTestAction(ResourceBundle bundle, String prefix,
			ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	/**
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		try {
			// Refuse to start while the previous debug session is still running
			if ((debugTarget != null) && !debugTarget.isTerminated()) {
				MessageDialog infoDialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Cannot start debug",
						null, "Terminate current debug session before starting a new one", MessageDialog.ERROR,
						new String[] { "Cancel" }, 0);
				infoDialog.open();

				return;
			}
			boolean canDebug = false;
			String launchConfigName = "???";
			String debugTargetName = "???";
			boolean isOVM = false;
			// Values recorded by a previous run are cleared so that they do not carry into the new
			// session.
			changedValues.clear();
			ITextEditor textEditor = getTextEditor();
			// Only a DVTEditor supplies the project, cursor offset and document used below; any
			// other editor ends the action silently, with no dialog.
			if (!(textEditor instanceof DVTEditor)) {
				return;
			}
			DVTEditor editor = (DVTEditor) textEditor;
			// The pending precompilation-limitation objection is cleared before the failure dialog
			// is shown, and the run stops.
			if (PrecompiledDBUtilsCommon
					.containsPrecompiledInvocation(editor.getProject())) {
				ObjectionManager.getInstance().clear(
						Objection.PRECOMPILATION_LIMITATION_POPUP);

				PrecompiledDBUtils
						.openFailDialog(
								"Debug Issue",
								"Cannot perform Debug on projects containing precompiled databases. Build without precompilation when performing Debug.");

				return;
			}

			int offset = editor.getCursor();
			// The reflection project is stored in the inherited field, so the base class and later
			// steps share it.
			rfProject = RfManager.getInstance().getRfProject(editor.getProject());
			IDocument document = ((DVTEditor) textEditor).getDocument();
			RfWNamedElementAndScope rfCandidate = RfUtils.getNamedElementAndScope(rfProject, textEditor,
					document, offset);
			if (rfCandidate == null) {
				return;
			}
			// Only a class element can be debugged; for any other element canDebug stays false and
			// the error dialog below is shown.
			if (rfCandidate.getNamedElement() instanceof RfClass) {
				IRfNamedElement uvmPkgElement = rfProject.getMember("uvm_pkg",
						Collections.singleton(RfPackage.class), null, true, false, false, false,
						false);
				// If uvm_pkg is missing, the lookup falls back to ovm_pkg and isOVM is set even if
				// that lookup also fails; in that case canDebug stays false and the method returns
				// before isOVM is used.
				if (uvmPkgElement == null) {
					uvmPkgElement = rfProject.getMember("ovm_pkg",
							Collections.singleton(RfPackage.class), null, true, false, false,
							false, false);
					isOVM = true;
				}
				if (uvmPkgElement != null) {
					canDebug = true;
				}
				if (isOVM) {
					launchConfigName = "OVM RUN TEST";
					debugTargetName = "OVM RUN TEST";
				} else {
					launchConfigName = "UVM RUN TEST";
					debugTargetName = "UVM RUN TEST";
				}
			}
			// can not debug the selected element
			if (!canDebug) {
				MessageDialog infoDialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Cannot start debug",
						null, "No relevant element under cursor", MessageDialog.ERROR, new String[] {
								"Cancel" }, 0);
				infoDialog.open();

				return;
			}
			RfMixedLangProject mixedLangProjectParent = rfProject
					.getMixedLangProjectParent();
			ELManager manager = mixedLangProjectParent.getELManager();
			// When the project has no elaboration manager, a non-elaborated one is used instead.
			if (manager == null) {
				manager = XUtils.getNonElabManager(mixedLangProjectParent);
			}

			XSimVlog xVlogDebugger = new XSimVlogXVMTestDebug(mixedLangProjectParent,
					manager, isRunInBatch, monitor);
			ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
			// choose the launch configuration type depending on whether simulation is allowed
			String launchConfigurationTypeID = XViewsUtils.isSimulatorModeAllowed(isSimulation()) ?
					"ro.evvono.vlogdt.interp.DVTRunAllLaunchConfiguration" :
					"ro.evvono.vlogdt.interp.UVMRuntimeElaborationLaunchConfiguration";
			final ILaunchConfigurationType type = launchManager.getLaunchConfigurationType(launchConfigurationTypeID);
			ILaunchConfigurationWorkingCopy copy = null;
			try {
				copy = type.newInstance(null, launchConfigName);
			} catch (CoreException e) {
				DVTLogger.INSTANCE.logError(e);
			}
			// The launch is created in "debug" mode, so the launch-mode check passed to
			// setDebugMode below evaluates to true.
			Launch launch = new Launch((ILaunchConfiguration) copy, "debug", this);
			// canDebug is set only inside the RfClass branch above, so this branch is taken on
			// every path that reaches this point.
			if (rfCandidate.getNamedElement() instanceof RfClass) {
				RfClass testElement = (RfClass) rfCandidate.getNamedElement();
				// For a project named proj and a class my_test, the target label is "proj -
				// my_test (XVM)".
				final String testName = rfProject.getProject().getName() + " - " + testElement.getName() + " (XVM)";
				debugTarget = IntrpDebugTarget.create(rfProject
						.getProject(), launch, debugTargetName, testName, this,
						xVlogDebugger.getXThreadScheduler());
				// The target is attached to the launch before the launch is registered with the
				// launch manager, so the registered launch already carries it.
				launch.addDebugTarget(debugTarget);
				xVlogDebugger.setDebugMode(this, debugTarget, "debug".equals(launch
						.getLaunchMode()));
				IBreakpointManager breakpointManager = DebugPlugin.getDefault()
						.getBreakpointManager();
				// switch on the breakpoints
				breakpointManager.setEnabled(true);

				DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);

				DebugLaunchUtils.switchToDebugPerspective();
				// argv holds a single plusarg naming the test class, for example
				// "+UVM_TESTNAME=my_test", or "+OVM_TESTNAME=my_test" when only ovm_pkg was found.
				List<String> argv = new ArrayList<>();
				if (isOVM) {
					argv.add("+OVM_TESTNAME=" + testElement.getName());
				} else {
					argv.add("+UVM_TESTNAME=" + testElement.getName());
				}
				xVlogDebugger.applyOptions(argv);
				xVlogDebugger.execute(null, null, XThreadDefinition.ThreadKind.NONE);
			}
		} catch (Exception e) {
			// Any failure after the checks, including in launch setup or execution, is only
			// logged, and no dialog is shown to the user.
			DVTLogger.INSTANCE.logError(e);
		}

	}
}
