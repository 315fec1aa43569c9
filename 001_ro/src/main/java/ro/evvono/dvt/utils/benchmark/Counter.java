/*
 * Keeps named event counters in one static, insertion-ordered map shared by all callers, creating
 * each counter the first time its name is looked up. Callers increment counters by name, read them
 * back, print single lines or a prefix-filtered report to the test helper's standard output, and
 * remove counters by prefix. A null name stands for the current thread's name.
 */
package ro.evvono.dvt.utils.benchmark;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import ro.evvono.dvt.test.TestHelper;

/**
 * Simple class for counting "events" during the execution of DVT. Note that this class is <b>NOT</b> thread safe !
 */
public class Counter {

  private long    count;
  private String  name;

  private static Map<String, Counter> counters = new LinkedHashMap<>();

  public Counter(String name) {
    this.name = name;
  }

  /**
   * Get-or-create: an unknown name is added to the map, so even a print through here leaves a zero
   * counter behind.
   */
  public static Counter getCounter(String strName) {
    if (strName == null) {
      strName = Thread.currentThread().getName();
    }
    Counter retVal = counters.get(strName);
    if (retVal == null) {
      retVal = new Counter(strName);
      counters.put(strName, retVal);
    }
    return retVal;
  }




  /**
   * Utility function for incrementing by 1 a named Counter
   *
   */
  public static void increment(String strName) {
    Counter theCounter = getCounter(strName);
    theCounter.count++;
  }


  public static void printCounter(String strName, String strTag) {
    String label = "";
    if ((strTag != null) && !strTag.isEmpty()) {
      label = "[" + strTag + "] ";
    }

    Counter theCounter = getCounter(strName);
    // For name "parse", tag "A" and count 3 this prints "[CNT]parse [A]  3"; an empty tag gives
    // "[CNT]parse  3".
    TestHelper.stdOut.println("[CNT]" + theCounter.name + " " + label + " " + theCounter.count);
  }


  public static void printReport(String strStartOfName) {
    if (strStartOfName == null) {
      strStartOfName = "";
    }
    TestHelper.stdOut.println("=========== Counter report ===========");
    for (String strName : counters.keySet()) {
      if (strName.startsWith(strStartOfName)) {
        printCounter(strName, "");
      }
    }
    TestHelper.stdOut.println("======================================");
  }


  public static void removeCounters(String strStartOfName) {
    // A null or empty prefix clears every counter; otherwise keys are removed through the iterator
    // so the map can change mid-loop.
    if ((strStartOfName == null) || strStartOfName.isEmpty()) {
      counters.clear();
    } else {
      Iterator<String> keyIt = counters.keySet().iterator();
      while (keyIt.hasNext()) {
        String strName = keyIt.next();
        if (strName.startsWith(strStartOfName)) {
          keyIt.remove();
        }
      }
    }
  }


  public long getCount() {
    return count;
  }


  public void resetCount() {
    count = 0;
  }


  /**
   * Unlike getCounter, an unknown name returns 0 without being registered.
   */
  public static long getCountFor(String strName) {
    if (strName == null) {
      strName = Thread.currentThread().getName();
    }
    Counter retVal = counters.get(strName);
    if (retVal == null) {
      return 0;
    }

    return retVal.getCount();
  }

}
