/*
 * Backs one entry of the variables view by wrapping a parameter value and the evaluator scope it
 * belongs to. Each getValue call builds a new IntrpValue with a freshly formatted string and
 * stores it. getName reads the collection size from that stored value, so the size suffix appears
 * only after getValue has run. setValue(String) sends the edited text through the evaluator,
 * replaces the element value, marks the variable changed and fires a change event. equals and
 * hashCode use name, type name, scope evaluator and element value, which lets the stack frame
 * reuse instances across refreshes.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.Objects;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class IntrpVariable
  extends IntrpDebugElement
  implements IVariable, IIntrpLabelProvider
{
  private String            name;
  private String            typeName;
  private IValue            value;
  private IELParamValue     elementValue;
  private IIntrpEvaluator   evaluator;
  private boolean           valueChanged;
  private IHidEvaluator     hidEvaluator;
  /**
   * This stays null until setVariableType is called; getImage then returns the undecorated image.
   */
  private DVTXVariableType  variableType;

  public IntrpVariable(IDebugTarget target, String name, String typeName, IELParamValue elementValue,
      IHidEvaluator hidEvaluator, IIntrpEvaluator evaluator)
  {
    super(target);
    this.name = name;
    this.typeName = typeName;
    this.elementValue = elementValue;
    this.hidEvaluator = hidEvaluator;
    this.evaluator = evaluator;
    // Only setValue(String) sets this to true; the stack frame copies the flag from newly built
    // variables onto the instances it reuses.
    this.valueChanged = false;
  }

  @Override
  public String getModelIdentifier() {
    return getDebugTarget().getModelIdentifier();
  }

  @Override
  public void setValue(String expression) throws DebugException {
    try {
      if (expression != null) {
        // Surrounding whitespace is trimmed before resolution; a null expression is passed on
        // unchanged.
        expression = expression.trim();
      }
      // If resolveValue throws, neither the element value nor the changed flag is updated. The
      // error is logged and reported as a DebugException with a generic message.
      this.elementValue = evaluator.resolveValue(hidEvaluator, expression, name, this.elementValue);
      valueChanged = true;
      fireChangeEvent(DebugEvent.CLIENT_REQUEST);
    } catch (Exception e) {
      DVTLogger.INSTANCE.logError(e);
      throw new DebugException(new Status(IStatus.ERROR, "ro.evvono.dvt",
          "Fail to change variable value"));
    }
  }

  @Override
  public void setValue(IValue value) {
    // This only stores the value; the next getValue call overwrites this field.
    this.value = value;
  }

  @Override
  public boolean supportsValueModification() {
    return true;
  }

  @Override
  public boolean verifyValue(String expression) {
    // Every string is accepted here; a bad expression is caught when setValue(String) resolves it.
    return true;
  }

  @Override
  public boolean verifyValue(IValue value) {
    return false;
  }

  @Override
  public IValue getValue() {
    String value;
    // The scope evaluator formats the string when one is present; otherwise the element value
    // formats itself, so it must be non-null.
    if (hidEvaluator != null)
      value = hidEvaluator.debuggerGetValueString(name, this.elementValue);
    else
      value = this.elementValue.debuggerGetValueString(name, this.elementValue);
    // For class-typed values held by an XValueHolder, the value is backed by the holder found for
    // the class element, so its children come from that holder rather than from the type value.
    if (elementValue instanceof ELParamValues.ParamValueType
        && elementValue.getNamedElement() instanceof IRfClassElement
        && this.hidEvaluator instanceof XValueHolder) {
      IRfNamedElement element = elementValue.getNamedElement();
      XValueHolder valueHolder = (XValueHolder) this.hidEvaluator;
      XValueHolder classHolder = valueHolder.getFactory().findHolder(XNamedElement.create(element, null));
      this.value = new IntrpValue(getDebugTarget(), this, value, evaluator, classHolder);
    } else
      this.value = new IntrpValue(getDebugTarget(), this, value, evaluator, elementValue);
    return this.value;
  }

  @Override
  public String getName() {
    // For example, after getValue, a collection of three elements is shown as "q [size: 3]".
    if (this.value instanceof IntrpValue) {
      IntrpValue intrpValue = (IntrpValue) this.value;
      int collectionSize = intrpValue.getCollectionSize();
      if (collectionSize >= 0) {
        return name + " [size: " + collectionSize + "]";
      }
    }
    return name;
  }

  @Override
  public String getReferenceTypeName() {
    return typeName;
  }

  @Override
  public boolean hasValueChanged() {
    return this.valueChanged;
  }

  @Override
  public Image getImage() {
    Image image = evaluator.getImage((IHidEvaluator) elementValue);
    // Static members get the decorator overlaid at the top right of the base image; parent entries
    // replace the image entirely with the design-parent icon.
    if (variableType == DVTXVariableType.STATIC)
      return DVTImages.imageCache.getImage(
          new DecorationOverlayIcon(image, DVTImages.VARIABLES_VIEW_STATIC_MEMBERS_DECORATOR, IDecoration.TOP_RIGHT));
    if (variableType == DVTXVariableType.PARENT)
      return DVTImages.imageCache.getImage(DVTImages.VARIABLES_VIEW_DESIGN_PARENT);
    return image;
  }

  @Override
  public String getLabel() {
    return getName();
  }

  public void setValueChanged(boolean valueChanged) {
    this.valueChanged = valueChanged;
  }

  @Override
  public String toString() {
    return getLabel();
  }

  public IELParamValue getElementValue() {
    return elementValue;
  }

  public void setVariableType(DVTXVariableType variableType) {
    this.variableType = variableType;
  }

  public DVTXVariableType getVariableType() {
    return variableType;
  }

  @Override
  public int hashCode() {
    // This uses the same four fields as equals; value and valueChanged are left out, so a
    // refreshed variable with a new flag still matches its earlier instance.
    return Objects.hash(this.name, this.typeName, this.hidEvaluator, this.elementValue);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // The exact-class check means instances of a subclass never equal an IntrpVariable.
    if (getClass() != obj.getClass())
      return false;
    IntrpVariable other = (IntrpVariable) obj;
    return Objects.equals(name, other.name) && Objects.equals(typeName, other.typeName)
        && Objects.equals(hidEvaluator, other.hidEvaluator) && Objects.equals(elementValue, other.elementValue);
  }

}
