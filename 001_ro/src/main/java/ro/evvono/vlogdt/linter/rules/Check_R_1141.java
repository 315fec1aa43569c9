/*
 * Reports class fields that get no initial value on declaration and are never assigned in a
 * constructor of their own class. runCheck calls checkElement for each non-XVM class. checkElement
 * collects the fields without a declared initial value, minus those dropped by the skip options
 * and virtual interfaces, into uninitializedFields, keyed by the parser path of the class
 * declaration. It then walks each constructor with ConstructorVisitor, which removes every field
 * that appears on the left of an assignment. Only after all classes are processed does each field
 * still in the map get a hit. The map persists across calls until unregisterCache clears it.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * <check label="R.1141" check=="R.1141"
 *        title="Initialize class variables either on declaration or in the
 *        constructor" labels="CLASS CONSTRUCTOR INITIALIZATION VERIFICATION DECLARATION_ASSIGN">
 * 
 * <description>
 *   This rule checks that class fields are initialized either on declaraton or
 *   in the constructor.
 *    
 *   This rule can be used as a coding guideline to indicate that the field is
 *   actually used, not just declared.
 * 
 *   Examples:
 * 
 *   class myclass1;
 * 	   bit checks_enable = 0; // alllowed
 * 	   bit read_enable;       // not allowed
 * 	   bit write_enable;      // allowed, in constructor
 * 	
 * 	   function new(string name);
 * 		   write_enable = 0;
 * 	   endfunction
 *   endclass
 * 
 *   Check supports pre-waiving.
 * </description>
 * 
 * <parameter name="skipFieldsOfClassType" type="BOOLEAN" defaultValue="false"
 *            required="OPTIONAL" description="When true, fields of class type
 *            do not require initialization.">
 * </parameter>
 * 
 * <parameter name="skipRandomFields" type="BOOLEAN" defaultValue="false"
 *            required="OPTIONAL" description="When true, random fields do not
 *            require initialization.">
 * </parameter>
 * 
 * </check>
 */

@CheckVersion("22.1.12")
@CheckID("R.1141")
@CheckName("R.1141")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.CONSTRUCTOR, RuleLabel.INITIALIZATION,
                       RuleLabel.VERIFICATION, RuleLabel.DECLARATION_ASSIGN })
@CheckTitle("Initialize class variables either on declaration or in the constructor")
@CheckDescription(""
  + "This rule checks that class fields are initialized either on declaraton or in the constructor.\n"
  + "This rule can be used as a coding guideline to indicate that the field is actually used, not just declared.\n"
  + "\n"
  + "Examples:\n"
  + "\n"
  + "class myclass1;\n"
  + "  bit checks_enable = 0; // alllowed\n"
  + "  bit read_enable;       // not allowed\n"
  + "  bit write_enable;      // allowed, in constructor\n"
  + "\n"
  + "\tfunction new(string name);\n"
  + "\t\twrite_enable = 0;\n"
  + "\tendfunction\n"
  + "endclass\n"
  + "\n"
  + "Check supports pre-waiving.")
public class Check_R_1141 extends OVMComplianceCheck {
  // When true, a field whose resolved element is a class is never collected, so it is never
  // reported.
  @CheckParameter(defaultValue = "false", type = CheckParameterType.BOOLEAN,
                  name = "skipFieldsOfClassType", required = CheckParameterRequired.OPTIONAL,
                  description = "When true, fields of class type do not require initialization.")
  private boolean skipFieldsOfClassType;

  // When true, rand and randc fields are never collected.
  @CheckParameter(defaultValue = "false", type = CheckParameterType.BOOLEAN,
                  name = "skipRandomFields", required = CheckParameterRequired.OPTIONAL,
                  description = "When true, random fields do not require initialization.")
  private boolean skipRandomFields;

  // Keyed by the parser path of the class declaration, so classes declared under the same path
  // share one set. A set emptied by the visitor stays in the map and simply yields no hits.
  private final Map<ParserPath, Set<RfField>> uninitializedFields;

  // constructor
  public Check_R_1141(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
    uninitializedFields = new HashMap<ParserPath, Set<RfField>>();
  }

  /**
   * Visits the local direct accesses on each statement and removes the assigned fields from
   * the uninitialized list
   */
  class ConstructorVisitor extends HidOperatorVisitor {
    /**
     * The class whose constructors are being walked; only assignments to fields enclosed by this
     * class are counted.
     */
    RfNamedElement scope;

    public ConstructorVisitor(HidOperatorQualifier[] qualifiers, RfNamedElement scope) {
      // checkElement passes null qualifiers; the flag is passed to the base visitor unchanged.
      super(qualifiers, false);
      this.scope = scope;
    }

