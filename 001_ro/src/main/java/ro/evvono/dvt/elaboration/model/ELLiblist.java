/*
 * Holds a list of libraries and a flag saying whether the list is complete, compared by list
 * content and flag together. of returns null for a null list, so every built instance has a list,
 * and EMPTY is an empty, incomplete one. copyOf makes a new holder around the same list object
 * rather than copying its elements.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.IRfLibraryElement;

public class ELLiblist {

	public final List<IRfLibraryElement> libraries;
	public final boolean complete;

	public static final ELLiblist EMPTY = ELLiblist.of(Collections.emptyList(), false);

	private ELLiblist(List<IRfLibraryElement> libraries, boolean complete) {
		this.libraries = libraries;
		this.complete = complete;
	}

	public static ELLiblist of(List<IRfLibraryElement> libraries, boolean complete) {
		if (libraries == null) {
			return null;
		}

		return new ELLiblist(libraries, complete);
	}

	public static ELLiblist copyOf(ELLiblist source) {
		// The source must not be null, since its fields are read directly.
		return of(source.libraries, source.complete);
	}

	public boolean isEmpty() {
		return libraries.isEmpty();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((libraries == null) ? 0 : libraries.hashCode());
		result = prime * result + (complete ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof ELLiblist))
			return false;
		ELLiblist other = (ELLiblist) obj;
		if (libraries == null) {
			if (other.libraries != null)
				return false;
		} else if (!libraries.equals(other.libraries))
			return false;
		if (complete != other.complete)
			return false;
		return true;
	}

}
