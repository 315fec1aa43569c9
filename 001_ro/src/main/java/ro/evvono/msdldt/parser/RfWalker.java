package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.util.Stack;

import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.DVTCodeCommentsPreferences;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.msdldt.model.reflection.BlockKind;
import ro.evvono.msdldt.model.reflection.IRfClassType;
import ro.evvono.msdldt.model.reflection.RfAssociatedType;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfPackage;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.StructKind;
import ro.evvono.msdldt.model.reflection.semantic.SemanticUtils;

/**
 * Tree walker that builds the project model (actors, structs, scenarios,
 * modifiers and enums) from the MSDL AST of a file.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	/**
	 * Token sets are built once per class, so every walker instance shares the same bit sets.
	 */
	public static final BitSet tokenSet0 = new BitSet(mkTokenSet0());

	public static final BitSet tokenSet1 = new BitSet(mkTokenSet1());

	public static final BitSet tokenSet2 = new BitSet(mkTokenSet2());

	public static final BitSet tokenSet3 = new BitSet(mkTokenSet3());

	public static final BitSet tokenSet4 = new BitSet(mkTokenSet4());

	public static final BitSet tokenSet5 = new BitSet(mkTokenSet5());

	/**
	 * Same sentinel as SemanticWalker, so getAssociatedElement can treat an unresolved lookup as
	 * "no element".
	 */
	public final static RfNamedElement defaultElement = SemanticWalker.defaultElement;

	/** The project currently walked */
	private RfProject project;
	/** The file instance for AST (needed for comments creation) */
	private IDVTFileInstance fileInstance;
	/** The parser path of the walked file */
	private ParserPath parserPath;
	/** The scope on which we are currently walking */
	private RfDefElement currentScope;
	/** The index of the walked file */
	private int fileIndex;
	/** The file definition currently walked */
	private RfFileDef fileDef;
	/** Names joined in front of the inheritance conditions */
	private Stack<String> nameStack = new Stack<String>();
	/** The comment preferences */
	private DVTCodeCommentsPreferences commentPreferences = new DVTCodeCommentsPreferences();

	/**
	 * Creates the walker for the given file definition of the project.
	 */
	public RfWalker(RfProject project, IDVTFileInstance fileInstance, RfFileDef fileDef) {
		this.project = project;
		// Path and index are copied from fileDef so type resolution and base type registration all
		// refer to the same file.
		this.parserPath = fileDef.getParserPath();
		this.fileIndex = fileDef.getIndex();
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		// ANTLR uses tokenNames for error messages; without it, reported errors would show bare
		// token numbers.
		tokenNames = _tokenNames;
		// Declarations start in the file scope until setTransientScope moves currentScope into a
		// created element.
		currentScope = fileDef;
	}

	/**
	 * Sets the comment preferences for the walker.
	 * @param commentPreferences the comment preferences for this walker, or null for the defaults
	 */
	public final void setCommentPreferences(DVTCodeCommentsPreferences commentPreferences) {
		// Null is replaced by a fresh default instance, so commentPreferences is never null.
		this.commentPreferences = commentPreferences==null ? new DVTCodeCommentsPreferences() : commentPreferences;
	}

	/**
	 * Rethrows the given exception if it is a recognition error, otherwise logs it.
	 * 
	 * @param ex the exception to handle
	 * @throws RecognitionException
	 */
	public final void handleException(Exception ex) throws RecognitionException {
		// Recognition errors are rethrown so the rule's own handler can report them and skip the
		// node. Any other failure while building the model is only logged, so one bad declaration
		// does not stop the walk.
		if (ex instanceof RecognitionException) {
			throw (RecognitionException) ex;
		}
		DVTLogger.INSTANCE.logError(ex);
	}

	/**
	 * This method is called by ANTLR parser every time it encounters a RecognitionException.
	 * We simply log the error.
	 */
	public void reportError(RecognitionException ex) {
		DVTLogger.INSTANCE.logError(ex);
	}

	/**
	 * Creates the reference between the given AST node and the element
	 * referenced.
	 * 
	 * @param ast the ast node
	 * @param element the element to which we must reference the AST in model
	 */
	private final void addReference(AST ast, RfNamedElement element) {
		SemanticUtils.addReference(ast, element);
	}

	/**
	 * Returns the comment block of the walked file around the given lines.
	 * 
	 * @param startLineInfo
	 * @param startIncludeTrailingComment
	 * @param endLineInfo
	 * @param endIncludeTrailingComment
	 * @return The comment block
	 */
	public final CommentBlock getCommentBlock(LineInfo startLineInfo,
			int commentsFromLine, boolean startIncludeTrailingComment, LineInfo endLineInfo,
			boolean endIncludeTrailingComment) {
		// Only the line numbers are passed; the offsets in the LineInfo values are ignored here.
		return MSDLUtil.getCommentBlock(fileInstance, startLineInfo.line, commentsFromLine,
				startIncludeTrailingComment, endLineInfo.line, endIncludeTrailingComment);
	}

	/**
	 * Creates a line info from the line and offset of the given AST token.
	 * 
	 * @param ast the ast token to scan for line info
	 * @return the scanned line info.
	 */
	protected LineInfo getLineInfo(AST ast) {
		// The third field is -1 in both helpers and is never filled in this class.
		return new LineInfo(ast.getLine(), ast.getOffset(), -1);
	}

	/**
	 * Parses a line info from a "line:offset" meta string.
	 * 
	 * @param metaLineInfo the meta info scanned for line info
	 * @return the scanned line info
	 */
	protected final LineInfo parseLineInfo(String metaLineInfo) {
		if (metaLineInfo != null) {
			try {
				// With "12:4", line is 12 and offset is 4. If the colon is missing, indexOf
				// returns -1 and substring(0, -1) throws, so the error is logged and (-1, -1, -1)
				// is returned.
				int sep = metaLineInfo.indexOf(':');
				int line = Integer.parseInt(metaLineInfo.substring(0, sep));
				int offs = Integer.parseInt(metaLineInfo.substring(sep + 1));
				return new LineInfo(line, offs, -1);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		// A null meta string also ends here, giving a line info with every field -1.
		return new LineInfo(-1, -1, -1);
	}

	/**
	 * Sets the scope of the given container as transient scope of the given ASTs
	 * and makes it the current scope.
	 * 
	 * @param container the created element container
	 * @param forHighlightsAstToSetDefElement ast that gets the transient scope
	 * @param forHighlightsAstToAddImport ast that gets the transient scope and result
	 */
	private void setTransientScope(RfProject.ElementContainer container,
			AST forHighlightsAstToSetDefElement, AST forHighlightsAstToAddImport) {
		if (container == null) {
			return;
		}
		// currentScope changes only when the first AST is given. It is never restored by this
		// class, so it keeps the last declaration entered.
		if (forHighlightsAstToSetDefElement != null) {
			((EAST) forHighlightsAstToSetDefElement).transientScope = container.defElement;
			currentScope = container.defElement;
		}
		// The second AST also gets the created element as its result, so highlighting can resolve
		// the name node directly.
		if (forHighlightsAstToAddImport != null) {
			((EAST) forHighlightsAstToAddImport).transientScope = container.defElement;
			((EAST) forHighlightsAstToAddImport)
					.transientResult = container.element;
		}
	}

	/**
	 * Returns the element referenced by the given AST.
	 * 
	 * @param forClass the class of the expected element
	 * @param entityAst the ast referencing the element
	 * @return the resolved element or null if not resolved
	 */
	private final <T extends RfNamedElement> T getReferencedElement(Class<T> forClass,
			AST entityAst) {
		RfNamedElement found = SemanticUtils.getReferencedElement(forClass, entityAst);
		// The TypesWalker sentinel counts as unresolved, so callers only need to check for null.
		if (found != null && found != TypesWalker.defaultElement) {
			return (T) found;
		}
		return null;
	}

	/**
	 * Returns the element defined by the given definition, or null for no definition.
	 */
	private RfNamedElement getDefinedElement(RfDefElement s) {
		if (s == null) {
			return null;
		}
		return s.getDefinedElement();
	}

	/**
	 * Returns the given block itself, or the element associated to the given
	 * type, or null if there is none.
	 */
	private RfNamedElement getAssociatedElement(RfNamedElement element) {
		// A block is returned as is, before the sentinel and associated-type checks.
		if (element instanceof RfBlock) {
			return element;
		}
		if (element != null) {
			if (element == defaultElement) {
				return null;
			}
			if (element instanceof RfAssociatedType) {
				return ((RfAssociatedType) element).getAssociatedElement();
			}
		}
		return null;
	}

	/**
	 * Joins the non-empty names of the stack and the given text with ", ".
	 */
	private String joinWithNameStack(String typeLine) {
		String inline = null;
		// Stack iterates from bottom to top and each part is put in front, so the top name comes
		// first. For a stack [a, b] with b on top and the text "c", the result is "b, a, c". Empty
		// parts are skipped.
		for (String inlinePart : this.nameStack) {
			if (inlinePart.length() > 0) {
				if (inline == null) {
					inline = inlinePart;
				} else {
					inline = inlinePart + ", " + inline;
				}
			}
		}
		// If no part is non-empty, the text is returned unchanged, even when it is null.
		if (inline == null || inline.length() == 0) {
			return typeLine;
		}
		if (typeLine == null) {
			return inline;
		}
		return inline + ", " + typeLine;
	}

	/**
	 * Returns the text of the result AST, or the qualified name built from the
	 * given qualifier and the last part.
	 */
	private String getQualifiedText(String qualifiedIdentifier,
			AST result, AST lastPart) {
		if (result != null) {
			return result.getText();
		} else if (qualifiedIdentifier == null || qualifiedIdentifier.isEmpty()) {
			// A missing or empty qualifier still gives a leading dot; "x" becomes ".x".
			return ("." + lastPart.getText());
		} else {
			return qualifiedIdentifier + "." + lastPart.getText();
		}
	}

	public final void withBlock(AST block, String forEachVar) throws RecognitionException {
		walkBlock(block, BlockKind.WITH, null, forEachVar);
	}

	public final void blockStatement(AST parentContext, AST importContext,
			AST nameContext, String forStatementToken) throws RecognitionException {
		walkBlockStatement(parentContext, importContext, nameContext, forStatementToken, null);
	}

	public RfWalker() {
		tokenNames = _tokenNames;
	}

	// Walks one top level declaration of the file
	public final void topLevelDeclaration(AST _t) throws RecognitionException {
		// Never assigned here, so the finally block in this rule does nothing. It is kept in the
		// same shape as the other rules.
		Runnable finishClass = null;

		// The file is entered again for each top-level declaration, before any element is begun.
		project.enterFile(parserPath, IBuildConfigParserConstants.LanguageSyntax.MSDL, false);
		try {
			// ASTNULL stands in for null so getType() can be called, and the default case reports
			// the node.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 4: {
				actorDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 34: {
				modifierDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 50: {
				extendDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 54: {
				typeDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 58: {
				enumDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 70: {
				// This node type is only matched and skipped; it adds nothing to the model.
				match(_t, 70);
				_t = _t.getNextSibling();
				break;
			}
			case 79: {
				globalEnumDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 80: {
				structDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 81: {
				scenarioDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 153: {
				directiveDeclaration(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
		} catch (RecognitionException ex) {
			// While guessing, errors must propagate so the guess fails. Otherwise the error is
			// reported and the walk resumes at the next sibling.
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			if (finishClass != null) {
				finishClass.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an actor declaration, its base type and its body.
	 */
	public final void actorDeclaration(AST _t) throws RecognitionException {
		Runnable finishClass = null;
		// Arrays let the anonymous Runnable see a container that is assigned later in the try
		// block.
		RfProject.ElementContainer[] structContainer = new RfProject.ElementContainer[2];

		// The name of the base type, if any
		AST baseName = null;
		// The text read after the base type name
		String condition = null;

		// Model changes happen only when not guessing, so a speculative pass leaves the project
		// untouched.
		if (inputState.guessing() == 0) {
			finishClass = new Runnable() {
				@Override
				public void run() {
					if (structContainer[0] != null) {
						// Running from the finally block, this closes the begun struct even when
						// the walk fails partway, so begin and end calls stay paired.
						project.endStruct(structContainer[0]);
					}
				}
			};
		}
		try { // for error handling
			AST actorTree = _t;
			AST actorAst = (_t == ASTNULL) ? null : (_t);
			match(_t, 4);
			_t = _t.getFirstChild();
			AST actorName = (_t == ASTNULL) ? null : (_t);
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					// Without a name node no struct is begun, and every later model step is
					// skipped because the container stays null.
					if (actorAst != null && actorName != null) {
						String actorNameText = actorName.getText();
						LineInfo startLineInfo = getLineInfo(actorName);
						LineInfo endLineInfo = parseLineInfo(((EAST) actorAst)
								.getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						// Unlike scenarios and modifiers, actors are begun in the current scope
						// and not under a qualifier.
						structContainer[0] = project.beginStructInScope(
								actorNameText,
								StructKind.ACTOR,
								false,
								startLineInfo, endLineInfo, commentsStore);
						// From here on, currentScope is the actor, so the members walked next
						// attach to it.
						setTransientScope(structContainer[0], actorAst, actorName);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// These types are not consumed here, so the node is left for the body switch below.
			case 3:
			case 96: {
				break;
			}
			case 129: {
				match(_t, 129);
				_t = _t.getNextSibling();
				baseName = (_t == ASTNULL) ? null : (_t);
				identifier(_t);
				_t = _retTree;
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 3:
				case 96: {
					break;
				}
				// The condition text is only read when a base name was given.
				case 115: {
					condition = inheritanceCondition(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			if (inputState.guessing() == 0) {
				try { // for error handling
					// The base type is only recorded after the optional condition is read, because
					// the condition text goes into addBaseType.
					if (structContainer[0] != null
							&& structContainer[0].element != null && baseName != null) {
						// Actor base types are resolved from the global scope, while modifier base
						// types use the modifier's own scope.
						RfNamedElement baseType = SemanticUtils.resolveType(project,
								RfPackage.DEFAULT, project.getGlobalScope(), baseName, null,
								true, true, false, fileIndex, parserPath, fileDef);
						SemanticUtils.addBaseType(project, (IRfClassType) structContainer[0].element,
								baseType, joinWithNameStack(condition), baseName, parserPath);
					}
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 96: {
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			// Going back to the declaration node and on to its sibling means the caller always
			// continues after the whole declaration, however far the children were walked.
			_t = actorTree;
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
			if (finishClass != null) {
				finishClass.run();
			}
		}
		_retTree = _t;
	}

	public final void enumDeclaration(AST _t) throws RecognitionException {
		Runnable finishEnum = null;
		// Arrays let the anonymous Runnable see a container that is assigned later in the try
		// block.
		RfProject.ElementContainer[] enumContainer = new RfProject.ElementContainer[1];

		if (inputState.guessing() == 0) {
			finishEnum = new Runnable() {
				@Override
				public void run() {
					if (enumContainer[0] != null) {
						project.endEnumType(enumContainer[0]);
					}
				}
			};
		}
		try { // for error handling
			AST enumTree = _t;
			AST enumAst = (_t == ASTNULL) ? null : (_t);
			match(_t, 58);
			_t = _t.getFirstChild();
			AST enumName = (_t == ASTNULL) ? null : (_t);
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					if (enumAst != null && enumName != null) {
						String enumNameText = enumName.getText();
						LineInfo startLineInfo = getLineInfo(enumName);
						LineInfo endLineInfo = parseLineInfo(((EAST) enumAst)
								.getMeta("endLineInfo"));
						// The closing argument is false here but true for global enums, so
						// trailing comments after the name are handled differently for the two
						// kinds.
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, false);
						// The false flag marks this as the non-global form; globalEnumDeclaration
						// passes true.
						enumContainer[0] = project.beginEnumType(enumNameText,
								false, startLineInfo,
								endLineInfo, commentsStore);
						setTransientScope(enumContainer[0], enumAst, enumName);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			{ // ( ... )*
				// Zero or more members are read; the loop stops at the first node of any other
				// type, including ASTNULL.
				for (;;) {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 78)) {
						enumMember(_t);
						_t = _retTree;
					} else {
						break;
					}

				}
			}
			_t = enumTree;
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
			if (finishEnum != null) {
				finishEnum.run();
			}
		}
		_retTree = _t;
	}

	public final void globalEnumDeclaration(AST _t) throws RecognitionException {
		Runnable finishEnum = null;
		RfProject.ElementContainer[] enumContainer = new RfProject.ElementContainer[1];

		if (inputState.guessing() == 0) {
			finishEnum = new Runnable() {
				@Override
				public void run() {
					if (enumContainer[0] != null) {
						project.endEnumType(enumContainer[0]);
					}
				}
			};
		}
		try { // for error handling
			AST enumTree = _t;
			AST enumAst = (_t == ASTNULL) ? null : (_t);
			match(_t, 79);
			_t = _t.getFirstChild();
			AST enumName = (_t == ASTNULL) ? null : (_t);
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					if (enumAst != null && enumName != null) {
						String enumNameText = enumName.getText();
						LineInfo startLineInfo = getLineInfo(enumName);
						LineInfo endLineInfo = parseLineInfo(((EAST) enumAst)
								.getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						enumContainer[0] = project.beginEnumType(enumNameText,
								true, startLineInfo,
								endLineInfo, commentsStore);
						setTransientScope(enumContainer[0], enumAst, enumName);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			{ // ( ... )*
				for (;;) {
					if (_t == null) {
						_t = ASTNULL;
					}
					if ((_t.getType() == 78)) {
						enumMember(_t);
						_t = _retTree;
					} else {
						break;
					}

				}
			}
			_t = enumTree;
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
			if (finishEnum != null) {
				finishEnum.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks the scenario declaration and its body.
	 */
	public final void scenarioDeclaration(AST _t) throws RecognitionException {
		// Despite the name, this holds a scenario struct and is closed with endStruct.
		Runnable finishEnum = null;
		RfProject.ElementContainer[] enumContainer = new RfProject.ElementContainer[1];
		if (inputState.guessing() == 0) {
			finishEnum = new Runnable() {
				@Override
				public void run() {
					if (enumContainer[0] != null) {
						project.endStruct(enumContainer[0]);
					}
				}
			};
		}
		try { // for error handling
			AST scenarioTree = _t;
			AST scenarioAst = (_t == ASTNULL) ? null : (_t);
			match(_t, 81);
			_t = _t.getFirstChild();

			// The qualifier is kept so the scenario is begun under it and not in the current
			// scope.
			QualifiedName scenarioName = qualifiedName(_t,
					true);
			_t = _retTree;

			if (inputState.guessing() == 0) {
				try {
					if (scenarioAst != null && scenarioName != null
							&& scenarioName.identifier != null) {
						String scenarioNameText = scenarioName.identifier.getText();
						LineInfo startLineInfo = getLineInfo(scenarioName.identifier);
						LineInfo endLineInfo = parseLineInfo(((EAST) scenarioAst)
								.getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						enumContainer[0] = project.beginStruct(
								scenarioName.qualifier,
								scenarioNameText,
								StructKind.SCENARIO,
								true,
								startLineInfo, endLineInfo, commentsStore);
						setTransientScope(enumContainer[0], scenarioAst, scenarioName.identifier);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			// The member block is mandatory here; a missing body fails in memberBlock and is
			// reported below.
			memberBlock(_t);
			_t = _retTree;
			_t = scenarioTree;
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
			if (finishEnum != null) {
				finishEnum.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks the struct declaration and its body.
	 */
	public final void structDeclaration(AST _t) throws RecognitionException {
		Runnable finishEnum = null;
		// Despite the name, this holds a struct and is closed with endStruct.
		RfProject.ElementContainer[] enumContainer = new RfProject.ElementContainer[1];
		if (inputState.guessing() == 0) {
			finishEnum = new Runnable() {
				@Override
				public void run() {
					if (enumContainer[0] != null) {
						project.endStruct(enumContainer[0]);
					}
				}
			};
		}
		try { // for error handling
			AST structTree = _t;
			AST structAst = (_t == ASTNULL) ? null : (_t);
			match(_t, 80);
			_t = _t.getFirstChild();
			AST structName = (_t == ASTNULL) ? null : (_t);
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					if (structAst != null && structName != null) {
						String structNameText = structName.getText();
						LineInfo startLineInfo = getLineInfo(structName);
						LineInfo endLineInfo = parseLineInfo(((EAST) structAst)
								.getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						// Structs use the current scope like actors, but pass true where actors
						// pass false.
						enumContainer[0] = project.beginStructInScope(
								structNameText, StructKind.STRUCT,
								true,
								startLineInfo, endLineInfo, commentsStore);
						setTransientScope(enumContainer[0], structAst, structName);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			memberBlock(_t);
			_t = _retTree;
			_t = structTree;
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
			if (finishEnum != null) {
				finishEnum.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a directive and adds its child AST to the project.
	 */
	public final void directiveDeclaration(AST _t) throws RecognitionException {
		Runnable finishEnum=null;
		try {      // for error handling
			AST directiveTree = _t;
			match(_t,153);
			_t = _t.getFirstChild();
			AST directiveChild = _t;
			// Only the first child is checked. The next-sibling result is discarded, and the walk
			// returns to the directive's sibling.
			match(_t,154);
			_t.getNextSibling();
			_t = directiveTree;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					// The child is added only after the match succeeds and only when not guessing.
					project.addAst(directiveChild);
				}
				catch (Exception ex) {
					handleException(ex);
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
			if (finishEnum != null) {
				finishEnum.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a modifier declaration, its base type and its body.
	 */
	public final void modifierDeclaration(AST _t) throws RecognitionException {
		Runnable finishContainer = null;

		// The name of the base type, if any
		AST baseName = null;
		// The text read after the base type name
		String condition = null;
		RfProject.ElementContainer[] struct = new RfProject.ElementContainer[1];

		if (inputState.guessing()==0) {
			finishContainer = new Runnable() {
				@Override
				public void run() {
					if(struct[0] != null) {
						// Modifiers are closed with finishStruct, not endStruct as the other
						// struct kinds are.
						project.finishStruct(struct[0]);
					}
				}
			};
		}
		try {      // for error handling
			AST modifierTree = _t;
			AST modifierAst = (_t == ASTNULL) ? null : (_t);
			match(_t,34);
			_t = _t.getFirstChild();
			QualifiedName structName = qualifiedName(_t, true);

			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (modifierAst != null && structName != null && structName.identifier != null) {
						String structNameText = structName.identifier.getText();
						LineInfo startLineInfo = getLineInfo(structName.identifier);
						LineInfo endLineInfo = parseLineInfo(((EAST) modifierAst).getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo,0, true, startLineInfo, true);
						// The modifier is begun under its qualifier, like scenarios, with false as
						// the flag.
						struct[0] = project.beginStruct(
								structName.qualifier, 
								structNameText,
								StructKind.MODIFIER, 
								false, 
								startLineInfo, endLineInfo, commentsStore);
						setTransientScope(struct[0], modifierAst, structName.identifier);
					}
				} 
				catch (Exception ex) {
					handleException(ex);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3:
			// Type 39 is allowed here as well, so it can follow with or without a base type.
			case 39:
			case 96: {
				break;
			}
			case 129: {
				match(_t,129);
				_t = _t.getNextSibling();
				baseName = (_t == ASTNULL) ? null : (_t);
				identifier(_t);
				_t = _retTree;
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
				case 3:
				case 39:
				case 96: {
					break;
				}
				case 115: {
					condition = inheritanceCondition(_t);
					_t = _retTree;
					break;
				}
				default: {
					throw getNoViableAltException(_t);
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
			case 96: {
				break;
			}
			case 39: {
				// This identifier is consumed only to move past it; it is not recorded in the
				// model.
				match(_t,39);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			// As for actors, the base type is added only after the optional condition and
			// identifier are consumed.
			if (inputState.guessing()==0) {

				try {      // for error handling
					if(struct[0] != null && struct[0].element != null && baseName != null) {
						RfNamedElement baseType = SemanticUtils.resolveType(project,
								RfPackage.DEFAULT, struct[0].element.getScope(), baseName, null,
								true, true, false, fileIndex, parserPath, fileDef);
						SemanticUtils.addBaseType(project, (IRfClassType) struct[0].element,
								baseType, joinWithNameStack(condition), baseName, parserPath);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case 3: {
				break;
			}
			case 96: {
				memberBlock(_t);
				_t = _retTree;
				break;
			}
			default: {
				throw getNoViableAltException(_t);
			}
			}
			_t = modifierTree;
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
			if(finishContainer != null) {
				finishContainer.run();
			}
		}
		_retTree = _t;
	}


}
