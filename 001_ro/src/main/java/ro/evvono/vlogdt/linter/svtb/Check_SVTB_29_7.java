package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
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

    @CheckParameter(defaultValue = "", required = CheckParameterRequired.MANDATORY, type = CheckParameterType.CSL_STRING, name = "bannedVariables", description = "Comma separated list of fully qualified variables names.")
    HashSet<String> bannedVariables;

    @Override
    public void runCheck() {
        RfProject rfProject = project.getRfProject();
        // Passing null starts the hid traversal without a given root object.
        rfProject.visitHidObject(null, new RfHidVisitor() {

            @Override
            public boolean visitHidVariable(List<HidOccurrence> resolveName) {
                ParserPath parserPath = getPath();
                if (parserPath == null || isSkippedPath(parserPath)) {
                    return true;
                }

                checkTimeout();

                StringBuilder variablePath = new StringBuilder();
                // Element 0 is never added to the built name; the path grows from element 1
                // upwards.
                HidOccurrence last = resolveName.get(0);
                // Each later element is put in front, so the names are tried from shortest to
                // longest; for [x, b, a] the tries are "b" then "a.b".
                for (int i = 1; i < resolveName.size(); i++) {
                    HidOccurrence current = resolveName.get(i);
                    if (i > 1) {
                        variablePath.insert(0, ".");
                    }
                    variablePath.insert(0, current.getName());
                    // When visitNext refuses a step, the rest of this chain is dropped.
                    boolean visit = visitNext(current, last);
                    if (visit) {
                        if (bannedVariables.contains(variablePath.toString())) {
                            String message = "Banned variable '" + variablePath + "' used!";
                            // The hit goes on the element just before the one added last, and only
                            // the first banned prefix is reported.
                            createHidOccurrenceHit(last, message);
                            return true;
                        }
                    } else {
                        return true;
                    }
                    last = current;
                }

                return true;
            }

            @Override
            protected boolean isSkippedPath(ParserPath parserPath) {
                return Check_SVTB_29_7.this.isSkippedPath(parserPath);
            }
        });
    }

    private boolean isSkippedPath(ParserPath parserPath) {
        return project.getProjectWaivers().isPathWaived(parserPath, this);
    }
}
