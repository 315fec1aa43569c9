/*
 * Flags method calls that pass a value of type time or realtime. runCheck hands a
 * MethodCallVisitor to the project's hid walk. For each method-call hid, the visitor gets the
 * calls through MethodCallUtils, flattens each raw argument value into the hids it contains and
 * resolves each hid's declared type. A hit is added on the call hid for every offending component,
 * so one call can produce several hits.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.1.15")
@CheckID("R.1226")
@CheckName("R.1226")
@CheckTitle("Do not call methods with arguments variables of type time or realtime")
@CheckDescription("Calling methods with arguments of time and realtime types is not allowed because it may lead to unexpected behaviour. Time and realtime types"
		+ " do not retain any timeunit information.\n\n"
		+ "Example:\ntime t_var;\nrealtime rt_var;\nint i_var;\n" + "foo(t_var);      // not allowed\n"
		+ "foo(rt_var);     // not allowed\n" + "foo(i_var);      // allowed\n\n"
		+ "Check supports pre-waiving.")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.FUNCTIONAL })
public class Check_R_1226 extends OVMComplianceCheck {

  // parserPath is not declared here, so it comes from RfHidVisitor; it is read both for the waiver
  // test and for placing hits.
  private class MethodCallVisitor extends RfHidVisitor {

    @Override
    public boolean visit(IHidObject hidObject) {
      return checkMethodCallArguments((RfHid) hidObject);
    }

    /*
     * The values passed as arguments of each method call are checked.
     * All field access arguments like struct_var.field1[0] are flattened and all hid objects involved are checked if they
     * are of time or realtime type.
     */
    public boolean checkMethodCallArguments(RfHid methodCallHid) {

      // Hids that are not method calls, and references to property sequences, are left alone.
      if (!methodCallHid.isMethodCall(false) || methodCallHid.getElement() instanceof RfPropertySequence) {
        return true;
      }

      if (isSkippedPath(parserPath)) {
        return true;
      }

      checkTimeout();

      // One hid can yield several MethodCall entries; a null or empty list means there is nothing
      // to check.
      List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(methodCallHid);

      if (methodCalls == null || methodCalls.isEmpty()) {
        return true;
      }

      for (MethodCall methodCall : methodCalls) {

        if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
          continue;
        }

        // Only the values of the raw argument map are used, each cast to IHidObject; the keys are
        // not read.
        for (Map.Entry cursor : methodCall.argumentValuesMapRaw.entrySet()) {

          /*
           * Get the non-hierarchical elements of this hid representing all field accesses.
           */
          IHidObject argHid = (IHidObject) cursor.getValue();
          // Flattening with RANGE_CONSTANT_HIDS tests each component hid on its own rather than
          // the argument's overall type.
          Set<? extends IHid> flatHids = HidUtils.flattenToHids(argHid, HidFlatteningOption.RANGE_CONSTANT_HIDS);

          for (IHid flatHid : flatHids) {
            // The element and its type belong to the named hid, so an access is replaced by its
            // parent.
            if (flatHid instanceof RfHidAccess) {
              flatHid = ((RfHidAccess) flatHid).getParentHid();
            }

            if (!(flatHid instanceof RfHid)) {
              continue;
            }

            RfHid flatHidRf = (RfHid) flatHid;

            IRfNamedElement argElement = flatHidRf.getElement();
            // Elements without an associated type cannot be typed and are skipped.
            if (!(argElement instanceof IRfAssociatedTypeElement)) {
              continue;
            }

            IRfAssociatedTypeElement typeElement = (IRfAssociatedTypeElement) argElement;
            RfNamedElement type = LintUtils.resolveAssociatedElement(typeElement);

            boolean isViolation = false;
            // time must be a bit-vector scalar and realtime a predefined scalar, each also matched
            // by name. A null resolved type fails both instanceof tests and is not reported.
            if (type instanceof RfBitVectorScalarType && "time".equals(type.getName())) {
              isViolation = true;
            }
            if (type instanceof RfPredefinedScalarType && "realtime".equals(type.getName())) {
              isViolation = true;
            }
            if (!isViolation) {
              continue;
            }

            // The hit is placed on the whole call hid, while the message names the offending
            // component and the called method.
            addHits(parserPath, methodCallHid, "Illegal " + type.getName() + " argument used for '"
                + methodCall.method.getName() + "' method call: '" + HidUtils.toNiceString(flatHidRf) + "'!");
          }
        }
      }
      return true;
    }
  }

  /**
   * Used constructor
   *
   * @param project  {@link OVMProject}
   * @param category {@link OVMComplianceCategory}
   */
  public Check_R_1226(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * Visits all hids to detect method calls with arguments of time or realtime
   * types
   */
  @Override
  public void runCheck() {
    MethodCallVisitor methodCallVisitor = new MethodCallVisitor();
    project.getRfProject().visitHidObject(null, methodCallVisitor);
  }

  // Waivers are looked up per parser path for this check.
  private boolean isSkippedPath(ParserPath parserPath) {
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
}
