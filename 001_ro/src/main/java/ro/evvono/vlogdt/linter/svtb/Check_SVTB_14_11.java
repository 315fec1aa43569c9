/*
 * Reports assertion-like statements (asserts, assumes, covers, expects and restricts) whose
 * enclosing scope chain contains one of the configured scope kinds. For each such element in the
 * project, runCheck skips those with no file, those in a waived path, and, when elementKinds is
 * set, those of an unlisted kind. For the rest, checkEnclosingScope climbs the enclosing scopes
 * upward, classifying each one through scopeKindName. The climb stops at the first listed scope,
 * which produces one hit, or at a null scope or a library, which produces none.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * <p>
 * Reports assertions placed inside the configured scopes.
 * </p>
 */
@CheckVersion("20.1.4")
@CheckID("SVTB.14.11")
@CheckName("SVTB.14.11")
@CheckLabel(labels = RuleLabel.ASSERTION)
@CheckTitle("Do not use assertions in scope.")
@CheckDescription("Do not use assertions in <scope>.\n"
        + "\n" + "Examples for scope = 'function':\n"
        + "function f()\n"
        + "\tassert_1: assert (a == b);  // not allowed\n"
        + "endfunction\n"
        + "\n"
        + "assert_1: assert (a != b); // allowed, outside function scope\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_SVTB_14_11 extends OVMComplianceCheck {

    public Check_SVTB_14_11(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    /**
     * Values are compared against the names produced by scopeKindName, so entries other than
     * function, task, module or class never match anything.
     */
    @CheckParameter(name = "scope",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "function, task, module",
            description = "Comma separated list of: function, task, module, class.")
    private HashSet<String> scopes = new HashSet<>();

    /**
     * An empty set means every kind is checked. Otherwise an element is kept when any listed kind
     * fits it, as decided by matchesElementKind.
     */
    @CheckParameter(name = "elementKind",
            type = CheckParameterType.CSL_STRING,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "",
            description = "Comma separated list of: concurrent_assert, concurrent_assume, concurrent_cover, "
                    + "expect, deferred_immediate_assert, "
                    + "simple_immediate_assert, immediate_assert, "
                    + "deferred_immediate_assume, simple_immediate_assume, immediate_assume, "
                    + "deferred_immediate_cover, simple_immediate_cover, immediate_cover, "
                    + "restrict. When empty, all kinds will be checked.")
    private HashSet<String> elementKinds = new HashSet<>();

    @Override
    public void runCheck() {
        // The cast below relies on every element returned here being an RfAssertExpect.
        for (RfNamedElement element : project.getAllAssertsExpects()) {
            RfAssertExpect assertExpect = (RfAssertExpect) element;

            RfFileDef fileDef = element.getFile();
            // Without a file there is no parser path to test against the waivers, so such elements
            // are skipped entirely.
            if (fileDef == null) {
                continue;
            }
            
            // This is the pre-waiving step: every element in a waived path is skipped before any
            // scope work is done.
            if (project.getProjectWaivers().isPathWaived(fileDef.getParserPath(), this)) {
                continue;
            }

            // With an empty elementKinds the match test is short-circuited and every kind passes.
            if (!elementKinds.isEmpty() && !matchesElementKind(assertExpect)) {
                continue;
            }

            checkTimeout();
            // The walk starts from the assertion's own enclosing scope; the assertion itself is
            // never classified.
            checkEnclosingScope(element, assertExpect.getEnclosingScope());
        }
    }

    /**
     * Returns true as soon as any configured kind fits, so the order of entries does not matter.
     * The broad kinds, such as immediate_assert, accept both deferred and simple forms. For
     * example, with elementKinds {simple_immediate_assert}, a deferred immediate assert has
     * isDeferred() true, so nothing fits and the element is skipped.
     */
    private boolean matchesElementKind(RfAssertExpect assertExpect) {
        for (String myKind : elementKinds) {
            if (myKind.equals("deferred_immediate_assert")
                    && assertExpect.isImmediateAssert() && assertExpect.isDeferred()) {
                return true;
            }
            if (myKind.equals("simple_immediate_assert")
                    && assertExpect.isImmediateAssert() && !assertExpect.isDeferred()) {
                return true;
            }
            if (myKind.equals("immediate_assert")
                    && assertExpect.isImmediateAssert()) {
                return true;
            }
            if (myKind.equals("concurrent_assert")
                    && assertExpect.isConcurrentAssert()) {
                return true;
            }

            if (myKind.equals("expect")
                    && assertExpect.isExpect()) {
                return true;
            }

            if (myKind.equals("deferred_immediate_assume")
                    && assertExpect.isImmediateAssume() && assertExpect.isDeferred()) {
                return true;
            }
            if (myKind.equals("simple_immediate_assume")
                    && assertExpect.isImmediateAssume() && !assertExpect.isDeferred()) {
                return true;
            }
            if (myKind.equals("immediate_assume")
                    && assertExpect.isImmediateAssume()) {
                return true;
            }
            if (myKind.equals("concurrent_assume")
                    && assertExpect.isConcurrentAssume()) {
                return true;
            }

            if (myKind.equals("deferred_immediate_cover")
                    && assertExpect.isImmediateCover() && assertExpect.isDeferred()) {
                return true;
            }
            if (myKind.equals("simple_immediate_cover")
                    && assertExpect.isImmediateCover() && !assertExpect.isDeferred()) {
                return true;
            }
            if (myKind.equals("immediate_cover")
                    && assertExpect.isImmediateCover()) {
                return true;
            }
            if (myKind.equals("concurrent_cover")
                    && assertExpect.isConcurrentCover()) {
                return true;
            }

            if (myKind.equals("restrict")
                    && assertExpect.isRestrict()) {
                return true;
            }

        }
        // Reached when no entry fits, including when every entry is an unrecognised name.
        return false;
    }

    /**
     * Recursion ends at a null scope or at an RfLibrary. Neither is ever reported, even if
     * 'module' or another kind is listed.
     */
    private void checkEnclosingScope(RfNamedElement assertion, RfNamedElement enclosingScope) {
        if (enclosingScope == null || enclosingScope instanceof RfLibrary) {
            return;
        }
        String scopeKName = scopeKindName(enclosingScope);
        // For example, take an assertion inside function f inside module m, with scopes {module}.
        // f maps to "function", which is not listed, so the walk climbs. m maps to "module",
        // giving the hit "Assertion used in module: 'm'". Only the innermost listed scope is
        // reported, once per assertion.
        if (scopeKName != null && scopes.contains(scopeKName)) {
            addHit(assertion, "Assertion used in " + scopeKName + ": '" + enclosingScope.getName() + "'");
            return; //found, no need to look up recursively 
        }
        // Scopes that are unlisted, or that scopeKindName cannot classify, are climbed through
        // rather than ending the search.
        checkEnclosingScope(assertion, enclosingScope.getEnclosingScope());
    }

    /**
     * RfFunction covers both tasks and functions and is split with isTask(). Any element that is
     * not a function, module or class yields null, and the scope walk passes over it.
     */
    private String scopeKindName(IRfNamedElement scopeElement) {
        //function/task
        if (scopeElement instanceof RfFunction) {
            if (((RfFunction) scopeElement).isTask()) {
                return "task";
            } else {
                return "function";
            }
        }
        if (scopeElement instanceof RfModule) {
            return "module";
        }

        if (scopeElement instanceof RfClass) {
            return "class";
        }

        return null;
    }
}
