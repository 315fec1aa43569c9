/*
 * Flags bit selects whose index may reach outside the bounds of the selected vector, evaluating
 * sizes once per elaboration specialization. checkSelectBounds picks one or more evaluators for
 * the indexed field, and checkWithEvaluator evaluates the field's size into a value.
 * findDimensionsInfo peels unpacked array levels off that value down to a bit vector, and
 * checkIndices hands each remaining index operand, with its bound pair, to the inherited
 * checkIndexRange. A missing size, a non-vector element type or missing bounds end the work for
 * that evaluator without a hit.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTUnpackedArray;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * This check limits the select boundaries to the bounds of different data types.
 */
@CheckVersion("22.1.27")
@CheckID("R.1164")
@CheckName("R.1164")
@CheckLabel(labels= {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.SELECT, RuleLabel.FUNCTIONAL, RuleLabel.SELECT})
@CheckTitle("Out of bounds range of index variable in bit select")
@CheckDescription("This check flags bit selects that could be out of bounds due to the size of the select variable.\n" + 
"If the bit select address is out of bounds the returned value will be X for 4-state variables and 0 for 2-state variables. This can lead to unexpected behaviour that is hard to debug.\n" + 
"\n" + 
"Implementation Notes:\n" + 
"For parameterized size dimensions, modules must be elaborated in order to find the value of the parameter.\n" + 
"If a module is not elaborated the check will not fail for any accesses of parameterized size dimensions inside the module, but will still fail for accesses of non-parameterized dimensions.\n" + 
"\n" + 
"Examples:\n" + 
"logic [7:0] var;\n" + 
"logic [4:0] select_var1\n" + 
"logic [1:0] select_var2\n" + 
"\n" + 
"var[select_var1] // not allowed\n" + 
"var[select_var2] // allowed\n" + 
"\n" + 
"Check supports pre-waiving.")
public class Check_R_1164 extends AbstractBoundsCheck {

	public Check_R_1164(OVMProject ovmProject, OVMComplianceCategory category) {
		super(ovmProject, category);
	}

	/**
	 * The check should give an error if the select variable can hold a value which
	 * overflows the indexed object.
	 */
	@Override
	protected void checkSelectBounds(RfHid hid, IRfNamedElement owner, List<IHidObject> operands,
			IRfNamedElement objectDeclaration, ELManager manager,
			Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> mapSpecWrapp, String[] modPaths,
			ParserPath sourcePath) {
		
		// Any declaration other than a field leaves the select unchecked.
		if (!(objectDeclaration instanceof RfField)) {
			return;
		}

		// One guardian is shared by every evaluation of this select, whichever branch below runs.
		IHidEvaluationGuardian guard = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.GENERATE_BLOCK,
				objectDeclaration, null, true, manager);

		IRfScopeElement holderModule = objectDeclaration.getEnclosingScope(RfModule.class);

