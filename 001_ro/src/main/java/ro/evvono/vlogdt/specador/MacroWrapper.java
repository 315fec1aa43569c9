/*
 * Gives templates a parsed macro's HTML-escaped signature as its name, a keyword for how the macro
 * is used, a single-line escaped replacement value, and a fixed output folder under "source".
 */
package ro.evvono.vlogdt.specador;

import java.io.File;

import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.parser.VlogException;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class MacroWrapper extends Wrapper {

	/***************************************************** Macro model wrapper class *****************************************************/

	private static final String IFNDEF_KEYWORD = "ifndef";
	private static final String IFDEF_KEYWORD = "ifdef";
	private static final String DEFINED_KEYWORD = "defined";

	VlogMacroInfo macroInfo;

	/***************************************************** Macro model wrapper constructor *****************************************************/

	MacroWrapper(SpecadorModel model, VlogMacroInfo ele) {
		super(model, ele);
		macroInfo = ele;
	}

	/***************************************************** Macro model *****************************************************/

	/**
	 * Returns the macro signature
	 */
	public String getName() {
		// Angle brackets become HTML entities and backticks are removed, so a signature "a<b" is
		// returned as "a&lt;b".
		String signature = macroInfo.getSignature();
		signature = signature.replace(">", "&gt;");
		signature = signature.replace("<", "&lt;");
		signature = signature.replace("`", "");
		return signature;
	}

	/**
	 * Returns the macro type: ifdef, ifndef, defined
	 **/
	public String getType() {
		String type;

		// The guard test runs first, so a macro that is an ifndef guard is reported as ifndef even
		// if a config flag is also set.
		if (macroInfo.isIfndefGuard()) {
			type = IFNDEF_KEYWORD;
		} else if (macroInfo.isUndefConfigMacro() || macroInfo.isDefinedConfigMacro()) {
			type = IFDEF_KEYWORD;
		} else {
			type = DEFINED_KEYWORD;
		}

		return type;
	}

	/**
	 * Returns the macro value
	 **/
	public String getValue() {
		try {
			// Only macros classed as "defined" have a value; guards and config macros give an
			// empty string.
			if (!getType().equals(DEFINED_KEYWORD)) return "";
			String value = macroInfo.getReplacement(null, null, null,
					macroInfo.isInsideEncrypted(), false);

			// A missing or multi-line replacement gives an empty string, so only single-line
			// values reach the templates.
			if (value == null || value.indexOf('\n') != -1
					|| value.indexOf('\r') != -1)
				return "";

			// escape the special HTML characters, then the quotes
			value = formatSpecialCharacters(value.replace("`", "")).replace("\"", "\\\"").replace("'", "\\'");

			return value;

		} catch (VlogException e) {
			// A failure while computing the replacement gives an empty value rather than an error.
			return "";
		}
	}

	@Override
	public String getFullPath() {
		// Overrides the base path entirely: every macro goes under the model's output path in
		// "source", whatever its scope.
		return getModel().getOutputPath() + File.separator + "source"
				 + File.separator;
	}
}
