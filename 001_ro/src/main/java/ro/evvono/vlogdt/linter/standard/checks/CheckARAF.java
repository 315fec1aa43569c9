/*
 * For each agent in an unwaived file, counts the fields whose declared type name equals the
 * library-prefixed "_active_passive_enum" name. It adds a hit when there is none and one more hit
 * for each match beyond the first. Whenever at least one exists, it also calls reportHit naming
 * the first match.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("3.1")
@CheckID("ARAF")
@CheckName("ARAF")
@CheckLabel(labels = {RuleLabel.ARCHITECTURE, RuleLabel.AGENT, RuleLabel.FIELD, RuleLabel.VERIFICATION})
@CheckTitle("Agent Has Active Field")
@CheckDescription("Verify that all agents have exactly one field of type xvm_active_passive_enum.\n\n" + "Check supports pre-waiving.")
public class CheckARAF extends OVMComplianceCheck {

  public CheckARAF(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {
    
    // The expected type name depends on the project's library kind and is matched against each
    // field's type by exact string comparison.
    String checkedEnumType = OVMUtils.getPrefixedName(project.getLibraryKind(), "_active_passive_enum");
    
    for (RfClass agentClass : project.agentClasses.values()) {
      
      checkTimeout();
      
      if (isFileExcluded(agentClass.getFile()))
        continue;

      List<RfField> fields = agentClass.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      
      // No fields at all gives the same message as having fields with no matching one.
      if (fields == null || fields.isEmpty()) {
        addHit(agentClass, "'" + agentClass.getName() + "' does not contain an " + checkedEnumType + " field");
      } else {
        RfField onlyField = null;
        for (RfField field : fields) {
          // Fields with no data type are skipped and never count as a match.
          if ((field.getDataType() != null) && checkedEnumType.equals(field.getDataType().getType())) {
            // Example: three matching fields give two "duplicate" hits, and onlyField stays the
            // first one.
            if (onlyField == null) {
              onlyField = field;
            } else {
              addHit(agentClass, "'" + agentClass.getName() + "' has duplicate " + checkedEnumType + " field");
            }
          }
        }
        
        if (onlyField == null) {
          addHit(agentClass, "'" + agentClass.getName() + "' does not contain an " + checkedEnumType + " field");
        } else {
          // This still runs after duplicates were reported, naming only the first matching field.
          reportHit(agentClass, "'" + agentClass.getName() + "' contains one " + checkedEnumType 
              + " field: '" + onlyField.getFullName() + "'.");
        }
      }
    }
  }

  
  // A class with no file is never waived; otherwise the project waivers decide by parser path.
  private boolean isFileExcluded(RfFileDef file) {
    if (file == null)
      return false;
    return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }


  

}
