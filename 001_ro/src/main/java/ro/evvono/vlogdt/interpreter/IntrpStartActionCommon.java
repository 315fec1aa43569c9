/*
 * Starts a runtime elaboration or debug run for a UVM/OVM test class, a single function, or the
 * first initial block of a module named "testrunner", chosen from a supplied component or from the
 * element under the editor caret. It builds a simulator, an Eclipse launch and an
 * IntrpDebugTarget, then starts the first simulation thread in a background Job. The same object
 * is the IIntrpEvaluator the debug model calls back into: it labels types, picks icons, builds
 * IntrpVariable/IntrpValue pairs, writes edited values and resolves watch expressions. run() sets
 * debugTarget, which the evaluator callbacks and showLastExecutedStatement read. cachedValues
 * holds up to eleven values handed to disposeValue, and variables later built from one of those
 * same objects are flagged as changed.
 */
package ro.evvono.vlogdt.interpreter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.ResourceBundle;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;
import org.eclipse.debug.core.model.IWatchExpressionResult;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.debug.core.intrp.model.IIntrpEvaluator;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.debug.core.intrp.model.IntrpValue;
import ro.evvono.dvt.debug.core.intrp.model.IntrpVariable;
import ro.evvono.dvt.debug.core.model.breakpoints.LastExecutedStatementInfo;
import ro.evvono.dvt.diagrams.ch.model.XVMBuildPhaseXMLParser;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELEnumTypeWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.DVTRunLaunchCache;
import ro.evvono.dvt.interpreter.DVTXVariableInfo;
import ro.evvono.dvt.interpreter.DVTXVariableType;
import ro.evvono.dvt.interpreter.IXRunBuildPhaseHandler;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXUVMElaborationStarter;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XThread;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XUVMElaborationStarters;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.XValueHolder;
import ro.evvono.dvt.interpreter.console.XConsoleRegistry;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidImplicitConstants;
import ro.evvono.dvt.precompiled.PrecompiledDBUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.MethodSignatureUseCase;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfStringType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;

/**
 * Subclasses supply the launch hooks and the test lookup, and run() calls them in a fixed order:
 * resolveRunTestCall, createLaunch, prepareLaunch, then attachDebugger in debug mode.
 */
public abstract class IntrpStartActionCommon extends XShowUVMDiagramAction implements IIntrpEvaluator {

	protected IntrpStartActionCommon(ResourceBundle bundle, String prefix, ITextEditor editor) {
		super(bundle, prefix, editor);
	}

	protected IntrpStartActionCommon(RfXvmComponent uvm, IXRunBuildPhaseHandler elaborate, RfProject project,
			List<String> testParams, boolean elmFill, IProgressMonitor monitor) {
		super(uvm, elaborate, project, testParams, elmFill, monitor);
	}

	/**
	 * Shared base vector that resolveValue wraps in a BitVectorContext with the string type when
	 * it evaluates a string entry.
	 */
	protected static final VlogBitVector defaultVector = VlogBitVector.createWithFlags(false, 0, 0, null, false, true);

	/**
	 * Watch result handed back by evaluateWatchExpression; that method only ever passes a null
	 * error message, so its results report no errors.
	 */
	private static class WatchExpressionResult implements IWatchExpressionResult {

		private String expressionText;
		private IValue value;
		private String errorMessage;

		public WatchExpressionResult(String expressionText, IValue value, String errorMessage) {
			this.expressionText = expressionText;
			this.value = value;
			this.errorMessage = errorMessage;
		}

		@Override
		public IValue getValue() {
			return value;
		}

		@Override
		public boolean hasErrors() {
			// An error exists only when a message was given; an empty message still counts as an
			// error.
			if (errorMessage != null) {
				return true;
			}
			return false;
		}

		@Override
		public String[] getErrorMessages() {
			// Returns null instead of an empty array when there is no error.
			return errorMessage == null ? null : new String[] { errorMessage };
		}

		@Override
		public String getExpressionText() {
			return expressionText;
		}

		@Override
		public DebugException getException() {
			// No exception is ever kept, even when errorMessage is set.
			return null;
		}

	}

