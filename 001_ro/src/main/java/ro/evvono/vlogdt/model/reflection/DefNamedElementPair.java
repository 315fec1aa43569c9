/*
 * Pairs a definition element with a named element and chains pairs through nextPair. setDefComment
 * forwards a comment to the definition element and does nothing when there is none.
 */
package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Used when we need the definition element but we need to populate the named
 * element later on.
 */
public class DefNamedElementPair {
	private RfDefElement defElement;
	private RfNamedElement namedElement;
	/**
	 * Following pair in the chain; stays null until setNextPair is called.
	 */
	private DefNamedElementPair nextPair;

	public DefNamedElementPair(RfDefElement defElem, RfNamedElement namedElem) {
		this.defElement = defElem;
		this.namedElement = namedElem;
	}

	public RfDefElement getDefElement() {
		return defElement;
	}

	public RfNamedElement getNamedElement() {
		return namedElement;
	}

	public DefNamedElementPair getNextPair() {
		return nextPair;
	}

	public void setNamedElement(RfNamedElement namedElement) {
		this.namedElement = namedElement;
	}

	public void setDefComment(CommentBlock comment) {
		if (defElement != null) {
			defElement.setDefComment(comment);
		}
	}

	public void setNextPair(DefNamedElementPair nextPair) {
		this.nextPair = nextPair;
	}
}
