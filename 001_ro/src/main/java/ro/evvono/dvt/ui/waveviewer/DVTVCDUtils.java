/*
 * Implements the language-server side of the waveform viewer's shared utilities. Most operations
 * forward a result to the connected client through LClient rather than drawing anything locally.
 * For FST sources, several methods push the current signal set into FSTReader before telling the
 * client to refresh its signals table, and other parsers skip that step. It also resolves design
 * elements to breadcrumb updates for the design hierarchy view, and reads theme and conversion
 * settings from preferences.
 */
package ro.evvono.dvt.ui.waveviewer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.logviewer.ILogViewerContributor;
import ro.evvono.dvt.logviewer.LogViewerContributorUtils;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbInstance;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.breadcrumb.DesignBreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.WaveViewerManager;
import ro.evvono.dvt.ls.extendedDataTypes.OpenWaveformViewerParams;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbResult;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformHandleConversionErrorParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformUpdateLogViewerActionButtonParams;
import ro.evvono.dvt.ls.extendedDataTypes.WaveformViewerUpdateSignalsPanelParams;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;

public class DVTVCDUtils extends DVTVCDUtilsCommon{
	
	private static DVTVCDUtils instance;
	
	/**
	 * Lazily creates the single instance; synchronized so two threads cannot both create one.
	 */
	public static synchronized DVTVCDUtils getInstance() {
		if (instance == null) {
			instance = new DVTVCDUtils();
		}
		return instance;
	}

	public WSignalsTableGroup refreshSignalsTable(WaveDiagramEditor editor, String groupId,
			Set<String> signalsIds) {
	
		Canvas canvas = editor.getCanvas();
		// Returns null unless the canvas is a WCanvas with a viewport, so callers must handle a
		// missing group.
		if (!(canvas instanceof WCanvas)) {
			return null;
		}
		WCanvas wcanvas = (WCanvas) canvas;
		WViewport viewport = wcanvas.getViewport();
		if (viewport == null)
			return null;
		
		// An existing group with this id is kept and refilled rather than rebuilt.
		WSignalsTableGroup toConserve = findGroupByName(groupId, viewport.getElements());
		
		WSignalsTableGroup defaultGroupWrapper = addGroupSignals(wcanvas, toConserve, groupId, signalsIds);
		
		
		// True only when the "default" group is created for the first time, so an existing group
		// keeps the client's expand state.
		boolean defaultExpanded = "default".equals(groupId) && toConserve == null;
		
		LClient.INSTANCE.run((client) -> {
			WaveformViewerUpdateSignalsPanelParams params = new WaveformViewerUpdateSignalsPanelParams(editor.getClientId(), 0, "customExpandStateInfo", defaultExpanded);
			client.updateSignalsTable(params);
		});
		
		return defaultGroupWrapper;
	}

	@Override
	public void restoreViewportState(WViewport viewport, WCanvas canvas, Set<String> allSignals) {

		
		DVTVCDParser parser = canvas.getParser();
		// Parsers other than FSTReader only need the table redrawn.
		if (!(parser instanceof FSTReader)) {
			viewport.scheduleTableUpdate();
			return;
		}
		
		FSTReader reader = (FSTReader) parser;

		
		// The selection is copied before onSignalsChanged runs, so scanBackward receives the
		// selection that was active earlier.
		Set<String> lastIds = new HashSet<>();
		lastIds.addAll(reader.getSelectedSignals());
		
		reader.onSignalsChanged(allSignals);
		
		viewport.scheduleTableUpdate();
		
		// Runs after the table update is scheduled, using the earlier selection.
		reader.scanBackward(lastIds);
	}

