/*
 * Reports uses of variables whose dotted hierarchical names appear in bannedVariables. runCheck
 * walks the hid objects of the project with an anonymous RfHidVisitor. For each object on a
 * non-waived path, it builds longer and longer names by putting parent hid names in front, and
 * adds a hit at the first name found in the set; the visitor returns true for every object.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.model.reflection.RfProject;

@CheckVersion("17.1.26")
@CheckID("SVTB.29.7")
@CheckName("SVTB.29.7")
@CheckLabel(labels = {RuleLabel.BANNED_API, RuleLabel.FIELD})
@CheckTitle("Banned variables")
@CheckDescription("Do not use variables matched by <bannedVariables> parameter.\n\n" +
        "Check supports pre-waiving.")
public class Check_SVTB_29_7 extends OVMComplianceCheck {

    public Check_SVTB_29_7(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Mandatory; entries are compared by exact, case-sensitive string equality with names such as
    // env.cfg, so wildcards have no effect.
    @CheckParameter(defaultValue = "", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.CSL_STRING, name = "bannedVariables", description = "Comma separated list of fully qualified variables names.")
    HashSet<String> bannedVariables;

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        rfProject.visitHidObject(null, new RfHidVisitor() {

            @Override
            public boolean visit(IHidObject hidObject) {
                // parserPath is the visitor's current path; objects with no path, or on a waived
                // path, are skipped.
                if (parserPath == null || isSkippedPath(parserPath)) {
                    return true;
                }

                checkTimeout();

                StringBuilder variablePath = new StringBuilder();
                // The visited hid comes first and each parent hid is put in front, so the names are
                // tried from shortest to longest; for a.b the tries are "b" then "a.b".
                for (Hid current = (Hid) hidObject; current != null; current = current.getParentHid()) {
                    // A dot is added only once a name is already present. With bannedVariables =
                    // env.cfg and hid cfg under env, the tries are cfg and then env.cfg, which
                    // gives "Banned variable 'env.cfg' used!".
                    if (variablePath.length() > 0) {
                        variablePath.insert(0, ".");
                    }
                    // The loop casts to Hid, so it relies on the visited object and each of its
                    // parents being a Hid.
                    variablePath.insert(0, current.getName());
                    if (bannedVariables.contains(variablePath.toString())) {
                        String message = "Banned variable '" + variablePath + "' used!";
                        // The hit goes on the visited hid, and only the first banned name is reported.
                        addHit(parserPath, ((Hid) hidObject).getOccurrence(), message);
                        return true;
                    }
                }

                return true;
            }
        });
    }

    // Asks the project waivers whether this path is waived for this check.
    private boolean isSkippedPath(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
