package ro.evvono.dvt.waveform.viewer.export.wavedrom;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;

/**
 * Factory class for creating instances of {@link WaveDromExporterInput} based on various inputs such as editor, path,
 * or table elements. Handles input validation and resolution of signal data from the waveform viewer.
 */
class WaveDromExporterInputFactory {

  /**
   * Keys of the start/end map that computeExportTimeRange returns; both entries are always filled
   * when the map is non-null.
   */
  private enum ExportTimeInterval {
    START_TIME,
    END_TIME
  }

  /**
   * Static factory only; never instantiated.
   */
  private WaveDromExporterInputFactory() {
  }

  /**
   * Creates a wavedrom exporter input based on the text editor content and the scope's signal path.
   */
  public static WaveDromExporterInput createInputFromEditor(IRfNamedElementAndScope scope, ITextEditor textEditor, int offset) throws Exception {
    // Only breadcrumb hosts can supply the project and resolve the element path, so other editors
    // yield no input rather than an error.
    if (! (textEditor instanceof IDVTBreadcrumbHost)) {
      return null;
    }
    IDVTBreadcrumbHost breadcrumbHost = (IDVTBreadcrumbHost) textEditor;
    IProject project = breadcrumbHost.getProject();
    if (project == null) {
      return null;
    }

    // The export should be triggered only when the cursor is on a design scope
    IRfNamedElement namedElement = scope.getIRfNamedElement();
    // Unlike the null returns, this case throws so that logException shows the message to the
    // user.
    if (!isDesignScope(namedElement)) {
      throw new WaveDromExporterException(WaveDromExporterInputFactoryError.NO_DESIGN_SCOPE_UNDER_CURSOR.getMessage());
    }

    // Resolve the element path of the scope under the cursor
    ElementPath path = DVTWaveViewIDEFactory.getInstance().resolvePath(scope,breadcrumbHost, offset );

    // An unresolved or empty path means nothing to export; it returns null quietly, without an
    // error message.
    if (path == null || path.isEmpty()) {
      return null;
    }

    // Create the exporter input and return it
    return createInputFromPath(path, project );
  }

  /**
   * Check if the provided {@link IRfNamedElement} represents a design scope.
   */
  private static boolean isDesignScope(IRfNamedElement namedElement) {
    // Any instance element counts as a scope; other design elements qualify only by kind.
    if (namedElement instanceof IRfInstanceElement) {
      return true;
    }

    if (!(namedElement instanceof IRfDesignElement)) {
      return false;
    }

    IRfDesignElement designElement = (IRfDesignElement) namedElement;
    IRfNamedElement.ElementKind elementKind = designElement.getKind();
    return elementKind == IRfNamedElement.ElementKind.VLOG_MODULE ||
        elementKind == IRfNamedElement.ElementKind.VLOG_INTERFACE ||
          elementKind == IRfNamedElement.ElementKind.VLOG_INSTANCE;
  }

