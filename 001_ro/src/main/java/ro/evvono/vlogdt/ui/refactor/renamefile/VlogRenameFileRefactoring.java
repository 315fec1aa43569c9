package ro.evvono.vlogdt.ui.refactor.renamefile;

import org.eclipse.ltk.core.refactoring.participants.ProcessorBasedRefactoring;

/**
 * Class for the rename file operation.
 *
 */
public class VlogRenameFileRefactoring extends ProcessorBasedRefactoring {

	/**
	 * The current processor. Is stored by super, but we need it as the
	 * {@link VlogRenameFileProcessor} class for further use.
	 */
	private final VlogRenameFileProcessor processor;

	/**
	 * Simple constructor that sets the processor.
	 * 
	 * @param processor
	 *            the processor to be used in computing this refactoring
	 */
	public VlogRenameFileRefactoring(VlogRenameFileProcessor processor) {
		super(processor);
		// A typed copy of the processor is kept so getProcessor can return the covariant type
		// without a cast.
		this.processor = processor;
	}

	@Override
	public VlogRenameFileProcessor getProcessor() {
		return processor;
	}
}
