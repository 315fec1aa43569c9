package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTLinkedHashMap;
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
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Check class: SVTB.7.32
 * <p>
 * Check name: require full class name
 */
@CheckVersion(value = "17.1.10")
@CheckID("SVTB.7.32")
@CheckName("SVTB.7.32")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.VERIFICATION})
@CheckTitle("Use fully qualified class names")
@CheckDescription("Always use fully qualified class names.\n" +
    "\n" +
    "Examples:\n" +
    "\n" +
    "package p0;\n" +
    "	class a; endclass\n" +
    "	class b; endclass\n" +
    "endpackage\n" +
    "\n" +
    "package p1;\n" +
    "	import p0::*;\n" +
    "	a a_obj; // not allowed\n" +
    "	b b_obj; // not allowed\n" +
    "	p0::a right_obj; // allowed\n" +
    "endpackage")
public class Check_SVTB_7_32 extends OVMComplianceCheck {

  /**
   * Create a new instance of the check
   *
   * @param project  The project that will be used to check rules
   * @param category The category responsible for this instance of the check
   */
  public Check_SVTB_7_32(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /* (non-Javadoc)
   * @see ro.evvono.vlogdt.linter.OVMComplianceCheck#check()
   */
  @Override
  public void runCheck() {
    RfProject rfProject = project.getRfProject();
    if (rfProject == null) {
      return;
    }

    LocalHidVisitor hidVisitor = new LocalHidVisitor();

    // Walks every element of the project and visits the hierarchical identifiers used inside each
    // non-predefined class, so that scoped accesses such as a::f can be checked. Returning true
    // keeps the walk going into nested elements.
    rfProject.accept((element) -> {
      checkTimeout();

      if (element instanceof RfClass) {
        RfClass rfClass = (RfClass) element;
        if (!rfClass.isPredefined()) {
          // visit class's HidObjects
          element.visitHidObject(rfProject, hidVisitor);
        }
      }
      return true;
    });


    // visit all fields
    for (RfField field : rfProject.getAllFields()) {
      if (!isFullyQualified(field)) {
        // The argument 8 is passed as it stands; the hit is raised only when this lookup also
        // yields a class, so a field whose type resolves differently here is not reported.
        IRfNamedElement fieldType = field.getAssociatedType(8);
        if (fieldType instanceof RfClass) {
          addHit(field, "Class name '" + fieldType.getName() + "' is not fully qualified!");
        }
      }
    }

    // visit the local members of all functions and tasks
    for (RfFunction function : rfProject.getAllFunctionsAndTasks()) {
      if (!function.isPredefined()) {
        // Passing true takes the function's local members as this call returns them; a null map
        // means there is nothing to check.
        DVTLinkedHashMap localMembers = function.getLocalMembers(true);
        if (localMembers != null) {
          for (IRfNamedElement element : (Iterable<IRfNamedElement>) localMembers) {
            // field variable
            if (element instanceof RfField) {
              RfField field = (RfField) element;
              if (!isFullyQualified(field)) {
                IRfNamedElement fieldType = field.getAssociatedType(8);

                if (fieldType instanceof RfClass) {
                  addHit(field, "Class name '" + fieldType.getName() + "' is not fully qualified!");
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * @param field A field to be checked
   * @return True if the type of the field is a fully qualified one
   */
  private boolean isFullyQualified(RfField field) {
    RfPackage enclosingPackage = field.getEnclosingPackage();
    IRfNamedElement classAssociatedType = field.getAssociatedType();

    // only fields of a class type are checked
    if (!(classAssociatedType instanceof RfClass)) {
      return true;
    }

    // The package that holds the field's class type. For a class declared outside any package this
    // can be null, and it then matches a field that is also outside any package.
    IRfScopeElement classScope = classAssociatedType.getEnclosingScope(RfPackage.class);
    // self package
    if (classScope == enclosingPackage) {
      return true;
    }

    // The explicit package prefix written in the declaration, if any. For p0::a this yields p0,
    // which is compared by name with the package that holds the class.
    DataType classType = field.getDataType().getPackageScope();
    if (classType != null) {
      // explicit scoping
      if (classType.getType().equals(classScope.getName())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Visitor class used to check the HiD-s
   */
  private class LocalHidVisitor extends RfHidVisitor {
    public boolean checkHid(RfHid currentElementHid) {
      if (currentElementHid == null) {
        return true;
      }
      IRfNamedElement element = currentElementHid.getElement();
      // only interested in fields and functions
      if (!(element instanceof RfField || element instanceof RfFunction)) {
        return true;
      }

      HidAccess parentHidAccess = currentElementHid.getParentAccess();
      // only interested in chained HiDs
      if (parentHidAccess == null) {
        return true;
      }
      // only interested in scoping (access kind 2)
      if (parentHidAccess.getAccessKind() != 2) {
        return true;
      }

      Hid classNameHid = parentHidAccess.getParentHid();
      if (classNameHid == null) {
        return true;
      }

      // find the highest class hid
      Hid prevClassNameHid;
      while ((prevClassNameHid = classNameHid.getParentHid()) != null) {
        classNameHid = prevClassNameHid;
      }

      // Starts from the scope enclosing the holder's scope and climbs until the nearest package,
      // or up to the outermost scope when there is no package. A prefix class declared directly in
      // that scope is treated as local and needs no package qualifier.
      IRfScopeElement fileScope = ((RfHidHolder) holder).getScope().getEnclosingScope();
      IRfScopeElement enclosingScope = fileScope.getEnclosingScope();
      while (enclosingScope != null) {
        fileScope = enclosingScope;
        if (fileScope instanceof RfPackage) {
          break;
        }
        enclosingScope = fileScope.getEnclosingScope();
      }

      IRfNamedElement classElement = classNameHid.getElement();

      // class prefix does not actually refer to a element with a name
      if (classElement == null) {
        return true;
      }

      // fully qualified if the prefix represents a package
      if (classElement instanceof RfPackage) {
        return true;
      }

      // do not check class names that are type parameters
      if (classElement instanceof RfField) {
        if (((RfField) classElement).isTypeParameter()) {
          return true;
        }
      }


      if (classElement.getEnclosingScope() != fileScope) {
        // create hit for this accessor
        addHits(
            parserPath,
            currentElementHid,
            "Class name '" + classNameHid.getName() + "' is not fully qualified!");
      }

      return true;
    }

    /* (non-Javadoc)
     * @see ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor#visit(ro.evvono.dvt.model.reflection.semantic.extension.IHidObject)
     */
    @Override
    public boolean visit(IHidObject object) {
      return checkHid((RfHid) object);
    }
  }
}
