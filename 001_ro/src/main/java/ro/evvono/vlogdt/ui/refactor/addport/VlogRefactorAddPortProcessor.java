/*
 * Gives the Add Port processor its file changes: every file touched by the port edits is wrapped
 * in a VlogTextFileChange built from its OS-specific location and the file.
 */
package ro.evvono.vlogdt.ui.refactor.addport;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.core.refactoring.TextFileChange;

import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

/**
 * Processor for Add Port refactoring
 * 
 * 
 */
public class VlogRefactorAddPortProcessor extends VlogRefactorAddPortProcessorCommon {

	/**
	 * Constructor
	 * 
	 * @param algorithm
	 *            Algorithm
	 */
	public VlogRefactorAddPortProcessor(VlogRefactorAddPortAlgorithm algorithm) {
		super(algorithm);
	}

	@Override
	protected TextFileChange createFileChange(IFile file) {
		return new VlogTextFileChange(file.getLocation().toOSString(), file);
	}
}
