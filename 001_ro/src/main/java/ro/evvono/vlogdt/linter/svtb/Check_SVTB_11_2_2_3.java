/*
 * Reports C-style for-loops over dynamic arrays, queues and associative arrays so they can be
 * rewritten as foreach, and attaches an autofix to each hit. runCheck walks every for-block of the
 * project and sorts the semantic operators recorded under the block's declaration into
 * initialisation, condition and step. It requires exactly one of each. matchesForLoop then tests
 * them in order: the loop variable must start at 0, be bounded by a size() or num() call
 * (strictly, or non-strictly against that call minus 1), and advance by exactly 1. Constants are
 * recognised by comparing the names of implicit operands as text, not by evaluating them.
 */
package ro.evvono.vlogdt.linter.svtb;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_11_2_2_3;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("18.1.39")
@CheckID("SVTB.11.2.2.3")
@CheckName("SVTB.11.2.2.3")
@CheckLabel(labels = { RuleLabel.PROCEDURAL_STATEMENT, RuleLabel.LOOP, RuleLabel.FOR, RuleLabel.STYLING })
@CheckTitle("Prefer foreach loops instead of C-style for-loops when iterating over arrays")
@CheckDescription("When iterating over arrays is prefered to use foreach loops instead of C-style for-loops, this makes the code more readable.\n"
		+ "Loops starting from 0 to [dynamic_array].size() / [queue].size() / [associative_array].size() / [associative_array].num() incremented by 1 will be flagged.\n"
		+ "\n"
		+ "Example:\n"
		+ "int arr[];\n"
		+ "int q[$];\n"
		+ "int assoc_arr[*];\n"
		+ "\n"
		+ "function foo();\n"
		+ "\tfor (int i = 0; i < arr.size(); i++)            // not allowed\n"
		+ "\t\tarr[i] = i;\n"
		+ "\n"
		+ "\tfor (int i = 0; i <= q.size() - 1; i += 1)      // not allowed\n"
		+ "\t\tq[i] = 0;\n"
		+ "\n"
		+ "\tfor (int i = 0; assoc_arr.num() - 1 >= i; ++i)  // not allowed\n"
		+ "\t\tassoc_arr[i] = 0;\n"
		+ "\n"
		+ "\tfor (int i = 0; assoc_arr.num() > i; i = i + 1) // not allowed\n"
		+ "\t\tassoc_arr[i] = 0;\n"
		+ "endfunction\n"
		+ "\n"
		+ "Check supports auto-correcting.\n"
		+ "Check supports pre-waiving.")
@CheckAutofix(Autofix_SVTB_11_2_2_3.class)
public class Check_SVTB_11_2_2_3 extends OVMComplianceCheck {
	// Method names accepted as loop bounds: "size" for any list type, and "num" only for
	// associative arrays, as isSizeOrNumCall enforces.
	private static final String SIZE_METHOD = "size";
	private static final String NUM_METHOD = "num";
	// Keys of the per-loop map built in runCheck; each maps to the set of operators found for that
	// part of the for header.
	private static final String INITIALIZATION_KEY = "initialization";
	private static final String CONDITION_KEY = "condition";
	private static final String STEP_KEY = "step";
	// Compared against the names of implicit operands, so only an operand named exactly "0" or "1"
	// counts, not another spelling of the same number.
	private static final String ZERO = "0";
	private static final String ONE = "1";

