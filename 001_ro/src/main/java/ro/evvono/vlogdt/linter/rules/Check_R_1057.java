package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <b>Name:</b> Setters should refer the expected fields<br>
 * <b>Description:</b><br>
 * This check flags all setters where the corresponding field is not referred.
 * The name of the corresponding field is determined by removing the <prefix> from the method name.
 * <br>
 * Not allowed:
 * <pre>
 * function void set_x (int val); // field 'x' is not updated
 *   this.y = val;
 * endfunction
 * </pre>
 * Allowed:
 * <pre>
 * function void set_x (int val);
 *   this.x = val;
 * endfunction
 * </pre>
 * Check supports pre-waiving.
 */
@CheckVersion("21.1.40")
@CheckID("R.1057")
@CheckName("R.1057")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.FIELD})
@CheckTitle("Setters should refer the expected fields")
@CheckDescription("This check flags all setters where the corresponding field is not referred.\n" +
    "The name of the corresponding field is determined by removing the <prefix> from the method name.\n" +
    "\n" +
    "Not allowed:\n" +
    "function void set_x (int val); // field 'x' is not updated\n" +
    "\tthis.y = val;\n" +
    "endfunction\n" +
    "\n" +
    "Allowed:\n" +
    "function void set_x (int val);\n" +
    "\tthis.x = val;\n" +
    "endfunction\n" +
    "\n" +
    "Check supports pre-waiving.")
@CheckParameterOverride(name = "prefix", defaultValue = "set_")
public class Check_R_1057 extends AbstractMethodsCheck {

  // State shared with the inner visitor; it is reset on every checkFunction call, so checks must
  // not run concurrently on one instance.
  private String fieldName;
  private boolean fieldAccessed;

  public Check_R_1057(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  protected void checkFunction(RfFunction function, ParserPath parserPath) {
    // The setter's name is assumed to start with the prefix. For example, with prefix "set_",
    // set_x gives field name "x".
    if (function == null || parserPath == null) {
      return;
    }
    // get the corresponding field name
    fieldName = function.getName().substring(this.prefix.length());
    // reset field accessed
    fieldAccessed = false;
    // The visitor sets fieldAccessed when it finds an assignment to fieldName.
    function.visitHidObject(null, new LocalHidOperatorVisitor());
    if (!fieldAccessed) {
      addHit(function, "Field '" + fieldName + "' is never accessed inside " + LintUtils.describeElement((RfNamedElement) function) + "!");
    }
  }

  /**
   * Local hid operator visitor
   */
  public class LocalHidOperatorVisitor implements IHidVisitor {

    ParserPath parserPath;

    @Override
    public void setParserPath(ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    /**
     * Returning true keeps the traversal going; false is returned only once the target field is
     * found.
     */
    public boolean visitAssignment(RfHidOperator expr) {
      // ignore null
      if (expr == null) {
        return true;
      }
      // ignore hidden
      if (expr.isHidden()) {
        return true;
      }
      // filter out all none assignment expressions
      if (!expr.isAssignment()) {
        return true;
      }
      // get the left hand value
      IHidObject hidObject = expr.getLHValue();
      if (hidObject == null) {
        return true;
      }
      // test if the assignment is an RfHid object with correct name
      if (!(hidObject instanceof RfHid)) {
        return true;
      }
      RfHid hid = (RfHid) hidObject;
      String name = hid.getName();
      // Only the plain name of the left-hand side is matched, so this.x and a local named x are
      // both counted.
      if (!fieldName.equals(name)) {
        return true;
      }
      // here we have an assignment to what we were looking for
      fieldAccessed = true;
      return false;
    }

    @Override
    public Class<RfHidOperator> getType() {
      return RfHidOperator.class;
    }

    @Override
    public boolean visit(IHidObject ihido) {
      // The cast relies on getType restricting the objects visited to RfHidOperator.
      return visitAssignment((RfHidOperator) ihido);
    }
  }
}
