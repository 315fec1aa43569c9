/*
 * Tree node for a sequence tree view that records a class model, a source line, a start offset and
 * a parser path, plus an optional action block. The constructors fill these fields from another
 * node, from explicit values, from a macro reference, or from an action block.
 */
package ro.evvono.vlogdt.model.reflection.views;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.views.uvmsequencetree.DVTSequenceTreeNode;
import ro.evvono.dvt.ui.views.uvmsequencetree.SequenceTreeNodeType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

public class VlogSequenceTreeNode extends DVTSequenceTreeNode{
	
	private RfClass rfClass;
	private RfActionBlock actionBlock;
	private int line;
	private int offset;
	
	/**
	 * Copies every field but label and type from root, including root's parent, so the result sits
	 * beside root rather than under it; root must be non-null.
	 */
	public VlogSequenceTreeNode(VlogSequenceTreeNode root,
			String displayName, SequenceTreeNodeType type) {
		setRfClass(root.getRfClass());
		setLabel(displayName);
		setLine(root.getLine());
		setOffset(root.getOffset());
		setPath(root.getPath());
		setNodeType(type);
		setActionBlock(root.getActionBlock());
		setParent(root.getParent());
	}
	
	public VlogSequenceTreeNode(VlogSequenceTreeNode root,
			RfClass eqClass, String displayName, int line, int offset,
			ParserPath parserPath, SequenceTreeNodeType type) {
		setRfClass(eqClass);
		setLabel(displayName);
		setLine(line);
		setOffset(offset);
		setPath(parserPath);
		setNodeType(type);
		// Assigns the inherited field directly instead of calling setParent, and leaves the action
		// block null.
		parent = root;
	}
	
	public VlogSequenceTreeNode(RfClass eqClass, String displayName,
			RfMacroRefInfo info, SequenceTreeNodeType type) {
		setRfClass(eqClass);
		setLabel(displayName);
		// Line, offset and path all come from the macro reference, and no parent is set.
		setLine(info.getLine());
		setOffset(info.getStartOffset());
		setPath(info.getParserPath());
		setNodeType(type);
	}
	
	public VlogSequenceTreeNode(RfClass eqClass, String displayName,
			RfActionBlock actionBlock, SequenceTreeNodeType type) {
		setRfClass(eqClass);
		setLabel(displayName);
		setLine(actionBlock.getLine());
		setOffset(actionBlock.getStartOffset());
		setNodeType(type);
		// The path comes from the file defining the block's declaration, so the declaration and
		// that file must both be non-null.
		setPath(actionBlock.getDeclaration().getDefFile().getParserPath());
		this.actionBlock = actionBlock;
	}

	public RfClass getRfClass() {
		return rfClass;
	}

	public void setRfClass(RfClass rfClass) {
		this.rfClass = rfClass;
	}
	
	public void setActionBlock(RfActionBlock actionBlock) {
		this.actionBlock = actionBlock;
	}
	
	public RfActionBlock getActionBlock() {
		return actionBlock;
	}

	public int getLine() {
		return line;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
	
}
