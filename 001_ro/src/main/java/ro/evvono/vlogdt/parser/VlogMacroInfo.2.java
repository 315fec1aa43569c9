package ro.evvono.vlogdt.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.reflection.ICommentBlockElement;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.HeaderCommentBlock;
import ro.evvono.vlogdt.model.reflection.IFileDocumentListener;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.views.VlogMacrosViewContributor;

/**
 * One macro definition or undefinition, with its source span, attached comment and a link to the
 * definition it shadows; it can track a live document position so that line and offset follow
 * edits.
 */
public final class VlogMacroInfo extends RfNamedElement implements ICommentBlockElement, IMacroInfo, IFileDocumentListener {
	private static final long serialVersionUID = 2L;
	
	public static final int REPLACEMENT_MACRO = 0;
	public static final int IFNDEF_GUARD = 1;
	public static final int CONFIG_DEFINED = 2;
	public static final int CONFIG_UNDEF = 3;

	private boolean fIsUndef;
	private VlogMacroText fMacroText;
	private LineInfo fStartLine;
	private LineInfo fEndLine;
	private VlogFileInstance fInstance;
	private CommentBlock fComment;
	private VlogMacroInfo fPrevMacroInfo;
	private int fMacroKind;
	private ReparseInfo.ReparseElement fReparseElement;
	private transient Position position;
	private transient IDocument document;
	private boolean fIsInsideEncrypted;
	private boolean fIsUsed;

	/**
	 * The element starts with an empty name and is renamed after normalization; the second setName
	 * flag is true only when normalization changed the name's length.
	 */
	private VlogMacroInfo(RfProject rfProject, VlogFileInstance instance, String name, boolean isUndef, VlogMacroText macroText, LineInfo startLine, LineInfo endLine, ReparseInfo reparseInfo, boolean isPPEncrypted){
		super("", false);
		String newName = DVTStringUtil.normalizeIdentifier(name, true);
		setName(newName, newName == null ? false : (newName.length() != name.length()));
		fIsUndef = isUndef;
		// Macro text with neither parameters nor a replacement is dropped, so fMacroText stays
		// null and every accessor treats the macro as an empty define.
		if(macroText != null){
			if(macroText.hasParams() || macroText.hasReplacement()) {
				fMacroText = macroText;
			} 
		}
		fStartLine = startLine;
		fEndLine = endLine;
		fReparseElement = reparseInfo != null ? reparseInfo.getLastReparseElement() : null;
		fInstance = instance;
		// The comment is looked up by the start line, so startLine must be non-null; the dummy and
		// preprocessor factories pass a LineInfo whose fields are all -1.
		fComment = VlogUtil.findCommentBlock(fInstance, startLine.line, true, startLine.line, true);
		setDefComment(fComment);
		setEnclosingScope(rfProject);
		fIsInsideEncrypted = isPPEncrypted;
	}

	protected static VlogMacroInfo createDefineVlogMacroInfo(RfProject rfProject, VlogFileInstance instance, String name, VlogMacroText macroText, LineInfo startLine, LineInfo endLine, ReparseInfo reparseInfo, boolean isPPEncrypted) {
		return new VlogMacroInfo(rfProject, instance, name, false, macroText, startLine, endLine, reparseInfo, isPPEncrypted);
	}
	
	protected static VlogMacroInfo createUndefVlogMacroInfo(RfProject rfProject, VlogFileInstance instance, String name, LineInfo startLine, LineInfo endLine, ReparseInfo reparseInfo, boolean isPPEncrypted) {
		return new VlogMacroInfo(rfProject, instance, name, true, null, startLine, endLine, reparseInfo, isPPEncrypted);
	}

	/**
	 * Builds a macro with no file instance and a comment given as text; getMacroParserPath must
	 * not be called on the result because fInstance is null.
	 */
	public static VlogMacroInfo createDummyMacroInfo(RfProject rfProject, String name, String comment) {
		LineInfo lineInfo = new LineInfo(-1, -1, -1);
		VlogMacroInfo result = new VlogMacroInfo(rfProject, null, name, false, null, lineInfo, lineInfo, null, false);
		result.fComment = new CommentBlock(null, comment, lineInfo.line, false);
		return result;
	}

