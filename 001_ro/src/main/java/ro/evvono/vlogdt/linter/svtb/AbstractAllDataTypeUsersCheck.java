/*
 * Walks every definition in the project's reflection model and, for each data type that a class
 * extends or that a typed element declares, visits that type and its parameter types depth first
 * so a subclass can decide, per type use, whether to report a hit. Classes contribute only their
 * extended type. Other elements must be non-predefined, have a declaration and be typed, and type
 * parameters and interface-typed ports are skipped. Elements in waived files are dropped before
 * any other work. Helper methods count parameter ports and assigned parameter types, and
 * reportDataTypeUse turns a use into a hit named through qualifyTypeName.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ArgInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfDefElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

public abstract class AbstractAllDataTypeUsersCheck extends OVMComplianceCheck {

  protected AbstractAllDataTypeUsersCheck(OVMProject project,
                                          OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * Returns the type name as it should appear in a reported hit.
   */
  protected abstract String qualifyTypeName(String name);

  @Override
  public void runCheck() {
    try {
      project.getRfProject().accept(new DataTypeVisitor());
    } catch (Exception e) {
      // Any exception from the walk ends the whole check; it is reported to the project against
      // this check and logged instead of being rethrown.
      project.notifyCheckException(this, e);
      DVTLogger.INSTANCE.logError(e);
    }
  }

  /**
   * Returns 0 when LintUtils gives back no type parameter list (null); otherwise returns how many
   * of those parameters are declared in the parameter port list.
   */
  protected int countInParameterPortsOfType(DataType basicType, RfNamedElement atElem) {
    List<RfField> fields = LintUtils.findTypeParameters(basicType, atElem);
    if (fields == null) {
      return 0;
    }
    return countInParameterPorts(fields, atElem);
  }

  protected int countInParameterPorts(List<RfField> fields, RfNamedElement atElem) {
    int inParams = 0;
    for (RfField p : fields) {
      if (p.isInParameterPortList()) {
        inParams++;
      }
    }
    return inParams;
  }

  /**
   * Counts named parameter assignments whose data type has a non-empty type name; e.g. three
   * assignments where one has a null data type and one has an empty type name give 1. A null map
   * gives 0.
   */
  protected int countNamedParamTypes(DataType dt, RfNamedElement atElement) {
    int cnt = 0;
    Map<String, ArgInfo> namedParamTypes = dt.getNamedParamAssignments();
    if (namedParamTypes != null) {
      for (ArgInfo prmT : namedParamTypes.values()) {
        if (prmT.getDataType() != null && prmT.getDataType().getType() != null &&
            !prmT.getDataType().getType().isEmpty()) {
          cnt++;
        }
      }
    }
    return cnt;
  }

  protected int countOrderedParamTypes(DataType dt, RfNamedElement atElem) {
    int cnt = 0;
    DataType prmUsr = dt;
    // When inner class info is present, counting switches to its last entry, the innermost type,
    // so only that type's own assignments are counted.
    if (prmUsr.getInnerClassesInfo() != null && !prmUsr.getInnerClassesInfo().isEmpty()) {
      prmUsr = prmUsr.getInnerClassesInfo().get(prmUsr.getInnerClassesInfo().size() - 1);
    }
    List<DataType> params = prmUsr.getOrderedParamAssignments();
    // Ordered assignments take precedence: named ones are counted only when the ordered list is
    // null or empty, so the two kinds are never added together.
    if (params == null || params.isEmpty()) {
      cnt += countNamedParamTypes(prmUsr, atElem);
    } else {
      for (DataType prmT : params) {
        // Null entries and entries with a null or empty type name are not counted; e.g. an ordered
        // list holding int, null and an empty name gives 1.
        if (prmT == null || prmT.getType() == null || prmT.getType().length() <= 0) {
          continue;
        }
        cnt++;
      }
    }
    return cnt;
  }


  /**
   * Reports a hit at the given element for the given data type use; for nested classes the innermost type name is
   * used.
   */
  protected void reportDataTypeUse(RfNamedElement atElement, DataType typeUser) {
    String userName = typeUser.getType();
    if (typeUser.getInnerClassesInfo() != null && !typeUser.getInnerClassesInfo().isEmpty()) {
      userName = typeUser.getInnerClassesInfo().get(typeUser.getInnerClassesInfo().size() - 1).getType();
    }
    // The autofix info carries both the element and the full type use, while the hit message uses
    // only the qualified innermost name.
    this.addHit(
        atElement,
        qualifyTypeName(userName), new VerissimoAutofixAdditionalInfo(atElement, typeUser));
  }

  /**
   * Called for each data type use found while walking a data type tree, after its parameter types were visited.
   * The returned value becomes the result of the tree walk.
   */
  protected abstract boolean visitDataTypeUse(RfNamedElement ownerElement, DataType dataType,
                                              RfNamedElement atElement);

  /**
   * Post-order walk: ordered then named parameter types are visited before the type itself, so for
   * a type with parameters P1 and P2 the subclass sees P1, P2, then the outer type. A null type
   * yields true. The returned value comes only from visitDataTypeUse on this node.
   */
  private boolean visitDataTypeTree(RfNamedElement ownerElement, DataType dataType, RfNamedElement atElement) {
    if (dataType == null) {
      return true;
    }

    List<DataType> prmTps = dataType.getOrderedParamAssignments();
    if (prmTps != null) {
      for (DataType pTp : prmTps) {
        visitDataTypeTree(ownerElement, pTp, atElement);
      }
    }
    Map<String, ArgInfo> namedParamAssigns = dataType.getNamedParamAssignments();
    if (namedParamAssigns != null) {
      for (ArgInfo p : namedParamAssigns.values()) {
        visitDataTypeTree(ownerElement, p.getDataType(), atElement);
      }
    }

    if (!visitDataTypeUse(ownerElement, dataType, atElement)) {
      return false;
    }
    return true;
  }

  private boolean isFileIgnored(RfFileDef file) {
    // A null file counts as not waived, so elements without a file are still checked.
    if (file == null) {
      return false;
    }
    return this.project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }

  private class DataTypeVisitor implements IRfDefElementVisitor {
    @Override
    public boolean preVisit(RfDefElement e) throws Exception {
      return false;
    }

    @Override
    public void visit(RfDefElement element) throws Exception {
      RfNamedElement current = element.getNamedElement();
      if (current == null) {
        return;
      }

      if (isFileIgnored(current.getFile())) {
        return;
      }

      // checkTimeout runs once for each element that has a named element and passed the waiver
      // test.
      checkTimeout();

      // Classes are handled before the predefined and declaration filter below, so a class's
      // extended type is walked even when the class is predefined; the class is both owner and
      // location of any hit, and nothing else about it is examined.
      if (current instanceof RfClass) {
        DataType extendedType = ((RfClass) current).getExtendedType();
        if (extendedType != null) {
          visitDataTypeTree(current, extendedType, current);
        }
        return;
      }


      if (current.isPredefined() || current.getDeclaration() == null) {
        return;
      }

      if (current instanceof RfAssociatedType) {
        if (current instanceof RfField && ((RfField) current).isTypeParameter()) {
          return;
        }

        // ports of interface type are skipped
        if (current instanceof RfPort && ((RfAssociatedType) current).getResolvedType(true) instanceof RfInterface) {
          return;
        }

        // The hit location for a typed element is its enclosing scope, not the element itself; the
        // instanceof test rejects a null scope.
        RfNamedElement parent = current.getEnclosingScope();
        if (!(parent instanceof RfNamedElement)) {
          return;
        }

        DataType typeUser = ((RfAssociatedType) current).getDataType();
        if (typeUser == null) {
          return;
        }

        visitDataTypeTree(current, typeUser, parent);

        // Each non-null index type of the declared type is walked as a separate tree with the same
        // owner and location.
        List<DataType> indexTypes = typeUser.getIndexTypes();
        if (indexTypes != null) {
          for (DataType dt : indexTypes) {
            if (dt == null) {
              continue;
            }
            if (!visitDataTypeTree(current, dt, parent)) {
              continue;
            }
          }
        }
      }
    }

    @Override
    public void postVisit(RfDefElement element) throws Exception {

    }
  }
}
