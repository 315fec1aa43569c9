/*
 * Models predefined SystemVerilog vector scalars such as logic, bit, int and time as a width, an
 * implicit value, a fixed-size flag and a sign code. makeBitVectorScalar interns instances in a
 * bounded LRU cache. getBitVectorScalarComplement derives the opposite-sign twin and caches it in
 * a second cache keyed by the source scalar; each cache is locked on its own monitor.
 * getDataTypeBitVectorContext turns the width and sign into a BitVectorContext, and the static
 * name tests decide signedness and four-state handling.
 */
package ro.evvono.vlogdt.model.reflection.predefined;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.LRUCache;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Vector based scalar (like logic, bit, reg)
 * 
 */
public class RfBitVectorScalar extends RfPredefinedScalar {

	private static final long serialVersionUID = 1L;

	private final int numberOfBits;
	private final int actualImplicitValue;
	private final boolean fixedSize;
	/**
	 * Sign code: 0 non-numeric, 1 signed, 2 unsigned. The five-argument constructor picks it from
	 * the name unless a code is passed explicitly.
	 */
	private final byte sign;

	/**
	 * Each cache holds at most 100 entries; after eviction, a later call for the same key builds a
	 * different instance.
	 */
	private static final int MAX_ENTRIES = 100;
	private static final LRUCache<String, RfBitVectorScalar> BIT_VECTOR_CACHE = new LRUCache<>(MAX_ENTRIES);

	private static final LRUCache<RfPredefinedScalar, RfBitVectorScalar> BIT_VECTOR_COMPLEMENT_CACHE = new LRUCache<>(
			MAX_ENTRIES);

	/**
	 * Make a predefined bit type instance.
	 * 
	 * @param numberOfBits
	 *            the total number of bits
	 * @param sign
	 *            0 = non-numeric, 1 = signed(+), 2=unsigned(-)
	 */
	private RfBitVectorScalar(String name, String predefinedComment, int numberOfBits, int actualImplicitValue,
			boolean fixedSize, byte sign) {
		super(name, predefinedComment);

		this.numberOfBits = numberOfBits;
		this.actualImplicitValue = actualImplicitValue;
		this.fixedSize = fixedSize;
		this.sign = sign;
	}

	private RfBitVectorScalar(String name, String predefinedComment, int numberOfBits, int actualImplicitValue,
			boolean fixedSize) {
		// The signed test runs first. integer is on the signed list only, so it gets 1; logic,
		// reg, bit and time get 2; a name on neither list gets 0.
		this(name, predefinedComment, numberOfBits, actualImplicitValue, fixedSize,
				(isSignedNumericType(name) ? (byte) 1 : (isUnsignedNumericType(name) ? (byte) 2 : (byte) 0)));
	}

	public static RfPredefinedScalar makeBitVectorScalar(String name, String predefinedComment, int numberOfBits,
			int actualImplicitValue, boolean fixedSize) {

		// Lookup and insert run under one lock, so two threads cannot both create an entry for the
		// same key. The key joins name, width, fixed flag and implicit value: logic, 1, true, -1
		// gives "logic1true-1". The comment is not part of the key, so the first comment cached
		// for a key is kept.
		synchronized (BIT_VECTOR_CACHE) {
			String bitVectorName = name + numberOfBits + fixedSize + actualImplicitValue;
			RfBitVectorScalar bitVector = BIT_VECTOR_CACHE.get(bitVectorName);
			if (bitVector != null)
				return bitVector;
			else {
				bitVector = new RfBitVectorScalar(name, predefinedComment, numberOfBits, actualImplicitValue, fixedSize);
				BIT_VECTOR_CACHE.put(bitVectorName, bitVector);
				return bitVector;
			}
		}
	}

