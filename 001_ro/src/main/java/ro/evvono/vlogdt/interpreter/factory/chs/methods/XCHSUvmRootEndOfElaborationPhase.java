/*
 * Runs when the end-of-elaboration phase is evaluated. By default it tells the factory's XModel to
 * end its build phase. When the environment switch is set, it instead creates the first
 * dvt_chs_phase class found in dvt_chs_pkg and calls its run method. Either way, the finally block
 * then ends the simulation, even after an early return or an exception.
 */
package ro.evvono.vlogdt.interpreter.factory.chs.methods;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XInstValueHolder;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.interpreter.factory.XVlogMethodValueHolder;
import ro.evvono.vlogdt.interpreter.factory.chs.XModel;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;

/**
 * Interceptor for the end of elaboration phase. Builds the diagram model (or runs the SV
 * implementation when requested through the environment) and then finishes the simulation.
 */
public class XCHSUvmRootEndOfElaborationPhase extends XVlogMethodValueHolder {

	/**
	 * This is read once, when the class is initialised. Boolean.parseBoolean is true only for
	 * "true" in any letter case, so an unset variable (null) or any other text gives false.
	 * Changing the variable later has no effect until the class is loaded again.
	 */
	public static final boolean useSvImplementation = Boolean
			.parseBoolean(System.getenv("DVTX_USE_SV_IMPLEMENTATION_TO_GENERATE_DIAGRAM"));

	public XCHSUvmRootEndOfElaborationPhase(XVlogCHSValueHolderFactory factory, XNamedElement element,
			IELParamValue active, XInstValueHolder instHolder, boolean isTopLevelTask) {
		super(factory, element, active, instHolder, isTopLevelTask);
	}

	@Override
	public IELParamValue invokeOn(IHidOperator callerOperator, IHidEvaluator callerEvaluator,
			Map<String, HidEvalCenter.MethodCallStatement.ArgumentInfo> arguments) {
		// The call itself produces no value. All the work is done in onEvaluate.
		return null;
	}

	@Override
	public void onEvaluate(IHidEvaluator hidEvaluator) {

		try {
			// In this mode the XModel is never touched. collectNumbers runs instead, and the
			// finally block still ends the simulation.
			if (useSvImplementation) {
				collectNumbers();
				return;
			}
			XModel model = ((XVlogCHSValueHolderFactory) factory2).getXModel();
			// A missing model is reported as fatal through the factory. The return still passes
			// through finally, so dollar_finish is called anyway.
			if (model == null) {
				((XVlogCHSValueHolderFactory) factory2).reportFatal("Unexpected null model!");
				return;
			}
			// A false result is only logged. The method does not stop here, and the simulation
			// still finishes.
			if (!model.setBuildPhaseEnabled(false)) {
				DVTLogger.INSTANCE.logError("Internal Simulator error received from XModel.build!");
			}
		} finally {
			// Putting this in finally means every path ends the run: the SV mode, a null model, a
			// failed build and a thrown exception.
			factory2.getFactory().getGuardian(false).dollar_finish(true);
		}
	}

	/**
	 * Looks up the package dvt_chs_pkg in the project, then the class found by the prefix
	 * dvt_chs_phase, creates an instance of it and calls run. If the package or the class is
	 * missing, it does nothing.
	 */
	private void collectNumbers() {
		RfProject dvtProject = (RfProject) factory2.getContext().getProject();

		Set<Class<? extends IRfNamedElement>> targetPackage = new HashSet<>();
		targetPackage.add(RfPackage.class);
		IRfNamedElement rfElement = dvtProject.getMember("dvt_chs_pkg", targetPackage, null, true, false, false, false,
				false);

		if (rfElement instanceof RfPackage) {
			RfPackage pkg = (RfPackage) rfElement;
			RfClass grabber = pkg.getClassWithPrefix("dvt_chs_phase", 1, 1);
			if (grabber != null) {
				// The object is created without an initial value, in the same instance holder as
				// this method.
				XValueHolder grabberVh = (XValueHolder) getFactory().createValueFor(
						XNamedElement.fromEvaluator(grabber, this, true,
								factory2.getFactory().getGuardian(false).isLinterStaticAnalysisMode()),
						(IELParamValue) null, getInstanceHolder());
				// The new holder is marked non-null before run is called on it.
				grabberVh.setNullFlag(false);
				((XVlogCHSValueHolderFactory) factory2).callMethod(grabberVh, "run", null);
			}
		}
	}
}
