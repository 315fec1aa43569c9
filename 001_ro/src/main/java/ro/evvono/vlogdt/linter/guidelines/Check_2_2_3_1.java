/*
 * Reports every analysis port declared in a class that descends from the library driver base
 * class. runCheck finds that base class and walks its subclass tree depth-first through an
 * override of checkAnalysisPortInClasses. The override recurses into each class's children before
 * reporting that class's own port fields. visitedDrivers is shared across the walk so each class
 * is examined once, and unregisterCache empties it between runs.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;

@CheckVersion("20.1.8")
@CheckID("XVM.2.2.3.1")
@CheckName("XVM.2.2.3.1")
@CheckTitle("Driver should not have analysis port")
@CheckDescription
(
  "Classes that extend from xvm_driver should not have analysis port"
  + " because, in some situations, this is not necessary.\n\n"
  + "Check supports pre-waiving."
)
@CheckLabel(labels =
{
  RuleLabel.ARCHITECTURE,
  RuleLabel.DRIVER,
  RuleLabel.ANALYSIS_PORT,
  RuleLabel.VERIFICATION}
)
public class Check_2_2_3_1 extends AbstractAnalysisPortCheck
{

  // Holds every class already examined, including the base driver itself, and keeps its contents
  // across runCheck calls until unregisterCache clears it.
  Set<RfClass> visitedDrivers = new HashSet<>();

  public Check_2_2_3_1(OVMProject runningProject, OVMComplianceCategory category)
  {
    super(runningProject, category);
  }

  @Override
  public void runCheck()
  {
    // The prefixed empty string is reused for both the package part and the class part of the
    // lookup name.
    String methodologyVersionShort = OVMUtils.getPrefixedName(project.getLibraryKind(), "");
    RfClass baseDriverClass = project.getRfProject()
                                  .getClass(methodologyVersionShort + "_pkg::" + methodologyVersionShort + "_driver"
                                            , true);
    if(baseDriverClass == null)
    {
      return;
    }

    Set<RfClass> children = baseDriverClass.getChildren();
    if(children == null)
    {
      return;
    }
    // Marking the base class as visited means it is never reported, even if it appears among its
    // own descendants.
    visitedDrivers.add(baseDriverClass);
    checkAnalysisPortInClasses(children, "driver");
  }

  @Override
  protected void checkAnalysisPortInClasses(Collection<RfClass> classes, String classType)
  {
    if(classes == null)
    {
      return;
    }

    for(RfClass genericClass: classes)
    {
      checkTimeout();
      // Null entries and classes already reached by another path are skipped; each class is marked
      // before recursing, so cycles in the child lists cannot loop.
      if(genericClass == null || visitedDrivers.contains(genericClass))
      {
        continue;
      }
      visitedDrivers.add(genericClass);
      RfClass clazz = genericClass;
      RfFileDef file = clazz.getFile();
      // A class without a file is skipped before the recursion, so its subclasses are not reached
      // through it.
      if(file == null)
      {
        continue;
      }
      // The recursion runs before the waiver test, so subclasses of a waived class are still
      // examined and reported.
      checkAnalysisPortInClasses(clazz.getChildren(), classType);
      if(project.getProjectWaivers().isPathWaived(file.getParserPath(), this) == true)
      {
        continue;
      }
      List<RfField> classFields = new ArrayList<>();
      // A null or empty result from the inherited search leaves nothing to report for this class.
      List<RfField> analysisFields = findAnalysisPortFields(clazz, classType, false);
      if(analysisFields != null && analysisFields.isEmpty() == false)
      {
        classFields.addAll(analysisFields);
      }
      for(RfField field: classFields)
      {
        // Example: a port field ap in driver my_drv gives the capitalized analysis-port name
        // followed by " 'ap' was found in driver 'my_drv'!".
        addHit(
                field,
                DVTStringUtil.capitalize(getAnalysisPortName())
                + " '" + field.getName()
                + "' was found in "
                + classType + " '"
                + genericClass.getName() + "'!");
      }
    }
  }

  @Override
  public void unregisterCache()
  {
    // Clearing the set after the superclass cleanup lets the next run examine every class again.
    super.unregisterCache();
    visitedDrivers.clear();
  }
}
