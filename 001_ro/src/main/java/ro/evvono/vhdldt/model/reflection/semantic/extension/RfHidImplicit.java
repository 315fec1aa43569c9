/*
 * Represents implicit VHDL expressions (identifiers, character, string, bit-string, physical and
 * numeric literals), guessing their types against the reflection model and evaluating them to
 * numbers. Instances are created only through makeImplicit, which interns them in a shared cache
 * so equal literals reuse one object. guessType and resolveBitStringType infer a type from the
 * literal text plus an optional antecedent (expected) type, asking STransformer for matching enum
 * values. evaluate dispatches on the literal kind: identifiers resolve to a declaration and
 * delegate to the evaluator, and characters and strings become bit vectors, enum-encoded vectors
 * or unpacked arrays. Physical units and numbers become numeric values. getExpandedValue turns
 * based bit-string literals into a flat digit string that both type guessing and evaluation
 * consume.
 */
package ro.evvono.vhdldt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamValueNumber;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement.VhdlStdType;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidBuilders;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.SkippedHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.utils.BitSetUtils;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VhdlEnum;
import ro.evvono.dvt.utils.VhdlPhysicalUnit;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vhdldt.model.reflection.RfAnyListType;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType;
import ro.evvono.vhdldt.model.reflection.RfAssociatedType.RfUnresolvedInfo;
import ro.evvono.vhdldt.model.reflection.RfEnum;
import ro.evvono.vhdldt.model.reflection.RfListType;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfScalarType;
import ro.evvono.vhdldt.model.reflection.RfType;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.STransformer;

/**
 * Reflection-aware HID implicit. Introduces type guessing and some other stuff.
 * 
 */
public class RfHidImplicit extends HidImplicit implements IRfHidImplicitLayer {

	private static final long serialVersionUID = 5L;
	
	/**
	 * Capacity handed to the LRUCache that interns implicits.
	 */
	private static final int MAX_CACHE_SIZE = 1024;

	/**
	 * The nine quoted literals that make guessTypeName answer STD_LOGIC instead of CHARACTER;
	 * names are compared with their quotes, so a matching implicit's name must include them.
	 */
	private static final Set<String> STD_LOGIC_LITERALS = new LinkedHashSet<>(Arrays.asList("'U'", "'X'", "'0'", "'1'", "'Z'", "'W'", "'L'", "'H'", "'-'"));

	/**
	 * Quote put around a single character to build an enum literal name such as '1' for lookups in
	 * enum tables.
	 */
	public static final char ENUM_CHARACTER_WRAPPING = '\'';

	/**
	 * Static, so every instance in the process shares one table; lookups rely on the inherited
	 * equality of implicits to find an equal cached entry.
	 */
	private static Map<RfHidImplicit, RfHidImplicit> implicitCache = new LRUCache<RfHidImplicit, RfHidImplicit>(MAX_CACHE_SIZE);

	/**
	 * Returns the cached instance equal to the argument, or stores and returns the argument itself
	 * when none is cached; null passes through. A returned implicit may be shared by many callers,
	 * so it must not be changed.
	 */
	private static RfHidImplicit intern(RfHidImplicit implicit) {
		if (implicit == null) {
			return null;
		}
		RfHidImplicit implicit1 = implicitCache.get(implicit);
		if (implicit1 == null) {
			implicit1 = implicit;
			implicitCache.put(implicit, implicit);
		}
		return implicit1;
	}

	/**
	 * The constructor is private, so every instance created here goes through intern.
	 */
	public static RfHidImplicit makeImplicit(String name, int type) {	
		return intern(new RfHidImplicit(name, type));
	}

	private RfHidImplicit(String name, int type) {
		super(name, type);
	}

	@Override
	public Number parseNumberValue() {
		// Only number implicits are parsed; other kinds give null, and the null second argument is
		// the default handed to the parser.
		return isNumber() ? DVTStringUtil.parseNumberLiteral(name, (Number) null) : null;
	}

	/**
	 * Returns (or guesses) the type of this expression. Returns a standard type.
	 *
	 * @return the name of the type
	 */
	@Override
	public String guessTypeName(boolean vhdl2008OrLater) {
		// Type ids are matched by raw value: 180 and 243 both give INTEGER, and 184 depends on the
		// language version. For example, a type-181 implicit named '1' yields STD_LOGIC, while one
		// named 'a' yields CHARACTER.
		switch (getType()) {
			case 181:
				if (name != null && STD_LOGIC_LITERALS.contains(name)) {
					return "STD_LOGIC";
				} else {
					return "CHARACTER";
				}
			case 180:
				return "INTEGER";
			case 243:
				return "INTEGER";
			case 184:
				return vhdl2008OrLater ? "INTEGER" : "STD_LOGIC_VECTOR";
			case 242:
				return "STRING";
			default:
				return null;
		}
	}

	@NotNull
	public Collection<IRfNamedElement> guessCharacterType(RfNamedElement antecedent) {
		// Looks up enum values named like this character, as seen from the antecedent;
		// findPhysicalUnitEnumValues passes true for the last flag where this passes false.
		// Non-character implicits get an empty list, never null.
		return isCharacter() ? STransformer.INSTANCE.checkImplicitEnumValue(getName(), antecedent, false) : Collections.<IRfNamedElement>emptyList();
	}

	@NotNull
	private Collection<IRfNamedElement> findPhysicalUnitEnumValues(RfNamedElement antecedent) {
		return isPhysicalUnit() ? STransformer.INSTANCE.checkImplicitEnumValue(getPhysicalUnitName(), antecedent, true) : Collections.<IRfNamedElement>emptyList();
	}

