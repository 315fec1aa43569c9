/*
 * Reports every field declared with a real type by walking the project's element tree with a
 * visitor. Fields that are predefined, anonymous, or lack a declaration, scope or file are passed
 * over, as are fields on a waived or null path. Each remaining real-typed field gets one hit per
 * declaration.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("21.1.20")
@CheckID("R.1002")
@CheckName("R.1002")
@CheckLabel(labels = { RuleLabel.DESIGN, RuleLabel.SYNTHESIS })
@CheckTitle("Do not declare real variables")
@CheckDescription("This check verifies that there are no real variables declared in the project.\n"
    + "Objects with real values have no physical equivalent and therefore may not be synthesizable.\n\n"
    + "Examples:\n"
    + "real a; // not allowed\n"
    + "real b; // not allowed\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1002 extends OVMComplianceCheck {

    public Check_R_1002(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        rfProject.accept(visitor);
    }

    // Returns true in every skip case and false once hits have been added for a real-typed field.
    IRfNamedElementVisitor visitor = element -> {

        if (!(element instanceof RfField)) {
            return true;
        }

        if (element.isPredefined()) {
            return true;
        }

        if (element.isAnonymous()) {
            return true;
        }

        if (element.getDeclaration() == null) {
            return true;
        }

        if (element.getEnclosingScope() == null) {
            return true;
        }

        // The timeout is checked only for fields that passed the cheaper filters, before the type
        // lookup.
        checkTimeout();
        if (!isRealType(element)) {
            return true;
        }
        if (element.getFile() == null) {
            return true;
        }
        ParserPath parserPath = element.getFile().getParserPath();
        if (isExcludedPath(parserPath)) {
            return true;
        }

        // Every hit uses the file's path but each declaration's own start line; with onElement
        // empty, the message reads "Variable 'a' is declared with real type!".
        for (RfDefElement definition : element.getDeclarations()) {
            addHit(parserPath, definition.getStartLine(), "Variable '" + element.getName() + "' is declared with" + onElement() + " real type!",
                definition.getReparseInfo());
        }

        return false;
    };

    // Delegates to hasRealType; both are public and can be overridden.
    public boolean isRealType(RfNamedElement element) {
        return hasRealType(element);
    }

    public boolean hasRealType(RfNamedElement element) {
        // True when the field's full type data names real; false when no type data is found.
        LintUtils.FullTypeData typeData = LintUtils.fullTypeData((RfAssociatedType) element);
        if (typeData != null && typeData.getType().containsTypeName("real")) {
            return true;
        }
        return false;
    }

    public String onElement() {
        return "";
    }

    // A null path counts as excluded, so fields without a parser path are never reported.
    public boolean isExcludedPath(ParserPath parserPath) {
        if (parserPath == null) {
            return true;
        }

        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
