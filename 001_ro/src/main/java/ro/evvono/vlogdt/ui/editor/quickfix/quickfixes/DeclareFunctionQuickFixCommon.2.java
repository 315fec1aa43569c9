/*
 * Generates a function or task stub for an unresolved call and inserts it into the target
 * element's file. prepareChange finds the editor and runs prepareInsertion. That step chooses the
 * insert offset and locates the call's bracketed arguments. It may borrow a signature from a
 * same-named function in a child class, then derives argument declarations, call names and a
 * return type and renders them through a method template. addLinkedPositions later scans the
 * generated signature line for those types and names to build linked edit regions. It reads
 * templateText, insertOffset, typeNames and argNames, so it only works after prepareChange has
 * succeeded.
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
 * Contains common attributes to quick fixes for function, constraint,
 * externConstraint and externFunction
 *
 */
public abstract class DeclareFunctionQuickFixCommon extends DeclareFieldQuickFix {
	/**
	 * Generated argument names are this prefix plus a counter, e.g. "arg_0", "arg_1".
	 */
	private static final String ARG_PREFIX = "arg_";
	/**
	 * Used to split the generated template into lines and to rejoin the leading ones.
	 */
	private static final String LINE_SEPARATOR = System.lineSeparator();
	// indicates if function to be fixed is a task;
	private boolean isTask;
	// indicates if a same-named function of the enclosing class's children is
	// used as template
	private boolean resolveOwner;
	// end offset of the bracket pair holding the call arguments
	private int bodyEndOffset;
	/**
	 * Document offset of the generated text; every name region is this offset plus a position
	 * within the template.
	 */
	protected int insertOffset;
	/**
	 * Next number for a generated argument name; reset between the two argument passes so both
	 * produce the same names.
	 */
	private int argCounter;
	/**
	 * Regions for the return type, argument types and "description", added one by one.
	 */
	private List<IRegion> nameRegions;
	/**
	 * All occurrences of each argument name, kept per name in insertion order so each group is
	 * linked together.
	 */
	private Map<String, List<IRegion>> nameRegionsByName;
	private String templateText;
	/**
	 * Sets drop repeated types and names while keeping first-seen order.
	 */
	private Set<String> typeNames;
	private Set<String> argNames;
	/**
	 * Stays empty for tasks, so no return-type region is marked for them.
	 */
	private String returnType = "";
	/**
	 * Checked during the child-class search so a cancelled monitor stops it.
	 */
	private IProgressMonitor monitor;
	/**
	 * Set only by the child-class search; when present it supplies arguments and return type and
	 * marks the template virtual.
	 */
	private RfFunction overriddenFunction;
	/**
	 * Document offset of the first name match recorded, -1 until then; passed to addSortedRegions.
	 */
	private int firstRegionOffset = -1;
	private RfProject rfProject;

	protected DeclareFunctionQuickFixCommon(IMarker marker, ITextViewer trigger, RfNamedElement target, boolean isTask,
			boolean isProjectLvl, boolean isStatic, RfProject rfProject, IProgressMonitor monitor) {
		super(marker, trigger, target, isStatic);
		this.isTask = isTask;
		// The project-level flag is what enables the search for a template function among child
		// classes.
		this.resolveOwner = isProjectLvl;
		argCounter = 0;
		nameRegions = new ArrayList<IRegion>();
		nameRegionsByName = new LinkedHashMap<String, List<IRegion>>();
		argNames = new LinkedHashSet<String>();
		typeNames = new LinkedHashSet<String>();
		this.monitor = monitor;
		this.rfProject = rfProject;
	}

	/**
	 * 
	 * @return element qualified name
	 */
	private String getQualifiedName() {
		// For example, elementName "foo" with target full name "P" gives "P.foo()"; a null target
		// or empty prefix gives "foo()".
		String name = elementName + "()";
		if (targetElement != null) {
			String prefix = targetElement.getFullName();
			if (prefix != null && !prefix.isEmpty()) {
				name = prefix + "." + name;
			}
		}
		return name;

	}