	/**
	 * The -1 line and offsets keep connectPositionToDocument from ever attaching a document
	 * position to this undef.
	 */
	public static VlogMacroInfo ppCreateUndef(VlogFileInstance instance, String name, boolean isPPEncrypted){
		LineInfo lineInfo = new LineInfo(-1, -1, -1);
		return VlogMacroInfo.createUndefVlogMacroInfo(instance.getRfProject(), instance, name, lineInfo, lineInfo, null, isPPEncrypted);
	}
	
	@Override
	public final VlogMacroText getMacroText() {
		return fMacroText;
	}

	public final boolean isUndef() {
		return fIsUndef;
	}
	
	public final boolean hasParams() {
		return fMacroText == null ? false : fMacroText.hasParams();
	}
	
	@Override
	public final boolean hasReplacement() {
		return fMacroText == null ? false : fMacroText.hasReplacement();
	}
	
	/**
	 * While a live, non-empty document position exists, the stored start line and offset are
	 * refreshed from it, so this getter also writes state.
	 */
	@Override
	public final int getLine() {
		if (position != null && !position.isDeleted() && position.getLength() > 0 && document != null) {
			int offset = position.getOffset();
			if (offset >= 0) {
				this.fStartLine.realOffset = offset;
				this.fStartLine.line = DVTDocumentUtils.getLineOfOffset(document, offset);
			}
		}
		return this.fStartLine.line;
	}
	
	@Override
	public final int getEndLine() {
		if (position != null && !position.isDeleted() && position.getLength() > 0 && document != null) {
			// The end offset is exclusive: a position at 10 with length 5 stores 15 as the end
			// offset.
			int offset = position.getOffset() + position.getLength();
			if (offset >= 0) {
				this.fEndLine.realOffset = offset;
				this.fEndLine.line = DVTDocumentUtils.getLineOfOffset(document, offset);
			}
		}
		return this.fEndLine.line;
	}
	
	@Override
	public ParserPath getMacroParserPath() {
		return fInstance.getParserPath();
	}
	
	@Override
	public final int getOffset() {
		return getRealOffset();
	}
	
	public final int getRealOffset() {
		//getLine updates realOffset if possible
		getLine();
		return this.fStartLine.realOffset;
	}
	
	public final int getEndRealOffset() {
		//getEndLine updates endRealOffset if possible
		getEndLine();
		return this.fEndLine.realOffset;
	}

	@Override
	public final String getComment() {
		if(fComment == null){
			return "";
		}
		// Removes a leading optional backtick, the macro name and any whitespace after it. The
		// name goes into the regex as it is, so a name with regex metacharacters changes the
		// pattern.
		return fComment.toString().replaceFirst("^[`]?" + getName() + "\\s*", "");
	}
	
	@Override
	public final boolean hasInlineComment() {
		if(fComment == null) {
			return false;
		}
		return fComment.hasInlineComment();
	}
	
	@Override
	public CommentBlock getCommentBlock() {
		return fComment;
	}

	public final VlogFileInstance getFileInstance() {
		return fInstance;
	}

	public final void setFileInstance(VlogFileInstance instance) {
		this.fInstance = instance;
	}

	public final ReparseInfo.ReparseElement getReparseElement() {
		return fReparseElement;
	}

	@Override
	public final String getSignature(RfTypesResolver typesResolver) {
		return getSignature(true, false);
	}

	@Override
	public final String getSignature(boolean printBacktick, boolean escapeDollars) {
		StringBuilder builder = new StringBuilder();
		// With escapeDollars the name's "$" becomes "$$" and parameter names have "$" replaced by
		// "_", so the result can serve as a template with ${param} placeholders; for example,
		// `M(${a}, ${b}).
		String macroName = escapeDollars ? getName().replace("$", "$$") : getName();
		if (printBacktick) {
			builder.append("`").append(macroName);
		} else {
			builder.append(macroName);
		}

		if(fMacroText == null) {
			return builder.toString();
		}
		String[] params = fMacroText.getParameters();
		// A null or empty parameter list prints only the name, with no parentheses.
		if(params != null && params.length != 0) {
			String prefix = escapeDollars ? "${" : "";
			String suffix = escapeDollars ? "}" : "";
			builder.append('(');
			for (int i=0; i<params.length-1; i++) {
				String name = escapeDollars ? params[i].replace('$', '_'):params[i];
				builder
				.append(prefix)
				.append(name)
				.append(suffix)
				.append(", ");
			}
			String lastName = escapeDollars ? params[params.length-1].replace('$', '_') : params[params.length-1];
			builder
			.append(prefix)
			.append(lastName)
			.append(suffix)
			.append(')');
			return builder.toString();
		} else {
			return builder.toString();
		}
	}
	
