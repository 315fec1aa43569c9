/*
 * Reports numeric literals above a configurable maximum, building on AbstractLiteralCheck.
 * runCheck first fills two per-path caches. One holds the occurrences of argument-value operators
 * and every operator nested in them, and is built only when exempt method names are configured.
 * The other, always built, holds the macro expansions found on each line. Only then does runCheck
 * hand over to the base check, whose hooks reportImplicit and isOperatorExcluded read those caches
 * to skip macro-body numbers and argument expressions. unregisterCache empties both maps.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IReparseElement;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("23.1.20")
@CheckID("R.1234")
@CheckName("R.1234")
@CheckLabel(labels = RuleLabel.LITERAL_VALUE)
@CheckTitle("Do not use big numerical literals")
@CheckDescription("""
	It's recommended that big numbers are defined as constants, macros or parameters. That way, the code is cleaner and it's easier to understand and maintain.
	
	Example:
	for (i = 0; i < 10000; i++);          // not allowed
	
	`define BIG_NUMBER 10000
	for (i = 0; i < `BIG_NUMBER; i++);    // allowed
	
	Check supports pre-waiving.""")
public class Check_R_1234 extends AbstractLiteralCheck
{

  /**
   * The comparison is inclusive: with the default, a literal of 1000 passes and 1001 is flagged.
   */
  @CheckParameter(name= "allowedMaximumValue", type= CheckParameterType.INTEGER, required = CheckParameterRequired.OPTIONAL, defaultValue = "1000", description = "Highest allowed value that doesn't require a separate declaration.")
  private int maxValue;

  /**
   * isExcludedFunction tests membership in this set with plain string equality, so names must
   * match exactly, including case.
   */
  @CheckParameter(name = "allowedMethodCallArguments", type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", description = "Comma separated list of full method names that can be called with literal values higher than <allowedMaximumValue>.")
  private Set<String> allowedMethodCalls;

  /**
   * Per parser path, the occurrences of each operator marked as an argument value and of each
   * operator nested inside one; filled only when allowedMethodCalls is non-empty.
   */
  private Map<ParserPath, Set<HidOccurrence>> argumentValueOccurrences = new HashMap<>();

  /**
   * Keyed by parser path, then by line; each line holds a set because several macro expansions can
   * be recorded on one line.
   */
  private Map<ParserPath, Map<Integer, Set<MacroCall>>> macroCallsByPath = new HashMap<>();

  public Check_R_1234(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {

     // This first pass serves only the exemptions; with no exempt names, isOperatorExcluded never
     // consults the map, so the pass is skipped.
     if (!allowedMethodCalls.isEmpty()) {
       project.getRfProject().visitHidObject(null, new HidOperatorVisitor(null, false) {
         @Override
         public boolean visit(HidOperator operator) {
           // Unmarked operators are ignored here. The operators nested in a marked one are still
           // collected below, so an operator deep inside an argument expression is covered too.
           if (!operator.hasQualifier(HidOperatorQualifier.IS_ARGUMENT_VALUE.value())) {
             return true;
           }
           Set<HidOccurrence> occSet = argumentValueOccurrences.get(parserPath);
           if (occSet == null) {
             occSet = new HashSet<>();
             argumentValueOccurrences.put(parserPath, occSet);
           }
           occSet.add(operator.getOccurrence());
           // The marked operator's own occurrence was added just above; flattening adds the
           // occurrence of each operator inside it.
           Set<IHidOperator> operators = HidUtils.flattenToOperators(operator);
           if (operators == null || operators.isEmpty())
             return true;
           for (IHidOperator elem : operators) {
             argumentValueOccurrences.get(parserPath).add(elem.getOccurrence());
           }
           return true;
         }
       });
     }

    // traverse the rf model and collect information on macro calls
    project.getRfProject().visitHidObject(null, new MacroDefVisitor());

    // Must run after both passes, since the hooks the base check calls read the caches they fill.
    super.runCheck();
  }

  @Override
  protected void reportImplicit(RfHidImplicit hid, ParserPath parserPath, int line, int offset) {
    // Only numeric implicit hids are considered; other kinds return without a hit.
    if (!hid.isNumber()) {
      return;
    }
    checkTimeout();
    // A literal produced by a macro expansion carries a last reparse element. It is checked only
    // when its text appears in one of that macro's parameters, so numbers written inside a macro
    // body are not reported at each use.
    IReparseElement reparseElement = hid.getLastReparseElement();
    if (reparseElement != null) {
      // A reparse element of another implementation offers no parameter list to test, so the
      // literal is skipped.
      if (!(reparseElement instanceof ReparseInfo.ReparseElement)) {
        return;
      }
      String[] params = ((ReparseInfo.ReparseElement) reparseElement).getReparseMacroParams();
      if (params.length == 0)
        return;
      if (isOutsideMacroParams(((ReparseInfo.ReparseElement) reparseElement), hid))
        return;
    }
    // A second test uses the expansions MacroDefVisitor recorded on this line. Only an expansion
    // at exactly this line and offset applies, and it suppresses the hit under the same parameter
    // rules as above.
    Map<Integer, Set<MacroCall>> call = macroCallsByPath.get(parserPath);
    Set<MacroCall> curSet = null;
    if (call != null)
      curSet = call.get(line);
    if (curSet != null) {
      for (MacroCall macroCall : curSet) {
        if (macroCall.getLine() != line || macroCall.getOffset() != offset)
          continue;
        ReparseInfo.ReparseElement element = macroCall.getElement();
        String[] params = element.getReparseMacroParams();
        if (params.length == 0)
          return;
        if (isOutsideMacroParams(element, hid))
          return;
      }
    }
    // A literal that cannot be parsed into a number is never reported.
    Number number = hid.parseNumberValue();
    if (number == null)
      return;
    float floatValue = number.floatValue();
    // A value equal to Float.MAX_VALUE is read again from the literal's text. If that text is not
    // a float, the value becomes 0, which with a non-negative maximum produces no hit.
    if (floatValue == Float.MAX_VALUE) {
      try {
        floatValue = Float.parseFloat(hid.getName());
      } catch (NumberFormatException e) {
        floatValue = 0f;
      }
    }
    // With the default maximum of 1000, a literal of 1000 returns here and 10000 goes on to be
    // reported.
    if (floatValue <= maxValue) {
      return;
    }

    // Whole values print without a fraction, so 10000.0f shows as 10000 while 1500.5 keeps its %s
    // form. Float precision means values above 2^24 can print rounded, e.g. 16777217 shows as
    // 16777216.
    String valueRepresentation = String.format("%s", floatValue);
    if (floatValue == (long)floatValue)
      valueRepresentation = String.format("%d", (long)floatValue);

    // The hit is reported at the literal's own line.
    addHit(parserPath, line, "Illegal usage of big numerical literal: '" + valueRepresentation + "'!", null);
  }

  /**
   * Returns false as soon as a processed parameter contains the literal's text, and true
   * otherwise. contains is a substring test, so literal 10 counts as inside a parameter reading
   * 100. The loop runs over the unprocessed list's length but indexes the processed list, so the
   * two arrays are expected to line up.
   */
  private boolean isOutsideMacroParams(ReparseInfo.ReparseElement reparseElement, RfHidImplicit hid) {
    String[] params = reparseElement.getReparseMacroParams();
    String[] unprocessedParams = reparseElement.getReparseMacroUnprocessedParams();
    for (int i = 0; i < unprocessedParams.length; i++) {
      if (params[i].contains(hid.getName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Visitor collecting macro calls per file and line
   */
  private class MacroDefVisitor implements IHidVisitor<IHidObject> {

    /**
     * Set by the traversal before visits; used as the outer key of macroCallsByPath.
     */
    private ParserPath path;

    @Override
    public void setParserPath(ParserPath path) {
      this.path = path;
    }

    @Override
    public boolean visit(IHidObject element) {
      // Excluded paths record nothing; the timeout check runs once per visited object that is not
      // excluded.
      if (isPathExcluded(path)) {
        return true;
      }
      checkTimeout();
      // Plain hids and operators are recorded the same way, keyed by their own occurrence; other
      // hid objects contribute nothing.
      if (element instanceof Hid) {
        IReparseInfo reparseInfo = ((Hid)element).getReparseInfo();
        HidOccurrence callOcc = ((Hid)element).getOccurrence();
        if (reparseInfo == null)
          return true;
        ReparseInfo.ReparseElement reparseElement = findReparseElement(reparseInfo);
        if (reparseElement == null)
          return true;
        // putIfAbsent creates the per-path map and the per-line set on first use; the set keeps
        // one entry per distinct element, line and offset.
        macroCallsByPath.putIfAbsent(path, new HashMap<>());
        macroCallsByPath.get(path).putIfAbsent(callOcc.getLine(), new HashSet<>());
        macroCallsByPath.get(path).get(callOcc.getLine()).add(new MacroCall(reparseElement, callOcc.getLine(), callOcc.getOffset()));
        return true;
      }
      if (element instanceof HidOperator) {
        IReparseInfo reparseInfo = ((HidOperator)element).getReparseInfo();
        HidOccurrence callOcc = ((HidOperator)element).getOccurrence();
        if (reparseInfo == null)
          return true;
        ReparseInfo.ReparseElement reparseElement = findReparseElement(reparseInfo);
        if (reparseElement == null)
          return true;
        macroCallsByPath.putIfAbsent(path, new HashMap<>());
        macroCallsByPath.get(path).putIfAbsent(callOcc.getLine(), new HashSet<>());
        macroCallsByPath.get(path).get(callOcc.getLine()).add(new MacroCall(reparseElement, callOcc.getLine(), callOcc.getOffset()));
        return true;
      }
      return true;
    }

    /**
     * Prefers the first entry of the reparse stack and falls back to the last reparse element when
     * the stack is empty. Other IReparseInfo implementations give null, and a null result means
     * nothing is recorded.
     */
    private ReparseInfo.ReparseElement findReparseElement(IReparseInfo reparseInfo) {
      if (reparseInfo instanceof ReparseInfo) {
        ReparseInfo.ReparseElement[] reparseStack = ((ReparseInfo) reparseInfo).getReparseStack();
        ReparseInfo.ReparseElement reparseElement;
        if (reparseStack.length != 0) {
          reparseElement = reparseStack[0];
        } else {
          reparseElement = ((ReparseInfo) reparseInfo).getLastReparseElement();
        }
        return reparseElement;
      }
      return null;
    }

    @Override
    public Class<IHidObject> getType() {
      return IHidObject.class;
    }

  }

  /**
   * Position of one macro expansion. equals and hashCode cover element, line and offset, so
   * repeated visits of the same spot collapse into one entry of a HashSet.
   */
  private static class MacroCall {
    private ReparseInfo.ReparseElement element;
    private int line;
    private int offset;

    public MacroCall(ReparseInfo.ReparseElement element, int line, int offset) {
      this.element = element;
      this.line = line;
      this.offset = offset;
    }

    public ReparseInfo.ReparseElement getElement() {
      return element;
    }

    public int getLine() {
      return line;
    }

    public int getOffset() {
      return offset;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof MacroCall)) {
        return false;
      }
      if (element.equals(((MacroCall) obj).element) && line == ((MacroCall) obj).line && offset == ((MacroCall) obj).offset) {
        return true;
      }
      return false;
    }

    @Override
    public int hashCode() {
      return Objects.hash(element, line, offset);
    }
  }

  @Override
  protected boolean onElement() {
    return true;
  }

  @Override
  protected boolean isExcludedFunction(String fct) {
    // Exact, case-sensitive match against the configured full method names.
    return allowedMethodCalls.contains(fct);
  }

  @Override
  protected boolean isOperatorExcluded(RfHidOperator hid, ParserPath path) {
    // An operator is excluded when the first pass recorded its occurrence for this path, that is,
    // when it is an argument value of any call or sits inside one. With no exempt names, nothing
    // is excluded.
    if (!allowedMethodCalls.isEmpty()) {
      if (argumentValueOccurrences.get(path) != null) {
        if (argumentValueOccurrences.get(path).contains(hid.getOccurrence()))
          return true;
      }
    }
    return false;
  }

  @Override
  public void unregisterCache() {
    // The base cache is released first, then both per-run maps are emptied so a later run starts
    // without stale paths.
    super.unregisterCache();
    this.argumentValueOccurrences.clear();
    this.macroCallsByPath.clear();
  }
}
