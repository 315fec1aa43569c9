package ro.evvono.edt.base.ui.editor.quickassist;

import antlr.collections.AST;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.quickassist.DVTAbstractQuickAssistProposal;
import ro.evvono.dvt.ui.editor.quickassist.util.CreateChangeStatus;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.core.EDTBasePlugin;
import ro.evvono.edt.base.model.EModuleInfo;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.refactoring.ExtractMethodWalker;
import ro.evvono.edt.base.ui.editor.quickfix.util.EQuickFixUtil;
import ro.evvono.edt.base.utils.EASTUtils;

/**
 * The Class QuickAssistExtractMethodProposalCommon. This is the class for extracting code section in e-language into
 * a method and to call the method from the same location as the extracted code section
 */
public abstract class QuickAssistExtractMethodProposalCommon extends DVTAbstractQuickAssistProposal {
	/** The Constant lineSeparator. */
	private final static String lineSeparator = System.lineSeparator();

	/** The Constant DEFAULT_METHOD_NAME. */
	private static final String DEFAULT_METHOD_NAME = "extracted"; //$NON-NLS-1$

	/** The Constant CATEGORY_KEY used for the text change. */
	private static final String CATEGORY_KEY = "EVENT_CATEGORY"; //$NON-NLS-1$

	/** The Constant METHOD_NAME_KEY used for the text change. */
	private static final String METHOD_NAME_KEY = "METHOD_NAME"; //$NON-NLS-1$

	/** The TCM mode. */
	private boolean tcmMode;

	/** The category. */
	private String category;

	/** The linked model. */
	protected LinkedModeModel linkedModel;

	/** The text file change. */
	protected DVTTextFileChange textFileChange;

	/** The position provider. */
	protected DVTLinkedPositionProvider positionProvider;

	/** The start offset. */
	private int startOffset;

	/** The end offset. */
	private int endOffset;

	/** The selected text. */
	private String selectedText;

	/** The def element. */
	private RfDefElement defElement;

	/** The file. */
	private IFile file;

	/** The method name. */
	protected String methodName = "";

	/**
	 * Instantiates a new abstract quick assist extract method proposal.
	 *
	 * @param category the category
	 * @param startOffset the start offset
	 * @param endOffset the end offset
	 * @param selectedText the selected text
	 * @param defElement the def element
	 * @param file the file
	 * @param document the document
	 * @param editor the editor
	 * @param tcmFlag the TCM mode
	 */
	protected QuickAssistExtractMethodProposalCommon(String category, int startOffset, int endOffset, String selectedText,
			RfDefElement defElement, IFile file, IDocument document, ITextEditor editor, boolean tcmFlag) {
		super();
		this.category = category;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.selectedText = selectedText;
		this.defElement = defElement;
		this.file = file;
		tcmMode = tcmFlag;
		this.triggerDocument = document;
		linkedModel = new LinkedModeModel();
		// The field initialiser is overwritten here, so every proposal starts with the default
		// name until the user edits it in linked mode.
		methodName = DEFAULT_METHOD_NAME;
		this.editor=(DVTEditor)editor;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
	}

	/**
	 * Creates the change status.
	 *
	 * @return the create change status
	 */
	protected CreateChangeStatus createChange() throws Exception {
		RfNamedElement rfNamedElement = defElement.getNamedElement();
		textFileChange = new DVTTextFileChange(file.getProjectRelativePath().toOSString(), file);
		int startPosition = 0;
		// Uses the start of the line containing the enclosing definition, not the definition
		// offset itself, so the inserted method starts at column zero of that line.
		IRegion lineInfo = triggerDocument.getLineInformationOfOffset(defElement.getStartOffset());
		startPosition = lineInfo.getOffset();
		// When the element is null, ERROR is returned only after textFileChange has already been
		// replaced, so a failed attempt still leaves an empty change object behind.
		if (rfNamedElement == null) {
			return CreateChangeStatus.ERROR;
		}
		applyExtraction(rfNamedElement, startPosition);
		return CreateChangeStatus.OK;
	}

	@Override
	protected CreateChangeStatus computeStatus() throws Exception {
		CreateChangeStatus createChangeStatus = createChange();
		if (createChangeStatus != CreateChangeStatus.OK) {
			return createChangeStatus;
		}
		compositeChange = createCompositeChange();
		if(compositeChange == null) {
			return CreateChangeStatus.ERROR;
		}
		return CreateChangeStatus.OK;
	}

