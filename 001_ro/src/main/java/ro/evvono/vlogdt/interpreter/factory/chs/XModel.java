/*
 * Builds a model of a verification testbench while the interpreter runs: components, objects,
 * factory overrides, config DB set and get calls, and the source locations that created them.
 * enterMethodCall and exitMethodCall keep one call stack per interpreter thread, and
 * enterMethodCall inspects that stack before its push to catch constructor, factory register and
 * override calls. recordConfigDbSet and recordConfigDbGet add config DB records to maps keyed by
 * resource holder. setBuildPhaseEnabled finds the root component and hands these same maps to a
 * builder, and refreshViews runs it and then refreshes the views.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.core.intrp.model.IIntrpDebugListener;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.IXConfigDBConstants;
import ro.evvono.dvt.interpreter.IXModel;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.IXUVMElaborationBuilder;
import ro.evvono.dvt.interpreter.IXVHComponent;
import ro.evvono.dvt.interpreter.IXVHContributor;
import ro.evvono.dvt.interpreter.IXVHObject;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.ThreadByViewType;
import ro.evvono.dvt.interpreter.XEvalScopeWithParserPath;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XMethodBlockEvalScope;
import ro.evvono.dvt.interpreter.XMethodValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.interpreter.XViewsThreadCache;
import ro.evvono.dvt.interpreter.XViewsUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownMethodEvaluationException;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFiltersTopFilePatternExpander;
import ro.evvono.dvt.ui.guifilters.DVTPredefinedGUIFilters;
import ro.evvono.dvt.ui.guifilters.GUIFilter;
import ro.evvono.dvt.ui.views.config.db.IXConfigDBContributor;
import ro.evvono.dvt.ui.views.factory.overrides.IXFactoryOverridesContributor;
import ro.evvono.dvt.ui.views.registers.IXRegistersContributor;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.view.XNullBuilder;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.interpreter.views.factory.overrides.XVlogFactoryOverridesUtils;
import ro.evvono.vlogdt.interpreter.views.factory.overrides.XXVMFactoryOverrideElement;
import ro.evvono.vlogdt.interpreter.views.factory.overrides.XXVMFactoryOverridesDataHolder;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.parser.VlogMacroZone;

/**
 * Base classes are resolved once, in the constructor; all later tracking compares the classes of
 * interpreted values against them with xCanCastTo.
 */
public class XModel implements IIntrpDebugListener, IXModel{
    /**
     * Scheduler of threads
     */
    private IXThreadScheduler threadScheduler;
    /**
     * Methodology
     */
    private String methodology;
    /**
     * Scope of the model
     */
    private IRfNamedElement scope;
    /**
     * Processor
     */
    private IRfNamedElement processorElement;
    /**
     * Value holder factory
     */
    private XVlogCHSValueHolderFactory valueHolderFactory;
    /**
     * Filters for calls (for go to source)
     */
    private List<GUIFilter> guiFilters;
    /**
     * The name of a method
     */
    private static final String NEW_METHOD = "new";
    /**
     * Factory classes: uvm_factory and uvm_default_factory
     */
    IRfNamedElement factoryBase;
    /**
     * Looked up without a fatal report, so it can be null; isFactoryMethodCall then never matches
     * on it, because equals with a null argument is false.
     */
    IRfNamedElement defaultFactory;
    /**
     * Object: uvm_object and component: uvm_component
     */
    IRfNamedElement objectBase;
    /**
     * Used in enterMethodCall to tell components from plain objects: a constructed holder that can
     * cast to it is wrapped as a component, and the object branch excludes it.
     */
    IRfNamedElement componentBase;
    /**
     * Port: uvm_port_component_base and uvm_port_base
     */
    IRfNamedElement portComponentBase;
    /**
     * Together with portComponentBase and tlmFifoBase, decides in resolveObject whether a
     * constructed holder gets the port-specific search for its source location.
     */
    IRfNamedElement portBase;
    /**
     * Register: uvm_reg and uvm_reg_block
     */
    IRfNamedElement regBase;
    /**
     * Set only when the methodology is "uvm"; for any other methodology both register bases stay
     * null.
     */
    IRfNamedElement regBlockBase;
    /**
     * FIFO: uvm_tlm_fifo_base
     */
    IRfNamedElement tlmFifoBase;
    /**
     * Custom port class
     */
    private IRfNamedElement customPortElement;
    /**
     * For each thread, the stack of method calls
     */
    private Map<XThread, ArrayDeque<XVHMethodCallInfo>> callStacks;
    /**
     * A map from value holder to components
     */
    private Map<XValueHolder, IXVHComponent> components;
    /**
     * A map from value holder to objects
     */
    private Map<XValueHolder, IXVHObject> objects;
    /**
     * A map from value holder to calls
     */
    private Map<XValueHolder, GoToInfo> goToInfos;
    /**
     * Map between a resource value holder and the earlier
     * uvm_config_db::set() calls on it
     */
    private Map<XValueHolder, List<IXXVMConfigDBSetGetCallInfo>> configDbSetGetCalls;
    /**
     * Map between resource used in uvm_config_db::set() and info
     */
    private Map<XValueHolder, IXXVMConfigDBSetGetCallInfo> configDbSetCalls;
    /**
     * Calls to uvm_config_db::get() with resource unknown or value holder
     * does not appear in configDbSetCalls
     */
    private List<IXXVMConfigDBSetGetCallInfo> configDbGetCalls;
    /**
     * Root component of the model
     */
    private XVHComponent rootComponent;
    /**
     * The processor of the system
     */
    protected XValueHolder processor;
    
    /**
     * Used to expand the GUI filter patterns, to look classes up by name and to find the config DB
     * view thread.
     */
    private final RfProject project;
    /**
     * Overrides of factory (override element in XXVMFactoryOverrideElement)
     * <pre>
     * set_type_override_by_type
     * </pre>
     */
    private final XXVMFactoryOverridesDataHolder factoryOverridesData;
	/**
	 * True only while setBuildPhaseEnabled runs the builder with a true argument; config DB
	 * lookups pass it on to the value holder factory.
	 */
	private boolean building;

    /**
     * Constructor
     *
     * @param project            project
     * @param threadScheduler    scheduler of threads
     * @param methodology        methodology
     * @param scope              scope
     * @param processorElement   processor
     * @param valueHolderFactory value holder factory
     */
    public XModel(RfProject project, IXThreadScheduler threadScheduler, String methodology, IRfNamedElement scope, IRfNamedElement processorElement
    		, XVlogCHSValueHolderFactory valueHolderFactory) {
        this.threadScheduler = threadScheduler;
        this.methodology = methodology;
        this.scope = scope;
        this.processorElement = processorElement;
        this.valueHolderFactory = valueHolderFactory;
        this.project = project;

        // Call stacks are keyed by thread in a plain HashMap, while the wrapper and config DB maps
        // below are LinkedHashMaps, so the builder sees their entries in the order they were first
        // recorded.
        callStacks = new HashMap<>();
        // Each base name is the methodology prefix plus a suffix, so methodology "uvm" looks up
        // "uvm_object"; on a miss reportFatal is called with the name.
        objectBase = scope.getLocalMember(null, methodology + "_object", null);
        if (objectBase == null)
            valueHolderFactory.reportFatal(methodology + "_object not found!");
        componentBase = scope.getLocalMember(null, methodology + "_component", null);
        if (componentBase == null)
            valueHolderFactory.reportFatal(methodology + "_component not found!");
        portComponentBase = scope.getLocalMember(null, methodology + "_port_component_base", null);
        if (portComponentBase == null)
            valueHolderFactory.reportFatal(methodology + "_port_component_base not found!");
        portBase = scope.getLocalMember(null, methodology + "_port_base", null);
        if (portBase == null)
            valueHolderFactory.reportFatal(methodology + "_port_base not found!");
        // Register base classes are looked up only for the "uvm" methodology.
        if ("uvm".equals(methodology)) {
            regBase = scope.getLocalMember(null, methodology + "_reg", null);
            if (regBase == null) {
                valueHolderFactory.reportFatal(methodology + "_reg not found!");
            }
            regBlockBase = scope.getLocalMember(null, methodology + "_reg_block", null);
            if (regBlockBase == null) {
                valueHolderFactory.reportFatal(methodology + "_reg_block not found!");
            }
        }
        factoryBase = scope.getLocalMember(null, methodology + "_factory", null);
        if (factoryBase == null)
            valueHolderFactory.reportFatal(methodology + "_factory base not found!");
        // The FIFO base keeps the prefix only for "uvm": methodology "uvm" looks up
        // "uvm_tlm_fifo_base", any other looks up "tlm_fifo_base", while the error text always
        // carries the prefix.
        tlmFifoBase = scope.getLocalMember(null, "uvm".equals(methodology) ? methodology + "_tlm_fifo_base" : "tlm_fifo_base", null);
        if (tlmFifoBase == null)
            valueHolderFactory.reportFatal(methodology + "_tlm_fifo base not found!");
        // No fatal report here: a missing default factory only stops factory calls declared in it
        // from being recognised.
        defaultFactory = scope.getLocalMember(null, methodology + "_default_factory", null);

        // Predefined library-hide filters, expanded for this project, let matchesGuiFilter tell
        // library files from user files when source locations are chosen.
        guiFilters = DVTPredefinedGUIFilters.createLibraryHideFilters();
        DVTGUIFiltersTopFilePatternExpander.expand(guiFilters, project.getProject());

        components = new LinkedHashMap<>();
        goToInfos = new LinkedHashMap<>();
        // Holds registered types and override elements; setBuildPhaseEnabled hands a copy of its
        // element list to the builder.
        factoryOverridesData = new XXVMFactoryOverridesDataHolder(this.valueHolderFactory);
        configDbSetGetCalls = new LinkedHashMap<>();
        configDbSetCalls = new LinkedHashMap<>();
        configDbGetCalls = new LinkedList<>();
        objects = new LinkedHashMap<>();
    }

