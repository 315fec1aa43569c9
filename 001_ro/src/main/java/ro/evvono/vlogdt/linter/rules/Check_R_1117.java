/*
 * Reports one hit for the whole project when no call to a methodology objection raise or drop
 * method is found outside the methodology library. The constructor builds the set of accepted
 * qualified method names once, from the project's library kind. runCheck then walks every HID in
 * the project with LocalHidVisitor. isObjectionMatch filters each HID and leaves the name test to
 * isObjectionCall. The visitor stops at the first match, and its flag decides whether the hit is
 * added.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * R.1117 Objections must be raised and dropped
 * <p>
 * The rule flags if there is no raised or dropped objection in the project.
 * <p>
 * Check supports pre-waiving.
 * 
 *
 */
@CheckVersion("21.1.52")
@CheckID("R.1117")
@CheckName("R.1117")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.OBJECTION, RuleLabel.VERIFICATION })
@CheckTitle("Objections must be raised and dropped")
@CheckDescription("The rule flags if there is no raised or dropped objection in the project.\n" +
                  "\n" +
                  "Check supports pre-waiving.")
@CheckReapplyDisable
public class Check_R_1117 extends OVMComplianceCheck {

  // Plain method names. isObjectionCall rejects any function whose simple name is neither of these
  // before it tries the qualified-name lookup.
  private static final String raiseMethodName = "raise_objection";
  private static final String dropMethodName = "drop_objection"; 
  
  // Qualified-name suffixes. The constructor passes each one through OVMUtils.prefixMethodology
  // and prepends the package prefix to build objectionNames. The phase pair is used only when the
  // library kind is 2.
  private static final String phaseRaiseName = "_phase.raise_objection";
  private static final String objectionRaiseName = "_objection.raise_objection";
  private static final String testDoneRaiseName = "_test_done_objection.raise_objection";

  private static final String phaseDropName = "_phase.drop_objection";
  private static final String objectionDropName = "_objection.drop_objection";
  private static final String testDoneDropName = "_test_done_objection.drop_objection"; 
  

  // LocalHidVisitor used in checking hid
  class LocalHidVisitor extends RfHidVisitor {

    /**
     * Set once, on the first objection call seen, and never reset, so one visitor instance serves
     * a single pass over the project.
     */
    private boolean objectionFound = false;

    public LocalHidVisitor() {
    }

    /**
     * Objection must be raised and dropped. Pre waived.
     *
     * @param hid
     *          an Hid object symbolizing a method object call
     * @return false once an objection call is found, to stop the visit
     */
    public boolean isObjectionMatch(RfHid hid) {
      // Returning true keeps the visit going, so each filter below only skips the current HID.
      // Waived paths are tested first, so calls in waived code never count as objections.
      if (isWaived(parserPath)) {
        return true;
      }

      /* only check HIDs for methods */
      if (!hid.isMethodCall(false))
        return true;

      checkTimeout();
      if (!(holder instanceof HidHolder)) {
        return true;
      }
      // get the scope of the hid
      IRfScopeElement scope = ((HidHolder) holder).getScope();
      if (scope == null) {
        return true;
      }
      if (!(scope instanceof RfNamedElement)) {
        return true;
      }
      // Calls made from inside a methodology library package are ignored, so only user code can
      // satisfy the rule.
      RfPackage enclosingScope = scope.getEnclosingScope(RfPackage.class);
      if (enclosingScope != null && project.isOVMElement(enclosingScope)) {
        return true;
      }

      if (!isObjectionCall(hid)) {
        return true;
      }
      objectionFound = true;
      // one objection call is enough, stop visiting
      return false;
    }

    boolean getObjectionFound() {
      return objectionFound;
    }

    @Override
    public boolean visit(IHidObject object) {
      // Any visited object that is not an RfHid would make this cast throw ClassCastException.
      return isObjectionMatch((RfHid) object);
    }

  }

  // qualified names of the methods that raise or drop an objection
  private Set<String> objectionNames;

  public Check_R_1117(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
    // With library kind 2 the set holds up to six names: the objection and test-done raise/drop
    // pairs plus the phase pair. Any other kind gets only the four objection and test-done names.
    int methodologyVersion = this.project.getLibraryKind();
    String prefix = OVMUtils.prefixMethodology(methodologyVersion, "_pkg::");
    objectionNames = new HashSet<>();
     
    if (methodologyVersion == 2) {
      objectionNames.add(prefix + OVMUtils.prefixMethodology(methodologyVersion, phaseRaiseName));
      objectionNames.add(prefix + OVMUtils.prefixMethodology(methodologyVersion, phaseDropName));
    }
    objectionNames.add(prefix + OVMUtils.prefixMethodology(methodologyVersion, objectionRaiseName));    
    objectionNames.add(prefix + OVMUtils.prefixMethodology(methodologyVersion, objectionDropName));
    objectionNames.add(prefix + OVMUtils.prefixMethodology(methodologyVersion, testDoneRaiseName));
    objectionNames.add(prefix + OVMUtils.prefixMethodology(methodologyVersion, testDoneDropName));   
  }

  @Override
  public void runCheck() {
    // Run LocalHidVisitor once for the entire project
    LocalHidVisitor rfLocalHidVisitor = new LocalHidVisitor();
    project.getRfProject().visitHidObject(null, rfLocalHidVisitor);

    if (!rfLocalHidVisitor.getObjectionFound()) {
      addHit(new ParserPath("none"), 0, "No objection is raised or dropped in project!", null);
    }
  }

  /**
   * Checks if the parserPath was waived
   */
  private boolean isWaived(ParserPath path) {
    // A null path is treated as not waived.
    if (path != null) {
      if (project.getProjectWaivers().isPathWaived(path, this)) {
        return true;
      }
    }
    return false;
  }

  private boolean isObjectionCall(RfHid hid) {
    // A call counts only if it resolves to an RfFunction named raise_objection or drop_objection
    // whose full name is in objectionNames. For example, a user class method that is also named
    // raise_objection passes the simple-name test but fails the full-name lookup.
    var element = hid.getElement();
    if (!(element instanceof RfFunction)) {
      return false;
    }

    RfFunction function = (RfFunction) element;
    String name = function.getName();
    if (name == null) {
      return false;
    }

    if (!raiseMethodName.equals(name) && !dropMethodName.equals(name)) {
      return false;
    }

    String qualifiedName = ((RfNamedElement)function).getFullName();
    if ((qualifiedName != null) && objectionNames.contains(qualifiedName)) {
      return true;
    }

    return false;

  }

}
