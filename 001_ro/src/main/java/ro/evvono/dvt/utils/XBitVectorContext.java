/*
 * Wraps a parameter value in a bit vector context built on unsizedNumber and the value's named
 * element, and keeps the value for getValue.
 */
package ro.evvono.dvt.utils;

import ro.evvono.dvt.elaboration.model.IELParamValue;

public class XBitVectorContext extends BitVectorContext {
  public IELParamValue value;

  public XBitVectorContext(IELParamValue paramValue) {
    super(unsizedNumber, paramValue.getNamedElement(), null);
    value = paramValue;
  }

  public IELParamValue getValue() {
    return value;
  }
}