  /**
   * Given an input path, this method finds the corresponding waveform viewer design scope and
   * extract the internal design scopes VCD changes.
   */
  public static WaveDromExporterInput createInputFromPath(ElementPath inputPath, IProject project) throws Exception {
    // Null returns mean "nothing to export" and are shown to no one; thrown
    // WaveDromExporterException messages are shown to the user.
    if (inputPath == null) {
      return null;
    }
    if (project == null) {
      return null;
    }

    // Get the waveform viewer editor associated with the project and its VCD parser.
    WaveDiagramEditor waveDiagramEditor = DVTWaveViewIDEFactory.getInstance().getEditor(project);
    if (waveDiagramEditor == null) {
      throw new WaveDromExporterException(
        WaveDromExporterInputFactoryError.MISSING_WAVEFORM_VIEWER_PROJECT_ASSOCIATION.getMessage(project.getName()));
    }
    Canvas widget = waveDiagramEditor.getCanvas();
    if (! (widget instanceof WCanvas)) {
      return null;
    }

    WCanvas wcanvas = (WCanvas) widget;
    // The time range is computed before the parser lookup, so a missing viewport ends the export
    // early.
    EnumMap<ExportTimeInterval, Long> times = computeExportTimeRange(wcanvas);
    if (times == null) {
      return null;
    }

    // Get the VCD parser
    DVTVCDParser vcdParser = waveDiagramEditor.getParser();
    if (vcdParser == null) {
      return null;
    }

    // Find the path signal map
    DVTWaveHierarchicalScopeInfo scopeInfo = DVTWaveViewIDEFactory.getInstance().findScopeInfo(inputPath, vcdParser);
    if (scopeInfo == null) {
      // The path is joined with "/" only for the message text.
      throw new WaveDromExporterException(
        WaveDromExporterInputFactoryError.DESIGN_SCOPE_NOT_FOUND.getMessage(inputPath.toString("/")));
    }

    TreeMap<String, DVTVCDSignalWrapper> signals = scopeInfo.getSignals();
    if (signals == null || signals.isEmpty()) {
      return null;
    }

    // Collect visible signals for the export
    Set<String> selectedSignals = new HashSet<>();
    List<DVTVCDSignalWrapper> exportSignals = new ArrayList<>();
    // TreeMap iteration keeps exportSignals in key order, and that order decides the wrapper
    // indices in buildInput.
    for (Map.Entry<String, DVTVCDSignalWrapper> entry : signals.entrySet()) {
      DVTVCDSignalWrapper signalWrapper = entry.getValue();
      // Hidden signals are left out of the export, and so is the parser's selection set.
      if (signalWrapper == null ||signalWrapper.isHidden()) {
        continue;
      }
      String key = signalWrapper.getName();
      if (key == null) {
        continue;
      }

      exportSignals.add(signalWrapper);
      selectedSignals.add(key);
    }

    // Pass the exported signal names to the parser
    vcdParser.onSignalsChanged(selectedSignals);

    // Unlike computeExportTimeRange, this viewport is not null-checked here; a null one returns
    // earlier.
    WViewport viewport = wcanvas.getViewport();
    return buildInput(wcanvas, exportSignals, times.get(ExportTimeInterval.START_TIME), times.get(ExportTimeInterval.END_TIME),
                        DVTVCDUtils.getTimeUnitName(viewport), DVTVCDUtils.getFileName(viewport));
  }

  /**
   * Computes the time range for data export based on the cursor state in the
   * waveform viewer widget.
   */
  private static EnumMap<ExportTimeInterval, Long> computeExportTimeRange(WCanvas wcanvas) {
    // Set export time range trying to follow the widget policies
    WViewport viewport = wcanvas.getViewport();
    if (viewport == null) {
      return null;
    }
    WCursor primCursor = viewport.getPrimaryCursor();
    WCursor secCursor = viewport.getSecondaryCursor();

    // EnumMap keeps the collected times ordered by the ExportTimeInterval values
    EnumMap<ExportTimeInterval, Long> times;

    // Read the cursor times; -100 means the cursor is not placed
    long primTime = primCursor.getTime();
    long secTime = secCursor.getTime();

    // -100 is the sentinel for an unplaced cursor; both cursors are read without a null check.
    if (primTime == -100L && secTime == -100L) {
      // If no cursors, then the interval is between the widget displayed time window
      times = new EnumMap<>(ExportTimeInterval.class);

      times.put(ExportTimeInterval.START_TIME, viewport.getViewStart());
      times.put(ExportTimeInterval.END_TIME, viewport.getViewEnd());

      return times;
    }

    // One cursor placed: the range runs from the view start to that cursor, whichever comes first,
    // e.g. view start 200 and cursor 50 give 50..200.
    if (primTime == -100L || secTime == -100L) {
      // If only one, then the interval is between the view start and the cursor
      long viewStart = viewport.getViewStart();
      long other = primTime != -100L ? primTime : secTime;

      long start = (viewStart < other) ? viewStart : other;
      long end = (viewStart > other) ? viewStart : other;

      times = new EnumMap<>(ExportTimeInterval.class);
      times.put(ExportTimeInterval.START_TIME, start);
      times.put(ExportTimeInterval.END_TIME, end);

      return times;
    }

    // Both cursors are placed, then the interval is between the cursors
    if (primTime != -100L && secTime != -100L) {
      // Both cursors placed: the range is ordered whatever their roles, e.g. primary 900 and
      // secondary 300 give 300..900.
      long start = (primTime < secTime) ? primTime : secTime;
      long end = (primTime > secTime) ? primTime : secTime;

      times = new EnumMap<>(ExportTimeInterval.class);
      times.put(ExportTimeInterval.START_TIME, start);
      times.put(ExportTimeInterval.END_TIME, end);

      return times;
    }

    // Not reachable, since the three branches above cover every case; kept so the method compiles.
    return null;
  }