	@Override
	public final boolean connectPositionToDocument(IDocument doc, Map<Position, Position> positions, List<Position> allPositions) {
		boolean result;
		try {
			if (doc == null) {
				result = false;
			} else {
				this.document = doc;
				// Offsets must be strictly positive, so a macro at offset 0 and the -1
				// placeholders both get no position.
				if (this.fStartLine.realOffset > 0 && this.fEndLine.realOffset > 0) {
					int startOffset = this.fStartLine.realOffset;
					int endOffset = this.fEndLine.realOffset;
					if (startOffset >= 0 && endOffset >= startOffset) {
						DVTPosition pos = new DVTPosition(startOffset, endOffset - startOffset);
						// Equal spans share a single Position object through the map, and only new
						// ones are added to allPositions, so each span is tracked by the document
						// once.
						Position p = positions.get(pos);
						if (p == null) {
							this.position = pos;
							allPositions.add(this.position);
							positions.put(this.position, this.position);
						} else {
							this.position = p;
						}
						result = true;
					} else {
						result = false;
					}
				} else {
					result = false;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			result = false;
		}
		return result;
	}

	@Override
	public final void removePosition() {
		this.position = null;
		this.document = null;
	}
	
	/**
	 * Matches the fixed set of built-in names that are treated as predefined.
	 */
	@Override
	public boolean isPredefined() {
		String name = getName();
		if ( name.equals("__FILE__")
				|| name.equals("__LINE__")
				|| name.equals("DVT_PATCH")
				|| name.equals("__VAMS_ENABLE__")
				|| name.equals("__VAMS_COMPACT_MODELING__") ) {
			return true;
		}
		return false;
	}
	
	protected final void setPrevMacroInfo(VlogMacroInfo prevMacroInfo) {
		fPrevMacroInfo = prevMacroInfo;
	}
	
	public final void ppSetPrevMacroInfo(VlogMacroInfo prevMacroInfo) {
		setPrevMacroInfo(prevMacroInfo);
	}
	
	/**
	 * Recursion reaches the oldest definition first, so the list runs from oldest to newest and
	 * this macro comes last.
	 */
	private final void collectLayers(List<VlogMacroInfo> list) {
		if (fPrevMacroInfo != null) {
			fPrevMacroInfo.collectLayers(list);
		}
		list.add(this);
	}
	
	public final List<VlogMacroInfo> getMacroZoneLayers() {
		List<VlogMacroInfo> result = new ArrayList<VlogMacroInfo>();
		collectLayers(result);		
		return result;
	}

	/**
	 * Walks the whole fPrevMacroInfo chain so that every earlier layer ends up with the same
	 * scope.
	 */
	@Override
	public void setEnclosingScope(RfNamedElement enclosingScope) {
		super.setEnclosingScope(enclosingScope);
		if (fPrevMacroInfo != null) {
			fPrevMacroInfo.setEnclosingScope(enclosingScope);
		}
	}

	@Override
	public boolean checkEquals(Object o) {
		if (super.checkEquals(o)) {
			return true;
		} else if (o instanceof VlogMacroInfo) {
			VlogMacroInfo other = (VlogMacroInfo) o;
			String name = other.getName();
			if (name != null) {
				// Macros are treated as the same when their names match and they belong to the
				// same RfProject instance, compared by reference.
				return name.equals(getName()) && other.getRfProject() == getRfProject();
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof VlogMacroInfo)) {
			return false;
		}
		VlogMacroInfo other = (VlogMacroInfo) obj;
		if(fStartLine == null || other.fStartLine == null) {
			return false;
		} else {
			if (getName() == null || other.getName() == null) {
				return false;
			} else if (fInstance == null || other.getFileInstance() == null) {
				return false;
			} else if (fStartLine.line != other.getLine() || !getName().equals(other.getName())) {
				return false;
			} else {
				ParserPath parserPath = fInstance.getParserPath();
				if (parserPath == null || !parserPath.equals(other.getFileInstance().getParserPath())) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		final String name = getName();
		if(name == null){
			return 0;
		}else{
			return name.hashCode();
		}
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.PREPROC_DEFINE);
	}
	
	public String getReplacement(IDefinesProvider definesProvider, String[] args, IIdentifierIndexerExtension videxter, boolean isViewIntegr, boolean isNonVlogFile) throws VlogException{
		return getReplacement(definesProvider, false, args, true, 0, null, videxter, isViewIntegr, isNonVlogFile);
	}
	
	public String getReplacement(IDefinesProvider definesProvider, String[] args, int invocationLine, ParserPath invocationPath, IIdentifierIndexerExtension videxter, boolean isViewIntegr, boolean isNonVlogFile) throws VlogException{
		return getReplacement(definesProvider, false, args, true, invocationLine, invocationPath, videxter, isViewIntegr, isNonVlogFile);
	}
	
	public String getReplacement(IDefinesProvider provider, boolean isResolved, String[] args, boolean provideDefaults, int invocationLine, ParserPath invocationPath, IIdentifierIndexerExtension videxter, boolean isViewIntegr, boolean isNonVlogFile) throws VlogException{
		// An empty define returns "" even for __LINE__ or __FILE__, because the static check below
		// is only reached when macro text exists.
		if (fMacroText == null) {
			return "";
		}
		String staticReplacement = getReplacementForFileLineMacro(getName(), invocationLine, invocationPath);
		if (staticReplacement != null) {
			return staticReplacement;
		} else {
			return fMacroText.getReplacement(provider, isResolved, args, provideDefaults, invocationLine, invocationPath, videxter, isViewIntegr, isNonVlogFile);
		}
	}
	
	public static String getReplacementForFileLineMacro(String name, int line, ParserPath invocationPath) {
		if ("__LINE__".equals(name)) {
			return String.valueOf(line);
		} else if ("__FILE__".equals(name)) {
			// For example, "a/b.sv" becomes "\"a/b.sv\""; a null path or path string gives "\"\"".
			return "\"" + ((invocationPath == null) ? "" : (invocationPath.path == null ? "" : invocationPath.path)) + "\"";
		} else {
			return null;
		}
	}
	
	public String getLabelProviderReplacement() {
		if (fMacroText == null) {
			return "";
		}
		return fMacroText.getLabelProviderReplacement();
	}

	public Position getPosition() {
		return position;
	}

	public void setIfndefGuard() {
		fMacroKind = IFNDEF_GUARD;
	}

	public void setUndefConfigMacro() {
		fMacroKind = CONFIG_UNDEF;
	}
	
	public void setDefinedConfigMacro() {
		fMacroKind = CONFIG_DEFINED;
	}
	
	public void setReplacementMacro() {
		fMacroKind = REPLACEMENT_MACRO;
	}

	public boolean isIfndefGuard() {
		if(fMacroKind == IFNDEF_GUARD) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isUndefConfigMacro() {
		if(fMacroKind == CONFIG_UNDEF) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDefinedConfigMacro() {
		if(fMacroKind == CONFIG_DEFINED) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isReplacementMacro() {
		if(fMacroKind == REPLACEMENT_MACRO) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void setDefComment(CommentBlock defComment) {
		if(defComment instanceof HeaderCommentBlock) {
			((HeaderCommentBlock) defComment).setTransientReference(this);
		}
		fComment = defComment;
	}

	@Override
	public String getFullNameLabel(RfTypesResolver typesResolver) {
		return "`"+getName();
	}
	
	/**
	 * Reports true only when macro text exists and marks itself as auto-defined.
	 */
	@Override
	public boolean isAutoDefined() {
		if(fMacroText == null || !fMacroText.isAutoDefined()) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public VlogMacrosViewContributor.CategoryWrapper getCategory() {
		if(isIfndefGuard()) {
			return VlogMacrosViewContributor.VlogMacroType.IFNDEF_GUARD.getCategoryWrapper();
		} else if (isUndefConfigMacro() || isDefinedConfigMacro()) {
			return VlogMacrosViewContributor.VlogMacroType.DEF_CONFIGURATION.getCategoryWrapper();
		} else {
			return VlogMacrosViewContributor.VlogMacroType.REPLACEMENT.getCategoryWrapper();
		}
	}

	@Override
	public IProject getProject() {
		if(getRfProject() == null) {
			return null;
		} else {
			return getRfProject().getProject();
		}
	}

	public int getMacroKind() {
		return fMacroKind;
	}
	
	@Override
	public boolean isInsideEncrypted() {
		return fIsInsideEncrypted;
	}

	public boolean isUsed() {
		return fIsUsed;
	}

	public void setUsed() {
		fIsUsed = true;
	}

}
