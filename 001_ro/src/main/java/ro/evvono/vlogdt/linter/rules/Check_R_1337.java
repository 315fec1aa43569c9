package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataVariable;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * The performance drops significantly when backdoor accesses are repeteadly used to read register information<br>
 * backdoor register read inside loops without letting time pass<br>
 * loops that have time consuming statements (delay, tasks called) will not be flagged<br>
 * <br>
 * Examples:<br>
 * <br>
 * 	A) for(int i; i<10; i++)<br>
 * 		---reg.read(e, rdata, UVM_BACKDOOR); // NOT ALLOWED<br>
 * 	B) for(int i; i<10; i++) begin<br>
 * 		---#10;<br>
 * 		---reg.read(e, rdata, UVM_BACKDOOR);	// ALLOWED<br>
 *		end<br>
 * <br>
 * An alternative solution to this situation would be to use uvm_reg.get_mirrored_value<br>
 *
 */
@CheckVersion("24.1.19")
@CheckID("R.1337")
@CheckName("R.1337")
@CheckLabel(labels = {RuleLabel.PERFORMANCE, RuleLabel.REGISTER, RuleLabel.RAL, RuleLabel.VERIFICATION })
@CheckTitle("Do not use backdoor access repeatedly to read register information")
@CheckDescription("The performance drops significantly when backdoor accesses are repeteadly used to read register information.\n" +
	"Backdoor register read inside loops without letting time pass can lead to performance issues.\n" +
	"Loops that have time consuming statements (delay, tasks called) will not be flagged.\n" +
	"An alternative solution to this situation would be to use the uvm_reg.get_mirrored_value.\n\n" +
	"Examples:\n\n" +
	"for(int i; i < 10; i++)\n  reg.read(e, rdata, UVM_BACKDOOR);  // NOT ALLOWED\n\n" +
	"for(int i; i < 10; i++) begin\n  #10;\n  reg.read(e, rdata, UVM_BACKDOOR);  // ALLOWED\nend\n\n" +
	"Check supports pre-waiving.")
public class Check_R_1337 extends OVMComplianceCheck {

	private RfClass regClass;

	public Check_R_1337(OVMProject project, OVMComplianceCategory category) { super(project, category); }

	@Override
	public void runCheck() {

		// look for classes: uvm_reg in uvm_pkg
		regClass = project.getRfProject().getClass(OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_pkg::") +
			OVMUtils.addMethodologyPrefix(project.getLibraryKind(), "_reg"), true);
		// Without the register base class no read can be classified as a register read, so the
		// whole check is skipped for this methodology.
		if(regClass == null) return;

		// Only loop action blocks are inspected; a read outside any loop is never reported by this
		// check.
		List<RfActionBlock> loops = project.getRfProject().getAllActionBlocks().stream().filter(x -> x.isLoop()).collect(Collectors.toList());

		for(RfActionBlock loop : loops) {

			// check for waivers
			if(isWaived(loop.getFile().getParserPath())) continue;
			checkTimeout();
			
			// identify the iteration variables
			LocalIterationVariablesVisitor iterVisitor = null;

			// Iteration variables are collected only for for and foreach loops; other loops leave
			// the list null, so every backdoor read in them stays a candidate.
			if(loop.isForOrForeach()) {
				iterVisitor = new LocalIterationVariablesVisitor();
				loop.visitHidObject(null, iterVisitor);
			}

			// to be used to identify backdoor reads that are referenced by iteration indeces
			List<IRfNamedElement> loopVariables = (iterVisitor != null) ? iterVisitor.getLoopVariables() : null;

			// find backdoor reads
			LocalLoopBackdoorVisitor backdoor = new LocalLoopBackdoorVisitor(loopVariables);
			// The visitor fills a map from the accessed element to its backdoor reads, with the
			// parser path each read was seen in.
			loop.visitHidObject(null, backdoor);

			Map<IRfNamedElement, List<DVTPair<RfHid, ParserPath>>> candidates = backdoor.getAccessesByElement();
			boolean hasBackdoorReads = !candidates.isEmpty();

			// report the remaining reads when there are no time consuming statements in the loop
			if(hasBackdoorReads) {
				// The same candidates map is passed in and trimmed in place, so what remains after
				// this visit is exactly what gets reported.
				LocalTimeConsumingVisitor visitor = new LocalTimeConsumingVisitor(candidates);
				loop.visitHidObject(null, visitor);
				
				// A single time consuming statement anywhere in the loop suppresses every report
				// for that loop.
				if(!visitor.getTimeConsuming()) {
					for(Map.Entry<IRfNamedElement, List<DVTPair<RfHid, ParserPath>>> e : candidates.entrySet()) {
						for(DVTPair<RfHid, ParserPath> msg : e.getValue())
							addHit(msg.getValue(), msg.getKey().getOccurrence(),
								"Backdoor access '" + HidUtils.toNiceString(msg.getKey()) + "' is used inside a loop!");
					}
				}
			}
		}
	}