	@Override
	public Image getImage() {
		if (isTask) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
		}
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_FUNCTION);
	}

	@Override
	public String getDisplayString() {
		if (isTask) {
			return "Declare task '" + getQualifiedName() + "'";
		}
		return "Declare function '" + getQualifiedName() + "'";
	}

	@Override
	public void initDocument(IDocument triggerDocument) throws Exception {
		// The trigger document and source editor are stored before the superclass runs; later
		// steps use them for bracket matching and indentation.
		this.triggerDocument = triggerDocument;
		this.sourceEditor = getOrInitEditor(resource);
		super.initDocument(triggerDocument);
	}

	@Override
	public void prepareChange(IDocument triggerDocument, boolean isPreview) throws Exception {
		// The editor is for the file that receives the stub; without one the method returns
		// quietly, while a failed preparation cancels with CANCEL_STATUS.
		editor = getOrInitEditor(fileResource);
		if (editor == null) {
			return;
		}
		document = triggerDocument;
		boolean success = prepareInsertion();
		if (!success) {
			throw new CoreException(Status.CANCEL_STATUS);

		}
	}

	/**
	 * Must follow prepareChange, since it reads the template text and offsets that
	 * prepareInsertion sets.
	 */
	public void addLinkedPositions() throws Exception {
		addNameRegions();

		linkedPositions = new DVTLinkedPositionProvider(this.editor, linkedModel, getGroupName(), true, textChange);

		boolean regionAdded = false;
		if (!nameRegions.isEmpty()) {
			regionAdded = true;
			for (IRegion nameRegion : nameRegions) {
				linkedPositions.addRegion(nameRegion.getOffset(), nameRegion.getLength(), document);
			}
		}

		if (!nameRegionsByName.isEmpty()) {
			regionAdded = true;
			for (Map.Entry<String, List<IRegion>> entry : nameRegionsByName.entrySet()) {
				// Each argument name's occurrences are passed as one group, together with the
				// first region offset.
				linkedPositions.addSortedRegions(entry.getValue(), document, firstRegionOffset);
			}
		}

		// The exit edit is added only when at least one region was registered.
		if (regionAdded) {
			linkedPositions.addExitEdit(document, null);
		}
	}

	private boolean prepareInsertion() throws Exception {

		// add declaration , for external function or constraint, or
		// implementation + declaration
		boolean isDeclarationOnly = false;

		// The anchor function is the defining element itself when it is a function, otherwise its
		// enclosing function, if any.
		RfFunction parentFunction = (defElement.getNamedElement() instanceof RfFunction)
				? (RfFunction) defElement.getNamedElement()
				: defElement.getNamedElement().getEnclosingScope(RfFunction.class);
		if (parentFunction != null) {
			// From inside a function but targeting a class other than that function's class, only
			// a declaration is placed at the end of the target's declaration; otherwise the stub
			// goes after the enclosing function.
			if ((targetElement instanceof RfClass) && !targetElement.equals(parentFunction.getEnclosingScope(RfClass.class))) {
				RfDefElement targetElementDef = targetElement.getDeclaration();
				if (targetElementDef == null) {
					return false;
				}
				insertOffset = targetElementDef.getEndOffset();
				isDeclarationOnly = true;
			} else {
				insertOffset = VlogQuickFixUtil.getInstance().getFunctionEndOffset(parentFunction, document);
			}
		} else {
			// Outside any function, only a declaration is placed, at the end of the target's
			// declaration.
			RfDefElement targetElementDef = targetElement.getDeclaration();
			if (targetElementDef == null) {
				return false;
			}
			insertOffset = targetElementDef.getEndOffset();

			isDeclarationOnly = true;
		}

		// A negative offset, for instance when no function end is found, aborts the fix.
		if (insertOffset < 0) {
			return false;
		}

		String body = buildBodyText(isDeclarationOnly);

		// find the '(' of the call arguments and take the end of its matching
		// pair as bodyEndOffset
		// search in partitions only (ignore commented chars)
		int offset = DVTDocumentUtils.scanForChar('(', position.getOffset(), true, 100,
				triggerDocument, "__vlog_partitioning");
		// The match for the '(' found near the call position gives bodyEndOffset, the end of the
		// argument list; with no match bodyEndOffset keeps its previous value.
		IRegion region = sourceEditor.getCharacterPairMatcher().match(triggerDocument, offset);
		if (region != null) {
			bodyEndOffset = region.getOffset() + region.getLength();
		}
		if (resolveOwner) {
			resolveTemplateFunction();
		}

		String functionName = elementName;
		IRfNamedElement parentNamedElement = defElement.getNamedElement();

		RfTypesResolver typesResolver = RfTypesResolver.forProject(parentNamedElement,
				parentNamedElement.getRfProject(), 14);

		// The argument types and the invocation names are built by separate passes. argCounter is
		// reset between them, so both passes generate the same names.
		String args = buildArgumentList(typesResolver, parentNamedElement, false);
		// Without this reset the second pass would number generated names from where the first
		// stopped, e.g. "arg_2" instead of "arg_0".
		argCounter = 0;
		String invokedArgs = buildArgumentList(typesResolver, parentNamedElement, true);
		// Tasks keep the empty return type.
		if (!isTask) {
			returnType = resolveReturnType(parentNamedElement);
		}

		// create template inserter
		VlogMethodTemplateConfig config = new VlogMethodTemplateConfig().setTemplateId("method_implementation")
				.setEditor(editor).setDocument(document).setIndex(index)
				.setParentElement((RfNamedElement) parentNamedElement)
				.setName("description").setBody(body)
				.setPrefix(DVTDocumentUtils.getLineIndent(insertOffset, document))
				.setVirtual(overriddenFunction != null).setStatic(isStatic)
				.setKind(isTask ? "task" : "function").setReturnType(returnType).setIdentifier(functionName)
				.setUnqualifiedIdentifier(functionName).setArguments(args).setArgumentNames(invokedArgs)
				.setStubComment(
						"// TODO Auto-generated " + (isTask ? "task" : "function") + " stub")
				.setEndKeyword(isTask ? "endtask" : "endfunction")
				.setInsertMode(isDeclarationOnly ? 0 : 2)
				.setOffsetMode(isDeclarationOnly ? 0 : -1)
				.setDeclarationOnly(false).setEmptyBody(false).setAnnotated(true).setPrototype(true);
		VlogMethodTemplateInserter templateInserter = new VlogMethodTemplateInserter(config);
		templateText = templateInserter.generate();

		// add edit
		RfFileDef fileDef = targetElement.getFile();
		textChange = new VlogTextFileChange(fileDef.getFileAdapter().getProjectRelativePath().toOSString(),
				(IFile) fileDef.getFileAdapter());
		textChange.setEdit(new MultiTextEdit());
		// The stub is inserted at insertOffset, not at the inherited index.
		InsertEdit insertEdit = new InsertEdit(insertOffset, templateText);
		textChange.addEdit(insertEdit);

		return true;
	}

	/**
	 * Resolve template function to initialize return type and arguments.<br>
	 * A non-private function with the same name found among the children of
	 * the enclosing class is used for retrieving type and/or arguments.
	 */
	private void resolveTemplateFunction() {
		// The search runs only when the target lies inside a class.
		RfClass rfClass = targetElement.getEnclosingScope(RfClass.class);
		if (rfClass != null) {
			overriddenFunction = findInheritedFunction(rfClass, elementName, isTask);
		}
	}

	/**
	 * Tries, in order: the overridden function's data type, the type of a variable assigned from
	 * this call, "integer" when the call sits in an if, loop, index or case expression, and
	 * otherwise "void".
	 */
	private String resolveReturnType(IRfNamedElement element) {
		DataType returnType = null;
		if (overriddenFunction != null) {
			returnType = overriddenFunction.getDataType();
			if (returnType != null) {
				return returnType.getTypeNameWithParamAssignments();
			}
		}
		// Check if we have defined a variable that is assigned this hid
		// expression
		TypeName var = VlogQuickFixUtil.getInstance().describeType((RfNamedElement) defElement.getNamedElement(),
				elementName, false);

		// we have a variable, so we return its type
		if (var != null && var.getName() != null && !var.getName().isEmpty()) {
			return var.getName();
		}

		// check for return types: expression as if/loop/index/case value =>
		// return integer
		QuickAssistIfLoopCaseHidVisitor visitor = new QuickAssistIfLoopCaseHidVisitor(position.offset,
				position.offset + position.length);
		element.visitHidObject(null, visitor);
		if (visitor.getFound()) {
			return "integer";
		}

		return "void";
	}

	/**
	 * 
	 * @param rfClass
	 * @param name
	 * @param task
	 * @return the first non-private function or task with the given name
	 *         found among the children, or null
	 */
	private RfFunction findInheritedFunction(RfClass rfClass, String name, boolean task) {

		// find immediate children
		Collection<?> children = rfClass.getChildren();
		if (children == null || children.isEmpty()) {
			return null;
		}

		for (Object child : children) {
			RfClass childClass = (RfClass) child;
			if (monitor != null && monitor.isCanceled()) {
				return null;
			}
			RfFunction function = task ? childClass.getLocalTask(name) : childClass.getLocalFunction(name);
			if (function == null) {
				function = findInheritedFunction(childClass, name, task);
			}
			if (function != null && !function.isPrivate()) {
				return function;
			}
		}

		return null;
	}

	/**
	 * Builds function or task argument list.
	 * 
	 * @param typesResolver
	 * 
	 * @param element
	 *            declaring element
	 * @param addArgNames
	 * @return argument list consisting of arguments declarations or arguments
	 *         names
	 */
	private String buildArgumentList(RfTypesResolver typesResolver, final IRfNamedElement element, boolean addArgNames) {

		// With an overridden function, its own signature is printed: typed declarations in one
		// pass, and names for a call in the other.
		if (overriddenFunction != null) {
			if (addArgNames) {
				return overriddenFunction.printArguments(typesResolver, false, null, false, false,
						MethodSignatureUseCase.METHOD_CALL, false);
			}
			return overriddenFunction.printArguments(typesResolver, true, null, false, true,
					MethodSignatureUseCase.METHOD_OVERRIDE_CODE_GENERATION, false);

		}

		// Collects the call's argument expressions inside the range from the call position to
		// bodyEndOffset.
		CollectHidAccessArgsInRegionVisitor visitor = new CollectHidAccessArgsInRegionVisitor(elementName,
				new Region(position.offset, (bodyEndOffset - position.offset)));
		element.visitHidObject(null, visitor);
		List<IHidObject> collected = visitor.getCollected();
		List<String> arguments = new ArrayList<String>();
		List<String> invArguments = new ArrayList<String>();

		for (IHidObject hidArg : collected) {
			StringBuilder argBuilder = new StringBuilder();
			// try to find arg name
			String[] argInf = describeArgument(typesResolver, hidArg, addArgNames, element,
					visitor.getParserPath());
			if (argInf == null) {
				continue;

			}
			// For example, types "int" and "integer" with names "x" and "arg_0" give "int x,
			// integer arg_0" in the declaration pass and "x, arg_0" in the name pass.
			if (!addArgNames) {
				argBuilder.append(argInf[0]).append(" ").append(argInf[1]);
				arguments.add(argBuilder.toString());
			} else {
				invArguments.add(argInf[1]);
			}
		}

		if (addArgNames) {
			return DVTStringUtil.join(invArguments.toArray(), ", ");
		}
		return DVTStringUtil.join(arguments.toArray(), ", ");
	}

	/**
	 * Resolve arg name and type
	 * 
	 * @param typesResolver
	 * 
	 * @param hidObject
	 * @param addArgNames
	 * @param element
	 * @param visitorPath
	 * @return pair [type,name], null if the input object is null
	 */
	private String[] describeArgument(RfTypesResolver typesResolver, IHidObject hidObject, boolean addArgNames,
			final IRfNamedElement element, ParserPath visitorPath) {
		// Returns [type, name]. An unresolved type becomes "integer" with a generated name.
		// Otherwise the name is that of the referenced element, unless that name is empty or the
		// element is an enum element, which gets a generated name. Both passes add to typeNames
		// and argNames.
		String[] argInf = new String[2];
		if (hidObject == null) {
			return null;
		}
		// arg name - type
		String argName = "";
		String argType = "";

		String rangeInfo = "";
		String argSuffix = "";
		TypeName type = VlogQuickFixUtil.getInstance().describeHidType(typesResolver, hidObject, element,
				visitorPath, rfProject);

		if (type == null) {
			argInf[0] = "integer";
			argInf[1] = ARG_PREFIX + argCounter++;
			return argInf;
		}

		argType = type.getName();

		if (hidObject instanceof RfHidAccessArgs) {
			// An argument-access wrapper is replaced by its parent hid so the referenced element
			// can be read.
			hidObject = ((RfHidAccessArgs) hidObject).getParentHid();
		}

		if (hidObject instanceof RfHid) {

			IRfNamedElement el = ((RfHid) hidObject).getElement();
			if (el != null && !((RfHid) hidObject).getName().isEmpty()) {
				argName = el.getName();
				if (el instanceof RfField && ((RfField) el).isEnumElement()) {
					// use a new argument as enum element names are constant
					// identifiers
					argName = ARG_PREFIX + argCounter;
					argCounter++;
				}
			} else {
				argName = ARG_PREFIX + argCounter;
				argCounter++;
			}
		} else {
			argName = ARG_PREFIX + argCounter;
			argCounter++;
		}
		argInf[1] = argName;

		argSuffix = type.getSuffix();
		rangeInfo = type.getRange();

		// compute argument name and type

		if (argSuffix != null && !argSuffix.isEmpty() && !argType.contains(argSuffix)) {
			// add argument suffix to the type
			argType += argSuffix;
		}

		typeNames.add(argType);
		argInf[0] = argType;

		// The range goes on the name, e.g. "data [7:0]", but only the declaration pass returns it;
		// the name pass keeps the plain "data" set above.
		if (rangeInfo != null && !rangeInfo.isEmpty() && !argName.contains(rangeInfo)) {
			// add range to argument name
			argName += " " + type.getRange();

		}
		argNames.add(argName);
		if (!addArgNames) {
			argInf[1] = argName;
		}

		return argInf;
	}

	protected abstract String buildBodyText(boolean isDeclarationOnly);

	@Override
	protected String getGroupName() {
		return "QuickFixCategory_" + this.toString();
	};

	/**
	 * collect name regions to be linked: return type, arg types, arg names
	 * and the description variable.
	 * 
	 * @throws CoreException
	 * 
	 */
	private void addNameRegions() throws CoreException {
		// An empty template cancels the fix.
		String[] templateLines = DVTStringUtil.split(LINE_SEPARATOR, templateText);
		if (templateLines == null || templateLines.length == 0) {
			throw new CoreException(Status.CANCEL_STATUS);
		}
		StringBuilder mainLine = new StringBuilder("");

		// Blank and doc-comment lines are kept with their separators, so positions in mainLine
		// line up with positions in the template; the loop stops after the first code line, the
		// signature.
		for (String templateLine : templateLines) {
			if (templateLine.trim().isEmpty() || templateLine.trim().startsWith("/**") || templateLine.trim().startsWith("*")
					|| templateLine.trim().startsWith("*/")) {
				mainLine.append(templateLine + LINE_SEPARATOR);
				continue;
			}
			mainLine.append(templateLine);
			break;
		}
		// create main line without comments
		if (returnType != null && !returnType.isEmpty()) {
			markNameOccurrences(mainLine.toString(), returnType);
		}

		for (String lastType : typeNames) {
			// A type equal to the return type is skipped so its occurrences are not registered
			// twice.
			if (lastType.equals(returnType)) {
				continue;
			}
			markNameOccurrences(mainLine.toString(), lastType);
		}

		for (String lastName : argNames) {
			markNameOccurrencesInMap(mainLine.toString(), lastName);
		}

		markNameOccurrences(mainLine.toString(), "description");

	}

	/**
	 * Add name positions to nameRegions list
	 * 
	 * @param line
	 * @param elementName
	 */
	private void markNameOccurrences(String line, String elementName) {
		// The name is used as a word-bounded pattern. For example, in "function int foo(int a);"
		// with insertOffset 500, "int" matches at 9 and 17, giving regions (509,3) and (517,3).
		String regex = "\\b" + elementName + "\\b";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher("");
		int prefixOffset = 0;
		int prefixLength = elementName.length();
		m.reset(line);
		while (m.find()) {
			int offset = prefixOffset + m.start();
			if (firstRegionOffset < 0) {
				firstRegionOffset = insertOffset + offset;
			}
			IRegion docVariableRegion = new Region(insertOffset + offset, prefixLength);
			nameRegions.add(docVariableRegion);
		}
	}

	/**
	 * Add name positions to nameRegionsByName map
	 * 
	 * @param line
	 * @param targetVar
	 */
	private void markNameOccurrencesInMap(String line, String targetVar) {
		String regex = "\\b" + targetVar + "\\b";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher("");
		int prefixOffset = 0;
		int prefixLength = targetVar.length();
		// A name gets a list even when it has no matches, so the map can hold empty groups.
		if (!nameRegionsByName.containsKey(targetVar)) {
			nameRegionsByName.put(targetVar, new ArrayList<IRegion>());
		}
		m.reset(line);
		while (m.find()) {
			int offset = prefixOffset + m.start();
			if (firstRegionOffset < 0) {
				firstRegionOffset = insertOffset + offset;
			}
			IRegion docVariableRegion = new Region(insertOffset + offset, prefixLength);
			nameRegionsByName.get(targetVar).add(docVariableRegion);
		}
	}

	@Override
	public IFile[] getAffectedFiles() throws Exception {
		Object[] affectedObjects = textChange.getAffectedObjects();
		// The array has one slot per affected object; entries that are not files stay null.
		IFile[] files = new IFile[affectedObjects.length];

		for (int i = 0; i < affectedObjects.length; i++) {
			Object element = affectedObjects[i];
			if (element instanceof IFile) {
				files[i] = (IFile) element;
			}
		}
		return files;
	}

}
