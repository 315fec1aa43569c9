/*
 * Runs in two passes. onElement visits every assignment operator, records each covergroup or
 * coverpoint that assigns option.at_least, and reports an assignment of the literal 1 unless
 * allowExplicitDefaultValue is set. reportMissingAtLeast then walks every scope element and
 * reports each covergroup or coverpoint missing from the recorded set. The set must be complete
 * before the second pass begins, which is why runCheck nests the calls. skipCoverpoints applies in
 * both passes, so coverpoints are neither recorded nor reported as missing.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

/**
 * Verifying the at_least option for each covergroup and each coverpoint and its value.
 */
@CheckVersion("21.1.27")
@CheckID("R.1012")
@CheckName("R.1012")
@CheckLabel(labels = {RuleLabel.COVERAGE, RuleLabel.COVERGROUP, RuleLabel.COVERPOINT, RuleLabel.OPTION, RuleLabel.VERIFICATION})
@CheckTitle("Set the at_least option of each covergroup and each coverpoint to a value different than 1")
@CheckDescription("""
        This rule checks that for each covergroup and each coverpoint the at_least option is set to a value different than 1.
        The default value of this option ensures that each state is hit at least once. Having each state hit multiple times can ensure that the state is tested for deadlock issues.

        Examples:
        covergroup cg1;
        \tcoverpoint x;
        \toption.at_least = 1;      // not allowed

        \tpoint: coverpoint x {
        \t\toption.at_least = 5;  // allowed
        \t}
        endgroup

        Check supports pre-waiving.""")

public class Check_R_1012 extends OVMComplianceCheck {
    // Read in both passes. When true, coverpoints are never recorded and never reported.
    @CheckParameter(name = "skipCoverpoints", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false",
            description = "When true, coverpoints are skipped.")
    private boolean skipCoverpoints;

    // Suppresses only the "value 1" hit. The element is still recorded, so it is not reported as
    // missing either.
    @CheckParameter(name = "allowExplicitDefaultValue", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.BOOLEAN, defaultValue = "false",
            description = "When true, the default value of the option is allowed if it is explicitly declared.")
    private boolean allowExplicitDefaultValue;

    /**
     * Constructor.
     */
    public Check_R_1012(OVMProject project, final OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // onElement runs fully first and returns the recorded set, which reportMissingAtLeast then
        // consumes.
        reportMissingAtLeast(onElement());
    }

    private Set<RfNamedElement> onElement() {
        final Set<RfNamedElement> coveredPoints = new HashSet<>();
        project.getRfProject().visitHidObject(project.getRfProject(),
                new HidOperatorVisitor(new HidOperatorQualifier[]{HidOperatorQualifier.IS_PATTERN_VALUE}, false) {
            @Override
            public boolean visit(HidOperator operator) {
                if (!operator.isAssignment()) {
                    return true;
                }

                // Waived operators are dropped before recording, so an at_least assignment in a
                // waived file does not count as setting the option.
                if (isPathChecked(parserPath)) {
                    return true;
                }

                IHidObject lhValue = operator.getLHValue();
                if (lhValue == null) {
                    return true;
                }

                if (lhValue instanceof RfHid == false) {
                    return true;
                }

                checkTimeout();

                RfHid hid = (RfHid) operator.getLHValue();
                // Matches only an assignment whose left hid is named at_least and whose parent hid
                // is named option, that is, option.at_least.
                if (!hid.getName().equals("at_least")) {
                    return true;
                }

                final Hid hidParent = hid.getParentHid();
                if (hidParent == null) {
                    return true;
                }

                if (!hidParent.getName().equals("option")) {
                    return true;
                }

                final IRfScopeElement hidParentElem = hidParent.getElement();
                if (hidParentElem == null) {
                    return true;
                }

                // The enclosing scope of the option element decides which covergroup or coverpoint
                // owns the assignment. A parent named option in any other scope is ignored.
                IRfScopeElement scope = hidParentElem.getEnclosingScope();
                if (!(scope instanceof RfCovergroup) && !(scope instanceof RfCoverpoint)) {
                    return true;
                }

                if (skipCoverpoints) {
                    if (scope instanceof RfCoverpoint) {
                        return true;
                    }
                }

                // Recorded before the value is examined, so an at_least assignment counts as set
                // whatever value it assigns.
                coveredPoints.add((RfNamedElement) scope);

                ListContainer rhValues = operator.getRHValues();
                // Only a single right-hand value that is an implicit literal whose text is exactly
                // "1" can raise a hit. For example, "5" passes, and so does any other spelling of
                // one.
                if (rhValues == null || rhValues.size() != 1) {
                    return true;
                }

                if (!(rhValues.get(0) instanceof RfHidImplicit)) {
                    return true;
                }

                if (!((RfHidImplicit) rhValues.get(0)).getName().equals("1")) {
                    return true;
                }

                if (allowExplicitDefaultValue) {
                    return true;
                }

                addHit(parserPath, operator.getOccurrence(), "option.at_least is set for " + LintUtils.describeElementKind((RfNamedElement) scope) +
                    " '" + ((RfNamedElement) scope).getName() + "' with value 1!");

                return true;
            }
        });
        return coveredPoints;
    }

    // Walks every scope element in the project. The lambda always returns true, so the walk
    // continues through every element. Any exception is caught, sent to the project and logged, so
    // a failure ends this pass without reaching runCheck's caller. Hits here are attached to the
    // element itself, not to a parser path.
    private void reportMissingAtLeast(Set<RfNamedElement> covered) {
        try {
            project.getRfProject().accept(iRfScopeElement -> {
                boolean isCovergroup = iRfScopeElement instanceof RfCovergroup;
                boolean isCoverpoint = iRfScopeElement instanceof RfCoverpoint;
                if (!isCovergroup && !isCoverpoint) {
                    return true;
                }

                if (skipCoverpoints) {
                    if (isCoverpoint) {
                        return true;
                    }
                }

                checkTimeout();

                // Elements recorded by onElement are skipped; the lookup uses HashSet equality on
                // the elements.
                if (covered.contains(iRfScopeElement)) {
                    return true;
                }

                String label = LintUtils.describeElementKind(iRfScopeElement);
                // The kind label is capitalized because it begins the message.
                String capitalizedLabel = DVTStringUtil.capitalize(label);
                addHit(iRfScopeElement, capitalizedLabel + " '" + iRfScopeElement.getName() + "' does not set the at_least option!");
                return true;
            });
        } catch(Exception ex) {
            project.notifyCheckException(this, ex);
            DVTLogger.INSTANCE.logError(ex);
        }
    }

    // Returns true when the operator should be skipped. A null path counts as waived, so operators
    // without a path are neither recorded nor reported.
    public boolean isPathChecked(ParserPath pp) {
        if (pp == null) {
            return true;
        } else {
            return project.getProjectWaivers().isPathWaived(pp, this);
        }
    }
}
