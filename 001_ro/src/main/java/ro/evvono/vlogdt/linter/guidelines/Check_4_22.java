/*
 * Reports UVM register API calls whose status is never checked, in two passes over the project's
 * hid objects. The first pass records assert-expression bounds per file, the status variables
 * passed to `uvm_reg` methods such as write or read, and the variables assigned from
 * `uvm_reg::predict`. Each record is keyed by declaration and parser path. The second pass walks
 * every later use of those variables and marks a recorded call as checked when a following use
 * sits in an if/case/loop expression, in a call argument, or inside an assert. `reportUnchecked`
 * then emits a hit for each recorded call no use marked, and for bare predict calls that are
 * neither assigned nor checked.
 */
package ro.evvono.vlogdt.linter.guidelines;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrenceBounds;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * XVM.4.22 check implementation.
 * 
 */
@CheckVersion("16.1.31")
@CheckID("XVM.4.22")
@CheckName("XVM.4.22")
@CheckLabel(labels={RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.REGISTER, RuleLabel.RAL, RuleLabel.VERIFICATION})
@CheckTitle("Caller shall always check the status of UVM register layer API calls")
@CheckDescription("Status returned as an output argument of UVM register API calls (write, read, update, mirror, peek, poke) " +
		"and the return value of the predict function must be checked.\n" +
		"The 'status' argument and the return value of the predict function can be checked either in an if condition, " +
		"an assert condition or by using it as an argument for a function, after the API call.\n\n" +
		"Check supports pre-waiving."
		)
public class Check_4_22 extends OVMComplianceCheck 
{
	public Check_4_22(OVMProject project, OVMComplianceCategory category) 
	{
		super(project, category);
	}
	
	@Override
	public void onProjectLoaded(RfProject rfProject)
	{
		rfProject.lintTrackP2LInfo(1001);
	}
	