	/**
	 * Physical unit names are stored as amount, space, unit: for "10 ns" this returns "ns". It
	 * returns null when the name has no space or the implicit is not a physical unit.
	 */
	private String getPhysicalUnitName() {
		if (!isPhysicalUnit()) {
			return null;
		}
		String fullName = getName();
		int spaceIndex = fullName.indexOf(' ');
		if (spaceIndex >= 0 && spaceIndex < fullName.length()) {
			return fullName.substring(spaceIndex + 1);
		}
		return null;
	}

	/**
	 * Counterpart of getPhysicalUnitName returning the text before the first space, e.g. "10" for
	 * "10 ns".
	 */
	private String getPhysicalUnitNumber() {
		if (!isPhysicalUnit()) {
			return null;
		}
		String fullName = getName();
		int spaceIndex = fullName.indexOf(' ');
		if (spaceIndex >= 0 && spaceIndex < fullName.length()) {
			return fullName.substring(0, spaceIndex);
		}
		return null;
	}

	/**
	 * Tries to guess the type
	 *
	 * @return the new type
	 */
	public IRfNamedElement guessType(IRfNamedElement antecedentScope, RfNamedElement genderScope, RfProject proj, boolean vhdl2008OrLater) {
		// first try to determine enum constants
		if (type == IHidImplicitConstants.ImplicitType.PHYSICAL_UNIT.id) {
			// Candidates are unit declarations visible from genderScope, narrowed by the
			// antecedent. One survivor is the answer, several become an RfUnresolvedInfo carrying
			// all of them, and none gives null.
			Collection<IRfNamedElement> possibilities = findPhysicalUnitEnumValues(genderScope);
			if (possibilities == null || possibilities.isEmpty()) {
				return null;
			}
			// The size check right after relies on this call pruning the collection in place,
			// since its return value is not used.
			STransformer.INSTANCE.reducePossibilitiesByContext(possibilities, antecedentScope);
			if (possibilities.size() == 1) {
				return possibilities.iterator().next();
			} else {
				return new RfUnresolvedInfo(getName(), null, possibilities);
			}
		} else if (type == 181) {
			// Type 181 takes the same candidate-narrowing path, using the character text itself as
			// the enum name.
			Collection<IRfNamedElement> possibilities = guessCharacterType(genderScope);
			if (possibilities == null || possibilities.isEmpty()) {
				return null;
			}
			STransformer.INSTANCE.reducePossibilitiesByContext(possibilities, antecedentScope);
			if (possibilities.size() == 1) {
				return possibilities.iterator().next();
			} else {
				return new RfUnresolvedInfo(getName(), null, possibilities);
			}
		} else if ((type == 184) || (type == 242)) {
			// Types 184 and 242 work on the expanded text, so x"A" is examined as the four
			// characters 1010.
			String expanded = getExpandedValue();
			if (expanded == null) {
				return null;
			}
			// If using ISO-8859-1 (Latin-1) each char == each byte
			expanded = new String(expanded.getBytes(), StandardCharsets.ISO_8859_1);
			int charCount = expanded.length();
			// Before VHDL-2008 the literal's type is fixed and this block is skipped, falling
			// through to STRING or INTEGER below.
			if (vhdl2008OrLater) {
				if (antecedentScope == null) {
					// context free inference (or context that can't be associated - return any vector)
					IRfNamedElement arrayElementType = proj.getStandardType(VhdlStdType.ANY_CHARACTER);
					return new RfAnyListType("character_vector", arrayElementType, true, expanded, genderScope);
				} else {
					// The antecedent is reduced to its base type. Only an array (list) antecedent
					// can constrain the characters; anything else yields STRING.
					IRfNamedElement antecedentType = STransformer.INSTANCE.getBaseType(antecedentScope, false);
					if (!(antecedentType instanceof RfListType)) {
						return proj.getStandardType(VhdlStdType.STRING);
					}
					IRfNamedElement arrayElementType = ((RfListType) antecedentType).getResolvedType(true);
					if ((arrayElementType == null) || (arrayElementType instanceof RfUnresolvedInfo)) {
						// return a list that can match more possibilities
						return new RfAnyListType("character_vector", proj.getStandardType(VhdlStdType.ANY_CHARACTER), true, expanded, genderScope);
					}
					// enums stays null when the element type is not scalar; the loop then skips
					// the table check and relies only on STransformer lookups.
					Map<String, RfEnum> enums = null;
					if (arrayElementType instanceof RfScalarType) {
						enums = ((RfScalarType) arrayElementType).getEnumNames();
						if ((enums == null) || enums.isEmpty()) {
							// return a list that can match more possibilities
							return new RfAnyListType("character_vector", proj.getStandardType(VhdlStdType.ANY_CHARACTER), true, expanded, genderScope);
						}
					}
					// With an enum table, every character must be one of its literals, but only
					// the first is also resolved through STransformer. For example, "01Z" checked
					// against BIT's table fails at 'Z' and returns an unresolved info named Z.
					for (int i = 0; i < charCount; i ++) {
						// try to match the exact char / enum
						String charLiteral = ENUM_CHARACTER_WRAPPING + String.valueOf(expanded.charAt(i)) + ENUM_CHARACTER_WRAPPING;
						if (enums != null) {
							if (!enums.containsKey(charLiteral)) {
								// char not matching the element type of the antecedent
								return new RfUnresolvedInfo(String.valueOf(expanded.charAt(i)), arrayElementType, null);
							} else {
								if (i != 0) {
									// avoid checking all the characters of a literal, but still check the first one
									continue;
								}
							}
						}
						Collection<IRfNamedElement> possibleValues = STransformer.INSTANCE.checkImplicitEnumValue(charLiteral, genderScope, isPhysicalUnit());
						STransformer.INSTANCE.reducePossibilitiesByContext(possibleValues, arrayElementType);
						if ((possibleValues == null) || possibleValues.isEmpty()) {
							return new RfUnresolvedInfo(String.valueOf(expanded.charAt(i)), arrayElementType, null);
						}
					}
					// Every character matched, so the literal takes the antecedent itself as its
					// type.
					return antecedentScope;
				}
			}
			// VHDL 2002 and before
			return type == 242 ? proj.getStandardType(VhdlStdType.STRING) : proj.getStandardType(VhdlStdType.INTEGER);
		} else if ((type == 180) || (type == 243)) {
			// The parsed Java type decides: a Float result means REAL, and anything else,
			// including null from an unparsable literal, means INTEGER.
			if (parseNumberValue() instanceof Float) {
				return proj.getStandardType(VhdlStdType.REAL);
			} else {
				return proj.getStandardType(VhdlStdType.INTEGER);
			}
		} else {
			return null;
		}
	}

