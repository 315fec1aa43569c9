/*
 * Flags property declarations that have an argument of type time or realtime. runCheck walks the
 * project's properties and keeps RfPropertySequence elements whose declaration path is not waived.
 * It resolves each argument's type through LintUtils and adds one hit on the property per
 * offending argument, naming the type and the argument.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;

@CheckVersion("23.1.16")
@CheckID("R.1227")
@CheckName("R.1227")
@CheckTitle("Do not declare properties with arguments of type time and realtime")
@CheckDescription("Declaring properties with arguments of time and realtime types is not allowed because it may lead to unexpected behaviour. Time and realtime types"
		+ " do not retain any timeunit information.\n\n"
		+ "Example:\nproperty clk_enable_prop(time arg_t);      // not allowed\n"
		+ "  // property body\n"
		+ "endproperty\n\n"
		+ "property clk_enable_prop(int arg_i);      // allowed\n"
		+ "  // property body\n"
		+ "endproperty\n\n"
		+ "Check supports pre-waiving.")
@CheckLabel(labels = { RuleLabel.ASSERTION, RuleLabel.PROPERTY, RuleLabel.ARGUMENT, RuleLabel.FUNCTIONAL })
public class Check_R_1227 extends OVMComplianceCheck {

  /**
   * Used constructor
   * 
   * @param project
   *          {@link OVMProject}
   * @param category
   *          {@link OVMComplianceCategory}
   */
  public Check_R_1227(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * Detects when a property is declared with an argument of time or real time
   * types
   */
  @Override
  public void runCheck() {

    // Elements of any other class in this collection are skipped.
    for (RfNamedElement element : project.getAllProperties()) {
      if (!(element instanceof RfPropertySequence)) {
        continue;
      }
      RfPropertySequence propertyDeclaration = (RfPropertySequence) element;
      // The waiver test uses the parser path of the property's declaration.
      ParserPath pp = propertyDeclaration.getDeclaration().getParserPath();
      if (isSkippedPath(pp)) {
        continue;
      }
      checkTimeout();

      // Arguments are fetched with an empty prefix; a null or empty list skips the property.
      List<RfField> args = propertyDeclaration.getArgumentsWithPrefix("", 2);

      if (args == null || args.isEmpty()) {
        continue;
      }

      for (RfField arg : args) {
        IRfAssociatedTypeElement typeElement = arg;

        RfNamedElement type = LintUtils.resolveAssociatedElement(typeElement);

        boolean isViolation = false;
        // The same type test as R.1226: time must be a bit-vector scalar and realtime a predefined
        // scalar. A null resolved type matches neither and is not reported.
        if (type instanceof RfBitVectorScalarType && "time".equals(type.getName())) {
          isViolation = true;
        }
        if (type instanceof RfPredefinedScalarType && "realtime".equals(type.getName())) {
          isViolation = true;
        }
        if (!isViolation) {
          continue;
        }

        // The hit is placed on the property, so a property with both a time and a realtime
        // argument gets two hits on the same element.
        addHit(propertyDeclaration, "Illegal " + type.getName()
            + " used for '" + arg.getName()
            + "' argument of property '" + propertyDeclaration.getName() + "'!");
      }
    }
  }

  private boolean isSkippedPath(ParserPath parserPath) {
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
}