		// Specializations are looked up by the field's enclosing module; a field outside any
		// module gets none and falls to the single generic evaluation below.
		Map<ELSpecializationWrapper, ELSpecializationWrapper> mapModuleSpecs = holderModule != null
				? mapSpecWrapp.get(holderModule)
				: null;
		if (mapModuleSpecs != null && mapModuleSpecs.isEmpty() == false) {
			for (ELSpecializationWrapper spec : mapModuleSpecs.values()) {
				// Specializations without an evaluator are skipped, not evaluated generically.
				IHidEvaluator eval = spec.getHidEvaluator(manager);
				if (eval == null) {
					continue;
				}

				String specPath = spec.pathsToString();

				// A null modPaths means no filter, so every specialization with an evaluator is
				// checked.
				if (modPaths != null) {
					// only specializations whose path prefixes one of the given module paths are checked
					boolean setSpecPath = false;
					for (String moduleDeclPath : modPaths) {
						// Matching is by string prefix, so spec path "a.b" keeps module path
						// "a.b.c"; the flag only records a match and the loop keeps running.
						if (moduleDeclPath.startsWith(specPath)) {
							setSpecPath = true;
						}
					}
					if (setSpecPath == false) {
						continue;
					}
				}

				// Outside a generate block the evaluator is rebuilt as a parameter-value evaluator
				// for the owner, reusing the specialization's last value container, hierarchy path
				// and manager.
				if (owner.getEnclosingScope(RfGenerateBlock.class) == null) {
					eval = new ELParamValuesHidEvaluator(owner, eval.getLastValueContainer(),
							eval.getHierarchyPath(), eval.getManager());
				}
				checkWithEvaluator(hid, operands, objectDeclaration, manager, guard, sourcePath, eval,
						specPath, owner);

			}
		} else {

			// Without specializations the field is evaluated once, with a types resolver for its
			// enclosing scope and a null spec path.
			checkWithEvaluator(hid, operands, objectDeclaration, manager, guard, sourcePath,
					RfTypesResolver.forPath(objectDeclaration.getEnclosingScope(), null, manager, 0),
					null, owner);
		}

	}

	private void checkWithEvaluator(RfHid hid, List<IHidObject> operands, IRfNamedElement objectDeclaration,
			ELManager manager, IHidEvaluationGuardian guard, ParserPath sourcePath, IHidEvaluator eval,
			String specPath, IRfNamedElement owner) {
		IELParamValue owningObjectParamValue = ELUtils.evaluateHidObjectForSize(hid, eval, objectDeclaration, guard).value;
		DimensionsInfo dimInfo = getDimensionsInfo(XUtils.getSelectProxy(owningObjectParamValue), eval, guard);
		if (dimInfo == null) {
			return;
		}

		checkIndices(hid, operands, objectDeclaration, manager, eval, sourcePath, dimInfo, specPath, owner);
	}

	private void checkIndices(RfHid hid, List<IHidObject> operands, IRfNamedElement holder, ELManager manager,
			IHidEvaluator eval, ParserPath sourcePath, DimensionsInfo dimInfo, String specPath, IRfNamedElement owner) {
		if (dimInfo == null || dimInfo.getBounds() == null) {
			return;
		}

		int[] bounds = dimInfo.getBounds();
		// Depth counts the unpacked levels, so the first depth operands index those levels, and
		// only later operands are matched to the bit vector's bounds.
		int firstBound = dimInfo.getDepth();
		for (int i = firstBound; i < operands.size(); i++) {
			IHidObject idx = operands.get(i);

			// Bounds come in pairs, two ints per packed dimension: with depth 1 and bounds of
			// length 4, operand 1 uses bounds[0] and bounds[1], operand 2 uses bounds[2] and
			// bounds[3], and operand 3 is skipped since 4 >= 4.
			if (idx == null || (i - firstBound) * 2 >= bounds.length) {
				continue;
			}

			// When the inherited skipVariablesInSelects flag is set, only indices that are
			// parameter references are checked.
			if (skipVariablesInSelects && isParameterReference(idx) == false) {
				continue;
			}

			// we don't verify range selects
			if (HidUtils.isOperator(idx)
					&& ((HidOperator) idx).isRangeOrPartSelect()) {
				continue;
			}

			checkIndexRange(hid, holder, manager, eval, i, idx, bounds[(i - firstBound) * 2],
					bounds[(i - firstBound) * 2 + 1], sourcePath, specPath, owner);
		}
	}

	private DimensionsInfo getDimensionsInfo(IELParamValue paramValue, IHidEvaluator eval,
			IHidEvaluationGuardian guard) {
		// An empty size value yields no dimensions, which makes the caller return without
		// checking.
		if (ELUtils.isEmptyParamValue(paramValue)) {
			return null;
		}

		return findDimensionsInfo(paramValue, eval, guard);
	}

	private DimensionsInfo findDimensionsInfo(IELParamValue paramValue, IHidEvaluator eval,
			IHidEvaluationGuardian guard) {
		int count = 0;
		DVTNumber t = paramValue.getNumber();
		// Each unpacked array level is replaced by its element type and counted, so an unpacked
		// array of unpacked arrays of a vector gives depth 2; any number that is neither ends the
		// search with null.
		while (!(t instanceof VlogBitVector)) {
			if (t instanceof DVTUnpackedArray) {
				t = ((DVTUnpackedArray) t).getElementType(eval, guard);
				count++;
			} else {
				return null;
			}
		}

		DimensionsInfo res = new DimensionsInfo();
		res.setDepth(count);
		res.setBounds(((VlogBitVector) t).getBounds());
		return res;
	}

	// Pairs the unpacked depth with the bit vector bounds of one evaluated select target.
	private static class DimensionsInfo {
		/**
		 * Nested arrays depth (i.e. num of array dimensions).
		 */
		private int depth;
		/**
		 * The bounds of the vector.
		 */
		private int[] bounds;

		/**
		 * Nested arrays depth (i.e. num of array dimensions).
		 */
		public int getDepth() {
			return depth;
		}

		/**
		 * Nested arrays depth (i.e. num of array dimensions).
		 */
		public void setDepth(int depth) {
			this.depth = depth;
		}

		/**
		 * The bounds of the vector.
		 */
		public int[] getBounds() {
			return bounds;
		}

		/**
		 * The bounds of the vector.
		 */
		public void setBounds(int[] bounds) {
			this.bounds = bounds;
		}

	}

}
