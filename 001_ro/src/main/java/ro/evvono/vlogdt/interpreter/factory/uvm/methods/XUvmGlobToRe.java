/*
 * Turns a glob into a regex string wrapped in slash delimiters and anchored with ^ and $,
 * returning it as a parsed value. The static globToRegex does the conversion so it can be called
 * without an instance; invokeOn only unwraps the "glob" argument and handles empty input.
 */
package ro.evvono.vlogdt.interpreter.factory.uvm.methods;

import java.util.Map;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.XVlogValueHolderFactory;

public class XUvmGlobToRe extends XVlogMethodValueHolder {

	/**
	 * Delimiter written at both ends of every regex that globToRegex builds.
	 */
	static final char slash = '/';

	public XUvmGlobToRe(XVlogValueHolderFactory factory, XNamedElement namedElement, IELParamValue value,
			XInstValueHolder instanceHolder, boolean autoLearnParamType) {
		super(factory, namedElement, value, instanceHolder, autoLearnParamType);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator operator, IHidEvaluator evaluator, //
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> params) {

		IELParamValue globParsed = getValueDirectly("glob");
		if (ELUtils.isEmptyParamValue(globParsed)) {
			// A missing glob yields the number 1 rather than a string.
			return ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ONE_BIT);
		}

		DVTNumber number = globParsed.getNumber();
		// An empty-string value is passed back as is instead of being converted.
		if ((number instanceof VlogBitVector) && ((VlogBitVector) number).isEmptyString()) {
			return globParsed;
		}

		String globStr = ELUtils.toDisplayString(globParsed);
		String reStr = globToRegex(globStr);
		return ELUtils.parseParamValue(reStr);
	}

	/**
	 * Maps * to .*, + to .+ and ? to ., escapes . [ ] ( ), and copies other characters; for
	 * example "a*.v" becomes "/^a.*\.v$/".
	 */
	public static String globToRegex(String globStr) {

		if (globStr == null || globStr.isEmpty()) {
			return "";
		}

		int globSize = globStr.length();
		// a lone slash or NUL character maps to an empty regex
		if (globSize == 1 && ((globStr.charAt(0) == '/') || (globStr.charAt(0) == '\0'))) {
			return "";
		}

		// input already delimited by slashes is returned as is
		if (globStr.charAt(0) == '/' && globStr.charAt(globSize - 1) == '/') {
			return globStr;
		}

		StringBuilder re = new StringBuilder();
		re.append(slash);

		// A leading ^ is copied by the loop's default case, so it is not doubled: "^ab" becomes
		// "/^ab$/".
		if (globStr.charAt(0) != '^') {
			re.append('^');
		}

		char c;
		for (int i = 0; i < globSize; i++) {
			c = globStr.charAt(i);
			switch (c) {
			case '*':
				re.append(".*");
				break;
			case '+':
				re.append(".+");
				break;
			case '.':
				re.append("\\.");
				break;
			case '[':
				re.append("\\[");
				break;
			case ']':
				re.append("\\]");
				break;
			case '?':
				re.append('.');
				break;
			case '(':
				re.append("\\(");
				break;
			case ')':
				re.append("\\)");
				break;
			default:
				re.append(c);
			}
		}

		// Likewise a trailing $ is already copied by the loop, so "ab$" becomes "/^ab$/".
		if (globStr.charAt(globSize - 1) != '$') {
			re.append('$');
		}

		re.append(slash);
		return re.toString();
	}
}
