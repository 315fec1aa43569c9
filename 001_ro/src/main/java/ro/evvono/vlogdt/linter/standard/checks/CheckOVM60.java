/*
 * Flags components created in the old style, where a $cast stores the result of a
 * create_component... call into a component field instead of using type_id::create(). runCheck
 * pairs groups of creator classes from the project with the groups of components they may create:
 * tests, classes matched by the testbenchClassNamePattern parameter, environments and agents.
 * checkTestbenchPairs walks the functions of each creator class whose path is not waived.
 * checkFunctionCalls then visits each function body with an anonymous hid visitor, which reports
 * one hit for each $cast that matches.
 */
package ro.evvono.vlogdt.linter.standard.checks;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.svtb.AbstractNamePatternParametersCheck;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * The parameter override makes testbenchClassNamePattern visible, and getClassesByParam reads it
 * in runCheck to pick the testbench classes.
 */
@CheckVersion("3.1")
@CheckID("XVM60")
@CheckName("XVM60")
@CheckLabel(labels = {RuleLabel.FACTORY_CREATE, RuleLabel.COMPONENT, RuleLabel.BUILD_PHASE, RuleLabel.VERIFICATION})
@CheckTitle("Component Creation")
@CheckDescription("Component creation - check that all components should be created using the XVM 2.0 creation style. A warning should be generated if old style is used. Related checks: ARAD, ARAI, ARMI, ARDI, ARSI, ARAS, XVM28, XVM46, XVM49, XVM51.\n\n"
+ "Note: Components should be created using class_name::type_id::create() method inside the build() function. Please see the example in rule XVM51.\n\n"
+ "Check supports pre-waiving."
)
@CheckParameterOverride(name = "testbenchClassNamePattern", isVisible = true)
public class CheckOVM60 extends AbstractNamePatternParametersCheck
{
	public CheckOVM60(OVMProject ovmProject, OVMComplianceCategory category)
	{
		super(ovmProject, category);
	}

	@Override
	public void runCheck()
	{
		// When every class group is empty, nothing can create or be created, so the check ends
		// early; getClassesByParam is called again for each later use.
		if (project.testClasses.isEmpty() && project.environmentClasses.isEmpty() && project.agentClasses.isEmpty()
				&& project.monitorClasses.isEmpty() && project.driverClasses.isEmpty() && project.sequencerClasses.isEmpty()
				&& getClassesByParam("testbenchClassNamePattern").isEmpty()
				&& project.scoreboardClasses.isEmpty()
				)
		{
			return;
		}
		// Each call names the creator group first and the created group second, for example tests
		// creating testbench classes or agents creating monitors; agents are also paired with
		// themselves, so agents that build other agents are checked.
		checkTestbenchPairs(project.testClasses, getClassesByParam("testbenchClassNamePattern"));
		checkTestbenchPairs(getClassesByParam("testbenchClassNamePattern"), project.environmentClasses);
		checkTestbenchPairs(project.environmentClasses, project.agentClasses);
		checkTestbenchPairs(project.agentClasses, project.agentClasses);
		checkTestbenchPairs(project.environmentClasses, project.monitorClasses);
		checkTestbenchPairs(project.agentClasses, project.monitorClasses);
		checkTestbenchPairs(project.agentClasses, project.sequencerClasses);
		checkTestbenchPairs(project.agentClasses, project.driverClasses);
		checkTestbenchPairs(getClassesByParam("testbenchClassNamePattern"), project.scoreboardClasses);
	}
	
	// Only $cast calls are inspected: the dest_var and source_exp formal argument names pick out
	// the target and the value, and any called function whose name starts with create_component
	// counts as old-style creation.
	private static final String CAST_METHOD_NAME = "$cast";
	private static final String CREATE_COMPONENT_PREFIX = "create_component";
	private static final String SOURCE_EXP_PARAM = "source_exp";
	private static final String DEST_VAR_PARAM = "dest_var";
	
	/**
	 * Check the functions of the source classes for old style creation of the target classes
	 * @param sourceClasses classes whose functions are checked for create calls for the target classes (components)
	 * @param targetClasses components to be created
	 */
	private void checkTestbenchPairs(Map<String,RfClass> sourceClasses, Map<String,RfClass> targetClasses) 
	{
		// check if both sets are not null, and target classes are not empty
		if(sourceClasses == null || targetClasses == null || targetClasses.isEmpty()) 
		{
			// With no target classes no field could qualify, so the sources are not scanned at
			// all.
			return;
		}
		
		for (RfClass rc : sourceClasses.values())
		{
			// The timeout is polled once per source class, before the waiver lookup.
			checkTimeout();
			// Classes without a file are skipped, and so are classes whose path is null or waived,
			// since isExcludedPath treats a null path as excluded.
			if (rc.getFile() == null || isExcludedPath(rc.getFile().getParserPath()))
			{
				continue;
			}
			
			// Private functions are requested too, so helper functions that build components are
			// scanned as well.
			List<RfFunction> functionsWithPrefix = rc.getFunctionsWithPrefix("", 2, 1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);

			if(functionsWithPrefix == null || functionsWithPrefix.isEmpty())
			{
				continue;
			}
			
			for(RfFunction function : functionsWithPrefix)
			{
				checkFunctionCalls(function, targetClasses);	
			}
		}
		
	}

