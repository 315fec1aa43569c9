/*
 * Builds a quick fix that inserts a stub body for a function or task declared inside a class,
 * placed at the end of the line where the class declaration ends. initDocument points the fix at
 * the file that declares the referred element when that file differs from the marker's file.
 * prepareChange finds the enclosing function and class, computes insertOffset, builds an indented
 * stub template from the override-body generator, and registers one InsertEdit whose text comes
 * from the subclass through buildInsertionText. addLinkedPositions then turns each ${...}
 * placeholder in the template into a linked region, so it relies on template and insertOffset from
 * prepareChange.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.editor.utils.VlogFunctionSignatureUtils;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;

public abstract class ImplementExternFunctionQuickFixCommon extends AbstractVariableQuickFix {
	
	/**
	 * Set by prepareChange when the function is a task; it picks the display string and the image,
	 * so before prepareChange both report a function.
	 */
	private boolean taskMode;
	
	private RfFunction function;
	
	/**
	 * Stub text with its ${...} placeholders not yet expanded; addLinkedPositions scans it to
	 * place linked regions.
	 */
	protected String template;
	
	/**
	 * End of the line where the class declaration ends, or of the function's first line when the
	 * class end is unknown.
	 */
	protected int insertOffset;
	
	private RfNamedElement element;
	
	/**
	 * True only when initDocument redirected the fix to the file that declares the referred
	 * element.
	 */
	protected boolean inOtherFile;
	
	/**
	 * Matches one placeholder with no '}' inside, e.g. "${name}"; a nested brace would end the
	 * match early.
	 */
	public static final Pattern placeholderPattern = Pattern.compile("\\$\\{[^}]+\\}");
	
	protected ImplementExternFunctionQuickFixCommon(IMarker m, ITextViewer textViewer, RfNamedElement referredElement) {
		super(m, textViewer);
		this.element = referredElement;
		// Created up front so addLinkedPositions can attach regions to it.
		this.linkedModel = new LinkedModeModel();
	}
		
	@Override
	public void initDocument(IDocument doc) throws Exception {
		// Without a referred element the fix stays on the marker's resource.
		if (element == null) {
			return;
		}
		RfDefElement definition = element.getDeclaration();
		if (definition == null || definition.getDefFile() == null) {
			return;
		}
		IResource definitionResource = (IResource) definition.getDefFile().getAdapter(IResource.class);
		// Same file as the marker: nothing to redirect, and inOtherFile stays false.
		if (definitionResource.equals(marker.getResource()))
			return;
		this.resource = definitionResource;
		inOtherFile = true;
	}

	@Override
	public void prepareChange(IDocument doc, boolean forcePrepare) throws Exception {
		// resource may already point at the declaring file set by initDocument.
		editor = getOrInitEditor(resource);
		if (editor==null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		// Nearest function enclosing the marker's definition; without one the fix is cancelled.
		function = ((RfDefElement)defElement).getEnclosingScope(RfFunction.class);
		if (function==null){
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		// search the class in which the function is declared
		RfNamedElement scope = VlogQuickFixUtil.getInstance().findEnclosingScopeOfKinds((RfDefElement) defElement, RfClass.class);
		if (scope==null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		// the stub is inserted at the end of the line where the class declaration ends
		RfClass interf = (RfClass) scope;
		if (interf.getDeclaration()==null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		if (function.isTask()) {
			taskMode = true;
		}
		
		// An end offset of -1 means the class end is unknown, so the function's own start is used
		// instead.
		int offset = interf.getDeclaration().getEndOffset();
		if (offset == -1) {
			offset = function.getStartOffset();
		}
		IRegion lineInformation = doc.getLineInformationOfOffset(offset);
		// Insert after the last character of that line; e.g. a line at offset 120 with length 30
		// gives insertOffset 150.
		insertOffset = lineInformation.getOffset() + lineInformation.getLength();
		
		// build the stub text of the function
		StringBuilder stubText = buildStubText(doc, function, insertOffset);
		template = stubText.toString();
		
		textChange = new VlogTextFileChange(resource.getProjectRelativePath().toOSString(), (IFile) resource);
		textChange.setEdit(new MultiTextEdit());
		// The subclass decides the final text, which is built from template.
		String text = buildInsertionText();
		InsertEdit edit = new InsertEdit(insertOffset, text);
		textChange.addEdit(edit);
	}

	/**
	 * Needs prepareChange to have run first. Example: template "a${x} b${yy}" at insertOffset 100
	 * yields regions (101, 1) and (100+7-3=104, 2), which match "x" and "yy" in the expanded text
	 * "ax byy".
	 */
	public void addLinkedPositions() throws Exception {
		Matcher templateMatcher = placeholderPattern.matcher(template);
		linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getCategory(), true, textChange);		
		int i = 0;
		while (templateMatcher.find()) {
			// every preceding placeholder is 3 characters shorter once expanded ("${" and "}")
			int offset = templateMatcher.start() + insertOffset - (3 * i);
			int length = templateMatcher.group().length() - 3;
			linkedPositions.applyRegion(offset, length, document);
			i++;
		}
		// With no placeholders no exit policy is installed.
		if (i == 0) {
			return;
		}
		linkedPositions.insertExitPolicy(document, null);
	}

	/**
	 * Returns an empty builder when the function's enclosing scope is not a class. Otherwise the
	 * generated override body is split into lines, each prefixed with the indent of the insertion
	 * line, after two line separators that leave a blank line before the stub.
	 */
	private StringBuilder buildStubText(IDocument doc, RfFunction function, int offset) {
		RfNamedElement enclosingClass = function.getEnclosingScope();
		if (!(enclosingClass instanceof RfClass)) {
			return new StringBuilder();
		}

		String configuration=VlogFunctionSignatureUtils.createOverrideBody(
				RfTypesResolver.forProject(function, function.getRfProject(), 14), 
				enclosingClass, function, 0, editor, true, true, true);

		String[] lines = DVTStringUtil.newlinePattern.split(configuration);
		StringBuilder stubText = new StringBuilder();
			
		// Indentation of the line that contains the insertion offset, so the stub lines up with
		// that line.
		String indent = DVTDocumentUtils.getLineIndent(offset, doc);

		String newline = DVTStringUtil.lineSeparator;
		stubText.append(newline).append(newline);
		for (String l : lines) {
			stubText.append(indent).append(l).append(newline);
		}
			
		return stubText;
	}
	
	@Override
	public String getDisplayString() {
		if (taskMode) {
			return "Implement extern task '" + sourcePath + "'";
		} else {
			return "Implement extern function '" + sourcePath + "'";
		}
	}
	
	@Override
	public Image getImage() {
		if(taskMode) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
		}
	}
	
	/**
	 * Uses toString, so each instance gets its own category name.
	 */
	protected String getCategory() {
		return "QuickFixCategory_" + this.toString();
	}
	
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		// Reads function, which prepareChange sets.
		IResource fileAdapter = function.getFileAdapter();
		if (!(fileAdapter instanceof IFile)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		return new IFile[] { (IFile) fileAdapter };
	}
	
	/**
	 * Returns the text inserted at insertOffset; implementations can use template and inOtherFile.
	 */
	protected abstract String buildInsertionText();
	
}
