/*
 * Tracks a documentation generation run. It forwards progress to an Eclipse monitor while printing
 * sub-task names, per-step timings and percentages to the project's progress console. When the run
 * ends, it prints per-language, Sphinx and total durations. beginTask must come first because it
 * sets the totals and the start time. After that, subTask/worked pairs report steps, beginSphinx
 * and workedSphinx bracket the Sphinx phase, and done prints the summary. A run succeeds when it
 * is not cancelled and its exit code is SUCCESS.
 */
package ro.evvono.dvt.specador;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.IDVTProgressMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class SpecadorProgressMonitor implements IProgressMonitor, IDVTProgressMonitor {

	private SpecadorModel   model;
	private IProject        project;
	private IProgressMonitor monitor;

	private String taskTitle;
	private int totalWork;
	private int adjustedTotal;
	private long taskStartMillis;
	private long sphinxStartMillis;

	/**
	 * Timings are stored in the enum constants themselves, so every monitor instance shares them
	 * and they hold the last values recorded.
	 */
	public enum SpecadorLanguageKind{
		VLOG("Verilog"), VHDL("VHDL"), E("eLanguage"), MISC("Misc");

		private String _name;
		private long beginLanguageTime;
		private long endLanguageTime;
		private SpecadorLanguageKind(String name) {
			_name = name;
		}
		public String getName() {
			return _name;
		}
		public void beginLanguage() {
			beginLanguageTime = System.currentTimeMillis();
		}

		private void recordEnd() {
			this.endLanguageTime = System.currentTimeMillis();
		}

		private long elapsedMillis() {
			return endLanguageTime - beginLanguageTime;
		}
	}

	/**
	 * A positive value replaces the next measured sub-task interval once; -1 means no override.
	 */
	private long durationOverride = -1;

	/**
	 * -1 means no sub-task timing is pending, so worked prints no duration.
	 */
	private long subTaskStartNanos = -1;
	private String subTaskName;
	private int workedUnits = -1;

	private SpecadorExitCode exitCodeValue = SpecadorExitCode.SUCCESS;

	public final static int NO_PROGRESS = -1;
	private final static double progressRatio = 0.20;
	private boolean sphinxDone;

	public SpecadorProgressMonitor(SpecadorModel model, IProgressMonitor monitor) {
		this.model = model;
		this.project = model.getProject();
		this.monitor = monitor;
	}

	public void beginLanguage(SpecadorLanguageKind language){
		language.beginLanguage();
	}

	public void endLanguage(SpecadorLanguageKind language){
		language.recordEnd();
	}

	public long getLanguageElapsedTime(SpecadorLanguageKind language){
		return language.elapsedMillis();
	}

	public void beginSphinx() {
		sphinxStartMillis = System.currentTimeMillis();
	}

	@Override
	public void beginTask(String name, int totalWork) {
		this.taskTitle = name;
		this.totalWork = totalWork;		
		// The wrapped monitor is given about 25% more work than callers report, which reserves
		// room for the Sphinx phase. For totalWork 100, 100/0.8 gives 125; the difference of 25 is
		// odd, so the total becomes 126 and workedSphinx adds exactly 13.
		adjustedTotal = (int) (totalWork / (1 - progressRatio));
		if((adjustedTotal - this.totalWork) % 2 != 0) {
			adjustedTotal++;
		}
			
		taskStartMillis = System.currentTimeMillis();
		workedUnits = 0;
		ProgressPrinter.INSTANCE.printProgressRaw(project, taskTitle + "... ");
		monitor.beginTask(name, adjustedTotal);
	}

	@Override
	public void subTask(String name) {
		subTaskName = beginSubTask(name);
		monitor.subTask(name);
	}

	@Override
	public void worked(int work) {
		// Work is counted only while a task is active, because done sets totalWork to 0.
		if(this.totalWork != 0) {
			this.workedUnits += work;
		}
		ProgressPrinter.INSTANCE.printProgressRaw(project, subTaskName + elapsedSuffix());
		monitor.worked(work);
	}

	public void workedSphinx() {
		// Half of the reserved extra, for example (126 - 100) / 2 = 13.
		int work = (adjustedTotal - this.totalWork) / 2;
		this.workedUnits += work;
		monitor.worked(work);

		sphinxDone = true;
	}

	public boolean hasFinishedSuccesfully() {
		if(!isCanceled() && exitCodeValue == SpecadorExitCode.SUCCESS) {
			return true;
		}
		return false;
	}

	@Override
	public void done() {
		// Cleared first, so any later worked calls neither count work nor show a percentage.
		this.totalWork = 0;

		if (hasFinishedSuccesfully()){
			long inSphinx = System.currentTimeMillis() - sphinxStartMillis;
			long elapsed = System.currentTimeMillis() - taskStartMillis;
			// Only languages present in the model get a time line; a language never begun or ended
			// reports whatever its constant last recorded.
			if(model.hasVlogNature()){
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, SpecadorLanguageKind.VLOG.getName(), StopWatch.formatDuration(getLanguageElapsedTime(SpecadorLanguageKind.VLOG))));
			}
			if(model.hasVhdlNature()){
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, SpecadorLanguageKind.VHDL.getName(), StopWatch.formatDuration(getLanguageElapsedTime(SpecadorLanguageKind.VHDL))));
			}
			if(model.hasEdtNature()){
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, SpecadorLanguageKind.E.getName(), StopWatch.formatDuration(getLanguageElapsedTime(SpecadorLanguageKind.E))));
			}

			// The Sphinx line appears only after workedSphinx; calling beginSphinx alone is not
			// enough.
			if (sphinxDone){

				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, "Sphinx", StopWatch.formatDuration(inSphinx)));
			}
			ProgressPrinter.INSTANCE.printProgressRaw(project, "*** Total generation time [" + StopWatch.formatDuration(elapsed) + "] ***");
		}

		monitor.done();
	}

	@Override
	public void setTaskName(String name) {
		monitor.setTaskName(name);
	}

	@Override
	public void setCanceled(boolean canceled) {
		monitor.setCanceled(canceled);
	}

	@Override
	public boolean isCanceled() {
		// An error state in the memory monitor counts as cancellation even when the user did not
		// cancel.
		return monitor.isCanceled() || MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getState());
	}

	@Override
	public void internalWorked(double work) {
		monitor.internalWorked(work);
	}

	private String beginSubTask(String name) {
		subTaskStartNanos = System.nanoTime();

		return name + "...";
	}

	public void overwriteDuration(long millis) {
		durationOverride = millis;
	}

	private String elapsedSuffix() {
		if(subTaskStartNanos == -1) {
			return "";
		}
		// Only the first worked call after a subTask prints a duration, because the start time and
		// any override are reset here.
		final long nanos = durationOverride > 0 ? durationOverride : System.nanoTime() - subTaskStartNanos;
		subTaskStartNanos = -1;
		durationOverride = -1;
		return formatTiming(nanos / 1000000);
	}

	private String formatTiming(final long millis) {
		StringBuilder builder = new StringBuilder();		
		if(this.totalWork != 0) {
			// An integer percent, capped at 100 because workedUnits also includes the Sphinx
			// units; for example, 30 of 120 with 42 ms prints [42 ms][25%].
			int relProgress = this.workedUnits * 100 / this.totalWork;
			if(relProgress > 100) {
				relProgress = 100;
			}
			builder.append('[');
			builder.append(millis);
			builder.append(" ms]");
			builder.append("[");
			builder.append(relProgress);
			builder.append("%]");
		}
		else {
			builder.append('[');
			builder.append(millis);
			builder.append(" ms]");
		}
		return builder.toString();
	}

	public void setExitCodeValue(SpecadorExitCode exitCodeValue) {
		this.exitCodeValue = exitCodeValue;
	}

	public SpecadorExitCode getExitCodeValue() {
		return this.exitCodeValue;
	}
	
	@Override
	public void setExitCode(int exitCode) {
		// An id that matches no constant stores null, which hasFinishedSuccesfully treats as
		// failure.
		setExitCodeValue(SpecadorExitCode.fromId(exitCode));
	}

	@Override
	public int getExitCode() {
		return this.exitCodeValue.getId();
	}
	
}
