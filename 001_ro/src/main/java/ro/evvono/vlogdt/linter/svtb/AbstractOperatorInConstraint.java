package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * 
 * This abstract class contains the base functionality for checks on operators used inside
 * constraints and randomize-with blocks.
 */
public abstract class AbstractOperatorInConstraint extends AbstractOperatorParenthesesParity {

  protected AbstractOperatorInConstraint(OVMProject pro, OVMComplianceCategory category) {
    super(pro, category);
  }

  @Override
  public void runCheck() {
    // construct the list
    HashMap<RfNamedElement, HashMap<RfHidOperator, String>> operatorsPerElement = new HashMap<>();

    project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {

      @Override
      public boolean visit(HidOperator operator) {

        if (!(operator instanceof RfHidOperator))
          return true;

        if (scope == null || !(scope instanceof RfNamedElement))
          return true;

        // ignore excluded paths
        if (shouldSkipPath(parserPath))
          return true;
        
        checkTimeout();

        RfHidOperator op = (RfHidOperator) operator;

        // Operators outside any constraint or randomize-with block have no constraint scope and
        // are ignored.
        RfNamedElement element = findConstraintScope((RfNamedElement) scope);
        if (element == null)
          return true;

        List<IHidObject> rhList = OptimizedUtils.listContainerToList(op.getRHValues(), false);
        IHidObject lhValue = op.getLHValue();

        // The right-hand values come first and the left-hand value last, which is the order
        // recordOperatorUse receives.
        List<IHidObject> comparisonList = new ArrayList<>();
        if (rhList != null && !rhList.isEmpty())
          comparisonList.addAll(rhList);

        if (lhValue != null)
          comparisonList.add(lhValue);

        if (!operatorsPerElement.containsKey(element))
          operatorsPerElement.put(element, new HashMap<>());

        recordOperatorUse(op, comparisonList, operatorsPerElement.get(element), parserPath);

        return true;
      }

      private RfNamedElement findConstraintScope(RfNamedElement scopeElement) {

        RfNamedElement testedScope = scopeElement;

        // Walks outward from the operator's scope until it reaches a constraint or an action block
        // qualified with 'with'.
        do {
          if (testedScope instanceof RfConstraint
              || testedScope instanceof RfActionBlock
                  && ((RfActionBlock) testedScope).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.WITH))
            return testedScope;

          testedScope = testedScope.getEnclosingScope();
        } while (testedScope != null);

        return null;
      }
    });


    // verify if the items reported do not appear as operands of other reported items
    for (Map.Entry<RfNamedElement, HashMap<RfHidOperator, String>> entry : operatorsPerElement
        .entrySet()) {
      HashMap<RfHidOperator, String> reportableOperators = entry.getValue();
      // Extern elements are reported in the file of their implementation, other elements in the
      // file of their declaration.
      ParserPath path =
          entry.getKey().isExtern() ? entry.getKey().getImplementation().getParserPath()
              : entry.getKey().getDeclaration().getParserPath();

      if (reportableOperators.isEmpty())
        continue;
      
      checkTimeout();

      // get the set of operators that need to be removed
      Set<IHidOperator> operatorsToRemove = new HashSet<>();
      for (Map.Entry<RfHidOperator, String> entry2 : reportableOperators.entrySet()) {
        RfHidOperator hidOperator = entry2.getKey();

        // check to see if the operator is of type if
        if (hidOperator.getOperatorType() == IHidOperatorConstants.OperatorType.IF_CONDITION.id) {
          operatorsToRemove.addAll(HidUtils.flattenToOperators(hidOperator));
          continue;
        }

        // Operators of type 74 are never reported.
        if (hidOperator.getOperatorType() == 74) {
          operatorsToRemove.add(hidOperator);
          continue;
        }

        IHidObject lhOperand = hidOperator.getLHValue();
        ListContainer<IHidObject> rhOperands = hidOperator.getRHValues();

        // check the lhOperand
        if (lhOperand != null && lhOperand instanceof RfHidOperator) {
          if (refersToMappedOperator((RfHidOperator) lhOperand, reportableOperators))
            operatorsToRemove.add(hidOperator);
        }

        // check the rhOperands
        if (rhOperands != null && !rhOperands.isEmpty()) {
          for (IHidObject op : rhOperands) {
            if (op instanceof RfHidOperator) {
              if (refersToMappedOperator((RfHidOperator) op, reportableOperators))
                operatorsToRemove.add(hidOperator);
            }
          }
        }
      }

      // remove the marked operator
      Iterator<Map.Entry<RfHidOperator, String>> iterator = reportableOperators.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry<RfHidOperator, String> entry2 = iterator.next();
        if (operatorsToRemove.contains(entry2.getKey()))
          iterator.remove();
      }

      // report the remaining operators
      for (Map.Entry<RfHidOperator, String> entry2 : reportableOperators.entrySet()) {
        if (path != null)
          addHit(path, entry2.getKey().getOccurrence(), entry2.getValue());
      }

      // The map is cleared after its hits are created, so it is not reused.
      reportableOperators.clear();
    }
  }

  /**
   * Searches the operand tree recursively; the tree depth bounds the recursion.
   */
  public boolean refersToMappedOperator(RfHidOperator operator,
      HashMap<RfHidOperator, String> reportedOperators) {

    // check to see if this operator is mapped
    if (reportedOperators.containsKey(operator))
      return true;

    // verify if it has operators as operands and if they are mapped
    IHidObject lhValue = operator.getLHValue();
    ListContainer<IHidObject> rhValues = operator.getRHValues();

    if (lhValue != null && lhValue instanceof RfHidOperator) {
      if (refersToMappedOperator((RfHidOperator) lhValue, reportedOperators))
        return true;
    }

    if (rhValues != null && !rhValues.isEmpty()) {
      for (IHidObject ho : rhValues) {
        if (ho instanceof RfHidOperator) {
          if (refersToMappedOperator((RfHidOperator) ho, reportedOperators))
            return true;
        }
      }
    }

    return false;
  }

  /**
   * 
   * @param path the path that will be checked
   * @return {@code true} when you are going to skip verification for the path.
   */
  public boolean shouldSkipPath(ParserPath path) {
    // A null path is always skipped.
    return path == null ? true : project.getProjectWaivers().isPathWaived(path, this);
  }

  /**
   * 
   * @param hidOperator the operator found inside a constraint scope
   * @param operands the RHValues of the operator followed by its LHValue
   * @param reportableOperators the items of the scope that will be reported if no other item uses
   *        them as operand (as an operand in any way)
   * @param path the path of the file containing the operator
   */
  abstract protected void recordOperatorUse(RfHidOperator hidOperator,
      List<IHidObject> operands, HashMap<RfHidOperator, String> reportableOperators,
      ParserPath path);
}
