/*
 * Runs a scenario's action tree in two phases. First a visitor converts the tree into nested
 * runnables; then the root runnable executes on the calling thread. Parallel and sequence actions
 * push a Parallel or Sequential list onto a stack. Every non-compound action adds an Atomic
 * runnable to the list on top of the stack, and postVisit pops the same two kinds that pushed.
 * Exceptions from either phase are logged, not thrown.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.pssdt.model.reflection.ExecBlockKind;
import ro.evvono.pssdt.model.reflection.elaboration.util.InstanceVisitor;
import ro.evvono.pssdt.model.reflection.elaboration.util.Stack;

public enum ExecutionManager {
	INSTANCE;

	public static class Atomic implements Runnable {

		private ActionInstance actionInstance;

		public Atomic(ActionInstance actionInstance) {
			this.actionInstance = actionInstance;
		}

		@Override
		public void run() {
			// Each exec body runs while holding the lock on its action's scenario object, so
			// bodies that share that object run one at a time even across parallel branches.
			synchronized (actionInstance.scenario) {
				// Runs only the BODY exec block of the action's own type, with no solver model or
				// variable map.
				actionInstance.applyExecDescriptors(null, null, ExecBlockKind.BODY, actionInstance.getRfAction());
			}
		}
	}

	public static class Sequential implements IListRunnable {
		private List<Runnable> runnables = new ArrayList<>();

		@Override
		public void run() {
			// Children run one after another, in the order they were added, on the current thread.
			for (Runnable runnable: runnables) {
				runnable.run();
			}
		}

		@Override
		public void addRunnable(Runnable runnable) {
			runnables.add(runnable);
		}
	}

	public static class Parallel implements IListRunnable {
		private List<Runnable> runnables = new ArrayList<>();

		@Override
		public void run() {
			// A new pool per parallel block; run waits for the children to finish so a following
			// sibling in a Sequential starts only afterwards.
			ExecutorService parallelExecutor = Executors.newCachedThreadPool();
			for (Runnable runnable: runnables) {
				// A cached pool can start one thread per child, so all branches can run at once.
				parallelExecutor.execute(runnable);
			}
			parallelExecutor.shutdown();
			try {
				parallelExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
			} catch (InterruptedException e) {
				// On interruption the flag is restored and run returns, possibly while children
				// are still running.
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void addRunnable(Runnable runnable) {
			runnables.add(runnable);
		}
	}

	public void run(Scenario scenario) {
		try {
			Sequential rootRunnable = new Sequential();
			Stack<IListRunnable> parentStack = new Stack<>();
			parentStack.push(rootRunnable);

			InstanceVisitor<ActionInstance> visitor = new InstanceVisitor<ActionInstance>() {
				@Override
				public boolean visit(ActionInstance candidate) {
					if (candidate instanceof ActionInstance.ParallelActionInstance) {
						IListRunnable parentRunnable = parentStack.peek();
						Parallel runnable = new Parallel();
						parentRunnable.addRunnable(runnable);
						parentStack.push(runnable);
					} else if (candidate instanceof ActionInstance.SequenceActionInstance) {
						IListRunnable parentRunnable = parentStack.peek();
						Sequential runnable = new Sequential();
						parentRunnable.addRunnable(runnable);
						parentStack.push(runnable);
					} else if (!candidate.isCompound()) {
						IListRunnable parentRunnable = parentStack.peek();
						Atomic runnable = new Atomic(candidate);
						parentRunnable.addRunnable(runnable);
					}
					return true;
				}

				@Override
				public void postVisit(ActionInstance candidate) {
					// Pops only for the kinds that pushed in visit, keeping the stack balanced so
					// the root Sequential stays at the bottom.
					if (candidate instanceof ActionInstance.ParallelActionInstance) {
						parentStack.pop();
					} else if (candidate instanceof ActionInstance.SequenceActionInstance) {
						parentStack.pop();
					}
				}
			};
			((ActionInstance) scenario.rootAction).accept(visitor);
			// Execution starts only after the whole tree of runnables has been built.
			rootRunnable.run();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public interface IListRunnable extends Runnable {
		void addRunnable(Runnable runnable);
	}

}
