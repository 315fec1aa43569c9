/*
 * Reports hierarchical references whose hid resolves to a modport. runCheck hands one
 * LocalHidVisitor to the project's hid traversal. For each holder, setHolder stores the holder's
 * scope, and visit passes each hid through the waiver, file, access and element-kind filters
 * before reporting. checkModportHid dereferences scope, so setHolder must have run for the current
 * holder before visit is called.
 */
package ro.evvono.vlogdt.linter.rules;

import java.text.MessageFormat;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("24.2.23")
@CheckID("R.1352")
@CheckName("R.1352")
@CheckLabel(labels = { RuleLabel.MODPORT,
            RuleLabel.INTERFACE
})
@CheckTitle("Do not use modports in hierarchical paths")
@CheckDescription(
        "This check flags usages of modports in hierarchical paths.\n" +
        "It is recommended to pass the necessary interface references or signals explicitly through the module ports.\n" +
        "\n" +
        "Example:\n" +
        "\n" +
        "interface intf;\n" +
        "\tlogic a;\n" +
        "\tmodport drv (output a);\n" +
        "endinterface\n" +
        "\n" +
        "class driver;\n" +
        "\tvirtual intf vif;\n" +
        "\ttask foo;\n" +
        "\t\tvif.drv.a <= 0;\t\t// not allowed\n" +
        "\tendtask\n" +
        "endclass\n" +
        "\n" +
        "Check supports pre-waiving."
)
public class Check_R_1352 extends OVMComplianceCheck {

    // MessageFormat turns the doubled quotes into literal ones, so a modport named drv gives
    // "Modport 'drv' is used in hierarchical path!".
    private static final String MSG_MODPORT_IN_HIERARCHICAL_PATH = "Modport ''{0}'' is used in hierarchical path!";

	public Check_R_1352(OVMProject project, OVMComplianceCategory parentCategory) {
		super(project, parentCategory);
	}

	@Override
	public void runCheck() {

        // This local RfProject hides the check's project field only inside runCheck; the visitor
        // class below still uses the OVMProject field.
        RfProject project = this.project.getRfProject();
        // Without a project model there is nothing to traverse, and the check reports nothing.
        if (project == null) return;

        project.visitHidObject(project, new LocalHidVisitor());
    }

    private final class LocalHidVisitor extends RfHidVisitor {

        /**
         * Holds the scope of the holder currently being visited; it is overwritten on each
         * setHolder call.
         */
        RfNamedElement scope;

        public boolean checkModportHid(RfHid hid) {
            // Every exit from this method returns true, whether or not a hit was added.
            if (isIgnoredPath(parserPath)) return true;
            RfFileDef file = scope.getFile();
            // The scope's file decides: hids in scopes with no file, or in files the project
            // classes as OVM files, are skipped, as are hids that carry no accesses.
            if (file == null || project.isOVMFile(file.getName()) || !hid.hasAccesses())
                return true;
            boolean hasAccess = false;
            ListContainer whValues = hid.getAccesses();
            for (HidAccess access : (ListContainer<HidAccess>) whValues) {
                // At least one access of kind 0 is required; a hid whose accesses all have other
                // kinds is skipped.
                if (access.getAccessKind() == 0) {
                    hasAccess = true;
                    break;
                }
            }
            if (!hasAccess)
                return true;

            // The timeout is checked only for hids that passed the cheaper filters above.
            checkTimeout();

            if (!(hid.getElement() instanceof RfModport))
                return true;

            addHits(parserPath, hid, MessageFormat.format(MSG_MODPORT_IN_HIERARCHICAL_PATH, ((RfModport) hid.getElement()).getName()));
            return true;
        }

        @Override
        public void setHolder(IHidHolder holder) {
            // The holder is cast to RfHidHolder and its scope to RfNamedElement; a holder of
            // another type would throw ClassCastException.
            this.scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
        }

        @Override
        public boolean visit(IHidObject obj) {
            return checkModportHid((RfHid) obj);
        }
    }

    // A hid with no parser path is treated as ignored, the same as a waived path.
    public boolean isIgnoredPath(ParserPath path) {
        if (path == null) return true;
        return project.getProjectWaivers().isPathWaived(path, this);
    }
}
