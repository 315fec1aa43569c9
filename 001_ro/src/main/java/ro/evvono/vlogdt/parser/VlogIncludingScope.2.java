package ro.evvono.vlogdt.parser;

import java.io.Serializable;

/**
 * Models the include scope(s) of some construct that has been parsed from
 * an inclusion to an upper file level 
 */
public final class VlogIncludingScope implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Cleared by deepClean, after which getIncludingInstance returns null.
     */
    private VlogFileInstance fIncludingInstance;

    private int				 fIncludingLine;

    private int				 fIncludingOffset;
    
    private boolean          fIsInsideEncrypted;

    /**
     * Line and offset point to the include site in the including file; the encrypted flag is fixed
     * here and has no setter.
     */
    public VlogIncludingScope (VlogFileInstance includingInstance,
            int includingLine, int includingOffset, boolean isInsideEncrypted) {
        this.fIncludingInstance = includingInstance;
        this.fIncludingLine = includingLine;
        this.fIncludingOffset= includingOffset;
        this.fIsInsideEncrypted = isInsideEncrypted;
    }


    public final void setIncludingInstance (VlogFileInstance includingInstance) {
        this.fIncludingInstance = includingInstance;
    }


    public final VlogFileInstance getIncludingInstance () {
        return this.fIncludingInstance;
    }


    public final int getIncludingLine () {
        return this.fIncludingLine;
    }
    
    
    public int getIncludingOffset () {
        return this.fIncludingOffset;
    }

    /**
     * Drops only the file reference so it can be collected; line, offset and the encrypted flag
     * stay.
     */
    public void deepClean () {
        this.fIncludingInstance = null;
    }


    public void setIncludingLine (int pValue) {
        this.fIncludingLine = pValue;
    }
    
    
    public void setIncludingOffset (int pValue) {
        this.fIncludingOffset = pValue;
    }


    public boolean isInsideEncrypted () {
        return this.fIsInsideEncrypted;
    }
}