	public boolean isExcludedPath(ParserPath parserPath)
	{
		if (parserPath == null)
		{
			// A null path counts as excluded, so elements without a location never produce hits.
			return true;
		}
		// Otherwise the project's pre-waivers decide, for this path and this check.
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}
	
	/**
	 * Reports the $cast calls inside <code>function</code> that assign the result of a
	 * create_component call to a field whose class is one of the target classes, e.g.:
	 * <p><code>
	 * $cast(env_component, create_component("env_type", "env_component"));
	 * </code></p>
	 * @param function the function whose body is visited
	 * @param targetClasses the component classes, by full name
	 */
	private void checkFunctionCalls(RfFunction function, Map<String,RfClass> targetClasses) 
	{
		RfHidVisitor visitor = new RfHidVisitor() 
		{
			public boolean checkHid(RfHid Hid) 
			{
				// Every branch of checkHid returns true, so the visitor's result never depends on
				// whether a hit was found.
				if (Hid == null || !Hid.isMethodCall(false)) 
				{
					return true;
				}
				
				// The create call is not visited on its own; it is found through the source_exp
				// argument of the $cast.
				if (Hid.getName().equals(CAST_METHOD_NAME) == false) {
					return true;
				}
				
				// if there is no holder, then don't bother
				if (!(holder instanceof HidHolder)) 
				{
					return true;
				}
				
				// One hid may yield several method calls, each judged on its own; any
				// disqualifying argument below returns from checkHid and skips the remaining calls
				// of this hid.
				for (MethodCall methodCall : MethodCallUtils.getMethodCalls(Hid)) 
				{
					// Both flags are checked only after every argument has been seen, so the order
					// of dest_var and source_exp in the map does not matter.
					boolean isDestField = false;
					boolean isCreateComponent = false;
					String componentName = null;
					for (Map.Entry<IRfFieldElement, IHidObject> entry : methodCall.argumentValuesMapRaw.entrySet()) 
					{
						IHidObject paramHidObj = entry.getValue();
						if (entry.getKey().getName().equals(DEST_VAR_PARAM))
						{
							if (!(paramHidObj instanceof RfHid) && !(paramHidObj instanceof RfHidAccess))
							{
								return true;
							}
							Hid var = null;
							// A select such as this.axvm_test_top is resolved through its parent
							// hid and a plain name through the hid itself; either way the field
							// comes from getElement.
							if (paramHidObj instanceof RfHidAccess && ((RfHidAccess) paramHidObj).isSelect()) {
								// 'this.axvm_test_top'
								var = ((RfHidAccess) paramHidObj).getParentHid();
							} else if (paramHidObj instanceof RfHid){
								var = (Hid) paramHidObj;
								// 'axvm_test_top'
							} else {
								return true;
							}
							
							IRfNamedElement hidObject = var.getElement();
							// Get the field
							if (!(hidObject instanceof RfField))
							{
								return true;
							}
							
							RfField field = (RfField) hidObject;
							// Only fields whose class is a target component qualify, and the
							// field's name becomes the name shown in the message.
							if (!isTestbenchField(field, targetClasses)) {
								return true;
							}
							isDestField = true;
							componentName = hidObject.getName();
						} else if (entry.getKey().getName().equals(SOURCE_EXP_PARAM))
						{
							if (!(paramHidObj instanceof RfHidAccess))
							{
								return true;
							}
							
							// For source_exp the access wraps the call, so its parent hid must be
							// a call to a function whose name starts with create_component, e.g.
							// create_component("env_type", "env_component").
							Hid var = ((RfHidAccess) paramHidObj).getParentHid();
							if (!var.isMethodCall(false)) {
								return true;
							}
							
							IRfNamedElement hidObject = var.getElement();
							// Get the called function
							if (!(hidObject instanceof RfFunction && hidObject.getName().startsWith(CREATE_COMPONENT_PREFIX)))
							{
								return true;
							}
							isCreateComponent = true;
						}
					}
					
					// For example, $cast(env_component, create_component(...)) with env_component
					// typed as a target class yields "'env_component' is created using old
					// creation style!" at the call's occurrence in the visitor's current parser
					// path.
					if (isDestField && isCreateComponent && componentName != null) {
						// Old create style
						String msg = new StringBuilder("'").append(componentName).append("' is created using old creation style!").toString();
						addHit(parserPath, methodCall.occurrence, msg);
					}
				}				

				return true;
			}

			// A field qualifies only when its class, looked up by full name, is a key of the
			// target map and also derives from the library's object base class, whose name is
			// built from the library kind and the _object suffix.
			private boolean isTestbenchField(RfField field, Map<String, RfClass> targetClass) {
				if (field == null) {
					return false;
				}
				
				RfClass fc = LintUtils.getClassOfField(field);
				if (fc == null || !targetClass.containsKey(fc.getFullName())) {
					return false;
				}

				if (!fc.isSubClass(OVMUtils.buildClassName(project.getLibraryKind(), "_object"), true)) {
					return false;
				}
				
				return true;
			}


			@Override
			public boolean visit(IHidObject hidObject) 
			{
				// Every visited object is cast to RfHid and passed to checkHid.
				RfHid Hid = (RfHid) hidObject;
				return checkHid(Hid);
			}
		};
		
		// The visit starts at the function and uses the project model to resolve the hids it
		// meets.
		function.visitHidObject(project.getRfProject(), visitor);
	}

}
