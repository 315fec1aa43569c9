/*
 * Reports coverpoints whose expression uses a field of list type that is wider than 32 bits.
 * runCheck goes through every covergroup whose declaration exists and is not waived, and takes its
 * coverpoints. For each coverpoint, a CoverpointVisitor collects the plain and access references
 * in the coverpoint expression. Each collected reference that names a field is followed through
 * type aliases to its associated type. If that type is a list type, elaboration evaluates it in
 * the covergroup's context, and a bit-vector result wider than 32 bits adds one hit per such
 * variable.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("3.1")
@CheckID("SVTB.16.1.5")
@CheckName("SVTB.16.1.5")
@CheckLabel(labels = { RuleLabel.FUNCTIONAL_COVERAGE,
		RuleLabel.COVERPOINT, RuleLabel.VERIFICATION })
@CheckTitle("Coverpoint of bit vector cannot be larger than 32 bits")
@CheckDescription("Example:\nbit[63:0] v_b;\ncovergroup yg @(posedge clk);\n  coverpoint v_b; // Not Allowed\nendgroup: yg\n\nCheck supports pre-waiving.")
public class Check_SVTB_16_1_5 extends OVMComplianceCheck {

	public Check_SVTB_16_1_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		for (RfNamedElement covergroup : project.getAllCovergroups()) {
			RfDefElement covergroupDeclaration = covergroup.getDeclaration();
			// Covergroups without a declaration are skipped, because the waiver test needs the
			// declaration's parser path.
			if (covergroupDeclaration != null) {
				ParserPath declParserPath = covergroupDeclaration.getParserPath();
				if (!project.getProjectWaivers().isPathWaived(declParserPath, this)) {
					checkTimeout();
					List<RfCoverpoint> coverpoints = covergroup
							.getCoverpointsWithPrefix("", 2, 1);
					if ((coverpoints != null) && (!coverpoints.isEmpty())) {
						for (RfCoverpoint coverpoint : coverpoints) {
							// Passes no operator qualifiers. The visitor keeps only the references
							// of the first coverpoint expression it meets.
							CoverpointVisitor visitor = new CoverpointVisitor(null);
							coverpoint.visitHidObject(null, visitor);
							Set<IHidObject> visitedHids = visitor.getVisitedObjects();
							// check the variable static type or index length used in expr
							for (IHidObject cpVariable : visitedHids) {
								RfNamedElement element = null;
								// For an access chain, the element checked and named in the hit
								// comes from the parent hid.
								if (cpVariable instanceof RfHid) {
									RfHid hid = (RfHid) cpVariable;
									element = (RfNamedElement) hid.getElement();
								} else if (cpVariable instanceof RfHidAccess) {
									RfHidAccess hidAccess = (RfHidAccess) cpVariable;
									element = (RfNamedElement) hidAccess.getParentHid().getElement();
								}
								
								// Anything that is not an RfField is ignored, including unresolved
								// references.
								if (element == null || !(element instanceof RfField)) {
									continue;
								}
								
								RfField elementField = (RfField) element;
								IRfNamedElement elementType = null;
								// While the associated type is an alias, the alias itself becomes
								// the next field to inspect. A variable declared through one or
								// more aliases therefore ends at the type under the last alias.
								// The loop stops at the first null or non-alias type.
								while (elementField != null) {
									elementType = elementField.getAssociatedType();
									if (elementType != null && (elementType instanceof RfTypeAlias)) {
										elementField = (RfField) (RfAssociatedType) elementType;
									} else {
										break;
									}
								}
								
								// Only list-typed variables are evaluated; every other type is
								// skipped without a hit.
								if (elementType == null || !(elementType instanceof RfListType)) {
									continue;
								}
								
								ELManager elManager = project.getRfProject().getELManager();	
								// Evaluates the reference for its size through the project's
								// elaboration manager, using a resolver for the covergroup and a
								// guardian for the RANGE evaluation zone.
								ELParamValueScope scope = ELUtils.evaluateHidObjectForSize(cpVariable,
										RfTypesResolver.forElaboration(covergroup, null, null,
										elManager, 0), element, ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, element, null, true, elManager));
								
								// If evaluation yields an empty scope, the variable is skipped
								// without a hit.
								if (ELUtils.isEmptyScope(scope)) {
									continue;
								}
								
								DVTNumber number = scope.getNumber();
								// A result of width 32 or less passes, as does any result that is
								// not a bit vector. For example, a bit[63:0] variable evaluates to
								// width 64 and is reported.
								if (!(number instanceof VlogBitVector) || (number.width() <= 32)) {
									continue;
								}
								
								addHit(coverpoint, "Variable '"
										+ element.getName()
										+ "' used in a coverpoint is greater than 32 bits");
							}
						}
					}
				}
			}
		}
	}

	// Collects the RfHid and RfHidAccess objects of the first coverpoint expression it meets. Once
	// the set is non-empty, visit returns false for every later operator.
	private static class CoverpointVisitor extends HidOperatorVisitor {

		private Set<IHidObject> visitedObjects = new HashSet<IHidObject>();

		public CoverpointVisitor(final HidOperatorQualifier[] desiredOperators) {
			super(desiredOperators, false);
		}

		@Override
		public boolean visit(final HidOperator op) {
			if (!visitedObjects.isEmpty()) {
				return false;
			}

			if (!(op instanceof RfHidOperator)) {
				return true;
			}

			RfHidOperator operator = (RfHidOperator) op;
			if (!operator.isCoverpointExpression()) {
				return true;
			}

			// Returns false as soon as at least one reference has been collected from the
			// expression.
			return collectObjects(operator.getLHValue());
		}

		/**
		 * Recurses through operators: the left value first, then every right value, unless the
		 * operator is an iff expression, whose guard is not collected. Because &= does not
		 * short-circuit, all operands are visited even after one returns false, so every reference
		 * is gathered. References return false, and all other leaves return true.
		 */
		private boolean collectObjects(IHidObject currentObject) {
			if (currentObject instanceof RfHidOperator) {
				boolean result = true;
				// if it's an operator, then visit the LHS and all the RHS values
				RfHidOperator operator = (RfHidOperator) currentObject;
				result &= collectObjects(operator.getLHValue());
				if (operator.isIffExpression()) {
					return result;
				}

				if (operator.getRHValues() == null) {
					return result;
				}

				for (IHidObject obj : operator.getRHValues()) {
					result &= collectObjects(obj);
				}
				return result;
			} else if (currentObject instanceof RfHid || currentObject instanceof RfHidAccess) {
				this.visitedObjects.add(currentObject);
				return false;
			} else {
				return true;
			}
		}

		public Set<IHidObject> getVisitedObjects() {
			return visitedObjects;
		}
	}
}
