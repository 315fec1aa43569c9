/*
 * Supplies quick fix behaviour for editors that LSEditorsManager finds or creates by file path.
 * getChange runs the fix lazily on triggerDocument through runFix, which binds the document, calls
 * initDocument, initQuickFix and prepareChange, and then calls finishChange. run performs that
 * change directly with a NullProgressMonitor. Failures are logged and turn into a null change, so
 * no change is performed.
 */
package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;

public abstract class AbstractQuickFix extends AbstractQuickFixCommon {

	/** Creates a new quick fix. */
	protected AbstractQuickFix(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public String getLabel() {
		return getDisplayString();
	}

	@Override
	public void run(IMarker marker) {
		// From the problems view the change is performed directly, without an editor.
		try {
			// A null change covers both a fix that produced nothing and one whose failure
			// getChange already logged.
			Change change = getChange();
			if (change != null) {
				change.perform(new NullProgressMonitor());
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * @see org.eclipse.ui.views.markers.WorkbenchMarkerResolution#findOtherMarkers
	 */
	@Override
	public IMarker[] findOtherMarkers(IMarker[] markers) {
		return null;
	}

	@Override
	public void apply(IDocument document) {
	}

	@Override
	public String getReplacementString() {
		return null;
	}

	/**
	 * Returns the change of this fix, running the fix first if no change exists yet.
	 */
	@Override
	public Change getChange() {
		try {

			// If neither change field is set, the fix has not run yet, so runFix binds the trigger
			// document and lets the subclass prepare its change.
			if (textChange == null && compositeChange == null) {
				runFix(triggerDocument);
			}

			// Both fields can still be empty after running, which means the subclass produced
			// nothing to perform.
			if (textChange == null && compositeChange == null) {
				return null;
			}

			// finishChange runs on every call that has a change, always with diffEditor false.
			finishChange(triggerDocument, false);

			// When both changes exist, the single-file textChange takes precedence.
			return textChange != null ? textChange : compositeChange;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Returns the editor of the fix's file resource, initializing it if needed, or
	 * <code>null</code> if the resource is not a file.
	 * 
	 * @return the editor or <code>null</code>
	 */
	@Override
	public DVTEditor getEditor() {
		try {
			// If resource equals fileResource, the editor bound in bindEditor is reused; otherwise
			// the editor is found or created from the file's OS path.
			if (!resource.equals(fileResource)) {
				if (fileResource != null && fileResource instanceof IFile) {
					String fullPath = ((IFile) fileResource).getLocation().toOSString();
					return LSEditorsManager.INSTANCE.getOrInitializeEditor(fullPath);
				}
				return null;
			} else {
				return sourceEditor;
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public DVTEditor getEditorForResource(IResource resource) throws PartInitException {
		// This only looks up an existing editor, and it needs the location to be a Path, whose
		// portable string forms the key.
		String fullPath = ((Path) resource.getLocation()).toString();
		return LSEditorsManager.INSTANCE.getEditor(fullPath);
	}

	@Override
	public DVTEditor getOrInitEditor(IResource resource) {
		// A null resource gives null rather than an exception.
		if (resource == null) {
			return null;
		}
		String fullPath = resource.getLocation().toOSString();
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(fullPath);
	}

	@Override
	protected DVTEditor getEditorForDocument(IDocument document) {
		// The document must be an LSDocument, because its file path is what selects the editor.
		String path = ((LSDocument)document).getFilePath();
		return LSEditorsManager.INSTANCE.getOrInitializeEditor(path);
	}

	@Override
	public void setTriggerDocument(IDocument document) {
		triggerDocument = document;
	}

	@Override
	public IDocument getTriggerDocument() {
		return triggerDocument;
	}

	@Override
	public IFile getProjectFile(IProject project, String fileName) {
		return project.getFile(fileName);
	}

	@Override
	protected TemplateContext createTemplateContext(IDocument document, IRegion region) {
		return null;
	}
}