	/**
	 * returns a composite change which groups all necessary text changes, which in this case is only the text
	 * change of the current file
	 *
	 * @return the composite change which groups all changes of the generated code
	 */
	private CompositeChange createCompositeChange() {
		CompositeChange compositeChange = new CompositeChange("Quick fix extract method");
		compositeChange.add(textFileChange);
		return compositeChange;
	}

	/**
	 * Apply extraction.
	 *
	 * @param rfNamedElement the rf named element
	 * @param startPosition the start position
	 *
	 * @throws Exception If there was a problem when preparing the text change
	 */
	private void applyExtraction(RfNamedElement rfNamedElement, int startPosition) throws Exception {
		RfDefElement currentNamedElement = this.defElement;
		// Extraction only runs inside methods; for anything else, createChange still reports OK,
		// but the change has no edits.
		if (!(rfNamedElement instanceof RfMethod)) {
			return;
		}
		String category = null;
		boolean isTcm = ((RfMethod)rfNamedElement).isTCM();
		if(isTcm) {
			// A null category later becomes "@sys.any" in the declaration.
			category = ((RfMethod)rfNamedElement).getEvent();
		}
		// Walks outward to the nearest method layer. The AST of that whole method is what the
		// walker analyses, and the walk stops at null if the selection is not inside a method.
		while (currentNamedElement!=null && !(currentNamedElement instanceof RfMethodLayer)) {
			currentNamedElement = (RfDefElement)currentNamedElement.getEnclosingScope();
		}
		if (currentNamedElement == null) {
			return;
		}
		// The module AST is only available through a module definition file; any other kind of
		// file ends the extraction without edits.
		if (!(currentNamedElement.getDefFile() instanceof RfModule rfModule)) {
			return;
		}
		RfProject rfProject = currentNamedElement.getRfProject_2();
		if (rfProject == null) {
			return;
		}
		EModuleInfo emodInfo = rfProject.getModuleInfo(rfModule.getModuleReference());
		if (emodInfo == null) {
			return;
		}
		AST codeStruct = emodInfo.getModuleAST();
		if (codeStruct == null) {
			return;
		}
		AST matchDefElement = EASTUtils.getInstance().getLayerAST(codeStruct, currentNamedElement);
		if (matchDefElement == null) {
			return;
		}
		ExtractMethodWalker extractMethodWalker = new ExtractMethodWalker(startOffset,endOffset);
		extractMethodWalker.method_struct_member(matchDefElement);
		extractMethodWalker.computeInputsAndOutputs();
		RfNamedElement output = null;
		output = findUniqueElement(extractMethodWalker.getOutputCandidates(), extractMethodWalker.getInputCandidates());
		String inputs = "";
		inputs = buildInputsText(extractMethodWalker,false);
		String methodCallReplace = buildCallText(isTcm, extractMethodWalker, output, inputs);
		// The region offset is relative to the replacement text, not to the document, so it stays
		// valid only if nothing is prepended after this point. indentText has already run inside
		// buildCallText, so its prefix is already counted.
		int methodNameOffset = methodCallReplace.indexOf(methodName);
		// This replaces the selection's length starting at startOffset, not endOffset minus
		// startOffset. The two must agree, or text outside the selection is overwritten or left
		// behind.
		ReplaceEdit selectionRep = new ReplaceEdit(startOffset, selectedText.length(), methodCallReplace);
		Map<String, List<IRegion>> regionsMap = Collections.singletonMap(METHOD_NAME_KEY,
				Arrays.asList((IRegion)new Region(methodNameOffset, methodName.length())));
		// A fresh MultiTextEdit root clears edits from an earlier computation. The call
		// replacement is added before the declaration insert, and both offsets refer to the
		// unmodified document.
		textFileChange.setEdit(new MultiTextEdit());
		textFileChange.addEditRegions(selectionRep, regionsMap);
		String parameters="";
		parameters = buildInputsText(extractMethodWalker,true);
		insertMethodDeclaration(textFileChange, parameters, startPosition, output, extractMethodWalker,category,currentNamedElement);
	}

	/**
	 * Builds the call text.
	 *
	 * @param isTcm the is tcm
	 * @param extractMethodWalker the extract method walker
	 * @param output the output
	 * @param inputs the inputs
	 * @return the string
	 */
	private String buildCallText(boolean isTcm, ExtractMethodWalker extractMethodWalker, RfNamedElement output,
			String inputs) {
		String methodCallReplace;
		methodCallReplace = methodName + "(" + inputs+");"+lineSeparator;
		// The branches are exclusive. In TCM mode, extracting from a non-TCM method produces a
		// "start" call and never assigns an output, even when one was found.
		if(tcmMode && !isTcm) {
			methodCallReplace = "start "+methodCallReplace;
		} else if (output != null) {
			methodCallReplace = output.getName() + " = " + methodCallReplace;
		} else if (output == null && extractMethodWalker.selectionContainsResultAssign()
				&& extractMethodWalker.getResultType()!=null) {
			methodCallReplace = "result" + " = " + methodCallReplace;
		}
		methodCallReplace=indentText(methodCallReplace);
		return methodCallReplace;
	}

