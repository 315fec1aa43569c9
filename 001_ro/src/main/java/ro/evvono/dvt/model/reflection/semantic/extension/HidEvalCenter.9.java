package ro.evvono.dvt.model.reflection.semantic.extension;
import java.math.BigInteger;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.csp.constraints.AbstractConstraint;
import ro.evvono.dvt.csp.solver.Model;
import ro.evvono.dvt.csp.variables.BoolVariable;
import ro.evvono.dvt.csp.variables.IntVariable;
import ro.evvono.dvt.csp.variables.Variable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XEvalScope;
import ro.evvono.dvt.interpreter.XForeachEvalScope;
import ro.evvono.dvt.interpreter.XForeverEvalScope;
import ro.evvono.dvt.interpreter.XFrameBlockEvalScope;
import ro.evvono.dvt.interpreter.XSelectProxy;
import ro.evvono.dvt.interpreter.XSeqBlockEvalScope;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.constraints.XCModel;
import ro.evvono.dvt.interpreter.constraints.XCValue;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.optimized.collections.fast.IdentityHSet;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.LazyString;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Single shared instance, also used as the factory for statements created during evaluation.
 */
public enum HidEvalCenter {
	INSTANCE;

	private static final BitVectorContext defaultContext;

	/** Identifies the declaration from which an initial value can be computed */
	public static interface IInitialValueDeclarationStatement extends IDeclarationStatement {
		/**
		 * Gives a copy of the declaration for output.
		 */
		public IInitialValueDeclarationStatement createOutputCopy();
	}

	/** foreach(a[i]) stmt; foreach (a.b.c[i][j]) stmt; foreach (a[i]) continue statement
	 *	foreach (a.b[i]) break statement lhvalue=a.b[i], rhvalue= statement;
	 */
	public static class ForeachLoopStatement extends BlockStatement implements IHotSwapElement {

		 private static final long serialVersionUID = 1L;

		 private BitVectorContext bvContext;
		 private ParserPath parserPath;

		 private ForeachLoopStatement(IRfNamedElement blockNamedElement, int operatorType,
				 ParserPath parserPath, int offset, int virtualOffset, int line,
					 IHidObject lhValue, IHidObject rhValue, boolean isCaseSensitive) {
			 super(blockNamedElement, operatorType, IHidOperatorConstants.OperatorKind.BINARY_OPERATOR,
			    	 "foreach_loop_statement", offset, virtualOffset, line, isCaseSensitive);
			 addLHValue(lhValue, false);
			 addRHValue(rhValue, false);
			 bvContext = BitVectorContext.forElement(blockNamedElement, false);
			 this.parserPath = parserPath;
		 }

		 @Override
		 public void setNamedElement(IRfNamedElement rfNamedElement) {
			 super.setNamedElement(rfNamedElement);

			 /** Correct the block named element in the body since the constructor pattern does not provide it */
			 bvContext = BitVectorContext.forElement(rfNamedElement, false);
			 ListContainer<IHidObject> rhvalues = getRHValues();
			 // The element is handed down to a nested foreach only when that statement has no
			 // element of its own and this is a foreach constraint statement.
			 if (rhvalues instanceof ForeachLoopStatement) {
				 ForeachLoopStatement stmt = ((ForeachLoopStatement)rhvalues);
				 if (stmt.getNamedElement() != null) {
					 return;
				 }
				 if (getOperatorType() != IHidOperatorConstants.OperatorType.FOREACH_LOOP_CONSTRAINT_STATEMENT.id) {
					 return;
				 }
				 stmt.setNamedElement(rfNamedElement);
			 }
		 }

		 private IHidObject getFirstRHValue() {
			 ListContainer<IHidObject> rhValues = getRHValues();
			 if (rhValues==null || rhValues.isEmpty()) {
				 return null;
			 }
			 return rhValues.get(0);
		 }

