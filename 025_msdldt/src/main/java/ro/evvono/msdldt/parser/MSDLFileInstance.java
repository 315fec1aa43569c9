package ro.evvono.msdldt.parser;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.model.reflection.RfProject;

public class MSDLFileInstance implements IDVTFileInstance, Serializable {
	private static final long serialVersionUID = 6L;
	
	private ParserPath parserPath;
	private int invocNumber;
	private int nofRawLines;

	private CommentsTable comments;

	private int index;
	
	/**
	 * Transient, so it is null after deserialization; getLanguageSyntax restores the MSDL default
	 * on first access.
	 */
	private transient IBuildConfigParserConstants.LanguageSyntax languageSyntax = IBuildConfigParserConstants.LanguageSyntax.MSDL;
	private List<CustomPragmaUsage> fCustomPragmas;

	public void endDefElement(IRfDefElement defElement) {
	
	}
	
	protected MSDLFileInstance(RfProject rfp, ParserPath parserPath, int fileInstanceIndex,
			int invocNumber, IBuildConfigParserConstants.ToolCompat targetTool) {
		this.parserPath = parserPath;
		this.index = fileInstanceIndex;
		this.invocNumber = invocNumber;
		nofRawLines = 0;
		fCustomPragmas = new ArrayList<>();
	}
	
	/**
	 * Returns the invocation number of the parse that created this file instance.
	 */
	public int getInvocNumber() {
		return invocNumber;
	}
	
	public final ParserPath getParserPath() {
		return parserPath;
	}

	/**
	 * Yields a list holding only this instance when its own path equals the argument, otherwise an
	 * empty list; it never returns null.
	 */
	public final List<MSDLFileInstance> getFileInstances(
			ParserPath parserPath) {
		ArrayList<MSDLFileInstance> fileList = new ArrayList<>();
		internalGetFileInstances(parserPath, fileList);
		return fileList;
	}

	final private void internalGetFileInstances(
			ParserPath parserPath, List<MSDLFileInstance> fileList) {
		// After deepClean the own path is null, so no lookup matches this instance any more.
		if (this.parserPath != null) {
			if (this.parserPath.equals(parserPath)) {
				fileList.add(this);
			}
		}
	}
	
	/**
	 * Marks the line as empty in the comments table, creating the table on first use.
	 */
	public void newLine(int line) {
		if (comments == null) {
			comments = new CommentsTable();
		}
		comments.add(Comment.EMPTY_LINE_INFO, line);
	}

	/**
	 * Marks the line as holding code, creating the table on first use.
	 */
	public void nextTokenLine(int line) {
		if (comments == null) {
			comments = new CommentsTable();
		}
		comments.add(Comment.CODE_LINE_INFO, line);
	}

	public void setNofRawLines(int nofRawLines) {
		this.nofRawLines = nofRawLines;
	}

	public int getNofRawLines() {
		return nofRawLines;
	}
	
	protected final void addComment(Comment comment) {
		if (comments == null) {
			comments = new CommentsTable();
		}
		int line = comment.getEndLine();
		Comment oldComment = comments.add(comment, line);
		// When the replaced entry at that line was a real comment, its protected flag carries over
		// to the new one; a line marker or nothing there leaves the flag as it is.
		if (!Comment.isComment(oldComment)) {
			return;
		}
		comment.setProtected(oldComment.isProtected());
	}

	@Override
	public final CommentsTable getComments() {
		return comments;
	}
	
	public final void cleanAllComments() {
		if (comments != null) {
			comments.clear();
		}
		// Setting the field to null makes getComments return null until the next add builds a
		// fresh table.
		comments = null;
	}
	
	public int getIndex() {
		return index;
	}
	
	@Override
	public String toString() {
		return "[" + parserPath + ": " + index + "]";
	}
	
	public void setLanguageSyntax(IBuildConfigParserConstants.LanguageSyntax newSyntax) {
		languageSyntax = newSyntax;
	}
	
	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		if (languageSyntax == null)
			languageSyntax = IBuildConfigParserConstants.LanguageSyntax.MSDL;
		return languageSyntax;
	}
	
	public void deepClean() {
		parserPath = null;
		comments = null;
	}
	
	private void writeObject(ObjectOutputStream out)
			throws IOException {
		out.defaultWriteObject();
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
	}
	
	public void addCustomPragma(CustomPragmaUsage ast) {
		fCustomPragmas.add(ast);
	}
	
	/**
	 * Returns the live list, so callers that change it change this instance; a null field yields a
	 * new empty list that is not stored.
	 */
	public List<CustomPragmaUsage> getCustomPragmas() {
		if (fCustomPragmas == null) {
			return new ArrayList<CustomPragmaUsage>();
		}
		return fCustomPragmas;
	}
	
	/**
	 * Appends to any usages already present rather than replacing them.
	 */
	public void setCustomPragmas(List<CustomPragmaUsage> newCustomPragmaList) {
		if (fCustomPragmas == null) {
			fCustomPragmas = new ArrayList<CustomPragmaUsage>();
		}
		fCustomPragmas.addAll(newCustomPragmaList);
	}

	public void cleanCustomPragmas() {
		if (fCustomPragmas != null)
			fCustomPragmas.clear();
	}

	public boolean isInstanceInScope(IRfNamedElement definition) {
		return false;
	}

	public boolean isValid() {
		return true;
	}
}