	public static void openInDesignHierarchy(WSignalElementPath entry, DVTOpenMode mode) {
		// DECLARATION looks up the element's declaration; the other modes look up the instance by
		// its hierarchical path.
		IRfNamedElement element = DVTOpenMode.DECLARATION.equals(mode)
				? findDesignElement(entry, LSManager.INSTANCE.getIProject())
						: findDesignElementByPath(entry, LSManager.INSTANCE.getIProject());
				if (element == null) {
					return;
				}
				IRfDefElement declaration = element.getDeclaration();
				// declaration file not found
				if (declaration == null || declaration.getDefFile() == null) {
					return;
				}
				// The declaration file is adapted to a workspace resource and cast to IFile below;
				// each missing piece ends the call without a message.
				IResource resource = (IResource) declaration.getDefFile().getAdapter(IResource.class);
				if (resource == null) {
					return;
				}

				ElementPath path = entry.getElementPath();

				// CONNECTION mode goes up one level with ELUtils.upperPath.
				if (DVTOpenMode.CONNECTION.equals(mode)) {
					path = ELUtils.upperPath(path);
				}
				BreadcrumbInput input = buildBreadcrumbInput(path, ((IFile) resource).getPath());
				String breadcrumbTarget = BreadcrumbManager.INSTANCE.convertInputToPath(input);
				// compute possible expansions
				List<?> children = DesignBreadcrumbManager.INSTANCE.getChildrenOf(input.getLast(), 1, true);
				if (children == null) {
					return;
				}
				BreadcrumbInstance instance = new BreadcrumbInstance(breadcrumbTarget, 
						DesignBreadcrumbManager.INSTANCE.hasMultipleInstances(input), 
						!children.isEmpty(), 
						DHBreadcrumbUtilsCommon.hasMultipleLocalInstances(LSManager.INSTANCE.getIProject()));
				
				String targetFileUri = LSUtils.INSTANCE.convertFilePathToFileURI(((IFile) resource).getPath());
				UpdateBreadcrumbResult segmentsAndSourceWrapper = new UpdateBreadcrumbResult(targetFileUri, instance, UpdateBreadcrumbContext.DESIGN_HIERARCHY_VIEW,
						BreadcrumbManager.BreadcrumbType.DESIGN);
				// The breadcrumb result is sent to the client for the design hierarchy view;
				// nothing is returned to the caller.
				LClient.INSTANCE.run((client) -> {
					client.updateBreadcrumb(segmentsAndSourceWrapper);
				});		
	}

