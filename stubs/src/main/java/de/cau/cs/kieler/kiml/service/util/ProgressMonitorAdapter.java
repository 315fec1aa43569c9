package de.cau.cs.kieler.kiml.service.util;

import org.eclipse.core.runtime.IProgressMonitor;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;

/**
 * Stand-in for the old KIELER adapter from an Eclipse progress monitor (not served from Maven Central); it times
 * the work between begin and done.
 */
public class ProgressMonitorAdapter implements IKielerProgressMonitor
{
	private final IProgressMonitor monitor;
	private long start;
	private double executionTime;

	public ProgressMonitorAdapter(IProgressMonitor monitor)
	{
		this.monitor = monitor;
	}

	@Override
	public boolean begin(String name, float totalWork)
	{
		start = System.nanoTime();
		if (monitor != null)
		{
			monitor.beginTask(name, (int) totalWork);
		}
		return true;
	}

	@Override
	public void done()
	{
		executionTime = (System.nanoTime() - start) / 1e9;
		if (monitor != null)
		{
			monitor.done();
		}
	}

	@Override
	public boolean isCanceled()
	{
		return monitor != null && monitor.isCanceled();
	}

	@Override
	public double getExecutionTime()
	{
		return executionTime;
	}
}
