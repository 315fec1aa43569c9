/*
 * Reports classes derived from a given base class whose instances are not made by a type_id create
 * call that is assigned to a field of a permitted holder class inside the build-phase method.
 * checkProperlyInstantiation drives the check. For each holder class it maps parameter fields to
 * their generic class types, collects create results pushed into queues from the build phase,
 * optionally walks functions called from the build phase, and then visits the whole class for
 * assignments of create results. A project-wide visitor then handles create calls placed outside
 * the holders. Last, each class to instantiate that was neither seen created nor already reported
 * gets a hit. The instance collections that hold properly and improperly instantiated names,
 * pushed arguments and reference-argument links are shared by all the visitors, and they are
 * cleared at the start of each run and in unregisterCache.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Subclasses run the check through checkProperlyInstantiation. The inner visitor classes read and
 * fill the result collections declared further down, so they all see one shared state per run.
 */
public abstract class AbstractProperlyInstantiationCheck extends OVMComplianceCheck
{
	/**
	 * When set, a class with no accepted creation of its own is not reported if any ancestor's
	 * full name is in properlyInstantiatedClasses.
	 */
	@CheckParameter(name = "allowBaseClassInstantiation", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "")
	private boolean pAllowBaseClassInstantiationValue;

	/**
	 * Turns on the IndirectFunctionVisitor walk from the build phase in searchForCreateCalls;
	 * reference-argument tracking is used only inside that branch.
	 */
	@CheckParameter(name = "allowIndirectCallInstantiation", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, the create call is allowed in a function called from the build phase.")
	private boolean pAllowIndirectCallInstantiationValue;

	/**
	 * Holds full class names. isContainerAllowed accepts a container whose own name or any
	 * ancestor's name is in this set, and initParameters reports names that the project cannot
	 * resolve. A null or empty set allows no extra containers.
	 */
	@CheckParameter(name = "allowInstantiationInBaseClasses", type = CheckParameterType.CSL_STRING, defaultValue = "", required = CheckParameterRequired.OPTIONAL, description = "Comma separated list of additional base classes that allow create calls.")
	private HashSet<String> pAllowInstantiationInBaseClassValue;

	/**
	 * Passed to XVMLintUtils.isActiveBlock when conditional blocks are tested, and selects the
	 * wording of the unguarded-creation hit in checkCreate.
	 */
	@CheckParameter(name = "allowInstantiationByActiveFieldChecking", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "", isVisible = false)
	protected boolean pAllowInstantiationByActiveFieldChecking;

	/**
	 * Reference arguments recorded under this flag are resolved through isValidRefArgument at the
	 * end of searchForCreateCalls, before any deferred hit is reported.
	 */
	@CheckParameter(name = "allowRefArgumentInstantiation", type = CheckParameterType.BOOLEAN, defaultValue = "false", required = CheckParameterRequired.OPTIONAL, description = "When true, a reference argument of a method may be used to assign the value of the create call, if the method call is called directly or indirectly from the build phase with the component field."
			+ "\nIMPORTANT:\nThis parameter is only enforced when the <allowIndirectCallInstantiation> is enabled as well.")
	private boolean pAllowRefArgumentInstantiation;

	/**
	 * True only while the IndirectFunctionVisitor walk of the build phase runs. checkCreate and
	 * checkField read it to treat any create reached during that walk as if it were in the build
	 * phase, and to record reference arguments.
	 */
	private boolean indirectVisitorActive;

	/**
	 * Walks a function body, and recursively each non-predefined function it calls. It collects
	 * the argument lists of create calls passed as the single argument of a predefined push_back
	 * or push_front into pushMethodsArgs. Create results stored into a queue this way are exempt
	 * from the not-assigned-to-a-class-variable hits.
	 */
	private static final class PushMethodsVisitor extends RfHidVisitor
	{
		private Set<RfHidAccessArgs> pushMethodsArgs;
		/**
		 * Shared by all the recursive visitors, so each called function is walked once; this also
		 * ends recursion on cyclic calls.
		 */
		private Set<RfFunction> visited;
		/**
		 * Class used to resolve a virtual call to the implementation seen from this class.
		 */
		private RfClass classs;

		public PushMethodsVisitor(Set<RfHidAccessArgs> pushMethodsArgs, Set<RfFunction> visited, RfClass classs)
		{
			this.pushMethodsArgs = pushMethodsArgs;
			this.visited = visited;
			this.classs = classs;
		}

		@Override
		public boolean visit(IHidObject object)
		{
			RfHid hidObject = (RfHid) object;
			// Only method calls matter here; any other node is passed over.
			if (!hidObject.isMethodCall(false)) {
				return true;
			}

			if (!(hidObject.getElement() instanceof RfPredefinedFunction)) {
				if (!(hidObject.getElement() instanceof RfFunction)) {
					return true;
				}

				RfFunction calledFunction = (RfFunction) hidObject.getElement();
				// For a virtual call, LintUtils.findInheritedFunction looks for the implementation
				// that applies to classs, so that body is walked. When it returns null, the
				// declared function is kept.
				if (calledFunction.isVirtual()) {
					RfFunction tempFunction = LintUtils.findInheritedFunction(calledFunction, hidObject, classs);
					if (tempFunction != null) {
						calledFunction = tempFunction;
					}
				}

				// A function that was already walked is not entered again.
				if (visited.contains(calledFunction)) {
					return true;
				}

				visited.add(calledFunction);
				// The nested visitor shares the same result set and visited set, so findings from
				// deeper calls land in one collection.
				PushMethodsVisitor pushMethodsVisitor = new PushMethodsVisitor(pushMethodsArgs, visited, classs);
				calledFunction.visitHidObject(null, pushMethodsVisitor);
				return true;
			}

			RfPredefinedFunction function = (RfPredefinedFunction) hidObject.getElement();

			// Past this point only predefined push_back and push_front calls are inspected.
			if (!function.getName().equals("push_back") && !function.getName().equals("push_front")) {
				return true;
			}

			List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hidObject);
			for (MethodCall call : methodCalls) {
				// A call is skipped when its raw argument map is null or its argument map has more
				// than one entry; otherwise the first raw entry is taken as the pushed value.
				if (call.argumentValuesMapRaw == null || call.argumentValuesMap.entrySet().size() > 1) {
					continue;
				}

				Entry<IRfFieldElement, IHidObject> argEntry = call.argumentValuesMapRaw.entrySet().iterator().next();
				if (argEntry == null) {
					continue;
				}

				IHidObject argValue = argEntry.getValue();
				// The pushed value must itself be an argument list, such as the parentheses of a
				// create call.
				if (!(argValue instanceof RfHidAccessArgs accessArgs)) {
					continue;
				}

				Hid parentHid = accessArgs.getParentHid();
				if (!(parentHid instanceof RfHid) || !parentHid.isMethodCall(false)) {
					continue;
				}

				String methodName = parentHid.getName();
				// Only argument lists that belong to a method named create are recorded; the
				// type_id part is not checked here.
				if (!methodName.equals("create")) {
					continue;
				}

				pushMethodsArgs.add(accessArgs);
			}
			return true;
		}

	}

