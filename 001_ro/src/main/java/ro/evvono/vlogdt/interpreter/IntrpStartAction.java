/*
 * Supplies the Verilog behaviour of the interpreter start action. It picks which run_test call
 * descriptor, if any, to hand back, and it registers a new launch with the launch manager in run
 * or debug mode. The debug target it exposes is the inherited field that subclasses fill in. Its
 * remaining lifecycle hooks are empty.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.DebugLaunch;
import ro.evvono.dvt.debug.LaunchManager;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;

/**
 * Implementation of simulation actions based on the simulator.
 */
public class IntrpStartAction extends IntrpStartActionCommon {

  public IntrpStartAction(ResourceBundle bundle, String text, ITextEditor editor) {
    super(bundle, text, editor);
  }

  public IntrpStartAction(RfXvmComponent component, IXRunBuildPhaseHandler buildPhaseHandler, RfProject plugin, List<String> processCallBacks,
      boolean running, IProgressMonitor monitor) {
    super(component, buildPhaseHandler, plugin, processCallBacks, running, monitor);
  }

  @Override
  protected UvmRunTestCall resolveRunTestCall(RfProject plugin, boolean testEnabled) {
    UvmRunTestCall call = new UvmRunTestCall();
    // When "uvm_pkg" is not found, "ovm_pkg" is looked up with the same flags and the
    // call is then marked as OVM.
    IRfNamedElement pkg = plugin.getMember("uvm_pkg", Collections.singleton(RfPackage.class), null, true, false, false, false, false);
    if (pkg == null) {
      pkg = plugin.getMember("ovm_pkg", Collections.singleton(RfPackage.class), null, true, false, false, false, false);
      // This flag is set whenever uvm_pkg is missing, even when the ovm_pkg lookup also returns
      // null.
      call.isOvm = true;
    }
    // The cases are checked in order. With testEnabled, the call is returned with hasTest set.
    // With no package, or a package without a local run_test member, the call is returned as it
    // is. Null results only when a package that declares run_test was found and testEnabled is
    // false.
    if (testEnabled) {
      call.hasTest = true;
      return call;
    } else if (null == pkg) {
      return call;
    } else if (null == pkg.getLocalMember(null, "run_test", null)) {
      return call;
    }
    return null;
  }

  @Override
  public IntrpDebugTarget getDebugTarget() {
    // This field is null until XSimDebugActionCommon creates the target for a launch.
    return debugTarget;
  }

  /**
   * Creates a new DVT launch for the specified mode, in an intrp context.
   */
  @Override
  protected ILaunch createLaunch(String launchName, boolean running, DVTRunLaunchType launchType) {
    DebugLaunch launch = new DebugLaunch();
    LaunchManager.INSTANCE.addLaunch(launch);
    // The mode is "run" when running is true and "debug" otherwise. The method returns whatever
    // launch LaunchManager reports after the add.
    launch.setLaunchMode(running ? "run" : "debug");
    return LaunchManager.INSTANCE.getLaunch();
  }

  @Override
  protected void attachDebugger() {

  }

  @Override
  protected void showNoTestFound() {

  }

  @Override
  protected void finishLaunch(ILaunch launch) {

  }

  @Override
  protected void launchWithArgs(ILaunch launch, String[] args, boolean isRunMode, IProject precompiledOldProject) {

  }

  @Override
  public void flush() {

  }

  @Override
  protected void prepareLaunch(ILaunch launch) {

  }

  protected void onLaunchTerminated(ILaunch launch) {

  }

}
