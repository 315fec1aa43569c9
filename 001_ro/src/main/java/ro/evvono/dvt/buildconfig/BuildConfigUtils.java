package ro.evvono.dvt.buildconfig;

import de.cau.cs.kieler.core.util.Pair;

import java.util.ArrayList;
import java.util.Map;

import ro.evvono.dvt.LanguageKind;

public class BuildConfigUtils {
	
	/**
	 * Widens, for the given invocation, the line range in which each language kind appears in
	 * every build config file; lines are 1-based and smaller values are ignored.
	 */
	public static void updateKindRange(int lineNo, LanguageKind kind, int invocNumber, Map<String, BCFileInstance> bcFilesInstances) {

		if (lineNo < 1 || bcFilesInstances == null) {
			return;
		}
	
		for (Map.Entry<String, BCFileInstance> bcFileEntry : bcFilesInstances.entrySet()) {
			BCFileInstance bcFile = bcFileEntry.getValue();
	
			ArrayList<BCDvtInit> dvtInits = bcFile.getDvtInits();
			// continue if no dvt inits -->  no invoc entries in bc
			if (dvtInits == null)
				continue;
	
			for (BCDvtInit dvtInit : dvtInits) {
				Map<LanguageKind, Pair<Integer, Integer>> langKindsRanges = dvtInit.getKindRanges();
	
				// Only init blocks belonging to the given invocation number are updated.
				if (dvtInit.getInvocNumber() != invocNumber)
					continue;
	
				// if this language kind was not seen yet, create for it a new range
				Pair<Integer, Integer> kindRange = langKindsRanges.get(kind);
				if (kindRange == null) {
					// The first line seen for a kind starts a one-line range, e.g. line 7 gives
					// 7..7; a later line 3 widens it to 3..7.
					langKindsRanges.put(kind, new Pair<Integer, Integer>(lineNo, lineNo));
					continue;
				}
	
				Integer min = kindRange.getFirst();
				Integer max = kindRange.getSecond();
	
				kindRange.setFirst(Math.min(lineNo, min));
				kindRange.setSecond(Math.max(lineNo, max));
			}
	
		}
	
	}
	
	/**
	 * Walks from the given invocation through its parents; a null invocation throws.
	 */
	public static boolean hasVendorLibrariesUpChain(Invocation invocation) {
		do {
			if(invocation.hasVendorLibraries()) {
				return true;
			}
		} while((invocation = invocation.getState().fParentInvocation) != null);
		return false;
	}


    /**
     * Extends the range of the specified {@link LanguageKind <code>kind</code>} with <code>pinIndex</code> for every
     * {@link BCDvtInit} of the invocation with the given number.
     *
     * @param pinIndex
     *     The index the range is extended with; values below 1 are ignored.
     * @param kind
     *     The requested {@link LanguageKind <code>kind</code>}.
     * @param invocNumber
     *     The requested {@link Invocation <code>invocNumber</code>} number.
     * @param fileInstances
     *     The file instances to update.
     */
    public static void updateLanguageRange(int pinIndex, LanguageKind kind, int invocNumber, Map<String, BCFileInstance> fileInstances) {
        // Indices below 1 mean there is no position, and the ranges are left unchanged.
        if (pinIndex < 1) {
            return;
        }
        if (fileInstances == null) {
            return;
        }

        for (Map.Entry<String, BCFileInstance> fileInstances2 : fileInstances.entrySet()) {
            BCFileInstance fileInstance = fileInstances2.getValue();
            ArrayList<BCDvtInit> dvtInits = fileInstance.getDvtInits();
            if (dvtInits == null) {
                continue;
            }
            for (BCDvtInit dvtInit : dvtInits) {
                Map<LanguageKind, Pair<Integer, Integer>> kindRanges = dvtInit.getKindRanges();
                // Only inits belonging to the given invocation number are widened.
                if (dvtInit.getInvocNumber() != invocNumber) {
                    continue;
                }
                Pair<Integer, Integer> activeLanguageRange = kindRanges.get(kind);
                if (activeLanguageRange == null) {
                    // The first index for a kind starts a one-point range, for example pin 5 gives
                    // [5, 5].
                    activeLanguageRange = new Pair<>(pinIndex, pinIndex);
                    kindRanges.put(kind, activeLanguageRange);
                    continue;
                }
                Integer firstIdx = activeLanguageRange.getFirst();
                Integer secondIdx = activeLanguageRange.getSecond();
                // The range is widened in place: [5, 5] with pin 3 becomes [3, 5], then pin 9
                // gives [3, 9].
                activeLanguageRange.setFirst(Math.min(pinIndex, firstIdx));
                activeLanguageRange.setSecond(Math.max(pinIndex, secondIdx));

            }
        }
    }

    /**
     * Checks whether the given {@link Invocation <code>invocation</code>} or one of its parents imported a vendor library.
     *
     * @param invocation
     *     The given {@link Invocation <code>invocation</code>}.
     * @return <code>true</code> if it or a parent has imported a vendor library, <code>false</code> otherwise.
     */
    public static boolean hasVendorLibraryInAncestry(Invocation invocation) {
        Invocation current = invocation;
        boolean includesVendorLibrary;

        // Walks up the parent chain; invocation must be non-null, and the walk ends at an
        // invocation with no parent.
        do {
            includesVendorLibrary = current.hasVendorLibraries();
            if (includesVendorLibrary) {
                return true;
            }
        } while ((current = current.getState().fParentInvocation) != null);
        return false;
    }

}
