/*
 * Generates override implementations of the constructors available to a target class and inserts
 * them as one edit in that class's file. prepareChange stores the document and calls
 * insertConstructors, cancelling when nothing can be inserted. computeInsertOffset picks the
 * position: the end of the marker's element when the class has no suitable function, otherwise
 * next to the keyword that begins the first function declared in the marker's file. Its boolean
 * result marks the empty case, which sets the blank lines and the suffix. Each constructor is
 * expanded twice with one configuration, first as a method override body and then through the
 * constructor implementation template, and the results are concatenated.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;

public abstract class OverrideConstructorQuickFixCommon extends DeclareFieldQuickFix {
	/**
	 * Used as sourcePath, so the fix always refers to "new" whatever element is passed.
	 */
	private static final String constructorName = "new";
	
	protected int insertOffset;
	
	private String generatedText;
	
	private RfClass ownerClass;
	
	protected OverrideConstructorQuickFixCommon(IMarker marker, ITextViewer textViewer, RfNamedElement element, RfClass c, boolean addSep) {
		super(marker, textViewer, element, addSep);
		ownerClass = c;
		this.sourcePath = constructorName;
	}
	
	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
	}

	@Override
	public String getDisplayString() {
		// Names the class given to the constructor, not the target class.
		return "Override constructor from class '" + ownerClass.getName() + "'";
	}
	
	@Override
	public void initDocument(IDocument doc) throws Exception {
		triggerDocument = doc;
		sourceEditor = getOrInitEditor(resource);
		super.initDocument(doc);
	}
	
	@Override
	public void prepareChange(IDocument doc, boolean forcePrepare) throws Exception {
		editor = getOrInitEditor(resource);
		if (editor==null) {
			return;
		}
		// Stored because computeInsertOffset and buildOverrideText read the field rather than a
		// parameter.
		this.document = doc;
		if (!insertConstructors()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	private boolean insertConstructors() throws Exception {
		if (targetElement == null || defElement == null) {
			return false;
		}
		// True means the offset stayed at the end of the marker element.
		boolean emptyInsert = computeInsertOffset(targetElement.getLocalMembers(RfFunction.class));
		// A negative offset, e.g. an unknown end offset of -1, makes prepareChange cancel.
		if (insertOffset < 0) {
			return false;
		}
		String suffix = buildOverrideText(emptyInsert);
		RfTypesResolver typesResolver = RfTypesResolver.forProject(ownerClass, ownerClass.getRfProject(), 14);
		
		// An empty prefix applies no name filter to the constructors.
		List possibleConstructors = targetElement.getConstructorsWithPrefix("", 2, 1,
				IRfNamedElement.AccessModifier.SHOW_PROTECTED);
		
		StringBuilder newContent=new StringBuilder();
		
		for (RfFunction f : (List<RfFunction>) possibleConstructors){
			// Each candidate is replaced by the function findBaseFunction returns before it is
			// configured.
			f=RfBatchUtils.findBaseFunction(f, true, 1);
			
			// First pass: generated, unscoped, not marked override, with an empty suffix.
			VlogMethodTemplateConfig methodConfig = ((((new VlogMethodTemplateConfig()
					.setPrefix("method_override_body")).setEditor(editor)).setDocument(document)).setObjectStatic(isStatic))
					.setContainer(targetElement)
					.setGenerated(true).setScoped(false).setOverride(false)
					.configureFunction(typesResolver, f)
					.setSuffix("");
			
			VlogMethodTemplateInserter methodTemplateInserter = new VlogMethodTemplateInserter(methodConfig);
			String methodBody = methodTemplateInserter.expand();
			
			// the same configuration is reused for the constructor implementation
			(((((methodConfig
					.setPrefix("constructor_implementation"))
					.applyTemplate(methodBody)).setLeadingBlankLines(emptyInsert ? 0 : 2)).setTrailingBlankLines(emptyInsert ? 1 : 0)).setAppendSuffix(true))
					.setSuffix(suffix);
			
			// With emptyInsert the text gets no leading and one trailing blank line; otherwise two
			// leading and none trailing. In both cases the suffix is appended.
			methodTemplateInserter = new VlogMethodTemplateInserter(methodConfig);
			String expandedMethodTemplate = methodTemplateInserter.expand();
			
			newContent.append(expandedMethodTemplate);
		}
		
		generatedText = newContent.toString();
		RfFileDef defFile = targetElement.getFile();
		// The edit goes to the target class's file, which may differ from the marker's file.
		textChange = new VlogTextFileChange(defFile.getFileAdapter()
				.getProjectRelativePath().toOSString(),
				(IFile) defFile.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		InsertEdit edit = new InsertEdit(insertOffset, generatedText);
		textChange.addEdit(edit);
		return true;
	}
	
	/**
	 * Returns true when insertOffset stays at the marker element's end, and false when it was
	 * placed relative to an existing function.
	 */
	private boolean computeInsertOffset(List<RfFunction> methods) {
		// by default insert at the end of the marker element
		insertOffset = defElement.getEndOffset();
		
		if (methods == null || methods.isEmpty()) {
			return true;
		}
		
		// pick the first function declared in the same file as the marker element, outside of macros
		RfFunction selectedFunction = null;
		for (RfFunction f : methods) {
			RfDefElement definition = f.getDeclaration();
			if (definition != null) {
				// Functions whose name sits inside a macro are skipped.
				if (definition.hasNameInsideMacro()){
					continue;
				}
				if (definition.getParserPath().equals(defElement.getParserPath())){
					selectedFunction = f;
					break;
				}
			}
		}
		if (selectedFunction == null) {
			return true;
		}
		
		// try to find the first keyword in f definition
		int offset = selectedFunction.getStartOffset();
		// The checks run in this order, so a function that is both extern and virtual is located
		// by "extern"; the search covers the span from the class start to the function start.
		if (selectedFunction.isExtern()) {
			offset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, "extern", targetElement.getStartOffset(), offset, true);
		} else if (selectedFunction.isVirtual()) {
			offset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, "virtual", targetElement.getStartOffset(), offset, true);
		} else if (selectedFunction.isFunction()) {
			offset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, "function", targetElement.getStartOffset(), offset, true);
		} else if (selectedFunction.isTask()) {
			offset = VlogQuickFixUtil.getInstance().indexOfTokenSimple(document, "task", targetElement.getStartOffset(), offset, true);
		}
		
		// insert after the code preceding the function, or at the end of the class if none is found inside it
		offset = DVTDocumentUtils.findNonWhitespaceOffset(document, offset, false, "__vlog_partitioning");
		// E.g. a result of 200 with the class starting at 150 gives insertOffset 201; a result at
		// or before 150 falls back to the class end.
		insertOffset = offset > targetElement.getStartOffset() ? offset + 1 : targetElement.getEndOffset();
		
		return false;
	}
	
	/**
	 * The parameter receives emptyInsert.
	 */
	protected abstract String buildOverrideText(boolean intented);
}
