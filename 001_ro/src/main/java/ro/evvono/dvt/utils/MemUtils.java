package ro.evvono.dvt.utils;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;

import ro.evvono.dvt.startup.core.DVTLogger;

public class MemUtils {
	
	public static final String MEMORY_STATISTICS_ENV = "DVT_COLLECT_MEMORY_STATISTICS";
	/**
	 * True only when the environment variable is "true", ignoring case; an unset variable gives
	 * false.
	 */
	public static final boolean collectMemoryStatistics = Boolean.parseBoolean( System.getenv( MEMORY_STATISTICS_ENV ) );
	
	public static final void collectGarbage(){

        try {

            long usedMem1 = usedMemory(), usedMem2 = Long.MAX_VALUE;
            // Repeats while each pass still frees memory, for at most 1000 passes.
            for (int i = 0; (usedMem1 < usedMem2) && (i < 1000); ++i) {
                usedMem2 = usedMem1;
            	long gcCount = -1;
                //get GC count and refresh it after run finalizers
            	gcCount = gcCollectionCount();
				System.runFinalization();
            	// The count is read again after the finalizers run, so the wait below watches only
            	// for the collection started next.
            	gcCount = gcCollectionCount();
            	//get GC count and run GC
            	System.gc();
            	//wait until the GC run
                int waits = 0;
                while (gcCollectionCount() == gcCount && waits++ < 1000)
                  Thread.yield();
                // Yields until the collection count changes, giving up after a bounded number of
                // checks if the count never changes.
                Thread.yield();
                usedMem1 = usedMemory();
            }
        } catch ( Exception e ){
        	
        	DVTLogger.INSTANCE.logError( e );
        }

	}

	public static final long getUsedMemory( final boolean runGc ){
		if ( runGc ){
			collectGarbage();
		}
		
		return usedMemory();
	}

	
	private static long usedMemory() {
	    return Runtime.getRuntime().totalMemory() - 
	         Runtime.getRuntime().freeMemory();
	  }

	private static long gcCollectionCount() {
	    long gcCount = 0;
	    for (GarbageCollectorMXBean gcBean :
	        ManagementFactory.getGarbageCollectorMXBeans()) {
	      long count = gcBean.getCollectionCount();
	      // A bean reports -1 when the count is unavailable, so it is skipped rather than
	      // subtracted.
	      if (count != -1) { gcCount += count; }
	    }
	    return gcCount;
	  }

	private static final String HOTSPOT_BEAN_NAME =
	        "com.sun.management:type=HotSpotDiagnostic";

	    private static final String HOTSPOT_BEAN_CLASS =  "com.sun.management.HotSpotDiagnosticMXBean";
	private static final String DUMP_HEAP_METHOD = "dumpHeap";
	
	// this is the bean as an Object
	   static private Object hotSpotBean;
	   
		/**
		 * Dump a heap for analysis
		 * @param fileName
		 */
		public static void dumpHeap( String fileName ) {
			
			// initialize hotspot bean
			if (hotSpotBean == null) {
				// Created once and reused; if creation fails the field stays null and the next
				// call tries again.
				hotSpotBean = createDiagnosticBean();
			}
			try {
				Class<?> clazz = Class.forName(HOTSPOT_BEAN_CLASS);
				if (clazz == null) {
					DVTLogger.INSTANCE.logError("Could not load class " + HOTSPOT_BEAN_CLASS);
					return;
				}
				// get method 
				Method m = clazz.getMethod(DUMP_HEAP_METHOD, new Class<?>[] {String.class, Boolean.TYPE});
				if (m == null) {
					DVTLogger.INSTANCE.logError("Could not find method "
							+ DUMP_HEAP_METHOD);
					return;
				}
				// invoke method
				m.invoke( hotSpotBean, fileName, false);
			}

			catch (Exception objE) {
				DVTLogger.INSTANCE.logError(objE);
			}
		}

		private static Object createDiagnosticBean() {
			try {
				// get the HotSpotDiagnosticMXBean class itself
				Class<?> bean = Class.forName(HOTSPOT_BEAN_CLASS);
				return ManagementFactory.newPlatformMXBeanProxy(
						ManagementFactory.getPlatformMBeanServer(),
						HOTSPOT_BEAN_NAME, bean);
			} catch (Exception objE) {
				return null;
			}
		}
		
	/**
	 * @param first can only be divided
	 * @param second can only be multiplied
	 */
	public static boolean isSignificantResize(long first, long second) {
		// Percent of first that second is, for example first 200 and second 300 give 150. A first
		// of 0 throws ArithmeticException.
		long percentile = second  * 100 / first;
		// The allowed band gets narrower as first grows. At 1024 this is 25, giving 75 to 125
		// percent, the same as the range above 1024.
		long non_linear = Math.max(((first - 512  ) * 25 / 512   ), 0);
		long non_linear2 = Math.max(((first - 64  ) * 50 / 64    ), 0);
		
		// if the change is at most 16 bytes, allow for rounding errors and declare it OK.
		if (Math.abs(first - second)  <= 16) { 
			return false;
		}
		
		if (first > 1024) {
			if (percentile < 75 || 125 < percentile) {
				return true;
			}
		} else if (first > 128) {
			if (percentile < (50 + non_linear) || (150 - non_linear ) < percentile) {
				return true;
			}
		} else { 
			// At 64 or less, non_linear2 is 0, so the band is 0 to 200 percent. At 128 it is 50,
			// giving 50 to 150, which joins the middle range.
			if (percentile < (0 + non_linear2) || (200 - non_linear2 ) < percentile) {
				return true;
			}
		}
		return false;
	}

}
