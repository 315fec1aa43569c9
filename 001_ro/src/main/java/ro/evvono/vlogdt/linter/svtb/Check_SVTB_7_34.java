/*
 * Reports declarations of the configured element kinds inside classes derived from the configured
 * base classes, or inside every class when no base class is given. runCheck builds the class set
 * and hands it to checkDeclaredElements in AbstractDeclaredClassElementsCheck, together with the
 * kind and skip filters. describeElement supplies the hit text for each reported element, and
 * shouldSkipElement never filters anything out. The checkClass override can also report
 * assignments whose right-hand side calls new on a covergroup; it uses
 * CovergroupInstantiationVisitor to collect those operators from the class's HID tree.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.WordUtils;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.guidelines.AbstractDeclaredClassElementsCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Implementation of the SVTB.7.34 rule.
 */
@CheckVersion(value = "18.1.32")
@CheckID(value = "SVTB.7.34")
@CheckName(value = "SVTB.7.34")
@CheckLabel(labels = {RuleLabel.CLASS, RuleLabel.VERIFICATION})
@CheckTitle("Do not declare element in classes")
@CheckDescription("Do not declare <elementKind> in classes extending from <baseClass>.\n" +
    "\n" +
    "Examples for baseClass='parent' and elementKind='function':\n" +
    "\n" +
    "class parent;\n" +
    "endclass\n" +
    "\n" +
    "class child extends parent\n" +
    "	function void foo();  // not allowed\n" +
    "	endfunction\n" +
    "\n" +
    "	task my_task();  // allowed\n" +
    "	endtask\n" +
    "endclass\n" +
    "\n" +
    "Check supports pre-waiving.")
public class Check_SVTB_7_34 extends AbstractDeclaredClassElementsCheck {

  // An empty set selects all project classes; otherwise each name is resolved with getClass, and
  // names that resolve to no class are ignored.
  @CheckParameter(
      defaultValue = "",
      description = "Comma separated list of base classes, check all classes that inherit from them. When empty," +
          " all classes will be checked.",
      name = "baseClass",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.CSL_STRING)
  private HashSet<String> baseClasses;

  // Passed unchanged to checkDeclaredElements, which decides which declared elements match these
  // kinds.
  @CheckParameter(
      defaultValue = "",
      description = "Comma separated list of: function, task, event, field, parameter, constraint,"
          + " covergroup, class, assert, assume, cover, expect, restrict, typedef, struct, union, enum."
          + " typedef enum is enum, similar for struct, union.",
      name = "elementKind",
      required = CheckParameterRequired.MANDATORY,
      type = CheckParameterType.CSL_STRING)
  private HashSet<String> elementKinds;

  // Not used here beyond being passed to checkDeclaredElements.
  @CheckParameter(
      defaultValue = "",
      description = "Comma separated list to filter inheritance subtrees out of the <baseClass>" +
          " inheritance tree.",
      name = "skipBaseClasses",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.CSL_STRING)
  private HashSet<String> skipBaseClasses;

  // Gates all work in checkClass; when false, no covergroup instantiation hits are produced.
  @CheckParameter(
      defaultValue = "false",
      description = "When true, covergroup instantiation will also be checked",
      name = "checkCovergroupInstantiation",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.BOOLEAN)
  private boolean checkCovergroupInstantiation;

  /**
   * Create a new instance of the check
   *
   * @param project  The project that will be used to check rules
   * @param category The category responsible for this instance of the check
   */
  public Check_SVTB_7_34(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    // A null set stops the check entirely, while an empty set falls through to the all-classes
    // branch.
    if (baseClasses == null) {
      return;
    }

    Set<RfClass> classesToCheck = new HashSet<>();

    // Only the classes returned by getChildren are added, never the named base class itself; the
    // set removes duplicates when one class is reached from several base classes.
    if (!baseClasses.isEmpty()) {
      for (String baseClass: baseClasses) {
        RfClass clsDef = project.getRfProject().getClass(baseClass, true);
        if (clsDef == null) {
          continue;
        }

        Collection<RfClass> children = clsDef.getChildren();
        if (children != null && !children.isEmpty()) {
          classesToCheck.addAll(children);
        }
      }
    } else {
      classesToCheck.addAll(Arrays.asList(project.getRfProject().getAllClasses()));
    }

    checkDeclaredElements(classesToCheck, skipBaseClasses, elementKinds);
  }

