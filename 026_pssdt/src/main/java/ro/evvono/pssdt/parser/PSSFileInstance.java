package ro.evvono.pssdt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.pssdt.model.reflection.RfProject;

/**
 * This class represents one parsed instance of a file. File instances are kept per project,
 * in a map keyed by ParserPath.
 */
public class PSSFileInstance implements IDVTFileInstance, Serializable {

	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 6L;
	private ParserPath parserPath;
    /**
     * File index taken from the compiler's running counter, returned by getIndex and printed by
     * toString.
     */
    private int index;
    private int invocNumber;
    private int nofRawLines;

    /**
     * Null until the first newLine, nextTokenLine or addComment call, and again after
     * cleanAllComments or deepClean, so getComments can return null.
     */
    private CommentsTable comments;
    
    private List<CustomPragmaUsage> customPragmas;
    private Set<String> defines; 

	/**
	 * Transient, so it is null after deserialization; getLanguageSyntax falls back to PSS in that
	 * case.
	 */
	private transient IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.PSS;
	
// constructors
    
	public PSSFileInstance( final RfProject project, final ParserPath parserPath, final int fileIndex, final int fileInstIndex, IBuildConfigParserConstants.ToolCompat mode) {
        this.parserPath = parserPath;
        this.index = fileIndex;
        this.invocNumber = fileInstIndex;
        nofRawLines = 0;
        customPragmas = new ArrayList<>();
        defines = new HashSet<>();
	}

	public int getInvocNumber() {
		return invocNumber;
	}
	
	public final ParserPath getParserPath() {
		return parserPath;
	}

	/**
	 * Return the file instances that match the given path.
	 * 
	 * @param filePath  -- possibly normalised filepath
	 * @return
	 */
	public final List<PSSFileInstance> getFileInstances( final ParserPath filePath) {
		ArrayList<PSSFileInstance> fileInstances = new ArrayList<>();
		internalGetFileInstances(filePath, fileInstances);
		return fileInstances;
	}

	/**
	 * Adds this instance to fileInstances if its path matches filePath.
	 * 
	 * @param filePath     -- possibly normalized filePath
	 * @param fileInstances
	 */
	private final void internalGetFileInstances( final ParserPath filePath, final List<PSSFileInstance> fileInstances) {
		if ((parserPath != null) && parserPath.equals( filePath))
			fileInstances.add( this);
	}

	// ------------------------------------------------------------------------------------------------
	// newLine
	// ------------------------------------------------------------------------------------------------
	
    public void newLine( final int endLine) {
        if (comments == null)
            comments = new CommentsTable();
        comments.add(Comment.EMPTY_LINE_INFO, endLine);
    }

	// ------------------------------------------------------------------------------------------------
	// nextTokenLine
	// ------------------------------------------------------------------------------------------------
	
    public void nextTokenLine( final int endLine) {
        if (comments == null)
            comments = new CommentsTable();
        comments.add(Comment.CODE_LINE_INFO, endLine);
    }
	
 	// ------------------------------------------------------------------------------------------------
	// setComments
	// ------------------------------------------------------------------------------------------------
		
	public void setComments(CommentsTable comments) {
		this.comments = comments;
	}
	
	// ------------------------------------------------------------------------------------------------
	// setNofRawLines
	// ------------------------------------------------------------------------------------------------

	public void setNofRawLines(int nofRawLines) {
		this.nofRawLines = nofRawLines;
	}
	
	// ------------------------------------------------------------------------------------------------
	// getNofRawLines
	// ------------------------------------------------------------------------------------------------

	public int getNofRawLines() {
		return nofRawLines;
	}
	
	/**
	 * Add a new comment to this fileInstance.
	 * The comments are stored per line. If a new comment is added on a line where there was a previous comment, then
	 * the new comment takes over the protected flag of the previous one
	 * 
	 * @param comment
	 */
    protected final void addComment( final Comment comment) {
        if (comments == null)
            comments = new CommentsTable();
        int endLine = comment.getEndLine();

        Comment previousComment = comments.add(comment, endLine);
        
        if (!Comment.isComment(previousComment)) {
            return;
        }
        else {
        	comment.setProtected( previousComment.isProtected());
        }
    }

	// ------------------------------------------------------------------------------------------------
	// getComments
	// ------------------------------------------------------------------------------------------------

	@Override
	final public CommentsTable getComments() {
		return comments;
	}

	// ------------------------------------------------------------------------------------------------
	// cleanAllComments
	// ------------------------------------------------------------------------------------------------
	
	final public void cleanAllComments() {
		if (comments != null)
			comments.clear();
		comments = null;
	}
	
	// ------------------------------------------------------------------------------------------------
	// getIndex
	// ------------------------------------------------------------------------------------------------
	
	@Override
	public int getIndex() {
		return index;
	}
	
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("[").append(parserPath).append(": ").append(index).append("]");
		return sb.toString();
	}

	// ------------------------------------------------------------------------------------------------
	// languageSyntax
	// ------------------------------------------------------------------------------------------------

	public void setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax languageSyntax) {
		this.languageSyntax = languageSyntax;
	}


	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		// Null after deserialization or after setLanguageSyntax(null); PSS is then stored and
		// returned.
		if (languageSyntax==null)
			languageSyntax = IBuildConfigParserConstants.LanguageSyntax.PSS;
		return languageSyntax;
	}

    /**
     * Clean this instance
     */
	public void deepClean()	{
        parserPath = null;
        comments = null;
        defines = null;
        customPragmas = null;
	}
	
    public void endDefElement(IRfDefElement declaredRfDefElement) {
         
    }


	/**
	 * Default serialized form, so the transient languageSyntax is not written.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
    public void addCustomPragma(CustomPragmaUsage customPragma) {
        customPragmas.add(customPragma);
    }

    /**
     * Returns the live list, so callers see later additions; the empty immutable list appears only
     * when the field is null, as after deepClean.
     */
    public List<CustomPragmaUsage> getCustomPragmas() {
        if(customPragmas == null) {
            return Collections.emptyList();
        }
        return customPragmas;
    }
    
    /**
     * Appends to the current usages instead of replacing them, recreating the list if deepClean
     * dropped it; call cleanCustomPragmas first to get a replacement.
     */
    public void setCustomPragmas(List<CustomPragmaUsage> customPragmas) {
        if (this.customPragmas == null) {
            this.customPragmas = new ArrayList<>();
        }
        this.customPragmas.addAll(customPragmas);
    }

    public void cleanCustomPragmas() {
        if(customPragmas != null) {
            customPragmas.clear();
        }
    }
    
    public boolean isInstanceInScope(IRfNamedElement rfNamedElement) {
        return false;
    }

    public boolean isValid() {
        return true;
    }

    /**
     * Defines are held as plain strings in a set, so adding the same one twice has no extra
     * effect.
     */
    public void addDefine(String define) {
        defines.add(define);
    }

    public boolean hasDefine(String define) {
        return defines.contains(define);
    }

    public void clearDefines() {
        defines.clear();
    }
}
