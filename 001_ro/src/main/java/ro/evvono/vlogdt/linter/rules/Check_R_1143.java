/*
 * Reports classes that create a covergroup through a constructor call but lack a required field.
 * When fieldName is empty, the class needs at least one field from getFields() that is neither
 * predefined nor of covergroup type. When fieldName is set, the class passes if it has a field
 * with that name, or if one of its fields has a class type that equals or inherits from a class
 * listed in checkInFieldsOfType. runCheck first resolves the listed names to classes and reports
 * each name that cannot be found or whose class lacks the field. It then walks every non-waived
 * class with CovergroupInstantiationVisitor and applies the field rule only to classes where the
 * visitor found an instantiation.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * <check label="R.1143" check=="R.1143" title="Classes that instantiate
 *        covergroups should have a specific field" labels="FUNCTIONAL_COVERAGE
 *        CLASS COVERGROUP FIELD VERIFICATION">
 * 
 * <description>
 *   If a class instantiates a covergroup, it also must have a field named
 *   <fieldName> in order to reflect its coverage functionality.
 * 
 *   Check supports pre-waiving.
 * </description>
 * 
 * <parameter name="fieldName" type="STRING" defaultValue=""
 *            required="OPTIONAL" description="Name of class field. If empty,
 *            the class must have at least one field(excluding inheritance).">
 * </parameter>
 * 
 * <parameter name="checkInFieldsOfType" type="CSL_STRING" defaultValue=""
 *            required="OPTIONAL" description="Full name of field class types
 *            that has a field named <fieldName>.">
 * </parameter>
 * 
 * </check>
 */

@CheckVersion("22.1.16")
@CheckID("R.1143")
@CheckName("R.1143")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE, RuleLabel.CLASS, RuleLabel.COVERGROUP,
                       RuleLabel.FIELD, RuleLabel.VERIFICATION })
@CheckTitle("Classes that instantiate covergroups should have a specific field")
@CheckDescription(""
  + "If a class instantiates a covergroup, it also must have a field named <fieldName> in order to reflect its coverage functionality.\n"
  + "\n"
  + "Check supports pre-waiving.")
public class Check_R_1143 extends OVMComplianceCheck {

  // An empty value selects the any-field rule; any other value is looked up by name, private
  // fields included.
  @CheckParameter(defaultValue = "", type = CheckParameterType.STRING,
                  name = "fieldName", required = CheckParameterRequired.OPTIONAL,
                  description = "Name of class field. If empty, the class must have at least one field(excluding inheritance).")
  private String fieldName;

  // Used only when fieldName is set. Each name must resolve to a class that itself has fieldName,
  // or it is reported and ignored.
  @CheckParameter(defaultValue = "", type = CheckParameterType.CSL_STRING,
                  name = "checkInFieldsOfType", required = CheckParameterRequired.OPTIONAL,
                  description = "Full name of field class types that has a field named <fieldName>.")
  private Set<String> checkInFieldsOfType;

