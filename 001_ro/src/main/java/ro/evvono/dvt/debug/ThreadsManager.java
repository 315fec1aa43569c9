/*
 * Converts the interpreter's threads and stack frames into Debug Adapter Protocol objects and
 * remembers each reported frame under a numeric id. Later restart-frame requests, and other
 * callers of getFrameById, use that id to find the interpreter frame again. A threads request
 * starts a new round: it clears the frame map, resets the id counter to zero and resets
 * VariablesManager. Each stackTrace then numbers frames from the counter, so ids stay unique until
 * the next threads request.
 */
package ro.evvono.dvt.debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.lsp4j.debug.RestartFrameArguments;
import org.eclipse.lsp4j.debug.Source;
import org.eclipse.lsp4j.debug.StackFrame;
import org.eclipse.lsp4j.debug.StackTraceArguments;
import org.eclipse.lsp4j.debug.StackTraceResponse;
import org.eclipse.lsp4j.debug.Thread;
import org.eclipse.lsp4j.debug.ThreadsResponse;

import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugTarget;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThread;
import ro.evvono.dvt.debug.core.intrp.model.IntrpDebugThreadKindGroup;
import ro.evvono.dvt.debug.core.intrp.model.IntrpStackFrame;
import ro.evvono.dvt.startup.core.DVTLogger;

public enum ThreadsManager {

	INSTANCE;

	/**
	 * Last frame id handed out. The first frame after a reset gets 1.
	 */
	AtomicInteger stackFrameIds = new AtomicInteger(0);
	/**
	 * Maps frame ids to interpreter frames. stackTrace fills it and threads empties it.
	 */
	Map<Integer, IntrpStackFrame> framesById = new HashMap<>();

	public ThreadsResponse threads(BooleanSupplier guard) {
		if (guard.getAsBoolean()) {
			return null;
		}

		resetFrames();

		ThreadsResponse result = new ThreadsResponse();
		try {
			IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();

			// Without a target, or when the target reports having threads but lists none, a single
			// placeholder thread with id 1 stands for the running elaboration.
			if (debugTarget == null
					|| (debugTarget.getThreads().length == 0 && debugTarget.hasThreads())) {

				Thread threadElaboration = new Thread();
				threadElaboration.setName("UVM Elaboration Running");
				threadElaboration.setId(1);
				result.setThreads(new Thread[] { threadElaboration });
				return result;
			}

			List<IThread> threads = Arrays.asList(debugTarget.getThreads());
			List<Thread> convertedThreads = convertThreads(threads, guard);

			// This list is also empty when the guard tripped during conversion, and the reply is
			// then null.
			if (convertedThreads.isEmpty()) {
				return null;
			}

			result.setThreads(convertedThreads.toArray(new Thread[0]));

		} catch (Exception e) {
			// The error is logged and the response is returned as built so far.
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	private List<Thread> convertThreads(List<IThread> threads, BooleanSupplier guard) {
		List<Thread> result = new ArrayList<>();

		// Groups are flattened recursively, so their member threads appear directly in the result
		// and groups with nothing to convert add nothing. For example, a group holding two threads
		// plus an empty group yield two DAP threads.
		for (IThread iThread : threads) {

			if (guard.getAsBoolean()) {
				return Collections.emptyList();
			}

			if (iThread instanceof IntrpDebugThreadKindGroup) {
				IntrpDebugThreadKindGroup group = (IntrpDebugThreadKindGroup) iThread;
				List<IThread> intrpThreads = group.getMembers();
				List<Thread> converted = convertThreads(intrpThreads, guard);

				if (converted.isEmpty()) {
					continue;
				}
				result.addAll(converted);
			} else if (iThread instanceof IntrpDebugThread) {
				result.add(toDapThread((IntrpDebugThread) iThread));
			}
		}

		return result;
	}

	private Thread toDapThread(IntrpDebugThread thread) {
		Thread result = new Thread();
		result.setName(thread.getName());
		result.setId(thread.getId());
		return result;
	}

	public StackTraceResponse stackTrace(BooleanSupplier guard, StackTraceArguments args) {
		if (guard.getAsBoolean()) {
			return null;
		}

		StackTraceResponse result = new StackTraceResponse();
		try {
			IntrpDebugThread activeThread = getActiveThread();
			List<StackFrame> frames = new ArrayList<>();

			// Only the active thread has frames. Any other thread id gets an empty trace with zero
			// total frames.
			if (activeThread == null || activeThread.getId() != args.getThreadId()) {
				result.setTotalFrames(0);
				result.setStackFrames(frames.toArray(new StackFrame[0]));
				return result;
			}

			IStackFrame[] threadFrames = activeThread.getStackFrames();

			for (IStackFrame frame : threadFrames) {

				if (guard.getAsBoolean()) {
					return null;
				}

				if (frame instanceof IntrpStackFrame) {
					IntrpStackFrame intrpFrame = (IntrpStackFrame) frame;

					StackFrame f = new StackFrame();
					// After a threads request resets the counter, a three-frame trace gets ids 1,
					// 2 and 3. A second trace before the next threads request continues at 4.
					// Frames of other types take no id.
					f.setId(stackFrameIds.incrementAndGet());
					f.setLine(frame.getLineNumber());
					f.setName(intrpFrame.getName());
					Source source = new Source();
					source.setPath(intrpFrame.getPath().path);
					f.setSource(source);
					f.setCanRestart(intrpFrame.canDropToFrame());

					frames.add(f);
					// Keyed with the counter's current value, which is the id just given to f.
					framesById.put(stackFrameIds.get(), (IntrpStackFrame) frame);
				}
			}

			result.setStackFrames(frames.toArray(new StackFrame[0]));

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return result;
	}

	public void dropToFrame(BooleanSupplier guard, RestartFrameArguments args) {
		IntrpStackFrame frame = getFrameById(args.getFrameId());

		// Unknown ids, such as ones cleared by a newer threads request, are ignored.
		if (frame == null || !frame.canDropToFrame()) {
			return;
		}

		try {
			frame.dropToFrame();
		} catch (DebugException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public IntrpDebugThread getActiveThread() {
		IntrpDebugTarget debugTarget = LaunchManager.INSTANCE.getDebugTarget();

		if (debugTarget == null) {
			return null;
		}

		// The thread the target marks as current. The step handlers and stackTrace act only on it.
		return debugTarget.getCurrentThread();
	}

	public IntrpStackFrame getFrameById(int id) {
		// Returns null for ids never handed out or already cleared by resetFrames.
		if (!framesById.containsKey(id)) {
			return null;
		}

		return framesById.get(id);
	}

	private void resetFrames() {
		framesById.clear();
		stackFrameIds.set(0);
		// Variables are reset together with frames, so both start afresh with each threads
		// request.
		VariablesManager.INSTANCE.resetVariables();
	}

}
