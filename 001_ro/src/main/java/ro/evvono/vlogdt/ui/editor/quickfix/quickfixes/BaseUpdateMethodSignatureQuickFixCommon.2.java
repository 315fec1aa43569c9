package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.DeleteEdit;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

/**
 * Quick fix common base code for function signature matching quick fixes.
 */
public abstract class BaseUpdateMethodSignatureQuickFixCommon extends AbstractVariableQuickFix {

	protected MethodSignatureInformation originalInfo;
	protected RfNamedElement originalElement;
	protected MethodSignatureInformation targetInfo;
	protected RfNamedElement targetElement;
	
	protected ITextFileBufferManager bufferManager;

	protected boolean modifiedOtherFile;

	/**
	 * Used for locating the return type and the beginning of the signature.
	 */
	private List<String> taskKeywords;
	
	/**
	 * Used for locating the return type of a function.
	 */
	private List<String> storageKeywords;

	protected boolean qualifyNames = false;
	
	/**
	 * Stores the information needed to refer to an actual function definition.
	 */
	protected class MethodSignatureInformation {
		/**
		 * The RfElement defining the method.
		 */
		public RfDefElement element;

		/**
		 * The path of the file where this element lives.
		 */
		public IPath path;
		/**
		 * The IFile representing this documet.
		 */
		public IFile file;
		/**
		 * The file defining object.
		 */
		public RfFileDef defFile;

		/**
		 * The document containing the function (extern prototype or definition).
		 */
		public IDocument document;
		/**
		 * The affected editor.
		 */
		public DVTEditor editor;
		/**
		 * The location of the open parenthesis character.
		 */
		public int openParen;
		/**
		 * The location of the closing parenthesis character.
		 */
		public int closeParen;
		/**
		 * The signature holds the text contained between the two parenthesis.
		 */
		public String signatureText;
		/**
		 * The return type, as displayed. Empty if there is none.
		 */
		public String returnType;

		/**
		 * The offset where the return type should be inserted. For undefined return types, this is
		 * the beginning of the declaration.
		 */
		public int insertOffset;

		/**
		 * The end of the general partition (task).
		 */
		public int partitionEnd;

		/**
		 * <code>true</code> if the buffer related to this document was opened.
		 */
		public boolean bufferOpened;

		public MethodSignatureInformation(RfFunctionDef def) {
			this.element = def;
			this.defFile = def.getDefFile();
		}

