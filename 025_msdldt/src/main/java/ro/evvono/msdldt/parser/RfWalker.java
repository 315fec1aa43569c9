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

	private DVTCodeCommentsPreferences fCommentsPreferences = new DVTCodeCommentsPreferences();

	// methods

	public RfWalker(RfProject rfp, IDVTFileInstance fileInstance, RfFileDef fileDef)
	{
		this.rfp = rfp;
		this.parserPath = fileDef.getParserPath();
		this.fileIndex = fileDef.getIndex();
		this.fileInstance = fileInstance;
		this.fileDef = fileDef;
		tokenNames = _tokenNames;
		currentScopeLayer = fileDef;
	}

	public final void setCommentsPreferences(DVTCodeCommentsPreferences commentsPreferences)
	{
		// A null argument restores default preferences, so the field is never null.
		fCommentsPreferences = (commentsPreferences == null) ? (new DVTCodeCommentsPreferences()) : commentsPreferences;
	}

	/** Handle possible exceptions that might occur. */
	public final void userExceptionHandler(Exception ex) throws RecognitionException
	{
		// Recognition errors are rethrown so the rule's own handler can report and skip; any other
		// exception is only logged and the walk continues.
		if (ex instanceof RecognitionException)
			throw (RecognitionException) ex;
		DVTLogger.INSTANCE.logError(ex);
	}

	/** Report errors to the log. */
	public void reportError(RecognitionException ex)
	{
		DVTLogger.INSTANCE.logError(ex);
	}

	/** Register a temporary result for the given tree node. */
	private final void setTransientResult(AST astNode, RfNamedElement element)
	{
		SemanticUtils.setTransientResult(astNode, element);
	}

	/** Extract the comment that should be attached to a definition at the given file position. */
	public final CommentBlock getCommentAtLine(LineInfo startLineInfo, int commentType, boolean acceptSinceBeginning,
			LineInfo limitLineInfo, boolean acceptSamePosition)
	{
		CommentBlock comment = MSDLUtil.getCommentAtLine(fileInstance, startLineInfo.line, commentType, acceptSinceBeginning,
				limitLineInfo.line, acceptSamePosition);

		return comment;
	}

	protected LineInfo getLineInfo(AST ast)
	{
		return new LineInfo(ast.getLine(), ast.getOffset(), -1);
	}

	/** Convert a "line:offset" meta value to a line info instance. */
	protected final LineInfo metaToLineInfo(String meta)
	{
		try
		{
			if (meta != null)
			{
				// Expects "line:offset", e.g. "12:340" gives line 12, offset 340. Without a colon,
				// indexOf gives -1 and substring throws, so the failure is logged and -1/-1 is
				// returned.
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
		// Returned for a null meta or a malformed value, so callers always receive a LineInfo.
		return new LineInfo(-1, -1, -1);
	}

	/** Registers targeting information for the type pointed by this node. */
	private void setTransientInfo(RfProject.ElementContainer elContainer, AST scopeAST, AST identifierAST)
	{
		if (elContainer == null)
			return;

		if (scopeAST != null)
		{
			((EAST) scopeAST).transientScope = elContainer.def;
			// A node with a scope also becomes the current scope, so later lookups in this file
			// resolve inside the newly started element.
			this.currentScopeLayer = elContainer.def;
		}
		if (identifierAST != null)
		{
			((EAST) identifierAST).transientScope = elContainer.def;
			((EAST) identifierAST).transientResult = elContainer.element;
		}
	}

	/** Retrieves temporary information about this node. */
	private final <T extends RfNamedElement> T getTransientResult(Class<T> expectedSubClass, AST astNode)
	{
		T res = (T) SemanticUtils.getTransientResult(expectedSubClass, astNode);
		// The unresolved type marker is treated as no result, so callers only need a null check.
		return (res != null && res != TypesWalker.UNRESOLVED_TYPE) ? res : null;
	}

	/** Get the named element instance that defines this scope layer. */
	private RfNamedElement getNamedElement(RfDefElement scopeLayer)
	{
		if (scopeLayer == null)
			return null;
		return scopeLayer.getNamedElement_2();
	}

	/** Get the associated type of the element. */
	private RfNamedElement getAssociatedType(RfNamedElement element)
	{
		// A block is its own associated type; other elements need RfAssociatedType and must not be
		// the unresolved marker.
		if (element instanceof RfBlock)
			return element;

		if (element != null && element != RfWalker.UNRESOLVED_ELEMENT && element instanceof RfAssociatedType)
		{
			return ((RfAssociatedType) element).getAssociatedType();
		}
		else
			return null;
	}

	private String getQualifiedName(String path)
	{
		String qualifiedName = null;

		// Stack order is bottom first, and each non-empty entry is prepended, so with entries "a"
		// then "b" the result is "b, a"; empty entries are skipped.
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
		// With no non-empty entries the path is returned unchanged, possibly null.
		if (qualifiedName == null || qualifiedName.length() == 0)
			return path;
		if (path == null)
			return qualifiedName;
		return qualifiedName + ", " + path;
	}

	private String add(String path, AST id, AST scenario)
	{
		// An explicit id wins; otherwise the scenario text is appended to the path, e.g. path "p"
		// and scenario "s" give "p.s", and an empty path gives ".s".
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

	public final void with_block(AST _t, String path) throws RecognitionException
	{
		with_block(_t, BlockKind.WITH, null, path);
	}

	public final void scenario_invocation_block(AST _t, AST attached_to_ast, AST attached_to_label, String path)
			throws RecognitionException
	{
		scenario_invocation_block(_t, attached_to_ast, attached_to_label, path, null);
	}

	public RfWalker()
	{
		tokenNames = _tokenNames;
	}

	public final void statement(AST _t) throws RecognitionException
	{

		Runnable finalRunnable = null;

		/* Start the module for this file. */
		rfp.startModule(parserPath, IBuildConfigParserConstants.LanguageSyntax.MSDL, false);

		try
		{ // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType())
			{
			case 4:
				actor_statement(_t);
				_t = _retTree;
				break;
			case 34:
				modifier_statement(_t);
				_t = _retTree;
				break;
			case 50:
				scenario_statement(_t);
				_t = _retTree;
				break;
			case 54:
				struct_statement(_t);
				_t = _retTree;
				break;
			case 58:
				enum_type_statement(_t);
				_t = _retTree;
				break;
			case 70:
				// This statement kind only advances past the node and adds nothing to the model.
				match(_t, 70);
				_t = _t.getNextSibling();
				break;
			case 79:
				extend_enum_statement(_t);
				_t = _retTree;
				break;
			case 80:
				extend_struct_statement(_t);
				_t = _retTree;
				break;
			case 81:
				extend_scenario_statement(_t);
				_t = _retTree;
				break;
			case 153:
				import_statement(_t);
				_t = _retTree;
				break;
			default:
			{
				// An unknown node kind is reported by the handler below and skipped, leaving the
				// rest of the file to be walked.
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
		finally
		{
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}

	public final void actor_statement(AST _t) throws RecognitionException
	{

		AST __t5 = _t;
		AST actor = _t == ASTNULL ? null : (AST) _t;
		Object parNa = null;

		@SuppressWarnings("unchecked")
		RfProject.ElementContainer[] container = new RfProject.ElementContainer[2];
		String qualifiedPath = null;
		LineInfo actorLineInfo = null;
		LineInfo actorEndLineInfo = null;

		/* Finish the previously started struct, at the end. */
		Runnable finalRunnable = null;
		// During syntactic guessing no model is built, so no closing action is registered and the
		// finally block does nothing.
		if (inputState.guessing() == 0)
		{
			finalRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// Only a struct actually started is ended, so a failed identifier or start
					// never leaves an unmatched endStruct; the finally runs this even when a
					// RecognitionException escapes.
					if (container[0] != null)
						rfp.endStruct(container[0]);
				}
			};
		}

		try
		{ // for error handling
			match(_t, 4);
			_t = _t.getFirstChild();
			AST actorId = _t == ASTNULL ? null : (AST) _t;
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
						actorEndLineInfo = metaToLineInfo(((EAST) actor).getMeta("endLineInfo"));

						/* Retrieve possible comment before the start line. */
						CommentBlock actorComment = getCommentAtLine(actorLineInfo, 0, true, actorLineInfo, true);

						container[0] = rfp.startStruct(actorName, StructKind.ACTOR, false, actorLineInfo, actorEndLineInfo,
								actorComment);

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
				switch (_t.getType())
				{
				case 3:
				case 96:
				{
					break;
				}
				case 129:
				{
					match(_t, 129);
					_t = _t.getNextSibling();
					// Marks the parent name; it stays null when the actor declares no parent,
					// which skips parent resolution below.
					parNa = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;

					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType())
						{
						case 3:
						case 96:
						{
							break;
						}
						// Qualifiers are optional; with none, qualifiedPath stays null and
						// getQualifiedName falls back to the stack alone.
						case 115:
						{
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
					// Parents are resolved only after the struct exists and a parent name was
					// matched; with no start or no parent the actor keeps no parent link.
					if (container[0] != null && container[0].element != null && parNa != null)
					{
						/* Resolve types for parents. */
						RfNamedElement parentInterface = SemanticUtils.resolveType(rfp, RfPackage.TOP_DETERMINANT,
								rfp.getMainPackage(), (AST) parNa, null, true, true, false, fileIndex, parserPath, fileDef);
						SemanticUtils.setClassParent(rfp, (IRfClassType) container[0].element, parentInterface,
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
				switch (_t.getType())
				{
				case 3:
				{
					break;
				}
				case 96:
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
			// Restores the actor node and moves to its next sibling, so the caller continues after
			// the whole subtree whatever the children consumed.
			_t = __t5;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex)
		{
			if (inputState.guessing() == 0)
			{
				reportError(ex);
				// On an error the walker skips one sibling and reports, so a single bad statement
				// does not stop the file; while guessing the error is rethrown so the guess fails
				// instead.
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

	public final void enum_type_statement(AST _t) throws RecognitionException
	{

		AST __t20 = _t;
		AST enumType = _t == ASTNULL ? null : (AST) _t;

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
			match(_t, 58);
			_t = _t.getFirstChild();
			AST enumTypeName = _t == ASTNULL ? null : (AST) _t;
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
						LineInfo enumEndLineInfo = metaToLineInfo(((EAST) enumType).getMeta("endLineInfo"));

						/* Retrieve possible comment before the start line. */
						CommentBlock enumComment = getCommentAtLine(enumLineInfo, 0, true, enumLineInfo, false);

						container[0] = rfp.startEnumType(enumName, false, enumLineInfo, enumEndLineInfo, enumComment);

						setTransientInfo(container[0], enumType, enumTypeName);
					}
				}
				catch (Exception ex)
				{
					userExceptionHandler(ex);
				}
			}
			{ // ( ... )*
				loop24: do
				{
					if (_t == null)
						_t = ASTNULL;
					// Consumes all consecutive enum items; an enum with none is still started and
					// ended.
					if ((_t.getType() == 78))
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

	public final void extend_enum_statement(AST _t) throws RecognitionException
	{

		AST __t86 = _t;
		AST extendEnum = _t == ASTNULL ? null : (AST) _t;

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
			match(_t, 79);
			_t = _t.getFirstChild();
			AST extendEnumName = _t == ASTNULL ? null : (AST) _t;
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

						// Passing true marks this as an extension of an existing enum rather than
						// a new definition.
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
				loop90: do
				{
					if (_t == null)
						_t = ASTNULL;
					if ((_t.getType() == 78))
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

	public final void extend_scenario_statement(AST _t) throws RecognitionException
	{

		AST __t138 = _t;
		AST extendScenario = _t == ASTNULL ? null : (AST) _t;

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
			match(_t, 81);
			_t = _t.getFirstChild();
			qualifiedName = qualified_name(_t, true);
			_t = _retTree;

			if (inputState.guessing() == 0)
			{
				try
				{
					// The scope from the qualified name is passed so the extended scenario is
					// looked up in that scope; without an id nothing is started and the members
					// are still walked.
					if (extendScenario != null && qualifiedName != null && qualifiedName.id != null)
					{
						String s = qualifiedName.id.getText();
						LineInfo scenarioLineInfo = getLineInfo(qualifiedName.id);

						LineInfo scenarioEndLineInfo = metaToLineInfo(((EAST) extendScenario).getMeta("endLineInfo"));
						CommentBlock scenarioComment = getCommentAtLine(scenarioLineInfo, 0, true, scenarioLineInfo, true);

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
			// Members are walked after the start so they attach to the extended struct; the struct
			// is closed in the finally block afterwards.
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

	public final void extend_struct_statement(AST _t) throws RecognitionException
	{

		AST __t93 = _t;
		AST extendStruct = _t == ASTNULL ? null : (AST) _t;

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
			match(_t, 80);
			_t = _t.getFirstChild();
			AST extendStructIdentifier = _t == ASTNULL ? null : (AST) _t;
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

						LineInfo extendRstructEndLineInfo = metaToLineInfo(((EAST) extendStruct).getMeta("endLineInfo"));
						CommentBlock extendStructComment = getCommentAtLine(extendStructLineInfo, 0, true, extendStructLineInfo,
								true);

						// The true flag marks an extension, so members are added to the existing
						// struct.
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

	public final void import_statement(AST _t) throws RecognitionException
	{

		AST realPath = null;

		Runnable finalRunnable = null;

		try
		{ // for error handling
			AST __t157 = _t;
			match(_t, 153);
			_t = _t.getFirstChild();
			// The path node is kept so it can be registered only after the whole import subtree
			// matched.
			realPath = _t;
			match(_t, 154);
			_t = _t.getNextSibling();
			_t = __t157;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0)
			{
				try
				{
					// Registration happens only outside guessing, and a failure here is logged
					// without stopping the walk.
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

}