    /**
     * Get root component
     *
     * @return the root component if built, otherwise null
     */
    public XVHComponent getRootComponent() {
        return this.rootComponent;
    }

    /**
     * Clear values
     *
     */
    public void clear() {
        // Drops the call stacks, wrappers, go-to locations and override data; the three config DB
        // collections are left as they are, and the root wrapper is kept but reset.
        callStacks.clear();
        components.clear();
        goToInfos.clear();
        objects.clear();
        factoryOverridesData.clear();
        if(rootComponent != null) {
        	rootComponent.reset();
        }
    }

    @Override
	public boolean setBuildPhaseEnabled(boolean building) {
        // Names come from the methodology prefix, e.g. "uvm" gives "uvm_pkg" and "uvm_root"; the
        // package name only appears in error text.
        String prefPackage = methodology + "_pkg";
        String rootName = methodology + "_root";

        // Returns false before any building when the root class is not in scope.
        IRfNamedElement genericElem = this.scope.getLocalMember(null, rootName, null);
        if (null == genericElem) {
            this.valueHolderFactory.reportFatal(prefPackage + "::" + rootName + "not found!");
            return false;
        }
        XValueHolderFactory xvhf = this.valueHolderFactory.getXValueHolderFactory();
        // The root class is wrapped as an XNamedElement so its static holder can be fetched; the
        // static member m_inst of that holder is the root instance.
        XNamedElement trueXElement = XNamedElement.fromEvaluator(genericElem, null, true, xvhf.getGuardian(false).isLinterStaticAnalysisMode());
        IELParamValue root = xvhf.getStaticHolder(trueXElement, null);

        // When the static holder is not an XValueHolder, rootComponent keeps its earlier value and
        // the build still runs.
        if (root instanceof XValueHolder) {
            IELParamValue rootMInst = ((XValueHolder) root).getValueDirectly("m_inst");
            if (!(rootMInst instanceof XValueHolder)) {
                this.valueHolderFactory.reportFatal(prefPackage + "::" + rootName + ".m_inst not found!");
                return false;
            }
            // getComponent reuses or creates the wrapper for m_inst, so the root is also an entry
            // in components.
            this.rootComponent = this.getComponent((XValueHolder) rootMInst);
        }

        // get processor
        if (!(null == this.processorElement)) {
            // The processor is optional: it is taken from the static member a_processor only when
            // that holds a non-null holder, and only then is the custom port class looked up
            // inside the processor class, which createCustomPortHolder needs.
            XValueHolder test = xvhf.getStaticHolder(
                    XNamedElement.fromEvaluator(this.processorElement,
                            null,
                            true, xvhf.getGuardian(false).isLinterStaticAnalysisMode()), null
            );
            if (test instanceof XValueHolder) {

                IELParamValue processor = test.getValueDirectly("a_processor");
                if (processor instanceof XValueHolder && !processor.isNull()) {
                    this.processor = (XValueHolder) processor;
                    this.customPortElement = this.processorElement.getLocalMember(null, "dvt_chs_custom_port", null);
                }
            }
        }
        
        IXRunBuildPhaseHandler bpHandler = valueHolderFactory.getBuildPhaseHandler();
        // The real builder is chosen only when a build phase handler exists and is enabled,
        // otherwise the null builder is used; isBuildPhaseRunning makes the same choice.
        IXUVMElaborationBuilder builder = (bpHandler != null && bpHandler.isEnabled()) ? 
        		XXVMBuilder.INSTANCE : XNullBuilder.INSTANCE;
        
        builder.deepClean();
        // The flag holds the argument only for the length of buildXModel and is cleared after it;
        // refreshViews passes true.
        setBuilding(building);
    	// Only the override element list is copied; the wrapper, go-to and config DB maps are
    	// passed as the same instances this model fills, so the builder works on the live maps.
    	builder.buildXModel(this.rootComponent,
                xvhf,
                new ArrayList<>(this.factoryOverridesData.overrideElements),
                this.components,
                this.objects, this.methodology, this.scope, this.goToInfos,
                this.configDbSetGetCalls,
                this.configDbSetCalls,
                this.configDbGetCalls,
                this.project);
    	setBuilding(false);
    	// Returns true even when no root holder was found; false comes only from a missing root
    	// class or m_inst.
    	return true;
    }

    /**
     * Get object wrapper for value holder
     *
     * @param valueHolder - value holder
     * @return object wrapper for value holder
     */
    public XVHObject getObject(XValueHolder valueHolder) {
    	// Lazy wrapper cache: the first call for a holder creates the XVHObject and stores it,
    	// later calls return that same wrapper. The cast expects objects to hold only XVHObject
    	// values.
    	XVHObject xvhObject = (XVHObject) objects.get(valueHolder);
        if (xvhObject == null) {
        	xvhObject = new XVHObject(this, valueHolder);
            objects.put(valueHolder, xvhObject);
        }

        return xvhObject;
    }

    /**
     * Get XVHComponent wrapper for value holder
     *
     * @param valueHolder - value holder
     * @return IXVHComponent wrapper for value holder
     */
    public XVHComponent getComponent(XValueHolder valueHolder) {

        // Same lazy cache as getObject but in components; the root and each constructed component
        // are wrapped through here.
        XVHComponent component = (XVHComponent) components.get(valueHolder);
        if (component == null) {
            component = new XVHComponent(this, valueHolder);
            components.put(valueHolder, component);
        }

        return component;
    }

    /**
     * Get XVHPorComponent wrapper for value holder
     *
     * @param valueHolder - value holder
     * @return XVHPortComponent wrapper for value holder
     */
    public XVHPortComponent getPortComponent(XValueHolder valueHolder) {
        // Upgrades an entry: a holder that already has a port wrapper gets it back, otherwise a
        // new XVHPortComponent replaces any plain wrapper and takes over its goToInfo. For
        // example, a port first wrapped by getComponent when its constructor ran keeps the
        // location recorded then; no other state of the old wrapper is carried over.
        XVHComponent component = (XVHComponent) components.get(valueHolder);
        if (component instanceof XVHPortComponent) {
            return (XVHPortComponent) component;
        }
        GoToInfo goToInfo = null;
        if (component != null) {
            goToInfo = component.goToInfo;
        }
        XVHPortComponent portComponent = new XVHPortComponent(this, valueHolder);
        portComponent.goToInfo = goToInfo;
        components.put(valueHolder, portComponent);
        return portComponent;
    }

