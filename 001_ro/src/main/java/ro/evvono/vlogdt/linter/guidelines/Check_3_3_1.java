/*
 * Enforces a naming suffix on sequence classes by supplying AbstractNameCheck with two things: the
 * classes to examine, from onElement, and the message text, from suggestName. The base check's
 * suffix parameter is overridden to default to '_seq, _vseq' and made visible. Hits can be
 * corrected by the name autofix attached through CheckAutofix.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_XVM_Names;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1")
@CheckID("XVM.3.3.1")
@CheckName("XVM.3.3.1")
@CheckLabel( labels = { RuleLabel.NAME, RuleLabel.UVM_SEQUENCE, RuleLabel.CLASS,
        RuleLabel.STYLING, RuleLabel.VERIFICATION })

@CheckTitle("Sequence Class Name")

@CheckDescription(
        "The sequence class name must end with the '_seq' suffix.\n"
        + "\n"
        + "Examples for default suffix = '_seq':\n"
        + "class my_seq extends uvm_sequence endclass // allowed\n"
        + "class my_class extends uvm_sequence; endclass // not allowed\n"
        + "\n"
        + "Check supports auto-correcting.\n"
        + "Check supports pre-waiving.")

@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name = "suffix", defaultValue = "_seq, _vseq", isVisible = true)

public class Check_3_3_1 extends AbstractNameCheck {

    // Only forwards project and category to the base constructor.
    public Check_3_3_1(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    // Builds the hit message; e.g. element 'my_class' with wSuffixes '_seq, _vseq' gives "Sequence
    // 'my_class' must have one of the following suffixes: _seq, _vseq!".
    @Override
    protected String suggestName(RfNamedElement element, String wSuffixes) {
        return "Sequence '" + element.getName() + "' must have one of the following suffixes: "
                + wSuffixes + "!";
    }

    @Override
    protected Map<String, RfClass> onElement() {

        // Copies the project's sequence classes into a new map keyed by full name. LinkedHashMap
        // keeps the order in which they are visited, and a later class with the same full name
        // replaces an earlier one.
        Map<String, RfClass> map0 = project.sequenceClasses;
        Map<String, RfClass> map = new LinkedHashMap<String, RfClass>();
        for (RfClass rc : map0.values()) {
            // Classes recognised as library elements are left out, so only classes outside the
            // library have their names checked.
            if(project.isOVMElement((RfNamedElement) rc))
                continue;
            map.put(rc.getFullName(), rc);
        }
        return map;

    }

}
