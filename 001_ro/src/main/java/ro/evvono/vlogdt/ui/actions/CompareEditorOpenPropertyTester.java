/*
 * Answers the isInCompareEditor property test by checking whether the active workbench editor is a
 * CompareEditor, ignoring the receiver, arguments and expected value.
 */
package ro.evvono.vlogdt.ui.actions;

import org.eclipse.compare.internal.CompareEditor;
import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.startup.core.DVTUiUtils;

public class CompareEditorOpenPropertyTester extends PropertyTester {

	private static final String IS_IN_COMPARE_EDITOR_PROPERTY = "isInCompareEditor";

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Any other property name yields false rather than an error.
		if (!IS_IN_COMPARE_EDITOR_PROPERTY.equals(property)) {
			return false;
		}
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		return activeEditor instanceof CompareEditor;
	}

}
