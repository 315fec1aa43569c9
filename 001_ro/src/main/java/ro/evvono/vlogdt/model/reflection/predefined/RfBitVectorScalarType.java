package ro.evvono.vlogdt.model.reflection.predefined;

import java.util.IdentityHashMap;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;

/**
 * Predefined SystemVerilog scalar types:
 * <ul>
 * <li>bit-vector 2-state scalar types: int, shortint, byte, longint, bit
 * <li>bit-vector 4-state scalar types: reg, logic, integer, time <br>
 * <br>
 * 
 * Besides the above types each type has its signed / unsigned correspondent: <br>
 * <b>Remark:</b>The correspondent NAME contains <b>a blank space followed by signed / unsigned
 * keyword<b>. For example: "int unsigned" has int as root element.
 * </ul>
 * <br>
 * 
 * <b>Remark:</b>Sign values are 1 for signed and 2 for unsigned; bit state values are
 * 1 for 2-state and 2 for 4-state types.
 */
public class RfBitVectorScalarType extends RfPredefinedScalarType {
    private static final long serialVersionUID = 1L;

    /**
     * Constructor arguments after the comment are bit size, sign (1 signed, 2 unsigned), bit state
     * (1 two-state, 2 four-state) and notDefaultSign (1 when the name carries a sign keyword).
     */
    public static final RfBitVectorScalarType SHORTINT = new RfBitVectorScalarType("shortint", "Shortint type - 2-state SystemVerilog data type", 16, 1, 1, 0);
    public static final RfBitVectorScalarType SHORTINT_UNSIGNED = new RfBitVectorScalarType("shortint unsigned", "Shortint type - 2-state SystemVerilog data type", 16, 2, 1, 1);
    public static final RfBitVectorScalarType INT = new RfBitVectorScalarType("int", "Integer type - 2-state SystemVerilog data type", 32, 1, 1, 0);
    public static final RfBitVectorScalarType INT_UNSIGNED = new RfBitVectorScalarType("int unsigned", "Integer type - 2-state SystemVerilog data type", 32, 2, 1, 1);
    public static final RfBitVectorScalarType LONGINT = new RfBitVectorScalarType("longint", "Longint type - 2-state SystemVerilog data type", 64, 1, 1, 0);
    public static final RfBitVectorScalarType LONGINT_UNSIGNED = new RfBitVectorScalarType("longint unsigned", "Longint type - 2-state SystemVerilog data type", 64, 2, 1, 1);
    public static final RfBitVectorScalarType BYTE = new RfBitVectorScalarType("byte", "Byte type - 2-state SystemVerilog data type", 8, 1, 1, 0);
    public static final RfBitVectorScalarType BYTE_UNSIGNED = new RfBitVectorScalarType("byte unsigned", "Byte type - 2-state SystemVerilog data type", 8, 2, 1, 1);
    public static final RfBitVectorScalarType BIT = new RfBitVectorScalarType("bit", "Bit type - 2-state SystemVerilog data type", 1, 2, 1, 0);
    public static final RfBitVectorScalarType BIT_SIGNED = new RfBitVectorScalarType("bit signed", "Bit type - 2-state SystemVerilog data type", 1, 1, 1, 1);
    public static final RfBitVectorScalarType LOGIC = new RfBitVectorScalarType("logic", "Logic type - 4-state SystemVerilog data type", 1, 2, 2, 0);
    public static final RfBitVectorScalarType LOGIC_SIGNED = new RfBitVectorScalarType("logic signed", "Logic type - 4-state SystemVerilog data type", 1, 1, 2, 1);
    public static final RfBitVectorScalarType REG = new RfBitVectorScalarType("reg", "Reg type - 4-state SystemVerilog data type", 1, 2, 2, 0);
    public static final RfBitVectorScalarType REG_SIGNED = new RfBitVectorScalarType("reg signed", "Reg type - 4-state SystemVerilog data type", 1, 1, 2, 1);
    public static final RfBitVectorScalarType INTEGER = new RfBitVectorScalarType("integer", "Integer type - 4-state SystemVerilog data type", 32, 1, 2, 0);
    public static final RfBitVectorScalarType INTEGER_UNSIGNED = new RfBitVectorScalarType("integer unsigned", "Integer type - 4-state SystemVerilog data type", 32, 2, 2, 1);
    public static final RfBitVectorScalarType TIME = new RfBitVectorScalarType("time", "Time type - 4-state SystemVerilog data type", 64, 2, 2, 0);
    public static final RfBitVectorScalarType TIME_SIGNED = new RfBitVectorScalarType("time signed", "Time type - 4-state SystemVerilog data type", 64, 1, 2, 1);

    private final byte sign;
    private final byte notDefaultSign;
    private final byte bitState;
    private final byte bitSize;
    