	/**
	 * Created anew on each run() once a test is found; it stays null before that, and
	 * getEvaluationGuardian then returns null.
	 */
	protected IntrpDebugTarget debugTarget;

	/**
	 * Values passed to disposeValue, compared by identity, capped at eleven by disposeValue and
	 * emptied by run(), clearCache and flush.
	 */
	protected List<IELParamValue> cachedValues = new ArrayList<>();
	/**
	 * May be null; flush clears it only when it is set.
	 */
	protected Map<IRfNamedElement, Integer> elementIndexes;

	/**
	 * A field rather than a local so the lambda run through syncExec on the UI thread can assign
	 * it.
	 */
	private int caretOffset;

	/**
	 * Called once per run() after the debug target is registered; the launch may be null.
	 */
	protected abstract void prepareLaunch(ILaunch launch);

	protected abstract void showNoTestFound();

	/**
	 * The result may be null, in which case run() skips addDebugTarget and treats the run as
	 * non-debug.
	 */
	protected abstract ILaunch createLaunch(String name, boolean runWithoutGen, DVTRunLaunchType type);

	protected abstract void attachDebugger();

	protected abstract void finishLaunch(ILaunch launch);

	protected abstract void launchWithArgs(ILaunch launch, String args[], boolean generate, IProject project);

	/**
	 * Result of resolveRunTestCall: hasTest false ends the run with showNoTestFound, isOvm picks
	 * the OVM names and the +OVM_TESTNAME option, and testMember is the element started as the
	 * initial thread when no generation takes place.
	 */
	static class UvmRunTestCall  {

		boolean hasTest;
		boolean isOvm;
		RfNamedElement testMember;

	}

