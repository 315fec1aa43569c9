/*
 * Wraps one debugger value, pairing the display string computed by the owning variable with the
 * underlying parameter value. The parameter value supplies the child variables, the collection
 * size and the renderings in other number bases. describeValue builds a multi-line text: the
 * actual value first, then one line per base in BASE_LABELS. getVariables passes the parameter
 * value's variable map to the evaluator, which builds the child IntrpVariable objects.
 * hasVariables returns false when there is no parameter value.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.VlogBitVector__structMemberInfo;

public class IntrpValue
  extends IntrpDebugElement
  implements IValue
{

  // regex pattern that matches hex literals with a one- or two-digit width
  private static final Pattern VALUE_PATTERN  = Pattern.compile("^(\\d{1,2}\\'h[0-9a-fA-FxXzZ?]+)$");
  private static final String  ACTUAL_VALUE_PREFIX = "Actual value : ";
  private static final String  INDENT              = "  ";
  private static final String  NEWLINE             = "\n";
  /**
   * The LinkedHashMap keeps insertion order, so describeValue always lists bases 2, 8, 10 and 16
   * in that order.
   */
  private static final Map<Integer, String> BASE_LABELS   = new LinkedHashMap<>();

  static {
    BASE_LABELS.put(2,  "Base  2: ");
    BASE_LABELS.put(8,  "Base  8: ");
    BASE_LABELS.put(10, "Base 10: " );
    BASE_LABELS.put(16, "Base 16: ");
  }

  private IntrpVariable     variable;
  private String            valueString;
  private IIntrpEvaluator   evaluator;
  private IELParamValue     paramValue;

  public IntrpValue(IDebugTarget target, IntrpVariable variable, String valueString, IIntrpEvaluator evaluator,
      IELParamValue paramValue)
  {
    super(target);
    this.variable = variable;
    this.valueString = valueString;
    this.evaluator = evaluator;
    this.paramValue = paramValue;
  }

  @Override
  public String getModelIdentifier() {
    return getDebugTarget().getModelIdentifier();
  }

  @Override
  public String getReferenceTypeName() throws DebugException {
    // Number values take their type name from the owning variable; every other kind is named by
    // the evaluator's display string for the parameter value.
    if (paramValue instanceof ELParamValues.ParamValueNumber)
      return variable.getReferenceTypeName();

    return evaluator.getDisplayString(paramValue);
  }

  @Override
  public String getValueString() throws DebugException {
    return valueString;
  }

  public boolean isEnumOrStruct() {
    // Enum elements qualify directly; element numbers qualify only when the number object is
    // struct-member bit-vector info. A null paramValue fails both instanceof tests and yields
    // false.
    if (paramValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element_Enum) {
      return true;
    } else if (paramValue instanceof ELParamValues.ParamValueNumber.ParamValueNumber_Element) {
      ELParamValues.ParamValueNumber.ParamValueNumber_Element paramValueNumber_Element =
          (ELParamValues.ParamValueNumber.ParamValueNumber_Element) paramValue;
      if (paramValueNumber_Element.getNumber() instanceof VlogBitVector__structMemberInfo) {
        return true;
      }
    }
    return false;
  }

  public String describeValue() {
    // With no target or a terminated one there is nothing live to show, so the result is empty.
    if (getDebugTarget() == null || getDebugTarget().isTerminated()) {
      return "";
    }
    String defaultValue = ACTUAL_VALUE_PREFIX + valueString;
    // Only hex literals of the matched form, or enum and struct values, get a breakdown. For
    // example, "8'hff" continues, while "255" returns "Actual value : 255".
    if (!VALUE_PATTERN.matcher(valueString).matches()
        && !isEnumOrStruct()) {
      return defaultValue;
    }
    
    if (paramValue == null) {
      return defaultValue;
    }
    
    BitVectorContext context = BitVectorContext.forElement(null, false);
    StringBuilder result = new StringBuilder(ACTUAL_VALUE_PREFIX);
    // Enum and struct values keep their formatted string as the headline; other values are
    // re-rendered in the radix chosen in the preferences.
    if (isEnumOrStruct()) {
      result.append(valueString);
      result.append(NEWLINE);
    } else {
      result = result
          .append(paramValue.toDisplayString(context, PrefConst.getParameterValueRadix(), false, false)).append(NEWLINE);      
    }
    // Each base then adds an indented line, such as "  Base 16: " followed by the value in base
    // 16.
    for (Map.Entry<Integer, String> otherBaseEntry : BASE_LABELS.entrySet()) {
        result
          .append(INDENT)
          .append(otherBaseEntry.getValue())
          .append(paramValue.toDisplayString(context, otherBaseEntry.getKey(), false, false))
          .append(NEWLINE);
    }
    return result.toString();
  }

  public void setValueString(String valueString) {
    this.valueString = valueString;
  }

  @Override
  public boolean isAllocated() throws DebugException {
    return false;
  }

  @Override
  public IVariable[] getVariables() throws DebugException {
    // Copying into a LinkedHashMap keeps the order in which the parameter value returned its
    // members.
    Map<DVTXVariableInfo, IELParamValue> variableMap = new LinkedHashMap<>();
    Map<DVTXVariableInfo, IELParamValue> paramValues = paramValue.debuggerGetVariables(false);
   
    if (paramValues != null) {
      variableMap.putAll(paramValues);
    }
    return evaluator.createVariables(paramValue, variableMap);
  }

  @Override
  public boolean hasVariables() throws DebugException {
    if (paramValue == null) {
      return false;
    }
    return paramValue.debuggerHasVariables(false);
  }
  
  /**
   * A negative size means the value is not a collection; IntrpVariable.getName then adds no size
   * suffix.
   */
  public int getCollectionSize() {
    return paramValue.debuggerCollectionSize();
  }
}
