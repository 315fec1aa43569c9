/*
 * Reports driver classes whose run-phase method never reaches, directly or through the functions
 * it calls, every method name returned by onElement(). runCheck first resolves the configured skip
 * names into skipClasses. It then filters the drivers: waived files, virtual drivers, drivers with
 * an ancestor in skipClasses and drivers without a local run-phase method are all skipped. For
 * each remaining driver, collectMandatoryCalls walks the call graph depth-first and gathers the
 * names it finds, and the names still missing are reported in one hit per driver. Subclasses
 * supply the name set through onElement() and decide through isMandatoryCall whether a call with a
 * matching name counts.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public abstract class AbstractMandatoryMethodsDriverRunPhase extends OVMComplianceCheck {

  /**
   * Names that do not resolve to a class in the project are dropped, so a misspelled name skips
   * nothing rather than failing the run.
   */
  @CheckParameter (name = "skipClassesExtendingBaseClasses",
      type = CheckParameterType.CSL_STRING,
      required = CheckParameterRequired.OPTIONAL,
      description = "Comma separated list of class full names. Classes extending the base classes will be skipped",
      defaultValue = "")
  private Set<String> skipClassNames;

  /**
   * Rebuilt from skipClassNames on every runCheck that has drivers, and read only inside that
   * run's driver loop.
   */
  private Set<RfClass> skipClasses;

  protected AbstractMandatoryMethodsDriverRunPhase(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  
  /**
   * Called many times per driver, so it should return the same set each time; the completeness
   * tests compare sizes, which only works because mandatoryCallsFound never holds a name outside
   * this set.
   */
  protected abstract Set<String> onElement();

  @Override
  public void runCheck() {
    // With no drivers the method returns before skipClasses is rebuilt, so it keeps whatever the
    // previous run left in it.
    if(project.driverClasses.isEmpty()) {
      return;
    }

    skipClasses = new HashSet<>();
    for(String skipClassName : skipClassNames) {
      RfClass rfClass = project.getRfProject().getClass(skipClassName, true);
      if(rfClass != null) {
        skipClasses.add(rfClass);
      }
    }

    for(RfClass driverClass : project.driverClasses.values()) {
      checkTimeout();
      
      if (isFileExcluded(driverClass.getFile()))
        continue;

      if (driverClass.hasVirtualQualifier())
        continue;
      
      if(LintUtils.hasAncestorIn(driverClass, skipClasses)) {
        continue;
      }

      // Only a run-phase method declared in the driver itself is examined; a driver that relies on
      // an inherited run method is skipped, not reported.
      RfFunction runFunction = driverClass.getLocalMember(RfFunction.class, project.getRunPhaseMethodName(), true);
      if (runFunction == null)
        continue;

      Set<String> mandatoryCallsFound = new HashSet<>();
      // A fresh visited set per driver means helper functions shared between drivers are walked
      // again for each driver.
      collectMandatoryCalls(driverClass, runFunction, new HashSet<RfFunction>(), mandatoryCallsFound);

      // Example: if onElement() is {a, b, c} and only a was found, the difference is {b, c} and
      // the message ends "does not call b, c in it's <run method>()"; the set order decides the
      // order of the names.
      if(mandatoryCallsFound.size() < onElement().size()) {
        Set<String> different = new HashSet<>();
        different.addAll(onElement());
        different.removeAll(mandatoryCallsFound);


        addHit(driverClass, 
            "Driver '" + ((RfNamedElement)driverClass).getName() + "' does not call " + String.join(", ", different)
            + " in it's " + project.getRunPhaseMethodName() + "()");
      }
    }
  }

  
  /**
   * Depth-first search over the functions called from localMember, adding to mandatoryCallsFound
   * each name from onElement() that isMandatoryCall accepts; the visited set bounds the walk on
   * recursive or mutually recursive calls.
   */
  private void collectMandatoryCalls(RfClass driverClass, RfFunction localMember, Set<RfFunction> functionsAlreadyChecked,
      Set<String> mandatoryCallsFound) {
    if(functionsAlreadyChecked.contains(localMember)) {
      return;
    }

    // The function is marked before its body is scanned, so a cycle back to it returns at once
    // instead of recursing forever.
    functionsAlreadyChecked.add(localMember);

    // All mandatory names are already found, so no further scanning can change the result.
    if (mandatoryCallsFound.size() == onElement().size())
      return;

    List<RfHid> hids =  LintUtils.collectHids(localMember, LintUtils.HidVisitorContext::getHid, this);
    for(RfHid hid : hids) {
      if (mandatoryCallsFound.size() == onElement().size())
        return;

      // A call whose name is mandatory is never descended into, even when isMandatoryCall rejects
      // it.
      if(onElement().contains(hid.getName())) {
        // the name matches a mandatory method; the subclass decides if it counts as a call
        if(isMandatoryCall(hid)) {
          mandatoryCallsFound.add(hid.getName());
        }
      } else {
        // follow calls to other functions, which may call the mandatory methods internally
        IRfNamedElement hidElement = hid.getElement();
        if(hidElement instanceof RfFunction) {
          RfFunction function = (RfFunction) hidElement;
          collectMandatoryCalls(driverClass, function, functionsAlreadyChecked, mandatoryCallsFound);
        }
      }
    }
  }

  /**
   * Decides whether a call whose name is in onElement() is counted as found.
   */
  protected abstract boolean isMandatoryCall(RfHid hid);

  /**
   * A class with no file is never treated as waived; otherwise the project waivers decide by the
   * file's parser path.
   */
  private boolean isFileExcluded(RfFileDef file) {
    if (file == null)
      return false;
    return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
  }
}
