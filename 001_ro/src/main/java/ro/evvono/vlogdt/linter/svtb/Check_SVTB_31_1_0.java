/*
 * Finds SystemVerilog types, functions, tasks, variables, arguments and enum items that nothing
 * refers to, and reports each one as a lint hit. runCheck walks the project model in ordered
 * passes that share the identity map referencedInfos. It resets element records, then gathers port
 * connection scopes and constructor-assignment occurrences from operators, then marks types named
 * by declarations and elements reached through HIDs. It can optionally re-resolve type-parameter
 * accesses, and last it reports elements that isMarkedUsed and the exemption helpers do not clear.
 * Later passes read state that earlier ones fill, so the pass order matters. reportUnused applies
 * the skip parameters just before a hit is added.
 */
package ro.evvono.vlogdt.linter.svtb;

import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSpecializedTypeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCLogic;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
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
import ro.evvono.vlogdt.linter.svtb.ReferencedInfo.ReferenceEnum;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCoverbin;
import ro.evvono.vlogdt.model.reflection.RfCovercross;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInstanceHolder;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.RfWait;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;
import ro.evvono.vlogdt.parser.ReparseInfo;

/**
 * Flag unused types (classes, modules...), functions, tasks, variables etc.
 * <p>
 * <u>Implementation Notes</u>
 * <ul>
 *  <li> This rule does not check macros.</li>
 *  
 *  <li> This rule does not check an unused function result implicit variable.</li>
 * 
 * <li> The type parameter access analysis does not perform an elaborate semantic analysis. Any access to class.foo() via
 * a type parameter is a valid access for any class that defines foo(). In the above context:
 *      <code language="systemverilog">
 *          class c3;
 *            task foo(); // is also used, although c1 is not 'used' with c3 as a parameter
 *            endtask
 *          endclass
 *      </code></li>
 *  
 * <li> The type parameter access analysis does not analyze chained type parameter accesses like fT1.fT2.foo().</li>
 * </ul> 
 * <p>
 * Check supports pre-waiving.
 */
@CheckVersion("3.5.24")
@CheckID("SVTB.31.1.0")
@CheckName("SVTB.31.1.0")
@CheckLabel(labels = {RuleLabel.DEAD_CODE})
@CheckTitle("Unused element")
@CheckDescription("Flags unused types (classes, modules...), functions, tasks, variables...\n\n"

    + "Implementation Notes:\n"
    + " This rule does not check macros.\n"
    + " This rule does not check an unused function result implicit variable.\n"
    + " The type parameter access analysis does not perform an elaborate semantic analysis. Any access to class.foo() via a type parameter is a valid access for any class that defines foo(). In the above context:\n "
    + "class c3;\n"
    + "   task foo(); // is also used, although c1 is not 'used' with c3 as a parameter\n"
    + "   endtask\n"
    + " endclass\n"
    + "\n"
    + "The type parameter access analysis does not analyze chained type parameter accesses like fT1.fT2.foo().\n"
    + "\n"
    + "Check supports pre-waiving."
)
@CheckReapplyDisable
public class Check_SVTB_31_1_0 extends OVMComplianceCheck {
    // Parsed from a comma separated list. The reporting pass skips any element for which
    // LintUtils.hasReparseMacroPrefix matches one of these prefixes, i.e. elements that come from
    // expanding such macros.
    @CheckParameter(name = "skipEntitiesDeclaredInsideMacrosWithPrefixes",
        type = CheckParameterType.CSL_STRING,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "uvm",
        description = "Comma separated list of macro prefixes.")
    private HashSet<String> skipMacroPrefixes;

    // Used in the reporting pass through LintUtils.enclosingPackageMatches. A match skips the
    // element itself and, since the test is on the enclosing package, everything declared inside
    // that package.
    @CheckParameter(name = "skipEntitiesDeclaredInsidePackagesWithPrefixes",
        type = CheckParameterType.CSL_STRING,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "uvm",
        description = "Comma separated list of package prefixes.")
    private HashSet<String> skipPackagePrefixes;

    // Read only by isExemptArgument. It is matched against the class that declares the parent
    // function found by LintUtils.getMatchingParentFunction, not against the class that holds the
    // argument, so overrides of library methods are covered.
    @CheckParameter(name = "skipFunctionArgumentsDefinedInPackagesWithPrefixes",
        type = CheckParameterType.CSL_STRING,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "uvm",
        description = "Comma separated list of package prefixes. Unused arguments defined in prefix_pkg::class.functions will not be flagged.")
    private HashSet<String> skipArgumentPackagePrefixes;
    
