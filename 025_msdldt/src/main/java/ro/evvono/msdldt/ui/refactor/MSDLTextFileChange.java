package ro.evvono.msdldt.ui.refactor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * TextFileChange of an M-SDL file.
 * Also used by the UI to show changes.
 *
 */
public class MSDLTextFileChange extends DVTTextFileChange {

	/**
	 * This value is returned as the text type of the changed file.
	 */
	private final static String TEXT_TYPE = "pss";/**< Text type of the changed file. */
	
	/**
	 * Default constructor.
	 * @param name		The pretty name of the change object.
	 * @param file		The file involved in this change.
	 */
	public MSDLTextFileChange(String name, IFile file) {
		super(name, file);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
	 */
	@Override
	public Object getAdapter(Class adapter) {
		//used for the Changes View
		if (adapter == TextEditChangeNode.class) {
			// The Changes view asks for this adapter and gets a new node that shows the path with
			// an optional read-only suffix and the M-SDL icon.
			return new MSDLTextEditChangeNode(this);
		} else {
			return super.getAdapter(adapter);
		}
	}
	
	/* (non-Javadoc)
	 * @see ro.evvono.dvt.ui.refactor.DVTTextFileChange#getTextType()
	 */
	@Override
	public String getTextType() {
		// The type is fixed for every change of this class.
		return TEXT_TYPE;
	}
}
