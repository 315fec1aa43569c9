/*
 * Inserts signatures for the pure virtual methods that the class enclosing the marker's definition
 * leaves unimplemented. prepareChange finds that class, asks it for the list, and hands the list
 * to the override inserter, keeping the composite change it returns. The edits are carried by
 * compositeChange, not by a text change, so finishChange does nothing. If the editor, class, list
 * or inserter result is missing, prepareChange returns without a change rather than cancelling.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.ui.editor.override.InsertSignaturesInfo;
import ro.evvono.vlogdt.ui.editor.override.VlogOveriddenElementInserter;
import ro.evvono.vlogdt.ui.editor.utils.VlogMethodsInsertConfigurationProvider;

public abstract class ImplementMissingPureVirtualMethodsQuickFixCommon extends AbstractVariableQuickFix {

	private List<RfFunction> unimplementedMethods;
	
	private RfClass targetClass;
	
	protected ImplementMissingPureVirtualMethodsQuickFixCommon(IMarker m,
			ITextViewer textViewer) {
		super(m, textViewer);
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}
	
	@Override
	public String getDisplayString() {
		return "Implement missing pure virtual methods";
	}
	
	@Override
	public void prepareChange(IDocument doc, boolean forcePrepare) throws Exception {
		editor = getOrInitEditor(resource);
		if (editor==null) {
			return;
		}
		targetClass = ((RfDefElement)defElement).getEnclosingScope(RfClass.class);
		if(targetClass == null){
			return;
		}
		
		unimplementedMethods = targetClass.getQuickFixUnimplementedPureVirtualMethods();
		if (unimplementedMethods==null){
			return;
		}
		
		VlogMethodsInsertConfigurationProvider methodsInsertConfigurationProvider=new VlogMethodsInsertConfigurationProvider(
				targetClass, unimplementedMethods, editor, 0, false);

		InsertSignaturesInfo info = VlogOveriddenElementInserter.getInstance()
				.insertSignatures(methodsInsertConfigurationProvider);
		
		// A null result leaves compositeChange as it was.
		if (info!=null){
			compositeChange=info.getChange();
		}
	}
	
	@Override
	public void finishChange(IDocument doc, boolean forcePrepare) throws Exception {
	}
	
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// With no resource no affected files are reported.
		if (resource==null){
			return null;
		}
		return new IFile[]{((IFile)resource)};
	}
}
