package ro.evvono.dvt.utils;

import java.util.BitSet;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Set;

/** drive strengths need to be in the proper order */
public enum MaskType {
	/**
	 * Declaration order matters: driveStrongerThan compares ordinals, so zero strengths must stay
	 * strongest to weakest and one strengths weakest to strongest.
	 */
	X, Z, H, L, U, W, DASH, UNKNOWN,
	supply0, strong0, pull0, weak0, highz0, 
	highz1, weak1, pull1, strong1, supply1;
	
	public static final EnumSet<MaskType> NonDriveStrengthMasks = EnumSet.of(X, Z, H, L, U, W, DASH, UNKNOWN);
	public static final EnumSet<MaskType> DriveStrengths   = EnumSet.of(supply0, strong0, pull0, weak0, highz0, highz1, weak1, pull1, strong1, supply1);
	public static final EnumSet<MaskType> ZeroDriveStrengths = EnumSet.of(supply0, strong0, pull0, weak0, highz0);
	public static final EnumSet<MaskType> OneDriveStrengths  = EnumSet.of(supply1, strong1, pull1, weak1, highz1);
	public static final EnumSet<MaskType> AllMasks = EnumSet.of(X, Z, H, L, U, W, DASH, UNKNOWN, supply0, strong0, pull0, weak0, highz0, highz1, weak1 ,pull1, strong1, supply1);
	
	public static final Set<String> ZeroDriveStrengthRawNames = new LinkedHashSet<String>();
	public static final Set<String> OneDriveStrengthRawNames = new LinkedHashSet<String>();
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

	public String toString() {
		if (this == DASH) {
			return "-";
		}
		if (this == UNKNOWN) {
			return "?";
		}
		return name();
	}
	public String toNiceString(boolean lowerCase) {
		if (this == DASH) {
			return "-";
		}
		if (this == UNKNOWN) {
			return "?";
		}
		if (lowerCase) {
			return name().toLowerCase();
		} else {
			return name();
		}
	}
	public static MaskType getDriveStrength(String driveName) {
		for (MaskType maskType : MaskType.DriveStrengths) {
			// Matches the exact enum name and is case-sensitive; a null name throws, and an
			// unknown name returns null.
			if (driveName.equals(maskType.name())) {
				return maskType;
			}
		}
		return null;
	}
	public static boolean equalDrive(MaskType a, MaskType b) {
		if (!DriveStrengths.contains(a) || !DriveStrengths.contains(b)) {
			return false;
		}
		// A strength and its complement count as equal, so strong0 and strong1 match.
		if (a == b || a == complementStrength(b)) {
			return true;
		} else {
			return false;
		}
	}
	public static boolean driveStrongerThan(MaskType a, MaskType b) {
		if (!DriveStrengths.contains(a) || !DriveStrengths.contains(b)) {
			return false;
		}
		boolean aZero = ZeroDriveStrengths.contains(a);
		boolean bZero = ZeroDriveStrengths.contains(b);
		// Brings b to the same polarity as a, so only ordinals of one polarity are compared, for
		// example pull1 against strong0 becomes pull0 against strong0.
		if ((aZero && !bZero) || (!aZero && bZero)) {
			// need to complement b
			b = complementStrength(b);
		}
		if (aZero) {
			// zero strengths are declared from strongest to weakest
			return a.ordinal() < b.ordinal();
		} else {
			// One strengths go from weakest to strongest, so a higher ordinal means stronger:
			// supply1 is stronger than weak1.
			return a.ordinal() > b.ordinal();
		}
	}
	public static MaskType complementStrength(MaskType a) {
		// Masks that are not drive strengths are returned unchanged.
		if (!DriveStrengths.contains(a)) {
			return a;
		}
		switch (a) {
		case supply0:	return supply1;
		case strong0:	return strong1;
		case pull0:		return pull1;
		case weak0:		return weak1;
		case highz0:	return highz1;
		case highz1:	return highz0;
		case weak1:		return weak0;
		case pull1:		return pull0;
		case strong1:	return strong0;
		case supply1:	return supply0;
		default: return a;
	}
	}
	
	public static void updateMaskBit(EnumMap<MaskType, BitSet> patterns, MaskType maskType, int index) {
		BitSet bitset = patterns.get(maskType);
		if (bitset == null) {
			bitset = new BitSet();
			patterns.put(maskType, bitset);
		}
		bitset.set(index);
	}
	
	private static final byte[] vhdlOrdinals;
	static {
		// will only use chars between '-' and 'Z', so need 46 items for ordinals
		vhdlOrdinals = new byte[46];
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
	/** 0-8 for the mapped characters, -1 for a character outside the table,
	 * otherwise it is the ordinal passed to the SLV gate evaluation function */
	public static byte getVhdlStdLogicEnumOrdinal(char c) {
		// Negative offsets and offsets past 45 return -1, but unmapped chars in the range return
		// 0.
		if ((c - '-') >= 0 && (c - '-') < vhdlOrdinals.length) {
			return vhdlOrdinals[c - '-'];
		}
		return -1;
	}

}