  /**
   * Builds a {@link WaveDromExporterInput} instance from the specified canvas, signals, and other parameters.
   */
  private static WaveDromExporterInput buildInput(WCanvas wcanvas, List<DVTVCDSignalWrapper> exportSignals, Long startTime,
                                                  Long endTime, String timeUnitName, String fileName) {

    // The parser is read again from the canvas, not taken from the caller's editor.
    DVTVCDParser vcdParser = wcanvas.getParser();
    if (vcdParser == null) {
      return null;
    }

    // Create the export input
    List<WaveDromElementWrapper> wrappers = new ArrayList<>(); // Signals for the export from the input path
    TreeMap<Long, Set<WaveDromSignalWrapper>> valuesByTime = new TreeMap<>(); // Signals with VCD changes at each timestamp
    // Only signals that get a wrapper consume an index, so indices stay contiguous from 0.
    int index = 0;
    for (DVTVCDSignalWrapper signal : exportSignals) {
      TreeMap<Long, String> changes = DVTVCDUtils.getChangesForElement(vcdParser, signal, null, startTime, endTime);
      // Signals with no changes inside startTime..endTime are dropped from the export entirely.
      if (changes == null || changes.isEmpty()) {
        continue;
      }

      WaveDromSignalWrapper wavedromSignal = WaveDromElementWrapperFactory.createVcdSignalWrapper(index++, signal, changes);
      if (wavedromSignal == null) {
        continue;
      }

      wrappers.add(wavedromSignal);

      // Save the changes by timestamp
      for (Map.Entry<Long, String> timeEntry : changes.entrySet()) {
        Long timestamp = timeEntry.getKey();

        // Build an inverted index from timestamp to the signals changing then, sorted by time; a
        // signal appears at most once per timestamp.
        Set<WaveDromSignalWrapper> set = valuesByTime.get(timestamp);
        if (set == null) {
          set = new HashSet<>();
          valuesByTime.put(timestamp, set);
        }
        set.add(wavedromSignal);
      }
    }

    // Create the export instance
    WaveDromExporterInput input = new WaveDromExporterInput(wrappers, valuesByTime, startTime, endTime, timeUnitName, fileName);

    return input;
  }