    /**
     * Get XVHCustomPortComponent wrapper for value holder
     *
     * @param componentHolder - value holder for component
     * @param portHolder - value holder for the custom port
     * @return XVHCustomPortComponent wrapper for value holder
     */
    public XVHCustomPortComponent getCustomPortComponent(XValueHolder componentHolder, XValueHolder portHolder) {
        // Same upgrade as getPortComponent, keyed by the component holder; the port holder only
        // goes into a newly made wrapper, so a later call for the same component returns the first
        // wrapper whatever port holder it passes.
        XVHComponent component = (XVHComponent) components.get(componentHolder);
        if (component instanceof XVHCustomPortComponent) {
            return (XVHCustomPortComponent) component;
        }
        GoToInfo goToInfo = null;
        if (component != null) {
            goToInfo = component.goToInfo;
        }
        XVHCustomPortComponent portComponent = new XVHCustomPortComponent(this, componentHolder, portHolder);
        portComponent.goToInfo = goToInfo;
        components.put(componentHolder, portComponent);
        return portComponent;
    }

    /**
     * Create value holder for custom port
     *
     * @param componentValueHolder value holder for the component to which the custom port belong to
     * @return value holder for custom port
     */
    protected XValueHolder createCustomPortHolder(XValueHolder componentValueHolder) {
        // Relies on setBuildPhaseEnabled having found both the processor and the custom port
        // class; the new value is created with the processor holder as its second argument.
        XValueHolderFactory xvhf = this.valueHolderFactory.getXValueHolderFactory();
        XValueHolder result = (XValueHolder) xvhf.createValueFor(
                XNamedElement.fromEvaluator(this.customPortElement, null, true, xvhf.getGuardian(false).isLinterStaticAnalysisMode()),
                this.processor, (XInstValueHolder) null
        );
        // The new holder is marked non-null and its "component" member points at the owning
        // component, linking the port back to it.
        result.setNullFlag(false);
        result.putValueDirectly("component", componentValueHolder);
        return result;
    }

    /**
     * Get the param value of a variable (at the surface of a value holder)
     *
     * @param object              The value holder on which to search for the param value
     * @param variableName        The name of the variable
     * @param overridedParamTypes overridden parameter types
     * @return the param value
     */
    IELParamValue getParamValue(XValueHolder object, String variableName, Map<String, IELParamValue> overridedParamTypes) {
        // The name goes to callMethod as is, so it can name a method such as get_full_name.
        return this.valueHolderFactory.callMethod(object, variableName, overridedParamTypes);
    }

    /**
     * Same lookup, run in a given thread with the building flag forwarded; the config DB code
     * passes the config DB view thread.
     */
    IELParamValue getParamValueInThread(XValueHolder object,
                                        String variableName,
                                        Map<String, IELParamValue> overridedParamTypes,
                                        XThread thread,
                                        boolean isBuilding) {
        return this.valueHolderFactory.callMethod(object, variableName, overridedParamTypes, thread, isBuilding);
    }

    /**
     * Called on each method entry. Every check before the final push sees the stack without the
     * method being entered, so the top entry is the method making this call.
     */
    public void enterMethodCall(IHidEvaluator object, IRfMethodElement method, MethodCall methodCall, boolean isUserMethod) {
        XThread thread = this.threadScheduler.getCurrentThread();

        // A stack is created on first use for each thread and is not removed here; exitMethodCall
        // only pops.
        ArrayDeque<XVHMethodCallInfo> callStack = this.callStacks.get(thread);
        if (callStack == null) {
            callStack = new ArrayDeque<XVHMethodCallInfo>();
            this.callStacks.put(thread, callStack);
        }

        // With an empty stack the entered method stands in as its own caller; otherwise the caller
        // is the method on top, since ArrayDeque push and peek both work at the head.
        IRfMethodElement caller = method;
        if (!callStack.isEmpty()) {
            caller = callStack.peek().calledMethod;
        }

        // The caller's declaration file is the file holding this call site; it is stored with the
        // pushed entry and used for source locations.
        IRfDefElement callerDecl = caller == null ? null : caller.xGetDeclaration();
        ParserPath callerParserPath = callerDecl == null ? null : callerDecl.getParserPath();

        // Constructor branch: only calls to a method named "new" that are not super accesses, so a
        // super.new() chain inside constructors does not record the object again.
        if ((method != null)
                && NEW_METHOD.equals(method.getName())
                && (methodCall != null)
                && !XValueHolder.isSuperAccess(methodCall.methodHidObject)
                ) {
            // The evaluator of new is the constructor's method holder, and its outer value is the
            // object being built.
            if (object instanceof XValueHolder) {
                IELParamValue parent = ((XValueHolder) object).getOuterValue();
                if (parent instanceof XValueHolder) {
                    XValueHolder parentValueHolder = (XValueHolder) parent;
                    // check for component
                    if (parentValueHolder.getNamedElement().xCanCastTo(this.componentBase)) {
                        // Components are wrapped through resolveObject with a source location,
                        // then any factory override chain is attached; whether a chain was found
                        // does not matter for components.
                        XVHObject component = this.resolveObject(methodCall, callStack, callerParserPath,
                        		parentValueHolder, true);
                    	linkOverrideChain(object, callStack, component);
                    }
                    // check for register
                    if (parentValueHolder.getNamedElement().xCanCastTo(this.regBase) ||
                            parentValueHolder.getNamedElement().xCanCastTo(this.regBlockBase)) {
                        // These checks are independent rather than else-if, so one holder can be
                        // recorded by more than one of them; registers and register blocks only
                        // get an entry in goToInfos.
                        this.recordGoToInfo(methodCall, callStack, callerParserPath, parentValueHolder);
                    }
                    // check for object
                    if (parentValueHolder.getNamedElement().xCanCastTo(this.objectBase) &&
                            !parent.getNamedElement().xCanCastTo(this.componentBase)) {
                        // Plain objects stay in objects only when linkOverrideChain attaches a
                        // chain; otherwise the wrapper just made or found is removed again.
                        XVHObject xObject = this.resolveObject(methodCall, callStack, callerParserPath,
                        		parentValueHolder, false);
                        // On success the object is also named from the create_object_by_type
                        // frame, e.g. "env.agent.cfg".
                        if(!linkOverrideChain(object, callStack, xObject)) {
                        	objects.remove(parentValueHolder);
                        } else {
	                        // retrieve the name of the created object
        					xObject.setCachedName(computeCreatedObjectPath(callStack));
                        }
                    }
                }
            }
        } else if ((method != null) && "register".equals(method.getName()) && (methodCall != null) &&
                !XValueHolder.isSuperAccess(methodCall.methodHidObject)) {

            // Factory register calls add the registered type from the call's values to the
            // override data; isFactoryMethodCall throws when the call has no method, and that
            // exception leaves enterMethodCall without a push.
            if (isFactoryMethodCall(methodCall)) {
                XVlogFactoryOverridesUtils.registerObject(((XValueHolder) object).getValues(), factoryOverridesData);
            }
        }
        // this will track type overrides
        else if ((method != null) && XVlogFactoryOverridesUtils.isTypeOverrideName(method.getName()) && (methodCall != null) &&
                !XValueHolder.isSuperAccess(methodCall.methodHidObject)) {

            // Type overrides are applied only for factory calls that carry values, together with
            // the go-to location and the argument names chosen by method name.
            if (isFactoryMethodCall(methodCall)) {
                if (object instanceof XValueHolder && !((XValueHolder) object).getValues().isEmpty()) {
                    XVlogFactoryOverridesUtils.applyTypeOverride(((XValueHolder) object).getValues(),
                            computeGoToInfo(callStack, methodCall, callerParserPath),
                            XVlogFactoryOverridesUtils.argumentsFor(method.getName()),
                            factoryOverridesData, this.project);
                }
            }
        }
        // this will track overrides using set_inst_override_by_*
        else if ((method != null) && XVlogFactoryOverridesUtils.isInstOverrideName(method.getName()) && (methodCall != null) &&
                !XValueHolder.isSuperAccess(methodCall.methodHidObject)) {

            // Instance overrides follow the same rule as type overrides, with the checks folded
            // into one condition.
            if (isFactoryMethodCall(methodCall) &&
                    (object instanceof XValueHolder) && !((XValueHolder) object).getValues().isEmpty()) {
                XVlogFactoryOverridesUtils.applyInstOverride(((XValueHolder) object).getValues(),
                        computeGoToInfo(callStack, methodCall, callerParserPath),
                        XVlogFactoryOverridesUtils.argumentsFor(method.getName()),
                        factoryOverridesData, this.project);
            }
        }

        // Pushed last so the checks above index the stack from the caller; exitMethodCall pops
        // this entry.
        callStack.push(new XVHMethodCallInfo(method, methodCall, callerParserPath, isUserMethod));
    }

