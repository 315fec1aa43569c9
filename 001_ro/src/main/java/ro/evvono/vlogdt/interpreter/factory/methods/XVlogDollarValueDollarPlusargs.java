/*
 * Implements $value$plusargs: the text of "user_string" before its first '%', with a '+' in front,
 * is matched as a prefix against the factory's option strings, and the first option starting with
 * it supplies the rest of its text as the value. That text is converted by the format letter after
 * the '%', stored into the "variable" argument, and the call returns a one-bit 1; with no options,
 * no '%', no match or an unusable format it returns a one-bit 0.
 */
package ro.evvono.vlogdt.interpreter.factory.methods;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.VlogRealNumber;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * class implement $value$plusargs(user_string, variable ) system call
 */
public class XVlogDollarValueDollarPlusargs extends XVlogMethodValueHolder {

	/**
	 * Accepts a whole format suffix such as "%d" or "%8h": a '%', optional digits, then one letter
	 * whose group selects the conversion.
	 */
	private static final Pattern formatPattern = Pattern.compile("%[0-9]*([sdhxobf])");
	
	public XVlogDollarValueDollarPlusargs(XVlogValueHolderFactory factory, XNamedElement element, IELParamValue declValue, XInstValueHolder parentHolder, boolean performDeepCopy) {
		super(factory, element, declValue, parentHolder, performDeepCopy);
	}

	@Override
	public void updateValue(String name, IRfNamedElement element, IELParamValue value, boolean appendValue) {
		putValueDirectly(name, value);
	}

