/*
 * Reports variables used in the with-clause constraints of an obj.randomize() call that cannot be
 * randomized through obj. runCheck sends a RandomizeVisitor over the project's hid objects, and
 * each visited hid goes through checkRandomizeCall, which keeps only randomize calls on a
 * class-typed field that carry an operator with clause. Each constraint statement is then searched
 * by collectUnrandomizable, which drops the whole statement as soon as one variable passes
 * isRandomizable and otherwise returns the variables that failed. Every variable left over becomes
 * a hit at its own line.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedField;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("22.1.8") // the version where this check was implemented
@CheckID("R.1137") // the ID of the rule
@CheckName("R.1137") // the entry name in the OVM Compliance Checker report
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.VERIFICATION })
@CheckTitle("Do not use only variables that cannot be randomized in randomize with constraints")
@CheckDescription("This check flags variables used in randomize with constraints that are not declared as randomizable or are not part of the randomized object.\n\n"
    + "Implementation details:\n"
    + "If there's at least one randomizable variable that is part of the randomized object in the constraint, the constraint will be ignored.\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1137 extends OVMComplianceCheck {

  // Read by collectUnrandomizable: when true, the left operand of an operator whose type is in
  // conditionalOperatorTypes is not inspected, though its right operands still are.
  @CheckParameter(name = "skipConditionalExpressions", type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, defaultValue = "false", description = "When true, variables used in conditional expressions (if statements, implications and ternary operators) will be ignored.")
  private boolean skipConditionalExpressions;

  class RandomizeVisitor extends RfHidVisitor {

    private IRfNamedElement scope;

    @Override
    public void setScope(IRfNamedElement scope) {
      this.scope = scope;
    }

    /**
     * Returns true on every path, filtered or not. Only calls written as obj.randomize(...) with
     * ..., where obj is a field not marked HIDDEN whose resolved type is a class, get past the
     * filters below.
     */
    public boolean checkRandomizeCall(RfHid node) {
      if (shouldSkip(parserPath))
        return true;

      if (!node.isMethodCall(false))
        return true;

      if (!node.getName().equals("randomize"))
        return true;

      if (!(node.getParentAccess() instanceof RfHidAccess))
        return true;

      if (!(node.getParentHid() instanceof RfHid))
        return true;

      RfHid parentHid = (RfHid) node.getParentHid();
      if (parentHid.hasQualifier(HidQualifierCache.HIDDEN))
        return true;

      if (!(parentHid.getElement() instanceof RfField))
        return true;

      RfField randomizedVar = (RfField) parentHid.getElement();
      if (!(LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) randomizedVar) instanceof RfClass))
        return true;

      // The with clause hangs off the call's first access, which must be an argument list.
      if (!(node.hasAccesses() && (node.getFirstAccess() instanceof RfHidAccessArgs)))
        return true;

      RfHidAccessArgs args = (RfHidAccessArgs) node.getFirstAccess();
      if (!args.hasWithClause())
        return true;

      if (!(args.getWithClause() instanceof RfHidOperator))
        return true;

      RfHidOperator withClause = (RfHidOperator) args.getWithClause();

      if (!(withClause.getLHValue() instanceof RfHidOperator))
        return true;

      // When the constraint list's left operand is the implicit '{', its right operands are the
      // statements of a braced block and each is judged on its own; otherwise the whole with
      // clause is judged as one expression.
      RfHidOperator constraintList = (RfHidOperator) withClause.getLHValue();
      IHidObject constraintSet = constraintList.getLHValue();
      Set<RfHid> usedUnrandomizableVars = new HashSet<RfHid>();

      if ((constraintSet instanceof RfHidImplicit) && ((RfHidImplicit) constraintSet).getName().equals("{")) {
        for (IHidObject rhValue : constraintList.getRHValues()) {
          // Statements that are not operators are not searched.
          if (rhValue instanceof RfHidOperator) {
            Set<RfHid> statementUsage = collectUnrandomizable((RfHidOperator) rhValue, randomizedVar);
            if (statementUsage != null)
              usedUnrandomizableVars.addAll(statementUsage);
          }
        }
      } else {
        Set<RfHid> statementUsage = collectUnrandomizable(withClause, randomizedVar);
        if (statementUsage != null)
          usedUnrandomizableVars.addAll(statementUsage);
      }

      // One hit per collected hid, at that hid's line within the current parser path, naming the
      // randomized field.
      for (RfHid var : usedUnrandomizableVars) {
        addHit(parserPath, var.getLine(),
            "Variable '" + var.getName() + "' is used in randomize with constraint of '" + randomizedVar.getName() + "' and it cannot be randomized!",
            (ReparseInfo) var.getReparseInfo(), true);
      }

      return true;
    }

    /**
     * Returns null when any variable in the expression, at any depth, is randomizable, so the
     * expression is ignored; otherwise the set of failing variables, which may be empty. A nested
     * operator returning null makes the whole expression null. Example: in x < limit with x a rand
     * member of the object, x passes and null comes back, so limit is not reported; in limit > 5,
     * limit fails and is returned.
     */
    private Set<RfHid> collectUnrandomizable(RfHidOperator expression, RfField enclosingField) {
      IHidObject lhValue = expression.getLHValue();

      Set<RfHid> usedUnrandomizableVars = new HashSet<RfHid>();
      boolean randomizable = false;

      // With skipConditionalExpressions set, a conditional operator's left operand, its condition,
      // is not looked at and randomizable stays false for it.
      if ((!skipConditionalExpressions) || (conditionalOperatorTypes.contains(expression.getOperatorType()) == false)) {

        if (lhValue instanceof RfHidOperator) {
          Set<RfHid> statementUsage = collectUnrandomizable((RfHidOperator) lhValue, enclosingField);
          if (statementUsage == null)
            randomizable = true;
          else
            usedUnrandomizableVars.addAll(statementUsage);
        } else if (lhValue instanceof RfHidAccess) {
          // For an access operand, the access's parent hid is the one tested.
          if ((((RfHidAccess) lhValue).getParentHid() instanceof RfHid)) {
            randomizable = isRandomizable((RfHid) ((RfHidAccess) lhValue).getParentHid(), enclosingField);
            if (!randomizable)
              usedUnrandomizableVars.add((RfHid) ((RfHidAccess) lhValue).getParentHid());
          }
        } else if (lhValue instanceof RfHid) {
          randomizable = isRandomizable((RfHid) lhValue, enclosingField);
          if (!randomizable)
            usedUnrandomizableVars.add((RfHid) lhValue);
        }

      }

      // Stops before the right operands once the left one already proved the expression
      // randomizable.
      if (randomizable)
        return null;

      ListContainer<IHidObject> rhValues = expression.getRHValues();
      if (rhValues == null)
        return usedUnrandomizableVars;

      // Tested at the top of each pass so the loop ends after the first randomizable operand; the
      // test after the loop covers the last one.
      for (IHidObject value : rhValues) {
        if (randomizable)
          return null;

        if (value instanceof RfHidOperator) {
          Set<RfHid> statementUsage = collectUnrandomizable((RfHidOperator) value, enclosingField);
          if (statementUsage == null)
            randomizable = true;
          else
            usedUnrandomizableVars.addAll(statementUsage);
        } else if (value instanceof RfHidAccess) {
          if ((((RfHidAccess) value).getParentHid() instanceof RfHid)) {
            randomizable = isRandomizable((RfHid) ((RfHidAccess) value).getParentHid(), enclosingField);
            if (!randomizable)
              usedUnrandomizableVars.add((RfHid) ((RfHidAccess) value).getParentHid());
          }
        } else if (value instanceof RfHid) {
          randomizable = isRandomizable((RfHid) value, enclosingField);
          if (!randomizable)
            usedUnrandomizableVars.add((RfHid) value);
        }
      }

      if (randomizable)
        return null;

      return usedUnrandomizableVars;
    }

    /**
     * True only when the variable and every field on its access path up to the randomized object
     * are rand or randc, and the last field reached is declared in the randomized object's class.
     * Example: for a.b both b and a must be rand or randc, and a must be a field of that class.
     */
    private boolean isRandomizable(RfHid var, RfField enclosingField) {
      // A predefined field or function is judged by the hid it is accessed through.
      if ((var.getElement() instanceof RfPredefinedField) || (var.getElement() instanceof RfPredefinedFunction)) {
        if ((var.getParentAccess() instanceof RfHidAccess) && (var.getParentHid() instanceof RfHid))
          var = (RfHid) var.getParentHid();
      }

      if (!(var.getElement() instanceof RfField))
        return false;

      IRfNamedElement element = var.getElement();
      while (element instanceof RfField) {
        if (!(element.isRand()) && !(((RfField) element).isRandc()))
          return false;

        if ((var.getParentAccess() instanceof RfHidAccess) && (var.getParentHid() instanceof RfHid)) {
          var = (RfHid) var.getParentHid();
          // stop at the randomized object itself, keeping the last field reached
          if (!(var.getElement() instanceof RfField) || var.getElement().checkEquals(enclosingField))
            break;
          element = var.getElement();
        } else
          break;
      }

      // element is the last field reached while walking up; it is only ever replaced by an
      // RfField, so the cast holds.
      RfField field = (RfField) element;
      RfNamedElement associatedType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) enclosingField);

      // The class's fields, private ones included, are copied into a set for the membership test.
      Set<?> fields = new HashSet<>(associatedType.getFieldsWithPrefix("", 2,
          2, IRfNamedElement.AccessModifier.SHOW_PRIVATE));

      if (!fields.contains(field))
        return false;

      if (!field.isRand() && !field.isRandc())
        return false;

      return true;
    }

    @Override
    public boolean visit(IHidObject i) {
      // Every visited object is cast to RfHid; checkRandomizeCall returns true in all cases.
      return checkRandomizeCall((RfHid) i);
    }
  }

  // Operator type ids treated as conditional when skipConditionalExpressions is true,
  // IF_ELSE_STATEMENT among them.
  private Set<Integer> conditionalOperatorTypes = new HashSet<Integer>(
      Arrays.asList(
          Integer.valueOf(534),
          Integer.valueOf(499),
          Integer.valueOf(IHidOperatorConstants.OperatorType.IF_ELSE_STATEMENT.id)));

  public Check_R_1137(OVMProject project, OVMComplianceCategory category) {
    super(project, category); // this must be the first call inside the constructor
  }

  @Override
  public void runCheck() {
    // A fresh visitor per run; each hid object the project visits is passed to its visit method.
    RandomizeVisitor visitor = new RandomizeVisitor();
    project.getRfProject().visitHidObject(null, visitor);
  }

  // True when the path is waived for this check, in which case checkRandomizeCall reports nothing
  // for it.
  private boolean shouldSkip(ParserPath path) {
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
