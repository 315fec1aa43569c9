/*
 * Models literal and built-in tokens as interned objects and evaluates them into parameter-value
 * scopes. The tokens are numbers, strings, identifiers, predefined scalar types, '$', null and
 * empty markers. makeImplicit is the way in: it uses the general LRU intern cache, or a smaller
 * macro cache keyed also on reparse info when that info has a last reparse element. cleanCaches
 * empties both caches. evaluate and evaluateForSize first ask the guardian whether to skip or
 * cancel, then branch on the token kind: number literals become bit vectors or real numbers
 * memoized in XGlobalCache by text, and identifiers resolve through the scope element to a rebuilt
 * Hid that goes back to the evaluator.
 */
package ro.evvono.vlogdt.model.reflection.semantic.extension;

import java.math.BigInteger;
import java.util.BitSet;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;

import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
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
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.dvt.utils.XGlobalCache;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.STransformer;
import ro.evvono.vlogdt.parser.ReparseInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Describes simple elements such as numbers, strings and built-in elements such as 'null'.
 * <p>
 * Class construction strategy is internment. New objects are introduced to
 * internment cache. A global reference to such objects keep them in the LRU cache
 * for future search. Cache is swept with LRU strategy if size set to {@link #internCacheSize}
 */
public class RfHidImplicit extends HidImplicit implements IRfHidImplicitLayer {
	private static final long serialVersionUID = 5L;

	/**
	 * Variant created when a literal comes from a macro expansion; its reparse info takes part in
	 * equality, so the same text from different expansions interns to distinct objects.
	 */
	private static class RfHidImplicitInsideMacro extends RfHidImplicit {
		private static final long serialVersionUID = 4L;

		/**
		 * Transient, so it is null after Java deserialization and the object then behaves as if it
		 * had no last reparse element.
		 */
		private transient ReparseInfo reparseInfo;

		/**
		 * Interns into macroCache rather than internCache, so macro-origin literals compete only
		 * with each other for the 128 macro entries.
		 */
		public static RfHidImplicit makeImplicit(String name, int type, ReparseInfo reparseInfo) {
			return RfHidImplicit.intern(new RfHidImplicitInsideMacro(name, type, reparseInfo), macroCache);
		}

		private RfHidImplicitInsideMacro(String name, int type, ReparseInfo reparseInfo) {
			super(name, type);
			this.reparseInfo = reparseInfo;
		}

		@Override
		public IReparseInfo getReparseInfo() {
			return reparseInfo;
		}

		@Override
		public ReparseInfo.ReparseElement getLastReparseElement() {
			return reparseInfo == null ? null : reparseInfo.getLastReparseElement();
		}

		/**
		 * Returns 0 when there is no last reparse element or its macro info has no name, so all
		 * such objects share one bucket; otherwise it mixes the parent hash with the reparse info
		 * hash using the usual 31 multiplier.
		 */
		@Override
		public int hashCode() {
			ReparseInfo.ReparseElement last = getLastReparseElement();
			if (last == null) {
				return 0;
			}

			VlogMacroInfo macroInfo = last.getTransientReparseMacroInfo();

			if (macroInfo == null || macroInfo.getName() == null) {
				return 0;
			}
			final int prime = 31;
			int result = super.hashCode();
			result = prime * result
					+ ((reparseInfo == null) ? 0 : reparseInfo.hashCode());
			return result;
		}

		/**
		 * Name and type comparison is left to super.equals; the exact runtime-class check then
		 * keeps this variant from matching a plain instance with the same text, and reparseInfo is
		 * compared null-aware.
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;

			if (!super.equals(obj))
				return false;

			if (getClass() != obj.getClass())
				return false;

			RfHidImplicitInsideMacro other = (RfHidImplicitInsideMacro) obj;
			if (reparseInfo == null) {
				if (other.reparseInfo != null)
					return false;
			} else if (!reparseInfo.equals(other.reparseInfo))
				return false;
			return true;
		}
	}

	/**
	 * Shared constants are built with the private constructor and are not put into either intern
	 * cache here, so makeImplicit with the same text and type returns a separate, equal object.
	 */
	public static final RfHidImplicit DEFAULT_1NS = new RfHidImplicit("1ns", 283);

	public static final RfHidImplicit ZERO_BIT = new RfHidImplicit("1'b0", 555);

	public static final RfHidImplicit ONE_BIT = new RfHidImplicit("1'b1", 555);

	public static final RfHidImplicit X_BIT = new RfHidImplicit("1'bx", 555);

	public static final RfHidImplicit EMPTY = new RfHidImplicit("",
			IHidImplicitConstants.ImplicitType.EMPTY.id);

	private static final int internCacheSize = 1024;

	/**
	 * Used as a set: key and value are the same object, so looking up a fresh candidate yields the
	 * canonical instance. Once an entry is swept out, the next makeImplicit with that text stores
	 * and returns a new, distinct object.
	 */
	private static final Map<RfHidImplicit, RfHidImplicit> internCache = new LRUCache<>(internCacheSize);

	private static final int macroCacheSize = 128;

	private static final Map<RfHidImplicit, RfHidImplicit> macroCache = new LRUCache<>(macroCacheSize);

	/**
	 * Returns the cached equal instance when present, otherwise stores the candidate and returns
	 * it; a null candidate gives null without touching the cache.
	 */
	private static RfHidImplicit intern(RfHidImplicit hid, Map<RfHidImplicit, RfHidImplicit> cache) {
		if (hid == null) {
			return null;
		}

		RfHidImplicit rez = cache.get(hid);
		if (rez == null) {
			rez = hid;
			cache.put(hid, hid);
		}
		return rez;
	}

	/**
	 * The marker is stripped before the name reaches the superclass, so the stored name, hashing
	 * and cache lookup all use the stripped text.
	 */
	private RfHidImplicit(String name, int type) {
		super(DVTStringUtil.stripMarker(name, false), type);
	}

	/**
	 * A candidate is always allocated and then thrown away if an equal one is already cached.
	 */
	public static RfHidImplicit makeImplicit(String name, int type) {
		return intern(new RfHidImplicit(name, type), internCache);
	}

	/**
	 * The macro cache is used only when reparse info has a last element; otherwise the reparse
	 * info is dropped and the literal is shared with ordinary occurrences of the same text.
	 */
	public static RfHidImplicit makeImplicit(String name, int type, ReparseInfo reparseInfo) {
		if (reparseInfo == null || reparseInfo.getLastReparseElement() == null) {
			return makeImplicit(name, type);
		} else {
			return RfHidImplicitInsideMacro.makeImplicit(name, type, reparseInfo);
		}
	}

	@Override
	@Deprecated
	public Number parseNumberValue() {
		// Non-number kinds yield null without parsing.
		return isNumber() ? DVTStringUtil.parseNumber(name, (Number) null, false) : null;
	}

	/**
	 * Objects handed out earlier stay usable, but later calls no longer return them, so identity
	 * comparisons across this call fail.
	 */
	public static void cleanCaches() {
		internCache.clear();
		macroCache.clear();
	}

	/**
	 * For the three number-like type codes, a '.' anywhere in the text gives "real" and anything
	 * else "integer"; for example "3.5" gives real and "8'hFF" gives integer. A null name counts
	 * as integer.
	 */
	@Override
	public String guessTypeName(boolean includeBuiltins) {
		switch (getType()) {
		case 282:
		case 555:
		case 560: {
			if (name == null) {
				return "integer";
			}
			return name.indexOf('.') >= 0 ? "real" : "integer";
		}

		case 557:
			return "string";

		default:
			return null;
		}
	}

	/**
	 * Unlike evaluate, this entry point does not increment the guardian's step count.
	 */
	@Override
	public ELParamValueScope evaluateForSize(IHidEvaluator evaluator, IRfNamedElement scopeElement,
			IHidEvaluationGuardian evaluationGuardian) {

		if (evaluationGuardian.shouldSkip(this))
			throw new SkippedHidObjectEvaluationException(this);

		evaluationGuardian.checkBuildCanceled();

		if (isNumber()) {
			// A time-valued literal longer than one character sizes as a 0.0 real, so only its
			// kind matters here.
			if (isRealtimeNumber() && name.length() > 1) {
				return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.of(0.0)));
			} else if (name.length() == 2 && name.charAt(0) == '\'' && ("'1".equals(name) || "'0".equals(name)
					|| "'x".equals(name) || "'X".equals(name) || "'z".equals(name) || "'Z".equals(name) || "'?".equals(name))) {
				VlogBitVector value = VlogBitVector.createWithFlagsAndValue(false, 0, 0, null, false, false, BigInteger.ZERO);
				return evaluationGuardian.isEvaluateForSize() ? ELParamValueScope.EMPTY
						: ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(value));
			} else {
				// The global memo is shared with evaluate and with string literals, keyed by the
				// literal text.
				DVTNumber number = XGlobalCache.INSTANCE.getImplicit(name);
				if (number != null) {
					return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(number));
				}

				// Out-parameters filled by the parser: numberSize[0] is read as the total bit
				// width, maskBits[0] as the X bits and maskBits[1] as the Z bits.
				int[] numberSize = { -1, -1, -1 };
				BitSet[] maskBits = new BitSet[2];
				Number n = ELUtils.parseNumberLiteral(name, null, maskBits, null, numberSize, isRealtimeNumber());

				if (n instanceof BigInteger) {
					int totalSize = numberSize[0];

					EnumMap<MaskType, BitSet> masks = null;
					// Only non-empty bit sets become masks; a map left empty is turned back into
					// null so the vector carries no mask entry.
					if (maskBits[0] != null || maskBits[1] != null) {
						masks = new EnumMap<>(MaskType.class);
						if (maskBits[0] != null && !maskBits[0].isEmpty()) {
							masks.put(MaskType.X, VlogBitVector.maskBitsOrNull(totalSize, maskBits[0]));
						}
						if (maskBits[1] != null && !maskBits[1].isEmpty()) {
							masks.put(MaskType.Z, VlogBitVector.maskBitsOrNull(totalSize, maskBits[1]));
						}

						if (masks.isEmpty()) {
							masks = null;
						}
					}

					// The vector spans [totalSize-1:0]; for example, a reported width of 8 gives
					// range [7:0], with signedness taken from isSigned.
					VlogBitVector value = VlogBitVector.createFull(isSigned(), totalSize - 1, 0, null, true, false, false, false, null,
							masks, (BigInteger) n);

					XGlobalCache.INSTANCE.putImplicit(name, value);
					return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(value));
				} else if (n == null || n.floatValue() != Float.MAX_VALUE) {
					throw new UnknownHidObjectEvaluationException(this);
				} else {
					//in case of an unknown number (just a one letter, like 3m) try to parse it
					try {
						// The suffix letter maps to a power-of-ten exponent appended to the
						// mantissa: "4_7k" becomes "47k", then "47e3", parsed as 47000.0. A letter
						// outside the table leaves the letter in place, so parsing throws and ends
						// in the unknown-object exception.
						String s = stripUnderscores(name);
						char lastLetter = s.charAt(s.length() - 1);
						String exp = null;
						VlogRealNumber parsedNumber = null;
						if (lastLetter == 'M') {
							exp = "e6";
						} else if (lastLetter == 'K' || lastLetter == 'k') {
							exp = "e3";
						} else if (lastLetter == 'm') {
							exp = "e-3";
						} else if (lastLetter == 'u') {
							exp = "e-6";
						} else if (lastLetter == 'n') {
							exp = "e-9";
						} else if (lastLetter == 'p') {
							exp = "e-12";
						} else if (lastLetter == 'f') {
							exp = "e-15";
						} else if (lastLetter == 'a') {
							exp = "e-18";
						}

						if (exp != null) {
							s = s.substring(0, s.length() - 1);
							parsedNumber = new VlogRealNumber(Double.parseDouble(s + exp));
						} else {
							parsedNumber = new VlogRealNumber(Double.parseDouble(s));
						}

						// Memoized under the original text, underscores included.
						XGlobalCache.INSTANCE.putImplicit(name, parsedNumber);
						return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(parsedNumber));
					} catch (NumberFormatException e) {
						throw new UnknownHidObjectEvaluationException(this);
					}
				}
			}
		} else if (isID()) {
			// Without a scope element the evaluator receives this object itself with a context
			// built from a null element; only the number part of the result is kept, and a null
			// scope value gives EMPTY.
			if (scopeElement == null) {
				ELParamValueScope result = evaluator.getValue(this, BitVectorContext.forElement(scopeElement, true),
						evaluationGuardian);

				return XUtils.getScopeValue(result) != null
						? ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(result.getNumber()))
						: ELParamValueScope.EMPTY;
			} else {
				// The name is resolved as a member of the scope element, and a Hid rebuilt from
				// that member is evaluated in place of this token.
				IRfNamedElement e = scopeElement
						.semanticGetMember(getName(), null, null, scopeElement, null, true, true, false);

				if (e == null) {
					throw new UnknownHidObjectEvaluationException(this);
				} else {
					Hid lhid = STransformer.BUILDERS.buildHid(name, e, HidOccurrence.DUMMY_OCCURRENCE, 0L);
					if (lhid != null) {
						ELParamValueScope result = evaluator.getValue(lhid, BitVectorContext.forElement(scopeElement, true),
								evaluationGuardian);
						return XUtils.getScopeValue(result) != null
								? ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(result.getNumber()))
								: ELParamValueScope.EMPTY;
					} else {
						throw new UnknownHidObjectEvaluationException(this);
					}
				}
			}
		} else if (isLiteralPredefinedScalar()) {
			// An unknown scalar name throws; otherwise the number of the type's bit-vector context
			// is the size, or EMPTY when it has none.
			RfScalarType rfScalarType = RfProject.getScalarType(name);

			if (rfScalarType == null) {
				// unknown scalar type
				throw new UnknownHidObjectEvaluationException(this);
			}

			BitVectorContext ctx = rfScalarType.getBitVectorContext(evaluator, evaluationGuardian, scopeElement);
			if (ctx != null && ctx.getNumber() != null) {
				return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(ctx.getNumber()));
			} else {
				return ELParamValueScope.EMPTY;
			}
		} else if (isStringLiteral()) {
			return this.evaluateStringLiteral((BitVectorContext) null);
		} else if (isDollar()) {
			return ELParamValueScope.EMPTY;
		} else if (isEmptyJump() || isLiteralNull()) {
			return ELParamValueScope.EMPTY;
		} else {
			throw new UnknownHidObjectEvaluationException(this);
		}
	}

	@Override
	public boolean isDisableFork() {
		// True for exactly one type code; every other type returns false.
		switch (getType()) {
		case 106:
			return true;
		}

		return false;
	}

	/**
	 * Returns a power-of-ten exponent: the unit prefix exponent plus 2, 1 or 0 for a magnitude of
	 * "100", "10" or "1". The suffix is two characters unless the prefix exponent is 15, then one;
	 * e.g. "10" plus a two-letter unit with exponent e gives e+1. A one-character text keeps
	 * multiplier 1, so "1" returns 1, and any other magnitude throws.
	 */
	@Override
	public int evaluateTimescale() {
		String value = this.name;
		int unitMultiplier = 1;
		if (value.length() > 1) {
			unitMultiplier = XUtils.getUnitPrefixExponent(value);
			int charsToSkip = unitMultiplier == 15 ? 1 : 2;
			value = this.name.substring(0, this.name.length() - charsToSkip).trim();
		}

		if (value.equals("100")) {
			return unitMultiplier + 2;
		} else if (value.equals("10")) {
			return unitMultiplier + 1;
		} else if (value.equals("1")) {
			return unitMultiplier;
		} else {
			throw new UnknownHidObjectEvaluationException(this);
		}
	}

	@Override
	public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian evaluationGuardian) {
		if (evaluationGuardian.shouldSkip(this))
			throw new SkippedHidObjectEvaluationException(this);

		evaluationGuardian.checkBuildCanceled();
		// Each literal evaluation counts one step against the guardian.
		evaluationGuardian.incrementStepCount();

		// '$' evaluates to the last index of the array in the context: an array of size 8 gives a
		// signed [31:0] vector holding 7, then converted by the context. A missing context or
		// array holder gives EMPTY.
		if (isDollar()) {
			if (context == null) {
				return ELParamValueScope.EMPTY;
			}

			XArrayValueHolder arrayContext = context.getArrayHolder();

			if (arrayContext == null)
				return ELParamValueScope.EMPTY;

			IELParamValue value = ELParamValues.ParamValueNumber
					.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(arrayContext.getSize() - 1L)));

			return ELParamValueScope
					.of(ELParamValues.ParamValueNumber.copyOf(context == null ? value : context.convertValue(value)));
		}

		if (isNumber()) {
			String value = this.name;
			// vc collects a power-of-ten correction for time values. doNotCache is set for
			// literals starting with a quote and for every time-scaled value, whose result depends
			// on the evaluator or element time scale.
			int vc = 0;
			boolean doNotCache = this.name.charAt(0) == '\'';
			// In the interpreter "1step" becomes "1" scaled down by the time scale's precision
			// exponent; elsewhere the text is left as is.
			if ("1step".equals(this.name)) {
				if (evaluator.isInterpreter() && evaluator instanceof XValueHolder) {
					vc = -XUtils.getTimeScale((XValueHolder) evaluator).precisionExponent;
					value = "1";
					doNotCache = true;
				}
			} else if (isRealtimeNumber() && value.length() > 1) {
				// In the interpreter, vc is the literal's prefix exponent minus the time scale's
				// unit exponent; the suffix is cut using the same one-or-two-character rule as
				// evaluateTimescale.
				if (evaluator.isInterpreter() && evaluator instanceof XValueHolder) {
					int unitMultiplier = XUtils.getUnitPrefixExponent(value);
					int charsToSkip = unitMultiplier == 15 ? 1 : 2;
					vc = unitMultiplier - XUtils.getTimeScale((XValueHolder) evaluator).unitExponent;
					value = this.name.substring(0, this.name.length() - charsToSkip).trim();
					doNotCache = true;
				} else if (context == null || context.getScopeElement() == null) {
					throw new UnknownHidObjectEvaluationException(this);
				} else {
					// Without an effective element, vc stays the raw prefix exponent.
					vc = XUtils.getUnitPrefixExponent(value);
					int charsToSkip = vc == 15 ? 1 : 2;
					IRfNamedElement effectiveElement = context.getEffectiveElement();
					if (effectiveElement != null) {
						vc = vc - XUtils.getElementTimeScale(effectiveElement).unitExponent;
					}

					value = this.name.substring(0, this.name.length() - charsToSkip).trim();
					doNotCache = true;
				}
			}

			// '1 fills the context width with ones, e.g. width 4 gives lowBitsMask(4) = 0b1111;
			// without a context the width is 1.
			if ("'1".equals(value)) {
				int w = context != null ? context.getWidth() : 1;
				VlogBitVector result = VlogBitVector.createWithFlagsAndValue(false, w - 1, 0, null, false, false,
						VlogBitVector.lowBitsMask(w));
				return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(context == null ? result : context.resolveNumber(result)));
			} else if ("'0".equals(value)) {
				int w = context != null ? context.getWidth() : 1;
				VlogBitVector result = VlogBitVector.createWithFlagsAndValue(false, w - 1, 0, null, false, false, BigInteger.ZERO);
				return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(context == null ? result : context.resolveNumber(result)));
			} else if (value.length() == 2 && ("'x".equals(value) || "'X".equals(value) || "'z".equals(value) || "'Z".equals(value)
					|| "'?".equals(value))) {
				// 'x and 'X build an X mask; 'z, 'Z and '? build a Z mask, each as wide as the
				// context.
				int w = context != null ? context.getWidth() : 1;
				VlogBitVector mask = "'x".equals(value) || "'X".equals(value) ? VlogBitVector.ofMaskType(MaskType.X, w)
						: VlogBitVector.ofMaskType(MaskType.Z, w);
				return ELParamValueScope.of(ELParamValues.ParamValueNumber
						.ofNumber(context == null ? mask : context.resolveNumber(mask)));
			} else {
				DVTNumber number = null;
				// When caching is allowed, value still equals the full name, because every branch
				// that rewrote value also set doNotCache.
				if (!doNotCache) {
					number = XGlobalCache.INSTANCE.getImplicit(value);
				}
				if (number != null) {
					return ELParamValueScope.of(ELParamValues.ParamValueNumber
							.ofNumber(context == null ? number : context.resolveNumber(number)));
				}

				int[] numberSize = { -1, -1, -1 };
				BitSet[] maskBits = new BitSet[2];
				// Unlike evaluateForSize, the context is passed to the parser here.
				Number parsedNumber = ELUtils.parseNumberLiteral(value, null, maskBits, context, numberSize, isRealtimeNumber());

				DVTNumber n;
				if (parsedNumber instanceof BigInteger) {
					int totalSize = numberSize[0];

					EnumMap<MaskType, BitSet> masks = null;
					if (maskBits[0] != null || maskBits[1] != null) {
						masks = new EnumMap<>(MaskType.class);
						if (maskBits[0] != null && !maskBits[0].isEmpty()) {
							masks.put(MaskType.X, VlogBitVector.maskBitsOrNull(totalSize, maskBits[0]));
						}
						if (maskBits[1] != null && !maskBits[1].isEmpty()) {
							masks.put(MaskType.Z, VlogBitVector.maskBitsOrNull(totalSize, maskBits[1]));
						}

						if (masks.isEmpty()) {
							masks = null;
						}
					}

					// Plain integer literals become bit vectors; time values and "1step" become
					// reals scaled by 10^|vc|, e.g. 5 with vc 3 gives 5000.0 and with vc -3 gives
					// 0.005.
					if (!isRealtimeNumber() && !"1step".equals(this.name)) {
						n = VlogBitVector.createFull(isSigned(), totalSize - 1, 0, null, true, false, false, false, null, masks,
								(BigInteger) parsedNumber);

						// Only the top bit, index totalSize-1, of each mask is tested through
						// hasBit.
						boolean hasXZ = masks != null && (masks.get(MaskType.X) != null && hasBit(masks.get(MaskType.X), totalSize)
								|| masks.get(MaskType.Z) != null && hasBit(masks.get(MaskType.Z), totalSize));

						// Literals starting with a quote whose top bit is X or Z go through the
						// context's applyMask and return before caching.
						if (this.name.charAt(0) == '\'' && hasXZ) {
							return ELParamValueScope.of(context == null ? ELParamValues.ParamValueNumber.ofNumber(n)
									: context.applyMask(ELParamValues.ParamValueNumber.ofNumber(n)));
						}
					} else {
						double scaleFactor = StrictMath.pow(10.0, Math.abs(vc));
						double p = parsedNumber.doubleValue();
						if (vc > 0) {
							p = parsedNumber.longValue() * scaleFactor;
						} else if (vc < 0) {
							p = parsedNumber.longValue() / scaleFactor;
						}
						n = new VlogRealNumber(p);
					}
				} else if (parsedNumber instanceof Float && parsedNumber.floatValue() == Float.MAX_VALUE) {
					// in case of an unknown number (just a one letter, like 3m) try to parse it
					try {
						// Same suffix table as evaluateForSize, but the time-scale offset is added
						// to the exponent: "3m" with vc 0 becomes "3e-3", and with vc 2 it becomes
						// "3e-1", i.e. 0.3.
						String s = stripUnderscores(value);
						char lastLetter = s.charAt(s.length() - 1);
						int scale = 0; // default - no scale
						if (Character.isLetter(lastLetter)) {
							if (lastLetter == 'M') { // Mega
								scale = 6;
							} else if (lastLetter == 'K' || lastLetter == 'k') { // Kilo
								scale = 3;
							} else if (lastLetter == 'm') { // milli
								scale = -3;
							} else if (lastLetter == 'u') { // micro
								scale = -6;
							} else if (lastLetter == 'n') { // nano
								scale = -9;
							} else if (lastLetter == 'p') { // pico
								scale = -12;
							} else if (lastLetter == 'f') { // femto
								scale = -15;
							} else if (lastLetter == 'a') { // atto
								scale = -18;
							} // else - it's not an extended character
							if (scale != 0) {
								s = s.substring(0, s.length() - 1);
							}
						}

						// also apply the time scale offset
						scale += vc;

						// When the combined exponent is 0, the mantissa is parsed as it stands.
						if (scale != 0) {
							n = new VlogRealNumber(Double.valueOf(s + "e" + scale));
						} else {
							n = new VlogRealNumber(Double.valueOf(s));
						}
					} catch (NumberFormatException e) {
						throw new UnknownHidObjectEvaluationException(this);
					}
				} else {
					throw new UnknownHidObjectEvaluationException(this);
				}

				// The result is stored in the context-free form; the context is applied only to
				// the returned value.
				if (!doNotCache) {
					XGlobalCache.INSTANCE.putImplicit(value, n);
				}

				return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(context == null ? n : context.resolveNumber(n)));
			}
		} else if (isID()) {
			String name = getName();

			// Names with a struct/, enum/ or union/ prefix go straight to the evaluator with the
			// original context.
			if (name.startsWith("struct/") || name.startsWith("enum/")
					|| name.startsWith("union/")) {
				return evaluator.getValue(this, context, evaluationGuardian);
			} else {
				IRfNamedElement element = context != null ? context.getScopeElement() : null;

				// With no scope element, any supplied context is replaced by one built from a null
				// element.
				if (element == null) {
					return evaluator.getValue(this, BitVectorContext.forElement(element, true), evaluationGuardian);
				}

				// Resolution mirrors evaluateForSize, but the evaluator's full result is returned,
				// not just its number.
				IRfNamedElement e = element.semanticGetMember(name, null, null, element, null, true, true, false);
				if (e == null) {
					throw new UnknownHidObjectEvaluationException(this);
				} else {
					Hid lhid = STransformer.BUILDERS.buildHid(name, e, HidOccurrence.DUMMY_OCCURRENCE, 0L);
					if (lhid != null) {
						return evaluator.getValue(lhid, context, evaluationGuardian);
					} else {
						throw new UnknownHidObjectEvaluationException(this);
					}
				}
			}
		} else if (isLiteralPredefinedScalar()) {
			RfScalarType rfScalarType = RfProject.getScalarType(this.name);

			if (rfScalarType == null) {
				// unknown scalar type
				throw new UnknownHidObjectEvaluationException(this);
			}

			// The scalar type serves as its own scope element, and the result pairs the type with
			// the context number; a null context throws here, whereas evaluateForSize returns
			// EMPTY.
			BitVectorContext ctx = rfScalarType.getBitVectorContext(evaluator, evaluationGuardian, rfScalarType);
			if (ctx != null) {
				return ELParamValueScope.of(ELParamValues.ParamValueType.of(rfScalarType, ctx.getNumber()));
			} else {
				throw new UnknownHidObjectEvaluationException(this);
			}
		} else if (isStringLiteral()) {
			return this.evaluateStringLiteral(context);
		}

		// An empty queue gets a fresh flagged vector in a plain-vector context. In the
		// interpreter, with a factory and an unpacked-array context, it gets a new value holder
		// for the array; other cases fall through to the checks below.
		if (this.isEmptyQueue() && context != null) {
			if (context.isPlainVector()) {
				return ELParamValueScope.of(
						ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.createWithFlags(false, 0, 0, new int[2], false, true)));
			} else if (evaluator.isInterpreter() && evaluationGuardian.getFactory() != null && context instanceof UnpackedArrayContext) {
				UnpackedArrayContext arrayContext = (UnpackedArrayContext) context;
				return ELParamValueScope.of(arrayContext.createValueHolder(evaluationGuardian.getFactory(),
						evaluator.createEnclosedValueHolder(arrayContext.getScopeElement())));
			}
		}

		// Empty jumps are ILLEGAL and null is the NULL value. An empty type is handed to the
		// evaluator only when it is an RfTypesResolver; any other evaluator gets EMPTY.
		if (isEmptyJump()) {
			return ELParamValueScope.ILLEGAL;
		} else if (isLiteralNull()) {
			return ELParamValueScope.of(IELParamValue.NULL);
		} else if (isEmptyType()) {
			return evaluator instanceof RfTypesResolver ? evaluator.getValue(this, context, evaluationGuardian)
					: ELParamValueScope.of(IELParamValue.EMPTY);
		} else {
			throw new UnknownHidObjectEvaluationException(this);
		}
	}

	/**
	 * The name keeps its delimiters, so a length of 2 or less means the string has no characters.
	 */
	private ELParamValueScope evaluateStringLiteral(BitVectorContext context) {
		if (name.length() <= 2) {
			// empty string
			return ELParamValueScope
					.of(ELParamValues.ParamValueNumber.ofNumber(context == null ? VlogBitVector.EMPTY_STRING
							: context.resolveNumber((DVTNumber) VlogBitVector.EMPTY_STRING)));
		} else {
			// The memo key includes the delimiters, which sets it apart from number keys.
			DVTNumber number = XGlobalCache.INSTANCE.getImplicit(name);

			if (number != null) {
				return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(context == null ? number : context.resolveNumber(number)));
			} else {
				final String s = DVTStringUtil.unescapeJava(name.substring(1, name.length() - 1));

				// Escape-pattern matches starting with 'x' are read as hex and the rest as octal:
				// "x41" and "101" both give 65, the character 'A'.
				final String finalS = DVTStringUtil.replaceAllWith(DVTStringUtil.escapeSequencePattern, s, (Matcher m) -> {
					String ss = m.group(1);

					int code;
					if (ss.charAt(0) == 'x') {
						code = Integer.parseInt(ss.substring(1), 16);
					} else {
						code = Integer.parseInt(ss, 8);
					}

					return Character.toString((char) code);
				});

				// Eight bits per character: for example "AB" gives size 16, bytes 0x41 0x42 and
				// value 0x4142 in a [15:0] vector.
				int size = finalS.length() * 8;

				byte[] b = finalS.getBytes(IDVTConstants.AsciiCharset);
				if (b == null) {
					throw new UnknownHidObjectEvaluationException(this);
				}

				VlogBitVector n = VlogBitVector.createWithFlagsAndValue(false, size - 1, 0, new int[] { 0, size - 1 }, false, true,
						new BigInteger(b));

				XGlobalCache.INSTANCE.putImplicit(name, n);
				return ELParamValueScope.of(ELParamValues.ParamValueNumber.ofNumber(context == null ? n
						: context.resolveNumber(n)));
			}
		}
	}

	/**
	 * Tests bit i-1, the most significant bit of a width-i vector, e.g. bit 7 for width 8; a null
	 * set gives false.
	 */
	private boolean hasBit(BitSet bs, int i) {
		if (bs != null && bs.get(i - 1)) {
			return true;
		}

		return false;
	}

	/**
	 * Drops every underscore, e.g. "1_000k" becomes "1000k".
	 */
	private static String stripUnderscores(String s) {
		String t = new StringBuilder().toString();
		int k = s.length();

		for (int i = 0; i < k; ++i) {
			char ch = s.charAt(i);
			if (ch != '_') {
				t += ch;
			}
		}

		return t;
	}

	/**
	 * A literal without a quote is signed; otherwise the character after the quote must be 's' or
	 * 'S': "8'sh7F" is signed, "8'h7F" is not, and a trailing quote gives false.
	 */
	private boolean isSigned() {
		int p = name.indexOf('\'');
		if (p < 0) {
			return true;
		}

		char signedModifier = (p + 1 < name.length()) ? name.charAt(p + 1) : '0';

		return signedModifier == 's' || signedModifier == 'S';
	}

	@Override
	public IHidBuilders getHidBuilders() {
		// The same shared builders are used when identifiers are resolved during evaluation.
		return STransformer.BUILDERS;
	}

	@Override
	public IHid xToHid(IRfNamedElement scope, HidOccurrence occurrence) {
		// A null scope gives a null constant; otherwise the name is looked up as a local member
		// and passed to RfHid.create.
		IRfNamedElement constant = scope == null ? null : scope.getLocalMember(null, name, null);
		return RfHid.create(name, null, constant, occurrence, null);
	}
}
