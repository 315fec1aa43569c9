/*
 * Extends the standard value holder factory so that certain phase and helper calls are handled by
 * dedicated holders for the diagram feature. It builds an XModel once initFrom runs, and only then
 * does it count as active and forward method-call hooks and config-db set/get events to the model.
 * It also offers callMethod, which runs a class function on a holder, optionally inside a given
 * thread with the model's building flag set for the call. The output path is derived from
 * outputDir and either the build phase handler's phase name or a timestamped default file name.
 */
package ro.evvono.vlogdt.interpreter.factory.chs;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXModel;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.vlogdt.interpreter.XSimVlogCHS;
import ro.evvono.vlogdt.interpreter.factory.chs.methods.XCHSDollarDvtChsSetDpiObject;
import ro.evvono.vlogdt.interpreter.factory.chs.methods.XCHSDvtChsGetComponentClass;
import ro.evvono.vlogdt.interpreter.factory.chs.methods.XCHSDvtChsGetEnv;
import ro.evvono.vlogdt.interpreter.factory.chs.methods.XCHSDvtChsGetPortClass;
import ro.evvono.vlogdt.interpreter.factory.chs.methods.XCHSUvmRootEndOfElaborationPhase;
import ro.evvono.vlogdt.interpreter.factory.uvm.XVlogUVMValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * The value holder factory for the CHS class library
 * 
 */
public class XVlogCHSValueHolderFactory extends XVlogUVMValueHolderFactory {
	public String outputDir;
	
	/**
	 * Used only when the build phase handler is absent or returns no phase name.
	 */
	private String defaultFileName; /* will be formatted uvm_diagram_<timestamp>.chd */
	
	public IELParamValue pendingValue;
	
	private XModel model;
	
	private XSimVlogCHS simulator;
	
	/**
	 * Captured once at construction, so every later getTimestamp call and the default file name
	 * share the same instant.
	 */
	private final String timestamp;

	public XVlogCHSValueHolderFactory(String outputDir, XSimVlogCHS simulator) {
		super();
		// Registers this system task so that its calls reach createValueHolder, where they get the
		// XCHSDollarDvtChsSetDpiObject handler.
		handledSystemTasks.add("$dvt_chs_set_dpi_object");
		this.outputDir = outputDir;
		this.simulator = simulator;
		// Pattern "u-MM-dd HH:mm:ss" in system time zone; the file name swaps the colons for dashes,
		// e.g. uvm_diagram_2020-01-31 13-05-09.chd.
		timestamp = java.time.Instant.now().atZone(ZoneId.systemDefault()).format(DateTimeFormatter.ofPattern("u-MM-dd HH:mm:ss"));
		// The colons are replaced by dashes because colons cannot appear in file names on some
		// systems.
		defaultFileName = "uvm_diagram_" + timestamp.replace(':', '-') + ".chd";
	}

	@Override
	public void initFrom(XValueHolderFactory original) {
		super.initFrom(original);
		
		// The model is built only here; it is null if neither uvm_pkg nor ovm_pkg exists, and the
		// factory then stays inactive.
		this.model = createModel();
	}
	
