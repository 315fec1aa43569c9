package ro.evvono.vlogdt.interpreter.factory.chs;

import java.io.File;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXModel;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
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
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Value holder factory that intercepts the CHS helper calls and certain UVM/OVM phase methods, and
 * otherwise defers to the UVM factory. The model exists only when uvm_pkg or ovm_pkg is found.
 */
public class XVlogCHSValueHolderFactory extends XVlogUVMValueHolderFactory {

	public String outputDir;
	public IELParamValue paramValue;

	private XModel model;
	private XSimVlogCHS simulator;
	private String diagramFileName;
	private final String timestamp;

	public XVlogCHSValueHolderFactory(final String outputDir, XSimVlogCHS simulator) {
		super();

		// Registers the dollar name as a system function so that createValueHolder below receives
		// it by that name.
		systemFunctionNames.add("$dvt_chs_set_dpi_object");

		this.outputDir = outputDir;
		this.simulator = simulator;
		// Taken once per factory, so the default diagram file name stays fixed for the whole run.
		timestamp = Instant.now().atZone(ZoneId.systemDefault())
				.format(DateTimeFormatter.ofPattern(XVlogCHSValueHolderFactoryConstants.TIMESTAMP_PATTERN));
		diagramFileName = XVlogCHSValueHolderFactoryConstants.DIAGRAM_PREFIX + timestamp
				+ XVlogCHSValueHolderFactoryConstants.DIAGRAM_EXTENSION;

	}

	@Override
	public void initialize(XValueHolderFactory parent) {
		super.initialize(parent);
		this.model = createModel();
	}

	/**
	 * @return the model
	 */
	public XModel getModel() {
		return model;
	}
	
	public IXRunBuildPhaseHandler getBuildPhaseHandler() {
		return this.simulator.getBuildPhaseHandler();
	}

	/**
	 * A diagram name from the build phase handler, when there is one, takes precedence over the
	 * timestamped default.
	 */
	public String getDiagramFileName() {
		final IXRunBuildPhaseHandler build = this.getBuildPhaseHandler();
		final String buildPhaseDiagramName = build != null ? build.getDiagramName() : null;
		return buildPhaseDiagramName != null ? buildPhaseDiagramName : this.diagramFileName;
	}

	/**
	 * @return the timestamp
	 */
	public String getTimestamp() {
		return timestamp;
	}

	public String getDiagramPath() {
		// String.valueOf turns a null outputDir into the text "null" instead of throwing.
		return new StringBuilder(String.valueOf(outputDir))
				.append(File.separator)
				.append(getDiagramFileName())
				.toString();
	}

	@Override
	public XValueHolder createValueHolder(XNamedElement parent, IELParamValue ep, XInstValueHolder vhip, boolean fast) {
		final String namedElementName = parent.getElement().getName();
		if (namedElementName != null) {
			switch (namedElementName) {
			case "dvt_chs_get_env":
				return new XCHSDvtChsGetEnv(this, parent, ep, vhip, fast);

			case "$dvt_chs_set_dpi_object":
				return new XCHSDollarDvtChsSetDpiObject(this, parent, ep, vhip, fast);

			case "dvt_chs_get_component_class":
				return new XCHSDvtChsGetComponentClass(this, parent, ep, vhip, fast);

			case "dvt_chs_get_port_class":
				return new XCHSDvtChsGetPortClass(this, parent, ep, vhip, fast);
				
			// Falls through on purpose: when the argument is not a class castable to the model's
			// root class, or the model is null, the uvm_pkg phase class check below still applies.
			case "start_of_simulation_phase":
				if (ep instanceof XValueHolder) {
					IRfNamedElement typeClass = ((XValueHolder)ep).getNamedElement();
					if ((typeClass instanceof RfClass)
							&& (model != null)
							&& typeClass.xCanCastTo(model.getRootClass())) {
						return new XCHSUvmRootEndOfElaborationPhase(this, parent, ep, vhip, fast);
					}
				}
				// fall through to the uvm_pkg phase class check
			case "end_of_elaboration_phase":
				if (ep instanceof XValueHolder) {
					IRfNamedElement type = ((XValueHolder)ep).getNamedElement();
					if (type instanceof RfClass) {
						if (DVTXRunBuildPhaseUtils.PHASE_CLASS_NAMES.contains(type.getName())) {
							final IRfScopeElement scope = type.getEnclosingScope();
							if ((scope instanceof RfPackage)
									&& ("uvm_pkg".equals(scope.getName()))) {
								return new XCHSUvmRootEndOfElaborationPhase(this, parent, ep, vhip, fast);
							}
						}
					}
				}
				// Names that do not match here reach the parent factory below.
				break;
			case "end_of_elaboration":
				if (ep instanceof XValueHolder) {
					IRfNamedElement typeClass = ((XValueHolder)ep).getNamedElement();
					if (isOvmTestElement(typeClass)) {
						return new XCHSUvmRootEndOfElaborationPhase(this, parent, ep, vhip, fast);
					}
				}
				break;
			}
		}
		return super.createValueHolder(parent, ep, vhip, fast);
	}