	/**
	 * Chooses BIT_VECTOR, STRING or the antecedent for a bit-string literal. The antecedent's
	 * element type is kept only when it resolves. An array of BIT or CHARACTER, or no usable
	 * antecedent, keeps the bit-vector reading; any other element type returns null. Each
	 * character must be a literal of BIT's enum table, and the first must also resolve through
	 * STransformer to a value whose parent is BIT; otherwise STRING is chosen. Example: "0101"
	 * with no antecedent gives BIT_VECTOR, while "01a" gives STRING.
	 */
	private IRfNamedElement resolveBitStringType(String unexpandedValue, RfProject proj, IRfNamedElement antecedentScope, RfNamedElement genderScope) {
		boolean useBitVector = true;
		IRfNamedElement antecedentArrayElementType = null;
		if (antecedentScope != null) {
			IRfNamedElement antecedentType = STransformer.INSTANCE.getBaseType(antecedentScope, false);
			if (antecedentType instanceof RfListType) {
				IRfNamedElement arrayElementType = ((RfListType) antecedentType).getResolvedType(true);
				if ((arrayElementType != null) && !(arrayElementType instanceof RfUnresolvedInfo)) {
					antecedentArrayElementType = arrayElementType;
				}
			}
		}
		IRfNamedElement bitType = proj.getStandardType(VhdlStdType.BIT);
		if (!(bitType instanceof RfScalarType)) {
			// should not happen as BIT is a enum type defined in the standard library
			return null;
		}
		Map<String, RfEnum> enums = ((RfScalarType) bitType).getEnumNames();
		if ((enums == null) || enums.isEmpty()) {
			// should not happen as BIT is a enum type
			return null;
		}
		IRfNamedElement charType = proj.getStandardType(VhdlStdType.CHARACTER);
		if ((antecedentArrayElementType == null) || antecedentArrayElementType.equals(bitType) || antecedentArrayElementType.equals(charType)) {
			// should give a bit vector from the expression of the explicit antecedent
		} else {
			// antecedent type is a vector of enums which are not CHARACTERs
			useBitVector = false;
		}
		if (useBitVector) {
			if (unexpandedValue.isEmpty()) {
				// empty string - could match any vector type, so just match with explicit antecedent if it is a vector type
				return antecedentScope != null ? antecedentScope : proj.getStandardType(VhdlStdType.STRING);
			}
			for (int i = 0; i < unexpandedValue.length(); i++) {
				String charLiteral = ENUM_CHARACTER_WRAPPING + String.valueOf(unexpandedValue.charAt(i)) + ENUM_CHARACTER_WRAPPING;
				if (!enums.containsKey(charLiteral)) {
					// not even a valid bit - so can't be a bit vector
					return proj.getStandardType(VhdlStdType.STRING);
				} else {
					if (i == 0) {
						// if the first char is not a bit - cannot be a bit_vector
						Collection<IRfNamedElement> possibleValues = STransformer.INSTANCE.checkImplicitEnumValue(charLiteral, genderScope, isPhysicalUnit());
						boolean foundBit = false;
						for (IRfNamedElement possibleValue : possibleValues) {
							if (possibleValue instanceof RfEnum) {
								RfEnum enm = (RfEnum) possibleValue;
								if (bitType.equals(enm.getParentEnumType())) {
									foundBit = true;
									break;
								}
							}
						}
						if (!foundBit) {
							return proj.getStandardType(VhdlStdType.STRING);
						}
					}
				}
			}
			return antecedentScope != null ? antecedentScope : proj.getStandardType(VhdlStdType.BIT_VECTOR);
		} else {
			return null;
		}
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// The guardian is consulted before any work: a skipped implicit aborts by exception, then
		// cancellation is checked and the step count is raised once for each implicit evaluated
		// here.
		if (guardian.shouldSkip(this)) {
			throw new SkippedHidObjectEvaluationException(this);
		}

		guardian.checkBuildCanceled();
		guardian.incrementStepCount();

		if (isID()) {

			//get the actual value of the symbol/variable/param
			if (context == null) {
				// no scope to look up the declaration in
				return evaluator.getValue(this, context, guardian);
			}
			// get the declaring scope for the name, HID
			// needs a context/scope to find the variable declaration
			IRfNamedElement elem = context.getScopeElement();
			if (elem != null) {
				// Member lookup starts at the context's scope element. A found declaration is
				// wrapped in a dummy-occurrence Hid so the evaluator can value it like any named
				// reference.
				IRfNamedElement targetElement = elem.semanticGetMember(this.getName(), null, null, elem, null, true, true, false);
				if (targetElement != null) {
					Hid idHid = STransformer.BUILDERS.buildHid(this.name, targetElement, HidOccurrence.DUMMY_OCCURRENCE, 0L);
					if (idHid != null) {
						// delegate to evaluate the HID
						return evaluator.getValue(idHid, context, guardian);
					}
				}
			}

			// could not resolve the declaration
			throw new UnknownHidObjectEvaluationException(this);

		} else if (isCharacter()) {
			// Character literals need a context, because their encoding depends on whether the
			// target is a plain vector or an enum type.
			if (context == null) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			// For a plain vector target, the character between the quotes (name.charAt(1), e.g. A
			// in 'A') becomes one ASCII byte in an 8-bit vector, which the context then sizes
			// through resolveNumber.
			if (context.isPlainVector()) {
				try {
					int width = 8;
					byte[] buf = String.valueOf(name.charAt(1)).getBytes(IDVTConstants.AsciiCharset);
					if (buf == null) {
						throw new UnknownHidObjectEvaluationException(this);
					}
					try {
						DVTNumber charNumber = VlogBitVector.createWithFlagsAndValue(false, width - 1, 0, new int[] { width - 1, 0 }, false, true, new BigInteger(buf));
						DVTNumber finalNumber = context.resolveNumber(charNumber);
						return ELParamValueScope.of(ParamValueNumber.ofNumber(finalNumber));
					} catch (NumberFormatException ex1) {
						throw new UnknownHidObjectEvaluationException(this);
					}
				} catch (NumberFormatException ex2) {
				}
			}
			// Otherwise the enum type behind the context decides the encoding. Nine-value
			// STD_ULOGIC goes through the masked-literal parser, so metavalues like 'X' become
			// masks. Any other enum encodes the literal's ordinal in ceil(log2(size)) bits; a
			// 5-value enum, for example, uses 3 bits.
			IRfNamedElement nameHadHint = resolveContextType(context, new HashSet<IRfNamedElement>());
			if (nameHadHint instanceof RfScalarType && ((RfScalarType) nameHadHint).isEnumType()) {
				RfScalarType enm = (RfScalarType) nameHadHint;
				RfNamedElement context1 = enm.getEnclosingScope();
				int enumSize = enm.getEnumNames().size();
				boolean stdLogic = "STD_ULOGIC".equalsIgnoreCase(enm.getName()) && 9 == enumSize;
				if (stdLogic) {
					return ELParamValueScope.of(evaluateMaskedLiteral(name, context));
				}
				int enumCount = (int) StrictMath.ceil((StrictMath.log(enumSize) / StrictMath.log(2)));
				DVTNumber charDef = evaluateBitChar(name.charAt(1), context1, enm, evaluator, context, guardian, stdLogic, enumCount);
				// A null result raises, while an undefined one means the ordinal could not be
				// resolved and gives an empty scope instead.
				if (charDef == null) {
					throw new UnknownHidObjectEvaluationException(this);
				} else if (DVTNumber.isNullOrUndefined(charDef)) {
					return ELParamValueScope.EMPTY;
				} else {
					if (charDef instanceof VlogBitVector) {
						return ELParamValueScope.of(ParamValueNumber.ofNumber(charDef));
					}
					return ELParamValueScope.EMPTY;
				}
			}
			throw new UnknownHidObjectEvaluationException(this);
		} else if (isPhysicalUnit()) {
			// For a literal such as "10 ns", an integer amount is used as is. Any other amount is
			// parsed as a double and rounded up, so "2.5 ns" becomes 3 before the VhdlPhysicalUnit
			// is built.
			String physicalUnitNumber = getPhysicalUnitNumber();
			Number number = DVTStringUtil.parseNumberLiteral(physicalUnitNumber, (Number) null);
			if (!(number instanceof BigInteger)) {
				Double value = StrictMath.ceil(Double.valueOf(physicalUnitNumber));
				return ELParamValueScope.of(ParamValueNumber.ofNumber(new VhdlPhysicalUnit(getPhysicalUnitName(), value.intValue())));
			} else {
				return ELParamValueScope.of(ParamValueNumber.ofNumber(new VhdlPhysicalUnit(getPhysicalUnitName(), number.intValue())));
			}
		} else if (isBitBaseStringLiteral() || isStringLiteral()) {

			// Holds the expanded text for both bit-string and plain string literals; for example,
			// x"F" gives 1111.
			String unexpandedNumber = getExpandedValue();

			// Plain vector targets, and unsized targets for plain strings, take the ASCII bytes of
			// the text at 8 bits per character, so "AB" gives a 16-bit vector with A in the high
			// byte. An empty text is built separately, because its width would be zero.
			if (context != null && (context.isPlainVector() || (context.isUnsized() && isStringLiteral()))) {
				try {

					DVTNumber number;
					if (unexpandedNumber.isEmpty()) {
						number = VlogBitVector.createWithValue(true, 0, 0, BigInteger.ZERO);
					} else {
						int width = 8 * unexpandedNumber.length();
						byte[] buf = unexpandedNumber.getBytes(IDVTConstants.AsciiCharset);
						if (buf == null) {
							throw new UnknownHidObjectEvaluationException(this);
						}
						try {
							number = VlogBitVector.createWithFlagsAndValue(false, width - 1, 0, new int[] { 1, width }, false, true, new BigInteger(buf));
						} catch (NumberFormatException ex1) {
							throw new UnknownHidObjectEvaluationException(this);
						}
					}
					DVTNumber finalNumber = context.resolveNumber(number);
					return ELParamValueScope.of(ParamValueNumber.ofNumber(finalNumber));

				} catch (NumberFormatException ex2) {
					throw new UnknownHidObjectEvaluationException(this);
				}
			} else if (context != null) {
				// Other contexts need an enum element type; without one, evaluation fails.
				IRfNamedElement nameHadHint = resolveContextType(context, new HashSet<IRfNamedElement>());
				if (!(nameHadHint instanceof RfScalarType && ((RfScalarType) nameHadHint).isEnumType())) {
					throw new UnknownHidObjectEvaluationException(this);
				}

				RfScalarType enm = (RfScalarType) nameHadHint;
				RfNamedElement context1 = enm.getEnclosingScope();

				int enumSize = enm.getEnumNames().size();

				// Bits per character are 1 for nine-value STD_ULOGIC and ceil(log2(enum size))
				// otherwise. For example, BIT's two values give 1 bit, and a 256-value table gives
				// 8.
				int enumCount;
				boolean stdLogic = "STD_ULOGIC".equalsIgnoreCase(enm.getName()) && 9 == enumSize;
				if (stdLogic) {
					enumCount = 1;
				} else {
					enumCount = (int) StrictMath.ceil((StrictMath.log(enumSize) / StrictMath.log(2)));
				}

				// For a vector context, each character is encoded separately and the pieces are
				// concatenated, so "10" against BIT gives two 1-bit pieces. A null piece raises,
				// while an undefined or non-vector piece gives an empty scope.
				if (context.getNumber() instanceof VlogBitVector) {
					if (stdLogic) {
						return ELParamValueScope.of(evaluateMaskedLiteral(unexpandedNumber, context));
					}
					List<VlogBitVector> bits = new ArrayList<VlogBitVector>();
					for (int i = 0; i < unexpandedNumber.length(); i++) {
						DVTNumber charDef = evaluateBitChar(unexpandedNumber.charAt(i), context1, enm, evaluator, context, guardian, stdLogic, enumCount);
						if (charDef == null) {
							throw new UnknownHidObjectEvaluationException(this);
						} else if (DVTNumber.isNullOrUndefined(charDef)) {
							return ELParamValueScope.EMPTY;
						}
						if (charDef instanceof VlogBitVector) {
							bits.add((VlogBitVector) charDef);
						} else {
							return ELParamValueScope.EMPTY;
						}
					}

					// concat receives the per-character width plus the character index range
					// 0..length-1 and the bit range enumCount-1..0 of each piece.
					DVTNumber number = VlogBitVector.concat(enumCount, bits, new int[] { 0, unexpandedNumber.length() - 1, enumCount - 1, 0 });
					return ELParamValueScope.of(ParamValueNumber.ofNumber(context.resolveNumber(number)));
				} else if (context instanceof UnpackedArrayContext) {
					return ELParamValueScope.of(evaluateUnpackedArray(evaluator, context, unexpandedNumber, stdLogic, enumCount, enm, context1, guardian));
				}
			}
		}
		// A string literal whose context is null, or neither a vector nor an unpacked array, falls
		// through to here. isNumber then decides between parsing a number and failing.
		if (isNumber()) {
			Number number = DVTStringUtil.parseNumberLiteral(name, (Number) null);
			// Non-integer literals are read as doubles after underscores are dropped, so 1_000.5
			// gives 1000.5. Integers become a signed vector with bits 31..0, resized by the
			// context when there is one.
			if (!(number instanceof BigInteger)) {
				try {
					String numbersOnly = name.replace("_", "");
					VlogRealNumber realNumber = new VlogRealNumber(Double.parseDouble(numbersOnly));
					return ELParamValueScope.of(ParamValueNumber.ofNumber(realNumber));
				} catch (NumberFormatException e) {
					throw new UnknownHidObjectEvaluationException(this);
				}
			} else {
				DVTNumber bigIntegerAsNumber = VlogBitVector.createWithFlagsAndValue(true, 31, 0, null, false, false, (BigInteger) number);
				if (context != null) {
					bigIntegerAsNumber = context.resolveNumber(bigIntegerAsNumber);
				}
				return ELParamValueScope.of(ParamValueNumber.ofNumber(bigIntegerAsNumber));
			}
		}
		throw new UnknownHidObjectEvaluationException(this);
	}

