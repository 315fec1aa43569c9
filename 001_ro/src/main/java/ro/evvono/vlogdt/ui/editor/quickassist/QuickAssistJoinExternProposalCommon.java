/*
 * Builds and applies a refactoring that joins an extern prototype with its implementation: the
 * prototype's lines are replaced by a rendered full definition and the implementation's lines are
 * deleted. prepare resolves both documents and the editor, connecting a file buffer when the other
 * side's file has none yet. computeStatus then builds the prototype edit before the implementation
 * edit, because the latter may be appended to the former. buildChange applies the composite
 * change, places the cursor and releases any buffer this proposal connected, while subclasses
 * supply the element-specific hooks.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.regex.Matcher;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTTextChangePerformer;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.utils.VlogFileUtils;

public abstract class QuickAssistJoinExternProposalCommon extends DVTAbstractQuickAssistProposal {
	protected DVTEditor prototypeEditor;
	protected IDocument prototypeDocument;
	protected IDocument implementationDocument;
	/**
	 * True when the assist was invoked on the prototype, so the given document is the prototype's
	 * and the implementation's must be looked up; false means the reverse.
	 */
	protected boolean isQATriggeredOnPrototype;
	protected VlogTextFileChange changeInPrototypeFile;
	protected VlogTextFileChange changeInImplementationFile;

	protected RfDefElement implementation;
	protected RfDefElement prototype;

	//these objects are needed when elements are defined in different files
	protected ITextFileBufferManager bufferManager;
	/**
	 * Set only when this proposal connected the buffer itself, so buildChange disconnects only a
	 * buffer it opened.
	 */
	protected boolean shouldDisconnect;
	protected RfFileDef prototypeDefFile;
	protected RfFileDef implementationDefFile;
	/**
	 * path and locationKind hold the buffer of the last file looked up, and are what buildChange
	 * disconnects.
	 */
	protected IPath path;
	protected LocationKind locationKind;

	protected QuickAssistJoinExternProposalCommon(RfDefElement defElement, boolean isPrototype) {
		this.isQATriggeredOnPrototype = isPrototype;
		// getPrototypeFromNamedElement runs from this constructor, before subclass field
		// initializers and constructor bodies, so overrides must not read subclass fields.
		this.prototype = getPrototypeFromNamedElement(defElement);
		this.implementation = defElement.getNamedElement().getImplementation();
	}

	@Override
	protected void prepare(IDocument document) throws CoreException {
		// Both documents start as the given one; initDocumentAndEditorForSeparateFiles then
		// replaces whichever side the assist was not triggered on.
		prototypeDocument = document;
		implementationDocument = document;
		prototypeEditor = DVTUiUtils.getEditorForDocument(document);
		if(prototypeEditor == null) {
			// The editor is needed to perform the change and place the cursor, so without one
			// preparation aborts with a cancel status.
			throw new CoreException(Status.CANCEL_STATUS);
		}
		//second document needed in case elements are in different file
		initDocumentAndEditorForSeparateFiles();
	}

	@Override
	public void buildChange(IDocument document) throws Exception {
		//perform change
		DVTTextChangePerformer.getInstance()
				.perform(prototypeEditor, prototypeDocument,
						getDisplayString(),
						compositeChange);

		// move the cursor to the start of the edit in the prototype file
		setCursorFocus(changeInPrototypeFile.getEdit().getOffset(), 0);

		//release documents
		if(shouldDisconnect) {
			bufferManager.disconnect(path, locationKind, null);
		}
	}

	protected abstract void setCursorFocus(int offset, int length);

	private void initDocumentAndEditorForSeparateFiles() throws CoreException {
		this.implementationDefFile = implementation.getDefFile();
		this.prototypeDefFile = prototype.getDefFile();

		if(implementationDefFile == null || prototypeDefFile == null) {
			// Each side's file is needed to build its VlogTextFileChange, so a missing one aborts
			// preparation.
			throw new CoreException(Status.CANCEL_STATUS);
		}

		bufferManager = FileBuffers.getTextFileBufferManager();

		path = null;
		locationKind = LocationKind.NORMALIZE;
		shouldDisconnect = false;

		if(isQATriggeredOnPrototype) {
			//needed for implementation document
			implementationDocument = getDocumentFromFileDef(implementationDefFile);
			if(implementationDocument == null) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
		} else {
			//needed for prototype document
			prototypeDocument = getDocumentFromFileDef(prototypeDefFile);
			if(prototypeDocument == null) {
				throw new CoreException(Status.CANCEL_STATUS);
			}
			IResource fileAdapter = prototypeDefFile.getFileAdapter();
			// When triggered on the implementation, the editor switches to the prototype's file,
			// which receives the replacement and the cursor.
			prototypeEditor = DVTUiUtils.getEditorForResource(fileAdapter);
		}
	}

	private IDocument getDocumentFromFileDef(RfFileDef fileDef) throws CoreException {
		IResource fileAdapter = fileDef.getFileAdapter();
		TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getBufferInfo((IFile) fileAdapter);
		path = textFileBufferInfo.getPath();
		locationKind = textFileBufferInfo.getLocationKind();

		// An existing buffer is reused without connecting; otherwise the buffer is connected here
		// and flagged for release.
		ITextFileBuffer textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
		if(textFileBuffer == null) {
			shouldDisconnect = true;
			bufferManager.connect(path, locationKind, null);
			textFileBuffer = bufferManager.getTextFileBuffer(path, locationKind);
		}
		if(textFileBuffer != null) {
			return textFileBuffer.getDocument();
		}
		return null;

	}

	private CompositeChange createCompositeChange() {
		CompositeChange compositeChange = new CompositeChange(getChangeName());
		// In the one-document case the delete edit was already added to changeInPrototypeFile and
		// changeInImplementationFile stays null, so only the prototype change is added.
		if(implementationDocument.equals(prototypeDocument)) {
			compositeChange.add(changeInPrototypeFile);
		} else {
			compositeChange.add(changeInImplementationFile);
			compositeChange.add(changeInPrototypeFile);
		}
		return compositeChange;
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		// Order matters: createChangeInImplementationFile may add its delete to
		// changeInPrototypeFile, which must already exist.
		createChangeInPrototypeFile();
		createChangeInImplementationFile();
		compositeChange = createCompositeChange();
		if(compositeChange == null) {
			return CreateChangeStatus.ERROR;
		}
		return CreateChangeStatus.OK;
	}

	private void createChangeInPrototypeFile() throws Exception {
		IResource prototypeFileAdapter = prototypeDefFile.getFileAdapter();
		changeInPrototypeFile = new VlogTextFileChange(prototypeFileAdapter.getProjectRelativePath().toOSString(), (IFile) prototypeFileAdapter);
		changeInPrototypeFile.setEdit(new MultiTextEdit());

		// Get the line region information for offsets
		IRegion prototypeStartLineInfo = prototypeDocument.getLineInformationOfOffset(prototype.getStartOffset());
		IRegion prototypeEndLineInfo = prototypeDocument.getLineInformationOfOffset(prototype.getEndOffset());

		// The replacement covers whole lines, from the start of the prototype's first line to the
		// end of its last line without the delimiter. For example, a one-line prototype whose line
		// starts at 120 and is 40 characters long gives the range 120 to 160.
		int startReplaceOffset = prototypeStartLineInfo.getOffset();
		int endReplaceOffset = prototypeEndLineInfo.getOffset() + prototypeEndLineInfo.getLength();

		// get the region of the body
		IRegion bodyRegion = VlogQuickAssistUtil.getElementRegion(implementation, implementationDocument, getStartBodyChar());

		// The body text is cut from the implementation document, using the region located through
		// getStartBodyChar.
		String body = implementationDocument.get(bodyRegion.getOffset(), bodyRegion.getLength());
		// remove the leading new line
		Matcher matcher = DVTStringUtil.leadingLineBreakPattern.matcher(body);
		// When the body begins with a line break, the first newline match is removed so that
		// leading break is dropped.
		if(matcher.find()) {
			body = DVTStringUtil.replaceFirst2(DVTStringUtil.newlinePattern, body, "");
		}

		// get indents for prototype and for start offset of the body
		String indent = DVTDocumentUtils.getLineIndent(prototype.getStartOffset(), prototypeDocument);
		// bodyRelativeIndent is the indent of the line holding the first non-whitespace character
		// at or after the implementation's start offset.
		int relativeIndentOffset = VlogQuickAssistUtil.getFirstNonWhitespaceOffset(
				implementation.getStartOffset(), implementationDocument);
		String bodyRelativeIndent = DVTDocumentUtils.getLineIndent(relativeIndentOffset, implementationDocument);

		if(body.trim().isEmpty()) {
			body = body.trim();
		}

		String signature = getJoinedImplementation(startReplaceOffset, indent, body, bodyRelativeIndent);

		// The rendered text is trimmed, and the prototype's own indent is restored in front of its
		// first line.
		ReplaceEdit replaceEdit = new ReplaceEdit(startReplaceOffset,
				endReplaceOffset - startReplaceOffset,
				indent + signature.trim());
		changeInPrototypeFile.addEdit(replaceEdit);
	}

	/**
	 * Returns the full definition text for the prototype's place; startReplaceOffset is the start
	 * of the prototype's first line and indent is that line's indent.
	 */
	protected abstract String getJoinedImplementation(int startReplaceOffset, String indent, String body, String bodyRelativeIndent);

	protected abstract char getStartBodyChar();

	private void createChangeInImplementationFile() throws MalformedTreeException, BadLocationException {
		// remove the method implementation - get lines to delete
		IRegion startLineInfo = implementationDocument.getLineInformationOfOffset(
				implementation.getStartOffset());
		// Deletion spans whole lines, from the implementation's first line to the line holding the
		// offset from getElementEndOffset.
		IRegion endLineInfo = implementationDocument.getLineInformationOfOffset(getElementEndOffset());

		int startDeleteOffset = startLineInfo.getOffset();
		int endDeleteOffset = endLineInfo.getOffset() + endLineInfo.getLength();

		int length = endDeleteOffset - startDeleteOffset;
		DeleteEdit deleteEdit = new DeleteEdit(startDeleteOffset, length);

		if(implementationDocument.equals(prototypeDocument)) {
			// With one document, both edits go into the same MultiTextEdit, whose children must
			// not overlap or a MalformedTreeException is thrown.
			changeInPrototypeFile.addEdit(deleteEdit);
		} else {
			IResource implementationFileAdapter = implementationDefFile.getFileAdapter();
			changeInImplementationFile = new VlogTextFileChange(implementationFileAdapter.getProjectRelativePath().toOSString(), (IFile) implementationFileAdapter);
			changeInImplementationFile.setEdit(new MultiTextEdit());
			changeInImplementationFile.addEdit(deleteEdit);
		}
	}

	protected abstract int getElementEndOffset();

	protected abstract String getElementKind();

	@Override
	protected IFile[] computeFiles() throws Exception {
		Object[] affectedObjects = compositeChange.getAffectedObjects();
		// The array keeps the length of the affected objects, so entries that are not IFile stay
		// null.
		IFile[] affectedFiles = new IFile[affectedObjects.length];
		for(int i = 0; i < affectedObjects.length; i++) {
			Object affectedObject = affectedObjects[i];
			if(affectedObject instanceof IFile) {
				affectedFiles[i] = (IFile) affectedObject;
			}
		}
		return affectedFiles;
	}

	@Override
	public String computeDisplayString() {
		// For example, a kind of "function " gives "Join extern function prototype and
		// implementation".
		return "Join extern " + getElementKind() + " prototype and implementation";
	}

	protected String getProposalName() {
		return computeDisplayString();
	}

	public DVTFileUtils getFileUtils() {
		return VlogFileUtils.getInstance();
	}

	protected abstract RfDefElement getPrototypeFromNamedElement(RfDefElement defElement);

	protected abstract String getChangeName();

}
