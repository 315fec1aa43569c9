/*
 * Adapts the shared change-signature delegate for Verilog by deciding when a parameter counts as
 * the first in the list being built.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.search.BaseFileMatch;

public class VlogRefactorChangeMethodSignatureDelegate extends VlogRefactorChangeMethodSignatureDelegateCommon {

	public VlogRefactorChangeMethodSignatureDelegate(DVTRenameRefactorInfo refactorInfo, boolean changeCallsToo) {
		super(refactorInfo, changeCallsToo);
	}

	@Override
	protected boolean isFirstParameter(int indexIn, StringBuilder builder) {
		// A parameter counts as first either at index 0 or when the trimmed text built so far is
		// only an opening parenthesis, so a builder holding " ( " returns true even for index 2.
		if (indexIn == 0 || builder.toString().trim().equals("("))
			return true;
		return false;
	}

	@Override
	protected void addParameterValueEdit(DVTTextFileChange parentChange, boolean isDoit, MultiTextEdit multiEdit,
			BaseFileMatch currentMatch, String paramValue) {
	}
}
