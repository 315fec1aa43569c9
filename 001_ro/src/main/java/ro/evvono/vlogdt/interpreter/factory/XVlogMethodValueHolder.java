package ro.evvono.vlogdt.interpreter.factory;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XStringFormatter;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.dvt.utils.XGlobalCache;

/**
 * Method holder for Verilog system tasks: formatting, argument joining and severity messages.
 */
public class XVlogMethodValueHolder extends XMethodValueHolder {
	
	/**
	 *  display names of the severity tasks
	 */
	public enum SeverityTask{
		INFO("Info"),
		
		WARNING("Warning"),
		
		ERROR("Error"),
		
		FATAL("Fatal"),
		
		;
		
		private String name;
		
		SeverityTask(String name){
			this.name = name;
		}
		
		/**
		 * returns the name
		 * @return - String : the name
		 *  
		*/
		public String getName() {
			return this.name;
		}
	}
	
	protected XVlogValueHolderFactory factory2;

	public XVlogMethodValueHolder(XVlogValueHolderFactory factory2, XNamedElement namedElement,
			IELParamValue parentObject, XInstValueHolder instance, boolean addToParentIsNotAChild) {
		
		super(factory2.getHolderFactory(), namedElement, parentObject,instance, addToParentIsNotAChild);
		this.factory2 = factory2;
	}
	
	/**
	 * Outputs a format string given an vlog format, e.g. "%0d" (for non-varible arguments)
	 * @param evaluator - current IHidEvalutator
	 * @param arguments - the argument list
	 * @param firstArgument - index of the first argument to be concatenated
	 * @param firstArgumentIsString - if true, then first argument is a format string
	 * @param numberRadix  - if firstArgumentIsString is false, it gives out the redix of the number (e.g. binary, octal, decimal, hex)
	 * @return the formatted value
	 */
	protected IELParamValue formatValues(IHidEvaluator evaluator,Map<String,HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments, int firstArgument, boolean firstArgumentIsString, int numberRadix) {
		// Argument order follows the map's key iteration order. The indexes below rely on it
		// matching call order.
		List<String> arguments2 = new ArrayList<String>(arguments.keySet());
		IELParamValue newValue;
		String finalString;
		IELParamValue val = getValueDirectly(arguments2.get(firstArgument));
		XStringFormatter formatter = new XStringFormatter(evaluator,true);
		String definedFormat;
		boolean formatFirstArgument = false;
		// In the radix-driven case, a first argument that holds formatter text becomes the format.
		// Otherwise a format such as "%d%y%y" is synthesised, one specifier per argument.
		if (!firstArgumentIsString) {
			DVTNumber oldVal = val.getNumber();
			definedFormat = DVTNumber.isSignedVector(oldVal) ? ((VlogBitVector)oldVal).toStringValue(true) : null;
			// the first argument is used as format only when it is accepted by the formatter
			formatFirstArgument = !( definedFormat != null && !formatter.isPlainText(definedFormat));
			if (formatFirstArgument) {
				StringBuilder format = new StringBuilder();
				for ( int i = firstArgument; i < arguments2.size() ; i++) {
					// Only the first argument gets the radix specifier, and for radix 2, 8 or 16
					// only when firstArgument is 0. The remaining arguments use %y.
					if (i == firstArgument && numberRadix == 10)
						format.append("%").append('d');
					else if (i == 0 && numberRadix == 2)
						format.append("%").append('b');
					else if (i == 0 && numberRadix == 8)
						format.append("%").append('o');
					else if (i == 0 && numberRadix == 16)
						format.append("%").append('h');
					else
						format.append("%").append('y');
				}
				definedFormat = format.toString();
			}
		} else {
			DVTNumber numberVal = ELUtils.toNumber(val);
			if (!DVTNumber.isSignedVector(numberVal))
				return ELParamValues.ParamValueNumber.UNDEFINED;
			definedFormat = ((VlogBitVector)numberVal).toStringValue(true);
		}
		// %z has no separate handling here and is formatted as %s.
		if ("%z".equals(definedFormat) || "%Z".equals(definedFormat))
			definedFormat = "%s";
		// If the first argument was the format itself, it is skipped as a value.
		firstArgument = formatFirstArgument ? firstArgument : firstArgument+1;
		Object[] finalArguments = new Object[arguments2.size()-firstArgument];
		for (int finalIndex = firstArgument; finalIndex < arguments2.size(); finalIndex ++)
			finalArguments[finalIndex-firstArgument] = getValueDirectly(arguments2.get(finalIndex));
		String formattedString = "";
		try {
			finalString = formatter.format(definedFormat, finalArguments).toString();
		} catch (MissingFormatArgumentException mfae) {
			finalString = formattedString;
			getFactory().getGuardian(false).logError("Format failed for: " + definedFormat);
		} catch (Exception ex) {
			finalString = formattedString;
			getFactory().getGuardian(false).logError("Format failed for: " + definedFormat);
			DVTLogger.INSTANCE.logError(ex);
		}
			
		newValue = ELUtils.parseParamValue(finalString);
		return newValue;
	
	}
	
	
	/**
	 * Joins the arguments as strings obeying VLOG joining rules.
	 * Note: If the object is not a string then the radix base out of 2,8,10,16 
	 * is used in order to scale it to string
	 * @param arguments the arguments to join
	 * @param firstArgumentIndex the index representing the first argument backed by arguments list
	 * @param radix radix base out of 2,8,10,16
	 * @param evaluator current evaluator
	 * @return a concatenated string according to the rules
	 */
	protected String joinArguments(Map<String,HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments, int firstArgumentIndex, int radix, IHidEvaluator evaluator) {
		List<String> arguments2 = new ArrayList<String>(arguments.keySet());
		StringBuilder joinedString = new StringBuilder();
		IELParamValue val;
		// Walks the arguments left to right. A string literal or vector value acts as a format and
		// consumes as many following arguments as the formatter used.
		for (int argIndex = firstArgumentIndex; argIndex < arguments.size(); argIndex++) {
			HidEvalCenter.MethodCallStatement.ArgumentInfo argInfo = arguments.get(arguments2.get(argIndex));
			val = getValueDirectly(arguments2.get(argIndex));
			if (val == null) {
				joinedString.append(" ");
			} else {
				if ((argInfo instanceof IHidImplicit && ((IHidImplicit)argInfo).isStringLiteral())  || 
						val instanceof ELParamValues.ParamValueNumber && DVTNumber.isSignedVector(val.getNumber())) {
					// string literals and vector values are used as format strings for the following arguments
					String formattingString = ELUtils.toDisplayString(val);
					Object[] formattedArguments = new Object[arguments.size()- argIndex - 1];
					for (int formatArgIndex = ++argIndex; formatArgIndex < arguments.size() ; formatArgIndex++)
						formattedArguments[formatArgIndex-argIndex] = getValueDirectly(arguments2.get(formatArgIndex));
					try {
						XStringFormatter formatter = new XStringFormatter(evaluator,true).format(formattingString, formattedArguments);
						joinedString.append(formatter.toString());
						// After the loop increment, scanning resumes just past the consumed
						// arguments. For example, a format at index 0 that uses 2 arguments
						// resumes at 3.
						argIndex = argIndex+formatter.usedArguments-1; //+ the arguments consumed by the format
					} catch (Exception ex) {
						getFactory().getGuardian(false).logError("Format failed for: " + formattingString);
						DVTLogger.INSTANCE.logError(ex);
						// continue with the argument right after the format string
						argIndex--;
					}
				} else if (val instanceof XArrayValueHolder) {
					// Arrays cannot be printed, so an undefined value in the requested radix is
					// printed in their place.
					joinedString.append(DVTNumber.UNDEFINED.formatSized(radix, false, -1, true, false));
					continue;
				} else if (DVTNumber.isSignedVector(val.getNumber())) {
					joinedString.append(ELUtils.toDisplayString(val));
				} else {
					joinedString.append(val.getNumber().formatSized(radix, false, -1, true, false));
				}
			}
		}
		return joinedString.toString();
	}
	
