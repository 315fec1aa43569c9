/*
 * Flags for loops whose index variable, assigned in the initialization and then seen in both the
 * condition and the step, resolves to a type whose name is not in the integer type list. A visitor
 * walks the project's named elements and keeps only for-statement action blocks in files that are
 * not waived. For each such loop it fetches the hid objects recorded for the loop declaration's
 * parser path. A per-loop map counts the parts each candidate variable appears in; when a step
 * operator raises a count to exactly three, the variable's type is checked and a hit is added to
 * the loop block.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.HashMap;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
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
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.model.reflection.IRfNamedElementVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("25.1.8")
@CheckID("R.1388")
@CheckName("R.1388")
@CheckLabel(labels = { RuleLabel.SINGULAR_DATA_TYPE, RuleLabel.LOOP })
@CheckTitle("Do not use non-integer variables as loop indexes")
@CheckDescription(
        "This rule flags variables used as loop indexes that have non-integer types.\n"
        + "For a variable to be considered a loop index, it must be used in all three parts of the for declaration (initialization, condition and step).\n"
        + "The accepted integer types are int, longint, shortint, integer and byte.\n"
        + "\n"
        + "Example:\n"
        + "\n"
        + "int i;\n"
        + "for (i = 0; i < 10; i++)\t// allowed\n"
        + "\n"
        + "real r;\n"
        + "for (r = 0; r < 10; r++)\t// not allowed\n"
        + "\n"
        + "Check supports pre-waiving.")
public class Check_R_1388 extends OVMComplianceCheck {
	
	public Check_R_1388(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		LocalNamedElementVisitor lab = new LocalNamedElementVisitor();
		project.getRfProject().accept(lab);
	}

	class LocalNamedElementVisitor implements IRfNamedElementVisitor {

		@Override
		public boolean visit(RfNamedElement node) {
			if (!(node instanceof RfActionBlock)) {
				return true;
			}

			RfActionBlock block = (RfActionBlock) node;
			if (!block.isFor()) {
				return true;
			}
			// The timeout check runs only for for-blocks, after the cheap type tests and before
			// the waiver and hid lookups.
			checkTimeout();

			if (isFileFiltered(node.getFile())) {
				return true;
			}

			RfHidHolder hidHolder;
			// Without a hid holder, its objects map or a declaration there is no parser path to
			// look up, so the loop is skipped without a hit.
			if ((hidHolder = block.getHidHolder()) == null ||
			    hidHolder.getHidObjectsMap() == null ||
			    block.getDeclaration() == null) {
				return true;
			}

			ParserPath stmtPath = block.getDeclaration().getParserPath();
			// The objects map is keyed by parser path, so only objects recorded under the for
			// declaration's own path are examined.
			ListContainer<IHidObject> objs = hidHolder.getHidObjectsMap().get(stmtPath);
			if (objs == null || objs.isEmpty()) {
				return true;
			}

			// counts in how many parts of the for statement (init, condition, step) each variable appears
			Map<IRfNamedElement, Integer> initStepCondMap = new HashMap<>();
			for (IHidObject ho : objs) {
				if (! (ho instanceof RfHidOperator)) {
					continue;
				}

				// Only an assignment counts in the initialization: the init operator's left value
				// must itself be an assignment, whose left side is the target, so i = 0 yields i
				// and any other form is skipped.
				if (((RfHidOperator)ho).isForInit()) {
					IHidObject lhs = ((RfHidOperator) ho).getLHValue();
					if (lhs instanceof RfHidOperator && ((RfHidOperator)lhs).isAssignment()) {
						lhs = ((RfHidOperator)lhs).getLHValue();
					} else {
						continue;
					}

					// The target is resolved from a direct hid's element, from the parent hid's
					// element for an access, or, for an implicit name, from a field of that name
					// looked up locally in the block.
					IRfNamedElement element = null;
					if (lhs instanceof RfHid) {
						element = ((RfHid)lhs).getElement();
						
					} else if (lhs instanceof RfHidAccess) {
						Hid parent = ((RfHidAccess)lhs).getParentHid();
						if (parent == null || !(parent instanceof RfHid)) {
							continue;
						}
						
						element = ((RfHid)parent).getElement();
					} else if (lhs instanceof RfHidImplicit) {
						element = block.getLocalMember(RfField.class, ((RfHidImplicit)lhs).getName(), false);
					}
					if (element != null) {
						// Putting 1 rather than incrementing means only variables assigned in the
						// initialization enter the map; variables never assigned there are ignored
						// by the later parts.
						initStepCondMap.put(element, 1);
					}
				} else if (((RfHidOperator)ho).isForStep() || ((RfHidOperator)ho).isForCondition()) {
					// Each hid in a condition or step operator is counted for its own element and
					// then for its parent hid's element.
					for (IHid rhsHid : HidUtils.flattenToHids(((RfHidOperator)ho).getLHValue(), HidFlatteningOption.NONE_EXCLUDED)) {
						if (!(rhsHid instanceof RfHid)) {
							continue;
						}

						IRfNamedElement element = ((RfHid)rhsHid).getElement();
						if (element instanceof RfField) {
							if (initStepCondMap.containsKey(element)) {
								int nv = initStepCondMap.get(element);
								initStepCondMap.put(element, nv + 1);
							}

							// The type check fires only while a step operator is processed and
							// only at exactly 3: for (i = 0; i < 10; i++) gives 1 at init, 2 at
							// the condition and 3 at the step; a condition counted after the step
							// would not trigger it.
							if (((RfHidOperator) ho).isForStep() && initStepCondMap.containsKey(element) && initStepCondMap.get(element) == 3) {
								RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfField) element);
								if (type instanceof RfBitVectorScalarType) {
									// Bit-vector scalar types are swapped for their default-sign
									// scalar before the name lookup.
									type = ((RfBitVectorScalarType) type).getScalarWithDefaultSign();
								}
								if (!LintUtilsConstants.INTEGER_TYPE_NAMES.contains(type.getName())) {
									addHit(node, "For loop index '" + ((RfNamedElement) (RfField) element).getName() + "' is not integer type!");
									// After a hit, the parent hid of this same hid is not
									// examined.
									continue;
								}
							}
						}
						Hid phid = ((RfHid)rhsHid).getParentHid();
						if (phid == null) {
							continue;
						}
						
						element = phid.getElement();
						if (!(element instanceof RfField)) {
							continue;
						}
						
						if (initStepCondMap.containsKey(element)) {
							int nv = initStepCondMap.get(element);
							initStepCondMap.put(element, nv + 1);
						}

						if (((RfHidOperator) ho).isForStep() && initStepCondMap.containsKey(element) && initStepCondMap.get(element) == 3) {
							RfNamedElement type = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfField) element);
							if (type instanceof RfBitVectorScalarType) {
								type = ((RfBitVectorScalarType) type).getScalarWithDefaultSign();
							}
							if (!LintUtilsConstants.INTEGER_TYPE_NAMES.contains(type.getName()))
								addHit(node, "For loop index '" + ((RfNamedElement) (RfField) element).getName() + "' is not integer type!");
						}
					}
				}
			}
			return true;
		}
	}
	
	// A null file is never filtered; otherwise the project waivers decide by the file's parser
	// path for this check.
	private boolean isFileFiltered(RfFileDef file) {
		if (file == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(file.getParserPath(), this);
	}
}
