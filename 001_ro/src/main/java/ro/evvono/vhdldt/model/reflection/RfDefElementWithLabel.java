package ro.evvono.vhdldt.model.reflection;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * Represents a definition with a start label. Stores the info about the start label
 */
public class RfDefElementWithLabel extends RfDefElement {

	private static final long serialVersionUID = 1L;

	/**
	 * -1 means no start label was recorded.
	 */
	private int fStartLabelLine = -1;
	private int fStartLabelOffset = -1;

	/**
	 * Constructor for definitions - from the parser's views
	 * 
	 * @param file        - the file from where it is taken
	 * @param name        - the element name from the code
	 * @param start       - the starting line and column
	 * @param end         - the ending line and column
	 * @param commentTree - the comment block present above the element
	 */
	public RfDefElementWithLabel(RfFileDef file, String name, LineInfo start, LineInfo end, CommentBlock commentTree) {
		super(file, name, start, end, commentTree);
	}

	@Override
	public int getStartLabelLine() {
		return fStartLabelLine;
	}

	@Override
	public int getStartLabelOffset() {
		return fStartLabelOffset;
	}

	@Override
	public void setStartLabelLine(int startLabelLine) {
		this.fStartLabelLine = startLabelLine;
	}

	@Override
	public void setStartLabelOffset(int startLabelOffset) {
		this.fStartLabelOffset = startLabelOffset;
	}

}