    @Override
    public boolean visit(HidOperator operator) {
      // Only an assignment can initialize a field. Returning true skips this operator but keeps
      // the walk going.
      if (!operator.isAssignment())
        return true;
      // get the left-hand value
      IHidObject lhValue = operator.getLHValue();
      // An assignment with no resolvable left-hand value cannot be tied to a field.
      if (lhValue == null)
        return true;

      // The left-hand side must be an RfHid so that its element can be looked up.
      if (!(lhValue instanceof RfHid))
        return true;

      RfHid indexedHid = (RfHid) lhValue;

      // Assignments to locals, arguments or anything else that is not a field are ignored.
      if (!(indexedHid.getElement() instanceof RfField))
        return true;

      RfField field = (RfField) indexedHid.getElement();

      RfClass fldClass = field.getEnclosingScope(RfClass.class);
      // An assignment to a field enclosed by another class, such as a base class, does not count
      // for this class's set.
      if (!scope.equals(fldClass))
        return true;

      // The parser path used here is the one of the visited class declaration, as in
      // checkElement.
      Set<RfField> list = uninitializedFields.get(scope.getDeclaration().getParserPath());

      // With nothing left in the set, the remaining statements cannot change the result.
      if (list == null || list.isEmpty())
        return true;

      // Removing the field marks it as initialized. In the description's example, write_enable = 0
      // inside new removes write_enable, while read_enable stays and is reported.
      if (list.contains(field))
        list.remove(field);

      // Returning true on every path lets the walk reach all statements of the constructor.
      return true;
    }
  }

  @Override
  public void runCheck() {
    // The first phase must finish for every class before any reporting, because hits come only
    // from what is left in the map.
    for (RfNamedElement classElem : project.getAllNonXVMClasses())
      checkElement(classElem);

    // The second phase reports every field that no constructor assignment removed.
    Iterator<Map.Entry<ParserPath, Set<RfField>>> it = uninitializedFields.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<ParserPath, Set<RfField>> next = it.next();

      for (RfField member : next.getValue())
        addHit(member,
                         "Member '" + member.getFullName() + "' is not initialized upon declaration or in the constructor!");
    }
  }

  /** called for every included class */
  private void checkElement(RfNamedElement element) {
    // The map key comes from the declaration, so a class without one is skipped entirely.
    RfDefElement declaration = element.getDeclaration();

    if (declaration == null)
      return;

    ParserPath parserPath = declaration.getParserPath();

    // For a waived path no fields are collected, so nothing under that path is reported.
    if (project.getProjectWaivers().isPathWaived(parserPath, this))
      return;

    // Private fields are included in the list, so they also need initialization.
    List<RfField> fields = element.getFieldsWithPrefix("", 2, 1,
                                                       IRfNamedElement.AccessModifier.SHOW_PRIVATE);

    if (fields == null || fields.isEmpty())
      return;

    // The timeout is checked once per class that has fields.
    checkTimeout();

    for (RfField field : fields) {
      // A field with a declared initial value counts as initialized, and fields from embedded
      // covergroup definitions are exempt.
      if (field.getInitialValue(false) == null && !field.isFromEmbeddedCovergroupDef()) {
        if (skipFieldsOfClassType && LintUtils.resolveFieldElement(field) instanceof RfClass)
          continue;

        if (skipRandomFields && (field.isRand() || field.isRandc()))
          continue;

        // Virtual interface fields are skipped whatever the options are set to.
        if (field.getDataType() != null && field.getDataType().isVirtualInterface())
          continue;

        // The set for this path is created on first use and then reused by later fields and
        // classes with the same path.
        Set<RfField> list = uninitializedFields.get(parserPath);

        if (list == null) {
          list = new HashSet<RfField>();

          list.add(field);

          uninitializedFields.put(parserPath, list);
        } else {
          list.add(field);
        }
      }
    }

    // The set is read again because it may also hold fields from another class under the same
    // path, so the constructor walk can run even when this class added none.
    Set<RfField> list = uninitializedFields.get(parserPath);

    if (list == null || list.isEmpty())
      return;

    List<RfFunction> constructors = element.getConstructorsWithPrefix("",
                                                                      2,
                                                                      1,
                                                                      IRfNamedElement.AccessModifier.SHOW_PRIVATE);

    // With no constructors nothing can be removed, so every collected field of this class is
    // reported.
    if (constructors == null || constructors.isEmpty())
      return;

    // browse the constructors
    for (RfFunction constructor : constructors)
      constructor.visitHidObject(null, new ConstructorVisitor(null, element));
  }

  @Override
  public void unregisterCache() {
    // Clearing the map stops fields collected in one run from being reported in a later one.
    super.unregisterCache();
    this.uninitializedFields.clear();
  }

}
