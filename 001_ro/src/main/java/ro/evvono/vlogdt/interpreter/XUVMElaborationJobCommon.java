/*
 * Runs a background job that elaborates a UVM test in the Verilog interpreter. run checks the
 * setup, deep-cleans the shared builder and lets a subclass start elaboration, then, unless
 * elaboration is disabled, calls runElaboration. runElaboration resolves the history item to an
 * RfClass, confirms it is a test, and launches a debug, diagram or interpreter action chosen by
 * the setup's modes. The simulator later calls back through the handler built by
 * createBuildPhaseHandler, and that callback stops or finishes the starter depending on whether a
 * model with a root component was built. Cancelling terminates the debug target held by the
 * interpreter start action.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTView;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.vlogdt.interpreter.factory.chs.XModel;
import ro.evvono.vlogdt.interpreter.factory.chs.XVlogCHSValueHolderFactory;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.view.XVlogUVMElaborationStarter;
import ro.evvono.vlogdt.interpreter.view.XXVMBuilder;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItem;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmBase;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmFactory;

/**
 * Subclasses supply the starter hook, the start of elaboration and the contributor check;
 * configureSim casts this to XUVMElaborationJob, so a concrete subclass must be that type or the
 * callback fails with ClassCastException.
 */
public abstract class XUVMElaborationJobCommon extends Job {

	/**
	 * Set only in the interpreter-start branch of runElaboration, so it stays null in debug and
	 * diagram modes; canceling reads it to reach the debug target.
	 */
	protected IntrpStartAction startAction;

	public IntrpStartAction getStartAction() {
		return startAction;
	}

	protected final XUVMElaborationSetup setup;
	protected final XVlogUVMElaborationStarter starter;

	/**
	 * setStarter receives the Verilog starter from the registry before the starter field is
	 * assigned, so an override must not read this.starter.
	 */
	protected XUVMElaborationJobCommon(XUVMElaborationSetup setup, XVlogUVMElaborationStarter starter) {
		super("UVM Runtime Elaboration");
		this.setup = setup;
		this.setStarter(XUVMElaborationStarters.findStarter(LanguageKind.VLOG));
		this.starter = starter;
	}

	protected abstract void setStarter(IXUVMElaborationStarter starter);

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IProject project = null;
		try {
			// A null setup throws, but the finally block still runs and removes a null key from
			// the job map.
			if (setup == null) {
				throw new IllegalArgumentException("UVM Elaboration set up is null");
			}

			project = setup.getProject();

			HistoryItem found = setup.getHistory();

			// A missing history item means no test was found: the error is shown through the
			// starter and the job ends cancelled before any builder state is touched.
			if (found == null) {
				starter.reportError(String.format("Could not find test class with name %s!", setup.getTestName()));
				return Status.CANCEL_STATUS;
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// The shared builder is cleared before the subclass starts, so a new elaboration
			// begins from an empty builder.
			XXVMBuilder.INSTANCE.deepClean();

			startElaboration(project, found);

			if (!setup.isElaborationDisabled()) {
				// Only a CANCEL result stops the starter here; on OK, the starter is stopped or
				// finished later from configureSim once the simulator reports back.
				if (runElaboration(monitor) == Status.CANCEL_STATUS) {
					stopStarter();
				}
			}
			// run returns OK even when runElaboration was cancelled, since that case is handled by
			// stopping the starter.
			return Status.OK_STATUS;
		} finally {

			// Runs on every exit path, including exceptions, so the project no longer maps to this
			// job once run ends.
			XVlogUVMElaborationStarter.jobsByProject.remove(project);
		}
	}

	protected abstract void startElaboration(IProject project, HistoryItem found);

	@Override
	protected void canceling() {
		super.canceling();
		// The action exists only after the interpreter branch of runElaboration, so cancelling
		// before or outside that branch only does the base Job cancellation.
		if (startAction != null) {
			IntrpDebugTarget intrpDebugTarget = startAction.getDebugTarget();
			if (intrpDebugTarget != null) {
				intrpDebugTarget.terminate();
			}
		}
	}

