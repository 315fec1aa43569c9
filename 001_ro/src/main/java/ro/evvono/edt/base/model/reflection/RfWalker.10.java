package ro.evvono.edt.base.model.reflection;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.EAST;

/**
 * Walks an AST and populates a RfProject.
 **/
public class RfWalker extends TreeParser implements
		RfWalkerTokenTypes
{
	private RfProject project = null;

	private boolean enabled = false;

	static final int MODE_NONE = 0;

	static final int KIND_VALUE = 1;

	/**
	 * a text description to be used for a variable that refers to the current
	 * item
	 */
	private static final String currentItemDescription2 = "Variable referring to the current item.";

	private Stack<String> nameStack = new Stack<String>();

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

}
