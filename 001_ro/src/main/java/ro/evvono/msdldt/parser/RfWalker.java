/*
 * Walks the tree built from one MSDL source file and turns its declarations into elements of an
 * RfProject: actors, structs, scenarios, modifiers, enums, units, methods, fields, blocks and
 * invocations, each with start and end line info and a comment block. Each rule is an ANTLR
 * tree-parser method that takes a node, matches its type, descends into its children and leaves
 * the next sibling in the shared _retTree field, which the caller reads right after the call.
 * Rules that open a container keep it in a one-element array and close it from a Runnable run in
 * finally, so the close also happens after a reported error; fields and enum items are started
 * without a matching close. Model building runs only while inputState.guessing() is zero. While a
 * syntactic predicate is being tried, recognition errors are rethrown; otherwise each rule reports
 * its own error and resumes at the next sibling. setTransientScope ties declaration nodes to the
 * elements they create and moves currentScope.
 */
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
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.MethodKind;
import ro.evvono.msdldt.model.reflection.RfDefMethod;
import ro.evvono.msdldt.model.reflection.RfMethod;

/**
 * Tree walker that builds the project model (actors, structs, scenarios,
 * modifiers and enums) from the MSDL AST of a file.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes {

	/**
	 * Token-type sets used for lookahead. An ANTLR BitSet holds one bit per token type, and
	 * member(type) tests a node type against the set. The looping rules below use this to decide
	 * whether to keep walking children, for example parseStatements with bodyTokens and walkBlock
	 * with memberTokenSet.
	 */
	public static final BitSet tokenSet0 = new BitSet(mkTokenSet0());

	public static final BitSet tokenSet1 = new BitSet(mkTokenSet1());

	public static final BitSet tokenSet2 = new BitSet(mkTokenSet2());

	public static final BitSet tokenSet3 = new BitSet(mkTokenSet3());

	public static final BitSet tokenSet4 = new BitSet(mkTokenSet4());

	public static final BitSet tokenSet5 = new BitSet(mkTokenSet5());

	/**
	 * This is the same placeholder instance that SemanticWalker uses. getAssociatedElement
	 * compares against it by identity and treats it as no element. getReferencedElement filters
	 * TypesWalker.defaultElement instead.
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
		// The parser path and the file index are cached from fileDef because every type resolution
		// in the rules passes them to SemanticUtils, together with fileDef itself.
		this.project = project;
		this.parserPath = fileDef.getParserPath();
		this.fileIndex = fileDef.getIndex();
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		// tokenNames is the ANTLR table used to print token types in error messages; both
		// constructors set it.
		tokenNames = _tokenNames;
		// The file definition is the outermost scope. setTransientScope replaces currentScope
		// whenever a declaration node is passed as its first AST.
		currentScope = fileDef;
	}

	/**
	 * Sets the comment preferences for the walker.
	 * @param commentPreferences the comment preferences for this walker, or null for the defaults
	 */
	public final void setCommentPreferences(DVTCodeCommentsPreferences commentPreferences) {
		// A null argument installs fresh defaults, so commentPreferences is never null. The field
		// also starts with defaults, so calling this method is optional.
		this.commentPreferences = commentPreferences==null ? new DVTCodeCommentsPreferences() : commentPreferences;
	}

	/**
	 * Rethrows the given exception if it is a recognition error, otherwise logs it.
	 * 
	 * @param ex the exception to handle
	 * @throws RecognitionException
	 */
	public final void handleException(Exception ex) throws RecognitionException {
		// Model-building blocks catch Exception and pass it here. A RecognitionException is
		// rethrown so that the enclosing rule's catch decides whether to report it or, while
		// guessing, to propagate it. Anything else, such as a runtime failure inside the project,
		// is only logged, and the walk goes on with whatever containers were already created.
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
		// Called from every rule's catch when not guessing. After it returns, the rule moves _t to
		// the next sibling, so one malformed subtree is skipped instead of ending the walk of the
		// file.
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
		// Only the line numbers of the two LineInfo values reach MSDLUtil; their offsets are
		// dropped. Every caller in this walker passes the same LineInfo as start and end and 0 as
		// commentsFromLine, so the block is always gathered around one line, the line of the
		// declaration's name.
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
		// The third LineInfo value is -1 here, as in parseLineInfo. The offset is the token's own
		// getOffset value.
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
				int sep = metaLineInfo.indexOf(':');
				int line = Integer.parseInt(metaLineInfo.substring(0, sep));
				int offs = Integer.parseInt(metaLineInfo.substring(sep + 1));
				return new LineInfo(line, offs, -1);
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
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
		// A null container, for example when a catch left the slot empty, changes neither the
		// nodes nor currentScope.
		if (container == null) {
			return;
		}
		// Only the first AST moves currentScope. Callers creating fields and parameters pass null
		// here, so a field never becomes the scope of the declarations that follow it. Both ASTs
		// are cast to EAST, so any node passed in must be of that type.
		if (forHighlightsAstToSetDefElement != null) {
			((EAST) forHighlightsAstToSetDefElement).transientScope = container.def;
			currentScope = container.def;
		}
		// The second AST gets the element as transientResult as well as the scope. Callers pass
		// the declaration's name node here, which ties the name to the element it declares.
		// walkBlock and walkRoot pass the same node for both arguments.
		if (forHighlightsAstToAddImport != null) {
			((EAST) forHighlightsAstToAddImport).transientScope = container.def;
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
		// A match on TypesWalker.defaultElement counts as no match, so callers get null for both
		// unresolved and placeholder references. The cast to T depends on SemanticUtils returning
		// an element of the class given in forClass.
		RfNamedElement found = SemanticUtils.getReferencedElement(forClass, entityAst);
		if (found != null && found != TypesWalker.defaultElement) {
			return (T) found;
		}
		return null;
	}

	/**
	 * Returns the element defined by the given definition, or null for no definition.
	 */
	private RfNamedElement getDefinedElement(RfDefElement s) {
		// A null definition gives null instead of a NullPointerException.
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
		// The order of the tests matters. A block is returned before the placeholder test runs.
		// The shared defaultElement maps to null. Only an RfAssociatedType supplies an associated
		// element, and every other type, as well as null, gives null.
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
		// Stack iterates from bottom to top, and each later non-empty entry is put in front, so
		// the top of the stack comes first. Example: a stack holding "a", "", "b" from bottom to
		// top, with typeLine "c". inline becomes "a", then "b, a", and the result is "b, a, c".
		// With no non-empty entries, typeLine is returned as it is, even when null. With a null
		// typeLine, only the joined names are returned.
		String inline = null;
		for (String inlinePart : this.nameStack) {
			if (inlinePart.length() > 0) {
				if (inline == null) {
					inline = inlinePart;
				} else {
					inline = inlinePart + ", " + inline;
				}
			}
		}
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
		// There are three cases. A non-null result node wins, and its text is returned. Otherwise
		// the last part is joined to the qualifier with a dot: qualifier "top" and last part
		// "drive" give "top.drive". A null or empty qualifier gives ".drive", keeping the leading
		// dot. lastPart is read only in the last two cases and must be non-null there.
		if (result != null) {
			return result.getText();
		} else if (qualifiedIdentifier == null || qualifiedIdentifier.isEmpty()) {
			return ("." + lastPart.getText());
		} else {
			return qualifiedIdentifier + "." + lastPart.getText();
		}
	}

	/**
	 * Walks a block node as a WITH block that has no parent-name field. forEachVar goes to
	 * walkBlock as the name that every block item receives as its context.
	 */
	public final void withBlock(AST block, String forEachVar) throws RecognitionException {
		walkBlock(block, BlockKind.WITH, null, forEachVar);
	}

	public final void blockStatement(AST parentContext, AST importContext,
			AST nameContext, String forStatementToken) throws RecognitionException {
		walkBlockStatement(parentContext, importContext, nameContext, forStatementToken, null);
	}

	/**
	 * Sets only tokenNames. project, fileDef, parserPath and the other model fields stay null,
	 * because no method in this class assigns them after construction.
	 */
	public RfWalker() {
		tokenNames = _tokenNames;
	}

	// Walks one top level declaration of the file
	public final void topLevelDeclaration(AST _t) throws RecognitionException {
		// Dispatches one top-level node by its type to the rule for that kind of declaration. The
		// node after it is then left in _retTree, so a caller can loop over the top-level siblings
		// of the file.
		Runnable finishClass = null;

		// startModule runs before the node type is checked. It runs once per top-level
		// declaration, also while guessing, always with the MSDL syntax and false.
		project.startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.MSDL, false);
		try {
			// A missing node becomes ASTNULL, whose type is NULL_TREE_LOOKAHEAD (3). No case
			// handles that type, so an empty input falls to the default and is reported as a
			// no-viable-alternative error.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Each case calls the rule for that node type. That rule matches the node itself, so
			// _t is still the declaration node when it is handed over.
			case 4: {
				actorDeclaration(_t);
				// The called rule leaves the node after the declaration in _retTree. Copying it
				// into _t keeps the position current for both the catch and the final _retTree
				// assignment.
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
			// This node type has no rule of its own. It is matched and skipped, and nothing is
			// built for it.
			case 70: {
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
			// While a predicate is being guessed, the error must reach the predicate so that the
			// trial fails. Otherwise the error is reported and _t moves to its next sibling. Here
			// _t is still the top-level node, so the walk moves on to the next declaration.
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
		// The caller reads _retTree immediately, because the next rule call overwrites it.
		_retTree = _t;
	}

	/**
	 * Walks an actor declaration, its base type and its body.
	 */
	public final void actorDeclaration(AST _t) throws RecognitionException {
		// The ACTOR struct is opened as soon as the name is read, before the base type is resolved
		// and before the member block is walked, so both are built while the actor is the current
		// container. finishClass closes it in finally.
		Runnable finishClass = null;
		// The container slots are arrays so that the anonymous Runnable, created before the try,
		// can read a value assigned later. Only slot 0 is ever read.
		RfProject.ElementContainer[] structContainer = new RfProject.ElementContainer[2];

		// The name of the base type, if any
		AST baseName = null;
		// The text read after the base type name
		String condition = null;

		// No Runnable is built while guessing. Nothing is opened then, because the startStruct
		// call below is guarded by the same guessing() == 0 check.
		if (inputState.guessing() == 0) {
			finishClass = new Runnable() {
				@Override
				public void run() {
					if (structContainer[0] != null) {
						project.endStruct(structContainer[0]);
					}
				}
			};
		}
		try { // for error handling
			// The actor node is kept so that, after the walk has descended into its children, _t
			// can be reset to it and moved to its sibling.
			AST actorTree = _t;
			// ASTNULL is stored as null, so the guard before startStruct skips model building for
			// a missing node.
			AST actorAst = (_t == ASTNULL) ? null : (_t);
			match(_t, 4);
			_t = _t.getFirstChild();
			AST actorName = (_t == ASTNULL) ? null : (_t);
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {
				try {
					if (actorAst != null && actorName != null) {
						String actorNameText = actorName.getText();
						LineInfo startLineInfo = getLineInfo(actorName);
						// The end position comes from the node's endLineInfo meta value, not from
						// a token. When that value is absent, parseLineInfo gives -1 for both line
						// and offset.
						LineInfo endLineInfo = parseLineInfo(((EAST) actorAst)
								.getMeta("endLineInfo"));
						// Comments are gathered around the name's line, with trailing comments
						// included at both ends.
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						// The flag is false here. structDeclaration passes true for the same
						// argument.
						structContainer[0] = project.startStruct(
								actorNameText,
								StructKind.ACTOR,
								false,
								startLineInfo, endLineInfo, commentsStore);
						// The actor node becomes the current scope, and the name node gets both
						// the scope and the new element.
						setTransientScope(structContainer[0], actorAst, actorName);
					}
				} catch (Exception ex) {
					// If startStruct itself fails, the error is logged and structContainer[0]
					// stays null, so the base-type step and finishClass both skip their work.
					handleException(ex);
				}
			}
			if (_t == null) {
				_t = ASTNULL;
			}
			// After the name, the next child is the base-type marker (129), the member block (96),
			// or nothing (3). Any other type is a no-viable-alternative error.
			switch (_t.getType()) {
			case 3:
			case 96: {
				break;
			}
			case 129: {
				match(_t, 129);
				_t = _t.getNextSibling();
				// The node after the marker names the base type. It is kept for resolution once
				// the optional condition has been read.
				baseName = (_t == ASTNULL) ? null : (_t);
				identifier(_t);
				_t = _retTree;
				if (_t == null) {
					_t = ASTNULL;
				}
				// An inheritance condition of type 115 may follow the base name. The text it
				// returns is later joined with the name stack.
				switch (_t.getType()) {
				case 3:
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
			// The base type is resolved only after the condition is known, and before the member
			// block is walked, because addBaseType needs both the base type and the condition.
			if (inputState.guessing() == 0) {
				try { // for error handling
					if (structContainer[0] != null
							&& structContainer[0].element != null && baseName != null) {
						// The actor's base type is looked up from the project's global scope.
						// modifierDeclaration looks it up from the modifier's own scope instead.
						RfNamedElement baseType = SemanticUtils.resolveType(project,
								RfPackage.TOP_DETERMINANT, project.getGlobalScope(), baseName, null,
								true, true, false, fileIndex, parserPath, fileDef);
						// joinWithNameStack puts any non-empty names from the stack in front of
						// the condition. With an empty stack and no condition, it passes null.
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
			// Returning to the actor node and taking its sibling leaves _retTree just past the
			// whole actor, however many children were consumed.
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
			// Runs both on success and after a reported error, so the actor struct is closed once
			// whenever it was opened.
			if (finishClass != null) {
				finishClass.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an enum node of type 58. The name opens a non-global enum type, each following child
	 * of type 78 is walked as an enum member, and endEnumType closes the enum in finally. Unlike
	 * globalEnumDeclaration, this rule passes false to startEnumType and leaves out trailing
	 * comments at the end line.
	 */
	public final void enumDeclaration(AST _t) throws RecognitionException {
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
			// A missing node is kept as null, so the guard before startEnumType skips model
			// building.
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
						// Trailing comments are taken at the start line but not at the end line.
						// The other declarations in this class include them at both ends.
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, false);
						enumContainer[0] = project.startEnumType(enumNameText,
								false, startLineInfo,
								endLineInfo, commentsStore);
						// The enum node becomes the current scope, and the name node is tied to
						// the enum element.
						setTransientScope(enumContainer[0], enumAst, enumName);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			{ // ( ... )*
				// Members are optional. The loop stops at the first child of another type without
				// raising an error, so an enum with no members is accepted. Any child after the
				// last member is left unwalked, because _t then jumps back to the enum node.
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
			// Jumping back to the enum node and then to its sibling makes _retTree point past the
			// whole enum.
			_t = enumTree;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// While guessing, the error goes back to the predicate. Otherwise it is logged and the
			// walk resumes at the next sibling of the node where it stopped.
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			// Closes the enum with endEnumType whether or not the walk succeeded.
			if (finishEnum != null) {
				finishEnum.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same walk as enumDeclaration, but for a node of type 79. The enum type is opened with true
	 * as its second argument, and trailing comments are included at both ends.
	 */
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
						// Unlike enumDeclaration, trailing comments at the end line are included.
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						// true is the global flag. enumDeclaration passes false in this position.
						enumContainer[0] = project.startEnumType(enumNameText,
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
		// The SCENARIO container is opened through startScenario, which also receives the scope
		// resolved from the qualifier of the name. The member block that follows is mandatory,
		// because memberBlock is called without first checking the node type.
		Runnable finishEnum = null;
		RfProject.ElementContainer[] enumContainer = new RfProject.ElementContainer[1];
		// The Runnable is built only when not guessing. It closes the scenario with endStruct, the
		// same call used for structs.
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

			// With resolve set, parseQualifiedName resolves the qualifier part to a package scope.
			// The id part names the scenario.
			QualifiedName scenarioName = parseQualifiedName(_t,
					true);
			_t = _retTree;

			if (inputState.guessing() == 0) {
				try {
					// scenarioName is never null, but its id stays unset when either identifier
					// was missing. That skips model building.
					if (scenarioAst != null && scenarioName != null
							&& scenarioName.id != null) {
						String scenarioNameText = scenarioName.id.getText();
						LineInfo startLineInfo = getLineInfo(scenarioName.id);
						LineInfo endLineInfo = parseLineInfo(((EAST) scenarioAst)
								.getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo, 0, true,
								startLineInfo, true);
						// The flag is true here. walkScenario and modifierDeclaration pass false
						// in this position.
						enumContainer[0] = project.startScenario(
								scenarioName.scope,
								scenarioNameText,
								StructKind.SCENARIO,
								true,
								startLineInfo, endLineInfo, commentsStore);
						setTransientScope(enumContainer[0], scenarioAst, scenarioName.id);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			// memberBlock is called unconditionally. Unlike actorDeclaration, this rule has no
			// path for a declaration without a body.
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
		// Walks a struct node of type 80. Its simple name opens a STRUCT container with true as
		// the flag, the required member block is walked inside it, and endStruct closes it in
		// finally.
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
						// The flag is true here. parseStruct passes false for the same argument.
						enumContainer[0] = project.startStruct(
								structNameText, StructKind.STRUCT,
								true,
								startLineInfo, endLineInfo, commentsStore);
						setTransientScope(enumContainer[0], structAst, structName);
					}
				} catch (Exception ex) {
					handleException(ex);
				}
			}
			// memberBlock is called without checking the node type, so the body is required by
			// this rule.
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
		// Matches a directive node whose first child must be of type 154, then skips the whole
		// directive subtree. The child is passed to addImportPath only after matching has
		// succeeded, so a malformed directive adds nothing to the project.
		Runnable finishEnum=null;
		try {      // for error handling
			AST directiveTree = _t;
			match(_t,153);
			_t = _t.getFirstChild();
			AST directiveChild = _t;
			match(_t,154);
			_t.getNextSibling();
			// The position moves past the directive node however many children it has.
			_t = directiveTree;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					// addImportPath receives the child node itself, not its text.
					project.addImportPath(directiveChild);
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
		// Walks a modifier node of type 34. A qualified name opens a MODIFIER container through
		// startScenario. An optional base type with an optional condition follows, then an
		// optional clause of type 39 with an identifier, then an optional member block. The base
		// type is resolved from the modifier's own scope, after that clause has been walked.
		Runnable finishContainer = null;

		// The name of the base type, if any
		AST baseName = null;
		// The text read after the base type name
		String condition = null;
		// An array so the Runnable, created before the try, sees the container assigned inside it.
		RfProject.ElementContainer[] struct = new RfProject.ElementContainer[1];

		if (inputState.guessing()==0) {
			finishContainer = new Runnable() {
				@Override
				public void run() {
					if(struct[0] != null) {
						project.endStruct(struct[0]);
					}
				}
			};
		}
		try {      // for error handling
			AST modifierTree = _t;
			AST modifierAst = (_t == ASTNULL) ? null : (_t);
			match(_t,34);
			_t = _t.getFirstChild();
			// The name is qualified, so its qualifier resolves to the scope that is passed to
			// startScenario.
			QualifiedName structName = parseQualifiedName(_t, true);

			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (modifierAst != null && structName != null && structName.id != null) {
						String structNameText = structName.id.getText();
						LineInfo startLineInfo = getLineInfo(structName.id);
						LineInfo endLineInfo = parseLineInfo(((EAST) modifierAst).getMeta("endLineInfo"));
						CommentBlock commentsStore = getCommentBlock(startLineInfo,0, true, startLineInfo, true);
						// The flag is false here, as in walkScenario. scenarioDeclaration passes
						// true.
						struct[0] = project.startScenario(
								structName.scope, 
								structNameText,
								StructKind.MODIFIER, 
								false, 
								startLineInfo, endLineInfo, commentsStore);
						setTransientScope(struct[0], modifierAst, structName.id);
					}
				} 
				catch (Exception ex) {
					handleException(ex);
				}
			}

			if (_t == null) {
				_t = ASTNULL;
			}
			// Type 39 is accepted here as well, so the optional clause below can follow the name
			// directly when there is no base type.
			switch (_t.getType()) {
			case 3:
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
			// The identifier after this marker is walked but not recorded in the model.
			case 39: {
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
			if (inputState.guessing()==0) {

				try {      // for error handling
					if(struct[0] != null && struct[0].element != null && baseName != null) {
						// Resolution starts from the modifier element's getScope().
						// actorDeclaration resolves from the global scope instead.
						RfNamedElement baseType = SemanticUtils.resolveType(project,
								RfPackage.TOP_DETERMINANT, struct[0].element.getScope(), baseName, null,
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
			// The member block is optional, and nothing (3) ends the modifier.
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



	// ---- merged from RfWalker.2.java
/**
 * Tree walker that builds the reflection model from a parsed tree.
 */






  public static final BitSet bodyTokens = new BitSet(lookaheadBits1());

  /**
   * declTokenSet drives the child loops of walkCoverpoint, walkCoverpointBins and
   * walkCoverpointOptions. Each child whose type is in this set is handed to readName.
   */
  public static final BitSet declTokenSet = new BitSet(lookaheadBits2());

  public static final BitSet exprTokenSet = new BitSet(lookaheadBits3());

  public static final BitSet expressionTokens = new BitSet(lookaheadBits5());

  /**
   * Walks a node of type 50 whose first child is a qualified name. It opens a SCENARIO container
   * through startScenario with the resolved qualifier scope and false. It then reads an optional
   * parent name with an optional argument list and links the parent with setSuperType. Finally it
   * walks an optional statement body with parseStatements, and closes the container in finally.
   */
  public final void walkScenario(AST _t)
      throws RecognitionException {

    AST scenario = null;
    AST scParentName = null;
    AST scParentArgs = null;
    AST scBody = null;
    String scArgs = null;
    RfProject.ElementContainer[] containers = new RfProject.ElementContainer[1];
    Runnable postAction = null;
    if (inputState.guessing() == 0) {
      // closes the scenario once its subtree has been walked
      postAction = new Runnable() {
        @Override
        public void run() {
          if (containers[0] != null) {
            project.endStruct(containers[0]);
          }
        }
      };
    }
    try { // for error handling
      AST root = _t;
      scenario = _t == ASTNULL ? null : (AST) _t;
      match(_t, 50);
      _t = _t.getFirstChild();
      QualifiedName scLabel_qn = null;
      scLabel_qn = parseQualifiedName(_t, true);
      _t = _retTree;
      if (inputState.guessing() == 0) {
        try {
          // id stays unset when either identifier of the qualified name was missing, so this guard
          // skips model building in that case.
          if (scenario != null && scLabel_qn != null && scLabel_qn.id != null) {
            String identifier = scLabel_qn.id.getText();
            LineInfo li = getLineInfo(scLabel_qn.id);
            LineInfo liEnd = parseLineInfo(((EAST) scenario).getMeta("endLineInfo"));
            CommentBlock cmntBlock = getCommentBlock(li, 0, true, li, true);
            // false is the same flag modifierDeclaration passes. scenarioDeclaration passes true.
            containers[0] = project.startScenario(scLabel_qn.scope, identifier, StructKind.SCENARIO, false, li, liEnd,
                cmntBlock);
            setTransientScope(containers[0], scenario, scLabel_qn.id);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        // After the name, an optional parent marker (129), the statement body (96), or nothing (3)
        // may follow.
        switch (_t.getType()) {
        case 129: {
          match(_t, 129);
          _t = _t.getNextSibling();
          // Only the parent name node is kept. parseUsing registers it and steps past it.
          scParentName = _t == ASTNULL ? null : (AST) _t;
          parseUsing(_t);
          _t = _retTree;
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 115: {
              // The argument text, for example "speed: true", becomes the string passed to
              // setSuperType after it has been joined with the name stack.
              scArgs = parseArgumentList(_t);
              _t = _retTree;
              break;
            }
            case 3:
            case 96: {
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          break;
        }
        case 3:
        case 96: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      if (inputState.guessing() == 0) {
        try {
          // The parent is looked up with resolveElement, starting from the new element's parent
          // scope. This happens only when a container, its element and a parent name all exist.
          if (containers[0] != null && containers[0].element != null && scParentName != null) {
            RfNamedElement extendsSeItem = SemanticUtils
                .resolveElement(project, RfPackage.TOP_DETERMINANT, containers[0].element.getParentScope(),
                  scParentName,
                  null,
                  true, true,
                  false,
                  fileIndex, parserPath, fileDef);

            // setSuperType also receives the parent name node and the parser path, along with the
            // joined argument string.
            SemanticUtils.setSuperType(project, (IRfClassType) containers[0].element,
                extendsSeItem, joinWithNameStack(scArgs), scParentName, parserPath);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 96: {
          // The statement body is optional here. When it is present, parseStatements requires at
          // least one member in it.
          parseStatements(_t);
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
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      // The branch order is reversed from the earlier rules, but the behaviour is the same: report
      // and skip when not guessing, rethrow while guessing.
      if (inputState.guessing() == 0) {
        reportError(ex);
        if (_t != null) {
          _t = _t.getNextSibling();
        }
      } else {
        throw ex;
      }
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 54 whose first child is a single identifier. It opens a STRUCT container
   * with false as the flag, then follows the same steps as walkScenario: optional parent and
   * argument list, setSuperType, then an optional statement body. The struct is named by the
   * identifier text, and its start line is that identifier's line.
   */
  public final void parseStruct(AST _t)
      throws RecognitionException {

    AST struct = null;
    AST pkgLabel = null;
    AST scParentName = null;
    AST scParentArgs = null;
    AST scBody = null;
    String scArgs = null;
    Runnable postAction = null;
    RfProject.ElementContainer[] containers = new RfProject.ElementContainer[2];
    if (inputState.guessing() == 0) {
      // closes the struct once its subtree has been walked
      postAction = new Runnable() {
        @Override
        public void run() {
          if (containers[0] != null) {
            project.endStruct(containers[0]);
          }
        }
      };
    }
    try { // for error handling
      AST root = _t;
      struct = _t == ASTNULL ? null : (AST) _t;
      match(_t, 54);
      _t = _t.getFirstChild();
      // The name is a single identifier. parseUsing registers it and steps past it, and the kept
      // node names the struct.
      pkgLabel = _t == ASTNULL ? null : (AST) _t;
      parseUsing(_t);
      _t = _retTree;
      if (inputState.guessing() == 0) {
        try {
          if (struct != null && pkgLabel != null) {
            LineInfo liStart = getLineInfo(pkgLabel);
            LineInfo liEnd = parseLineInfo(((EAST) struct).getMeta("endLineInfo"));
            CommentBlock cmntBlock = getCommentBlock(liStart, 0, true, liStart, true);

            // startStruct takes no scope argument, unlike the startScenario call in walkScenario.
            containers[0] = project.startStruct(pkgLabel.getText(),
                StructKind.STRUCT,
                false,
                liStart, liEnd, cmntBlock);
            setTransientScope(containers[0], struct, pkgLabel);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 129: {
          match(_t, 129);
          _t = _t.getNextSibling();
          scParentName = _t == ASTNULL ? null : (AST) _t;
          parseUsing(_t);
          _t = _retTree;
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 115: {
              scArgs = parseArgumentList(_t);
              _t = _retTree;
              break;
            }
            case 3:
            case 96: {
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          break;
        }
        case 3:
        case 96: {
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
      if (inputState.guessing() == 0) {
        try {
          // As in walkScenario, the parent is resolved from the parent scope of the new element
          // and linked with setSuperType.
          if (containers[0] != null && containers[0].element != null && scParentName != null) {
            RfNamedElement extendsSeItem = SemanticUtils
                .resolveElement(project, RfPackage.TOP_DETERMINANT, containers[0].element.getParentScope(),
                  scParentName,
                  null,
                  true, true,
                  false,
                  fileIndex, parserPath, fileDef);

            SemanticUtils.setSuperType(project, (IRfClassType) containers[0].element,
                extendsSeItem, joinWithNameStack(scArgs), scParentName, parserPath);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        case 96: {
          parseStatements(_t);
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
      _t = root;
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
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Consumes exactly one node of type 144 without descending into it, registers it with the
   * project when not guessing, and leaves its next sibling in _retTree. Callers keep a reference
   * to the node before calling, because the node itself is not returned. A node of any other type
   * is reported and skipped.
   */
  public final void parseUsing(AST _t)
      throws RecognitionException {

    AST usingDef = null;
    Runnable postAction = null;

    try { // for error handling

      // The node is captured before match and advancing, so the node registered is the matched
      // identifier.
      AST u = _t;
      match(_t, 144);
      _t = _t.getNextSibling();
      if (inputState.guessing() == 0) {
        try {
          project.registerAst(u);
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }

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
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 115 and joins its attribute children into one string. Each child of type
   * 104 adds "name: value" through appendAttribute, and ", " goes between consecutive attributes.
   * Example: a first attribute named speed with a value node of type 60, and a second named mode
   * with a value of type 21, give "speed: true, mode: false". While guessing, or after a reported
   * error, the empty string is returned.
   */
  public final String parseArgumentList(AST _t)
      throws RecognitionException {
    String r = "";

    Runnable postAction = null;
    // The builder is handed to appendAttribute, which writes into it directly. The string that
    // appendAttribute returns is not used.
    StringBuilder argsState = new StringBuilder();

    try { // for error handling

      AST root = _t;
      match(_t, 115);
      _t = _t.getFirstChild();
      {
        for (;;) {
          if (_t == null) {
            _t = ASTNULL;
          }
          if ((_t.getType() == 104)) {
            appendAttribute(_t, argsState);
            _t = _retTree;
            if (inputState.guessing() == 0) {
              try {
                // The separator is added only when the next sibling is another attribute, which
                // the loop then walks.
                if (_t != null && _t.getType() == 104) {
                  argsState.append(", ");
                }
              }
              catch (Exception ex) {
                handleException(ex);
              }
            }
          } else {
            break;
          }

        }
      }
      _t = root;
      _t = _t.getNextSibling();
      if (inputState.guessing() == 0) {
        try {
          // The result is read from the builder only after the whole node was walked, so an error
          // anywhere leaves r as the empty string.
          r = argsState.toString();
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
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
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
    return r;
  }

  /**
   * Walks a node of type 96 whose children are members. Each child whose type is in bodyTokens
   * goes to walkMember, and the loop stops at the first child outside that set.
   */
  public final void parseStatements(AST _t)
      throws RecognitionException {

    int nrStmts = 0;
    Runnable postAction = null;

    try { // for error handling

      AST root = _t;
      match(_t, 96);
      _t = _t.getFirstChild();
      {
        do {
          if (_t == null) {
            _t = ASTNULL;
          }
          // walkMember consumes one member and leaves the next sibling in _retTree, so each pass
          // of the loop handles exactly one child.
          if ((bodyTokens.member(_t.getType()))) {
            walkMember(_t);
            _t = _retTree;
            nrStmts++;
          } else {
            break;
          }

        }
        while (true);
      }
      // at least one statement is required
      if (nrStmts < 1) {
        // A body that is empty, or that starts with a type outside bodyTokens, yields no
        // statements and is rejected with a no-viable-alternative error.
        throw getNoViableAltException(_t);
      }

      _t = root;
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
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 78. Its first child names an enum item, optionally followed by a marker
   * of type 121 and a value expression. The item is created with startEnumItem only after the
   * whole subtree has been walked, and its name node gets the item as transient result.
   * currentScope does not change, because the first AST passed to setTransientScope is null.
   */
  public final void parseField(AST _t)
      throws RecognitionException {

    AST mbody = null;
    AST fieldName = null;
    Runnable postAction = null;

    try { // for error handling

      AST root = _t;
      match(_t, 78);
      _t = _t.getFirstChild();
      fieldName = _t == ASTNULL ? null : (AST) _t;
      parseUsing(_t);
      _t = _retTree;
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        // The value is optional. 121 introduces it, and nothing (3) ends the item.
        switch (_t.getType()) {
        case 121: {
          match(_t, 121);
          _t = _t.getNextSibling();
          parseExpression(_t);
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
      _t = root;
      _t = _t.getNextSibling();
      if (inputState.guessing() == 0) {
        try {
          // The item is positioned and given comments at its name's line.
          if (fieldName != null) {
            String fName = fieldName.getText();
            LineInfo li = getLineInfo(fieldName);
            CommentBlock cmntBlock = getCommentBlock(li, 0, true, li, true);
            setTransientScope(project.startEnumItem(fName, li, cmntBlock), null, fieldName);
          }
        }
        catch (Exception ex) {
          handleException(ex);
        }
      }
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
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Consumes one expression subtree and adds nothing to the model directly; any registration
   * happens in nested rules such as walkNameList. An operator node is walked by descending into
   * it, walking one, two or three operand expressions in order, then returning to the operator
   * node and stepping to its sibling. Leaf nodes are matched and skipped.
   */
  public final void parseExpression(AST _t)
      throws RecognitionException {

    Runnable postAction = null;

    try { // for error handling
      {
        if (_t == null) {
          _t = ASTNULL;
        }
        switch (_t.getType()) {
        // Nodes of this shape hold exactly two operand subtrees, walked left to right. The same
        // pattern repeats for the other two-operand cases below.
        case 5: {
          AST root = _t;
          match(_t, 5);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 21: {
          match(_t, 21);
          _t = _t.getNextSibling();
          break;
        }
        // This node holds an expression, then one or more ranges, then an optional trailing node
        // of type 77.
        case 27: {
          AST root = _t;
          match(_t, 27);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          int nrRanges = 0;
          {
            do {
              if (_t == null) {
                _t = ASTNULL;
              }
              if (_t.getType() == 85 || _t.getType() == 88) {
                walkRange(_t);
                _t = _retTree;
                nrRanges++;
              } else {
                break;
              }

            }
            while (true);
          }
          // at least one range is required
          if (nrRanges < 1) {
            // A leading expression with no range after it is an error.
            throw getNoViableAltException(_t);
          }
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            // The trailing node of type 77 is optional. Nothing (3) ends the node.
            switch (_t.getType()) {
            case 3: {
              break;
            }
            case 77: {
              match(_t, 77);
              _t = _t.getNextSibling();
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 38: {
          match(_t, 38);
          _t = _t.getNextSibling();
          break;
        }
        case 42: {
          AST root = _t;
          match(_t, 42);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 60: {
          match(_t, 60);
          _t = _t.getNextSibling();
          break;
        }
        // The children come in pairs: a node of type 152, walked by walkOptionalSemicolon, then an
        // expression. Zero pairs are accepted.
        case 66: {
          AST root = _t;
          match(_t, 66);
          _t = _t.getFirstChild();
          {
            do {
              if (_t == null) {
                _t = ASTNULL;
              }
              if ((_t.getType() == 152)) {
                walkOptionalSemicolon(_t);
                _t = _retTree;
                parseExpression(_t);
                _t = _retTree;
              } else {
                break;
              }

            }
            while (true);
          }
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        // walkExpressionList works on the run of siblings that starts here, not on a subtree, so
        // it is called without descending.
        case 74:
        case 75: {
          walkExpressionList(_t);
          _t = _retTree;
          break;
        }
        // This and the next two cases hold a single operand expression.
        case 82: {
          AST root = _t;
          match(_t, 82);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 83: {
          AST root = _t;
          match(_t, 83);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 84: {
          AST root = _t;
          match(_t, 84);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        // A range at expression level may be followed by one node of type 77. The long case list
        // names every type that may legally come next, so the optional node is consumed only when
        // it is actually there.
        case 85:
        case 88: {
          walkRange(_t);
          _t = _retTree;
          {
            if (_t == null) {
              _t = ASTNULL;
            }
            switch (_t.getType()) {
            case 3:
            case 5:
            case 21:
            case 27:
            case 38:
            case 42:
            case 60:
            case 66:
            case 74:
            case 75:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 88:
            case 90:
            case 91:
            case 97:
            case 122:
            case 123:
            case 130:
            case 131:
            case 132:
            case 133:
            case 134:
            case 135:
            case 136:
            case 137:
            case 138:
            case 139:
            case 143:
            case 152: {
              break;
            }
            case 77: {
              match(_t, 77);
              _t = _t.getNextSibling();
              break;
            }
            default: {
              throw getNoViableAltException(_t);
            }
            }
          }
          break;
        }
        case 90: {
          walkNameList(_t);
          _t = _retTree;
          break;
        }
        case 122: {
          AST root = _t;
          match(_t, 122);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 123: {
          AST root = _t;
          match(_t, 123);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        // This is the one node type with three operand children, walked in order.
        case 130: {
          AST root = _t;
          match(_t, 130);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 131: {
          AST root = _t;
          match(_t, 131);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 132: {
          AST root = _t;
          match(_t, 132);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 133: {
          AST root = _t;
          match(_t, 133);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 134: {
          AST root = _t;
          match(_t, 134);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 135: {
          AST root = _t;
          match(_t, 135);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 136: {
          AST root = _t;
          match(_t, 136);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 137: {
          AST root = _t;
          match(_t, 137);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 138: {
          AST root = _t;
          match(_t, 138);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 139: {
          AST root = _t;
          match(_t, 139);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        case 143: {
          AST root = _t;
          match(_t, 143);
          _t = _t.getFirstChild();
          parseExpression(_t);
          _t = _retTree;
          parseExpression(_t);
          _t = _retTree;
          _t = root;
          _t = _t.getNextSibling();
          break;
        }
        // A lone node of type 152 counts as an expression by itself, together with its optional
        // follower.
        case 152: {
          walkOptionalSemicolon(_t);
          _t = _retTree;
          break;
        }
        default: {
          throw getNoViableAltException(_t);
        }
        }
      }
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
    }
    finally {
      if (postAction != null) {
        postAction.run();
      }
    }
    _retTree = _t;
  }


	// ---- merged from RfWalker.3.java
	
	
	
	
	public static final BitSet lookaheadSet4 = new BitSet(lookaheadBits4());
	
	
	/**
	 * Walks a qualified name node made of two identifiers joined by a dot.
	 */
	public final QualifiedName  parseQualifiedName(AST _t, boolean resolve) throws RecognitionException {
		// Walks a node of type 92 with two identifier children, each consumed by parseUsing. For
		// children "pkg" and "drive", the result has text "pkg.drive" and id set to the drive
		// node, and, when resolve is true, scope set to the package resolved from pkg. A new
		// QualifiedName is returned even after an error or while guessing, with its fields left as
		// constructed, so callers test id rather than the result.
		QualifiedName name = new QualifiedName();
		AST parseQualifiedName_AST_in = _t;
		AST firstIdentifier = null;
		AST secondIdentifier = null;
		Runnable finallyBlock = null;
		
		try {      // for error handling
			{
				match(_t, 92);
				_t = _t.getFirstChild();
				firstIdentifier = _t == ASTNULL ? null : _t;
				parseUsing(_t);
				_t = _retTree;
				secondIdentifier = _t == ASTNULL ? null : _t;
				parseUsing(_t);
				_t = _retTree;
				// After both children, _t returns to the qualified-name node and moves past it.
				_t = parseQualifiedName_AST_in;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if (firstIdentifier != null && secondIdentifier != null) {
							// parseDataType passes false, so a qualified type name is only turned
							// into text, with no package lookup.
							name.scope = resolve ? SemanticUtils.resolvePackageIdentifier(project, firstIdentifier, parserPath) : null;
							// The cast requires the tree to be built from EAST nodes, as
							// setTransientScope also requires.
							name.id = (EAST)secondIdentifier;
							name.text = firstIdentifier.getText() + "." + secondIdentifier.getText();
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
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
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
		return name;
	}
	
	/**
	 * Walks a modifier node of type 34 inside a body. Unlike modifierDeclaration, the name is a
	 * single identifier, the container comes from startStruct, the parent is resolved from the
	 * parent scope with resolveTypeOrFunction, the link is made with addInheritance, and the body
	 * goes to walkStructBody. The struct is closed with endStruct in finally.
	 */
	public final void walkModifierDef(AST _t) throws RecognitionException {
		AST walkModifierDef_AST_in = null;
		AST nameAst = null, extAst = null;
		RfProject.ElementContainer[] cont = new RfProject.ElementContainer[1];
		Runnable finallyBlock = null;
		String argList = null;
		
		if (inputState.guessing()==0) { 
			finallyBlock = new Runnable() { 
				public void run() {
					if (cont[0] != null) {
						// closes the struct opened by this definition
						project.endStruct(cont[0]);
					}
				}  };
		}
		
		try {      // for error handling
			{
				AST __t33 = _t;
				walkModifierDef_AST_in = _t == ASTNULL ? null : (AST)_t;
				match(_t,34);
				_t = _t.getFirstChild();
				// The name node is kept before parseUsing steps past it, so its text and line can
				// be used.
				nameAst = _t == ASTNULL ? null : (AST)_t;
				parseUsing(_t);
				_t = _retTree;
				
				// create struct and populate project.
				if (inputState.guessing()==0) {
					try {
						if (walkModifierDef_AST_in != null && nameAst != null) {
							String name = nameAst.getText();
							LineInfo loc = getLineInfo(nameAst);
							LineInfo endLoc = parseLineInfo(((EAST)walkModifierDef_AST_in).getMeta("endLineInfo"));
							
							CommentBlock comments = getCommentBlock(loc, 0, true, loc, true);
							
							// create
							cont[0] = project.startStruct(name, StructKind.MODIFIER, false, loc, endLoc, comments);
							
							// attach in the scope
							setTransientScope(cont[0], (AST)walkModifierDef_AST_in, (AST)nameAst);
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				
				
				{
					// The next child may be the parent marker (129), the optional clause (39), the
					// body (96), or nothing (3).
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					case 39:
					case 96:
					{
						break;
					}
					case 129:
					{
						match(_t,129);
						_t = _t.getNextSibling();
						extAst = _t == ASTNULL ? null : (AST)_t;
						parseUsing(_t);
						_t = _retTree;
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 3:
							case 39:
							case 96:
							{
								break;
							}
							case 115:
							{
								argList=parseArgumentList(_t);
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
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 39:
					{
						// The identifier after this clause is registered by parseUsing but not
						// stored in the model.
						match(_t,39);
						_t = _t.getNextSibling();
						parseUsing(_t);
						_t = _retTree;
						break;
					}
					case 3:
					case 96:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				
				// create inheritance
				if (inputState.guessing() == 0) {
					try {
						// The parent link is made only after the optional clause has been walked,
						// and only when a container, its element and a parent name exist.
						if (cont[0] != null && cont[0].element != null && extAst != null) {
							// resolve the extended type
							RfNamedElement superClass = SemanticUtils.resolveTypeOrFunction(project, RfPackage.TOP_DETERMINANT, cont[0].element.getParentScope(), extAst, null, true, true, false, fileIndex, parserPath, fileDef);
							
							// register the inheritance
							SemanticUtils.addInheritance(project, (IRfClassType) cont[0].element,
								superClass, joinWithNameStack(argList), extAst, parserPath);
						}
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
						break;
					}
					case 96:
					{
						// walkStructBody handles the body here. modifierDeclaration uses
						// memberBlock for the same purpose.
						walkStructBody(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = __t33;
				_t = _t.getNextSibling();
			}	
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Same structure as walkModifierDef, for a node of type 50 that creates a SCENARIO struct,
	 * except that no clause of type 39 is accepted between the parent and the body.
	 */
	public final void walkScenarioDef(AST _t) throws RecognitionException {
		AST walkScenarioDef_AST_in = null;
		AST nameAst = null, extAst = null;
		RfProject.ElementContainer[] cont = new RfProject.ElementContainer[1];
		Runnable finallyBlock = null;
		String argList = null;
		
		if (inputState.guessing()==0) { 
			finallyBlock = new Runnable() { 
				public void run() {
					if (cont[0] != null) {
						// closes the struct opened by this definition
						project.endStruct(cont[0]);
					}
				}  };
		}
		
		try {      // for error handling
			{
				AST __t35 = _t;
				walkScenarioDef_AST_in = _t == ASTNULL ? null : (AST)_t;
				match(_t,50);
				_t = _t.getFirstChild();
				nameAst = _t == ASTNULL ? null : (AST)_t;
				parseUsing(_t);
				_t = _retTree;
				
				// create struct and populate project.
				if (inputState.guessing()==0) {
					try {
						if (walkScenarioDef_AST_in != null && nameAst != null) {
							String name = nameAst.getText();
							LineInfo loc = getLineInfo(nameAst);
							LineInfo endLoc = parseLineInfo(((EAST)walkScenarioDef_AST_in).getMeta("endLineInfo"));
							
							CommentBlock comments = getCommentBlock(loc, 0, true, loc, true);
							
							// create
							cont[0] = project.startStruct(name, StructKind.SCENARIO, false, loc, endLoc, comments);
							
							// attach in the scope
							setTransientScope(cont[0], (AST)walkScenarioDef_AST_in, (AST)nameAst);
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				
				
				{
					if (_t==null) _t=ASTNULL;
					// After the name, only the parent marker (129), the body (96), or nothing (3)
					// may follow.
					switch ( _t.getType()) {
					case 3:
					case 96:
					{
						break;
					}
					case 129:
					{
						match(_t,129);
						_t = _t.getNextSibling();
						extAst = _t == ASTNULL ? null : (AST)_t;
						parseUsing(_t);
						_t = _retTree;
						{
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType()) {
							case 3:
							case 96:
							{
								break;
							}
							case 115:
							{
								argList=parseArgumentList(_t);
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
				
				// create inheritance
				if (inputState.guessing() == 0) {
					try {
						if (cont[0] != null && cont[0].element != null && extAst != null) {
							// resolve the extended type
							RfNamedElement superClass = SemanticUtils.resolveTypeOrFunction(project, RfPackage.TOP_DETERMINANT, cont[0].element.getParentScope(), extAst, null, true, true, false, fileIndex, parserPath, fileDef);
							
							// register the inheritance
							SemanticUtils.addInheritance(project, (IRfClassType) cont[0].element,
								superClass, joinWithNameStack(argList), extAst, parserPath);
						}
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 3:
					{
						break;
					}
					case 96:
					{
						walkStructBody(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				_t = __t35;
				_t = _t.getNextSibling();
			}	
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Appends one attribute to str: the first child's text followed by ": ", then the value. The
	 * value is the text of a node of type 144, the word "true" for type 60, or "false" for type
	 * 21. All output goes into str, so the returned result is the empty string it starts with.
	 */
	public final String  appendAttribute(AST _t,
		StringBuilder str) throws RecognitionException {
		String result = "";
		
		AST attrName = null, stringValue = null;
		Runnable finallyBlock = null;
		
		try {      // for error handling
			{
				AST __t67 = _t;
				match(_t,104);
				_t = _t.getFirstChild();
				attrName = _t == ASTNULL ? null : (AST)_t;
				parseUsing(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						// The name and ": " are appended before the value's type is checked. An
						// attribute with an unsupported value therefore leaves "name: " in the
						// builder.
						if (attrName != null) {
							str.append(attrName.getText()).append(": ");
						}	
					} catch (Exception ex) {
						handleException(ex);
					}
				}
				{
					if (_t==null) _t=ASTNULL;
					// Only these three value types are accepted. Any other type is a
					// no-viable-alternative error.
					switch ( _t.getType()) {
					case 144:
					{
						stringValue = _t == ASTNULL ? null : (AST)_t;
						parseUsing(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								if (stringValue != null) {
									str.append(stringValue.getText());
								}	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
						break;
					}
					case 60:
					{
						match(_t,60);
						_t = _t.getNextSibling();
						if ( inputState.guessing()==0 ) {
							try {
								str.append("true");
							} catch (Exception ex) {
								handleException(ex);
							}
						}
						break;
					}
					case 21:
					{
						match(_t,21);
						_t = _t.getNextSibling();
						if ( inputState.guessing()==0 ) {
							try {
								str.append("false");
							} catch (Exception ex) {
								handleException(ex);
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
				_t = __t67;
				_t = _t.getNextSibling();
			}	
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
		return result;
	}
		
	/**
	 * Dispatches one member of a struct or scenario body by node type. Class-like members (27, 40,
	 * 64, 100) go to walkClassMember with an empty context. Nested modifier, scenario and struct
	 * nodes go to their own walkers. Node types 45 and 70 are consumed without building anything.
	 */
	public final void walkMember(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 8:
			{
				walkCoverpoint(_t);
				_t = _retTree;
				break;
			}
			case 9:
			{
				walkMethod(_t);
				_t = _retTree;
				break;
			}
			case 12:
			{
				walkHeader(_t);
				_t = _retTree;
				break;
			}
			case 19:
			{
				walkUnit(_t);
				_t = _retTree;
				break;
			}
			// Both statement forms share walkStatement, which tells them apart.
			case 23:
			case 30:
			{
				walkStatement(_t);
				_t = _retTree;
				break;
			}
			// The context passed is empty, so these members are not qualified by any enclosing
			// name.
			case 27:
			case 40:
			case 64:
			case 100:
			{
				walkClassMember(_t, "");
				_t = _retTree;
				break;
			}
			case 34:
			{
				walkModifierDef(_t);
				_t = _retTree;
				break;
			}
			// Matched and skipped, with no model effect.
			case 45:
			{
				match(_t,45);
				_t = _t.getNextSibling();
				break;
			}
			case 48:
			{
				walkCoverpointBins(_t);
				_t = _retTree;
				break;
			}
			case 50:
			{
				walkScenarioDef(_t);
				_t = _retTree;
				break;
			}
			case 52:
			{
				walkAssignment(_t);
				_t = _retTree;
				break;
			}
			case 59:
			{
				walkCoverpointOptions(_t);
				_t = _retTree;
				break;
			}
			case 70:
			{
				match(_t,70);
				_t = _t.getNextSibling();
				break;
			}
			case 80:
			{
				walkStruct(_t);
				_t = _retTree;
				break;
			}
			case 98:
			{
				walkField(_t);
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
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Handles two statement forms. A node of type 30 may have a marker of type 10 or 53 as its
	 * first child, followed by a single expression. A node of type 23 is passed to walkRoot, which
	 * builds a constraint block.
	 */
	final public void walkStatement(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case 30:
			{
				AST __t40 = _t;
				match(_t,30);
				_t = _t.getFirstChild();
				{
					// The long case list holds the types that may start an expression. For those,
					// the marker is absent and the expression starts directly.
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case 10:
					{
						match(_t,10);
						_t = _t.getNextSibling();
						break;
					}
					case 53:
					{
						match(_t,53);
						_t = _t.getNextSibling();
						break;
					}
					case 5:
					case 21:
					case 27:
					case 38:
					case 42:
					case 60:
					case 66:
					case 74:
					case 75:
					case 82:
					case 83:
					case 84:
					case 85:
					case 88:
					case 90:
					case 122:
					case 123:
					case 130:
					case 131:
					case 132:
					case 133:
					case 134:
					case 135:
					case 136:
					case 137:
					case 138:
					case 139:
					case 143:
					case 152:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
				}
				parseExpression(_t);
				_t = _retTree;
				_t = __t40;
				_t = _t.getNextSibling();
				break;
			}
			// walkRoot matches the node itself, so _t is passed on unchanged.
			case 23:
			{
				walkRoot(_t);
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
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a node of type 8 and turns it into a COVERPOINT field of type int. Each child in
	 * declTokenSet is passed to readName. Only some kinds of child yield a name, and the last
	 * non-null one wins. If no child yields a name, nothing is created.
	 */
	public final void walkCoverpoint(AST _t) throws RecognitionException {
		AST walkCoverpoint_AST_in = null;
		
		Runnable finallyBlock = null;
		
		
		String name = null;
		FieldModifier modifier = FieldModifier.COVERPOINT;
		
		try {      // for error handling
			AST __t80 = _t;
			walkCoverpoint_AST_in = _t == ASTNULL ? null : (AST)_t;
			match(_t,8);
			_t = _t.getFirstChild();
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((declTokenSet.member(_t.getType()))) {
						String foundName=readName(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								// The previous name is kept when readName returns null. For
								// children yielding null, "a", null, "b", the field is named "b".
								name = foundName != null ? foundName : name;	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = __t80;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// create field if name was found
					if (name != null) {
						// The field's position and comments come from the coverpoint node itself,
						// not from the child that supplied the name. That node also receives the
						// field as its transient result.
						LineInfo loc = getLineInfo((AST) walkCoverpoint_AST_in);
						
						// attach comments
						CommentBlock comments = getCommentBlock(loc,
								0, true,
								loc, true);
						
						// create field and set it in scope
						setTransientScope(project.startField(name, modifier, new DataType("int"), loc, loc, comments), null, walkCoverpoint_AST_in);
					}	
				} catch (Exception ex) {
					handleException(ex);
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
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Identical to walkCoverpoint except that it matches a node of type 48. The field still gets
	 * the COVERPOINT modifier and the int type.
	 */
	public final void walkCoverpointBins(AST _t) throws RecognitionException {
		AST walkCoverpointBins_AST_in = null;
		
		Runnable finallyBlock = null;
		
		
		String name = null;
		FieldModifier modifier = FieldModifier.COVERPOINT;
		
		try {      // for error handling
			AST __t82 = _t;
			walkCoverpointBins_AST_in = _t == ASTNULL ? null : (AST)_t;
			match(_t,48);
			_t = _t.getFirstChild();
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((declTokenSet.member(_t.getType()))) {
						String foundName=readName(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								name = foundName != null ? foundName : name;	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = __t82;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// create field if name was found
					if (name != null) {
						LineInfo loc = getLineInfo((AST) walkCoverpointBins_AST_in);
						
						// attach comments
						CommentBlock comments = getCommentBlock(loc,
								0, true,
								loc, true);
						
						// create field and set it in scope
						setTransientScope(project.startField(name, modifier, new DataType("int"), loc, loc, comments), null, walkCoverpointBins_AST_in);
					}	
				} catch (Exception ex) {
					handleException(ex);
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
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Identical to walkCoverpoint for a node of type 59, also producing a COVERPOINT field of type
	 * int.
	 */
	public final void walkCoverpointOptions(AST _t) throws RecognitionException {
		AST walkCoverpointOptions_AST_in = null;
		
		Runnable finallyBlock = null;
		
		
		String name = null;
		FieldModifier modifier = FieldModifier.COVERPOINT;
		
		try {      // for error handling
			AST __t84 = _t;
			walkCoverpointOptions_AST_in = _t == ASTNULL ? null : (AST)_t;
			match(_t,59);
			_t = _t.getFirstChild();
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((declTokenSet.member(_t.getType()))) {
						String foundName=readName(_t);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							try {
								name = foundName != null ? foundName : name;	
							} catch (Exception ex) {
								handleException(ex);
							}
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = __t84;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// create field if name was found
					if (name != null) {
						LineInfo loc = getLineInfo((AST) walkCoverpointOptions_AST_in);
						
						// attach comments
						CommentBlock comments = getCommentBlock(loc,
								0, true,
								loc, true);
						
						// create field and set it in scope
						setTransientScope(project.startField(name, modifier, new DataType("int"), loc, loc, comments), null, walkCoverpointOptions_AST_in);
					}	
				} catch (Exception ex) {
					handleException(ex);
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
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a node of type 52: a target identifier and a value expression. Nothing is added to the
	 * model beyond the registration that parseUsing performs for the target.
	 */
	public final void walkAssignment(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			AST __t91 = _t;
			match(_t,52);
			_t = _t.getFirstChild();
			parseUsing(_t);
			_t = _retTree;
			parseExpression(_t);
			_t = _retTree;
			_t = __t91;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a node of type 12 by passing its first child to visitStatement with an empty prefix,
	 * then skips to the node's sibling.
	 */
	final public void walkHeader(AST _t) throws RecognitionException {
		Runnable finallyBlock = null;
		
		try {      // for error handling
			AST __t93 = _t;
			match(_t,12);
			_t = _t.getFirstChild();
			visitStatement(_t, "");
			_t = _retTree;
			_t = __t93;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t != null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
			if (finallyBlock != null)
				finallyBlock.run();
		}
		_retTree = _t;
	}
	

	// ---- merged from RfWalker.4.java


    /** Project into which the elements found in the file are loaded
     */







    public final void walkUnit(AST _t) throws RecognitionException {

        // Walks a unit node of type 19. The namespace child opens a unit container through
        // addUnit, parameter children of type 101 become PARAMETER fields while it is open, and an
        // optional node of type 91 supplies a unit name. In finally the unit is closed first, and
        // only then is a plain field created for the name node.
        Runnable endContainer = null;
        final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
        // An array so that the Runnable can read the name node found later in the walk.
        final AST[] unitName = new AST[1];
        if ( inputState.guessing()==0 ) {
                endContainer = new java.lang.Runnable() {
                    @Override
                    public void run() {
                    if (container[0] != null) {
                        // closeUnit runs before the name field is started, so the field is created
                        // after the unit's own members.
                        project.closeUnit(container[0]);

                        // the unit name gets a field of its own, attached to the name node
                        if (unitName[0] != null) {
                            LineInfo lineInfo = getLineInfo(unitName[0]);
                            RfProject.ElementContainer nameEntry = project.startField(unitName[0].getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
                            setTransientScope(nameEntry, null, unitName[0]);
                        }
                    }
                    }
                    };
            }
        try {      // for error handling
            AST __t2 = _t;
            AST unitOwner = _t==ASTNULL ? null : _t;
            match(_t,19);
            _t = _t.getFirstChild();
            AST unitNamespace = _t==ASTNULL ? null : _t;
            parseUsing(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
                try {
                    if (unitOwner != null && unitNamespace != null) {
                        LineInfo lineInfo = getLineInfo(unitNamespace);
                        CommentBlock cb = getCommentBlock(lineInfo, 0, true, lineInfo, true);
                        // Start and end line are both the namespace's line, because no endLineInfo
                        // meta value is read for units.
                        container[0] = project.addUnit(unitNamespace.getText(), lineInfo, lineInfo, cb);
                        setTransientScope(container[0],unitOwner, unitNamespace);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
            {
            _loop4:
            do {
                if ( _t==null ) _t=ASTNULL;
                // Parameters are optional. The loop stops at the first child of another type.
                if ((_t.getType()==101)) {
                    walkParameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop4;
                }

            } while (true);
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            {
                break;
            }
            case 91:
            {
                AST name = parseUnitName(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        unitName[0] = name;
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            _t = __t2;
            _t = _t.getNextSibling();
        }
        catch ( RecognitionException ex ) {
            if( inputState.guessing()==0 ) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer != null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Walks a method node of type 9. Its name opens a method container. Parameter children of type
     * 101, an optional data type of type 93, and a required method kind follow. The data type and
     * kind are set on the model only after the subtree has been walked, and endMethod closes the
     * container in finally.
     */
    public final void walkMethod(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        DataType dataType = null;
        MethodKind methodKind = MethodKind.METHOD;
        final RfProject.ElementContainer[] methodContainer = new RfProject.ElementContainer[1];
        if ( inputState.guessing()==0 ) {
             endContainer = new Runnable() {
                @Override
                public void run() {
                if (methodContainer[0] != null) {
                    project.endMethod(methodContainer[0]);
                }
            }};
        }
        try {      // for error handling
            AST __t38 = _t;
            AST methodOwner = _t==ASTNULL ? null : _t;
            match(_t,9);
            _t = _t.getFirstChild();
            AST methodName = _t==ASTNULL ? null : _t;
            parseUsing(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
                try {
                    if (methodOwner != null && methodName != null) {
                        LineInfo lineInfo = getLineInfo(methodName);
                        LineInfo endLineInfo = parseLineInfo(((EAST) methodOwner).getMeta("endLineInfo"));
                        CommentBlock cb = getCommentBlock(lineInfo, 0, true, lineInfo, true);
                        // The start position comes from the name node, and the end position from
                        // the method node's endLineInfo meta value.
                        methodContainer[0] = project.startMethod(methodName.getText(), lineInfo, endLineInfo, cb);
                        setTransientScope(methodContainer[0],methodOwner, methodName);
                    }
                } catch (Exception e) {
                    handleException(e);
                }
            }
            {
            _loop41:
            do {
                if ( _t==null ) _t=ASTNULL;
                if ((_t.getType()==101)) {
                    walkParameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop41;
                }

            } while (true);
            }
            if ( _t==null ) _t=ASTNULL;
            // Types 16, 17, 62 and 144 start a method kind. Seeing one of them here means the data
            // type was left out, so dataType stays null.
            switch ( _t.getType()) {
            case 16:
            case 17:
            case 62:
            case 144:
            {
                break;
            }
            case 93:
            {
                dataType = parseDataType(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // parseMethodKind returns METHOD after reporting an error, so methodKind is never null
            // here.
            methodKind = parseMethodKind(_t);
            _t = _retTree;
            _t = __t38;
            _t = _t.getNextSibling();
            if ( inputState.guessing()==0 ) {
                try {
                        // Both casts expect startMethod to have produced an RfMethod element and
                        // an RfDefMethod definition.
                        if (methodContainer[0] != null && methodContainer[0].element != null && methodContainer[0].def != null) {
                            ((RfMethod) methodContainer[0].element).setDataType(dataType);
                            ((RfDefMethod) methodContainer[0].def).setMethodKind(methodKind);
                        }
                } catch (Exception e) {
                    handleException(e);
                }
            }
        }
        catch ( RecognitionException ex ) {
                        if (inputState.guessing()==0) {
                                reportError(ex);
                                if (_t!=null) {_t = _t.getNextSibling();}
                            } else {
                                throw ex;
                            }
                        } finally {
                            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Walks a field node of type 98. The field is RAND unless a marker of type 128 comes first,
     * which switches it to NONE. Then come the name, an optional data type, an optional alias and
     * an optional WITH block. The field is created after the data type and before the alias, so
     * the alias field and the block's contents are built after it.
     */
    public final void walkField(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        DataType dataType = null;

        FieldModifier modifier = FieldModifier.RAND;
        try {      // for error handling
            AST __t31 = _t;
            match(_t,98);
            _t = _t.getFirstChild();
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            // 128 is the optional marker. 144 means the name comes first.
            case 128:
            {
                match(_t,128);
                _t = _t.getNextSibling();
                if ( inputState.guessing()==0 ) {
                    try {
                                modifier = FieldModifier.NONE;
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
                break;
            }
            case 144:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            AST c = _t==ASTNULL ? null : _t;
            parseUsing(_t);
            _t = _retTree;
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            case 49:
            case 67:
            {
                break;
            }
            case 93:
            {
                dataType = parseDataType(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // The field is created only when not guessing and when the name node exists. The name
            // node receives the field as its transient result, and currentScope is left unchanged.
            if ( inputState.guessing()==0 && c != null ) {
                try {
                        LineInfo lineInfo = getLineInfo(c);
                        CommentBlock cb = getCommentBlock(lineInfo, 0, true, lineInfo, true);
                        setTransientScope(project.startField(c.getText(), modifier, dataType, lineInfo, lineInfo, cb), null, c);
                } catch (Exception e) {
                    handleException(e);
                }
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            case 67:
            {
                break;
            }
            case 49:
            {
                AST alias = parseAliasName(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        // An alias gets its own NONE field with no type or comments, placed at the
                        // alias node.
                        if (alias != null) {
                            LineInfo lineInfo = getLineInfo(alias);
                            setTransientScope(project.startField(alias.getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null), null, alias);
                        }
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 3:
            {
                break;
            }
            case 67:
            {
                // The block is walked with an empty name, so its items receive "" as their
                // context.
                walkBlock(_t, BlockKind.WITH, null, "");
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            _t = __t31;
            _t = _t.getNextSibling();
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Dispatches one class-like member by node type and passes context unchanged to the rule that
     * handles it.
     */
    public final void walkMember(AST _t,
        String context
    ) throws RecognitionException {

        Runnable endContainer = null;

        try {      // for error handling
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 27:
            {
                walkContainer(_t,context);
                _t = _retTree;
                break;
            }
            case 40:
            {
                walkMethodDeclaration(_t,context);
                _t = _retTree;
                break;
            }
            case 64:
            {
                walkFieldDeclaration(_t,context);
                _t = _retTree;
                break;
            }
            case 100:
            {
                visitProjectElement(_t,context);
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
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Walks one declaration child of a coverpoint-like node. It returns a name only for node types
     * 36 and 43, where the name is the text of the first child. Every other accepted type is
     * walked for its expressions, ranges or identifiers and returns null, and so does any error.
     */
    public final String  readName(AST _t) throws RecognitionException {
        String  out = null;
        Runnable endContainer = null;
        try {      // for error handling
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            // A node of type 6 holds one or more ranges and gives no name.
            case 6:
            {
                AST __t6 = _t;
                match(_t,6);
                _t = _t.getFirstChild();
                {   // ( ... )+
                // At least one range is required. A non-range child throws when no range has been
                // walked yet, and ends the loop otherwise.
                int _cnt6=0;
                _loop6:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==85 || _t.getType()==88)) {
                        walkRange(_t);
                        _t = _retTree;
                    }
                    else {
                        if ( _cnt6>=1 ) { break _loop6; } else {throw getNoViableAltException(_t);}
                    }

                    _cnt6++;
                } while (true);
                }
                _t = __t6;
                _t = _t.getNextSibling();
                break;
            }
            // Type 11 holds exactly one child, of type 21 or 60.
            case 11:
            {
                AST __t11 = _t;
                match(_t,11);
                _t = _t.getFirstChild();
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                case 21:
                {
                    match(_t,21);
                    _t = _t.getNextSibling();
                    break;
                }
                case 60:
                {
                    match(_t,60);
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                _t = __t11;
                _t = _t.getNextSibling();
                break;
            }
            // Types 15, 20 and 25 each hold one expression.
            case 15:
            {
                AST __t15 = _t;
                match(_t,15);
                _t = _t.getFirstChild();
                parseExpression(_t);
                _t = _retTree;
                _t = __t15;
                _t = _t.getNextSibling();
                break;
            }
            case 19:
            {
                AST __t19 = _t;
                match(_t,19);
                _t = _t.getFirstChild();
                parseUsing(_t);
                _t = _retTree;
                _t = __t19;
                _t = _t.getNextSibling();
                break;
            }
            case 20:
            {
                AST __t20 = _t;
                match(_t,20);
                _t = _t.getFirstChild();
                parseExpression(_t);
                _t = _retTree;
                _t = __t20;
                _t = _t.getNextSibling();
                break;
            }
            case 25:
            {
                AST __t25 = _t;
                match(_t,25);
                _t = _t.getFirstChild();
                parseExpression(_t);
                _t = _retTree;
                _t = __t25;
                _t = _t.getNextSibling();
                break;
            }
            // Type 28 holds any number of identifiers, each registered by parseUsing.
            case 28:
            {
                AST __t28 = _t;
                match(_t,28);
                _t = _t.getFirstChild();
                {
                _loop28:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==144)) {
                        parseUsing(_t);
                        _t = _retTree;
                    }
                    else {
                        break _loop28;
                    }

                } while (true);
                }
                _t = __t28;
                _t = _t.getNextSibling();
                break;
            }
            // Type 36 names the coverpoint through its first child.
            case 36:
            {
                AST __t36 = _t;
                match(_t,36);
                _t = _t.getFirstChild();
                AST pn = _t==ASTNULL ? null : _t;
                parseUsing(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        out = pn == null ? null : pn.getText();
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
                _t = __t36;
                _t = _t.getNextSibling();
                break;
            }
            // Type 43 also yields a name, from its first child.
            case 43:
            {
                AST __t43 = _t;
                match(_t,43);
                _t = _t.getFirstChild();
                AST un = _t==ASTNULL ? null : _t;
                parseUsing(_t);
                _t = _retTree;
                if ( inputState.guessing()==0 ) {
                    try {
                        out = un == null ? null : un.getText();
                    } catch (Exception e) {
                        handleException(e);
                    }
                }
                _t = __t43;
                _t = _t.getNextSibling();
                break;
            }
            case 46:
            {
                AST __t46 = _t;
                match(_t,46);
                _t = _t.getFirstChild();
                {   // ( ... )+
                // As with type 6, at least one range is required here.
                int _cnt46=0;
                _loop46:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==85 || _t.getType()==88)) {
                        walkRange(_t);
                        _t = _retTree;
                        if ( _t==null ) _t=ASTNULL;
                        switch ( _t.getType()) {
                        case 3:
                        case 85:
                        case 88:
                        {
                            break;
                        }
                        case 77:
                        {
                            // Each range in this group may be followed by one node of type 77.
                            match(_t,77);
                            _t = _t.getNextSibling();
                            break;
                        }
                        default:
                        {
                            throw getNoViableAltException(_t);
                        }
                        }
                    }
                    else {
                        if ( _cnt46>=1 ) { break _loop46; } else {throw getNoViableAltException(_t);}
                    }

                    _cnt46++;
                } while (true);
                }
                _t = __t46;
                _t = _t.getNextSibling();
                break;
            }
            // Types 55 and 56 hold an expression list, walked as a run of siblings.
            case 55:
            {
                AST __t55 = _t;
                match(_t,55);
                _t = _t.getFirstChild();
                walkExpressionList(_t);
                _t = _retTree;
                _t = __t55;
                _t = _t.getNextSibling();
                break;
            }
            case 56:
            {
                AST __t56 = _t;
                match(_t,56);
                _t = _t.getFirstChild();
                walkExpressionList(_t);
                _t = _retTree;
                _t = __t56;
                _t = _t.getNextSibling();
                break;
            }
            // Type 63 holds one identifier, which is registered but does not become the name.
            case 63:
            {
                AST __t63 = _t;
                match(_t,63);
                _t = _t.getFirstChild();
                parseUsing(_t);
                _t = _retTree;
                _t = __t63;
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
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
              throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
        return out;
    }

    /**
     * Walks a range in one of two forms. A node of type 85 has, in this order, an optional bound
     * expression, an optional child of type 86 and an optional child of type 87, the last two each
     * holding one expression. A node of type 88 holds one or more nested ranges of either form, so
     * ranges can nest to any depth.
     */
    public final void walkRange(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        try {      // for error handling
            if ( _t==null ) _t=ASTNULL;
            switch ( _t.getType()) {
            case 85:
            {
                AST __t41 = _t;
                match(_t,85);
                _t = _t.getFirstChild();
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                // Types 3, 86 and 87 mean the bound expression is absent. The listed
                // expression-start types mean it is present.
                case 3:
                case 86:
                case 87:
                {
                    break;
                }
                case 5:
                case 21:
                case 27:
                case 38:
                case 42:
                case 60:
                case 66:
                case 74:
                case 75:
                case 82:
                case 83:
                case 84:
                case 85:
                case 88:
                case 90:
                case 122:
                case 123:
                case 130:
                case 131:
                case 132:
                case 133:
                case 134:
                case 135:
                case 136:
                case 137:
                case 138:
                case 139:
                case 143:
                case 152:
                {
                    parseExpression(_t);
                    _t = _retTree;
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                {
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                case 3:
                case 87:
                {
                    break;
                }
                // When both are present, the child of type 86 must come before the child of type
                // 87.
                case 86:
                {
                    AST __t43 = _t;
                    match(_t,86);
                    _t = _t.getFirstChild();
                    parseExpression(_t);
                    _t = _retTree;
                    _t = __t43;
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
                if ( _t==null ) _t=ASTNULL;
                switch ( _t.getType()) {
                case 3:
                {
                    break;
                }
                case 87:
                {
                    AST __t44 = _t;
                    match(_t,87);
                    _t = _t.getFirstChild();
                    parseExpression(_t);
                    _t = _retTree;
                    _t = __t44;
                    _t = _t.getNextSibling();
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                }
                _t = __t41;
                _t = _t.getNextSibling();
                break;
            }
            // A group of type 88 must contain at least one nested range.
            case 88:
            {
                AST __t45 = _t;
                match(_t,88);
                _t = _t.getFirstChild();
                {   // ( ... )+
                int _cnt47=0;
                _loop47:
                do {
                    if ( _t==null ) _t=ASTNULL;
                    if ((_t.getType()==85 || _t.getType()==88)) {
                        walkRange(_t);
                        _t = _retTree;
                    }
                    else {
                        if ( _cnt47>=1 ) { break _loop47; } else {throw getNoViableAltException(_t);}
                    }
                    
                    _cnt47++;
                } while (true);
                }
                _t = __t45;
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
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }

    /**
     * Works on a run of siblings rather than a subtree. Each node of type 74 is followed by an
     * expression, and the run must end with a node of type 75. For 74, a, 74, b, 75 it walks a and
     * b, then stops after the 75.
     */
    public final void walkExpressionList(AST _t) throws RecognitionException {

        Runnable endContainer = null;

        try {      // for error handling
            {
            _loop140:
            do {
                if ( _t==null ) _t=ASTNULL;
                if ((_t.getType()==74)) {
                    match(_t,74);
                    _t = _t.getNextSibling();
                    parseExpression(_t);
                    _t = _retTree;
                }
                else {
                    // Any node other than 74 is expected to be the closing 75. Anything else fails
                    // this match and is reported.
                    match(_t,75);
                    _t = _t.getNextSibling();
                    break _loop140;
                }
                
            } while (true);
            }
        }
        catch ( RecognitionException ex ) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if (_t!=null) {_t = _t.getNextSibling();}
            } else {
                throw ex;
            }
        } finally {
            if (endContainer!=null) endContainer.run();
        }
        _retTree = _t;
    }


	// ---- merged from RfWalker.5.java
	


	public final DataType  parseDataType(AST _t) throws RecognitionException {
		// Walks a node of type 93 and builds a DataType from its first child. A child of type 144
		// gives a DataType of its text. A qualified name of type 92 gives a DataType of "a.b"
		// without resolving the qualifier. A child of type 31 is followed by a nested data-type
		// node, whose result gets applyModifier. Null is returned while guessing or after an
		// error.
		DataType dataType = null;		AST dataType_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		RfNamedElement parent = null;
		
		try {      // for error handling
			AST __t141 = _t;
			match(_t,93);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 31:
						{
							match(_t,31);
							_t = _t.getNextSibling();
							dataType = parseDataType(_t);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									{
										if ( dataType != null ) {
											// The nested DataType object is the one returned,
											// after applyModifier has been called on it. For
											// example, children 31 and a nested 93 holding "int"
											// give DataType("int") with the modifier applied.
											dataType.applyModifier();
										}
									}
								}catch (Exception e) {
									handleException(e);
								}
							}
							break;
						}
						case 92:
						{
							// false skips the package lookup; only the joined text is needed.
							QualifiedName qname = parseQualifiedName(_t, false);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									if ( qname != null ) {
										dataType = new DataType(qname.text );
									}
								}catch (Exception e) {
									handleException(e);
								}
							}
							break;
						}
						case 144:
						{
							AST a_AST_in = (_t == ASTNULL) ? null : (AST)_t;
							parseUsing(_t);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									if ( a_AST_in != null ) {
										dataType = new DataType( a_AST_in.getText() );
									}
								}catch (Exception e) {
									handleException(e);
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
			_t = __t141;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return dataType;
	}
	
	/**
	 * Walks a node of type 49: an expression followed by an initializer node. It returns whatever
	 * walkInitializer returns, which is the first child of a typed item when there is one and null
	 * otherwise.
	 */
	public final AST  parseSignature(AST _t) throws RecognitionException {
		AST inits = null;		AST parameters__AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			AST __t226 = _t;
			match(_t,49);
			_t = _t.getFirstChild();
			parseExpression(_t);
			_t = _retTree;
			inits = walkInitializer(_t);
			_t = _retTree;
			_t = __t226;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return inits;
	}
	
	/**
	 * Opens a block of the given kind, with no name, for a node of type 67. It then walks an
	 * optional import list and every following child in memberTokenSet through walkBlockItem,
	 * handing each one name as its context. When parentName is given, a plain field named by that
	 * node is created right after the block opens. endBlock closes the block in finally.
	 */
	public final void walkBlock(AST _t, BlockKind kind, AST parentName, String name) throws RecognitionException {
		
		AST block_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		RfProject.ElementContainer container[] = new RfProject.ElementContainer[1];
		
		if ( inputState.guessing()==0 ) {
			atCleanup =  new Runnable() {
				public void run() {
					
					if (container[0] != null) {
						project.endBlock( container[ 0] );
					}
				}
			};
		}
		
		try {      // for error handling
			AST __t247 = _t;
			block_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,67);
			_t = _t.getFirstChild();
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						if ( block_AST_in != null ) {
							LineInfo info = getLineInfo( block_AST_in);
							LineInfo endInfo = parseLineInfo( (( EAST)block_AST_in).getMeta("endLineInfo"));
							// The block is opened with no name, false as the flag and no comment
							// block, so it is located by its lines only.
							container[ 0] = project.startBlock( kind, null, false, info, endInfo, null);
							// The block node gets the block as both scope and result, and becomes
							// the current scope.
							setTransientScope( container[ 0],  ( AST)block_AST_in, block_AST_in);
							
							// parentName is optional. withBlock, walkField and walkContainer all
							// pass null here, so no field is made for them.
							if ( parentName != null ) {
								LineInfo pInfo = getLineInfo( parentName);
								RfProject.ElementContainer parentCont = project.startField( parentName.getText(), FieldModifier.NONE, null, pInfo, pInfo, null);
								setTransientScope( parentCont, null, parentName);
							}
						}
					}
				}catch (Exception e) {
					handleException(e);
				}
			}
			{
				
				if (_t==null) _t=ASTNULL;
				// The listed types either start an item or end the block. 115 starts an import
				// list, which must come before any item.
				switch ( _t.getType() ) {
						case 3:
						case 8:
						case 23:
						case 27:
						case 30:
						case 40:
						case 45:
						case 48:
						case 59:
						case 64:
						case 70:
						case 100:
						{
							break;
						}
						case 115:
						{
							walkImportList(_t);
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
				_loop256:
				do {
					if (_t==null) _t=ASTNULL;
					// Items are optional. The loop stops at the first child outside
					// memberTokenSet.
					if (((memberTokenSet.member(_t.getType()))) ) {
						walkBlockItem( _t, name);
						_t = _retTree;
					}
					else {
						break _loop256;
					}
					
				} while (true);
			}
			_t = __t247;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a node of type 91 with three optional parts, in this order: a typed item of type 98,
	 * whose first child is returned; a marker of type 142 followed by arguments; and a final
	 * expression. walkEnumDecl, walkFieldDeclaration and walkMethodDeclaration use the returned
	 * node to name a field they create after closing their own container. Null means there was no
	 * typed item.
	 */
	public final AST walkInitializer(AST _t) throws RecognitionException {
		AST init = null;		AST ASSIGN2_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		
		try {      // for error handling
			AST __t395 = _t;
			match(_t,91);
			_t = _t.getFirstChild();
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 3:
						case 5:
						case 21:
						case 27:
						case 38:
						case 42:
						case 60:
						case 66:
						case 74:
						case 75:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 90:
						case 122:
						case 123:
						case 130:
						case 131:
						case 132:
						case 133:
						case 134:
						case 135:
						case 136:
						case 137:
						case 138:
						case 139:
						// 142 is accepted here so that the second optional part can come first
						// when there is no typed item.
						case 142:
						case 143:
						case 152:
						{
							break;
						}
						case 98:
						{
							AST __t397 = _t;
							match(_t,98);
							_t = _t.getFirstChild();
							AST typeNode = (_t == ASTNULL) ? null : (AST)_t;
							parseUsing(_t);
							_t = _retTree;
							
							if ( 0==inputState.guessing() ) {
								try {
									{
										// Only the first child of the typed item is kept. Any
										// further children are skipped when _t jumps back to the
										// item node.
										init = typeNode;
									}
								}catch (Exception e) {
									handleException(e);
								}
							}
							_t = __t397;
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
				switch ( _t.getType() ) {
						case 3:
						case 5:
						case 21:
						case 27:
						case 38:
						case 42:
						case 60:
						case 66:
						case 74:
						case 75:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 90:
						case 122:
						case 123:
						case 130:
						case 131:
						case 132:
						case 133:
						case 134:
						case 135:
						case 136:
						case 137:
						case 138:
						case 139:
						case 143:
						case 152:
						{
							break;
						}
						case 142:
						{
							match(_t,142);
							_t = _t.getNextSibling();
							// The arguments follow the 142 marker as siblings, not as its
							// children.
							walkArguments(_t);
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
						case 3:
						{
							break;
						}
						case 5:
						case 21:
						case 27:
						case 38:
						case 42:
						case 60:
						case 66:
						case 74:
						case 75:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 90:
						case 122:
						case 123:
						case 130:
						case 131:
						case 132:
						case 133:
						case 134:
						case 135:
						case 136:
						case 137:
						case 138:
						case 139:
						case 143:
						case 152:
						{
							parseExpression(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			_t = __t395;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return init;
	}
	
	/**
	 * Walks a node of type 115 and passes each child of type 102 to walkModifiedItem. Zero items
	 * are accepted, and the first child of another type ends the loop.
	 */
	public final void walkImportList(AST _t) throws RecognitionException {
		
		AST import_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			AST __t242 = _t;
			match(_t,115);
			_t = _t.getFirstChild();
			{
				_loop243:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==102) ) {
						walkModifiedItem( _t);
						_t = _retTree;
					}
					else {
						break _loop243;
					}
					
				} while (true);
			}
			_t = __t242;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Dispatches one item of a block by node type. Only class-like members receive kind, as the
	 * context passed to walkMember. Coverpoint nodes, statements and the two skipped types ignore
	 * it.
	 */
	public final void walkBlockItem(AST _t, String kind) throws RecognitionException {
		
		AST member2_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 8:
						{
							walkCoverpoint( _t);
							_t = _retTree;
							break;
						}
						case 23:
						case 30:
						{
							walkStatement(_t);
							_t = _retTree;
							break;
						}
						case 27:
						case 40:
						case 64:
						case 100:
						{
							walkMember(_t,kind);
							_t = _retTree;
							break;
						}
						case 45:
						{
							match(_t,45);
							_t = _t.getNextSibling();
							break;
						}
						case 48:
						{
							walkCoverpointBins( _t);
							_t = _retTree;
							break;
						}
						case 59:
						{
							walkCoverpointOptions( _t);
							_t = _retTree;
							break;
						}
						case 70:
						{
							match(_t,70);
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a parameter node of type 101: a name, a data type node and an optional default
	 * expression. The PARAMETER field is created only after the whole subtree, with the parsed
	 * type and the comments at the name's line. Its name node gets the field as transient result,
	 * without changing the current scope.
	 */
	public final void walkParameter(AST _t) throws RecognitionException {
		
		AST parameter_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		RfNamedElement parent = null;
		DataType type = null;
		FieldModifier modifier = FieldModifier.PARAMETER;
		
		try {      // for error handling
			AST __t405 = _t;
			match(_t,101);
			_t = _t.getFirstChild();
			parameter_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			parseUsing(_t);
			_t = _retTree;
			// The tree shape requires a data type, but a missing one is reported inside
			// parseDataType and gives a null type instead of ending the parameter.
			type = parseDataType(_t);
			_t = _retTree;
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 3:
						{
							break;
						}
						case 5:
						case 21:
						case 27:
						case 38:
						case 42:
						case 60:
						case 66:
						case 74:
						case 75:
						case 82:
						case 83:
						case 84:
						case 85:
						case 88:
						case 90:
						case 122:
						case 123:
						case 130:
						case 131:
						case 132:
						case 133:
						case 134:
						case 135:
						case 136:
						case 137:
						case 138:
						case 139:
						case 143:
						case 152:
						{
							parseExpression(_t);
							_t = _retTree;
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
				}
			}
			_t = __t405;
			_t = _t.getNextSibling();
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						
						// A missing name node means no field. A parameter with a failed type still
						// gets a field, with a null type.
						if ( parameter_AST_in != null ) {
							LineInfo info = getLineInfo( parameter_AST_in);
							CommentBlock desc = getCommentBlock( info, 0, true, info, true);
							RfProject.ElementContainer container = project.startField( parameter_AST_in.getText(), modifier, type, info, info, desc);
							setTransientScope( container, null, parameter_AST_in);
						}
					}
				}catch (Exception e) {
					handleException(e);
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Reads the node that marks how a method is defined and maps it to a MethodKind. Type 16 gives
	 * METHOD_EMPTY. Type 17, or a node of type 144 followed by 17, gives METHOD_EXTERN. Type 62
	 * gives METHOD_UNDEFINED. Any other type is reported and METHOD is returned. While guessing,
	 * kind is never changed from METHOD.
	 */
	public final MethodKind  parseMethodKind(AST _t) throws RecognitionException {
		MethodKind kind = MethodKind.METHOD;		AST kind_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
					case 16:
					{
						match(_t,16);
						_t = _t.getNextSibling();
						
						if ( 0==inputState.guessing() ) {
							try {
								{
									kind = MethodKind.METHOD_EMPTY;
								}
							}catch (Exception e) {
								handleException(e);
							}
						}
						break;
					}
					case 17:
					case 144:
					{
						{
							
							if (_t==null) _t=ASTNULL;
							switch ( _t.getType() ) {
									case 17:
									{
										break;
									}
									case 144:
									{
										// A node of type 144 may come before the 17 node. It is
										// registered, and the 17 node is still required after it.
										parseUsing(_t);
										_t = _retTree;
										break;
									}
									default:
									{
										throw getNoViableAltException(_t);
									}
							}
						}
						match(_t,17);
						_t = _t.getNextSibling();
						
						if ( 0==inputState.guessing() ) {
							try {
								{
									kind = MethodKind.METHOD_EXTERN;
								}
							}catch (Exception e) {
								handleException(e);
							}
						}
						break;
					}
					case 62:
					{
						match(_t,62);
						_t = _t.getNextSibling();
						
						if ( 0==inputState.guessing() ) {
							try {
								{
									kind = MethodKind.METHOD_UNDEFINED;
								}
							}catch (Exception e) {
								handleException(e);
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
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally {
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return kind;
	}
	
	/**
	 * Matches a single node of type 94, registers it with the project when not guessing, and steps
	 * to its sibling without descending into it.
	 */
	public final void walkPackage(AST _t) throws RecognitionException {
		
		AST package_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		
		try {      // for error handling
			match(_t,94);
			_t = _t.getNextSibling();
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						project.registerAst(package_AST_in);
					}
				}catch (Exception e) {
					handleException(e);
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a method node of type 99: an optional package node, a list of qualified names and an
	 * optional method block. The method name is the package text when there is one; otherwise it
	 * is kind joined by a dot with the first declarator. After startMethod, kind is replaced by
	 * the created element's name before the block is walked, so the nested items see the method's
	 * own name as their context.
	 */
	public final void walkMethod(AST _t, String kind) throws RecognitionException {
		
		AST method_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		RfNamedElement method =  null;
		RfNamedElement parent = null;
		AST pack = null;
		
		RfProject.ElementContainer container[] = new RfProject.ElementContainer[1];
		
		if ( inputState.guessing()==0 ) {
			// Unlike walkBlock, the method container is closed through endMethod.
			atCleanup =  new Runnable() {
				public void run() {
					
					if (container[0] != null) {
						project.endMethod( container[ 0] );
					}
				}
			};
		}
		
		try {      // for error handling
			AST __t159 = _t;
			method_AST_in = (_t == ASTNULL) ? null : (AST)_t;
			match(_t,99);
			_t = _t.getFirstChild();
			
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
					// A list node (90) first means there is no package node.
					case 90:
					{
						break;
					}
					case 94:
					{
						pack = _t==ASTNULL ? null : (AST)_t;
						walkPackage(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
			}
			AST methodName = walkQualifiedNames(_t);
			_t = _retTree;
			
			if ( 0==inputState.guessing() ) {
				try {
					{
						if ( method_AST_in != null ) {
							// For kind "top" and a declarator "run" the name is "top.run". An
							// empty kind gives ".run".
							String name = pack == null ? 
							getQualifiedText( kind, pack, methodName) : pack.getText();
							LineInfo info = getLineInfo( pack == null ? methodName : pack);
							LineInfo endInfo = parseLineInfo( (( EAST)method_AST_in).getMeta("endLineInfo"));
							CommentBlock desc = getCommentBlock( info, 0, true, info, true);
							container[ 0] = project.startMethod( name, info, endInfo, desc);
							// A name such as "label(drive)" passes on only "drive". Any other name
							// is passed on whole.
							if ( container[ 0] != null && container[ 0].element != null ) {
								name = container[ 0].element.getName();
								// a "label(...)" name contributes only its inner text
								if ( name.startsWith("label(") && name.endsWith(")")) {
									kind = name.substring("label(".length(), name.length() - ")".length()	);
								} else {
									kind = name;
								}
							}
							// The first call makes the method node the current scope and ties the
							// package node, which may be null, to the method. The second call ties
							// the method node itself to the method.
							setTransientScope( container[ 0],  ( AST)method_AST_in, pack);
							setTransientScope( container[ 0],  ( AST)method_AST_in, method_AST_in);
						}
					}
				}catch (Exception e) {
					handleException(e);
				}
			}
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 67:
						{
							// walkMethodBlock receives the updated kind, not the one passed in.
							walkMethodBlock(_t,kind);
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
			_t = __t159;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a node of type 90 that holds declarators separated by nodes of type 140. It returns
	 * what visitDeclarator gives for the first declarator; later declarators are walked but their
	 * results are dropped. An empty list returns null.
	 */
	public final AST  walkQualifiedNames(AST _t) throws RecognitionException {
		AST res = null;		AST QUALIFIED_NAMES_AST_in = (AST)_t;
		
		Runnable atCleanup =  null;
		
		try {      // for error handling
			AST __t176 = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
						case 29:
						case 89:
						case 95:
						case 144:
						{
							res = visitDeclarator(_t);
							_t = _retTree;
							break;
						}
						case 3:
						case 140:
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
				_loop179:
				do {
					if (_t==null) _t=ASTNULL;
					// Each further declarator must be introduced by a separator node. The first
					// node that is not a separator ends the list.
					if ((_t.getType()==140) ) {
						match(_t,140);
						_t = _t.getNextSibling();
						visitDeclarator(_t);
						_t = _retTree;
					}
					else {
						break _loop179;
					}
					
				} while (true);
			}
			_t = __t176;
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
			if (atCleanup != null) atCleanup.run();
		}
		_retTree = _t;
		return res;
	}
	
	
	
	/**
	 * walkBlock loops while a child's type is in memberTokenSet.
	 */
	public static final BitSet memberTokenSet = new BitSet(memberTokenBits());
	
	public static final BitSet blockTokenSet = new BitSet(blockTokenBits());
	

	// ---- merged from RfWalker.6.java







	public final void containerDeclaration(AST tree, String scope) throws RecognitionException {
		// Walks a node of type 100: an optional qualifier, a declaration name and an optional
		// member block. The container is named by the qualifier text or, without one, by scope
		// joined with the declaration name. It is opened with beginContainer before the member
		// block, which is walked with the same scope, and closed with endContainer in finally.
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		if (inputState.guessing() == 0) {
			// closes the container once the whole declaration has been walked
			runnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						RfWalker.this.project.endContainer(container[0]);
					}
				}
			};
		}
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 100);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			// A name node (90) first means there is no qualifier.
			switch (current.getType()) {
				case 90:
					break;
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			AST nameAst = declarationName(current);
			current = _retTree;
			if (inputState.guessing() == 0) {
				try {
					if (header != null) {
						// For scope "top" and a name node "cfg" the name is "top.cfg". With a
						// qualifier, its text is used and scope is ignored.
						String name = qualifierAst == null ? getQualifiedText(scope, qualifierAst, nameAst) : qualifierAst.getText();
						LineInfo startInfo = getLineInfo(qualifierAst == null ? nameAst : qualifierAst);
						LineInfo endInfo = parseLineInfo(((EAST) header).getMeta("endLineInfo"));
						CommentBlock comment = getCommentBlock(startInfo, 0, true, startInfo, true);
						container[0] = project.beginContainer(name, startInfo, endInfo, comment);
						linkContainerAst(container[0], header, qualifierAst);
						linkContainerAst(container[0], header, header);
					}
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 67:
					// The member block gets the scope this rule was called with, not the
					// container's computed name.
					memberBlock(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Walks one type expression. It returns the type-name node only for the form that starts with
	 * type 144. The other three forms return null: a data type after a node of type 29, a
	 * data-type subtree of type 89, and a name-list subtree of type 95. The 144 form may be
	 * followed by a parameter list and by any number of dimensions of type 85 or 88.
	 */
	public final AST typeExpression(AST tree) throws RecognitionException {
		AST current = tree;
		AST result = null;
		Runnable runnable = null;
		try {
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 29:
					{
						match(current, 29);
						current = current.getNextSibling();
						parseDataType(current);
						current = _retTree;
						break;
					}
				case 89:
					{
						AST root = current;
						match(current, 89);
						current = current.getFirstChild();
						parseDataType(current);
						// The nested call's _retTree is not needed, because _t goes back to the
						// subtree root before stepping on.
						current = root;
						current = current.getNextSibling();
						break;
					}
				case 95:
					{
						AST root = current;
						match(current, 95);
						current = current.getFirstChild();
						typeNameList(current);
						current = root;
						current = current.getNextSibling();
						break;
					}
				case 144:
					{
						AST typeNameAst = current == ASTNULL ? null : current;
						typeName(current);
						current = _retTree;
						if (inputState.guessing() == 0) {
							try {
								result = typeNameAst;
							} catch (Exception e) {
								handleException(e);
							}
						}
						if (current == null) {
							current = ASTNULL;
						}
						switch (current.getType()) {
							case 3:
							case 85:
							case 88:
							case 140:
								break;
							case 115:
								parameterList(current);
								current = _retTree;
								break;
							default:
								throw getNoViableAltException(current);
						}
						// Dimensions are optional and repeat until a node that is neither 85 nor
						// 88.
						while (true) {
							if (current == null) {
								current = ASTNULL;
							}
							if (current.getType() != 85 && current.getType() != 88) {
								break;
							}
							dimension(current);
							current = _retTree;
						}
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
		return result;
	}

	/**
	 * Walks a run of type names separated by nodes of type 140, each name optionally followed by
	 * type arguments (152). At least one name is required. The loop ends at the first node that is
	 * not a separator.
	 */
	public final void typeNameList(AST tree) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		try {
			typeName(current);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
				case 140:
					break;
				case 152:
					typeArguments(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			while (true) {
				if (current == null) {
					current = ASTNULL;
				}
				if (current.getType() != 140) {
					break;
				}
				match(current, 140);
				current = current.getNextSibling();
				typeName(current);
				current = _retTree;
				if (current == null) {
					current = ASTNULL;
				}
				switch (current.getType()) {
					case 3:
					case 140:
						// continue resumes the outer while, which then checks for another
						// separator.
						continue;
					case 152:
						typeArguments(current);
						current = _retTree;
						continue;
					default:
						throw getNoViableAltException(current);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Dispatches one declaration by node type and passes scope on to the rule for that kind. Nodes
	 * of type 45 and 70 are consumed without effect.
	 */
	public final void declaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		try {
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 7:
					actionDeclaration(current, scope);
					current = _retTree;
					break;
				case 14:
					constraintDeclaration(current, scope);
					current = _retTree;
					break;
				case 22:
					memberDeclaration(current, scope);
					current = _retTree;
					break;
				case 24:
					typedDeclaration(current, scope);
					current = _retTree;
					break;
				case 32:
					guardedDeclaration(current, scope);
					current = _retTree;
					break;
				case 33:
					parameterizedDeclaration(current, scope);
					current = _retTree;
					break;
				case 35:
					alternateGuardedDeclaration(current, scope);
					current = _retTree;
					break;
				case 41:
					fieldDeclaration(current, scope);
					current = _retTree;
					break;
				case 44:
					methodDeclaration(current, scope);
					current = _retTree;
					break;
				case 45:
					match(current, 45);
					current = current.getNextSibling();
					break;
				case 47:
					modifierDeclaration(current, scope);
					current = _retTree;
					break;
				case 51:
					eventDeclaration(current, scope);
					current = _retTree;
					break;
				case 65:
					coverDeclaration(current, scope);
					current = _retTree;
					break;
				case 70:
					match(current, 70);
					current = current.getNextSibling();
					break;
				case 99:
					scenarioDeclaration(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Walks a node of type 22: an optional qualifier, a declaration body and an optional member
	 * block. scope is extended before the body is walked, so the body and the member block both
	 * see the member's qualified name. endDeclaration is then called for the node once the subtree
	 * is done.
	 */
	public final void memberDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 22);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					// With scope "top" and no qualifier, the new scope is "top." followed by the
					// node's text. A qualifier replaces it with the qualifier's own text. While
					// guessing, scope is left as it was passed.
					scope = getQualifiedText(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 67:
					memberBlock(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// endDeclaration sits in the try block after the walk, so it is skipped when
					// this rule's own match or alternative check throws.
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Walks a node of type 24: an optional qualifier, a type specifier and a declaration body.
	 * Then come any number of groups, each starting with a separator of type 13 and holding one or
	 * more nested typed declarations (24) or bodies (97). A body after a separator is walked with
	 * that separator node as its header and with the extended scope.
	 */
	public final void typedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 24);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			// Without a qualifier, the first child starts the type specifier. The listed types are
			// those allowed to start it.
			switch (current.getType()) {
				case 5:
				case 21:
				case 27:
				case 38:
				case 42:
				case 60:
				case 66:
				case 74:
				case 75:
				case 82:
				case 83:
				case 84:
				case 85:
				case 88:
				case 90:
				case 122:
				case 123:
				case 130:
				case 131:
				case 132:
				case 133:
				case 134:
				case 135:
				case 136:
				case 137:
				case 138:
				case 139:
				case 143:
				case 152:
					break;
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = getQualifiedText(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			typeSpecifier(current);
			current = _retTree;
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			// The label lets the inner loop jump back and look for another separator once at least
			// one item has followed the current separator.
			separatorLoop: while (true) {
				if (current == null) {
					current = ASTNULL;
				}
				if (current.getType() != 13) {
					break;
				}
				AST separator = current;
				match(current, 13);
				current = current.getNextSibling();
				// at least one nested declaration or body must follow each separator
				int count = 0;
				while (true) {
					if (current == null) {
						current = ASTNULL;
					}
					switch (current.getType()) {
						case 24:
							typedDeclaration(current, scope);
							current = _retTree;
							break;
						case 97:
							declarationBody(current, separator, null, scope);
							current = _retTree;
							break;
						default:
							// A separator followed by nothing of type 24 or 97 is an error.
							// Otherwise the first node of another type ends this group.
							if (count >= 1) {
								continue separatorLoop;
							}
							throw getNoViableAltException(current);
					}
					count++;
				}
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Walks a node of type 32: an optional qualifier, an optional parameter list and a declaration
	 * body. Then comes an optional clause of type 57 and an optional clause of type 13, each with
	 * its own body headed by the clause node. The 57 clause is recognised only before the 13
	 * clause. endDeclaration follows the walk.
	 */
	public final void guardedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 32);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
				case 115:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = getQualifiedText(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 97:
					break;
				case 115:
					parameterList(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
				case 13:
					break;
				case 57:
					{
						// The clause node itself is the header of its body, and no qualifier is
						// passed for it.
						AST clause = current;
						match(current, 57);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 13:
					{
						AST clause = current;
						match(current, 13);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Same walk as guardedDeclaration, for a node of type 35: optional qualifier and parameter
	 * list, the body, then optional clauses of type 57 and 13 in that order, followed by
	 * endDeclaration.
	 */
	public final void alternateGuardedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 35);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
				case 115:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = getQualifiedText(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 97:
					break;
				case 115:
					parameterList(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
				case 13:
					break;
				case 57:
					{
						AST clause = current;
						match(current, 57);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 13:
					{
						AST clause = current;
						match(current, 13);
						current = current.getNextSibling();
						declarationBody(current, clause, null, scope);
						current = _retTree;
						break;
					}
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	/**
	 * Walks a node of type 33: an optional qualifier, an optional parameter list, a declaration
	 * body, and an optional member block walked with the extended scope. endDeclaration follows
	 * the walk.
	 */
	public final void parameterizedDeclaration(AST tree, String scope) throws RecognitionException {
		AST current = tree;
		Runnable runnable = null;
		AST qualifierAst = null;
		try {
			AST root = current;
			AST header = current == ASTNULL ? null : current;
			match(current, 33);
			current = current.getFirstChild();
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 94:
					qualifierAst = current == ASTNULL ? null : current;
					qualifier(current);
					current = _retTree;
					break;
				case 97:
				case 115:
					break;
				default:
					throw getNoViableAltException(current);
			}
			if (inputState.guessing() == 0) {
				try {
					scope = getQualifiedText(scope, qualifierAst, header);
				} catch (Exception e) {
					handleException(e);
				}
			}
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 97:
					break;
				case 115:
					parameterList(current);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			declarationBody(current, header, qualifierAst, scope);
			current = _retTree;
			if (current == null) {
				current = ASTNULL;
			}
			switch (current.getType()) {
				case 3:
					break;
				case 67:
					memberBlock(current, scope);
					current = _retTree;
					break;
				default:
					throw getNoViableAltException(current);
			}
			current = root;
			current = current.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					project.endDeclaration(header);
				} catch (Exception e) {
					handleException(e);
				}
			}
		} catch (RecognitionException e) {
			if (inputState.guessing() != 0) {
				throw e;
			}
			reportError(e);
			if (current != null) {
				current = current.getNextSibling();
			}
		} finally {
			if (runnable != null) {
				runnable.run();
			}
		}
		_retTree = current;
	}

	// ---- merged from RfWalker.7.java

	public static final BitSet lookaheadSet1 = new BitSet(lookaheadSet1Bits());

	public static final BitSet lookaheadSet3 = new BitSet(lookaheadSet3Bits());


	/**
	 * Walks a node of type 41: an optional complex name, a qualified block and an optional block
	 * run by runBlock. The node is registered with the project after its subtree. The name passed
	 * on is the complex name's text when present; otherwise it is packagePrefix joined by a dot
	 * with the node's own text.
	 */
	public final void walkProperty(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST property_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,41);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			// Starts as packagePrefix so that, while guessing, the nested rules still receive a
			// name.
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.getQualifiedText(packagePrefix, aComplexName, property_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkQualifiedBlock(_t, property_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					// Registration happens after the children have been walked, so nodes
					// registered by nested rules come first.
					project.registerAst(property_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Same walk as walkProperty for a node of type 44, with an optional import list (115) between
	 * the complex name and the qualified block.
	 */
	public final void walkVarDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST vardecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,44);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.getQualifiedText(packagePrefix, aComplexName, vardecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 115:
				{
					walkImportList(_t);
					_t = _retTree;
					break;
				}
				case 97:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			walkQualifiedBlock(_t, vardecl_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(vardecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Same walk as walkVarDecl, for a node of type 47. It shares its name with the one-argument
	 * walkParameter, which handles nodes of type 101 and builds a PARAMETER field instead.
	 */
	public final void walkParameter(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST parameter_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,47);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.getQualifiedText(packagePrefix, aComplexName, parameter_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 115:
				{
					walkImportList(_t);
					_t = _retTree;
					break;
				}
				case 97:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			walkQualifiedBlock(_t, parameter_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(parameter_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Same walk as walkVarDecl, for a node of type 51.
	 */
	public final void walkConstructor(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST constructor_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,51);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 97:
			case 115:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = getQualifiedText(packagePrefix, aComplexName, constructor_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 115:
				{
					walkImportList(_t);
					_t = _retTree;
					break;
				}
				case 97:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			walkQualifiedBlock(_t, constructor_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 67:
				{
					runBlock(_t, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(constructor_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a node of type 14: an optional complex name and a name list. The scenario-invocation
	 * container is opened only after the whole subtree has been walked, named by the complex
	 * name's text or by the computed name. It is closed with endStruct in finally, right after
	 * being opened.
	 */
	public final void walkClassDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST classDecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		RfProject.ElementContainer classContainer[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			includeBlock = new Runnable() { public void run() {
				if(classContainer[0] != null)
					project.endStruct(classContainer[0]);
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,14);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 90:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = getQualifiedText(packagePrefix, aComplexName, classDecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkNameList(_t);
			_t = _retTree;
			
			_t = root;
			_t = _t.getNextSibling();
			
			if( inputState.guessing()==0 ) {
				try {
					if(classDecl_AST_in != null) {
						
						// The complex name node wins over the computed name, both for the text and
						// for the start line.
						final String containerName = (aComplexName != null) ? aComplexName.getText() : complexName;
						final LineInfo containerLineInfo = getLineInfo( (aComplexName != null) ? aComplexName : classDecl_AST_in );
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)classDecl_AST_in).getMeta("endLineInfo") );
						final CommentBlock commentBlock = getCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						classContainer[0] = project.startScenarioInvocation(containerName, containerLineInfo, containerEndLineInfo, commentBlock);
						// The first call makes the declaration node the current scope and ties the
						// complex name, if any, to the container. The second call ties the
						// declaration node itself.
						setTransientScope(classContainer[0], classDecl_AST_in, aComplexName);
						
						setTransientScope(classContainer[0], null, classDecl_AST_in);
						
						project.registerAst(classDecl_AST_in);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a node of type 65: an optional complex name and an initializer whose typed item
	 * supplies a field name. After the subtree, a scenario-invocation container is opened. In
	 * finally it is closed with endEnumType, and only then is a plain field created for the
	 * initializer's name node, when there is one.
	 */
	public final void walkEnumDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST enumDecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		RfProject.ElementContainer enumContainer[] = new RfProject.ElementContainer[1];
		AST enumName = null;
		// An array so the Runnable, built before the walk, sees the name node assigned afterwards.
		AST[] aField = new AST[1];
		
		if (inputState.guessing()==0) {
			includeBlock = new Runnable() { public void run() {
				if(enumContainer[0] != null) {
					project.endEnumType(enumContainer[0]);
					// The field is created only when the container was opened, and after it has
					// been closed.
					if(aField[0] != null) {
						final LineInfo fieldLineInfo = getLineInfo(aField[0]);
						RfProject.ElementContainer field = project.startField(aField[0].getText(),
								FieldModifier.NONE,
								null, fieldLineInfo, fieldLineInfo, null);
						setTransientScope(field, null, aField[0]);
					}
				}
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,65);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 91:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = getQualifiedText(packagePrefix, aComplexName, enumDecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			enumName = walkInitializer(_t);
			_t = _retTree;
			
			_t = root;
			_t = _t.getNextSibling();
			
			if(inputState.guessing()==0) {
				try {
					if(enumDecl_AST_in != null) {
						
						final String containerName = (aComplexName != null) ? aComplexName.getText() : complexName;
						final LineInfo containerLineInfo = getLineInfo( (aComplexName != null) ? aComplexName : enumDecl_AST_in );
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)enumDecl_AST_in).getMeta("endLineInfo") );
						final CommentBlock commentBlock = getCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						aField[0] = enumName;
						enumContainer[0] = project.startScenarioInvocation(containerName, containerLineInfo, containerEndLineInfo, commentBlock);
						setTransientScope(enumContainer[0], enumDecl_AST_in, aComplexName);
						
						setTransientScope(enumContainer[0], null, enumDecl_AST_in);
						
						project.registerAst(enumDecl_AST_in);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Same walk as walkClassDecl, for a node of type 7, except that the container is closed with
	 * endUnusedBlock.
	 */
	public final void walkInterfaceDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST interfaceDecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		Runnable includeBlock = null;
		RfProject.ElementContainer intfContainer[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			includeBlock = new Runnable() { public void run() {
				if(intfContainer[0] != null)
					project.endUnusedBlock(intfContainer[0]);
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,7);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 90:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = getQualifiedText(packagePrefix, aComplexName, interfaceDecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkNameList(_t);
			_t = _retTree;
			
			_t = root;
			_t = _t.getNextSibling();
			
			if( inputState.guessing()==0 ) {
				try {
					if(interfaceDecl_AST_in != null) {
						
						final String containerName = (aComplexName != null) ? aComplexName.getText() : complexName;
						final LineInfo containerLineInfo = getLineInfo( (aComplexName != null) ? aComplexName : interfaceDecl_AST_in );
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)interfaceDecl_AST_in).getMeta("endLineInfo") );
						final CommentBlock commentBlock = getCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						intfContainer[0] = project.startScenarioInvocation(containerName, containerLineInfo, containerEndLineInfo, commentBlock);
						setTransientScope(intfContainer[0], interfaceDecl_AST_in, aComplexName);
						
						setTransientScope(intfContainer[0], null, interfaceDecl_AST_in);
						
						project.registerAst(interfaceDecl_AST_in);
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a members node of type 97. Unlike the declaration rules, it opens its
	 * scenario-invocation container before walking the children. The container takes its start
	 * line from the caller's name or declaration node and its end line from this node's meta
	 * value. At least one child in lookaheadSet4 is required, and each goes to visitStatement with
	 * packagePrefix. endUnusedBlock closes the container in finally.
	 */
	public final void walkMembers(AST _t,
			AST members_AST_in,
			AST containerName,
			final String packagePrefix,
			AST anIdentifier) throws RecognitionException {
		
		AST members_AST_in2 = (_t == ASTNULL) ? null : _t;
		Runnable includeBlock = null;
		int count=0;
		RfProject.ElementContainer memberContainer[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			includeBlock = new Runnable() { public void run() {
				if(memberContainer[0] != null)
					project.endUnusedBlock(memberContainer[0]);
			}};
		}
		
		try {      // for error handling
			AST root = _t;
			match(_t,97);
			_t = _t.getFirstChild();
			
			if(inputState.guessing()==0) {
				try {
					if(members_AST_in != null && members_AST_in2 != null) {
						
						// The container is named by the caller's name node text, or by
						// packagePrefix when no name node was given.
						final String containerName1 = (containerName != null) ? containerName.getText() : packagePrefix;
						final LineInfo containerLineInfo = getLineInfo( (containerName != null) ? containerName : members_AST_in );
						final LineInfo containerEndLineInfo = parseLineInfo( ((EAST)members_AST_in2).getMeta("endLineInfo") );
						final CommentBlock commentBlock = getCommentBlock(containerLineInfo, 0, true, containerLineInfo, true);
						
						memberContainer[0] = project.startScenarioInvocation(containerName1, containerLineInfo, containerEndLineInfo, commentBlock);
						// The members node becomes the current scope. The caller's name node, the
						// caller's declaration node and then the members node itself are all tied
						// to the container.
						setTransientScope(memberContainer[0], members_AST_in2, containerName);
						setTransientScope(memberContainer[0], members_AST_in2, members_AST_in);
						
						setTransientScope(memberContainer[0], null, members_AST_in2);
						
						// An identifier, when one is supplied, becomes a plain field with no type
						// or comments, started while the container is open.
						if(anIdentifier != null) {
							final LineInfo identifierLineInfo = getLineInfo(anIdentifier);
							RfProject.ElementContainer identifier = project.startField(anIdentifier.getText(),
									FieldModifier.NONE,
									null, identifierLineInfo, identifierLineInfo, null);
							
							setTransientScope(identifier, null, anIdentifier);
						}
					}
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			count=0;
			{
				memberLoop:
				do {
					if (_t == null) _t=ASTNULL;
					if ((lookaheadSet4.member(_t.getType()))) {
						visitStatement(_t,packagePrefix);
						_t = _retTree;
					}
					else {
						// Once at least one statement has been walked, the first child outside
						// lookaheadSet4 ends the loop. With no statements at all, it is an error.
						if ( count>=1 ) { break memberLoop; } else {throw getNoViableAltException(_t);}
					}
					
					count++;
				} while (true);
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a node of type 61: an optional complex name and a qualified block. Optionally a
	 * separator of type 13 follows, with a second qualified block headed by the separator. Both
	 * blocks get the same computed name, and the node is registered after its subtree.
	 */
	public final void walkFieldDecl(AST _t, final String packagePrefix) throws RecognitionException {
		
		AST fielddecl_AST_in = (_t == ASTNULL) ? null : _t;
		AST aComplexName = null;
		AST semiNode = null;
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,61);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case 94:
			{
				aComplexName = _t==ASTNULL ? null:(AST)_t;
				complexName(_t);
				_t = _retTree;
				break;
			}
			case 97:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			String complexName = packagePrefix;
			if(inputState.guessing()==0) {
				try {
					complexName = this.getQualifiedText(packagePrefix, aComplexName, fielddecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
			
			walkQualifiedBlock(_t, fielddecl_AST_in, aComplexName, complexName);
			_t = _retTree;
			
			{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case 13:
				{
					// The separator node heads the second qualified block, which has no complex
					// name of its own.
					semiNode = _t;
					match(_t,13);
					_t = _t.getNextSibling();
					walkQualifiedBlock(_t, semiNode, null, complexName);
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
			
			if(inputState.guessing()==0) {
				try {
					project.registerAst(fielddecl_AST_in);
				}
				catch (Exception ex) {
					handleException(ex);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a node of type 90 holding member declarations separated by nodes of type 140. The list
	 * may be empty. A leading separator is also accepted, because the first declaration is
	 * optional.
	 */
	public final void walkNameList(AST _t) throws RecognitionException {
		
		Runnable includeBlock = null;
		
		try {      // for error handling
			AST root = _t;
			match(_t,90);
			_t = _t.getFirstChild();
			
			if (_t == null) _t=ASTNULL;
			// The listed types start a member declaration. 3 and 140 mean the first one is absent.
			switch ( _t.getType() ) {
			case 29:
			case 89:
			case 95:
			case 144:
			{
				walkMemberDeclaration(_t);
				_t = _retTree;
				break;
			}
			case 3:
			case 140:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			
			while (true) {
				if (_t == null) _t=ASTNULL;
				if ((_t.getType()==140)) {
					match(_t,140);
					_t = _t.getNextSibling();
					walkMemberDeclaration(_t);
					_t = _retTree;
				}
				else {
					break;
				}
			}
			_t = root;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			}
			else {
				throw ex;
			}
		}
		finally {
			if (includeBlock!=null)
				includeBlock.run();
		}
		_retTree = _t;
	}

	// ---- merged from RfWalker.8.java
/**
AST-Walker that fills the reflection model
*/


  public final void walkRoot(AST _t) throws RecognitionException {
    // Walks a node of type 23: an identifier and an expression, then any number of nested
    // statements of type 23 or 30. A CONSTRAINT block spanning the node is opened before the
    // nested statements and closed with endBlock in finally. A plain field named by the identifier
    // is started right after the block opens.
    final AST root_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            project.endBlock(blockHolder[0]);
          }
        }
      };
    }
    try {

        AST root;
        AST globalName;

      root = _t;
      match(_t, 23);
      _t = _t.getFirstChild();
      globalName = (_t == ASTNULL) ? null : (AST)_t;
      walkIdentifier(_t);
      _t = _retTree;
      parseExpression(_t);
      _t = _retTree;
      if (inputState.guessing()==0) {
          try {
                // Both the node and its identifier must exist. Otherwise no block is opened, and
                // the nested statements are walked without one.
                if (root_AST_in != null && globalName != null) {
                    /* register the constraint block */
                    LineInfo startInfo = getLineInfo(root_AST_in);
                    LineInfo lastInfo = parseLineInfo(((EAST)root_AST_in).getMeta("endLineInfo"));
                    blockHolder[0] = project.startBlock(BlockKind.CONSTRAINT, null, false, startInfo, lastInfo, null);
                    setTransientScope(blockHolder[0], root_AST_in, root_AST_in);

                    LineInfo globalNameInfo = getLineInfo(globalName);
                    // The identifier's field is started while the constraint block is open, with
                    // no type and no comments.
                    RfProject.ElementContainer field = project.startField(globalName.getText(), FieldModifier.NONE, null, globalNameInfo, globalNameInfo, null);
                    setTransientScope(field, null, globalName);
                }
            }catch (Exception ex) {
                handleException(ex);
            }
      }
      {
      _loop55:
      do {
        // Nested statements may themselves be nodes of type 23, so constraint blocks can nest
        // through walkStatement.
        if (_t == null) _t=ASTNULL;
        // nested "for" / "keep" statements
        if ((_t.getType() == 23||_t.getType() == 30)) {
          walkStatement(_t);
          _t = _retTree;
        }
        else {
          break _loop55;
        }

      } while (true);
      }
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 27: an optional package node, an expression, and a block of kind IN_WITH
   * whose items receive the extended parentName as their context. The modifier-invocation
   * container is opened only after the subtree, and closed with endSectionNoOp in finally.
   */
  public final void walkContainer(AST _t,
          String parentName
  ) throws RecognitionException {
    final AST sectionRoot_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            project.endSectionNoOp(blockHolder[0]);
          }
        }
      };
    }
    try {
        AST container;
        AST n = null;

      container = _t;
      match(_t, 27);
      _t = _t.getFirstChild();
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 90:
      {
        break;
      }
      case 94:
      {
        n = (_t == ASTNULL) ? null : (AST)_t;
        walkPackage(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
       }
      if (inputState.guessing()==0) {
          try {
              // For parentName "top" and no package node, the new name is "top." followed by this
              // node's text. A package node's text replaces it.
              parentName = getQualifiedText(parentName, n, sectionRoot_AST_in);
          }catch (Exception ex) {
              handleException(ex);
          }
      }
      parseExpression(_t);
      _t = _retTree;
      // The block is walked before this node's container is opened, so the block's contents are
      // built first.
      walkBlock(_t, BlockKind.IN_WITH, null, parentName);
      _t = container;
      _t = _t.getNextSibling();
      if (inputState.guessing()==0) {
          try {
              if (sectionRoot_AST_in != null) {
                  // When n is null, parentName already holds the computed name. Otherwise n's text
                  // is used, the same value getQualifiedText produced.
                  String name = n == null ? parentName : n.getText();

                  LineInfo startInfo = getLineInfo(n == null ? sectionRoot_AST_in : n);
                  LineInfo lastInfo = parseLineInfo(((EAST)sectionRoot_AST_in).getMeta("endLineInfo"));

                  CommentBlock cb = getCommentBlock(startInfo, 0, true, startInfo, true);

                  blockHolder[0] = project.startModifierInvocation(name, startInfo, lastInfo, cb);
                  setTransientScope(blockHolder[0], sectionRoot_AST_in, n);
                  setTransientScope(blockHolder[0], null, sectionRoot_AST_in);

                  project.registerAst(sectionRoot_AST_in);
              }
          }catch (Exception ex) {
              handleException(ex);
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
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 40: an optional package node, an initializer, and a members node walked
   * by walkMembers under the extended name. After the subtree, a modifier-invocation container is
   * opened. In finally it is closed with endSectionNoOp, and then a plain field is created for the
   * initializer's name node, if there is one.
   */
  public final void walkFieldDeclaration(AST _t,
          String parentName
  ) throws RecognitionException {
    final AST fieldRoot_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];
    final AST[] nameHolder = new AST[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            project.endSectionNoOp(blockHolder[0]);

            /* on finally we register the field */
            if (nameHolder[0] != null) {
              LineInfo nameInfo = getLineInfo(nameHolder[0]);
              RfProject.ElementContainer field = project.startField(nameHolder[0].getText(), FieldModifier.NONE, null, nameInfo, nameInfo, null);
              setTransientScope(field, null, nameHolder[0]);
            }
          }
        }
      };
    }
    try {
        AST field;
        AST n = null;
        AST nm;

      field = _t;
      match(_t, 40);
      _t = _t.getFirstChild();
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 91:
      {
        break;
      }
      case 94:
      {
        n = (_t == ASTNULL) ? null : (AST)_t;
        walkPackage(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
       }
      if (inputState.guessing()==0) {
          try {
              parentName = getQualifiedText(parentName, n, fieldRoot_AST_in);
          }catch (Exception ex) {
              handleException(ex);
          }
      }
      nm = walkInitializer(_t);
      _t = _retTree;
      // walkMembers receives this declaration node and the package node, so its own container can
      // take its start line from them.
      walkMembers(_t, fieldRoot_AST_in, n, parentName, null);
      _t = field;
      _t = _t.getNextSibling();
      if (inputState.guessing()==0) {
          try {
              if (fieldRoot_AST_in != null) {
                  // The name node is stored only here, so no field is created when the container
                  // was not opened.
                  nameHolder[0] = nm;

                  String name = n == null ? parentName : n.getText();

                  LineInfo startInfo = getLineInfo(n == null ? fieldRoot_AST_in : n);
                  LineInfo lastInfo = parseLineInfo(((EAST)fieldRoot_AST_in).getMeta("endLineInfo"));

                  CommentBlock cb = getCommentBlock(startInfo, 0, true, startInfo, true);

                  blockHolder[0] = project.startModifierInvocation(name, startInfo, lastInfo, cb);
                  setTransientScope(blockHolder[0], fieldRoot_AST_in, n);
                  setTransientScope(blockHolder[0], null, fieldRoot_AST_in);

                  project.registerAst(fieldRoot_AST_in);
              }
          }catch (Exception ex) {
              handleException(ex);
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
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 64: an optional package node and an initializer, then steps straight to
   * the node's sibling. The rest follows walkFieldDeclaration: a modifier-invocation container
   * opened after the walk and closed in finally, followed by a field for the initializer's name
   * node.
   */
  public final void walkMethodDeclaration(AST _t,
          String parentName
  ) throws RecognitionException {
    final AST root_AST_in = (_t == ASTNULL) ? null : (AST)_t;
    final RfProject.ElementContainer[] blockHolder = new RfProject.ElementContainer[1];
    final AST[] nameHolder = new AST[1];

    Runnable finallyRun = null;
    if (inputState.guessing()==0) {
      finallyRun = new Runnable() {
        public void run() {
          if (blockHolder[0] != null) {
            project.endSectionNoOp(blockHolder[0]);

            /* on finally we register the field */
            if (nameHolder[0] != null) {
              LineInfo nameInfo = getLineInfo(nameHolder[0]);
              RfProject.ElementContainer field = project.startField(nameHolder[0].getText(), FieldModifier.NONE, null, nameInfo, nameInfo, null);
              setTransientScope(field, null, nameHolder[0]);
            }
          }
        }
      };
    }
    try {
        AST method;
        AST n = null;
        AST name;

      method = _t;
      match(_t, 64);
      _t = _t.getFirstChild();
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 91:
      {
        break;
      }
      case 94:
      {
        n = (_t == ASTNULL) ? null : (AST)_t;
        walkPackage(_t);
        _t = _retTree;
        break;
      }
      default:
      {
        throw getNoViableAltException(_t);
      }
       }
      if (inputState.guessing()==0) {
          try {
              parentName = getQualifiedText(parentName, n, root_AST_in);
          }catch (Exception ex) {
              handleException(ex);
          }
      }
      name = walkInitializer(_t);
      // walkInitializer's _retTree is not read. _t goes straight back to the declaration node, so
      // any child after the initializer is not walked.
      _t = method;
      _t = _t.getNextSibling();
      if (inputState.guessing()==0) {
          try {
              if (root_AST_in != null) {
                  nameHolder[0] = name;

                  String tempName = n == null ? parentName : n.getText();

                  LineInfo startInfo = getLineInfo(n == null ? root_AST_in : n);
                  LineInfo lastInfo = parseLineInfo(((EAST)root_AST_in).getMeta("endLineInfo"));

                  CommentBlock cb = getCommentBlock(startInfo, 0, true, startInfo, true);

                  blockHolder[0] = project.startModifierInvocation(tempName, startInfo, lastInfo, cb);
                  setTransientScope(blockHolder[0], root_AST_in, n);
                  setTransientScope(blockHolder[0], null, root_AST_in);

                  project.registerAst(root_AST_in);
              }
          }catch (Exception ex) {
              handleException(ex);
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
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 76 by passing each child whose type is in _tokenSet_4 to walkElement.
   * Zero children are accepted.
   */
  public final void walkDeclarationList(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

      AST listRoot = _t;
      match(_t, 76);
      _t = _t.getFirstChild();
      {
      _loop59:
      do {
        if (_t == null) _t=ASTNULL;
        if ((_tokenSet_4.member(_t.getType()))) {
          walkElement(_t);
          _t = _retTree;
        }
        else {
          break _loop59;
        }

      } while (true);
      }
      _t = listRoot;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Matches a node of type 152, then consumes one following sibling of type 77 if there is one.
   * The case list holds every type allowed to follow when the 77 node is absent. Any other type is
   * an error.
   */
  public final void walkOptionalSemicolon(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

      match(_t, 152);
      _t = _t.getNextSibling();
      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 77:
      {
        match(_t, 77);
        _t = _t.getNextSibling();
        break;
      }
      case 3:
      case 5:
      case 21:
      case 27:
      case 38:
      case 42:
      case 60:
      case 66:
      case 74:
      case 75:
      case 82:
      case 83:
      case 84:
      case 85:
      case 86:
      case 87:
      case 88:
      case 90:
      case 91:
      case 97:
      case 122:
      case 123:
      case 130:
      case 131:
      case 132:
      case 133:
      case 134:
      case 135:
      case 136:
      case 137:
      case 138:
      case 139:
      case 140:
      case 143:
      case 152:
      {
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
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks one entry of a name list in one of four forms: a data type after a node of type 29, a
   * data-type subtree of type 89, a name-list subtree of type 95, or an identifier (144) followed
   * by an optional import list and any number of ranges. This rule creates no model element
   * itself.
   */
  public final void walkMemberDeclaration(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

        AST namelist;
        AST type;

      {
      if (_t == null) _t=ASTNULL;
      switch ( _t.getType()) {
      case 29:
      {
        match(_t, 29);
        _t = _t.getNextSibling();
        parseDataType(_t);
        _t = _retTree;
        break;
      }
      case 89:
      {
        type = _t;
        match(_t, 89);
        _t = _t.getFirstChild();
        parseDataType(_t);
        _t = type;
        _t = _t.getNextSibling();
        break;
      }
      case 95:
      {
        namelist = _t;
        match(_t, 95);
        _t = _t.getFirstChild();
        visitNameList(_t);
        _t = namelist;
        _t = _t.getNextSibling();
        break;
      }
      case 144:
      {
        walkIdentifier(_t);
        _t = _retTree;
        {
        if (_t == null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 115:
        {
          walkImportList(_t);
          _t = _retTree;
          break;
        }
        case 3:
        case 85:
        case 88:
        case 140:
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
        _loop48:
        do {
          if (_t == null) _t=ASTNULL;
          if ((_t.getType() == 85||_t.getType() == 88)) {
            walkRange(_t);
            _t = _retTree;
          }
          else {
            break _loop48;
          }

        } while (true);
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
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Walks a node of type 102. When its first child has type 90, a trial walk checks whether that
   * child is an expression followed by a node of type 129. If it is, that prefix, plus an optional
   * marker of type 10 or 53, is walked for real before the value. Without the prefix, the first
   * child must be in _tokenSet_5. Either way walkValue then walks the value, and _t returns to the
   * item node and moves to its sibling.
   */
  public final void walkModifiedItem(AST _t) throws RecognitionException {

    Runnable finallyRun = null;
    try {

      AST root = _t;
      match(_t, 102);
      _t = _t.getFirstChild();
        boolean synPredMatched = false;
      if (_t == null) _t=ASTNULL;
      // syntactic predicate: an expression followed by ':'
      if (_t.getType() == 90) {
        // The start is saved so the trial walk can be undone. incGuessing raises the guessing
        // level, so the nested rules skip their guarded model-building blocks and rethrow
        // recognition errors. A failed trial therefore lands in the catch below and only clears
        // synPredMatched.
        AST guessStart = _t;
        synPredMatched = true;
        inputState.incGuessing();
        try {
          {
          parseExpression(_t);
          _t = _retTree;
          match(_t, 129);
          _t = _t.getNextSibling();
          }
        }
        catch (RecognitionException pe) {
          synPredMatched = false;
        }
        // The position is restored whether or not the trial matched, so the real walk below starts
        // from the same child.
        _t = guessStart;
        inputState.decGuessing(synPredMatched);
      }
      if ( synPredMatched ) {
        parseExpression(_t);
        _t = _retTree;
        match(_t, 129);
        _t = _t.getNextSibling();
        {
        // After the 129 node, an optional marker of type 10 or 53 may come before the value. The
        // listed types mean the value starts at once.
        if (_t == null) _t=ASTNULL;
        switch ( _t.getType()) {
        case 10:
        {
          match(_t, 10);
          _t = _t.getNextSibling();
          break;
        }
        case 53:
        {
          match(_t, 53);
          _t = _t.getNextSibling();
          break;
        }
        case 5:
        case 21:
        case 27:
        case 38:
        case 42:
        case 60:
        case 66:
        case 74:
        case 75:
        case 82:
        case 83:
        case 84:
        case 85:
        case 88:
        case 90:
        case 122:
        case 123:
        case 130:
        case 131:
        case 132:
        case 133:
        case 134:
        case 135:
        case 136:
        case 137:
        case 138:
        case 139:
        case 143:
        case 152:
        {
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
        }
        }
      }
      else if (!(_tokenSet_5.member(_t.getType()))) {
        // Without the prefix, a first child outside _tokenSet_5 cannot start a value and is
        // rejected.
        throw getNoViableAltException(_t);
      }

      // walkValue's _retTree is not needed, because _t returns to the item node on the next line.
      walkValue(_t);
      _t = root;
      _t = _t.getNextSibling();
    }
    catch (RecognitionException ex) {
      if (inputState.guessing()==0) {
        reportError(ex);
        if (_t != null) {_t = _t.getNextSibling();}
      } else {
        throw ex;
      }
    } finally {
      if (finallyRun != null) {
        finallyRun.run();
      }
    }
    _retTree = _t;
  }

  /**
   * Token names indexed by token type. Both constructors install this table as tokenNames, which
   * ANTLR uses to turn a token type into text for its error messages.
   */
  public static final String[] _tokenNames = {
    "<0>",
    "EOF",
    "<2>",
    "NULL_TREE_LOOKAHEAD",
    "\"actor\"",
    "\"and\"",
    "\"buckets\"",
    "\"call\"",
    "\"cover\"",
    "\"def\"",
    "\"default\"",
    "\"disable\"",
    "\"do\"",
    "\"else\"",
    "\"emit\"",
    "\"exp\"",
    "\"empty\"",
    "\"external\"",
    "\"extend\"",
    "\"event\"",
    "\"every\"",
    "\"false\"",
    "\"first_of\"",
    "\"for\"",
    "\"if\"",
    "\"ignore\"",
    "\"import\"",
    "\"in\"",
    "\"items\"",
    "\"is\"",
    "\"keep\"",
    "\"list\"",
    "\"match\"",
    "\"mix\"",
    "\"modifier\"",
    "\"multi_match\"",
    "\"name\"",
    "\"not\"",
    "\"null\"",
    "\"of\"",
    "\"on\"",
    "\"one_of\"",
    "\"or\"",
    "\"override\"",
    "\"parallel\"",
    "\"pass\"",
    "\"range\"",
    "\"repeat\"",
    "\"record\"",
    "\"sample\"",
    "\"scenario\"",
    "\"serial\"",
    "\"set\"",
    "\"soft\"",
    "\"struct\"",
    "\"text\"",
    "\"title\"",
    "\"then\"",
    "\"type\"",
    "\"trace\"",
    "\"true\"",
    "\"try\"",
    "\"undefined\"",
    "\"unit\"",
    "\"until\"",
    "\"wait\"",
    "\"weighted\"",
    "\"with\"",
    "\"$e_code\"",
    "\"$end\"",
    "E_CODE",
    "EOL",
    "INDENT",
    "DEDENT",
    "STRING_PART",
    "STRING_END",
    "STATEMENTS",
    "UNIT",
    "ENUM_ITEM",
    "EXTEND_ENUM",
    "EXTEND_STRUCT",
    "EXTEND_SCENARIO",
    "UNARY_PLUS",
    "UNARY_MINUS",
    "UNARY_LNOT",
    "RANGE_EXPR",
    "RANGE_LEXPR",
    "RANGE_REXPR",
    "LIST_EXPR",
    "CAST_OPERATOR",
    "HIERARCHICAL_EXPR",
    "QUALIFIED_EVENT",
    "QUALIFIED_NAME",
    "DATA_TYPE",
    "LABEL",
    "LABEL_PATH_EXPR",
    "STRUCT_MEMBERS_BLOCK",
    "SCENARIO_INVOCATION_BLOCK",
    "FIELD_DECLARATION",
    "USER_SCENARIO_INVOCATION",
    "USER_MODIFIER_INVOCATION",
    "PARAMETER",
    "ARGUMENT",
    "ARGUMENT_NAME",
    "QUALIFIER",
    "INVALID_CHARS",
    "KEYWORD",
    "INVALID_CHAR",
    "VALID_CHAR",
    "WS",
    "WS_NL_START",
    "SL_COMMENT",
    "ML_COMMENT",
    ",",
    ";",
    "(",
    ")",
    "[",
    "]",
    "{",
    "}",
    "=",
    "+",
    "-",
    "&",
    "|",
    "^",
    "~",
    "!",
    ":",
    "?",
    "<",
    ">",
    "<=",
    ">=",
    "*",
    "/",
    "%",
    "==",
    "!=",
    ".",
    "..",
    "@",
    "=>",
    "ID",
    "STRING_SPLIT",
    "NEWLINE",
    "END_OF_FILE",
    "RAW_NEWLINE",
    "NUMBER_DEC",
    "NUMBER_HEX",
    "NUMBER_REAL",
    "NUMBER",
    "IMPORT",
    "FILE_PATH",
    "E_CODE_SECTION"
  };

  /**
   * Each long holds 64 bits, one per token type. Bit n of data[0] stands for type n, data[1]
   * covers types 64 to 127, and so on. Array slots that are never assigned stay zero, so those
   * ranges contain no types.
   */
  private static final long[] mk_tokenSet_0() {
    long[] data = new long[4];
    data[0]=582408029094810368L;
    data[1]=85899411521L;
    return data;
  }
  public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
  private static final long[] mk_tokenSet_1() {
    long[] data = new long[3];
    data[0]=-9115206411937609664L;
    return data;
  }
  public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
  private static final long[] mk_tokenSet_2() {
    long[] data = new long[4];
    data[0]=576778512380199168L;
    data[1]=68719476801L;
    return data;
  }
  public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
  private static final long[] mk_tokenSet_3() {
    long[] data = new long[4];
    data[0]=2447560149057664L;
    data[1]=34359738434L;
    return data;
  }
  public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
  private static final long[] mk_tokenSet_4() {
    long[] data = new long[6];
    data[0]=307370691747905552L;
    data[1]=229440L;
    data[2]=33554432L;
    return data;
  }
  public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
  private static final long[] mk_tokenSet_5() {
    long[] data = new long[6];
    data[0]=1152926177667579936L;
    data[1]=864691128542956548L;
    data[2]=16814076L;
    return data;
  }
  public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
  
}