	/**
	 * Builds a DVTUnpackedArray with one element per character. Bounds (-1,-1) mark an
	 * unconstrained array: the length check uses 1..length, and the result uses 0..length-1, with
	 * the context given that dimension. Constrained bounds are checked by span, so 7 downto 4
	 * accepts at most 4 characters, and a longer string gives UNDEFINED. A null bounds array or a
	 * context that is not unpacked gives null.
	 */
	private IELParamValue evaluateUnpackedArray(IHidEvaluator evaluator, BitVectorContext context, String unexpandedNumber, boolean stdLogic, int enumCount, RfScalarType enm,
			RfNamedElement enumContext, IHidEvaluationGuardian guardian) {
		if (!(context instanceof UnpackedArrayContext)) {
			return null;
		}
		UnpackedArrayContext unpCntx = (UnpackedArrayContext) context;
		int strLen = unexpandedNumber.length();
		int[] bounds = unpCntx.getBounds();
		if (bounds == null) {
			return null;
		}
		final boolean auto = (bounds[0] == -1 && bounds[1] == -1);
		final int left = auto ? 1 : Math.min(bounds[0], bounds[1]);
		final int right = auto ? strLen : Math.max(bounds[0], bounds[1]);

		int iterator = -1;
		DVTNumber[] arrayValues = new DVTNumber[unexpandedNumber.length()];
		for (int i = 0; i < unexpandedNumber.length(); i++) {
			char charBit = unexpandedNumber.charAt(i);
			iterator++;
			if (iterator > right - left) {
				return ParamValueNumber.UNDEFINED; // the string is longer than the array range
			}
			DVTNumber charDef = evaluateBitChar(charBit, enumContext, enm, evaluator, context, guardian, stdLogic, enumCount);
			if (DVTNumber.isNullOrUndefined(charDef)) {
				return ParamValueNumber.UNDEFINED;
			}
			if (charDef == null) {
				throw new UnknownHidObjectEvaluationException(this);
			}
			arrayValues[i] = charDef;
		}

		// initially, from the context
		int countFrom = auto ? 0 : bounds[0];
		int countTo = auto ? arrayValues.length - 1 : bounds[1];
		return ParamValueNumber.ofNumber(new DVTUnpackedArray(countFrom, countTo, auto ? unpCntx.withDimension(countFrom, countTo) : unpCntx, arrayValues));
	}

