/*
 * Builds a proposal that inserts a stub function or task for an unresolved call, then turns the
 * types, argument names and "description" text in the stub's header into linked editing positions.
 * prepareChange resolves the editor and calls prepareInsertion, which picks the insertion offset,
 * works out the return type and arguments, expands a method template and wraps it in a single
 * InsertEdit. createLinkedPositions must run afterwards, because it scans the stored template and
 * the type and name sets that prepareInsertion filled. One counter, argCounter, supplies the
 * generated arg_N names in both argument passes.
 */
package ro.evvono.vlogdt.ui.editor.quickfix.quickfixes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.refactor.linkedpositions.DVTLinkedPositionProvider;
import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.ui.editor.quickassist.util.QuickAssistIfLoopCaseHidVisitor;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.VlogTextFileChange;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogMethodTemplateInserter;

/**
 * Base for quick fixes that declare a missing function or task.
 */
public abstract class DeclareFunctionQuickFixCommon extends DeclareFieldQuickFix {
	
	/**
	 * Splits the expanded template into lines; a template that uses other separators is seen as a
	 * single line.
	 */
	private static final String LINE_SEPARATOR = System.lineSeparator();
	
	/**
	 * Selects task or function for the image, label, template keywords and end keyword; tasks also
	 * skip return type resolution.
	 */
	private boolean task;
	private boolean inClassScope;
	/**
	 * End offset of the matched parenthesis pair after the call name; it bounds the region
	 * searched for call arguments.
	 */
	private int argsEnd; 
	
	/**
	 * Document offset where the template is inserted; every linked region is this offset plus a
	 * match position inside the header.
	 */
	protected int insertOffset;
	/**
	 * Index of the next generated name, so the first unnamed argument becomes arg_0 and the next
	 * arg_1.
	 */
	private int argCounter;
	/**
	 * Regions for the return type, argument types and "description", each applied to the linked
	 * positions one by one.
	 */
	private List<IRegion> linkedRegions;
	
	/**
	 * Occurrences of each argument name, grouped per name in insertion order so that all
	 * occurrences of one name are applied together.
	 */
	private Map<String, List<IRegion>> namedRegions;
	private String template;
	/**
	 * Sets, so the entries added by both printArgumentList passes are kept only once.
	 */
	private Set<String> typeNames;
	private Set<String> argNames;
	private String returnType = "";
	 
	private static final String ARG_PREFIX = "arg_";
	private IProgressMonitor monitor;
	/**
	 * Same-named non-private method from a subclass of the enclosing class; when set, its
	 * signature and data type are reused and the template is marked virtual.
	 */
	private RfFunction existingFunction; 
	
	/**
	 * Document offset of the first registered occurrence, or -1 until one is found; passed to
	 * applyRegions for the named groups.
	 */
	private int firstOffset = -1;
	private RfProject project;

	/**
	 * @param isTask - symbolizes the type (function or task)
	 * @param elementInClassScope - True to reuse the signature of a same-named method
	 * found among the children of the enclosing class
	 */
	protected DeclareFunctionQuickFixCommon(IMarker marker, ITextViewer textViewer, 
			RfNamedElement expressionElement, boolean isTask, boolean elementInClassScope, 
			boolean readOnly, RfProject rfProject, IProgressMonitor monitor) {
		super(marker, textViewer, expressionElement, readOnly);
		task = isTask;
		inClassScope = elementInClassScope;
		argCounter = 0;
		linkedRegions = new ArrayList<IRegion>();
		namedRegions = new LinkedHashMap<String, List<IRegion>>();
		argNames = new LinkedHashSet<String>();
		typeNames = new LinkedHashSet<String>(); 
		this.monitor = monitor;
		this.project = rfProject;
	}
	
	/**
	 * For sourcePath "foo" this gives "foo()", or "C.foo()" when the target's full name is "C"; a
	 * null or empty full name keeps the short form.
	 */
	private String buildQualifiedName() {
		String qName = sourcePath + "()";
		 
		if (targetElement != null) {
			String containerQName = targetElement.getFullName(); 
			if (containerQName != null && ! containerQName.isEmpty()) {
				qName = containerQName + "." + qName;
			}
		}
		
		return qName;
	}

