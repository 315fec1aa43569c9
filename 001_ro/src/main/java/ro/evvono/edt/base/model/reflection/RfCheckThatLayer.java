/*
 * Layer for a check that element. It passes kind -1, both line infos and the comment block to
 * RfDefElement with no patch state, and reports no info.
 */
package ro.evvono.edt.base.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

//owner layer for check that statements
public class RfCheckThatLayer extends RfDefElement {

	public RfCheckThatLayer(RfModule module, IRfLayersParent layersParent, LineInfo lineInfo, LineInfo lineInfoEnd, CommentBlock commentBlock) {
		super(module, layersParent, -1, lineInfo, lineInfoEnd, commentBlock, null);
	}

	@Override
	public String getInfo() {
		return null;
	}

}