	/**
	 * Called only when a class is selected, with generate true when the mixed project owns an
	 * ELManager.
	 */
	protected abstract UvmRunTestCall resolveRunTestCall(RfProject project, boolean generate);

		
	/**
	 * The class, function and module checks run in that order, and each later match overwrites the
	 * launch name and title set by an earlier one.
	 */
	@Override
	public void run() {
		try {

			boolean hasTest = false;

			String launchName = "???";
			String launchTitle = "???";
			boolean isOvm = false;
			boolean isModuleRun = false;
			RfFunction function = null;
			RfNamedElement testMember = null;

			// Clears the previous run's cache so its values do not flag new variables as changed.
			cachedValues.clear();

			RfClass rfClass = rfXvmComponent == null? null: rfXvmComponent.getRfClass();
			RfFunction rfFunction = null;
			RfModule rfModule = null;

			ELManager elaborateManager;
			boolean generate;
			ITextEditor iTextEditor = getTextEditor();

			// The caret is resolved only when no current element already supplies a class; in that
			// path rfProject is assigned before it is dereferenced below.
			if (rfClass == null && iTextEditor instanceof DVTEditor) {
				DVTEditor editor = (DVTEditor) iTextEditor;

				// Gives up before any simulator or launch is created, after raising the objection
				// and showing a warning.
				if(PrecompiledDBUtils.isPrecompileEnabled(editor.getProject())) {
					ObjectionManager.getInstance().raise(Objection.PRECOMPILATION_LIMITATION_POPUP);
					PrecompiledDBUtils.showWarningPopup("Debug Issue",
							"Cannot perform Debug on projects containing precompiled databases. Build without precompilation when performing Debug.");
					return;
				}

				// syncExec blocks until the UI thread has read the cursor, so caretOffset is set
				// before findElementAndScope uses it.
				Display.getDefault().syncExec(() -> caretOffset = editor.getCursor());

				rfProject = RfManager.getInstance().getVlogProject(editor.getProject());
				IDocument document = editor.getDocument();
				RfWNamedElementAndScope element = RfUtils.findElementAndScope(rfProject, iTextEditor, document, caretOffset);
				if (element != null) {

					if (element.getRfNamedElement() instanceof RfClass) {
						rfClass = (RfClass) element.getRfNamedElement();
					}

					if (element.getRfNamedElement() instanceof RfFunction) {
						rfFunction = (RfFunction) element.getRfNamedElement();
					}

					// A module is taken only when its name is exactly "testrunner".
					if (element.getRfNamedElement() instanceof RfModule
							&& "testrunner".equals(element.getRfNamedElement().getName())) {
						rfModule = (RfModule) element.getRfNamedElement();
					}

				}
			}

			RfMixedLangProject mixedLangProject = rfProject.getMixedLangProjectParent();
			elaborateManager = mixedLangProject.getELManager();

			ELManager ovmManager = XUtils.getElManager(mixedLangProject);

			// Generation is on only when the mixed project has its own ELManager; otherwise the
			// XUtils manager is used for both roles.
			generate = elaborateManager != null;

			elaborateManager = elaborateManager == null ? ovmManager : elaborateManager;

			if (rfClass != null) {

				UvmRunTestCall call = resolveRunTestCall(rfProject, generate);
				hasTest = call.hasTest;
				isOvm = call.isOvm;
				testMember = call.testMember;

				// For example, isOvm true names the launch and the debug view "OVM Elaboration".
				if (isOvm) {
					launchName = "OVM Elaboration";
					launchTitle = "OVM Elaboration";
				} else {
					launchName = "UVM Elaboration";
					launchTitle = "UVM Elaboration";
				}
			}

			if (rfFunction != null) {
				hasTest = true;
				function = rfFunction;
				// Matches of doubleColonPattern in the qualified name are replaced by dots, and
				// the launch is prefixed with the function's kind name.
				launchName = rfFunction.getKindName() + " - "
						+ DVTStringUtil.replaceAll(DVTStringUtil.doubleColonPattern, (CharSequence) rfFunction.getQualifiedName(), ".");
				launchTitle = rfFunction.getFullName();
			}

			if (rfModule != null) {
				isModuleRun = true;
				launchName = "SVUNIT RUN";
				launchTitle = "SVUNIT RUN";
				// The first initial action block among the members becomes the test member, and
				// the loop stops there.
				Collection<RfNamedElement> namedElements = rfModule.getMembers(true, false);
				for (RfNamedElement namedElement : namedElements) {
					if (namedElement instanceof RfActionBlock) {
						RfActionBlock actionBlock = (RfActionBlock) namedElement;
						if (actionBlock.isInitial()) {
							testMember = namedElement;
							hasTest = true;
							break;
						}
					}
				}
			}

			// With no test, the breadcrumb debug flag is reset and nothing is created.
			if (!hasTest) {
				showNoTestFound();
				VHBreadcrumbViewer.setDebugActive(false);
				return;
			}

			try {

				XSimVlog simulator;

				// A build-phase handler from the second constructor selects XSimVlogCHS. A
				// function run always uses the XUtils manager instead of the elaboration manager,
				// and in XSimVlog it also uses STANDALONE_FUNCTION mode.
				if (runBuildPhaseHandler != null) {
					simulator = new XSimVlogCHS(mixedLangProject, runBuildPhaseHandler,
							function!=null? ovmManager:elaborateManager, isRunInBatch, monitor);
				} else {
					simulator = new XSimVlog(mixedLangProject, function != null? IXSim.XSimMode.STANDALONE_FUNCTION: IXSim.XSimMode.SIMULATOR,
							function != null ? ovmManager : elaborateManager, isRunInBatch, monitor);

				}

				ILaunch launch = createLaunch(launchName, false, DVTRunLaunchType.UVM_RUNTIME_ELABORATION);

				String debugName = null;

				if (rfClass != null) {
					debugName = rfProject.getProject().getName() + " - " + rfClass.getName();
				}

				// Passing this as the evaluator routes the target's variable and watch requests
				// back to the methods below.
				debugTarget = IntrpDebugTarget.create(rfProject.getProject(), launch, launchTitle, debugName,
						this, simulator.getThreadScheduler());

				ObjectionManager.getInstance().raise(Objection.RUNTIME_ELAB_START);

                MemoryMonitor.getInstance().register(MemoryMonitoringType.RUNTIME_ELAB,
                        rfProject.getProject().getName(), debugTarget);

				// A null launch skips registration, and debugMode then stays false.
				if (launch != null) {
					launch.addDebugTarget(debugTarget);
				}

				boolean debugMode = false;

				if (launch != null) {
					debugMode = "debug".equals(launch.getLaunchMode());
				}

				simulator.attachDebugger(this, debugTarget, debugMode);

				// Only class runs search for a recorded last statement; a null name makes the
				// method return at once.
				showLastExecutedStatement(rfClass != null? rfClass.getName(): null);
				
				prepareLaunch(launch);

				// Cached so terminateLaunches can later find and stop it.
				DVTRunLaunchCache.getInstance().addLaunch(launch);

				if (debugMode) {
					attachDebugger();
				}

				// Each start path runs in a Job, so run() returns as soon as the work is
				// scheduled.
				if (function != null) {
					final RfFunction f = function;

					new Job("Debug Method") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {

							simulator.startThread(f, "initial", XThreadDefinition.ThreadKind.INITIAL);

							return Status.OK_STATUS;
						};

					}.schedule();
				} else if (testMember != null && isModuleRun) {
					final RfNamedElement member = testMember;
					new Job("Debug Action Block") {

						@Override
						protected IStatus run(IProgressMonitor monitor) {

							List<String> args = new ArrayList<>();

							// Applied before the thread starts so the simulator gets the filter
							// with the run.
							args.add("+SVUNIT_FILTER=*");
							simulator.applyOptions(args);

							XConsoleRegistry.getConsole(rfProject.getProject(), false, isRunInBatch).setActive(true, rfProject.getProject());

							// When generating, startThread gets no element and ThreadKind.NONE;
							// otherwise the initial block found above is started.
							if (generate) {
								simulator.startThread(null, null, XThreadDefinition.ThreadKind.NONE);
							} else {
								simulator.startThread(member, "initial", XThreadDefinition.ThreadKind.INITIAL);
							}
							return Status.OK_STATUS;
						};

					}.schedule();
				} else if (rfClass != null && (testMember != null || generate)) {

					List<String> testArgs = new ArrayList<>();

					if (isOvm) {
						// For example, a class my_test gives the option "+OVM_TESTNAME=my_test",
						// or "+UVM_TESTNAME=my_test" in the else branch.
						testArgs.add("+OVM_TESTNAME=" + rfClass.getName());
					} else {
						testArgs.add("+UVM_TESTNAME=" + rfClass.getName());
					}

					// Non-empty customArgs replace the test-name option completely, so the name is
					// then passed only if customArgs contain it.
					if (customArgs == null || customArgs.isEmpty()) {
						simulator.applyOptions(testArgs);
					} else {
						simulator.applyOptions(customArgs);
					}

					XConsoleRegistry.getConsole(rfProject.getProject(), false, isRunInBatch).setActive(true, rfProject.getProject());

					if (!generate) {
						simulator.startThread(testMember, "initial", XThreadDefinition.ThreadKind.INITIAL);
					}else {
						simulator.startThread(null, null, XThreadDefinition.ThreadKind.NONE);
					}
				}

			} catch (Exception e) {
				// Failures after the test is chosen are only logged; the launch and target made so
				// far are left in place.
				DVTLogger.INSTANCE.logError(e);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Finds the elaboration model whose recorded test name equals testName and, if its metadata
	 * has an xvm-last-executed-statement root, stores that element's path and line on the debug
	 * target. Requires debugTarget to be set, and returns early if it has terminated.
	 */
	protected void showLastExecutedStatement(String testName) {
		
		if(debugTarget.isTerminated()) {
			return;
		}
		
		if(testName == null) {
			return;
		}
		
		IXUVMElaborationStarter starter = XUVMElaborationStarters.findStarter(LanguageKind.VLOG);
		if (starter == null) {
			return;
		}

		
		List<File> files = starter.findElaborationModels(rfProject.getProject(), false);

		File model = null;

		Document doc = null;
		
		//iterate through all simulation metadata files, see which one contains what we're looking for
		for(File file : files) {

			try {
				// doc is reused across iterations; since the loop breaks right after a match, doc
				// holds the matching file's document whenever model is set.
				doc = XVMBuildPhaseXMLParser.getRuntimeElabDocumentMetadata(file);
			} catch (IOException | XMLStreamException | ParserConfigurationException e) {
				DVTLogger.INSTANCE.logError(e);
				// A file that cannot be parsed is logged and skipped, and the search goes on.
				continue;
			}

			String test = XVMBuildPhaseXMLParser.INSTANCE.getTestName(doc);
			
			if(test != null && test.equals(testName)) {
				
				model = file;
				break;
				
			}
		}

		if(model == null) {
			return;
		}		
		
		//we have the document, look into it for last executed statement
		
		String path = null;
		String line = null;

		try {
			
			Element statement = XVMBuildPhaseXMLParser.getRoot(doc, "xvm-last-executed-statement");		
			if(statement == null) {
				return;
			}
			path = statement.getAttribute("path");
			line = statement.getAttribute("line");
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		if(path != null && line != null) {
			debugTarget.setLastExecutedStatement(new LastExecutedStatementInfo(path, line));

		}
	}
	
	/**
	 * Builds a label from the element's scope or qualified name, appends an argument list for
	 * functions or a line range for "@" action blocks, and ends with " - name" when a name is
	 * given. Encrypted elements get a fixed placeholder.
	 */
	@Override
	public String resolveTypeName(IHidEvaluator attribute, String name) {
		IRfNamedElement element = attribute.getNamedElement();

		if (element.isInsideEncrypted()) {
			return "<encrypted element>";
		}

		String elementName = "";

		// XValueHolder values take the qualified name of their XElement; other evaluators print
		// the element's scope.
		if (attribute instanceof XValueHolder) {
			elementName = ((XValueHolder) attribute).getXElement().getQualifiedName(false);
		} else {
			elementName = element.printScope();
		}

		if (element instanceof RfFunction) {
			elementName = DVTStringUtil.concat(elementName, "(",
					((RfFunction) element).printArguments(
							RfTypesResolver.fromEvaluator(attribute, null, null, 14, true), true, null, false, true,
							MethodSignatureUseCase.METHOD_CALL, false),
					")");
		} else {
			IRfDefElement namedElementDL = element.getDeclaration();
			String elmName = element.getName();
			if (element instanceof IRfActionBlockElement && elmName.startsWith("@")) {
				if (namedElementDL != null) {
					int idx = elementName.lastIndexOf(elmName);
					// A name found at position 0, or not found, leaves elementName as it is.
					if (idx > 0) {
						elementName = elementName.substring(0, idx);
					}

					String elmValue = DVTStringUtil.concat("[action block ", namedElementDL.getStartLine(), ":",
							namedElementDL.getEndLine(), "]");
					elementName = DVTStringUtil.concat(elementName, elmValue);
				}
			}
		}

		// For example, elementName "top.m" with name "x" gives "top.m - x"; a null name adds
		// nothing.
		return DVTStringUtil.concat(elementName, name != null ? " - " + name: "");
	}

	/**
	 * Tries the value-kind checks in order, then falls back to the element's own image, and
	 * finally to the field icon, so the result is never null unless the cache lacks that icon.
	 */
	@Override
	public Image getImage(IHidEvaluator evaluator) {
		Image image = null;
		IRfNamedElement namedElement = evaluator.getElement();

		// The first check casts the evaluator to IELParamValue, so every evaluator passed here is
		// used as a param value.
		if (ELUtils.isParamValueNumber((IELParamValue) evaluator) && namedElement == null) {

			image = DVTImages.imageCache.get(DVTImages.OUTLINE_PARAM);

		} else if (evaluator instanceof XArrayValueHolder && namedElement == null) {

			image = DVTImages.imageCache.get(DVTImages.OUTLINE_DEFAULT_FIELD);

		} else if (evaluator instanceof ELParamValues.ParamValueNumber && namedElement instanceof IRfAssociatedTypeElement) {

			IDataType dataType = ((IRfAssociatedTypeElement) namedElement).getDataType();

			List<?> packedDimension = null;
			if (dataType instanceof DataType) {
				packedDimension = ((DataType) dataType).getPackedDimension();
			}

			DVTNumber number = ((ELParamValues.ParamValueNumber) evaluator).getNumber();

			int[] dimensions = null;
			if (number != null) {
				dimensions = number.getDimensions();
			}

			// With two packed dimensions the threshold is four: a dimensions array of length 2
			// gives the field icon, and so does one of length exactly 4, since it is both above 2
			// and equal to the threshold.
			if (namedElement instanceof IRfListType
					|| (dimensions != null && packedDimension != null && dimensions.length < packedDimension.size() * 2)) {

				image = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
			} else if (dimensions != null && packedDimension != null && dimensions.length > 2
					&& dimensions.length == packedDimension.size() * 2) {

				image = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
			}

		} else if (evaluator instanceof XArrayValueHolder && namedElement instanceof IRfAssociatedTypeElement) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
		} else if (evaluator instanceof ELParamValues.ParamValueType) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_TYPE_PARAM);
		}

		// Nothing matched above: re-read the element, fall back to the named element, and give
		// structs the field icon instead of their own image.
		if (image == null) {

			namedElement = evaluator.getElement();
			if (namedElement == null) {
				namedElement = evaluator.getNamedElement();
			}

			if (namedElement instanceof RfStruct) {
				image = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
			} else if (namedElement != null) {
				image = namedElement.getImage();
			}
		}

		if (image == null) {
			image = DVTImages.imageCache.get(DVTImages.OUTLINE_FIELD);
		}

		return image;
	}

