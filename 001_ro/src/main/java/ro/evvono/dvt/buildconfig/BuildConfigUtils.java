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
				Map<LanguageKind, Pair<Integer, Integer>> langKindsRanges = dvtInit.getLanguageKindRanges();
	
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

}