		 private List<IHidObject> getSelectIndexList() {
			 IHidObject lhsObj = getLHValue();
			 if (!(lhsObj instanceof HidAccess)) {
				 return null;
			 }
			 HidAccess ha = (HidAccess)lhsObj;
			 ListContainer<IHidObject> lco = ha.getSelectsContainer();
			 if (lco == null) {
				 return null;
			 }
			 if (lco.isEmpty()) {
				 return null;
			 }
			 // Only the last select holds the loop indexes. A variadic operator means several
			 // indexes, as in a[i][j]; anything else is a single index.
			 IHidObject last = lco.get(lco.size()-1);
			 if (last instanceof HidOperator) {
				 if (IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR != ((HidOperator)last).getOperatorKind()) {
					 return null;
				 }
				 @SuppressWarnings("unchecked")
				List<IHidObject> select = OptimizedUtils.listContainerCreate(((HidOperator)last).getRHValues(), true);
				 /** the select indexes are kept in reverse order */
				 Collections.reverse(select);
				 return select;
			 }
			 return OptimizedUtils.toList(last, true);
		 }

		 private IELParamValue evaluateLHAccess(IHidEvaluator evaluator, BitVectorContext context,
				 IHidEvaluationGuardian guardian) {
			 IHidObject lhsObj = getLHValue();
			 if (!(lhsObj instanceof HidAccess)) {
				 return null;
			 }
			 HidAccess ha = (HidAccess)lhsObj;
			 ListContainer<IHidObject> lco = ha.getSelectsContainer();
			 if (lco == null) {
				 return null;
			 }
			 if (lco.isEmpty()) {
				 return null;
			 }
			 IHidObject selectsOwner = ha.getAccessedHidObject();
			 IELParamValue lValue = ELUtils.evaluateHidObject(selectsOwner, evaluator,
					 BitVectorContext.forElement(context!=null ? context.getScopeElement() : null, true), guardian.copy());
			 lValue = XUtils.getSelectProxy(lValue);
			 if (ELUtils.isEmptyParamValue(lValue)) {
				 // An owner that evaluates to nothing is an error. A null return from this method
				 // only means the left side is not an indexed access.
				 throw new UnknownHidObjectEvaluationException(selectsOwner);
			 }
			 return lValue;
		 }

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian,	IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);

