/*
 * Holds a named definition element, with its file, location range and comment, that reports the
 * type passed at construction as its enclosing scope.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfEnumDef extends RfDefElement {

    @SuppressWarnings("hiding")
    private static final long serialVersionUID = 1L; 
    
	/**
	 * Transient, so Java serialization skips it; after deserialization it is null and
	 * getEnclosingScope returns null.
	 */
	private transient RfType fTypeParent;
    
    public RfEnumDef(RfFileDef fileDef, String name, RfType parentType, LineInfo startLoc, LineInfo endLoc, CommentBlock comment) {
        super(fileDef, name, startLoc, endLoc, comment);
        fTypeParent = parentType;
    }

	@Override
	public RfNamedElement getEnclosingScope() {
		return fTypeParent;
	}
}