	/**
	 * Takes the nearest create_object_by_type frame and builds the path from its parent_inst_path
	 * and name locals: "env.agent" and "cfg" give "env.agent.cfg", and an empty parent path gives
	 * just "cfg". Null comes back when the stack is too short, no frame matches, or either local
	 * is missing.
	 */
	private String computeCreatedObjectPath(ArrayDeque<XVHMethodCallInfo> callStack) {
		// needs at least the constructor and its caller
        if(callStack.size() < 2) {
        	return null;
        }
        
        // ArrayDeque iteration runs from head to tail, so the most recent frames are checked
        // first; a matching name whose holder is of another type moves on to older frames.
        for(XVHMethodCallInfo callStackEntry: callStack) {
        	if(!"create_object_by_type".equals(callStackEntry.calledMethod.getName())) {
        		continue;
        	}
			
        	if(callStackEntry.methodCall.methodValueHolder instanceof XVlogMethodValueHolder) {
        		XVlogMethodValueHolder uvmObjectConstructor = (XVlogMethodValueHolder) callStackEntry.methodCall.methodValueHolder;
        		IELParamValue parentInstPathValue = uvmObjectConstructor.getValueDirectly("parent_inst_path");
        		if(parentInstPathValue == null) {
        			return null;
        		}
        		IELParamValue nameValue = uvmObjectConstructor.getValueDirectly("name");
        		if(nameValue == null) {
        			return null;
        		}
        		
        		// IELParamValue.EMPTY is compared by identity and turned into an empty string
        		// before the parts are joined.
        		String parentPath = (parentInstPathValue == IELParamValue.EMPTY) ?
        				"" : ELUtils.toDisplayString(parentInstPathValue);
				String name = (nameValue == IELParamValue.EMPTY) ?
						"" : ELUtils.toDisplayString(nameValue);
				
        		if("".equals(parentPath)) {
        			return name;
        		} else {
        			return parentPath + "." + name;
        		}
        	}
        }
		return null;
	}

