/*
 * ANTLR AST node that adds line and offset tracking, a lazily created map of string metadata,
 * parent and previous-sibling links, a root flag and two transient slots for scope and result
 * objects. Nodes are filled from tokens or copied from other EAST nodes. toString follows a
 * class-wide mode set by setStringConversion.
 */
package ro.evvono.pssdt.parser;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.utils.DVTStringUtil;

public class EAST extends CommonAST {

    private static final long serialVersionUID = 2L;

    private Map<String, String> metas;
    /**
     * These are transient, so the parent and previous-sibling links are null after
     * deserialization, as are the two public transient slots.
     */
    private transient EAST parent;
    private transient EAST left;
    private boolean isRoot;

    private int line;
    private int offset;

    public transient Object transientScope;
    public transient Object transientResult;

    public static final int TEXT=0;
    public static final int TOKEN=1;
    public static final int FULL=2;

    public EAST() {
    }

    /**
     * The copy takes type, text, position, the meta map reference and the transient slots, but no
     * child, sibling, parent or root flag.
     */
    public EAST(EAST t) {
        super();
        this.setType(t.getType());
        this.setText(t.getText());
        this.line=t.line;
        this.offset=t.offset;
        metas=t.getMetaTable();
        this.transientScope=t.transientScope;
        this.transientResult=t.transientResult;
    }

    public void initialize(AST t) {
        if (t instanceof EAST) {
            EAST t1 = (EAST)t;
            setType(t1.getType());
            setText(t1.getText());
            line = t1.line;
            offset = t1.offset;
            metas = t1.getMetaTable();
            this.transientScope = t1.transientScope;
            this.transientResult = t1.transientResult;
        }
    }

    /**
     * The column is not kept; only text, type, line and offset come from the token.
     */
    public void initialize(Token tok) {
        setText(tok.getText());
        setType(tok.getType());
        line = tok.getLine();
        offset = tok.getOffset();
	}

    public EAST(Token tok) {
	}

    private static int stringConversion = 0;
    private static String[] stringConversionNames;

    public static void setStringConversion(int conv,String[] names) {
        stringConversion = conv;
        stringConversionNames=names;
    }

    public static String[] getTokenNames() {
        return stringConversionNames;
    }

    public void setLine(int line) {
        this.line = line;
    }

    /**
     * The column is not stored, so this ignores its argument and getColumn always returns -1.
     */
    public void setColumn(int column) {
        // nu exista in acest nod
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int getLine() {
        return line;
    }

    public int getColumn() {
        // nu exista in acest nod
        return -1;
    }

    @Override
    public int getOffset() {
        return offset;
    }
    /**
     * Gets a string representation of the node.
     * The string depends on the value of property stringConversion
     * of the class.<br>
     * Possible values are:<br>
     * <ul>
     * <li>TEXT - (default) get the text field<br>
     * <li>TOKEN token name<br>
     * <li>FULL - all fields
     * </ul>
     */
    @Override
    public String toString() {
        switch (stringConversion) {
			case TEXT: return getText();
			case EAST.TOKEN:
				StringBuilder b=new StringBuilder();
				b.append("<"); //$NON-NLS-1$				
				b.append(stringConversionNames[getType()]);
				b.append(">"); //$NON-NLS-1$
				return b.toString();
			default:
				b=new StringBuilder();
				b.append('[');
				b.append(getText()); 			
				b.append(',');
				b.append("<"); //$NON-NLS-1$				
				b.append(stringConversionNames[getType()]);
				b.append(">"); //$NON-NLS-1$
				b.append(',');
				b.append(getLine()).append(":").append(getColumn()); //$NON-NLS-1$
				b.append(']');
				return b.toString();
        }
    }

    /**
     * Preorder walk over children, then siblings: each node adds # and a copy of itself to the
     * list, and a node with children wraps itself and them in parentheses. Root A with leaf
     * children B and C gives (###) and the list A, B, C.
     */
    void packEAST(StringBuilder sb, List<EAST> list){
        EAST t = this;
        if(t.getFirstChild()!=null) sb.append("(");
            sb.append("#");
            list.add(new EAST(this));
        if(t.getFirstChild()!=null) ((EAST)t.getFirstChild()).packEAST(sb, list);
        if(t.getFirstChild()!=null) sb.append(")");
        if(t.getNextSibling()!=null) ((EAST)t.getNextSibling()).packEAST(sb, list);
    }

    public Map<String, String> getMetaTable() {
        return metas;
    }

    public void setMetaTable(Map<String, String> meta) {
        metas = meta;
    }

    public String getMeta(String key) {
        if(metas!=null && metas.containsKey(key))
            return metas.get(key);
        return null;
    }

    /**
     * The map is created on first use. Copies share the map reference, so a put here is seen by
     * every node that shares it.
     */
    public void addMeta(String key,String meta) {
        if (metas==null)
            metas=new HashMap<String,String>(4);
        metas.put(DVTStringUtil.intern(key),meta);
    }

    public boolean hasMeta(String key){
        if(metas!=null && metas.containsKey(key)) return true;
        return false;
    }

    public void setParent(EAST parent)
    {
        this.parent=parent;
    }

    public EAST getParent()
    {
        return parent;
    }

    public void setPrevSibling(EAST left){
        this.left=left;
    }

    public EAST getPrevSibling(){
        return left;
    }

    /**
     * Every text set goes through DVTStringUtil.intern, including text taken from copies and
     * tokens.
     */
    @Override
    public void setText(String text_) {
    	super.setText(DVTStringUtil.intern(text_));
    }

    public void setRootElement(boolean isRoot ){
    	this.isRoot = isRoot ;
    }

    public boolean isRootElement(){
    	return isRoot;
    }
}
