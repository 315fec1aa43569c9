/*
 * Builds inspect-view input that shows a field's value from the open waveform. It returns null
 * unless the element is a field and the project has a waveform editor holding a non-empty
 * waveform. When an element path is given, the factory builds the input directly. Otherwise the
 * implementer's getNamedElementAndScope resolves the element at the caret in the active editor,
 * and that element's value text becomes the input.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.utils.DVTDocumentCommon;

public interface IWaveformViewerInspectViewInputContributor
{
	default InspectViewInput getInputForElement(final IProject project, final IRfNamedElement object, int caretOffset, ElementPath path)
	{
		/* Only handle fields */
		if (!(object instanceof IRfFieldElement))
			return null;

		/* Should have a waveform viewer */
		if (!DVTWaveViewIDEFactory.getInstance().hasEditor(project))
			return null;

		/* Should have an activated waveform */
		if (DVTWaveViewIDEFactory.getInstance().isEmptyWaveform(project))
			return null;

		// With a path, the editor and caret lookup is skipped, and caretOffset goes unused.
		if(path!= null) {
			return DVTWaveViewIDEFactory.getInstance().buildInspectInput(project, path, object);
		}
		final IEditorPart editor = DVTInspectViewUtils.getInstance().getActiveEditor();
		if (editor == null)
			return null;
		
		final IRfNamedElementAndScope namePath = this.getNamedElementAndScope(editor, caretOffset);
		if (namePath == null)
			return null;
		
		final String valueText = DVTWaveViewIDEFactory.getInstance().getValueText(
				editor, 
				namePath, 
				caretOffset
		);
		// Text made only of whitespace counts as no value, so no blank input is produced.
		if ((valueText == null) || valueText.isBlank())
			return null;
		else
			return new InspectViewInput(valueText, DVTDocumentCommon.getLineSeparatorForProject(project));
	}
	
	/**
	 * Implementers map an editor offset to a named element and its scope. Returning null makes
	 * getInputForElement return null.
	 */
	public IRfNamedElementAndScope getNamedElementAndScope(
			final IEditorPart editor,
			final int offset);
}
