/*
 * Reports pipeline drivers whose run_phase does not start by calling their sub-task. For each
 * driver given to checkClass, a PipelineDriverVisitor walks the class's HID objects. recordCall
 * stores the sub-task, and onHid keeps the run_phase call with the lowest source position,
 * ignoring super calls and reset_phase. A driver that isSingleScopeDriver rejects is left alone;
 * otherwise a hit is raised unless the earliest call targets the recorded sub-task.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Enforces that driver calls the get_next_item and item_done methods in the first stage of the pipeline.
 *
 */
@CheckVersion("23.2.28")
@CheckID("R.1286")
@CheckName("R.1286")
@CheckLabel(labels = {RuleLabel.RUN_PHASE, RuleLabel.DRIVER, RuleLabel.VERIFICATION})
@CheckTitle("The driver should mark the item done in the first stage of the pipeline")
@CheckDescription("A pipeline driver is a driver that calls the get_next_item and item_done method in a single sub-task and not in the run_phase." +
                  "\nThis sub_task must be the first task called in the run_phase (except for reset)." +
                  "\n\n" +
                  "Example:\n" +
                  "class my_driver extends xvm_driver#();  // not allowed\n" +
                  "\n" +
                  "  virtual task run_phase(xvm_phase phase);\n" +
                  "    super.run_phase(phase);\n" +
                  "  endtask\n" +
                  "\n" +
                  "\tvirtual task get_and_drive();\n" +
                  "\t\tseq_item_port.get_next_item(req);\n" +
                  "\t\tseq_item_port.item_done(req);\n" +
                  "\tendtask\n" +
                  "endclass\n" +
                  "\n" +
                  "class my_driver extends xvm_driver#();  // allowed\n" +
                  "\n" +
                  "  virtual task run_phase(xvm_phase phase);\n" +
                  "    super.run_phase(phase);\n" +
                  "    get_and_drive();\n" +
                  "  endtask\n" +
                  "\n" +
                  "\tvirtual task non_run_phase(uvm_phase phase);\n" +
                  "\t\tseq_item_port.get_next_item(req);\n" +
                  "\t\tseq_item_port.item_done(req);\n" +
                  "\tendtask\n" +
                  "endclass\n" +
                  "\n" +
                  "Check supports pre-waiving.")
public class Check_R_1286 extends AbstractPipelineDriverCheck {

  public Check_R_1286(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  protected void checkClass(RfClass driver) {
    // A new visitor for each driver, so the sub-task and the earliest call never carry over
    // between classes.
    PipelineDriverVisitor driverMonoTaskVisitor = new PipelineDriverVisitor();
    driver.visitHidObject(null, driverMonoTaskVisitor);

    if (!driverMonoTaskVisitor.isSingleScopeDriver()) {
      // Not a mono task driver
      return;
    }

    if (driverMonoTaskVisitor.isSubTaskFirst()) {
      // The sub-task is the first called task in run_phase
      return;
    }

    // Names the driver and the sub-task it should call first. In the first description example,
    // run_phase holds only super.run_phase, so no earliest call is recorded and get_and_drive is
    // reported.
    String msg = new StringBuilder("Pipeline driver '").append(((RfNamedElement) driver).getFullName())
      .append("' should firstly call the '").append(((RfNamedElement) driverMonoTaskVisitor.getSubTask()).getFullName())
      .append("' sub-task in the run_phase!").toString();

    addHit(driver, msg);
  }

  /**
   * The visitor of driver class.
   * Records the sub-task of the pipeline driver and the earliest call made in the run_phase.
   */
  private class PipelineDriverVisitor extends AbstractVisitor {
    /**
     * Set by recordCall; if recordCall runs more than once, the last sub-task wins.
     */
    private RfFunction subTask;
    /**
     * The earliest call made in the run_phase task: the key is its occurrence, the value is the called function.
     */
    private DVTPair<HidOccurrence, RfFunction> earliestCall;

    private PipelineDriverVisitor() {
    }

    @Override
    protected void onHid(RfHid hid, RfFunction function, RfFunction caller) {
      // Only calls made directly inside a function named run_phase are candidates.
      if (!"run_phase".equals(caller.getName())) {
        return;
      }

      // super.run_phase(phase) and reset_phase calls are ignored, so they may come before the
      // sub-task without causing a hit.
      if (LintUtils.isSuperAccess(hid) || "reset_phase".equals(function.getName())) {
        return;
      }

      // The first candidate seen is kept until one with a smaller position appears.
      if (earliestCall == null) {
        earliestCall = new DVTPair(hid.getOccurrence(), function);
      } else {
        int offset = hid.getOccurrence().getOffset();
        int minOffset = earliestCall.getKey().getOffset();

        // Equal source offsets fall back to virtual offsets to order the two calls.
        if (offset == minOffset) {
          offset = hid.getOccurrence().getVirtualOffset();
          minOffset = earliestCall.getKey().getVirtualOffset();
        }

        // Only a strictly smaller offset replaces the current one, so on a full tie the
        // earlier-visited call stays. With get_and_drive at offset 130 and another call at 160,
        // get_and_drive remains earliest whatever the visit order.
        if (offset < minOffset) {
          earliestCall = new DVTPair(hid.getOccurrence(), function);
        }
      }
    }

    @Override
    protected void recordCall(RfFunction driver, RfFunction subTask) {
      // Base-class handling runs before the sub-task is stored for the first-call test.
      super.recordCall(driver, subTask);

      this.subTask = subTask;
    }

    public RfFunction getSubTask() {
      return subTask;
    }

    /**
     * Check if the sub-task is the lowest offset call in the run_phase.
     *
     * @return false if not and vice versa
     */
    public boolean isSubTaskFirst() {
      // False when run_phase had no candidate call. The comparison uses equals on the called
      // function and expects subTask to be set already.
      if ((earliestCall != null) && (subTask.equals(earliestCall.getValue()))) {
        return true;
      }

      return false;
    }
  }
}
