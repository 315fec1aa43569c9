package ro.evvono.vlogdt.model.reflection;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfArgumentsHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPropertySequence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.predefined.RfDeprecatedFunction;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;

/**
 * Describes a property or sequence construct.
 */
public class RfPropertySequence extends RfMembersHolder implements IRfArgumentsHolder, IRfPropertySequence {

  private static final long serialVersionUID = 1L;

  /**
   * Kind values are single bits so that hasProperty can test several kinds ORed into one mask.
   */
  public static final int PROPERTY = 1; // 00000001
  public static final int SEQUENCE = 1 << 1; // 00000010

  private short fKind = PROPERTY;

  private IHidObject expression;

  public RfPropertySequence(String name, boolean isEscaped, int kind) {
    super(name, isEscaped);
    // The kind is narrowed to a short; only PROPERTY and SEQUENCE are expected, and any other
    // value makes getSignature return an empty string.
    fKind = (short) kind;

    // add triggered, matched and (deprecated) ended functions to sequences only
    if (kind == SEQUENCE) {
      addMember(new RfPredefinedFunction("triggered", RfProject.getSimpleDataType("boolean"), null, 0,
              "It tests whether its operand sequence has reached its end point at that particular point in time"));

      addMember(new RfPredefinedFunction("matched", RfProject.getSimpleDataType("boolean"), null, 0,
              "Provides synchronization between two clocks by storing the result of the source sequence until the arrival of the first clock tick of the destination sequence after the match"));

      // ended is deprecated, triggered should be used instead
      addMember(new RfDeprecatedFunction("ended", RfProject.getSimpleDataType("boolean"), null, 0,
              "It tests whether its operand sequence has reached its end point at that particular point in time"));
    }
  }

  public IHidObject getExpression() {
    return expression;
  }

  public void setExpression(IHidObject expression) {
    this.expression = expression;
  }

  public List<IHidOperator> getClockingEvents() {
    return getHidOperators(RfAssertExpect.CLOCKING_EVENT_QUALIFIERS, true, true);
  }

  @Override
  public String getSignature(RfTypesResolver typesResolver) {
    StringBuilder signature = new StringBuilder();

    // The switch works on the stored short, so a kind that matches neither constant falls to the
    // default.
    switch (fKind) {
      case PROPERTY:
        signature.append("property ");
        signature.append(getName());
        break;
      case SEQUENCE:
        signature.append("sequence ");
        signature.append(getName());
        break;
      default:
        return "";
    }

    return signature.toString();
  }

  @Override
  public boolean isStaticLikeAccessible() {
    return true;
  }

  /**
   * checks if the object has the given property. can be called with multiple properties orred together
   */
  @Override
  public boolean hasProperty(int property) {
    // True when any bit of the argument is set in the kind, e.g. hasProperty(PROPERTY | SEQUENCE)
    // is true for both kinds, while hasProperty(0) is always false.
    if ((fKind & property) != 0) {
      return true;
    }

    return false;
  }

  /**
   * Returns true if this RfPropertySequence is a property.
   * 
   * @return true if this RfPropertySequence is a property
   */
  public boolean isProperty() {
    // Unlike hasProperty, this is an exact comparison with the stored kind.
    if (fKind == PROPERTY) {
      return true;
    }

    return false;
  }

  /**
   * Returns true if this RfPropertySequence is a sequence
   * 
   * @return true is this RfPropertySequence is a sequence, else false
   */
  public boolean isSequence() {
    if (fKind == SEQUENCE) {
      return true;
    }

    return false;
  }

  /**
   * Gets the kind of this object
   * 
   * @return either RfPropertySequence.PROPERTY or RfPropertySequence.SEQUENCE
   */
  public short getKind() {
    return fKind;
  }

  @Override
  public int getSemanticErrorSeverityForDuplicate() {
    return 2;
  }

  /**
   * A property or sequence declares none of the elements these lookups search for, so every prefix
   * lookup below returns null instead of an empty list.
   */
  @Override
  public List<RfStruct> getStructsUnionsWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public RfStruct getStructUnionWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfStruct> getEnumTypesWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public RfStruct getEnumTypeWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfField> getEnumElementsWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfTypeAlias> getTypeAliasesWithPrefix(String prefix, int searchKind, int filterKind, IRfNamedElement.AccessModifier accessModifier) {
    return null;
  }

  @Override
  public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int searchKind) {
    return null;
  }

  @Override
  public RfScalarType getScalarTypeWithPrefix(String prefix, int searchKind) {
    return null;
  }

  @Override
  public List<RfFunction> getTasksWithPrefix(String prefix, int searchKind, int filterKind, IRfNamedElement.AccessModifier accessModifier) {
    return null;
  }

  @Override
  public List<RfField> getEventsWithPrefix(String prefix, int searchKind, int filterKind, IRfNamedElement.AccessModifier accessModifier) {
    return null;
  }

  @Override
  public List<RfModule> getModulesWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfInterface> getInterfacesWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfProgram> getProgramsWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfCovergroup> getCovergroupsWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfPort> getPortsWithPrefix(String prefix, int searchKind) {
    return null;
  }

  @Override
  public List<RfActionBlock> getNamedBlocksWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public List<RfAssertExpect> getAssertsExpectsWithPrefix(String prefix, int searchKind, int filterKind) {
    return null;
  }

  @Override
  public RfThisImplicitVariable getThisImplicitVariable(String prefix, int searchKind) {
    return null;
  }

  @Override
  public Image getImage() {

    // Any kind that is not PROPERTY, including an unexpected value, gets the sequence icon.
    if (isProperty()) {
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROPERTY);
    } else {
      return DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
    }
  }


}
