package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;
import java.util.ArrayList;
import java.util.List;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfScopeDefElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.ISchedulingInstance;
import ro.evvono.pssdt.model.reflection.elaboration.NestedBlockContext;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.RfCovergroup;
import ro.evvono.pssdt.model.reflection.RfExecBlock;
import ro.evvono.pssdt.model.reflection.elaboration.ActivityDescriptor;
import java.math.BigInteger;
import ro.evvono.pssdt.model.reflection.RfBlock;
import java.util.HashSet;
import java.util.Set;
import java.util.Collections;
import ro.evvono.pssdt.model.reflection.RfCollectionType;
import ro.evvono.pssdt.model.reflection.RfPredefinedMethod;
import java.util.LinkedHashMap;
import java.util.Map;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageDescriptor;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression;
import ro.evvono.pssdt.model.reflection.elaboration.MethodCallContext;
import ro.evvono.pssdt.model.reflection.FieldModifier;

public class ModelWalker extends TreeParser
		implements ModelWalkerTokenTypes {

	/**
	 * Membership in these sets decides whether the body loops of the declaration rules take
	 * another item.
	 */
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());

	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());

	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private RfProject rfp;

	/**
	 * ANTLR walker returning the tree of elements for the PSS object model
	 */

/*======================================MEMBERS AND INITIALIZATION=======================================================*/
/**
 * The parser path for the file being analyzed; it is passed to every expression built by the walker
 */
private ParserPath parserPath = null;
	private int fileIndex;
	private RfDefElement currentScopeLayer;
	private Determinant determinant;

	/**
	 * Tree walker over the parsed model. Each rule method takes the subtree to walk and leaves the
	 * next position in _retTree, which the caller reads straight after the call.
	 */
//
// ---------- CONDITIONAL COMPILATION ---------- 
//
	private boolean isCompile = false;
    //holds the scenario and the data of the current tree walk
    private  Solver solver ;
	private NestedBlockContext symbolCallContext;
	private List<Expression.Id> variablePrefix;
	private boolean isReparse;

	/**
	 * The walker starts in compile mode with the main determinant. The project and symbol-call
	 * context are taken from the solver once, here.
	 */
	public ModelWalker(Solver solver, ParserPath parserPath) {
		this.rfp = solver.getRfProject();
		this.parserPath = parserPath;
		tokenNames = _tokenNames;
		isCompile = true;
		this.determinant = RfPackage.MAIN_DETERMINANT;
		this.solver = solver;
		this.symbolCallContext = solver.getScenario().getSymbolCallContext();
		isReparse = false;
	}

	/**
	 * Handles various exceptions thrown while doing a walk of the tree.
	 */
	public final void userExceptionHandler(Exception ex) throws RecognitionException {
		// let the propagation continue in case of exceptions identified before
		if (ex instanceof RecognitionException) {
			// Only these four types leave the walk. Any other exception, including a
			// NullPointerException from a rule action, is logged and the walk goes on.
			throw (RecognitionException) ex;
		} else if (ex instanceof Solver.SolverException) {
			throw (Solver.SolverException) ex;
		} else if (ex instanceof Solver.InterruptException) {
			throw (Solver.InterruptException) ex;
		} else if (ex instanceof Solver.EvaluationException) {
			throw (Solver.EvaluationException) ex;
		}

		// this is something unexpected, just log the error
		DVTLogger.INSTANCE.logError(ex);

		// and let the traversal continue...
	}

	@Override
	public void reportError(RecognitionException ex) {
		// The file path is attached to the exception before logging so the report names the source
		// file.
		ex.fileName = parserPath.path;
		DVTLogger.INSTANCE.logError("ModelWalker: ", ex);
	}

	/**
	 * Returns a LineInfo object for the AST provided as parameter
	 */
	protected LineInfo getLineInfo(AST node) {
		// A null node gives line 0 and offset 0 instead of failing.
		if (node == null) {
			return new LineInfo(0, 0, -1);
		}
		return new LineInfo(node.getLine(), node.getOffset(), -1);
	}

	private final <T extends RfNamedElement> T getTransientResult(Class<T> clazz, AST node) {
		return SemanticUtils.getTransientResult(clazz, node);
	}

	private final <T extends RfDefElement> T getTransientScope(Class<T> clazz, AST node) {
		return SemanticUtils.getTransientScope(clazz, node);
	}

	/**
	 * Updates currentScopeLayer field from l AST node.
	 */
	private void setCurrentScopeLayer(AST l) {
		if (isCompile) {
			RfDefElement scopeLayer = getTransientScope(RfDefElement.class, l);
			// A node without a transient scope keeps the enclosing layer rather than clearing it.
			if (scopeLayer != null) {
				currentScopeLayer = scopeLayer;
			}
		}
	}

	/**
	 * Updates determinant field according the new current scope.
	 */
	private void setCurrentDeterminant() {
		// Only a package or a component struct yields a new determinant. Any other scope, or a
		// null layer, keeps the current one.
		if (isCompile && currentScopeLayer != null) {
			RfNamedElement namedElement = currentScopeLayer.getNamedElement_2();
			if (namedElement instanceof RfPackage) {
				this.determinant = ((RfPackage) namedElement).getDeterminant(currentScopeLayer.getLexicalScope(RfScopeDefElement.class));
			} else if (namedElement instanceof RfStruct && ((RfStruct) namedElement).getStructKind() == StructKind.COMPONENT) {
				this.determinant = ((RfStruct) namedElement).getDeterminant(currentScopeLayer.getLexicalScope(RfScopeDefElement.class));
			}
		}
	}

	/**
	 * Starts the evaluation on the activity descriptor of the action.
	 */
	public final void addActivityDescriptors(AST _t, ActionInstance actionInstance, boolean isSelectBranch) {
		// A null tree is a no-op and recognition errors are only logged, so a bad descriptor never
		// propagates to the caller.
		try { // for error handling
			if (_t == null)
				return;

			internalAddActivityDescriptors(_t, actionInstance, isSelectBranch);
		} catch (RecognitionException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public void setVariablePrefix(List<Expression.Id> variablePrefix) {
		this.variablePrefix = variablePrefix;
	}


	/**
	 * Starts the evaluation of the constraint descriptor of the action.
	 */
	public final void addConstraintDescriptors(AST _t, ActionInstance actionInstance, boolean isSelectBranch) {
		try { // for error handling
			if (_t == null)
				return;

			// The prefix is read from the scheduling instance before actionInstance is replaced by
			// its parent, which then receives the constraints. The prefix stays in the field after
			// this call returns.
			if (actionInstance instanceof ISchedulingInstance) {
				// remember the prefix path for constraints
				variablePrefix = actionInstance.getConstraintsVarPathPrefix();
				actionInstance = actionInstance.getParentActionInstance();
			}

			internalAddConstraintDescriptors(_t, actionInstance, isSelectBranch);
		} catch (RecognitionException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Starts the evaluation of an inline constraint. It is separated from the regular evaluation of the model.
	 */
	public final void addInlineConstraintDescriptors(AST _t, ActionInstance actionInstance) {
		try { // for error handling
			if (_t == null)
				return;

			// Inline constraints are built directly from the block and handed to the solver,
			// bypassing internalAddConstraintDescriptors.
			Expression expr = constraint_item_block_cd(_t, actionInstance, false, false);

			solver.addConstraintDescriptor(actionInstance, null, expr, true);

		} catch (RecognitionException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}


	/**
	 * Adds the information about the uninit action handles of the activity.
	 */
	public final void addUninitActionHandles(AST _t, ActionInstance actionInstance) {
		try { // for error handling
			if (_t == null)
				return;
			// This is the same walk as checkUninitActionHandles; the true flag selects
			// registration, while false selects checking.
			activity_label_stmt_un(_t, actionInstance, true);
		} catch (RecognitionException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}


	/**
	 * Checks the uninitialized action handles from within the activity.
	 */
	public final void checkUninitActionHandles(AST _t, ActionInstance actionInstance) {
		try { // for error handling
			if (_t == null)
				return;
			activity_label_stmt_un(_t, actionInstance, false);
		} catch (RecognitionException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Temporarily changes the type of the first child of an expression node so that it can be walked as an expression;
	 * the original type is restored afterwards.
	 *
	 * @return the expression generated
	 */
	public final Expression getExpression(AST _t) {
		if (_t == null) {
			return null;
		}

		AST restoreAST = null;
		try {
			// Only this exact shape is retagged: a type 183 node whose first child is type 201.
			// Every other node is walked unchanged.
			if (_t.getType() == DATA_TYPE) {
				AST _fc = _t.getFirstChild();
				if (_fc != null && _fc.getType() == TYPE_IDENTIFIER) {
					restoreAST = _fc;

					// The first child of a type 183 node is retagged from 201 to 204 only while
					// expression_cd runs, so the walker accepts it. The finally block puts 201
					// back even when the walk throws, so the shared tree is never left altered.
					_fc.setType(204);
					return expression_cd(_fc);
				}
			}
			return expression_cd(_t);
		} catch (RecognitionException ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		} finally {
			// This runs on every exit path, including the early return inside the try.
			if (restoreAST != null)
				restoreAST.setType(201);
		}
	}

	/**
	 * A safe getter for the named element of the provided scope element.
	 *
	 * @return the <code>namedElement</code> field of the provided parameter if it is not null. Otherwise returns <code>null</code>.
	 */
	private RfNamedElement getNamedElement(RfDefElement scopeLayer) {
		if (scopeLayer == null) {
			return null;
		}

		return scopeLayer.getNamedElement_2();
	}

	/**
	 * A safe utility method, used as shortcut to get the enclosing scope of the provided scopeLayer.
	 *
	 * @return the enclosing scope of the named element of the provided scopeLayer, if scopeLayer is not <code>null</code> and if it's named element is not null.
	 *         Otherwise returns <code>null</code>.
	 */
	private <T extends IRfScopeElement> T getEnclosingScope(RfDefElement scopeLayer, Class<T> clazz) {
		if (scopeLayer == null || scopeLayer.getNamedElement_2() == null) {
			return null;
		}

		return scopeLayer.getNamedElement_2().getEnclosingScope(clazz);
	}

	/**
	 * Reports the action handle to the solver as traversed, unless it is an uninitialized action handle.
	 */
	public void addTraversedActionHandle(RfField rfActionHandle, int line, ParserPath parserPath) {
		// Uninitialized handles are never reported, so they never enter the solver's traversed
		// list.
		if (isUninitActionHandle(rfActionHandle)) {
			return;
		}

		solver.reportAlreadyTraversed(rfActionHandle, line, parserPath);
	}

	/**
	 * Removes actionHandle from the traversed list.
	 */
	public void removeTraversedActionHandle(RfField rfActionHandle) {
		solver.removeTraversedActionHandle(rfActionHandle);
	}


	/**
	 * Returns true if the given rfActionHandle is an uninitialised action handle.
	 */
	public boolean isUninitActionHandle(RfNamedElement rfActionHandle) {
		// Only action-handle fields are passed to the solver. Any other element, or null, counts
		// as initialized.
		if (rfActionHandle instanceof RfField && ((RfField) rfActionHandle).isActionHandle()) {
			return solver.isUninitActionHandle(rfActionHandle);
		}

		return false;
	}


	/**
	 * Builds the expression of a data instantiation value, starting with an empty variable path.
	 */
	public final Expression data_instantiation_value(AST _t) throws RecognitionException {
		// A fresh list is created per call, so no path list is shared between walks.
		return data_instantiation_value(_t, new ArrayList<>());
	}

	/**
	 * This constructor sets only the token names. Project, path, solver and symbol-call context
	 * stay null, and isCompile stays false.
	 */
	public ModelWalker() {
		tokenNames = _tokenNames;
	}

	public final void reparse_template_instance(AST _t) throws RecognitionException {

		AST reparse_template_instance_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		// isReparse is raised before the try and cleared in the finally, so it is false again
		// after this call whether or not the declaration parsed. While it is set, the declaration
		// rules still update the scope layer but skip the template check, so compilation stays on
		// inside templates.
		isReparse = true;
		finalRunnable = new Runnable() {
			@Override
			public void run() {
				isReparse = false;
			}
		};

		try { // for error handling
			// A null tree is mapped to ASTNULL so getType can be called. Its type matches no case
			// and ends in a no-viable-alternative error.
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_action: {
					action_declaration(_t);
					_t = _retTree;
					break;
				}
				case EXTEND_ACTION:
				case EXTEND_COMPONENT:
				case EXTEND_ENUM:
				case EXTEND_STRUCT: {
					extend_stmt(_t);
					_t = _retTree;
					break;
				}
				case STRUCT_DECLARATION: {
					struct_declaration(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_component: {
					component_declaration(_t);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void action_declaration(AST _t) throws RecognitionException {

		AST action_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		AST ac = null;
		AST id = null;
		Runnable finalRunnable = null;
		boolean prevIsCompile = isCompile;
		RfDefElement enclosingScopeLayer = currentScopeLayer;
		// The restorer is only built outside guessing mode. During a syntactic predicate no rule
		// action changes state, so there is nothing to undo.
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					ModelWalker.this.currentScopeLayer = enclosingScopeLayer;
					ModelWalker.this.isCompile = prevIsCompile;
				}
			};
		}

		try { // for error handling
			AST declarationNode = _t;
			ac = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_action);
			_t = _t.getFirstChild();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_abstract: {
					match(_t, LITERAL_abstract);
					_t = _t.getNextSibling();
					break;
				}
				// These types are lookahead for the identifier when the optional leading token is
				// absent. Anything else is a syntax error.
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			if (inputState.guessing() == 0) {

				try {
					if (isCompile && !isReparse) {
						setCurrentScopeLayer(ac);
						// isCompile only ever goes from true to false here. Once a template is
						// entered, every nested declaration is walked with compilation off until
						// the finally block restores the saved flag.
						RfStruct rfAction = getTransientResult(RfStruct.class, id);

						// switch off the compilation for templates
						isCompile &= !rfAction.isTemplateStuct();
					} else if (isCompile && isReparse) {
						setCurrentScopeLayer(ac);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case PARAMETER_LIST: {
					template_param_decl_list(_t);
					_t = _retTree;
					break;
				}
				// These types may follow when no template parameter list is present. 249 is among
				// them because a super spec may come next.
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_activity:
				case LITERAL_constraint:
				case LITERAL_covergroup:
				case LITERAL_override:
				case LITERAL_symbol:
				case COMPILE_IF_ACTION:
				case COMPILE_ASSERT:
				case ATTR_GROUP:
				case ATTR_FIELD:
				case FLOW_REF_FIELD:
				case RESOURCE_REF_FIELD:
				case ACTIVITY_DATA_FIELD:
				case STATIC_CONST_FIELD_DECLARATION:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case EXEC_BLOCK:
				case EXEC_BLOCK_TARGET_CODE:
				case EXEC_BLOCK_TARGET_FILE:
				case COVERGROUP_TYPE_INSTANTIATION:
				case INLINE_COVERGROUP:
				case COLON: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case COLON: {
					super_spec(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_activity:
				case LITERAL_constraint:
				case LITERAL_covergroup:
				case LITERAL_override:
				case LITERAL_symbol:
				case COMPILE_IF_ACTION:
				case COMPILE_ASSERT:
				case ATTR_GROUP:
				case ATTR_FIELD:
				case FLOW_REF_FIELD:
				case RESOURCE_REF_FIELD:
				case ACTIVITY_DATA_FIELD:
				case STATIC_CONST_FIELD_DECLARATION:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case EXEC_BLOCK:
				case EXEC_BLOCK_TARGET_CODE:
				case EXEC_BLOCK_TARGET_FILE:
				case COVERGROUP_TYPE_INSTANTIATION:
				case INLINE_COVERGROUP: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
			{
				// Body items are consumed while the next type is in _tokenSet_0. The first type
				// outside the set ends the body.
				do {
					if (_t == null)
						_t = ASTNULL;
					if (_tokenSet_0.member(_t.getType())) {
						action_body_item(_t);
						_t = _retTree;
					} else {
						break;
					}

				} while (true);
			}
			// Jumping back to the declaration node makes the result its next sibling, however many
			// children the body consumed. The caller continues from that sibling.
			_t = declarationNode;
			_t = _t.getNextSibling();
		} catch (RecognitionException ex) {
			// Outside guessing, the error is logged and the walk resumes at the next sibling.
			// During guessing it is rethrown so the enclosing predicate fails instead.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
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

	public final void struct_declaration(AST _t) throws RecognitionException {

		AST struct_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		AST st = null;
		AST id = null;
		Runnable finalRunnable = null;
		boolean prevIsCompile = isCompile;
		RfDefElement enclosingScopeLayer = currentScopeLayer;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					ModelWalker.this.currentScopeLayer = enclosingScopeLayer;
					ModelWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		try { // for error handling
			AST declarationNode = _t;
			st = _t == ASTNULL ? null : _t;
			match(_t, STRUCT_DECLARATION);
			_t = _t.getFirstChild();
			struct_kind(_t);
			_t = _retTree;
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {
				try {
					if (isCompile && !isReparse) {

						setCurrentScopeLayer(st);
						RfStruct rfStruct = getTransientResult(RfStruct.class, id);

						// switch off the compilation for templates
						isCompile &= !rfStruct.isTemplateStuct();
					} else if (isCompile && isReparse) {
						setCurrentScopeLayer(st);
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case PARAMETER_LIST: {
					template_param_decl_list(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_constraint:
				case LITERAL_covergroup:
				case LITERAL_typedef:
				case COMPILE_IF_STRUCT:
				case COMPILE_ASSERT:
				case ATTR_GROUP:
				case ATTR_FIELD:
				case STATIC_CONST_FIELD_DECLARATION:
				case EXEC_BLOCK:
				case EXEC_BLOCK_TARGET_CODE:
				case EXEC_BLOCK_TARGET_FILE:
				case FUNCTION_DECLARATION_PROTOTYPE:
				case FUNCTION_DECLARATION:
				case COVERGROUP_TYPE_INSTANTIATION:
				case INLINE_COVERGROUP:
				case COLON: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case COLON: {
					super_spec(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_constraint:
				case LITERAL_covergroup:
				case LITERAL_typedef:
				case COMPILE_IF_STRUCT:
				case COMPILE_ASSERT:
				case ATTR_GROUP:
				case ATTR_FIELD:
				case STATIC_CONST_FIELD_DECLARATION:
				case EXEC_BLOCK:
				case EXEC_BLOCK_TARGET_CODE:
				case EXEC_BLOCK_TARGET_FILE:
				case FUNCTION_DECLARATION_PROTOTYPE:
				case FUNCTION_DECLARATION:
				case COVERGROUP_TYPE_INSTANTIATION:
				case INLINE_COVERGROUP: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
			{
				do {
					if (_t == null)
						_t = ASTNULL;
					if (_tokenSet_1.member(_t.getType())) {
						struct_body_item(_t);
						_t = _retTree;
					} else {
						break;
					}

				} while (true);
			}
			_t = declarationNode;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void component_declaration(AST _t) throws RecognitionException {

		AST component_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		AST cp = null;
		AST id = null;
		Runnable finalRunnable = null;
		boolean prevIsCompile = isCompile;

		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					// Leaving a component always resets the determinant to the main one, not to
					// the value in force before. currentScopeLayer is left as the component set
					// it.
					ModelWalker.this.determinant = RfPackage.MAIN_DETERMINANT;
					ModelWalker.this.isCompile = prevIsCompile;
				}
			};
		}

		try { // for error handling
			AST declarationNode = _t;
			cp = _t == ASTNULL ? null : _t;
			match(_t, LITERAL_component);
			_t = _t.getFirstChild();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_pure: {
					match(_t, LITERAL_pure);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;

			if (inputState.guessing() == 0) {

				try {
					if (isCompile && !isReparse) {

						setCurrentScopeLayer(cp);
						// The determinant is derived from the scope layer set on the previous
						// line, so these two calls must stay in this order.
						setCurrentDeterminant();

						RfStruct rfComponent = getTransientResult(RfStruct.class, id);

						// switch off the compilation for templates
						isCompile &= !rfComponent.isTemplateStuct();
					} else if (isCompile && isReparse) {
						setCurrentScopeLayer(cp);
						setCurrentDeterminant();
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case PARAMETER_LIST: {
					template_param_decl_list(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_action:
				case LITERAL_bind:
				case LITERAL_component:
				case LITERAL_covergroup:
				case LITERAL_enum:
				case LITERAL_export:
				case LITERAL_override:
				case LITERAL_package:
				case LITERAL_pool:
				case LITERAL_typedef:
				case COMPILE_IF_PACKAGE:
				case COMPILE_IF_COMPONENT:
				case COMPILE_ASSERT:
				case STRUCT_DECLARATION:
				case ATTR_GROUP:
				case CONST_FIELD_DECLARATION:
				case STATIC_CONST_FIELD_DECLARATION:
				case EXTEND_ACTION:
				case EXTEND_COMPONENT:
				case EXTEND_ENUM:
				case EXTEND_STRUCT:
				case EXEC_BLOCK:
				case EXEC_BLOCK_TARGET_CODE:
				case EXEC_BLOCK_TARGET_FILE:
				case IMPORT_PACKAGE:
				case IMPORT_CLASS_DECLARATION:
				case IMPORT_FUNCTION:
				case TARGET_TEMPLATE_FUNCTION:
				case FUNCTION_DECLARATION_PROTOTYPE:
				case FUNCTION_DECLARATION:
				case COMPONENT_DATA_DECLARATION:
				case COLON: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case COLON: {
					super_spec(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_action:
				case LITERAL_bind:
				case LITERAL_component:
				case LITERAL_covergroup:
				case LITERAL_enum:
				case LITERAL_export:
				case LITERAL_override:
				case LITERAL_package:
				case LITERAL_pool:
				case LITERAL_typedef:
				case COMPILE_IF_PACKAGE:
				case COMPILE_IF_COMPONENT:
				case COMPILE_ASSERT:
				case STRUCT_DECLARATION:
				case ATTR_GROUP:
				case CONST_FIELD_DECLARATION:
				case STATIC_CONST_FIELD_DECLARATION:
				case EXTEND_ACTION:
				case EXTEND_COMPONENT:
				case EXTEND_ENUM:
				case EXTEND_STRUCT:
				case EXEC_BLOCK:
				case EXEC_BLOCK_TARGET_CODE:
				case EXEC_BLOCK_TARGET_FILE:
				case IMPORT_PACKAGE:
				case IMPORT_CLASS_DECLARATION:
				case IMPORT_FUNCTION:
				case TARGET_TEMPLATE_FUNCTION:
				case FUNCTION_DECLARATION_PROTOTYPE:
				case FUNCTION_DECLARATION:
				case COMPONENT_DATA_DECLARATION: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
			{
				do {
					if (_t == null)
						_t = ASTNULL;
					if (_tokenSet_2.member(_t.getType())) {
						component_body_item(_t);
						_t = _retTree;
					} else {
						break;
					}

				} while (true);
			}
			_t = declarationNode;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks a package node: one or more identifiers, then any number of body items. Afterwards,
	 * even if the walk fails, the determinant is reset to RfPackage.MAIN_DETERMINANT, whatever its
	 * value was on entry.
	 */
	public final void package_declaration(AST _t) throws RecognitionException {
		
		AST p = null;
		
		Runnable finalRunnable = null;
		// The reset is only armed outside guessing, because during guessing setCurrentDeterminant
		// never runs.
		if (inputState.guessing() == 0) {
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					ModelWalker.this.determinant = RfPackage.MAIN_DETERMINANT;
				}
			};
		}
		
		try {      // for error handling
			AST __t5 = _t;
			p = _t==ASTNULL ? null :_t;
			match(_t,LITERAL_package);
			_t = _t.getFirstChild();
			{
			// Counts identifiers so that a package node with none fails with a
			// no-viable-alternative error instead of yielding an unnamed package.
			int _cnt7=0;
			_loop7:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_3.member(_t.getType()))) {
					package_identifier(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt7>=1 ) { break _loop7; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt7++;
			} while (true);
			}
			
			// The scope layer and determinant are set after every identifier is matched but before
			// any body item. This lets nested items resolve against this package.
			if (inputState.guessing() == 0) {
				try {
					
					// p is the package node itself, not one of its identifier children.
					setCurrentScopeLayer(p);
					setCurrentDeterminant();
					
				} catch (Exception ex) {
					userExceptionHandler(ex); 
				}
				
			}
			
			{
			_loop9:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_4.member(_t.getType()))) {
					package_body_item(_t);
					_t = _retTree;
				}
				else {
					break _loop9;
				}
				
			} while (true);
			}
			// Step back to the subtree root and move to its next sibling, so the caller continues
			// after the whole package.
			_t = __t5;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside guessing, an error is reported and the walk skips to the next sibling.
			// Inside guessing it is rethrown so that the guess fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		}
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void package_identifier(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			identifier(_t);
			_t = _retTree;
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void package_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IMPORT_PACKAGE:
			{
				import_stmt(_t);
				_t = _retTree;
				break;
			}
			case IMPORT_CLASS_DECLARATION:
			{
				import_class_decl(_t);
				_t = _retTree;
				break;
			}
			case IMPORT_FUNCTION:
			{
				import_function(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_package:
			{
				package_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_action:
			{
				action_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_component:
			{
				component_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_enum:
			{
				enum_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_covergroup:
			{
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case STRUCT_DECLARATION:
			{
				struct_declaration(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			{
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_export:
			{
				export_action(_t);
				_t = _retTree;
				break;
			}
			case TARGET_TEMPLATE_FUNCTION:
			{
				target_template_function(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_ASSERT:
			{
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_typedef:
			{
				typedef_declaration(_t);
				_t = _retTree;
				break;
			}
			case CONST_FIELD_DECLARATION:
			{
				const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case STATIC_CONST_FIELD_DECLARATION:
			{
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case EXTEND_ACTION:
			case EXTEND_COMPONENT:
			case EXTEND_ENUM:
			case EXTEND_STRUCT:
			{
				extend_stmt(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_PACKAGE:
			{
				package_body_compile_if(_t);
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Returns the model element recorded for the matched identifier node. Returns null during
	 * guessing, or when looking up the result raised an exception that the user handler absorbed.
	 */
	public final RfNamedElement  identifier(AST _t) throws RecognitionException {
		RfNamedElement identifier_r = null;
		
		Runnable finalRunnable = null;
		AST i;
		// The node is captured before matching, because match advances _t past it.
		i = (_t == ASTNULL) ? null : _t;
		try {      // for error handling
			// At the end of a child list _t is null. Mapping it to ASTNULL lets getType() run and
			// reach the default branch.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_body:
			{
				match(_t,LITERAL_body);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_declaration:
			{
				match(_t,LITERAL_declaration);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_header:
			{
				match(_t,LITERAL_header);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_init:
			{
				match(_t,LITERAL_init);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_init_up:
			{
				match(_t,LITERAL_init_up);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_init_down:
			{
				match(_t,LITERAL_init_down);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_post_activity:
			{
				match(_t,LITERAL_post_activity);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_post_solve:
			{
				match(_t,LITERAL_post_solve);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_pre_solve:
			{
				match(_t,LITERAL_pre_solve);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_run_end:
			{
				match(_t,LITERAL_run_end);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_run_start:
			{
				match(_t,LITERAL_run_start);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_array:
			{
				match(_t,LITERAL_array);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_list:
			{
				match(_t,LITERAL_list);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_map:
			{
				match(_t,LITERAL_map);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_set:
			{
				match(_t,LITERAL_set);
				_t = _t.getNextSibling();
				break;
			}
			case ID:
			{
				match(_t,ID);
				_t = _t.getNextSibling();
				break;
			}
			case ESCAPED_ID:
			{
				match(_t,ESCAPED_ID);
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			if ( inputState.guessing()==0 ) {
				try {
					
					identifier_r = getTransientResult(RfNamedElement.class, i);
					
				} catch (Exception ex) {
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
		return identifier_r;
	}
	
	/**
	 * An empty parameter list is accepted; the loop simply ends.
	 */
	public final void template_param_decl_list(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			AST __t62 = _t;
			match(_t,PARAMETER_LIST);
			_t = _t.getFirstChild();
			{
			_loop64:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LITERAL_type||_t.getType()==DATA_TYPE)) {
					template_param_decl(_t);
					_t = _retTree;
				}
				else {
					break _loop64;
				}
				
			} while (true);
			}
			_t = __t62;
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Expects exactly one type identifier under the super-spec node.
	 */
	public final void super_spec(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			AST __t649 = _t;
			match(_t,COLON);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			_t = __t649;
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void action_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_override:
			{
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_activity:
			{
				activity_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_covergroup:
			{
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_constraint:
			{
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case ATTR_GROUP:
			{
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			{
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case FLOW_REF_FIELD:
			{
				flow_ref_field(_t);
				_t = _retTree;
				break;
			}
			case RESOURCE_REF_FIELD:
			{
				resource_ref_field(_t);
				_t = _retTree;
				break;
			}
			case ACTIVITY_DATA_FIELD:
			{
				activity_data_field(_t);
				_t = _retTree;
				break;
			}
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP:
			{
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case ATTR_FIELD:
			{
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case STATIC_CONST_FIELD_DECLARATION:
			{
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_symbol:
			{
				symbol_declaration(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_ACTION:
			{
				action_body_compile_if(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_ASSERT:
			{
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			{
				// No enclosing context is passed for scheduling constraints that appear directly
				// in an action body.
				action_scheduling_constraint_cd(_t,null);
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * The first group of token types is delegated to package_body_item. It has to match that
	 * method's cases exactly, or a listed type would fail there with no viable alternative.
	 */
	public final void component_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_action:
			case LITERAL_component:
			case LITERAL_covergroup:
			case LITERAL_enum:
			case LITERAL_export:
			case LITERAL_package:
			case LITERAL_typedef:
			case COMPILE_IF_PACKAGE:
			case COMPILE_ASSERT:
			case STRUCT_DECLARATION:
			case CONST_FIELD_DECLARATION:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXTEND_ACTION:
			case EXTEND_COMPONENT:
			case EXTEND_ENUM:
			case EXTEND_STRUCT:
			case IMPORT_PACKAGE:
			case IMPORT_CLASS_DECLARATION:
			case IMPORT_FUNCTION:
			case TARGET_TEMPLATE_FUNCTION:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			{
				package_body_item(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_bind:
			{
				object_bind_stmt(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_pool:
			{
				component_pool_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_override:
			{
				overrides_declaration(_t);
				_t = _retTree;
				break;
			}
			case COMPONENT_DATA_DECLARATION:
			{
				component_data_declaration(_t);
				_t = _retTree;
				break;
			}
			case ATTR_GROUP:
			{
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			{
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_COMPONENT:
			{
				component_body_compile_if(_t);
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * A struct kind is either an object kind, for four token types, or a single plain token.
	 */
	public final void struct_kind(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_buffer:
			case LITERAL_resource:
			case LITERAL_state:
			case LITERAL_stream:
			{
				object_kind(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_struct:
			{
				match(_t,LITERAL_struct);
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
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	public final void struct_body_item(AST _t) throws RecognitionException {
		
		Runnable finalRunnable = null;
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case FUNCTION_DECLARATION_PROTOTYPE:
			case FUNCTION_DECLARATION:
			{
				function_decl(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_ASSERT:
			{
				compile_assert_stmt(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_typedef:
			{
				typedef_declaration(_t);
				_t = _retTree;
				break;
			}
			case ATTR_GROUP:
			{
				attr_group(_t);
				_t = _retTree;
				break;
			}
			case ATTR_FIELD:
			{
				attr_field(_t);
				_t = _retTree;
				break;
			}
			case STATIC_CONST_FIELD_DECLARATION:
			{
				static_const_field_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_constraint:
			{
				constraint_declaration(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_covergroup:
			{
				covergroup_declaration(_t);
				_t = _retTree;
				break;
			}
			case COVERGROUP_TYPE_INSTANTIATION:
			case INLINE_COVERGROUP:
			{
				covergroup_instantiation(_t);
				_t = _retTree;
				break;
			}
			case EXEC_BLOCK:
			case EXEC_BLOCK_TARGET_CODE:
			case EXEC_BLOCK_TARGET_FILE:
			{
				exec_block_stmt(_t);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_STRUCT:
			{
				struct_body_compile_if(_t);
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
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one of four extension forms. Each form names the extended type and then walks the body
	 * items that fit its kind. The scope layer, determinant and isCompile saved here are restored
	 * when the extension is left, including after a recognition error.
	 */
	public final void extend_stmt(AST _t) throws RecognitionException {
		
		AST e1 = null;
		AST e2 = null;
		AST e3 = null;
		AST e4 = null;
		
		final boolean prevIsCompile = isCompile;
		final RfDefElement enclosingScopeLayer = currentScopeLayer;
		final Determinant prevDeterminant = determinant;
		
		Runnable finalRunnable = null;
		// Nothing is restored during guessing, because no action that changes the state runs then.
		if (inputState.guessing() == 0) {
			// restore the enclosing walk state once the extension is left
			finalRunnable = new Runnable() {
				@Override
				public void run() {
					ModelWalker.this.currentScopeLayer = enclosingScopeLayer;
					ModelWalker.this.determinant = prevDeterminant;
					ModelWalker.this.isCompile = prevIsCompile;
				}
			};
		}
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case EXTEND_STRUCT:
			{
				AST __t651 = _t;
				e2 = _t==ASTNULL ? null :_t;
				match(_t,EXTEND_STRUCT);
				_t = _t.getFirstChild();
				
				struct_kind(_t);
				_t = _retTree;
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// Once isCompile has been cleared by an enclosing template, nested
						// extensions set up no scope layers until the saved value is restored.
						if (isCompile) {
							setCurrentScopeLayer(e2);
							// If the named element is not an RfStruct, the cast throws inside this
							// try. The user handler receives it, and isCompile keeps its value
							// even though the scope layer has already moved.
							RfStruct rfStruct = (RfStruct)currentScopeLayer.getNamedElement();
							// The &= can only clear the flag, never set it again. Everything under
							// a template struct is walked without scope setup.
							isCompile &= !rfStruct.isTemplateStuct();
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop652:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						struct_body_item(_t);
						_t = _retTree;
					}
					else {
						break _loop652;
					}
					
				} while (true);
				}
				_t = __t651;
				_t = _t.getNextSibling();
				break;
			}
			case EXTEND_ACTION:
			{
				AST __t653 = _t;
				e3 = _t==ASTNULL ? null :_t;
				match(_t,EXTEND_ACTION);
				_t = _t.getFirstChild();
				
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// This form also expects an RfStruct element and uses the same template
						// check as the struct form.
						if (isCompile) {
							setCurrentScopeLayer(e3);
							RfStruct rfAction = (RfStruct)currentScopeLayer.getNamedElement();
							isCompile &= !rfAction.isTemplateStuct();
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop654:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						action_body_item(_t);
						_t = _retTree;
					}
					else {
						break _loop654;
					}
					
				} while (true);
				}
				_t = __t653;
				_t = _t.getNextSibling();
				break;
			}
			case EXTEND_COMPONENT:
			{
				AST __t655 = _t;
				e1 = _t==ASTNULL ? null :_t;
				match(_t,EXTEND_COMPONENT);
				_t = _t.getFirstChild();
				
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// Among the four forms only this one updates the determinant. It must
						// follow setCurrentScopeLayer, which it depends on.
						if (isCompile) {
							setCurrentScopeLayer(e1);
							setCurrentDeterminant();
							RfStruct rfComponent = (RfStruct)currentScopeLayer.getNamedElement();
							isCompile &= !rfComponent.isTemplateStuct();
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop656:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						component_body_item(_t);
						_t = _retTree;
					}
					else {
						break _loop656;
					}
					
				} while (true);
				}
				_t = __t655;
				_t = _t.getNextSibling();
				break;
			}
			case EXTEND_ENUM:
			{
				AST __t657 = _t;
				e4 = _t==ASTNULL ? null :_t;
				match(_t,EXTEND_ENUM);
				_t = _t.getFirstChild();
				
				type_identifier(_t);
				_t = _retTree;
				
				if (inputState.guessing() == 0) {
					try {
						
						// This form changes only the scope layer. It does no template check and
						// leaves isCompile as it is.
						if (isCompile) {
							setCurrentScopeLayer(e4);
						}
						
					} catch (Exception ex) {
						userExceptionHandler(ex); 
					}
					
				}
				{
				_loop658:
				do {
					if (_t==null) _t=ASTNULL;
					// The body of this form may contain only enum items. Any other child ends the
					// loop and is left unwalked.
					if ((_t.getType()==ENUM_ITEM)) {
						enum_item(_t);
						_t = _retTree;
					}
					else {
						break _loop658;
					}
					
				} while (true);
				}
				_t = __t657;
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
		finally { 
			if (finalRunnable != null)
				finalRunnable.run();
		}
		_retTree = _t;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());

  /**
   * Walks a type_identifier subtree (parser must be on ID_REF node) and returns a reference to the RfElement it represents (or null)
   */
  public final RfNamedElement type_identifier(AST _t)
      throws RecognitionException {

    RfNamedElement result = null;

    Runnable finalRunnable = null;

    AST startingAst = null;

    AST treeRoot = _t;

    try {      // for error handling
      startingAst = _t == ASTNULL ? null : _t;

      match(_t,TYPE_IDENTIFIER);
      _t = _t.getFirstChild();
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        // Element tokens are not consumed here; type_identifier_elem matches them.
        case LITERAL_body:
        case LITERAL_declaration:
        case LITERAL_header:
        case LITERAL_init:
        case LITERAL_init_up:
        case LITERAL_init_down:
        case LITERAL_post_activity:
        case LITERAL_post_solve:
        case LITERAL_pre_solve:
        case LITERAL_run_end:
        case LITERAL_run_start:
        case LITERAL_array:
        case LITERAL_list:
        case LITERAL_map:
        case LITERAL_set:
        case ID:
        case ESCAPED_ID:
        {
          break;
        }
        case COLON_COLON:
        {
          // An optional leading 229 token is consumed before the first element; further elements
          // must each be preceded by 229.
          match(_t,COLON_COLON);
          _t = _t.getNextSibling();
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
      }
      type_identifier_elem(_t);
      _t = _retTree;
      {
        _loop371:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==COLON_COLON)) {
            match(_t,COLON_COLON);
            _t = _t.getNextSibling();
            type_identifier_elem(_t);
            _t = _retTree;
          } else {
            break _loop371;
          }

        } while (true);
      }
      // Rewinding to the root and stepping to its sibling makes the caller resume after the whole
      // subtree, however far the children were walked.
      _t = treeRoot;
      _t = _t.getNextSibling();
      if ( inputState.guessing()==0 ) {
        try {
          // The resolved element is looked up by the root node captured before matching, then
          // unwrapped. It stays null while guessing or when the lookup throws.
          result = SemanticUtils.unwrap(getTransientResult(RfNamedElement.class, startingAst), true, false);
        }catch (Exception ex) {
          // Exceptions from semantic actions are handed to userExceptionHandler so they do not
          // abort the walk.
          userExceptionHandler(ex);
        }
      }
    }
    catch (RecognitionException ex) {
      // Outside guessing a mismatch is reported and the walk skips to the next sibling. During
      // guessing it is rethrown so the predicate fails.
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
    return result;
  }


  public final void enum_item(AST _t) throws RecognitionException {

    Runnable finalRunnable = null;

    try {      // for error handling
      AST treeRoot = _t;
      match(_t,ENUM_ITEM);
      _t = _t.getFirstChild();
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        // With no value child, only the identifier is walked.
        case NULL_TREE_LOOKAHEAD:
        {
          break;
        }
        case EQUAL:
        {
          enum_item_value(_t);
          _t = _retTree;
          break;
        }
        default:
        {
          throw getNoViableAltException(_t);
        }
      }
      _t = treeRoot;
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

  public final Expression.Hid component_path(AST _t) throws RecognitionException {
    Expression.Hid result = null;

    Runnable finalRunnable = null;

    List<Expression.Id> ids= new ArrayList<Expression.Id>();

    // result is built only while compiling; otherwise this method returns null. The Hid is given
    // the ids list before the loop fills it.
    if(isCompile){
      LineInfo lineInfo = getLineInfo(_t);
      result= new Expression.Hid(ids, lineInfo.line, parserPath);
    }

    try {      // for error handling
      AST treeRoot = _t;
      match(_t,COMPONENT_PATH);
      _t = _t.getFirstChild();
      {
        _loop177:
        do {
          if (_t==null) _t=ASTNULL;
          // Path elements are read as long as the next child's type is in _tokenSet_3.
          if ((_tokenSet_3.member(_t.getType()))) {
            component_path_id_elem(_t,ids);
            _t = _retTree;
          } else {
            break _loop177;
          }

        } while (true);
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        case STAR:
        {
          match(_t,STAR);
          _t = _t.getNextSibling();
          if ( inputState.guessing()==0 ) {
            try{
              // A trailing 256 child adds the ANY_FIELD id, placed after all path elements.
              if(isCompile)
                ids.add(new Expression.Id(RfField.ANY_FIELD));
            }catch(Exception ex){
              userExceptionHandler(ex);
            }
          }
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
      _t = treeRoot;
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
    return result;
  }

  public final void component_path_id_elem(AST _t,
                                           List<Expression.Id> ids) throws RecognitionException {

    Runnable finalRunnable = null;

    RfNamedElement rfNamedElement=null;
    Expression select=null;

    try {      // for error handling
      rfNamedElement = identifier(_t);
      _t = _retTree;
      if ( inputState.guessing()==0 ) {
        try{
          if(isCompile){
            if(rfNamedElement instanceof RfField)
              ids.add(new Expression.Id((RfField)rfNamedElement, select));
            else if(rfNamedElement instanceof RfStruct){
              // a struct in a path is wrapped so it can be used as a field
              RfField rfField= new RfFieldWrapper(rfNamedElement);
              ids.add(new Expression.Id(rfField, select));
            }
          }
        }catch(Exception ex){
          userExceptionHandler(ex);
        }
      }
      {
        _loop181:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_t.getType()==SELECT_LIST_ITEM)) {
            select=select_list_item_cd(_t);
            _t = _retTree;
            if ( inputState.guessing()==0 ) {
              try{
                if(isCompile){
                  Expression.Id last=Utils.last(ids);
                  // A select attaches to the last id unless that id already has one or is an
                  // iterator field. Then it becomes a new id with a null field, so a[1][2] yields
                  // two ids.
                  if(last.hasSelect() || (last.getRfField() instanceof RfField.RfIteratorField))
                    ids.add(new Expression.Id(null, select));
                  else
                    last.setSelect(select);
                }
              }catch(Exception ex){
                userExceptionHandler(ex);
              }
            }
          } else {
            break _loop181;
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
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
  }

  public final Expression select_list_item_cd(AST _t) throws RecognitionException {
    Expression result=null;

    Runnable finalRunnable = null;

    try {      // for error handling
      AST treeRoot = _t;
      match(_t,SELECT_LIST_ITEM);
      _t = _t.getFirstChild();
      result=expression_cd(_t);
      _t = _retTree;
      _t = treeRoot;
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
    return result;
  }

  public final void type_identifier_elem(AST _t) throws RecognitionException {

    Runnable finalRunnable = null;

    try {      // for error handling
      identifier(_t);
      _t = _retTree;
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        // Type 3 is the ANTLR 2 type of ASTNULL, used once the children run out. Here it and 229
        // mean no template parameter list follows.
        case NULL_TREE_LOOKAHEAD:
        case COLON_COLON:
        {
          break;
        }
        case PARAMETER_VALUES:
        {
          // The element is a run of siblings, not a subtree, so _retTree is left at the node after
          // it rather than rewound to a root.
          template_param_value_list(_t);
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
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
  }

  public final RfMethod  symbol_id(AST _t) throws RecognitionException {

    RfMethod result= null;

    Runnable finalRunnable = null;

    AST startingAst= null;

    try {      // for error handling
      startingAst = _t == ASTNULL ? null : _t;

      identifier(_t);
      _t = _retTree;
      if ( inputState.guessing()==0 ) {
        try {
          // The method is looked up by the identifier's first node. It stays null while guessing.
          result =  getTransientResult(RfMethod.class, startingAst);
        }catch (Exception ex) {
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
      if (finalRunnable != null) {
        finalRunnable.run();
      }
    }
    _retTree = _t;
    return result;
  }

  public final void package_body_compile_if(AST _t) throws RecognitionException {

    Runnable finalRunnable = null;
    AST startingAst= null;

    RfNamedElement transientResult = null;

    boolean prevIsCompile= isCompile;

    if ( inputState.guessing()==0 ) {
      // restore the enclosing compile state once this branch is walked
      finalRunnable = () -> isCompile = prevIsCompile;
    }

    try {      // for error handling
      AST treeRoot = _t;
      startingAst = _t == ASTNULL ? null : _t;

      match(_t,COMPILE_IF_PACKAGE);
      _t = _t.getFirstChild();
      if ( inputState.guessing()==0 ) {
        try{
          // Inside a non-compiled region isCompile stays false, so every nested item is skipped
          // whatever its condition says. startingAst is null when the walker sits on ASTNULL, and
          // no lookup is made then.
          if(isCompile && startingAst!=null){
            transientResult = getTransientResult(RfNamedElement.class, startingAst);
            isCompile= transientResult==SemanticUtils.IF_BRANCH_ACTIVE;
          }
        }catch(Exception ex){
          userExceptionHandler(ex);
        }
      }
      expression(_t);
      _t = _retTree;
      {
        _loop111:
        do {
          if (_t==null) _t=ASTNULL;
          if ((_tokenSet_4.member(_t.getType()))) {
            package_body_item(_t);
            _t = _retTree;
          } else {
            break _loop111;
          }

        } while (true);
      }
      if (_t==null) _t=ASTNULL;
      switch ( _t.getType()) {
        case NULL_TREE_LOOKAHEAD:
        {
          break;
        }
        case LITERAL_else:
        {
          match(_t,LITERAL_else);
          _t = _t.getNextSibling();
          if ( inputState.guessing()==0 ) {
            try{
              // The else branch is checked against the enclosing state, not the if-branch result.
              // If the enclosing region was not compiled, isCompile stays false here too.
              if(prevIsCompile)
                isCompile= transientResult==SemanticUtils.ELSE_BRANCH_ACTIVE;
            }catch(Exception ex){
              userExceptionHandler(ex);
            }
          }
          {
            _loop113:
            do {
              if (_t==null) _t=ASTNULL;
              if ((_tokenSet_4.member(_t.getType()))) {
                package_body_item(_t);
                _t = _retTree;
              } else {
                break _loop113;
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
      _t = treeRoot;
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

	public final void expression(AST _t) throws RecognitionException {
		
		AST expression_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			// A null child is swapped for ASTNULL so getType() can be called safely. ASTNULL then
			// fails every case except the explicit end-of-children one.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case HIERARCHICAL_ID:
			case STATIC_REF_PATH:
			case ID:
			case ESCAPED_ID:
			{
				ref_path(_t);
				_t = _retTree;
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
				AST treeRoot = _t;
				match(_t,LITERAL_in);
				_t = _t.getFirstChild();
				// The first child is always an expression. It is followed by either one more
				// expression or a run of range expressions.
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					expression(_t);
					_t = _retTree;
					break;
				}
				case RANGE_EXPR:
				{
					// one or more ranges
					int rangeCount = 0;
					// At least one range is required. Zero ranges throws, and the loop stops at
					// the first non-range after one or more.
					rangeLoop:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==RANGE_EXPR)) {
							range_expr(_t);
							_t = _retTree;
						}
						else {
							if ( rangeCount>=1 ) { break rangeLoop; } else {throw getNoViableAltException(_t);}
						}
						rangeCount++;
					} while (true);
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				// Children are walked from the first child. Walking resumes from the root's next
				// sibling, so the whole subtree counts as one step for the caller.
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_null:
			{
				match(_t,LITERAL_null);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_true:
			{
				match(_t,LITERAL_true);
				_t = _t.getNextSibling();
				break;
			}
			case CAST_EXPRESSION:
			{
				AST treeRoot = _t;
				match(_t,CAST_EXPRESSION);
				_t = _t.getFirstChild();
				casting_type(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case COMPILE_HAS_EXPR:
			{
				compile_has_expr(_t);
				_t = _retTree;
				break;
			}
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			{
				aggregate_literal(_t);
				_t = _retTree;
				break;
			}
			case SR:
			{
				AST treeRoot = _t;
				match(_t,SR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_PLUS:
			{
				AST treeRoot = _t;
				match(_t,UNARY_PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_MINUS:
			{
				AST treeRoot = _t;
				match(_t,UNARY_MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_LNOT:
			{
				AST treeRoot = _t;
				match(_t,UNARY_LNOT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_BNOT:
			{
				AST treeRoot = _t;
				match(_t,UNARY_BNOT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_BAND:
			{
				AST treeRoot = _t;
				match(_t,UNARY_BAND);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_BOR:
			{
				AST treeRoot = _t;
				match(_t,UNARY_BOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_BXOR:
			{
				AST treeRoot = _t;
				match(_t,UNARY_BXOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				string(_t);
				_t = _retTree;
				break;
			}
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			{
				number(_t);
				_t = _retTree;
				break;
			}
			case SL:
			{
				AST treeRoot = _t;
				match(_t,SL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case PLUS:
			{
				AST treeRoot = _t;
				match(_t,PLUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case MINUS:
			{
				AST treeRoot = _t;
				match(_t,MINUS);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case BAND:
			{
				AST treeRoot = _t;
				match(_t,BAND);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case BOR:
			{
				AST treeRoot = _t;
				match(_t,BOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case BXOR:
			{
				AST treeRoot = _t;
				match(_t,BXOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LAND:
			{
				AST treeRoot = _t;
				match(_t,LAND);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LOR:
			{
				AST treeRoot = _t;
				match(_t,LOR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case QUESTION:
			{
				AST treeRoot = _t;
				match(_t,QUESTION);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LT:
			{
				AST treeRoot = _t;
				match(_t,LT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case GT:
			{
				AST treeRoot = _t;
				match(_t,GT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LE:
			{
				AST treeRoot = _t;
				match(_t,LE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case GE:
			{
				AST treeRoot = _t;
				match(_t,GE);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case STAR:
			{
				AST treeRoot = _t;
				match(_t,STAR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case DIV:
			{
				AST treeRoot = _t;
				match(_t,DIV);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case MOD:
			{
				AST treeRoot = _t;
				match(_t,MOD);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case EQUAL_EQUAL:
			{
				AST treeRoot = _t;
				match(_t,EQUAL_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case NOT_EQUAL:
			{
				AST treeRoot = _t;
				match(_t,NOT_EQUAL);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
				_t = _t.getNextSibling();
				break;
			}
			case STAR_STAR:
			{
				AST treeRoot = _t;
				match(_t,STAR_STAR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				expression(_t);
				_t = _retTree;
				_t = treeRoot;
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
			// While guessing inside a syntactic predicate, the error is rethrown so the predicate
			// fails. Otherwise it is reported and one sibling is skipped so walking can go on.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		// Written on success and after recovery alike, so callers always advance.
		_retTree = _t;
	}
	
	public final void component_body_compile_if(AST _t) throws RecognitionException {
		
		AST component_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		
		// The restore hook is built only when not guessing. While guessing, isCompile is never
		// changed, so nothing needs restoring.
		Runnable finallyLogic = null;
		AST ifTree = null;
		// Captured before the if branch changes isCompile. It restores the outer state on exit and
		// decides whether the else branch is re-evaluated.
		final boolean prevIsCompile = isCompile;
		RfNamedElement ifCompileRule = null;
		
		if(inputState.guessing()==0) {
			finallyLogic = new Runnable() {
				@Override
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST treeRoot = _t;
			// The compile-if node itself is kept as the key for its stored branch result. It is
			// taken before match() moves _t to the first child.
			ifTree = _t==ASTNULL ? null : _t;
			match(_t,COMPILE_IF_COMPONENT);
			_t = _t.getFirstChild();
			if(inputState.guessing()==0) {
				try {
					// The branch result is looked up only when the enclosing region is active.
					// Otherwise ifCompileRule stays null and isCompile stays false for both
					// branches.
					if (isCompile && ifTree != null) {
						ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
						// The if branch is active only when the stored result is exactly
						// IF_BRANCH_ACTIVE. Any other result, including null, turns it off.
						isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			// The condition expression is walked with isCompile already set for the if branch.
			expression(_t);
			_t = _retTree;
			{
			itemLoop:
			do {
				if (_t==null) _t=ASTNULL;
				// Items are taken until the first node whose type is outside the set. That node
				// must be the else marker or the end of the children.
				if ((_tokenSet_2.member(_t.getType()))) {
					component_body_item(_t);
					_t = _retTree;
				}
				else {
					break itemLoop;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				if(inputState.guessing()==0) {
					try {
						// The else branch is recomputed only when the enclosing region was active.
						// Otherwise isCompile keeps the false value it already has.
						if (prevIsCompile) {
							// The else branch is active only when the stored result is
							// ELSE_BRANCH_ACTIVE. Both branches are never active at once.
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				{
				elseItemLoop:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_2.member(_t.getType()))) {
						component_body_item(_t);
						_t = _retTree;
					}
					else {
						break elseItemLoop;
					}
					
				} while (true);
				}
				break;
			}
			// Type 3 is the null-tree lookahead type that ASTNULL carries. It means the children
			// ran out, so there is no else branch.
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
			_t = treeRoot;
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
			// Runs on normal exit, after reported errors and when an exception is rethrown. A
			// nested compile-if therefore never leaks its branch state into the items that follow
			// it in the outer body.
			if (finallyLogic != null) {
				finallyLogic.run();
			}
		}
		_retTree = _t;
	}
	
	public final void action_body_compile_if(AST _t) throws RecognitionException {
		
		AST action_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finallyLogic = null;
		AST ifTree = null;
		final boolean prevIsCompile = isCompile;
		RfNamedElement ifCompileRule = null;
		
		if(inputState.guessing()==0) {
			finallyLogic = new Runnable() {
				@Override
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST treeRoot = _t;
			ifTree = _t==ASTNULL ? null : _t;
			match(_t,COMPILE_IF_ACTION);
			_t = _t.getFirstChild();
			if(inputState.guessing()==0) {
				try {
					if (isCompile && ifTree != null) {
						ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
						isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			{
			itemLoop:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_0.member(_t.getType()))) {
					action_body_item(_t);
					_t = _retTree;
				}
				else {
					break itemLoop;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				if(inputState.guessing()==0) {
					try {
						if (prevIsCompile) {
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				{
				elseItemLoop:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_0.member(_t.getType()))) {
						action_body_item(_t);
						_t = _retTree;
					}
					else {
						break elseItemLoop;
					}
					
				} while (true);
				}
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
			_t = treeRoot;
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
			if (finallyLogic != null) {
				finallyLogic.run();
			}
		}
		_retTree = _t;
	}
	
	public final void struct_body_compile_if(AST _t) throws RecognitionException {
		
		AST struct_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable finallyLogic = null;
		AST ifTree = null;
		final boolean prevIsCompile = isCompile;
		RfNamedElement ifCompileRule = null;
		
		if(inputState.guessing()==0) {
			finallyLogic = new Runnable() {
				@Override
				public void run() {
					isCompile = prevIsCompile;
				}
			};
		}
		try {      // for error handling
			AST treeRoot = _t;
			ifTree = _t==ASTNULL ? null : _t;
			match(_t,COMPILE_IF_STRUCT);
			_t = _t.getFirstChild();
			if(inputState.guessing()==0) {
				try {
					if (isCompile && ifTree != null) {
						ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
						isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
					}
				} catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			expression(_t);
			_t = _retTree;
			{
			itemLoop:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_1.member(_t.getType()))) {
					struct_body_item(_t);
					_t = _retTree;
				}
				else {
					break itemLoop;
				}
				
			} while (true);
			}
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				if(inputState.guessing()==0) {
					try {
						if (prevIsCompile) {
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				{
				elseItemLoop:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_1.member(_t.getType()))) {
						struct_body_item(_t);
						_t = _retTree;
					}
					else {
						break elseItemLoop;
					}
					
				} while (true);
				}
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
			_t = treeRoot;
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
			if (finallyLogic != null) {
				finallyLogic.run();
			}
		}
		_retTree = _t;
	}

    /**
     * Walk through a covergroup body item compile if
     *
     * @param _t AST tree node
     * @param result the result of this walk
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void covergroup_body_compile_if(AST _t, Expression.ListExpression result) throws RecognitionException {

        // ASTNULL is mapped to null so that the transient result lookup is skipped when no real
        // node is present.
        AST covergroup_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;

        Runnable finalRunnable = null;

        final boolean prevIsCompile = isCompile;
        RfNamedElement constrExpr = null;

        try {      // for error handling
            // restore the compile flag when leaving this rule
            if (inputState.guessing()==0) {
                // Registered only outside guessing mode, which is also the only mode in which
                // isCompile is changed below. Running it from finally restores the caller's flag
                // even when an item fails.
                finalRunnable = new Runnable() {
                    public void run() {
                        isCompile = prevIsCompile;
                    }
                };
            }

            // get the expression
            AST __t8 = _t;
            match(_t,COMPILE_IF_COVERGROUP);
            _t = _t.getFirstChild();
            if (inputState.guessing()==0) {
                try {
                    // get the expression Result
                    if (isCompile && covergroup_body_compile_if_AST_in != null) {
                        constrExpr = getTransientResult(RfNamedElement.class,
                            covergroup_body_compile_if_AST_in);
                        // Inside the if branch, compilation continues only when the condition was
                        // resolved as IF_BRANCH_ACTIVE. Any other transient result, including
                        // null, turns both branches off. When isCompile was already false it stays
                        // false, so a nested block can never reactivate compilation.
                        isCompile = constrExpr == SemanticUtils.IF_BRANCH_ACTIVE;
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            expression(_t);
            _t = _retTree;
            // get the compile_if items
            {
            _loop11:
            do {
                if (_t==null) _t=ASTNULL;
                // The loop stops without error at the first node outside _tokenSet_7, which is
                // where the optional else marker is looked for.
                if (_tokenSet_7.member(_t.getType())) {
                    covergroup_body_item(_t, result);
                    _t = _retTree;
                }
                else { break _loop11; }
            } while (true);
            }
            // get the compile_else items
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_else:
            {
                match(_t,LITERAL_else);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        // Only the saved outer flag decides whether the else branch may compile.
                        // If the enclosing block was already inactive, isCompile stays false here:
                        // it was never raised on entry, and nested compile-ifs restore it on exit.
                        if (prevIsCompile) {
                            isCompile = constrExpr == SemanticUtils.ELSE_BRANCH_ACTIVE;
                        }
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                // read the items from the ELSE branch
                {
                _loop15:
                do {
                    if (_t==null) _t=ASTNULL;
                    if (_tokenSet_7.member(_t.getType())) {
                        covergroup_body_item(_t, result);
                        _t = _retTree;
                    }
                    else { break _loop15; }
                } while (true);
                }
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
            // Return to the matched root and step to its sibling, so the caller resumes after the
            // whole subtree however many children were consumed.
            _t = __t8;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            // In guessing mode the exception must propagate so the syntactic predicate fails.
            // Outside it, the error is reported and the walk skips one node.
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a covergroup body item
     *
     * @param _t AST tree node
     * @param result the result of this walk
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void covergroup_body_item(AST _t, Expression.ListExpression result) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // Check type of covergroup body item
            if (_t==null) _t=ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_coverpoint:
            {
                covergroup_coverpoint(_t, result);
                _t = _retTree;
                break;
            }
            case LITERAL_cross:
            {
                covergroup_cross(_t, result);
                _t = _retTree;
                break;
            }
            case LITERAL_option:
            case LITERAL_type_option:
            {
                covergroup_option(_t, result);
                _t = _retTree;
                break;
            }
            case COMPILE_IF_COVERGROUP:
            {
                // Recursion lets compile-if blocks nest. Their items go into the same result list
                // as the surrounding items rather than into a sublist.
                covergroup_body_compile_if(_t, result);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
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
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Construct an expression from a constraint declaration
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void constraint_declaration(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        AST id = null;
        String label=null;
        boolean isDynamic = false;
        Expression expr = null;
        final RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class);

        try {      // for error handling
            // get the constraint tree
            AST __t18 = _t;
            match(_t,LITERAL_constraint);
            _t = _t.getFirstChild();
            // check if the constraint is dynamic
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_dynamic:
            {
                match(_t,LITERAL_dynamic);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        isDynamic = true;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            // The empty alternative must list every token that can stand here instead of the
            // dynamic marker: the label tokens of the next switch plus its non-label ones. A token
            // missing here ends in getNoViableAltException even if the following switches would
            // accept it.
            case NULL_TREE_LOOKAHEAD:
            case LITERAL_before:
            case LITERAL_body:
            case LITERAL_declaration:
            case LITERAL_default:
            case LITERAL_disable:
            case LITERAL_foreach:
            case LITERAL_header:
            case LITERAL_if:
            case LITERAL_init:
            case LITERAL_init_up:
            case LITERAL_init_down:
            case LITERAL_post_activity:
            case LITERAL_post_solve:
            case LITERAL_pre_solve:
            case LITERAL_run_end:
            case LITERAL_run_start:
            case LITERAL_soft:
            case LITERAL_unique:
            case LITERAL_forall:
            case LITERAL_array:
            case LITERAL_list:
            case LITERAL_map:
            case LITERAL_set:
            case CONSTRAINT_DIST:
            case CONSTRAINT_IMPLY:
            case CONSTRAINT_EXPRESSION:
            case ID:
            case ESCAPED_ID:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // check if there is a label
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_body:
            case LITERAL_declaration:
            case LITERAL_header:
            case LITERAL_init:
            case LITERAL_init_up:
            case LITERAL_init_down:
            case LITERAL_post_activity:
            case LITERAL_post_solve:
            case LITERAL_pre_solve:
            case LITERAL_run_end:
            case LITERAL_run_start:
            case LITERAL_array:
            case LITERAL_list:
            case LITERAL_map:
            case LITERAL_set:
            case ID:
            case ESCAPED_ID:
            {
                id = (_t == ASTNULL) ? null : _t;
                identifier(_t);
                _t = _retTree;
                if (inputState.guessing()==0) {
                    try {
                        // label stays null when the constraint has no identifier, and it is passed
                        // to the solver as it is.
                        label = id == null ? null : id.getText();
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            // No label. These are the soft marker and the item tokens accepted by the switch in
            // constraint_item_block_cd, plus 3, so the walk goes straight to the block.
            case NULL_TREE_LOOKAHEAD:
            case LITERAL_before:
            case LITERAL_default:
            case LITERAL_disable:
            case LITERAL_foreach:
            case LITERAL_if:
            case LITERAL_soft:
            case LITERAL_unique:
            case LITERAL_forall:
            case CONSTRAINT_DIST:
            case CONSTRAINT_IMPLY:
            case CONSTRAINT_EXPRESSION:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            // get the constraint block
            expr = constraint_item_block_cd(_t, null, false, isDynamic);
            _t = _retTree;
            _t = __t18;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
                try {
                    // The subtree is always walked, but the constraint is registered only while
                    // isCompile is set. Dynamic constraints go to their own registration.
                    if (isCompile) {
                        if (isDynamic) {
                            solver.addDynamicConstraintDescriptor(rfStructScope, label, expr);
                        } else {
                            solver.addConstraintDescriptor(rfStructScope, label, expr, false);
                        }
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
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
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a constraint declaration block for contraint declaration or
     * constraint call
     *
     * @param _t AST tree node
     * @param actionInstance reference to the containing ActionInstance if the block is inside an action or null
     * @param isConditional set to true if the constraint is conditional
     * @param isDynamic set to true if the constraint is dynamic
     * @return Expression representing the walked constraint
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final Expression constraint_item_block_cd(AST _t,
                                                     ActionInstance actionInstance, boolean isConditional, boolean isDynamic) throws RecognitionException {

        Expression constrExpr = null;

        final Runnable finalRunnable;

        finalRunnable = null;

        Expression itemExpr = null;
        LineInfo lineInfo = getLineInfo(_t);
        // The list is created before the walk and returned on every normal exit. Callers therefore
        // get an empty list rather than null when there are no items or when not compiling, since
        // items are added only while isCompile is set.
        constrExpr = new Expression.ListExpression(lineInfo.line, parserPath);

        boolean soft = false;

        try {      // for error handling
            // walk through the constraint list (of constraints)
            {
            _loop22:
            do {
                if (_t==null) _t=ASTNULL;
                if (_tokenSet_8.member(_t.getType())) {
                    // the soft modifier applies to one item only
                    soft = false;
                    if (_t == null) _t = ASTNULL;
                    switch ( _t.getType()) {
                    case LITERAL_soft:
                    {
                        match(_t,LITERAL_soft);
                        _t = _t.getNextSibling();
                        if (inputState.guessing()==0) {
                            try {
                                soft = true;
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                        break;
                    }
                    case LITERAL_before:
                    case LITERAL_default:
                    case LITERAL_disable:
                    case LITERAL_foreach:
                    case LITERAL_if:
                    case LITERAL_unique:
                    case LITERAL_forall:
                    case CONSTRAINT_DIST:
                    case CONSTRAINT_IMPLY:
                    case CONSTRAINT_EXPRESSION:
                    {
                        break;
                    }
                    default:
                    {
                        throw getNoViableAltException(_t);
                    }
                    }
                    // get the constraint
                    itemExpr = constraint_item_cd(_t, actionInstance, isConditional, isDynamic);
                    _t = _retTree;
                    if (inputState.guessing()==0) {
                        try {
                            if (isCompile) {
                                // Soft wraps only the single item just read, and it carries the
                                // line of the block's first node, not the line of that item.
                                itemExpr = soft ? new Expression.Soft(itemExpr, lineInfo.line, parserPath) : itemExpr;
                                ((Expression.ListExpression)constrExpr).addExpression(itemExpr);
                            }
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                }
                else { break _loop22; }
            } while (true);
            }

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
        return constrExpr;
    }

    /**
     * Walks a scheduling constraint: an optional soft marker, a scheduling keyword and one or more
     * hierarchical ids. Each adjacent pair of ids is handed to the solver, scoped to
     * actionInstance when it is non-null and to the enclosing RfStruct otherwise. The first
     * keyword schedules the pair in parallel, the other schedules the first id before the second.
     */
    public final void action_scheduling_constraint_cd(AST _t,
                                                      ActionInstance actionInstance) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        Expression.Hid id1 = null;
        Expression.Hid id2 = null;
        final RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class);
        boolean parallel = false;
        // Placeholder only. It is replaced from the keyword node before any solver call, since
        // both happen only outside guessing mode.
        LineInfo lineInfo = new LineInfo( 0, 0, -1 );
        boolean soft = false;

        try {      // for error handling
            // get constraint tree
            AST __t28 = _t;
            match(_t,ACTIVITY_SCHEDULING_CONSTRAINT);
            _t = _t.getFirstChild();
            // check if the constraint is a soft one
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_soft:
            {
                match(_t,LITERAL_soft);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        soft = true;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            case LITERAL_parallel:
            case LITERAL_sequence:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            if (inputState.guessing()==0) {
                try {
                    // Read after the optional soft marker, so the line reported is that of the
                    // scheduling keyword node.
                    lineInfo = getLineInfo(_t);
                } catch (Exception ex) {
                    userExceptionHandler(ex);
                }
            }
            // check type of scheduling
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_parallel:
            {
                match(_t,LITERAL_parallel);
                _t = _t.getNextSibling();
                if (inputState.guessing()==0) {
                    try {
                        parallel = true;
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
                break;
            }
            case LITERAL_sequence:
            {
                match(_t,LITERAL_sequence);
                _t = _t.getNextSibling();
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            {
            // Counts the ids so that an empty list is rejected: with none read, the loop throws
            // getNoViableAltException instead of stopping.
            int _cnt30=0;
            _loop30:
            do {
                if (_t==null) _t=ASTNULL;
                if (_tokenSet_9.member(_t.getType())) {
                    if (inputState.guessing()==0) {
                        try {
                            // Shift the previous id into id1 before reading the next one, so the
                            // ids are scheduled pairwise along the chain. For a, b, c the solver
                            // gets (a, b) and then (b, c): three ids make two calls, and a single
                            // id schedules nothing.
                            id1 = id2;
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                    id2 = hierarchical_id_cd(_t);
                    _t = _retTree;
                    if (inputState.guessing()==0) {
                        try {
                            // A null id from hierarchical_id_cd skips both pairs it belongs to,
                            // because it becomes id1 on the next round.
                            if (isCompile && id1 != null && id2 != null) {
                                if (parallel) {
                                    if (actionInstance != null) {
                                        solver.scheduleParallel(actionInstance, id1, id2, soft, lineInfo.line, parserPath);
                                    } else {
                                        solver.scheduleParallel(rfStructScope, id1, id2, soft, lineInfo.line, parserPath);
                                    }
                                } else {
                                    if (actionInstance != null) {
                                        solver.scheduleBefore(actionInstance, id1, id2, soft, lineInfo.line, parserPath);
                                    } else {
                                        solver.scheduleBefore(rfStructScope, id1, id2, soft, lineInfo.line, parserPath);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                }
                else if (_cnt30>=1 ) { break _loop30; } else {throw getNoViableAltException(_t);}
                _cnt30++;
            } while (true);
            }
            _t = __t28;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through an activity data field
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void activity_data_field(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // get the data declaration tree
            AST __t89 = _t;
            match(_t,ACTIVITY_DATA_FIELD);
            _t = _t.getFirstChild();
            data_declaration(_t);
            _t = _retTree;
            _t = __t89;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a activity declaration
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void activity_declaration(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // get the activity statements tree
            AST __t66 = _t;
            match(_t,LITERAL_activity);
            _t = _t.getFirstChild();
            activity_stmt_block(_t);
            _t = _retTree;
            _t = __t66;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through an attribute field
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void attr_field(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            AST __t85 = _t;
            match(_t,ATTR_FIELD);
            _t = _t.getFirstChild();
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_private:
            case LITERAL_protected:
            case LITERAL_public:
            {
                access_modifier(_t);
                _t = _retTree;
                break;
            }
            // The empty alternative must list the tokens that may follow the access modifier, 74
            // and 182, since either optional part can be absent.
            case LITERAL_rand:
            case DATA_DECLARATION:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case LITERAL_rand:
            {
                match(_t,LITERAL_rand);
                _t = _t.getNextSibling();
                break;
            }
            case DATA_DECLARATION:
            {
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            data_declaration(_t);
            _t = _retTree;
            _t = __t85;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through an attribute group
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void attr_group(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            AST __t87 = _t;
            match(_t,ATTR_GROUP);
            _t = _t.getFirstChild();
            access_modifier(_t);
            _t = _retTree;
            _t = __t87;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a compile assert statement
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void compile_assert_stmt(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        try {      // for error handling
            // get the assert expression and the message
            AST __t117 = _t;
            match(_t,COMPILE_ASSERT);
            _t = _t.getFirstChild();
            expression(_t);
            _t = _retTree;
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case TRIPLE_DOUBLE_QUOTED_STRING_END:
            case DOUBLE_QUOTED_STRING:
            case TRIPLE_DOUBLE_QUOTED_STRING:
            {
                string(_t);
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
            _t = __t117;
            _t = _t.getNextSibling();

        } catch (RecognitionException ex) {
          if (inputState.guessing()==0) {
            reportError(ex);
            if (_t!=null) {_t = _t.getNextSibling();}
          } else {
            throw ex;
          }
        } finally {
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Walk through a covergroup declaration
     *
     * @param _t AST tree node
     * @throws antlr.RecognitionException exception thrown by ANTLR
     */
    public final void covergroup_declaration(AST _t) throws RecognitionException {

        final Runnable finalRunnable;

        finalRunnable = null;

        final RfNamedElement rfEnclosingScope = getEnclosingScope(currentScopeLayer, RfNamedElement.class);
        RfNamedElement rfCovergroup = null;
        Expression.ListExpression result = null;

        try {      // for error handling
            AST __t122 = _t;
            match(_t,LITERAL_covergroup);
            _t = _t.getFirstChild();
            rfCovergroup = identifier(_t);
            _t = _retTree;
            // get the covergroup ports
            {
            _loop124:
            do {
                if (_t==null) _t=ASTNULL;
                if ((_t.getType()==DATA_TYPE)) {
                    covergroup_port(_t);
                    _t = _retTree;
                }
                else {
                    break _loop124;
                }

            } while (true);
            }
            if (_t == null) _t = ASTNULL;
            switch ( _t.getType()) {
            case NULL_TREE_LOOKAHEAD:
            {
                break;
            }
            case COVERGROUP_BODY_ITEMS:
            {
                result = nbnf_covergroup_body_items(_t);
                _t = _retTree;
                break;
            }
            default:
            {
                throw getNoViableAltException(_t);
            }
            }
            _t = __t122;
            _t = _t.getNextSibling();
            if (inputState.guessing()==0) {
                try {
                    // Without a body (the empty alternative), result stays null and no coverage
                    // declaration is added, even when compiling.
                    if (isCompile && result != null) {
                        // The cast needs identifier to have resolved to an RfCovergroup. A
                        // ClassCastException from it, like any other action exception, goes to
                        // userExceptionHandler and the walk continues.
                        solver.addCoverageDeclaration(rfEnclosingScope, (RfCovergroup)rfCovergroup, result);
                    }
                } catch (Exception ex) {
                    userExceptionHandler(ex);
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
          if (finalRunnable != null)
            finalRunnable.run();
        }
        _retTree = _t;
    }

    /**
     * Built once for the class. Each set holds the token types that let a loop take another
     * element. A type in _tokenSet_7 that covergroup_body_item has no case for ends in
     * getNoViableAltException.
     */
    public static final BitSet _tokenSet_7 = new BitSet(mk_tokenSet_7());

    public static final BitSet _tokenSet_8 = new BitSet(mk_tokenSet_8());

    public static final BitSet _tokenSet_9 = new BitSet(mk_tokenSet_9());
	public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
	public static final BitSet _tokenSet_10 = new BitSet(mk_tokenSet_10());

	public final void exec_block_stmt(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		AST ek = null;
		AST id = null;
		AST fn = null;
		ExecBlockKind execFlavor = ExecBlockKind.INIT_UP;
		// The cast assumes the current scope names a struct; a different element fails here,
		// before the try block, so it is not turned into a reported error.
		RfStruct rfStruct = (RfStruct) getNamedElement(currentScopeLayer);
		// Every statement of the block is registered with this line, the line of the whole exec
		// node, not its own.
		LineInfo lineInfo = getLineInfo(_t);
		Expression statement = null;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case EXEC_BLOCK: {
					AST __t440 = _t;
					match(_t, EXEC_BLOCK);
					_t = _t.getFirstChild();
					// Captured before exec_kind_identifier moves past it, because the transient
					// exec block is looked up by this node. An absent node is kept as null.
					ek = _t == ASTNULL ? null : _t;
					execFlavor = exec_kind_identifier(_t);
					_t = _retTree;
					{
						_loop443:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							// Zero or more statements. Each one gets its own descriptor, so a
							// block of three statements adds three entries to the solver.
							if (_tokenSet_5.member(_t.getType())) {
								statement = procedural_stmt(_t, rfStruct, execFlavor);
								_t = _retTree;
								/* build model transient object */
								if (inputState.guessing() == 0) {
									try {
										if (isCompile) {
											RfExecBlock execBlock = getTransientResult(RfExecBlock.class, ek);
											solver.addExecDescriptor(rfStruct, execFlavor, null, new Expression.ExecBlockCall(execBlock, execFlavor, statement, lineInfo.line, parserPath), false);
										}
									} catch (Exception ex) {
										// Semantic failures are reported here instead of
										// propagating, so one bad statement does not stop the walk
										// of the others.
										userExceptionHandler(ex);
									}
								}
							} else {
								break _loop443;
							}

						} while (true);
					}
					// Go back to the parent node and step to its sibling, so the caller continues
					// after the whole subtree and not inside its children.
					_t = __t440;
					_t = _t.getNextSibling();
					break;
				}
				case EXEC_BLOCK_TARGET_CODE: {
					AST __t446 = _t;
					match(_t, EXEC_BLOCK_TARGET_CODE);
					_t = _t.getFirstChild();
					execFlavor = exec_kind_identifier(_t);
					_t = _retTree;
					id = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					statement = string(_t);
					_t = _retTree;
					_t = __t446;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Both the name and the text must be present. When recovery skipped
							// either one, nothing is registered.
							if (isCompile && id != null && statement != null)
								solver.addExecDescriptor(rfStruct, execFlavor, id.getText(), statement, true);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case EXEC_BLOCK_TARGET_FILE: {
					AST __t448 = _t;
					match(_t, EXEC_BLOCK_TARGET_FILE);
					_t = _t.getFirstChild();
					fn = _t;
					match(_t, DOUBLE_QUOTED_STRING);
					_t = _t.getNextSibling();
					statement = string(_t);
					_t = _retTree;
					_t = __t448;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// The kind is always FILE for this form, whatever flavor was set
							// earlier.
							if (isCompile && fn != null && statement != null)
								solver.addExecDescriptor(rfStruct, ExecBlockKind.FILE, fn.getText(), statement, true);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}
		} catch (RecognitionException ex) {
			// While guessing, the exception must reach the predicate so it can reject this
			// alternative. Otherwise the error is reported and the node skipped, so the walk goes
			// on.
			if (inputState.guessing() != 0) {
				throw ex;
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void flow_ref_field(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		AST id = null;

		try {      // for error handling
			AST __t489 = _t;
			match(_t, FLOW_REF_FIELD);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				// Exactly one of two leading tokens is accepted. Anything else is a recognition
				// error.
				switch (_t.getType()) {
					case LITERAL_input: {
						match(_t, LITERAL_input);
						_t = _t.getNextSibling();
						break;
					}
					case LITERAL_output: {
						match(_t, LITERAL_output);
						_t = _t.getNextSibling();
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			type_identifier(_t);
			_t = _retTree;
			{
				// Counts the identifiers seen. Running out before the first one is an error, so at
				// least one name is required.
				int _cnt492 = 0;
				_loop492:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_3.member(_t.getType())) {
						// id is reassigned on every pass, so each declared name is registered on
						// its own.
						id = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) {
								_t = ASTNULL;
							}
							// An optional array dimension follows the name. The listed token types
							// mean no dimension was given and leave the position unchanged; any
							// other token is an error.
							switch (_t.getType()) {
								case LBRACK: {
									array_dim(_t);
									_t = _retTree;
									break;
								}
								case NULL_TREE_LOOKAHEAD:
								case LITERAL_body:
								case LITERAL_declaration:
								case LITERAL_header:
								case LITERAL_init:
								case LITERAL_init_up:
								case LITERAL_init_down:
								case LITERAL_post_activity:
								case LITERAL_post_solve:
								case LITERAL_pre_solve:
								case LITERAL_run_end:
								case LITERAL_run_start:
								case LITERAL_array:
								case LITERAL_list:
								case LITERAL_map:
								case LITERAL_set:
								case ID:
								case ESCAPED_ID: {
									break;
								}
								default: {
									throw getNoViableAltException(_t);
								}
							}
						}
						/* build model transient object */
						if (inputState.guessing() == 0) {
							try {
								if (isCompile && id != null) {
									RfField rfVar = getTransientResult(RfField.class, id);
									Expression.AttrDeclaration attr = new Expression.AttrDeclaration(rfVar, id.getLine(), parserPath);
									//store constraint claim
									if (attr.isClaimExpr() == true) {
										RfStruct rfStruct = getEnclosingScope(currentScopeLayer, RfStruct.class);
										solver.addConstraintDescriptor(rfStruct, null, attr, false);
									}
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						if (_cnt492 >= 1) {
							break _loop492;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt492++;
				} while (true);
			}
			_t = __t489;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void covergroup_instantiation(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case COVERGROUP_TYPE_INSTANTIATION: {
					covergroup_type_instantiation(_t);
					_t = _retTree;
					break;
				}
				case INLINE_COVERGROUP: {
					inline_covergroup(_t);
					_t = _retTree;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void overrides_declaration(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			AST __t599 = _t;
			match(_t, LITERAL_override);
			_t = _t.getFirstChild();
			{
				_loop601:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Zero or more override statements. Any other token ends the list, and no
					// error is raised.
					if (_t.getType() == LITERAL_instance || _t.getType() == LITERAL_type || _t.getType() == COMPILE_IF_OVERRIDE) {
						override_stmt(_t);
						_t = _retTree;
					} else {
						break _loop601;
					}

				} while (true);
			}
			_t = __t599;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void resource_ref_field(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		AST id = null;

		try {      // for error handling
			AST __t501 = _t;
			match(_t, RESOURCE_REF_FIELD);
			_t = _t.getFirstChild();
			{
				if (_t == null) {
					_t = ASTNULL;
				}
				switch (_t.getType()) {
					case LITERAL_lock: {
						match(_t, LITERAL_lock);
						_t = _t.getNextSibling();
						break;
					}
					case LITERAL_share: {
						match(_t, LITERAL_share);
						_t = _t.getNextSibling();
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
				}
			}
			type_identifier(_t);
			_t = _retTree;
			{
				int _cnt504 = 0;
				_loop504:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					if (_tokenSet_3.member(_t.getType())) {
						id = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) {
								_t = ASTNULL;
							}
							switch (_t.getType()) {
								case LBRACK: {
									array_dim(_t);
									_t = _retTree;
									break;
								}
								case NULL_TREE_LOOKAHEAD:
								case LITERAL_body:
								case LITERAL_declaration:
								case LITERAL_header:
								case LITERAL_init:
								case LITERAL_init_up:
								case LITERAL_init_down:
								case LITERAL_post_activity:
								case LITERAL_post_solve:
								case LITERAL_pre_solve:
								case LITERAL_run_end:
								case LITERAL_run_start:
								case LITERAL_array:
								case LITERAL_list:
								case LITERAL_map:
								case LITERAL_set:
								case ID:
								case ESCAPED_ID: {
									break;
								}
								default: {
									throw getNoViableAltException(_t);
								}
							}
						}
						/* build model transient object */
						if (inputState.guessing() == 0) {
							try {
								if (isCompile && id != null) {
									RfField rfVar = getTransientResult(RfField.class, id);
									Expression.AttrDeclaration attr = new Expression.AttrDeclaration(rfVar, id.getLine(), parserPath);
									//store constraint claim
									if (attr.isClaimExpr() == true) {
										// Same rule as flow_ref_field: claims become constraints
										// of the nearest enclosing struct.
										RfStruct rfStruct = getEnclosingScope(currentScopeLayer, RfStruct.class);
										solver.addConstraintDescriptor(rfStruct, null, attr, false);
									}
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						if (_cnt504 >= 1) {
							break _loop504;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt504++;
				} while (true);
			}
			_t = __t501;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void static_const_field_declaration(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			AST __t557 = _t;
			match(_t, STATIC_CONST_FIELD_DECLARATION);
			_t = _t.getFirstChild();
			data_type(_t);
			_t = _retTree;
			{
				int _cnt559 = 0;
				_loop559:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// At least one instantiation must follow the data type.
					if (_t.getType() == DATA_INSTANTIATION) {
						const_data_instantiation(_t);
						_t = _retTree;
					} else {
						if (_cnt559 >= 1) {
							break _loop559;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt559++;
				} while (true);
			}
			_t = __t557;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void symbol_declaration(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;

		try {      // for error handling
			AST __t507 = _t;
			match(_t, LITERAL_symbol);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
				_loop509:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// Parameters are optional and come before the activity block.
					if (_t.getType() == DATA_TYPE) {
						symbol_param(_t);
						_t = _retTree;
					} else {
						break _loop509;
					}

				} while (true);
			}
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t507;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final void object_bind_stmt(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		Runnable _interruptedProcessor = null;
		Expression.Hid idPath = null;
		Expression.Hid boundObjectPath = null;
		// Taken from the bind node itself, so every descriptor of this statement has the same
		// line.
		LineInfo lineInfo = getLineInfo(_t);

		try {      // for error handling
			AST __t471 = _t;
			match(_t, LITERAL_bind);
			_t = _t.getFirstChild();
			idPath = hierarchical_id_cd(_t);
			_t = _retTree;
			{
				int _cnt473 = 0;
				_loop473:
				do {
					if (_t == null) {
						_t = ASTNULL;
					}
					// One or more bound paths. Each one is paired with the same idPath and
					// registered separately.
					if (_t.getType() == COMPONENT_PATH) {
						boundObjectPath = component_path(_t);
						_t = _retTree;
						/* build model transient object */
						if (inputState.guessing() == 0) {
							try {
								if (isCompile) {
									RfStruct rfStruct = getEnclosingScope(currentScopeLayer, RfStruct.class);
									solver.addBindDescriptor(rfStruct, idPath, boundObjectPath, lineInfo.line, parserPath);
								}
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						if (_cnt473 >= 1) {
							break _loop473;
						} else {
							throw getNoViableAltException(_t);
						}
					}

					_cnt473++;
				} while (true);
			}
			_t = __t471;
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
	}

	public final Expression.Hid hierarchical_id_cd(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		// Stays null when not compiling, so callers get no path object in that mode.
		Expression.Hid hid = null;

		Runnable _interruptedProcessor = null;
		// The list is given to hid before any element is added. Prefix and path elements are then
		// appended in that order.
		List<Expression.Id> result = new ArrayList<Expression.Id>();
		if (isCompile) {
			LineInfo lineInfo = getLineInfo(_t);
			hid = new Expression.Hid(result, lineInfo.line, parserPath);
			//if variablePrefix is populated insert it as the first hierarchical element
			if (variablePrefix != null && !variablePrefix.isEmpty())
				result.addAll(variablePrefix);
		}
		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID: {
					member_path_elem_cd(_t, result);
					_t = _retTree;
					break;
				}
				// A compound path holds one or more elements as children. An empty one is an
				// error.
				case HIERARCHICAL_ID: {
					AST __t474 = _t;
					match(_t, HIERARCHICAL_ID);
					_t = _t.getFirstChild();
					{
						int _cnt476 = 0;
						_loop476:
						do {
							if (_t == null) {
								_t = ASTNULL;
							}
							if (_tokenSet_10.member(_t.getType())) {
								member_path_elem_cd(_t, result);
								_t = _retTree;
							} else {
								if (_cnt476 >= 1) {
									break _loop476;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt476++;
						} while (true);
					}
					_t = __t474;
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
			} else {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			}
		} finally {
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
		return hid;
	}

	public final ExecBlockKind exec_kind_identifier(AST _t)
			throws RecognitionException {

		AST _t_in = (_t == ASTNULL) ? null : _t;
		// This default is returned unchanged when recognition fails or while guessing, so callers
		// get INIT_UP in those cases.
		ExecBlockKind execFlavor = ExecBlockKind.INIT_UP;

		Runnable _interruptedProcessor = null;

		try {      // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_body: {
					match(_t, LITERAL_body);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.BODY;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_declaration: {
					match(_t, LITERAL_declaration);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.DECLARATION;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_header: {
					match(_t, LITERAL_header);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.HEADER;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_init: {
					match(_t, LITERAL_init);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.INIT_UP;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_init_up: {
					match(_t, LITERAL_init_up);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// This token type gives the same flavor as the previous one.
							execFlavor = ExecBlockKind.INIT_UP;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_init_down: {
					match(_t, LITERAL_init_down);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.INIT_DOWN;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_pre_solve: {
					match(_t, LITERAL_pre_solve);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.PRE_SOLVE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_post_solve: {
					match(_t, LITERAL_post_solve);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.POST_SOLVE;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_post_activity: {
					match(_t, LITERAL_post_activity);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.POST_ACTIVITY;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_run_start: {
					match(_t, LITERAL_run_start);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.RUN_START;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_run_end: {
					match(_t, LITERAL_run_end);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							execFlavor = ExecBlockKind.RUN_END;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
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
			{
				if (_interruptedProcessor != null) {
					_interruptedProcessor.run();
				}
			}
		}
		_retTree = _t;
		return execFlavor;
	}

/**
 * Builds a string expression. A plain string token gives a single string
 * expression; a sequence of string parts with embedded expressions gives a
 * list expression holding the parts in order.
 *
 * @param _t
 *                The current AST
 * @return The string expression
 * @throws RecognitionException
 */
	public final Expression string(AST _t) throws RecognitionException {
		Expression result = null;
		
		AST dqs = null;
		AST tqs = null;
		AST tqe = null;
		
		Runnable fc = null;
		LineInfo lineInfo = getLineInfo(_t);
		// This empty list is also what comes back when isCompile is false, so string() never
		// returns null. The single-token case replaces it with a plain StringExpression.
		result = new Expression.ListExpression(lineInfo.line, parserPath);
		Expression expr = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				i_containt:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==TRIPLE_DOUBLE_QUOTED_STRING)) {
						dqs = _t;
						match(_t,TRIPLE_DOUBLE_QUOTED_STRING);
						_t = _t.getNextSibling();
						expr=expression_cd(_t);
						_t = _retTree;
						// Model objects are built only when no syntactic predicate is guessing.
						// During a guess, the tree is matched but nothing is created.
						if ( inputState.guessing()==0 ) {
							try {
							if(isCompile) {
											((Expression.ListExpression)result).
										addExpression(new Expression.StringExpression(dqs.getText(), 
										        lineInfo.line, parserPath));
											((Expression.ListExpression)result).
												addExpression(expr);
							}
							
							} catch(Exception ex) {userExceptionHandler(ex);}
						}
					}
					else {
						break i_containt;
					}
					
				} while (true);
				// A 202 token closes the sequence and is required. A sequence with no 282 parts is
				// still one list holding just this tail text.
				tqe = _t;
				match(_t,TRIPLE_DOUBLE_QUOTED_STRING_END);
				_t = _t.getNextSibling();
				{
				if ( inputState.guessing()==0 ) {
					try {
				 	if(isCompile) {
				 					((Expression.ListExpression)result).
						addExpression(new Expression.StringExpression(tqe.getText(), 
								lineInfo.line, parserPath));
				 	}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				}
				break;
			}
			case DOUBLE_QUOTED_STRING:
			{
				dqs = _t;
				match(_t,DOUBLE_QUOTED_STRING);
				_t = _t.getNextSibling();
				{
				if ( inputState.guessing()==0 ) {
					try {
					if(isCompile)
						result = new Expression.StringExpression(dqs.getText(), lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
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
			// Outside a guess, the error is reported and the walk skips one sibling so later input
			// can still be processed. During a guess, the error is rethrown so the predicate can
			// reject this alternative.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){
				fc.run();
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
 * Function call, parsed as a reference path.
 *
 * @param _t
 *       The current AST
 * @return The expression of the referenced path
 * @throws RecognitionException
 */
	public final Expression  function_call_cd(AST _t) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
        
		try {      // for error handling
			result=ref_path_cd(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			// Same recovery as the other rules: a reported error skips one sibling, and during a
			// guess the error is rethrown.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
/**
 * Reference path: a hierarchical identifier or a static (scoped) path,
 * optionally followed by a bit slice.
 *
 * @param _t
 *          The current AST
 * @return The expression of the referenced path
 * @throws RecognitionException
 */
	public final Expression  ref_path_cd(AST _t) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
        
        List<Expression.Id> ids = new ArrayList<Expression.Id>();
		Expression.Hid temp_hid = null;  
		
		// Outside compile mode, result stays null unless a called rule returns one. The Hid made
		// here is used only by the static-path branch, because the hierarchical-id branch
		// overwrites result.
		if(isCompile) {
			LineInfo lineInfo = getLineInfo(_t);
			result = new Expression.Hid(ids, lineInfo.line, parserPath);
		}
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case HIERARCHICAL_ID:
			case ID:
			case ESCAPED_ID:
			{
				// The returned node is cast to Expression.Hid below, so hierarchical_id_cd must
				// yield a Hid whenever it returns non-null.
				result=hierarchical_id_cd(_t);
				_t = _retTree;
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile && result != null) 
							result = ((Expression.Hid)result).getFinalExpr();
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				{
				// The bit slice is optional and applies to the final expression. A token in
				// _tokenSet_12 means no slice follows, and any other token is a syntax error.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==SELECT_BIT_SLICE)) {
					result=select_bit_slice_cd(_t, result);
					_t = _retTree;
				}
				else if ((_tokenSet_12.member(_t.getType()))) {
				}
				else {
					throw getNoViableAltException(_t);
				}
				
				}
				break;
			}
			case STATIC_REF_PATH:
			{
				static_ref_path_cd(_t, ids);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DOT)) {
					match(_t,DOT);
					_t = _t.getNextSibling();
					temp_hid=hierarchical_id_cd(_t);
					_t = _retTree;
				}
				else if ((_tokenSet_11.member(_t.getType()))) {
				}
				else {
					throw getNoViableAltException(_t);
				}
				
				}
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							// The static path has already filled ids. The ids of the optional
							// trailing hierarchical id go after them, keeping outer-to-inner
							// order.
							if (ids != null && temp_hid != null) {
								ids.addAll(temp_hid.getIds());
							}
							
							if(result != null)
							{
								result = ((Expression.Hid)result).getFinalExpr();
							}
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				{
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==SELECT_BIT_SLICE)) {
					result=select_bit_slice_cd(_t, result);
					_t = _retTree;
				}
				else if ((_tokenSet_12.member(_t.getType()))) {
				}
				else {
					throw getNoViableAltException(_t);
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
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}

/**
 * Rule for assignment operators: =, +=, -=, &amp;=, |=, &lt;&lt;=, &gt;&gt;=.
 * 
 * @param containedExpr
 *            First expression of the assignment
 * @return the assignment expression
 * @throws RecognitionException
 */
	public final Expression  assign_op_expression(AST _t, Expression containedExpr) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case EQUAL:
			{
				AST opRoot = _t;
				match(_t,EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				// The right-hand side is read from the operator node's children. The walk then
				// goes back to the operator node and moves to its sibling, so the caller resumes
				// after the whole assignment.
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) 
							result = new Expression.Assign(containedExpr, result, lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case PLUS_EQUAL:
			{
				AST opRoot = _t;
				match(_t,PLUS_EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						// A compound operator expands to a plain assignment of lhs op rhs. For
						// example, x += 3 becomes Assign(x, Arith(PLUS, x, 3)). The same
						// containedExpr object is both the target and the left operand.
						if(isCompile)
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.PLUS, containedExpr, 
                     result, lineInfo.line, parserPath), lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case MINUS_EQUAL:
			{
				AST opRoot = _t;
				match(_t,MINUS_EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.MINUS, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case AND_EQUAL:
			{
				AST opRoot = _t;
				match(_t,AND_EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Binary(Expression.Binary.Operator.AND, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case OR_EQUAL:
			{
				AST opRoot = _t;
				match(_t,OR_EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Binary(Expression.Binary.Operator.OR, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case SL_EQUAL:
			{
				AST opRoot = _t;
				match(_t,SL_EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.SL, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case SR_EQUAL:
			{
				AST opRoot = _t;
				match(_t,SR_EQUAL);
				_t = _t.getFirstChild();
				result=expression_cd(_t);
				_t = _retTree;
				_t = opRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							result = new Expression.Assign(containedExpr, new Expression.Arith(Expression.Arith.Operator.SR, 
							       containedExpr, result, lineInfo.line, parserPath), lineInfo.line, parserPath);
						}
					} catch(Exception ex) {userExceptionHandler(ex);}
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
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
/**
 * The Rule for procedural if rule.
 *
 * @param _t
 *          The current AST
 * @param rfStructType
 *          RfStruct where the rule is placed
 * @param execKind
 *          ExecBlockKind to indicate in which block type the rule is placed
 * @return  IfAssign expression
 * @throws RecognitionException
 */
	/**
	 * One procedural statement of an exec or function body: hands the node to the rule of its kind
	 * and returns that rule's expression. A statement built outside an active compile region gives
	 * null.
	 */
	public final Expression  procedural_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_foreach:
			{
				result=procedural_foreach_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case LITERAL_if:
			{
				result=procedural_if_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case LITERAL_match:
			{
				result=procedural_match_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case LITERAL_randomize:
			{
				result=procedural_randomization_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case LITERAL_break:
			{
				result=procedural_break_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case LITERAL_continue:
			{
				result=procedural_continue_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case LITERAL_return:
			{
				result=procedural_return_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case COMPILE_IF_PROCEDURAL:
			{
				// compile if: only the statements of the active branch are built; the branch
				// result was stored on the node by the semantic walk.
				AST ifTree = _t;
				boolean prevIsCompile = isCompile;
				RfNamedElement ifCompileRule = null;
				Expression.ListExpression branch = null;
				match(_t,COMPILE_IF_PROCEDURAL);
				_t = _t.getFirstChild();
				if ( inputState.guessing()==0 ) {
					try {
						if (isCompile) {
							ifCompileRule = getTransientResult(RfNamedElement.class, ifTree);
							isCompile = ifCompileRule == SemanticUtils.IF_BRANCH_ACTIVE;
						}
						if (prevIsCompile)
							branch = new Expression.ListExpression(lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				try {
					expression(_t);
					_t = _retTree;
					Expression stmt = null;
					for (;;) {
						if (_t==null) _t=ASTNULL;
						if (!_tokenSet_5.member(_t.getType()))
							break;
						stmt=procedural_stmt(_t, rfStructType, execKind);
						_t = _retTree;
						if (branch != null && stmt != null)
							branch.addExpression(stmt);
					}
					if (_t==null) _t=ASTNULL;
					if (_t.getType() == LITERAL_else) {
						match(_t,LITERAL_else);
						_t = _t.getNextSibling();
						if (prevIsCompile)
							isCompile = ifCompileRule == SemanticUtils.ELSE_BRANCH_ACTIVE;
						for (;;) {
							if (_t==null) _t=ASTNULL;
							if (!_tokenSet_5.member(_t.getType()))
								break;
							stmt=procedural_stmt(_t, rfStructType, execKind);
							_t = _retTree;
							if (branch != null && stmt != null)
								branch.addExpression(stmt);
						}
					}
				} finally {
					isCompile = prevIsCompile;
				}
				result = branch;
				_t = ifTree;
				_t = _t.getNextSibling();
				break;
			}
			case EXEC_BODY_SUPER:
			{
				// super: runs the exec statements of the super type
				AST superRoot = _t;
				match(_t,EXEC_BODY_SUPER);
				_t = _t.getFirstChild();
				AST superNode = _t;
				match(_t,LITERAL_super);
				_t = superRoot;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile)
							result = new Expression.Super(new Expression.Id(getTransientResult(RfField.class, superNode)), execKind, lineInfo.line, parserPath);
					} catch(Exception ex) {userExceptionHandler(ex);}
				}
				break;
			}
			case PROCEDURAL_ASSIGN:
			{
				// assignment: the reference path, then the assign operator and its value
				AST assignRoot = _t;
				match(_t,PROCEDURAL_ASSIGN);
				_t = _t.getFirstChild();
				result=ref_path_cd(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case EQUAL:
				case PLUS_EQUAL:
				case MINUS_EQUAL:
				case AND_EQUAL:
				case OR_EQUAL:
				case SL_EQUAL:
				case SR_EQUAL:
				{
					result=assign_op_expression(_t, result);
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
				_t = assignRoot;
				_t = _t.getNextSibling();
				break;
			}
			case PROCEDURAL_BLOCK:
			{
				result=procedural_sequence_block_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case PROCEDURAL_DATA_DECLARATION:
			{
				result=procedural_data_declaration(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case PROCEDURAL_WHILE_REPEAT:
			case PROCEDURAL_REPEAT:
			case PROCEDURAL_REPEAT_WHILE:
			{
				result=procedural_repeat_stmt(_t, rfStructType, execKind);
				_t = _retTree;
				break;
			}
			case PROCEDURAL_FUNCTION_CALL:
			{
				// function call statement, with an optional void cast
				AST callRoot = _t;
				match(_t,PROCEDURAL_FUNCTION_CALL);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				if (_t.getType() == LITERAL_void) {
					match(_t,LITERAL_void);
					_t = _t.getNextSibling();
				}
				result=function_call_cd(_t);
				_t = _retTree;
				_t = callRoot;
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
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
	public final Expression  procedural_if_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		Expression cond_expr = null,then_expr = null,else_expr = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			AST ifRoot = _t;
			match(_t,LITERAL_if);
			_t = _t.getFirstChild();
			cond_expr=expression_cd(_t);
			_t = _retTree;
			then_expr=procedural_stmt(_t, rfStructType, execKind);
			_t = _retTree;
			{
			// With no else branch, the child list is exhausted, and ASTNULL's type 3 selects the
			// empty alternative. else_expr then stays null.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				else_expr=procedural_stmt(_t, rfStructType, execKind);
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
			// The if node's children have been consumed, so the walk returns to the if node and
			// continues with its next sibling.
			_t = ifRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if(isCompile) {
						result = new Expression.IfAssign(cond_expr, then_expr, 
								else_expr, lineInfo.line, parserPath);
					}
				} catch(Exception ex) {userExceptionHandler(ex);}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
 * The rule for the procedural foreach statement.
 *
 * @param _t
 *          The current AST
 * @param rfStructType
 *          RfStruct where the statement is placed
 * @param execKind
 *          ExecBlockKind to indicate in which block type the statement is placed
 * @return  ForeachAssign object
 * @throws RecognitionException
 */
	public final Expression  procedural_foreach_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
		Expression result = null;
		
		Runnable fc = null;
		
		AST iterator_var_AST = null, index_var_AST = null, cumIndex_var_AST = null;
		Expression vector_expr = null;
		RfField.RfIndexField index = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		
		try {      // for error handling
			AST foreachRoot = _t;
			match(_t,LITERAL_foreach);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case COLON:
			{
				AST iteratorRoot = _t;
				// the declaration node is the fallback for the index, its child names the iterator
				cumIndex_var_AST = _t==ASTNULL ? null : _t;
				match(_t,COLON);
				_t = _t.getFirstChild();
				iterator_var_AST = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = iteratorRoot;
				_t = _t.getNextSibling();
				break;
			}
			// With no iterator declaration, nothing is consumed here. iterator_var_AST and
			// cumIndex_var_AST stay null, and the same node is parsed as the collection
			// expression.
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			vector_expr=expression_cd(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			// The index clause is optional. The listed tokens are the starts of the body
			// statement, which means no index was given.
			switch ( _t.getType() ) {
			case LBRACK:
			{
				AST indexRoot = _t;
				match(_t,LBRACK);
				_t = _t.getFirstChild();
				index_var_AST = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = indexRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_randomize:
			case LITERAL_break:
			case LITERAL_continue:
			case LITERAL_return:
			case COMPILE_IF_PROCEDURAL:
			case EXEC_BODY_SUPER:
			case PROCEDURAL_ASSIGN:
			case PROCEDURAL_BLOCK:
			case PROCEDURAL_DATA_DECLARATION:
			case PROCEDURAL_WHILE_REPEAT:
			case PROCEDURAL_REPEAT:
			case PROCEDURAL_REPEAT_WHILE:
			case PROCEDURAL_FUNCTION_CALL:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Outside compile mode, the method returns whatever the body rule returned, not a
			// ForeachAssign.
			result=procedural_stmt(_t, rfStructType, execKind);
			_t = _retTree;
			_t = foreachRoot;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				try {
					if(isCompile) {
						RfField.RfIteratorField iterator = getTransientResult(RfField.RfIteratorField.class, iterator_var_AST);
		       			
						// Without an explicit index clause, the index field is looked up from the
						// iterator declaration node instead of the index identifier.
						if(index_var_AST == null) {
							index = getTransientResult(RfField.RfIndexField.class, cumIndex_var_AST);
						}
						else{
							index = getTransientResult(RfField.RfIndexField.class, index_var_AST);
						}
						
						result = new Expression.ForeachAssign(rfStructType, vector_expr, index, iterator,
                                result, lineInfo.line, parserPath);
					}
				} catch(Exception ex) {userExceptionHandler(ex);}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally{
			if(fc != null){ 
				fc.run(); 
			}
		}
		_retTree = _t;
		return result;
	}
	
/**
 * Sets of tokens that may legally come next when an optional part is absent. _tokenSet_11 follows
 * a static path with no trailing hierarchical id, and _tokenSet_12 follows a reference with no bit
 * slice.
 */
public static final BitSet _tokenSet_11 = new BitSet(mk_tokenSet_11());
public static final BitSet _tokenSet_12 = new BitSet(mk_tokenSet_12());

    /**
     * Walks one of three looping forms (nodes 166, 167, 168) and wraps the body statement in the
     * matching Expression. Returns null when isCompile is false or when the node type is not one
     * of the three.
     */
    public final Expression procedural_repeat_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression result = null;

        AST procedural_repeat_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        AST indexId = null;
        Expression expr = null;

        LineInfo lineInfo = getLineInfo(_t);

        try {      // for error handling
            if (_t == null) {
                // Replacing null with ASTNULL lets getType() be called and the end of children be
                // seen as type 3.
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                // Node 166: the count or condition expression comes first, then the body
                // statement.
                case PROCEDURAL_WHILE_REPEAT: {
                    AST __t301 = _t;

                    match(_t, PROCEDURAL_WHILE_REPEAT);
                    _t = _t.getFirstChild();
                    expr = expression_cd(_t);
                    _t = _retTree;
                    result = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    // Going back to the subtree root and then to its sibling leaves _t just past
                    // the whole subtree, whatever the children consumed.
                    _t = __t301;
                    _t = _t.getNextSibling();
                    // Model objects are built only on a real pass. During a guessing pass (a
                    // syntactic predicate), only the tree shape is checked.
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                result = new Expression.WhileAssign(rfStructType, expr, result, false, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            // Failures while building the model are passed to the handler, so one
                            // bad element does not stop the tree walk.
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                // Node 167: an optional index node, then the expression, then the body statement.
                case PROCEDURAL_REPEAT: {
                    AST __t302 = _t;

                    match(_t, PROCEDURAL_REPEAT);
                    _t = _t.getFirstChild();
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // These types begin an expression: no index node is present and the walk
                        // goes straight to the count expression.
                        case LITERAL_body:
                        case LITERAL_declaration:
                        case LITERAL_false:
                        case LITERAL_header:
                        case LITERAL_in:
                        case LITERAL_init:
                        case LITERAL_init_up:
                        case LITERAL_init_down:
                        case LITERAL_null:
                        case LITERAL_post_activity:
                        case LITERAL_post_solve:
                        case LITERAL_pre_solve:
                        case LITERAL_run_end:
                        case LITERAL_run_start:
                        case LITERAL_super:
                        case LITERAL_true:
                        case LITERAL_array:
                        case LITERAL_list:
                        case LITERAL_map:
                        case LITERAL_set:
                        case CAST_EXPRESSION:
                        case COMPILE_HAS_EXPR:
                        case EMPTY_INIT:
                        case ARRAY_INIT:
                        case MAP_INIT:
                        case STRUCT_INIT:
                        case SR:
                        case UNARY_PLUS:
                        case UNARY_MINUS:
                        case UNARY_LNOT:
                        case UNARY_BNOT:
                        case UNARY_BAND:
                        case UNARY_BOR:
                        case UNARY_BXOR:
                        case HIERARCHICAL_ID:
                        case TRIPLE_DOUBLE_QUOTED_STRING_END:
                        case STATIC_REF_PATH:
                        case NUMBER_1:
                        case NUMBER_2:
                        case NUMBER_3:
                        case SL:
                        case PLUS:
                        case MINUS:
                        case BAND:
                        case BOR:
                        case BXOR:
                        case LAND:
                        case LOR:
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
                        case STAR_STAR:
                        case ID:
                        case ESCAPED_ID:
                        case DOUBLE_QUOTED_STRING:
                        case TRIPLE_DOUBLE_QUOTED_STRING: {
                            break;
                        }
                        // Node 249 is an optional index variable that wraps one identifier. When
                        // it is absent, indexId stays null and is passed on as is.
                        case COLON: {
                            AST __t303 = _t;

                            match(_t, COLON);
                            _t = _t.getFirstChild();
                            indexId = (_t == ASTNULL) ? null : _t;
                            identifier(_t);
                            _t = _retTree;
                            _t = __t303;
                            _t = _t.getNextSibling();
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    expr = expression_cd(_t);
                    _t = _retTree;
                    // The statement child comes before the optional expression here, unlike node
                    // 166, where the expression comes first.
                    result = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    _t = __t302;
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                // The index field is looked up from the identifier node recorded
                                // during the walk, not from the current tree position.
                                RfField.RfIndexField rfIndexField = getTransientResult(RfField.RfIndexField.class, indexId);
                                result = new Expression.RepeatAssign(rfStructType, expr, rfIndexField, result, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                case PROCEDURAL_REPEAT_WHILE: {
                    AST __t304 = _t;

                    match(_t, PROCEDURAL_REPEAT_WHILE);
                    _t = _t.getFirstChild();
                    result = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // Type 3 is what ASTNULL reports, so this alternative means no expression
                        // child follows and expr stays null.
                        case NULL_TREE_LOOKAHEAD: {
                            break;
                        }
                        case LITERAL_body:
                        case LITERAL_declaration:
                        case LITERAL_false:
                        case LITERAL_header:
                        case LITERAL_in:
                        case LITERAL_init:
                        case LITERAL_init_up:
                        case LITERAL_init_down:
                        case LITERAL_null:
                        case LITERAL_post_activity:
                        case LITERAL_post_solve:
                        case LITERAL_pre_solve:
                        case LITERAL_run_end:
                        case LITERAL_run_start:
                        case LITERAL_super:
                        case LITERAL_true:
                        case LITERAL_array:
                        case LITERAL_list:
                        case LITERAL_map:
                        case LITERAL_set:
                        case CAST_EXPRESSION:
                        case COMPILE_HAS_EXPR:
                        case EMPTY_INIT:
                        case ARRAY_INIT:
                        case MAP_INIT:
                        case STRUCT_INIT:
                        case SR:
                        case UNARY_PLUS:
                        case UNARY_MINUS:
                        case UNARY_LNOT:
                        case UNARY_BNOT:
                        case UNARY_BAND:
                        case UNARY_BOR:
                        case UNARY_BXOR:
                        case HIERARCHICAL_ID:
                        case TRIPLE_DOUBLE_QUOTED_STRING_END:
                        case STATIC_REF_PATH:
                        case NUMBER_1:
                        case NUMBER_2:
                        case NUMBER_3:
                        case SL:
                        case PLUS:
                        case MINUS:
                        case BAND:
                        case BOR:
                        case BXOR:
                        case LAND:
                        case LOR:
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
                        case STAR_STAR:
                        case ID:
                        case ESCAPED_ID:
                        case DOUBLE_QUOTED_STRING:
                        case TRIPLE_DOUBLE_QUOTED_STRING: {
                            expr = expression_cd(_t);
                            _t = _retTree;
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    _t = __t304;
                    _t = _t.getNextSibling();
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                // The true flag marks the body-first form of node 168; node 166
                                // passes false.
                                result = new Expression.WhileAssign(rfStructType, expr, result, true, lineInfo.line, parserPath);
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
        } catch (RecognitionException ex) {
            // On a real pass the error is reported and one sibling is skipped so the walk can go
            // on. While guessing it is rethrown so the predicate fails.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        // The caller resumes from _retTree, so it must point just past the consumed subtree even
        // after an error.
        _retTree = _t;
        return result;
    }

    /**
     * Unwraps node 165 and returns the list built by data_declaration for its single child.
     */
    public final Expression.ListExpression procedural_data_declaration(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.ListExpression result = null;

        AST procedural_data_declaration_AST_in = (_t == ASTNULL) ? null : _t;

        try {      // for error handling
            AST __t382 = _t;

            match(_t, PROCEDURAL_DATA_DECLARATION);
            _t = _t.getFirstChild();
            result = data_declaration(_t);
            _t = _retTree;
            _t = __t382;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Walks a match over expMatch: each branch pairs a condition with one procedural statement.
     */
    public final Expression.MatchAssign procedural_match_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.MatchAssign result = null;

        AST procedural_match_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        Expression expMatch = null;
        Expression condition = null, exec = null;

        LineInfo lineInfo = getLineInfo(_t);
        // The MatchAssign is built before the walk, so even after a reported error the caller
        // still gets a non-null result, holding the branches completed so far.
        result = new Expression.MatchAssign(lineInfo.line, parserPath);

        try {      // for error handling

            AST __t297 = _t;

            match(_t, LITERAL_match);
            _t = _t.getFirstChild();
            expMatch = expression_cd(_t);
            _t = _retTree;
            {                                                       // ( ... )*
                loop300:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // A branch starts with token 26 or 211; any other type ends the branch list.
                    // Zero branches is accepted and gives a MatchAssign with no branches.
                    if (_t.getType() != LITERAL_default && _t.getType() != RANGE_EXPR) {
                        break loop300;
                    }
                    if (inputState.guessing() == 0) {
                        try {
                            // A fresh InRange is built for every branch so that the ranges of one
                            // branch never leak into the next. It is replaced by null below when
                            // the branch is the one introduced by token 26.
                            condition = new Expression.InRange(expMatch, lineInfo.line, parserPath);
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    switch (_t.getType()) {
                        // The branch introduced by token 26 is stored with a null condition.
                        case LITERAL_default: {
                            if (inputState.guessing() == 0) {
                                try {
                                    condition = null;
                                } catch (Exception e) {
                                    userExceptionHandler(e);
                                }
                            }
                            match(_t, LITERAL_default);
                            _t = _t.getNextSibling();
                            break;
                        }
                        case RANGE_EXPR: {
                            int _cnt305 = 0;
                            loop305:
                            do {
                                if (_t == null) {
                                    _t = ASTNULL;
                                }
                                if (_t.getType() != RANGE_EXPR) {
                                    break loop305;
                                }
                                // Each range child is added into the same InRange built for this
                                // branch, so several ranges form one condition.
                                range_expr_cd(_t, (Expression.InRange) condition);
                                _t = _retTree;
                                _cnt305++;
                            } while (true);
                            // At least one range is required once token 211 was seen.
                            if (_cnt305 < 1) {
                                throw getNoViableAltException(_t);
                            }
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                    exec = procedural_stmt(_t, rfStructType, execKind);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            if (isCompile) {
                                // Branches are added in source order, so their order in the
                                // MatchAssign matches the file.
                                result.addBranch(condition, exec);
                            }
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                } while (true);
            }
            _t = __t297;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * The ReturnAssign starts with a null expression, so a bare return, with no child, keeps null.
     */
    public final Expression.ReturnAssign procedural_return_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.ReturnAssign result = null;

        AST procedural_return_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        Expression expr = null;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.ReturnAssign(null, lineInfo.line, parserPath);

        try {      // for error handling
            AST __t389 = _t;

            match(_t, LITERAL_return);
            _t = _t.getFirstChild();
            if (_t == null) {
                _t = ASTNULL;
            }
            // The listed types begin an expression. Type 3 (ASTNULL) means the return node has no
            // child.
            switch (_t.getType()) {
                case LITERAL_body:
                case LITERAL_declaration:
                case LITERAL_false:
                case LITERAL_header:
                case LITERAL_in:
                case LITERAL_init:
                case LITERAL_init_up:
                case LITERAL_init_down:
                case LITERAL_null:
                case LITERAL_post_activity:
                case LITERAL_post_solve:
                case LITERAL_pre_solve:
                case LITERAL_run_end:
                case LITERAL_run_start:
                case LITERAL_super:
                case LITERAL_true:
                case LITERAL_array:
                case LITERAL_list:
                case LITERAL_map:
                case LITERAL_set:
                case CAST_EXPRESSION:
                case COMPILE_HAS_EXPR:
                case EMPTY_INIT:
                case ARRAY_INIT:
                case MAP_INIT:
                case STRUCT_INIT:
                case SR:
                case UNARY_PLUS:
                case UNARY_MINUS:
                case UNARY_LNOT:
                case UNARY_BNOT:
                case UNARY_BAND:
                case UNARY_BOR:
                case UNARY_BXOR:
                case HIERARCHICAL_ID:
                case TRIPLE_DOUBLE_QUOTED_STRING_END:
                case STATIC_REF_PATH:
                case NUMBER_1:
                case NUMBER_2:
                case NUMBER_3:
                case SL:
                case PLUS:
                case MINUS:
                case BAND:
                case BOR:
                case BXOR:
                case LAND:
                case LOR:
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
                case STAR_STAR:
                case ID:
                case ESCAPED_ID:
                case DOUBLE_QUOTED_STRING:
                case TRIPLE_DOUBLE_QUOTED_STRING: {
                    expr = expression_cd(_t);
                    _t = _retTree;
                    if (inputState.guessing() == 0) {
                        try {
                            result.setExpression(expr);
                        } catch (Exception e) {
                            userExceptionHandler(e);
                        }
                    }
                    break;
                }
                case NULL_TREE_LOOKAHEAD: {
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
            _t = __t389;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Node 106 has no children, so matching it and moving to its sibling consumes it whole.
     */
    public final Expression.BreakAssign procedural_break_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.BreakAssign result = null;

        AST procedural_break_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.BreakAssign(lineInfo.line, parserPath);

        try {      // for error handling
            match(_t, LITERAL_break);
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Node 107 has no children, so matching it and moving to its sibling consumes it whole.
     */
    public final Expression.ContinueAssign procedural_continue_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.ContinueAssign result = null;

        AST procedural_continue_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.ContinueAssign(lineInfo.line, parserPath);

        try {      // for error handling
            match(_t, LITERAL_continue);
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Walks node 164 and collects its child statements in order into one NestedBlockAssign.
     */
    public final Expression.NestedBlockAssign procedural_sequence_block_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression.NestedBlockAssign result = null;

        AST procedural_sequence_block_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        Expression exp = null;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.NestedBlockAssign(lineInfo.line, parserPath);

        try {      // for error handling

            AST __t299 = _t;

            match(_t, PROCEDURAL_BLOCK);
            _t = _t.getFirstChild();

            while (true) {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Only types in this set start another statement, so a block with no statements is
                // accepted and yields an empty NestedBlockAssign.
                if (!_tokenSet_5.member(_t.getType())) {
                    break;
                }
                exp = procedural_stmt(_t, rfStructType, execKind);
                _t = _retTree;
                if (inputState.guessing() == 0) {
                    try {
                        if (isCompile) {
                            result.addExpression(exp);
                        }
                    } catch (Exception e) {
                        userExceptionHandler(e);
                    }
                }
            }
            _t = __t299;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Walks node 75: one or more hierarchical identifiers followed by a constraint block, combined
     * into a Randomize. Returns null when isCompile is false.
     */
    public final Expression procedural_randomization_stmt(AST _t, RfStruct rfStructType, ExecBlockKind execKind) throws RecognitionException {
        Expression result = null;

        AST procedural_randomization_stmt_AST_in = (_t == ASTNULL) ? null : _t;

        List<Expression.Hid> variables = new ArrayList<Expression.Hid>();
        Expression.Hid temp = null;
        Expression constraint_block = null;

        LineInfo lineInfo = getLineInfo(_t);

        try {      // for error handling

            AST __t309 = _t;

            match(_t, LITERAL_randomize);
            _t = _t.getFirstChild();
            {                                                       // ( ... )+
                int _cnt312 = 0;
                loop312:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Identifiers are read while the next type is in _tokenSet_9. The first type
                    // outside the set must begin the constraint block.
                    if ((_tokenSet_9.member(_t.getType()))) {
                        temp = hierarchical_id_cd(_t);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (isCompile) {
                                    // Identifiers that resolve to null are left out, so the list
                                    // can be shorter than the number of identifier nodes.
                                    if (temp != null) {
                                        variables.add(temp);
                                    }
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                    } else {
                        break loop312;
                    }

                    _cnt312++;
                } while (true);
                // An empty identifier list is rejected, since at least one must precede the
                // constraint block.
                if (_cnt312 < 1) {
                    throw getNoViableAltException(_t);
                }
            }
            // No field and both flags false are passed for the constraint block of a
            // randomization.
            constraint_block = constraint_item_block_cd(_t, null, false, false);
            _t = _retTree;
            _t = __t309;
            _t = _t.getNextSibling();
            if (inputState.guessing() == 0) {
                try {
                    if (isCompile) {
                        result = new Expression.Randomize(rfStructType, variables, constraint_block, lineInfo.line, parserPath);
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Builds one ListExpression and lets every data_instantiation child append to it, so one
     * declaration with several names yields one list.
     */
    public final Expression.ListExpression data_declaration(AST _t) throws RecognitionException {
        Expression.ListExpression result = null;

        AST data_declaration_AST_in = (_t == ASTNULL) ? null : _t;

        LineInfo lineInfo = getLineInfo(_t);
        result = new Expression.ListExpression(lineInfo.line, parserPath);

        try {      // for error handling

            AST __t384 = _t;

            match(_t, DATA_DECLARATION);
            _t = _t.getFirstChild();
            {                                                       // ( ... )+
                int _cnt387 = 0;
                loop387:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Only node 184 children are instantiations. The loop needs at least one of
                    // them.
                    if ((_t.getType() == DATA_INSTANTIATION)) {
                        data_instantiation(_t, result);
                        _t = _retTree;
                    } else {
                        break loop387;
                    }

                    _cnt387++;
                } while (true);
                if (_cnt387 < 1) {
                    throw getNoViableAltException(_t);
                }
            }
            _t = __t384;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
        return result;
    }

    /**
     * Appends to result an AttrDeclaration for the declared name, followed, when present, by its
     * initializer expression. The declaration is always added first.
     */
    public final void data_instantiation(AST _t, Expression.ListExpression result) throws RecognitionException {

        AST data_instantiation_AST_in = (_t == ASTNULL) ? null : _t;

        AST id = null;
        Expression expression = null;
        // Holds the single Id of the declared field so the initializer below can refer to it.
        List<Expression.Id> temp = new ArrayList<Expression.Id>(1);

        try {      // for error handling

            AST __t389 = _t;

            match(_t, DATA_INSTANTIATION);
            _t = _t.getFirstChild();
            data_type(_t);
            _t = _retTree;
            // The identifier node is kept before identifier() moves _t, because the field is
            // looked up from this node later.
            id = (_t == ASTNULL) ? null : _t;
            identifier(_t);
            _t = _retTree;
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // Besides the array dimension (232), this accepts every type that may follow the
                // name (an initializer, or 3 for no further child). This makes the dimension
                // optional.
                switch (_t.getType()) {
                    case NULL_TREE_LOOKAHEAD:
                    case EQUAL:
                    case PLUS_EQUAL:
                    case MINUS_EQUAL:
                    case AND_EQUAL:
                    case OR_EQUAL:
                    case SL_EQUAL:
                    case SR_EQUAL: {
                        break;
                    }
                    case LBRACK: {
                        array_dim(_t);
                        _t = _retTree;
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            if (inputState.guessing() == 0) {
                try {
                    if (isCompile) {
                        // With a null id, nothing is added and temp stays empty for the
                        // initializer.
                        if (id != null) {
                            RfField rfVar = getTransientResult(RfField.class, id);
                            temp.add(new Expression.Id(rfVar));
                            expression = new Expression.AttrDeclaration(rfVar, id.getLine(), parserPath);
                            result.addExpression(expression);
                            // A claim declaration is also registered with the solver against the
                            // nearest enclosing struct of the current scope layer.
                            if (((Expression.AttrDeclaration) expression).isClaimExpr()) {
                                RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class);
                                solver.addConstraintDescriptor(rfStructScope, null, expression, false);
                            }
                        }
                    }
                } catch (Exception e) {
                    userExceptionHandler(e);
                }
            }
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                // The initializer is optional. Type 3 means the instantiation node has no more
                // children.
                switch (_t.getType()) {
                    case EQUAL:
                    case PLUS_EQUAL:
                    case MINUS_EQUAL:
                    case AND_EQUAL:
                    case OR_EQUAL:
                    case SL_EQUAL:
                    case SR_EQUAL: {
                        // The initializer is built against temp, which holds the Id added above,
                        // so it is appended after the declaration.
                        expression = data_instantiation_value(_t, temp);
                        _t = _retTree;
                        if (inputState.guessing() == 0) {
                            try {
                                if (isCompile) {
                                    result.addExpression(expression);
                                }
                            } catch (Exception e) {
                                userExceptionHandler(e);
                            }
                        }
                        break;
                    }
                    case NULL_TREE_LOOKAHEAD: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            _t = __t389;
            _t = _t.getNextSibling();
        } catch (RecognitionException ex) {
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null)
                    _t = _t.getNextSibling();
            } else {
                throw ex;
            }
        }
        _retTree = _t;
    }

	/**
	 * Walks one data_type subtree (token 183) by choosing a branch from the type of its first
	 * child.
	 */
	public final void data_type(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {}
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,DATA_TYPE);
			_t = _t.getFirstChild();
			// A missing child is mapped to ASTNULL so that getType() can be called and the end of
			// the children can take part in the switch.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_bit:
			{
				AST __t12 = _t;
				match(_t,LITERAL_bit);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				// optional width: expression, optionally followed by a second expression
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_in:
				{
					break;
				}
				case LBRACK:
				{
					match(_t,LBRACK);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_in:
					{
						break;
					}
					case COLON:
					{
						match(_t,COLON);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				// optional array dimensions: at least one range
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_in:
				{
					match(_t,LITERAL_in);
					_t = _t.getNextSibling();
					int _cnt780=0;
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != RANGE_EXPR) {
							break;
						}
						range_expr(_t);
						_t = _retTree;
						_cnt780++;
					}
					// A dimension list opened by token 49 must hold at least one range; zero
					// ranges is a recognition error.
					if ( _cnt780>=1 ) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t12;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_bool:
			{
				match(_t,LITERAL_bool);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_chandle:
			{
				match(_t,LITERAL_chandle);
				_t = _t.getNextSibling();
				break;
			}
			case 38:
			{
				match(_t,38);
				_t = _t.getNextSibling();
				break;
			}
			case 39:
			{
				match(_t,39);
				_t = _t.getNextSibling();
				break;
			}
			// Same layout as the case 12 branch: an optional width, then optional dimensions, all
			// inside the node's children.
			case LITERAL_int:
			{
				AST __t56 = _t;
				match(_t,LITERAL_int);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				// optional width: expression, optionally followed by a second expression
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_in:
				{
					break;
				}
				case LBRACK:
				{
					match(_t,LBRACK);
					_t = _t.getNextSibling();
					expression(_t);
					_t = _retTree;
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_in:
					{
						break;
					}
					case COLON:
					{
						match(_t,COLON);
						_t = _t.getNextSibling();
						expression(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				if (_t==null) _t=ASTNULL;
				// optional array dimensions: at least one range
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_in:
				{
					match(_t,LITERAL_in);
					_t = _t.getNextSibling();
					int _cnt772=0;
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != RANGE_EXPR) {
							break;
						}
						range_expr(_t);
						_t = _retTree;
						_cnt772++;
					}
					if ( _cnt772>=1 ) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = __t56;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_ref:
			{
				AST __t76 = _t;
				match(_t,LITERAL_ref);
				_t = _t.getFirstChild();
				// Walking returns to the saved node below, so the position after type_identifier
				// is not used.
				type_identifier(_t);
				_t = __t76;
				_t = _t.getNextSibling();
				break;
			}
			// Token 91 is a leaf. The optional part follows as siblings, and after token 49 it
			// accepts any number of 281 tokens, including none.
			case LITERAL_string:
			{
				match(_t,LITERAL_string);
				_t = _t.getNextSibling();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_in:
				{
					match(_t,LITERAL_in);
					_t = _t.getNextSibling();
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != DOUBLE_QUOTED_STRING) {
							break;
						}
						match(_t,DOUBLE_QUOTED_STRING);
						_t = _t.getNextSibling();
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			{
				container_data_type(_t);
				_t = _retTree;
				break;
			}
			// The identifier and its dimensions are siblings here, not children, so no saved root
			// is restored.
			case TYPE_IDENTIFIER:
			{
				type_identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				// optional array dimensions: at least one range
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_in:
				{
					match(_t,LITERAL_in);
					_t = _t.getNextSibling();
					int _cnt787=0;
					while (true) {
						if (_t==null) _t=ASTNULL;
						if (_t.getType() != RANGE_EXPR) {
							break;
						}
						range_expr(_t);
						_t = _retTree;
						_cnt787++;
					}
					if ( _cnt787>=1 ) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			// Going back to the saved root and then to its sibling makes the caller continue after
			// the whole subtree, not inside it.
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the speculative match fails instead of
			// being reported.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// After reporting, the offending node is skipped so walking can go on.
			if ( _t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public final void array_dim(AST _t) throws RecognitionException {
		if (_t == ASTNULL) {}
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t198 = _t;
			// The children may be empty (token 3) or hold one constant expression.
			match(_t,LBRACK);
			_t = _t.getFirstChild();
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				constant_expression(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			_t = __t198;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if ( _t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	public final Expression  data_instantiation_value(AST _t,
		List<Expression.Id> temp
	) throws RecognitionException {
		// Stays null if a recognition error is reported outside guessing.
		Expression expression = null;
		if (_t == ASTNULL) {}
		Runnable finalRunnable = null;
		
		// The line is read from the starting node before _t moves forward.
		LineInfo info = getLineInfo(_t); // first get info about the expression
		
		try {      // for error handling
			expression = assign_op_expression(_t, new Expression.Hid(temp, info.line, parserPath));
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if ( _t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expression;
	}

/*=============================MODEL GENERATION===========================================================*/
	public final Expression  expression_cd(AST _t) throws RecognitionException {
		// Walks one expression subtree rooted at _t and returns its model. Whatever happens,
		// _retTree is left on the sibling after the subtree, and every caller reads it right after
		// the call. The model is built only when isCompile is set and no syntactic predicate is
		// being guessed. Otherwise the value returned is whatever the operand rules returned, or
		// the placeholder below.
		Expression expr = null;
		Runnable __ruleCancellationHandler = null;
		
	    // Every node built in this call takes the line of the root node, not the line of its own
	    // operands.
	    LineInfo li = getLineInfo(_t);
	    // The result starts as a placeholder rather than null, so a branch that assigns nothing,
	    // such as token type 60, still returns a NullExpression.
	    expr = new Expression.NullExpression(li.line, parserPath);
	    // Operand placeholders; third_expr is only overwritten by the three-child form under token
	    // type 250.
	    Expression rigth_expr = new Expression.NullExpression(li.line, parserPath);
	    Expression third_expr = new Expression.NullExpression(li.line, parserPath);
	    
	
		try {      // for error handling
			// An absent node is swapped for ASTNULL so the switch can read a type; it then falls
			// to the default branch and raises NoViableAltException.
			if (_t==null) _t=ASTNULL;
			// Leaf forms delegate to other rules, and each of those rules sets _retTree itself.
			switch ( _t.getType()) {
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			{
				expr=aggregate_literal_cd(_t);
				_t = _retTree;
				break;
			}
			case ID:
			case ESCAPED_ID:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_pre_solve:
			case LITERAL_body:
			case LITERAL_post_solve:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_set:
			case HIERARCHICAL_ID:
			case LITERAL_post_activity:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_super:
			case LITERAL_map:
			case STATIC_REF_PATH:
			{
				expr=ref_path_cd(_t);
				_t = _retTree;
				break;
			}
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				expr=string(_t);
				_t = _retTree;
				break;
			}
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			{
				expr=number(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_in:
			{
				// The tree-walking pattern: keep the root, descend into its children, then restore
				// the root and step to its sibling. This consumes the whole subtree however many
				// children were read.
				AST __t535 = _t;
				match(_t,LITERAL_in);
				_t = _t.getFirstChild();
				// The first child is the left operand. What follows it decides the form: a single
				// expression gives a binary IN node, and one or more 211 children give an InRange
				// node.
				expr=expression_cd(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					rigth_expr=expression_cd(_t);
					_t = _retTree;
					// Actions run only when no syntactic predicate is being guessed; while
					// guessing, the tree is only matched.
					if(inputState.guessing()==0){
						try {
							if (this.isCompile) {
								expr = new Expression.Logic(Expression.Logic.Operator.IN, expr, rigth_expr,
								                                     li.line, parserPath);
							}
						} catch (Exception ex) {
							// A failure while building the model is passed to userExceptionHandler
							// and the walk goes on. expr then keeps its previous value, here the
							// left operand.
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case RANGE_EXPR:
				{
					if(inputState.guessing()==0){
						try {
							if (this.isCompile) {
								expr = new Expression.InRange(expr, li.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					// at least one range is required after "in"
					int rangeCount = 0;
					// Consumes consecutive 211 children. Each one is added to the same InRange
					// node by range_expr_cd.
					_loopRange:
					do {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==RANGE_EXPR)) {
							range_expr_cd(_t, (Expression.InRange) expr);
							_t = _retTree;
						}
						else {
							break _loopRange;
						}
						rangeCount++;
					} while (true);
					// Zero ranges is rejected as a syntax error. The check runs after the loop, so
					// it also covers the case where no 211 child follows.
					if ( rangeCount<1 ) {
						throw getNoViableAltException(_t);
					}
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				// Returns to the root so that the sibling step below skips the whole subtree, not
				// just the last child visited.
				_t = __t535;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_null:
			{
				AST __t536 = _t;
				match(_t,LITERAL_null);
				// Any children of a 60 node are skipped unread, and the result stays the
				// NullExpression placeholder.
				_t = _t.getFirstChild();
				_t = __t536;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_PLUS:
			{
				AST __t537 = _t;
				match(_t,UNARY_PLUS);
				_t = _t.getFirstChild();
				// The single child is returned as is, with no wrapper node.
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t537;
				_t = _t.getNextSibling();
				break;
			}
			case UNARY_MINUS:
			{
				AST __t538 = _t;
				match(_t,UNARY_MINUS);
				_t = _t.getFirstChild();
				// Unary forms read one child and wrap it with a null right operand.
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t538;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.NEG, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case UNARY_LNOT:
			{
				AST __t539 = _t;
				match(_t,UNARY_LNOT);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t539;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.NOT, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case UNARY_BNOT:
			{
				AST __t540 = _t;
				match(_t,UNARY_BNOT);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t540;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_NOT, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case UNARY_BAND:
			{
				AST __t541 = _t;
				match(_t,UNARY_BAND);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t541;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_AND, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case UNARY_BOR:
			{
				AST __t542 = _t;
				match(_t,UNARY_BOR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t542;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_OR, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case UNARY_BXOR:
			{
				AST __t543 = _t;
				match(_t,UNARY_BXOR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t543;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.U_XOR, expr, null,
									                                         li.line, parserPath);
								    }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_false:
			{
				AST __t544 = _t;
				match(_t,LITERAL_false);
				_t = _t.getFirstChild();
				_t = __t544;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    // The literal is stored as its text, "false" or "true",
									    // and not as a Java boolean.
									    expr = new Expression.BoolExpression("false", li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LITERAL_true:
			{
				AST __t545 = _t;
				match(_t,LITERAL_true);
				_t = _t.getFirstChild();
				_t = __t545;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.BoolExpression("true", li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case COMPILE_HAS_EXPR:
			{
				expr=compile_has_expr_cd(_t);
				_t = _retTree;
				break;
			}
			case CAST_EXPRESSION:
			{
				AST __t546 = _t;
				match(_t,CAST_EXPRESSION);
				_t = _t.getFirstChild();
				// The cast type is walked for validation only. Its result is dropped, and the
				// value returned is the inner expression.
				casting_type(_t);
				_t = _retTree;
				expr=expression_cd(_t);
				_t = _retTree;
				_t = __t546;
				_t = _t.getNextSibling();
				break;
			}
			case SL:
			{
				AST __t547 = _t;
				match(_t,SL);
				_t = _t.getFirstChild();
				// Binary forms read exactly two children in order: the first becomes the left
				// operand and the second the right. Swapping them would reverse non-commutative
				// operators such as MINUS, DIV and the shifts.
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t547;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.SL, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case PLUS:
			{
				AST __t548 = _t;
				match(_t,PLUS);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t548;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.PLUS, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case MINUS:
			{
				AST __t549 = _t;
				match(_t,MINUS);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t549;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.MINUS, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case BAND:
			{
				AST __t550 = _t;
				match(_t,BAND);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t550;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.AND, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case BOR:
			{
				AST __t551 = _t;
				match(_t,BOR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t551;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.OR, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case BXOR:
			{
				AST __t552 = _t;
				match(_t,BXOR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t552;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Binary(Expression.Binary.Operator.XOR, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LAND:
			{
				AST __t553 = _t;
				match(_t,LAND);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t553;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
								    if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.AND, expr, rigth_expr,
									                                         li.line, parserPath);
								   }
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LOR:
			{
				AST __t554 = _t;
				match(_t,LOR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t554;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.OR, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case QUESTION:
			{
				AST __t555 = _t;
				match(_t,QUESTION);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				// The three children go to Conditional in tree order: condition, then the value
				// for true, then the value for false.
				third_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t555;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Conditional(expr, rigth_expr, third_expr,
									                                              li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LT:
			{
				AST __t556 = _t;
				match(_t,LT);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t556;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.LT, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case GT:
			{
				AST __t557 = _t;
				match(_t,GT);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t557;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.GT, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case LE:
			{
				AST __t558 = _t;
				match(_t,LE);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t558;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.LTE, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case GE:
			{
				AST __t559 = _t;
				match(_t,GE);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t559;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.GTE, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case STAR:
			{
				AST __t560 = _t;
				match(_t,STAR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t560;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.MUL, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case DIV:
			{
				AST __t561 = _t;
				match(_t,DIV);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t561;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.DIV, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case MOD:
			{
				AST __t562 = _t;
				match(_t,MOD);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t562;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.MOD, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case EQUAL_EQUAL:
			{
				AST __t563 = _t;
				match(_t,EQUAL_EQUAL);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t563;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.EQ, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case NOT_EQUAL:
			{
				AST __t564 = _t;
				match(_t,NOT_EQUAL);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t564;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Logic(Expression.Logic.Operator.NOT_EQ, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case STAR_STAR:
			{
				AST __t565 = _t;
				match(_t,STAR_STAR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t565;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
									    expr = new Expression.Arith(Expression.Arith.Operator.POW, expr, rigth_expr,
									                                         li.line, parserPath);
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			case SR:
			{
				AST __t566 = _t;
				match(_t,SR);
				_t = _t.getFirstChild();
				expr=expression_cd(_t);
				_t = _retTree;
				rigth_expr=expression_cd(_t);
				_t = _retTree;
				_t = __t566;
				_t = _t.getNextSibling();
				if(inputState.guessing()==0){
					try {
							    	if (this.isCompile) {
								        expr = new Expression.Arith(Expression.Arith.Operator.SR, expr, rigth_expr,
							                                         li.line, parserPath);	
									}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				break;
			}
			default:
			{
				// A root type outside every case above is a syntax error and is handled by the
				// catch below.
				throw getNoViableAltException(_t);
			}
			}
		}
		catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walk resumes at the next sibling, so
			// one bad expression does not stop the file. The partly built expr, possibly the
			// placeholder, is still returned. During guessing, the exception is rethrown so that
			// the predicate fails.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally{if (__ruleCancellationHandler != null) __ruleCancellationHandler.run();}
		// Publishes the resume position for the caller; this also happens after an error has been
		// reported.
		_retTree = _t;
		return expr;
	}


    public static final BitSet _tokenSet_13 = new BitSet(mk_tokenSet_13());


    public static final BitSet _tokenSet_14 = new BitSet(mk_tokenSet_14());


    public static final BitSet _tokenSet_15 = new BitSet(mk_tokenSet_15());


    public final void range_expr_cd(AST _t, Expression.InRange expr) throws RecognitionException {

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            Expression expr1 = null;
            Expression expr2 = null;
            {
                // Subtree walk: keep the root and walk its children. Then restore the root and
                // step to its next sibling, so _retTree points past the whole subtree.
                AST __t1321 = _t;
                match(_t, RANGE_EXPR);
                _t = _t.getFirstChild();
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                        // These types mean there is no leading expression: 212 and 213 start the
                        // bound children, and 3 is ASTNULL's type, an empty child list. Every type
                        // in the next group starts an expression.
                        case NULL_TREE_LOOKAHEAD:
                        case RANGE_LEXPR:
                        case RANGE_REXPR: {
                            break;
                        }
                        case LITERAL_body:
                        case LITERAL_declaration:
                        case LITERAL_false:
                        case LITERAL_header:
                        case LITERAL_in:
                        case LITERAL_init:
                        case LITERAL_init_up:
                        case LITERAL_init_down:
                        case LITERAL_null:
                        case LITERAL_post_activity:
                        case LITERAL_post_solve:
                        case LITERAL_pre_solve:
                        case LITERAL_run_end:
                        case LITERAL_run_start:
                        case LITERAL_super:
                        case LITERAL_true:
                        case LITERAL_array:
                        case LITERAL_list:
                        case LITERAL_map:
                        case LITERAL_set:
                        case CAST_EXPRESSION:
                        case COMPILE_HAS_EXPR:
                        case EMPTY_INIT:
                        case ARRAY_INIT:
                        case MAP_INIT:
                        case STRUCT_INIT:
                        case SR:
                        case UNARY_PLUS:
                        case UNARY_MINUS:
                        case UNARY_LNOT:
                        case UNARY_BNOT:
                        case UNARY_BAND:
                        case UNARY_BOR:
                        case UNARY_BXOR:
                        case HIERARCHICAL_ID:
                        case TRIPLE_DOUBLE_QUOTED_STRING_END:
                        case STATIC_REF_PATH:
                        case NUMBER_1:
                        case NUMBER_2:
                        case NUMBER_3:
                        case SL:
                        case PLUS:
                        case MINUS:
                        case BAND:
                        case BOR:
                        case BXOR:
                        case LAND:
                        case LOR:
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
                        case STAR_STAR:
                        case ID:
                        case ESCAPED_ID:
                        case DOUBLE_QUOTED_STRING:
                        case TRIPLE_DOUBLE_QUOTED_STRING: {

                            expr1 = expression_cd(_t);
                            _t = _retTree;

                            // Actions run only outside predicate guessing, so a guess never
                            // changes the bounds or the model.
                            if (inputState.guessing() == 0) {
                                try {
                                    // A single leading expression gives a one-value range, with
                                    // both bounds set to it. For example, a lone 5 ends as
                                    // addInRange(5, 5) unless a bound child follows.
                                    expr2 = expr1;
                                } catch (Exception ex) {
                                    userExceptionHandler(ex);
                                }
                            }
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                }
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                        case NULL_TREE_LOOKAHEAD:
                        case RANGE_REXPR: {
                            break;
                        }
                        // A 212 child replaces only the lower bound. expr2 still holds the leading
                        // expression unless a 213 child follows.
                        case RANGE_LEXPR: {
                            AST __t1323 = _t;
                            match(_t, RANGE_LEXPR);
                            _t = _t.getFirstChild();

                            expr1 = expression_cd(_t);
                            _t = _retTree;
                            _t = __t1323;
                            _t = _t.getNextSibling();
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                }
                {
                    if (_t == null) _t = ASTNULL;
                    switch (_t.getType()) {
                        case NULL_TREE_LOOKAHEAD: {
                            break;
                        }
                        case RANGE_REXPR: {
                            AST __t1324 = _t;
                            match(_t, RANGE_REXPR);
                            _t = _t.getFirstChild();

                            // A 213 child sets the upper bound. When there is no leading
                            // expression, a missing 212 or 213 child leaves that bound null, so
                            // addInRange can get null on either side.
                            expr2 = expression_cd(_t);
                            _t = _retTree;
                            _t = __t1324;
                            _t = _t.getNextSibling();
                            break;
                        }
                        default: {
                            throw getNoViableAltException(_t);
                        }
                    }
                }
                _t = __t1321;
                _t = _t.getNextSibling();

                if (inputState.guessing() == 0) {
                    try {
                        // The range is recorded only while compiling and with a target; the walk
                        // itself runs either way.
                        if (this.isCompile && expr != null)
                            expr.addInRange(expr1, expr2);
                    } catch (Exception ex) {
                        userExceptionHandler(ex);
                    }
                }
            }
        } catch (RecognitionException ex) {
            // During a syntactic-predicate guess the error is rethrown so the guess fails.
            // Otherwise it is reported, one node is skipped, and the caller resumes at the next
            // sibling.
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

    /**
     * Walks one activity item of actionInstance and, when compiling, hands its descriptors to the
     * solver.
     */
    public final void internalAddActivityDescriptors(AST _t, ActionInstance actionInstance, boolean isSelectBranch) throws RecognitionException {

        if (_t == ASTNULL) {
        }

        ActivityDescriptor activityDescriptor = null;

        try {      // for error handling
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                    case LITERAL_symbol: {
                        AST __t2850 = _t;
                        match(_t, LITERAL_symbol);
                        _t = _t.getFirstChild();
                        identifier(_t);
                        _t = _retTree;
                        {
                            _loop2852:
                            do {
                                if (_t == null) _t = ASTNULL;
                                // Zero or more 183 parameters may follow the identifier before the
                                // block.
                                if ((_t.getType() == DATA_TYPE)) {

                                    symbol_param(_t);
                                    _t = _retTree;
                                } else {
                                    break _loop2852;
                                }

                            } while (true);
                        }


                        // Statements inside an unwrapped block are pushed by
                        // activity_stmt_block_ad, and only when actionInstance is non-null.
                        activity_stmt_block_ad(_t, actionInstance);
                        _t = _retTree;
                        _t = __t2850;
                        _t = _t.getNextSibling();
                        break;
                    }
                    case LITERAL_activity: {
                        AST __t2854 = _t;
                        match(_t, LITERAL_activity);
                        _t = _t.getFirstChild();

                        activity_stmt_block_ad(_t, actionInstance);
                        _t = _retTree;
                        _t = __t2854;
                        _t = _t.getNextSibling();
                        break;
                    }
                    default: {
                        if (_t == null) _t = ASTNULL;
                        // Node types 65, 82, 84 and 144 are unwrapped as blocks only outside a
                        // select branch. With isSelectBranch set they fall through to the
                        // _tokenSet_13 test. If accepted there, they are walked as one statement
                        // whose descriptor is pushed directly.
                        if (_t.getType() == LITERAL_parallel && !isSelectBranch) {
                            AST __t2856 = _t;
                            match(_t, LITERAL_parallel);
                            _t = _t.getFirstChild();
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                    // Types 113 to 116 start an optional join spec. The other
                                    // listed types, with 3 meaning an empty body, begin the
                                    // statement block itself.
                                    case NULL_TREE_LOOKAHEAD:
                                    case LITERAL_bind:
                                    case LITERAL_constraint:
                                    case LITERAL_do:
                                    case LITERAL_foreach:
                                    case LITERAL_if:
                                    case LITERAL_match:
                                    case LITERAL_parallel:
                                    case LITERAL_schedule:
                                    case LITERAL_select:
                                    case LITERAL_sequence:
                                    case LITERAL_super:
                                    case ACTION_HANDLE_DECLARATION:
                                    case ACTIVITY_DATA_FIELD:
                                    case ACTIVITY_LABELED_STMT:
                                    case ACTIVITY_STMT_BLOCK:
                                    case ACTIVITY_REPEAT_WHILE:
                                    case ACTIVITY_REPEAT:
                                    case ACTIVITY_REPLICATE:
                                    case ACTIVITY_ACTION_TRAVERSAL:
                                    case ACTIVITY_SCHEDULING_CONSTRAINT:
                                    case SYMBOL_CALL: {
                                        break;
                                    }
                                    case LITERAL_join_branch:
                                    case LITERAL_join_select:
                                    case LITERAL_join_none:
                                    case LITERAL_join_first: {
                                        activity_join_spec(_t);
                                        _t = _retTree;
                                        break;
                                    }
                                    default: {
                                        throw getNoViableAltException(_t);
                                    }
                                }
                            }

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2856;
                            _t = _t.getNextSibling();
                        } else if (_t.getType() == LITERAL_schedule && !isSelectBranch) {
                            AST __t2857 = _t;
                            match(_t, LITERAL_schedule);
                            _t = _t.getFirstChild();
                            {
                                if (_t == null) _t = ASTNULL;
                                switch (_t.getType()) {
                                    case NULL_TREE_LOOKAHEAD:
                                    case LITERAL_bind:
                                    case LITERAL_constraint:
                                    case LITERAL_do:
                                    case LITERAL_foreach:
                                    case LITERAL_if:
                                    case LITERAL_match:
                                    case LITERAL_parallel:
                                    case LITERAL_schedule:
                                    case LITERAL_select:
                                    case LITERAL_sequence:
                                    case LITERAL_super:
                                    case ACTION_HANDLE_DECLARATION:
                                    case ACTIVITY_DATA_FIELD:
                                    case ACTIVITY_LABELED_STMT:
                                    case ACTIVITY_STMT_BLOCK:
                                    case ACTIVITY_REPEAT_WHILE:
                                    case ACTIVITY_REPEAT:
                                    case ACTIVITY_REPLICATE:
                                    case ACTIVITY_ACTION_TRAVERSAL:
                                    case ACTIVITY_SCHEDULING_CONSTRAINT:
                                    case SYMBOL_CALL: {
                                        break;
                                    }
                                    case LITERAL_join_branch:
                                    case LITERAL_join_select:
                                    case LITERAL_join_none:
                                    case LITERAL_join_first: {
                                        activity_join_spec(_t);
                                        _t = _retTree;
                                        break;
                                    }
                                    default: {
                                        throw getNoViableAltException(_t);
                                    }
                                }
                            }

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2857;
                            _t = _t.getNextSibling();
                        } else if (_t.getType() == LITERAL_sequence && !isSelectBranch) {
                            AST __t2858 = _t;
                            match(_t, LITERAL_sequence);
                            _t = _t.getFirstChild();

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2858;
                            _t = _t.getNextSibling();
                        } else if (_t.getType() == ACTIVITY_STMT_BLOCK && !isSelectBranch) {
                            AST __t2859 = _t;
                            match(_t, ACTIVITY_STMT_BLOCK);
                            _t = _t.getFirstChild();

                            activity_stmt_block_ad(_t, actionInstance);
                            _t = _retTree;
                            _t = __t2859;
                            _t = _t.getNextSibling();
                        } else if (_tokenSet_13.member(_t.getType())) {

                            // This single-statement path pushes at once and has no actionInstance
                            // check, unlike block contents. A null descriptor means the statement
                            // yields no activity.
                            activityDescriptor = activity_stmt_ad(_t, actionInstance);
                            _t = _retTree;

                            if (inputState.guessing() == 0) {
                                try {
                                    // push the activity if it was successfully created
                                    if (this.isCompile) {
                                        if (activityDescriptor != null) {
                                            solver.pushActivityDescriptor(activityDescriptor);
                                        }
                                    }
                                } catch (Exception ex) {
                                    userExceptionHandler(ex);
                                }
                            }
                        } else {
                            throw getNoViableAltException(_t);
                        }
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
    }

    /**
     * Walks statements while they are in _tokenSet_13 and stops at the first other node. An empty
     * run is allowed and pushes nothing.
     */
    public final void activity_stmt_block_ad(AST _t, ActionInstance actionInstance) throws RecognitionException {

        ActivityDescriptor activityDescriptor = null;
        List<ActivityDescriptor> activityDescriptors = new ArrayList<ActivityDescriptor>();

        if (_t == ASTNULL) {
        }

        try {      // for error handling
            {
                _loop2869:
                do {
                    if (_t == null) _t = ASTNULL;
                    if (_tokenSet_13.member(_t.getType())) {

                        activityDescriptor = activity_stmt_ad(_t, actionInstance);
                        _t = _retTree;
                        // Descriptors are only collected while compiling outside a guess;
                        // otherwise the list stays empty and nothing is pushed.
                        if (inputState.guessing() == 0) {
                            try {
                                if (this.isCompile) {
                                    if (activityDescriptor != null) {
                                        activityDescriptors.add(activityDescriptor);
                                    }
                                }
                            } catch (Exception ex) {
                                userExceptionHandler(ex);
                            }
                        }
                    } else {
                        break _loop2869;
                    }

                } while (true);
            }
            // Pushing waits until every statement of the block has been walked and its descriptor
            // built.
            if (inputState.guessing() == 0) {
                try {
                    // pushed in reverse order
                    if (this.isCompile && actionInstance != null) {
                        // Statements A, B, C are pushed as C, B, A. One try covers the whole loop,
                        // so an exception from one push goes to userExceptionHandler and the rest
                        // are not pushed.
                        for (int i = activityDescriptors.size() - 1; i >= 0; i--) {
                            solver.pushActivityDescriptor(activityDescriptors.get(i));
                        }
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
        }
        _retTree = _t;
    }

    /**
     * A data type followed by its identifier; nothing is built.
     */
    public final void symbol_param(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            data_type(_t);
            _t = _retTree;

            identifier(_t);
            _t = _retTree;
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

    /**
     * Walks one join spec; nothing is built or returned.
     */
    public final void activity_join_spec(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }

        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch (_t.getType()) {
                case LITERAL_join_branch: {
                    AST __t2889 = _t;
                    match(_t, LITERAL_join_branch);
                    _t = _t.getFirstChild();

                    {
                        // Node 113 needs at least one identifier child; with none,
                        // NoViableAltException is thrown.
                        int _cnt2891 = 0;
                        _loop2891:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if (_tokenSet_3.member(_t.getType())) {

                                identifier(_t);
                                _t = _retTree;
                            } else {
                                if (_cnt2891 >= 1) {
                                    break _loop2891;
                                } else {
                                    throw getNoViableAltException(_t);
                                }
                            }

                            _cnt2891++;
                        } while (true);
                    }
                    _t = __t2889;
                    _t = _t.getNextSibling();

                    break;
                }
                case LITERAL_join_select: {
                    AST __t2892 = _t;
                    match(_t, LITERAL_join_select);
                    _t = _t.getFirstChild();

                    // Nodes 114 and 116 each wrap one expression, walked with expression rather
                    // than expression_cd.
                    expression(_t);
                    _t = _retTree;
                    _t = __t2892;
                    _t = _t.getNextSibling();

                    break;
                }
                case LITERAL_join_none: {
                    // Node 115 is a leaf, matched and stepped past with no children.
                    match(_t, LITERAL_join_none);
                    _t = _t.getNextSibling();

                    break;
                }
                case LITERAL_join_first: {
                    AST __t2893 = _t;
                    match(_t, LITERAL_join_first);
                    _t = _t.getFirstChild();

                    expression(_t);
                    _t = _retTree;
                    _t = __t2893;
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

    /**
     * Walks one activity statement and returns its descriptor. Only the labeled form and the forms
     * sent to activity_label_stmt_ad can yield one; every other form returns null.
     */
    public final ActivityDescriptor activity_stmt_ad(AST _t, ActionInstance actionInstance) throws RecognitionException {

        ActivityDescriptor activityDescriptor = null;
        String label = null;
        // Line info comes from the incoming node before any ASTNULL substitution. Only its line is
        // used, and only by the labeled descriptors built below.
        LineInfo lineInfo = this.getLineInfo(_t);

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            if (_t == null) _t = ASTNULL;
            switch (_t.getType()) {
                case LITERAL_bind: {
                    AST __t2861 = _t;
                    match(_t, LITERAL_bind);
                    _t = _t.getFirstChild();

                    // Node 10 holds at least two hierarchical ids, one required and then one or
                    // more.
                    hierarchical_id(_t);
                    _t = _retTree;
                    {
                        int _cnt214 = 0;
                        _loop214:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if (_tokenSet_9.member(_t.getType())) {

                                hierarchical_id(_t);
                                _t = _retTree;
                            } else {
                                if (_cnt214 >= 1) {
                                    break _loop214;
                                } else {
                                    throw getNoViableAltException(_t);
                                }
                            }

                            _cnt214++;
                        } while (true);
                    }
                    _t = __t2861;
                    _t = _t.getNextSibling();

                    break;
                }
                case LITERAL_constraint: {
                    AST __t2862 = _t;
                    match(_t, LITERAL_constraint);
                    _t = _t.getFirstChild();

                    constraint_item_block_ad(_t);
                    _t = _retTree;
                    _t = __t2862;
                    _t = _t.getNextSibling();

                    break;
                }
                case LITERAL_do:
                case LITERAL_foreach:
                case LITERAL_if:
                case LITERAL_match:
                case LITERAL_parallel:
                case LITERAL_schedule:
                case LITERAL_select:
                case LITERAL_sequence:
                case LITERAL_super:
                case ACTIVITY_STMT_BLOCK:
                case ACTIVITY_WHILE_REPEAT:
                case ACTIVITY_REPEAT_WHILE:
                case ACTIVITY_REPEAT:
                case ACTIVITY_REPLICATE:
                case ACTIVITY_ACTION_TRAVERSAL:
                case SYMBOL_CALL: {

                    // Unlabeled statements use the same walker as labeled ones, with a null label.
                    activityDescriptor = activity_label_stmt_ad(_t, null, actionInstance);
                    _t = _retTree;
                    break;
                }
                case ACTION_HANDLE_DECLARATION: {
                    AST __t2864 = _t;
                    match(_t, ACTION_HANDLE_DECLARATION);
                    _t = _t.getFirstChild();

                    type_identifier(_t);
                    _t = _retTree;
                    {
                        int _cnt219 = 0;
                        _loop219:
                        do {
                            if (_t == null) _t = ASTNULL;
                            if (_tokenSet_3.member(_t.getType())) {

                                identifier(_t);
                                _t = _retTree;
                                {
                                    if (_t == null) _t = ASTNULL;
                                    switch (_t.getType()) {
                                        // Each identifier may carry a 232 array dimension. The
                                        // listed types, including 3 for the end of the children,
                                        // mean there is no dimension.
                                        case NULL_TREE_LOOKAHEAD:
                                        case LITERAL_body:
                                        case LITERAL_declaration:
                                        case LITERAL_header:
                                        case LITERAL_init:
                                        case LITERAL_init_up:
                                        case LITERAL_init_down:
                                        case LITERAL_post_activity:
                                        case LITERAL_post_solve:
                                        case LITERAL_pre_solve:
                                        case LITERAL_run_end:
                                        case LITERAL_run_start:
                                        case LITERAL_array:
                                        case LITERAL_list:
                                        case LITERAL_map:
                                        case LITERAL_set:
                                        case ID:
                                        case ESCAPED_ID: {
                                            break;
                                        }
                                        case LBRACK: {
                                            array_dim(_t);
                                            _t = _retTree;
                                            break;
                                        }
                                        default: {
                                            throw getNoViableAltException(_t);
                                        }
                                    }
                                }
                            } else {
                                if (_cnt219 >= 1) {
                                    break _loop219;
                                } else {
                                    throw getNoViableAltException(_t);
                                }
                            }

                            _cnt219++;
                        } while (true);
                    }
                    _t = __t2864;
                    _t = _t.getNextSibling();

                    break;
                }
                case ACTIVITY_DATA_FIELD: {

                    activity_data_field_ad(_t);
                    _t = _retTree;
                    break;
                }
                case ACTIVITY_LABELED_STMT: {
                    AST __t2863 = _t;
                    match(_t, ACTIVITY_LABELED_STMT);
                    _t = _t.getFirstChild();

                    label = activity_stmt_label_ad(_t);
                    _t = _retTree;

                    if (inputState.guessing() == 0) {
                        try {
                            // A labeled statement gets its descriptor here unless its node type is
                            // 84, 65, 82, 29 or 149; those are left to activity_label_stmt_ad
                            // below. The descriptor kind follows the scheduling parent of
                            // actionInstance, and any other parent kind leaves it null. The node
                            // stored is the statement following the label.
                            if (this.isCompile)
                                if (label != null && _t != null)
                                    if (_t.getType() != LITERAL_sequence && _t.getType() != LITERAL_parallel && _t.getType() != LITERAL_schedule && _t.getType() != LITERAL_do && _t.getType() != ACTIVITY_ACTION_TRAVERSAL) {
                                        ISchedulingInstance instance = ActionInstance.getSchedulingParentInstance(actionInstance);
                                        if (instance instanceof ActionInstance.SequenceActionInstance) {
                                            activityDescriptor = new ActivityDescriptor.SequenceDescriptor(solver, actionInstance,
                                                    _t, label, lineInfo.line, this.parserPath);
                                        } else if (instance instanceof ActionInstance.ParallelActionInstance) {
                                            activityDescriptor = new ActivityDescriptor.ParallelDescriptor(solver, actionInstance, _t, label, null, lineInfo.line, this.parserPath);
                                        } else if (instance instanceof ActionInstance.ScheduleActionInstance) {
                                            activityDescriptor = new ActivityDescriptor.ScheduleDescriptor(solver, actionInstance, _t, label, null, lineInfo.line, this.parserPath);
                                        }
                                    }
                        } catch (Exception ex) {
                            userExceptionHandler(ex);
                        }
                    }
                    {
                        if (_t == null) _t = ASTNULL;
                        // The choice between the two walkers depends on the action above. With no
                        // descriptor, the labeled statement must be in _tokenSet_14 and goes to
                        // activity_label_stmt_ad with the label. That covers not compiling,
                        // guessing, a null label, an excluded node type and any other parent kind.
                        if (_tokenSet_14.member(_t.getType()) && activityDescriptor == null) {

                            activityDescriptor = activity_label_stmt_ad(_t, label, actionInstance);
                            _t = _retTree;
                        } else {
                            // A built descriptor forces this path. The statement must then be in
                            // _tokenSet_15 and is walked by activity_label_stmt, which builds
                            // nothing more. With no descriptor and no _tokenSet_14 match, the walk
                            // fails here.
                            if (!_tokenSet_15.member(_t.getType()) || activityDescriptor == null) {
                                throw getNoViableAltException(_t);
                            }

                            activity_label_stmt(_t);
                            _t = _retTree;
                        }
                    }
                    _t = __t2863;
                    _t = _t.getNextSibling();

                    break;
                }
                case ACTIVITY_SCHEDULING_CONSTRAINT: {

                    action_scheduling_constraint_ad(_t);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            // After a reported error the method still returns: a descriptor built before the
            // failure, or null.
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
        return activityDescriptor;
    }

    /**
     * Walks a 150 node: an optional 87 leaf, then a 65 or 84 leaf, then one or more hierarchical
     * ids. Nothing is built.
     */
    public final void action_scheduling_constraint_ad(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }

        try {      // for error handling
            AST __t2997 = _t;
            match(_t, ACTIVITY_SCHEDULING_CONSTRAINT);
            _t = _t.getFirstChild();
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                    case LITERAL_soft: {
                        match(_t, LITERAL_soft);
                        _t = _t.getNextSibling();
                        break;
                    }
                    // An absent 87 leaf is detected by the current node already being 65 or 84.
                    case LITERAL_parallel:
                    case LITERAL_sequence: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) _t = ASTNULL;
                switch (_t.getType()) {
                    case LITERAL_parallel: {
                        match(_t, LITERAL_parallel);
                        _t = _t.getNextSibling();
                        break;
                    }
                    case LITERAL_sequence: {
                        match(_t, LITERAL_sequence);
                        _t = _t.getNextSibling();
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                int _cnt2999 = 0;
                _loop2999:
                do {
                    if (_t == null) _t = ASTNULL;
                    if (_tokenSet_9.member(_t.getType())) {

                        hierarchical_id(_t);
                        _t = _retTree;
                    } else {
                        if (_cnt2999 >= 1) {
                            break _loop2999;
                        } else {
                            throw getNoViableAltException(_t);
                        }
                    }

                    _cnt2999++;
                } while (true);
            }
            _t = __t2997;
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
        }
        _retTree = _t;
    }

    /**
     * Walks a 139 wrapper around one data declaration; nothing is built or returned.
     */
    public final void activity_data_field_ad(AST _t) throws RecognitionException {

        if (_t == ASTNULL) {
        }


        try {      // for error handling
            AST __t2895 = _t;
            match(_t, ACTIVITY_DATA_FIELD);
            _t = _t.getFirstChild();

            data_declaration(_t);
            _t = _retTree;
            _t = __t2895;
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
        }
        _retTree = _t;
    }

	public static final BitSet _tokenSet_16 = new BitSet(mk_tokenSet_16());

	/**
	 * Walks one activity statement subtree starting at _t and returns its descriptor. The
	 * descriptor is built only when isCompile is set and no syntactic guess is in progress. It is
	 * null otherwise, for the alternative with no descriptor, and when building the descriptor
	 * threw. On return _retTree points at the sibling after the statement, so the caller continues
	 * past the whole subtree.
	 */
	public final ActivityDescriptor activity_label_stmt_ad(
		AST _t,
		String label, ActionInstance actionInstance
	) throws RecognitionException {
		ActivityDescriptor activityDescriptor = null;

		
		Runnable runAfterMatchFunction = null;
		
		AST elseNode = null;
		AST vdeclNode = null;
		AST iteratorNode = null;
		AST indexNode = null;
		String subLabel = null;
		Expression expr = null;
		Expression matchExpr = null;
		Expression weight = null;
		RfMethod rfMethod = null;
		List<Expression> arguments = null;
		
		LineInfo lineInfo = getLineInfo(_t);
		ActivityDescriptor.JoinSpecification joinSpec = null;
		
		// Captured before any alternative calls setCurrentScopeLayer. Every alternative that
		// enters a nested scope is therefore undone on exit, including the recursive
		// activity_stmt_ad calls made while adding match and select branches.
		RfDefElement enclosingScopeLayer = currentScopeLayer;
		
		// The restore hook exists only on a real pass. Scope layers are also set only when
		// guessing is zero, so a guessing pass neither changes nor restores the scope.
		if ( inputState.guessing()==0 ) {
			
			// restores the enclosing scope layer once this statement has been walked
			runAfterMatchFunction = new Runnable() {
				@Override
				public void run() {
					currentScopeLayer = enclosingScopeLayer;
				}
			};
			
		}
		
		try {      // for error handling
			// An exhausted child list is mapped to ASTNULL so getType() can be called. The
			// "_t==ASTNULL ? null : _t" captures below turn it back into null, so stored nodes are
			// never ASTNULL.
			if ( _t==null ) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_do:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_do);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				AST typeNode = _t==ASTNULL ? null : _t;
				type_identifier(_t);
				_t = _retTree;
				AST constraintNode = _t==ASTNULL ? null : _t;
				constraint_item_block_ad(_t);
				_t = _retTree;
				// Jump back to the statement root and step to its sibling. _retTree then skips the
				// whole subtree no matter how far the children were consumed.
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							// A cast failure or missing result throws inside the try, goes to
							// userExceptionHandler, and leaves activityDescriptor null.
							RfStruct rfAction = (RfStruct) SemanticUtils.unwrap(getTransientResult(RfNamedElement.class, typeNode), true, true);
							RfField rfActionHandle = new RfField(rfAction.getName(), null);
							rfActionHandle.setAssociatedType(rfAction);
							rfActionHandle.setEnclosingScope(getEnclosingScope(currentScopeLayer, RfStruct.class));
							// The traversed type may be overridden, as a handle's is
							rfActionHandle = (RfField) SemanticUtils.getOverridenActionHandle(currentScopeLayer, actionInstance, determinant, rfActionHandle);
							
							activityDescriptor = new ActivityDescriptor.TraversalDescriptor(this.solver, actionInstance, rfActionHandle, null, constraintNode, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case LITERAL_foreach:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_foreach);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}

				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST vdeclRoot = _t;
					vdeclNode = _t==ASTNULL ? null : _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					iteratorNode = _t==ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					_t = vdeclRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expr = expression_cd(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case LBRACK:
				{
					AST indexRoot = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					indexNode = _t==ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					_t = indexRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							RfField.RfIteratorField rfIteratorField = getTransientResult(RfField.RfIteratorField.class, iteratorNode);
							// The index field is resolved from the explicit index node when one is
							// present. Otherwise it comes from the declaration node, so both forms
							// yield an RfIndexField.
							RfField.RfIndexField rfIndexField = indexNode==null ? getTransientResult(RfField.RfIndexField.class, vdeclNode) : getTransientResult(RfField.RfIndexField.class, indexNode);
							
							// At this point _t is the body subtree, not yet walked. The descriptor
							// keeps the node, and activity_stmt then walks it for the grammar
							// only.
							activityDescriptor = new ActivityDescriptor.ForeachDescriptor(this.solver, actionInstance, expr, rfIndexField, rfIteratorField, _t, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				activity_stmt(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_if:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_if);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				expr = expression_cd(_t);
				_t = _retTree;
				AST thenNode = _t==ASTNULL ? null : _t;
				activity_stmt(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_else:
				{
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					elseNode = _t==ASTNULL ? null : _t;
					activity_stmt(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							activityDescriptor = new ActivityDescriptor.IfDescriptor(this.solver, actionInstance, expr, thenNode, elseNode, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case LITERAL_match:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_match);
				_t = _t.getFirstChild();
				
				matchExpr = expression_cd(_t);
				_t = _retTree;
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							// Here the scope layer is set only while compiling, and only after the
							// matched expression has already been walked in the enclosing scope.
							setCurrentScopeLayer(scopeLayer);
							
							activityDescriptor = new ActivityDescriptor.MatchDescriptor(this.solver, actionInstance, matchExpr, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				// One iteration per branch. The loop ends at the first child whose type starts no
				// branch, so a match with zero branches yields a MatchDescriptor with no branches.
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (_t.getType()!=LITERAL_default && _t.getType()!=RANGE_EXPR) break;
					
					if ( inputState.guessing()==0 ) {
						try {
							// A fresh InRange is created for each branch so ranges from one branch
							// never pile onto the next. range_expr_cd adds into this instance.
							expr = new Expression.InRange(matchExpr, lineInfo.line, parserPath);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_default:
					{
						if ( inputState.guessing()==0 ) {
							try {
								// A branch of this kind carries no range. addBranch receives a
								// null expression for it.
								expr = null;
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
						
						match(_t,LITERAL_default);
						_t = _t.getNextSibling();
						break;
					}
					case RANGE_EXPR:
					{
						// At least one range is required. If rangeCount stays zero, no viable
						// alternative is reported instead of adding a branch with an empty range
						// set.
						int rangeCount=0;
						while (true) {
							if (_t==null) _t=ASTNULL;
							if (_t.getType()!=RANGE_EXPR) break;
							range_expr_cd(_t, (Expression.InRange)expr);
							_t = _retTree;
							rangeCount++;
						}
						if ( rangeCount>=1 ) break;
						throw getNoViableAltException(_t);
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					
					AST branchNode = _t==ASTNULL ? null : _t;
					activity_stmt(_t);
					_t = _retTree;
					
					if ( inputState.guessing()==0 ) {
						try {
							// The instanceof test also fails when activityDescriptor is null
							// because its constructor threw, so branches are not added to a
							// missing descriptor.
							if(isCompile 
								&& activityDescriptor instanceof ActivityDescriptor.MatchDescriptor) {
								
								// A branch of this node type is walked again through
								// activity_stmt_ad, which builds a ReplicateDescriptor in this
								// method. Each generated descriptor becomes its own branch, all
								// sharing the same range expression.
								if(branchNode!=null && branchNode.getType()==ACTIVITY_REPLICATE) {
									
									ActivityDescriptor.ReplicateDescriptor branchDescriptor = (ActivityDescriptor.ReplicateDescriptor)activity_stmt_ad(branchNode, actionInstance);
									
									List<ActivityDescriptor> generatedDescriptors = branchDescriptor.generateDescriptors(this.solver, actionInstance);
									
									for(ActivityDescriptor generatedDescriptor : generatedDescriptors) {
										((ActivityDescriptor.MatchDescriptor)activityDescriptor).addBranch(expr, generatedDescriptor); 
									}
								} else 
									((ActivityDescriptor.MatchDescriptor)activityDescriptor).addBranch(expr, branchNode);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					
				}
				_t = stmtRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_parallel:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_parallel);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case LITERAL_join_branch:
				case LITERAL_join_select:
				case LITERAL_join_none:
				case LITERAL_join_first:
				{
					// The join specification is optional. joinSpec stays null when the block
					// starts directly with a statement.
					joinSpec=activity_join_spec_ad(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile)
							activityDescriptor = new ActivityDescriptor.ParallelDescriptor(this.solver, actionInstance, scopeLayer, label, joinSpec, lineInfo.line, parserPath);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case LITERAL_schedule:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_schedule);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case LITERAL_join_branch:
				case LITERAL_join_select:
				case LITERAL_join_none:
				case LITERAL_join_first:
				{
					joinSpec=activity_join_spec_ad(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile)
							activityDescriptor = new ActivityDescriptor.ScheduleDescriptor(this.solver, actionInstance, scopeLayer, label, joinSpec, lineInfo.line, parserPath);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case LITERAL_select:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_select);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							activityDescriptor = new ActivityDescriptor.SelectDescriptor(this.solver, actionInstance, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				while (true) {
					if (_t==null) _t=ASTNULL;
					if (!_tokenSet_16.member(_t.getType())) break;
					
					// The guard and weight are cleared per branch, so a branch without them never
					// inherits the previous branch's values.
					if ( inputState.guessing()==0 ) {
						try {
							expr = null;
							weight = null;
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_bind:
					case LITERAL_constraint:
					case LITERAL_do:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_match:
					case LITERAL_parallel:
					case LITERAL_schedule:
					case LITERAL_select:
					case LITERAL_sequence:
					case LITERAL_super:
					case ACTION_HANDLE_DECLARATION:
					case ACTIVITY_DATA_FIELD:
					case ACTIVITY_LABELED_STMT:
					case ACTIVITY_STMT_BLOCK:
					case ACTIVITY_WHILE_REPEAT:
					case ACTIVITY_REPEAT_WHILE:
					case ACTIVITY_REPEAT:
					case ACTIVITY_REPLICATE:
					case ACTIVITY_ACTION_TRAVERSAL:
					case ACTIVITY_SCHEDULING_CONSTRAINT:
					case SYMBOL_CALL:
					case LBRACK:
					{
						break;
					}
					case LPAREN:
					{
						AST guardRoot = _t;
						match(_t,LPAREN);
						_t = _t.getFirstChild();
						expr = expression_cd(_t);
						_t = _retTree;
						_t = guardRoot;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_bind:
					case LITERAL_constraint:
					case LITERAL_do:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_match:
					case LITERAL_parallel:
					case LITERAL_schedule:
					case LITERAL_select:
					case LITERAL_sequence:
					case LITERAL_super:
					case ACTION_HANDLE_DECLARATION:
					case ACTIVITY_DATA_FIELD:
					case ACTIVITY_LABELED_STMT:
					case ACTIVITY_STMT_BLOCK:
					case ACTIVITY_WHILE_REPEAT:
					case ACTIVITY_REPEAT_WHILE:
					case ACTIVITY_REPEAT:
					case ACTIVITY_REPLICATE:
					case ACTIVITY_ACTION_TRAVERSAL:
					case ACTIVITY_SCHEDULING_CONSTRAINT:
					case SYMBOL_CALL:
					{
						break;
					}
					case LBRACK:
					{
						AST weightRoot = _t;
						match(_t,LBRACK);
						_t = _t.getFirstChild();
						weight = expression_cd(_t);
						_t = _retTree;
						_t = weightRoot;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					AST branchNode = _t==ASTNULL ? null : _t;
					activity_stmt(_t);
					_t = _retTree;
					
					if ( inputState.guessing()==0 ) {
						try {
							if(isCompile && activityDescriptor instanceof ActivityDescriptor.SelectDescriptor) {
								// Replicated branches expand into one select branch per generated
								// descriptor, each with the same guard and weight.
								if(branchNode!=null && branchNode.getType()==ACTIVITY_REPLICATE) {
									ActivityDescriptor.ReplicateDescriptor branchDescriptor = (ActivityDescriptor.ReplicateDescriptor)activity_stmt_ad(branchNode, actionInstance);
									
									List<ActivityDescriptor> generatedDescriptors = branchDescriptor.generateDescriptors(this.solver, actionInstance);
									
									for(ActivityDescriptor generatedDescriptor : generatedDescriptors) {
										((ActivityDescriptor.SelectDescriptor)activityDescriptor).addBranch(expr, weight, generatedDescriptor);
									}
									
								} else {
									// The branch is walked again here to inspect its action
									// handle, while the branch node itself is what gets stored
									// when no expansion applies.
									ActivityDescriptor branchDescriptor = activity_stmt_ad(branchNode, actionInstance);
									
									if(branchDescriptor instanceof ActivityDescriptor.TraversalDescriptor && ((ActivityDescriptor.TraversalDescriptor)branchDescriptor).getRfActionHandle()!=null) {
										// An action handle array expands into one branch per
										// element. For a size of 3, three copies are added with
										// item selectors 0, 1 and 2, all sharing the same guard
										// and weight. A size of 0 or less adds the branch node
										// unchanged.
										int arraySize = ((ActivityDescriptor.TraversalDescriptor)branchDescriptor).getRfActionHandle().getAssociatedTypeArrayDimAsInteger();
										if(arraySize>0) {
											// an action handle array gives one branch per element
											for(int i=0; i<arraySize; i++) {
												// Each element gets its own copy, because
												// setItemSelectExpr on a shared descriptor would
												// leave every branch pointing at the last index.
												ActivityDescriptor.TraversalDescriptor generatedDescriptor = new ActivityDescriptor.TraversalDescriptor((ActivityDescriptor.TraversalDescriptor)branchDescriptor);
												generatedDescriptor.setItemSelectExpr(new Expression.IntExpression(Integer.toString(i), BigInteger.valueOf(i), true, lineInfo.line, parserPath));
												((ActivityDescriptor.SelectDescriptor)activityDescriptor).addBranch(expr, weight, generatedDescriptor);
											}
										} else {
											((ActivityDescriptor.SelectDescriptor)activityDescriptor).addBranch(expr, weight, branchNode);
										}
									} else {
										((ActivityDescriptor.SelectDescriptor)activityDescriptor).addBranch(expr, weight, branchNode);	
									}
								}
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					
				}
				_t = stmtRoot;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_sequence:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,LITERAL_sequence);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				activity_stmt_block(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile)
							activityDescriptor = new ActivityDescriptor.SequenceDescriptor(this.solver, actionInstance, scopeLayer, label, lineInfo.line, parserPath);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case LITERAL_super:
			{
				AST stmtRoot = _t;
				match(_t,LITERAL_super);
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							// This alternative has no children. The statement root itself is the
							// scope layer and the key for the action handle lookup.
							setCurrentScopeLayer(stmtRoot);
							RfField rfActionHandle = getTransientResult(RfField.class, stmtRoot);
							
							activityDescriptor = new ActivityDescriptor.TraversalDescriptor(this.solver, actionInstance, rfActionHandle, null, null, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case ACTIVITY_STMT_BLOCK:
			{
				AST stmtRoot = _t;
				match(_t,ACTIVITY_STMT_BLOCK);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_WHILE_REPEAT:
			{
				AST stmtRoot = _t;
				match(_t,ACTIVITY_WHILE_REPEAT);
				_t = _t.getFirstChild();
				expr = expression_cd(_t);
				_t = _retTree;
				AST bodyNode = _t==ASTNULL ? null : _t;
				activity_stmt(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile)
							activityDescriptor = new ActivityDescriptor.WhileDescriptor(this.solver, actionInstance, false, expr, bodyNode, label, lineInfo.line, parserPath);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case ACTIVITY_REPEAT_WHILE:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,ACTIVITY_REPEAT_WHILE);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				AST bodyNode = _t==ASTNULL ? null : _t;
				// The loop body is walked before the condition, unlike the other loops. Only the
				// body node is kept for the descriptor.
				activity_stmt_un(_t, actionInstance, false);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					expr = expression_cd(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							RfField.RfIndexField indexField = getTransientResult(RfField.RfIndexField.class, scopeLayer);
							
							activityDescriptor = new ActivityDescriptor.WhileDescriptor(this.solver, actionInstance, true, expr, bodyNode, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case ACTIVITY_REPEAT:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,ACTIVITY_REPEAT);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST vdeclRoot = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = vdeclRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expr = expression_cd(_t);
				_t = _retTree;
				AST bodyNode = _t==ASTNULL ? null : _t;
				activity_stmt(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							RfField.RfIndexField indexField = getTransientResult(RfField.RfIndexField.class, scopeLayer);
							
							activityDescriptor = new ActivityDescriptor.RepeatDescriptor(this.solver, actionInstance, expr, indexField, bodyNode, label, null, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case ACTIVITY_REPLICATE:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,ACTIVITY_REPLICATE);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST vdeclRoot = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = vdeclRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expr = expression_cd(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				case ACTIVITY_STMT_LABEL:
				{
					// The sub-label is optional and stays null when the body follows the count
					// expression directly.
					subLabel = activity_stmt_label_ad(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				AST bodyNode = _t==ASTNULL ? null : _t;
				activity_stmt(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							RfField.RfIndexField indexField = getTransientResult(RfField.RfIndexField.class, scopeLayer);
							
							activityDescriptor = new ActivityDescriptor.ReplicateDescriptor(this.solver, actionInstance, expr, indexField, bodyNode, label, subLabel, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case ACTIVITY_ACTION_TRAVERSAL:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,ACTIVITY_ACTION_TRAVERSAL);
				_t = _t.getFirstChild();
				
				if ( inputState.guessing()==0 ) {
					try {
						setCurrentScopeLayer(scopeLayer);
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				AST handleNode = _t==ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_before:
				case LITERAL_default:
				case LITERAL_disable:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_soft:
				case LITERAL_unique:
				case LITERAL_forall:
				case CONSTRAINT_DIST:
				case CONSTRAINT_IMPLY:
				case CONSTRAINT_EXPRESSION:
				{
					break;
				}
				case LBRACK:
				{
					AST itemRoot = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = itemRoot;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				AST constraintNode = _t==ASTNULL ? null : _t;
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							// The order below matters. A symbol parameter must first be replaced
							// by the action handle bound in symbolCallContext, and only then
							// recorded as traversed and classified.
							RfNamedElement rfElement = getTransientResult(RfNamedElement.class, handleNode);
							if(rfElement instanceof RfField && ((RfField)rfElement).isSymbolParam()) {
								rfElement = symbolCallContext.getRfActionHandle((RfField)rfElement);
							}
							if(isCompile && rfElement instanceof RfField) {
								addTraversedActionHandle((RfField)rfElement, lineInfo.line, parserPath);
							}
							if(rfElement instanceof RfField && ((RfField)rfElement).isActionHandle()) {
								// An action handle may be overridden for this action instance, so
								// the replacement is looked up before it goes into the
								// TraversalDescriptor.
								rfElement = SemanticUtils.getOverridenActionHandle(currentScopeLayer, actionInstance, determinant, (RfField)rfElement);
								activityDescriptor = new ActivityDescriptor.TraversalDescriptor(this.solver, actionInstance, (RfField)rfElement, expr, constraintNode, label, lineInfo.line, parserPath);
							} else if(rfElement instanceof RfMethod && ((RfMethod)rfElement).isSymbol()) {
								activityDescriptor = new ActivityDescriptor.SymbolDescriptor(this.solver, actionInstance, (RfMethod)rfElement, null, label, lineInfo.line, parserPath);
							} else if(rfElement instanceof RfBlock && ((RfBlock)rfElement).isConstraint()) {
								activityDescriptor = new ActivityDescriptor.DynamicConstraintDescriptor(this.solver, actionInstance, rfElement.getName(), label, lineInfo.line, parserPath);
							} else if(rfElement instanceof RfField && ((RfField)rfElement).isActionQualified()) {
								// wraps the qualified field into a synthetic action traversed as a whole
								RfStruct rfAction = new RfStruct(Utils.append(rfElement.getName(), "@wrapper"));
								rfAction.setStructKind(StructKind.ACTION);
								RfField rfActionHandle = new RfField(rfAction.getName(), null);
								rfActionHandle.setAssociatedType(rfAction);
								RfField rfField = new RfFieldWrapper(rfElement);
								rfAction.addMember("main", false, rfField);
								// The synthetic action is placed in the component that encloses
								// the field's struct, so names resolve from there.
								rfAction.setEnclosingScope(rfElement.getEnclosingScope(RfStruct.class).getEnclosingComponent());
								activityDescriptor = new ActivityDescriptor.TraversalDescriptor(this.solver, actionInstance, rfActionHandle, null, constraintNode, label, lineInfo.line, parserPath);
							}
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case SYMBOL_CALL:
			{
				AST stmtRoot = _t;
				match(_t,SYMBOL_CALL);
				_t = _t.getFirstChild();
				rfMethod = symbol_id(_t);
				_t = _retTree;
				// Arguments are passed as parsed. Only the symbol call form supplies them, while a
				// symbol reached through a handle gets null.
				arguments = method_parameter_list_ad(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				
				if ( inputState.guessing()==0 ) {
					try {
						if(isCompile) {
							activityDescriptor = new ActivityDescriptor.SymbolDescriptor(this.solver, actionInstance, rfMethod, arguments, label, lineInfo.line, parserPath);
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
		catch (RecognitionException ex) {
			// While guessing, the exception must propagate so the predicate can fail and the
			// caller can try another alternative. On a real pass the error is reported and the
			// walk skips to the next sibling, so one bad statement does not stop the rest.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		}
		finally {
			
			// This runs in finally so the enclosing scope comes back even after a
			// RecognitionException or a failure routed to userExceptionHandler. Without it, a
			// failed statement would leave later siblings resolved in the wrong scope.
			if(runAfterMatchFunction!=null) {
				runAfterMatchFunction.run();
			}
			
		}
		_retTree = _t;
		// Null here is expected when not compiling, during a guessing pass, for the block-only
		// alternative, or after a failure reported through userExceptionHandler.
		return activityDescriptor;
	}

	/**
	 * Returns the identifier text under a 143 node. It returns null while guessing, because the
	 * action is skipped, and null when the identifier is the empty-child placeholder.
	 */
	public final String  activity_stmt_label_ad(AST _t) throws RecognitionException {
		String label;
		
		AST activity_stmt_label_ad_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		label = null;
		
		try {
			// Keep the subtree root so that, after its children are walked, the walk resumes at
			// the root's next sibling and the children are not visited again.
			AST __t276 = _t;
			match(_t,ACTIVITY_STMT_LABEL);
			_t = _t.getFirstChild();
			// Capture the identifier before identifier() moves _t on. ASTNULL is mapped to null so
			// getText is never called on the placeholder.
			id = _t==ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			// Actions run only when not guessing, so a trial match leaves label null and has no
			// side effects.
			if ( inputState.guessing()==0 ) {
				try {
					// the label is the text of the identifier node
					label = id == null ? null : id.getText();
				}
				catch (Exception ex) {
					userExceptionHandler(ex);
				}
			}
			_t = __t276;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// During a trial match the error is rethrown so the trial fails and another
			// alternative can be tried. Otherwise it is reported and the failing node is skipped
			// so the walk continues at its sibling.
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		// Set after the finally block, so on a reported error the caller resumes past the skipped
		// node.
		_retTree = _t;
		return label;
	}
	
	/**
	 * Dispatches on the root type of one statement node. Any other type raises a
	 * no-viable-alternative error, which is reported and skipped unless guessing.
	 */
	public final void activity_label_stmt(AST _t) throws RecognitionException {
		
		AST activity_label_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {
		// A missing node is replaced by ASTNULL so getType can be called at the end of a child
		// list. ASTNULL's type is 3, which is what the "nothing left" cases below match.
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case LITERAL_do:
		{
			AST __t174 = _t;
			match(_t,LITERAL_do);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			constraint_item_block(_t);
			_t = _retTree;
			_t = __t174;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_foreach:
		{
			AST __t156 = _t;
			match(_t,LITERAL_foreach);
			_t = _t.getFirstChild();
			
			{
			// Optional prefix. A 249 subtree holding an identifier is consumed. The listed types
			// already begin the expression, so nothing is consumed for them.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				break;
			}
			case COLON:
			{
				AST __t157 = _t;
				match(_t,COLON);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t157;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			
			{
			// Optional 232 subtree holding an identifier between the expression and the statement.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_bind:
			case LITERAL_constraint:
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTION_HANDLE_DECLARATION:
			case ACTIVITY_DATA_FIELD:
			case ACTIVITY_LABELED_STMT:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			case SYMBOL_CALL:
			{
				break;
			}
			case LBRACK:
			{
				AST __t159 = _t;
				match(_t,LBRACK);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t159;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			activity_stmt(_t);
			_t = _retTree;
			_t = __t156;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_if:
		{
			AST __t155 = _t;
			match(_t,LITERAL_if);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			activity_stmt(_t);
			_t = _retTree;
			
			{
			// An optional 31 node followed by a second statement. Case 3 means the child list
			// ended after the first statement.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_else:
			{
				match(_t,LITERAL_else);
				_t = _t.getNextSibling();
				activity_stmt(_t);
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
			_t = __t155;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_match:
		{
			AST __t158 = _t;
			match(_t,LITERAL_match);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
			_loop819:
			do {
				// Zero or more arms. Each arm is either a single 26 node or one or more range_expr
				// subtrees, and is always followed by a statement.
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LITERAL_default||_t.getType()==RANGE_EXPR)) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType() ) {
					case LITERAL_default:
					{
						match(_t,LITERAL_default);
						_t = _t.getNextSibling();
						break;
					}
					case RANGE_EXPR:
					{
						{
						// Counts range_expr subtrees. Reaching a non-211 node with the count still
						// 0 is an error, so this form needs at least one range.
						int _cnt820=0;
						_loop820:
						do {
							if (_t==null) _t=ASTNULL;
							if ((_t.getType()==RANGE_EXPR)) {
								range_expr(_t);
								_t = _retTree;
							}
							else {
								if ( _cnt820>=1 ) { break _loop820; } else {throw getNoViableAltException(_t);}
							}
							
							_cnt820++;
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
					activity_stmt(_t);
					_t = _retTree;
				}
				else {
					break _loop819;
				}
				
			} while (true);
			}
			_t = __t158;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_parallel:
		{
			AST __t150 = _t;
			match(_t,LITERAL_parallel);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			// Optional join spec before the block. Case 3 means an empty block follows directly.
			switch ( _t.getType() ) {
			case LITERAL_join_branch:
			case LITERAL_join_select:
			case LITERAL_join_none:
			case LITERAL_join_first:
			{
				activity_join_spec(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_bind:
			case LITERAL_constraint:
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTION_HANDLE_DECLARATION:
			case ACTIVITY_DATA_FIELD:
			case ACTIVITY_LABELED_STMT:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			case SYMBOL_CALL:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t150;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_schedule:
		{
			AST __t152 = _t;
			match(_t,LITERAL_schedule);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_join_branch:
			case LITERAL_join_select:
			case LITERAL_join_none:
			case LITERAL_join_first:
			{
				activity_join_spec(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_bind:
			case LITERAL_constraint:
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTION_HANDLE_DECLARATION:
			case ACTIVITY_DATA_FIELD:
			case ACTIVITY_LABELED_STMT:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			case SYMBOL_CALL:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t152;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_select:
		{
			AST __t160 = _t;
			match(_t,LITERAL_select);
			_t = _t.getFirstChild();
			{
			_loop161:
			do {
				if (_t==null) _t=ASTNULL;
				// Each arm is an optional 230 expression, then an optional 232 expression, then a
				// statement. 232 passes through the first switch so that the second one can
				// consume it.
				if ((_tokenSet_16.member(_t.getType()))) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType() ) {
					case LITERAL_bind:
					case LITERAL_constraint:
					case LITERAL_do:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_match:
					case LITERAL_parallel:
					case LITERAL_schedule:
					case LITERAL_select:
					case LITERAL_sequence:
					case LITERAL_super:
					case ACTION_HANDLE_DECLARATION:
					case ACTIVITY_DATA_FIELD:
					case ACTIVITY_LABELED_STMT:
					case ACTIVITY_STMT_BLOCK:
					case ACTIVITY_WHILE_REPEAT:
					case ACTIVITY_REPEAT_WHILE:
					case ACTIVITY_REPEAT:
					case ACTIVITY_REPLICATE:
					case ACTIVITY_ACTION_TRAVERSAL:
					case ACTIVITY_SCHEDULING_CONSTRAINT:
					case SYMBOL_CALL:
					case LBRACK:
					{
						break;
					}
					case LPAREN:
					{
						AST __t166 = _t;
						match(_t,LPAREN);
						_t = _t.getFirstChild();
						expression(_t);
						_t = _retTree;
						_t = __t166;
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
					case LITERAL_bind:
					case LITERAL_constraint:
					case LITERAL_do:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_match:
					case LITERAL_parallel:
					case LITERAL_schedule:
					case LITERAL_select:
					case LITERAL_sequence:
					case LITERAL_super:
					case ACTION_HANDLE_DECLARATION:
					case ACTIVITY_DATA_FIELD:
					case ACTIVITY_LABELED_STMT:
					case ACTIVITY_STMT_BLOCK:
					case ACTIVITY_WHILE_REPEAT:
					case ACTIVITY_REPEAT_WHILE:
					case ACTIVITY_REPEAT:
					case ACTIVITY_REPLICATE:
					case ACTIVITY_ACTION_TRAVERSAL:
					case ACTIVITY_SCHEDULING_CONSTRAINT:
					case SYMBOL_CALL:
					{
						break;
					}
					case LBRACK:
					{
						AST __t168 = _t;
						match(_t,LBRACK);
						_t = _t.getFirstChild();
						expression(_t);
						_t = _retTree;
						_t = __t168;
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					activity_stmt(_t);
					_t = _retTree;
				}
				else {
					break _loop161;
				}
				
			} while (true);
			}
			_t = __t160;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_sequence:
		{
			AST __t162 = _t;
			match(_t,LITERAL_sequence);
			_t = _t.getFirstChild();
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t162;
			_t = _t.getNextSibling();
			break;
		}
		case LITERAL_super:
		{
			// A leaf node with no children to walk.
			match(_t,LITERAL_super);
			_t = _t.getNextSibling();
			break;
		}
		case ACTIVITY_STMT_BLOCK:
		{
			AST __t163 = _t;
			match(_t,ACTIVITY_STMT_BLOCK);
			_t = _t.getFirstChild();
			activity_stmt_block(_t);
			_t = _retTree;
			_t = __t163;
			_t = _t.getNextSibling();
			break;
		}
		case ACTIVITY_WHILE_REPEAT:
		{
			AST __t164 = _t;
			match(_t,ACTIVITY_WHILE_REPEAT);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			activity_stmt(_t);
			_t = _retTree;
			_t = __t164;
			_t = _t.getNextSibling();
			break;
		}
		case ACTIVITY_REPEAT_WHILE:
		{
			AST __t165 = _t;
			match(_t,ACTIVITY_REPEAT_WHILE);
			_t = _t.getFirstChild();
			activity_stmt(_t);
			_t = _retTree;
			
			{
			// Optional trailing expression after the statement. Case 3 means it is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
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
			_t = __t165;
			_t = _t.getNextSibling();
			break;
		}
		case ACTIVITY_REPEAT:
		{
			AST __t167 = _t;
			match(_t,ACTIVITY_REPEAT);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				break;
			}
			case COLON:
			{
				AST __t170 = _t;
				match(_t,COLON);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t170;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			activity_stmt(_t);
			_t = _retTree;
			_t = __t167;
			_t = _t.getNextSibling();
			break;
		}
		case ACTIVITY_REPLICATE:
		{
			AST __t169 = _t;
			match(_t,ACTIVITY_REPLICATE);
			_t = _t.getFirstChild();
			
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				break;
			}
			case COLON:
			{
				AST __t172 = _t;
				match(_t,COLON);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				_t = __t172;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			expression(_t);
			_t = _retTree;
			
			{
			// Optional 143 label before the nested statement.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case SYMBOL_CALL:
			{
				break;
			}
			case ACTIVITY_STMT_LABEL:
			{
				activity_stmt_label(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			// Recurses into this rule rather than activity_stmt, so the nested statement must
			// itself be one of the forms handled here.
			activity_label_stmt(_t);
			_t = _retTree;
			_t = __t169;
			_t = _t.getNextSibling();
			break;
		}
		case ACTIVITY_ACTION_TRAVERSAL:
		{
			AST __t171 = _t;
			match(_t,ACTIVITY_ACTION_TRAVERSAL);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			
			{
			// Optional 232 subtree holding an expression before the constraint block.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_before:
			case LITERAL_default:
			case LITERAL_disable:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_soft:
			case LITERAL_unique:
			case LITERAL_forall:
			case COMPILE_IF_CONSTRAINT:
			case CONSTRAINT_DIST:
			case CONSTRAINT_IMPLY:
			case CONSTRAINT_EXPRESSION:
			{
				break;
			}
			case LBRACK:
			{
				AST __t173 = _t;
				match(_t,LBRACK);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = __t173;
				_t = _t.getNextSibling();
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			constraint_item_block(_t);
			_t = _retTree;
			_t = __t171;
			_t = _t.getNextSibling();
			break;
		}
		case SYMBOL_CALL:
		{
			symbol_call(_t);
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
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Accepts either a single path element or a 200 node whose children are one or more path
	 * elements.
	 */
	public final void hierarchical_id(AST _t) throws RecognitionException {
		
		AST hierarchical_id_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {
		if (_t==null) _t=ASTNULL;
		switch ( _t.getType() ) {
		case LITERAL_body:
		case LITERAL_declaration:
		case LITERAL_header:
		case LITERAL_init:
		case LITERAL_init_up:
		case LITERAL_init_down:
		case LITERAL_post_activity:
		case LITERAL_post_solve:
		case LITERAL_pre_solve:
		case LITERAL_run_end:
		case LITERAL_run_start:
		case LITERAL_super:
		case LITERAL_array:
		case LITERAL_list:
		case LITERAL_map:
		case LITERAL_set:
		case ID:
		case ESCAPED_ID:
		{
			member_path_elem(_t);
			_t = _retTree;
			break;
		}
		case HIERARCHICAL_ID:
		{
			AST __t238 = _t;
			match(_t,HIERARCHICAL_ID);
			_t = _t.getFirstChild();
			{
			// Counts path elements. A 200 node with no matching first child is an error rather
			// than an empty path.
			int _cnt992=0;
			_loop992:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_10.member(_t.getType()))) {
					member_path_elem(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt992>=1 ) { break _loop992; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt992++;
			} while (true);
			}
			_t = __t238;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	public static final BitSet _tokenSet_17 = new BitSet(mk_tokenSet_17());

	public static final BitSet _tokenSet_18 = new BitSet(mk_tokenSet_18());

	/**
	 * Walks zero or more constraint items from _t. It stops at the first node whose type is not in
	 * _tokenSet_8, so an empty block leaves _t unchanged.
	 */
	public final void constraint_item_block_ad(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{ // ( ... )*
				_loop39:
				do {
					// ASTNULL stands in for a missing node so that getType() can be called at the
					// end of a child list.
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_8.member(_t.getType()))) {
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
							// These types go straight to constraint_item_ad. Type 87 is matched
							// and skipped first. Any other member of _tokenSet_8 is a recognition
							// error.
							case LITERAL_before:
							case LITERAL_default:
							case LITERAL_disable:
							case LITERAL_foreach:
							case LITERAL_if:
							case LITERAL_unique:
							case LITERAL_forall:
							case CONSTRAINT_DIST:
							case CONSTRAINT_IMPLY:
							case CONSTRAINT_EXPRESSION: {
								break;
							}
							case LITERAL_soft: {
								match(_t, LITERAL_soft);
								_t = _t.getNextSibling();
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
						}
						constraint_item_ad(_t);
						_t = _retTree;
					} else {
						break _loop39;
					}
				} while (true);
			}
		} catch (RecognitionException ex) {
			// While guessing, the exception is rethrown so that the enclosing trial walk fails.
			// Otherwise it is reported and the walk resumes at the next sibling, so one bad node
			// does not stop the rest of the walk.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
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


	/**
	 * Returns one expression per child of the 180 node, in tree order. If there are no children
	 * the list is empty. After an error, the list holds only the expressions collected before the
	 * error.
	 */
	public final List<Expression> method_parameter_list_ad(AST _t) throws RecognitionException {
		List<Expression> parameters = new ArrayList<Expression>();
		Runnable finalRunnable = null;

		Expression cd = null;

		try { // for error handling
			// The root is kept so that the walk can resume at its next sibling, wherever the child
			// loop stopped.
			AST __t182 = _t;
			match(_t, FUNCTION_PARAMETER_LIST);
			_t = _t.getFirstChild();
			{ // ( ... )*
				_loop184:
				do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_17.member(_t.getType()))) {
						cd = expression_cd(_t);
						_t = _retTree;
						// Actions run only when not guessing, so a trial walk adds nothing to the
						// list.
						if (inputState.guessing() == 0) {
							try {
								parameters.add(cd);
							} catch (Exception ex) {
								userExceptionHandler(ex);
							}
						}
					} else {
						break _loop184;
					}

				} while (true);
			}
			_t = __t182;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return parameters;
	}


	/**
	 * Walks one activity statement, chosen by the type of its root node. It builds nothing.
	 */
	public final void activity_stmt(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_bind: {
					AST __t10 = _t;
					match(_t, LITERAL_bind);
					_t = _t.getFirstChild();
					hierarchical_id(_t);
					_t = _retTree;
					{ // ( ... )+
						// The loop runs one or more times. If the first node after the
						// hierarchical id does not match, an error is thrown instead of leaving
						// the loop.
						int _cnt802 = 0;
						_loop802:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_9.member(_t.getType()))) {
								hierarchical_id(_t);
								_t = _retTree;
							} else {
								if (_cnt802 >= 1) {
									break _loop802;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt802++;
						} while (true);
					}
					_t = __t10;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_constraint: {
					AST __t21 = _t;
					match(_t, LITERAL_constraint);
					_t = _t.getFirstChild();
					constraint_item_block(_t);
					_t = _retTree;
					_t = __t21;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case SYMBOL_CALL: {
					activity_label_stmt(_t);
					_t = _retTree;
					break;
				}
				case ACTION_HANDLE_DECLARATION: {
					AST __t138 = _t;
					match(_t, ACTION_HANDLE_DECLARATION);
					_t = _t.getFirstChild();
					type_identifier(_t);
					_t = _retTree;
					{ // ( ... )+
						int _cnt807 = 0;
						_loop807:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_3.member(_t.getType()))) {
								identifier(_t);
								_t = _retTree;
								{
								if (_t == null)
									_t = ASTNULL;
								// Only 232 brings an array_dim. The other listed types leave the
								// identifier without a dimension.
								switch (_t.getType()) {
									case NULL_TREE_LOOKAHEAD:
									case LITERAL_body:
									case LITERAL_declaration:
									case LITERAL_header:
									case LITERAL_init:
									case LITERAL_init_up:
									case LITERAL_init_down:
									case LITERAL_post_activity:
									case LITERAL_post_solve:
									case LITERAL_pre_solve:
									case LITERAL_run_end:
									case LITERAL_run_start:
									case LITERAL_array:
									case LITERAL_list:
									case LITERAL_map:
									case LITERAL_set:
									case ID:
									case ESCAPED_ID: {
										break;
									}
									case LBRACK: {
										array_dim(_t);
										_t = _retTree;
										break;
									}
									default: {
										throw getNoViableAltException(_t);
									}
								}
								}
							} else {
								if (_cnt807 >= 1) {
									break _loop807;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt807++;
						} while (true);
					}
					_t = __t138;
					_t = _t.getNextSibling();
					break;
				}
				case ACTIVITY_DATA_FIELD: {
					activity_data_field(_t);
					_t = _retTree;
					break;
				}
				// A labelled statement: the label is walked first, then the statement it names.
				case ACTIVITY_LABELED_STMT: {
					AST __t142 = _t;
					match(_t, ACTIVITY_LABELED_STMT);
					_t = _t.getFirstChild();
					activity_stmt_label(_t);
					_t = _retTree;
					activity_label_stmt(_t);
					_t = _retTree;
					_t = __t142;
					_t = _t.getNextSibling();
					break;
				}
				case ACTIVITY_SCHEDULING_CONSTRAINT: {
					activity_scheduling_constraint(_t);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Returns the join specification that matches the node type. It returns null while guessing,
	 * and also when an error is reported before the specification is built.
	 */
	public final ActivityDescriptor.JoinSpecification activity_join_spec_ad(AST _t) throws RecognitionException {
		ActivityDescriptor.JoinSpecification result = null;
		Runnable finalRunnable = null;
		AST id = null;
		Set<String> labels = null;
		Expression expr = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_join_branch: {
					AST __t113 = _t;
					match(_t, LITERAL_join_branch);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							// A set, so a branch label named twice counts once.
							labels = new HashSet<String>();
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					{ // ( ... )+
						int _cnt264 = 0;
						_loop264:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_3.member(_t.getType()))) {
								// The node is captured before identifier() moves _t on. ASTNULL
								// becomes null, so no text is read from the placeholder.
								id = (_t == ASTNULL) ? null : _t;
								identifier(_t);
								_t = _retTree;
								if (inputState.guessing() == 0) {
									try {
										if (labels != null && id != null) {
											labels.add(id.getText());
										}
									} catch (Exception ex) {
										userExceptionHandler(ex);
									}
								}
							} else {
								if (_cnt264 >= 1) {
									break _loop264;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt264++;
						} while (true);
					}
					// The specification is built only after the whole label list is walked, so it
					// receives every label.
					_t = __t113;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinBranchSpecification(labels);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_join_select: {
					AST __t114 = _t;
					match(_t, LITERAL_join_select);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = __t114;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinSelectSpecification(expr);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_join_none: {
					match(_t, LITERAL_join_none);
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinNoneSpecification();
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_join_first: {
					AST __t116 = _t;
					match(_t, LITERAL_join_first);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = __t116;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							result = new ActivityDescriptor.JoinSpecification.JoinFirstSpecification(expr);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}


	/**
	 * Walks zero or more statements while their types are in _tokenSet_18. An empty block leaves
	 * _t unchanged.
	 */
	public final void activity_stmt_block(AST _t) throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			{ // ( ... )*
				_loop_block:
				do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_18.member(_t.getType()))) {
						activity_stmt(_t);
						_t = _retTree;
					} else {
						break _loop_block;
					}
				} while (true);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}


	/**
	 * Has the same branches as activity_stmt. Only the label statements receive actionInstance and
	 * removeTraversed; every other branch walks without them.
	 */
	public final void activity_stmt_un(AST _t, ActionInstance actionInstance, boolean removeTraversed)
			throws RecognitionException {
		Runnable finalRunnable = null;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case LITERAL_bind: {
					AST __t10 = _t;
					match(_t, LITERAL_bind);
					_t = _t.getFirstChild();
					hierarchical_id(_t);
					_t = _retTree;
					{ // ( ... )+
						int _cnt511 = 0;
						_loop511:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_9.member(_t.getType()))) {
								hierarchical_id(_t);
								_t = _retTree;
							} else {
								if (_cnt511 >= 1) {
									break _loop511;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt511++;
						} while (true);
					}
					_t = __t10;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_constraint: {
					AST __t21 = _t;
					match(_t, LITERAL_constraint);
					_t = _t.getFirstChild();
					constraint_item_block(_t);
					_t = _retTree;
					_t = __t21;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case SYMBOL_CALL: {
					activity_label_stmt_un(_t, actionInstance, removeTraversed);
					_t = _retTree;
					break;
				}
				case ACTION_HANDLE_DECLARATION: {
					AST __t138 = _t;
					match(_t, ACTION_HANDLE_DECLARATION);
					_t = _t.getFirstChild();
					type_identifier(_t);
					_t = _retTree;
					{ // ( ... )+
						int _cnt516 = 0;
						_loop516:
						do {
							if (_t == null)
								_t = ASTNULL;
							if ((_tokenSet_3.member(_t.getType()))) {
								identifier(_t);
								_t = _retTree;
								{
								if (_t == null)
									_t = ASTNULL;
								switch (_t.getType()) {
									case NULL_TREE_LOOKAHEAD:
									case LITERAL_body:
									case LITERAL_declaration:
									case LITERAL_header:
									case LITERAL_init:
									case LITERAL_init_up:
									case LITERAL_init_down:
									case LITERAL_post_activity:
									case LITERAL_post_solve:
									case LITERAL_pre_solve:
									case LITERAL_run_end:
									case LITERAL_run_start:
									case LITERAL_array:
									case LITERAL_list:
									case LITERAL_map:
									case LITERAL_set:
									case ID:
									case ESCAPED_ID: {
										break;
									}
									case LBRACK: {
										array_dim(_t);
										_t = _retTree;
										break;
									}
									default: {
										throw getNoViableAltException(_t);
									}
								}
								}
							} else {
								if (_cnt516 >= 1) {
									break _loop516;
								} else {
									throw getNoViableAltException(_t);
								}
							}

							_cnt516++;
						} while (true);
					}
					_t = __t138;
					_t = _t.getNextSibling();
					break;
				}
				case ACTIVITY_DATA_FIELD: {
					activity_data_field(_t);
					_t = _retTree;
					break;
				}
				case ACTIVITY_LABELED_STMT: {
					AST __t142 = _t;
					match(_t, ACTIVITY_LABELED_STMT);
					_t = _t.getFirstChild();
					activity_stmt_label(_t);
					_t = _retTree;
					activity_label_stmt_un(_t, actionInstance, removeTraversed);
					_t = _retTree;
					_t = __t142;
					_t = _t.getNextSibling();
					break;
				}
				case ACTIVITY_SCHEDULING_CONSTRAINT: {
					activity_scheduling_constraint(_t);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks one constraint item node and leaves the node after it in _retTree, so callers must
	 * read _retTree right after each call. Each alternative saves the item node and walks its
	 * children. It then returns to the saved node and steps to its sibling, so the number of
	 * children walked never shifts the caller's position.
	 */
	public final void constraint_item_ad(AST _t) throws RecognitionException {

		AST constraint_item_ad_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			// A null child, meaning the end of a child list, is replaced by ASTNULL so that
			// getType can be called. ASTNULL reports type 3, which is why 3 appears below as the
			// "nothing more here" choice.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_before:
			{
				AST savedTree = _t;
				match(_t,LITERAL_before);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				hierarchical_id(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_default:
			{
				AST savedTree = _t;
				match(_t,LITERAL_default);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				constant_expression(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_disable:
			{
				AST savedTree = _t;
				match(_t,LITERAL_disable);
				_t = _t.getFirstChild();
				hierarchical_id(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_foreach:
			{
				AST savedTree = _t;
				match(_t,LITERAL_foreach);
				_t = _t.getFirstChild();
				{
				// The expression may be preceded by an optional 249 label node. Any of the listed
				// types means there is no label and the expression starts directly.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				case COLON:
				{
					AST savedChild = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = savedChild;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				{
				// An optional 232 node may follow the expression. The listed types are what can
				// come next without it.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_before:
				case LITERAL_default:
				case LITERAL_disable:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_soft:
				case LITERAL_unique:
				case LITERAL_forall:
				case CONSTRAINT_DIST:
				case CONSTRAINT_IMPLY:
				case CONSTRAINT_EXPRESSION:
				{
					break;
				}
				case LBRACK:
				{
					AST savedChild = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = savedChild;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_if:
			{
				AST savedTree = _t;
				match(_t,LITERAL_if);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				constraint_item_block_ad(_t);
				_t = _retTree;
				{
				// Type 3 means there is no second block. A 31 node must be followed by a second
				// block.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_else:
				{
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					constraint_item_block_ad(_t);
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
				break;
			}
			case LITERAL_unique:
			{
				AST savedTree = _t;
				match(_t,LITERAL_unique);
				_t = _t.getFirstChild();
				{
				// One or more 211 range nodes are required. An empty list raises an error instead
				// of being accepted.
				int _cnt293=0;
				_loop293:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR)) {
						range_expr(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt293>=1 ) { break _loop293; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt293++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_forall:
			{
				AST savedTree = _t;
				match(_t,LITERAL_forall);
				_t = _t.getFirstChild();
				// The first child must be a 249 node, and match throws if it is anything else.
				AST savedChild = _t;
				match(_t,COLON);
				_t = _t.getFirstChild();
				AST id_AST_in = (_t == ASTNULL) ? null : _t;
				identifier(_t);
				_t = _retTree;
				_t = savedChild;
				_t = _t.getNextSibling();
				type_identifier(_t);
				_t = _retTree;
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case CONSTRAINT_DIST:
			{
				AST savedTree = _t;
				match(_t,CONSTRAINT_DIST);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				constraint_dist_list(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case CONSTRAINT_IMPLY:
			{
				AST savedTree = _t;
				match(_t,CONSTRAINT_IMPLY);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				constraint_item_block_ad(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				break;
			}
			case CONSTRAINT_EXPRESSION:
			{
				AST savedTree = _t;
				match(_t,CONSTRAINT_EXPRESSION);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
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
		catch (RecognitionException ex) {
			// Outside guessing mode the error is reported and the walk skips to the next sibling,
			// so one bad item does not stop the rest. While guessing it is rethrown so the
			// enclosing predicate fails and another alternative is tried.
			if (inputState.guessing()==0) {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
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
	 * Walks a 211 range node. Its children, in this order, are an optional leading expression, an
	 * optional 212 node and an optional 213 node, each of the last two holding one expression.
	 * Children in any other order make the walk fail.
	 */
	public final void range_expr(AST _t) throws RecognitionException {

		AST range_expr_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			AST savedTree = _t;
			match(_t,RANGE_EXPR);
			_t = _t.getFirstChild();
			{
			// Types 3, 212 and 213 mean the leading expression is absent.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case RANGE_LEXPR:
			case RANGE_REXPR:
			{
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_false:
			case LITERAL_header:
			case LITERAL_in:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_null:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_true:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case CAST_EXPRESSION:
			case COMPILE_HAS_EXPR:
			case EMPTY_INIT:
			case ARRAY_INIT:
			case MAP_INIT:
			case STRUCT_INIT:
			case SR:
			case UNARY_PLUS:
			case UNARY_MINUS:
			case UNARY_LNOT:
			case UNARY_BNOT:
			case UNARY_BAND:
			case UNARY_BOR:
			case UNARY_BXOR:
			case HIERARCHICAL_ID:
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case STATIC_REF_PATH:
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			case SL:
			case PLUS:
			case MINUS:
			case BAND:
			case BOR:
			case BXOR:
			case LAND:
			case LOR:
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
			case STAR_STAR:
			case ID:
			case ESCAPED_ID:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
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
			// Types 3 and 213 mean there is no 212 part.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case NULL_TREE_LOOKAHEAD:
			case RANGE_REXPR:
			{
				break;
			}
			case RANGE_LEXPR:
			{
				AST savedChild = _t;
				match(_t,RANGE_LEXPR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = savedChild;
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
			case NULL_TREE_LOOKAHEAD:
			{
				break;
			}
			case RANGE_REXPR:
			{
				AST savedChild = _t;
				match(_t,RANGE_REXPR);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				_t = savedChild;
				_t = _t.getNextSibling();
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one or more consecutive distribution items of type 211, 237 or 238. It stops at the
	 * first other node and leaves it in _retTree, and zero items is an error.
	 */
	public final void constraint_dist_list(AST _t) throws RecognitionException {

		AST constraint_dist_list_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			{
			int _cnt905=0;
			_loop905:
			do {
				if (_t==null) _t=ASTNULL;
				if (_t.getType()==RANGE_EXPR || _t.getType()==COLON_EQUAL || _t.getType()==COLON_SLASH) {
					constraint_dist_item(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt905>=1 ) { break _loop905; } else {throw getNoViableAltException(_t);}
				}
				_cnt905++;
			} while (true);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks exactly like expression, and nothing here checks that the value is constant.
	 */
	public final void constant_expression(AST _t) throws RecognitionException {

		AST constant_expression_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			expression(_t);
			_t = _retTree;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks an action's statement or statement block and, when compiling, registers its bind and
	 * constraint descriptors against actionInstance. With isSelectBranch true the 65, 82 and 84
	 * forms are not taken here. Such a node is then walked only if _tokenSet_18 contains its type,
	 * otherwise it is an error.
	 */
	public final void internalAddConstraintDescriptors(AST _t,
		ActionInstance actionInstance,
		boolean isSelectBranch
	) throws RecognitionException {

		AST internalAddConstraintDescriptors_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_activity:
			{
				{
				AST savedTree = _t;
				match(_t,LITERAL_activity);
				_t = _t.getFirstChild();
				activity_stmt_block_cd(_t,actionInstance);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case LITERAL_symbol:
			{
				{
				AST savedTree = _t;
				match(_t,LITERAL_symbol);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				// Zero or more 183 parameter nodes may follow the identifier.
				_loop_params:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==DATA_TYPE)) {
						symbol_param(_t);
						_t = _retTree;
					}
					else {
						break _loop_params;
					}
					
				} while (true);
				}
				activity_stmt_block_cd(_t,actionInstance);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			default:
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==LITERAL_parallel) && (!isSelectBranch)) {
					AST savedTree = _t;
					match(_t,LITERAL_parallel);
					_t = _t.getFirstChild();
					{
					// A 113 to 116 join specification may precede the block. The other listed
					// types start the block directly, and 3 leaves it empty.
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_bind:
					case LITERAL_constraint:
					case LITERAL_do:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_match:
					case LITERAL_parallel:
					case LITERAL_schedule:
					case LITERAL_select:
					case LITERAL_sequence:
					case LITERAL_super:
					case ACTION_HANDLE_DECLARATION:
					case ACTIVITY_DATA_FIELD:
					case ACTIVITY_LABELED_STMT:
					case ACTIVITY_STMT_BLOCK:
					case ACTIVITY_WHILE_REPEAT:
					case ACTIVITY_REPEAT_WHILE:
					case ACTIVITY_REPEAT:
					case ACTIVITY_REPLICATE:
					case ACTIVITY_ACTION_TRAVERSAL:
					case ACTIVITY_SCHEDULING_CONSTRAINT:
					case SYMBOL_CALL:
					{
						break;
					}
					case LITERAL_join_branch:
					case LITERAL_join_select:
					case LITERAL_join_none:
					case LITERAL_join_first:
					{
						activity_join_spec(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					activity_stmt_block_cd(_t,actionInstance);
					_t = _retTree;
					_t = savedTree;
					_t = _t.getNextSibling();
				}
				else if ((_t.getType()==LITERAL_schedule) && (!isSelectBranch)) {
					AST savedTree = _t;
					match(_t,LITERAL_schedule);
					_t = _t.getFirstChild();
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case NULL_TREE_LOOKAHEAD:
					case LITERAL_bind:
					case LITERAL_constraint:
					case LITERAL_do:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_match:
					case LITERAL_parallel:
					case LITERAL_schedule:
					case LITERAL_select:
					case LITERAL_sequence:
					case LITERAL_super:
					case ACTION_HANDLE_DECLARATION:
					case ACTIVITY_DATA_FIELD:
					case ACTIVITY_LABELED_STMT:
					case ACTIVITY_STMT_BLOCK:
					case ACTIVITY_WHILE_REPEAT:
					case ACTIVITY_REPEAT_WHILE:
					case ACTIVITY_REPEAT:
					case ACTIVITY_REPLICATE:
					case ACTIVITY_ACTION_TRAVERSAL:
					case ACTIVITY_SCHEDULING_CONSTRAINT:
					case SYMBOL_CALL:
					{
						break;
					}
					case LITERAL_join_branch:
					case LITERAL_join_select:
					case LITERAL_join_none:
					case LITERAL_join_first:
					{
						activity_join_spec(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					activity_stmt_block_cd(_t,actionInstance);
					_t = _retTree;
					_t = savedTree;
					_t = _t.getNextSibling();
				}
				else if ((_t.getType()==LITERAL_sequence) && (!isSelectBranch)) {
					AST savedTree = _t;
					match(_t,LITERAL_sequence);
					_t = _t.getFirstChild();
					activity_stmt_block_cd(_t,actionInstance);
					_t = _retTree;
					_t = savedTree;
					_t = _t.getNextSibling();
				}
				else if ((_tokenSet_18.member(_t.getType()))) {
					activity_stmt_cd(_t,actionInstance);
					_t = _retTree;
				}
			else {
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks zero or more statements, so an empty block is accepted. The loop ends at the first
	 * node whose type is not in _tokenSet_18 and leaves that node in _retTree.
	 */
	public final void activity_stmt_block_cd(AST _t,
		ActionInstance actionInstance
	) throws RecognitionException {

		AST activity_stmt_block_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		try {      // for error handling
			{
			_loop_stmts:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_tokenSet_18.member(_t.getType()))) {
					activity_stmt_cd(_t,actionInstance);
					_t = _retTree;
				}
				else {
					break _loop_stmts;
				}
				
			} while (true);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Walks one activity statement. lineInfo is taken from the statement node before any descent,
	 * so every bind descriptor it registers carries that statement's line.
	 */
	public final void activity_stmt_cd(AST _t,
		ActionInstance actionInstance
	) throws RecognitionException {

		AST activity_stmt_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;

		Expression.Hid arg1 = null;
		   Expression.Hid arg2 = null;
		   LineInfo lineInfo = getLineInfo(_t);
		   Expression expr = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_bind:
			{
				{
				AST savedTree = _t;
				match(_t,LITERAL_bind);
				_t = _t.getFirstChild();
				// The first hierarchical id is paired with each later one. For ids a, b, c the
				// solver receives (a, b) and then (a, c). With only a, no descriptor is added.
				arg1=hierarchical_id_cd(_t);
				_t = _retTree;
				{
				_loop_bind:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_9.member(_t.getType()))) {
						arg2=hierarchical_id_cd(_t);
						_t = _retTree;
						// Descriptors are registered only outside guessing mode and only when
						// compiling, so a trial walk made while guessing registers nothing.
						if ( inputState.guessing()==0 ) {
							
							try {
								if(isCompile)
								solver.addBindDescriptor(actionInstance, arg1, arg2,lineInfo.line, parserPath);
							}
							catch (Exception ex) {
								// A solver failure is handed to userExceptionHandler instead of
								// ending the walk, so the remaining ids are still bound.
								userExceptionHandler(ex);
							}
							
						}
					}
					else {
						break _loop_bind;
					}
					
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case LITERAL_constraint:
			{
				{
				AST savedTree = _t;
				match(_t,LITERAL_constraint);
				_t = _t.getFirstChild();
				// The block is walked first so that expr is fully built before the cursor moves
				// past the node and expr is handed to the solver.
				expr=constraint_item_block_cd(_t,actionInstance,false,false);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				
				if(inputState.guessing() == 0 ) {
				    try {
				        if( isCompile ) {
				            solver.addConstraintDescriptor(actionInstance, null, expr,false);
				        }
				    }
				    catch( Exception ex ) {
				        userExceptionHandler(ex);
				    }
				}
				
				}
				break;
			}
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case SYMBOL_CALL:
			{
				activity_label_stmt_cd(_t);
				_t = _retTree;
				break;
			}
			case ACTION_HANDLE_DECLARATION:
			{
				{
				AST savedTree = _t;
				match(_t,ACTION_HANDLE_DECLARATION);
				_t = _t.getFirstChild();
				type_identifier(_t);
				_t = _retTree;
				{
				// One or more identifiers must follow the type, each optionally followed by a 232
				// array dimension. An empty list is an error.
				int _cnt326=0;
				_loop326:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_3.member(_t.getType()))) {
						identifier(_t);
						_t = _retTree;
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case LBRACK:
						{
							array_dim(_t);
							_t = _retTree;
							break;
						}
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_body:
						case LITERAL_declaration:
						case LITERAL_header:
						case LITERAL_init:
						case LITERAL_init_up:
						case LITERAL_init_down:
						case LITERAL_post_activity:
						case LITERAL_post_solve:
						case LITERAL_pre_solve:
						case LITERAL_run_end:
						case LITERAL_run_start:
						case LITERAL_array:
						case LITERAL_list:
						case LITERAL_map:
						case LITERAL_set:
						case ID:
						case ESCAPED_ID:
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
						if ( _cnt326>=1 ) { break _loop326; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt326++;
				} while (true);
				}
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case ACTIVITY_DATA_FIELD:
			{
				activity_data_field(_t);
				_t = _retTree;
				break;
			}
			case ACTIVITY_LABELED_STMT:
			{
				{
				AST savedTree = _t;
				match(_t,ACTIVITY_LABELED_STMT);
				_t = _t.getFirstChild();
				activity_stmt_label(_t);
				_t = _retTree;
				activity_label_stmt_cd(_t);
				_t = _retTree;
				_t = savedTree;
				_t = _t.getNextSibling();
				}
				break;
			}
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			{
				action_scheduling_constraint_cd(_t,actionInstance);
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
		}
		finally {
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
  

	/**
	 * Tree walker that checks the shape of a model tree. Every rule takes the node to start at and
	 * leaves the node after what it consumed in _retTree, which the caller must read right after the
	 * call.
	 */

	/**
	 * Walks an activity statement subtree whose root is one of the activity statement tokens.
	 */
	public final void activity_label_stmt_cd(AST _t) throws RecognitionException {
		
		AST activity_label_stmt_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			// A missing child is replaced by the ASTNULL sentinel so that getType() can be called.
			// Its type then selects either the no-children alternative or the error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_do:
			{
				AST __t330 = _t;
				match(_t,LITERAL_do);
				_t = _t.getFirstChild();
				type_identifier(_t);
				_t = _retTree;
				constraint_item_block(_t);
				_t = _retTree;
				// Restoring the saved root and stepping to its sibling consumes the whole subtree,
				// however far the child walk went. Children after the last one matched are not
				// checked.
				_t = __t330;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_foreach:
			{
				AST __t331 = _t;
				match(_t,LITERAL_foreach);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case COLON:
				{
					AST __t332 = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t332;
					_t = _t.getNextSibling();
					break;
				}
				// These are the tokens that can start the expression below, so seeing one means
				// the optional 249 subtree is absent. Any other token fails before the expression
				// is tried.
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LBRACK:
				{
					AST __t333 = _t;
					match(_t,LBRACK);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t333;
					_t = _t.getNextSibling();
					break;
				}
				// These are the tokens that can start the following activity_stmt, so the optional
				// 232 subtree is absent.
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t331;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_if:
			{
				AST __t334 = _t;
				match(_t,LITERAL_if);
				// The children are an expression and an activity_stmt, optionally followed by a 31
				// node and a second activity_stmt.
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_else:
				{
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					activity_stmt(_t);
					_t = _retTree;
					break;
				}
				// Token 3 is the lookahead type of ASTNULL, reached when the children are used up,
				// so it means the optional 31 part is absent.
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
				_t = __t334;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_match:
			{
				AST __t336 = _t;
				match(_t,LITERAL_match);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				{
				_loop340:
				do {
					if (_t==null) _t=ASTNULL;
					// Zero or more branches are allowed, each a 26 node or a run of range subtrees
					// followed by one activity_stmt. The first other child ends the list.
					if ((_t.getType()==LITERAL_default||_t.getType()==RANGE_EXPR)) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case LITERAL_default:
						{
							match(_t,LITERAL_default);
							_t = _t.getNextSibling();
							break;
						}
						case RANGE_EXPR:
						{
							{
							int _cnt339=0;
							_loop339:
							do {
								if (_t==null) _t=ASTNULL;
								if ((_t.getType()==RANGE_EXPR)) {
									range_expr(_t);
									_t = _retTree;
								}
								else {
									// The counter makes the range list one-or-more. This branch is
									// entered only on 211, so the first pass always matches, and
									// the first non-211 child ends the list.
									if ( _cnt339>=1 ) { break _loop339; } else {throw getNoViableAltException(_t);}
								}
								
								_cnt339++;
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
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop340;
					}
					
				} while (true);
				}
				_t = __t336;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_parallel:
			{
				AST __t341 = _t;
				match(_t,LITERAL_parallel);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// The join spec is optional. The fallback list includes 3, so a 65 node with no
				// children is accepted and activity_stmt_block is still called.
				case LITERAL_join_branch:
				case LITERAL_join_select:
				case LITERAL_join_none:
				case LITERAL_join_first:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t341;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_schedule:
			{
				AST __t343 = _t;
				match(_t,LITERAL_schedule);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				// This is the same optional join spec as in the 65 branch, including acceptance of
				// a node with no children.
				case LITERAL_join_branch:
				case LITERAL_join_select:
				case LITERAL_join_none:
				case LITERAL_join_first:
				{
					activity_join_spec(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t343;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_select:
			{
				AST __t345 = _t;
				match(_t,LITERAL_select);
				_t = _t.getFirstChild();
				{
				_loop347:
				do {
					if (_t==null) _t=ASTNULL;
					// Branches repeat while the child is in _tokenSet_16. Each may start with a
					// 230 subtree, then a 232 subtree, both optional and in that order, followed
					// by one activity_stmt.
					if ((_tokenSet_16.member(_t.getType()))) {
						{
						if (_t==null) _t=ASTNULL;
						switch ( _t.getType()) {
						case LPAREN:
						{
							AST __t348 = _t;
							match(_t,LPAREN);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t348;
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_bind:
						case LITERAL_constraint:
						case LITERAL_do:
						case LITERAL_foreach:
						case LITERAL_if:
						case LITERAL_match:
						case LITERAL_parallel:
						case LITERAL_schedule:
						case LITERAL_select:
						case LITERAL_sequence:
						case LITERAL_super:
						case ACTION_HANDLE_DECLARATION:
						case ACTIVITY_DATA_FIELD:
						case ACTIVITY_LABELED_STMT:
						case ACTIVITY_STMT_BLOCK:
						case ACTIVITY_WHILE_REPEAT:
						case ACTIVITY_REPEAT_WHILE:
						case ACTIVITY_REPEAT:
						case ACTIVITY_REPLICATE:
						case ACTIVITY_ACTION_TRAVERSAL:
						case ACTIVITY_SCHEDULING_CONSTRAINT:
						case SYMBOL_CALL:
						// 232 is accepted here as well because the 230 subtree may be absent while
						// the 232 subtree is present.
						case LBRACK:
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
						case LBRACK:
						{
							AST __t350 = _t;
							match(_t,LBRACK);
							_t = _t.getFirstChild();
							expression(_t);
							_t = _retTree;
							_t = __t350;
							_t = _t.getNextSibling();
							break;
						}
						case LITERAL_bind:
						case LITERAL_constraint:
						case LITERAL_do:
						case LITERAL_foreach:
						case LITERAL_if:
						case LITERAL_match:
						case LITERAL_parallel:
						case LITERAL_schedule:
						case LITERAL_select:
						case LITERAL_sequence:
						case LITERAL_super:
						case ACTION_HANDLE_DECLARATION:
						case ACTIVITY_DATA_FIELD:
						case ACTIVITY_LABELED_STMT:
						case ACTIVITY_STMT_BLOCK:
						case ACTIVITY_WHILE_REPEAT:
						case ACTIVITY_REPEAT_WHILE:
						case ACTIVITY_REPEAT:
						case ACTIVITY_REPLICATE:
						case ACTIVITY_ACTION_TRAVERSAL:
						case ACTIVITY_SCHEDULING_CONSTRAINT:
						case SYMBOL_CALL:
						{
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
						}
						}
						activity_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop347;
					}
					
				} while (true);
				}
				_t = __t345;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_sequence:
			{
				AST __t352 = _t;
				match(_t,LITERAL_sequence);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t352;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_super:
			{
				// 93 is a leaf: it is matched and skipped with no child walk.
				match(_t,LITERAL_super);
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_STMT_BLOCK:
			{
				AST __t353 = _t;
				match(_t,ACTIVITY_STMT_BLOCK);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = __t353;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_WHILE_REPEAT:
			{
				AST __t354 = _t;
				match(_t,ACTIVITY_WHILE_REPEAT);
				_t = _t.getFirstChild();
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t354;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_REPEAT_WHILE:
			{
				AST __t355 = _t;
				match(_t,ACTIVITY_REPEAT_WHILE);
				_t = _t.getFirstChild();
				activity_stmt(_t);
				_t = _retTree;
				// After the activity_stmt, a trailing expression is optional. Token 3 means the
				// children end right after the activity_stmt.
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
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
				_t = __t355;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_REPEAT:
			{
				AST __t357 = _t;
				match(_t,ACTIVITY_REPEAT);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case COLON:
				{
					AST __t358 = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t358;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expression(_t);
				_t = _retTree;
				activity_stmt(_t);
				_t = _retTree;
				_t = __t357;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_REPLICATE:
			{
				AST __t360 = _t;
				match(_t,ACTIVITY_REPLICATE);
				_t = _t.getFirstChild();
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case COLON:
				{
					AST __t361 = _t;
					match(_t,COLON);
					_t = _t.getFirstChild();
					identifier(_t);
					_t = _retTree;
					_t = __t361;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				expression(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case ACTIVITY_STMT_LABEL:
				{
					activity_stmt_label(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_bind:
				case LITERAL_constraint:
				case LITERAL_do:
				case LITERAL_foreach:
				case LITERAL_if:
				case LITERAL_match:
				case LITERAL_parallel:
				case LITERAL_schedule:
				case LITERAL_select:
				case LITERAL_sequence:
				case LITERAL_super:
				case ACTION_HANDLE_DECLARATION:
				case ACTIVITY_DATA_FIELD:
				case ACTIVITY_LABELED_STMT:
				case ACTIVITY_STMT_BLOCK:
				case ACTIVITY_WHILE_REPEAT:
				case ACTIVITY_REPEAT_WHILE:
				case ACTIVITY_REPEAT:
				case ACTIVITY_REPLICATE:
				case ACTIVITY_ACTION_TRAVERSAL:
				case ACTIVITY_SCHEDULING_CONSTRAINT:
				case SYMBOL_CALL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				activity_stmt(_t);
				_t = _retTree;
				_t = __t360;
				_t = _t.getNextSibling();
				break;
			}
			case ACTIVITY_ACTION_TRAVERSAL:
			{
				AST __t363 = _t;
				match(_t,ACTIVITY_ACTION_TRAVERSAL);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				constraint_item_block(_t);
				_t = _retTree;
				_t = __t363;
				_t = _t.getNextSibling();
				break;
			}
			// The node is not matched here because symbol_call matches the 181 root itself, so it
			// is handed over unconsumed.
			case SYMBOL_CALL:
			{
				symbol_call(_t);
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
			// In normal walking, a malformed node is reported and skipped by one sibling so the
			// walk can go on. While a syntactic predicate is guessing, the exception is rethrown
			// instead, so the guess fails without reporting anything.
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
		// This is set even after a recovered error, so the caller always resumes at the node after
		// what this rule consumed or skipped.
		_retTree = _t;
	}
	
	/**
	 * Walks a 143 subtree whose first child is an identifier.
	 */
	public final void activity_stmt_label(AST _t) throws RecognitionException {
		
		AST activity_stmt_label_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t377 = _t;
			AST tmp104_AST_in = _t;
			match(_t,ACTIVITY_STMT_LABEL);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			_t = __t377;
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
	 * Walks a 181 subtree made of an identifier followed by a parameter list.
	 */
	public final void symbol_call(AST _t) throws RecognitionException {
		
		AST symbol_call_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			AST __t438 = _t;
			AST tmp105_AST_in = _t;
			match(_t,SYMBOL_CALL);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			function_parameter_list(_t);
			_t = _retTree;
			_t = __t438;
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
	 * Walks a sibling list of constraint items. Unlike the other rules it matches no root, so the
	 * caller passes the first item rather than a parent.
	 */
	public final void constraint_item_block(AST _t) throws RecognitionException {
		
		AST constraint_item_block_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			_loop320:
			do {
				if (_t==null) _t=ASTNULL;
				// Items repeat while the child is in _tokenSet_19, each optionally preceded by an
				// 87 node. Zero items is valid, and the first other child ends the block without
				// error.
				if ((_tokenSet_19.member(_t.getType()))) {
					{
					if (_t==null) _t=ASTNULL;
					switch ( _t.getType()) {
					case LITERAL_soft:
					{
						AST tmp106_AST_in = _t;
						match(_t,LITERAL_soft);
						_t = _t.getNextSibling();
						break;
					}
					case LITERAL_before:
					case LITERAL_default:
					case LITERAL_disable:
					case LITERAL_foreach:
					case LITERAL_if:
					case LITERAL_unique:
					case LITERAL_forall:
					case COMPILE_IF_CONSTRAINT:
					case CONSTRAINT_DIST:
					case CONSTRAINT_IMPLY:
					case CONSTRAINT_EXPRESSION:
					{
						break;
					}
					default:
					{
						throw getNoViableAltException(_t);
					}
					}
					}
					constraint_item_ad(_t);
					_t = _retTree;
				}
				else {
					break _loop320;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	public static final BitSet _tokenSet_19 = new BitSet(mk_tokenSet_19());

	/**
	 * Walks one constraint item rooted at _t and returns a ListExpression holding the expression
	 * built for it. isConditional and isDynamic describe the context the item sits in. After the
	 * call, _retTree points at the next sibling.
	 */
	public final Expression constraint_item_cd(AST _t, ActionInstance actionInstance, boolean isConditional, boolean isDynamic) throws RecognitionException {
		Expression result = null;

		Runnable finalRunnable = null;

		// Used for foreach constraint
		AST iteratorDeclSubtree = null;
		AST iteratorIdentifierSubtree = null;
		AST indexIdentifierSubtree = null;

		Expression tempResult = null;
		Expression elseExpr = null;
		Expression expr = null;
		LineInfo lineInfo = getLineInfo(_t);

		// List with children constraint expressions
		result = new Expression.ListExpression(lineInfo.line, parserPath);

		RfNamedElement rfType = null;
		RfStruct enclosingScope = getEnclosingScope(currentScopeLayer, RfStruct.class);
		Expression pathExpr = null;
		try { // for error handling
			// ASTNULL stands in for a missing node so getType() can be called without a null
			// check.
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case LITERAL_before: {
					AST beforeRoot = _t;
					match(_t, LITERAL_before);
					_t = _t.getFirstChild();
					expr = hierarchical_id_cd(_t);
					_t = _retTree;
					tempResult = hierarchical_id_cd(_t);
					_t = _retTree;
					// Return to the root and step to its sibling, so the caller continues after
					// the whole subtree.
					_t = beforeRoot;
					_t = _t.getNextSibling();
					// Tree actions run only outside syntactic-predicate guessing, so a speculative
					// walk builds no expressions.
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								expr = new Expression.Before((Expression.Hid) expr, (Expression.Hid) tempResult, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_default: {
					AST defaultRoot = _t;
					match(_t, LITERAL_default);
					_t = _t.getFirstChild();
					pathExpr = hierarchical_id_cd(_t);
					_t = _retTree;
					expr = expression_cd(_t);
					_t = _retTree;
					_t = defaultRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							// Report an unsupported expression if conditioned
							// or under a dynamic constraint
							if (isCompile) {
								// The conditional check runs first, so when both flags are set
								// only the conditional message is reported.
								if (isConditional) {
									solver.throwUnsupportedOpertation("Default-value constraint cannot be conditioned on non-constant expression", lineInfo.line, parserPath);
								} else if (isDynamic) {
									solver.throwUnsupportedOpertation("Default-value constraint cannot be used under dynamic constraint", lineInfo.line, parserPath);
								}
								expr = new Expression.Default((Expression.Hid) pathExpr, expr, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_disable: {
					AST disableRoot = _t;
					match(_t, LITERAL_disable);
					_t = _t.getFirstChild();
					pathExpr = hierarchical_id_cd(_t);
					_t = _retTree;
					_t = disableRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report an unsupported expression if conditioned
								// or under a dynamic constraint
								if (isConditional) {
									solver.throwUnsupportedOpertation("Default-disable constraint cannot be conditioned on non-constant expression", lineInfo.line, parserPath);
								} else if (isDynamic) {
									solver.throwUnsupportedOpertation("Default-disable constraint cannot be used under dynamic constraint", lineInfo.line, parserPath);
								}

								expr = new Expression.Disable((Expression.Hid) pathExpr, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_foreach: {
					AST foreachRoot = _t;
					match(_t, LITERAL_foreach);
					_t = _t.getFirstChild();
					if (_t == null) {
						_t = ASTNULL;
					}
					// Any of these tokens starts the collection expression directly, so no
					// iterator declaration is present.
					switch (_t.getType()) {
						case LITERAL_body:
						case LITERAL_declaration:
						case LITERAL_false:
						case LITERAL_header:
						case LITERAL_in:
						case LITERAL_init:
						case LITERAL_init_up:
						case LITERAL_init_down:
						case LITERAL_null:
						case LITERAL_post_activity:
						case LITERAL_post_solve:
						case LITERAL_pre_solve:
						case LITERAL_run_end:
						case LITERAL_run_start:
						case LITERAL_super:
						case LITERAL_true:
						case LITERAL_array:
						case LITERAL_list:
						case LITERAL_map:
						case LITERAL_set:
						case CAST_EXPRESSION:
						case COMPILE_HAS_EXPR:
						case EMPTY_INIT:
						case ARRAY_INIT:
						case MAP_INIT:
						case STRUCT_INIT:
						case SR:
						case UNARY_PLUS:
						case UNARY_MINUS:
						case UNARY_LNOT:
						case UNARY_BNOT:
						case UNARY_BAND:
						case UNARY_BOR:
						case UNARY_BXOR:
						case HIERARCHICAL_ID:
						case TRIPLE_DOUBLE_QUOTED_STRING_END:
						case STATIC_REF_PATH:
						case NUMBER_1:
						case NUMBER_2:
						case NUMBER_3:
						case SL:
						case PLUS:
						case MINUS:
						case BAND:
						case BOR:
						case BXOR:
						case LAND:
						case LOR:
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
						case STAR_STAR:
						case ID:
						case ESCAPED_ID:
						case DOUBLE_QUOTED_STRING:
						case TRIPLE_DOUBLE_QUOTED_STRING:
							break;
						case COLON: {
							// Optional iterator declaration
							AST iteratorDeclRoot = _t;
							// The iterator identifier node is kept so its field can be looked up
							// once the whole foreach has been walked.
							iteratorDeclSubtree = _t == ASTNULL ? null : _t;
							match(_t, COLON);
							_t = _t.getFirstChild();
							iteratorIdentifierSubtree = _t == ASTNULL ? null : _t;
							identifier(_t);
							_t = _retTree;
							_t = iteratorDeclRoot;
							_t = _t.getNextSibling();
							break;
						}
						default:
							throw getNoViableAltException(_t);
					}
					expr = expression_cd(_t);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					// Any of these tokens begins the body directly, so no index declaration is
					// present.
					switch (_t.getType()) {
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_before:
						case LITERAL_default:
						case LITERAL_disable:
						case LITERAL_foreach:
						case LITERAL_if:
						case LITERAL_soft:
						case LITERAL_unique:
						case LITERAL_forall:
						case CONSTRAINT_DIST:
						case CONSTRAINT_IMPLY:
						case CONSTRAINT_EXPRESSION:
							break;
						case LBRACK: {
							// Optional index declaration
							AST indexDeclRoot = _t;
							match(_t, LBRACK);
							_t = _t.getFirstChild();
							indexIdentifierSubtree = _t == ASTNULL ? null : _t;
							identifier(_t);
							_t = _retTree;
							_t = indexDeclRoot;
							_t = _t.getNextSibling();
							break;
						}
						default:
							throw getNoViableAltException(_t);
					}
					// Unlike if and implies, the foreach body keeps the caller's isConditional and
					// isDynamic flags.
					tempResult = constraint_item_block_cd(_t, actionInstance, isConditional, isDynamic);
					_t = _retTree;
					_t = foreachRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Finally report the foreach expression to
								// solver
								RfField.RfIteratorField rfIteratorField = getTransientResult(RfField.RfIteratorField.class, iteratorIdentifierSubtree);
								// When no separate index is declared, the index field is looked up
								// on the iterator declaration node instead. If neither was
								// declared, both lookups receive null.
								RfField.RfIndexField rfIndexField = indexIdentifierSubtree == null
										? getTransientResult(RfField.RfIndexField.class, iteratorDeclSubtree)
										: getTransientResult(RfField.RfIndexField.class, indexIdentifierSubtree);

								tempResult = new Expression.Foreach(rfIndexField, rfIteratorField, expr, tempResult, lineInfo.line, parserPath);
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_if: {
					AST ifRoot = _t;
					match(_t, LITERAL_if);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					// Both branches of an if are walked with isConditional forced to true.
					// Default-value and default-disable constraints nested inside them are then
					// reported as unsupported.
					tempResult = constraint_item_block_cd(_t, actionInstance, true, isDynamic);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					// Without token 31 there is no else branch and elseExpr stays null.
					switch (_t.getType()) {
						case NULL_TREE_LOOKAHEAD:
							break;
						case LITERAL_else:
							match(_t, LITERAL_else);
							_t = _t.getNextSibling();
							elseExpr = constraint_item_block_cd(_t, actionInstance, true, isDynamic);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
					}
					_t = ifRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Finally report the expression to solver
								if (elseExpr != null) {
									tempResult = new Expression.IfThenElse(expr, tempResult, elseExpr, lineInfo.line, parserPath);
								} else {
									// An if without an else is encoded as the implication
									// "condition implies then-block".
									tempResult = new Expression.Logic(Expression.Logic.Operator.IMPLY, expr, tempResult, lineInfo.line, parserPath);
								}

								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_unique: {
					AST uniqueRoot = _t;
					match(_t, LITERAL_unique);
					_t = _t.getFirstChild();
					if (inputState.guessing() == 0) {
						try {
							// The Unique node is created even when not compiling, because
							// range_expr_cd below adds each range item to it.
							expr = new Expression.Unique(lineInfo.line, parserPath);
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					// One or more range items
					int rangeCount = 0;
					while (true) {
						if (_t == null) {
							_t = ASTNULL;
						}
						if (_t.getType() != RANGE_EXPR) {
							break;
						}
						range_expr_cd(_t, (Expression.Unique) expr);
						_t = _retTree;
						rangeCount++;
					}
					// A unique constraint needs at least one range item (token 211). With none,
					// the walk fails here.
					if (rangeCount < 1) {
						throw getNoViableAltException(_t);
					}
					_t = uniqueRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report the unique constraint to solver
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case LITERAL_forall: {
					AST forallRoot = _t;
					match(_t, LITERAL_forall);
					_t = _t.getFirstChild();
					AST iteratorDeclRoot = _t;
					match(_t, COLON);
					_t = _t.getFirstChild();
					AST forallIteratorSubtree = _t == ASTNULL ? null : _t;
					identifier(_t);
					_t = _retTree;
					_t = iteratorDeclRoot;
					_t = _t.getNextSibling();
					rfType = type_identifier(_t);
					_t = _retTree;
					if (_t == null) {
						_t = ASTNULL;
					}
					// The reference path is optional. When it is absent, pathExpr stays null and
					// Forall receives a null path.
					switch (_t.getType()) {
						case NULL_TREE_LOOKAHEAD:
						case LITERAL_before:
						case LITERAL_default:
						case LITERAL_disable:
						case LITERAL_foreach:
						case LITERAL_if:
						case LITERAL_soft:
						case LITERAL_unique:
						case LITERAL_forall:
						case CONSTRAINT_DIST:
						case CONSTRAINT_IMPLY:
						case CONSTRAINT_EXPRESSION:
							break;
						case LITERAL_body:
						case LITERAL_declaration:
						case LITERAL_header:
						case LITERAL_init:
						case LITERAL_init_up:
						case LITERAL_init_down:
						case LITERAL_post_activity:
						case LITERAL_post_solve:
						case LITERAL_pre_solve:
						case LITERAL_run_end:
						case LITERAL_run_start:
						case LITERAL_super:
						case LITERAL_array:
						case LITERAL_list:
						case LITERAL_map:
						case LITERAL_set:
						case HIERARCHICAL_ID:
						case STATIC_REF_PATH:
						case ID:
						case ESCAPED_ID:
							pathExpr = ref_path_cd(_t);
							_t = _retTree;
							break;
						default:
							throw getNoViableAltException(_t);
					}
					// The forall body keeps the caller's isConditional and isDynamic flags.
					tempResult = constraint_item_block_cd(_t, actionInstance, isConditional, isDynamic);
					_t = _retTree;
					_t = forallRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Finally report the forall expression to
								// solver
								RfField.RfIteratorField rfIteratorField = getTransientResult(RfField.RfIteratorField.class, forallIteratorSubtree);
								tempResult = new Expression.Forall(rfIteratorField, rfType, (Expression.Hid) pathExpr, tempResult, lineInfo.line, parserPath);
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case CONSTRAINT_DIST: {
					AST distRoot = _t;
					match(_t, CONSTRAINT_DIST);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report the dist constraint
								expr = new Expression.DistRange(expr, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					constraint_dist_list_cd(_t, (Expression.DistRange) expr);
					_t = _retTree;
					_t = distRoot;
					_t = _t.getNextSibling();
					break;
				}
				case CONSTRAINT_IMPLY: {
					AST impliesRoot = _t;
					match(_t, CONSTRAINT_IMPLY);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					// The implied block is walked as conditional, matching the if branches.
					tempResult = constraint_item_block_cd(_t, actionInstance, true, isDynamic);
					_t = _retTree;
					_t = impliesRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Report the logic implication constraint
								tempResult = new Expression.Logic(Expression.Logic.Operator.IMPLY, expr, tempResult, lineInfo.line, parserPath);
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(tempResult);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case CONSTRAINT_EXPRESSION: {
					AST expressionRoot = _t;
					match(_t, CONSTRAINT_EXPRESSION);
					_t = _t.getFirstChild();
					expr = expression_cd(_t);
					_t = _retTree;
					_t = expressionRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								// Add this directly to source item
								((Expression.ListExpression) result).addExpression(expr);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default:
					throw getNoViableAltException(_t);
			}
		} catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails. Otherwise it is
			// reported, and one sibling is skipped so walking can resume.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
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
		return result;
	}

	/**
	 * Walks one or more weighted items of a dist constraint and adds them to
	 * the given dist expression.
	 * 
	 * @param _t
	 * @param distExpr
	 */
	public final void constraint_dist_list_cd(AST _t, Expression.DistRange distExpr) throws RecognitionException {

		Runnable finalRunnable = null;
		try { // for error handling
			int itemCount = 0;
			while (true) {
				if (_t == null) {
					_t = ASTNULL;
				}
				// Items are consumed while the next node is 211, 237 or 238. The first
				// non-matching node ends the list, but only after at least one item. An empty list
				// is a recognition error.
				if (_t.getType() != RANGE_EXPR && _t.getType() != COLON_EQUAL && _t.getType() != COLON_SLASH) {
					if (itemCount >= 1) {
						break;
					}
					throw getNoViableAltException(_t);
				}
				constraint_dist_item_cd(_t, distExpr);
				_t = _retTree;
				itemCount++;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Walks a number literal in one of three forms, keyed by token 207, 208 or 209. Only the first
	 * form carries a bit width. When compiling, the result is an IntExpression built from the
	 * node's "text" metadata; otherwise null is returned.
	 */
	public final Expression number(AST _t) throws RecognitionException {
		Expression expr = null;

		Runnable finalRunnable = null;

		// Source line and original text of the number literal
		LineInfo numberLine = getLineInfo(_t);
		String numberText = ((EAST) _t).getMeta("text");

		try { // for error handling
			if (_t == null) {
				_t = ASTNULL;
			}
			switch (_t.getType()) {
				case NUMBER_1: {
					AST sizedRoot = _t;
					match(_t, NUMBER_1);
					_t = _t.getFirstChild();
					AST widthSubtree = _t;
					match(_t, NUMBER_BASE);
					_t = _t.getNextSibling();
					AST valueSubtree = _t;
					match(_t, NUMBER_FORMAT);
					_t = _t.getNextSibling();
					_t = sizedRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								String base = widthSubtree.getText();
								// The first child holds the width in bits; the second holds the
								// value text.
								int nofBits = Integer.parseInt(base);
								String signOrInt = valueSubtree.getText();
								// Signedness is taken from the value text.
								boolean isSigned = SemanticUtils.isSigned(signOrInt);
								// The value is reduced modulo Utils.getPowerOfTwo(nofBits).
								// BigInteger.mod never returns a negative result, so a negative
								// literal wraps to a non-negative value. A zero or negative
								// modulus, or a non-numeric width at Integer.parseInt, throws and
								// is handled by userExceptionHandler, leaving expr null.
								BigInteger netValue = SemanticUtils.parseInt(rfp, widthSubtree, signOrInt, parserPath).mod(Utils.getPowerOfTwo(nofBits));
								expr = new Expression.IntExpression(numberText, netValue, nofBits, isSigned, numberLine.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case NUMBER_2: {
					AST decimalRoot = _t;
					match(_t, NUMBER_2);
					_t = _t.getFirstChild();
					AST valueSubtree = _t;
					match(_t, NUMBER_BASE);
					_t = _t.getNextSibling();
					_t = decimalRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								String base = valueSubtree.getText();
								BigInteger netValue = SemanticUtils.parseInt(rfp, valueSubtree, base, parserPath);
								// This form has only a value child and no width.
								expr = new Expression.IntExpression(numberText, netValue, true, numberLine.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				case NUMBER_3: {
					AST formattedRoot = _t;
					match(_t, NUMBER_3);
					_t = _t.getFirstChild();
					AST valueSubtree = _t;
					match(_t, NUMBER_FORMAT);
					_t = _t.getNextSibling();
					_t = formattedRoot;
					_t = _t.getNextSibling();
					if (inputState.guessing() == 0) {
						try {
							if (isCompile) {
								String signOrInt = valueSubtree.getText();
								boolean isSigned = SemanticUtils.isSigned(signOrInt);
								BigInteger netValue = SemanticUtils.parseInt(rfp, valueSubtree, signOrInt, parserPath);
								expr = new Expression.IntExpression(numberText, netValue, isSigned, numberLine.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler(ex);
						}
					}
					break;
				}
				default:
					throw getNoViableAltException(_t);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expr;
	}

	/**
	 * Walks a compile-has node (token 128). When compiling, it maps the node's "compile_has"
	 * metadata to a constant boolean or an Unsupported expression.
	 */
	public final Expression compile_has_expr_cd(AST _t) throws RecognitionException {
		Expression expr = null;

		Runnable finalRunnable = null;
		AST path_val = null;

		LineInfo addressLine = getLineInfo(_t);

		try { // for error handling
			AST compileHasRoot = _t;
			// path_val is null when the node is ASTNULL. In that case match throws and no
			// expression is built.
			path_val = _t == ASTNULL ? null : _t;
			match(_t, COMPILE_HAS_EXPR);
			_t = _t.getFirstChild();
			ref_path(_t);
			_t = _retTree;
			_t = compileHasRoot;
			_t = _t.getNextSibling();
			if (inputState.guessing() == 0) {
				try {
					// Use the compile-time result stored on the node
					if (isCompile && path_val != null) {
						// Only the exact metadata strings "true" and "false" give a boolean. Any
						// other value, including absent metadata, yields an Unsupported
						// expression.
						String meta = ((EAST) path_val).getMeta("compile_has");
						if ("true".equals(meta))
							// This resolves to TRUE
							expr = new Expression.BoolExpression("true", addressLine.line, parserPath);
						else if ("false".equals(meta))
							// This resolved to FALSE
							expr = new Expression.BoolExpression("false", addressLine.line, parserPath);
						else
							// This cannot be resolved with current semantic
							// information
							expr = new Expression.Unsupported("Unsupported compile has expression", addressLine.line, parserPath);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expr;
	}

	public static final BitSet _tokenSet_20 = new BitSet(mk_tokenSet_20());

	public static final BitSet _tokenSet_21 = new BitSet(mk_tokenSet_21());

	/**
	 * a casting type
	 */
	public final void casting_type(AST _t) throws RecognitionException {

		AST casting_type_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable actionOnRecoverRunnable_ = null;

		try {      // for error handling
			data_type(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			// While a trial match is running, errors must reach the trial's catch so it can fail;
			// only outside a trial is the error reported and one sibling skipped to resume the
			// walk.
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		// Callers read _retTree as the node just past this rule's input.
		_retTree = _t;
	}

	/**
	 * an aggregate literal
	 */
	public final Expression.InlineInit aggregate_literal_cd(AST _t) throws RecognitionException {
		Expression.InlineInit aggregate = null;

		AST aggregate_literal_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Expression.InlineInit.Kind kind;
		Runnable actionOnRecoverRunnable_ = null;
		LineInfo lineInfo = getLineInfo(_t);

		// The kind is taken from the same node type the switch below matches; any other type,
		// including a null node, is treated as a struct initializer.
		kind = _t != null && _t.getType() == ARRAY_INIT ?
				Expression.InlineInit.Kind.ARRAY_INIT :
				_t != null && _t.getType() == MAP_INIT ? Expression.InlineInit.Kind.MAP_INIT :
				_t != null && _t.getType() == EMPTY_INIT ? Expression.InlineInit.Kind.EMPTY_INIT :
				Expression.InlineInit.Kind.STRUCT_INIT;

		RfField on_field = getTransientResult(RfField.class, _t);
		Expression key = new Expression.NullExpression(lineInfo.line, parserPath);
		Expression value = new Expression.NullExpression(lineInfo.line, parserPath);
		// The result is created before the walk, so a non-null initializer is returned even when
		// an error stops the walk part way, possibly with fewer items.
		aggregate = new Expression.InlineInit(on_field, kind, lineInfo.line, parserPath);

		try {      // for error handling
			// Substitute ASTNULL so getType can be read at the end of a child list without a null
			// check.
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case EMPTY_INIT:
			{
				match(_t, EMPTY_INIT);
				_t = _t.getNextSibling();
				break;
			}
			case ARRAY_INIT:
			{
				// Keep the parent node so the walk can return to it after its children and step to
				// its sibling.
				AST __t133 = _t;
				AST tmp2_AST_in = (_t == ASTNULL) ? null : _t;
				match(_t, ARRAY_INIT);
				_t = _t.getFirstChild();
				{
					_loop135:
					do {
						if (_t == null) _t = ASTNULL;
						if ((_tokenSet_17.member(_t.getType()))) {
							key = expression_cd(_t);
							_t = _retTree;

							// Items are added only outside trial matching and only when compiling;
							// otherwise the children are still consumed so the walk position stays
							// correct.
							if (inputState.guessing() == 0) {
								try {
									if (isCompile)
										aggregate.addItem(key);
								}
								catch (Exception e) {
									// Model building failures are passed on here so they do not
									// abort the tree walk.
									userExceptionHandler(e);
								}
							}
						}
						else {
							break _loop135;
						}

					} while (true);
				}
				_t = __t133;
				_t = _t.getNextSibling();
				break;
			}
			case MAP_INIT:
			{
				AST __t136 = _t;
				AST tmp3_AST_in = (_t == ASTNULL) ? null : _t;
				match(_t, MAP_INIT);
				_t = _t.getFirstChild();
				{
					_loop138:
					do {
						if (_t == null) _t = ASTNULL;
						if ((_tokenSet_17.member(_t.getType()))) {
							key = expression_cd(_t);
							_t = _retTree;
							// Children are read in pairs, the first as key and the second as
							// value.
							value = expression_cd(_t);
							_t = _retTree;

							if (inputState.guessing() == 0) {
								try {
									if (isCompile)
										aggregate.addItem(key, value);
								}
								catch (Exception e) {
									userExceptionHandler(e);
								}
							}
						}
						else {
							break _loop138;
						}

					} while (true);
				}
				_t = __t136;
				_t = _t.getNextSibling();
				break;
			}
			case STRUCT_INIT:
			{
				AST __t139 = _t;
				AST tmp4_AST_in = (_t == ASTNULL) ? null : _t;
				match(_t, STRUCT_INIT);
				_t = _t.getFirstChild();
				{
					_loop141:
					do {
						if (_t == null) _t = ASTNULL;
						if ((_t.getType() == DOT)) {
							// Each item adds itself to aggregate, so this loop does not call
							// addItem.
							struct_literal_item_cd(_t, aggregate);
							_t = _retTree;
						}
						else {
							break _loop141;
						}

					} while (true);
				}
				_t = __t139;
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
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			// On error the result still holds whatever items were added before the failing child.
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
		return aggregate;
	}

	public final void constraint_dist_item_cd(AST _t,
		Expression.DistRange distRange) throws RecognitionException {

		AST constraint_dist_item_cd_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable actionOnRecoverRunnable_ = null;
		LineInfo lineInfo = getLineInfo(_t);

		Expression weightValue = null;
		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case COLON_EQUAL:
			{
				AST __t279 = _t;
				match(_t, COLON_EQUAL);
				_t = _t.getFirstChild();
				// The range is added to distRange before its weight, so the weight follows the
				// range it belongs to.
				range_expr_cd(_t, distRange);
				_t = _retTree;
				weightValue = expression_cd(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {
					try {
						if (isCompile) {
							distRange.addDistWeight(Expression.DistRange.DistKind.EQUAL, weightValue);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				_t = __t279;
				_t = _t.getNextSibling();
				break;
			}
			case COLON_SLASH:
			{
				AST __t280 = _t;
				match(_t, COLON_SLASH);
				_t = _t.getFirstChild();
				range_expr_cd(_t, distRange);
				_t = _retTree;
				weightValue = expression_cd(_t);
				_t = _retTree;

				if (inputState.guessing() == 0) {
					try {
						if (isCompile) {
							distRange.addDistWeight(Expression.DistRange.DistKind.SLASH, weightValue);
						}
					}
					catch (Exception e) {
						userExceptionHandler(e);
					}
				}

				_t = __t280;
				_t = _t.getNextSibling();
				break;
			}
			// This node is the range itself and is not descended into; a range with no weight gets
			// a default weight of 1, 32 bits wide, of EQUAL kind.
			case RANGE_EXPR:
			{
				range_expr_cd(_t, distRange);
				_t = _retTree;

				if (inputState.guessing() == 0) {
					try {
						if (isCompile) {
							distRange.addDistWeight(Expression.DistRange.DistKind.EQUAL,
									new Expression.IntExpression("1", BigInteger.ONE, 32, true, lineInfo.line, parserPath));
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
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void ref_path(AST _t) throws RecognitionException {

		AST ref_path_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable actionOnRecoverRunnable_ = null;

		try {      // for error handling
			if (_t == null) _t = ASTNULL;
			switch (_t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case HIERARCHICAL_ID:
			case ID:
			case ESCAPED_ID:
			{
				hierarchical_id(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					// After the id, an optional bit slice; otherwise the next node must be one
					// that may follow a reference, or the path is rejected.
					if (_t.getType() == SELECT_BIT_SLICE) {
						select_bit_slice(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_21.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}
				}
				break;
			}
			case STATIC_REF_PATH:
			{
				static_ref_path(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					// An optional separator followed by a further hierarchical id may come after
					// the static part.
					if (_t.getType() == DOT) {
						match(_t, DOT);
						_t = _t.getNextSibling();
						hierarchical_id(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_20.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}
				}
				{
					if (_t == null) _t = ASTNULL;
					if (_t.getType() == SELECT_BIT_SLICE) {
						select_bit_slice(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_21.member(_t.getType())) {
						throw getNoViableAltException(_t);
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
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void struct_literal_item_cd(AST _t,
		Expression.InlineInit aggregate) throws RecognitionException {

		AST struct_literal_item_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable actionOnRecoverRunnable_ = null;

		AST id = null;
		LineInfo lineInfo = getLineInfo(_t);
		Expression value = null;

		try {      // for error handling
			AST __t234 = _t;
			match(_t, DOT);
			_t = _t.getFirstChild();
			// Capture the identifier node before it is consumed; it is null when the child list is
			// empty.
			id = (_t == ASTNULL) ? null : _t;
			identifier(_t);
			_t = _retTree;
			value = expression_cd(_t);
			_t = _retTree;
			_t = __t234;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					// The key is a one-element hierarchical id holding the field attached to the
					// identifier node.
					if (isCompile && id != null) {
						RfField on_field = getTransientResult(RfField.class, id);
						Expression.Hid key = new Expression.Hid(Collections.singletonList(new Expression.Id(on_field)), lineInfo.line, parserPath);
						aggregate.addItem(key, value);
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void static_ref_path_cd(AST _t,
		List<Expression.Id> elems) throws RecognitionException {

		AST static_ref_path_cd_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable actionOnRecoverRunnable_ = null;
		try {      // for error handling
			AST __t229 = _t;
			match(_t, STATIC_REF_PATH);
			_t = _t.getFirstChild();
			{
				// A leading separator is allowed and skipped; the listed types start an element
				// directly, and anything else is rejected.
				if (_t == null) _t = ASTNULL;
				switch (_t.getType()) {
				case COLON_COLON:
				{
					match(_t, COLON_COLON);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			static_ref_path_elem_cd(_t, elems);
			_t = _retTree;
			{
				// Further elements follow as long as each is preceded by a separator.
				_loop232:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType() == COLON_COLON)) {
						match(_t, COLON_COLON);
						_t = _t.getNextSibling();
						static_ref_path_elem_cd(_t, elems);
						_t = _retTree;
					}
					else {
						break _loop232;
					}

				} while (true);
			}
			_t = __t229;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Returns null when not compiling, when expr is null or when a model error occurs; line and
	 * parser path are taken from expr rather than from the slice node.
	 */
	public final Expression.BitSlice select_bit_slice_cd(AST _t, Expression expr) throws RecognitionException {
		Expression.BitSlice bitSlice = null;

		AST select_bit_slice_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable actionOnRecoverRunnable_ = null;
		Expression from = null;
		Expression to = null;

		try {      // for error handling
			AST __t240 = _t;
			match(_t, SELECT_BIT_SLICE);
			_t = _t.getFirstChild();
			from = expression_cd(_t);
			_t = _retTree;
			to = expression_cd(_t);
			_t = _retTree;
			_t = __t240;
			_t = _t.getNextSibling();

			if (inputState.guessing() == 0) {
				try {
					if (isCompile && expr != null) {
						bitSlice = new Expression.BitSlice(expr, from, to, expr.getLine(),
								expr.getParserPath());
					}
				}
				catch (Exception e) {
					userExceptionHandler(e);
				}
			}

		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
		return bitSlice;
	}

	public final void static_ref_path_elem_cd(AST _t,
		List<Expression.Id> elems) throws RecognitionException {

		AST static_ref_path_elem_cd_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable actionOnRecoverRunnable_ = null;
		try {      // for error handling
			boolean synPredMatched239 = false;
			if (_t == null) _t = ASTNULL;
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t238 = _t;
				synPredMatched239 = true;
				// Enter guessing mode so that identifier, the optional parameter list and the
				// trailing separator are only tried; any mismatch is thrown and caught below
				// instead of being reported.
				inputState.incGuessing();
				try {
					{
						identifier(_t);
						_t = _retTree;
						{
							if (_t == null) _t = ASTNULL;
							switch (_t.getType()) {
							case PARAMETER_VALUES:
							{
								template_param_value_list(_t);
								_t = _retTree;
								break;
							}
							case COLON_COLON:
							{
								break;
							}
							default:
							{
								throw getNoViableAltException(_t);
							}
							}
						}
						match(_t, COLON_COLON);
						_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched239 = false;
				}
				// Rewind to the saved node whatever the trial outcome, so the chosen branch walks
				// the same children again for real.
				_t = __t238;
				inputState.decGuessing(synPredMatched239);
			}
			// Only the member path branch appends to elems; this branch consumes the identifier
			// and its parameters without touching the list.
			if (synPredMatched239) {
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null) _t = ASTNULL;
					switch (_t.getType()) {
					case PARAMETER_VALUES:
					{
						template_param_value_list(_t);
						_t = _retTree;
						break;
					}
					case NULL_TREE_LOOKAHEAD:
					case COLON_COLON:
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
			else if ((_tokenSet_10.member(_t.getType()))) {
				member_path_elem_cd(_t, elems);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
			}

		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public final void template_param_value_list(AST _t) throws RecognitionException {

		AST template_param_value_list_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable actionOnRecoverRunnable_ = null;
		try {      // for error handling
			AST __t370 = _t;
			match(_t, PARAMETER_VALUES);
			_t = _t.getFirstChild();
			{
				// Children are read as constant expressions or data types; the first child of any
				// other type, or the end of the list, ends the loop without error.
				_loop373:
				do {
					if (_t == null) _t = ASTNULL;
					switch (_t.getType()) {
					case LITERAL_body:
					case LITERAL_declaration:
					case LITERAL_false:
					case LITERAL_header:
					case LITERAL_in:
					case LITERAL_init:
					case LITERAL_init_up:
					case LITERAL_init_down:
					case LITERAL_null:
					case LITERAL_post_activity:
					case LITERAL_post_solve:
					case LITERAL_pre_solve:
					case LITERAL_run_end:
					case LITERAL_run_start:
					case LITERAL_super:
					case LITERAL_true:
					case LITERAL_array:
					case LITERAL_list:
					case LITERAL_map:
					case LITERAL_set:
					case CAST_EXPRESSION:
					case COMPILE_HAS_EXPR:
					case EMPTY_INIT:
					case ARRAY_INIT:
					case MAP_INIT:
					case STRUCT_INIT:
					case SR:
					case UNARY_PLUS:
					case UNARY_MINUS:
					case UNARY_LNOT:
					case UNARY_BNOT:
					case UNARY_BAND:
					case UNARY_BOR:
					case UNARY_BXOR:
					case HIERARCHICAL_ID:
					case TRIPLE_DOUBLE_QUOTED_STRING_END:
					case STATIC_REF_PATH:
					case NUMBER_1:
					case NUMBER_2:
					case NUMBER_3:
					case SL:
					case PLUS:
					case MINUS:
					case BAND:
					case BOR:
					case BXOR:
					case LAND:
					case LOR:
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
					case STAR_STAR:
					case ID:
					case ESCAPED_ID:
					case DOUBLE_QUOTED_STRING:
					case TRIPLE_DOUBLE_QUOTED_STRING:
					{
						constant_expression(_t);
						_t = _retTree;
						break;
					}
					case DATA_TYPE:
					{
						data_type(_t);
						_t = _retTree;
						break;
					}
					default:
					{
						break _loop373;
					}
					}
				} while (true);
			}
			_t = __t370;
			_t = _t.getNextSibling();

		}
		catch (RecognitionException ex) {
			if (inputState.guessing() != 0) {
				throw ex;
			}
			reportError(ex);
			if (_t != null) {_t = _t.getNextSibling();}
		}
		finally {
			if (actionOnRecoverRunnable_ != null) {
				actionOnRecoverRunnable_.run();
			}
		}
		_retTree = _t;
	}

	public static final BitSet _tokenSet_22 = new BitSet(mk_tokenSet_22());

	public final void member_path_elem_cd(AST _t,
		List<Expression.Id> result
	) throws RecognitionException {
		
		AST member_path_elem_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		AST id = null;
		AST sp = null;
		RfNamedElement rfElement = null;
		List<Expression> arguments = null;
		Expression select = null;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				id = _t==ASTNULL ? null : _t;
				Expression.Id lastId;
				
				rfElement=identifier(_t);
				_t = _retTree;
				{
				if (_t==null) _t=ASTNULL;
				// Token type 180 starts an optional argument list. Without it, the next node must
				// be in _tokenSet_22, otherwise the alternative fails. arguments stays null when
				// no list is present.
				if ((_t.getType()==FUNCTION_PARAMETER_LIST)) {
					arguments=method_parameter_list_ad(_t);
					_t = _retTree;
				}
				else if (!_tokenSet_22.member(_t.getType())) {
					throw getNoViableAltException(_t);
				}
				}
				// Model building runs only when no syntactic predicate is being guessed. While
				// guessing, the tree is matched but result is left unchanged.
				if ( inputState.guessing()==0 ) {
					
								try {
									if (isCompile) {
										// An action-qualified field adds two ids: first a field
										// named with "@wrapper" appended, then the field itself.
										if (
												(rfElement instanceof RfField && ((RfField) rfElement).isActionQualified())) {
					
											// action-qualified field: its wrapper goes first, then the field itself
											result.add(new Expression.Id(
													new RfField(Utils.append(rfElement.getName(), "@wrapper"), null)));
											result.add(new Expression.Id((RfField) rfElement));
					
					
										} else if (rfElement instanceof RfField) {
											//variable access
											lastId = new Expression.Id((RfField) rfElement);
					
											//add an id element
											result.add(lastId);
					
											lastId.setUninitActionHandle(isUninitActionHandle(rfElement));
										} else if (rfElement instanceof RfBlock) {
					
											RfField rfField = new RfFieldWrapper(rfElement);
											result.add(new Expression.Id(rfField));
									
					
										} else if (rfElement instanceof RfPredefinedMethod
												&& rfElement.getEnclosingScope() instanceof RfCollectionType
												&& "at".equals(rfElement.getName())
												&& arguments != null && arguments.size() == 1) {
					
											// A one-argument "at" on a collection adds no method
											// id. Its argument becomes an index on the previous
											// id, or a separate select-only id when that id is an
											// iterator field or already has a select. For example,
											// a.at(i).at(j) gives [a with select i, null with
											// select j]. The lookup assumes result is not empty.
											lastId = Utils.last(result);
											if (lastId.getRfField() instanceof RfField.RfIteratorField) {
												//add the argument as a separate select element
												result.add(new Expression.Id(null, 
														arguments.get(0)));
											} else if (lastId.hasSelect()) {
												//add this select as an index to a collection field
												result.add(new Expression.Id(null, arguments.get(0)));
											} else {
												// add this select as an index to a collection field
												lastId.setSelect(arguments.get(0));
											}
					
										} else if (rfElement instanceof RfMethod) {
											//method call
											RfField rfField = new RfFieldWrapper(rfElement);
											lastId = new Expression.Id(rfField);
											result.add(lastId);
											lastId.setArguments(arguments);
					
										} 
										else if (rfElement == SemanticWalker.UNRESOLVED_ELEMENT) {
											if(id != null) {
												result.add(Expression.Id.undeclaredId(id.getText()));
											}
										}
									}
								} catch (Exception ex) {
									// Exceptions from model building go to userExceptionHandler,
									// not to the RecognitionException recovery below.
									userExceptionHandler( ex);
								}
					
				}
				{    // ( ... )*
					// Each trailing select item (type 206) follows the same rule as "at". The
					// first select attaches to the last id, and each later one becomes its own
					// select-only id. For example, a[1][2] gives [a with select 1, null with
					// select 2]. An empty result drops the select.
					for (;;) {
						if (_t==null) _t=ASTNULL;
						if ((_t.getType()==SELECT_LIST_ITEM)) {
							select=select_list_item_cd(_t);
							_t = _retTree;
							if ( inputState.guessing()==0 ) {
								
											try {
												if (isCompile) {
													lastId = Utils.last(result);
					
													if (lastId != null) {
					
														if (lastId.hasSelect() || lastId.getRfField() instanceof RfField.RfIteratorField) {
					
															// add this select as an index to a collection field
															result.add(new Expression.Id(
																	null,
																	select));
															continue;
														} else {
															// add this select as an index to a collection field
															lastId.setSelect(select);
														}
					
													}
												}
											} catch (Exception ex) {
												userExceptionHandler( ex);
											}
											
								
							}
						}
						else {
							break;
						}
						
					}
				}
				break;
			}
			case LITERAL_super:
			{
				AST node = _t;
				match(_t,LITERAL_super);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
							try {
								if (isCompile) {
									// This form discards every id collected so far and leaves
									// exactly one: the transient field stored for this node.
									result.clear();
									rfElement = getTransientResult(RfField.class, node);
									result.add(new Expression.Id((RfField) rfElement)); 	
								}
							} catch (Exception ex) {
								userExceptionHandler( ex);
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
			// Outside guessing, the error is reported and the walk skips to the next sibling.
			// While guessing, it is rethrown so the predicate fails instead of recovering.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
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
		// Callers read _retTree to continue from the node after this rule.
		_retTree = _t;
	}
	
	/**
	 * Returns a NullExpression carrying the call's line unless compiling, outside guessing, with a
	 * clean match. Only then is a MethodCall with a null target built.
	 */
	public final Expression  symbol_call_cd(AST _t) throws RecognitionException {
		Expression expr;
		
		AST symbol_call_cd_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
			expr = null;
			RfMethod rfMethod = null;
			List<Expression> arguments = null;
			// The line is taken before matching, so even the placeholder reports the call node's
			// line.
			LineInfo lineInfo = getLineInfo(_t);
			expr = new Expression.NullExpression(lineInfo.line, parserPath);
		
		
		try {      // for error handling
			AST callNode = _t;
			match(_t,SYMBOL_CALL);
			_t = _t.getFirstChild();
			rfMethod=symbol_id(_t);
			_t = _retTree;
			arguments=method_parameter_list_ad(_t);
			_t = _retTree;
			// Returning to the call node and stepping to its sibling resumes after the whole call
			// subtree, however many children were consumed.
			_t = callNode;
			_t = _t.getNextSibling();
			if ( inputState.guessing()==0 ) {
				
						try {
							if (isCompile) {
								expr = new Expression.MethodCall(null, rfMethod, arguments, lineInfo.line, parserPath);
							}
						} catch (Exception ex) {
							userExceptionHandler( ex);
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return expr;
	}
	
	/**
	 * Walks an optional platform qualifier, an optional token 73, the signature, then every
	 * statement whose type is in _tokenSet_5. The statements are appended in order. A body with no
	 * statements yields an empty list. Unlike the other rules here, this collection is not gated
	 * by isCompile.
	 */
	public final Expression.ListExpression  procedural_function_call(AST _t) throws RecognitionException {
		Expression.ListExpression result = null;
		
		AST procedural_function_call_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		Expression expr = null;
		LineInfo lineInfo = getLineInfo(_t);
			result = new Expression.ListExpression(lineInfo.line, parserPath);
		
		
		try {      // for error handling
			AST callNode = _t;
			match(_t,FUNCTION_DECLARATION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_solve:
			case LITERAL_target:
			{
				{
				platform_qualifier(_t);
				_t = _retTree;
				}
				break;
			}
			// These types begin the following parts, so they are accepted without being consumed,
			// which makes the qualifier optional.
			case LITERAL_pure:
			case FUNCTION_SIGNATURE:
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
			switch ( _t.getType() ) {
			case LITERAL_pure:
			{
				match(_t,LITERAL_pure);
				_t = _t.getNextSibling();
				break;
			}
			case FUNCTION_SIGNATURE:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			function_signature(_t);
			_t = _retTree;
			{    // ( ... )*
				for (;;) {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_5.member(_t.getType()))) {
						expr=procedural_stmt(_t, null, null);
						_t = _retTree;
						if ( inputState.guessing()==0 ) {
							
									try {
										result.addExpression(expr);
									} catch (Exception ex) {
										userExceptionHandler( ex);
									}
									
						
							
						}
					}
					else {
						break;
					}
					
				}
			}
			_t = callNode;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
		return result;
	}
	
	/**
	 * Consumes exactly one qualifier token, 86 or 95. Anything else is a no-viable-alternative
	 * error.
	 */
	public final void platform_qualifier(AST _t) throws RecognitionException {
		
		AST platform_qualifier_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_solve:
			{
				match(_t,LITERAL_solve);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_target:
			{
				match(_t,LITERAL_target);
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
	 * A signature is an identifier, then either token 101 or a data type, then a parameter list
	 * prototype, all under node 176.
	 */
	public final void function_signature(AST _t) throws RecognitionException {
		
		AST function_signature_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		
		try {      // for error handling
			AST signatureNode = _t;
			match(_t,FUNCTION_SIGNATURE);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case LITERAL_void:
			{
				match(_t,LITERAL_void);
				_t = _t.getNextSibling();
				break;
			}
			case DATA_TYPE:
			{
				data_type(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = signatureNode;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Form 174 carries only an optional token 73 and a signature. Form 175 adds the optional
	 * qualifier and a statement list. The statements are walked with null context and their
	 * results are not collected.
	 */
	public final void function_decl(AST _t) throws RecognitionException {
		
		AST function_decl_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType() ) {
			case FUNCTION_DECLARATION_PROTOTYPE:
			{
				AST declNode = _t;
				match(_t,FUNCTION_DECLARATION_PROTOTYPE);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case LITERAL_pure:
				{
					match(_t,LITERAL_pure);
					_t = _t.getNextSibling();
					break;
				}
				case FUNCTION_SIGNATURE:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				function_signature(_t);
				_t = _retTree;
				_t = declNode;
				_t = _t.getNextSibling();
				break;
			}
			case FUNCTION_DECLARATION:
			{
				AST declNode = _t;
				match(_t,FUNCTION_DECLARATION);
				_t = _t.getFirstChild();
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType() ) {
				case LITERAL_solve:
				case LITERAL_target:
				{
					{
					platform_qualifier(_t);
					_t = _retTree;
					}
					break;
				}
				case LITERAL_pure:
				case FUNCTION_SIGNATURE:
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
				switch ( _t.getType() ) {
				case LITERAL_pure:
				{
					match(_t,LITERAL_pure);
					_t = _t.getNextSibling();
					break;
				}
				case FUNCTION_SIGNATURE:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
				}
				function_signature(_t);
				_t = _retTree;
				{    // ( ... )*
					for (;;) {
						if (_t==null) _t=ASTNULL;
						if ((_tokenSet_5.member(_t.getType()))) {
							procedural_stmt(_t, null, null);
							_t = _retTree;
						}
						else {
							break;
						}
						
					}
				}
				_t = declNode;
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
	 * Walks the subtree through activity_label_stmt_un, passing true as its last argument.
	 */
	public final void internalAddUninitActionHandles(AST _t,
		ActionInstance actionInstance
	) throws RecognitionException {
		
		AST internalAddUninitActionHandles_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable finalRunnable = null;
		
		try {      // for error handling
			{
			activity_label_stmt_un(_t,actionInstance, true);
			_t = _retTree;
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
			if (finalRunnable != null) {
				finalRunnable.run();
			}
		}
		_retTree = _t;
	}

    /**
     * Walks one activity statement subtree, picking the branch from the root node's type.
     * actionInstance and removeTraversed are passed unchanged into every nested statement. Only
     * the type 149 branch changes the model: it records or removes a traversed action handle.
     */
    public final void activity_label_stmt_un(AST _t,
            ActionInstance actionInstance, boolean removeTraversed) throws RecognitionException {

        Runnable execAfter = null;

        RfNamedElement field = null;
        // Taken from the statement root before _t moves. Handles recorded in the type 149 branch
        // therefore carry the statement's line, not the identifier's.
        LineInfo lineInfo = getLineInfo(_t);

        try {      // for error handling
            // A missing node becomes ASTNULL so getType() can still be called. ASTNULL reports
            // type 3, which is why the nested switches treat 3 as "no more children".
            if (_t == null) {
                _t = ASTNULL;
            }
            switch (_t.getType()) {
                case LITERAL_do: {
                    // Remember the root, match it, descend into its children, then return to the
                    // saved root and step to its sibling. Without the return, the caller would
                    // resume inside this subtree instead of after it.
                    AST __t308 = _t;
                    match(_t, LITERAL_do);
                    _t = _t.getFirstChild();
                    type_identifier(_t);
                    _t = _retTree;
                    constraint_item_block(_t);
                    _t = _retTree;
                    _t = __t308;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional 249 label, then an expression, then an optional 232 identifier, then
                // the body statement.
                case LITERAL_foreach: {
                    AST __t314 = _t;
                    match(_t, LITERAL_foreach);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            // These types start the expression walked next, so there is no label
                            // to consume.
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_false:
                            case LITERAL_header:
                            case LITERAL_in:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_null:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_super:
                            case LITERAL_true:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case CAST_EXPRESSION:
                            case COMPILE_HAS_EXPR:
                            case EMPTY_INIT:
                            case ARRAY_INIT:
                            case MAP_INIT:
                            case STRUCT_INIT:
                            case SR:
                            case UNARY_PLUS:
                            case UNARY_MINUS:
                            case UNARY_LNOT:
                            case UNARY_BNOT:
                            case UNARY_BAND:
                            case UNARY_BOR:
                            case UNARY_BXOR:
                            case HIERARCHICAL_ID:
                            case TRIPLE_DOUBLE_QUOTED_STRING_END:
                            case STATIC_REF_PATH:
                            case NUMBER_1:
                            case NUMBER_2:
                            case NUMBER_3:
                            case SL:
                            case PLUS:
                            case MINUS:
                            case BAND:
                            case BOR:
                            case BXOR:
                            case LAND:
                            case LOR:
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
                            case STAR_STAR:
                            case ID:
                            case ESCAPED_ID:
                            case DOUBLE_QUOTED_STRING:
                            case TRIPLE_DOUBLE_QUOTED_STRING: {
                                break;
                            }
                            case COLON: {
                                AST __t315 = _t;
                                match(_t, COLON);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t315;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            // These types start the body statement, so there is no 232 part to
                            // consume.
                            case LITERAL_bind:
                            case LITERAL_constraint:
                            case LITERAL_do:
                            case LITERAL_foreach:
                            case LITERAL_if:
                            case LITERAL_match:
                            case LITERAL_parallel:
                            case LITERAL_schedule:
                            case LITERAL_select:
                            case LITERAL_sequence:
                            case LITERAL_super:
                            case ACTION_HANDLE_DECLARATION:
                            case ACTIVITY_DATA_FIELD:
                            case ACTIVITY_LABELED_STMT:
                            case ACTIVITY_STMT_BLOCK:
                            case ACTIVITY_WHILE_REPEAT:
                            case ACTIVITY_REPEAT_WHILE:
                            case ACTIVITY_REPEAT:
                            case ACTIVITY_REPLICATE:
                            case ACTIVITY_ACTION_TRAVERSAL:
                            case ACTIVITY_SCHEDULING_CONSTRAINT:
                            case SYMBOL_CALL: {
                                break;
                            }
                            case LBRACK: {
                                AST __t317 = _t;
                                match(_t, LBRACK);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t317;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t314;
                    _t = _t.getNextSibling();
                    break;
                }
                // Condition expression, then statement, then an optional else part introduced by
                // type 31. Type 3 means the children ended and there is no else part.
                case LITERAL_if: {
                    AST __t306 = _t;
                    match(_t, LITERAL_if);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case NULL_TREE_LOOKAHEAD: {
                                break;
                            }
                            case LITERAL_else: {
                                match(_t, LITERAL_else);
                                _t = _t.getNextSibling();
                                activity_stmt_un(_t, actionInstance, removeTraversed);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    _t = __t306;
                    _t = _t.getNextSibling();
                    break;
                }
                // Expression, then zero or more arms. Each arm is either a single 26 node or one
                // or more range expressions of type 211, followed by that arm's statement. Any
                // other type ends the list of arms.
                case LITERAL_match: {
                    AST __t316 = _t;
                    match(_t, LITERAL_match);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    _loop319:
                    do {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        if (_t.getType() == LITERAL_default || _t.getType() == RANGE_EXPR) {
                            {
                                if (_t == null) {
                                    _t = ASTNULL;
                                }
                                switch (_t.getType()) {
                                    case LITERAL_default: {
                                        match(_t, LITERAL_default);
                                        _t = _t.getNextSibling();
                                        break;
                                    }
                                    case RANGE_EXPR: {
                                        int _cnt318 = 0;
                                        _loop318:
                                        do {
                                            if (_t == null) {
                                                _t = ASTNULL;
                                            }
                                            if (_t.getType() == RANGE_EXPR) {
                                                range_expr(_t);
                                                _t = _retTree;
                                                _cnt318++;
                                            } else {
                                                break _loop318;
                                            }

                                        } while (true);
                                        // An arm that does not start with 26 needs at least one
                                        // range expression.
                                        if (_cnt318 < 1) {
                                            throw getNoViableAltException(_t);
                                        }
                                        break;
                                    }
                                    default: {
                                        throw getNoViableAltException(_t);
                                    }
                                }
                            }
                            activity_stmt_un(_t, actionInstance, removeTraversed);
                            _t = _retTree;
                        } else {
                            break _loop319;
                        }
                    } while (true);
                    _t = __t316;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional join spec (types 113 to 116), then a block. Types 3 and 94 are allowed
                // as the first child, so the part before the block may be empty.
                case LITERAL_parallel: {
                    AST __t320 = _t;
                    match(_t, LITERAL_parallel);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_bind:
                            case LITERAL_constraint:
                            case LITERAL_do:
                            case LITERAL_foreach:
                            case LITERAL_if:
                            case LITERAL_match:
                            case LITERAL_parallel:
                            case LITERAL_schedule:
                            case LITERAL_select:
                            case LITERAL_sequence:
                            case LITERAL_super:
                            case LITERAL_symbol:
                            case ACTION_HANDLE_DECLARATION:
                            case ACTIVITY_DATA_FIELD:
                            case ACTIVITY_LABELED_STMT:
                            case ACTIVITY_STMT_BLOCK:
                            case ACTIVITY_WHILE_REPEAT:
                            case ACTIVITY_REPEAT_WHILE:
                            case ACTIVITY_REPEAT:
                            case ACTIVITY_REPLICATE:
                            case ACTIVITY_ACTION_TRAVERSAL:
                            case ACTIVITY_SCHEDULING_CONSTRAINT:
                            case SYMBOL_CALL: {
                                break;
                            }
                            case LITERAL_join_branch:
                            case LITERAL_join_select:
                            case LITERAL_join_none:
                            case LITERAL_join_first: {
                                activity_join_spec(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t320;
                    _t = _t.getNextSibling();
                    break;
                }
                // Same shape as type 65: an optional join spec followed by a block.
                case LITERAL_schedule: {
                    AST __t321 = _t;
                    match(_t, LITERAL_schedule);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case NULL_TREE_LOOKAHEAD:
                            case LITERAL_bind:
                            case LITERAL_constraint:
                            case LITERAL_do:
                            case LITERAL_foreach:
                            case LITERAL_if:
                            case LITERAL_match:
                            case LITERAL_parallel:
                            case LITERAL_schedule:
                            case LITERAL_select:
                            case LITERAL_sequence:
                            case LITERAL_super:
                            case LITERAL_symbol:
                            case ACTION_HANDLE_DECLARATION:
                            case ACTIVITY_DATA_FIELD:
                            case ACTIVITY_LABELED_STMT:
                            case ACTIVITY_STMT_BLOCK:
                            case ACTIVITY_WHILE_REPEAT:
                            case ACTIVITY_REPEAT_WHILE:
                            case ACTIVITY_REPEAT:
                            case ACTIVITY_REPLICATE:
                            case ACTIVITY_ACTION_TRAVERSAL:
                            case ACTIVITY_SCHEDULING_CONSTRAINT:
                            case SYMBOL_CALL: {
                                break;
                            }
                            case LITERAL_join_branch:
                            case LITERAL_join_select:
                            case LITERAL_join_none:
                            case LITERAL_join_first: {
                                activity_join_spec(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t321;
                    _t = _t.getNextSibling();
                    break;
                }
                // Repeats while the next child is in _tokenSet_16. Each arm has an optional 230
                // expression, then an optional 232 expression, then a statement. Reaching ASTNULL
                // at the end of the children stops the loop.
                case LITERAL_select: {
                    AST __t324 = _t;
                    match(_t, LITERAL_select);
                    _t = _t.getFirstChild();
                    _loop325:
                    do {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        if (!_tokenSet_16.member(_t.getType())) {
                            break _loop325;
                        }
                        {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            switch (_t.getType()) {
                                // Includes 232, so an arm may carry the 232 part without the 230
                                // part.
                                case LITERAL_bind:
                                case LITERAL_constraint:
                                case LITERAL_do:
                                case LITERAL_foreach:
                                case LITERAL_if:
                                case LITERAL_match:
                                case LITERAL_parallel:
                                case LITERAL_schedule:
                                case LITERAL_select:
                                case LITERAL_sequence:
                                case LITERAL_super:
                                case ACTION_HANDLE_DECLARATION:
                                case ACTIVITY_DATA_FIELD:
                                case ACTIVITY_LABELED_STMT:
                                case ACTIVITY_STMT_BLOCK:
                                case ACTIVITY_WHILE_REPEAT:
                                case ACTIVITY_REPEAT_WHILE:
                                case ACTIVITY_REPEAT:
                                case ACTIVITY_REPLICATE:
                                case ACTIVITY_ACTION_TRAVERSAL:
                                case ACTIVITY_SCHEDULING_CONSTRAINT:
                                case SYMBOL_CALL:
                                case LBRACK: {
                                    break;
                                }
                                case LPAREN: {
                                    AST __t326 = _t;
                                    match(_t, LPAREN);
                                    _t = _t.getFirstChild();
                                    expression(_t);
                                    _t = _retTree;
                                    _t = __t326;
                                    _t = _t.getNextSibling();
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        {
                            if (_t == null) {
                                _t = ASTNULL;
                            }
                            switch (_t.getType()) {
                                case LITERAL_bind:
                                case LITERAL_constraint:
                                case LITERAL_do:
                                case LITERAL_foreach:
                                case LITERAL_if:
                                case LITERAL_match:
                                case LITERAL_parallel:
                                case LITERAL_schedule:
                                case LITERAL_select:
                                case LITERAL_sequence:
                                case LITERAL_super:
                                case ACTION_HANDLE_DECLARATION:
                                case ACTIVITY_DATA_FIELD:
                                case ACTIVITY_LABELED_STMT:
                                case ACTIVITY_STMT_BLOCK:
                                case ACTIVITY_WHILE_REPEAT:
                                case ACTIVITY_REPEAT_WHILE:
                                case ACTIVITY_REPEAT:
                                case ACTIVITY_REPLICATE:
                                case ACTIVITY_ACTION_TRAVERSAL:
                                case ACTIVITY_SCHEDULING_CONSTRAINT:
                                case SYMBOL_CALL: {
                                    break;
                                }
                                case LBRACK: {
                                    AST __t327 = _t;
                                    match(_t, LBRACK);
                                    _t = _t.getFirstChild();
                                    expression(_t);
                                    _t = _retTree;
                                    _t = __t327;
                                    _t = _t.getNextSibling();
                                    break;
                                }
                                default: {
                                    throw getNoViableAltException(_t);
                                }
                            }
                        }
                        activity_stmt_un(_t, actionInstance, removeTraversed);
                        _t = _retTree;
                    } while (true);
                    _t = __t324;
                    _t = _t.getNextSibling();
                    break;
                }
                // Single child, a statement block.
                case LITERAL_sequence: {
                    AST __t319 = _t;
                    match(_t, LITERAL_sequence);
                    _t = _t.getFirstChild();
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t319;
                    _t = _t.getNextSibling();
                    break;
                }
                // Leaf statement with no children, so no descend and return step is needed.
                case LITERAL_super: {
                    match(_t, LITERAL_super);
                    _t = _t.getNextSibling();
                    break;
                }
                // Single child, a statement block.
                case ACTIVITY_STMT_BLOCK: {
                    AST __t328 = _t;
                    match(_t, ACTIVITY_STMT_BLOCK);
                    _t = _t.getFirstChild();
                    activity_stmt_block_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t328;
                    _t = _t.getNextSibling();
                    break;
                }
                // Expression, then the statement it governs.
                case ACTIVITY_WHILE_REPEAT: {
                    AST __t323 = _t;
                    match(_t, ACTIVITY_WHILE_REPEAT);
                    _t = _t.getFirstChild();
                    expression(_t);
                    _t = _retTree;
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t323;
                    _t = _t.getNextSibling();
                    break;
                }
                // Statement first, then an optional trailing expression. Type 3 means the children
                // ended without one.
                case ACTIVITY_REPEAT_WHILE: {
                    AST __t329 = _t;
                    match(_t, ACTIVITY_REPEAT_WHILE);
                    _t = _t.getFirstChild();
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case NULL_TREE_LOOKAHEAD: {
                                break;
                            }
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_false:
                            case LITERAL_header:
                            case LITERAL_in:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_null:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_super:
                            case LITERAL_true:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case CAST_EXPRESSION:
                            case COMPILE_HAS_EXPR:
                            case EMPTY_INIT:
                            case ARRAY_INIT:
                            case MAP_INIT:
                            case STRUCT_INIT:
                            case SR:
                            case UNARY_PLUS:
                            case UNARY_MINUS:
                            case UNARY_LNOT:
                            case UNARY_BNOT:
                            case UNARY_BAND:
                            case UNARY_BOR:
                            case UNARY_BXOR:
                            case HIERARCHICAL_ID:
                            case TRIPLE_DOUBLE_QUOTED_STRING_END:
                            case STATIC_REF_PATH:
                            case NUMBER_1:
                            case NUMBER_2:
                            case NUMBER_3:
                            case SL:
                            case PLUS:
                            case MINUS:
                            case BAND:
                            case BOR:
                            case BXOR:
                            case LAND:
                            case LOR:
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
                            case STAR_STAR:
                            case ID:
                            case ESCAPED_ID:
                            case DOUBLE_QUOTED_STRING:
                            case TRIPLE_DOUBLE_QUOTED_STRING: {
                                expression(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    _t = __t329;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional 249 identifier, then an expression, then the body statement.
                case ACTIVITY_REPEAT: {
                    AST __t322 = _t;
                    match(_t, ACTIVITY_REPEAT);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_false:
                            case LITERAL_header:
                            case LITERAL_in:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_null:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_super:
                            case LITERAL_true:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case CAST_EXPRESSION:
                            case COMPILE_HAS_EXPR:
                            case EMPTY_INIT:
                            case ARRAY_INIT:
                            case MAP_INIT:
                            case STRUCT_INIT:
                            case SR:
                            case UNARY_PLUS:
                            case UNARY_MINUS:
                            case UNARY_LNOT:
                            case UNARY_BNOT:
                            case UNARY_BAND:
                            case UNARY_BOR:
                            case UNARY_BXOR:
                            case HIERARCHICAL_ID:
                            case TRIPLE_DOUBLE_QUOTED_STRING_END:
                            case STATIC_REF_PATH:
                            case NUMBER_1:
                            case NUMBER_2:
                            case NUMBER_3:
                            case SL:
                            case PLUS:
                            case MINUS:
                            case BAND:
                            case BOR:
                            case BXOR:
                            case LAND:
                            case LOR:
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
                            case STAR_STAR:
                            case ID:
                            case ESCAPED_ID:
                            case DOUBLE_QUOTED_STRING:
                            case TRIPLE_DOUBLE_QUOTED_STRING: {
                                break;
                            }
                            case COLON: {
                                AST __t330 = _t;
                                match(_t, COLON);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t330;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t322;
                    _t = _t.getNextSibling();
                    break;
                }
                // Optional 249 identifier, then an expression, then an optional 143 label, then
                // the body statement.
                case ACTIVITY_REPLICATE: {
                    AST __t331 = _t;
                    match(_t, ACTIVITY_REPLICATE);
                    _t = _t.getFirstChild();
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case LITERAL_body:
                            case LITERAL_declaration:
                            case LITERAL_false:
                            case LITERAL_header:
                            case LITERAL_in:
                            case LITERAL_init:
                            case LITERAL_init_up:
                            case LITERAL_init_down:
                            case LITERAL_null:
                            case LITERAL_post_activity:
                            case LITERAL_post_solve:
                            case LITERAL_pre_solve:
                            case LITERAL_run_end:
                            case LITERAL_run_start:
                            case LITERAL_super:
                            case LITERAL_true:
                            case LITERAL_array:
                            case LITERAL_list:
                            case LITERAL_map:
                            case LITERAL_set:
                            case CAST_EXPRESSION:
                            case COMPILE_HAS_EXPR:
                            case EMPTY_INIT:
                            case ARRAY_INIT:
                            case MAP_INIT:
                            case STRUCT_INIT:
                            case SR:
                            case UNARY_PLUS:
                            case UNARY_MINUS:
                            case UNARY_LNOT:
                            case UNARY_BNOT:
                            case UNARY_BAND:
                            case UNARY_BOR:
                            case UNARY_BXOR:
                            case HIERARCHICAL_ID:
                            case TRIPLE_DOUBLE_QUOTED_STRING_END:
                            case STATIC_REF_PATH:
                            case NUMBER_1:
                            case NUMBER_2:
                            case NUMBER_3:
                            case SL:
                            case PLUS:
                            case MINUS:
                            case BAND:
                            case BOR:
                            case BXOR:
                            case LAND:
                            case LOR:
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
                            case STAR_STAR:
                            case ID:
                            case ESCAPED_ID:
                            case DOUBLE_QUOTED_STRING:
                            case TRIPLE_DOUBLE_QUOTED_STRING: {
                                break;
                            }
                            case COLON: {
                                AST __t332 = _t;
                                match(_t, COLON);
                                _t = _t.getFirstChild();
                                identifier(_t);
                                _t = _retTree;
                                _t = __t332;
                                _t = _t.getNextSibling();
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    expression(_t);
                    _t = _retTree;
                    {
                        if (_t == null) {
                            _t = ASTNULL;
                        }
                        switch (_t.getType()) {
                            case LITERAL_bind:
                            case LITERAL_constraint:
                            case LITERAL_do:
                            case LITERAL_foreach:
                            case LITERAL_if:
                            case LITERAL_match:
                            case LITERAL_parallel:
                            case LITERAL_schedule:
                            case LITERAL_select:
                            case LITERAL_sequence:
                            case LITERAL_super:
                            case ACTION_HANDLE_DECLARATION:
                            case ACTIVITY_DATA_FIELD:
                            case ACTIVITY_LABELED_STMT:
                            case ACTIVITY_STMT_BLOCK:
                            case ACTIVITY_WHILE_REPEAT:
                            case ACTIVITY_REPEAT_WHILE:
                            case ACTIVITY_REPEAT:
                            case ACTIVITY_REPLICATE:
                            case ACTIVITY_ACTION_TRAVERSAL:
                            case ACTIVITY_SCHEDULING_CONSTRAINT:
                            case SYMBOL_CALL: {
                                break;
                            }
                            case ACTIVITY_STMT_LABEL: {
                                activity_stmt_label(_t);
                                _t = _retTree;
                                break;
                            }
                            default: {
                                throw getNoViableAltException(_t);
                            }
                        }
                    }
                    activity_stmt_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    _t = __t331;
                    _t = _t.getNextSibling();
                    break;
                }
                // Identifier first, then its constraint block. The identifier's result is kept for
                // the handle update below.
                case ACTIVITY_ACTION_TRAVERSAL: {
                    AST __t312 = _t;
                    match(_t, ACTIVITY_ACTION_TRAVERSAL);
                    _t = _t.getFirstChild();
                    field = identifier(_t);
                    _t = _retTree;
                    constraint_item_block(_t);
                    _t = _retTree;
                    _t = __t312;
                    _t = _t.getNextSibling();

                    // Side effects run only when not guessing. While a syntactic predicate is
                    // being tried, the walk is speculative and must not touch the model.
                    if (inputState.guessing() == 0) {
                        try {
                            // Handles are tracked only in compile mode and only when the
                            // identifier resolved to a field. Any other kind of element is walked
                            // but ignored.
                            if (isCompile && field instanceof RfField) {
                                // symbol parameters are resolved to the action handle bound in the symbol call
                                if (field instanceof RfField && ((RfField) field).isSymbolParam()) {
                                    // A symbol parameter stands for whatever handle was bound at
                                    // the symbol call. It is replaced before being added or
                                    // removed, so both operations apply to the bound handle.
                                    // symbolCallContext must be set whenever a symbol parameter
                                    // can reach this point.
                                    field = symbolCallContext.getRfActionHandle((RfField) field);
                                }
                                // The same walk serves both directions: with removeTraversed it
                                // removes the handle, otherwise it adds the handle together with
                                // the line and parserPath.
                                if (removeTraversed)
                                    removeTraversedActionHandle((RfField) field);
                                else
                                    addTraversedActionHandle((RfField) field, lineInfo.line, parserPath);
                            }
                        } catch (Exception e) {
                            // Failures while updating handles go to userExceptionHandler instead
                            // of escaping. The tree position is already past this statement, so
                            // the walk continues.
                            userExceptionHandler(e);
                        }
                    }

                    break;
                }
                // The symbol call rule matches this whole subtree itself and sets _retTree, so
                // there is no match and descend step here.
                case SYMBOL_CALL: {
                    symbol_call_un(_t, actionInstance, removeTraversed);
                    _t = _retTree;
                    break;
                }
                default: {
                    throw getNoViableAltException(_t);
                }
            }
        } catch (RecognitionException ex) {
            // Outside guessing, the error is reported and the walker skips one sibling so the rest
            // of the tree is still visited. _t may point at a child when the error arises, so
            // recovery advances from that node rather than from the statement root.
            if (inputState.guessing() == 0) {
                reportError(ex);
                if (_t != null) {
                    _t = _t.getNextSibling();
                }
            } else {
                // While guessing, the error is rethrown so the enclosing predicate fails and its
                // alternative is rejected instead of being reported.
                throw ex;
            }
        } finally {
            // execAfter runs on every exit path, including when an exception is rethrown while
            // guessing.
            if (execAfter != null)
                execAfter.run();
        }
        // The position after this statement is handed back to the caller.
        _retTree = _t;
    }

    /**
     * Walks a scheduling constraint rooted at type 150. Children: an optional 87, then exactly one
     * of 65 or 84, then one or more hierarchical ids. For example [87, 65, id, id] is accepted,
     * while [84] with no id fails.
     */
    public final void activity_scheduling_constraint(AST _t) throws RecognitionException {

        Runnable execAfter = null;

        try {      // for error handling
            AST __t351 = _t;
            match(_t, ACTIVITY_SCHEDULING_CONSTRAINT);
            _t = _t.getFirstChild();
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    case LITERAL_soft: {
                        match(_t, LITERAL_soft);
                        _t = _t.getNextSibling();
                        break;
                    }
                    case LITERAL_parallel:
                    case LITERAL_sequence: {
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                if (_t == null) {
                    _t = ASTNULL;
                }
                switch (_t.getType()) {
                    case LITERAL_parallel: {
                        match(_t, LITERAL_parallel);
                        _t = _t.getNextSibling();
                        break;
                    }
                    case LITERAL_sequence: {
                        match(_t, LITERAL_sequence);
                        _t = _t.getNextSibling();
                        break;
                    }
                    default: {
                        throw getNoViableAltException(_t);
                    }
                }
            }
            {
                int _cnt353 = 0;
                _loop353:
                do {
                    if (_t == null) {
                        _t = ASTNULL;
                    }
                    // Ids are consumed while the node's type is in _tokenSet_9. The first node
                    // outside the set ends the list, and ASTNULL at the end of the children ends
                    // it as well.
                    if (_tokenSet_9.member(_t.getType())) {
                        hierarchical_id(_t);
                        _t = _retTree;
                    } else {
                        // At least one id is required. Finding no id at all is a recognition
                        // error, reported by the catch below.
                        if (_cnt353 >= 1) {
                            break _loop353;
                        } else {
                            throw getNoViableAltException(_t);
                        }

                    }

                    _cnt353++;
                } while (true);
            }
            // Return to the constraint root and step past it, whatever number of ids was consumed.
            _t = __t351;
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
            if (execAfter != null)
                execAfter.run();
        }
        _retTree = _t;
    }

    public final void symbol_call_un(AST _t,
		ActionInstance actionInstance, boolean removeTraversed
	) throws RecognitionException {
		
		Runnable leftParFinish = null;
		
		// The line is read from the root node before _t advances, so the call context points at
		// the call itself.
		LineInfo lineInfo=getLineInfo(_t);
		
		RfMethod rfMethod=null;
		List<Expression> parametersIn =null;//receive the input parameters
		
		try {      // for error handling
			AST __t62 = _t;
			match(_t,SYMBOL_CALL);
			_t = _t.getFirstChild();
			rfMethod=symbol_id(_t);
			_t = _retTree;
			parametersIn=method_parameter_list_ad(_t);
			_t = _retTree;
			// Going back to the saved root and then to its sibling resumes the walk after the
			// whole subtree, whatever its children consumed.
			_t = __t62;
			_t = _t.getNextSibling();
			
			// Semantic actions run only outside syntactic-predicate guessing, so a speculative
			// match never pushes contexts or changes the solver.
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile && rfMethod!=null) {

						RfDefElement symbolCallLayerDef=rfMethod.getDeclaration();
						//create the new context
						symbolCallContext=MethodCallContext.createMethodContext(solver, actionInstance, actionInstance, rfMethod, parametersIn, lineInfo.line, parserPath);
						// The pushed context stays on the scenario for the whole body walk, so the
						// statements walked inside it see this call's parameters.
						solver.getScenario().pushSymbolCallContext(symbolCallContext);
						try{
						   //walk the body of the called symbol within the pushed context
						   activity_stmt_block_un(symbolCallLayerDef.getNodeAST(), actionInstance, removeTraversed);
						}finally {
						   solver.getScenario().popSymbolCallContext();
						   symbolCallContext=solver.getScenario().getSymbolCallContext();
						}
					}
				} catch(Exception e){
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			// While guessing, the error is rethrown so the predicate fails. Otherwise it is
			// reported and the walk skips to the next sibling to go on.
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(leftParFinish!=null){
				leftParFinish.run();
			}
		}
		// _retTree tells the caller where to continue. It is set after recovery too, so the caller
		// always advances.
		_retTree = _t;
	}
	
	public final void activity_stmt_block_un(AST _t,
		ActionInstance actionInstance, boolean removeTraversed
	) throws RecognitionException {
		
		Runnable blockInit = null;
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A named block: an identifier, zero or more type-183 parameters, then the nested
			// block walked recursively with the same instance and flag.
			case LITERAL_symbol:
			{
				AST __t65 = _t;
				match(_t,LITERAL_symbol);
				_t = _t.getFirstChild();
				identifier(_t);
				_t = _retTree;
				{
				_loop67:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==DATA_TYPE)) {
						symbol_param(_t);
						_t = _retTree;
					}
					else {
						break _loop67;
					}
					
				} while (true);
				}
				activity_stmt_block_un(_t,actionInstance, removeTraversed);
				_t = _retTree;
				_t = __t65;
				_t = _t.getNextSibling();
				break;
			}
			// Type 3 is included because ASTNULL reports it, so an empty block walks zero
			// statements instead of failing.
			case NULL_TREE_LOOKAHEAD:
			case LITERAL_bind:
			case LITERAL_constraint:
			case LITERAL_do:
			case LITERAL_foreach:
			case LITERAL_if:
			case LITERAL_match:
			case LITERAL_parallel:
			case LITERAL_schedule:
			case LITERAL_select:
			case LITERAL_sequence:
			case LITERAL_super:
			case ACTION_HANDLE_DECLARATION:
			case ACTIVITY_DATA_FIELD:
			case ACTIVITY_LABELED_STMT:
			case ACTIVITY_STMT_BLOCK:
			case ACTIVITY_WHILE_REPEAT:
			case ACTIVITY_REPEAT_WHILE:
			case ACTIVITY_REPEAT:
			case ACTIVITY_REPLICATE:
			case ACTIVITY_ACTION_TRAVERSAL:
			case ACTIVITY_SCHEDULING_CONSTRAINT:
			case SYMBOL_CALL:
			{
				{
				_loop69:
				do {
					if (_t==null) _t=ASTNULL;
					// Statements are walked while the lookahead is in _tokenSet_18. The first
					// other type ends the block.
					if ((_tokenSet_18.member(_t.getType()))) {
						activity_stmt_un(_t, actionInstance, removeTraversed);
						_t = _retTree;
					}
					else {
						break _loop69;
					}
					
				} while (true);
				}
				break;
			}
			default:
			{
				// Any other node type is a recognition error. The catch below reports it and skips
				// to the next sibling.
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
		} finally{
			if(blockInit!=null){
				blockInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final void covergroup_port(AST _t) throws RecognitionException {
		
		Runnable portMapInit = null;
		
		try {      // for error handling
			data_type(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final Expression.ListExpression  nbnf_covergroup_body_items(AST _t) throws RecognitionException {
		Expression.ListExpression exprList=null;
		
		Runnable bodyItemInit = null;

        LineInfo lineInfo = getLineInfo(_t);
        // The list is built before matching, so a recognition error still returns a non-null,
        // possibly partial list.
        exprList = new Expression.ListExpression(lineInfo.line, parserPath);
		
		
		try {      // for error handling
			AST __t183 = _t;
			match(_t,COVERGROUP_BODY_ITEMS);
			_t = _t.getFirstChild();
			

			{
			_loop186:
			do {
				if (_t==null) _t=ASTNULL;
				// Body items are taken while the lookahead is in _tokenSet_7. An empty body gives
				// an empty list.
				if ((_tokenSet_7.member(_t.getType()))) {
					covergroup_body_item(_t,exprList);
					_t = _retTree;
				}
				else {
					break _loop186;
				}
				
			} while (true);
			}
			_t = __t183;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(bodyItemInit!=null){
				bodyItemInit.run();
			}
		}
		_retTree = _t;
		return exprList;
	}
	
	public final void covergroup_type_instantiation(AST _t) throws RecognitionException {
		
		Runnable portMapInit = null;
		
		LineInfo lineInfo=getLineInfo(_t);
		// The enclosing struct is resolved before the walk, from the scope layer current at entry.
		// The descriptor is registered under it.
		RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class); // the struct that contains the instance
	
		AST node=null;
		Expression.ListExpression options=new Expression.ListExpression(lineInfo.line, parserPath);
		Map<RfNamedElement, Expression> str=null;
		RfNamedElement rfCovergroup=null;
				
		
		try {      // for error handling
			AST __t190 = _t;
			match(_t,COVERGROUP_TYPE_INSTANTIATION);
			_t = _t.getFirstChild();
			rfCovergroup=type_identifier(_t);
			_t = _retTree;
			// The name node is captured before identifier consumes it. ASTNULL is mapped to null
			// so that a missing name skips registration below.
			node= _t == ASTNULL ? null :_t;
			identifier(_t);
			_t = _retTree;
			str=covergroup_portmap_list(_t,rfCovergroup);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_with:
			{
				covergroup_with(_t,options);
				_t = _retTree;
				break;
			}
			// ASTNULL reports type 3, so this branch means no with clause follows and options
			// stays empty.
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
			_t = __t190;
			_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile) {
						
						if (node!=null) {
							
							// rfCovergroup must be an RfCovergroup here, or the cast throws and
							// userExceptionHandler gets the exception.
							Expression.ListExpression bodyExprs = solver.getCoverageDeclaration((RfCovergroup) rfCovergroup);
							CoverageExpression.InstanceCovergroup instanceCovergroup=
									new CoverageExpression.InstanceCovergroup((RfCovergroup) rfCovergroup, node.getText(), str, bodyExprs, options, lineInfo.line, parserPath);
							solver.addCoverageDescriptor(rfStructScope, new CoverageDescriptor.InstanceCoverageDescriptor(node, instanceCovergroup, lineInfo.line, parserPath));
							
						}
					}
					
				} catch(Exception e){
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final Map<RfNamedElement, Expression>  covergroup_portmap_list(AST _t,RfNamedElement rfCovergroup) throws RecognitionException {
		// LinkedHashMap keeps the arguments in the order they were written.
		Map<RfNamedElement, Expression> arguments=new LinkedHashMap<>();
		
		Runnable portMapInit = null;
		
		// A null covergroup gives an empty port list, so any positional argument then fails the
		// lookup below. A non-null rfCovergroup must be an RfCovergroup, since this cast is
		// outside the try.
		List<RfNamedElement> rfArguments=rfCovergroup==null?Collections.emptyList():new ArrayList<RfNamedElement>(((RfCovergroup)rfCovergroup).getPorts().values());
		Expression argumentExpr=null;
		int argumentCount=0;
		
		
		try {      // for error handling
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COVERGROUP_PORTMAP_LIST_1:
			{
				AST __t194 = _t;
				match(_t,COVERGROUP_PORTMAP_LIST_1);
				_t = _t.getFirstChild();
				{
				_loop196:
				do {
					if (_t==null) _t=ASTNULL;
					// Named port bindings may come in any order, each keyed by the identifier's
					// element.
					if ((_t.getType()==DOT)) {
						covergroup_portmap(_t,arguments);
						_t = _retTree;
					}
					else {
						break _loop196;
					}
					
				} while (true);
				}
				_t = __t194;
				_t = _t.getNextSibling();
				break;
			}
			case COVERGROUP_PORTMAP_LIST_2:
			{
				AST __t197 = _t;
				match(_t,COVERGROUP_PORTMAP_LIST_2);
				_t = _t.getFirstChild();
				{
				_loop199:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_tokenSet_17.member(_t.getType()))) {
						argumentExpr=expression_cd(_t);
						_t = _retTree;
						
						if ( inputState.guessing()==0 ) {
							try {
								if (isCompile) {
									
									//positional arguments are bound to the ports in declaration order
									arguments.put(rfArguments.get(argumentCount), argumentExpr);
									argumentCount++;
								}
								
							} catch(Exception e){
								userExceptionHandler(e);
							}
						}
					}
					else {
						break _loop199;
					}
					
				} while (true);
				}
				_t = __t197;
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
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
		return arguments;
	}
	
	public final void covergroup_with(AST _t,
		Expression.ListExpression options
	) throws RecognitionException {
		
		Runnable identifierInit = null;
		
		
		try {      // for error handling
			AST __t217 = _t;
			match(_t,LITERAL_with);
			_t = _t.getFirstChild();
			{
			_loop219:
			do {
				if (_t==null) _t=ASTNULL;
				// Options are read until a child is neither type 61 nor 98. A with clause may hold
				// none.
				switch ( _t.getType()) {
				case LITERAL_option:
				{
					covergroup_option(_t, options);
					_t = _retTree;
					break;
				}
				case LITERAL_type_option:
				{
					covergroup_option(_t, options);
					_t = _retTree;
					break;
				}
				default:
				{
					break _loop219;
				}
				}
			} while (true);
			}
			_t = __t217;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(identifierInit!=null){
				identifierInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final void covergroup_portmap(AST _t,
		Map<RfNamedElement, Expression> arguments
	) throws RecognitionException {
		
		Runnable portMapInit = null;
		
		RfNamedElement rfArgument=null;
		Expression argumentExpr=null;
		
		
		try {      // for error handling
			AST __t204 = _t;
			match(_t,DOT);
			_t = _t.getFirstChild();
			rfArgument=identifier(_t);
			_t = _retTree;
			argumentExpr=expression_cd(_t);
			_t = _retTree;
			_t = __t204;
			_t = _t.getNextSibling();
			
			if ( inputState.guessing()==0 ) {
				try {
					if (isCompile) {
						
						// A repeated port name overwrites the earlier binding and keeps its first
						// position.
						arguments.put(rfArgument, argumentExpr);
						
					}
					
				} catch(Exception e){
					userExceptionHandler(e);
				}
			}
		}
		catch (RecognitionException ex) {
			if (inputState.guessing()!=0) {
				throw ex;
			}
			reportError(ex);
			if (_t!=null) {_t = _t.getNextSibling();}
		} finally{
			if(portMapInit!=null){
				portMapInit.run();
			}
		}
		_retTree = _t;
	}
	
	public final void inline_covergroup(AST _t
		) throws RecognitionException {
			
			Runnable identifierInit = null;
			
			LineInfo lineInfo=getLineInfo(_t);
			
			Expression.ListExpression intExprList=null;
			RfStruct rfStructScope = getEnclosingScope(currentScopeLayer, RfStruct.class); // the struct that contains the instance

			AST node = null;
			
			try {      // for error handling
    			AST __t192 = _t;
    			match(_t,INLINE_COVERGROUP);
    			_t = _t.getFirstChild();
    			
    			{
    			if (_t==null) _t=ASTNULL;
    			switch ( _t.getType()) {
    			// These types mean no body list comes before the name, so intExprList stays null
    			// and nothing is registered.
    			case LITERAL_body:
    			case LITERAL_declaration:
    			case LITERAL_header:
    			case LITERAL_init:
    			case LITERAL_init_up:
    			case LITERAL_init_down:
    			case LITERAL_post_activity:
    			case LITERAL_post_solve:
    			case LITERAL_pre_solve:
    			case LITERAL_run_end:
    			case LITERAL_run_start:
    			case LITERAL_array:
    			case LITERAL_list:
    			case LITERAL_map:
    			case LITERAL_set:
    			case ID:
    			case ESCAPED_ID:
    			{
    				break;
    			}
    			case COVERGROUP_BODY_ITEMS:
    			{
    				intExprList=nbnf_covergroup_body_items(_t);
    				_t = _retTree;
    				break;
    			}
    			default:
    			{
    				throw getNoViableAltException(_t);
    			}
    			}
    			}
    			// The name node is kept before identifier consumes it. A missing name becomes null
    			// and blocks registration.
    			node= _t == ASTNULL ? null :_t;
    			identifier(_t);
    			_t = _retTree;
    			_t = __t192;
    			_t = _t.getNextSibling();
    			
    			if ( inputState.guessing()==0 ) {
    				try {
    					if (isCompile) {
    
    						// An inline covergroup is registered only when it has both a body list
    						// and a name.
    						if (intExprList!=null && node!=null) {
    							
    							// The covergroup type comes from the transient semantic result
    							// attached to the name node. It is unwrapped and must be an
    							// RfCovergroup.
    							RfField rfField = SemanticUtils.getTransientResult(RfField.class, node);
    							RfNamedElement rfCovergroup = SemanticUtils.unwrap(rfField.getAssociatedType(), true, false);
    							CoverageExpression.InlineCovergroup inlineCovergroup = new CoverageExpression.InlineCovergroup(
    									(RfCovergroup) rfCovergroup, node.getText(), intExprList, lineInfo.line, parserPath);
    							solver.addCoverageDescriptor(rfStructScope, new CoverageDescriptor.InlineCoverageDescriptor(node, inlineCovergroup, lineInfo.line, parserPath));
    							
    						}
    					}
    					
    				} catch(Exception e){
    					userExceptionHandler(e);
    				}
    			}
    		}
    		catch (RecognitionException ex) {
    			if (inputState.guessing()!=0) {
    				throw ex;
    			}
    			reportError(ex);
    			if (_t!=null) {_t = _t.getNextSibling();}
    		} finally{
    			if(identifierInit!=null){
    				identifierInit.run();
    			}
    		}
    		_retTree = _t;
    	}
    	
    	public final void covergroup_option(AST _t,
        		Expression.ListExpression result
        	) throws RecognitionException {
        		
        		Runnable identifierInit = null;
        		
                AST node=null;
                Expression decExp=null;
                LineInfo lineInfo=getLineInfo(_t);
        		
        		
        		try {      // for error handling
        			if (_t==null) _t=ASTNULL;
        			switch ( _t.getType()) {
        			// Both option kinds parse the same way and differ only in the boolean passed
        			// to CoverageOption: false here, true for type 98.
        			case LITERAL_option:
        			{
        				AST __t212 = _t;
        				match(_t,LITERAL_option);
        				_t = _t.getFirstChild();
        				// The identifier node itself is stored in the option, so it is captured
        				// before identifier advances _t.
        				node= _t == ASTNULL ? null :_t;
        				identifier(_t);
        				_t = _retTree;
        				decExp=expression_cd(_t);
        				_t = _retTree;
        				_t = __t212;
        				_t = _t.getNextSibling();
        				
        				if ( inputState.guessing()==0 ) {
        					try {
        						if (isCompile){
        							result.addExpression(new CoverageExpression.CoverageOption(node, decExp, false, lineInfo.line, parserPath));
        						}
        					} catch(Exception e){
    							userExceptionHandler(e);
    						}
        				}
        				break;
        			}
        			case LITERAL_type_option:
        			{
        				AST __t215 = _t;
        				match(_t,LITERAL_type_option);
        				_t = _t.getFirstChild();
        				node= _t == ASTNULL ? null :_t;
        				identifier(_t);
        				_t = _retTree;
        				decExp=expression_cd(_t);
        				_t = _retTree;
        				_t = __t215;
        				_t = _t.getNextSibling();
        				
        				if ( inputState.guessing()==0 ) {
        					try {
        						if (isCompile){
        							result.addExpression(new CoverageExpression.CoverageOption(node, decExp, true, lineInfo.line, parserPath));
        						}

        					} catch(Exception e){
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
        		} finally{
        			if(identifierInit!=null){
        				identifierInit.run();
        			}
        		}
        		_retTree = _t;
        	}

	public static final BitSet _tokenSet_23 = new BitSet(mk_tokenSet_23());

	/**
	 * Walks one coverpoint subtree and, when compiling, appends one Coverpoint to result with its
	 * optional label, expression, optional condition and bins.
	 */
	public final void covergroup_coverpoint(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_coverpoint_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		Expression ifExpr = null;
		LineInfo li = getLineInfo(_t);
		Expression.ListExpression cvBinsExpr = new Expression.ListExpression(li.line, parserPath);

		try { // for error handling
			AST __t614 = _t;
			match(_t, LITERAL_coverpoint);
			_t = _t.getFirstChild();
			{
				// A missing child becomes ASTNULL so getType() can be switched on instead of
				// failing on null.
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case COLON: {
					// labeled coverpoint: optional data type followed by the label
					AST __t615 = _t;
					match(_t, COLON);
					_t = _t.getFirstChild();
					{
						if (_t == null)
							_t = ASTNULL;
						switch (_t.getType()) {
						case DATA_TYPE: {
							data_type(_t);
							_t = _retTree;
							break;
						}
						case LITERAL_body:
						case LITERAL_declaration:
						case LITERAL_header:
						case LITERAL_init:
						case LITERAL_init_up:
						case LITERAL_init_down:
						case LITERAL_post_activity:
						case LITERAL_post_solve:
						case LITERAL_pre_solve:
						case LITERAL_run_end:
						case LITERAL_run_start:
						case LITERAL_array:
						case LITERAL_list:
						case LITERAL_map:
						case LITERAL_set:
						case ID:
						case ESCAPED_ID: {
							break;
						}
						default: {
							throw getNoViableAltException(_t);
						}
						}
					}
					// id stays null for an unlabeled coverpoint, and that null is passed to the
					// Coverpoint.
					id = _t == ASTNULL ? null : _t;
					identifier(_t);
					// The coverpoint expression is the sibling of the label node, not one of its
					// children, so the walk returns to that node before stepping on.
					_t = __t615;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_false:
				case LITERAL_header:
				case LITERAL_in:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_null:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_super:
				case LITERAL_true:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case CAST_EXPRESSION:
				case COMPILE_HAS_EXPR:
				case EMPTY_INIT:
				case ARRAY_INIT:
				case MAP_INIT:
				case STRUCT_INIT:
				case SR:
				case UNARY_PLUS:
				case UNARY_MINUS:
				case UNARY_LNOT:
				case UNARY_BNOT:
				case UNARY_BAND:
				case UNARY_BOR:
				case UNARY_BXOR:
				case HIERARCHICAL_ID:
				case TRIPLE_DOUBLE_QUOTED_STRING_END:
				case STATIC_REF_PATH:
				case NUMBER_1:
				case NUMBER_2:
				case NUMBER_3:
				case SL:
				case PLUS:
				case MINUS:
				case BAND:
				case BOR:
				case BXOR:
				case LAND:
				case LOR:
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
				case STAR_STAR:
				case ID:
				case ESCAPED_ID:
				case DOUBLE_QUOTED_STRING:
				case TRIPLE_DOUBLE_QUOTED_STRING: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			Expression coverpointExpr = expression_cd(_t);
			_t = _retTree;
			{
				if (_t == null)
					_t = ASTNULL;
				// The condition is optional. Any of the other listed types means none was given,
				// and ifExpr stays null.
				switch (_t.getType()) {
				case LITERAL_iff: {
					match(_t, LITERAL_iff);
					_t = _t.getNextSibling();
					ifExpr = expression_cd(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bins:
				case LITERAL_ignore_bins:
				case LITERAL_illegal_bins:
				case LITERAL_option:
				case LITERAL_type_option: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				// Zero or more body items follow. Each one appends into cvBinsExpr, not into
				// result.
				_loop617: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_23.member(_t.getType()))) {
						covergroup_coverpoint_body_item(_t, cvBinsExpr);
						_t = _retTree;
					} else {
						break _loop617;
					}

				} while (true);
			}
			// Going back to the root and on to its sibling puts _retTree past the whole
			// coverpoint, wherever the child walk ended.
			_t = __t614;
			_t = _t.getNextSibling();
			// Model objects are built only outside syntactic-predicate guessing, and only when
			// isCompile is set. While guessing, the walk just checks the tree shape.
			if (0 == inputState.guessing()) {
				try {
					if (isCompile) {
						result.addExpression(new CoverageExpression.Coverpoint(
								id, coverpointExpr, ifExpr, cvBinsExpr, li.line,
								parserPath));
					}
				} catch (Exception e) {
					// A failure while building the model goes to userExceptionHandler instead of
					// aborting the walk.
					userExceptionHandler(e);
				}
			}
		} catch (RecognitionException ex) {
			// Outside guessing, the error is reported and the walker steps past the current node
			// so the enclosing list can go on. While guessing, it is rethrown so the guess fails
			// and another alternative is tried.
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		// Callers resume from _retTree, the node after this subtree.
		_retTree = _t;
	}

	/**
	 * Walks one cross subtree: a label, one or more crossed names, an optional condition and body
	 * items. When compiling, it appends any implicit coverpoints and then the Covercross.
	 */
	public final void covergroup_cross(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_cross_AST_in = (_t == ASTNULL) ? null : _t;
		AST id = null;
		AST id2 = null;

		Expression ifExpr = null;
		LineInfo li = getLineInfo(_t);
		Expression.ListExpression cvBinsExpr = new Expression.ListExpression(li.line, parserPath);
		List<AST> items = new ArrayList<AST>();

		try { // for error handling
			AST __t626 = _t;
			match(_t, LITERAL_cross);
			_t = _t.getFirstChild();
			id = _t == ASTNULL ? null : _t;
			identifier(_t);
			_t = _retTree;
			{
				int _cnt628 = 0;
				_loop628: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_3.member(_t.getType()))) {
						id2 = _t == ASTNULL ? null : _t;
						identifier(_t);
						_t = _retTree;
						if (0 == inputState.guessing()) {
							try {
								if (isCompile) {
									// Names are only collected here. They are resolved after the
									// whole subtree has been walked.
									items.add(id2);
								}
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}

						_cnt628++;
					} else {
						// A cross needs at least one crossed name after its label. With none,
						// _cnt628 is still zero and the walk fails with a no-viable-alternative
						// error.
						if (_cnt628 >= 1) {
							break _loop628;
						} else {
							throw getNoViableAltException(_t);
						}
					}

				} while (true);
			}
			{
				if (_t == null)
					_t = ASTNULL;
				switch (_t.getType()) {
				case LITERAL_iff: {
					match(_t, LITERAL_iff);
					_t = _t.getNextSibling();
					ifExpr = expression_cd(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_bins:
				case LITERAL_ignore_bins:
				case LITERAL_illegal_bins:
				case LITERAL_option:
				case LITERAL_type_option: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
				}
			}
			{
				_loop631: do {
					if (_t == null)
						_t = ASTNULL;
					if ((_tokenSet_23.member(_t.getType()))) {
						covergroup_cross_body_item(_t, cvBinsExpr);
						_t = _retTree;
					} else {
						break _loop631;
					}

				} while (true);
			}
			_t = __t626;
			_t = _t.getNextSibling();
			if (0 == inputState.guessing()) {
				try {
					if (isCompile) {
						// Before the Covercross is added, each crossed name whose resolved field
						// is not already a COVERPOINT gets its own implicit Coverpoint, with no
						// condition and an empty bin list. These go into result ahead of the
						// cross, so anything reading the list in order meets them first.
						for (AST item : items) {
							// add a Coverpoint for each crossed item that is not already a coverpoint
							RfField ref = SemanticUtils
									.getTransientResult(RfField.class, item);
							if (ref != null
									&& ref.getFieldModifier() == FieldModifier.COVERPOINT) {
								continue;
							}
							Expression expr = new Expression.Hid(Collections
									.singletonList(new Expression.Id(ref)), li.line, parserPath);
							result.addExpression(new CoverageExpression.Coverpoint(
									item,
									expr,
									null,
									new Expression.ListExpression(li.line, parserPath),
									li.line, parserPath));

						}
						// The cross keeps every crossed name, including those that got an implicit
						// coverpoint above.
						result.addExpression(new CoverageExpression.Covercross(id,
								items, ifExpr, cvBinsExpr, li.line,
								parserPath));
					}
				} catch (Exception e) {
					userExceptionHandler(e);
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
		}
		_retTree = _t;
	}

	/**
	 * Sends one coverpoint body item to the binspec rule or the option rule. Both append into the
	 * same list.
	 */
	public final void covergroup_coverpoint_body_item(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_coverpoint_body_item_AST_in = (_t == ASTNULL) ? null
				: _t;

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case LITERAL_bins:
			case LITERAL_ignore_bins:
			case LITERAL_illegal_bins: {
				covergroup_coverpoint_binspec(_t, result);
				_t = _retTree;
				break;
			}
			case LITERAL_option:
			case LITERAL_type_option: {
				covergroup_option(_t, result);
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
		}
		_retTree = _t;
	}

	/**
	 * Walks one bins declaration and, when compiling, appends one CoverpointBin with its kind,
	 * name, bin count and value condition.
	 */
	public final void covergroup_coverpoint_binspec(AST _t,
			Expression.ListExpression result
	) throws RecognitionException {

		AST covergroup_coverpoint_binspec_AST_in = (_t == ASTNULL) ? null
				: _t;
		AST id1 = null;
		AST id2 = null;
		AST id3 = null;
		Expression cond = null;
		LineInfo li = getLineInfo(_t);
		// A plain bin name gives one bin, from this literal 1. A bracket with no size gives the
		// domain size. A bracket with a size expression uses that expression. So name[4] yields
		// the expression 4, name[] yields BinDomainSize, and name yields 1.
		Expression nofBins = new Expression.IntExpression("1", BigInteger.ONE, true, li.line, parserPath);
		Expression defaultNofBins = new CoverageExpression.BinDomainSize(li.line, parserPath);

		try { // for error handling
			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
			case LITERAL_bins: {
				AST __t634 = _t;
				match(_t, LITERAL_bins);
				_t = _t.getFirstChild();
				id1 = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case LBRACK: {
						// bin array: without an explicit size the whole domain is used
						AST __t638 = _t;
						match(_t, LBRACK);
						_t = _t.getFirstChild();
						if (0 == inputState.guessing()) {
							try {
								// Set before the optional size is read, so an explicit size
								// expression below overrides it.
								nofBins = defaultNofBins;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case NULL_TREE_LOOKAHEAD: {
								break;
							}
							case LITERAL_body:
							case LITERAL_declaration:
							case LITERAL_false:
							case LITERAL_header:
							case LITERAL_in:
							case LITERAL_init:
							case LITERAL_init_up:
							case LITERAL_init_down:
							case LITERAL_null:
							case LITERAL_post_activity:
							case LITERAL_post_solve:
							case LITERAL_pre_solve:
							case LITERAL_run_end:
							case LITERAL_run_start:
							case LITERAL_super:
							case LITERAL_true:
							case LITERAL_array:
							case LITERAL_list:
							case LITERAL_map:
							case LITERAL_set:
							case CAST_EXPRESSION:
							case COMPILE_HAS_EXPR:
							case EMPTY_INIT:
							case ARRAY_INIT:
							case MAP_INIT:
							case STRUCT_INIT:
							case SR:
							case UNARY_PLUS:
							case UNARY_MINUS:
							case UNARY_LNOT:
							case UNARY_BNOT:
							case UNARY_BAND:
							case UNARY_BOR:
							case UNARY_BXOR:
							case HIERARCHICAL_ID:
							case TRIPLE_DOUBLE_QUOTED_STRING_END:
							case STATIC_REF_PATH:
							case NUMBER_1:
							case NUMBER_2:
							case NUMBER_3:
							case SL:
							case PLUS:
							case MINUS:
							case BAND:
							case BOR:
							case BXOR:
							case LAND:
							case LOR:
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
							case STAR_STAR:
							case ID:
							case ESCAPED_ID:
							case DOUBLE_QUOTED_STRING:
							case TRIPLE_DOUBLE_QUOTED_STRING: {
								nofBins = expression_cd(_t);
								_t = _retTree;
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
						_t = __t638;
						_t = _t.getNextSibling();
						break;
					}
					case EQUAL: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				// This node must follow the name and optional bracket. If it doesn't, a
				// RecognitionException is raised and recovery skips the whole binspec.
				match(_t, EQUAL);
				_t = _t.getNextSibling();
				{
					Expression expr = coverpoint_bins(_t);
					_t = _retTree;
					cond = expr;
				}
				_t = __t634;
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						if (isCompile) {
							result.addExpression(new CoverageExpression.CoverpointBin(
									BinKind.BIN, id1, nofBins, cond,
									li.line, parserPath));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			// Same shape as the branch above. Only the BinKind passed on differs: IGNORE here,
			// ILLEGAL in the next branch.
			case LITERAL_ignore_bins: {
				AST __t642 = _t;
				match(_t, LITERAL_ignore_bins);
				_t = _t.getFirstChild();
				id2 = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case LBRACK: {
						AST __t646 = _t;
						match(_t, LBRACK);
						_t = _t.getFirstChild();
						if (0 == inputState.guessing()) {
							try {
								nofBins = defaultNofBins;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case NULL_TREE_LOOKAHEAD: {
								break;
							}
							case LITERAL_body:
							case LITERAL_declaration:
							case LITERAL_false:
							case LITERAL_header:
							case LITERAL_in:
							case LITERAL_init:
							case LITERAL_init_up:
							case LITERAL_init_down:
							case LITERAL_null:
							case LITERAL_post_activity:
							case LITERAL_post_solve:
							case LITERAL_pre_solve:
							case LITERAL_run_end:
							case LITERAL_run_start:
							case LITERAL_super:
							case LITERAL_true:
							case LITERAL_array:
							case LITERAL_list:
							case LITERAL_map:
							case LITERAL_set:
							case CAST_EXPRESSION:
							case COMPILE_HAS_EXPR:
							case EMPTY_INIT:
							case ARRAY_INIT:
							case MAP_INIT:
							case STRUCT_INIT:
							case SR:
							case UNARY_PLUS:
							case UNARY_MINUS:
							case UNARY_LNOT:
							case UNARY_BNOT:
							case UNARY_BAND:
							case UNARY_BOR:
							case UNARY_BXOR:
							case HIERARCHICAL_ID:
							case TRIPLE_DOUBLE_QUOTED_STRING_END:
							case STATIC_REF_PATH:
							case NUMBER_1:
							case NUMBER_2:
							case NUMBER_3:
							case SL:
							case PLUS:
							case MINUS:
							case BAND:
							case BOR:
							case BXOR:
							case LAND:
							case LOR:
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
							case STAR_STAR:
							case ID:
							case ESCAPED_ID:
							case DOUBLE_QUOTED_STRING:
							case TRIPLE_DOUBLE_QUOTED_STRING: {
								nofBins = expression_cd(_t);
								_t = _retTree;
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
						_t = __t646;
						_t = _t.getNextSibling();
						break;
					}
					case EQUAL: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				match(_t, EQUAL);
				_t = _t.getNextSibling();
				{
					Expression expr = coverpoint_bins(_t);
					_t = _retTree;
					cond = expr;
				}
				_t = __t642;
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						if (isCompile) {
							result.addExpression(new CoverageExpression.CoverpointBin(
									BinKind.IGNORE, id2, nofBins, cond,
									li.line, parserPath));
						}
					} catch (Exception e) {
						userExceptionHandler(e);
					}
				}
				break;
			}
			case LITERAL_illegal_bins: {
				AST __t650 = _t;
				match(_t, LITERAL_illegal_bins);
				_t = _t.getFirstChild();
				id3 = _t == ASTNULL ? null : _t;
				identifier(_t);
				_t = _retTree;
				{
					if (_t == null)
						_t = ASTNULL;
					switch (_t.getType()) {
					case LBRACK: {
						AST __t654 = _t;
						match(_t, LBRACK);
						_t = _t.getFirstChild();
						if (0 == inputState.guessing()) {
							try {
								nofBins = defaultNofBins;
							} catch (Exception e) {
								userExceptionHandler(e);
							}
						}
						{
							if (_t == null)
								_t = ASTNULL;
							switch (_t.getType()) {
							case NULL_TREE_LOOKAHEAD: {
								break;
							}
							case LITERAL_body:
							case LITERAL_declaration:
							case LITERAL_false:
							case LITERAL_header:
							case LITERAL_in:
							case LITERAL_init:
							case LITERAL_init_up:
							case LITERAL_init_down:
							case LITERAL_null:
							case LITERAL_post_activity:
							case LITERAL_post_solve:
							case LITERAL_pre_solve:
							case LITERAL_run_end:
							case LITERAL_run_start:
							case LITERAL_super:
							case LITERAL_true:
							case LITERAL_array:
							case LITERAL_list:
							case LITERAL_map:
							case LITERAL_set:
							case CAST_EXPRESSION:
							case COMPILE_HAS_EXPR:
							case EMPTY_INIT:
							case ARRAY_INIT:
							case MAP_INIT:
							case STRUCT_INIT:
							case SR:
							case UNARY_PLUS:
							case UNARY_MINUS:
							case UNARY_LNOT:
							case UNARY_BNOT:
							case UNARY_BAND:
							case UNARY_BOR:
							case UNARY_BXOR:
							case HIERARCHICAL_ID:
							case TRIPLE_DOUBLE_QUOTED_STRING_END:
							case STATIC_REF_PATH:
							case NUMBER_1:
							case NUMBER_2:
							case NUMBER_3:
							case SL:
							case PLUS:
							case MINUS:
							case BAND:
							case BOR:
							case BXOR:
							case LAND:
							case LOR:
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
							case STAR_STAR:
							case ID:
							case ESCAPED_ID:
							case DOUBLE_QUOTED_STRING:
							case TRIPLE_DOUBLE_QUOTED_STRING: {
								nofBins = expression_cd(_t);
								_t = _retTree;
								break;
							}
							default: {
								throw getNoViableAltException(_t);
							}
							}
						}
						_t = __t654;
						_t = _t.getNextSibling();
						break;
					}
					case EQUAL: {
						break;
					}
					default: {
						throw getNoViableAltException(_t);
					}
					}
				}
				match(_t, EQUAL);
				_t = _t.getNextSibling();
				{
					Expression expr = coverpoint_bins(_t);
					_t = _retTree;
					cond = expr;
				}
				_t = __t650;
				_t = _t.getNextSibling();
				if (0 == inputState.guessing()) {
					try {
						if (isCompile) {
							result.addExpression(new CoverageExpression.CoverpointBin(
									BinKind.ILLEGAL, id3, nofBins, cond,
									li.line, parserPath));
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
		} catch (RecognitionException ex) {
			if (inputState.guessing() == 0) {
				reportError(ex);
				if (_t != null) {
					_t = _t.getNextSibling();
				}
			} else {
				throw ex;
			}
		}
		_retTree = _t;
	}

	public final  Expression  coverpoint_bins(AST _t) throws RecognitionException {
		Expression result=null;
		
		AST coverpoint_bins_AST_in = (_t == ASTNULL) ? null : _t;
		
		RfNamedElement id1 = null;
		
		Expression e=null;
		Expression item=null;
		// The line number is taken from the first node, before _t advances, so every bin object
		// records where the bin starts.
		LineInfo sp=this.getLineInfo(_t);
		
		
		try {      // for error handling
			{
			// A missing node becomes ASTNULL so that getType() never sees null. ASTNULL matches no
			// case and falls through to the no-viable-alternative error.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				id1=identifier(_t);
				_t = _retTree;
				// The sibling order is identifier, then 103, then the expression. identifier has
				// already advanced past its own node through _retTree.
				match(_t,LITERAL_with);
				_t = _t.getNextSibling();
				e=expression_cd(_t);
				_t = _retTree;
				// Model objects are built only when not guessing, so backtracking does not create
				// them twice. Construction failures go to userExceptionHandler and leave result
				// null.
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result = new CoverageExpression.BinWith(new Expression.Hid(Collections.<Expression.Id> singletonList(new Expression.Id((RfField)id1)),sp.line, parserPath), e,sp.line, parserPath);
									} catch (Exception e2) {userExceptionHandler(e2);}
								
				}
				break;
			}
			case RANGE_LIST:
			{
				AST __t332 = _t;
				match(_t,RANGE_LIST);
				_t = _t.getFirstChild();
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result = new CoverageExpression.BinRange(sp.line, parserPath);
									} catch (Exception e2) {userExceptionHandler(e2);}
								
				}
				{
				_loop334:
				do {
					if (_t==null) _t=ASTNULL;
					if ((_t.getType()==RANGE_EXPR)) {
						// When isCompile is false, or the BinRange constructor threw, result is
						// still null here, so range_expr_cd receives null and must tolerate it.
						// Each range child is added to the same BinRange object.
						range_expr_cd(_t,(CoverageExpression.BinRange) result);
						_t = _retTree;
					}
					else {
						break _loop334;
					}
					
				} while (true);
				}
				{
				if (_t==null) _t=ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_with:
				{
					match(_t,LITERAL_with);
					_t = _t.getNextSibling();
					item=expression_cd(_t);
					_t = _retTree;
					// An optional trailing 103 branch replaces result with a BinWith that wraps
					// the BinRange, so callers get a BinWith rather than a BinRange. If that
					// constructor throws, result keeps the plain BinRange.
					if ( inputState.guessing()==0 ) {
						
													try
													{
														if(isCompile)
															result = new CoverageExpression.BinWith(result, item, sp.line, parserPath);
														
													} catch (Exception e2) {userExceptionHandler(e2);}
												
					}
					break;
				}
				// Type 3 means the optional part is absent. Nothing is consumed.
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
				// Restoring the saved parent and stepping to its sibling consumes the whole
				// subtree, however many children the loop above read.
				_t = __t332;
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_default:
			{
				match(_t,LITERAL_default);
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
								try
								{
									if(isCompile)
										result = new CoverageExpression.BinDefault(sp.line, parserPath);
									
								} catch (Exception e2) {userExceptionHandler(e2);}
								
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
			// Outside guessing, the error is reported and one sibling is skipped so the walk can
			// resume. result may then be null or partly built. While guessing, the exception is
			// rethrown so the enclosing predicate fails instead of recovering.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			
					
		}
		// Every rule hands its advanced cursor back through _retTree, and each caller reloads _t
		// from it right after the call.
		_retTree = _t;
		return result;
	}
	
	/**
	 * Both alternatives append into the caller's list rather than returning a value. The caller
	 * owns the list and its order.
	 */
	public final  void covergroup_cross_body_item(AST _t,
		Expression.ListExpression result
	) throws RecognitionException {
		
		AST covergroup_cross_body_item_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_illegal_bins:
			case LITERAL_ignore_bins:
			case LITERAL_bins:
			{
				covergroup_cross_binspec(_t,result);
				_t = _retTree;
				break;
			}
			case LITERAL_option:
			case LITERAL_type_option:
			{
				covergroup_option(_t,result);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			
					
		}
		_retTree = _t;
	}
	
	public final  void covergroup_cross_binspec(AST _t,
		Expression.ListExpression result
	) throws RecognitionException {
		
		AST covergroup_cross_binspec_AST_in = (_t == ASTNULL) ? null : _t;
		AST p = null;
		AST p1 = null;
		RfNamedElement id21 = null;
		RfNamedElement id22 = null;
		AST p2 = null;
		RfNamedElement id23 = null;
		RfNamedElement id24 = null;
		AST p3 = null;
		RfNamedElement id25 = null;
		RfNamedElement id26 = null;
		Expression item=null;
		LineInfo sp=this.getLineInfo(_t);
		
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_bins:
			{
				AST __t344 = _t;
				match(_t,LITERAL_bins);
				_t = _t.getFirstChild();
				p = (_t == ASTNULL) ? null : _t;
				id21=identifier(_t);
				_t = _retTree;
				p1 = (_t == ASTNULL) ? null : _t;
				id22=identifier(_t);
				_t = _retTree;
				match(_t,LITERAL_with);
				_t = _t.getNextSibling();
				item=expression_cd(_t);
				_t = _retTree;
				_t = __t344;
				_t = _t.getNextSibling();
				// Unlike coverpoint_bins, the action runs only after the subtree is fully consumed
				// and the parent restored. p and p1 are the raw identifier nodes captured before
				// identifier() advanced, not the resolved elements.
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result.addExpression (new CoverageExpression.CovercrossBin (BinKind.BIN, p, p1, item, sp.line, parserPath));
										
									} catch (Exception e) {userExceptionHandler(e);}
								
				}
				break;
			}
			case LITERAL_ignore_bins:
			{
				AST __t345 = _t;
				match(_t,LITERAL_ignore_bins);
				_t = _t.getFirstChild();
				p2 = (_t == ASTNULL) ? null : _t;
				id23=identifier(_t);
				_t = _retTree;
				p3 = (_t == ASTNULL) ? null : _t;
				id24=identifier(_t);
				_t = _retTree;
				match(_t,LITERAL_with);
				_t = _t.getNextSibling();
				item=expression_cd(_t);
				_t = _retTree;
				_t = __t345;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result.addExpression (new CoverageExpression.CovercrossBin (BinKind.IGNORE, p2, p3, item, sp.line, parserPath));
										
									} catch (Exception e) {userExceptionHandler(e);}
								
				}
				break;
			}
			// This branch reuses p2 and p3 from the 46 branch. Only one branch runs per call, so
			// they never clash.
			case LITERAL_illegal_bins:
			{
				AST __t346 = _t;
				match(_t,LITERAL_illegal_bins);
				_t = _t.getFirstChild();
				p2 = (_t == ASTNULL) ? null : _t;
				id25=identifier(_t);
				_t = _retTree;
				p3 = (_t == ASTNULL) ? null : _t;
				id26=identifier(_t);
				_t = _retTree;
				match(_t,LITERAL_with);
				_t = _t.getNextSibling();
				item=expression_cd(_t);
				_t = _retTree;
				_t = __t346;
				_t = _t.getNextSibling();
				if ( inputState.guessing()==0 ) {
					
									try
									{
										if(isCompile)
											result.addExpression (new CoverageExpression.CovercrossBin (BinKind.ILLEGAL, p2, p3, item, sp.line, parserPath));
										
									} catch (Exception e) {userExceptionHandler(e);}
								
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
			
					
		}
		_retTree = _t;
	}
	
	public final  void model(AST _t) throws RecognitionException {
		
		AST model_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t318 = _t;
			match(_t,MODEL);
			_t = _t.getFirstChild();
			{
			_loop320:
			do {
				if (_t==null) _t=ASTNULL;
				// The loop continues while the type is in _tokenSet_24, so a model with no
				// children is accepted. Any type in that set without a case in
				// portable_stimulus_description raises an error there.
				if ((_tokenSet_24.member(_t.getType()))) {
					portable_stimulus_description(_t);
					_t = _retTree;
				}
				else {
					break _loop320;
				}
				
			} while (true);
			}
			_t = __t318;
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
			
					
		}
		_retTree = _t;
	}
	
	public final  void portable_stimulus_description(AST _t) throws RecognitionException {
		
		AST portable_stimulus_description_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case IMPORT_PACKAGE:
			case IMPORT_CLASS_DECLARATION:
			case IMPORT_FUNCTION:
			case TARGET_TEMPLATE_FUNCTION:
			case EXTEND_STRUCT:
			case EXTEND_ENUM:
			case EXTEND_COMPONENT:
			case COMPILE_IF_PACKAGE:
			case FUNCTION_DECLARATION_PROTOTYPE:
			case LITERAL_typedef:
			case CONST_FIELD_DECLARATION:
			case LITERAL_component:
			case LITERAL_export:
			case LITERAL_enum:
			case LITERAL_action:
			case COMPILE_ASSERT:
			case LITERAL_package:
			case STRUCT_DECLARATION:
			case FUNCTION_DECLARATION:
			case LITERAL_covergroup:
			case STATIC_CONST_FIELD_DECLARATION:
			case EXTEND_ACTION:
			{
				package_body_item(_t);
				_t = _retTree;
				break;
			}
			case LITERAL___DVT__STATIC__CONST__OVERRIDE__:
			{
				dvt_static_const_override(_t);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
			  throw ex;
			}
		} finally {
			
					
		}
		_retTree = _t;
	}
	
	public final  void dvt_static_const_override(AST _t) throws RecognitionException {
		
		AST dvt_static_const_override_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t309 = _t;
			match(_t,LITERAL___DVT__STATIC__CONST__OVERRIDE__);
			_t = _t.getFirstChild();
			{
			_loop313:
			do {
				if (_t==null) _t=ASTNULL;
				// The children are path and value pairs, with 216 nodes skipped between them. Any
				// other type ends the loop, so zero pairs is valid.
				switch ( _t.getType()) {
				case STATIC_REF_PATH:
				{
					static_ref_path(_t);
					_t = _retTree;
					const_override_expression(_t);
					_t = _retTree;
					break;
				}
				case STATIC_CONST_OVERRIDE_ERROR:
				{
					match(_t,STATIC_CONST_OVERRIDE_ERROR);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					break _loop313;
				}
				}
			} while (true);
			}
			_t = __t309;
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
			
					
		}
		_retTree = _t;
	}
	
	/**
	 * looks like identifier but it's not
	 */
	public final  void static_ref_path(AST _t) throws RecognitionException {
		
		AST static_ref_path_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t314 = _t;
			match(_t,STATIC_REF_PATH);
			_t = _t.getFirstChild();
			{
			// The leading 229 separator is optional. The start set of the first element also
			// admits 93, which plain identifier rules elsewhere do not.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON_COLON:
			{
				match(_t,COLON_COLON);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_super:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			static_ref_path_elem(_t);
			_t = _retTree;
			{
			// After the first element, each further element must be preceded by a 229 node.
			_loop317:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==COLON_COLON)) {
					match(_t,COLON_COLON);
					_t = _t.getNextSibling();
					static_ref_path_elem(_t);
					_t = _retTree;
				}
				else {
					break _loop317;
				}
				
			} while (true);
			}
			_t = __t314;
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
			
					
		}
		_retTree = _t;
	}
	
	/**
	 * This rule only validates the value's shape and builds nothing.
	 */
	public final  void const_override_expression(AST _t) throws RecognitionException {
		
		AST const_override_expression_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				identifier(_t);
				_t = _retTree;
				break;
			}
			case NUMBER_1:
			case NUMBER_2:
			case NUMBER_3:
			{
				number(_t);
				_t = _retTree;
				break;
			}
			case TRIPLE_DOUBLE_QUOTED_STRING_END:
			case DOUBLE_QUOTED_STRING:
			case TRIPLE_DOUBLE_QUOTED_STRING:
			{
				string(_t);
				_t = _retTree;
				break;
			}
			case STATIC_REF_PATH:
			{
				static_ref_path(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_true:
			{
				match(_t,LITERAL_true);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_false:
			{
				match(_t,LITERAL_false);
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
		} finally {
			
					
		}
		_retTree = _t;
	}
	
	public final  void const_field_declaration(AST _t) throws RecognitionException {
		
		AST const_field_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t380 = _t;
			match(_t,CONST_FIELD_DECLARATION);
			_t = _t.getFirstChild();
			data_type(_t);
			_t = _retTree;
			{
			// _cnt382 enforces at least one instantiation. An empty list raises a
			// no-viable-alternative error.
			int _cnt382=0;
			_loop382:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==DATA_INSTANTIATION)) {
					const_data_instantiation(_t);
					_t = _retTree;
				}
				else {
					if ( _cnt382>=1 ) { break _loop382; } else {throw getNoViableAltException(_t);}
				}
				
				_cnt382++;
			} while (true);
			}
			_t = __t380;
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
			
					
		}
		_retTree = _t;
	}
	
	public final  void enum_declaration(AST _t) throws RecognitionException {
		
		AST enum_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t337 = _t;
			match(_t,LITERAL_enum);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			// A data type is read only when the next node is 183. Types 3 and 151 mean it is
			// absent. The enum items after it may be zero or more.
			case DATA_TYPE:
			{
				data_type(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case ENUM_ITEM:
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
			_loop339:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==ENUM_ITEM)) {
					enum_item(_t);
					_t = _retTree;
				}
				else {
					break _loop339;
				}
				
			} while (true);
			}
			_t = __t337;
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
			
					
		}
		_retTree = _t;
	}
	
	public final  void export_action(AST _t) throws RecognitionException {
		
		AST export_action_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t352 = _t;
			match(_t,LITERAL_export);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_solve:
			case LITERAL_target:
			{
				platform_qualifier(_t);
				_t = _retTree;
				break;
			}
			// 201 means there is no platform qualifier. That node is not consumed here because
			// type_identifier reads it.
			case TYPE_IDENTIFIER:
			{
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			type_identifier(_t);
			_t = _retTree;
			function_parameter_list_prototype(_t);
			_t = _retTree;
			_t = __t352;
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
			
					
		}
		_retTree = _t;
	}
	
	public final  void import_class_decl(AST _t) throws RecognitionException {
		
		AST import_class_decl_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t355 = _t;
			match(_t,IMPORT_CLASS_DECLARATION);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			{
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case COLON:
			{
				import_class_extends(_t);
				_t = _retTree;
				break;
			}
			case NULL_TREE_LOOKAHEAD:
			case FUNCTION_SIGNATURE:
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
			_loop357:
			do {
				if (_t==null) _t=ASTNULL;
				if ((_t.getType()==FUNCTION_SIGNATURE)) {
					function_signature(_t);
					_t = _retTree;
				}
				else {
					break _loop357;
				}
				
			} while (true);
			}
			_t = __t355;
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
			
					
		}
		_retTree = _t;
	}
	
	public final  void import_function(AST _t) throws RecognitionException {
		
		AST import_function_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      // for error handling
			AST __t360 = _t;
			match(_t,IMPORT_FUNCTION);
			_t = _t.getFirstChild();
			{
			if (_t==null) _t=ASTNULL;
			// The qualifier and the name are each optional. Their absent cases list the types that
			// begin the following part, and nothing is consumed for them.
			switch ( _t.getType()) {
			case LITERAL_solve:
			case LITERAL_target:
			{
				platform_qualifier(_t);
				_t = _retTree;
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case FUNCTION_PROTOTYPE_REF_PATH:
			case FUNCTION_SIGNATURE:
			case ID:
			case ESCAPED_ID:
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
			case FUNCTION_PROTOTYPE_REF_PATH:
			case FUNCTION_SIGNATURE:
			{
				break;
			}
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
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
			{
			// Exactly one of a signature (176) or a reference path (179) must end the declaration.
			if (_t==null) _t=ASTNULL;
			switch ( _t.getType()) {
			case FUNCTION_SIGNATURE:
			{
				function_signature(_t);
				_t = _retTree;
				break;
			}
			case FUNCTION_PROTOTYPE_REF_PATH:
			{
				function_ref_path(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			}
			_t = __t360;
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
			
					
		}
		_retTree = _t;
	}
	
	/**
	 * The set of node types that may begin another top-level item, consulted by model's loop.
	 */
	public static final BitSet _tokenSet_24 = new BitSet(mk_tokenSet_24());

	public final void target_template_function(AST _t)
			throws RecognitionException {
		
		AST target_template_function_AST_in = (_t == ASTNULL) ? null : _t;
		AST s = null;
		
		try {      
			AST __t688 = _t;
			match(_t,TARGET_TEMPLATE_FUNCTION);
			_t = _t.getFirstChild();
			// Running past the last child yields null. ASTNULL is substituted so getType can be
			// called and the default branch can raise the error.
			if (_t == null) _t = ASTNULL;
			// The platform qualifier is optional. The first group lists the node types that may
			// start the identifier, so they skip it. Any other type is an error.
			switch ( _t.getType() ) {
			case LITERAL_body:
			case LITERAL_declaration:
			case LITERAL_header:
			case LITERAL_init:
			case LITERAL_init_up:
			case LITERAL_init_down:
			case LITERAL_post_activity:
			case LITERAL_post_solve:
			case LITERAL_pre_solve:
			case LITERAL_run_end:
			case LITERAL_run_start:
			case LITERAL_array:
			case LITERAL_list:
			case LITERAL_map:
			case LITERAL_set:
			case ID:
			case ESCAPED_ID:
			{
				break;
			}
			case LITERAL_solve:
			case LITERAL_target:
			{
				platform_qualifier(_t);
				_t = _retTree;
				break;
			}
			default:
			{
				throw getNoViableAltException(_t);
			}
			}
			identifier(_t);
			_t = _retTree;
			function_signature(_t);
			_t = _retTree;
			string(_t);
			s = _retTree;
			// Returning to the root and stepping to its sibling moves past the whole subtree,
			// however many children were walked.
			_t = __t688;
			_t = _t.getNextSibling();
		}
		catch (RecognitionException ex) {
			// Outside a trial walk the error is reported and the walker skips to the next sibling
			// of the node it stopped on, which may lie inside this subtree. Inside a trial walk
			// the exception is rethrown so the enclosing predicate sees the failure.
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		// Callers read the position after this rule from _retTree, not from a return value, so
		// this assignment must run on both the success and the error path.
		_retTree = _t;
	}
	
	public final void import_stmt(AST _t)
			throws RecognitionException {
		
		AST import_stmt_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t697 = _t;
			match(_t,IMPORT_PACKAGE);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// A node of type 3 here means no qualifier follows the type identifier. Types 7
				// and 228 are the only ones package_import_qualifier accepts.
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case LITERAL_as:
				case COLON_COLON_STAR:
				{
					package_import_qualifier(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t697;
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
		}
		_retTree = _t;
	}
	
	public final void typedef_declaration(AST _t)
			throws RecognitionException {
		
		AST typedef_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t701 = _t;
			match(_t,LITERAL_typedef);
			_t = _t.getFirstChild();
			data_type(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			_t = __t701;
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
		}
		_retTree = _t;
	}
	
	/**
	 * Matches exactly one leaf node of type 70, 71 or 72. It has no subtree, so only one sibling
	 * step is taken.
	 */
	public final void access_modifier(AST _t)
			throws RecognitionException {
		
		AST access_modifier_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_private:
			{
				match(_t,LITERAL_private);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_protected:
			{
				match(_t,LITERAL_protected);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_public:
			{
				match(_t,LITERAL_public);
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
		}
		_retTree = _t;
	}
	
	public final void component_data_declaration(AST _t)
			throws RecognitionException {
		
		AST component_data_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t723 = _t;
			match(_t,COMPONENT_DATA_DECLARATION);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// Type 89 must be followed directly by type 20. Type 182 means neither is present,
				// and the node is left for data_declaration.
				case LITERAL_static:
				{
					match(_t,LITERAL_static);
					_t = _t.getNextSibling();
					match(_t,LITERAL_const);
					_t = _t.getNextSibling();
					break;
				}
				case DATA_DECLARATION:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			data_declaration(_t);
			_t = _retTree;
			_t = __t723;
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
		}
		_retTree = _t;
	}
	
	public final void component_pool_declaration(AST _t)
			throws RecognitionException {
		
		AST component_pool_declaration_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t719 = _t;
			match(_t,LITERAL_pool);
			_t = _t.getFirstChild();
			type_identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					break;
				}
				// The array dimension is optional and is walked only when the node after the type
				// identifier has type 232.
				case LBRACK:
				{
					array_dim(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			identifier(_t);
			_t = _retTree;
			_t = __t719;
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
		}
		_retTree = _t;
	}
	
	public final void object_kind(AST _t)
			throws RecognitionException {
		
		AST object_kind_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_buffer:
			{
				match(_t,LITERAL_buffer);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_resource:
			{
				match(_t,LITERAL_resource);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_state:
			{
				match(_t,LITERAL_state);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_stream:
			{
				match(_t,LITERAL_stream);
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
		}
		_retTree = _t;
	}
	
	public final void template_param_decl(AST _t)
			throws RecognitionException {
		
		AST template_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_type:
			{
				type_param_decl(_t);
				_t = _retTree;
				break;
			}
			case DATA_TYPE:
			{
				value_param_decl(_t);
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
		}
		_retTree = _t;
	}
	
	public final void type_param_decl(AST _t)
			throws RecognitionException {
		
		AST type_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t726 = _t;
			match(_t,LITERAL_type);
			_t = _t.getFirstChild();
			{
				// The type category is optional. When the first child can already start an
				// identifier, nothing is consumed here.
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				case LITERAL_action:
				case LITERAL_buffer:
				case LITERAL_component:
				case LITERAL_resource:
				case LITERAL_state:
				case LITERAL_stream:
				case LITERAL_struct:
				{
					type_category(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				// Types 3 and 183 mean there is no super_spec. Type 183 is left in place for the
				// data_type choice below.
				switch ( _t.getType()) {
				case NULL_TREE_LOOKAHEAD:
				case DATA_TYPE:
				{
					break;
				}
				case COLON:
				{
					super_spec(_t);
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
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// Type 3 ends the parameter here. Type 183 introduces a data type that is walked
				// last.
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				case DATA_TYPE:
				{
					data_type(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			_t = __t726;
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
		}
		_retTree = _t;
	}
	
	public final void value_param_decl(AST _t)
			throws RecognitionException {
		
		AST value_param_decl_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			// There is no root node to match. The data type, identifier and optional value are
			// walked as siblings at the caller's level, so the caller's position moves past all of
			// them.
			data_type(_t);
			_t = _retTree;
			identifier(_t);
			_t = _retTree;
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// These types mean no initial value follows the identifier, so the parameter ends
				// without consuming anything more.
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_type:
				case DATA_TYPE:
				{
					break;
				}
				case EQUAL:
				case PLUS_EQUAL:
				case MINUS_EQUAL:
				case AND_EQUAL:
				case OR_EQUAL:
				case SL_EQUAL:
				case SR_EQUAL:
				{
					data_instantiation_value(_t);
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
			if (inputState.guessing()==0) {
				reportError(ex);
				if (_t!=null) {_t = _t.getNextSibling();}
			} else {
				throw ex;
			}
		} finally {
		}
		_retTree = _t;
	}
	
	public final void type_category(AST _t)
			throws RecognitionException {
		
		AST type_category_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_action:
			{
				match(_t,LITERAL_action);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_buffer:
			{
				match(_t,LITERAL_buffer);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_component:
			{
				match(_t,LITERAL_component);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_resource:
			{
				match(_t,LITERAL_resource);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_state:
			{
				match(_t,LITERAL_state);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_stream:
			{
				match(_t,LITERAL_stream);
				_t = _t.getNextSibling();
				break;
			}
			case LITERAL_struct:
			{
				match(_t,LITERAL_struct);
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
		}
		_retTree = _t;
	}
	
	public final void enum_item_value(AST _t)
			throws RecognitionException {
		
		AST enum_item_value_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t699 = _t;
			// Walks a subtree rooted at type 236 whose single child must be a constant expression.
			match(_t,EQUAL);
			_t = _t.getFirstChild();
			constant_expression(_t);
			_t = _retTree;
			_t = __t699;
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
		}
		_retTree = _t;
	}
	
	public final void package_import_qualifier(AST _t)
			throws RecognitionException {
		
		AST package_import_qualifier_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			if (_t == null) _t = ASTNULL;
			switch ( _t.getType()) {
			case LITERAL_as:
			{
				package_import_alias(_t);
				_t = _retTree;
				break;
			}
			case COLON_COLON_STAR:
			{
				package_import_wildcard(_t);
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
		}
		_retTree = _t;
	}
	
	public final void package_import_wildcard(AST _t)
			throws RecognitionException {
		
		AST package_import_wildcard_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			// A single leaf node of type 228 with no children.
			match(_t,COLON_COLON_STAR);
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
		}
		_retTree = _t;
	}
	
	public final void package_import_alias(AST _t)
			throws RecognitionException {
		
		AST package_import_alias_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t708 = _t;
			match(_t,LITERAL_as);
			_t = _t.getFirstChild();
			package_identifier(_t);
			_t = _retTree;
			_t = __t708;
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
		}
		_retTree = _t;
	}
	
	public final void import_class_extends(AST _t)
			throws RecognitionException {
		
		AST import_class_extends_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t722 = _t;
			match(_t,COLON);
			_t = _t.getFirstChild();
			{
				// One or more type identifiers are required. The counter lets the loop end
				// normally only after at least one was walked. A non-201 node on the first pass
				// raises an error.
				int _cnt724=0;
				_loop724:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==TYPE_IDENTIFIER)) {
						type_identifier(_t);
						_t = _retTree;
					}
					else {
						if ( _cnt724>=1 ) { break _loop724; } else {throw getNoViableAltException(_t);}
					}
					
					_cnt724++;
				} while (true);
			}
			_t = __t722;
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
		}
		_retTree = _t;
	}
	
	public final void function_ref_path(AST _t)
			throws RecognitionException {
		
		AST function_ref_path_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t729 = _t;
			match(_t,FUNCTION_PROTOTYPE_REF_PATH);
			_t = _t.getFirstChild();
			{
				if (_t == null) _t = ASTNULL;
				switch ( _t.getType()) {
				// A leading 229 node is optional. The group lists node types that can start the
				// first path element directly.
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					break;
				}
				case COLON_COLON:
				{
					match(_t,COLON_COLON);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
				}
			}
			function_ref_path_elem(_t);
			_t = _retTree;
			{
				// Any number of further elements may follow, each preceded by a 229 node. The loop
				// ends at the first node of another type without error.
				_loop732:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==COLON_COLON)) {
						match(_t,COLON_COLON);
						_t = _t.getNextSibling();
						function_ref_path_elem(_t);
						_t = _retTree;
					}
					else {
						break _loop732;
					}
					
				} while (true);
			}
			_t = __t729;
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
		}
		_retTree = _t;
	}
	
	public final void function_ref_path_elem(AST _t)
			throws RecognitionException {
		
		AST function_ref_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			boolean synPredMatched733 = false;
			if (_t == null) _t = ASTNULL;
			// Both branches accept the same token set, so the trial walk below is what picks the
			// branch: an element followed by a node of type 229 is walked as type_identifier_elem,
			// anything else as identifier.
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t733 = _t;
				synPredMatched733 = true;
				// While the guessing level is raised, the catch blocks of nested rules rethrow
				// instead of reporting, so a failed trial logs no error and ends in the catch
				// below.
				inputState.incGuessing();
				try {
					{
						type_identifier_elem(_t);
						_t = _retTree;
						match(_t,COLON_COLON);
						_t = _t.getNextSibling();
					}
				}
				catch (RecognitionException pe) {
					synPredMatched733 = false;
				}
				// The trial must not consume input, so the walk position is rewound to where the
				// trial started, whether it matched or not.
				_t = __t733;
				inputState.decGuessing(synPredMatched733);
			}
			if ( synPredMatched733 ) {
				type_identifier_elem(_t);
				_t = _retTree;
			}
			else if ((_tokenSet_3.member(_t.getType()))) {
				// Reached only when the trial failed, so a lone element with no following 229 node
				// is taken as an identifier.
				identifier(_t);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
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
		}
		_retTree = _t;
	}
	
	public final void function_parameter_list_prototype(AST _t)
			throws RecognitionException {
		
		AST function_parameter_list_prototype_AST_in = (_t == ASTNULL) ? null : _t;
		
		try {      
			AST __t744 = _t;
			match(_t,FUNCTION_PARAMETER_LIST_PROTOTYPE);
			_t = _t.getFirstChild();
			{
				// Zero or more parameters are allowed, so an empty child list is accepted and the
				// loop exits on the first node that is not of type 178.
				_loop746:
				do {
					if (_t == null) _t = ASTNULL;
					if ((_t.getType()==FUNCTION_PARAMETER_PROTOTYPE)) {
						function_parameter_prototype(_t);
						_t = _retTree;
					}
					else {
						break _loop746;
					}
					
				} while (true);
			}
			_t = __t744;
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
		}
		_retTree = _t;
	}

	public static final BitSet _tokenSet_25 = new BitSet(mk_tokenSet_25());

	/**
	 * Function parameter prototype.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_prototype(
		antlr.collections.AST _t) throws RecognitionException {

		// Child order is fixed: optional token 263, identifier, type, optional array dimension,
		// optional direction, optional value. The empty case lists name every type that may follow
		// each optional part, so a new child kind must be added to every later list too.
		AST function_parameter_prototype_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable end = null;
		try {
			AST __t178 = _t;
			match(_t,FUNCTION_PARAMETER_PROTOTYPE);
			_t = _t.getFirstChild();
			// An absent child becomes ASTNULL so getType() can be called without a null check.
			// ASTNULL carries the library's null-lookahead type 3, so a case 3 in these switches
			// means no children remain.
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case DOT_DOT_DOT:
				{
					match(_t,DOT_DOT_DOT);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			identifier(_t);
			_t = _retTree;
			function_parameter_type(_t);
			_t = _retTree;
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LBRACK:
				{
					array_dim(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case LITERAL_inout:
				case LITERAL_input:
				case LITERAL_output:
				case EQUAL:
				case PLUS_EQUAL:
				case MINUS_EQUAL:
				case AND_EQUAL:
				case OR_EQUAL:
				case SL_EQUAL:
				case SR_EQUAL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LITERAL_inout:
				case LITERAL_input:
				case LITERAL_output:
				{
					function_parameter_dir(_t);
					_t = _retTree;
					break;
				}
				case NULL_TREE_LOOKAHEAD:
				case EQUAL:
				case PLUS_EQUAL:
				case MINUS_EQUAL:
				case AND_EQUAL:
				case OR_EQUAL:
				case SL_EQUAL:
				case SR_EQUAL:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case EQUAL:
				case PLUS_EQUAL:
				case MINUS_EQUAL:
				case AND_EQUAL:
				case OR_EQUAL:
				case SL_EQUAL:
				case SR_EQUAL:
				{
					data_instantiation_value(_t);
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
			// Restoring the saved root and stepping to its sibling leaves the cursor just past
			// this subtree. Any children not consumed above are skipped without being visited.
			_t = __t178;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			// While a syntactic predicate is guessing, the exception must propagate so the
			// predicate fails. Otherwise the error is reported and one sibling is skipped from
			// wherever the cursor stopped, which may be a child of this node rather than the node
			// itself.
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		// Callers read the new cursor position from _retTree after each call, never from the
		// argument they passed.
		_retTree = _t;
	}

	/**
	 * Function parameter type.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_type(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_parameter_type_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LITERAL_action:
				case LITERAL_buffer:
				case LITERAL_component:
				case LITERAL_ref:
				case LITERAL_resource:
				case LITERAL_state:
				case LITERAL_stream:
				case LITERAL_struct:
				{
					if ( _t==null ) {
						_t = ASTNULL;
					}
					switch ( _t.getType()) {
						case LITERAL_action:
						case LITERAL_buffer:
						case LITERAL_component:
						case LITERAL_resource:
						case LITERAL_state:
						case LITERAL_stream:
						case LITERAL_struct:
						{
							break;
						}
						// Only within this group may token 76 come before the type category. It is
						// consumed here, and type_category then parses the next sibling.
						case LITERAL_ref:
						{
							match(_t,LITERAL_ref);
							_t = _t.getNextSibling();
							break;
						}
						default:
						{
							throw getNoViableAltException(_t);
						}
					}
					type_category(_t);
					_t = _retTree;
					break;
				}
				case DATA_TYPE:
				{
					data_type(_t);
					_t = _retTree;
					break;
				}
				case LITERAL_type:
				{
					match(_t,LITERAL_type);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}
	
	/**
	 * Function parameter direction.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_dir(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_parameter_dir_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LITERAL_inout:
				{
					match(_t,LITERAL_inout);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_input:
				{
					match(_t,LITERAL_input);
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_output:
				{
					match(_t,LITERAL_output);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Constant data instantiation.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void const_data_instantiation(
		antlr.collections.AST _t) throws RecognitionException {

		// Both children are required, an identifier and then its value. A missing value makes
		// data_instantiation_value fail, and the error path below runs.
		AST const_data_instantiation_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable end = null;
		try {
			AST __t184 = _t;
			match(_t,DATA_INSTANTIATION);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			data_instantiation_value(_t);
			_t = _retTree;
			_t = __t184;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Each container kind has a fixed child count: 109 holds a type and a constant expression, 110
	 * and 112 hold one type, and 111 holds two types.
	 */
	public final void container_data_type(
		antlr.collections.AST _t) throws RecognitionException {

		AST container_data_type_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable end = null;

		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LITERAL_array:
				{
					AST __t790 = _t;
					match(_t,LITERAL_array);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					constant_expression(_t);
					_t = _retTree;
					_t = __t790;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_list:
				{
					AST __t791 = _t;
					match(_t,LITERAL_list);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					_t = __t791;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_map:
				{
					AST __t792 = _t;
					match(_t,LITERAL_map);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					data_type(_t);
					_t = _retTree;
					_t = __t792;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_set:
				{
					AST __t793 = _t;
					match(_t,LITERAL_set);
					_t = _t.getFirstChild();
					data_type(_t);
					_t = _retTree;
					_t = __t793;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * 55 pairs a hierarchical id with a type identifier, 97 holds two type identifiers, and 126 is
	 * a nested conditional block.
	 */
	public final void override_stmt(
		antlr.collections.AST _t) throws RecognitionException {

		AST override_stmt_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LITERAL_instance:
				{
					AST __t841 = _t;
					match(_t,LITERAL_instance);
					_t = _t.getFirstChild();
					hierarchical_id(_t);
					_t = _retTree;
					type_identifier(_t);
					_t = _retTree;
					_t = __t841;
					_t = _t.getNextSibling();
					break;
				}
				case LITERAL_type:
				{
					AST __t842 = _t;
					match(_t,LITERAL_type);
					_t = _t.getFirstChild();
					type_identifier(_t);
					_t = _retTree;
					type_identifier(_t);
					_t = _retTree;
					_t = __t842;
					_t = _t.getNextSibling();
					break;
				}
				case COMPILE_IF_OVERRIDE:
				{
					override_body_compile_if(_t);
					_t = _retTree;
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The node holds a condition expression, zero or more statements, then an optional token 31
	 * followed by more statements. A nested 126 statement is handled by recursion through
	 * override_stmt.
	 */
	public final void override_body_compile_if(
		antlr.collections.AST _t) throws RecognitionException {

		AST override_body_compile_if_AST_in = (_t == ASTNULL) ? null : _t;

		Runnable end = null;
		try {
			AST __t847 = _t;
			match(_t,COMPILE_IF_OVERRIDE);

			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			{
				_loop849:
				do {
					if ( _t==null ) {
						_t = ASTNULL;
					}
					// These three types are exactly the alternatives override_stmt accepts; keep
					// both lists in step.
					if (_t.getType() == LITERAL_instance || _t.getType() == LITERAL_type || _t.getType() == COMPILE_IF_OVERRIDE) {
						override_stmt(_t);
						_t = _retTree;
					}
					else {
						break _loop849;
					}
				} while (true);
			}
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case LITERAL_else:
				{
					// else branch: a plain token followed by its override statements
					match(_t,LITERAL_else);
					_t = _t.getNextSibling();
					{
						_loop852:
						do {
							if ( _t==null ) {
								_t = ASTNULL;
							}
							if (_t.getType() == LITERAL_instance || _t.getType() == LITERAL_type || _t.getType() == COMPILE_IF_OVERRIDE) {
								override_stmt(_t);
								_t = _retTree;
							}
							else {
								break _loop852;
							}
						} while (true);
					}
					break;
				}
				// No else part is present.
				case NULL_TREE_LOOKAHEAD:
				{
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
			_t = __t847;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * 211 is a bare range, while 237 and 238 each pair a range with an expression.
	 */
	public final void constraint_dist_item(
		antlr.collections.AST _t) throws RecognitionException {

		AST constraint_dist_item_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable end = null;
		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}
			switch ( _t.getType()) {
				case RANGE_EXPR:
				{
					range_expr(_t);
					_t = _retTree;
					break;
				}
				case COLON_EQUAL:
				{
					AST __t883 = _t;
					match(_t,COLON_EQUAL);
					_t = _t.getFirstChild();
					range_expr(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					_t = __t883;
					_t = _t.getNextSibling();
					break;
				}
				case COLON_SLASH:
				{
					AST __t884 = _t;
					match(_t,COLON_SLASH);
					_t = _t.getFirstChild();
					range_expr(_t);
					_t = _retTree;
					expression(_t);
					_t = _retTree;
					_t = __t884;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	public final void compile_has_expr(
		antlr.collections.AST _t) throws RecognitionException {

		AST compile_has_expr_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable end = null;
		try {
			AST __t965 = _t;
			match(_t,COMPILE_HAS_EXPR);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			// Any children after the single expression are skipped, because the cursor jumps to
			// the root's sibling.
			_t = __t965;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * 130 is a leaf; 131 holds zero or more expressions; 132 holds key and value expressions in
	 * pairs; 133 holds zero or more 261 items.
	 */
	public final void aggregate_literal(
		antlr.collections.AST _t) throws RecognitionException {

		AST aggregate_literal_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}

			switch ( _t.getType()) {
				case EMPTY_INIT:
				{
					match(_t,EMPTY_INIT);
					_t = _t.getNextSibling();
					break;
				}
				case ARRAY_INIT:
				{
					AST __t980 = _t;
					match(_t,ARRAY_INIT);
					_t = _t.getFirstChild();
					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						while (((_tokenSet_17.member(_t.getType())))) {
							expression(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					_t = __t980;
					_t = _t.getNextSibling();
					break;
				}
				case MAP_INIT:
				{
					AST __t981 = _t;
					match(_t,MAP_INIT);
					_t = _t.getFirstChild();
					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						// key and value expressions come in pairs
						while (((_tokenSet_17.member(_t.getType())))) {
							expression(_t);
							_t = _retTree;
							// Keys and values are read in pairs, so with an odd count the last key
							// has no partner and this call fails on ASTNULL.
							expression(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					_t = __t981;
					_t = _t.getNextSibling();
					break;
				}
				case STRUCT_INIT:
				{
					AST __t984 = _t;
					match(_t,STRUCT_INIT);
					_t = _t.getFirstChild();
					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						while (_t.getType() == DOT) {
							struct_literal_item(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					_t = __t984;
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}

		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		_retTree = _t;
	}

	public final void struct_literal_item(
		antlr.collections.AST _t) throws RecognitionException {

		AST struct_literal_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {
			AST __t963 = _t;
			match(_t,DOT);
			_t = _t.getFirstChild();
			identifier(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t963;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Function parameter list.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void function_parameter_list(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_parameter_list_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable end = null;
		try {
			AST __t180 = _t;
			match(_t,FUNCTION_PARAMETER_LIST);
			_t = _t.getFirstChild();
			{
				if ( _t==null ) {
					_t = ASTNULL;
				}
				while (((_tokenSet_17.member(_t.getType())))) {
					expression(_t);
					_t = _retTree;
					if ( _t==null ) {
						_t = ASTNULL;
					}
				}
			}

			_t = __t180;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * The 205 node must hold exactly two expressions.
	 */
	public final void select_bit_slice(
		antlr.collections.AST _t) throws RecognitionException {

		AST select_bit_slice_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {
			AST __t986 = _t;
			match(_t,SELECT_BIT_SLICE);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			expression(_t);
			_t = _retTree;
			_t = __t986;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * Static reference path element.
	 * 
	 * @param _t
	 *            the tree node
	 */
	public final void static_ref_path_elem(
		antlr.collections.AST _t) throws RecognitionException {

		AST static_ref_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		
		Runnable end = null;
		try {
			boolean synPredMatched981 = false;
			if ( _t==null ) {
				_t = ASTNULL;
			}
			// syntactic predicate: a type element followed by token 229
			if (((_tokenSet_3.member(_t.getType())))) {
				AST __t981 = _t;
				synPredMatched981 = true;
				// Raising the guessing level makes any mismatch inside the trial throw instead of
				// being reported, and decGuessing lowers it again whether or not the trial
				// matched.
				inputState.incGuessing();
				try {
					{
						type_identifier_elem(_t);
						_t = _retTree;
						match(_t,COLON_COLON);
						_t = _t.getNextSibling();
					}
				} catch (RecognitionException pe) {
					synPredMatched981 = false;
				}
				// The cursor goes back to the saved node, so the alternative chosen next starts
				// from the same place the trial did.
				_t = __t981;
				inputState.decGuessing(synPredMatched981);
			}
			// The type alternative wins whenever the trial matches, even if the node type is also
			// in _tokenSet_10, so a member path is tried only after the trial fails.
			if ( synPredMatched981 ) {
				type_identifier_elem(_t);
				_t = _retTree;
			}
			else if ((_tokenSet_10.member(_t.getType()))) {
				member_path_elem(_t);
				_t = _retTree;
			}
			else {
				throw getNoViableAltException(_t);
			}
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}

	/**
	 * An identifier may be followed by a 180 parameter list, then by any number of 206 select
	 * items. A 93 node is a single leaf with no followers.
	 */
	public final void member_path_elem(
		antlr.collections.AST _t) throws RecognitionException {

		AST member_path_elem_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {
			if ( _t==null ) {
				_t = ASTNULL;
			}

			switch ( _t.getType()) {
				case LITERAL_body:
				case LITERAL_declaration:
				case LITERAL_header:
				case LITERAL_init:
				case LITERAL_init_up:
				case LITERAL_init_down:
				case LITERAL_post_activity:
				case LITERAL_post_solve:
				case LITERAL_pre_solve:
				case LITERAL_run_end:
				case LITERAL_run_start:
				case LITERAL_array:
				case LITERAL_list:
				case LITERAL_map:
				case LITERAL_set:
				case ID:
				case ESCAPED_ID:
				{
					identifier(_t);
					_t = _retTree;
					if ( _t==null ) {
						_t = ASTNULL;
					}

					if (_t.getType() == FUNCTION_PARAMETER_LIST) {
						function_parameter_list(_t);
						_t = _retTree;
					}
					else if (!_tokenSet_25.member(_t.getType())) {
						throw getNoViableAltException(_t);
					}

					{
						if ( _t==null ) {
							_t = ASTNULL;
						}

						while (_t.getType() == SELECT_LIST_ITEM) {
							select_list_item(_t);
							_t = _retTree;
							if ( _t==null ) {
								_t = ASTNULL;
							}
						}
					}
					break;
				}
				case LITERAL_super:
				{
					match(_t,LITERAL_super);
					_t = _t.getNextSibling();
					break;
				}
				default:
				{
					throw getNoViableAltException(_t);
				}
			}

		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		_retTree = _t;
	}

	/**
	 * A call is walked exactly as a reference path; any parameter list is picked up by
	 * member_path_elem.
	 */
	public final void function_call(
		antlr.collections.AST _t) throws RecognitionException {

		AST function_call_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {
			ref_path(_t);
			_t = _retTree;
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}

		_retTree = _t;
	}

	/**
	 * The 206 node must hold exactly one expression.
	 */
	public final void select_list_item(
		antlr.collections.AST _t) throws RecognitionException {

		AST select_list_item_AST_in = (_t == ASTNULL) ? null : _t;
		Runnable end = null;

		try {
			AST __t998 = _t;
			match(_t,SELECT_LIST_ITEM);
			_t = _t.getFirstChild();
			expression(_t);
			_t = _retTree;
			_t = __t998;
			_t = _t.getNextSibling();
		} catch ( RecognitionException ex) {
			if ( inputState.guessing()!=0 ) {
				throw ex;
			} else {
				reportError(ex);
				if ( _t!=null) {_t = _t.getNextSibling();}
			}
		} finally {
			if ( end != null ) {
				end.run();
			}
		}
		_retTree = _t;
	}
	

	/**
	 * ModelWalker tree parser: token name table and the predefined token sets
	 * used by the walker's matching rules.
	 */

	/**
	 * Printable name of each token type, indexed by the type's numeric value. Position i must hold
	 * the name for type i, so inserting or removing an entry shifts every later name and
	 * misreports tokens in error messages. Keyword literals keep their surrounding double quotes
	 * so they read as source text. Synthetic tree-node types use bare upper-case names.
	 */
	public static final String _tokenNames[] = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"\"abstract\"",
		"\"action\"",
		"\"activity\"",
		"\"as\"",
		"\"assert\"",
		"\"before\"",
		"\"bind\"",
		"\"bins\"",
		"\"bit\"",
		"\"body\"",
		"\"bool\"",
		"\"buffer\"",
		"\"chandle\"",
		"\"class\"",
		"\"compile\"",
		"\"component\"",
		"\"const\"",
		"\"constraint\"",
		"\"covergroup\"",
		"\"coverpoint\"",
		"\"cross\"",
		"\"declaration\"",
		"\"default\"",
		"\"disable\"",
		"\"dist\"",
		"\"do\"",
		"\"dynamic\"",
		"\"else\"",
		"\"enum\"",
		"\"exec\"",
		"\"export\"",
		"\"extend\"",
		"\"false\"",
		"\"file\"",
		"\"float32\"",
		"\"float64\"",
		"\"foreach\"",
		"\"function\"",
		"\"has\"",
		"\"header\"",
		"\"if\"",
		"\"iff\"",
		"\"ignore_bins\"",
		"\"illegal_bins\"",
		"\"import\"",
		"\"in\"",
		"\"init\"",
		"\"init_up\"",
		"\"init_down\"",
		"\"inout\"",
		"\"input\"",
		"\"instance\"",
		"\"int\"",
		"\"lock\"",
		"\"match\"",
		"\"memory\"",
		"\"null\"",
		"\"option\"",
		"\"output\"",
		"\"override\"",
		"\"package\"",
		"\"parallel\"",
		"\"pool\"",
		"\"post_activity\"",
		"\"post_solve\"",
		"\"pre_solve\"",
		"\"private\"",
		"\"protected\"",
		"\"public\"",
		"\"pure\"",
		"\"rand\"",
		"\"randomize\"",
		"\"ref\"",
		"\"repeat\"",
		"\"replicate\"",
		"\"resource\"",
		"\"run_end\"",
		"\"run_start\"",
		"\"schedule\"",
		"\"select\"",
		"\"sequence\"",
		"\"share\"",
		"\"solve\"",
		"\"soft\"",
		"\"state\"",
		"\"static\"",
		"\"stream\"",
		"\"string\"",
		"\"struct\"",
		"\"super\"",
		"\"symbol\"",
		"\"target\"",
		"\"true\"",
		"\"type\"",
		"\"type_option\"",
		"\"typedef\"",
		"\"unique\"",
		"\"void\"",
		"\"while\"",
		"\"with\"",
		"\"__DVT__STATIC__CONST__OVERRIDE__\"",
		"\"forall\"",
		"\"break\"",
		"\"continue\"",
		"\"return\"",
		"\"array\"",
		"\"list\"",
		"\"map\"",
		"\"set\"",
		"\"join_branch\"",
		"\"join_select\"",
		"\"join_none\"",
		"\"join_first\"",
		"MODEL",
		"CAST_EXPRESSION",
		"COMPILE_IF_PACKAGE",
		"COMPILE_IF_COMPONENT",
		"COMPILE_IF_ACTION",
		"COMPILE_IF_STRUCT",
		"COMPILE_IF_PROCEDURAL",
		"COMPILE_IF_CONSTRAINT",
		"COMPILE_IF_COVERGROUP",
		"COMPILE_IF_OVERRIDE",
		"COMPILE_ASSERT",
		"COMPILE_HAS_EXPR",
		"STRUCT_DECLARATION",
		"EMPTY_INIT",
		"ARRAY_INIT",
		"MAP_INIT",
		"STRUCT_INIT",
		"ATTR_GROUP",
		"ATTR_FIELD",
		"FLOW_REF_FIELD",
		"RESOURCE_REF_FIELD",
		"ACTION_HANDLE_DECLARATION",
		"ACTIVITY_DATA_FIELD",
		"CONST_FIELD_DECLARATION",
		"STATIC_CONST_FIELD_DECLARATION",
		"ACTIVITY_LABELED_STMT",
		"ACTIVITY_STMT_LABEL",
		"ACTIVITY_STMT_BLOCK",
		"ACTIVITY_WHILE_REPEAT",
		"ACTIVITY_REPEAT_WHILE",
		"ACTIVITY_REPEAT",
		"ACTIVITY_REPLICATE",
		"ACTIVITY_ACTION_TRAVERSAL",
		"ACTIVITY_SCHEDULING_CONSTRAINT",
		"ENUM_ITEM",
		"EXTEND_ACTION",
		"EXTEND_COMPONENT",
		"EXTEND_ENUM",
		"EXTEND_STRUCT",
		"CONSTRAINT_DIST",
		"CONSTRAINT_IMPLY",
		"CONSTRAINT_EXPRESSION",
		"EXEC_BLOCK",
		"EXEC_BLOCK_TARGET_CODE",
		"EXEC_BLOCK_TARGET_FILE",
		"EXEC_BODY_SUPER",
		"PROCEDURAL_ASSIGN",
		"PROCEDURAL_BLOCK",
		"PROCEDURAL_DATA_DECLARATION",
		"PROCEDURAL_WHILE_REPEAT",
		"PROCEDURAL_REPEAT",
		"PROCEDURAL_REPEAT_WHILE",
		"PROCEDURAL_FUNCTION_CALL",
		"IMPORT_PACKAGE",
		"IMPORT_CLASS_DECLARATION",
		"IMPORT_FUNCTION",
		"TARGET_TEMPLATE_FUNCTION",
		"FUNCTION_DECLARATION_PROTOTYPE",
		"FUNCTION_DECLARATION",
		"FUNCTION_SIGNATURE",
		"FUNCTION_PARAMETER_LIST_PROTOTYPE",
		"FUNCTION_PARAMETER_PROTOTYPE",
		"FUNCTION_PROTOTYPE_REF_PATH",
		"FUNCTION_PARAMETER_LIST",
		"SYMBOL_CALL",
		"DATA_DECLARATION",
		"DATA_TYPE",
		"DATA_INSTANTIATION",
		"COMPONENT_DATA_DECLARATION",
		"COVERGROUP_TYPE_INSTANTIATION",
		"INLINE_COVERGROUP",
		"COVERGROUP_BODY_ITEMS",
		"COVERGROUP_PORTMAP_LIST_1",
		"COVERGROUP_PORTMAP_LIST_2",
		"SR",
		"UNARY_PLUS",
		"UNARY_MINUS",
		"UNARY_LNOT",
		"UNARY_BNOT",
		"UNARY_BAND",
		"UNARY_BOR",
		"UNARY_BXOR",
		"COMPONENT_PATH",
		"HIERARCHICAL_ID",
		"TYPE_IDENTIFIER",
		"TRIPLE_DOUBLE_QUOTED_STRING_END",
		"FUNCTION_SYMBOL_ID",
		"STATIC_REF_PATH",
		"SELECT_BIT_SLICE",
		"SELECT_LIST_ITEM",
		"NUMBER_1",
		"NUMBER_2",
		"NUMBER_3",
		"RANGE_LIST",
		"RANGE_EXPR",
		"RANGE_LEXPR",
		"RANGE_REXPR",
		"PARAMETER_LIST",
		"PARAMETER_VALUES",
		"STATIC_CONST_OVERRIDE_ERROR",
		"INVALID_CHARS",
		"PREPROCESSOR",
		"DEFINE_WS",
		"KEYWORD",
		"INVALID_CHAR",
		"VALID_CHAR",
		"WS",
		"SL_COMMENT",
		"ML_COMMENT",
		",",
		";",
		"::*",
		"::",
		"(",
		")",
		"[",
		"]",
		"{",
		"}",
		"=",
		":=",
		":/",
		"<<",
		"+",
		"-",
		"&",
		"|",
		"^",
		"~",
		"!",
		"&&",
		"||",
		":",
		"?",
		"<",
		">",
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
		"..",
		"**",
		"+=",
		"-=",
		"*=",
		"/=",
		"%=",
		"&=",
		"|=",
		"^=",
		"<<=",
		">>=",
		"->",
		"ID",
		"ESCAPED_ID",
		"WS_OR_COMMENT",
		"NUMBER_FORMAT",
		"QUOTED_STRING",
		"DOUBLE_QUOTED_STRING",
		"TRIPLE_DOUBLE_QUOTED_STRING",
		"NEWLINE",
		"STRING_NEWLINE",
		"STRING_WS",
		"NUMBER_BASE",
		"UNSIGNED_NUMBER",
		"DECIMAL_DIGIT",
		"NUMBER_FORMAT_DIGIT",
		"DEFINE_ID",
		"C_DEFINE_DEFINITION",
		"C_IFDEF",
		"C_IFNDEF",
		"C_ELSE_DEF",
		"C_ENDIF_DEF",
		"C_INCLUDE"
	};

	/**
	 * Builds the raw words for _tokenSet_0. The token type t is a member when bit (t & 63) of
	 * data[t >> 6] is set. For example, type 130 lives in data[2] at bit 2.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = new long[6];
		// A negative literal only means bit 63 of the word is set. Here that puts token type 63 in
		// the set; it is not a signed quantity.
		data[0]=-9223372036848484288L;
		data[1]=-9079256847705178112L;
		data[2]=864691143491726272L;
		// Words that are zero add no members. They only widen the array to cover higher token
		// types.
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_1() {
		long[] data = new long[6];
		data[0]=6291456L;
		data[1]=-8935141626343325696L;
		data[2]=864902249720062144L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_2() {
		long[] data = new long[6];
		data[0]=-9223372015375219680L;
		data[1]=-9115285611438145531L;
		data[2]=144392280290111554L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_3() {
		// Ten words cover token types 0 through 639, more than the name table holds. Types past
		// the table never occur, so the extra zero words change nothing.
		long[] data = new long[10];
		data[0]=7890095474483200L;
		data[1]=527765581529144L;
		data[2]=0L;
		data[3]=0L;
		// The only nonzero word above data[1]. Its members fall in token types 256 through 319.
		data[4]=3145728L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_4() {
		long[] data = new long[6];
		data[0]=21479555104L;
		data[1]=-9187343205476073471L;
		data[2]=277077181870082L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_5() {
		long[] data = new long[6];
		data[0]=288249067849383936L;
		data[1]=576491538629003264L;
		data[2]=4380866641920L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_6() {
		long[] data = new long[6];
		data[0]=18691898999296L;
		data[1]=1152923772349579264L;
		data[2]=1879048192L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());
	private static final long[] mk_tokenSet_7() {
		// Only five words are allocated. antlr's BitSet reports any type at 320 or above as
		// absent, the same as a zero word would.
		long[] data = new long[5];
		data[0]=2305843009238859776L;
		data[1]=2305843026393563136L;
		data[2]=0L;
		data[3]=0L;
		data[4]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_8() {
		long[] data = new long[6];
		data[0]=18691898999296L;
		data[1]=2267751120896L;
		data[2]=1879048192L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_9() {
		long[] data = new long[10];
		data[0]=7890095474483200L;
		data[1]=527766118400056L;
		data[2]=0L;
		// Value 256 sets bit 8 of word 3, adding token type 200. This is the only difference
		// between this set and _tokenSet_10.
		data[3]=256L;
		data[4]=3145728L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_10() {
		long[] data = new long[10];
		data[0]=7890095474483200L;
		data[1]=527766118400056L;
		data[2]=0L;
		data[3]=0L;
		data[4]=3145728L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_11() {
		long[] data = new long[10];
		// _tokenSet_11, _tokenSet_12 and _tokenSet_22 share every word except data[3]. They differ
		// only in which of token types 192 through 255 they admit. Editing one of them must leave
		// the others as they are.
		data[0]=3755712989309709832L;
		data[1]=595035992484677690L;
		data[2]=-9214360454845969347L;
		data[3]=-1324074783117429377L;
		data[4]=104253215L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_12() {
		long[] data = new long[10];
		data[0]=3755712989309709832L;
		data[1]=595035992484677690L;
		data[2]=-9214360454845969347L;
		// Compared with _tokenSet_11, this value clears bit 13, so token type 205 is excluded
		// here.
		data[3]=-1324074783117437569L;
		data[4]=104253215L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_13() {
		long[] data = new long[6];
		data[0]=288249068388353024L;
		data[1]=538705922L;
		data[2]=9007199263083520L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_14() {
		long[] data = new long[6];
		data[0]=288249068386254848L;
		data[1]=538705922L;
		data[2]=9007199258869760L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_15() {
		long[] data = new long[6];
		data[0]=288249068386254848L;
		data[1]=538705922L;
		data[2]=9007199258869760L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_16() {
		long[] data = new long[8];
		data[0]=288249068388353024L;
		data[1]=538705922L;
		data[2]=9007199263083520L;
		// This word is the only one that separates this set from _tokenSet_18. It adds members in
		// the range 192 through 255, which the six-word _tokenSet_18 cannot hold.
		data[3]=1374389534720L;
		data[4]=0L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_17() {
		long[] data = new long[10];
		data[0]=1161374618754228224L;
		data[1]=18542168922849336L;
		data[2]=-9223372036854775747L;
		data[3]=-1324199027935046273L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_18() {
		long[] data = new long[6];
		data[0]=288249068388353024L;
		data[1]=538705922L;
		data[2]=9007199263083520L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_19() {
		long[] data = new long[6];
		data[0]=18691898999296L;
		data[1]=1152923772357967872L;
		data[2]=1879048192L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_20() {
		long[] data = new long[10];
		// _tokenSet_20, _tokenSet_21 and _tokenSet_25 are identical apart from data[3]. A change
		// to the shared words has to be repeated in all three, or the related rules will accept
		// different node types.
		data[0]=-5431876519626004888L;
		data[1]=-17453512814294977L;
		data[2]=-8169248249081757697L;
		data[3]=-1179977187227617921L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_21() {
		long[] data = new long[10];
		data[0]=-5431876519626004888L;
		data[1]=-17453512814294977L;
		data[2]=-8169248249081757697L;
		data[3]=-1179977187227626113L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_22() {
		long[] data = new long[10];
		data[0]=3755712989309709832L;
		data[1]=595035992484677690L;
		data[2]=-9214360454845969347L;
		data[3]=-1324074645678459393L;
		data[4]=104253215L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_23() {
		// Five words, covering token types 0 through 319. Every member lies below 128, because
		// data[2] through data[4] are zero.
		long[] data = new long[5];
		data[0]=2306054115446228992L;
		data[1]=17179869184L;
		data[2]=0L;
		data[3]=0L;
		data[4]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_24() {
		long[] data = new long[6];
		data[0]=21479555104L;
		// This word differs from _tokenSet_4's data[1] by bit 40 alone, so this set additionally
		// contains token type 104.
		data[1]=-9187342105964445695L;
		data[2]=277077181870082L;
		data[3]=0L;
		data[4]=0L;
		data[5]=0L;
		return data;
	}
	private static final long[] mk_tokenSet_25() {
		long[] data = new long[10];
		data[0]=-5431876519626004888L;
		data[1]=-17453512814294977L;
		data[2]=-8169248249081757697L;
		data[3]=-1179977049788647553L;
		data[4]=103809311L;
		data[5]=0L;
		data[6]=0L;
		data[7]=0L;
		data[8]=0L;
		data[9]=0L;
		return data;
	}
}
