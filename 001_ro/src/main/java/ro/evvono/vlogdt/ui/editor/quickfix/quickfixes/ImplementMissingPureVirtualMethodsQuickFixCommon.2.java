/*
 * Builds a quick fix that inserts implementations for the pure virtual methods a class still
 * lacks. prepareChange finds the class enclosing the marked definition and asks it for its
 * unimplemented pure virtual methods. It hands them to the override inserter, whose result becomes
 * compositeChange. finishChange has nothing left to do, because that change already holds every
 * edit.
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

/**
 * An implementation of quick fix that will add implementations for the
 * unimplemented pure virtual methods of a class.
 * 
 */
public abstract class ImplementMissingPureVirtualMethodsQuickFixCommon extends AbstractVariableQuickFix {

	/**
	 * Class enclosing the marked definition, found by prepareChange.
	 */
	private RfClass targetClass;

	/**
	 * Methods the class reports as unimplemented; a null list stops prepareChange.
	 */
	private List<RfFunction> unimplementedMethods;

	protected ImplementMissingPureVirtualMethodsQuickFixCommon(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		return "Implement missing pure virtual methods";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareChange(IDocument document, boolean suggestionField) throws Exception {
		// Each missing piece returns quietly and leaves compositeChange unset instead of
		// cancelling the fix.
		sourceEditor = getOrInitEditor(resource);
		if (sourceEditor == null) {
			return;
		}

		targetClass = ((RfDefElement) defElement).getEnclosingScope(RfClass.class);
		if (targetClass == null) {
			return;
		}
		
		unimplementedMethods = targetClass.getQuickFixUnimplementedPureVirtualMethods();
		if (unimplementedMethods == null) {
			return;
		}
		
		VlogMethodsInsertConfigurationProvider provider = new VlogMethodsInsertConfigurationProvider(targetClass,
				unimplementedMethods, sourceEditor, 0, false);
		InsertSignaturesInfo infos = VlogOveriddenElementInserter.getInstance().computeInsertSignatures(provider);
		// A null result also leaves compositeChange unset.
		if (infos != null) {
			compositeChange = infos.getChange();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Returns null, not an empty array, when no file resource is known.
		if (fileResource == null) {
			return null;
		}

		return new IFile[] { (IFile) fileResource };
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void finishChange(IDocument document, boolean suggestionField) throws Exception {
		// Nothing to do here.
	}
}