    private RfComputedListType simpleBitVectorType;
    private RfBitVectorScalarType flippedSignScalarType;
    
    /**
     * Keyed by identity, so lookups only match the shared constants declared above; equals is
     * identity-based as well.
     */
    private static final IdentityHashMap<RfBitVectorScalarType, VlogBitVector> bitVectorContexts = new IdentityHashMap<RfBitVectorScalarType, VlogBitVector>(); 
    
    static{
	bitVectorContexts.put(BIT, DataType.BIT_UNSIGNED_CONTEXT);
	bitVectorContexts.put(BIT_SIGNED, DataType.BIT_SIGNED_CONTEXT);
	bitVectorContexts.put(REG, DataType.LOGIC_UNSIGNED_CONTEXT);
	bitVectorContexts.put(REG_SIGNED, DataType.LOGIC_SIGNED_CONTEXT);
	bitVectorContexts.put(LOGIC, DataType.LOGIC_UNSIGNED_CONTEXT);
	bitVectorContexts.put(LOGIC_SIGNED, DataType.LOGIC_SIGNED_CONTEXT);
	bitVectorContexts.put(BYTE, DataType.BYTE_SIGNED_CONTEXT);
	bitVectorContexts.put(BYTE_UNSIGNED, DataType.BYTE_UNSIGNED_CONTEXT);
	bitVectorContexts.put(SHORTINT, DataType.SHORT_SIGNED_CONTEXT);
	bitVectorContexts.put(SHORTINT_UNSIGNED, DataType.SHORT_UNSIGNED_CONTEXT);
	bitVectorContexts.put(INT, DataType.INT_SIGNED_CONTEXT);
	bitVectorContexts.put(INT_UNSIGNED, DataType.INT_UNSIGNED_CONTEXT);
	bitVectorContexts.put(LONGINT, DataType.LONG_SIGNED_CONTEXT);
	bitVectorContexts.put(LONGINT_UNSIGNED, DataType.LONG_UNSIGNED_CONTEXT);
	bitVectorContexts.put(INTEGER, DataType.INTEGER_SIGNED_CONTEXT);
	bitVectorContexts.put(INTEGER_UNSIGNED, DataType.INTEGER_UNSIGNED_CONTEXT);
	bitVectorContexts.put(TIME, DataType.TIME_UNSIGNED_CONTEXT);
	bitVectorContexts.put(TIME_SIGNED, DataType.TIME_SIGNED_CONTEXT);
	
	// Each constant is paired with its counterpart of opposite sign; getScalarWithSign and
	// getScalarWithDefaultSign return this partner, so a missing pair would make them return null.
	BIT.flippedSignScalarType = BIT_SIGNED;
	BIT_SIGNED.flippedSignScalarType = BIT;
	LOGIC.flippedSignScalarType = LOGIC_SIGNED;
	LOGIC_SIGNED.flippedSignScalarType = LOGIC;
	REG.flippedSignScalarType = REG_SIGNED;
	REG_SIGNED.flippedSignScalarType = REG;
	BYTE.flippedSignScalarType = BYTE_UNSIGNED;
	BYTE_UNSIGNED.flippedSignScalarType = BYTE;
	SHORTINT.flippedSignScalarType = SHORTINT_UNSIGNED;
	SHORTINT_UNSIGNED.flippedSignScalarType = SHORTINT;
	INT.flippedSignScalarType = INT_UNSIGNED;
	INT_UNSIGNED.flippedSignScalarType = INT;
	LONGINT.flippedSignScalarType = LONGINT_UNSIGNED;
	LONGINT_UNSIGNED.flippedSignScalarType = LONGINT;
	INTEGER.flippedSignScalarType = INTEGER_UNSIGNED;
	INTEGER_UNSIGNED.flippedSignScalarType = INTEGER;
	TIME.flippedSignScalarType = TIME_SIGNED;
	TIME_SIGNED.flippedSignScalarType = TIME;
	
	// Two-state types expand to a vector of bit, integer and time to a vector of logic; bit, logic and
	// reg get none, so getSimpleBitVectorType returns null for them.
	BYTE.simpleBitVectorType = RfComputedListType.of(BIT, BYTE.bitSize, BYTE.sign);
	BYTE_UNSIGNED.simpleBitVectorType = RfComputedListType.of(BIT, BYTE_UNSIGNED.bitSize, BYTE_UNSIGNED.sign);
	SHORTINT.simpleBitVectorType = 	RfComputedListType.of(BIT, SHORTINT.bitSize, SHORTINT.sign);
	SHORTINT_UNSIGNED.simpleBitVectorType = RfComputedListType.of(BIT, SHORTINT_UNSIGNED.bitSize, SHORTINT_UNSIGNED.sign);
	INT.simpleBitVectorType = RfComputedListType.of(BIT, INT.bitSize, INT.sign);
	INT_UNSIGNED.simpleBitVectorType = RfComputedListType.of(BIT, INT_UNSIGNED.bitSize, INT_UNSIGNED.sign);
	LONGINT.simpleBitVectorType = RfComputedListType.of(BIT, LONGINT.bitSize, LONGINT.sign);
	LONGINT_UNSIGNED.simpleBitVectorType = RfComputedListType.of(BIT, LONGINT_UNSIGNED.bitSize, LONGINT_UNSIGNED.sign);
	INTEGER.simpleBitVectorType = RfComputedListType.of(LOGIC, INTEGER.bitSize, INTEGER.sign);
	INTEGER_UNSIGNED.simpleBitVectorType = RfComputedListType.of(LOGIC, INTEGER_UNSIGNED.bitSize, INTEGER_UNSIGNED.sign);
	TIME.simpleBitVectorType = RfComputedListType.of(LOGIC, TIME.bitSize, TIME.sign);
	TIME_SIGNED.simpleBitVectorType = RfComputedListType.of(LOGIC, TIME_SIGNED.bitSize, TIME_SIGNED.sign);
    }
    
