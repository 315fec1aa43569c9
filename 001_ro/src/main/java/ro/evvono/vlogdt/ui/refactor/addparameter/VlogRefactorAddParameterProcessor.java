/*
 * Gives the Add Parameter processor its file changes: each file touched by the parameter edits is
 * wrapped in a VlogTextFileChange built from the file's OS-specific location string and the file
 * itself.
 */
package ro.evvono.vlogdt.ui.refactor.addparameter;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Processor for Add Parameter refactoring
 * 
 * 
 */
public class VlogRefactorAddParameterProcessor extends VlogRefactorAddParameterProcessorCommon {

	/**
	 * Constructor
	 * 
	 * @param algorithm
	 *            Algorithm
	 */
	public VlogRefactorAddParameterProcessor(VlogRefactorAddParameterAlgorithm algorithm) {
		super(algorithm);
	}

	@Override
	protected TextFileChange createFileChange(IFile file) {
		return new VlogTextFileChange(file.getLocation().toOSString(), file);
	}

}