	public Check_SVTB_11_2_2_3(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The visitor returns true on every path, including after a hit, so the traversal
		// continues into nested elements and later loops.
		project.getRfProject().accept(element -> {
			if(!(element instanceof RfActionBlock)) {
				return true;
			}
			RfActionBlock block = (RfActionBlock) element;
			
			if (!block.isFor()) {
				return true;
			}
			
			// Called only for for-blocks, after the cheap type filters, so the time limit is
			// checked once per candidate loop.
			checkTimeout();
			
			if (isFileWaived(element.getFile())) {
				return true;
			}
			
			RfHidHolder hidHolder = block.getHidHolder();
			if (hidHolder == null) {
				return true;
			}
			
			// Operators are stored per parser path, and only those filed under the block's
			// declaration path are read. A loop with no holder, no declaration or no operators
			// under that path is skipped silently.
			Map<ParserPath, ListContainer<IHidObject>> hidObjectsMap = hidHolder.getHidObjectsMap();
			if (hidObjectsMap == null) {
				return true;
			}
			
			RfDefElement declaration = block.getDeclaration();
			if (declaration == null) {
				return true;
			}
			
			ParserPath parserPath = declaration.getParserPath();
			ListContainer<IHidObject> list = hidObjectsMap.get(parserPath);
			if (list == null || list.isEmpty()) {
				return true;
			}
			
			// Sets are used rather than lists so an operator seen twice is counted once; the later
			// size check relies on each set holding exactly one entry.
			Map<String, Set<RfHidOperator>> hidObjects = new HashMap<>();
			hidObjects.put(INITIALIZATION_KEY, new HashSet<RfHidOperator>());
			hidObjects.put(CONDITION_KEY, new HashSet<RfHidOperator>());
			hidObjects.put(STEP_KEY, new HashSet<RfHidOperator>());
			
			for (IHidObject hidObject : list) {
				if (!(hidObject instanceof RfHidOperator)) {
					continue;
				}
				
				// Keeps the operator's left-hand value, which is the assignment itself rather than
				// the wrapper; matchesForLoop and the message text expect that inner assignment.
				// Initialisers that appear after a condition has been collected are ignored.
				if (((RfHidOperator) hidObject).isForInit()) {
					IHidObject lhValue = ((RfHidOperator) hidObject).getLHValue();
					if (!hidObjects.get(CONDITION_KEY).isEmpty()) {
						continue;
					}
					
					hidObjects.get(INITIALIZATION_KEY).add((RfHidOperator) lhValue);
					
					continue;
				}
				
				// Condition wrappers are stored whole; matchesCondition and the message unwrap
				// them through getLHValue.
				if (((RfHidOperator) hidObject).isForCondition()) {
					hidObjects.get(CONDITION_KEY).add((RfHidOperator) hidObject);
					
					continue;
				}
				
				// A step is kept only once an initialiser or a condition has been collected. If
				// its left-hand value is among the collected initialisers, the step is skipped
				// while no condition exists; otherwise that initialiser is removed from the set
				// first.
				if (((RfHidOperator) hidObject).isForStep()) {
					IHidObject lhValue = ((RfHidOperator) hidObject).getLHValue();
					if (hidObjects.get(INITIALIZATION_KEY).contains(lhValue)) {
						if (hidObjects.get(CONDITION_KEY).isEmpty()) {
							continue;
						}
						
						hidObjects.get(INITIALIZATION_KEY).remove(lhValue);
					}
					if (hidObjects.get(INITIALIZATION_KEY).isEmpty() && hidObjects.get(CONDITION_KEY).isEmpty()) {
						continue;
					}
					
					hidObjects.get(STEP_KEY).add((RfHidOperator) hidObject);
				}
			}
			
			// Headers with several initialisers, conditions or steps, such as 'for (i = 0, j = 0;
			// ...)', produce no hit, and so do headers that lack a part.
			if (hidObjects.get(INITIALIZATION_KEY).size() != 1 || hidObjects.get(CONDITION_KEY).size() != 1 || hidObjects.get(STEP_KEY).size() != 1) {
				return true;
			}
			
			RfHidOperator init = hidObjects.get(INITIALIZATION_KEY).iterator().next();
			RfHidOperator condition = hidObjects.get(CONDITION_KEY).iterator().next();
			RfHidOperator step = hidObjects.get(STEP_KEY).iterator().next();
			
			if (init == null || condition == null || step == null) {
				return true;
			}
			
			if (matchesForLoop(init, condition, step)) {
				// Every parenthesis is stripped from the rendered text, call parentheses included,
				// so a rendered 'arr.size()' appears as 'arr.size' in the message.
				String forInit = HidUtils.toNiceString(init).replace("(", "").replace(")","");
				String forCondition = HidUtils.toNiceString(condition.getLHValue()).replace("(", "").replace(")","");
				String forStep;
				
				forStep = HidUtils.toNiceString(step.getLHValue()).replace("(", "").replace(")","");
				
				String forTemp = "for (" + forInit + "; " + forCondition + "; " + forStep + ")";
				// The hit is anchored on the block element, and the condition operator and the
				// block are passed to the autofix through the additional info.
				addHit(element, "For-loop '" + forTemp + "' used instead of foreach!", new VerissimoAutofixAdditionalInfo(condition, block));
			}
			
			return true;
		});
	}

