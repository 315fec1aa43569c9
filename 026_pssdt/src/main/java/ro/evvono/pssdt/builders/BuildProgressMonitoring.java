package ro.evvono.pssdt.builders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;

/**
 * Hierarchy of progress monitors for the PSS build
 */
public class BuildProgressMonitoring {
	private static final String LABEL_PREFIX = "[PSS build] ";
	// main progress monitor of the build
	private IProgressMonitor fBuildMonitor; 
	// total number of tops to be compiled
	private int fTotalBuildWork;
	// current invocation number
	private int fCurrentInvocation;
	// invocation progress monitors
	private List<InvocationProgressMonitor> fInvocationMonitors = new ArrayList<>();
	
	/**
	 * Sets the progress monitor for the whole build.
	 * 
	 * @param monitor  the parent progress monitor
	 * @param invocations  list of Invocations to extract the top files from and build the invocation monitors
	 */
	public BuildProgressMonitoring(IProgressMonitor monitor, List<Invocation> invocations) {
		fBuildMonitor = monitor;
		makeMonitors(invocations);
		
		// Total work is the sum of top files over all invocations, so it must be computed by
		// makeMonitors before beginTask is called.
		fBuildMonitor.beginTask(LABEL_PREFIX, fTotalBuildWork);
		fBuildMonitor.subTask(LABEL_PREFIX);
	}


	private void makeMonitors(List<Invocation> invocations) {
		for (int i = 0; i < invocations.size(); i++) {
			List<String> topFiles = new ArrayList<>();
			// kind 0 marks a top file property
			for(BuildConfigProperty p: invocations.get(i).getProperties())
				if(p.getKind() == BuildConfigProperty.PATH) topFiles.add(p.getValue());
			
			InvocationProgressMonitor invocationProgressMonitor = new InvocationProgressMonitor(i, topFiles);
			// Each invocation claims as many ticks of the build monitor as it has top files; an
			// invocation with none claims zero.
			fTotalBuildWork += invocationProgressMonitor.fNofTopFiles;
			fInvocationMonitors.add(invocationProgressMonitor);
		}
	}

	/**
	 * Updates the progress monitor and its subtasks on top file start.
	 * 
	 * @param path  the file path of the top under compilation
	 */
	public void fileStarted(String path) {
		fInvocationMonitors.get(fCurrentInvocation).topBegin(path);
	}

	/**
	 * Works the progress monitor and its subtasks on top file finish.
	 * 
	 * @param path  the file path of the top under compilation
	 */
	public void fileDone(String path) {
		fInvocationMonitors.get(fCurrentInvocation).topDone(path);
	}
	
	/**
	 * Beginning of a new invocation. Makes the corresponding progress monitors ready.
	 * @param invocNumber  invocation index
	 */
	public void invocBegin(int invocNumber) {
		fCurrentInvocation = invocNumber;
		fInvocationMonitors.get(fCurrentInvocation).invocBegin();
	}
	
	/**
	 * Finish of current invocation. Works the corresponding progress monitor.
	 * @param invocNumber  invocation index
	 */
	public void invocDone(int invocNumber)  {
		// The argument is not used; the monitor closed is the one picked by the last invocBegin
		// call.
		fInvocationMonitors.get(fCurrentInvocation).invocDone();
	}
	
	/**
	 * Two-level progress for one invocation: an invocation monitor that holds a nested monitor
	 * counting its top files.
	 */
	class InvocationProgressMonitor {
		int fTopFileNo;
		Set<String> fTopFilesSet;
		int fNofTopFiles;
		int fInvocationNumber;
		IProgressMonitor fInvocationMonitor;
		IProgressMonitor fTopFilesMonitor;
		public InvocationProgressMonitor(int invocationNumber, List<String> topFiles) {
			fInvocationNumber = invocationNumber;
			// Duplicate top paths collapse in the set while fNofTopFiles still counts them, so
			// with duplicates the counter shown can stop short of the total and the nested monitor
			// is never fully worked.
			fTopFilesSet = new HashSet<>(topFiles);
			fNofTopFiles = topFiles.size();
			// Both sub-monitors are created here, but their tasks only begin in invocBegin, so
			// topBegin and topDone must not run before it.
			fInvocationMonitor = new SubProgressMonitor(fBuildMonitor, fNofTopFiles, 
					SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			fTopFilesMonitor = new SubProgressMonitor(fInvocationMonitor, fNofTopFiles, 
					SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		}
		
		public void topBegin(String top) {
			// Files not listed as tops for this invocation, such as included files, produce no
			// progress update.
			if(fTopFilesSet.contains(top)) {
				fTopFileNo++;
				// Shows a label such as "(2/5) path"; the counter increases on every begin of a
				// listed top, even one seen before that is still pending.
				fTopFilesMonitor.subTask("(" + fTopFileNo + "/" + fNofTopFiles + ") " + top);
			}
		}
		
		public void topDone(String top) {
			if(!fTopFilesSet.contains(top)) return;
			
			fTopFilesMonitor.worked(1);
			// Removing the path makes a repeated done report for the same top count only once.
			fTopFilesSet.remove(top);
			// Closes the nested monitor once every distinct top has been reported done.
			if(fTopFilesSet.isEmpty()) fTopFilesMonitor.done();
		}
		
		public void invocBegin() {
			fInvocationMonitor.beginTask(LABEL_PREFIX + "[Invocation #" + (fInvocationNumber + 1) + "/" 
					+ fInvocationMonitors.size() + "] ", fNofTopFiles);
			fTopFilesMonitor.beginTask("Loading top ", fNofTopFiles);
		}
		
		public void invocDone() {
			fInvocationMonitor.done();
		}
	}
}
