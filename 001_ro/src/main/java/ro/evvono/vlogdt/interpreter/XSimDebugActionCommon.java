/*
 * Starts a simulator session for a Verilog project and wires it into the debugger. Both entry
 * points follow the same path. They hand off to a hook if a launch is already cached, refuse
 * projects with precompiled databases, call onProjectPrepared, and assemble the argument list.
 * They then build an XSimVlog, create a launch and debug target, register both in the launch cache
 * and the memory monitor, and finally start the simulator thread. The two entry points differ in
 * where the project and arguments come from and in which hook receives a cached launch.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.precompiled.PrecompiledDBUtilsCommon;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;

/**
 * Base action that starts a debugging session using the {@link XSimVlog} simulator.
 */
public abstract class XSimDebugActionCommon extends IntrpStartAction {

  /**
   * Action id that enables the build phase test mode.
   */
  public static final String DEBUG_BUILD_PHASE_TEST = "DebugBuildPhaseTest";

  /**
   * Whether the build phase test arguments are used for the simulation.
   */
  private final boolean DebugBuildPhaseTest;

  /**
   * The first constructor sets this from its argument, and the second always sets it false. In
   * getEvaluationGuardian it chooses buildSimArguments over customArgs when the build phase test
   * mode is off.
   */
  private final boolean debugFromTextEditor;

  /**
   * Holds the simulator of the most recent launch. It is null until a launch reaches simulator
   * creation and is replaced by each later one.
   */
  private XSimVlog xsimVlog;

  /**
   * Extra argument added in the build phase test mode
   */
  protected String testName;


  protected XSimDebugActionCommon(ResourceBundle bundle, String id, ITextEditor editor, boolean debugFromTextEditor) {
    super(bundle, id, editor);
    // The test mode is on only when the id equals DEBUG_BUILD_PHASE_TEST exactly, so
    // "DebugBuildPhaseTest" turns it on but "debugbuildphasetest" does not.
    this.DebugBuildPhaseTest = DEBUG_BUILD_PHASE_TEST.equals(id);
    this.debugFromTextEditor = debugFromTextEditor;
  }

  protected XSimDebugActionCommon(RfXvmComponent simVlog, IXRunBuildPhaseHandler buildPhaseHandler, RfProject project, List<String> defaultArgs,
      IProgressMonitor monitor, boolean DebugBuildPhaseTest, boolean isRunMode) {
    super(simVlog, buildPhaseHandler, project, defaultArgs, isRunMode, monitor);
    // The mode comes straight from the caller, and the editor flag is forced off, so
    // getEvaluationGuardian uses customArgs unless the test mode is on.
    this.DebugBuildPhaseTest = DebugBuildPhaseTest;
    this.debugFromTextEditor = false;
  }