		/**
		 * Locate the information needed to edit the given element's signature.
		 * 
		 * @param otherFile
		 *            {@code true} if the element is an extern prototype.
		 * @param sameFile 
		 * 			  {@code true} if the element lives in the file of the current editor
		 * @return {@code true} if successfully located.
		 * @throws Exception
		 */
		public boolean locate(boolean otherFile, boolean sameFile) throws Exception {
			// The editor document is enough only when the element is not an extern prototype and
			// lives in the current editor's file; otherwise the file buffer is opened.
			if (!openDocument(otherFile || !sameFile)) {
				return false;
			}

			int startOffset = element.getStartOffset();
			int endOffset = element.getEndOffset();
			int end = -1;
			VlogQuickFixUtil util = VlogQuickFixUtil.getInstance();
			if (otherFile) {
				// Look for the first semicolon before the end of the enclosing declaration.
				// This is to find the beginning of this declaration in order to detect forward
				// references and avoid the end of previous statements.
				RfDefElement decl = util.getEnclosingDefinition(element);
				if (decl == null) {
					return false;
				}
				// Searching up to the end of the enclosing declaration (plus one) lets the search
				// stop at this declaration's semicolon, not at one from a previous statement; the
				// minus one turns the "after" offset into the semicolon's own offset.
				end = util.findOffsetAfter(document, ";", startOffset, decl.getEndOffset() + 1,
						false) - 1;
			} else {
				end = util.findOffsetAfter(document, ";", startOffset, endOffset, false) - 1;
			}
			
			// Now locate the parenthesis between the prototype data.
			// Do not search after the next semicolon (forward reference).
			boolean overDeclaration = false;
			// Checks whether any argument field lies inside the element's range; if none does, the
			// declaration may have no parenthesised parameter list at all.
			List highLevel = element.getArgumentsWithPrefix("", 2);
			if (highLevel != null && !highLevel.isEmpty()) {
				for (Object high : highLevel) {
					if (util.isFieldInRange((RfField) high, startOffset, endOffset, element
							.getDefFile())) {
						overDeclaration = true;
						break;
					}
				}
			}
			if (overDeclaration) {
				// findOffsetAfter returns the offset after the match, so subtracting one gives the
				// offset of the "(" itself.
				openParen = util.findOffsetAfter(document, "(", startOffset, end + 1,
						false) - 1;
				// The minus one turns the offset after the matching ")" into the offset of the ")"
				// itself; a negative result means no match was found.
				closeParen = DVTFileUtils.getInstance().findMatchingBracket(openParen, editor,
						document) - 1;
				if (closeParen < 0) {
					return false;
				}
				signatureText = VlogQuickFixUtil.getInstance().getText(
						new Region(openParen, closeParen - openParen),
						document);
			} else {
				// this definition does not contain any parameters
				openParen = util.findOffsetAfter(document, "(", startOffset, end + 1,
						false) - 1;
				// When no "(" is found before the semicolon, the search result lands on end; the
				// signature is then treated as empty, with both parentheses at the same offset.
				if (openParen == end) {
					closeParen = openParen;
					signatureText = "";
				} else {
					closeParen = DVTFileUtils.getInstance().findMatchingBracket(openParen, editor,
							document) - 1;
					signatureText = VlogQuickFixUtil.getInstance().getText(
							new Region(openParen, closeParen - openParen),
							document);
				}
			}

			// A negative offset here means the "(" search failed entirely, so the signature cannot
			// be edited.
			if (openParen < 0) {
				return false;
			}

			DataType dataType = ((RfFunctionDef) element)
					.getTypeInfo(element.getNamedElement());

			// initialize return type if not set
			if (returnType == null || returnType.isEmpty()) {
				if (dataType == null) {
					returnType =("");
				} else {
					returnType = (dataType
							.getTypeNameWithParamAssignments("", element.getParserPath(), true, false));
				}
			}

			// Qualification is applied only to extern prototypes. The type's scope name is
			// prefixed only when the target's enclosing scope is that scope or a subclass of it.
			// For example, a target scope "C" with return type "T" yields "C::T".
			if(qualifyNames && otherFile && !returnType.isEmpty()) {
				// try to qualify the return type name
				IRfNamedElement rfNe = ((RfFunction)element.getNamedElement()).getAssociatedType();
				if(rfNe instanceof RfTypeAlias || rfNe instanceof RfClass) {
					IRfScopeElement scope = rfNe.getEnclosingScope();
					RfNamedElement targetEnclosingScope = targetElement.getEnclosingScope();
					
					if(targetEnclosingScope != null) {
						// if the target enclosing scope is related to the type scope, proceed
						if(targetEnclosingScope == scope) {
							returnType = targetEnclosingScope.getName() + "::" + returnType;
						} else if(targetEnclosingScope instanceof RfClass &&
								scope instanceof RfClass) {
							if(((RfClass)targetEnclosingScope).isSubClass((RfClass)scope)) {
								returnType = targetEnclosingScope.getName() + "::" + returnType;
							}
						}
					}
					
				}
			}
			
			// initialize the insertionOffset
			if (returnType != null && !returnType.isEmpty()) {
				// Insert after the task/function keywords.
				insertOffset = findInsertOffset() - 1;
			} else {
				// A data type with no positive offset cannot give the insert point, so the point
				// falls back to the keyword search.
				if (dataType == null
						|| dataType.getOffset() <= 0) {
					insertOffset = findInsertOffset() - 1;
				} else {
					insertOffset = dataType.getOffset();
				}
			}

			// Any negative offset, including -1 - 1 from a failed keyword search, makes locate
			// fail.
			if (insertOffset < 0) {
				return false;
			}

			return true;
		}

