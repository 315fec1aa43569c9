package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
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
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Identifiers used in randomize() with {...}, should be qualified if an
 * identifier with the same name is visible in the scope where randomize() with
 * '{'...'}' is called. <br/>
 * <br/>
 * class trans_c; rand int length; endclass
 * <p/>
 * class test; function foo(); int length = 3; trans_c trans = new();
 * trans.randomize() with { trans.length == local::length // ALLOWED length ==
 * local::length // NOT ALLOWED / ALLOWED when allowIfLocalQualified is set
 * trans.length == length // NOT ALLOWED }; endfunction endclass <br/>
 * <br/>
 * Check supports pre-waiving.
 */
@CheckVersion("16.1.19")
@CheckID("SVTB.15.8.1")
@CheckName("SVTB.15.8.1")
@CheckLabel(labels = { RuleLabel.RANDOMIZATION, RuleLabel.NAME, RuleLabel.VERIFICATION, RuleLabel.SHADOWING })
@CheckTitle("Avoid name shadowing in randomize() with {...}")
@CheckDescription("Identifiers used in randomize() with {...} should be qualified if an identifier with the same name is visible in the scope where randomize() with '{'...'}' is called.\n\nclass trans_c;\n    rand int length;\nendclass\nclass test;\n    function foo();\n        int length = 3;\n        trans_c trans = new();\n        trans.randomize() with {\n            trans.length == local::length // ALLOWED\n            length == local::length // NOT ALLOWED / ALLOWED when allowIfLocalQualified is set\n            trans.length == length  // NOT ALLOWED\n        };\n    endfunction\nendclass\n\nCheck supports pre-waiving.")
public class Check_SVTB_15_8_1 extends OVMComplianceCheck {

	private static final Set<HidFlatteningOption> flatteningOptions = EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS);

	@CheckParameter(name = "allowIfLocalQualified", defaultValue = "false", //
	        type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, //
	        description = "When true, allow unqualified identifiers when at least one identifier" //
	                + " with the same name is qualified using local in the same constraint expression.")
	protected boolean allowIfLocalQualified;

	@CheckParameter(name = "allowIfUsingOnlyConstants", defaultValue = "false", //
	        type = CheckParameterType.BOOLEAN, required = CheckParameterRequired.OPTIONAL, //
	        description = "When true, allow constraint expressions that use only constants, "
	                + "such as literal values, parameters, const or enums.")
	protected boolean allowIfUsingOnlyConstants;

	public Check_SVTB_15_8_1(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		RfHidVisitor hidVisitor = new RfHidVisitor() {

			private Set<RfNamedElement> visitedScopes = new HashSet<RfNamedElement>();

			private ParserPath currentPath;

			@Override
			public void setHolder(IHidHolder hidHolder) {
				super.setHolder(hidHolder);

				if (!(((HidHolder) hidHolder).getScope() instanceof RfNamedElement)) return;
				RfNamedElement scope = (RfNamedElement) ((HidHolder) hidHolder).getScope();
				// The scope set is shared across the whole project visit, so a with-call reached
				// again through another holder is analysed only once.
				if (visitedScopes.contains(scope)) return; // avoid checking the same statement twice
				visitedScopes.add(scope);

				checkTimeout();

				RfDefElement declaration = scope.getDeclaration();
				if ((declaration != null) && isWaived(declaration.getParserPath())) return;

				List<RfFunctionCall> functionCallERefs = scope.getLocalMembers(RfFunctionCall.class);
				if ((functionCallERefs == null) || functionCallERefs.isEmpty()) return;

				for (RfFunctionCall functionCall : functionCallERefs) {
					if (!functionCall.hasWith()) continue;
					// The call itself is recorded as visited, so when the visitor later reaches a
					// holder scoped to this call it returns before re-reporting its constraints.
					visitedScopes.add(functionCall);
					// Hits are reported against the call's declaration path, which reportShadowing
					// reads, so it must be set before the operators are checked.
					currentPath = functionCall.getDeclaration().getParserPath();
					reportOperators(collectWithOperators(functionCall));
				}
			}

			@SuppressWarnings("rawtypes")
			private Collection<? extends IHidOperator> collectWithOperators(RfNamedElement scope) {

				final List<IHidOperator> result = new ArrayList<IHidOperator>();

				@SuppressWarnings("serial")
				HidOperatorVisitor visitor = new HidOperatorVisitor(null, false) {
					@Override
					public boolean visit(HidOperator hidOperator) {
						// For a with clause, only the left-hand value is taken; a variadic
						// operator is split into its operands so each constraint expression is
						// checked on its own.
						if (hidOperator.isWithClauseConstraint() || hidOperator.isWithClause()) {

							IHidObject lhValue = hidOperator.getLHValue();
							if (lhValue instanceof IHidOperator) {
								IHidOperator operator = (IHidOperator) lhValue;
								if (operator.getOperatorKind() == IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR) {
									for (IHidObject subOperand : operator.getRHValues()) {
										if (subOperand instanceof IHidOperator) {
											result.add((IHidOperator) subOperand);
										}
									}

								} else {
									result.add(operator);
								}
							}

						}

						// Returning true keeps the visit going, so with clauses nested deeper in
						// the scope are also collected.
						return true;
					}
				};

				scope.visitHidObject(null, visitor);
				return result;
			}

			@SuppressWarnings("rawtypes")
			private void reportOperators(Collection<? extends IHidOperator> hidOperators) {
				for (IHidOperator constraint : hidOperators) {
					checkOperator(constraint);
				}
			}

			private void checkOperator(IHidOperator constraint) {

				// Implicit identifiers are left out by the flattening options, so only names
				// written in the constraint are tested for shadowing.
				Set<IHid> hids = HidUtils.flattenToHids(constraint, flatteningOptions); // we will search returned hids
				// for
				// identifiers that are being resolved using local, or class
				// variables
				Set<String> localQualifiedNames = new HashSet<String>();
				Set<IHid> classVariables = new HashSet<IHid>(); // we will count them
				Map<RfHid, List<RfNamedElement>> results = new HashMap<RfHid, List<RfNamedElement>>(); // variables that
				// may shadow class variables

				for (IHid h : hids) { // for all identifiers in this expression
					if (!(h instanceof RfHid)) continue;
					List<RfNamedElement> r = findShadowingDeclarations((RfHid) h, localQualifiedNames, classVariables);
					if (r != null) {
						results.put((RfHid) h, r);
					}
				}

				// When only constants are allowed, an expression with zero or one non-constant
				// class field is skipped whole, even if a shadowing name was found in it.
				if (allowIfUsingOnlyConstants && (classVariables.size() <= 1)) { // ignore expressions using at most a
					// single non-constant class variable
					return;
				}

				for (RfHid h : results.keySet()) {
					// The local:: exemption is per name and per expression: one local::length lets
					// a bare length in the same expression pass.
					if (allowIfLocalQualified && localQualifiedNames.contains(h.getName())) continue;

					List<RfNamedElement> e = results.get(h);
					String message;
					// A one-element list means the member was used without a prefix; two elements
					// mean it was reached through a prefix, listed first, followed by the
					// shadowing declaration.
					if (e.size() == 1) {
						RfNamedElement elementE = e.get(0);
						message = appendLocation((RfNamedElement) h.getElement(), "Class member '" + h.getName() + "' declared ")
						        + appendLocation(elementE, " is shadowed by the variable:\n" + LintUtils.describeElementKind(elementE) + " '" + elementE.getName() + "' declared ")
						        + "!";
					} else {
						RfNamedElement elementE0 = e.get(0);
						RfNamedElement elementE1 = e.get(1);
						message = appendLocation(elementE0, "Class member '" + h.getName() + "' accessed through\n" + LintUtils.describeElementKind(elementE0) + " '"
						        + elementE0.getName() + "' declared ")
						        + appendLocation(elementE1, " is shadowed by the variable:\n" + LintUtils.describeElementKind(elementE1) + " '" + elementE1.getName() + "' declared ")
						        + "!";
					}

					// The operator's line is passed so that only identifiers on that same line
					// produce a hit.
					reportShadowing(h, message, constraint.getOccurrence().getLine());
				}
			}

			/**
			 * Identify and extract the shadowing declarations from an expression.<br/>
			 * <br/>
			 * Name shadowing exists while dealing with things like this one:<br/>
			 * <br/>
			 * class ColorPKt ; rand bit [7:0] RKComp[16]; rand bit [7:0] GKComp[16];
			 * endclass<br/>
			 * <br/>
			 * [...]<br/>
			 * ctItem kti=new(); bit [7:0] GKComp[16]; [...]<br/>
			 * kti.randomize() with { kti.RKComp[i] == 25 && kti.GKComp[i] == GKComp[i];
			 * });<br/>
			 * 
			 * @param exprIdentifier the RfHid element to be analyzed
			 * @param localQualifiedNames this will be populated with the names of the
			 *            identifiers qualified using <code>local</code>
			 * @param classAccessExpressions this will be populated with all RfHids inside
			 *            same expression that are being resolved to a non-constant class
			 *            field.
			 * @return list holding the element through which the identifier is accessed
			 *         (if any), followed by the visible declaration shadowing it, or null
			 */
			public List<RfNamedElement> findShadowingDeclarations(RfHid exprIdentifier, Set<String> localQualifiedNames, Set<IHid> classAccessExpressions) {
				IRfNamedElement exprElement = exprIdentifier.getElement();

				// if used variable is declared inside the class but it is not const or param
				{
					RfField class_declaration;
					// The assignment inside the condition only gives the field a typed name; it
					// always holds, so the real filter is the field flags that follow.
					if ((exprElement instanceof RfField) // we ignore enums, constants and parameters
					        && ((class_declaration = (RfField) exprElement) == exprElement)
					        && !class_declaration.isEnumElement() // from the moment that is an enum is either a parameter or a
					        // constant - ignore
					        && !class_declaration.isConst() // const members can appear in constraints, this is the user
					        // intent
					        && !class_declaration.isAnyParameter() // named parameters will appear in constraints
					        && !class_declaration.isEnumRangeElement()) { // enum range elements are constant declarations
						classAccessExpressions.add(exprIdentifier);
					}
				}

				// find the function call enclosing the current analyzed expression
				IRfNamedElement callScope = exprIdentifier.getSecondaryScope();
				if (callScope != null) callScope = callScope.getEnclosingScope(RfFunctionCall.class);

				if (!(callScope instanceof RfFunctionCall)) return null;
				RfFunctionCall functionCall = (RfFunctionCall) callScope;

				// but we continue the search only if this function has "with" clause
				if (!functionCall.hasWith()) return null;

				// extract the prefix that has enough information to detect and report which
				// element
				//
				// e.g. assume trans is of type:
				//
				// class trans_c; rand int length; randc random_field; endclass
				//
				// Use cases
				// trans.length
				// o.trans.length
				// local::length
				// length
				// g->gvh.length
				//
				// walk up the access chain until the root or an access of kind 3
				Hid candidate;
				HidAccess hidAccess;
				// Walks up the access chain to the root prefix, so for o.trans.length the
				// candidate becomes o; an access of kind 3 stops the walk early.
				for (candidate = exprIdentifier; (candidate != null) && ((hidAccess = candidate.getParentAccess()) != null)
				        && (hidAccess.getAccessKind() != 3); candidate = hidAccess.getParentHid()) {}

				if (candidate == null) return null;

				final String KWLocal = "local";

				// A local-qualified name is never reported; it is only recorded for the
				// allowIfLocalQualified exemption.
				if (KWLocal.equals(candidate.getName())) {
					localQualifiedNames.add(exprIdentifier.getName());
					return null;
				}

				// look the prefix up in the scope enclosing the function call
				IRfScopeElement callEnclosingScope = callScope.getEnclosingScope();
				if (!(callEnclosingScope instanceof RfNamedElement)) return null;

				// The prefix is looked up in the scope around the call, which is where the
				// shadowing name would be visible.
				IRfNamedElement classMemberMaybe = ((RfNamedElement) callEnclosingScope).semanticGetMember(
				        candidate.getName(),
				        candidate,
				        currentPath,
				        null,
				        null,
				        true,
				        candidate != exprIdentifier,
				        false);

				// Only a field in the caller's scope counts as shadowing; a match on a method or
				// type is ignored.
				if (!(classMemberMaybe instanceof RfField)) return null; // it is not resolved to a field

				IRfNamedElement shadowMember = candidate.getElement();
				if (shadowMember == null) return null;
				IRfNamedElement classMemberMaybeStructure = (RfNamedElement) classMemberMaybe.getEnclosingScope();
				// If the caller-side field and the resolved element share an enclosing scope, both
				// names point to the same member and nothing is shadowed.
				if (classMemberMaybeStructure.equals(shadowMember.getEnclosingScope())) return null; // it is the same
				// member
				List<RfNamedElement> classConflictingDeclaration = new LinkedList<RfNamedElement>();

				if (!exprIdentifier.equals(candidate) && (candidate.getElement() instanceof RfNamedElement)) {
					classConflictingDeclaration.add((RfNamedElement) candidate.getElement()); // the element the member is
					// accessed through
				}
				classConflictingDeclaration.add((RfNamedElement) classMemberMaybe); // the declaration shadowing the member
				return classConflictingDeclaration;
			}

			private void reportShadowing(RfHid hid, String message2, int lineFromOperator) {
				HidOccurrence hidOccurrence = hid.getOccurrence();
				// Occurrences with no position, or on a different line from the constraint, are
				// skipped so each hit sits on the constraint's own line.
				if ((hidOccurrence == null) || (lineFromOperator != hidOccurrence.getLine())) return;
				addHit(currentPath, hidOccurrence.getLine(), message2, null, false);
			}

			public boolean accept(RfHid hidElement) {
				return true;
			}

			@Override
			public boolean visit(IHidObject element) {
				return accept((RfHid) element);
			}
		};

		// The visit covers the whole project; all the checking is done in setHolder as each holder
		// is entered.
		project.getRfProject().visitHidObject(null, hidVisitor);
	}

	private boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

}