	/**
	 * Encodes one character as a bit vector. For STD_ULOGIC, only '1' maps to 1, and every other
	 * character maps to a single 0 bit. Otherwise the quoted literal is looked up in the enum's
	 * scope: a non-negative ordinal is used directly, and a negative one is evaluated through the
	 * evaluator. For example, BIT's '1' with ordinal 1 and enumCount 1 gives a 1-bit vector
	 * holding 1. An unresolvable literal yields DVTNumber.UNDEFINED.
	 */
	private DVTNumber evaluateBitChar(char charBit, RfNamedElement enumContext, RfScalarType enumType, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian,
			boolean stdLogic, int enumCount) {
		DVTNumber charDef;
		if (stdLogic) {
			if ('1' == charBit) {
				charDef = VlogBitVector.createWithFlagsAndValue(false, 0, 0, new int[2], false, false, BigInteger.ONE);
			} else {
				charDef = VlogBitVector.createWithFlagsAndValue(false, 0, 0, new int[2], false, false, BigInteger.ZERO);
			}
		} else {
			String charName = String.valueOf(ENUM_CHARACTER_WRAPPING) + charBit + ENUM_CHARACTER_WRAPPING;
			RfNamedElement eDef = enumContext.getLocalEnum(charName, enumType.getName(), false);
			BigInteger enumNumber = null;
			if (eDef instanceof RfEnum) {
				int ordinal = ((RfEnum) eDef).getOrdinal();
				if (ordinal < 0) {
					enumNumber = evaluateEnumLiteral(charName, eDef, evaluator, context, guardian);
				} else {
					enumNumber = BigInteger.valueOf(ordinal);
				}
			} else {
				enumNumber = evaluateEnumLiteral(charName, eDef, evaluator, context, guardian);
			}
			if (enumNumber == null) {
				// Can't resolve enum	
				charDef = DVTNumber.UNDEFINED;
			} else {
				charDef = VlogBitVector.createWithFlagsAndValue(false, enumCount - 1, 0, new int[] { enumCount - 1, 0 }, false, false, enumNumber);
			}
		}
		return charDef;
	}

