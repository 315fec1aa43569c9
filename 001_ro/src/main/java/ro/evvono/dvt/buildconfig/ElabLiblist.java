package ro.evvono.dvt.buildconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Libraries named by +dvt_elaboration_liblist+lib1+lib2..., in the order elaboration searches them.
 */
public class ElabLiblist implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<String> libraries = new ArrayList<String>();

	public void add(String library) {
		libraries.add(library);
	}

	public boolean isEmpty() {
		return libraries.isEmpty();
	}

	/**
	 * A read-only view of the live list, not a copy, so later add calls show through it.
	 */
	public List<String> getElabListlists() {
		return Collections.unmodifiableList(libraries);
	}

	@Override
	public String toString() {
		// The libraries are joined as lib1+lib2 with no leading '+'. An empty list gives an empty
		// string.
		return String.join("+", libraries);
	}
}
