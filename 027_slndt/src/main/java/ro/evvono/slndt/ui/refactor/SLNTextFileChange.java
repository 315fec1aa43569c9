package ro.evvono.slndt.ui.refactor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * A {@link DVTTextFileChange} implementation for SLN files
 * 
 */
public class SLNTextFileChange extends DVTTextFileChange {

	private static final String TEXT_TYPE = "sln";

	/**
	 * The constructor
	 * 
	 * @param name
	 *          - the name to be given to the instance
	 * @param file
	 *          - the {@link IFile} for which changes are made
	 */
	public SLNTextFileChange(String name, IFile file) {
		super(name, file);
	}

	/**
	 * Enhanced with an {@link SLNTextEditChangeNode} adapter in order to decorate the change nodes
	 */
	@Override
	public Object getAdapter(Class adapter) {
		// A new node is created on every request, and only the TextEditChangeNode class is matched
		// exactly. All other adapters go to the parent class.
		if (adapter == TextEditChangeNode.class)
			return new SLNTextEditChangeNode(this);
		return super.getAdapter(adapter);
	}

	/**
	 * @return {@link #TEXT_TYPE TEXT_TYPE}, the type of text file that is being processed
	 */
	public String getTextType() {
		return TEXT_TYPE;
	}
}