	private IStatus runElaboration(IProgressMonitor monitor) {

		if (setup == null) {
			throw new IllegalArgumentException("UVM Elaboration set up is null");
		}

		// Every CANCEL return below leads run to call stopStarter.
		if (!hasContributor()) {
			DVTLogger.INSTANCE
					.logError("Unable to locate contributor for interpreted view in platform plugin");
			return Status.CANCEL_STATUS;
		}

		HistoryItem setupHistoryItem = setup.getHistory();

		// Only a VHHistoryItem whose language is VLOG carries the object path used below; any
		// other item cancels without logging.
		if (!(setupHistoryItem instanceof VHHistoryItem)
				|| setupHistoryItem.getLanguage() != LanguageKind.VLOG) {
			return Status.CANCEL_STATUS;
		}

		RfElementPath rfClassElementPath = ((VHHistoryItem) setupHistoryItem)
				.getObjectQName();
		if (rfClassElementPath == null) {
			DVTLogger.INSTANCE.logDebug("[UVM RE]: Test classpath is null!");
			return Status.CANCEL_STATUS;
		}

		IProject rfClassProject = setupHistoryItem.getProject();
		IRfNamedElement element = rfClassElementPath.toNamedElement(rfClassProject);
		if (!(element instanceof RfClass)) {
			DVTLogger.INSTANCE
					.logDebug("[UVM RE]: Test class " + rfClassElementPath + " named element not found!");
			return Status.CANCEL_STATUS;
		}
		RfClass rfClass = (RfClass) element;

		// Wraps the class in a component with no parent so the factory can classify it; anything
		// not classified as TEST is rejected.
		RfXvmComponent test = new RfXvmComponent(null, rfClass, null, false);
		boolean validTest = RfXvmBase.Type.TEST.equals(RfXvmFactory.getObjectType(test));

		if (!validTest) {
			DVTLogger.INSTANCE
					.logDebug("[UVM RE]: Test class " + rfClassElementPath
							+ " is not a xvm test!");
			return Status.CANCEL_STATUS;
		}

		if (test.getRfClass() == null) {
			DVTLogger.INSTANCE
					.logDebug("[UVM RE]: Test class " + rfClassElementPath
							+ " object not found!");
			return Status.CANCEL_STATUS;
		}

		IXRunBuildPhaseHandler simHandler = createBuildPhaseHandler();
		List vlogBinaryArgs = setup.getPlusArgs();
		// With elaboration mode off, the debug action runs; with elaboration mode on but
		// interpreter start off, the diagram action runs; with both on, the start action is kept
		// in startAction and breadcrumbs are updated before it runs.
		if (!setup.isElaborationMode()) {
			XSimDebugAction debugAction = new XSimDebugAction(test, simHandler,
					XVlogContributorUtils.getVlogProject(rfClassProject), vlogBinaryArgs, monitor, false,
					starter.isHeadless());
			debugAction.run();
		} else if (!setup.isInterpreterStart()) {
			XShowUVMDiagramAction action = new XShowUVMDiagramAction(test, simHandler,
					XVlogContributorUtils.getVlogProject(rfClassProject), vlogBinaryArgs, starter.isHeadless(),
					monitor);
			action.run();
		} else {
			startAction = new IntrpStartAction(test, simHandler, XVlogContributorUtils.getVlogProject(rfClassProject),
					vlogBinaryArgs, starter.isHeadless(), monitor);
			starter.updateBreadcrumbs(true);
			startAction.run();
		}

		return Status.OK_STATUS;
	}

	private void stopStarter() {
		starter.stopElaboration(setup);
	}

	private void finishStarter() {
		starter.startElaboration(setup);
	}

	protected abstract boolean hasContributor();

