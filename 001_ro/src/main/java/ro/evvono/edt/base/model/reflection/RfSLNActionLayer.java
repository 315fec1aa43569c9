/*
 * Models one layer of an SLN action as a struct layer, adding no fields or methods of its own
 * beyond RfStructLayer.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

/**
 * A layer of an SLN action
 * 
 */
public class RfSLNActionLayer extends RfStructLayer  {

	public RfSLNActionLayer(String fullName, String packageName, int kind,
			LineInfo startLine, LineInfo endLine, CommentBlock comment,
			RfModule module, ReparseElement[] reparseStack) {
		// Passes all eight arguments unchanged to the RfStructLayer constructor, so the whole
		// layer setup happens there.
		super(fullName, packageName, kind, startLine, endLine, comment, module, reparseStack);
	}
	
}