	/**
	 * Walks up through xGetParent until an ovm_test declared directly in package ovm_pkg is found.
	 * Returns false once a null parent is reached.
	 */
	private boolean isOvmTestElement(IRfNamedElement typeClass) {
		if (typeClass == null) {
			return false;
		}
		if ("ovm_test".equals(typeClass.getName())) {
			IRfScopeElement scope = typeClass.getEnclosingScope();
			if ((scope instanceof RfPackage)
					&& ("ovm_pkg".equals(scope.getName()))) {
				return true;
			}
		}
		return isOvmTestElement(typeClass.xGetParent());
	}

	/**
	 * Create the model instance
	 */
	private XModel createModel() {
		// uvm_pkg is looked up first, so ovm_pkg is used only when uvm_pkg is absent. dvt_chs_pkg
		// may be null and is passed on as is.
		RfProject p = (RfProject) simulation.getSession().getProject();

		Set<Class<? extends IRfNamedElement>> searchTypes
				= new HashSet<Class<? extends IRfNamedElement>>();
		searchTypes.add(RfPackage.class);

		String uvmVersion = null;
		IRfNamedElement uvmPkg = p.getMember("uvm_pkg", searchTypes, null, true, false, false, false, false);
		if (uvmPkg != null) {
			uvmVersion = "uvm";
		} else {
			uvmPkg = p.getMember("ovm_pkg", searchTypes, null, true, false, false, false, false);
			if (uvmPkg != null) {
				uvmVersion = "ovm";
			}
		}
		if (uvmPkg == null) {
			// reportError ends the simulation, and the model stays null, so every handler below
			// turns into a no-op.
			reportError("uvm_pkg or ovm_pkg not found!");
			return null;
		}
		IRfNamedElement chsPkg = p.getMember("dvt_chs_pkg", searchTypes, null, true, false, false, false, false);
		return new XModel(p, this.simulator.getSettings(), uvmVersion, uvmPkg, chsPkg, this);
	}

	@Override
	public boolean hasModel() {
		if (model != null) {
			return true;
		}
		return false;
	}

	@Override
	public void handleMethodCall(IHidEvaluator curr, IRfMethodElement rfMethodElement, MethodCall mc, boolean isWRef) {
		if (model != null) {
			model.handleMethodCall(curr, rfMethodElement, mc, isWRef);
		}
	}

	@Override
	public void handleCallStatement(HidEvalCenter.MethodCallStatement methodCall, XThread thread) {
		if (model != null) {
			model.handleCallStatement(methodCall, thread);
		}
	}

	@Override
	public void handleFlaggedCallStatement(HidEvalCenter.MethodCallStatement methodCall, XThread thread,
			boolean noDelayStmt) {
		if (model != null) {
			model.handleFlaggedCallStatement(methodCall, thread, noDelayStmt);
		}
	}

	@Override
	public void complete() {
		if (model != null) {
			model.complete();
		}
	}

	/**
	 * Log the error message and end simulation
	 */
	public void reportError(String msg) {
		// Assumes the guardian is non-null. dollar_finish(true) stops the simulation after the
		// error has been logged.
		IHidEvaluationGuardian g = simulation.getGuardian(false);
		g.logError("XVHModel: " + msg);
		g.dollar_finish(true);
	}

	@Override
	public void cleanup() {
		super.cleanup();
		// Unlike the other handlers, this does not check model for null.
		model.cleanup();
	}

	@Override
	public IXModel getXModel() {
		return getModel();
	}

}
