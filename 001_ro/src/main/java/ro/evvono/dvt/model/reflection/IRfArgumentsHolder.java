/*
 * Extracts the argument fields of an element from the members returned by getMembers(true, false).
 * A duplicate member is searched through its own members, and only the first of them that is an
 * argument field is used. Both methods return a plain field when isArgument() is true.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Contains a list of arguments
 *
 */
public interface IRfArgumentsHolder extends IRfNamedElement {

	default List<? extends IRfFieldElement> getArguments() {
		Collection<? extends IRfNamedElement> members = getMembers(true, false);
		// Null or empty members give an immutable empty list rather than null, so callers can
		// iterate without a check.
		if (members == null || members.isEmpty()) {
			return Collections.emptyList();
		}

		List<IRfFieldElement> retValue = new ArrayList<IRfFieldElement>();
		for (IRfNamedElement member : members) {
			if (member instanceof IRfDuplicateElement) {
				IRfDuplicateElement def = (IRfDuplicateElement) member;
				// only the first argument of a duplicate is taken
				for (IRfNamedElement candidateNameElement : def.getMembers(true, false)) {
					if (candidateNameElement instanceof IRfFieldElement) {
						IRfFieldElement el = (IRfFieldElement) candidateNameElement;
						if (el.isArgument()) {
							retValue.add(el);
							// The break keeps one argument per duplicate; the result follows the
							// order that getMembers returns.
							break;
						}
					}
				}
			} else if (member instanceof IRfFieldElement) {
				IRfFieldElement el = (IRfFieldElement) member;

				if (el.isArgument()) {
					retValue.add(el);
				}
			}
		}
		return retValue;
	}

	default IRfFieldElement getArgument(String name) {
		Collection<? extends IRfNamedElement> members = getMembers(true, false);
		// A null name also yields null here, before any member is looked at.
		if (members == null || members.isEmpty() || name == null) {
			return null;
		}

		for (IRfNamedElement member : members) {
			// For a duplicate the name is matched on the duplicate itself, not on its inner
			// fields, and its first argument field is returned; if none of its members is an
			// argument, the search goes on with the next member.
			if (member instanceof IRfDuplicateElement && name.equals(member.getName())) {
				IRfDuplicateElement def = (IRfDuplicateElement) member;
				for (IRfNamedElement candidateNameElement : def.getMembers(true, false)) {
					if (candidateNameElement instanceof IRfFieldElement) {
						IRfFieldElement el = (IRfFieldElement) candidateNameElement;
						if (el.isArgument()) {
							return el;
						}
					}
				}
			} else if (member instanceof IRfFieldElement) {
				IRfFieldElement el = (IRfFieldElement) member;
				if (el.isArgument() && name.equals(el.getName())) {
					return el;
				}
			}
		}

		return null;
	}

}
