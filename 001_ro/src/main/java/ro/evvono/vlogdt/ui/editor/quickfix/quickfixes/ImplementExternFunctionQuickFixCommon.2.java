/*
 * Builds a quick fix that adds a body for an extern function or task declared inside a class.
 * initDocument decides which file gets the edit. prepareChange finds the enclosing function and
 * class, places the insertion point at the end of a line, builds an indented override signature
 * and records one insert edit from the text that subclasses supply through generateCode.
 * createLinkedPositions then links the ${...} placeholders of that signature. prepareChange must
 * therefore run before createLinkedPositions and getAffectedFiles, and before the task wording or
 * the task icon can appear.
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

/**
 * An implementation of quick fix that will add an implementation for an extern
 * method.
 * 
 */
public abstract class ImplementExternFunctionQuickFixCommon extends AbstractVariableQuickFix {

	/**
	 * Function enclosing the marked definition, set by prepareChange and read by getAffectedFiles,
	 * so that method depends on prepareChange having run.
	 */
	private RfFunction function;
	/**
	 * Becomes true in initDocument only when the declaration sits in a file other than the
	 * marker's resource; otherwise it stays false.
	 */
	protected boolean external;
	/**
	 * True when the enclosing function is a task; it switches the label and the icon from function
	 * to task.
	 */
	private boolean taskFlag;
	/**
	 * Document offset of the insertion: the end of a line, just before its line delimiter.
	 */
	protected int insertOffset; 
	/**
	 * Indented signature text from buildSignatureText; createLinkedPositions scans it for
	 * placeholders.
	 */
	protected String generatedText;
	private RfNamedElement element;
	
