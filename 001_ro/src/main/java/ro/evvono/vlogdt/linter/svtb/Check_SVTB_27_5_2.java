/*
 * Reports variables whose names are longer than a configurable number of characters. The inherited
 * check drives the walk and calls reportVariable for each variable; this class supplies only the
 * length test and the set returned by onElement.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * 27.5.2 DO NOT USE LONG VARIABLE NAMES
 *
 */
@CheckVersion("3.1")
@CheckID("SVTB.27.5.2")
@CheckName("SVTB.27.5.2")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING})
@CheckTitle("Do not use long variable names")
@CheckDescription("A variable name should not be a sentence! It should be a shorthand description of what is contained.\n"
                  + "If a variable name gets to long, it becomes difficult to use more than one variable in "
                  + "an operation on a single line of reasonable width.\n\n"
                  + "Examples:\n"
                  + "Not allowed: int m_number_of_opened_objects_in_system;\n"
                  + "Allowed: int m_num_open; // number of opened objects in system\n\n"
                  + "Check supports pre-waiving.")
public class Check_SVTB_27_5_2 extends AbstractAllVariablesCheck {

  // The limit is inclusive: names of exactly this many characters pass.
  @CheckParameter(
      name = "maxNofCharacters",
      description = "The maximum allowed number of characters.",
      type = CheckParameterType.INTEGER,
      defaultValue = "16",
      required = CheckParameterRequired.OPTIONAL
  )
  private int maxLength;

  public Check_SVTB_27_5_2(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  protected void reportVariable(RfNamedElement element, Set<RfField> setOfFields) {
    // The comparison is strict and counts every character, including prefixes and underscores.
    // With the default of 16, a 16-character name passes, while m_num_open_object (17 characters)
    // is reported.
    if (element.getName().length() > maxLength) {
      addHit(element, "Variable '" + element.getName() + "' has more than " + maxLength + " characters!");
    }
  }

  @Override
  protected Set<RfField> onElement() {
    // A new empty set is returned on each call, so no field set is shared between calls.
    return new HashSet<>();
  }
}
