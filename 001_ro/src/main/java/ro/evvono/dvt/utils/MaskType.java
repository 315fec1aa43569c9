package ro.evvono.dvt.utils;

import java.util.BitSet;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Enumeration that represents all the possible mask types that can be set for a bit.
 *
 */
public enum MaskType {
    /**
     * the bit is X
     */
    X,
    /**
     * the bit is Z
     */
    Z,
    /**
     * the bit is H
     */
    H,
    /**
     * the bit is L
     */
    L,
    /**
     * the bit is U
     */
    U,
    /**
     * the bit is W
     */
    W,
    /**
     * the bit is -
     */
    DASH,
    /**
     * the bit is ?
     */
    UNKNOWN,

    /**
     * Declaration order matters: driveStrongerThan compares ordinals, so zero strengths run
     * strongest to weakest (supply0 first) and one strengths weakest to strongest (supply1 last).
     */
    supply0,
    strong0,
    pull0,
    weak0,
    highz0,
    highz1,
    weak1,
    pull1,
    strong1,
    supply1;

    /**
     * Enumeration with all the masks that are not drive strengths
     */
    public static final EnumSet<MaskType> NonDriveStrengthMasks = EnumSet.of(X, Z, H, L, U, W, DASH, UNKNOWN);
    /**
     * Enumeration with all the drive strength masks
     */
    public static final EnumSet<MaskType> DriveStrengths = EnumSet.of(highz0, weak0, pull0, strong0, supply0,
                                                                      highz1, weak1, pull1, strong1, supply1);
    /**
     * Enumeration with all the zero drive strength masks
     */
    public static final EnumSet<MaskType> ZeroDriveStrengths = EnumSet.of(highz0, weak0, pull0, strong0, supply0);
    /**
     * Enumeration with all the one drive strength masks
     */
    public static final EnumSet<MaskType> OneDriveStrengths = EnumSet.of(highz1, weak1, pull1, strong1, supply1);
    /**
     * Enumeration with all the masks
     */
    public static final EnumSet<MaskType> AllMasks = EnumSet.of(X, Z, H, L, U, W, DASH, UNKNOWN,
                                                                highz0, weak0, pull0, strong0, supply0,
                                                                highz1, weak1, pull1, strong1, supply1);
    /**
     * The same ZeroDriveStrengths, but the verilog names.
     */
    public static final Set<String> ZeroDriveStrengthRawNames = new LinkedHashSet<String>();//NOPMD
    /**
     * The same OneDriveStrengths but the verilog names.
     */
    public static final Set<String> OneDriveStrengthRawNames = new LinkedHashSet<String>();//NOPMD

    static {
        // Insertion order is kept by the LinkedHashSet, weakest to strongest, matching the order
        // the sets are iterated in.
        ZeroDriveStrengthRawNames.add("highz0");
        ZeroDriveStrengthRawNames.add("weak0");
        ZeroDriveStrengthRawNames.add("pull0");
        ZeroDriveStrengthRawNames.add("strong0");
        ZeroDriveStrengthRawNames.add("supply0");
        OneDriveStrengthRawNames.add("highz1");
        OneDriveStrengthRawNames.add("weak1");
        OneDriveStrengthRawNames.add("pull1");
        OneDriveStrengthRawNames.add("strong1");
        OneDriveStrengthRawNames.add("supply1");
    }

    /**
     * Returns the String representation of a {@link ro.evvono.dvt.utils.MaskType} object
     *
     * @return the String representation of a {@link ro.evvono.dvt.utils.MaskType} object
     */
    public String toString() {
        // DASH and UNKNOWN are not valid identifiers, so their printed symbols are returned in
        // place of name().
        if (this == DASH) {
            return "-";
        } else if (this == UNKNOWN) {
            return "?";
        } else {
            return name();
        }
    }