  @Override
  public String describeElement(RfNamedElement element, RfNamedElement classContainer) {
    // For a struct with a non-empty alias the alias is used as the name; for example, a kind
    // described as "function" named foo in class child yields "Function 'foo' declared inside
    // class 'child'!".
    String kindName = LintUtils.describeElementKind(element);
    String elementName = null;
    if ((element instanceof RfStruct) && ((RfStruct) element).getAliasName() != null &&
            !((RfStruct) element).getAliasName().isEmpty()) {
      elementName = ((RfStruct) element).getAliasName();
    } else {
      elementName = element.getName();
    }

    String message = null;
    // A struct without an alias is reported as "Anonymous <kind>", and assertion-like elements get
    // only the capitalized kind with no name.
    if (element instanceof RfStruct && (((RfStruct)element).getAliasName() == null
            || ((RfStruct)element).getAliasName().isEmpty())) {
      message = "Anonymous " + kindName;
    } else if (element instanceof RfAssertExpect) {
      message = WordUtils.capitalize(kindName) + " ";
    } else {
      message = WordUtils.capitalize(kindName) + " '" + elementName + "'";
    }
    return message + " declared inside class '" + classContainer.getName() + "'!";
  }

  @Override
  public boolean shouldSkipElement(RfNamedElement elementDef, RfNamedElement classParent) {
    // Returns false for every element, so only the kind and skip-class filters limit the hits.
    return false;
  }

  @Override
  public void checkClass(RfClass rfClass) {
    if (!checkCovergroupInstantiation) {
      return;
    }

    CovergroupInstantiationVisitor hidVisitor = new CovergroupInstantiationVisitor();
    // Walks the whole HID tree of the class; the visitor is created fresh for each class, so
    // results never mix between classes.
    rfClass.visitHidObject(null, hidVisitor);
    Set<RfHidOperator> instantiations = hidVisitor.getInstantiations();
    for (RfHidOperator instantiation : instantiations) {
      RfFileDef file = rfClass.getFile();
      // Every hit is placed in the class's own file, so a missing file or parser path drops all of
      // that class's instantiation hits.
      if (file == null) {
        continue;
      }

      ParserPath parserPath = file.getParserPath();
      if (parserPath == null) {
        continue;
      }

      // The operator occurrence supplies the hit location; instantiations without one are skipped.
      HidOperatorOccurrence occurrence = instantiation.getOccurrence();
      if (occurrence == null) {
        continue;
      }

      // rfClass is concatenated directly, so the class name in the message comes from its string
      // form.
      addHit(parserPath, occurrence, "Covergroup instantiated inside class '" + rfClass + "'!");
    }
  }

  // Collects assignment operators whose right-hand side calls the predefined new through an access
  // that resolves to a covergroup, such as cg_inst = new; when cg_inst is typed by a covergroup.
  private static class CovergroupInstantiationVisitor extends HidOperatorVisitor {
    /**
     * A set, so an operator whose right side matches more than once is stored only once.
     */
    private Set<RfHidOperator> instantiations = new HashSet<>();
    public CovergroupInstantiationVisitor() {
      super(null,false);
    }

    @Override
    public boolean visit(HidOperator hidOperator) {
      if (!(hidOperator instanceof RfHidOperator)) {
        return true;
      }

      // Only assignments are relevant, since an instantiation is recognized by new appearing on
      // the right-hand side.
      if (!hidOperator.isAssignment()) {
        return true;
      }

      // The right-hand HIDs are gathered with IGNORE_IMPLICITS flattening, so each new call found
      // here is one that is written out in the source.
      Set<IHid> allRHHids =
        ((RfHidOperator) hidOperator).getRHHids(
          new HashSet<>(Arrays.asList(HidFlatteningOption.IGNORE_IMPLICITS)));
      for(IHid hid : allRHHids) {
        if (!(hid instanceof RfHid)) {
          continue;
        }

        RfHid rfHid = (RfHid)hid;
        if ((rfHid.getElement() instanceof RfPredefinedFunction) && (rfHid.getName().equals("new"))) {
          // The access before new carries the type being built; anything other than an RfHidAccess
          // whose associated type is a covergroup is ignored.
          HidAccess hidAccess = rfHid.getParentAccess();
          if (!(hidAccess instanceof RfHidAccess)) {
            continue;
          }

          IRfNamedElement namedElement = hidAccess.getAssociatedType();
          if (!(namedElement instanceof RfCovergroup)) {
            continue;
          }

          instantiations.add((RfHidOperator) hidOperator);
        }
      }
      // Always returns true, so nested operators are still visited after a match.
      return true;
    }

    public Set<RfHidOperator> getInstantiations() {
      return instantiations;
    }
  }
}
