/*
 * Holds one node of a sequence tree walk: a reflection element with its start and end lines,
 * offset, parser path and node type. Further data is attached later through setters: an
 * action-block layer with child nodes, start-block membership, sequences started from the node, a
 * comment, a start-sequence-call flag and a method determinant. Equality depends only on the
 * element, start line, offset and parser path.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class SequenceTreeWalkerNode {

	private RfNamedElement element;
	private int elementStartLine;
	private int elementEndLine;
	private int elementOffset;
	private ParserPath parserPath;
	private SequenceTreeWalkerNodeType nodeType;
	private String comment;
	private boolean startSequenceCall;
	private Determinant methodDeterminant;

	private RfActionBlockLayer actionBlockLayer;
	private List<SequenceTreeWalkerNode> childrenActionBlockLayers;
	private boolean inStartBlock = false;
	private List<SequenceTreeWalkerNode> sequencesFromStart;
	
	/**
	 * Only position data and type are set here. The lists stay null and the flags false until
	 * their setters run.
	 */
	public SequenceTreeWalkerNode(RfNamedElement element, ParserPath parserPath, 
			int elementStartLine, int elementEndLine, int elementOffset, SequenceTreeWalkerNodeType type) {
		this.element = element;
		this.elementStartLine = elementStartLine;
		this.elementEndLine = elementEndLine;
		this.elementOffset = elementOffset;
		this.parserPath = parserPath;
		this.nodeType = type;
	}
	
	public RfNamedElement getElement() {
		return element;
	}
	
	public void setElement(RfNamedElement element) {
		this.element = element;
	}
	
	public int getElementStartLine() {
		return elementStartLine;
	}
	
	public int getElementEndLine() {
		return elementEndLine;
	}
	
	/**
	 * Changes only the start line; the end line is set only by the constructor.
	 */
	public void setElementLine(int line) {
		this.elementStartLine = line;
	}
	
	public int getElementOffset() {
		return elementOffset;
	}
	
	public void setElementOffset(int offset) {
		this.elementOffset = offset;
	}
	
	public ParserPath getParserPath() {
		return parserPath;
	}
	
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		result = prime * result + this.elementStartLine;
		result = prime * result + this.elementOffset;
		result = prime * result + ((parserPath == null) ? 0 : parserPath.hashCode());
		return result;
	}

	/**
	 * Nodes of exactly the same class are equal when element and parser path are both null or
	 * equal and the start line and offset match. End line, type and all extras are ignored. The
	 * setters for these four fields change identity, so a node must not be changed while stored in
	 * a hash set or used as a map key.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final SequenceTreeWalkerNode other = (SequenceTreeWalkerNode) obj;
		if (element == null) {
			if (other.element != null)
				return false;
		} else if (!element.equals(other.element))
			return false;
		if (this.elementStartLine != other.elementStartLine)
			return false;
		if (this.elementOffset != other.elementOffset)
			return false;
		if (parserPath == null) {
            if (other.parserPath != null)
				return false;
		} else if (!parserPath.equals(other.parserPath))
            return false;
		return true;
	}
	
	public SequenceTreeWalkerNodeType getNodeType() {
		return this.nodeType;
	}
	
	public void setNodeType(SequenceTreeWalkerNodeType type) {
		this.nodeType = type;
	}
	
	public RfActionBlockLayer getActionBlockLayer() {
		return this.actionBlockLayer;
	}
	
	public void setActionBlockLayer(RfActionBlockLayer layer) {
		this.actionBlockLayer = layer;
	}
	
	public List<SequenceTreeWalkerNode> getChildrenActionBlockLayers() {
		return this.childrenActionBlockLayers;
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show through the getter.
	 */
	public void setChildrenActionBlockLayers(List<SequenceTreeWalkerNode> children) {
		this.childrenActionBlockLayers = children;
	}
	
    public boolean isInStartBlock() {
		return inStartBlock;
	}

	public void setIsInStartBlock(boolean start) {
		this.inStartBlock = start;
	}

	public List<SequenceTreeWalkerNode> getSequencesFromStart() {
		return sequencesFromStart;
	}

	public void setSequencesFromStart(
			List<SequenceTreeWalkerNode> sequencesFromStart) {
		this.sequencesFromStart = sequencesFromStart;
	}

	/* additional information about the item */
    public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isStartSequenceCall() {
		return startSequenceCall;
	}

	public void setIsStartSequenceCall(boolean startSequenceCall) {
		this.startSequenceCall = startSequenceCall;
	}

	public void setMethodDeterminant(Determinant determinant) {
	    this.methodDeterminant = determinant;
    }

	public Determinant getMethodDeterminant() {
	    return this.methodDeterminant;
    }
	
}
