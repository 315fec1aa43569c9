/*
 * Groups threads of one kind under a single node in the debug view, posing as an IThread so the
 * view can show it like a thread. Members are kept in the order added, and the name built from
 * them shows an id range. The group has no execution state of its own: it cannot suspend, resume
 * or step, and has no stack frames. Only termination does anything, by acting on the whole debug
 * target.
 */
package ro.evvono.dvt.debug.core.intrp.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.debug.core.model.IThread;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.XThreadDefinition;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;

public class IntrpDebugThreadKindGroup implements IThread, IIntrpLabelProvider {

	private IDebugTarget target;
	private XThreadDefinition.ThreadKind kind;
	private int groupId;
	/**
	 * Insertion order matters because the last thread added supplies the upper id shown by
	 * getName.
	 */
	private List<IThread> members;
	
	public IntrpDebugThreadKindGroup(IDebugTarget target, XThreadDefinition.ThreadKind kind, int groupId) {
		this.target = target;
		this.kind = kind;
		this.groupId = groupId;
		
		members = new ArrayList<IThread>();
	}

	public IDebugTarget getDebugTarget() {
		return target;
	}
	
	public int getGroupId() {
		return groupId;
	}
	
	public void addThread(IThread thread) {
		members.add(thread);
	}
	
	/**
	 * Returns the live list, so changes made by callers alter the group itself.
	 */
	public List<IThread> getMembers() {
		return members;
	}
	
	@Override
	public String getModelIdentifier() {
		return target.getModelIdentifier();
	}

	@Override
	public ILaunch getLaunch() {
		return target.getLaunch();
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	/**
	 * Execution control is refused here and by the other can* methods, and the matching actions
	 * below do nothing when called.
	 */
	@Override
	public boolean canResume() {
		return false;
	}

	@Override
	public boolean canSuspend() {
		return false;
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public void resume() throws DebugException {
	}

	@Override
	public void suspend() throws DebugException {
	}

	@Override
	public boolean canStepInto() {
		return false;
	}

	@Override
	public boolean canStepOver() {
		return false;
	}

	@Override
	public boolean canStepReturn() {
		return false;
	}

	@Override
	public boolean isStepping() {
		return false;
	}

	@Override
	public void stepInto() throws DebugException {
	}

	@Override
	public void stepOver() throws DebugException {
	}

	@Override
	public void stepReturn() throws DebugException {
	}

	@Override
	public boolean canTerminate() {
		return ! target.isTerminated();
	}

	@Override
	public boolean isTerminated() {
		return target.isTerminated();
	}

	/**
	 * Ends the entire target, so every thread of it stops, not only this group's members.
	 */
	@Override
	public void terminate() throws DebugException {
		target.terminate();
	}

	@Override
	public boolean hasStackFrames() throws DebugException {
		return false;
	}

	@Override
	public IStackFrame[] getStackFrames() throws DebugException {
		return null;
	}

	@Override
	public IStackFrame getTopStackFrame() throws DebugException {
		return null;
	}

	@Override
	public int getPriority() throws DebugException {
		return 0;
	}

	@Override
	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}

	@Override
	public String getName() throws DebugException {
		// The lower bound comes from groupId, not from the first member's id.
		String minId = String.valueOf(groupId);
		String maxId = "N/A";
		// Needs at least one member, or get throws IndexOutOfBoundsException; a last member that
		// is not an IntrpDebugThread leaves the upper bound as "N/A".
		IThread member = members.get(members.size() - 1);
		if(member instanceof IntrpDebugThread) {
			maxId = String.valueOf(((IntrpDebugThread) member).getId());
		}
		
		// With groupId 4 and a last member of id 9, this gives "<kind in lower case> threads [4
		// ... 9]".
		return kind.toString().toLowerCase() + " threads [" + minId + " ... " + maxId + "]";
	}

	@Override
	public String getLabel() {
		try {
			return getName();
		}
		catch (DebugException e) {
			// The error is logged and the label falls back to an empty string.
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.THREAD_RUNNING);
	}
}