  /**
   * What this method does:
   * <ul>
   * <li>initializes simulator</li>
   * <li>finds test to run based on the arguments</li>
   * <li>starts debugging session</li>
   * </ul>
   */
  public IStatus runWithArguments(String[] args, boolean adjustWaveViewer, IProject preCompiledOldPrj) {
    // The outer try turns any exception from the cache lookup, the project check, the precompile
    // check or onProjectPrepared into a logged CANCEL_STATUS. This includes the
    // IllegalStateException below.
    try {
      Queue<ILaunch> sQueue = DVTRunLaunchCache.getInstance().getLaunches();
      // A launch already in DVTRunLaunchCache gets the arguments through launchWithArgs on the
      // head launch, and no new simulator is made. The addLaunch call further down is what fills
      // the cache, so a second call lands here.
      if (sQueue != null && !sQueue.isEmpty()) {
        launchWithArgs(sQueue.peek(), args, adjustWaveViewer, preCompiledOldPrj);
        return Status.CANCEL_STATUS;
      }
      cachedValues.clear();
      String logName = null;
      if (rfProject == null) {
        throw new IllegalStateException("No project was detected!");
      }
      IProject testProject = rfProject.getProject();
      // Debug is refused for projects with precompiled databases: an objection is raised, a
      // warning popup is shown, and nothing else is set up.
      if (PrecompiledDBUtilsCommon.isPrecompileEnabled(testProject)) {
        ObjectionManager.getInstance().raise(Objection.PRECOMPILATION_LIMITATION_POPUP);
        PrecompiledDBUtils.showWarningPopup("Debug Issue",
            "Cannot perform Debug on projects containing precompiled databases. " + "Build without precompilation when performing Debug.");
        return Status.CANCEL_STATUS;
      }
     
      // This hook runs before the EL manager and simulator are created. A CoreException from it
      // reaches the outer catch.
      onProjectPrepared(testProject);
      try {
        RfMixedLangProject mixedLangProject = rfProject.getMixedLangProjectParent();
        ELManager elManager = mixedLangProject.getELManager();
        // The project's own EL manager is preferred, and XUtils supplies one only when the project
        // has none.
        if (null == elManager) {
          elManager = XUtils.getElManager(mixedLangProject);
        }
        List<String> finalArgs = new LinkedList<String>();
        // In build phase test mode, the native UVM flag and testName come first and the caller's
        // args follow. For example, testName "+UVM_TESTNAME=t1" with args {"+SEED=5"} gives
        // [+dvtx_native_jimpl_uvm, +UVM_TESTNAME=t1, +SEED=5]. A null or empty testName is
        // skipped.
        if (DebugBuildPhaseTest) {
          finalArgs.add("+dvtx_native_jimpl_uvm");
          if (testName != null && !testName.isEmpty()) {
            finalArgs.add(testName);
          }
        }
        if (args != null && args.length > 0) {
          Collections.addAll(finalArgs, args);
        }
        // isRunInBatch fills the constructor's interactiveMode parameter.
        xsimVlog = new XSimVlog(mixedLangProject, IXSim.XSimMode.SIMULATOR, elManager, isRunInBatch ,monitor );

        // Options are applied first, and the debug and reset flags below are read from the same
        // finalArgs list.
        xsimVlog.applyOptions(finalArgs);
        xsimVlog.setDebugMode(finalArgs.contains("+dvt_sim_create_vcd"));
        // Because && binds tighter than ||, a reset is pending when +open_wave_viewer is present,
        // or when the simulator is interactive and the project's waveform is empty.
        xsimVlog.setResetPending(
            finalArgs.contains("+open_wave_viewer") || xsimVlog.isInteractive() && DVTWaveViewIDEFactory.getInstance().isEmptyWaveform(testProject));

        // update view
        XConsoleRegistry.getConsole(rfProject.getProject(),true, isRunInBatch)
            .setActive(true, rfProject.getProject());

        // The +UVM_TESTNAME or +OVM_TESTNAME value names the debug target. When that value equals
        // "No", logName is used in its place.
        String uvmTestName = IXUVMElaborationStarter.extractOptionValue(finalArgs, Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME"),
            false);

        String launchTargetName;
        if ("No".equals(uvmTestName)) {
          launchTargetName = rfProject.getProject().getName() + " - " + logName + " (Sim)";
        } else {
          launchTargetName = rfProject.getProject().getName() + " - " + uvmTestName + " (Sim)";
        }
        // One flag picks both the name suffix and the running argument of createLaunch. For
        // example, project "alu" with adjustWaveViewer true gives "alu Run".
        String launchName = testProject.getName() + (adjustWaveViewer ? " Run" : " Debug");
        ILaunch launch = createLaunch(launchName, adjustWaveViewer, DVTRunLaunchType.SIMULATION);

        // The target shares the simulator's thread scheduler and is kept in the inherited
        // debugTarget field, which getCurrentThread reads.
        debugTarget = IntrpDebugTarget.create(rfProject.getProject(), launch, launchName, launchTargetName, this, xsimVlog.getThreadScheduler());

        launch.addDebugTarget(debugTarget);

        // The last argument is true only when the launch mode equals ILaunchManager.DEBUG_MODE.
        xsimVlog.attachDebugger(this, debugTarget, ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode()));

        // Caching the launch is what sends later calls into the early branch at the top of both
        // entry points.
        DVTRunLaunchCache.getInstance().addLaunch(launch);
        onLaunchTerminated(launch);

        // register debug target in the memory monitor
        MemoryMonitor.getInstance().register(MemoryMonitoringType.XSIM, rfProject.getProject().getName(), debugTarget);

        // The thread starts last, once the target, the launch cache and the memory monitor all
        // hold the session.
        xsimVlog.startThread(null, null, XThreadDefinition.ThreadKind.NONE);
      } catch (BuildCancelException e) {
        return Status.CANCEL_STATUS;
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
        return Status.CANCEL_STATUS;
      }
    } catch (Exception exe) {
      DVTLogger.INSTANCE.logError(exe);
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }

  /**
   * Starts a session the same way as runWithArguments, but takes the project from the active
   * DVTEditor when there is one. Its arguments come from the build phase test mode,
   * buildSimArguments or customArgs, and a cached launch goes to finishLaunch instead.
   */
  public IStatus getEvaluationGuardian() {
    try {
      Queue<ILaunch> sQueue = DVTRunLaunchCache.getInstance().getLaunches();
      if (sQueue != null && !sQueue.isEmpty()) {
        finishLaunch(sQueue.peek());
        return Status.CANCEL_STATUS;
      }
      cachedValues.clear();
      String logName = null;
      IProject currentProject;
      ITextEditor tEditor = getTextEditor();
      // When run from a DVTEditor, rfProject is replaced by the vlog project of the editor's
      // project, and logName becomes the OS path of the edited file.
      if (tEditor instanceof DVTEditor) {
        DVTEditor editor = (DVTEditor) tEditor;
        currentProject = editor.getProject();
        rfProject = RfManager.getInstance().getVlogProject(currentProject);
        logName = editor.getFile2().getFullPath().toOSString();
      } else {
        if (rfProject != null) {
          currentProject = rfProject.getProject();
        } else {
          // The outer catch logs this and returns CANCEL_STATUS instead of letting it propagate.
          throw new IllegalStateException("Action was not triggered from editor and neither the reflection project was set");
        }
      }
      if (PrecompiledDBUtilsCommon.isPrecompileEnabled(currentProject)) {
        ObjectionManager.getInstance().raise(Objection.PRECOMPILATION_LIMITATION_POPUP);
        PrecompiledDBUtils.showWarningPopup("Debug Issue",
            "Cannot perform Debug on projects containing precompiled databases. " + "Build without precompilation when performing Debug.");
        return Status.CANCEL_STATUS;
      }
      onProjectPrepared(currentProject);
      
      try {
        RfMixedLangProject mixedLangProject = rfProject.getMixedLangProjectParent();
        ELManager elManager = mixedLangProject.getELManager();
        if (null == elManager) {
          elManager = XUtils.getElManager(mixedLangProject);
        }

        List<String> finalArgs = new LinkedList<String>();
        if (DebugBuildPhaseTest) {
          finalArgs.add("+dvtx_native_jimpl_uvm");
          if (testName != null && !testName.isEmpty()) {
            finalArgs.add(testName);
          }
        } else if (debugFromTextEditor) {
          // The status is compared by identity, so only the Status.CANCEL_STATUS constant itself
          // stops the launch.
          IStatus errorStatus = buildSimArguments(finalArgs);
          if (errorStatus == Status.CANCEL_STATUS) {
            return errorStatus;
          }
        } else {
          // No copy is made here: finalArgs refers to the inherited customArgs list itself.
          finalArgs = customArgs;
        }
        // Run mode is read from +dvt_sim_run_mode in the arguments, which XSimDebugAction adds
        // when the run mode preference is set.
        boolean adjustWaveViewer = finalArgs.contains("+dvt_sim_run_mode");
        xsimVlog = new XSimVlog(mixedLangProject, IXSim.XSimMode.SIMULATOR, elManager, isRunInBatch ,monitor);

        xsimVlog.applyOptions(finalArgs);
        xsimVlog.setDebugMode(finalArgs.contains("+dvt_sim_create_vcd"));
        // Unlike runWithArguments, only +open_wave_viewer makes the reset pending; the interactive
        // empty-waveform case is not checked.
        xsimVlog.setResetPending(finalArgs.contains("+open_wave_viewer"));

        String uvmTestName = IXUVMElaborationStarter.extractOptionValue(finalArgs, Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME"),
            false);

        String launchTargetName;
        if ("No".equals(uvmTestName)) {
          launchTargetName = rfProject.getProject().getName() + " - " + logName + " (Sim)";
        } else {
          launchTargetName = rfProject.getProject().getName() + " - " + uvmTestName + " (Sim)";
        }
        String launchName = currentProject.getName() + (adjustWaveViewer ? " Run" : " Debug");
        ILaunch launch = createLaunch(launchName, adjustWaveViewer, DVTRunLaunchType.SIMULATION);

        debugTarget = IntrpDebugTarget.create(rfProject.getProject(), launch, launchName, launchTargetName, this, xsimVlog.getThreadScheduler());

        launch.addDebugTarget(debugTarget);
        xsimVlog.attachDebugger(this, debugTarget, ILaunchManager.DEBUG_MODE.equals(launch.getLaunchMode()));

        DVTRunLaunchCache.getInstance().addLaunch(launch);
        onLaunchTerminated(launch);

        // register debug target in the memory monitor
        MemoryMonitor.getInstance().register(MemoryMonitoringType.XSIM, rfProject.getProject().getName(), debugTarget);

        xsimVlog.startThread(null, null, XThreadDefinition.ThreadKind.NONE);
      } catch (BuildCancelException e) {
        return Status.CANCEL_STATUS;
      } catch (Exception e) {
        DVTLogger.INSTANCE.logError(e);
        return Status.CANCEL_STATUS;
      }

    } catch (Exception exe) {
      DVTLogger.INSTANCE.logError(exe);
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }

  /**
   * Collects the arguments used by the simulator.
   *
   * @param args argument list that will be used for sim/compile/elab
   * @return {@link Status#CANCEL_STATUS} to abort the launch
   */
  protected abstract IStatus buildSimArguments(List<String> args) throws Exception;

  /**
   * Callback method before initializing the simulation artifacts.
   *
   * @param project the project of the launch
   * */
  protected abstract void onProjectPrepared(IProject project) throws CoreException;

  /**
   * Returns null until a launch has created the debug target, and after that delegates to the
   * target.
   */
  @Override
  public IntrpDebugThread getCurrentThread() {
    if (debugTarget == null) {
      return null;
    }
    return debugTarget.getCurrentThread();
  }

  /**
   * Returns the simulator used by this action.
   */
  public XSimVlog getXsimVlog() {
    return xsimVlog;
  }

}