	private BigInteger evaluateEnumLiteral(String charName, IRfNamedElement eDef, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
		// Builds a dummy-occurrence Hid for the enum literal and lets the evaluator value it; an
		// empty or undefined value returns null, which evaluateBitChar turns into UNDEFINED.
		Hid hid = STransformer.BUILDERS.buildHid(charName, eDef, HidOccurrence.DUMMY_OCCURRENCE, 0);
		IELParamValue enumVal = XUtils.getScopeValue(evaluator.getValue(hid, context, guardian));
		if (!ELUtils.isEmptyParamValue(enumVal) && !DVTNumber.isNullOrUndefined(enumVal.getNumber())) {
			return enumVal.getNumber().bigIntegerValue();
		}
		return null;
	}

	private IRfNamedElement resolveContextType(BitVectorContext context, Set<IRfNamedElement> encounteredTypes) {
		// Finds the element type the context expects. A context holding a VhdlEnum answers
		// directly. Otherwise the scope is unwrapped from an associated type, subtypes are
		// followed to their parents, and array types to their element types, until a non-array
		// type remains. A scope that is not an RfType is returned unchanged. Meeting a type twice,
		// or a subtype whose parent is not a type, returns null. For example, a subtype of an
		// array of STD_ULOGIC resolves to STD_ULOGIC.
		if (context.getNumber() instanceof VhdlEnum) {
			VhdlEnum vhdlEnum = (VhdlEnum) context.getNumber();
			return vhdlEnum.getNamedElement();
		}
		IRfNamedElement scope = context.getScopeElement();
		if (scope instanceof RfAssociatedType) {
			scope = ((RfAssociatedType) scope).getAssociatedType();
		}
		IRfNamedElement nameScopeType = scope;
		while (nameScopeType instanceof RfType) {
			if (encounteredTypes.contains(nameScopeType)) {
				return null;
			}
			encounteredTypes.add(nameScopeType);
			while (((RfType) nameScopeType).isSubtype()) {
				nameScopeType = ((RfType) nameScopeType).getAssociatedType();
				if (!(nameScopeType instanceof RfType)) {
					return null;
				}
				if (encounteredTypes.contains(nameScopeType)) {
					return null;
				}
				encounteredTypes.add(nameScopeType);
			}
			if (nameScopeType instanceof RfListType) {
				nameScopeType = ((RfListType) nameScopeType).getAssociatedElementType();
			} else {
				break;
			}
		}
		return nameScopeType;
	}

	private IELParamValue evaluateMaskedLiteral(String unexpandedNumber, BitVectorContext context) {
		// Turns a STD_ULOGIC-style literal into a vector with metavalue masks. parseMaskedBits
		// supplies the binary value, the width and one mask for each metavalue kind found, and an
		// empty mask map is passed on as null. Text with other letters yields UNDEFINED.
		EnumMap<MaskType, BitSet> masks = new EnumMap<MaskType, BitSet>(MaskType.class);
		// One-element array acting as an out parameter for the bit count that parseMaskedBits
		// accumulates.
		int[] maskedWidth = new int[] { 0 };
		Number maskedValue = parseMaskedBits(unexpandedNumber, null, masks, maskedWidth);
		if (maskedValue == null) {
			return ParamValueNumber.UNDEFINED;
		}

		if (masks.isEmpty()) {
			masks = null;
		}
		DVTNumber bigInteger = VlogBitVector.createFull(false, maskedWidth[0] - 1, 0, new int[] { maskedWidth[0] - 1, 0, 0, 0 }, false, false, false, false, null, masks, (BigInteger) maskedValue);
		return ParamValueNumber.ofNumber(context != null ? context.resolveNumber(bigInteger) : bigInteger);
	}
	
