package ro.evvono.pssdt.parser;

import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;
import antlr.collections.impl.BitSet;

import java.math.BigInteger;
import java.util.List;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.Determinant;
import ro.evvono.pssdt.model.reflection.RfBlock;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfField;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.elaboration.ActionInstance;
import ro.evvono.pssdt.model.reflection.elaboration.ActivityDescriptor;
import ro.evvono.pssdt.model.reflection.elaboration.Expression;
import ro.evvono.pssdt.model.reflection.elaboration.NestedBlockContext;
import ro.evvono.pssdt.model.reflection.elaboration.Solver;
import ro.evvono.pssdt.model.reflection.elaboration.util.RfFieldWrapper;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

public class ModelWalker extends TreeParser implements ModelWalkerTokenTypes {
	private ParserPath parserPath;

	private RfDefElement currentScopeLayer;

	private Determinant determinant;

	/**
	 * Descriptors are built only while this is set. Otherwise the walk only checks the tree shape
	 * and moves the scope layer.
	 */
	private boolean isCompile;

	private Solver solver;

	/**
	 * Resolves symbol parameters to the action handles bound at the current symbol call.
	 */
	private NestedBlockContext symbolCallContext;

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
			case 29:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,29);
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
							
							activityDescriptor = new ActivityDescriptor.TraversalDescriptor(this.solver, actionInstance, rfActionHandle, null, constraintNode, label, lineInfo.line, parserPath);
						}
					} catch (Exception ex) {
						userExceptionHandler(ex);
					}
				}
				
				break;
			}
			case 40:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,40);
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
				case 13:
				case 25:
				case 36:
				case 43:
				case 49:
				case 50:
				case 51:
				case 52:
				case 60:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 93:
				case 96:
				case 109:
				case 110:
				case 111:
				case 112:
				case 118:
				case 128:
				case 130:
				case 131:
				case 132:
				case 133:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 200:
				case 202:
				case 204:
				case 207:
				case 208:
				case 209:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 247:
				case 248:
				case 250:
				case 251:
				case 253:
				case 254:
				case 255:
				case 256:
				case 257:
				case 258:
				case 259:
				case 260:
				case 264:
				case 276:
				case 277:
				case 281:
				case 282:
				{
					break;
				}
				case 249:
				{
					AST vdeclRoot = _t;
					vdeclNode = _t==ASTNULL ? null : _t;
					match(_t,249);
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
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 232:
				{
					AST indexRoot = _t;
					match(_t,232);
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
			case 44:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,44);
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
				case 3:
				{
					break;
				}
				case 31:
				{
					match(_t,31);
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
			case 58:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,58);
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
					if (_t.getType()!=26 && _t.getType()!=211) break;
					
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
					case 26:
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
						
						match(_t,26);
						_t = _t.getNextSibling();
						break;
					}
					case 211:
					{
						// At least one range is required. If rangeCount stays zero, no viable
						// alternative is reported instead of adding a branch with an empty range
						// set.
						int rangeCount=0;
						while (true) {
							if (_t==null) _t=ASTNULL;
							if (_t.getType()!=211) break;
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
								if(branchNode!=null && branchNode.getType()==148) {
									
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
			case 65:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,65);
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
				case 3:
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 113:
				case 114:
				case 115:
				case 116:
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
			case 82:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,82);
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
				case 3:
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 113:
				case 114:
				case 115:
				case 116:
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
			case 83:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,83);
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
					case 10:
					case 21:
					case 29:
					case 40:
					case 44:
					case 58:
					case 65:
					case 82:
					case 83:
					case 84:
					case 93:
					case 138:
					case 139:
					case 142:
					case 144:
					case 145:
					case 146:
					case 147:
					case 148:
					case 149:
					case 150:
					case 181:
					case 232:
					{
						break;
					}
					case 230:
					{
						AST guardRoot = _t;
						match(_t,230);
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
					case 10:
					case 21:
					case 29:
					case 40:
					case 44:
					case 58:
					case 65:
					case 82:
					case 83:
					case 84:
					case 93:
					case 138:
					case 139:
					case 142:
					case 144:
					case 145:
					case 146:
					case 147:
					case 148:
					case 149:
					case 150:
					case 181:
					{
						break;
					}
					case 232:
					{
						AST weightRoot = _t;
						match(_t,232);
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
								if(branchNode!=null && branchNode.getType()==148) {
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
			case 84:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,84);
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
			case 93:
			{
				AST stmtRoot = _t;
				match(_t,93);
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
			case 144:
			{
				AST stmtRoot = _t;
				match(_t,144);
				_t = _t.getFirstChild();
				activity_stmt_block(_t);
				_t = _retTree;
				_t = stmtRoot;
				_t = _t.getNextSibling();
				break;
			}
			case 146:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,146);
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
				case 3:
				{
					break;
				}
				case 13:
				case 25:
				case 36:
				case 43:
				case 49:
				case 50:
				case 51:
				case 52:
				case 60:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 93:
				case 96:
				case 109:
				case 110:
				case 111:
				case 112:
				case 118:
				case 128:
				case 130:
				case 131:
				case 132:
				case 133:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 200:
				case 202:
				case 204:
				case 207:
				case 208:
				case 209:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 247:
				case 248:
				case 250:
				case 251:
				case 253:
				case 254:
				case 255:
				case 256:
				case 257:
				case 258:
				case 259:
				case 260:
				case 264:
				case 276:
				case 277:
				case 281:
				case 282:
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
			case 147:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,147);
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
				case 13:
				case 25:
				case 36:
				case 43:
				case 49:
				case 50:
				case 51:
				case 52:
				case 60:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 93:
				case 96:
				case 109:
				case 110:
				case 111:
				case 112:
				case 118:
				case 128:
				case 130:
				case 131:
				case 132:
				case 133:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 200:
				case 202:
				case 204:
				case 207:
				case 208:
				case 209:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 247:
				case 248:
				case 250:
				case 251:
				case 253:
				case 254:
				case 255:
				case 256:
				case 257:
				case 258:
				case 259:
				case 260:
				case 264:
				case 276:
				case 277:
				case 281:
				case 282:
				{
					break;
				}
				case 249:
				{
					AST vdeclRoot = _t;
					match(_t,249);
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
			case 148:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,148);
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
				case 13:
				case 25:
				case 36:
				case 43:
				case 49:
				case 50:
				case 51:
				case 52:
				case 60:
				case 67:
				case 68:
				case 69:
				case 80:
				case 81:
				case 93:
				case 96:
				case 109:
				case 110:
				case 111:
				case 112:
				case 118:
				case 128:
				case 130:
				case 131:
				case 132:
				case 133:
				case 191:
				case 192:
				case 193:
				case 194:
				case 195:
				case 196:
				case 197:
				case 198:
				case 200:
				case 202:
				case 204:
				case 207:
				case 208:
				case 209:
				case 239:
				case 240:
				case 241:
				case 242:
				case 243:
				case 244:
				case 247:
				case 248:
				case 250:
				case 251:
				case 253:
				case 254:
				case 255:
				case 256:
				case 257:
				case 258:
				case 259:
				case 260:
				case 264:
				case 276:
				case 277:
				case 281:
				case 282:
				{
					break;
				}
				case 249:
				{
					AST vdeclRoot = _t;
					match(_t,249);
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
				case 10:
				case 21:
				case 29:
				case 40:
				case 44:
				case 58:
				case 65:
				case 82:
				case 83:
				case 84:
				case 93:
				case 138:
				case 139:
				case 142:
				case 144:
				case 145:
				case 146:
				case 147:
				case 148:
				case 149:
				case 150:
				case 181:
				{
					break;
				}
				case 143:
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
			case 149:
			{
				AST stmtRoot = _t;
				AST scopeLayer = _t==ASTNULL ? null : _t;
				match(_t,149);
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
				case 3:
				case 9:
				case 26:
				case 27:
				case 40:
				case 44:
				case 87:
				case 100:
				case 105:
				case 156:
				case 157:
				case 158:
				{
					break;
				}
				case 232:
				{
					AST itemRoot = _t;
					match(_t,232);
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
			case 181:
			{
				AST stmtRoot = _t;
				match(_t,181);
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
}