	private static BreadcrumbInput buildBreadcrumbInput(ElementPath path, String key){
		List genericSegments = DHBreadcrumbUtilsCommon.buildSegments(path, true);
		
		// The key is the declaration file's path, and the editor for that file supplies the
		// breadcrumb serializer.
		DVTEditor editor = LSEditorsManager.INSTANCE.getOrInitializeEditor(key);
		
		IBreadcrumbSerializer utils = editor.getUtils(DHBreadcrumbViewer.class).getSerializer();
		BreadcrumbInput input = new BreadcrumbInput(LSManager.INSTANCE.getIProject(),
				genericSegments, utils);
		
	
		// Points the editor's design path at the new input as a side effect of building it.
		DesignPathManager.getInstance().updatePath(editor, input.getElementPath());
		return input;
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public void applyTimeRange(long minTime, long maxTime, WCanvas canvas) {
		// The canvas time range is set before the checks, so it is stored even when there is no
		// viewport or signal table yet.
		canvas.setStartTime(minTime);
		canvas.setEndTime(maxTime);
		WViewport viewport = canvas.getViewport();
		if (viewport == null)
			return;

		if (canvas.getSignalTable() == null)
			return;

		viewport.setRange(minTime, maxTime);
		
		DVTVCDParser parser = canvas.getParser();
		if (!(parser instanceof FSTReader)) {
			LClient.INSTANCE.run((client) -> {
				client.initSignalsTable(canvas.getLabel());
			});
			
			return;
		}
		
		FSTReader reader = (FSTReader) parser;
		
		
		Set<String> signalNames = viewport.getSignalNames();
		// FSTReader gets the viewport's current signal names before the client rebuilds the table.
		reader.onSignalsChanged(signalNames);
		
		LClient.INSTANCE.run((client) -> {
			client.initSignalsTable(canvas.getLabel());
		});

	}

	@Override
	public void openDiagramForSource(String source, String topElement, WaveDiagramEditor editor) {
		LClient.INSTANCE.run((client) -> {
			// Forwarded to the client as a conversion error for this editor.
			client.waveformHandleConversionError(new WaveformHandleConversionErrorParams(editor.getClientId(), source, topElement));			
		});
	}

	@Override
	public void refreshSignalSource(String sourceUri, String msg) {
		// Shows only a popup: an error here, a warning on removal and an info message on rename.
		// The source URI is not used by refresh or removal.
		LClient.INSTANCE.showPopupMessage(MessageType.Error, msg);		
	}

	@Override
	public void removeSignalSource(String sourceUri, String msg) {
		LClient.INSTANCE.showPopupMessage(MessageType.Warning, msg);
	}

	@Override
	public void renameSignalSource(String oldSourceUri, String newSourceUri) {
		LClient.INSTANCE.showPopupMessage(MessageType.Info, newSourceUri);
	}
	
	@Override
	public boolean isCanvasActive(Canvas canvas) {
		// Ignores the canvas and depends only on the plugin's licence state.
		return DVTPlugin.getInstance().getSplash().isLicensed();
	}

	@Override
	public int countTreeNodes(LazyTree lazyTree) {
		// Returns a fixed count regardless of the tree passed in.
		return 22;
	}
	
	public void updateLogViewerButton(WCanvas canvas) {

		if (canvas.getViewport() == null) {
			return;
		}
		
		// check if even the log viewer should be enabled
		WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(getProject());
		// Disables the button when this canvas is not the canvas of the project's waveform editor.
		if (editor == null || !editor.getCanvas().equals(canvas)) {
			LClient.INSTANCE.run((client) -> {
				client.waveformUpdateLogViewerActionButton(new WaveformUpdateLogViewerActionButtonParams(canvas.getLabel(), false, "Jump To Time in Log Viewer"));				
			});
			
			return;
		}
		
		ILogViewerContributor logViewer = LogViewerContributorUtils.get();
		// Enables the button only when a log viewer exists, is enabled and a cursor is on the
		// canvas; the tooltip text names which condition failed.
		if (logViewer != null && logViewer.isEnabled()) {
			if (!isCursorOnCanvas(canvas)) {
				LClient.INSTANCE.run((client) -> {
					client.waveformUpdateLogViewerActionButton(new WaveformUpdateLogViewerActionButtonParams(canvas.getLabel(), false, "Jump To Time in Log Viewer (No cursor placed)"));			  
				});
				
				return;
			}
			LClient.INSTANCE.run((client) -> {
				client.waveformUpdateLogViewerActionButton(new WaveformUpdateLogViewerActionButtonParams(canvas.getLabel(), true, "Jump To Time in Log Viewer"));			  
			});
			
			
		} else {
			LClient.INSTANCE.run((client) -> {
				client.waveformUpdateLogViewerActionButton(new WaveformUpdateLogViewerActionButtonParams(canvas.getLabel(), false, "Jump To Time in Log Viewer (No current log file)"));			  
			});
			
		}
	}

	public boolean isDarkTheme() {
		WaveformViewerThemes theme = WaveformViewerThemes.fromValue(PrefConst.getWaveformViewerTheme());
		switch (theme) {
		case SYNCED_WITH_THEME:
			// The synced theme reads the editor's "isDarkTheme" preference and unboxes it as a
			// boolean.
			return (boolean) DVTPlugin.getInstance().getLsPreferenceStore().getPreferencesMap().get("isDarkTheme");
		case LIGHT:
			return false;
		case DARK:
			return true;
		 // Values not matched above fall back to dark.
		 default: return true;
		}
	}
	
	public RGB getThemeColor(WCanvas canvas) {
		WaveformViewerThemes theme = WaveformViewerThemes.fromValue(PrefConst.getWaveformViewerTheme());
		switch (theme) {
		case SYNCED_WITH_THEME:
			// In synced mode, the highlight color comes from the canvas signal table.
			return canvas.getSignalTable().getHighlightColor();
		case LIGHT:
			return whiteColor;
		case DARK:
			return blackColor;
		 default: return blackColor;
		}
	}

	public void onCanvasChanged(WCanvas canvas) {
	}

	@Override
	public void loadWaveFile(String resolvedSourcePath, IProject iProject, FSTReader middleParents) {
		LClient.INSTANCE.run((client) -> {
			// Only the resolved path is used; the client is asked to open the viewer with it.
			client.openWaveformViewer(new OpenWaveformViewerParams(resolvedSourcePath, true));
		});
	}

	@Override
	public String resolveSourcePath(String sourceId) {
		// The preference is expected to be a JSON object that maps source ids to converted paths.
		// Anything else, or a missing key, gives null.
		Object externalConvertMap = LSPreferencesManager.INSTANCE.getCurrentPreferenceValue("DVT.waveformViewer.externalConversion");
		if(externalConvertMap instanceof JsonObject) {
			JsonElement externalConvertJsonElement = ((JsonObject) externalConvertMap).get(sourceId);
			return externalConvertJsonElement == null ? null : externalConvertJsonElement.getAsString();
		} else {
			return null;
		}	
	}

	@Override
	public WaveDiagramEditor findEditor(DVTVCDParser reader) {
		
		for(WaveDiagramEditor editor : WaveViewerManager.getInstance().getEditors().values()) {
			// Compares by identity and returns the first editor whose parser is this exact reader,
			// or null.
			if(editor.getParser() == reader) {
				return editor;
			}
		}
		return null;
	}
}
