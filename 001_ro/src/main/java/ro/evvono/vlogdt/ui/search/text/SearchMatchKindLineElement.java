package ro.evvono.vlogdt.ui.search.text;

import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;

/**
 * -----------------------------------------------------------------------------------------------
 * <br/>
 * <br/>
 * This extension of {@link LineElement} maps the kind of match based on
 * semantics
 * <br/>
 * <br/>
 * -----------------------------------------------------------------------------------------------
 * 
 */

public class SearchMatchKindLineElement extends LineElement {

	/**
	 * The kind of match to be mapped
	 */
	private SearchMatchKindsWrapper matchKinds;

	/**
	 * @param base
	 *            Object representing general search info about a matching line
	 * @param matchKinds
	 *            The kind of match to be mapped
	 */
	public SearchMatchKindLineElement(LineElement base, SearchMatchKindsWrapper matchKinds) {
		// Copies every field of the base line element, including the highlight flag, so the
		// wrapper displays the same as the original line.
		super(base.getResource(), base.getLineNumber(), base.getColumn(), base.getContents(), base.getElement());
		this.setHighlighted(base.isHighlighted());
		this.matchKinds = matchKinds;

	}

	/**
	 * @return True if the match is an overridden function call
	 */
	public boolean isOverridden() {
		// A null matchKinds counts as not overridden.
		if (matchKinds != null && matchKinds.getCallKind() == RfFunction.FunctionCallKind.OVERRIDDEN) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return Whether the current element is referenced
	 */
	public boolean isReferenced() {
		// Passes matchKinds through unchanged, including null; what null yields depends on
		// VlogRfReferencesUtils.
		return VlogRfReferencesUtils.isNonTypeCompatibleMatch(matchKinds);
	}

	/**
	 * @return The kind of the match for the current element
	 */
	public SearchMatchKindsWrapper getMatchKinds() {
		return matchKinds;
	}

}
