/*
 * Puts design signals into a waveform viewer's signal table, including a viewer that has no
 * waveform file loaded. addElementToWave turns a reflection element into signal wrappers: either
 * the field itself, or the sorted local signals or ports of its design. Array fields expand into
 * one wrapper per element, each with computed range and width strings. It then calls the
 * subclass's updateSignalsTable once for each selected group, or for "default" when none is
 * selected. Subclasses call attachSignals to find or create the group in the canvas viewport,
 * append rows and refresh the view. Static helpers decide whether add actions are enabled and
 * where the default wcfg file lives.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditorCommon;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;

public abstract class EmptyWaveformViewerUtilsCommon {
  public static final String VIEWER_NAME = "Waveform Viewer";
  public static final String MATCH_JOB_NAME = VIEWER_NAME + " - Match By Design Path Job";
  public static final String DEFAULT_WCFG_PATH = "/dvt_wave/default.wcfg";

  /**
   * Bit ranges for fixed-width integer types, used when a signal info is not visible; any other
   * type gets no range.
   */
  private static final Map<String, String> TYPE_RANGES = Map.of(
      "byte", "[7:0]",
      "shortint", "[15:0]",
      "int", "[31:0]",
      "longint", "[63:0]"
  );

  public abstract WaveDiagramEditor resolveEditor(WaveDiagramEditor wationCommon, String groupName, IProject project);

  public abstract WSignalsTableGroup updateSignalsTable(WaveDiagramEditor wded, String groupName, List<AbstractDVTWaveformSignalWrapper> sigInfos);

  /**
   * Always returns the editor it was given. When no wrappers are collected, no group is touched;
   * otherwise every chosen group receives the same full list.
   */
  public WaveDiagramEditor addElementToWave(WaveDiagramEditor editor, IRfNamedElement element, ElementPath path, AddToWaveMode mode) {
    final List<AbstractDVTWaveformSignalWrapper> sigInfos = collectSignals(element, path, mode);

    if (sigInfos == null || sigInfos.isEmpty()) {
      return editor;
    }
    Set<String> groupNames = DVTVCDUtils.getSelectedGroupNames(editor);
    if (groupNames == null || groupNames.isEmpty()) {
      groupNames = new HashSet<>();
      groupNames.add("default");
    }
    for (String groupName : groupNames) {
      updateSignalsTable(editor, groupName, sigInfos);
    }
    return editor;
  }

  private List<AbstractDVTWaveformSignalWrapper> collectSignals(IRfNamedElement element, ElementPath path, AddToWaveMode mode) {
    final List<AbstractDVTWaveformSignalWrapper> sigInfos;
    // SELECTED_SIGNALS converts the element itself. Any other mode converts each local signal or
    // port of the element's design, in name order.
    if (AddToWaveMode.SELECTED_SIGNALS.equals(mode)) {
      sigInfos = toSignalWrappers(element, path);
    } else {
      List<IRfNamedElement> signalElems = getModeElements(element, mode);
      if (signalElems.isEmpty())
        return Collections.emptyList();

      sigInfos = new LinkedList<>();
      for (IRfNamedElement e : signalElems) {
        sigInfos.addAll(toSignalWrappers(e, path));
      }
    }
    return sigInfos;
  }

  /**
   * True only when the project has an editor and that editor has a real file name loaded.
   */
  public static boolean hasViewer(IProject project) {
    WaveDiagramEditor wdedCommon = DVTWaveViewIDEFactory.getInstance().getEditor(project);
    return wdedCommon != null && !hasNoFile(wdedCommon);
  }

  /**
   * Add-to-wave actions are enabled when the project's viewer has a file loaded, or when an empty
   * viewer can take the elements (see addToWave).
   */
  public static boolean shouldEnableActionsForEmptyWaveform(IProject project) {
    return hasViewer(project) || isSupported(DVTWaveViewIDEFactory.getInstance().getEditor(project));
  }

  /**
   * False whenever debugging is off; otherwise true for a missing editor or one without a file.
   * Unlike in hasNoFile, a null editor counts here.
   */
  public static boolean isSupported(WaveDiagramEditorCommon wdedCommon) {
    if (!XUtils.debugEnabled) {
      return false;
    }
    if (wdedCommon == null || hasNoFile(wdedCommon)) {
      return true;
    }
    return false;
  }

  /**
   * Null editors and canvases that are not a WCanvas report false; only the placeholder name
   * returned by getFileName counts as no file.
   */
  public static boolean hasNoFile(WaveDiagramEditorCommon wdedInterface) {
    if (wdedInterface == null) {
      return false;
    }
    Canvas c = wdedInterface.getCanvas();
    if (c instanceof WCanvas) {
      WCanvas wc = (WCanvas) c;
      WViewport wVp = wc.getViewport();
      return hasNoFileName(wVp);
    }
    return false;
  }

  public static boolean hasNoFileName(WViewport wViewport) {
    String fileName = DVTVCDUtils.getFileName(wViewport);
    return "[file name N/A]".equals(fileName);
  }

  /**
   * Returns null when the canvas is not a WCanvas, the viewport is missing, or the named group
   * does not exist; only "default" is created on demand. Signals are added before the group is
   * registered with the viewport and the view is refreshed.
   */
  protected WSignalsTableGroup attachSignals(WaveDiagramEditor wationCommon, String groupName, List<AbstractDVTWaveformSignalWrapper> sigInfos) {
    Canvas c = wationCommon.getCanvas();
    if (c instanceof WCanvas) {
      WCanvas wc = (WCanvas) c;
      WViewport wVp = wc.getViewport();
      if (wVp == null) {
        return null;
      }

      TreeSet children = wVp.getElements();
      WSignalsTableGroup group = DVTVCDUtils.findGroupByName(groupName, children);
      // create group with default name if does not exist

      if (group == null && "default".equals(groupName)) {
        group = DVTVCDUtils.addDefaultGroupToView(wc, children);
      }

      if (group == null) {
        return null;
      }

      addSignals(group, sigInfos, wationCommon.getParser().getProject());
      wVp.addElement(group);

      DVTVCDUtils.refreshViewAndCanvas(wationCommon.createSignalTableView(), wc);

      return group;
    }
    return null;
  }

  /**
   * New rows are numbered from the group's current size, and a rejected duplicate leaves its
   * number for the next signal. For example, with two existing rows and wrappers A, B, C where B
   * is a duplicate: A gets 2, B is tried with 3, and C gets 3.
   */
  private void addSignals(WSignalsTableGroup group, List<AbstractDVTWaveformSignalWrapper> sigInfos, IProject project) {
    TreeSet signals = group.getChildren();
    int count = signals.size();

    for (AbstractDVTWaveformSignalWrapper signal : sigInfos) {
      // record not added (already exist, probably) => don't increase count
      if (signals.add(WSignalsTableElementsFactory.INSTANCE.createSignal(count, signal, project))) {
        count++;
      }
    }
  }

  /**
   * Appends DEFAULT_WCFG_PATH to the project location and creates the parent folder as a side
   * effect. mkdirs returns false for a folder that already exists, so only a folder still missing
   * afterwards gives null. A null project or location also gives null.
   */
  public static String getWcfgPath(IProject project) {
    if (project == null) {
      return null;
    }
    IPath location = project.getLocation();
    if (location == null) {
      return null;
    }
    String path = location.toOSString() + DEFAULT_WCFG_PATH;
    File wcfgFile = new File(path);
    File parent = wcfgFile.getParentFile();
    if (parent != null) {
      boolean dirsCreated = parent.mkdirs();
      if (!dirsCreated && !parent.exists()) {
        return null;
      }
    }
    return path;
  }

  /**
   * An instance element resolves to its instantiated design, a design element is used as is, and
   * anything else gives an empty list. The LinkedHashSet drops repeats, then the result is sorted
   * by name in case-sensitive string order. A mode other than ALL_SIGNALS or PORTS adds nothing.
   */
  private static List<IRfNamedElement> getModeElements(IRfNamedElement element, AddToWaveMode mode) {
    IRfDesignElement design = null;
    if (element instanceof IRfInstanceElement) {
      IRfInstanceElement instance = (IRfInstanceElement) element;
      design = instance.getInstantiatedDesign();
    } else if (element instanceof IRfDesignElement) {
      IRfDesignElement dsgn = (IRfDesignElement) element;
      design = dsgn;
    }
    if (design == null) {
      return Collections.emptyList();
    }
    Set<IRfNamedElement> signalElems = new LinkedHashSet<>();
    if (AddToWaveMode.ALL_SIGNALS.equals(mode)) {
      signalElems.addAll(design.getLocalSignals());
    }
    if (AddToWaveMode.PORTS.equals(mode)) {
      signalElems.addAll(design.getLocalPorts());
    }
    return signalElems.stream()
        .sorted(Comparator.comparing(IRfNamedElement::getName))
        .collect(Collectors.toList());
  }

  /**
   * Only field elements with viewer info produce signals. For a scalar, getIndex is the bit width,
   * and getType picks the range when the info is not visible: width 8 gives "[7:0]", width 1 gives
   * no range, and type "int" gives "[31:0]". The info's name becomes the wrapper's signal name,
   * while the field's name goes into the path.
   */
  private List<AbstractDVTWaveformSignalWrapper> toSignalWrappers(IRfNamedElement e, ElementPath path) {
    if (e instanceof IRfFieldElement) {
      IRfFieldElement f = (IRfFieldElement) e;
      AbstractDVTWaveformSignalRfInfo info = f.getWaveformViewerInfo(path);
      if (info == null) {
        return Collections.emptyList();
      }
      if (info instanceof DVTWaveformArraySignalRfInfo) {
        DVTWaveformArraySignalRfInfo ai = (DVTWaveformArraySignalRfInfo) info;
        return expandArraySignals(f, path, ai);
      }
      int size = info.getIndex();
      String scope = info.getName();
      String sigName = info.getType();
      WSignalElementPath p;
      if (info.isVisible()) {
        p = new WSignalElementPath(f.getName(), size == 1 ? "" : "[" + (size - 1) + ":0]", path);
      } else {
        p = new WSignalElementPath(f.getName(), lookupTypeRange(sigName), path);
      }
      return List.of(new DVTWaveformSignalWrapper("", scope, String.valueOf(size), p));
    }
    return Collections.emptyList();
  }

  /**
   * Each name built from the first ranges gets its own wrapper, and all of them share one range
   * and width. With first ranges [1:0] and [0:1], the suffixes are [1][0], [1][1], [0][0], [0][1];
   * an empty list gives just the bare field name.
   */
  private List<AbstractDVTWaveformSignalWrapper> expandArraySignals(IRfFieldElement f,
                                                                    ElementPath path,
                                                                    DVTWaveformArraySignalRfInfo array) {
    List<ElementRange> innerElems = array.getFirstRanges();
    List<ElementRange> outerElems = array.getSecondRanges();
    List<String> sigNames = new ArrayList<>();
    expandRanges(innerElems, 0, "", sigNames);

    int arrSize = countElements(outerElems);

    String name = f.getName();

    List<AbstractDVTWaveformSignalWrapper> result = new ArrayList<>();
    // countElements returns -1 when there are no second ranges, so isMulti means second ranges are
    // present and scale the width.
    boolean isMulti = arrSize != -1;
    String range = buildRange(array, arrSize, isMulti);
    String size = buildWidth(array, arrSize, isMulti);
    for (String aSigName : sigNames) {
      WSignalElementPath p = new WSignalElementPath(name + aSigName, range, path);
      result.add(new DVTWaveformSignalWrapper("", array.getName(), size, p));
    }
    return result;
  }

  /**
   * Width index 8 with 4 outer elements gives "[31:0]", and a visible info without outer ranges
   * gives "[7:0]"; otherwise the range comes from TYPE_RANGES.
   */
  private String buildRange(DVTWaveformArraySignalRfInfo array,
                            int arrSize,
                            boolean isMulti) {
    String range;
    if (array.isVisible() || isMulti) {
      int mul = array.getIndex();
      if (isMulti) {
        mul = mul * arrSize - 1;
      } else {
        mul = mul - 1;
      }
      range = "[" + mul + ":0]";
    } else {
      range = lookupTypeRange(array.getType());
    }
    return range;
  }

  /**
   * Same scaling as buildRange but without the minus one: index 8 with 4 outer elements gives
   * "32", and with no outer ranges gives "8".
   */
  private String buildWidth(DVTWaveformArraySignalRfInfo array,
                            int arrSize,
                            boolean isMulti) {
    String width;
    int mul = array.getIndex();
    if (isMulti) {
      mul *= arrSize;
    }
    width = String.valueOf(mul);
    return width;
  }

  private String lookupTypeRange(String vt) {
    return TYPE_RANGES.getOrDefault(vt, "");
  }

  /**
   * Multiplies the inclusive length of each range, so [3:0] and [1:2] give 4 × 2 = 8.
   */
  private int countElements(List<ElementRange> outerElems) {
    if (outerElems == null || outerElems.isEmpty()) {
      return -1;  // marker value: not a collection
    }
    int count = 1;
    for (ElementRange r : outerElems) {
      int elemCount = Math.abs(r.getStart() - r.getEnd()) + 1;
      count *= elemCount;
    }
    return count;
  }

  /**
   * Depth-first: each level appends one index string from its range, and each suffix that reaches
   * full depth is added to result. The leftmost range varies slowest, and the number of suffixes
   * is the product of the range lengths.
   */
  private void expandRanges(List<ElementRange> all, int idx, String start, List<String> result) {
    if (idx == all.size()) {
      result.add(start);
      return;
    }
    ElementRange r = all.get(idx);
    List<String> rangeResult = r.toIndexStrings();
    for (String e : rangeResult) {
      expandRanges(all, idx + 1, start + e, result);
    }
  }
}
