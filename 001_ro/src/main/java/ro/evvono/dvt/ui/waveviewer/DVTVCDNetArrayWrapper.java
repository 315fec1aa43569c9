/*
 * Combines the per-element signals of an array net into one multi-character waveform, where each
 * element owns one character position in the combined value, in the order the elements were added.
 * getModifications rebuilds the whole combined timeline from the elements' modification lists and
 * caches it against the set of time points seen, while getQueue appends to the inherited queue
 * only entries later than its current tail. getPath reports the indices added so far as a range
 * suffix.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.stream.Collectors;

public class DVTVCDNetArrayWrapper extends DVTVCDSignalWrapper {

  /**
   * Keyed by array index; the LinkedHashMap keeps insertion order, which fixes each element's
   * character position in combined values.
   */
  private Map<Integer, DVTVCDSignalWrapper> elements;
  /**
   * Time points used for the last rebuild of modifications; an equal set on the next call means
   * the cached result is returned as is.
   */
  TreeSet<Long> times;

  /**
   * Both stay -1 until the first addElement; then they hold the first and the latest index passed,
   * not the minimum and maximum.
   */
  private int firstIndex = -1;
  private int lastIndex = -1;

  public DVTVCDNetArrayWrapper(String identifier, int width, String arrayName, WSignalElementPath path) {
    super(identifier, width, WaveViewerSignalType.ARRAY_WRAPPER.toString(), arrayName, path);
    elements = new LinkedHashMap<>();
  }

  /**
   * Adds an element to the array signal.  
   * @param element to be added
   * @param index of the element in the array
   */
  public void addElement(DVTVCDSignalWrapper element, int index) {
    elements.put(index, element);
    if (firstIndex == -1)
      firstIndex = index;
    lastIndex = index;
    // Width grows by one per call on top of the constructor width, e.g. "0" becomes "1";
    // getModifications and getQueue use it as the length of combined values.
    width = Integer.toString(Integer.parseInt(width) + 1);
  }

  /**
   * Returns an element stored at the specified index, null if not found
   * @param index
   * @return {@link DVTVCDSignalWrapper}
   */
  public DVTVCDSignalWrapper getElement(int index) {
    return elements.get(index);
  }

  /**
   * Tries to put together all the grouped signals into an array net waveform modifications
   * structure.
   * The method checks if the elements did not change before rebuilding modifications. 
   * 
   */
  @Override
  public ConcurrentLinkedDeque<DVTVCDVarModificationByTime> getModifications() {

    // 1. create an associated iterator for each element in list to create a timeline
    List<Iterator<DVTVCDVarModificationByTime>> iterators = new ArrayList<>();
    for (DVTVCDSignalWrapper signal : elements.values()) {
      ConcurrentLinkedDeque<DVTVCDVarModificationByTime> ms = signal.getModifications();
      // If any element has no modifications yet, the previous result is returned without
      // rebuilding.
      if(ms==null) {
        return modifications;
      }
      Iterator<DVTVCDVarModificationByTime> it = ms.iterator();
      iterators.add(it);
    }

    // 2. get all time change points
    TreeSet<Long> allTimes = new TreeSet<>();
    // These iterators are consumed here, which is why a second set is created below for the merge.
    for (Iterator<DVTVCDVarModificationByTime> it : iterators) {

      while (it.hasNext()) {
        Long time = it.next().getTime();
        allTimes.add(time);
      }
    }

    // 3. skip rebuilding when the time change points did not change
    if(allTimes.equals(times)) {
      return modifications;
    }
    times = allTimes;
    modifications.clear();
    
    iterators.clear();
    for (DVTVCDSignalWrapper signal : elements.values()) {
      ConcurrentLinkedDeque<DVTVCDVarModificationByTime> ms = signal.getModifications();
      if(ms==null) {
        return modifications;
      }
      Iterator<DVTVCDVarModificationByTime> it = ms.iterator();
      iterators.add(it);
    }
    
    // Holds, per element position, one modification already read whose time is later than the
    // current time point, so it is applied when that time comes instead of being lost.
    List<DVTVCDVarModificationByTime> selected = new ArrayList<>(elements.size());
    int i = Integer.parseInt(width);
    int j = 0;
    int index = -1;

    // 4. select current modifications for this array
    for (j = 0; j < elements.size(); j++) {
      selected.add(null);
    }

    for (Long time : allTimes) {

      index = -1;
      // Each combined value starts from the previous one, or from all '0's of length width for the
      // first time point, so elements without a change at this time keep their earlier character.
      DVTVCDVarModificationByTime nmm = new DVTVCDVarModificationByTime(new TimeChangeWrapper(time, -1l),
          "0".repeat(i));

      if(modifications.isEmpty() || modifications.getLast()==null) {
        nmm.setValue("0".repeat(i));
      } else {
      nmm.setValue(modifications.getLast().getValue());
      }
      
      for (Iterator<DVTVCDVarModificationByTime> it : iterators) {

        index++;

        DVTVCDVarModificationByTime m = selected.get(index);
        if (m != null) {
          if (m.getTime() == time) {
            String scc = m.getValue();
            String bsi = nmm.getValue();
            // Overwrites only the character at this element's position; e.g. previous "000" and
            // the element at position 1 with value "1" at time 10 give "010".
            nmm.setValue(bsi.substring(0, index) + scc + bsi.substring(index + 1));
            selected.set(index, null);
          }
        } else {
          if (!it.hasNext())
            continue;
          m = it.next();
          // Every value in allTimes comes from some element's list, so a value read ahead here is
          // met again at a later time point of the ascending loop.
          if (m.getTime() != time) {
            // still in the future
            selected.set(index, m);
          } else {
            // record all values
            String scc = m.getValue();
            String bsi = nmm.getValue();
            nmm.setValue(bsi.substring(0, index) + scc + bsi.substring(index + 1));
          }
        }
      }
      // Results are appended to the modifications, which were cleared before this rebuild.
      modifications.addLast(nmm);
    }
    return modifications;
  }

  @Override
  public void dispose() {
    super.dispose();
    // Disposes every element too and drops the map, so no method that reads elements may be called
    // afterwards.
    for (DVTVCDSignalWrapper element : elements.values()) {
      element.dispose();
    }
    elements.clear();
    elements = null;
  }

  @Override
  public DVTVarModifQueue<DVTVCDVarModificationByTime> getQueue() {
    
    // The queue is extended on each call, starting after the time of its last entry.
    if(this.queue==null) {
      // Created on the first call; later calls extend the same queue.
      this.queue = new DVTVarModifQueue<>();
    }

    long timeCursor = 0;
    DVTVCDVarModificationByTime lastModification = this.queue.peekTail();
    if(lastModification!=null) {
      timeCursor = lastModification.getTime();
    }
    
    Long key = 0l;
    // Starts at 0 for an empty queue, otherwise one past the tail time, so entries already queued
    // are not added twice; nivm1 carries the tail value for filling gaps.
    Long startTime = lastModification != null ? timeCursor + 1 : timeCursor;
    String nivm1 = lastModification != null ? lastModification.getValue() : null;
    String niv = null;
    StringBuilder combinedValue = null;
    TreeMap<Long, String> sumOfValues = new TreeMap<>();
    DVTVarModifQueue<DVTVCDVarModificationByTime> mp = null;
    DVTVCDVarModificationByTime m = null;
    int i = Integer.parseInt(this.width);
    int index = -1;

    for (DVTVCDSignalWrapper mw : this.elements.values()) {
      index += 1;
      mp = mw.getQueue();
      // An element without a queue, or one that is not highlighted, ends this call and returns the
      // queue unchanged, even when earlier elements were already merged into sumOfValues.
      if(mp==null) {
        return this.queue;
      }
      
      if(!mw.isHighlighted()) {
        return this.queue;
      }
      
      mp.setCursor(timeCursor);
      for (DVTVCDVarModificationByTime p : mp) {
        key = p.getTime();
        if(key<startTime) {
          continue;
        }
        // sumOfValues maps each time to a combined value in which 'L' marks positions no element
        // has set at that time.
        combinedValue = new StringBuilder(sumOfValues.getOrDefault(key, "L".repeat(i)));
        niv = new StringBuilder().
            append(combinedValue.substring(0, index)).
            append(p.getValue()).
            append(combinedValue.substring(index + 1)).toString();
        sumOfValues.put(key, niv);
      }
      
      TreeMap<Long, DVTVCDVarClockInfo> clockinfos = mw.getClockInfos();
      if(clockinfos==null||clockinfos.isEmpty()) {
        continue;
      }
      
      for (Map.Entry<Long, DVTVCDVarClockInfo> cii : clockinfos.entrySet()) {
        key = cii.getKey();
        if(key<startTime) {
          continue;
        }
        DVTVCDVarClockInfo ci = cii.getValue();
        // Each clock info is expanded into one entry per period from its start to its end time, so
        // the period must be positive for this loop to end.
        for (key = ci.getStartTime(); key <= ci.getEndTime(); key += ci.getPeriod()) {
          combinedValue = new StringBuilder(sumOfValues.getOrDefault(key, "L".repeat(i)));
          niv = new StringBuilder().
              append(combinedValue.substring(0, index)).
              append(ci.valueAt(key)).
              append(combinedValue.substring(index + 1)).toString();
          sumOfValues.put(key, niv);
        }
      }
    }

    // 'L' marks bits without a value at that time; they take the previous combined value
    for (Map.Entry<Long, String> p : sumOfValues.entrySet()) {
      niv = p.getValue();
      combinedValue = new StringBuilder(niv);
      for (int ix = 0; ix < niv.length(); ix++) {
        if (niv.charAt(ix) == 'L') {
          if (nivm1 == null) {

            // With no earlier value, "L1" at time 0 becomes "01"; after that, "1L" at time 5
            // becomes "11".
            combinedValue.setCharAt(ix, '0');
          } else {

            combinedValue.setCharAt(ix, nivm1.charAt(ix));
          }
        }
      }

      m = new DVTVCDVarModificationByTime(new TimeChangeWrapper(p.getKey(), -1l), combinedValue.toString());
      this.queue.add(m);

      // Keeps the filled value so the next time point inherits from it.
      nivm1 = combinedValue.toString();
    }

    return this.queue;
  }
  
  @Override
  public WSignalElementPath getPath() {
    // Changes the shared path object on each call; e.g. elements added at indices 0 then 7 give
    // the suffix "[0:7]", and before any element it is "[-1:-1]".
    this.path.setSuffix("[" + this.firstIndex + ":" + this.lastIndex + "]");
    return this.path;
  }

  /**
   * Names come in the order the elements were added.
   */
  public List<String> getElementNames() {
    return this.elements.values().stream().map(AbstractDVTWaveformSignalWrapper::getName).collect(Collectors.toList());
  }
  
  public DVTVCDSignalWrapper findElement(int index) {
    return this.elements.get(index);
  }
}
