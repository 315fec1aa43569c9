/*
 * Checks that the weights in each dist constraint add up to a power of ten between 1 and
 * 1000000000. runCheck hands an anonymous operator visitor to the project model. Its visit method
 * picks out distribution operators, sums the weights of the items in their brace list, and adds a
 * hit at the operator when the sum is not accepted. weightOf turns a range item into its total
 * weight. Some items the code cannot evaluate make it drop the whole distribution, while others
 * are simply left out of the sum.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.17")
@CheckID("SVTB.15.3.4.1")
@CheckName("SVTB.15.3.4.1")
@CheckTitle("Constraint distribution weights must add up to a power of 10")
@CheckDescription("Constraint distribution weights must add up to a power of 10.\n" +
        "\n" +
        "Implementation Notes:\n" +
        "Linter only checks literal numeric values. It doesn't evaluate expressions.\n" +
        "\n" +
        "Examples:\n" +
        "constraint c {\n" +
        "\tmy_var dist { 0 := 80, 1 := 10, 2 := 5, 3 := 5 }; // allowed\n" +
        "\tmy_var dist { 0 := 80, 1 := 10, 2 := 5, 3 := 1 }; // not allowed\n" +
        "\n" +
        "};\n" +
        "\n" +
        "Check supports pre-waiving.")
@CheckLabel(labels = {RuleLabel.RANDOMIZATION, RuleLabel.CONSTRAINT, RuleLabel.VERIFICATION, RuleLabel.DISTRIBUTION})
public class Check_SVTB_15_3_4_1 extends OVMComplianceCheck {

  public Check_SVTB_15_3_4_1(OVMProject ovmProject, OVMComplianceCategory category) {
    super(ovmProject, category);
  }

  @Override
  public void runCheck() {

    project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

      @Override
      public boolean visit(HidOperator hidOperator) {
        if (hidOperator == null) {
          return true;
        }

        if (!hidOperator.hasOccurrence(HidOperatorQualifier.IS_DISTRIBUTION)) {
          return true;
        }

        ListContainer rhValues = hidOperator.getRHValues();
        if (rhValues == null || rhValues.isEmpty()) {
          return true;
        }

        checkTimeout();

        // Waived paths are tested only after a distribution with values is found, using the
        // current parserPath.
        if (isExcludedPath(parserPath)) {
          return true;
        }

        // ignore if rhs is not a variadic operator
        IHidObject firstRH = (IHidObject) rhValues.get(0);
        // The first right-hand value should be the variadic operator holding the comma-separated
        // dist items. Anything else ends the visit of this operator with no hit.
        if (!HidUtils.isOperator(firstRH) || ((HidOperator) firstRH).getOperatorKind() != IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
          return true;
        }

        rhValues = ((HidOperator) firstRH).getRHValues();
        if (rhValues == null || rhValues.isEmpty()) {
          return true;
        }

        // The sum is held in an int. Each item adds its weight, and skipped items add nothing.
        int sumOfWeights = 0;
        for (Object o : rhValues) {
          IHidObject rhs = (IHidObject) o;

          if (HidUtils.isHidImplicit(rhs) || HidUtils.isHid(rhs) || HidUtils.isHidAccess(rhs)) {
            // a plain value without weight counts as 1
            sumOfWeights += 1;
          } else if (HidUtils.isOperator(rhs)) {
            // ignore if it's not a weight or colon operator
            RfHidOperator op = (RfHidOperator) rhs;
            int weight = 0;

            // For ':=' the weight applies to every value of a range, while for ':/' the range as a
            // whole shares it. For this reason isColonEqual is passed as perValue to weightOf.
            if (op.isColonEqual() || op.isColonSlash()) {
              // Reassigning rhValues here does not change the outer loop, whose iterator was taken
              // from the list before the loop began.
              rhValues = op.getRHValues();
              if (rhValues == null || rhValues.isEmpty()) {
                continue;
              }

              IHidObject weightValue = (IHidObject) rhValues.get(0);
              // A weight that is not a literal, such as a parameter name, abandons the whole
              // distribution with no hit.
              if (!HidUtils.isHidImplicit(weightValue)) {
                return true;
              }

              Number w = ((RfHidImplicit) weightValue).parseNumberValue();
              if (w == null) {
                // An unparsable literal skips only this item, so the remaining items are still
                // summed.
                continue;
              }

              IHidObject rangeOrInstance = op.getLHValue();
              if (HidUtils.isOperator(rangeOrInstance) && ((RfHidOperator) rangeOrInstance).isColon()) {
                weight = weightOf((RfHidOperator) rangeOrInstance, w.intValue(), op.isColonEqual());
                if (weight == -1) {
                  // can't handle, ignore
                  return true;
                }

                sumOfWeights += weight;
              } else {
                // A single value with a weight adds that weight once; for example, '0 := 80' adds
                // 80.
                sumOfWeights += w.intValue();
              }

            } else if (op.isColon()) {
              // A bare range counts one per value, so [1:3] adds 3.
              weight = weightOf(op, 1, true);
              if (weight == -1) {
                // cannot handle, terminate
                return true;
              }

              sumOfWeights += weight;
            }
          }
        }

        // Only 10^0 through 10^9 are accepted. Example: 80+10+5+5 = 100 passes, while 80+10+5+1 =
        // 96 is reported. A sum of 0, from a list whose items were all skipped, is reported too.
        if (sumOfWeights == 1 ||
                sumOfWeights == 10 ||
                sumOfWeights == 100 ||
                sumOfWeights == 1000 ||
                sumOfWeights == 10000 ||
                sumOfWeights == 100000 ||
                sumOfWeights == 1000000 ||
                sumOfWeights == 10000000 ||
                sumOfWeights == 100000000 ||
                sumOfWeights == 1000000000) {
          return true;
        }

        addHit(
                parserPath,
                hidOperator.getOccurrence(),
                "Constraint distribution weights sum " + sumOfWeights + " is not a power of 10!"
        );

        return true;
      }

      // When perValue is false the weight is returned untouched, so [2:5] :/ 3 adds 3. Otherwise
      // both bounds must be parseable literals, or the result is -1. The result is weight times
      // (high - low + 1): [2:5] := 3 gives 3 * 4 = 12, and a reversed range such as [5:2] gives 0.
      private int weightOf(RfHidOperator op, int weight, boolean perValue) {
        if (!perValue) {
          // the weight applies to the range as a whole
          return weight;
        }

        IHidObject lhs = op.getLHValue();

        ListContainer rhValues = op.getRHValues();
        if (rhValues == null || rhValues.isEmpty()) {
          return -1;
        }

        IHidObject rhs = (IHidObject) rhValues.get(0);
        if (HidUtils.isHidImplicit(lhs) && HidUtils.isHidImplicit(rhs)) {
          Number n1 = ((RfHidImplicit) lhs).parseNumberValue();
          Number n2 = ((RfHidImplicit) rhs).parseNumberValue();

          if (n1 == null || n2 == null) {
            // cannot parse, ignore
            return -1;
          }

          int s = n2.intValue() - n1.intValue() + 1;
          return s > 0 ? weight * s : 0;
        } else {
          return -1;
        }
      }
    });
  }

  private boolean isExcludedPath(ParserPath parserPath) {
    // Asks the project's waiver set whether the given parser path is waived for this check.
    return project.getProjectWaivers().isPathWaived(parserPath, this);
  }
}