	// True for a call named read on an object whose class extends the register class.
	// Matches by name, so only calls named exactly read are considered.
	private boolean isRegisterRead(RfHid hid) {
		if(!"read".equals(hid.getName())) return false;

		HidAccess hidAccess = hid.getParentAccess();
		if (hidAccess == null)
			return false;

		IRfNamedElement associatedType = hidAccess.getAssociatedType();
		return associatedType instanceof RfClass && LintUtils.hasAncestor((RfClass)associatedType, regClass);
	}

	/**
	 * Identifies the variables used in for loops
	 */
	final private class LocalIterationVariablesVisitor implements IHidVisitor<RfHidOperator> {

		List<IRfNamedElement> loopVariables = new ArrayList<>();

		public LocalIterationVariablesVisitor() {
		}

		@Override
		public boolean visit(RfHidOperator object) {

			// Only for step expressions and foreach conditions name iteration variables; every
			// other operator is passed over and the visit continues.
			if(!object.isForStep() && !object.isForeachCondition())
				return true;

			// for statements
			if(object.isForStep()) {
				// The step is expected to be an operator whose left operand is itself an operator
				// such as a++, whose left operand is the variable.
				IHidObject lValue = object.getLHValue();
				if(!(lValue instanceof RfHidOperator)) return true;
				
				// a++, ++a, a--, --a
				IHidObject lLValue = ((RfHidOperator)lValue).getLHValue();
				if(lLValue == null) return true;
				if(!(lLValue instanceof RfHid)) return true;

				// this is the variable we look for
				IRfNamedElement element = ((RfHid)lLValue).getElement();
				if(element == null) return true;
				loopVariables.add(element);
			
			// foreach statements
			} else if(object.isForeachCondition()) {
				IHidObject lValue = object.getLHValue();
				if(!(lValue instanceof RfHidAccess)) return true;
				RfHidAccess arrayHid = (RfHidAccess) lValue;

				List<IHidObject> selects = arrayHid.getSelects();

				// Only a foreach over a single index is handled, e.g. foreach(arr[i]) yields i;
				// foreach(m[i][j]) adds nothing.
				if(selects.size() != 1) return true;
				IHidObject nestedArrayName = selects.get(0);
				if(nestedArrayName == null) return true;
				if(!(nestedArrayName instanceof RfHid)) return true;

				IRfNamedElement element = ((RfHid)nestedArrayName).getElement();
				if(element == null) return true;
				loopVariables.add(element);
			}

			return true;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		public List<IRfNamedElement> getLoopVariables() { return loopVariables; }
	}

	/**
	 * Identifies the candidate backdoor accesses
	 */
	private class LocalLoopBackdoorVisitor implements IHidVisitor<RfHid> {

		private ParserPath currentPath;
		Map<IRfNamedElement, List<DVTPair<RfHid, ParserPath>>> accessesByElement = new HashMap<>();
		List<IRfNamedElement> loopVariables;

