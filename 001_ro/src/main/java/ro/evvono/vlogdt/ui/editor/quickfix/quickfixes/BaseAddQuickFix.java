package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;

import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.ui.refactor.addport.VlogRefactorAddWizardInput;

/**
 * Base class that needs to be extended by all the quick fixes that add
 * elements in a file based on the input from a wizard element
 *
 */
public abstract class BaseAddQuickFix extends BaseAbstractQuickFix {

	/**
	 * The design element that is modified by this quick fix.
	 */
	protected IRfDesignElement targetDesign;

	/**
	 * The design element that contains the reference attached to this quick fix.
	 */
	protected IRfDesignElement localDesign;

	/**
	 * Information about the input to the "add port" wizard
	 */
	protected VlogRefactorAddWizardInput wizardInput;

	/**
	 * The instance of the target design.
	 */
	protected IRfInstanceElement instanceElement;

	/**
	 * The path of the buffer with the contents of the target design's file.
	 */
	protected IPath bufferPath;

	/**
	 * The location kind of the buffer path
	 */
	protected LocationKind locationKind;

	/**
	 * The manager of the text file buffers
	 */
	protected ITextFileBufferManager bufferManager;

	/**
	 * The file that is being modified by applying this quick fix
	 */
	protected IFile sourceFile;

	/**
	 * True when the buffer was connected by this quick fix and has to be disconnected afterwards.
	 */
	protected boolean bufferOpenedHere;

	/**
	 * This flag is true when the target design has more than one instance
	 */
	protected boolean multipleInstances;

	/**
	 * Constructor
	 * 
	 * @param marker
	 *            The text marker attached to this instance
	 * @param defaultViewer
	 *            The main editor viewer
	 */
	protected BaseAddQuickFix(IMarker marker, ITextViewer defaultViewer) {
		super(marker, defaultViewer);
	}

	@Override
	public void initDocument(IDocument doc) throws Exception {
		// The project is looked up again through RfManager so collectInstances runs on the managed
		// RfProject.
		IRfSingleLangProject project = instanceElement.getRfProject();
		if (project != null) {
			project = RfManager.getInstance().getRfProject(project.getProject());
		}
		if (project instanceof RfProject) {
			// More than one instance makes prepareChange skip building the edit, and
			// getAffectedFiles then returns an empty array.
			setMultipleInstances(((RfProject) project).collectInstances(targetDesign).size() > 1);
		}
	}

	@Override
	public void prepareChange(IDocument document, boolean connected) throws Exception {
		prepareInput();
		// With several instances no document is connected and textChange is not built here.
		if (!multipleInstances) {
			connectDocument();
			textChange = createTextFileChange();
			if (textChange == null) {
				// Cancels the fix when no text change could be built.
				throw new CoreException(Status.CANCEL_STATUS);
			}
		}
	}

	/**
	 * Connects to the document of the target design's file when it differs
	 * from the file of the instance.
	 *
	 * @throws CoreException Thrown when the files or the document are not available
	 */
	private void connectDocument() throws CoreException {
		IResource targetFile = targetDesign.getFileAdapter();
		IResource filterFile = instanceElement.getFileAdapter();
		if (targetFile == null || filterFile == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// sourceFile is set even when the target design is in the instance's own file, where the
		// current document is used.
		sourceFile = (IFile) targetFile;
		if (targetFile.equals(filterFile)) {
			return;
		}
		// Reset before each connection attempt, so the disconnect in startLinkedMode matches a
		// connect made here.
		bufferOpenedHere = false;
		bufferManager = FileBuffers.getTextFileBufferManager();
		TextFileBufferInfo fileInfo = DVTFileUtils.getInstance().getBufferInfo(sourceFile);
		bufferPath = fileInfo.getPath();
		locationKind = fileInfo.getLocationKind();
		ITextFileBuffer buffer = bufferManager.getTextFileBuffer(bufferPath, locationKind);
		if (buffer == null) {
			bufferOpenedHere = true;
			// The buffer is connected only when none exists yet, and the flag records that this
			// fix has to release it.
			bufferManager.connect(bufferPath, locationKind, null);
			buffer = bufferManager.getTextFileBuffer(bufferPath, locationKind);
		}
		if (buffer != null) {
			document = buffer.getDocument();
		}
		if (document == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		editor = getEditorForResource(targetFile);
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		if (multipleInstances) {
			return new IFile[0];
		}
		// Requires textChange from prepareChange; an entry that is not an IFile is left null in
		// the array.
		Object[] files = textChange.getAffectedObjects();
		IFile[] ifiles = new IFile[files.length];
		for (int i = 0; i < files.length; i++) {
			Object obj = files[i];
			if (obj instanceof IFile) {
				ifiles[i] = (IFile) obj;
			}
		}
		return ifiles;
	}

	/**
	 * Creates the information contained in the wizard that is used by
	 * this class.
	 */
	public abstract void prepareInput();

	/**
	 * Creates a DVTTextFileChange object based on the add port wizard
	 * data
	 * 
	 * @return A DVTTextFileChange object that contains the changes that need to
	 *         be done
	 * @throws BadPartitioningException
	 *             Thrown on invalid document partitioning
	 * @throws BadLocationException
	 *             Thrown on invalid document offsets
	 */
	protected abstract DVTTextFileChange createTextFileChange() throws BadLocationException, BadPartitioningException;

	/**
	 * Used to set the multipleInstances property of the current instance
	 *
	 * @param value True when the target design has more than one instance
	 */
	protected abstract void setMultipleInstances(boolean value);

	/**
	 * The algorithm that creates the linked positions of the current quick fix
	 * 
	 * @throws Exception
	 *             Thrown if linked positions can't be entered
	 */
	public abstract void startLinkedMode() throws Exception;
}
