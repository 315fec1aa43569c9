package ro.evvono.dvt.ui.editor.formatter.scanner;

/**
 * Models a scope: braced or non-braced
 *  
 * CFScope
 */
public class CFScope {
    
    /* The token that starts this scope */
    private CFToken token;
    /* The name of the scope */
    private String name;
    /* The indent kind of this scope */
    private int indent;
    
    
    /** No indent */
    public static int NONE = 0;
    /** Indent */
    public static int INDENT = 1;
    /** Outdent */
    public static int OUTDENT = 2;
    /** Indent both pending and nesting depth */
    public static int INDENT_BOTH = 3;
    
    /** Whether this scope is braced or not */
    private boolean braced;
    
    /** Flag off */
    public static boolean FLAG_OFF = false;
    
    /** Flag on */
    public static boolean FLAG_ON = true;
    
    /*
     * The language scanners name the braced flag and the indent kind after their own constructs.
     * A braced scope is open until closed: a SystemVerilog statement scope (always, for, if
     * without begin) ends with its statement's ';' unless a begin closes it first. A SystemVerilog
     * block scope (begin, case, module) ends only with its end keyword, so it is closed from the
     * start and no ';' marks it.
     */
    /** SystemVerilog block scope (begin, case, module ...) */
    public static boolean TYPE_BLOCK = FLAG_OFF;
    /** SystemVerilog statement scope (always, for, assign ...) */
    public static boolean TYPE_STATEMENT = FLAG_ON;
    /** PSS block scope ('{') */
    public static boolean BLOCK_SCOPE = FLAG_ON;
    /** PSS short scope (if, else, case without braces) */
    public static boolean SHORT_SCOPE = FLAG_OFF;
    /** VHDL scopes, closed by their end keyword or ';' */
    public static boolean DEFAULT_MODE = FLAG_OFF;
    
    /** SystemVerilog: the scope indents its body one level */
    public static int INDENT_NORMAL = INDENT;
    /** SystemVerilog: the scope lines up with the open scope it continues, no extra level */
    public static int INDENT_ALIGNED = NONE;
    /** SystemVerilog: the scope indents both the pending and the nesting depth */
    public static int INDENT_FORCED = INDENT_BOTH;
    /** PSS: a '{' after a short scope header indents together with the header, not twice */
    public static int GLUE_INDENT = NONE;
    /** VHDL: block body (process, if/else branches, ...) indented one level */
    public static int BLOCK_MODE = INDENT;
    /** VHDL: statement scope, no extra level */
    public static int STATEMENT_MODE = NONE;
    /** VHDL: the statements after 'then' are indented one level */
    public static int CONDITION_MODE = INDENT;
    /** VHDL: port/generic map associations are indented one level */
    public static int ASPECT_MODE = INDENT;
    
    /** Whether this scope has been closed or not */
    private boolean closed;
    
    /** Whether this scope was marked or not */
    private boolean marked;
    
    /**
     * Set by fix() and read by isFixed(); nothing in this class ever clears it, so once fixed a
     * scope stays fixed.
     */
    private boolean fixed;

    /**
     * Constructor
     * 
     * @param token The token that starts this scope
     * @param name The name of the scope
     * @param braced Whether this scope is braced or not
     * @param indent Indentation
     */
    public CFScope(CFToken token, String name, boolean braced, int indent) {
        this.token = token;
        this.name = name;
        this.indent = indent;
        this.braced = braced;
        // A braced scope stays open until close() is called; a non-braced scope counts as closed
        // from the start, which is what lets markOpenScopes stop at it.
        if (braced) {
            closed = false;
        } else {
            // Always closed
            closed = true;
        }
        // marked is left at its default of false, so every new scope starts unmarked.
        fixed = false;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
         
        sb.append("name:").append(name).append(", line:").append(getLine()).append(", indent:").append(indent);
        return sb.toString();
    }
    
    /**
     * Gets the token that started this scope
     * 
     * @return Token
     */
    public CFToken getToken() {
        return token;
    }
    
    /**
     * Returns the scope name
     * 
     * @return Name
     */
    public String getName() {
        return name;
    }
    
    /**
     * Set the scope name
     * 
     * @param name 
     */
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Whether this scope is braced or not. Braced scopes start out not closed.
     * 
     * @return True if braced, false otherwise
     */
    public boolean isBraced() {
        return braced;
    }
    
    /**
     * Returns the token line
     * 
     * @return Line number
     */
    public int getLine() {
        // A scope with no token reports line 0, so isOnScopeLine and the line comparison in
        // openBrace treat it as being on line 0.
        if (token != null) {
            return token.getLine();
        }
        return 0;
    }
    
    /**
     * Whether the scope is indenting
     * 
     * @return True if indenting, false otherwise
     */
    public boolean isIndenting() {
        // Only INDENT and INDENT_BOTH raise pendingDepth when pushed, so only they must lower it
        // again when popped; NONE and OUTDENT return false here.
        if (indent == INDENT) {
            return true;
        }
        if (indent == INDENT_BOTH) {
            return true;
        }
        return false;
    }

    /**
     * Gets whether this scope has been already closed
     * 
     * @return True if closed already, false otherwise
     */
    public boolean isClosed() {
        return closed;
    }
    
    /**
     * Marks this scope as closed.
     */
    public void close() {
        closed = true;
    }
    
    /**
     * Gets whether the scope is marked or not
     * 
     * @return True if marked, no otherwise
     */
    public boolean isMarked() {
        return marked;
    }
    
    /**
     * Marks the scope so that it gets popped later.
     */
    public void mark() {
        marked = true;
    }
    
    /**
     * Gets whether the scope indentation is fixed.
     * 
     * @return True if fixed, false otherwise
     */
    public boolean isFixed() {
        return fixed;
    }
    
    /**
     * Fix the scope intendation.
     */
    public void fix() {
        fixed = true;
    }
    
    /**
     * Gets the indent kind of this scope
     * 
     * @return Indentation
     */
    public int getIndent() {
        return indent;
    }
}
