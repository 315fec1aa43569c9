package ro.evvono.vlogdt.linter.standard.checks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement.AccessModifier;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckReapplyDisable;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.LintUtilsConstants;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("16.1.32")
@CheckID("XVM51b")
@CheckName("XVM51b")
@CheckLabel(labels = {
		RuleLabel.FACTORY_CREATE,
		RuleLabel.METHOD,
		RuleLabel.COMPONENT,
		RuleLabel.VERIFICATION,
		RuleLabel.PHASE
})
@CheckTitle("XVM factory create calls must occur during XVM phases")
@CheckDescription("All create calls for components must occur during the XVM phases of another component.\n"
		+ "Create calls for objects are allowed in:\n"
		+ " - a component constructor\n"
		+ " - a sequence body() method\n"
		+ " - a reg adapter reg2bus() method\n"
		+ " - an object constructor (with the exception of sequences and reg adapters)\n"
		+ "This ensures that there are no create calls before run_test() or in parallel with the XVM flow.\n"
		+ "\n"
		+ "Check supports pre-waiving.")
@CheckReapplyDisable
public class CheckOVM51b extends OVMComplianceCheck {
	private class LocalHidVisitor extends RfHidVisitor {
		private OVMComplianceCheck check;

		public LocalHidVisitor(OVMComplianceCheck check) {
			this.check = check;
		}

		public boolean visitHid(RfHid hid) {
    		// A waived element ends the visit of this hid early but still returns true, so the
    		// traversal keeps going for the rest of the project.
    		if (project.getProjectWaivers().isPathWaived(parserPath, check)) return true;
			if (hid == null) return true;

			// Only method calls can be create calls. Field or variable references are skipped
			// here.
			if (hid.isMethodCall(false) == false) return true;

			IRfNamedElement hidElement = hid.getElement();
			if ((hidElement instanceof RfFunction) == false) return true;
			// Only interested in non-predefined functions
			if (hidElement.isPredefined()) return true;

			// Find the function that called this hid
			if ((holder instanceof HidHolder) == false) return true;

			// The scope is taken from the holder of the hid rather than from the called function.
			// It is the code that contains the call, and it decides which rules apply.
			IRfScopeElement scope = ((HidHolder)holder).getScope();
			if (scope == null) return true;
			if ((scope instanceof RfNamedElement) == false) return true;
			// Only interested in calls inside of compliant code
			if (project.isOVMElement((RfNamedElement)scope)) return true;

			// This is null when the call is not inside any function or task, for example in a
			// field initializer.
			RfFunction parentFunction = scope.getEnclosingScope(RfFunction.class);

			// Determine if this is a create method for a component or for an
			// object
			checkTimeout();
			// Calls to methods other than the factory, registry or wrapper create methods are
			// classified as NONE and ignored.
			CreateType ctype = classifyCreateType((RfFunction)hidElement);
			if (ctype == CreateType.NONE) return true;

			// With no enclosing function there is no caller for the call tree to reach, so nothing
			// could later clear this call. It is reported right away.
			if (parentFunction == null) {
				reportCreateCalls((RfNamedElement)scope,
						Arrays.asList(new RfHid[] {hid}), ctype);
				return true;
			}

			RfClass parentClass = parentFunction.getEnclosingScope(RfClass.class);

			if (parentClass != null) {
				// Component phases allow both component and object creates. Every other exception
				// below applies to object creates only.
				if (isAllowedInComponentPhase(parentFunction, null, parentClass)) return true;
				if (isAllowedInSequenceBody(parentFunction, null, parentClass) && ctype == CreateType.OBJECT) return true;
				if (isAllowedInRegAdapter(parentFunction, null, parentClass) && ctype == CreateType.OBJECT) return true;
				if (isAllowedInObjectConstructor(parentFunction, parentClass) && ctype == CreateType.OBJECT) return true;
				if (isObjectCreateAllowedInSequence(parentFunction, parentClass) && ctype == CreateType.OBJECT) return true;
				if (isAllowedInSequenceStartMethod(parentFunction, parentClass) && ctype == CreateType.OBJECT) return true;
				if (isAllowedInImplPortWrite(parentFunction, parentClass) && ctype == CreateType.OBJECT) return true;
			}

			// Populate the map with the offending function and the offending hid
			if (ctype == CreateType.COMPONENT) {
				List<RfHid> offending = componentCreateCalls.get(parentFunction);
				if (offending == null)
					offending = new ArrayList<RfHid>();

				offending.add(hid);
				componentCreateCalls.put(parentFunction, offending);
			} else {
				List<RfHid> offending = objectCreateCalls.get(parentFunction);
				if (offending == null)
					offending = new ArrayList<RfHid>();

				offending.add(hid);
				objectCreateCalls.put(parentFunction, offending);
			}

			return true;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return visitHid((RfHid)hidObject);
		}
	}