    /**
     * Two cases: when the caller's file passes the GUI filters, the location is the call site
     * itself with no label; otherwise it is the call into library code made from user code,
     * labelled with this call's name and the arguments of that user call. Any exception is logged
     * and gives null.
     */
    private GoToInfo computeGoToInfo(ArrayDeque<XVHMethodCallInfo> callStack, MethodCall methodCall,
			ParserPath callerParserPath) {
    	try {
			if(callerParserPath != null && methodCall.getOccurrence() != null &&
					!matchesGuiFilter(callerParserPath.path)) {
				HidOccurrence occurrence = methodCall.getOccurrence();
				return GoToInfo.of(callerParserPath.path, occurrence.getOffset(), occurrence.getVirtualOffset(), 
						occurrence.getLine(), null, LanguageKind.VLOG);
			}
			
			XVHMethodCallInfo xVHMethodCallInfo = findTopUserCall(callStack);
	        if (xVHMethodCallInfo == null) {
	            return null;
	        }
	        
	        MethodCall mc = xVHMethodCallInfo.methodCall;
			if(mc == null) {
				return null;
			}
	        HidOccurrence occurrence = mc.getOccurrence();
	        if(occurrence == null) {
	        	return null;
	        }
	        
	        String label;
        	// Label example: method name "set_type_override_by_type" with two argument entries "a"
        	// and "b" gives "set_type_override_by_type(a, b)"; entries within one argument are
        	// joined by spaces, arguments by commas.
        	if(mc.argumentValuesMap != null && !mc.argumentValuesMap.isEmpty()) {
        		// collect them in a string like methodName(arg0 arg1, arg2)
        		label = DVTStringUtil.concat(new Object[]{methodCall.getMethodName(), "(",
        				mc.argumentValuesMap.values().stream()
        				.map(args -> {
        					return args.stream().map(arg -> {
			        			String valueDisplay = arg.getName();
			        			// A potential method call with a parent hid is shown as
			        			// parent::name, e.g. "pkg::get_type"; without a parent the bare
			        			// name is kept.
			        			if(arg.isPotentialMethodCall()) {
		        					if(arg.getParentHid() == null) {
		        						return valueDisplay;
		        					}
			        				valueDisplay = DVTStringUtil.concat(new Object[]{arg.getParentHid().getName(), "::", 
			        						valueDisplay});

			        			}
			        			return valueDisplay;
			        		}).collect(Collectors.joining(" "));
        				})
        				.collect(Collectors.joining(", ")),
        				")"});
        	} else {
        		label = methodCall.getMethodName();
        	}
	        
	        return GoToInfo.of(xVHMethodCallInfo.calledFromParserPath.path, occurrence.getOffset(), occurrence.getVirtualOffset(), 
					occurrence.getLine(), label, LanguageKind.VLOG);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

    /**
	 * Determine whether the call refers to a UVM Factory method, i.e. it's type is the uvm_default_factory or
	 * uvm_factory. If it is a call to another method or it's the type is not the factory or default factory,
	 * returns false.
	 * 
	 * @param methodCall the method call to be checked
	 * @return true it it is a call to a factory method, false otherwise
	 */
	private boolean isFactoryMethodCall(MethodCall methodCall) {
		// A call with no method is treated as an evaluation error rather than as a non-factory
		// call.
		if(methodCall.method == null) {
			throw new UnknownMethodEvaluationException("Method field from MethodCall cannot be null");
		}
		IRfScopeElement methodScope = methodCall.method.getEnclosingScope();
		// Only methods declared directly in a class can count as factory methods.
		if(!(methodScope instanceof RfClass)) {
			return false;
		}
		// A method of the default factory counts only when that class's parent is the factory base
		// found in the constructor.
		if(methodScope.equals(defaultFactory) && ((RfClass) methodScope).getParent().equals(factoryBase)) {
			return true;
		}
		if(methodScope.equals(factoryBase)) { // method from uvm_factory
			return true;
		}
		return false;
	}

	/**
	 * Link the factory override chain that produced the created object.
	 * 
	 * @param object the evaluator of the constructor call
	 * @param callStack the current call stack
	 * @param xObject the created object
	 * @return true if an override chain was found and set on the object
	 */
	private boolean linkOverrideChain(IHidEvaluator object, Deque<XVHMethodCallInfo> callStack, 
			XVHObject xObject) {
		// The caller has already checked that object is an XValueHolder; the class enclosing the
		// constructor's element is the class actually being built.
		XNamedElement xNamedElement = ((XValueHolder) object).getXElement();
		if(xNamedElement == null) {
			return false;
		}
		
		XValueHolderFactory xvhFactory = valueHolderFactory.getXValueHolderFactory();
		
		IRfNamedElement originalClass = null;
		XNamedElement enclosingXElement = xNamedElement.getEnclosing();
		if(enclosingXElement == null) {
			return false;
		}
		originalClass = enclosingXElement.getNamedElement();
		
		if(!(originalClass instanceof RfClass)) {
			return false;
		}
		
		// At least three frames are needed because new is not pushed yet: the two skipped are the
		// method invoking new and its caller, and the third is checked against create_component
		// and create.
		if(callStack.size() < 3) {
			return false;
		}
		
		Iterator<XVHMethodCallInfo> callStackIterator = callStack.iterator();
		// skip the two innermost calls, the third one is the factory call
		callStackIterator.next();
		callStackIterator.next();
		XVHMethodCallInfo callStackEntry = callStackIterator.next();

		if(callStackEntry == null || callStackEntry.calledMethod == null || callStackEntry.methodCall == null || 
				!(callStackEntry.methodCall.methodValueHolder instanceof XValueHolder)) {
			return false;
		}
	
        IRfNamedElement overrideToType = null;
        String hierarchyPath = null; 
        String instanceName = null;
        // For create_component the requested type is looked up by its name string in the project;
        // only the create case fills the hierarchy path and instance name.
        if("create_component".equals(callStackEntry.calledMethod.getName())) { // in case of create_comp, resolve generic elem
        	
        	IELParamValue typeNameVh = callStackEntry.methodCall.methodValueHolder.getValueDirectly("requested_type_name");
			overrideToType = XVlogContributorUtils.getClassByName(project,
        			ELUtils.toDisplayString(typeNameVh)
        		);
        }
        // For create the requested type is the wrapper type bound to the frame's holder, and the
        // contxt and name locals form the instance path.
        if("create".equals(callStackEntry.calledMethod.getName())) {
        	overrideToType = XVlogFactoryOverridesUtils.resolveWrapperType(((XValueHolder) callStackEntry.methodCall.methodValueHolder)
        			.getXElement().getBoundElement());
        	hierarchyPath = ELUtils.toDisplayString(callStackEntry.methodCall.methodValueHolder.getValueDirectly("contxt"));
        	instanceName = ELUtils.toDisplayString(callStackEntry.methodCall.methodValueHolder.getValueDirectly("name"));
        }
        
        // When the requested type is the built class itself, no override took place.
        if (overrideToType == null || overrideToType.equals(originalClass)) {
        	return false; // not an override
        }
        
        // Path building: contxt "uvm_test_top.env" and name "agent" give "uvm_test_top.env.agent";
        // an empty contxt gives "agent"; a non-empty contxt with an empty name is kept as is; both
        // empty means no usable path.
        if("".equals(hierarchyPath) && "".equals(instanceName)) {
        	return false; // not full path
        } else if("".equals(hierarchyPath)) {
        	hierarchyPath = instanceName;
        } else if(!"".equals(instanceName)) {
        	hierarchyPath += "." + instanceName;
        }
        List<IXXVMFactoryOverrideElement> overrideChain = new ArrayList<>();
        // findOverride fills overrideChain with each link it follows from the requested type along
        // the path and returns the last type reached.
        IRfNamedElement lastOverrideType = XVlogFactoryOverridesUtils.findOverride(overrideToType, hierarchyPath, 
        		factoryOverridesData, valueHolderFactory, overrideChain);
        
        // Specialized classes are reduced to their generic classes so a parameterized override can
        // match the built class.
        if(lastOverrideType instanceof RfSpecializedClass) {
        	lastOverrideType = ((RfSpecializedClass) lastOverrideType).getGenericClass();
        }
        if(originalClass instanceof RfSpecializedClass) {
        	originalClass = ((RfSpecializedClass) originalClass).getGenericClass();
        }
		// The chain is accepted only when it ends at the class actually built; otherwise an error
		// is logged through the guardian and nothing is attached.
		if(!lastOverrideType.equals(originalClass) || overrideChain.isEmpty()) {
			xvhFactory.getGuardian(false).logError("Unable to locate in XXVMFactoryOverridesDataHolder actualType " + 
        			overrideToType.getName());
			return false;
		}

		// A single link is attached directly as a one-element view of the chain.
		if(overrideChain.size() == 1) {
			xObject.setOverrideElements(overrideChain.subList(0, 1));
			return true;
		}
		
		// Longer chains get a summary element from the requested type to the final type, appended
		// after the links: A to B then B to C gives [A to B, B to C, A to C]. An equal summary
		// already in the override data is reused, so each distinct chain is added once.
		IXXVMFactoryOverrideElement drillOverrideElement = findExistingOverride(overrideToType, overrideChain, 
				lastOverrideType);
		if(drillOverrideElement == null) {
			drillOverrideElement = new XXVMFactoryOverrideElement("Override Chain",
					overrideToType, lastOverrideType, null, factoryOverridesData.getTestName());
			((XXVMFactoryOverrideElement) drillOverrideElement).addToChain(overrideChain);
			factoryOverridesData.overrideElements.add(drillOverrideElement);
		}
		overrideChain.add(drillOverrideElement);
		xObject.setOverrideElements(overrideChain);
		
		return true;
	}

	private IXXVMFactoryOverrideElement findExistingOverride(IRfNamedElement overrideToType,
			List<IXXVMFactoryOverrideElement> overrideChain, IRfNamedElement lastOverrideType) {
		// A stored element matches when it is not obsolete, has a chain, has the same two end
		// types and a chain of the same length; its links are then compared position by position,
		// with obsolete links counting toward the length but skipped in the comparison. The first
		// match wins.
		for(IXXVMFactoryOverrideElement override: factoryOverridesData.overrideElements) {
			if(override.isObsolete()) {
				continue;
			}
			if(!override.hasChain()) {
				continue;
			}
			if(!override.getOriginalElement().equals(overrideToType)) {
				continue;
			}
			if(!override.getOverrideElement().equals(lastOverrideType)) {
				continue;
			}
			List<IXXVMFactoryOverrideElement> chainedOverrides = override.getChain();
			if(chainedOverrides.size() != overrideChain.size()) {
				continue;
			}
			boolean different = false;
			for(int i = 0; i < chainedOverrides.size(); i++) {
				IXXVMFactoryOverrideElement co =  chainedOverrides.get(i);
				if(co.isObsolete()) {
					continue;
				}
				if(!co.equals(overrideChain.get(i))) {
					different = true;
					break;
				}
			}
			if(!different) {
				return override;
			}
		}
		return null;
	}

    /**
     * Record go to info for the value holder being constructed
     */
    private void recordGoToInfo(MethodCall methodCall,
                                ArrayDeque<XVHMethodCallInfo> callStack,
                                ParserPath callerParserPath,
                                XValueHolder parentValueHolder) {
        // When the caller's file passes the GUI filters the constructor call site is stored,
        // otherwise the site of the top user call; a later constructor on the same holder
        // overwrites the entry.
        if ((callerParserPath != null) && !matchesGuiFilter(callerParserPath.path)) {
            HidOccurrence occurrence = methodCall.getOccurrence();
            if (occurrence != null) {
                GoToInfo goToInfo = GoToInfo.of(callerParserPath.path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), null, LanguageKind.VLOG);
                goToInfos.put(parentValueHolder, goToInfo);
            }
        } else {
            // user code, record for object
            XVHMethodCallInfo firstUserCall = findTopUserCall(callStack);
            if (firstUserCall != null && firstUserCall.calledFromParserPath != null) {
                HidOccurrence occurrence = firstUserCall.methodCall.getOccurrence();
                if (occurrence != null) {
                    GoToInfo goToInfo = GoToInfo.of(firstUserCall.calledFromParserPath.path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), null, LanguageKind.VLOG);
                    goToInfos.put(parentValueHolder, goToInfo);
                }
            }
        }
    }

