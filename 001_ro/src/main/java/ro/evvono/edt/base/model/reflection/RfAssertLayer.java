/*
 * Assert definition layer that records module, parent, start and end positions and comment, with
 * kind code -1 and null info.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

public class RfAssertLayer extends RfDefElement {
	
	public RfAssertLayer(RfModule module, IRfLayersParent parent, LineInfo start, LineInfo end, CommentBlock blockComment) {
		super(module, parent, -1, start, end, blockComment, null); 
	}
	
	@Override
	public String getInfo() {
		return null;
	}
}
