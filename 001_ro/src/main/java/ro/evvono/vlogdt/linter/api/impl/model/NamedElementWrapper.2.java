/*
 * Wraps one reflection-model named element and exposes it through the linter API: its name, source
 * location and text, enclosing container, flags, and sets of nested members. Each set is built by
 * a factory taken from getFactory() and is filtered by the static validators at the bottom of the
 * class. The wrapped element is fixed at construction, and every query reads it afresh, so results
 * follow the current model rather than a cached copy. Location queries throw
 * UnsupportedOperationException for predefined elements other than RfFunction. getMethodCall
 * gathers calls by visiting hid objects, and getAssignments matches the file's issue list against
 * the element's offset range.
 */
package ro.evvono.vlogdt.linter.api.impl.model;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.vlogdt.linter.api.impl.factory.APIFactory;
import ro.evvono.vlogdt.linter.api.impl.factory.IElementValidator;
import ro.evvono.vlogdt.linter.api.impl.utils.SVTBIssueDecorator;
import ro.evvono.vlogdt.linter.api.model.IActionBlock;
import ro.evvono.vlogdt.linter.api.model.IAssertion;
import ro.evvono.vlogdt.linter.api.model.IAssignment;
import ro.evvono.vlogdt.linter.api.model.IClass;
import ro.evvono.vlogdt.linter.api.model.IContainer;
import ro.evvono.vlogdt.linter.api.model.ICoverGroup;
import ro.evvono.vlogdt.linter.api.model.IField;
import ro.evvono.vlogdt.linter.api.model.IFunction;
import ro.evvono.vlogdt.linter.api.model.IInstance;
import ro.evvono.vlogdt.linter.api.model.IInterface;
import ro.evvono.vlogdt.linter.api.model.IMethodCall;
import ro.evvono.vlogdt.linter.api.model.IModule;
import ro.evvono.vlogdt.linter.api.model.IParameter;
import ro.evvono.vlogdt.linter.api.model.IPort;
import ro.evvono.vlogdt.linter.api.model.ISourceFile;
import ro.evvono.vlogdt.linter.api.model.ITask;
import ro.evvono.vlogdt.linter.api.model.IWait;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfWait;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Generic in the reflection type so that each subclass gets a typed getElement() without casting,
 * while sharing all of the queries below.
 */
public abstract class NamedElementWrapper<T extends RfNamedElement> extends AElement {

	/**
	 * Set once in the constructor and never replaced, so every query on one wrapper reads the same
	 * model element.
	 */
	private final T element;

	protected NamedElementWrapper(APIFactory factory, T element) {
		super(factory);
		this.element = element;
	}

	public T getElement() {
		return element;
	}

	public String getName() {
		return getElement().getName();
	}

