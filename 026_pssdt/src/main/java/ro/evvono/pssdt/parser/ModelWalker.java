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
	private ParserPath parserPath;
	private int fileIndex;
	private RfDefElement currentScopeLayer;
	private Determinant determinant;
	private boolean isCompile;
	private Solver solver;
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
			if (_t.getType() == 183) {
				AST _fc = _t.getFirstChild();
				if (_fc != null && _fc.getType() == 201) {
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

		AST reparse_template_instance_AST_in = (_t == ASTNULL) ? null : (AST) _t;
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
				case 5: {
					action_declaration(_t);
					_t = _retTree;
					break;
				}
				case 152:
				case 153:
				case 154:
				case 155: {
					extend_stmt(_t);
					_t = _retTree;
					break;
				}
				case 129: {
					struct_declaration(_t);
					_t = _retTree;
					break;
				}
				case 19: {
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

		AST action_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;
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
			ac = _t == ASTNULL ? null : (AST) _t;
			match(_t, 5);
			_t = _t.getFirstChild();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 4: {
					match(_t, 4);
					_t = _t.getNextSibling();
					break;
				}
				// These types are lookahead for the identifier when the optional leading token is
				// absent. Anything else is a syntax error.
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			id = _t == ASTNULL ? null : (AST) _t;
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
				case 214: {
					template_param_decl_list(_t);
					_t = _retTree;
					break;
				}
				// These types may follow when no template parameter list is present. 249 is among
				// them because a super spec may come next.
				case 3:
				case 6:
				case 21:
				case 22:
				case 63:
				case 94:
				case 121:
				case 127:
				case 134:
				case 135:
				case 136:
				case 137:
				case 139:
				case 141:
				case 150:
				case 159:
				case 160:
				case 161:
				case 186:
				case 187:
				case 249: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 249: {
					super_spec(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 6:
				case 21:
				case 22:
				case 63:
				case 94:
				case 121:
				case 127:
				case 134:
				case 135:
				case 136:
				case 137:
				case 139:
				case 141:
				case 150:
				case 159:
				case 160:
				case 161:
				case 186:
				case 187: {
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

		AST struct_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;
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
			st = _t == ASTNULL ? null : (AST) _t;
			match(_t, 129);
			_t = _t.getFirstChild();
			struct_kind(_t);
			_t = _retTree;
			id = _t == ASTNULL ? null : (AST) _t;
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
				case 214: {
					template_param_decl_list(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 21:
				case 22:
				case 99:
				case 122:
				case 127:
				case 134:
				case 135:
				case 141:
				case 159:
				case 160:
				case 161:
				case 174:
				case 175:
				case 186:
				case 187:
				case 249: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 249: {
					super_spec(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 21:
				case 22:
				case 99:
				case 122:
				case 127:
				case 134:
				case 135:
				case 141:
				case 159:
				case 160:
				case 161:
				case 174:
				case 175:
				case 186:
				case 187: {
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

		AST component_declaration_AST_in = (_t == ASTNULL) ? null : (AST) _t;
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
			cp = _t == ASTNULL ? null : (AST) _t;
			match(_t, 19);
			_t = _t.getFirstChild();

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 73: {
					match(_t, 73);
					_t = _t.getNextSibling();
					break;
				}
				case 13:
				case 25:
				case 43:
				case 50:
				case 51:
				case 52:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 109:
				case 110:
				case 111:
				case 112:
				case 276:
				case 277: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			id = _t == ASTNULL ? null : (AST) _t;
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
				case 214: {
					template_param_decl_list(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 5:
				case 10:
				case 19:
				case 22:
				case 32:
				case 34:
				case 63:
				case 64:
				case 66:
				case 99:
				case 119:
				case 120:
				case 127:
				case 129:
				case 134:
				case 140:
				case 141:
				case 152:
				case 153:
				case 154:
				case 155:
				case 159:
				case 160:
				case 161:
				case 170:
				case 171:
				case 172:
				case 173:
				case 174:
				case 175:
				case 185:
				case 249: {
					break;
				}
				default: {
					throw getNoViableAltException(_t);
				}
			}

			if (_t == null)
				_t = ASTNULL;
			switch (_t.getType()) {
				case 249: {
					super_spec(_t);
					_t = _retTree;
					break;
				}
				case 3:
				case 5:
				case 10:
				case 19:
				case 22:
				case 32:
				case 34:
				case 63:
				case 64:
				case 66:
				case 99:
				case 119:
				case 120:
				case 127:
				case 129:
				case 134:
				case 140:
				case 141:
				case 152:
				case 153:
				case 154:
				case 155:
				case 159:
				case 160:
				case 161:
				case 170:
				case 171:
				case 172:
				case 173:
				case 174:
				case 175:
				case 185: {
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

}