	protected ImplementExternFunctionQuickFixCommon(IMarker marker, ITextViewer textViewer, RfNamedElement element) {
		super(marker, textViewer);
		this.element = element;
		linkedModel = new LinkedModeModel();
	}
	
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		IResource affectedFile = function.getFileAdapter();
		if (!(affectedFile instanceof IFile)) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		return new IFile[] { (IFile) affectedFile };
	}
	
	@Override
	public void initDocument(IDocument document) throws Exception {
		// Each early return leaves fileResource and external unchanged.
		if (element == null) {
			return;
		}

		RfDefElement decl = element.getDeclaration();
		if (decl == null || decl.getDefFile() == null) {
			return;
		}

		IResource resourceFile = (IResource) decl.getDefFile().getAdapter(IResource.class);
		// A declaration in the marked file changes nothing; only a declaration in another file
		// sends the edit to that file.
		if (resourceFile.equals(marker.getResource())) {
			return;
		}

		this.fileResource = resourceFile;
		external = true;
	}

	@Override
	public void prepareChange(IDocument document, boolean suggestionField) throws Exception {
		// Each missing piece below cancels the fix with CANCEL_STATUS rather than building a
		// partial edit.
		sourceEditor = getOrInitEditor(resource);
		if (sourceEditor == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		function = ((RfDefElement) defElement).getEnclosingScope(RfFunction.class);
		if (function == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		RfNamedElement clazz = VlogQuickFixUtil.getInstance().getEnclosingElement((RfDefElement) defElement, RfClass.class);
		if (clazz == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		RfClass classElement = (RfClass) clazz;
		if (classElement.getDeclaration() == null) {
			throw new CoreException(Status.CANCEL_STATUS);
		}

		if (function.isTask()) {
			taskFlag = true;
		}
		
		int endOffset = classElement.getDeclaration().getEndOffset();
		// An end offset of -1 means the class declaration has no known end, so the function's
		// start picks the line instead.
		if (endOffset == -1) {
			endOffset = function.getStartOffset();
		}
		
		// Insertion goes at the end of that line, before its delimiter; e.g. a line starting at
		// 200 with length 12 gives insertOffset 212.
		IRegion lineRegion = document.getLineInformationOfOffset(endOffset);
		insertOffset = lineRegion.getOffset() + lineRegion.getLength();
		
		generatedText = buildSignatureText(document, function, insertOffset).toString();
		
		// The change targets fileResource, which initDocument may have pointed at the
		// declaration's file.
		textChange = new VlogTextFileChange(fileResource.getProjectRelativePath().toOSString(), (IFile) fileResource);
		textChange.setEdit(new MultiTextEdit());
		
		String textToInsert = generateCode();
		InsertEdit edit = new InsertEdit(insertOffset, textToInsert);
		textChange.addEdit(edit);
	}

	protected abstract String generateCode();

	/**
	 * Creates the linked positions for the placeholders of this quick fix.
	 */
	public void createLinkedPositions() throws Exception {
		// Uses generatedText, insertOffset and textChange, which are all set by prepareChange.
		Matcher matcher = PLACEHOLDER_PATTERN.matcher(generatedText);

		linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getCategoryId(), true, textChange);

		int numberOfRegions = 0;
		// Each earlier placeholder counts as three characters shorter (its ${ and }), and each
		// region covers only the inner name; e.g. for 'a ${x} ${yy}' the regions are
		// insertOffset+2 with length 1 and insertOffset+7-3 = insertOffset+4 with length 2.
		while (matcher.find()) {
			// The offset is as it is in the edit within the
			// text change.
			int offset = matcher.start() + insertOffset - numberOfRegions * 3;
			int length = matcher.group().length() - 3;
			linkedPositions.addRegion(offset, length, document);
			numberOfRegions++;
		}

		// With no placeholders, no exit edit is added.
		if (numberOfRegions == 0) {
			return;
		}

		linkedPositions.addExitEdit(document, null);
	}

	private StringBuilder buildSignatureText(IDocument document, RfFunction function, int offset) {
		RfNamedElement visibilityElement = function.getEnclosingScope();
		// Only a function whose direct enclosing scope is a class gets text; otherwise an empty
		// builder is returned.
		if (!(visibilityElement instanceof RfClass)) {
			return new StringBuilder();
		}

		// Generate the string and split it in lines, so they may be indented.
		String buildOverrideBody = VlogFunctionSignatureUtils.buildOverrideBody(RfTypesResolver.forProject(function,
				function.getRfProject(), 14), visibilityElement, function,
				0, sourceEditor, true, true, true);

		// The text is split into lines so each line can take the indentation of the insertion
		// line.
		String[] lines = DVTStringUtil.NEW_LINE_PATTERN.split(buildOverrideBody);

		// Append to the StringBuilder.
		StringBuilder sb = new StringBuilder();
		String baseIndent = DVTDocumentUtils.getLineIndent(offset, document);
		String nl = DVTStringUtil.lineSeparator;
		// Two leading separators leave a blank line before the new body; e.g. the lines 'task
		// t();' and 'endtask' with a two-space indent become nl, nl, '  task t();' nl, '  endtask'
		// nl.
		sb.append(nl).append(nl);
		for (String line : lines) {
			sb.append(baseIndent).append(line).append(nl);
		}

		return sb;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDisplayString() {
		// Only prepareChange sets taskFlag, so before it runs the label says function.
		if (taskFlag) {
			return "Implement extern task '" + sourcePath + "'";
		}
		return "Implement extern function '" + sourcePath + "'";
	}

	@Override
	public Image getImage() {
		if (taskFlag) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		}
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}

	/**
	 * The method returns a unique Id for each different implemetation of this
	 * abstract class.
	 */
	protected String getCategoryId() {
		// Built from toString(), so ids differ between instances only as far as their toString
		// values differ.
		return "QuickFixCategory_" + toString();
	}
	
	/**
	 * The regular expression pattern for a place holder.
	 */
	public static final Pattern PLACEHOLDER_PATTERN = Pattern.compile("\\$\\{[^}]+\\}");
}
