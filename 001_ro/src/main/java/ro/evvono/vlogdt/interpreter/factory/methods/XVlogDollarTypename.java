/*
 * Produces the type name of an argument as a parsed string value. Calls push the argument in
 * through updateValue, and invokeOn reads it back under "expression_or_datatype" before
 * resolveType picks a path. A runtime value holder gives its instance's qualified name, and a type
 * value gives its element's qualified name. Anything else is resolved from the argument's syntax
 * object, with packed and unpacked dimensions appended. Unresolvable cases yield the empty-string
 * number instead of failing.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Collections;
import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfInterface;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataAbstract;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SDataType;
import ro.evvono.vlogdt.model.reflection.semantic.extension2.SEvaluator;

public class XVlogDollarTypename extends XVlogMethodValueHolder 
{
	public XVlogDollarTypename(XVlogValueHolderFactory p_factory, XNamedElement p_namedElem, IELParamValue p_paramValue, XInstValueHolder p_member,
			boolean p_isMapPattern) 
	{
		super(p_factory, p_namedElem, p_paramValue, p_member, p_isMapPattern);
	}

	@Override
	public void updateValue(String p_memberName, IRfNamedElement p_namedElem, IELParamValue p_val, boolean p_isMapPattern) 
	{
		// Arguments are stored under their member name through putValueDirectly, and invokeOn
		// reads them back with getValueDirectly.
		putValueDirectly(p_memberName, p_val);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator p_operator, IHidEvaluator p_evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> p_namedArgs) 
	{
		String argName = "expression_or_datatype";
		return resolveType(p_namedArgs, p_evaluator, getValueDirectly(argName), argName);
	}
	
	protected IELParamValue resolveType(Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> p_namedArgs, IHidEvaluator p_evaluator, IELParamValue p_value, String argName) {
		if(p_value instanceof XValueHolder) {
			XValueHolder val = (XValueHolder)p_value;
			XNamedElement element = val.getXElement();
			if(val.getOwner() != null && (!(element.getNamedElement() instanceof IRfInterface) || !((IRfInterface)element.getNamedElement()).xIsVirtual())) //not virtual interface reference, so we need the actual instance class
			{
				element = val.getOwner().getXElement(); 
			}
			return ELUtils.parseParamValue(element.getQualifiedName(true));
		} else if(p_value instanceof ELParamValues.ParamValueType) {
			XNamedElement xel = XNamedElement.fromEvaluator(p_value.getNamedElement(), this, true, getFactory().getGuardian(false).isLinterStaticAnalysisMode());
			return ELUtils.parseParamValue(xel.getQualifiedName(true));
		} else if(p_value instanceof XValueHolder) {
			return ELUtils.parseParamValue(((XValueHolder)p_value).getXElement().getQualifiedName(true));
		} else if(p_value instanceof ELParamValues.ParamValueType) {
			IELParamValue paramValue = p_value;
			XNamedElement xel = XNamedElement.fromEvaluator(paramValue.getNamedElement(), this, true, getFactory().getGuardian(false).isLinterStaticAnalysisMode());
			return ELUtils.parseParamValue(xel.getQualifiedName(true));
		} else {
			// Non-value arguments are resolved from the argument's syntax object. A bare
			// identifier that names a predefined scalar type returns that type's name, or the
			// empty-string number when no such type exists.
			IHidObject argHidObject = XUtils.getArgHidObject(p_namedArgs, argName);
			if(argHidObject instanceof RfHidImplicit && ((RfHidImplicit)argHidObject).isID()) {
				RfScalarType baseType = RfProject.PREDEFINED_GLOBAL.getScalarTypeWithPrefix(((RfHidImplicit)argHidObject).getName(), 1);
				if(baseType == null) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.EMPTY_STRING);
				}
				return ELUtils.parseParamValue(baseType.getName());
			}
			
			// elem is filled according to the hid kind. A plain reference gives its element, and
			// an access gives its associated type. An array reduction call with a with clause
			// gives the type its with expression resolves to.
			IRfNamedElement elem = null;
			if(argHidObject instanceof RfHid) {
				RfHid h = (RfHid)argHidObject;
				elem = h.getElement();
			} else if (argHidObject instanceof RfHidAccessArgs
					&& RfListType.ARRAY_REDUCTION_METHODS.contains(((RfHidAccessArgs)argHidObject).getParentHid().getName())
					&& ((RfHidAccessArgs)argHidObject).hasWithClause()) {
				RfHidAccessArgs accessArgs = (RfHidAccessArgs)argHidObject;
				HidOperator op = (HidOperator) accessArgs.getWithClause();
				IRfNamedElement argType = accessArgs.getAssociatedType();
				ISDataAbstract ret= op.getOperatorResolvedType();
				IRfNamedElement caller = (((p_evaluator instanceof XValueHolder))? ((XValueHolder)p_evaluator).getNamedElement() : null); 
				// If the with expression's type is still undefined, it is computed once in place
				// with a fresh config and then read again. caller is non-null only when the
				// evaluator is an XValueHolder, which makes the cast on the next line hold.
				if(SDataUtils.isUndefinedDataType(ret) && argType != null && caller != null) {
					ConfigInfo p_config = new ConfigInfo(false, caller.getRfProject(), null, true, null, null);
					p_config.setWidthCheckContext(ELWidthCheckContext.ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, Collections.emptyList(), ((XValueHolder)p_evaluator).getManager()));
					SEvaluator.INSTANCE.calculateDataType(p_config, accessArgs, caller, null, null);
					ret = op.getOperatorResolvedType();
				}
				if(SDataUtils.isUndefinedDataType(ret)) {
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.EMPTY_STRING);
				} else {
					ISDataType data = SDataUtils.getDataType(ret);
					elem = (data instanceof SDataType) ? ((SDataType)data).getType() : null;
				}
			} else if(argHidObject instanceof RfHidAccess) {
				elem = ((RfHidAccess)argHidObject).getAssociatedType();
			}
			
			// A type-parameter field is replaced by the member of the same name in the evaluator's
			// element, so the bound type is named rather than the parameter.
			if(elem instanceof RfField && ((RfField)elem).isTypeParameter()) {
				elem = p_evaluator.getNamedElement().getLocalMember(null, elem.getName(), null);
			}
			IRfNamedElement evaluatedElem;
			// Associated-type elements are resolved in the context of the evaluator, which must
			// then be an XValueHolder.
			if(elem instanceof IRfAssociatedTypeElement) {
				evaluatedElem = getFactory().getAssociatedTypeIn((IRfAssociatedTypeElement)elem, (XValueHolder)p_evaluator);
			} else {
				evaluatedElem = elem;
			}
			if(evaluatedElem == null) {
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.EMPTY_STRING);
			}
			
			// Type elements are named by their qualified name directly, with no dimensions added.
			if(evaluatedElem instanceof IRfTypeElement) {
				return ELUtils.parseParamValue(evaluatedElem.getQualifiedName(77));
			}					
				
			String qName;
			DataType dataType = null;

			// Otherwise the base name comes from the declared data type of the field or list type,
			// or else from the element's plain name. In that last case dataType stays null, so no
			// dimensions are appended.
			if(elem instanceof RfField && !((RfField)elem).isTypeParameter()) {
				dataType = ((RfField)elem).getDataType();
				qName = dataType.getType();
			} else if(evaluatedElem instanceof RfListType) {
				dataType = ((RfListType)evaluatedElem).getDataType();
				qName = dataType.getType();
			} else {
				qName = evaluatedElem.getName();
			}
			
			// Unpacked dimensions are read from the runtime value, with each nested array level
			// appending its bounds after a leading "$". A two-level array with bounds 0:3 then 1:0
			// gives "$[0:3][1:0]", and p_value ends at the innermost element.
			String leftRightDimsSuffix = (p_value instanceof XArrayValueHolder)?"$":"";
			while(p_value instanceof XArrayValueHolder) {
				int left = ((XArrayValueHolder)p_value).getLeftBound();
				int right = ((XArrayValueHolder)p_value).getRightBound();
				leftRightDimsSuffix = DVTStringUtil.concat(leftRightDimsSuffix, "[", left, ":", right, "]");
				p_value = ((XArrayValueHolder)p_value).getItemValue();
			}
			
			// The packed range comes from the innermost element's bit vector, and its alternate
			// value is preferred when present. A declared type "logic" with a vector 7..0 and
			// unpacked bounds 0:3 becomes "logic[7:0]$[0:3]".
			DVTNumber realValue = p_value.getAlternateValue() != null ? p_value.getAlternateValue().getNumber() : p_value.getNumber();
			if(dataType != null && dataType.hasPackedDimension() && realValue instanceof VlogBitVector) {
				qName = DVTStringUtil.concat(qName, "[", ((VlogBitVector)realValue).getLeft(), ":", ((VlogBitVector)realValue).getRight(), "]"); 
			}
			
			if(dataType != null && dataType.hasUnpackedDimension()) {
				qName = DVTStringUtil.concat(qName, leftRightDimsSuffix);
			}
			
			return ELUtils.parseParamValue(qName);
		}
	}
}
