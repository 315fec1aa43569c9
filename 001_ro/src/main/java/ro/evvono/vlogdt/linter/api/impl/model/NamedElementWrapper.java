/*
 * Wraps a reflection-model named element for the linter API, exposing its name, file, declaration
 * lines and source text, and building API wrappers for its members through the factories of the
 * shared APIFactory. Most member getters hand the element's local members to a factory's
 * createAllValid together with one or more of the static validators below, such as
 * userDefinedFilter or the function and task filters. getMethodCall walks the element's
 * hierarchical identifiers, pairing each method call with the parser path and holder scope current
 * at that point, then passes them on with resolvedCallFilter. getAssignments keeps preprocessing
 * issues of two kinds whose offset falls inside the element's declaration, preferring a
 * non-prototype definition, and whose enclosing scope is this element. Subclasses fix the concrete
 * reflection type T.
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

import ro.evvono.dvt.model.reflection.IRfNamedElement;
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

public abstract class NamedElementWrapper<T extends RfNamedElement> extends AElement {
	/**
	 * Accepts only RfNamedElement instances that are not predefined; any other object, including
	 * null, is rejected.
	 */
	final static IElementValidator userDefinedFilter = new IElementValidator() {
		@Override
		public boolean accept(Object o) {
			if (o instanceof RfNamedElement) {
				return !((RfNamedElement) o).isPredefined();
			}
			return false;
		}
	};
	/**
	 * Rejects a predefined function unless it is marked overridden, and accepts every other
	 * object, so it only narrows RfPredefinedFunction entries and is paired with functionFilter or
	 * taskFilter.
	 */
	final static IElementValidator overridePredefinedFilter = new IElementValidator() {
		@Override
		public boolean accept(Object o) {
			if (o instanceof RfPredefinedFunction) {
				return ((RfPredefinedFunction) o).isPredefinedOverridden();
			}
			return true;
		}
	};
	/**
	 * Keeps RfFunction objects whose isFunction is true; non-RfFunction objects are rejected.
	 */
	final static IElementValidator functionFilter = new IElementValidator() {
		@Override
		public boolean accept(Object o) {
			if (o instanceof RfFunction) {
				return ((RfFunction) o).isFunction();
			}
			return false;
		}
	};
	/**
	 * Counterpart of functionFilter that keeps RfFunction objects whose isTask is true.
	 */
	final static IElementValidator taskFilter = new IElementValidator() {
		@Override
		public boolean accept(Object o) {
			if (o instanceof RfFunction) {
				return ((RfFunction) o).isTask();
			}
			return false;
		}
	};

	 /**
	  * Keeps a MethodCall only when its method field is set; calls without a method, and objects
	  * of any other type, are rejected.
	  */
	 static final IElementValidator resolvedCallFilter = new IElementValidator() {
		@Override
		public boolean accept(Object o) {
			if (o instanceof MethodCall) {
				if (((MethodCall) o).method != null) {
					return true;
				}
				return false;
			}
			return false;
		}
	};
	/**
	 * Set once in the constructor; every getter reads from it.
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
		// Predefined elements other than functions have no file, so this throws; predefined
		// functions fall through to the element's own file lookup.
		if (isPredefined2() && !(getElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException(
					"'" + getName() + "' is predefined SystemVerilog element, file is not available!");
		}
		RfFileDef file = getElement().getFile();
		if (file != null) {
			return getFactory().getSourceFileFactory().create(file.getParserPath());
		}
		return null;
	}

	public int getStartLine() {
		if (isPredefined2() && !(getElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException(
					"'" + getName() + "' is predefined SystemVerilog element, start line is not available!");
		}
		RfDefElement declaration = getElement().getDeclaration();
		if (declaration != null) {
			return declaration.getStartLine();
		}
		// 0 stands for no declaration; getSourceCode treats any start below 1 as having no source.
		return 0;
	}

	public int getEndLine() {
		if (isPredefined2() && !(getElement() instanceof RfFunction)) {
			throw new UnsupportedOperationException(
					"'" + getName() + "' is predefined SystemVerilog element, end line is not available!");
		}
		RfDefElement declaration = getElement().getDeclaration();
		if (declaration != null) {
			return declaration.getEndLine();
		}
		return 0;
	}

	/**
	 * Reads the declaration lines inclusively, e.g. start 10 and end 12 skip 9 lines and keep 3;
	 * throws if getFile returns null; without a start line (0) the text is empty.
	 */
	public String getSourceCode() throws IOException {
		// getStartLine throws first for predefined non-function elements, so this guard is reached
		// only for elements that passed that check.
		if (getStartLine() < 1) {
			return "";
		}
		try (Stream<String> lines = Files.lines(Paths.get(getFile().getPath()))) {
			// Lines are rejoined with "\n" whatever the file's own line endings, and the result
			// has no trailing newline.
			return lines.skip(getStartLine() - 1L).limit(getEndLine() - getStartLine() + 1L)
					.collect(Collectors.joining("\n"));
		}
	}

	public IContainer getContainer() {
		return getFactory().getContainerFactory().create(getElement().getEnclosingScope());
	}

	/**
	 * Returns true if this element is predefined, false otherwise.
	 * 
	 * @return returns true if this element is predefined, false otherwise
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

	public Set<IClass> getClasses() {
		return getFactory().getClassFactory().createAllValid(getElement().getLocalMembers(RfClass.class), userDefinedFilter);
	}

	public Set<IModule> getModules() {
		return getFactory().getModuleFactory().createAllValid(getElement().getLocalMembers(RfModule.class), userDefinedFilter);
	}

	public Set<IInterface> getInterfaces() {
		return getFactory().getInterfaceFactory().createAllValid(getElement().getLocalMembers(RfInterface.class), userDefinedFilter);
	}

	public Set<IFunction> getFunctions() {
		// The double cast through Set<?> reinterprets the method factory's set without a runtime
		// check; functionFilter is what keeps only functions in it.
		return (Set<IFunction>) (Set<?>) getFactory().getMethodFactory().createAllValid(
				getElement().getLocalFunctions(), overridePredefinedFilter, functionFilter);
	}

	public Set<IAssertion> getAssertions() {
		return getFactory().getAssertionFactory().createAllValid(
				getElement().getLocalMembers(RfAssertExpect.class), userDefinedFilter);
	}

	public Set<IWait> getWaits() {
		return getFactory().getWaitFactory().createAllValid(getElement().getLocalMembers(RfWait.class), userDefinedFilter);
	}

	public Set<ICoverGroup> getCoverGroups() {
		return getFactory().getCoverGroupFactory().createAllValid(getElement().getLocalMembers(RfCovergroup.class), userDefinedFilter);
	}

	public Set<ITask> getTasks() {
		// Same pattern as getFunctions, with taskFilter admitting only tasks.
		return (Set<ITask>) (Set<?>) getFactory().getMethodFactory().createAllValid(
				getElement().getLocalTasks(), overridePredefinedFilter, taskFilter);
	}

	public Set<IField> getFields() {
		return getFactory().getFieldFactory().createAllValid(getElement().getFields(), userDefinedFilter);
	}

	public Set<IInstance> getInstances() {
		return getFactory().getInstanceFactory().createAllValid(getElement().getInstancesWithPrefix("", 
				2, 1), userDefinedFilter);
	}

	public Set<IPort> getPorts() {
		return getFactory().getPortFactory().createAllValid(getElement().getPortsWithPrefix("", 
				2), userDefinedFilter);
	}

	public Set<IParameter> getParameters() {
		// Unlike most getters, parameters are built with createAll and no validator, so predefined
		// ones are not filtered out here.
		return getFactory().getParameterFactory().createAll(getElement().getParametersWithPrefix("", 384, 
				2, 1));
	}

	public Set<IActionBlock> getActionBlocks() {
		// Action blocks also go through createAll with no validator.
		return getFactory().getActionBlockFactory().createAll(getElement().getLocalMembers(RfActionBlock.class));
	}

	/**
	 * Collects the method calls found in the hierarchical identifiers of this element.
	 * 
	 * @return set of method calls of this element
	 */
	public Set<IMethodCall> getMethodCall() {

		// LinkedHashMap keeps the order in which calls are first met; a call seen again keeps its
		// position but takes the later path and scope pair.
		final LinkedHashMap<MethodCall, DVTPair<ParserPath, IRfNamedElement>> pairs = new LinkedHashMap<>();

		 // Each visited object is cast to RfHid in visit below, so the traversal must only yield
		 // RfHid instances.
		 getElement().visitHidObject(getReflectionProject(), new RfHidVisitor() {

			public boolean visitMethodCalls(RfHid hid) {
				// Every branch returns true, so the traversal is never cut short; non-call
				// identifiers are simply passed over.
				if (!hid.isMethodCall(false)) {
					return true;
				}
				List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
				if (methodCalls == null || methodCalls.isEmpty()) {
					return true;
				}
				// Null calls are skipped; each call is paired with the visitor's current path and
				// holder scope.
				pairs.putAll(methodCalls.stream().filter(mc -> mc != null)
						.collect(Collectors.toMap(mc -> mc, mc -> new DVTPair<ParserPath, IRfNamedElement>(parserPath, ((HidHolder) holder).getScope()))));
				return true;
			}
			@Override
			public boolean visit(IHidObject object) {
				return visitMethodCalls((RfHid) object);
			}
			 
		 });
		 
		 // Only calls that carry a resolved method survive resolvedCallFilter.
		 return getFactory().getMethodCallFactory().createAll(pairs, resolvedCallFilter);
	}

	public Set<IAssignment> getAssignments() {
		// The -1 defaults are overwritten from the declaration before use; the check further down
		// catches declarations that report negative offsets.
		int startOff = -1, endOff = -1;
		RfFileDef defFile = null;
		ParserPath path = null;

		RfDefElement d = getElement().getDeclaration();
		if (d == null) {
			// Collections.emptySet is immutable, so callers cannot add to the result of an early
			// return.
			return Collections.emptySet();
		}

		startOff = getElement().getDeclaration().getStartOffset();
		endOff = getElement().getDeclaration().getEndOffset();
		defFile = d.getDefFile();
		path = defFile.getParserPath();

		// for a prototype declaration, use the offsets of the non-prototype definition
		if (d instanceof RfFunctionDef && ((RfFunctionDef) d).isPrototype()) {
			// The loop does not break, so when several non-prototype definitions exist, the last
			// one in getDeclarations supplies the offsets and file.
			for (RfDefElement e: getElement().getDeclarations()) {
				if (e != null && e instanceof RfFunctionDef && !((RfFunctionDef) e).isPrototype()) {
					startOff = e.getStartOffset();
					endOff = e.getEndOffset();
					defFile = e.getDefFile();
					path = defFile.getParserPath();
					d = e;
				}
			}
		}

		// Negative offsets or a missing parser path mean there is no range to match issues
		// against.
		if (startOff < 0 || endOff < 0 || path == null) return Collections.emptySet();

		// Issues come from the project's preprocessing table, keyed by the parser path of the
		// definition file chosen above.
		Map<ParserPath, List<SVTBIssues>> svtbIssuesMap = getReflectionProject().getPreprocessingTable().getSVTBIssuesMap();
		if (svtbIssuesMap == null) return Collections.emptySet();
		List<SVTBIssues> changedMembers = svtbIssuesMap.get(path);
		if (changedMembers == null || changedMembers.isEmpty()) return Collections.emptySet();

		// LinkedHashSet keeps issue order and drops assignments that compare equal.
		Set<IAssignment> assignments = new LinkedHashSet<>();
		for (SVTBIssues changedMember: changedMembers) {
			switch (changedMember.getKind()) {
			// Only issue kinds 33 and 77 reach the offset check; the default branch's continue
			// skips every other kind.
			case 33:
			case 77:
				break;
			default:
				continue;
			}
			int offset = changedMember.getOffset();
			// The range is inclusive: with offsets 100 to 250, an issue at 250 is kept and one at
			// 251 is dropped.
			if (offset >= startOff && offset <= endOff) {

				// An issue whose enclosing scope resolves to a different named element, such as a
				// nested member, fails the equality check below and is dropped.
				RfDefElement elm = defFile.getScope(offset, true);
				if (elm == null) {
					continue;
				}
				RfNamedElement memberDef = elm.getNamedElement();
				if (memberDef != null && memberDef.equals(getElement())) {
					IAssignment assignment = 
							getFactory().getAssignmentFactory().create(new SVTBIssueDecorator(memberDef, changedMember, path));
					if (assignment != null) {
						assignments.add(assignment);
					}
				}
			}
		} 

		return assignments;
	}

	@Override
	public String toString() {
		return getName();
	}

}
