package ro.evvono.vlogdt.interpreter;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.sim.XSimEventScheduler;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Version of the vlog simulator used for the UVM runtime elaboration.
 */
public class XSimVlogCHS extends XSimVlog {

  private boolean elaborationDone;

  private IXRunBuildPhaseHandler buildPhaseHandler;

  protected long startTimeMillis;

  /**
   * Constructor for the VLOG simulator implementation for UVM runtime elaboration.
   * 
   * @param srcProject project from where the action was triggered
   * @param buildPhaseHandler handler notified when the simulation finishes
   * @param elManager the elaboration manager
   * @param interactiveMode flag indicating a debug session
   * @param monitor monitor attached to the current progress
   */
  public XSimVlogCHS(RfMixedLangProject srcProject, IXRunBuildPhaseHandler buildPhaseHandler, ELManager elManager, boolean interactiveMode,
      IProgressMonitor monitor) {
    super(srcProject, IXSim.XSimMode.UVM_RUNTIME_ELAB, elManager, interactiveMode, monitor);
    this.buildPhaseHandler = buildPhaseHandler;
    // The interactive field is assigned again after the super constructor, so it holds
    // interactiveMode even if the superclass changes it.
    super.interactive = interactiveMode;
  }

  @Override
  protected IXThreadScheduler createScheduler(IProgressMonitor monitor) {
    return new XSimEventScheduler(this, monitor);
  }

  @Override
  public void finish() {
    // The flag is set before the handler runs, so a second call returns early and the handler and
    // super.finish run only once.
    if (elaborationDone) {
      // this method can be called more than once
      return;
    }
    // Any statement already recorded as the last executed one is kept; otherwise the top stack
    // frame of the current thread is recorded.
    if (debugTarget != null && debugTarget.getLastExecutedStatement() == null) {
      debugTarget.setLastExecutedStatement(XUtils.getLastExecutedStatement(debugTarget));
    }
    elaborationDone = true;
    IHidEvaluationGuardian currentEvaluationGuardian = valueHolderFactory.getGuardian(false);
    // If the evaluation guardian is still in UVM runtime elaboration mode at finish time and the
    // drive was not forced, run_test was never reached; the message names the uvm_ml variant when
    // a uvm_ml package exists.
    if (currentEvaluationGuardian != null && currentEvaluationGuardian.simulatorMode() == IXSim.XSimMode.UVM_RUNTIME_ELAB
        && !valueHolderFactory.isTestModeEnabled()) {
      if (getLanguageProject().getPackageWithPrefix(null, "uvm_ml", 1) != null) {
        unregisterName(
            "Fail to complete the UVM runtime elaboration due to missing uvm_ml::uvm_ml_run_test() call.");
      } else {
        unregisterName(
            "Fail to complete the UVM runtime elaboration due to missing uvm_pkg::run_test() call.");
      }

      if (debugTarget != null) {
        // The timing statement before the missing run_test() call replaces the statement set
        // above, so the debugger shows where the elaboration stopped.
        debugTarget.setLastExecutedStatement(XUtils.findLastTimingStatement(debugTarget));
      }
    }
    if (buildPhaseHandler != null) {
      buildPhaseHandler.configureSim(this);
      // The handler is cleared after notification, so getRunBuildPhaseHandler returns null from
      // then on.
      buildPhaseHandler = null;
    }
    // called after we finish the setup for buildPhaseHandler
    super.finish();
  }

  @Override
  public void startThread(RfNamedElement initialMethodElement, String initialSample, XThreadDefinition.ThreadKind kind) {
    // The start time is recorded before the superclass starts the thread, so it covers the whole
    // run.
    startTimeMillis = System.currentTimeMillis();
    super.startThread(initialMethodElement, initialSample, kind);
  }

  @Override
  protected XValueHolderFactory createValueHolderFactory(RfMixedLangProject plugin, ELManager elManager) {
    XValueHolderFactory factory = new XValueHolderFactory(elManager, this, true);
    // Verilog contributors are applied before VHDL ones, and a mixed project gets both.
    if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
      IRfSingleLangProject singleProject = project.getSingleLangProject("ro.evvono.vlogdt.VlogNature");
      if (singleProject != null) {
        singleProject.getFactoryContributor(IRfSingleLangProject.FactoryContributorKind.CHS, this).setFactory(factory);
      }
    }
    if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
      IRfSingleLangProject singleProject = project.getSingleLangProject("ro.evvono.vhdldt.VhdlNature");
      if (singleProject != null) {
        singleProject.getFactoryContributor(IRfSingleLangProject.FactoryContributorKind.CHS, this).setFactory(factory);
      }
    }
    return factory;
  }

  @Override
  public IXRunBuildPhaseHandler getRunBuildPhaseHandler() {
    return buildPhaseHandler;
  }


}
