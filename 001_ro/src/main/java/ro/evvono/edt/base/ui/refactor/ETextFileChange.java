/*
 * Marks a file change as holding "e" text and supplies the preview node for it through the adapter
 * mechanism. ERenameDelegate creates one of these changes for each file it edits.
 */
package ro.evvono.edt.base.ui.refactor;

import org.eclipse.core.resources.IFile;
import org.eclipse.ltk.ui.refactoring.TextEditChangeNode;

import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Implementation of TextFileChange for e language.
 */
public class ETextFileChange extends DVTTextFileChange {

	private static final String textType = "e";

	public ETextFileChange(String name, IFile file) {
		super(name, file);
	}

	@Override
	public Object getAdapter(Class adapter) {
		// Every request for this adapter builds a new node wrapping this change. Other adapter
		// types are left to the superclass.
		if (adapter == TextEditChangeNode.class) {
			return new ETextEditChangeNode(this);
		}
		return super.getAdapter(adapter);
	}

	@Override
	public String getTextType() {
		return textType;
	}

}
