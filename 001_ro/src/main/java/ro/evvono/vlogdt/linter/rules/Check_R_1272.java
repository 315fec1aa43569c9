/*
 * Checks the class names of virtual sequences against a configurable regular expression. runCheck
 * reads the project's sequence and sequence-item classes and stops if either is null. It then goes
 * through every XVM subclass of the sequence class, skipping classes whose file is waived. A class
 * gets a hit only when LintUtils.isParentSpecializedWithout accepts it for these two classes and
 * its simple name fails the pattern.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.ParserPath;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("23.2.28")
@CheckID("R.1272")
@CheckName("R.1272")
@CheckLabel(labels = { RuleLabel.NAME, RuleLabel.VIRTUAL_SEQUENCE, RuleLabel.VERIFICATION })
@CheckTitle("Virtual sequences class names should match a naming pattern")
@CheckDescription("Having a naming pattern for virtual sequences makes it easier to distinguish such sequences "
    + "from other sequences.\n"
    + "A virtual sequence is a sequence that extends xvm_sequence with the default parameter value (xvm_sequence_item)."
    + "\n\n"
    + "Examples when namePattern is '.*_vseq':\n\n"
    + "class foo_vseq extends xvm_sequence; // allowed\n"
    + "endclass\n\n"
    + "class foo extends xvm_sequence; // not allowed\n"
    + "endclass\n\n"
    + "Check supports pre-waiving.")
public class Check_R_1272 extends OVMComplianceCheck {
  
  // Declared as the namePattern check parameter, typed as a regex with default ".*_vseq"; runCheck
  // uses it without a null test.
  @CheckParameter(name = "namePattern",
  defaultValue = ".*_vseq",
  required = CheckParameterRequired.OPTIONAL,
  type = CheckParameterType.REGEX,
  description = "All virtual sequences must match this pattern.")
  private Pattern namePattern;

  // Reassigned at the start of each runCheck from project.sequenceItemClass.
  private RfClass sequenceBaseClass;
  
  public Check_R_1272(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }
  
  @Override
  public void runCheck() {

    sequenceBaseClass = project.sequenceItemClass;
    if(sequenceBaseClass == null) return;
    
    RfClass sequenceCls = project.sequenceClass;
    if(sequenceCls == null) return;

    // The same class as sequenceCls, read again from the project.
    Collection<RfClass> subclasses = project.getAllXVMSubClasses(project.sequenceClass);
    for (RfClass rfClass : subclasses) {
      
      checkTimeout();
      // The waiver applies to the whole file that declares the class, not to a single declaration.
      if(isExcludedFile(rfClass.getFile())) continue;
    
      // matches() needs the whole name to fit: foo_vseq matches ".*_vseq", but foo and
      // foo_vseq_base do not.
      Matcher m = namePattern.matcher(rfClass.getName());
      // Both conditions are needed: a subclass that fails the pattern but is rejected by
      // isParentSpecializedWithout, for example one that supplies its own item type, gets no hit.
      if(LintUtils.isParentSpecializedWithout(rfClass, sequenceCls, sequenceBaseClass) && !m.matches()) {
        addHit(rfClass, "Virtual sequence '" + rfClass.getFullName() + 
            "' does not match the '" + namePattern.toString() + "' naming pattern!");
      }
      
    }
  }

  private boolean isExcludedFile(RfFileDef file) {
    // A class with no file counts as not waived and is still checked.
    if(file == null) return false;
    ParserPath filePath = file.getParserPath();
    return project.getProjectWaivers().isPathWaived(filePath, this);
  }
}
