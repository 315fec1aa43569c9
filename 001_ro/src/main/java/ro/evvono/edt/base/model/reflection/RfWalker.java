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
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;
import antlr.MismatchedTokenException;
import java.util.LinkedHashMap;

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

	/** The expression a method is called on (list.all(...)), handed from method_access_expr to the call it walks next. */
	private AST calledOn = null;
	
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
		leadingComment &= commentsPreferences.isCheckAbove();
		trailingComment &= commentsPreferences.isCheckInline();
		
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
						- commentsPreferences.getMaxWidth()) {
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
				AST idNode = (_t == ASTNULL) ? null : _t;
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
			i = _t;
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
		AST defineNode = (_t == ASTNULL) ? null : _t;
		AST d = null;
		String v = null;
		
		
		try {// for error handling
			{
				match(_t, 9);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : _t;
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
		
		AST undefNode = (_t == ASTNULL) ? null : _t;
		
		try {// for error handling
			{
				AST savedTree = _t;
				match(_t, 10);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : _t;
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
		AST directiveNode = (_t == ASTNULL) ? null : _t;
		
		try {// for error handling
			{
				match(_t, 11);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : _t;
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
		AST directiveNode = (_t == ASTNULL) ? null : _t;
		
		try {// for error handling
			{
				match(_t, 12);
				_t = _t.getFirstChild();
				AST idNode = (_t == ASTNULL) ? null : _t;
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
		AST directiveNode = (_t == ASTNULL) ? null : _t;
		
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


    /**
     * The index in this array is the token type. For example, _tokenNames[3] is
     * "NULL_TREE_LOOKAHEAD", so token type 3 maps to that name. ANTLR uses this table to turn type
     * numbers into names in error messages. The order must therefore match the numeric constants
     * exactly: inserting or removing an entry shifts every later name onto the wrong type. Entries
     * "<0>" and "<2>" fill the type numbers that have no named token, so that the later indices
     * still line up.
     */
    public static final String[] _tokenNames = new String[]{
            "<0>",
            "EOF",
            "<2>",
            "NULL_TREE_LOOKAHEAD",
            "PROGRAM",
            "LOAD_UNIT",
            "MODULE",
            "ENCRYPTED_MODULE",
            "STATEMENT_BLOCK",
            "PREPROC_DEF_STATEMENT",
            "PREPROC_UNDEF_STATEMENT",
            "PREPROC_IFDEF_STATEMENT",
            "PREPROC_IFNDEF_STATEMENT",
            "DEFINE_AS_STATEMENT",
            "DEFINE_AS_COMPUTED_STATEMENT",
            "DEFINE_NAME",
            "DEFINE_BEFORE",
            "USER_DEFINED_STATEMENT",
            "AS_COMPUTED_USER_DEFINED_STATEMENT",
            "PACKAGE_STATEMENT",
            "PORT_ATTR_STATEMENT",
            "REGULAR_IMPORT_STATEMENT",
            "CYCLIC_IMPORT_STATEMENT",
            "VERILOG_IMPORT_STATEMENT",
            "E_FILE",
            "V_FILE",
            "ANNOTATION_STATEMENT",
            "TYPE_STATEMENT",
            "STRUCT_STATEMENT",
            "UNIT_STATEMENT",
            "INTERFACE_STATEMENT",
            "INTERFACE_TEMPLATE_STATEMENT",
            "LIKE",
            "IMPLEMENTING",
            "EXTEND_TYPE_STATEMENT",
            "ENUM_ITEM_LIST",
            "ENUM_ITEM",
            "EXTEND_STRUCT_STATEMENT",
            "EXTEND_TEMPLATE_STATEMENT",
            "EXTEND_STRUCT_TYPE",
            "STRUCT_QUALIFIER",
            "SEQUENCE_STATEMENT",
            "SEQUENCE_TEMPLATE_STATEMENT",
            "C_ROUTINE_STATEMENT",
            "C_EXPORT_STATEMENT",
            "METHOD_TYPE_STATEMENT",
            "VERILOG_TIME_STATEMENT",
            "VHDL_TIME_STATEMENT",
            "VHDL_OBJECT",
            "NUMERIC_TYPE_TEMPLATE_STATEMENT",
            "METHOD_EXPORT_STATEMENT",
            "STRUCT_MEMBER_BLOCK",
            "INTERFACE_MEMBER_BLOCK",
            "PREPROC_IFDEF_STRUCT_MEMBER",
            "PREPROC_IFNDEF_STRUCT_MEMBER",
            "USER_DEFINED_STRUCT_MEMBER",
            "AS_COMPUTED_USER_DEFINED_STRUCT_MEMBER",
            "WHEN_STRUCT_MEMBER",
            "WHEN_TYPE",
            "FIELD_STRUCT_MEMBER",
            "FIELD_TYPE",
            "SIZED_LIST_TYPE",
            "METHOD_STRUCT_MEMBER",
            "C_METHOD_STRUCT_MEMBER",
            "CVL_METHOD_STRUCT_MEMBER",
            "CONSTRAINT_STRUCT_MEMBER",
            "COVERAGE_STRUCT_MEMBER",
            "COVER_ITEM_LIST",
            "COVER_ITEM",
            "COVER_CROSS",
            "COVER_TRANSITION",
            "CROSS_ITEM_LIST",
            "ATTRIBUTE_STRUCT_MEMBER",
            "EVENT_STRUCT_MEMBER",
            "ON_EVENT_STRUCT_MEMBER",
            "SET_EXPECT_STRUCT_MEMBER",
            "ANONYMOUS_EXPECT_STRUCT_MEMBER",
            "NAMED_EXPECT_STRUCT_MEMBER",
            "SET_ASSUME_STRUCT_MEMBER",
            "ANONYMOUS_ASSUME_STRUCT_MEMBER",
            "NAMED_ASSUME_STRUCT_MEMBER",
            "METHOD_INTERFACE_MEMBER",
            "SIMULATOR_SPECIFIER",
            "VERILOG",
            "VHDL",
            "VERILOG_CODE",
            "VERILOG_FUNCTION",
            "VERILOG_FUNCTION_PARAMETER_LIST",
            "VERILOG_FUNCTION_PARAMETER",
            "VERILOG_TASK",
            "VERILOG_TASK_PARAMETER_LIST",
            "VERILOG_TASK_PARAMETER",
            "IN",
            "OUT",
            "INOUT",
            "VERILOG_VARIABLE",
            "VHDL_CODE",
            "VHDL_FUNCTION",
            "VHDL_DRIVER",
            "VHDL_PROCEDURE",
            "ACTION_BLOCK",
            "PREPROC_IFDEF_ACTION",
            "PREPROC_IFNDEF_ACTION",
            "USER_DEFINED_ACTION",
            "AS_COMPUTED_USER_DEFINED_ACTION",
            "COMPUTE_ACTION",
            "RETURN_ACTION",
            "REPORT_ACTION",
            "VAR_ACTION",
            "TYPE_FROM_NAME",
            "TYPE_SPECIFIED",
            "TYPE_FROM_EXPR",
            "ASSIGN_ACTION",
            "DELAYED_ASSIGN_ACTION",
            "PLUS_ASSIGN_ACTION",
            "MINUS_ASSIGN_ACTION",
            "MUL_ASSIGN_ACTION",
            "DIV_ASSIGN_ACTION",
            "MOD_ASSIGN_ACTION",
            "SHL_ASSIGN_ACTION",
            "SHR_ASSIGN_ACTION",
            "AND_ASSIGN_ACTION",
            "XOR_ASSIGN_ACTION",
            "OR_ASSIGN_ACTION",
            "LAND_ASSIGN_ACTION",
            "LOR_ASSIGN_ACTION",
            "TRY_ACTION",
            "GEN_ACTION",
            "DO_SEQ_ACTION",
            "SUBTYPE_EXPR",
            "PRINT_ACTION",
            "MESSAGE_ACTION",
            "MESSAGEF_ACTION",
            "ERROR_ACTION",
            "DUT_ERROR_ACTION",
            "DUT_ERRORF_ACTION",
            "CHECK_ACTION",
            "CHECK_NAME",
            "ASSERT_ACTION",
            "ASSERT_NAME",
            "METHOD_CALL_ACTION",
            "START_ACTION",
            "TASK_CALL_ACTION",
            "IF_ACTION",
            "CASE_ACTION",
            "CASE_BRANCH_LIST",
            "CASE_BRANCH",
            "WHILE_ACTION",
            "REPEAT_ACTION",
            "FOR_FROM_ACTION",
            "TO_INTERVAL",
            "DOWN_TO_INTERVAL",
            "FOR_ACTION",
            "FOR_INIT",
            "FOR_TEST",
            "FOR_STEP",
            "FOR_EACH_ACTION",
            "ITEM_NAME",
            "ITEM_TYPE",
            "INDEX_NAME",
            "PREV_NAME",
            "STRAIGHT",
            "REVERSE",
            "FOR_EACH_FILE_ACTION",
            "FOR_EACH_FILE_NAME",
            "FOR_EACH_LINE_ACTION",
            "FOR_EACH_LINE_NAME",
            "BREAK_ACTION",
            "CONTINUE_ACTION",
            "FORCE_ACTION",
            "RELEASE_ACTION",
            "EMIT_ACTION",
            "ALL_OF_ACTION",
            "FIRST_OF_ACTION",
            "WAIT_ACTION",
            "SYNC_ACTION",
            "STATE_MACHINE_ACTION",
            "FINAL_STATE",
            "STATE_TRANSITION_LIST",
            "STATE_TRANSITION",
            "STATE_ACTION",
            "DEFAULT_VALUE",
            "EXPANSION_LITERAL_ACTION",
            "USER_DEFINED_EXPRESSION",
            "AS_COMPUTED_USER_DEFINED_EXPRESSION",
            "PREPROC_IFDEF_EXPRESSION",
            "PREPROC_IFNDEF_EXPRESSION",
            "EXPR_LIST",
            "CONDITIONAL_OP",
            "IN_TABLE",
            "IN_TABLE_ROWS",
            "IMPLY",
            "LOR",
            "LAND",
            "XOR",
            "OR",
            "AND",
            "IS_NOT_IN",
            "IS_IN",
            "NOT_MATCH",
            "MATCH",
            "NOT_HDL_EQUAL",
            "HDL_EQUAL",
            "NOT_EQUAL",
            "EQUAL",
            "GTE",
            "GT",
            "LTE",
            "LT",
            "SHL",
            "SHR",
            "PLUS",
            "MINUS",
            "MUL",
            "DIV",
            "MOD",
            "UNARY_PLUS",
            "UNARY_MINUS",
            "LNOT",
            "NOT",
            "IS_NOT_EMPTY_EXPR",
            "IS_EMPTY_EXPR",
            "PAREN_EXPR",
            "FIELD_ACCESS_EXPR",
            "STATIC_FIELD_ACCESS_EXPR",
            "IT_FIELD_ACCESS_EXPR",
            "PORT_ACCESS_EXPR",
            "METHOD_INVOCATION_EXPR",
            "IN_SEQUENCE_EXPR",
            "IN_UNIT_EXPR",
            "TYPE_EXPR",
            "READ_ONLY_EXPR",
            "VALUE_EXPR",
            "DEEP_COPY_EXPR",
            "GET_ENCLOSING_UNIT_EXPR",
            "TRY_ENCLOSING_UNIT_EXPR",
            "AS_A_EXPR",
            "IS_ATTR_SET_EXPR",
            "METHOD_ACCESS_EXPR",
            "STATIC_METHOD_ACCESS_EXPR",
            "IT_METHOD_ACCESS_EXPR",
            "METHOD_PORT_INVOCATION_EXPR",
            "HDL_METHOD_INVOCATION_EXPR",
            "LIST_INDEX_EXPR",
            "LIST_RANGE_EXPR",
            "LIST_CONCAT_EXPR",
            "BIT_SLICE_EXPR",
            "BIT_SLICE",
            "BIT_SLICE_LEFT_BOUND",
            "BIT_SLICE_RIGHT_BOUND",
            "BIT_SLICE_TYPE",
            "BIT_CONCAT_EXPR",
            "RANGE_EXPR",
            "RANGE",
            "RANGE_LEFT_BOUND",
            "RANGE_RIGHT_BOUND",
            "NEW_EXPR",
            "NEW_TYPE",
            "NEW_NAME",
            "NOW_EXPR",
            "EVALUATE_EXPR",
            "IS_NOT_A_EXPR",
            "IS_A_EXPR",
            "ALL_VALUES_EXPR",
            "SET_OF_VALUES_EXPR",
            "GET_ALL_UNITS_EXPR",
            "BIND_EXPR",
            "FOR_EACH_EXPR",
            "GEN_BEFORE_EXPR",
            "SELECT_EXPR",
            "SELECTION_LIST",
            "SELECTION",
            "SELECT_MIN",
            "SELECT_MAX",
            "SELECT_PASS",
            "SELECT_EDGES",
            "SELECT_OTHERS",
            "SOFT_EXPR",
            "ALL_OF_EXPR",
            "TIME_FS",
            "TIME_PS",
            "TIME_NS",
            "TIME_US",
            "TIME_MS",
            "TIME_SEC",
            "TIME_MIN",
            "TIME_HR",
            "MATCH_TERM_EXPR",
            "FROM_EXPR",
            "TO",
            "DOWN_TO",
            "STEP",
            "EACH_LINE_IN_FILE_EXPR",
            "ID",
            "STRING_LITERAL",
            "NUMERIC_LITERAL",
            "CHAR_LITERAL",
            "HDL_LITERAL",
            "TEXT_EXPANSION_LITERAL",
            "TRUE",
            "FALSE",
            "NULL",
            "UNDEF",
            "MAX_INT",
            "MIN_INT",
            "MAX_UINT",
            "MAX_LONGINT",
            "MIN_LONGINT",
            "MAX_LONGUINT",
            "STRENGTH_NONE",
            "STRENGTH_HIZ",
            "STRENGTH_SMALLCHARGE",
            "STRENGTH_MEDIUMCHARGE",
            "STRENGTH_LARGECHARGE",
            "STRENGTH_WEAKDRIVE",
            "STRENGTH_PULLDRIVE",
            "STRENGTH_STRONGDRIVE",
            "STRENGTH_SUPPLYDRIVE",
            "DEPRECATED_TICK_ID",
            "FIRST_THEN_EXPR",
            "EACH_STARTING_FROM",
            "TYPE_IS_EXPR",
            "TYPE_LIST_DIM_EXPR",
            "TYPE_BIT_SIZE_EXPR",
            "USER_DEFINED_TYPE",
            "AS_COMPUTED_USER_DEFINED_TYPE",
            "WIDTH_MODIFIER",
            "RANGE_MODIFIER",
            "BITS",
            "BYTES",
            "INFINITE",
            "INTERFACE_PORT",
            "SIMPLE_PORT",
            "BUFFER_PORT",
            "METHOD_PORT",
            "EVENT_PORT",
            "CALL_PORT",
            "TLM_SOCKET_PORT",
            "LIST_TYPE",
            "LIST_KEY",
            "PORT_ATTR_TYPE",
            "CYCLE_TEXPR",
            "EVENT_TEXPR",
            "TRUE_TEXPR",
            "RISE_TEXPR",
            "FALL_TEXPR",
            "CHANGE_TEXPR",
            "SAMPLE_TEXPR",
            "IMPLY_TEXPR",
            "AND_TEXPR",
            "OR_TEXPR",
            "FIRST_MATCH_TEXPR",
            "TRUE_MATCH_TEXPR",
            "SEQUENCE_TEXPR",
            "DETACH_TEXPR",
            "NOT_TEXPR",
            "EVENTUALLY_TEXPR",
            "FAIL_TEXPR",
            "EXEC_TEXPR",
            "DELAY_TEXPR",
            "CONSUME_TEXPR",
            "PACKAGE",
            "PRIVATE",
            "PROTECTED",
            "REPLACEMENT",
            "BACKTICK_ID",
            "NOT_PARSED",
            "REPLACEMENT_TERM_LIST",
            "REPLACEMENT_TERM",
            "AS_COMPUTED_REPLACEMENT_TERM",
            "PATTERN",
            "IS_EMPTY",
            "IS_UNDEFINED",
            "IS_INLINE",
            "IS_INLINE_ONLY",
            "IS_FIRST",
            "IS_ALSO",
            "IS_ONLY",
            "IS",
            "ANONYMOUS_REF_TYPE",
            "RESULT_TYPE",
            "PARAMETER_LIST",
            "PARAMETER",
            "BY_REF",
            "USING",
            "USING_ALSO",
            "OPTION_EXPR",
            "OPTION_TYPE",
            "OPTION_RANGE_LIST",
            "OPTION_RANGE",
            "USER_DEFINED_BLOCK",
            "AS_COMPUTED_USER_DEFINED_BLOCK",
            "USER_DEFINED_NUM",
            "AS_COMPUTED_USER_DEFINED_NUM",
            "USER_DEFINED_FILE",
            "AS_COMPUTED_USER_DEFINED_FILE",
            "USER_DEFINED_CONSTRAINT",
            "AS_COMPUTED_USER_DEFINED_CONSTRAINT",
            "USER_DEFINED_SOMETHING",
            "AS_COMPUTED_USER_DEFINED_SOMETHING",
            "USER_DEFINED_TABLE_ROWS",
            "USER_DEFINED_SLN_SCD",
            "E_CLOSE",
            "USER_DEFINED_COVER_ITEM",
            "AS_COMPUTED_USER_DEFINED_COVER_ITEM",
            "COVER_INSTANCE",
            "DYNAMIC_C_ROUTINE",
            "FOREIGN",
            "C_LIBRARY",
            "QUALIFIED_TYPE",
            "TEMPLATE_PARAM_TYPE",
            "TEMPLATE_PARAM_EXPR",
            "TEMPLATE_INSTANCE",
            "STRUCT_TEMPLATE_STATEMENT",
            "UNIT_TEMPLATE_STATEMENT",
            "UVM_ML_TYPE_MATCH",
            "TYPE_FIELD_CONSTRAINT_EXPR",
            "TYPE_PROPERTY_CONSTRAINT_EXPR",
            "TYPE_TYPEOF",
            "PREPROC_IFDEF_COVER_ITEM",
            "PREPROC_IFNDEF_COVER_ITEM",
            "PREPROC_IFDEF_TEMPORAL_EXPRESSION",
            "PREPROC_IFNDEF_TEMPORAL_EXPRESSION",
            "PREPROC_IFDEF_CASE_BRANCH",
            "PREPROC_IFNDEF_CASE_BRANCH",
            "PREPROC_IFDEF_SLN_SCD",
            "PREPROC_IFNDEF_SLN_SCD",
            "SLN_PREPROC_TRACE_TABLE_STATEMENT",
            "SLN_ABSTRACT",
            "SLN_MACRO",
            "SLN_CONST_STATEMENT",
            "SLN_TOKEN",
            "SLN_TOKEN_DEFAULT_VALUE",
            "SLN_COMPONENT",
            "SLN_COMPONENT_MEMBER_BLOCK",
            "SLN_ACTION",
            "SLN_ACTION_MEMBER_BLOCK",
            "SLN_EXEC_CODE",
            "SLN_EXEC_FILE",
            "SLN_EXEC_METHOD",
            "SLN_ACTION_BLOCK",
            "SLN_COMPOUND",
            "SLN_SCD_LIST",
            "SLN_SCD_INSTANTIATE_SUB_ACTION",
            "SLN_SCD_INSTANTIATE_OPERAND",
            "SLN_SCD_LABELED_SUB_ACTION_OPERAND",
            "SLN_SCD_SCHEDULE_BEFORE",
            "SLN_SCD_SCHEDULE_SAME_TIME",
            "SLN_SCD_BIND",
            "SLN_SCD_REFINE",
            "SLN_SCD_CONSTRAINT",
            "SLN_SCD_CONSTRAINT_BLOCK",
            "SLN_SCD_SET_ATTRIBUTE",
            "SLN_SCD_CODE",
            "SLN_SCD_SUB_ACTION_ARGS",
            "SLN_CHILD",
            "SLN_TOKEN_FIELD",
            "SLN_BIND",
            "SLN_CONSTRAINT",
            "SLN_CONSTRAINT_DEFAULT",
            "SLN_CONSTRAINT_DEFAULT_DISABLE",
            "SLN_CONSTRAINT_NAMED",
            "SLN_FIELD_INITIAL_CONSTRAINTS",
            "SLN_FIELD_KEEPING_CONSTRAINTS",
            "SLN_EQUAL_DOT_STAR",
            "SLN_TABLE_DEFINE",
            "SLN_ITERATOR_INDEX_VAR",
            "SDL_ROLE",
            "SDL_AGENT",
            "SDL_SCENARIO",
            "SDL_DO",
            "SDL_LABEL",
            "SDL_LABEL_FRAGMENT",
            "SDL_PATH_EXPR",
            "SDL_SCENARIO_INVOCATION",
            "SDL_SCENARIO_INVOCATION_ARGUMENTS",
            "SDL_BY_NAME_ARGUMENT",
            "SDL_IN_ARGUMENT_EXPR",
            "SDL_SCENARIO_INVOCATION_BLOCK",
            "SDL_CODE_SCENARIO_INVOCATION",
            "SDL_EMIT_SCENARIO_INVOCATION",
            "SDL_WAIT_SCENARIO_INVOCATION",
            "SDL_IN",
            "SDL_IN_ANY",
            "SDL_MIX",
            "SDL_SAME",
            "SDL_FIELD_MEMBER_BLOCK",
            "SDL_FIELD_MEMBER_CONSTRAINT",
            "SDL_FIELD_CONSTRAINT",
            "SDL_FIELD_SAMPLE_VALUE",
            "SDL_FIELD_SAMPLE_EVENT",
            "SDL_FIELD_SAMPLE_WHERE",
            "SLN_FUNCTION_STATEMENT",
            "SDL_COVER_EXPR",
            "SDL_COVER_CROSS",
            "SDL_COVER_FROM",
            "SDL_RANGE_UNITS",
            "SDL_DEFAULT_EXPR",
            "SDL_INLINE_STRUCT_MEMBER",
            "SDL_INLINE_TEXT",
            "SDL_INLINE_ELSE_TEXT",
            "SDL_INLINE_BLOCK",
            "SDL_TOOL_DEFINE_STATEMENT",
            "SDL_TOOL_DIRECT_EXECUTION_STATEMENT",
            "SDL_TOOL_EDITOR_PRIORITIZE_ACTION",
            "SDL_TOOL_EDITOR_AVOID_ACTION",
            "SDL_DOLLAR_TABLE_EXPR",
            "SDL_GET_SUB_SCENARIOS_OF_TYPE",
            "SDL_ANY_TYPE",
            "SDL_WHEN_EXPR",
            "USER_DEFINED_TABLE"
    };


    /**
     * Each mk_tokenSet_N builds the bit words for one lookahead set. Bit b of data[w] stands for
     * token type w*64 + b. For example, data[0] = 8L sets only bit 3, which is token type 3. A
     * word left at zero means no types in that range of 64 are in the set. The array length only
     * bounds the highest type that can be included: 14 words cover types 0 through 895.
     */
    private static final long[] mk_tokenSet_0() {
        long[] data = new long[14];
        data[0] = 8L;
        data[5] = 70368744177664L;
        data[6] = 103079215136L;
        return data;
    }


    /**
     * Each set is built once, when the class is initialised, from the words above. Because the
     * field is public and final, other generated code can test membership against it. The BitSet
     * object itself can still be changed in place, since only the reference is final.
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

    private static final long[] mk_tokenSet_1() {
        // Here the longs are 16 words, so types up to 1023 can be represented. A negative constant
        // such as the one in data[1] simply has its top bit, bit 63, set, which is type 127 for
        // that word. It is not a signed quantity.
        long[] data = new long[16];
        data[0] = 256L;
        data[1] = -246359324098560L;
        data[2] = 18576970794792445L;
        data[6] = 72057594037927936L;
        data[7] = 216172782117978112L;
        return data;
    }


    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

    private static final long[] mk_tokenSet_2() {
        long[] data = new long[16];
        data[0] = 2250034531696384L;
        data[1] = 66612101120L;
        data[6] = 3034655850758144L;
        data[7] = 54060787718291456L;
        return data;
    }


    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());

    private static final long[] mk_tokenSet_3() {
        long[] data = new long[16];
        data[0] = -3753468659683557120L;
        data[1] = 66612231943L;
        data[6] = 209698857649438720L;
        data[7] = 1249165475069824L;
        return data;
    }


    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

    private static final long[] mk_tokenSet_4() {
        long[] data = new long[8];
        data[0] = 139611588448485376L;
        data[1] = 131072L;
        return data;
    }


    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

    private static final long[] mk_tokenSet_5() {
        long[] data = new long[16];
        data[2] = -5656521131977342976L;
        data[3] = 1765411053929234431L;
        data[4] = -60131622919L;
        data[5] = 562949953421327L;
        data[6] = 13019119616L;
        data[7] = 865254078408622080L;
        return data;
    }


    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());

    private static final long[] mk_tokenSet_6() {
        long[] data = new long[14];
        // The value 8589934600 is 2^33 + 8. It sets bits 3 and 33 in word 0, so token types 3 and
        // 33 are in this set. data[6] adds members from types 384 to 447.
        data[0] = 8589934600L;
        data[6] = 201326592L;
        return data;
    }


    public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());


    /**
     * This set has the same words as _tokenSet_5, except for two places. data[0] adds bit 3, which
     * is token type 3. data[7] differs, so the two sets do not match in types 448 to 511. Keep the
     * two builders in step if the shared words change.
     */
    private static final long[] mk_tokenSet_7() {
        long[] data = new long[16];
        data[0] = 8L;
        data[2] = -5656521131977342976L;
        data[3] = 1765411053929234431L;
        data[4] = -60131622919L;
        data[5] = 562949953421327L;
        data[6] = 13019119616L;
        data[7] = 865270845960978432L;
        return data;
    }


    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

    private static final long[] mk_tokenSet_8() {
        long[] data = new long[12];
        data[0] = 34359738368L;
        data[4] = 137438953472L;
        data[5] = 192L;
        return data;
    }


    public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

    /**
     * This is identical to _tokenSet_5 plus bit 3 of word 0, which is token type 3. Any edit to
     * words 2 through 7 of one should be mirrored in the other.
     */
    private static final long[] mk_tokenSet_9() {
        long[] data = new long[16];
        data[0] = 8L;
        data[2] = -5656521131977342976L;
        data[3] = 1765411053929234431L;
        data[4] = -60131622919L;
        data[5] = 562949953421327L;
        data[6] = 13019119616L;
        data[7] = 865254078408622080L;
        return data;
    }


    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());


    /**
     * Only words 5 and 6 are non-zero, so every member of this set lies between token types 320
     * and 447.
     */
    private static final long[] mk_tokenSet_10() {
        long[] data = new long[14];
        data[5] = 2199021158400L;
        data[6] = 412316860416L;
        return data;
    }


	/**
	 * Each BitSet word holds 64 token types: bit n of word w stands for token type 64*w+n, so word
	 * 7 covers types 448 to 511.
	 */
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

	private static final long[] tokenSet11Words() {
		long[] data = { 0L, 0L, -5656521131977342976L, 4071254063142928383L, -60131622919L, 562949953421327L, 13019119616L, 865254078408622080L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}

	public static final BitSet _tokenSet_11 = new BitSet(tokenSet11Words());

	private static final long[] tokenSet12Bits() {
		long[] data = { 0L, 0L, -5656521131977342976L, 1765411053929234431L, -60131622919L, 562949953421327L, 13019131904L, 865254078408622080L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}

	public static final BitSet _tokenSet_12 = new BitSet(tokenSet12Bits());

	private static final long[] tokenSet13Bits() {
		long[] data = { 0L, 0L, -5656521125534892032L, 1765411053929234431L, -60131622919L, 562949953421327L, 13019119616L, 865254078408622080L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}

	public static final BitSet _tokenSet_13 = new BitSet(tokenSet13Bits());

	private static final long[] tokenSet14Bits() {
		// Only bit 1 of word 1 is set here from the first two words, which is token type 65.
		long[] data = { 0L, 2L, 0L, 0L, 0L, 0L, 0L, 105825913798656L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}

	public static final BitSet _tokenSet_14 = new BitSet(tokenSet14Bits());

	private static final long[] tokenSet15Bits() {
		long[] data = { 0L, 0L, -5656521131977342976L, 1765411053929234431L, -60131622919L, 562949953421327L, 13019119616L, 865254216652881920L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L};
		return data;
	}

	public static final BitSet _tokenSet_15 = new BitSet(tokenSet15Bits());


static final int INITIAL_VALUE = 1;


	/**
	 * Handles an ifndef directive guarding struct members; the body is either a struct member
	 * block or the alternative handled by preproc_struct_member_block.
	 */
	public final void preproc_ifndef_struct_member(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,54);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			// ASTNULL replaces null so getType() can be called safely at the end of a child list.
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			// Token type 3 ends the child list, so a directive with only an identifier and no
			// guarded body is accepted as empty.
			case 3:
			{
				break;
			}
			case 51:
			case 366:
			{
				preproc_struct_member_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Restore the directive node before stepping to its sibling, so the walk resumes after
			// the whole directive subtree no matter how far the child walk advanced; dropping this
			// would make the caller resume inside the directive's children.
			_t = savedTree;
			_t = _t.getNextSibling();
			// Side effects run only when not guessing; during syntactic-predicate lookahead the
			// rule may be replayed, and recording here would add the same inactive range more than
			// once.
			if (inputState.guessing() == 0) {
				try {
					// Nested directives inside an already inactive branch are not recorded
					// separately, because the outer range already covers them; a null directive
					// means the input was ASTNULL and carries no metadata to read.
					if(inactiveDepth == 0 && directive != null) {
						// Line data is read from metadata attached to the directive node rather
						// than from the tree shape, so any change to the metadata key names must
						// be matched where the nodes are built.
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					// Any failure while reading metadata or recording the range is handed to the
					// user handler, so a malformed directive never aborts the walk of the rest of
					// the tree.
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			// Outside guessing mode the error is reported and the walker skips one sibling to
			// resynchronise; in guessing mode it is rethrown so the predicate fails and another
			// alternative can be tried.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
// Runs any cleanup action registered during the rule, even when recognition failed; in the rules
// shown it stays null.
if(runnable != null) runnable.run();
}

		// The caller continues from _retTree, so it must point past everything this rule consumed.
		_retTree = _t;
	}

	
	/**
	 * Handles an ifdef directive guarding an action block; same recording steps as the other
	 * directive rules.
	 */
	public final void preproc_ifdef_action(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_action_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,101);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 100:
			case 366:
			{
				preproc_action_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Body of a guarded action: either a real action block or the single alternative node 366
	 * consumed on its own.
	 */
	public final void preproc_action_block(AST _t) throws RecognitionException {
		
		AST preproc_action_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * ifndef counterpart of preproc_ifdef_action; only the directive token type differs.
	 */
	public final void preproc_ifndef_action(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_action_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,102);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 100:
			case 366:
			{
				preproc_action_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Handles an ifdef directive guarding cover items.
	 */
	public final void preproc_ifdef_cover_item(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,419);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 67:
			case 366:
			{
				preproc_cover_item_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Body of a guarded cover item list, or the single node 366.
	 */
	public final void preproc_cover_item_block(AST _t) throws RecognitionException {
		
		AST preproc_cover_item_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 67:
			{
				cover_item_list(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * ifndef counterpart of preproc_ifdef_cover_item.
	 */
	public final void preproc_ifndef_cover_item(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,420);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 67:
			case 366:
			{
				preproc_cover_item_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Matches the same directive token as preproc_ifdef_cover_item, so the caller's context
	 * decides which of the two rules applies.
	 */
	public final void preproc_ifdef_cover_item_range(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_cover_item_range_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,419);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			// The body is chosen by set membership rather than a switch because the range block's
			// start set includes type 3, which must be tried as a possibly empty block first.
			if ((_tokenSet_0.member(_t.getType()))) {
				preproc_cover_item_range_block(_t);
				_t = _retTree;
			}
			else if ((_t.getType()==3)) {
			}
			else {
				throw getNoViableAltException(_t);
			}
			
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Body of guarded option ranges; it may be empty, since the loop accepts zero ranges when the
	 * list ends straight away.
	 */
	public final void preproc_cover_item_range_block(AST _t) throws RecognitionException {
		
		AST preproc_cover_item_range_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			// Type 3 is grouped with the range starters so an empty list is a valid body.
			case 3:
			case 389:
			case 419:
			case 420:
			{
				{   // zero or more option ranges
				_loop:
				do {
					if (_t==null) _t=ASTNULL;
					// Nested ifdef and ifndef directives are walked as option ranges, so
					// directives can nest inside a range list.
					if ((_t.getType()==389||_t.getType()==419||_t.getType()==420)) {
						option_range(_t);
						_t = _retTree;
					}
					else {
						break _loop;
					}
					
				} while (true);
				}
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * ifndef counterpart of preproc_ifdef_cover_item_range.
	 */
	public final void preproc_ifndef_cover_item_range(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_cover_item_range_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,420);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			if ((_tokenSet_0.member(_t.getType()))) {
				preproc_cover_item_range_block(_t);
				_t = _retTree;
			}
			else if ((_t.getType()==3)) {
			}
			else {
				throw getNoViableAltException(_t);
			}
			
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Handles an ifdef directive guarding a temporal expression; the accepted body tokens must
	 * stay in step with the cases in preproc_temporal_expr_block.
	 */
	public final void preproc_ifdef_temporal_expr(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_temporal_expr_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,421);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 366:
			// Nested ifdef and ifndef directives start a temporal expression, so guarded
			// expressions can nest.
			case 421:
			case 422:
			{
				preproc_temporal_expr_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Body of a guarded temporal expression, or the single node 366.
	 */
	public final void preproc_temporal_expr_block(AST _t) throws RecognitionException {
		
		AST preproc_temporal_expr_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 421:
			case 422:
			{
				temporal_expr(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * ifndef counterpart of preproc_ifdef_temporal_expr.
	 */
	public final void preproc_ifndef_temporal_expr(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_temporal_expr_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,422);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 366:
			case 421:
			case 422:
			{
				preproc_temporal_expr_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Handles an ifdef directive guarding case branches.
	 */
	public final void preproc_ifdef_case_branch(AST _t) throws RecognitionException {
		
		AST preproc_ifdef_case_branch_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,423);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 145:
			case 366:
			{
				preproc_case_branch_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * Body of guarded case branches, or the single node 366.
	 */
	public final void preproc_case_branch_block(AST _t) throws RecognitionException {
		
		AST preproc_case_branch_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		      		Runnable runnable = null;
		try {      // for error handling
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 145:
			{
				case_branch_list(_t);
				_t = _retTree;
				break;
			}
			case 366:
			{
				match(_t,366);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}

	
	/**
	 * ifndef counterpart of preproc_ifdef_case_branch.
	 */
	public final void preproc_ifndef_case_branch(AST _t) throws RecognitionException {
		
		AST preproc_ifndef_case_branch_AST_in = (_t == ASTNULL) ? null : _t;
			AST _id = null;

			LineInfo lastElse = null;

			
		
		      		Runnable runnable = null;
		try {      // for error handling
			AST savedTree = _t;
			AST directive = (_t == ASTNULL) ? null : _t;
			match(_t,424);
			_t = _t.getFirstChild();
			_id = (_t == ASTNULL) ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			{
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 145:
			case 366:
			{
				preproc_case_branch_block(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = savedTree;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if(inactiveDepth == 0 && directive != null) {
						project.addInactiveCode(((EAST)directive).getMeta("ifLine"), 
							parseLineInfo(((EAST)directive).getMeta("elseLineInfo")), 
							parseLineInfo(((EAST)directive).getMeta("endLineInfo")), 
							((EAST)directive).getMeta("active"));
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally
{
if(runnable != null) runnable.run();
}

		_retTree = _t;
	}


    public final void preproc_ifdef_sln_scd(AST _t) throws RecognitionException {
        
        AST node = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 425);
            _t = _t.getFirstChild();
            preproc_id(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                // Token 3 here means the directive has no body after its identifier, which is
                // accepted.
                case 3:
                {
                    break;
                }
                case 366:
                case 442:
                {
                    preproc_sln_scd_block(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    // Inactive code is recorded only at nesting level 0, so regions nested inside
                    // already inactive code are not reported twice.
                    if( inactiveDepth == 0 && node != null ) {
                        // The if line, else and end positions and the active flag all come from
                        // metadata on the directive node, not from its children.
                        project.addInactiveCode( ((EAST) node).getMeta( "ifLine" ), parseLineInfo( ((EAST) node).getMeta( "elseLineInfo" ) ), parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ), ((EAST) node).getMeta( "active" ) );
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void preproc_sln_scd_block(AST _t) throws RecognitionException {
        
        try {      // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 366:
                {
                    match(_t, 366);
                    _t = _t.getNextSibling();
                    break;
                }
                case 442:
                {
                    sln_scd_list(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void preproc_ifndef_sln_scd(AST _t) throws RecognitionException {
        
        AST node = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 426);
            _t = _t.getFirstChild();
            preproc_id(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 3:
                {
                    break;
                }
                case 366:
                case 442:
                {
                    preproc_sln_scd_block(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    // Same rule as for ifdef: record the region only when not nested inside
                    // inactive code.
                    if( inactiveDepth == 0 && node != null ) {
                        project.addInactiveCode( ((EAST) node).getMeta( "ifLine" ), parseLineInfo( ((EAST) node).getMeta( "elseLineInfo" ) ), parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ), ((EAST) node).getMeta( "active" ) );
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void sln_table_define_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        AST name = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 465);
            _t = _t.getFirstChild();
            name = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null && name != null ) {
                        LineInfo nameLi = lineInfoOf( name );
                        // The end of the define is taken from the "endLineReplaceInfo" metadata
                        // and adjusted, not from the last child.
                        LineInfo repLi = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineReplaceInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( nameLi, 0, true, nameLi, false );
                        // A null container from startTableDefine leaves both transient fields
                        // null, so readers of them must handle null.
                        RfProject.ElementContainer define = project.startTableDefine( new WrapperMacro( name.getText(), null, null, 
                                nameLi, repLi, comment, false, false, false, false, null ) );
                        
                        ((EAST) node).transientScope = define == null ? null : define.def;
                        ((EAST) name).transientResult = define == null ? null : define.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void define_as_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        AST end = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 13);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 16:
                {
                    define_before(_t);
                    _t = _retTree;
                    break;
                }
                case 294:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            // The replacement node is kept so its text can become the macro body; the walk steps
            // over it without going into its children.
            end = _t;
            match(_t, 294);
            
            // don't go into it yet as it will be handled in when defining the macro
            _t = _t.getNextSibling();
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo start = lineInfoOf( node );
                        LineInfo end2 = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineReplaceInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, end.getText(), start, end2, comment, false, false, true, 
                                        inactiveDepth == 0, null ), null, false );
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            // The token after the replacement must be 364; a mismatch skips endMacro, because the
            // exception jumps past it to the handler.
            match(_t, 364);
            _t = _t.getNextSibling();
            
            _t = root;
            _t = _t.getNextSibling();
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    // This closes the macro opened above; it runs only outside guessing mode, but
                    // also when node was null and no macro was started.
                    project.endMacro( false );
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final MacroName  define_name(AST _t) throws RecognitionException {
        MacroName mn = new MacroName();
        
        try {      // for error handling
            AST root = _t;
            match(_t, 15);
            _t = _t.getFirstChild();
            AST name = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            // The second identifier holds the argument list; both name and argList stay null when
            // their node is ASTNULL.
            AST args = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( name != null ) {
                        mn.name = name.getText();
                    }
                    if( args != null ) {
                        mn.argList = args.getText();
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return mn;
    }

    
    public final void define_before(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST root = _t;
            match(_t, 16);
            _t = _t.getFirstChild();
            // The name inside a "before" clause is parsed and its result dropped; it affects only
            // the tree position.
            define_name(_t);
            _t = _retTree;
            _t = root;
            _t = _t.getNextSibling();
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void define_as_computed_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        AST end = null;
        // the macro is closed on exit only when the walk started outside of guessing mode
        final boolean endMacroOnExit = this.inputState.guessing() == 0;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 14);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                case 16:
                {
                    define_before(_t);
                    _t = _retTree;
                    break;
                }
                case 294:
                {
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            end = _t;
            match(_t, 294);
            
            // don't go into it yet as it will be handled in when defining the macro
            _t = _t.getNextSibling();
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo start = lineInfoOf( node );
                        LineInfo end2 = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineReplaceInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, end.getText(), start, end2, comment, false, true, true, 
                                        inactiveDepth == 0, null ), null, true );
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            
            // The action block is walked after startMacro, so its elements end up inside the
            // macro.
            action_block(_t);
            _t = _retTree;
            
            _t = root;
            _t = _t.getNextSibling();
            
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            // This pairs with startMacro above; it runs even if node was null or startMacro threw,
            // so endMacro may be called without a matching start.
            if( endMacroOnExit ) {
                project.endMacro( true );
            }
        }
        _retTree = _t;
    }

    
    public final void action_block(AST _t) throws RecognitionException {
        
        AST node = null;
        // A one-element array lets the finally block see whether startActionBlock returned;
        // endActionBlock runs only when the layer was actually opened, so a failed start never
        // closes an outer layer.
        boolean layerOpened[] = new boolean[ 1 ];
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 100);
            _t = _t.getFirstChild();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo nodeLi = lineInfoOf( node );
                        LineInfo endLi = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        // The block is opened as kind OTHER; the end position comes from the
                        // "endLineInfo" metadata.
                        RfActionBlockLayer layer = project.startActionBlock( new WrapperActionBlock( nodeLi, endLi, RfActionBlockLayer.ActionKind.OTHER ), false );
                        layerOpened[ 0 ] = true; 
                        ((EAST) node).transientScope = layer;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            {
                actionLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    // The loop stops at the first child whose type is not in _tokenSet_1; an empty
                    // block walks no actions.
                    if ((_tokenSet_1.member(_t.getType()))) {
                        action(_t);
                        _t = _retTree;
                    }
                    else {
                        break actionLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            // Closing the layer in finally keeps the action-block stack balanced even when an
            // action fails to match and the error is reported and skipped.
            if( layerOpened[ 0 ] ) {
                project.endActionBlock();
            }
        }
        _retTree = _t;
    }

    
    public final void user_defined_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        
        LineInfo start = null;
        LineInfo end = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 17);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            replacement_term_list(_t);
            _t = _retTree;
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        start = lineInfoOf( node );
                        end = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        // inMacro is called before the statement block is walked and outMacro
                        // after it, so the body is walked while marked as inside this node; both
                        // are called only outside guessing mode when node is set.
                        inMacro( node);
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            // The body is walked before startMacro is called, so the macro is registered after its
            // body and closed at once by endMacro; any elements the body creates are added before
            // the macro exists.
            statement_block(_t);
            _t = _retTree;
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        outMacro( node );
                        
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, node.getText(), start, end, comment, false, false, false, inactiveDepth == 0, 
                                        ((EAST) node).getMeta( "expand.text" ) ), node, false );
                        // The macro is closed right after it is opened because its body was
                        // already walked above.
                        project.endMacro( false );
                        
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult  = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void replacement_term_list(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST root = _t;
            match(_t, 367);
            _t = _t.getFirstChild();
            {
                termLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    // Only children of type 368 are terms; the loop stops at the first other
                    // child, which the caller then walks.
                    if ((_t.getType()==368)) {
                        replacement_term(_t);
                        _t = _retTree;
                    }
                    else {
                        break termLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void statement_block(AST _t) throws RecognitionException {
        
        // store previous scope info
        final RfProject.ScopeInfo scopeInfo = project.getScopeInfo();
        // the scope info is restored on exit only when the walk started outside of guessing mode
        final boolean restoreScope = this.inputState.guessing() == 0;
        
        try {      // for error handling
            AST root = _t;
            match(_t, 8);
            _t = _t.getFirstChild();
            {
                statementLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    if ((_tokenSet_2.member(_t.getType()))) {
                        statement(_t);
                        _t = _retTree;
                    }
                    else {
                        break statementLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            // rebuild the scope info
            if( restoreScope ) {
                // Restoring here keeps scope changes made inside the block from leaking to the
                // statements that follow it.
                project.setScopeInfo ( scopeInfo) ;
            }
        }
        _retTree = _t;
    }

    
    public final void as_computed_user_defined_statement(AST _t) throws RecognitionException {
        
        AST node = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 18);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            replacement_term_list(_t);
            _t = _retTree;
            // Unlike user_defined_statement there is no body to walk here, so the walker returns
            // to the root before registering the macro.
            _t = root;
            _t = _t.getNextSibling();
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        LineInfo start = lineInfoOf( node );
                        LineInfo end = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, node.getText(), start, end, comment, false, true, false, inactiveDepth == 0, 
                                        null ), node, false );
                        project.endMacro( false );
                        
                        ((EAST) node).transientScope = macro == null ? null : macro.def;
                        ((EAST) node).transientResult = macro == null ? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void user_defined_struct_member(AST _t) throws RecognitionException {
        
        AST node = null;
        
        LineInfo start = null;
        LineInfo end = null;
        
        try {      // for error handling
            AST root = _t;
            node = (_t == ASTNULL) ? null : _t;
            match(_t, 55);
            _t = _t.getFirstChild();
            MacroName name = define_name(_t);
            _t = _retTree;
            replacement_term_list(_t);
            _t = _retTree;
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        start = lineInfoOf( node );
                        end = adjustLineInfo( parseLineInfo( ((EAST) node).getMeta( "endLineInfo" ) ) );
                        // As in user_defined_statement, the member block is walked between inMacro
                        // and outMacro, and the macro is registered only afterwards.
                        inMacro( node);
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            {
                // The member body must be either a struct member block or an interface member
                // block; any other token is reported as an error.
                if (_t==null) _t=ASTNULL;
                switch (_t.getType()) {
                case 51:
                {
                    struct_member_block(_t);
                    _t = _retTree;
                    break;
                }
                case 52:
                {
                    interface_member_block(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
            }
            
            if( this.inputState.guessing() == 0 ) {
                try {
                    if( node != null ) {
                        outMacro( node );
                        
                        CommentBlock comment = getCommentAtLine( start, 0, true, start, false );
                        RfProject.ElementContainer macro = project.startMacro( 
                                new WrapperMacro( name.name, name.argList, node.getText(), start, end, comment, false, false, false, 
                                        inactiveDepth == 0, ((EAST) node).getMeta( "expand.text" ) ), node, false );
                        project.endMacro( false );
                        
                        ((EAST) node).transientScope = macro == null? null : macro.def;
                        ((EAST) node).transientResult = macro == null? null : macro.element;
                    }
                } catch( Exception e ) {
                    userExceptionHandler( e );
                }
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

    
    public final void struct_member_block(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST root = _t;
            match(_t, 51);
            _t = _t.getFirstChild();
            {
                memberLoop:
                do {
                    if (_t==null) _t=ASTNULL;
                    if ((_tokenSet_3.member(_t.getType()))) {
                        struct_member(_t);
                        _t = _retTree;
                    }
                    else {
                        break memberLoop;
                    }
                    
                } while (true);
            }
            _t = root;
            _t = _t.getNextSibling();
        } catch(RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t != null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }


	/**
	 * Walks the children of a node of type 52 as interface members, stopping at the first child
	 * whose type is outside _tokenSet_4; _retTree is then left on the sibling after the whole
	 * block, not after the last member.
	 */
	public final void interface_member_block(AST _t) throws RecognitionException
	{
		try { // for error handling
			AST root = _t;
			match(_t, 52);
			_t = _t.getFirstChild();
			for (; ; )
			{
				// An exhausted child list is replaced by ASTNULL so getType() can be called
				// without a null check; ASTNULL's type is expected to fall outside _tokenSet_4 and
				// end the loop.
				if (_t == null)
				{
					_t = ASTNULL;
				}
				if (!_tokenSet_4.member(_t.getType()))
				{
					// The cursor is reset to the block root before stepping to its sibling, so
					// callers resume after the whole subtree whatever the loop consumed.
					_t = root;
					_t = _t.getNextSibling();
					break;
				}
				interface_member(_t);
				_t = _retTree;
			}
		}
		catch (RecognitionException ex)
		{
			// While guessing (syntactic predicate lookahead) errors must propagate so the
			// predicate fails; only a real pass reports the error and skips one sibling to keep
			// walking.
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		// Every rule leaves its resume position in _retTree; callers read it right after the call,
		// so this assignment must be the last step.
		_retTree = _t;
	}


	/**
	 * Handles a node of type 56 whose macro has already been expanded. Unlike the user_defined_*
	 * rules, the expansion subtree is not walked; only the name and replacement terms are matched
	 * and a wrapper element is recorded.
	 */
	public final void as_computed_user_defined_struct_member(AST _t) throws RecognitionException
	{
		// ASTNULL is mapped to null here so the semantic action below is skipped when the rule is
		// entered past the end of a child list.
		AST as_computed_user_defined_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 56);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			// The cursor is moved past the node before the semantic action runs; the action uses
			// only the saved input node, so the order does not affect what is recorded.
			_t = root;
			_t = _t.getNextSibling();
			// Model building happens only on a real pass; during guessing the same subtree may be
			// visited again and must not register elements twice.
			if (inputState.guessing() == 0)
			{
				try
				{
					// Guards the EAST casts and meta lookups below; on a null input node nothing
					// is recorded and transientScope/transientResult keep their earlier values.
					if ( as_computed_user_defined_struct_member_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_struct_member_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_struct_member_AST_in).getMeta( "endLineInfo" ) ) );
						// The comment is looked up at the macro's start line, so a comment
						// directly above the macro use is attached to the wrapper.
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						// The fourth boolean is true only when inactiveDepth is 0, so a macro met
						// inside a region counted by inactiveDepth is recorded as inactive. The
						// trailing null means no expansion text is passed for an as-computed use.
						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_struct_member_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						// startMacro and endMacro are called back to back because this wrapper has
						// no nested content; every startMacro must be paired with endMacro( false
						// ) so the project's element nesting stays balanced.
						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_struct_member_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_struct_member_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_struct_member_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					// Failures in model building are handed to userExceptionHandler and do not
					// abort the walk; the recognition error path is kept for tree-shape errors
					// only.
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}



	/**
	 * Handles a node of type 103: a macro use whose expansion is an action block (100) or a
	 * variable action (108). Start and end lines are taken before the expansion is walked, and the
	 * wrapper is created after it.
	 */
	public final void user_defined_action(AST _t) throws RecognitionException
	{
		AST user_defined_action_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		LineInfo start = null;
		LineInfo end = null;

		try { // for error handling
			AST root = _t;
			match(_t, 103);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_action_AST_in != null )
					{
						start = lineInfoOf( user_defined_action_AST_in );
						end = adjustLineInfo( parseLineInfo( ((EAST)user_defined_action_AST_in).getMeta( "endLineInfo" ) ) );
						// inMacro must come before the expansion is walked and outMacro after it,
						// so elements created inside the expansion know they come from this macro.
						// If the expansion throws a RecognitionException, outMacro is skipped.
						inMacro( user_defined_action_AST_in );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				// Any other child type, including ASTNULL when the expansion is missing, is a
				// no-viable-alternative error that is reported and skipped on a real pass.
				switch (_t.getType())
				{
				case 100:
				{
					action_block(_t);
					_t = _retTree;
					break;
				}
				case 108:
				{
					var_action(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_action_AST_in != null )
					{
						outMacro( user_defined_action_AST_in );
						// start may still be null here if the first action threw; getCommentAtLine
						// and WrapperMacro then get a null start line.
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						// The third boolean is false for walked expansions and true for
						// as-computed ones. The expand.text meta is passed so the wrapper carries
						// the expanded source.
						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            user_defined_action_AST_in.getText(), start, end, comment,
						                            false, false, false, inactiveDepth == 0, ((EAST)user_defined_action_AST_in).getMeta("expand.text") );
						RfProject.ElementContainer mc = project.startMacro( c, user_defined_action_AST_in, false );
						project.endMacro( false );

						((EAST)user_defined_action_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)user_defined_action_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Reads the type meta of a node of type 108 before walking its declaration, so the declared
	 * variables take that type. When guessing, vt stays null.
	 */
	public final void var_action(AST _t) throws RecognitionException
	{
		AST var_action_AST_in = (_t == ASTNULL) ? null : _t;
		String vt = null;

		try {      // for error handling
			AST root = _t;
			match(_t, 108);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( var_action_AST_in != null )
					{
						vt = ((EAST)var_action_AST_in).getMeta( "type" );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			// The arguments false and -1 are passed unchanged to var_declaration; vt may be null
			// if the meta is absent or the node is ASTNULL.
			var_declaration(_t, false, -1, vt);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Same as as_computed_user_defined_struct_member but for type 104, the already-expanded form
	 * of user_defined_action.
	 */
	public final void as_computed_user_defined_action(AST _t) throws RecognitionException
	{
		AST as_computed_user_defined_action_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 104);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( as_computed_user_defined_action_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_action_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_action_AST_in).getMeta( "endLineInfo" ) ) );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_action_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_action_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_action_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_action_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Same pattern as user_defined_action for type 403, where the expansion is a cover item list
	 * walked between inMacro and outMacro.
	 */
	public final void user_defined_cover_item(AST _t) throws RecognitionException
	{
		AST user_defined_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		LineInfo start = null;
		LineInfo end = null;

		try { // for error handling
			AST root = _t;
			match(_t, 403);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_cover_item_AST_in != null )
					{
						start = lineInfoOf( user_defined_cover_item_AST_in );
						end = adjustLineInfo( parseLineInfo( ((EAST)user_defined_cover_item_AST_in).getMeta( "endLineInfo" ) ) );
						inMacro( user_defined_cover_item_AST_in );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			cover_item_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_cover_item_AST_in != null )
					{
						outMacro( user_defined_cover_item_AST_in );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            user_defined_cover_item_AST_in.getText(), start, end, comment,
						                            false, false, false, inactiveDepth == 0, ((EAST)user_defined_cover_item_AST_in).getMeta("expand.text") );
						RfProject.ElementContainer mc = project.startMacro( c, user_defined_cover_item_AST_in, false );
						project.endMacro( false );

						((EAST)user_defined_cover_item_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)user_defined_cover_item_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Walks a node of type 67; a nested list (67) recurses and each item type goes to cover_item.
	 * Any other type, including ASTNULL at the end of the children, ends the loop.
	 */
	public final void cover_item_list(AST _t) throws RecognitionException
	{
		try { // for error handling
			AST root = _t;
			match(_t, 67);
			_t = _t.getFirstChild();
			for (; ; )
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				switch (_t.getType())
				{
				case 67:
				{
					cover_item_list(_t);
					_t = _retTree;
					// continue keeps walking the siblings; only the default branch reaches the
					// break after the switch.
					continue;
				}
				case 68:
				case 69:
				case 70:
				// 403 and 404 are listed here and also handled by their own rules, so
				// macro-produced cover items nest through cover_item.
				case 403:
				case 404:
				case 419:
				case 420:
				{
					cover_item(_t);
					_t = _retTree;
					continue;
				}
				default:
				{
					_t = root;
					_t = _t.getNextSibling();
					break;
				}
				}
				break;
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Same as as_computed_user_defined_struct_member for type 404, the already-expanded form of
	 * user_defined_cover_item.
	 */
	public final void as_computed_user_defined_cover_item(AST _t) throws RecognitionException
	{
		AST as_computed_user_defined_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 404);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( as_computed_user_defined_cover_item_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_cover_item_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_cover_item_AST_in).getMeta( "endLineInfo" ) ) );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_cover_item_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_cover_item_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_cover_item_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_cover_item_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Same pattern as user_defined_action for type 183, with an expression expansion. This rule
	 * calls expr, and expr dispatches 183 back here, so nested macro uses in an expression
	 * recurse.
	 */
	public final void user_defined_expression(AST _t) throws RecognitionException
	{
		AST user_defined_expression_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		LineInfo start = null;
		LineInfo end = null;

		try { // for error handling
			AST root = _t;
			match(_t, 183);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_expression_AST_in != null )
					{
						start = lineInfoOf( user_defined_expression_AST_in );
						end = adjustLineInfo( parseLineInfo( ((EAST)user_defined_expression_AST_in).getMeta( "endLineInfo" ) ) );
						inMacro( user_defined_expression_AST_in );
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				switch (_t.getType())
				{
				// Type 3 allows an empty expansion: nothing is walked and the wrapper is still
				// recorded with the current cursor.
				case 3:
				{
					break;
				}
				// This case list must match the types dispatched in expr below; a type added there
				// but not here is rejected as no-viable-alternative inside a macro expansion.
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 497:
				case 506:
				case 507:
				{
					expr(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( user_defined_expression_AST_in != null )
					{
						outMacro( user_defined_expression_AST_in );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            user_defined_expression_AST_in.getText(), start, end, comment,
						                            false, false, false, inactiveDepth == 0, ((EAST)user_defined_expression_AST_in).getMeta("expand.text") );
						RfProject.ElementContainer mc = project.startMacro( c, user_defined_expression_AST_in, false );
						project.endMacro( false );

						((EAST)user_defined_expression_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)user_defined_expression_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Dispatches an expression node by type to its rule. Types 411 and 506 are matched and skipped
	 * without building anything.
	 */
	public final void expr(AST _t) throws RecognitionException
	{
		try { // for error handling
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
			case 183:
			{
				user_defined_expression(_t);
				_t = _retTree;
				break;
			}
			case 184:
			{
				as_computed_user_defined_expression(_t);
				_t = _retTree;
				break;
			}
			case 188:
			{
				conditional_op_expr(_t);
				_t = _retTree;
				break;
			}
			case 189:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 416:
			case 417:
			case 497:
			case 507:
			{
				primitive_expr(_t);
				_t = _retTree;
				break;
			}
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 464:
			{
				binary_expr(_t);
				_t = _retTree;
				break;
			}
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			{
				unary_expr(_t);
				_t = _retTree;
				break;
			}
			case 292:
			{
				each_line_in_file_expr(_t);
				_t = _retTree;
				break;
			}
			case 293:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 294:
			case 295:
			case 296:
			case 297:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			{
				literal_expr(_t);
				_t = _retTree;
				break;
			}
			case 298:
			{
				expansion_literal_expr(_t);
				_t = _retTree;
				break;
			}
			case 318:
			{
				deprecated_tick_id(_t);
				_t = _retTree;
				break;
			}
			case 369:
			{
				as_computed_replacement_term(_t);
				_t = _retTree;
				break;
			}
			case 411:
			{
				match(_t, 411);
				_t = _t.getNextSibling();
				break;
			}
			case 506:
			{
				match(_t, 506);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Same as as_computed_user_defined_struct_member for type 184, the already-expanded form of
	 * user_defined_expression.
	 */
	public final void as_computed_user_defined_expression(AST _t) throws RecognitionException
	{
		AST as_computed_user_defined_expression_AST_in = (_t == ASTNULL) ? null : _t;
		MacroName  macro = null;
		AST  macroTerms = null;

		try { // for error handling
			AST root = _t;
			match(_t, 184);
			_t = _t.getFirstChild();
			macro = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			macroTerms = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0)
			{
				try
				{
					if ( as_computed_user_defined_expression_AST_in != null )
					{
						LineInfo start = lineInfoOf(as_computed_user_defined_expression_AST_in);
						LineInfo end = adjustLineInfo( parseLineInfo( ((EAST)as_computed_user_defined_expression_AST_in).getMeta( "endLineInfo" ) ) );
						CommentBlock comment = getCommentAtLine(start, 0, true, start, false);

						WrapperMacro c = new WrapperMacro( macro.name, macro.argList,
						                            as_computed_user_defined_expression_AST_in.getText(), start, end, comment,
						                            false, true, false, inactiveDepth == 0, null );

						RfProject.ElementContainer mc = project.startMacro( c, as_computed_user_defined_expression_AST_in, false );
						project.endMacro( false );

						((EAST)as_computed_user_defined_expression_AST_in).transientScope = mc == null ? null : mc.def;
						((EAST)as_computed_user_defined_expression_AST_in).transientResult = mc == null ? null : mc.element;
					}
				}
				catch ( Exception ex )
				{
					userExceptionHandler( ex );
				}
			}


		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex;
			}
		}
		_retTree = _t;
	}

  static final int STATE_OFF = 0;

  static final int STATE_ON = 1;


  public final void user_defined_type_1(AST _t,
      WrapperType parentType) throws RecognitionException {

    // Always null in this rule, so the finally block runs nothing. It is kept only to match the
    // shape of rules that do install a callback.
    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      // ASTNULL is mapped to null so the later metadata and registration steps are skipped instead
      // of casting the placeholder node to EAST.
      AST user_defined_type_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 324);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      // Line info is taken and the macro is entered before the wrapped type is walked, so nested
      // elements are recorded inside the macro. In guessing mode lineInfo stays null, and the
      // registration below is skipped under the same condition.
      if (inputState.guessing() == 0) {
        try {
          if (user_defined_type_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_type_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_type_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_type_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      // Returning to ASTNULL lets the switch treat an exhausted child list as token type 3, the
      // tree parser's null-lookahead type.
      if (_t == null)
        _t = ASTNULL;
      switch (_t.getType()) {
      // Type 3 means there is no child after the replacement terms, so the wrapped type is
      // optional and nothing is walked.
      case 3: {
        break;
      }
      case 35:
      case 40:
      case 293:
      case 324:
      case 325:
      case 326:
      case 327:
      case 331:
      case 332:
      case 333:
      case 334:
      case 335:
      case 336:
      case 337:
      case 338:
      case 379:
      case 409:
      case 410:
      case 412:
      case 418: {
        type_1(_t, parentType);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }

      // Leaving the macro must come before startMacro/endMacro, so the macro is registered at the
      // level that encloses it.
      if (inputState.guessing() == 0 && user_defined_type_AST_in != null) {
        try {
          // Leave the macro and register it in the project
          outMacro(user_defined_type_AST_in);

          CommentBlock comment = getCommentAtLine(
              lineInfo, 0, true, lineInfo, false);
          // The macro is marked active only when inactiveDepth is 0.
          WrapperMacro macro = new WrapperMacro(n.name, n.argList,
              user_defined_type_AST_in.getText(), lineInfo, endLineInfo,
              comment, false, false, false, (inactiveDepth == 0),
              ((EAST) user_defined_type_AST_in).getMeta("expand.text"));

          RfProject.ElementContainer elem = project.startMacro(macro, user_defined_type_AST_in, false);
          project.endMacro(false);

          ((EAST) user_defined_type_AST_in).transientScope = (elem == null) ? null : elem.def;
          ((EAST) user_defined_type_AST_in).transientResult = (elem == null) ? null : elem.element;
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }
      // Resumes at the sibling of the macro node whatever the child walk consumed. The caller then
      // continues after the whole subtree.
      _t = rootNode;
      _t = _t.getNextSibling();
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Dispatches on the node type to the matching type rule. Every branch except 418 records the
   * node it started from as parentType.typeAST, and only outside guessing mode.
   */
  public final void type_1(AST _t, WrapperType parentType) throws RecognitionException {

    Runnable finalMethodCallback = null;
    try { // for error handling
      if (_t == null)
        _t = ASTNULL;
      switch (_t.getType()) {
      case 35:
      case 293:
      case 326:
      case 327: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        scalar_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 40: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        struct_subtype_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 324: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        user_defined_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 325: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        as_computed_user_defined_type(_t);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 331:
      case 332:
      case 333:
      case 334:
      case 335:
      case 336:
      case 337: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        port_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 338: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        list_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 379: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        anonymous_ref_type(_t);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 409: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        qualified_type_1(_t, parentType, 0);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 410: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        param_type_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 412: {
        AST type_AST_in = (_t == ASTNULL) ? null : _t;
        template_instance_1(_t, parentType);
        _t = _retTree;
        if (inputState.guessing() == 0) {
          try {
            parentType.typeAST = type_AST_in;
          } catch (Exception ex) {
            userExceptionHandler(ex);
          }
        }
        break;
      }
      case 418: {
        // No typeAST is recorded for this kind, so parentType keeps any earlier value.
        typeof_type(_t);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Unlike the other macro rules, this one neither enters nor leaves the macro, and it passes null
   * in place of the "expand.text" metadata. The macro is registered after the cursor has already
   * moved past the node.
   */
  public final void as_computed_user_defined_type(AST _t) throws RecognitionException {

    Runnable finalMethodCallback = null;
    try { // for error handling
      AST rootNode = _t;
      AST as_computed_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 325);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      // The position after the replacement terms is not used; the walk resumes at the node's
      // sibling.
      replacement_term_list(_t);
      _t = rootNode;
      _t = _t.getNextSibling();

      if (inputState.guessing() == 0) {
        try {
          if (as_computed_AST_in != null) {
            LineInfo lineInfo = lineInfoOf(as_computed_AST_in);
            LineInfo endLineInfo = parseLineInfo(
                ((EAST) as_computed_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            CommentBlock comment = getCommentAtLine(
                lineInfo, 0, true, lineInfo, false);
            WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                as_computed_AST_in.getText(), lineInfo, endLineInfo,
                comment, false, true, false, (inactiveDepth == 0), null);

            RfProject.ElementContainer elem = project.startMacro(macro, as_computed_AST_in, false);
            project.endMacro(false);

            ((EAST) as_computed_AST_in).transientScope = (elem == null) ? null : elem.def;
            ((EAST) as_computed_AST_in).transientResult = (elem == null) ? null : elem.element;
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  /**
   * The body holds any mix of expression lists and nested table-row macros, and ends at the first
   * child of another type. Nested macros recurse, so each is entered and registered within its
   * parent.
   */
  public final void user_defined_table_rows(AST _t)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      AST user_defined_table_rows_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 510);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_table_rows_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_table_rows_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_table_rows_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_table_rows_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      rowLoop: while (true) {
        if (_t == null)
          _t = ASTNULL;
        switch (_t.getType()) {
        case 185:
        case 186:
        case 187: {
          expr_list(_t);
          _t = _retTree;
          continue;
        }
        case 510: {
          user_defined_table_rows(_t);
          _t = _retTree;
          continue;
        }
        // Any other child ends the rows. Registration happens only here, after all nested rows
        // have been walked inside the macro.
        default: {
          if (inputState.guessing() == 0 && user_defined_table_rows_AST_in != null) {
            try {
              // Leave the macro and register it in the project
              outMacro(user_defined_table_rows_AST_in);

              CommentBlock comment = getCommentAtLine(
                  lineInfo, 0, true, lineInfo, false);
              WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                  user_defined_table_rows_AST_in.getText(), lineInfo, endLineInfo,
                  comment, false, false, false, (inactiveDepth == 0),
                  ((EAST) user_defined_table_rows_AST_in).getMeta("expand.text"));

              RfProject.ElementContainer elem = project.startMacro(macro, user_defined_table_rows_AST_in, false);
              project.endMacro(false);

              ((EAST) user_defined_table_rows_AST_in).transientScope = (elem == null) ? null : elem.def;
              ((EAST) user_defined_table_rows_AST_in).transientResult = (elem == null) ? null : elem.element;
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          _t = rootNode;
          _t = _t.getNextSibling();
          break rowLoop;
        }
        }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  public final void expr_list(AST _t, final boolean isAction)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    final int[] actionStackSize = new int[1];
    actionStackSize[0] = project.getActionLayerStackSize();

    // On exit, close an action block that was opened but not closed by the expressions
    if (inputState.guessing() == 0) {
      // The start node is captured for the exit callback, which runs in the finally block after _t
      // has moved on. It uses this node's endLineInfo as the end of any block still open.
      final AST nodeCopy = _t;

      // The callback is only installed outside guessing mode, so trial walks never change the
      // project's action layer stack.
      finalMethodCallback = new Runnable() {
        @Override
        public void run() {
          // Only an action block opened while this list was walked is closed here: the depth taken
          // on entry, or reset before each expression, is compared with the current depth. If the
          // depth is unchanged, nothing is closed.
          if (nodeCopy != null
              && actionStackSize[0] < project.getActionLayerStackSize()) {
            LineInfo endLineInfo = parseLineInfo(((EAST) nodeCopy)
                .getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            project.endActionBlockIsA(endLineInfo);
          }
        }
      };
    }

    try { // for error handling
      if (_t == null)
        _t = ASTNULL;
      actionListSwitch: switch (_t.getType()) {
      case 185: {
        preproc_ifdef_expr(_t, isAction);
        _t = _retTree;
        break;
      }
      case 186: {
        preproc_ifndef_expr(_t, isAction);
        _t = _retTree;
        break;
      }
      case 187: {
        AST rootNode = _t;
        match(_t, 187);
        _t = _t.getFirstChild();
        while (true) {
          if (_t == null)
            _t = ASTNULL;
          switch (_t.getType()) {
          case 183: case 184: case 188: case 189:
          case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
          case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
          case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
          case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
          case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
          case 241: case 242: case 243: case 244: case 245: case 246:
          case 251: case 252: case 256:
          case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268:
          case 269:
          case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286:
          case 287: case 288:
          case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300: case 301:
          case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310: case 311:
          case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320: case 321:
          case 322: case 323:
          case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507: {
            if (inputState.guessing() == 0 && isAction) {
              try {
                // The baseline is reset before each expression in an action list. Only a block
                // opened by this expression is then closed after it, at the expression's own start
                // line.
                actionStackSize[0] = project.getActionLayerStackSize();
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }

            AST expr_AST_in = (_t == ASTNULL) ? null : _t;
            expr(_t);
            _t = _retTree;

            if (inputState.guessing() == 0) {
              try {
                // When isAction is false the depth is never compared here, and any layer left open
                // is closed only by the exit callback.
                if (isAction && expr_AST_in != null
                    && actionStackSize[0] < project.getActionLayerStackSize()) {
                  LineInfo lineInfo = lineInfoOf(expr_AST_in);
                  project.endActionBlockIsA(lineInfo);
                }
              } catch (Exception ex) {
                userExceptionHandler(ex);
              }
            }
            continue;
          }
          case 185:
          case 186:
          case 187: {
            expr_list(_t, isAction);
            _t = _retTree;
            continue;
          }
          default: {
            // The inner loop only ends through this branch. It resumes at the sibling of the 187
            // node, so its children are never walked twice and control does not fall into the
            // default case below.
            _t = rootNode;
            _t = _t.getNextSibling();
            break actionListSwitch;
          }
          }
        }
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Same shape as the table rows rule, over schedule items (443–453) and nested 401 macros.
   */
  public final void user_defined_table_sln_scd(AST _t)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      AST user_defined_table_sln_scd_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 401);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_table_sln_scd_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_table_sln_scd_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_table_sln_scd_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_table_sln_scd_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      scheduleLoop: while (true) {
        if (_t == null)
          _t = ASTNULL;
        switch (_t.getType()) {
        case 401: {
          user_defined_table_sln_scd(_t);
          _t = _retTree;
          continue;
        }
        case 443:
        case 444:
        case 445:
        case 446:
        case 447:
        case 448:
        case 449:
        case 450:
        case 451:
        case 452:
        case 453: {
          sln_scd(_t);
          _t = _retTree;
          continue;
        }
        // The first non-schedule child ends the loop. The macro is left and registered only after
        // every nested item has been walked.
        default: {
          if (inputState.guessing() == 0 && user_defined_table_sln_scd_AST_in != null) {
            try {
              // Leave the macro and register it in the project
              outMacro(user_defined_table_sln_scd_AST_in);

              CommentBlock comment = getCommentAtLine(
                  lineInfo, 0, true, lineInfo, false);
              WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                  user_defined_table_sln_scd_AST_in.getText(), lineInfo, endLineInfo,
                  comment, false, false, false, (inactiveDepth == 0),
                  ((EAST) user_defined_table_sln_scd_AST_in).getMeta("expand.text"));

              RfProject.ElementContainer elem = project.startMacro(macro, user_defined_table_sln_scd_AST_in, false);
              project.endMacro(false);

              ((EAST) user_defined_table_sln_scd_AST_in).transientScope = (elem == null) ? null : elem.def;
              ((EAST) user_defined_table_sln_scd_AST_in).transientResult = (elem == null) ? null : elem.element;
            } catch (Exception ex) {
              userExceptionHandler(ex);
            }
          }
          _t = rootNode;
          _t = _t.getNextSibling();
          break scheduleLoop;
        }
        }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Types 450 and 451 both go to the constraint rule; any other type is reported as having no
   * viable alternative.
   */
  public final void sln_scd(AST _t) throws RecognitionException {

    Runnable finalMethodCallback = null;
    try { // for error handling
      if (_t == null)
        _t = ASTNULL;
      switch (_t.getType()) {
      case 443: {
        sln_scd_instantiate_sub_action(_t);
        _t = _retTree;
        break;
      }
      case 444: {
        sln_scd_instantiate_operand(_t);
        _t = _retTree;
        break;
      }
      case 445: {
        sln_scd_labeled_sub_action_operand(_t);
        _t = _retTree;
        break;
      }
      case 446: {
        sln_scd_schedule_before(_t);
        _t = _retTree;
        break;
      }
      case 447: {
        sln_scd_schedule_same_time(_t);
        _t = _retTree;
        break;
      }
      case 448: {
        sln_scd_bind(_t);
        _t = _retTree;
        break;
      }
      case 449: {
        sln_scd_refine(_t);
        _t = _retTree;
        break;
      }
      case 450:
      case 451: {
        sln_scd_constraint(_t);
        _t = _retTree;
        break;
      }
      case 452: {
        sln_scd_set_attribute(_t);
        _t = _retTree;
        break;
      }
      case 453: {
        sln_scd_code(_t);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }


  /**
   * The constraint body is a single list concatenation expression walked inside the macro.
   * Registration follows it.
   */
  public final void user_defined_constraint(AST _t)
      throws RecognitionException {

    Runnable finalMethodCallback = null;
    LineInfo lineInfo = null, endLineInfo = null;
    try { // for error handling
      AST rootNode = _t;
      AST user_defined_constraint_AST_in = (_t == ASTNULL) ? null : _t;
      match(_t, 396);
      _t = _t.getFirstChild();
      MacroName n = define_name(_t);
      _t = _retTree;
      replacement_term_list(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_constraint_AST_in != null) {
            lineInfo = lineInfoOf(user_defined_constraint_AST_in);
            endLineInfo = parseLineInfo(
                ((EAST) user_defined_constraint_AST_in).getMeta("endLineInfo"));
            endLineInfo = adjustLineInfo(endLineInfo);
            // Enter the macro
            inMacro(user_defined_constraint_AST_in);
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }

      // Walked after inMacro, so elements created by the expression are attributed to this macro.
      list_concat_expr(_t);
      _t = _retTree;

      if (inputState.guessing() == 0) {
        try {
          if (user_defined_constraint_AST_in != null) {
            // Leave the macro and register it in the project
            outMacro(user_defined_constraint_AST_in);

            CommentBlock comment = getCommentAtLine(
                lineInfo, 0, true, lineInfo, false);
            WrapperMacro macro = new WrapperMacro(n.name, n.argList,
                user_defined_constraint_AST_in.getText(), lineInfo, endLineInfo,
                comment, false, false, false, (inactiveDepth == 0),
                ((EAST) user_defined_constraint_AST_in).getMeta("expand.text"));

            RfProject.ElementContainer elem = project.startMacro(macro, user_defined_constraint_AST_in, false);
            project.endMacro(false);

            ((EAST) user_defined_constraint_AST_in).transientScope = (elem == null) ? null : elem.def;
            ((EAST) user_defined_constraint_AST_in).transientResult = (elem == null) ? null : elem.element;
          }
        } catch (Exception ex) {
          userExceptionHandler(ex);
        }
      }
      _t = rootNode;
      _t = _t.getNextSibling();
    } catch (RecognitionException ex) {
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    } finally {
      if (finalMethodCallback != null) {
        finalMethodCallback.run();
      }
    }
    _retTree = _t;
  }










	public final void list_concat_expr(AST _t) throws RecognitionException {

		AST list_concat_expr_AST_in = _t;

		// Holds the action-layer stack size from before each element expression, in a one-element
		// array so the action blocks can write it.
		final int[] stackLevel = new int[1];
		
		try {      // for error handling
			list_concat_expr_AST_in = _t;
			match(_t,245);
			_t = _t.getFirstChild();
			{ // ( ... )*
			_loop427:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_5.member(_t.getType()))) {
					{
					if ( inputState.guessing()==0 ) {
						try {
							
							// Sampled before each element, so growth caused by that element alone
							// is detected afterwards.
							stackLevel[0] = project.getActionLayerStackSize(); 
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					AST thisExpr = _t==ASTNULL ? null : _t;
					expr(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							
							// The action block is closed only when the element grew the stack; for
							// example, a size of 2 before and 3 after closes it, while 2 and 2
							// leaves the stack as it is.
							if (stackLevel[0] < project.getActionLayerStackSize()) {
							   LineInfo lineInfo = lineInfoOf(thisExpr);
							   project.endActionBlockIsA(lineInfo);
							}
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					}
				}
				else {
					break _loop427;
				}
				
			} while (true);
			}
			// Returns to the rule's root node so the walk goes on at its sibling instead of inside
			// its children.
			_t = list_concat_expr_AST_in;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// While guessing, errors are rethrown so the enclosing predicate can try another
			// alternative; otherwise the error is reported and the walker skips to the next
			// sibling.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final void as_computed_user_defined_constraint(AST _t) throws RecognitionException {

		AST as_computed_user_defined_constraint_AST_in = _t;

		try {      // for error handling
			AST tmp83_AST_in = _t;
			// Remains null when the input is the ASTNULL sentinel, and the action block below is
			// skipped in that case.
			AST defNode = _t==ASTNULL ? null : _t;
			match(_t,397);
			_t = _t.getFirstChild();
			// The name and argument list returned here are used only when building the macro
			// below.
			MacroName name = define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			_t = tmp83_AST_in;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					
					if (defNode != null) {
					  LineInfo li      = lineInfoOf(defNode);
					  LineInfo endLi   = adjustLineInfo(parseLineInfo(
		  										   ((EAST)defNode).getMeta("endLineInfo")));
					  CommentBlock commentBlock = getCommentAtLine(li, 0, true, li, false);
					  
					  RfProject.ElementContainer container =
					     project.startMacro(new WrapperMacro(name.name, name.argList, defNode.getText(),
					          li, endLi, commentBlock, false, true, false, inactiveDepth == 0, null), 
					          defNode, false);
					  // The macro is ended right after it is started, so it never stays open as an
					  // enclosing scope.
					  project.endMacro(false);
					  
					  ((EAST) defNode).transientScope = (container == null)? null : container.def;
                       ((EAST) defNode).transientResult = (container == null)? null : container.element;
					}
					
				} catch (Exception ex) { userExceptionHandler(ex); }
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final void regular_module(AST _t) throws RecognitionException {

		AST regular_module_AST_in = _t;

		// Each rule's scope flag is a one-element array because the anonymous Runnable below can
		// only capture effectively final locals.
		final boolean[] moduleOpened = new boolean[1];
		// Stays null while guessing, so the finally block never ends a module during a syntactic
		// predicate.
		Runnable onRevert = null;
		if (inputState.guessing() == 0) {
          // Ends the module once the rule is done, if it was started.
          onRevert = new Runnable() {
            public void run() {
              if (moduleOpened[0]) {
                project.endModule(); 
              }
            }
          };
        }
		
		try {      // for error handling
			AST tmp23_AST_in = _t;
			AST topNode = _t==ASTNULL ? null : _t;
			match(_t,6);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
					
                    // A module counts as encrypted when the root node has a "dvt_encrypted" meta
                    // entry; its value is ignored.
                    boolean isEncrypted = topNode != null && ((EAST)topNode).getMeta("dvt_encrypted") != null;
					module = project.startModule(parserPath, clusterIndex, moduleIndex, endLine, endColumn, inTop, importedByTestPath, isEncrypted);
					// Set only after startModule returns normally; if startModule throws, the
					// handler swallows it and the flag stays false, so endModule is never called
					// for a module that was not started.
					moduleOpened[0] = true;
						
				} catch (Exception ex) { userExceptionHandler(ex); }
			}
			{ // ( ... )*
			_loop3:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_2.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break _loop3;
				}
				
			} while (true);
			}
			_t = tmp23_AST_in;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
  			if ( onRevert != null ) {
  			onRevert.run();
  		    }

		}
		_retTree = _t;
	}


	/**
	 * Dispatches on the root token type of one statement subtree; a type that no case lists is
	 * reported as having no viable alternative.
	 */
	public final void statement(AST _t) throws RecognitionException {

		AST statement_AST_in = _t;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				statement_block(_t);
				_t = _retTree;
				break;
			}
			case 9:
			{
				preproc_define_statement(_t);
				_t = _retTree;
				break;
			}
			case 10:
			{
				preproc_undef_statement(_t);
				_t = _retTree;
				break;
			}
			case 11:
			{
				preproc_ifdef_statement(_t);
				_t = _retTree;
				break;
			}
			case 12:
			{
				preproc_ifndef_statement(_t);
				_t = _retTree;
				break;
			}
			case 13:
			{
				define_as_statement(_t);
				_t = _retTree;
				break;
			}
			case 14:
			{
				define_as_computed_statement(_t);
				_t = _retTree;
				break;
			}
			case 17:
			{
				user_defined_statement(_t);
				_t = _retTree;
				break;
			}
			case 18:
			{
				as_computed_user_defined_statement(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				package_statement(_t);
				_t = _retTree;
				break;
			}
			case 20:
			{
				port_attribute_statement(_t);
				_t = _retTree;
				break;
			}
			case 21:
			{
				regular_import_statement(_t);
				_t = _retTree;
				break;
			}
			case 22:
			{
				cyclic_import_statement(_t);
				_t = _retTree;
				break;
			}
			case 23:
			{
				verilog_import_statement(_t);
				_t = _retTree;
				break;
			}
			case 26:
			{
				annotation_statement(_t);
				_t = _retTree;
				break;
			}
			case 27:
			{
				type_statement(_t);
				_t = _retTree;
				break;
			}
			case 28:
			{
				struct_statement(_t);
				_t = _retTree;
				break;
			}
			case 29:
			{
				unit_statement(_t);
				_t = _retTree;
				break;
			}
			case 30:
			{
				interface_statement(_t);
				_t = _retTree;
				break;
			}
			case 31:
			{
				interface_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				extend_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 37:
			{
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			}
			case 38:
			{
				extend_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 41:
			{
				sequence_statement(_t);
				_t = _retTree;
				break;
			}
			case 42:
			{
				sequence_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 43:
			{
				c_routine_statement(_t);
				_t = _retTree;
				break;
			}
			case 44:
			{
				c_export_statement(_t);
				_t = _retTree;
				break;
			}
			case 45:
			{
				method_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 46:
			{
				verilog_time_statement(_t);
				_t = _retTree;
				break;
			}
			case 47:
			{
				vhdl_time_statement(_t);
				_t = _retTree;
				break;
			}
			case 48:
			{
				vhdl_object(_t);
				_t = _retTree;
				break;
			}
			case 49:
			{
				numeric_type_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				method_export_statement(_t);
				_t = _retTree;
				break;
			}
			case 82:
			case 85:
			case 86:
			case 89:
			case 95:
			case 96:
			case 97:
			case 98:
			case 99:
			{
				simulator_member(_t);
				_t = _retTree;
				break;
			}
			case 413:
			{
				struct_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 414:
			{
				unit_template_statement(_t);
				_t = _retTree;
				break;
			}
			case 415:
			{
				AST tmp24_AST_in = _t;
				match(_t,415);
				// This token type has no rule of its own; it is matched and skipped.
				_t = _t.getNextSibling();
				break;
			}
			case 427:
			{
				sln_preproc_trace_table_statement(_t);
				_t = _retTree;
				break;
			}
			case 430:
			{
				sln_const_statement(_t);
				_t = _retTree;
				break;
			}
			case 431:
			{
				sln_token_statement(_t);
				_t = _retTree;
				break;
			}
			case 433:
			{
				sln_component_statement(_t);
				_t = _retTree;
				break;
			}
			case 435:
			{
				sln_action(_t);
				_t = _retTree;
				break;
			}
			case 465:
			{
				sln_table_define_statement(_t);
				_t = _retTree;
				break;
			}
			case 467:
			{
				sdl_role_statement(_t);
				_t = _retTree;
				break;
			}
			case 468:
			{
				sdl_agent_statement(_t);
				_t = _retTree;
				break;
			}
			case 469:
			{
				sdl_scenario_statement(_t);
				_t = _retTree;
				break;
			}
			case 492:
			{
				sln_function_statement(_t);
				_t = _retTree;
				break;
			}
			case 502:
			{
				sdl_tool_define_statement(_t);
				_t = _retTree;
				break;
			}
			case 503:
			{
				sdl_tool_direct_execution_statement(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final void encrypted_module(AST _t) throws RecognitionException {

		AST encrypted_module_AST_in = _t;

		try {      // for error handling
			AST tmp94_AST_in = _t;
			match(_t,7);
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					 
					// Encrypted modules have no children to walk, so the module is recorded in one
					// call and no end call is needed.
					module = project.encryptedModule(parserPath, clusterIndex, moduleIndex, endLine, endColumn, inTop, importedByTestPath);
					
				} catch (Exception ex) { userExceptionHandler(ex); }
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	public final void interface_statement(AST _t) throws RecognitionException {

		AST interface_statement_AST_in = _t;

		// Defaults to 16; a preceding encapsulation token changes it to 8.
		int scopeType = 16;
		final boolean[] opened = new boolean[1];
		Runnable onRevert = null;
		if (inputState.guessing() == 0) {
          // Ends the interface scope once the rule is done, if it was started.
          onRevert = new Runnable() {
            public void run() {
              if (opened[0]) {
                project.endLikeStruct(); 
              }
            }
          };
        }
		
		try {      // for error handling
			AST tmp25_AST_in = _t;
			AST defNode = _t==ASTNULL ? null : _t;
			match(_t,30);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// An identifier token here means there is no encapsulation prefix, so the default
			// scope type is kept.
			case 293:
			{
				break;
			}
			case 361:
			{
				statement_encap(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						
							scopeType = 8;
						
					} catch (Exception ex) { userExceptionHandler(ex); }
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			AST tmp55_AST_in = _t;
			AST nameNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The list of implemented types is walked but discarded; it never reaches the
			// WrapperLikeStruct, which is given null in its place.
			case 33:
			{
				implementing(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing()==0) {
               // A missing definition or name node leaves the interface unopened, and its members
               // are still walked below.
               if (defNode != null && nameNode != null) {
               try {
               	
               	String name = nameNode.getText();
               	
               	// Start position comes from the name node; the end position comes from the
               	// definition node's "endLineInfo" meta entry.
               	LineInfo li = lineInfoOf(nameNode);
               	LineInfo endLi = adjustLineInfo(parseLineInfo(
               										   ((EAST)defNode).getMeta("endLineInfo")));
               	
               	CommentBlock commentBlock = getCommentAtLine(li, 0, true, li, false);
               					
               	WrapperLikeStruct likeStruct = new WrapperLikeStruct(name, 
               																												null,
               																												null,
               																												null,
               																												false,
               																												false,
               																												li,
               																												endLi, scopeType, commentBlock, ((EAST)nameNode).getReparseStack());
                                               
               																												
               				RfProject.ElementContainer container = project.startLikeInterface(likeStruct);
               				// Set only after startLikeInterface returns, so endLikeStruct in the
               				// finally block is balanced with a real start.
               				opened[0] = true;
               				((EAST) defNode).transientScope = (container == null)? null : container.def;
               				((EAST) nameNode).transientResult = (container == null)? null : container.element;
               				
		        } catch (Exception ex) { userExceptionHandler(ex); }
               	
               }
}
			// Members are walked while the interface scope is open, so they are recorded inside
			// it.
			interface_member_block(_t);
			_t = _retTree;
			_t = tmp25_AST_in;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
  			if ( onRevert != null ) {
  			onRevert.run();
  		    }

		}
		_retTree = _t;
	}


	public final void statement_encap(AST _t) throws RecognitionException {

		AST statement_encap_AST_in = _t;

		try {      // for error handling
			AST tmp56_AST_in = _t;
			match(_t,361);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
	}


	/**
	 * Returns the implemented types in source order; at least one entry is required, or no viable
	 * alternative is raised.
	 */
	public final List<WrapperType>  implementing(AST _t) throws RecognitionException {
		 List<WrapperType> result = new ArrayList<WrapperType>(); 
		
		AST implementing_AST_in = _t;

		WrapperType type = null;
		
		try {      // for error handling
			AST __t43 = _t;
			AST tmp57_AST_in = _t;
			match(_t,33);
			_t = _t.getFirstChild();
			{ // ( ... )+
			// Counts alternatives matched so far, so the one-or-more loop can fail on an empty
			// list but stop normally after one match.
			int _cnt42=0;
			_loop42:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 293:
				{
					AST tmp58_AST_in = _t;
					AST intf = _t==ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							if (intf != null) {
							                   type = new WrapperType();
							                   type.baseName = intf.getText();
							                   result.add(type);
							                 }
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 409:
				{
					// The type object is created before the sub-rule fills it in; while guessing
					// it stays null and is passed as null.
					if ( inputState.guessing()==0 ) {
						try {
							type = new WrapperType();
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					qualified_type_1(_t,type, 2);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
								result.add(type);
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 410:
				{
					AST tmp59_AST_in = _t;
					AST voidType = _t==ASTNULL ? null : _t;
					match(_t,410);
					_t = _t.getNextSibling();
					if ( inputState.guessing()==0 ) {
						try {
							
						// This alternative builds a type but never adds it to the result.
						type = new WrapperType();
						type.baseType = 10;
						if (voidType != null) {
						    type.baseName = voidType.getText(); 
						}   
						
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 412:
				{
					if ( inputState.guessing()==0 ) {
						try {
							type = new WrapperType();
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					template_instance_1(_t, type);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							result.add(type);
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				default:
				{
					// A token that fits none of the alternatives ends the loop only after at least
					// one match.
					if ( _cnt42>=1 ) { break _loop42; } else {throw getNoViableAltException(_t);}
				}
				}
				_cnt42++;
			} while (true);
			}
			_t = __t43;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		_retTree = _t;
		return result;
	}


	public final void interface_template_statement(AST _t) throws RecognitionException {

		AST interface_template_statement_AST_in = _t;

		 // Same scope-type rule as a plain interface, plus the template parameters read after the
		 // name.
		 int scopeType = 16; ArrayList<WrapperParam> templateParams = null;
		final boolean[] opened = new boolean[1];
		Runnable onRevert = null;
		if (inputState.guessing() == 0) {
          // Ends the interface scope once the rule is done, if it was started.
          onRevert = new Runnable() {
            public void run() {
              if (opened[0]) {
                project.endLikeStruct(); 
              }
            }
          };
        }
		
		try {      // for error handling
			AST tmp60_AST_in = _t;
			AST defNode = _t==ASTNULL ? null : _t;
			match(_t,31);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				break;
			}
			case 361:
			{
				statement_encap(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						
							scopeType = 8;
						
					} catch (Exception ex) { userExceptionHandler(ex); }
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			AST tmp66_AST_in = _t;
			AST nameNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			templateParams=template_parameters_1(_t);
			_t = _retTree;
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 33:
			{
				implementing(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing()==0) {
               if (defNode != null && nameNode != null) {
               try {
               	
               	String name = nameNode.getText();
               	
               	LineInfo li = lineInfoOf(nameNode);
               	LineInfo endLi = adjustLineInfo(parseLineInfo(
               										   ((EAST)defNode).getMeta("endLineInfo")));
               	
               	CommentBlock commentBlock = getCommentAtLine(li, 0, true, li, false);
               
               	// Unlike the plain interface, this passes the template parameters and true for the
               	// sixth argument.
               	WrapperLikeStruct likeStruct = new WrapperLikeStruct(name, 
               																												templateParams,
               																												null,
               																												null,
               																												false,
               																												true,
               																												li,
               																												endLi, scopeType, commentBlock, ((EAST)nameNode).getReparseStack());
               																												
				RfProject.ElementContainer container = project.startLikeInterface(likeStruct);
               				      opened[0] = true;
               				((EAST) defNode).transientScope = (container == null)? null : container.def;
               				((EAST) nameNode).transientResult = (container == null)? null : container.element;
               				
               	
		        	} catch (Exception ex) { userExceptionHandler(ex); }
               }
               }
			interface_member_block(_t);
			_t = _retTree;
			_t = tmp60_AST_in;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
  			if ( onRevert != null ) {
  			onRevert.run();
  		    }

		}
		_retTree = _t;
	}


	/**
	 * Returns null, not an empty list, when no template parameter is present; callers must handle
	 * null.
	 */
	public final ArrayList<WrapperParam>  template_parameters_1(AST _t) throws RecognitionException {
		 ArrayList<WrapperParam> params = null;
		
		AST template_parameters_1_AST_in = _t;

		try {      // for error handling
			{ // ( ... )*
			loop46:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 410:
				{
					WrapperParam param = template_param_type(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							
							// The list is created lazily, so the null result for zero parameters
							// is kept.
							if (params == null) {
							    params = new ArrayList<WrapperParam>(); 
							}					
							params.add(param);
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				case 411:
				{
					WrapperParam param = template_param_exp(_t);
					_t = _retTree;
					if ( inputState.guessing()==0 ) {
						try {
							
							if (params == null) {
							    params = new ArrayList<WrapperParam>(); 
							}					
							params.add(param);
							
						} catch (Exception ex) { userExceptionHandler(ex); }
					}
					break;
				}
				default:
				{
					// Any other token ends the parameter list without consuming it, so the caller
					// reads it next.
					break loop46;
				}
				}
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// No parent node is restored here, as the parameters are siblings in the caller's child
		// list; _retTree points to the first node after them.
		_retTree = _t;
		return params;
	}


    public final void annotation_statement(AST _t) throws RecognitionException {

        AST annotation_statement_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        // One-element array so the anonymous finalizer can see a flag set later; it stays false
        // until the container is opened, so endLikeStruct runs only after a matching start call
        // succeeded.
        final boolean[] round_block_required = new boolean[1];

        // During syntactic guessing no finalizer is built and no project calls happen; a guess
        // must leave the project model untouched.
        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }

        try {      // for error handling
            AST root = _t;
            AST annotation_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 26);
            _t = _t.getFirstChild();
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;


            if (inputState.guessing() == 0) {


                try {
                    // A null AST or name means nothing usable was matched; no container is opened
                    // and the flag stays false, so the finalizer does nothing.
                    if (annotation_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) annotation_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, false);
                        RfProject.ElementContainer container = project.startAnotation(name, li, endLi, cb, ((EAST) nameNode).getReparseStack());
                        // Set only after startAnotation returns; if it throws, the handler below
                        // swallows the exception and no end call is made for an element that was
                        // never started.
                        round_block_required[0] = true;
                        ((EAST) annotation_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    // Errors while building the model are handed off so the tree walk itself keeps
                    // going.
                    userExceptionHandler(e);
                }


            }
            // Members are walked after the container is opened, so they are attached to this
            // annotation; moving this call above the start call would add them to the enclosing
            // scope.
            struct_member_block(_t);
            // Resets to the statement node itself and steps to its sibling, so the caller
            // continues after the whole subtree regardless of how far the children were consumed.
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // Outside guessing the error is reported and the walk skips to the next sibling so
            // later statements are still processed; inside guessing it is rethrown so the caller
            // can reject this alternative.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            // Runs even when a RecognitionException is reported or rethrown, so every opened
            // container is closed exactly once and nesting in the project stays balanced.
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }


    public final void struct_statement(AST _t) throws RecognitionException {

        AST struct_statement_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        // 16 is the modifier used when no encapsulation prefix is present; a leading
        // statement_encap changes it to 8.
        int modified = 16;


        WrapperType base = new WrapperType();

        // SLN modules default to the SLN base struct, except for paths containing "__etools__sn"
        String default_struct_base = "any_struct";

        // For SLN modules the default base differs, unless the parser path contains
        // "__etools__sn", which falls back to "any_struct".
        if (this.module != null && this.module.isSLN()) {
            default_struct_base = "sln_user_struct";

            if (this.parserPath != null) {
                // toString is checked for null before contains is called on it.
                if (this.parserPath.toString() != null) {
                    if (this.parserPath.toString().contains("__etools__sn")) {
                        default_struct_base = "any_struct";
                    }
                }
            }
        }

        // This default is kept only when no like clause follows; a like clause replaces the whole
        // base object.
        base.baseName = default_struct_base;

        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST struct_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 28);
            _t = _t.getFirstChild();
            // A missing child is turned into ASTNULL so the switch can read a type and report a
            // no-viable-alternative error instead of throwing a NullPointerException.
            if (_t == null) {
                _t = ASTNULL;
            }

            // 361 is an optional encapsulation prefix and 293 means the name follows directly; any
            // other token is a syntax error.
            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                // The optional like clause is 32; 33 and 51 are the tokens that may follow when it
                // is absent.
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                // The optional implementing clause is 33; 51 is the only other token accepted
                // here.
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {

                try {
                    if (struct_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) struct_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, true);


                        // The chosen default base is recorded on the name node even when a like
                        // clause overrode it, so later stages can see which implicit parent
                        // applied.
                        if (this.module != null && this.module.isSLN())
                            ((EAST) nameNode).addMeta("any_or_sln_parent", default_struct_base);

                        //add specific info in case is non terminal type
                        // this will force parent class type to be like ntv
                        if (((EAST) struct_statement_AST).getMeta("non_terminal") != null) {
                            // A non_terminal marker overrides any like clause and the default,
                            // forcing the base to "ntv" in package "main".
                            base.baseName = "ntv";
                            base.packageName = "main";
                        }

                        // The two false flags mark a plain struct: not a unit and not a template;
                        // parameters are null for the same reason.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, null, base.baseName, base.packageName, false, false, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) struct_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }


            }
            // Members are walked inside the open struct scope, so they become children of this
            // struct.
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }


    /**
     * Returns the base named in a like clause, with a fresh WrapperType on every call; on a
     * reported error the partly filled value is still returned.
     */
    public final WrapperType like(AST _t) throws RecognitionException {
        WrapperType value = new WrapperType();

        AST like_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam remains = null;

        try {      // for error handling
            AST root = _t;
            match(_t, 32);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }

            // The base may be a plain identifier (293), a qualified type (409), a class name token
            // (410) or a template instance (412); each fills a different part of value.
            switch (_t.getType()) {
                case 293: {
                    AST nameNode = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;


                    if (inputState.guessing() == 0) {


                        try {
                            if (nameNode != null) {
                                value.baseName = nameNode.getText();

                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }


                    }
                    break;
                }
                case 409: {
                    // The qualified type is written straight into value; the 2 is passed through
                    // unchanged.
                    qualified_type_1(_t, value, 2);
                    _t = _retTree;
                    break;
                }
                case 410: {
                    // The node is kept before match advances past it, because its text is read
                    // afterwards.
                    AST class_name_identifier = _t;
                    match(_t, 410);
                    _t = _t.getNextSibling();

                    if (inputState.guessing() == 0) {


                        try {
                            // Only this alternative sets baseType, to 10; the others leave the
                            // default.
                            value.baseType = 10;
                            if (class_name_identifier != null) {
                                value.baseName = class_name_identifier.getText();

                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }


                    }
                    break;
                }
                case 412: {
                    template_instance_1(_t, value);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }

            // Goes back to the like node before stepping, so the caller resumes after the whole
            // clause.
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;

        return value;
    }


    /**
     * Same as struct_statement with template parameters, but the default base is always
     * "any_struct" and the SLN rule is not applied.
     */
    public final void struct_template_statement(AST _t) throws RecognitionException {

        AST struct_template_statement_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        int modified = 16;

        ArrayList<WrapperParam> param_list = null;

        WrapperType base = new WrapperType();
        base.baseName = "any_struct";

        WrapperType current_base = null;

        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST struct_template_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 413);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            // Parameters are read right after the name and before like or implementing, matching
            // the child order of the tree.
            param_list = template_parameters_1(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {


                try {
                    if (struct_template_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) struct_template_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, false);

                        // The second flag true marks a template and the parameter list is passed
                        // on; the unit flag stays false.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, param_list, base.baseName, base.packageName, false, true, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) struct_template_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }

            }
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }


    /**
     * Unit counterpart of struct_statement: default base "any_unit", and no SLN or non_terminal
     * handling.
     */
    public final void unit_statement(AST _t) throws RecognitionException {

        AST unit_statement_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        int modified = 16;
        WrapperType base = new WrapperType();
        base.baseName = "any_unit";
        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST unit_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 29);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }

            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {


                try {
                    if (unit_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) unit_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, true);

                        // The first flag true marks a unit; the template flag stays false and
                        // there are no parameters.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, null, base.baseName, base.packageName, true, false, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) unit_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }

            }
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }


    /**
     * Unit template: default base "any_unit", with template parameters read before the optional
     * like clause.
     */
    public final void unit_template_statement(AST _t) throws RecognitionException {

        AST unit_template_statement_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam param = null;
        WrapperParam remains = null;
        final boolean[] round_block_required = new boolean[1];
        int modified = 16;
        ArrayList<WrapperParam> param_list = null;
        WrapperType base = new WrapperType();
        base.baseName = "any_unit";

        WrapperType current_base = null;
        if (inputState.guessing() == 0) {
            finalizeElement = new Runnable() {
                @Override
                public void run() {
                    if (round_block_required[0]) {
                        project.endLikeStruct();
                    }
                }
            };
        }
        try {      // for error handling
            AST root = _t;
            AST unit_template_statement_AST = (_t == ASTNULL) ? null : _t;
            match(_t, 414);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 361: {
                    statement_encap(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        modified = 8;
                    }
                    break;
                }
                case 293: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            AST nameNode = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            param_list = template_parameters_1(_t);
            _t = _retTree;
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 32: {
                        base = like(_t);
                        _t = _retTree;
                        break;
                    }
                    case 33:
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            {
                switch (_t.getType()) {
                    case 33: {
                        implementing(_t);
                        _t = _retTree;
                        break;
                    }
                    case 51: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }

            if (inputState.guessing() == 0) {


                try {
                    if (unit_template_statement_AST != null && nameNode != null) {


                        String name = nameNode.getText();
                        LineInfo li = lineInfoOf(nameNode);
                        LineInfo endLi = parseLineInfo(((EAST) unit_template_statement_AST).getMeta("endLineInfo"));
                        endLi = adjustLineInfo(endLi);
                        CommentBlock cb = getCommentAtLine(li, 0,
                                true, li, false);

                        // Both flags are true: this is a unit and a template.
                        RfProject.ElementContainer container = project.startLikeStruct(new WrapperLikeStruct(name, param_list, base.baseName, base.packageName, true, true, li, endLi, modified, cb, ((EAST) nameNode).getReparseStack()));
                        round_block_required[0] = true;
                        ((EAST) unit_template_statement_AST).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;

                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }

            }
            struct_member_block(_t);
            _t = root;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        _retTree = _t;
    }


    /**
     * Builds one template parameter from a 410 node whose optional child gives its type; the name
     * comes from the 410 node itself.
     */
    public final WrapperParam template_param_type(AST _t) throws RecognitionException {
        WrapperParam value = new WrapperParam();

        AST template_param_type_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalizeElement = null;
        WrapperParam remains = null;
        value.typeValue = new WrapperType();

        try {      // for error handling
            AST root = _t;
            AST paramNode = (_t == ASTNULL) ? null : _t;
            match(_t, 410);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }

            // 3 means there are no children and the type is left empty; the listed tokens are the
            // ones that can start a type.
            switch (_t.getType()) {
                case 35:
                case 40:
                case 293:
                case 324:
                case 325:
                case 326:
                case 327:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 379:
                case 409:
                case 410:
                case 412:
                case 418: {
                    {
                        type_1(_t, value.typeValue);
                        _t = _retTree;
                    }
                    break;
                }
                case 3: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }

            // The walk moves past the parameter before value is filled in, so paramNode has to be
            // captured first.
            _t = root;
            _t = _t.getNextSibling();


            if (inputState.guessing() == 0) {
                {


                    try {
                        if (paramNode != null) {
                            // Every parameter built here gets kind MODE_NONE; KIND_VALUE is never
                            // assigned in this method.
                            value.kind = MODE_NONE;
                            value.name = paramNode.getText();
                            value.line = lineInfoOf(paramNode);


                        }
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }

                }
            }

        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                throw ex;
            }
        } finally {
            if (finalizeElement != null) {
                finalizeElement.run();
            }
        }
        // On a reported error value may hold only its type and default fields, with no name or
        // line set.
        _retTree = _t;

        return value;
    }


	private static final String CURRENT_ITEM_DESCRIPTION = "Variable referring to the current item.";


	public final  WrapperParam  template_param_exp(AST _t) throws RecognitionException {
		WrapperParam wrapperParam = null;
		
		wrapperParam = new WrapperParam();
		
		AST expression = null;
		Runnable ruleEndTasks = null;
		AST templateParamExp = null;
		wrapperParam.typeValue = new WrapperType();
		
		try {      // for error handling
			AST ruleRoot = _t;
			templateParamExp = (_t==ASTNULL) ? null : _t;
			match(_t,411);
			_t = _t.getFirstChild();
		{
			if (_t == null) _t = ASTNULL;
			// The first child is optional: a 110 node is taken as the parameter type, and any
			// token that can start an expression is left for the next block without being
			// consumed.
			switch ( _t.getType()) {
			case 110:
			{
				param_exp_type(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 183: case 184: case 188: case 189:
			case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
			case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
			case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
			case 241: case 242: case 243: case 244: case 245: case 246:
			case 251: case 252: case 256:
			case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
			case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
			case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
			case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
			case 321: case 322: case 323:
			case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 183: case 184: case 188: case 189:
			case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
			case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
			case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
			case 241: case 242: case 243: case 244: case 245: case 246:
			case 251: case 252: case 256:
			case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
			case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
			case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
			case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
			case 321: case 322: case 323:
			case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
			{
				expression = (_t==ASTNULL) ? null : _t;
				expr(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					
					try {
						
						// The parameter value is taken from the expression node's "text" metadata
						// and stays null when no expression node was matched.
						wrapperParam.typeValue.name =  (expression == null ? null : ((EAST)expression).getMeta("text"));
						
					} catch (Exception e) { userExceptionHandler(e); }
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		// Returning to the rule root and stepping to its sibling makes _retTree point past the
		// whole subtree, whatever the children consumed.
		_t = ruleRoot;
		_t = _t.getNextSibling();
		if ( inputState.guessing()==0 ) {
			
			try {
				
				if (templateParamExp != null){
					
					// Only a matched 411 root is recorded as a value parameter; its name and line
					// come from that root node.
					wrapperParam.kind = KIND_VALUE;
				
					wrapperParam.name = templateParamExp.getText();
					wrapperParam.line = lineInfoOf(templateParamExp);
					
				}
				  	
			} catch (Exception e) { userExceptionHandler(e); }
		}
		}
		catch (RecognitionException ex) {
			// Outside guessing the error is reported and walking resumes at the next sibling;
			// while guessing, the exception is rethrown so the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
		return wrapperParam;
	}

	
	public final  void qualified_type_1(AST _t,
		WrapperType nestedType, int baseType
	) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST package_name = null;
		AST elaborated_type_name = null;
		AST qualified_type = null;
		try {      // for error handling
			AST ruleRoot = _t;
			qualified_type = (_t==ASTNULL) ? null : _t;
			match(_t,409);
			_t = _t.getFirstChild();
			package_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			elaborated_type_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				
				try {
					
					// All three nodes must be present; on a recovered error one of them may be
					// null and the type is left unchanged.
					if(elaborated_type_name != null && package_name != null && qualified_type != null){
					
						nestedType.packageName = package_name.getText();
					 	nestedType.baseName = elaborated_type_name.getText();
					 	nestedType.baseType = baseType;
					 	nestedType.line = lineInfoOf(elaborated_type_name);
					 	
					 	// The definition joins package and type name with "::", e.g. package "p"
					 	// and type "t" give "p::t".
					 	nestedType.def =  nestedType.packageName + "::" + nestedType.baseName;
					 	
					 	((EAST)qualified_type).setLine(package_name.getLine());
					 	((EAST)qualified_type).setOffset(((EAST)package_name).getOffset());
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void template_instance_1(AST _t,
		WrapperType wrapperType
	) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST templateInstance = null;
		AST typeId=null;
		try {      // for error handling
			{
				AST ruleRoot = _t;
				templateInstance = (_t==ASTNULL) ? null : _t;
				match(_t,412);
				_t = _t.getFirstChild();
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 293:
					{
						typeId = (_t==ASTNULL) ? null : _t;
						identifier(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							
							try {
								wrapperType.baseName =  (typeId == null ? null : typeId.getText() );
								
							} catch (Exception e) { userExceptionHandler(e); }
						}
						break;
					}
					case 409:
					{
						// The 2 passed here becomes the baseType of the nested type in
						// qualified_type_1.
						qualified_type_1(_t,wrapperType, 2);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					int paramCount=0;
					// At least one template parameter is required: an unknown token ends the loop
					// only after one or more parameters were walked, otherwise it is a parse
					// error.
					paramLoop:
					do {
						if (_t == null) _t = ASTNULL;
						switch ( _t.getType()) {
						case 410:
						{
							template_param_type(_t);
							_t = _retTree;
							break;
						}
						case 411:
						{
							template_param_exp(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							if ( paramCount>=1 ) { break paramLoop; } else {throw getNoViableAltException(_t);}
						}
						}
						
						paramCount++;
					} while (true);
				}
				_t = ruleRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					try {
						
						if(templateInstance != null){
							
							// Any template instance overrides the base type set for the name above
							// with 9 and takes its definition from the node's "type" metadata.
							wrapperType.baseType = 9;
							
							wrapperType.def = ((EAST)templateInstance).getMeta("type");
								
							wrapperType.line = lineInfoOf(templateInstance);
						}
						  	
					} catch (Exception e) { userExceptionHandler(e); }
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sln_const_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sln_const = null;
		AST sln_const_member_name = null;
		
		WrapperType fieldType = new WrapperType();
		
		try {      // for error handling
			AST ruleRoot = _t;
			sln_const = (_t==ASTNULL) ? null : _t;
			match(_t,430);
			_t = _t.getFirstChild();
			sln_const_member_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			field_type_1(_t,fieldType);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				
				try {
					
					if(sln_const != null && sln_const_member_name != null){
						
						fieldType.line = lineInfoOf(sln_const_member_name);
						
						fieldType.comment = getCommentAtLine(fieldType.line, 0, true, fieldType.line,true);
						
						fieldType.def = (((EAST)sln_const).getMeta("type"));
						
						// When field_type_1 filled only name, the base name falls back to it so
						// the registered type always has one.
						if(fieldType.baseName == null)
							fieldType.baseName = fieldType.name;
						
						// The project may return null; the transient fields on the nodes are then
						// cleared instead of throwing.
						RfProject.ElementContainer fieldContainer = 
						  	   				project.startSLNConstStatement(sln_const_member_name.getText(), fieldType, 
							  	   				  	((EAST)sln_const_member_name).getReparseStack());
						
						((EAST)sln_const_member_name).transientResult = (fieldContainer == null ? null : fieldContainer.element);
						((EAST)sln_const_member_name).transientScope = (fieldContainer == null ? null : fieldContainer.def);
						((EAST)sln_const).transientScope = (fieldContainer == null ? null : fieldContainer.def);
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void field_type_1(AST _t,
		WrapperType nestedType
	) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			AST ruleRoot = _t;
			match(_t,60);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					type_1(_t,nestedType);
					_t = _retTree;
					break;
				}
				case 61:
				{
					sized_list_type_1(_t,nestedType);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sln_token_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sln_token_1 = null;
		AST sln_token_2 = null;
		
		// The value 16 is passed unchanged as extraFlags to WrapperLikeStruct.
		int extraFlags = 16; 
		WrapperType nestedType = new WrapperType(); nestedType.baseName = "sln_token";
		
		// The flag is a one-element array so the anonymous Runnable can read a value set later in
		// the try block; project.endLikeStruct() runs in finally only if startSLNToken was
		// reached, so a parse error before registration never closes a scope that was not opened.
		final boolean[] hasRegistered = new boolean[1];
		
		// The end task exists only outside guessing mode, so no project scope is closed during
		// syntactic predicates; while guessing, nothing is registered either.
		if(inputState.guessing() == 0)
			ruleEndTasks = new Runnable() {
				@Override
			public void run() { 
				if(hasRegistered[0])
					project.endLikeStruct();
			}
		};
		
		try {      // for error handling
			AST ruleRoot = _t;
			sln_token_1 = (_t==ASTNULL) ? null : _t;
			match(_t,431);
			_t = _t.getFirstChild();
			sln_token_2 = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 32:
				{
					nestedType = like(_t);
					_t = _retTree;
					break;
				}
				case 51:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if ( inputState.guessing()==0 ) {
				
				try {
					
					String name = null;
					LineInfo nameLinePos = null;
					LineInfo lastLinePos = null;
					CommentBlock comment;
					
					if (sln_token_1 != null && sln_token_2 != null){
					
						name = sln_token_2.getText(); 
						nameLinePos = lineInfoOf(sln_token_2);
						// The end position comes from the "endLineInfo" metadata of the statement
						// node and is passed through adjustLineInfo before use.
						lastLinePos = adjustLineInfo(parseLineInfo(((EAST)sln_token_1).getMeta("endLineInfo")));
				   		comment = getCommentAtLine(nameLinePos, 0, true,
				        nameLinePos, false);
				   		
				   		
				   		// The like clause, when present, replaces nestedType, so the base name
				   		// "sln_token" set above is the default only when no like clause follows.
				   		WrapperLikeStruct structSln = new WrapperLikeStruct(name, null,
								nestedType.baseName,  
								nestedType.packageName, false,
								false, nameLinePos, lastLinePos,
								extraFlags, comment, ((EAST)sln_token_2).getReparseStack());
				   		
				   		RfProject.ElementContainer slnContainer = project.startSLNToken(structSln);
				   		
				   		// Set right after startSLNToken returns, even when it returns null, so the
				   		// matching endLikeStruct always follows a start call; an exception thrown
				   		// inside startSLNToken leaves the flag false.
				   		hasRegistered[0] = true;
				   		
				   		((EAST)sln_token_2).transientResult = (slnContainer == null ? null : slnContainer.element );
				   		((EAST)sln_token_1).transientScope = (slnContainer == null ? null : slnContainer.def );
				   		
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
			// The member block is walked after the token is registered with the project, so
			// members nested in it land inside this scope until the finally block ends it.
			sln_token_member_block(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sln_token_member_block(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			{
				AST ruleRoot = _t;
				match(_t,51);
				_t = _t.getFirstChild();
				do {
					if (_t == null) _t = ASTNULL;
					// Members are walked while the current token is in _tokenSet_3; an empty block
					// or any other token ends the loop without an error.
					if (!_tokenSet_3.member(_t.getType())) {
						break;
					}
					sln_token_member(_t);
					_t = _retTree;
				} while (true);
				_t = ruleRoot;
				_t = _t.getNextSibling();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sln_component_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sln_component = null;
		AST sln_component_name = null;
		
		int extraFlags = 16; 
		WrapperType nestedType = new WrapperType(); nestedType.baseName = "sln_component";
		
		// Same pairing as in sln_token_statement: endLikeStruct runs in finally only when
		// startSLNComponent was called.
		final boolean[] hasRegistered = new boolean[1];
		
		if(inputState.guessing() == 0)
			ruleEndTasks = new Runnable() {
				@Override
			public void run() { 
				if(hasRegistered[0])
					project.endLikeStruct();
			}
		};
		
		try {      // for error handling
			AST ruleRoot = _t;
			sln_component = (_t==ASTNULL) ? null : _t;
			match(_t,433);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// The abstract marker is optional; without it the component name identifier
				// follows directly.
				case 428:
				{
					sln_abstract(_t);
					_t = _retTree;
					break;
				}
				case 293:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			sln_component_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 32:
				{
					nestedType = like(_t);
					_t = _retTree;
					break;
				}
				case 51:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if ( inputState.guessing()==0 ) {
				
				try {
					
					String name = null;
					LineInfo nameLinePos = null;
					LineInfo lastLinePos = null;
					CommentBlock comment;
					
					if(sln_component != null && sln_component_name != null){
						
						name = sln_component_name.getText();
						
				   		nameLinePos = lineInfoOf(sln_component_name);
				   		
				   		lastLinePos = adjustLineInfo(parseLineInfo(((EAST)sln_component).getMeta("endLineInfo")));
				   		
				   		comment = getCommentAtLine(nameLinePos, 0, true,
				                nameLinePos, false);
				   		
				   		
				   		WrapperLikeStruct structSln = new WrapperLikeStruct(name, null,
								nestedType.baseName,  
								nestedType.packageName, false,
								false, nameLinePos, lastLinePos,
								extraFlags, comment, ((EAST)sln_component_name).getReparseStack());
				   		
				   		
				   		RfProject.ElementContainer slnContainer = project.startSLNComponent(structSln);
				   		
				   		// Marks the component scope as opened so the finally block closes it even
				   		// if walking the member block fails.
				   		hasRegistered[0] = true;
				   		
				   		((EAST)sln_component).transientScope = (slnContainer == null ? null : slnContainer.def );
				   		
				   		((EAST)sln_component_name).transientResult = (slnContainer == null ? null : slnContainer.element );
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
			// Members are walked while the component scope is open; the scope closes in finally,
			// after the recovery in the catch block.
			sln_component_member_block(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sln_abstract(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			match(_t,428);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sln_component_member_block(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		try {      // for error handling
			{
				AST ruleRoot = _t;
				match(_t,51);
				_t = _t.getFirstChild();
				do {
					if (_t == null) _t = ASTNULL;
					// The component block uses the same member token set as token blocks, so both
					// accept the same kinds of members.
					if (!_tokenSet_3.member(_t.getType())) {
						break;
					}
					sln_component_member(_t);
					_t = _retTree;
				} while (true);
				_t = ruleRoot;
				_t = _t.getNextSibling();
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}

	
	public final  void sdl_agent_statement(AST _t) throws RecognitionException {
		
		Runnable ruleEndTasks = null;
		AST sdl_agent = null;
		AST sdl_agent_name = null;
		
		int extraFlags = 16; 
		// The default base for an agent without a like clause is "any_agent".
		WrapperType nestedType = new WrapperType(); nestedType.baseName = "any_agent";
		
		// Same pairing as for tokens and components: endLikeStruct runs only once startSDLAgent
		// has been called.
		final boolean[] hasRegistered = new boolean[1];
		
		if(inputState.guessing() == 0)
			ruleEndTasks = new Runnable() {
				@Override
			public void run() { 
				if(hasRegistered[0])
					project.endLikeStruct();
			}
		};
		
		try {      // for error handling
			AST ruleRoot = _t;
			sdl_agent = (_t==ASTNULL) ? null : _t;
			match(_t,468);
			_t = _t.getFirstChild();
			sdl_agent_name = (_t==ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 32:
				{
					nestedType = like(_t);
					_t = _retTree;
					break;
				}
				case 51:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if ( inputState.guessing()==0 ) {
				
				try {
					
					String name = null;
					LineInfo nameLinePos = null;
					LineInfo lastLinePos = null;
					CommentBlock comment;
					
					if(sdl_agent != null && sdl_agent_name != null){
						
						name = sdl_agent_name.getText();
						
				   		nameLinePos = lineInfoOf(sdl_agent_name);
				   		
				   		lastLinePos = adjustLineInfo(parseLineInfo(((EAST)sdl_agent).getMeta("endLineInfo")));
				   		
				   		comment = getCommentAtLine(nameLinePos, 0, true,
				                nameLinePos, false);
				   		
				   		WrapperLikeStruct structSln = new WrapperLikeStruct(name, null,
								nestedType.baseName,  
								nestedType.packageName, false,
								false, nameLinePos, lastLinePos,
								extraFlags, comment, ((EAST)sdl_agent_name).getReparseStack());
				   		
				   		RfProject.ElementContainer slnContainer = project.startSDLAgent(structSln);
				   		
				   		// Marks the agent scope as opened so it is closed exactly once in finally.
				   		hasRegistered[0] = true;
				   		
				   		((EAST)sdl_agent).transientScope = (slnContainer == null ? null : slnContainer.def );
				   		
				   		((EAST)sdl_agent_name).transientResult = (slnContainer == null ? null : slnContainer.element );
					}
					  	
				} catch (Exception e) { userExceptionHandler(e); }
			}
			// Agent members are walked inside the open agent scope.
			sdl_agent_member_block(_t);
			_t = _retTree;
			_t = ruleRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if ( ruleEndTasks != null ) ruleEndTasks.run();
		}
		_retTree = _t;
	}


	public final void sdl_agent_member_block(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST blockRoot = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				// Member nodes are consumed while their type is in _tokenSet_3; the first type
				// outside the set ends the block, and an empty block is accepted.
				if ((_tokenSet_3.member(_t.getType()))) {
					sdl_agent_member(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			// After the children are walked, the cursor returns to the block root and moves to its
			// sibling, so the caller resumes after the whole block whatever the loop consumed.
			_t = blockRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// In normal walking the error is reported and the node is skipped so the walk can
			// continue. While guessing, the error is rethrown so the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			// This runs on success and after a reported error alike, so any scope that was opened
			// is always closed.
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sln_action(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "sln_action";
		boolean started[] = new boolean[1];
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		// The cleanup is built only when not guessing, so a syntactic-predicate trial run never
		// calls endSLNAction. During a trial run started[0] is never set either.
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
					project.endSLNAction();
			}
		};
		}
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,435);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			// An optional abstract marker comes first. Token 293 (the identifier) or 429 (the
			// macro) means the marker is absent.
			switch ( _t.getType()) {
			case 428:
			{
				sln_abstract(_t);
				_t = _retTree;
				break;
			}
			case 293:
			case 429:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			// An optional macro node comes next, before the identifier that names the action.
			switch ( _t.getType()) {
			case 293:
			{
				break;
			}
			case 429:
			{
				sln_macro(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// A "like" clause replaces the default base sln_action; if the next node is the member
			// block (51), the default base is kept.
			switch ( _t.getType()) {
			case 32:
			{
				baseClass=like(_t);
				_t = _retTree;
				break;
			}
			case 51:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The declaration is registered before the member block is walked, so members are
			// recorded under this action's scope.
			if (inputState.guessing()==0 && declAST != null && id_AST != null) {
				
										try
												{
															String name = id_AST.getText();
		    												LineInfo begin = lineInfoOf(id_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id_AST).getReparseStack() );

	    					 				RfProject.ElementContainer result = project.startSLNAction(data);
																				
															// Marks the scope as open even when startSLNAction
															// returns null, so endSLNAction in the finally block
															// always pairs with the start call; the member block
															// walked below lies inside this scope.
															started[0] = true;
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id_AST).transientResult = result == null ? null : result.element;
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
			sln_action_member_block(_t);
			_t = _retTree;
			_t = declRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sln_macro(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			match(_t,429);
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sln_action_member_block(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST blockRoot = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					sln_action_member(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			_t = blockRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sdl_scenario_struct_member(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "any_normal_scenario";
		baseClass.packageName = "sdl";
		boolean started[] = new boolean[1];
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
					project.endSDLScenario();
			}
		};
		}
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,469);
			_t = _t.getFirstChild();
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				
										try
												{
													if(declAST != null && id_AST != null)				
													{
														
															String name = id_AST.getText();
		    												LineInfo begin = lineInfoOf(id_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id_AST).getReparseStack() );
																	
	    					 								
	    					 				// A null second argument means no separate name
	    					 				// precedes the scenario name, unlike
	    					 				// sdl_scenario_statement.
	    					 				RfProject.ElementContainer result = project.startSDLScenario(data, null,((EAST)declAST).getMeta("sdl_inline_block"));
																				
															started[0] = true;
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id_AST).transientResult = result == null ? null : result.element;
														}
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
			sdl_scenario_member_block(_t);
			_t = _retTree;
			_t = declRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sdl_scenario_member_block(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST blockRoot = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					sdl_scenario_member(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			_t = blockRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sdl_scenario_statement(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "any_normal_scenario";
		baseClass.packageName = "sdl";
		boolean started[] = new boolean[1];
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
					project.endSDLScenario();
			}
		};
		}
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,469);
			_t = _t.getFirstChild();
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			AST id2_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				
										try
												{
													if(declAST != null && id2_AST != null && id_AST != null)				
													{
														
															String name = id2_AST.getText();
		    												LineInfo begin = lineInfoOf(id2_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id2_AST).getReparseStack() );
																	
	    					 								
	    					 				// In this form the first identifier is passed as extra
	    					 				// text to startSDLScenario, and the second identifier
	    					 				// gives the scenario's own name and position.
	    					 				RfProject.ElementContainer result = project.startSDLScenario(data, id_AST.getText(),((EAST)declAST).getMeta("sdl_inline_block"));
																				
															started[0] = true;
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id2_AST).transientResult = result == null ? null : result.element;
       					//set the scenario name result to be the enclosing agent of the scenario
       					if(result != null && result.element instanceof RfStruct)
       						((EAST) id_AST).transientResult = ((RfStruct)result.element).getSDLEnclosingAgent();
														}
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
			sdl_scenario_member_block(_t);
			_t = _retTree;
			_t = declRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void sdl_role_statement(AST _t) throws RecognitionException {
		
		int kind = 16;
		WrapperType baseClass = new WrapperType();
		baseClass.baseName = "any_role";
		baseClass.packageName = "sdl";
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,467);
			_t = _t.getFirstChild();
			AST id_AST = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// Token 3 closes the child list, so the optional second identifier is walked for
			// matching only and is never recorded.
			switch ( _t.getType()) {
			case 3:
			{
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
			// Unlike the other declarations, registration here happens after the cursor has moved
			// past the whole node. Role types open no scope, so no end call or started flag is
			// needed.
			_t = declRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				
										try
												{
													if(declAST != null && id_AST != null)
													{
															String name = id_AST.getText();
		    												LineInfo begin = lineInfoOf(id_AST);
		    												
		    												LineInfo lineInfoEnd = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
		    					 							CommentBlock comment = getCommentAtLine(begin, 0, true, begin, false);
		    					 							
															
															WrapperLikeStruct data =  new WrapperLikeStruct(
		    					 												name, 
		    					 												null, 
		    					 												baseClass.baseName,
		    					 												baseClass.packageName,
		    					 												false, 
		    					 												false, 
		    					 												begin, 
		    					 												lineInfoEnd, 
		    					 												kind, 
		    					 												comment,
		    					 												((EAST)id_AST).getReparseStack() );																	
	    					 				RfProject.ElementContainer result = project.startSDLRoleType(data);
																				
															((EAST)declAST).transientScope = result == null ? null : result.def;
	    					 				((EAST)id_AST).transientResult = result == null ? null : result.element;
														}
												}
									catch (Exception e)
												{
													userExceptionHandler(e);
												}
								
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void extend_struct_statement(AST _t) throws RecognitionException {
		
		LineInfo end = null;
		boolean started[] = new boolean[1];
		
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
				{
					nameStack.pop();
					project.endExtendStruct();
				}
			}
		};
		}
		
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,37);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				
						try
						{		
							if(declAST != null)
							{
									
		  					end = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
													
							}
						}
						catch (Exception e)
						{
		    				userExceptionHandler(e);
						}
								
			}
			// The started flag is shared with extend_struct_type, which sets it once the extension
			// is registered; the finally block here then closes the scope after the member block
			// has been walked inside it.
			extend_struct_type(_t,started,end,false);
			_t = _retTree;
			struct_member_block(_t);
			_t = _retTree;
			_t = declRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void extend_struct_type(AST _t,
		final boolean  started[], final LineInfo lineInfoEnd, final boolean isTemplate
	) throws RecognitionException {
		
		WrapperType baseId = new WrapperType();
		LineInfo begin = null;
		ArrayList<WrapperParam> templateParams = null;
		AST nameAST = null;
		
		Runnable __before = null; 
		
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,39);
			_t = _t.getFirstChild();
			String qualifier=struct_qualifier_list(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				AST id2_AST = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try
					{
						if (id2_AST != null)
						{
							nameAST = id2_AST;
							begin = lineInfoOf(id2_AST);
							baseId.baseName = id2_AST.getText();
						}
					}
					catch (Exception e)
					{
						userExceptionHandler(e);
					}
				}
				break;
			}
			// For a qualified type, qualified_type_1 fills baseId with the name and package, so
			// baseName is not set here the way it is for a plain identifier.
			case 409:
			{
				AST id3_AST = _t == ASTNULL ? null : _t;
				qualified_type_1(_t,baseId, 2);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try
					{
						if (id3_AST != null)
						{
							nameAST = id3_AST;
							begin = lineInfoOf(id3_AST);
						}
					}
					catch (Exception e)
					{
						userExceptionHandler(e);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			// Template parameters are optional; if they are absent, the next node must be the end
			// of the list (3) or an implementing clause (33).
			if (_tokenSet_6.member(_t.getType())) {
				templateParams=template_parameters_1(_t);
				_t = _retTree;
			}
			else if (_t.getType() != 3 && _t.getType() != 33) {
				throw getNoViableAltException(_t);
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 3:
			{
				break;
			}
			case 33:
			{
				implementing(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = declRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				
							try
								{
								if(nameAST != null && declAST != null)
														
								{
									// The comment is looked up with the last flag set to true,
									// which differs from the other declarations in this walker.
									CommentBlock comment = getCommentAtLine(begin, 0, true, begin, true); 
																	
									// Pushed only once a declaration has been recorded, and the
									// caller's cleanup pops it only when started[0] is true, so
									// pushes and pops stay paired; joinStack below reads the stack
									// including this entry.
									nameStack.push(qualifier);
																											
									
									boolean templatedType = isTemplate;
									
									// A type starts as templated only when isTemplate is set, and
									// any parameter whose type name does not begin with "<" marks
									// a concrete specialisation and clears it. A null or empty
									// parameter list keeps the caller's value.
									if(templateParams != null && !templateParams.isEmpty())
									{
											for (WrapperParam p : templateParams) {
													if (p.typeValue != null && p.typeValue.name != null &&
														!p.typeValue.name.startsWith("<")) // i.e. specialisation, not parameter
													templatedType = false;
											}
									}										
									WrapperExtendStruct data = new WrapperExtendStruct(
			    				 						baseId.baseName,
			    				 						baseId.packageName,
			    				 						joinStack(baseId.baseName), 
			    				 						null, 
			    				 						begin, 
			    				 						lineInfoEnd, 
			    				 						comment, 
			    				 						((EAST)declAST).getReparseStack() );
									
										
    				 			RfProject.ElementContainer result = project.startExtendStruct(data, templatedType);																	
									// Set after startExtendStruct returns, even when it returns
									// null, so the caller's cleanup still pops nameStack and calls
									// endExtendStruct; if an exception fires before this line the
									// flag stays false and nothing is popped or ended.
									started[0] = true;
									((EAST)nameAST).transientResult = result == null ? null : result.element;
															((EAST)nameAST).transientScope = result == null ? null : result.def;
	    				 			((EAST)declAST).transientResult = result == null ? null : result.element;
															((EAST)declAST).transientScope = result == null ? null : result.def;
            	}
						}
						catch (Exception e)
						{
	    				 			userExceptionHandler(e);
						}																	
	
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void extend_template_statement(AST _t) throws RecognitionException {
		
		LineInfo end = null;
		boolean started[] = new boolean[1];
		
		Runnable __before = null;
		if (inputState.guessing() == 0) {
		__before = new Runnable()
		{
			@Override
			public void run()
			{
				if (started[0])
				{
					nameStack.pop();
					project.endExtendStruct();
				}
			}
		};
		}
		
		
		try {      // for error handling
			AST declRoot = _t;
			AST declAST = _t == ASTNULL ? null : _t;
			match(_t,38);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				
				try
				{		
				if (declAST != null)
				end = adjustLineInfo(parseLineInfo(((EAST)declAST).getMeta("endLineInfo")));
													
				}
				catch (Exception e)
				{
		    	userExceptionHandler(e);
				}
								
			}
			// The same registration as extend_struct_statement, but with isTemplate true, so the
			// type counts as templated unless a parameter turns out to be a specialisation.
			extend_struct_type(_t,started,end,true);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// Token 51 is the member block itself, which means there are no conditions; token 188
			// introduces a conditions node that is walked before the block.
			switch ( _t.getType()) {
			case 51:
			{
				break;
			}
			case 188:
			{
				extend_template_conditions(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			struct_member_block(_t);
			_t = _retTree;
			_t = declRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final void extend_template_conditions(AST _t) throws RecognitionException {
		
		Runnable __before = null; 
		
		try {      // for error handling
			AST condRoot = _t;
			match(_t,188);
			_t = _t.getFirstChild();
			{
			do {
				if (_t==null) _t=ASTNULL;
				// Any number of condition expressions is accepted, including none, while the node
				// type is in _tokenSet_5.
				if ((_tokenSet_5.member(_t.getType()))) {
					expr(_t);
					_t = _retTree;
				}
				else {
					break;
				}
				
			} while (true);
			}
			_t = condRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
	}

	
	public final String  struct_qualifier_list(AST _t) throws RecognitionException {
		String qualifier = "";
		
		String user = null;
		
		Runnable __before = null; 
		
		
		try {      // for error handling
			{
			do {
				if (_t==null) _t=ASTNULL;
				// Token 40 is a single qualifier; the loop stops at the first node of any other
				// type.
				if ((_t.getType()==40)) {
					user=struct_qualifier(_t);
					_t = _retTree;
					
					if (inputState.guessing()==0) {
						
							try
							{
								// Joins qualifiers with single spaces and no leading or trailing
								// space, so two qualifiers "a" and "b" give "a b"; with no
								// qualifier nodes the result stays "".
								qualifier += qualifier.length() > 0 ? " " : "";
								qualifier += user;
						  }
					   catch (Exception e)
										{
											userExceptionHandler(e);
										}
								
					}
				}
				else {
					break;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally { 
			if (__before != null)
				__before.run();
		}
		_retTree = _t;
		return qualifier;
	}


	/**
	 * Builds the qualifier text from the tree under a node of type 40: an identifier, or TRUE or
	 * FALSE, then an optional identifier joined with a quote. For example, identifier "kind"
	 * followed by identifier "READ" yields "kind'READ". The node is moved to the line and offset
	 * of the last token read.
	 */
	public final String struct_qualifier(AST _t)
			throws antlr.RecognitionException
	{
		String extendName = "";

		try
		{
			AST root = _t;
			// The walker substitutes ASTNULL for an exhausted tree, so "out" is null exactly when
			// no node was there to match.
			AST out = _t == ASTNULL ? null : _t;
			match(_t, 40);
			_t = _t.getFirstChild();
			if (_t == null)
			{
				_t = ASTNULL;
			}
			// This switch and the one below use _t after the null-to-ASTNULL swap, so getType
			// never runs on a null reference.
			switch (_t.getType())
			{
				case 293:
				{
					AST b = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							if (out != null && b != null)
							{
								extendName = b.getText();
								((EAST) out).setLine(b.getLine());
								((EAST) out).setOffset(((EAST) b).getOffset());
							}
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				case 299:
				{
					AST c = _t;
					match(_t, 299);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0)
					{
						try
						{
							if (out != null && c != null)
							{
								extendName = "TRUE";
								((EAST) out).setLine(c.getLine());
								((EAST) out).setOffset(((EAST) c).getOffset());
							}
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				case 300:
				{
					AST c = _t;
					match(_t, 300);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0)
					{
						try
						{
							if (out != null && c != null)
							{
								extendName = "FALSE";
								((EAST) out).setLine(c.getLine());
								((EAST) out).setOffset(((EAST) c).getOffset());
							}
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				// Type 3 is the tree end that ANTLR tree parsers use, so the trailing identifier
				// is optional and extendName stays as set above.
				case 3:
				{
					break;
				}
				case 293:
				{
					AST c = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							if (out != null && c != null)
							{
								extendName += "'" + c.getText();
								((EAST) out).setLine(c.getLine());
								((EAST) out).setOffset(((EAST) c).getOffset());
							}
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			// Resets to the matched root and steps to its sibling, so the caller resumes after the
			// whole subtree, whatever the children consumed.
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex1)
		{
			// While guessing, errors must reach the enclosing syntactic predicate, so they are
			// rethrown. Otherwise the error is reported and the walk skips one sibling to recover.
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			// do nothing
		}
		_retTree = _t;
		return extendName;
	}


	/**
	 * Joins one or more consecutive qualifiers with single spaces. For example, "A" and "B'C"
	 * become "A B'C". Zero qualifiers is a recognition error.
	 */
	public final String struct_qualifier_list_2(AST _t)
			throws antlr.RecognitionException
	{
		String extendName = "";
		try
		{
			int count = 0;
			do
			{
				if (_t == null)
				{
					_t = ASTNULL;
				}
				if ((_t.getType() == 40))
				{
					String s = struct_qualifier(_t);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							// The space goes only between entries, so a single qualifier has no
							// leading blank.
							extendName += (extendName.length() > 0 ? " " : "")
									+ s;
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
				}
				else
				{
					break;
				}
				count++;
			}
			while (true);
			// The loop must match at least once, and the error is raised only after the loop so
			// that _t points at the offending node.
			if (count < 1)
			{
				throw getNoViableAltException(_t);
			}
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			// do nothing
		}
		_retTree = _t;
		return extendName;
	}


	/**
	 * A when-struct member. The struct scope opened by when_type is always closed in the finally
	 * block, even if parsing fails, so the name stack and project nesting stay balanced.
	 */
	public final void when_struct_member(AST _t)
			throws antlr.RecognitionException
	{
		Runnable finished = null;
		LineInfo endType = null;

		// A one-element array, so that when_type and the cleanup Runnable share a flag that can be
		// changed. It becomes true only after startWhenStruct succeeds, which prevents a pop or
		// end with no matching start.
		final boolean[] started = new boolean[1];
		if (inputState.guessing() == 0)
		{
			// run on 'finally'
			finished = new Runnable()
			{
				@Override
				public void run()
				{
					if (started[0])
					{
						nameStack.pop();
						project.endWhenStruct();
					}
				}
			};
		}

		try
		{
			AST root = _t;
			AST a = _t == ASTNULL ? null : _t;
			match(_t, 57);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0)
			{
				try
				{
					if (a != null)
					{
						// The end line is read from metadata on the root node before the children
						// are walked, because when_type needs it to open the scope.
						endType = adjustLineInfo(parseLineInfo(((EAST) a)
								.getMeta("endLineInfo")));
					}
				}
				catch (Exception ex2)
				{
					userExceptionHandler(ex2);
				}
			}
			// when_type must run before struct_member_block, because it opens the scope that the
			// members are added to.
			when_type(_t, started, endType);
			_t = _retTree;
			struct_member_block(_t);
			_t = _retTree;

			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			if (finished != null)
			{
				finished.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Opens a when-struct layer for the qualifier list and an optional base type. The flag
	 * started[0] tells the caller whether the layer must be closed.
	 */
	public final void when_type(AST _t, boolean[] started, LineInfo endType)
			throws antlr.RecognitionException
	{
		LineInfo typeLine = null;

		WrapperType w = new WrapperType();

		try
		{
			AST root = _t;
			AST a = _t == ASTNULL ? null : _t;
			match(_t, 58);
			_t = _t.getFirstChild();
			AST a1 = _t == ASTNULL ? null : _t;
			String extendName = struct_qualifier_list(_t);
			_t = _retTree;
			if (inputState.guessing() == 0)
			{
				try
				{
					typeLine = lineInfoOf(a1);

					// The base name defaults to the enclosing struct, so that a trailing
					// identifier equal to it is not added to the qualifier name again.
					w.baseName = project.getStructName();
				}
				catch (Exception ex2)
				{
					userExceptionHandler(ex2);
				}
			}
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 3:
				{
					break;
				}
				case 293:
				{
					AST a2 = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							if (a2 != null)
							{
								typeLine = lineInfoOf(a2);
								String identifierName = a2.getText();
								// A trailing identifier that differs from the enclosing struct
								// name counts as one more qualifier. For example, "big" with a
								// different identifier "packet" gives "big packet".
								if (w.baseName != null
										&& !w.baseName.equals(identifierName))
								{
									extendName += (extendName.length() > 0 ? " " : "")
											+ identifierName;
								}
							}
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				case 409:
				{
					AST a2 = _t == ASTNULL ? null : _t;
					qualified_type_1(_t, w, 2);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							typeLine = lineInfoOf(a2);
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			_t = root;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0)
			{
				try
				{
					if (a != null)
					{
						// The comment is looked up at typeLine, the position of the last type
						// element read, not at the root node.
						CommentBlock doc = getCommentAtLine(typeLine, 0, true,
								typeLine, false);
						// The push must come before startWhenStruct, so that joinStack sees this
						// level's name. The cleanup pops it only when started[0] is set.
						nameStack.push(extendName);
						RfStructLayer layer = project.startWhenStruct(
								new WrapperExtendStruct(w.baseName,
										w.packageName, joinStack(w.baseName),
										null, typeLine, endType, doc,
										w.reparseStack));
						started[0] = true;
						((EAST) a).transientScope = layer;
					}
				}
				catch (Exception ex2)
				{
					userExceptionHandler(ex2);
				}
			}
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			// do nothing
		}
		_retTree = _t;
	}


	/**
	 * A sequence declaration with an optional encapsulation and "using" options. seqType changes
	 * from 16 to 8 when statement_encap is present. The sequence scope is always ended in finally
	 * when it was started.
	 */
	public final void sequence_statement(AST _t)
			throws antlr.RecognitionException
	{
		Runnable finished = null;

		Map<String, WrapperType> templateTypes1 = null;
		int seqType = 16;

		final boolean[] started = new boolean[1];
		if (inputState.guessing() == 0)
		{
			// run on 'finally'
			finished = new Runnable()
			{
				@Override
				public void run()
				{
					if (started[0])
					{
						project.endSequence();
					}
				}
			};
		}
		try
		{
			AST root = _t;
			AST a = _t == ASTNULL ? null : _t;
			match(_t, 41);
			_t = _t.getFirstChild();
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 293:
				{
					break;
				}
				case 361:
				{
					statement_encap(_t);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							seqType = 8;
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			AST a1 = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 3:
				{
					break;
				}
				case 384:
				case 385:
				{
					templateTypes1 = using_list_1(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			_t = root;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0)
			{
				try
				{
					// Both the root and the name must exist. Otherwise nothing is registered and
					// started stays false, so endSequence is not called.
					if (a != null && a1 != null)
					{
						String name = a1.getText();
						Map<String, WrapperType> types = templateTypes1 == null
								? new HashMap<String, WrapperType>()
								: templateTypes1;
						LineInfo seqLine = lineInfoOf(a1);
						LineInfo endline = adjustLineInfo(parseLineInfo(((EAST) a)
								.getMeta("endLineInfo")));
						CommentBlock doc = getCommentAtLine(seqLine, 0, true,
								seqLine, true);
						// Each of the four standard option keys receives a default only when the
						// using list did not supply it. For example, sequence "foo" gets the types
						// "foo_kind" and "foo_driver", plus "any_sequence" and
						// "any_sequence_driver" in package "main".
						if (!types.containsKey("created_kind"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = name + "_kind";
							replacement.def = replacement.baseName;
							// A copy of the name node is retyped to the default name, so the
							// default type keeps the source position of the sequence name.
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("created_kind", replacement);
						}
						if (!types.containsKey("created_driver"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = name + "_driver";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("created_driver", replacement);
						}
						if (!types.containsKey("sequence_type"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = "any_sequence";
							replacement.packageName = "main";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("sequence_type", replacement);
						}
						if (!types.containsKey("sequence_driver_type"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = "any_sequence_driver";
							replacement.packageName = "main";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("sequence_driver_type",
									replacement);
						}

						RfProject.ElementContainer def = project
								.startSequence(new WrapperSequence(a1, null,
										types, seqLine, endline,
										seqType, doc, ((EAST) a1).getReparseStack()));
						// Set only after startSequence returns, so that an exception before this
						// point skips endSequence in the cleanup.
						started[0] = true;

						((EAST) a).transientScope = (def == null) ? null
								: def.def;

						((EAST) a1).transientResult = (def == null) ? null
								: def.element;
						((EAST) a1).transientScope = (def == null) ? null
								: def.def;
					}
				}
				catch (Exception ex2)
				{
					userExceptionHandler(ex2);
				}
			}
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			if (finished != null)
			{
				finished.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Collects the option entries of a using list, whichever of the two node types, 384 or 385,
	 * holds them. At least one option is required. Later entries with the same name replace
	 * earlier ones in the map.
	 */
	public final Map<String, WrapperType> using_list_1(AST _t)
			throws antlr.RecognitionException
	{
		Map<String, WrapperType> templateList = new HashMap<String, WrapperType>();

		try
		{
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 384:
				{
					AST root = _t;
					match(_t, 384);
					_t = _t.getFirstChild();
					int count = 0;
					do
					{
						if (_t == null)
						{
							_t = ASTNULL;
						}
						if ((_t.getType() == 387))
						{
							option_1(_t, templateList);
							_t = _retTree;
						}
						else
						{
							break;
						}
						count++;
					}
					while (true);
					if (count < 1)
					{
						throw getNoViableAltException(_t);
					}
					_t = root;
					_t = _t.getNextSibling();
					break;
				}
				case 385:
				{
					AST root = _t;
					match(_t, 385);
					_t = _t.getFirstChild();
					int count = 0;
					do
					{
						if (_t == null)
						{
							_t = ASTNULL;
						}
						if ((_t.getType() == 387))
						{
							option_1(_t, templateList);
							_t = _retTree;
						}
						else
						{
							break;
						}
						count++;
					}
					while (true);
					if (count < 1)
					{
						throw getNoViableAltException(_t);
					}
					_t = root;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			// do nothing
		}
		_retTree = _t;
		return templateList;
	}


	/**
	 * One using-list option: a name with an optional type. The name maps to the type, and a
	 * missing type stays an empty WrapperType.
	 */
	public final void option_1(AST _t, Map<String, WrapperType> templateList)
			throws antlr.RecognitionException
	{
		WrapperType type = new WrapperType();

		try
		{
			AST root = _t;
			match(_t, 387);
			_t = _t.getFirstChild();
			AST a = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 3:
				{
					break;
				}
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					type_1(_t, type);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			_t = root;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0)
			{
				try
				{
					if (a != null)
					{
						type.line = lineInfoOf(a);
						// Adding only in non-guessing mode keeps the map free of entries from a
						// predicate trial that is later discarded.
						templateList.put(a.getText(), type);
					}
				}
				catch (Exception ex2)
				{
					userExceptionHandler(ex2);
				}
			}
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			// do nothing
		}
		_retTree = _t;
	}


	/**
	 * Same as sequence_statement, but it also takes template parameters. Its doc comment is looked
	 * up with the last flag set to false instead of true.
	 */
	public final void sequence_template_statement(AST _t)
			throws antlr.RecognitionException
	{
		Runnable finished = null;
		Map<String, WrapperType> templateTypes3 = null;
		int seqType = 16;

		final boolean[] started = new boolean[1];
		if (inputState.guessing() == 0)
		{
			// run on 'finally'
			finished = new Runnable()
			{
				@Override
				public void run()
				{
					if (started[0])
					{
						project.endSequence();
					}
				}
			};
		}
		try
		{
			AST root = _t;
			AST a = _t == ASTNULL ? null : _t;
			match(_t, 42);
			_t = _t.getFirstChild();
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 293:
				{
					break;
				}
				case 361:
				{
					statement_encap(_t);
					_t = _retTree;
					if (inputState.guessing() == 0)
					{
						try
						{
							seqType = 8;
						}
						catch (Exception ex2)
						{
							userExceptionHandler(ex2);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			AST a1 = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Template parameters must follow the name directly, before the optional using list.
			ArrayList<WrapperParam> tplParams = template_parameters_1(_t);
			_t = _retTree;
			if (_t == null)
			{
				_t = ASTNULL;
			}
			switch (_t.getType())
			{
				case 3:
				{
					break;
				}
				case 384:
				case 385:
				{
					templateTypes3 = using_list_1(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			_t = root;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0)
			{
				try
				{
					if (a != null && a1 != null)
					{
						final String name = a1.getText();
						Map<String, WrapperType> types = templateTypes3 == null
								? new HashMap<String, WrapperType>()
								: templateTypes3;
						LineInfo seqLine = lineInfoOf(a1);
						LineInfo endline = adjustLineInfo(parseLineInfo(((EAST) a)
								.getMeta("endLineInfo")));
						CommentBlock doc = getCommentAtLine(seqLine, 0, true,
								seqLine, false);
						if (!types.containsKey("created_kind"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = name + "_kind";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("created_kind", replacement);
						}
						if (!types.containsKey("created_driver"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = name + "_driver";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("created_driver", replacement);
						}
						if (!types.containsKey("sequence_type"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = "any_sequence";
							replacement.packageName = "main";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("sequence_type", replacement);
						}
						if (!types.containsKey("sequence_driver_type"))
						{
							WrapperType replacement = new WrapperType();
							replacement.baseName = "any_sequence_driver";
							replacement.packageName = "main";
							replacement.def = replacement.baseName;
							replacement.typeAST = new EAST((EAST) a1);
							replacement.typeAST
									.setText(replacement.baseName);
							replacement.line = seqLine;
							types.put("sequence_driver_type",
									replacement);
						}

						RfProject.ElementContainer def = project
								.startSequence(new WrapperSequence(a1,
										tplParams, types, seqLine,
										endline, seqType, doc, ((EAST) a1)
												.getReparseStack()));

						started[0] = true;
						((EAST) a).transientScope = (def == null) ? null
								: def.def;

						((EAST) a1).transientResult = (def == null) ? null
								: def.element;
						((EAST) a1).transientScope = (def == null) ? null
								: def.def;
					}
				}
				catch (Exception ex2)
				{
					userExceptionHandler(ex2);
				}
			}
		}
		catch (RecognitionException ex1)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex1);
				if (_t != null)
				{
					_t = _t.getNextSibling();
				}
			}
			else
			{
				throw ex1;
			}
		}
		finally
		{
			if (finished != null)
			{
				finished.run();
			}
		}
		_retTree = _t;
	}


    public final void type_statement(AST ast) throws RecognitionException {
        AST t = ast;
        WrapperType type = new WrapperType();
        // 16 by default, 8 when an encapsulation modifier precedes the name
        int flags = 16;
        try {
            AST root = t;
            // stmt is null when the input is the ASTNULL placeholder; every later project call
            // checks stmt and nameNode for null so a missing statement node registers nothing.
            AST stmt = t == ASTNULL ? null : t;
            match(t, 27);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            // Token 293 means the name comes first; 361 means an encapsulation modifier precedes
            // it. Any other token here makes the rule fail with a recognition error.
            switch (t.getType()) {
                case 293:
                    break;
                case 361:
                    statement_encap(t);
                    t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            flags = 8;
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        type.line = lineInfoOf(nameNode);
                        type.name = nameNode.getText();
                        type.def = ((EAST) stmt).getMeta("type");
                        type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            // type_1 must run before startType because it fills in the type's structure; startType
            // is called only after the whole subtree has been read.
            type_1(t, type);
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        // startType and endType are paired right away, so no type scope stays open
                        // after this statement. A null container clears the transient fields
                        // instead of leaving stale values.
                        RfProject.ElementContainer container = project.startType(type, flags, ((EAST) nameNode).getReparseStack());
                        project.endType();
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;
                        ((EAST) nameNode).transientScope = container == null ? null : container.def;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            // While guessing, the error is rethrown so the caller can try another alternative.
            // Outside guessing it is reported and the walk skips to the next sibling to recover.
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }


    public final void extend_type_statement(AST ast) throws RecognitionException {
        AST t = ast;
        LineInfo info = null;
        WrapperType type = new WrapperType();
        AST baseNode = null;
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 34);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            // The base of the extension is either a plain identifier (293), whose text becomes
            // baseName, or a qualified type (409), which qualified_type_1 writes into type itself.
            switch (t.getType()) {
                case 293:
                    {
                        AST child = t == ASTNULL ? null : t;
                        identifier(t);
                        t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (child != null) {
                                    baseNode = child;
                                    info = lineInfoOf(child);
                                    type.baseName = child.getText();
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        break;
                    }
                case 409:
                    {
                        AST child = t == ASTNULL ? null : t;
                        qualified_type_1(t, type, 1);
                        t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (child != null) {
                                    baseNode = child;
                                    info = lineInfoOf(child);
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        break;
                    }
                default:
                    throw getNoViableAltException(t);
            }
            // baseNode stays null if neither branch recorded a node, and then no definition,
            // comment or extension is attached.
            if (inputState.guessing() == 0 && stmt != null && baseNode != null) {
                try {
                    type.def = ((EAST) stmt).getMeta("type");
                    type.line = info;
                    type.comment = getCommentAtLine(type.line, 0, true, type.line, false);
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            // The enum items are read after line and comment are set, because enum_item_list_1
            // fills type.enums and endLine on the same WrapperType.
            enum_item_list_1(t, type);
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && baseNode != null) {
                        RfProject.ElementContainer container = project.startExtendType(type);
                        project.endExtendType();
                        ((EAST) baseNode).transientResult = container == null ? null : container.element;
                        ((EAST) baseNode).transientScope = container == null ? null : container.def;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }


    public final void enum_item_list_1(AST ast, WrapperType type) throws RecognitionException {
        AST t = ast;
        List<AST> items = new ArrayList<>();
        // The base type is set to 3 before any matching, so it applies even when the item list
        // fails to parse.
        type.baseType = 3;
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 35);
            t = t.getFirstChild();
            // Reads consecutive children of type 36. The loop stops at the first other token or at
            // the end of the children, so an empty list gives an empty enums list.
            while (true) {
                if (t == null) {
                    t = ASTNULL;
                }
                if (t.getType() != 36) {
                    break;
                }
                AST item = enum_item_1(t);
                t = _retTree;
                if (inputState.guessing() == 0) {
                    try {
                        items.add(item);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    // The RfEnum objects are built in a second pass after the loop, so a guessing
                    // pass collects nodes without creating any elements.
                    type.enums = new ArrayList<>(items.size());
                    type.endLine = parseLineInfo(((EAST) stmt).getMeta("endLineInfo"));
                    for (AST item : items) {
                        LineInfo info = lineInfoOf(item);
                        boolean isExpression = false;
                        // A literal "value" takes priority over "expr". isExpression is true only
                        // when the value comes from "expr"; if both are missing, the value passed
                        // on is null.
                        String value = ((EAST) item).getMeta("value");
                        if (value == null) {
                            value = ((EAST) item).getMeta("expr");
                            if (value != null) {
                                isExpression = true;
                            }
                        }
                        CommentBlock commentAtLine = getCommentAtLine(info, 0, true, info, true);
                        RfEnum re = new RfEnum(project, item.getText(), info, commentAtLine, value, isExpression);
                        type.enums.add(re);
                        ((EAST) item).transientResult = re;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }


    public final void c_routine_statement(AST ast) throws RecognitionException {
        AST t = ast;
        Runnable runnable = null;
        WrapperType type = new WrapperType();
        // 16 by default, 8 when an encapsulation modifier precedes the name
        int flags = 16;
        CommentBlock block = null;
        LineInfo info = null;
        LineInfo endInfo = null;
        // This is a one-element array so the anonymous Runnable can see a flag that is set later.
        // endMethod runs in finally only if startGlobalMethod was reached, so a parse error before
        // registration never closes a scope that was not opened.
        boolean[] started = new boolean[1];
        if (inputState.guessing() == 0) {
            // closes the method scope once it has been opened
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (started[0]) {
                        project.endMethod();
                    }
                }
            };
        }
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 43);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            switch (t.getType()) {
                case 293:
                    break;
                case 361:
                    statement_encap(t);
                    t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            flags = 8;
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        info = lineInfoOf(nameNode);
                        endInfo = adjustLineInfo(parseLineInfo(((EAST) stmt).getMeta("endLineInfo")));
                        block = getCommentAtLine(info, 0, true, info, false);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            ArrayList<Arg> args = parameter_list(t);
            t = _retTree;
            if (t == null) {
                t = ASTNULL;
            }
            // An optional result type (380) comes next. Tokens 3 (end of the children) and 293 (a
            // trailing identifier) mean there is no result type.
            switch (t.getType()) {
                case 3:
                case 293:
                    break;
                case 380:
                    result_type_1(t, type);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            if (t == null) {
                t = ASTNULL;
            }
            // An optional trailing identifier is matched and then ignored; nothing it holds is
            // recorded.
            switch (t.getType()) {
                case 3:
                    break;
                case 293:
                    identifier(t);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        String text = nameNode.getText();
                        RfProject.ElementContainer container = project.startGlobalMethod(new WrapperMethod(text, 378,
                                ((EAST) stmt).getMeta("args"), ((EAST) stmt).getMeta("result"), type, null, false, info,
                                endInfo, flags, block, ((EAST) nameNode).getReparseStack(), false));
                        // started is set just after the method scope opens, so finally calls
                        // endMethod even if registering the arguments throws.
                        started[0] = true;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;
                        ((EAST) nameNode).transientScope = container == null ? null : container.def;
                        // The arguments are registered inside the open method scope, in
                        // declaration order, after the method itself.
                        for (Arg arg : args) {
                            RfProject.ElementContainer argContainer = project.startGlobalMethodArg(arg.name, arg.type);
                            ((EAST) arg.node).transientResult = argContainer == null ? null : argContainer.element;
                            ((EAST) arg.node).transientScope = argContainer == null ? null : argContainer.def;
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        } finally {
            // runnable is null during guessing, so no scope is closed there.
            if (runnable != null) {
                runnable.run();
            }
        }
        _retTree = t;
    }


    public final ArrayList<Arg> parameter_list(AST ast) throws RecognitionException {
        AST t = ast;
        ArrayList<Arg> args = new ArrayList<>();
        try {
            AST root = t;
            match(t, 381);
            t = t.getFirstChild();
            while (true) {
                if (t == null) {
                    t = ASTNULL;
                }
                // Reads children of type 382 as parameters. The first other token ends the list,
                // and the walk continues after the parameter-list node, not inside it.
                if (t.getType() != 382) {
                    t = root;
                    t = t.getNextSibling();
                    break;
                }
                Arg arg = parameter(t);
                t = _retTree;
                if (inputState.guessing() == 0) {
                    try {
                        args.add(arg);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
        return args;
    }


    public final void result_type_1(AST ast, WrapperType type) throws RecognitionException {
        try {
            AST root = ast;
            match(ast, 380);
            ast = ast.getFirstChild();
            type_1(ast, type);
            ast = root;
            ast = ast.getNextSibling();
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (ast != null) {
                ast = ast.getNextSibling();
            }
        }
        _retTree = ast;
    }


    public final void method_type_statement(AST ast) throws RecognitionException {
        AST t = ast;
        Runnable runnable = null;
        WrapperType type = new WrapperType();
        // 16 by default, 8 when an encapsulation modifier precedes the name
        int flags = 16;
        CommentBlock block = null;
        LineInfo info = null;
        LineInfo endInfo = null;
        boolean[] started = new boolean[1];
        if (inputState.guessing() == 0) {
            // closes the method type scope once it has been opened
            runnable = new Runnable() {
                @Override
                public void run() {
                    if (started[0]) {
                        project.endMethodType();
                    }
                }
            };
        }
        try {
            AST root = t;
            AST stmt = t == ASTNULL ? null : t;
            match(t, 45);
            t = t.getFirstChild();
            if (t == null) {
                t = ASTNULL;
            }
            switch (t.getType()) {
                case 293:
                    break;
                case 361:
                    statement_encap(t);
                    t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            flags = 8;
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        info = lineInfoOf(nameNode);
                        endInfo = adjustLineInfo(parseLineInfo(((EAST) stmt).getMeta("endLineInfo")));
                        block = getCommentAtLine(info, 0, true, info, false);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            ArrayList<Arg> args = parameter_list(t);
            t = _retTree;
            if (t == null) {
                t = ASTNULL;
            }
            // Compared with a routine, a method type may be followed by an event expression. The
            // token types that can start an event also mean there is no result type.
            switch (t.getType()) {
                case 3:
                case 183:
                case 184:
                case 223:
                case 224:
                case 225:
                case 226:
                case 293:
                    break;
                case 380:
                    result_type_1(t, type);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            if (t == null) {
                t = ASTNULL;
            }
            // Besides a plain identifier, the event can be one of the expression forms that
            // event() dispatches on.
            switch (t.getType()) {
                case 3:
                    break;
                case 183:
                case 184:
                case 223:
                case 224:
                case 225:
                case 226:
                case 293:
                    event(t);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (stmt != null && nameNode != null) {
                        String text = nameNode.getText();
                        // This differs from the global-routine path in two ways: the event text is
                        // taken from the statement's "event" metadata, and arguments are
                        // registered with startArg rather than startGlobalMethodArg.
                        RfProject.ElementContainer container = project.startMethodType(new WrapperMethod(text, 378,
                                ((EAST) stmt).getMeta("args"), ((EAST) stmt).getMeta("result"), type,
                                ((EAST) stmt).getMeta("event"), false, info, endInfo, flags, block,
                                ((EAST) nameNode).getReparseStack(), false));
                        started[0] = true;
                        ((EAST) stmt).transientScope = container == null ? null : container.def;
                        ((EAST) nameNode).transientResult = container == null ? null : container.element;
                        ((EAST) nameNode).transientScope = container == null ? null : container.def;
                        for (Arg arg : args) {
                            RfProject.ElementContainer argContainer = project.startArg(arg.name, arg.type);
                            ((EAST) arg.node).transientResult = argContainer == null ? null : argContainer.element;
                            ((EAST) arg.node).transientScope = argContainer == null ? null : argContainer.def;
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        } finally {
            if (runnable != null) {
                runnable.run();
            }
        }
        _retTree = t;
    }


    public final void event(AST ast) throws RecognitionException {
        AST t = ast;
        try {
            if (t == null) {
                t = ASTNULL;
            }
            switch (t.getType()) {
                case 183:
                    user_defined_expression(t);
                    t = _retTree;
                    break;
                case 184:
                    as_computed_user_defined_expression(t);
                    t = _retTree;
                    break;
                case 223:
                case 224:
                case 225:
                    field_access_expr(t);
                    t = _retTree;
                    break;
                case 226:
                    port_access_expr(t);
                    t = _retTree;
                    break;
                case 293:
                    identifier(t);
                    t = _retTree;
                    break;
                default:
                    throw getNoViableAltException(t);
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }


    public final void port_attribute_statement(AST ast) throws RecognitionException {
        AST t = ast;
        WrapperType type = new WrapperType();
        try {
            AST root = t;
            match(t, 20);
            t = t.getFirstChild();
            AST nameNode = t == ASTNULL ? null : t;
            identifier(t);
            t = _retTree;
            port_attr_type_1(t, type);
            t = _retTree;
            if (t == null) {
                t = ASTNULL;
            }
            // optional trailing token of any type
            if (t.getType() >= 4 && t.getType() <= 510) {
                if (t == null) {
                    throw new MismatchedTokenException();
                }
                t = t.getNextSibling();
            } else if (t.getType() != 3) {
                throw getNoViableAltException(t);
            }
            t = root;
            t = t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (nameNode != null) {
                        String text = nameNode.getText();
                        LineInfo info = lineInfoOf(nameNode);
                        LineInfo endInfo = info;
                        CommentBlock commentAtLine = getCommentAtLine(info, 0, true, info, false);
                        // This copies the base type name into def, so it is null-dependent: if
                        // type_1 left baseName null, the constructor throws and
                        // userExceptionHandler handles it. The attribute is registered with end
                        // line equal to start line and the default flags of 16.
                        type.def = new String(type.baseName);
                        project.startPortAttribute(new WrapperMethod(text, 371, null, type.baseName, type, null, false, info,
                                endInfo, 16, commentAtLine, ((EAST) nameNode).getReparseStack(), false));
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (t != null) {
                t = t.getNextSibling();
            }
        }
        _retTree = t;
    }


    public final void port_attr_type_1(AST ast, WrapperType type) throws RecognitionException {
        try {
            AST root = ast;
            match(ast, 340);
            ast = ast.getFirstChild();
            type_1(ast, type);
            ast = root;
            ast = ast.getNextSibling();
        } catch (RecognitionException e) {
            if (inputState.guessing() != 0) {
                throw e;
            }
            reportError(e);
            if (ast != null) {
                ast = ast.getNextSibling();
            }
        }
        _retTree = ast;
    }

private boolean active = false;

static final int FIRST_INDEX = 0;

static final int SECOND_INDEX = 1;

private static final String CURRENT_ITEM_DOC = "Variable referring to the current item.";



public final void method_interface_member(AST _t) throws RecognitionException {
		
		Runnable endMethodAction = null;
		WrapperType result_type_1_aux = new WrapperType();
		CommentBlock doc = null;
		LineInfo lineInfo=null;
		LineInfo endLineInfo=null;
		
		// A one-element array so the anonymous Runnable can read a flag set later; endMethod runs
		// only if startMethod was actually reached, so a failure before it never closes a scope
		// that was never opened.
		final boolean[] startedMethod=new boolean[1];
		
		// closes the method scope opened in the project, if one was started
		if (inputState.guessing()==0) {
			endMethodAction = new Runnable() {
				@Override
				public void run() {
					if (startedMethod[0]) {
						project.endMethod();
					}
				}
			};
		}
		try {
		AST methodNode = _t;
		AST m_AST = (_t == ASTNULL) ? null : _t;
		match(_t,81);
		_t = _t.getFirstChild();
		AST i_AST = (_t == ASTNULL) ? null : _t;
		identifier(_t);
		_t = _retTree;
		if (inputState.guessing()==0) {
			try {
				// Both nodes can be null when the tree holds ASTNULL; then no position or comment
				// is looked up and the method is not registered.
				if (null != m_AST && null != i_AST) {
					lineInfo=lineInfoOf(i_AST);
					endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
					doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
				}
			} catch (Exception e) {
				userExceptionHandler(e);
			}
		}
		ArrayList<Arg> args = parameter_list(_t);
		_t = _retTree;
		{
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 3:
		{
			break;
		}
		case 380:
		{
			result_type_1(_t,result_type_1_aux);
			_t = _retTree;
			break;
		}
		default:
		{
			throw getNoViableAltException(_t);
		}
		}
		}
		// Rewinds to the method node and steps to its sibling, so whatever the child walk
		// consumed, the caller resumes after this whole member.
		_t = methodNode;
		_t = _t.getNextSibling();
		
		// The project is updated only after the children are walked, so the line, end line and
		// comment found earlier are ready for the WrapperMethod.
		if (inputState.guessing()==0) {
			try {
				if (null != m_AST && null != i_AST) {
							String methodName = i_AST.getText();
							int kind=372;
							result_type_1_aux.def = ((EAST) m_AST).getMeta("result");
							// Visibility starts at 16; the first matching meta among private,
							// protected and package replaces it, in that order, so "private" wins
							// if several are set. Static is then OR-ed in, e.g. private static
							// gives 2 | 0x20 = 0x22.
							int visibility=16;
							if(((EAST)m_AST).getMeta("private")!=null) {
								visibility=2;
							} else if(((EAST)m_AST).getMeta("protected")!=null) {
								visibility=4;
							} else if(((EAST)m_AST).getMeta("package")!=null) {
								visibility=8;
							} 
							if(((EAST)m_AST).getMeta("static")!=null) {
								visibility=visibility | 0x20;	
							}
							// startMethod may return null; every transient field below then
							// becomes null rather than failing.
							RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), ((EAST) m_AST).getMeta("result"), result_type_1_aux, null, false, lineInfo, endLineInfo, visibility, doc, ((EAST)i_AST).getReparseStack(), false));
							startedMethod[0]=true;
								setMethodLayerAst(container, m_AST);
							((EAST)m_AST).transientScope=container==null?null:container.def;
							((EAST)i_AST).transientResult=container==null?null:container.element;
							((EAST)i_AST).transientScope=container==null?null:container.def;
							
								// Arguments are registered after the method is started, so they go
								// into that method's scope in declaration order.
								for (Arg arg : args) {
									RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
									((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
									((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
								}
				}
			} catch (Exception e) {
				userExceptionHandler(e);
			}
		}
		}
		catch (RecognitionException ex) {
			// While guessing, the exception must propagate so the predicate fails; only real
			// parsing reports the error and skips to the next sibling.
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			// The Runnable exists only when not guessing, so during syntactic-predicate lookahead
			// no project scope is opened or closed.
			if (endMethodAction != null) {
				endMethodAction.run();
			}
		}
	_retTree = _t;
	}

	
/**
 * Walks a struct member method. Node 62 registers the method and then walks its body; 63 and 64
 * register only a signature and walk no body.
 */
public final void method_struct_member(AST _t) throws RecognitionException {
		
		Runnable endMethodAction = null;
		WrapperType result_type_1_aux = new WrapperType();
		CommentBlock doc = null;
		LineInfo lineInfo=null;
		LineInfo endLineInfo=null;
		
		final boolean[] startedMethod=new boolean[1];
		
		// closes the method scope opened in the project, if one was started
		if (inputState.guessing()==0) {
			endMethodAction = new Runnable() {
				@Override
				public void run() {
					if (startedMethod[0]) {
						project.endMethod();
					}
				}
			};
		}
		try {
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 62:
			{
				AST methodNode = _t;
				AST m_AST = _t==ASTNULL ? null : _t;
				match(_t,62);
				_t = _t.getFirstChild();
				AST i_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
							lineInfo=lineInfoOf(i_AST);
							endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
							// Unlike the other member kinds, this call passes true as its last
							// argument.
							doc=getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				ArrayList<Arg> args = parameter_list(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// A result type is optional; any token that can follow it (an event or a body
				// kind) ends this block without consuming it.
				switch ( _t.getType()) {
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				case 371:
				case 372:
				case 373:
				case 374:
				case 375:
				case 376:
				case 377:
				case 378:
				{
					break;
				}
				case 380:
				{
					result_type_1(_t,result_type_1_aux);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				{
				if (_t==null) _t=ASTNULL;
				// An optional event may follow; the body-kind tokens leave it absent and fall
				// through to method_body.
				switch ( _t.getType()) {
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				{
					event(_t);
					_t = _retTree;
					break;
				}
				case 371:
				case 372:
				case 373:
				case 374:
				case 375:
				case 376:
				case 377:
				case 378:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				
				// The method is registered before method_body is walked, so the body is walked
				// while this method's scope is open; endMethod in the finally closes it after the
				// body.
				if (inputState.guessing()==0 && null != m_AST && null != i_AST) {
					try {
									String methodName = i_AST.getText();
									// The kind comes from the "layerKind" meta instead of a fixed
									// value, and "final" and "event" metas are passed through.
									int kind=parseIntOrNegative(((EAST)m_AST).getMeta("layerKind"));
									result_type_1_aux.def = ((EAST) m_AST).getMeta("result");
									int visibility=16;
									if(((EAST)m_AST).getMeta("private")!=null) {
										visibility=2;
									} else if(((EAST)m_AST).getMeta("protected")!=null) {
										visibility=4;
									} else if(((EAST)m_AST).getMeta("package")!=null) {
										visibility=8;
									}
									if(((EAST)m_AST).getMeta("static")!=null) {
										visibility=visibility | 0x20;
									}
									WrapperMethod method=new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), ((EAST) m_AST).getMeta("result"), result_type_1_aux, null, false, lineInfo, endLineInfo, visibility, doc, ((EAST)i_AST).getReparseStack(), false);
									method.tcmEventName=((EAST)m_AST).getMeta("event");
									method.declarationFlag=((EAST)m_AST).getMeta("final")!=null;
									RfProject.ElementContainer container=project.startMethod(method);
									startedMethod[0]=true;
										setMethodLayerAst(container, m_AST);
									((EAST)m_AST).transientScope=container==null?null:container.def;
									((EAST)i_AST).transientResult=container==null?null:container.element;
									((EAST)i_AST).transientScope=container==null?null:container.def;
									
										for (Arg arg : args) {
											RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
											
											((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
											((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
										}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				method_body(_t);
				_t = methodNode;
				_t = _t.getNextSibling();
				break;
			}
			case 63:
			{
				AST methodNode = _t;
				AST m_AST = _t==ASTNULL ? null : _t;
				match(_t,63);
				_t = _t.getFirstChild();
				AST i_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
							lineInfo=lineInfoOf(i_AST);
							endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
							doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				ArrayList<Arg> args = parameter_list(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 380:
				{
					result_type_1(_t,result_type_1_aux);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = methodNode;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
									String methodName = i_AST.getText();
									// This form always gets kind 378, visibility 16 and no event.
									int kind=378;
									result_type_1_aux.def = ((EAST) m_AST).getMeta("result");
									RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), ((EAST) m_AST).getMeta("result"), result_type_1_aux, null, false, lineInfo, endLineInfo, 16, doc, ((EAST)i_AST).getReparseStack(), false));
									startedMethod[0]=true;
									((EAST)m_AST).transientScope=container==null?null:container.def;
									((EAST)i_AST).transientResult=container==null?null:container.element;
									((EAST)i_AST).transientScope=container==null?null:container.def;
									for (Arg arg : args) {
										RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
										
										((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
										((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
									}
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 64:
			{
				AST methodNode = _t;
				AST m_AST = _t==ASTNULL ? null : _t;
				match(_t,64);
				_t = _t.getFirstChild();
				AST i_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
							lineInfo=lineInfoOf(i_AST);
							endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m_AST).getMeta("endLineInfo")));
							doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				ArrayList<Arg> args = parameter_list(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				{
					event(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = methodNode;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if (null != m_AST && null != i_AST) {
									String methodName = i_AST.getText();
									// Kind is 376 only when the "cvl" meta equals "method",
									// otherwise 378; the last WrapperMethod argument is true
									// exactly for 376.
									int kind=("method".equals(((EAST)m_AST).getMeta("cvl")))?376:378;
									// This form has no result type: def is set to an empty string
									// and the result argument is null.
									result_type_1_aux.def = "";
									WrapperMethod method=new WrapperMethod(methodName, kind, ((EAST) m_AST).getMeta("args"), null, result_type_1_aux, null, false, lineInfo, endLineInfo, 16, doc, ((EAST)i_AST).getReparseStack(), kind==376);
									method.tcmEventName=((EAST)m_AST).getMeta("event");
									RfProject.ElementContainer container=project.startMethod(method);
									startedMethod[0]=true;
									((EAST)m_AST).transientScope=container==null?null:container.def;
									((EAST)i_AST).transientResult=container==null?null:container.element;
									((EAST)i_AST).transientScope=container==null?null:container.def;
									for (Arg arg : args) {
										RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
										
										((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
										((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
									}
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (endMethodAction != null) {
				endMethodAction.run();
			}
		}
		
		_retTree = _t;
	}

	
	/**
	 * Dispatches on the body-kind token. 371 and 372 carry no body; 373 and 374 always take an
	 * action block; 375 to 378 take either an action block (100) or a dynamic C routine (406).
	 */
	public final void method_body(AST _t) throws RecognitionException {
		
		// Never assigned, so the finally block has no effect here.
		Runnable endAction = null;
		
		try {
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 371:
		{
			match(_t,371);
			_t = _t.getNextSibling();
			break;
		}
		case 372:
		{
			match(_t,372);
			_t = _t.getNextSibling();
			break;
		}
		case 373:
		{
			match(_t,373);
			_t = _t.getNextSibling();
			action_block(_t);
			_t = _retTree;
			break;
		}
		case 374:
		{
			match(_t,374);
			_t = _t.getNextSibling();
			action_block(_t);
			_t = _retTree;
			break;
		}
		case 375:
		{
			match(_t,375);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		case 376:
		{
			match(_t,376);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		case 377:
		{
			match(_t,377);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		case 378:
		{
			match(_t,378);
			_t = _t.getNextSibling();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
				_t = _retTree;
				break;
			}
			case 406:
			{
				dynamic_c_routine(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			break;
		}
		default:
		{
			throw getNoViableAltException(_t);
		}
		}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (endAction != null) {
				endAction.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Walks an exec node. 437 and 438 only walk the literal; 439 also declares a named method
	 * before walking its literal.
	 */
	public final void sln_exec(AST _t) throws RecognitionException {
		
		Runnable endMethodAction = null;
		CommentBlock doc = null;
		LineInfo lineInfo=null;
		LineInfo endLineInfo=null;
		
		final boolean[] startedMethod=new boolean[1];
		
		// closes the method scope opened in the project, if one was started
		if (inputState.guessing()==0) {
			endMethodAction = new Runnable() {
				@Override
				public void run() {
					if (startedMethod[0]) {
						project.endMethod();
					}
				}
			};
		}
		try {
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType()) {
		case 437:
		{
			AST execNode = _t;
			match(_t,437);
			_t = _t.getFirstChild();
			expansion_literal_expr(_t);
			_t = execNode;
			_t = _t.getNextSibling();
			break;
		}
		case 438:
		{
			AST execNode = _t;
			match(_t,438);
			_t = _t.getFirstChild();
			expansion_literal_expr(_t);
			_t = execNode;
			_t = _t.getNextSibling();
			break;
		}
		case 439:
		{
			AST execNode = _t;
			AST m = _t==ASTNULL ? null : _t;
			match(_t,439);
			_t = _t.getFirstChild();
			AST i = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (null != m && null != i) {
						lineInfo=lineInfoOf(i);
						endLineInfo=adjustLineInfo(parseLineInfo(((EAST)m).getMeta("endLineInfo")));
						doc=getCommentAtLine(lineInfo, 0, true, lineInfo, false);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			ArrayList<Arg> args = parameter_list(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
								if (null != m && null != i) {
									String methodName = i.getText();
									// The method always has a "string" result with baseType 2, at
									// the identifier's line.
									WrapperType result = new WrapperType();
									result.line = lineInfo;
									result.baseName = "string";
									result.def = "string";
									result.baseType = 2;
									// Registered with kind 378 and visibility 16 before the
									// literal is walked, so the literal is walked inside this
									// method's scope.
									RfProject.ElementContainer container=project.startMethod(new WrapperMethod(methodName, 378, ((EAST) m).getMeta("args"), "string", result, null, false, lineInfo, endLineInfo, 16, doc, ((EAST)i).getReparseStack(), false));
									startedMethod[0]=true;
										setMethodLayerAst(container, m);
									((EAST)m).transientScope=container==null?null:container.def;
									((EAST)i).transientResult=container==null?null:container.element;
									((EAST)i).transientScope=container==null?null:container.def;
									
									for (Arg arg : args) {
										RfProject.ElementContainer argContainer=project.startArg(arg.name, arg.type);
										
										((EAST)arg.node).transientResult=argContainer==null?null:argContainer.element;
										((EAST)arg.node).transientScope=argContainer==null?null:argContainer.def;	
									}					
								}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			expansion_literal_expr(_t);
			_t = execNode;
			_t = _t.getNextSibling();
			break;
		}
		default:
		{
			throw getNoViableAltException(_t);
		}
		}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (endMethodAction != null) {
				endMethodAction.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Expects a 298 node whose first child is an action block; it resumes at the node's next
	 * sibling.
	 */
	public final void expansion_literal_expr(AST _t) throws RecognitionException {
		
		Runnable endAction = null;
		
		try {
		AST literalNode = _t;
		match(_t,298);
		_t = _t.getFirstChild();
		action_block(_t);
		_t = literalNode;
		_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (endAction != null) {
				endAction.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Tokens that may follow the name of a field member declared without a type.
	 */
	public static final BitSet FIELD_MEMBER_FOLLOW_SET = new BitSet(mk_tokenSet_7());


	/**
	 * Parses a parameter.
	 * @param _t
	 *          the AST node
	 * @throws RecognitionException
	 */
	public final Arg  parameter(AST _t) throws RecognitionException {Arg arg=null;
		
		AST parameter_AST_in = (_t == ASTNULL) ? null : _t;
		AST arg_name = null;
		
		// A parameter with no type subtree keeps typeFromName = true.
		WrapperType type = new WrapperType();
		type.typeFromName = true;
		
		try {      // for error handling
			AST root = _t;
			match(_t,382);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 383:
				{
					match(_t,383);
					_t = _t.getNextSibling();
					break;
				}
				case 293:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			// Captured before identifier() advances _t, so the name node can be linked to the
			// model later.
			arg_name = _t==ASTNULL ? null :_t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 3:
				case 181:
				{
					break;
				}
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					{
						type_1(_t,type);
						_t = _retTree;
						if ( inputState.guessing() ==0 ) {
							try {
								// the type is given explicitly, not taken from the name
								type.typeFromName = false;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 181:
				{
					parameter_default_value(_t);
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
			// The model is updated only on the real pass, not while guessing, and only when both
			// the parameter node and its name exist; otherwise null is returned.
			if ( inputState.guessing() ==0 && arg_name != null && parameter_AST_in != null) {
				try {
					String name = arg_name.getText();
					type.line = lineInfoOf(arg_name);
					type.def = ((EAST)parameter_AST_in).getMeta("type");
					type.argDefault = ((EAST)parameter_AST_in).getMeta("exp");
					
					// Retrieve the comment
					type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
					arg = new Arg(name, type,arg_name);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			// Always step from the parameter root to its sibling, whatever children were consumed,
			// so the caller resumes at the next parameter.
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Error recovery skips one sibling and keeps walking; while guessing, the
				// exception is rethrown so the guess fails.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
		return arg;
	}

	
	public final void parameter_default_value(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,181);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
/**
 * Handles a 'SLNTypeStatement'.
 * 
 * @param _t - The AST node
 * @throws RecognitionException
 */
public final void sln_type_statement(AST _t) throws RecognitionException {
	
	AST t = null;
	AST name = null;
	
	WrapperType type = new WrapperType();
	
	// Type kind used when the statement has no encapsulation prefix.
	int typeKind = 16;
	
	try {      // for error handling
		AST root = _t;
		t = _t==ASTNULL ? null :_t;
		match(_t,27);
		_t = _t.getFirstChild();
		
		{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 361:
			{
				{
					statement_encap(_t);
					_t = _retTree;
					if ( inputState.guessing() ==0 ) {
						try {
							// An encapsulation prefix changes the kind passed to startSLNType from
							// 16 to 8.
							typeKind = 8;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				break;
			}
			case 293:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		name = _t==ASTNULL ? null :_t;
		identifier(_t);
		_t = _retTree;
		type_1(_t,type);
		// The root is restored before the model is updated, so _retTree points past this statement
		// even if the model call fails.
		_t = root;
		_t = _t.getNextSibling();
		if ( inputState.guessing() ==0 ) {
			try {
				// Add the type to the project model
				if (t != null && name != null) {
					type.line = lineInfoOf(name);
					type.name = name.getText();
					type.def = ((EAST)t).getMeta("type");
					
					// collect comments
					type.comment = getCommentAtLine(type.line, 0, true, type.line, false);
					
					// startSLNType and endType are called back to back, so the type scope is
					// empty; the container is kept only so the name and statement nodes can be
					// linked to the model.
					RfProject.ElementContainer scopeContainer = project.startSLNType(type, typeKind, ((EAST)name).getReparseStack());
					project.endType();
					
					// register the transient link
					((EAST)name).transientResult = scopeContainer == null ? null : scopeContainer.element;
					((EAST)name).transientScope = scopeContainer == null ? null : scopeContainer.def;
					((EAST)t).transientScope = scopeContainer == null ? null : scopeContainer.def;
				}
			} catch (Exception e) {
				userExceptionHandler(e);
			}
		}
	}
	catch (RecognitionException ex) {
		if (inputState.guessing()==0) {
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} else {
			throw ex;
		}
	}
	_retTree = _t;
}

	
	public final void sln_extend_type_statement(AST _t) throws RecognitionException {
		
		AST t = null;
		AST name = null;
		
		WrapperType type = new WrapperType();
		
		LineInfo lineInfo = null;
		
		try {      // for error handling
			AST root = _t;
			t = _t==ASTNULL ? null :_t;
			match(_t,34);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 293:
				{
					{
						AST id = _t==ASTNULL ? null :_t;
						identifier(_t);
						_t = _retTree;
						if ( inputState.guessing() ==0 ) {
							try {
								// Set only on the real pass, so when guessing name stays null and
								// the model is never updated.
								if (id != null) {
									name = id;
									lineInfo = lineInfoOf(id);
									type.baseName = id.getText();
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					break;
				}
				case 409:
				{
					{
						AST id = _t==ASTNULL ? null :_t;
						// For a qualified name the base name is filled in by qualified_type_1, not
						// here.
						qualified_type_1(_t,type,1);
						_t = _retTree;
						if ( inputState.guessing() ==0 ) {
							try {
								if (id != null) {
									name = id;
									lineInfo = lineInfoOf(id);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			// The return tree from enum_item_list_1 is not used because the root's sibling is
			// taken right after.
			enum_item_list_1(_t,type);
			_t = root;
			_t = _t.getNextSibling();
			if ( inputState.guessing() ==0 ) {
				try {
					// Add the extend type to the project model
					if (t != null && name != null) {
						type.def = ((EAST)t).getMeta("type");
						type.line = lineInfo;
						type.comment = getCommentAtLine(type.line, 0, true, type.line, false);
						
						RfProject.ElementContainer scopeContainer = project.startSLNExtendType(type);
						project.endExtendType();
						
						// register the transient link
						((EAST)name).transientResult = scopeContainer == null ? null : scopeContainer.element;
						((EAST)name).transientScope = scopeContainer == null ? null : scopeContainer.def;
						((EAST)t).transientScope = scopeContainer == null ? null : scopeContainer.def;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void field_struct_member(AST _t) throws RecognitionException {
		
		AST m = null;
		AST name = null;
		
		WrapperType type = new WrapperType();
		type.typeFromName = true;
		
		try {      // for error handling
			AST root = _t;
			m = _t==ASTNULL ? null :_t;
			match(_t,59);
			_t = _t.getFirstChild();
			name = _t==ASTNULL ? null :_t;
			identifier(_t);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == 60) {
					field_type_1(_t,type);
					_t = _retTree;
					if ( inputState.guessing() ==0 ) {
						try {
							// the type is given explicitly, not taken from the name
							type.typeFromName = false;
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else if (!FIELD_MEMBER_FOLLOW_SET.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
			}
			if ( inputState.guessing() ==0 && m != null && name != null) {
				try {
					// A field whose type comes from a sample counts as explicitly typed even when
					// no type subtree was written.
					if (((EAST)m).getMeta("sdl_type_from_sample") != null)
						type.typeFromName = false;
					
					type.line = lineInfoOf(name);
					type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
					type.def = ((EAST)m).getMeta("type");
					
					// Without a base name the type falls back to its own name.
					if (type.baseName == null)
						type.baseName = type.name;
					
					// Visibility defaults to 16; private (2), protected (4) and package (8)
					// replace it, checked in that order, so only the first matching meta counts.
					int m_attributes = 16;
					if (((EAST)m).getMeta("private") != null)
						m_attributes = 2;
					else if (((EAST)m).getMeta("protected") != null)
						m_attributes = 4;
					else if (((EAST)m).getMeta("package") != null)
						m_attributes = 8;
					
					// Static and const are OR-ed on top of the visibility bits; for example a
					// private static const field gives 2 | 0x20 | 0x40 = 0x62.
					if (((EAST)m).getMeta("static") != null)
						m_attributes |= 0x20;
					
					if (((EAST)m).getMeta("const") != null)
						m_attributes |= 0x40;
					
					if (((EAST)m).getMeta("dollar") != null)
						type.isDollar = true;	
					
					// The model element is created before the initializer, constraints and member
					// block are walked, so the 'it' variable and action block opened later are
					// nested under this field.
					RfProject.ElementContainer scopeContainer = project.startField(name.getText(), type, ((EAST)m).getMeta("instance") != null, ((EAST)m).getMeta("not_generated") == null, ((EAST)m).getMeta("physical") != null, m_attributes, false, ((EAST)m).getMeta("sdl_scenario_param") != null, ((EAST)name).getReparseStack());
					
					// register the transient link
					((EAST)name).transientResult = scopeContainer == null ? null : scopeContainer.element;
					((EAST)name).transientScope = scopeContainer == null ? null : scopeContainer.def;
					((EAST)m).transientScope = scopeContainer == null ? null : scopeContainer.def;
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				// The optional trailing parts must come in a fixed order: initializer, keeping
				// constraints (463), constraint (488), sample value (489), sample event (490),
				// sample where (491), then member block (486). Each switch accepts only the tokens
				// that may still follow, and 3 ends the child list.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 497:
				case 506:
				case 507:
				{
					expr(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 463:
				case 486:
				case 488:
				case 489:
				case 490:
				case 491:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 463:
				{
					sln_field_keeping_constraints(_t,type);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 488:
				case 489:
				case 490:
				case 491:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 488:
				{
					sdl_field_constraint(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 489:
				case 490:
				case 491:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 489:
				{
					sdl_field_sample_value(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 490:
				case 491:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 490:
				{
					sdl_field_sample_event(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				case 491:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 491:
				{
					sdl_field_sample_where(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 486:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 486:
				{
					sdl_field_member_block(_t,type);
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
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void sln_field_keeping_constraints(AST _t, WrapperType type) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,463);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 185:
				case 186:
				case 187:
				{
					expr_list_ext_3(_t,type);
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
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_field_constraint(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,488);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_field_sample_value(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,489);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_field_sample_event(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,490);
			_t = _t.getFirstChild();
			event(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_field_sample_where(AST _t) throws RecognitionException {
		
		try {      // for error handling
			AST root = _t;
			match(_t,491);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_field_member_block(AST _t, WrapperType type) throws RecognitionException {
		
		AST b = null;
		Runnable exitHandler = null;
		
		// A one-element array so the anonymous Runnable can see a flag that is set later; the
		// action block is closed on exit only if it was actually started.
		boolean[] startActivity = new boolean[]{false};
		if (inputState.guessing()==0) {
			// closes the action block when the rule is left
			exitHandler = new Runnable() {
				public void run() {
					if (startActivity[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			AST root = _t;
			b = _t==ASTNULL ? null :_t;
			match(_t,486);
			_t = _t.getFirstChild();
			
			if (inputState.guessing() == 0) {
				try {
					if (b != null) {
						LineInfo startLineInfo = lineInfoOf(b);
						// The block spans from this node's position to the end position stored in
						// its "endLineInfo" meta.
						LineInfo endLineInfo = adjustLineInfo(parseLineInfo(((EAST)b).getMeta("endLineInfo")));
						RfActionBlockLayer bbi = project.startActionBlock(new WrapperActionBlock(startLineInfo,endLineInfo,RfActionBlockLayer.ActionKind.OTHER), false);
						// Set only after startActionBlock returns; if that call throws, the exit
						// handler will not call endActionBlock for a block that was never opened.
						startActivity[0] = true;
						((EAST)b).transientScope = bbi;
						// add the 'it' var specific to a field constraint
						project.startItVar("it", type, RfProject.VariableKind.IT);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			
			{
				memberLoop:
					do {
						if (_t==null) _t=ASTNULL;
						// Member children are consumed until the first node that is not 487, 493
						// or 494; zero members is allowed.
						if (_t.getType()==487 || _t.getType()==493 || _t.getType()==494) {
							sdl_field_member(_t);
							_t = _retTree;
						}
						else {
							break memberLoop;
						}
						
					} while (true);
				}
				_t = root;
				_t = _t.getNextSibling();
			}
			catch (RecognitionException ex) {
				if (inputState.guessing()==0) {
					reportError(ex);
					if (_t!=null) {_t = _t.getNextSibling();}
				} else {
					throw ex;
				}
			}
			finally {
				// Runs even when a RecognitionException escapes during guessing, so an action
				// block opened by this rule is always paired with endActionBlock; exitHandler is
				// null while guessing, so nothing is closed then.
				if (exitHandler != null) {
					exitHandler.run();
				}
			}
			_retTree = _t;
		}

		
	public final void sdl_tool_define_statement(AST _t) throws RecognitionException {
		
		AST ss = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,502);
			_t = _t.getFirstChild();
			ss = _t==ASTNULL ? null :_t;
			// _retTree is not read, because walking resumes from the root's sibling.
			identifier(_t);
			_t = root;
			_t = _t.getNextSibling();
			if ( inputState.guessing() ==0 ) {
				try {
					if (ss != null) {
						LineInfo startLineInfo = lineInfoOf(ss);
						// Both transient links stay null when the project returns no container.
						RfProject.ElementContainer scopeContainer = project.startSDLToolDefineStatement(ss.getText(), startLineInfo, ((EAST)ss).getReparseStack());
						
						((EAST)ss).transientScope = scopeContainer == null ? null : scopeContainer.def;
						((EAST)ss).transientResult = scopeContainer == null ? null : scopeContainer.element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}


    public final void sdl_tool_direct_execution_statement(AST _t) throws RecognitionException {

    AST sdl_tool_direct_execution_statement_AST_in = (_t == ASTNULL) ? null : _t;
    EAST spare_ast = null;
    Object spare_any = null;

    // closed[0] and closed[1] record which of the two project scopes were actually opened, so the
    // finally block ends only what was started even if an exception interrupts the body.
    final boolean [] closed = new boolean [2];
    Runnable finallyRun = null;
    if (inputState.guessing() == 0) {
    	// The cleanup closure is built only outside guessing mode, because in guessing mode no
    	// scope is ever opened and there is nothing to end.
    	finallyRun = new Runnable() {
	 		public void run() {
	 			// Ends the extend struct after the action block is ended below it? No: order here
	 			// is struct first, then action block, so anything relying on nesting must keep
	 			// this order in step with how RfProject pairs its start and end calls.
	 			if (closed[0]) 
               		project.endExtendStruct();
	 			if (closed[1]) 
               		project.endActionBlock();
	 		}
    	};
	}
    try {      // for error handling
      {
      AST rootTree = _t;
      // Token type 503 is the tool direct execution root; a mismatch throws RecognitionException
      // before any project scope opens, leaving both closed flags false.
      match(_t, 503);
      _t = _t.getFirstChild();
      AST toolNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      if ( inputState.guessing()==0 ) {
             try {
               // Both the root and the tool name node must be real nodes; ASTNULL was mapped to
               // null above so a missing child skips model building entirely.
               if ((sdl_tool_direct_execution_statement_AST_in != null ) && (toolNameNode != null)) {
               
               LineInfo initialLineInfo = lineInfoOf(toolNameNode);
                  // The struct is named by prefixing the identifier text, e.g. identifier "gen"
                  // yields "tool_gen"; the null branch cannot be taken because of the guard above.
                  String toolName = "tool_" + ((toolNameNode == null) ? null : toolNameNode.getText());
                  RfProject.ElementContainer container = project.startExtendStruct(
                      new WrapperExtendStruct(toolName, 
                                       null,
                                       toolName, 
                                       null, 
                                       initialLineInfo,
                                       initialLineInfo,
                                       null,
                                       ((EAST)toolNameNode).getReparseStack())
                      , false);
   				 // Set only after startExtendStruct returns, so a throw inside it leaves the flag
   				 // false and endExtendStruct is not called for a struct never started.
   				 closed[0] = true;        
               LineInfo li = initialLineInfo;
                  
               LineInfo endLi = null;
               if ((sdl_tool_direct_execution_statement_AST_in != null) && (sdl_tool_direct_execution_statement_AST_in != null)) {
               
                  // The end position comes from the "endLineInfo" meta attached to the root node
                  // and is passed through adjustLineInfo before use.
                  endLi = parseLineInfo(((EAST) sdl_tool_direct_execution_statement_AST_in).getMeta("endLineInfo"));
                  endLi = adjustLineInfo(endLi);
               }
               project.startActionBlock(new WrapperActionBlock(li, endLi, RfActionBlockLayer.ActionKind.OTHER), false);
   				 // Set only after startActionBlock returns, for the same reason as closed[0].
   				 closed[1] = true;
               ((EAST) toolNameNode).transientScope = ((container==null)?null:container.def);
               ((EAST) toolNameNode).transientResult = ((container==null)?null:container.element);
               
            }
           }
           catch (Exception ex) {
             // Model-building failures are handed to userExceptionHandler so the walk continues
             // with the action child instead of aborting the statement.
             userExceptionHandler(ex);
           }
      }
      // The action body is walked inside the opened struct and action block, so elements it
      // creates are attached to them.
      action(_t);
      _t = _retTree;
      // Resets to the root and steps to its sibling, so the caller continues after the whole
      // subtree regardless of how far the children were consumed.
      _t = rootTree;
      _t = _t.getNextSibling();
    }
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          // After reporting, skip to the next sibling so one malformed node does not stop the walk
          // of the rest of the list.
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      // _retTree tells the caller where the walk stopped; every rule here sets it after the
      // finally block.
      _retTree = _t;
    }


    public final void action(AST _t) throws RecognitionException {

    // Captures the action layer depth before dispatch; the cleanup below ends an action block only
    // if the chosen rule left the stack deeper than this.
    final int stackSize = project.getActionLayerStackSize();
    
    Runnable finallyRun = null;
    if (inputState.guessing() == 0) {
        final AST action_AST_in_final = _t;
        finallyRun = new Runnable() {
            public void run() {
                // The depth comparison makes the close conditional, so rules that open no layer
                // are not unbalanced by an extra end call.
                if ((action_AST_in_final != null) && (stackSize < project.getActionLayerStackSize())) {
                    LineInfo endLi = null;
                    // End position for the closed layer comes from the node's "endLineInfo" meta,
                    // adjusted the same way as in the tool statement.
                    endLi = parseLineInfo(((EAST) action_AST_in_final).getMeta("endLineInfo"));
                    endLi = adjustLineInfo(endLi);
                    project.endActionBlockIsA(endLi);
                }
            }
        };
    }
    try {      // for error handling
      // A null node is replaced by ASTNULL so getType() can be called and an empty input falls to
      // the default branch as a recognition error.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 100:
      {
        action_block(_t);
        _t = _retTree;
        break;
      }
      case 101:
      {
        preproc_ifdef_action(_t);
        _t = _retTree;
        break;
      }
      case 102:
      {
        preproc_ifndef_action(_t);
        _t = _retTree;
        break;
      }
      case 103:
      {
        user_defined_action(_t);
        _t = _retTree;
        break;
      }
      case 104:
      {
        as_computed_user_defined_action(_t);
        _t = _retTree;
        break;
      }
      case 105:
      {
        compute_action(_t);
        _t = _retTree;
        break;
      }
      case 106:
      {
        return_action(_t);
        _t = _retTree;
        break;
      }
      case 8:
      {
        statement_block(_t);
        _t = _retTree;
        break;
      }
      case 107:
      {
        report_action(_t);
        _t = _retTree;
        break;
      }
      case 108:
      {
        var_action(_t);
        _t = _retTree;
        break;
      }
      // All these token types share one assignment rule.
      case 112:
      case 113:
      case 114:
      case 115:
      case 116:
      case 117:
      case 118:
      case 119:
      case 120:
      case 121:
      case 122:
      case 123:
      case 124:
      case 125:
      {
        assign_action(_t);
        _t = _retTree;
        break;
      }
      case 126:
      {
        try_action(_t);
        _t = _retTree;
        break;
      }
      case 127:
      {
        gen_action(_t);
        _t = _retTree;
        break;
      }
      case 128:
      {
        do_seq_action(_t);
        _t = _retTree;
        break;
      }
      case 130:
      {
        print_action(_t);
        _t = _retTree;
        break;
      }
      case 131:
      case 132:
      {
        message_action(_t);
        _t = _retTree;
        break;
      }
      case 133:
      {
        error_action(_t);
        _t = _retTree;
        break;
      }
      case 134:
      case 135:
      {
        dut_error_action(_t);
        _t = _retTree;
        break;
      }
      case 136:
      {
        check_action(_t);
        _t = _retTree;
        break;
      }
      case 138:
      {
        assert_action(_t);
        _t = _retTree;
        break;
      }
      case 140:
      {
        method_call_action(_t);
        _t = _retTree;
        break;
      }
      case 141:
      {
        start_action(_t);
        _t = _retTree;
        break;
      }
      case 142:
      {
        task_call_action(_t);
        _t = _retTree;
        break;
      }
      case 143:
      {
        if_action(_t);
        _t = _retTree;
        break;
      }
      case 144:
      {
        case_action(_t);
        _t = _retTree;
        break;
      }
      case 147:
      {
        while_action(_t);
        _t = _retTree;
        break;
      }
      case 148:
      {
        repeat_action(_t);
        _t = _retTree;
        break;
      }
      case 149:
      {
        for_from_action(_t);
        _t = _retTree;
        break;
      }
      case 152:
      {
        for_action(_t);
        _t = _retTree;
        break;
      }
      case 156:
      {
        for_each_action(_t);
        _t = _retTree;
        break;
      }
      case 163:
      {
        for_each_file_action(_t);
        _t = _retTree;
        break;
      }
      case 165:
      {
        for_each_line_action(_t);
        _t = _retTree;
        break;
      }
      case 167:
      {
        break_action(_t);
        _t = _retTree;
        break;
      }
      case 168:
      {
        continue_action(_t);
        _t = _retTree;
        break;
      }
      case 169:
      {
        force_action(_t);
        _t = _retTree;
        break;
      }
      case 170:
      {
        release_action(_t);
        _t = _retTree;
        break;
      }
      case 171:
      {
        emit_action(_t);
        _t = _retTree;
        break;
      }
      case 172:
      {
        all_of_action(_t);
        _t = _retTree;
        break;
      }
      case 173:
      {
        first_of_action(_t);
        _t = _retTree;
        break;
      }
      case 174:
      {
        wait_action(_t);
        _t = _retTree;
        break;
      }
      case 175:
      {
        sync_action(_t);
        _t = _retTree;
        break;
      }
      case 176:
      {
        state_machine_action(_t);
        _t = _retTree;
        break;
      }
      case 440:
      {
        sln_action_block(_t);
        _t = _retTree;
        break;
      }
      case 182:
      {
        expansion_literal_action(_t);
        _t = _retTree;
        break;
      }
      case 504:
      {
        sdl_tool_editor_prioritize_action(_t);
        _t = _retTree;
        break;
      }
      case 505:
      {
        sdl_tool_editor_avoid_action(_t);
        _t = _retTree;
        break;
      }
      case 470:
      {
        sdl_do_action(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        // Any token type not listed is not a valid action and is reported as a NoViableAlt error.
        throw getNoViableAltException(_t);
      }
      }
    }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


    public final void sdl_tool_editor_prioritize_action(AST _t) throws RecognitionException {

    AST sdl_tool_editor_prioritize_action_AST_in = (_t == ASTNULL) ? null : _t;
    EAST spare_ast = null;
    Object spare_any = null;
    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 504);
      _t = _t.getFirstChild();
      // Of four identifiers the second is consumed without being kept; only the first, third and
      // fourth are passed on.
      AST firstNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      identifier(_t);
      _t = _retTree;
      AST secondNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      AST thirdNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      _t = rootTree;
      _t = _t.getNextSibling();
      // The model call runs after _t has already moved past the subtree, so a failure here does
      // not affect where the walk resumes.
      if ( inputState.guessing()==0 ) {
                try {
                    if ((sdl_tool_editor_prioritize_action_AST_in != null) && (firstNameNode != null) && (secondNameNode != null) && (thirdNameNode != null)) {
                                         
                         LineInfo li = lineInfoOf(sdl_tool_editor_prioritize_action_AST_in);
                         
                         // Arguments go in node order: first, then the node stored as
                         // secondNameNode, then thirdNameNode.
                         project.startSDLToolEditorPrioritizeCall((firstNameNode == null) ? null : firstNameNode.getText(),
                         										 (secondNameNode == null) ? null : secondNameNode.getText(),
                         										 (thirdNameNode == null) ? null : thirdNameNode.getText(),
                                 						     	  li);
                    	 }
                        }
                   catch (Exception ex) {
                     userExceptionHandler(ex);
                   }
              }
        }
      
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


    public final void sdl_tool_editor_avoid_action(AST _t) throws RecognitionException {

    AST sdl_tool_editor_avoid_action_AST_in = (_t == ASTNULL) ? null : _t;
    EAST spare_ast = null;
    Object spare_any = null;
    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 505);
      _t = _t.getFirstChild();
      // Unlike the prioritize rule, all three identifiers here are kept.
      AST firstNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      AST secondNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      AST thirdNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      _t = rootTree;
      _t = _t.getNextSibling();
      if ( inputState.guessing()==0 ) {
                try {
                    if ((sdl_tool_editor_avoid_action_AST_in != null) && (firstNameNode != null) && (thirdNameNode != null) && (secondNameNode != null)) {
                                         
                         LineInfo li = lineInfoOf(sdl_tool_editor_avoid_action_AST_in);
                         
                         // Arguments are passed as first, third, second, not in source order.
                         project.startSDLToolEditorAvoidCall((firstNameNode == null) ? null : firstNameNode.getText(),
                         										 (thirdNameNode == null) ? null : thirdNameNode.getText(),
                         										 (secondNameNode == null) ? null : secondNameNode.getText(),
                                 						     	  li);
                    	 }
                        }
                   catch (Exception ex) {
                     userExceptionHandler(ex);
                   }
              }
        }
      
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


    public final void sdl_role_struct_member(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 467);
      _t = _t.getFirstChild();
      AST roleNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      _t = rootTree;
      _t = _t.getNextSibling();
      if ( inputState.guessing()==0 ) {
                try {
                    if (roleNameNode != null) {
                         LineInfo li = lineInfoOf(roleNameNode);
                         // The reparse stack of the name node is forwarded so the member can be
                         // located for later reparsing.
                         project.startSDLRoleStructMember(roleNameNode.getText(), li, ((EAST) roleNameNode).getReparseStack());
                    }
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
      }
      }
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


    public final void sln_token_field_struct_member(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    WrapperType type = new WrapperType();
    try {      // for error handling
      {
      AST rootTree = _t;
      AST fieldNode = (_t == ASTNULL) ? null : _t;
      match(_t, 456);
      _t = _t.getFirstChild();
      AST nameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      AST typeNameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      // Token 3 or 463 means no optional third identifier; 293 means one is present and is
      // consumed without being recorded.
      switch ( _t.getType()) {
      case 3:
      case 463:
      {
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
      if ( inputState.guessing()==0 && fieldNode != null && nameNode != null && typeNameNode != null) {
                try {
                    type.line = lineInfoOf(nameNode);
                    // The type definition is taken from the "type" meta of the field node, not
                    // from the identifiers walked here.
                    type.def = ((EAST) fieldNode).getMeta("type");
                    type.baseName = typeNameNode.getText();
                    // visibility flag, optionally combined with the static flag
                    int modifiers = 16;
                    if (((EAST) fieldNode).getMeta("private") != null) {
                        modifiers = 2;
                    } else if (((EAST) fieldNode).getMeta("protected") != null) {
                        modifiers = 4;
                    } else if (((EAST) fieldNode).getMeta("package") != null) {
                        modifiers = 8;
                    }
                    if (((EAST) fieldNode).getMeta("static") != null) {
                        modifiers |= 0x20;
                    }
                    // Direction is 2 only when the "direction" meta equals "to"; any other value,
                    // including none, gives 1.
                    type.direction = "to".equals(((EAST) fieldNode).getMeta("direction")) ? 2 : 1;
                    RfProject.ElementContainer container = project.startField(nameNode.getText(), type,
                            ((EAST) fieldNode).getMeta("instance") != null, ((EAST) fieldNode).getMeta("not_generated") == null,
                            ((EAST) fieldNode).getMeta("physical") != null, modifiers, true, false, ((EAST) nameNode).getReparseStack());
                    ((EAST) nameNode).transientResult = ((container==null)?null:container.element);
                    ((EAST) nameNode).transientScope = ((container==null)?null:container.def);
                    ((EAST) fieldNode).transientScope = ((container==null)?null:container.def);
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      // Keeping constraints are walked after the field is registered so they can apply to the same
      // WrapperType.
      case 463:
      {
        sln_field_keeping_constraints(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      _t = rootTree;
      _t = _t.getNextSibling();
      }
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


    public final void sln_child_struct_member(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    WrapperType type = new WrapperType();
    // Assumes the type comes from the field name unless a field_type_1 child is present, which
    // clears the flag.
    type.typeFromName = true;
    try {      // for error handling
      {
      AST rootTree = _t;
      AST fieldNode = (_t == ASTNULL) ? null : _t;
      match(_t, 455);
      _t = _t.getFirstChild();
      AST nameNode = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      case 462:
      case 463:
      {
        break;
      }
      case 60:
      {
        field_type_1(_t, type);
        _t = _retTree;
        if ( inputState.guessing()==0 ) {
                try {
                    type.typeFromName = false;
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
        }
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      if ( inputState.guessing()==0 && fieldNode != null && nameNode != null) {
                try {
                    type.line = lineInfoOf(nameNode);
                    // The comment found at the field's own line is attached to its type.
                    type.comment = getCommentAtLine(type.line, 0, true, type.line, true);
                    type.def = ((EAST) fieldNode).getMeta("type");
                    if (type.baseName == null) {
                        // Without an explicit base name the resolved type name is used as the base
                        // name.
                        type.baseName = type.name;
                    }
                    // visibility flag, optionally combined with the static flag
                    int modifiers = 16;
                    if (((EAST) fieldNode).getMeta("private") != null) {
                        modifiers = 2;
                    } else if (((EAST) fieldNode).getMeta("protected") != null) {
                        modifiers = 4;
                    } else if (((EAST) fieldNode).getMeta("package") != null) {
                        modifiers = 8;
                    }
                    if (((EAST) fieldNode).getMeta("static") != null) {
                        modifiers |= 0x20;
                    }
                    // The instance flag is always true for child members, unlike token fields,
                    // which read it from the "instance" meta.
                    RfProject.ElementContainer container = project.startField(nameNode.getText(), type, true,
                            ((EAST) fieldNode).getMeta("not_generated") == null, ((EAST) fieldNode).getMeta("physical") != null, modifiers,
                            false, false, ((EAST) nameNode).getReparseStack());
                    ((EAST) nameNode).transientResult = ((container==null)?null:container.element);
                    ((EAST) nameNode).transientScope = ((container==null)?null:container.def);
                }
                catch (Exception ex) {
                  userExceptionHandler(ex);
                }
      }
      if (_t==null) _t=ASTNULL;
      // The optional initial constraints (462) must come before the optional keeping constraints
      // (463); the two switches enforce that order.
      switch ( _t.getType()) {
      case 3:
      case 463:
      {
        break;
      }
      case 462:
      {
        sln_field_initial_constraints(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      case 463:
      {
        sln_field_keeping_constraints(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      _t = rootTree;
      _t = _t.getNextSibling();
      }
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


    public final void sln_field_initial_constraints(AST _t, WrapperType type) throws RecognitionException {

    Runnable finallyRun = null;
    try {      // for error handling
      {
      AST rootTree = _t;
      match(_t, 462);
      _t = _t.getFirstChild();
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      // Token types 185, 186 and 187 start an expression list; token 3 means the constraint list
      // is empty and nothing is walked.
      case 185:
      case 186:
      case 187:
      {
        expr_list_ext_3(_t, type);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
      }
      _t = rootTree;
      _t = _t.getNextSibling();
      }
      }
      catch (RecognitionException ex) {
        if (inputState.guessing()==0) {
          reportError(ex);
          if (_t!=null) {_t = _t.getNextSibling();}
        } else {
          throw ex;
        }
      } 
      finally {
          if (finallyRun != null) {
              finallyRun.run();
          }
      }
      _retTree = _t;
    }


	/**
	 * Walks an expression list that is either an ifdef, an ifndef or an action block (187). For an
	 * action block it opens a model layer, declares "it" of the given type, and walks the
	 * contained statements.
	 */
	public final void expr_list_ext_3(AST _t,
			WrapperType it) throws RecognitionException {

		AST expr_list_ext_3_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object statement = null;
		Object parenthesized_expression = null;
		// Single-element arrays let the anonymous finally Runnable read and update these flags
		// after they are set later in the method.
		final boolean[] hasActionBlock = new boolean[1]; // to detect needed pop
															// for finally
		final int[] initialSize = new int[1]; // to detect needed pop
												// for finally
		
		initialSize[0] = project.getActionLayerStackSize();
		// The cleanup Runnable is only built when not guessing, so syntactic predicates never
		// touch the project's action layer stack.
		if (0 == inputState.guessing()) {
			final AST listAst = _t;
			finallyStuff = new Runnable() {
				@Override
				public void run() {
					// If the block body pushed layers that no statement closed, the extra layer is
					// ended at the list's end line rather than at a statement line.
					if (listAst != null && 
	                     initialSize[0] < project.getActionLayerStackSize()) {
						LineInfo endLineInfo = parseLineInfo(((EAST) listAst)
								.getMeta("endLineInfo"));
						endLineInfo = adjustLineInfo(endLineInfo);

						project.endActionBlockIsA(endLineInfo);
					}
					// The action block opened in case 187 is ended here, in finally, so it is
					// popped even when a RecognitionException is reported and recovered from.
					if (hasActionBlock[0])
						project.endActionBlock();
				}
			};
		}
		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 185: {
				preproc_ifdef_expr_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			case 186: {
				preproc_ifndef_expr_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			case 187: {
				// note the start of action block in the model
				AST blockAst = _t;
				parenthesized_expression = _t == ASTNULL ? null : _t;
				match(_t, 187);
				_t = _t.getFirstChild();
				
				if (0 == inputState.guessing())
					try {
						if (parenthesized_expression != null) {
							LineInfo beginLineInfo = lineInfoOf((AST) parenthesized_expression);
							LineInfo endLineInfo = parseLineInfo(((EAST) parenthesized_expression)
									.getMeta("endLineInfo"));
							endLineInfo = adjustLineInfo(endLineInfo);

							RfActionBlockLayer layer = project.startActionBlock(
									new WrapperActionBlock(beginLineInfo,
											endLineInfo, RfActionBlockLayer.ActionKind.OTHER),
									false);
							hasActionBlock[0] = true;
							((EAST) parenthesized_expression).transientScope = layer;
							// The baseline is reset after the block layer is pushed, so that layer
							// is not counted as an unclosed statement layer in the finally check.
							initialSize[0] = project.getActionLayerStackSize();
							// add iterator variable
							project.startItVar("it", it,
									RfProject.VariableKind.IT);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				{ // ( ... )*
					// Consumes statements and nested preprocessor or action lists until a token
					// outside these sets ends the loop; zero statements is allowed.
					statements: for (;;) {
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						case 183: case 184: case 188: case 189:
						case 191: case 192: case 193: case 194: case 195:
						case 196: case 197: case 198: case 199: case 200:
						case 201: case 202: case 203: case 204: case 205:
						case 206: case 207: case 208: case 209: case 210:
						case 211: case 212: case 213: case 214: case 215:
						case 216: case 217: case 218: case 219: case 220:
						case 221: case 222: case 223: case 224: case 225:
						case 226: case 227: case 228: case 229: case 230:
						case 231: case 232: case 233: case 234: case 235:
						case 236: case 237: case 238: case 239: case 240:
						case 241: case 242: case 243: case 244: case 245:
						case 246: case 251: case 252: case 256:
						case 259: case 260: case 261: case 262: case 263:
						case 264: case 265: case 266: case 267: case 268:
						case 269:
						case 277: case 278: case 279: case 280: case 281:
						case 282: case 283: case 284: case 285: case 286:
						case 287: case 288:
						case 292: case 293: case 294: case 295: case 296:
						case 297: case 298: case 299: case 300: case 301:
						case 302: case 303: case 304: case 305: case 306:
						case 307: case 308: case 309: case 310: case 311:
						case 312: case 313: case 314: case 315: case 316:
						case 317: case 318: case 319: case 320: case 321:
						case 322: case 323:
						case 369: case 411: case 416: case 417: case 464:
						case 497: case 506: case 507: {
							// The stack size is recorded before each statement, so a statement
							// that pushes a layer can be told apart from one that does not.
							if (0 == inputState.guessing()) {
								try {
									// remember the layer stack size before
									// the statement
									initialSize[0] = project
											.getActionLayerStackSize();
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							statement = _t == ASTNULL ? null : _t;
							expr(_t);
							_t = _retTree;
							if (0 == inputState.guessing()) {
								try {
									// check if it is necessary to pop a
									// layer
									if (statement != null && 
                                            initialSize[0] < project.getActionLayerStackSize()) {
										LineInfo endLineInfo = lineInfoOf((AST) statement);
										project.endActionBlockIsA(endLineInfo);
									}
								} catch (Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case 185:
						case 186:
						case 187: {
							// Nested lists recurse with the same iterator type, so every level
							// declares its own "it" variable.
							expr_list_ext_3(_t, it);
							_t = _retTree;
							break;
						}
						default: {
							break statements;
						}
						}

					} // ( ... )*
				}
				// After the children are walked, the cursor returns to the block node and moves to
				// its sibling, so the whole subtree counts as consumed.
				_t = blockAst;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				// Only types 185, 186 and 187 can start an expression list; any other type is
				// reported as a syntax error.
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// When guessing, the exception is rethrown so the predicate fails; otherwise it is
			// reported and the walker skips one sibling to resume.
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;
	}


	/**
	 * Dispatches a field member to the constraint (487), cover expression (493) or cover cross
	 * (494) rule.
	 */
	public final void sdl_field_member(
			AST _t) throws RecognitionException {

		AST sdl_field_member_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable finallyStuff = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 487: {
				sdl_field_member_constraint(_t);
				_t = _retTree;
				break;
			}
			case 493: {
				sdl_cover_expr(_t);
				_t = _retTree;
				break;
			}
			case 494: {
				sdl_cover_cross(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;
	}


	/**
	 * Walks an ifdef directive whose body is an expression list, and registers its region with the
	 * project using the node's "ifLine", "elseLineInfo", "endLineInfo" and "active" metadata.
	 */
	public final void preproc_ifdef_expr_ext_3(
			AST _t, WrapperType it) throws RecognitionException {

		AST preproc_ifdef_expr_ext_3_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object defined_statement = null;

		try { // for error handling
			AST ifdefAst = _t;
			Object parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 185);
			_t = _t.getFirstChild();
			defined_statement = _t == ASTNULL ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			// Type 3 is the end of the child list, meaning the directive has no body.
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {
				preproc_expr_block_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			// The project is updated after the subtree walk and after the cursor moves past the
			// directive.
			_t = ifdefAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {
					// Inactive regions are recorded only at the outermost level (inactiveDepth 0),
					// so nested directives inside inactive code are not added twice.
					if (inactiveDepth == 0 && parenthesized_expression != null) {
						project.addInactiveCode(((EAST) parenthesized_expression)
								.getMeta("ifLine"), parseLineInfo(((EAST) parenthesized_expression)
								.getMeta("elseLineInfo")), parseLineInfo(((EAST) parenthesized_expression)
										.getMeta("endLineInfo")), ((EAST) parenthesized_expression)
								.getMeta("active"));
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Same as the ifdef variant for ifndef (186); the region is registered with the same metadata
	 * keys.
	 */
	public final void preproc_ifndef_expr_ext_3(
			AST _t, WrapperType it) throws RecognitionException {

		AST preproc_ifndef_expr_ext_3_AST_in = (_t == ASTNULL) ? null
				: _t;
		Runnable finallyStuff = null;
		Object defined_statement = null;
		try { // for error handling
			AST ifndefAst = _t;
			Object parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 186);
			_t = _t.getFirstChild();
			defined_statement = _t == ASTNULL ? null : _t;
			preproc_id(_t);
			_t = _retTree;
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {
				preproc_expr_block_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = ifndefAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {
					if (inactiveDepth == 0 && parenthesized_expression != null) {
						project.addInactiveCode(((EAST) parenthesized_expression)
								.getMeta("ifLine"), parseLineInfo(((EAST) parenthesized_expression)
								.getMeta("elseLineInfo")), parseLineInfo(((EAST) parenthesized_expression)
										.getMeta("endLineInfo")), ((EAST) parenthesized_expression)
								.getMeta("active"));
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * The body of a preprocessor directive: either an expression list, or a 366 node that is
	 * matched and skipped without walking it.
	 */
	public final void preproc_expr_block_ext_3(
			AST _t, WrapperType it) throws RecognitionException {

		AST preproc_expr_block_ext_3_AST_in = (_t == ASTNULL) ? null
				: _t;
		Runnable finallyStuff = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 185:
			case 186:
			case 187: {
				expr_list_ext_3(_t, it);
				_t = _retTree;
				break;
			}
			case 366: {
				match(_t, 366);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Walks a type constraint on a field: an identifier followed by a type. It then starts a field
	 * type constraint in the project and stores the resulting element and scope on the identifier
	 * node.
	 */
	public final void field_type_constraint_expr(
			AST _t) throws RecognitionException {

		AST field_type_constraint_expr_AST_in = (_t == ASTNULL) ? null
				: _t;
		Runnable finallyStuff = null;
		Object statement = null;
		Object identifier = null;
		final WrapperType type = new WrapperType();

		try { // for error handling
			AST constraintAst = _t;
			statement = _t == ASTNULL ? null : _t;
			match(_t, 416);
			_t = _t.getFirstChild();
			identifier = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			type_1(_t, type);
			_t = _retTree;
			_t = constraintAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {
					if (identifier != null && statement != null) {
						type.line = lineInfoOf((AST) identifier);
						type.comment = getCommentAtLine(type.line, 0, true,
								type.line, false);
						type.def = ((EAST) statement).getMeta("type");

						type.listDepth = 0;
						String name = ((AST) identifier).getText();

						// Inside a 293 context the constraint applies to list items, so the outer
						// node's name is used and listDepth becomes 1.
						if (currentAst != null
								&& currentAst.getType() == 293) {
							name = currentAst.getText();
							type.listDepth = 1;
							((EAST) identifier).addMeta("for_each", "for_each");
						}

						RfProject.ElementContainer ec = project
								.startFieldTypeConstraint(name, type,
										null);
						((EAST) identifier).transientResult = ec == null ? null
								: ec.element;
						((EAST) identifier).transientScope = ec == null ? null
								: ec.def;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Walks a property constraint with two field access paths and derives field, property and
	 * constraint names from their lengths.
	 */
	public final void property_type_constraint_expr(
			AST _t) throws RecognitionException {

		AST property_type_constraint_expr_AST_in = (_t == ASTNULL) ? null
				: _t;
		Runnable finallyStuff = null;
		Object statement = null;
		final List<AST> list1 = new ArrayList<AST>();
		final List<AST> list2 = new ArrayList<AST>();

		try { // for error handling
			AST constraintAst = _t;
			statement = _t == ASTNULL ? null : _t;
			match(_t, 417);
			_t = _t.getFirstChild();
			field_access_expr_2(_t, list1);
			_t = _retTree;
			field_access_expr_2(_t, list2);
			_t = _retTree;
			_t = constraintAst;
			_t = _t.getNextSibling();

			if (0 == inputState.guessing())
				try {

					if (statement != null && list1 != null && list2 != null
							&& !list1.isEmpty() && !list2.isEmpty()) {

						String fName = null;
						String pName = null;
						String cName = null;
						LineInfo line = lineInfoOf((AST) statement);
						CommentBlock comment = getCommentAtLine(line, 0, true,
								line, false);
						int s1 = list1.size();
						int s2 = list2.size();

						// find field (access by me possible)
						if (s1 == 2 && "me".equals(list1.get(0).getText())) {
							fName = list1.get(1).getText();
						} else if (s1 == 1) {
							fName = list1.get(0).getText();
						} else if (s2 == 2
								&& "me".equals(list2.get(0).getText())) {
							fName = list2.get(1).getText();
						} else if (s2 == 1) {
							fName = list2.get(0).getText();
						}

						// find property and constraint name (access by me
						// possible)
						if (s1 == 3 && "me".equals(list1.get(0).getText())) {
							pName = list1.get(1).getText();
							cName = list1.get(2).getText();
						} else if (s1 == 2) {
							pName = list1.get(0).getText();
							cName = list1.get(1).getText();
						} else if (s2 == 3
								&& "me".equals(list2.get(0).getText())) {
							pName = list2.get(1).getText();
							cName = list2.get(2).getText();
						} else if (s2 == 2) {
							pName = list2.get(0).getText();
							cName = list2.get(1).getText();
						}

						// Inside a 293 context the outer node's text replaces the property name
						// found in the paths.
						if (currentAst != null
								&& currentAst.getType() == 293) {
							pName = currentAst.getText();
						}
						// Names that match no path length stay null and are passed to the project
						// as null.
						RfProject.ElementContainer ec = project
								.startFieldPropConstraint(fName, pName, cName,
										comment, line, null);
						((EAST) statement).transientResult = ec == null ? null
								: ec.element;
						((EAST) statement).transientScope = ec == null ? null
								: ec.def;
					}

				} catch (Exception ex) {
					userExceptionHandler(ex);
				}

		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Collects the identifiers of a dotted access path into l, leftmost first. For example a.b.c
	 * yields [a, b, c], because the left side of each 223 node is walked before its identifier is
	 * added.
	 */
	public final void field_access_expr_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST field_access_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object statement = null;
		Object identifier = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 183: {
				user_defined_expression_2(_t, l);
				_t = _retTree;
				break;
			}
			case 231: {
				read_only_expr_2(_t, l);
				_t = _retTree;
				break;
			}
			case 232: {
				value_expr_2(_t, l);
				_t = _retTree;
				break;
			}
			case 223: {
				AST dotAst = _t;
				match(_t, 223);
				_t = _t.getFirstChild();
				field_access_expr_2(_t, l);
				_t = _retTree;
				identifier = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;

				if (0 == inputState.guessing())
					try {
						// A null list is allowed; the walk then only checks the tree shape.
						if (l != null) {
							l.add((AST) identifier);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}

				_t = dotAst;
				_t = _t.getNextSibling();
				break;
			}
			case 293: {
				identifier = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;

				if (0 == inputState.guessing())
					try {
						if (l != null) {
							l.add((AST) identifier);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}

				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * A macro use: the define name and its replacement terms are walked, then the access path that
	 * follows feeds the same list.
	 */
	public final void user_defined_expression_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST user_defined_expression_2_AST_in = (_t == ASTNULL) ? null
				: _t;
		Runnable finallyStuff = null;

		try { // for error handling
			AST userExprAst = _t;
			match(_t, 183);
			_t = _t.getFirstChild();
			define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			field_access_expr_2(_t, l);
			_t = _retTree;
			_t = userExprAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Registers the read-only node as an identifier before walking the inner access path, so the
	 * registration happens even if the inner walk fails.
	 */
	public final void read_only_expr_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST read_only_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST readOnlyAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 231);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			field_access_expr_2(_t, l);
			_t = _retTree;
			_t = readOnlyAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Like read_only_expr_2 but for 232 value nodes.
	 */
	public final void value_expr_2(
			AST _t, List<AST> l) throws RecognitionException {

		AST value_expr_2_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST valueAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 232);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			field_access_expr_2(_t, l);
			_t = _retTree;
			_t = valueAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Registers the read-only node with the project, then walks its operand as a general
	 * expression, without collecting a path.
	 */
	public final void read_only_expr(
			AST _t) throws RecognitionException {

		AST read_only_expr_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST readOnlyAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 231);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			expr(_t);
			_t = _retTree;
			_t = readOnlyAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Registers the value node with the project, then walks its operand as a general expression.
	 */
	public final void value_expr(
			AST _t) throws RecognitionException {

		AST value_expr_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finallyStuff = null;
		Object parenthesized_expression = null;

		try { // for error handling
			AST valueAst = _t;
			parenthesized_expression = _t == ASTNULL ? null : _t;
			match(_t, 232);
			_t = _t.getFirstChild();
			if (0 == inputState.guessing())
				try {
					project.addIdentifier((AST) parenthesized_expression);
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			expr(_t);
			_t = _retTree;
			_t = valueAst;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (0 == inputState.guessing()) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (finallyStuff != null)
				finallyStuff.run();
		}
		_retTree = _t;

	}


	/**
	 * Records the expression node as an identifier before walking its operand, so the node is
	 * registered even if the operand later fails.
	 */
	public final void deep_copy_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			// Each single-node rule saves its root so that after walking the children the cursor
			// moves to the root's next sibling, not inside the subtree.
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,233);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			expr(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// During guessing the error propagates so the caller's probe can fail; otherwise it is
			// reported and the bad node skipped so walking continues.
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void all_values_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,263);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Dispatches on the node type to the matching type rule; types without a dedicated token fall
	 * to the identifier-or-scalar choice.
	 */
	public final void type(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 338:
			{
				list_type(_t);
				_t = _retTree;
				break;
			}
			case 40:
			{
				struct_subtype(_t);
				_t = _retTree;
				break;
			}
			case 324:
			{
				user_defined_type(_t);
				_t = _retTree;
				break;
			}
			case 412:
			{
				template_instance(_t);
				_t = _retTree;
				break;
			}
			case 410:
			{
				param_type(_t);
				_t = _retTree;
				break;
			}
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			{
				port_type(_t);
				_t = _retTree;
				break;
			}
			case 409:
			{
				qualified_type(_t);
				_t = _retTree;
				break;
			}
			case 325:
			{
				as_computed_user_defined_type(_t);
				_t = _retTree;
				break;
			}
			case 379:
			{
				anonymous_ref_type(_t);
				_t = _retTree;
				break;
			}
			case 418:
			{
				typeof_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				// identifiers are tried first in guessing mode, then scalar types
				boolean synPredMatched = false;
				if (_t==null) _t=ASTNULL;
				// Only identifier tokens are probed; anything else goes straight to the scalar
				// token set check.
				if (((_t.getType()==293))) {
					AST savedTree = _t;
					synPredMatched = true;
					// While guessing is raised, every action block is skipped and errors are
					// rethrown instead of reported, so the probe leaves the project untouched.
					inputState.incGuessing();
					try {
						{
						identifier(_t);
						_t = _retTree;
						}
					}
					catch (RecognitionException pe) {
						// A failed identifier attempt is not an error here: it only rejects that
						// alternative so scalar types can be tried next.
						synPredMatched = false;
					}
					// The probe consumed nodes, so the cursor is rewound before the real match
					// runs with actions enabled.
					_t = savedTree;
					inputState.decGuessing(synPredMatched);
				}
				if ( synPredMatched ) {
					identifier(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_8.member(_t.getType()))) {
					scalar_type(_t);
					_t = _retTree;
				}
				else {
					throw getNoViableAltException(_t);
				}
				
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void set_of_values_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,264);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void get_all_units_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,265);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void type_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,230);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void get_enclosing_unit_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,234);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void try_enclosing_unit_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,235);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void as_a_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			AST exprNode = (_t == ASTNULL) ? null : _t;
			match(_t,236);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				  project.addIdentifier(exprNode);
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			type(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Walks the size expression first and then the element type into the given wrapper.
	 */
	public final void sized_list_type_1(AST _t,
		WrapperType type
	) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			match(_t,61);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			type_1(_t,type);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Walks an event member: name, optional parameter list, optional body, optional when clause
	 * and optional temporal operators, in that fixed order, then records the event in the current
	 * struct.
	 */
	public final void event_struct_member(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		ArrayList<Arg> args = null;
		// Stays 371 when the event has no body; a body overrides it with the kind it reports.
		int kind = 371;
		
		
		try {      // for error handling
			AST savedTree = _t;
			AST eventNode = (_t == ASTNULL) ? null : _t;
			match(_t,73);
			_t = _t.getFirstChild();
			AST node = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// Each of these switches only accepts tokens that can legally come next, so an
			// out-of-order child raises a no-viable-alternative error.
			switch ( _t.getType()) {
			case 381:
			{
				args=parameter_list(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 187:
			case 376:
			case 377:
			case 378:
			case 509:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 376:
			case 377:
			case 378:
			{
				kind=event_body(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 187:
			case 509:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 509:
			{
				sdl_when_expr(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 187:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 187:
			{
				using_temporal_operators(_t);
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
			_t = savedTree;
			_t = _t.getNextSibling();
			// The event is recorded only after all children have been walked, so its parameters
			// and kind are known first.
			if ( inputState.guessing()==0 ) {
				try {
				 if (eventNode != null && node != null) {
				    String name = node.getText();
				    LineInfo li = lineInfoOf(node);
				    CommentBlock comm_block = getCommentAtLine(li, 0, true, li, true);
				    // Default modifier 16 is used when no visibility meta is present; only the
				    // first matching visibility wins, and static is ORed in on top, e.g. private
				    // static gives 2 | 0x20 = 34.
				    int modifiers = 16;
				    if (((EAST) eventNode).getMeta("private") != null) {
				      modifiers = 2;
				    } else if (((EAST) eventNode).getMeta("protected") != null) {
				      modifiers = 4;
				    } else if (((EAST) eventNode).getMeta("package") != null) {
				      modifiers = 8;
				    }
				    if (((EAST) eventNode).getMeta("static") != null) {
				      modifiers |= 0x20;
				    }
				
				    // method type is omitted
				    WrapperType type = new WrapperType();
				    type.def = "";
				
				    // Create event in current struct
				    RfProject.ElementContainer container = project.startEvent(
				      new WrapperMethod(name,
				                        kind,
				                        ((EAST) eventNode).getMeta("args"),
				                        "",
				                        type, "",
				                        false,
				                        li,
				                        li,
				                        modifiers,
				                        comm_block,
				                        ((EAST) node).getReparseStack(),
				                        false),
				      args);
				    ((EAST) node).transientResult = (container == null ? null : container.element);
				    ((EAST) node).transientScope = (container == null ? null : container.def);
				    ((EAST) eventNode).transientScope = (container == null ? null : container.def);
				                        }
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Returns 378 if the body walk fails and the error is reported instead of thrown.
	 */
	public final int  event_body(AST _t) throws RecognitionException {
		int kind = 378;
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			kind=expect_body(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
		return kind;
	}

	
	public final void sdl_when_expr(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		AST node = null, e = null;
		boolean[] actionBlockStarted = new boolean[1];
		
		// The cleanup is registered only outside guessing, so a speculative pass never closes an
		// action block it did not open.
		if(inputState.guessing()==0) {beforeRunnable = new Runnable() {public void run() {
		    // The flag makes the end call match a start that really happened; if the start threw
		    // or either node was missing, nothing is closed.
		    if(actionBlockStarted[0]) {
		      project.endActionBlock();
		    }
		  }};
		}
		
		try {      // for error handling
			AST savedTree = _t;
			node = (_t == ASTNULL) ? null : _t;
			match(_t,509);
			_t = _t.getFirstChild();
			e = (_t == ASTNULL) ? null : _t;
			expr(_t);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
				  if (node != null && e != null) {
				    LineInfo startLoc = lineInfoOf(node);
				    LineInfo endLoc = lineInfoOf(e);
				
				    RfActionBlockLayer actionBlock = project.startActionBlock(
				      new WrapperActionBlock(startLoc, endLoc, RfActionBlockLayer.ActionKind.SDL_WHEN_EXPR), false);
				    // Set right after the start call succeeds, so the finally block closes this
				    // action block even when the later "it" variable setup throws.
				    actionBlockStarted[0] = true;
				    ((EAST)node).transientScope = actionBlock;
				
				    project.startItVar("it", new WrapperType(), RfProject.VariableKind.IT);
				  }
				}
				catch(Exception e1)
				{
				  userExceptionHandler(e1);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			// The action block opened here is closed before the method returns, so it wraps only
			// the "it" variable and whatever the project records until this point.
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Consumes any mix of temporal expressions and identifiers, including none, and stops at the
	 * first other node.
	 */
	public final void using_temporal_operators(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			AST savedTree = _t;
			match(_t,187);
			_t = _t.getFirstChild();
			{
			loop:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 341:
				case 342:
				case 343:
				case 344:
				case 345:
				case 346:
				case 347:
				case 348:
				case 349:
				case 350:
				case 351:
				case 352:
				case 353:
				case 354:
				case 355:
				case 356:
				case 357:
				case 358:
				case 359:
				case 360:
				case 421:
				case 422:
				{
					temporal_expr(_t);
					_t = _retTree;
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
					break loop;
				}
				}
			} while (true);
			}
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void coverage_struct_member(AST _t) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		AST node = null;
		LineInfo endLoc = null;
		RfDefElement scope = null;
		Map<String, Object> opt_map = new HashMap<String, Object>();
		
		boolean[] coverStarted = new boolean[1];
		// The cover is ended in finally so an error inside the using list or the body still pops
		// it from the project and later members are not added to it.
		if(inputState.guessing()==0) {beforeRunnable = new Runnable() {public void run() {
		    if(coverStarted[0]) {
		      project.endCover();
		    }
		  }};
		}
		
		try {      // for error handling
			AST savedTree = _t;
			AST cover_node = (_t == ASTNULL) ? null : _t;
			match(_t,66);
			_t = _t.getFirstChild();
			if ( inputState.guessing()==0 ) {
				try {
				 if (cover_node != null) {
				    endLoc = parseLineInfo(((EAST)cover_node).getMeta("endLineInfo"));
				    endLoc = adjustLineInfo(endLoc);
				  }
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
				
			}
			node = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
				 if (cover_node != null && node != null) {
				    String name = node.getText();
				    LineInfo startLoc = lineInfoOf(node);
				    // Missing or inverted end info falls back to the name's position, so a cover
				    // always spans at least its start line, e.g. start line 12 with end line 9
				    // becomes 12 to 12.
				    if (endLoc == null || startLoc.line > endLoc.line) {
				      endLoc = startLoc;
				    }
				    CommentBlock comm_block = getCommentAtLine(startLoc, 0, true, startLoc, true);
				
				    RfProject.ElementContainer container = project.startCover(
				      name,
				      371,
				      startLoc,
				      endLoc,
				      comm_block,
				      (String)opt_map.get("text"),
				      ((EAST)node).getReparseStack());
				    // Only after startCover returns is the cover marked as open; if it throws,
				    // endCover is never called.
				    coverStarted[0] = true;
				
				    ((EAST)node).transientResult = (container == null ? null : container.element);
				    scope = (container == null ? null : container.def);
				    ((EAST)node).transientScope = scope;
				    ((EAST)cover_node).transientScope = scope;
				  }
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 384:
			case 385:
			{
				using_list_2(_t,opt_map,true);
				_t = _retTree;
				break;
			}
			case 371:
			case 376:
			case 378:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
				 // Runs even when no using list was present, in which case the map lookup gives
				 // null.
				 project.setPerUnitInstanceType((WrapperType)opt_map.get("per_unit_instance"));
				}
				catch(Exception e) {
				  userExceptionHandler(e);
				}
			}
			// The scope is null if the cover was not started, and the body walk still proceeds
			// with it.
			coverage_body(_t,scope);
			_t = _retTree;
			_t = savedTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Accepts either of two list forms, each needing at least one option node; an empty list is a
	 * recognition error.
	 */
	public final void using_list_2(AST _t,
		Map<String, Object> optMap, boolean isEvent
	) throws RecognitionException {
		
		Runnable beforeRunnable=null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 384:
			{
				AST savedTree = _t;
				match(_t,384);
				_t = _t.getFirstChild();
				{
				int count=0;
				loop:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 386 && _t.getType() <= 388))) {
						option_2(_t,optMap,isEvent);
						_t = _retTree;
					}
					else {
						// The first non-option node ends the loop, but only after at least one
						// option was matched.
						if ( count>=1 ) { break loop; } else {throw getNoViableAltException(_t);}
					}
					
					count++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case 385:
			{
				AST savedTree = _t;
				match(_t,385);
				_t = _t.getFirstChild();
				{
				int count=0;
				loop:
				do {
					if (_t==null) _t=ASTNULL;
					if (((_t.getType() >= 386 && _t.getType() <= 388))) {
						option_2(_t,optMap,isEvent);
						_t = _retTree;
					}
					else {
						if ( count>=1 ) { break loop; } else {throw getNoViableAltException(_t);}
					}
					
					count++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if(beforeRunnable!=null) {
				beforeRunnable.run();
			}
		}
		_retTree = _t;
	}


	public final void coverage_body(AST _t, RfDefElement element) throws RecognitionException {
		Runnable runnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 371: {
					match(_t, 371);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (element != null) {
								element.setLayerKind(371);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case 376: {
					AST layerRoot = _t;
					match(_t, 376);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							if (element != null) {
								element.setLayerKind(376);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					if (_t == null)
						_t = ASTNULL;
					// Both 67 and 405 lead into cover_instance, and since the inner test rejects
					// everything except 67 this branch only falls through for 67; cover_instance
					// itself does nothing for 67.
					if (_t.getType() != 67 && _t.getType() != 405) {
						if (_t.getType() != 67) {
							throw getNoViableAltException(_t);
						}
					} else {
						cover_instance(_t, element);
						_t = _retTree;
					}
					cover_item_list(_t);
					// Restores the layer root so the walk continues with its sibling no matter how
					// far the children were consumed.
					_t = layerRoot;
					_t = _t.getNextSibling();
					break;
				}
				case 378: {
					AST layerRoot = _t;
					match(_t, 378);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							if (element != null) {
								element.setLayerKind(378);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					cover_item_list(_t);
					_t = layerRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			// While guessing, the error must propagate so the syntactic predicate can see the
			// failure; otherwise it is reported and the walk resumes at the next sibling.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}


	public final void cover_instance(AST _t, RfDefElement element) throws RecognitionException {
		Runnable runnable = null;
		AST instanceId = null;
		AST instanceExpr = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			if (_t.getType() != 67) {
				boolean synPredMatched = false;
				if (_t == null)
					_t = ASTNULL;
				// syntactic predicate: check whether the instance is given as a range of two expressions
				if (_t.getType() == 405) {
					AST guessStart = _t;
					synPredMatched = true;
					inputState.incGuessing();
					try {
						AST instanceRoot = _t;
						match(_t, 405);
						_t = _t.getFirstChild();
						AST rangeRoot = _t;
						match(_t, 204);
						_t = _t.getFirstChild();
						expr(_t);
						_t = _retTree;
						expr(_t);
						_t = rangeRoot;
						_t = _t.getNextSibling();
						_t = instanceRoot;
						_t = _t.getNextSibling();
					} catch (RecognitionException pe) {
						synPredMatched = false;
					}
					_t = guessStart;
					inputState.decGuessing(synPredMatched);
				}
				if (synPredMatched) {
					AST instanceRoot = _t;
					match(_t, 405);
					_t = _t.getFirstChild();
					AST rangeRoot = _t;
					match(_t, 204);
					_t = _t.getFirstChild();
					// ASTNULL is mapped to null so that the action below skips a missing bound
					// instead of reading meta from the sentinel node.
					AST fromExpr = _t == ASTNULL ? null : _t;
					expr(_t);
					_t = _retTree;
					AST toExpr = _t == ASTNULL ? null : _t;
					expr(_t);
					_t = rangeRoot;
					_t = _t.getNextSibling();
					_t = instanceRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Unlike the single-instance branch, this cast is not guarded by
							// instanceof, so a non-RfCoverLayer element throws ClassCastException,
							// which userExceptionHandler receives.
							if (fromExpr != null) {
								((RfCoverLayer) element).addLayerInstanceExpression(((EAST) fromExpr).getMeta("text") != null
										? ((EAST) fromExpr).getMeta("text") : fromExpr.getText());
							}
							if (toExpr != null) {
								((RfCoverLayer) element).addLayerInstanceExpression(((EAST) toExpr).getMeta("text") != null
										? ((EAST) toExpr).getMeta("text") : toExpr.getText());
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				} else {
					if (_t.getType() != 405) {
						throw getNoViableAltException(_t);
					}
					AST instanceRoot = _t;
					match(_t, 405);
					_t = _t.getFirstChild();
					if (_t == null)
						_t = ASTNULL;
					// The identifier is optional: any other token must still be a valid start of
					// an expression per _tokenSet_9.
					if (_t.getType() == 293) {
						instanceId = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
					} else if (!_tokenSet_9.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						// Token 3 ends the child list, so an instance with neither identifier nor
						// expression is accepted and adds nothing.
						case 3:
							break;
						case 183: case 184: case 188: case 189: case 191: case 192: case 193: case 194:
						case 195: case 196: case 197: case 198: case 199: case 200: case 201: case 202:
						case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
						case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218:
						case 219: case 220: case 221: case 222: case 223: case 224: case 225: case 226:
						case 227: case 228: case 229: case 230: case 231: case 232: case 233: case 234:
						case 235: case 236: case 237: case 238: case 239: case 240: case 241: case 242:
						case 243: case 244: case 245: case 246: case 251: case 252: case 256: case 259:
						case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267:
						case 268: case 269: case 277: case 278: case 279: case 280: case 281: case 282:
						case 283: case 284: case 285: case 286: case 287: case 288: case 292: case 293:
						case 294: case 295: case 296: case 297: case 298: case 299: case 300: case 301:
						case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309:
						case 310: case 311: case 312: case 313: case 314: case 315: case 316: case 317:
						case 318: case 319: case 320: case 321: case 322: case 323: case 369: case 411:
						case 416: case 417: case 464: case 497: case 506: case 507:
							instanceExpr = _t == ASTNULL ? null : _t;
							expr(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
					}
					_t = instanceRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (element instanceof RfCoverLayer) {
								if (instanceId != null) {
									((RfCoverLayer) element).addLayerInstanceExpression(instanceId.getText());
								}
								if (instanceExpr != null) {
									((RfCoverLayer) element).addLayerInstanceExpression(((EAST) instanceExpr).getMeta("text") != null
											? ((EAST) instanceExpr).getMeta("text") : instanceExpr.getText());
								}
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}


	public final void cover_item(AST _t) throws RecognitionException {
		Runnable runnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 68:
					item_cover_item(_t);
					_t = _retTree;
					break;
				case 69:
					cross_cover_item(_t);
					_t = _retTree;
					break;
				case 70:
					transition_cover_item(_t);
					_t = _retTree;
					break;
				case 403:
					user_defined_cover_item(_t);
					_t = _retTree;
					break;
				case 404:
					as_computed_user_defined_cover_item(_t);
					_t = _retTree;
					break;
				case 419:
					preproc_ifdef_cover_item(_t);
					_t = _retTree;
					break;
				case 420:
					preproc_ifndef_cover_item(_t);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}


	public final void item_cover_item(AST _t) throws RecognitionException {
		Runnable runnable = null;
		// Holds the using-clause results; "text" is appended to the layer comment of the declared
		// field.
		Map<String, Object> objects = new LinkedHashMap<>();
		int layerKind = 378;
		String itemType = null;
		final boolean[] actionBlockStarted = new boolean[1];
		final int[] layerStackSize = new int[1];
		// Baseline taken before anything is pushed; it is raised again once the item's block
		// starts.
		layerStackSize[0] = project.getActionLayerStackSize();
		if (inputState.guessing() == 0) {
			final AST itemStart = _t;
			// closes the action blocks opened for this item, also when parsing fails
			runnable = new Runnable() {
				@Override
				public void run() {
					// Only layers pushed beyond the recorded stack size are closed with
					// endActionBlockIsA; the item's own block is closed separately through
					// actionBlockStarted.
					if (itemStart != null && layerStackSize[0] < project.getActionLayerStackSize()) {
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) itemStart).getMeta("endLineInfo")));
						project.endActionBlockIsA(endInfo);
					}
					if (actionBlockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}

		try { // for error handling
			AST itemRoot = _t;
			AST item = _t == ASTNULL ? null : _t;
			match(_t, 68);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (item != null) {
						itemType = ((EAST) item).getMeta("type");
						// An item carrying the "also" meta is recorded with layer kind 376,
						// otherwise 378, matching the kinds coverage_body sets on elements.
						layerKind = ((EAST) item).getMeta("also") == null ? 378 : 376;
						LineInfo info = lineInfoOf(item);
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) item).getMeta("endLineInfo")));
						RfActionBlockLayer layer = project.startActionBlock(new WrapperActionBlock(info, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						actionBlockStarted[0] = true;
						((EAST) item).transientScope = layer;
						// Re-recorded after the item's own block is pushed, so the size
						// comparisons below only see layers pushed by var_declaration, not the
						// item block itself.
						layerStackSize[0] = project.getActionLayerStackSize();
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			AST declaration = _t == ASTNULL ? null : _t;
			RfProject.ElementContainer container = var_declaration(_t, true, layerKind, itemType);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// Closes any layer that var_declaration left open, using the declaration's own
					// end position rather than the item's.
					if (declaration != null && layerStackSize[0] < project.getActionLayerStackSize()) {
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) declaration).getMeta("endLineInfo")));
						project.endActionBlockIsA(endInfo);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 3:
					break;
				case 384:
				case 385:
					using_list_2(_t, objects, false);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			_t = itemRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (declaration != null && item != null) {
						String usingText = (String) objects.get("text");
						if (usingText != null && container != null && container.def != null) {
							String layerComment = container.def.getLayerCommentBlock() == null ? null
									: container.def.getLayerCommentBlock().toRawString();
							String comment;
							if (layerComment == null) {
								comment = usingText;
							} else {
								// Joins the existing layer comment and the using text with exactly
								// one period, e.g. "Bus size" becomes "Bus size. <text>" while
								// "Bus size." becomes "Bus size. <text>".
								comment = layerComment + (layerComment.endsWith(".") ? " " : ". ") + usingText;
							}
							container.def.setLayerComment(new CommentBlock(null, comment, false));
						}
						AST prevAst = findSpecialAst(objects, true);
						if (prevAst != null) {
							LineInfo info = lineInfoOf(prevAst);
							WrapperType type = new WrapperType();
							type.line = info;
							type.def = "bool";
							type.baseName = type.def;
							type.baseType = 1;
							type.comment = new CommentBlock("<i>PREDEFINED: </i>Special 'prev' variable to represent the previous ignore or illegal conditions.",
									null, false);
							project.startVar("prev", type);
						}
						AST instAst = findSpecialAst(objects, false);
						if (instAst != null) {
							LineInfo info = lineInfoOf(instAst);
							CommentBlock block = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.",
									null, false);
							project.startPerUnitInstVar("inst", info, block);
						}
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}


	public final void cross_cover_item(AST _t) throws RecognitionException {
		Runnable runnable = null;
		// Filled by using_list_2; the "name" and "text" entries are read afterwards and may be
		// absent, giving null.
		Map<String, Object> objects = new HashMap<>();
		ArrayList<String> crossItems = new ArrayList<>();
		final boolean[] actionBlockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// Closes only the cross's own action block; unlike item_cover_item no nested layers
			// are tracked here.
			runnable = new Runnable() {
				@Override
				public void run() {
					if (actionBlockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}

		try { // for error handling
			AST crossRoot = _t;
			AST cross = _t == ASTNULL ? null : _t;
			match(_t, 69);
			_t = _t.getFirstChild();
			// The block is opened before cross_item_list runs so the crossed items are resolved
			// inside the cross's scope.
			if (inputState.guessing() == 0) {
				try {
					if (cross != null) {
						LineInfo info = lineInfoOf(cross);
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) cross).getMeta("endLineInfo")));
						RfActionBlockLayer layer = project.startActionBlock(new WrapperActionBlock(info, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						actionBlockStarted[0] = true;
						((EAST) cross).transientScope = layer;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			cross_item_list(_t, crossItems);
			_t = _retTree;
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 3:
					break;
				case 384:
				case 385:
					using_list_2(_t, objects, false);
					_t = _retTree;
					break;
				default:
					throw getNoViableAltException(_t);
			}
			_t = crossRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (cross != null) {
						// The special 'prev' and 'inst' variables are declared only when the using
						// clause refers to them, and before startCoverCross so they belong to the
						// cross's scope.
						AST prevAst = findSpecialAst(objects, true);
						if (prevAst != null) {
							LineInfo info = lineInfoOf(prevAst);
							WrapperType type = new WrapperType();
							type.line = info;
							type.def = "bool";
							type.baseName = type.def;
							type.baseType = 1;
							type.comment = new CommentBlock("<i>PREDEFINED: </i>Special 'prev' variable to represent the previous ignore or illegal conditions.",
									null, false);
							project.startVar("prev", type);
						}
						AST instAst = findSpecialAst(objects, false);
						if (instAst != null) {
							LineInfo info = lineInfoOf(instAst);
							CommentBlock block = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.",
									null, false);
							project.startPerUnitInstVar("inst", info, block);
						}
						LineInfo info = lineInfoOf(cross);
						// The comment is looked up at the cross's own start line and passed to
						// startCoverCross together with the name and the using text.
						CommentBlock commentAtLine = getCommentAtLine(info, 0, true, info, true);
						project.startCoverCross((String) objects.get("name"), crossItems, info, commentAtLine, (String) objects.get("text"));
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		_retTree = _t;
	}

	
	public final void transition_cover_item(AST _t) throws RecognitionException {
		
		AST transition_cover_item_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		
		Map<String, Object> props = new HashMap<>();
		boolean started [] = {false};
		
		// make sure to end the action block if started previously
		Runnable finishTask = null;
		if(inputState.guessing()==0) {
			finishTask = new Runnable() {
				
				@Override
				public void run() {
					if(started[0])
						project.endActionBlock();
				}
			};
		}
		
		try {      // for error handling
			AST __t704 = _t;
			match(_t,70);
			_t = _t.getFirstChild();
			
			if ( inputState.guessing()==0 ) {
				try {
					if (transition_cover_item_AST_in != null) {
						LineInfo blockInfo = lineInfoOf(transition_cover_item_AST_in);
						LineInfo blockEndInfo = adjustLineInfo(parseLineInfo(((EAST)transition_cover_item_AST_in).getMeta("endLineInfo")));
						
						// create and push a layer for the action block
						RfActionBlockLayer l = project.startActionBlock(new WrapperActionBlock(blockInfo, blockEndInfo, RfActionBlockLayer.ActionKind.OTHER), false);
						started[0] = true;
						
						// remember the layer for future reference
						((EAST)transition_cover_item_AST_in).transientScope = l;
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
					case 384:
					case 385:
					{
						using_list_2(_t, props, false);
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
			_t = __t704;
			_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
				try {
					if(id != null && transition_cover_item_AST_in != null) {
						
						AST ast = findSpecialAst(props, true);
						
						// create 'prev'
						if(ast != null) {
							LineInfo prevInfo = lineInfoOf(ast);
							WrapperType prevType = new WrapperType();
							prevType.line = prevInfo;
							prevType.def = "bool";
							prevType.baseName = prevType.def;
							prevType.baseType = 1;
							prevType.comment = new CommentBlock("<i>PREDEFINED: </i>Special 'prev' variable to represent the previous ignore or illegal conditions.", null, false);
							
							project.startVar("prev", prevType);
						}
						
						ast = findSpecialAst(props, false);
						
						// create 'inst'
						if(ast != null) {
							LineInfo info = lineInfoOf(ast);
							CommentBlock comment = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.", null, false);
							
							project.startPerUnitInstVar("inst", info, comment);
						}
						
						String name = props.get("name") == null ? id.getText() : (String) props.get("name");
						LineInfo idInfo = lineInfoOf(id);
						CommentBlock cover = getCommentAtLine(idInfo, 0, true, idInfo, true);
						project.startCoverTrans((String) props.get("name"), name, idInfo, cover, (String) props.get("text"));
						
						// check if the cover transition item is inside a cover item which contains a cross
						RfCoverLayer coverLayer = project.getEnclosingCoverLayer();
						if(coverLayer!=null) {
							RfVar coverCandidate = coverLayer.getLocalVariable(id.getText(), LineInfo.INFINITE, null);
							
							// check that the name really exists and is a cover item
							if(coverCandidate instanceof RfCoverItem && coverCandidate.getKind() == 1) {
								List<String> crosses = ((RfCoverItem) coverCandidate).getCoverCrossItems();
								if(crosses != null && !crosses.isEmpty()) {
									// add the 'prev' variable for each cover cross item
									for(String crossItem: crosses) {
										WrapperType prevType1 = new WrapperType();
										String prevName1 = "prev_" + crossItem;
										
										prevType1.line = idInfo;
										prevType1.def = crossItem;
										prevType1.baseName = prevType1.def;
										prevType1.baseType = 0;
										
										// add prev var 
										RfProject.ElementContainer prevContainer = project.startCoverItem(prevName1, prevType1, -1);
										if(prevContainer != null && prevContainer.def != null)
											prevContainer.def.setImplicit(true);
									}
								}
							}
							else {
								WrapperType prevType1 = new WrapperType();
								String prevName1 = "prev_" + id.getText();
								
								prevType1.line = idInfo;
								prevType1.def = id.getText();
								prevType1.baseName = prevType1.def;
								prevType1.baseType = 0;
								
								// add prev var 
								RfProject.ElementContainer prevContainer = project.startCoverItem(prevName1, prevType1, -1);
								if(prevContainer != null && prevContainer.def != null)
									prevContainer.def.setImplicit(true);
							}
						}
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			// make sure the action block is finished
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
	}

	
	/**
	 * Define a variable, or a cover item when cover is set.
	 * @param defName type name used instead of the declared one, if not null
	 */
	public final RfProject.ElementContainer  var_declaration(AST _t, boolean cover,
		int coverIndex, String defName
	) throws RecognitionException {
		AST name = null;
		RfProject.ElementContainer result = null;

		Runnable finishTask = null;

		WrapperType type1 = new WrapperType();
		boolean hasNewExpr = false;
		LineInfo varLine = null;
		CommentBlock varComment = null;

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
				case 109:
				{
					AST __t785 = _t;
					match(_t, 109);
					_t = _t.getFirstChild();
					name = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;

					if (inputState.guessing() == 0) {
						try {
							if (name != null) {
								String name1 = null;
								name1 = name.getText();
								// build a type
								type1.line = lineInfoOf(name);
								type1.def = defName == null ? name1 : defName;
								type1.typeFromName = true;
								type1.baseName = type1.def;
								type1.baseType = 0;
								type1.comment = getCommentAtLine(type1.line, 0, true, type1.line, true);
								if (!cover) {
									result = project.startVar(name1, type1);
								}
								else {
									result = project.startCoverItem(name1, type1, coverIndex);
								}
								((EAST) name).transientResult = (result == null ? null : result.element);
								((EAST) name).transientScope = (result == null ? null : result.def);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}

					{
						if (_t == null) _t = ASTNULL;
						switch (_t.getType()) {
							case 183: case 184: case 188: case 189:
							case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
							case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
							case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
							case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
							case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
							case 241: case 242: case 243: case 244: case 245: case 246:
							case 251: case 252: case 256:
							case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
							case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
							case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
							case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
							case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
							case 321: case 322: case 323:
							case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
							{
								expr(_t);
								_t = _retTree;
								break;
							}
							case 3:
							{
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
						}
					}
					_t = __t785;
					_t = _t.getNextSibling();
					break;
				}
				case 111:
				{
					AST __t786 = _t;
					match(_t, 111);
					_t = _t.getFirstChild();
					name = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;

					if (inputState.guessing() == 0) {
						try {
							if (name != null) {
								String name1 = name.getText();
								varLine = lineInfoOf(name);
								varComment = getCommentAtLine(varLine, 0, true, varLine, true);
								if (!cover) {
									result = project.startVar(name1, varLine, varComment);
								}
								else {
									result = project.startCoverItem(name1, varLine, varComment, coverIndex);
								}
								((EAST) name).transientResult = (result == null ? null : result.element);
								((EAST) name).transientScope = (result == null ? null : result.def);
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}

					boolean synPredMatched787 = false;
					if (_t == null) _t = ASTNULL;
					if (_t.getType() == 256) {
						AST __t787 = _t;
						synPredMatched787 = true;
						inputState.incGuessing();
						try {
							new_expr(_t);
							_t = _retTree;
						}
						catch (RecognitionException pe) {
							synPredMatched787 = false;
						}
						_t = __t787;
						inputState.decGuessing(synPredMatched787);
					}
					if (synPredMatched787) {
						type1 = new_expr(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
							try {
								hasNewExpr = true;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					else {
						if (!_tokenSet_5.member(_t.getType())) {
							throw getNoViableAltException(_t);
						}
						expr(_t);
						_t = _retTree;
					}
					_t = __t786;
					_t = _t.getNextSibling();

					if (inputState.guessing() == 0) {
						try {
							if (name != null && result != null && result.def != null) {
								if (hasNewExpr) {
									if (type1 == null) {
										type1 = new WrapperType();
										type1.name = name.getText();
									}
									type1.line = varLine;
									type1.def = defName == null ? type1.def : defName;
									type1.comment = varComment;
								}
								if (result != null && result.element instanceof RfVar && hasNewExpr) {
									((RfVar) result.element).setAssociatedType(result.def.getLayerModule(), type1);
								}
							}
						} catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					boolean synPredMatched788 = false;
					if (_t == null) _t = ASTNULL;
					if (_t.getType() == 110) {
						AST __t788 = _t;
						synPredMatched788 = true;
						inputState.incGuessing();
						try {
							{
								AST __t789 = _t;
								match(_t, 110);
								_t = _t.getFirstChild();
								identifier(_t);
								_t = _retTree;
								match(_t, 418);
								_t = _t.getNextSibling();
								_t = __t789;
								_t = _t.getNextSibling();
							}
						}
						catch (RecognitionException pe) {
							synPredMatched788 = false;
						}
						_t = __t788;
						inputState.decGuessing(synPredMatched788);
					}
					if (synPredMatched788) {
						AST __t790 = _t;
						match(_t, 110);
						_t = _t.getFirstChild();
						name = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;

						if (inputState.guessing() == 0) {
							try {
								if (name != null) {
									String name1 = name.getText();
									LineInfo nameLine = lineInfoOf(name);
									CommentBlock nameComment = getCommentAtLine(nameLine, 0, true, nameLine, true);
									if (!cover) {
										result = project.startVar(name1, nameLine, nameComment);
									}
									else {
										result = project.startCoverItem(name1, nameLine, nameComment, coverIndex);
									}
									((EAST) name).transientResult = (result == null ? null : result.element);
									((EAST) name).transientScope = (result == null ? null : result.def);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}

						AST __t791 = _t;
						match(_t, 418);
						_t = _t.getFirstChild();
						expr(_t);
						_t = __t791;
						_t = _t.getNextSibling();
						_t = __t790;
						_t = _t.getNextSibling();
					}
					else if (_t.getType() == 110) {
						AST __t792 = _t;
						match(_t, 110);
						_t = _t.getFirstChild();
						name = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						type_1(_t, type1);
						_t = _retTree;

						if (inputState.guessing() == 0) {
							try {
								if (name != null) {
									String name1 = null;
									name1 = name.getText();
									type1.line = lineInfoOf(name);
									type1.def = defName == null ? type1.def : defName;
									type1.comment = getCommentAtLine(type1.line, 0, true, type1.line, true);
									if (!cover) {
										result = project.startVar(name1, type1);
									}
									else {
										result = project.startCoverItem(name1, type1, coverIndex);
									}
									((EAST) name).transientResult = (result == null ? null : result.element);
									((EAST) name).transientScope = (result == null ? null : result.def);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}

						{
							if (_t == null) _t = ASTNULL;
							switch (_t.getType()) {
								case 183: case 184: case 188: case 189:
								case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
								case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210:
								case 211: case 212: case 213: case 214: case 215: case 216: case 217: case 218: case 219: case 220:
								case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
								case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240:
								case 241: case 242: case 243: case 244: case 245: case 246:
								case 251: case 252: case 256:
								case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
								case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288:
								case 292: case 293: case 294: case 295: case 296: case 297: case 298: case 299: case 300:
								case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309: case 310:
								case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320:
								case 321: case 322: case 323:
								case 369: case 411: case 416: case 417: case 464: case 497: case 506: case 507:
								{
									expr(_t);
									_t = _retTree;
									break;
								}
								case 3:
								{
									break;
								}
								default: {
									throw getNoViableAltException(_t);
								}
							}
						}
						_t = __t792;
						_t = _t.getNextSibling();
					}
					else {
						throw getNoViableAltException(_t);
					}
					break;
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
		return result;
	}

	
	public final void cross_item_list(AST _t, List<String> items
	) throws RecognitionException {
		
		AST id = null;
		
		Runnable finishTask = null;
		
		try {      // for error handling
			AST __t876 = _t;
			match(_t,71);
			_t = _t.getFirstChild();
			{
				_loop878:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==293)) {
						id = _t==ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						
						if ( inputState.guessing()==0 ) {
							try {
								if (id != null) {
									items.add(id.getText());
								}
							}
							catch (Exception e) {
								userExceptionHandler(e);
							}
						}
					}
					else {
						break _loop878;
					}
					
				} while (true);
			}
			_t = __t876;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
	}

	
	public final void sdl_cover_cross(AST _t) throws RecognitionException {
		
		HashMap<String, Object> props = new HashMap<>();
		List<String> crossItems = new ArrayList<>();
		boolean started [] = {false};
		
		
		// make sure to end the action block if started previously
		Runnable finishTask = null;
		if(inputState.guessing()==0) {
			finishTask = new Runnable() {
				
				@Override
				public void run() {
					if(started[0])
						project.endActionBlock();
				}
			};
		}
		
		try {      // for error handling
			AST __t897 = _t;
			match(_t,494);
			_t = _t.getFirstChild();
			cross_item_list(_t, crossItems);
			_t = _retTree;
			
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
					case 384:
					case 385:
					{
						using_list_2(_t, props, false);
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
			_t = __t897;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			// make sure the action block is finished
			if(finishTask != null)
				finishTask.run();
		}
		_retTree = _t;
	}


/**
 * Walks one option node (386 key/value, 387 key/type, 388 ranges) and records it in opts. The
 * first value stored under a key wins, because every put is guarded by opts.get(key) == null.
 */
public final void option_2(AST _t,
	Map<String, Object> opts, boolean isUnitInstance
) throws RecognitionException {
		
		AST option_2_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object keyName = null; Object structName = null; Object fieldName = null; Object fieldVal = null; Object fieldDecl = null; Object fieldStruct = null;
		WrapperType fieldType = new WrapperType();
		final boolean[] smthAdded = new boolean[1];
		
		// While guessing (a syntactic predicate is being tried), no cleanup task is created, so
		// nothing is pushed to or popped from the project during a trial match.
		if(inputState.guessing() == 0) {
			runScheduledTasks = new Runnable() {
	
				public void run() {
					// endActionBlock runs only if startActionBlock actually ran, so a failed or
					// skipped start never pops a block that was not pushed. Running it from
					// finally keeps the project's block stack balanced even when a
					// RecognitionException escapes.
					if(smthAdded[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch (_t.getType()) {
			case 386:
			{
				AST optionRoot = _t;
				AST optionAst = (_t == ASTNULL) ? null : _t;
				match(_t,386);
				_t = _t.getFirstChild();
				AST keyAst = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == 293) {
					AST valueAst = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					
					if(inputState.guessing() == 0) {
						try {
							
							// For "name" and "text" the value is stored as the identifier's text,
							// and for any other key as the AST node itself, so readers of opts
							// must handle both String and AST values.
							if(optionAst != null && keyAst != null && opts.get(keyAst.getText()) == null) {
								if(valueAst != null && ("name".equals(keyAst.getText()) || "text".equals(keyAst.getText()))) {
									opts.put(keyAst.getText(), valueAst.getText());
								} else {
									opts.put(keyAst.getText(), valueAst);
								}
							}
							
						} catch(Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else if (_tokenSet_5.member(_t.getType())) {
					String s = string_or_expr(_t);
					_t = _retTree;
					
					if(inputState.guessing() == 0) {
						try {
							
							if(optionAst != null && keyAst != null && opts.get(keyAst.getText()) == null) {
								if(s != null && ("name".equals(keyAst.getText()) || "text".equals(keyAst.getText())) ) {
									opts.put(keyAst.getText(), s);
								} else {
									// When the value is not a plain string, the key node itself is
									// stored rather than the value expression, so the entry only
									// records that the option was present.
									opts.put(keyAst.getText(), keyAst);
								}
								
								// For a per-unit-instance option, an action block is opened at the
								// located method tree, and the predefined 'inst' variable is
								// declared inside it. The block is closed by runScheduledTasks
								// when this method returns.
								if(isUnitInstance) {
									AST methodTree = findSpecialAst(opts, false);
									if(methodTree != null) {
										LineInfo start = lineInfoOf(methodTree);
										
										RfActionBlockLayer action = project.startActionBlock(
											new WrapperActionBlock(start, start, RfActionBlockLayer.ActionKind.OTHER), false
										);
										smthAdded[0] = true;
										((EAST)optionAst).transientScope = action;
										
										CommentBlock comm = new CommentBlock("<i>PREDEFINED: </i>The 'inst' field contains a pointer to the unit defined by the per_unit_instance option.", null, false);
										project.startPerUnitInstVar("inst", start, comm);
									}
								}
							}
							
						} catch(Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else if (_t.getType() != 3) {
					throw getNoViableAltException(_t);
				}
				// Resetting to the option root before taking its sibling skips any children that
				// were not consumed, so the walk always continues after the whole option.
				_t = optionRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 387:
			{
				AST optionRoot = _t;
				match(_t,387);
				_t = _t.getFirstChild();
				AST keyAst = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				// Token 3 means no type is given; fieldType then stays the empty WrapperType
				// created at the start of the method and is still stored under the key.
				case 3:
				{
					break;
				}
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					type_1(_t,fieldType);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = optionRoot;
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0) {
					try {
						
						if(keyAst != null && opts.get(keyAst.getText()) == null) {
							opts.put(keyAst.getText(), fieldType);
						}
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 388:
			{
				AST optionRoot = _t;
				AST rangesAst = (_t == ASTNULL) ? null : _t;
				match(_t,388);
				_t = _t.getFirstChild();
				{
				scanRanges:
				do {
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType() ) {
					case 389:
					case 419:
					case 420:
					{
						option_range(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						break scanRanges;
					}
					}
				} while (true);
				}
				_t = optionRoot;
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0) {
					try {
						
						// Only a ranges node whose text is exactly "instance_ranges" is recorded;
						// other range options are walked but leave opts unchanged.
						if(rangesAst != null && opts.get(rangesAst.getText()) == null && 
								"instance_ranges".equals(rangesAst.getText())) {
							opts.put(rangesAst.getText(), rangesAst);
						}
						
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Returns the string's text when the node is a string literal (294), and null when it is an
	 * expression. Callers use null to tell the two cases apart.
	 */
	public final String  string_or_expr(AST _t) throws RecognitionException {
		
		AST string_or_expr_AST_in = (_t == ASTNULL) ? null : _t;
		String s = null;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		
		try {      // for error handling
			boolean synPredMatched = false;
			if (_t==null) _t=ASTNULL;
			// try a plain string first, without side effects
			if (_t.getType()==294) {
				AST predRoot = _t;
				synPredMatched = true;
				inputState.incGuessing();
				try {
					{
					match(_t,294);
					_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched = false;
				}
				_t = predRoot;
				inputState.decGuessing(synPredMatched);
			}
			if ( synPredMatched ) {
				AST stringAst = _t;
				match(_t,294);
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0) {
					try {
						
						s = stringAst.getText();
						
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
			}
			else {
				if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
				expr(_t);
				_t = _retTree;
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
		return s;
	}

	
	/**
	 * Walks one range item: either an expression list or a preprocessor ifdef/ifndef wrapper
	 * around ranges.
	 */
	public final void option_range(AST _t) throws RecognitionException {
		
		AST option_range_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch (_t.getType()) {
			case 389:
			{
				AST rangeRoot = _t;
				match(_t,389);
				_t = _t.getFirstChild();
				expr_list(_t);
				_t = _retTree;
				_t = rangeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 419:
			{
				preproc_ifdef_cover_item_range(_t);
				_t = _retTree;
				break;
			}
			case 420:
			{
				preproc_ifndef_cover_item_range(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Walks an 'on' member node (74), with an optional using-indexes clause, then the event
	 * reference, then the action block.
	 */
	public final void on_event_struct_member(AST _t) throws RecognitionException {
		
		AST on_event_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null; Object unused1 = null;
		LineInfo start = null;
		// Slot 0 records an opened action block and slot 1 an opened on-event method. They are
		// closed in reverse order (method first), matching the nesting in which they were opened.
		final boolean[] smthAdded = new boolean[2];
		
		if(inputState.guessing() == 0) {
			runScheduledTasks = new Runnable() {
	
				public void run() {
					if(smthAdded[1]) {
						project.endMethod();
					}
					if(smthAdded[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			AST onStmtRoot = _t;
			AST onStmtAst = (_t == ASTNULL) ? null : _t;
			match(_t,74);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 223:
			case 224:
			case 225:
			case 226:
			case 293:
			{
				break;
			}
			case 384:
			{
				
				if(inputState.guessing() == 0 && onStmtAst != null) {
					try {
						
						// The action block covers the whole 'on' statement, from its start to the
						// end position stored in its "endLineInfo" meta. This lets the index
						// variables declared next be scoped inside it.
						start = lineInfoOf(onStmtAst); LineInfo end = adjustLineInfo(parseLineInfo(((EAST)onStmtAst).getMeta("endLineInfo")));
						RfActionBlockLayer action = project.startActionBlock(
							new WrapperActionBlock(start, end, RfActionBlockLayer.ActionKind.OTHER), false
						);
						smthAdded[0] = true;
						((EAST)onStmtAst).transientScope = action;
						
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
				// start is still null here if the block above was skipped because of guessing or
				// an exception, and index variables then get a null line.
				using_indexes(_t, start);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 223:
			case 224:
			case 225:
			{
				field_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 226:
			{
				port_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 293:
			{
				AST eventAst = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				
				if(inputState.guessing() == 0) {
					try {
						
						// Only a plain identifier event opens an on-event method. Field and port
						// access forms are walked without registering anything.
						if(eventAst != null && onStmtAst != null) { String evName = eventAst.getText(); LineInfo location = lineInfoOf(eventAst); LineInfo endLocation = adjustLineInfo(parseLineInfo(((EAST)onStmtAst).getMeta("endLineInfo")));  CommentBlock comment = getCommentAtLine(location, 0, true, location, false); RfProject.ElementContainer event = project.startOnEvent(evName, location, endLocation, comment, ((EAST)eventAst).getReparseStack()); smthAdded[1] = true;  ((EAST)eventAst).transientResult = event == null ? null : event.element; ((EAST)eventAst).transientScope = event == null ? null : event.def; }
					} catch(Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			action_block(_t);
			_t = _retTree;
			_t = onStmtRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Declares each index name under the using clause as a uint variable in the current scope.
	 * start supplies their declaration line.
	 */
	public final void using_indexes(AST _t,
		LineInfo start
	) throws RecognitionException {
		
		AST using_indexes_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		
		try {      // for error handling
			AST usingRoot = _t;
			match(_t,384);
			_t = _t.getFirstChild();
			{
			scanIndexes:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==159)) {
					AST indexAst = index_name(_t);
					_t = _retTree;
					
					if(inputState.guessing() == 0) {
						try {
							
							if(indexAst != null) {
								WrapperType type = new WrapperType();
								// indexAst is never null inside this branch, so the comment text
								// always omits the PREDEFINED prefix.
								type.baseName = "uint"; type.line = start; type.def = "uint"; type.packageName = "main"; type.comment = new CommentBlock(indexAst == null ? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list." : "Variable referring to index of the current item in the list.", null, false); type.baseType = 1;
					
								RfProject.ElementContainer var = project.startVar(indexAst.getText(), type);
								((EAST)indexAst).transientResult = var == null ? null : var.element; ((EAST)indexAst).transientScope = var == null ? null : var.def;
							}
						} catch(Exception e) {
							userExceptionHandler(e);
						}
					}
				}
				else {
					break scanIndexes;
				}
				
			} while (true);
			}
			_t = usingRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	public final void port_access_expr(AST _t) throws RecognitionException {
		
		AST port_access_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			AST portRoot = _t;
			match(_t,226);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = portRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	public final void field_access_expr(AST _t) throws RecognitionException {
		
		AST field_access_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 223:
			{
				AST accessRoot = _t;
				match(_t,223);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 293:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				case 318:
				{
					deprecated_tick_id(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = accessRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 224:
			{
				AST accessRoot = _t;
				match(_t,224);
				_t = _t.getFirstChild();
				type(_t);
				_t = _retTree;
				identifier(_t);
				_t = _retTree;
				_t = accessRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 225:
			{
				AST accessRoot = _t;
				match(_t,225);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 293:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				case 318:
				{
					deprecated_tick_id(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = accessRoot;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Returns the identifier node of an index declaration (159), or null while guessing.
	 */
	public final AST  index_name(AST _t) throws RecognitionException {
		AST ret = null;
		
		AST index_name_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		
		try {      // for error handling
			AST indexRoot = _t;
			match(_t,159);
			_t = _t.getFirstChild();
			AST nameAst = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			
			if(inputState.guessing() == 0) {
				try {
					
					ret = nameAst;
					
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			_t = indexRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
		return ret;
	}

	
	/**
	 * Walks the actions of a macro body (100) until a token outside _tokenSet_1 is reached. An
	 * empty body is accepted.
	 */
	public final void macro_def_action_block(AST _t) throws RecognitionException {
		
		AST macro_def_action_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			AST macroRoot = _t;
			match(_t,100);
			_t = _t.getFirstChild();
			{
			scanActions:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					action(_t);
					_t = _retTree;
				}
				else {
					break scanActions;
				}
				
			} while (true);
			}
			_t = macroRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Opens a COMPOUND_ACTION block spanning the compound node (441) before its list is walked, so
	 * that inner declarations land inside it. The block is closed in finally.
	 */
	public final void sln_compound(AST _t) throws RecognitionException {
		
		AST sln_compound_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		Object unused0 = null;
		final boolean[] smthAdded = new boolean[1];
		
		if(inputState.guessing() == 0) {
			runScheduledTasks = new Runnable() {
	
				public void run() {
					if(smthAdded[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		
		try {      // for error handling
			AST compoundRoot = _t;
			AST compoundAst = (_t == ASTNULL) ? null : _t;
			match(_t,441);
			_t = _t.getFirstChild();
			
			if(inputState.guessing() == 0) {
				try {
					
					if(compoundAst != null) {
						LineInfo start = lineInfoOf(compoundAst), end = adjustLineInfo(parseLineInfo(((EAST)compoundAst).getMeta("endLineInfo")));
						RfActionBlockLayer action = project.startActionBlock(new WrapperActionBlock(start, end, RfActionBlockLayer.ActionKind.COMPOUND_ACTION), false);
						smthAdded[0] = true;
						((EAST)compoundAst).transientScope = action;
					}
				} catch(Exception e) {
					userExceptionHandler(e);
				}
			}
			sln_scd_list(_t);
			_t = _retTree;
			_t = compoundRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Walks a list node (442) whose items may be nested lists, table forms or preprocessor
	 * ifdef/ifndef wrappers. Walking stops at the first other token, and an empty list is
	 * accepted.
	 */
	public final void sln_scd_list(AST _t) throws RecognitionException {
		
		AST sln_scd_list_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable runScheduledTasks = null;
		
		try {      // for error handling
			AST listRoot = _t;
			match(_t,442);
			_t = _t.getFirstChild();
			{
			scanItems:
			do {
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 443:
				case 444:
				case 445:
				case 446:
				case 447:
				case 448:
				case 449:
				case 450:
				case 451:
				case 452:
				case 453:
				{
					sln_scd(_t);
					_t = _retTree;
					break;
				}
				case 442:
				{
					sln_scd_list(_t);
					_t = _retTree;
					break;
				}
				case 401:
				{
					user_defined_table_sln_scd(_t);
					_t = _retTree;
					break;
				}
				case 425:
				{
					preproc_ifdef_sln_scd(_t);
					_t = _retTree;
					break;
				}
				case 426:
				{
					preproc_ifndef_sln_scd(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break scanItems;
				}
				}
			} while (true);
			}
			_t = listRoot;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if(runScheduledTasks != null) {
				runScheduledTasks.run();
			}
		}
		_retTree = _t;
	}


	public final  void sln_action_block(AST _t) throws RecognitionException {
		
				Runnable cleanup=null;
				// A one-element array because the anonymous Runnable can only capture effectively
				// final locals, yet the flag must change after the Runnable is built.
				final boolean[] execute = new boolean[1];
				
				// the action block is closed only if it was opened while walking
				if(inputState.guessing()==0) {
					// The cleanup exists only outside guessing mode, so a trial walk never closes
					// an action block.
					cleanup=new Runnable() {
						public void run() {
							if(execute[0]) project.endActionBlock();
						}
					};
				}
				
		
		try {      // for error handling
			AST __t438 = _t;
			// n is null when the node is ASTNULL, which skips all registration below.
			AST n = _t==ASTNULL ? null : _t;
			match(_t,440);
			_t = _t.getFirstChild();
			
			if (inputState.guessing()==0) {
				try {
					if(n!=null) {
						LineInfo startLineInfo=lineInfoOf(n);
						// The end position comes from the node's "endLineInfo" meta entry, while
						// the start comes from the node itself.
						LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)n).getMeta("endLineInfo")));
						RfActionBlockLayer l=project.startActionBlock(new WrapperActionBlock(startLineInfo, endLineInfo, RfActionBlockLayer.ActionKind.SLN_ACTION), false);
						// The flag is set only after startActionBlock returns, so if it throws
						// (and userExceptionHandler absorbs it) the finally block will not call
						// endActionBlock for a block that was never opened.
						execute[0] = true;
						((EAST)n).transientScope=l;
					}
				}catch(Exception ex){ userExceptionHandler(ex); };
			}
			sln_scd_list(_t);
			_t = _retTree;
			
			// Restoring the saved root and then stepping to its sibling makes the caller resume
			// after the whole subtree, however much of the children was consumed.
			_t = __t438;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// Recovery skips past the node that failed so the walk can continue with its next
				// sibling; a null _t is left as is.
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  // In guessing mode the exception is rethrown so the enclosing trial walk fails
			  // instead of recovering silently.
			  throw ex;
			}
		} finally {
		
					// This runs in finally, so an opened action block is closed even when
					// sln_scd_list reports or rethrows a RecognitionException.
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
	}

		
	/**
	 * Returns null when the 257 branch is not taken, or when walking in guessing mode, because the
	 * type is created only outside guessing.
	 */
	public final WrapperType  new_expr(AST _t) throws RecognitionException {
		WrapperType type=null;
		
				Runnable cleanup=null;
		
		
		try {      // for error handling
			AST __t122 = _t;
			match(_t,256);
			_t = _t.getFirstChild();
			
			// A missing child becomes ASTNULL so getType() can be called; token type 3 is then the
			// path where the optional part is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 257:
			{
				
				if (inputState.guessing()==0) {
					try {
						type=new WrapperType();
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				// new_type_1 is called even while guessing, with a null type, so it must tolerate
				// a null argument.
				new_type_1(_t,type);
				_t = _retTree;
				break;
			}
			case 3:
			case 100:
			case 258:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 258:
			{
				new_name(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 100:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 100:
			{
				action_block(_t);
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
			_t = __t122;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
		return type;
	}

	
	public final  void expect_struct_member(AST _t) throws RecognitionException {
		
				Runnable cleanup=null;
				AST n=null,ps=null;
				// This default is passed to startExpect only by the 75 branch; the 77 branch
				// overwrites it from expect_body, and the 76 branch passes 378 directly.
				int ek=372;
				boolean defaultAction=true;
				String errorAction=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 75:
			{
				AST __t192 = _t;
				ps = _t==ASTNULL ? null : _t;
				match(_t,75);
				_t = _t.getFirstChild();
				
				n = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = __t192;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						// n or ps is null when the matched node was ASTNULL; then no expect is
						// registered and no transient fields are set.
						if(n!=null && ps!=null) {
							LineInfo startLineInfo=lineInfoOf(ps);
							LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)ps).getMeta("endLineInfo")));
							CommentBlock c=getCommentAtLine(startLineInfo, 0, true, startLineInfo , true);
							// startExpect may return null, so every transient field below falls
							// back to null rather than failing.
							RfProject.ElementContainer e=
								project.startExpect(true, n.getText(), null,
								    defaultAction, null, ek,
								    startLineInfo, endLineInfo, c, ((EAST)ps).getReparseStack());
							((EAST)ps).transientScope=e==null?null:e.def;
							((EAST)n).transientResult=e==null?null:e.element;
							((EAST)n).transientScope=e==null?null:e.def;
						}
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 76:
			{
				AST __t194 = _t;
				ps = _t==ASTNULL ? null : _t;
				match(_t,76);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 134:
				case 135:
				{
					errorAction=dut_error_action(_t);
					_t = _retTree;
					
					if (inputState.guessing()==0) {
						try {
							// Any dut error action clears the default-action flag, and the action
							// text is passed on as errorAction.
							defaultAction=false;
						}catch(Exception ex){ userExceptionHandler(ex); };
					}
					break;
				}
				case 3:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 187:
				{
					using_temporal_operators(_t);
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
				_t = __t194;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if(ps!=null) {
							LineInfo startLineInfo=lineInfoOf(ps);
							LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)ps).getMeta("endLineInfo")));
							CommentBlock c=getCommentAtLine(startLineInfo, 0, true, startLineInfo , true);
							// This branch has no name, so nothing is stored back on the nodes and
							// the returned container is ignored.
							project.startExpect(true, null, ((EAST)ps).getMeta("texp"),
							    defaultAction, errorAction, 378,
							    startLineInfo, endLineInfo, c, ((EAST)ps).getReparseStack());
						}
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 77:
			{
				AST __t196 = _t;
				ps = _t==ASTNULL ? null : _t;
				match(_t,77);
				_t = _t.getFirstChild();
				
				n = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				ek=expect_body(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 134:
				case 135:
				{
					errorAction=dut_error_action(_t);
					_t = _retTree;
					
					if (inputState.guessing()==0) {
						try {
							defaultAction=false;
						}catch(Exception ex){ userExceptionHandler(ex); };
					}
					break;
				}
				case 3:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 187:
				{
					using_temporal_operators(_t);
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
				_t = __t196;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						if(n!=null && ps!=null) {
							LineInfo startLineInfo=lineInfoOf(ps);
							LineInfo endLineInfo=adjustLineInfo(parseLineInfo(((EAST)ps).getMeta("endLineInfo")));
							CommentBlock c=getCommentAtLine(startLineInfo, 0, true, startLineInfo , true);
							RfProject.ElementContainer e=
								project.startExpect(true, n.getText(), ((EAST)ps).getMeta("texp"),
								    defaultAction, errorAction, ek,
								    startLineInfo, endLineInfo, c, ((EAST)ps).getReparseStack());
							((EAST)ps).transientScope=e==null?null:e.def;
							((EAST)n).transientResult=e==null?null:e.element;
							((EAST)n).transientScope=e==null?null:e.def;
						}
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
	}

	
	public final  void temporal_expr(AST _t) throws RecognitionException {
		
				Runnable cleanup=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 341:
			{
				match(_t,341);
				_t = _t.getNextSibling();
				break;
			}
			case 342:
			{
				AST __t222 = _t;
				match(_t,342);
				_t = _t.getFirstChild();
				event(_t);
				_t = _retTree;
				_t = __t222;
				_t = _t.getNextSibling();
				break;
			}
			case 343:
			{
				AST __t223 = _t;
				match(_t,343);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t223;
				_t = _t.getNextSibling();
				break;
			}
			case 344:
			{
				AST __t224 = _t;
				match(_t,344);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t224;
				_t = _t.getNextSibling();
				break;
			}
			case 345:
			{
				AST __t225 = _t;
				match(_t,345);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t225;
				_t = _t.getNextSibling();
				break;
			}
			case 346:
			{
				AST __t226 = _t;
				match(_t,346);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t226;
				_t = _t.getNextSibling();
				break;
			}
			case 347:
			{
				AST __t227 = _t;
				match(_t,347);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				event(_t);
				_t = _retTree;
				_t = __t227;
				_t = _t.getNextSibling();
				break;
			}
			case 348:
			{
				AST __t228 = _t;
				match(_t,348);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				temporal_expr(_t);
				_t = _retTree;
				_t = __t228;
				_t = _t.getNextSibling();
				break;
			}
			case 349:
			{
				AST __t229 = _t;
				match(_t,349);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				temporal_expr(_t);
				_t = _retTree;
				_t = __t229;
				_t = _t.getNextSibling();
				break;
			}
			case 350:
			{
				AST __t230 = _t;
				match(_t,350);
				_t = _t.getFirstChild();
				
				temporal_expr(_t);
				_t = _retTree;
				temporal_expr(_t);
				_t = _retTree;
				_t = __t230;
				_t = _t.getNextSibling();
				break;
			}
			case 351:
			{
				AST __t231 = _t;
				match(_t,351);
				_t = _t.getFirstChild();
				
				range_element(_t);
				_t = _retTree;
				// The second child is optional; a type outside this list other than 3 is a
				// recognition error.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 341:
				case 342:
				case 343:
				case 344:
				case 345:
				case 346:
				case 347:
				case 348:
				case 349:
				case 350:
				case 351:
				case 352:
				case 353:
				case 354:
				case 355:
				case 356:
				case 357:
				case 358:
				case 359:
				case 360:
				case 421:
				case 422:
				{
					temporal_expr(_t);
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
				_t = __t231;
				_t = _t.getNextSibling();
				break;
			}
			case 352:
			{
				AST __t233 = _t;
				match(_t,352);
				_t = _t.getFirstChild();
				
				range_element(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 341:
				case 342:
				case 343:
				case 344:
				case 345:
				case 346:
				case 347:
				case 348:
				case 349:
				case 350:
				case 351:
				case 352:
				case 353:
				case 354:
				case 355:
				case 356:
				case 357:
				case 358:
				case 359:
				case 360:
				case 421:
				case 422:
				{
					temporal_expr(_t);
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
				_t = __t233;
				_t = _t.getNextSibling();
				break;
			}
			case 353:
			{
				AST __t235 = _t;
				match(_t,353);
				_t = _t.getFirstChild();
				
				// The loop demands at least one temporal_expr child; with none, the first failed
				// test throws instead of breaking.
				int _cnt237=0;
				_loop237:
				do {
					if (_t==null) _t=ASTNULL;
					// Membership in _tokenSet_10 decides whether another child temporal_expr
					// follows; any other type ends the loop once one has been read.
					if ((_tokenSet_10.member(_t.getType()))) {
						temporal_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt237>=1 ) { break _loop237; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt237++;
				} while (true);
				_t = __t235;
				_t = _t.getNextSibling();
				break;
			}
			case 354:
			{
				AST __t238 = _t;
				match(_t,354);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t238;
				_t = _t.getNextSibling();
				break;
			}
			case 355:
			{
				AST __t239 = _t;
				match(_t,355);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t239;
				_t = _t.getNextSibling();
				break;
			}
			case 356:
			{
				AST __t240 = _t;
				match(_t,356);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t240;
				_t = _t.getNextSibling();
				break;
			}
			case 357:
			{
				AST __t241 = _t;
				match(_t,357);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t241;
				_t = _t.getNextSibling();
				break;
			}
			case 358:
			{
				AST __t242 = _t;
				match(_t,358);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				action_block(_t);
				_t = _retTree;
				_t = __t242;
				_t = _t.getNextSibling();
				break;
			}
			case 359:
			{
				AST __t243 = _t;
				match(_t,359);
				_t = _t.getFirstChild();
				
				expr(_t);
				_t = _retTree;
				_t = __t243;
				_t = _t.getNextSibling();
				break;
			}
			case 360:
			{
				AST __t244 = _t;
				match(_t,360);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t244;
				_t = _t.getNextSibling();
				break;
			}
			case 421:
			{
				preproc_ifdef_temporal_expr(_t);
				_t = _retTree;
				break;
			}
			case 422:
			{
				preproc_ifndef_temporal_expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
	}

	
	/**
	 * Returns the text from expr_list_ext_1, or null if recognition failed and was recovered.
	 */
	public final  String dut_error_action(AST _t) throws RecognitionException {
		String a=null;
		
				Runnable cleanup=null;
				AST t=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 134:
			{
				AST __t245 = _t;
				t = _t==ASTNULL ? null : _t;
				match(_t,134);
				_t = _t.getFirstChild();
				
				if (inputState.guessing()==0) {
					try {
						// The keyword node itself is recorded as an identifier before its argument
						// list is walked, and only outside guessing.
						project.addIdentifier(t);
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				a=expr_list_ext_1(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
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
				_t = __t245;
				_t = _t.getNextSibling();
				break;
			}
			case 135:
			{
				AST __t247 = _t;
				t = _t==ASTNULL ? null : _t;
				match(_t,135);
				_t = _t.getFirstChild();
				
				if (inputState.guessing()==0) {
					try {
						project.addIdentifier(t);
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				a=expr_list_ext_1(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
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
				_t = __t247;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
		return a;
	}

	
	public final  int  expect_body(AST _t) throws RecognitionException {
		// 378 is kept when the 378 branch matches, because only the 376 and 377 branches assign
		// ek. After a recovered error the default is also returned.
		int ek=378;
		
				Runnable cleanup=null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 376:
			{
				match(_t,376);
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						ek=376;
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 377:
			{
				AST __t248 = _t;
				match(_t,377);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t248;
				_t = _t.getNextSibling();
				
				if (inputState.guessing()==0) {
					try {
						ek=377;
					}catch(Exception ex){ userExceptionHandler(ex); };
				}
				break;
			}
			case 378:
			{
				AST __t249 = _t;
				match(_t,378);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				_t = __t249;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
		
					if(cleanup!=null) cleanup.run();
		}
		_retTree = _t;
		return ek;
	}


	static final int MODE_OFF = 0;


	static final int MODE_ON = 1;


	/**
	 * Handles the three expect forms: a named member reference (78), an anonymous temporal expect
	 * (79), and a named expect with body (80).
	 */
	public final void assume_struct_member(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		AST f = null;

		String dutErrDef = null;
		// This is the default passed to startExpect when no expect_body is present. Only the
		// named-expect branch overwrites it with the value parsed from the body.
		int expDef = 372;
		// Starts true and is switched to false only when a dut_error action follows. That flag is
		// what startExpect receives as verify.
		boolean verify = true;
		LineInfo endLineInfo = null;
		CommentBlock comment = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			// A named reference holding only an identifier. It has no temporal expression or
			// dut_error, so verify stays true and dutErrDef stays null.
			case 78: {
				// The subtree root is saved so the walk can resume at its sibling after the
				// children have been consumed.
				AST __t37 = _t;
				f = _t == ASTNULL ? null : _t;
				match(_t, 78);
				_t = _t.getFirstChild();
				AST tmp24_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;

				_t = __t37;
				_t = _t.getNextSibling();
				// Model updates run only when not guessing, so a speculative pass over the tree
				// never registers elements in the project.
				if (this.inputState.guessing() == 0) {

					{
						try {
							// tmp24_AST_in is null when the identifier child was the ASTNULL
							// placeholder. No named element is registered in that case.
							if (f != null && tmp24_AST_in != null) {
								LineInfo startLineInfo = lineInfoOf(f);
								endLineInfo = adjustLineInfo(parseLineInfo(((EAST) f).getMeta("endLineInfo")));
								comment = getCommentAtLine(startLineInfo, 0, true, startLineInfo, true);
								// The container returned here ties the tree nodes back to the
								// model. The definition goes on the expect node and the identifier
								// node, and the element goes on the identifier. When the container
								// is null, all three are cleared to null.
								RfProject.ElementContainer cont = project.startExpect(false, tmp24_AST_in.getText(),
										null, verify, dutErrDef, expDef, startLineInfo, endLineInfo,
										comment, ((EAST) f).getReparseStack());
								((EAST) f).transientScope = (cont == null ? null : cont.def);
								((EAST) tmp24_AST_in).transientResult = (cont == null ? null : cont.element);
								((EAST) tmp24_AST_in).transientScope = (cont == null ? null : cont.def);
							}

						} catch (Exception wEx) {
							// A failure while building the model is passed to the user handler and
							// never aborts the walk. The tree cursor has already moved on at this
							// point.
							userExceptionHandler(wEx);
						}
					}

				}
				break;
			}
			// An anonymous expect has no identifier. It is registered with a null name and the
			// temporal expression text stored in the node's "texp" meta.
			case 79: {
				AST __t39 = _t;
				f = _t == ASTNULL ? null : _t;
				match(_t, 79);
				_t = _t.getFirstChild();
				temporal_expr(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					// Types 134 and 135 start the optional dut_error clause. Types 3 and 187 mean
					// the clause is absent, so the walk falls through to the next optional part.
					case 134:
					case 135: {
						dutErrDef = dut_error_action(_t);
						_t = _retTree;
						if (this.inputState.guessing() == 0) {

							{
								try {
									verify = false;
								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
						break;
					}
					case 3:
					case 187: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					// Type 3 marks the end of the children. Type 187 introduces the optional using
					// clause for temporal operators.
					case 3: {
						break;
					}
					case 187: {
						using_temporal_operators(_t);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}

				_t = __t39;
				_t = _t.getNextSibling();
				if (this.inputState.guessing() == 0) {

					{
						try {
							if (f != null) {
								LineInfo startLineInfo = lineInfoOf(f);
								endLineInfo = adjustLineInfo(parseLineInfo(((EAST) f).getMeta("endLineInfo")));
								comment = getCommentAtLine(startLineInfo, 0, true, startLineInfo, true);
								// The anonymous form always passes the fixed 378 in place of
								// expDef. Its returned container is not kept, so no transient
								// fields are set on the tree.
								project.startExpect(false, null, ((EAST) f).getMeta("texp"), verify, dutErrDef,
										378, startLineInfo, endLineInfo, comment,
										((EAST) f).getReparseStack());
							}

						} catch (Exception wEx) {
							userExceptionHandler(wEx);
						}
					}

				}
				break;
			}
			case 80: {
				AST __t41 = _t;
				f = _t == ASTNULL ? null : _t;
				match(_t, 80);
				_t = _t.getFirstChild();
				AST tmp25_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				// The body's return value replaces the default 372. It is handed to startExpect
				// for this form.
				expDef = expect_body(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 134:
					case 135: {
						dutErrDef = dut_error_action(_t);
						_t = _retTree;
						if (this.inputState.guessing() == 0) {

							{
								try {
									verify = false;
								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
						break;
					}
					case 3:
					case 187: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case 3: {
						break;
					}
					case 187: {
						using_temporal_operators(_t);
						_t = _retTree;
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}

				_t = __t41;
				_t = _t.getNextSibling();
				if (this.inputState.guessing() == 0) {

					{
						try {
							// The same model update as the member-reference case, except that the
							// temporal expression from "texp" is also passed along.
							if (f != null && tmp25_AST_in != null) {
								LineInfo startLineInfo = lineInfoOf(f);
								endLineInfo = adjustLineInfo(parseLineInfo(((EAST) f).getMeta("endLineInfo")));
								comment = getCommentAtLine(startLineInfo, 0, true, startLineInfo, true);
								RfProject.ElementContainer cont = project.startExpect(false, tmp25_AST_in.getText(),
										((EAST) f).getMeta("texp"), verify, dutErrDef, expDef, startLineInfo,
										endLineInfo, comment, ((EAST) f).getReparseStack());
								((EAST) f).transientScope = (cont == null ? null : cont.def);
								((EAST) tmp25_AST_in).transientResult = (cont == null ? null : cont.element);
								((EAST) tmp25_AST_in).transientScope = (cont == null ? null : cont.def);
							}

						} catch (Exception wEx) {
							userExceptionHandler(wEx);
						}
					}

				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// Errors are only reported and skipped while not guessing. During a syntactic
			// predicate the exception is rethrown so the enclosing guess can fail and try another
			// alternative.
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					// Recovery moves past the node that failed. The walk then goes on with its
					// sibling instead of stopping the whole file.
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	/**
	 * Walks an import node (21) with one or more file-name children (24). Each name is registered
	 * with the line of the import statement, not the line of the name itself.
	 */
	public final void regular_import_statement(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		AST f = null;

		try { // for error handling
			AST __t264 = _t;
			f = _t == ASTNULL ? null : _t;
			match(_t, 21);
			_t = _t.getFirstChild();
			{
				int _cnt266 = 0;
				_loop266: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == 24)) {
						AST tmp126_AST_in = _t;
						match(_t, 24);
						_t = _t.getNextSibling();
						if (this.inputState.guessing() == 0) {

							{
								try {
									if (f != null && tmp126_AST_in != null) {
										LineInfo startLineInfo = lineInfoOf(f);
										project.startImport(tmp126_AST_in.getText(), startLineInfo);
									}

								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
					} else {
						// The loop must match at least one name. An import with no names is a
						// parse error, while a non-name after one or more names ends the loop
						// normally.
						if (_cnt266 >= 1) {
							break _loop266;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt266++;
				} while (true);
			}
			_t = __t264;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	/**
	 * Same as a regular import, but rooted at node type 22. Names are registered through the same
	 * startImport call, so the model does not tell the two kinds apart here.
	 */
	public final void cyclic_import_statement(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		AST f = null;

		try { // for error handling
			AST __t268 = _t;
			f = _t == ASTNULL ? null : _t;
			match(_t, 22);
			_t = _t.getFirstChild();
			{
				int _cnt270 = 0;
				_loop270: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == 24)) {
						AST tmp127_AST_in = _t;
						match(_t, 24);
						_t = _t.getNextSibling();
						if (this.inputState.guessing() == 0) {

							{
								try {
									if (f != null && tmp127_AST_in != null) {
										LineInfo startLineInfo = lineInfoOf(f);
										project.startImport(tmp127_AST_in.getText(), startLineInfo);
									}

								} catch (Exception wEx) {
									userExceptionHandler(wEx);
								}
							}

						}
					} else {
						if (_cnt270 >= 1) {
							break _loop270;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt270++;
				} while (true);
			}
			_t = __t268;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	/**
	 * Walks a compute action. The single child is either one expression or an expression list
	 * (types 185 to 187).
	 */
	public final void compute_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;
		try { // for error handling
			AST __t396 = _t;
			match(_t, 105);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 497:
				case 506:
				case 507: {
					expr(_t);
					_t = _retTree;
					break;
				}
				case 185:
				case 186:
				case 187: {
					expr_list(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t396;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	/**
	 * Walks a return action. The expression is optional, and type 3 means a bare return with no
	 * value.
	 */
	public final void return_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;

		try { // for error handling
			AST __t398 = _t;
			match(_t, 106);
			_t = _t.getFirstChild();
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 497:
				case 506:
				case 507: {
					expr(_t);
					_t = _retTree;
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t398;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	/**
	 * Each assignment operator (112 to 125) has exactly two expression children, the target and
	 * then the value. Only the tree structure is checked and nothing is recorded.
	 */
	public final void assign_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case 112: {
				AST __t400 = _t;
				match(_t, 112);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				// After the second expression the walk continues from the saved root's sibling,
				// not from _retTree.
				AST lastTree = _retTree;
				_t = __t400;
				_t = _t.getNextSibling();
				break;
			}
			case 113: {
				AST __t401 = _t;
				match(_t, 113);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t401;
				_t = _t.getNextSibling();
				break;
			}
			case 114: {
				AST __t402 = _t;
				match(_t, 114);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t402;
				_t = _t.getNextSibling();
				break;
			}
			case 115: {
				AST __t403 = _t;
				match(_t, 115);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t403;
				_t = _t.getNextSibling();
				break;
			}
			case 116: {
				AST __t404 = _t;
				match(_t, 116);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t404;
				_t = _t.getNextSibling();
				break;
			}
			case 117: {
				AST __t405 = _t;
				match(_t, 117);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t405;
				_t = _t.getNextSibling();
				break;
			}
			case 118: {
				AST __t406 = _t;
				match(_t, 118);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t406;
				_t = _t.getNextSibling();
				break;
			}
			case 119: {
				AST __t407 = _t;
				match(_t, 119);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t407;
				_t = _t.getNextSibling();
				break;
			}
			case 120: {
				AST __t408 = _t;
				match(_t, 120);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t408;
				_t = _t.getNextSibling();
				break;
			}
			case 121: {
				AST __t409 = _t;
				match(_t, 121);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t409;
				_t = _t.getNextSibling();
				break;
			}
			case 122: {
				AST __t410 = _t;
				match(_t, 122);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t410;
				_t = _t.getNextSibling();
				break;
			}
			case 123: {
				AST __t411 = _t;
				match(_t, 123);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t411;
				_t = _t.getNextSibling();
				break;
			}
			case 124: {
				AST __t412 = _t;
				match(_t, 124);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t412;
				_t = _t.getNextSibling();
				break;
			}
			case 125: {
				AST __t413 = _t;
				match(_t, 125);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				AST lastTree = _retTree;
				_t = __t413;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	/**
	 * Walks a try action. The first action block is required, and a second block (type 100) is
	 * optional.
	 */
	public final void try_action(AST _t) throws RecognitionException {

		Runnable cleanup = null;

		try { // for error handling
			AST __t419 = _t;
			match(_t, 126);
			_t = _t.getFirstChild();
			action_block(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case 100: {
					action_block(_t);
					_t = _retTree;
					break;
				}
				case 3: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t419;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (this.inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (cleanup != null)
				cleanup.run();
		}
		_retTree = _t;
	}


	//~ Methods..................................................................................................................................................................................................... 



	//~ Action processing

	public final void gen_action(AST _t) throws RecognitionException {

		AST gen_action_AST_in = (_t == ASTNULL) ? null : _t;
		RfProject.ElementContainer it_def;
		AST expr_list_AST_in = null;
		Runnable end = null;
		AST item_name1_AST_ = null;
		AST item_name1_AST_in = null;
		// A one-element array so the anonymous Runnable can see a flag set later; a final local
		// boolean could not be changed after capture.
		boolean[] actionLayerPushed = new boolean[1];
		if (inputState.guessing() == 0) {
			// The cleanup is only built when not guessing, so syntactic predicates never push or
			// pop action blocks on the project.
			end = new Runnable() {
				@Override
				public void run() {
					// Ends the block only if startActionBlock was reached; a failure before it
					// must not pop a layer this method did not push.
					if (actionLayerPushed[0])
						project.endActionBlock();
				}
			};
		}

		try {      // for error handling
			AST __t8 = _t;
			AST tmp2_AST_in = _t;
			match(_t,127);
			_t = _t.getFirstChild();
			AST subtype_expr1_AST_in = (_t == ASTNULL) ? null : _t;
			subtype_expr(_t);
			_t = this._retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 157:
				{
					item_name1_AST_in = (_t == ASTNULL) ? null : _t;
					item_name1_AST_ = item_name(_t);
					_t = _retTree;

					break;
				}
				case 185:
				case 186:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			if (inputState.guessing()==0) {
				try {
					if (gen_action_AST_in != null) {
						LineInfo gen_actionLineInfo = lineInfoOf(gen_action_AST_in);
						LineInfo gen_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) gen_action_AST_in).getMeta("endLineInfo")));

						LineInfo it_nameLineInfo = item_name1_AST_ != null ? lineInfoOf(item_name1_AST_) : null;
						// Without an explicit item name the implicit variable is called "it"; for
						// example a gen action with item name x declares x instead.
						String itName = item_name1_AST_ == null ? "it" : item_name1_AST_.getText();

						// The block is pushed before the item variable is declared so the variable
						// lands inside the action's scope.
						RfActionBlockLayer blbDef = project.startActionBlock(new WrapperActionBlock(gen_actionLineInfo, gen_actionEndLineInfo, RfActionBlockLayer.ActionKind.GEN_ACTION), false);
						actionLayerPushed[0] = true;

						// blbDef becomes the transient scope of the gen action node
						((EAST) gen_action_AST_in).transientScope = blbDef;

						// now attempt to populate the "it" var;
						CommentBlock commentItImpl = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
						it_def = project.startVar(itName, gen_actionLineInfo, subtype_expr1_AST_in, false, commentItImpl, ro.evvono.edt.base.model.reflection.RfProject.VariableKind.IT);

						// Links the name node to the declared element and its definition; both
						// stay null if startVar returned null.
						if (item_name1_AST_ != null) {
							((EAST) item_name1_AST_).transientResult = (it_def == null ? null : it_def.element);
							((EAST) item_name1_AST_).transientScope = (it_def == null ? null : it_def.def);
						}
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			// The expression list is walked after the block is opened, so names used in it resolve
			// against the item variable.
			expr_list(_t);
			_t = _retTree;

			_t = __t8;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk skips to the next sibling;
			// while guessing it is rethrown so the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			// Runs on normal exit and after a reported error alike, keeping startActionBlock and
			// endActionBlock paired.
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}


	public final void do_seq_action(AST _t) throws RecognitionException {

		AST do_seq_action_AST_in = (_t == ASTNULL) ? null : _t;
		AST expr_list_AST_in = null;
		Runnable end = null;
		// Same push flag as in gen_action, closed in the finally block.
		boolean[] actionLayerPushed = new boolean[1];
		if (inputState.guessing() == 0) {
			end = new Runnable() {
				@Override
				public void run() {
					if (actionLayerPushed[0])
						project.endActionBlock();
				}
			};
		}

		try {      // for error handling
			AST __t10 = _t;
			AST tmp3_AST_in = _t;
			match(_t,128);
			_t = _t.getFirstChild();
			AST subtype_expr2_AST_in = (_t == ASTNULL) ? null : _t;
			subtype_expr(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (do_seq_action_AST_in != null) {
						LineInfo do_seq_actionLineInfo = lineInfoOf(do_seq_action_AST_in);
						LineInfo do_seq_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) do_seq_action_AST_in).getMeta("endLineInfo")));

						// look for a comment on the action's line
						CommentBlock commentItDo = getCommentAtLine(do_seq_actionLineInfo, 0, true, do_seq_actionLineInfo, false);

						RfDefElement doBlbDef = project.startActionBlock(new WrapperActionBlock(do_seq_actionLineInfo, do_seq_actionEndLineInfo, RfActionBlockLayer.ActionKind.DO_ACTION), false);
						doBlbDef.setLayerComment(commentItDo);
						actionLayerPushed[0] = true;

						// doBlbDef becomes the transient scope of the do action node
						((EAST) do_seq_action_AST_in).transientScope = doBlbDef;

						// now attempt to populate the "it" var
						CommentBlock commentItDoImpl = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
						// Unlike gen_action, the item variable here is always named "it".
						project.startVar("it", do_seq_actionLineInfo, subtype_expr2_AST_in, false, commentItDoImpl, ro.evvono.edt.base.model.reflection.RfProject.VariableKind.IT);

					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 497:
				case 506:
				case 507:
				{
					expr(_t);
					_t = _retTree;
					break;
				}
				// These tokens mean the optional expression is absent.
				case 185:
				case 186:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			expr_list(_t);
			_t = _retTree;

			_t = __t10;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}


	public final void print_action(AST _t) throws RecognitionException {

		AST print_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;

		try {      // for error handling
			AST __t22 = _t;
			AST tmp4_AST_in = _t;
			match(_t,130);
			_t = _t.getFirstChild();
			expr_list(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 384:
				case 385:
				{
					using_list(_t);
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

			_t = __t22;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}


	public final void message_action(AST _t) throws RecognitionException {

		AST message_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		AST expr_list_ext_AST_in = null;
		AST expr_list_ext_AST_in2 = null;
		AST expr_list_ext_AST_in3 = null;
		AST message_action_AST_in2 = null;
		// Stays empty when the message text yields nothing.
		String message = "";

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 131:
			{
				AST __t14 = _t;
				AST tmp5_AST_in = _t;
				message_action_AST_in = (_t == ASTNULL) ? null : _t;
				match(_t,131);
				_t = _t.getFirstChild();
				message=expr_list_ext_1(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 100:
					{
						action_block(_t);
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

				_t = __t14;
				_t = _t.getNextSibling();
				// Recorded after the whole subtree, including any attached action block, has been
				// walked.
				if (inputState.guessing()==0) {
					try {
						if (message_action_AST_in != null) {
							LineInfo messageLineInfo = lineInfoOf(message_action_AST_in);
							// The first argument tells startMessage which of the two message forms
							// this is.
							project.startMessage(false, message, messageLineInfo);
							project.addIdentifier(message_action_AST_in);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				break;
			}
			case 132:
			{
				AST __t16 = _t;
				AST tmp6_AST_in = _t;
				message_action_AST_in2 = (_t == ASTNULL) ? null : _t;
				match(_t,132);
				_t = _t.getFirstChild();
				message=expr_list_ext_1(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 100:
					{
						action_block(_t);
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

				_t = __t16;
				_t = _t.getNextSibling();
				if (inputState.guessing()==0) {
					try {
						if (message_action_AST_in2 != null) {
							LineInfo messageLineInfo = lineInfoOf(message_action_AST_in2); 
							// Second message form, reported with the flag set to true.
							project.startMessage(true, message, messageLineInfo);
							project.addIdentifier(message_action_AST_in2);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}


	public final String  error_action(AST _t) throws RecognitionException {
		String fail_message = null;


		AST error_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		AST expr_list_ext_AST_in = null;

		try {      // for error handling
			AST __t20 = _t;
			AST tmp7_AST_in = _t;
			match(_t,133);
			_t = _t.getFirstChild();
			// Registered before the message expression is walked.
			if (inputState.guessing()==0) {
				try {
					project.addIdentifier(error_action_AST_in);
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			fail_message=expr_list_ext_1(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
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

			_t = __t20;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
		// May be null when a recognition error is reported before the message is read.
		return fail_message;
	}


	public final void check_action(AST _t) throws RecognitionException {

		AST check_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		String check_name = null, fail_message = null;
		// Stays true unless a dut error part is present, in which case the action is reported as
		// not a plain check.
		boolean is_check = true;

		try {      // for error handling
			AST __t29 = _t;
			AST tmp8_AST_in = _t;
			match(_t,136);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 100:
				{
					action_block(_t);
					_t = _retTree;
					break;
				}
				// These tokens mean no action block follows the expression.
				case 3:
				case 134:
				case 135:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 134:
				case 135:
				{
					fail_message=dut_error_action(_t);
					_t = _retTree;
					if (inputState.guessing()==0) {
						try {
							is_check = false;
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				case 3:
				case 187:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 187:
				{
					using_temporal_operators(_t);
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

			_t = __t29;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					if (check_action_AST_in != null) {
						LineInfo check_actionLineInfo = lineInfoOf(check_action_AST_in);
						LineInfo check_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) check_action_AST_in).getMeta("endLineInfo")));

						CommentBlock check_actionDef_comment = getCommentAtLine(check_actionLineInfo, 0, true, check_actionLineInfo, true);

						// Name and expression text come from metadata on the check node;
						// fail_message is null when no dut error part was given.
						project.startCheckThat(((EAST) check_action_AST_in).getMeta("name"), ((EAST) check_action_AST_in).getMeta("exp"), is_check, fail_message, check_actionLineInfo, check_actionEndLineInfo, check_actionDef_comment);
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}


	public final void assert_action(AST _t) throws RecognitionException {

		AST assert_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		// Cleared when an error_action or method_call_action follows, whose result becomes the
		// failure message.
		boolean is_assert = true;
		String fail_msg = null;

		try {      // for error handling
			AST __t37 = _t;
			AST tmp9_AST_in = _t;
			match(_t,138);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				// Any token in _tokenSet_1 starts an optional nested action; tokens 3, 133 and 140
				// mean it is absent.
				if (_tokenSet_1.member(_t.getType())) {
					action(_t);
					_t = _retTree;
				}
				else if (_t.getType() != 3 && _t.getType() != 133 && _t.getType() != 140) {
					throw getNoViableAltException(_t);
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 133:
				case 140:
				{
					{
						if (_t == null) _t = ASTNULL;
						switch ( _t.getType()) {
						case 133:
						{
							fail_msg=error_action(_t);
							_t = _retTree;
							break;
						}
						case 140:
						{
							fail_msg=method_call_action_1(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
					}
					if (inputState.guessing()==0) {
						try {
							is_assert = false;
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t37;
			_t = _t.getNextSibling();
			// Reported only after the whole subtree is walked, so fail_msg and is_assert are
			// final.
			if (inputState.guessing()==0) {
				try {
					if (assert_action_AST_in != null) {
						LineInfo assert_actionLineInfo = lineInfoOf(assert_action_AST_in);
						LineInfo assert_actionEndLineInfo = adjustLineInfo(parseLineInfo(((EAST) assert_action_AST_in).getMeta("endLineInfo")));

						CommentBlock assert_actionDef_comment = getCommentAtLine(assert_actionLineInfo, 0, true, assert_actionLineInfo, false);
						project.startAssert(((EAST) assert_action_AST_in).getMeta("exp"), is_assert, fail_msg, assert_actionLineInfo, assert_actionEndLineInfo, assert_actionDef_comment);
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null)
				runnable.run();
		}
		this._retTree = _t;
	}


	public final void method_call_action(AST _t) throws RecognitionException {

		AST method_call_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {      // for error handling
			AST __t50 = _t;
			AST tmp10_AST_in = _t;
			match(_t,140);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 183:
				{
					user_defined_expression(_t);
					_t = _retTree;
					break;
				}
				case 184:
				{
					as_computed_user_defined_expression(_t);
					_t = _retTree;
					break;
				}
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 266:
				case 507:
				{
					method_invocation(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}

			_t = __t50;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}


	public final void start_action(AST _t) throws RecognitionException {

		AST start_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {      // for error handling
			AST __t52 = _t;
			AST tmp11_AST_in = _t;
			match(_t,141);
			_t = _t.getFirstChild();
			AST method_invocation1_AST_in = (_t == ASTNULL) ? null : _t;
			method_invocation(_t);
			_t = _retTree;

			_t = __t52;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				// Marks the invocation node so later stages can tell it came from a start action;
				// it assumes the node is present.
				try {
					((EAST) method_invocation1_AST_in).addMeta("start_action", "start_action");
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}


	public final void task_call_action(AST _t) throws RecognitionException {

		AST task_call_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;
		AST expr_list_AST_in = null;

		try {      // for error handling
			AST __t54 = _t;
			AST tmp12_AST_in = _t;
			match(_t,142);
			_t = _t.getFirstChild();
			// The first child must be this fixed token before the argument list.
			match(_t,297);
			_t = _t.getNextSibling();
			expr_list(_t);
			_t = _retTree;

			_t = __t54;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}


	/**
	 * Closes the blocks that the "is a (name)" conditions of an if or a case branch opened above the size (the action blocks
	 * close themselves); endActionBlockIsA would close the block around the if or the case too.
	 */
	private void endIsALayers(int size) {
		for (int open = project.getActionLayerStackSize() - size; open > 0; open--) {
			project.endActionBlock();
		}
	}

	public final void if_action(AST _t) throws RecognitionException {

		AST if_action_AST_in = _t;
		Runnable end = null;
		// Captured before any branch runs, so a larger stack size later means this if statement
		// opened action layers that still need closing.
		final int stackSize = project.getActionLayerStackSize();
		final AST ifActionAst = if_action_AST_in;

		if (inputState.guessing() == 0) {
			// Fallback for a recognition error midway: if layers remain above the entry size, they
			// are closed so the project's layer stack stays balanced.
			end = new Runnable() {
				@Override
				public void run() {
					// Uses the final copy of the if node because if_action_AST_in is reassigned to
					// the else node during the walk.
					if (ifActionAst != null && stackSize < project.getActionLayerStackSize()) {
						endIsALayers(stackSize);
					}
				}
			};
		}

		try {      // for error handling
			AST __t57 = _t;
			AST tmp13_AST_in = _t;
			match(_t,143);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					// close the is a layers the condition opened (the then-branch closed its own block)
					if (if_action_AST_in != null && stackSize < project.getActionLayerStackSize()) {
						endIsALayers(stackSize);
					}
					// then the layers opened by the else-branch
					if_action_AST_in = _t;
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 100:
				case 143:
				{
					else_action(_t);
					_t = _retTree;
					if (inputState.guessing()==0) {
						try {
							// the layers opened by the else-branch
							if (if_action_AST_in != null && stackSize < project.getActionLayerStackSize()) {
								endIsALayers(stackSize);
							}
						}
						catch (Exception e) {
							userExceptionHandler(e);
						}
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

			_t = __t57;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (end != null)
				end.run();
		}
		this._retTree = _t;
	}


	public final void case_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST case_action_AST_in = _t;

		Runnable onExit = null;

		try { // for error handling
			match(_t, 144);
			_t = _t.getFirstChild();
			{
				// A missing first child is mapped to ASTNULL so the switch falls into the default
				// and raises a no-viable-alternative error instead of a null pointer.
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
					// With token 145 first, no selector expression is walked and case_branch_list
					// starts at that node.
					case 145: {
						break;
					}
					case 183:
					case 184:
					case 188:
					case 189:
					case 191:
					case 192:
					case 193:
					case 194:
					case 195:
					case 196:
					case 197:
					case 198:
					case 199:
					case 200:
					case 201:
					case 202:
					case 203:
					case 204:
					case 205:
					case 206:
					case 207:
					case 208:
					case 209:
					case 210:
					case 211:
					case 212:
					case 213:
					case 214:
					case 215:
					case 216:
					case 217:
					case 218:
					case 219:
					case 220:
					case 221:
					case 222:
					case 223:
					case 224:
					case 225:
					case 226:
					case 227:
					case 228:
					case 229:
					case 230:
					case 231:
					case 232:
					case 233:
					case 234:
					case 235:
					case 236:
					case 237:
					case 238:
					case 239:
					case 240:
					case 241:
					case 242:
					case 243:
					case 244:
					case 245:
					case 246:
					case 251:
					case 252:
					case 256:
					case 259:
					case 260:
					case 261:
					case 262:
					case 263:
					case 264:
					case 265:
					case 266:
					case 267:
					case 268:
					case 269:
					case 277:
					case 278:
					case 279:
					case 280:
					case 281:
					case 282:
					case 283:
					case 284:
					case 285:
					case 286:
					case 287:
					case 288:
					case 292:
					case 293:
					case 294:
					case 295:
					case 296:
					case 297:
					case 298:
					case 299:
					case 300:
					case 301:
					case 302:
					case 303:
					case 304:
					case 305:
					case 306:
					case 307:
					case 308:
					case 309:
					case 310:
					case 311:
					case 312:
					case 313:
					case 314:
					case 315:
					case 316:
					case 317:
					case 318:
					case 319:
					case 320:
					case 321:
					case 322:
					case 323:
					case 369:
					case 411:
					case 416:
					case 417:
					case 464:
					case 497:
					case 506:
					case 507: {
						{
							expr(_t);
							_t = _retTree;
						}
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			case_branch_list(_t);
			_t = _retTree;
			// Rewinds to the matched node and steps to its sibling, so the caller resumes after
			// the whole subtree whatever the children consumed.
			_t = case_action_AST_in;
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			// Outside guessing, errors are reported and walking resumes at the next sibling;
			// during guessing they are rethrown so the predicate fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}
			// In the handler _t may already point inside the subtree, so recovery skips only one
			// node from wherever matching stopped.
			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}

	public final void while_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST while_action_AST_in = _t;

		Runnable onExit = null;

		try { // for error handling
			match(_t, 147);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = while_action_AST_in;
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}

			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}

	public final void repeat_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST repeat_action_AST_in = _t;

		Runnable onExit = null;

		try { // for error handling
			match(_t, 148);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = repeat_action_AST_in;
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}

			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}

	public final void for_from_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_from_action_AST_in = _t;

		{
			// One-element array so the local runnable class can see the flag set later inside the
			// try; a plain local boolean would have to be effectively final.
			final boolean[] started = new boolean[] { false };
			class for_from_action_finally_runnable implements java.lang.Runnable {
				public void run() {
					if (started[0]) {
						project.endActionBlock();
					}
				}
			}
			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new for_from_action_finally_runnable();
			}

			final WrapperType t = new WrapperType();

			antlr.collections.AST index_AST = null;
			antlr.collections.AST for_from_AST = (_t == ASTNULL) ? null : _t;

			try { // for error handling
				match(_t, 149);
				_t = _t.getFirstChild();
				index_AST = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				for_from_interval(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						// The scope is opened after the interval is walked, so expressions in the
						// interval resolve in the enclosing scope rather than seeing the loop
						// variable.
						if (index_AST != null && for_from_AST != null) {
							final LineInfo i = lineInfoOf(for_from_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_from_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							// Set only after startActionBlock returns, so the finally callback
							// never ends a block that was not started.
							started[0] = true;
							((EAST) for_from_AST).transientScope = block;

							// declare the loop variable as an uint:
							t.line = lineInfoOf(index_AST);
							t.baseName = "uint";
							t.def = "uint";
							t.packageName = "main";
							t.baseType = 1;
							t.comment = new CommentBlock("Variable referring to index of the current item in loop.", null, false);
							// A null container from startVar leaves the identifier node without a
							// result or scope; later lookups must tolerate that.
							RfProject.ElementContainer varItem = project.startVar(index_AST.getText(), t);
							((EAST) index_AST).transientResult = varItem == null ? null : varItem.element;
							((EAST) index_AST).transientScope = varItem == null ? null : varItem.def;
						}
					} catch (final Exception ex) {
						// Semantic failures while building the model are handed to
						// userExceptionHandler and do not stop the walk; action_block below is
						// still visited.
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;

				_t = for_from_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}

	public final void for_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_action_AST_in = _t;

		{
			final boolean[] started = new boolean[] { false };
			class for_action_finally_runnable implements java.lang.Runnable {
				public void run() {
					if (started[0]) {
						project.endActionBlock();
					}
				}
			}
			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new for_action_finally_runnable();
			}
			antlr.collections.AST for_AST = (_t == ASTNULL) ? null : _t;

			try { // for error handling
				match(_t, 152);
				_t = _t.getFirstChild();
				// The scope opens before the init, test and step clauses, so variables declared in
				// the init are visible in the test, the step and the body.
				if (inputState.guessing() == 0) {
					try {
						if (for_AST != null) {
							final LineInfo i = lineInfoOf(for_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_AST).transientScope = block;
						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				for_init(_t);
				_t = _retTree;
				for_test(_t);
				_t = _retTree;
				for_step(_t);
				_t = _retTree;
				action_block(_t);
				_t = _retTree;
				_t = for_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}

	public final void for_each_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_each_action_AST_in = _t;

		{

			Runnable onExit = null;
			final WrapperType t = new WrapperType();
			AST itemName = null;
			AST indexName = null;
			boolean passed = false;
			final boolean[] started = new boolean[] { false };
			// The end callback exists only outside guessing mode, so a syntactic-predicate trial
			// never opens or closes a scope in the project.
			if (inputState.guessing() == 0) {
				onExit = new Runnable() {
					@Override
					public void run() {
						// Only closes a block that startActionBlock actually opened; if matching
						// fails before that call, or it throws, started stays false and the
						// enclosing project scope is left untouched.
						if (started[0]) {
							project.endActionBlock();
						}
					}
				};
			}
			try { // for error handling
				antlr.collections.AST for_each_AST = (_t == ASTNULL) ? null : _t;
				match(_t, 156);
				_t = _t.getFirstChild();
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 158: {
							{
								item_type_1(_t, t);
								_t = _retTree;
							}
							// Set only outside guessing, so passed stays false during trials and
							// the item type is never taken as explicit there.
							if (inputState.guessing() == 0) {
								try {
									passed = true;
								} catch (final Exception ex) {
									userExceptionHandler(ex);
								}
							}
							break;
						}
						case 157:
						case 159:
						case 161:
						case 162:
						case 469: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 157: {
							itemName = item_name(_t);
							_t = _retTree;
							break;
						}
						case 159:
						case 161:
						case 162:
						case 469: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 159: {
							indexName = index_name(_t);
							_t = _retTree;
							break;
						}
						case 161:
						case 162:
						case 469: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				final AST interval = _t;
				for_each_interval(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						// The block's line span comes from the node after the interval, the first
						// node of the loop body, not from the loop node itself; if nothing
						// follows, no scope or loop variables are created.
						if (for_each_AST != null && _t != null) {
							final LineInfo i = lineInfoOf(_t);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) _t).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_each_AST).transientScope = block;
							// Without an explicit item or index name, the implicit variables "it"
							// and "index" are declared at the position of the loop body.
							final LineInfo il = itemName == null ? i : lineInfoOf(itemName);
							final LineInfo ia = indexName == null ? i : lineInfoOf(indexName);
							final String itemVarName = itemName == null ? "it" : itemName.getText();
							final String indexVarName = indexName == null ? "index" : indexName.getText();
							// initialize "it":
							t.line = il;
							t.comment =
									new CommentBlock(
											itemName == null ? "<i>PREDEFINED: </i>Variable referring to the current item in the list."
													: "Variable referring to the current item in the list.", null, false);
							// When no explicit item type was given, the item type is left blank
							// and getItem is set so the type is derived from the iterated
							// collection (the list expression of "in" or "reverse") instead.
							if (!passed) { // else, we have a type inside the t object
								t.baseName = null;
								t.def = null;
								t.baseType = 0;
								t.getItem = true;
								t.typeAST = interval.getType() == 161 || interval.getType() == 162 ? interval.getFirstChild() : null;
							} else {
								// An empty or null def falls back to the base name read by
								// item_type_1.
								t.def =
										t.def == null || t.def.length() == 0 ? t.baseName : t.def;
							}
							final RfProject.ElementContainer varItem =
									project.startItVar(itemVarName, t, RfProject.VariableKind.IT);
							if (itemName != null) {
								((EAST) itemName).transientResult = varItem == null ? null : varItem.element;
								((EAST) itemName).transientScope = varItem == null ? null : varItem.def;
							}

							// initialize "index" for "it":
							t.baseName = "uint";
							t.line = ia;
							t.def = "uint";
							t.getItem = false;
							t.packageName = "main";
							t.comment =
									new CommentBlock(
											indexName == null ? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list."
													: "Variable referring to index of the current item in the list.", null, false);
							t.baseType = 1;
							final RfProject.ElementContainer varIndex =
									project.startItVar(indexVarName, t, RfProject.VariableKind.INDEX);
							if (indexName != null) {
								((EAST) indexName).transientResult = varIndex == null ? null : varIndex.element;
								((EAST) indexName).transientScope = varIndex == null ? null : varIndex.def;
							}
						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;
				_t = for_each_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				// Runs on success, on a reported recognition error and on a rethrow alike, so
				// every opened action block is closed exactly once.
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}

	public final void for_each_file_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_each_file_action_AST_in = _t;

		{
			AST fileName = null;
			final boolean[] started = new boolean[] { false };
			class for_each_file_action_finally_runnable implements java.lang.Runnable {
				public void run() {
					if (started[0]) {
						project.endActionBlock();
					}
				}
			}
			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new for_each_file_action_finally_runnable();
			}
			try { // for error handling
				antlr.collections.AST for_each_file_AST = (_t == ASTNULL) ? null : _t;
				match(_t, 163);
				_t = _t.getFirstChild();
				{
					// The optional name is consumed only when present; any token that can start an
					// expression is accepted and left for expr.
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 164: {
							fileName = for_each_file_name(_t);
							_t = _retTree;
							break;
						}
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				expr(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						if (for_each_file_AST != null) {
							final LineInfo i = lineInfoOf(for_each_file_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_each_file_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_each_file_AST).transientScope = block;
							final LineInfo il = fileName == null ? i : lineInfoOf(fileName);
							final String itemVarName = fileName == null ? "it" : fileName.getText();
							// Fresh type objects per variable, so the item and index declarations
							// share no mutable state.
							final WrapperType tt = new WrapperType();
							// initialize "it":
							tt.line = il;
							tt.comment =
									new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
							tt.baseName = "string";
							tt.def = "string";
							tt.baseType = 2;
							tt.getItem = true;
							project.startItVar(itemVarName, tt, RfProject.VariableKind.IT);
							final WrapperType indexType = new WrapperType();
							// initialize "index" for "it":
							indexType.line = il;
							indexType.comment =
									new CommentBlock(
											"<i>PREDEFINED: </i>Variable referring to index of the current item in the list.", null,
											false);
							indexType.baseName = "uint";
							indexType.def = "uint";
							indexType.baseType = 1;
							// The index name is always "index" here; this loop form accepts no
							// user-chosen index name.
							project.startItVar("index", indexType, RfProject.VariableKind.INDEX);

						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;
				_t = for_each_file_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}

	public final void for_each_line_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		antlr.collections.AST for_each_line_action_AST_in = _t;

		{
			AST lineName = null;

			final boolean[] started = new boolean[] { false };

			Runnable onExit = null;
			if (inputState.guessing() == 0) {
				onExit = new Runnable() {
					@Override
					public void run() {
						if (started[0]) {
							project.endActionBlock();
						}
					}
				};
			}

			try { // for error handling
				antlr.collections.AST for_each_line_AST = (_t == ASTNULL) ? null : _t;
				match(_t, 165);
				_t = _t.getFirstChild();
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
						case 166: {
							lineName = for_each_line_name(_t);
							_t = _retTree;
							break;
						}
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
					}
				}
				expr(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
					try {
						if (for_each_line_AST != null) {
							final LineInfo i = lineInfoOf(for_each_line_AST);
							final LineInfo i2 = adjustLineInfo(parseLineInfo(((EAST) for_each_line_AST).getMeta("endLineInfo")));
							final RfActionBlockLayer block =
									project.startActionBlock(new WrapperActionBlock(i, i2, RfActionBlockLayer.ActionKind.OTHER), false);
							started[0] = true;
							((EAST) for_each_line_AST).transientScope = block;
							final LineInfo il = lineName == null ? i : lineInfoOf(lineName);
							final String itemVarName = lineName == null ? "it" : lineName.getText();
							final WrapperType tt = new WrapperType();
							// initialize "it":
							tt.line = il;
							tt.comment =
									new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item.", null, false);
							tt.baseName = "string";
							tt.def = "string";
							tt.baseType = 2;
							tt.getItem = true;
							project.startItVar(itemVarName, tt, RfProject.VariableKind.IT);
							final WrapperType indexType = new WrapperType();
							// initialize "index" for "it":
							indexType.line = il;
							indexType.comment =
									new CommentBlock(
											"<i>PREDEFINED: </i>Variable referring to index of the current item in the list.", null,
											false);
							indexType.baseName = "uint";
							indexType.def = "uint";
							indexType.baseType = 1;
							// The index name is always "index" here; this loop form accepts no
							// user-chosen index name.
							project.startItVar("index", indexType, RfProject.VariableKind.INDEX);

						}
					} catch (final Exception ex) {
						userExceptionHandler(ex);
					}
				}
				action_block(_t);
				_t = _retTree;
				_t = for_each_line_action_AST_in;
				_t = _t.getNextSibling();
			} catch (antlr.RecognitionException ex) {
				if (inputState.guessing() == 0) {
					reportError(ex);
				} else {
					throw ex;
				}

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} finally {
				if (onExit != null) {
					onExit.run();
				}
			}

			_retTree = _t;
		}
	}

	/**
	 * Has no children, so only the node itself is matched and skipped.
	 */
	public final void break_action(antlr.collections.AST _t) throws antlr.RecognitionException {

		Runnable onExit = null;

		try { // for error handling
			match(_t, 167);
			_t = _t.getNextSibling();
		} catch (antlr.RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
			} else {
				throw ex;
			}

			if (_t != null) {
				_t = _t.getNextSibling();
			}
		} finally {
			if (onExit != null) {
				onExit.run();
			}
		}
		_retTree = _t;
	}


	public final void continue_action(AST _t) throws RecognitionException {

		// The _AST_in and _run locals follow the common rule template; _run stays null here, so
		// the finally block does nothing.
		AST continue_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable continue_action_run = null;
		try { // for error handling
			match(_t, 168);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// While guessing, errors must propagate so the enclosing predicate can fail; only a
			// real walk reports the error and skips one sibling to resync.
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (continue_action_run != null) {
				continue_action_run.run();
			}
		}
		// Callers read the walker position from _retTree, not from a return value, so it must be
		// set on every path, including after an error.
		this._retTree = _t;
	}


/** This rule only recognizes syntax rules of the force action*/
	public final void force_action(AST _t) throws RecognitionException {

		AST force_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable force_action_run = null;
		try { // for error handling
			// Remember the parent node so that, after walking its children, the cursor moves to
			// the parent's next sibling rather than continuing inside the subtree.
			AST __t488 = _t;
			match(_t, 169);
			_t = _t.getFirstChild();
			// A childless node gives null; ASTNULL stands in so getType() can be called and the
			// switch reaches the no-viable-alternative branch.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 226: {
				port_access_expr(_t);
				_t = this._retTree;

				// check whether a bit slice expression follows
				boolean cond0 = false;
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 246) {
					AST tmp98_AST_in = _t;
					cond0 = true;
					// Syntactic predicate: raising the guessing level makes inner rules rethrow
					// instead of reporting, and skips all model-building actions, so the lookahead
					// has no side effects.
					inputState.incGuessing();
					try {
						match(_t, 246);
						_t = _t.getNextSibling();
					} catch (RecognitionException pe) {
						cond0 = false;
					}
					// The predicate only tests whether 246 matches; the cursor is rewound so
					// bit_slice_expr consumes the same node for real.
					_t = tmp98_AST_in;
					inputState.decGuessing(cond0);
				}
				if (cond0) {
					bit_slice_expr(_t);
					_t = this._retTree;
				} else if (_t.getType() == 247) {
					slice(_t);
					_t = this._retTree;
				} else if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
				expr(_t);
				// The bit-slice or slice is optional: the branch only falls through to expr when
				// the current type is in _tokenSet_5, otherwise there is no viable alternative.
				_t = this._retTree;

				break;
			}
			case 297: {
				match(_t, 297);
				_t = _t.getNextSibling();
				expr(_t);
				_t = this._retTree;

				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t488;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (force_action_run != null) {
				force_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void release_action(AST _t) throws RecognitionException {

		AST release_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable release_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 170);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 226: {
				port_access_expr(_t);
				_t = this._retTree;
				break;
			}
			case 297: {
				match(_t, 297);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (release_action_run != null) {
				release_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void emit_action(AST _t) throws RecognitionException {

		AST emit_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable emit_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 171);
			_t = _t.getFirstChild();
			event(_t);
			_t = this._retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Type 3 marks the end of the children here, so an emit with only an event and no
			// argument list is accepted.
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187: {
				expr_list(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (emit_action_run != null) {
				emit_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void all_of_action(AST _t) throws RecognitionException {

		AST all_of_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable all_of_action_run = null;
		// A one-element array lets the anonymous Runnable see a flag that is set later; a plain
		// local would have to be effectively final.
		final boolean[] blockStarted = new boolean[1];
		// The closing Runnable exists only on a real walk, matching the fact that the block is
		// only started when not guessing.
		if (inputState.guessing() == 0) {
			// closes the action block opened by this rule
			all_of_action_run = new Runnable() {
				@Override
				public void run() {
					// endActionBlock is called only if startActionBlock succeeded, keeping start
					// and end calls on the project balanced even when an exception skips the
					// start.
					if (blockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		try { // for error handling
			AST __t = _t;
			match(_t, 172);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					// A null input (ASTNULL at entry) opens no block, so blockStarted stays false
					// and the finally does not close anything.
					if (all_of_action_AST_in != null) {
						LineInfo startInfo = lineInfoOf(all_of_action_AST_in);
						// The end position comes from the "endLineInfo" metadata on the node, so
						// the block spans the whole construct rather than only its first token.
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) all_of_action_AST_in).getMeta("endLineInfo")));
						RfDefElement element = project.startActionBlock(new WrapperActionBlock(startInfo, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						element.setLayerKind(172);
						// Set only after startActionBlock returns; if it throws,
						// userExceptionHandler runs and no matching end is issued.
						blockStarted[0] = true;
						((EAST) all_of_action_AST_in).transientScope = element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			// Child actions are walked while the current type is in _tokenSet_1; they are all
			// nested inside the block opened above.
			_loop: do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_tokenSet_1.member(_t.getType())) {
					action(_t);
					_t = this._retTree;
				} else {
					break _loop;
				}
			} while (true);
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (all_of_action_run != null) {
				all_of_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void first_of_action(AST _t) throws RecognitionException {

		AST first_of_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable first_of_action_run = null;
		final boolean[] blockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// closes the action block opened by this rule
			first_of_action_run = new Runnable() {
				@Override
				public void run() {
					if (blockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		try { // for error handling
			AST __t = _t;
			match(_t, 173);
			_t = _t.getFirstChild();
			// Same pattern as all_of_action, with layer kind 173 instead of 172.
			if (inputState.guessing() == 0) {
				try {
					if (first_of_action_AST_in != null) {
						LineInfo startInfo = lineInfoOf(first_of_action_AST_in);
						LineInfo endInfo = adjustLineInfo(parseLineInfo(((EAST) first_of_action_AST_in).getMeta("endLineInfo")));
						RfDefElement element = project.startActionBlock(new WrapperActionBlock(startInfo, endInfo,
								RfActionBlockLayer.ActionKind.OTHER), false);
						element.setLayerKind(173);
						blockStarted[0] = true;
						((EAST) first_of_action_AST_in).transientScope = element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			_loop: do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_tokenSet_1.member(_t.getType())) {
					action(_t);
					_t = this._retTree;
				} else {
					break _loop;
				}
			} while (true);
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (first_of_action_run != null) {
				first_of_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void wait_action(AST _t) throws RecognitionException {

		AST wait_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable wait_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 174);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Type 3 here allows wait and sync without a temporal expression.
			case 3: {
				break;
			}
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 421:
			case 422: {
				temporal_expr(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (wait_action_run != null) {
				wait_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void sync_action(AST _t) throws RecognitionException {

		AST sync_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable sync_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 175);
			_t = _t.getFirstChild();
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 341:
			case 342:
			case 343:
			case 344:
			case 345:
			case 346:
			case 347:
			case 348:
			case 349:
			case 350:
			case 351:
			case 352:
			case 353:
			case 354:
			case 355:
			case 356:
			case 357:
			case 358:
			case 359:
			case 360:
			case 421:
			case 422: {
				temporal_expr(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (sync_action_run != null) {
				sync_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void state_machine_action(AST _t) throws RecognitionException {

		AST state_machine_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable state_machine_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 176);
			_t = _t.getFirstChild();
			expr(_t);
			_t = this._retTree;
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// The final state is optional: 177 takes final_state, 178 skips straight to the
			// transition list.
			case 177: {
				final_state(_t);
				_t = this._retTree;
				break;
			}
			case 178: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			state_transition_list(_t);
			_t = this._retTree;
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (state_machine_action_run != null) {
				state_machine_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void report_action(AST _t) throws RecognitionException {

		AST report_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable report_action_run = null;
		try { // for error handling
			match(_t, 107);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (report_action_run != null) {
				report_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void expansion_literal_action(AST _t) throws RecognitionException {

		AST expansion_literal_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable expansion_literal_action_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 182);
			_t = _t.getFirstChild();
			_loop: do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_tokenSet_5.member(_t.getType())) {
					expr(_t);
					_t = this._retTree;
				} else {
					break _loop;
				}
			} while (true);
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (expansion_literal_action_run != null) {
				expansion_literal_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void sdl_do_action(AST _t) throws RecognitionException {

		AST sdl_do_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable sdl_do_action_run = null;
		// The type describes the invoked scenario as "serial" with this node's line, and is passed
		// only to the block form of the invocation.
		WrapperType type = new WrapperType();
		RfDefElement element = null;
		final boolean[] blockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// closes the action block opened by the invoked scenario block
			sdl_do_action_run = new Runnable() {
				@Override
				public void run() {
					if (blockStarted[0]) {
						project.endActionBlock();
					}
				}
			};
		}
		try { // for error handling
			AST __t = _t;
			match(_t, 470);
			_t = _t.getFirstChild();
			if (inputState.guessing() == 0) {
				try {
					if (sdl_do_action_AST_in != null) {
						type.def = "serial";
						// Keeps an existing line if one was set; on a fresh WrapperType the node's
						// own line is used.
						type.line = type.line == null ? lineInfoOf(sdl_do_action_AST_in) : type.line;
						type.isNotSDLParam = true;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 474: {
				sdl_scenario_invocation(_t, null, null, null);
				_t = this._retTree;
				break;
			}
			case 478: {
				element = sdl_scenario_invocation_block(_t, null, type, null, null);
				_t = this._retTree;
				if (inputState.guessing() == 0) {
					try {
						// Only the block form can open an action block; a null element means none
						// was opened, so the finally must not close one.
						blockStarted[0] = element != null;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = __t;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// Stored after the walk so the node's transientScope points at the block
					// element, or null for the plain invocation form.
					if (sdl_do_action_AST_in != null) {
						((EAST) sdl_do_action_AST_in).transientScope = element;
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (sdl_do_action_run != null) {
				sdl_do_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void else_action(AST _t) throws RecognitionException {

		AST else_action_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable else_action_run = null;
		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			// An else is either a plain action block (100) or a chained if (143); any other type
			// is a recognition error.
			switch (_t.getType()) {
			case 100: {
				action_block(_t);
				_t = this._retTree;
				break;
			}
			case 143: {
				if_action(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (else_action_run != null) {
				else_action_run.run();
			}
		}
		this._retTree = _t;
	}


	public final void case_branch(AST _t) throws RecognitionException {

		Runnable case_branch_run = null;
		// The action layer stack depth at entry; anything above it when the branch finishes was
		// opened by this branch.
		final int stackSize = project.getActionLayerStackSize();
		final AST caseNode = _t;
		if (inputState.guessing() == 0) {
			// closes the blocks left open by this branch
			case_branch_run = new Runnable() {
				@Override
				public void run() {
					// Closes the blocks above the entry depth only if the stack grew.
					if (caseNode != null && stackSize < project.getActionLayerStackSize()) {
						endIsALayers(stackSize);
					}
				}
			};
		}
		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 146: {
				AST __t = _t;
				match(_t, 146);
				_t = _t.getFirstChild();
				expr(_t);
				_t = this._retTree;
				action_block(_t);
				_t = this._retTree;
				_t = __t;
				_t = _t.getNextSibling();
				// Closes the blocks the branch's condition opened as soon as its action block is
				// walked; the finally repeats the check, which finds the stack at the entry depth.
				if (inputState.guessing() == 0) {
					try {
						if (caseNode != null && stackSize < project.getActionLayerStackSize()) {
							endIsALayers(stackSize);
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 423: {
				// Preprocessor-guarded branches have their own rules and do not take the close
				// step above, though the finally still checks the stack.
				preproc_ifdef_case_branch(_t);
				_t = this._retTree;
				break;
			}
			case 424: {
				preproc_ifndef_case_branch(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (case_branch_run != null) {
				case_branch_run.run();
			}
		}
		this._retTree = _t;
	}


	public final String method_call_action_1(AST _t) throws RecognitionException {
		// Stays null if the walk fails, because the error is reported and the value from the
		// nested rule is never assigned.
		String name = null;

		AST method_call_action_1_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable method_call_action_1_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 140);
			_t = _t.getFirstChild();
			name = regular_method_invocation_expr_1(_t);
			_t = this._retTree;
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (method_call_action_1_run != null) {
				method_call_action_1_run.run();
			}
		}
		this._retTree = _t;
		return name;
	}


	public final String regular_method_invocation_expr_1(AST _t) throws RecognitionException {
		String name = null;

		AST regular_method_invocation_expr_1_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable regular_method_invocation_expr_1_run = null;
		try { // for error handling
			AST __t = _t;
			match(_t, 227);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = this._retTree;
			// The returned name comes from the argument list walk, not from identifier, whose
			// value is discarded.
			name = expr_list_ext_1(_t);
			_t = this._retTree;
			_t = __t;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (regular_method_invocation_expr_1_run != null) {
				regular_method_invocation_expr_1_run.run();
			}
		}
		this._retTree = _t;
		return name;
	}


	public final void method_invocation(AST _t) throws RecognitionException {

		AST method_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable method_invocation_run = null;
		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			// Dispatch on the invocation node type: plain invocations, access forms (238 to 240),
			// port invocation (241) and HDL invocation (242).
			switch (_t.getType()) {
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 266:
			case 507: {
				method_invocation_expr(_t);
				_t = this._retTree;
				break;
			}
			case 238:
			case 239:
			case 240: {
				method_access_expr(_t);
				_t = this._retTree;
				break;
			}
			case 241: {
				method_port_invocation_expr(_t);
				_t = this._retTree;
				break;
			}
			case 242: {
				hdl_method_invocation_expr(_t);
				_t = this._retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// execute the run method, even if an exception was thrown
			if (method_invocation_run != null) {
				method_invocation_run.run();
			}
		}
		this._retTree = _t;
	}


  /**
   * Walks an expression list node (187) or a preprocessor ifdef/ifndef form (185/186) and returns
   * the first element's string, or null when the list is empty or recovery ran.
   */
  public final String  expr_list_ext_1(AST _t) throws RecognitionException {
    String result;

    result = null;
    String node_String = null;
    // Built only outside guessing, so a speculative walk never touches the project's action-layer
    // stack from the finally block.
    Runnable finalInvoker = null;
    // A one-element array so the anonymous Runnable can read the depth updated inside the loop; a
    // plain local would have to be effectively final.
    int[] layerDepth = new int[1];
    layerDepth[0] = project.getActionLayerStackSize();
    try{
      if (inputState.guessing()==0) {
        final AST tmpAST = _t;
        finalInvoker = new Runnable() {
          @Override
          public void run() {
            // Runs from finally, even after a RecognitionException, so a block opened deeper than
            // the recorded depth is always closed with the node's "endLineInfo".
            if (tmpAST != null && layerDepth[0] < project.getActionLayerStackSize()) {
              LineInfo endBlockIsA = adjustLineInfo(parseLineInfo(((EAST)tmpAST).getMeta("endLineInfo")));
              project.endActionBlockIsA(endBlockIsA);
            }
          }
        };
      }
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 187:
          {
            AST parent = _t;
            match(_t,187);
            _t = _t.getFirstChild();
            {
              exprLoop:
              do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_5.member(_t.getType()))) {
                  {
                    if (inputState.guessing()==0) {
                      try {
                        // Re-captured before each element so only a block opened by that element's
                        // walk counts as new and gets closed right after it.
                        layerDepth[0] = project.getActionLayerStackSize();
                      } catch (Exception e) {
                        userExceptionHandler(e);
                      }
                    }
                    AST tmpAST2 = _t == ASTNULL ? null : _t;
                    node_String = string_or_expr(_t);
                    _t = _retTree;
                    if (inputState.guessing()==0) {
                      try {
                        // Keeps only the first element's text; later elements are walked for their
                        // side effects.
                        if (result == null)
                          result = node_String;
                        // A deeper stack means string_or_expr opened an action block; it is closed
                        // at the element's own line so it does not span the following elements.
                        if (tmpAST2 != null && layerDepth[0] < project.getActionLayerStackSize()) {
                          LineInfo endBlockIsA = lineInfoOf(tmpAST2);
                          project.endActionBlockIsA(endBlockIsA);
                        }
                      } catch (Exception e) {
                        userExceptionHandler(e);
                      }
                    }
                  }
                }
                else {
                  break exprLoop;
                }

              } while (true);
            }
            // Jumps back to the list node and steps to its sibling, so the next rule resumes after
            // the whole subtree however far the loop advanced.
            _t = parent;
            _t = _t.getNextSibling();
            break;
          }
          case 185:
          {
            result=preproc_ifdef_expr_ext_1(_t);
            _t = _retTree;
            break;
          }
          case 186:
          {
            result=preproc_ifndef_expr_ext_1(_t);
            _t = _retTree;
            break;
          }
          default:
          {
            throw getNoViableAltException(_t);
          }
        }
      }
    }
    catch (RecognitionException ex) {
      // Outside guessing the error is reported and the walk skips one sibling to recover; while
      // guessing it is rethrown so the caller can try another alternative.
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
    return result;
  }


  /**
   * Walks a method call node (227); calls named in pseudoListMethods wrap their arguments in an
   * OTHER action block spanning the call's start and end lines.
   */
  public final void regular_method_invocation_expr(AST _t) throws RecognitionException {

    Runnable finalInvoker = null;
    // Set only when startActionBlock returned a layer, so endActionBlock in finally is never
    // called for a block that was not opened.
    boolean[] endBlock = new boolean[1];
    int[] layerDepth = new int[1];
    layerDepth[0] = this.project.getActionLayerStackSize();

    try {
      if (inputState.guessing()==0) {
        final AST tmpAST = _t;
        finalInvoker = new Runnable() {
          @Override
          public void run() {
            if (tmpAST != null && layerDepth[0] < project.getActionLayerStackSize()) {
              LineInfo endBlockIsA = adjustLineInfo(parseLineInfo(((EAST)tmpAST).getMeta("endLineInfo")));
              project.endActionBlockIsA(endBlockIsA);
            }
            // The inner check closes blocks the arguments left open before this call's own block
            // is ended, keeping stack order.
            if (endBlock[0]) {
              project.endActionBlock();
            }
          }
        };
      }

      AST parent = _t;
      AST tmpAST = _t == ASTNULL ? null : _t;
      AST list = calledOn;
      calledOn = null;
      match(_t,227);
      _t = _t.getFirstChild();
      AST methodName_AST_in = (_t == ASTNULL) ? null : _t;
      identifier(_t);
      _t = _retTree;
      if (inputState.guessing()==0) {
        try {
          if (tmpAST != null && methodName_AST_in!=null && pseudoListMethods.contains(methodName_AST_in.getText())){
            LineInfo startBlockIsA = lineInfoOf(tmpAST);
            LineInfo endBlockIsA = adjustLineInfo(parseLineInfo(((EAST)tmpAST).getMeta("endLineInfo")));
            RfActionBlockLayer layer = this.project.startActionBlock(new WrapperActionBlock(startBlockIsA, endBlockIsA, RfActionBlockLayer.ActionKind.OTHER), false);
            endBlock[0] = layer != null;
            // Depth is recorded after the new layer is pushed, so the finally check fires only for
            // layers opened by expr_list, not for this call's own block.
            layerDepth[0] = this.project.getActionLayerStackSize();
            ((EAST)tmpAST).transientScope = layer;
            // "it" stands for an item of the list the method is called on; with no list before the
            // call (max(...)), the enclosing "it" stays in sight
            if (list != null) {
              WrapperType item = new WrapperType(null, null, startBlockIsA, new CommentBlock("<i>PREDEFINED: </i>" + currentItemDescription, null, false), null);
              item.getItem = true;
              item.typeAST = list;
              project.startItVar("it", item, RfProject.VariableKind.IT);
            }
          }
        } catch (Exception e) {
          userExceptionHandler(e);
        }
      }
      expr_list(_t,false);
      _t = _retTree;
      _t = parent;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Fills a WrapperType from a scalar type node: 326 is a base type plus width unit and size, 327
   * is a base type plus one or more ranges, 35 is an enum item list, and 293 is a plain
   * identifier.
   */
  public final void scalar_type_1(AST _t, WrapperType type) throws RecognitionException {

    Runnable finalInvoker = null;
    Range range;

    try {      // for error handling
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 326:
          {
            AST parent = _t;
            match(_t,326);
            _t = _t.getFirstChild();
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
              case 35:
              case 293:
              case 326:
              case 327:
              {
                // Nested scalar forms recurse into the same WrapperType, so inner and outer ranges
                // accumulate in one list.
                scalar_type_1(_t,type);
                _t = _retTree;
                break;
              }
              case 409:
              {
                qualified_type_1(_t,type,1);
                _t = _retTree;
                break;
              }
              default:
              {
                throw getNoViableAltException(_t);
              }
            }
            width_unit(_t);
            _t = _retTree;
            width_size(_t);
            _t = _retTree;
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                // baseType 3 is kept once set by a nested walk; any other value becomes 1 after
                // the modifiers are read.
                if(type.baseType != 3)
                  type.baseType = 1;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 327:
          {
            AST parent = _t;
            match(_t,327);
            _t = _t.getFirstChild();
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
              case 35:
              case 293:
              case 326:
              case 327:
              {
                scalar_type_1(_t,type);
                _t = _retTree;
                break;
              }
              case 409:
              {
                qualified_type_1(_t,type,1);
                _t = _retTree;
                break;
              }
              default:
              {
                throw getNoViableAltException(_t);
              }
            }
            {
              // Counts ranges so that a 327 node with no range element fails instead of matching
              // silently.
              int count=0;
              rangeLoop:
              do {
                if (_t==null) _t=ASTNULL;
                if ((_tokenSet_11.member(_t.getType()))) {
                  range=range_element(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      if (type.ranges==null)
                      {
                        // The list is created lazily, so ranges stays null for types that carry no
                        // range.
                        type.ranges = new ArrayList<>();
                      }
                      type.ranges.add(range);
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                }
                else {
                  if ( count>=1 ) { break rangeLoop; } else {throw getNoViableAltException(_t);}
                }

                count++;
              } while (true);
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                if(type.baseType != 3)
                  type.baseType = 1;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 35:
          {
            enum_item_list_1(_t,type);
            _t = _retTree;
            break;
          }
          case 293:
          {
            AST tmpAST = _t == ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                if (tmpAST != null)
                {
                  type.baseName = tmpAST.getText();
                  // For a bare identifier the definition text equals the base name.
                  type.def = tmpAST.getText();
                  type.line = lineInfoOf(tmpAST);
                }
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          default:
          {
            throw getNoViableAltException(_t);
          }
        }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Walks a struct subtype: sets baseType 2 up front, reads the qualifiers, then the name in
   * identifier, qualified, template or parameterized form, and builds def from the parts.
   */
  public final void struct_subtype_1(AST _t, WrapperType type) throws RecognitionException {

    Runnable finalInvoker = null;
    String qualifier;


    if (inputState.guessing()==0) {
      // Set before the name is walked so nested helpers see the struct kind; it is assigned even
      // if the walk later fails.
      type.baseType = 2;
    }

    try {      // for error handling
      qualifier=struct_qualifier_list_2(_t);
      _t = _retTree;
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 293:
          {
            AST tmpAST = _t == ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                if (tmpAST != null)
                {
                  type.baseName = tmpAST.getText();
                  type.line = lineInfoOf(tmpAST);
                }
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 409:
          {
            qualified_type_1(_t,type,2);
            _t = _retTree;
            break;
          }
          case 412:
          {
            template_instance_1(_t,type);
            _t = _retTree;
            break;
          }
          case 410:
          {
            param_type_1(_t,type);
            _t = _retTree;
            break;
          }
          default:
          {
            throw getNoViableAltException(_t);
          }
        }
      }
      if (inputState.guessing()==0) {
        try
        {

          // def is assembled as "qualifier pkg::name"; e.g. qualifier "packed", package "p", name
          // "s" gives "packed p::s". Empty qualifier or package parts are left out.
          if(qualifier!=null && !qualifier.isEmpty()){
            if(type.packageName!=null && !type.packageName.isEmpty())
              type.def = qualifier + " "+type.packageName+"::"+type.baseName;
            else
              type.def = qualifier + " "+type.baseName;
          }else if(type.packageName!=null && !type.packageName.isEmpty())
            type.def = type.packageName+"::"+type.baseName;
          else
            type.def = type.baseName;
        }
        catch (Exception e)
        {
          userExceptionHandler(e);
        }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }


  /**
   * Walks a port type node; each of 331..337 may start with an optional direction (92..94), then
   * an element type read into a separate portType, and ends by setting a port-specific baseType.
   */
  public final void port_type_1(AST _t, WrapperType type) throws RecognitionException {

    Runnable finalInvoker = null;
    // Default direction, kept when the node has no direction token; type.direction is written only
    // when one is present.
    int direction = 3;
    // A separate holder so the element type's fields do not overwrite the port's own baseType and
    // name; only name, kind and package are copied across.
    WrapperType portType = new WrapperType();

    try {      // for error handling
      {
        if (_t==null) _t=ASTNULL;
        switch ( _t.getType()) {
          case 331:
          {
            AST parent = _t;
            match(_t,331);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                case 35:
                case 40:
                case 293:
                case 324:
                case 325:
                case 326:
                case 327:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 379:
                case 409:
                case 410:
                case 412:
                case 418:
                {
                  // These tokens start an element type with no direction, so nothing is consumed
                  // here and type_1 reads them next.
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                // Assigned after the walk back to the parent, so the port kind overrides the
                // baseType type_1 may have left.
                type.baseType = 12;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 332:
          {
            AST parent = _t;
            match(_t,332);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                case 35:
                case 40:
                case 293:
                case 324:
                case 325:
                case 326:
                case 327:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 379:
                case 409:
                case 410:
                case 412:
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 4;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 333:
          {
            AST parent = _t;
            match(_t,333);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                case 35:
                case 40:
                case 293:
                case 324:
                case 325:
                case 326:
                case 327:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 379:
                case 409:
                case 410:
                case 412:
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 5;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 334:
          {
            AST parent = _t;
            match(_t,334);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                case 35:
                case 40:
                case 293:
                case 324:
                case 325:
                case 326:
                case 327:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 379:
                case 409:
                case 410:
                case 412:
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 6;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 335:
          {
            AST parent = _t;
            match(_t,335);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                // Token 3 here means the child list ended with no element type, so this port kind
                // takes only an optional direction.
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
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 7;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          case 336:
          {
            AST parent = _t;
            match(_t,336);
            _t = _t.getFirstChild();
            // The identifier is matched but not stored; type_1 then writes straight into the
            // caller's type instead of portType.
            identifier(_t);
            _t = _retTree;
            type_1(_t,type);
            _t = _retTree;
            _t = parent;
            _t = _t.getNextSibling();
            break;
          }
          case 337:
          {
            AST parent = _t;
            match(_t,337);
            _t = _t.getFirstChild();
            {
              if (_t==null) _t=ASTNULL;
              switch ( _t.getType()) {
                case 92:
                case 93:
                case 94:
                {
                  direction=direction_ext(_t);
                  _t = _retTree;
                  if (inputState.guessing()==0) {
                    try
                    {
                      type.direction = direction;
                    }
                    catch (Exception e)
                    {
                      userExceptionHandler(e);
                    }
                  }
                  break;
                }
                case 35:
                case 40:
                case 293:
                case 324:
                case 325:
                case 326:
                case 327:
                case 331:
                case 332:
                case 333:
                case 334:
                case 335:
                case 336:
                case 337:
                case 338:
                case 379:
                case 409:
                case 410:
                case 412:
                case 418:
                {
                  break;
                }
                default:
                {
                  throw getNoViableAltException(_t);
                }
              }
            }
            type_1(_t,portType);
            _t = _retTree;
            if (inputState.guessing()==0) {
              try
              {
                type.elemTypeName = portType.baseName;
                type.elemTypeKind = portType.baseType;
                type.packageName =  portType.packageName;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            _t = parent;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
              try
              {
                type.baseType = 13;
              }
              catch (Exception e)
              {
                userExceptionHandler(e);
              }
            }
            break;
          }
          default:
          {
            throw getNoViableAltException(_t);
          }
        }
      }
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t!=null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finalInvoker != null) {
        finalInvoker.run();
      }
    }
    _retTree = _t;
  }


	public final void list_type_1(AST _t, WrapperType type) throws RecognitionException {

		Runnable runnable = null;

		try { // for error handling

			AST __t510 = _t;

			match(_t, 338);
			_t = _t.getFirstChild();

			// Actions run only when not guessing, so a predicate pass never changes the type; each
			// list level raises listDepth by one, for example two nested list nodes give listDepth
			// 2.
			if (inputState.guessing() == 0) {

				try {
					type.listDepth++;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}

			if (_t == null) {
				_t = ASTNULL;
			}
			// These tokens start the element type directly; only token 339 adds an optional key
			// before the element type.
			switch (_t.getType()) {
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
				break;
			case 339: {
				list_key_1(_t, type);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			type_1(_t, type);
			_t = _retTree;
			// Return to the saved list node and move to its sibling, so the caller continues after
			// the whole subtree whatever the children consumed.
			_t = __t510;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final void param_type_1(AST _t, WrapperType type) throws RecognitionException {

		AST key2 = null;
		Runnable runnable = null;

		try { // for error handling

			key2 = _t;

			match(_t, 410);
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					// A parameter type records its own node, base type code 10, its text as the
					// name and its line information.
					type.typeAST = key2;
					type.baseType = 10;
					type.baseName = key2.getText();
					type.line = lineInfoOf(key2);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final AST typeof_type(AST _t) throws RecognitionException {
		AST type = null;

		AST expr0 = null;
		Runnable runnable = null;

		try { // for error handling

			AST __t565 = _t;

			match(_t, 418);
			_t = _t.getFirstChild();

			// ASTNULL stands for a missing child, so the captured expression is stored as null in
			// that case; the returned AST is the expression itself, not the typeof node.
			expr0 = _t == ASTNULL ? null : _t;
			expr(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {

				try {
					type = expr0;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}

			_t = __t565;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return type;
	}


	public final void anonymous_ref_type(AST _t) throws RecognitionException {

		AST root = null;
		Runnable runnable = null;

		try { // for error handling

			root = _t;

			match(_t, 379);
			_t = _t.getFirstChild();

			identifier(_t);
			_t = _retTree;

			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final void param_exp_type(AST _t) throws RecognitionException {

		AST root = null;
		Runnable runnable = null;

		try { // for error handling

			root = _t;

			match(_t, 110);
			_t = _t.getFirstChild();

			type(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final int direction_ext(AST _t) throws RecognitionException {
		// Direction defaults to 1, which is also the value chosen for token 92; tokens 93 and 94
		// give 2 and 3. On a reported error the default 1 is returned.
		int direction = 1;

		Runnable runnable = null;

		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 92: {

				match(_t, 92);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						direction = 1;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

				break;
			}
			case 93: {

				match(_t, 93);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						direction = 2;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

				break;
			}
			case 94: {

				match(_t, 94);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						direction = 3;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return direction;
	}


	public final void width_unit(AST _t) throws RecognitionException {

		Runnable runnable = null;

		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 328: {

				match(_t, 328);
				_t = _t.getNextSibling();

				break;
			}
			case 329: {

				match(_t, 329);
				_t = _t.getNextSibling();

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final void width_size(AST _t) throws RecognitionException {

		Runnable runnable = null;

		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			// The width is an expression, a range (253) or the single token 330; any other token
			// is an error.
			switch (_t.getType()) {
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 497:
			case 506:
			case 507: {
				expr(_t);
				_t = _retTree;

				break;
			}
			case 253: {
				range(_t);
				_t = _retTree;

				break;
			}
			case 330: {

				match(_t, 330);
				_t = _t.getNextSibling();

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final Range range_element(AST _t) throws RecognitionException {
		Range range = null;

		Runnable runnable = null;

		AST el = null;
		try { // for error handling

			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 253) {

				range = range(_t);
				_t = _retTree;

			}
			else {

				// Guess first whether the element is a plain identifier; a single name becomes a
				// one-point Range whose low and high are both that name, for example name a gives
				// Range(a, a).
				boolean synPredMatched129 = false;
				if (_t == null) {
					_t = ASTNULL;
				}
				if (_t.getType() == 293) {
					AST __t129 = _t;
					synPredMatched129 = true;
					inputState.incGuessing();
					try {
						identifier(_t);
						_t = _retTree;
					}
					 catch (RecognitionException pe) {
						synPredMatched129 = false;
					}
					_t = __t129;
					inputState.decGuessing(synPredMatched129);
				}
				if (synPredMatched129) {

					el = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;

					if (inputState.guessing() == 0) {

						try {
							if (el != null) {
								range = new Range(
									el.getText(), el.getText());
							}
						}
						catch (Exception ex) {
							userExceptionHandler(ex);
						}

					}

				}
				else {
					// Anything that is not an identifier must start an expression from
					// _tokenSet_5; such an element is walked but yields no Range, so the method
					// returns null for it.
					if (!_tokenSet_5.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}

					expr(_t);
					_t = _retTree;
				}
			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return range;
	}


	public final Range range(AST _t) throws RecognitionException {
		Range r = null;

		Runnable runnable = null;

		String low = null;
		String high = null;
		try { // for error handling

			AST __t117 = _t;

			match(_t, 253);
			_t = _t.getFirstChild();

			if (_t == null) {
				_t = ASTNULL;
			}
			// The left bound is optional: token 3 (no children) or 255 (right bound already) skip
			// it, leaving low null.
			switch (_t.getType()) {
			case 3:
			case 255:
				break;
			case 254: {

				low = range_left_bound(_t);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			// The right bound is optional as well, so a range can have either or both bounds null.
			switch (_t.getType()) {
			case 3:
				break;
			case 255: {

				high = range_right_bound(_t);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			_t = __t117;
			_t = _t.getNextSibling();

			// The Range is built only outside guessing, so predicate attempts never create
			// objects; expression bounds give null strings because only identifier bounds produce
			// text.
			if (inputState.guessing() == 0) {

				try {
					r = new Range(low, high);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return r;
	}


	public final String range_left_bound(AST _t) throws RecognitionException {
		String bound = null;

		Runnable runnable = null;

		AST nm = null;
		try { // for error handling

			AST __t121 = _t;

			match(_t, 254);
			_t = _t.getFirstChild();

			// An identifier bound returns its text; an expression bound is walked but returns
			// null.
			boolean synPredMatched127 = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 293) {
				AST __t127 = _t;
				synPredMatched127 = true;
				inputState.incGuessing();
				try {
					identifier(_t);
					_t = _retTree;
				}
				 catch (RecognitionException pe) {
					synPredMatched127 = false;
				}
				_t = __t127;
				inputState.decGuessing(synPredMatched127);
			}
			if (synPredMatched127) {

				nm = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {

					try {
						bound = nm == null ? null : nm.getText();
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else {
				if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}

				expr(_t);
				_t = _retTree;
			}

			_t = __t121;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return bound;
	}


	public final String range_right_bound(AST _t) throws RecognitionException {
		String bound = null;

		Runnable runnable = null;

		AST e = null;
		try { // for error handling

			AST __t124 = _t;

			match(_t, 255);
			_t = _t.getFirstChild();

			// Same rule as the left bound: only identifier bounds produce a string.
			boolean synPredMatched130 = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 293) {
				AST __t130 = _t;
				synPredMatched130 = true;
				inputState.incGuessing();
				try {
					identifier(_t);
					_t = _retTree;
				}
				 catch (RecognitionException pe) {
					synPredMatched130 = false;
				}
				_t = __t130;
				inputState.decGuessing(synPredMatched130);
			}
			if (synPredMatched130) {

				e = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {

					try {
						bound = e == null ? null : e.getText();
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else {
				if (!_tokenSet_5.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}

				expr(_t);
				_t = _retTree;
			}

			_t = __t124;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return bound;
	}


	public final void list_key_1(AST _t, WrapperType type) throws RecognitionException {

		AST n = null;
		Runnable runnable = null;

		AST f = null;
		try { // for error handling

			n = _t;

			match(_t, 339);
			_t = _t.getFirstChild();

			// The key's identifier text is stored as keyName only when a child exists; f is null
			// when the list_key node has no children.
			f = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			_t = n;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					if (f != null) {
						String arrayTypeName = f.getText();
						type.keyName = arrayTypeName;
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final AST enum_item_1(AST _t) throws RecognitionException {
		AST ast = null;

		AST item = null;
		Runnable runnable = null;

		AST lit = null;
		AST expr1 = null;
		AST Identifier2 = null;

		try { // for error handling

			item = _t;

			match(_t, 36);
			_t = _t.getFirstChild();

			// The identifier node is returned as the item's AST even if the initializer that
			// follows fails to match.
			Identifier2 = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {

				try {
					ast = Identifier2;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}

			// Syntactic predicate: under incGuessing the walker tries to match token 295 without
			// running actions, then rewinds _t, so the real match below only runs when the guess
			// succeeded.
			boolean synPredMatched251 = false;
			if (_t == null) {
				_t = ASTNULL;
			}
			if (_t.getType() == 295) {
				AST __t251 = _t;
				synPredMatched251 = true;
				inputState.incGuessing();
				try {
					match(_t, 295);
					_t = _t.getNextSibling();
				}
				 catch (RecognitionException pe) {
					synPredMatched251 = false;
				}
				_t = __t251;
				inputState.decGuessing(synPredMatched251);
			}
			if (synPredMatched251) {
				lit = _t;

				match(_t, 295);
				_t = _t.getNextSibling();

				if (inputState.guessing() == 0) {

					try {
						// The literal text is attached as "value" metadata on the identifier node,
						// so the identifier must be an EAST; the cast would throw otherwise and
						// the exception goes to userExceptionHandler.
						if (Identifier2 != null && lit != null) {
							((EAST) Identifier2).addMeta("value", lit.getText());
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else if (_tokenSet_5.member(_t.getType())) {

				expr1 = _t == ASTNULL ? null : _t;
				expr(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {

					try {
						// For an expression initializer the "text" metadata of the expression node
						// is copied onto the identifier as "expr"; both nodes are cast to EAST.
						if (Identifier2 != null && expr1 != null) {
							((EAST) Identifier2).addMeta("expr", ((EAST) expr1).getMeta("text"));
						}
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}

				}

			}
			else if (_t.getType() != 3) {
				throw getNoViableAltException(_t);
			}

			_t = item;
			_t = _t.getNextSibling();
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
		return ast;
	}


	public final void preproc_ifdef_expr(AST _t, boolean active) throws RecognitionException {

		AST in = null;
		Runnable runnable = null;

		try { // for error handling

			// The root is saved before descending so the walker can return to it and step to its
			// sibling once the children are consumed; in is null when the input was ASTNULL.
			AST __t180 = _t;
			in = (_t == ASTNULL) ? null : _t;

			match(_t, 185);
			_t = _t.getFirstChild();

			preproc_id(_t);
			_t = _retTree;

			if (_t == null) {
				_t = ASTNULL;
			}
			// Token 3 ends the child list, so an ifdef with no nested block is accepted; a nested
			// preprocessor block receives the same active flag as its parent.
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {

				preproc_expr_block(_t, active);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			_t = __t180;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					if (inactiveDepth == 0 && in != null) {
						// Inactive-code regions are recorded only when inactiveDepth is 0, so a
						// region nested inside one already being skipped is not reported again;
						// the else and end positions pass through parseLineInfo while ifLine and
						// active go through as stored metadata strings.
						project.addInactiveCode(((EAST) in).getMeta("ifLine"), parseLineInfo(((EAST) in).getMeta("elseLineInfo")), parseLineInfo(((EAST) in).getMeta("endLineInfo")), ((EAST) in).getMeta("active"));
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}


	public final void preproc_ifndef_expr(AST _t, boolean active) throws RecognitionException {

		AST ndf = null;
		Runnable runnable = null;

		try { // for error handling

			AST __t183 = _t;
			ndf = (_t == ASTNULL) ? null : _t;

			match(_t, 186);
			_t = _t.getFirstChild();

			preproc_id(_t);
			_t = _retTree;

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 185:
			case 186:
			case 187:
			case 366: {

				preproc_expr_block(_t, active);
				_t = _retTree;

				break;
			}
			default:
				throw getNoViableAltException(_t);
			}

			_t = __t183;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {

				try {
					// Same rule as the ifdef walker: only an outermost region (inactiveDepth 0)
					// with a real root node is added to the project, and this happens after the
					// whole subtree has been walked.
					if (inactiveDepth == 0 && ndf != null) {
						project.addInactiveCode(((EAST) ndf).getMeta("ifLine"), parseLineInfo(((EAST) ndf).getMeta("elseLineInfo")), parseLineInfo(((EAST) ndf).getMeta("endLineInfo")), ((EAST) ndf).getMeta("active"));
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}

			}
		}
		 catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			else {
				reportError(ex);

				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		}
		finally {
			if (runnable != null) {
				runnable.run();

			}
		}
		_retTree = _t;
	}

	/**
	 * Shared with RfMethod; the same set is used without copying.
	 */
	private static Set<String>	pseudoListMethodsDeclaringIt	= RfMethod.PSEUDO_LIST_METHODS_DECLARING_IT;


	public final void preproc_expr_block(AST _t, boolean is_used) throws RecognitionException {
		try { // for error handling
			// ASTNULL stands in for a missing node, so the switch falls to the default and reports
			// no viable alternative instead of a null dereference.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			{
				expr_list(_t, is_used);
				_t = _retTree;
				break;
			}
			// Token 366 is matched alone and yields no content.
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
		} catch (RecognitionException ex) {
			// Errors are reported and one sibling skipped only outside guessing; while guessing
			// they are rethrown so the caller can try another alternative.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		// Subrules pass their stopping position back through _retTree, which callers read right
		// after each call.
		_retTree = _t;
	}


	public final String preproc_ifdef_expr_ext_1(AST _t) throws RecognitionException {
		String content = null;

		AST ifdef = null;

		try { // for error handling
			{
			{
			AST __t1377 = _t;
			ifdef = _t == ASTNULL ? null : _t;
			match(_t, 185);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				content = preproc_expr_block_ext_1(_t);
				_t = _retTree;
				break;
			}
			// Token 3 marks the end of the directive's children, so a directive with no body is
			// accepted and returns null content.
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
			// Return to the directive node and move to its sibling, so the caller continues after
			// the whole subtree whatever was matched inside.
			_t = __t1377;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifdef != null) {
							// Line data comes from metadata attached to the directive node by an
							// earlier stage; any failure while reading it goes to
							// userExceptionHandler and parsing continues.
							project.addInactiveCode(((EAST) ifdef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifdef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifdef).getMeta("endLineInfo")),
												((EAST) ifdef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return content;
	}


	public final String preproc_ifndef_expr_ext_1(AST _t) throws RecognitionException {
		String content = null;

		AST ifndef = null;

		try { // for error handling
			{
			{
			AST __t1382 = _t;
			ifndef = _t == ASTNULL ? null : _t;
			match(_t, 186);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				content = preproc_expr_block_ext_1(_t);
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
			_t = __t1382;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifndef != null) {
							project.addInactiveCode(((EAST) ifndef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifndef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifndef).getMeta("endLineInfo")),
												((EAST) ifndef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return content;
	}


	public final String preproc_expr_block_ext_1(AST _t) throws RecognitionException {
		String content = null;

		try { // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			{
				content = expr_list_ext_1(_t);
				_t = _retTree;
				break;
			}
			// Token 366 gives null content rather than an empty string.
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
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return content;
	}


	public final List<AST> expr_list_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		AST scope = null;
		// One-element array so the post action sees the depth taken before each element of the
		// list, not only the depth on entry.
		final int[] _sp = new int[1];
		_sp[0] = project.getActionLayerStackSize();

		final AST fscope = _t;
		Runnable postAction = null;
		if (inputState.guessing() == 0) {
			postAction = new Runnable() {
					@Override
					public void run() {
						// Closes what the last element may still hold open, using the list's end
						// line; runs from finally so recognition errors do not leave a layer on
						// the stack.
						if (fscope != null && _sp[0] < project.getActionLayerStackSize()) {
							LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST)fscope).getMeta("endLineInfo")));
							project.endActionBlockIsA(endLi);
						}
					}
				};
		}

		try { // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			{
				contentNodes = preproc_ifdef_expr_ext_2(_t);
				_t = _retTree;
				break;
			}
			case 186:
			{
				contentNodes = preproc_ifndef_expr_ext_2(_t);
				_t = _retTree;
				break;
			}
			case 187:
			{
				{
				AST __t506 = _t;
				match(_t, 187);
				_t = _t.getFirstChild();
				{
				_loop508:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_5.member(_t.getType()))){
						if (inputState.guessing() == 0) {
							try {
								// Depth taken before each expression, so the check below closes
								// only layers opened by that expression.
								_sp[0] = project.getActionLayerStackSize();
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						scope = (_t == ASTNULL) ? null : _t;
						expr(_t);
						_t = _retTree;
						if (inputState.guessing() == 0) {
							try {
								if (scope != null) {
									// The result keeps the expression nodes in source order; an
									// empty list comes back for token 366 or an empty conditional.
									contentNodes.add(scope);
								}
								// An expression that left a layer open, such as an is_a_expr with
								// a variable, has it closed at that expression's own line rather
								// than at the end of the list.
								if (scope != null && _sp[0] < project.getActionLayerStackSize()) {
									LineInfo endLi1 = lineInfoOf(scope);
									project.endActionBlockIsA(endLi1);
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					}
					else {
						break _loop508;
					}
				}
				}
				_t = __t506;
				_t = _t.getNextSibling();
				}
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
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (postAction != null) postAction.run();
		}
		_retTree = _t;
		return contentNodes;
	}


	public final List<AST> preproc_ifdef_expr_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		AST ifdef = null;

		try { // for error handling
			{
			{
			AST __t512 = _t;
			ifdef = _t == ASTNULL ? null : _t;
			match(_t, 185);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				contentNodes = preproc_expr_block_ext_2(_t);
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
			_t = __t512;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifdef != null) {
							project.addInactiveCode(((EAST) ifdef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifdef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifdef).getMeta("endLineInfo")),
												((EAST) ifdef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return contentNodes;
	}


	public final List<AST> preproc_ifndef_expr_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		AST ifndef = null;

		try { // for error handling
			{
			{
			AST __t520 = _t;
			ifndef = _t == ASTNULL ? null : _t;
			match(_t, 186);
			_t = _t.getFirstChild();
			preproc_id(_t);
			_t = _retTree;
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			case 366:
			{
				contentNodes = preproc_expr_block_ext_2(_t);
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
			_t = __t520;
			_t = _t.getNextSibling();
			}
			if (inputState.guessing() == 0) {
					try {
						// register the conditional block
						if (inactiveDepth == 0 && ifndef != null) {
							project.addInactiveCode(((EAST) ifndef).getMeta("ifLine"),
												parseLineInfo(((EAST) ifndef).getMeta("elseLineInfo")),
												parseLineInfo(((EAST) ifndef).getMeta("endLineInfo")),
												((EAST) ifndef).getMeta("active"));
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return contentNodes;
	}


	public final List<AST> preproc_expr_block_ext_2(AST _t) throws RecognitionException {
		List<AST> contentNodes = new ArrayList<AST>();

		try { // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 185:
			case 186:
			case 187:
			{
				contentNodes = expr_list_ext_2(_t);
				_t = _retTree;
				break;
			}
			// Token 366 returns an empty list.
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
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
		return contentNodes;
	}


	public final void is_a_expr(AST _t) throws RecognitionException {
		AST scope = null;
		AST varName = null;

		WrapperType typeInfo = new WrapperType();

		try { // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 261:
			{
				AST __t2033 = _t;
				match(_t, 261);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				type(_t);
				_t = _retTree;
				_t = __t2033;
				_t = _t.getNextSibling();
				break;
			}
			case 262:
			{
				AST __t2034 = _t;
				scope = _t==ASTNULL ? null : _t;
				match(_t, 262);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				type_1(_t,typeInfo);
				_t = _retTree;
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 3:
				{
					break;
				}
				case 293:
				{
					varName = _t==ASTNULL ? null : _t;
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
				_t = __t2034;
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						// add the "is a" action and start the variable
						if (scope != null && varName != null) {
							typeInfo.line = lineInfoOf(varName);
							typeInfo.comment = getCommentAtLine(typeInfo.line, 0, true, typeInfo.line, false);
							// Start and end are the same line, since the block is closed later by
							// whoever tracks the stack depth around this expression.
							LineInfo endLi = typeInfo.line;

							RfActionBlockLayer layer1;
							// Inside a constraint body enabled is true, so the layer is a keep
							// block matching the endKeepActionBlock done by the constraint's post
							// action.
							if (enabled) {
								layer1 = project.startKeepActionBlock(new WrapperActionBlock(typeInfo.line, endLi, RfActionBlockLayer.ActionKind.OTHER), true);
							} else {
								layer1 = project.startActionBlock(new WrapperActionBlock(typeInfo.line, endLi, RfActionBlockLayer.ActionKind.OTHER), true);
							}
							((EAST) scope).transientScope = layer1;

							RfProject.ElementContainer rv = project.startVar(varName.getText(), typeInfo);
							((EAST) varName).transientResult = rv == null ? null : rv.element;
							((EAST) varName).transientScope = rv == null ? null : rv.def;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
	}


	public final void constraint_struct_member(AST _t) throws RecognitionException {
		AST top = null;
		AST identifier = null;
		// Defaults to 378 when neither 377 nor 378 precedes the body, so an unmarked constraint is
		// treated like one marked 378.
		int tokenType = 378;
		String constName = null;

		// Action-layer stack depth on entry; the post action only closes layers when the depth has
		// grown past it, so a block that never opened is not closed.
		final int _sp = this.project.getActionLayerStackSize();
		// Array so the anonymous post action can see a flag set later in the try body.
		final boolean[] wasNotEnded = new boolean[1];

		final AST fscope = _t;
		Runnable postAction = null;
		// The post action is created only outside guessing and runs from finally, so the opened
		// layer and constraint are closed even when recognition fails part way.
		if (inputState.guessing() == 0) {
			postAction = new Runnable() {
					@Override
					public void run() {
						if (fscope != null && _sp < project.getActionLayerStackSize()) {
							LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST)fscope).getMeta("endLineInfo")));
							project.endActionBlockIsA(endLi);
							project.endKeepActionBlock();
						}

						// endConstraint is paired with startConstraint only when startConstraint
						// was reached.
						if (wasNotEnded[0]) {
							project.endConstraint();
						}
					}
				};
		}

		try { // for error handling
			{
			AST __t1666 = _t;
			top = _t==ASTNULL ? null : _t;
			match(_t, 65);
			_t = _t.getFirstChild();
			if (_t == null) _t = ASTNULL;
			// A leading 377 or 378 means a named form with an identifier; otherwise the body must
			// start directly with a token from _tokenSet_12 and no identifier is read.
			if (_t.getType() != 377 && _t.getType() != 378) {
				if (!_tokenSet_12.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
			} else {
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 377:
				{
					match(_t, 377);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						tokenType = 377;
					}
					break;
				}
				case 378:
				{
					match(_t, 378);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						tokenType = 378;
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				identifier = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (inputState.guessing() == 0) {
				    try {
							// set up the constraint
					    	if (top != null && identifier != null) {
					    		constName = identifier.getText();
					    		LineInfo topLi = lineInfoOf(top);
					    		LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST) top).getMeta("endLineInfo")));

					    		CommentBlock comment = getCommentAtLine(topLi, 0, true, topLi, false);
					    		RfProject.ElementContainer rv = this.project.startConstraint(identifier.getText(),
					    												tokenType, topLi, endLi, comment,
					    												((EAST) top).getReparseStack());
					    		wasNotEnded[0] = true;
					    		((EAST) identifier).transientResult = rv == null ? null : rv.element;
					    		((EAST) identifier).transientScope = rv == null ? null : rv.def;
					    	}
				    	} catch (Exception ex) {
				    		userExceptionHandler(ex);
				    }
				}
			}
			// Runs for the unnamed form too: the constraint it starts is named by its body text.
			if (inputState.guessing() == 0 && top != null) {
			    try {
			    	// start the constraint's action block
					LineInfo topLi = lineInfoOf(top);
					LineInfo endLi = adjustLineInfo(parseLineInfo(((EAST) top).getMeta("endLineInfo")));
					if (constName == null) {
						this.project.startConstraint(((EAST) top).getMeta("body"), tokenType, topLi, endLi,
								getCommentAtLine(topLi, 0, true, topLi, false), ((EAST) top).getReparseStack());
						wasNotEnded[0] = true;
					}

					// Set before the layer starts so that is_a_expr calls inside the body open
					// keep action blocks instead of plain ones; nothing shown resets it.
					enabled = true;
					RfActionBlockLayer layer = this.project.startKeepActionBlock(new WrapperActionBlock(constName, tokenType, topLi, endLi,
						RfActionBlockLayer.ActionKind.OTHER), false);
					((EAST) top).transientScope = layer;
			    } catch (Exception ex) {
			    	userExceptionHandler(ex);
			    }
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 497:
			case 506:
			case 507:
			{
				expr(_t);
				_t = _retTree;
				break;
			}
			case 396:
			{
				user_defined_constraint(_t);
				_t = _retTree;
				break;
			}
			case 397:
			{
				as_computed_user_defined_constraint(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t1666;
			_t = _t.getNextSibling();
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (postAction != null) postAction.run();
		}
		_retTree = _t;
	}


	public final void sln_scd_constraint(AST _t) throws RecognitionException {

		final AST startNode = _t;

		Runnable endActionLayerRunnable = null;
		Object cache = null;
		AST nameNode = null;
		WrapperType newType = new WrapperType();
		int type = 378;
		String name = null;
		int layerStackSize = project.getActionLayerStackSize();
		// Single-element array so the anonymous Runnable can read a value set after it is created;
		// captured locals must be effectively final.
		final boolean[] constraintStarted = new boolean[1];

		// Actions run only when not guessing; during syntactic predicates no project state may
		// change, so no cleanup is installed either.
		if (inputState.guessing() == 0) {
			// closes the action block and the constraint opened by this rule
			endActionLayerRunnable = new Runnable() {
				public void run() {
					// The block is closed only if this rule actually pushed a layer, judged by
					// comparing against the stack size saved at entry; a failed or skipped
					// startActionBlock leaves the size unchanged and nothing is popped.
					if (startNode != null && layerStackSize < project.getActionLayerStackSize()) {
						EAST ast = (EAST) startNode;
						LineInfo ln = adjustLineInfo(parseLineInfo(ast.getMeta("endLineInfo")));
						project.endActionBlockIsA(ln);
						project.endActionBlock();
					}
					// A flag is used instead of checking the name node, because startConstraint
					// may be skipped or throw; endConstraint must pair exactly with a successful
					// start.
					if (constraintStarted[0])
						project.endConstraint();
				}
			};
		}

		try { // for error handling
			// Tree parsers see a null child as end of input; ASTNULL lets getType() be switched on
			// without a null check.
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 450: {
				AST treeRoot = _t;
				match(_t, 450);
				_t = _t.getFirstChild();
				expr(_t);
				// Restore the root and step to its sibling: the subtree has been consumed, and the
				// caller reads the next position from _retTree.
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 451: {
				AST treeRoot = _t;
				// Captured before match so the action below can attach the scope to the constraint
				// node itself rather than its children.
				AST constraintNode = (_t == ASTNULL) ? null : _t;
				match(_t, 451);
				_t = _t.getFirstChild();
				if (_t == null) _t = ASTNULL;
				switch (_t.getType()) {
				case 110: {
					sln_scd_any_type(_t, newType);
					_t = _retTree;
					break;
				}
				case 293: {
					nameNode = (_t == ASTNULL) ? null : _t;
					identifier(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
				if (inputState.guessing() == 0 && constraintNode != null) {
					try { // for error handling
						LineInfo ln = lineInfoOf(constraintNode);
						LineInfo ill = adjustLineInfo(parseLineInfo(((EAST) constraintNode).getMeta("endLineInfo")));
						
						if (nameNode != null) {
							name = nameNode.getText();
							// The constraint's documentation comment is looked up at the line
							// where the constraint starts.
							CommentBlock comment = getCommentAtLine(ln, 0, true, ln, false);
							RfProject.ElementContainer ec = project.startConstraint(nameNode.getText(), type, ln,
									ill, comment, ((EAST) constraintNode).getReparseStack());
							constraintStarted[0] = true;

							((EAST) nameNode).transientResult = (ec == null ? null : ec.element);
							((EAST) nameNode).transientScope = (ec == null ? null : ec.def);
						}
						// The action block is opened even without a name, so the expression list
						// below is always walked inside a layer of its own.
						RfActionBlockLayer newLayer = project.startActionBlock(new WrapperActionBlock(name, type, ln, ill,
								RfActionBlockLayer.ActionKind.OTHER), false);

						// A type-form constraint has no name, so the current item is exposed
						// through an implicit "it" variable bearing the parsed type.
						if (nameNode == null) {
							newType.line = ln;
							newType.comment = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current item in the list.", null, false);
							project.startItVar("it", newType, RfProject.VariableKind.IT);
						}

						((EAST) constraintNode).transientScope = newLayer;
					} catch (Exception e2) {
						userExceptionHandler(e2);
					}
				}
				// Walked after the layer and variables exist, so names inside the list resolve
				// against them.
				expr_list(_t);
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				// After reporting, skip the offending node so the walk resumes at its next sibling
				// instead of failing the whole tree.
				if (_t != null) _t = _t.getNextSibling();
			} else {
				// While guessing, the exception must propagate so the enclosing predicate can
				// reject this alternative.
				throw ex;
			}
		} finally {
			// Runs on success, on reported errors and on rethrown ones, so the project's layer and
			// constraint stacks stay balanced whatever happens in the subtree.
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Matches the any-type wrapper and fills the given WrapperType with the parsed type.
	 */
	public final void sln_scd_any_type(AST _t, WrapperType __comment) throws RecognitionException {

		Runnable endActionLayerRunnable = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 110);
			_t = _t.getFirstChild();
			type_1(_t, __comment);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Same scheme as sln_scd_constraint, but the name is required, so no implicit "it" variable is
	 * created.
	 */
	public final void sln_named_constraint_struct_member(AST _t) throws RecognitionException {

		Runnable endActionLayerRunnable = null;
		Object cache = null;
		int type = 378;
		String name = null;
		int layerStackSize = project.getActionLayerStackSize();
		final boolean[] constraintStarted = new boolean[1];

		if (inputState.guessing() == 0) {
			final AST startNode = _t;
			// closes the action block and the constraint opened by this rule
			endActionLayerRunnable = new Runnable() {
				public void run() {
					if (startNode != null && layerStackSize < project.getActionLayerStackSize()) {
						EAST ast = (EAST) startNode;
						LineInfo ln = adjustLineInfo(parseLineInfo(ast.getMeta("endLineInfo")));
						project.endActionBlockIsA(ln);
						project.endActionBlock();
					}
					if (constraintStarted[0])
						project.endConstraint();
				}
			};
		}

		try { // for error handling
			AST treeRoot = _t;
			AST constraintNode = (_t == ASTNULL) ? null : _t;
			match(_t, 461);
			_t = _t.getFirstChild();
			AST nameNode = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					if (constraintNode != null) {
						LineInfo ln = lineInfoOf(constraintNode);
						LineInfo ill = adjustLineInfo(parseLineInfo(((EAST) constraintNode).getMeta("endLineInfo")));
						if (nameNode != null) {
							name = nameNode.getText();
							CommentBlock comment = getCommentAtLine(ln, 0, true, ln, false);
							RfProject.ElementContainer ec = project.startConstraint(nameNode.getText(),
									type, ln, ill, comment, ((EAST) constraintNode).getReparseStack());
							constraintStarted[0] = true;

							((EAST) nameNode).transientResult = (ec == null ? null : ec.element);
							((EAST) nameNode).transientScope = (ec == null ? null : ec.def);
						}
						RfActionBlockLayer newLayer = project.startActionBlock(new WrapperActionBlock(name, type, ln, ill, RfActionBlockLayer.ActionKind.OTHER), false);
						((EAST) constraintNode).transientScope = newLayer;

					}
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			expr_list(_t);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Opens a block for the loop body and declares the index, item and previous-item variables,
	 * using the user's names or the defaults "index", "it" and "prev".
	 */
	public final void for_each_expr(AST _t) throws RecognitionException {

		Runnable endActionLayerRunnable = null;
		Object cache = null;
		WrapperType newType = new WrapperType();

		AST it = null, pr = null, index = null;

		final boolean[] blockStarted = new boolean[1];
		if (inputState.guessing() == 0) {
			// The matching end call depends on enabled, which must not change between the start
			// and end of the block.
			endActionLayerRunnable = new Runnable() {
				public void run() {
					if (blockStarted[0]) {
						if (enabled)
							project.endKeepActionBlock();
						else
							project.endActionBlock();
					}
					// Cleared so the list expression used while declaring variables does not leak
					// past this loop.
					currentAst = null;
				}
			};
		}

		try { // for error handling
			AST treeRoot = _t;
			AST for_each_expr_AST_in = (_t == ASTNULL) ? null : _t;
			match(_t, 267);
			_t = _t.getFirstChild();
			if (_t == null) _t = ASTNULL;
			if (_t.getType() == 157) {
				it = item_name(_t);
				_t = _retTree;
			} else if (!_tokenSet_13.member(_t.getType())) {
				throw getNoViableAltException(_t);
			}
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 159: {
				index = index_name(_t);
				_t = _retTree;
				break;
			}
			// No index name: these tokens begin the optional prev name or the list expression, so
			// the branch consumes nothing.
			case 160: case 183: case 184: case 188: case 189: case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210: case 211: case 212: case 213: case 214: case 215:
			case 216: case 217: case 218: case 219: case 220: case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240: case 241: case 242: case 243: case 244: case 245:
			case 246: case 251: case 252: case 256: case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288: case 292: case 293: case 294:
			case 295: case 296: case 297: case 298: case 299: case 300: case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309:
			case 310: case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320: case 321: case 322: case 323: case 369:
			case 411: case 416: case 417: case 464: case 497: case 506: case 507: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 160: {
				pr = prev_name(_t);
				_t = _retTree;
				break;
			}
			case 183: case 184: case 188: case 189: case 191: case 192: case 193: case 194: case 195: case 196: case 197: case 198: case 199: case 200:
			case 201: case 202: case 203: case 204: case 205: case 206: case 207: case 208: case 209: case 210: case 211: case 212: case 213: case 214: case 215:
			case 216: case 217: case 218: case 219: case 220: case 221: case 222: case 223: case 224: case 225: case 226: case 227: case 228: case 229: case 230:
			case 231: case 232: case 233: case 234: case 235: case 236: case 237: case 238: case 239: case 240: case 241: case 242: case 243: case 244: case 245:
			case 246: case 251: case 252: case 256: case 259: case 260: case 261: case 262: case 263: case 264: case 265: case 266: case 267: case 268: case 269:
			case 277: case 278: case 279: case 280: case 281: case 282: case 283: case 284: case 285: case 286: case 287: case 288: case 292: case 293: case 294:
			case 295: case 296: case 297: case 298: case 299: case 300: case 301: case 302: case 303: case 304: case 305: case 306: case 307: case 308: case 309:
			case 310: case 311: case 312: case 313: case 314: case 315: case 316: case 317: case 318: case 319: case 320: case 321: case 322: case 323: case 369:
			case 411: case 416: case 417: case 464: case 497: case 506: case 507: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			AST exprNode = (_t == ASTNULL) ? null : _t;
			expr(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					if (for_each_expr_AST_in != null) {
						LineInfo ln = lineInfoOf(for_each_expr_AST_in);
						LineInfo ill = adjustLineInfo(parseLineInfo(((EAST) for_each_expr_AST_in).getMeta("endLineInfo")));
						// Missing optional names fall back to the loop's own line, so implicit
						// variables still get a position.
						LineInfo itLn = (it == null ? ln : lineInfoOf(it));
						LineInfo indexLn = (index == null ? ln : lineInfoOf(index));
						LineInfo prevLn = (pr == null ? ln : lineInfoOf(pr));
						String itName = (it == null ? "it" : it.getText());
						String indexName = (index == null ? "index" : index.getText());
						String prName = (pr == null ? "prev" : pr.getText());
						RfActionBlockLayer newLayer;
						if (enabled)
							newLayer = project.startKeepActionBlock(new WrapperActionBlock(ln, ill, RfActionBlockLayer.ActionKind.OTHER), false);
						else
							newLayer = project.startActionBlock(new WrapperActionBlock(ln, ill, RfActionBlockLayer.ActionKind.OTHER), false);
						((EAST) for_each_expr_AST_in).transientScope = newLayer;
						// Only a non-null layer is closed again in the finally block.
						blockStarted[0] = newLayer != null;

						// The index variable is declared as an unsigned integer type in "main".
						newType.baseName = "uint";
						newType.line = indexLn;
						newType.def = "uint";
						newType.packageName = "main";
						newType.comment = new CommentBlock(index == null
								? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list."
								: "Variable referring to index of the current item in the list.", null, false);
						newType.baseType = 1;
						// Set before the variables are declared, since they take their type from
						// the item type of this list expression.
						currentAst = exprNode;
						RfProject.ElementContainer ec = null;
						if (enabled)
							ec = project.startKeepVar(indexName, newType, RfProject.VariableKind.INDEX);
						else
							ec = project.startItVar(indexName, newType, RfProject.VariableKind.INDEX);
						if (index != null) {
							((EAST) index).transientResult = (ec == null ? null : ec.element);
							((EAST) index).transientScope = (ec == null ? null : ec.def);
						}

						// The same WrapperType is reused; every field set for the index must be
						// reset here, or the item variable would inherit them.
						newType.baseName = null;
						newType.line = itLn;
						newType.def = null;
						newType.comment = new CommentBlock(it == null
								? "<i>PREDEFINED: </i>Variable referring to the current item in the list."
								: "Variable referring to the current item in the list.", null, false);
						newType.baseType = 0;
						newType.getItem = true;

						if (enabled)
							ec = project.startKeepVar(itName, itLn, exprNode, true, newType.comment);
						else
							ec = project.startVar(itName, itLn, exprNode, true, newType.comment, RfProject.VariableKind.IT);
						if (it != null) {
							((EAST) it).transientResult = (ec == null ? null : ec.element);
							((EAST) it).transientScope = (ec == null ? null : ec.def);
						}

						// Reset again for prev, which also gets its type from the list items.
						newType.baseName = null;
						newType.line = prevLn;
						newType.def = null;
						newType.comment = new CommentBlock(pr == null
								? "<i>PREDEFINED: </i>Variable referring to the previous item in the list. Referencing \"prev\" while in the first item of the list causes an error."
								: "Variable referring to the previous item in the list. Referencing \"prev\" while in the first item of the list causes an error.", null, false);
						newType.baseType = 0;
						newType.getItem = true;

						if (enabled)
							ec = project.startKeepVar(prName, prevLn, exprNode, true, newType.comment);
						else
							ec = project.startVar(prName, prevLn, exprNode, true, newType.comment, RfProject.VariableKind.DEFAULT);
						if (pr != null) {
							((EAST) pr).transientResult = (ec == null ? null : ec.element);
							((EAST) pr).transientScope = (ec == null ? null : ec.def);
						}
					}
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			expr_list(_t);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Returns the identifier node of an explicit item name, or null when there is none or while
	 * guessing.
	 */
	public final AST item_name(AST _t) throws RecognitionException {
		AST result = null;

		Runnable endActionLayerRunnable = null;
		Object cache = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 157);
			_t = _t.getFirstChild();
			AST item_name_AST_in = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					result = item_name_AST_in;
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}


	/**
	 * Returns the identifier node of an explicit prev name, or null when there is none or while
	 * guessing.
	 */
	public final AST prev_name(AST _t) throws RecognitionException {
		AST result = null;

		Runnable endActionLayerRunnable = null;
		Object cache = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 160);
			_t = _t.getFirstChild();
			AST prev_name_AST_in = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					result = prev_name_AST_in;
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}


	public final void item_type_1(AST _t, WrapperType _const) throws RecognitionException {

		Runnable endActionLayerRunnable = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 158);
			_t = _t.getFirstChild();
			type_1(_t, _const);
			_t = treeRoot;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * One of two bounded forms, each with one expression, or a bare token with no children.
	 */
	public final void for_each_interval(AST _t) throws RecognitionException {

		Runnable endActionLayerRunnable = null;

		try { // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case 161: {
				AST treeRoot = _t;
				match(_t, 161);
				_t = _t.getFirstChild();
				expr(_t);
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 162: {
				AST treeRoot = _t;
				match(_t, 162);
				_t = _t.getFirstChild();
				expr(_t);
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 469: {
				match(_t, 469);
				_t = _t.getNextSibling();
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) _t = _t.getNextSibling();
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Returns the identifier node of the file name, or null when it is missing or while guessing.
	 */
	public final AST for_each_file_name(AST _t) throws RecognitionException {
		AST result = null;

		Runnable endActionLayerRunnable = null;
		Object cache = null;

		try { // for error handling
			AST treeRoot = _t;
			match(_t, 164);
			_t = _t.getFirstChild();
			AST for_each_file_name_AST_in = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try { // for error handling
					result = for_each_file_name_AST_in;
				} catch (Exception e2) {
					userExceptionHandler(e2);
				}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
		}

		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		} finally {
			if (endActionLayerRunnable != null) {
				endActionLayerRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}

    static final int MODE_ACTIVE = 1;


    public final AST for_each_line_name(AST _t) throws RecognitionException {
        AST forEachName = null;

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 166);
            _t = _t.getFirstChild();

            // ASTNULL is turned into null, so a missing identifier yields a null name rather than
            // the sentinel node.
            AST __identifier = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;

            // Semantic actions run only when not guessing, so speculative matching never changes
            // the model.
            if (inputState.guessing() == 0) {
                try {
                    forEachName = __identifier;
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }

            // Returning to the root and stepping to its sibling hands the caller the node after
            // this whole subtree, whatever the children consumed.
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // While guessing, the error is rethrown so the enclosing predicate can try another
            // alternative. Otherwise it is reported, and the walk resumes at the next sibling.
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
        return forEachName;
    }


    public final void for_init(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 153);
            _t = _t.getFirstChild();

            action(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void for_test(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 154);
            _t = _t.getFirstChild();

            expr(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void for_step(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 155);
            _t = _t.getFirstChild();

            action(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void subtype_expr(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 129);
            _t = _t.getFirstChild();

            // any number of struct qualifiers precede the expression
            for (;;) {
                // A null child is replaced by ASTNULL so getType() can be called safely, and the
                // loop ends there.
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Any number of leading struct qualifiers are consumed before the required
                // expression.
                if (_t.getType() == 40) {
                    struct_qualifier(_t);
                    _t = _retTree;
                } else {
                    break;
                }
            }
            expr(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sln_scd_refine(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        AST sln_scd_name_expr_AST_in;
        // A one-element array so the anonymous Runnable can see a flag that is set later. A
        // captured local must be effectively final.
        final boolean[] isActionBlockCreated = new boolean[1];

        // The cleanup is only armed outside guessing mode, because action blocks are only started
        // there.
        if (inputState.guessing() == 0) {
            decrementCallback = new Runnable() {

                @Override
                public void run() {
                    // Ends the action block only if this call started one. The finally clause runs
                    // even after a recognition error or a caught user exception, so the project's
                    // block stack stays balanced.
                    if (isActionBlockCreated[0]) {
                        project.endActionBlock();
                    }
                }
            };
        }

        try {      // for error handling
            AST rootNode = _t;
            sln_scd_name_expr_AST_in = (_t == ASTNULL) ? null : _t;
            match(_t, 449);
            _t = _t.getFirstChild();

            AST __expr6 = (_t == ASTNULL) ? null : _t;
            expr(_t);
            _t = _retTree;

            if (inputState.guessing() == 0) {
                try {
                    if (sln_scd_name_expr_AST_in != null) {
                        LineInfo sln = lineInfoOf(sln_scd_name_expr_AST_in);
                        // The end position comes from the node's "endLineInfo" metadata, so the
                        // block covers the whole construct and not just its first token.
                        LineInfo eln = adjustLineInfo(parseLineInfo(((EAST) sln_scd_name_expr_AST_in).getMeta("endLineInfo")));
                        // The block is started before "it" is declared, so "it" belongs to the new
                        // block. The following sln_scd_list is walked inside it too, and the block
                        // is closed in finally.
                        RfActionBlockLayer ab = project.startActionBlock(new WrapperActionBlock(sln, eln, RfActionBlockLayer.ActionKind.SLN_ACTION), false);
                        isActionBlockCreated[0] = true;
                        ((EAST) sln_scd_name_expr_AST_in).transientScope = ab;

                        CommentBlock cmb = new CommentBlock("<i>PREDEFINED: </i>Variable referring to the current action.", null, false);
                        project.startVar("it", sln, __expr6, false, cmb, RfProject.VariableKind.IT);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            sln_scd_list(_t);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sln_scd_instantiate_sub_action(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        AST sln_sub_action_label_AST_in = (_t == ASTNULL) ? null : _t;
        AST label_name_AST_in = null;
        AST label = null;
        // Filled in by type_1 and then refined below. It supplies the type for both the label
        // variable and "it".
        final WrapperType wrapper = new WrapperType();
        final boolean[] isActionBlockCreated = new boolean[1];

        if (inputState.guessing() == 0) {
            decrementCallback = new Runnable() {

                @Override
                public void run() {
                    if (isActionBlockCreated[0]) {
                        project.endActionBlock();
                    }
                }
            };
        }

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 443);
            _t = _t.getFirstChild();

            type_1(_t, wrapper);
            _t = _retTree;

            if (_t == null) {
                _t = ASTNULL;
            }
            // After the type there is either an identifier, used as the explicit label, or the
            // argument node straight away, meaning there is no label.
            switch (_t.getType()) {
                case 293: {
                    label_name_AST_in = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    label = label_name_AST_in;
                    break;
                }
                case 454: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (inputState.guessing() == 0) {
                if (sln_sub_action_label_AST_in != null) {
                    try {
                        LineInfo sln = lineInfoOf(sln_sub_action_label_AST_in);
                        LineInfo eln = adjustLineInfo(parseLineInfo(((EAST) sln_sub_action_label_AST_in).getMeta("endLineInfo")));

                        String absolutePack = ((EAST) sln_sub_action_label_AST_in).getMeta("type");
                        // A "type" metadata value on the node takes precedence over the type that
                        // type_1 resolved. With no metadata, type_1's value is kept.
                        wrapper.def = (absolutePack == null) ? wrapper.def : absolutePack;
                        // An explicit label becomes a variable named by the label text, and the
                        // node keeps the created element and its definition for later lookups.
                        if (label != null) {
                            wrapper.line = lineInfoOf(label);
                            RfProject.ElementContainer elemContainer = project.startVar(label.getText(), wrapper);
                            ((EAST) label).transientResult = (elemContainer == null) ? null : elemContainer.element;
                            ((EAST) label).transientScope = (elemContainer == null) ? null : elemContainer.def;
                        } else {
                            // With no label, the variable is named after the type's base name and
                            // marked as an implicit action label. Its position falls back to the
                            // construct when type_1 gave none.
                            wrapper.line = (wrapper.line == null) ? lineInfoOf(sln_sub_action_label_AST_in) : wrapper.line;
                            RfProject.ElementContainer elemContainer = project.startVar(wrapper.baseName, wrapper);
                            if (elemContainer != null && elemContainer.element != null) {
                                ((RfVar) elemContainer.element).setSlnImplicitActionLabel();
                            }
                        }

                        // The label variable is declared before the block starts, so it lands in
                        // the enclosing scope. "it" is declared after, so it lands inside the
                        // block.
                        RfActionBlockLayer ab = project.startActionBlock(new WrapperActionBlock(sln, eln, RfActionBlockLayer.ActionKind.SLN_ACTION), false);
                        isActionBlockCreated[0] = true;
                        ((EAST) sln_sub_action_label_AST_in).transientScope = ab;

                        project.startItVar("it", wrapper, RfProject.VariableKind.IT);
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
            sln_sub_action_args(_t);
            _t = _retTree;

            if (_t == null) {
                _t = ASTNULL;
            }
            // Nested sln_scd_list is optional. Type 3 is ANTLR's null-tree lookahead, meaning
            // there are no more children.
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 442: {
                    sln_scd_list(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sln_sub_action_args(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 454);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // The argument node is either empty (null-tree lookahead), an expression whose first
            // token is one of the listed types, or an iterator index declaration. Any other token
            // is a no-viable-alternative error.
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 183:
                case 184:
                case 188:
                case 189:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 196:
                case 197:
                case 198:
                case 199:
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 238:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                case 251:
                case 252:
                case 256:
                case 259:
                case 260:
                case 261:
                case 262:
                case 263:
                case 264:
                case 265:
                case 266:
                case 267:
                case 268:
                case 269:
                case 277:
                case 278:
                case 279:
                case 280:
                case 281:
                case 282:
                case 283:
                case 284:
                case 285:
                case 286:
                case 287:
                case 288:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                case 299:
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 316:
                case 317:
                case 318:
                case 319:
                case 320:
                case 321:
                case 322:
                case 323:
                case 369:
                case 411:
                case 416:
                case 417:
                case 464:
                case 497:
                case 506:
                case 507: {
                    expr(_t);
                    _t = _retTree;
                    break;
                }
                case 466: {
                    sln_iterator_index_var(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sln_iterator_index_var(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        AST slnImplicitIndex = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 466);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // The index name is optional. When it is absent, the next token may still start a
            // variable declaration or end the children.
            switch (_t.getType()) {
                case 3:
                case 109:
                case 110:
                case 111: {
                    break;
                }
                case 159: {
                    slnImplicitIndex = index_name(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 109:
                case 110:
                case 111: {
                    // Here -1 and null are the fixed arguments for a declaration with no extra
                    // context.
                    var_declaration(_t, false, -1, null);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            // The index variable is recorded only after the whole node, including any declaration,
            // has been walked and _t has advanced. A recognition error earlier therefore skips the
            // record.
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (slnImplicitIndex != null) {
                        WrapperType wrapper = new WrapperType();
                        // The implicit index is always declared as a "uint" in package "main",
                        // with baseType 1.
                        wrapper.baseName = "uint";
                        wrapper.line = lineInfoOf(slnImplicitIndex);
                        wrapper.def = "uint";
                        wrapper.packageName = "main";
                        wrapper.comment = new CommentBlock((slnImplicitIndex == null) ? "<i>PREDEFINED: </i>Variable referring to index of the current item in the list."
                                : "Variable referring to index of the current item in the list.", null, false);
                        wrapper.baseType = 1;
                        RfProject.ElementContainer elemContainer = project.startVar(slnImplicitIndex.getText(), wrapper);
                        ((EAST) slnImplicitIndex).transientResult = (elemContainer == null) ? null : elemContainer.element;
                        ((EAST) slnImplicitIndex).transientScope = (elemContainer == null) ? null : elemContainer.def;
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sdl_inline_struct_member(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;
        // Captured before matching, so the model entry keeps the position of the member node
        // itself. ASTNULL maps to null, and then nothing is recorded.
        final AST sdl_inline_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
        String package2 = null;
        String type1 = null;
        String vectorDepth = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 498);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // The three optional children must appear in this order: package identifier, type,
            // vector depth. Each switch accepts the later kinds, or the end of children, so any
            // subset may be missing. Missing parts stay null when passed to the project.
            switch (_t.getType()) {
                case 3:
                case 499:
                case 500: {
                    break;
                }
                case 293: {
                    AST __identifier2 = (_t == ASTNULL) ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            if (__identifier2 != null) {
                                package2 = __identifier2.getText();
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3:
                case 500: {
                    break;
                }
                case 499: {
                    AST typeNode = _t;
                    match(_t, 499);
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (typeNode != null) {
                                type1 = typeNode.getText();
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 3: {
                    break;
                }
                case 500: {
                    AST depthNode = _t;
                    match(_t, 500);
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (depthNode != null) {
                                vectorDepth = depthNode.getText();
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (sdl_inline_struct_member_AST_in != null) {
                        LineInfo pos = lineInfoOf(sdl_inline_struct_member_AST_in);
                        // The reparse stack of the node is passed so the member can be tied back
                        // to its source context.
                        project.startSDLInlineStructMember(package2, type1, vectorDepth, pos, ((EAST) sdl_inline_struct_member_AST_in).getReparseStack());
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sdl_in(AST _t, String sdlId, String action, String tag) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 482);
            _t = _t.getFirstChild();

            sdl_path_expr(_t);
            _t = _retTree;

            // Passes no incoming definition, so the invocation block starts a new action block.
            // The null id means no "it" variable is declared.
            sdl_scenario_invocation_block(_t, null, null, action, tag);
            _t = _retTree;

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final void sdl_path_expr(AST _t) throws RecognitionException {

        Runnable decrementCallback = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 473);
            _t = _t.getFirstChild();

            if (_t == null) {
                _t = ASTNULL;
            }
            // A path is either a field access (three possible root token types) or a plain
            // identifier.
            switch (_t.getType()) {
                case 223:
                case 224:
                case 225: {
                    field_access_expr(_t);
                    _t = _retTree;
                    break;
                }
                case 293: {
                    identifier(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
    }


    public final RfDefElement sdl_scenario_invocation_block(AST _t, RfDefElement incomingDef, WrapperType id, String action, String tag) throws RecognitionException {
        // When a definition is passed in, no new block is started and the same definition is
        // returned unchanged.
        RfDefElement retDef = incomingDef;

        Runnable decrementCallback = null;
        AST sdl_scenario_invocation_block_AST_in = (_t == ASTNULL) ? null : _t;
        String str = null;

        try {      // for error handling
            AST rootNode = _t;
            match(_t, 478);
            _t = _t.getFirstChild();

            if (inputState.guessing() == 0) {
                try {
                    // A new action block is started only when the caller supplied none. "it" is
                    // declared only when a type wrapper is given.
                    if (incomingDef == null) {
                        if (sdl_scenario_invocation_block_AST_in != null) {
                            LineInfo sln = lineInfoOf(sdl_scenario_invocation_block_AST_in);
                            LineInfo eln = adjustLineInfo(parseLineInfo(((EAST) sdl_scenario_invocation_block_AST_in).getMeta("endLineInfo")));
                            retDef = project.startActionBlock(new WrapperActionBlock(sln, eln, RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION), false);
                            if (id != null) {
                                project.startItVar("it", id, RfProject.VariableKind.IT);
                            }
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            // Consumes members while the current token is in _tokenSet_14. The string result of
            // each member is fed into the next, so member order matters.
            for (;;) {
                if (_t == null) {
                    _t = ASTNULL;
                }
                if ((_tokenSet_14.member(_t.getType()))) {
                    str = sdl_scenario_invocation_member(_t, str, action, tag);
                    _t = _retTree;
                } else {
                    break;
                }
            }

            _t = rootNode;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        } finally {
            if (decrementCallback != null) {
                decrementCallback.run();
            }
        }
        _retTree = _t;
        return retDef;
    }

static final int NORMAL_TREE = 0;

static final int MACRO_TREE = 1;

          
	public final void sdl_in_any(AST _t,
		 String declaredScope, String declaredId, String parentLabel
	) throws RecognitionException {
		
		Runnable cleanup = null;
		
		try {      // for error handling
			AST rootTree = _t;
			// The type is walked first and the path expression is optional; only token 473 starts
			// one, every other listed token goes straight on.
			match(_t,483);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 478:
			case 497:
			case 506:
			case 507:
			{
				break;
			}
			case 473:
			{
				sdl_path_expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 497:
			case 506:
			case 507:
			{
				// The second alternative differs from the first only in that 478 here means no
				// expression and the block follows immediately.
				expr(_t);
				_t = _retTree;
				break;
			}
			case 478:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The block gets no element or type and the declared id as its outer label, so it is
			// not tied to an action element of this rule.
			sdl_scenario_invocation_block(_t,null,null,declaredId,parentLabel);
			_t = _retTree;
			// Each rule resets to its root and steps to the next sibling, so the caller resumes
			// after the whole subtree regardless of how many children were consumed.
			_t = rootTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				// In a real walk the error is reported and the walk skips one node to recover;
				// while guessing the exception is rethrown so the predicate fails instead.
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Returns the label of whichever invocation form was mixed in, or null after a reported error.
	 */
	public final String  sdl_mix(AST _t,
		 String declaredScope, String declaredId, String parentLabel
	) throws RecognitionException {
		String label = null;;
		
		Runnable cleanup = null;
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,484);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 474:
			{
				// declaredScope, declaredId and parentLabel land in outerLabel, callExpr and
				// taskLabel of the callee.
				label=sdl_scenario_invocation(_t,declaredScope,declaredId,parentLabel);
				_t = _retTree;
				break;
			}
			case 479:
			{
				label=sdl_code_scenario_invocation(_t,declaredScope,declaredId,parentLabel);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = rootTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return label;
	}

	
	public final String  sdl_scenario_invocation(AST _t,
		 String outerLabel, String callExpr, String taskLabel
	) throws RecognitionException {
		String ret = null;;
		
		AST sdl_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		
		RfDefElement ee = null;
		WrapperType eeType = new WrapperType();
		LineInfo endLineInfo = null;
		// set once an action block has been opened, so that cleanup closes it
		boolean[] isAction = new boolean[1];
		SDLIdASTWrapper declaredId = new SDLIdASTWrapper();
		
		Runnable cleanup = null;
		if (inputState.guessing() == 0) { 
		  // Created only when not guessing, so a syntactic-predicate trial run never closes a
		  // project action block it did not open.
		  cleanup = new Runnable() {
							    public void run() {
							     // Runs from finally, so an action block opened further down is
							     // closed even when a RecognitionException is reported and the
							     // walk moves on.
							     if (isAction[0]) {
							      project.endActionBlock();
							     }
							    }
							   };
		}
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,474);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
			case 473:
			{
				break;
			}
			case 471:
			case 472:
			{
				sdl_label(_t,declaredId);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
			{
				break;
			}
			case 473:
			{
				sdl_path_expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			type_1(_t,eeType);
			_t = _retTree;
			
			if (inputState.guessing()==0) {
				try {
					if (sdl_scenario_invocation_AST_in != null) {
						lineInfoOf(sdl_scenario_invocation_AST_in);
						endLineInfo = parseLineInfo(
										((EAST) sdl_scenario_invocation_AST_in).getMeta("endLineInfo"));
						endLineInfo = adjustLineInfo(endLineInfo);
						
						String typeMeta = ((EAST) sdl_scenario_invocation_AST_in).getMeta("type");
						// A "type" meta on the node overrides whatever type_1 filled into eeType;
						// absent meta keeps the walked type.
						eeType.def = (typeMeta != null) ? typeMeta : eeType.def;
						eeType.isNotSDLParam = true;
						RfProject.ElementContainer c = null;
						// An explicit label names the field directly; without one the name comes
						// from the label identifier or the type base name, prefixed by the
						// enclosing task label, e.g. taskLabel "t1" and action "drive" give
						// "t1_drive".
						if (declaredId.ast != null) {
						 ret = declaredId.ast.getText();
						 eeType.line = lineInfoOf(declaredId.ast);
						 // A null container from startField leaves transientResult and
						 // transientScope null on both nodes rather than failing.
						 c = project.startField(ret, eeType, false, false, false , 
						              16, false, false,
						              ((EAST)declaredId.ast).getReparseStack());
						 ((EAST)declaredId.ast).transientResult=c==null? null : c.element;
						 ((EAST)declaredId.ast).transientScope=c==null? null : c.def;
						 ((EAST)sdl_scenario_invocation_AST_in).transientResult=c==null? null : c.element;
						}
						else {
						 // Action ee
						 String actionName = eeType.baseName;

						 if (declaredId.identifier != null) {
						  actionName = declaredId.identifier;
						 }

						 if (taskLabel != null) {
						  ret = taskLabel + "_" + actionName;
						 }
						 else {
						  ret = actionName;
						 }

						 // Keeps a line already set on the type and falls back to the invocation
						 // node's own position.
						 eeType.line = eeType.line == null? lineInfoOf(sdl_scenario_invocation_AST_in) : eeType.line;
						 c = project.startField(ret, eeType, false, false, false , 
						               16, false, false, 
						               ((EAST)sdl_scenario_invocation_AST_in).getReparseStack()); 
						 ((EAST)sdl_scenario_invocation_AST_in).transientResult=c==null? null : c.element;
						}
						
						((EAST)sdl_scenario_invocation_AST_in).addMeta("sdl_label", ret);
						((EAST)sdl_scenario_invocation_AST_in).addMeta("parent_sdl_label", taskLabel);
						((EAST)sdl_scenario_invocation_AST_in).addMeta("ref_sdl_label", callExpr);
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			if ( inputState.guessing()==0 ) {
				try {
					// inMacro and outMacro bracket the inline block walk; the two pairs must stay
					// balanced, or macro and inline-block state leaks into the rest of the tree.
					inMacro(sdl_scenario_invocation_AST_in);
					project.startSDLInlineBlockWalk(); 
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			sdl_inline_block(_t);
			_t = _retTree;
			if ( inputState.guessing()==0 ) {
				try {
					outMacro(sdl_scenario_invocation_AST_in);
					project.endSDLInlineBlockWalk(); 
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Arguments are optional; 478 (a following block) or 3 (end of children) mean none
			// were given.
			case 475:
			{
				ee=sdl_scenario_invocation_arguments(_t,endLineInfo,eeType);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try {
						isAction[0] = ee != null;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case 478:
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
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 478:
			{
				// The block may hand back a different element than the arguments rule did;
				// isAction is recomputed from the latest value so cleanup matches what is actually
				// open.
				ee=sdl_scenario_invocation_block(_t,ee,eeType,outerLabel, ret);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try {
						isAction[0] = ee != null;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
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
			_t = rootTree;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (sdl_scenario_invocation_AST_in != null) {
					// With neither arguments nor a block returning an element, an action block is
					// opened here so the invocation still gets a scope and an "it" variable;
					// isAction makes cleanup close it on exit.
					if (ee == null) {
					    
					  LineInfo startLineInfo = lineInfoOf(sdl_scenario_invocation_AST_in);
					  LineInfo finalLineInfo = adjustLineInfo(parseLineInfo(
					      ((EAST)sdl_scenario_invocation_AST_in).getMeta("endLineInfo")));    
					  
					  WrapperActionBlock wrapperActionBlock = new WrapperActionBlock(
					    startLineInfo, finalLineInfo, RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION);
					    
					  // Opened after the walk has already moved to the next sibling, and closed
					  // again by cleanup when this method returns.
					  ee = project.startActionBlock(wrapperActionBlock, false);      
					  isAction[0] = true;     
					  project.startItVar("it", eeType, RfProject.VariableKind.IT);
					}
					((EAST)sdl_scenario_invocation_AST_in).transientScope=ee;
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}

	
	/**
	 * The label defaults to "code", or parentLabel + "_code" when a parent label exists, e.g.
	 * "t1_code"; an explicit label wins over both.
	 */
	public final String  sdl_code_scenario_invocation(AST _t,
		 String outerLabel, String refLabel, String parentLabel
	) throws RecognitionException {
		String ret = null;;
		
		SDLIdASTWrapper declaredId = new SDLIdASTWrapper();
		Runnable cleanup = null;
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,479);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			case 100:
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 112:
			case 113:
			case 114:
			case 115:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 122:
			case 123:
			case 124:
			case 125:
			case 126:
			case 127:
			case 128:
			case 130:
			case 131:
			case 132:
			case 133:
			case 134:
			case 135:
			case 136:
			case 138:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 147:
			case 148:
			case 149:
			case 152:
			case 156:
			case 163:
			case 165:
			case 167:
			case 168:
			case 169:
			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 182:
			case 440:
			case 470:
			case 504:
			case 505:
			{
				break;
			}
			case 471:
			case 472:
			{
				sdl_label(_t,declaredId);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Computed before the action body is walked, and only outside guessing, so ret stays
			// null during a trial run.
			if ( inputState.guessing()==0 ) {
				try {
					if (declaredId.ast != null) {
					 ret = declaredId.ast.getText();
					}
					else if (parentLabel != null) {
					  ret = parentLabel + "_" + "code";
					}
					else {
					  ret = "code";
					}
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			action(_t);
			_t = _retTree;
			_t = rootTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}

	
	/**
	 * Member type "serial" is forced on the wrapped type before any invocation or block below is
	 * walked.
	 */
	public final void sdl_do_struct_member(AST _t
	) throws RecognitionException {
		
		AST sdl_do_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable cleanup = null;
		RfDefElement ee = null;
		WrapperType eeType = new WrapperType();
		// set once an action block has been opened, so that cleanup closes it
		boolean[] isAction = new boolean[1];
		
		if (inputState.guessing() == 0) { 
		  cleanup = new Runnable() {
							    public void run() {							    
							      if (isAction[0]) {
							        project.endActionBlock();
							      }
							    }
							   };
		}
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,470);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 375:
			{
				match(_t,375);
				_t = _t.getNextSibling();
				break;
			}
			case 376:
			{
				match(_t,376);
				_t = _t.getNextSibling();
				break;
			}
			case 377:
			{
				match(_t,377);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Skipped when the input node is ASTNULL, since line info needs a real node.
			if ( inputState.guessing()==0 && sdl_do_struct_member_AST_in != null ) {
				try {
					eeType.def = "serial";
					eeType.line = eeType.line == null? lineInfoOf(sdl_do_struct_member_AST_in) : eeType.line;
					eeType.isNotSDLParam = true;
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 474:
			{
				// Nested invocations here get no labels, so their results are not prefixed by any
				// parent.
				sdl_scenario_invocation(_t,null,null,null);
				_t = _retTree;
				break;
			}
			case 479:
			{
				sdl_code_scenario_invocation(_t,null,null,null);
				_t = _retTree;
				break;
			}
			case 478:
			{
				// Only the bare block form yields an element; the two invocation forms manage
				// their own scopes, and transientScope then stays null.
				ee=sdl_scenario_invocation_block(_t,null,eeType,null,null);
				_t = _retTree;
				
				if (inputState.guessing()==0) {
					try {
						isAction[0] = ee != null;
					}
					catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = rootTree;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if (sdl_do_struct_member_AST_in != null) {
					((EAST)sdl_do_struct_member_AST_in).transientScope=ee;
					}
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Dispatches one member by token type; sdl_in, sdl_in_any and the markers under 485, 65, 493
	 * and 494 produce no label, so ret stays null for them.
	 */
	public final String  sdl_scenario_invocation_member(AST _t,
		 String outerLabel, String refLabel, String parentLabel
	) throws RecognitionException {
		String ret = null;;
		
		Runnable cleanup = null;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 474:
			{
				ret=sdl_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 479:
			{
				ret=sdl_code_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 480:
			{
				ret=sdl_emit_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 481:
			{
				ret=sdl_wait_scenario_invocation(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 482:
			{
				sdl_in(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 483:
			{
				sdl_in_any(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 484:
			{
				ret=sdl_mix(_t,outerLabel,refLabel,parentLabel);
				_t = _retTree;
				break;
			}
			case 485:
			{
				match(_t,485);
				_t = _t.getNextSibling();
				break;
			}
			case 65:
			{
				constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 493:
			{
				sdl_cover_expr(_t);
				_t = _retTree;
				break;
			}
			case 494:
			{
				sdl_cover_cross(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}

	
	/**
	 * The label defaults to "emit", or parentLabel + "_emit", e.g. "t1_emit"; an explicit label
	 * wins.
	 */
	public final String  sdl_emit_scenario_invocation(AST _t,
		 String outerLabel, String refLabel, String parentLabel
	) throws RecognitionException {
		String ret = null;;
		
		SDLIdASTWrapper declaredId = new SDLIdASTWrapper();
		Runnable cleanup = null;
		
		
		try {      // for error handling
			AST rootTree = _t;
			match(_t,480);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 223:
			case 224:
			case 225:
			case 226:
			case 293:
			{
				break;
			}
			case 471:
			case 472:
			{
				sdl_label(_t,declaredId);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					if (declaredId.ast != null) {
					 ret = declaredId.ast.getText();
					}
					else if (parentLabel != null) {
					  ret = parentLabel + "_" + "emit";
					}
					else {
					  ret = "emit";
					}
					
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			event(_t);
			_t = _retTree;
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The expression list is optional; token 3 marks the end of the children.
			case 185:
			case 186:
			case 187:
			{
				expr_list(_t);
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
			_t = rootTree;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			if (cleanup != null) {
			  cleanup.run();
			}
		}
		_retTree = _t;
		return ret;
	}


  public final String  sdl_wait_scenario_invocation(AST _t,
		String prefix, String next_prefix, String description) throws RecognitionException {
		String identifier = null;
		
		AST sdl_wait_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		SDLIdASTWrapper tempAst = new SDLIdASTWrapper();
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 481);
			_t = _t.getFirstChild();
			// A null child list is mapped to ASTNULL so getType() can be switched on; an empty
			// wait then goes straight through every optional part.
			if (_t == null)
				{_t = ASTNULL;}

			// The optional parts must appear in this order: label, type (508), event, then
			// when-expression (509). Each switch lists as pass-through the tokens that may start a
			// later part, plus 3 for the end of the children.
			switch (_t.getType()) {
				case 3:
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				case 508:
				case 509:
					break;
                case 471:
				case 472:
				{
					// Only the 471 form of sdl_label fills tempAst.ast; the 472 form sets
					// tempAst.identifier instead, which this method never reads, so a 472 label
					// still falls through to the description-based name.
					sdl_label(_t, tempAst);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing()==0) {
				try
				{
					// Name the wait after its label, else after the description
					if (tempAst.ast != null)
					{
						identifier = tempAst.ast.getText();
					}
					else
					{
						if (description != null)
							identifier = description + "_" + "wait";
						else
							identifier = "wait";
					}
				}

				catch (Exception e)
				{
					userExceptionHandler(e);
				}
				
			}
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				case 509:
					break;
                case 508:
				{
					sdl_any_type(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				case 509:
					break;
                case 183:
				case 184:
				case 223:
				case 224:
				case 225:
				case 226:
				case 293:
				{
					event(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				{
					break;
				}
				case 509:
				{
					sdl_when_expr(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Moving from the saved root to its sibling skips the whole subtree, however many
			// children were consumed above.
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			// While guessing, errors must reach the syntactic predicate that is probing; only in a
			// real pass are they reported and the walker moves past the faulty node.
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				// After a reported error the method still returns normally with identifier
				// possibly null, so callers must handle a null name.
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;

		return identifier;
	}

    
  public final void  sdl_cover_expr(AST _t) throws RecognitionException {
		
		AST sdl_cover_expr_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 493);
			_t = _t.getFirstChild();
			{
			expr(_t);
			_t = _retTree;
			}
			{
			if (_t == null)
				{_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				{
					break;
				}
				// The optional using list starts with 384 or 385; anything other than that or end
				// of children is a syntax error.
				case 384:
				case 385:
				{
					using_list(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

    
  public final void  sdl_label(AST _t,
		SDLIdASTWrapper tempAst) throws RecognitionException {
		
		AST sdl_label_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			AST opNode = null, ident = null;
			
			{
			if (_t == null) {_t = ASTNULL;}

			switch (_t.getType()) {
				case 471:
				{
					AST treeRoot = _t;
					match(_t, 471);
					_t = _t.getFirstChild();
					{
					ident = (_t == ASTNULL) ? null :_t;
					identifier(_t);
					_t = _retTree;
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					
					{
					if (inputState.guessing()==0) {
						try
						{
							// tempAst may be null, letting callers match a label without
							// collecting it.
							if (tempAst != null)
							{
								tempAst.ast = ident;
							}
						}

						catch (Exception e)
						{
							userExceptionHandler(e);
						}
						
					}
					}
					break;
				}
				case 472:
				{
					AST treeRoot = _t;
					match(_t, 472);
					_t = _t.getFirstChild();
					{
					ident = (_t == ASTNULL) ? null :_t;
					identifier(_t);
					_t = _retTree;
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					
					{
					if (inputState.guessing()==0) {
						try
						{
							// Unlike the 471 branch, this one stores the label text rather than
							// the node, and skips storing when the identifier child was ASTNULL.
							if (tempAst != null && ident != null)
							{
								tempAst.identifier = ident.getText();
							}
						}

						catch (Exception e)
						{
							userExceptionHandler(e);
						}
						
					}
					}
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

    
  public final void  sdl_inline_block(AST _t) throws RecognitionException {
		
		AST sdl_inline_block_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 501);
			_t = _t.getFirstChild();
			{
			statementLoop:
			do {
				if (_t == null) {_t = ASTNULL;}

				// Statements are read until a node whose type is not in _tokenSet_2, so an empty
				// inline block is accepted.
				if ((_tokenSet_2.member(_t.getType()))) {
					statement(_t);
					_t = _retTree;
				}
				else {
					break statementLoop;
				}
				
			} while (true);
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

    
  public final RfDefElement  sdl_scenario_invocation_arguments(AST _t,
		LineInfo bodyLine, WrapperType formIt) throws RecognitionException {
		RfActionBlockLayer result = null;
		
		AST sdl_scenario_invocation_arguments_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			AST opNode = (_t == ASTNULL) ? null :_t;
			match(_t, 475);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				try
				{
					// Create a block
					if (opNode != null)
					{
						LineInfo head = lineInfoOf(opNode);
						// A caller-supplied bodyLine wins; only when it is null is the end
						// position taken from the node's endLineInfo meta and adjusted.
						if (bodyLine == null)
						{
							bodyLine = parseLineInfo(((EAST) opNode).getMeta("endLineInfo"));
							bodyLine = adjustLineInfo(bodyLine);
						}
						WrapperActionBlock tmpInfo = 
							new WrapperActionBlock(head, bodyLine, RfActionBlockLayer.ActionKind.SDL_SCENARIO_INVOCATION);
						// This opens a block but nothing in this method closes it, so the caller
						// owns closing the layer it gets back in result.
						result = project.startActionBlock(tmpInfo, false);
						
						// Add the standard it variable
						if (formIt != null)
							project.startItVar("it", formIt, RfProject.VariableKind.IT);
					}
				}

				catch (Exception e)
				{
					userExceptionHandler(e);
				}
				
			}
			{
			argumentLoop:
			do {
				if (_t == null) {_t = ASTNULL;}

				// Arguments are consumed as long as the next node's type is in _tokenSet_15; the
				// first node outside it, or the end of children, ends the list, so zero arguments
				// is allowed.
				if ((_tokenSet_15.member(_t.getType()))) {
					sdl_scenario_invocation_argument(_t);
					_t = _retTree;
				}
				else {
					break argumentLoop;
				}
				
			} while (true);
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
		
		return result;
	}

    
  public final void  sdl_scenario_invocation_argument(AST _t) throws RecognitionException {
		
		AST sdl_scenario_invocation_argument_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			if (_t == null) {_t = ASTNULL;}
			
			switch (_t.getType()) {
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 477:
				case 497:
				case 506:
				case 507:
				{
					sdl_scenario_invocation_argument_expr(_t);
					_t = _retTree;
					break;
				}
				// An argument of type 485 is a bare leaf with no children, so it is matched and
				// skipped.
				case 485:
				{
					match(_t, 485);
					_t = _t.getNextSibling();
					break;
				}
				// A named argument: an identifier followed by exactly one argument expression,
				// both children of the 476 node.
				case 476:
				{
					AST treeRoot = _t;
					match(_t, 476);
					_t = _t.getFirstChild();
					{
					identifier(_t);
					_t = _retTree;
					}
					{
					sdl_scenario_invocation_argument_expr(_t);
					_t = _retTree;
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

    
  public final void  sdl_any_type(AST _t) throws RecognitionException {
		
		AST sdl_any_type_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			// Save the starting node
			AST treeRoot = _t;
			match(_t, 508);
			_t = _t.getFirstChild();
			{
			type(_t);
			_t = _retTree;
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

  
  public final void  sln_scd_labeled_sub_action_operand(AST _t) throws RecognitionException {
		
		AST sln_scd_labeled_sub_action_operand_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			AST opNode = null, ident = null;

			opNode = (_t == ASTNULL) ? null : _t;
			
			// Save the starting node
			AST treeRoot = _t;
			match(_t, 445);
			_t = _t.getFirstChild();
			{
			ident = (_t == ASTNULL) ? null :_t;
			identifier(_t);
			_t = _retTree;
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
			// The variable is declared only after the identifier has been walked, so it is not
			// created during guessing passes or when the identifier child is missing.
			if (inputState.guessing()==0) {
				try
				{
					// Declare the label as an action variable
					if (opNode != null && ident != null)
					{
						WrapperType formIt = new WrapperType();
						// The "[action]" base name and definition mark the label as an action
						// variable rather than a declared type.
						formIt.baseName = "[action]";
						formIt.def = "[action]";
						formIt.line = lineInfoOf(ident);
						
						// Start the variable
						RfProject.ElementContainer tempIt = project.startVar(ident.getText(), formIt);
						((EAST) ident).transientResult = tempIt == null ? null : tempIt.element;
						((EAST) ident).transientScope = tempIt == null ? null : tempIt.def;
					}
				}

				catch (Exception e)
				{
					userExceptionHandler(e);
				}
				
			}
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

    
  public final void  sln_scd_instantiate_operand(AST _t) throws RecognitionException {
		
		AST sln_scd_instantiate_operand_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

    AST opNode = null, ident = null, label = null;
    WrapperType formIt = new WrapperType();
    // A one-element array so the anonymous Runnable can see a flag set later in the method; a
    // plain local would have to be effectively final.
    final boolean[] hasBlock = new boolean[1];
    
    // Closes the action block opened below once the rule is left
    if (inputState.guessing()==0)
    {
       // Runs from the finally block on both normal exit and recovery, so the action block opened
       // below is always closed; hasBlock guards against ending a block that startActionBlock was
       // never reached for.
       onRecover = new Runnable ()
       {
		       @Override
		       public void run ()
		       {
		          if (hasBlock[0])
		             project.endActionBlock();
		       }
       };
    }
    
			opNode = (_t == ASTNULL) ? null : _t;
			
			// Save the starting node
			AST treeRoot = _t;
			match(_t, 444);
			_t = _t.getFirstChild();
			{
			ident = (_t == ASTNULL) ? null :_t;
			identifier(_t);
			_t = _retTree;
			}
			{
			if (_t == null) {_t = ASTNULL;}

			// The optional label is an identifier (293); 442 or end of children means no label,
			// and 442 then starts the following sln_scd_list.
			switch (_t.getType()) {
				case 3:
				case 442:
				{
					break;
				}
				case 293:
				{
					{
					label = (_t == ASTNULL) ? null :_t;
					identifier(_t);
					_t = _retTree;
					}
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if (inputState.guessing()==0)
			{
         try
         {   
            if (opNode != null && ident != null) 
            {
               LineInfo tempKey = lineInfoOf(opNode);
               LineInfo tempKey2 = 
                  adjustLineInfo(parseLineInfo(((EAST)opNode).getMeta("endLineInfo")));
               
               // With a label the variable takes the label's name and position, but the result is
               // still stored on ident, not on the label node.
               if (label != null)
               {   
                  formIt.line = lineInfoOf(label);
                  RfProject.ElementContainer tempIt = project.startVar(label.getText(), formIt);
                  ((EAST) ident).transientResult = tempIt == null ? null : tempIt.element;
                  ((EAST) ident).transientScope = tempIt == null ? null : tempIt.def;   
               }
               else
               {
                  formIt.line = lineInfoOf(ident);
                  RfProject.ElementContainer tempIt = project.startVar(ident.getText(), formIt);
                  ((EAST) ident).transientResult = tempIt == null ? null : tempIt.element;
                  ((EAST) ident).transientScope = tempIt == null ? null : tempIt.def;
                  // Only an unlabeled instantiation is marked as carrying an implicit action
                  // label; the cast assumes startVar returns an RfVar element.
                  if (tempIt != null && tempIt.element != null)
                     ((RfVar) tempIt.element).setSlnImplicitActionLabel();
               }

               WrapperActionBlock tkey = new WrapperActionBlock(tempKey, tempKey2,
                     RfActionBlockLayer.ActionKind.OTHER);
               // The second argument is false, as in sdl_scenario_invocation_arguments; the block
               // spans from the node's start to its adjusted endLineInfo position.
               RfActionBlockLayer tempResult = project.startActionBlock(tkey, false);
               // Set only after startActionBlock returns, so an exception inside it leaves the
               // flag false and the finally block does not call endActionBlock.
               hasBlock[0] = true;
               // Keep the block layer on the node for later retrieval
               ((EAST)opNode).transientScope = tempResult;

               // Start base it variable 
               project.startItVar("it", formIt, RfProject.VariableKind.IT);
            }
         }

         catch (Exception e)
         {
            userExceptionHandler(e);
         }
         
      }
			{
			if (_t == null) {_t = ASTNULL;}

			switch (_t.getType()) {
				case 3:
				{
					break;
				}
				case 442:
				{
					sln_scd_list(_t);
					_t = _retTree;
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = treeRoot;
			_t = _t.getNextSibling();
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}

    
  public final void  for_from_interval(AST _t) throws RecognitionException {
		
		AST for_from_interval_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable onRecover = null;
		try {

			if (_t == null) {_t = ASTNULL;}
			
			// The 150 and 151 forms are walked identically here; the node type alone tells them
			// apart for later stages.
			switch (_t.getType()) {
				case 150:
				{
					// Save the starting node
					AST treeRoot = _t;
					match(_t, 150);
					_t = _t.getFirstChild();
					{
					expr(_t);
					_t = _retTree;
					}
					{
					expr(_t);
					_t = _retTree;
					}
					{
					if (_t == null)
						{_t = ASTNULL;}

					{
					switch (_t.getType()) {
						case 3:
						{
							break;
						}
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507:
						{
							expr(_t);
							_t = _retTree;
							break;
						}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					break;
				}
				case 151:
				{
					// Save the starting node
					AST treeRoot = _t;
					match(_t, 151);
					_t = _t.getFirstChild();
					{
					expr(_t);
					_t = _retTree;
					}
					{
					expr(_t);
					_t = _retTree;
					}
					{
					if (_t == null)
						{_t = ASTNULL;}

					{
					switch (_t.getType()) {
						case 3:
						{
							break;
						}
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507:
						{
							expr(_t);
							_t = _retTree;
							break;
						}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					}
					_t = treeRoot;
					_t = _t.getNextSibling();
					break;
				}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
		} catch (RecognitionException e) {
			if (inputState.guessing()!=0) {
				throw e;
			} else {
				reportError(e);
				if (_t != null) {_t = _t.getNextSibling();}
			}
		} finally {
			if (onRecover != null) onRecover.run();
		}

		_retTree = _t;
	}


	/**
	 * Maps the encapsulation token to an int code: 361 gives 8, 362 gives 2, 363 gives 4; any
	 * other token is a recognition error and the result stays MODE_NONE (0).
	 */
	public final int struct_member_encap_ext(AST _t) throws RecognitionException {
		int encapsulation = MODE_NONE;

		AST struct_member_encap_ext_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			// A null cursor is swapped for ASTNULL so getType() can be called and the default
			// branch raises a no-viable-alternative error instead of a NullPointerException.
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 361: {
				match(_t, 361);
				_t = _t.getNextSibling();
				// Actions run only when not guessing; during syntactic predicates the walk must
				// have no side effects, so the assignment is skipped and 0 is returned.
				if (inputState.guessing() == 0) {
					try {
						encapsulation = 8;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 362: {
				match(_t, 362);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						encapsulation = 2;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case 363: {
				match(_t, 363);
				_t = _t.getNextSibling();
				if (inputState.guessing() == 0) {
					try {
						encapsulation = 4;
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk resumes at the next sibling;
			// inside guessing it is rethrown so the predicate fails and another alternative is
			// tried.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (encapsulation != 0)
			{ }
		}
		// Set even after a reported error, so callers always continue from the skipped-to sibling.
		_retTree = _t;
		return encapsulation;
	}


	/**
	 * Walks a 257 node and fills arg through type_1; arg is filled in place, nothing is returned.
	 */
	public final void new_type_1(AST _t, WrapperType arg) throws RecognitionException {

		AST type_1_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 257);
			_t = _t.getFirstChild();
			type_1(_t, arg);
			_t = _retTree;
			// Returning to root before stepping to its sibling makes the whole subtree count as
			// consumed, however many children type_1 read.
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (arg != null)
			{ }
		}
		_retTree = _t;
	}


	public final void new_name(AST _t) throws RecognitionException {

		AST new_name_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 258);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Walks a 266 node whose children are an expression list, then reports a bind method call
	 * named by the 266 node's text with the collected expressions.
	 */
	public final void bind_expr(AST _t) throws RecognitionException {

		AST bind_expr_AST_in = (_t == ASTNULL) ? null : _t;
		AST i = null;
		AST i_AST = null;
		AST i_AST_in = null;
		List expr_list_ret_val = null;

		try { // for error handling
			AST root = _t;
			// Captured before match so the node's text and position are still available for the
			// action after the cursor has moved on.
			i = (_t == ASTNULL) ? null : _t;
			match(_t, 266);
			_t = _t.getFirstChild();
			expr_list_ret_val = expr_list_ext_2(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// i is null only when the cursor was ASTNULL, which match would already have
					// rejected, so the call is skipped rather than failing on getText().
					if (i != null) {
						LineInfo li2 = lineInfoOf(i);
						project.startBindMethodCall(i.getText(), expr_list_ret_val, li2);
					}
					// Unlike startBindMethodCall this runs even when i is null.
					project.addIdentifier(i);
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (expr_list_ret_val != null)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Walks a 228 node: a type, then an optional identifier (token 293); token 3 marks the end of
	 * the child list, so the name may be absent.
	 */
	public final void in_sequence_expr(AST _t) throws RecognitionException {

		AST in_sequence_expr_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		// Created up front so type_1 can fill it and the action can later adjust and register it.
		WrapperType t = new WrapperType();

		try { // for error handling
			AST root = _t;
			match(_t, 228);
			_t = _t.getFirstChild();
			type_1(_t, t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// A variable is declared only when a name was given; without one the type is
					// walked and discarded.
					if (id != null) {
						// baseType is forced to 2 after type_1 has filled t, overriding whatever
						// type_1 set.
						t.baseType = 2;
						t.comment = new CommentBlock("<i>PREDEFINED: </i>" + "Returns TRUE if argument is an item or a sequence that was created using " +
								"do inside a sequence of type sequence_type (at any depth). If 'name' is specified, it assigns the found sequence to 'name'.",
								null, false);

						// startVar may return null; the transient fields on the identifier node
						// are then cleared to null rather than left with stale values.
						RfProject.ElementContainer ec = project.startVar(id.getText(), t);
						((EAST)id).transientResult = (ec == null ? null : ec.element);
						((EAST)id).transientScope  = (ec == null ? null : ec.def);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (t != null)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Same shape as in_sequence_expr for a 229 node, differing only in the attached description.
	 */
	public final void in_unit_expr(AST _t) throws RecognitionException {

		AST in_unit_expr_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		WrapperType t = new WrapperType();

		try { // for error handling
			AST root = _t;
			match(_t, 229);
			_t = _t.getFirstChild();
			type_1(_t, t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					if (id != null) {
						t.baseType = 2;
						t.comment = new CommentBlock("<i>PREDEFINED: </i>" + "Returns TRUE if argument is inside such a unit (at any depth). If 'name' is specified, it assigns the found 'unit' to 'name'.",
								null, false);

						RfProject.ElementContainer ec = project.startVar(id.getText(), t);
						((EAST)id).transientResult = (ec == null ? null : ec.element);
						((EAST)id).transientScope  = (ec == null ? null : ec.def);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (t != null)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Root rule: a 4 node with one or more load units (token 5) as children.
	 */
	public final void program(AST _t) throws RecognitionException {

		AST program_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 4);
			_t = _t.getFirstChild();
			{ // ( ... )+
			// Counts matched children so an empty list is an error while any later non-matching
			// child just ends the loop.
			int count = 0;
			do {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 5) {
					load_unit(_t);
					_t = _retTree;
				} else {
					if (count >= 1) break; else throw getNoViableAltException(_t);
				}
				count++;
			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * A 5 node holding one or more modules, each either token 6 or 7.
	 */
	public final void load_unit(AST _t) throws RecognitionException {

		AST load_unit_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 5);
			_t = _t.getFirstChild();
			{ // ( ... )+
			int count = 0;
			do {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 6 || _t.getType() == 7) {
					module(_t);
					_t = _retTree;
				} else {
					if (count >= 1) break; else throw getNoViableAltException(_t);
				}
				count++;
			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Dispatches on token type only; no node is consumed here, the chosen sub-rule consumes it.
	 */
	public final void module(AST _t) throws RecognitionException {

		AST module_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 6: {
				regular_module(_t);
				_t = _retTree;
				break;
			}
			case 7: {
				encrypted_module(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void verilog_import_statement(AST _t) throws RecognitionException {

		AST verilog_import_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 23);
			_t = _t.getFirstChild();
			match(_t, 25);
			_t = _t.getNextSibling();
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Optional encapsulation prefix: a 361 child is walked first, while an immediate 293 means no
	 * prefix; the identifier is then required either way.
	 */
	public final void numeric_type_template_statement(AST _t) throws RecognitionException {

		AST numeric_type_template_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 49);
			_t = _t.getFirstChild();
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				break;
			}
			case 361: {
				statement_encap(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			identifier(_t);
			_t = _retTree;
			template_parameters(_t);
			_t = _retTree;
			like(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void c_export_statement(AST _t) throws RecognitionException {

		AST c_export_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 44);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 293: {
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void verilog_time_statement(AST _t) throws RecognitionException {

		AST verilog_time_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 46);
			_t = _t.getFirstChild();
			// Two expressions are walked in order; a missing second one is a recognition error.
			expr(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void vhdl_time_statement(AST _t) throws RecognitionException {

		AST vhdl_time_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 47);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * One-node dispatch over the simulator member kinds; any token outside the listed cases is an
	 * error.
	 */
	public final void simulator_member(AST _t) throws RecognitionException {

		AST simulator_member_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 82: {
				simulator_specifier(_t);
				_t = _retTree;
				break;
			}
			case 96: {
				vhdl_code(_t);
				_t = _retTree;
				break;
			}
			case 85: {
				verilog_code(_t);
				_t = _retTree;
				break;
			}
			case 97: {
				vhdl_function(_t);
				_t = _retTree;
				break;
			}
			case 86: {
				verilog_function(_t);
				_t = _retTree;
				break;
			}
			case 98: {
				vhdl_driver(_t);
				_t = _retTree;
				break;
			}
			case 99: {
				vhdl_procedure(_t);
				_t = _retTree;
				break;
			}
			case 89: {
				verilog_task(_t);
				_t = _retTree;
				break;
			}
			case 95: {
				verilog_variable(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void vhdl_object(AST _t) throws RecognitionException {

		AST vhdl_object_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 48);
			_t = _t.getFirstChild();
			match(_t, 297);
			_t = _t.getNextSibling();
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void method_export_statement(AST _t) throws RecognitionException {

		AST method_export_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 50);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			method_invocation_expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Leaf rule: matches a single 427 node with no children and moves to its sibling.
	 */
	public final void sln_preproc_trace_table_statement(AST _t) throws RecognitionException {

		AST sln_preproc_trace_table_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			match(_t, 427);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * After the name, a parameter list (381) and a result type (380) are each optional, but in
	 * that order; 3 or 380 after the name means the parameters were left out.
	 */
	public final void sln_function_statement(AST _t) throws RecognitionException {

		AST sln_function_statement_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 492);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 381: {
				parameter_list(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 380: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 380: {
				result_type(_t);
				_t = _retTree;
				break;
			}
			case 3: {
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Expects exactly the children 370 then 364 under a 368 node; any other sequence is an error.
	 */
	public final void replacement_term(AST _t) throws RecognitionException {

		AST replacement_term_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 368);
			_t = _t.getFirstChild();
			match(_t, 370);
			_t = _t.getNextSibling();
			match(_t, 364);
			_t = _t.getNextSibling();
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Zero or more template parameters in any mix of 410 and 411; the first other token ends the
	 * list without error.
	 */
	public final void template_parameters(AST _t) throws RecognitionException {

		AST template_parameters_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			{ // ( ... )*
			while (true) {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 410) {
					template_param_type(_t);
					_t = _retTree;
				} else if (_t.getType() == 411) {
					template_param_exp(_t);
					_t = _retTree;
				} else {
					break;
				}
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * 227 is an ordinary call; 228 to 237, 266 and 507 all go to the special form, which includes
	 * the in-sequence, in-unit and bind rules above.
	 */
	public final void method_invocation_expr(AST _t) throws RecognitionException {

		AST method_invocation_expr_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			if (_t == null) { _t = ASTNULL; }
			switch (_t.getType()) {
			case 227: {
				regular_method_invocation_expr(_t);
				_t = _retTree;
				break;
			}
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 266:
			case 507: {
				special_method_invocation_expr(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void result_type(AST _t) throws RecognitionException {

		AST result_type_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 380);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	public final void enum_item_list(AST _t) throws RecognitionException {

		AST enum_item_list_AST_in = (_t == ASTNULL) ? null : _t;

		try { // for error handling
			AST root = _t;
			match(_t, 35);
			_t = _t.getFirstChild();
			{ // ( ... )*
			// Zero or more 36 items; an empty enum list is accepted.
			do {
				if (_t == null) { _t = ASTNULL; }
				if (_t.getType() == 36) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break;
				}

			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) { _t = _t.getNextSibling(); }
			} else {
				throw ex;
			}
		} finally {
			if (true)
			{ }
		}
		_retTree = _t;
	}


	/**
	 * Matches a node of type 36 with an identifier child and an optional expression child. The
	 * expression is walked only when the next child's type is one of the listed expression starts.
	 */
	public final void enum_item(AST _t) throws RecognitionException {
		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,36);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			// A missing child becomes ASTNULL so that getType() can be called without a null
			// check. ASTNULL also gives the end-of-children token type 3 that the switch tests
			// for.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 183:
			case 184:
			case 188:
			case 189:
			case 191:
			case 192:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197:
			case 198:
			case 199:
			case 200:
			case 201:
			case 202:
			case 203:
			case 204:
			case 205:
			case 206:
			case 207:
			case 208:
			case 209:
			case 210:
			case 211:
			case 212:
			case 213:
			case 214:
			case 215:
			case 216:
			case 217:
			case 218:
			case 219:
			case 220:
			case 221:
			case 222:
			case 223:
			case 224:
			case 225:
			case 226:
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			case 243:
			case 244:
			case 245:
			case 246:
			case 251:
			case 252:
			case 256:
			case 259:
			case 260:
			case 261:
			case 262:
			case 263:
			case 264:
			case 265:
			case 266:
			case 267:
			case 268:
			case 269:
			case 277:
			case 278:
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			case 287:
			case 288:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 299:
			case 300:
			case 301:
			case 302:
			case 303:
			case 304:
			case 305:
			case 306:
			case 307:
			case 308:
			case 309:
			case 310:
			case 311:
			case 312:
			case 313:
			case 314:
			case 315:
			case 316:
			case 317:
			case 318:
			case 319:
			case 320:
			case 321:
			case 322:
			case 323:
			case 369:
			case 411:
			case 416:
			case 417:
			case 464:
			case 497:
			case 506:
			case 507:
			{
				expr(_t);
				_t = _retTree;
				break;
			}
			// Token type 3 means there are no more children, so the optional expression is absent
			// and nothing is consumed.
			case 3:
			{
				break;
			}
			default:
			{
				// Any other child type cannot start the optional part, so this is a recognition
				// error and goes to the catch block.
				throw getNoViableAltException(_t);
			}
			}
			}
			// Going back to the root before stepping to its sibling makes the caller resume after
			// the whole subtree. Any unmatched trailing children are skipped here without being
			// checked.
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// guessing() is non-zero only while a syntactic predicate is being tried. In that case
			// the error must propagate so the alternative is rejected. Otherwise it is reported
			// and walking goes on from the next sibling, so one bad node does not stop the walk.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		// Must be set on both the success and the recovery path, because every caller reads
		// _retTree right after the call returns.
		_retTree = _t;
	}

	
	/**
	 * Dispatches on the node's own type without consuming it, so each branch's rule does its own
	 * match. Types 53 to 56 are shared with struct_member, and their handlers are reused.
	 */
	public final void interface_member(AST _t) throws RecognitionException {
		
		AST interface_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			// Substituting ASTNULL means a null input reaches the default branch and is reported
			// as an error instead of causing a NullPointerException.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 81:
			{
				method_interface_member(_t);
				_t = _retTree;
				break;
			}
			case 53:
			{
				preproc_ifdef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 54:
			{
				preproc_ifndef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				interface_member_block(_t);
				_t = _retTree;
				break;
			}
			case 55:
			{
				user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 56:
			{
				as_computed_user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Central dispatch for struct members, also reached through the sln_*_member and sdl_*_member
	 * wrappers. When a new member node type is added, it needs a case here, or it is reported as
	 * having no viable alternative.
	 */
	public final void struct_member(AST _t) throws RecognitionException {
		
		AST struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// Several node types share one handler. Each handler must accept all of the types
			// listed above it.
			case 62:
			case 63:
			case 64:
			{
				method_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				field_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 72:
			{
				attribute_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 65:
			{
				constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 66:
			{
				coverage_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 73:
			{
				event_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 74:
			{
				on_event_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 8:
			{
				statement_block(_t);
				_t = _retTree;
				break;
			}
			case 75:
			case 76:
			case 77:
			{
				expect_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 78:
			case 79:
			case 80:
			{
				assume_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 57:
			{
				when_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 51:
			{
				struct_member_block(_t);
				_t = _retTree;
				break;
			}
			case 82:
			case 85:
			case 86:
			case 89:
			case 95:
			case 96:
			case 97:
			case 98:
			case 99:
			{
				simulator_member(_t);
				_t = _retTree;
				break;
			}
			case 53:
			{
				preproc_ifdef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 54:
			{
				preproc_ifndef_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 55:
			{
				user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 56:
			{
				as_computed_user_defined_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 27:
			{
				sln_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 34:
			{
				sln_extend_type_statement(_t);
				_t = _retTree;
				break;
			}
			case 492:
			{
				sln_function_statement(_t);
				_t = _retTree;
				break;
			}
			case 48:
			{
				vhdl_object(_t);
				_t = _retTree;
				break;
			}
			case 455:
			{
				sln_child_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 456:
			{
				sln_token_field_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 457:
			{
				sln_bind_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 458:
			{
				sln_constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 459:
			{
				sln_constraint_default_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 460:
			{
				sln_constraint_default_disable_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 461:
			{
				sln_named_constraint_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 435:
			{
				sln_action(_t);
				_t = _retTree;
				break;
			}
			case 437:
			case 438:
			case 439:
			{
				sln_exec(_t);
				_t = _retTree;
				break;
			}
			case 441:
			{
				sln_compound(_t);
				_t = _retTree;
				break;
			}
			case 469:
			{
				sdl_scenario_struct_member(_t);
				_t = _retTree;
				break;
			}
			// Type 37 is handled as an extend statement through sdl_extend_scenario_struct_member,
			// not as a scenario member of its own.
			case 37:
			{
				sdl_extend_scenario_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 470:
			{
				sdl_do_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 467:
			{
				sdl_role_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 432:
			{
				sln_token_default_value_struct_member(_t);
				_t = _retTree;
				break;
			}
			case 482:
			{
				sdl_in(_t);
				_t = _retTree;
				break;
			}
			case 483:
			{
				sdl_in_any(_t);
				_t = _retTree;
				break;
			}
			case 484:
			{
				sdl_mix(_t);
				_t = _retTree;
				break;
			}
			case 493:
			{
				sdl_cover_expr(_t);
				_t = _retTree;
				break;
			}
			case 494:
			{
				sdl_cover_cross(_t);
				_t = _retTree;
				break;
			}
			case 498:
			{
				sdl_inline_struct_member(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Expects exactly identifier, identifier, expression under node 72, in that order. Swapping
	 * the calls would misread the children.
	 */
	public final void attribute_struct_member(AST _t) throws RecognitionException {
		
		AST attribute_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,72);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Single-expression wrapper. Types 432 and 457 to 460 all use this same shape, a root with one
	 * expression child.
	 */
	public final void sln_bind_struct_member(AST _t) throws RecognitionException {
		
		AST sln_bind_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,457);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sln_constraint_struct_member(AST _t) throws RecognitionException {
		
		AST sln_constraint_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,458);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sln_constraint_default_struct_member(AST _t) throws RecognitionException {
		
		AST sln_constraint_default_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,459);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sln_constraint_default_disable_struct_member(AST _t) throws RecognitionException {
		
		AST sln_constraint_default_disable_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,460);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sln_token_default_value_struct_member(AST _t) throws RecognitionException {
		
		AST sln_token_default_value_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,432);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Adds no node match of its own. extend_struct_statement consumes the node and sets _retTree.
	 */
	public final void sdl_extend_scenario_struct_member(AST _t) throws RecognitionException {
		
		AST sdl_extend_scenario_struct_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			extend_struct_statement(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Thin delegate to struct_member. A failure that struct_member already recovered from does not
	 * reach this catch. This catch only sees errors rethrown while guessing, and it rethrows them
	 * again in that state.
	 */
	public final void sln_token_member(AST _t) throws RecognitionException {
		
		AST sln_token_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sln_component_member(AST _t) throws RecognitionException {
		
		AST sln_component_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sln_action_member(AST _t) throws RecognitionException {
		
		AST sln_action_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_agent_member(AST _t) throws RecognitionException {
		
		AST sdl_agent_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_scenario_member(AST _t) throws RecognitionException {
		
		AST sdl_scenario_member_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			struct_member(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * The field type child is either a plain type (any listed type start) or a sized list (61).
	 * Lookahead decides which, without consuming.
	 */
	public final void field_type(AST _t) throws RecognitionException {
		
		AST field_type_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,60);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 35:
			case 40:
			case 293:
			case 324:
			case 325:
			case 326:
			case 327:
			case 331:
			case 332:
			case 333:
			case 334:
			case 335:
			case 336:
			case 337:
			case 338:
			case 379:
			case 409:
			case 410:
			case 412:
			case 418:
			{
				type(_t);
				_t = _retTree;
				break;
			}
			case 61:
			{
				sized_list_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * The size expression comes before the element type. The call order follows the child order.
	 */
	public final void sized_list_type(AST _t) throws RecognitionException {
		
		AST sized_list_type_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,61);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			type(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Three optional children, each present at most once, in the fixed order 407, 408, identifier
	 * (293). Each switch accepts the types that may legally follow the optional child as "absent".
	 * For example, if the first child is 408, the first switch consumes nothing and the second
	 * matches it.
	 */
	public final void dynamic_c_routine(AST _t) throws RecognitionException {
		
		AST dynamic_c_routine_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,406);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// 408, 293 or end of children (3) means the optional 407 was left out, so nothing is
			// consumed here.
			case 3:
			case 408:
			case 293:
			{
				break;
			}
			case 407:
			{
				match(_t,407);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// After the first switch, only an identifier or the end of children can mean 408 is
			// absent. A second 407 at this point is an error.
			case 3:
			case 293:
			{
				break;
			}
			case 408:
			{
				match(_t,408);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The identifier is the last optional child. Anything after it is skipped when the
			// walk returns to the root's sibling.
			case 3:
			{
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
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Children are an HDL kind followed by an identifier. Both are required.
	 */
	public final void simulator_specifier(AST _t) throws RecognitionException {
		
		AST simulator_specifier_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,82);
			_t = _t.getFirstChild();
			hdl_kind(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * The single child is an expression list, walked by expr_list.
	 */
	public final void verilog_code(AST _t) throws RecognitionException {
		
		AST verilog_code_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,85);
			_t = _t.getFirstChild();
			expr_list(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Requires a 297 child before the parameter list, followed by a result expression. The 297
	 * child is matched and skipped without being walked further.
	 */
	public final void verilog_function(AST _t) throws RecognitionException {
		
		AST verilog_function_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,86);
			_t = _t.getFirstChild();
			match(_t,297);
			_t = _t.getNextSibling();
			verilog_function_parameter_list(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Same prefix as verilog_function, but with no trailing expression. Any extra children are
	 * skipped when the walk returns to the root's sibling.
	 */
	public final void verilog_task(AST _t) throws RecognitionException {
		
		AST verilog_task_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable runnable = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,89);
			_t = _t.getFirstChild();
			match(_t,297);
			_t = _t.getNextSibling();
			verilog_task_parameter_list(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = _t;
	}


    public final void verilog_variable(AST _t) throws RecognitionException {
        // This copy of the input node is never read again here; ASTNULL is mapped to null so that
        // an empty input looks like a missing node.
        AST verilog_variable_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            // The parent node is saved first because the walk goes down into its children and must
            // come back to step past the whole subtree.
            AST __t95 = _t;
            match(_t, 95);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                // The walker may run past the last child and reach null; swapping in ASTNULL lets
                // getType() be called without a null check and sends the switch to the
                // end-of-children case or the error case.
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Token type 3 is the end of this node's children, so the optional using list is
                // absent and nothing is consumed; any type outside 3, 384 and 385 makes the node
                // malformed.
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            // This restores the saved parent and moves to its next sibling, so that callers see
            // the whole node as consumed no matter how far the children were read.
            _t = __t95;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            // While a syntactic predicate is guessing, errors are rethrown so the guess can fail
            // and be rolled back; only a real pass reports an error and recovers.
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            // Recovery skips one node past the point of failure so the walk can go on; _t may
            // already be null at the end of a child list, hence the check.
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        // Results come back through _retTree instead of a return value; every caller reads it
        // right after the call to learn where to go on.
        _retTree = _t;
    }


    /**
     * This walks a node of type 96 whose children must form a single expression list.
     */
    public final void vhdl_code(AST _t) throws RecognitionException {
        AST vhdl_code_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t96 = _t;
            match(_t, 96);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t96;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 97 with the same shape as verilog_variable: a required child of
     * type 297 and then an optional using list.
     */
    public final void vhdl_function(AST _t) throws RecognitionException {
        AST vhdl_function_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t97 = _t;
            match(_t, 97);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t97;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 98 with the shape of verilog_variable: a child of type 297 and
     * then an optional using list.
     */
    public final void vhdl_driver(AST _t) throws RecognitionException {
        AST vhdl_driver_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t98 = _t;
            match(_t, 98);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t98;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 99 with the shape of verilog_variable: a child of type 297 and
     * then an optional using list.
     */
    public final void vhdl_procedure(AST _t) throws RecognitionException {
        AST vhdl_procedure_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t99 = _t;
            match(_t, 99);
            _t = _t.getFirstChild();
            match(_t, 297);
            _t = _t.getNextSibling();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    // no optional using list
                    case 3: {
                        break;
                    }
                    case 384:
                    case 385: {
                        using_list(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t99;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This matches one leaf of type 83 or 84 and moves past it, with no descent into children.
     */
    public final void hdl_kind(AST _t) throws RecognitionException {
        AST hdl_kind_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 83: {
                    match(_t, 83);
                    _t = _t.getNextSibling();
                    break;
                }
                case 84: {
                    match(_t, 84);
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 87 whose children are zero or more parameters of type 88; an empty
     * list is accepted.
     */
    public final void verilog_function_parameter_list(AST _t) throws RecognitionException {
        AST verilog_function_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t87 = _t;
            match(_t, 87);
            _t = _t.getFirstChild();
            {
                _loop90:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // The loop stops at the first child that is not a parameter, such as ASTNULL
                    // at the end of the list, without raising an error.
                    if (_t.getType() == 88) {
                        verilog_function_parameter(_t);
                        _t = _retTree;
                    } else {
                        break _loop90;
                    }

                } while (true);
            }
            _t = __t87;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A parameter node of type 88 must hold an identifier followed by an expression, in that
     * order.
     */
    public final void verilog_function_parameter(AST _t) throws RecognitionException {
        AST verilog_function_parameter_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t88 = _t;
            match(_t, 88);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expr(_t);
            _t = _retTree;
            _t = __t88;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * The saved node is named __t89, but the token matched here is 90; task parameters are
     * children of type 91, and there may be none.
     */
    public final void verilog_task_parameter_list(AST _t) throws RecognitionException {
        AST verilog_task_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t89 = _t;
            match(_t, 90);
            _t = _t.getFirstChild();
            {
                _loop92:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    if (_t.getType() == 91) {
                        verilog_task_parameter(_t);
                        _t = _retTree;
                    } else {
                        break _loop92;
                    }

                } while (true);
            }
            _t = __t89;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A task parameter node of type 91 holds an identifier, then an expression, then an optional
     * direction.
     */
    public final void verilog_task_parameter(AST _t) throws RecognitionException {
        AST verilog_task_parameter_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t91 = _t;
            match(_t, 91);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expr(_t);
            _t = _retTree;
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Token 3 means no direction follows; types 92 to 94 are the three accepted
                // directions and are handed to direction().
                switch (_t.getType()) {
                    // no optional direction
                    case 3: {
                        break;
                    }
                    case 92:
                    case 93:
                    case 94: {
                        direction(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t91;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This matches exactly one leaf of type 92, 93 or 94.
     */
    public final void direction(AST _t) throws RecognitionException {
        AST direction_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 92: {
                    match(_t, 92);
                    _t = _t.getNextSibling();
                    break;
                }
                case 93: {
                    match(_t, 93);
                    _t = _t.getNextSibling();
                    break;
                }
                case 94: {
                    match(_t, 94);
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A using list node is of type 384 or 385; both take the same children, at least one option
     * with a type from 386 to 388.
     */
    public final void using_list(AST _t) throws RecognitionException {
        AST using_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 384: {
                    AST __t173 = _t;
                    match(_t, 384);
                    _t = _t.getFirstChild();
                    {
                        int _cnt176 = 0;
                        _loop176:
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            // Options are read while the child type stays within the inclusive
                            // range 386 to 388; the first type outside it ends the loop.
                            if (_t.getType() >= 386 && _t.getType() <= 388) {
                                option(_t);
                                _t = _retTree;
                            } else {
                                break _loop176;
                            }

                            _cnt176++;
                        } while (true);

                        // at least one option is required
                        if (_cnt176 < 1) {
                            // The error is raised at the child that ended the loop, so the report
                            // points to the first non-option node and not to the list node.
                            throw getNoViableAltException(_t);
                        }
                    }
                    _t = __t173;
                    _t = _t.getNextSibling();
                    break;
                }
                case 385: {
                    AST __t177 = _t;
                    match(_t, 385);
                    _t = _t.getFirstChild();
                    {
                        int _cnt180 = 0;
                        _loop180:
                        do {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            if (_t.getType() >= 386 && _t.getType() <= 388) {
                                option(_t);
                                _t = _retTree;
                            } else {
                                break _loop180;
                            }

                            _cnt180++;
                        } while (true);

                        // at least one option is required
                        if (_cnt180 < 1) {
                            throw getNoViableAltException(_t);
                        }
                    }
                    _t = __t177;
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 446 whose children form one expression list; the nodes matched in
     * 533 and 556 have the same shape.
     */
    public final void sln_scd_schedule_before(AST _t) throws RecognitionException {
        AST sln_scd_schedule_before_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t485 = _t;
            match(_t, 446);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t485;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 447 that holds one expression list.
     */
    public final void sln_scd_schedule_same_time(AST _t) throws RecognitionException {
        AST sln_scd_schedule_same_time_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t486 = _t;
            match(_t, 447);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t486;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * This walks a node of type 448 that holds one expression list.
     */
    public final void sln_scd_bind(AST _t) throws RecognitionException {
        AST sln_scd_bind_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t487 = _t;
            match(_t, 448);
            _t = _t.getFirstChild();
            expr_list(_t);
            _t = _retTree;
            _t = __t487;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A node of type 452 must hold one expression, and a second expression is optional after it.
     */
    public final void sln_scd_set_attribute(AST _t) throws RecognitionException {
        AST sln_scd_set_attribute_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t491 = _t;
            match(_t, 452);
            _t = _t.getFirstChild();
            expr(_t);
            _t = _retTree;
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Token 3 means the second expression is absent; the long list of case labels
                // gives the token types that may start an expression, so only those lead into
                // expr().
                switch (_t.getType()) {
                    // no optional value expression
                    case 3: {
                        break;
                    }
                    case 183:
                    case 184:
                    case 188:
                    case 189:
                    case 191:
                    case 192:
                    case 193:
                    case 194:
                    case 195:
                    case 196:
                    case 197:
                    case 198:
                    case 199:
                    case 200:
                    case 201:
                    case 202:
                    case 203:
                    case 204:
                    case 205:
                    case 206:
                    case 207:
                    case 208:
                    case 209:
                    case 210:
                    case 211:
                    case 212:
                    case 213:
                    case 214:
                    case 215:
                    case 216:
                    case 217:
                    case 218:
                    case 219:
                    case 220:
                    case 221:
                    case 222:
                    case 223:
                    case 224:
                    case 225:
                    case 226:
                    case 227:
                    case 228:
                    case 229:
                    case 230:
                    case 231:
                    case 232:
                    case 233:
                    case 234:
                    case 235:
                    case 236:
                    case 237:
                    case 238:
                    case 239:
                    case 240:
                    case 241:
                    case 242:
                    case 243:
                    case 244:
                    case 245:
                    case 246:
                    case 251:
                    case 252:
                    case 256:
                    case 259:
                    case 260:
                    case 261:
                    case 262:
                    case 263:
                    case 264:
                    case 265:
                    case 266:
                    case 267:
                    case 268:
                    case 269:
                    case 277:
                    case 278:
                    case 279:
                    case 280:
                    case 281:
                    case 282:
                    case 283:
                    case 284:
                    case 285:
                    case 286:
                    case 287:
                    case 288:
                    case 292:
                    case 293:
                    case 294:
                    case 295:
                    case 296:
                    case 297:
                    case 298:
                    case 299:
                    case 300:
                    case 301:
                    case 302:
                    case 303:
                    case 304:
                    case 305:
                    case 306:
                    case 307:
                    case 308:
                    case 309:
                    case 310:
                    case 311:
                    case 312:
                    case 313:
                    case 314:
                    case 315:
                    case 316:
                    case 317:
                    case 318:
                    case 319:
                    case 320:
                    case 321:
                    case 322:
                    case 323:
                    case 369:
                    case 411:
                    case 416:
                    case 417:
                    case 464:
                    case 497:
                    case 506:
                    case 507: {
                        expr(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t491;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A node of type 453 must hold exactly one action block.
     */
    public final void sln_scd_code(AST _t) throws RecognitionException {
        AST sln_scd_code_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t492 = _t;
            match(_t, 453);
            _t = _t.getFirstChild();
            action_block(_t);
            _t = _retTree;
            _t = __t492;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A node of type 487 must hold exactly one expression.
     */
    public final void sdl_field_member_constraint(AST _t) throws RecognitionException {
        AST sdl_field_member_constraint_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t504 = _t;
            match(_t, 487);
            _t = _t.getFirstChild();
            expr(_t);
            _t = _retTree;
            _t = __t504;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * An argument is either a bare expression, chosen by the same set of start tokens used in
     * sln_scd_set_attribute, or a node of type 477 that wraps one expression.
     */
    public final void sdl_scenario_invocation_argument_expr(AST _t) throws RecognitionException {
        AST sdl_scenario_invocation_argument_expr_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case 183:
                case 184:
                case 188:
                case 189:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 196:
                case 197:
                case 198:
                case 199:
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 208:
                case 209:
                case 210:
                case 211:
                case 212:
                case 213:
                case 214:
                case 215:
                case 216:
                case 217:
                case 218:
                case 219:
                case 220:
                case 221:
                case 222:
                case 223:
                case 224:
                case 225:
                case 226:
                case 227:
                case 228:
                case 229:
                case 230:
                case 231:
                case 232:
                case 233:
                case 234:
                case 235:
                case 236:
                case 237:
                case 238:
                case 239:
                case 240:
                case 241:
                case 242:
                case 243:
                case 244:
                case 245:
                case 246:
                case 251:
                case 252:
                case 256:
                case 259:
                case 260:
                case 261:
                case 262:
                case 263:
                case 264:
                case 265:
                case 266:
                case 267:
                case 268:
                case 269:
                case 277:
                case 278:
                case 279:
                case 280:
                case 281:
                case 282:
                case 283:
                case 284:
                case 285:
                case 286:
                case 287:
                case 288:
                case 292:
                case 293:
                case 294:
                case 295:
                case 296:
                case 297:
                case 298:
                case 299:
                case 300:
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 309:
                case 310:
                case 311:
                case 312:
                case 313:
                case 314:
                case 315:
                case 316:
                case 317:
                case 318:
                case 319:
                case 320:
                case 321:
                case 322:
                case 323:
                case 369:
                case 411:
                case 416:
                case 417:
                case 464:
                case 497:
                case 506:
                case 507: {
                    expr(_t);
                    _t = _retTree;
                    break;
                }
                // The wrapper node of type 477 is entered and then left through its saved parent,
                // so the walker ends past the whole wrapper.
                case 477: {
                    AST __t597 = _t;
                    match(_t, 477);
                    _t = _t.getFirstChild();
                    expr(_t);
                    _t = _retTree;
                    _t = __t597;
                    _t = _t.getNextSibling();
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * The list node is of type 145, yet 145 also appears below as a child that starts a nested
     * preprocessor branch block, so these blocks can nest inside the list.
     */
    public final void case_branch_list(AST _t) throws RecognitionException {
        AST case_branch_list_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t164 = _t;
            match(_t, 145);
            _t = _t.getFirstChild();
            {
                _loop166:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Children of type 145 or 366 go to preproc_case_branch_block and 146, 423 and
                    // 424 go to case_branch, in any mix and order; any other type ends the list
                    // without an error, so an empty list is valid.
                    switch (_t.getType()) {
                        case 145:
                        case 366: {
                            preproc_case_branch_block(_t);
                            _t = _retTree;
                            break;
                        }
                        case 146:
                        case 423:
                        case 424: {
                            case_branch(_t);
                            _t = _retTree;
                            break;
                        }
                        default: {
                            break _loop166;
                        }
                    }
                } while (true);
            }
            _t = __t164;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }


    /**
     * A node of type 158 must hold exactly one type child.
     */
    public final void item_type(AST _t) throws RecognitionException {
        AST item_type_AST_in = (_t == ASTNULL) ? null : _t;

        try {
            AST __t70 = _t;
            match(_t, 158);
            _t = _t.getFirstChild();
            type(_t);
            _t = _retTree;
            _t = __t70;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() != 0) {
                throw ex;
            }
            reportError(ex);
            if (_t != null) {
                _t = _t.getNextSibling();
            }
        }
        _retTree = _t;
    }

	public final void bit_slice_expr(AST _t) throws RecognitionException {
		
		AST bit_slice_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,246);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			slice(_t);
			_t = _retTree;
			// The cursor goes back to the root before stepping to its sibling, so any children
			// left unread after the slice are skipped instead of being read by the caller.
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// With guessing at zero the error is reported and the walk steps past the bad node to
			// keep going. Under a syntactic-predicate guess the exception is rethrown so the guess
			// fails rather than being recovered.
			if(inputState.guessing() == 0) {
				reportError(ex);
				// _t may already be null after running off the end of a child list. The null check
				// stops recovery from dereferencing it, and _retTree then ends up null.
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void slice(AST _t) throws RecognitionException {
		
		AST slice_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,247);
			_t = _t.getFirstChild();
			{
			// A missing child is mapped to ASTNULL so getType() can be called. Its type, 3, falls
			// in the "no bound" branch below.
			if (_t == null) {_t = ASTNULL;}
			// The three optional parts must appear in the order left bound (248), right bound
			// (249), slice type (250). Each switch also accepts the types of the parts after it
			// and end-of-children (3), so any subset can be absent. For example, [x..] has
			// children 248 and 3.
			switch ( _t.getType()) {
			case 248:
			{
				slice_left_bound(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 249:
			case 250:
			{
				break;
			}
			default:
			{
				// Any other child type here, such as a second left bound or an unrelated node, has
				// no viable alternative and goes to the recovery in the catch below.
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) {_t = ASTNULL;}
			// After a left bound only 249, 250 or end-of-children are legal, so a left bound that
			// follows a right bound is rejected here.
			switch ( _t.getType()) {
			case 249:
			{
				slice_right_bound(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 250:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 250:
			{
				slice_type(_t);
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
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void final_state(AST _t) throws RecognitionException {
		
		AST final_state_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,177);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void state_transition_list(AST _t) throws RecognitionException {
		
		AST state_transition_list_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,178);
			_t = _t.getFirstChild();
			{
			// Transitions (179) and actions (180) may be interleaved in any order and any number,
			// including none. The loop stops at the first child of any other type. Leftover
			// children are then skipped silently through the reset to root, and no error is
			// raised.
			childLoop:
			do {
				if (_t == null) {_t = ASTNULL;}
				switch ( _t.getType()) {
				case 179:
				{
					state_transition(_t);
					_t = _retTree;
					break;
				}
				case 180:
				{
					state_action(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					break childLoop;
				}
				}
			} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void state_transition(AST _t) throws RecognitionException {
		
		AST state_transition_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,179);
			_t = _t.getFirstChild();
			{
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 213:
			{
				match(_t,213);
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
			// The destination identifier and the action block are both required and must come in
			// this order.
			identifier(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void state_action(AST _t) throws RecognitionException {
		
		AST state_action_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,180);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			action_block(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void conditional_op_expr(AST _t) throws RecognitionException {
		
		AST conditional_op_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,188);
			_t = _t.getFirstChild();
			// These are the condition and the two branches, in that order. All three children are
			// required.
			expr(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void binary_expr(AST _t) throws RecognitionException {
		
		AST binary_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			// Every case has the same shape: a root of one operator type with exactly two expr
			// children, left then right. Type 464 sits outside the contiguous 191..215 range, but
			// it is walked the same way. A node whose type is not listed throws, and the catch
			// recovers from it.
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 191:
			{
				// The root is saved in each case so the walk can return to it. It is then used to
				// step to the next sibling once both operands have been read.
				AST root = _t;
				match(_t,191);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 192:
			{
				AST root = _t;
				match(_t,192);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 193:
			{
				AST root = _t;
				match(_t,193);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 194:
			{
				AST root = _t;
				match(_t,194);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 195:
			{
				AST root = _t;
				match(_t,195);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 196:
			{
				AST root = _t;
				match(_t,196);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 197:
			{
				AST root = _t;
				match(_t,197);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 198:
			{
				AST root = _t;
				match(_t,198);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 199:
			{
				AST root = _t;
				match(_t,199);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 200:
			{
				AST root = _t;
				match(_t,200);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 201:
			{
				AST root = _t;
				match(_t,201);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 202:
			{
				AST root = _t;
				match(_t,202);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 203:
			{
				AST root = _t;
				match(_t,203);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 204:
			{
				AST root = _t;
				match(_t,204);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 205:
			{
				AST root = _t;
				match(_t,205);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 206:
			{
				AST root = _t;
				match(_t,206);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 207:
			{
				AST root = _t;
				match(_t,207);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 208:
			{
				AST root = _t;
				match(_t,208);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 209:
			{
				AST root = _t;
				match(_t,209);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 210:
			{
				AST root = _t;
				match(_t,210);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 211:
			{
				AST root = _t;
				match(_t,211);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 212:
			{
				AST root = _t;
				match(_t,212);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 213:
			{
				AST root = _t;
				match(_t,213);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 214:
			{
				AST root = _t;
				match(_t,214);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 215:
			{
				AST root = _t;
				match(_t,215);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 464:
			{
				AST root = _t;
				match(_t,464);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void unary_expr(AST _t) throws RecognitionException {
		
		AST unary_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			// Each of the unary operator types 216..221 takes exactly one expr child.
			if (_t == null) {_t = ASTNULL;}
			switch ( _t.getType()) {
			case 216:
			{
				AST root = _t;
				match(_t,216);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 217:
			{
				AST root = _t;
				match(_t,217);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 218:
			{
				AST root = _t;
				match(_t,218);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 219:
			{
				AST root = _t;
				match(_t,219);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 220:
			{
				AST root = _t;
				match(_t,220);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			case 221:
			{
				AST root = _t;
				match(_t,221);
				_t = _t.getFirstChild();
				expr(_t);
				_t = _retTree;
				_t = root;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void primitive_expr(AST _t) throws RecognitionException {
		
		AST primitive_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t == null) {_t = ASTNULL;}
			// This is only a dispatcher. It matches no node itself and passes _t unchanged to the
			// sub-rule chosen by the root type. That sub-rule sets _retTree, and this method
			// copies it back out.
			switch ( _t.getType()) {
			case 189:
			{
				in_table_expr(_t);
				_t = _retTree;
				break;
			}
			case 222:
			{
				paren_expr(_t);
				_t = _retTree;
				break;
			}
			// Several token types share one sub-rule, which must itself accept each of them at the
			// root.
			case 223:
			case 224:
			case 225:
			{
				field_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 226:
			{
				port_access_expr(_t);
				_t = _retTree;
				break;
			}
			case 227:
			case 228:
			case 229:
			case 230:
			case 231:
			case 232:
			case 233:
			case 234:
			case 235:
			case 236:
			case 237:
			case 238:
			case 239:
			case 240:
			case 241:
			case 242:
			// Types 266 and 507 lie outside the 227..242 block, but they are also walked as method
			// invocations.
			case 266:
			case 507:
			{
				method_invocation(_t);
				_t = _retTree;
				break;
			}
			case 243:
			{
				list_index_expr(_t);
				_t = _retTree;
				break;
			}
			case 244:
			{
				list_range_expr(_t);
				_t = _retTree;
				break;
			}
			case 245:
			{
				list_concat_expr(_t);
				_t = _retTree;
				break;
			}
			case 246:
			{
				bit_slice_expr(_t);
				_t = _retTree;
				break;
			}
			case 251:
			{
				bit_concat_expr(_t);
				_t = _retTree;
				break;
			}
			case 252:
			{
				range_expr(_t);
				_t = _retTree;
				break;
			}
			case 256:
			{
				new_expr(_t);
				_t = _retTree;
				break;
			}
			case 259:
			{
				now_expr(_t);
				_t = _retTree;
				break;
			}
			case 260:
			{
				evaluate_expr(_t);
				_t = _retTree;
				break;
			}
			case 261:
			case 262:
			{
				is_a_expr(_t);
				_t = _retTree;
				break;
			}
			case 263:
			{
				all_values_expr(_t);
				_t = _retTree;
				break;
			}
			case 264:
			{
				set_of_values_expr(_t);
				_t = _retTree;
				break;
			}
			case 265:
			{
				get_all_units_expr(_t);
				_t = _retTree;
				break;
			}
			case 267:
			{
				for_each_expr(_t);
				_t = _retTree;
				break;
			}
			case 268:
			{
				gen_before_expr(_t);
				_t = _retTree;
				break;
			}
			case 269:
			{
				select_expr(_t);
				_t = _retTree;
				break;
			}
			case 277:
			{
				soft_expr(_t);
				_t = _retTree;
				break;
			}
			case 278:
			{
				all_of_expr(_t);
				_t = _retTree;
				break;
			}
			case 279:
			case 280:
			case 281:
			case 282:
			case 283:
			case 284:
			case 285:
			case 286:
			{
				time_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 287:
			{
				match_term_expr(_t);
				_t = _retTree;
				break;
			}
			case 288:
			{
				from_expr(_t);
				_t = _retTree;
				break;
			}
			case 319:
			{
				first_then_expr(_t);
				_t = _retTree;
				break;
			}
			case 320:
			{
				each_starting_from_expr(_t);
				_t = _retTree;
				break;
			}
			case 321:
			{
				type_is_expr(_t);
				_t = _retTree;
				break;
			}
			case 322:
			{
				type_list_dim_expr(_t);
				_t = _retTree;
				break;
			}
			case 323:
			{
				type_bit_size_expr(_t);
				_t = _retTree;
				break;
			}
			case 416:
			{
				field_type_constraint_expr(_t);
				_t = _retTree;
				break;
			}
			case 417:
			{
				property_type_constraint_expr(_t);
				_t = _retTree;
				break;
			}
			case 497:
			{
				sdl_default_expr(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}

	
	public final void each_line_in_file_expr(AST _t) throws RecognitionException {
		
		AST each_line_in_file_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST root = _t;
			match(_t,292);
			// The single expr child is required. The loop body that the name suggests does not
			// appear under this node.
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = root;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if(inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
			throw ex;
			}
		}
		_retTree = _t;
	}


  private static final String CURRENT_ITEM_VARIABLE_DOC = "Variable referring to the current item.";


  // ////////////////////////////////////////////////////////////////////////////
  // - - - literal_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void literal_expr(AST _t) throws RecognitionException {

    // The incoming node is captured with ASTNULL mapped to null. Nothing in this method reads it
    // afterwards.
    AST literal_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      // ANTLR uses the ASTNULL sentinel in place of null so that getType() can be called at the
      // end of a sibling list. An exhausted list then falls into the default branch instead of
      // throwing NullPointerException.
      if (_t==null) _t=ASTNULL;
      // This accepts exactly one leaf node whose type lies in 294..317, excluding 298. Any other
      // type, including ASTNULL at the end of a list, raises NoViableAlt. Adding a literal kind
      // means adding a case here.
      switch ( _t.getType()) {
      case 294: {
        match(_t,294);
        _t = _t.getNextSibling();
        break;
      }
      case 295: {
        match(_t,295);
        _t = _t.getNextSibling();
        break;
      }
      case 296: {
        match(_t,296);
        _t = _t.getNextSibling();
        break;
      }
      case 297: {
        match(_t,297);
        _t = _t.getNextSibling();
        break;
      }
      case 299: {
        match(_t,299);
        _t = _t.getNextSibling();
        break;
      }
      case 300: {
        match(_t,300);
        _t = _t.getNextSibling();
        break;
      }
      case 301: {
        match(_t,301);
        _t = _t.getNextSibling();
        break;
      }
      case 302: {
        match(_t,302);
        _t = _t.getNextSibling();
        break;
      }
      case 303: {
        match(_t,303);
        _t = _t.getNextSibling();
        break;
      }
      case 304: {
        match(_t,304);
        _t = _t.getNextSibling();
        break;
      }
      case 305: {
        match(_t,305);
        _t = _t.getNextSibling();
        break;
      }
      case 306: {
        match(_t,306);
        _t = _t.getNextSibling();
        break;
      }
      case 307: {
        match(_t,307);
        _t = _t.getNextSibling();
        break;
      }
      case 308: {
        match(_t,308);
        _t = _t.getNextSibling();
        break;
      }
      case 309: {
        match(_t,309);
        _t = _t.getNextSibling();
        break;
      }
      case 310: {
        match(_t,310);
        _t = _t.getNextSibling();
        break;
      }
      case 311: {
        match(_t,311);
        _t = _t.getNextSibling();
        break;
      }
      case 312: {
        match(_t,312);
        _t = _t.getNextSibling();
        break;
      }
      case 313: {
        match(_t,313);
        _t = _t.getNextSibling();
        break;
      }
      case 314: {
        match(_t,314);
        _t = _t.getNextSibling();
        break;
      }
      case 315: {
        match(_t,315);
        _t = _t.getNextSibling();
        break;
      }
      case 316: {
        match(_t,316);
        _t = _t.getNextSibling();
        break;
      }
      case 317: {
        match(_t,317);
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    }
    catch (RecognitionException ex) {
      // While inputState.guessing() is nonzero a syntactic predicate is being tried, so the
      // exception is rethrown to let the predicate fail and the caller try another alternative.
      // Reporting it here would print errors for alternatives that are simply rejected.
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      // Recovery skips the offending node and continues at its sibling, so one bad node does not
      // abort the whole walk. If a failure happens inside a subtree, _t may still point into that
      // subtree, and the walk resumes there.
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        // This is the hook for running code once the subtree has been visited. It is always null
        // here, so nothing runs, but because it sits in finally it would also run when recovery
        // happened or when an exception is rethrown during guessing.
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - deprecated_tick_id - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void deprecated_tick_id(AST _t) throws RecognitionException {

    AST deprecated_tick_id_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      // The root is saved so that, after its children are walked, the walker can return to it and
      // step to its sibling. Every tree-shaped rule below follows this same save, descend and
      // restore pattern.
      AST __t2849 = _t;
      match(_t,318);
      _t = _t.getFirstChild();
      {
      // The counter turns the loop into a one-or-more repetition. Zero type-293 children is an
      // error, while any later non-293 node ends the list.
      int _cnt2848=0;
      _loop2848:
      do {
        if (_t==null) _t=ASTNULL;
        if (_t.getType()==293) {
          identifier(_t);
          _t = _retTree;
        }
        else {
          // With no identifier matched yet this throws, so a 318 node with no children fails.
          // After at least one identifier it is a normal exit. Any remaining non-identifier
          // children are left unchecked, because the walker returns to the saved root.
          if ( _cnt2848>=1 ) { break _loop2848; } else {throw getNoViableAltException(_t);}
        }
        
        _cnt2848++;
      } while (true);
      }
      _t = __t2849;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - as_computed_replacement_term - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void as_computed_replacement_term(AST _t) throws RecognitionException {

    AST as_computed_replacement_term_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      // A single leaf of type 369 with no children. The whole subtree is skipped by moving to the
      // next sibling.
      match(_t,369);
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - paren_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void paren_expr(AST _t) throws RecognitionException {

    AST paren_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2867 = _t;
      match(_t,222);
      _t = _t.getFirstChild();
      // Exactly one expr child, the parenthesized expression.
      expr(_t);
      _t = _retTree;
      _t = __t2867;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - list_index_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void list_index_expr(AST _t) throws RecognitionException {

    AST list_index_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2859 = _t;
      match(_t,243);
      _t = _t.getFirstChild();
      // There are two expr children in order. The first is the list and the second is the index.
      expr(_t);
      _t = _retTree;
      expr(_t);
      _t = _retTree;
      _t = __t2859;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - list_range_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void list_range_expr(AST _t) throws RecognitionException {

    AST list_range_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2861 = _t;
      match(_t,244);
      _t = _t.getFirstChild();
      // The expr child is the list and the range child gives the bounds.
      expr(_t);
      _t = _retTree;
      range(_t);
      _t = _retTree;
      _t = __t2861;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - bit_concat_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void bit_concat_expr(AST _t) throws RecognitionException {

    AST bit_concat_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2871 = _t;
      match(_t,251);
      _t = _t.getFirstChild();
      {
      _loop2873:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_tokenSet_5.member(_t.getType()))) {
          expr(_t);
          _t = _retTree;
        }
        else {
          break _loop2873;
        }
      } while (true);
      }
      _t = __t2871;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - range_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void range_expr(AST _t) throws RecognitionException {

    AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2878 = _t;
      match(_t,252);
      _t = _t.getFirstChild();
      {
      int _cnt2880=0;
      // This is one-or-more range_element children, each recognized by _tokenSet_11. A 252 node
      // with no such child throws NoViableAlt.
      _loop2880:
      do {
        if (_t==null) _t=ASTNULL;
        if ((_tokenSet_11.member(_t.getType()))) {
          range_element(_t);
          _t = _retTree;
        }
        else {
          if ( _cnt2880>=1 ) { break _loop2880; } else {throw getNoViableAltException(_t);}
        }
        
        _cnt2880++;
      } while (true);
      }
      // After the elements comes an optional sdl_range_units child of type 496. Type 3 is ANTLR's
      // end-of-file type, which an ASTNULL sentinel reports, so case 3 means there are no more
      // children. Any other trailing child is an error.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 3:
      {
        break;
      }
      case 496: {
        sdl_range_units(_t);
        _t = _retTree;
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      _t = __t2878;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - evaluate_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void evaluate_expr(AST _t) throws RecognitionException {

    AST evaluate_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2884 = _t;
      match(_t,260);
      _t = _t.getFirstChild();
      type(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      // The identifier after the type is optional. Type 100 is taken as the start of action_block
      // and matches nothing here, so the following action_block call sees that same node.
      switch ( _t.getType()) {
      case 293:
      {
        identifier(_t);
        _t = _retTree;
        break;
      }
      case 100:
      {
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      action_block(_t);
      _t = _retTree;
      _t = __t2884;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - now_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void now_expr(AST _t) throws RecognitionException {

    AST now_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2889 = _t;
      // Exactly one event child.
      match(_t,259);
      _t = _t.getFirstChild();
      event(_t);
      _t = _retTree;
      _t = __t2889;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - gen_before_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void gen_before_expr(AST _t) throws RecognitionException {

    AST gen_before_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2893 = _t;
      // There are two expr_list children in order. Neither may be missing, because both calls
      // consume a node.
      match(_t,268);
      _t = _t.getFirstChild();
      expr_list(_t);
      _t = _retTree;
      expr_list(_t);
      _t = _retTree;
      _t = __t2893;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - select_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void select_expr(AST _t) throws RecognitionException {

    AST select_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2897 = _t;
      // Exactly one selection_list child.
      match(_t,269);
      _t = _t.getFirstChild();
      selection_list(_t);
      _t = _retTree;
      _t = __t2897;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - soft_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void soft_expr(AST _t) throws RecognitionException {

    AST soft_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2915 = _t;
      // Exactly one expr child.
      match(_t,277);
      _t = _t.getFirstChild();
      expr(_t);
      _t = _retTree;
      _t = __t2915;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - all_of_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void all_of_expr(AST _t) throws RecognitionException {

    AST all_of_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2924 = _t;
      // Exactly one expr_list child.
      match(_t,278);
      _t = _t.getFirstChild();
      expr_list(_t);
      _t = _retTree;
      _t = __t2924;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - time_unit_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void time_unit_expr(AST _t) throws RecognitionException {

    AST time_unit_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      if (_t==null) _t=ASTNULL;
      // The eight node types 279..286 share one shape: a root with a single expr child. They
      // differ only by node type, and any other type throws.
      switch ( _t.getType()) {
      case 279:
      {
        AST __t2926 = _t;
        match(_t,279);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2926;
        _t = _t.getNextSibling();
        break;
      }
      case 280:
      {
        AST __t2927 = _t;
        match(_t,280);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2927;
        _t = _t.getNextSibling();
        break;
      }
      case 281:
      {
        AST __t2928 = _t;
        match(_t,281);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2928;
        _t = _t.getNextSibling();
        break;
      }
      case 282:
      {
        AST __t2929 = _t;
        match(_t,282);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2929;
        _t = _t.getNextSibling();
        break;
      }
      case 283:
      {
        AST __t2930 = _t;
        match(_t,283);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2930;
        _t = _t.getNextSibling();
        break;
      }
      case 284:
      {
        AST __t2931 = _t;
        match(_t,284);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2931;
        _t = _t.getNextSibling();
        break;
      }
      case 285:
      {
        AST __t2932 = _t;
        match(_t,285);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2932;
        _t = _t.getNextSibling();
        break;
      }
      case 286:
      {
        AST __t2933 = _t;
        match(_t,286);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2933;
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - match_term_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void match_term_expr(AST _t) throws RecognitionException {

    AST match_term_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2937 = _t;
      // The root must hold exactly a single 295 leaf as its first child, which is one of the
      // literal kinds accepted by literal_expr. Further children are not checked.
      match(_t,287);
      _t = _t.getFirstChild();
      match(_t,295);
      _t = _t.getNextSibling();
      _t = __t2937;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - from_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void from_expr(AST _t) throws RecognitionException {

    AST from_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2940 = _t;
      // The children are a leading expr, then one required clause of type 289 or 290, then an
      // optional clause of type 291. Each clause wraps a single expr.
      match(_t,288);
      _t = _t.getFirstChild();
      expr(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 289:
      {
        AST __t2942 = _t;
        match(_t,289);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2942;
        _t = _t.getNextSibling();
        break;
      }
      case 290:
      {
        AST __t2943 = _t;
        match(_t,290);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2943;
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      // Type 3 here means the sentinel reached the end of the child list, so the 291 clause was
      // absent.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 291:
      {
        AST __t2945 = _t;
        match(_t,291);
        _t = _t.getFirstChild();
        expr(_t);
        _t = _retTree;
        _t = __t2945;
        _t = _t.getNextSibling();
        break;
      }
      case 3:
      {
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      _t = __t2940;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - first_then_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void first_then_expr(AST _t) throws RecognitionException {

    AST first_then_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2952 = _t;
      // The action_block comes first and the expr second, and that order is fixed by the tree.
      match(_t,319);
      _t = _t.getFirstChild();
      action_block(_t);
      _t = _retTree;
      expr(_t);
      _t = _retTree;
      _t = __t2952;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - in_table_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void in_table_expr(AST _t) throws RecognitionException {

    AST in_table_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2954 = _t;
      match(_t,189);
      _t = _t.getFirstChild();
      // There is an optional 197 marker leaf. Types 185, 186 and 187 are the nodes with which
      // expr_list may begin, so they are left unconsumed for it. Any other leading type throws.
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 185:
      case 186:
      case 187:
      {
        break;
      }
      case 197:
      {
        match(_t,197);
        _t = _t.getNextSibling();
        break;
      }
      default: {
        throw getNoViableAltException(_t);
      }
      }
      // The expr_list comes first, then in_table_rows, in that fixed order.
      expr_list(_t);
      _t = _retTree;
      in_table_rows(_t);
      _t = _retTree;
      _t = __t2954;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - each_starting_from_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void each_starting_from_expr(AST _t) throws RecognitionException {

    AST each_starting_from_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2964 = _t;
      // There is a type child followed by an expr child.
      match(_t,320);
      _t = _t.getFirstChild();
      type(_t);
      _t = _retTree;
      expr(_t);
      _t = _retTree;
      _t = __t2964;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - type_is_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void type_is_expr(AST _t) throws RecognitionException {

    AST type_is_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2966 = _t;
      // There is an identifier child followed by a type child.
      match(_t,321);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      type(_t);
      _t = _retTree;
      _t = __t2966;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


  // ////////////////////////////////////////////////////////////////////////////
  // - - - type_list_dim_expr - - -
  // ////////////////////////////////////////////////////////////////////////////
  public final void type_list_dim_expr(AST _t) throws RecognitionException {

    AST type_list_dim_expr_AST_in = (_t == ASTNULL) ? null : _t;
    Runnable subTreeParsedCallback = null;

    try {      // for error handling
      AST __t2971 = _t;
      // Exactly one type child.
      match(_t,322);
      _t = _t.getFirstChild();
      type(_t);
      _t = _retTree;
      _t = __t2971;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if( 0 != inputState.guessing() )
        throw ex;
      reportError(ex);
      if (_t != null) {_t = _t.getNextSibling();}
    }
    finally  {
        if( null != subTreeParsedCallback ) {
            subTreeParsedCallback.run();
        }
    }
    _retTree = _t;
  }


	/**
	 * Matches a node of type 323 whose only child is a type; on success the cursor moves to the
	 * sibling after that whole subtree.
	 */
	public final void type_bit_size_expr(AST _t) throws RecognitionException {
		
		AST type_bit_size_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			// The subtree root is saved so that, after the children are walked, the cursor can
			// step over the whole subtree instead of staying inside it.
			AST __t323 = _t;
			match(_t,323);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			_t = __t323;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			// While guessing (syntactic predicate), errors must reach the caller so it can try
			// another alternative; reporting here would end the guess.
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			// Recovery skips the offending node so the caller keeps walking its siblings; a null
			// cursor has nothing left to skip.
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			// exEntry is never assigned in these methods, so this hook never runs here.
			if (exEntry != null) {
				exEntry.run();
			}
		}
		// Callers read the advanced position from _retTree, not from a return value.
		_retTree = _t;
	}

	
	public final void sdl_default_expr(AST _t) throws RecognitionException {
		
		AST sdl_default_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t497 = _t;
			match(_t,497);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t497;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Walks row entries in any order and number, including none; the loop stops at the first child
	 * that is neither an expression list (185 to 187) nor a user-defined row (510).
	 */
	public final void in_table_rows(AST _t) throws RecognitionException {
		
		AST in_table_rows_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t190 = _t;
			match(_t,190);
			_t = _t.getFirstChild();
			{
				_loop191:
				do {
					// Null means no more children; turning it into ASTNULL lets getType() fall
					// through to the exit branch instead of throwing a NullPointerException.
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 185:
					case 186:
					case 187:
					{
						expr_list(_t);
						_t = _retTree;
						break;
					}
					case 510:
					{
						user_defined_table_rows(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						break _loop191;
					}
					}
				} while (true);
			}
			_t = __t190;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Three call shapes: 238 has a receiver expression, 239 has a type as receiver, and 240 has no
	 * receiver. Any other node type is an error.
	 */
	public final void method_access_expr(AST _t) throws RecognitionException {
		
		AST method_access_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 238:
			{
				AST __t238 = _t;
				match(_t,238);
				_t = _t.getFirstChild();
				AST receiver = _t;
				expr(_t);
				_t = _retTree;
				calledOn = receiver;
				method_invocation_expr(_t);
				calledOn = null;
				_t = _retTree;
				_t = __t238;
				_t = _t.getNextSibling();
				break;
			}
			case 239:
			{
				AST __t239 = _t;
				match(_t,239);
				_t = _t.getFirstChild();
				type(_t);
				_t = _retTree;
				method_invocation_expr(_t);
				_t = _retTree;
				_t = __t239;
				_t = _t.getNextSibling();
				break;
			}
			case 240:
			{
				AST __t240 = _t;
				match(_t,240);
				_t = _t.getFirstChild();
				method_invocation_expr(_t);
				_t = _retTree;
				_t = __t240;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void method_port_invocation_expr(AST _t) throws RecognitionException {
		
		AST method_port_invocation_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t241 = _t;
			match(_t,241);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			expr_list(_t);
			_t = _retTree;
			_t = __t241;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Node 242 must hold a single 297 node followed by an argument list; the 297 node is only
	 * matched, not walked into.
	 */
	public final void hdl_method_invocation_expr(AST _t) throws RecognitionException {
		
		AST hdl_method_invocation_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t242 = _t;
			match(_t,242);
			_t = _t.getFirstChild();
			match(_t,297);
			_t = _t.getNextSibling();
			expr_list(_t);
			_t = _retTree;
			_t = __t242;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Dispatches on the node type to the rule that owns it; each case consumes exactly one
	 * subtree, and an unknown type raises NoViableAlt.
	 */
	public final void special_method_invocation_expr(AST _t) throws RecognitionException {
		
		AST special_method_invocation_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 230:
			{
				type_expr(_t);
				_t = _retTree;
				break;
			}
			case 228:
			{
				in_sequence_expr(_t);
				_t = _retTree;
				break;
			}
			case 229:
			{
				in_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 231:
			{
				read_only_expr(_t);
				_t = _retTree;
				break;
			}
			case 234:
			{
				get_enclosing_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 232:
			{
				value_expr(_t);
				_t = _retTree;
				break;
			}
			case 233:
			{
				deep_copy_expr(_t);
				_t = _retTree;
				break;
			}
			case 235:
			{
				try_enclosing_unit_expr(_t);
				_t = _retTree;
				break;
			}
			case 236:
			{
				as_a_expr(_t);
				_t = _retTree;
				break;
			}
			case 237:
			{
				is_attr_set_expr(_t);
				_t = _retTree;
				break;
			}
			case 266:
			{
				bind_expr(_t);
				_t = _retTree;
				break;
			}
			case 507:
			{
				sdl_get_sub_scenarios_of_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void is_attr_set_expr(AST _t) throws RecognitionException {
		
		AST is_attr_set_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t237 = _t;
			match(_t,237);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t237;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Shares its shape with type_bit_size_expr: one type child under its own root, 507.
	 */
	public final void sdl_get_sub_scenarios_of_type(AST _t) throws RecognitionException {
		
		AST sdl_get_sub_scenarios_of_type_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t507 = _t;
			match(_t,507);
			_t = _t.getFirstChild();
			type(_t);
			_t = _retTree;
			_t = __t507;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void slice_left_bound(AST _t) throws RecognitionException {
		
		AST slice_left_bound_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t248 = _t;
			match(_t,248);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t248;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void slice_right_bound(AST _t) throws RecognitionException {
		
		AST slice_right_bound_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t249 = _t;
			match(_t,249);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t249;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void slice_type(AST _t) throws RecognitionException {
		
		AST slice_type_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t250 = _t;
			match(_t,250);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t250;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void sdl_range_units(AST _t) throws RecognitionException {
		
		AST sdl_range_units_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t496 = _t;
			match(_t,496);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			_t = __t496;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	public final void new_type(AST _t) throws RecognitionException {
		
		AST new_type_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			{
				AST __t257 = _t;
				match(_t,257);
				_t = _t.getFirstChild();
				type(_t);
				_t = _retTree;
				_t = __t257;
				_t = _t.getNextSibling();
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * The list may be empty; only 271 children are taken as selections, and the first other node
	 * ends the walk.
	 */
	public final void selection_list(AST _t) throws RecognitionException {
		
		AST selection_list_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t270 = _t;
			match(_t,270);
			_t = _t.getFirstChild();
			{
				_loop272:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==271)) {
						selection(_t);
						_t = _retTree;
					}
					else {
						break _loop272;
					}
					
				} while (true);
			}
			_t = __t270;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * A selection is an expression followed by exactly one more element, which is either another
	 * expression or one of the single-node markers 272 to 276.
	 */
	public final void selection(AST _t) throws RecognitionException {
		
		AST selection_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t271 = _t;
			match(_t,271);
			_t = _t.getFirstChild();
			expr(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// These are the node types that can start an expression; this list must match the
				// cases accepted by expr, or valid selections will fail with NoViableAlt.
				case 183:
				case 184:
				case 188:
				case 189:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 199:
				case 200:
				case 201:
				case 202:
				case 203:
				case 204:
				case 205:
				case 206:
				case 207:
				case 208:
				case 209:
				case 210:
				case 211:
				case 212:
				case 213:
				case 214:
				case 215:
				case 216:
				case 217:
				case 218:
				case 219:
				case 220:
				case 221:
				case 222:
				case 223:
				case 224:
				case 225:
				case 226:
				case 227:
				case 228:
				case 229:
				case 230:
				case 231:
				case 232:
				case 233:
				case 234:
				case 235:
				case 236:
				case 237:
				case 238:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 245:
				case 246:
				case 251:
				case 252:
				case 256:
				case 259:
				case 260:
				case 261:
				case 262:
				case 263:
				case 264:
				case 265:
				case 266:
				case 267:
				case 268:
				case 269:
				case 277:
				case 278:
				case 279:
				case 280:
				case 281:
				case 282:
				case 283:
				case 284:
				case 285:
				case 286:
				case 287:
				case 288:
				case 292:
				case 293:
				case 294:
				case 295:
				case 296:
				case 297:
				case 298:
				case 299:
				case 300:
				case 301:
				case 302:
				case 303:
				case 304:
				case 305:
				case 306:
				case 307:
				case 308:
				case 309:
				case 310:
				case 311:
				case 312:
				case 313:
				case 314:
				case 315:
				case 316:
				case 317:
				case 318:
				case 319:
				case 320:
				case 321:
				case 322:
				case 323:
				case 369:
				case 411:
				case 416:
				case 417:
				case 464:
				case 497:
				case 506:
				case 507:
				{
					expr(_t);
					_t = _retTree;
					break;
				}
				// The markers 272 to 276 are leaf nodes, so matching them is enough; no child is
				// walked.
				case 272:
				{
					match(_t,272);
					_t = _t.getNextSibling();
					break;
				}
				case 273:
				{
					match(_t,273);
					_t = _t.getNextSibling();
					break;
				}
				case 274:
				{
					match(_t,274);
					_t = _t.getNextSibling();
					break;
				}
				case 275:
				{
					match(_t,275);
					_t = _t.getNextSibling();
					break;
				}
				case 276:
				{
					match(_t,276);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t271;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * Has a name and a replacement term list, then an optional type.
	 */
	public final void user_defined_type(AST _t) throws RecognitionException {
		
		AST user_defined_type_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			AST __t324 = _t;
			match(_t,324);
			_t = _t.getFirstChild();
			define_name(_t);
			_t = _retTree;
			replacement_term_list(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					type(_t);
					_t = _retTree;
					break;
				}
				// Type 3 is the end-of-tree token; it shows up as ASTNULL when the children run
				// out, so here the optional type is simply missing.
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
			_t = __t324;
			_t = _t.getNextSibling();
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * A scalar type is either a bare identifier (293), an enum item list (35), a sized form (326)
	 * or a ranged form (327); 326 and 327 recurse on their base type.
	 */
	public final void scalar_type(AST _t) throws RecognitionException {
		
		AST scalar_type_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 35:
			{
				enum_item_list(_t);
				_t = _retTree;
				break;
			}
			case 326:
			{
				AST __t326 = _t;
				match(_t,326);
				_t = _t.getFirstChild();
				{
					// The base of a sized or ranged type may itself be sized or ranged, so nesting
					// such as a sized ranged type is walked through recursion.
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 35:
					case 293:
					case 326:
					case 327:
					{
						scalar_type(_t);
						_t = _retTree;
						break;
					}
					case 409:
					{
						qualified_type(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				// For 326, the width unit must come before the width size; a swapped order is
				// rejected by these sub-rules.
				width_unit(_t);
				_t = _retTree;
				width_size(_t);
				_t = _retTree;
				_t = __t326;
				_t = _t.getNextSibling();
				break;
			}
			case 327:
			{
				AST __t327 = _t;
				match(_t,327);
				_t = _t.getFirstChild();
				{
					if (_t == null) _t = ASTNULL;
					switch ( _t.getType()) {
					case 35:
					case 293:
					case 326:
					case 327:
					{
						scalar_type(_t);
						_t = _retTree;
						break;
					}
					case 409:
					{
						qualified_type(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				{
					// At least one range element is required; _cnt330 counts them so that an empty
					// range list raises NoViableAlt rather than being accepted.
					int _cnt330=0;
					_loop330:
					do {
						if (_t == null) _t = ASTNULL;
						// _tokenSet_11 holds the node types that can start a range element; it is
						// built once, statically.
						if ((_tokenSet_11.member(_t.getType()))) {
							range_element(_t);
							_t = _retTree;
						}
						else {
							if ( _cnt330>=1 ) { break _loop330; } else {throw getNoViableAltException(_t);}
						}
						
						_cnt330++;
					} while (true);
				}
				_t = __t327;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}

	
	/**
	 * One or more 40 qualifiers come first, followed by the base struct: an identifier, a
	 * qualified type, a template instance, or the bare 410 node.
	 */
	public final void struct_subtype(AST _t) throws RecognitionException {
		
		AST struct_subtype_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable exEntry = null;
		try {      // for error handling
			{
				int _cnt336=0;
				_loop336:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==40)) {
						struct_qualifier(_t);
						_t = _retTree;
					}
					else {
						// A subtype with zero qualifiers is rejected; after at least one
						// qualifier, any other node ends the loop.
						if ( _cnt336>=1 ) { break _loop336; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt336++;
				} while (true);
			}
			// The loop leaves the cursor on the first non-qualifier, which may be null once the
			// children are used up, so the cursor is normalised again before the switch.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case 293:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case 409:
			{
				qualified_type(_t);
				_t = _retTree;
				break;
			}
			case 412:
			{
				template_instance(_t);
				_t = _retTree;
				break;
			}
			case 410:
			{
				match(_t,410);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch ( RecognitionException ex ) {
			if(inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally {
			if (exEntry != null) {
				exEntry.run();
			}
		}
		_retTree = _t;
	}


	public final void port_type(AST r) throws RecognitionException {
		// ASTNULL stands in for a missing node so getType() can be called without a null check;
		// the input copy maps it back to null.
		AST port_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			if (r==null) r=ASTNULL;
			{
				// Each alternative is a subtree rooted at one of 331 to 337; any other root type
				// is rejected as no viable alternative.
				switch ( r.getType()) {
				case 331:
				{
					AST __t2 = r;
					match(r,331);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						// The direction child is optional: 92 to 94 consume it, while a token that
						// can start a type leaves r in place for type(r).
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						case 35:
						case 40:
						case 293:
						case 324:
						case 325:
						case 326:
						case 327:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 337:
						case 338:
						case 379:
						case 409:
						case 410:
						case 412:
						case 418:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					// type(r) must come after the optional direction, since the direction is
					// consumed first and type starts at the next sibling.
					type(r);
					AST tmp3_AST_in = _retTree;
					// Restoring the saved root and stepping to its sibling skips the whole subtree
					// whatever type() consumed.
					r = __t2;
					r = r.getNextSibling();
					break;
				}
				case 332:
				{
					AST __t3 = r;
					match(r,332);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						case 35:
						case 40:
						case 293:
						case 324:
						case 325:
						case 326:
						case 327:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 337:
						case 338:
						case 379:
						case 409:
						case 410:
						case 412:
						case 418:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp5_AST_in = _retTree;
					r = __t3;
					r = r.getNextSibling();
					break;
				}
				case 333:
				{
					AST __t4 = r;
					match(r,333);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						case 35:
						case 40:
						case 293:
						case 324:
						case 325:
						case 326:
						case 327:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 337:
						case 338:
						case 379:
						case 409:
						case 410:
						case 412:
						case 418:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp7_AST_in = _retTree;
					r = __t4;
					r = r.getNextSibling();
					break;
				}
				case 334:
				{
					AST __t5 = r;
					match(r,334);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						case 35:
						case 40:
						case 293:
						case 324:
						case 325:
						case 326:
						case 327:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 337:
						case 338:
						case 379:
						case 409:
						case 410:
						case 412:
						case 418:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp9_AST_in = _retTree;
					r = __t5;
					r = r.getNextSibling();
					break;
				}
				case 335:
				{
					AST __t9 = r;
					match(r,335);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						// Under 335 the only allowed child is an optional direction; an empty
						// child list arrives as ASTNULL and is accepted.
						case NULL_TREE_LOOKAHEAD:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					// Any children after the direction are not checked; the walk resumes at the
					// root's sibling.
					r = __t9;
					r = r.getNextSibling();
					break;
				}
				case 336:
				{
					AST __t8 = r;
					match(r,336);
					r = r.getFirstChild();
					// Under 336 there is no direction: an identifier and then a type are both
					// required.
					identifier(r);
					r = _retTree;
					type(r);
					AST tmp15_AST_in = _retTree;
					r = __t8;
					r = r.getNextSibling();
					break;
				}
				case 337:
				{
					AST __t10 = r;
					match(r,337);
					r = r.getFirstChild();
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 92:
						case 93:
						case 94:
						{
							direction(r);
							r = _retTree;
							break;
						}
						case 35:
						case 40:
						case 293:
						case 324:
						case 325:
						case 326:
						case 327:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 337:
						case 338:
						case 379:
						case 409:
						case 410:
						case 412:
						case 418:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					type(r);
					AST tmp18_AST_in = _retTree;
					r = __t10;
					r = r.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			// Only when not guessing is the error reported and the walk moved past the bad node;
			// during a syntactic predicate the exception must propagate so the guess fails.
			if (inputState.guessing() == 0) {
				reportError(ex);
				// r is null only when the caller passed null, so the skip is guarded.
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			// i is never assigned, so this hook does nothing as the code stands.
			if (i != null) { i.run (); }
		}
		// Callers read _retTree right after the call; it must hold the position after this
		// subtree, or after the skipped node on error.
		_retTree = r;
	}


	public final void list_type(AST r) throws RecognitionException {
		AST list_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t12 = r;
			// The root must be token 338; a mismatch is reported through the catch below.
			match(r,338);
			r = r.getFirstChild();
			if (r==null) r=ASTNULL;
			{
				// An optional 339 key subtree may come before the element type; any other token
				// that can start a type skips the key.
				switch ( r.getType()) {
				case 35:
				case 40:
				case 293:
				case 324:
				case 325:
				case 326:
				case 327:
				case 331:
				case 332:
				case 333:
				case 334:
				case 335:
				case 336:
				case 337:
				case 338:
				case 379:
				case 409:
				case 410:
				case 412:
				case 418:
				{
					break;
				}
				case 339:
				{
					list_key(r);
					r = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
			// The element type is required and follows the key when one is present.
			type(r);
			AST tmp20_AST_in = _retTree;
			r = __t12;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}


	public final void qualified_type(AST r) throws RecognitionException {
		AST qualified_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t18 = r;
			// The root must be 409 with exactly two identifier children in order; only the first
			// result is used to advance.
			match(r,409);
			r = r.getFirstChild();
			identifier(r);
			r = _retTree;
			identifier(r);
			AST tmp22_AST_in = _retTree;
			r = __t18;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}


	public final void param_type(AST r) throws RecognitionException {
		AST param_type_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			// A 410 node is a leaf here: it is matched and its children, if any, are not visited.
			match(r,410);
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}


	public final void template_instance(AST r) throws RecognitionException {
		AST template_instance_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t21 = r;
			// The root must be 412; its first child is a plain identifier (293) or a qualified
			// type (409), followed by the template parameters.
			match(r,412);
			r = r.getFirstChild();
			if (r==null) r=ASTNULL;
			{
				switch ( r.getType()) {
				case 293:
				{
					identifier(r);
					r = _retTree;
					break;
				}
				case 409:
				{
					qualified_type(r);
					r = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
			template_parameters(r);
			AST tmp25_AST_in = _retTree;
			r = __t21;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}


	public final void list_key(AST r) throws RecognitionException {
		AST list_key_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			AST __t31 = r;
			// A 339 root holds one identifier child; anything after it is ignored when moving to
			// the sibling.
			match(r,339);
			r = r.getFirstChild();
			identifier(r);
			AST tmp27_AST_in = _retTree;
			r = __t31;
			r = r.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}


	public final void option(AST r) throws RecognitionException {
		AST option_AST_in = (r == ASTNULL) ? null : r;
		Runnable i = null;
		try {      // for error handling
			if (r==null) r=ASTNULL;
			{
				// An option is one of three subtrees: 386 takes a name and optional expression,
				// 387 a name and optional type, and 388 a run of ranges.
				switch ( r.getType()) {
				case 386:
				{
					AST __t96 = r;
					match(r,386);
					r = r.getFirstChild();
					identifier(r);
					r = _retTree;
					// An identifier with no following sibling becomes ASTNULL, which the
					// NULL_TREE_LOOKAHEAD case accepts as the value being left out.
					if (r==null) r=ASTNULL;
					{
						// These are the token types that can start an expression; any other token
						// after the name is rejected.
						switch ( r.getType()) {
						case 183:
						case 184:
						case 188:
						case 189:
						case 191:
						case 192:
						case 193:
						case 194:
						case 195:
						case 196:
						case 197:
						case 198:
						case 199:
						case 200:
						case 201:
						case 202:
						case 203:
						case 204:
						case 205:
						case 206:
						case 207:
						case 208:
						case 209:
						case 210:
						case 211:
						case 212:
						case 213:
						case 214:
						case 215:
						case 216:
						case 217:
						case 218:
						case 219:
						case 220:
						case 221:
						case 222:
						case 223:
						case 224:
						case 225:
						case 226:
						case 227:
						case 228:
						case 229:
						case 230:
						case 231:
						case 232:
						case 233:
						case 234:
						case 235:
						case 236:
						case 237:
						case 238:
						case 239:
						case 240:
						case 241:
						case 242:
						case 243:
						case 244:
						case 245:
						case 246:
						case 251:
						case 252:
						case 256:
						case 259:
						case 260:
						case 261:
						case 262:
						case 263:
						case 264:
						case 265:
						case 266:
						case 267:
						case 268:
						case 269:
						case 277:
						case 278:
						case 279:
						case 280:
						case 281:
						case 282:
						case 283:
						case 284:
						case 285:
						case 286:
						case 287:
						case 288:
						case 292:
						case 293:
						case 294:
						case 295:
						case 296:
						case 297:
						case 298:
						case 299:
						case 300:
						case 301:
						case 302:
						case 303:
						case 304:
						case 305:
						case 306:
						case 307:
						case 308:
						case 309:
						case 310:
						case 311:
						case 312:
						case 313:
						case 314:
						case 315:
						case 316:
						case 317:
						case 318:
						case 319:
						case 320:
						case 321:
						case 322:
						case 323:
						case 369:
						case 411:
						case 416:
						case 417:
						case 464:
						case 497:
						case 506:
						case 507:
						{
							expr(r);
							r = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					r = __t96;
					r = r.getNextSibling();
					break;
				}
				case 387:
				{
					AST __t97 = r;
					match(r,387);
					r = r.getFirstChild();
					identifier(r);
					r = _retTree;
					// The same optional-value pattern as 386, but the value must be a type.
					if (r==null) r=ASTNULL;
					{
						switch ( r.getType()) {
						case 35:
						case 40:
						case 293:
						case 324:
						case 325:
						case 326:
						case 327:
						case 331:
						case 332:
						case 333:
						case 334:
						case 335:
						case 336:
						case 337:
						case 338:
						case 379:
						case 409:
						case 410:
						case 412:
						case 418:
						{
							type(r);
							r = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(r);
						}
						}
					}
					r = __t97;
					r = r.getNextSibling();
					break;
				}
				case 388:
				{
					AST __t98 = r;
					match(r,388);
					r = r.getFirstChild();
					{
						// Zero or more range children are accepted; the loop stops at the first
						// node that is not 389, 419 or 420, including the end of the children.
						_loop99:
						for (;;) {
							if (r==null) r=ASTNULL;
							switch ( r.getType()) {
							case 389:
							case 419:
							case 420:
							{
								option_range(r);
								r = _retTree;
								break;
							}
							default:
							{
								break _loop99;
							}
							}
						}
					}
					// Children left after the ranges are skipped, not reported, since the walk
					// moves straight to the root's sibling.
					r = __t98;
					r = r.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(r);
				}
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (r!=null) {
					r = r.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		finally {
			if (i != null) { i.run (); }
		}
		_retTree = r;
	}

}