    /**
     * Wraps the constructed holder as component or object and sets its source location: the call
     * site when the caller's file passes the GUI filters, otherwise a location found from the top
     * user call.
     */
    private XVHObject resolveObject(MethodCall methodCall,
                                  ArrayDeque<XVHMethodCallInfo> callStack,
                                  ParserPath callerParserPath,
                                  XValueHolder parentValueHolder,
                                  boolean isComponent) {
        XVHObject result = isComponent ?
        		this.getComponent(parentValueHolder) 
        		: this.getObject(parentValueHolder);
        if ((callerParserPath != null) && !matchesGuiFilter(callerParserPath.path)) {
            HidOccurrence occurrence = methodCall.getOccurrence();
            if (occurrence != null) {
            	GoToInfo goToInfo = GoToInfo.of(callerParserPath.path, occurrence.getOffset(), occurrence.getVirtualOffset(), occurrence.getLine(), null, LanguageKind.VLOG);
                result.setGoToInfo(goToInfo);
            }
        } else {
            // user code, record for object
            XVHMethodCallInfo firstUserCall = findTopUserCall(callStack);
            if (firstUserCall != null && firstUserCall.calledFromParserPath != null) {
                IRfNamedElement parentElement = parentValueHolder.getNamedElement();
                parentElement = DesignUtils.toGenericDesignElement(parentElement);
                // For ports, port components and FIFOs the stack is searched, starting at the top
                // user call, for the frame that calls new on a port class.
                if(parentElement.xCanCastTo(portBase) || parentElement.xCanCastTo(portComponentBase)
                		|| parentElement.xCanCastTo(tlmFifoBase)) {
                    // The list copy keeps head-first order, so index 0 is the most recent frame
                    // and larger indices are older.
                    List<XVHMethodCallInfo> callStackList = new ArrayList<XVHMethodCallInfo>(callStack);
                    int idx = callStackList.indexOf(firstUserCall);
                    int directCaller;
                    IRfScopeElement parentScope = firstUserCall.methodCall.method.getEnclosingScope();
                    if(idx == -1) {
                        directCaller = -1;
                    } else {
                        XVHMethodCallInfo crtEntry = firstUserCall;
                        directCaller = idx;
                        IRfNamedElement parentNamedScope = parentScope instanceof IRfNamedElement ?
                        DesignUtils.toGenericDesignElement((IRfNamedElement) parentScope) : null;
                        // walk towards the constructor call of the port
                        boolean searchForward = parentNamedScope != null &&
                                (parentNamedScope.xCanCastTo(portBase) || parentNamedScope.xCanCastTo(portComponentBase));
                        // When the method called by the top user call belongs to a port or port
                        // component class the walk moves to older frames, otherwise to more recent
                        // ones; it stops at a frame calling new from an expression on a port class
                        // method, or at either end of the list.
                        while (true) {
                            if (crtEntry.fromExpression && "new".equals(crtEntry.methodCall.getMethodName())
                                    && parentNamedScope != null
                                    && (parentNamedScope.xCanCastTo(portBase) || parentNamedScope.xCanCastTo(portComponentBase))
                                    ) {
                                break;
                            }
                            if (searchForward) {
                                directCaller++;
                            } else {
                                directCaller--;
                            }
                            if (directCaller < 0 || directCaller >= callStackList.size()) break;
                            crtEntry = callStackList.get(directCaller);
                            parentScope = crtEntry.methodCall.method.getEnclosingScope();
                            parentNamedScope = parentScope instanceof IRfNamedElement ? DesignUtils.toGenericDesignElement((IRfNamedElement) parentScope) : null;
                        }
                    }
                    // Running off either end leaves no caller, and the occurrence of the current
                    // call is used instead.
                    XVHMethodCallInfo caller = directCaller < 0 || directCaller >= callStackList.size() ?
                            null : callStackList.get(directCaller);
                    HidOccurrence occurrence = caller != null ? caller.methodCall.occurrence : methodCall.getOccurrence();
                    String path = null;
                    // When the caller's hid has a macro zone with a parser path, that path
                    // replaces the caller's file path.
                    if (caller != null && caller.methodCall != null && caller.methodCall.getMethodHid() instanceof RfHid) {
                        RfHid hid = (RfHid) caller.methodCall.getMethodHid();
                        VlogMacroZone macroZone = hid.getMacroZone();
                        if (macroZone != null) {
                            path = macroZone.getParserPath() != null ? macroZone.getParserPath().path : null;
                        }
                    }
                    if (occurrence != null) {
                        if (caller != null) {
                            GoToInfo goToInfo = GoToInfo.of(path != null ? path : caller.calledFromParserPath.path, occurrence.getOffset(),
                                    occurrence.getVirtualOffset(), occurrence.getLine(), null, LanguageKind.VLOG);
                            result.setGoToInfo(goToInfo);
                        } else if (callerParserPath != null) {
                        	GoToInfo goToInfo = GoToInfo.of(path != null ? path : callerParserPath.path, occurrence.getOffset(),
                                    occurrence.getVirtualOffset(), occurrence.getLine(), null, LanguageKind.VLOG);
                            result.setGoToInfo(goToInfo);
                        }
                    }
                } else {
	                // Other objects use the top user call directly, again preferring the macro
	                // zone path when one is known.
	                String path = null;
	                if(firstUserCall != null && firstUserCall.methodCall != null && firstUserCall.methodCall.getMethodHid() instanceof RfHid) {
	                    RfHid hid = (RfHid) firstUserCall.methodCall.getMethodHid();
	                    VlogMacroZone macroZone = hid.getMacroZone();
	                    if(macroZone != null) {
	                        path = macroZone.getParserPath() != null ? macroZone.getParserPath().path : null;
	                    }
	                }
	                HidOccurrence occurrence = firstUserCall.methodCall.getOccurrence();
	                if(occurrence != null) {
	                	GoToInfo goToInfo = GoToInfo.of(path != null ? path : firstUserCall.calledFromParserPath.path, occurrence.getOffset(),
								occurrence.getVirtualOffset(), occurrence.getLine(), null, LanguageKind.VLOG);
						result.setGoToInfo(goToInfo);
	                }
                }
            }
        }
        return result;
    }

    public void exitMethodCall() {
        // Pops only when the current thread has a non-empty stack, so an unmatched exit does
        // nothing.
        XThread thread = this.threadScheduler.getCurrentThread();
        ArrayDeque<XVHMethodCallInfo> callStack = this.callStacks.get(thread);
        if (callStack != null && !callStack.isEmpty()) {
            callStack.pop();
        }
    }

    /**
     * Find the call made from user code, i.e. the entry preceding the first method
     * declared outside the filtered files.
     *
     * @param callStack the call stack
     * @return the call entry or null
     */
    private XVHMethodCallInfo findTopUserCall(ArrayDeque<XVHMethodCallInfo> callStack) {
        // Walks from the most recent frame; on reaching a frame whose method is declared in an
        // unfiltered file it returns the frame just before it, the call that user method made. Top
        // to bottom create_object, create_object_by_type, create, then a user build_phase gives
        // the create frame. Null when the top frame is already user code or no frame is; frames
        // with no known declaration file count as library.
        if ((callStack == null) || callStack.isEmpty()) {
            return null;
        } else {
            XVHMethodCallInfo crt = null;
            Iterator<XVHMethodCallInfo> iterator = callStack.iterator();
            while (iterator.hasNext()) {
                XVHMethodCallInfo next = iterator.next();
                IRfMethodElement method = next.calledMethod;
                IRfDefElement declaration = method == null ? null : method.xGetDeclaration();
                ParserPath parserPath = declaration == null ? null : declaration.getParserPath();
                if ((parserPath != null) && !matchesGuiFilter(parserPath.path)) {
                    return crt;
                }
                crt = next;
            }
            return null;
        }
    }

    /**
     * Check whether if a path is a library path
     *
     * @param filePath the file path
     * @return true if the path matches the GUI filters
     */
    private boolean matchesGuiFilter(String filePath) {
        // Without filters no path is treated as library.
        if (guiFilters == null) return false;
        return DVTGUIFilterMatcher.matches(filePath, guiFilters);
    }

    /**
     * The base holder is used as the key when present, so set calls on derived holders of the same
     * resource are grouped together and a get on a derived holder finds them.
     */
    private static XValueHolder configDbKey(XValueHolder holder) {
        // Only one owner level is followed.
        return holder.getOwner() != null ? holder.getOwner() : holder;
    }

