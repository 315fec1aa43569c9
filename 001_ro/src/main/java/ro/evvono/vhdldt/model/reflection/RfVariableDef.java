/*
 * Holds a parsed VHDL variable definition and records, as a character offset, where its
 * declaration ends, next to the inherited location data.
 */
package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfVariableDef extends RfDefElement {



	

	
	private static final long serialVersionUID = 1L;
	
	protected int declEndOffset = -1;
	
	
	
	
	
	public RfVariableDef(RfFileDef fileDef, String name, LineInfo lineInfo, LineInfo declEndLineInfo, CommentBlock commentBlock) {
		super(fileDef, name, lineInfo, lineInfo, commentBlock);
		
		// Needs a non-null end position; this replaces the -1 default, since this constructor is
		// the only way to build the object.
		this.declEndOffset = declEndLineInfo.getOffset();
	}
	
	
	
	
	
	public int getDeclEndOffset() {
		return declEndOffset;
	}
	
	
}