	/**
	 * Insert method declaration in the current module.
	 *
	 * @param textFileChange the text file change to which the the text change will be added
	 * @param inputs the inputs
	 * @param startPosition the start position
	 * @param output the output
	 * @param extractMethodWalker the extract method walker
	 * @param category the category
	 * @param rfDefElement the enclosing method layer
	 */
	private void insertMethodDeclaration(final DVTTextFileChange textFileChange, String inputs, int startPosition,
			RfNamedElement output, ExtractMethodWalker extractMethodWalker, String category,RfDefElement rfDefElement) {
		String startIndent =
				DVTDocumentUtils.getLineIndent(startOffset, triggerDocument);
		String tabsReplacement = TextUtils.makeIndent(editor.applyPreferences(EDTBasePlugin.getInstance()
				.getSharedPreferenceStore()),editor.getTabSize());
		StringBuilder insertTextBuilder = new StringBuilder();
		insertTextBuilder.append(lineSeparator).append(tabsReplacement).append(methodName).append("(").append(inputs)
		.append(")");
		String resultType = extractMethodWalker.getResultType();
		if (output instanceof RfVar || (extractMethodWalker.selectionContainsResultAssign() && resultType!=null)) {
			if(output instanceof RfVar){
				insertTextBuilder.append(" : ").append(getListPrefix(output));
			}else{
				insertTextBuilder.append(" : ").append(getListPrefix(rfDefElement.getNamedElement()));
			}
			String type = null;
			if (output instanceof RfVar) {
				// Prefers the declared type name and falls back to the associated type name when
				// the declared one is null.
				type = ((RfVar) output).getTypeName() == null ? ((RfVar) output).getAssociatedTypeName()
						: ((RfVar) output).getTypeName();
			}
			// When there is no output variable, this falls back to the enclosing method's result
			// type. That type is known to be non-null here, because the branch requires it when
			// output is not a variable.
			insertTextBuilder.append(type != null ? type : resultType);
		}
		// The category is written only in TCM mode, and it is also registered as a linked region,
		// so the user can edit it next to the name.
		String categoryTextOriginal = category == null ? "@sys.any" : "@" + category;
		if(this.tcmMode) {
			insertTextBuilder.append(" ").append(categoryTextOriginal);
		}
		insertTextBuilder.append(" is {").append(lineSeparator);
		insertTextBuilder.append(EQuickFixUtil.adjustIndentation(editor, selectedText, startIndent, tabsReplacement))
		.append(lineSeparator);
		if (output != null) {
			insertTextBuilder.append(tabsReplacement).append(tabsReplacement).append("return ")
			.append(output.getName()).append(";").append(lineSeparator);
		}
		insertTextBuilder.append(tabsReplacement).append("};").append(lineSeparator).append(lineSeparator);

		String declaration = insertTextBuilder.toString();
		// The name is linked only in the declaration header, which is its first occurrence; later
		// matches may lie in the copied body.
		List<IRegion> offsetRegions = new ArrayList<IRegion>(Arrays.asList(
				(IRegion)new Region(declaration.indexOf(methodName), methodName.length())));
		Map<String, List<IRegion>> regions = new HashMap<String, List<IRegion>>();
		regions.put(METHOD_NAME_KEY, offsetRegions);
		if(this.tcmMode) {
			regions.put(CATEGORY_KEY, Arrays.asList((IRegion)new Region(declaration.indexOf(categoryTextOriginal),
					categoryTextOriginal.length())));
		}
		// The declaration is inserted at the start of the line holding the enclosing definition,
		// so it lands above that definition. Its offset is below startOffset, so the two edits in
		// the MultiTextEdit do not overlap.
		textFileChange.addEditRegions(new InsertEdit(startPosition, declaration), regions);
	}

	@Override
	protected IFile[] computeFiles() throws Exception {
		Object[] affectedObjects = compositeChange.getAffectedObjects();
		IFile[] files = new IFile[affectedObjects.length];
		// A slot whose affected object is not a file stays null, so the returned array can contain
		// nulls.
		for (int n = 0; n < affectedObjects.length; n++) {
			Object affectedObj = affectedObjects[n];
			if (affectedObj instanceof IFile) {
				IFile file = (IFile)affectedObj;
				files[n] = file;
			}
		}
		return files;
	}