	/**
	 * Location, offending call node and created class of a deferred hit. It is kept until the
	 * reference argument that received the create result can be judged.
	 */
	private record HitArguments(ParserPath parserPath, RfHid hid, RfClass clazz)
	{
	}

	protected AbstractProperlyInstantiationCheck(OVMProject oVMProject, OVMComplianceCategory category)
	{
		super(oVMProject, category);
	}

	/**
	 * Full names of classes for which a matching create assignment was found, even one that later
	 * produced a hit. A class in this map gets no final not-properly-instantiated hit.
	 */
	private Map<String, RfClass> properlyInstantiatedClasses = new HashMap<String, RfClass>();
	/**
	 * Full names of classes that already received a specific hit, so the final loop does not
	 * report them a second time.
	 */
	private Set<String> unproperlyInstantiatedClasses = new HashSet<String>();
	/**
	 * Create argument lists pushed into queues from build-phase code, filled by
	 * PushMethodsVisitor.
	 */
	private Set<RfHidAccessArgs> pushMethodsArguments = new HashSet<RfHidAccessArgs>();
	/**
	 * For each reference argument, the caller's reference arguments that were passed into it at
	 * call sites; isValidRefArgument follows these links.
	 */
	private Map<RfField, Set<RfField>> nestedRefArguments = new HashMap<RfField, Set<RfField>>();
	/**
	 * Reference arguments known to receive a field of a holder class, either directly or through a
	 * chain of links.
	 */
	private Set<RfField> validRefArguments = new HashSet<RfField>();
	/**
	 * Deferred hits for each reference argument, reported only if that argument never proves
	 * valid.
	 */
	private Map<RfField, Set<HitArguments>> refArgumentsToBeChecked = new HashMap<RfField, Set<HitArguments>>();

	@Override
	public void initParameters()
	{
		super.initParameters();
		// There is nothing to validate when no extra base classes were configured.
		if (pAllowInstantiationInBaseClassValue == null || pAllowInstantiationInBaseClassValue.isEmpty()) {
			return;
		}

		for (String baseClassName : pAllowInstantiationInBaseClassValue) {
			RfProject rfProject = project.getRfProject();
			// Without a project model no names can be resolved, so validation stops.
			if (rfProject == null) {
				return;
			}
			RfClass baseClass = rfProject.getClass(baseClassName, true);
			// An unknown name becomes a configuration error, and the loop goes on with the
			// remaining names.
			if (baseClass == null) {
				addConfigError("Class '" + baseClassName + "' not found!", true);
			}
		}
	}

	/**
	 * Main entry of the check. It returns at once for a null class list. An empty list still walks
	 * all holders and the project, which can report hits, but the final loop then reports nothing.
	 */
	protected void checkProperlyInstantiation(Collection<RfClass> classesToInstantiate, String msgToInstantiate, Set<ClassesHoldingInstances> wrapperClassesHoldingInstances, RfClass baseClass)
	{
		if (classesToInstantiate == null) {
			return;
		}

		// All per-run state is reset first, so results from an earlier call with other classes or
		// another base class do not carry into this one.
		properlyInstantiatedClasses.clear();
		unproperlyInstantiatedClasses.clear();
		pushMethodsArguments.clear();
		validRefArguments.clear();
		nestedRefArguments.clear();
		refArgumentsToBeChecked.clear();

		for (ClassesHoldingInstances wrapper : wrapperClassesHoldingInstances) {
			for (Entry<String, RfClass> entry : wrapper.getClassHoldingInstances().entrySet()) {
				RfClass classs = entry.getValue();
				// Holder classes with a virtual qualifier, or in waived files, are not searched.
				if (classs.hasVirtualQualifier() || checkPreWaivers(classs.getFile())) {
					continue;
				}

				// For each parameter field, holds the generic class its type resolves to, keyed by
				// the holder or child class where the field was found. checkCreate uses it when a
				// create goes through a field's type.
				Map<RfField, Map<RfClass, RfClass>> actualFieldTypes = new HashMap<RfField, Map<RfClass, RfClass>>();

				List<RfField> parameters = classs.getParametersWithPrefix("", 384, 2, 2);
				if (parameters != null) {
					for (RfField param : parameters) {
						RfClass fieldClassType = LintUtils.getClassOfField(param);
						// A specialized class is reduced to its generic class, so full names match
						// those used for the classes to instantiate.
						if (fieldClassType instanceof RfSpecializedClass) {
							fieldClassType = ((RfSpecializedClass) fieldClassType).getGenericClass();
						}
						actualFieldTypes.putIfAbsent(param, new HashMap<RfClass, RfClass>());
						actualFieldTypes.get(param).put(classs, fieldClassType);
					}
				}

				// Parameter fields of the classes returned by getChildren are added as well, each
				// under its child class.
				Collection<RfClass> children = classs.getChildren();
				if (children != null) {
					for (RfClass child : children) {
						List<RfField> childParameters = child.getParametersWithPrefix("", 384, 2, 2);
						if (childParameters == null) {
							continue;
						}
						for (RfField param : childParameters) {
							RfClass fieldClassType = LintUtils.getClassOfField(param);
							if (fieldClassType instanceof RfSpecializedClass) {
								fieldClassType = ((RfSpecializedClass) fieldClassType).getGenericClass();
							}
							actualFieldTypes.putIfAbsent(param, new HashMap<RfClass, RfClass>());
							actualFieldTypes.get(param).put(child, fieldClassType);
						}
					}
				}
				// Each holder is searched with its own type map, while the shared result sets
				// build up across all holders.
				searchForCreateCalls(classs, baseClass, msgToInstantiate, wrapper, actualFieldTypes);
			}
		}

		// After all holders are done, every hid in the project is visited to find create calls
		// placed in classes that are not holders.
		project.getRfProject().visitHidObject(project.getRfProject(), new OutsideScopeFunctionVisitor(wrapperClassesHoldingInstances, baseClass, msgToInstantiate));
		for (RfClass classToInstantiate : classesToInstantiate) {

			// Classes with a virtual qualifier are skipped.
			if (classToInstantiate.hasVirtualQualifier()) {
				continue;
			}
			// Lookups below use the generic class's full name, which matches how create results
			// were recorded.
			if (classToInstantiate instanceof RfSpecializedClass) {
				classToInstantiate = ((RfSpecializedClass) classToInstantiate).getGenericClass();
			}
			// A class that is waived, that already has a specific hit, or that was seen created,
			// is not reported again.
			if (checkPreWaivers(classToInstantiate.getFile()) || unproperlyInstantiatedClasses.contains(classToInstantiate.getFullName()) || properlyInstantiatedClasses.containsKey(classToInstantiate.getFullName())) {
				continue;
			}

			// With base-class instantiation allowed, the ancestor chain is scanned. For C extends
			// B extends A, where only A was created properly, the walk from C reaches A, finds it
			// in the map and breaks, so C gets no hit.
			if (pAllowBaseClassInstantiationValue) {
				boolean properlyInstantiatedParent = false;
				RfClass parentClass;
				for (parentClass = classToInstantiate.getParent(); parentClass != null; parentClass = parentClass.getParent()) {
					if (properlyInstantiatedClasses.containsKey(parentClass.getFullName())) {
						properlyInstantiatedParent = true;
						break;
					}
				}
				// parentClass is non-null only when the loop broke on a match, so both conditions
				// agree.
				if (properlyInstantiatedParent && parentClass != null) {
					continue;
				}

				addHit(classToInstantiate, msgToInstantiate + " '" + classToInstantiate.getFullName() + "' is not properly instantiated!");
			} else {
				addHit(classToInstantiate, msgToInstantiate + " '" + classToInstantiate.getFullName() + "' is not properly instantiated!");
			}
		}
	}

