/*
 * Concrete add-port processor that wraps each file touched by the refactoring in a
 * VhdlTextFileChange, built from the file's OS path and its workspace handle.
 */
package ro.evvono.vhdldt.ui.refactor.addport;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

public class VhdlRefactorAddPortProcessor extends VhdlRefactorAddPortProcessorCommon {

	public VhdlRefactorAddPortProcessor(
			VhdlRefactorAddPortAlgorithm algorithm) {
		super(algorithm);
	}

	@Override
	protected TextFileChange createFileChange(IFile file) {
		return new VhdlTextFileChange(file.getLocation().toOSString(), file);
	}
}
