package ro.evvono.dvt.fsm;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.fsm.model.IFSMModel;

/**
 * Walks a state machine model and hands its states, transitions and inputs to the added visitors.
 */
public interface IFSMExecutor {

	/**
	 * Both methods return an executor, which allows chaining as in init(model, false,
	 * monitor).addVisitor(v).execute().
	 */
	IFSMExecutor init(IFSMModel model, boolean expandAll, IProgressMonitor monitor);

	IFSMExecutor addVisitor(IFSMVisitor visitor);

	/**
	 * @return whether the walk was stopped
	 */
	boolean cancel();

	/**
	 * @return whether the walk ran to its end
	 */
	boolean execute();
}
