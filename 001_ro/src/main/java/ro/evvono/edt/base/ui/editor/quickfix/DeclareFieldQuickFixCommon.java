/*
 * Adds a field declaration, name : type; optionally static, to a definition element as a quick
 * fix. When the marker is hierarchical, initDocument may redirect the edited resource to the
 * target's own file. resolveInsertOffset must run before buildInsertText, because the indent
 * depends on insertOffset and atBlockStart. createEdit then wraps insertText and the type-name
 * span into one insert edit, whose regions addLinkedPositions turns into linked positions.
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
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.edt.base.ui.refactor.ETextFileChange;

public abstract class DeclareFieldQuickFixCommon extends AbstractVariableQuickFix {

	protected RfDefElement targetElement;
	private boolean hierarchical;
	private boolean isStatic;
	/**
	 * Set only when no field qualified and the text goes after the opening brace; buildInsertText
	 * then adds one indent unit.
	 */
	protected boolean atBlockStart;
	protected IEPluginConfig config;

	protected DeclareFieldQuickFixCommon(IEPluginConfig config, IMarker marker,
			ITextViewer sourceViewer, RfDefElement targetDef, boolean isStatic) {
		super(marker, sourceViewer);

		this.targetElement = targetDef;
		// Defaults to false when the marker lacks the attribute; when true, findInsertOffset
		// considers every field regardless of line.
		hierarchical = marker.getAttribute("QUICKFIX_HIERARCHICAL_ID",false);
		this.isStatic = isStatic;
        this.config = config;
	}

	/**
	 * If the quick fix is hierarchical, the fix is applied to the file that defines the target element
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {

		if (hierarchical) {	
			IResource targetFile = (IResource) targetElement.getDefFile().getAdapter(
					IResource.class);
			if (targetFile != marker.getResource()) {
				resource = targetFile;
			}
		}
	}

	@Override
	protected void resolveInsertOffset() throws Exception{
		insertOffset = findInsertOffset();
		if (insertOffset < 0) {
			// there are no other fields, place it at the top of class definition
			atBlockStart = true;
			// No field qualified, so look for the opening brace from the target's start and step
			// one past it.
			insertOffset = DVTDocumentUtils.scanForChar('{', targetElement.getStartOffset(), true, 100, document, "__e_partitioning" );
			insertOffset = insertOffset+1;

			// if there are comments on this line leave these comments as is
			// and add on the next line
			IRegion lineRegion = document.getLineInformationOfOffset(insertOffset);
			// Moving to the end of the brace's line leaves any trailing comment in front of the
			// new text; a line starting at 30 with length 15 gives 45.
			if (lineRegion != null)
				insertOffset = lineRegion.getOffset()+lineRegion.getLength();
		}
		// Reached when neither the field search nor the brace scan gave a usable offset, so the
		// fix is cancelled.
		if (insertOffset < 0)
			throw new CoreException(Status.CANCEL_STATUS);
	}

	@Override
	protected void buildInsertText() {

		// After a field this indent already matches; at block start it is the brace line's indent,
		// hence the extra genIndent.
		String linePrefix = DVTDocumentUtils.getLineIndent(insertOffset, document);
		String genIndent = DVTDocumentUtils.getIndentUnit(editor, config.getFormatterPreferences());

		/** write the declaration kind */
		String declKind = (isStatic) ? "static " : "";

		/** type inferred for the identifier */
		String type = EQuickFixUtil.getAssociatedTypeName(sourcePath, (RfDefElement) defElement, kind);

		nameLength = type.length();

		insertText = EQuickFixUtil.lineSeparator + linePrefix;
		if (atBlockStart) insertText += genIndent;
		insertText += declKind + sourcePath + " : ";

		// Counted from the start of insertText: with a one-character separator, a two-space prefix
		// and name count, 1 + 2 + 8 = 11 is where the type begins.
		nameOffset = insertText.length();

		insertText += type + ";";
	}

	@Override
	protected void createEdit() throws Exception{
		RfModule module = targetElement.getLayerModule();
		// A missing module or a non-file adapter cancels the fix before any change object exists.
		if (module == null) throw new CoreException(Status.CANCEL_STATUS);
		IResource fileResource = module.getFileAdapter();
		if (!(fileResource instanceof IFile)) throw new CoreException(Status.CANCEL_STATUS);
		IFile file = (IFile) fileResource;
		textChange = new	ETextFileChange(file.getProjectRelativePath().toOSString(), file);
		textChange.setEdit(new MultiTextEdit());

		InsertEdit insertEdit = new InsertEdit(insertOffset, insertText);

		textChange.addEditRegion(insertEdit, new Region(nameOffset, nameLength));
	}

	/**
	 * Returns the offset at the end of the last qualifying field's final line, or -1 when none
	 * qualifies or a lookup fails; failures are logged.
	 */
	private int findInsertOffset() {
		try {
			// only fields ending before the line following the current offset
			// are considered, unless the quick fix is hierarchical
			int currOffset = hierarchical ? Integer.MAX_VALUE : document.getLineOfOffset(kind)+1;

			/**
			 * Identify the bottom line of the variables at this level
			 */
			int bottomFieldLine = -1;

			for (RfDefElement element : targetElement.getChildren()) {
				if (element instanceof RfFieldLayer) {
					int el = element.getEndLine();
					bottomFieldLine = (el < currOffset) ? el : bottomFieldLine;
				}
			}

			if (bottomFieldLine < 0)
				return -1;

			// End lines are made zero-based by subtracting one; an end line of 0 gives -1, the
			// lookup throws and the catch returns -1.
			IRegion lineInformation = document.getLineInformation(bottomFieldLine-1);
			if (lineInformation == null)
				return -1;
			// else find the insertion position to the end of the last line
			return lineInformation.getOffset() + lineInformation.getLength();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return -1;
		}
	}

	protected void addLinkedPositions() throws BadLocationException, BadPositionCategoryException {

		Collection<IRegion> linkedRegionList = textChange.getAllRegions();
		if (linkedRegionList == null) return;

		linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getLinkedCategory(), true, textChange);
		for (IRegion region : linkedRegionList)
			linkedPositions.applyRegion(region.getOffset(), region.getLength(), document);
		linkedPositions.insertExitPolicy(document, null);
	}

	private String getLinkedCategory() {

		return "QuickFixCategory_" + this.toString();
	}
	
	@Override
	public String getDisplayString() {
        return "Declare field '" + sourcePath + "'";
    }

	@Override
	public Image getImage() {
		return    DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
    }

	@Override
    public IFile[] getAffectedFiles() throws Exception {
        // Any adapter that is not an IFile, null included, yields null rather than an empty array.
        IResource adapter = targetElement.getFileAdapter();
        if(adapter!=null && adapter instanceof IFile){
            List<IFile> files = new ArrayList<IFile>();
            files.add((IFile) adapter);
            return files.toArray(new IFile[1]);
        }
        return null;
    }
}