	@Override
	public Image getImage() {
		if (task) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_TASK);
		}
		
		return DVTImages.imageCache.get(DVTImages.OUTLINE_FUNCTION);
	}
	
	@Override
	public String getDisplayString() {
		if (task) {
			return "Declare task '" + buildQualifiedName() + "'";
		}
		
		return "Declare function '" + buildQualifiedName() + "'";
	}

	@Override
	public void initDocument(IDocument document) throws Exception {
		// Both values are read later by prepareInsertion to locate the call's parentheses, so this
		// must run before prepareChange.
		triggerDocument = document;
		sourceEditor = getOrInitEditor(resource);
		
		super.initDocument(document);
	}

	@Override
	public void prepareChange(IDocument document, boolean snippet) throws Exception {
		
		// With no editor nothing is prepared, so the change and template stay unset.
		editor = getOrInitEditor(fileResource);
		if (editor == null) {
			return;
		}
		
		this.document = document;
		// A missing insertion point cancels the change with CANCEL_STATUS instead of leaving an
		// empty edit.
		if (! prepareInsertion()) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
	}

	/**
	 * Build linked positions.
	 */
	public void createLinkedPositions() throws Exception {

		// Fills linkedRegions and namedRegions from the template header; regions are only
		// appended, so each call adds to the earlier ones.
		registerNamePositions();
		
		linkedPositions = new DVTLinkedPositionProvider(editor, linkedModel, getGroupName(), true, textChange);
		
		// The exit policy is only installed when at least one region was registered.
		final boolean insertTags = !linkedRegions.isEmpty() || !namedRegions.isEmpty();
		
		if (!linkedRegions.isEmpty()) {
 
			for(IRegion region : linkedRegions) {
 
				linkedPositions.applyRegion(region.getOffset(), region.getLength(), document);
			}
		}
	
		if (!namedRegions.isEmpty()) {
			for (Map.Entry<String, List<IRegion>> entry : namedRegions.entrySet()) {
				linkedPositions.applyRegions(entry.getValue(), document, firstOffset);
			}
		}
		
		if (insertTags) {
			
			linkedPositions.insertExitPolicy(document, null);
		}

		
	}

	/**
	 * Chooses where the stub goes, builds its text from the resolved arguments and return type,
	 * and stores the resulting insert edit in textChange; returns false when no offset can be
	 * found.
	 */
	private boolean prepareInsertion() throws Exception {
 		
		RfFunction enclosingFunction = null;
		if (defElement.getNamedElement() instanceof RfFunction) {
			
			enclosingFunction = (RfFunction) defElement.getNamedElement();
		} else {
			 
			enclosingFunction = defElement.getNamedElement().getEnclosingScope(RfFunction.class); 
		}
		
		
		boolean isEmbeddedFn = false;
		
		// With no enclosing function, or when the target is a class other than the one holding
		// that function, the stub goes right after the target's declaration and counts as
		// embedded; otherwise it goes after the enclosing function's declaration line.
		if (enclosingFunction == null || (targetElement instanceof RfClass  && ! targetElement.equals(enclosingFunction.getEnclosingScope(RfClass.class)))) {
			
			RfDefElement declaration = targetElement.getDeclaration();
			if (declaration == null) {
				
				return false;
			}
			
			insertOffset = declaration.getEndOffset();
			isEmbeddedFn = true;
		} else {
			insertOffset = VlogQuickFixUtil.getInstance().getFunctionDeclarationLineEnd(enclosingFunction, document);
		}
		
		if (insertOffset < 0) {
			return false;
		}

		// indentation for the inserted method
		String descriptionTag = buildInsertText(isEmbeddedFn);

		
		// Finds the '(' near the marker using the Verilog partitioning, then the editor's pair
		// matcher gives the parenthesized region whose end becomes argsEnd.
		int closeBracketPos = DVTDocumentUtils.scanForChar('(', position.getOffset(), 
				true, 100, triggerDocument, "__vlog_partitioning");
		
		IRegion nameMatch = sourceEditor.getCharacterPairMatcher().match(triggerDocument, closeBracketPos);
		if (nameMatch != null) {
			argsEnd = nameMatch.getOffset() + nameMatch.getLength();
		}
		
		
		if (inClassScope) {
			findExistingFunction();
		}
		
		String fnName = sourcePath;
		
		IRfNamedElement referenceRfElement = defElement.getNamedElement();
		
		RfTypesResolver rfResolver = RfTypesResolver.forProject(
				referenceRfElement, referenceRfElement.getRfProject(), 14);
		
		// Both calls share argCounter, so it is reset before the second call and both lists
		// use the same generated names, e.g. arg_0.
		String argsWithTypes = printArgumentList(rfResolver, referenceRfElement, false);
		// If the counter were not reset, the names-only pass would produce arg_1 where the typed
		// pass produced arg_0.
		argCounter = 0;
		String paramValues = printArgumentList(rfResolver, referenceRfElement, true);
		// Tasks keep an empty return type, so no return type regions are registered for them.
		if (! task) {
			returnType = resolveReturnType(referenceRfElement);
		}
		
		// Embedded stubs get no leading blank lines and the extra description indentation; other
		// stubs get two leading blank lines.
		VlogMethodTemplateConfig config = new VlogMethodTemplateConfig()
		.setPrefix("method_implementation")
		.setEditor(editor)
		.setDocument(document)
		.setOffset(index)
		.setContainer((RfNamedElement) referenceRfElement)
		.setHeader("description")
		.setIndentation(descriptionTag)
		.setLineText(DVTDocumentUtils.getLineIndent(insertOffset, document))
		.setVirtual(existingFunction != null)
		.setObjectStatic(this.isStatic) 
		.setKind(task ? "task" : "function")
		.setReturnType(returnType)
		.setIdentifier(fnName)
		.setUnqualifiedIdentifier(fnName)
		.setArguments(argsWithTypes)
		.setArgumentNames(paramValues)
		.setTodoComment("// TODO Auto-generated " + (task ? "task" : "function") + " stub")
		.setEndKeyword(task ? "endtask" : "endfunction")
		.setLeadingBlankLines(isEmbeddedFn ? 0 : 2)
		.setTrailingBlankLines(isEmbeddedFn ? 0 : -1)
		.setKeepEmptyLines(false)
		.setTrimLeading(false)
		.setIndentFirstLine(true)
		.setAppendSuffix(true);
		
		template = new VlogMethodTemplateInserter(config)
		.expand();
		
		// The edit targets the file that holds the target element, which is not necessarily the
		// document the marker is in.
		RfFileDef rfFile = targetElement.getFile();
		
		textChange = new VlogTextFileChange(rfFile.getFileAdapter().getProjectRelativePath().toOSString(), (IFile) rfFile.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		// Inserting at insertOffset keeps the header offsets used by addOccurrences valid for the
		// inserted text.
		InsertEdit textEdit = new InsertEdit(insertOffset, template);
		
		textChange.addEdit(textEdit);
		return true;
	}

	/**
	 * Only sets existingFunction when the target sits inside a class; otherwise it stays null.
	 */
	private void findExistingFunction() {
		RfClass rfClass = targetElement.getEnclosingScope(RfClass.class);
		
		if (rfClass != null) 
		{
			existingFunction = findFunction(rfClass, sourcePath, task);
		}
		
	}

	/**
	 * Guess the type of the function that is added.
	 * 
	 * @return the name of the type 
	 */
	private String resolveReturnType(IRfNamedElement referenceRfElement) {
		
		// Tries in order: the existing function's data type, the type inferred from the use at the
		// call site, then "integer" when the condition visitor finds the call inside the marker
		// region, else "void".
		if (existingFunction != null) {
			
			DataType type = existingFunction.getDataType();
			if (type != null) {
				return type.getTypeNameWithParamAssignments();
			}
		} 
		
		TypeName typeName = VlogQuickFixUtil.getInstance().resolveTypeNameOf((RfNamedElement) defElement.getNamedElement(), sourcePath, false);
		if (typeName != null && typeName.getName() != null && ! typeName.getName().isEmpty()) {	
			return typeName.getName();
		}
		
		QuickAssistIfLoopCaseHidVisitor conditionVisitor = new QuickAssistIfLoopCaseHidVisitor(position.offset, position.offset + position.length); 
				 
		referenceRfElement.visitHidObject(null, conditionVisitor);
		
		if (conditionVisitor.getFound()) {
			return "integer";
		}
		
		return "void";
	}

	/**
	 * Prints the arguments, either as typed declarations or as names only.
	 */
	private String printArgumentList(RfTypesResolver rfResolver, IRfNamedElement container, boolean printNamesOnly) {

		// The existing signature is printed as a call for the names list and as override code for
		// the typed list.
		if (existingFunction != null) {
			
			if (printNamesOnly) {
				return existingFunction.printArguments(rfResolver, false, null, false, false, MethodSignatureUseCase.METHOD_CALL, false);
			} else {
				return existingFunction.printArguments(rfResolver, true, null, false, true, MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION, false);
			}
		}
		
		// Collects the argument expressions of the call named sourcePath that lie between the
		// marker offset and argsEnd.
		CollectHidAccessArgsInRegionVisitor visitor = new CollectHidAccessArgsInRegionVisitor(sourcePath, new Region(position.offset, argsEnd - position.offset));

		container.visitHidObject(null, visitor);
		
		List<? extends IHidObject> nonEmptyHidsProvided = visitor.getCollected();
		
		List<String> displayText = new ArrayList<String>();
		List<String> paramText = new ArrayList<String>();
		 
		for (IHidObject hid : nonEmptyHidsProvided) {
			
			StringBuilder argBuilder = new StringBuilder();
			String[] typeAndParam = resolveArgument(rfResolver, hid, printNamesOnly, container, visitor.getParserPath());
			// Arguments that yield no type and name pair are dropped from both lists.
			if (typeAndParam == null) {
				continue;
			}
			
			if (! printNamesOnly) {
				argBuilder.append(typeAndParam[0]).append(" ")
				.append(typeAndParam[1]);
				displayText.add(argBuilder.toString());
			} else {
				paramText.add(typeAndParam[1]);
			}
			
		}
		
		// For a resolved "int a" and one unresolved argument this gives "int a, integer arg_0", or
		// "a, arg_0" in the names-only pass.
		return printNamesOnly ? DVTStringUtil.joinArray(paramText.toArray(), ", ") : DVTStringUtil.joinArray(displayText.toArray(), ", ");
	}

	/**
	 * @param printNamesOnly - true if method call is generated 
	 * @return array of [ typeName, param_name] pair 
	 */
	private String[] resolveArgument(RfTypesResolver rfResolver, IHidObject hid, boolean printNamesOnly, IRfNamedElement expressionTarget, ParserPath parserPath) {
		
		// Element 0 holds the type and element 1 the argument name; the name carries the type
		// suffix only in typed output.
		String[] ret = new String[2];
		if (hid == null) {
			return null;
		}

		String paramName = "";
		String typeName = "";

		TypeName hidType = VlogQuickFixUtil.getInstance().resolveHidTypeName(rfResolver, hid, expressionTarget, parserPath, project);
		// An unresolved type falls back to "integer" with a generated name and is not added to
		// typeNames or argNames.
		if ( hidType == null) {
			
			ret[0] = "integer"; 
			ret[1] = ARG_PREFIX + (argCounter++);
			return ret;
		}
		
		typeName = hidType.getName();
		
		
		String fieldName = null;
		
		// An argument-access hid is replaced by its parent so the name comes from the accessed
		// element.
		if (hid instanceof RfHidAccessArgs) {
			
			hid = ((RfHidAccessArgs) hid).getParentHid();
		}
		if (hid instanceof RfHid) {
			
			IRfNamedElement rfElement = ((RfHid) hid).getElement();
			// Hids without an element or with an empty name get a generated name instead.
			if (rfElement == null || ((RfHid) hid).getName().isEmpty()) {
				
				fieldName = ARG_PREFIX + argCounter;
				argCounter++;
			} else {
				fieldName = rfElement.getName();
				// enum elements get a generated argument name
				if (rfElement instanceof RfField && ((RfField) rfElement).isEnumElement()) {
					
					fieldName = ARG_PREFIX + argCounter;
					argCounter++;
				}
			}
		} else {
			
			fieldName = ARG_PREFIX + argCounter;
			argCounter++;
		}
		
		ret[1] = fieldName;

		// The range is appended unless the type already contains it, so "logic" with "[7:0]"
		// becomes "logic[7:0]".
		String typeSuffix = hidType.getRange();
		if (typeSuffix != null && (! typeSuffix.isEmpty()) && (! typeName.contains(typeSuffix))) {
			typeName += typeSuffix;
		}
		
		typeNames.add(typeName);
		ret[0] = typeName;
		
		 
		
 		// A suffix is appended after a space unless the name already contains it, so "a" with
 		// suffix "s" becomes "a s".
 		if (hidType.getSuffix() != null && (! hidType.getSuffix().isEmpty()) && (! fieldName.contains(hidType.getSuffix()))) {
			fieldName += " " + hidType.getSuffix(); 
		}
 		
		argNames.add(fieldName);
		
		// Names-only output keeps the name set before the suffix was added, so call arguments stay
		// bare.
		if (! printNamesOnly) {
			ret[1] = fieldName;
		}
		 
		return ret;
	}

	/**
	 * Returns the position category.
	 */
	@Override
	protected String getGroupName() {
		// toString makes the category distinct for each proposal instance.
		return "QuickFixCategory_" + toString();
	}
	
	/**
	 * Prepares additional linked positions used for editing.
	 */
	private void registerNamePositions() throws CoreException {
		
		// The header is the leading blank and comment lines plus the first other line, which is
		// the signature line; an empty split cancels.
		String[] lines = DVTStringUtil.splitLiteral(LINE_SEPARATOR, template);
		if (lines == null || lines.length == 0) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		
		StringBuilder tmpHeader = new StringBuilder("");
		for (String line : lines) {
			
			if (!line.trim().isEmpty() && !line.trim().startsWith("/**") && ! line.trim().startsWith("*") && ! line.trim().startsWith("*/")) {
				
				// header finished 
				tmpHeader.append(line);
				break;
				
			} else {
				
				tmpHeader.append(line + LINE_SEPARATOR);
			}
		}
		
		// The return type is registered first and then skipped among the argument types, so its
		// occurrences are not added twice.
		if (returnType != null && !returnType.isEmpty()) {
			addOccurrences(tmpHeader.toString(), returnType);
		}
		
		for (String type : typeNames) {
			if (type.equals(returnType)) {
				continue;
			}
			
			addOccurrences(tmpHeader.toString(), type);
		}
		
		for (String name : argNames) {
			addNamedOccurrences(tmpHeader.toString(), name);
		}
		
		addOccurrences(tmpHeader.toString(), "description");  
	}

	private void addOccurrences(String header, String identifier) {
		
		 
		// Matches the identifier literally as a whole word, so "a" does not match inside "arg_0".
		Matcher m = Pattern.compile("\\b" + Pattern.quote(identifier) + "\\b").matcher("");
		
		int nStart = 0;
		int identifierLength = identifier.length();
		
		m.reset(header);
		while (m.find()) {
			
			int matchStart = m.start(); 
			 
			nStart = insertOffset + matchStart;
			 
			if (firstOffset < 0) {
				firstOffset = nStart;
			}
			
			Region region = new Region(nStart, identifierLength);
			
			linkedRegions.add(region);
 
		}
	}
	
	private void addNamedOccurrences(String header, String identifier) {
		 
		Matcher m = Pattern.compile("\\b" + Pattern.quote(identifier) + "\\b").matcher("");
		
		int nStart = 0;
		int identifierLength = identifier.length();
		
		// An argument name gets an empty group even when it has no match in the header.
		if (! namedRegions.containsKey(identifier)) {
			namedRegions.put(identifier, new ArrayList<IRegion>());
		}
		m.reset(header);
		while (m.find()) {
			
			int matchStart = m.start(); 
			 
			nStart = insertOffset + matchStart;
			 
			if (firstOffset < 0) {
				firstOffset = nStart;
			}
			
			Region region = new Region(nStart, identifierLength);
			
			namedRegions.get(identifier).add(region);
		}
		
	}
	
 
	/**
	 * Returns an array of the same length as the affected objects, with null in each slot whose
	 * object is not an IFile.
	 */
	@Override
	public IFile[] getAffectedFiles() throws Exception {
		
		final Object[] affectedFiles = textChange.getAffectedObjects();
		
		final IFile[] ret = new IFile[affectedFiles.length];
		
		for (int i = 0; i < affectedFiles.length;i++) {
			
			final Object obj = affectedFiles[i];
			
			if (obj instanceof IFile) {
				
				ret[i] = (IFile) obj;
			}

		}
		
		return ret;
	}

	/**
	 * Build the insertText value (subclass specific text)
	 */
	protected abstract String buildInsertText(boolean isInClassScope); 

	/**
	 * Searches depth first through the subclasses and returns the first non-private local task or
	 * function of that name; a private match stops the search below that child, and cancellation
	 * returns null.
	 */
	private RfFunction findFunction(RfClass rfClass, String name, boolean isTask) {
		Collection<RfClass> children = rfClass.getChildren();
		
		if (children != null && !children.isEmpty()) {
			
			for (RfClass child : children) {
				
				if (monitor != null && monitor.isCanceled()) {
					return null;
				}
				
				RfFunction function = isTask ? child.getLocalTask(name) : child.getLocalFunction(name);
				if (function == null) {
					
					// search the child's own children as well
					function = findFunction(child, name, isTask);
				}
				if (function != null) {
					
					if (! function.isPrivate()) {
						return function;
					}
				}
			}
			
		}
		
		return null;
	}
	
	
}
