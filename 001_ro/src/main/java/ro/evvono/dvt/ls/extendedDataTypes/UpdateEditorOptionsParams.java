/*
 * Describes a file's indentation and line-ending settings: a tab size, whether to insert spaces,
 * and an end-of-line code. The code travels as a raw Integer, and the nested EndOfLine enum maps
 * between such codes and LF or CRLF.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class UpdateEditorOptionsParams {

    public enum EndOfLine {
        LF(1),
        CRLF(2)
        ;

        public final int code;

        private EndOfLine(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }

        /**
         * Searches the two constants in order: fromCode(2) returns CRLF, while an unmatched code
         * such as 3 returns null, so callers must check for null.
         */
        public static EndOfLine fromCode(int code) {
            for (EndOfLine value : values()) {
                if( value.code == code) {
                    return value;
                }
            }

            return null;
        }

    }

    @SerializedName("filePath")
    private String filePath;

    @SerializedName("tabSize")
    private Integer tabSize;

    @SerializedName("insertSpaces")
    private Boolean insertSpaces;
    
    @SerializedName("eol")
    private Integer eol;
    
    /**
     * tabSize and insertSpaces arrive as primitives and are boxed, so they are non-null right
     * after construction; eol may still be null.
     */
    public UpdateEditorOptionsParams(String filePath, int tabSize, boolean insertSpaces, Integer eol) {
	this.filePath = filePath;
	this.tabSize = tabSize;
	this.insertSpaces = insertSpaces;
	this.eol = eol;
    }

    public String getFilePath() {
	return filePath;
    }

    public void setFilePath(String filePath) {
	this.filePath = filePath;
    }

    public Integer getTabSize() {
	return tabSize;
    }

    public void setTabSize(int tabSize) {
	this.tabSize = tabSize;
    }

    public Boolean getInsertSpaces() {
	return insertSpaces;
    }

    public void setInsertSpaces(boolean insertSpaces) {
	this.insertSpaces = insertSpaces;
    }
    
    public Integer getEol() {
	return eol;
    }

    public void setEol(Integer eol) {
	this.eol = eol;
    }
}