    /*
     * Visitor used to discover the calls made from within another function
     * (and its children recursively)
     */
	private final class FunctionCallVisitor implements IHidVisitor {

		/**
		 * This map is shared by every visitor spawned in one walk. Keying by full name and then by
		 * identity keeps recursive or mutually recursive functions from being entered twice.
		 */
		private Map<String, Set<RfFunction>> visitedFunctions = new HashMap<String, Set<RfFunction>>();

		// Used as the function class when a null class is returned
		private RfClass scopeClass;

		private CreateType createType;

		public FunctionCallVisitor(Map<String, Set<RfFunction>> visitedFunctions,
				RfClass scopeClass, CreateType createType) {
			this.visitedFunctions = visitedFunctions;
			this.scopeClass = scopeClass;
			this.createType = createType;
		}

		public boolean visitHid(RfHid hid) {
			// Returning false stops the traversal once no pending calls remain, so large call
			// trees are not walked for nothing.
			if (objectCreateCalls.isEmpty() && componentCreateCalls.isEmpty()) return false;
			// An OBJECT walk can only clear object calls, so it stops once those are gone even if
			// component calls remain.
			if (createType == CreateType.OBJECT && objectCreateCalls.isEmpty()) return false;
			if (hid.isMethodCall(false) == false) return true;

			IRfNamedElement hidElement = hid.getElement();
			if ((hidElement instanceof RfFunction) == false) return true;

			RfFunction calledFunction = (RfFunction) hidElement;
			// This is the class of the receiver in "obj.method()". It is null for implicit access,
			// and then the class of the calling scope is used so that virtual dispatch is still
			// resolved against a concrete class.
			RfClass calledClass = findOwningClass(hid);
			if (calledClass == null) {
				calledClass = scopeClass;
			}

			// For virtual calls the redefinition visible from the receiver class is used. The walk
			// then follows the body that actually runs, not the base declaration.
			if (calledFunction.isVirtual())	{
				RfFunction redefFunction = LintUtils.findInheritedFunction(calledFunction, hid, calledClass);
				if (redefFunction != null)
					calledFunction = redefFunction;
			}

			// If an offending function is reached from an allowed component
			// method then discard it, since the reported offending calls should
			// come from outside the phases of another component
			if (createType == CreateType.COMPONENT) {
				if (componentCreateCalls.containsKey(calledFunction)) {
					componentCreateCalls.remove(calledFunction);
				}
			}

			// Similarly, if an offending function gets called within an allowed
			// function, then discard it, since the reported offending call
			// should come from the allowed function
			if (objectCreateCalls.containsKey(calledFunction)) {
				objectCreateCalls.remove(calledFunction);
			}

			// Excluded functions should be ignored
			if (project.isOVMElement((RfNamedElement)calledFunction)) return true;

			Set<RfFunction> funcs = visitedFunctions.get(calledFunction.getFullName());
			// Return if it is already inside the visited map
			if (funcs != null && funcs.contains(calledFunction))
				return true;

			// Add the function to the map of visited methods
			if (funcs == null) {
				funcs = new HashSet<RfFunction>();
				funcs.add(calledFunction);
				visitedFunctions.put(calledFunction.getFullName(), funcs);
			} else {
				funcs.add(calledFunction);
			}

			// The receiver class found here becomes the fallback scope class for the nested walk.
			calledFunction.visitHidObject(project.getRfProject(),
					new FunctionCallVisitor(visitedFunctions, calledClass, createType));

			return true;
		}

    	/**
    	 * This returns null whenever the receiver cannot be resolved to a class. Callers then fall
    	 * back to the scope class.
    	 */
    	private RfClass findOwningClass(RfHid hid) {
    		if (LintUtils.isSuperAccess(hid)) return null;

			if (hid.getParentAccess() == null) return null;

			HidAccess access = hid.getParentAccess();
			if (access.getParentHid() == null) return null;

			Hid accessHid = access.getParentHid();
			if ((accessHid instanceof RfHid) == false) return null;

			IRfNamedElement hidElement = accessHid.getElement();
			if ((hidElement instanceof RfAssociatedType) == false)
				return null;

    		RfNamedElement associatedElement = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement)hidElement);
    		if (associatedElement instanceof RfClass) {
    			return (RfClass)associatedElement;
    		}