	/**
	 * Builds "*** Severity: message", then "at line N in path [scope: S, time: T unit]". The time
	 * is the current time divided by the timescale ratio and rounded half up. For example, 2500
	 * with ratio 1000 gives 3.
	 */
	protected StringBuilder buildMessage(IHidOperator hid, IHidEvaluator evaluator, IHidEvaluationGuardian logger,
			String message, SeverityTask severityTask) {

		StringBuilder sb = new StringBuilder();

		// Builder messages
		sb.append("*** ").append(severityTask.getName()).append(": ")
				.append(message);
		
		// Add information like file name and line, if possible
		int lineNumber = hid.getLine();
		sb.append("\n    at line ").append(lineNumber);
		ParserPath path = resolveParserPath(evaluator, logger);
		sb.append(" in ").append(path);

		// add scope
		String scopeString = XUtils.getScopeString(evaluator);
		sb.append(" [scope: ").append(scopeString);
		BigDecimal bi = getFactory().getSimTime();
		XGlobalCache.TimeScale timeScale =  getFactory().getTimeScale();
		BigInteger executionTime = bi.divide(timeScale.ratio)
				.setScale(0, RoundingMode.HALF_UP).toBigInteger();

		// add time
		sb.append(", time: ").append(executionTime.longValue())
				.append(XUtils.getTimeUnitName(timeScale.unitExponent, false))
				.append("]");
		sb.append("\n");
		return sb;
	}

	/**
	 * Prefers the active thread's parser path, then the declaration of the instance holder.
	 * Returns null when neither is known, which prints as "null".
	 */
	private ParserPath resolveParserPath(IHidEvaluator evaluator,
			IHidEvaluationGuardian logger) {
		XThread activeThread = logger.getActiveThread();
		if (activeThread != null) {
			return activeThread.getParserPath();
		}
		
		XInstValueHolder instVH = getInstanceHolder();
		if (instVH == null && evaluator instanceof XValueHolder) {
			instVH = ((XValueHolder) evaluator).getInstanceHolder();
		}
		
		if(instVH != null) {
			IRfDefElement declaration = instVH.getNamedElement().getDeclaration();
			if (declaration != null) {
				return declaration.getParserPath();
			}
		}
		return null;
	}

}