	// Tests in order the loop variable name, the zero start, the bound and the step, and any
	// failure rejects the loop. Example: 'for (int i = 0; i < arr.size(); i++)' yields id "i",
	// passes each test and returns true, whereas 'for (int i = 1; ...)' stops at isZeroInit.
	private boolean matchesForLoop(RfHidOperator init, RfHidOperator condition, RfHidOperator step) {
		IHidObject lhValue = init.getLHValue();
		// getHidName gives an empty string when the assignment target is not a named reference,
		// and that ends the match here.
		String id = getHidName(lhValue);
		if (id.isEmpty()) {
			return false;
		}

		if (!isZeroInit(init)) {
			return false;
		}
		
		if (!matchesCondition(condition, id)) {
			return false;
		}
		
		if (!matchesStep(step, id)) {
			return false;
		}
		
		return true;
	}

	// True only for a plain assignment with exactly one right-hand operand that is an implicit
	// named "0", as in 'i = 0'; 'i += 0' fails.
	private boolean isZeroInit(RfHidOperator operator) {
		if (!operator.isPlainAssignment()) {
			return false;
		}
		
		ListContainer<?> rhValues = operator.getRHValues();
		if (rhValues == null || rhValues.size() != 1) {
			return false;
		}
		
		IHidObject rhValue = (IHidObject) rhValues.get(0);
		if (!(rhValue instanceof RfHidImplicit)) {
			return false;
		}

		if (!ZERO.equals(((RfHidImplicit) rhValue).getName())) {
			return false;
		}
		
		return true;
	}
	
	// Unwraps the condition to its relational operator, which must have a left operand and exactly
	// one right operand. The side the loop variable sits on decides which operator directions
	// isValidBound allows, and a condition that names the variable on neither side is rejected.
	private boolean matchesCondition(final RfHidOperator operator, String id) {
		if (!(operator.getLHValue() instanceof RfHidOperator)) {
			return false;
		}

		RfHidOperator relational = (RfHidOperator) operator.getLHValue();
		
		if (relational.getLHValue() == null || relational.getRHValues() == null || relational.getRHValues().size() != 1) {
			return false;
		}
		
		if (!relational.isRelational()) {
			return false;
		}
		
		IHidObject relationalLhs = relational.getLHValue();
		IHidObject relationalRhs = relational.getRHValues().get(0);
		
		if (relationalLhs == null || relationalRhs == null) {
			return false;
		}
		
		// The left side is checked first, so for 'i < j' with id "i" the bound is j, and j is
		// never treated as the variable.
		if (id.equals(getHidName(relationalLhs))) {
			return isValidBound(relational, relationalRhs, true);
		}
		
		if (id.equals(getHidName(relationalRhs))) {
			return isValidBound(relational, relationalLhs, false);
		}
		
		return false;
	}

	//isLowerBound is true when the loop variable is on the left ('i [<|<=] bound'), false when it is on the right ('bound [>|>=] i')
	private boolean isValidBound(RfHidOperator operator, IHidObject bound, boolean isLowerBound) {
		if (isLowerBound) {
			if (!operator.isLessThan() && !operator.isLessEqual()) {
				return false;
			}
		} else {
			if (!operator.isGreaterThan() && !operator.isGreaterEqual()) {
				return false;
			}
		}

		// Strict comparison: the bound must be the size or num call itself, as in 'i < arr.size()'
		// or 'arr.size() > i'.
		if (operator.isLessThan() || operator.isGreaterThan()) {
			if (!isSizeOrNumCall(bound)) {
				return false;
			}

			return true;
		}
		
		// Non-strict comparison: the bound must subtract 1 from the call, as in 'i <= q.size() -
		// 1'. The call must be the left operand of the subtraction, and 'q.size() - 2' fails on
		// the name check for "1".
		if (operator.isLessEqual() || operator.isGreaterEqual()) {
			if (!(bound instanceof RfHidOperator)) {
				return false;
			}
			
			if (!((RfHidOperator) bound).isMinus()) {
				return false;
			}
			
			if (((RfHidOperator) bound).getLHValue() == null || ((RfHidOperator) bound).getRHValues() == null || ((RfHidOperator) bound).getRHValues().size() != 1) {
				return false;
			}
			
			IHidObject boundLhs = ((RfHidOperator) bound).getLHValue();
			IHidObject boundOperand = ((RfHidOperator) bound).getRHValues().get(0); 
			
			if (boundLhs == null || boundOperand == null) {
				return false;
			}
			
			if (!isSizeOrNumCall(boundLhs)) {
				return false;
			}
			
			if (!(boundOperand instanceof RfHidImplicit)) {
				return false;
			}
			
			if (!ONE.equals(((RfHidImplicit) boundOperand).getName())) {
				return false;
			}
			
			return true;
		}
		
		return false;
	}

