/*
 * Walks an ANTLR syntax tree for one MSDL file and records what it defines in the shared RfProject
 * model: actors, structs, scenarios, modifiers and enum types, their members, fields, methods and
 * events, and nested scenario and modifier invocations. Each grammar rule is a method that takes
 * its subtree root in _t, matches the children in order and leaves in _retTree the node where the
 * caller resumes, normally the root's next sibling. Model actions run only when
 * inputState.guessing() is zero, so the trial walk in argument changes nothing. Container elements
 * (structs, enums, blocks, methods, events, invocations) are opened by an rfp start call and
 * closed by an end call in a finally block, and setTransientInfo marks tree nodes with the scope
 * and element they define. Recognition errors are logged and the walker skips to the next sibling;
 * other exceptions from model actions are logged and swallowed by userExceptionHandler.
 */
package ro.evvono.msdldt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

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
import antlr.collections.impl.BitSet;
import ro.evvono.msdldt.model.reflection.DataType;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.MethodKind;
import ro.evvono.msdldt.model.reflection.RfDefMethod;
import ro.evvono.msdldt.model.reflection.RfMethod;

/**
 * Walks the AST and builds the reflection model for the
 * actor/struct/scenario/enum definitions of a file.
 */
public class RfWalker extends TreeParser implements RfWalkerTokenTypes
{

	/** Any element that is not resolved is set to this. */
	public static final RfNamedElement UNRESOLVED_ELEMENT = SemanticWalker.UNRESOLVED_ELEMENT;

	// fields

	/** The reflection model that is being constructed. */
	private RfProject rfp;

	/** Instance of the file being analysed. */
	private IDVTFileInstance fileInstance;

	/** The details of the parser path of the file being analysed. */
	private ParserPath parserPath;

	/** Current scope of the walker. */
	private RfDefElement currentScopeLayer;

	/** The index of the file being analysed. */
	private int fileIndex;

	/** The definition for the file being analysed. */
	private RfFileDef fileDef;

	/** The qualified name stack. */
	private Stack<String> qualifiedNameStack = new Stack<String>();

	/**
	 * Starts as a default instance and is never null, because setCommentsPreferences swaps a null
	 * argument for a fresh default.
	 */
	private DVTCodeCommentsPreferences fCommentsPreferences = new DVTCodeCommentsPreferences();

	// methods

	public RfWalker(RfProject rfp, IDVTFileInstance fileInstance, RfFileDef fileDef)
	{
		// The parser path and file index are copied out of fileDef once, so every later
		// SemanticUtils call can pass them without asking fileDef again.
		this.rfp = rfp;
		this.parserPath = fileDef.getParserPath();
		this.fileIndex = fileDef.getIndex();
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		// Token names let ANTLR error messages show readable names instead of bare token type
		// numbers.
		tokenNames = _tokenNames;
		// The scope layer starts at the file definition itself and moves each time
		// setTransientInfo marks a scope node.
		currentScopeLayer = fileDef;
	}

	public final void setCommentsPreferences(DVTCodeCommentsPreferences commentsPreferences)
	{
		// A null argument resets to a default preferences object, so code that reads the field
		// never meets null.
		fCommentsPreferences = (commentsPreferences == null) ? (new DVTCodeCommentsPreferences()) : commentsPreferences;
	}

	/** Handle possible exceptions that might occur. */
	public final void userExceptionHandler(Exception ex) throws RecognitionException
	{
		// Recognition errors are passed back up, so the enclosing rule's catch block reports them
		// and moves to the next sibling. Any other exception thrown by a model action is only
		// logged, so the rule goes on with its next step.
		if (ex instanceof RecognitionException)
			throw (RecognitionException) ex;
		DVTLogger.INSTANCE.logError(ex);
	}

	/** Report errors to the log. */
	public void reportError(RecognitionException ex)
	{
		// Replaces the ANTLR default, which prints to standard error, so recognition errors go to
		// the product log instead; every rule calls this only when not guessing.
		DVTLogger.INSTANCE.logError(ex);
	}

	/** Register a temporary result for the given tree node. */
	private final void setTransientResult(AST astNode, RfNamedElement element)
	{
		// Delegates to SemanticUtils, which keeps the element on the node; getTransientResult
		// reads it back through the same class.
		SemanticUtils.setTransientResult(astNode, element);
	}

	/** Extract the comment that should be attached to a definition at the given file position. */
	public final CommentBlock getCommentAtLine(LineInfo startLineInfo, int commentType, boolean acceptSinceBeginning,
			LineInfo limitLineInfo, boolean acceptSamePosition)
	{
		// Only the line numbers of the two positions are forwarded; their offsets are dropped.
		// Every caller in this walker passes comment type 0, accepts comments from the beginning
		// and uses its own start line as the limit, so each lookup is anchored on the definition's
		// line.
		CommentBlock comment = MSDLUtil.getCommentBlockAt(fileInstance, startLineInfo.line, commentType, acceptSinceBeginning,
				limitLineInfo.line, acceptSamePosition);

		return comment;
	}

	protected LineInfo getLineInfo(AST ast)
	{
		// The third LineInfo argument is always -1 here, as in metaToLineInfo, so positions built
		// by this walker never carry that value.
		return new LineInfo(ast.getLine(), ast.getOffset(), -1);
	}

	/** Convert a "line:offset" meta value to a line info instance. */
	protected final LineInfo metaToLineInfo(String meta)
	{
		try
		{
			if (meta != null)
			{
				// The colon position splits the two numbers; everything after it, including any
				// further colons, is parsed as the position.
				int ind = meta.indexOf(':');
				int lineNo = Integer.parseInt(meta.substring(0, ind));
				int pos = Integer.parseInt(meta.substring(ind + 1));
				return new LineInfo(lineNo, pos, -1);
			}
		}
		catch (Exception ex)
		{
			DVTLogger.INSTANCE.logError(ex);
		}
		return new LineInfo(-1, -1, -1);
	}

	/** Registers targeting information for the type pointed by this node. */
	private void setTransientInfo(RfProject.ElementContainer elContainer, AST scopeAST, AST identifierAST)
	{
		// A null container means the start call produced nothing, so the nodes are left unmarked.
		if (elContainer == null)
			return;

		// A scope node gets the container's definition and that definition also becomes the
		// walker's current scope layer; the layer keeps that value until the next scope node is
		// marked.
		if (scopeAST != null)
		{
			((EAST) scopeAST).transientScope = elContainer.def;
			this.currentScopeLayer = elContainer.def;
		}
		// The name node carries both the defining scope and the element it names.
		if (identifierAST != null)
		{
			((EAST) identifierAST).transientScope = elContainer.def;
			((EAST) identifierAST).transientResult = elContainer.element;
		}
	}

	/** Retrieves temporary information about this node. */
	private final <T extends RfNamedElement> T getTransientResult(Class<T> expectedSubClass, AST astNode)
	{
		// SemanticUtils may return the TypesWalker null placeholder; it is turned into null here,
		// so callers see either a real element of the expected subclass or null.
		T res = SemanticUtils.getTransientResult(expectedSubClass, astNode);
		return (res != null && res != TypesWalker.nullElement) ? res : null;
	}

	/** Get the named element instance that defines this scope layer. */
	private RfNamedElement getNamedElement(RfDefElement scopeLayer)
	{
		// A null layer gives null; otherwise the named element is whatever the layer reports as
		// its scope owner.
		if (scopeLayer == null)
			return null;
		return scopeLayer.getScopeOwner();
	}

	/** Get the associated type of the element. */
	private RfNamedElement getAssociatedType(RfNamedElement element)
	{
		// A block is its own associated type and is returned unchanged, before any other test.
		if (element instanceof RfBlock)
			return element;

		// Other elements give their associated type only when they implement RfAssociatedType and
		// are not the unresolved placeholder; null, the placeholder and any other kind give null.
		if (element != null && element != RfWalker.UNRESOLVED_ELEMENT && element instanceof RfAssociatedType)
		{
			return ((RfAssociatedType) element).getAssociatedType();
		}
		else
			return null;
	}

	/**
	 * Joins the entries of qualifiedNameStack with a path. Stack iteration runs from bottom to top
	 * and each non-empty entry is put in front of what was gathered, so the topmost entry comes
	 * first: entries "a" then "b" with path "x" give "b, a, x". Empty entries are skipped. With no
	 * entries left the path is returned unchanged, even when null; a null path returns only the
	 * joined entries.
	 */
	private String getQualifiedName(String path)
	{
		String qualifiedName = null;

		for (String p : qualifiedNameStack)
		{
			if (p.length() > 0)
			{
				if (qualifiedName == null)
					qualifiedName = p;
				else
					qualifiedName = p + ", " + qualifiedName;
			}
		}
		// An empty stack leaves qualifiedName null, so the qualifiers text passed by an
		// inheritance clause is returned as is, for example "a: true".
		if (qualifiedName == null || qualifiedName.length() == 0)
			return path;
		if (path == null)
			return qualifiedName;
		return qualifiedName + ", " + path;
	}

	/**
	 * Builds the name of a nested scenario element. A label node wins and its text is returned as
	 * is. Otherwise the scenario node's text is appended to the enclosing path with a dot: path
	 * "top" and a node with text t give "top.t", while a null or empty path gives ".t". The
	 * scenario node must be non-null when no label is given.
	 */
	private String add(String path, AST id, AST scenario)
	{
		if (id != null)
		{
			return id.getText();
		}
		else if ((path != null) && !path.isEmpty())
		{
			return path + "." + scenario.getText();
		}
		else
		{
			return "." + scenario.getText();
		}
	}

	/**
	 * Short form used by the scenario and modifier invocation rules: a plain WITH block with no
	 * extra field, nested under the given path.
	 */
	public final void with_block(AST _t, String path) throws RecognitionException
	{
		with_block(_t, BlockKind.WITH, null, path);
	}

	/**
	 * Overload for blocks that introduce no extra field; it passes null as the field identifier.
	 */
	public final void scenario_invocation_block(AST _t, AST attached_to_ast, AST attached_to_label, String path)
			throws RecognitionException
	{
		scenario_invocation_block(_t, attached_to_ast, attached_to_label, path, null);
	}

	/**
	 * Sets only the token names; rfp, fileDef and the other model fields stay null, so rules that
	 * build the model need the three-argument constructor.
	 */
	public RfWalker()
	{
		tokenNames = _tokenNames;
	}

	/**
	 * Dispatches one top-level statement by the type of its root node. The module for the file's
	 * parser path is started on every call, before the dispatch. An unknown root type raises
	 * no-viable-alternative, which outside guessing is reported and skipped, so the remaining
	 * statements are still walked.
	 */
	public final void statement(AST _t) throws RecognitionException
	{

		Runnable finalRunnable = null;

		/* Start the module for this file. */
		rfp.startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.MSDL, false);

		try
		{ // for error handling
			// A null subtree becomes ASTNULL so getType can be called and the default branch can
			// report the error instead of failing.
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case LITERAL_actor:
				actor_statement(_t);
				_t = _retTree;
				break;
			case LITERAL_modifier:
				modifier_statement(_t);
				_t = _retTree;
				break;
			case LITERAL_scenario:
				scenario_statement(_t);
				_t = _retTree;
				break;
			case LITERAL_struct:
				struct_statement(_t);
				_t = _retTree;
				break;
			case LITERAL_type:
				enum_type_statement(_t);
				_t = _retTree;
				break;
			// Embedded E_CODE sections are consumed whole; nothing inside them is walked or
			// recorded.
			case E_CODE:
				match(_t, E_CODE);
				_t = _t.getNextSibling();
				break;
			case EXTEND_ENUM:
				extend_enum_statement(_t);
				_t = _retTree;
				break;
			case EXTEND_STRUCT:
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			case EXTEND_SCENARIO:
				extend_scenario_statement(_t);
				_t = _retTree;
				break;
			case IMPORT:
				import_statement(_t);
				_t = _retTree;
				break;
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex)
		{
			// While guessing the error is rethrown, so a trial walk fails as a whole; otherwise it
			// is logged and the walker moves past the bad node.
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
		finally
		{
			if (finalRunnable != null)
				finalRunnable.run();
		}
		// The caller resumes from _retTree, not from its own copy of the node.
		_retTree = _t;
	}

