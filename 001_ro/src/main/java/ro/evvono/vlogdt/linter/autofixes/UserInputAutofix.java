package ro.evvono.vlogdt.linter.autofixes;

import java.lang.reflect.Field;
import java.util.List;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.base.annotations.AutofixParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;

/**
 * Autofix which accepts user input.
 *
 */
public abstract class UserInputAutofix extends VerissimoAutofix {

	/**
	 * Instantiates a new user input autofix.
	 *
	 * @param check the check
	 * @param hits the hits
	 */
	protected UserInputAutofix(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	public String getReplacementText(ReplaceEditParameters input) {
		return input.getNewText();
	}

	public String getInsertText(InsertEditParameters input) {
		return input.getInsertedText();
	}

	/**
	 * Apply parameters of the autofix
	 *
	 * @param check the check
	 */
	protected void applyParameters(OVMComplianceCheck check) {
		// getFields returns only public fields, including inherited ones, so a non-public
		// annotated parameter is never set.
		for (Field autofixParameterField : getClass().getFields()) {
			AutofixParameter autofixParameterAnnotation = autofixParameterField.getAnnotation(AutofixParameter.class);
			if (autofixParameterAnnotation == null) {
				continue;
			}

			String pName = autofixParameterAnnotation.name();
			CheckParameterType pType = autofixParameterAnnotation.type();
			String value = check.getAutofixValues().get(pName);
			// A type mismatch is only logged; the method still tries to parse the value and set
			// the field.
			if (!pType.isCompatibleWith(autofixParameterField.getGenericType().getTypeName())) {
				DVTLogger.INSTANCE.logError("Verissimo auto-correct for check '" + check.getCheckId() + "' contains an incompatible filed - parameter combination '" + autofixParameterField.getDeclaringClass().getCanonicalName() + ","
						+ autofixParameterField.getName() + "' of type '" + autofixParameterField.getGenericType().toString() + "' - '" + pType.name() + "'!");
			}
			// Values configured on the check take precedence; the annotation default is used only
			// when no value is configured.
			if (value == null) {
				value = autofixParameterAnnotation.defaultValue();
			}

			Object res = null;
			try {
				res = pType.parse(value);
			} catch (NumberFormatException e) {
				if (pType == CheckParameterType.BOOLEAN) {
					check.addInvalidParameterError("Autofix parameter '" + pName + "' is an invalid boolean!");
				} else {
					check.addInvalidParameterError("Autofix parameter '" + pName + "' is an invalid integer!");
				}
				check.setConfigError(true);
				continue;
			}

			// A null parse result leaves the field at its current value.
			if (res != null) {
				try {
					autofixParameterField.setAccessible(true);
					autofixParameterField.set(this, res);
				} catch (IllegalArgumentException | IllegalAccessException e) {
					check.addInvalidParameterError("Internal error while reading the value of '" + pName + "' parameter!");
					check.setConfigError(true);
					DVTLogger.INSTANCE.logError(e);
					continue;
				}
			}
			// This runs once for each annotated field, so a non-null extra error is added once per
			// parameter processed.
			String message = getExtraError();
			if (message != null) {
				check.addInvalidParameterError(message);
				check.setConfigError(true);
			}
		}
	}

	/**
	 * Gets an extra parameter error, if any.
	 *
	 * @return the extra error
	 */
	protected String getExtraError() {
		return null;
	}
}
