/*
 * Reports fields of container classes whose component types are not assigned from a
 * `T::type_id::create(...)` call inside the project's build-phase method. runCheck pairs container
 * categories (tests, envs, agents) with component categories, and checkComponents hands each
 * container to checkContainedFields. That method first walks the build method with
 * PushMethodsVisitor to record create calls passed to push_back/push_front in the shared
 * createCalls set. It then walks the build method with FunctionVisitor, and optionally
 * AssignmentVisitor, to gather the fields seen as created, and reports each remaining field. The
 * boolean parameters widen what counts as a creation, and onElement() switches on extra reports
 * for creations outside an accepted conditional block.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.XVMLintUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Check component creation in build phase.
 */
@CheckVersion("3.1")
@CheckID("XVM51")
@CheckName("XVM51")
@CheckLabel (labels = {
	RuleLabel.FACTORY_CREATE,
	RuleLabel.COMPONENT,
	RuleLabel.BUILD_PHASE,
	RuleLabel.VERIFICATION
})
@CheckTitle("Create components in the build phase")
@CheckDescription("All VC components such as driver, monitor, sequencer, agent, env, etc. must be created using the create call inside the build phase method."
		+ "\n\nRelated checks: ARAD, ARAI, ARMI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM60."
		+ "\n\nExample:"
		+ "\nclass xbus_master_agent extends xvm_agent;"
		+ "\n  xbus_master_driver driver;"
		+ "\n  xbus_master_sequencer sequencer;"
		+ "\n  xbus_master_monitor monitor;"
		+ "\n  ..."
		+ "\n  function void build_phase();"
		+ "\n    super.build_phase();"
		+ "\n    monitor = xbus_master_monitor::type_id::create(\"monitor\", this);"
		+ "\n    if(get_is_active() == XVM_ACTIVE) begin // or if(is_active ==..."
		+ "\n      sequencer = xbus_master_sequencer::type_id::create(\"sequencer\", this);"
		+ "\n      driver = xbus_master_driver::type_id::create(\"driver\", this);"
		+ "\n    end"
		+ "\n    ..."
		+ "\n  endfunction : build_phase"
		+ "\nendclass"
		+ "\n\nImplementation details:"
		+ "\n0) First it checks that you have at least a component in each category."
		+ "\nFor each \"uvm container\" (e.g. agent, skips virtual components):"
		+ "\nFor each field that can be \"uvm contained\" (e.g. driver can be contained in agent) (excluding inheritance, skips fields of virtual type):"
		+ "\n1) Checks that there is at least one create() call inside the build phase. The create() call is \"field_type::type_id::create()\". Other types that inherit from field_type may be used."
		+ "\n2) Checks that this call is assigned to the field.")
@CheckReapplyDisable
@CheckParameterOverride(name = "testbenchClassNamePattern",isVisible = true)
public class CheckOVM51 extends AbstractNamePatternParametersCheck{
	
	// Argument accesses of create calls found as the single argument of push_back/push_front,
	// filled by PushMethodsVisitor and read by checkArgumentCreate. It accumulates across every
	// container checked in a run and is emptied only in unregisterCache, so entries from one
	// class's build method stay visible while later classes are checked.
	protected Set<RfHidAccessArgs> createCalls = new HashSet<>();
	