    // Applied in reportUnused through isPublicElement. That helper leaves out local parameters,
    // variables and arguments, so those are still reported even when they are public.
    @CheckParameter(name = "skipPublicAPI",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, the public API is not checked.")
        private boolean skipPublicAPI;
    
    // Applied through isPublicFunctionArgument: an argument is skipped when its directly enclosing
    // function passes isPublicElement.
    @CheckParameter(name = "skipPublicFunctionArguments",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, the arguments of public functions are not checked.")
        private boolean skipPublicFunctionArguments;
    
    // Applied in reportUnused through isProtectedElement, which, like the public test, leaves out
    // local parameters, variables and arguments.
    @CheckParameter(name = "skipProtectedAPI",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, the protected API is not checked.")
        private boolean skipProtectedAPI;
    
    // Applied through isProtectedFunctionArgument, which tests the enclosing function with
    // isProtectedElement.
    @CheckParameter(name = "skipProtectedFunctionArguments",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, the argument of protected functions is not checked.")
        private boolean skipProtectedFunctionArguments;
    
    // Applied through isPackageLevel. That helper returns false for classes and for anything that
    // has a class between it and its package, which is how class content stays checked.
    @CheckParameter(name = "skipPackageAPI",
           type = CheckParameterType.BOOLEAN,
           required = CheckParameterRequired.OPTIONAL,
           defaultValue = "false",
           description = "When true, the package API is not checked. INCLUDING API content, for example unused variables inside a package function. EXCEPTION: classes and their content is always checked.")
       private boolean skipPackageAPI;
    
    // Applied through isGlobalLevel. It is true whenever no enclosing scope is a package, so
    // module, interface and program content outside packages also counts as global.
    @CheckParameter(name = "skipGlobalAPI",
           type = CheckParameterType.BOOLEAN,
           required = CheckParameterRequired.OPTIONAL,
           defaultValue = "false",
           description = "When true, the global API is not checked. INCLUDING API content, for example unused variables inside a global function.")
       private boolean skipGlobalAPI;
    
    // When true, the HID pass collects class-typed parents of unresolved member accesses into
    // typeParamHids. An extra pass then re-resolves those accesses for every still-unmarked class
    // function or class field that has the same name.
    @CheckParameter(name = "analyzeTypeParameterAccess",
        type = CheckParameterType.BOOLEAN,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "false",
        description = "When true, all unused class variables or functions are also analyzed in the context of type param accesses. Useful for callback API. For example:\n"
            + "    class c1 #(type T=int);\n"
            + "      local T f1;\n"
            + "      task test(); \n"
            + "        f1.foo(); // in the context of this access \n"
            + "      endtask\n"
            + "    endclass\n"
            + "    \n"
            + "    class c2;\n"
            + "      c1#(c2) f2;\n"
            + "      task foo(); // re-analyze this function \n"
            + "      endtask\n"
            + "    endclass")
    private boolean analyzeTypeParameterAccess;

    // Consulted only for functions in the reporting pass, and only for those where isExportDPI is
    // true.
    @CheckParameter(name = "skipExportDPIFunctions",
        type = CheckParameterType.BOOLEAN,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "true",
        description = "When true, unused export DPI functions are not reported.")
    private boolean skipExportDPIFunctions;
    
    // isModuleElement matches only RfModule objects themselves, so unused content inside a module
    // is still reported when this is on.
    @CheckParameter(name = "skipModules",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, unused modules are not reported.")
        private boolean skipModules;
    
    // When true, a HID that resolves to a class is not counted if any macro in its reparse stack
    // is listed in registryMacros. A class named only inside factory registration macros then
    // stays unmarked.
    @CheckParameter(name = "reportClassesUsedOnlyInFactoryRegistration",
        type = CheckParameterType.BOOLEAN,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "false",
        description = "When true, classes used only in factory registration will be considered unused.")
    private boolean reportClassesUsedOnlyInFactoryRegistration;

    // Read by isImplementedVirtual. While it is false that method always returns false, so neither
    // functions nor arguments get the pure-virtual implementation exemption.
    @CheckParameter(name = "skipImplementedMethods",
            type = CheckParameterType.BOOLEAN,
            required = CheckParameterRequired.OPTIONAL,
            defaultValue = "false",
            description = "When true, unused virtual methods that classes must implement are not reported.")
        private boolean skipImplementedMethods;
    
    // When true, runCheck adds three kind strings to ignoredKinds. The match depends on
    // LintUtils.describeElementKind returning exactly those strings.
    @CheckParameter(name = "skipEnumItemsAndStructMembers",
        type = CheckParameterType.BOOLEAN,
        required = CheckParameterRequired.OPTIONAL,
        defaultValue = "false",
        description = "When true, unused enum items and struct members are not reported.")
    private boolean skipEnumItemsAndStructMembers;
    
    // Per-element usage record. Keys are compared by identity, not equals. Every accessor below
    // creates an empty ReferencedInfo on a miss, so plain queries also add entries.
    private Map<IRfNamedElement, ReferencedInfo> referencedInfos = new IdentityHashMap<>();
    // For each parser path, the occurrences of HIDs that prefix a constructor call on the right of
    // an assignment to a typed target. The HID pass skips these occurrences so such a prefix is
    // not counted as a use.
    private Map<ParserPath, Set<HidOccurrence>> occurrencesByPath = new HashMap<>();
    // Module, interface and program classes, passed to getEnclosingScope to find the design unit
    // around an element. Each pass casts that result to RfInstanceHolder and skips elements inside
    // a unit whose semantic analysis is disabled.
    private Set<Class<?>> scopeClasses = new HashSet<>();
    // Classes returned by LintUtils.findRunTestClasses. It is assigned in runCheck, so
    // reportUnused must not run before it is set; elements in it are never reported.
    private Set<RfNamedElement> excludedElements;
    // For each port connected by an instance, the nearest enclosing instance holders of the
    // instances that connect it. A same-named field declared in one of these scopes is not
    // reported; see checkPortConnectedToScope.
    private Map<RfPort, Set<RfNamedElement>> portConnectionScopes = new HashMap<>();
    
    // Element kind strings that the reporting pass never reports. It is filled only by runCheck
    // when skipEnumItemsAndStructMembers is set.
    private Set<String> ignoredKinds = new HashSet<>();
    
    // Macro names checked against each reparse stack entry when
    // reportClassesUsedOnlyInFactoryRegistration is on. The entries are compared as exact strings,
    // so only macros named exactly like these count.
    private final HashSet<String> registryMacros = new HashSet<String>(Arrays.asList(
            "m_uvm_component_registry_internal",
            "m_uvm_object_registry_internal",
            "m_uvm_component_registry_param",
            "m_uvm_object_registry_param",
            "uvm_object_utils",
            "uvm_object_param_utils",
            "uvm_object_utils_begin",
            "uvm_object_param_utils_begin",
            "uvm_component_utils",
            "uvm_component_param_utils",
            "uvm_component_utils_begin",
            "uvm_component_param_utils_begin",
            "uvm_sequencer_utils",
            "uvm_sequencer_utils_begin",
            "uvm_sequencer_param_utils",
            "uvm_sequencer_param_utils_begin",
            "uvm_sequence_utils",
            "uvm_sequence_utils_begin",
            "uvm_object_registry",
            "uvm_component_registry"
    ));

    // Shared by all passes and nested visitors and never reset between them. periodicCancelCheck
    // uses it to run the timeout check only on every 1000th visit.
    private int visitCounter;
    
    public Check_SVTB_31_1_0(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    @Override
    public void runCheck() {
        // These adds repeat on each run. The set ignores duplicates, and unregisterCache empties
        // it between runs.
        scopeClasses.add(RfModule.class);
        scopeClasses.add(RfInterface.class);
        scopeClasses.add(RfProgram.class);
        
        excludedElements = LintUtils.findRunTestClasses(project);
        
        // The three strings must match what LintUtils.describeElementKind returns for those
        // elements, or the filter in the reporting pass has no effect.
        if (skipEnumItemsAndStructMembers) {
        	ignoredKinds.add("enum item");
        	ignoredKinds.add("union member");
        	ignoredKinds.add("struct member");
        }
        
        // Without a model project nothing is visited, all maps stay empty and no hit is added.
        RfProject rfProj = project.getRfProject();
        if (rfProj == null) {
        	return;
        }

        // Mark all elements as not referenced
        rfProj.accept((RfNamedElement e) -> {
            // First pass: gives each non-predefined element a fresh record, so later passes start
            // from a known state and results from an earlier run cannot leak in.
            periodicCancelCheck();
            
        	if (e == null || e.isPredefined()) {
        		return true;
        	}
        	
            // An element inside a design unit whose semantic analysis is disabled keeps no record,
            // but the unit itself still gets one. The same filter appears in the later passes.
            RfInstanceHolder scope = (RfInstanceHolder) e.getEnclosingScope(scopeClasses);
            if ((scope != null) && !scope.getSemanticEnable()) {
                if (!e.equals(scope)) {
                    return true;
                }
            }
            setReference(e, ReferencedInfo.ReferenceEnum.NO_REFERENCE);
        	resetInfo(e);    	
        	
        	return true;
        });
        
        // Second pass over every operator, since the qualifier filter is null. scope and
        // parserPath are visitor fields that describe the location of the operator being visited.
        rfProj.visitHidObject(rfProj, new HidOperatorVisitor(null, false) {
			@Override
			public boolean visit(HidOperator op) {      				
				// A port connection inside an instance records which holder scopes connect each
				// port; checkPortConnectedToScope later reads these to spare same-named fields.
				if (op.hasOccurrence(HidOperatorQualifier.IS_PORT_CONNECTION) && scope instanceof RfInstance) {
					recordPortDrivers(op, (RfInstance)scope);
				}
				
				// For a pattern value operator, a left-hand side that resolves to a field is
				// marked REFERENCED.
				if (op.hasQualifier(HidQualifierCache.IS_PATTERN_VALUE_QUALIFIER)) {
					markLhsReference(op);
				}
				
				// Only plain assignments and declaration assignments go on to the constructor
				// analysis below; every other operator is done here.
				if (!op.hasOccurrence(HidQualifierCache.ALL_SIMPLE_ASSIGN_QUALIFIERS) && !op.hasOccurrence(HidOperatorQualifier.IS_DECLARATION_ASSIGN)) {
					return true;
				}
								
				if (scope != null && scope instanceof RfNamedElement) {
					// Operators in waived paths add nothing to occurrencesByPath.
					if (isExcludedPath(parserPath)) {
						return true;
					}
					
					HidOperator copy = op;
					ListContainer<IHidObject> rhsHids = copy.getRHValues();
					// Only a right-hand side with exactly one value is examined. For an access the
					// parent HID is taken, and a plain HID is used as is.
					if ((rhsHids != null) && (rhsHids.size() == 1)) {
						IHidObject obj = rhsHids.get(0);
						Hid rhsHid = null;
						
						if (obj instanceof RfHidAccess) {
							rhsHid = ((RfHidAccess)obj).getParentHid();
						} else if (obj instanceof RfHid) {
							rhsHid = (RfHid)obj;
						}
						
						if (rhsHid == null) {
							return true;
						}
							
						IRfNamedElement e = rhsHid.getElement();
						if (e == null) {
							return true;
						}
						
						// A specialized element is replaced by its generic counterpart, so a
						// constructor reached through a parameterized class is still seen as a
						// constructor.
						if (e instanceof RfNamedElement) {
							RfNamedElement generic = ((RfNamedElement)e).getElementInGenericScope();
							if (generic != null) {
								e = generic;
							}
						}
						
						// Only constructor calls matter. Any other right-hand side leaves its HIDs
						// to be counted normally by the HID pass.
						if (!(e instanceof RfFunction)) {
							return true;
						}
						
						if (!((RfFunction)e).isConstructor()) {
							return true;
						}
						
						// The parent HID is the prefix before the constructor name. Without a
						// prefix there is nothing to suppress.
						Hid parentHid = rhsHid.getParentHid();
						if (parentHid == null) {
							return true;
						}
						
						IHidObject leftHid = copy.getLHValue();
						RfNamedElement classType = null;
						
						// Resolving the left-hand type can be slow, so the timeout is checked here
						// for each candidate assignment.
						checkTimeout();
						
						// A resolved left HID must be a typed declaration. An implicit left HID is
						// looked up by name as a member of the current scope, and only a field is
						// accepted.
						if (leftHid instanceof RfHid) {
							IRfNamedElement lhs = ((IHid) leftHid).getElement();
							if (!(lhs instanceof RfAssociatedType)) {
								return true;
			    			}
							
							// resolveAssociatedType also follows typedef chains, so a variable
							// declared through an alias still yields its final type.
							classType = resolveAssociatedType((RfAssociatedType)lhs, scope);
						} else if (leftHid instanceof RfHidImplicit) {
							IRfNamedElement member = ((RfNamedElement)scope).getMember(((RfHidImplicit)leftHid).getName(),
									null, null, true, false, false, false, false);
							if (member == null) {
								return true;
							}
							
							if (!(member instanceof RfField)) {
								return true;
							}
							
							classType = resolveAssociatedType((RfField)member, scope);
						}
						
						// The occurrence is recorded only when the target's type resolves.
						// Otherwise the prefix stays countable as a use.
						if (classType == null) {
							return true;
						}
						
						// The set is created on the first hit for a path, and put is needed
						// because a new set is not in the map yet.
						HidOccurrence occ = ((RfHid)parentHid).getOccurrence();
						Set<HidOccurrence> occs = occurrencesByPath.get(parserPath);
						if (occs == null) {
							occs = new HashSet<>();
						}
						
						occs.add(occ);
						occurrencesByPath.put(parserPath, occs);
					}
				}
				
				return true;
			}
		});
        
        // Mark all referenced elements
        rfProj.accept((RfNamedElement e) -> {
            // Third pass: marks types that declarations name. The waived-file test comes before
            // the null test, so e must already be non-null here.
            periodicCancelCheck();
            if (isExcludedFile(e.getFile())) {
                return true;
            }
            
            if (e == null || e.isPredefined()) {
                return true;
            }
            
            RfInstanceHolder scope = (RfInstanceHolder) e.getEnclosingScope(scopeClasses);
            if ((scope != null) && !scope.getSemanticEnable()) {
                if (!e.equals(scope)) {
                    return true;
                }
            }
            
            // A class marks its extended parameter field and its direct parent class, so a base
            // class counts as used as soon as some class extends it.
            if (e instanceof RfClass) {
                RfField extParameter = ((RfClass)e).getExtendedParameter();
                if (extParameter != null) {
                	setReference(extParameter, ReferencedInfo.ReferenceEnum.REFERENCED);
                }
                
                RfClass parentClass = ((RfClass) e).getParent();
                if (parentClass != null) {
                	setReference(parentClass, ReferencedInfo.ReferenceEnum.REFERENCED);
                }
            }
            
            // A constructor's associated type is its own class, so constructors are skipped to
            // keep a class from marking itself.
            if (e instanceof RfAssociatedType) {
                if (e instanceof RfFunction && ((RfFunction)e).isConstructor()) {
                    return true;
                }
                
                RfAssociatedType rfAssociatedType = (RfAssociatedType) e;

                // The declared type is resolved from the element's enclosing scope, without the
                // last level of parameters, so a specialization such as c1#(int) comes back as its
                // own specialized element.
                IRfNamedElement associatedType = rfAssociatedType.getAssociatedTypeNoLastLevelParams(
                        RfTypesResolver.forProject(e.getEnclosingScope(), project.getRfProject(), 10));
                
                if (associatedType instanceof RfNamedElement) {
                	
                	// Struct types are not marked through declarations. Structs are also never
                	// reported; enum usage is handled through enum item HIDs instead.
                	if (!(associatedType instanceof RfStruct)) {
	                	// A specialized type marks its generic element, e.g. a field declared
	                	// c1#(int) marks the generic class c1.
	                	if (associatedType instanceof IRfSpecializedTypeElement) {
	                		// Mark generic elements as referenced
	                        IRfNamedElement genericType = ((IRfSpecializedTypeElement)associatedType).getGenericElement();
	                        if (genericType != null) {
	                            setReference(genericType, ReferencedInfo.ReferenceEnum.REFERENCED);
	                        }
	                	} else if (associatedType instanceof RfClass) {
	                		boolean thisParentClass = false;
		                    RfNamedElement e2 = e.getEnclosingScope();
		                    while (e2 != null) {
		                    	if (e2.equals(associatedType)) {
		                    		thisParentClass = true;
		                    		break;
		                    	}
		                    	
			                    e2 = e2.getEnclosingScope();
			                }			                   
		                    
		                    if (!thisParentClass) {
		                    	setReference(associatedType, ReferencedInfo.ReferenceEnum.REFERENCED);
		                    }
	                	} else {                	
	                		setReference(associatedType, ReferencedInfo.ReferenceEnum.REFERENCED);
	                	}
                	}
                }
                
                // Array and queue types are unwrapped level by level until a non-list type
                // appears; that element type is then marked, e.g. an array of packets marks the
                // packet class.
                if (associatedType instanceof RfListType) {
                    while (associatedType instanceof RfListType) {
                        associatedType = ((RfListType)associatedType).getAssociatedTypeNoLastLevelParams(
                            RfTypesResolver.forProject(e.getEnclosingScope(), project.getRfProject(), 6));
                    }
                    
                    if (associatedType instanceof RfNamedElement) {
                    	setReference(associatedType, ReferencedInfo.ReferenceEnum.REFERENCED);
                    }
                }
                                
                // If the declared type name equals a type parameter of the closest type container,
                // that parameter is marked. For example, "T f1;" in "class c1 #(type T=int)" marks
                // T.
                DataType dataType = rfAssociatedType.getDataType();
                if ((dataType != null) && (dataType.getType() != null)) {
                    RfNamedElement classScope = e.getClosestTypeContainer();
                    if (classScope != null) {
                        RfField typeParamField = classScope.getLocalMember(RfField.class, dataType.getType(), false);
                        if ((typeParamField != null) && typeParamField.isTypeParameter()) {
                            setReference(typeParamField, ReferencedInfo.ReferenceEnum.REFERENCED);
                        }
                    }
                }
            }
            
            return true;
        });

        // Analyze dynamically referred (via HID) function and variables
        rfProj.visitHidObject(rfProj, new RfHidVisitor() {
        	private RfHid lastParentHid;
        	
            public boolean visitHid(RfHid h) {
                periodicCancelCheck();
                
            	// Typedef prototype occurrences and non-ANSI port references are declarations
            	// rather than uses, so they do not mark anything.
            	if (h.hasOccurrence(HidQualifierCache.TYPEDEF_PROTOTYPE_QUALIFIER)) {
            		return true;
            	}
            	
            	if (h.hasQualifier(HidQualifierCache.NON_ANSI_PORT_REFERENCE)) {
            		return true;
            	}
            	
            	IRfNamedElement e = h.getElement();
            	
            	if (isExcludedPath(this.parserPath)) {
            		return true;
            	}
            	
            	if (e instanceof RfNamedElement) {
            		// Use the element from the generic scope, if any
            		RfNamedElement actualImpl = ((RfNamedElement) e).getElementInGenericScope();
            		if (actualImpl != null) {
            			e = actualImpl;
            		}
            		
            		// The implicit result variable of a function is used when the function name
            		// appears in its body. If the HID is a method call, the function is marked
            		// instead; otherwise the variable itself is marked.
            		if (e instanceof RfResultImplicitVariable) {
            			RfFunction func = getResultFunction(h);
            			if (func != null) {
            				setReference(func, ReferencedInfo.ReferenceEnum.REFERENCED);
            			} else {
            				setReference(e, ReferencedInfo.ReferenceEnum.REFERENCED);
            			}
            			
            			return true;
            		}
            		
            		// Referring to an enum item also marks the enclosing enum type. Execution
            		// continues so that the item itself is marked as well.
            		if ((e instanceof RfField) && ((RfField)e).isEnumElement()) {
            			RfStruct enclosingEnum = ((RfField)e).getEnclosingScope(RfStruct.class);
            			if (enclosingEnum != null) {
                			setReference(enclosingEnum, ReferencedInfo.ReferenceEnum.REFERENCED);
            			}
            		}
            		
            		// Occurrences recorded in the second pass as constructor prefixes are skipped.
            		// The lookup uses the same parser path the operator visitor saw.
            		HidOccurrence occ = h.getOccurrence();
            		Set<HidOccurrence> occs = occurrencesByPath.get(this.parserPath);
            		if (occs != null && !occs.isEmpty() && occs.contains(occ)) {
            			return true;
            		}
            		
            		if ((e instanceof RfFunction) && ((RfFunction)e).isPredefined()) {
            			return true;
            		}
            		    
            		 // A HID that resolves to the function it sits in, such as a recursive call,
            		 // does not mark that function. The holder is cast to HidHolder to read its
            		 // scope.
            		 if ((e instanceof RfFunction) && (((HidHolder)holder).getScope() == e)) {
            			 return true;
             		}
            		
            		IReparseInfo reparseInfo = h.getReparseInfo();
            		// Each entry of the reparse stack is checked, so a class reference nested at
            		// any depth inside a listed macro is ignored.
            		if (reportClassesUsedOnlyInFactoryRegistration && (e instanceof RfClass) && (reparseInfo instanceof ReparseInfo)) {
            			ReparseInfo.ReparseElement[] reparseElements = ((ReparseInfo)reparseInfo).getReparseStack();
            			for (int i = 0; i < reparseElements.length; i++) {
            				if (registryMacros.contains(reparseElements[i].getReparseMacroName())) {
            					return true;
            				}
            			}
            		}
            			
            		setReference(e, ReferencedInfo.ReferenceEnum.REFERENCED);
            	} else if (analyzeTypeParameterAccess) {
            		HidAccess parentAccess = h.getParentAccess();
            		if (parentAccess == null) {
            			return true;
            		}
            		
            		RfHid parentHid = (RfHid)parentAccess.getParentHid();
            		if (parentHid == null) {
            			return true;
            		}
            		
            		IRfNamedElement accessedElem = parentHid.getElement();
            		if (accessedElem == null) {
            			return true;
            		}
            		
            		if (!(accessedElem instanceof RfNamedElement)) {
            			return true;
            		}
            		
            		RfNamedElement accessType = ((RfNamedElement) accessedElem).getClosestTypeContainer();
            		if (accessType == null) {
            			return true;
            		}
            		
            		// Only parents whose element sits in a class are collected. The check is
            		// against the previous parent only, so non-adjacent repeats can still enter
            		// typeParamHids.
            		if ((accessType instanceof RfClass) && ((lastParentHid == null) || (lastParentHid != parentHid))) {
            			// Collect accesses through class typed HIDs for the type parameter analysis
            			typeParamHids.add(parentHid);
            			lastParentHid = parentHid;
            		}
            	}
                
                return true;
            }

			@Override
			public boolean visit(IHidObject t) {
				// Every visited object is cast to RfHid, so this visitor must only be walked over
				// RfHid objects.
				return visitHid((RfHid)t);
			}
        });
        
        // Optional fifth pass. buildTypeParamIndex needs typeParamHids, which only the HID pass
        // fills. Each still-unmarked non-constructor function and class field is then tried
        // against the collected accesses.
        if (analyzeTypeParameterAccess) {
        	buildTypeParamIndex();
        	rfProj.accept((RfNamedElement e) -> {
        		periodicCancelCheck();
        		if (isExcludedFile(e.getFile())) {
                    return true;
                }
        		
        		if (e == null || e.isPredefined()) {
        			return true;
        		}
        		
        		if (isMarkedUsed(e)) {
                	return true;
                }
                
                // Kinds that cannot be reached as a member through a type parameter are left out
                // of the analysis.
                if ((e instanceof RfLibrary) || (e instanceof RfProgram) || (e instanceof RfPackage) || (e instanceof RfInstance)
                		|| (e instanceof RfFunctionCall) || (e instanceof RfConstraint) ||
                		(e instanceof RfCovercross) || (e instanceof RfCoverpoint) || (e instanceof RfActionBlock) || (e instanceof RfAssertExpect) ||
                		(e instanceof RfClockingBlock)) {
                	return true;
                }
                
                RfInstanceHolder scope = (RfInstanceHolder) e.getEnclosingScope(scopeClasses);
                if ((scope != null) && !scope.getSemanticEnable()) {
                    if (!e.equals(scope)) {
                        return true;
                    }
                }
                
        		if (e instanceof RfFunction) {
        			RfFunction f = (RfFunction)e;
        			// isExemptFunction is checked first, so functions already covered by
        			// base-class usage or implemented pure virtuals are not re-resolved.
        			if (!f.isConstructor() && !isExemptFunction(f)) {
        				analyzeTypeParamAccess(f);
        			}
        		} else if (e instanceof RfField && ((RfField)e).isField() && ((RfField)e).getEnclosingScope() instanceof RfClass) {
        			analyzeTypeParamAccess((RfField)e);
        		}
        		
        		return true;
        	});
        }
        
        // Final pass: reports what is left. The filters run in order: waived file, macro prefix,
        // package prefix, predefined, marked used, excluded kinds, disabled scope, implicit result
        // variable, ignored kinds.
        rfProj.accept((RfNamedElement e) -> {
        	periodicCancelCheck();
            if (isExcludedFile(e.getFile())) {
                return true;
            }
            
        	if (LintUtils.hasReparseMacroPrefix(e, skipMacroPrefixes)) {
        		return true;
        	}
        	
        	if (LintUtils.enclosingPackageMatches(e, skipPackagePrefixes)) {
        		return true;
        	}
        	
        	if (e == null || e.isPredefined()) {
        		return true;
        	}
        	
        	if (isMarkedUsed(e)) {
        		return true;
        	}
        	
        	// These kinds are never reported; struct and enum types are covered through their
        	// members and aliases.
        	if ((e instanceof RfLibrary) || (e instanceof RfForwardTypedef) || (e instanceof RfProgram) || (e instanceof RfPackage)
        			|| (e instanceof RfFunctionCall) || (e instanceof RfInstance) ||
        			(e instanceof RfConstraint) || (e instanceof RfCovercross) || (e instanceof RfCoverpoint) || 
        			(e instanceof RfActionBlock) || (e instanceof RfAssertExpect) ||
        			(e instanceof RfClockingBlock) || (e instanceof RfGenerateBlock) || (e instanceof RfWait) || (e instanceof RfStruct) || (e instanceof RfCoverbin)) {
        		return true;
        	}
        	
            RfInstanceHolder scope = (RfInstanceHolder) e.getEnclosingScope(scopeClasses);
            if ((scope != null) && !scope.getSemanticEnable()) {
                if (!e.equals(scope)) {
                    return true;
                }
            }
            
        	if (e instanceof RfResultImplicitVariable) {
        		return true;
        	}
        	
        	// The same kind string is used both for the ignoredKinds filter and as the first word
        	// of the message.
        	String elementKind = LintUtils.describeElementKind(e);
        	if (ignoredKinds.contains(elementKind)) {
        		return true;
        		
        	}
        	// isUsedClass also treats any class with subclasses as used, so an unmarked base class
        	// with children gets no hit.
        	if (e instanceof RfClass) {
        		if (!isUsedClass((RfClass)e)) {        			
        			reportUnused(e, "Unused " + elementKind + " '" + e.getFullName() + "'!");
        		}
        	} else if (e instanceof RfFunction) {	
        		// Constructors are never reported, export DPI functions are skipped only when the
        		// parameter says so, and the rest go through isExemptFunction. The message has the
        		// form "Unused <kind> '<full name>()'!".
        		if (!((RfFunction)e).isConstructor() &&
        				(!skipExportDPIFunctions || !((RfFunction)e).isExportDPI()) &&
        				!isExemptFunction((RfFunction)e)) {
        			reportUnused(e, "Unused " + elementKind + " '" + 
        		e.getFullName() + "()'!");
        		}
        	} else if ((e instanceof RfField) && ((RfField)e).isArgument()) {
        		if (!isExemptArgument((RfField)e)) {   
        			RfNamedElement scopeFunction = e.getEnclosingScope();
        			reportUnused(e, "Unused " + elementKind + " '" + e.getFullName() + "'"
        					+ (scopeFunction == null ? "" : " of '" + scopeFunction.getFullName() + "()'") + "!");
        		}
        	} else if ((e instanceof RfField) && ((RfField)e).isVariable()) {
        		RfNamedElement task = e.getEnclosingScope(RfFunction.class);
        		reportUnused(e, "Unused " + elementKind + " '" + e.getFullName() + "'"
					+ (task == null ? "" : " of '" + task.getFullName() + "()'") + "!");
        	} else if ((e instanceof RfField) && ((RfField)e).isEnumElement()) {
        		RfNamedElement pkg = e.getEnclosingScope(RfPackage.class);
        		reportUnused(e, "Unused " + elementKind + " '" + 
        				(pkg == null ? "" : pkg.getName() + "::") + e.getName() + "'" + "!");
        	} else {
        		// For other kinds a hit is the default. It is cleared for an alias of an enum type
        		// that is marked used, or for a field that a connected port covers.
        		boolean error = true;
                if (e instanceof RfTypeAlias) {
                    DataType dt = ((RfTypeAlias) e).getDataType();
                    if (dt != null) {
                        String type = dt.getType();
                        if ((type != null) && type.startsWith("enum")) {
                            IRfNamedElement element = ((RfTypeAlias) e).getAssociatedTypeNoLastLevelParams(
                                    RfTypesResolver.forProject(e.getEnclosingScope(), project.getRfProject(), 10));
                            if (element instanceof RfStruct) {
                                if (((RfStruct) element).isEnum() && isMarkedUsed(element)) {
                                    // The enum type of this alias is used
                                    error = false;
                                }
                            }
                        }
                    }
                }
                
                if ((e instanceof RfField) && checkPortConnectedToScope((RfField)e)) {
                    error = false;
                }
        		
                if (error) {
                	String elementDesc = elementKind + " '" + e.getFullName() + "'";
                    
                    String errorMessage;
                    // The multiple-input and multiple-output flags come from the port and
                    // assignment analyses. The first letter is upper-cased because the kind starts
                    // the sentence, e.g. "net 'x'" becomes "Net 'x'".
                    if (hasMultipleInputs(e)) {
                    	elementDesc = elementDesc.substring(0, 1).toUpperCase() + elementDesc.substring(1);
                        errorMessage = elementDesc + " connects two or more inputs (not connected to a driver)";
                    } else if (hasMultipleOutputs(e)) {
                    	elementDesc = elementDesc.substring(0, 1).toUpperCase() + elementDesc.substring(1);
                    	errorMessage = elementDesc + " connects two or more outputs (not connected to a load)";
                    } else {
                    	errorMessage = "Unused " + elementDesc + "!";
                    }
                    
                    reportUnused(e, errorMessage);
                }
        	}
        	
        	return true;
        });
    }

    // Called for pattern value operators; only a left side that resolves to a field is marked
    // REFERENCED.
    protected void markLhsReference(HidOperator op) {
		IHidObject lhs = op.getLHValue();
		if (!(lhs instanceof RfHid)) {
			return;
		}
		
		IRfNamedElement lhsElement = ((RfHid)lhs).getElement();
		if (!(lhsElement instanceof RfField)) {
			return;
		}
		
		setReference(lhsElement, ReferencedInfo.ReferenceEnum.REFERENCED);
	}

	// The skip parameters are applied one after another, and the first that matches drops the hit.
	// The autofix info carries the element, which getFixFailureDetail reads back later.
	private void reportUnused(RfNamedElement e, String errorMessage) {
		if (excludedElements.contains(e)) {
			return;
		}
		
    	if (skipPublicAPI && isPublicElement(e)) {
    		return;
    	}
    	
    	if (skipPublicFunctionArguments && isPublicFunctionArgument(e)) {
    		return;
    	}
    	
    	if (skipProtectedAPI && isProtectedElement(e)) {
    		return;
    	}
    	
    	if (skipProtectedFunctionArguments && isProtectedFunctionArgument(e)) {
    		return;
    	}
    	    	
    	if (skipPackageAPI && isPackageLevel(e)) {
    		return;
    	}
    	
    	if (skipGlobalAPI && isGlobalLevel(e)) {
    		return;
    	}
    	
    	if (skipModules && isModuleElement(e)) {
    		return;
    	}
		
		addHit(e, errorMessage, new VerissimoAutofixAdditionalInfo(e));		
	}
	
	// Only the module element itself matches, not anything declared inside a module.
	private boolean isModuleElement(RfNamedElement e) {
		if (e == null) {
			return false;
		}
		
		return e instanceof RfModule;
	}

	// True for public elements except fields that are local parameters, variables or arguments.
	// Functions, tasks, classes and class fields can therefore match.
	private boolean isPublicElement(RfNamedElement e) {
    	if (e == null) {
    		return false;
    	}
    	
    	if (e.isPublic() && (!(e instanceof RfField) || !((RfField)e).isLocalParameter()) 
    		&& (!(e instanceof RfField) || !((RfField)e).isVariable()) && (!(e instanceof RfField) || !((RfField)e).isArgument())) {
    		return true;
    	}
    	
    	return false;
	}
	
	// True only for arguments whose direct enclosing scope is a function that passes
	// isPublicElement.
	private boolean isPublicFunctionArgument(RfNamedElement e) {
    	if (e == null) {
    		return false;
    	}
    	
    	if ((e instanceof RfField) && ((RfField)e).isArgument()) {
    		RfNamedElement function = e.getEnclosingScope();
    		if (function instanceof RfFunction && isPublicElement(function)) {
    			return true;
    		}
    	}
    	
    	return false;
	}

	// Same rule as isPublicElement, using the protected qualifier.
	private boolean isProtectedElement(RfNamedElement e) {
    	if (e == null) {
    		return false;
    	}
    	
    	if (e.isProtected() && (!(e instanceof RfField) || !((RfField)e).isLocalParameter()) && 
    			(!(e instanceof RfField) || !((RfField)e).isVariable()) && (!(e instanceof RfField) || !((RfField)e).isArgument())) {
    		return true;
    	}
    	
    	return false;
	}
	
	// True only for arguments whose direct enclosing function passes isProtectedElement.
	private boolean isProtectedFunctionArgument(RfNamedElement e) {
    	if (e == null) {
    		return false;
    	}
    	
    	if ((e instanceof RfField) && ((RfField)e).isArgument()) {
    		RfNamedElement function = e.getEnclosingScope();
    		if (function instanceof RfFunction && isProtectedElement(function)) {
    			return true;
    		}
    	}
    	
    	return false;
	}
	
	// Walks outward until the first class or package. A class met first gives false, so a variable
	// inside a package function gives true, while a field of a class in that package gives false.
	private boolean isPackageLevel(RfNamedElement e) {
    	if (e == null) {
    		return false;
    	}
    	
    	if (e instanceof RfClass) {
    		return false;
    	}
    	
    	RfNamedElement enclosingScope = e.getEnclosingScope(); 
    	while (enclosingScope != null) {
    		if (enclosingScope instanceof RfClass) {
    			return false;
    		} else if (enclosingScope instanceof RfPackage) {
    			return true;
    		}
    	
    		enclosingScope = enclosingScope.getEnclosingScope();
    	}
    	
    	return false;
	}
    
	// True when no enclosing scope is a package. This includes top-level modules, their content,
	// and classes declared outside packages.
	private boolean isGlobalLevel(RfNamedElement e) {
    	if (e == null) {
    		return false;
    	}
    	
    	RfNamedElement enclosingScope = e.getEnclosingScope();
    	while (enclosingScope != null) {
    		if (enclosingScope instanceof RfPackage) {
    			return false;
    		}
    	
    		enclosingScope = enclosingScope.getEnclosingScope();    		
    	}
    	
    	return true;		
	}
	
	// A function outside a class is exempt only when marked used. A class method is also exempt
	// when it implements a required pure virtual, or when a base-class function with the same name
	// is virtual while a marked-used same-named function has been seen in the same or a nearer
	// base.
	private boolean isExemptFunction(RfFunction f) {
        if (f == null) {
            return false;
        }
        
        RfNamedElement scope = f.getEnclosingScope();
        if (scope == null || !(scope instanceof RfClass)) {
        	return isMarkedUsed(f);
        }
        
        RfClass rfClass = (RfClass)scope;
        
        boolean markedUsed = isMarkedUsed(f);
        if (markedUsed) {
            return true;
        }
    	
    	// Check base classes
    	RfClass currClass = rfClass;        	
    	// Only the direct parent is passed in here; isImplementedVirtual looks at it and at the
    	// class's interfaces.
    	RfClass parentClass = currClass.getParent();
    	
    	if (isImplementedVirtual(rfClass, parentClass, f)) {
    		return true;
    	}
    	
    	// Example: B extends A, where A::run is virtual and called through an A handle. At A,
    	// baseFunc is marked used and virtual, so B::run is exempt. markedUsed accumulates, so a
    	// used non-virtual run in a nearer base followed by a virtual run further up also exempts.
    	while (parentClass != null) {	        			
			// A specialized parent is swapped for its generic class, since usage marks are kept on
			// generic declarations.
			if (parentClass instanceof RfSpecializedClass) {
				parentClass = parentClass.getGenericClass();
			}
			
			RfFunction baseFunc = parentClass.getLocalMember(RfFunction.class, f.getName(), false);
			if (baseFunc != null) {
				markedUsed = markedUsed || isMarkedUsed(baseFunc);
			}
			
			if (baseFunc != null && baseFunc.hasVirtualQualifier()) {    				
				if (markedUsed) {
					return true;
				}
			}
    		
    		parentClass = parentClass.getParent();
    	}    	
    	
    	return isMarkedUsed(f);
	}
	
	// With the parameter on, f counts as an implementation when an interface class or the direct
	// parent has a same-named function that is pure and virtual while f is not pure.
	private boolean isImplementedVirtual(RfClass rfClass, RfClass parentClass, RfFunction f) {
		if (skipImplementedMethods) {
			Collection<RfClass> interfaces = rfClass.getParentInterfaces();
			if (interfaces != null && !interfaces.isEmpty()) {
				for (RfClass intf : interfaces) {
					RfFunction func = intf.getFunctionWithPrefix(f.getName(), 1,
		    				2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
					if (func != null && func.isPure() && (func.hasVirtualQualifier() && !f.isPure())) {
						return true;
					}
				}
			}
			
    		if (parentClass != null) {
    			RfFunction func = parentClass.getFunctionWithPrefix(f.getName(), 1,
	    				2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);	    		
	    		if ((func != null) && func.isPure() && func.hasVirtualQualifier() && !f.isPure()) {
	    			return true;
	    		}
    		}
    	}
		
		return false;
	}

	// A class with any subclass counts as used even when nothing refers to it, so abstract bases
	// are not reported.
	private boolean isUsedClass(RfClass rfClass) {
		if (rfClass == null) {
			return false;
		}
		
		if (isMarkedUsed(rfClass)) {
			return true;
		}
		
		Collection<RfClass> children = rfClass.getChildren();
		if (children != null && !children.isEmpty()) {			
			return true;
		}
		
		return false;
	}

	// An argument is exempt if it is marked used, or if it belongs to an import DPI function or a
	// pure virtual function. It is also exempt if its function implements a required pure virtual,
	// if the class declaring the matching parent function is in a skipped package, or if the same
	// argument is used in any override below that class.
	private boolean isExemptArgument(RfField field) {
        if ((field == null) || !field.isArgument()) {    
            return false;
        }     
        
        boolean markedUsed = isMarkedUsed(field);
        if (markedUsed) {
            return true;
        }
        
        RfNamedElement scope = field.getEnclosingScope();
        if (scope == null || !(scope instanceof RfFunction)) {
        	return false;
        }
        
        RfFunction f = (RfFunction)scope;
        
        // Check specific functions
        if (f.isImportDPI()) {
            return true;
        }
        
        if (f.isPure() && f.isVirtual()) {
            return true;
        }
        
        scope = f.getEnclosingScope();
        if (scope == null || !(scope instanceof RfClass)) {
        	return false;
        }
        
        RfClass rfClass = (RfClass)scope;
        RfClass parent = rfClass.getParent();
        
        if (isImplementedVirtual(rfClass, parent, f)) { 
            return true;
        }
        
        RfFunction declaringFunc = LintUtils.getMatchingParentFunction(f);
        if (declaringFunc == null) {
            return false;
        }
        
        scope = declaringFunc.getEnclosingScope();
        if (scope == null || !(scope instanceof RfClass)) {
        	return false;
        }        
        
        rfClass = (RfClass)scope;
        if (LintUtils.enclosingPackageMatches(rfClass, skipArgumentPackagePrefixes)) {
            return true;
        }
        
        // Example: virtual A::f(x) is overridden by B::f(x), which reads x. Starting at the
        // declaring class A, the walk reaches B, finds B::f's x marked used, and exempts the
        // unused x.
        return isArgumentUsedInChildren(new HashSet<>(), rfClass, declaringFunc.getName(), field.getName());
    }
    
    // Depth-first walk down the subclasses. The visited set stops classes from being examined
    // twice when they are reachable along more than one path. Only functions declared locally in
    // each class are compared by name.
    private boolean isArgumentUsedInChildren(Set<RfClass> visitedClasses, RfClass rfClass, String declaringFuncName, String argumentName) {
        if (rfClass == null) {
            return false;
        }
        
        if (visitedClasses.contains(rfClass)) {
            return false;
        }
        
        visitedClasses.add(rfClass);
        
        RfFunction func = rfClass.getLocalMember(RfFunction.class, declaringFuncName, false);
        if (func != null) {
            RfField argument = func.getLocalMember(RfField.class, argumentName, false);
            
            if (argument != null) {
                if (isMarkedUsed(argument)) {
                    return true;
                }
            }
        }
        
        Collection<RfClass> children = rfClass.getChildren();
        if ((children == null) || children.isEmpty()) {
            return false;
        }
        
        for (RfClass child : children) {
            if (isArgumentUsedInChildren(visitedClasses, child, declaringFuncName, argumentName)) {
                return true;
            }
        }
        
        return false;
    }
    
    // Returns the owning function only when the HID to an implicit result variable is a method
    // call and the variable's scope is a function; otherwise null.
    private RfFunction getResultFunction(RfHid h) {
    	IRfNamedElement e = h.getElement();
    	if ((e == null) || !(e instanceof RfResultImplicitVariable)) {
    		return null;
    	}
    	
    	if (h.isMethodCall(false)) {
    		RfNamedElement scope = ((RfResultImplicitVariable)e).getEnclosingScope();
    		if (scope != null && (scope instanceof RfFunction)) {
    			return (RfFunction)scope;
    		}
    	}
    	
    	return null;    	
    }
    	
    // Calls checkTimeout once every 1000 calls, which keeps timeout checks cheap across large
    // model walks.
    private void periodicCancelCheck(){
    	this.visitCounter++;
    	if(this.visitCounter == 1000) {
    		this.visitCounter = 0;
    	    checkTimeout();
    	}
    }
    
    // Parent HIDs of unresolved member accesses whose element sits in a class. They are collected
    // by the HID pass and cleared in unregisterCache.
    private List<RfHid> typeParamHids = new ArrayList<>();
    // Built by buildTypeParamIndex just before the type-parameter pass and replaced on each run.
    private Map<String, List<RfHid>> typeParamHidsByName;
    
    // Indexes each sub-HID of the collected accesses by its name, e.g. f1.foo() is stored under
    // "foo". Each sub-HID is cast to RfHid.
    private void buildTypeParamIndex() {
        typeParamHidsByName = new HashMap<String, List<RfHid>>();
        
        for (RfHid hid : typeParamHids) {
        	if (hid != null && hid.hasAccesses()) {
                for (HidAccess access : hid.getAccesses()) {
                	ListContainer<Hid> hids = access.getHids();
                	if (hids != null) {
                    	for (Hid subHid : hids) {
                    		if(subHid == null) {
                    			continue;
                    		}
                    		
                    		String name = subHid.getName();
                    		
                    		List<RfHid> nameIndex = typeParamHidsByName.get(name);
                    		if (nameIndex == null) {
                    			nameIndex = new ArrayList<>();
                    			typeParamHidsByName.put(name, nameIndex);
                    		}
                    		
                    		nameIndex.add((RfHid)subHid);
                    	}
                	}
                }
            }
        }
    }
    
    // Re-resolves each access whose member name equals e's name, with the type parameter bound to
    // e's class, then marks whatever the copy resolves to. For example, f1.foo() in c1 #(type T)
    // lets c2::foo be marked through a copy resolved against c2.
    private void analyzeTypeParamAccess(RfNamedElement e) {
        if (e == null) {
            return;
        }

        RfClass classScope = e.getEnclosingScope(RfClass.class);
        if (classScope == null) {
            return;
        }
        
        List<RfHid> subHids = typeParamHidsByName.get(e.getName());
        if (subHids == null) {
        	return;
        }
        
        for (RfHid subHid : subHids) {
        	checkTimeout();
        	
        	HidAccess access = subHid.getParentAccess();
        	if (access == null) {
        		continue;
        	}
        	
        	Hid accessedHid = access.getParentHid();
        	if (accessedHid == null) {
        		continue;
        	}
        	
            IRfNamedElement type = accessedHid.getElement();
            if (type == null) {
            	continue;
            }
            
            int samePackage = 0;
            RfField typeParamField = null;
            
            // The accessed element is either the type parameter itself, which sets samePackage to
            // 1, or a typed element whose declared type names a type parameter of its closest type
            // container, which leaves samePackage at 0.
            if ((type instanceof RfField) && ((RfField)type).isTypeParameter()) {            	
        		typeParamField = (RfField)type;
        		samePackage = 1;
        	} else if (type instanceof RfAssociatedType) {
        		DataType dtype = ((RfAssociatedType)type).getDataType();
        		if (dtype == null) {
        			continue;
        		}
        		
        		String dkt = dtype.getType();
        		
        		if(dkt == null) {
        			continue;
        		}
        		
        		RfNamedElement container = ((RfAssociatedType)type).getClosestTypeContainer();
        		
        		if(container == null) {
        			continue;
        		}
        		
        		RfField field = container.getLocalMember(RfField.class, dkt, false);
        		if (field == null) {
        			continue;
        		}
        		
        		typeParamField = field;
        	}
            
            if (typeParamField != null && typeParamField.isTypeParameter() && (type instanceof RfNamedElement)) {
            	// Rebuild the HID with the current class instead of the type parameter
                RfHid copy = (RfHid)accessedHid.deepCopy();

                // With samePackage 0 the variable stays the element and each access is re-typed to
                // the class. With samePackage 1 the parameter element is replaced by the class
                // itself.
                if (samePackage == 0) {
                    copy.setElement(type);
                    for (HidAccess rfAccess : copy.getAccesses()) {
                    	rfAccess.setAssociatedType(classScope);
                	}
                } else {
                    copy.setElement(classScope); 
                }

                try {
					// The copy is resolved from the accessed element's enclosing scope and
					// declaration path, so names in the access chain are looked up as they would
					// be at the original site.
					copy.resolve(
							new ConfigInfo(false, project.getRfProject(), null, true, null),
							new Object2ObjectOpenHashMap<>(), 
							((RfNamedElement)type).getEnclosingScope(),
							((RfNamedElement)type).getEnclosingScope(), 
							type.getDeclaration().getParserPath(),
							RfTypesResolver.forProject(((RfNamedElement)type).getEnclosingScope(), project.getRfProject(), 30),
							null, 
							(byte) 3, 
							true, 
							false
					); 


					// Every element the resolved copy reaches is marked REFERENCED, including the
					// member that matches e.
					RfHidVisitor referenceVisitor = new RfHidVisitor() {			
						public boolean visitHid(RfHid h) {
			                periodicCancelCheck();	
			                
			    			if (h != null) {
			    				IRfNamedElement element = h.getElement();
			    				if (element instanceof RfNamedElement) {
			    					setReference(element, ReferencedInfo.ReferenceEnum.REFERENCED);
			    				}
			            	}
			    			
			                return true;
						}
	
						@Override
						public boolean visit(IHidObject t) {
							return visitHid((RfHid)t);
						}
					};
					
					copy.visitHidObject(project.getRfProject(), referenceVisitor);
				} catch (BuildCancelException e1) {
					project.notifyCheckException(this, e1);
					DVTLogger.INSTANCE.logError(e1);
				}
            }
		}
    }

	// For each instance in each instance holder, maps port connections to signals resolved in the
	// scope around the instance. The parent-port rule is tried first, and the plain port rule
	// applies only if it did not settle the signal.
	private void checkPortConnections(RfProject project) {
    	Collection<RfLibrary> libraries = project.getAllLibraries();
        if ((libraries == null) || libraries.isEmpty()) {
            return;
        }

        List<RfInstanceHolder> holders = project.getAllInstanceHolders(libraries, null, true, false, true);
        if (holders.isEmpty()) {
            return;
        }
        
        // One cache is shared by all connection mapping and signal resolution calls of this walk.
        HashMap connectionRulesCache = new HashMap<>();
        
        for (RfInstanceHolder rfHolder : holders) {
        	List<RfInstance> instances = rfHolder.getLocalMembers(RfInstance.class);
        	if (instances == null || instances.isEmpty()) {
        		continue;
        	}
        	
        	for (RfInstance instance : instances) {                               
                Map<IRfPortElement, Set<TCConnSignal>> connections = DesignUtils.mapInstancePortConnections(DesignUtils.DesignRequest.of(instance), connectionRulesCache, FLATTENING_OPTIONS);
                
                if (connections != null && !connections.isEmpty()) {
                	for (Map.Entry<IRfPortElement, Set<TCConnSignal>> connection : connections.entrySet()) {
                		IRfPortElement port = connection.getKey();
                        
                        for (TCConnSignal sig : connection.getValue()) {
                            IRfNamedElement actualSignal = DesignUtils.resolveSignal(sig.subject, DesignUtils.DesignRequest.of(instance.getEnclosingScope()), null, connectionRulesCache);
                            if (!DesignUtils.isValidSignalCandidate(actualSignal, null)) {
                                continue;
                            }
                            
                            ReferenceEnum currentRef = ReferenceEnum.NO_REFERENCE;
                            ReferenceEnum requiredRef = portReferenceKind(port, false);                     
                            
                            // Apply port parent requirements first
                            if (!applyParentPortReference(requiredRef, actualSignal)) {
                            	applyPortReference(actualSignal, requiredRef);
                            }
                        }
                	}
                }
            }
        }
    }
	
    // A small state machine over the signal's recorded direction. The first connection stores the
    // direction. A second input sets the multiple-inputs flag, a second output sets the
    // multiple-outputs flag, and mixed or inout directions mark the signal used and its first
    // segment REFERENCED.
    private void applyPortReference(IRfNamedElement e, ReferenceEnum requirement) {
    	RfNamedElement namedElement = null;
    	
        if ((e instanceof RfNamedElement)) {
            namedElement = (RfNamedElement)e;
        }
        
        // For a hierarchical signal, the state is kept on its last segment.
        if ((e instanceof HierarchicalElement)) {
           IRfNamedElement lastSegment = ((HierarchicalElement)e).getLastSegment();
           if ((lastSegment instanceof RfNamedElement)) {
                namedElement = (RfNamedElement)lastSegment;
           }
        }
        
        if (namedElement == null) {
        	return;
        }
        
        if (isExcludedElement(namedElement)) {
        	return;
        }
        
        // Example: wire w goes to inputs of u1 and u2. The first call stores REF_AS_IN_PORT, and
        // the second sets the multiple-inputs flag, giving the "connects two or more inputs"
        // message. If the second port were an output, w would be marked used instead.
        switch (getReference(namedElement)) {
        case REF_AS_IN_PORT: {
        	switch (requirement) {
            case REF_AS_IN_PORT:
            	setReferenced(namedElement, true);
                break;
            case REF_AS_OUT_PORT:
            case REF_AS_INOUT_PORT:
               	setMarkedUsed(namedElement, true);
                markFirstSegment(e);
                break;
            default:
            	break;
            }
            break;
        }
        case REF_AS_OUT_PORT:
        	switch (requirement) {
            case REF_AS_IN_PORT:
            case REF_AS_INOUT_PORT:
            	setMarkedUsed(namedElement, true);
                markFirstSegment(e);
                break;
            case REF_AS_OUT_PORT:
                setDriven(namedElement, true);
                break;
            default:
            	break;
            }
            break;
        case REF_AS_INOUT_PORT:
        	switch (requirement) {
            case REF_AS_IN_PORT:
            case REF_AS_OUT_PORT:
            case REF_AS_INOUT_PORT:
            	setMarkedUsed(namedElement, true);
                markFirstSegment(e);
                break;
            default:
            	break;
            }
            break;
        default:
        	setReference(namedElement, requirement);
        	break;
        }
	}
	
	// Handles a signal that is itself a port of its own scope. A matching direction, such as a
	// module input passed to a child input, marks it used and returns true. A REFERENCED
	// requirement on an already referenced element also returns true without changes.
	private boolean applyParentPortReference(ReferenceEnum requirement, IRfNamedElement e) {
    	RfNamedElement namedElement = null;

        if ((e instanceof RfNamedElement)) {
            namedElement = (RfNamedElement)e;
        }
        
        if ((e instanceof HierarchicalElement)) {
           IRfNamedElement lastSegment = ((HierarchicalElement)e).getLastSegment();
           if ((lastSegment instanceof RfNamedElement)) {
                namedElement = (RfNamedElement)lastSegment;
           }
        }
        
        if (namedElement == null) {
        	return false;
        }
    
        if ((requirement == ReferenceEnum.REFERENCED) && isReferenced(namedElement)) {
        	return true;
        }

        ReferenceEnum reference = this.portReferenceOf(e);
        switch(reference) {
            case REF_AS_IN_PORT_PARENT:
                switch (requirement) {
                case REF_AS_IN_PORT:
                case REF_AS_INOUT_PORT:
                	setMarkedUsed(namedElement, true);
                    markFirstSegment(e);
                    
                    return true;
                default:
                	break;
                }
                break;
            case REF_AS_OUT_PORT_PARENT:
                switch (requirement) {
                case REF_AS_OUT_PORT:
                case REF_AS_INOUT_PORT:
                	setMarkedUsed(namedElement, true);
                    markFirstSegment(e);
                    
                	return true;
                default:
                	break;
                }
                break;
            case REF_AS_INOUT_PORT_PARENT:
                switch (requirement) {
                case REF_AS_IN_PORT:
                case REF_AS_OUT_PORT:
                case REF_AS_INOUT_PORT:
                	setMarkedUsed(namedElement, true);
                    markFirstSegment(e);
                    
                	return true;
                default:
                	break;
                }
                break;
            default:
            	break;
        }
        
        return false;
	}

	// Looks for a port with the element's name in the enclosing instance holder or generate block;
	// NO_REFERENCE when there is none.
	private ReferenceEnum portReferenceOf(IRfNamedElement e) {
        IRfScopeElement scope = e.getEnclosingScope();
        
        IRfNamedElement portElement = null;
        ReferenceEnum reference = ReferenceEnum.NO_REFERENCE;
                
        if ((scope instanceof RfInstanceHolder) || (scope instanceof RfGenerateBlock)) {        	
        	portElement = ((RfNamedElement)scope).getLocalMember(RfPort.class, e.getName(), true);
        }
        
        if (portElement != null) {
            reference = portReferenceKind(portElement, true);
        }
        
        return reference;
    }
	
	// Inout is tested before input and output. Non-port elements, or ports with none of these
	// directions, yield NO_REFERENCE.
	private ReferenceEnum portReferenceKind(IRfNamedElement portElement, boolean isParent) {
		if ((portElement instanceof IRfPortElement)) {
            IRfPortElement port = (IRfPortElement)portElement;
            if (isParent) {
            	if (port.isInout()) {
                	return ReferenceEnum.REF_AS_INOUT_PORT_PARENT;
            	} else if (port.isInput()) {
                	return ReferenceEnum.REF_AS_IN_PORT_PARENT;
            	} else if (port.isOutput()) {
                	return ReferenceEnum.REF_AS_OUT_PORT_PARENT;
            	}
            } else {
            	if (port.isInout()) {
                	return ReferenceEnum.REF_AS_INOUT_PORT;
            	} else if (port.isInput()) {
                	return ReferenceEnum.REF_AS_IN_PORT;
            	} else if (port.isOutput()) {
                	return ReferenceEnum.REF_AS_OUT_PORT;
            	}
            }
        }
		
		return ReferenceEnum.NO_REFERENCE;
	}

	// Collects continuous assigns and aliases, builds a driver-to-load map for each, and applies
	// the driver side before the load side for every entry.
	@SuppressWarnings("unused")
	private void checkConcurrentAssigns(RfProject rfProject) {
        // Analyze HID assignments        
        HidOperatorVisitor visitor = new HidOperatorVisitor(new HidOperatorQualifier[]{
                HidOperatorQualifier.IS_CONTINUOUS_ASSIGN, HidOperatorQualifier.IS_ALIAS
        }, false);
        rfProject.visitHidObject(rfProject, visitor);
        
        List<IHidOperator> concurrentAssigns = visitor.getObjects();
        if (concurrentAssigns == null) {
            return;
        }
        
        for (IHidOperator op : concurrentAssigns) {
            TCLogic logic = new TCLogic();
            DesignUtils.collectConcurrentDriversAndLoads(op, logic, DesignUtils.ASSIGN_HID_FLATTENING);
            
            Map<IHid, Collection<IHid>> driverLoadsMap = logic.getDriversToLoads();
            
            for (Map.Entry<IHid, Collection<IHid>> loadEntry : driverLoadsMap.entrySet()) {
                IHid driver = loadEntry.getKey();
                Collection<IHid> loads = loadEntry.getValue();
                
                IRfNamedElement connectedSig = driver.getElement();                
                
                if (DesignUtils.isValidSignalCandidate(connectedSig, null)) {
                    applyAssignReference(driver, connectedSig, driverLoadsMap.keySet(), loads, false);
                }
                
                for (IHid load : loads) {
                    IRfNamedElement load2 = load.getElement();
                    
                    if (DesignUtils.isValidSignalCandidate(connectedSig, null)) {
                        applyAssignReference(load, load2, driverLoadsMap.keySet(), loads, true);
                    }
                }
            }
        }
    }
    
    // Same scheme as applyPortReference for assignments: a driver is treated like an input, a load
    // like an output, and both at once like an inout. A signal declared in an interface that is
    // already REFERENCED is left as it is.
    private void applyAssignReference(IHid hid, IRfNamedElement e, Collection<IHid> drivers, Collection<IHid> loads, boolean isLoad) {
    	RfNamedElement namedElement = null;
    	
        if ((e instanceof RfNamedElement)) {
            namedElement = (RfNamedElement)e;
        }
        
        if ((e instanceof HierarchicalElement)) {
           IRfNamedElement lastSegment = ((HierarchicalElement)e).getLastSegment();
           if ((lastSegment instanceof RfNamedElement)) {
                namedElement = (RfNamedElement)lastSegment;
           }
        }
        
        if (namedElement == null) {
        	return;
        }

        IRfScopeElement declaringScope = namedElement.getEnclosingScope();
        if ((declaringScope instanceof RfInterface)) {
        	if (getReference(namedElement) == ReferenceEnum.REFERENCED) {
        		return;
        	}        	
        }
        
        if (isExcludedElement(namedElement)) {
        	return;
        }
        
        switch (getReference(namedElement)) {
        case REF_AS_IN_PORT:
        	if (isLoad) {
            	// A load that is also the only driver of the operator is skipped, so an alias of a
            	// signal with itself does not count as a use.
            	if (drivers.contains(hid) && (drivers.size() <= 1)) {
            		return;
            	}
            	
        		setMarkedUsed(namedElement, true);
            	markFirstSegment(e);            	
        	} else {
        		if (loads.contains(hid)) {
        			setReference(namedElement, ReferencedInfo.ReferenceEnum.REF_AS_INOUT_PORT);
        		} else {
        			setReferenced(namedElement, true);
        		}
        	}
            break;
        case REF_AS_OUT_PORT:
        	if (!isLoad) {
        		setMarkedUsed(namedElement, true);
            	markFirstSegment(e);      
        	} else {
                setDriven(namedElement, true);
        	}
            
            break;
        case REF_AS_INOUT_PORT: {
        	if (isLoad && drivers.contains(hid) && (drivers.size() <= 1)) {
            	return;
            }
        	
        	setMarkedUsed(namedElement, true);
        	markFirstSegment(e);      
        	
        	break;
        }
        // The first appearance records a direction. A load that is not also a driver becomes
        // REF_AS_OUT_PORT; a driver becomes REF_AS_INOUT_PORT if it also loads, otherwise
        // REF_AS_IN_PORT. The parent-port rule is then applied with that direction.
        default:
        	if (isLoad) {
        		if (!drivers.contains(hid)) {
        			setReference(namedElement, ReferenceEnum.REF_AS_OUT_PORT);
        		}        		
        	} else {
        		if (loads.contains(hid)) {
        			setReference(namedElement, ReferencedInfo.ReferenceEnum.REF_AS_INOUT_PORT);
        		} else {
            		setReference(namedElement, ReferenceEnum.REF_AS_IN_PORT);
        		}
        	}
        	
        	ReferenceEnum parentRef = getReference(namedElement);
        	this.applyParentPortReference(parentRef, namedElement); 
        	break;
        }
    }
    
    // For a hierarchical reference such as a.b.c, the first segment a is marked REFERENCED, so the
    // head of the path counts as used.
    private void markFirstSegment(IRfNamedElement e) {
        if ((e instanceof HierarchicalElement)) {
            IRfNamedElement firstSegment = ((HierarchicalElement)e).getFirstSegment();
            if ((firstSegment instanceof RfNamedElement)) {
                setReference(firstSegment, ReferenceEnum.REFERENCED);
           }
        }
    }
    
    // Returns isReferenced of the record. Like every accessor below, a missing record is created
    // and stored, so lookups also grow the map.
    private boolean isReferenced(IRfNamedElement e) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	return refInfo.isReferenced();
    }
    
    // Reads the hasChangedReference flag that setMarkedUsed writes. The reporting pass and every
    // exemption helper treat this flag as the test for "used".
    private boolean isMarkedUsed(IRfNamedElement e) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	return refInfo.getHasChangedReference();
    }
    
    // Port and assignment analysis leave an element alone when its record says it was referenced
    // in a port connection or a continuous assignment.
    private boolean isExcludedElement(IRfNamedElement e) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	return refInfo.isReferencedInPortConnOrContAssign();
    }
    
    // Writes the flag that hasMultipleInputs reads back, which drives the "connects two or more
    // inputs" message.
    private void setReferenced(IRfNamedElement e, boolean referenced) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	refInfo.setHasMultipleInputs(referenced);
    }
    
    // Writes the flag that hasMultipleOutputs reads back, which drives the "connects two or more
    // outputs" message.
    private void setDriven(IRfNamedElement e, boolean driven) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	refInfo.setHasMultipleOutputs(driven);
    }
    
    // Writes hasChangedReference, the flag isMarkedUsed returns.
    private void setMarkedUsed(IRfNamedElement e, boolean markedUsed) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	refInfo.setHasChangedReference(markedUsed);
    }
    
    // Stores the reference kind on the element's record, creating the record if needed.
    private void setReference(IRfNamedElement e, ReferenceEnum referenceKind) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	refInfo.setReference(referenceKind);
    }
    
