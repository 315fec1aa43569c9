package ro.evvono.dvt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.templates.TemplateContext;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.IQuickCompletion;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;

/**
 * An abstract class for quick fixes. All quick fixes should be derived from
 * this class.
 * 
 */
public abstract class AbstractQuickFixCommon extends WorkbenchMarkerResolution implements ICompletionProposal, 
		IQuickCompletion {

	/** The marker of this fix. */
	protected IMarker marker;

	/** The kind of this fix. */
	protected int kind;

	// fix context
	/** The scope element in which the quick fix was called */
	protected IRfDefElement defElement;

	/** The current resource file */
	protected IFile file;

	/** The scope path on which the quick fix was called */
	protected String sourcePath;

	/** The position where the quick fix was called */
	protected Position position;

	// editor context
	/** The viewer in which the quick fix was called */
	protected ITextViewer viewer;

	/** The caret offset relative to the document */
	protected int caretOffset;

	/** The current active editor on which the quick fix was called */
	protected DVTEditor editor;

	/** Source editor reference */
	protected DVTEditor sourceEditor;

	/** The document that is changed by this fix */
	protected IDocument document;

	/** The document that fix is called on */
	protected IDocument triggerDocument;

	/** The current resource */
	protected IResource resource;

	/** The current resource file */
	protected IResource fileResource;

	/** The current project */
	protected IProject project;

	/** The current linked model */
	protected LinkedModeModel linkedModel;

	/** The current linked position */
	protected DVTLinkedPositionProvider linkedPositions;

	/** Refactor utility class which is intended to change a text document */
	protected DVTTextFileChange textChange;

	/** Refactor utility class which is intended to change multiple files */
	protected CompositeChange compositeChange;

	protected AbstractQuickFixCommon(IMarker marker, ITextViewer viewer) {
		this.marker = marker;
		this.viewer = viewer;
	}

	/**
	 * Sets the context of the fix for the given file.
	 */
	public void initialize(int kind, Position position, IFile file, String sourcePath) {
		this.kind = kind;
		this.file = file;
		this.sourcePath = sourcePath;
		this.position = position;
	}

	/**
	 * Sets the context of the fix for the given definition element.
	 */
	public void initialize(int kind, Position position, IRfDefElement defElement, String sourcePath) {
		this.kind = kind;
		this.defElement = defElement;
		this.sourcePath = sourcePath;
		this.position = position;
	}

	/** Runs the fix */
	protected boolean runFix(IDocument doc) throws Exception {
		// Initialize the fixer:
		// - bind the fix to the call document
		// - initialize the document
		// - get fix context information
		boolean diffEditor = false;

		bindDocument(doc);

		initDocument(doc);

		// The initializer may swap in the editor's own document, and that document is what
		// prepareChange receives.
		InitQuickFixInfo initFixResult = initQuickFix(marker, doc, diffEditor);

		if (initFixResult != null) {
			diffEditor = initFixResult.isViewerChanged();

			doc = initFixResult.getDocument();
		}

		prepareChange(doc, diffEditor);

		return diffEditor;
	}

	static class InitQuickFixInfo {
		private IDocument document;
		private boolean viewerChanged;

		public InitQuickFixInfo(IDocument document, boolean viewerChanged) {
			this.document = document;
			this.viewerChanged = viewerChanged;
		}

		public IDocument getDocument() {
			return document;
		}

		public boolean isViewerChanged() {
			return viewerChanged;
		}
	}

	/** Initializes the quick fix */
	protected InitQuickFixInfo initQuickFix(IMarker marker, IDocument doc, boolean diffEditor) {
		// Initialize
		// - get the current document
		// - calculate the editor diff flag
		// - get the offset from the editor
		IDocument _doc = doc;
		boolean _diffEditor = diffEditor;

		if (marker == null) {
			return new InitQuickFixInfo(_doc, _diffEditor);
		}

		DVTEditor _editor = getEditor();

		if (_editor == null) {
			return new InitQuickFixInfo(_doc, _diffEditor);
		}

		this.editor = _editor;

		ITextViewer _viewer = editor.getTextViewer();

		// caretOffset is overwritten with the editor's tab size, not a caret position.
		caretOffset = _editor.getTabSize();

		// check if viewer changed
		_diffEditor = _viewer != viewer && viewer != null && _viewer != null;

		viewer = _viewer;

		document = editor.getDocument();

		return new InitQuickFixInfo(document, _diffEditor);
	}

	/** Prepares the fixer */
	public abstract void prepareChange(IDocument doc, boolean diffEditor) throws Exception;

	/** Binds the quick fix to a document */
	public void bindDocument(IDocument doc) throws CoreException {
		// Throws CANCEL_STATUS when no editor is found, which aborts the fix.
		DVTEditor editor = getEditorForDocument(doc);
		bindEditor(doc, editor);
	}

	/** Binds the quick fix instance to a specific Editor */
	protected void bindEditor(IDocument doc, DVTEditor editor) throws CoreException {

		this.editor = editor; // may or may not have been set before
		sourceEditor = editor;

		if (editor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		document = doc;
		triggerDocument = doc;

		// A definition element takes precedence over a file. With neither set, resource stays
		// unset, and unless it was set earlier the bind is cancelled.
		if (defElement == null && file != null) {
			fileResource = file;
			resource = fileResource;
		} else if (defElement != null) {
			// resolve scope file
			IRfFileDef defFile = defElement instanceof IRfFileDef ? (IRfFileDef) defElement : defElement.getDefFile();

			if (defFile == null) {
				throw new CoreException(Status.CANCEL_STATUS);
			}

			fileResource = (IResource) defFile.getAdapter(IResource.class);

			resource = fileResource;
		}

		if (resource == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		project = resource.getProject();
	}

	/** Intitializes the processed document for a quickFix */
	public abstract void initDocument(IDocument doc) throws Exception;

	/** Get the associated file for a quickFix */
	public abstract IFile getProjectFile(IProject project, String filename);

	/** Get the current editor for a quickFix */
	public abstract DVTEditor getEditor();

	/** Get the current editor for a document */
	protected abstract DVTEditor getEditorForDocument(IDocument doc);

	/** Get opened editor for a resource or initialize an editor instance */
	public abstract DVTEditor getOrInitEditor(IResource resource);

	/** Get the current editor for a resource */
	public abstract DVTEditor getEditorForResource(IResource resource) throws PartInitException;

	/** Finalize the fixing process */
	public abstract void finishChange(IDocument doc, boolean diffEditor) throws Exception;

	/** Create a template context for a quickFix */
	protected abstract TemplateContext createTemplateContext(IDocument document, IRegion region);

	/** Returns the files affected by the fix */
	public abstract IFile[] getAffectedFiles() throws Exception;
	
	@Override
	public String getAdditionalProposalInfo() {
		return getDisplayString();
	}

	@Override
	public Point getSelection(IDocument document) {
		return null;
	}

	@Override
	public IContextInformation getContextInformation() {
		return null;
	}
}
