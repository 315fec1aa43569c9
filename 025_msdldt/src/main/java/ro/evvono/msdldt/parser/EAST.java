package ro.evvono.msdldt.parser;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * This extends CommonAST with line, offset information and
 * it will index meta information by key
 */
public class EAST extends CommonAST {
    //Serial UID
    private static final long                      serialVersionUID  = 2L;

    //Meta on this node
    private Map<String, String>                    metas;

    //Children parent and left sibling. may not be set
    private transient EAST                         parent;

    private transient EAST                         left;              // leftSibling

    /**
     * Plain flag set by setRootElement; it never links to a parent or sibling.
     */
    private boolean                                isRoot;

    private int                                    line;

    private int                                    offset;

    /**
     * Scratch slots for tree walkers; they are transient, so they are lost on serialization like
     * parent and left.
     */
    public transient Object                        transientScope;

    public transient Object transientResult;
    
    public EAST() {
        super();
    }

    public EAST(EAST east) {
        super();
        this.setType(east.getType());
        this.setText(east.getText());
        this.line = east.line;
        this.offset = east.offset;
        // The meta map is shared, not copied, so addMeta on either node shows up in both.
        this.metas = east.getMetaTable();
        this.transientScope = east.transientScope;
        this.transientResult = east.transientResult;
    }

    /**
     * @see CommonAST#initialize(AST)
     */
    public void initialize(AST t) {
        // Only an EAST source is copied; any other AST leaves this node unchanged.
        if (t instanceof EAST) {
            EAST east = (EAST) t;
            this.setType(east.getType());
            this.setText(east.getText());
            this.line = east.line;
            this.offset = east.offset;
            this.metas = east.getMetaTable();
            this.transientScope = east.transientScope;
            this.transientResult = east.transientResult;
        }
    }

    /**
     * @see CommonAST#initialize(Token)
     */
    public void initialize(Token tok) {
        setText(tok.getText());
        setType(tok.getType());
        this.line = tok.getLine();
        // The column of the token is dropped; only line and offset are kept.
        this.offset = tok.getOffset();
    }

    /**
     * The token is ignored; type, text, line and offset stay at their defaults unless
     * initialize(Token) is called.
     */
    public EAST(Token tok) {
        super();
    }

    public static final int TEXT              = 0;
    public static final int TOKEN             = 1;
    public static final int FULL              = 2;
    /**
     * Static, so the mode and names chosen by setStringConversion apply to every EAST at once.
     */
    static private int      stringConversion  = TEXT;
    static private String[] stringConversionNames;

    /** Specify how toString should work */
    static public void setStringConversion(int conv, String[] names) {
        stringConversion = conv;
        stringConversionNames = names;
    }

    /** Returns the token names used by toString */
    static public String[] getTokenNames() {
        return stringConversionNames;
    }

    /**
     * Set the line in the source.
     * 
     * @param line New value
     */
    public void setLine(int line) {
        this.line = line;
    }

    /**
     * column for this EAST. The value is ignored; the column is never stored.
     * 
     * @param column New value
     */
    public void setColumn(int column) {
    }

    /**
     * offset for this EAST
     * 
     * @param offset New value
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * line for this EAST
     */
    public int getLine() {
        return this.line;
    }

    /**
     * column for this EAST. This version will allways return -1 not set.
     */
    public int getColumn() {
        return -1;
    }

    /**
     * offset for this EAST
     */
    public int getOffset() {
        return this.offset;
    }

    /** Returns the text, the token name or both, depending on the string conversion mode */
    public String toString() {
        switch (stringConversion) {
            case TEXT:
                return getText();
            case TOKEN: {
                StringBuilder b = new StringBuilder();
                b.append("<");
                // Token type is used as an index, so the names array must cover every type in use;
                // with no names set this throws.
                b.append(stringConversionNames[getType()]);
                b.append(">");
                return b.toString();
            }
            default: {
                StringBuilder b = new StringBuilder();
                b.append('[');
                b.append(getText());
                b.append(",<");
                b.append(stringConversionNames[getType()]);
                b.append(">");
                // The column printed is always -1, since getColumn never stores a value.
                b.append("," + getLine() + ":" + getColumn());
                b.append("]");
                return b.toString();
            }
        }
    }

