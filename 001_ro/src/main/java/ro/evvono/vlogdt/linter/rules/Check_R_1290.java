/*
 * Reports sequence classes that declare a parameter port list. runCheck gathers every subclass of
 * the project's sequence class. collectNonParameterized records the ones with no parameter in
 * their port list in the nonParameterizedSequences cache. Each class left after that cache is
 * removed from the gathered set gets a hit, and unregisterCache empties the cache.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

/**
 * If a sequence is to be parameterized, the parameters should be put into an object in the configuration database.
 * </br>
 * Examples:
 * </br>
 * {@code class my_sequence extends uvm_sequence; // allowed}
 * </br>
 * {@code endclass}
 * </br>
 * </br>
 * {@code class my_second_sequence#(type T) extends uvm_sequence; // not allowed}
 * </br>
 * {@code endclass}
 * </br>
 * </br>
 * Check supports pre-waiving.
 */
@CheckVersion("23.2.26")
@CheckID("R.1290")
@CheckName("R.1290")
@CheckLabel(labels = { RuleLabel.UVM_SEQUENCE, RuleLabel.PARAMETER, RuleLabel.CONFIG_DB, RuleLabel.VERIFICATION })
@CheckTitle("Do not have parameterized sequences")
@CheckDescription(""
        + "If a sequence is to be parameterized, the parameters should be put into an object in the configuration database."
        + "\n"
        + "\nExamples:"
        + "\n"
        + "\nclass my_sequence extends uvm_sequence; // allowed"
        + "\nendclass"
        + "\n"
        + "\nclass my_second_sequence#(type T) extends uvm_sequence; // not allowed"
        + "\nendclass"
        + "\n"
        + "\nCheck supports pre-waiving.")
public class Check_R_1290 extends OVMComplianceCheck {

    public Check_R_1290(OVMProject owner, OVMComplianceCategory category) {
        super(owner, category);
    }

    // collectNonParameterized fills this set and runCheck reads it; it is emptied only in
    // unregisterCache.
    private Set<RfClass> nonParameterizedSequences = new HashSet<>();

    @Override
    public void runCheck() {
        // Without a sequence base class the check reports nothing, not even a missing-class hit.
        if (project.sequenceClass == null) {
            return;
        }
        Set<RfClass> sequences = project.getAllXVMSubClasses(project.sequenceClass);
        if (sequences.isEmpty()) {
            return;
        }

        collectNonParameterized(sequences);

        // What remains are the sequences not recorded as non-parameterized.
        sequences.removeAll(nonParameterizedSequences);
        for (RfClass seq : sequences) {
            addHit(seq.getNamedElement(),
                    "Sequence '" + seq.getNamedElement().getName() + "' should not be parameterized!");
        }
    }

    private void collectNonParameterized(Set<RfClass> sequences) {
        for (RfClass seq : sequences) {
            checkTimeout();
            if (isIgnoredFile(seq.getFile())) {
                continue;
            }
            // Only a parameter in the parameter port list sets the flag, so parameters declared
            // elsewhere do not count; the loop stops at the first port-list parameter.
            List<RfField> paramList = seq.getParametersWithPrefix("", 384, 2, 1);
            boolean findParamInList = false;
            for (RfField param : paramList) {
                if (param.isInParameterPortList()) {
                    findParamInList = true;
                    break;
                }
            }
            // Example: class my_second_sequence#(type T) has T in its port list, so it is not
            // recorded and runCheck reports it. Class my_sequence has no such parameter, so it is
            // recorded and not reported.
            if (!findParamInList) {
                nonParameterizedSequences.add(seq);
            }
        }
    }

    private boolean isIgnoredFile(RfFileDef file) {
        // A class with no file is treated as not waived.
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
    }

    @Override
    public void unregisterCache() {
        // The base cleanup runs first, then the cached set is emptied so the next run does not see
        // entries left from this one.
        super.unregisterCache();
        nonParameterizedSequences.clear();
    }
}