	/**
	 * Tells whether a type container, or any of its ancestors, is named in
	 * allowInstantiationInBaseClasses. When the direct name does not match, the parent walk treats
	 * the container as an RfClass.
	 */
	private boolean isContainerAllowed(RfNamedElement container)
	{
		if (pAllowInstantiationInBaseClassValue == null || pAllowInstantiationInBaseClassValue.isEmpty()) {
			return false;
		}

		if (pAllowInstantiationInBaseClassValue.contains(container.getFullName())) {
			return true;
		}
		for (RfClass parentClass = ((RfClass) container).getParent(); parentClass != null; parentClass = parentClass.getParent()) {
			if (pAllowInstantiationInBaseClassValue.contains(parentClass.getFullName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Searches one holder class in three passes. It first collects the create arguments that its
	 * build phase pushes into queues, then optionally walks the functions reached from the build
	 * phase, and finally visits the whole class with FunctionVisitor. The order matters:
	 * checkCreate and checkCreateArgs read pushMethodsArguments, and FunctionVisitor skips
	 * argument lists already handled by the indirect walk.
	 */
	private void searchForCreateCalls(RfClass classs, RfClass baseClass, String msgToInstantiate, ClassesHoldingInstances wrapper, Map<RfField, Map<RfClass, RfClass>> actualFieldTypes)
	{
		// Build-phase method looked up by the project's configured name, with private members
		// visible; it is null when the class has none.
		RfFunction buildPhase = classs.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		PushMethodsVisitor pushMethodsVisitor = new PushMethodsVisitor(pushMethodsArguments, new HashSet<RfFunction>(), classs);
		if (buildPhase != null) {
			buildPhase.visitHidObject(null, pushMethodsVisitor);
		}

		IndirectFunctionVisitor visitor = null;
		if (pAllowIndirectCallInstantiationValue) {
			if (buildPhase != null) {
				// The flag is set only around this walk, so checkCreate treats every create
				// reached from the build phase as if it were inside it.
				indirectVisitorActive = true;
				Set<RfFunction> visited = new HashSet<RfFunction>();
				// The build phase is marked visited first, so a call back into it is not walked
				// again.
				visited.add(buildPhase);
				visitor = new IndirectFunctionVisitor(classs, visited, baseClass, msgToInstantiate, wrapper, false, new HashSet<RfHidAccessArgs>(), actualFieldTypes);
				buildPhase.visitHidObject(null, visitor);
				indirectVisitorActive = false;
			}

			if (pAllowRefArgumentInstantiation) {
				// Deferred hits are reported only for reference arguments that no chain of call
				// sites links to a holder field.
				for (Entry<RfField, Set<HitArguments>> entry : refArgumentsToBeChecked.entrySet()) {
					if (isValidRefArgument(entry.getKey())) {
						continue;
					}
					Set<HitArguments> hitArgsSet = entry.getValue();
					for (HitArguments hitArgs : hitArgsSet) {
						addHits(hitArgs.parserPath, hitArgs.hid, msgToInstantiate + " '" + hitArgs.clazz.getFullName() + "' instance is not assigned to a class variable!");
					}
				}
				// A fresh map replaces the old one, so deferred hits from this holder are not
				// reported again for the next holder.
				refArgumentsToBeChecked = new HashMap<RfField, Set<HitArguments>>();
			}
		}

		// Argument lists already checked by the indirect walk are passed on, so FunctionVisitor
		// does not report them a second time.
		Set<RfHidAccessArgs> visitedArgs = visitor != null ? visitor.getVisitedArgs() : new HashSet<RfHidAccessArgs>();

		classs.visitHidObject(null, new FunctionVisitor(baseClass, msgToInstantiate, wrapper, visitedArgs, actualFieldTypes));
	}

	/**
	 * An argument is valid if it was seen receiving a holder field, or if any reference argument
	 * passed into it is valid; a valid result is cached. The entry is removed before recursing,
	 * which ends cycles. If a is passed into b and b into a, resolving a removes a's entry and
	 * visits b, which removes b's entry and visits a again; a then has no entry, so false comes
	 * back through both.
	 */
	private boolean isValidRefArgument(RfField argument)
	{
		if (validRefArguments.contains(argument)) {
			return true;
		}

		Set<RfField> refArgumentAssignedValues = nestedRefArguments.remove(argument);
		if (refArgumentAssignedValues == null) {
			return false;
		}

		for (RfField field : refArgumentAssignedValues) {
			if (isValidRefArgument(field)) {
				validRefArguments.add(argument);
				return true;
			}
		}
		return false;
	}

	/**
	 * Visits every hid of a holder class. It checks assignments whose right side is a create
	 * argument list and create results found in push_back or push_front arguments, and it reports
	 * bare create calls whose result is not assigned.
	 */
	private final class FunctionVisitor implements IHidVisitor<IHidObject>
	{
		private IHidHolder holder;
		private ParserPath parserPath;
		private RfClass baseClass;
		private String msgToInstantiate;
		private ClassesHoldingInstances wrapper;
		private Set<RfHidAccessArgs> visitedArgs;
		private Map<RfField, Map<RfClass, RfClass>> actualFieldTypes;

		public FunctionVisitor(RfClass baseClass, String msgToInstantiate, ClassesHoldingInstances wrapper, Set<RfHidAccessArgs> visitedArgs, Map<RfField, Map<RfClass, RfClass>> actualFieldTypes)
		{
			this.baseClass = baseClass;
			this.msgToInstantiate = msgToInstantiate;
			this.wrapper = wrapper;
			this.visitedArgs = visitedArgs;
			this.actualFieldTypes = actualFieldTypes;
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
			this.holder = holder;
		}

		@Override
		public void setParserPath(ParserPath parserPath)
		{
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hidObject)
		{
			// Nodes on waived paths are passed over.
			if (checkPreWaivers(parserPath)) {
				return true;
			}

			if (hidObject instanceof RfHidOperator) {
				RfHidOperator hidOperator = (RfHidOperator) hidObject;
				if (!hidOperator.isAssignment()) {
					return true;
				}
				// The conditional state starts out false here, so for holders with active checking
				// the enclosing blocks of the assignment are always inspected.
				boolean tempIsInConditional = false;
				if (wrapper.fCheckActive && !tempIsInConditional) {
					tempIsInConditional = checkHolderIsActive(holder);
				}

				// checkCreate validates the target, the enclosing function and the is-active
				// guard.
				checkCreate(hidOperator, parserPath, holder, baseClass, msgToInstantiate, wrapper, tempIsInConditional, visitedArgs, actualFieldTypes);

				ListContainer<IHidObject> rhValues = hidOperator.getRHValues();
				// The right-hand argument list is remembered, so when the same node is visited as
				// an RfHidAccessArgs it is not reported as unassigned.
				if (rhValues != null && !rhValues.isEmpty() && rhValues.get(0) instanceof RfHidAccessArgs) {
					visitedArgs.add((RfHidAccessArgs) rhValues.get(0));
				}
			} else if (hidObject instanceof RfHidAccessArgs) {
				RfHidAccessArgs hidAccessArgs = (RfHidAccessArgs) hidObject;
				Hid parentHid = hidAccessArgs.getParentHid();
				if (parentHid == null) {
					return true;
				}

				IRfNamedElement hidElement = parentHid.getElement();
				if (!(hidElement instanceof RfFunction)) {
					return true;
				}
				RfFunction function = (RfFunction) hidElement;
				// For a predefined push_back or push_front, the arguments are flattened without
				// implicit objects, and each assignment found inside is checked like a top-level
				// one.
				if (function.isPredefined() && (function.getName().equals("push_back") || function.getName().equals("push_front"))) {
					final var vRfHidAccessArgs = hidObject;
					HidUtils.flattenToObjects(flatObject -> {
						if (flatObject instanceof RfHidOperator) {
							RfHidOperator flatOperator = (RfHidOperator) flatObject;
							boolean flatInConditional = false;
							if (wrapper.fCheckActive && !flatInConditional) {
								flatInConditional = checkHolderIsActive(holder);
							}

							checkCreate(flatOperator, parserPath, holder, baseClass, msgToInstantiate, wrapper, flatInConditional, visitedArgs, actualFieldTypes);

							ListContainer<IHidObject> flatRhValues = flatOperator.getRHValues();
							if (flatRhValues != null && !flatRhValues.isEmpty() && flatRhValues.get(0) instanceof RfHidAccessArgs) {
								visitedArgs.add((RfHidAccessArgs) flatRhValues.get(0));
							}
						}
						return true;
					}, vRfHidAccessArgs, HidFlatteningOption.IMPLICITS_EXCLUDED);
				} else if (!visitedArgs.contains(hidAccessArgs)) {
					checkCreateArgs(parserPath, hidAccessArgs, baseClass, msgToInstantiate);
				}
			}
			return true;
		}

		@Override
		public Class<IHidObject> getType()
		{
			return IHidObject.class;
		}
	}

	/**
	 * Reports a create call whose result is not assigned. The argument list must belong to a
	 * create method whose parent is type_id, and the parent of that must name a class derived from
	 * baseClass, or a field typed by one. For C::type_id::create(...) the chain is args, then
	 * create, then type_id, then C. Lists pushed into queues from the build phase are exempt, and
	 * a reported class is marked improperly instantiated.
	 */
	public void checkCreateArgs(ParserPath parserPath, RfHidAccessArgs accessArgs, RfClass baseClass, String msgToInstantiate)
	{
		Hid parentHid = accessArgs.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return;
		}
		if (!parentHid.isMethodCall(false)) {
			return;
		}

		String methodName = parentHid.getName();
		if (!methodName.equals("create")) {
			return;
		}

		parentHid = parentHid.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return;
		}

		String typeName = parentHid.getName();
		if (!typeName.equals("type_id")) {
			return;
		}

		parentHid = parentHid.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return;
		}

		IRfNamedElement rightElement = parentHid.getElement();
		// A field in front of type_id stands for its class type.
		if (rightElement instanceof RfField) {
			rightElement = LintUtils.getClassOfField((RfField) rightElement);
		}
		if (!(rightElement instanceof RfClass)) {
			return;
		}
		// Classes not derived from baseClass are outside this check.
		if (!LintUtils.hasAncestor((RfClass) rightElement, baseClass)) {
			return;
		}

		if (pushMethodsArguments.contains(accessArgs)) {
			return;
		}

		addHits(parserPath, (RfHid) parentHid, msgToInstantiate + " '" + ((RfClass) rightElement).getFullName() + "' instance is not assigned to a class variable!");
		unproperlyInstantiatedClasses.add(((RfClass) rightElement).getFullName());
	}

	/**
	 * Validates an assignment whose right side is a type_id create call. The candidate classes are
	 * the class named before type_id (through a type alias if there is one) or the generic class
	 * of a field's type, plus every class recorded for that field in actualFieldTypes. Each
	 * candidate derived from baseClass is first marked properly instantiated. It is then checked
	 * for its target field, enclosing function and is-active guard, with a hit for each failure.
	 */
	public void checkCreate(RfHidOperator hidOperator, ParserPath parserPath, IHidHolder holder, RfClass baseClass, String msgToInstantiate, ClassesHoldingInstances wrapper, boolean isInConditional,
			Set<RfHidAccessArgs> visitedArgs, Map<RfField, Map<RfClass, RfClass>> actualFieldTypes)
	{
		ListContainer<IHidObject> right = hidOperator.getRHValues();
		if (right == null || right.isEmpty()) {
			return;
		}

		IHidObject rightHid = right.get(0);
		if (!(rightHid instanceof RfHidAccessArgs)) {
			return;
		}
		RfHidAccessArgs accessArgs = (RfHidAccessArgs) rightHid;
		// A null or empty visitedArgs skips this test; the indirect walk passes null.
		if (visitedArgs != null && !visitedArgs.isEmpty() && visitedArgs.contains(accessArgs)) {
			return;
		}

		Hid parentHid = accessArgs.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return;
		}

		String methodName = parentHid.getName();
		if (!methodName.equals("create")) {
			return;
		}

		parentHid = parentHid.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return;
		}