	/**
	 * 
	 * @param scalar
	 * @return if this scalar is signed, the unsigned version, and if this is unsigned, the signed version (or the
	 *         complement version in case of logic and reg types)
	 */
	public static RfBitVectorScalar getBitVectorScalarComplement(RfBitVectorScalar scalar) {

		// A null scalar or a non-numeric one (sign 0) has no complement and is returned unchanged.
		if (scalar == null || scalar.sign == 0)
			return scalar;

		synchronized (BIT_VECTOR_COMPLEMENT_CACHE) {
			RfBitVectorScalar bitVector = BIT_VECTOR_COMPLEMENT_CACHE.get(scalar);
			// The equality in this class compares only numberOfBits beyond super.equals, not sign,
			// so a cache hit is accepted only when its sign differs from the argument's.
			if (bitVector != null && bitVector.sign != scalar.sign)
				return bitVector;
			else {
				// A hit with the same sign is left in place, and the freshly built complement is
				// returned without being cached.
				boolean cacheable = bitVector == null;
				// Flips 1 to 2 and 2 to 1, keeping name, raw comment, width, implicit value and
				// fixed flag; the result is never added to BIT_VECTOR_CACHE.
				bitVector = new RfBitVectorScalar(scalar.getName(), scalar.getCommentRaw(), scalar.numberOfBits,
						scalar.actualImplicitValue, scalar.fixedSize, scalar.sign == 1 ? (byte) 2 : (byte) 1);
				if (cacheable)
					BIT_VECTOR_COMPLEMENT_CACHE.put(scalar, bitVector);
				return bitVector;
			}
		}
	}

	public int getNumberOfBits() {

		return numberOfBits;
	}


	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hierarchyObject, ElementPath parserPath,
			ELManager linkingManager) {

		String name = getName();

		// Bounds are [numberOfBits-1:0], signed only for sign 1, and four-state for logic, reg,
		// integer and time. For int this gives a signed two-state [31:0]; for logic, an unsigned
		// four-state [0:0].
		VlogBitVector baseContextNumber = VlogBitVector.createWithBounds(sign == 1, numberOfBits - 1, 0, null,
				RfBitVectorScalar.isFourStateNumericType(name));

		return BitVectorContext.forNumber(baseContextNumber, this);
	}

	@Override
	public int hashCode() {

		// Computed in long and truncated to int. Sign, fixedSize and implicit value are not
		// hashed, in line with equals.
		final long prime = 31;
		long result = super.hashCode();
		result = prime * result + numberOfBits;
		return (int) result;
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RfBitVectorScalar other = (RfBitVectorScalar) obj;
		// Width is the only field compared beyond super.equals, so a scalar and its complement are
		// told apart here only through what super.equals checks.
		if (numberOfBits != other.numberOfBits)
			return false;

		return true;
	}

	public boolean isFixedSize() {
		return fixedSize;
	}


	@Override
	public boolean isBitStream() {

		return true;
	}


	@Override
	public boolean isPackedBitStream() {

		return true;
	}

	public int getActualImplicitValue() {

		return actualImplicitValue;
	}

	public byte getSign() {

		return sign;
	}

	public static boolean isFourStateNumericType(IRfNamedElement scalar) {
		if (scalar instanceof RfBitVectorScalar && isFourStateNumericType(scalar.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * Four-state names are logic, reg, integer and time. This String overload is private; the
	 * public element overload also requires an RfBitVectorScalar.
	 */
	private static boolean isFourStateNumericType(String name) {
		if (("logic".equals(name)) || ("reg".equals(name)) || ("integer".equals(name)) || ("time".equals(name))) {
			return true;
		}
		return false;
	}

	public static boolean isSignedNumericType(IRfNamedElement scalar) {
		if (scalar instanceof RfBitVectorScalar && isSignedNumericType(scalar.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * The element overloads of these tests also require an RfBitVectorScalar, so any other element
	 * with one of these names gives false.
	 */
	public static boolean isSignedNumericType(String name) {
		if (("byte".equals(name)) || ("shortint".equals(name)) || ("int".equals(name)) || ("integer".equals(name))
				|| ("longint".equals(name))) {
			return true;
		}

		return false;
	}

	public static boolean isUnsignedNumericType(IRfNamedElement scalar) {
		if (scalar instanceof RfBitVectorScalar && isUnsignedNumericType(scalar.getName())) {
			return true;
		}
		return false;
	}

	public static boolean isUnsignedNumericType(String name) {
		if (("time".equals(name)) || ("bit".equals(name)) || ("reg".equals(name)) || ("logic".equals(name))) {
			return true;
		}
		return false;
	}

	public static boolean isPackedNumericType(IRfNamedElement scalar) {
		if (scalar instanceof RfBitVectorScalar && isPackedNumericType(scalar.getName())) {
			return true;
		}
		return false;
	}

	/**
	 * The packed names are a subset of the unsigned list: time is unsigned but not packed.
	 */
	public static boolean isPackedNumericType(String name) {
		if (("bit".equals(name)) || ("reg".equals(name)) || ("logic".equals(name))) {
			return true;
		}
		return false;
	}
}
