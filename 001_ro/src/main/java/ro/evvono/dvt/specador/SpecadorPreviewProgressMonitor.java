/*
 * Wraps an Eclipse progress monitor and passes every progress call straight to it. This skips the
 * parent's console printing, timing, work counting and summary output. Because isCanceled is
 * overridden, the inherited success check no longer treats a memory-monitor error as cancellation.
 */
package ro.evvono.dvt.specador;

import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.IDVTProgressMonitor;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

public class SpecadorPreviewProgressMonitor extends SpecadorProgressMonitor implements IProgressMonitor,
		IDVTProgressMonitor {

	private IProgressMonitor _monitor;
	
	public SpecadorPreviewProgressMonitor(SpecadorModel model, IProgressMonitor monitor) {
		// The parent still reads the project from the model, so model must not be null.
		super(model, monitor);
		_monitor = monitor;
	}

	@Override
	public void beginTask(String name, int totalWork) {
		_monitor.beginTask(name, totalWork);
	}

	@Override
	public void subTask(String name) {
		_monitor.subTask(name + "...");
	}

	@Override
	public void worked(int work) {
		_monitor.worked(work);
	}

	@Override
	public void done() {
		_monitor.done();
	}

	@Override
	public void setTaskName(String name) {
		_monitor.setTaskName(name);
	}

	@Override
	public void setCanceled(boolean canceled) {
		_monitor.setCanceled(canceled);
	}

	@Override
	public boolean isCanceled() {
		return _monitor.isCanceled();
	}

	@Override
	public void internalWorked(double work) {
		_monitor.internalWorked(work);
	}

}