		String typeName = parentHid.getName();
		if (!typeName.equals("type_id")) {
			return;
		}

		parentHid = parentHid.getParentHid();
		if (!(parentHid instanceof RfHid)) {
			return;
		}

		IRfNamedElement rightElement = parentHid.getElement();

		RfClass rightType = null;
		Set<IRfNamedElement> potentialElements = new HashSet<IRfNamedElement>();

		// A type alias is replaced by its translated type when that type is a named element, so
		// the class behind the alias is the one checked.
		if (rightElement instanceof RfTypeAlias) {
			IRfNamedElement translatedType = ((RfTypeAlias) rightElement).getTranslatedType();
			if (translatedType instanceof RfNamedElement) {
				rightElement = translatedType;
			}
		}

		if (rightElement instanceof RfClass) {
			rightType = (RfClass) rightElement;
		} else if (rightElement instanceof RfField) {
			rightType = LintUtils.getClassOfField((RfField) rightElement);
			if (rightType instanceof RfSpecializedClass) {
				rightType = ((RfSpecializedClass) rightType).getGenericClass();
			}
		}

		if (rightType != null) {
			potentialElements.add(rightType);
		}

		// For a parameter field, every class recorded for it is a candidate too. A parameter T
		// that resolves to X in the holder and to Y in a child yields candidates X and Y.
		Map<RfClass, RfClass> fieldParamTypeMap = actualFieldTypes.get(rightElement);
		if (fieldParamTypeMap != null && !fieldParamTypeMap.isEmpty()) {
			for (Entry<RfClass, RfClass> entry : fieldParamTypeMap.entrySet()) {
				if (entry.getValue() != null) {
					potentialElements.add(entry.getValue());
				}
			}
		}

