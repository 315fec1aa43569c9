/*
 * Flags comparisons whose two operands have incompatible types, by classifying each operand into a
 * category plus a model element and then judging the two results together. classifyHid maps an
 * expression node to such a pair. It follows type aliases and can collapse packed-only arrays to
 * their element type. reportLiteralComparison receives both pairs from the superclass and decides
 * whether to add a hit. Null is rejected only against primitives and lists; after that, primitive
 * pairs, inheriting classes and packed structs pass, and any other pair is reported when the two
 * elements are not equal.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.utils.DVTPair;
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
import ro.evvono.vlogdt.linter.svtb.AbstractLiteralComparison;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <b>Description:</b><br>
 * This rule flags comparisons made between incompatible types
 * Example:
 * <pre>
 * assert (primitive_var == null); // not allowed
 * assert (object == null);        // allowed
 * </pre>
 * Check supports pre-waiving.
 */
@CheckVersion("21.1.42")
@CheckID("R.1056")
@CheckName("R.1056")
@CheckLabel(labels = {RuleLabel.OPERATOR, RuleLabel.FUNCTIONAL})
@CheckTitle("Do not compare incompatible types")
@CheckDescription("This rule flags comparisons made between incompatible types\n" +
    "Example:\n" +
    "assert (primitive_var == null); // not allowed\n" +
    "assert (object == null);        // allowed\n" +
    "\n" +
    "Check supports pre-waiving.")
public class Check_R_1056 extends AbstractLiteralComparison {

  /******************************************************************************/
  /* Optional Parameters for R.1056 */
  /******************************************************************************/
  /**
   * When ignorePackedDimensions is true, a packed array without unpacked dimensions
   * is classified by its element type.
   */
  @CheckParameter(name = "ignorePackedDimensions",
      required = CheckParameterRequired.OPTIONAL,
      type = CheckParameterType.BOOLEAN,
      defaultValue = "false",
      description = "When true, packed dimensions are ignored for the comparisson")
  private boolean ignorePackedDimensions;

  /**
   * Classifications for which comparisson with null is not allowed
   */
  private static final Set<Type> incompatibleWithNull =
      Stream.of(Type.PRIMITIVE, Type.PRIMITIVE_LIST, Type.LIST)
          .collect(Collectors.toCollection(HashSet::new));

  // When both operands fall in this set, their element types are compared instead of the list
  // types themselves.
  private static final Set<Type> listTypes =
      Stream.of(Type.PRIMITIVE_LIST, Type.LIST)
          .collect(Collectors.toCollection(HashSet::new));

