/*
 * Declares a missing constant inside an enumerated type's brackets. initDocument retargets the fix
 * to the file that declares the type. resolveInsertOffset finds the closing bracket,
 * buildInsertText adds a comma if there are already constants, and createEdit builds a single
 * insert in the module's file. Unlike the argument fix, it records no linked region.
 */
package ro.evvono.edt.base.ui.editor.quickfix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;

/**
 * Quick fix for declaring an enumerated constant. This new enumerated constant type will be
 * inserted between enum brackets.
 * 
 */
public abstract class DeclareEnumQuickFixCommon extends AbstractVariableQuickFix {

	/** Layer def for scalars */
	private RfScalarTypeLayer scalarLayer;
	
	protected DeclareEnumQuickFixCommon(IMarker marker, ITextViewer editor, RfScalarTypeLayer layer) {
		super(marker, editor);
		
		this.scalarLayer = layer;
	}
	
	@Override
	public void initDocument(IDocument document) throws Exception {
		// Resolves the IResource of the file that declares the type.
		IResource docResource = (IResource) scalarLayer.getDefFile().getAdapter(IResource.class);

		// remember the declaring file when it differs from the file of the marker
		if (docResource != marker.getResource()) {
			resource = docResource;
		}
	}
	
	@Override
	public String getDisplayString() {
		return "Declare enumerated type constant '" + sourcePath + "'";
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_EXTEND);
	}
	
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource fileAdapter = scalarLayer.getFileAdapter();
		// Returns a one-element array holding the declaring file, or null when no IFile is
		// available.
		if(fileAdapter != null && fileAdapter instanceof IFile){
			List<IFile> files = new ArrayList<IFile>();
			files.add((IFile) fileAdapter);

			return files.toArray(new IFile[1]);
		}
		
		return null;
	}

	@Override
	protected void resolveInsertOffset() throws Exception {
		int startOffset = scalarLayer.getStartOffset();
		// A missing start offset or '[' sets insertOffset to -1 without throwing.
		if(startOffset < 0) {
			insertOffset = -1;
			return;
		}

		int bracketOffset = DVTDocumentUtils.scanForChar('[', startOffset, true, 100,
				document, "__e_partitioning");
		if(bracketOffset < 0){
			insertOffset = -1;
			return;
		}

		// One before the match end that getMatchEnd reports for '[' so the constant is appended at
		// the end of the list.
		insertOffset = DVTDocumentUtils.getMatchEnd(bracketOffset, editor, document) - 1;
	}	

	@Override
	protected void buildInsertText() {
		String type = "";
		// Example: existing constants plus sourcePath "C" give ", C"; with no existing constants
		// the text is just "C".
		Collection<?> enums = scalarLayer.getEnums();
		if(enums != null && !enums.isEmpty())
			type = ", ";
		type += sourcePath;
		insertText = type;
	}

	@Override
	protected void createEdit() throws Exception {
		RfModule module = scalarLayer.getLayerModule();
		if (module == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		IResource resource = module.getFileAdapter();
		// A module file that is not an IFile cancels the fix.
		if(!(resource instanceof IFile)){
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		textChange = new ETextFileChange(resource.getProjectRelativePath().toOSString(),
				(IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		InsertEdit insertEdit = new InsertEdit(insertOffset, insertText);
		textChange.addEdit(insertEdit);
	}

}
