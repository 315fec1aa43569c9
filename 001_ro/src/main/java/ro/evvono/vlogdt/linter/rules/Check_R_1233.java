/*
 * Flags time literals passed as arguments to method or property calls. runCheck walks the hid
 * objects of the project's reflection model with one MethodCallVisitor. For each method-call hid
 * on an unwaived path, the visitor takes the calls it resolves to and flattens each argument value
 * into hids. It records one hit for each implicit hid whose name LintUtils treats as a time
 * literal. No state is kept between visits.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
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
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.1.19")
@CheckID("R.1233")
@CheckName("R.1233")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.PROPERTY, RuleLabel.ARGUMENT, RuleLabel.LITERAL_VALUE, RuleLabel.FUNCTIONAL})
@CheckTitle("Do not use time literals as methods or properties arguments")
@CheckDescription("""
	Calling a method or a property with a time literal as an argument value is not allowed because it may lead to unexpected behaviour.
	
	Example:
	foo(100ns);                           // not allowed
	property clk_enable_prop(100ns);      // not allowed
	  // property body
	endproperty
	
	foo(100);                             // allowed
	property clk_enable_prop(100);        // allowed
	  // property body
	endproperty
	
	Check supports pre-waiving.""")
public class Check_R_1233 extends OVMComplianceCheck
{
  // visit casts every object it receives to RfHid, so this visitor relies on the traversal handing
  // it only RfHid instances; checkMethodCall does all the work.
  private class MethodCallVisitor extends RfHidVisitor {

    /**
     * Returns true on every path, whether the hid was skipped or reported, so adding a hit never
     * changes the value handed back to the traversal.
     */
    public boolean checkMethodCall(RfHid hid) {
      if (!hid.isMethodCall(false)) {
        return true;
      }
      // The waiver test runs before checkTimeout and the call lookup, so hids on waived paths cost
      // no further work.
      if (isWaived(parserPath)) {
        return true;
      }
      checkTimeout();
      // One hid may resolve to several calls; a null or empty result leaves nothing to check.
      List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
      if (methodCalls == null || methodCalls.isEmpty()) {
        return true;
      }
      for (MethodCall mcall: methodCalls) {
        if (mcall.argumentValuesMapRaw == null || mcall.argumentValuesMapRaw.isEmpty())
          continue;
        for (Map.Entry<IRfFieldElement, IHidObject> entry: mcall.argumentValuesMapRaw.entrySet()) {
          // An argument expression can flatten into several hids, so each one is tested on its
          // own; only implicit hids whose name reads as a time literal are reported, which lets
          // foo(100) pass while foo(100ns) is flagged.
          for (IHid iHid : HidUtils.flattenToHids(entry.getValue(), EnumSet.of(HidFlatteningOption.IGNORE_HIDS))) {
            if (!(iHid instanceof RfHidImplicit) || !LintUtils.isTimeLiteral(iHid.getName())) {
              continue;
            }
            // The hit is placed at the call's occurrence rather than the literal's; the message
            // says property when the hid's element is an RfPropertySequence and method otherwise.
            addHit(parserPath, mcall.getOccurrence(),
                "Time literal '" + iHid.getName() + "'  was assigned to argument '" + entry.getKey().getName() + "' of "
                    + (hid.getElement() instanceof RfPropertySequence ? "property '" : "method '") + mcall.getMethodName() + "'!");
          }
        }
      }
      return true;
    }

    @Override
    public boolean visit(IHidObject iHidObject) {
      return checkMethodCall((RfHid) iHidObject);
    }
  }


  public Check_R_1233(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // A single visitor instance is used for the whole walk over the project's hid objects.
    project.getRfProject().visitHidObject(null, new MethodCallVisitor());
  }


  // A path counts as waived when the project's waiver set matches it for this particular check.
  public boolean isWaived(ParserPath parserPath) {
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
}
