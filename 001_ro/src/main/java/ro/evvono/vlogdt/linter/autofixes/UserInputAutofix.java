/*
 * Base for autofixes whose settings come from public fields marked with AutofixParameter.
 * applyParameters fills those fields from the check's configured autofix values and reports parse
 * failures as configuration errors of the check. getWizardPage builds a page with one input for
 * each such field, and every edit in it is parsed straight into the field. Both paths consult
 * getExtraError, which subclasses override to check values across fields; the page path keeps the
 * latest error in errorMessage and shows it on the page.
 */
package ro.evvono.vlogdt.linter.autofixes;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.ltk.ui.refactoring.UserInputWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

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
	 * Error for the values typed in the input page or dialog; null while they are valid.
	 */
	protected String errorMessage;

	/**
	 * Set only by getWizardPage; while it is null, startUICheckJob does nothing.
	 */
	private VerissimoAutofixWizardPage wizardPage;

	/**
	 * Instantiates a new user input autofix.
	 *
	 * @param check the check
	 * @param hits the hits
	 */
	protected UserInputAutofix(OVMComplianceCheck check, List<OVMComplianceCheckHit> hits) {
		super(check, hits);
	}

	/**
	 * The default texts come straight from the edit parameters; RenameAutofix overrides the
	 * replacement text.
	 */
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
		// getFields returns only public fields, inherited ones included, so an annotated field
		// that is not public is never set.
		for (Field autofixParameterField : getClass().getFields()) {
			AutofixParameter autofixParameterAnnotation = autofixParameterField.getAnnotation(AutofixParameter.class);
			if (autofixParameterAnnotation == null) {
				continue;
			}

			String pName = autofixParameterAnnotation.name();
			CheckParameterType pType = autofixParameterAnnotation.type();
			String value = check.getAutofixValues().get(pName);
			// A type mismatch is only logged; the value is still parsed and assigned, and a
			// failing assignment is reported below.
			if (!pType.isCompatibleWith(autofixParameterField.getGenericType().getTypeName())) {
				DVTLogger.INSTANCE.logError("Verissimo auto-correct for check '" + check.getCheckId() + "' contains an incompatible filed - parameter combination '" + autofixParameterField.getDeclaringClass().getCanonicalName() + ","
						+ autofixParameterField.getName() + "' of type '" + autofixParameterField.getGenericType().toString() + "' - '" + pType.name() + "'!");
			}
			// A parameter missing from the check's values falls back to the annotation default, so
			// potentialMatches becomes "false".
			if (value == null) {
				value = autofixParameterAnnotation.defaultValue();
			}

			Object res = null;
			try {
				res = pType.parse(value);
			} catch (PatternSyntaxException e) {
				check.addInvalidParameterError("Autofix parameter '" + pName + "' is an invalid regular expression!");
				check.setConfigError(true);
				continue;
			} catch (NumberFormatException e) {
				// A NumberFormatException is reported as an invalid boolean for BOOLEAN parameters
				// and as an invalid integer for any other type.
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
			// getExtraError runs after each annotated field that was not skipped, so an error it
			// returns is added once for each such field.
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

	/**
	 * The wizard page that asks for the autofix parameters.
	 */
	public UserInputWizardPage getWizardPage(final VerissimoAutofix autofix) {
		// A new page replaces any earlier one, so startUICheckJob reports only to the latest page.
		wizardPage = new VerissimoAutofixWizardPage("UserInputPage") {
			@Override
			public void createControl(Composite parent) {
				setControl(getParametersAndGetComposite(autofix, UserInputAutofix.this.getClass(), parent));
			}
		};
		return wizardPage;
	}

	/**
	 * Shows the current error message and validates the page again.
	 */
	protected void startUICheckJob() {
		if (wizardPage != null) {
			wizardPage.setErrorMessage(errorMessage);
			wizardPage.updateAndValidate();
		}
	}

	/**
	 * Builds one prompt and one input for each public {@link AutofixParameter} field of the given
	 * class; every change is parsed into the field of the autofix and validated.
	 */
	protected Composite getParametersAndGetComposite(final VerissimoAutofix autofix, Class<?> autofixClass, Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Fields come from the given class but are read and written on the autofix object passed
		// in.
		for (final Field field : autofixClass.getFields()) {
			final AutofixParameter parameter = field.getAnnotation(AutofixParameter.class);
			if (parameter == null) {
				continue;
			}
			new Label(composite, SWT.NONE).setText(parameter.guiPrompt());
			String value;
			try {
				Object current = field.get(autofix);
				// A collection shows as its values joined by commas, so a list of a and b shows as
				// "a,b"; null shows as an empty input.
				value = current instanceof Collection<?> ? String.join(",", ((Collection<?>) current).stream().map(String::valueOf).toList())
						: current == null ? "" : String.valueOf(current);
			} catch (IllegalAccessException e) {
				value = parameter.defaultValue();
			}
			// Parameters with allowed values get a read-only combo limited to those values; the
			// others get free text.
			if (parameter.allowedValues().length > 0) {
				final Combo combo = new Combo(composite, SWT.READ_ONLY);
				combo.setItems(parameter.allowedValues());
				combo.setText(value);
				combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				combo.addModifyListener(e -> setParameterFromGui(autofix, field, parameter, combo.getText()));
			} else {
				final Text text = new Text(composite, SWT.BORDER);
				text.setText(value);
				text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				text.addModifyListener(e -> setParameterFromGui(autofix, field, parameter, text.getText()));
			}
		}
		// Shows the current errorMessage and validates the page once all controls exist.
		startUICheckJob();
		return composite;
	}

	private void setParameterFromGui(VerissimoAutofix autofix, Field field, AutofixParameter parameter, String value) {
		try {
			// Every change parses the whole value into the field; on success errorMessage becomes
			// getExtraError's result, so a null result clears an earlier error.
			field.set(autofix, parameter.type().parse(value));
			errorMessage = getExtraError();
		} catch (NumberFormatException | PatternSyntaxException e) {
			errorMessage = "Invalid value for '" + parameter.name() + "': " + e.getMessage();
		} catch (IllegalArgumentException | IllegalAccessException e) {
			errorMessage = "Internal error while setting the value of '" + parameter.name() + "' parameter!";
			DVTLogger.INSTANCE.logError(e);
		}
		startUICheckJob();
	}
}