    /**
     * The current evaluator is the resource holder and the enclosing method scope's operator is
     * the set call, whose arguments give cntxt, inst_name and field_name. A resource whose val
     * already equals the argument t is skipped. Every failure, including the
     * IllegalStateExceptions thrown here, is caught and logged, and nothing is recorded.
     */
    public void recordConfigDbSet(HidEvalCenter.MethodCallStatement methodCallStatement,
                                  XThread thread) {
		GoToInfo goToInfo = null;
		try {
	        // get the resource
	        IHidEvaluator evaluator = methodCallStatement.getCurrentEvaluator();
	        if (!(evaluator instanceof XValueHolder)) {
	            throw new IllegalStateException("unknown evaluation of resource evaluator");
	        }
	        // get the other param values
	        XMethodBlockEvalScope parentScope = (XMethodBlockEvalScope) thread.findMethodScope();
	        IHidOperator parentOperator = parentScope.getOperator();
	        if (!(parentOperator instanceof HidEvalCenter.MethodCallStatement)) {
	            throw new IllegalStateException("Unknown evaluation of parent parameters");
	        }
	        HidEvalCenter.MethodCallStatement parentMethodCallStatement = (HidEvalCenter.MethodCallStatement) parentOperator;
	        Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues
	                = parentMethodCallStatement.getSpecifiedArgumentValues();
	        if (specifiedArgumentValues == null || specifiedArgumentValues.isEmpty()) {
	            throw new IllegalStateException("Unable to compute uvm_config_db::set method arguments");
	        }
	        // is_read_only is evaluated in the config DB view thread, and ELUtils.isNotDefinite of
	        // the result goes into the record.
	        IELParamValue isReadOnly = getParamValueInThread((XValueHolder) evaluator, "is_read_only", null,
	        		XViewsThreadCache.getInstance().findOrCreateThread(project.getProject(), valueHolderFactory.getXValueHolderFactory().simulator, 
	        				ThreadByViewType.CONFIG_DB_VIEW), isBuilding());
	        IELParamValue timeValue = XUtils.getArgValue(methodCallStatement.getSpecifiedArgumentValues(), "t");
	        IELParamValue value = ((XValueHolder) evaluator).getValueDirectly("val");
	        if(value != null && value.equals(timeValue)) {
	        	// the resource already holds the value being set
	        	return;
	        }
	        MethodCall methodCall = parentMethodCallStatement.getMethodCall();
	        IRfMethodElement method = methodCall.method instanceof IRfMethodElement ? (IRfMethodElement) methodCall.method : null;
	        ParserPath parserPath = null;
	        // The caller frame supplies the file; goToInfo is set early so the log message of a
	        // later failure can show where the call was.
	        XEvalScopeWithParserPath callerScope = (XEvalScopeWithParserPath) thread.findFrameScope(false);
	        if(callerScope != null) {
		        parserPath = callerScope.getParserPath2();
		        HidOccurrence occurrence = parentMethodCallStatement.getMethodCall().getOccurrence();
                if(occurrence != null) {
                	goToInfo = GoToInfo.of(parserPath != null ? parserPath.path : null, 
                			occurrence.getOffset(), occurrence.getVirtualOffset(), 
                			occurrence.getLine(), null, LanguageKind.VLOG);
                }
	        }
	        // The resource class's parameter T gives the type name stored in the record.
	        IRfNamedElement t = this.getParameterizedType((XValueHolder) evaluator, methodCallStatement);
	        IELParamValue cntxt = XUtils.getArgValue(specifiedArgumentValues, "cntxt");
	        IELParamValue instName = XUtils.getArgValue(specifiedArgumentValues, "inst_name");
	        IELParamValue fieldName = XUtils.getArgValue(specifiedArgumentValues, "field_name");
	                
	        // The element behind the value argument is stored with the record.
	        IRfNamedElement testElementKind = getValueElement(methodCall);
	        
	        // Calls from filtered library files are still recorded but flagged to be ignored for
	        // go-to.
	        boolean ignoreOnGoTo = matchesGuiFilter(parserPath != null ? parserPath.path : null);
	        String cntxtName = getConfigDbFullName(cntxt);
	        
	        String timeStr = IXConfigDBConstants.valueToString(timeValue);
	        String instNameStr = IXConfigDBConstants.valueToString(instName);
	        // The root package in the instance name is replaced using the test name; a null result
	        // keeps the original string.
	        String overridePath = IXSerializedModelUtils.replaceRootPackage(instNameStr, factoryOverridesData.getTestName());
	        if(overridePath != null) {
	        	instNameStr = overridePath;
	        }
	        XXVMConfigDBSetValueHolderCallInfo callInfo = new XXVMConfigDBSetValueHolderCallInfo(method, 
	        		methodCall, parserPath, t.getName(), cntxtName, instNameStr, IXConfigDBConstants.valueToString(fieldName),
	                timeStr, goToInfo, testElementKind, ELUtils.isNotDefinite(isReadOnly), 
	                ignoreOnGoTo);
	        
	        // A shared counter on the builder numbers set and get calls in the order they are
	        // seen.
	        int idx = XXVMBuilder.INSTANCE.incrementAndGetXVMConfigDBCallIndex();
	        callInfo.setIdEvaluation(idx);
	        
	        // Keeps the newest set per resource key and moves the one it replaces into the history
	        // list: sets A, B and C on one resource leave C current with history [A, B].
	        XValueHolder keyValueHolder = configDbKey((XValueHolder) evaluator);
	        IXXVMConfigDBSetGetCallInfo oldCallInfo = this.configDbSetCalls.get(keyValueHolder);
	        if(oldCallInfo != null) {
	        	List<IXXVMConfigDBSetGetCallInfo> setGetCalls = this.configDbSetGetCalls.get(keyValueHolder);
	        	if(setGetCalls != null) {
	        		setGetCalls.add(oldCallInfo);
	        	} else {
	        		setGetCalls = new LinkedList<>();
	        		setGetCalls.add(oldCallInfo);
	        		this.configDbSetGetCalls.put(keyValueHolder, setGetCalls);
	        	}
	        }
	        this.configDbSetCalls.put(keyValueHolder, callInfo);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(DVTStringUtil.concat(new Object[]{"Could not compute config DB set call at ", goToInfo}), e);
		}
    }

    /**
	 * Compute full name param by using the get_full_name() method. If get_full_name() fails, use the parameter itself.
	 * 
	 * @param cntxt the context parameter
	 * @return the full name
	 */
	private String getConfigDbFullName(IELParamValue cntxt) {
		// Null, EMPTY and non-holder values are printed as they are; holders are asked for
		// get_full_name in the config DB view thread, and the printed value is the fallback when
		// that gives nothing or the root package replacement returns null.
		if(cntxt == null || cntxt == IELParamValue.EMPTY || !(cntxt instanceof XValueHolder)) {
			return IXConfigDBConstants.valueToString(cntxt);
		}
		XThread phaseThread = XViewsThreadCache.getInstance().findOrCreateThread(project.getProject(), valueHolderFactory.getXValueHolderFactory().simulator, 
				ThreadByViewType.CONFIG_DB_VIEW);

		IELParamValue fullNameVal = getParamValueInThread((XValueHolder) cntxt, "get_full_name", null, 
				phaseThread, building);
		if(fullNameVal == null || fullNameVal == IELParamValue.EMPTY) {
			return IXConfigDBConstants.valueToString(cntxt);
		}
		String overridePath = IXSerializedModelUtils.replaceRootPackage(IXConfigDBConstants.valueToString(fullNameVal), 
				factoryOverridesData.getTestName());
		if(overridePath == null) {
			return IXConfigDBConstants.valueToString(cntxt);
		}
		return overridePath;
	}

	private IRfNamedElement getValueElement(MethodCall methodCall) {
		// Scans the raw arguments for one named value: a plain hid or operator resolves to its
		// element, an access gives the element of its parent hid, and any other kind or no such
		// argument gives null.
		Map<IRfFieldElement, IHidObject> argumentValuesMapRaw = methodCall.argumentValuesMapRaw;
		for (Map.Entry<IRfFieldElement, IHidObject> mapArg : argumentValuesMapRaw.entrySet()) {
			if(!"value".equals((mapArg.getKey()).getName())) {
				continue;
			}
			IHidObject hidObject = mapArg.getValue();
			if(hidObject.getHidKind() == IHidObject.HidKind.HID || hidObject.getHidKind() == IHidObject.HidKind.OPERATOR) {
				return HidUtils.getResolvedElement(hidObject);
			} else if(hidObject.getHidKind() == IHidObject.HidKind.ACCESS) {
				return ((HidAccess) hidObject).getParentHid().getElement();
			}
		}
		return null;
	}

	private IRfNamedElement getParameterizedType(XValueHolder evaluator,
			HidEvalCenter.MethodCallStatement methodCallStatement) {
    	// The holder's class must be a specialization whose T parameter has a non-empty elaborated
    	// value; each missing step throws IllegalStateException, which both config DB recorders
    	// catch and log.
    	IRfNamedElement scope = evaluator.getNamedElement();
		if(!(scope instanceof RfSpecializedClass)) {
			throw new IllegalStateException("Unable to compute parameterized type for uvm_config_db::set " + 
					methodCallStatement);
		}
		RfSpecializedClass specializedClass = (RfSpecializedClass) scope;
		
		RfField parameterT = specializedClass.getParameterWithPrefix("T", 384, 1, 1);
		if(parameterT == null) {
			throw new IllegalStateException("Unable to compute parameterized type for uvm_config_db::set " + 
					methodCallStatement);
		}
		
		IELParamValue tType = specializedClass.getLocalElabConstantValue(parameterT.getName());
		if(ELUtils.isEmptyParamValue(tType)) {
			throw new IllegalStateException("Unable to compute parameterized type for uvm_config_db::set " + 
					methodCallStatement);
		}
		return tType.getNamedElement();
    }

