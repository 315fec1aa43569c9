package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.etools.eparser.Comment;
import ro.evvono.etools.eparser.EAST;

public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	/**
	 * Shared with RfMethod; this is the set itself, not a copy.
	 */
	static private Set<String> pseudoListMethods = RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT; 	

	// recognition errors are not reported
	public void reportError(RecognitionException e) {}

	private RfProject project = null;
	private boolean enabled = false;

	static final int MODE_NONE = 0;
	static final int KIND_VALUE = 1;
	
	private static final String prevItemDescription = "Variable referring to the previous item in the list. Referencing \"prev\" while in the first item of the list causes an error.";
	private static final String indexDescription = "Variable referring to index of the current item in the list.";
	private static final String currentItemDescription = "Variable referring to the current item in the list.";
	private static final String currentItemDescription2 = "Variable referring to the current item.";
	private static final String actionDescription = "Variable referring to the current action.";
	

	private boolean inTop = false;
	
	private RfModule module;
	
	private AST currentAst = null;
	
	private Map<Integer, Comment> comments;
	
	private DVTCodeCommentsPreferences commentsPreferences = new DVTCodeCommentsPreferences();
	
	public final void setCommentsPreferences(DVTCodeCommentsPreferences commentsPreferences) {
		if (commentsPreferences == null) {
			commentsPreferences = new DVTCodeCommentsPreferences();
		}
		this.commentsPreferences = commentsPreferences;
	}
	
	public final CommentBlock getCommentAtLine(LineInfo forLine, int minLine,
			boolean leadingComment, LineInfo forClosingParanthesis,
			boolean trailingComment) {
		int line = forLine.line;
		// Without a comment map or with an unknown line (-1 from emptyLineInfo) there is nothing
		// to attach.
		if ((comments == null || line < 0)) {
			return null;
		}
		
		// Caller requests are masked by the user preferences, so a disabled kind is never looked
		// up.
		leadingComment &= commentsPreferences.isLeadingCommentsEnabled();
		trailingComment &= commentsPreferences.isTrailingCommentsEnabled();
		
		if (!leadingComment && !trailingComment) {
			return null;
		}
				
		Comment com = null;
		if (trailingComment) {
			// The trailing comment is taken from the map, so a second call for the same line does
			// not return it again.
			com = comments.remove(forClosingParanthesis.line);
			if (com != null) {
				com.keepForRestore = true;
			}
		}
		if (!leadingComment) {
			if (com == null) {
				return null;
			} else {
				return new CommentBlock(com.comment, null , false);
			}
		}
		// Leading search starts one line above the element; comments on the element's own line are
		// only taken as trailing comments.
		line--;
		Comment tempCom = comments.get(line);
		// Scan upward until a comment is found, stopping at minLine or once the gap reaches
		// getMaxLeadingCommentDistance lines. Example: with forLine.line 20 and a max distance of
		// 3, lines 19 down to 17 are checked.
		while (tempCom == null
				&& line > minLine
				&& line > forLine.line
						- 1
						- commentsPreferences.getMaxLeadingCommentDistance()) {
			tempCom = comments.get(--line);
		}
		// Only a run of single-per-line comments is merged into a leading block; any other kind
		// falls through and is discarded below.
		if (tempCom != null && tempCom.singlePerLine) {
			StringBuilder storedLeadingComment = new StringBuilder("");
			int upperLine = line; 
			// walk up over the adjacent single-line comments
			do {
				line--;
				tempCom = comments.get(line);
			} while (line > minLine && tempCom != null && tempCom.singlePerLine);
			// Removes the whole run from line+1 to upperLine, so each comment is attached to one
			// element only, and marks each one for restore.
			for (int i = line + 1; i < upperLine + 1; i++) {
				tempCom = comments.remove(i);
				if (tempCom != null) {
					tempCom.keepForRestore = true;
					storedLeadingComment.append(tempCom.comment).append('\n');
				}
			}
			if (com == null) {
				// line + 1 is the first line of the merged block, because the walk above stopped
				// one line past it.
				return new CommentBlock(null, storedLeadingComment.toString(), line + 1, false);
			} else {
				return new CommentBlock(com.comment, storedLeadingComment.toString(), line + 1, false);
			}
		}
		// Whatever sits at the line where the search stopped is dropped so it cannot be attached
		// to a later element.
		comments.remove(line); // if there is an edt comment it will be deleted anyway in this case
		if (com == null) {
			return null;
		} else {
			return new CommentBlock(com.comment, null , false);
		}
	}
	
	private ParserPath parserPath = null;
	private ParserPath importedByTestPath;
	private Stack<String> nameStack = new Stack<String>();
	
	private String joinStack(String append) {
		String result = null;
		// reverse stacking
		for (String value : nameStack) {
			if (value.length() > 0) {
				if (result == null) {
					result = value;
				} else {
					result = value + " " + result;
				}
			}
		}
		// With no non-empty names the result is append alone, which may be null.
		if (result == null || result.length() == 0) { return append; }
		if (append == null) { return result; }
		return result + " " + append;
	}

	public RfWalker(RfProject project, EModuleInfo moduleInfo) {
		this.project = project;
		inTop = moduleInfo.isInTop();
		importedByTestPath = moduleInfo.getImportedByTest();
		clusterIndex = moduleInfo.getClusterIndex();
		moduleIndex = moduleInfo.getModuleIndex();
		endLine = moduleInfo.getMaxModuleIndex();
		parserPath = moduleInfo.getParserPath();
		endColumn = moduleInfo.getInvocationIndex();
		comments = moduleInfo.getComments();
	}
	
	private int clusterIndex = -1;
	private int moduleIndex = -1;
	private int endLine = -1;
	private int endColumn = -1;
	// for macros
	private int inactiveDepth = 0;
	private int macroOffset = 0;
	private LineInfo macroLineInfo;
	
	/**
	 * Nested macro expansions add up their offsets, while the line always stays that of the
	 * outermost expansion recorded at depth 0.
	 */
	public final void inMacro(AST ast) {
		if (inactiveDepth == 0) {
			macroLineInfo = nodeLineInfo(ast);
			macroOffset = ast.getOffset();
		} else {
			macroOffset += ast.getOffset();
		}
		inactiveDepth++;
	}
	/**
	 * Must be called once for each inMacro with the same node, so the offset subtraction and depth
	 * stay balanced.
	 */
	public final void outMacro(AST ast) {
		inactiveDepth--;
		if (inactiveDepth == 0) {
			macroOffset = 0;
		} else {
			macroOffset -= ast.getOffset();
		}
	}

	/**
	 * Inside a macro every node is reported at the macro's line, with the column taken as the
	 * accumulated offset plus the node offset, or 1 for a null node.
	 */
	private final LineInfo lineInfoOf(AST node) {
		if (inactiveDepth == 0) {
			return nodeLineInfo(node);
		} else {
			return new LineInfo(macroLineInfo.line, macroLineInfo.realOffset, node == null ? 1 : macroOffset + node.getOffset());
		}
	}
	private final LineInfo adjustLineInfo(LineInfo info) {
		if (inactiveDepth == 0) {
			return info;
		} else {
			return new LineInfo(macroLineInfo.line, macroLineInfo.realOffset, info == null ? 1 : macroOffset + info.realOffset);
		}
	}
	
	/**
	 * Expects "line:offset". A null, a missing colon or a non-number yields (-1, -1, -1); apart
	 * from null these cases are also logged.
	 */
	private final LineInfo parseLineInfo(String lineInfo) {
		try {
			if (lineInfo != null) {
				int totalOffset;
				int line;
				int colon = lineInfo.indexOf(':');
				line = Integer.parseInt(lineInfo.substring(0, colon));
				totalOffset = Integer.parseInt(lineInfo.substring(colon + 1));
				return new LineInfo(line, totalOffset, -1);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new LineInfo(-1, -1, -1);
	}
	/**
	 * Null or a non-number gives -1, and only the non-number case is logged.
	 */
	private final int parseIntOrNegative(String value) {
		try {
			if (value != null) {
				return Integer.parseInt(value);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			
		}
		return -1;
	}
	
	class Arg {
		String name;
		WrapperType type;
		AST node;
		public Arg(String name, WrapperType type, AST node) {
			super();
			this.name = name;
			this.type = type;
			this.node = node;
		}
	}
	
	class MacroName {
		String name;
		String argList;
	}
	
	class SDLIdASTWrapper {
		AST ast;
		String identifier;
	}
	
	/**
	 * Recognition errors and build cancellation propagate so parsing can back off or stop. Every
	 * other exception is only logged, so one bad element does not abort the walk.
	 */
	public final void userExceptionHandler(Exception e) throws RecognitionException {
		if (e instanceof RecognitionException) {
			throw (RecognitionException) e;
		}
		if (e instanceof BuildCancelException) {
			throw (RuntimeException) e;
		}
		DVTLogger.INSTANCE.logError(e);
	}

	private final LineInfo nodeLineInfo(AST node) {
		if (node == null) {
			return emptyLineInfo();
		} else {
			return new LineInfo(((EAST) node).getLine(), (((EAST) node)
					.getOffset()), -1);
		}
	}
	private final LineInfo emptyLineInfo() {
		return new LineInfo(-1, -1, -1);
	}
	
	
	/**
	 * Returns the first key in map iteration order that matches. The keys "when", "ignore" and
	 * "illegal" count only when isCover is set; the instance_ keys always count.
	 */
	private final AST findSpecialAst(Map<String, Object> specialASTs, boolean isCover) {
		if (specialASTs == null || specialASTs.isEmpty()) {
			return null;
		}
		for  (String aui : specialASTs.keySet()) {
			if (isCover && "when".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
			if (isCover && "ignore".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
			if (isCover && "illegal".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
			if ("instance_ranges".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
			if ("instance_ignore".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
			if ("instance_illegal".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
			if ("instance_no_collect".equals(aui)) {
				return (AST) specialASTs.get(aui);
			}
		}
		return null;
	}
	
	private final void setMethodLayerAst(final RfProject.ElementContainer element, AST ast) {
		if (element == null) {
			return;
		}
		// Only method-layer definitions keep the AST; other definitions ignore it.
		if (element.def instanceof RfMethodLayer) {
			((RfMethodLayer)element.def).setMethodLayerAST(ast);
		}
	}
	
	public final void expr_list(AST _t) throws RecognitionException {
		expr_list(_t, true);
	}
	
	public final void sdl_in(AST _t) throws RecognitionException {
		sdl_in(_t, null, null, null);
	}
	
	public final void sdl_in_any(AST _t) throws RecognitionException {
		sdl_in_any(_t, null, null, null);
	}
	
	public final void sdl_mix(AST _t) throws RecognitionException {
		sdl_mix(_t, null, null, null);
	}
	
	public RfWalker() {
		tokenNames = _tokenNames;
	}
	
	public final void package_statement(AST _t) throws RecognitionException {
		
		try {// for error handling
			{
				AST savedTree = _t;
				match(_t, 19);
				_t = _t.getFirstChild();
				// The child is captured before matching because identifier() advances _t.
				AST idNode = (_t == ASTNULL) ? null : (AST) _t;
				identifier(_t);
				_t = savedTree;
				_t = _t.getNextSibling();

				// Semantic actions run only when not guessing, so syntactic predicates do not
				// alter the project.
				if (inputState.guessing() == 0) {
					try{
						if (idNode != null) {
							project.setPackageName(idNode.getText());
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
		} catch (RecognitionException ex) {
			// Outside guessing, errors are swallowed and the walk resumes at the next sibling.
			// While guessing, the error is rethrown so the predicate fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void identifier(AST _t) throws RecognitionException {
		
		AST i = null;
		
		try {// for error handling
			i = (AST) _t;
			match(_t, 293);
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {project.addIdentifier(i);} catch (Exception e) {userExceptionHandler(e);}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	
	public final void preproc_define_statement(AST _t) throws RecognitionException {
		
		AST i = _t;
		AST defineNode = (_t == ASTNULL) ? null : (AST) _t;
		AST d = null;
		String v = null;
		
		
		try {// for error handling
			{
				match(_t, 9);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : (AST) _t;
				preproc_id(_t);
				_t = _retTree;
				{
					// A missing sibling is mapped to ASTNULL so the switch can match the
					// end-of-children case 3.
					if (_t == null) {
						_t = ASTNULL;
					}
					switch ( _t.getType() ) {
					case 364:
					{
						// The optional value node becomes the macro's definition text; when it is
						// absent, v stays null.
						d = _t;
						match(_t, 364);
						_t = _t.getNextSibling();
						if (inputState.guessing() == 0) {
							try{v = d.getText();} catch (Exception e) {userExceptionHandler(e);}
						}
						break;
					}
					case 3:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				if (inputState.guessing() == 0) {
					try{
						if (defineNode != null && idNode != null) {
							LineInfo start = lineInfoOf(defineNode);
							LineInfo end = adjustLineInfo(parseLineInfo(((EAST) defineNode).getMeta("endLineInfo")));
							CommentBlock commentBlock = getCommentAtLine(start, 0, true, start, true);						
							// The last argument records whether the define is outside any macro
							// expansion.
							project.startPreproc(new WrapperMacro(idNode.getText(), null, null, start, end, commentBlock, false, false, true, v, false, inactiveDepth == 0));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				// Resume after the whole directive node instead of wherever the child walk
				// stopped.
				_t = i;
				_t = _t.getNextSibling();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_id(AST _t) throws RecognitionException {
		
		
		try {// for error handling
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch ( _t.getType() ) {
				case 365:
				{
					match(_t, 365);
					_t = _t.getNextSibling();
					break;
				}
				case 293:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_undef_statement(AST _t) throws RecognitionException {
		
		AST undefNode = (_t == ASTNULL) ? null : (AST) _t;
		
		try {// for error handling
			{
				AST savedTree = _t;
				match(_t, 10);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : (AST) _t;
				preproc_id(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try{
						if (undefNode != null && idNode != null) {
							LineInfo start = lineInfoOf(undefNode);
							LineInfo end = adjustLineInfo(parseLineInfo(((EAST) undefNode).getMeta("endLineInfo")));
							CommentBlock commentBlock = getCommentAtLine(start, 0, true, start, true);						
							project.startPreproc(new WrapperMacro(idNode.getText(), null, null, start, end, commentBlock, true, false, true, null, false, inactiveDepth == 0));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_ifdef_statement(AST _t) throws RecognitionException {
		
		
		AST pid = _t;
		AST directiveNode = (_t == ASTNULL) ? null : (AST) _t;
		
		try {// for error handling
			{
				match(_t, 11);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : (AST) _t;
				preproc_id(_t);
				_t = _retTree;
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch ( _t.getType() ) {
					case 8:
					case 366:
					{
						preproc_statement_block(_t);
						_t = _retTree;
						break;
					}
					case 3:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				// Restore the directive node so the walk continues after it even if the optional
				// block was skipped.
				_t = pid;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try{
						if (directiveNode != null && idNode != null) {
							LineInfo start = lineInfoOf(directiveNode);
							LineInfo end = adjustLineInfo(parseLineInfo(((EAST) directiveNode).getMeta("endLineInfo")));
							CommentBlock commentBlock = getCommentAtLine(start, 0, true, start, true);
							project.startPreproc(new WrapperMacro(idNode.getText(), null, null, start, end, commentBlock, false, false, true, null, true, inactiveDepth == 0));
						}
						// Inactive regions are recorded only at top level, because line data
						// inside a macro expansion refers to the expansion site.
						if (inactiveDepth == 0 && directiveNode != null) {							
							project.addInactiveCode(((EAST) directiveNode).getMeta("ifLine"), parseLineInfo(((EAST) directiveNode).getMeta("elseLineInfo")),
									parseLineInfo(((EAST) directiveNode).getMeta("endLineInfo")), ((EAST) directiveNode).getMeta("active"));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_statement_block(AST _t) throws RecognitionException {
		
		
		try {// for error handling
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch ( _t.getType() ) {
				case 8:
				{
					statement_block(_t);
					_t = _retTree;
					break;
				}
				case 366:
				{
					match(_t, 366);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_ifndef_statement(AST _t) throws RecognitionException {
		
		
		AST pid = _t;
		AST directiveNode = (_t == ASTNULL) ? null : (AST) _t;
		
		try {// for error handling
			{
				match(_t, 12);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : (AST) _t;
				preproc_id(_t);
				_t = _retTree;
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch ( _t.getType() ) {
					case 8:
					case 366:
					{
						preproc_statement_block(_t);
						_t = _retTree;
						break;
					}
					case 3:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = pid;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try{
						if (directiveNode != null && idNode != null) {
							LineInfo start = lineInfoOf(directiveNode);
							LineInfo end = adjustLineInfo(parseLineInfo(((EAST) directiveNode).getMeta("endLineInfo")));
							CommentBlock commentBlock = getCommentAtLine(start, 0, true, start, true);
							// Same as ifdef, except that the flag marking negation is set.
							project.startPreproc(new WrapperMacro(idNode.getText(), null, null, start, end, commentBlock, true, false, true, null, true, inactiveDepth == 0));
						}
						if (inactiveDepth == 0 && directiveNode != null) {							
							project.addInactiveCode(((EAST) directiveNode).getMeta("ifLine"), parseLineInfo(((EAST) directiveNode).getMeta("elseLineInfo")),
									parseLineInfo(((EAST) directiveNode).getMeta("endLineInfo")), ((EAST) directiveNode).getMeta("active"));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_ifdef_struct_member(AST _t) throws RecognitionException {
		
		
		AST pid = _t;
		AST directiveNode = (_t == ASTNULL) ? null : (AST) _t;
		
		try {// for error handling
			{
				match(_t, 53);
				_t = _t.getFirstChild();
				preproc_id(_t);
				_t = _retTree;
				{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch ( _t.getType() ) {
					case 51:
					case 366:
					{
						preproc_struct_member_block(_t);
						_t = _retTree;
						break;
					}
					case 3:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = pid;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// The struct-member form records only the inactive region and no macro
						// entry.
						if (inactiveDepth == 0 && directiveNode != null) {							
							project.addInactiveCode(((EAST) directiveNode).getMeta("ifLine"), parseLineInfo(((EAST) directiveNode).getMeta("elseLineInfo")),
									parseLineInfo(((EAST) directiveNode).getMeta("endLineInfo")), ((EAST) directiveNode).getMeta("active"));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}
	
	public final void preproc_struct_member_block(AST _t) throws RecognitionException {
		
		
		try {// for error handling
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch ( _t.getType() ) {
				case 51:
				{
					struct_member_block(_t);
					_t = _retTree;
					break;
				}
				case 366:
				{
					match(_t, 366);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

}