		/**
		 * Find the offset of the first token in the declaration.
		 * 
		 * @return the offset.
		 */
		private int findInsertOffset() {
			// Create a new map with keywords and check whether they are present in the given
			// range of the document. If present, return the offSet of the found keyword.
			int regionStart = element.getStartOffset();
			// regionEnd is below regionStart, so findKeywords receives the window as (regionEnd,
			// regionStart). This covers the 100 characters before the element, e.g. 400..500 for a
			// start offset of 500.
			int regionEnd = regionStart - 100; // look at 100 characters backwards.

			// Find all occurrences of the task word.
			VlogQuickFixUtil util = VlogQuickFixUtil.getInstance();
			Map<String, Integer> foundCategories = util.findKeywords(document,
					taskKeywords, regionEnd, regionStart);
			if (foundCategories.isEmpty()) {
				return -1;
			}
			partitionEnd = -1;

			// Move to the last occurrence.
			for (Map.Entry<String, Integer> entry : foundCategories.entrySet()) {
				// The end of each keyword is its offset plus its length; the largest end marks the
				// end of the last task/function keyword. For example, "function" at 410 ends at
				// 418.
				int word = entry.getKey().length() + entry.getValue();
				partitionEnd = Math.max(partitionEnd, word);
			}

			// Check to see if there is another partition
			Map<String, Integer> foundPartitions = util.findKeywords(document,
					storageKeywords, partitionEnd, regionStart);

			if (foundPartitions.isEmpty()) {
				// With no storage keyword after the task keyword, the insert point is the first
				// non-whitespace character after that keyword.
				return DVTDocumentUtils.findNonWhitespaceOffset(document,
						partitionEnd, true, "__vlog_partitioning");
			} else {
				int nextBoundary = partitionEnd;
				for (Map.Entry<String, Integer> entry : foundPartitions
						.entrySet()) {
					int word = entry.getKey().length() + entry.getValue();
					nextBoundary = Math.max(nextBoundary, word);
				}
				// A storage keyword such as "static" or "automatic" that follows the task keyword
				// moves the insert point past itself.
				return DVTDocumentUtils.findNonWhitespaceOffset(document,
						nextBoundary, true, "__vlog_partitioning");
			}
		}

		/**
		 * Open the file to be edited by the quick fix. It will activate the related editor if
		 * present or open a new buffer.
		 * 
		 * @param bufferToo
		 *            <code>true</code> if the buffer must be opened instead of using the document
		 *            from the editor.
		 * @return <code>true</code> if the file was opened.
		 * @throws Exception
		 */
		public boolean openDocument(boolean bufferToo) throws Exception {
			editor = getOrInitEditor(fileResource);
			if (editor == null) {
				return false;
			}

			// Finish if the editor document is used. (Same file or in-file data)
			document = editor.getDocument();
			if (document == null) {
				return false;
			}
			if (!bufferToo) {
				return true;
			}

			// Now try the buffer.
			if (element == null) {
				return false;
			}

			file = (IFile) defFile.getFileAdapter();
			if (file == null) {
				return false;
			}

			path = file.getLocation();
			if (path == null) {
				return false;
			}

			// bufferOpened records whether this code connected the buffer itself, as opposed to
			// reusing one that was already connected.
			bufferOpened = false;
			TextFileBufferInfo textInfo = DVTFileUtils.getInstance().getBufferInfo(
					file);
			IPath p = textInfo.getPath();
			LocationKind k = textInfo.getLocationKind();
			ITextFileBuffer buffer = bufferManager.getTextFileBuffer(p, k);
			if (buffer == null) {
				bufferOpened = true;
				// Connecting creates the buffer when none exists; the buffer is then fetched
				// again.
				bufferManager.connect(p, k, null);
				buffer = bufferManager.getTextFileBuffer(p, k);
			}
			if (buffer != null) {
				document = buffer.getDocument();
			}

			if (document == null) {
				return false;
			}
			return true;
		}
	}

	protected BaseUpdateMethodSignatureQuickFixCommon(IMarker marker, ITextViewer viewer) {
		super(marker, viewer);
	}