    private ReferenceEnum getReference(IRfNamedElement e) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	return refInfo.getReference();
    }
    
    private boolean hasMultipleInputs(IRfNamedElement e) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	return refInfo.hasMultipleInputs();
    }
    
    private boolean hasMultipleOutputs(IRfNamedElement e) {
    	ReferencedInfo refInfo = referencedInfos.get(e);
    	if (refInfo == null) {
    		refInfo = new ReferencedInfo();
    		referencedInfos.put(e, refInfo);
    	}
    	
    	return refInfo.hasMultipleOutputs();
    }
    
    // Replaces any existing record unconditionally, dropping everything stored for the element
    // before.
    private void resetInfo(RfNamedElement e) {
    	referencedInfos.put(e, new ReferencedInfo());
    }
    
    // Passed to DesignUtils.mapInstancePortConnections so that implicits, selects, method calls
    // and objects inside selects are ignored when connection expressions are flattened.
    private static final EnumSet<HidFlatteningOption> FLATTENING_OPTIONS = EnumSet.of(
            HidFlatteningOption.IGNORE_IMPLICITS,
            HidFlatteningOption.IGNORE_SELECTS,
            HidFlatteningOption.IGNORE_METHOD_CALLS,
            HidFlatteningOption.IGNORE_OBJECTS_IN_SELECTS
    );
    
    // Builds "<kind> '<short name>'" from the element stored by reportUnused. Returns null when
    // the hit has no autofix info or its element is not a named element.
    @Override
    public String getFixFailureDetail(OVMComplianceCheckHit hit) {
        VerissimoAutofixAdditionalInfo fixInfo = hit.getAutofixInfo();
        if (fixInfo == null) {
            return null;
        }
        
        Object target = fixInfo.getElement();
        if (!(target instanceof RfNamedElement)) {
            return null;
        }
    
        return LintUtils.describeElementKind((RfNamedElement)target) + " '" + ((RfNamedElement)target).getName() + "'";
    }
    
    // Resolves the declared type, then follows typedef chains. The visited set, keyed by alias
    // name plus unpacked dimension, stops at the first repeat and returns that alias, so two
    // typedefs naming each other cannot loop forever. A final non-named type yields null.
    public static RfNamedElement resolveAssociatedType(IRfAssociatedTypeElement assoc, IRfNamedElement scope) {
        if (assoc == null) {
            return null;
        }
        
        Set<String> visitedLhsTypes = new HashSet<>();

        IRfNamedElement element;
        if (assoc instanceof RfAssociatedType) {
            element = ((RfAssociatedType)assoc).getAssociatedType(
                RfTypesResolver.forProject(scope, scope.getRfProject(), 10));
        } else {
            element = assoc.getAssociatedType();
        }
        
        // Each step casts the alias to RfAssociatedType to read its unpacked dimension, so the
        // same alias name with different dimensions counts as a different step.
        while (element instanceof RfTypeAlias) {
            String rootLhsType = element.getName() + ((RfAssociatedType)element).getUnpackedDimension();
            if (visitedLhsTypes.contains(rootLhsType)) {
                return (RfNamedElement)element;
            }
            if (element instanceof RfTypeAlias) {
                visitedLhsTypes.add(rootLhsType);
                element = ((RfTypeAlias)element).getAssociatedType();
            }
        }
        
        if (element instanceof RfNamedElement) {
            return (RfNamedElement) element;
        } else {
            return null;
        }
    }
    
    // Records, for each port that an instance connects, the nearest enclosing instance holder of
    // that instance. A ".*" connection records all ports of the instantiated generic design, while
    // a named connection records only the port its left side resolves to.
    private void recordPortDrivers(HidOperator op, RfInstance portInstance) {
        if (op == null || portInstance == null) {
            return;
        }
        
        // The RHS must be a connected association
        ListContainer<IHidObject> rhsHids = op.getRHValues();
        // Only a single right-hand value is handled.
        if (rhsHids == null || rhsHids.size() != 1) {
            return;
        }
        
        IHidObject obj = rhsHids.get(0);
        // Only connected associations count. Other right-hand forms return before any port is
        // recorded.
        if (!(obj instanceof RfHidImplicit) || !((RfHidImplicit)obj).isConnectedAssociation()) {
            return;
        }
        
        if (op.getLHValue() == null) {
            return;
        }
        
        if (!(op.getLHValue() instanceof RfHid || op.getLHValue() instanceof RfHidImplicit)) {
            return;
        }
        
        // An implicit left side that is not ".*" returns without recording anything.
        if (op.getLHValue() instanceof RfHidImplicit) {	        	
        	if (((RfHidImplicit)op.getLHValue()).isDotStarAssociation()) {        		
            	IRfDesignElement portedElement = (IRfDesignElement) portInstance.getGenericDesign(null);
            	if (portedElement == null) {
            		return;
            	}
            	
            	Collection<? extends IRfPortElement> ports = portedElement.getPortsWithPrefix("", 2);
            	if (ports == null || ports.isEmpty()) {
            		return;
            	}
            	
            	for (IRfPortElement port : ports) {
            		if (!(port instanceof RfPort)) {
            			continue;
            		}
            		
            		Set<RfNamedElement> conns = portConnectionScopes.get(port);
        	        if (conns == null) {
        	            conns = new HashSet<>();
        	        }

        	        // Walks outward past generate blocks and other scopes to the first instance
        	        // holder. If there is none, the port is still stored with its scope set
        	        // unchanged.
        	        RfNamedElement closestScope = portInstance.getEnclosingScope();
        	        while ((closestScope != null) && !(closestScope instanceof RfInstanceHolder)) {
        	            closestScope = closestScope.getEnclosingScope();
        	        }

        	        if (closestScope != null) {
        	        	conns.add(closestScope);
        	        }
        	        
        	        portConnectionScopes.put((RfPort) port, conns);
            	}	        		
        	}
            
            return;
        }
        
        // The left side is an RfHid here, since implicit left sides returned above.
        IRfNamedElement lhsElement = ((RfHid)op.getLHValue()).getElement();
        if (!(lhsElement instanceof RfPort)) {
            return;
        }
        RfPort port = (RfPort)lhsElement;
        
        Set<RfNamedElement> conns = portConnectionScopes.get(port);
        if (conns == null) {
            conns = new HashSet<>();
        }

        RfNamedElement closestScope = portInstance.getEnclosingScope();
        while ((closestScope != null) && !(closestScope instanceof RfInstanceHolder)) {
            closestScope = closestScope.getEnclosingScope();
        }

        if (closestScope != null) {
            conns.add(closestScope);
        }
        
        portConnectionScopes.put(port, conns);
    }
    
    // Linear scan over all recorded ports. A field matches when its name equals a port's name and
    // its own enclosing scope is one of the holders that connect that port, as with an implicit
    // ".*" connection.
    private boolean checkPortConnectedToScope(RfField variable) {
    	for (Map.Entry<RfPort, Set<RfNamedElement>> ports : portConnectionScopes.entrySet()) {
    		RfPort port = ports.getKey();
    		Set<RfNamedElement> conns = ports.getValue();
    		if (port.getName().equals(variable.getName()) && conns.contains(variable.getEnclosingScope())) {
    			return true;
    		}
    	}
    	
    	return false;
    }

    // Asks the project's waivers whether this check is waived for the path.
    private boolean isExcludedPath(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
	
	// An element with no file is never treated as waived.
	private boolean isExcludedFile(RfFileDef file) {
		if (file == null) {
			return false;
		}
		
		return isExcludedPath(file.getParserPath());
	}

	// Clears the per-run collections. excludedElements and typeParamHidsByName are not cleared
	// here, but runCheck reassigns the first and buildTypeParamIndex rebuilds the second before
	// use.
	@Override
	public void unregisterCache() {
		super.unregisterCache();	
		referencedInfos.clear();
		occurrencesByPath.clear();
		scopeClasses.clear();
		portConnectionScopes.clear();
		typeParamHids.clear();
		ignoredKinds.clear();
	}    
}