	/**
	 * Walks an actor definition: the name, an optional ': parent' clause with optional qualifiers,
	 * and an optional members block. The struct of kind ACTOR is opened right after the name, so
	 * members walked later are recorded inside it, and the finally block closes it even after a
	 * reported error. Unlike the struct, scenario and modifier rules, the parent is resolved from
	 * the project's main package rather than from the new element's enclosing scope.
	 */
	public final void actor_statement(AST _t) throws RecognitionException
	{

		// The root is saved so the walker can return to it after the children and step on to its
		// next sibling.
		AST __t5 = _t;
		// ASTNULL maps to null so the model action below can test for a missing node.
		AST actor = _t == ASTNULL ? null : _t;
		Object parNa = null;

		// The anonymous Runnable needs a fixed reference, so the container is passed through an
		// array whose slot is filled inside the try.
		@SuppressWarnings("unchecked")
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[2];
		String qualifiedPath = null;
		LineInfo actorLineInfo = null;
		LineInfo actorEndLineInfo = null;

		/* Finish the previously started struct, at the end. */
		Runnable finalRunnable = null;
		// The closing action exists only outside guessing, matching the start call, which is also
		// skipped while guessing.
		if (inputState.guessing() == 0)
		{
			finalRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (container[0] != null)
						rfp.endStruct(container[0]);
				}
			};
		}

		try
		{ // for error handling
			match(_t, LITERAL_actor);
			// Descends to the first child, which must be the actor's name.
			_t = _t.getFirstChild();
			AST actorId = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0)
			{
				try
				{
					if (actor != null && actorId != null)
					{
						String actorName = actorId.getText();
						actorLineInfo = getLineInfo(actorId);
						// The end position comes from the "endLineInfo" meta on the actor node; if
						// it is missing, metaToLineInfo gives line -1.
						actorEndLineInfo = metaToLineInfo(((EAST) actor).getMeta("endLineInfo"));

						/* Retrieve possible comment before the start line. */
						CommentBlock actorComment = getCommentAtLine(actorLineInfo, 0, true, actorLineInfo, true);

						// false marks a new definition; the extend rules pass true for the same
						// argument.
						container[0] = rfp.startStruct(actorName, StructKind.ACTOR, false, actorLineInfo, actorEndLineInfo,
								actorComment);

						// Marks the actor node as a scope and the name node with the new element;
						// this also makes the actor the current scope layer.
						setTransientInfo(container[0], actor, actorId);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				// A members block or the end of the children means no parent clause follows the
				// name.
				switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
					break;
				}
				case COLON:
				{
					match(_t, COLON);
					_t = _t.getNextSibling();
					// The parent name node is kept so it can be resolved after the whole clause is
					// walked.
					parNa = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;

					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType())
						{
						case NULL_TREE_LOOKAHEAD:
						case STRUCT_MEMBERS_BLOCK:
						{
							break;
						}
						case LPAREN:
						{
							// The qualifiers text, such as "a: true, b: x", is later handed to
							// addInheritance with the parent.
							qualifiedPath = qualifiers(_t);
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

			if (inputState.guessing() == 0)
			{
				try
				{
					// Inheritance is added only when the actor was created and a parent was named;
					// the parent is resolved from the main package using this file's index, parser
					// path and definition.
					if (container[0] != null && container[0].element != null && parNa != null)
					{
						/* Resolve types for parents. */
						RfNamedElement parentInterface = SemanticUtils.resolveTypeOrFunction(rfp, RfPackage.TOP_DETERMINANT,
								rfp.getMainPackage(), (AST) parNa, null, true, true, false, fileIndex, parserPath, fileDef);
						// getQualifiedName joins the qualifiers text with any stack entries; no
						// qualifiers and an empty stack give null.
						SemanticUtils.addInheritance(rfp, (IRfClassType) container[0].element, parentInterface,
								getQualifiedName(qualifiedPath), (AST) parNa, parserPath);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			{
				if (_t == null)
					_t = ASTNULL;
				// The members block is optional, so an actor with no members ends after its name
				// or parent clause.
				switch (_t.getType())
				{
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case STRUCT_MEMBERS_BLOCK:
				{
					struct_members_block(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			// Returns to the saved root and steps to its sibling, which becomes _retTree.
			_t = __t5;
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
		finally
		{
			// Runs both on success and after a reported error, so each startStruct here is
			// followed by its endStruct.
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks a type definition with enum items: the name, then zero or more ENUM_ITEM children. The
	 * enum type is started before the items, so each item recorded by enum_item is added while it
	 * is open, and it is ended in the finally block. The comment lookup here passes false for
	 * acceptSamePosition, unlike the other definitions in this walker.
	 */
	public final void enum_type_statement(AST _t) throws RecognitionException
	{

		AST __t20 = _t;
		AST enumType = _t == ASTNULL ? null : _t;

		/* Finish the previously started enum, at the end. */
		Runnable finalRunnable = null;
		@SuppressWarnings("unchecked")
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		if (inputState.guessing() == 0)
		{
			finalRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (container[0] != null)
						rfp.endEnumType(container[0]);
				}
			};
		}
		try
		{ // for error handling
			match(_t, LITERAL_type);
			_t = _t.getFirstChild();
			AST enumTypeName = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0)
			{
				try
				{
					if (enumType != null && enumTypeName != null)
					{
						String enumName = enumTypeName.getText();
						LineInfo enumLineInfo = getLineInfo(enumTypeName);
						// The end position is read from the type node's "endLineInfo" meta; a
						// missing value gives line -1.
						LineInfo enumEndLineInfo = metaToLineInfo(((EAST) enumType).getMeta("endLineInfo"));

						/* Retrieve possible comment before the start line. */
						CommentBlock enumComment = getCommentAtLine(enumLineInfo, 0, true, enumLineInfo, false);

						// false marks a new type; extend_enum_statement makes the same call with
						// true.
						container[0] = rfp.startEnumType(enumName, false, enumLineInfo, enumEndLineInfo, enumComment);

						// The type node becomes the scope and current scope layer; the name node
						// is marked with the new enum element.
						setTransientInfo(container[0], enumType, enumTypeName);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			{ // ( ... )*
				// Zero items are accepted: the loop stops at the first child that is not an
				// ENUM_ITEM.
				loop24: do
				{
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == ENUM_ITEM))
					{
						enum_item(_t);
						_t = _retTree;
					}
					else
					{
						break loop24;
					}

				}
				while (true);
			}
			_t = __t20;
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
		finally
		{
			/* Close the previously started enum. */
			if (finalRunnable != null)
				finalRunnable.run();

		}
		_retTree = _t;
	}

	/**
	 * Same walk as enum_type_statement, but the enum type is opened with the extend flag set, so
	 * its items are recorded as an extension, and the comment lookup accepts a comment at the same
	 * position.
	 */
	public final void extend_enum_statement(AST _t) throws RecognitionException
	{

		AST __t86 = _t;
		AST extendEnum = _t == ASTNULL ? null : _t;

		/* Finish the previously started enum, at the end. */
		Runnable finalRunnable = null;
		@SuppressWarnings("unchecked")
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		if (inputState.guessing() == 0)
		{
			finalRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (container[0] != null)
						rfp.endEnumType(container[0]);
				}
			};
		}
		try
		{ // for error handling
			match(_t, EXTEND_ENUM);
			_t = _t.getFirstChild();
			AST extendEnumName = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0)
			{
				try
				{
					if (extendEnum != null && extendEnumName != null)
					{
						String enumName = extendEnumName.getText();
						LineInfo enumLineInfo = getLineInfo(extendEnumName);
						LineInfo enumEndLineInfo = metaToLineInfo(((EAST) extendEnum).getMeta("endLineInfo"));

						/* Retrieve possible comment before the start line. */
						CommentBlock enumComment = getCommentAtLine(enumLineInfo, 0, true, enumLineInfo, true);

						// true marks an extension of an existing enum type.
						container[0] = rfp.startEnumType(enumName, true, enumLineInfo, enumEndLineInfo, enumComment);

						setTransientInfo(container[0], extendEnum, extendEnumName);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			{ // ( ... )*
				// As for a new type, zero or more items follow the name.
				loop90: do
				{
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == ENUM_ITEM))
					{
						enum_item(_t);
						_t = _retTree;
					}
					else
					{
						break loop90;
					}

				}
				while (true);
			}
			_t = __t86;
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
		finally
		{
			/* Close the previously started enum. */
			if (finalRunnable != null)
				finalRunnable.run();

		}
		_retTree = _t;
	}

	/**
	 * Walks an extension of a scenario named by a qualified name. The scenario is started with the
	 * package scope resolved by qualified_name and the extend flag set, so the members walked next
	 * are recorded inside it; the finally block closes it. The members block is required here: if
	 * it is missing, struct_members_block raises and reports the error itself.
	 */
	public final void extend_scenario_statement(AST _t) throws RecognitionException
	{

		AST __t138 = _t;
		AST extendScenario = _t == ASTNULL ? null : _t;

		@SuppressWarnings("unchecked")
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		QualifiedName qualifiedName = null;

		/* Finish the previously started scenario, at the end. */
		if (inputState.guessing() == 0)
		{
			finalRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (container[0] != null)
						rfp.endStruct(container[0]);
				}
			};
		}

		try
		{ // for error handling
			match(_t, EXTEND_SCENARIO);
			_t = _t.getFirstChild();
			// resolve true makes qualified_name resolve the package part to a scope for
			// startScenario.
			qualifiedName = qualified_name(_t, true);
			_t = _retTree;

			if (inputState.guessing() == 0)
			{
				try
				{
					// Nothing is created when the name lacks its second identifier, since
					// qualified_name then leaves id unset.
					if (extendScenario != null && qualifiedName != null && qualifiedName.id != null)
					{
						String s = qualifiedName.id.getText();
						LineInfo scenarioLineInfo = getLineInfo(qualifiedName.id);

						// The end position comes from the extension node's "endLineInfo" meta, or
						// line -1 when it is missing.
						LineInfo scenarioEndLineInfo = metaToLineInfo(((EAST) extendScenario).getMeta("endLineInfo"));
						CommentBlock scenarioComment = getCommentAtLine(scenarioLineInfo, 0, true, scenarioLineInfo, true);

						// Kind SCENARIO with the extend flag true; the scope argument is whatever
						// qualified_name resolved.
						container[0] = rfp.startScenario(qualifiedName.scope, s, StructKind.SCENARIO, true, scenarioLineInfo,
								scenarioEndLineInfo, scenarioComment);

						/*
						 * Save the scope and element on the nodes, and also update the current scope layer.
						 */
						setTransientInfo(container[0], extendScenario, qualifiedName.id);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			// Called unconditionally, unlike the optional members blocks of new definitions.
			struct_members_block(_t);
			_t = _retTree;
			_t = __t138;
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
		finally
		{
			/* Close the previously started scenario. */
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks an extension of a struct: the name and a required members block. The struct is opened
	 * with kind STRUCT and the extend flag before the members are walked and closed in the finally
	 * block. No parent clause is read here, so no inheritance is added.
	 */
	public final void extend_struct_statement(AST _t) throws RecognitionException
	{

		AST __t93 = _t;
		AST extendStruct = _t == ASTNULL ? null : _t;

		@SuppressWarnings("unchecked")
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];

		/* Finish the previously started struct, at the end. */
		Runnable finalRunnable = null;
		if (inputState.guessing() == 0)
		{
			finalRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (container[0] != null)
						rfp.endStruct(container[0]);
				}
			};
		}

		try
		{ // for error handling
			match(_t, EXTEND_STRUCT);
			_t = _t.getFirstChild();
			AST extendStructIdentifier = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0)
			{
				try
				{
					if (extendStruct != null && extendStructIdentifier != null)
					{
						String extendStructName = extendStructIdentifier.getText();
						LineInfo extendStructLineInfo = getLineInfo(extendStructIdentifier);

						// The end position comes from the extension node's "endLineInfo" meta, or
						// line -1 when it is missing.
						LineInfo extendRstructEndLineInfo = metaToLineInfo(((EAST) extendStruct).getMeta("endLineInfo"));
						CommentBlock extendStructComment = getCommentAtLine(extendStructLineInfo, 0, true, extendStructLineInfo,
								true);

						// Kind STRUCT with the extend flag true.
						container[0] = rfp.startStruct(extendStructName, StructKind.STRUCT, true, extendStructLineInfo,
								extendRstructEndLineInfo, extendStructComment);

						setTransientInfo(container[0], extendStruct, extendStructIdentifier);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			// Required: a missing members block is reported inside struct_members_block.
			struct_members_block(_t);
			_t = _retTree;
			_t = __t93;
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
		finally
		{
			/* Close the previously started struct. */
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	/**
	 * Walks an import and hands its FILE_PATH node to the project once the subtree is matched; the
	 * path text is not read here.
	 */
	public final void import_statement(AST _t) throws RecognitionException
	{

		AST realPath = null;

		Runnable finalRunnable = null;

		try
		{ // for error handling
			AST __t157 = _t;
			match(_t, IMPORT);
			_t = _t.getFirstChild();
			realPath = _t;
			// If the child is not a FILE_PATH, match throws before addImportPath runs, so a bad
			// import adds nothing.
			match(_t, FILE_PATH);
			_t = _t.getNextSibling();
			_t = __t157;
			_t = _t.getNextSibling();

			// The import path is added only outside guessing and after the walker has already
			// moved past the import.
			if (inputState.guessing() == 0)
			{
				try
				{
					rfp.addImportPath(realPath);
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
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
		finally
		{
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}



	/**
	 * Walks a top-level modifier definition: a qualified name, an optional ': base' clause with
	 * qualifiers, an optional 'of' identifier and an optional members block. The modifier is
	 * started as a scenario of kind MODIFIER before the clauses, its base is resolved from the
	 * modifier's enclosing scope, and the finally block ends it with endScenario.
	 */
	public final void modifier_statement(AST _t) throws RecognitionException {

		
		AST modifier_statement_AST_in = (_t == ASTNULL) ? null : _t;
		AST md = null;
		Object baseClassNode_AST_in = null;
		QualifiedName qName = null;
		String qualifiers = null;
		
		Runnable finalRunnable = null;
		/**
		 * Container keeps the element corresponding to the current modifier.
		 */
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		container[0] = null;
		
		// The closing action is created only outside guessing, matching the start call below.
		if ( inputState.guessing()==0 ) {
		    finalRunnable = new Runnable() {
		        @Override
		        public void run() {
		            if (container[0] != null) {
		                rfp.endScenario(container[0]);
		            }
		        }
		    };
		}
		
		try {      // for error handling
			
				AST __t56 = _t;
				match(_t,LITERAL_modifier);
				_t = _t.getFirstChild();
				// Resolves the package part so startScenario can place the modifier in that scope.
				qName =qualified_name(_t,true);
				_t = _retTree;
			
			if ( inputState.guessing()==0 ) {
			
			// create the modifier
			try {
			    // Only a fully named modifier is recorded; without the second identifier nothing
			    // is started and the finally action does nothing.
			    if (modifier_statement_AST_in != null && qName != null && qName.id != null) {
			    	// only process it when we deal with a named modifier
			        String name = qName.id.getText();
			        // start line
			        LineInfo startLine = getLineInfo(qName.id);
			        // try to get the endLine from the modifier node
			        LineInfo endLine = metaToLineInfo(((EAST)modifier_statement_AST_in).getMeta(
			        		"endLineInfo"));
			
			        // The comment is looked up on the line of the modifier's name.
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        // false marks a new definition rather than an extension.
			        container[0] = rfp.startScenario(qName.scope, name, StructKind.MODIFIER, false,
			                startLine, endLine, comment);
			        setTransientInfo(container[0], modifier_statement_AST_in, qName.id);
			    }
			} catch(Exception ex) {
			    userExceptionHandler(ex);
			}
			
			}
			{
			// The base clause is optional; a following 'of', a members block or the end of the
			// children means it is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				// The base node is kept for resolution once the remaining clauses are walked.
				baseClassNode_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LPAREN:
				{
					// A parenthesised qualifier list after the base becomes text such as "a:
					// true".
					qualifiers =qualifiers(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_of:
				case STRUCT_MEMBERS_BLOCK:
				{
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
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_of:
			case STRUCT_MEMBERS_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// optional trailing identifier
			{
			// The 'of' identifier is matched and registered as an identifier, but no model element
			// is made from it.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_of:
			{
				match(_t,LITERAL_of);
				_t = _t.getNextSibling();
				identifier(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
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
			
						// set the parent class
						try {
						    // Inheritance is added after the 'of' clause; it needs both the
						    // created element and a base node.
						    if (container[0] != null && container[0].element != null && baseClassNode_AST_in != null) {
						        // The base is looked up from the enclosing scope of the new
						        // modifier, using this file's index, parser path and definition.
						        RfNamedElement parent = SemanticUtils.resolveTypeOrFunction(this.rfp, RfPackage.TOP_DETERMINANT,
						                container[0].element.getEnclosingScope(),
						                (AST)baseClassNode_AST_in, null, true,
						                true, false, fileIndex, parserPath, fileDef);
						        // getQualifiedName gives the qualifiers text unchanged when the
						        // qualified-name stack holds no entries.
						        SemanticUtils.addInheritance(this.rfp,
						                (IRfClassType) container[0].element,
						                parent, getQualifiedName(qualifiers),
						                (AST)baseClassNode_AST_in, parserPath);
						    }
						} catch (Exception ex) {
						    userExceptionHandler(ex);
						}
						    
			}
			{
			// The members block is optional; without it the modifier ends after its clauses.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Returns to the saved root and steps to its next sibling.
			_t = __t56;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same walk as modifier_statement without the 'of' clause: a qualified name, an optional ':
	 * base' clause with qualifiers and an optional members block. The element is started with kind
	 * SCENARIO, its base resolved from its enclosing scope, and it is ended with endScenario in
	 * finally.
	 */
	public final void scenario_statement(AST _t) throws RecognitionException {

		
		AST scenario_statement_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		Object baseClassNode_AST_in = null;
		QualifiedName qName = null;
		String qualifiers = null;
		
		Runnable finalRunnable = null;
		/**
		 * Container keeps the element corresponding to the current scenario.
		 */
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		container[0] = null;
		
		if ( inputState.guessing()==0 ) {
		    finalRunnable = new Runnable() {
		        @Override
		        public void run() {
		            if (container[0] != null) {
		                rfp.endScenario(container[0]);
		            }
		        }
		    };
		}
		
		try {      // for error handling
			
				AST __t63 = _t;
				match(_t,LITERAL_scenario);
				_t = _t.getFirstChild();
				// resolve true makes the package part available as the scope for startScenario.
				qName =qualified_name(_t,true);
				_t = _retTree;
			
			if ( inputState.guessing()==0 ) {
			
			// create the scenario
			try {
			    // Only a fully named scenario is recorded.
			    if (scenario_statement_AST_in != null && qName != null && qName.id != null) {
			    	// only process it when we deal with a named scenario
			        String name = qName.id.getText();
			        // start line
			        LineInfo startLine = getLineInfo(qName.id);
			        // try to get the endLine from the scenario node
			        LineInfo endLine = metaToLineInfo(((EAST)scenario_statement_AST_in).getMeta(
			        		"endLineInfo"));
			
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        // false marks a new scenario rather than an extension.
			        container[0] = rfp.startScenario(qName.scope, name, StructKind.SCENARIO, false,
			                startLine, endLine, comment);
			        setTransientInfo(container[0], scenario_statement_AST_in, qName.id);
			    }
			} catch(Exception ex) {
			    userExceptionHandler(ex);
			}
			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The base clause is optional; a members block or the end of the children means it is
			// absent.
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				baseClassNode_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LPAREN:
				{
					qualifiers =qualifiers(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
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
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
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
			
						// set the parent class
						try {
						    // The base is resolved from the enclosing scope of the new scenario,
						    // not from the main package as for actors.
						    if (container[0] != null && container[0].element != null && baseClassNode_AST_in != null) {
						        RfNamedElement parent = SemanticUtils.resolveTypeOrFunction(this.rfp, RfPackage.TOP_DETERMINANT,
						                container[0].element.getEnclosingScope(),
						                (AST)baseClassNode_AST_in, null, true,
						                true, false, fileIndex, parserPath, fileDef);
						        SemanticUtils.addInheritance(this.rfp,
						                (IRfClassType) container[0].element,
						                parent, getQualifiedName(qualifiers),
						                (AST)baseClassNode_AST_in, parserPath);
						    }
						} catch (Exception ex) {
						    userExceptionHandler(ex);
						}
						    
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t63;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a struct definition: a single name, an optional ': base' clause with qualifiers and an
	 * optional members block. The struct is opened with kind STRUCT before the base clause, so
	 * inheritance can be attached to it, and closed with endStruct in finally.
	 */
	public final void struct_statement(AST _t) throws RecognitionException {

		
		AST struct_statement_AST_in = (_t == ASTNULL) ? null : _t;
		AST as = null;
		AST id1 = null;
		Object baseName_AST_in = null;
		
		Runnable finalRunnable = null;
		/**
		 * Container keeps the element corresponding to the current struct.
		 */
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[2];
		container[0] = null;
		
		String qualifiers = null;
		
		if ( inputState.guessing()==0 ) {
		    finalRunnable = new Runnable() {
		        @Override
		        public void run() {
		            if (container[0] != null) {
		                rfp.endStruct(container[0]);
		            }
		        }
		    };
		}
		
		try {      // for error handling
			
				AST __t70 = _t;
				match(_t,LITERAL_struct);
				_t = _t.getFirstChild();
				// The name is a plain identifier here, not a qualified name, so no package scope
				// is passed.
				id1 = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
			
			
			if ( inputState.guessing()==0 ) {
			
			// create the struct
			try {
			    // Only a named struct is recorded; otherwise the finally action finds no
			    // container.
			    if (struct_statement_AST_in != null && id1 != null) {
			        // only process it when we deal with a named struct
			        // start line
			        LineInfo startLine = getLineInfo(id1);
			        // try to get the endLine from the struct node
			        LineInfo endLine = metaToLineInfo(((EAST)struct_statement_AST_in).getMeta(
			        		"endLineInfo"));
			
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        // false marks a new definition rather than an extension.
			        container[0] = rfp.startStruct(id1.getText(), StructKind.STRUCT, 
			        		false, startLine, endLine, comment);
			        setTransientInfo(container[0], struct_statement_AST_in, id1);
			    }
			    
			} catch(Exception ex) {
			    userExceptionHandler(ex);
			}
			
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A colon introduces the base struct; a members block or the end of the children means
			// there is none.
			case COLON:
			{
				match(_t,COLON);
				_t = _t.getNextSibling();
				baseName_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LPAREN:
				{
					qualifiers =qualifiers(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case STRUCT_MEMBERS_BLOCK:
				{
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
			case NULL_TREE_LOOKAHEAD:
			case STRUCT_MEMBERS_BLOCK:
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
			
						// set the parent struct
						try {
						    // Inheritance is added only when the struct exists and a base was
						    // named.
						    if (container[0] != null && container[0].element != null
						            && baseName_AST_in != null) {
						        // The base is resolved from the enclosing scope of the new struct.
						        RfNamedElement parent = SemanticUtils.resolveTypeOrFunction(this.rfp, RfPackage.TOP_DETERMINANT,
						               container[0].element.getEnclosingScope(),
						                    (AST)baseName_AST_in, null, true,
						                    true, false, fileIndex, parserPath, fileDef);
						        SemanticUtils.addInheritance(this.rfp,
						                (IRfClassType) container[0].element,
						                parent, getQualifiedName(qualifiers),
						                (AST)baseName_AST_in, parserPath);
						    }
						} catch (Exception ex) {
						    userExceptionHandler(ex);
						}
						    
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case STRUCT_MEMBERS_BLOCK:
			{
				struct_members_block(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t70;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Matches one ID node and registers it with the project; every ID walked through this rule,
	 * whether a definition name or a reference, is registered this way.
	 */
	public final void identifier(AST _t) throws RecognitionException {

		
		AST identifier_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				// The node is captured before match so it can be registered after the walker has
				// moved on.
				id = _t;
				match(_t,ID);
				_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
			
			try {
			    // Registration happens only outside guessing, so trial walks in argument leave no
			    // identifiers behind.
			    rfp.addIdentifier(id);
			} catch(Exception ex) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a parenthesised qualifier list and returns its text. Each QUALIFIER appends "name:
	 * value" to the builder through qualifier, and ", " is added only when another QUALIFIER
	 * follows, so a qualifier a with value true and a qualifier b with identifier x give "a: true,
	 * b: x". If the walk fails before the end, or while guessing, the result stays the empty
	 * string.
	 */
	public final String  qualifiers(AST _t) throws RecognitionException {
		String qualifiers ="";
		
		
		AST qualifiers_AST_in = (_t == ASTNULL) ? null : _t;
		StringBuilder sb = new StringBuilder();

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				AST __t76 = _t;
				match(_t,LPAREN);
				_t = _t.getFirstChild();
				{
				_loop78:
				do {
					if (_t==null) _t=ASTNULL;
					// Zero qualifiers are accepted, which yields an empty string.
					if ((_t.getType()==QUALIFIER)) {
						qualifier(_t,sb);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							// _t already points past the qualifier just walked, so this looks
							// ahead at its sibling to decide on a separator.
							if(_t != null && 
							    _t.getType() == QUALIFIER){
							   sb.append(", ");
							}
						}
					}
					else {
						break _loop78;
					}
					
				} while (true);
				}
			// The text is taken from the builder only after the whole list is walked.
			if ( inputState.guessing()==0 ) {
				qualifiers=sb.toString();
			}
			_t = __t76;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return qualifiers;
	}
	
	/**
	 * Walks a STRUCT_MEMBERS_BLOCK, which needs at least one member whose type is in _tokenSet_0.
	 * Each member is handled by struct_member, which records fields, methods, events and nested
	 * definitions while the caller's element is still open.
	 */
	public final void struct_members_block(AST _t) throws RecognitionException {

		
		AST struct_members_block_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				AST __t85 = _t;
				match(_t,STRUCT_MEMBERS_BLOCK);
				_t = _t.getFirstChild();
				{
				int _cnt87=0;
				_loop87:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						struct_member(_t);
						_t = _retTree;
					}
					else {
						// _cnt87 counts members: after at least one, an unknown node ends the
						// block; before any, it is an error, so an empty block is reported.
						if ( _cnt87>=1 ) { break _loop87; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt87++;
				} while (true);
				}
				// Returns to the block root and steps to its sibling.
				_t = __t85;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one enum item: its name and an optional '= expression' value. The value is walked but
	 * not recorded. The item is added with startEnumItem only after the subtree is matched, and
	 * only its name node is marked, so the current scope layer does not change.
	 */
	public final void enum_item(AST _t) throws RecognitionException {

		
		AST enum_item_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;

		Runnable finalRunnable = null;
		
		try {      // for error handling
			
				AST __t139 = _t;
				match(_t,ENUM_ITEM);
				_t = _t.getFirstChild();
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The value is optional; with no further child the item has only a name.
				case EQUAL:
				{
					match(_t,EQUAL);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t139;
				_t = _t.getNextSibling();
			
			// The model action runs after the walker has stepped past the item, so a bad value
			// expression is reported before the item is recorded.
			if ( inputState.guessing()==0 ) {
			
			try {
			    // add the enum item
			    if (id != null) {
			        String name = id.getText();
			        // start line
			        LineInfo startLine = getLineInfo(id);
			
			        CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
			        // The item is added to the enum type the caller opened.
			        RfProject.ElementContainer container = rfp.startEnumItem(name, startLine, comment);
			        setTransientInfo(container, null, id);
			    }
			} catch(Exception ex) {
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Member types accepted by struct_members_block, built from the words in mk_tokenSet_0.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

   
   /**
    * Walks any expression subtree without creating model elements; identifiers met inside it, for
    * example through hierarchical_expr or string, are still registered. Binary operators take two
    * child expressions, QUESTION takes three, the unary operators one; 'in' takes one expression,
    * one or more ranges and an optional UNIT; 'weighted' takes zero or more NUMBER and expression
    * pairs.
    */
   public final void expression(AST _t) throws RecognitionException {
      
      Runnable finalRunnable = null;
   
      
      try {      // for error handling
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         // Each operator node is a subtree: the walker descends into it, walks the operands and
         // returns to the node's sibling.
         case LITERAL_and:
         {
            AST __t153 = _t;
            match(_t,LITERAL_and);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t153;
            _t = _t.getNextSibling();
            break;
         }
         case LITERAL_false:
         {
            match(_t,LITERAL_false);
            _t = _t.getNextSibling();
            break;
         }
         case LITERAL_in:
         {
            AST __t154 = _t;
            match(_t,LITERAL_in);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            // one or more range expressions
            int _cnt273 = 0;
            // 'in' needs at least one range or list after its left operand; _cnt273 turns a
            // missing one into an error.
            while (true) {
               if (_t==null) _t=ASTNULL;
               if (_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR) {
                  range_expr(_t);
                  _t = _retTree;
               }
               else {
                  if (_cnt273 >= 1) {
                     break;
                  }
                  throw getNoViableAltException(_t);
               }
               _cnt273++;
            }
            {
            // After the ranges, a UNIT child may close the 'in' expression.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case UNIT:
            {
               match(_t,UNIT);
               _t = _t.getNextSibling();
               break;
            }
            case NULL_TREE_LOOKAHEAD:
            {
               break;
            }
            default:
            {
               throw getNoViableAltException(_t);
            }
            }
            }
            _t = __t154;
            _t = _t.getNextSibling();
            break;
         }
         case LITERAL_null:
         {
            match(_t,LITERAL_null);
            _t = _t.getNextSibling();
            break;
         }
         case LITERAL_or:
         {
            AST __t155 = _t;
            match(_t,LITERAL_or);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t155;
            _t = _t.getNextSibling();
            break;
         }
         case LITERAL_true:
         {
            match(_t,LITERAL_true);
            _t = _t.getNextSibling();
            break;
         }
         case LITERAL_weighted:
         {
            AST __t156 = _t;
            match(_t,LITERAL_weighted);
            _t = _t.getFirstChild();
            // zero or more number/expression pairs
            while (true) {
               // The pair loop stops at the first child that is not a NUMBER, so 'weighted' with
               // no pairs is accepted.
               if (_t==null) _t=ASTNULL;
               if (_t.getType() != NUMBER) {
                  break;
               }
               number(_t);
               _t = _retTree;
               expression(_t);
               _t = _retTree;
            }
            _t = __t156;
            _t = _t.getNextSibling();
            break;
         }
         // Both string node types start a string, which string walks as a run of siblings.
         case STRING_PART:
         case STRING_END:
         {
            string(_t);
            _t = _retTree;
            break;
         }
         case UNARY_PLUS:
         {
            AST __t157 = _t;
            match(_t,UNARY_PLUS);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            _t = __t157;
            _t = _t.getNextSibling();
            break;
         }
         case UNARY_MINUS:
         {
            AST __t158 = _t;
            match(_t,UNARY_MINUS);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            _t = __t158;
            _t = _t.getNextSibling();
            break;
         }
         case UNARY_LNOT:
         {
            AST __t159 = _t;
            match(_t,UNARY_LNOT);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            _t = __t159;
            _t = _t.getNextSibling();
            break;
         }
         case RANGE_EXPR:
         case LIST_EXPR:
         {
            range_expr(_t);
            _t = _retTree;
            {
            // After a range or list a UNIT may follow; every type that can start the next
            // expression, or end the enclosing one, means it is absent.
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case UNIT:
            {
               match(_t,UNIT);
               _t = _t.getNextSibling();
               break;
            }
            case NULL_TREE_LOOKAHEAD:
            case LITERAL_and:
            case LITERAL_false:
            case LITERAL_in:
            case LITERAL_null:
            case LITERAL_or:
            case LITERAL_true:
            case LITERAL_weighted:
            case STRING_PART:
            case STRING_END:
            case UNARY_PLUS:
            case UNARY_MINUS:
            case UNARY_LNOT:
            case RANGE_EXPR:
            case RANGE_LEXPR:
            case RANGE_REXPR:
            case LIST_EXPR:
            case HIERARCHICAL_EXPR:
            case QUALIFIED_EVENT:
            case SCENARIO_INVOCATION_BLOCK:
            case PLUS:
            case MINUS:
            case QUESTION:
            case LT:
            case GT:
            case LE:
            case GE:
            case STAR:
            case DIV:
            case MOD:
            case EQUAL_EQUAL:
            case NOT_EQUAL:
            case IMPLY:
            case NUMBER:
            {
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
         case HIERARCHICAL_EXPR:
         {
            hierarchical_expr(_t);
            _t = _retTree;
            break;
         }
         case PLUS:
         {
            AST __t160 = _t;
            match(_t,PLUS);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t160;
            _t = _t.getNextSibling();
            break;
         }
         case MINUS:
         {
            AST __t161 = _t;
            match(_t,MINUS);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t161;
            _t = _t.getNextSibling();
            break;
         }
         // QUESTION holds three operands, walked in order.
         case QUESTION:
         {
            AST __t162 = _t;
            match(_t,QUESTION);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t162;
            _t = _t.getNextSibling();
            break;
         }
         case LT:
         {
            AST __t163 = _t;
            match(_t,LT);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t163;
            _t = _t.getNextSibling();
            break;
         }
         case GT:
         {
            AST __t164 = _t;
            match(_t,GT);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t164;
            _t = _t.getNextSibling();
            break;
         }
         case LE:
         {
            AST __t165 = _t;
            match(_t,LE);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t165;
            _t = _t.getNextSibling();
            break;
         }
         case GE:
         {
            AST __t166 = _t;
            match(_t,GE);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t166;
            _t = _t.getNextSibling();
            break;
         }
         case STAR:
         {
            AST __t167 = _t;
            match(_t,STAR);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t167;
            _t = _t.getNextSibling();
            break;
         }
         case DIV:
         {
            AST __t168 = _t;
            match(_t,DIV);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t168;
            _t = _t.getNextSibling();
            break;
         }
         case MOD:
         {
            AST __t169 = _t;
            match(_t,MOD);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t169;
            _t = _t.getNextSibling();
            break;
         }
         case EQUAL_EQUAL:
         {
            AST __t170 = _t;
            match(_t,EQUAL_EQUAL);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t170;
            _t = _t.getNextSibling();
            break;
         }
         case NOT_EQUAL:
         {
            AST __t171 = _t;
            match(_t,NOT_EQUAL);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t171;
            _t = _t.getNextSibling();
            break;
         }
         case IMPLY:
         {
            AST __t172 = _t;
            match(_t,IMPLY);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t172;
            _t = _t.getNextSibling();
            break;
         }
         // A number may carry its own UNIT, handled by number.
         case NUMBER:
         {
            number(_t);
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
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
      return;
   }
   
   /**
    * Walks a QUALIFIED_NAME of exactly two identifiers and returns them as a QualifiedName: the
    * second node is the name and the text joins both with a dot, so identifiers p and s give
    * "p.s". The first identifier is resolved to a package scope only when resolve is true;
    * data_type passes false because it needs only the text.
    */
   public final QualifiedName  qualified_name(AST _t, boolean resolve) throws RecognitionException {
      // A new object is returned even on error or while guessing, so callers test its fields
      // rather than the reference.
      QualifiedName qName = new QualifiedName();
      
      AST id1 = null;
      AST id2 = null;
   
      
      Runnable finalRunnable = null;
   
      
      try {      // for error handling
         AST __t84 = _t;
         match(_t,QUALIFIED_NAME);
         _t = _t.getFirstChild();
         id1 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         id2 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         _t = __t84;
         _t = _t.getNextSibling();
         
                        if (inputState.guessing() == 0) {
                           try {
                              
                              // If either identifier is missing, the object is returned as
                              // constructed, with none of these three fields set here.
                              if(id1!=null && id2!=null) {
                                 // With resolve false the scope is left null and no lookup is
                                 // made.
                                 qName.scope = resolve ? SemanticUtils.resolvePackageIdentifier(rfp, id1,parserPath) : null;
                                 // The name node is kept as an EAST so callers can mark it with
                                 // the created element.
                                 qName.id=(EAST)id2;
                                 qName.text = id1.getText() + "." + id2.getText();
                              }   
                           }
                           catch (Exception ex) {
                              userExceptionHandler(ex);
                           }
                        }
                     
      }
      catch (RecognitionException ex) {
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
      return qName;
   }
   
   /**
    * Walks a modifier defined inside a members block: the name, an optional ': parent' clause with
    * qualifiers, an optional 'of' identifier and an optional members block. The modifier is opened
    * with startStruct and kind MODIFIER right after its name and closed in the finally block with
    * endScenario; its parent is resolved from the new element's enclosing scope.
    */
   public final void modifier_struct_member(AST _t) throws RecognitionException {
      
      AST md = null;
      AST id1 = null;
      
      RfProject.ElementContainer [] container = new  RfProject.ElementContainer[1]; 
      AST parentId = null;
      String qualifiers = null;
       
      
      Runnable finalRunnable = null;
      // The closing action is created only outside guessing, matching the start call below.
      if (inputState.guessing() == 0){        
         finalRunnable = new Runnable() {
            @Override
            public void run(){
               if (container[0] != null) {
                  rfp.endScenario(container[0]);
               }
            }         
         };
      }   
      
      try {      // for error handling
         AST __t46 = _t;
         md = (_t == ASTNULL) ? null : _t;
         match(_t,LITERAL_modifier);
         _t = _t.getFirstChild();
         id1 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         
                	if (inputState.guessing() == 0) {
                		try {
                			// Only a named modifier is recorded; the name is a single identifier
                			// here, not a qualified name.
                			if (md != null && id1 != null) {
                				String name = id1.getText();
                				LineInfo startLine = getLineInfo(id1);
                				LineInfo endLine = metaToLineInfo(((EAST) md).getMeta("endLineInfo"));		
                				CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
         
                				// start the struct
                				container [0] = rfp.startStruct(name, StructKind.MODIFIER, false, startLine, endLine, comment);
                				setTransientInfo(container [0], md, id1); // and set the transient info
                			}
                		}
                		catch (Exception ex) {
                			userExceptionHandler(ex);
                		}
                	}
                
         // The parent clause is absent when 'of', a members block or the end of the children
         // follows the name.
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case COLON:
         {
            match(_t,COLON);
            _t = _t.getNextSibling();
            parentId = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case LPAREN:
            {
               qualifiers = qualifiers(_t);
               _t = _retTree;
               break;
            }
            case NULL_TREE_LOOKAHEAD:
            case LITERAL_of:
            case STRUCT_MEMBERS_BLOCK:
            {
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
         case NULL_TREE_LOOKAHEAD:
         case LITERAL_of:
         case STRUCT_MEMBERS_BLOCK:
         {
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         {
         // The 'of' identifier is walked and registered but not stored.
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case NULL_TREE_LOOKAHEAD:
         case STRUCT_MEMBERS_BLOCK:
         {
            break;
         }
         case LITERAL_of:
         {
            match(_t,LITERAL_of);
            _t = _t.getNextSibling();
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
         
                     	if (inputState.guessing() == 0) {
                        try {
                           // Inheritance needs the created element and a parent node; it is
                           // attached after the optional 'of' clause is walked.
                           if (container[0] != null && container[0].element != null && parentId!= null) {
                              RfNamedElement parent = SemanticUtils.resolveTypeOrFunction(
                                    rfp,
                                    RfPackage.TOP_DETERMINANT,
                                    container[0].element.getEnclosingScope(),
                                    parentId,
                                    null,
                                    true,
                                    true,
                                    false,
                                    fileIndex,
                                    parserPath,
                                    fileDef
                              );
                              // The qualifiers text goes through getQualifiedName before it
                              // reaches addInheritance.
                              SemanticUtils.addInheritance(rfp, (IRfClassType)container[0].element, parent,getQualifiedName(qualifiers), parentId, parserPath);         // connect the two types         
                           }
                        }
                        catch (Exception ex) {
                           userExceptionHandler(ex);
                        }
                     }
                  
         // The members block is optional.
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case NULL_TREE_LOOKAHEAD:
         {
            break;
         }
         case STRUCT_MEMBERS_BLOCK:
         {
            struct_members_block(_t);
            _t = _retTree;
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         _t = __t46;
         _t = _t.getNextSibling();
      }
      catch (RecognitionException ex) {
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
   }
   
   /**
    * Walks a scenario defined inside a members block; same as modifier_struct_member but with kind
    * SCENARIO and no 'of' clause. It is opened with startStruct right after its name and closed
    * with endScenario in finally.
    */
   public final void scenario_struct_member(AST _t) throws RecognitionException {
      
      AST sc = null;
      AST id1 = null;
      
      RfProject.ElementContainer [] container = new  RfProject.ElementContainer[1]; 
      AST parentId = null;
      String qualifiers = null;
       
      
      Runnable finalRunnable = null;
      if (inputState.guessing() == 0){        
         finalRunnable = new Runnable() {
            @Override
            public void run(){
               if (container[0] != null) {
                  rfp.endScenario(container[0]);
               }
            }         
         };
      }   
      
      try {      // for error handling
         AST __t67 = _t;
         sc = (_t == ASTNULL) ? null : _t;
         match(_t,LITERAL_scenario);
         _t = _t.getFirstChild();
         id1 = (_t == ASTNULL) ? null : _t;
         identifier(_t);
         _t = _retTree;
         
                     if (inputState.guessing() == 0) {
                        try {
                           // Only a named scenario is recorded, so a missing name leaves the
                           // finally action with nothing to close.
                           if (sc != null && id1 != null) {
                              String name = id1.getText();
                              LineInfo startLine = getLineInfo(id1);
                              LineInfo endLine = metaToLineInfo(((EAST) sc).getMeta("endLineInfo"));      
                              CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
         
                              // start the struct
                              container[0] = rfp.startStruct(name, StructKind.SCENARIO, false, startLine, endLine, comment);
                              setTransientInfo(container[0], sc, id1); // and set the transient info
                           }
                        }
                        catch (Exception ex) {
                           userExceptionHandler(ex);
                        }
                     }
                  
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case COLON:
         {
            match(_t,COLON);
            _t = _t.getNextSibling();
            parentId = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            {
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType() ) {
            case LPAREN:
            {
               qualifiers = qualifiers(_t);
               _t = _retTree;
               break;
            }
            case NULL_TREE_LOOKAHEAD:
            case STRUCT_MEMBERS_BLOCK:
            {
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
         case NULL_TREE_LOOKAHEAD:
         case STRUCT_MEMBERS_BLOCK:
         {
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         
                     	if (inputState.guessing() == 0) {
                        try {
                           // The parent is resolved from the new scenario's enclosing scope once
                           // the optional clause is walked.
                           if (container[0] != null && container[0].element != null && parentId!= null) {
                              RfNamedElement parent = SemanticUtils.resolveTypeOrFunction(
                                    rfp,
                                    RfPackage.TOP_DETERMINANT,
                                    container[0].element.getEnclosingScope(),
                                    parentId,
                                    null,
                                    true,
                                    true,
                                    false,
                                    fileIndex,
                                    parserPath,
                                    fileDef
                              );
                              SemanticUtils.addInheritance(rfp, (IRfClassType)container[0].element, parent,getQualifiedName(qualifiers), parentId, parserPath);         // connect the two types         
                           }
                        }
                        catch (Exception ex) {
                           userExceptionHandler(ex);
                        }
                     }
                  
         if (_t==null) _t=ASTNULL;
         switch ( _t.getType() ) {
         case NULL_TREE_LOOKAHEAD:
         {
            break;
         }
         case STRUCT_MEMBERS_BLOCK:
         {
            struct_members_block(_t);
            _t = _retTree;
            break;
         }
         default:
         {
            throw getNoViableAltException(_t);
         }
         }
         _t = __t67;
         _t = _t.getNextSibling();
      }
      catch (RecognitionException ex) {
         if (inputState.guessing() == 0) {
            reportError(ex);
            if (_t != null) {
               _t = _t.getNextSibling();
            }
         }
         else {
            throw ex;
         }
      }
      finally {
         if (finalRunnable != null) {
            finalRunnable.run();
         }
      }
      _retTree = _t;
   }

    
    /**
     * Types that start a cover argument, checked by the cover, record and trace rules; built from
     * the words in mk_tokenSet_1.
     */
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    
        /**
         * Parses expressions that build identifiers (called also qualifiers)
         * @param sb receives the reconstructed qualifier text
         */
        public final String  qualifier(AST _t,
            StringBuilder sb
	) throws RecognitionException {
        // Appends one "name: value" pair to sb, where the value is true, false or an identifier's
        // text. The name part is appended before the value is matched, so an invalid value leaves
        // "name: " in the builder. The returned string stays empty; qualifiers collects the text
        // only through sb.
        String qName = "";
        
                try { // for error handling
                AST qualifierNode = _t;
                match(_t, QUALIFIER);
                _t = _t.getFirstChild();
                
                // this is the qualifier name
                AST nameNode = _t == ASTNULL ? null : _t;
                identifier(_t);
                _t = _retTree;
                // The separator ": " is part of the name step, so every pair looks like "a: true".
                if ( inputState.guessing()==0 ) {
                
                        try {
                                // append the qualifier name and ':'
                                if(nameNode != null ) sb.append(nameNode.getText()).append(": ");
                        }
                        catch(Exception ex) { userExceptionHandler(ex); }
                }
                
                if (_t == null) _t = ASTNULL;
                // The value decides what is appended: the literals add "true" or "false", an
                // identifier adds its own text.
                switch ( _t.getType()) {
                case LITERAL_false:
                {
                    match(_t, LITERAL_false);
                    _t = _t.getNextSibling();
                    if ( inputState.guessing()==0 ) {
                    
                                    try {
                                            // append the qualifier name
                                            sb.append( ("false") );
                                    }
                                    catch(Exception ex) { userExceptionHandler(ex); }
                                    
                    }
                    break;
                }
                case LITERAL_true:
                {
                    match(_t, LITERAL_true);
                    _t = _t.getNextSibling();
                    if ( inputState.guessing()==0 ) {
                    
                                    try {
                                            // append the qualifier name
                                            sb.append( ("true") );
                                    }
                                    catch(Exception ex) { userExceptionHandler(ex); }
                                    
                    }
                    break;
                }
                // An identifier value is registered by identifier as well as copied into the text.
                case ID:
                {
                    // this is the last part of the qualifier name
                    AST lastNode = _t == ASTNULL ? null : _t;
                    identifier(_t);
                    _t = _retTree;
                    if ( inputState.guessing()==0 ) {
                        
                                        try {
                                                // append the qualifier name
                                                if(lastNode != null ) sb.append(lastNode.getText());
                                        }
                                        catch(Exception ex) { userExceptionHandler(ex); }
                                }
                    break;
                }
                default:
                {
                    throw getNoViableAltException(_t);
                }
                }
                // Steps back to the QUALIFIER node and on to its sibling, where qualifiers looks
                // for the next pair.
                _t = qualifierNode;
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
                _retTree = _t;
                return qName;
               }
                                  
    /**
     * Dispatches one member of a members block by root type. Constraints, cover, record, trace,
     * events, methods, fields, do and set members go to their rules; nested modifiers, scenarios
     * and struct extensions open their own elements; 'pass' and E_CODE nodes are consumed with no
     * action. Modifier invocations here get an empty enclosing name.
     */
    public final void struct_member(AST _t) throws RecognitionException {
        
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
                case LITERAL_cover:
                {
                    cover_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_def:
                {
                    external_method_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_do:
                {
                    do_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_event:
                {
                    event_declaration(_t);
                    _t = _retTree;
                    break;
                }
                // 'for' and 'keep' both start constraints; constraint_declaration chooses between
                // them.
                case LITERAL_for:
                case LITERAL_keep:
                {
                    constraint_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_in:
                case LITERAL_on:
                case LITERAL_until:
                case USER_MODIFIER_INVOCATION:
                {
                    // An empty enclosing name makes an unlabelled invocation's name start with "."
                    // in add.
                    modifier_invocation(_t, "");
                    _t = _retTree;
                    break;
                }
                case LITERAL_modifier:
                {
                    modifier_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_pass:
                {
                    match(_t, LITERAL_pass);
                    _t = _t.getNextSibling();
                    break;
                }
                case LITERAL_record:
                {
                    record_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_scenario:
                {
                    scenario_struct_member(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_set:
                {
                    set_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_trace:
                {
                    trace_declaration(_t);
                    _t = _retTree;
                    break;
                }
                case E_CODE:
                {
                    match(_t, E_CODE);
                    _t = _t.getNextSibling();
                    break;
                }
                // A struct extension may appear inside a members block; it opens its own struct
                // while the outer element is still open.
                case EXTEND_STRUCT:
                {
                    extend_struct_statement(_t);
                    _t = _retTree;
                    break;
                }
                case FIELD_DECLARATION:
                {
                    field_declaration(_t);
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
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
/**
     * Handles a constraint declaration.
     * @param _t
     */
    public final void constraint_declaration(AST _t) throws RecognitionException {            
        
        // A 'for' constraint opens its own constraint block through for_modifier_invocation; a
        // 'keep' constraint takes an optional 'default' or 'soft' marker followed by one
        // expression and records nothing.
        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
                case LITERAL_for:
                {
                    for_modifier_invocation(_t);
                    _t = _retTree;
                    break;
                }
                case LITERAL_keep:
                {
                    // The root is saved so the walker can return to its sibling after the
                    // expression.
                    AST constraintNode = _t;
                    match(_t, LITERAL_keep);
                    _t = _t.getFirstChild();
                    
                    // Any type that starts an expression means there is no marker before it.
                    if (_t == null) _t = ASTNULL;
                    switch ( _t.getType()) {
                        case LITERAL_and:
                        case LITERAL_false:
                        case LITERAL_in:
                        case LITERAL_null:
                        case LITERAL_or:
                        case LITERAL_true:
                        case LITERAL_weighted:
                        case STRING_PART:
                        case STRING_END:
                        case UNARY_PLUS:
                        case UNARY_MINUS:
                        case UNARY_LNOT:
                        case RANGE_EXPR:
                        case LIST_EXPR:
                        case HIERARCHICAL_EXPR:
                        case PLUS:
                        case MINUS:
                        case QUESTION:
                        case LT:
                        case GT:
                        case LE:
                        case GE:
                        case STAR:
                        case DIV:
                        case MOD:
                        case EQUAL_EQUAL:
                        case NOT_EQUAL:
                        case IMPLY:
                        case NUMBER:
                        {
                            break;
                        }
                        case LITERAL_default:
                        {
                            match(_t, LITERAL_default);
                            _t = _t.getNextSibling();
                            break;
                        }
                        case LITERAL_soft:
                        {
                            match(_t, LITERAL_soft);
                            _t = _t.getNextSibling();
                            break;
                        }
                        default:
                        {
                            throw getNoViableAltException(_t);
                        }
                    }
                    // The constraint's expression is walked only for the identifiers it contains.
                    expression(_t);
                    _t = _retTree;
                    _t = constraintNode;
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
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
/**
 * Walks a cover member and its arguments, keeping the last non-null name any argument reports;
 * only 'name' and 'override' arguments give one. If 'name' gives a and a later 'override' gives b,
 * the coverpoint is named b. With a name, a field of kind COVERPOINT and type int is added,
 * starting and ending at the cover node's line, and the cover node is marked with it; with no name
 * nothing is recorded.
 */
public final void cover_declaration(AST _t) throws RecognitionException {
        String  coverpointName = null; 
        String temp = null;
        
        try {      // for error handling
        AST coverNode = _t;
        AST cd = _t == ASTNULL ? null : _t;
        match(_t, LITERAL_cover);
        _t = _t.getFirstChild();
        
        { // ( ... )*
        _loop277:
        do {
            if (_t == null) _t = ASTNULL;
            // Arguments continue while the next child's type is in _tokenSet_1; zero arguments are
            // accepted.
            if (_tokenSet_1.member(_t.getType())) {
                
                                        // parse the field declaration
                                        temp = cover_argument(_t);
                                        _t = _retTree;
                                        
                                        if ( inputState.guessing()==0 ) {
                                        
                                                                // A null result keeps the previous name, so an
                                                                // argument without a name never erases one found
                                                                // earlier.
                                                                try {
                                                                        // take only the name
                                                                        coverpointName = (temp!=null) ? temp : coverpointName;
                                                                }
                                                                catch(Exception ex) { userExceptionHandler(ex); }
                                                                
                                        }
            }
            else {
                break _loop277;
            }
            
        } while (true);
        }
        // The field is added after returning to the cover node, once every argument has been
        // walked.
        _t = coverNode;
        _t = _t.getNextSibling();
        if ( inputState.guessing()==0 ) {
        
                try {
                        
                        if(coverpointName != null) {
                                // Describe the coverpoint with the information known so far
                                LineInfo startLine = getLineInfo(cd);
                                CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                // The field has no end position of its own beyond the cover line.
                                RfProject.ElementContainer container = rfp.startField(coverpointName, FieldModifier.COVERPOINT, new DataType("int"), startLine, startLine, comment);
                                setTransientInfo(container, null, cd);
                        }   
                }                
                catch(Exception ex) { userExceptionHandler(ex); }
                
        }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Same walk as cover_declaration for a record member; a named record is also stored as a
     * COVERPOINT field of type int at the record node's line.
     */
    public final void record_declaration(AST _t) throws RecognitionException {
        String  coverpointName = null; 
        String temp = null;
        
        try {      // for error handling
        AST recordNode = _t;
        AST cd = _t == ASTNULL ? null : _t;
        match(_t, LITERAL_record);
        _t = _t.getFirstChild();
        
        { // ( ... )*
        _loop283:
        do {
            if (_t == null) _t = ASTNULL;
            if (_tokenSet_1.member(_t.getType())) {
                
                                        // parse the field declaration
                                        temp = cover_argument(_t);
                                        _t = _retTree;
                                        
                                        if ( inputState.guessing()==0 ) {
                                        
                                                                try {
                                                                        // take only the name
                                                                        coverpointName = (temp!=null) ? temp : coverpointName;
                                                                }
                                                                catch(Exception ex) { userExceptionHandler(ex); }
                                                                
                                        }
            }
            else {
                break _loop283;
            }
            
        } while (true);
        }
        _t = recordNode;
        _t = _t.getNextSibling();
        if ( inputState.guessing()==0 ) {
        
                try {
                        
                        if(coverpointName != null) {
                                // Describe the coverpoint with the information known so far
                                LineInfo startLine = getLineInfo(cd);
                                CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                // The record node itself is marked with the field, not the name
                                // node.
                                RfProject.ElementContainer container = rfp.startField(coverpointName, FieldModifier.COVERPOINT, new DataType("int"), startLine, startLine, comment);
                                setTransientInfo(container, null, cd);
                        }   
                }                
                catch(Exception ex) { userExceptionHandler(ex); }
                
        }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Same walk as cover_declaration for a trace member; a named trace is stored as a COVERPOINT
     * field of type int at the trace node's line.
     */
    public final void trace_declaration(AST _t) throws RecognitionException {
        String  coverpointName = null; 
        String temp = null;
        
        try {      // for error handling
        AST traceNode = _t;
        AST cd = _t == ASTNULL ? null : _t;
        match(_t, LITERAL_trace);
        _t = _t.getFirstChild();
        
        { // ( ... )*
        _loop281:
        do {
            if (_t == null) _t = ASTNULL;
            if (_tokenSet_1.member(_t.getType())) {
                
                                        // parse the field declaration
                                        temp = cover_argument(_t);
                                        _t = _retTree;
                                        
                                        if ( inputState.guessing()==0 ) {
                                        
                                                                try {
                                                                        // take only the name
                                                                        coverpointName = (temp!=null) ? temp : coverpointName;
                                                                }
                                                                catch(Exception ex) { userExceptionHandler(ex); }
                                                                
                                        }
            }
            else {
                break _loop281;
            }
            
        } while (true);
        }
        _t = traceNode;
        _t = _t.getNextSibling();
        if ( inputState.guessing()==0 ) {
        
                try {
                        
                        if(coverpointName != null) {
                                // Describe the coverpoint with the information known so far
                                LineInfo startLine = getLineInfo(cd);
                                CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                // As for cover and record, the field starts and ends on the trace
                                // node's line.
                                RfProject.ElementContainer container = rfp.startField(coverpointName, FieldModifier.COVERPOINT, new DataType("int"), startLine, startLine, comment);
                                setTransientInfo(container, null, cd);
                        }   
                }                
                catch(Exception ex) { userExceptionHandler(ex); }
                
        }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }
    
    /**
     * Walks a 'set' member: an identifier and a value expression. The identifier is registered,
     * but no model element is created.
     */
    public final void set_struct_statement(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST __t244 = _t;
            match(_t, LITERAL_set);
            _t = _t.getFirstChild();
            identifier(_t);
            _t = _retTree;
            expression(_t);
            _t = _retTree;
            _t = __t244;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
    /**
     * Walks a 'do' member, whose single child is one scenario invocation; it starts with an empty
     * enclosing name, so unlabelled invocations inside are named from their own nodes by add.
     */
    public final void do_declaration(AST _t) throws RecognitionException {
        
        try {      // for error handling
            AST __t152 = _t;
            match(_t, LITERAL_do);
            _t = _t.getFirstChild();
            // The empty string becomes the root of every name built below this member.
            scenario_invocation(_t, "");
            _t = _retTree;
            _t = __t152;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        this._retTree = _t;
    }
    
/**
     * Handles an event declaration: </ br> 
     * event_declaration : #(EVENT identifier (parameter)* (qualified_event)?).</ br>
     * The processing consists in getting the name of the internal of external event and compute
     * the line info for displaying this information.
     * @param _t
     * @throws antlr.RecognitionException
     */    
    public final void event_declaration(AST _t) throws RecognitionException {            
        
        // The event is opened right after its name and closed in finally, after the parameters and
        // the optional qualified event are walked, so parameter fields are recorded while it is
        // open.
        Runnable finalRunnable = null;
        final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];      // currently process event
        
        AST idAST = null;
        // Holds the identifier returned by qualified_event for the finally action; an array
        // because the Runnable needs a fixed reference.
        final AST[] finalIdAST = new AST[1];   // for the case when an original internal event is returned
        
        // prepare an end method
        if (inputState.guessing()==0) {
            
            // define an action to do after the event declaration is processed
            finalRunnable = new Runnable() {
                
                @Override
                public void run() {
                    // check if an 'event' structure was opened
                    if( container[0] != null ) {
                        // close the 'event' process
                        rfp.endEvent(container[0]);
                        
                        // a qualified event also gets an event field
                        if( finalIdAST[0] != null ) {
                            // A qualified event that declares a name yields a field added after
                            // endEvent, with no type or comment, starting and ending on the name's
                            // line.
                            LineInfo startLine = getLineInfo(finalIdAST[0]);
                            
                            RfProject.ElementContainer fieldContainer = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE, null, startLine, startLine, null);
                            setTransientInfo(fieldContainer, null, finalIdAST[0]);
                        }
                    }
                }
            };
        }        
        
        try {      // for error handling
            AST eventNode = _t;
            AST ev = _t == ASTNULL ? null : _t;
            match(_t, LITERAL_event);
            _t = _t.getFirstChild();
            AST id = _t == ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
            
                            try {
                                    // check if an event has been given and id of event is not null
                                    if(ev != null && id != null) {
                                            // save the event line info 
                                            LineInfo startLine = getLineInfo(id);
                                            CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                            // The event starts and ends on its name's line; no end
                                            // meta is read for events.
                                            container[0] = rfp.startEvent(id.getText(), startLine, startLine, comment);
                                            // The event node becomes the scope and current scope
                                            // layer, so parameters are marked against it.
                                            setTransientInfo(container[0], ev, id);
                                    }                
                            }
                            catch(Exception ex) { userExceptionHandler(ex); }
                            
            }
            {
            _loop265:
            do {
                if (_t==null) _t=ASTNULL;
                // Zero or more parameters follow the event name.
                if ((_t.getType()==PARAMETER)) {
                    parameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop265;
                }
                
            } while (true);
            }
            {
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                    case NULL_TREE_LOOKAHEAD:
                    {
                        break;
                    }
                    // qualified_event returns the identifier only when its subtree holds a
                    // FIELD_DECLARATION; otherwise null, and no field is added.
                    case QUALIFIED_EVENT:
                    {
                        idAST=qualified_event(_t);
                        _t = _retTree;
                        if ( inputState.guessing()==0 ) {
                        
                                                        try {
                                                                // save the found qualified event
                                                                finalIdAST[0] = idAST;
                                                        }
                                                        catch(Exception ex) { userExceptionHandler(ex); }
                                                        
                        }
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = eventNode;
            _t = _t.getNextSibling();
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        finally {
            // Closes the event and then adds any qualified event field, on success and after a
            // reported error alike.
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        this._retTree = _t;
    }
    
/**
     * Handles an external method declaration (equivalent to a method).</ br> 
     * #(EXTERNAL_METHOD id (PARAMETER)* (data_type)? external_method_spec) </ br>
     * @param _t
     * @throws antlr.RecognitionException
     */
    public final void external_method_declaration(AST _t) throws RecognitionException {            
        
        Runnable finalRunnable = null;
        // Stays METHOD unless external_method_spec picks another kind.
        MethodKind methodKind = MethodKind.METHOD;                 // sub-type of external method
        // Stays null when no DATA_TYPE child is present.
        DataType dataType = null;                                  // declared type
        
        // the currently processed method
        final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];  
        
        // prepare an end method
        if (inputState.guessing()==0) {
            
            // define an action to do after the method declaration is processed
            finalRunnable = new Runnable() {
                
                @Override
                public void run() {
                    // check if a 'method' structure was opened
                    if( container[0] != null ) {
                        // close the 'method' process
                        rfp.endMethod(container[0]);
                    }
                }
            };
        }                
        
        try {      // for error handling
            AST methodNode = _t;
            AST mt = _t == ASTNULL ? null : _t;
            match(_t, LITERAL_def);
            _t = _t.getFirstChild();
            AST id = _t == ASTNULL ? null : _t;
            identifier(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
            
                            try {
                                    // check if a method has been given and id of method is not null
                                    if(mt != null && id != null) {
                                            // save the method line info 
                                            LineInfo startLine = getLineInfo(id);
                                            // The method's end position comes from the def node's
                                            // "endLineInfo" meta, or line -1 when missing.
                                            LineInfo endLine = metaToLineInfo(((EAST) mt).getMeta("endLineInfo"));
                                            CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
                                            // The method is opened before its parameters, so each
                                            // parameter field is recorded while it is open.
                                            container[0] = rfp.startMethod(id.getText(), startLine, endLine, comment);
                                            setTransientInfo(container[0], mt, id);
                                    }                
                            }
                            catch(Exception ex) { userExceptionHandler(ex); }
                            
            }
            {
            _loop277:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==PARAMETER)) {
                    parameter(_t);
                    _t = _retTree;
                }
                else {
                    break _loop277;
                }
                
            } while (true);
            }
            {
                // The return type is optional; when the next child already starts the spec (empty,
                // external, undefined or an identifier), it is skipped and dataType stays null.
                if (_t == null) _t = ASTNULL;
                switch ( _t.getType()) {
                    case LITERAL_empty:
                    case LITERAL_external:
                    case LITERAL_undefined:
                    case ID:
                    {
                        break;
                    }
                    case DATA_TYPE:
                    {
                        dataType=data_type(_t);
                        _t = _retTree;
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            // The spec's _retTree is not needed, because the walker returns to the root right
            // after.
            methodKind=external_method_spec(_t);
            _t = methodNode;
            _t = _t.getNextSibling();
            if ( inputState.guessing()==0 ) {
            
                            try {
                                    // Type and kind are stored after the whole subtree is walked
                                    // but before the finally block calls endMethod. The casts
                                    // expect startMethod to fill the container with an RfMethod
                                    // element and an RfDefMethod definition.
                                    if(container[0] != null && container[0].element != null && container[0].def != null) { 
                                            // store external method properties
                                            ((RfMethod)container[0].element).setDataType(dataType);
                                            ((RfDefMethod)container[0].def).setMethodKind(methodKind);
                                    }
                            }
                            catch(Exception ex) { userExceptionHandler(ex); }
                            
            }
        }
        catch (RecognitionException ex) {
            if (inputState.guessing()==0) {
                reportError(ex);
                if(_t != null) _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        finally {
            // Runs endMethod on success and after a reported error, so the method is always closed
            // once started.
            if (finalRunnable != null) {
                finalRunnable.run();
            }
        }
        this._retTree = _t;
    }

	/**
	 * Walks a field: an optional '!' marker, the name, an optional data type, an optional sample
	 * clause and an optional 'with' block. Fields are RAND by default and NONE when the marker is
	 * present. The field is recorded once the name and type are known, before the sample and with
	 * clauses; a sample clause whose event declares a name adds a second field, and the with block
	 * opens a WITH block under an empty path.
	 */
	public final void field_declaration(AST _t) throws RecognitionException {
		
		AST field_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		AST i = null;
		AST sampleNode = null;

		Runnable finalizeField = null;
		AST identNode = null;
		DataType type = null;
		// RAND unless the LNOT marker below sets NONE.
		FieldModifier modifier = FieldModifier.RAND;
		
		try {      // for error handling
			AST __t107 = _t;
			match(_t,FIELD_DECLARATION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// The marker must come first; an ID child means there is none.
			case LNOT:
			{
				match(_t,LNOT);
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						modifier = FieldModifier.NONE;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
				}
				break;
			}
			case ID:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			identNode = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// The type is optional; sample, with or the end of the children mean it is absent and
			// type stays null.
			switch ( _t.getType()) {
			case DATA_TYPE:
			{
				type=data_type(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_sample:
			case LITERAL_with:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			if (0 == inputState.guessing()) {
				{
					try {
						if (identNode != null) {
							LineInfo startLine = getLineInfo(identNode);
							CommentBlock comment = getCommentAtLine(startLine, 0, true, startLine, true);
							// The field starts and ends on its name's line; only the name node is
							// marked, so the scope layer does not move.
							RfProject.ElementContainer container = rfp.startField(identNode.getText(), modifier, type,startLine, startLine, comment);
							setTransientInfo(container,null, identNode);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_sample:
			{
				// sample returns the name declared by the sampled event, or null.
				sampleNode=sample(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						if (sampleNode != null) {
							LineInfo startLine = getLineInfo(sampleNode);
							// The sampled event's name becomes its own field, with no type and no
							// comment.
							RfProject.ElementContainer container = rfp.startField(sampleNode.getText(),FieldModifier.NONE, null, startLine, startLine, null);
							setTransientInfo(container,null, sampleNode);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_with:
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
			case LITERAL_with:
			{
				// The with block is opened with no field identifier and an empty enclosing path.
				with_block(_t,BlockKind.WITH,null,"");
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t107;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeField != null) finalizeField.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Dispatches on, until, in and user-defined modifier invocations, passing the enclosing name
	 * on so an unlabelled invocation is named relative to it.
	 */
	public final void modifier_invocation(AST _t, String enclosing) throws RecognitionException {
		
		AST modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_on:
			{
				on_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_until:
			{
				until_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			{
				in_modifier_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case USER_MODIFIER_INVOCATION:
			{
				user_modifier_invocation(_t, enclosing);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one argument of a cover, record or trace member and returns the name it sets, or null.
	 * Only 'name' and 'override' return their identifier's text; the other arguments are walked
	 * for their identifiers only. 'buckets' and 'range' need at least one range or list, 'range'
	 * allows a UNIT after each, and 'items' takes zero or more identifiers.
	 */
	public final String  cover_argument(AST _t) throws RecognitionException {
		String name = null
;
		
		AST cover_argument_AST_in = (_t == ASTNULL) ? null : _t;
		AST id_arg = null;
		AST id_comma = null;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_buckets:
			{
				AST __t242 = _t;
				match(_t,LITERAL_buckets);
				_t = _t.getFirstChild();
				{
				// _cnt244 makes an empty bucket list an error.
				int _cnt244=0;
				_loop244:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						// After at least one range or list, any other node ends the buckets.
						if ( _cnt244>=1 ) { break _loop244; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt244++;
				} while (true);
				}
				_t = __t242;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_disable:
			{
				AST __t245 = _t;
				match(_t,LITERAL_disable);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_false:
				{
					match(_t,LITERAL_false);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_true:
				{
					match(_t,LITERAL_true);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t245;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_exp:
			{
				AST __t246 = _t;
				match(_t,LITERAL_exp);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t246;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_event:
			{
				AST __t247 = _t;
				match(_t,LITERAL_event);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t247;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_every:
			{
				AST __t248 = _t;
				match(_t,LITERAL_every);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t248;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_ignore:
			{
				AST __t249 = _t;
				match(_t,LITERAL_ignore);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t249;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_items:
			{
				AST __t250 = _t;
				match(_t,LITERAL_items);
				_t = _t.getFirstChild();
				{
				_loop262:
				do {
					if (_t==null) _t=ASTNULL;
					// Items continue while the next child is an identifier; none at all is
					// accepted.
					if ((_t.getType() == ID)) {
						identifier(_t);
						_t = _retTree;
					}
					else {
						break _loop262;
					}
					
				} while (true);
				}
				_t = __t250;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_name:
			{
				AST __t251 = _t;
				match(_t,LITERAL_name);
				_t = _t.getFirstChild();
				id_arg = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						// A missing identifier gives null, so cover_declaration keeps any earlier
						// name.
						name = id_arg == null ? null : id_arg.getText();
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				_t = __t251;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_override:
			{
				AST __t252 = _t;
				match(_t,LITERAL_override);
				_t = _t.getFirstChild();
				id_comma = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						// 'override' reports its identifier the same way as 'name', so the later
						// of the two wins in cover_declaration.
						name = id_comma == null ? null : id_comma.getText();
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				_t = __t252;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_range:
			{
				AST __t253 = _t;
				match(_t,LITERAL_range);
				_t = _t.getFirstChild();
				{
				int _cnt255=0;
				_loop255:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
						{
						// A UNIT may follow each range; another range, a list or the end of the
						// children means none.
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case UNIT:
						{
							match(_t,UNIT);
							_t = _t.getNextSibling();
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case RANGE_EXPR:
						case LIST_EXPR:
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
					else {
						if ( _cnt255>=1 ) { break _loop255; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt255++;
				} while (true);
				}
				_t = __t253;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_text:
			{
				AST __t256 = _t;
				match(_t,LITERAL_text);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t256;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_title:
			{
				AST __t257 = _t;
				match(_t,LITERAL_title);
				_t = _t.getFirstChild();
				string(_t);
				_t = _retTree;
				_t = __t257;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_unit:
			{
				AST __t258 = _t;
				match(_t,LITERAL_unit);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t258;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
		return name
;
	}
	
	/**
	 * Walks a range or list. A RANGE_EXPR holds an optional plain expression, then an optional
	 * left bound in RANGE_LEXPR and an optional right bound in RANGE_REXPR, in that order; a
	 * LIST_EXPR holds one or more nested ranges or lists. Nothing is recorded.
	 */
	public final void range_expr(AST _t) throws RecognitionException {
		
		AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case RANGE_EXPR:
			{
				AST __t279 = _t;
				match(_t,RANGE_EXPR);
				_t = _t.getFirstChild();
				{
				// A RANGE_LEXPR, RANGE_REXPR or no child at all means the range has no plain
				// expression.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				{
					break;
				}
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case IMPLY:
				case NUMBER:
				{
					expression(_t);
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
				// The left bound, when present, sits in its own RANGE_LEXPR subtree.
				case RANGE_LEXPR:
				{
					AST __t281 = _t;
					match(_t,RANGE_LEXPR);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = __t281;
					_t = _t.getNextSibling();
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case RANGE_REXPR:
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
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				// The right bound, when present, sits in its own RANGE_REXPR subtree.
				case RANGE_REXPR:
				{
					AST __t282 = _t;
					match(_t,RANGE_REXPR);
					_t = _t.getFirstChild();
					expression(_t);
					_t = _retTree;
					_t = __t282;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				_t = __t279;
				_t = _t.getNextSibling();
				break;
			}
			case LIST_EXPR:
			{
				AST __t283 = _t;
				match(_t,LIST_EXPR);
				_t = _t.getFirstChild();
				{
				int _cnt285=0;
				_loop285:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType() == RANGE_EXPR || _t.getType() == LIST_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						// _cnt285 makes an empty list an error.
						if ( _cnt285>=1 ) { break _loop285; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt285++;
				} while (true);
				}
				_t = __t283;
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a string as zero or more STRING_PART nodes, each followed by one expression, and a
	 * required STRING_END. The nodes are siblings, not a subtree, so the walker does not step back
	 * to a root.
	 */
	public final void string(AST _t) throws RecognitionException {
		
		AST string_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			{
			_loop1182:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType() == STRING_PART)) {
					match(_t,STRING_PART);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
				}
				else {
					break _loop1182;
				}
				
			} while (true);
			}
			// A string without its STRING_END raises a recognition error here.
			match(_t,STRING_END);
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Builds a DataType from a DATA_TYPE subtree. A plain identifier gives its text, a qualified
	 * name gives the joined "p.s" text without resolving the package, and 'list' wraps the nested
	 * type by calling incrementList on it, so two nested list nodes around int give
	 * DataType("int") incremented twice. While guessing, or on an error before a type is built,
	 * the result is null.
	 */
	public final DataType  data_type(AST _t) throws RecognitionException {
		DataType type = null
;
		
		AST data_type_AST_in = (_t == ASTNULL) ? null : _t;
		AST i_list = null;
		QualifiedName qn
		= null;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			AST __t101 = _t;
			match(_t,DATA_TYPE);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case ID:
			{
				i_list = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						if (i_list != null) {
							type = new DataType(i_list.getText());
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case QUALIFIED_NAME:
			{
				// resolve false: only the text is needed, so no package lookup is made.
				qn=qualified_name(_t,false);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						if (qn != null) {
							type = new DataType(qn.text);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_list:
			{
				match(_t,LITERAL_list);
				_t = _t.getNextSibling();
				// The nested DATA_TYPE is walked recursively, so each enclosing 'list' adds one
				// more increment on the way out.
				type=data_type(_t);
				_t = _retTree;
				if (0 == inputState.guessing()) {
					try {
						if (type != null) {
							// A null inner type is passed up unchanged, with no increment.
							type.incrementList();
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
			}
			_t = __t101;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
		return type
;
	}
	
	/**
	 * Walks a sample clause, an expression followed by a qualified event, and returns the
	 * identifier that qualified_event found, or null.
	 */
	public final AST   sample(AST _t) throws RecognitionException {
		AST stNode = null
;
		
		AST sample_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finalizeRule = null;
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,LITERAL_sample);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			stNode=qualified_event(_t);
			_t = _retTree;
			_t = __t183;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			if (finalizeRule != null) finalizeRule.run();
		}
		_retTree = _t;
		return stNode
;
	}
	
	/**
	 * Opens a block of the given kind at the 'with' node, marking that node as both scope and
	 * identifier so it becomes the current scope layer, and closes it in finally. When id is
	 * given, that identifier is recorded as a field inside the block. Optional arguments follow,
	 * then zero or more members whose types are in _tokenSet_2, each walked with the enclosing
	 * name.
	 */
	public final void with_block(AST _t, BlockKind blockKind,AST id,String enclosing) throws RecognitionException {
		
		AST with_block_AST_in = (_t == ASTNULL) ? null : _t;
		
		AST t = null;
		AST with_t = null;
		
		Runnable finalizeBlock = null;
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		
		// The closing action is created only outside guessing, matching startBlock below.
		if (0 == inputState.guessing()) {
			// closes the block opened below once the rule is done
			finalizeBlock = new Runnable() {
				@Override
				public void run() {
					if (container[0]!=null)
						rfp.endBlock(container[0]);
				}
			}
			;
		}
		
		try {      // for error handling
			AST __t21 = _t;
			t = _t==ASTNULL ? null : _t;
			match(_t,LITERAL_with);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {
				{
				try {
					if (t != null) {
						LineInfo startLine = getLineInfo(t);
						// The block's end comes from the with node's "endLineInfo" meta, or line
						// -1 when missing.
						LineInfo endLine = metaToLineInfo(((EAST) t).getMeta("endLineInfo"));
						// The block is opened with no name, no extend flag and no comment.
						container[0] = rfp.startBlock(blockKind, null, false, startLine, endLine, null);
						setTransientInfo(container[0],t, t);
						{
							if (id!=null) {
								LineInfo identLInfo = getLineInfo(id);
								// The extra field has no modifier, type or comment and spans only
								// the identifier's line.
								RfProject.ElementContainer intnerContainer = rfp.startField(id.getText(), FieldModifier.NONE, null, identLInfo, identLInfo, null);
								setTransientInfo(intnerContainer,null, id);
							}
						}
						
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			}
			{
			// Arguments are optional; any member type, or the end of the children, means there are
			// none.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LPAREN:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_cover:
			case LITERAL_for:
			case LITERAL_in:
			case LITERAL_keep:
			case LITERAL_on:
			case LITERAL_pass:
			case LITERAL_record:
			case LITERAL_trace:
			case LITERAL_until:
			case E_CODE:
			case USER_MODIFIER_INVOCATION:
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
			_loop22:
			do {
				if (_t==null) _t=ASTNULL;
				// Members continue while their type is in _tokenSet_2; an empty with block is
				// accepted.
				if ((_tokenSet_2.member(_t.getType()))) {
					with_member(_t, enclosing);
					_t = _retTree;
				}
				else {
					break _loop22;
				}
				
			} while (true);
			}
			_t = __t21;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			// Closes the block on success and after a reported error.
			if (finalizeBlock != null) finalizeBlock.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Member types accepted inside a with block, built from the words in mk_tokenSet_2.
	 */
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());


	/**
	 * Walks a QUALIFIED_EVENT: an optional FIELD_DECLARATION holding a name, an optional '@' with
	 * a hierarchical path, and an optional expression, in that order. It returns the name node
	 * from the FIELD_DECLARATION, or null when there is none, while guessing, or after an error;
	 * callers turn a non-null result into a field.
	 */
	public final AST  qualified_event(AST _t) throws RecognitionException {
		AST identifierAST = null;
		AST id = null;

		try {      // for error handling
			AST __t91 = _t;
			match(_t,QUALIFIED_EVENT);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			// Only the first identifier inside the FIELD_DECLARATION is read; the walker then
			// returns to that node's sibling.
			case FIELD_DECLARATION:
			{
				AST __t101 = _t;
				match(_t,FIELD_DECLARATION);
				_t = _t.getFirstChild();
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing() == 0 ) {
					identifierAST = id;
				}
				_t = __t101;
				_t = _t.getNextSibling();
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case AT:
			case IMPLY:
			case NUMBER:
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
			// '@' introduces a hierarchical path, walked only for its identifiers.
			case AT:
			{
				match(_t,AT);
				_t = _t.getNextSibling();
				hierarchical_expr(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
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
			// A trailing expression is optional; the end of the children means none.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
			{
				expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t91;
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
		return identifierAST;
	}

	/**
	 * Walks a parenthesised argument list of zero or more ARGUMENT children, each handled by
	 * argument.
	 */
	public final void arguments(AST _t) throws RecognitionException {
		
		AST arguments_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t873 = _t;
			match(_t,LPAREN);
			_t = _t.getFirstChild();
			_loop874:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ARGUMENT)) {
					argument(_t);
					_t = _retTree;
				}
				else {
					break _loop874;
				}
				
			} while (true);
			_t = __t873;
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
	 * Dispatches one member of a with block. Constraints, modifier invocations and cover, record
	 * and trace members go to the same rules as in a members block; 'pass' and E_CODE are
	 * consumed. The container name is passed to modifier invocations as their enclosing name.
	 */
	public final void with_member(AST _t,
		String  container_name
	) throws RecognitionException {
		
		AST with_member_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_pass:
			{
				match(_t,LITERAL_pass);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_for:
			case LITERAL_keep:
			{
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			case LITERAL_on:
			case LITERAL_until:
			case USER_MODIFIER_INVOCATION:
			{
				modifier_invocation(_t,container_name);
				_t = _retTree;
				break;
			}
			case LITERAL_record:
			{
				record_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_trace:
			{
				trace_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_cover:
			{
				cover_declaration(_t);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				match(_t,E_CODE);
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
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a PARAMETER: a name, a required data type and an optional default expression. After
	 * the subtree is matched, the name is recorded as a PARAMETER field with that type, a comment
	 * and a single-line position.
	 */
	public final void parameter(AST _t) throws RecognitionException {
		
		AST parameter_AST_in = (_t == ASTNULL) ? null : _t;
		AST identifierAST = null;

		DataType dt = null;
		// Every parameter is recorded with the PARAMETER modifier.
		FieldModifier cat = FieldModifier.PARAMETER;
		
		
		try {      // for error handling
			AST __t895 = _t;
			match(_t,PARAMETER);
			_t = _t.getFirstChild();
			identifierAST = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			// The type is required; a missing DATA_TYPE is reported inside data_type and dt stays
			// null.
			dt=data_type(_t);
			_t = _retTree;
			{
			// Any type that starts an expression means a default value follows; the end of the
			// children means none.
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
			{
				expression(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t895;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
				if (identifierAST!=null)
				{
				    LineInfo li = getLineInfo(identifierAST);
				     CommentBlock cb = getCommentAtLine(li, 0, true, li, true);
				     // The field is added to whatever the caller has open, an event or a method,
				     // and marks only the name node.
				     RfProject.ElementContainer parent = rfp.startField(identifierAST.getText(), cat, dt, li, li, cb);
				     setTransientInfo(parent, null, identifierAST);
				 
				}
				}
				catch ( Exception ex ) {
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
		_retTree = _t;
	}
	
	/**
	 * Maps the tail of a method declaration to its kind: 'empty' gives METHOD_EMPTY, 'undefined'
	 * gives METHOD_UNDEFINED, and 'external', optionally preceded by an identifier, gives
	 * METHOD_EXTERN. On an error, or while guessing, the default METHOD is returned.
	 */
	public final MethodKind  external_method_spec(AST _t) throws RecognitionException {
		MethodKind md = MethodKind.METHOD;
		
		AST external_method_spec_AST_in = (_t == ASTNULL) ? null : _t;
		
		
		try {      // for error handling
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_empty:
			{
				match(_t,LITERAL_empty);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					            md = MethodKind.METHOD_EMPTY;
					
				}
				break;
			}
			case LITERAL_external:
			case ID:
			{
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// An identifier before 'external' is walked and registered but not stored.
				case ID:
				{
					identifier(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_external:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				match(_t,LITERAL_external);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					          md = MethodKind.METHOD_EXTERN;
					          
				}
				break;
			}
			case LITERAL_undefined:
			{
				match(_t,LITERAL_undefined);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
					                md = MethodKind.METHOD_UNDEFINED;
					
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
		}
		_retTree = _t;
		return md;
	}
	
	/**
	 * Matches one LABEL node and registers it as an identifier, as identifier does for ID nodes.
	 */
	public final void label(AST _t) throws RecognitionException {
		
		AST label_AST_in = (_t == ASTNULL) ? null : _t;
		AST lb = null;
		
		try {      // for error handling
			lb = _t;
			match(_t,LABEL);
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					    rfp.addIdentifier(lb);
				}
				catch ( Exception ex ) {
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
		_retTree = _t;
	}
	
	/**
	 * Walks a call of a user scenario: an optional label, a hierarchical path and an optional with
	 * block. The invocation is named by the label text, or else by add applied to scenario_name
	 * and the first identifier of the path, so "top" and a path starting with d give "top.d".
	 * After startScenarioInvocation, scenario_name is replaced by the element's name with a
	 * surrounding "label(" and ")" removed, and the with block is nested under that name.
	 */
	public final void user_scenario_invocation(AST _t,
		String  scenario_name
	) throws RecognitionException {
		
		AST user_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST me = null;
		AST br = null;
		Runnable finalRunnable = null;
		// The array lets the finally action see the invocation created inside the try.
		final RfProject.ElementContainer[] parent = new RfProject.ElementContainer[1];
		
		if (inputState.guessing() == 0) {
			// closes the scenario invocation once the rule is done
			finalRunnable = new Runnable() {
				public void run() {
					if (parent[0] != null) rfp.endScenarioInvocation(parent[0]);
				}
			};
		}
		
		try {      // for error handling
			AST __t1042 = _t;
			br = _t==ASTNULL ? null : _t;
			match(_t,USER_SCENARIO_INVOCATION);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				me = (_t == ASTNULL) ? null : _t;
				label(_t);
				_t = _retTree;
				break;
			}
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Returns the node of the path's first identifier, used below both for the name and
			// for the position.
			sc = hierarchical_expr_usc(_t);
			_t = _retTree;
			if ( inputState.guessing() == 0 ) {
				try {
			    	if (br != null) {
			    		// Both this line and the next reduce to the label text when a label
			    		// exists; otherwise the name is built from scenario_name by add.
			    		String st = me == null ? scenario_name : me.getText();
			    		st = me == null ? add(st, me, sc) : me.getText();
			
			    		// The position is the label's when present, else the first identifier's.
			    		LineInfo li = getLineInfo(me != null ? me : sc);
						// The end comes from the invocation node's "endLineInfo" meta, or line -1
						// when missing.
						LineInfo lib = metaToLineInfo( ((EAST) br).getMeta("endLineInfo"));
			 	 		CommentBlock cb = getCommentAtLine(li, 0, true, li, true);
			    
			    		parent[0] = rfp.startScenarioInvocation(st, li, lib, cb);
			    		
			    		if (parent[0] != null && parent[0].element != null)
			    			{
			        		st = parent[0].element.getName();
							// Strips the wrapper: "label(" is 6 characters and ")" is 1, so
							// "label(d1)" of length 9 keeps characters 6 and 7, giving "d1". Any
							// other name is used as it is.
							if (st.startsWith("label(") && st.endsWith(")")) {
								scenario_name = st.substring("label(".length(), st.length() - ")".length());
							} else {
								scenario_name = st;
							}
			    			}
						setTransientInfo(parent[0], br, me != null ? me : me);
			    		// The invocation node is marked as both scope and identifier, which also
			    		// makes the invocation the current scope layer.
			    		setTransientInfo(parent[0], br, br);
			    	}
				}
				catch ( Exception ex ) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				// The with block is nested under the renamed scenario_name.
				with_block(_t,scenario_name);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t1042;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a HIERARCHICAL_EXPR like hierarchical_expr, but returns the identifier node of the
	 * first element only; elements after a DOT are walked and ignored. The result is null if the
	 * path starts with a DOT, a cast, an 'is' test or a label path, or while guessing.
	 */
	public final AST  hierarchical_expr_usc(AST _t) throws RecognitionException {
		AST identifierAST = null;
		
		AST hierarchical_expr_usc_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t1052 = _t;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_is:
			case CAST_OPERATOR:
			case LABEL_PATH_EXPR:
			case ID:
			{
				identifierAST = hierarchical_expr_element_usc(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case DOT:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			{     // ( ... )*
				_loop1059:
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==DOT)) {
						match(_t,DOT);
						_t = _t.getNextSibling();
						// The return values of later elements are discarded.
						hierarchical_expr_element_usc(_t);
						_t = _retTree;
					}
					else {
						break _loop1059;
					}
					
				}
			} // ( ... )*
			_t = __t1052;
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
		return identifierAST;
	}
	
	/**
	 * Same walk as user_scenario_invocation for a user modifier: the invocation is started with
	 * startModifierInvocation under the label text or the add-built name, and ended with
	 * endModifierInvocation in finally. modifier_name itself is not renamed, so the with block is
	 * nested under the name given by the caller.
	 */
	public final void user_modifier_invocation(AST _t,
		String  modifier_name
	) throws RecognitionException {
		
		AST user_modifier_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST me = null;
		AST br = null;
		AST e = null;
		Runnable finalRunnable = null;
		final RfProject.ElementContainer[] parent = new RfProject.ElementContainer[1];
		
		if (inputState.guessing() == 0) {
		    // closes the modifier invocation once the rule is done
		    finalRunnable = new Runnable() {
		        public void run() {
		            if (parent[0] != null) rfp.endModifierInvocation(parent[0]);
		        }
		    };
		}
		
		
		try {      // for error handling
			AST __t1096 = _t;
			br = _t==ASTNULL ? null : _t;
			match(_t,USER_MODIFIER_INVOCATION);
			_t = _t.getFirstChild();
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LABEL:
			{
				me = (_t == ASTNULL) ? null : _t;
				label(_t);
				_t = _retTree;
				break;
			}
			case HIERARCHICAL_EXPR:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			e=hierarchical_expr_usc(_t);
			_t = _retTree;
			if ( inputState.guessing() == 0 ) {
			    try {
			    if (br != null) {
			        // With a label both steps give the label text; without one, add joins
			        // modifier_name and the first identifier's text with a dot.
			        String st = me == null ? modifier_name : me.getText();
			        st = me == null ? add(st, me, e) : me.getText();
			
			        LineInfo li = getLineInfo(me != null ? me : e);
			        LineInfo lib = metaToLineInfo( ((EAST)br).getMeta("endLineInfo"));
			        CommentBlock cb = getCommentAtLine(li, 0, true, li, true);
			        // The invocation starts at the label or first identifier and ends at the
			        // node's "endLineInfo" meta.
			        parent[0] = rfp.startModifierInvocation(st, li, lib, cb);
			
			        setTransientInfo(parent[0], br, me != null ? me : me);
			        setTransientInfo(parent[0], br, br);
			    }
			    }
			    catch ( Exception ex ) {
			        userExceptionHandler(ex);
			    }
			}
			{
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				// The with block is nested under the caller's modifier_name, not under the built
				// name.
				with_block(_t,modifier_name);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t1096;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one path element and returns its node only when it is a plain identifier. The
	 * identifier may be followed by arguments and then zero or more ranges or lists; casts, 'is'
	 * tests and label paths return null.
	 */
	public final AST  hierarchical_expr_element_usc(AST _t) throws RecognitionException {
		AST identifierAST = null;
		
		AST hierarchical_expr_element_usc_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_is:
			{
				match(_t,LITERAL_is);
				_t = _t.getNextSibling();
				data_type(_t);
				_t = _retTree;
				break;
			}
			case CAST_OPERATOR:
			{
				AST __t1062 = _t;
				match(_t,CAST_OPERATOR);
				_t = _t.getFirstChild();
				data_type(_t);
				_t = _retTree;
				_t = __t1062;
				_t = _t.getNextSibling();
				break;
			}
			case LABEL_PATH_EXPR:
			{
				AST __t1063 = _t;
				match(_t,LABEL_PATH_EXPR);
				_t = _t.getFirstChild();
				label_path_expr(_t);
				_t = _retTree;
				_t = __t1063;
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				id = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
				    identifierAST = id;
				}
				{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LPAREN:
				{
					arguments(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case RANGE_EXPR:
				case LIST_EXPR:
				case DOT:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				{     // ( ... )*
					_loop1072:
					for (;;) {
						if (_t==null) _t=ASTNULL;
						// Ranges or lists directly after an identifier, as in indexing, are walked
						// one after another.
						if ((_t.getType()==RANGE_EXPR||_t.getType()==LIST_EXPR)) {
							range_expr(_t);
							_t = _retTree;
						}
						else {
							break _loop1072;
						}
						
					}
				} // ( ... )*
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
		return identifierAST;
	}


	/**
	 * Walks a label path: an identifier with an optional number, then any number of '.' identifier
	 * pairs, each with its own optional number.
	 */
	public final void label_path_expr(AST _t) throws RecognitionException {
		
		AST label_path_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NUMBER:
			{
				number(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case DOT:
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
			_loop159:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if ( (_t.getType()==DOT)) {
					match(_t, DOT);
					_t = _t.getNextSibling();
					identifier(_t);
					_t = _retTree;
					{
					if (_t == null) {
						_t = ASTNULL;
					}
					switch (_t.getType()) {
					case NUMBER:
					{
						number(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case DOT:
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
				else {
					break _loop159;
				}
				
			} while (true);
			}
		}
		catch (RecognitionException ex) {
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
	 * Dispatches one scenario invocation by keyword, passing the enclosing name down so unlabelled
	 * nested invocations are named from it; 'pass' and E_CODE are consumed with no action.
	 */
	public final void scenario_invocation(AST _t,
		String enclosing
	) throws RecognitionException {
		
		AST scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_pass:
			{
				match(_t,LITERAL_pass);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_call:
			{
				call_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_serial:
			{
				serial_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_emit:
			{
				emit_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_wait:
			{
				wait_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_match:
			{
				match_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_multi_match:
			{
				multi_match_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_one_of:
			{
				one_of_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_first_of:
			{
				first_of_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_parallel:
			{
				parallel_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_if:
			{
				if_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_repeat:
			{
				repeat_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case E_CODE:
			{
				match(_t,E_CODE);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_mix:
			{
				mix_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			case LITERAL_try:
			{
				try_scenario_invocation(_t, enclosing);
				_t = _retTree;
				break;
			}
			// A user scenario call gets the enclosing name as its base name.
			case USER_SCENARIO_INVOCATION:
			{
				user_scenario_invocation(_t, enclosing);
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
	 * Walks a first_of invocation: an optional label, one invocation block and an optional with
	 * block. The enclosing name is first extended by add, so the block and the with members are
	 * named below it; after the subtree the keyword node is registered as an identifier.
	 */
	public final void first_of_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST first_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t103 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_first_of);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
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
					// With a label, the label text replaces the enclosing name; otherwise a dot
					// and the keyword node's text t are appended, so "top" becomes "top.t".
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			// The block is opened with the keyword node and label, so it takes the label text or
			// the extended name.
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_with:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t103;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					// The keyword node is registered after the whole subtree, once its nested
					// invocations are recorded.
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Walks an if invocation: an optional label, the condition expression, the then block and zero
	 * or more else parts. Each else holds one or more nested if invocations or blocks; a block
	 * after else is opened with the else node as its scenario node and no label, so it is named by
	 * the enclosing name. All parts share the enclosing name extended once by add.
	 */
	public final void if_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST if_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		AST el = null;
		
		try {      // for error handling
			AST __t162 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_if);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			// Any type that starts an expression means there is no label before the condition.
			case LITERAL_and:
			case LITERAL_false:
			case LITERAL_in:
			case LITERAL_null:
			case LITERAL_or:
			case LITERAL_true:
			case LITERAL_weighted:
			case STRING_PART:
			case STRING_END:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case RANGE_EXPR:
			case LIST_EXPR:
			case HIERARCHICAL_EXPR:
			case PLUS:
			case MINUS:
			case QUESTION:
			case LT:
			case GT:
			case LE:
			case GE:
			case STAR:
			case DIV:
			case MOD:
			case EQUAL_EQUAL:
			case NOT_EQUAL:
			case IMPLY:
			case NUMBER:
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
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			} 
			// The condition is walked only for its identifiers.
			expression(_t);
			_t = _retTree;
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			_loop172:
			do {
				if (_t == null) {
					_t = ASTNULL;
				}
				if ( (_t.getType()==LITERAL_else)) {
					el = _t==ASTNULL ? null:_t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					{
					int _cnt171=0;
					// Each else part needs at least one nested if or block; _cnt171 makes an empty
					// one an error.
					_loop171:
					do {
						if (_t == null) {
							_t = ASTNULL;
						}
						switch (_t.getType()) {
						case LITERAL_if:
						{
							// A nested if receives the already extended name, so its own add
							// builds on it.
							if_scenario_invocation(_t, enclosing);
							_t = _retTree;
							break;
						}
						case SCENARIO_INVOCATION_BLOCK:
						{
							// The else node stands in as the scenario node, giving the block its
							// position.
							scenario_invocation_block(_t,el,null, enclosing);
							_t = _retTree;
							break;
						}
						default:
						{
							if ( _cnt171>=1 ) { break _loop171; } else {throw getNoViableAltException(_t);}
						}
						}
						_cnt171++;
					} while (true);
					}
				}
				else {
					break _loop172;
				}
				
			} while (true);
			}
			_t = __t162;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Walks a match invocation: optional label, optional arguments, the main block, an optional
	 * 'then' block and an optional 'else' block. The then and else blocks are opened with their
	 * keyword nodes and no label, so they take the extended enclosing name; the match keyword node
	 * is registered after the subtree.
	 */
	public final void match_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		AST th = null;
		AST el = null;
		
		try {      // for error handling
			AST __t130 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_match);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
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
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			// Arguments are optional; the block itself may follow directly.
			case LPAREN:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_then:
			{
				th = _t==ASTNULL ? null:_t;
				match(_t,LITERAL_then);
				_t = _t.getNextSibling();
				// The then block is positioned at the 'then' node.
				scenario_invocation_block(_t,th,null, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_else:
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
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_else:
			{
				el = _t==ASTNULL ? null:_t;
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				// The else block is positioned at the 'else' node.
				scenario_invocation_block(_t,el,null, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t130;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Same walk as match_scenario_invocation for multi_match: optional label, optional arguments,
	 * main block, optional then and else blocks, all under the name extended by add.
	 */
	public final void multi_match_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST multi_match_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		AST th = null;
		AST el = null;
		
		try {      // for error handling
			AST __t140 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_multi_match);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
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
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LPAREN:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// The main block takes the label text or the extended name.
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_then:
			{
				th = _t==ASTNULL ? null:_t;
				match(_t,LITERAL_then);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t,th,null, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_else:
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
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_else:
			{
				el = _t==ASTNULL ? null:_t;
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				scenario_invocation_block(_t,el,null, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t140;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Walks a mix invocation: optional label, optional arguments, one block and an optional with
	 * block, all under the enclosing name extended by add; the keyword node is registered after
	 * the subtree.
	 */
	public final void mix_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST mix_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t174 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_mix);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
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
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LPAREN:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_with:
			{
				// The with block members get the extended name as their enclosing name.
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t174;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Walks a one_of invocation like mix_scenario_invocation, but without an arguments list.
	 */
	public final void one_of_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST one_of_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t132 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_one_of);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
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
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_with:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t132;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Same walk as mix_scenario_invocation for parallel: optional label, optional arguments, one
	 * block and an optional with block.
	 */
	public final void parallel_scenario_invocation(AST _t,
		 String enclosing 
	) throws RecognitionException {
		
		AST parallel_scenario_invocation_AST_in = (_t == ASTNULL) ? null : _t;
		AST sc = null;
		AST lb = null;
		
		try {      // for error handling
			AST __t150 = _t;
			sc = _t==ASTNULL ? null:_t;
			match(_t,LITERAL_parallel);
			_t = _t.getFirstChild();
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LABEL:
			{
				lb = _t==ASTNULL ? null:_t;
				label(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			case LPAREN:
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
					enclosing = add(enclosing,lb,sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LPAREN:
			{
				arguments(_t);
				_t = _retTree;
				break;
			}
			case SCENARIO_INVOCATION_BLOCK:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			scenario_invocation_block(_t,sc,lb, enclosing);
			_t = _retTree;
			{
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
			case LITERAL_with:
			{
				with_block(_t, enclosing);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t150;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					rfp.addIdentifier(sc);
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
		}
		catch (RecognitionException ex) {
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
	 * Same walk as mix_scenario_invocation for repeat: optional label, optional arguments, one
	 * block and an optional with block; the keyword node is registered after the subtree.
	 */
	public final void repeat_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t47 = _t;
			scAST = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_repeat);
			_t = _t.getFirstChild();
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LABEL:
				{
					lbAST = _t == ASTNULL ? null : _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN:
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

				try{
					// Extends the name before the block, so nested invocations are named below it.
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case SCENARIO_INVOCATION_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					arguments(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			scenario_invocation_block(_t,scAST,lbAST,enclosing);
			_t = _retTree;
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_with:
				{
					with_block(_t,enclosing);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t47;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					rfp.addIdentifier(scAST);
				} catch (Exception e) { userExceptionHandler(e);	}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same walk as repeat_scenario_invocation for serial.
	 */
	public final void serial_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t51 = _t;
			scAST = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_serial);
			_t = _t.getFirstChild();
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LABEL:
				{
					lbAST = _t == ASTNULL ? null : _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
				case LPAREN:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case SCENARIO_INVOCATION_BLOCK:
				{
					break;
				}
				case LPAREN:
				{
					arguments(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			// The block carries the serial node and label, which decide its name and position.
			scenario_invocation_block(_t,scAST,lbAST,enclosing);
			_t = _retTree;
		{
				if (_t == null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_with:
				{
					with_block(_t,enclosing);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t51;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					rfp.addIdentifier(scAST);
				} catch (Exception e) { userExceptionHandler(e);	}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an emit invocation: an optional label and a hierarchical path naming what is emitted.
	 * Unlike the block invocations, the invocation element is started only after the whole subtree
	 * is walked and is ended right away in finally, so nothing is nested inside it.
	 */
	public final void emit_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t14 = _t;
			scAST = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_emit);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LABEL:
				{
					lbAST = _t == ASTNULL ? null : _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			// The path is walked only for its identifiers; it is not turned into an element.
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t14;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					if (scAST != null) {
						// enclosing already holds the label text when a label exists, so both
						// branches agree then; without one the add-built name is used.
						String name = lbAST == null ? enclosing : lbAST.getText();
						// The position is the label's if present, else the emit node's.
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						LineInfo endLineInfo = metaToLineInfo(((EAST) scAST).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						container[0] = rfp.startScenarioInvocation(name, lineInfo, endLineInfo, comment);

						// With a label, the emit node becomes the scope and the label the
						// identifier; the next call marks the emit node itself as the identifier.
						setTransientInfo(container[0], scAST, lbAST);
						setTransientInfo(container[0], null, scAST);
						rfp.addIdentifier(scAST);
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a wait invocation: an optional label and a qualified event. The invocation is started
	 * after the subtree and ended in finally; when the qualified event declares a name, that name
	 * is then added as a field.
	 */
	public final void wait_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		AST idAST = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		// Holds the declared event name for the finally action; the array gives the Runnable a
		// fixed reference.
		AST[] finalIdAST = new AST[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
						// the waited event identifier is recorded as a field once the invocation is closed
						if (finalIdAST[0] != null) {
							LineInfo lineInfo = getLineInfo(finalIdAST[0]);
							// The field has no modifier, type or comment and spans only the name's
							// line.
							RfProject.ElementContainer idContainer = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
							setTransientInfo(idContainer, null, finalIdAST[0]);
						}
					}
				}
			};
		}

		try {      // for error handling
			AST __t65 = _t;
			scAST = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_wait);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LABEL:
				{
					lbAST = _t == ASTNULL ? null : _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case QUALIFIED_EVENT:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			// Returns the declared name when the event holds a FIELD_DECLARATION, else null.
			idAST = qualified_event(_t);
			_t = _retTree;
			_t = __t65;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					if (scAST != null) {
						String name = lbAST == null ? enclosing : lbAST.getText();
						// Set before startScenarioInvocation; the finally action reads it only if
						// the container was created.
						finalIdAST[0] = idAST;
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						LineInfo endLineInfo = metaToLineInfo(((EAST) scAST).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);

						container[0] = rfp.startScenarioInvocation(name, lineInfo, endLineInfo, comment);

						setTransientInfo(container[0], scAST, lbAST);
						setTransientInfo(container[0], null, scAST);

						rfp.addIdentifier(scAST);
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same as emit_scenario_invocation for a call: the invocation is started after the path is
	 * walked and closed straight away, so nothing is nested inside it.
	 */
	public final void call_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t7 = _t;
			scAST = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_call);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LABEL:
				{
					lbAST = _t == ASTNULL ? null : _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case HIERARCHICAL_EXPR:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			hierarchical_expr(_t);
			_t = _retTree;
			_t = __t7;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {

				try {
					if (scAST != null) {
						String name = lbAST == null ? enclosing : lbAST.getText();
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						LineInfo endLineInfo = metaToLineInfo(((EAST) scAST).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						// The name is the label text or the add-built name, and the position is
						// the label's or the call node's.
						container[0] = rfp.startScenarioInvocation(name, lineInfo, endLineInfo, comment);

						setTransientInfo(container[0], scAST, lbAST);
						setTransientInfo(container[0], null, scAST);

						rfp.addIdentifier(scAST);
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
		} finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Opens a scenario invocation for a SCENARIO_INVOCATION_BLOCK and walks one or more nested
	 * invocations inside it, each with the same enclosing name. The invocation is named by the
	 * label text or by the enclosing name, positioned at the label or the owning keyword node, and
	 * ends at the block's endLineInfo. When idAST is given, that identifier is recorded as a field
	 * inside the invocation. Nothing is opened when scAST is null.
	 */
	public final void scenario_invocation_block(AST _t,
			AST scAST, AST lbAST, String enclosing, AST idAST) throws RecognitionException {

		AST block = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endScenarioInvocation(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t97 = _t;
			block = _t == ASTNULL ? null :_t;
			match(_t,SCENARIO_INVOCATION_BLOCK);
			_t = _t.getFirstChild();
			if (inputState.guessing()==0) {

				try {
					if (scAST != null && block != null) {

						// Callers have already extended enclosing with add, so an unlabelled block
						// reuses that name.
						String actualLabel = lbAST == null ? enclosing : lbAST.getText();
						LineInfo lineInfo = getLineInfo(lbAST == null ? scAST : lbAST);
						// The end comes from the block node's own meta, not from the keyword node.
						LineInfo endLineInfo = metaToLineInfo(((EAST) block).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(lineInfo, 0, true, lineInfo, true);
						container[0] = rfp.startScenarioInvocation(actualLabel, lineInfo, endLineInfo, comment);

						// The block becomes the scope of the label and the keyword node and the
						// current scope layer; the last call marks the block node itself with the
						// element.
						setTransientInfo(container[0], block, lbAST);
						setTransientInfo(container[0], block, scAST);
						setTransientInfo(container[0], null, block);

						if (idAST != null) {
							lineInfo = getLineInfo(idAST);
							// The field is added while the invocation is open.
							RfProject.ElementContainer idContainer = rfp.startField(idAST.getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
							setTransientInfo(idContainer, null, idAST);
						}
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				int _cnt100=0;
				_loop100:
				do {
					if (_t==null) _t=ASTNULL;
					// Nested invocations continue while the next type is in _tokenSet_3.
					if ((_tokenSet_3.member(_t.getType()))) {
						scenario_invocation(_t,enclosing);
						_t = _retTree;
					}
					else {
						// An empty block is an error: at least one member is required.
						if ( _cnt100>=1 ) { break _loop100; } else {throw getNoViableAltException(_t);}
					}

					_cnt100++;
				} while (true);
			}
			_t = __t97;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a try invocation: an optional label, the main block and an optional else block opened
	 * with the else node and no label; the try node is registered after the subtree.
	 */
	public final void try_scenario_invocation(AST _t,
			String enclosing) throws RecognitionException {

		AST scAST = null;
		AST lbAST = null;
		AST el = null;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t61 = _t;
			scAST = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_try);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LABEL:
				{
					lbAST = _t == ASTNULL ? null : _t;
					label(_t);
					_t = _retTree;
					break;
				}
				case SCENARIO_INVOCATION_BLOCK:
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

				try{
					enclosing=add(enclosing, lbAST, scAST);
				}catch(Exception e ) { userExceptionHandler(e); }

			}
			// The main block takes the label text or the extended name.
			scenario_invocation_block(_t,scAST,lbAST,enclosing);
			_t = _retTree;
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					el = _t;
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					scenario_invocation_block(_t,el,null,enclosing);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t61;
			_t = _t.getNextSibling();
			if (inputState.guessing()==0) {
				try {
					rfp.addIdentifier(scAST);
				} catch (Exception e) { userExceptionHandler(e);	}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a dotted path: an optional first element and any number of '.' element pairs; the
	 * first element may be missing, so a path can start with a dot. Identifiers in the elements
	 * are registered; nothing else is recorded.
	 */
	public final void hierarchical_expr(AST _t) throws RecognitionException {

		Runnable finalRunnable = null;

		try {      // for error handling
			AST __t90 = _t;
			match(_t,HIERARCHICAL_EXPR);
			_t = _t.getFirstChild();
			{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case DOT:
				{
					break;
				}
				case LITERAL_is:
				case CAST_OPERATOR:
				case LABEL_PATH_EXPR:
				case ID:
				{
					hierarchical_expr_element(_t);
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
				// Each DOT must be followed by one element.
				_loop93:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==DOT)) {
						match(_t,DOT);
						_t = _t.getNextSibling();
						hierarchical_expr_element(_t);
						_t = _retTree;
					}
					else {
						break _loop93;
					}

				} while (true);
			}
			_t = __t90;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a 'for' constraint: a loop identifier, a hierarchical path, then zero or more nested
	 * for or keep constraints. A CONSTRAINT block is opened at the 'for' node after the path is
	 * walked and before the nested constraints, and the loop identifier is recorded as a field in
	 * it; the block is closed in finally, after every nested constraint has been walked.
	 */
	public final void for_modifier_invocation(AST _t) throws RecognitionException {

		AST wt = null;
		AST id = null;
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		Runnable finalRunnable = null;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					if (container[0] != null) {
						rfp.endBlock(container[0]);
					}
				}
			};
		}

		try {      // for error handling
			AST __t22 = _t;
			wt = _t == ASTNULL ? null :_t;
			match(_t,LITERAL_for);
			_t = _t.getFirstChild();
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// The iterated path is walked before the block exists, so its identifiers are not
			// marked against it.
			hierarchical_expr(_t);
			_t = _retTree;
			if (inputState.guessing()==0) {
				try {
					if (wt != null && id != null) {
						LineInfo lineInfo = getLineInfo(wt);
						LineInfo endLineInfo = metaToLineInfo(((EAST) wt).getMeta("endLineInfo"));
						// The block ends at the for node's "endLineInfo" meta, or line -1 when
						// missing.
						container[0] = rfp.startBlock(BlockKind.CONSTRAINT, null, false, lineInfo, endLineInfo, null);

						// Marks the for node as scope and identifier, making the block the current
						// scope layer.
						setTransientInfo(container[0], wt, wt);
						lineInfo = getLineInfo(id);
						// The loop identifier becomes a field with no modifier, type or comment.
						RfProject.ElementContainer idContainer = rfp.startField(id.getText(), FieldModifier.NONE, null, lineInfo, lineInfo, null);
						setTransientInfo(idContainer, null, id);
					}
				} catch (Exception e) {
					userExceptionHandler(e);
				}
			}
			{
				// Nested constraints run while the block is open, so a nested for opens its block
				// inside this one.
				_loop26:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==LITERAL_for||_t.getType()==LITERAL_keep)) {
						constraint_declaration(_t);
						_t = _retTree;
					}
					else {
						break _loop26;
					}

				} while (true);
			}
			_t = __t22;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Types that can appear inside an invocation block, built from the words in mk_tokenSet_3.
	 */
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());

	
	
	/* rule in_modifier_invocation */
	
	public final void in_modifier_invocation(AST _t, String enclosingElementName) throws RecognitionException {
		
		
		  
		// Walks an 'in' modifier invocation: an optional label, a hierarchical path and a with
		// block opened with kind IN_WITH under the extended enclosing name. The modifier
		// invocation itself is started only after the subtree is walked and is closed at once in
		// finally, so the IN_WITH block is opened and closed before the invocation exists.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		AST in_AST = null;
		AST sc = null;
		AST lb = null;
		final RfProject.ElementContainer[] container = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			
			finalRunnable = new Runnable() {
				
				public void run() {
					
					if (container[0] != null) {
						
						rfp.endModifierInvocation(container[0]);
						
					}
					
				}
				
			};
			
		}
		
		try {      // for error handling
			
			AST inTree = _t;
			sc = _t == ASTNULL ? null : _t;
			match(_t,LITERAL_in);
			_t = _t.getFirstChild();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case LABEL:
				{
					lb = _t;
					label(_t);
					_t = _retTree;
					break;
				}
				
				case HIERARCHICAL_EXPR:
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
					// The label text, or the name with a dot and the node's text appended, becomes
					// the enclosing name for the with block.
					enclosingElementName = add(enclosingElementName,lb, sc);
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
			
			hierarchical_expr(_t);
			_t = _retTree;
			      
      
			// The with block is required here; a missing one is reported inside with_block.
			with_block(_t, BlockKind.IN_WITH, null, enclosingElementName);
			in_AST=_retTree;
			// Returns to the 'in' node and steps to its sibling.
			_t = inTree;
			_t = _t.getNextSibling();
			
			if (inputState.guessing()==0) {
				
				try {
					if(sc != null){
						// enclosingElementName already holds the label text when a label exists,
						// so both branches agree then.
						String name = (lb == null) ? enclosingElementName : lb.getText();
						LineInfo startLine = getLineInfo(lb == null ? sc : lb);
						LineInfo endLine = metaToLineInfo(((EAST)sc).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(startLine, 0, true , startLine , true);
						container[0] = rfp.startModifierInvocation(name, startLine, endLine, comment);
						// With a label, the in node becomes the scope and the label the
						// identifier; the next call marks the in node itself.
						setTransientInfo(container[0] , sc , lb);
						
						setTransientInfo(container[0] ,null , sc);
						rfp.addIdentifier(sc);
					}
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule on_modifier_invocation */
	
	public final void on_modifier_invocation(AST _t, String enclosingElementName) throws RecognitionException {
		
		
		  
		// Walks an 'on' modifier invocation: an optional label, a qualified event and an
		// invocation block. The block is opened during the walk with the 'on' node, while the
		// modifier invocation is started only afterwards and closed in finally; if the qualified
		// event declares a name, that name is then added as a field.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		AST sc = null;
		AST lb = null;
		AST idAST = null;
		// Holds the declared event name for the finally action.
		final AST[] finalIdAST = new AST[1];
		final RfProject.ElementContainer containerOn[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			
			finalRunnable = new Runnable() {
				
				public void run() {
					
					if (containerOn[0] != null) {
						
						rfp.endModifierInvocation(containerOn[0]);
						
						if (finalIdAST[0] != null) {
							
							LineInfo l = getLineInfo(finalIdAST[0]);
							RfProject.ElementContainer containerField = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE,null, l , l ,null);
							setTransientInfo(containerField,null,finalIdAST[0]);
							
						}
						
					}
					
				}
				
			};
			
		}
		
		try {      // for error handling
			
			AST onTree = _t;
			sc = _t == ASTNULL ? null : _t;
			match(_t,LITERAL_on);
			_t = _t.getFirstChild();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case LABEL:
				{
					lb = _t;
					label(_t);
					_t = _retTree;
					break;
				}
				
				case QUALIFIED_EVENT:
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
					enclosingElementName = add(enclosingElementName,lb, sc);
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
			
			// Returns the declared name when the event holds a FIELD_DECLARATION, else null.
			idAST=qualified_event(_t);
			_t = _retTree;
			      
      
			// The block gets the 'on' node and the label, so it is named and positioned like the
			// invocation; no field identifier is passed.
			scenario_invocation_block(_t,sc, lb, enclosingElementName, null);
			_t = _retTree;
			_t = onTree;
			_t = _t.getNextSibling();
			
			if (inputState.guessing()==0) {
				
				try {
					if(sc != null){
						
						// Set before the start call; the finally action adds the field only if the
						// invocation was created.
						finalIdAST[0] = idAST;
						
						String name = (lb == null) ? enclosingElementName : lb.getText();
						LineInfo startLine = getLineInfo(lb == null ? sc : lb);
						LineInfo endLine = metaToLineInfo(((EAST)sc).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(startLine, 0, true , startLine , true);
						// The invocation spans from the label or 'on' node to the node's
						// "endLineInfo" meta.
						containerOn[0] = rfp.startModifierInvocation(name, startLine, endLine, comment);
						
						setTransientInfo(containerOn[0] , sc , lb);
						
						setTransientInfo(containerOn[0] , null , sc);
						rfp.addIdentifier(sc);
						
					}
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule until_modifier_invocation */
	
	public final void until_modifier_invocation(AST _t, String enclosingElementName) throws RecognitionException {
		
		
		  
		// Walks an 'until' modifier invocation: an optional label and a qualified event, with no
		// block. The invocation is started after the walk and closed in finally, and a name
		// declared by the event is then added as a field.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		AST sc = null;
		AST lb = null;
		AST idAST = null;
		final AST[] finalIdAST = new AST[1];
		final RfProject.ElementContainer container[] = new RfProject.ElementContainer[1];
		
		if (inputState.guessing()==0) {
			
			finalRunnable = new Runnable() {
				
				public void run() {
					
					if (container[0] != null) {
						
						rfp.endModifierInvocation(container[0]);
						
						if (finalIdAST[0] != null) {
							
							LineInfo l = getLineInfo(finalIdAST[0]);
							RfProject.ElementContainer containerField = rfp.startField(finalIdAST[0].getText(), FieldModifier.NONE,null, l , l ,null);
							setTransientInfo(containerField,null,finalIdAST[0]);
							
						}
						
					}
					
				}
				
			};
			
		}
		
		try {      // for error handling
			
			AST untilTree = _t;
			sc = _t == ASTNULL ? null : _t;
			match(_t,LITERAL_until);
			_t = _t.getFirstChild();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case LABEL:
				{
					lb = _t;
					label(_t);
					_t = _retTree;
					break;
				}
				
				case QUALIFIED_EVENT:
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
					enclosingElementName = add(enclosingElementName,lb, sc);
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
			
			idAST=qualified_event(_t);
			_t = _retTree;
			      
			// No block follows the event, so the walker returns straight to the until node's
			// sibling.
			_t = untilTree;
			_t = _t.getNextSibling();
			
			if (inputState.guessing()==0) {
				
				try {
					if(sc != null){
						
						finalIdAST[0] = idAST;
						
						String name = (lb == null) ? enclosingElementName : lb.getText();
						LineInfo startLine = getLineInfo(lb == null ? sc : lb);
						LineInfo endLine = metaToLineInfo(((EAST)sc).getMeta("endLineInfo"));
						CommentBlock comment = getCommentAtLine(startLine, 0, true , startLine , true);
						// The name is the label text or the add-built name.
						container[0] = rfp.startModifierInvocation(name, startLine, endLine, comment);
						
						setTransientInfo(container[0] , sc , lb);
						
						setTransientInfo(container[0] ,null , sc);
						rfp.addIdentifier(sc);
						
					}
				}
				catch(Exception e){
					userExceptionHandler(e);
				}
				
			}
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule statements */
	
	public final void statements(AST _t) throws RecognitionException {
		
		
		  
		// Walks the STATEMENTS root and each top-level statement child whose type is in
		// _tokenSet_4; the first child outside that set ends the loop and the rest are left
		// unwalked. Because statement recovers from its own errors, one bad statement does not
		// stop the others.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			AST statementsTree = _t;
			match(_t,STATEMENTS);
			_t = _t.getFirstChild();
			{
				
				while (true) {
					
					if (_t==null) _t=ASTNULL;
					if (!_tokenSet_4.member(_t.getType())) {
						break;
					}
					
					// Each call starts the module again before walking the statement.
					statement(_t);
					_t = _retTree;
					
				}
				
			}
			// Returns to the STATEMENTS node and steps to its sibling.
			_t = statementsTree;
			_t = _t.getNextSibling();
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule number */
	
	public final void number(AST _t) throws RecognitionException {
		
		
		  
		// Matches a NUMBER node and an optional UNIT sibling; any listed follow type, one that
		// starts the next expression or ends a path or block, means there is no unit.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			match(_t,NUMBER);
			_t = _t.getNextSibling();
			{        
      
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_and:
				case LITERAL_false:
				case LITERAL_in:
				case LITERAL_null:
				case LITERAL_or:
				case LITERAL_true:
				case LITERAL_weighted:
				case STRING_PART:
				case STRING_END:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case RANGE_EXPR:
				case RANGE_LEXPR:
				case RANGE_REXPR:
				case LIST_EXPR:
				case HIERARCHICAL_EXPR:
				case QUALIFIED_EVENT:
				case SCENARIO_INVOCATION_BLOCK:
				case PLUS:
				case MINUS:
				case QUESTION:
				case LT:
				case GT:
				case LE:
				case GE:
				case STAR:
				case DIV:
				case MOD:
				case EQUAL_EQUAL:
				case NOT_EQUAL:
				case DOT:
				case IMPLY:
				case NUMBER:
				{
					break;
				}
				
				// A unit directly after the number belongs to it.
				case UNIT:
				{
					match(_t,UNIT);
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
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule hierarchical_expr_element */
	
	public final void hierarchical_expr_element(AST _t) throws RecognitionException {
		
		
		  
		// Walks one path element: an identifier with optional arguments and then zero or more
		// ranges or lists, a cast to a data type, an 'is' test with a data type, or a label path.
		// Unlike hierarchical_expr_element_usc it returns nothing.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			{
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
					
				case ID:
				{
					identifier(_t);
					_t = _retTree;
					{
						
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
							
						case NULL_TREE_LOOKAHEAD:
						case RANGE_EXPR:
						case LIST_EXPR:
						case DOT:
						{
							break;
						}
						
						// An argument list directly after the identifier, as in a call.
						case LPAREN:
						{
							arguments(_t);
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
						
						// Ranges or lists after the identifier are walked one after another.
						while (true) {
							
							if (_t==null) _t=ASTNULL;
							if (_t.getType()!=RANGE_EXPR&&_t.getType()!=LIST_EXPR) {
								break;
							}
							
							range_expr(_t);
							_t = _retTree;
							
						}
						
					}
					break;
				}
				
				case CAST_OPERATOR:
				{
					{
						AST __t181 = _t;
						match(_t,CAST_OPERATOR);
						_t = _t.getFirstChild();
						data_type(_t);
						_t = _retTree;
						_t = __t181;
						_t = _t.getNextSibling();
					}
					break;
				}
				
				case LITERAL_is:
				{
					{
						match(_t,LITERAL_is);
						_t = _t.getNextSibling();
						data_type(_t);
						_t = _retTree;
					}
					break;
				}
				
				case LABEL_PATH_EXPR:
				{
					{
						AST __t183 = _t;
						match(_t,LABEL_PATH_EXPR);
						_t = _t.getFirstChild();
						label_path_expr(_t);
						_t = _retTree;
						_t = __t183;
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
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* rule argument */
	
	public final void argument(AST _t) throws RecognitionException {
		
		
		  
		// Walks one ARGUMENT, which may be named. A syntactic predicate first tries to walk a
		// hierarchical path followed by ':' in guessing mode. If the trial succeeds, the name,
		// colon and an optional 'soft' or 'default' marker are walked for real; otherwise the
		// child must be in _tokenSet_5. Either way the value expression comes last.
		if (_t == ASTNULL) { } 
		
		Runnable finalRunnable = null;
		
		try {      // for error handling
			
			AST argumentTree = _t;
			match(_t,ARGUMENT);
			_t = _t.getFirstChild();
			{
				
				boolean synPredMatched153 = false;
				
				if (_t==null) _t=ASTNULL;
				
				// look ahead for a named argument: a hierarchical expression followed by ':'
				if (((_t.getType()==HIERARCHICAL_EXPR))) {
					
					// The position is saved so the real walk can start again from the first child.
					AST __t153 = _t;
					synPredMatched153 = true;
					// incGuessing switches model actions off and makes recognition errors
					// propagate instead of being reported, so the catch below can turn a failed
					// trial into false.
					inputState.incGuessing();
					
					try {
						{
							
							hierarchical_expr(_t);
							_t = _retTree;
							match(_t,COLON);
							_t = _t.getNextSibling();
						}
						
					}
					
					catch (RecognitionException rex) {
						
						// A failed trial only means the argument is unnamed; nothing is reported.
						synPredMatched153 = false;
						
					}
					
					// Restores the position so the chosen branch starts from the first child
					// again.
					_t = __t153;
					// Leaves the guessing level entered above before the real walk begins.
					inputState.decGuessing(synPredMatched153);
					
				}
				
				
				// The real walk repeats the trial steps, this time with model actions on, so the
				// name's identifiers are registered.
				if (synPredMatched153) {
					
						hierarchical_expr(_t);
						_t = _retTree;
						match(_t,COLON);
						_t = _t.getNextSibling();
						
						// Any type that starts an expression means there is no marker before the
						// value.
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
							
						case LITERAL_and:
						case LITERAL_false:
						case LITERAL_in:
						case LITERAL_null:
						case LITERAL_or:
						case LITERAL_true:
						case LITERAL_weighted:
						case STRING_PART:
						case STRING_END:
						case UNARY_PLUS:
						case UNARY_MINUS:
						case UNARY_LNOT:
						case RANGE_EXPR:
						case LIST_EXPR:
						case HIERARCHICAL_EXPR:
						case PLUS:
						case MINUS:
						case QUESTION:
						case LT:
						case GT:
						case LE:
						case GE:
						case STAR:
						case DIV:
						case MOD:
						case EQUAL_EQUAL:
						case NOT_EQUAL:
						case IMPLY:
						case NUMBER:
						{
							break;
						}
						
						case LITERAL_soft:
						{
							match(_t,LITERAL_soft);
							_t = _t.getNextSibling();
							break;
						}
						
						case LITERAL_default:
						{
							match(_t,LITERAL_default);
							_t = _t.getNextSibling();
							break;
						}
						
						default:
						{
							throw getNoViableAltException(_t);
						}
						
						}
					
				}
					
				else if ((_tokenSet_5.member(_t.getType()))) {
					
				}
				
				else {
					
					// An unnamed argument whose first child is outside _tokenSet_5 cannot start a
					// value.
					throw getNoViableAltException(_t);
					
				}
				
				
				
				// The value is walked the same way for named and unnamed arguments.
				expression(_t);
				_t = _retTree;
			}
			_t = argumentTree;
			_t = _t.getNextSibling();
			
		}
		
		catch (RecognitionException ex) {
			
			if (inputState.guessing()==0) {
				
				reportError(ex);
				if (_t!=null) {
					_t = _t.getNextSibling(); 
				}
				
			} else {
				
				throw ex;
				
			}
			
		} finally {
			
			if (finalRunnable != null) {
				
				finalRunnable.run();
				
			}
			
		}
		_retTree = _t;
		
	}
	

	
	/* token names, indexed by token type */
	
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
	 * Packs the member types of _tokenSet_0 into 64-bit words, one bit per token type; the words
	 * not assigned stay zero.
	 */
	private static final long[] mk_tokenSet_0() {
		
		long[] data = new long[4];
		data[0]=582408029094810368L;
		data[1]=85899411521L;
		return data;
		
	}
	
	/**
	 * Words for _tokenSet_1, given with an array initializer instead of index assignments.
	 */
	private static final long[] mk_tokenSet_1() {
		
		long[] data = { -9115206411937609664L, 0L, 0L};
		return data;
		
	}
	
	/**
	 * Words for _tokenSet_2, one bit per token type; unassigned words stay zero.
	 */
	private static final long[] mk_tokenSet_2() {
		
		long[] data = new long[4];
		data[0]=576778512380199168L;
		data[1]=68719476801L;
		return data;
		
	}
	
	/**
	 * Words for _tokenSet_3, one bit per token type; unassigned words stay zero.
	 */
	private static final long[] mk_tokenSet_3() {
		
		long[] data = new long[4];
		data[0]=2308290569362751616L;
		data[1]=34359738434L;
		return data;
		
	}
	
	/**
	 * Words for _tokenSet_4; this array is longer than the ones above, and its unassigned words
	 * stay zero.
	 */
	private static final long[] mk_tokenSet_4() {
		
		long[] data = new long[6];
		data[0]=307370691747905552L;
		data[1]=229440L;
		data[2]=33554432L;
		return data;
		
	}
	
	/**
	 * Statement types accepted by statements.
	 */
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
	/**
	 * Words for _tokenSet_5, one bit per token type; unassigned words stay zero.
	 */
	private static final long[] mk_tokenSet_5() {
		
		long[] data = new long[6];
		data[0]=1152926177667579936L;
		data[1]=864691128542956548L;
		data[2]=16814076L;
		return data;
		
	}
	
	/**
	 * Types that can start an unnamed argument value, checked by argument after the named-argument
	 * trial fails.
	 */
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
}
