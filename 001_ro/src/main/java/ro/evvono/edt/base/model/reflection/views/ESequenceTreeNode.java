/*
 * Mutable holder for one node of a sequence tree. It stores the sequence struct, a related named
 * element, a label, a source span, a parser path, a determinant and a node type. A comment block,
 * a first body layer and a max module index are filled in later through setters. It has no
 * behaviour beyond field access.
 */
package ro.evvono.edt.base.model.reflection.views;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;

public class ESequenceTreeNode {
    private RfStruct sequence;
    private RfNamedElement field;
    private String label;
    private int line;
    private int endLine;
    private int offset;
    private ParserPath parserPath;
    /**
     * Starts empty rather than null, so getCommentBlock returns a string until a setter stores
     * something else.
     */
    private String commentBlock = "";
    private Determinant determinant;
    private RfStructLayer firstBodyLayer;
    /**
     * Neither constructor sets this or firstBodyLayer; they stay 0 and null until their setters
     * are called.
     */
    private int maxModuleIndex;

    private SequenceTreeWalkerNodeType nodeType;

    /**
     * Full constructor that records the source span: line, endLine and offset are stored as given.
     */
    public ESequenceTreeNode(RfStruct sequence, RfNamedElement field, String label, int line, int endLine, int offset, ParserPath parserPath, Determinant determinant, SequenceTreeWalkerNodeType type) {
        super();
        this.sequence = sequence;
        this.field = field;
        this.label = label;
        this.line = line;
        this.endLine = endLine;
        this.offset = offset;
        this.parserPath = parserPath;
        this.nodeType = type;
        this.determinant = determinant;
    }

    /**
     * Position-less constructor: line, endLine and offset keep their default 0, so callers needing
     * a span must use setLine and setOffset.
     */
    public ESequenceTreeNode(RfStruct sequence, RfNamedElement field, String label, ParserPath parserPath, Determinant determinant, SequenceTreeWalkerNodeType type) {
        super();
        this.sequence = sequence;
        this.field = field;
        this.label = label;
        this.nodeType = type;
        this.parserPath = parserPath;
        this.determinant = determinant;
    }

    public RfStruct getSequence() {
        return sequence;
    }

    public void setSequence(RfStruct sequence) {
        this.sequence = sequence;
    }

    public RfNamedElement getField() {
        return field;
    }

    public void setField(RfNamedElement field) {
        this.field = field;
    }

    public int getLine() {
        return line;
    }

    /**
     * endLine can be set only through the full constructor.
     */
    public int getEndLine() {
        return endLine;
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

    public ParserPath getParserPath() {
        return parserPath;
    }

    public int getMaxModuleIndex() {
        return maxModuleIndex;
    }

    public void setParserPath(ParserPath parserPath) {
        this.parserPath = parserPath;
    }

    public void setMaxModuleIndex(int maxModuleIndex) {
        this.maxModuleIndex = maxModuleIndex;
    }

    public SequenceTreeWalkerNodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(SequenceTreeWalkerNodeType nodeType) {
        this.nodeType = nodeType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getCommentBlock() {
        return commentBlock;
    }

    public void setCommentBlock(String commentBlock) {
        this.commentBlock = commentBlock;
    }

    public Determinant getDeterminant() {
        return determinant;
    }

    public void setDeterminant(Determinant determinant) {
        this.determinant = determinant;
    }

    public void setFirstBodyLayer(RfStructLayer firstBodyLayer) {
        this.firstBodyLayer = firstBodyLayer;
    }

    public RfStructLayer getFirstBodyLayer() {
        return firstBodyLayer;
    }

}
