/*
 * Defines the interpreter's simulation engine: thread creation and the scheduler, the value holder
 * factory, options and overrides, named definitions, the current file and line, output and
 * messages, and the start, stop and finish lifecycle. Default methods cover features an engine may
 * lack by returning null or false, or by doing nothing.
 */
package ro.evvono.dvt.interpreter;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

public interface IXSim {

	//Identifies the simulation mode
	public static enum XSimMode {
		//simulator
		SIMULATOR,
		// UVM runtime and elaboration
		UVM_RUNTIME_ELAB,
		// standalone function
		STANDALONE_FUNCTION,
		//for linter
		LINTER
	}
	
	/**
	 * Declared from UVM_NONE to UVM_DEBUG, so ordinal() rises with the verbosity level.
	 */
	public static enum XUvmVerbosity {
		UVM_NONE, UVM_LOW, UVM_MEDIUM, UVM_HIGH, UVM_FULL, UVM_DEBUG
	}

	/**
	 * Builds a thread definition for runExpr evaluated in scope, tagged with the source file, a
	 * kind string and a thread kind.
	 */
	public XThreadDefinition createThread(IHidObject runExpr, IHidEvaluator scope, ParserPath file, String kind, XThreadDefinition.ThreadKind threadKind);

	/**
	 * Null by default, so callers must handle engines without an elaboration manager.
	 */
	default public ELManager getElaborationManager() {
		return null;
	}

	/**
	 * Null by default, so callers must check before using a build phase handler.
	 */
	default public IXRunBuildPhaseHandler getRunBuildPhaseHandler() {
		return null;
	}

	public RfMixedLangProject getLanguageProject();

	public IXThreadScheduler getThreadScheduler();

	public XValueHolderFactory getValueHolderFactory();
	
	public XSimMode getSimMode();

	public IHidEvaluationGuardian createGuardian(boolean readonly);
	
	public IProject getProject();
	
	public void logMessage(String message);

	public void setBooleanOption(String option, boolean value);

	public void setBooleanOverride(String option, boolean value);

	public void registerDefinition(String name, IRfDefElement value);

	/**
	 * Like registerDefinition, but also takes a line number for the definition.
	 */
	public void registerDefinitionAt(String name, IRfDefElement value, int line);

	public void unregisterDefinition(String name, IRfDefElement value);

	public void unregisterName(String name);

	public void setStringOption(String option, String value);

	public void emitOutput(String value);

	public void printMessage(String message, boolean asError);

	public void finish();

	public ParserPath getCurrentPath();

	public void setCurrentPath(ParserPath path);

	public int getCurrentLine();

	public void setCurrentLine(int line);

	public void pushScope(IRfNamedElement scope);

	public void pushInstance(XInstValueHolder file);

	public void setTracing(boolean trace);

	public void start();

	public void stop();

	public boolean isRunning();
	
	default public void setDebugMode(boolean debug) {
	}

	/**
	 * Reports an assertion of the given kind run by the thread; engines without assertion
	 * reporting ignore it.
	 */
	default public void reportAssert(IRfAssertExpectElement.AssertKind kind, XThread thread) {
	}

	/**
	 * Engines are non-interactive and non-verbose unless they override isInteractive and
	 * isVerbose.
	 */
	default public boolean isInteractive() {
		return false;
	}

	public int getExitCode();

	public void setWorkingDir(String dir);

	public String getWorkingDir();

	default public boolean isVerbose() {
		return false;
	}

	default public void logDebug(String string) {}
	
	default public void setQuiet(boolean quiet) {}
}
