/*
 * Turns the debug preferences into simulator plusargs for launches started from the editor.
 * buildSimArguments appends one entry per set preference in a fixed order. It then adds a "+ARGS="
 * marker followed by extra arguments, which buildAdditionalArguments gathers from a
 * space-separated preference string and an arguments file.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.DebugPreferences;
import ro.evvono.dvt.interpreter.DVTXUtils;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;

/**
 * Debug action that launches a simulation using the {@link XSimVlog} simulator, with arguments taken from the
 * {@link DebugPreferences}.
 */
public class XSimDebugAction extends XSimDebugActionCommon {

  public XSimDebugAction(String text, ITextEditor targetEditor) {
    // The null bundle and the true editor flag make the base class build its arguments through
    // buildSimArguments whenever the build phase test mode is off.
    super(null, text, targetEditor, true);
  }

  public XSimDebugAction(RfXvmComponent simVlog, IXRunBuildPhaseHandler buildPhaseHandler, RfProject rfProject, List<String> defaultArgs,
      IProgressMonitor monitor, boolean DebugBuildPhaseTest, boolean isRunMode) {
    super(simVlog, buildPhaseHandler, rfProject, defaultArgs, monitor, DebugBuildPhaseTest, isRunMode);
  }

  @Override
  protected void onProjectPrepared(IProject currentProject) throws CoreException {
    // do nothing
  }

  @Override
  protected IStatus buildSimArguments(List<String> args) throws Exception {
    // Each string preference below is added only when it is non-null and non-empty. For example,
    // test name "t1" and seed "7" give +UVM_TESTNAME=t1 and then +SEED=7.
    if (DebugPreferences.INSTANCE.useBuiltInDPICValue()) {
      args.add("+dvtx_native_jimpl_uvm");
    }
    String argValue;
    if ((argValue = DebugPreferences.INSTANCE.getTestName()) != null && !argValue.isEmpty()) {
      args.add("+UVM_TESTNAME=" + argValue);
    }
    if ((argValue = DebugPreferences.INSTANCE.getVerbosity()) != null && !argValue.isEmpty()) {
      args.add("+UVM_VERBOSITY=" + argValue);
    }
    if ((argValue = DebugPreferences.INSTANCE.getSeed()) != null && !argValue.isEmpty()) {
      args.add("+SEED=" + argValue);
    }
    if (DebugPreferences.INSTANCE.isRunMode()) {
      args.add("+dvt_sim_run_mode");
    }
    if (DebugPreferences.INSTANCE.isCreateVcd()) {
      args.add("+dvt_sim_create_vcd");
    }
    if (DebugPreferences.INSTANCE.isOpenWaveViewer()) {
      args.add("+open_wave_viewer");
    }
    List<String> additionalArguments;
    // The +ARGS= marker is its own entry, and the extra arguments follow as separate entries, so
    // "-a -b" gives +ARGS=, -a, -b. No marker is added when there are no extra arguments.
    if ((additionalArguments = buildAdditionalArguments()) != null && !additionalArguments.isEmpty()) {
      args.add("+ARGS=");
      args.addAll(additionalArguments);
    }
    // This always returns OK, so the base class's cancel check never stops a launch whose
    // arguments are built here.
    return Status.OK_STATUS;
  }

  /**
   * Collects the additional arguments and the arguments from the arguments file set in the preferences.
   */
  private List<String> buildAdditionalArguments() {
    List<String> additionalArguments = new ArrayList<String>();
    // take separate string arguments
    String collectedArguments = DebugPreferences.INSTANCE.getAdditionalArguments();
    if (collectedArguments != null && !collectedArguments.isEmpty()) {
      additionalArguments.addAll(Arrays.asList(DVTStringUtil.splitLiteral(" ", collectedArguments)));
    }
    // take arguments file string
    collectedArguments = DebugPreferences.INSTANCE.getAdditionalArgumentsFilePath();
    if (collectedArguments == null || collectedArguments.isEmpty()) {
      return additionalArguments;
    }
    // Arguments from the file arrive as a Set, so duplicates inside it collapse before they are
    // appended after the inline ones. The method returns an empty list rather than null.
    Set<String> additionalSet = DVTXUtils.collectArguments(collectedArguments);
    if (additionalSet != null && !additionalSet.isEmpty()) {
      additionalArguments.addAll(additionalSet);
    }
    return additionalArguments;
  }

  /**
   * @param rfProject the vlogProject to set
   */
  public void setProject(RfProject rfProject) {
    // getEvaluationGuardian relies on this project when the action is not run from a DVTEditor;
    // without it, that method throws and cancels.
    this.rfProject = rfProject;
  }

}
