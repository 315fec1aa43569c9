/*
 * Walks the class hierarchy below the project's test class and reports each class whose phase
 * methods (own or inherited) do not reach a call to the target function that the subclass picks.
 * checkClassTree recurses through children and passes the merged phase-method map downward.
 * reachesDirective scans function bodies with a LocalHidVisitor and follows called functions, and
 * it memoizes its results in checkedFunctions and matchingFunctions across every class of one run;
 * unregisterCache clears both. While scanning, any target call whose first argument is the literal
 * 0 is reported on its own. When a timeout setting is configured and its first part parses as an
 * integer, the whole check is skipped, and a value of zero adds one hit.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;

public abstract class AbstractTestDirectiveOrFunctionCall extends OVMComplianceCheck {

  /**
   * When true, a class whose phase methods do not reach the target gets a second search over its
   * private and protected functions and tasks before it is reported.
   */
  @CheckParameter(name = "allowMissingDirectiveOrMethodCall",
      type = CheckParameterType.BOOLEAN,
      required = CheckParameterRequired.OPTIONAL,
      defaultValue = "false",
      description = "When true the check will not fail if the directive or method call is missing but only " +
      "when the method is called after start_of_simulation phase.")
  private boolean allowMissingCall;


  protected AbstractTestDirectiveOrFunctionCall(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }


  /**
   * checkedFunctions holds every function already scanned and matchingFunctions those known to
   * reach the target; a function in the first set but not the second counts as not reaching it.
   * This includes a function still being scanned, so a recursive call back into it yields false.
   */
  private Set<RfFunction> checkedFunctions = new HashSet<>();
  private Set<RfFunction> matchingFunctions = new HashSet<>();

  /**
   * Only members with these names are taken as phase methods when a class is checked.
   */
  private static final Set<String> PHASE_METHOD_NAMES = new HashSet<>(Arrays.asList(
      new String[] { "new", "build_phase", "connect_phase", "end_of_elaboration_phase", "start_of_simulation_phase" }));


  @Override
  public void runCheck() {
    // Nothing is walked when a timeout setting is present and parses.
    if (isCheckDisabled())
      return;

    // get the test class
    RfClass testClass = project.testClass;
    if(testClass == null) {
      return;
    }

    // get first level of children
    Collection<RfClass> children = testClass.getChildren();
    if (children == null)
      return;

    // used for recursive parsing
    Set<RfClass> processedChildren = new HashSet<>();
    processedChildren.addAll(children);
    Set<RfClass> checkedChildren = new HashSet<>();
    checkedChildren.addAll(children);

    // run the check for each child in the test class
    for (RfClass child : children) {
      // The top-level children start with no inherited phase methods.
      checkClassTree(child, new HashMap<>(), checkedChildren, processedChildren);
    }
  }


  /**
   * Decides whether a called function is the call this check looks for.
   */
  protected abstract boolean isTargetFunction(RfFunction fn);

  /**
   * Returns the raw timeout setting; null or empty leaves the check enabled.
   */
  protected abstract String getTimeoutSetting();

  /**
   * Message used for a class whose methods never reach the target.
   */
  protected abstract String describeMissingCall(RfClass c);

  /**
   * Message added once when the timeout setting parses to zero.
   */
  protected abstract String reportTimeouts();

  /**
   * Builds the message for a target call whose first argument is 0, given the function's full
   * name.
   */
  protected abstract String formatCallName(String fullName);

  /**
   * Checks the class and its subclasses by resolving and looking into method calls found using the {@link RfHid} objects
   */
  private void checkClassTree(RfClass currentClass, Map<String, RfFunction> inheritedMethods, Set<RfClass> checkedChildren,
      Set<RfClass> processedChildren) {
    if (currentClass == null)
      return;

    // for classes without a file or waived ones, first process the children
    RfFileDef file = currentClass.getFile();
    // A fileless or waived class is not reported, and its own phase methods are not added; its
    // children receive the inherited map unchanged.
    if(file == null || project.getProjectWaivers().isPathWaived(file.getParserPath(), this)) {
      Collection<RfClass> children = currentClass.getChildren();
      if (children != null) {
        for (RfClass child : children) {
          if (!checkedChildren.contains(child)) {
            checkedChildren.add(child);
            checkClassTree(child, inheritedMethods, checkedChildren, processedChildren);
          }
        }
      }
      return;
    }

    // The timeout is checked only for classes that are actually examined.
    checkTimeout();

    // find methods from this class
    Map<String, RfFunction> methods = new HashMap<>();
    Collection<RfNamedElement> members = currentClass.getMembers();
    if (members != null) {
      for (RfNamedElement member : members) {
        if ((member instanceof RfFunction) && PHASE_METHOD_NAMES.contains(member.getName())) {
          methods.put(member.getName(), (RfFunction)member);
        }
      }
    }

    // add the extended methods. This will not override extra methods found in the current class
    if (inheritedMethods != null) {
      for (Map.Entry<String, RfFunction> entry : inheritedMethods.entrySet()) {
        // putIfAbsent lets this class's overrides win. Example: the parent map holds build_phase
        // and connect_phase, and this class declares build_phase, so methods ends up with this
        // class's build_phase and the parent's connect_phase.
        methods.putIfAbsent(entry.getKey(), entry.getValue());
      }
    }

    // check if any of phase methods contains the required method call
    boolean foundMethod = false;
    // One phase method that reaches the target is enough for the class to pass.
    for (RfFunction fnItem : methods.values()) {
      if (reachesDirective(fnItem)) {
        foundMethod = true;
        break;
      }
    }

    if (!foundMethod && !allowMissingCall) {
      addHit(currentClass, describeMissingCall(currentClass));
    }

    // if not found search for other local functions that may contain the call
    // this is done only if the parameter is true
    if (!foundMethod && allowMissingCall) {
      // The empty prefix collects every function and task matching the given access filters; the
      // task lists are returned as RfFunction and searched the same way.
      List<RfFunction> others = currentClass.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
      others.addAll(currentClass.getFunctionsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PROTECTED));
      others.addAll(currentClass.getTasksWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE));
      others.addAll(currentClass.getTasksWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PROTECTED));
      for (RfFunction fn : others) {
        if (reachesDirective(fn)) {
          foundMethod = true;
          break;
        }
      }
      if (!foundMethod)
        addHit(currentClass, describeMissingCall(currentClass));
    }

    // check if there other children to be processed
    Collection<RfClass> children = currentClass.getChildren();
    if (children == null)
      return;
    for (RfClass child : children) {
      if (!processedChildren.contains(child)) {
        processedChildren.add(child);
        checkClassTree(child, methods, checkedChildren, processedChildren);
      }
    }
  }


  /**
   * Memoized depth-first search. A cached positive result is returned before the null check, and
   * project OVM elements are never scanned and count as not reaching.
   */
  private boolean reachesDirective(RfFunction function) {
    if (matchingFunctions.contains(function))
      return true;
    if (function == null || checkedFunctions.contains(function) || project.isOVMElement(function))
      return false;

    checkedFunctions.add(function);

    // search for the target method call or methods that call it
    LocalHidVisitor visitor = new LocalHidVisitor();
    // The visitor records whether the body calls the target directly and which other functions it
    // calls.
    function.visitHidObject(project.getRfProject(), visitor);

    if (visitor.isFoundTarget()) {
      matchingFunctions.add(function);
      return true;
    }

    Set<RfFunction> invokedFunctions = visitor.getCalledFunctions();
    if (invokedFunctions != null) {
      for (RfFunction fn : invokedFunctions) {
        if (reachesDirective(fn)) {
          // Callers along a successful path are cached too, so later classes sharing them return
          // at once.
          matchingFunctions.add(function);
          return true;
        }
      }
    }
    return false;
  }


  /**
   * Returns true when the setting's first comma part is an integer. Example: "0" adds the
   * reportTimeouts() hit at the "none" path and disables; "100" disables silently; "abc" yields
   * null from parseCount and leaves the check enabled.
   */
  private boolean isCheckDisabled() {
    // do not perform the check if it's disabled
    String timeoutStr = getTimeoutSetting();
    if (timeoutStr == null || timeoutStr.isEmpty())
      return false;

    Long timeout = parseCount(timeoutStr);
    if (timeout == null)
      return false;

    if (timeout == 0) {
      addHit(new ParserPath("none"), 0, reportTimeouts(), null);
    }
    
    return true;
  }


  /**
   * Accepts one or two comma-separated parts but parses only the first. Example: "5,10" gives 5,
   * while "1,2,3" and "x" give null.
   */
  protected Long parseCount(String timeoutStr) {
    String[] parts = timeoutStr.split(",");

    if ((parts.length == 0) || (parts.length > 2))
      return null;

    if (!LintUtils.isIntegerLiteral(parts[0]))
      return null;
    Number number = DVTStringUtil.parseNumber(parts[0], null, false);
    if (number == null)
      return null;

    return Long.valueOf(number.longValue());
  }


  /**
   * Clearing the memo sets makes the next run rescan every function.
   */
  @Override
  public void unregisterCache() {
    super.unregisterCache();
    checkedFunctions.clear();
    matchingFunctions.clear();
  }
  
  /**
   * A new instance is made for each scanned function, so its found flag and call set describe only
   * that function.
   */
  private final class LocalHidVisitor implements IHidVisitor {
    /**
     * Location handed in through setParserPath and used for the hits raised on zero-argument
     * calls.
     */
    private ParserPath parserPath;
    private boolean foundTarget = false;
    private Set<RfFunction> calledFunctions = new HashSet<>();

    public boolean isFoundTarget() {
      return foundTarget;
    }

    public Set<RfFunction> getCalledFunctions() {
      return calledFunctions;
    }

    @Override
    public void setParserPath(ParserPath parserPath) {
      this.parserPath = parserPath;
    }

    public boolean visitHid(RfHid hid) {
      // Hids that are not method calls, and calls to predefined functions, are passed over while
      // the visit goes on.
      if (!hid.isMethodCall(false))
        return true;

      IRfNamedElement el = hid.getElement();
      if (!(el instanceof RfFunction) || el.isPredefined())
        return true;

      RfFunction fn = (RfFunction)el;

      if (isTargetFunction(fn)) {

        reportCall(hid, fn);

        foundTarget = true;
        // After this, calledFunctions is not extended even if visiting continues, because the
        // caller stops recursing once the target is found.
        return false;
      }
      if (!foundTarget)
        calledFunctions.add(fn);
      return true;
    }

    // reports the calls whose first argument is the number 0
    private void reportCall(RfHid hid, RfFunction fn) {
      // Only the first entry of each call's argument map is examined, and only when it is an
      // RfHidImplicit whose name is an integer literal. Example: an argument "0" is reported,
      // while "1" or a variable name is skipped.
      for (MethodCall c : MethodCallUtils.getMethodCalls(hid)) {
        Iterator<?> i = c.argumentValuesMapRaw.entrySet().iterator();
        if (i.hasNext()) {
          IHidObject o = (IHidObject) ((Map.Entry<?, ?>) i.next()).getValue();
          if (o instanceof RfHidImplicit) {
            String val = ((RfHidImplicit)o).getName();
            if (!LintUtils.isIntegerLiteral(val))
              continue;

            Number number = DVTStringUtil.parseNumber(val, null, false);
            if ((number == null) || (number.longValue() != 0L))
              continue;

            addHit(parserPath, c.occurrence, formatCallName(fn.getFullName()));
          }
        }
      }
    }

    @Override
    public Class<RfHid> getType() {
      return RfHid.class;
    }

    @Override
    public boolean visit(IHidObject object) {
      return visitHid((RfHid)object);
    }

  }

}
