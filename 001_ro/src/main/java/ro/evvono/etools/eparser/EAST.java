package ro.evvono.etools.eparser;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * e AST used and fill by ASTFactory<br>
 * EAST = Extended Abstract Syntax Tree<br>
 * The purpose of this AST is to supplementary information about the node for all the cases inside EDT
 *
 */
public class EAST extends CommonAST  {

    private static final long serialVersionUID = 2L;
    
    /** 
     * Map for various annotation for the node 
     */
    private Map<String, String> metas;
    
    /**
     * Pointer to the parent node - for quick navigation 
     */
    private transient EAST parent;

    /**
     * Pointer to the previous sibling node - for quick navigation. 
     */
    private transient EAST prevSibling;
    
    /**
     * True if this is a root element
     */
    private boolean isRoot;
    
    /**
     * Line number of the node
     */
    private int line;
    
    /**
     * Offset of the node
     */
    private int offset;

    /**
     * transient object which could be used to store different scope information
     * for which we don't what to create a slot
     */
    public transient Object transientScope;
    
    /**
     * transient information which could be used to store any information
     */
    public transient Object transientResult;
    
    /**
     * String conversion mode: only the text of the node
     */
    public static final int TEXT = 0;
    
    /**
     * String conversion mode: only the token name of the node
     */
    public static final int TOKEN = 1;
    
    /**
     * String conversion mode: text, token name and position of the node
     */
    public static final int FULL = 2;
    
    /**
     * Frames of the text this node was parsed from, when it came from a reparse (macro, inline statement)
     */
    private ReparseElement[] reparseStack = EASTFactory.getBaseReparseStack();

    /**
     * The reparse stack is set by the field initializer from the factory's base stack, so a node
     * built while a base stack is set carries that stack.
     */
    public EAST() {
    	super();	
    }

    public ReparseElement[] getReparseStack() {
        return reparseStack;
    }

    public void setReparseStack(ReparseElement[] reparseStack) {
        this.reparseStack = reparseStack;
    }	
	
    /**
     * Copies the type, text, position, meta table and transient data of the given node
     * @param node
     */
    public EAST(EAST node) {
        // Only the node's own data is copied. Children, siblings, parent, previous sibling and the
        // root flag are not, so the copy starts detached.
        super();
        this.setType(node.getType());
        this.setText(node.getText());
        this.line=node.line;
        this.offset=node.offset;
        // The meta map is shared by reference, so adding a meta to the copy also changes the
        // source node.
        this.metas=node.getMetaTable();
        this.transientScope = node.transientScope;
        this.transientResult = node.transientResult;
        this.reparseStack = node.reparseStack;
    }
    
    /**
     * Unlike the copy constructor, this leaves the reparse stack as it is.
     */
    public void initialize(AST t) {
    	// Nodes that are not EAST are ignored, and this node keeps its current state.
    	if (t instanceof EAST){
    		EAST node=(EAST)t;
            this.setType(node.getType());
            this.setText(node.getText());
            this.line=node.line;
            this.offset=node.offset;
            this.metas=node.getMetaTable();
            this.transientScope = node.transientScope;
            this.transientResult = node.transientResult;
    	}
    }
    
    /**
     * Metas, transient data and the reparse stack are left unchanged; only text, type, line and
     * offset come from the token.
     */
    public void initialize(Token tok) {
        this.setText(tok.getText());
        this.setType(tok.getType());
        this.line=tok.getLine();
        // Position comes from the token's offset. Columns are never stored.
        this.offset=tok.getOffset();
    } 
    
    public EAST(Token token) {
    	
    	
    }    
    
    /**
     * Current string conversion mode used by toString()
     */
    private static int stringMode;
    
    /**
     * Token names used by toString()
     */
    private static String [] tokenNames;
    
    /**
     * 
     * @param mode
     * @param names
     */
    public static void setStringConversion(int mode, String[] names) {
    	 // Both values are static. Changing them changes toString for every node at once, across
    	 // threads too.
    	 stringMode = mode;
    	 tokenNames = names;
    }

    public static String[] getTokenNames() {
    	return tokenNames;
    }
	
    /**
     * @param l The line to set.
     */
    public void setLine(int l) {
        this.line=l; 
    }
    
    /**
     * Columns are not stored; this method does nothing.
     */
    public void setColumn(int c) {
    }  
    
    /**
     * @param o The offset to set.
     */
    public void setOffset(int o) {
        this.offset=o;
    }
    
    /**
     * @return The line in which the token is encountered.
     */
    public int getLine() {
        return line;
    }
    
    /**
     * @return The column in which the token is encountered.
     */
    public int getColumn() {
        // Always -1 because columns are not stored, so the FULL mode prints "line:-1".
        return -1;
    }
    
    /**
     * @return The offset from the beginning of the input file to the token
     */
    public int getOffset() {
        return offset;
    }
    