		public LocalLoopBackdoorVisitor(List<IRfNamedElement> loopVariables) {
			this.loopVariables = loopVariables;
		}

		/**
		 * Returns the element the read is called on, e.g. regs in regs[i].read(...), or null when
		 * there is no resolvable parent.
		 */
		private IRfNamedElement getParentElement(RfHid hid) {
			HidAccess hidAccess = hid.getParentAccess();
			if (hidAccess == null)
				return null;

			Hid parentHid = hidAccess.getParentHid();
			if (parentHid == null)
				return null;

			IRfNamedElement element = parentHid.getElement();
			if (element==null)
				return null;

			return element;
		}

		private void recordAccess(RfHid hid, IRfNamedElement element) {
			if(!accessesByElement.containsKey(element))
				accessesByElement.put(element, new ArrayList<DVTPair<RfHid, ParserPath>>());
			accessesByElement.get(element).add(new DVTPair<RfHid, ParserPath>(hid, currentPath));
		}

		@Override
		public boolean visit(RfHid hid) {
			return checkBackdoorRead(hid);
		}

		public boolean checkBackdoorRead(RfHid hid) {

			// look for relevant function call
			if(!(hid.getElement() instanceof RfFunction)) return true;
			// extract only uvm_reg functions
			if(!isRegisterRead(hid)) return true;

			HidAccess hidAccess = hid.getParentAccess();

			// check if backdoor access is used
			if(LintUtils.getPathType(hid, hid.getName()) != LintUtils.PathType.BACKDOOR) {
				return true;
			}

			// collect element that is accessed in loop (array element)
			IRfNamedElement element = getParentElement(hid);

			// if there's no iteration variable or there are more than 1 then add the candidate to the list
			if (loopVariables==null || loopVariables.size()!=1) {
				// The element may be null here, so several unrelated reads can share a null key in
				// the map.
				recordAccess(hid, element);
				return true;
			}

			// try searching for iteration variable in accessed element
			List<IHidObject> selects = hidAccess.getSelects();
			if (selects==null || selects.size()!=1) {
				recordAccess(hid, element);
				return true;
			}

			IHidObject index = selects.get(0);
			if (!(index instanceof RfHid)) {
				recordAccess(hid, element);
				return true;
			}

			// if index is iteration variable, then read has been checked in distinct instances and no error
			RfHid indexHid = (RfHid)index;
			// A read indexed by the single iteration variable, e.g. regs[i].read(...) in a loop
			// over i, touches a different register each pass and is not recorded.
			if (loopVariables.get(0).equals(indexHid.getElement()))
				return true;

			recordAccess(hid, element);
			return true;
		}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		public Map<IRfNamedElement, List<DVTPair<RfHid, ParserPath>>> getAccessesByElement() { return accessesByElement; }

		@Override
		public void setParserPath(ParserPath parserPath) {
			// Recorded reads take this path, so it must be set before the matching visit call for
			// hits to point to the right file.
			this.currentPath = parserPath;
		}
	}

	/**
	 * Identifies the time consuming statements in the loop
	 * The backdoor accesses will be removed from a map, when the element they are pointing to is modified
	 * When we reach a time consuming statement we stop visiting
	 * The aim is to have from a map with all backdoor accesses, only the ones that are not influenced by time consuming tasks
	 */
	private final class LocalTimeConsumingVisitor implements IHidVisitor<IHidObject> {

		boolean timeConsuming = false;
		Map<IRfNamedElement, List<DVTPair<RfHid, ParserPath>>> candidates;

		public LocalTimeConsumingVisitor(Map<IRfNamedElement, List<DVTPair<RfHid, ParserPath>>> candidates) {
			this.candidates = candidates;
		}

