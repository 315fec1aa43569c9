/*
 * Supplies the add-generic processor with its concrete file change: each file touched by the
 * refactoring is wrapped in a VhdlTextFileChange.
 */
package ro.evvono.vhdldt.ui.refactor.addgeneric;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Concrete processor used for add generic refactoring
 *
 */
public class VhdlRefactorAddGenericProcessor extends VhdlRefactorAddGenericProcessorCommon {

	public VhdlRefactorAddGenericProcessor(
			VhdlRefactorAddGenericAlgorithm algorithm) {
		super(algorithm);
	}

	@Override
	protected TextFileChange createFileChange(IFile file) {
		// The file's OS-specific location string is passed along with its workspace handle.
		return new VhdlTextFileChange(file.getLocation().toOSString(), file);
	}
}