	// Passed to `getRHHids` when collecting the right-hand hids of an assignment that may hold a
	// predict call.
	private final EnumSet<HidFlatteningOption> flatteningOptions =
			EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS, HidFlatteningOption.IGNORE_SELECTS);
	// Calls count only when the called method's enclosing scope is a class with exactly this name,
	// so a method declared in another class is ignored even if it has the same name.
	private static final String UVM_REG_CLASS = "uvm_reg";
	// The `{0}` placeholder receives the hid path of the unchecked predict call.
	private static final String NOT_CHECKED_MESSAGE ="The return value of {0} is not checked!";
	
	// Entries are matched by exact name against called method names. "predict" is absent from the
	// default, so both predict paths run only when a user lists it.
	@CheckParameter(name="checkedMethods", defaultValue="mirror, peek, poke, read, update, write", type=CheckParameterType.CSL_STRING, required=CheckParameterRequired.OPTIONAL, description="Comma separated list of UVM register methods (mirror, peek, poke, predict, read, update, write) whose status must be checked.")
	private Set<String>checkedMethods;
	
	// When true, the first pass also fills `caseOccurrences` and `addOccurrence` spreads one check
	// over all calls grouped with the checked one.
	@CheckParameter(name="checkMultipleConditionalCalls", defaultValue="false", type=CheckParameterType.BOOLEAN, required=CheckParameterRequired.OPTIONAL, description="When true, multiple register API calls from different non-nested if/else or case branches can be checked once outside of the conditional block.")
	private boolean checkMultipleConditionalCalls;
	
	private static final Set<String> REGISTER_METHODS = new HashSet<String>();
	static
	{
		REGISTER_METHODS.add("update");
		REGISTER_METHODS.add("write");
		REGISTER_METHODS.add("read");
		REGISTER_METHODS.add("poke");
		REGISTER_METHODS.add("peek");
		REGISTER_METHODS.add("mirror");
	}
	
	
	/**
	 * First pass: collects assert bounds, predict calls and the status variables of register API calls.
	 *
	 */
	class FirstRunVisitor implements IHidVisitor<IHidObject>
	{
		/**
		 * Set by `setHolder` and read by every `visit`; null when the holder has no scope or the
		 * scope has no file.
		 */
		private RfFileDef currentFile;
		private RfNamedElement currentScope;
		/**
		 * Bounds of every assert-expression operator, per file; the second pass tests use
		 * positions against them.
		 */
		private Map<RfFileDef,Set<HidOccurrenceBounds>> assertBoundsByFile;
		/**
		 * Variables assigned from `uvm_reg::predict`, keyed by their declaration and then by the
		 * parser path of the file holding the assignment.
		 */
		private Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> outputArgOccurrences;
		/**
		 * Status variables passed to `uvm_reg` API calls, keyed by their declaration and then by
		 * the file's parser path. Each list holds one occurrence per recorded call.
		 */
		private Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> argumentOccurrences;
		/**
		 * Occurrences of predict calls that are the right side of an assignment.
		 * `checkPredictCall` skips these, since their result is tracked through
		 * `outputArgOccurrences` instead.
		 */
		private Map<ParserPath,Set<HidOccurrence>> predictOccurrences;
		/**
		 * Per file, per grouping block (a case statement or an else block), the latest status
		 * occurrence for each branch expression.
		 */
		private Map<ParserPath,Map<RfActionBlock,Map<String,HidOccurrence>>> caseOccurrences;
		
		public FirstRunVisitor()
		{
			assertBoundsByFile = new HashMap<RfFileDef,Set<HidOccurrenceBounds>>();
			outputArgOccurrences = new HashMap<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>>();
			argumentOccurrences = new HashMap<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>>();
			predictOccurrences = new HashMap<ParserPath,Set<HidOccurrence>>();
			caseOccurrences = new HashMap<ParserPath,Map<RfActionBlock,Map<String,HidOccurrence>>>();
		}
		
		/**
		 * Must be called before the holder's objects are visited, since `visit` reads
		 * `currentScope` and `currentFile` that this sets.
		 */
		@Override
		public void setHolder(IHidHolder holder) 
		{
			currentScope  = (RfNamedElement)(((RfHidHolder)holder).getScope());
			currentFile = (currentScope != null)?currentScope.getFile():null;
		}
		
		/**
		 * Pending if block and its expression with latest status occurrence. It persists across
		 * `visit` calls and holders, and is cleared by an else-if or after an else is handled.
		 */
		DVTPair<RfActionBlock, DVTPair<String, HidOccurrence>> ifPair = new DVTPair<>(null, null);

		/**
		 * Always returns true, so the traversal continues whatever is recorded.
		 */
		@Override
		public boolean visit(IHidObject object) 
		{
			// skip files waived for this check
			if (Check_4_22.this.isWaivedFile(currentFile))
				return true;
			// Everything recorded here is kept per file, so holders without a file are skipped.
			if (currentFile == null)
				return true;
				
			// Operators carry asserts and predict assignments; plain hids carry the other register
			// calls.
			if(HidUtils.isOperator(object))
			{
				HidOperator operator = (HidOperator)object;
				if(operator.hasOccurrence(HidQualifierCache.IS_ASSERT_EXPRESSION_QUALIFIER))
				{
					HidOperatorOccurrence occurrence = operator.getOccurrence();
					checkTimeout();
					// The set is put back after each add, so the first assert of a file creates
					// its entry.
					Set<HidOccurrenceBounds> bounds = assertBoundsByFile.get(currentFile);
					if(bounds == null)
						bounds = new HashSet<HidOccurrenceBounds>();
					bounds.add(occurrence.getBounds());
					assertBoundsByFile.put(currentFile, bounds);
				}
				else if(checkedMethods.contains("predict") && operator.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS))
				{
					Set<IHid> rhHids = operator.getRHHids(flatteningOptions);
					if(rhHids == null)
						return true;
					checkTimeout();
					RfHid predictCall = null;
					boolean found = false;
					// If several right-hand hids are `uvm_reg` predict calls, `predictCall` ends
					// as the last one in the set's iteration order.
					for(IHid rhHid : rhHids)
					{
						if(!(rhHid instanceof RfHid))
							continue;
						if(rhHid.getName().equals("predict") && rhHid.isMethodCall(false))
						{
							IRfNamedElement element = rhHid.getElement();
							if(element == null || !(element instanceof RfNamedElement))
								continue;
							
							IRfScopeElement scope = element.getEnclosingScope();
							if(scope == null)
								continue;
							
							if(!(scope instanceof RfClass) || !scope.getName().equals(UVM_REG_CLASS))
								continue;
							found = true;
							predictCall = (RfHid)rhHid;
						}
					}
					if(found)
					{
						// The left side is recorded only when it is a resolved hid lying inside
						// this operator's bounds. For example, `ok = r.predict(v)` records the
						// occurrence of `ok`.
						IHidObject lhValue = operator.getLHValue();
						if(HidUtils.isHid(lhValue) && HidUtils.isResolved(lhValue))
						{
							HidOccurrence occurrence = findOperatorOccurrence(operator, (Hid)lhValue);
							if (occurrence != null)
							{
								IRfNamedElement declaration = ((Hid)lhValue).getElement();
								Map<ParserPath,List<HidOccurrence>> hitsByFile = outputArgOccurrences.get(declaration);
								if(hitsByFile == null)
								{
									hitsByFile = new HashMap<ParserPath,List<HidOccurrence>>();
								}
								List<HidOccurrence> occurrences = hitsByFile.get(currentFile.getParserPath());
								if(occurrences == null)
								{
									occurrences = new ArrayList<HidOccurrence>();
								}
								occurrences.add(occurrence);
								hitsByFile.put(currentFile.getParserPath(), occurrences);
								outputArgOccurrences.put(declaration, hitsByFile);
							}
						}
					
						// Recorded even when the left side was not, so the second pass never
						// reports this predict call as a bare call.
						HidOccurrence occurrence = findOperatorOccurrence(operator, predictCall);
						if (occurrence != null)
						{
							Set<HidOccurrence> occurrences = predictOccurrences.get(currentFile.getParserPath());
							if(occurrences == null)
							{
								occurrences = new HashSet<HidOccurrence>();
							}
							occurrences.add(occurrence);
							predictOccurrences.put(currentFile.getParserPath(), occurrences);
						}
					}
				}
			}
			else if(HidUtils.isHid(object))
			{
				Hid hid = (Hid)object;
				// Predict is excluded here because it returns its result instead of filling a
				// status argument.
				if(!checkedMethods.contains(hid.getName()) || hid.getName().equals("predict"))
				{
					return true;
				}
				IRfNamedElement element = hid.getElement();
				if(element == null || !(element instanceof RfNamedElement))
					return true;
				
				RfNamedElement scope = ((RfNamedElement)element).getEnclosingScope();
				if(scope == null)
					return true;
				
				if(!(scope instanceof RfClass) || !scope.getName().equals(UVM_REG_CLASS))
					return true;
				
				// Only hids with accesses can be calls with argument lists.
				if(!hid.hasAccesses())
					return true;
				checkTimeout();
				for(HidAccess access : hid.getAccesses())
				{
					if(!access.isMethodCall(false))
						continue;
					if(access instanceof RfHidAccessArgs)
					{
						List<?extends IHidObject> arguments = ((RfHidAccessArgs) access).getArgumentValues();
						if(arguments == null || arguments.isEmpty())
							continue;
						// In the UVM register API the status is the first argument of these
						// methods. It is taken positionally unless the first argument is named
						// otherwise.
						IHidObject argument = arguments.get(0);
						if(!HidUtils.isOperator(argument))
							continue;
						
						RfHidOperator statusValue = (RfHidOperator)argument;
						String argName = MethodCallUtils.getMethodArgumentName(argument);
						// if first argument is named and is not the 'status' argument, search for the status argument
						if(MethodCallUtils.isNamedConnected(argument) && !"status".equals(argName))
						{
							// Reset so that, if no argument is named "status", nothing is recorded
							// for this access.
							statusValue = null;
							for(IHidObject arg : arguments)
							{
								if(!HidUtils.isOperator(arg))
									continue;
								if("status".equals(MethodCallUtils.getMethodArgumentName(arg)))
								{
									statusValue = (RfHidOperator)arg;
									break;
								}
							}
						}
						// The argument must be an argument-value operator; its right-hand values
						// are the expressions bound to status.
						if(statusValue != null && statusValue.hasOccurrence(HidOperatorQualifier.IS_ARGUMENT_VALUE))
						{
							ListContainer<?extends IHidObject> rhValueList = statusValue.getRHValues();
							if(rhValueList == null || rhValueList.isEmpty())
							{
								continue;
							}
							// Every resolved hid among those values is recorded, normally the
							// single status variable.
							for(IHidObject rhValue : rhValueList)
							{
								if(!HidUtils.isHid(rhValue))
									continue;
								Hid statusHid = (Hid)rhValue;
								IRfNamedElement declaration = statusHid.getElement();
								if(declaration == null)
									continue;
								
								Map<ParserPath,List<HidOccurrence>> hitsByFile = argumentOccurrences.get(declaration);
								if(hitsByFile == null)
								{
									hitsByFile = new HashMap<ParserPath,List<HidOccurrence>>();
								}
								List<HidOccurrence> occurrences = hitsByFile.get(currentFile.getParserPath());
								if(occurrences == null)
								{
									occurrences = new ArrayList<HidOccurrence>();
								}
								

								// May be null when the status hid lies outside the argument's
								// bounds; it is added anyway, and the sort in
								// `getArgumentOccurrences` moves such nulls to the end of the
								// list.
								HidOccurrence statusHidOccurrence = findOperatorOccurrence(statusValue, statusHid);
								
								occurrences.add(statusHidOccurrence);
								hitsByFile.put(currentFile.getParserPath(), occurrences);
								argumentOccurrences.put(declaration, hitsByFile);
								
								// Grouping below uses the enclosing action block of the call,
								// taken from the holder scope.
								if(checkMultipleConditionalCalls)
								{
									if(!(currentScope instanceof RfActionBlock))
										continue;
									RfActionBlock currentActionBlock = (RfActionBlock)currentScope;
									String currentExpr = currentActionBlock.getExpression();
									
									if(currentActionBlock.isCaseItem())
									{
										//here we track the register API calls from different branches of a case statement
										//we store a pair string, HidOccurrence->
										//string is the case expression of the current register API call
										//the HidOccurrence is the occurrence of the status hid in the register API call
										if(!(currentActionBlock.getEnclosingScope() instanceof RfActionBlock))
											continue;
										// Case items are grouped under their parent block, so
										// items of one case statement share one map.
										RfActionBlock parentCaseBlock = (RfActionBlock)currentActionBlock.getEnclosingScope();
										Map<RfActionBlock,Map<String,HidOccurrence>> caseParents = caseOccurrences.get(currentFile.getParserPath());
										if(caseParents == null)
										{
											caseParents = new HashMap<RfActionBlock,Map<String,HidOccurrence>>();
											caseOccurrences.put(currentFile.getParserPath(), caseParents);
										}
										Map<String,HidOccurrence> storedCaseOccurrences = caseParents.get(parentCaseBlock);
										if(storedCaseOccurrences == null)
										{
											storedCaseOccurrences = new HashMap<String,HidOccurrence>();
											caseParents.put(parentCaseBlock, storedCaseOccurrences);
										}
										// One entry per case item expression; a later call in the
										// same item replaces the stored one. For example, offsets
										// 120 then 180 give a difference of -60, so the occurrence
										// at 180 is kept.
										HidOccurrence storedHidOccurrence = storedCaseOccurrences.get(currentExpr);
										if(storedHidOccurrence == null)
										{
											storedCaseOccurrences.put(currentExpr, statusHidOccurrence);
										}
										else
										{
											// Equal offsets, as inside a macro expansion, fall
											// back to virtual offsets for ordering.
											int offsetDiff = storedHidOccurrence.getOffset() - statusHidOccurrence.getOffset();
											if(offsetDiff ==  0)
											{
												offsetDiff = storedHidOccurrence.getVirtualOffset() - statusHidOccurrence.getVirtualOffset();
											}
											if(offsetDiff < 0)
											{
												storedCaseOccurrences.put(currentExpr, statusHidOccurrence);
											}
										}
									}
									else if(currentActionBlock.isElsIf())
									{
										//this is an else if so we're breaking the conditional chain here
										//flush the stored data and start from zero from here on
										ifPair.setKey(null);
										ifPair.setValue(null);
									}
									else if(currentActionBlock.isIf())
									{
										//this might be the first if in a chain of ifs
										//we store the current statement in ifPair, ignoring the previous if data
										if(ifPair.getKey() == null)
										{
											DVTPair<String, HidOccurrence> exprKeyValue = new DVTPair<>(currentExpr, statusHidOccurrence);
											ifPair.setKey(currentActionBlock);
											ifPair.setValue(exprKeyValue);
										}
										else
										{
											//we already have an if stored inside ifPair
											//if it is the same block with the same expression, we keep the latest status hid occurrence
											//otherwise we're starting a new potential group of ifs so we clear previous data and store the currently processed if
											DVTPair<String, HidOccurrence> exprKeyValue = ifPair.getValue();
											// The same if block and expression seen again means
											// another call in that branch, so only the latest call
											// is kept, using the offset rule used for case items.
											if(currentActionBlock.equals(ifPair.getKey()) && exprKeyValue.getKey().equals(currentExpr))
											{
												HidOccurrence storedHidOccurrence = exprKeyValue.getValue();
												int offsetDifference = storedHidOccurrence.getOffset() - statusHidOccurrence.getOffset();
												
												if(offsetDifference ==  0)
												{
													offsetDifference = storedHidOccurrence.getVirtualOffset() - statusHidOccurrence.getVirtualOffset();
												}
												if(offsetDifference < 0)
												{
													exprKeyValue.setValue(statusHidOccurrence);
												}
											}
											else
											{
												// A different if block starts a new candidate group,
												// dropping the earlier one.
												exprKeyValue = new DVTPair<>(currentExpr, statusHidOccurrence);
												ifPair.setKey(currentActionBlock);
												ifPair.setValue(exprKeyValue);
											}
										}
									}
									else if(currentActionBlock.isElse())
									{
										//we've encountered an else
										//we check if this else corresponds to the previous if stored in ifPair
										//so we NOT it and see if it matches the currently processed else expression
										//if it matches, we have a complete if-else pair
										Map<RfActionBlock, Map<String, HidOccurrence>> parentCaseItemBlocks = caseOccurrences.get(currentFile.getParserPath());
										// If-else pairs are stored in the same per-file map as
										// case items, keyed by the else block itself.
										if(parentCaseItemBlocks == null)
										{
											parentCaseItemBlocks = new HashMap<RfActionBlock, Map<String, HidOccurrence>>();
											caseOccurrences.put(currentFile.getParserPath(), parentCaseItemBlocks);
										}
										DVTPair<String, HidOccurrence> ifExprHid = null;
										if(ifPair.getKey() != null)
										{
											//if it doesn't, we have no guarantee that the else is not hiding other
											//calls to other register APIs
											if(currentExpr.substring(2, currentExpr.length()-1).equals(ifPair.getValue().getKey()))
											{
												// Reached only when the else expression, with its
												// first two characters and its last character
												// removed, equals the stored if expression. The if's
												// and the else's latest status occurrences are then
												// stored together.
												Map<String,HidOccurrence> caseExpressions = new HashMap<String,HidOccurrence>();
												caseExpressions.put(ifPair.getValue().getKey(), ifPair.getValue().getValue());
												caseExpressions.put(currentExpr, statusHidOccurrence);
												parentCaseItemBlocks.put(currentActionBlock, caseExpressions);
											}
											// Cleared whether or not the expressions matched, so
											// an if is paired with at most one else.
											ifPair.setKey(null);
											ifPair.setValue(null);
										}
										else
										{
											//we have the else block already stored in the cases map
											Map<String,HidOccurrence> caseItemOccurrences = parentCaseItemBlocks.get(currentActionBlock);
											if(caseItemOccurrences != null)
											{
												
												// A further call in an already paired else replaces
												// its stored occurrence when it comes later, keeping
												// the latest call of the branch.
												HidOccurrence storedHidOccurrence = caseItemOccurrences.get(currentExpr);
												if(storedHidOccurrence != null)
												{
													int offsetDiff = storedHidOccurrence.getOffset() - statusHidOccurrence.getOffset();
													
													if(offsetDiff ==  0)
													{
														offsetDiff = storedHidOccurrence.getVirtualOffset() - statusHidOccurrence.getVirtualOffset();
													}
													if(offsetDiff < 0)
													{
														caseItemOccurrences.put(currentExpr, statusHidOccurrence);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			return true;
		}

		/**
		 * Returns the hid's own occurrence only when it lies within the operator. It is accepted
		 * either strictly between the operator's virtual boundaries when everything shares one
		 * offset, or between the open and close offsets inclusive. Otherwise it returns null, as
		 * it does for a null hid or occurrence.
		 */
		private HidOccurrence findOperatorOccurrence(HidOperator operator,
				Hid statusHid) 
		{
			if(statusHid == null)
				return null;
			HidOccurrence occurrence = statusHid.getOccurrence();
			if(occurrence == null)
				return null;
			int offset = occurrence.getOffset();
			int virtualOffset = occurrence.getVirtualOffset();
			HidOperatorOccurrence opOccurrence = operator.getOccurrence();
			
			// Example: open and close at 40, hid at offset 40 with virtual offset 5, virtual
			// boundaries 3 and 9, so the occurrence is returned.
			if(offset == operator.getOpenBoundary() && offset == operator.getCloseBoundary() && opOccurrence.getOpenVirtualBoundary() < virtualOffset && opOccurrence.getCloseVirtualBoundary()>virtualOffset)
			{
				return occurrence;
			}
			// Example: operator spans 40 to 60, so a hid at 45 is returned and one at 70 is not.
			if(operator.getOpenBoundary()<=offset && operator.getCloseBoundary()>=offset)
			{
				return occurrence;
			}
			return null;
		}
		
		public Map<RfFileDef, Set<HidOccurrenceBounds>> getAssertBounds()
		{
			return assertBoundsByFile;
		}
		
		/**
		 * Sorts each list in place by offset, then by virtual offset, with nulls last.
		 * `recordOccurrence` relies on this order to stop at the first occurrence that is not
		 * earlier.
		 */
		public Map<IRfNamedElement, Map<ParserPath, List<HidOccurrence>>> getOutputArgOccurrences()
		{
			for(Entry<IRfNamedElement, Map<ParserPath, List<HidOccurrence>>> element : outputArgOccurrences.entrySet())
			{
				Map<ParserPath,List<HidOccurrence>> fileMap = element.getValue();
				for(Entry<ParserPath,List<HidOccurrence>> file : fileMap.entrySet())
				{
					List<HidOccurrence> occurrences = file.getValue();
					occurrences.sort((o1, o2) ->
					{
						if (o1 == null && o2 == null) 
						{
					        return 0;
					    }
						else if (o1 == null) 
						{
					        return 1;
					    } 
						else if (o2 == null) 
						{
					        return -1;
					    }
						if (o1.getOffset() == o2.getOffset())
					    {
					    	return o1.getVirtualOffset() - o2.getVirtualOffset();
					    }
					    return o1.getOffset() - o2.getOffset();								
					});
				}
			}
			return outputArgOccurrences; 
		}

		@Override
		public Class<IHidObject> getType() 
		{
			return IHidObject.class;
		}

		/**
		 * Same in-place sort as `getOutputArgOccurrences`; the null occurrences added in `visit`
		 * end up last.
		 */
		public Map<IRfNamedElement,Map<ParserPath,List<HidOccurrence>>> getArgumentOccurrences() 
		{
			for(Entry<IRfNamedElement, Map<ParserPath, List<HidOccurrence>>> element : argumentOccurrences.entrySet())
			{
				Map<ParserPath,List<HidOccurrence>> fileMap = element.getValue();
				for(Entry<ParserPath,List<HidOccurrence>> file : fileMap.entrySet())
				{
					List<HidOccurrence> occurrences = file.getValue();
					occurrences.sort((o1, o2) ->
					{
						if (o1 == null && o2 == null) 
						{
					        return 0;
					    }
						else if (o1 == null) 
						{
					        return 1;
					    } 
						else if (o2 == null) 
						{
					        return -1;
					    }
						if (o1.getOffset() == o2.getOffset())
					    {
					    	return o1.getVirtualOffset() - o2.getVirtualOffset();
					    }
					    return o1.getOffset() - o2.getOffset();								
					});
				}
			}
			return argumentOccurrences; 
		}

		public Map<ParserPath,Set<HidOccurrence>> getPredictOccurrences() 
		{
			return predictOccurrences;
		}

		public Map<ParserPath,Map<RfActionBlock,Map<String,HidOccurrence>>> getCaseOccurrences()
		{
			return caseOccurrences;
		}

	}
	
	/**
	 * Second pass: finds the checks of the collected occurrences and reports the unchecked ones.
	 *
	 */
	class LocalHidVisitor implements IHidVisitor<IHidObject>
	{
		private ParserPath currentPath;
		private Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> outputOccurrences;
		private Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> checkedArgOccurrences;
		private Map<ParserPath,Set<HidOccurrence>> predictOccurrences;
		private Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> argumentOccurrences;
		private Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> checkedOutputOccurrences;
		private RfNamedElement currentScope;
		private Set<HidOccurrenceBounds> currentBounds;
		private Map<RfFileDef,Set<HidOccurrenceBounds>> assertBoundsByFile;
		private Map<ParserPath,Map<RfActionBlock,Map<String,HidOccurrence>>> caseOccurrences;
		
		/**
		 * Only the top-level maps are copied; inner maps and lists stay shared with the first
		 * pass, so changes made by `reportUnchecked` reach them too.
		 */
		public LocalHidVisitor(FirstRunVisitor firstRun)
		{
			assertBoundsByFile = firstRun.getAssertBounds();
			currentBounds = new HashSet<HidOccurrenceBounds>();
			outputOccurrences = new HashMap<>(firstRun.getOutputArgOccurrences());
			checkedArgOccurrences = new HashMap<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>>();
			argumentOccurrences = new HashMap<>(firstRun.getArgumentOccurrences());
			checkedOutputOccurrences = new HashMap<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>>();
			predictOccurrences = new HashMap<>(firstRun.getPredictOccurrences());
			caseOccurrences = new HashMap<>(firstRun.getCaseOccurrences());
		}
		
		/**
		 * Selects the assert bounds of the holder's file, or an empty set, for `recordOccurrence`
		 * and `checkPredictCall`.
		 */
		@Override
		public void setHolder(IHidHolder holder) 
		{
			currentScope  = (RfNamedElement)(((RfHidHolder)holder).getScope());
			RfFileDef currentFile = (currentScope != null)?currentScope.getFile():null;
			currentBounds = (currentFile != null)?assertBoundsByFile.get(currentFile):null;
			if(currentBounds == null)
			{
				currentBounds = Collections.emptySet();
			}
		}

		/**
		 * The path keys the per-file maps and must equal the `getParserPath` values the first pass
		 * used.
		 */
		@Override
		public void setParserPath(ParserPath parserPath)
		{
			this.currentPath = parserPath;
		}
		
		@Override
		public boolean visit(IHidObject object) 
		{
			// skip paths waived for this check
			if (Check_4_22.this.isWaivedPath(currentPath))
				return true;
			
			// Operators are skipped; the hids inside them are visited on their own.
			if(object.getHidKind() == IHidObject.HidKind.OPERATOR)
				return true;
			if(object.getHidKind() == IHidObject.HidKind.HID)
			{
				Hid hid = (Hid)object;
				IRfNamedElement element = hid.getElement();
				if(element == null)
					return true;
				// A variable recorded as a predict result takes precedence, so its uses are never
				// matched against status-argument records.
				if(outputOccurrences.get(element) != null)
				{
					recordOccurrence(hid, false);
					return true;
				}
				else if(argumentOccurrences.get(element) != null)
				{
					recordOccurrence(hid, true);
					return true;
				}
				else
				{
					// Hids that are neither recorded variables nor predict calls are ignored.
					String methodName = element.getName();
					if(!checkedMethods.contains(methodName))
						return true;
					
					if("predict".equals(methodName))
					{
						checkPredictCall(hid);
						return true;
					}
					
				}
			}
			
			return true;
		}

		/**
		 * Looks for the latest recorded call that precedes this use in the same file. It marks
		 * that call as checked when the use is a condition, an actual argument, or inside an
		 * assert.
		 */
		private void recordOccurrence(Hid hid, boolean isArgument) 
		{
			IRfNamedElement element = hid.getElement();
			Map<ParserPath,List<HidOccurrence>> occurrences = null;
			if(isArgument)
			{
				occurrences = argumentOccurrences.get(element);
			}
			else
			{
				occurrences = outputOccurrences.get(element);
			}
			checkTimeout();
			if(occurrences == null)
				return;
			// Null when the variable was recorded only in other files; then nothing is marked.
			List<HidOccurrence> checkPoints = occurrences.get(currentPath);
			
			HidOccurrence hidOccurrence = hid.getOccurrence();
			if (hidOccurrence == null)
				return;
			// An occurrence that is itself a recorded call does not count as its check.
			if(checkPoints != null && !checkPoints.contains(hidOccurrence))
			{
				HidOccurrence lastOccurrence = null;
				// With calls at offsets 100 and 250, a use at 300 selects 250, a use at 200
				// selects 100, and a use at 50 selects none.
				for(HidOccurrence startOccurrence : checkPoints)
				{
					if(hidOccurrence.getOffset()>startOccurrence.getOffset() ||(hidOccurrence.getOffset()==startOccurrence.getOffset() && hidOccurrence.getVirtualOffset() > startOccurrence.getVirtualOffset()))
					{
						lastOccurrence = startOccurrence;
					}
					else
					{
						break;
					}
				}
				
				if(lastOccurrence == null)
				{
					return;
				}
				// Only the latest preceding call is credited, so a use after two calls checks just
				// the second.
				if(hidOccurrence.hasQualifier(HidQualifier.HID_IS_IF_CASE_LOOP_EXPR) ||
				   hidOccurrence.hasQualifier(HidQualifier.HID_IS_ACTUAL_PART))
				{
					// Checks of status arguments go to `checkedOutputOccurrences`, and checks of
					// predict results go to `checkedArgOccurrences`. `reportUnchecked` pairs each
					// with the matching source map.
					addOccurrence(element, currentPath, lastOccurrence, isArgument?checkedOutputOccurrences:checkedArgOccurrences);
					return;
				}
				int vOffset = hidOccurrence.getVirtualOffset();
				
				// Positions are tested by offset plus virtual offset against each assert range of
				// the current file.
				for(HidOccurrenceBounds assertBounds : currentBounds)
				{
					if(assertBounds.contains(hidOccurrence.getOffset(),vOffset))
					{
						addOccurrence(element, currentPath, lastOccurrence, isArgument?checkedOutputOccurrences:checkedArgOccurrences);
						return;
					}
				}
			}
		}

		/**
		 * Adds the checked occurrence under element and path, creating inner containers when
		 * missing.
		 */
		private void addOccurrence(IRfNamedElement element, ParserPath path, HidOccurrence occurrence, Map<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> hits)
		{
			if(hits == null)
			{
				hits = new HashMap<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>>();
			}
			Map<ParserPath,List<HidOccurrence>> parserPaths = hits.get(element);
			if(parserPaths == null)
				parserPaths = new HashMap<ParserPath,List<HidOccurrence>>();
			List<HidOccurrence> occurrences = parserPaths.get(path);
			if(occurrences == null)
				occurrences = new ArrayList<HidOccurrence>();
			if(occurrence != null)
				occurrences.add(occurrence);
			parserPaths.put(path, occurrences);
			hits.put(element, parserPaths);
			// If the checked occurrence is a stored branch call of some case or if-else group,
			// every branch occurrence of that group is also marked checked. One check after the
			// conditional then covers the latest call of each branch.
			if(checkMultipleConditionalCalls)
			{
				Map<RfActionBlock,Map<String,HidOccurrence>> caseBlocks = caseOccurrences.get(path);
				if(caseBlocks != null && !caseBlocks.isEmpty())
				{
					for(Entry<RfActionBlock,Map<String,HidOccurrence>> parent : caseBlocks.entrySet())
					{
						// The group matches only when this exact occurrence was the latest stored
						// for one of its branches.
						if(!caseBlocks.get(parent.getKey()).values().contains(occurrence))
							continue; 
						occurrences.addAll(parent.getValue().values());
					}
				}
			}
		}

		/**
		 * Reports a `uvm_reg` predict call whose return value is neither used in a condition or
		 * argument, nor inside an assert, nor assigned.
		 */
		private void checkPredictCall(Hid hid) 
		{
			if(!hid.isMethodCall(false))
				return;
			IRfNamedElement element = hid.getElement();
			// Element is non-null here because `visit` returns early on a null element.
			if(element.getEnclosingScope() == null)
				return;
			if(!UVM_REG_CLASS.equals(element.getEnclosingScope().getName()))
				return;
			checkTimeout();
			HidOccurrence occurrence = hid.getOccurrence();
			if(occurrence == null)
				return;
			if(occurrence.hasQualifier(HidQualifier.HID_IS_IF_CASE_LOOP_EXPR) ||
			   occurrence.hasQualifier(HidQualifier.HID_IS_ACTUAL_PART))
			{
				return;
			}
			int vOffset = occurrence.getVirtualOffset();
			boolean insideScopeOccurrence = false;
			for(HidOccurrenceBounds assertBounds : currentBounds)
			{
				if(assertBounds.contains(occurrence.getOffset(), vOffset))
				{
					insideScopeOccurrence = true;
					break;
				}
			}
			if(insideScopeOccurrence )
			{
				return;
			}
			
			// Assigned predict calls were recorded in the first pass and are judged through their
			// variable instead.
			Set<HidOccurrence> predictOccurrencesForPath = predictOccurrences.get(currentPath);
			if(predictOccurrencesForPath != null && predictOccurrencesForPath.contains(occurrence))
			{
				return;
			}

			addHit(currentPath, occurrence, MessageFormat.format(NOT_CHECKED_MESSAGE, new Object[] {LintUtils.getHidPath(hid)}));
		}

		/**
		 * Must run after the second traversal, since it reads the checked maps that traversal
		 * fills. `removeAll` also shrinks the shared occurrence lists.
		 */
		public void reportUnchecked() 
		{
			for(Entry<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> element : outputOccurrences.entrySet())
			{
				IRfNamedElement hidElement = element.getKey();
				
				// ignore elements that are not RfNamedElement
				if (!(hidElement instanceof RfNamedElement))
					continue;
				
				Map<ParserPath,List<HidOccurrence>> fileOccurrencesMap = element.getValue();
				Map<ParserPath,List<HidOccurrence>> checkedOccurrences = checkedArgOccurrences.get(hidElement);
				// No check anywhere for this variable, so every recorded assignment of it in every
				// file is reported.
				if(checkedOccurrences == null || checkedOccurrences.isEmpty())
				{
					for(Entry<ParserPath, List<HidOccurrence>> fileOccurrence : fileOccurrencesMap.entrySet())
					{
						ParserPath path = fileOccurrence.getKey();
						List<HidOccurrence> hits = fileOccurrence.getValue();
						
						for(HidOccurrence hit : hits)
						{
							addHit(path, hit, "Variable '"+LintUtils.describeElement((RfNamedElement)hidElement)+"'"+" used as return value for predict is not checked!");
						}
					}
				}
				else
				{
					for(Entry<ParserPath,List<HidOccurrence>> fileOccurrence : fileOccurrencesMap.entrySet())
					{
						ParserPath path = fileOccurrence.getKey();
						List<HidOccurrence> occurrences = fileOccurrence.getValue();
						List<HidOccurrence> isChecked = checkedOccurrences.get(path);
						if(isChecked != null)
						{
							// Removes each checked occurrence, leaving only unchecked calls to
							// report for this file.
							occurrences.removeAll(isChecked);
						}
						for(HidOccurrence occurrence : occurrences)
						{
							addHit(path, occurrence, "Variable '"+LintUtils.describeElement((RfNamedElement)hidElement)+"'"+" used as return value for predict is not checked!");
						}
					}
				}
			}
			
			for(Entry<IRfNamedElement, Map<ParserPath,List<HidOccurrence>>> element : argumentOccurrences.entrySet())
			{
				IRfNamedElement hidElement = element.getKey();

				// ignore elements that are not RfNamedElement
				if (!(hidElement instanceof RfNamedElement))
					continue;
				
				Map<ParserPath,List<HidOccurrence>> fileOccurrencesMap = element.getValue();
				// Status checks were stored in `checkedOutputOccurrences` by `recordOccurrence`.
				Map<ParserPath,List<HidOccurrence>> checkedOccurrences = checkedOutputOccurrences.get(hidElement);
				if(checkedOccurrences == null || checkedOccurrences.isEmpty())
				{
					for(Entry<ParserPath,List<HidOccurrence>> fileOccurrence : fileOccurrencesMap.entrySet())
					{
						ParserPath path = fileOccurrence.getKey();
						List<HidOccurrence> hits = fileOccurrence.getValue();
						for(HidOccurrence hit : hits)
						{
							addHit(path, hit, "'"+LintUtils.describeElement((RfNamedElement)hidElement)+"'"+" output argument is not checked!");
						}
					}
				}
				else
				{
					for(Entry<ParserPath,List<HidOccurrence>> fileOccurrence : fileOccurrencesMap.entrySet())
					{
						ParserPath path = fileOccurrence.getKey();
						List<HidOccurrence> occurrences = fileOccurrence.getValue();
						List<HidOccurrence> isChecked = checkedOccurrences.get(path);
						if(isChecked != null)
						{
							occurrences.removeAll(isChecked);
						}
						
						for(HidOccurrence occurrence : occurrences)
						{
							addHit(path, occurrence, "'"+LintUtils.describeElement((RfNamedElement)hidElement)+"'"+" output argument is not checked!");
						}
					}
				}
			}
			
		}

		@Override
		public Class<IHidObject> getType() 
		{
			return IHidObject.class;
		}
		
	}

	// The order is required: the second visitor copies the first pass's maps in its constructor,
	// and `reportUnchecked` depends on both passes. The first walk is started with a null root,
	// the second with the project.
	@Override
	public void runCheck() 
	{
		RfProject rfProject = project.getRfProject();
		FirstRunVisitor internalVisitor = new FirstRunVisitor();
		rfProject.visitHidObject(null, internalVisitor);
		
		
		LocalHidVisitor localHidVisitor = new LocalHidVisitor(internalVisitor);
		rfProject.visitHidObject(rfProject, localHidVisitor);
		localHidVisitor.reportUnchecked();
	}

	// Used by the second pass, which knows only the current parser path.
	private boolean isWaivedPath(ParserPath path) 
	{
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
	// Returns false for null so the caller's own null check decides, and otherwise tests the
	// file's parser path.
	private boolean isWaivedFile(RfFileDef file)
	{
		if (file == null)
			return false;
		
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