	/**
	 * Evaluates the edited text in the attribute's context, writes the result into currentValue
	 * through applyValue, and returns the new value. newValue must be non-null when the value is
	 * treated as a string.
	 */
	@Override
	public IELParamValue resolveValue(IHidEvaluator attribute, String newValue, String previousValue,
			IELParamValue currentValue) {

		// When isSignedVector reports true for the current number, the entry is edited as a
		// string.
		boolean isString = DVTNumber.isSignedVector(currentValue.getNumber());

		if (isString) {
			// Adds any missing quote, so abc becomes "abc" and "abc becomes "abc".
			if (!newValue.startsWith("\"")) {
				newValue = "\"" + newValue;
			}

			if (!newValue.endsWith("\"")) {
				newValue = newValue + "\"";
			}
		}

		IHidEvaluationGuardian eg = getEvaluationGuardian();

		IELParamValue newParamValue = XUtils.getScopeValue(ELUtils.evaluateHidObject(
				RfHidImplicit.makeImplicit(newValue,
						!isString ? IHidImplicitConstants.ImplicitType.QUA_NUMBER.id : 557),
				attribute, !isString ? null : BitVectorContext.forNumberWithType(defaultVector, RfStringType.INSTANCE, null),
				eg));

		newParamValue = XUtils.getSelectProxy(newParamValue);

		// keep the layout of the current vector and take the newly evaluated value
		if (!isString) {

			DVTNumber numberParam = newParamValue.getNumber();
			DVTNumber oldNumber = currentValue.getNumber();

			// The evaluated integer is placed into a copy of the old vector with its mask map, so
			// the result keeps the old layout. This cast requires the current number to be a
			// VlogBitVector.
			VlogBitVector newBitVector = VlogBitVector.withValueAndMasks((VlogBitVector) oldNumber,
					numberParam.bigIntegerValue(), oldNumber.getMaskMap());

			// The rebuilt value takes over the current value's element and enum wrapper, so later
			// labels and type names stay the same.
			newParamValue = ELParamValues.ParamValueNumber.create(newBitVector, currentValue.getElement(),
					currentValue.getEnumTypeWrapper());

		}

		currentValue.applyValue(newParamValue, eg);

		return newParamValue;
	}

