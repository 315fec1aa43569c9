/*
 * Checks that driver classes hold handles only to a sequencer and a virtual interface, and that
 * each has both. runCheck resolves the library object, driver and sequencer base classes from the
 * project's library prefix, and it stops without hits if any of them is missing. It then walks the
 * driver subclass tree top-down. Classes found to hold an interface or sequencer handle are
 * recorded in two sets shared along one top-level driver's subtree. collectParentHandles reads
 * those sets, so a subclass inherits its ancestors' handles. Object-derived fields in driver
 * subclasses are reported, and so are drivers that lack a sequencer or interface handle both
 * directly and through their ancestors.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("20.1.5")
@CheckID("XVM.2.2.11")
@CheckName("XVM.2.2.11")
@CheckTitle("Driver should only have a handle to interface and sequencer")
@CheckDescription
  (
    "This check verifies that there are no other xvm_object handles in drivers except for "
      + "interfaces and sequencers.\n" +
    "It also checks that there is at least one interface and one sequencer in all drivers.\n\n" +
    "Check supports pre-waiving."
  )
@CheckLabel(labels =
  {
    RuleLabel.ARCHITECTURE,
    RuleLabel.DRIVER,
    RuleLabel.INTERFACE,
    RuleLabel.SEQUENCER,
    RuleLabel.VERIFICATION
  })
public class Check_2_2_11 extends OVMComplianceCheck
{

  // Filled from the comma-separated parameter; a non-library driver that descends from one of
  // these classes is skipped together with its whole subtree.
  @CheckParameter(
    name = "skipClassesExtendingBaseClasses",
    description = "Comma separated list of class full names. Classes extending the base classes will be skipped",
    required = CheckParameterRequired.OPTIONAL,
    type = CheckParameterType.CSL_STRING,
    defaultValue =
      ""
  )
  private Set<String> skipClassNames;

  public Check_2_2_11(
    OVMProject runningProject,
    OVMComplianceCategory category)
  {
    super(runningProject, category);
  }

  // Resolved again at the start of every runCheck; visitDriverHierarchy and collectParentHandles
  // read driverClass from here rather than receiving it.
  RfClass baseClass;
  RfClass driverClass;
  RfClass sequencerClass;
  private Set<RfClass> skipClasses;

  @Override
  public void runCheck()
  {
    // Each lookup joins the prefixed package name with the prefixed class name, so the same code
    // serves whichever library kind the project uses.
    baseClass =
      project.getRfProject().getClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::")
        + OVMUtils.getPrefixedName(project.getLibraryKind(), "_object"), true);

    if(baseClass == null)
    {
      return;
    }
    driverClass =
      project.getRfProject().getClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::")
        + OVMUtils.getPrefixedName(project.getLibraryKind(), "_driver"), true);

    if(driverClass == null)
    {
      return;
    }
    
    sequencerClass  = 
      project.getRfProject().getClass(OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::")
        + OVMUtils.getPrefixedName(project.getLibraryKind(), "_sequencer"), true);

    if(sequencerClass == null)
    {
      return;
    }

    // The children of the base driver are the starting points; deeper subclasses are reached by
    // the recursion in visitDriverHierarchy.
    Collection<RfClass> drivers = (Collection<RfClass>) driverClass.getChildren();

    if(drivers == null)
    {
      return;
    }

    skipClasses = new HashSet<>();
    // Names that do not resolve to a class are dropped without any message.
    for(String className: skipClassNames)
    {
      RfClass skipClass = project.getRfProject().getClass(className, true);
      if(skipClass != null)
      {
        skipClasses.add(skipClass);
      }
    }

    Set<RfClass> visitedClasses = new HashSet<>();
    // Seeding the set with the base driver keeps it from being visited again as one of its own
    // descendants.
    visitedClasses.add(driverClass);
    for(RfClass clazz: drivers)
    {
      RfFileDef file = clazz.getFile();

      if(file == null)
      {
        continue;
      }

      ParserPath parserPath = file.getParserPath();
      if(parserPath == null)
      {
        continue;
      }
      if((project.getProjectWaivers().isPathWaived(parserPath, Check_2_2_11.this) == true))
      {
        continue;
      }
      checkTimeout();
      // Library classes bypass the skip list and the visited set. User classes are first mapped to
      // their generic class, so several specializations of one parameterized class are checked
      // once.
      if((project.isOVMElement(clazz) == false))
      {
        if(LintUtils.hasAncestorIn(clazz, skipClasses) == true)
        {
          continue;
        }

        clazz = clazz.getGenericClass();

        if((visitedClasses.contains(clazz) == true))
        {
          continue;
        }
        else
        {
          visitedClasses.add(clazz);
        }
      }

      // Fresh handle sets for each top-level driver keep one subtree's handles from counting for
      // another.
      visitDriverHierarchy
      (
        clazz,
        new HashSet<RfNamedElement>(),
        new HashSet<RfNamedElement>(),
        visitedClasses
      );
    }
  }

  private void visitDriverHierarchy
  (
    RfClass drv,
    Set<RfNamedElement> visitedSequencerDrivers,
    Set<RfNamedElement> visitedIntDrivers,
    Set<RfClass> visitedClasses
  )
  {
    // When drv does not descend from the driver base, checkDriverFields only records its handles
    // and reports nothing.
    boolean isInstance = LintUtils.hasAncestor(drv, driverClass);
    checkDriverFields(drv, sequencerClass, baseClass, visitedSequencerDrivers, visitedIntDrivers,
        isInstance);
    // Children are filtered exactly as in runCheck, but the handle sets are passed on. Parents are
    // recorded before their children, which is what lets collectParentHandles find inherited
    // handles.
    Collection<RfClass> children = (Collection<RfClass>) drv.getChildren();

    if(children == null)
    {
      return;
    }

    for(RfClass clazz: children)
    {
      RfFileDef file = clazz.getFile();

      if(file == null)
      {
        continue;
      }
      ParserPath parserPath = file.getParserPath();
      if(parserPath == null)
      {
        continue;
      }
      if((project.getProjectWaivers().isPathWaived(parserPath, Check_2_2_11.this) == true))
      {
        continue;
      }
      checkTimeout();
      if((project.isOVMElement(clazz) == false))
      {
        if(LintUtils.hasAncestorIn(clazz, skipClasses) == true)
        {
          continue;
        }

        clazz = clazz.getGenericClass();

        if((visitedClasses.contains(clazz) == true))
        {
          continue;
        }
        else
        {
          visitedClasses.add(clazz);
        }
      }

      visitDriverHierarchy
      (
        clazz,
        visitedSequencerDrivers,
        visitedIntDrivers,
        visitedClasses
      );
    }
  }
  /**
   * Checks if the given driver has handles for both
   * sequencer and interface.
   *
   * @param drv - the driver to be checked
   */
  private void checkDriverFields
  (
    RfNamedElement drv,
    RfClass sequencer,
    RfClass intf,
    Set<RfNamedElement> visitedSequencerDrivers,
    Set<RfNamedElement> visitedIntDrivers,
    boolean isDriverSubClass
  )
  {
    boolean instanceSeq = false;
    boolean instanceInt = false;
    List<RfField> fields = drv.getFields();
    if(fields != null)
    {
      for(RfField field: fields)
      {
        // A virtual interface field counts as the interface handle. Every other field is judged by
        // the class of its type, and a field whose class cannot be found is skipped.
        if(field.isVirtualInterface() == true)
          instanceInt = true;
        else
        {
          RfClass fieldClass = LintUtils.getClassOfField(field);
          if(fieldClass == null)
            continue;
          // The sequencer test comes first, so a sequencer-derived field is never reported by the
          // object test below.
          if(LintUtils.hasAncestor(fieldClass, sequencer) == true)
            instanceSeq = true;
          else
          {
            // The intf parameter receives the library object class, so any other object-derived
            // field in a driver subclass is reported.
            if((isDriverSubClass == true && LintUtils.hasAncestor(fieldClass, intf) == true))
            {

              addHit(field, "Field of type " + fieldClass.getFullName() + " used in driver "
                                          + "'" + drv.getFullName() + "'!");
            }
          }
        }
      }
    }
    // The sets are updated before the subclass test, so descendants visited later can inherit
    // these handles.
    if(instanceInt)
    {
      visitedIntDrivers.add(drv);
    }
    if(instanceSeq)
    {
      visitedSequencerDrivers.add(drv);
    }

    if(isDriverSubClass == false)
    {
      return;
    }
    // Index 0 tells whether drv or an ancestor holds an interface handle, and index 1 whether one
    // holds a sequencer handle; drv's own flags are passed in as the starting values.
    List<Boolean> parents =
      collectParentHandles
      (
        drv,
        visitedSequencerDrivers,
        visitedIntDrivers,
        instanceInt,
        instanceSeq
      );
    Boolean ticher = parents.get(0);
    Boolean medahid = parents.get(1);

    // The branches are tried in order: both present ends the check, neither found anywhere gives
    // the combined message, and otherwise the missing one is named. Example: a driver with only a
    // virtual interface, and no ancestor holding a sequencer, gets index 0 true and index 1 false,
    // so the sequencer message is reported.
    if(ticher == true && medahid == true)
    {
      return;
    }
    else if(instanceSeq == false
            && instanceInt == false
            && ticher == false
            && medahid == false)
    {
      addHit(drv,"Driver "
                          + "'" + drv.getFullName() + "'"
                          + " does not have handle for sequencer and interface !");
    }
    else if(instanceSeq == false
            && medahid == false)
    {
      addHit(drv,"Driver "
                          + "'" + drv.getFullName() + "'"
                          + " does not have handle for sequencer!");
    }
    else if(instanceInt == false
            && ticher == false)
    {
      addHit(drv,"Driver "
                          + "'" + drv.getFullName() + "'"
                          + " does not have handle for interface!");
    }
  }

  // Climbs from the child's parent up to, but not including, the base driver, and turns a flag on
  // whenever an ancestor was recorded in the matching set. It returns the interface flag first and
  // the sequencer flag second. A class with no parent gets two false values, and the climb ends
  // early once both flags are true.
  private List<Boolean> collectParentHandles
  (
    RfNamedElement child,
    Set<RfNamedElement> visitedSequencerDrivers,
    Set<RfNamedElement> visitedIntDrivers,
    boolean ticher,
    boolean medahid
  )
  {
    List<Boolean> parents = new ArrayList<>();
    RfClass parent = ((RfClass)child).getParent();
    if(parent == null)
    {
      parents.add(false);
      parents.add(false);
      return parents;
    }

    while(parent != null && parent.equals(driverClass) == false)
    {
      // This test runs before the current parent is examined; stopping here gives the same result
      // as finishing the loop.
      if(ticher == true && medahid == true)
      {
        parents.add(true);
        parents.add(true);
        return parents;
      }
      if(visitedSequencerDrivers.contains(parent) == true)
        medahid = true;
      if(visitedIntDrivers.contains(parent) == true)
        ticher = true;
      parent = parent.getParent();
    }
    parents.add(ticher);
    parents.add(medahid);
    return parents;
  }
}
