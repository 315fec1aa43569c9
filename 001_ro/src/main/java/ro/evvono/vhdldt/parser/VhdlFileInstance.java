package ro.evvono.vhdldt.parser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.custompragma.CustomPragmaUsage;
import ro.evvono.dvt.utils.parser.Comment;
import ro.evvono.dvt.utils.parser.CommentsTable;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.utils.Utils;

public class VhdlFileInstance implements Serializable, IDVTFileInstance {
	private static final long serialVersionUID = 1L;

	private ParserPath fParserPath;

	private String fShortFileName;

	private RfProject fRfProject;

	private IBuildConfigParserConstants.ToolCompat fToolCompat;

	private int fNofRawLines;

	private VhdlCompileInfo compileInfo;

	private IBuildConfigParserConstants.LanguageSyntax fLanguageSyntax;

	private String fLibraryName;

	/**
	 * List of {@link CustomPragmaUsage}
	 */
	private List<CustomPragmaUsage> fCustomPragmas;
	
	/**
	 * Transient, so it is not serialized; it stays null until the first accepted addComment call
	 * and again after cleanAllComments, so users of getComments must handle null.
	 */
	private transient CommentsTable comments;

	protected VhdlFileInstance(RfProject fProject, ParserPath parserPath, int compileIndex,
			int invocNumber, IBuildConfigParserConstants.ToolCompat toolStruct,
			IBuildConfigParserConstants.LanguageSyntax languageSyntax) {
		// A null path is ignored, which leaves the path and short name null.
		setFileName(parserPath);
		compileInfo = new VhdlCompileInfo(compileIndex, invocNumber);
		fRfProject = fProject;
		fToolCompat = toolStruct;
		fNofRawLines = 0;
		fLanguageSyntax = languageSyntax;
		fCustomPragmas = new ArrayList<>();
	}

	public void setFileName(ParserPath p_SourceInfo) {
		if (p_SourceInfo == null) {
			return;
		}
		fParserPath = p_SourceInfo;
		// The short name comes from the path string, so it changes along with the path whenever a
		// non-null path is set.
		fShortFileName = Utils.getFileName(new File(p_SourceInfo.path));
	}

	public final String getShortFileName() {
		return fShortFileName;
	}

	@Override
	public int getInvocNumber() {
		return compileInfo.getInvocNumber();
	}

	public IBuildConfigParserConstants.ToolCompat getToolCompat() {
		return fToolCompat;
	}

	public IBuildConfigParserConstants.LanguageSyntax getLanguageSyntax() {
		return fLanguageSyntax;
	}

	public void setNofRawLines(int p_nofRawLines) {
		fNofRawLines = p_nofRawLines;
	}

	public int getNofRawLines() {
		return fNofRawLines;
	}

	protected final void addComment(Comment comm, int lineNr, DVTCodeCommentsPreferences codeCommentsPrefs) {
		// Without a project nothing is recorded and the table is left as it was.
		if (fRfProject == null) {
			return;
		}
		// Comments of SL_KIND are dropped unless the preferences enable isCheckDeprecated; other
		// kinds are kept either way.
		if (!codeCommentsPrefs.isCheckDeprecated()
				&& comm.getKind() == Comment.CommentStyle.SL_KIND) {
			return;
		}
		if (comments == null) {
			comments = new CommentsTable();
		}
		comments.add(comm, lineNr);
	}
	
	public final void cleanAllComments(boolean force) {
		if (comments != null) {
			comments.clear();
		}
		// The table is dropped rather than only emptied, so getComments returns null until another
		// comment is added.
		comments = null;
	}

	@Override
	public final CommentsTable getComments() {
		return comments;
	}

	@Override
	public ParserPath getParserPath() {
		return fParserPath;
	}

	public VhdlCompileInfo getCompileInfo() {
		return compileInfo;
	}

	@Override
	public int getIndex() {
		return compileInfo.getCompileIndex();
	}

	@Override
	public void endDefElement(IRfDefElement element) {
		if (fRfProject == null) {
			return;
		}
		if (element == null || comments == null) {
			return;
		}
		int startLine = element.getStartLine() + 1;
		int endLine = element.getEndLine();
		for (int line = startLine; line < endLine; line++) {
			if (Comment.isComment(comments.get(line))) {
				comments.remove(line);
			}
		}
	}

	public RfProject getRfProject() {
		return fRfProject;
	}

	public void setLibraryScopeName(String libraryName) {
		fLibraryName = libraryName;
	}

	public String getLibraryScopeName() {
		return fLibraryName;
	}

	public void deepClean() {
	}

	public void addCustomPragma(CustomPragmaUsage pragmaUsage) {
		fCustomPragmas.add(pragmaUsage);
	}

	public List<CustomPragmaUsage> getCustomPragmas() {
		// When the list is null a fresh empty list is returned, so adding to it stores nothing;
		// otherwise the live list is returned.
		if(fCustomPragmas == null){
			return new ArrayList<>();
		}
		return fCustomPragmas;
	}

	public void setCustomPragmas(List<CustomPragmaUsage> customPragmaList) {
		if(fCustomPragmas == null){
			fCustomPragmas = new ArrayList<>();
		}
		// Appends to the existing entries rather than replacing them; call cleanCustomPragmas
		// first to replace them.
		fCustomPragmas.addAll(customPragmaList);
	}

	public void cleanCustomPragmas() {
		fCustomPragmas.clear();		
	}

	@Override
	public boolean isInstanceInScope(IRfNamedElement element) {
		if (element == null) {
			return false;
		}
		IRfLibraryElement libElement = element.getEnclosingLibrary();
		if (libElement == null) {
			return false;
		}
		// True only when the element's enclosing library has the same name as this library scope;
		// a null at any step gives false.
		if (fLibraryName == null) {
			return false;
		}
		return fLibraryName.equals(libElement.getName());
	}

	@Override
	public boolean isValid() {
		if (fLibraryName != null){
			return true;
		} 
		return false;
	}
}
