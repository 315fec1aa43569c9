package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.ui.editor.quickassist.util.DVTQuickAssistUtil;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.core.VlogPlugin;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.utils.Utils;

/**
 * An implementation of quick fix that will add an import entry in the module
 * that is in a certain position.
 * 
 * 
 */
public abstract class ImportQuickFixCommon extends BaseImportOrFullyQualifyQuickFix {

	private String importPrefix = "import ";
	private String wildcard = "*";
	private RfDefElement targetElement;
	private RfFileDef targetFile;
	protected Position position2;
	/**
	 * Whether the target editor had unsaved changes.
	 */
	protected boolean dirty;

	protected ImportQuickFixCommon(IMarker marker, ITextViewer textViewer) {
		super(marker, textViewer);
	}

	protected ImportQuickFixCommon(IMarker marker, ITextViewer textViewer, RfNamedElement element, RfDefElement targetElement) {
		super(marker, textViewer, element);
		this.targetElement = targetElement;
		linkedModel = new LinkedModeModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		return "Import '" + qualifiedName + "::" + wildcard + "' in '" + targetElement.getName() + "'";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void initDocument(IDocument document) throws Exception {
		IResource resourceFile = (IResource) targetElement.getDefFile().getAdapter(IResource.class);
		// This compares references, so an equal resource that is a different instance still counts
		// as another file.
		if (!(resourceFile == marker.getResource())) {
			this.fileResource = resourceFile;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void prepareChange(IDocument document, boolean suggestionField) throws Exception {

		editor = getOrInitEditor(fileResource);
		if (editor == null) {
			return;
		}

		dirty = editor.isDirty();
		this.document = editor.getDocument();
		// This checks the parameter, not the field just assigned from the editor.
		if (document == null) {
			return;
		}

		linkedPositions = new DVTLinkedPositionProvider(sourceEditor, editor, linkedModel, getCategoryId(), true, true);

		// insertImport always returns true, so the failure report below is never reached.
		boolean result = insertImport();

		if (!result) {
			DVTQuickAssistUtil.showErrorDialog(getDisplayString());
			return;
		}
	}

	/**
	 * Inserts the import statement to the document.
	 * 
	 * @return True; when no position for the import is found, no edit is
	 *         prepared
	 * @throws BadLocationException
	 */
	private boolean insertImport() throws BadLocationException {
		int endOffset, startOffset;

		// In the trigger file the search is bounded by kind, so the import never lands after the
		// point where the fix was requested.
		if (document.equals(triggerDocument)) {
			// If the import is requested on the same file as the one that the
			// quickfix is issued we make sure that we do not insert the import
			// after the location that the quickfix was requested
			endOffset = this.kind;
		} else {
			// A negative end-label offset means the element is not closed, so the search runs to
			// the end of the document.
			endOffset = targetElement.getEndLabelOffset() < 0 ? document.getLength() : targetElement.getEndOffset();
		}
		startOffset = targetElement.getStartOffset();

		int firstPos = VlogQuickFixUtil.getInstance().findTokenEnd(document, ";", startOffset, endOffset, false);

		// If no semicolon lies in range, true is returned without preparing any edit.
		if (firstPos > document.getLength()
				|| (document.equals(triggerDocument) && firstPos >= this.kind)) {
			return true;
		}

		IRegion lineRegion = document.getLineInformationOfOffset(firstPos);
		// The import goes after the line holding the first semicolon, usually the header line.
		firstPos = lineRegion.getOffset() + lineRegion.getLength();

		// If the offset computed for the target element lies past the end of
		// that line, insert the import there instead.
		int endPosition = Utils.getInstance().adjustForPreprocessor(document, firstPos, targetElement);

		// The insertion point only ever moves forward from the end of that line.
		if (endPosition > firstPos) {
			firstPos = endPosition;
		}

		// Get indents: one indentation step inside the header line's indentation
		String textIndentLevel = DVTDocumentUtils.getIndentUnit(sourceEditor,
						VlogPlugin.getInstance().getPreferenceStore());
		// Indentation of the import line
		String importName = new StringBuilder(
				String.valueOf(DVTDocumentUtils.getLineIndent(lineRegion.getOffset(), document)))
						.append(textIndentLevel).toString();
		// A leading line separator starts the import on a new line after firstPos.
		StringBuilder code = new StringBuilder(System.lineSeparator());
		code.append(importName).append(importPrefix).append(qualifiedName).append("::");
		// The region points at the wildcard within the inserted text, so it can be linked for
		// editing later.
		Region variableRegion = new Region(code.length(), wildcard.length());
		code.append(wildcard).append(";");
		InsertEdit autoImportInsertEdit = new InsertEdit(firstPos, code.toString());

		targetFile = targetElement.getDefFile();
		textChange = new VlogTextFileChange(targetFile.getName(), (IFile) targetFile.getFileAdapter());

		// Start preparing change
		textChange.setEdit(new MultiTextEdit());
		textChange.addRegionEdit(autoImportInsertEdit, variableRegion);

		return true;
	}

	protected void applyImport(boolean suggestionField) throws Exception {

		linkedPositions = new DVTLinkedPositionProvider(sourceEditor, editor, linkedModel, getCategoryId(), true, true,
				textChange);

		Collection<?> regions = textChange.getAllRegions();
		// Without a recorded region no linked position or exit edit is made.
		if (regions.isEmpty()) {
			return;
		}

		IRegion region = (IRegion) regions.iterator().next();
		// Link the first region, the one of the wildcard.
		linkedPositions.addRegion(region.getOffset(), region.getLength(), document);

		DVTExitPolicyConfig config = new DVTExitPolicyConfig(true, sourceEditor.getCursor(), "__vlog_partitioning");
		linkedPositions.addExitEdit(document, config);
	}

	/**
	 * The method returns a unique Id for each different implemetation of this
	 * abstract class.
	 */
	private String getCategoryId() {
		// toString gives each instance its own category id.
		return "QuickFixCategory_" + toString();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Needs textChange from prepareChange; there is no null check here.
		List<IFile> list = new ArrayList<>();
		for (Object object : textChange.getAffectedObjects()) {
			if (object instanceof IFile) {
				list.add((IFile) object);
			}
		}

		return list.toArray(new IFile[list.size()]);
	}
}
