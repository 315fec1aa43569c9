package ro.evvono.dvt.test;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.memorymonitor.MemoryMonitoringType;

/**
 * Forces the memory monitor into a given state by allocating memory until it reports that state.
 */
@ForTestingOrDebuggingOnly
public class MemoryMonitorTestUtils {

	private static Timer timer;

	public final static String tempFileName = "mem_monitor_test.temp";

	private final static int bytesPerMegabyte = 1024*1024;
	private final static int initialSize = 0;

	
	/**
	 * Each tick adds allocationSizeInMegabytes MiB, e.g. 100 gives 104857600 bytes; a size above
	 * 2047 overflows int and the allocation fails.
	 */
	public static void runMemoryTest(MemoryMonitorState testState, MemoryMonitoringType testType, int allocationPeriodInMilliseconds, int allocationSizeInMegabytes) 
	{
		LinkedList<byte[]> allocations = new LinkedList<>();

		// Only one test timer runs at a time; starting a new test cancels the previous one and
		// drops its allocations.
		if (timer != null) 
		{
			timer.cancel();
		}
		timer = new Timer();

		timer.scheduleAtFixedRate(new TimerTask(){

			@Override
			public void run() 
			{
				try 
				{
					// Allocation waits until the monitor watches the tested kind of run, so memory
					// is not consumed too early.
					if (!testType.equals(MemoryMonitor.getInstance().getMonitoringType()))
					{
						//try again, the monitor is not yet in the tested type
						return;
					}
					//the type is right
					
					//check if actual level is bellow tested level
					if (!testState.equals(MemoryMonitor.getInstance().getState()))
					{
						//apparently not yet! allocate more memory
						int size = initialSize + bytesPerMegabyte*allocationSizeInMegabytes;
						// The array is kept in the list so it stays reachable and the monitor sees
						// the memory as used.
						byte[] simulatedExternalAlloc = new byte[size];

						((List<byte[]>) allocations).add(simulatedExternalAlloc);
					}
					else
					{
						//alright, we made it! release all memory, reset timer and all is done.
						allocations.clear();
						// Clearing the list and cancelling the timer frees the memory once the
						// target state is reached.
						timer.cancel();
						timer = null;
					}
				}
				catch (OutOfMemoryError e)
				{
					// On OutOfMemoryError this tick is skipped and the next one retries.
					return;
				}
			}
			
		}, initialSize, allocationPeriodInMilliseconds);
	}
}
