/*
 * Line element for constraint search results that also stores a mode call name, which the search
 * page's two category filters compare with "rand_mode" and "constraint_mode".
 */
package ro.evvono.vlogdt.ui.search.constraints;

import org.eclipse.core.resources.IResource;

import ro.evvono.dvt.ui.search.LineElement;

public class ConstraintLineElement extends LineElement {

	private String fModeCall;

	public ConstraintLineElement(IResource parent, int line, int offset, String contents, String extraInfo, String modeCall) {
		super(parent, line, offset, contents, extraInfo);
		fModeCall = modeCall;
	}

	public String getModeCall() {
		return fModeCall;
	}
}
