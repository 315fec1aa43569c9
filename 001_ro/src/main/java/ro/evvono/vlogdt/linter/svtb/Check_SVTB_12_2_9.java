package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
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
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * <h1><b>Title:</b></h1>
 * <pre>
 * Functions not returning any values must be declared void
 * </pre>
 *
 * <h1><b>Description:</b></h1>
 * <pre>
 * If the function doesn't have any return statements and the implicit result value is not set, then the return type must
 * be <b>void</b>.
 *
 *  <b>Examples:</b>
 *
 * function void f1(); // allowed
 * endfunction
 *
 * function int f2(); // not allowed
 * 	int x = 1;
 * endfunction
 * </pre>
 */

@CheckVersion("16.1.30")
@CheckID("SVTB.12.2.9")
@CheckName("SVTB.12.2.9")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.RETURN})
@CheckTitle("Functions not returning any values must be declared void")
@CheckDescription(
		"If the function doesn't have any return statements and the implicit result value is not set, then the return " +
				"type must be void.\n\nExamples:\n\nfunction void f1(); // allowed\nendfunction\n\nfunction int f2(); // not allowed\n\tint " +
				"x = 1;\nendfunction\n\nCheck supports pre-waiving.")
public class Check_SVTB_12_2_9 extends OVMComplianceCheck {

