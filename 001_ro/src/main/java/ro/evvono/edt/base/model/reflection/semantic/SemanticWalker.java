package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

/**
 * Semantic checks over an e syntax tree. Holds the marker that the checks resolve an expression
 * to when its scope is in error, so that no further error is reported for it.
 */
public class SemanticWalker
{
	/** The scope of an expression whose resolution failed. */
	public static final RfNamedElement ERROR_SCOPE = new RfDummyElement(null, "<error scope>");
}