  public Check_R_1056(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected DVTPair<Type, Object> classifyHid(IHid hid) {
    // This test must come before the generic implicit branch below, which would otherwise classify
    // null as PRIMITIVE.
    if (hid instanceof RfHidImplicit && ((RfHidImplicit)hid).isLiteralNull()) {
      // `null` => LITERAL_NULL
      return new DVTPair<>(Type.LITERAL_NULL, null);
    }

    // other implicit values (except default) are treated as primitives
    if (hid instanceof RfHidImplicit && !hid.getName().equals("default")) {
      // The element is null here, so reportLiteralComparison stops at its null-element test; such
      // an operand can only cause a hit when the other side is literal null.
      return new DVTPair<>(Type.PRIMITIVE, null);
    }

    IRfNamedElement associatedType = null;

    if (hid instanceof RfHid) {
      IRfNamedElement element = ((RfHid) hid).getElement();

      // identify enum constants
      if (element instanceof RfField && ((RfField) element).isEnumElement()
          && ((RfField) element).getEnclosingScope() instanceof RfStruct) {
        // An enum constant carries its enclosing struct as the element, so constants of one
        // enumeration compare equal at the final equals test and constants of different
        // enumerations do not, unless that struct is packed.
        return new DVTPair<>(Type.ENUM_ELEMENT, ((RfField) element).getEnclosingScope());
      }

      // bail on parameters that are not type bound
      if (element instanceof RfField && ((RfField) element).isParameterNoDataType()) {
        // UNDETERMINED is not in incompatibleWithNull and carries no element, so such a parameter
        // is never reported, not even against null.
        return new DVTPair<>(Type.UNDETERMINED, null);
      }

      // use the associated type of the element
      if (element instanceof RfAssociatedType) {
        associatedType = ((RfAssociatedType) element).getAssociatedType();
      } else {
        // bail on everything else
        return new DVTPair<>(Type.UNDETERMINED, null);
      }
    } else if (hid instanceof RfHidAccess) {
      associatedType = ((RfHidAccess) hid).getAssociatedType();
    } else if (hid instanceof RfHidOperator) {
      // An operator is classified by the type its expression resolves to; an unresolved type
      // leaves null, which ends as OBJECT with no element and is later ignored.
      associatedType = resolveOperatorElement((RfHidOperator) hid);
    }

    // resolve type aliases
    while (associatedType instanceof RfTypeAlias) {
      // Walks the whole alias chain, so an alias of an alias of a bit-vector scalar type still
      // ends as PRIMITIVE.
      associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
    }

    if (associatedType instanceof RfBitVectorScalarType) {
      // integers, logic, etc -> PRIMITIVE
      return new DVTPair<>(Type.PRIMITIVE, associatedType);
    } else if (associatedType instanceof IRfListType) {
      // With ignorePackedDimensions on, a list with a non-empty packed dimension and a null or
      // empty unpacked dimension is classified by its element type, becoming PRIMITIVE or OBJECT
      // rather than a list category.
      if (ignorePackedDimensions && associatedType instanceof RfListType
          && ((RfListType) associatedType).getPackedDimension() != null
          && !((RfListType) associatedType).getPackedDimension().isEmpty()
          && (((RfListType) associatedType).getUnpackedDimension() == null
          || ((RfListType) associatedType).getUnpackedDimension().isEmpty())) {
        IRfNamedElement el = ((IRfListType) associatedType).getAssociatedType();
        if (el instanceof RfBitVectorScalarType) {
          return new DVTPair<>(Type.PRIMITIVE, el);
        } else {
          return new DVTPair<>(Type.OBJECT, el);
        }
      }
      // Here the list itself stays as the element, so reportLiteralComparison can unwrap it later
      // to compare element types.
      if (((IRfListType) associatedType).getAssociatedType() instanceof RfBitVectorScalarType) {
        // lists of primitives => PRIMITIVE_LIST
        return new DVTPair<>(Type.PRIMITIVE_LIST, associatedType);
      } else {
        // list of other types => LIST
        return new DVTPair<>(Type.LIST, associatedType);
      }
    } else {
      // everything else is an OBJECT
      return new DVTPair<>(Type.OBJECT, associatedType);
    }
  }

  /**
   * Classifies the resolved type of an operator.
   */
  protected DVTPair<Type, Object> getConcatenationValues(HidOperator hid) {
    // Repeats the alias, scalar and list classification of classifyHid, starting from the
    // operator's resolved type; a change to those rules in one method is not picked up by the
    // other.
    IRfNamedElement associatedType = resolveOperatorElement(hid);

    // resolve type aliases
    while (associatedType instanceof RfTypeAlias) {
      associatedType = ((RfTypeAlias) associatedType).getAssociatedType();
    }

    if (associatedType instanceof RfBitVectorScalarType) {
      // integers, logic, etc -> PRIMITIVE
      return new DVTPair<>(Type.PRIMITIVE, associatedType);
    } else if (associatedType instanceof IRfListType) {
      if (ignorePackedDimensions && associatedType instanceof RfListType
          && ((RfListType) associatedType).getPackedDimension() != null
          && !((RfListType) associatedType).getPackedDimension().isEmpty()
          && (((RfListType) associatedType).getUnpackedDimension() == null
          || ((RfListType) associatedType).getUnpackedDimension().isEmpty())) {
        IRfNamedElement el = ((IRfListType) associatedType).getAssociatedType();
        if (el instanceof RfBitVectorScalarType) {
          return new DVTPair<>(Type.PRIMITIVE, el);
        } else {
          return new DVTPair<>(Type.OBJECT, el);
        }
      }
      if (((IRfListType) associatedType).getAssociatedType() instanceof RfBitVectorScalarType) {
        // lists of primitives => PRIMITIVE_LIST
        return new DVTPair<>(Type.PRIMITIVE_LIST, associatedType);
      } else {
        // list of other types => LIST
        return new DVTPair<>(Type.LIST, associatedType);
      }
    } else {
      // everything else is an OBJECT
      return new DVTPair<>(Type.OBJECT, associatedType);
    }
  }
  
  // Returns null when the operator has no resolved type, when no data type can be taken from it,
  // or when SDataUtils reports an undefined data type for it.
  private IRfNamedElement resolveOperatorElement(HidOperator hid) {
    ISDataAbstract operatorResolvedType = hid.getOperatorResolvedType();
    if (operatorResolvedType == null) {
      return null;
    }
    ISDataType dType = SDataUtils.getDataType(operatorResolvedType);
    if (dType == null) {
      return null;
    }
    // The element is returned only when getUndefinedDataType gives null for dType.
    if (SDataUtils.getUndefinedDataType(dType) == null) {
      return dType.getType();
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reportLiteralComparison(ParserPath path, HidOperator hid, IHid operand1, DVTPair<Type, Object> primaryClass, IHid operand2, DVTPair<Type, Object> secondaryClass) {

    // bail on stuff we don't understand
    if (operand1 == null || operand2 == null) {
      return;
    }

    Type pc = primaryClass.getKey();
    Type sc = secondaryClass.getKey();
    IRfNamedElement pt = (IRfNamedElement) primaryClass.getValue();
    IRfNamedElement st = (IRfNamedElement) secondaryClass.getValue();

    // check comparison between `null` and any other types
    if ((pc == Type.LITERAL_NULL && incompatibleWithNull.contains(sc)) ||
        (sc == Type.LITERAL_NULL && incompatibleWithNull.contains(pc))) {
      // For example, a variable of a bit-vector scalar type compared with null yields LITERAL_NULL
      // and PRIMITIVE, which is in the set, so a hit is added; OBJECT or ENUM_ELEMENT against null
      // is not flagged.
      addHit(path, hid.getOccurrence(), "Comparison between incompatible types: \"" + HidUtils.toNiceString(hid) + "\"!");
      return;
    }

    // bail out if null is present in the expression
    if (pc == Type.LITERAL_NULL || sc == Type.LITERAL_NULL) {
      return;
    }

    // for two lists compare their element types
    if (listTypes.contains(pc) && listTypes.contains(sc)) {
      // Both values are list types here; each is replaced by its element type and recategorised,
      // so two arrays of bit-vector scalars become PRIMITIVE and PRIMITIVE and pass, while arrays
      // of two classes are compared as OBJECTs.
      pt = ((IRfListType) pt).getAssociatedType();
      st = ((IRfListType) st).getAssociatedType();
      pc = pt instanceof RfBitVectorScalarType ? Type.PRIMITIVE : Type.OBJECT;
      sc = st instanceof RfBitVectorScalarType ? Type.PRIMITIVE : Type.OBJECT;
    }

    // This catches implicit primitives, undetermined operands, unresolved operators and list
    // elements without an associated type.
    if (pt == null || st == null) {
      // something went wrong while collecting information
      return;
    }

    // compare PRIMITIVE with PRIMITIVE, skip check
    if (pc == Type.PRIMITIVE && sc == Type.PRIMITIVE) {
      // Any two primitives pass, so two different bit-vector scalar elements are never reported.
      return;
    }

    // compare classes if they don't extend anything
    if (pc == Type.OBJECT && (pt instanceof RfClass)
        && sc == Type.OBJECT && (st instanceof RfClass)) {

      // allow comparisons of simple classes
      RfClass primaryClass1 = (RfClass) pt;
      RfClass secondaryClass1 = (RfClass) st;
      // An extended or implemented type on either class suppresses the report; two classes with
      // neither fall through and are reported below if they differ.
      if (primaryClass1.getExtendedType() != null
          || primaryClass1.getImplementedTypes() != null
          || secondaryClass1.getExtendedType() != null
          || secondaryClass1.getImplementedTypes() != null) {
        // skip reporting for extended types
        return;
      }
    }

    // allow comparisons of packed structs
    if (pt instanceof RfStruct && ((RfStruct) pt).isPacked()
        || st instanceof RfStruct && ((RfStruct) st).isPacked()) {
      // A packed struct on either side ends the check, even when the other side is a different
      // type.
      return;
    }

    // report comparisons between different types
    if (!pt.equals(st)) {
      // Remaining mismatches, such as a primitive against a class or two standalone classes that
      // differ, are reported here.
      addHit(path, hid.getOccurrence(), "Comparison between incompatible types: " + HidUtils.toNiceString(hid) + "!");
    }
  }
}