	/**
	 * Applies the regions to be used for linked mode, according to the text change.
	 *
	 * @param documentTarget the document on which the regions will be applied
	 * @param rfTextFileChange the text file change
	 * @throws Exception If there was a problem when preparing the regions
	 */
	protected void applyChangeRegions(IDocument documentTarget, DVTTextFileChange rfTextFileChange) throws Exception {
		List<IRegion> regions = new ArrayList<IRegion>();
		Collection<IRegion> methodRegions = rfTextFileChange.getRegionsForKey(METHOD_NAME_KEY);
		// Without method name regions, no linked mode is set up at all, including the category and
		// the exit policy.
		if (methodRegions == null || methodRegions.isEmpty()) {
			return;
		}
		regions.addAll(methodRegions);
		// -1 gives the method name regions no explicit ordering offset, while the category group
		// is ordered by its own first offset.
		positionProvider.applyRegions(regions, documentTarget, -1);
		Collection<IRegion> categoryRegions = rfTextFileChange.getRegionsForKey(CATEGORY_KEY);
		if (categoryRegions != null && !categoryRegions.isEmpty()) {
			IRegion tce = categoryRegions.iterator().next();
			positionProvider.applyRegions(categoryRegions, documentTarget, tce.getOffset());
		}
		positionProvider.insertExitPolicy(documentTarget, null);
	}

	@Override
	protected String computeDisplayString() throws Exception {
		return category;
	}

	@Override
	protected String getProposalName() {
		return "Extract to " + (tcmMode ? "TCM" : "method");
	}

	/**
	 * Builds the text change category identifier.
	 *
	 * @return the string
	 */
	protected String buildCategoryId() {
		// Based on the instance's toString, so each proposal gets its own category id.
		return "QuickAssistProposalCategory_"+this.toString();
	}

	/**
	 * Find a unique element given a set of candidates and anti-candidates.
	 *
	 * @param outputCandidates the output candidates
	 * @param inputCandidates the input candidates
	 * @return the rf named element
	 */
	private RfNamedElement findUniqueElement(Set<RfNamedElement> outputCandidates, Set<RfNamedElement> inputCandidates) {
		RfNamedElement ret = null;
		if (outputCandidates == null) {
			return null;
		}
		for (RfNamedElement outputCandidate : outputCandidates) {
			// A variable that is both read and written by the selection is passed as a parameter
			// rather than returned, so it is not eligible as the output.
			if (inputCandidates.contains(outputCandidate)) {
				continue;
			}
			if (outputCandidate instanceof RfVar) {
				if (!isRelevantVar((RfVar)outputCandidate)) {
					continue;
				}
			}
			// Returns null as soon as a second qualifying candidate appears. A method can return
			// only one value, so an ambiguous output means the call gets no assignment and the
			// body gets no "return".
			if (ret == null) {
				ret = outputCandidate;
			} else {
				return null;
			}
		}
		return ret;
	}

	/**
	 * Builds a string using the inputs detected.
	 *
	 * @param extractMethodWalker the extract method walker
	 * @param typesOfInput the types of input
	 * @return the string
	 */
	private String buildInputsText(ExtractMethodWalker extractMethodWalker,boolean typesOfInput) {
		StringBuilder arg = new StringBuilder();
		ArrayList<String> settings = new ArrayList<String>();
		Set<RfNamedElement> inputCandidates = extractMethodWalker.getInputCandidates();
		if (inputCandidates != null && !inputCandidates.isEmpty()) {
			appendCandidates(typesOfInput,false, arg, settings, inputCandidates);
		}
		settings.clear();
		Set<RfNamedElement> outputCandidates = extractMethodWalker.getOutputCandidates();
		if (outputCandidates != null && !outputCandidates.isEmpty()) {
			// A "*" type prefix is used for output parameters only when there is more than one
			// output candidate. Reference candidates always get it, and inputs never do. Only
			// candidates with no list prefix receive "*".
			appendCandidates(typesOfInput,outputCandidates.size() > 1, arg, settings, outputCandidates);
		}
		settings.clear();
		Set<RfNamedElement> refCandidates = extractMethodWalker.getRefCandidates();
		if (refCandidates != null && !refCandidates.isEmpty()) {
			appendCandidates(typesOfInput,true, arg, settings, refCandidates);
		}
		return arg.toString();
	}