		/**
		 * Checks that the given hid object is a time consuming task and it is not uvm_reg.read
		 *
		 * @param obj - hid object to check
		 * @return true is time consuming task, false otherwise
		 */
		private boolean isTimeConsumingTask(IHidObject obj) {
			if(!(obj instanceof RfHidAccess)) return false;

			RfHidAccess hidAccess = (RfHidAccess)obj;
			if(!(hidAccess.getParentHid() instanceof RfHid)) return false;

			RfHid hid = (RfHid)hidAccess.getParentHid();
			if(!(hid.getElement() instanceof RfFunction)) return false;

			RfFunction func = (RfFunction)hid.getElement();
			// A uvm_reg read task is a task too, but it does not count as letting time pass;
			// otherwise every flagged read would cancel its own report.
			if(!func.isTask() || func.getFullName().equals("uvm_pkg::uvm_reg.read")) return false;
			if(isRegisterRead(hid)) return false;

			return true;
		}

		/**
		 * Checks it the given hid object is a wait or delay statement
		 * @param obj
		 * @return true if wait or delay, false otherwise
		 */
		private final boolean isTimingOperator(IHidObject obj) {
			if(!(obj instanceof RfHidOperator)) return false;

			RfHidOperator operator = (RfHidOperator)obj;
			// Wait statements, event controls, delay controls and ## cycle delays all count as
			// letting time pass.
			if(operator.isWaitStatement() || operator.isWaitEventControl() || operator.isVlogDelayControlStatement() || operator.isPoundPound())
				return true;

			return false;
		}

		/**
		 * Determine the element that is assigned by the given object
		 * @param obj
		 * @return object or null
		 */
		private IRfNamedElement findTrackedElement(IHidObject obj) {

			switch(obj.getHidKind()) {
			// method call with out argument
			case HID:
				Hid hid = (Hid)obj;
				// A method call can write to a tracked element through an output or inout
				// argument; the first such candidate found is returned.
				if(!hid.isMethodCall(false)) break;

				for(MethodCall call : MethodCallUtils.getMethodCalls(hid)) {

					// skip calls without mapped arguments
					if(call.argumentValuesMapRaw == null)
						continue;

					// look for an output/inout arg
					for(Map.Entry<IRfFieldElement, IHidObject> entry : call.argumentValuesMapRaw.entrySet()) {
						IHidObject val = entry.getValue();
						IRfFieldElement arg = entry.getKey();
						if(arg.isInout() || arg.isOutput()) {
							if(!(val instanceof RfHid)) continue;
							IRfNamedElement element = ((RfHid)val).getElement();
							if(element == null) continue;
							if(candidates.containsKey(element)) {
								return element;
							}
						}
					}
				}
				break;

			case OPERATOR:
				HidOperator operator = (HidOperator)obj;

				if(!operator.isAssignment()) break;
				// For a declaration with initializer, the declared variable is taken from the
				// resolved type, not from the left hand side.
				if(operator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {
					ISDataAbstract dataType = operator.getOperatorResolvedType();
					if(dataType == null) break;
					if(!(dataType instanceof SDataVariable)) break;
					IRfNamedElement rfVariable = ((SDataVariable)dataType).getVariable();
					if(rfVariable == null) break;

					if(candidates.containsKey(rfVariable)) {
						return rfVariable;
					}
				}

				IHidObject val = operator.getLHValue();
				if(val == null) break;
				if(!(val instanceof RfHid)) break;
				IRfNamedElement element = ((RfHid)val).getElement();
				if(element == null) break;

				if(candidates.containsKey(element)) {
					return element;
				}
				break;

			default:
			}

			return null;
		}

		@Override
		public boolean visit(IHidObject obj) {

			// Once set, the flag stays true and every later object is refused, so the rest of the
			// loop is not walked.
			if(isTimeConsumingTask(obj) || isTimingOperator(obj) || timeConsuming) {
				timeConsuming = true;
				return false;
			}

			// check for assignment to element, named ary lhs(idx) = ...;
			IRfNamedElement element = findTrackedElement(obj);
			if(element != null)
				candidates.remove(element);

			return true;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		public boolean getTimeConsuming() { return timeConsuming; }
	}

	public boolean isWaived(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
}
