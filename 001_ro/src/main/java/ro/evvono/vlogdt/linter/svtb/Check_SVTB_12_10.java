/*
 * Reports SystemVerilog tasks that assign to an output or inout argument and also consume time,
 * either through their own pound (#) operator or through a chain of task calls. runCheck works in
 * two passes that share one TasksInfoClass. The first pass walks the operators of every task and
 * sorts the tasks into time-consuming ones and output-assigning ones. The second pass runs
 * isTimeConsumingOutputAssigner on each output-assigning task; it follows method calls recursively
 * and marks a caller once any callee is marked. Each output-assigning task that ends up marked as
 * time-consuming gets one hit.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("16.1.34")
@CheckID("SVTB.12.10")
@CheckName("SVTB.12.10")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.TASK, RuleLabel.DELAY, RuleLabel.FUNCTIONAL})
@CheckTitle("Do not consume time in tasks assigning to an output argument")
@CheckDescription("Time consuming tasks assigning to an output argument should be avoided.\n" +
                  "The arguments value is updated in the caller scope when the task ends. This isn't typically what the user expects.\n\n" +
                  "Example:\n" +

                  "\nint gV1;" +
                  "\nint gV2;\n" +

                  "\ntask timeConsumingTask(input int iV, output int oV);" +
                  "\n  gV1 = value;  // Updated immediately" +
                  "\n  #10;\n" +

                  "\n  oV = value;"+
                  "\n  #10;"+
                  "\nendtask"+

                  "\n..."+
                  "\ntimeConsuminTask(10, gV2); // Updated after 20 (at the end of task call)")
public class Check_SVTB_12_10 extends OVMComplianceCheck {
  
  // Shared by both passes and by every recursive search. The sets only grow, so a membership test
  // also sees the results of earlier searches.
  private static class TasksInfoClass {
    Set<RfFunction> timeConsumingTasks ;
    /**
     * A task is added here before its call hierarchy is searched, so a recursive or mutually
     * recursive call stops the recursion instead of looping.
     */
    Set<RfFunction> visitedTasks ;
    Set<RfFunction> outputAssigningTasks;

    public TasksInfoClass() {
      this.timeConsumingTasks = new HashSet<RfFunction> ();
      this.outputAssigningTasks = new HashSet<RfFunction> ();
      this.visitedTasks = new HashSet<RfFunction> ();
    }
  }
  
  public Check_SVTB_12_10(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * Does a recursive search in order to find whether the function or any
   * task in its call hierarchy is time consuming.
   */
  private boolean isTimeConsumingOutputAssigner(final RfFunction function, final TasksInfoClass tasks) {
    // A task that is already known, from a delay or an earlier search, needs no walk.
    if (tasks.timeConsumingTasks.contains(function)) {
      return true;
    }

    // Walks every hid object in the function body. Results come back only through
    // tasks.timeConsumingTasks, not through the visitor.
    function.visitHidObject(null, new IHidVisitor<IHidObject>() {
      IHidHolder holder;

      @Override
      public void setHolder(IHidHolder holder) {
        this.holder = holder;
      }

      @Override
      public void setParserPath(ParserPath path) {

      }

      @Override
      public boolean visit(IHidObject object) {
        // Once the function is marked, the remaining objects are skipped cheaply while the walk
        // runs to its end.
        if (tasks.timeConsumingTasks.contains(function)) {
          return true;
        }

        if (object.getHidKind() != IHidObject.HidKind.HID) {
          return true;
        }
        RfHid hid = (RfHid) object;

        if (!hid.isMethodCall(false)) {
          return true;
        }

        // Only the first resolved call target is used, and remove(0) takes it out of the list that
        // getMethodCalls returned.
        List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);

        if ((methodCalls == null) || methodCalls.isEmpty()) {
          return true;
        }

        MethodCall call = methodCalls.remove(0);
        if (!(call.method instanceof RfFunction)) {
          return true;
        }

        RfFunction method = (RfFunction) call.method;

        // A callee already marked as time-consuming marks the caller only when the call sits in an
        // RfHidHolder, the same holder test that pass one applies to delays.
        if (tasks.timeConsumingTasks.contains(method)) {
          if (!(holder instanceof RfHidHolder)) {
            return true;
          }
          tasks.timeConsumingTasks.add(function);
          return true;
        }

        // Recusive call to find out all time consuming tasks
        if (!tasks.visitedTasks.contains(method)) {
          tasks.visitedTasks.add(method);
          isTimeConsumingOutputAssigner(method, tasks);
          // the check relies on the fact that if the recursive search ended
          // with (tasks.timeConsumingTasks.contains(method)) returning true
          // than method is a time consuming output assigner task
          if (tasks.timeConsumingTasks.contains(method)) {
            tasks.timeConsumingTasks.add(function);
          }
        }
        return true;
      }

      @Override
      public Class<IHidObject> getType() {
        return IHidObject.class;
      }
    });
    // If the accessHid find a time consuming task
    // returns true
    return tasks.timeConsumingTasks.contains(function);
  }

  @Override
  public void runCheck() {
    // Step 1
    // visit all the tasks and collect all the time consuming and the output
    // assigning tasks
    final TasksInfoClass tasks = new TasksInfoClass();
    RfProject rfProject = project.getRfProject();
    // Functions are skipped because the rule concerns tasks only.
    for (final RfFunction candidate : rfProject.getAllFunctionsAndTasks()) {

      if (!candidate.isTask()) {
        continue;
      }

      // The empty qualifier array is passed through to the operator visitor. Operators are then
      // filtered below by their own tests.
      candidate.visitHidObject(rfProject, new HidOperatorVisitor(new HidOperatorQualifier[0], false) {
        IHidHolder holder;

        @Override
        public boolean visit(HidOperator operator) {
          if (!(operator instanceof RfHidOperator)) {
            return true;
          }
          RfHidOperator rfOperator = (RfHidOperator) operator;

          // Only delays and assignments matter, so any other operator ends at this test.
          if (!rfOperator.isPound() && !rfOperator.isAssignment()) {
            return true;
          }

          Check_SVTB_12_10.this.checkTimeout();

          // Both the delay test and the assignment test apply only to operators inside an
          // RfHidHolder.
          if (!(holder instanceof RfHidHolder)) {
            return true;
          }

          if (rfOperator.isPound()) {
            tasks.timeConsumingTasks.add(candidate);
          }

          // The left-hand side is resolved to a named element in one of three ways: a plain hid,
          // an implicit hid, or an access whose parent is a hid. Any other form is ignored.
          if (rfOperator.isAssignment()) {
            IHidObject lhValue = rfOperator.getLHValue();
            IRfNamedElement element = null;
            if (lhValue instanceof RfHid) {
              element = ((RfHid) lhValue).getElement();
            } else if (lhValue instanceof RfHidImplicit) {
              element = ((RfHidImplicit) lhValue).getElement();
            } else if (lhValue instanceof RfHidAccess) {
              Hid parentHid = ((RfHidAccess) lhValue).getParentHid();
              if (!(parentHid instanceof RfHid)) {
                return true;
              }
              element = ((RfHid) parentHid).getElement();
            } else {
              return true;
            }
            // Only a field that is both an argument and declared output or inout counts. Local
            // variables and input arguments are skipped.
            if (!(element instanceof RfField)) {
              return true;
            }
            // only output or inout arguments are taken into account
            RfField field = (RfField) element;
            if (!field.isOutput() && !field.isInout()) {
              return true;
            }
            if (!field.isArgument()) {
              return true;
            }
            tasks.outputAssigningTasks.add(candidate);
          }

          return true;
        }

        @Override
        public void setHolder(IHidHolder holder) {
          this.holder = holder;
        }
      });
    }

    // STEP 2
    // visit the collected output assigner tasks
    // in order to detect if they are time consuming tasks
    for (RfFunction function : tasks.outputAssigningTasks) {
      // Marking the task as visited before its own search means that a call to itself is not
      // searched again.
      tasks.visitedTasks.add(function);
      checkTimeout();
      // The shared sets are not reset between iterations, so a later task reuses what earlier
      // searches marked.
      if (isTimeConsumingOutputAssigner(function, tasks)) {
        addHit(function, "Time consuming task '" 
            + ((RfNamedElement) function).getName() + "' assigns a value to an output argument!");
      }
    }
  
  }

}
