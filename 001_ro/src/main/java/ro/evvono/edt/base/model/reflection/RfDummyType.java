/*
 * A placeholder type model that holds only a project and an element name and answers every query
 * with nothing. Each override returns null, isInGlobal returns false, and setTransientDeterminant
 * discards its argument. Code holding an RfDummyType therefore gets no fields, methods, events,
 * expects, variables, arguments, enums, implicit variables, determinant or signature from it, and
 * must cope with null results.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedField;

public class RfDummyType extends RfType {

  /**
   * The project and element name go to the RfType constructor; this class adds no fields of its
   * own.
   */
  public RfDummyType(final RfProject project, final String elementName) {
    super(project, elementName);
  }

  @Override
  public String getContextType() {
    return null;
  }

  @Override
  public Determinant getDeterminant() {
    return null;
  }

  /**
   * The argument is dropped, so a later getTransientDeterminant call still returns null rather
   * than the value set here.
   */
  @Override
  public void setTransientDeterminant(final Determinant determinant) {
  }

  @Override
  public Determinant getTransientDeterminant() {
    return null;
  }

  /**
   * Returns null rather than an empty list, so a caller that loops over the result must test for
   * null first.
   */
  @Override
  public List<RfField> getFieldsWithPrefix(final String packageName,
      final RfStruct callerStruct, final int contextType, final String fieldPrefix,
      final int accessModifiers) {
    return null;
  }

  @Override
  public RfField getFieldWithPrefix(final String packageName, final RfStruct callerStruct,
      final int contextType, final String fieldName, final int accessModifiers) {
    return null;
  }

  @Override
  public List<RfMethod> getMethodsWithPrefix(final String packageName,
      final RfStruct callerStruct, final int contextType, final String methodPrefix,
      final int accessModifiers) {
    return null;
  }

  @Override
  public RfMethod getMethodWithPrefix(final String packageName, final RfStruct callerStruct,
      final int contextType, final String methodName, final int accessModifiers) {
    return null;
  }

  @Override
  public List<RfEvent> getEventsWithPrefix(final String packageName,
      final RfStruct callerStruct, final int contextType, final String eventPrefix,
      final int accessModifiers) {
    return null;
  }

  @Override
  public RfEvent getEventWithPrefix(final String packageName, final RfStruct callerStruct,
      final int contextType, final String eventName, final int accessModifiers) {
    return null;
  }

  @Override
  public List<RfExpect> getExpectsWithPrefix(final String packageName,
      final RfStruct callerStruct, final int contextType, final String prefix,
      final int accessModifiers) {
    return null;
  }

  @Override
  public RfExpect getExpectWithPrefix(final String packageName, final RfStruct callerStruct,
      final int contextType, final String expectName, final int accessModifiers) {
    return null;
  }

  /**
   * Line offset, context type and prefix are all ignored, so no variable is found at any position.
   */
  @Override
  public List<RfVar> getVariablesWithPrefix(final int lineOffset, final int contextType,
      final String varPrefix) {
    return null;
  }

  @Override
  public RfVar getVariableWithPrefix(final int lineOffset, final int contextType,
      final String varName) {
    return null;
  }

  @Override
  public List<RfArg> getArgumentsWithPrefix(final int contextType, final String argPrefix) {
    return null;
  }

  @Override
  public RfArg getArgumentWithPrefix(final int contextType, final String argName) {
    return null;
  }

  @Override
  public List<RfEnum> getEnumsWithPrefix(final int contextType, final String elemName) {
    return null;
  }

  @Override
  public RfEnum getEnumWithPrefix(final int contextType, final String elemName) {
    return null;
  }

  @Override
  public RfMeImplicitVariable getMeImplicitVariable(final int contextType, final String meStr) {
    return null;
  }

  @Override
  public RfPredefinedField getCompImplicitVariable(final RfProject project,
      final int contextType, final String compName) {
    return null;
  }

  /**
   * Always false, so this type is never treated as being in the global scope.
   */
  @Override
  public boolean isInGlobal() {
    return false;
  }

  @Override
  public String getSignature() {
    return null;
  }

}
