/*
 * Flags array selects whose index may fall outside a fixed-size unpacked dimension, acting as the
 * bounds rule inside AbstractBoundsCheck's select handling. checkSelectBounds resolves the
 * declared field's type through aliases to its unpacked dimensions and then chooses evaluators. It
 * uses one plain evaluator when the enclosing module has no elaboration specializations, and
 * otherwise one per specialization whose paths match the select's paths. checkIndexRanges pairs
 * each dimension with the index at the same position, evaluates that dimension's bounds with the
 * chosen evaluator, and hands the index and bounds to the inherited checkIndexRange.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IndexType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("23.1.6")
@CheckID("R.1198")
@CheckName("R.1198")
@CheckLabel(labels = {RuleLabel.AGGREGATE_DATA_TYPE, RuleLabel.ARRAY, RuleLabel.SELECT,
		RuleLabel.FUNCTIONAL})
@CheckTitle("Out of bounds range of index variable in array select")
@CheckDescription(
		"This check flags array selects that could be out of bounds due to the size of the index variable.\n"
		+ "If the array select address is out of bounds the returned value will be X for 4-state variables and 0 "
		+ "for 2-state variables. This can lead to unexpected behaviour that is hard to debug.\n\n"
		+ "Implementation Notes:\n"
		+ "For parameterized size dimensions, modules must be elaborated in order to find the value of the parameter.\n"
		+ "If a module is not elaborated the check will not fail for any accesses of parameterized size dimensions "
		+ "inside the module, but will still fail for accesses of non-parameterized dimensions.\n\n"
		+ "Examples:\n"
		+ "logic var[7:0];\n"
		+ "logic [4:0] select_var1\n"
		+ "logic [1:0] select_var2\n\n"
		+ "var[select_var1] // not allowed\n"
		+ "var[select_var2] // allowed\n\n"
		+ "Check supports pre-waiving.")
public class Check_R_1198 extends AbstractBoundsCheck
{
	public Check_R_1198(OVMProject projectOwner, OVMComplianceCategory container)
	{
		super( projectOwner, container );
	}

	// Every early return below leaves the select unchecked: the declaration is not a field, its
	// type resolves to nothing, it is not a fixed array, or it has no unpacked dimensions.
	@Override
	protected void checkSelectBounds( RfHid hid, IRfNamedElement field, List<IHidObject> indexes,
			IRfNamedElement decl, ELManager elManager,
			Map<IRfNamedElement, Map<ELSpecializationWrapper, ELSpecializationWrapper>> elaborationSpecializations,
			String[] pathsList, ParserPath ppi ) {

		if( !( decl instanceof RfField ) )
			return;

		IRfNamedElement elementType = ( (RfField) decl ).getAssociatedType();

		// Aliases can chain, such as a typedef of a typedef, so unwrapping continues until a
		// non-alias type or null remains.
		while( elementType instanceof RfTypeAlias )
			elementType = ( (RfTypeAlias) elementType ).getAssociatedType();

		// no valid field type could be found
		if( elementType == null )
			return;

		// Only fixed arrays go on; any other type is left alone by this rule.
		if( RfListType.isNotFixedArray( elementType ) )
			return;

		// no valid field type could be found
		if( !( elementType.getDeclaration() instanceof RfDefElement ) )
			return;

		DataType fieldDT = ( (RfDefElement) elementType.getDeclaration() ).getDataType( elementType );

		if( null == fieldDT )
			return;

		// Only unpacked dimensions are compared against the indexes; packed dimensions play no
		// part here.
		List<? extends IndexType> fieldIT = fieldDT.getUnpackedDimension();

		if( fieldIT == null || fieldIT.isEmpty() )
			return;

		// One guardian, scoped to RANGE evaluation for this declaration, is shared by every bound
		// evaluation done for this select.
		IHidEvaluationGuardian hidGuardian = ELUtils.createHidEvaluationGuardian(
				ELConstants.EvalExceptionZone.RANGE, decl, null, false, elManager );
		Map<ELSpecializationWrapper, ELSpecializationWrapper> specs = null;

		// Specializations are keyed by module, so a declaration outside any module has no entry
		// and takes the plain path below.
		IRfScopeElement topLevelRfModule = decl.getEnclosingScope( RfModule.class );

		if( topLevelRfModule != null )
			specs = elaborationSpecializations.get( topLevelRfModule );

		// Without specializations, bounds are evaluated with no elaborated parameter values and
		// specPaths is null; a parameterized bound that does not come out as a number is then
		// skipped in checkIndexRanges.
		if( specs == null || specs.isEmpty() )
		{
			// fixed size arrays
			IHidEvaluator eEval = RfTypesResolver.forPath( field, null, elManager, 0 );
			checkIndexRanges( hid, field, indexes, decl, elManager, hidGuardian, ppi, fieldIT, eEval,
					null );
		}
		else
			// parameterized size arrays
			for( ELSpecializationWrapper specWrapper : specs.values() )
			{
				IHidEvaluator eEval = specWrapper.getHidEvaluator( elManager );

				if( eEval == null )
					continue;

				String specPaths = specWrapper.pathsToString();

				// check if the elaboration is on a module with matching pathsList
				if( pathsList != null )
				{
					boolean matching = false;

					// A specialization applies when its path string is a prefix of at least one
					// select path. A null pathsList applies every specialization that has an
					// evaluator.
					for( String path : pathsList )
						if( path.startsWith( specPaths ) )
						{
							matching = true;
							break;
						}

					if( !matching )
						continue;
				}

				// Outside generate blocks the evaluator is rebuilt as an ELParamValuesHidEvaluator
				// over the same value container, hierarchy path and manager; inside a generate
				// block the specialization's evaluator is used as it is.
				if( field.getEnclosingScope( RfGenerateBlock.class ) == null )
					eEval = new ELParamValuesHidEvaluator( field, eEval.getLastValueContainer(),
							eEval.getHierarchyPath(), eEval.getManager() );

				checkIndexRanges( hid, field, indexes, decl, elManager, hidGuardian, ppi, fieldIT,
						eEval, specPaths );
			}

	}

	// Dimension k is paired with index k. Dimensions beyond the last given index are not checked,
	// and extra indexes beyond the dimensions are never reached.
	private void checkIndexRanges( RfHid hid, IRfNamedElement field, List<IHidObject> indexes,
			IRfNamedElement decl, ELManager elManager, IHidEvaluationGuardian hidGuardian,
			ParserPath ppi, List<? extends IndexType> fieldIT, IHidEvaluator eEval, String specPaths ) {

		for( int k = 0; k < fieldIT.size(); k++ )
		{
			if( k >= indexes.size() )
				// no more indexes
				break;

			IHidObject indexValue = indexes.get( k );

			if( indexValue == null )
				continue;

			// skipVariablesInSelects is inherited; when set, only indexes that are parameter
			// references are checked.
			if( skipVariablesInSelects && !isParameterReference( indexValue ) )
				// if we skip variables in selects then only parameters should be included
				continue;

			// A range or part select such as a[3:0] names several elements rather than one index,
			// so it is skipped here.
			if( indexValue instanceof RfHidOperator && ( (HidOperator) indexValue ).isRangeOrPartSelect() )
				// skip range select in check
				continue;

			IndexType indexType = fieldIT.get( k );

			Integer leftValue = null;
			Integer rightValue = null;

			BitVectorContext bvContext = BitVectorContext.forElement( field, false );

			// The [L:R] form takes its left bound from the operator's LH value and its right bound
			// from its single RH value. An operator that is not a range select, or has other than
			// one RH value, leaves this dimension unchecked.
			if( indexType.getRangeObject() instanceof RfHidOperator )
			{
				RfHidOperator rangeHop = (RfHidOperator) indexType.getRangeObject();

				if( !rangeHop.isRangeOrPartSelect() )
					continue;

				ListContainer rangeRHS = rangeHop.getRHValues();

				if( rangeRHS == null || rangeRHS.size() != 1 )
					continue;

				IELParamValue lowValue = ELUtils.evaluateHidObject( rangeHop.getLHValue(), eEval,
						bvContext, hidGuardian ).value;
				lowValue = XUtils.getSelectProxy( lowValue );

				// A bound that is empty or not a number after getSelectProxy cannot be compared,
				// so the whole dimension is skipped; the same holds for the right bound below.
				if( ELUtils.isEmptyParamValue( lowValue ) )
					continue;

				if( !( lowValue instanceof ELParamValues.ParamValueNumber ) )
					continue;

				IELParamValue highValue = ELUtils.evaluateHidObject( (IHidObject) rangeRHS.get( 0 ),
						eEval, bvContext, hidGuardian ).value;
				highValue = XUtils.getSelectProxy( highValue );

				if( ELUtils.isEmptyParamValue( highValue ) )
					continue;

				if( !( highValue instanceof ELParamValues.ParamValueNumber ) )
					continue;

				// Bounds keep the order written in the declaration, so [7:0] gives left 7 and
				// right 0.
				leftValue = lowValue.getIntValue();
				rightValue = highValue.getIntValue();

			}
			else if( indexType.getRangeObject() != null )
			{
				// The size form [N] declares N elements counted from 0, so left is 0 and right is
				// N-1; for example, [8] gives 0 to 7.
				leftValue = 0;

				IELParamValue paramValue = ELUtils.evaluateHidObject( indexType.getRangeObject(),
						eEval, bvContext, hidGuardian ).value;
				paramValue = XUtils.getSelectProxy( paramValue );

				if( ELUtils.isEmptyParamValue( paramValue ) )
					continue;

				if( !( paramValue instanceof ELParamValues.ParamValueNumber ) )
					continue;

				rightValue = paramValue.getIntValue() - 1;
			}

			// A dimension with no range object sets neither bound and is not checked.
			if( leftValue != null && rightValue != null )
				checkIndexRange( hid, decl, elManager, eEval, k, indexValue, leftValue,
						rightValue, ppi, specPaths, field );
		}
	}
}