	// Accepts three step shapes on the loop variable: an increment as reported by isIncrement, 'i
	// += 1', and 'i = i + 1' or 'i = 1 + i'. Any other update, such as 'i += 2' or 'i = i + j',
	// returns false.
	private boolean matchesStep(RfHidOperator operator, String id) {
		if (!(operator.getLHValue() instanceof RfHidOperator)) {
			return false;
		}

		RfHidOperator update = (RfHidOperator) operator.getLHValue();
		if (update.isIncrement()) {
			if (!id.equals(getHidName(update.getLHValue()))) {
				return false;
			}
			
			return true;
		}
		
		if (update.isPlusEqual()) {
			if (update.getLHValue() == null || update.getRHValues() == null || update.getRHValues().size() != 1) {
				return false;
			}
			
			IHidObject updateLhs = update.getLHValue();
			IHidObject updateRhs = update.getRHValues().get(0);
			if (!id.equals(getHidName(updateLhs))) {
				return false;
			}
			if (!(updateRhs instanceof RfHidImplicit)) {
				return false;
			}
			if (!ONE.equals(((RfHidImplicit) updateRhs).getName())) {
				return false;
			}
			
			return true;
		}
		
		if (update.isPlainAssignment()) {
			if (update.getLHValue() == null || update.getRHValues() == null || update.getRHValues().size() != 1) {
				return false;
			}
			
			IHidObject updateLhs = update.getLHValue();
			IHidObject updateRhs = update.getRHValues().get(0);
			if (!id.equals(getHidName(updateLhs))) {
				return false;
			}
			if (!(updateRhs instanceof RfHidOperator)) {
				return false;
			}
			if (!((RfHidOperator) updateRhs).isPlus()) {
				return false;
			}
			
			IHidObject updateFirst = ((RfHidOperator) updateRhs).getLHValue();
			IHidObject updateSecond = ((RfHidOperator) updateRhs).getRHValues().get(0);
			// The addition may carry the 1 on either side. The variable operand must be an RfHid
			// and the constant an RfHidImplicit; otherwise neither branch matches and the method
			// falls through to false.
			if (updateFirst instanceof RfHid && updateSecond instanceof RfHidImplicit) {
				if (!id.equals(getHidName(updateFirst))) {
					return false;
				}
				if (!ONE.equals(((RfHidImplicit) updateSecond).getName())) {
					return false;	
				}
				
				return true;
			} else if (updateFirst instanceof RfHidImplicit && updateSecond instanceof RfHid) {
				if (!id.equals(getHidName(updateSecond))) {
					return false;
				}
				if (!ONE.equals(((RfHidImplicit) updateFirst).getName())) {
					return false;	
				}
				
				return true;
			}
		}
		
		return false;
	}
	
	// Expects the call's argument node. Its parent hid must resolve to a predefined function and
	// its grandparent to a field; for 'arr.size()' the parent is size and the grandparent is arr.
	private boolean isSizeOrNumCall(IHidObject object) {
		if (!(object instanceof RfHidAccessArgs)) {
			return false;
		}
		
		Hid parentHid = ((RfHidAccessArgs) object).getParentHid();
		if (parentHid == null) {
			return false;
		}

		IRfNamedElement element = parentHid.getElement();
		if (!(element instanceof RfPredefinedFunction)) {
			return false;
		}

		Hid grandParentHid = parentHid.getParentHid();
		if (grandParentHid == null) {
			return false;
		}
		
		IRfNamedElement parentElement = grandParentHid.getElement();
		if (!(parentElement instanceof RfField)) {
			return false;
		}

		// The accepted combinations are "size" on any list type and "num" only on a list type that
		// is an associative array, so 'q.num()' on a queue fails.
		IRfNamedElement associatedType = ((RfField) parentElement).getAssociatedType();
		
		if ((SIZE_METHOD.equals(element.getName()) && associatedType instanceof RfListType) 
				|| (NUM_METHOD.equals(element.getName()) && associatedType instanceof RfListType && ((RfListType) associatedType).isAssociativeArray())) {
			return true;
		}

		return false;
	}
	
	// Objects without a name give an empty string, which never equals the non-empty loop variable
	// name, so name comparisons with such operands fail.
	private String getHidName(IHidObject object) {
		if (!(object instanceof IHid)) {
			return "";
		}

		return ((IHid) object).getName();
	}
	
	// A block with no file is treated as not waived and is still checked.
	private boolean isFileWaived(RfFileDef def) {
		if (def == null) {
			return false;
		}
		
		return project.getProjectWaivers().isPathWaived(def.getParserPath(), this);
	}
}
