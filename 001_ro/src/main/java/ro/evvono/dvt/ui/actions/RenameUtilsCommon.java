package ro.evvono.dvt.ui.actions;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;

public interface RenameUtilsCommon {

	/**
	 * Used by popPrecompiledElement, which takes no message argument.
	 */
	public static final String PRECOMPILED_ELEMENT_MESSAGE =
			"The selected element cannot be refactored because it is precompiled.";

	/**
	 * Checks that the element is neither invalid, predefined nor precompiled, optionally popping an error.
	 */
	default boolean checkElementRefactorable(IRfNamedElement element, IProject iProject, boolean showPopup,
			String unsupportedErrorMessage, String predefinedErrorMessage) {

		// The checks run in a fixed order and the first failure wins, so an element that is both
		// invalid and predefined reports only the unsupported message.
		if (RfSearchUtils.isInvalidElement(element)) {
			if (showPopup) {
				popUnsupportedElement(unsupportedErrorMessage);
			}
			// False is returned whether or not a popup is shown, so callers can run the check
			// silently by passing showPopup false.
			return false;
		}

		if (RfSearchUtils.isPredefinedElement(element, iProject)) {
			if (showPopup) {
				popPredefinedElement(predefinedErrorMessage);
			}
			return false;
		}

		if (RfSearchUtils.isPrecompiledElement(element, iProject)) {
			if (showPopup) {
				popPrecompiledElement();
			}
			return false;
		}

		return true;
	}

	/**
	 * Pops an error which specifies that a Unsupported Element cannot be refactored.
	 */
	void popUnsupportedElement(String unsupportedErrorMessage);

	/**
	 * Pops an error which specifies that a PreDefined Element cannot be refactored.
	 */
	void popPredefinedElement(String predefinedErrorMessage);

	/**
	 * Pops an error which specifies that a Precompiled Element cannot be refactored.
	 */
	void popPrecompiledElement();
}