	@Override
	public XValueHolder createValueHolder(XNamedElement caller, IELParamValue actualTarget, XInstValueHolder vh, boolean interpreted) {
		IRfNamedElement namedElement;
		String name = caller.getNamedElement().getName();
		// An element with no name, or a name not matched below, goes to the parent factory.
		if(name != null) {
			switch (name) {
				case "end_of_elaboration":
					// end_of_elaboration is handled only when the target's class is ovm_test from
					// ovm_pkg, or derives from it.
					if(actualTarget instanceof XValueHolder && isOvmTestClass(((XValueHolder) actualTarget).getNamedElement())) {
						return new XCHSUvmRootEndOfElaborationPhase(this, caller, actualTarget, vh, interpreted);
					}
					break;
				case "start_of_simulation_phase":
					if(actualTarget instanceof XValueHolder) {
						namedElement = ((XValueHolder) actualTarget).getNamedElement();
						// Component classes are handled here; any other target drops into the
						// root-name check of the next case.
						if(namedElement instanceof RfClass && model != null && namedElement.xCanCastTo(model.getComponentBase())) {
							return new XCHSUvmRootEndOfElaborationPhase(this, caller, actualTarget, vh, interpreted);
						}
					}
					// falls through to the custom phases handling
				//Custom phases
				case "end_of_elaboration_phase":
					if(actualTarget instanceof XValueHolder) {
						namedElement = ((XValueHolder) actualTarget).getNamedElement();
						// Handled only for a root class named in ROOT_NAMES that is declared in
						// uvm_pkg, so a same-named class in another package goes to the parent
						// factory.
						if(namedElement instanceof RfClass 
								&& DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(namedElement.getName())) {
							IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
							if(enclosingScope instanceof RfPackage && "uvm_pkg".equals(enclosingScope.getName())) {
								return new XCHSUvmRootEndOfElaborationPhase(this, caller, actualTarget, vh, interpreted);
							}
							
						}
					}
					break;
				// The dvt_chs_* helpers get their handlers whatever the target is.
				case "dvt_chs_get_port_class":
					return new XCHSDvtChsGetPortClass(this, caller, actualTarget, vh, interpreted);
				
				case "dvt_chs_get_component_class":
					return new XCHSDvtChsGetComponentClass(this, caller, actualTarget, vh, interpreted);
				
				case "dvt_chs_get_env":
					return new XCHSDvtChsGetEnv(this, caller, actualTarget, vh, interpreted);	
				
				// Chs specific
				case "$dvt_chs_set_dpi_object":
					return new XCHSDollarDvtChsSetDpiObject(this, caller, actualTarget, vh, interpreted);
					
				default:
					break;
			}
		}
		return super.createValueHolder(caller, actualTarget, vh, interpreted);
	}

	/**
	 * Walks up the parent chain from the given class and stops with true at ovm_test declared in
	 * ovm_pkg, or with false once the parent is null.
	 */
	private boolean isOvmTestClass(IRfNamedElement namedElement) {
        if(namedElement == null) {
            return false;
        }
        if("ovm_test".equals(namedElement.getName())) {
            IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
            
            if(enclosingScope instanceof RfPackage && ("ovm_pkg".equals(enclosingScope.getName()))) {
                return true;
            }
        }
        return isOvmTestClass(namedElement.xGetParent());
    }

    /**
     * Prefers uvm_pkg and falls back to ovm_pkg, recording "uvm" or "ovm" to match. dvt_chs_pkg is
     * looked up the same way and passed on even if it is not found.
     */
    private XModel createModel() {
		RfProject project = RfManager.getInstance().getRfProject(holderFactory.getProject());
		Set<Class<? extends IRfNamedElement>> packageClass = new HashSet<>();
		packageClass.add(RfPackage.class);
		IRfNamedElement uvmPackage;
		String uvmVersion = null;
		uvmPackage = project.getMember("uvm_pkg", packageClass, null, true, false, false, false, false);
		if(uvmPackage == null) {
			uvmPackage = project.getMember("ovm_pkg", packageClass, null, true, false, false, false, false);
			uvmVersion = "ovm";
		} else {
			uvmVersion = "uvm";
		}
		if(uvmPackage == null) {
			//cannot work without it
			reportError("uvm_pkg or ovm_pkg not found!");
			return null;
		}
		
		IRfNamedElement chsPkg = project.getMember("dvt_chs_pkg", packageClass, null, true, false, false, false, false);
		
		return new XModel(project, simulator.getThreadScheduler(), uvmVersion, uvmPackage, chsPkg, this);
	}
	
	@Override
	public boolean isActive() {
		// True exactly when createModel produced a model; every hook below does nothing while it
		// is false.
		if(model != null) {
			return true;
		}
		return false;
	}
	
	public XModel getXModel() {
		return model;
	}
	
	@Override
	public void handleMethodCall(IHidEvaluator evaluator, IRfMethodElement method, MethodCall callInfo, boolean computing) {
		if(model != null) {
			model.enterMethodCall(evaluator, method, callInfo, computing);
		}
	}
	