    /** The four state scalar.*/
    public static boolean isFourState(IRfNamedElement scalarType) {
	return (scalarType instanceof RfBitVectorScalarType)
		&& ((RfBitVectorScalarType)scalarType).getBitState()==2;
    }

    /** The signed bit vector scalar.*/
    public static boolean isSigned(IRfNamedElement scalarType) {
	return (scalarType instanceof RfBitVectorScalarType)
		&& ((RfBitVectorScalarType)scalarType).getSign()==1;
    }

    /** The unsigned bit vector scalar.*/
    public static boolean isUnsigned(IRfNamedElement scalarType) {
	return (scalarType instanceof RfBitVectorScalarType)
		&& ((RfBitVectorScalarType)scalarType).getSign()==2;
    }
    
    //-------------- SCALARS UTILS ---------------------------------------
    /**
     * Get the sign of a registered bit vector scalar by its name 
     * @param name the name of a registered bit vector scalar
     * @return 1 if signed, 2 if unsigned, 0 for an unknown name
     */
    public static int getSign(String name) {
	// A null name throws NullPointerException from the string switch.
	switch(name) {
	case "bit signed":
	case "reg signed":
	case "logic signed":
	case "integer":
	case "time signed":
	case "shortint":
	case "int":
	case "longint":
	case "byte":
	    return 1;

	case "bit":
	case "reg":
	case "logic":
	case "integer unsigned":	
	case "time":
	case "shortint unsigned":
	case "int unsigned":
	case "longint unsigned":
	case "byte unsigned":
	    return 2;

	default:
	    return 0;
	}
    }/* end getSign */
    
    /**
     * Get the bitSize of a registered bit vector scalar by its name 
     * @param name the name of a registered bit vector scalar
     * @return the bit size, or -2 for an unknown name
     */
    public static int getBitSize(String name) {
	// A null name throws NullPointerException from the string switch.
	switch(name) {
	case "bit signed":
	case "bit":
	    return RfBitVectorScalarType.BIT.getBitSize();

	case "reg signed":
	case "reg":
	case "logic signed":
	case "logic":
	    return RfBitVectorScalarType.LOGIC.getBitSize();

	case "integer":
	case "integer unsigned":	
	    return RfBitVectorScalarType.INTEGER.getBitSize();
	    
	case "time signed":
	case "time":
	    return RfBitVectorScalarType.TIME.getBitSize();

	case "shortint unsigned":
	case "shortint":
	    return RfBitVectorScalarType.SHORTINT.getBitSize();
	    
	case "int unsigned":
	case "int":
	    return RfBitVectorScalarType.INT.getBitSize();
	    
	case "longint unsigned":
	case "longint":
	    return RfBitVectorScalarType.LONGINT.getBitSize();

	case "byte unsigned":
	case "byte":
	    return RfBitVectorScalarType.BYTE.getBitSize();
	    
	default:
	    return -2;
	}
    }/* end getBitSize */
    