    /**
     * Writes the tree shape in pre-order into sb, with "#" for each node and parentheses around
     * children. The copies go into list in the same order. Example: a root with children a and b
     * gives "(#(##))" and three list entries.
     */
    void packEAST(StringBuilder sb, List<EAST> list) {
        EAST t = this;
        if (t.getFirstChild() != null) {
            sb.append("(");
        }

        sb.append("#");
        // Each copy shares its meta map with the node it was made from, and it has no children.
        list.add(new EAST(this));

        if (t.getFirstChild() != null) {
            ((EAST) t.getFirstChild()).packEAST(sb, list);
        }

        if (t.getFirstChild() != null) {
            sb.append(")");
        }

        if (t.getNextSibling() != null) {
            ((EAST) t.getNextSibling()).packEAST(sb, list);
        }
    }

    /**
     * Returns the meta map of this EAST
     */
    public Map<String, String> getMetaTable() {
        return this.metas;
    }

    /**
     * Sets the meta map.
     * 
     * @param table Meta information for this EAST
     */
    public void setMetaTable(Map<String, String> table) {
        this.metas = table;
    }

    /**
     * Gets a meta by key
     * 
     * @param key Meta key
     */
    public String getMeta(String key) {
        // Null is returned both for a missing key and for a key mapped to null.
        if (this.metas == null || !this.metas.containsKey(key)) {
            return null;
        }
        return this.metas.get(key);
    }

    /**
     * Add a meta on this EAST
     */
    public void addMeta(String key, String meta) {
        if (this.metas == null) {
            // Small initial capacity, since most nodes carry few metas.
            this.metas = new HashMap<String, String>(4);
        }
        // Keys are interned, but lookups use equals, so non-interned keys still match.
        this.metas.put(DVTStringUtil.intern(key), meta);
    }

    /**
     * Returns true if that key is mapped
     */
    public boolean hasMeta(String key) {
        if (this.metas == null) {
            return false;
        }
        if (!this.metas.containsKey(key)) {
            return false;
        }
        return true;
    }

    /**
     * Compares super class, line numbers and meta tables
     * 
     * @param t Other node
     */
    public boolean equals(AST t) {
        // Apart from the superclass check, only line and meta tables are compared; offset, parent
        // and siblings are ignored.
        if (!super.equals(t))
            return false;
        if (!(t instanceof EAST)) {
            return false;
        }

        // A null table and an empty table count as different.
        if ((getMetaTable() == null && ((EAST) t).getMetaTable() != null)
                || (getMetaTable() != null && ((EAST) t).getMetaTable() == null)) {
            return false;
        }

        if ((getMetaTable() == null && ((EAST) t).getMetaTable() == null)) {
            if (getLine() == t.getLine()) {
                return true;
            }
            return false;
        }

        if (getMetaTable().equals(((EAST) t).getMetaTable()) && getLine() == t.getLine()) {
            return true;
        } else {
            return false;
        }
    }

    public void setParent(EAST parent) {
        this.parent = parent;
    }

    public EAST getParent() {
        return parent;
    }

    public void setPrevSibling(EAST left) {
        this.left = left;
    }

    public EAST getPrevSibling() {
        return left;
    }

    @Override
    public void setText(String text_) {
        // Text is interned so equal texts across many nodes share one string.
        super.setText(DVTStringUtil.intern(text_));
    }

    public void setRootElement(boolean isRoot){
        this.isRoot = isRoot;
    }
    
    public boolean isRootElement(){
        return this.isRoot;
    }

}