	@Override
	public void handleMethodCallStatement(HidEvalCenter.MethodCallStatement mcs, XThread callingThread) {
		if(model != null) {
			// This two-argument statement hook records config-db sets, and the overload with
			// beforeExec records gets.
			model.recordConfigDbSet(mcs, callingThread);
		}
	}
	
	@Override
	public void handleMethodCallStatement(HidEvalCenter.MethodCallStatement mcs, XThread callingThread, boolean beforeExec) {
		if(model != null) {
			model.recordConfigDbGet(mcs, callingThread, beforeExec);
		}
		
	}
	
	@Override
	public void complete() {
		if(model != null) {
			// Closes the method call opened by handleMethodCall.
			model.exitMethodCall();
		}
	}
	
	public void reportError(String msg) {
		IHidEvaluationGuardian eg = holderFactory.getGuardian(false);
		// Prefixes the message with "XVHModel: " and then asks the evaluation to finish.
		eg.logError("XVHModel: " + msg);
		eg.dollar_finish(true);
	}
	
	/**
	 * Calls the function of that name of the holder's class (inherited ones too) on the holder, e.g.
	 * get_full_name, with the arguments by name (null for none); null when the class has no such
	 * function.
	 */
	public IELParamValue callMethod(XValueHolder holder, String methodName, Map<String, IELParamValue> args) {
		// Looks the name up among the class's methods, inherited ones included, and gives null for
		// a missing class, a missing method or a method that is not a function.
		IRfNamedElement type = holder.getNamedElement();
		IRfMethodElement method = type == null ? null : type.xGetClassMethod(methodName);
		if (!(method instanceof RfFunction)) {
			return null;
		}
		IELParamValue methodHolder = holderFactory.createValue(method, holder, null);
		if (!(methodHolder instanceof XValueHolder)) {
			return null;
		}
		// The arguments are copied into a new LinkedHashMap, which keeps the caller's order and
		// leaves the caller's map unchanged; null becomes an empty map.
		return invokeMethod((RfFunction) method, (XValueHolder) methodHolder, holder,
				args == null ? new LinkedHashMap<>() : new LinkedHashMap<>(args), null);
	}

	/**
	 * As {@link #callMethod(XValueHolder, String, Map)}, made current in the given thread (a thread of
	 * the views, so the call does not disturb the simulation's own threads); the model's building
	 * flag is set for the call.
	 */
	public IELParamValue callMethod(XValueHolder holder, String methodName, Map<String, IELParamValue> args,
			XThread thread, boolean building) {
		// Saves the scheduler's current thread and the model's building flag, switches both for
		// the call, and restores them in finally, so even a failing call leaves the previous state
		// in place.
		IXThreadScheduler scheduler = holderFactory.simulator.getThreadScheduler();
		XThread previous = scheduler.getCurrentThread();
		boolean wasBuilding = model != null && model.isBuilding();
		try {
			scheduler.setCurrentThread(thread);
			if (model != null) {
				model.setBuilding(building);
			}
			return callMethod(holder, methodName, args);
		} finally {
			scheduler.setCurrentThread(previous);
			if (model != null) {
				model.setBuilding(wasBuilding);
			}
		}
	}

	public IXRunBuildPhaseHandler getBuildPhaseHandler() {
		return simulator.getRunBuildPhaseHandler();
	}
	
	public String getFileName() {
		IXRunBuildPhaseHandler buildPhaseHandler = getBuildPhaseHandler();
		// With a build phase handler that returns a phase name, that name is the file name;
		// otherwise the default timestamped name is used.
		String fileName = buildPhaseHandler != null? buildPhaseHandler.getPhaseName() : null;
		return fileName != null? fileName : defaultFileName;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getFilePath() {
		// Joins outputDir and the file name with the platform separator; outputDir is public and
		// may have been changed after construction.
		return outputDir + File.separator +
				getFileName();
	}
	
	@Override
	public void clear() {
		super.clear();
		// Clears the parent factory's state first, then the model's recorded data.
		model.clear();
	}
	
	@Override
	public IXModel getModel() {
		return getXModel();
	}
}
