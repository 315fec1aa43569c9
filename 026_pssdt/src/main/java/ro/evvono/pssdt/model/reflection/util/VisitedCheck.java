/*
 * Records, for each element object, which lookup kinds have been marked, as bits of a mask. LOCAL,
 * IMPORT and ENCLOSING are separate bits and FULL is all three. Elements are keyed by identity, so
 * equal but distinct objects are tracked separately.
 */
package ro.evvono.pssdt.model.reflection.util;

import java.util.IdentityHashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

public class VisitedCheck {
	public static final int LOCAL = 1;
	public static final int IMPORT = 2;
	public static final int ENCLOSING = 4;
	public static final int FULL = LOCAL + IMPORT + ENCLOSING;
	// bit mask of the visited kinds for each element
	private Map<IRfNamedElement, Integer> visited = new IdentityHashMap<>();

	public void visit(IRfNamedElement element, int kind) {
		// For an element not yet seen, the default is the kind itself, so ORing stores just that
		// kind.
		int existingKind = visited.getOrDefault(element, kind);
		visited.put(element, existingKind | kind);
	}

	public boolean isVisited(IRfNamedElement element, int kind) {
		int existingKind = visited.getOrDefault(element, 0);
		// True only if every bit of the kind is set: a mask of 3 checked for FULL (7) gives false.
		if ((existingKind & kind) == kind) {
			return true;
		} else {
			return false;
		}
	}

	public void remove(IRfNamedElement element, int kind) {
		int existingKind = visited.getOrDefault(element, 0);
		// Subtracting only after all the bits are confirmed set clears exactly those bits; for
		// example, 7 minus IMPORT (2) leaves 5. The entry stays even when its mask reaches 0.
		if ((existingKind & kind) == kind) {
			visited.put(element, existingKind - kind);
		}
	}

	public void clear() {
		visited.clear();
	}
}
