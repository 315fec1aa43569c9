/*
 * Applies the shared naming rule to sequencer classes. The suffix parameter, visible and
 * defaulting to _sequencer, gives the required ending, and project.sequencerClasses supplies the
 * classes to test. suggestName builds the message for a class that fails. An autofix class is
 * registered through the CheckAutofix annotation.
 */
package ro.evvono.vlogdt.linter.guidelines;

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

/**
 * Check for Sequencer Class Name XVM.2.4.1
 *
 */
//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.2.4.1")
@CheckName("XVM.2.4.1")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.CLASS, RuleLabel.SEQUENCER, RuleLabel.STYLING, RuleLabel.VERIFICATION })
@CheckTitle("Sequencer Class Name")
@CheckDescription("A sequencer class name must end with the '_sequencer' suffix.\n" +
    "\n" + "Examples for default suffix = '_sequencer':\n" +
    "class my_sequencer extends uvm_sequencer #(uvm_sequence_item); endclass // allowed\n" +
    "class my_class extends uvm_sequencer #(uvm_sequence_item); endclass // not allowed\n" +
    "\n" + "Check supports auto-correcting.\n" + "Check supports pre-waiving.")
@CheckAutofix(Autofix_XVM_Names.class)
@CheckParameterOverride(name="suffix",defaultValue="_sequencer", isVisible=true)
//@formatter:on
public class Check_2_4_1 extends AbstractNameCheck {

  public Check_2_4_1(final OVMProject project, final OVMComplianceCategory parent) {
    super(project, parent);
  }

  @Override
  protected String suggestName(RfNamedElement rfElem, String suff) {
    // For example, a class my_class with suff "_sequencer" gives: Sequencer 'my_class' must have
    // one of the following suffixes: _sequencer! The suff text is inserted exactly as passed, so
    // its form decides how several suffixes read.
    return "Sequencer '" + rfElem.getName() + "' must have one of the following suffixes: " + suff + "!";
  }

  @Override
  protected Map<String, RfClass> onElement() {
    // The project's map of sequencer classes is returned as is; its contents decide which classes
    // are checked.
    return project.sequencerClasses;
  }

}