		for (IRfNamedElement element : potentialElements) {
			if (!LintUtils.hasAncestor((RfClass) element, baseClass)) {
				continue;
			}
			// Recorded before any location check, so the final loop of checkProperlyInstantiation
			// does not also report this class, even if hits follow below.
			properlyInstantiatedClasses.put(((RfClass) element).getFullName(), (RfClass) element);
			checkTimeout();

			IHidObject left = hidOperator.getLHValue();
			// Create results pushed into a queue skip the target-field test.
			if (!pushMethodsArguments.contains(accessArgs)) {
				HitArguments hitArgs = new HitArguments(parserPath, (RfHid) parentHid, (RfClass) element);
				// When the target is neither a holder field nor an accepted reference argument,
				// the hit is reported and the location checks are skipped for this candidate.
				if (!checkField(left, wrapper, hitArgs)) {
					addHits(parserPath, (RfHid) parentHid, msgToInstantiate + " '" + ((RfClass) element).getFullName() + "' instance is not assigned to a class variable!");
					continue;
				}

			}

			if (left instanceof RfHidAccess) {
				left = ((RfHidAccess) left).getParentHid();
			}
			// The cast relies on the left side resolving to an RfHid; whenever the field test ran
			// and passed, checkField has already confirmed this.
			RfHid leftHid = (RfHid) left;
			RfFunction enclosingMetod = ((RfHidHolder) holder).getScope().getEnclosingScope(RfFunction.class);

			// A creation outside any function, found outside the indirect walk, is reported.
			if (enclosingMetod == null && !indirectVisitorActive) {
				addHits(parserPath, leftHid, msgToInstantiate + " '" + ((RfClass) element).getFullName() + "' is instantiated outside a function!");
				unproperlyInstantiatedClasses.add(((RfClass) element).getFullName());
			} else if ((enclosingMetod != null && enclosingMetod.getName().equals(project.getBuildPhaseMethodName())) || indirectVisitorActive) {
				RfNamedElement container = ((RfNamedElement) ((RfHidHolder) holder).getScope()).getClosestTypeContainer();
				boolean containerAllowed = isContainerAllowed(container);

				if (containerAllowed || (wrapper.getClassHoldingInstances() != null && wrapper.getClassHoldingInstances().containsKey(container.getFullName()))) {
					// Holders that require active checking need an enclosing conditional
					// recognised as an is-active test. The hit wording depends on whether
					// active-field checking is allowed.
					if (wrapper.fCheckActive && !isInConditional) {
						if (pAllowInstantiationByActiveFieldChecking) {
							addHits(parserPath, leftHid, msgToInstantiate + " '" + ((RfClass) element).getFullName() + "' creation is not guarded by \"is active\" condition or \"uvm_active_passive_enum\" field!");
						} else {
							addHits(parserPath, leftHid, msgToInstantiate + " '" + ((RfClass) element).getFullName() + "' creation is not guarded by \"is active\" condition!");
						}

						unproperlyInstantiatedClasses.add(((RfClass) element).getFullName());
					}
				}
			}

			else {
				// A creation in any function other than the build phase is reported.
				addHits(parserPath, leftHid, msgToInstantiate + " '" + ((RfClass) element).getFullName() + "' is instantiated out of " + project.getBuildPhaseMethodName() + "()!");
				unproperlyInstantiatedClasses.add(((RfClass) element).getFullName());
			}
		}
	}

	/**
	 * Tells whether the assignment target is acceptable, meaning a field declared directly in a
	 * holder class. During the indirect walk with reference arguments allowed, a ref method
	 * argument is accepted for now, and its hit is deferred in refArgumentsToBeChecked.
	 */
	private boolean checkField(IHidObject left, ClassesHoldingInstances wrapper, HitArguments hitArgs)
	{
		// An access node is replaced by its parent hid, which names the element being assigned.
		if (left instanceof RfHidAccess) {
			left = ((RfHidAccess) left).getParentHid();
		}

		if (!(left instanceof RfHid)) {
			return false;
		}

		RfHid leftHid = (RfHid) left;
		IRfNamedElement leftElement = leftHid.getElement();

		if (!(leftElement instanceof RfField)) {
			return false;
		}

		RfField field = (RfField) leftElement;
		if (pAllowRefArgumentInstantiation && indirectVisitorActive && field.isArgument() && field.isRef()) {
			refArgumentsToBeChecked.putIfAbsent(field, new HashSet<HitArguments>());
			refArgumentsToBeChecked.get(field).add(hitArgs);

			return true;
		} else {
			RfNamedElement fieldScope = field.getEnclosingScope();
			if (!(fieldScope instanceof RfClass)) {
				return false;
			}
			// The declaring class's full name must be a key of the holder map; a field of any
			// other class fails.
			return wrapper.fClassHoldingInstances.containsKey(fieldScope.getFullName());
		}
	}

	/**
	 * Walks the build phase, and recursively each non-predefined function it calls, applying
	 * checkCreate to assignments met anywhere along the way. isInConditional carries down the
	 * chain, so a call made inside an is-active block counts as guarded for everything in the
	 * called function.
	 */
	private final class IndirectFunctionVisitor implements IHidVisitor<IHidObject>
	{
		private RfClass classs;
		private Set<RfFunction> visited;
		private ParserPath parserPath;
		private IHidHolder holder;
		private RfClass baseClass;
		private String msgToInstantiate;
		private ClassesHoldingInstances wrapper;
		private boolean isInConditional;
		private Set<RfHidAccessArgs> visitedArgs;
		Map<RfField, Map<RfClass, RfClass>> actualFieldTypes;

		public IndirectFunctionVisitor(RfClass classs, Set<RfFunction> visited, RfClass baseClass, String msgToInstantiate, ClassesHoldingInstances wrapper, boolean isInConditional,
				Set<RfHidAccessArgs> visitedArgs, Map<RfField, Map<RfClass, RfClass>> actualFieldTypes)
		{
			this.classs = classs;
			this.visited = visited;
			this.baseClass = baseClass;
			this.msgToInstantiate = msgToInstantiate;
			this.wrapper = wrapper;
			this.isInConditional = isInConditional;
			this.visitedArgs = visitedArgs;
			this.actualFieldTypes = actualFieldTypes;
		}

		@Override
		public void setParserPath(ParserPath parserPath)
		{
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
			this.holder = holder;
		}

		@Override
		public boolean visit(IHidObject hidObject)
		{
			if (checkPreWaivers(parserPath)) {
				return true;
			}

			if (hidObject instanceof RfHid) {
				RfHid hid = (RfHid) hidObject;
				if (!hid.isMethodCall(false)) {
					return true;
				}

				IRfNamedElement element = hid.getElement();

				if (!(element instanceof RfFunction)) {
					return true;
				}

				RfFunction function = (RfFunction) element;
				// Predefined functions have no body to walk.
				if (function.isPredefined()) {
					return true;
				}

				if (function.isVirtual()) {
					RfFunction tempFunction = LintUtils.findInheritedFunction(function, hid, classs);
					if (tempFunction != null) {
						function = tempFunction;
					}
				}
				// Reference arguments are recorded at every call, including calls to functions
				// already walked, so every call site links its values.
				if (pAllowRefArgumentInstantiation) {
					checkForRefArguments(hid, wrapper);
				}

				if (visited.contains(function)) {
					return true;
				}

				visited.add(function);

				// Once true, the guard state stays true for the callee; otherwise the call site's
				// own enclosing blocks are checked.
				boolean tempIsInConditional = isInConditional;
				if (wrapper.fCheckActive && !tempIsInConditional) {
					tempIsInConditional = checkHolderIsActive(holder);
				}

				// The child visitor shares visited and visitedArgs, so argument lists seen
				// anywhere in the walk reach FunctionVisitor.
				function.visitHidObject(null, new IndirectFunctionVisitor(classs, visited, baseClass, msgToInstantiate, wrapper, tempIsInConditional, getVisitedArgs(), actualFieldTypes));
			} else if (hidObject instanceof RfHidAccessArgs) {

				RfHidAccessArgs hidAccessArgs = (RfHidAccessArgs) hidObject;
				Hid parentHid = hidAccessArgs.getParentHid();
				if (parentHid == null) {
					return true;
				}

				IRfNamedElement hidElement = parentHid.getElement();
				if (!(hidElement instanceof RfFunction)) {
					return true;
				}
				RfFunction function = (RfFunction) hidElement;

				// Here any push_back or push_front, predefined or not, has its flattened
				// assignments checked.
				if (function.getName().equals("push_back") || function.getName().equals("push_front")) {
					final var vHidAccessArgs = hidObject;
					HidUtils.flattenToObjects(flatObject -> {
						if (flatObject instanceof RfHidOperator) {
							RfHidOperator flatOperator = (RfHidOperator) flatObject;
							boolean flatInConditional = false;
							if (wrapper.fCheckActive && !flatInConditional) {
								flatInConditional = checkHolderIsActive(holder);
							}

							checkCreate(flatOperator, parserPath, holder, baseClass, msgToInstantiate, wrapper, flatInConditional, visitedArgs, actualFieldTypes);

							ListContainer<IHidObject> flatRhValues = flatOperator.getRHValues();
							if (flatRhValues != null && !flatRhValues.isEmpty() && flatRhValues.get(0) instanceof RfHidAccessArgs) {
								visitedArgs.add((RfHidAccessArgs) flatRhValues.get(0));
							}
						}
						return true;
					}, vHidAccessArgs, HidFlatteningOption.IMPLICITS_EXCLUDED);
				}
			} else if (hidObject instanceof RfHidOperator) {
				RfHidOperator hidOperator = (RfHidOperator) hidObject;
				if (!hidOperator.isAssignment()) {
					return true;
				}

				boolean tempIsInConditional = isInConditional;
				if (wrapper.fCheckActive && !tempIsInConditional) {
					tempIsInConditional = checkHolderIsActive(holder);
				}

				// visitedArgs is passed as null, so checkCreate does not skip argument lists
				// already seen during the walk.
				checkCreate(hidOperator, parserPath, holder, baseClass, msgToInstantiate, wrapper, tempIsInConditional, null, actualFieldTypes);
				ListContainer<IHidObject> rhValues = hidOperator.getRHValues();
				if (rhValues != null && !rhValues.isEmpty() && rhValues.get(0) instanceof RfHidAccessArgs) {
					visitedArgs.add((RfHidAccessArgs) rhValues.get(0));
				}
			}

			return true;
		}

		@Override
		public Class<IHidObject> getType()
		{
			return IHidObject.class;
		}

		public Set<RfHidAccessArgs> getVisitedArgs()
		{
			return visitedArgs;
		}
	}

	/**
	 * For each call, looks at ref arguments whose passed value names a field. A value that is
	 * itself a ref argument is linked in nestedRefArguments, while a value that is a field of a
	 * holder makes the callee's argument valid at once. If the build phase calls f(m_env), with r
	 * as f's ref argument and m_env a holder field, r becomes valid. If f then calls g(r) with s
	 * as g's ref argument, s is linked to r and is valid through it.
	 */
	public void checkForRefArguments(RfHid hid, ClassesHoldingInstances wrapper)
	{
		List<MethodCall> methodCalls = MethodCallUtils.getMethodCalls(hid);
		for (MethodCall methodCall : methodCalls) {
			if (methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
				continue;
			}
			for (Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet()) {
				IRfFieldElement key = entry.getKey();
				IHidObject value = entry.getValue();
				if (!(key instanceof RfField)) {
					continue;
				}
				RfField argument = (RfField) key;
				if (!(value instanceof RfHid) || !argument.isArgument() || !argument.isRef()) {
					continue;
				}
				RfHid argumentValue = (RfHid) value;

				IRfNamedElement argumentElement = argumentValue.getElement();
				if (!(argumentElement instanceof RfField)) {
					continue;
				}
				RfField fieldValue = (RfField) argumentElement;
				if (fieldValue.isArgument() && fieldValue.isRef()) {
					nestedRefArguments.putIfAbsent(argument, new HashSet<RfField>());
					nestedRefArguments.get(argument).add(fieldValue);
				} else {
					RfNamedElement fieldScope = fieldValue.getEnclosingScope();
					if (!(fieldScope instanceof RfClass)) {
						continue;
					}
					if (wrapper.fClassHoldingInstances.containsKey(fieldScope.getFullName())) {
						validRefArguments.add(argument);
					}
				}
			}
		}
	}

	/**
	 * Walks outward from the holder's scope through the enclosing action blocks, returning true at
	 * the first conditional block that XVMLintUtils.isActiveBlock accepts. The walk stops at the
	 * first enclosing scope that is not an action block. It returns false when the holder is not
	 * an RfHidHolder or has no named scope.
	 */
	public boolean checkHolderIsActive(IHidHolder holder)
	{
		if (!(holder instanceof RfHidHolder)) {
			return false;
		}

		IRfNamedElement scope = ((RfHidHolder) holder).getScope();
		if (scope == null || !(scope instanceof RfNamedElement)) {
			return false;
		}

		while (scope != null && scope instanceof RfActionBlock) {
			if (((RfActionBlock) scope).isConditional()) {
				RfActionBlock block = (RfActionBlock) scope;
				if (XVMLintUtils.isActiveBlock(project, block, pAllowInstantiationByActiveFieldChecking)) {
					return true;
				}
			}
			scope = ((RfNamedElement) scope).getEnclosingScope();
		}

		return false;
	}

	/**
	 * Visits the whole project, handling only code whose closest type container is not one of the
	 * holder classes. It records create argument lists assigned to fields. Each type_id create of
	 * a baseClass descendant is then reported as outside a function, outside the build phase or
	 * unassigned when the container is an allowed base class, and as created outside the holders
	 * otherwise.
	 */
	private final class OutsideScopeFunctionVisitor implements IHidVisitor<IHidObject>
	{
		private IHidHolder holder;
		private ParserPath parserPath;
		private Set<ClassesHoldingInstances> wrapperClassesHoldingInstances;
		private RfClass baseClass;
		private String msgToInstantiate;
		/**
		 * Keyed by occurrence. The create check compares against the entries stored here by
		 * earlier visits of assignments.
		 */
		private Map<HidOccurrence, RfHidAccessArgs> assignedCreateArgs;

		public OutsideScopeFunctionVisitor(Set<ClassesHoldingInstances> wrapperClassesHoldingInstances, RfClass baseClass, String msgToInstantiate)
		{
			this.wrapperClassesHoldingInstances = wrapperClassesHoldingInstances;
			this.baseClass = baseClass;
			this.msgToInstantiate = msgToInstantiate;
			this.assignedCreateArgs = new HashMap<>();
		}

		@Override
		public void setHolder(IHidHolder holder)
		{
			this.holder = holder;
		}

		@Override
		public void setParserPath(ParserPath parserPath)
		{
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject hidObject)
		{
			if (checkPreWaivers(parserPath)) {
				return true;
			}
			IRfNamedElement scope = ((RfHidHolder) holder).getScope();
			if (!(scope instanceof RfNamedElement)) {
				return true;
			}
			RfNamedElement typeContainer = ((RfNamedElement) scope).getClosestTypeContainer();
			for (ClassesHoldingInstances wrapper : wrapperClassesHoldingInstances) {
				// Holder-class code returns false here; holder classes are covered by
				// FunctionVisitor.
				if (wrapper.getClassHoldingInstances().containsValue(typeContainer)) {
					return false;
				}
			}

			if (hidObject instanceof RfHidOperator) {
				RfHidOperator hidOperator = (RfHidOperator) hidObject;

				if (!hidOperator.isAssignment()) {
					return true;
				}

				ListContainer<IHidObject> rightHidObj = hidOperator.getRHValues();
				if (rightHidObj == null || rightHidObj.isEmpty()) {
					return true;
				}

				IHidObject rightHid = rightHidObj.get(0);
				if (!(rightHid instanceof RfHidAccessArgs)) {
					return true;
				}
				RfHidAccessArgs accessArgs = (RfHidAccessArgs) rightHid;

				IHidObject leftHidObj = hidOperator.getLHValue();
				if (leftHidObj instanceof RfHidAccess) {
					leftHidObj = ((RfHidAccess) leftHidObj).getParentHid();
				}
				if (!(leftHidObj instanceof RfHid)) {
					return true;
				}

				RfHid leftHid = (RfHid) leftHidObj;
				IRfNamedElement element = leftHid.getElement();

				if (!(element instanceof RfField)) {
					return true;
				}

				RfField leftElement = (RfField) element;

				// Only targets for which isField holds are recorded.
				if (leftElement.isField()) {
					assignedCreateArgs.put(accessArgs.getOccurrence(), accessArgs);
				}
			} else if (hidObject instanceof RfHidAccessArgs) {
				RfHidAccessArgs accessArgs = (RfHidAccessArgs) hidObject;
				Hid parentHid = accessArgs.getParentHid();
				if (!(parentHid instanceof RfHid)) {
					return true;
				}

				String methodName = parentHid.getName();
				if (!methodName.equals("create")) {
					return true;
				}

				parentHid = parentHid.getParentHid();
				if (!(parentHid instanceof RfHid)) {
					return true;
				}

				String typeName = parentHid.getName();
				if (!typeName.equals("type_id")) {
					return true;
				}

				parentHid = parentHid.getParentHid();
				if (!(parentHid instanceof RfHid)) {
					return true;
				}
				RfHid parentRfHid = (RfHid) parentHid;

				IRfNamedElement rightElement = parentHid.getElement();

				if (rightElement instanceof RfTypeAlias) {
					IRfNamedElement translatedType = ((RfTypeAlias) rightElement).getTranslatedType();
					if (translatedType instanceof RfNamedElement) {
						rightElement = translatedType;
					}
				}

				if (rightElement instanceof RfField) {
					rightElement = LintUtils.getClassOfField((RfField) rightElement);
					if (rightElement instanceof RfSpecializedClass) {
						rightElement = ((RfSpecializedClass) rightElement).getGenericClass();
					}
				}

				if (!(rightElement instanceof RfClass)) {
					return true;
				}

				RfClass classs = (RfClass) rightElement;
				if (!LintUtils.hasAncestor((RfClass) rightElement, baseClass)) {
					return true;
				}

				// Allowed base classes follow the same location rules as holders do in
				// checkCreate, but the assignment test uses assignedCreateArgs.
				if (typeContainer instanceof RfClass && isContainerAllowed(typeContainer)) {
					RfFunction enclosingMetod = ((RfHidHolder) holder).getScope().getEnclosingScope(RfFunction.class);
					if (enclosingMetod == null && !indirectVisitorActive) {
						addHits(parserPath, parentRfHid, msgToInstantiate + " '" + classs.getFullName() + "' is instantiated outside a function!");
						unproperlyInstantiatedClasses.add(classs.getFullName());
					} else if ((enclosingMetod != null && enclosingMetod.getName().equals(project.getBuildPhaseMethodName())) || indirectVisitorActive) {
						// Reported unless the same argument list was stored for this occurrence.
						// The class is still marked properly instantiated in either case.
						if (!assignedCreateArgs.containsKey(accessArgs.getOccurrence()) || !assignedCreateArgs.get(accessArgs.getOccurrence()).equals(accessArgs)) {
							addHits(parserPath, (RfHid) parentHid, msgToInstantiate + " '" + ((RfClass) rightElement).getFullName() + "' instance is not assigned to a class variable!");
							unproperlyInstantiatedClasses.add(((RfClass) rightElement).getFullName());
						}
						properlyInstantiatedClasses.put(classs.getFullName(), (RfClass) rightElement);
					} else {
						addHits(parserPath, parentRfHid, msgToInstantiate + " '" + classs.getFullName() + "' is instantiated out of " + project.getBuildPhaseMethodName() + "()!");
						unproperlyInstantiatedClasses.add(classs.getFullName());
					}
				} else {
					// Builds the list of holder descriptions for the message. With descriptions A,
					// B and C, the trimmed text "A, B, C" becomes "A, B or C" when no extra base
					// classes are configured. Otherwise the message reads "A, B, C or one of the
					// specified base classes!".
					StringBuilder holdingInstancesSB = new StringBuilder();
					for (ClassesHoldingInstances wrapper : wrapperClassesHoldingInstances) {
						holdingInstancesSB.append(wrapper.getMsgHoldingInstances() + ", ");
					}
					String holdingInstances = holdingInstancesSB.toString();
					holdingInstances = holdingInstances.substring(0, holdingInstances.length() - 2);
					if (pAllowInstantiationInBaseClassValue.isEmpty() && holdingInstances.contains(",")) {
						holdingInstances = holdingInstances.substring(0, holdingInstances.lastIndexOf(",")) + " or" + holdingInstances.substring(holdingInstances.lastIndexOf(",") + 1);
					}

					addHits(parserPath, parentRfHid, msgToInstantiate + " '" + ((RfClass) rightElement).getFullName() + "' is instantiated out of "
							+ holdingInstances + (pAllowInstantiationInBaseClassValue.isEmpty() ? "!" : " or one of the specified base classes!"));
					unproperlyInstantiatedClasses.add(((RfClass) rightElement).getFullName());
				}
			}
			return true;
		}

		@Override
		public Class<IHidObject> getType()
		{
			return IHidObject.class;
		}
	}

	/**
	 * Groups holder classes, keyed by full name, with the text used for them in messages and a
	 * flag saying whether their creations must sit in an is-active block. The enclosing class
	 * reads fClassHoldingInstances and fCheckActive both directly and through the getters.
	 */
	public static class ClassesHoldingInstances
	{
		private Map<String, RfClass> fClassHoldingInstances;
		private String fMsgHoldingInstances;
		private boolean fCheckActive;

		public ClassesHoldingInstances(Map<String, RfClass> classHoldingInstances, String mesageHoldingInstances, boolean checkActive)
		{
			super();
			this.fClassHoldingInstances = classHoldingInstances;
			this.fMsgHoldingInstances = mesageHoldingInstances;
			this.fCheckActive = checkActive;
		}

		public Map<String, RfClass> getClassHoldingInstances()
		{
			return fClassHoldingInstances;
		}

		public void setClassHoldingInstances(Map<String, RfClass> classHoldingInstances)
		{
			this.fClassHoldingInstances = classHoldingInstances;
		}

		public String getMsgHoldingInstances()
		{
			return fMsgHoldingInstances;
		}

		public void setMsgHoldingInstances(String msgHoldingInstances)
		{
			this.fMsgHoldingInstances = msgHoldingInstances;
		}

		public boolean isCheckActive()
		{
			return fCheckActive;
		}

		public void setCheckActive(boolean checkActive)
		{
			this.fCheckActive = checkActive;
		}
	}

	private boolean checkPreWaivers(RfFileDef fileDef)
	{
		// A null file counts as not waived.
		if (fileDef == null) {
			return false;
		}
		return checkPreWaivers(fileDef.getParserPath());
	}

	/**
	 * Waivers are looked up per path for this check.
	 */
	private boolean checkPreWaivers(ParserPath parserPath)
	{
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}

	/**
	 * Clears all collected results together with the parent's caches.
	 */
	@Override
	public void unregisterCache()
	{
		super.unregisterCache();
		properlyInstantiatedClasses.clear();
		unproperlyInstantiatedClasses.clear();
		pushMethodsArguments.clear();
		nestedRefArguments.clear();
		validRefArguments.clear();
		refArgumentsToBeChecked.clear();
	}
}