  /**
   * Creates the WaveDrom exporter input from the Waveform Viewer table elements.
   * @param wcanvas The waveform viewer canvas widget.
   * @return The WaveDrom exporter input instance.
   */
  public static WaveDromExporterInput createInputFromTable(List<WSignalsTableElement> tableElements, WCanvas wcanvas) {
    // tableElements is not null-checked; a null list throws when iterated.
    if (wcanvas == null) {
      return null;
    }

    WViewport viewport = wcanvas.getViewport();
    if (viewport == null) {
      return null;
    }

    DVTVCDParser vcdParser = wcanvas.getParser();
    if (vcdParser == null) {
      return null;
    }

    DVTVCDModel vcdModel = vcdParser.getModel();
    if (vcdModel == null) {
      return null;
    }

    // Check if the VCD file has signals
    LinkedHashMap<String, DVTVCDSignalWrapper> modelSignals = vcdModel.getSignals();
    if (modelSignals == null || modelSignals.isEmpty()) {
      return null;
    }

    // Get the export time range as followed in the Waveform View
    EnumMap<ExportTimeInterval, Long> times = computeExportTimeRange(wcanvas);
    if (times == null) {
      return null;
    }
    Long startTime = times.get(ExportTimeInterval.START_TIME);
    Long endTime = times.get(ExportTimeInterval.END_TIME);

    // Create the export input
    List<WaveDromElementWrapper> wrappers = new ArrayList<>(); // Elements for the export from the table
    TreeMap<Long, Set<WaveDromSignalWrapper>> valuesByTime = new TreeMap<>(); // Signals with VCD changes at each timestamp

    // Indices are consumed by every non-null table element, even ones dropped later, so gaps are
    // possible.
    int index = 0;
    WaveDromGroupWrapper lastGroup = null;
    for (WSignalsTableElement tableElement : tableElements) {
      if (tableElement == null) {
        continue;
      }
      WaveDromElementWrapper elementWrapper = WaveDromElementWrapperFactory.createElementWrapper(index++, tableElement, startTime, endTime, wcanvas, modelSignals);
      if (elementWrapper == null) {
        continue;
      }

      // A group becomes the current container until a top-level separator or the next group
      // replaces it.
      if (elementWrapper instanceof WaveDromGroupWrapper) {
        // New group has been found in the table
        lastGroup = (WaveDromGroupWrapper) elementWrapper;
        wrappers.add(lastGroup);
        continue;
      }

      if (elementWrapper instanceof WaveDromSeparatorWrapper) {
        // Separator found
        if (lastGroup == null) {
          // Separator with no group it belongs to
          // Add the separator directly to the export
          wrappers.add((WaveDromSeparatorWrapper) elementWrapper);
        } else {
          // A separator's tree depth decides its placement: a single segment means top level,
          // deeper means inside the current group.
          TreePath treePath = tableElement.getTreePath();
          if (treePath == null) {
            continue;
          }
          String[] segments = treePath.getSegments();
          if (segments == null || segments.length == 0) {
            continue;
          }
          if (segments.length == 1) {
            // A top-level separator closes the current group, so the ungrouped signals that follow
            // it are skipped.
            lastGroup = null;
            wrappers.add((WaveDromSeparatorWrapper) elementWrapper);
            continue;
          }

          // Add separator to the group
          lastGroup.addChild((WaveDromSeparatorWrapper) elementWrapper);
        }
        continue;
      }

      // Signals appear in the export only under a group.
      if (lastGroup == null) {
        // Elements that do not belong to a group are skipped
        continue;
      }

      // Add the element to the current group
      lastGroup.addChild(elementWrapper);

      // Only signal wrappers carry timestamped values; other kinds are added to the group but not
      // indexed by time.
      if (!(elementWrapper instanceof WaveDromSignalWrapper)) {
        continue;
      }

      // Add the signal or event by timestamp
      WaveDromSignalWrapper signalWrapper = (WaveDromSignalWrapper) elementWrapper;
      TreeMap<Long, String> vcdChanges = signalWrapper.getValuesByTime();
      if (vcdChanges == null || vcdChanges.isEmpty()) {
        continue;
      }

      for (Map.Entry<Long, String> entry : vcdChanges.entrySet()) {
        Long timestamp = entry.getKey();
        Set<WaveDromSignalWrapper> valueSet = valuesByTime.get(timestamp);
        if (valueSet == null) {
          valueSet = new HashSet<>();
          valuesByTime.put(timestamp, valueSet);
        }
        valueSet.add(signalWrapper);
      }
    }

    // Create the exporter
    String timeUnitName = DVTVCDUtils.getTimeUnitName(viewport);
    return new WaveDromExporterInput(wrappers, valuesByTime, startTime, endTime, timeUnitName, DVTVCDUtils.getFileName(viewport));
  }

}
