/*
 * Provides the base for the Verilog interpreter simulator, building its evaluation guardian,
 * thread scheduler and value holder factory through abstract hooks that subclasses implement.
 * Threads are described as XThreadDefinition objects, made either from a named element such as a
 * function or from an evaluator, and then handed to the subclass through registerThread. The
 * thread implementation is chosen by whether the parser path is the assignment evaluation path.
 * Overrides, unregistered names and emitted output are gathered in a message list that callers
 * read back through getMessages. Options are passed through to the value holder factory.
 */
package ro.evvono.vlogdt.interpreter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXSim;
import ro.evvono.dvt.interpreter.IXTerminateListener;
import ro.evvono.dvt.interpreter.IXThreadImpl;
import ro.evvono.dvt.interpreter.IXThreadScheduler;
import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.HidEvalCenter;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

public abstract class XVlog implements IXSim, IXTerminateListener {

	protected XValueHolderFactory valueHolderFactory;
	protected IHidEvaluationGuardian evaluationGuardian;
	protected IXThreadScheduler scheduler;
	protected RfMixedLangProject project;
	/**
	 * Filled by setBooleanOverride, unregisterDefinition, unregisterName and emitOutput;
	 * getMessages hands out this same list rather than a copy.
	 */
	protected List<String> messages;
	protected boolean interactive;
	protected XSimMode mode;

	protected abstract IHidEvaluationGuardian createEvaluationGuardian();

	protected abstract XValueHolderFactory createValueHolderFactory(
			RfMixedLangProject project, ELManager elManager);

	protected abstract IXThreadScheduler createScheduler(IProgressMonitor monitor);

	protected abstract void registerThread(XThreadDefinition threadDefinition);

	protected abstract IXThreadImpl createThreadImpl(boolean override);

	protected abstract boolean isReady();

	@Override
	public ELManager getElaborationManager() {
		return valueHolderFactory.getElManager();
	}

	@Override
	public RfMixedLangProject getLanguageProject() {
		return project;
	}

	/**
	 * elManager is asserted non-null first. The guardian, the scheduler and then the value holder
	 * factory are created through subclass hooks, which run before the subclass's own field
	 * initializers; messages is created after the hooks, so a hook must not add messages.
	 */
	protected XVlog(RfMixedLangProject project, ELManager elManager, XSimMode mode, boolean interactive,
			IProgressMonitor monitor) {
		Assert.isNotNull(elManager);
		this.mode = mode;
		this.project = project;
		this.evaluationGuardian = createEvaluationGuardian();
		this.scheduler = createScheduler(monitor);
		this.valueHolderFactory = createValueHolderFactory(project, elManager);
		this.messages = new ArrayList<String>();
		this.interactive = interactive;
	}

	/**
	 * With a null element, no definition is built and registerThread receives null.
	 */
	public void startThread(RfNamedElement rfNamedElement, String instancePath,
			XThreadDefinition.ThreadKind threadKind) {
		XThreadDefinition threadDefinition = null;
		if (rfNamedElement != null) {
			threadDefinition = createThreadDefinition(rfNamedElement.getEnclosingScope(),
				rfNamedElement, rfNamedElement.getDeclaration()
					.getParserPath(), instancePath, threadKind);
		}
		registerThread(threadDefinition);
	}

	@Override
	public IXThreadScheduler getThreadScheduler() {
		return scheduler;
	}

	protected XThreadDefinition createThreadDefinition(IRfNamedElement callingModule,
			IRfNamedElement invoked, ParserPath path, String instancePath, XThreadDefinition.ThreadKind kind) {

		// path must be non-null here, since equals is called on it directly; the override flag is
		// true only for the assignment evaluation path.
		IXThreadImpl threadImpl = createThreadImpl(path
			.equals(HidEvalCenter.EC_ASSIGN_PARSER_PATH));
		XThreadDefinition threadDefinition = null;
		// A function is wrapped in a synthetic occurrence at its start offset and line, with
		// length -1, and then in an RfHid and a MethodCall; any other element is passed to the
		// definition unchanged.
		if (invoked instanceof RfFunction) {
			RfFunction rfFunction = (RfFunction) invoked;
			HidOccurrence occ = new HidOccurrence(rfFunction.getStartOffset(), -1,
					rfFunction.getLine(), 0L, null);
			RfHid rfHid = RfHid.create(rfFunction.getName(), null, rfFunction, occ,
				rfFunction.getMacroZone());

			MethodCall mc = new MethodCall(rfHid, rfFunction, null, null, occ);
			threadDefinition = new XThreadDefinition(threadImpl,
					createGuardian(true), callingModule, mc, rfHid, path, instancePath,
					kind);

		} else {
			threadDefinition = new XThreadDefinition(threadImpl,
					createGuardian(true), callingModule, invoked, path, instancePath,
					kind);
		}

		return threadDefinition;
	}

	@Override
	public XThreadDefinition createThread(IHidObject parent, IHidEvaluator evaluator,
			ParserPath path, String instancePath, XThreadDefinition.ThreadKind kind) {
		// A null path is allowed here and yields a thread implementation without override.
		IXThreadImpl threadImpl = createThreadImpl(path != null
				&& path.equals(HidEvalCenter.EC_ASSIGN_PARSER_PATH));
		return new XThreadDefinition(threadImpl, createGuardian(true), evaluator,
				parent, path, instancePath, kind);
	}

	@Override
	public void logMessage(String message) {
	}

	@Override
	public void setBooleanOption(String option, boolean value) {
	}

	@Override
	public void registerDefinition(String defineName, IRfDefElement defElement) {
	}

	@Override
	public void registerDefinitionAt(String defineName, IRfDefElement defElement,
			int offset) {
	}

	@Override
	public void setBooleanOverride(String message, boolean value) {
		messages.add(message);
	}

	@Override
	public void unregisterDefinition(String defineName, IRfDefElement defElement) {
		messages.add(defineName);
	}

	@Override
	public void unregisterName(String fullPathName) {
		messages.add(fullPathName);
	}

	@Override
	public void setStringOption(String option, String value) {
	}

	public void printMessage(String message, boolean newLine) {
	}

	@Override
	public synchronized void emitOutput(String message) {
		messages.add(message);
	}

	public void releaseThreads(boolean terminateScheduler) {
		scheduler.runScheduler(true, false);
	}

	/**
	 * Polls every 100 ms and returns once the scheduler reports pending threads. If the workbench
	 * is closing, it calls finish and throws BuildCancelException; any other Throwable from the
	 * check or the sleep is logged and the loop continues.
	 */
	public void waitForScheduler() {
		while (true) {
			if (PlatformUI.getWorkbench() != null && PlatformUI.getWorkbench().isClosing()) {
				finish();
				throw new BuildCancelException();
			}
			try {
				if (this.scheduler.hasPendingThreads()) {
					break;
				}
				Thread.sleep(100);
			} catch (Throwable t) {
				DVTLogger.INSTANCE.logError(t);
			}
		}
	}

	public void applyOptions(List<String> options) {
		// configure is given the factory's options field, so it sees whatever setOptions stored
		// from this list.
		valueHolderFactory.setOptions(options);

		valueHolderFactory.configure(valueHolderFactory.options);
	}

	public boolean hasOption(String optionName) {
		return valueHolderFactory.hasOption(optionName);
	}

	@Override
	public XValueHolderFactory getValueHolderFactory() {
		return valueHolderFactory;
	}

	public List<String> getMessages() {
		return messages;
	}

	@Override
	public boolean isRunning() {
		// Reports the interactive flag fixed at construction, not the scheduler's state.
		return interactive;
	}
}