	/**
	 * Append candidates.
	 *
	 * @param typesOfInput the types of input
	 * @param singleElement the single element
	 * @param elementBuilder the element builder
	 * @param currentElement the current element
	 * @param candidates the candidates
	 */
	private void appendCandidates(boolean typesOfInput,boolean singleElement, StringBuilder elementBuilder,
			ArrayList<String> currentElement, Set<RfNamedElement> candidates) {
		for (RfNamedElement candidate : candidates) {
			if (candidate instanceof RfVar) {
				RfVar var = (RfVar)candidate;
				if (!isRelevantVar(var)) {
					continue;
				}
			} else {
				// Candidates that are not variables are skipped entirely, so they never become
				// parameters, even though they were collected by the walker.
				continue;
			}
			StringBuilder item = new StringBuilder();
			item.append(candidate.getName());
			if (typesOfInput) {
				StringBuilder typeBuilder = new StringBuilder();
				String prefix = getListPrefix(candidate);
				typeBuilder.append(prefix);
				if (typeBuilder.length() == 0 && singleElement) {
					typeBuilder.append("*");
				}
				RfVar rfVar = (RfVar)candidate;
				String typeName = rfVar.isIterator() || rfVar.isIndex() || rfVar.getTypeName() == null
						? rfVar.getAssociatedFullTypeName()
								: rfVar.getTypeName();
						typeBuilder.append(typeName);
						item.append(" : ").append(typeBuilder.toString());
			}
			if (item.length() > 0) {
				currentElement.add(item.toString());
			}
		}
		// The separator is written only when something precedes it and this group adds an item.
		// This prevents a leading or doubled ", " when an earlier group is empty.
		if (elementBuilder.length() != 0 && !currentElement.isEmpty()) {
			elementBuilder.append(", ");
		}
		if (currentElement.size() == 1) {
			elementBuilder.append(currentElement.get(0));
		} else {
			elementBuilder.append(DVTStringUtil.join(currentElement.toArray(), ", "));
		}
	}

	/**
	 * Checks if is relevant var.
	 *
	 * Index and iterator variables of a loop that starts inside the extracted selection are not relevant.
	 *
	 * @param var the var
	 * @return true, if is relevant var
	 */
	private boolean isRelevantVar(RfVar var) {
		if (var.isIterator() || var.isIndex()) {
			RfDefElement firstLayer = var.getFirstLayer();
			// When the loop layer or its block cannot be resolved, the variable is kept rather
			// than dropped.
			if (firstLayer == null) {
				return true;
			}
			IRfScope enclosingScope = firstLayer.getEnclosingScope();
			if (!(enclosingScope instanceof RfActionBlockLayer)) {
				return true;
			}
			// An iterator or index variable whose loop block starts before the selection belongs
			// to the surrounding code, so it must still be passed in. Only loops opened inside the
			// selection are dropped.
			if (((RfActionBlockLayer)enclosingScope).getStartOffset() < startOffset) {
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Gets the list prefix if the rf named element is associated with some type which is a list.
	 *
	 * @param element the element
	 * @return the list prefix
	 */
	private String getListPrefix(RfNamedElement element) {
		StringBuilder sb = new StringBuilder();
		if (!(element instanceof IRfAssociatedTypeElement)) {
			return "";
		}
		IRfNamedElement assocType = ((IRfAssociatedTypeElement)element).getAssociatedType();
		if (!(assocType instanceof IRfAssociatedType)) {
			return "";
		}
		int lc = ((IRfAssociatedType)assocType).getAssociatedTypeList();
		// The list depth gives one "list of " per level; for example, 2 gives "list of list of ".
		while (lc > 0) {
			sb.append("list of ");
			lc--;
		}
		return sb.toString();
	}

	/**
	 * Indent text with the leading tabs and spaces of the selected text.
	 *
	 * @param replaceText the replace text
	 * @return the string
	 */
	private String indentText(String replaceText) {
		int selectionCol = DVTStringUtil.leadingWhitespaceCount(selectedText);
		int start_tabs =DVTStringUtil.leadingTabCount(selectedText);
		// Builds the prefix from the selection's own leading whitespace: its leading tabs first,
		// then the remaining whitespace count as spaces. For example, 1 tab followed by 4 spaces
		// gives a count of 5 and a tab count of 1, which yields "\t" plus 4 spaces. This assumes
		// the tabs come first, or the difference could be negative.
		String initialFormat = new String(new char[start_tabs]).replace("\0","\t");
		initialFormat+=new String(new char[selectionCol-start_tabs]).replace("\0"," ");
		replaceText=initialFormat+replaceText;
		return replaceText;
	}
}