	/**
	 * Builds the callback the simulator uses. isEnabled() answers false, and isCustomDialog() tells
	 * whether the setup runs in debug mode.
	 */
	private IXRunBuildPhaseHandler createBuildPhaseHandler() {

		return new IXRunBuildPhaseHandler() {
			@Override
			public boolean isEnabled() {
				return false;
			}

			@Override
			public String getPhaseName() {
				return setup.getTestName();
			}

			@Override
			public XUVMElaborationSetup getElaborationSetup() {
				return setup;
			}

			@Override
			public void configureSim(IXSim vlogSim) {

				// The job removes itself first, then checks whether the starter still lists it;
				// when contained is true, the failure paths in runSim skip stopStarter.
				starter.removeJob((XUVMElaborationJob) XUVMElaborationJobCommon.this);
				boolean contained = starter.containsJob((XUVMElaborationJob) XUVMElaborationJobCommon.this);
				runSim(vlogSim, contained);
			}

			private void runSim(IXSim vlogSim, boolean contained) {

				XUVMElaborationSetup setup = getElaborationSetup();
				// Four failures are checked in order: not an XSimVlog, contributor not the CHS
				// factory, no model, no root component. Each stops the starter unless contained
				// and, in debug mode, saves the model with a null timestamp for the first two and
				// the factory timestamp for the last two.
				if (!(vlogSim instanceof XSimVlog)) {
					if (!contained) {
						stopStarter();
					}
					if (isCustomDialog()) {
						starter.saveModel(setup, null, getLastStatement(vlogSim));
					}
					return;
				}

				XVlog xVlog = (XVlog) vlogSim;
				XValueHolderFactory valueHolderFactory = xVlog.getValueHolderFactory();
				if (!(valueHolderFactory.getContributor() instanceof XVlogCHSValueHolderFactory)) {
					if (!contained) {
						stopStarter();
					}
					if (isCustomDialog()) {
						starter.saveModel(setup, null, getLastStatement(xVlog));
					}
					return;
				}

				XVlogCHSValueHolderFactory vlogValueHolder = (XVlogCHSValueHolderFactory) valueHolderFactory
						.getContributor();
				XModel model = (XModel) vlogValueHolder.getModel();
				if (model == null) {
					if (!contained) {
						stopStarter();
					}
					if (isCustomDialog()) {
						starter.saveModel(setup, vlogValueHolder.getTimestamp(), getLastStatement(xVlog));
					}
					return;
				}

				if (model.getRootComponent() == null) {
					if (!contained) {
						stopStarter();
					}
					if (isCustomDialog()) {
						starter.saveModel(setup, vlogValueHolder.getTimestamp(), getLastStatement(xVlog));
					}
					return;
				}

				// Success path: the starter is finished, and in debug mode the model is saved with
				// no last statement only when validateSetup answers CANCEL_STATUS.
				finishStarter();
				if (isCustomDialog()) {
					IStatus status = starter.validateSetup(setup);
					if (status.equals(Status.CANCEL_STATUS)) {
						starter.saveModel(setup, vlogValueHolder.getTimestamp(), null);
					}
				}
			}

			@Override
			public boolean isCustomDialog() {
				return setup.isDebugMode();
			}

			private LastExecutedStatementInfo getLastStatement(IXSim sim) {

				// A last executed statement exists only for an XSimVlogCHS with a debug target;
				// otherwise null is passed to saveModel.
				if (!(sim instanceof XSimVlogCHS)) {
					return null;
				}

				XSimVlogCHS simVlog = (XSimVlogCHS) sim;
				IntrpDebugTarget debugTarget = simVlog.debugTarget;
				if (debugTarget == null) {
					return null;
				}
				return debugTarget.getLastExecutedStatement();
			}
		};
	}

	protected void updateViews(List<IDVTView> idvtViews, IProject project, HistoryItem found) {
		// All views share one container built from a copy of the history item.
		ViewDataContainer viewDataContainer = new ViewDataContainer(project, found.copy(true, false));

		for (IDVTView idvtView : idvtViews) {
			// Each view is cleaned, given the container, then notified of PRE_INTERPRETER_MODE in
			// that order; an exception from one view is logged and the loop goes on to the next.
			try {
				idvtView.onCleanBuild();
				idvtView.setDataContainer(viewDataContainer);
				idvtView.onBuildEvent(BuildEvents.PRE_INTERPRETER_MODE);
			} catch (Exception e) {
				DVTLogger.INSTANCE
						.logError("Following error encountered while updating with PRE_INTERPRETER_MODE event the view "
								+ idvtView.getViewId());
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
}
