/*
 * Splits one Eclipse progress monitor into a sub-monitor per build invocation, each sized by how
 * many PATH properties (top files) that invocation has, so the build's total work is the sum of
 * those counts. The constructor builds every monitor and starts the main task up front. After
 * that, callers select an invocation with invocBegin(n), report its top files through
 * fileStarted/fileDone, and close it with invocDone. The current invocation index is shared state
 * that only invocBegin changes. Paths that are not top files of the current invocation are
 * ignored.
 */
package ro.evvono.vhdldt.builders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.buildconfig.Invocation;

/**
 * Reports build progress per invocation and per top file.
 */
public class BuildProgressMonitoring {
	private static final String LABEL_PREFIX = "[VHDL build] ";
	private IProgressMonitor fBuildMonitor;
	private int fTotalBuildWork; //nof of files to parse
	private int fCurrentInvocation;
	private List<InvocationProgressMonitor> fInvocationMonitors = new ArrayList<BuildProgressMonitoring.InvocationProgressMonitor>();

	public BuildProgressMonitoring(final IProgressMonitor monitor, List<Invocation> invocations) {
		fBuildMonitor = monitor;
		
		makeMonitors(invocations);
		
		fBuildMonitor.beginTask(LABEL_PREFIX, fTotalBuildWork);
		fBuildMonitor.subTask(LABEL_PREFIX);
	}

	private void makeMonitors(List<Invocation> invocations) {
		for (int i = 0; i < invocations.size(); i++) {
			List<String> topFiles = new ArrayList<String>();
			for(BuildConfigProperty p : invocations.get(i).getProperties()){
				if(p.getKind() == BuildConfigProperty.PATH) {
					topFiles.add(p.getValue());
				}
			}
			InvocationProgressMonitor invocationProgressMonitor = new InvocationProgressMonitor(i, topFiles);
			// Adds this invocation's count to the total, e.g. invocations with 2 and 3 PATH
			// properties give a total of 5.
			fTotalBuildWork += invocationProgressMonitor.fNofTopFiles; 
			fInvocationMonitors.add(invocationProgressMonitor);
		}
	}

	public void fileStarted(String path) {
		fInvocationMonitors.get(fCurrentInvocation).topBegin(path);
	}

	public void fileDone(String path) {
		fInvocationMonitors.get(fCurrentInvocation).topDone(path);
	}

	public void invocBegin(int invocNumber) {
		fCurrentInvocation = invocNumber;
		fInvocationMonitors.get(fCurrentInvocation).invocBegin();
	}

	public void invocDone(int invocNumber) {
		// Closes the invocation selected by the most recent invocBegin.
		fInvocationMonitors.get(fCurrentInvocation).invocDone();
	}

	class InvocationProgressMonitor {
		int fTopFileNo;
		Set<String> fTopFilesSet;
		
		int fNofTopFiles;
		int fInvocationNumber;
		
		IProgressMonitor fInvocationMonitor;
		IProgressMonitor fTopFilesMonitor;
		
		public InvocationProgressMonitor(int invocationNumber, List<String> topFiles ) {
			fInvocationNumber = invocationNumber;
			fTopFilesSet = new HashSet<String>(topFiles);
			fNofTopFiles = topFiles.size();
			// Each invocation takes fNofTopFiles ticks of the build monitor, and the top-file
			// monitor takes all of the invocation's ticks, so finishing every top file fills the
			// invocation's whole share.
			fInvocationMonitor = new SubProgressMonitor(fBuildMonitor, fNofTopFiles, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
			fTopFilesMonitor = new SubProgressMonitor(fInvocationMonitor, fNofTopFiles, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		}

		public void topBegin(String top) {
			if(!fTopFilesSet.contains(top))
				return;
			fTopFileNo++;
			// Shows a label such as "(2/3) path", counting in start order.
			fTopFilesMonitor.subTask(new StringBuilder("(").append(fTopFileNo).append("/").append(fNofTopFiles).append(") ").append(top).toString());
		}

		public void topDone(String top) {
			if(!fTopFilesSet.contains(top))
				return;
			fTopFilesMonitor.worked(1);
			// Removing the path means a repeated fileDone for it adds no second tick, and an empty
			// set means every top file has finished.
			fTopFilesSet.remove(top);
			if(fTopFilesSet.isEmpty()){
				fTopFilesMonitor.done();
			}
		}

		public void invocBegin() {
			// The number is zero-based, so invocation 0 of 2 shows "[VHDL build] [Invocation #1/2]
			// ".
			fInvocationMonitor.beginTask(
					new StringBuilder(LABEL_PREFIX)
					.append("[Invocation #").append(fInvocationNumber+1).append("/").append(fInvocationMonitors.size()).append("] ").toString(),
					fNofTopFiles);
			fTopFilesMonitor.beginTask("Loading top ", fNofTopFiles);
		}

		public void invocDone() {
			fInvocationMonitor.done();
		}
	}
}