	/**
	 * @param project  project where the check runs
	 * @param category category of the check
	 */
	public Check_SVTB_12_2_9(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Names of predefined list methods that reorder the list in place; they count as setting the
	// result for a function result of any list type.
	static Set<String> orderingMethods = new HashSet<>();
	static Set<String> queueMutatorMethods = new HashSet<>();

	static {
		orderingMethods.add("reverse");
		orderingMethods.add("sort");
		orderingMethods.add("rsort");
		orderingMethods.add("shuffle");

		// Queue methods that change the queue in place; these count only when the list type is a
		// queue.
		queueMutatorMethods.add("insert");
		queueMutatorMethods.add("delete");
		queueMutatorMethods.add("pop_front");
		queueMutatorMethods.add("pop_back");
		queueMutatorMethods.add("push_front");
		queueMutatorMethods.add("push_back");
	}

	@Override
	public void runCheck() {

		// A function is skipped when it is a constructor, virtual, void or a let, or when its
		// declaration is a prototype, since there is no body to inspect.
		for (RfNamedElement f : project.getAllFunctions()) {
			// check if it is function
			if (!(f instanceof RfFunction) || ((RfFunction) f).isConstructor() || ((RfFunction) f).isVirtual() ||
					((RfFunction) f).isVoid() || ((RfFunction) f).isLet()) {
				continue;
			}

			RfDefElement de = f.getDeclaration();
			if (de != null && ((RfFunctionDef)de).isPrototype()) {
				continue;
			}

			// Runs before the waiver test, so waived functions reach it as well.
			checkTimeout();

			//ignore waived functions
			if (isFileWaived(f.getFile())) {
				continue;
			}

			RfHidHolder f_hh = f.getHidHolder();
			if (f_hh != null) {
				// A return statement or an assignment to the result directly in the function body
				// settles the check without looking at nested blocks.
				boolean returnStatOnTop = assignsResult(f_hh, f);
				if (returnStatOnTop) {
					//return statement on the body - nothing more to do
					continue;
				}
			}

			List<RfActionBlock> localMembers = f.getLocalMembers(RfActionBlock.class);
			// With no nested action blocks the top-level body was the only place a result could be
			// set, so the function is reported.
			if (localMembers == null || localMembers.isEmpty()) {
				// no local action blocks where potential return statements may exist.
				addHit(f, "Function '" + f.getName() + "' does not return any value!");
				continue;
			}

			boolean returnStatementExists = false;
			for (RfActionBlock ab : localMembers) {
				returnStatementExists = blockAssignsResult(ab, f);
				if (returnStatementExists) {
					break;
				}
			}

			//return statement or assignment to actual return inside a local block
			if (returnStatementExists) {
				continue;
			}

			addHit(f, "Function '" + f.getName() + "' does not return any value!");
		}
	}

	// Searches the block, then its nested action blocks depth first, stopping at the first one
	// that sets the result; a null holder counts as not setting it.
	private boolean blockAssignsResult(RfActionBlock ab, RfNamedElement f) {
		RfHidHolder ab_hh = ab.getHidHolder();
		boolean returnStatementExists = assignsResult(ab_hh, f);
		if (returnStatementExists) {
			return returnStatementExists;
		}

		List<RfActionBlock> localMembers = ab.getLocalMembers(RfActionBlock.class);
		if (localMembers == null || localMembers.isEmpty()) {
			return false;
		}

		for (RfActionBlock ac : localMembers) {
			returnStatementExists = blockAssignsResult(ac, f);
			if (returnStatementExists) {
				break;
			}
		}
		return returnStatementExists;
	}

	// Visits every hid object under the holder and returns true on the first return statement, on
	// an assignment whose root name equals the function name, or on a call that may write to the
	// result.
	public boolean assignsResult(RfHidHolder hh, RfNamedElement f) {
		if (hh == null) {
			return false;
		}

		// A one-element array lets the anonymous visitor record the result; returning false from
		// visit ends the walk early.
		final boolean[] returnStatementFound = new boolean[1];
		hh.visitHidObject(null, new IHidVisitor<IHidObject>() {

			@Override
			public boolean visit(IHidObject eObj) {

				if (eObj.getHidKind() == IHidObject.HidKind.OPERATOR) {
					RfHidOperator op = (RfHidOperator) eObj;

					if (op.isReturnStatement()) {
						returnStatementFound[0] = true;
						return false;
					}

					// Only plain, compound, nonblocking assignments and increments or decrements
					// can set the result; other operators are passed over.
					if ( ! (op.isAssignment() || op.isCompoundAssignment() || op.isNBAssignment()|| op.isIncrementOrDecrement())) {
						// limit to assignment operators across this check
						return true;
					}
					IHidObject lhValue = op.getLHValue();
					if (lhValue instanceof RfHidAccess) {
						//limit to local scope access
						RfHidAccess ha = (RfHidAccess) lhValue;
						Hid ph = ha.getParentHid();
						//not an local field
						if (ph == null) {
							//it is not local
							return true;
						} else {
							// Climbs to the outermost prefix, so that writing "f.x" or "f[i]"
							// counts as writing the result "f".
							while (ph.getParentHid() != null) {
								ph = ph.getParentHid();
							}
							//it might be this name or even a field with the same name
							//as the local return object - in that case take 
							//it as return statement
							if (!ph.getName().equals(f.getName())) {
								//continue visiting
								return true;
							}
							returnStatementFound[0] = true;
							return false;
						}
					}
					// Any other left side that is not a plain hid cannot name the result.
					if (!(lhValue instanceof RfHid)) {
						// limited only to inner Hid;
						return true;

					}
					RfHid hid = (RfHid) lhValue;
					while (hid.getParentHid() != null) {
						hid = (RfHid) hid.getParentHid();
					}

					//it might be this name or even a field with the same name
					//as the local return object - in that case take 
					//it as return statement
					if (!hid.getName().equals(f.getName())) {
						//continue visiting
						return true;
					}

					// A root with the function's name that is not bound to the implicit result
					// variable (for example a local with that name) is not counted.
					if (!(hid.getElement() instanceof RfResultImplicitVariable)) {
						//not the local return assignment
						return true;
					}

					returnStatementFound[0] = true;
					return false;
				} else if (eObj.getHidKind() == IHidObject.HidKind.HID) {
					RfHid rh = (RfHid) eObj;

					//if the hid does not refer a method call then return its execution
					if (!rh.isMethodCall(false)) {
						return true;
					}

					// 1. check for *.sort/*.reverse/etc.
					if (rh.getParentHid() != null) {
						RfPredefinedFunction pd = null;
						if (rh.getElement() instanceof RfPredefinedFunction) {
							pd = (RfPredefinedFunction)rh.getElement();
						}
						Hid r = rh.getParentHid();
						r.getElement();
						while (r != null) {
							if (r.getElement() instanceof RfResultImplicitVariable) {
								// A call on the result that is not a predefined function, such as
								// a user method, is counted as setting it.
								if (pd == null) {
									returnStatementFound[0] = true;
									return false;
								}

								RfNamedElement pf_enc = pd.getEnclosingScope();

								// then, we can check additionally for corner cases:
								if ((pf_enc instanceof RfListType) && isInPlaceListMethod((RfListType)pf_enc, pd)) {
									// if it is a queue mutator like a.delete, a.insert we don't need to check
									// any further
									returnStatementFound[0] = true;
									return false;
								}
							}
							r = r.getParentHid();
						}
					}

					// 2. check whether method-calls have arguments with 'out' or 'inout' direction
					//called by reference - assume it might act as return statement
					List<MethodCall> mcs = MethodCallUtils.getMethodCalls(rh);
					if (mcs.isEmpty()) {
						//not a function call - continue
						return true;
					}

					for (MethodCall mc : mcs) {
						if (mc.argumentValuesMap == null) {
							continue;
						}
						for (Map.Entry<?, ?> p : mc.argumentValuesMap.entrySet()) {
							if (!(p.getKey() instanceof RfField)) {
								continue;
							}

							RfField arg = (RfField) p.getKey();
							Set<?> value = (Set<?>) p.getValue();
							if (value == null || value.isEmpty()) {
								continue;
							}
							// Only the first value bound to an argument is compared with the
							// function name.
							IRfNamedElement firstValHid = ((IHid) value.iterator().next()).getElement();
							if (firstValHid == null) {
								continue;
							}
							if (arg.isInput()) {
								continue;
							}

							if (arg.isConstRef()) {
								continue;
							}

							if (arg.isOutput() || arg.isInout() || arg.isRef()) {
								if (firstValHid.getName().equals(f.getName())) {
									returnStatementFound[0] = true;
									return false;
								}
							}
						}

					}
				}

				return true;
			}

			// Returns true for ordering methods on any list, queue mutators on queues, "delete" on
			// associative arrays, and "new" or "delete" on dynamic arrays.
			private boolean isInPlaceListMethod(RfListType typ, RfPredefinedFunction nm) {
				String name = nm.getName();
				//all methods that sort in place
				if (orderingMethods.contains(name)) {
					return true;
				}

				if (typ.isQueue()) {
					return queueMutatorMethods.contains(name);
				}

				if (typ.isAssociativeArray()) {
					//.delete
					return name.equals("delete");
				}
				if (typ.isDynamicArray()) {
					// .new, .delete
					return name.equals("new") || name.equals("delete");
				}
				return false;
			}

			@Override
			public void setHolder(IHidHolder hidHolder) {

			}

			@Override
			public void setParserPath(ParserPath parserPath) {

			}

			@Override
			public Class<IHidObject> getType() {
				return IHidObject.class;
			}
		});

		return returnStatementFound[0];
	}

	/**
	 * @param fd file
	 * @return true if the file is to be waived
	 */
	private boolean isFileWaived(RfFileDef fd) {
		// A function without a file is never waived.
		if (fd == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(fd.getParserPath(), this);
	}
}