    public String toString()
    {
    	StringBuilder str = new StringBuilder();
    
    	// The mode and token names are static, so they apply to every node at once. The TOKEN and
    	// FULL modes need setStringConversion to have supplied names indexed by token type.
    	switch (stringMode) {
    	
    	case TEXT: return getText();
    	case TOKEN: 
    			str.append("<");
    			str.append(tokenNames[getType()]);
    			str.append(">");
    			break;
    	
    	default: 
    		str.append('[');
    		str.append(getText());
    		str.append(",<");
    		str.append(tokenNames[getType()]);
    		str.append(">");
    		str.append(new StringBuilder(",").append(getLine()).append(":").append(getColumn()).toString());
    		str.append("]");
    	}
    	return str.toString();
    }

    /**
     * Writes the tree in preorder: "#" for each node, with parentheses only around nodes that have
     * children. A node A with child B and sibling C yields "(##)#". Copies of the nodes are
     * appended to fillTokens in the same order.
     */
    void packEAST(StringBuilder toAppend, List<EAST> fillTokens) {
        // Recursion follows both children and next siblings, so a long sibling chain adds one
        // stack frame per sibling.
        EAST node = this;

        if (node.getFirstChild() != null) {
            toAppend.append("(");
        }
        toAppend.append("#");
        // The copy shares the meta map with this node.
        fillTokens.add(new EAST(this));

        if (node.getFirstChild() != null) {
            ((EAST) node.getFirstChild()).packEAST(toAppend, fillTokens);
        }
        if (node.getFirstChild() != null) {
            toAppend.append(")");
        }
        if (node.getNextSibling() != null) {
            ((EAST) node.getNextSibling()).packEAST(toAppend, fillTokens);
        }

    }
    
    /** A getter method
     * @return the metaTable for this node */
    public Map<String, String> getMetaTable() {
        return metas;
    }

    /** Setter method
     * @param metaTable the metaTable for this node */
    public void setMetaTable(Map<String, String> metaTable) {
        this.metas = metaTable;
    }

    /** Getter method
     * @return the meta tag which has a key named name */
    public String getMeta(String name) {
        // Returns null both when the key is absent and when it maps to null.
        if (metas != null)
            if (metas.containsKey(name))
                return metas.get(name);
        return null;
    }

    /** Adds the meta information:
     * @param name - the identifier of the meta information */
    public void addMeta(String name, String value) {
        if (metas == null) {
            // The map is created lazily with a small capacity, because most nodes carry few or no
            // metas.
            metas = new HashMap<>(4);
        }
        
        // Keys are interned. Values are stored as given.
        metas.put(DVTStringUtil.intern(name), value);
    }

    /** Checks whether the meta information is present
     * @return true is the identifier is in the metaTable */
    public boolean hasMeta(String string) {
        // Returns true even when the key maps to null, while getMeta returns null for that key.
        if (metas != null)
            if (metas.containsKey(string))
                return true;
        return false;
    }

    /**
     * Beyond the base comparison, nodes must agree on line and meta table. Offset is not compared.
     */
    public boolean equals(AST t)
    {
        // Offset, transient data, reparse stack and root flag take no part. Two nodes with no
        // metas compare by line alone.
        if ( !super.equals(t) ) {
            return false;
        }
        if ( !(t instanceof EAST) ) {
            return false;
        }
        
        if ( (getMetaTable()==null && ((EAST)t).getMetaTable()!=null) ||
                (getMetaTable()!=null && ((EAST)t).getMetaTable()==null) ){
                return false;
        }
        
        // Both meta maps are null here, so only the line is left to decide.
        if (getMetaTable()==null && ((EAST)t).getMetaTable()== null){
                if (getLine() != t.getLine()){
                        return false;
                    }
                return true;
        }
        
        if (! getMetaTable().equals(((EAST) t).getMetaTable()) || getLine() != t.getLine()){
                        return false;
                }
            
        
        return true;
    
    }

    /**
     * Lets you save the parent of this node
     * @param parent
     */
    public void setParent(EAST parent)
    {
        // The parent and previous sibling are transient, so they are null after deserialization
        // until they are set again.
        this.parent = parent;
    }

    public EAST getParent()
    {
        return parent;
    }
    
    /**
     * Lets you save the prev sibling of this node
     * @param prevSibling
     */
    public void setPrevSibling(EAST prevSibling)
    {
        this.prevSibling = prevSibling;
    }

    public EAST getPrevSibling()
    {
        return prevSibling;
    }

    /**
     * Set the text of this node, passing first trough the intern method
     */
    public void setText (String txt)
    {
        // Interning lets the many nodes with identical text share one string.
        super.setText(DVTStringUtil.intern(txt));
    }

    
    /**
     * This will be the way of setting this node to be a root
     * @param isRoot
     */
    public void setRootElement(boolean isRoot)
    {
        this.isRoot = isRoot;
    } // eof setRootElement()
    
    /**
     * Analyze if this is a root node or not
     */
    public boolean isRootElement()
    {
        return this.isRoot;
    } // eof isRootElement()
    
} // eof class EAST