    /**
     * The enclosing method scope is the get call, whose evaluator is the get method's holder; its
     * outer value is the specialized config DB holder that gives the type, and the get's local r
     * is the resource found, if any.
     */
    public void recordConfigDbGet(HidEvalCenter.MethodCallStatement methodCallStatement,
                                  XThread thread,
                                  boolean hasOutputArgument) {
		GoToInfo goToInfo = null;
		try {
	        // get the other param values
	    	XMethodBlockEvalScope parentScope = (XMethodBlockEvalScope) thread.findMethodScope();
	        IHidOperator parentOperator = parentScope.getOperator();
	        if (!(parentOperator instanceof HidEvalCenter.MethodCallStatement)) {
	            throw new IllegalStateException("Unknown evaluation of parent parameters");
	        }
	        HidEvalCenter.MethodCallStatement parentMethodCallStatement = (HidEvalCenter.MethodCallStatement) parentOperator;
	        // Arguments are read from the get scope's operator before parentOperator is reused for
	        // the frame scope below.
	        Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> specifiedArgumentValues
	                = parentOperator.getSpecifiedArgumentValues();
	        IHidEvaluator evaluator = parentScope.getEvaluator();
	        if (!(evaluator instanceof XValueHolder)) {
	            throw new IllegalStateException("Unknown evaluation for parameterized type");
	        }
	        IELParamValue t = ((XValueHolder) evaluator).getOuterValue();
	        if(!(t instanceof XValueHolder)) {
	        	throw new IllegalStateException("Unable to compute parameterized UVM Config DB Value Holder");
	        }
	        // The frame scope's call, when it is a method call statement, supplies only the file
	        // path; the method call and its occurrence stay those of the get.
	        parentOperator = thread.findFrameScope(true).getOperator();
	        MethodCall methodCall = parentMethodCallStatement.getMethodCall();
	        if(parentOperator instanceof HidEvalCenter.MethodCallStatement) {
	        	parentMethodCallStatement = (HidEvalCenter.MethodCallStatement) parentOperator;
	        }
	        ParserPath parserPath = parentMethodCallStatement.getParserPath();
	        HidOccurrence occurrence = methodCall.getOccurrence();
            if(occurrence != null) {
            	goToInfo = GoToInfo.of(parserPath != null ? parserPath.path : null, 
            			occurrence.getOffset(), occurrence.getVirtualOffset(), 
            			occurrence.getLine(), null, LanguageKind.VLOG);
            }	        
	        IRfNamedElement parameterEl = getParameterizedType((XValueHolder) t, methodCallStatement);
	        IELParamValue cntxt = XUtils.getArgValue(specifiedArgumentValues, "cntxt");
	        IELParamValue instName = XUtils.getArgValue(specifiedArgumentValues, "inst_name");
	        IELParamValue fieldName = XUtils.getArgValue(specifiedArgumentValues, "field_name");
	        IRfMethodElement method = methodCall.method instanceof IRfMethodElement ? (IRfMethodElement) methodCall.method : null;
	        
	        String cntxtStr = getConfigDbFullName(cntxt);
	        // The value shown is r.val when r has that member, otherwise an empty string.
	        IELParamValue r = ((XMethodValueHolder) evaluator).getValueDirectly("r");
	        String value = "";
	        if((r instanceof XValueHolder) && ((XValueHolder) r).hasMember("val")) {
	        	value = IXConfigDBConstants.valueToString(((XValueHolder) r).getValueDirectly("val"));
	        }
	        
	        String instNameStr = IXConfigDBConstants.valueToString(instName);
	        String overridePath = IXSerializedModelUtils.replaceRootPackage(instNameStr, factoryOverridesData.getTestName());
	        if(overridePath != null) {
	        	instNameStr = overridePath;
	        }
	        
	        boolean ignoreOnGoTo = matchesGuiFilter(parserPath != null ? parserPath.path : null);
	        XXVMConfigDBGetValueHolderCallInfo callInfo = new XXVMConfigDBGetValueHolderCallInfo(method,
	        		methodCall,	parserPath, parameterEl.getName(), cntxtStr, 
	        		instNameStr, IXConfigDBConstants.valueToString(fieldName), value, goToInfo, 
	                hasOutputArgument, ignoreOnGoTo);
	        
	        int idx = XXVMBuilder.INSTANCE.incrementAndGetXVMConfigDBCallIndex();
	        callInfo.setIdEvaluation(idx);
	        
	        // An EMPTY r means no resource was found, so the get goes to the unmatched list;
	        // otherwise it is attached to the latest set on the same key, or also kept unmatched
	        // when no set was recorded for it.
	        if (r == IELParamValue.EMPTY) {
	            // cache for later
	            this.configDbGetCalls.add(callInfo);
	        } else if (r instanceof XValueHolder) {
	        	IXXVMConfigDBSetGetCallInfo setGetCallInfo = this.configDbSetCalls.get(configDbKey((XValueHolder) r));
	            if(setGetCallInfo instanceof IXXVMConfigDBSetCallInfo) {
	            	((XXVMConfigDBSetValueHolderCallInfo) setGetCallInfo).addGetter(callInfo);
	            } else {
		        	// no matching set call recorded for this resource
		        	this.configDbGetCalls.add(callInfo);
	            }
	        } else {
	            throw new IllegalStateException("Unknown evaluation of resource for uvm_config_db.get");
	        }
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(DVTStringUtil.concat(new Object[]{"Could not compute config DB get call at ", goToInfo}), e);
		}
    }

    public IRfNamedElement getComponentBase() {
        return this.componentBase;
    }

    @Override
    public void refreshViews() {
        // Rebuilds the model first, then refreshes each view whose contributor is present, the
        // hierarchy view only when it is enabled; the first exception is logged and skips the
        // refreshes after it.
        try {
			this.setBuildPhaseEnabled(true);
            IXVHContributor xVHContributor = XViewsUtils.getVhContributor();
            if (xVHContributor != null && xVHContributor.isXVHEnabled()) {
                xVHContributor.refreshView();
            }

            IXConfigDBContributor configDBContributor = XViewsUtils.getConfigDbContributor();
            if (configDBContributor != null) {
                configDBContributor.refreshView();
            }

            IXFactoryOverridesContributor fOC = XViewsUtils.getFactoryOverridesContributor();
            if (fOC != null) {
                fOC.refresh();
            }
            
            IXRegistersContributor rC = XViewsUtils.getRegistersContributor();
            if(rC != null) {
            	rC.refresh();
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public void onTargetAttached(IntrpDebugTarget source) {
        // Registers this model as a listener on an attached target and removes it on detach; a
        // null target is ignored.
        if (source != null) {
            source.addListener(this);
        }
    }

    @Override
    public void onTargetDetached(IntrpDebugTarget source) {
        if (source != null) {
            source.removeListener(this);
        }
    }

    @Override
    public boolean isBuildPhaseRunning() {
    	// Makes the same builder choice as setBuildPhaseEnabled and reports whether that builder
    	// has computed a model.
    	IXUVMElaborationBuilder instance = XNullBuilder.INSTANCE;
    	IXRunBuildPhaseHandler phaseHandler = valueHolderFactory.getBuildPhaseHandler();
    	if(phaseHandler != null && phaseHandler.isEnabled()) {
    		instance = XXVMBuilder.INSTANCE;
    	}
        return instance.isComputed();
    }

	public void setBuilding(boolean building) {
		this.building = building;
	}

	public boolean isBuilding() {
		return building;
	}

	@Override
	public IXRunBuildPhaseHandler getBuildPhaseHandler() {
		// Returns null when there is no value holder factory.
		if(valueHolderFactory == null) {
			return null;
		}
		return valueHolderFactory.getBuildPhaseHandler();
	}
}
