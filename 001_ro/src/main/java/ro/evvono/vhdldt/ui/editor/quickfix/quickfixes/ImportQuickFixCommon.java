package ro.evvono.vhdldt.ui.editor.quickfix.quickfixes;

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

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTExitPolicyConfig;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vhdldt.model.reflection.ImportInfo;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.ui.editor.quickassist.util.VhdlQuickAssistUtil;
import ro.evvono.vhdldt.ui.editor.quickfix.util.VhdlQuickFixUtil;
import ro.evvono.vhdldt.ui.refactor.VhdlTextFileChange;

/**
 * Quick fix that makes a type visible by inserting a "use <qualifier>all;" clause, with a library
 * clause before it when the library is neither work nor std. Subclasses supply the qualifier.
 */
public abstract class ImportQuickFixCommon extends BaseImportOrFullyQualifyQuickFix {

	private static final String lineSeparator = System.lineSeparator();

	private String libraryKeyword = "library ";
	private String useKeyword = "use ";
	private String allSelector = "all";
	private ImportInfo matchingImport;
	private RfDefElement target;

	private String libraryName;
	private String typeName;

	private DVTLinkedPositionProvider linkedPositionProvider;

	protected Position position;
	private RfFileDef defFile;
	private IResource fileResource;

	protected ImportQuickFixCommon(IMarker problemMarker, ITextViewer viewer, RfNamedElement originalRfElement,
			RfDefElement target, String elementName, String libraryName) {
		super(problemMarker, viewer, elementName);

		this.typeName = originalRfElement.getName();
		this.target = target;
		this.matchingImport = null;
		this.libraryName = libraryName;

		// Keywords are case-adjusted once here so the display string and the inserted text use the
		// same casing; the type name goes through the same adjustment with the other flag value.
		libraryKeyword = VhdlQuickFixUtil.getInstance().applyCapitalization(libraryKeyword, false);
		useKeyword = VhdlQuickFixUtil.getInstance().applyCapitalization(useKeyword, false);
		allSelector = VhdlQuickFixUtil.getInstance().applyCapitalization(allSelector, false);
		this.typeName = VhdlQuickFixUtil.getInstance().applyCapitalization(this.typeName, true);

		// A fresh linked mode model per fix; prepareChange hands it to the linked position provider,
		// so it must exist before that call.
		linkedModel = new LinkedModeModel();
	}

	@Override
	public String getDisplayString() {
		return "Add '" + useKeyword + super.typeName + allSelector + "' to import '" + typeName + "' type";
	}

	@Override
	public void initDocument(IDocument doc) throws Exception {
		this.sourceEditor = DVTUiUtils.getEditorForDocument(doc);
	}

