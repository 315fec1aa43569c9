/*
 * Configures the shared base-class rule for sequencers. The element kind is "sequencer", and the
 * classes checked are those matched by the sequencerClassNamePattern parameter. The required base
 * class comes from the baseClass parameter, which defaults to xvm_pkg::xvm_sequencer.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.Collection;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParametersOverrides;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfClass;

/**
 * Check for sequencer base class XVM.2.4.2
 *
 */
//@formatter:off
@CheckVersion("3.1")
@CheckID("XVM.2.4.2")
@CheckName("XVM.2.4.2")
@CheckLabel(labels = { RuleLabel.BASE_CLASS, RuleLabel.SEQUENCER, RuleLabel.VERIFICATION })
@CheckTitle("Sequencer Base Class")
@CheckDescription("A sequencer must extend the xvm_sequencer base class typed to the item that you wish to randomize.\n"
    + "\n" + "Check supports pre-waiving.")
@CheckParametersOverrides({ 
  @CheckParameterOverride(name="baseClass", defaultValue="xvm_pkg::xvm_sequencer"),
  @CheckParameterOverride(name="sequencerClassNamePattern", isVisible=true)
})
//@formatter:on
public class Check_2_4_2 extends AbstractBaseClassCheck {

  public Check_2_4_2(final OVMProject project, final OVMComplianceCategory parent) {
    super(project, parent);
  }

  @Override
  protected String onElement() {
    return "sequencer";
  }

  @Override
  protected Collection<RfClass> getComponentClasses() {
    // getClassesByParam returns a map, and only its class values are passed on, so the keys play
    // no part in the check.
    return getClassesByParam("sequencerClassNamePattern").values();
  }

  @Override
  protected RfClass reportTimeouts() {
    // An empty baseClass parameter falls back to project.sequencerClass. Otherwise the named
    // class, such as xvm_pkg::xvm_sequencer, is looked up in the reflection project by its scoped
    // name.
    if (!baseClass.isEmpty()) {
      return project.getRfProject().getClass(baseClass, true);
    } else {
      return project.sequencerClass;
    }
  }

}