	protected BaseUpdateMethodSignatureQuickFixCommon(IMarker marker, ITextViewer viewer,
			RfFunctionDef originalDef, RfFunctionDef targetDef) {
		super(marker, viewer);
		originalInfo = new MethodSignatureInformation(originalDef);
		originalElement = originalDef.getNamedElement();
		targetInfo = new MethodSignatureInformation(targetDef);
		targetElement = targetDef.getNamedElement();
		
		taskKeywords = new ArrayList<String>();
		taskKeywords.add("task");
		taskKeywords.add("function");
		storageKeywords = new ArrayList<String>();
		storageKeywords.add("static");
		storageKeywords.add("automatic");
	}

	@Override
	public void initDocument(IDocument doc) throws Exception {
		bufferManager = FileBuffers.getTextFileBufferManager();

		DVTEditor dveEditor = getOrInitEditor(resource);
		if (dveEditor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		IEditorInput input = dveEditor.getEditorInput();
		if (input == null || !(input instanceof FileEditorInput)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		// Make sure it applies to the current document.
		IFile currentFile = ((FileEditorInput) input).getFile();
		if (currentFile == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		// The original is located first, then the target. Only the target's file decides
		// modifiedOtherFile.
		boolean sameFile = currentFile.equals(originalInfo.defFile
				.getAdapter(IFile.class));
		boolean otherFile = originalElement.isExtern()
				&& ((RfFunctionDef) originalInfo.element).isPrototype();

		// Populate data about the elements.
		if (!originalInfo.locate(otherFile, sameFile)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		sameFile = currentFile.equals(targetInfo.defFile
				.getAdapter(IFile.class));
		otherFile = targetElement.isExtern() && ((RfFunctionDef)targetInfo.element).isPrototype();
		modifiedOtherFile = otherFile || !sameFile;
		if (!targetInfo.locate(otherFile, sameFile)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	@Override
	public void prepareChange(IDocument document, boolean linkedMode) throws Exception {

		// first setup the file to be modified
		// then do the job
		textChange = VlogQuickFixUtil.getInstance().createTextFileChange(
				targetInfo.element);

		// The target's existing return type starts at insertOffset and is deleted using its
		// length.
		if (!targetInfo.returnType.isEmpty()) { // as long as there is a return type, remove it
			DeleteEdit de = new DeleteEdit(targetInfo.insertOffset, targetInfo.returnType.length());
			textChange.addEdit(de);
		}

		if (!originalInfo.returnType.isEmpty()) {
			// A trailing space is added only when the target had no return type, so the inserted
			// type stays separate from the following token.
			InsertEdit ie = new InsertEdit(targetInfo.insertOffset, originalInfo.returnType
					+ (targetInfo.returnType.isEmpty() ? " " : ""));
			textChange.addEdit(ie);
		}
		
		// Both edits use offsets from the target document. The original's signatureText is
		// replaced by the chosen signature before the insert.
		DeleteEdit de = new DeleteEdit(targetInfo.openParen, targetInfo.signatureText.length());
		textChange.addEdit(de);
		originalInfo.signatureText=pickSignature(targetInfo, originalInfo);
		InsertEdit ie = new InsertEdit(targetInfo.openParen, originalInfo.signatureText);
		textChange.addEdit(ie);
	}

	/**
	 * Derived classes can use this method to pick which signature of the two is the final
	 * signature.
	 * 
	 * @param outsideDeclaration
	 *            the declaration outside the current editor (either an extern definition or the
	 *            declaration from the .vh file)
	 * @param localDeclaration
	 *            the declaration in the local scope (the one that needs to be modified)
	 * @return the final signature that will be inserted
	 */
	public String pickSignature(MethodSignatureInformation outsideDeclaration,
			MethodSignatureInformation localDeclaration) {
		// The default keeps the local signature text.
		return localDeclaration.signatureText;
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		Object[] affectedObjects = textChange.getAffectedObjects();
		// Entries that are not IFile stay null in the array.
		IFile[] files = new IFile[affectedObjects.length];
		for (int i = 0; i < affectedObjects.length; i++) {
			Object po = affectedObjects[i];
			if (po instanceof IFile) {
				files[i] = (IFile) po;
			}
		}
		return files;
	}

	@Override
	public String getDisplayString() {
		return null;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}

}