    /**
     * Returns the String representation of a {@link ro.evvono.dvt.utils.MaskType} object
     *
     * @param lowerCase true for lower case representation
     *
     * @return the String representation of a {@link ro.evvono.dvt.utils.MaskType} object
     *
     * @see #toString()
     */
    public String toNiceString(boolean lowerCase) {
        // The symbols are returned the same way whatever lowerCase says, since they have no case.
        if (this == DASH) {
            return "-";
        } else if (this == UNKNOWN) {
            return "?";
        } else {
            if (lowerCase) {
                return name().toLowerCase();
            } else {
                return name();
            }
        }
    }

    /**
     * Get a drive strength type from a string
     * @param input the string to parse
     * @return the drive strength value or <code>null</code> if no match is found
     */
    public static MaskType getDriveStrength(String input) {
        // Matching is exact and case-sensitive against the enum name; a null input throws
        // NullPointerException here.
        for (MaskType s : DriveStrengths) {
            if (input.equals(s.name())) {
                return s;
            }
        }
        return null;
    }

    /**
     * True only when both are drive strengths of the same level, ignoring value, e.g. weak0 and
     * weak1 match but weak0 and pull0 do not.
     */
    public static boolean equalDrive(MaskType d1, MaskType d2) {
        if (!MaskType.DriveStrengths.contains(d1) || !MaskType.DriveStrengths.contains(d2)) {
            return false;
        }
        if (d1 != d2 && d1 != complementStrength(d2)) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if the d1 driver "is stronger than" d2.
     * 
     * NOTE: this function only applies for the case in which both bits have strong states of the same value (both 0's or both 1's).
     * 
     * @param d1 - first mask
     * @param d2 - second mask
     * 
     * @return true if "d1 is stronger than d2"
     */
    public static boolean driveStrongerThan(MaskType d1, MaskType d2) {

        // the state should be a drive strength

        if (!MaskType.DriveStrengths.contains(d1)) {
            return false;
        }
        if (!MaskType.DriveStrengths.contains(d2)) {
            return false;
        }

        boolean isZeroDrive1 = MaskType.ZeroDriveStrengths.contains(d1);
        boolean isZeroDrive2 = MaskType.ZeroDriveStrengths.contains(d2);

        // one should be "0" based and the other "1" based
        // for the complement

        if ((isZeroDrive1 && !isZeroDrive2) || (!isZeroDrive1 && isZeroDrive2)) {
            // Bring d2 onto d1's value so both ordinals lie in the same half of the enum, e.g.
            // d1=pull0, d2=weak1 compares pull0 with weak0.
            d2 = MaskType.complementStrength(d2);
        }

        // Zero strengths are declared strongest first and one strengths weakest first, so the
        // direction of comparison flips with the value.
        if (isZeroDrive1) {
            // for a 0 based, a smaller index is stronger
            return d1.ordinal() < d2.ordinal();
        } else {
            // for a 1 based, a bigger index is stronger
            return d1.ordinal() > d2.ordinal();
        }

    }

    /**
     * Returns the complement drive strength of the given drive strength. <b>The function can only be applied for strength states
     * with the same value</b>. For the values that are not drive strengths, it returns the value itself.
     * 
     * <pre>
     * 
     * complementStrength( highz0 ) = highz1
     * complementStrength( weak0 ) = weak1
     * complementStrength( pull0 ) = pull1
     * complementStrength( strong0 ) = strong1
     * complementStrength( supply0 ) = supply1
     * 
     * complementStrength( highz1 ) = highz0
     * complementStrength( weak1 ) = weak0
     * complementStrength( pull1 ) = pull0
     * complementStrength( strong1 ) = strong0
     * complementStrength( supply1 ) = supply0
     * 
     * complementStrength( X ) = X
     * complementStrength( Z ) = Z
     * complementStrength( ? ) = ?
     * 
     * </pre>
     * 
     * @param s - the state (any)
     * @return the complement drive strength state.
     */
    public static MaskType complementStrength(MaskType s) {

        // Anything outside DriveStrengths, including null, is handed back unchanged.
        if (!MaskType.DriveStrengths.contains(s)) {
            return s;
        }

        switch (s) {
            case supply0: {
                return MaskType.supply1;
            }
            case strong0: {
                return MaskType.strong1;
            }
            case pull0: {
                return MaskType.pull1;
            }
            case weak0: {
                return MaskType.weak1;
            }
            case highz0: {
                return MaskType.highz1;
            }

            case highz1: {
                return MaskType.highz0;
            }
            case weak1: {
                return MaskType.weak0;
            }
            case pull1: {
                return MaskType.pull0;
            }
            case strong1: {
                return MaskType.strong0;
            }
            case supply1: {
                return MaskType.supply0;
            }
            default: {
                return s;
            }
        }
    }

    /**
     * Creates the BitSet for a strength the first time it is used, so callers need not prefill the
     * map.
     */
    public static void updateMaskBit(EnumMap<MaskType, BitSet> maskBits, MaskType strength, int bitIndex) {
        BitSet maskSet = maskBits.get(strength);
        if (maskSet == null) {
            maskSet = new BitSet();
            maskBits.put(strength, maskSet);
        }
        maskSet.set(bitIndex);
    }

    /**
     * Mapping chars to enumerates for VHDL std_logic values, indexed by the char minus '-'
     */
    private static final byte vhdlOrdinals[] = new byte['Z' - '-' + 1];

    static {
        // Slots that are never assigned stay 0, which is the same value as 'U'; any character
        // between '-' and 'Z' not listed here reads as U.
        vhdlOrdinals['U' - '-'] = 0;
        vhdlOrdinals['X' - '-'] = 1;
        vhdlOrdinals['0' - '-'] = 2;
        vhdlOrdinals['1' - '-'] = 3;
        vhdlOrdinals['Z' - '-'] = 4;
        vhdlOrdinals['W' - '-'] = 5;
        vhdlOrdinals['L' - '-'] = 6;
        vhdlOrdinals['H' - '-'] = 7;
        vhdlOrdinals['-' - '-'] = 8;
    }

    public static byte getVhdlStdLogicEnumOrdinal(char value) {
        // Offsetting by '-' keeps the table small, since '-' is the lowest character mapped and
        // 'Z' the highest.
        int index = value - '-';
        if (0 <= index && index < vhdlOrdinals.length) {
            return vhdlOrdinals[index];
        }
        // Characters outside the range '-'..'Z', lowercase letters included, give -1.
        return -1;
    }

	static {
		ZeroDriveStrengthRawNames.add("highz0");
		ZeroDriveStrengthRawNames.add("weak0");
		ZeroDriveStrengthRawNames.add("pull0");
		ZeroDriveStrengthRawNames.add("strong0");
		ZeroDriveStrengthRawNames.add("supply0");
		OneDriveStrengthRawNames.add("highz1");
		OneDriveStrengthRawNames.add("weak1");
		OneDriveStrengthRawNames.add("pull1");
		OneDriveStrengthRawNames.add("strong1");
		OneDriveStrengthRawNames.add("supply1");
	}
	static {
		// will only use chars between '-' and 'Z', so the 46-item table above is filled again
		// The table is indexed by the char minus '-', so 'Z' maps to 45, the last slot. Slots for
		// unmapped chars in the range stay 0, the same as 'U'.
		vhdlOrdinals['U' - '-'] = 0; // 'U' 85
		vhdlOrdinals['X' - '-'] = 1; // 'X' 88
		vhdlOrdinals['0' - '-'] = 2; // '0' 48
		vhdlOrdinals['1' - '-'] = 3; // '1' 49
		vhdlOrdinals['Z' - '-'] = 4; // 'Z' 90
		vhdlOrdinals['W' - '-'] = 5; // 'W' 87
		vhdlOrdinals['L' - '-'] = 6; // 'L' 76
		vhdlOrdinals['H' - '-'] = 7; // 'H' 72
		vhdlOrdinals['-' - '-'] = 8; // '-' 45
	}
    
}
