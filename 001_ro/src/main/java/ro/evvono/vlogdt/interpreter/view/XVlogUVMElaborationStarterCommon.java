package ro.evvono.vlogdt.interpreter.view;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.ui.IEditorPart;
import org.w3c.dom.Document;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.DVTXRunBuildPhaseUtils;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.XUVMElaborationSetup;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.interpreter.dpi.types.IXDPITypePackerManager;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.IBuildEventManagerListener;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.interpreter.XUVMElaborationJob;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICEngine;
import ro.evvono.vlogdt.interpreter.factory.dpi.XVlogDPICTypePackerManager;
import ro.evvono.vlogdt.interpreter.utils.IXSerializedModelUtils;
import ro.evvono.vlogdt.interpreter.utils.XVlogContributorUtils;
import ro.evvono.vlogdt.interpreter.views.verification.hierarchy.XXVMComponent;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.views.VHHistoryItemUVMElabStatus;

/**
 * Implements IXUVMElaborationStarter functions
 *
 */
public abstract class XVlogUVMElaborationStarterCommon implements IXUVMElaborationStarter {

	private static final String ovmTestBaseClass = "ovm_test";
	private static final String uvmTestBaseClass = "uvm_test";

	/**
	 * Holds every elaboration job scheduled by finishElaboration. The deque is concurrent because
	 * jobs are added, removed and iterated from different threads (UI actions, job callbacks,
	 * terminateAll) without external locking. The ArrayList only seeds it and is empty.
	 */
	private final Queue<XUVMElaborationJob> jobQueue = new ConcurrentLinkedDeque<>(new ArrayList<>(1));

	private boolean headless;

	/**
	 * Most recently scheduled job. It is overwritten on each finishElaboration call and never
	 * cleared, so it may refer to a job that has already finished or been cancelled.
	 */
	private XUVMElaborationJob lastJob;
	/**
	 * Helper map to find job by project
	 */
	public static final Map<IProject, Job> jobsByProject = new HashMap<>();

	/**
	 * In headless mode no view, breadcrumb or log viewer is touched, and createSetupForRun accepts
	 * a missing test name.
	 */
	protected XVlogUVMElaborationStarterCommon(boolean headless) {
		super();
		this.headless = headless;
	}