	/**
	 * Insert a use clause if needed (examine document)
	 * 
	 * @throws BadLocationException
	 */
	private boolean insertUseClause() throws BadLocationException {
		// Looks for a library clause of the target's scope whose first use clause names the same
		// library; when one is found the new use clause goes right after that clause's ';' instead
		// of at the declaration start.
		RfNamedElement rfNamedElement = target.getNamedElement();

		/*
		 * As (in VHDL) in any scope there can be only one use statement related
		 * of a library we have to find it for the scope of a certain element
		 */
		List libraryClausesList = rfNamedElement.getLibraryClause();
		if (libraryClausesList != null) {
			for (Object cl : libraryClausesList) {
				ImportInfo ii = (ImportInfo) cl;
				List useClauseList = ii.getUseClauseList();
				if (!useClauseList.isEmpty()) {
					// Only the first use clause of each library clause is compared, matched
					// case-insensitively like VHDL identifiers.
					DataTypeChunk useChunk = (DataTypeChunk) (useClauseList.get(0));
					if (useChunk.name.equalsIgnoreCase(libraryName)) {
						matchingImport = ii;
						break;
					}
				}
			}
		}

		int insertOffset = -1;
		StringBuilder buildInsert = new StringBuilder();
		Region linkedModeRegion;

		// There isn't any library clause inserted
		if (matchingImport == null) {
			/*
			 * Find the offset to insert, document start, declaration or first
			 * import
			 */
			int insertPoint = target.getStartOffset();
			String spaces = DVTDocumentUtils.getLineIndent(insertPoint, this.document);
			int previousLine = this.document.getLineInformationOfOffset(insertPoint).getOffset();

			/*
			 * We have to prepend a library declaration
			 */
			boolean needLibraryClause = false;
			// The work and std libraries are visible without a library clause, so for them only
			// the use line is emitted.
			needLibraryClause = libraryName.equalsIgnoreCase("work") || libraryName.equalsIgnoreCase("std");
			if (!needLibraryClause) {
				buildInsert.append(spaces).append(libraryKeyword).append(libraryName).append(";")
						.append(lineSeparator);
			}

			buildInsert.append(spaces).append(useKeyword).append(super.typeName);

			/*
			 * Linked mode edit for the 'all' selector.
			 */
			linkedModeRegion = new Region(buildInsert.length(), allSelector.length());
			buildInsert.append(allSelector).append(";").append(lineSeparator).append(lineSeparator);

			// Inserting at the start of the declaration's line keeps the new lines above the
			// declaration, followed by a blank separator line.
			insertOffset = previousLine;

		} else {
			// -------- use statement existing
			int endOfUseImport = matchingImport.getOffset();

			int indent = endOfUseImport;
			String spaces = DVTDocumentUtils.getLineIndent(indent, this.document);

			// The ';' closing the clause is searched within 1000 characters; if none is found no
			// change is built.
			endOfUseImport = VhdlQuickFixUtil.getInstance().scanForKeywordEnd(document, ";", endOfUseImport,
					endOfUseImport + 1000, true);
			if (endOfUseImport < 0)
				return false;

			buildInsert.append(spaces).append(useKeyword).append(super.typeName);

			/*
			 * Linked mode edit for the 'all' selector.
			 */
			linkedModeRegion = new Region(buildInsert.length(), allSelector.length());
			buildInsert.append(allSelector).append(";").append(lineSeparator);

			insertOffset = endOfUseImport;
		}

		// Failure
		if (insertOffset < 0)
			return false;

		/* Create file change */
		this.textChange = new VhdlTextFileChange(defFile.getName(), (IFile) fileResource);
		this.textChange.setEdit(new MultiTextEdit());

		InsertEdit insertEdit = new InsertEdit(insertOffset, buildInsert.toString());
		this.textChange.addRegionEdit(insertEdit, linkedModeRegion);
		return true;
	}

	/**
	 * Only the first recorded region, the 'all' selector, becomes a linked position, followed by
	 * an exit position.
	 */
	protected void enterLinkedMode(boolean sense) throws Exception {

		Collection regions = this.textChange.getAllRegions();
		if (regions.isEmpty()) {
			return;
		}

		IRegion r = (IRegion) regions.iterator().next();
		linkedPositionProvider.addRegion(r.getOffset(), r.getLength(), this.document);

		DVTExitPolicyConfig cfg = new DVTExitPolicyConfig(true, this.sourceEditor.getCursor(),
				"__vhdl_partitioning");
		linkedPositionProvider.addExitEdit(this.document, cfg);

	}

	private String getCategoryId() {
		return ("QuickFixCategory_" + toString());

	}

	@Override
	public void prepareChange(IDocument doc, boolean isPreview) throws Exception {
		defFile = target.getDefFile();
		fileResource = defFile.getFileAdapter();

		// Edits are possible only when the target's file is a workspace file open in an editor;
		// otherwise prepareChange returns without creating a change.
		if (fileResource == null || !(fileResource instanceof IFile)) {
			return;
		}

		this.editor = DVTUiUtils.getEditorForResource(fileResource);
		if (this.editor == null) {
			// could not open the editor on the resource so quit
			return;
		}

		/*
		 * Obtain access to the document on which the editing (insertion) will
		 * be done from the editor associated with the IResource
		 */
		this.document = editor.getDocument();
		if (this.document == null) {
			// could not obtain the document on which the editing should be done
			// so quit
			return;
		}

		boolean ok = insertUseClause();

		// The provider gets the change that insertUseClause has just built.
		linkedPositionProvider = new DVTLinkedPositionProvider(sourceEditor, this.editor, this.linkedModel,
				getCategoryId(), true, true, this.textChange);

		// Could not be computed - error
		if (!ok) {
			VhdlQuickAssistUtil.showErrorDialog(this.getDisplayString());
		}

	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		List<IFile> l = new ArrayList<IFile>();

		Object[] objects = this.textChange.getAffectedObjects();
		for (Object object : objects) {
			if (object instanceof IFile) {
				l.add((IFile) object);
			}
		}

		return l.toArray(new IFile[l.size()]);
	}
}