	/**
	 * Follows target, current thread, XThread and definition; a null at any link gives a null
	 * guardian, which is then passed on to evaluation and applyValue.
	 */
	private IHidEvaluationGuardian getEvaluationGuardian() {
		if (debugTarget == null) {
			return null;
		}

		IntrpDebugThread intrpDebugThread = debugTarget.getCurrentThread();

		if (intrpDebugThread == null) {
			return null;
		}

		XThread thread = intrpDebugThread.getThread();

		if (thread == null) {
			return null;
		}

		XThreadDefinition xThreadDefinition = thread.getDefinition();

		if (xThreadDefinition == null) {
			return null;
		}

		return xThreadDefinition.getGuardian();
	}

	/**
	 * Builds debug variables in the map's iteration order. A null map gives an empty array, null
	 * values are skipped, and a shadow holder adds one variable per value it holds, all under the
	 * same name. If any entry throws, the partial list is dropped and an empty array is returned.
	 */
	@Override
	public IVariable[] createVariables(IHidEvaluator parent, Map<DVTXVariableInfo, IELParamValue> vars) {
		try {

			if (vars == null) {
				return new IVariable[] {};
			}

			List<IVariable> var = new ArrayList<>(vars.size());

			Iterator<Map.Entry<DVTXVariableInfo, IELParamValue>> i = vars.entrySet().iterator();

			while (i.hasNext()) {
				Map.Entry<DVTXVariableInfo, IELParamValue> e = i.next();

				String fullName = XUtils.stripIndexPrefix(e.getKey().getName());

				IELParamValue value = e.getValue();

				if (value == null) {
					continue;
				}

				if (value instanceof XValueHolder.XShadowHolder) {

					for (IELParamValue p : ((XValueHolder.XShadowHolder) value).values) {
						addVariable(var, parent, fullName, p, e.getKey().getType());
					}

				} else {
					addVariable(var, parent, fullName, value, e.getKey().getType());
				}

			}

			return var.toArray(new IVariable[var.size()]);

		} catch (Exception e) {

			DVTLogger.INSTANCE.logError(e);

		}

		return new IVariable[] {};
	}