	@Override
	public XUVMElaborationSetup createSetup(String[] args, IProject project, String runBsubCommand,
			boolean runAsJenkins, boolean purgeOldModels, boolean usesPrecompilation, boolean markMacroLastLine) {

		// A null or empty array yields null without reporting an error, unlike a missing test name
		// below.
		if (args == null || args.length == 0) {
			// can not start without arguments
			return null;
		}

		// Arrays.asList is a fixed-size view backed by args, so later code must not add to or
		// remove from argList.
		List<String> argList = Arrays.asList(args);

		String testName = IXUVMElaborationStarter.extractOptionValue(argList,(Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME")),false);
		// Either +UVM_TESTNAME or +OVM_TESTNAME must be present. Without one there is no test to
		// elaborate.
		if (testName == null) {
			reportError("Must provide test name!");
			return null;
		}

		// The caller's flags are passed through unchanged, in contrast with createSetupForRun,
		// which forces its own values.
		return createSetupForTest(project, runBsubCommand, runAsJenkins, purgeOldModels, usesPrecompilation,
				markMacroLastLine, testName, argList);
	}

	@Override
	public XUVMElaborationSetup createSetupForRun(String[] args, IProject project, String runBsubCommand,
			boolean runAsJenkins, boolean purgeOldModels, boolean usesPrecompilation, boolean markMacroLastLine) {

		if (args == null || args.length == 0) {
			return null;
		}

		List<String> argList = Arrays.asList(args);

		String testName = IXUVMElaborationStarter.extractOptionValue(argList, (Arrays.asList("+UVM_TESTNAME", "+OVM_TESTNAME")) , false);
		// Headless runs may proceed with a null test name. The history item lookup and the setup
		// then receive null.
		if (testName == null && !headless) {
			reportError("Must provide test name!");
			return null;
		}

		String verbosity = IXUVMElaborationStarter.extractOptionValue(argList, (Arrays.asList("+UVM_VERBOSITY=", "+OVM_VERBOSITY=")) , false);
		String seed = IXUVMElaborationStarter.extractOptionValue(argList, (Arrays.asList("+SEED=")),false);
		// This is a presence flag: any non-null result only switches on the builtin DPI-C below.
		String builtinDPI = IXUVMElaborationStarter.extractOptionValue(argList,(Arrays.asList("+dvtx_native_jimpl_uvm")) , false);
		String additionalArgs = IXUVMElaborationStarter.extractOptionValue(argList,  (Arrays.asList("+ARGS=")),false);

		// The Jenkins mode and model purging are forced on, and the bsub command is replaced by
		// the project name, regardless of the parameters.
		return new XUVMElaborationSetup()
				.setRunAsJenkins(true)
				.setPurgeOldModels(true)
				.setTestName(testName)
				.setProject(project)
				.addPlusArgs(argList)
				.setRunBsubCommand(project.getName())
				.setUsesPrecompilation(usesPrecompilation)
				.setHistory(XVlogContributorUtils.findTestClassHistoryItem(project, testName))
				.addFirstView()
				.addSecondView()
				.addFourthView()
				.addThirdView()
				.setVerbosity(verbosity == null ? "" : verbosity)
				.setSeed(seed == null ? "" : seed)
				.setBuiltinDPIC(builtinDPI != null)
				.setAdditionalArgs((additionalArgs == null || additionalArgs.startsWith("+ARGS=")) ? "" : additionalArgs);
	}

	protected XUVMElaborationSetup createSetupForTest(IProject project, String runBsubCommand, boolean runAsJenkins,
			boolean purgeOldModels, boolean usesPrecompilation, boolean markMacroLastLine, String testName,
			List<String> argList) {

		return new XUVMElaborationSetup()
				.setRunAsJenkins(runAsJenkins)
				.setPurgeOldModels(purgeOldModels)
				.setTestName(testName)
				.addPlusArgs(argList)
				.setProject(project)
				.setRunBsubCommand(runBsubCommand)
				.setUsesPrecompilation(usesPrecompilation)
				.setMarkMacroLastLine(markMacroLastLine)
				.setHistory(XVlogContributorUtils.findTestClassHistoryItem(project, testName))
				.addFirstView()
				.addSecondView()
				.addThirdView()
				.addFourthView();
	}

	/**
	 * Sets the runtime settings on simulation and it starts the UVM
	 * Elaboration
	 *
	 * @param testProject project where the test is located
	 * @param runtimeSettings test name, component hierarchy, factory overrides,
	 *        etc
	 */
	@Override
	public IStatus applyRuntimeSettings(IProject testProject, UVMRuntimeSettings runtimeSettings) {

		// The other steps need a project to resolve the test class and to locate the models
		// folder. runtimeSettings itself is not null-checked.
		if (testProject == null) {
			return Status.CANCEL_STATUS;
		}

		List<String> argList = new ArrayList<String>();

		// The test-name argument is added only when the selected class derives from uvm_test or
		// ovm_test. Otherwise no test argument is emitted, even though the name is still stored in
		// the setup.
		if (runtimeSettings.getName() != null) {
			// Add test name arg only if a test was selected/edited in the dialog
			HistoryItem hi = runtimeSettings.getHistoryItem();
			if (hi != null) {
				RfElementPath objectQName = hi.getObjectQName();
				if (objectQName != null) {
					IRfNamedElement namedElement = objectQName.toNamedElement(testProject);
					if (namedElement instanceof IRfClassElement) {
						// uvm_test is checked first, so a class that matches both bases receives
						// +UVM_TESTNAME.
						if (((IRfClassElement) namedElement).isChildOf(uvmTestBaseClass, false)) {
							argList.add("+UVM_TESTNAME=" + runtimeSettings.getName());
						} else if (((IRfClassElement) namedElement).isChildOf(ovmTestBaseClass, false)) {
							argList.add("+OVM_TESTNAME=" + runtimeSettings.getName());
						}
					}
				}
			}
		}

		
		if(runtimeSettings.getVerbosity()!=null) {
			argList.add("+UVM_VERBOSITY="+runtimeSettings.getVerbosity());
		}
		if(runtimeSettings.getSeed()!=null) {
			argList.add("+SEED="+runtimeSettings.getSeed());
		}
		if(runtimeSettings.isUseBuiltinDpic()) {
			argList.add("+dvtx_native_jimpl_uvm");
		}
		// Additional arguments go in as a single list entry, without being split.
		if(runtimeSettings.getAddArguments()!=null) {
			argList.add(runtimeSettings.getAddArguments());
		}
		
		XUVMElaborationSetup setup = createSetupFromSettings(testProject, runtimeSettings, argList);

		Queue<ILaunch> launches = DVTRunLaunchCache.getInstance().getLaunches();

		// When a launch is cached, the elaboration is handed to the first launch, which is left in
		// the queue. Otherwise it runs locally as a job.
		if (launches != null && !launches.isEmpty()) {
			startLaunch(setup, launches.peek());
		} else {
			finishElaboration(setup);
		}

		return Status.OK_STATUS;
	}

	/**
	 * Like createSetupForRun, this forces Jenkins mode, purging and precompilation on, and uses
	 * the project name as the bsub command.
	 */
	protected XUVMElaborationSetup createSetupFromSettings(IProject project, UVMRuntimeSettings runtimeSettings,
			List<String> argList) {

		return new XUVMElaborationSetup()
				.setRunAsJenkins(true)
				.setPurgeOldModels(true)
				.setTestName(runtimeSettings.getName())
				.setProject(project)
				.addPlusArgs(argList)
				.setRunBsubCommand(project.getName())
				.setUsesPrecompilation(true)
				.setHistory(XVlogContributorUtils.findTestClassHistoryItem(project, runtimeSettings.getName()))
				.addFirstView()
				.addSecondView()
				.addFourthView()
				.addThirdView()
				.setVerbosity(runtimeSettings.getVerbosity())
				.setSeed(runtimeSettings.getSeed())
				.setBuiltinDPIC(runtimeSettings.isUseBuiltinDpic())
				.setAdditionalArgs(runtimeSettings.getAddArguments());
	}

	protected abstract void reportError(String message);
	protected abstract void startLaunch(XUVMElaborationSetup setup, ILaunch launch);

	/**
	 * Removes the job from queue
	 *
	 * @param job the job to be canceled
	 */
	public void removeJob(XUVMElaborationJob job) {
		// Removing a job that is not queued is a no-op. Any exception is swallowed, so callers
		// never fail here.
		try {
			jobQueue.remove(job);
		} catch (Exception e) {
			// suppress exception
		}

	}

	/**
	 * @param job job to be compared with the queued jobs
	 * @return <code>true</code> if the jobQueue contains a job other than the
	 *         one specified in arguments
	 */
	public boolean containsJob(XUVMElaborationJob job) {
		// This returns true as soon as any queued job is not the same instance as job, by identity
		// rather than equals. It returns false for an empty queue or a queue holding only job.
		boolean result=false;
		for (XUVMElaborationJob j:jobQueue) {
			if (j != job) {
				result=true;
				break;
			}
		}

		return result;
	}

	/**
	 * Cancel all the jobs
	 */
	public void terminateAll() {
		// Launches are terminated before the queued jobs are cancelled. Failures are logged, and
		// the finally block still empties both the queue and the launch cache, which lets a new
		// elaboration start.
		try {
			Queue<ILaunch> launches = DVTRunLaunchCache.getInstance().getLaunches();
			if (launches != null && !launches.isEmpty()) {
				for (ILaunch launch : launches) {
					launch.terminate();
				}
			}
			for (XUVMElaborationJob job : jobQueue) {
				job.cancel();
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// we will have to remove the jobs from the queue and mark that elaboration can be started again for
			// this project
			jobQueue.clear();
			DVTRunLaunchCache.getInstance().clearLaunches();
		}
	}

	/**
	 * @return the jobQueue
	 */
	public Queue<XUVMElaborationJob> getJobQueue() {
		return jobQueue;
	}

	@Override
	public void stopElaboration(XUVMElaborationSetup setup){
		if(setup==null) {
			return;
		}

		List<IXContributor> contributors = setup.contributors;

		if (contributors != null && !contributors.isEmpty()) {

			// In headless mode no view exists to refresh.
			if (!isHeadless()) {
				contributors.forEach((contributor) -> contributor.refreshView());
			}
		}
	}

	@Override
	public void startElaboration(XUVMElaborationSetup setup) {

		// Unlike stopElaboration, a null setup is rejected here with an exception.
		if(setup==null) {
			throw new IllegalArgumentException("UVM Elaboration set up is null");
		}
		List<IXContributor> contributors = setup.contributors;

		if (contributors == null || contributors.isEmpty()) {
			return;
		}

		if (!isHeadless()) {
			// Null contributors are skipped. In headless mode nothing is activated.
			contributors.forEach((contributor) -> {
				if (contributor == null) {
					return;
				}

				contributor.activate();
			});
			// false marks that no model elaboration is in progress, so each breadcrumb is
			// reactivated and reconfigured.
			updateBreadcrumbs(false);
			resetLogViewer(setup.getProject());
		}

	}

	private void resetLogViewer(IProject project) {
		if (headless) {
			return;
		}
		LogViewerContributorUtils.get().reset(project);
	}

	/**
	 * Helper function to update breadcrumbs
	 *
	 * @param modelElaboration <code>true></code> if model will be elaborated
	 */
	public void updateBreadcrumbs(boolean modelElaboration) {
		if (headless) {
			return;
		}
		//Disable/Enable the bread crumb preference store before the xml is loaded
		VHBreadcrumbViewer.setDebugActive(modelElaboration);

		// The preference store is switched before any editor is visited, so every breadcrumb is
		// reconfigured under the new mode.
		for (IEditorPart editorPart : Utils.getEmptyEditorParts()) {
			if (editorPart instanceof IDVTBreadcrumbHost) {
				IDVTBreadcrumbHost p = (IDVTBreadcrumbHost) editorPart;

				Object breadcrumbViewer = p.getViewer(VHBreadcrumbViewer.class);

				if (breadcrumbViewer instanceof VHBreadcrumbViewer) {
					VHBreadcrumbViewer breadcrumbs = (VHBreadcrumbViewer) breadcrumbViewer;

					// Unbind menu so it's no longer
					// visible
					breadcrumbs.changeReadOnlyState();

					if (!modelElaboration) {
						// Because modelElaboration is false here, this always activates the
						// breadcrumb.
						breadcrumbs.setModelReady(!modelElaboration);
						p.configureViewer(VHBreadcrumbViewer.class, null);
					}
				}

			}
		}
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	/**
	 * Look for dvt_uvm_elaboration_models folder and create it if it doesn't exist
	 *
	 * @param descriptor
	 *
	 * @return location of the model
	 */
	protected String getModelFilePath(XUVMElaborationSetup descriptor) {
		IProject project = descriptor.getProject();

		// Errors are reported on the project's console. Headless mode is passed through to the
		// registry.
		XConsole console = XConsoleRegistry.getConsole(project, false, isHeadless());

		String testName = descriptor.getTestName();

		String modelPath = null;
		IFolder modelsFolder = project.getFolder("dvt_uvm_elaboration_models");

		// Returns null on failure. Callers treat null as cancel.
		if (modelsFolder == null) {
			console.write(DVTStringUtil.concat(System.lineSeparator(),
					"*** Error: Unable to locate dvt_uvm_elaboration_models \n\u2007\n"));
			return modelPath;
		}

		if (!modelsFolder.exists()) {

			try {
				modelsFolder.create(true, true, new NullProgressMonitor());
			} catch (CoreException e) {
				console.write(DVTStringUtil.concat(System.lineSeparator(),
						"*** Error: Unable to create folder to serialize models \n\u2007\n"));
				return modelPath;
			}
		}

		// The file name is the test name, so repeated runs of the same test overwrite one file. A
		// null test name produces "null.xml".
		modelPath = String.format("%s/%s.xml", modelsFolder.getLocation().toOSString(), testName);

		return modelPath;
	}

	/**
	 * Will output the model xml; a reduced xml containing only the test root
	 * is written when no data is given
	 *
	 * @param sb the string builder to write to
	 * @param descriptor the setup on which the uvm elaboration was performed
	 * @param timestamp timestamp of the build phase
	 * @param data serialized content of each view, or null for the reduced xml
	 * @param lesInfo
	 */
	protected void appendModelXml(StringBuilder sb, XUVMElaborationSetup descriptor, String timestamp,
			Map<String, String> data, LastExecutedStatementInfo lesInfo) {
		// A null data argument selects the reduced xml, which is always written with status
		// FAILED. With data, the status is SUCCESS.
		boolean provideReducedXml = data == null;

		IProject project = descriptor.getProject();
		XXVMBuilder.appendToSBUtils(sb, "<?xml version='1.0' encoding='UTF-8'?>");
		XXVMBuilder.appendToSBUtils(sb,"\n", "<", "uvm-elaboration-model", " ", "version", "=", "'", "3", "'", " ",
				"project-name", "=", "'", project.getName(), "'", " ", "test-name", "=", "'", descriptor.getTestName(), "'", " ",
				"timestamp", "=", "'", timestamp, "'", ">");
		String verbosity = descriptor.getVerbosity();
		// Empty settings are written as the defaults UVM_MEDIUM and seed 1.
		if(verbosity==null || verbosity.isEmpty()){
			verbosity="UVM_MEDIUM";
		}
		String seed = descriptor.getSeed();
		if(seed==null || seed.isEmpty()) {
			seed="1";
		}
		String builtinDPIc = Boolean.toString(descriptor.isBuiltinDPIC());
		//escape the additional arguments for XML
		String additionalArgs = XXVMBuilder.escapeForXML(descriptor.getAdditionalArgs());
		
		XXVMBuilder.appendToSBUtils(sb,"\n", "<", "runtime-settings", " ", "verbosity", "=", "'", verbosity, "'", " ", "seed", "=", "'", seed,
				"'", " ", "builtin-dpic", "=", "'", builtinDPIc, "'", " ","additional-args", "=","'", additionalArgs, "'", " ", "/", ">");

		String statusStr = provideReducedXml ? VHHistoryItemUVMElabStatus.FAILED.toString() : VHHistoryItemUVMElabStatus.SUCCESS.toString();

		// The last executed statement is recorded only for a failed reduced model, nested inside
		// the status element.
		if (provideReducedXml && lesInfo != null) {
			XXVMBuilder.appendToSBUtils(sb,"\n", "<", "uvm-elaboration-status", " ", "status", "=", "'", statusStr, "'", ">",
					"\n", "\t", "<", "xvm-last-executed-statement", " ", "path", "=", "'", lesInfo.getPath(), "'", " ",
					"line", "=", "'", lesInfo.getLine(), "'", "/", ">", "\n", "<", "/", "uvm-elaboration-status", ">");
		} else {
			XXVMBuilder.appendToSBUtils(sb,"\n", "<", "uvm-elaboration-status", " ", "status", "=", "'", statusStr, "'", "/", ">");
		}

		if (provideReducedXml) {
			// The reduced hierarchy holds only the test root, named uvm_test_top. Its type and
			// source are taken from the test class when it can be resolved, and are otherwise left
			// empty.
			final String rootComponentName = "uvm_test_top";
			final String rootComponentFullName = "uvm_test_top";
			String rootType;
			String rootSVType;
			String declarationClass;
			// This relies on the test history item and its object path being non-null. saveModel
			// checks both before calling.
			IRfNamedElement testClassNamedElement = descriptor.getHistory().getObjectQName().toNamedElement(project);
			if (testClassNamedElement == null) {
				rootType = "";
				rootSVType = "";
				declarationClass = "";
			} else {
				rootType = testClassNamedElement.getName();
				rootSVType = testClassNamedElement.getName();
				GoToInfo sourceOf = GoToInfo.sourceOf(testClassNamedElement);
				declarationClass = IXSerializedModelUtils.formatGoToInfoOrNA(sourceOf);
			}
			String namedElementClass = descriptor.getHistory().getObjectQName().toString();
			
			XXVMBuilder.appendToSBUtils(sb, "\n", "\t", "<", "component-hierarchy", ">", "\n", "\t", "\t", "<",
					"xvm-component", " ", "name", "=", "'", rootComponentName, "'", " ", "full-name", "=", "'",
					rootComponentFullName, "'", " ", "type", "=", "'", rootType, "'", " ", "sv-type", "=", "'",
					rootSVType, "'", " ", "declaration-class", "=", "'", XXVMBuilder.escapeForXML(declarationClass),
					"'", " ", "named-element-class", "=", "'", XXVMBuilder.escapeForXML(namedElementClass), "'", "/",
					">", "\n", "\t", "<", "/", "component-hierarchy", ">");
		} else {
			// View contents are appended in the fixed order of getVerificationViewNames. A missing
			// entry would append the text "null", which validateSetup rules out beforehand.
			List<String> viewsIds = getVerificationViewNames();
			if (data != null) {
				for (String viewId : viewsIds) {
					String vhViewContent = data.get(viewId);
					sb.append(vhViewContent);
				}
			}
		}

		XXVMBuilder.appendToSBUtils(sb,"\n", "<", "/", "uvm-elaboration-model", ">", "\n");
	}

	/**
	 * Saves a reduced xml with status failed, containing the test name,
	 * timestamp, verbosity, seed, status and the last executed statement.
	 *
	 * @param descriptor The setup on which the uvm elaboration was performed
	 * @param timestamp Build phase timestamp
	 * @param lesInfo Last executed statement information in the UVM run that crashed
	 * @return OK status if succeeded, Cancel if the model path is not available, null if the test location is unknown
	 */
	public IStatus saveModel(XUVMElaborationSetup descriptor, String timestamp, LastExecutedStatementInfo lesInfo) {

		// A null timestamp is written as an empty attribute, not as "null".
		if (timestamp == null) {
			timestamp = "";
		}

		IProject project = descriptor.getProject();
		XConsole console = XConsoleRegistry.getConsole(project, false, isHeadless());
		HistoryItem libItem = descriptor.getHistory();
		if (libItem == null || libItem.getObjectQName() == null) {
			console.write(
					DVTStringUtil.concat(System.lineSeparator(), "*** Error: Unable to find the test location internally \n\u2007\n"));
			// Null, unlike the CANCEL returned for a missing path, signals that the test class
			// location is unknown.
			return null;
		}

		String modelPath = getModelFilePath(descriptor);

		if (modelPath == null) {
			return Status.CANCEL_STATUS;
		}

		console.write("\nSaving model preferences into " + modelPath + "\n");

		StringBuilder sb = new StringBuilder();
		// provide the reduced XML
		appendModelXml(sb, descriptor, timestamp, null, lesInfo);

		// Write failures are only reported on the console, so OK is still returned after a failed
		// write.
		writeModelFile(project, console, modelPath, sb);

		return Status.OK_STATUS;
	}

	/**
	 * Write xvm model file
	 * helper function
	 *
	 * @param project project to write model file
	 * @param console console to write errors to
	 * @param modelPath
	 * @param uvmElabModelXml
	 */
	private void writeModelFile(IProject project, XConsole console, String modelPath, StringBuilder uvmElabModelXml) {
		try {
			File outputFile = Paths.get(modelPath).toFile();
			// A read-only model file from an earlier run is made writable for all users before it
			// is overwritten. Failure is only logged, and the write is still attempted.
			if (outputFile.exists() && !outputFile.canWrite()) {
				if (!outputFile.setWritable(true, false)) {
					DVTLogger.INSTANCE.logError("Unable to set write permission to "+modelPath);
				}
			}
		} catch (Exception err) {
			DVTLogger.INSTANCE.logError(err);
		}
		try (// auto-close
				Writer fw = new BufferedWriter(new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(modelPath))))) {
			fw.write(uvmElabModelXml.toString());
		} catch (IOException e1) {
			console.write(DVTStringUtil.concat("\n*** Error: Saving model failed: ", e1, "\u2007\n"));

		}

		try {
			// Refreshes the workspace so the new or changed file becomes visible to resource
			// listeners.
			project.getFolder("dvt_uvm_elaboration_models").refreshLocal(IResource.DEPTH_ONE,
					new NullProgressMonitor());
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Contributor method for serializing the information gathered from different
	 * views into a pre defined xml format
	 *
	 * @param descriptor
	 *
	 * @return OK status if succeeded&Cancel otherwise
	 */
	@Override
	public IStatus validateSetup(XUVMElaborationSetup descriptor) {

		List<IXContributor> contributors = descriptor.contributors;

		if (contributors == null || contributors.isEmpty()) {
			return Status.CANCEL_STATUS;
		}
		IProject project = descriptor.getProject();
		IXXVMComponent root = XXVMBuilder.INSTANCE.getXVMRootComponent();
		if (root == null) {
			return Status.CANCEL_STATUS;
		}
		// When the root is the builtin UVM top, its first child is used as the real test root. A
		// top with no children cancels the save.
		if (DVTXRunBuildPhaseUtils.ROOT_NAMES.contains(root.getDisplayName(LanguageKind.VLOG, false))) {
			// we are in the builtin uvm top
			// we should use the actual top
			List<?> allChildren = ((XXVMComponent) root).getAllChildren();
			if (allChildren == null || allChildren.isEmpty()) {
				return Status.CANCEL_STATUS;
			}
			root = (IXXVMComponent) allChildren.get(0);
		}

		// Only class-declared roots can be serialized. Anything else is an error state, not a
		// cancel.
		if (!(root.getDeclaration() instanceof RfClass)) {
			throw new IllegalStateException("Unable to serialize model elaborated");
		}

		XConsole console = XConsoleRegistry.getConsole(project, false, isHeadless());

		String modelPath = getModelFilePath(descriptor);

		if (modelPath == null) {
			return Status.CANCEL_STATUS;
		}

		console.write("\nSaving model into " + modelPath);

		List<Job> jobs = new ArrayList<>();

		// Every contributor job writes into this shared map concurrently, so the map is
		// synchronized. It is read only after all joins.
		final Map<String, String> data = Collections.synchronizedMap(new HashMap<>());
		for (IXContributor contributor : contributors) {

			final Job job = new Job("Job" + contributor.getContributorId()) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					contributor.fillSettings(data, descriptor.getTestName());
					return Status.OK_STATUS;
				}
			};
			job.schedule();
			jobs.add(job);
		}

		// An interrupted join is logged and the wait moves on, so data may be incomplete. The
		// check below then catches missing views.
		for (Job job : jobs) {
			try {
				job.join();
			} catch (InterruptedException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
		if (data == null || data.isEmpty()) {

			console.write(DVTStringUtil.concat("\n*** Error: Saving model failed: empty data\u2007\n"));

			return Status.CANCEL_STATUS;
		}
		List<String> viewsIds = getVerificationViewNames();
		// Every view listed must have contributed, or the save is cancelled, so the model file
		// always contains all four sections.
		for (String viewId : viewsIds) {

			if (!data.containsKey(viewId)) {
				console.write(DVTStringUtil.concat("\n*** Error: Saving model failed: Unable to locate data from ",
						viewId, "\u2007\n"));
				return Status.CANCEL_STATUS;
			}
		}

		IXXVMComponent rootComponent = XXVMBuilder.INSTANCE.getXVMRootComponent();
		String time = "";
		if (rootComponent != null) {
			// The root path is written into the timestamp attribute.
			time = rootComponent.getPath();
		}

		StringBuilder uvmElabModelXml = new StringBuilder();

		// provide the complete XML
		appendModelXml(uvmElabModelXml, descriptor, time, data, null);

		writeModelFile(project, console, modelPath, uvmElabModelXml);

		return Status.OK_STATUS;
	}

	/**
	 * Adds the model to the memory in case the model is the first build-time detailed model that the name in the xml
	 * file matches the uvm test name. The model is added to the memory by calling again the parse method.
	 *
	 * @param p project to validate test name to
	 * @param testName name of the test
	 * @return OK status if a matching model was found, Cancel otherwise
	 */
	@Override
	public IStatus validateTestName(IProject p, String testName) {
		// try to find a models folder from the project
		// and from that, try to find a xml file which contains the detailed
		// model
		List<File> xmlList = findElaborationModels(p, false);
		if (xmlList == null || xmlList.isEmpty()) {
			return Status.CANCEL_STATUS;
		}
		for (File file : xmlList) {

			Document reducedXml;
			try {
				reducedXml = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(file);
			} catch (IOException | XMLStreamException | ParserConfigurationException e) {
				DVTLogger.INSTANCE.logError(e);
				continue;
			}
			String xmlTestName = XVMBuildPhaseXMLParser.INSTANCE.getTestName(reducedXml);
			// Only the first file whose test name matches is loaded. The order comes from
			// findElaborationModels.
			if (xmlTestName != null && xmlTestName.equals(testName)) {

				addModelFile(p, file);
				return Status.OK_STATUS;
			}
		}

		return Status.CANCEL_STATUS;
	}

	/**
	 * @param p
	 *            project whose models are searched
	 * @param classRegisterId
	 * @return null if no matching settings were found
	 */
	@Override
	public UVMRuntimeSettings getRuntimeSettings(IProject p, String classRegisterId) {
		// try to find a models folder from the project
		// and from that, try to find a xml file which contains the detailed
		// model
		List<File> xmlList = findElaborationModels(p, false);
		if (xmlList == null || xmlList.isEmpty()) {
			return null;
		}
		for (File file : xmlList) {

			Document doc;
			try {
				doc = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(file);
			} catch (IOException | XMLStreamException | ParserConfigurationException e) {
				DVTLogger.INSTANCE.logError(e);
				continue;
			}
			String xmlLabef = XVMBuildPhaseXMLParser.INSTANCE.getRootElementPath(doc);
			if (xmlLabef == null) {
				continue;
			}

			// The path string is resolved with this concrete starter's class as context.
			RfElementPath labef = RfElementPath.fromString(xmlLabef, XVlogUVMElaborationStarter.class);
			if (labef == null) {
				continue;
			}
			IRfNamedElement namedElement = labef.toNamedElement(p);
			if (!(namedElement instanceof RfClass)) {
				continue;
			}
			String computeXVMFactoryRegisterId = ((RfClass) namedElement).computeXVMFactoryRegisterId();

			// Matches on the factory register id computed from the model root class. Unparseable
			// or unresolvable files are skipped.
			if (computeXVMFactoryRegisterId != null && computeXVMFactoryRegisterId.equals(classRegisterId)) {
				return XVMBuildPhaseXMLParser.INSTANCE.getUVMRuntimeSettings(doc, computeXVMFactoryRegisterId);
			}
		}
		return null;
	}

	@Override
	public void addModelFile(IProject p, File xmlFile) {
		// parse the xml file and add to memory
		XVMBuildPhaseXMLParser.INSTANCE.parse(xmlFile, p);

		try {

			jobQueue.forEach(XUVMElaborationJob::cancel);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// we will have to remove the jobs from the queue and mark that elaboration can be started again for
			// this project
			jobQueue.clear();
		}

	}

	@Override
	public IBuildEventManagerListener getBuildListener() {
		return XXVMBuilder.INSTANCE.getXModelEventListener();
	}

	@Override
	public void setTestName(IProject p, String selectedTestName) {
		XXVMBuilder.INSTANCE.setLoadModelSuccesfully(p, selectedTestName);
	}

	@Override
	public IXDPITypePackerManager getTypePackerManager() {
		return XVlogDPICTypePackerManager.getInstance();
	}

	/**
	 * Generate source code and setting up includes for DPI
	 * @param project
	 * @return OK status if success
	 */
	@Override
	public IStatus validateProject(IProject project) {

		XVlogDPICEngine engine = new XVlogDPICEngine(project);
		return engine.generateHeadersOnly() ? Status.OK_STATUS : Status.CANCEL_STATUS;
	}

	@Override
	public void finishElaboration(XUVMElaborationSetup setup) {

		final IProject project = setup.getProject();

		// Elaboration is refused when the setup disallows precompilation and the project has it
		// enabled. An objection is raised, a popup is shown, and no job is created.
		if (!setup.isPrecompilationAllowed()) {
			if(PrecompiledDBUtils.isPrecompileEnabled(project)) {
				ObjectionManager.getInstance().raise(Objection.PRECOMPILATION_LIMITATION_POPUP);
				PrecompiledDBUtils.showWarningPopup("UVM Runtime Elaboration Issue",
						"Cannot perform UVM Runtime Elaboration on projects containing precompiled databases. Build without precompilation when performing UVM Runtime Elaboration.");
				return;
			}
		}

		// The cast requires every concrete subclass to be an XVlogUVMElaborationStarter.
		lastJob = new XUVMElaborationJob(setup,(XVlogUVMElaborationStarter) this);

		// The job is queued before it is scheduled, so it is already visible to terminateAll or
		// containsJob when it starts running.
		jobQueue.add(lastJob);

		jobsByProject.put(project, lastJob);

		lastJob.schedule();
	}

	/**
	 * A list of view names that will be serialized in the UVMRuntimeElab model file.
	 * 
	 * NOTE: All of these must be serializable otherwise the UVMRuntimeElab will not work.
	 *
	 * @return the view names
	 */
	public List<String> getVerificationViewNames() {
		// These ids must match the keys contributors put into the data map. validateSetup and
		// appendModelXml both rely on this list and its order.
		return Arrays.asList("ro.evvono.dvt.ui.views.VerificationHierarchyView",
				"ro.evvono.dvt.ui.views.RegistersView",
				"ro.evvono.dvt.ui.views.ConfigDBView",
				"ro.evvono.dvt.ui.views.FactoryOverridesView");
	}

	public boolean isHeadless() {
		return headless;
	}

	public XUVMElaborationJob getLastJob() {
		return lastJob;
	}

}
