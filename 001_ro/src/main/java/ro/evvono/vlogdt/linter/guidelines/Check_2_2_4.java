package ro.evvono.vlogdt.linter.guidelines;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

/**
 * Checks each driver's run task, including tasks and functions it calls, for a forever loop
 * holding the get_next_item, write, local processing and item_done calls; the order of those calls
 * is not checked.
 */
@CheckDate("2013-05-30")
@CheckID("XVM.2.2.4")
@CheckName("XVM.2.2.4")
@CheckTitle("Driver Run Phase")
@CheckDescription("The driver run phase or a task called from the run phase must include a forever loop that performs these tasks:\n" +
		"1. waits for the sequence_item with get_next_item\n" +
		"2. outputs the sequence item through an analysis port\n" +
		"3. processes the sequence_item with a locally defined method\n" +
		"4. send back any response with put method (optional)\n" +
		"5. complete processing with item_done method with no argument\n\n " +
		"Implementation Notes:\n " +
		"The order of operations above is not checked.")
public class Check_2_2_4 extends OVMComplianceCheck{

	public Check_2_2_4(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	/**
	 * Holds one failure found in a forever loop, so failures can be reported only after every loop
	 * of the driver has been tried.
	 */
	private static class FailHits{
		public final RfNamedElement element;
		public final String message;

		public FailHits(RfNamedElement namedElement, String failMessage) {
			super();
			this.element = namedElement;
			this.message = failMessage;
		}
	}

	@Override
	public void runCheck() {
		String xvmRunPhaseMethodName = project.getRunPhaseMethodName();

		Map<String, RfClass> drivers = project.fDrivers;

		if(drivers.isEmpty()){
			return; // no driver to check
		}

		// Reused for every driver; it is cleared before each driver's loops are examined.
		LinkedList<FailHits> failHits = new LinkedList<>();
		// for each driver
		for(RfClass driver : drivers.values()){
			//get driver's run task
			RfFunction runTask = driver.getLocalTask(xvmRunPhaseMethodName);

			if(runTask == null){
				addHit(driver, xvmRunPhaseMethodName + "() not found!");
				continue; // nothing else to check for current driver
			}

			checkTimeout();

			// search for a forever loop in task (but also in function calls inside the task
			List<RfActionBlock> actionBlocks = getForeverActionBlocksFrom(runTask, new HashSet<RfNamedElement>());

			if(actionBlocks.isEmpty()){
				addHit(runTask, "Forever loop not found");
				continue; // at least a forever loop is expected
			}

			// Failures from the previous driver must not leak into this one.
			failHits.clear();
			// for each forever loop check the rules
			boolean isFailure = true;
			// Each loop stops at its first missing step, so at most one failure per loop is
			// recorded.
			for(RfActionBlock actionBlock : actionBlocks){

				// check get_next_item
				RfFunctionCall nextItemFunctionCall = getFunctionCallFrom(actionBlock, ".*\\.get_next_item", null, null, new ArrayList<RfNamedElement>());
				if(nextItemFunctionCall == null){
					failHits.add(new FailHits(actionBlock, "'get_next_item(...)' call not found"));
					continue;
				}

				List<String> args = nextItemFunctionCall.getArguments();
				if(args == null || args.isEmpty()){
					failHits.add(new FailHits(nextItemFunctionCall, "'get_next_item()' call has no argument"));
					continue;
				}
				// Only the first argument of get_next_item is taken as the item name; the write
				// and processing calls must pass exactly this text as an argument.
				String argument = args.get(0);
				// now we search for other calls that contain the argument used in get_next_item()

				// first check write
				RfFunctionCall writeFunctionCall = getFunctionCallFrom(actionBlock, ".*\\.write", argument, null, new ArrayList<RfNamedElement>());
				if(writeFunctionCall == null){
					failHits.add(new FailHits(actionBlock, "'write(" + argument + ")' call not found"));
					continue;
				}

				// now any function call that contains the argument, but must be a local method
				RfFunctionCall processFunctionCall = getFunctionCallFrom(actionBlock, ".*", argument, driver, new ArrayList<RfNamedElement>());
				if(processFunctionCall == null){
					failHits.add(new FailHits(actionBlock, "A method (locally defined) should be used for item processing"));
					continue;
				}

				// check item_done()
				RfFunctionCall itemDoneFunctionCall = getFunctionCallFrom(actionBlock, ".*\\.item_done", null, null, new ArrayList<RfNamedElement>());
				if(itemDoneFunctionCall == null){
					failHits.add(new FailHits(actionBlock, "'item_done()' call not found"));
					continue;
				}

				args = itemDoneFunctionCall.getArguments();
				// item_done with no argument list, or an empty one, passes; any argument makes
				// this loop fail.
				if(args == null || args.isEmpty()){
					reportHit(actionBlock, "Run phase contains a forever loop that respects the pattern!");
					isFailure = false; // don't add failures for other forever loops
					// The remaining loops are skipped once one loop passes, and the failures
					// gathered so far are dropped.
					break;
				}else{
					failHits.add(new FailHits(itemDoneFunctionCall, "'item_done(...)' call must not have arguments"));
				}

			}// end foreach actionBlocks

			// Failures are reported only when no loop passed, one hit per failing loop.
			if(isFailure){
				for(FailHits failHit : failHits){
					addHit(failHit.element, failHit.message);
				}
			}
		} // end foreach driver
	}

	/**
	 * Searches recursively for a function call that it's name matches the given name.
	 * Also, if the parent is specified, the called function must be a local member of that class.
	 * Also, if args is specified, function call must have in it's arguments list the requested argument.
	 *
	 * @param scope the scope where function call is to be searched
	 * @param name function call's name
	 * @param args a single argument expected in the argument list, or null
	 * @param parent if specified, the called function must be a local member of this class
	 * @param checkedScopes list of scopes visited
	 * @return first matching function call or null
	 */
	RfFunctionCall getFunctionCallFrom(RfNamedElement scope, String name, String args, RfClass parent, ArrayList<RfNamedElement> checkedScopes){
		// The visited list is shared by the caller for one search, so each scope is searched at
		// most once per query.
		if(checkedScopes.contains(scope)){
			return null; // to avoid recursion
		}
		if(project.isOVMElement(scope)){
			return null; // no need to check for elements belonging to OVM
		}
		checkedScopes.add(scope);

		List<RfFunctionCall> functionCalls = scope.getFunctionCallsWithPrefix("", 2);

		for(RfFunctionCall functionCall : functionCalls){
			RfFunction innerMethod = functionCall.getFunction();
			// Calls that do not resolve to a function are neither matched nor followed.
			if(innerMethod == null){
				continue;
			}
			if(functionCall.getName().matches(name)){
				// Only the function name is looked up among the class's local members; the class
				// of the called object is not compared.
				if(parent == null || parent.getLocalMember(RfFunction.class, innerMethod.getName(), false) != null){
					if(args == null){
						return functionCall;
					}else{
						List<String> functionCallArgs = functionCall.getArguments();
						if(functionCallArgs != null && !functionCallArgs.isEmpty()){
							// The argument must equal an entry exactly as text; an expression that
							// only contains it does not match.
							if(functionCallArgs.contains(args)){
								return functionCall;
							}
						}
					}
				}
			}
			RfFunctionCall result = getFunctionCallFrom(innerMethod, name, args, parent, checkedScopes);
			if(result != null){
				return result;
			}
		}

		return null;
	}

	/**
	 * Returns all forever action blocks from the given scope.
	 * Also it searches in all local function calls.
	 * @param element the scope to search in
	 * @param checkedElements elements already visited
	 * @return forever action blocks found, possibly empty
	 */
	private List<RfActionBlock> getForeverActionBlocksFrom(RfNamedElement element, Set<RfNamedElement> checkedElements){
		// Collects forever blocks at any depth, both nested blocks and blocks in called functions,
		// in visiting order.
		LinkedList<RfActionBlock> result = new LinkedList<>();

		if(checkedElements.contains(element)){
			return result; // to avoid recursion
		}
		// Elements from the OVM library are neither searched nor followed into.
		if(project.isOVMElement(element)){
			return result;
		}
		checkedElements.add(element);

		if(element instanceof RfActionBlock){
			if(((RfActionBlock)element).hasBlockQualifier(IRfActionBlockElement.BlockQualifier.FOREVER)){
				result.add(((RfActionBlock) element));
			}
		}

		Collection<RfActionBlock> actionBlocks = element.getLocalMembers(RfActionBlock.class);
		if(actionBlocks != null && !actionBlocks.isEmpty()){
			for(RfActionBlock actionBlock : actionBlocks){
				result.addAll(getForeverActionBlocksFrom(actionBlock, checkedElements));
			}
		}
		List<RfFunctionCall> functionCalls = element.getFunctionCallsWithPrefix("", 2);

		for(RfFunctionCall functionCall : functionCalls){
			RfFunction innerMethod = functionCall.getFunction();
			if(innerMethod == null){
				continue;
			}
			result.addAll(getForeverActionBlocksFrom(innerMethod, checkedElements));
		}

		return result;
	}

	@Override
	protected OVMComplianceHit addHit(RfNamedElement elm, String details){
		if(elm instanceof RfFunction){
			RfFunction tmpElm = (RfFunction)elm;
			Collection<RfDefElement> declarations = tmpElm.getDeclarations();
			if(tmpElm.isExtern() && (declarations != null && declarations.size()>1)){
				RfDefElement def = new ArrayList<RfDefElement>(declarations).get(1);
				// make a declaration hit (when the function is extern)
				return addHit(def.getParserPath(), def.getStartLine(), details, elm.getDeclaration().getReparseInfo());
			}
		}
		return super.addHit(elm, details);
	}
}