	/**
	 * Skips '_' and quote characters and appends one binary digit for each remaining character:
	 * digits as themselves, H as 1, and X Z L U W - as 0, recording each metavalue position in its
	 * own BitSet. Any other letter returns null, and a digit other than 0 or 1 makes the radix-2
	 * parse throw, which returns value. Example: "1X0" gives 4 with width 3 and an X mask at bit
	 * 1.
	 */
	private Number parseMaskedBits(String unexpandedNumber, Number value, EnumMap<MaskType, BitSet> masks, int[] width) {
		if (unexpandedNumber == null) {
			return value;
		}
		StringBuilder buf = new StringBuilder();
		int radix = 2; // binary value
		BitSet xEnt = new BitSet(0);
		BitSet zEnt = new BitSet(0);
		BitSet hEnt = new BitSet(0);
		BitSet lEnt = new BitSet(0);
		BitSet uEnt = new BitSet(0);
		BitSet wEnt = new BitSet(0);
		BitSet dashEnt = new BitSet(0);
		try {
			int len = unexpandedNumber.length();
			for (int i = 0; i < len; i++) {
				char charBit = unexpandedNumber.charAt(i);

				if (charBit != '_' && charBit != '\'') {
					if (!Character.isDigit(charBit)) {
						int pos1 = buf.length();
						switch (charBit) {
							case 'X':
							case 'x':
								xEnt.set(pos1);
								break;
							case 'Z':
							case 'z':
								zEnt.set(pos1);
								break;
							case 'H':
							case 'h':
								hEnt.set(pos1);
								break;
							case 'L':
							case 'l':
								lEnt.set(pos1);
								break;
							case 'U':
							case 'u':
								uEnt.set(pos1);
								break;
							case 'W':
							case 'w':
								wEnt.set(pos1);
								break;
							case '-':
								dashEnt.set(pos1);
								break;
							default:
								break;
						}
						switch (charBit) {
							case 'H':
							case 'h': {
								buf.append("1");
								break;
							}
							case 'X':
							case 'x':
							case 'Z':
							case 'z':
							case 'L':
							case 'l':
							case 'U':
							case 'u':
							case 'W':
							case 'w': {
								buf.append("0");
								break;
							}
							case '-': {
								buf.append("0");
								break;
							}
							default: {
								return null; //not a ms bit
							}
						}
					} else {
						buf.append(charBit);
					}
					width[0]++;
				}
			}

			if (buf.length() == 0) {
				return value;
			}

			// Positions were counted from the left, so each set is mirrored to count from the
			// least significant bit before it becomes a mask.
			int pos1 = buf.length();
			BitSet invXEnt = reverseBits(xEnt, pos1);
			if (!invXEnt.isEmpty()) {
				masks.put(MaskType.X, VlogBitVector.maskBitsOrNull(width[0], invXEnt));
			}
			BitSet invZEnt = reverseBits(zEnt, pos1);
			if (!invZEnt.isEmpty()) {
				masks.put(MaskType.Z, VlogBitVector.maskBitsOrNull(width[0], invZEnt));
			}
			BitSet invH = reverseBits(hEnt, pos1);
			if (!invH.isEmpty()) {
				masks.put(MaskType.H, VlogBitVector.maskBitsOrNull(width[0], invH));
			}
			BitSet invL = reverseBits(lEnt, pos1);
			if (!invL.isEmpty()) {
				masks.put(MaskType.L, VlogBitVector.maskBitsOrNull(width[0], invL));
			}
			BitSet invU = reverseBits(uEnt, pos1);
			if (!invU.isEmpty()) {
				masks.put(MaskType.U, VlogBitVector.maskBitsOrNull(width[0], invU));
			}
			BitSet invW = reverseBits(wEnt, pos1);
			if (!invW.isEmpty()) {
				masks.put(MaskType.W, VlogBitVector.maskBitsOrNull(width[0], invW));
			}
			BitSet invDash = reverseBits(dashEnt, pos1);
			if (!invDash.isEmpty()) {
				masks.put(MaskType.DASH, VlogBitVector.maskBitsOrNull(width[0], invDash));
			}
			return new BigInteger(buf.toString(), radix);
		} catch (Exception _ex) {
			return value;
		}
	}

	/**
	 * Mirrors bit positions within len bits: index i becomes len-1-i, so bit 0 of 3 becomes bit 2.
	 */
	private BitSet reverseBits(BitSet bits, int len) {
		BitSet reverse = new BitSet(0);
		for (int i = 0; i < len; i++) {
			if (bits.get(i)) {
				reverse.set(len - i - 1);
			}
		}
		return reverse;
	}