    		return null;
    	}

		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		@Override
		public boolean visit(IHidObject hidObject) {
			return visitHid((RfHid)hidObject);
		}
	}

    // NONE marks a call that is not a create call, or whose enclosing class is not a known
    // creator.
    public enum CreateType {
    	OBJECT,
    	COMPONENT,
    	NONE
    }

    // These classes have had their functions scanned in any walk during this analysis. The set is
    // separate from the per-walk sets passed to checkClassTree and is cleared only in
    // unregisterCache.
    private Set<RfClass> visitedClasses = new HashSet<RfClass>();
    private String componentBaseName;
    private String sequenceBaseName;
    private String portBaseName;
    private String regAdapterBaseName;
    private String objectBaseName;
    private String objectWrapperName;
	private String objectRegistryName;
	private String componentRegistryName;
	private String factoryName;
    private String componentName;
    private String sequenceBaseShortName;
    private String portBaseShortName;
    private String analysisImpSuffix;
    private String regAdapterSuffix;
    private String objectSuffix;

	private static final Set<String> OBJECT_CREATE_METHODS = new HashSet<String>();
	private static final Set<String> COMPONENT_CREATE_METHODS = new HashSet<String>();

	static {
		OBJECT_CREATE_METHODS.add("create_object");
		OBJECT_CREATE_METHODS.add("create_object_by_type");
		OBJECT_CREATE_METHODS.add("create_object_by_name");

		COMPONENT_CREATE_METHODS.add("create_component");
		COMPONENT_CREATE_METHODS.add("create_component_by_type");
		COMPONENT_CREATE_METHODS.add("create_component_by_name");
	}

    // These are set when onBeforeAnalysis() is called
    private RfClass componentClass;
    private RfClass sequenceClass;
    private RfClass portClass;
    private RfClass regAdapterClass;
    private RfClass objectClass;
    
    private Set<String> creatorBaseNames;
    private Set<String> componentCreatorNames;
    private Set<String> objectCreatorNames;
    private Set<RfClass> analysisImpClasses;

    // Each offending function maps to the create calls inside it that are still pending. Entries
    // are removed when an allowed flow reaches the function, and the rest are reported.
    private Map<RfFunction, List<RfHid>> componentCreateCalls = new HashMap<RfFunction, List<RfHid>>();

    private Map<RfFunction, Set<RfFunction>> componentCreateCallers = new HashMap<RfFunction, Set<RfFunction>>();
    private Map<RfFunction, List<RfHid>> objectCreateCalls = new HashMap<RfFunction, List<RfHid>>();
    private Map<RfFunction, Set<RfFunction>> objectCreateCallers = new HashMap<RfFunction, Set<RfFunction>>();
    
    private Map<String, Set<RfFunction>> functionsByName = new HashMap<String, Set<RfFunction>>();

	@CheckParameter(name = "allowObjectCreateInSequenceConstructor",
		required = CheckParameterRequired.OPTIONAL,
		type = CheckParameterType.BOOLEAN,
		description = "When true, object create calls are allowed in the constructor of a sequence.",
		defaultValue = "false")
    private boolean allowObjectCreateInSequenceConstructor;

	@CheckParameter(name = "allowObjectCreateInSequence",
		required = CheckParameterRequired.OPTIONAL,
		type = CheckParameterType.BOOLEAN,
		description = "When true, object create calls are allowed in a sequence.",
		defaultValue = "false")
    private boolean allowObjectCreateInSequence;

	@CheckParameter(name = "allowObjectCreateInSequenceStartMethods",
		required = CheckParameterRequired.OPTIONAL,
		type = CheckParameterType.BOOLEAN,
		description = "When true, calls from the following sequence methods are allowed: "
		+ "pre_start, pre_body, post_body, post_start, pre_do, mid_do, post_do.",
		defaultValue = "false")
    private boolean allowObjectCreateInSequenceStartMethods;

	@CheckParameter(name = "allowObjectCreateInImplementationPortMethods",
		required = CheckParameterRequired.OPTIONAL,
		type = CheckParameterType.BOOLEAN,
		description = "When true, object create calls are allowed from implementation port write methods.",
		defaultValue = "false")
    private boolean allowObjectCreateInImplementationPortMethods;

    public CheckOVM51b(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
	public void runCheck() {
    	// The class names depend on the methodology version and must be set before any lookup
    	// below.
    	onElement();

        componentClass = project.getRfProject().getClass(componentBaseName, true);
        // Without the component or sequence base classes the hierarchy checks below cannot work,
        // so the check does nothing.
        if (componentClass == null) return;

        sequenceClass = project.getRfProject().getClass(sequenceBaseName, true);
        if (sequenceClass == null) return;

        portClass = project.getRfProject().getClass(portBaseName, true);

        analysisImpClasses = new HashSet<RfClass>();
        // portClass is dereferenced only when this option is on.
        if (allowObjectCreateInImplementationPortMethods) {
        	analysisImpClasses.addAll(portClass.getChildren().stream()
    			.filter(x -> x.getName().contains("_analysis_imp") && isNamedClass(x, analysisImpSuffix))
    			.collect(Collectors.toList()));
        }

        regAdapterClass = project.getRfProject().getClass(regAdapterBaseName, true);
        objectClass = project.getRfProject().getClass(objectBaseName, true);
        // The object base class is needed both by the hierarchy walk and by isInObjectConstructor.
        if (objectClass == null) return;

		LocalHidVisitor visitor = new LocalHidVisitor(this);

		RfProject rfProject = project.getRfProject();
		rfProject.visitHidObject(rfProject, visitor);

		// If no create call was found then there is not point
		// continuing
		if (componentCreateCalls.isEmpty() && objectCreateCalls.isEmpty())
			return;

		// These are the classes that own offending functions. They are scanned first, so calls
		// made inside their own allowed methods are cleared cheaply.
		Set<RfClass> foundClasses = new HashSet<RfClass>();
		for (RfFunction create : componentCreateCalls.keySet()) {
			RfClass ofClass = create.getEnclosingScope(RfClass.class);
			if (ofClass == null) continue;
			foundClasses.add(ofClass);
		}
		
		for (RfFunction create : objectCreateCalls.keySet()) {
			RfClass ofClass = create.getEnclosingScope(RfClass.class);
			if (ofClass == null) continue;
			foundClasses.add(ofClass);
		}
		
		// Generate the full tree of functions and their calls, using as starting point
		// the functions included in the check visitor, by selecting the corresponding
		// class and applying on them the FunctionCallVisitor to generate the call tree.
		for (RfClass xvmClass : foundClasses) {
			Set<RfClass> visitedClassesBefore = new HashSet<RfClass>();
			// build=true scans only the class itself, without descending into its children.
			if (xvmClass.isSubClass(componentClass)) {
				checkClassTree(xvmClass, CreateType.COMPONENT, true, visitedClassesBefore);
			} else if (xvmClass.isSubClass(objectClass)) {
				checkClassTree(xvmClass, CreateType.OBJECT, true, visitedClassesBefore);
			}
		}

		// The full component hierarchy is walked with build=false. Classes already scanned are
		// skipped through this.visitedClasses, but their children are still visited.
		if (componentCreateCalls.isEmpty() && objectCreateCalls.isEmpty()) return;

		Collection<RfClass> children = componentClass.getChildren();
		if (children != null) {
			for(RfClass child : children){
				Set<RfClass> visitedClasses = new HashSet<RfClass>();
				checkClassTree(child, CreateType.COMPONENT, false, visitedClasses);
			}
		}

		// Report the remaining offending component create calls
		for (Map.Entry<RfFunction, List<RfHid>> fentry : componentCreateCalls.entrySet()) {
			reportCreateCalls(fentry.getKey(), fentry.getValue(), CreateType.COMPONENT);
		}

		if (objectCreateCalls.isEmpty()) return;

		children = objectClass.getChildren();
		if (children != null) {
			for(RfClass child : children){
				Set<RfClass> visitedClasses = new HashSet<RfClass>();
				checkClassTree(child, CreateType.OBJECT, false, visitedClasses);
			}
		}

		// Report the remaining offending object create calls
		for (Map.Entry<RfFunction, List<RfHid>> fentry : objectCreateCalls.entrySet()) {
				reportCreateCalls(fentry.getKey(), fentry.getValue(), CreateType.OBJECT);
		}
    }

    /**
     * Checks whether the class has the given base name, or was declared
     * through the corresponding "_decl" macro.
     * @return true if the class matches, false otherwise
     */
    private boolean isNamedClass(RfClass elem, String baseName) {
    	if (elem.getName().startsWith(baseName) == false) return false;
    	if (elem.getName().equals(baseName)) return true;

		RfDefElement declaration = elem.getDeclaration();
        if (declaration == null) return false;

        ReparseInfo rinfo = declaration.getReparseInfo();
        if (rinfo == null) return false;

        String macro = rinfo.getLastReparseMacroName();
        if (macro != null && macro.equals(baseName + "_decl")) {
        	return true;
        }

        return false;
    }

    // The set passed in guards against cycles within one recursion. this.visitedClasses makes sure
    // each class's functions are scanned at most once per analysis.
    private void checkClassTree(RfClass elem, CreateType ctype, boolean build, Set<RfClass> visitedClasses) {
    	if (visitedClasses.contains(elem)) return;

		visitedClasses.add(elem);
		// Object create calls are not searched for in the component base class
		// and below it
		if (ctype == CreateType.OBJECT && elem.getFullName().equals(componentBaseName))
			return;

		if (this.visitedClasses.contains(elem) == false) {
			this.visitedClasses.add(elem);

			// Only interested in compliant functions
			if (project.isOVMElement((RfNamedElement)elem) == false) {
	    		checkTimeout();
	    		Set<RfFunction> tfuncs = new HashSet<RfFunction>();

	    		tfuncs.addAll(elem.getFunctionsWithPrefix("", 2, 2, AccessModifier.SHOW_PRIVATE));
	    		tfuncs.addAll(elem.getTasksWithPrefix("", 2, 2, AccessModifier.SHOW_PRIVATE));
	    		tfuncs.addAll(elem.getConstructorsWithPrefix("", 2, 2, AccessModifier.SHOW_PRIVATE));

	    		for(RfFunction function: tfuncs){
    				if (function.isPredefined()) continue;

    				if (project.isOVMElement((RfNamedElement)function)) continue;

					// In an object walk, only functions that may legally create objects start a
					// call tree.
					if (ctype == CreateType.OBJECT &&
							isAllowedCall(function, null, elem) == false)
	    				continue;

	    			// If we're checking component and the function is not in a component phase
	    			// and it's not a constructor, or an impl port write, then discard it
	    			if (ctype == CreateType.COMPONENT &&
	    					function.isConstructor() == false &&
	    					isAllowedInComponentPhase(function, null, elem) == false &&
	    					isAllowedInImplPortWrite(function, elem) == false)
	    				continue;

		    		// Each start function gets a fresh visited map that is seeded with itself, so
		    		// a call back into it stops there.
		    		Map<String, Set<RfFunction>> visitedFunctions = new HashMap<String, Set<RfFunction>>();
					// Add the allowed function to the map of visited methods
					Set<RfFunction> funcs = new HashSet<RfFunction>();
					funcs.add(function);
					visitedFunctions.put(function.getFullName(), funcs);

					// A component constructor may create objects but not components, so its tree
					// is walked as OBJECT. That walk never clears component calls.
					if (function.isConstructor() && ctype == CreateType.COMPONENT) {
						function.visitHidObject(project.getRfProject(), new FunctionCallVisitor(visitedFunctions, elem, CreateType.OBJECT));
						continue;
					}

					function.visitHidObject(project.getRfProject(), new FunctionCallVisitor(visitedFunctions, elem, ctype));
				}
			}
		}

		// If there are no more offending functions then exit
		if (componentCreateCalls.isEmpty() && objectCreateCalls.isEmpty())
			return;

		if (ctype == CreateType.OBJECT && objectCreateCalls.isEmpty())
			return;

		// Since we only are interested in direct descendants
		// check if this should be a light check before diving
		// into children
		if (build) return;

		// Recursively step through the class hierarchy and check for the phases
		// and constructors.
		Collection<RfClass> children = elem.getChildren();
		if (children == null) return;

		for(RfClass child : children) {
			checkClassTree(child, ctype, build, visitedClasses);
		}
	}

    /**
     * Initializes the methodology specific class names.
     */
	private void onElement() {
		objectRegistryName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_object_registry");
		componentRegistryName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_component_registry");
		objectWrapperName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_object_wrapper");
		factoryName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_factory");
		componentName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_component");
		componentBaseName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::") + componentName;
		sequenceBaseShortName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_sequence_base");
		sequenceBaseName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::") + sequenceBaseShortName;
		portBaseShortName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_port_base");
		portBaseName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::") + portBaseShortName;
		analysisImpSuffix = OVMUtils.getPrefixedName(project.getLibraryKind(), "_analysis_imp");
		regAdapterSuffix = OVMUtils.getPrefixedName(project.getLibraryKind(), "_reg_adapter");
		regAdapterBaseName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::") + regAdapterSuffix;
		objectSuffix = OVMUtils.getPrefixedName(project.getLibraryKind(), "_object");
		objectBaseName = OVMUtils.getPrefixedName(project.getLibraryKind(), "_pkg::") + objectSuffix;

		creatorBaseNames = new HashSet<String>();
		creatorBaseNames.add(componentName);
		creatorBaseNames.add(objectWrapperName);
		creatorBaseNames.add(componentRegistryName);
		creatorBaseNames.add(objectRegistryName);
		creatorBaseNames.add(factoryName);

		componentCreatorNames = new HashSet<String>();
		componentCreatorNames.add(componentName);
		componentCreatorNames.add(componentRegistryName);

		objectCreatorNames = new HashSet<String>();
		objectCreatorNames.add(objectWrapperName);
		objectCreatorNames.add(objectRegistryName);
	}

	/**
	 * Prints the violations of this check.
	 * @param function current function where the check was raised
	 * @param hids the list of wrong usages of the create
	 * @param ctype the type for the create (component of object)
	 */
	private void reportCreateCalls(RfNamedElement function, List<RfHid> hids, CreateType ctype) {
		for (RfHid hid : hids) {
            String classInfo = "";
            
    		// Special case, if it's a factory create will print also the type of the element.
    		if (hid.getName().equals("create") && hid.getParentHid() != null) {
    			Hid typeHid = hid.getParentHid();
    			if (typeHid.getParentHid() != null) {
    				IRfNamedElement typeHidElement = typeHid.getParentHid().getElement();
    				if (typeHidElement instanceof RfField && ((RfField)typeHidElement).isTypeParameter()) {
    					typeHidElement = ((RfAssociatedType)typeHidElement).getAssociatedType(
    							RfTypesResolver.forProject(function, function.getRfProject(), 14));
     				}
    				
    				if (typeHidElement instanceof RfNamedElement) {
    					classInfo = "'" + ((RfNamedElement)typeHidElement).getName() + "' ";
    				}
    			}
    		}
    		
			for (MethodCall call : MethodCallUtils.getMethodCalls(hid)) {
				if (ctype == CreateType.COMPONENT) {
					addHit(function.getFile().getParserPath(), call.occurrence,
							"Component " + classInfo + "create is not called inside the phase of another component!");
				} else {
					addHit(function.getFile().getParserPath(), call.occurrence,
							"Object " + classInfo + "create is not inside a uvm_sequence.body(), uvm_reg_adapter.reg2bus() or another object/component constructor!");
				}
			}
		}
	}

	/**
	 * Finds the type of create call of a function.
	 * @param createCall the call of the create
	 * @return whether the call is a componet or an object create
	 */
	private CreateType classifyCreateType(RfFunction createCall) {
		if (createCall == null) return CreateType.NONE;

		String fname = createCall.getName();
		if (COMPONENT_CREATE_METHODS.contains(fname) == false &&
				OBJECT_CREATE_METHODS.contains(fname) == false &&
				fname.equals("create") == false)
			return CreateType.NONE;

		RfNamedElement ne = createCall.getEnclosingScope();
		if (ne == null || (ne instanceof RfClass) == false)
			return CreateType.NONE;

		RfClass eclass = (RfClass)ne;
		if (fname.equals("create")) {
			if (isNamedClassIn(eclass, componentCreatorNames)) {
				return CreateType.COMPONENT;
			} else if (isNamedClassIn(eclass, objectCreatorNames)) {
				return CreateType.OBJECT;
			} else {
				return CreateType.NONE;
			}
		}

		if (isNamedClassIn(eclass, creatorBaseNames) == false) return CreateType.NONE;
		if (COMPONENT_CREATE_METHODS.contains(fname)) {
			return CreateType.COMPONENT;
		} else {
			return CreateType.OBJECT;
		}
	}

	/**
	 * Checks whether an object create is allowed inside the given function.
	 */
	private boolean isAllowedCall(RfFunction function, RfClass caller, RfClass owner) {
		// Check to see if an object create is allowed inside a sequence class
		if (isObjectCreateAllowedInSequence(function, owner))
			return true;

		// If in a component phase then it is allowed
		if (isAllowedInComponentPhase(function, caller, owner))
			return true;

		// If in a sequence body then it is allowed
		if (isAllowedInSequenceBody(function, caller, owner))
			return true;

		// If in an object constructor then it is allowed
		if (isAllowedInObjectConstructor(function, owner))
			return true;

		// If in reg2bus() then it is allowed
		if (isAllowedInRegAdapter(function, caller, owner))
			return true;

		// If in a sequence start method then it is allowed
		if (isAllowedInSequenceStartMethod(function, owner))
			return true;

		// If in an implementation port then it is allowed
		if (isAllowedInImplPortWrite(function, owner))
			return true;

		return false;
	}

	/**
	 * Checks whether  a create in a sequence is allowed.
	 */
	private boolean isObjectCreateAllowedInSequence(RfFunction function, RfClass owner) {
		if (allowObjectCreateInSequence == false) return false;

		if (function == null || owner == null)
			return false;

		if (sequenceClass != owner && owner.isSubClass(sequenceClass) == false)
			return false;

		return true;
	}

	/**
	 * Checks whether a create is in a component phase.
	 */
	private boolean isAllowedInComponentPhase(RfFunction function, RfClass caller, RfClass elem) {
		if (function == null || elem == null)
			return false;

		// Is this a component phase?
		if (project.getLibraryKind() == 1) {
		    if (LintUtilsConstants.OVM_COMPONENT_PHASES_NAMES.contains(function.getName()) == false) return false;
		} else if (project.getLibraryKind() == 2) {
	        if (LintUtilsConstants.UVM_COMPONENT_PHASES_NAMES.contains(function.getName()) == false) return false;
		}

		// Is this a sub class of XVM component class?
		if (componentClass != elem && elem.isSubClass(componentClass) == false)
			return false;

		// If there is a caller passed and the function doesn't exist in
		// the caller class then it could be a virtual function defined in
		// previous hierarchy. This is why it's not allowed, otherwise it will
		// now be the caller.
		if (caller != null && caller != elem) {
			RfFunction callerF = null;

			if (function.isTask()) {
				callerF = caller.getTaskWithPrefix(function.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
			} else if (function.isFunction()) {
				callerF = caller.getFunctionWithPrefix(function.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
			}

			if (callerF != null)
				return false;
		}

		return true;
	}

	/**
	 * Check if create is in a sequence body.
	 */
	private boolean isAllowedInSequenceBody(RfFunction function, RfClass caller, RfClass elem) {
		if (function == null || elem == null)
			return false;

		// Is this the body() defined in sequence class?
		if (function.getName().equals("body") == false)
			return false;

		// sequenceClass is dereferenced here. onBeforeAnalysis returns before any visit when it is
		// null.
		if (sequenceClass.equals(elem) == false && elem.isSubClass(sequenceClass) == false)
			return false;

		if (caller != null && caller != elem) {
			RfFunction callerF = caller.getTaskWithPrefix(function.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
			if (callerF != null)
				return false;
		}

		return true;
	}


	/**
	 * Check if create is in a reg adapter reg2bus() method.
	 */
	private boolean isAllowedInRegAdapter(RfFunction function, RfClass caller, RfClass elem) {
		// A project without a reg adapter base class allows nothing through this rule.
		if (regAdapterClass == null) return false;

		if (function == null)
			return false;

		if (function.getName().equals("reg2bus") == false)
			return false;

		if (elem == null)
			return false;

		if (regAdapterClass != elem && elem.isSubClass(regAdapterClass) == false)
			return false;

		if (caller != null && caller != elem) {
			RfFunction callerF = null;

			if (function.isTask()) {
				callerF = caller.getTaskWithPrefix(function.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
			} else if (function.isFunction()) {
				callerF = caller.getFunctionWithPrefix(function.getName(), 1, 1, AccessModifier.SHOW_PRIVATE);
			}

			if (callerF != null)
				return false;
		}

		return true;
	}

	/**
	 * Check if the given create is in an object constructor
	 * but not for a sequence or a register adapter class
	 * @param function function from which the method is called
	 * @param e element to check
	 */
	private boolean isAllowedInObjectConstructor(RfFunction function, RfClass e) {
		if (function == null || function.isConstructor() == false)
			return false;

		if (e == null) return false;

		if (isInObjectConstructor(e) == false)
			return false;

		return true;
	}

	private boolean isAllowedInSequenceStartMethod(RfFunction function, RfClass owner) {
		if (allowObjectCreateInSequenceStartMethods == false) return false;
		
		if (function == null || owner == null)
			return false;

		// Is this a sub class of XVM sequence class?
		if (sequenceClass != owner && owner.isSubClass(sequenceClass) == false)
			return false;

		if (LintUtilsConstants.SEQUENCE_START_FUNCTION_NAMES.contains(function.getName()) == false) return false;

		return true;
	}

	// A method "write<suffix>" with one argument is allowed when the owner or one of its ancestors
	// holds a specialized imp port field. The port's class must be named analysisImpSuffix +
	// suffix, its T parameter must be the argument type, and its IMP parameter must relate to the
	// class where the field was found. For example, "write_a" looks for a class named
	// analysisImpSuffix + "_a".
	private boolean isAllowedInImplPortWrite(RfFunction function, RfClass owner) {
		if (allowObjectCreateInImplementationPortMethods == false) return false;

		if (function == null || owner == null)
			return false;

		if (function.getName().startsWith(WRITE_PREFIX) == false) return false;
		List<?> args = function.getOnlyDeclarationArguments();
		if (args.size() != 1) return false;

		String writePrefixStr = function.getName().substring(WRITE_PREFIX.length());
		Set<RfClass> impCls = findClassesNamed(analysisImpClasses, analysisImpSuffix + writePrefixStr);
		if (impCls == null) return false;

		// Find the specialized implementation port field
		RfField field = null;
		RfSpecializedClass sclass = null;
		// owner is reassigned while walking up the parents. After the loop it is the class that
		// declares the field, and the IMP test below uses that class.
		while (field == null && owner != null) {
			List<RfField> entries = owner.getLocalFields();
			if (entries == null) {
				owner = owner.getParent();
				continue;
			}

			for (RfField entry : entries) {
				RfClass fieldClass = LintUtils.getClassOfField(entry);
				if (impCls.contains(fieldClass != null ? fieldClass.getGenericClass() : null)) {
					if (fieldClass instanceof RfSpecializedClass) {
						field = entry;
						sclass = (RfSpecializedClass)fieldClass;
						break;
					}
				}
			}

			if (field == null) {
				owner = owner.getParent();
			}
		}

		if (field == null || sclass == null) return false;

		// Find out if the port's type matches the port according to its name
		IELParamValue tvalue = sclass.getElabConstantValue("T");
		if (tvalue == null) return false;

		RfNamedElement expT = LintUtils.resolveAssociatedElement((IRfAssociatedTypeElement) args.get(0));
		RfNamedElement actT = tvalue.getNamedElement() instanceof RfNamedElement ?
				(RfNamedElement)tvalue.getNamedElement() : null;

		// An argument whose type cannot be resolved does not match.
		if (expT == null || expT.equals(actT) == false) return false;

		// Check to see if the IMP belongs to the object where the write is called
		IELParamValue impValue = sclass.getElabConstantValue("IMP");
		if (impValue == null) return false;

		if ((impValue.getNamedElement() instanceof RfClass) == false) return false;
		RfClass impClass = (RfClass)impValue.getNamedElement();

		if (LintUtils.inheritsFromOrSame(owner, impClass) == false) return false;

		return true;
	}

	// This returns null rather than an empty set when nothing matches, and callers test for null.
	private Set<RfClass> findClassesNamed(Set<RfClass> classes, String className) {
		Set<RfClass> result = new HashSet<>();

		for (RfClass cls: classes) {
			if (cls.getName().equals(className)) {
				result.add(cls);
			}
		}

		if (result.isEmpty() == false) {
			return result;
		}

		return null;
	}

	private static final String WRITE_PREFIX = "write";

	/**
	 * Checks whether an element is in object constructor.
	 */
	private boolean isInObjectConstructor(RfClass elem) {
		RfClass pclass = elem;
		while (pclass != null) {
			// Is this an object?
			if (pclass == objectClass) return true;

			if (pclass == sequenceClass) return allowObjectCreateInSequenceConstructor;
			if (regAdapterClass != null && pclass == regAdapterClass) return false;

			pclass = pclass.getParent();
		}

		return false;
	}

	/**
	 * Checks whether the class or one of its parents has a name from the given set.
	 */
	public final boolean isNamedClassIn(RfClass eclass, Set<String> baseNames) {
		RfClass pclass = eclass;
		while (pclass != null) {
			if (baseNames.contains(pclass.getName())) return true;
			pclass = pclass.getParent();
		}

		return false;
	}

	@Override
	public void unregisterCache() {
		// The pending maps and the visited classes carry over between analyses unless they are
		// cleared here.
		super.unregisterCache();

		visitedClasses.clear();
		componentCreateCalls.clear();
		objectCreateCalls.clear();
		componentCreateCallers.clear();
		objectCreateCallers.clear();
		functionsByName.clear();
	}
}
