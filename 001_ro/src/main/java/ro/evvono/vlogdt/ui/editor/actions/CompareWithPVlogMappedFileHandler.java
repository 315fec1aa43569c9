package ro.evvono.vlogdt.ui.editor.actions;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.model.preproc.PreprocConstCommon;
import ro.evvono.dvt.model.preproc.PreprocUtils;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.ui.editor.compare.PVlogCompareEditorInput;
import ro.evvono.vlogdt.ui.editor.compare.PVlogCompareScrollInfo;

/**
 * A handler that opens a compare editor between a P file and its mapped file;
 * enabled only if a single file that has a mapped file in the same project is
 * selected
 */
public class CompareWithPVlogMappedFileHandler extends AbstractHandler {

	private IFile pFile;
	private IFile gFile;


	/**
	 * Besides deciding enablement, this records the pair of files that execute() will compare, so
	 * execute() relies on an earlier call here.
	 */
	@Override
	public boolean isEnabled() {

		ISelection currentSelection = DVTPlugin
				.getSelectionManager().getLastSelection();

		Object selectedResource = null;
		if(currentSelection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) currentSelection;
			// Comparing needs exactly one file; no selection or several selected items disable the
			// handler.
			if(structuredSelection.size()!=1) {
				return false;
			}
			selectedResource = structuredSelection.getFirstElement();
		} else {
			// enable activation for editors
			selectedResource = DVTPlugin
					.getSelectionManager().getLastSelectedResource();
		}

		if(!(selectedResource instanceof IFile)) {
			return false;
		}
		IFile selectedFile = (IFile)selectedResource;

		IProject selectedProject = selectedFile.getProject();

		ParserPath selectedParserPath = DVTFileUtils.getInstance().toParserPath(selectedFile);

		if(selectedProject==null||selectedParserPath==null) {
			return false;
		}

		PreprocConstCommon.PreprocFileType selectedFileType = PreprocUtils.getInstance().getFileType(
				selectedProject, selectedParserPath);

		// The file has no preprocessing type, so it has no mapped counterpart.
		if(selectedFileType==null) {
			return false;
		}

		String mappedFilePathString = selectedFileType.getMappedFilePath(selectedProject,
				selectedParserPath.toString());
		IFile mappedFile = DVTFileUtils.getInstance().getFile(selectedProject, mappedFilePathString);
		if(mappedFile == null) {
			return false;
		}

		//files found. remember them so we can reference them in handler execution
		if(selectedFileType == PreprocConstCommon.PreprocFileType.P_FILE) {
			pFile = selectedFile;
			gFile = mappedFile;
		} else {
			pFile = mappedFile;
			gFile = selectedFile;
		}

		return true;
	}


	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// Scroll info may be null, in which case the compare editor gets no starting position.
		PVlogCompareEditorInput vlogCompareEditorInput = new PVlogCompareEditorInput(pFile, gFile, computeCompareScrollInfo());
		CompareUI.openCompareEditor(vlogCompareEditorInput);
		return null;
	}
	
	/**
	 * @return PVlogCompareScrollInfo with data regarding the currently active editor and its text viewer top index; 
	 * return null if enough info is not gathered
	 */
	private PVlogCompareScrollInfo computeCompareScrollInfo() {
		IEditorPart activeEditor = DVTUiUtils.getActiveWorkbenchPage().getActiveEditor();
		if(!(activeEditor instanceof DVTEditor)) {
			return null;
		}
		
		DVTEditor selectedEditor = (DVTEditor) activeEditor;
		IFile editorFile = selectedEditor.getFile();
		
		String editorFileFullPath = editorFile.getFullPath().toOSString();
		String pFileFullPath = pFile.getFullPath().toOSString();
		String gFileFullPath = gFile.getFullPath().toOSString();
		
		// Paths are compared as workspace-relative strings, not as IFile identity.
		if(!editorFileFullPath.equals(pFileFullPath)&&!editorFileFullPath.equals(gFileFullPath)) {
			//not one of the currently compared files is active in editor. return null as we don't have relevant info
			return null;
		}
		
		ITextViewer textViewer = selectedEditor.getTextViewer();
		if(textViewer==null) {
			// return null as we don't have relevant info
			return null;
		}
		
		// Tells the compare editor which side the top index belongs to.
		boolean selectedEditorForGFile = editorFileFullPath.equals(gFileFullPath);
		
		return new PVlogCompareScrollInfo(selectedEditorForGFile, textViewer.getTopIndex());
	}

}