	// When false, FunctionVisitor.visitHid returns before following user-defined calls, so only
	// assignments, push calls and $cast calls written directly in the build method can mark a
	// field as created.
	@CheckParameter(
			description = "When true, the create call is allowed in a function called from the build phase.",
			name = "allowIndirectCallInstantiation",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false")
	private boolean allowIndirectCallInstantiation;
	
	// Gates the branch in visitHid that sends $cast calls to checkCastArguments; when false, a
	// $cast falls through and is treated like any other call.
	@CheckParameter(
			description = "When true, casting the result of the create() call is accepted: $cast(m_comp, create_component(...)).",
			name = "allowCastOnComponent",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false")
	private boolean allowCastOnComponent;
	
	// Enables the extra AssignmentVisitor pass after each function walk, which drops from the
	// pending set any field assigned from a field already marked as created.
	@CheckParameter(
			description = "When true, a local variable may be used to hold the value of the create call and subsequently assign it to the field.",
			name = "allowTempVariableAssigning",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false")
	private boolean allowTempVariableAssigning;
	
	// Read only inside visitHid after the early return on allowIndirectCallInstantiation, which is
	// why it has no effect unless that flag is also set.
	@CheckParameter(
			description = "When true, a reference argument of a method may be used to assign the value of the create call, if the method call is called directly or indirectly from the build phase with the component field."
					+ "\nIMPORTANT:"
					+ "\nThis parameter is only enforced when the <allowIndirectCallInstantiation> is enabled as well.",
			name = "allowRefArgumentInstantiation",
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL,
			defaultValue = "false")
	private boolean allowRefArgumentInstantiation;
	
	// Passed unchanged to XVMLintUtils.isActiveBlock when isInConditional decides whether an
	// enclosing conditional block counts; it is hidden from the parameter list shown to users.
	@CheckParameter(
			description = "",
			name = "allowInstantiationByActiveFieldChecking", 
			type = CheckParameterType.BOOLEAN,
			required = CheckParameterRequired.OPTIONAL, 
			defaultValue = "false",
			isVisible = false)
	protected boolean allowInstantiationByActiveFieldChecking;

	/**
	 * -------------------------------------------------------------------------
	 * Constructor
	 * -------------------------------------------------------------------------
	 */
	public CheckOVM51(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	/**
	 * -------------------------------------------------------------------------
	 * Main method
	 * -------------------------------------------------------------------------
	 */
	@Override
	public void runCheck() {
		// Test classes selected by the inherited name-pattern helper; they act as the checked
		// category inside project.testClasses and as the container category for environments.
		Map<String, RfClass> tests = getClassesByParam("testbenchClassNamePattern");
		
		// check that each test has at least one component (env, agent, driver, etc) in each category
		checkComponents(project.testClasses, tests, project.envClass, "testbench");
		checkComponents(tests, project.environmentClasses, project.envClass, "env");
		checkComponents(project.environmentClasses, project.agentClasses, project.agentClass, "agent");
		// Agent classes appear on both sides here, so an agent that holds another agent as a field
		// is checked as well.
		checkComponents(project.agentClasses, project.agentClasses, project.agentClass, "agent");
		// Monitors are checked in two container categories, once inside environments and once
		// inside agents.
		checkComponents(project.environmentClasses, project.monitorClasses, project.monitorClass, "monitor");
		checkComponents(project.agentClasses, project.monitorClasses, project.monitorClass, "monitor");
		checkComponents(project.agentClasses, project.sequencerClasses, project.sequencerClass, "sequencer");
		checkComponents(project.agentClasses, project.driverClasses, project.driverClass, "driver");
	}

	/**
	 * Checks each "containerClass" if it contains fields from "checkedClasses" and if it does, then they are checked for
	 * creation.
	 * 
	 * @param containerClasses Classes that are "scanned" for fields that exist in "checkedClasses".
	 * @param checkedClasses Classes for which we look into each of the containerClasses.
	 * @param baseClass Base class for the checked classes. The data type in the create call has to be baseClass or extend baseClass.
	 * @param categoryName Used to append to the "base class was not found" message.
	 */
	protected void checkComponents(Map<String, RfClass> containerClasses, Map<String, RfClass> checkedClasses, RfClass baseClass, String categoryName) {
		// A missing category map ends the pairing silently, with no hit.
		if (containerClasses == null || checkedClasses == null) {
			return;
		}
		
		// Without a base class no created type can be matched, so a single hit with no source
		// location is raised and no container of this category is examined.
		if (baseClass == null) {
			addMacroHit((VlogMacroInfo)null, "No "+categoryName+" base class was found.");
			return;
		}
		
		//check all classes
		for (RfClass containerClazz : containerClasses.values()) {
			checkContainedFields(containerClazz, checkedClasses, baseClass);
		}
		
	}
	
	/**
	 * Checks that all fields that are in "checkedClasses" are instantiated inside build_phase call.
	 * 
	 * @param containerClass Contains "uvm" fields (e.g. driver fields are contained in agent).
	 * @param checkedClasses Classes to look and check fields for.
	 * @param baseClass Base class for the checkedClasses. The data type in the create call has to be baseClass or extend baseClass.
	 */
	private void checkContainedFields(RfClass containerClass, Map<String, RfClass> checkedClasses,
			RfClass baseClass) {
		// Virtual containers are skipped entirely, including their build methods.
		if(containerClass.hasVirtualQualifier()) return;

		// The empty prefix asks for fields of any name. The double cast through List<?> is an
		// unchecked conversion of the returned element type to RfField.
		List<RfField> myFields = (List<RfField>) (List<?>) containerClass.getFieldsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		// Returning here also skips the timeout check and the build-method lookup for classes with
		// nothing to verify.
		if ((myFields == null) || myFields.isEmpty()) return;
		
		checkTimeout();
		
		// The method name comes from the project, so the build phase may have a different name per
		// project. When it is absent, every qualifying field is reported in the loop below.
		RfFunction fuBuild = containerClass.getFunctionWithPrefix(project.getBuildPhaseMethodName(), 1, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
		if(fuBuild != null) {
			// This must run before collectCreatedFields, because checkArgumentCreate credits a
			// push_back/push_front field only when its create call is already in createCalls. Each
			// container gets a fresh visited-method set, but createCalls is shared.
			fuBuild.visitHidObject(null, new PushMethodsVisitor(this.createCalls, new HashSet<RfFunction>(), containerClass));
		}
		
		Set<RfField> fields = new HashSet<RfField>();
		for (RfField field : myFields) {
			// The field's declared type is resolved to a class. Fields whose class is unresolved,
			// or whose full name is not a key of checkedClasses, are not components of this
			// category.
			RfClass fieldClass = LintUtils.resolveFieldClass(field, RfTypesResolver.forProject(containerClass, containerClass.getRfProject(), 6));
			if (fieldClass == null || checkedClasses.containsKey(fieldClass.getFullName()) == false) continue;
			
			// skip virtual fields
			if (fieldClass.hasVirtualQualifier() == true) continue;
			
			// With no build method, each qualifying field is reported at once. A field with a null
			// data type is neither reported nor queued, since the queue is only used when a build
			// method exists.
			if ((fuBuild == null) && (field.getDataType() != null)) {
				addHit(field, ("'" + field.getDataType().getTypeNameWithParamAssignments() + "' is not created using create() inside the " + project.getBuildPhaseMethodName() + "() method!"));
				continue;
			}
			fields.add(field);
		}
		
		// check to see if all contained fields are created inside build_phase()
		if (fuBuild != null) {
			// No field of this category is present, so the build method is not walked at all.
			if (fields.isEmpty()) return;
			
			// AssignmentVisitor may remove entries from fields during this call, and the loop
			// below iterates the reduced set. Fields removed that way are therefore never
			// reported.
			Set<RfField> createdFields = collectCreatedFields(fuBuild, baseClass, fields, new HashSet<RfFunction>(), containerClass);
			// verify that all the fields are created
			for(RfField field :fields) {
				// Example: an agent declares driver and monitor fields, and its build method only
				// has `monitor = mon_t::type_id::create("monitor", this);`. Only monitor ends up
				// in createdFields, so the driver field gets the hit.
				if(!createdFields.contains(field)) {
					addHit(field, "'" + field.getDataType().getTypeNameWithParamAssignments() + "' is not created using create() inside the " + project.getBuildPhaseMethodName() + "() method!");
				}
			}
		}
	}
	
	// Walks one function and returns the fields it creates. The result is empty when the function
	// is null or is not directly enclosed by a class. The fields set is the pending set and may
	// shrink when temporary assignments are allowed.
	private Set<RfField> collectCreatedFields(RfFunction function, RfClass baseClass, Set<RfField> fields, Set<RfFunction> visitedFunctions, RfClass rootClass) {
		Set<RfField> createdFields = new HashSet<>();
		if(function == null) {
			return createdFields;
		}
		
		IRfNamedElement scope = function.getEnclosingScope();
		// The enclosing class becomes FunctionVisitor's contextClass, which is used to resolve
		// overrides of virtual calls.
		if(!(scope instanceof RfClass)) {
			return createdFields;
		}
		
		// Adding the function first means a call that leads back into it is stopped by the visited
		// check in visitHid, unless ref-argument mode re-enters functions that have ref arguments.
		visitedFunctions.add(function); // prevent cycling
		// The top-level visit starts outside any conditional and with an empty ref-argument map.
		// contextClass is the class that encloses the function, while rootClass stays the
		// container being checked.
		function.visitHidObject(project.getRfProject(), new FunctionVisitor(createdFields, visitedFunctions, fields, new HashMap<RfField, Set<RfField>>(), (RfClass)scope, baseClass, false, rootClass));
		
		// fields assigned from a created temporary variable are no longer checked
		if(this.allowTempVariableAssigning) {
			// The second pass runs only after createdFields is complete for this function, so an
			// assignment can refer to a temporary that is created later in the body.
			function.visitHidObject(project.getRfProject(), new AssignmentVisitor(fields, createdFields));
		}
		
		return createdFields;
	}
	
	// A single instance walks one function body. Each followed call gets a new instance that
	// shares createdFields, visitedFunctions, pendingFields and refArgSources, so whatever a
	// callee finds is visible to its caller. holder and parserPath receive the traversal's current
	// context, which is used to test conditional scopes, look up scopes and place hits.
	private final class FunctionVisitor implements IHidVisitor<IHidObject> {
		private Set<RfField> createdFields;
		private Set<RfFunction> visitedFunctions;
		private Set<RfField> pendingFields;
		/**
		 * Maps each ref formal argument to every actual field passed for it across all nested
		 * visits. A formal that gets created then credits those caller fields.
		 */
		private Map<RfField, Set<RfField>> refArgSources;
		
		private RfClass contextClass;
		private RfClass baseClass;
		private IHidHolder holder;
		private ParserPath parserPath;
		/**
		 * True when some enclosing call site already lies in an accepted conditional block. Nested
		 * creations then skip the conditional-placement report.
		 */
		private boolean inConditional;
		/**
		 * The container being checked, used by findCreateAccess for type resolution. It stays the
		 * same in nested visits even when contextClass refers to another class.
		 */
		private RfClass ownerClass;
		
		/**
		 * @param createdFields the list of fields that are found to be created
		 * @param visitedFunctions the list of functions visited
		 * @param refArgSources the fields passed to each reference argument
		 */
		public FunctionVisitor(Set<RfField> createdFields, Set<RfFunction> visitedFunctions, Set<RfField> pendingFields, Map<RfField, Set<RfField>> refArgSources, RfClass contextClass, RfClass baseClass, boolean inConditional, RfClass ownerClass) {
			this.createdFields = createdFields;
			this.pendingFields = pendingFields;
			this.visitedFunctions = visitedFunctions;
			this.refArgSources = refArgSources;
			this.contextClass = contextClass;
			this.baseClass = baseClass;
			this.inConditional = inConditional;
			this.ownerClass = ownerClass;
		}
		
		@Override
		public void setHolder(IHidHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// Operators are tested for create assignments and hids for calls. Every path returns
			// true, so the traversal always continues.
			if(obj instanceof RfHidOperator) {
				return visitOperator((RfHidOperator) obj);
			}
			
			if(obj instanceof RfHid) {
				return visitHid((RfHid) obj);
			}
			
			return true;
		}

		private boolean visitOperator(RfHidOperator operator) {
			// Only blocking assignments (`=`) are considered, so a nonblocking `<=` never counts
			// as a creation.
			if(!operator.isBlockingAssignment()) {
				return true;
			}
			
			// resolve field
			RfField field = resolveLhField(operator);
			if(field == null) {
				return true;
			}
			
			// resolve create call
			RfHidAccess createArgs = findCreateAccess(field, operator, this.ownerClass);
			if(createArgs == null) {
				return true;
			}
			
			// mark field as created
			createdFields.add(field);
			// The placement report applies only when onElement() returns true and no enclosing
			// call site was already in an accepted conditional block.
			if(!CheckOVM51.this.onElement() || this.inConditional) {
				return true;
			}
			
			// already in a proper conditional block
			if(isInConditional(this.holder)) {
				return true;
			}
			
			// The hit is placed on the create call's line, so it cannot be reported without an
			// occurrence.
			HidOccurrence occurrence = createArgs.getOccurrence();
			if(occurrence == null) {
				return true;
			}
			
			if(field.getDataType() == null) {
				return true;
			}
			
			addHit(parserPath, occurrence.getLine(), "'"+field.getName()+"' of type '"+field.getDataType().getTypeNameWithParamAssignments()+"' is not created in a proper conditional code!", null);
			
			return true;
		}

		private boolean visitHid(RfHid hid) {
			// Only hids that resolve to a function are of interest here. Field and variable
			// references fall through.
			IRfNamedElement element = hid.getElement();
			if(!(element instanceof RfFunction)) {
				return true;
			}
			RfFunction function = (RfFunction) element;
			
			// Check if new element has been added to an array
			if(function.getName().equals("push_back") || function.getName().equals("push_front")) {
				// make sure this is a predefined function
				if(!(function instanceof RfPredefinedFunction)) {
					return true;
				}
				
				HidAccess access = hid.getAccesses().get(0);
				if(!(access instanceof RfHidAccessArgs)) {
					return true;
				}
				RfHidAccessArgs args = (RfHidAccessArgs) access;
				
				Hid parent = args.getParentHid();
				if(parent == null) {
					return true;
				}
				
				HidAccess parentAccess = parent.getParentAccess();
				if(!(parentAccess instanceof RfHidAccess)) {
					return true;
				}
				
				parent = parentAccess.getParentHid();
				if(!(parent instanceof RfHid)) {
					return true;
				}
				element = ((RfHid) parent).getElement();
				if(!(element instanceof RfField)) {
					return true;
				}
				RfField field = (RfField) element;
				
				// The array field is credited only if checkArgumentCreate matches a create call
				// that PushMethodsVisitor has also recorded.
				return checkArgumentCreate(args, field);
			}
			
			// check if it is a $cast
			if(CheckOVM51.this.allowCastOnComponent && function.getName().equals("$cast")) {
				// get the arguments from access
				Object obj = hid.getAccesses().get(0);
				if(!(obj instanceof RfHidAccessArgs)) {
					return true;
				}
				RfHidAccessArgs args = (RfHidAccessArgs) obj;
				
				return checkCastArguments(args);
			}
			
			// if allow indirect call, must check what actually happens inside the method call
			if(!CheckOVM51.this.allowIndirectCallInstantiation || function.isPredefined()) {
				return true;
			}
			
			// For a virtual call, the override that applies from contextClass is walked instead.
			// The declared function is kept when no override is found.
			if (function.isVirtual()) {
				// Locate the correct function definition if this is a virtual function !
				RfFunction inhFunc = LintUtils.findInheritedFunction(function, hid, this.contextClass);
				// The above function could return null !
				if (inhFunc != null) {
					function = inhFunc;
				}
			}
			
			// In ref-argument mode, a function with a ref argument is walked again for every call,
			// so each call can bind different actual fields. Recursion is then limited by the
			// refArgSources check below.
			if(!CheckOVM51.this.allowRefArgumentInstantiation || !hasRefArgument(function)) {
				if(visitedFunctions.contains(function)) {
					return true;
				}
			}
			
			// mark the function as visited
			visitedFunctions.add(function);
			
			// check if we are in a conditional expression
			boolean inConditional = this.inConditional;
			// Once a call site is inside an accepted conditional block, the flag stays true for
			// every deeper call.
			if(CheckOVM51.this.onElement() && !inConditional) {
				inConditional = isInConditional(this.holder);
			}
			
			// check if we are passing a field as ref argument
			if(CheckOVM51.this.allowRefArgumentInstantiation) {
				// Each call's formal-to-actual map is scanned. Only ref formal arguments whose
				// actual value is a plain field reference are recorded.
				for(MethodCall methodCall : MethodCallUtils.getMethodCalls(hid)) {
					if(methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMapRaw.isEmpty()) {
						continue;
					}
					
					for(Map.Entry<?, ?> entry : methodCall.argumentValuesMapRaw.entrySet()) {
						IRfFieldElement key = (IRfFieldElement) entry.getKey();
						IHidObject value = (IHidObject) entry.getValue();
						if(!(key instanceof RfField) || !(value instanceof RfHid)) {
							continue;
						}
						
						RfField leftField = (RfField) key;
						RfHid rightHid = (RfHid) value;
						if(!leftField.isArgument() || !leftField.isRef()) {
							continue;
						}
						
						element = rightHid.getElement();
						if(!(element instanceof RfField)) {
							continue;
						}
						
						if(!this.refArgSources.containsKey(leftField)) {
							this.refArgSources.put(leftField, new HashSet<RfField>());
						}
						
						RfField rightField = (RfField) element;
						// This actual field was already bound to this formal, so the whole call is
						// skipped without walking the callee. That stops a function from passing
						// the same field to itself forever, and it also skips any remaining
						// entries.
						if(this.refArgSources.get(leftField).contains(rightField)) {
							// avoid infinite loop
							return true;
						}
						
						this.refArgSources.get(leftField).add(rightField);
					}
				}
			}
			
			// check sub-function for field instantiation
			function.visitHidObject(CheckOVM51.this.project.getRfProject(), new FunctionVisitor(createdFields, visitedFunctions, pendingFields, refArgSources, contextClass, baseClass, inConditional, this.ownerClass));
			
			// fields assigned from a created temporary variable are no longer checked
			if(CheckOVM51.this.allowTempVariableAssigning) {
				// Temporaries assigned inside the callee are resolved against the shared created
				// set once the callee has been fully walked.
				function.visitHidObject(CheckOVM51.this.project.getRfProject(), new AssignmentVisitor(this.pendingFields, this.createdFields));
			}
			
			// add fields passed by reference
			if(CheckOVM51.this.allowRefArgumentInstantiation) {
				// Credits are gathered in a separate set first, because adding to createdFields
				// while iterating over it would throw ConcurrentModificationException. Example:
				// the build method calls make(drv) and make(ref drv_t d) runs `d =
				// drv_t::type_id::create(...)`; d becomes created, refArgSources maps d to {drv},
				// and drv is added. Since the map accumulates, every field ever passed for d is
				// credited.
				Set<RfField> fields = new HashSet<RfField>();
				for(RfField field : this.createdFields) {
					if(!field.isArgument() || !field.isRef()) {
						continue;
					}
					
					Set<RfField> sourceFields = this.refArgSources.get(field);
					if(sourceFields == null) {
						continue;
					}
					
					fields.addAll(sourceFields);
				}
				this.createdFields.addAll(fields);
			}
			return true;
		}
		
		/**
		 * In this case, we can be sure that the method called is push_back() or push_front(). Thus, we check if certain conditions are fulfilled.
		 * 
		 * @param args the argument access
		 * @param ownerField the array
		 * @return always true, so the visit continues
		 */
		private boolean checkArgumentCreate(RfHidAccessArgs args, RfField ownerField) {
			// push_back/push_front take one argument, which appears as an operator binding the
			// formal to the actual value. That value's single right-hand side must be the create
			// call's argument access.
			List<?> arguments = args.getArgumentValues();
			if(arguments.size() != 1) {
				return true;
			}
			
			Object argValue = arguments.get(0);
			if(!(argValue instanceof RfHidOperator)) {
				return true;
			}
			
			RfHidOperator operator = (RfHidOperator) argValue;
			ListContainer rValues = operator.getRHValues();
			if(rValues.size() != 1) {
				return true;
			}
			
			Object value = rValues.get(0);
			if(!(value instanceof RfHidAccessArgs)) {
				return true;
			}
			
			RfHidAccessArgs createArgs = (RfHidAccessArgs) value;
			Hid parent = createArgs.getParentHid();
			if(!(parent instanceof RfHid)) {
				return true;
			}
			RfHid hid = (RfHid) parent;
			// The hid chain is walked upward: create must be a method call named create, its
			// parent must be named type_id, and the parent of that must resolve to a class, or to
			// a field whose class is used.
			if(!hid.isMethodCall(false)) {
				return true;
			}
			if(!hid.getName().equals("create")) {
				return true;
			}
			
			parent = hid.getParentHid();
			if(!(parent instanceof RfHid)) {
				return true;
			}
			hid = (RfHid) parent;
			if(!hid.getName().equals("type_id")) {
				return true;
			}
			
			parent = hid.getParentHid();
			if(!(parent instanceof RfHid)) {
				return true;
			}
			hid = (RfHid) parent;
			IRfNamedElement element = hid.getElement();
			if(element instanceof RfField) {
				element = LintUtils.getClassOfField((RfField) element);
			}
			
			if(!(element instanceof RfClass)) {
				return true;
			}
			RfClass rfClass = (RfClass) element;
			if(!LintUtils.hasAncestor(rfClass, this.baseClass)) {
				return true;
			}
			
			// The match is on the same access object that PushMethodsVisitor stored, so only push
			// calls reached from some build method walk in this run can credit the array.
			if(CheckOVM51.this.createCalls.contains(createArgs)) {
				createdFields.add(ownerField);
			}
			
			return true;
		}
		
		/**
		 * Fetches the two arguments and extracts the required information to perform the necessary checks
		 * 
		 * @param args the argument access
		 * @return always true, so the visit continues
		 */
		private boolean checkCastArguments(RfHidAccessArgs args) {
			List<?> arguments = args.getArgumentValues();
			// $cast(dest, src) has two arguments, each an operator whose left side is an implicit
			// named after the formal argument.
			if(arguments.size() != 2) {
				return true;
			}
			
			Object argValue1 = arguments.get(0);
			Object argValue2 = arguments.get(1);
			if(!(argValue1 instanceof RfHidOperator) || !(argValue2 instanceof RfHidOperator)) {
				return true;
			}
			
			RfHidOperator operator1 = (RfHidOperator) argValue1;
			RfHidOperator operator2 = (RfHidOperator) argValue2;
			IHidObject lhValue1 = operator1.getLHValue();
			IHidObject lhValue2 = operator2.getLHValue();
			if(!(lhValue1 instanceof RfHidImplicit) || !(lhValue2 instanceof RfHidImplicit)) {
				return true;
			}
			
			// check implicit's name
			operator1 = (RfHidOperator) argValue1;
			operator2 = (RfHidOperator) argValue2;
			lhValue1 = operator1.getLHValue();
			lhValue2 = operator2.getLHValue();
			// When the implicits are named source_exp then dest_var, the operators are swapped, so
			// operator1 always holds the destination and operator2 the source. In any other case
			// the positional order is kept.
			if(((RfHidImplicit) lhValue1).getName().equals("source_exp") && ((RfHidImplicit) lhValue2).getName().equals("dest_var")) {
				operator1 = (RfHidOperator) argValue2;
				operator2 = (RfHidOperator) argValue1;
			}
			
			if(!operator1.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)) {
				return true;
			}
			
			ListContainer rValues = operator1.getRHValues();
			if(rValues.size() != 1) {
				return true;
			}
			
			Object rValue = rValues.get(0);
			// An access on the destination is replaced by its parent hid, so `m_comp` and an
			// indexed or argument form both resolve to the same field.
			if(rValue instanceof RfHidAccess) {
				rValue = ((RfHidAccess) rValue).getParentHid();
			}
			if(!(rValue instanceof RfHid)) {
				return true;
			}
			RfHid hid = (RfHid) rValue;
			
			IRfNamedElement element = hid.getElement();
			if(!(element instanceof RfField)) {
				return true;
			}
			RfField field = (RfField) element;
			
			// Second argument
			
			if(!operator2.hasOccurrence(HidQualifierCache.IS_ARGUMENT_VALUE_QUALIFIER)) {
				return true;
			}
			rValues = operator2.getRHValues();
			if(rValues.size() != 1) {
				return true;
			}
			rValue = rValues.get(0);
			
			// Case one: the source is a field that is already created and whose class descends
			// from baseClass, as in `tmp = t::type_id::create(...); $cast(m_comp, tmp);`. The
			// destination is then credited with no placement report.
			if(rValue instanceof RfHid) {
				hid = (RfHid) rValue;
				element = hid.getElement();
				if(!(element instanceof RfField)) {
					return true;
				}
				if(!createdFields.contains(element)) {
					return true;
				}
				
				// if element is in createdFields, it means it is created correctly (no need for conditional checking here)
				
				if(!LintUtils.hasAncestor(LintUtils.getClassOfField((RfField)element), this.baseClass)) {
					return true;
				}
				
				createdFields.add(field);
				return true;
			}
			if(!(rValue instanceof RfHidAccessArgs)) {
				return true;
			}
			RfHidAccessArgs createArgs = (RfHidAccessArgs) rValue;
			
			
			// Case two: the source is a direct create call, matched by the same create, type_id
			// and class chain that findCreateAccess uses, except that a field here is turned into
			// a class with getClassOfField.
			Hid parent = createArgs.getParentHid();
			if(!(parent instanceof RfHid)) {
				return true;
			}
			hid = (RfHid) parent;
			if(!hid.getName().equals("create")) {
				return true;
			}
			
			parent = hid.getParentHid();
			if(!(parent instanceof RfHid)) {
				return true;
			}
			hid = (RfHid) parent;
			if(!hid.getName().equals("type_id")) {
				return true;
			}
			
			parent = hid.getParentHid();
			if(!(parent instanceof RfHid)) {
				return true;
			}
			hid = (RfHid) parent;
			element = hid.getElement();
			if(element instanceof RfField) {
				element = LintUtils.getClassOfField((RfField)element);
			}
			
			if(!(element instanceof RfClass)) {
				return true;
			}
			
			RfClass rfClass = (RfClass) element;
			if(!LintUtils.hasAncestor(rfClass, this.baseClass)) {
				return true;
			}
			
			// if we are here, then it means everything so far is ok, and we must
			// check if the create() call has been put in a conditional expression
			
			createdFields.add(field);
			
			if(!CheckOVM51.this.onElement() || this.inConditional) {
				return true;
			}
			
			// already in a proper conditional block
			if(isInConditional(this.holder)) {
				return true;
			}
			
			HidOccurrence occurrence = createArgs.getOccurrence();
			if(occurrence == null) {
				return true;
			}
			
			if(field.getDataType() == null) {
				return true;
			}
			
			addHit(parserPath, occurrence.getLine(), "'"+field.getName()+"' of type '"+field.getDataType().getTypeNameWithParamAssignments()+"' is not created in a proper conditional code!", null);
			return true;
		}

		/**
		 * Given a left hand operator and a class, it looks for a create() call (using RfHidAccessArgs!) of the form
		 * type::type_id::create(), whose type has to be or extend the base class.
		 * 
		 * @param field the field in question
		 * @param operator the operator holding the left-hand value
		 * @param moduleClass the container class
		 * @return the create call arguments, or null if none was found
		 */
		private RfHidAccess findCreateAccess(RfField field, RfHidOperator operator, RfClass moduleClass) {
			// The field's class is used only for the two early exits below, which cover a
			// specialized class with no generic class and an unresolved class. The created type is
			// matched against baseClass.
			final RfClass fieldClazz = LintUtils.getClassOfField(field);
			if((fieldClazz instanceof RfSpecializedClass) && ((RfSpecializedClass) fieldClazz).getGenericClass() == null) {
				return null;
			}
			
			if(fieldClazz == null) {
				return null;
			}
			
			// check everything on the right side of the operator
			ListContainer rValues = operator.getRHValues();
			if(rValues == null || rValues.isEmpty()) {
				return null;
			}
			// Only the first right-hand value is examined, so the create call must be the whole
			// right side, as in `drv = drv_t::type_id::create("drv", this);`.
			Object rValue = rValues.get(0);
			if(!(rValue instanceof RfHidAccessArgs)) {
				return null;
			}
			RfHidAccessArgs createArgs = (RfHidAccessArgs) rValue;
			Hid parent = createArgs.getParentHid();
			if(!(parent instanceof RfHid)) {
				return null;
			}
			RfHid hid = (RfHid) parent;
			if(!hid.getName().equals("create")) {
				return null;
			}
			
			parent = hid.getParentHid();
			if(!(parent instanceof RfHid)) {
				return null;
			}
			hid = (RfHid) parent;
			if(!hid.getName().equals("type_id")) {
				return null;
			}
			
			parent = hid.getParentHid();
			if(!(parent instanceof RfHid)) {
				return null;
			}
			hid = (RfHid) parent;
			IRfNamedElement element = hid.getElement();
			// The type in front of ::type_id may be a field, which is resolved to its class, or a
			// type alias, which is resolved to its associated element, before the class test.
			if(element instanceof RfField) {
				element = LintUtils.resolveFieldClass((RfField) element, RfTypesResolver.forProject(moduleClass, moduleClass.getRfProject(), 6));
			}
			
			if(element instanceof RfTypeAlias) {
				element = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) (RfTypeAlias) element);
			}
			
			if(!(element instanceof RfClass)) {
				return null;
			}
			RfClass rfClass = (RfClass) element;
			if(!LintUtils.hasAncestor(rfClass, this.baseClass)) {
				return null;
			}

			return createArgs;
		}
		
		/**
		 * Given an operator, retrieve the field inside the Left hand side.
		 */
		private RfField resolveLhField(RfHidOperator operator) {
			IHidObject lhValue = operator.getLHValue();
			RfHid hid = null;
			
			// An implicit left side carries only a name. It is resolved by looking up fields
			// visible at the operator's offset in the scope of the current file, capped at 100
			// matches, and the first match is taken.
			if(lhValue instanceof RfHidImplicit) {
				String fieldName = ((RfHidImplicit) lhValue).getName();
				int offset = operator.getOccurrence().getOffset();
				RfDefElement defScope = CheckOVM51.this.project.getRfProject().getFileDefUsingParserPath(parserPath).getScope(offset, true);
				
				Collection<IRfNamedElement> elements = new ArrayList<IRfNamedElement>();
				final int maxSize = 100;
				final boolean addEnclosedElements = true;
				IRfElementFilter filter = new IRfElementFilter() {
					@Override
					public boolean validElement(IRfNamedElement searchElement) {
						return (searchElement instanceof RfField);
					}
					@Override
					public int resultMaxSize() {
						return maxSize;
					}
					@Override
					public boolean allowEnumElement() {
						return false;
					}
				};
				defScope.getElementsWithPrefix(elements, fieldName, 1, 1, addEnclosedElements, IRfNamedElement.AccessModifier.SHOW_PRIVATE, filter);
				
				if(elements.isEmpty()) {
					return null;
				}
				
				return (RfField) elements.iterator().next();
			} else if(lhValue instanceof RfHidAccess) {
				// For an access such as `arr[i]` the field is taken from the parent hid of the
				// access.
				hid = (RfHid) ((RfHidAccess)lhValue).getParentHid();
			} else if(lhValue instanceof RfHid) {
				hid = (RfHid) lhValue;
			}
			
			if(hid == null) {
				return null;
			}
			
			// the element is resolved ...
			IRfNamedElement element = hid.getElement();
			if(!(element instanceof RfField)) {
				return null;
			}
			
			return (RfField)element;
		}

		/**
		 * Checks whether the holder lies within a proper conditional action block.
		 * @return true if the conditional check is disabled or a proper conditional block encloses the holder
		 */
		public boolean isInConditional(IHidHolder holder) {
			// With placement checks off it reports true, which stops every caller from adding a
			// conditional-code hit.
			if(!CheckOVM51.this.onElement()) {
				return true;
			}
			
			if(!(holder instanceof RfHidHolder)) {
				return false;
			}
			
			RfHidHolder hidHolder = (RfHidHolder) holder;
			IRfNamedElement scope = hidHolder.getScope();
			if(scope == null || !(scope instanceof RfNamedElement)) {
				return false;
			}
			
			RfNamedElement namedScope = (RfNamedElement) scope;
			// The scope chain is climbed only through consecutive action blocks. The first scope
			// that is not an action block, such as the function body, ends the search with false.
			while(namedScope != null && namedScope instanceof RfActionBlock) {
				if(((RfActionBlock) namedScope).isConditional()) {
					RfActionBlock actionBlock = (RfActionBlock) namedScope;
					// A conditional block counts only if XVMLintUtils.isActiveBlock accepts it, so
					// an arbitrary if-block may still lead to a placement hit.
					if(XVMLintUtils.isActiveBlock(CheckOVM51.this.project, actionBlock, CheckOVM51.this.allowInstantiationByActiveFieldChecking)) {
						return true;
					}
				}
				namedScope = namedScope.getEnclosingScope();
			}
			return false;
		}

		@Override
		public Class<IHidObject> getType() {
			return IHidObject.class;
		}

		/**
		 * Reports true if any formal argument is declared ref. This decides whether the
		 * visited-function guard is bypassed.
		 */
		private boolean hasRefArgument(RfFunction function) {
			for(IRfFieldElement argument : function.getArguments()) {
				if(argument.isRef()) {
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Removes from the checked fields those which are assigned from a created temporary variable, if option is set.
	 */
	class AssignmentVisitor implements IHidVisitor {
		private Set<RfField> fields;
		private Set<RfField> createdFields;
		
		public AssignmentVisitor(Set<RfField> fields, Set<RfField> createdFields) {
			this.fields = fields;
			this.createdFields = createdFields;
		}

		@Override
		public Class<IHidOperator> getType() {
			return IHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// The object is cast straight to IHidOperator, matching the operator type returned by
			// getType.
			return checkAssignment((IHidOperator) obj);
		}
		
		public boolean checkAssignment(IHidOperator operator) {
			// Any assignment operator qualifies here, blocking or not, unlike the blocking-only
			// test in visitOperator.
			if(!operator.isAssignment()) {
				return true;
			}
			IHidObject lValue = operator.getLHValue();
			if(!(lValue instanceof RfHid)) {
				return true;
			}
			IRfNamedElement element = ((RfHid) lValue).getElement();
			if(!(element instanceof RfField)) {
				return true;
			}
			
			RfField field = (RfField) element;
			IHidObject objRValue = operator.getFirstRHValue();
			if(!(objRValue instanceof RfHid)) {
				return true;
			}
			
			RfHid rValue = (RfHid) objRValue;
			
			// take the root of the hid
			while(rValue.getParentHid() != null && rValue.getParentHid() instanceof RfHid) {
				rValue = (RfHid) rValue.getParentHid();
			}
			
			element = rValue.getElement();
			if(!(element instanceof RfField)) {
				return true;
			}
			
			RfField sourceField = (RfField) element;
			if(!this.createdFields.contains(sourceField)) {
				return true;
			}
			
			// the assigned field no longer needs to be checked
			this.fields.remove(field);
			
			return true;
		}
		
	}
	
	/**
	 * Collects the create calls passed to push_back() and push_front(), following the called methods.
	 */
	private static final class PushMethodsVisitor extends RfHidVisitor {
		
		private Set<RfHidAccessArgs> createArgs;
		private Set<RfFunction> visitedMethods;
		private RfClass rootClass;
		
		public PushMethodsVisitor(Set<RfHidAccessArgs> createArgs, Set<RfFunction> visitedMethods, RfClass rootClass) {
			this.createArgs = createArgs;
			this.visitedMethods = visitedMethods;
			this.rootClass = rootClass;
		}

		/**
		 * @param hid the visited hid
		 * @return always true, so the visit continues
		 */
		public boolean collectCreateArgs(RfHid hid) {
			if(!hid.isMethodCall(false)) {
				return true;
			}
			if(hid.getElement() instanceof RfPredefinedFunction) {
				RfPredefinedFunction function = (RfPredefinedFunction) hid.getElement();
				// Predefined functions other than the two push methods are ignored.
				if(!function.getName().equals("push_back") && !function.getName().equals("push_front")) {
					return true;
				}
				
				for(MethodCall methodCall : MethodCallUtils.getMethodCalls(hid)) {
					// Calls with no raw argument map, or with more than one argument entry, are
					// skipped. The single value must be a create argument access whose parent is a
					// method call named create.
					if(methodCall.argumentValuesMapRaw == null || methodCall.argumentValuesMap.entrySet().size() > 1) {
						continue;
					}
					Map.Entry<?, ?> entry = methodCall.argumentValuesMapRaw.entrySet().iterator().next();
					if(entry == null) {
						continue;
					}
					
					IHidObject obj = (IHidObject) entry.getValue();
					if(!(obj instanceof RfHidAccessArgs)) {
						continue;
					}
					RfHidAccessArgs args = (RfHidAccessArgs) obj;
					Hid parentHid = args.getParentHid();
					if(!(parentHid instanceof RfHid)) {
						continue;
					}
					hid = (RfHid) parentHid;
					if(!hid.isMethodCall(false)) {
						continue;
					}
					if(!hid.getName().equals("create")) {
						continue;
					}
					this.createArgs.add(args);
				}
				return true;
			} else if(hid.getElement() instanceof RfFunction) {
				RfFunction function = (RfFunction) hid.getElement();
				RfFunction functionToVisit = function;
				if(function.isVirtual()) {
					// A virtual call is resolved against the container class, and the declared
					// function is used when no override is found.
					functionToVisit = LintUtils.findInheritedFunction(function, hid, this.rootClass);
					if(functionToVisit == null) {
						functionToVisit = function;
					}
				}
				
				// Each method is walked at most once per container, which stops recursive call
				// chains.
				if(visitedMethods.contains(functionToVisit)) {
					return true;
				}
				visitedMethods.add(functionToVisit);
				
				functionToVisit.visitHidObject(null, new PushMethodsVisitor(this.createArgs, this.visitedMethods, this.rootClass));
			}
			
			return true;
		}

		@Override
		public boolean visit(IHidObject obj) {
			// The object is cast straight to RfHid, so this visitor only handles hid objects.
			return collectCreateArgs((RfHid) obj);
		}
	}

	/**
	 * Whether create calls must be placed in proper conditional code.
	 * @return false by default
	 */
	protected boolean onElement() {
		return false;
	}
	
	@Override
	public void unregisterCache() {
		super.unregisterCache();
		// createCalls outlives single containers, so it is emptied here together with the
		// superclass caches to keep one run's create calls out of the next.
		this.createCalls.clear();
	}
}
