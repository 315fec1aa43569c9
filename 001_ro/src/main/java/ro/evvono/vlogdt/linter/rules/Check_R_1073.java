/*
 * Flags calls to the associative-array traversal methods prev, next, first and last when the
 * array's index type falls in a configured category. runCheck walks the project's hids with an
 * anonymous RfHidVisitor whose visit casts each object to RfHid and hands it to checkHid. checkHid
 * filters in a fixed order: a null or waived parser path, non-method calls, functions that are not
 * predefined traversal methods, scopes that are not associative arrays, then the index-type
 * category. Only a call that passes every filter reaches addHit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * <b>R.1073</b> : Do not use traversal methods for associative arrays
 */
@CheckVersion("21.1.47")
@CheckID("R.1073")
@CheckName("R.1073")
@CheckLabel(labels = { RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY,
    RuleLabel.PREDEFINED_METHOD
})
@CheckTitle("Do not use traversal methods for associative arrays")
@CheckDescription("This rule flags the usage of 'prev', 'next', 'first', 'last' predefined methods "
    + "for the associative arrays that have the index type specified by the <arrayIndexType> parameter.\n"
    + "Ordering of associative arrays with indexes of type class and unpacked struct is not defined "
    + "by the standard and tools may implement it differently.\n"
    + "Objects can get ordered depending on their memory location which can differ from run to run.\n"
    + "For such cases it is recommended to use an explicit sorting before iterating.\n"
    + "Furthermore, when iterating over associative arrays, no matter their index type, "
    + "some users may expect the sorted order, while others might expect the insert order.\n\n"
    + "Example:\n\n"
    + "my_class assoc_arr[my_class];\n"
    + "assoc_arr.first(my_class_inst) // not allowed\n"
    + "...\n"
    + "my_class class_array[my_class];\n"
    + "my_class idx_instances_q[$];\n"
    + "idx_instances_q = class_array.find_index() with (1);\n"
    + "idx_instances_q.sort(idx_inst) with ( (idx_inst != null) ? idx_inst.id : -1 ); // allowed\n\n"
    + "Check supports pre-waiving.")

public class Check_R_1073 extends OVMComplianceCheck {
  // Index-type categories to report. Despite the name, a category present here leads to a hit and
  // an absent one is skipped. The code tests it only for the words string, integral, struct and
  // class. It has no initializer in this class, so it must be set before runCheck or the contains
  // calls fail.
  @CheckParameter(name = "arrayIndexType",
      type = CheckParameterType.CSL_STRING,
      description = "The associative array index type. Possible values: integral, string, struct, class",
      required = CheckParameterRequired.OPTIONAL,
      defaultValue = "struct, class")
  private Set<String> allowedIndexTypes;

  // Matched against the called function's name with exact, case-sensitive contains, so the order
  // of the array does not matter.
  private static final Set<String> traversalMethodNames = new HashSet<String>(Arrays.asList( new String[]  {"prev", "last", "next", "first"}));

  public Check_R_1073(OVMProject project, OVMComplianceCategory category)
  {
    super(project, category);
  }

  @Override
  public void runCheck()
  {
    // Each object the walk yields arrives at visit below, which forwards it to checkHid.
    project.getRfProject().visitHidObject(null, new RfHidVisitor() {
      public boolean checkHid(final RfHid hid) {
        checkTimeout();

        // A true result from visitPath means the current parser path is null or waived, so the hid
        // is skipped without a report.
        if (visitPath(parserPath)) {
          return true;
        }

        if (!hid.isMethodCall(true)) {
          return true;
        }

        IRfNamedElement hidElement = hid.getElement();
        // Only predefined functions qualify, so a user-defined method named first or next is
        // ignored.
        if (hidElement instanceof RfPredefinedFunction &&
            traversalMethodNames.contains(hidElement.getName()) ) {
          IRfScopeElement enclosingScope = hidElement.getEnclosingScope();
          // Any RfListType that is not associative, and any non-list scope, exits here.
          if (!(enclosingScope instanceof RfListType) ||
              !((RfListType)enclosingScope).isAssociativeArray()) {
            return true;
          }

          RfListType listType = (RfListType) enclosingScope;
          DataType dataType = listType.getIndexTypeRaw();

          // Without a raw index type the category cannot be decided, so nothing is reported.
          if (dataType == null) {
            return true;
          }

          // A string index is skipped unless string is listed, and a type in
          // LintUtils.INTEGRAL_TYPES is skipped unless integral is listed. Any other predefined
          // type passes both tests and goes straight to addHit, because the block below handles
          // only non-predefined types.
          if (dataType.isPredefinedType()) {
            if (dataType.getType().equals("string") &&
                !allowedIndexTypes.contains("string")) {
              return true;
            }
            if (LintUtils.INTEGRAL_TYPES.contains(dataType.getType()) &&
                !allowedIndexTypes.contains("integral")) {
              return true;
            }
          }

          if (!dataType.isPredefinedType()) {
            // Uses the named index type rather than the raw DataType. A typedef is resolved
            // through LintUtils.resolveTypeAlias, so an alias is judged by its target.
            IRfNamedElement rfNamedElement = listType.getIndexType();
            if (rfNamedElement instanceof RfTypeAlias) {
              rfNamedElement = LintUtils.resolveTypeAlias((RfTypeAlias)rfNamedElement);
            }

            // Anything that is neither a class nor a struct after alias resolution is skipped.
            if (!(rfNamedElement instanceof RfClass) && !(rfNamedElement instanceof RfStruct)) {
              return true;
            }

            // A packed struct is grouped with the integral types and an unpacked one with struct.
            // Example: if the set holds struct and class, a typedef to a packed struct is skipped,
            // while an unpacked struct index or a class index is reported.
            if (rfNamedElement instanceof RfStruct) {
              if (rfNamedElement instanceof RfStruct && ((RfStruct) rfNamedElement).isPacked()) {
                if (!allowedIndexTypes.contains("integral")) {
                  return true;
                }
              } else {
                if (rfNamedElement instanceof RfStruct && !allowedIndexTypes.contains("struct") ||
                    rfNamedElement instanceof RfClass && !allowedIndexTypes.contains("class")) {
                  return true;
                }
              }
            } else if (rfNamedElement instanceof RfClass && !allowedIndexTypes.contains("class")) {
              return true;
            }
          }

          // For first on an array whose list type is named arr, the text reads: Traversal method
          // 'first' is used to iterate over associative array 'arr'! The location comes from the
          // current parser path and hid.getOccurrence.
          addHit(parserPath, hid.getOccurrence(),
              "Traversal method '" + hidElement.getName()+"' "
                  + "is used to iterate over associative array '"+
                  ((RfNamedElement)hidElement.getEnclosingScope()).getName() +
                  "'!");
        }

        // Every exit returns true, whether the hid was skipped or reported.
        return true;
      }

      @Override
      public boolean visit(IHidObject object) {
        // Relies on the walk yielding only RfHid objects; any other IHidObject would throw
        // ClassCastException on this cast.
        return checkHid((RfHid) object);
      }
    });
  }

  // Returns true to mean skip, either for a null path or when the project's waivers mark this path
  // as waived for this check.
  public boolean visitPath(ParserPath path)
  {
    if (path == null) {
      return true;
    }
    return project.getProjectWaivers().isPathWaived(path, this);
  }
}
