/*
 * Holds one node of a call hierarchy walk: the model element, its display label and kind, its
 * source position (parser path, start and end line, offset) and optional links to action block
 * layers, a method determinant, a first body layer and an enclosing layer. Equality and hashing
 * use only the element, start line, offset and parser path, so nodes that differ only in label,
 * kind, end line or comment count as equal.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;

public class ECallHierarchyWalkerNode {

	/**
	 * Stores the element represented by this node
	 */
	private RfNamedElement element;
	
	/**
	 * The line on which the {@link #element} is defined in the {@link #parserPath}
	 */
	private int startLine;
	
    /**
     * Last line of the element; filled only by the first constructor, left 0 by the second, and
     * not part of equality.
     */
    private int endLine;
	
	/**
	 * The offset in the {@link #parserPath} at which the {@link #element} is defined
	 */
	private int offset;

	/**
	 * Stores the {@link #element} module parser path 
	 */
	private ParserPath parserPath;
	
	/** The kind of this node */
	private ECallHierarchyWalkerNodeType nodeType;
	
	/** The comment after the element which will be shown in the Comment column of the Call Hierarchy view */
	private String comment;
	
	private int maxModuleIndex;
	
	/**
	 * Text shown as the node's name by the call hierarchy label provider, with the package name
	 * prepended for methods when that preference is on.
	 */
	private String label;
	
	private RfActionBlockLayer actionBlockLayer;
	
	/**
	 * Null until set; this class only stores and returns the list.
	 */
	private List<ECallHierarchyWalkerNode> childrenActionBlockLayers;
	
	private Determinant methodDeterminant;
	
	private RfMethodLayer firstBodyLayer;
	
	/**
	 * For METHOD_CALL nodes the call hierarchy label provider takes the file column from this
	 * layer's file adapter.
	 */
	private RfDefElement enclosingLayer;
	
	public ECallHierarchyWalkerNode(RfNamedElement element, 
			String label, 
			ParserPath parserPath,
			int elementStartline, 
			int elementEndLine, 
			int offset,
			ECallHierarchyWalkerNodeType nodeType) {
		this.element = element;
		this.label = label;
		this.startLine = elementStartline;
		this.endLine = elementEndLine;
		this.offset = offset;
		this.parserPath = parserPath;
		this.nodeType = nodeType;
	}
	
	/**
	 * Leaves start line, end line and offset at 0, so nodes made this way for the same element and
	 * path are equal until a line or offset is set.
	 */
	public ECallHierarchyWalkerNode(RfNamedElement element, 
			String label, 
			ParserPath path,
			Determinant methodDeterminant,
			ECallHierarchyWalkerNodeType nodeType) {
		this.element = element;
		this.label = label;
		this.nodeType = nodeType;
		this.parserPath = path;
		this.methodDeterminant = methodDeterminant;
	}

	public RfNamedElement getElement() {
		return element;
	}

	public void setElement(RfNamedElement element) {
		this.element = element;
	}

	public int getElementStartLine() {
		return startLine;
	}

	public int getElementEndLine() {
		return endLine;
	}
	
	/**
	 * Moves only the start line; the end line stays as constructed.
	 */
	public void setElementLine (int line){
		this.startLine=line;
	}

	public int getElementOffset() {
		return offset;
	}

	public void setElementOffset(int offset) {
		this.offset = offset;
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
		// Hashes the same four fields that equals compares, with the usual 31 multiplier; since
		// setElement, setElementLine, setElementOffset and setParserPath change these fields, a
		// node must not be changed by them while it sits in a hash-based set or map.
		result = prime * result + ((element == null) ? 0 : element.hashCode());
		result = prime * result + startLine;
		result = prime * result + offset;
		result = prime * result
				+ ((parserPath == null) ? 0 : parserPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison, so an instance of a subclass is never equal to a base node.
		if (getClass() != obj.getClass()){
			return false;
		}
		ECallHierarchyWalkerNode other = (ECallHierarchyWalkerNode) obj;
		if (element == null) {
			if (other.element != null) {
				return false;
			}
		} else if (!element.equals(other.element)) {
			return false;
		}
		if (this.startLine != other.startLine) {
			return false;
		}
		if (this.offset != other.offset) {
			return false;
		}
		if (parserPath == null) {
			if (other.parserPath != null) {
				return false;
			}
		} else if (!parserPath.equals(other.parserPath)) {
			return false;
		}
		return true;
	}

	public ECallHierarchyWalkerNodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(ECallHierarchyWalkerNodeType nodeType) {
		this.nodeType = nodeType;
	}

	public RfActionBlockLayer getActionBlockLayer() {
		return actionBlockLayer;
	}

	public void setActionBlockLayer(RfActionBlockLayer actionBlockLayer) {
		this.actionBlockLayer = actionBlockLayer;
	}

	public List<ECallHierarchyWalkerNode> getChildrenActionBlockLayers() {
		return childrenActionBlockLayers;
	}

	public void setChildrenActionBlockLayers(
			List<ECallHierarchyWalkerNode> childrenActionBlockLayers) {
		this.childrenActionBlockLayers = childrenActionBlockLayers;
	}
	
	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public int getMaxModuleIndex() {
		return maxModuleIndex;
	}
	
	public void setMaxModuleIndex(int maxModuleIndex) {
		this.maxModuleIndex = maxModuleIndex;
	}

	public void setMethodDeterminant(Determinant methodDeterminant) {
		this.methodDeterminant = methodDeterminant;
	}
	
	public Determinant getMethodDeterminant() {
		return methodDeterminant;
	}

	public void setFirstBodyLayer (RfMethodLayer firstBodyLayer){
		this.firstBodyLayer=firstBodyLayer;
	}

	public RfMethodLayer getFirstBodyLayer(){
		return this.firstBodyLayer;
	}
	
	public RfDefElement getEnclosingLayer() {
		return enclosingLayer;
	}

	public void setEnclosingLayer(RfDefElement enclosingLayer) {
		this.enclosingLayer = enclosingLayer;
	}
}