	/**
	 * Builds a variable together with its display value; it is flagged as changed when this exact
	 * value object is in cachedValues.
	 */
	private void addVariable(List<IVariable> var, IHidEvaluator parent, String fullName, IELParamValue value,
			DVTXVariableType dvtVariableType) {

		String typeName = formatValueType(parent, fullName, value);

		IntrpVariable variable = new IntrpVariable(debugTarget, fullName, typeName, value, parent, this);

		var.add(variable);

		if (containsValue(value)) {
			variable.setValueChanged(true);
		}

		String name = parent.debuggerGetValueString(fullName, value);

		IntrpValue parentValue = new IntrpValue(debugTarget, variable, name, this, value);

		variable.setValue(parentValue);

		variable.setVariableType(dvtVariableType);

	}

	/**
	 * For number values the type comes from the enum wrapper first, then from the associated type
	 * of the value's element or of the member named fullName in the parent's scope, with any net
	 * type name in front. For example, "wire" and "logic" give "wire logic". Other values describe
	 * themselves.
	 */
	private String formatValueType(IHidEvaluator parent, String fullName, IELParamValue value) {

		if (value instanceof ELParamValues.ParamValueNumber) {

			ELEnumTypeWrapper enumType = value.getEnumTypeWrapper();

			if (enumType != null) {

				return enumType.getQualifiedName();
			}

			String outsideType = null;
			IRfAssociatedTypeElement typeElement = null;

			IRfNamedElement namedElement = ((ELParamValues.ParamValueNumber) value).getElement();

			if (namedElement == null) {

				// With no element on the value, the member is looked up by name in the parent's
				// named element or, failing that, in the associated type of the parent's element.
				IRfNamedElement scopeElement = parent.getNamedElement();

				if (scopeElement == null) {

					IRfNamedElement parentElement = parent.getElement();

					if (parentElement instanceof IRfFieldElement) {

						outsideType = ((IRfFieldElement) parentElement).getNetTypeName();
					}

					if (parentElement instanceof IRfAssociatedType) {

						scopeElement = ((IRfAssociatedType) parentElement).xGetAssociatedType(parent);
					}
				}

				if (scopeElement != null) {

					namedElement = scopeElement.getLocalMember(null, fullName, null);

				}

			} else {

				if (namedElement instanceof IRfFieldElement) {
					outsideType = ((IRfFieldElement) namedElement).getNetTypeName();
				}

			}

			if (namedElement instanceof IRfAssociatedTypeElement) {
				typeElement = (IRfAssociatedTypeElement) namedElement;

				String typeName = typeElement.xGetAssociatedType(parent).getQualifiedName(71);

				return (outsideType == null || outsideType.isEmpty()) ? typeName : outsideType + " " + typeName;
			}

			// A number with no typed element found gets a fixed placeholder type.
			return "N/A";

		}

		return value.describe(true);

	}

