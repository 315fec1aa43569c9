package ro.evvono.pssdt.model.debug.ui.breakpoints;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.debug.ui.breakpoints.BreakpointAdapterFactory;
import ro.evvono.dvt.utils.DVTFileUtils;

public class EvalBreakpointAdapterFactory extends BreakpointAdapterFactory {

	/*
	 * This is overridden from super to return an instance of EvalToggleLineBreakpointAdapter
	 * for PSS source files, which only allows breakpoints in function body or exec block body
	 * (non-Javadoc)
	 * @see ro.evvono.dvt.debug.ui.breakpoints.BreakpointAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {

		// Only text editors whose input adapts to a file with a PSS source extension get the
		// restricted adapter; every other object or adapter request falls through to the
		// superclass.
		if (adaptableObject instanceof ITextEditor) {
			ITextEditor editorPart = (ITextEditor) adaptableObject;
			IResource resource = (IResource) editorPart.getEditorInput().getAdapter(IResource.class);
			if (resource != null && resource instanceof IFile) {
				// The extension list is read from the "ro.evvono.pssdt.PSSSource" content type on
				// every call, so extension changes apply without recreating the factory.
				String[] fileExtensions = DVTFileUtils.getInstance().getExtensionsForContentType("ro.evvono.pssdt.PSSSource", false);
				if (DVTFileUtils.getInstance().endsWithAnyExtension(fileExtensions, resource.getName()))
					return new EvalToggleLineBreakpointAdapter();
			}
		}
		return super.getAdapter(adaptableObject, adapterType);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList() {
		return super.getAdapterList();
	}

}
