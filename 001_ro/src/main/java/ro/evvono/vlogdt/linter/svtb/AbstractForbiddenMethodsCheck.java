package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Checker for forbidden function or task calls.
 *
 */
public abstract class AbstractForbiddenMethodsCheck extends OVMComplianceCheck {

    protected String forbiddenKind="";

    protected AbstractForbiddenMethodsCheck(OVMProject ovmProject, OVMComplianceCategory category, String forbiddenKind) {
        super(ovmProject, category);
        this.forbiddenKind = forbiddenKind;
    }
    
    /**
     * Actual checker method that verifies if forbidden functions are called.
     */
    @Override
    public void runCheck() {
        // Visits every hierarchical identifier in the project; each hit is reported once per
        // matching call and the visitor always returns true so the walk never stops early.
        RfHidVisitor visitor = new RfHidVisitor() {

            public boolean checkHid(RfHid h) {
                // only method calls considered
                if (! h.isMethodCall(false)) {
                    return true;
                }
                
                // Called once per method call, before the name test, so the cost grows with all
                // calls, not only forbidden ones.
                checkTimeout();

                // first check the name only
                if (! isForbiddenName(h.getName())) {
                    // The cheap name test runs first so the scope lookup and casts below are done
                    // only for candidate names.
                    return true;
                }

                // then continue the check fully
                HidAccess prefix = h.getParentAccess();
                // A call with no prefix, or with a prefix whose access kind is not 0, is skipped;
                // only the prefix kind 0 is examined further.
                if ((prefix == null) || (prefix.getAccessKind() != 0)) {
                    return true;
                }

                RfNamedElement prefType = (RfNamedElement) prefix.getAssociatedType();
                // The associated type is cast to a scope without an instanceof test, so a prefix
                // type that is not an IRfScope throws here.
                if (!isForbiddenScope((IRfScope) prefType)) {
                    return true;
                }

                // The reported name is the printed prefix followed directly by the method name.
                String fullName = HidUtils.toNiceString(prefix) + h.getName();
                addHits(parserPath, h, "Forbidden " + forbiddenKind + " call '" + fullName + "'!");
                return true;
            }

            @Override
            public boolean visit(IHidObject obj) {
                return checkHid((RfHid) obj);
            }
        };

        project.getRfProject().visitHidObject(null, visitor);
    }

    /**
     * Verifies whether a function or task call is forbidden in a given scope.
     * 
     * @param prefType
     *            function or task call scope.
     * @return true if forbidden, false otherwise
     */
    protected abstract boolean isForbiddenScope(IRfScope prefType);

    /**
     * Filters out common task or function call names.
     */
    protected abstract boolean isForbiddenName(String name);
}
