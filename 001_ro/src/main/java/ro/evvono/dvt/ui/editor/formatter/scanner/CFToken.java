package ro.evvono.dvt.ui.editor.formatter.scanner;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.ui.editor.formatter.model.CFChunk;
import ro.evvono.dvt.ui.editor.formatter.model.CFLineInfo;

/**
 * A token is a sequence of characters that the scanner thinks belongs to the
 * same category. A token does not know what the category is -- it only knows
 * how to present itself.
 *  
 */
public class CFToken {
    
    public static final int TYPE_CHARS = 1;
    
    public static final int TYPE_WORD = 2;

    public static final int TYPE_WHITESPACE = 3;
    
    public static final int TYPE_SINGLE_CHAR = 4;
    
    public static final int TYPE_LINE_COMMENT = 10;
    
    public static final int TYPE_BLOCK_COMMENT = 20;
    
    public static final int TYPE_STRING_LITERAL = 30;
    
    public static final int TYPE_PREPROCESSOR = 40;
    
    /**
     * The chunk from which this token was extracted.
     */
    private final CFChunk chunk;
    
    /**
     * The type of this token.
     */
    private final int type;
    
    /**
     * The text for this token.
     */
    private final String text;
    
    /**
     * The offset from the start of the chunk.
     */
    private final int offset;
    
    /**
     * Whether or not the token begins a line, ignoring code formatting markers.
     */
    private final boolean atLineStart;
    
    /**
     * Whether or not the token comes from an expand area.
     */
    private final boolean inExpansion;
    
    /**
     * Once set to true, this overrides atLineStart in isFirstOnLine; it can be changed after
     * construction through setForcedFirst.
     */
    private boolean forcedFirst;
    
    /**
     * Allows others to store things with the tokens.
     */
    private Map<String, Object> attributes;
    
    /**
     * Construct a token.
     *
     * @param chunk The chunk this token comes from
     * @param type The type of the token
     * @param text Text string
     * @param offset Token offset
     * @param forceFirst Whether this token is forced to be first on the line
     */
    public CFToken(CFChunk chunk, int type, String text, int offset, boolean forceFirst) {
        this.chunk = chunk;
        this.type = type;
        this.text = text;
        this.offset = offset;
        forcedFirst = forceFirst;
        
        // atLineStart can only be true when the first chunk of the line is tagged
        // "codeMarkerInExpansion", so for ordinary lines line-start status comes only from
        // forcedFirst.
        if (chunk != null) {
            CFLineInfo lineInfo = chunk.getLineInfo();
            if (lineInfo != null) {
                CFChunk firstChunk = lineInfo.getFirstChunk();
                if (firstChunk != null && firstChunk.hasTag("codeMarkerInExpansion")) {
                    inExpansion = true;
                    if (lineInfo.isBlankBeforeIgnoringMarkers(chunk)) {
                        // The offset must be within the chunk text, or substring throws. An
                        // all-whitespace token never counts as being at line start.
                        if (!this.text.trim().isEmpty()) {
                            String preChunkText = chunk.getText().substring(0, offset);
                            if (preChunkText.trim().isEmpty()) {
                                atLineStart = true;
                            } else {
                                atLineStart = false;
                            }
                        } else {
                            atLineStart = false;
                        }
                    } else {
                        atLineStart = false;
                    }
                } else {
                    inExpansion = false;
                    atLineStart = false;
                }
            } else {
                inExpansion = false;
                atLineStart = false;
            }   
        } else {
            inExpansion = false;
            atLineStart = false;
        }
    }
    
    /**
     * Returns the token type
     * 
     * @return Token type
     */
    public int getType() {
        return type;
    }
    
    /**
     * Returns the text string of this token
     * 
     * @return String
     */
    public String getText() {
        return text;
    }

    /**
     * Gets if the token is first on the line or not
     * 
     * @return True if first, false otherwise
     */
    public boolean isFirstOnLine() {
        // The chunk must not be null here, even though the constructor accepts null. A token in a
        // tagged chunk is never first, even if it was forced.
        if (chunk.hasTag("codeMarkerInExpansion")) {
            return false;
        }
        
        // This is the same as forcedFirst || atLineStart.
        if (!forcedFirst) {
            return atLineStart;
        }
        return forcedFirst;
    }
    
    /**
     * Set the forced first flag value
     * 
     * @param val Value
     */
    public void setForcedFirst(boolean val) {
        forcedFirst = val;
    }
    
    /**
     * Returns if the token is in an expand area or not.
     * 
     * @return True if in an expand area, false otherwise
     */
    public boolean isInExpansion() {
        return inExpansion;
    }

    /**
     * Gets the chunk where the token was found
     * 
     * @return Token's chunk
     */
    public CFChunk getChunk() {
        return chunk;
    }

    /**
     * Returns the line number where the token is found
     * 
     * @return Line number
     */
    public int getLine() {
        return chunk.getLineNumber();
    }
    
    /**
     * Returns the token offset within its chunk
     * 
     * @return token offset within the chunk
     */
    public int getOffset() {
        return offset;
    }
    
    /**
     * Returns the offset of the end of the token's string from the start
     * of the containing chunk.
     * 
     * @return End offset
     */
    public int getEnd() {
        return offset + text.length();
    }
    
    /**
     * Gets the token start position in document
     * 
     * @return Doc start
     */
    public int getDocStart() {
        // The document start is computed from the chunk's end plus the offset, not from its start,
        // so it depends on what CFChunk.getEnd returns.
        return offset + chunk.getEnd();
    }
    
    /**
     * Gets the token end in document
     * 
     * @return End in document
     */
    public int getDocEnd() {
        return getDocStart() + text.length();
    }
    
    /**
     * Gets the token's line start
     * 
     * @return Line start position
     */
    public int getLineStart() {
        // Line start is the chunk length plus the offset. For example, a chunk length of 8 with
        // offset 3 gives 11, and a 2-character token then gives a getLineEnd of 13.
        return offset + chunk.getLength();
    }
    
    /**
     * Gets the token's line end position
     * 
     * @return Line end position
     */
    public int getLineEnd() {
        return getLineStart() + text.length();
    }
    
    /**
     * Returns the character at the given index of the token text.
     * 
     * @param index Character index
     * @return character
     */
    public char charAt(int index) {
        return text.charAt(index);
    }
    
    @Override
    public String toString() {
        return text;
    }
    
    public String getTypeName() {
        String str = null;
        // The comment, string and preprocessor types fall through to "UNKNOWN".
        switch (type) {
            case CFToken.TYPE_CHARS:
                str = "CHARS";
                break;
            case CFToken.TYPE_WORD:
                str = "WORD";
                break;
            case CFToken.TYPE_WHITESPACE:
                str = "WHITESPACE";
                break;
            case CFToken.TYPE_SINGLE_CHAR:
                str = "SINGLE_CHAR";
                break;
            default:
                str = "UNKNOWN";
        }
        return str;
    }
    
    /**
     * Sets a generic attribute that can be retrieved later using {@link #getAttribute}
     * method.
     * 
     * @param key The attribute key
     * @param data The attached object
     */
    public void setAttribute(String key, Object data) {
        // The map is created on the first set, so tokens without attributes never allocate one.
        if (attributes == null) {
            attributes = new HashMap<String, Object>();
        }
        attributes.put(key, data);
    }
    
    /**
     * Gets a generic attribute. The attribute must have been previously set using
     * {@link #setAttribute}.
     * 
     * @param key The attribute key
     * @return The object or null if the attribute is not found
     */
    public Object getAttribute(String key) {
        if (attributes == null) {
            return null;
        }
        return attributes.get(key);
    }

}