	/**
	 * Searches the frames twice: first only those whose element is the same as the function
	 * enclosing the scope, then every frame in order. The first variable found wins. It returns
	 * null for no frames or no match and never builds an error result. Every frame must be an
	 * IntrpStackFrame.
	 */
	@Override
	public IWatchExpressionResult evaluateWatchExpression(String expression, IRfNamedElementAndScope element,
			IRfScopeElement scope, IStackFrame[] stackFrames, Map<String, IRfNamedElementAndScope> repository) {

		if (stackFrames == null || stackFrames.length == 0) {
			return null;
		}

		if (scope instanceof IRfDefElement) {
			IRfNamedElement enclosingScope = ((IRfDefElement) scope).getNamedElement();

			RfFunction owningFunction = null;

			if (enclosingScope instanceof RfFunction) {
				owningFunction = (RfFunction) enclosingScope;
			} else {
				owningFunction = enclosingScope.getEnclosingScope(RfFunction.class);
			}

			// 1. see if we have a frame from an evaluator that is the same with
			// the given scope
			// in this case, search for the given expression
			for (IStackFrame stackFrame : stackFrames) {

				IRfNamedElement evaluator = ((IntrpStackFrame) stackFrame).getNamedElement();

				if (IntrpDebugTarget.isSameElement(owningFunction, evaluator)) {
					IntrpVariable variable = (IntrpVariable) ((IntrpStackFrame) stackFrame).resolveVariable(expression, element,
							repository);

					if (variable != null) {
						return new WatchExpressionResult(expression, variable.getValue(), null);
					}
				}

			}
		}

		for (IStackFrame stackFrame : stackFrames) {
			IntrpVariable variable = (IntrpVariable) ((IntrpStackFrame) stackFrame).resolveVariable(expression, element, repository);
			if (variable != null) {
				return new WatchExpressionResult(expression, variable.getValue(), null);
			}
		}

		return null;
	}