	@Override
	public BitVectorContext getFieldContext(IRfFieldElement field, IHidObject instance) {

		// The output argument gets no field context; its value is converted later in invokeOn with
		// the context built from its own number.
		if ("variable".equals(field.getName()))
			return null;

		return super.getFieldContext(field, instance);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator caller, IHidEvaluator evaluator, Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		// Without any options nothing can match, so the call reports 0 at once.
		if (getFactory().options == null || getFactory().options.isEmpty())
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		IELParamValue arg1Value = getValueDirectly("user_string");
		IELParamValue arg2Holder = getValueDirectly("variable");
		
		String userFormat = ELUtils.toDisplayString(arg1Value);
		if(userFormat == null){
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		}
		
		IELParamValue argValue=null;
		int percentIdx=0;
		percentIdx = userFormat.indexOf('%', percentIdx);
		if(percentIdx == -1){
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		} 
	
		// Example: user_string "SEED=%d" gives the prefix "+SEED=" and the suffix "%d"; the prefix
		// match is case-sensitive, while the suffix is lowercased so "%D" acts like "%d".
		String userFormatCut = userFormat.substring(0, percentIdx);
		String argFormatCut = '+'+userFormatCut; //user format can be absent -> using format without lower
		
		int cutLength = argFormatCut.length();
		String argSuffix = userFormat.substring(percentIdx).toLowerCase();
		// A lone "%" has no format letter to convert with.
		if(argSuffix==null || argSuffix.length()==1 )
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
		// Options are scanned in order and the first one starting with the prefix decides the
		// result; later matches are never looked at.
		for(String currentArg : getFactory().options) {
			int currentArgLength = currentArg.length();
			if(currentArgLength < cutLength)
				continue; // current arg is shorter than $value$plusargs prefix
			if( currentArg.startsWith(argFormatCut)){
				// An option equal to the prefix, such as "+SEED=", carries no value and yields 0.
				if(cutLength==currentArgLength) // string fully matches prefix
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				// "argument +xyz" matched xyz argument with %d
				String argText = currentArg.substring(cutLength, currentArgLength);
				if(null == argText || argText.isEmpty())
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				
				Matcher matcher = formatPattern.matcher(argSuffix);
				// matches() needs the whole suffix to fit the pattern, so "%d extra" fails and
				// goes to the error branch below.
				boolean b = matcher.matches();
				if(b && "s".equals(matcher.group(1))){
					// For %s the option text, including any leading '-', is parsed as it stands.
					argValue = ELUtils.parseParamValue(argText);
				}
				else if(b){
					boolean minusSpotted=false; // need to assume sign (implicits)
					// The sign is removed before a base marker is added and restored by applySign,
					// e.g. "+SEED=-12" with %d becomes "'d12" wrapped in a unary minus.
					if('-'==argText.charAt(0)){
						argText = argText.substring(1);						
						minusSpotted=true;
					}
					if("h".equals(matcher.group(1)) || "x".equals(matcher.group(1))){
						// user entered the value without length -> try to guess
						if(argText.indexOf('\'')<0){
							// Width is four bits per hex digit, so "ff" gets a width of 8.
							argText = DVTStringUtil.concat(4*argText.length(),"'h",argText);
						}
					}
					else if("o".equals(matcher.group(1))){
						// user entered the value without length -> try to guess
						if(argText.indexOf('\'')<0){
							// Width is three bits per octal digit.
							argText = DVTStringUtil.concat(3*argText.length(),"'o",argText);
						}
					}
					else if("b".equals(matcher.group(1))){
						// user entered the value without length -> try to guess
						if(argText.indexOf('\'')<0){
							// Width is one bit per binary digit.
							argText = DVTStringUtil.concat(argText.length(),"'b",argText);
						}
					}
					else if("d".equals(matcher.group(1))){
						// user entered the value without length -> try to guess
						if(argText.indexOf('\'')<0){
							argText = DVTStringUtil.concat("'d",argText);
						}
					}
					else if("f".equals(matcher.group(1))){
						// Only the exact spellings "Inf" and "NaN" are handled here, with the
						// stripped sign choosing negative infinity; any other text takes the
						// numeric path below.
						if("Inf".equals(argText)){
							argValue = ELParamValues.ParamValueNumber.ofNumber(minusSpotted?VlogRealNumber.NEGATIVE_INFINITY
																			 : VlogRealNumber.POSITIVE_INFINITY);
						} 
						else if("NaN".equals(argText)){
							argValue = ELParamValues.ParamValueNumber.ofNumber(VlogRealNumber.NAN);
						}
						
					}
					// Text not yet turned into a value is built as an implicit number literal and
					// evaluated in the bit-vector context of the target variable's current number.
					if(argValue==null){
						RfHidImplicit implicit = RfHidImplicit.makeImplicit(argText, IHidImplicitConstants.ImplicitType.QUA_NUMBER.id);
						IHidObject hidObject = applySign(minusSpotted, implicit);
						argValue = XUtils.getSelectProxy(
								ELUtils.evaluateHidObject(hidObject, evaluator, BitVectorContext.forNumber(arg2Holder.getNumber(), getNamedElement()), getFactory().getGuardian(false)));
					}

				}
				else{
					getFactory().getGuardian(false).logError("Fail to evaluate argument value '" + currentArg + "'");
					return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
				}
				BitVectorContext numberContext = BitVectorContext.forNumber(arg2Holder.getNumber(), getNamedElement());
				// The value is converted to the variable's context when one exists, then written
				// into "variable", which is how the found value reaches the caller.
				IELParamValue valueToAssigned = numberContext != null? numberContext.convertValue(argValue): argValue;
				arg2Holder.applyValue( valueToAssigned, getFactory().getGuardian(false) );				
				return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);							
			}
		}
		return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ZERO_BIT);
	}

	/**
	 * Returns the literal unchanged for a positive value, or a unary minus operator with the
	 * literal as operand, so evaluation negates it.
	 */
	protected IHidObject applySign(boolean negative, RfHidImplicit implicit) {
		if (!negative)
			return implicit;
		RfHidOperator op = RfHidOperator.create(467, IHidOperatorConstants.OperatorKind.UNARY_OPERATOR, "-",
				HidOperatorOccurrence.DUMMY_OCCURRENCE, null);
		op.setLHValue(implicit);
		return op;
	}

}