	/**
	 *  Gets the expanded value
	 */
	public String getExpandedValue() {
		/*
		 * Literal Expanded
		 * ======== ========
		 * b"0000" 0000
		 * b"01_11" 0111
		 * o"7" 111
		 * 16sx"157" 0000000101010111
		 * X"FFEE" 1111111111101110
		 */
		String v = getName();
		if (v == null || v.isEmpty()) {
			return v;
		}

		int quoteIdx = v.indexOf("\"");
		int lastQuoteIdx = v.lastIndexOf("\"");

		StringBuilder sb = new StringBuilder();

		boolean signed = false;

		// Quoted names are plain strings and only lose their quotes. Otherwise the leading decimal
		// digits give an optional length, the letters before the first quote give the base, and a
		// two-letter base starting with S marks a signed literal.
		if (!v.startsWith("\"")) {
			// not a string, 
			// let's find the  base
			String upper = v.toUpperCase();
			int index = 0;
			while (Character.isDigit(upper.charAt(index))) {
				index++;
			}
			String base = upper.substring(index, quoteIdx);

			signed |= (base.length() == 2 && Character.toLowerCase(base.charAt(0)) == 's');

			int len = -1;
			if (index > 0) {
				len = Integer.parseInt(upper.substring(0, index));
			}

			// Decimal literals take their value from parseNumberValue and are written in binary
			// before being sized.
			if ("D".equals(base)) {
				// "D" is decimal base
				return padOrTruncate(Integer.toBinaryString(parseNumberValue().intValue()), len, signed);
			}

			// All the string is treated as the value expression (excluding the prefix and postfix)
			for (int i = quoteIdx + 1; i < lastQuoteIdx; i++) {
				char c = upper.charAt(i);
				if ('_' != c) {
					sb.append(expandDigit(upper.charAt(i), base));
				}
			}
			return padOrTruncate(sb.toString(), len, signed);
		} else {
			// strip quotes
			return v.substring(1, v.length() - 1);
		}
	}

	/**
	 * A negative length (no width prefix) or an exact match leaves the string as it is. Shorter
	 * strings are left-padded with '0', or with their first character when signed; longer ones
	 * keep their rightmost characters. Examples: 12ux"F" gives 000000001111, 16sx"F" gives sixteen
	 * ones, and 2x"F" gives 11.
	 */
	private String padOrTruncate(String str, int expectedLen, boolean extendWithFirst) {
		if ((str == null) || str.isEmpty()) {
			return str;
		}
		if ((expectedLen < 0) || (expectedLen == str.length())) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str);
		if (expectedLen > str.length()) {
			int count = expectedLen - str.length();
			sb.insert(0, new String(new char[count]).replace('\0', extendWithFirst ? str.charAt(0) : '0'));
		} else {
			return sb.substring(str.length() - expectedLen);
		}
		return sb.toString();
	}

	/**
	 * Lookup tables used by expandDigit. They are keyed by uppercase characters because
	 * getExpandedValue upper-cases the name first, and the prefix sets list the accepted bases
	 * with optional U or S forms.
	 */
	private static Map<Character, String> octalDigits = new HashMap<Character, String>();
	private static Map<Character, String> hexDigits = new HashMap<Character, String>();
	private static Set<String> octalPrefixes = new HashSet<String>();
	private static Set<String> hexPrefixes = new HashSet<String>();
	static {
		// init lookup tables
		octalPrefixes.add("O");
		octalPrefixes.add("UO");
		octalPrefixes.add("SO");

		// NOTE no meta-logical values in low-radix

		octalDigits.put('0', "000");
		octalDigits.put('1', "001");
		octalDigits.put('2', "010");
		octalDigits.put('3', "011");
		octalDigits.put('4', "100");
		octalDigits.put('5', "101");
		octalDigits.put('6', "110");
		octalDigits.put('7', "111");

		hexDigits.put('U', "UUU");
		hexDigits.put('X', "XXX");
		hexDigits.put('Z', "ZZZ");
		hexDigits.put('W', "WWW");
		hexDigits.put('L', "LLL");
		hexDigits.put('H', "HHH");

		hexPrefixes.add("X");
		hexPrefixes.add("UX");
		hexPrefixes.add("SX");

		// NOTE meta-logical values in hexDigits
		hexDigits.put('0', "0000");
		hexDigits.put('1', "0001");
		hexDigits.put('2', "0010");
		hexDigits.put('3', "0011");
		hexDigits.put('4', "0100");
		hexDigits.put('5', "0101");
		hexDigits.put('6', "0110");
		hexDigits.put('7', "0111");
		hexDigits.put('8', "1000");
		hexDigits.put('9', "1001");
		hexDigits.put('A', "1010");
		hexDigits.put('B', "1011");
		hexDigits.put('C', "1100");
		hexDigits.put('D', "1101");
		hexDigits.put('E', "1110");
		hexDigits.put('F', "1111");

		hexDigits.put('U', "UUUU");
		hexDigits.put('X', "XXXX");
		hexDigits.put('Z', "ZZZZ");
		hexDigits.put('W', "WWWW");
		hexDigits.put('L', "LLLL");
		hexDigits.put('H', "HHHH");
	}

	/**
	 * Octal bases map a digit to three bits and hex bases to four, with metavalues such as X
	 * becoming XXXX. A null base, any other base such as B, or a digit missing from the table
	 * returns the character itself.
	 */
	private String expandDigit(char b, String base) {

		if (base == null) {
			return String.valueOf(b);
		} else if (octalPrefixes.contains(base) && (octalDigits.containsKey(Character.valueOf(b)))) {
			// octal
			return octalDigits.get(Character.valueOf(b));
		} else if (hexPrefixes.contains(base) && (hexDigits.containsKey(Character.valueOf(b)))) {
			// hex
			return hexDigits.get(Character.valueOf(b));
		} else {
			return String.valueOf(b);
		}
	}

	@Override
	public IHidBuilders getHidBuilders() {
		return STransformer.BUILDERS;
	}

	@Override
	public IHid xToHid(IRfNamedElement scope, HidOccurrence occurrence) {
		// Binds an RfHid named after this implicit to the member of that name found locally in
		// scope; scope must be non-null.
		return new RfHid(getName(), null, scope.getLocalMember(null, getName(), null), occurrence, null);
	}

}
