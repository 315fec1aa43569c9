/*
 * Saves and restores the waveform viewer's layout as a JSON ".wcfg" file: the visible time window,
 * the primary and secondary cursor times, the markers, and the tree of signals-table elements with
 * their colors, radix and bit ranges. Export reads the viewport on the calling UI thread, copying
 * the cursors and the element tree, then builds and writes the JSON in a background Job and
 * refreshes the matching workspace file. Import reads the file text, then runs a Job that holds
 * the editor's lock and rebuilds the elements. It matches each saved design path against the
 * signals of the parser's model, or rebuilds paths from the saved text when the viewer has no
 * file. Cursors, markers and the time range are then applied. The single enum constant has no
 * fields, so the methods share only what their callers pass in.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.diagrams.wave.WSignalsTableElementsFactory;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditorCommon;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WMarker;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.draw.utils.ColorFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Single-constant enum used as a singleton; callers reach every method through INSTANCE, and it
 * keeps no per-call state.
 */
public enum DVTVCDConfigFilesEngine {
	INSTANCE;
	
	private static final String exportErrorTitle = "Export Current Config Error";
	private static final String emptyConfigMessage = "No valid configuration found!\n" +
	        "Current waveform viewer configuration is empty!";
	
	private static final String importErrorTitle = "Import Config Error";
	private static final String configFileNotFoundMessage = "Selected config file not found!";
	
	/**
	 * Prefix of the log message for a top-level element whose runtime type buildElement does not
	 * recognise; the label is appended and the element is left out of the export.
	 */
	private static final String unknownElementTypeMessage = "Unkown signals table element type ";
	
	/**
	 * Asks for a target ".wcfg" file in a save dialog that opens in the waveform source's
	 * directory, then hands the viewport and both source paths to serializeDiagramState.
	 * Display.getCurrent() returns null off the UI thread, so this must run on the UI thread.
	 */
	public void exportCurrentConfig(WViewport viewport) {
		TreeSet<WSignalsTableElement> elements = viewport.getElements();
		
		Shell activeShell = Display.getCurrent().getActiveShell();
		// An empty or null element set shows an error dialog and stops before any file dialog
		// opens, so an empty layout is never written.
		if (elements == null ||
				elements.isEmpty()) {
			MessageDialog.openError(activeShell, exportErrorTitle, emptyConfigMessage);
			return;
		}
		
		FileDialog fileDialog = new FileDialog(
				activeShell, SWT.SAVE);
		fileDialog.setText("Export Current Config");
		fileDialog.setFilterExtensions(new String[] {"*.wcfg"});
		fileDialog.setFilterIndex(0);
		fileDialog.setFilterPath(DVTVCDUtils.getSourceDirectory(viewport));
		// open() returns null when the dialog is cancelled; that case and an empty path skip the
		// export without any message.
		String pathOfConfigFile = fileDialog.open();
		if (pathOfConfigFile != null && !pathOfConfigFile.isEmpty())
			serializeDiagramState(viewport, 
			        pathOfConfigFile, 
			        DVTVCDUtils.getSourcePath(viewport), 
			        DVTVCDUtils.getFstSourceName(viewport));
	}
	
	public void exportDefaultConfig(WViewport viewport) {
		// the default config is written next to the waveform source,
		// or to the project's config path for an empty waveform viewer
		
		String sourcePath = DVTVCDUtils.getSourcePath(viewport);
		// The FST source name is the fallback when the waveform source path is null, empty or the
		// "missing source" marker string, which extractFilePathFromConfig also treats as having no
		// file.
		String fstSourcePath = DVTVCDUtils.getFstSourceName(viewport);
		String pathOfFileSource = sourcePath;
		if (pathOfFileSource == null || 
				pathOfFileSource.isEmpty() ||
				"missing source".equals(pathOfFileSource)) {
			pathOfFileSource = fstSourcePath;
		}
		// Every failed precondition in this method (no source, no canvas, no parser, no target
		// path) returns silently; no dialog is shown.
		if (pathOfFileSource == null || pathOfFileSource.isEmpty()) {
			return;
		}
		WCanvas canvas = viewport.getCanvas();
		if (canvas == null) {
			return;
		}
		DVTVCDParser parser = canvas.getParser();
		if (parser == null) {
			return;
		}
		String pathOfConfigFile;
		// A viewer with no file name writes to a project-level path from EmptyWaveformViewerUtils.
		// Otherwise the file sits next to the source and takes its base name with a "_default"
		// suffix.
		if (EmptyWaveformViewerUtils.hasNoFileName(viewport)) {
			IProject project = parser.getProject();
			pathOfConfigFile = EmptyWaveformViewerUtils.getWcfgPath(project);
		}
		else {
            pathOfConfigFile = getDefaultConfigFilePath(pathOfFileSource);
        }
		
		if (pathOfConfigFile == null || pathOfConfigFile.isEmpty()) {
			return;
		}
		// The path is recorded on the parser before the write is scheduled, so the parser keeps it
		// even if the background write later fails.
		parser.setWcfgPath(pathOfConfigFile);
		
		// The unmodified sourcePath is passed, not the fallback, so the "vcdPath" key can hold the
		// "missing source" marker while "dstPath" holds the FST name.
		serializeDiagramState(viewport, pathOfConfigFile, sourcePath, fstSourcePath);
	}
	