	@Override
	public String getDisplayString(IELParamValue value) {
		return value.describe(false);
	}

	/**
	 * Adds a value only while fewer than eleven are cached and the same object is not already
	 * there. For example, at ten entries one more is added, and any later value is ignored until
	 * the cache is cleared.
	 */
	@Override
	public void disposeValue(IELParamValue value) {

		if (value != null && cachedValues.size() < 11) {
			if (!containsValue(value)) {
				cachedValues.add(value);
			}
		}

	}

	@Override
	public void clearCache() {
		cachedValues.clear();
	}

	private boolean containsValue(IELParamValue value) {
		for (IELParamValue v : cachedValues) {
			// Identity comparison, so an equal but distinct value does not count as cached.
			if (v == value) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlike addVariable, the variable gets an empty type name, and its IntrpValue holds only the
	 * display string, with no variable or param value.
	 */
	@Override
	public IVariable createVariable(IHidEvaluator parent, String parentName, IELParamValue value,
			DVTXVariableType variableType) {

		IntrpVariable variable = new IntrpVariable(debugTarget, parentName, "", value, parent, this);

		String name = parent.debuggerGetValueString(parentName, value);

		IntrpValue parentValue = new IntrpValue(debugTarget, null, name, this, null);

		variable.setValue(parentValue);

		return variable;
	}

	@Override
	public void flush() {
		if (cachedValues != null) {
			cachedValues.clear();
		}

		if (elementIndexes != null) {
			elementIndexes.clear();
		}
	}

	public IntrpDebugTarget getDebugTarget() {
		return debugTarget;
	}

	@Override
	public IRfSingleLangProject getProject() {
		return rfProject;
	}

	/**
	 * Terminates every cached launch and always empties the cache in finally, even on the early
	 * return. It returns false only when no launches are cached. A DebugException stops the loop
	 * at that launch, is logged, and still returns true.
	 */
	public static boolean terminateLaunches() {

		try {

			Queue<ILaunch> launches = DVTRunLaunchCache.getInstance().getLaunches();

			if (launches == null || launches.isEmpty()) {
				return false;
			}

			for (ILaunch l : launches) {
				l.terminate();
			}

			return true;

		} catch (DebugException e) {
			DVTLogger.INSTANCE.logError(e);
		} finally {
			DVTRunLaunchCache.getInstance().clearLaunches();
		}

		return true;
	}

}