    /**
     * Obtain the predefined scalar with the specified width (a power of 2 between 1 and 64), sign and bit state,
     * or null if there is none.
     */
    public static RfBitVectorScalarType getBitVectorScalar(int width, int sign, int bitState) {
	// Non-short-circuit OR; both comparisons are always evaluated, with the same result as ||.
	if (width < 1 | width > 64) {
            return null;
        }

        // For example width 24 gives bit 16, and 24 & ~16 is 8, so 24 is rejected.
        int bit = Integer.highestOneBit(width);
        if ((width & ~bit) != 0) { // The width provided is not a power of 2
            return null;
        }

	// Combine bit state, sign and width into a single key
	int key = (bitState<<9|sign<<7|bit);
        
	switch (key) {
	// Widths 2 and 4 have no case and yield null, as do sign or bit state values outside the ones
	// listed.
	case 641:
	    return RfBitVectorScalarType.BIT_SIGNED;
	case 513:
	case 769:
	    return RfBitVectorScalarType.BIT;
	case 1153:
	    return RfBitVectorScalarType.LOGIC_SIGNED;
	case 1025:
	case 1281:
	    return RfBitVectorScalarType.LOGIC;
	case 520:
	case 648:
	    return RfBitVectorScalarType.BYTE;
	case 776:
	    return RfBitVectorScalarType.BYTE_UNSIGNED;
	case 528:
	case 656:
	    return RfBitVectorScalarType.SHORTINT;
	case 784:
	    return RfBitVectorScalarType.SHORTINT_UNSIGNED;
	case 544:
	case 672:
	    return RfBitVectorScalarType.INT;
	case 800:
	    return RfBitVectorScalarType.INT_UNSIGNED;
	case 576:
	case 704:
	    return RfBitVectorScalarType.LONGINT;
	case 832:
	    return RfBitVectorScalarType.LONGINT_UNSIGNED;
	case 1056:
	case 1184:
	    return RfBitVectorScalarType.INTEGER;
	case 1312:
	    return RfBitVectorScalarType.INTEGER_UNSIGNED;
	case 1216:
	    return RfBitVectorScalarType.TIME_SIGNED;
	case 1088:
	case 1344:
	    return RfBitVectorScalarType.TIME;
	    
	default:
	    return null;
	}
    }/* end getBitVectorScalar */
    
    //--------------------- CONSTRUCTORS ----------------------------------------------------------------------------

    /**
     * Creates a scalar bit vector type.
     * 	 
     * @param bitSize bit width
     * @param sign 1 if signed, 2 if unsigned
     * @param bitState 1 for 2-state type and 2 for 4-state type
     * @param notDefaultSign 1 if the sign is not the type's default one, for example: "int unsigned", "bit signed", 0 otherwise
     */
    private RfBitVectorScalarType(String name, String comment, int bitSize, int sign, int bitState, int notDefaultSign) {
	// Values are stored as bytes; all bit sizes used here fit, 64 being the largest.
	super(name, comment);
	this.sign = (byte) sign;
	this.notDefaultSign = (byte)notDefaultSign;
	this.bitState = (byte) bitState;
	this.bitSize = (byte) bitSize;
    }

    //--------------------- OTHER PUBLIC METHODS --------------------------------------------------------------------

    @Override
    public boolean isPacked() {
	return true;
    }

    @Override
    public boolean isBitStream() {
	return true;
    }

    @Override
    public boolean isPackedBitStream() {
	return true;
    }

    @Override
    public byte getSign() {
	return sign;
    }

    @Override
    public byte getBitState() {
        return bitState;
    }
    
    @Override
    public int getBitSize() {
	return bitSize;
    }

    @Override
    public RfComputedListType getSimpleBitVectorType() {
	return simpleBitVectorType;
    }

    /**
     * Returns the partner only when the requested sign matches neither the own sign nor the
     * notDefaultSign flag. Example: INT (sign 1, flag 0) asked for 2 gives INT_UNSIGNED, asked for
     * 1 or 0 gives INT; INT_UNSIGNED (flag 1) asked for 1 returns itself, because the flag
     * matches.
     */
    public RfBitVectorScalarType getScalarWithSign(int sign) {
        return this.notDefaultSign != sign & this.sign != sign ? flippedSignScalarType : this;
    }
    
    /**
     * Types whose name carries a sign keyword map back to the plain name, e.g. "int unsigned" to
     * "int".
     */
    public RfBitVectorScalarType getScalarWithDefaultSign() {
        return notDefaultSign==1 ? flippedSignScalarType : this;
    }
    
    @Override
    public boolean equals(Object o) {
	// Only the same instance is equal; hashCode uses the name, which stays consistent because
	// distinct constants are never equal.
	if(this==o) {
	    return true;
	}
	return false;
    }

    @Override
    public int hashCode() {
	return this.getName().hashCode();
    }

    @Override
    public BitVectorContext getBitVectorContext(IHidEvaluator hidEvaluator, IHidEvaluationGuardian guardian, IRfNamedElement hidPrimaryTarget) {
	// Every constant has an entry in bitVectorContexts; an instance missing from the map would
	// pass null to forNumberWithType.
	return BitVectorContext.forNumberWithType((DVTNumber) bitVectorContexts.get(this),this,hidPrimaryTarget);
    }
}