	/**
	 * Captures the view window, copies of both cursors and copies of every displayed element on
	 * the calling thread, then schedules a Job that turns them into JSON and writes the file. The
	 * method returns before the file exists; any failure in the job is only logged.
	 */
	public void serializeDiagramState(
            WViewport viewport, 
	        String wcfgFilePath, 
	        String vcdSourcePath, 
	        String fstSourcePath) {
        // Plain long values are captured now, so the job records the window as it was when the
        // export was requested.
        long lowestVisibleTime = viewport.getViewStart();
        long highestVisibleTime = viewport.getViewEnd();
        // Cursor copies are made here so the job reads their times without touching the viewport's
        // live cursor objects.
        WCursor aCursor = new WCursor(
                viewport.getPrimaryCursor()),
                bCursor = new WCursor(viewport.getSecondaryCursor());
        List<WMarker> visibleMarkers = viewport.getMarkers();
        List<WMarker> clonedMarkers = new ArrayList<>();
        for (WMarker anOldMarker : visibleMarkers) 
            clonedMarkers.add(new WMarker(anOldMarker));
        
        TreeSet<WSignalsTableElement> displayedElements = viewport.getElements();
        // Copies go into a TreeSet with the BY_INDEX comparator; a TreeSet keeps only the first of
        // any elements its comparator ranks as equal.
        TreeSet<WSignalsTableElement> clonedElements = 
                new TreeSet<>(WSignalsTableElement.BY_INDEX);
        for (WSignalsTableElement anElement : displayedElements)
            clonedElements.add(
                    WSignalsTableElementsFactory.INSTANCE.createCopyOf(anElement));
        
        // Job.run executes on a worker thread, so it only uses the captured locals and makes no
        // SWT widget calls.
        Job stateExportJob = new Job("Exporting current configuration") {           
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    JSONObject configJSON = new JSONObject();
                    // Each source key is written only when its path is non-null. The FST path goes
                    // under "dstPath", the key extractFilePathFromConfig reads for the DST and
                    // ALL_TYPES formats.
                    if (vcdSourcePath != null)
                        configJSON.put("vcdPath", vcdSourcePath);
                    if (fstSourcePath != null)
                        configJSON.put("dstPath", fstSourcePath);
                    configJSON.put("lowestVisibleTime", lowestVisibleTime);
                    configJSON.put("highestVisibleTime", highestVisibleTime);
                    configJSON.put("primaryCursorTime", aCursor.getTime());
                    configJSON.put("secondaryCursorTime", bCursor.getTime());

                    List<JSONObject> jsonMarkers = new ArrayList<>();
                    for (WMarker aMarker: visibleMarkers) {
                        JSONObject markerJSON = new JSONObject();
                        markerJSON.put("markerLabel", aMarker.getName());
                        markerJSON.put("markerTime", aMarker.getTime());
                        jsonMarkers.add(markerJSON);
                    }
                    // org.json wraps the List of marker objects into a JSON array, which
                    // deserializeMarkers reads back as "markerLabel"/"markerTime" pairs.
                    configJSON.put("markers", jsonMarkers);

                    configJSON.put("elements", buildElementArray(clonedElements));
                    
                  File wcfgFile = new File(wcfgFilePath);
                  // toString(2) pretty-prints the JSON with two-space indentation before it is
                  // written through plain java.io.
                  DVTFileUtils.getInstance().writeToFile(wcfgFile, configJSON.toString(2), false);
                  
                  // A file written with java.io is not seen by the Eclipse workspace until
                  // refreshed. getFileForLocation returns null for locations outside the
                  // workspace, and then the refresh is skipped.
                  IWorkspaceRoot workspaceRoot = 
                          ResourcesPlugin.getWorkspace().getRoot();
                  if (workspaceRoot == null)
                      return Status.OK_STATUS;
                  IFile ifile = workspaceRoot.getFileForLocation(
                          new org.eclipse.core.runtime.Path(wcfgFilePath));
                  try {
                      if (ifile != null)
                          ifile.refreshLocal(IFile.DEPTH_ZERO, null);
                  }
                  catch (CoreException cexc) {
                      DVTLogger.INSTANCE.logError(cexc);
                  }
                }
                catch (Exception exc) {
                    DVTLogger.INSTANCE.logError(exc);
                }
                return Status.OK_STATUS;
            }
          };
          
          // schedule() queues the job and returns at once; callers cannot assume the file is
          // written when this method returns.
          stateExportJob.schedule();
	}
	
	//-------------------------------------------------//
	//              Serialize methods                  //
	//-------------------------------------------------//
	private JSONArray buildElementArray(TreeSet<WSignalsTableElement> collectedTopElements) 
	        throws JSONException {
	    // Serializes the top-level elements in the set's iteration order, so the JSON array index
	    // of each element matches its position in the table.
	    JSONArray elementsJSON = new JSONArray(); 
	    
	    // A top-level element that buildElement cannot map yields null; it is logged by label and
	    // left out, so the array never holds a null at this level.
	    for (WSignalsTableElement aTopElement : collectedTopElements) {
	        JSONObject aJson = buildElement(aTopElement);
	        if (aJson != null)
	            elementsJSON.put(aJson);
	        else
	            DVTLogger.INSTANCE.logError(unknownElementTypeMessage + aTopElement.getLabel());
	    }
	    
	    return elementsJSON;
	}
    
	private JSONObject buildElement(
	        WSignalsTableElement anElement) throws JSONException {
        // Dispatches on runtime type, trying group, then separator, then signal; any other element
        // type gives null.
        if (anElement instanceof WSignalsTableGroup)
            return buildGroup((WSignalsTableGroup)anElement);
        if (anElement instanceof WSignalsTableSeparator)
            return buildSeparator((WSignalsTableSeparator)anElement);
        if (anElement instanceof WSignalsTableSignal)
            return buildSignal((WSignalsTableSignal)anElement);
        return null;
    }
	
	/**
	 * Writes label, type "group", background color and the recursively serialized children. A null
	 * color is written as "default", which parseGroup reads back as no color.
	 */
	private JSONObject buildGroup(WSignalsTableGroup aGroup) throws JSONException {
        JSONObject serializedGroup = new JSONObject();
        serializedGroup.put("elementName", aGroup.getLabel());
        serializedGroup.put("elementType", "group");
        serializedGroup.put("backgroundColor", aGroup.getColor() != null ?
                colorToString(aGroup.getColor()) :
                "default");
        serializedGroup.put("children", buildChildArray(aGroup.getChildren()));
        return serializedGroup;
    }
	
	/**
	 * Recurses through buildElement, so nested groups and signal children are serialized to any
	 * depth with the same rules as the top level.
	 */
	private JSONArray buildChildArray(TreeSet<WSignalsTableElement> theChildren) 
            throws JSONException {
        JSONArray childArray = new JSONArray();
        for (WSignalsTableElement aChild : theChildren) {
            JSONObject serializedChild = buildElement(aChild);
            childArray.put(serializedChild);
        }
        return childArray;
    }
	
	private JSONObject buildSeparator(WSignalsTableSeparator aSeparator) 
	        throws JSONException {
        JSONObject serializedSeparator = new JSONObject();
        serializedSeparator.put("elementName", aSeparator.getLabel());
        serializedSeparator.put("elementType", "separator");
        serializedSeparator.put("backgroundColor", aSeparator.getColor() != null ?
				colorToString(aSeparator.getColor()) :
                "default");
        return serializedSeparator;
    }
	
	/**
	 * Only the single-bit and multi-bit signal subclasses are handled; for any other signal
	 * subclass this returns null.
	 */
	private JSONObject buildSignal(WSignalsTableSignal aSignal) throws JSONException {
        if (aSignal instanceof WSignalsTableSingleBitSignal)
            return buildSingleBitSignal((WSignalsTableSingleBitSignal)aSignal);
        if (aSignal instanceof WSignalsTableMultiBitSignal)
            return buildMultiBitSignal((WSignalsTableMultiBitSignal)aSignal);
        return null;
    }
	
	/**
	 * The design path is formatted with '/' separators, the same form parseElementSet builds from
	 * the model's signals, so this string is the key that links the saved entry to a live signal
	 * on import.
	 */
	private JSONObject buildSingleBitSignal(WSignalsTableSingleBitSignal aSBSignal) 
	        throws JSONException {
        JSONObject serializedSignal = new JSONObject();
        serializedSignal.put("elementName", aSBSignal.getLabel());
        String signalDesignPath = aSBSignal.getPath().formatPath("/");
        serializedSignal.put("elementDesignPath", signalDesignPath);
		// getColor2 is saved as "waveColor" and getColor as "backgroundColor"; applySignalStyle
		// writes them back through setColor2 and setColor under the same keys.
		serializedSignal.put("waveColor", aSBSignal.getColor2() != null ?
				colorToString(aSBSignal.getColor2()) :
				"default");
		serializedSignal.put("backgroundColor", aSBSignal.getColor() != null ?
				colorToString(aSBSignal.getColor()) :
				"default");
        serializedSignal.put("type", aSBSignal.getFormat());
        serializedSignal.put("bitwidth", 1);
        // Bit-child signals are tagged "sbc" and also store the bit index that parseSingleBitChild
        // requires; other single-bit signals are tagged "sb".
        if (aSBSignal instanceof WSignalsTableSingleBitChildSignal) {
            serializedSignal.put("elementType", "sbc");
            int indexOfSBCSignal = ((WSignalsTableSingleBitChildSignal)aSBSignal).getBitIndex();
            serializedSignal.put("index", indexOfSBCSignal);
        }
        else
            serializedSignal.put("elementType", "sb");
        return serializedSignal;
    }
	
	/**
	 * Writes a multi-bit signal with radix, wave, text and background colors, format, width, bit
	 * order and children. The "elementType" tag selects the parser branch in parseSignal on
	 * import.
	 */
	private JSONObject buildMultiBitSignal(WSignalsTableMultiBitSignal aMBSignal) 
	        throws JSONException {
        JSONObject serializedSignal = new JSONObject();
        serializedSignal.put("elementName", aMBSignal.getLabel());
        String signalDesignPath = aMBSignal.getPath().formatPath("/");
        serializedSignal.put("elementDesignPath", signalDesignPath);
		serializedSignal.put("signalRadix", aMBSignal.getRadix());
		serializedSignal.put("waveColor", aMBSignal.getColor2() != null ?
				colorToString(aMBSignal.getColor2()) :
				"default");
		serializedSignal.put("textColor", aMBSignal.getColor3() != null ?
				colorToString(aMBSignal.getColor3()) :
				"default");
		serializedSignal.put("backgroundColor", aMBSignal.getColor() != null ?
				colorToString(aMBSignal.getColor()) :
				"default");
        serializedSignal.put("type", aMBSignal.getFormat());
        serializedSignal.put("bitwidth", aMBSignal.getBitWidth());
        // The "isBigEndian" key holds the value of isAscending(), and the parse side passes it
        // back as the ascending flag.
        serializedSignal.put("isBigEndian", aMBSignal.isAscending());
        if (aMBSignal instanceof WSignalsTableMultiBitChildSignal) {
            serializedSignal.put("elementType", "mbc");
            // MSB is stored as "startIndex" and LSB as "endIndex", the same mapping
            // parseMultiBitChild reads back.
            int childSignalStartIndex = aMBSignal.getMsbIndex();
            int childSignalEndIndex = aMBSignal.getLsbIndex();
            serializedSignal.put("startIndex", childSignalStartIndex);
            serializedSignal.put("endIndex", childSignalEndIndex);
        }
        else if (aMBSignal instanceof WSignalsTableStructSignal)
            serializedSignal.put("elementType", "str");
        else if (aMBSignal instanceof WSignalsTableMultiDimensionalSignal)
            serializedSignal.put("elementType", "md");
        else
            serializedSignal.put("elementType", "mb");
        // Children are written for every multi-bit kind, even when empty, because the import side
        // reads "children" with get(), which throws when the key is absent.
        serializedSignal.put("children", buildChildArray(aMBSignal.getChildren()));
        return serializedSignal;
    }

	/**
	 * Formats a color as "red, green, blue"; for example, RGB(255, 128, 0) becomes "255, 128, 0".
	 * parseColor splits on commas and trims, so the text parses back to the same components.
	 */
	private String colorToString(RGB aColor) {
		if (aColor == null)
			return "";
		return new StringBuilder(String.valueOf(aColor.red))
				.append(",")
				.append(" ")
				.append(aColor.green)
				.append(",")
				.append(" ")
				.append(aColor.blue)
				.toString();
	}
	
	//------------------------------------------------- //
    //              Deserialize methods                 //
    //-------------------------------------------------//
	public void importConfig(WaveViewerSignalTableView view, WCanvas canvas) {
        // Display.getCurrent() ties this to the UI thread. The dialog is built with default style,
        // so it opens an existing file rather than saving one.
        Shell shell = Display.getCurrent().getActiveShell();
        FileDialog fileDialog = new FileDialog(shell);

        WViewport viewport = canvas.getViewport();
        fileDialog.setText("Import Config");
        fileDialog.setFilterExtensions(new String[]{"*.wcfg"});
        fileDialog.setFilterPath(DVTVCDUtils.getSourceDirectory(viewport));
        String configFileLocPath = fileDialog.open();
        if (configFileLocPath == null || configFileLocPath.isEmpty())
            return;
        // The whole file is read as text before any parsing. An empty result is reported with the
        // not-found message, and nothing is scheduled.
        String importedJSON = DVTFileUtils.getInstance().readFile(new File(configFileLocPath));
        if (importedJSON.isEmpty()) {
            MessageDialog.openError(shell, importErrorTitle, configFileNotFoundMessage);
            return;
        }
        
        // Without an editor the import stops silently after the file was read, because loadConfig
        // needs the editor for its lock and file state.
        WaveDiagramEditor editor = view.getEditor();
        if (editor == null)
            return;
        loadConfig(editor, canvas, importedJSON);
    }

	/**
	 * Parses and applies a config in a background Job and returns at once. Viewers with a file get
	 * elements, cursors, markers and time range; viewers without a file get only the elements.
	 */
	public void loadConfig(final WaveDiagramEditorCommon editor, 
	        final WCanvas canvas, final String importedJSON) {
		Job loadingConfigJob = new Job("Importing configuration") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// All changes to the viewport happen while holding the editor's lock object,
					// so they do not interleave with other code that synchronizes on the same
					// lock.
					synchronized(editor.getLock()) {
					
					DVTLogger.INSTANCE.logDebug("Waveform Viewer Import Config: Started");
					
					final WViewport viewport = canvas.getViewport();
					// A missing viewport, parser, project or model ends the job with CANCEL_STATUS
					// and no message to the user.
					if (viewport == null)
						return Status.CANCEL_STATUS;
					DVTVCDParser vcdParser = canvas.getParser();
					if (vcdParser == null)
						return Status.CANCEL_STATUS;
					final IProject moduleProject = vcdParser.getProject();
					if (moduleProject == null)
						return Status.CANCEL_STATUS;
					
	                JSONObject importedJson = new JSONObject(importedJSON);
	                // For a viewer with no file, a null model is passed; parseElementSet then
	                // skips the model lookup and rebuilds every signal from its saved design path
	                // text.
	                boolean emptyWaveformViewerWithoutFile = 
	                        EmptyWaveformViewerUtils.hasNoFile(editor);
	                if (!emptyWaveformViewerWithoutFile) {
	                    DVTVCDModel diagramModel = vcdParser.getModel();
	                    if (diagramModel == null)
	                        return Status.CANCEL_STATUS;
	                    applyLoadedConfig(
	                            editor, canvas, moduleProject, diagramModel, viewport, importedJson);
	                }
	                else  {
	                    applyElements(
	                            editor, importedJson, viewport, null, moduleProject);
	                    DVTVCDUtils.refreshViewAndCanvas(canvas.getSignalTable(), canvas);
	                }
				}
			}
			catch (Exception exc) {
			    // Any exception, including JSONException from missing keys or bad text, shows an
			    // error dialog through asyncExec, because this code runs on a job thread and SWT
			    // dialogs must open on the UI thread.
			    Display.getDefault().asyncExec(() -> 
			        MessageDialog.openError(Display.getDefault().getActiveShell(),
			                    "Import Config", 
			                    "Import failed due to poorly formated config file!"));
	            DVTLogger.INSTANCE.logError(exc);
	            return Status.CANCEL_STATUS;
			}
			finally {
				// The finally block logs the finish on every path, including the early
				// CANCEL_STATUS returns inside the try.
				DVTLogger.INSTANCE.logDebug("Waveform Viewer Import Config: Finished");
			}
			return Status.OK_STATUS;
			}
			
		};
		
		loadingConfigJob.schedule();
	}

    private void applyElements(
            final WaveDiagramEditorCommon editor, JSONObject importedJson, WViewport viewport,
            DVTVCDModel diagramModel, IProject moduleProject) throws Exception {
        // get() throws JSONException when "elements" is missing, which fails the whole import. A
        // non-array value or an empty array returns early, leaving the current elements in place.
        Object elementsObj = importedJson.get("elements");
        if (!(elementsObj instanceof JSONArray))
            return;
        JSONArray elementsJSON = (JSONArray) elementsObj;
        if (elementsJSON.length() == 0)
            return;
        // The parsed set replaces the viewport's element tree wholesale; it is not merged with the
        // elements already shown.
        TreeSet<WSignalsTableElement> topLevelElements = null;
        topLevelElements = parseElementSet(elementsJSON, diagramModel, 
                moduleProject, 
                EmptyWaveformViewerUtils.hasNoFile(editor));
        if (topLevelElements != null)
            viewport.setElements(topLevelElements);
    }

    private void applyLoadedConfig(WaveDiagramEditorCommon editor, WCanvas canvas, IProject moduleProject,
                DVTVCDModel diagramModel, WViewport viewport, JSONObject importedJson) throws Exception {
        // Keeps the saved window width but clamps its end to the simulation end time. For example,
        // a saved window of 1000–5000 (span 4000) with an end time of 3000 gives end 3000 and
        // start max(0, -1000) = 0. With an end time of 10000 it stays 1000–5000.
        long lowestVisibleTime = importedJson.getLong("lowestVisibleTime");
                long highestVisibleTime = importedJson.getLong("highestVisibleTime");
                long diagramSpan = highestVisibleTime - lowestVisibleTime;
                long simulationEndTime = canvas.getParser().getEndTime();
                long endWVTime = Math.min(highestVisibleTime, simulationEndTime);
                long startWVTime = Math.max(0, endWVTime - diagramSpan);
                // Both cursor times are required; a missing key throws and aborts the import
                // before any element is applied.
                long aPrimaryCursorTime = importedJson.getLong("primaryCursorTime");
                long bSecondaryCursorTime = importedJson.getLong("secondaryCursorTime");
                // Markers are parsed before anything is applied, so a malformed marker entry
                // aborts the import with the viewport still unchanged.
                List<WMarker> markers = deserializeMarkers(importedJson);
                if (markers == null)
                    return;
                // Elements are applied first; then cursors, markers and the time range are
                // applied, and a table update is scheduled. The cursor times are applied as saved
                // and are not clamped to the simulation end like the window is.
                applyElements(editor, importedJson, viewport, diagramModel, moduleProject);
                viewport.getPrimaryCursor().setTime(aPrimaryCursorTime, viewport);
                viewport.getSecondaryCursor().setTime(bSecondaryCursorTime, viewport);
                viewport.setMarkers(markers);
                DVTVCDUtils.getInstance().applyTimeRange(startWVTime, endWVTime, canvas);
                viewport.scheduleTableUpdate();
                DVTVCDUtils.getInstance().updateLogViewerButton(canvas);
    }
	
	/**
	 * Rebuilds markers from the "markers" array. A missing key throws; a non-array or empty array
	 * yields an immutable empty list. Every entry must be an object with a string "markerLabel"
	 * and a numeric "markerTime", or a JSONException is thrown.
	 */
	List<WMarker> deserializeMarkers(JSONObject importedJson) throws JSONException {
        Object markersObj = importedJson.get("markers");
        if (!(markersObj instanceof JSONArray))
            return Collections.emptyList();
        JSONArray markersJSON = (JSONArray) markersObj;
        if (markersJSON.length() == 0)
            return Collections.emptyList();
        List<WMarker> markers = new ArrayList<>();
        for (int markderIndex = 0; markderIndex < markersJSON.length(); markderIndex++) {
            JSONObject aMarkerJSON = markersJSON.getJSONObject(markderIndex);
            String markerLabel = aMarkerJSON.getString("markerLabel");
            long markerTime = aMarkerJSON.getLong("markerTime");
            WMarker aMarker = new WMarker(markerLabel, markerTime);
            markers.add(aMarker);
        }
        return markers;
    }
	
	// Elements
	private TreeSet<WSignalsTableElement> parseElementSet(
            JSONArray elementsJSON, 
            DVTVCDModel diagramModel,
            IProject moduleProject, 
            boolean isEmptyWaveformViewer) throws JSONException {
        // Indexes the model's signals by their '/'-formatted design path, the same form
        // buildSingleBitSignal and buildMultiBitSignal wrote. putIfAbsent keeps whichever wrapper
        // the entry iteration gives first when two signals share a path.
        Map<String, DVTVCDSignalWrapper> signalMap = new HashMap<>();
        Map<String, List<DVTVCDSignalWrapper>> signalNameToSignalMap = new LinkedHashMap<>();
        
        // signals are looked up by their design path, with '/' as separator
        if (!isEmptyWaveformViewer) {
            for (Map.Entry<String, DVTVCDSignalWrapper> entry : diagramModel.getSignals().entrySet())
                signalMap.putIfAbsent(entry.getValue().getPath().formatPath("/"), entry.getValue());
        }


        TreeSet<WSignalsTableElement> parsedElements = 
                new TreeSet<>(WSignalsTableElement.BY_INDEX);
        // The array position i is passed as the element index even when earlier entries were
        // skipped or failed to parse, so top-level indexes can have gaps. For example, if entry 1
        // fails, the kept elements get indexes 0 and 2.
        for (int i = 0; i < elementsJSON.length(); ++i) {
            Object elementObj = elementsJSON.get(i);
            if (!(elementObj instanceof JSONObject))
                continue;
            JSONObject elementJSON = (JSONObject) elementObj;
            WSignalsTableElement parsedElement = parseElement(elementJSON, 
                    signalMap, 
                    i, 
                    moduleProject,
                    isEmptyWaveformViewer);
            if (parsedElement != null)
                parsedElements.add(parsedElement);
        }
        return parsedElements;
    }
	
	private WSignalsTableElement parseElement(
            JSONObject elementJSON, 
            Map<String, DVTVCDSignalWrapper> signalMap, 
            int preferedIndex,
            IProject moduleProject,
			boolean isEmptyWaveformViewer) throws JSONException {
        // castTo yields null for a missing-type value such as JSON null or a non-string, and such
        // entries are dropped. Groups and separators are handled before a design path is needed.
        String elementType = castTo(elementJSON.get("elementType"), String.class);
        if (elementType == null)
            return null;
        if ("group".equals(elementType))
            return parseGroup(elementJSON, signalMap, preferedIndex, moduleProject, isEmptyWaveformViewer);
        if ("separator".equals(elementType))
            return parseSeparator(elementJSON, preferedIndex);
        
        String signalPath = castTo(elementJSON.get("elementDesignPath"), String.class);
        if (signalPath == null)
            return null;
        // For a viewer with no file, the signal is rebuilt only from the saved JSON, with no
        // wrapper and no metadata.
        if (isEmptyWaveformViewer) 
            return parseSignal(elementJSON, null, preferedIndex, null, moduleProject, true);
        // A saved signal whose path is not in the current waveform has no wrapper and is dropped
        // silently. A matched wrapper also supplies its metadata for the struct and
        // multidimensional paths.
        DVTVCDSignalWrapper signalWrapper = signalMap.get(signalPath);
        
        if (signalWrapper == null)
            return null;
        return parseSignal(elementJSON, signalWrapper, preferedIndex, 
                signalWrapper.getMetadata(moduleProject), moduleProject,
				isEmptyWaveformViewer);
    }

    private WSignalsTableGroup parseGroup(
            JSONObject elementJSON, 
            Map<String, DVTVCDSignalWrapper> signalMap, 
            int groupIndex,
            IProject moduleProject,
			boolean isEmptyWaveformViewer) throws JSONException {
        // Label and background color must both be strings, or the whole group and its children are
        // dropped.
        String groupLabel = castTo(elementJSON.get("elementName"), String.class);
        if (groupLabel == null)
            return null;
        String groupColor = castTo(elementJSON.get("backgroundColor"), String.class);
        if (groupColor == null)
            return null;

        TreeSet<WSignalsTableElement> groupChildren = new TreeSet<>(WSignalsTableElement.BY_INDEX);
        // A non-array or empty "children" value gives an empty group. A missing key throws from
        // get(), because it is not read with opt().
        JSONArray children = castTo(elementJSON.get("children"), JSONArray.class);
        if (children == null || children.length() == 0) {
            WSignalsTableGroup parsedGroup = new WSignalsTableGroup(groupIndex, groupLabel, null, groupChildren);
            if ("default".equals(groupColor))
                return parsedGroup;
            parsedGroup.setColor(parseColor(groupColor));
            return parsedGroup;
        }
        // Child indexes count only the children that parsed, so the group is compacted. For
        // example, children [ok, unmatched, ok] get indexes 0 and 1, unlike the top level, which
        // keeps the array position.
        int childIndex = 0;
        for (int i = 0; i < children.length(); ++i) {
            Object childObj = children.get(i);
            if (!(childObj instanceof JSONObject))
                continue;
            JSONObject childJSON = (JSONObject) childObj;
            WSignalsTableElement parsedElement = parseElement(childJSON, signalMap, childIndex, moduleProject,
                    isEmptyWaveformViewer);
            if (parsedElement != null) {
                groupChildren.add(parsedElement);
                childIndex += 1;
            }
        }
        WSignalsTableGroup parsedGroup = new WSignalsTableGroup(groupIndex, groupLabel, null, groupChildren);
        if ("default".equals(groupColor))
            return parsedGroup;
        parsedGroup.setColor(parseColor(groupColor));
        return parsedGroup;
    }

    /**
     * Rebuilds a separator from its label and background color, both required as strings.
     * "default" leaves the color unset, as it was when exported with a null color.
     */
    private WSignalsTableSeparator parseSeparator(
            JSONObject separatorJSON, 
            int separatorIndex) throws JSONException {
        String separatorLabel = castTo(separatorJSON.get("elementName"), String.class);
        if (separatorLabel == null)
            return null;
        String separatorColor = castTo(separatorJSON.get("backgroundColor"), String.class);
        if (separatorColor == null)
            return null;
        WSignalsTableSeparator parsedSeparator = 
                new WSignalsTableSeparator(separatorIndex, separatorLabel, null);
        if ("default".equals(separatorColor))
            return parsedSeparator;
        parsedSeparator.setColor(parseColor(separatorColor));
        return parsedSeparator;
    }

    /**
     * Dispatches on the saved tag "sb", "sbc", "mbc" or "mb". Every other value, including "str",
     * "md" and unknown strings, goes to parseMultiDimensional.
     */
    private WSignalsTableSignal parseSignal(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal,
            int signalIndex,
            WMultiDimensionalMetadata rangelessMetadata,
            IProject moduleProject,
			boolean isEmptyWaveformViewer) throws JSONException {
        String elementType = castTo(signalJSON.get("elementType"), String.class);
        if (elementType == null)
            return null;

        if ("sb".equals(elementType))
            return parseSingleBit(signalJSON, parentSignal, signalIndex, isEmptyWaveformViewer);
        if ("sbc".equals(elementType))
            return parseSingleBitChild(signalJSON, parentSignal, rangelessMetadata, signalIndex,
					isEmptyWaveformViewer);
        if ("mbc".equals(elementType))
            return parseMultiBitChild(signalJSON, parentSignal, rangelessMetadata, signalIndex,
					moduleProject, isEmptyWaveformViewer);
        if ("mb".equals(elementType))
            return parseMultiBit(signalJSON, parentSignal, signalIndex, moduleProject,
					isEmptyWaveformViewer);
        return parseMultiDimensional(signalJSON, parentSignal, rangelessMetadata, signalIndex,
				moduleProject, isEmptyWaveformViewer);
    }

    /**
     * Applies saved styling to a signal built from JSON. Both "waveColor" and "backgroundColor"
     * must be strings, or no styling is applied at all; "default" leaves a color unset. Radix and
     * text color apply only to multi-bit signals, and a missing radix also skips the text color.
     */
    private void applySignalStyle(
            JSONObject signalJSON, 
            WSignalsTableSignal parsedSignal) throws JSONException {
        String waveColorValue = castTo(signalJSON.get("waveColor"), String.class);
        if (waveColorValue == null)
            return;
        String backgroundColorValue = castTo(signalJSON.get("backgroundColor"), String.class);
        if (backgroundColorValue == null)
            return;

        if (!"default".equals(waveColorValue))
            parsedSignal.setColor2(parseColor(waveColorValue));
        if (!"default".equals(backgroundColorValue))
            parsedSignal.setColor(parseColor(backgroundColorValue));
        
        if (!(parsedSignal instanceof WSignalsTableMultiBitSignal))
            return;
        
        String signalRadixValue = castTo(signalJSON.get("signalRadix"), String.class);
        if (signalRadixValue == null)
            return;
        WSignalsTableMultiBitSignal multiBitSignal = ((WSignalsTableMultiBitSignal)parsedSignal);
        multiBitSignal.setRadix(signalRadixValue);
        
        String foregroundColorValue = castTo(signalJSON.get("textColor"), String.class);
        if (foregroundColorValue == null) 
            return;
        if ("default".equals(foregroundColorValue))
            return;
        
        multiBitSignal.setColor3(parseColor(foregroundColorValue));
    }

    /**
     * Styles a signal created by the factory, whose children come from the factory rather than
     * from the JSON. It repeats applySignalStyle and then recurses into matching children. A
     * missing text color returns before any child is styled.
     */
    private void applyStyledChildren(
            JSONObject signalJSON, 
           WSignalsTableSignal parsedSignal) throws JSONException {
        String waveColorValue = castTo(signalJSON.get("waveColor"), String.class);
        if (waveColorValue == null)
            return;
        String backgroundColorValue = castTo(signalJSON.get("backgroundColor"), String.class);
        if (backgroundColorValue == null)
            return;

        if (!"default".equals(waveColorValue))
            parsedSignal.setColor2(parseColor(waveColorValue));
        if (!"default".equals(backgroundColorValue))
            parsedSignal.setColor(parseColor(backgroundColorValue));
        
        if (!(parsedSignal instanceof WSignalsTableMultiBitSignal))
            return;
        
        String signalRadixValue = castTo(signalJSON.get("signalRadix"), String.class);
        if (signalRadixValue == null)
            return;
        WSignalsTableMultiBitSignal multiBitSignal = ((WSignalsTableMultiBitSignal)parsedSignal);
        multiBitSignal.setRadix(signalRadixValue);
        
        String foregroundColorValue = castTo(signalJSON.get("textColor"), String.class);
        if (foregroundColorValue == null) 
            return;
        if (!"default".equals(foregroundColorValue)) {
            multiBitSignal.setColor3(parseColor(foregroundColorValue));
        }
        
        JSONArray styledChildren = castTo(signalJSON.get("children"), JSONArray.class);
        if (styledChildren == null)
            return;
        
        // styled entries are matched in order against the signal children by label
        int i_styled = 0;
        for (WSignalsTableElement signalChildObj : multiBitSignal.getChildren()) {
            // Non-signal children such as separators are skipped without consuming a saved entry.
            if (!(signalChildObj instanceof WSignalsTableSignal))
                continue;
            WSignalsTableSignal signalChild = ((WSignalsTableSignal)signalChildObj);
            if (i_styled >= styledChildren.length())
                break;
            Object styledChildObj = styledChildren.opt(i_styled);
            if (!(styledChildObj instanceof JSONObject))
                return;
            JSONObject styledChild = ((JSONObject)styledChildObj);
            String childLabel = castTo(styledChild.get("elementName"), String.class);
            if (childLabel == null)
                return;
            if (childLabel.equals(signalChild.getLabel())) {
                applyStyledChildren(styledChild, signalChild);
                i_styled += 1;
            }
        }
    }

    private WSignalsTableSingleBitSignal parseSingleBit(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal,
            int signalIndex,
            boolean isEmptySignalTable) throws JSONException {
        // The table name stays empty and the path comes from the saved text when the viewer has no
        // file. Otherwise both come from the matched wrapper, whose path was the lookup key.
        String signalTableName = "";
        WSignalElementPath signalPath;
        String signalLabel = castTo(signalJSON.get("elementName"), String.class);
        if (signalLabel == null)
            return null;
        // The saved "type" string is required and becomes the signal's format, mirroring the
        // "type" written from getFormat() on export.
        String signalType = castTo(signalJSON.get("type"), String.class);
        if (signalType == null) 
            return null;
        if (isEmptySignalTable) {
            String unparsedSignalPath = castTo(signalJSON.get("elementDesignPath"), String.class);
            signalPath = parsePath(unparsedSignalPath);
        }
        else {
            signalTableName = parentSignal.getName();
            signalPath = parentSignal.getPath();
        }
        if (signalPath == null)
            return null;
        WSignalsTableSingleBitSignal parsedSignal = new WSignalsTableSingleBitSignal(
                signalIndex, signalLabel, null, signalTableName, signalPath, signalType);
        applySignalStyle(signalJSON, parsedSignal);
        return parsedSignal;
    }

    private WSignalsTableSingleBitChildSignal parseSingleBitChild(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal,
            WMultiDimensionalMetadata rangelessMetadata,
            int signalIndex,
			boolean isEmptySignalTable) throws JSONException {
        String signalTableName = "";
        WSignalElementPath signalPath;
        String signalLabel = castTo(signalJSON.get("elementName"), String.class);
        if (signalLabel == null)
            return null;
        String signalType = castTo(signalJSON.get("type"), String.class);
        if (signalType == null) 
            return null;
        // castTo matches the exact class, so "index" must be a number that org.json parsed as
        // Integer; a non-numeric value drops the signal.
        Integer signalIndexValue = castTo(signalJSON.get("index"), Integer.class);
        if (signalIndexValue == null)
            return null;
        if (isEmptySignalTable) {
            String unparsedSignalPath = castTo(signalJSON.get("elementDesignPath"), String.class);
            signalPath = parsePath(unparsedSignalPath);
        }
        else {
            signalTableName = parentSignal.getName();
            signalPath = parentSignal.getPath();
        }
        if (signalPath == null)
            return null;
        // When the metadata describes a one-bit field, its field name replaces the saved label.
        if (rangelessMetadata != null && rangelessMetadata.getWidth() == 1)
            signalLabel = rangelessMetadata.getFieldName();
        WSignalsTableSingleBitChildSignal parsedSignal = new WSignalsTableSingleBitChildSignal(
                signalIndex, signalLabel, null, 
                signalTableName, signalPath, 
                signalType, signalIndexValue, null);
        applySignalStyle(signalJSON, parsedSignal);
        return parsedSignal;
    }

    /**
     * <p>Rebuilds a struct or multidimensional signal from its metadata; without metadata
     * the signal is created by the factory.</p>
     */
    private WSignalsTableSignal parseMultiDimensional(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal, 
            WMultiDimensionalMetadata rangelessMetadata,
            int signalIndex,
            IProject moduleProject,
			boolean isEmptySignalTable) throws JSONException {
        WMultiDimensionalMetadata signalMetadata = rangelessMetadata;
        String signalTableName = "";
        WSignalElementPath signalPath = null;
        String signalLabel = null;
        // For a viewer with no file, the path comes from the saved text, and metadata is looked up
        // by that path only when none was passed in from the wrapper or a parent.
        if (isEmptySignalTable) {
            String unparsedSignalPath = castTo(signalJSON.get("elementDesignPath"), String.class);
            signalPath = parsePath(unparsedSignalPath);
            if (signalPath == null)
                return null;
            if (signalMetadata == null)
                signalMetadata = DVTVCDUtils.getMultiDimensionalMetadata(moduleProject, signalPath);
        }
        if (signalMetadata == null) {
            WSignalsTableSignal parsedSignal = WSignalsTableElementsFactory.INSTANCE.createSignal(
                    signalIndex, parentSignal, moduleProject);
            if (parsedSignal instanceof WSignalsTableMultiBitSignal)
                applyStyledChildren(signalJSON, parsedSignal);
            return parsedSignal;
        }
        
        // Label, type and bitwidth are required only on the metadata path; the factory branch
        // above does not read them.
        signalLabel = castTo(signalJSON.get("elementName"), String.class);
        if (signalLabel == null)
            return null;
        String signalType = castTo(signalJSON.get("type"), String.class);
        if (signalType == null)
            return null;
        Integer signalBitWidth = castTo(signalJSON.get("bitwidth"), Integer.class);
        if (signalBitWidth == null)
            return null;
        // signalPath already parsed for empty wf viewer signal table
        if (!isEmptySignalTable) {
            signalTableName = parentSignal.getName();
            signalPath = parentSignal.getPath();
        }
        // Range suffixes matched by rangePattern are stripped from the label before it is split
        // into field names. The loop then descends from the root metadata through each named
        // field, skipping the root's own name. Any name with no matching child drops the signal.
        String labelWithoutRange = 
                DVTVCDUtils.rangePattern.matcher(signalLabel).replaceAll("");
        String[] fieldNames = 
                DVTVCDUtils.splitWithPrefix(labelWithoutRange, signalMetadata.getFieldName());
        for (String fieldName : fieldNames) {
            if (fieldName.equals(signalMetadata.getFieldName()))
                continue;
            WMultiDimensionalMetadata child = signalMetadata.findChild(fieldName);
            if (child == null)
                return null;
            signalMetadata = child;
        }
        // Children are paired with the metadata reached by the descent, not with the root metadata
        // passed in.
        TreeSet<WSignalsTableElement> children = parseMetadataChildren(
                signalJSON, parentSignal, 
                signalMetadata, 
                moduleProject,
                isEmptySignalTable);
        WSignalsTableMultiDimensionalSignal parsedSignal;
        // isEnabled() on the final metadata selects the struct class; otherwise a plain
        // multidimensional signal is built from the same arguments.
        if (signalMetadata.isEnabled())
            parsedSignal = new WSignalsTableStructSignal(
                    signalIndex, signalLabel, null, 
                    signalTableName, signalPath, signalBitWidth, signalType, 
                    signalMetadata, null);
        else 
            parsedSignal = new WSignalsTableMultiDimensionalSignal(
                    signalIndex, signalLabel, null, 
                    signalTableName, signalPath, signalBitWidth, signalType, 
                    signalMetadata, null);
        parsedSignal.setChildren(children);
        applySignalStyle(signalJSON, parsedSignal);
        return parsedSignal;
    }

    private WSignalsTableMultiBitSignal parseMultiBit(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal,
            int signalIndex,
            IProject moduleProject,
			boolean isEmptySignalTable) throws JSONException {
        // The source name stays empty for a viewer with no file; with a file it comes from the
        // wrapper along with the path and metadata.
        String signalSourceName = "";
        WSignalElementPath signalPath = null;
        Integer signalBitWidth = castTo(signalJSON.get("bitwidth"), Integer.class);
        if (signalBitWidth == null)
            return null;
        WMultiDimensionalMetadata signalMetadata = null;
        // signal path and source name needed both when metadata is found and when its not
        if (isEmptySignalTable) {
            String unparsedSignalPath = castTo(signalJSON.get("elementDesignPath"), String.class);
            signalPath = parsePath(unparsedSignalPath);
            if (signalPath == null)
                return null;
            if (signalMetadata == null)
                signalMetadata = DVTVCDUtils.getMultiDimensionalMetadata(moduleProject, signalPath);
        }
        else {
            signalMetadata = parentSignal.getMetadata(moduleProject);
            signalPath = parentSignal.getPath();
            signalSourceName = parentSignal.getName();
        }

        // When metadata exists, the factory builds the signal and its children, and the saved JSON
        // only supplies styling through applyStyledChildren. Saved ranges and children are not
        // used in that case.
        if (signalMetadata != null) {
            WSignalsTableMultiBitSignal parsedSignal = (WSignalsTableMultiBitSignal) 
                    WSignalsTableElementsFactory.INSTANCE.createSignal(
                        signalIndex, parentSignal, 
                        moduleProject);
            applyStyledChildren(signalJSON, parsedSignal);
            return parsedSignal;
        }
        String signalLabel = castTo(signalJSON.get("elementName"), String.class);
        if (signalLabel == null)
            return null;
        String signalType = castTo(signalJSON.get("type"), String.class);
        if (signalType == null)
            return null;
        Boolean signalIsAscending = castTo(signalJSON.get("isBigEndian"), Boolean.class);
        if (signalIsAscending == null)
            return null;
        // MSB and LSB are derived from the path's range suffix, the bit order and the width, not
        // read from the file; index 0 of the result is the MSB and index 1 the LSB.
        int[] range = DVTVCDUtils.parseRangeBounds(signalPath.getSuffix(), signalIsAscending, signalBitWidth);
        int signalMSB = range[0];
        int signalLSB = range[1];
        
        TreeSet<WSignalsTableElement> signalChildren = parseChildElements(
                signalJSON, parentSignal, null,
                moduleProject,
				isEmptySignalTable);
        // parseChildElements gives null when "children" is not an array, when a child has no
        // string type, or when a child is "str", because no metadata is passed here. Each case
        // falls back to a factory-built signal styled from the saved JSON.
        if (signalChildren == null) {
            WSignalsTableMultiBitSignal parsedSignal = (WSignalsTableMultiBitSignal) 
                    WSignalsTableElementsFactory.INSTANCE.createSignal(
                            signalIndex, parentSignal, 
                            moduleProject);
            applyStyledChildren(signalJSON, parsedSignal);
            return parsedSignal;
        }
            
        WSignalsTableMultiBitSignal parsedSignal =  new WSignalsTableMultiBitSignal(
                signalIndex, 
                signalLabel, 
                null, 
                signalSourceName, signalPath, 
                signalBitWidth, signalType, signalIsAscending, 
                signalMSB, signalLSB);
        parsedSignal.setChildren(signalChildren);
        applySignalStyle(signalJSON, parsedSignal);
        return parsedSignal;
    }

    private WSignalsTableMultiBitChildSignal parseMultiBitChild(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal,
            WMultiDimensionalMetadata rangelessMetadata,
            int signalIndex,
            IProject moduleProject,
            boolean isEmptySignalTable) throws JSONException {
        String signalTableName = "";
        WSignalElementPath signalPath;
        Integer signalBitWidth = castTo(signalJSON.get("bitwidth"), Integer.class);
        if (signalBitWidth == null)
            return null;
        // A saved "mbc" entry is dropped when the metadata has children and its width equals the
        // saved bitwidth.
        if (rangelessMetadata != null &&
                !rangelessMetadata.getChildren().isEmpty() &&
                rangelessMetadata.getWidth() == signalBitWidth)
            return null;
        String signalLabel = castTo(signalJSON.get("elementName"), String.class);
        if (signalLabel == null)
            return null;
        String signalType = castTo(signalJSON.get("type"), String.class);
        if (signalType == null)
            return null;
        // Unlike parseMultiBit, this reads MSB from "startIndex" and LSB from "endIndex" directly,
        // as buildMultiBitSignal wrote them.
        Integer signalMSB = castTo(signalJSON.get("startIndex"), Integer.class);
        if (signalMSB == null)
            return null;
        Integer signalLSB = castTo(signalJSON.get("endIndex"), Integer.class);
        if (signalLSB == null)
            return null;
        Boolean signalIsAscending = castTo(signalJSON.get("isBigEndian"), Boolean.class);
        if (signalIsAscending == null)
            return null;
        if (isEmptySignalTable) {
            String unparsedSignalPath = castTo(signalJSON.get("elementDesignPath"), String.class);
            signalPath = parsePath(unparsedSignalPath);
        }
        else {
            signalTableName = parentSignal.getName();
            signalPath = parentSignal.getPath();
        }
        if (signalPath == null)
            return null;

        TreeSet<WSignalsTableElement> signalChildren = parseChildElements(
                signalJSON, parentSignal, rangelessMetadata,
                moduleProject,
				isEmptySignalTable);
        // A null children result drops this child signal entirely; there is no factory fallback on
        // this path.
        if (signalChildren == null)
            return null;

        WSignalsTableMultiBitChildSignal parsedSignal = new WSignalsTableMultiBitChildSignal(
                signalIndex, signalLabel, null, 
                signalTableName, signalPath, signalBitWidth, signalType, signalIsAscending, 
                signalMSB, signalLSB, null);
        parsedSignal.setChildren(signalChildren);
        applySignalStyle(signalJSON, parsedSignal);
        return parsedSignal;
    }

    /**
     * Parses a signal's saved children in order, giving consecutive indexes only to children that
     * parsed. Returns null, rejecting the whole list, when "children" is not an array or when any
     * child has no string type. It also rejects the list when a "str" child appears with no
     * metadata to resolve it.
     */
    private TreeSet<WSignalsTableElement> parseChildElements(
            JSONObject signalJSON, 
            DVTVCDSignalWrapper parentSignal,
            WMultiDimensionalMetadata rangelessSignalMetadata,
            IProject project,
            boolean isEmptySignalTable) throws JSONException {
        TreeSet<WSignalsTableElement> signalChildren = 
                new TreeSet<>(WSignalsTableElement.BY_INDEX);
        Object signalChildrenJSONObj = signalJSON.get("children");
        JSONArray signalChildrenJSONArray;
        if ((signalChildrenJSONArray = castTo(signalChildrenJSONObj, JSONArray.class)) == null)
            return null;
        int index = 0;
        for (int i = 0; i < signalChildrenJSONArray.length(); ++i) {
            Object childObj;
            JSONObject childJSON;
            if (!((childObj = signalChildrenJSONArray.get(i)) instanceof JSONObject))
                continue;
            childJSON = ((JSONObject) childObj);
            String elementType = castTo(childJSON.get("elementType"), String.class);
            if (elementType == null)
                return null;
            if ("str".equals(elementType) && rangelessSignalMetadata == null) {
                return null;
            }
            // Separators inside a signal are parsed directly. Every other child goes through
            // parseSignal with the same wrapper and metadata as the parent, so child signals share
            // the parent's source signal.
            if ("separator".equals(elementType)) {
                WSignalsTableSeparator parsedElement = parseSeparator(childJSON, index);
                if (parsedElement != null) {
                    signalChildren.add(parsedElement);
                    index += 1;
                }
            }
            else {
                WSignalsTableSignal parsedElement = parseSignal(childJSON, parentSignal, index, rangelessSignalMetadata,
						project, isEmptySignalTable);
                if (parsedElement != null) {
                    signalChildren.add(parsedElement);
                    index += 1;
                }
            }
        }
        return signalChildren;
    }

    private TreeSet<WSignalsTableElement> parseMetadataChildren(
            JSONObject parentJSONSignal, 
            DVTVCDSignalWrapper parentSignal,
            WMultiDimensionalMetadata signalMetadata, 
            IProject moduleProject,
            boolean isEmptySignalTable) throws JSONException {
        TreeSet<WSignalsTableElement> signalChildren = new TreeSet<>(WSignalsTableElement.BY_INDEX);
        Object signalChildrenJSONObj = parentJSONSignal.get("children");
        JSONArray signalChildrenJSONArray;
        // A non-array "children" value returns null. The caller then sets null as the children of
        // the rebuilt signal, because the result is not checked.
        if ((signalChildrenJSONArray = castTo(signalChildrenJSONObj, JSONArray.class)) == null)
            return null;
        JSONArray arrayOfChildren = signalChildrenJSONArray;
        JSONObject arrayChildJSON = null;

        int index = 0;
        List<WMultiDimensionalMetadata> metadataChildren = signalMetadata.getChildren();
        if (metadataChildren == null)
            return null;
        // Reads only as many saved children as the metadata has. For example, three saved children
        // against two metadata children read only the first two entries. A separator still uses up
        // one of those slots.
        for (int i = 0; i < arrayOfChildren.length() && i < metadataChildren.size(); i += 1) {
            Object arrayElement = arrayOfChildren.get(i);
            if (!(arrayElement instanceof JSONObject))
                continue;
            arrayChildJSON = ((JSONObject) arrayElement);
            String elementType = castTo(arrayChildJSON.get("elementType"), String.class);
            if ("separator".equals(elementType)) {
                WSignalsTableSeparator parsedElement = parseSeparator(arrayChildJSON, index);
                if (parsedElement != null) {
                    signalChildren.add(parsedElement);
                    index += 1;
                }
            }
            else {
                String elementName = castTo(arrayChildJSON.get("elementName"), String.class);
                // Metadata is matched by the saved name first and falls back to the metadata child
                // at the same position i, so renamed or reordered fields still get some metadata.
                WMultiDimensionalMetadata correspondingMetadata = 
                        signalMetadata.findChild(elementName);
                if (correspondingMetadata == null)
                    correspondingMetadata = metadataChildren.get(i);
                WSignalsTableSignal parsedElement = parseSignal(arrayChildJSON, parentSignal, index,
                        correspondingMetadata, moduleProject,
						isEmptySignalTable);
                if (parsedElement != null) {
                    signalChildren.add(parsedElement);
                    index += 1;
                }
            }
        }
        return signalChildren;
    }

    /**
     * Splits a saved design path at its last '/'. For example, "top/dut/data" gives location
     * "top/dut" and name "data". The path must contain a '/'; otherwise substring(0, -1) throws
     * and loadConfig reports the import as failed.
     */
    private WSignalElementPath parsePath(String unparsedSignalPath) {
        if (unparsedSignalPath == null || unparsedSignalPath.isEmpty())
            return null;
        
        int latestSlashIdx = unparsedSignalPath.lastIndexOf('/');
        String unparsedLoc = unparsedSignalPath.substring(0, latestSlashIdx);
        String unparsedName = unparsedSignalPath.substring(latestSlashIdx + 1);
        ElementPath signalRootPath = 
                ElementPath.from(unparsedLoc, "/");
        Matcher nameMatcher = DVTVCDUtils.rangePattern.matcher(unparsedName);
        StringBuilder sb = new StringBuilder();
        // Every rangePattern match in the name is concatenated to form the range text. replaceAll
        // resets the matcher, so the finished find loop does not affect stripping the matches to
        // get the bare name.
        while (nameMatcher.find()) {
            sb.append(nameMatcher.group());
        }
        String signalRange = sb.toString();
        String signalName = nameMatcher.replaceAll("");
        return new WSignalElementPath(signalName,
                signalRange, 
                signalRootPath);
    }
    
    /**
     * Returns the waveform file path recorded in a config, or null when none is usable. Any
     * exception from reading or parsing is logged and also gives null.
     */
    public String extractFilePathFromConfig(String wcfgFilePath, DVTVCDUtilsCommon.WaveFileFormat fileFormat) {
        try {
        if (wcfgFilePath == null)
            return null;
        String importedJSON = DVTFileUtils.getInstance().readFile(new File(wcfgFilePath));
        String extractedFilePath = null;
        switch (fileFormat) {
        case VCD:
            extractedFilePath = DVTVCDConfigFilesEngine.INSTANCE.deserializeFilePath("vcdPath", importedJSON);
            break;
        case DST:
            extractedFilePath = DVTVCDConfigFilesEngine.INSTANCE.deserializeFilePath("dstPath", importedJSON);
            break;
        // ALL_TYPES prefers the FST entry under "dstPath" and falls back to "vcdPath" when that
        // entry is the "missing source" marker or does not name an existing file.
        case ALL_TYPES:
            extractedFilePath = DVTVCDConfigFilesEngine.INSTANCE.deserializeFilePath("dstPath", importedJSON);
            if ("missing source".equals(extractedFilePath) || !DVTVCDUtils.fileExists(extractedFilePath))
                extractedFilePath = DVTVCDConfigFilesEngine.INSTANCE.deserializeFilePath("vcdPath", importedJSON);
            break;
        default:
            break;
        }
        // The final check applies to every format, so the result is always either null or a path
        // that passed fileExists and is not the marker string.
        if ("missing source".equals(extractedFilePath) || !DVTVCDUtils.fileExists(extractedFilePath))
            return null;
        return extractedFilePath;
        }
        catch (Exception exc) {
            DVTLogger.INSTANCE.logError(exc);
            return null;
        }
    }
    
    /**
     * opt() returns null for a missing key, and a non-string value also gives null through castTo.
     * Malformed JSON text throws JSONException from the constructor.
     */
    public String deserializeFilePath(String fileKey, String importedJSON) throws JSONException {
        JSONObject configObj = new JSONObject(importedJSON);
        Object filePathObj = configObj.opt(fileKey);
        return filePathObj == null ? null : castTo(filePathObj, String.class);
    }

    /**
     * Expects the "r, g, b" form that colorToString writes. An empty string gives null, which the
     * callers pass on to the color setters. Fewer than three parts or non-numeric parts throw, and
     * the import fails through loadConfig's handler.
     */
    private RGB parseColor(String colorValue) {
		if (colorValue.isEmpty())
			return null;
		String[] rgbComponents = colorValue.split(",");
		int red = Integer.parseInt(rgbComponents[0].trim());
		int green = Integer.parseInt(rgbComponents[1].trim());
		int blue = Integer.parseInt(rgbComponents[2].trim());
		return ColorFactory.getInstance().createColor(red, green, blue);
	}
	
	//-------------------------------------------------//
    //              Common utils                       //
    //-------------------------------------------------//
    private <T> T castTo(
            Object elementObj, Class<T> type) {
        // Matches the exact runtime class, not instanceof: a number parsed as Long does not pass
        // as Integer, and a JSON null is JSONObject.NULL, whose class matches none of the
        // requested types, so it reads as absent. A Java null argument would throw from
        // getClass().
        return type == elementObj.getClass() ? 
                type.cast(elementObj) : 
                null;
    }

    /**
     * Builds "parent/base_default.wcfg" from the source's parent path and base name, always
     * joining them with '/'.
     */
    public String getDefaultConfigFilePath(String fileSource) {
        String targetPath = BaseUtils.getParentPath(fileSource);
        String baseName = DVTFileUtils.getInstance().getBaseName(fileSource);
        return targetPath + '/' + baseName + 
                "_default" + "." +
                "wcfg";
    }
}