	public ISourceFile getFile() {
		// Predefined functions are let through this guard, but any other predefined element has no
		// file. A null file from the model gives null here rather than an exception.
		if (isPredefined2() && !(getElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException(
					"'" + getName() + "' is predefined SystemVerilog element, file is not available!");
		}
		RfFileDef file = getElement().getFile();
		return file != null ? getFactory().getSourceFileFactory().create(file.getParserPath()) : null;
	}

	public int getStartLine() {
		if (isPredefined2() && !(getElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException(
					"'" + getName() + "' is predefined SystemVerilog element, start line is not available!");
		}
		// A missing declaration yields 0, which getSourceCode below takes to mean there is no
		// text.
		RfDefElement declaration = getElement().getDeclaration();
		return declaration != null ? declaration.getStartLine() : 0;
	}

	public int getEndLine() {
		if (isPredefined2() && !(getElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException(
					"'" + getName() + "' is predefined SystemVerilog element, end line is not available!");
		}
		RfDefElement declaration = getElement().getDeclaration();
		return declaration != null ? declaration.getEndLine() : 0;
	}

	/**
	 * Reads the file from disk on every call and joins the chosen lines with "\n". The result has
	 * no trailing newline, and Files.lines strips the original line terminators, including "\r\n".
	 */
	public String getSourceCode() throws IOException {
		// A missing declaration gives start and end 0: there is no text to read.
		if (getStartLine() < 1) {
			return "";
		}
		// Try-with-resources closes the file handle that Files.lines keeps open while the stream
		// is consumed.
		try (Stream<String> stream = Files.lines(Paths.get(getFile().getPath()))) {
			// Lines are 1-based and the range is inclusive: start 3, end 5 skips 2 lines and keeps
			// 3.
			return stream.skip(getStartLine() - 1).limit(getEndLine() - getStartLine() + 1)
					.collect(Collectors.joining("\n"));
		}
	}
	
	public IContainer getContainer() {
		return getFactory().getContainerFactory().create(getElement().getEnclosingScope());
	}
	
	/**
	 * All three location getters use this flag as their guard, together with the RfFunction
	 * exception.
	 */
	public boolean isPredefined2() {
		return getElement().isPredefined();
	}
	
	public boolean isVirtual() {
		return getElement().hasVirtualQualifier();
	}
	
	public boolean isExternal() {
		return getElement().isExtern();
	}

	/**
	 * Only the element's direct local members are taken, and predefined ones are dropped by
	 * notPredefinedValidator.
	 */
	public Set<IClass> getClasses() {
		return getFactory().getClassFactory().createFiltered(getElement().getLocalMembers(RfClass.class), notPredefinedValidator);
	}

	public Set<IModule> getModules() {
		return getFactory().getModuleFactory().createFiltered(getElement().getLocalMembers(RfModule.class), notPredefinedValidator);
	}
	
	public Set<IInterface> getInterfaces() {
		return getFactory().getInterfaceFactory().createFiltered(getElement().getLocalMembers(RfInterface.class), notPredefinedValidator);
	}
	
	public Set<IFunction> getFunctions() {
		// A predefined function is kept only when it is overridden, and only items whose
		// isFunction() holds are kept. getTasks applies the same override rule but selects by
		// isTask().
		return getFactory().getMethodFactory().createFiltered(getElement().getLocalFunctions(), predefinedOverrideValidator, functionValidator);
	}
	
	public Set<IAssertion> getAssertions() {
		return getFactory().getAssertionFactory().createFiltered(getElement().getLocalMembers(RfAssertExpect.class), notPredefinedValidator);
	}
	
	public Set<IWait> getWaits() {
		return getFactory().getWaitFactory().createFiltered(getElement().getLocalMembers(RfWait.class), notPredefinedValidator);
	}

	public Set<ICoverGroup> getCoverGroups() {
		return getFactory().getCoverGroupFactory().createFiltered(getElement().getLocalMembers(RfCovergroup.class), notPredefinedValidator);
	}

	public Set<ITask> getTasks() {
		return getFactory().getMethodFactory().createFiltered(getElement().getLocalTasks(), predefinedOverrideValidator, taskValidator);
	}
	
	public Set<IField> getFields() {
		return getFactory().getFieldFactory().createFiltered(getElement().getFields(), notPredefinedValidator);
	}

	public Set<IInstance> getInstances() {
		return getFactory().getInstanceFactory().createFiltered(getElement().getInstancesWithPrefix("", 2, 1), notPredefinedValidator);
	}
	
	public Set<IPort> getPorts() {
		return getFactory().getPortFactory().createFiltered(getElement().getPortsWithPrefix("", 2), notPredefinedValidator);
	}

	/**
	 * Unlike the set queries above, parameters and action blocks go through createAll, so
	 * predefined elements are not filtered out here.
	 */
	public Set<IParameter> getParameters() {
		return getFactory().getParameterFactory().createAll(getElement().getParametersWithPrefix("", 384, 2, 1));
	}

	public Set<IActionBlock> getActionBlocks() {
		return getFactory().getActionBlockFactory().createAll(getElement().getLocalMembers(RfActionBlock.class));
	}
	
	/**
	 * The map keeps each call in first-seen order, paired with the parser path and holder scope
	 * that the visitor held when it found the call. The factory then turns the map into API
	 * objects.
	 */
	public Set<IMethodCall> getMethodCall() {
		LinkedHashMap<MethodCall, DVTPair<ParserPath, RfDefElement>> calls = new LinkedHashMap<MethodCall, DVTPair<ParserPath, RfDefElement>>();

		getElement().visitHidObject(getReflectionProject(), new RfHidVisitor() {
			public boolean visitHid(RfHid hid) {
				// Hids that are not method calls are skipped, but the visitor still returns true,
				// as it does on every path.
				if (!hid.isMethodCall(false)) {
					return true;
				}

				// Null calls are dropped. A call equal to an earlier key keeps its first position
				// in the LinkedHashMap, but its pair is replaced by the later path and scope.
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if (methodCalls == null || methodCalls.isEmpty()) {
					return true;
				}

				// each call is paired with the visitor's current path and holder scope
				calls.putAll(methodCalls.stream().filter(value -> value != null).collect(Collectors
						.toMap(value -> value, value -> new DVTPair<ParserPath, RfDefElement>(parserPath, ((HidHolder) holder).getScope()))));

				return true;
			}

			@Override
			public boolean visit(IHidObject object) {
				// Every visited object is cast to RfHid and handled by visitHid.
				return visitHid((RfHid) object);
			}
		});
		
		// methodCallValidator drops any call whose method field is null.
		return getFactory().getMethodCallFactory().createFromMap(calls, methodCallValidator);
	}
	
	/**
	 * Collects assignment issues that lie inside this element's declaration, using its offset
	 * range and file. Any missing piece returns an empty, unmodifiable set.
	 */
	public Set<IAssignment> getAssignments() {
		int startOffset = -1, endOffset = -1;
		RfFileDef defFile = null;
		ParserPath parserPath = null;
		
		RfDefElement declaration = getElement().getDeclaration();

		if (declaration == null) {
			return Collections.emptySet();
		}
		
		startOffset = getElement().getDeclaration().getStartOffset();
		endOffset = getElement().getDeclaration().getEndOffset();

		defFile = declaration.getDefFile();
		parserPath = defFile.getParserPath();

		// For a function prototype, the range and file are moved to a non-prototype declaration.
		// If several exist, the last one in getDeclarations() order wins, because each overwrites
		// the previous one.
		if (declaration instanceof RfFunctionDef && ((RfFunctionDef)declaration).isPrototype()) {
			RfDefElement matchedElement = null;
			for (RfDefElement element : getElement().getDeclarations()) {
				if(element != null && element instanceof RfFunctionDef) {
					if(! ((RfFunctionDef)element).isPrototype()) {
						matchedElement = element;
						startOffset = element.getStartOffset();
						endOffset = element.getEndOffset();

						defFile = element.getDefFile();
						parserPath = defFile.getParserPath();
					}
				}
			}
		}
		
		// The offsets start at -1 and stay negative only if the model reports them so, which also
		// yields an empty set.
		if (startOffset < 0 || endOffset < 0 || parserPath == null) {
			return Collections.emptySet();
		}

		// Issues are stored per file, so only the list for this declaration's parser path is
		// scanned.
		Map<ParserPath, List<SVTBIssues>> svtbIssuesMap = getReflectionProject().getPreprocessingTable().getSVTBIssuesMap();
		if (svtbIssuesMap == null) {
			return Collections.emptySet();
		}

		List<SVTBIssues> list = svtbIssuesMap.get(parserPath);
		if (list == null || list.isEmpty()) {
			return Collections.emptySet();
		}

		// A LinkedHashSet keeps the order of the issue list and drops assignments that compare
		// equal.
		Set<IAssignment> assignments = new LinkedHashSet<IAssignment>();

		SVTBIssues tempIssue;
		RfNamedElement namedElement;
		int issueOffset;
		RfDefElement tempDefElement;
		int kind;
		// The range test is inclusive: with start 100 and end 200, offsets 100 and 200 pass and
		// offset 201 does not. A matching issue is also kept only when the scope at its offset
		// names this same element, so issues whose scope belongs to another element are left out.
		for (SVTBIssues svtbIssue : list) {
			kind = svtbIssue.getKind();
			// variable assignment issue kinds
			if ((kind == 33 || kind == 77) && (issueOffset = svtbIssue.getOffset()) >= startOffset && issueOffset <= endOffset) {
				tempDefElement = defFile.getScope(issueOffset, true);
				if(tempDefElement == null) {
					continue;
				}
				namedElement = tempDefElement.getNamedElement();
				if (namedElement != null && namedElement.equals(getElement())) {
					// The decorator binds the issue to this element and path before the factory
					// builds the assignment; a null result from the factory is skipped.
					tempIssue = new SVTBIssueDecorator(namedElement, svtbIssue, parserPath);
					
					IAssignment a = (IAssignment) getFactory().getAssignmentFactory().create((SVTBIssueDecorator) tempIssue); 
					if(a != null)
						assignments.add(a);
				}
			}
		}
		return assignments;
	}
	
	/**
	 * Anything that is not an RfNamedElement is rejected, as is any predefined element.
	 */
	static final IElementValidator notPredefinedValidator = o -> {
		return o instanceof RfNamedElement ? !((RfNamedElement) o).isPredefined() : false;
	};
	
	/**
	 * Objects that are not RfPredefinedFunction always pass, while predefined functions pass only
	 * when overridden.
	 */
	static final IElementValidator predefinedOverrideValidator = o -> {
		return o instanceof RfPredefinedFunction ? ((RfPredefinedFunction) o).isPredefinedOverridden() : true;
	};
	
	/**
	 * functionValidator and taskValidator split getLocalFunctions() and getLocalTasks() results by
	 * kind; non-RfFunction objects fail both.
	 */
	static final IElementValidator functionValidator = o -> {
		return o instanceof RfFunction ? ((RfFunction) o).isFunction() : false;
	};
	
	static final IElementValidator taskValidator = o -> {
		return o instanceof RfFunction ? ((RfFunction) o).isTask() : false;
	};
	
	/**
	 * Rejects any non-MethodCall object, and any call whose method field is null.
	 */
	static final IElementValidator methodCallValidator = o -> {
		if(!(o instanceof MethodCall))
			return false;

		return ((MethodCall) o).method != null;
	};
	
	// -------------------------  MISCELLANEOUS -------------------------
	
	@Override
	public String toString() {
		// Plain name only; each subclass overrides this to add a kind label in front.
		return getName();
	}

}