  // constructor
  public Check_R_1143(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  // The configured classes are validated once, before the class loop, so a bad name is reported
  // once per run and not once per class.
  @Override
  public void runCheck() {
    // the user specified classes that have a field named <fieldName>
    Set<RfClass> checkRealInVirtualTypes = new HashSet<RfClass>();

    // add the classes specified by the user
    if (!checkInFieldsOfType.isEmpty() && !fieldName.isEmpty()) {
      // Runs only when both parameters are non-empty; otherwise the fallback set stays empty.
      for (String param : checkInFieldsOfType) {
        // find the class with specified name
        RfClass classByName = project.getRfProject().getClass(param, true);

        // if the user specified an incorrect param
        if (classByName == null) {
          // A name that does not resolve is reported as a hit with no macro info attached and left
          // out of the fallback set.
          addMacroHit((VlogMacroInfo) null, "Couldn't find class named '" + param + "'!");

          continue;
        }

        // A configured class that lacks the field itself is reported and cannot make other classes
        // pass.
        if (classByName.getFieldWithPrefix(fieldName, 1, 2,
                                           IRfNamedElement.AccessModifier.SHOW_PRIVATE) == null) {
          addMacroHit((VlogMacroInfo) null, "Class named '" + param + "' must have a field name '" + fieldName + "'!");

          continue;
        }

        // Only names that resolve to a class with the field reach the fallback set.
        checkRealInVirtualTypes.add(classByName);
      }
    }

    for (RfClass cl : project.getAllClasses()) {
      // Classes are skipped when their declaration path is waived; a class with no declaration is
      // still checked.
      if (isExcluded(cl.getDeclaration()))
        continue;

      // The timeout is checked once for each class that is not skipped.
      checkTimeout();

      // check if the class contains a covergroup instantiation
      CovergroupInstantiationVisitor cgInstVisitor = new CovergroupInstantiationVisitor(null);
      // The visitor walks the whole class and stops at the first covergroup assigned from a
      // constructor call.
      cl.visitHidObject(null, cgInstVisitor);

      // Classes with no such instantiation are never reported, whatever fields they have.
      if (cgInstVisitor.isFound()) {
        if (fieldName.isEmpty()) {
          // A null or empty field list is reported straight away.
          List<RfField> fields = cl.getFields();

          if (fields == null || fields.isEmpty()) {
            addHit(cl, "Class '" + cl.getFullName() + "' must have a field!");

            continue;
          }

          boolean hasCustomFields = false;
          for (RfField field : fields) {
            // Predefined fields and fields whose associated type is a covergroup do not count. For
            // example, a class whose only field is a covergroup handle cg, assigned with cg =
            // new(), gets the hit.
            if (field.isPredefined() || field.getAssociatedType() instanceof RfCovergroup)
              continue;

            hasCustomFields = true;
            break;
          }

          // Every field was predefined or a covergroup, so the class has no field that counts.
          if (!hasCustomFields) {
            addHit(cl, "Class '" + cl.getFullName() + "' must have a field!");

            continue;
          }
        } else {
          // class contains a field with desired name
          if (cl.getFieldWithPrefix(fieldName, 1, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE) != null)
            continue;

          // Becomes true only if one of the class's fields has a type that matches a configured
          // class.
          boolean isFound = false;

          // Without validated configured classes there is no fallback, and a class lacking
          // fieldName is reported.
          if (!(checkRealInVirtualTypes == null || checkRealInVirtualTypes.isEmpty())) {
            List<RfField> localFields = cl.getFieldsWithPrefix("", 2, 2,
                                                               IRfNamedElement.AccessModifier.SHOW_PRIVATE);
            if (localFields != null && !localFields.isEmpty()) {
              // check if the required class is in the list
              for (RfField lfield : localFields) {
                // The field's type is resolved, and fields whose type is not a class are skipped.
                RfNamedElement lType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) lfield);
                if (!(lType instanceof RfClass))
                  continue;

                boolean checkResult = false;
                for (RfClass destClass : checkRealInVirtualTypes) {
                  // A subclass matches as well. If class cfg_a is configured and has fieldName, a
                  // field of type cfg_b, where cfg_b extends cfg_a, lets the class pass.
                  if (LintUtils.inheritsFromOrSame((RfClass) lType, destClass)) {
                    checkResult = true;

                    break;
                  }
                }
                if (checkResult) {
                  isFound = true;
                  break;
                }
              }
            }
          }

          // Neither a field named fieldName nor a field of a matching class type was found.
          if (!isFound) {
            addHit(cl,
                             "Class '" + cl.getFullName() + "' must have a field named '" + fieldName + "'!");

            continue;
          }

        }
      }
    }
  }

  /**
   * Searches for covergroup instantiations through a constructor call
   */
  private static class CovergroupInstantiationVisitor extends HidOperatorVisitor {
    /**
     * Once set, it stays true, and every later visit returns false to stop the walk.
     */
    private boolean found;

    public CovergroupInstantiationVisitor(HidOperatorQualifier[] qualifiers) {
      super(qualifiers, false);

      found = false;
    }

    @Override
    public boolean visit(HidOperator operator) {
      // An instantiation has already been found, so there is no need to look further.
      if (found)
        return false;

      // bail out if it's not an assignment statement
      if (!operator.isAssignment())
        return true;

      // get the left-hand value
      IHidObject lhValue = operator.getLHValue();
      // get the right hand values
      ListContainer<IHidObject> rhValues = operator.getRHValues();

      if (!(lhValue instanceof RfHid))
        return true;

      IRfNamedElement lhDeclaration = ((RfHid) lhValue).getElement();

      // The left-hand side counts if it is a field whose type resolves to a covergroup, or a
      // covergroup element itself.
      if (lhDeclaration instanceof RfField) {
        RfNamedElement fieldType = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfField) lhDeclaration);

        if (!(fieldType instanceof RfCovergroup))
          return true;
      } else if (!(lhDeclaration instanceof RfCovergroup))
        return true;

      // Only a single right-hand value is accepted, and it must be an access with arguments, as in
      // cg = new(...).
      if (rhValues == null || rhValues.size() != 1)
        return true;

      if (!(rhValues.get(0) instanceof RfHidAccessArgs))
        return true;

      Hid parentHid = ((RfHidAccessArgs) rhValues.get(0)).getParentHid();

      // The access's parent must resolve to a function for the constructor test below.
      if (!(parentHid instanceof RfHid))
        return true;

      if (!(((RfHid) parentHid).getElement() instanceof RfFunction))
        return true;

      RfFunction lhDeclaration2 = (RfFunction) ((RfHid) parentHid).getElement();

      // Only a constructor call counts; an assignment from any other function result leaves found
      // false.
      if (lhDeclaration2.isConstructor()) {
        found = true;

        return false;
      }

      return true;
    }

    public boolean isFound() {
      return found;
    }
  }

  /**
   * Checks if an element was excluded
   */
  private boolean isExcluded(RfDefElement elem) {
    // A null element is treated as not waived, so its class is still checked.
    if (elem == null)
      return false;

    return project.getProjectWaivers().isPathWaived(elem.getParserPath(), this);
  }

}
