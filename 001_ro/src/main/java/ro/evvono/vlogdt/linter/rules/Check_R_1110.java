/*
 * Flags calls that pass a four-state value to a two-state formal argument without an X/Z check
 * around them. runCheck walks every hid in the project with the anonymous visitor. The traversal
 * feeds it the current parser path and holder scope before visit routes each hid into
 * checkMethodCallArguments. For each call to a user function or a predefined array method, every
 * two-state formal is compared with its actual value. The actual value is reported when it is a
 * four-state expression or a literal containing X or Z, unless a conditional guard covers it.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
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
import ro.evvono.vlogdt.linter.svtb.AbstractFourStateCastCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("21.1.50")
@CheckID("R.1110")
@CheckName("R.1110")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.METHOD, RuleLabel._4_STATE, RuleLabel.CAST })
@CheckTitle("Method calls with 4 state values for 2 state arguments must include X, Z check")
@CheckDescription("SystemVerilog does not require a compiler check when casting from 4 state to 2 state types.\n" +
		"When an X or Z is assigned to a 2 state type the value is silently converted to 0.\n" +
		"Since this is not typically intended, it is recommended to frame any 4 state to 2 state cast with a check for X or Z.\n\n" +
		"Check supports pre-waiving.")
public class Check_R_1110 extends AbstractFourStateCastCheck {

	public Check_R_1110(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	// Filled from the comma separated check parameter. A function call used as an argument value
	// is not reported when the called function's full name is in this set; with the default list,
	// passing $bits(v) to an int formal gives no hit.
	@CheckParameter(name = "skipMethodCallsAsArguments", defaultValue = "$bits, $left, $right, "
			+ "$low, $high, $increment, $size, $dimensions, $unpacked_dimensions", description = "Comma separated list of method names returning a 4 state type"
					+ " used as argument value to be skipped.", required = CheckParameterRequired.OPTIONAL, type = CheckParameterType.CSL_STRING)
	private Set<String> skipMethodCallsAsArguments;

	// Holds per-traversal state. path and scope are set through setParserPath and setHolder and
	// read by the next visits, so they describe the most recent file and holder the traversal
	// announced.
	private final RfHidVisitor hidVisitor = new RfHidVisitor() {

		private ParserPath path;

		private IRfNamedElement scope;

		@Override
		public void setParserPath(final ParserPath path) {
			this.path = path;
		}

		@Override
		public void setHolder(final IHidHolder holder) {
			// Holders that are not HidHolder leave scope unchanged, so the scope from the previous
			// holder is still used.
			if (holder instanceof HidHolder) {
				scope = ((HidHolder) holder).getScope();
			}
		}

		// Returns true on every path; every skip below just ends the work for this hid.
		public boolean checkMethodCallArguments(final RfHid hid) {
			if (!hid.isMethodCall(false)) {
				return true;
			}

			// Hids under a path accepted by the inherited matchesPath are not examined.
			if (Check_R_1110.this.matchesPath(path)) {
				return true;
			}

			checkTimeout();

			// check if the called element is a function
			final IRfNamedElement element = hid.getElement();
			if (!(element instanceof RfFunction)) {
				return true;
			}

			final RfFunction function = (RfFunction) element;
			// Predefined functions are skipped unless they belong to a list type, so array methods
			// still have their arguments checked.
			if (function instanceof RfPredefinedFunction) {
				if (function.getEnclosingScope() instanceof RfListType) {
					// predefined array methods are still checked
				} else {
					return true;
				}
			}

			// get the method call arguments
			final List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);

			if (methodCalls != null && !methodCalls.isEmpty()) {
				for (final MethodCall mc : methodCalls) {
					// Calls with no raw argument map carry nothing to compare and are skipped.
					if (mc.argumentValuesMapRaw == null) {
						continue;
					}

					// check for cast violations
					for (final Map.Entry entry : mc.argumentValuesMapRaw.entrySet()) {
						final IRfNamedElement key = (IRfNamedElement) entry.getKey();
						// The key is the formal argument. Only formals with an associated type are
						// examined, and only two-state ones go on; handleTimeAsFourState is the
						// inherited switch deciding how time types count.
						if (key instanceof RfAssociatedType) {
							if (!LintUtils.isFourStateType(((RfAssociatedType) key).getAssociatedType(),
									handleTimeAsFourState)) {
								// value is 2 state so check if we have a 4 state argument value
								IHidObject value = (IHidObject) entry.getValue();

								boolean isViolation = false;
								RfHid fourStateExpr = null;
								IRfNamedElement fourStateType = null;
								// An argument with its own access arguments, such as an indexed or
								// called value, is classified through its parent hid instead.
								if (value instanceof RfHidAccessArgs) {
									value = ((RfHidAccessArgs) value).getParentHid();
								}

								// A value is classified three ways. An access supplies its parent
								// hid and its own associated type. A plain hid supplies itself and
								// its element's type. A literal is handled by its text alone.
								if (value instanceof RfHidAccess) {
									fourStateExpr = (RfHid) ((RfHidAccess) value).getParentHid();
									fourStateType = ((RfHidAccess) value).getAssociatedType();
								} else if (value instanceof RfHid) {
									fourStateExpr = (RfHid) value;
									final IRfNamedElement el = fourStateExpr.getElement();
									// A hid whose element has no associated type cannot be typed,
									// so this argument is dropped and the loop moves to the next
									// one.
									if (!(el instanceof RfAssociatedType)) {
										continue;
									}
									fourStateType = ((RfAssociatedType) el).getAssociatedType();
								} else if (value instanceof RfHidImplicit) {
									// A number literal whose type code is not 283 and whose text
									// holds x or z in either case, for example 4'b10x1, is
									// reported at once outside a conditional block. Inside one it
									// gets no hit at all, since fourStateType stays null.
									if (((RfHidImplicit) value).isNumber()
											&& ((RfHidImplicit) value).getType() != 283) {
										final String image = ((RfHidImplicit) value).getName();
										if ((image.toUpperCase().contains("X") || image.toUpperCase().contains("Z"))
												&& !LintUtils.isInConditionalBlock((IRfScope) scope)) {

											addHits(path, hid,
													buildUncheckedMessage(key, image));
											continue;
										}
									}
								}

								if (fourStateType != null && fourStateExpr != null) {
									isViolation = LintUtils.isFourStateType(fourStateType, handleTimeAsFourState);
									// The value is a violation when its type is four-state, unless
									// it is itself a call to a function whose full name is in
									// skipMethodCallsAsArguments.
									isViolation = isViolation
											&& (!fourStateExpr.isMethodCall(false)
													|| !(fourStateExpr.getElement() instanceof RfFunction)
													|| !skipMethodCallsAsArguments
															.contains(((RfFunction) fourStateExpr.getElement())
																	.getFullName()));
								}

								if (isViolation) {
									// Inside a conditional block the hit is kept only when the
									// four-state expression is missing from the hids that the
									// inherited collectHids gathered from the guard for this
									// scope. With no guard found the argument is not reported.
									if (LintUtils.isInConditionalBlock((IRfScope) scope)) {
										// we have a guard expression so we check if we have a twin hid
										final IHidObject guardExpression = findGuardExpression((IRfScope) scope);
										if (guardExpression == null) {
											continue;
										}

										collectHids(scope, guardExpression);

										if (!((Set) hidsByElement.get(scope)).contains(fourStateExpr)) {
											addHits(path, hid,
													buildUncheckedMessage(key, fourStateExpr.getName()));
										}
									} else {
										addHits(path, hid, buildUncheckedMessage(key, fourStateExpr.getName()));
									}
								}
							}
						}
					}
				}
			}

			return true;
		}

		@Override
		public boolean visit(final IHidObject o) {
			return checkMethodCallArguments((RfHid) o);
		}
	};

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, hidVisitor);
	}

	// For formal 'a' and value 4'bx this builds: Unchecked method call of 2 state argument 'a'
	// with a 4 state value: 4'bx.
	private String buildUncheckedMessage(final IRfNamedElement key, final String value) {
		final StringBuilder message = new StringBuilder();

		message.append("Unchecked method call of 2 state argument '").append(key.getName());
		message.append("' with a 4 state value: ").append(value);

		return message.toString();
	}

}
