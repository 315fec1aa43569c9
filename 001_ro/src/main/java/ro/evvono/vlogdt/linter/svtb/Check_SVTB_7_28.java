package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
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
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

@CheckVersion("16.1.22")
@CheckID("SVTB.7.28")
@CheckName("SVTB.7.28")
@CheckLabel(labels = { RuleLabel.CLASS, RuleLabel.METHOD, RuleLabel.ARGUMENT, RuleLabel.VERIFICATION })
@CheckTitle("Do not modify method parameters")
@CheckDescription("Do not modify method parameters\n\nExamples:\n\nclass c1;\n	integer a;\nendclass\n\nclass c2;\n	function void foo(input c1 obj);\n		obj.a = 10; // not allowed\n	endfunction\nendclass\n\nCheck supports pre-waiving.")
public class Check_SVTB_7_28 extends OVMComplianceCheck {

	public Check_SVTB_7_28(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// names of methods that modify the state of dynamic arrays
	private static final List<String> MODIFYING_METHOD_NAMES = Arrays.asList(new String[] { "delete", "reverse", "shuffle",
			"sort", "rsort", "insert", "push_back", "push_front", "pop_back", "pop_front" });

	@CheckParameter(description = "When true, inout parameters will be checked for modification.", name = "checkInoutParameters", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	boolean checkInoutParameters;

	@CheckParameter(description = "When true, ref parameters will be checked for modification.", name = "checkRefParameters", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	boolean checkRefParameters;

	@CheckParameter(description = "When true, parameters passed as inout arguments to other method calls will not be considered modified.", name = "allowUsageAsInoutArgument", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	boolean allowUsageAsInoutArgument;

	@CheckParameter(description = "When true, parameters passed as ref arguments to other method calls will not be considered modified.", name = "allowUsageAsRefArgument", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	boolean allowUsageAsRefArgument;

	@CheckParameter(description = "When true, it allows modification of method parameter's fields.", name = "allowHierarchicalModification", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	boolean allowHierarchicalModification;

	@CheckParameter(description = "When true, it allows modification of list elements.", name = "allowListElementsModification", required = CheckParameterRequired.OPTIONAL, defaultValue = "false", type = CheckParameterType.BOOLEAN)
	boolean allowListElementsModification;

	@Override
	public void runCheck() {
		for (RfNamedElement udpFunction : project.getAllFunctions()) {
			checkElement(udpFunction);
		}
		for (RfNamedElement td : project.getAllTasks()) {
			checkElement(td);
		}
	}

	/**
	 * Collects the parameters of a non-predefined function/task that must not
	 * be modified and visits its body for modifications of them.
	 * 
	 * @param element
	 */
	private void checkElement(RfNamedElement element) {
		if (isFileWaived(element.getFile()))
			return;

		// Filled by direction below and handed to the visitor as the set of names it treats as
		// protected; a parameter of any other direction is never reported.
		List<String> parameters = new ArrayList<>();

		if (!element.isPredefined()) { // for non predefined functions
			checkTimeout();

			// get all arguments
			List argumentsWithPrefix = element.getArgumentsWithPrefix("", 2);
			// Empty before this loop, since the list is created just above; each element gets its
			// own list and visitor.
			parameters.clear();
			for (RfField argument : (List<RfField>) argumentsWithPrefix) {
				// check by direction
				// input parameters must not be modified
				if (argument.isInput()) {
					parameters.add(argument.getName());
				}
				// const ref parameters must not be modified
				else if (argument.isRef() && argument.isConstRef()) {
					parameters.add(argument.getName());
				}
				// inout, if checking those
				else if (argument.isInout() && checkInoutParameters) {
					parameters.add(argument.getName());
				}
				// ref, if checking those
				else if (argument.isRef() && !argument.isConstRef() && checkRefParameters) {
					parameters.add(argument.getName());
				}
			}

			// The visitor keeps a reference to this list, so the list must not be changed or
			// reused while the body is visited.
			element.visitHidObject(null, new CheckHandleClass(parameters));
		} else {
			// predefined functions/tasks are not checked
		}
	}

	class CheckHandleClass implements IHidVisitor<IHidObject> {
		protected IHidHolder holder;
		protected ParserPath parserPath;
		protected List<String> parameterNames;

		public CheckHandleClass(List<String> parameters) {
			this.parameterNames = parameters;
		}

		@Override
		public boolean visit(IHidObject obj) {

			switch (obj.getHidKind()) {
			case HID:
				RfHid hid = (RfHid) obj;
				// check for simple modification of array parameter, by
				// method call
				// like: paramName.reverse();
				// also catches paramName.elem[10] ...reverse();
				if (hid.isMethodCall(false)) {
					IRfNamedElement elem = hid.getElement();
					if (elem instanceof RfPredefinedFunction) {
						// The ancestor of the call's parent hid is the root variable, so
						// paramName.elem[10].reverse() is still traced back to paramName.
						Hid leaf = hid.getParentHid();

						// go back to the ancestor
						if (leaf != null)
							leaf = leaf.getAncestorHid();

						if (leaf != null) {
							// Both tests must pass: a modifying method on a parameter, or any
							// other method on a non-parameter, gives no hit.
							if (parameterNames.contains(leaf.getName()) && MODIFYING_METHOD_NAMES.contains(elem.getName())) {
								// hit
								addHit(parserPath, hid.getOccurrence(), "Method parameter '" + leaf.getName()
										+ "' is modified!");
							}
						}
					}

					// also check the parameters passed to user-defined
					// functions
					// like: user_func(paramName, 10);
					// passing a checked parameter to an argument that may
					// modify it is reported
					if (!(elem instanceof RfFunction))
						return true;

					List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
					if (methodCalls.isEmpty())
						return true;

					// for each call, check all user func/task
					// arguments
					for (MethodCall methodCall : methodCalls) {
						// no knowledge of the function call parameters
						if (methodCall.argumentValuesMapRaw == null)
							continue;

						// pos counts map entries, so it matches the argument position only if
						// argumentValuesMapRaw iterates in declaration order.
						int pos = -1;
						for (Map.Entry entry : methodCall.argumentValuesMapRaw.entrySet()) {
							pos++;

							// for $cast, the second argument is skipped
							if (pos == 1 && elem.getName().equals("$cast"))
								continue;

							if (!(entry.getKey() instanceof RfField))
								continue;

							RfField arg = (RfField) entry.getKey();
							IHidObject value = (IHidObject) entry.getValue();
							Hid valueHid = null;
							int offset = 0;

							// only plain hids and selects are handled,
							// operators are skipped
							if (HidUtils.isOperator(value)) {
								continue;
							} else if (HidUtils.isHidAccess(value) && ((HidAccess) value).isSelect()) {
								valueHid = ((HidAccess) value).getParentHid();
								// offset 1 marks a value reached through a select such as
								// param[i]; the list-element exemption below applies only when it
								// is set.
								offset = 1;
							} else if (HidUtils.isHid(value)) {
								valueHid = (Hid) value;
							}

							// skip values whose ancestor is not a named element
							if (valueHid == null || !(valueHid.getAncestorHid().getElement() instanceof RfNamedElement))
								continue;
							RfNamedElement el = (RfNamedElement) valueHid.getAncestorHid().getElement();

							// skip non-fields and variables
							if (!(el instanceof RfField) || ((RfField) el).isVariable())
								continue;

							// check if argument of element matches an OK
							// passing method
							// from the Settings
							if (arg.isConstRef()) {
								// always ok
							} else if (arg.isInput() && !elem.getName().equals("$cast")) {
								// ok
							} else if (arg.isInout() && allowUsageAsInoutArgument) {
								// ok
							} else if (arg.isRef() && !arg.isConstRef() && allowUsageAsRefArgument) {
								// ok
							} else if (((RfField) el).getAssociatedType() instanceof RfListType && offset != 0 && parameterNames.contains(el.getName()) && allowListElementsModification) {
								// ok
							} else if (parameterNames.contains(el.getName())) {
								// rejected
								addHit(parserPath, methodCall.occurrence, "Method parameter '" + el.getName()
										+ "' is modified!");
							} else {
								// ok not in the attribute array
							}
						}
					}
				}

				break;
			case OPERATOR:
				HidOperator op = (HidOperator) obj;
				if (!isAssignmentOperator(op.getOperatorText())) {
					return true;
				}

				// skip declarations
				for (HidOperatorQualifier operatorQualifier : ELConstants.declarationQualifiers) {
					if (op.hasQualifier(operatorQualifier.value()))
						return true;
				}

				// check if I'm changing a member of a field-array and that is ok
				IHidObject valueObject = op.getLHValue();
				// A select on the left, such as param[3] = x, is handled first; when it hits, the
				// early return stops the same statement from being reported twice by the hid
				// checks below.
				if (valueObject instanceof RfHidAccess) {
					RfHidAccess ha = (RfHidAccess) valueObject;
					Hid hidAccessLeaf = ha.getParentHid();
					// go up to the top-level hid
					if (hidAccessLeaf != null) {
						// This walks to the outermost hid, so a.b[2] = x is traced back to a.
						while (hidAccessLeaf.getParentHid() != null) {
							hidAccessLeaf = hidAccessLeaf.getParentHid();
						}
						if (!(hidAccessLeaf.getElement() instanceof RfNamedElement))
							return true;

						RfNamedElement el = (RfNamedElement) hidAccessLeaf.getElement();
						if (el instanceof RfField && ((RfField) el).getAssociatedType() instanceof RfListType) {
							// With allowListElementsModification set, control falls through to the
							// hid checks, and a hierarchical select may still be reported there.
							if (parameterNames.contains(el.getName()) && !allowListElementsModification) {
								// oops, modified the contents of the array
								addHit(parserPath, op.getOccurrence(), "Method parameter '" + el.getName()
										+ "' is modified!");
								return true;
							} else {
								// ok
							}
						}
					}
				}

				if (!(valueObject instanceof RfHid))
					return true;

				IRfNamedElement element = ((RfHid) valueObject).getElement();
				if (!(element instanceof RfNamedElement))
					return true;
				RfNamedElement namedElement = (RfNamedElement) element;

				// A null parent means a plain name such as param = x; a non-null parent means a
				// member path such as param.f = x, which goes up to the root.
				Hid leafHid = ((RfHid) valueObject).getParentHid();

				// go up to the top-level hid
				if (leafHid != null) {
					while (leafHid.getParentHid() != null) {
						leafHid = leafHid.getParentHid();
					}
				}
				if (leafHid == null && parameterNames.contains(namedElement.getName())) {
					// oops, modified the attribute
					addHit(parserPath, op.getOccurrence(), "Method parameter '" + namedElement.getName()
							+ "' is modified!");
				} else if (leafHid != null && parameterNames.contains(leafHid.getName()) && !allowHierarchicalModification) {
					// oops, modified the attribute sub-member
					addHit(parserPath, op.getOccurrence(), "Method parameter '" + leafHid.getName()
							+ "' is modified!");
				} else {
					// ok not in the attribute array
				}
				break;
			default:
				return true;
			}
			return true;
		}

		@Override
		public void setHolder(IHidHolder holder) {
			this.holder = holder;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}
	};

	// Only these seven operators count as writes. Other compound forms such as "%=", "&=" or "<<="
	// are not reported.
	private boolean isAssignmentOperator(String text) {
		switch (text) {
		// Assignment Operator
		case "=":
		// Increment Operator
		case "++":
		// Decrement Operator
		case "--":
		// Add Assign Operator
		case "+=":
		// Sub Assign Operator
		case "-=":
		// Multiply Assign
		case "*=":
		// Divide Assign
		case "/=":
			return true;
		}
		return false;
	}

	/**
	 * @return true, if the compliance check should not be performed; false,
	 *         otherwise.
	 */
	private boolean isFileWaived(RfFileDef file) {
		// A null file is never treated as waived, so elements with no file are still checked.
		if (file == null) {
			return false;
		}

		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