			if (scope instanceof XForeachEvalScope) {
				((XForeachEvalScope)scope).setBody(getFirstRHValue());
			}
		}

		 @Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			 ListContainer<IHidObject> rhValues = getRHValues();
			 // A loop without a body is ILLEGAL, while a left side that is not an indexed access
			 // yields EMPTY.
			 if (rhValues == null || rhValues.isEmpty()) {
				 return ELParamValueScope.ILLEGAL;
			 }

			IELParamValue lValue = null;
			guardian.checkBuildCanceled();
			lValue = evaluateLHAccess(evaluator, context, guardian);
			if (lValue == null) {
				return ELParamValueScope.EMPTY;
			}
			/**	Local members need an enclosed value holder **/
			IHidEvaluator childEvaluator = evaluator;
			// Only the interpreter gets an enclosed holder, and only when the block declares local
			// members, so locals do not leak into the outer holder.
			if (childEvaluator.isInterpreter() && hasLocalMembers()) {
				 childEvaluator = childEvaluator.createEnclosedValueHolder(blockNamedElement);
			}

			List<IHidObject> indexList = getSelectIndexList();

			XEvalScope lastScope = new XForeachEvalScope(blockNamedElement, this, childEvaluator, bvContext,
					guardian, getFirstRHValue(),	lValue, indexList);
			guardian.startEvalScope(lastScope);

			ELParamValueScope valueScope = lastScope.evaluate(guardian.getActiveThread());
			return valueScope;
		}

		@Override
		public XCValue collectConstraints(XCModel targetModel, XCModel.VariableName expectedName,
				IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			try {
				ListContainer<IHidObject> rhValues = getRHValues();
				if (rhValues == null || rhValues.isEmpty()) {
					return null;
				}

				IELParamValue lValue = null;
				lValue = evaluateLHAccess(evaluator, context, guardian);
				if (lValue == null) {
					return null;
				}
				List<IHidObject> indexList = getSelectIndexList();
				if (indexList == null) {
					return null;
				}
				// The name of the first select index is used as the loop variable name. This
				// expects that index to be a Hid.
				String lValueName = ((Hid)indexList.get(0)).getName();
				if (lValue instanceof XArrayValueHolder) {
					XArrayValueHolder array = (XArrayValueHolder)lValue;
					final int arraySize = array.getSize2();
					boolean isLValueRegistered = targetModel.isRegistered(array);
					// An empty array that the model does not know about gives no constraint at
					// all. An empty but registered array is treated as dynamic and expanded later.
					if (arraySize == 0 && !isLValueRegistered) {
						return null;
					}
					if (arraySize > 0) {
						XCModel.VariableName arrayName;
						if (isLValueRegistered) {
							arrayName = targetModel.lookupName(array, false, guardian.getFactory());
						} else {
							arrayName = new XCModel.VariableName();
						}
						XCValue cvalue = collectArrayElementConstraints(targetModel, arrayName, lValueName, array, rhValues, context, evaluator, guardian);
						if (cvalue != null) {
							// Turns the conjunction of all element results into a boolean: the
							// loop holds when that conjunction differs from the 32-bit constant 0.
							cvalue.setVariable(cvalue.getVariable().ne(targetModel.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
						}
						return cvalue;
					} else {
						/** Dynamic array: the element constraints are expanded
						 *  once the array size is known, and tied to a controlling variable.
						 */
						final XCValue sizeCValue = targetModel.getArraySize(array, guardian);
						// The root variable is created before the size is known so a result can be
						// returned now; the expander later posts "elements == rootVar" on it.
						final IntVariable rootVar = targetModel.boolVar(null);
						targetModel.addForeachExpander(new Model.IForeachExpander() {
							@Override
							public void expand() {
								try {
									targetModel.evaluateInstantiated(guardian);
									// Throws if the computed size does not fit in an int; the
									// catch below logs the error and leaves rootVar unconstrained.
									int evaluatedArraySize = getVariable().value().intValueExact();
									if (guardian.getFactory().isLinterStaticAnalysis()) {
										guardian.logWarning("Computed array size "+getVariable().getName()+" is "+evaluatedArraySize+" (id:0015)");
									}

									XCModel.VariableName arrayName = targetModel.lookupName(array, true, guardian.getFactory());
									if (arrayName == null) {
										guardian.logError("Fail to determine the variable name (id: 0052)");
										return;
									}
									XCValue elementsCValue = collectArrayElementConstraints(targetModel, arrayName, lValueName, array, rhValues, context, evaluator, guardian);
									if (elementsCValue == null) {
										return;
									}
									// Ties the expanded element constraints to the root variable
									// returned earlier. If no element yields a constraint, rootVar
									// stays free.
									AbstractConstraint posted = elementsCValue.getVariable().eq(rootVar).post();
									XCModel.Text text = new XCModel.Text(LazyString.create(() -> HidUtils.toConstraintString(ForeachLoopStatement.this)),
											ForeachLoopStatement.this.getLine(), ForeachLoopStatement.this.getParserPath());
									targetModel.addConstraintText(posted, text);
								} catch (Exception e) {
									DVTLogger.INSTANCE.logError(e);
								}
							}

							// Without a size value from the model, falls back to a 32-bit constant
							// built from the size captured when the expander was created.
							public Variable getVariable() {
								if (sizeCValue == null) {
									return targetModel.getCachedConstant(true, 32, BigInteger.valueOf(arraySize));
								}
								if (arraySize > 0) {
									return targetModel.getCachedConstant(true, 32, BigInteger.valueOf(arraySize));
								}
								return sizeCValue.getVariable();
							}

						});
						// The root variable is returned as a placeholder until the expander runs.
						return targetModel.wrapVariable(rootVar, true, this);
					}
				}
				final int bitLength = ((VlogBitVector)lValue.getBitVector()).computeRangeLength();
				XCValue cvalue = collectIndexedConstraints(targetModel, expectedName, lValue, lValueName, bitLength, rhValues, context, evaluator, guardian);
				if (cvalue != null) {
					cvalue.setVariable(cvalue.getVariable().ne(targetModel.getCachedConstant(true, 32, BigInteger.ZERO)).reify());
				}
				return cvalue;
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return null;
		}

		private XCValue collectArrayElementConstraints(final XCModel targetModel, XCModel.VariableName arrayName,
				String lValueName, final XArrayValueHolder array, ListContainer<IHidObject> rhValues, BitVectorContext context,
				IHidEvaluator evaluator, final IHidEvaluationGuardian guardian) {
			// Single-slot holder so the lambda can carry the running conjunction from one element
			// to the next.
			final XCValue[] cvalueRef = new XCValue[1];
			array.forEach((key, value) -> {
			        // Element names use decimal keys, so key 3 becomes "[3]" under the array name.
			        String index = DVTStringUtil.concat("[", key.toRadixString(10), "]");
			        XCModel.VariableName varName = arrayName.child(index);
			        value.setElement(array.getItemField(index));
			        /** Bind each array element to its constraint variables */
			        targetModel.bindName(value, varName, guardian.getFactory());
			        cvalueRef[0] = collectStatementConstraints(targetModel, arrayName, cvalueRef[0],
			        		lValueName, key, rhValues, context, evaluator, guardian);
			        return true;
			    });
			return cvalueRef[0];
		}

		private XCValue collectIndexedConstraints(final XCModel targetModel, XCModel.VariableName arrayName,
				IELParamValue arrayValue,
				String lValueName, final int bitLength, ListContainer<IHidObject> rhValues, BitVectorContext context,
				IHidEvaluator evaluator, final IHidEvaluationGuardian guardian) {
			XCValue cvalue = null;
			// One name per bit. A value 8 bits wide binds "[0]" to "[7]", each to a select of that
			// bit.
			for (int i=0; i<bitLength; i++) {
				IELParamValue bitIndexValue = ELParamValues.ParamValueNumber.bitVectorVariables(VlogBitVector.ofInt(i));
				XCModel.VariableName varName = arrayName.child(DVTStringUtil.concat("[", i, "]"));

				/** Bind each selected bit of the value to its indexed name */
				XValueHolder variables = XValueHolderFactory.create(arrayValue,
						new XSelectProxy(arrayValue, new XComputedSelect(null, bitIndexValue), context, guardian),
						false, true, LanguageKind.VLOG);

				targetModel.bindName(variables, varName, guardian.getFactory());

				cvalue = collectStatementConstraints(targetModel, arrayName, cvalue,
						lValueName, bitIndexValue, rhValues, context, evaluator, guardian);
			}
			return cvalue;
		}

		private XCValue collectStatementConstraints(
				XCModel targetModel, XCModel.VariableName arrayName, XCValue cvalue,
				String lValueName,
				IELParamValue key, ListContainer<IHidObject> rhValues, BitVectorContext context,
				IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
			boolean isPlaceholder = false;
			IntVariable zero = targetModel.getCachedConstant(true, 32, BigInteger.ZERO);

			/** Bind the loop index name to the current key */
			IHidEvaluator proxyHolder = new XValueHolder.XForIndexHolder((XValueHolder)evaluator, lValueName, key);

			for (IHidObject statement : rhValues) {
				// Each statement gets its own guardian copy.
				XCValue result = statement.collectConstraints(targetModel, arrayName, proxyHolder, context, guardian.copy());

				if (result == null) {
					continue;
				}
				// The placeholder flag is sticky: once any statement result is a placeholder,
				// every later conjunction is marked as one.
				isPlaceholder |= result.isPlaceholder();
				IntVariable rValue = result.getVariable();
				/** A non-boolean result holds when it differs from 0 */
				if (!(rValue instanceof BoolVariable)) {
					BoolVariable b = rValue.ne(zero).reify();
					result.setVariable(b);
					rValue = b;
				}
				/** In the resulting constraint, the original statement is relevant */
				result.setOperator((IHidOperator)statement);
				/** Take the conjunction with previous assertions */
				cvalue = (cvalue==null) ? result : targetModel.wrapVariable(cvalue.getVariable().and(rValue), isPlaceholder, this);
			}
			return cvalue;
		}


		@Override
		public ParserPath getParserPath() {
			return parserPath;
		}

		@Override
		public String toConstraintString() {
			return lhValue!=null && rhValues!=null ?
					DVTStringUtil.concat("foreach (", lhValue, ") ", rhValues):toString();
		}

	}

	/** forever statement  */
	public static class ForeverLoopStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private final BitVectorContext bvContext;

		private ForeverLoopStatement(IRfNamedElement blockNamedElement,
				int offset, int virtualOffset, int line,
				IHidObject rhValue,	boolean isCaseSensitive) {
			super(blockNamedElement, IHidOperatorConstants.OperatorType.FOREVER_LOOP_STATEMENT.id,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
					"forever_loop_statement", offset, virtualOffset, line, isCaseSensitive);
			addRHValue(rhValue, false);
			bvContext = BitVectorContext.forElement(blockNamedElement, false);
		}

		private IHidObject getBodyStatement() {
			ListContainer<IHidObject> rhvalues = getRHValues();
			// A body exists only when there is exactly one right-hand value.
			if (rhvalues==null || (rhvalues.size()!=1)) {
				return null;
			}
			return rhvalues.get(0);
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian,	IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			guardian.checkBuildCanceled();

			hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);

			if (scope instanceof XForeverEvalScope) {
				((XForeverEvalScope)scope).setBody(getBodyStatement());
			}
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			IHidEvaluator holderToUse = evaluator;
			IHidObject body = getBodyStatement();
			if (holderToUse.isInterpreter() && hasLocalMembers()) {
				// With local members, the body is wrapped in a sequential block so the locals get
				// a scope of their own.
				body = HidEvalCenter.INSTANCE.createStatement(blockNamedElement,
						IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
						offset, getVirtualOffset(), line, isCaseSensitive, body);
			}
			// The scope is popped in finally so the holder's scope stack stays balanced even when
			// evaluation throws.
			holderToUse.pushScope(getNamedElement());
			try {
				XEvalScope lastScope = new XForeverEvalScope(blockNamedElement, this,
						holderToUse, bvContext, guardian, body);
				guardian.startEvalScope(lastScope);
				return lastScope.evaluate(guardian.getActiveThread());
			} finally {
				holderToUse.popScope();
			}
		}
	}

	public static class ForkJoinStatement extends BlockStatement implements IHotSwapElement {

		private static final long serialVersionUID = 1L;
		private ParserPath parserPath;

		/** Statement closing the block: join, join_any or join_none. */
	    private IHidObject endStatement;

	    private ForkJoinStatement(int operatorType, String instruction, IRfNamedElement blockNamedElement,
				ParserPath parserPath, int offset, int virtualOffset, int line,
				IHidObject rhValue, boolean isCaseSensitive) {
			super(blockNamedElement, operatorType,
					IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR,
					instruction, offset, virtualOffset, line, isCaseSensitive);

			addRHValue(rhValue, false);
			this.parserPath = parserPath;

			// Needs a non-null element with a declaration. The end statement is placed just before
			// the block end. An end offset of 120 with "join_any" (8 characters) gives offset 112.
			IRfDefElement declBlock = blockNamedElement.getDeclaration();
			if (operatorType == IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id) {
				endStatement = new ForkJoinEndStatement(blockNamedElement, null,
						IHidOperatorConstants.OperatorType.FORK_JOIN_NONE_STATEMENT.id,
						"join_none",
						declBlock.getEndOffset()-"join_none".length(),
						declBlock.getStartVirtualOffset(), declBlock.getEndLine());
			}
			else if (operatorType == IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id) {
				endStatement = new ForkJoinEndStatement(blockNamedElement, null,
						IHidOperatorConstants.OperatorType.FORK_JOIN_ANY_STATEMENT.id,
						"join_any",
						declBlock.getEndOffset()-"join_any".length(),
						declBlock.getStartVirtualOffset(), declBlock.getEndLine());
			}
			else {
				endStatement = new ForkJoinEndStatement(blockNamedElement, null,
						IHidOperatorConstants.OperatorType.FORK_JOIN_STATEMENT.id,
						"join",
						declBlock.getEndOffset()-"join".length(),
						declBlock.getStartVirtualOffset(), declBlock.getEndLine());
			}
		}

		@Override
		public void hotSwap(IHidEvaluationGuardian guardian,	IHidEvaluator evaluator, XEvalScope scope, BitVectorContext context) {
			if (!(scope instanceof XFrameBlockEvalScope)) {
				return;
			}
			List<IHidObject> newStatements = hotSwapHids(blockNamedElement, this, guardian, evaluator, scope);
			if (!(newStatements.get(0) instanceof ForkJoinStatement)) {
				return;
			}

			/** Point the frame scope at the forked statement with the same process number */
			if (!(((XFrameBlockEvalScope)scope).getObjectList() instanceof SeqBlockStatement)) {
				return;
			}
			SeqBlockStatement record = (SeqBlockStatement)((XFrameBlockEvalScope)scope).getObjectList();

			// -1 means the record is not a forked process, so there is nothing to remap.
			int index = record.getForkProcessNumber();

			if (index==-1) {
				return;
			}
			ListContainer<IHidObject> rhValues1 = getRHValues();
			if (rhValues1.size()!=1 || !(rhValues1.get(0) instanceof ForkJoinStatement)) {
				return;
			}
			ForkJoinStatement fjs = (ForkJoinStatement)rhValues1.get(0);
			ListContainer<IHidObject> forks = fjs.getRHValues();
			if (forks.size()!=1 || !(forks.get(0) instanceof SeqBlockStatement)) {
				return;
			}
			SeqBlockStatement fork = (SeqBlockStatement)forks.get(0);
			// The process number is the statement position inside the fork block, so it must be
			// within the new block's statements.
			if (index>=fork.rhValues.size()) {
				return;
			}
			((XFrameBlockEvalScope)scope).setObjectList(fork.rhValues.get(index));
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			guardian.checkBuildCanceled();

			ListContainer<IHidObject> rhValues1 = getRHValues();
			if (rhValues1 == null || (rhValues1.size()!=1)) {
				return ELParamValueScope.EMPTY;
			}
			// Static lint analysis starts no threads for fork blocks.
			if (guardian.isLinterStaticAnalysisMode()) {
				return ELParamValueScope.EMPTY;
			}
			IHidObject seqBlock = rhValues1.get(0);
			// Threads are compared by identity.
			Set<XThread> forkSet = new IdentityHSet<>(16);

			// The parent thread is captured before any forked thread is started. The join scope is
			// evaluated on it.
			XThread forkedFrom = guardian.getActiveThread();

			IHidEvaluator parent = evaluator;

			/** Create the threads for the forked block */
			if (seqBlock instanceof SeqBlockStatement) {
				ListContainer<IHidObject> statements = ((SeqBlockStatement)seqBlock).getRHValues();
				if (statements!=null) {
					if (parent.isInterpreter() && hasLocalMembers()) {
						parent = parent.createEnclosedValueHolder(blockNamedElement);
					}

					String threadName = XUtils.getElementName(blockNamedElement);
					boolean isCaseSensitive = blockNamedElement!=null && LanguageKind.VLOG == blockNamedElement.getLanguageKind();

					// Statements are visited last to first. Each process number is still the
					// statement's own position, declarations included, which matches the lookup
					// done in hotSwap.
					for (int i=statements.size()-1; i>=0; i--) {
						IHidObject hidObj = statements.get(i);
						/** Initial values are evaluated into the process holder */
						if (hidObj instanceof IInitialValueDeclarationStatement) {
							IInitialValueDeclarationStatement stmt = (IInitialValueDeclarationStatement)hidObj;
							ELUtils.evaluateHidObject(stmt, parent, context, guardian);
							continue;
						}
						if (hidObj instanceof DeclarationStatement) {
							continue;
						}
						SeqBlockStatement seq1;
						if (hidObj instanceof SeqBlockStatement) {
							seq1 = (SeqBlockStatement)hidObj;
						}
						else {
							// A single statement is wrapped in a sequential block so that every
							// forked process carries a process number.
							seq1 = (SeqBlockStatement)INSTANCE.createStatement(blockNamedElement,
									IHidOperatorConstants.OperatorType.SEQ_BLOCK_STATEMENT.id,
									offset, getVirtualOffset(), line,
									isCaseSensitive, hidObj);
						}
						seq1.setForkProcessNumber(i);
						XThread started = guardian.callbackStartThread(this, threadName, seq1, parent, parserPath,
								"forked", XThreadDefinition.ThreadKind.FORKED);
						forkSet.add(started);
					}
				}
			}

			ForkJoinEndStatement fek = (ForkJoinEndStatement)endStatement;
			/** The end statement carries the set of started threads */
			endStatement = new ForkJoinEndStatement(fek.blockNamedElement, forkSet,
					fek.operatorType, fek.operatorText, fek.offset, fek.virtualOffset, fek.line);

			XSeqBlockEvalScope lastScope = new XSeqBlockEvalScope(this, parent, context, guardian, endStatement);
			// The sequential scope waits on the end statement, which carries the started threads.
			lastScope.setEvalAssert(true);
			guardian.startEvalScope(lastScope);

			return lastScope.evaluate(forkedFrom);
		}
	}
}
