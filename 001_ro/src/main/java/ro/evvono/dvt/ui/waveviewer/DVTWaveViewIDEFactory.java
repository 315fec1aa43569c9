/*
 * Keeps, for each project, the waveform viewer editor that is current for it, and connects source
 * editors, the Inspect view and schematic diagrams to that editor. Most operations follow the same
 * path: they look up the editor for a project, then read its parser, model or signal wrappers, and
 * then match signals to design elements by comparing '/'-joined scope paths. Before the comparison
 * a leading slash is dropped from the scope path and any bracket suffix is cut from the signal
 * name. The results are value texts for tooltips and reports, names of signals to add to the
 * signal table groups, rows to select, and schematic ports bound to signals. The instance is a
 * singleton, and registered listeners are told whenever the current editor changes.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.INLViewSelectable;
import ro.evvono.dvt.diagrams.netlist.model.NLBundleGate;
import ro.evvono.dvt.diagrams.netlist.model.NLGate;
import ro.evvono.dvt.diagrams.netlist.model.NLInstanceGate;
import ro.evvono.dvt.diagrams.netlist.model.NLLogicGate;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.netlist.utils.NLBusUtils;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.diagrams.wave.WaveViewerFactoryInput;
import ro.evvono.dvt.diagrams.wave.WaveViewerSignalTableView;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WCursor;
import ro.evvono.dvt.diagrams.wave.draw.WViewport;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.DiagramInstanceWrapper;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.HierarchicalElement;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfClassElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManagerUtils;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.search.SearchHitConnectedElementInfo;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtils;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCStatement.TCStatementKind;
import ro.evvono.dvt.ui.views.inspect.InspectViewInput;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTWaveHierarchicalScopeInfo.DVTWaveHierarchicalScopeType;
import ro.evvono.dvt.utils.DVTDocumentCommon;

public class DVTWaveViewIDEFactory {

	/**
	 * Shared empty result that the gate-scope lookups return when nothing is found. Callers only
	 * read it and copy from it. Anything added to it would appear in every later empty result
	 * handed out by those lookups.
	 */
	private static final LinkedHashSet<DVTWaveHierarchicalScopeInfo> emptyScopeInfos = new LinkedHashSet<DVTWaveHierarchicalScopeInfo>();

	/**
	 * Holds one viewer editor per project: setEditor replaces the entry and removeEditor drops it.
	 * Nearly every public operation starts with a lookup here, so a project without a registered
	 * editor quietly gets null, "", false or no action.
	 */
	private HashMap<IProject, WaveDiagramEditor> editorsByProject = new HashMap<IProject, WaveDiagramEditor>();
	/**
	 * Created lazily by addWaveListener and null until the first listener is added, which is why
	 * every reader checks it for null first.
	 */
	private List<ICurrentWaveListener> waveListeners;

	// ================================================================================================================
	// Current Instance
	// ================================================================================================================

	private static DVTWaveViewIDEFactory instance;

	/**
	 * Gets the single static instance of this factory.
	 * 
	 * @return single instance of DVTWaveViewIDEFactory
	 */
	public synchronized static DVTWaveViewIDEFactory getInstance() {
		// Lazy creation under the class lock that the synchronized modifier takes, so concurrent
		// first callers all receive the same instance.
		if (instance == null) {
			instance = new DVTWaveViewIDEFactory();
		}
		return instance;
	}

	// ================================================================================================================
	// Editor/Project Mapping
	// ================================================================================================================

	/**
	 * Sets the editor.
	 * 
	 * @param project the project
	 * @param editor  the editor
	 */
	public void setEditor(IProject project, WaveDiagramEditor editor) {
		// Listeners are notified before the map changes, so a listener that calls getEditor for
		// this project inside its callback still gets the previous editor.
		notifyWaveListeners(editor);

		WaveDiagramEditor previousEditor = null;
		// The editor being replaced is unpinned through its factory input. If the same editor is
		// set again for the same project, it unpins itself and is then put back.
		if (editorsByProject.containsKey(project)) {
			previousEditor = editorsByProject.get(project);
			WaveViewerFactoryInput factoryInput = previousEditor.getFactoryInput();
			if (factoryInput != null) {
				factoryInput.setPinned(false);
			}
		}

		editorsByProject.put(project, editor);

		// Refreshes the log viewer button on the new editor's canvas and, when an editor was
		// replaced, on the old one too. Both casts assume that each editor's canvas is a WCanvas.
		DVTVCDUtils.getInstance().updateLogViewerButton((WCanvas) editor.getCanvas());
		if (previousEditor != null) {
			DVTVCDUtils.getInstance().updateLogViewerButton((WCanvas) previousEditor.getCanvas());
		}
	}

	/**
	 * Gets the editor.
	 * 
	 * @param project the project
	 * @return the editor
	 */
	public WaveDiagramEditor getEditor(IProject project) {
		if (project == null) {
			return null;
		}
		return editorsByProject.get(project);
	}

	/**
	 * Reads the primary cursor time of the editor's waveform canvas. A missing editor, a canvas
	 * that is not a WCanvas, a missing viewport or cursor, and any negative time all give 0, so
	 * callers cannot tell an unset cursor from a cursor at time 0. For example, a cursor time of
	 * -5 is reported as 0.
	 */
	private long getCursorTime(WaveDiagramEditor editor) {
		if (editor == null) {
			return 0;
		}
		Canvas canvas = editor.getCanvas();
		if (!(canvas instanceof WCanvas)) {
			return 0;
		}
		WViewport viewport = ((WCanvas) canvas).getViewport();
		if (viewport == null) {
			return 0;
		}
		WCursor cursor = viewport.getPrimaryCursor();
		if (cursor == null || cursor.getTime() < 0) {
			return 0;
		}
		return cursor.getTime();
	}

	// ================================================================================================================
	// Elaboration
	// ================================================================================================================

	/**
	 * Collects signal paths that are not found in ELMemory.
	 * 
	 * @param project the project
	 * @param limit   the limit
	 * @return the element paths
	 */
	public Set<ElementPath> collectPaths(IProject project, int limit) {

		// Returns the hierarchy scope paths that have no instance in the elaboration memory. It
		// returns null when there is no elaboration manager, no editor, an empty scope map, or no
		// parser or model. Otherwise it returns a set that may be empty.
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return null;
		}
		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return null;
		}

		// The whole walk runs under the editor's lock, so code that synchronizes on the same lock
		// cannot run between reading the scope map and reading the parser.
		synchronized (editor.getLock()) {
			DVTLogger.INSTANCE.logDebug("Waveform Viewer Compare DH: Started");

			Map<ElementPath, DVTWaveHierarchicalScopeInfo> hierarchyScopeMap = DVTVCDUtils
					.getHierarchyScopeMap(editor);
			if (hierarchyScopeMap.isEmpty()) {
				return null;
			}

			DVTVCDParser parser = editor.getParser();
			if (parser == null) {
				return null;
			}
			if (parser.getModel() == null) {
				return null;
			}

			Set<ElementPath> result = new HashSet<ElementPath>();
			for (Entry<ElementPath, DVTWaveHierarchicalScopeInfo> entry : hierarchyScopeMap.entrySet()) {
				ElementPath elementPath = entry.getKey();
				// Paths that are already elaborated are skipped before anything else, so they
				// never count toward the limit.
				if (elManager.getMemory().getInstance(elementPath) != null) {
					continue;
				}
				DVTWaveHierarchicalScopeInfo scopeInfo = entry.getValue();
				if (scopeInfo == null) {
					DVTLogger.INSTANCE.logDebug(
							MessageFormat.format("Waveform Viewer Compare DH: Scope Info not found for path: {0}", elementPath));
					continue;
				}
				DVTWaveHierarchicalScopeType type = scopeInfo.getType();
				// Clocking, begin, task and function scopes are never reported, even when they
				// have no instance in the elaboration memory.
				if (DVTWaveHierarchicalScopeType.CLOCKING.equals(type) || DVTWaveHierarchicalScopeType.BEGIN.equals(type)
						|| DVTWaveHierarchicalScopeType.TASK.equals(type) || DVTWaveHierarchicalScopeType.FUNCTION.equals(type)) {
					continue;
				}
				result.add(elementPath);
				// The size is checked after each add, so the result never grows past limit when
				// limit is at least 1. With limit 3, the fourth candidate is never examined. With
				// limit 0, the first path added triggers the return, giving a single path. This
				// early return also skips the "Finished" debug line.
				if (result.size() >= limit) {
					return result;
				}
			}

			DVTLogger.INSTANCE.logDebug("Waveform Viewer Compare DH: Finished");

			return result;
		}
	}

	// ================================================================================================================
	// Value description
	// ================================================================================================================

	// Finds the waveform signal matching the element under the cursor
	private DVTVCDSignalWrapper findSignalWrapper(IDVTBreadcrumbHost host, IRfNamedElementAndScope elementAndScope, int selectionOffset) {
		IProject project = host.getProject();
		if (project == null) {
			return null;
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return null;
		}

		// Matching is done on text. The resolved source path, joined with '/', must equal the
		// signal's scope path, and the element name must equal the signal's full name with its
		// bracket suffix removed. The first wrapper that passes both tests is returned.
		List<DVTVCDSignalWrapper> signalWrappers = DVTVCDUtils.getSignalWrappers(editor);
		if (host == null || signalWrappers == null || signalWrappers.isEmpty() || elementAndScope == null) {
			return null;
		}

		IRfNamedElement element = elementAndScope.getIRfNamedElement();
		if (element == null) {
			return null;
		}

		ElementPath elementPath = resolvePath(elementAndScope, host, selectionOffset);
		if (elementPath == null) {
			return null;
		}
		
		String elementName = element.getName();
		for (DVTVCDSignalWrapper signalWrapper : signalWrappers) {
			WSignalElementPath signalPath = signalWrapper.getPath();
			ElementPath signalElementPath = signalPath.getElementPath();
			if (signalElementPath == null) {
				continue;
			}
			// A leading slash is dropped before the comparison, so a scope that renders as
			// "/top/dut" is compared as "top/dut".
			String signalStringPath = signalElementPath.toString("/").trim();
			if (!signalStringPath.isEmpty() && signalStringPath.startsWith("/")) {
				signalStringPath = signalStringPath.substring(1);
			}
			if (!signalStringPath.equals(elementPath.toString("/"))) {
				continue;
			}
			String waveName = signalPath.getFullName();
			// For example, the full name "data[7:0]" is cut to "data", so a vector signal matches
			// the element's plain name.
			int startIndex = waveName.indexOf('[');
			if (startIndex >= 0) {
				waveName = waveName.substring(0, startIndex);
			}
			if (!waveName.equals(elementName)) {
				continue;
			}

			return signalWrapper;
		}

		return null;
	}

	/**
	 * Get the signal value as a raw sting from the scope and name.
	 * 
	 * @param scopePath the scope
	 * @param name      the name
	 * @param project   the project
	 * @return the string
	 */
	public String getSignalValue(ElementPath scopePath, String name, IProject project) {
		// Finds the scope in the parser's model by path, then the signal in that scope by plain
		// name, and formats that signal's value at the primary cursor. Real signals use radix 10
		// and all others radix 16. Every missing piece gives "" rather than null.
		if (project == null || name == null) {
			return "";
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return "";
		}
		DVTVCDParser parser = editor.getParser();
		if (parser == null) {
			return "";
		}

		DVTWaveHierarchicalScopeInfo scopeInfo = findScopeInfo(scopePath, parser);
		if (scopeInfo == null) {
			return "";
		}

		DVTVCDSignalWrapper signalWrapper = scopeInfo.findSignal(name);
		if (signalWrapper == null) {
			return "";
		}

		// onStatus receives the signal name before the value is read; getValueDescription and
		// buildValueReport keep the same order.
		parser.onStatus(signalWrapper.getName());
		String rawVal = DVTVCDUtils.getSignalValueAt(signalWrapper, getCursorTime(editor));
		return DVTVCDUtils.formatValueWithRadix(rawVal, String.valueOf(signalWrapper.getWidth()), signalWrapper.getType(),
				"real".equals(signalWrapper.getType()) ? "10" : "16");
	}

	/**
	 * Gets the value description for a tooltip.
	 * 
	 * @param breadcrumbHost the breadcrumb host
	 * @param elementAndScope      the elementAndScope
	 * @param addStatus the add status
	 * @param selectionOffset the selection offset
	 * @return the value description
	 */
	public String getValueDescription(IDVTBreadcrumbHost breadcrumbHost, IRfNamedElementAndScope elementAndScope, String addStatus, int selectionOffset) {
		// Builds the one-line tooltip text for the element at the selection. It returns "" when
		// there is no project or editor, when the editor has no waveform file, or when no wrapper
		// matches the element.
		IProject project = breadcrumbHost.getProject();
		if (project == null) {
			return "";
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null || EmptyWaveformViewerUtils.hasNoFile(editor)) {
			return "";
		}

		DVTVCDSignalWrapper signalWrapper = findSignalWrapper(breadcrumbHost, elementAndScope, selectionOffset);
		if (signalWrapper == null) {
			return "";
		}
		
		DVTVCDParser parser = editor.getParser();
		parser.onStatus(signalWrapper.getName());
		String currentTimeScaleUnits = parser.getTimeScales().getName();
		String rawSignalVal = DVTVCDUtils.getSignalValueAt(signalWrapper, getCursorTime(editor));
		String signalVal = DVTVCDUtils.formatValueWithRadix(rawSignalVal, String.valueOf(signalWrapper.getWidth()),
				signalWrapper.getType(), "real".equals(signalWrapper.getType()) ? "10" : "16");
		// If the formatter returns "1f" for a cursor at 120 with units "ns", the message is
		// "Value: 1f @ 120ns". An empty or null formatted value gives just "0". In both cases "
		// from " and the destination file name are appended when the editor reports a non-empty
		// name.
		String message = (signalVal == null || signalVal.isEmpty()) ? "0"
				: "Value: " + signalVal + " @ " + getCursorTime(editor) + currentTimeScaleUnits;

		String fileName = editor.getDstFileName();
		if (fileName != null && !fileName.isEmpty()) {
			message += " from " + editor.getDstFileName();
		}

		return message;
	}

	/**
	 * Gets the value text.
	 * 
	 * @param editor the editor
	 * @param elementAndScope  the elementAndScope
	 * @param selectionOffset the selection offset
	 * @return the value text
	 */
	public String getValueText(IEditorPart editor, IRfNamedElementAndScope elementAndScope, int selectionOffset) {
		// The viewer editor is looked up through DVTVCDUtils' current project, while
		// findSignalWrapper matches the signal using the source editor's own project.
		IProject project = DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return "";
		}

		WaveDiagramEditor viewerEditor = editorsByProject.get(project);
		if (viewerEditor == null) {
			return "";
		}

		// Only editors that are breadcrumb hosts can resolve an element path here; any other
		// editor gets "".
		if (!(editor instanceof IDVTBreadcrumbHost)) {
			return "";
		}

		DVTVCDSignalWrapper signalWrapper = findSignalWrapper((IDVTBreadcrumbHost) editor, elementAndScope, selectionOffset);
		if (signalWrapper == null) {
			return "";
		}

		return buildValueReport(viewerEditor, signalWrapper, null);
	}

	/**
	 * Builds the multi-line value report. It starts with a blank line, then gives the value at the
	 * cursor in radix 16 with its time and units, one line per entry of RADIX_LABEL_MAP, another
	 * blank line, and then the next and previous change values. When metadata is given, only the
	 * bits of the member it describes are used instead of the whole signal.
	 */
	private String buildValueReport(WaveDiagramEditor viewerEditor, DVTVCDSignalWrapper signalWrapper,
			WMultiDimensionalMetadata metadata) {
		DVTVCDParser parser = viewerEditor.getParser();
		parser.onStatus(signalWrapper.getName());
		String currentTimeScaleUnits = parser.getTimeScales().getName();

		long cursorTime = getCursorTime(viewerEditor);
		String bitValue = formatValueAt(signalWrapper, metadata, cursorTime);
		String current = formatValue(bitValue, signalWrapper, metadata, "16");
		// For example, a cursor at 40 with units "ps" and a formatted value "a" gives "a @ 40ps".
		// An empty formatted value becomes "N/A" with no time attached.
		if (current == null || current.isEmpty()) {
			current = "N/A";
		} else {
			current += " @ " + cursorTime + currentTimeScaleUnits;
		}

		StringBuilder result = new StringBuilder();
		result.append("\n");
		result.append("// Waveform value: ").append(current).append("\n");

		// Each radix line formats the same bit string again, using the map key as the radix;
		// formatValue still forces radix 10 for real signals.
		for (Entry<String, String> e : DVTVCDUtils.RADIX_LABEL_MAP.entrySet()) {
			result.append("   ").append(e.getValue()).append(formatValue(bitValue, signalWrapper, metadata, e.getKey()))
					.append("\n");
		}
		result.append("\n");

		// The action text must be exactly "Next Change" or "Prev Change", the strings tested in
		// getChangeValue. A null result, for example when there is no viewport, drops the line
		// entirely, while "No change found" is still printed.
		String nextValue = getChangeValue(signalWrapper, metadata, "Next Change", parser);
		if (nextValue != null) {
			result.append("Next Change Value: ").append(nextValue).append("\n");
		}

		String prevValue = getChangeValue(signalWrapper, metadata, "Prev Change", parser);
		if (prevValue != null) {
			result.append("Prev Change Value: ").append(prevValue).append("\n");
		}

		return result.toString();
	}

	/**
	 * Without metadata, returns the raw value at the given time. With metadata, narrows that value
	 * to the bits of the multi-dimensional member the metadata describes.
	 */
	private String formatValueAt(DVTVCDSignalWrapper signalWrapper, WMultiDimensionalMetadata metadata, long time) {
		String signalValueAt = DVTVCDUtils.getSignalValueAt(signalWrapper, time);
		if (metadata == null) {
			return signalValueAt;
		}
		return DVTVCDUtilsCommon.getMultiDimBitValue(signalWrapper, signalValueAt, metadata);
	}

	private String formatValue(String value, DVTVCDSignalWrapper signalWrapper, WMultiDimensionalMetadata metadata,
			String radix) {
		// Real signals override the requested radix, so asking for radix 2 on a real signal still
		// gives radix 10.
		if ("real".equals(signalWrapper.getType())) {
			radix = "10";
		}
		// The width passed on is the whole signal's width, or the member's width when metadata
		// narrows the value.
		String width = metadata == null ? signalWrapper.getWidth() : String.valueOf(metadata.getWidth());
		return DVTVCDUtils.formatValueWithRadix(value, width, signalWrapper.getType(), radix);
	}

	/**
	 * Builds the Inspect view text for a field element: an optional header with the hierarchical
	 * full name, followed by the value report. The signal path is first trimmed of trailing
	 * driving-statement segments, then walked up until a scope in the model holds the signal. The
	 * method returns null when there is no editor, parser, model, signal path, field element,
	 * matching signal or report text.
	 */
	public InspectViewInput buildInspectInput(IProject project, ElementPath signalPath,
			IRfBreadcrumbElement breadcrumbElement) {
		DVTWaveViewIDEFactory factory = DVTWaveViewIDEFactory.getInstance();
		WaveDiagramEditor viewerEditor = factory.getEditor(project);
		if (viewerEditor == null) {
			return null;
		}
		DVTVCDParser parser = viewerEditor.getParser();
		if (parser == null) {
			return null;
		}
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return null;
		}

		if (signalPath == null || signalPath.isEmpty()) {
			return null;
		}

		IRfNamedElement currentElement = null;
		// A hierarchical element supplies its last segment and a plain named element is used
		// directly; anything that is not a field element ends the method here.
		if (breadcrumbElement instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalElement = (HierarchicalElement) breadcrumbElement;
			currentElement = hierarchicalElement.getLastSegment();
		} else if (breadcrumbElement instanceof IRfNamedElement) {
			currentElement = (IRfNamedElement) breadcrumbElement;
		}
		if (!(currentElement instanceof IRfFieldElement)) {
			return null;
		}

		String lineSeparator = DVTDocumentCommon.getLineSeparatorForProject(project);
		StringBuilder messageBuilder = new StringBuilder();
		if (breadcrumbElement instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalElement = (HierarchicalElement) breadcrumbElement;
			messageBuilder.append(hierarchicalElement.getFullName()).append(lineSeparator).append(lineSeparator);
		}

		String lastSegment = signalPath.lastSegment();
		// For example, a path whose last segment contains "ASSIGN" is cut back to its parent. This
		// repeats while the new last segment still names a driving statement, and running out of
		// segments returns null.
		while (isDrivingStatement(lastSegment)) {
			signalPath = ELUtils.upperPath(signalPath);
			if (signalPath == null || signalPath.isEmpty()) {
				return null;
			}
			lastSegment = signalPath.lastSegment();
		}

		DVTVCDSignalWrapper signalWrapper = null;
		String elementPath = null;
		if (breadcrumbElement instanceof HierarchicalElement) {
			HierarchicalElement hierarchicalElement = (HierarchicalElement) breadcrumbElement;
			elementPath = hierarchicalElement.getFullName();
		} else {
			elementPath = currentElement.getName();
		}
		if (elementPath == null || elementPath.isEmpty()) {
			return null;
		}

		String path = null;
		// For example, the full name "bus.field" keeps "bus.field" in path and searches for the
		// signal "bus". A name without a dot leaves path null and searches for the name itself.
		int firstIndexOfDot = elementPath.indexOf(".");
		if (firstIndexOfDot != -1) {
			path = elementPath;
			elementPath = elementPath.substring(0, firstIndexOfDot);
		}
		String lastScopePathSegment = null;
		// Walks from the trimmed path toward the root and remembers each segment it leaves. At the
		// next scope that segment is tried as a signal first. For example, if "top/dut/s" has no
		// scope, the walk reaches "top/dut" and looks for a signal named "s" there before looking
		// for the element's own name.
		while ((signalPath != null && !signalPath.isEmpty())) {
			DVTWaveHierarchicalScopeInfo scopeInfo = model.getScopeInfo(signalPath);
			if (scopeInfo == null) {
				lastScopePathSegment = signalPath.lastSegment();
				signalPath = ELUtils.upperPath(signalPath);
				continue;
			}
			if (lastScopePathSegment != null) {
				// the last segment walked up from may itself be a signal of this scope
				signalWrapper = scopeInfo.findSignal(lastScopePathSegment);
				// When the segment just left is itself the element's signal, path keeps whatever
				// value it already had.
				if (signalWrapper != null && lastScopePathSegment.equals(elementPath)) {
					break;
				}
				if (signalWrapper != null) {
					// the element is a member of that signal, so qualify its path with the signal name
					path = lastScopePathSegment + "."
							+ (path != null ? path : elementPath);
					break;
				}
			}

			// The element's own name is tried in every scope reached; if none matches, the walk
			// moves one level up.
			signalWrapper = scopeInfo.findSignal(elementPath);
			if (signalWrapper != null) {
				break;
			}
			lastScopePathSegment = signalPath.lastSegment();
			signalPath = ELUtils.upperPath(signalPath);
		}
		if (signalWrapper == null) {
			return null;
		}

		String result = null;
		// A non-null path names a member inside a signal and is resolved through metadata;
		// otherwise the whole signal's report is used.
		if (path != null) {
			result = formatValueInScope(signalWrapper, path, viewerEditor, parser.getProject());
		} else {
			result = buildValueReport(viewerEditor, signalWrapper, null);
		}
		if (result == null || result.isEmpty()) {
			return null;
		}

		// strip removes the report's leading and trailing blank lines before the report is
		// appended after the header.
		messageBuilder.append(result.strip());

		return new InspectViewInput(messageBuilder.toString(), lineSeparator);
	}

	// ================================================================================================================
	// Searching
	// ================================================================================================================

	private boolean isDrivingStatement(String lastSegment) {
		// Check if last segment contains one of the driving statement kinds
		if (lastSegment.contains(TCStatementKind.SEQUENTIAL_ALWAYS_BLOCK.name())) {
			// Matching uses a substring test on the enum constant names, not equality, so any
			// segment that contains one of the four names counts, for example "ASSIGN_2".
			return true;
		}
		if (lastSegment.contains(TCStatementKind.CONCURRENT_ALWAYS_BLOCK.name())) {
			return true;
		}
		if (lastSegment.contains(TCStatementKind.ASSIGN.name())) {
			return true;
		}
		if (lastSegment.contains(TCStatementKind.ALIAS.name())) {
			return true;
		}
		return false;
	}

	private String formatValueInScope(DVTVCDSignalWrapper signalWrapper, String elementPath, WaveDiagramEditor viewerEditor,
			IProject project) {
		// Looks up the metadata entry for the dotted member path among the signal's metadata for
		// the project. If there is no entry, no report is built.
		WMultiDimensionalMetadata metadata = WaveformViewerSchematicDiagramUtils.findMetadataByPath(
				signalWrapper.getMetadata(project), elementPath);
		if (metadata == null) {
			return null;
		}
		return buildValueReport(viewerEditor, signalWrapper, metadata);
	}

	// ================================================================================================================
	// Menu Actions
	// ================================================================================================================

	/**
	 * Gets the menu actions for a list of selected objects
	 * 
	 * @param selectedObjects the selected objects
	 * @return the menu actions
	 */
	public List<DMenuActionKind> getMenuActions(Set<DSelectable> selectedObjects) {
		// An empty selection has no actions. A single instance gate gets the port actions and a
		// single port gets the signal actions. A single object of any other kind gets nothing. A
		// larger selection gets the add actions only when every object resolves to a port;
		// otherwise it gets nothing.
		Iterator<DSelectable> it = selectedObjects.iterator();
		if (!it.hasNext()) {
			return Collections.emptyList();
		}
		if (selectedObjects.size() == 1) {
			DSelectable selectedObject = it.next();
			INLViewSelectable object = KLayDrawUtils.asViewSelectable(selectedObject);
			if (object == null) {
				return Collections.emptyList();
			}
			if (object instanceof NLInstanceGate) {
				return WaveformViewerSchematicDiagramUtils.PORT_MENU_ACTIONS;
			} else if (object instanceof NLPort) {
				return WaveformViewerSchematicDiagramUtils.SIGNAL_MENU_ACTIONS;
			}
		}
		for (Iterator<DSelectable> iterator = selectedObjects.iterator(); iterator.hasNext();) {
			DSelectable selectedObject = iterator.next();
			INLViewSelectable object = KLayDrawUtils.asViewSelectable(selectedObject);
			if (object instanceof NLPort) {
				continue;
			}
			return Collections.emptyList();
		}
		return WaveformViewerSchematicDiagramUtils.ADD_MENU_ACTIONS;
	}

	/**
	 * Returns null for a missing editor or for a canvas that is not a WCanvas; otherwise returns
	 * the canvas viewport, which may itself be null.
	 */
	private WViewport getViewport(WaveDiagramEditor editor) {
		if (editor == null) {
			return null;
		}
		Canvas canvas = editor.getCanvas();
		if (!(canvas instanceof WCanvas)) {
			return null;
		}
		return ((WCanvas) canvas).getViewport();
	}

	/**
	 * Finds the time of a value change around the primary cursor and formats the value at that
	 * time. It returns null for a missing wrapper, parser, project, editor or viewport, and for
	 * any action text other than the two it recognizes.
	 */
	private String getChangeValue(DVTVCDSignalWrapper signalWrapper, WMultiDimensionalMetadata metadata,
			String menuAction, DVTVCDParser parser) {
		if (signalWrapper == null || parser == null) {
			return null;
		}

		IProject project = parser.getProject();
		if (project == null) {
			return null;
		}

		WaveDiagramEditor viewerEditor = editorsByProject.get(project);
		if (viewerEditor == null) {
			return null;
		}

		long cursorTime = getCursorTime(viewerEditor);
		TreeMap<Long, DVTVCDVarClockInfo> signalClockInfos = signalWrapper.getClockInfos();
		Iterable<DVTVCDVarModificationByTime> signalModifications = signalWrapper.getModifications();
		DVTVarModifQueue queue = signalWrapper.getQueue();
		// The queue's cursor is set to the cursor time before the queue replaces the modification
		// list as the sequence handed to the change search; wrappers without a queue use their
		// modification list as it is.
		if (queue != null) {
			queue.setCursor(cursorTime);
			signalModifications = queue;
		}
		String currentTimeScaleUnits = parser.getTimeScales().getName();

		// No viewport means no change value at all, even though the cursor time has already fallen
		// back to 0.
		WViewport viewport = getViewport(viewerEditor);
		if (viewport == null) {
			return null;
		}

		if ("Next Change".equals(menuAction)) {
			return nextChangeValue(signalWrapper, metadata, cursorTime, signalClockInfos, parser, viewport,
					signalModifications, currentTimeScaleUnits);
		} else if ("Prev Change".equals(menuAction)) {
			return prevChangeValue(signalWrapper, metadata, cursorTime, signalClockInfos, parser, viewport,
					signalModifications, currentTimeScaleUnits);
		}

		return null;
	}

	private String nextChangeValue(DVTVCDSignalWrapper signalWrapper, WMultiDimensionalMetadata metadata, long cursorTime,
			TreeMap<Long, DVTVCDVarClockInfo> signalClockInfos, DVTVCDParser parser, WViewport viewport,
			Iterable<DVTVCDVarModificationByTime> signalModifications, String currentTimeScaleUnits) {
		// Reads the value at the time returned by the DVTVCDUtils search and formats it;
		// formatChangeValue turns a time of -1 into "No change found".
		long nextTime = DVTVCDUtils.findPreviousChangeTime(signalClockInfos, signalModifications, cursorTime, parser,
				viewport, signalWrapper, null);
		String zeroVal = formatValueAt(signalWrapper, metadata, nextTime);
		return formatChangeValue(signalWrapper, metadata, zeroVal, nextTime, currentTimeScaleUnits);
	}

	private String prevChangeValue(DVTVCDSignalWrapper signalWrapper, WMultiDimensionalMetadata metadata, long cursorTime,
			TreeMap<Long, DVTVCDVarClockInfo> signalClockInfos, DVTVCDParser parser, WViewport viewport,
			Iterable<DVTVCDVarModificationByTime> signalModifications, String currentTimeScaleUnits) {
		// Same steps as nextChangeValue, using the other DVTVCDUtils search; a returned time of -1
		// also gives "No change found".
		long prevTime = DVTVCDUtils.findNextChangeTime(signalClockInfos, signalModifications, cursorTime, parser, viewport,
				signalWrapper, null);
		String zeroVal = formatValueAt(signalWrapper, metadata, prevTime);
		return formatChangeValue(signalWrapper, metadata, zeroVal, prevTime, currentTimeScaleUnits);
	}

	private String formatChangeValue(DVTVCDSignalWrapper signalWrapper, WMultiDimensionalMetadata metadata,
			String zeroVal, long time, String currentTimeScaleUnits) {
		// A time of -1 and a null value are both reported as "No change found". For example, time
		// 300 with hex value "ff" and units "ns" gives "ff @ 300ns".
		if (time == -1 || zeroVal == null) {
			return "No change found";
		}
		String formattedVal = formatValue(zeroVal, signalWrapper, metadata, "16");
		if (formattedVal == null || formattedVal.isEmpty()) {
			return "N/A";
		}
		return formattedVal + " @ " + time + currentTimeScaleUnits;
	}

	// ================================================================================================================
	// Utility Methods
	// ================================================================================================================

	/**
	 * Resolve path.
	 * 
	 * @param elementAndScope the element and scope
	 * @param breadcrumbHost  the breadcrumb host
	 * @param selectionOffset the selection offset
	 * @return the element path
	 */
	public ElementPath resolvePath(IRfNamedElementAndScope elementAndScope, IDVTBreadcrumbHost breadcrumbHost, int selectionOffset) {
		// The host is cast to DVTEditor, so callers must pass a DVTEditor or the cast throws
		// ClassCastException. The method returns the path DesignPathManager finds for the element
		// and scope at the offset, or null.
		IRfScopeElement scope = elementAndScope.getScope();
		IRfNamedElement element = elementAndScope.getIRfNamedElement();
		ElementPath elementPath = DesignPathManager.getInstance().findElementPathAt((DVTEditor)breadcrumbHost, selectionOffset, element, scope, false, false, true);
		if (elementPath == null) {
			return null;
		}
		return elementPath;
	}

	/**
	 * Copy to clipboard.
	 * 
	 * @param script the script
	 * @param log    the log
	 */
	public void copyToClipboard(String script, boolean log) {
		// Hands the script to SmartCopyUtils: logDebug when log is true, logMessage otherwise.
		if (log) {
			SmartCopyUtils.logDebug(script);
		} else {
			SmartCopyUtils.logMessage(script);
		}
	}

	/**
	 * Returns if there is an active editor.
	 * 
	 * @param editor the editor
	 * @return true, if there is an active editor
	 */
	public boolean containsEditor(WaveDiagramEditor editor) {
		if (editor == null) {
			return false;
		}
		// containsValue scans every entry and compares with equals, so its cost grows with the
		// number of projects.
		return editorsByProject.containsValue(editor);
	}

	/**
	 * Returns if there is an active editor for the given project.
	 * 
	 * @param project the project
	 * @return true, if there is an active editor
	 */
	public boolean hasEditor(IProject project) {
		if (project == null) {
			return false;
		}
		return editorsByProject.containsKey(project);
	}

	/**
	 * Returns if a project has an empty waveform.
	 * 
	 * @param project the project
	 * @return true, if the project has an empty waveform
	 */
	public boolean isEmptyWaveform(IProject project) {
		if (project == null) {
			return false;
		}
		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return false;
		}
		// Returns false for an unknown project, and for a registered editor reports whether it has
		// no waveform file.
		return EmptyWaveformViewerUtils.hasNoFile(editor);
	}

	// ================================================================================================================
	// Add to Wave
	// ================================================================================================================

	/**
	 * Adds the to wave.
	 * 
	 * @param breadcrumbHost      the breadcrumb host
	 * @param elementAndScope      the element and scope
	 * @param selectionOffset  the selection offset
	 * @param mode             the mode (add ports, all signals, specific signals)
	 */
	public void addToWave(IDVTBreadcrumbHost breadcrumbHost, IRfNamedElementAndScope elementAndScope,
			int selectionOffset, AddToWaveMode mode) {
		// Resolves the element under the cursor and decides what to add. A viewer that
		// EmptyWaveformViewerUtils supports receives the element as a whole. Otherwise, a field in
		// SELECTED_SIGNALS mode adds just its own name. An instance or design adds its port names
		// in PORTS mode, or every signal of its scope in ALL_SIGNALS mode. Anything else shows the
		// placement message.
		if (breadcrumbHost == null || elementAndScope == null) {
			return;
		}
		IProject project = breadcrumbHost.getProject();
		if (project == null) {
			return;
		}

		IRfNamedElement element = elementAndScope.getIRfNamedElement();
		if (element == null) {
			String fileName = "Waveform Viewer";
			String errorMsg = "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.";
			DVTVCDUtils.getInstance().renameSignalSource(fileName, errorMsg);
			return;
		}

		ElementPath elementPath = resolvePath(elementAndScope, breadcrumbHost, selectionOffset);
		if (elementPath == null) {
			String fileName = "Waveform Viewer";
			String errorMsg = "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.";
			DVTVCDUtils.getInstance().renameSignalSource(fileName, errorMsg);
			return;
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		// This check runs before the null check on the editor, so isSupported receives null when
		// the project has no editor.
		if (EmptyWaveformViewerUtils.isSupported(editor)) {
			EmptyWaveformViewerUtils.getInstance().addElementToWave(editor, element, elementPath, mode);
			return;
		}

		if (editor == null) {
			return;
		}
		List<DVTVCDSignalWrapper> signalWrappers = DVTVCDUtils.getSignalWrappers(editor);
		if (signalWrappers == null || signalWrappers.isEmpty()) {
			return;
		}

		List<String> signalNames = new ArrayList<String>();
		if (!(element instanceof IRfFieldElement) || mode != AddToWaveMode.SELECTED_SIGNALS) {
			// An instance or design in SELECTED_SIGNALS mode adds nothing: signalNames stays empty
			// and addSignalsToEditor returns at once.
			if ((element instanceof IRfInstanceElement) || (element instanceof IRfDesignElement)) {
				if (mode == AddToWaveMode.PORTS) {
					signalNames.addAll(DVTVCDUtils.getPortNames(element));
				} else if (mode == AddToWaveMode.ALL_SIGNALS) {
					// addPathToWave looks up its editor through DVTVCDUtils' current project, not
					// through the breadcrumb host's project.
					getInstance().addPathToWave(elementPath);
					return;
				}
			} else {
				String fileName = "Waveform Viewer";
				String errorMsg = "Please place the cursor on the signal/instance/design you want to add to the Waveform Viewer.";
				DVTVCDUtils.getInstance().renameSignalSource(fileName, errorMsg);
				return;
			}
		} else {
			signalNames.add(element.getName());
		}

		addSignalsToEditor(editor, elementPath, signalNames, signalWrappers);
	}

	/**
	 * Adds the signals to editor.
	 * 
	 * @param editor         the editor
	 * @param elementPath    the element path
	 * @param signalNames    the signal names
	 * @param signalWrappers the signal wrappers
	 */
	public void addSignalsToEditor(WaveDiagramEditor editor, ElementPath elementPath,
			List<String> signalNames, List<DVTVCDSignalWrapper> signalWrappers) {
		// Collects the wrappers whose scope path equals elementPath and whose bracket-stripped
		// name is in signalNames. Their names are then added to the signal table of each selected
		// group, or to the group "default" when no group is selected.
		if (elementPath == null) {
			return;
		}
		if (signalNames == null || signalNames.isEmpty()) {
			return;
		}
		if (signalWrappers == null || signalWrappers.isEmpty()) {
			return;
		}
		// Editors whose canvas is not a WCanvas are left untouched.
		if (!(editor.getCanvas() instanceof WCanvas)) {
			return;
		}

		Set<String> selectedValues = findSignalNames(elementPath, signalNames, signalWrappers);
		if (selectedValues == null || selectedValues.isEmpty()) {
			return;
		}

		// With two selected groups, both groups receive the same set of names.
		Set<String> selectedGroupNames = DVTVCDUtils.getSelectedGroupNames(editor);
		if (selectedGroupNames == null || selectedGroupNames.isEmpty()) {
			selectedGroupNames = new HashSet<String>();
			selectedGroupNames.add("default");
		}
		for (String groupName : selectedGroupNames) {
			DVTVCDUtils.getInstance().refreshSignalsTable(editor, groupName, selectedValues);
		}
	}

	/**
	 * Adds the path to wave.
	 * 
	 * @param elementPath the element path
	 */
	public void addPathToWave(ElementPath elementPath) {
		// Adds every signal whose scope path is exactly elementPath. Signals in descendant scopes
		// are not included.
		if (elementPath == null) {
			return;
		}
		IProject project = DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return;
		}
		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return;
		}
		if (!(editor.getCanvas() instanceof WCanvas)) {
			return;
		}

		Set<String> signalNames = findSignalNamesForPath(elementPath);
		if (signalNames == null || signalNames.isEmpty()) {
			return;
		}

		Set<String> selectedGroupNames = DVTVCDUtils.getSelectedGroupNames(editor);
		if (selectedGroupNames == null || selectedGroupNames.isEmpty()) {
			selectedGroupNames = new HashSet<String>();
			selectedGroupNames.add("default");
		}
		for (String groupName : selectedGroupNames) {
			DVTVCDUtils.getInstance().refreshSignalsTable(editor, groupName, signalNames);
		}
	}

	/**
	 * Adds the paths to wave.
	 * 
	 * @param elementPaths   the element paths
	 * @param signalWrappers the signal wrappers
	 */
	public void addPathsToWave(Set<ElementPath> elementPaths, List<DVTVCDSignalWrapper> signalWrappers) {
		// Each path names one signal as its scope path plus the signal name in the last segment;
		// see findSignalNamesForPaths for the matching.
		if (elementPaths == null || elementPaths.isEmpty()) {
			return;
		}
		IProject project = DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return;
		}
		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return;
		}
		if (!(editor.getCanvas() instanceof WCanvas)) {
			return;
		}

		Set<String> selectedValues = findSignalNamesForPaths(elementPaths, signalWrappers);
		if (selectedValues == null || selectedValues.isEmpty()) {
			return;
		}

		Set<String> selectedGroupNames = DVTVCDUtils.getSelectedGroupNames(editor);
		if (selectedGroupNames == null || selectedGroupNames.isEmpty()) {
			selectedGroupNames = new HashSet<String>();
			selectedGroupNames.add("default");
		}
		for (String groupName : selectedGroupNames) {
			DVTVCDUtils.getInstance().refreshSignalsTable(editor, groupName, selectedValues);
		}
	}

	/**
	 * Returns the names of the wrappers whose scope path equals elementPath, in wrapper order with
	 * duplicates collapsed; it returns an empty set when there is no project or editor.
	 */
	private Set<String> findSignalNamesForPath(ElementPath elementPath) {
		IProject project = DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return Collections.emptySet();
		}
		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return Collections.emptySet();
		}

		List<DVTVCDSignalWrapper> signalWrappers = DVTVCDUtils.getSignalWrappers(editor);
		// If elementPath renders as "top/dut", wrappers whose scope renders as "/top/dut" or
		// "top/dut" match, while those under "top/dut/sub" do not.
		String path = elementPath.toString("/");
		Set<String> results = new LinkedHashSet<String>();
		for (DVTVCDSignalWrapper signalWrapper : signalWrappers) {
			WSignalElementPath signalPath = signalWrapper.getPath();
			if (signalPath == null) {
				continue;
			}
			ElementPath elementPath2 = signalPath.getElementPath();
			if (elementPath2 == null || elementPath2.isEmpty()) {
				continue;
			}
			String elementPath2String = elementPath2.toString("/").trim();
			if (!elementPath2String.isEmpty() && elementPath2String.startsWith("/")) {
				elementPath2String = elementPath2String.substring(1);
			}
			if (!elementPath2String.equals(path)) {
				continue;
			}
			results.add(signalWrapper.getName());
		}
		return results;
	}

	/**
	 * Same scope test as findSignalNamesForPath, with an added check that the bracket-stripped
	 * wave name is one of the requested names.
	 */
	private Set<String> findSignalNames(ElementPath elementPath, List<String> signalNames,
			List<DVTVCDSignalWrapper> signalWrappers) {
		String path = elementPath.toString("/");
		Set<String> selectedValues = new LinkedHashSet<String>();
		for (DVTVCDSignalWrapper signalWrapper : signalWrappers) {
			WSignalElementPath signalPath = signalWrapper.getPath();
			if (signalPath == null) {
				continue;
			}
			ElementPath elementPath2 = signalPath.getElementPath();
			if (elementPath2 == null || elementPath2.isEmpty()) {
				continue;
			}
			String elementPath2String = elementPath2.toString("/").trim();
			if (!elementPath2String.isEmpty() && elementPath2String.startsWith("/")) {
				elementPath2String = elementPath2String.substring(1);
			}
			if (!elementPath2String.equals(path)) {
				continue;
			}
			String waveName = signalPath.getFullName();
			int startIndex = waveName.indexOf('[');
			if (startIndex >= 0) {
				waveName = waveName.substring(0, startIndex);
			}
			// A wrapper that matches several equal entries in signalNames is still added once,
			// because the result is a set.
			for (String name : signalNames) {
				if (!waveName.equals(name)) {
					continue;
				}
				selectedValues.add(signalWrapper.getName());
			}
		}
		return selectedValues;
	}

	private Set<String> findSignalNamesForPaths(Set<ElementPath> elementPaths,
			List<DVTVCDSignalWrapper> signalWrappers) {
		// The map is seeded with every requested path first, so the result follows request order.
		// When several wrappers match one path, the last one's name is kept.
		Map<ElementPath, String> selectedValues = new LinkedHashMap<ElementPath, String>();
		for (ElementPath elementPath : elementPaths) {
			selectedValues.put(elementPath, null);
		}
		for (DVTVCDSignalWrapper signalWrapper : signalWrappers) {
			WSignalElementPath signalPath = signalWrapper.getPath();
			ElementPath elementPath = signalPath.getElementPath();
			if (elementPath == null) {
				continue;
			}
			String waveName = signalPath.getFullName();
			if (waveName == null || waveName.isEmpty()) {
				continue;
			}
			int startIndex = waveName.indexOf('[');
			if (startIndex >= 0) {
				waveName = waveName.substring(0, startIndex);
			}
			String elementPathString = elementPath.toString("/").trim();
			if (!elementPathString.isEmpty() && elementPathString.startsWith("/")) {
				elementPathString = elementPathString.substring(1);
			}
			// For example, the requested path "top/dut/clk" gives the name "clk" and the scope
			// "top/dut". A wrapper whose scope renders as "/top/dut" and whose full name is
			// "clk[0]" matches it.
			for (ElementPath elementPath2 : elementPaths) {
				String path2 = elementPath2.lastSegment();
				ElementPath upperPath = ElementPath.upperPathOf(elementPath2);
				String upperPathString2 = upperPath.toString("/").trim();
				if (!upperPathString2.isEmpty() && upperPathString2.startsWith("/")) {
					upperPathString2 = upperPathString2.substring(1);
				}
				if (!waveName.equals(path2) || !elementPathString.equals(upperPathString2)) {
					continue;
				}
				selectedValues.put(elementPath2, signalWrapper.getName());
			}
		}
		return new LinkedHashSet<String>(selectedValues.values());
	}

	/**
	 * Removes the editor from the project mapping.
	 * 
	 * @param editor the editor
	 */
	public void removeEditor(WaveDiagramEditor editor) {
		IProject project = null;
		for (Entry<IProject, WaveDiagramEditor> entry : editorsByProject.entrySet()) {
			// Values are compared with equals against the given editor, so a null editor matches
			// nothing and nothing is removed or notified. If the editor is mapped under several
			// projects, only the last project visited is removed.
			if (!entry.getValue().equals(editor)) {
				continue;
			}
			project = entry.getKey();
		}
		if (project == null) {
			return;
		}
		editorsByProject.remove(project);
		// Listeners receive null, even when other projects still have registered editors.
		notifyWaveListeners(null);

		// The cast assumes that the removed editor's canvas is a WCanvas.
		DVTVCDUtils.getInstance().updateLogViewerButton((WCanvas) editor.getCanvas());
	}

	/**
	 * Adds the hits to wave.
	 * 
	 * @param breadcrumbHost    the breadcrumb host
	 * @param elementAndScope      the element and scope
	 * @param selectionOffset  the selection offset
	 * @param kind             the kind
	 * @param project          the project
	 */
	public void addHitsToWave(IDVTBreadcrumbHost breadcrumbHost, IRfNamedElementAndScope elementAndScope, int selectionOffset,
			RWKind kind, IProject project) {
		// The editor is looked up with the explicit project argument, which can differ from the
		// host's project. The element path is resolved through the host, and the work is passed on
		// to addReferencesToWave with a single element.
		if (breadcrumbHost == null || elementAndScope == null) {
			return;
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return;
		}
		List<DVTVCDSignalWrapper> signalWrappers = DVTVCDUtils.getSignalWrappers(editor);
		if (signalWrappers == null || signalWrappers.isEmpty()) {
			return;
		}

		IRfNamedElement element = elementAndScope.getIRfNamedElement();
		if (element == null) {
			return;
		}

		ElementPath elementPath = resolvePath(elementAndScope, breadcrumbHost, selectionOffset);
		if (elementPath == null) {
			return;
		}

		getInstance().addReferencesToWave(elementPath, Collections.singletonList(element), project, kind);
	}

	/**
	 * Adds the references to wave.
	 * 
	 * @param elementPath the element path
	 * @param elements    the elements
	 * @param project     the project
	 * @param kind        the kind
	 */
	public void addReferencesToWave(ElementPath elementPath, List<IRfNamedElement> elements, IProject project,
			RWKind kind) {
		// For each element that can be read or written, runs a reference search and collects the
		// element's own signal path plus a path for each referenced element of the requested kind,
		// joined to the path of that element's enclosing scope. The collected paths are then added
		// to the signal table, or a message is shown when nothing usable is found.
		if (elementPath == null) {
			return;
		}
		if (elements == null || elements.isEmpty()) {
			return;
		}
		if (project == null) {
			return;
		}

		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if (elManager == null) {
			return;
		}
		if (elManager.getMemory() == null) {
			return;
		}

		Set<ElementPath> signalPaths = new LinkedHashSet<ElementPath>();
		Set<ElementPath> referencedPaths = new TreeSet<ElementPath>();
		Map<IRfNamedElement, IRfNamedElement> references = new HashMap<IRfNamedElement, IRfNamedElement>();
		// Keeps only hits of the requested kind that have a path and connected elements. Each
		// connected element is mapped to the named element of the definition scope that encloses
		// its offsets, and a later hit for the same element overwrites the earlier scope.
		IReportHitsListener hitsListener = new IReportHitsListener() {

			@Override
			public boolean shouldFilterIHidObject(IHidObject object, IRfClassElement element) {
				return IReportHitsListener.super.shouldFilterIHidObject(object, element);
			}

			public void recordHit(SearchHit searchHit) {
				if (searchHit.getRWKind() != kind) {
					return;
				}
				if (searchHit.getPath() == null) {
					return;
				}
				Set<SearchHitConnectedElementInfo> connectedElements = searchHit.getConnectedElements();
				if (connectedElements == null) {
					return;
				}
				for (SearchHitConnectedElementInfo connectedElementInfo : connectedElements) {
					IRfNamedElement namedElement = connectedElementInfo.getElement();
					int startOffset = connectedElementInfo.getStartOffset();
					int endOffset = connectedElementInfo.getEndOffset();
					ParserPath path = connectedElementInfo.getPath();
					IRfDefElement defElement = RfSearchUtils.getScope(project, path, startOffset, endOffset);
					IRfNamedElement scope = defElement.getNamedElement();
					references.put(namedElement, scope);
				}
			}

			@Override
			public Set<SearchHit> getMatches() {
				// Matches are not kept as a set: each match arriving through addMatch goes
				// straight to recordHit.
				return null;
			}

			@Override
			public void addMatch(Object match) {
				// The cast assumes that every match the search delivers is a SearchHit.
				SearchHit hit = (SearchHit) match;
				recordHit(hit);
			}
		};
		// A null progress monitor and a fresh searched-files map are used for each call; the same
		// map is passed to both the manager and the search.
		NullProgressMonitor monitor = new NullProgressMonitor();
		HashMap searchedFiles = new HashMap<>();
		FileSynchedAndAvailableManager fileSynchedAndAvailableManager = new FileSynchedAndAvailableManager(
				RfReferencesUtils.getSearchedFiles(searchedFiles), monitor);

		boolean found = false;
		for (IRfNamedElement element : elements) {
			// Elements that cannot be read or written are skipped entirely; not even their own
			// path is added.
			if (RfSearchUtils.canBeReadOrWritten(element)) {
				String selectedElement = element.getName();
				RfSearchUtils.computeReferences(hitsListener, project, element, null, selectedElement, monitor,
						searchedFiles, fileSynchedAndAvailableManager, false, false, false, false, false);
				// The element's own path is always added before its reference paths and does not
				// set found.
				signalPaths.add(ELUtils.joinPathWith(elementPath, selectedElement));
				for (Entry<IRfNamedElement, IRfNamedElement> e : references.entrySet()) {
					IRfNamedElement key = e.getKey();
					// The scope of each reference entry is mapped to its path, and the key is
					// joined only with the path of its own scope.
					Set<IRfNamedElement> nlInstanceGroups = new HashSet<IRfNamedElement>(Collections.singleton(e.getValue()));
					// For example, a reference "q" whose scope maps to "top/u1" adds "top/u1/q". A
					// scope that maps to no path is skipped and does not set found.
					Map<IRfNamedElement, ElementPath> paths = DesignPathManagerUtils.mapElementsToPaths(nlInstanceGroups, elementPath, project);
					for (ElementPath path : paths.values()) {
						if (path == null) {
							continue;
						}
						referencedPaths.add(ELUtils.joinPathWith(path, key.getName()));
						found = true;
					}
				}
				// referencedPaths is a TreeSet, so each element's reference paths enter after its
				// own path in sorted order. Clearing both collections keeps one element's
				// references out of the next element's round.
				signalPaths.addAll(referencedPaths);
				references.clear();
				referencedPaths.clear();
			}
		}
		// With no paths at all, the not-found message is shown. When paths exist but no reference
		// resolved, READ and WRITE each show their own message and stop. Any other kind goes on
		// and adds only the elements' own paths.
		if (signalPaths.isEmpty()) {
			DVTVCDUtils.getInstance().removeSignalSource("Waveform Viewer",
					"Could not find the selected signal in the VCD file.");
			return;
		} else if (!found && RWKind.READ.equals(kind)) {
			DVTVCDUtils.getInstance().removeSignalSource("Waveform Viewer",
					"Could not find loads for the selected signal.");
			return;
		} else if (!found && RWKind.WRITE.equals(kind)) {
			DVTVCDUtils.getInstance().removeSignalSource("Waveform Viewer",
					"Could not find drivers for the selected signal.");
			return;
		}
		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return;
		}
		List<DVTVCDSignalWrapper> signalWrappers = DVTVCDUtils.getSignalWrappers(editor);
		getInstance().addPathsToWave(signalPaths, signalWrappers);
	}

	/**
	 * Select the signal in the Signal Table.
	 * 
	 * @param breadcrumbHost     the breadcrumb host
	 * @param elementAndScope       the element and scope
	 * @param selectionOffset   the selection offset
	 */
	public void selectInSignalTable(IDVTBreadcrumbHost breadcrumbHost, IRfNamedElementAndScope elementAndScope, int selectionOffset) {
		// Resolves the element at the selection and selects the matching row in the current
		// viewer's signal table. The project comes from the host, but selectSignalInTable looks up
		// its editor through DVTVCDUtils' current project.
		if (breadcrumbHost == null || elementAndScope == null) {
			return;
		}
		IProject project = breadcrumbHost.getProject();
		if (project == null) {
			return;
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return;
		}

		IRfNamedElement element = elementAndScope.getIRfNamedElement();
		if (element == null) {
			return;
		}
		ElementPath elementPath = resolvePath(elementAndScope, breadcrumbHost, selectionOffset);
		if (elementPath == null) {
			return;
		}
		// A viewer with a loaded file but no wrappers stops here. An empty viewer skips this check
		// and goes straight to selection.
		if (!EmptyWaveformViewerUtils.hasNoFile(editor)) {
			List<DVTVCDSignalWrapper> signalWrappers = DVTVCDUtils.getSignalWrappers(editor);
			if (signalWrappers == null || signalWrappers.isEmpty()) {
				return;
			}
		}

		// The joined scope-plus-name string must equal what selectSignalInTable builds for each
		// table row, with the bracket suffix removed.
		selectSignalInTable(ElementPath.join(elementPath, element.getName()).toString("/"));
	}

	/**
	 * Select signal named.
	 * 
	 * @param elementPath the element path
	 * @param signalName    the signal name
	 */
	public void selectSignalNamed(ElementPath elementPath, String signalName) {
		// A null signal name does nothing, while elementPath is joined as given.
		if (signalName == null) {
			return;
		}

		selectSignalInTable(ElementPath.join(elementPath, signalName).toString("/"));
	}

	/**
	 * Scans only the rows currently in the viewport, and the first matching row wins. For example,
	 * a row for "data[3]" in scope "top/dut" is compared as "top/dut/data". When no row matches,
	 * refreshPath receives null.
	 */
	private void selectSignalInTable(String path) {
		IProject project = DVTVCDUtils.getInstance().getProject();
		if (project == null) {
			return;
		}

		WaveDiagramEditor editor = editorsByProject.get(project);
		if (editor == null) {
			return;
		}

		WaveViewerSignalTableView signalTableView = editor.createSignalTableView();

		List<TreePath> viewportPaths = signalTableView.getViewportPaths();
		if (viewportPaths == null || viewportPaths.isEmpty()) {
			return;
		}

		TreePath matchingSignalPath = null;
		for (TreePath viewportPath : viewportPaths) {
			Object lastElement = viewportPath.getElement();
			if (!(lastElement instanceof WSignalsTableSignal)) {
				continue;
			}
			WSignalsTableSignal signalElement = (WSignalsTableSignal) lastElement;

			WSignalElementPath signalPath = signalElement.getPath();
			String waveName = signalPath.getFullName();
			ElementPath elementPath = signalPath.getElementPath();
			int startIndex = waveName.indexOf('[');
			if (startIndex >= 0) {
				waveName = waveName.substring(0, startIndex);
			}
			if (path.equals(ElementPath.join(elementPath, waveName).toString("/"))) {
				matchingSignalPath = viewportPath;
				break;
			}
		}
		signalTableView.refreshPath(matchingSignalPath);
	}

	// ================================================================================================================
	// Current Wave Listener
	// ================================================================================================================

	/**
	 * Adds the wave listener.
	 * 
	 * @param waveListener the wave listener
	 */
	public void addWaveListener(ICurrentWaveListener waveListener) {
		if (waveListeners == null) {
			waveListeners = new ArrayList<ICurrentWaveListener>();
		}
		// Duplicates are not filtered, so a listener added twice is notified twice.
		waveListeners.add(waveListener);
	}

	/**
	 * Removes the wave listener.
	 * 
	 * @param waveListener the wave listener
	 */
	public void removeWaveListener(ICurrentWaveListener waveListener) {
		if (waveListeners == null) {
			return;
		}
		// List.remove drops only the first occurrence of the listener.
		waveListeners.remove(waveListener);
	}

	private void notifyWaveListeners(WaveDiagramEditor editor) {
		if (waveListeners == null) {
			return;
		}

		// Listeners are called in registration order. The list is iterated directly, so a listener
		// that adds or removes listeners during its callback makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (ICurrentWaveListener waveListener : waveListeners) {
			waveListener.onCurrentWaveChanged(editor);
		}
	}

	// ================================================================================================================
	// Schematic
	// ================================================================================================================

	/**
	 * Gets the scope info.
	 * 
	 * @param path   the path
	 * @param parser the parser
	 * @return the scope info
	 */
	public DVTWaveHierarchicalScopeInfo findScopeInfo(ElementPath path, DVTVCDParser parser) {
		// Returns null when there is no parser or model; otherwise returns the model's scope info
		// for the path.
		if (parser == null) {
			return null;
		}
		DVTVCDModel model = parser.getModel();
		if (model == null) {
			return null;
		}
		return model.getScopeInfo(path);
	}

	/**
	 * Builds the header line for signal values at the primary cursor. Any missing project, editor,
	 * file, canvas, viewport, cursor or parser, and any negative time, gives the same placeholder
	 * text.
	 */
	public String getSignalValuesMessage(IProject project, boolean atStart) {
		if (project == null || !project.exists()) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}
		WaveDiagramEditor editor = getEditor(project);
		if (editor == null || EmptyWaveformViewerUtils.hasNoFile(editor)) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}
		Canvas canvas = editor.getCanvas();
		if (!(canvas instanceof WCanvas)) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}
		WViewport viewport = ((WCanvas) canvas).getViewport();
		if (viewport == null) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}
		WCursor cursor = viewport.getPrimaryCursor();
		if (cursor == null) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}
		long time = cursor.getTime();
		// A cursor time of -100 is read as 0 when atStart is set. Otherwise it stays negative and
		// gives the placeholder text.
		if (time == -100) {
			time = atStart ? 0 : -100;
		}
		if (time < 0) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}
		if (editor.getParser() == null) {
			return "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
		}

		String timeScaleUnits = viewport.getTimeScale().getName();
		String fileName = DVTVCDUtils.getFileName(viewport);
		// MessageFormat groups digits by locale: time 12500 with units "ns" and file "run.vcd"
		// gives "Signal values @ 12,500ns from run.vcd" in an English locale.
		return MessageFormat.format("Signal values @ {0}{1} from {2}", time, timeScaleUnits, fileName);
	}

	// ================================================================================================================
	// Schematic
	// ================================================================================================================

	public void refreshInstanceGate(NLInstanceGate gate) {
		// Binds the ports of the gate and of all gates nested inside it to waveform signals, then
		// asks the editor to update the port values. It does nothing when the gate has no project,
		// the project does not exist, or the project has no viewer editor.
		IRfSingleLangProject rfProject = gate.getRfProject();
		if (rfProject == null) {
			return;
		}
		IProject project = rfProject.getProject();
		if (project == null || !project.exists()) {
			return;
		}
		WaveDiagramEditor editor = getEditor(project);
		if (editor == null) {
			return;
		}
		bindGateHierarchy(gate, editor);
		editor.updatePortValues();
	}

	/**
	 * Recurses depth first: a gate's ports are bound before those of its nested gates, and only
	 * instance gates have nested gates to visit.
	 */
	private void bindGateHierarchy(NLGate gate, WaveDiagramEditor editor) {
		bindGatePorts(gate, editor);
		if (!(gate instanceof NLInstanceGate)) {
			return;
		}
		NLInstanceGate instance = (NLInstanceGate) gate;
		Collection<? extends NLGate> gates = instance.getGates();
		if (gates == null || gates.isEmpty()) {
			return;
		}

		for (NLGate nlGate : gates) {
			bindGateHierarchy(nlGate, editor);
		}
	}

	/**
	 * For each port that yields a signal name, searches the gate's scopes in order and takes the
	 * first signal with that name.
	 */
	private void bindGatePorts(NLGate gate, WaveDiagramEditor editor) {
		Collection<NLPort> ports = gate.getPorts();
		if (ports == null || ports.isEmpty()) {
			return;
		}

		LinkedHashSet<DVTWaveHierarchicalScopeInfo> scopeInfos = getGateScopes(gate, editor);
		if (scopeInfos == null || scopeInfos.isEmpty()) {
			return;
		}

		for (NLPort port : ports) {
			String waveName = getPortSignalName(port);
			if (waveName == null || waveName.isEmpty()) {
				continue;
			}

			DVTVCDSignalWrapper signalWrapper = null;
			for (DVTWaveHierarchicalScopeInfo scopeInfo : scopeInfos) {
				signalWrapper = scopeInfo.findSignal(waveName);
				if (signalWrapper != null) {
					break;
				}
			}
			// The port is registered even when no scope holds the signal, in which case the
			// wrapper is null.
			editor.registerPort(port, signalWrapper);
		}
	}

	/**
	 * Dispatches on the gate's kind, tested in the order logic, bundle, instance; the first match
	 * wins, and any other kind, or null, gets the shared empty set.
	 */
	private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getGateScopes(NLGate gate, WaveDiagramEditor editor) {
		if (gate == null) {
			return emptyScopeInfos;
		}
		if (gate instanceof NLLogicGate) {
			return getLogicGateScopes((NLLogicGate) gate, editor);
		}
		if (gate instanceof NLBundleGate) {
			return getBundleGateScopes((NLBundleGate) gate, editor);
		}
		if (gate instanceof NLInstanceGate) {
			return getInstanceGateScopes((NLInstanceGate) gate, editor);
		}
		return emptyScopeInfos;
	}

	/**
	 * Collects the scopes of all ancestors that are not logic gates, nearest first; the
	 * LinkedHashSet keeps that order and drops duplicate scopes.
	 */
	private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getLogicGateScopes(NLLogicGate logicGate,
			WaveDiagramEditor editor) {
		if (logicGate == null) {
			return emptyScopeInfos;
		}
		LinkedHashSet<DVTWaveHierarchicalScopeInfo> scopeInfos = new LinkedHashSet<DVTWaveHierarchicalScopeInfo>();
		NLInstanceGate parentGate = logicGate.getParentGate();
		while (parentGate != null) {
			if (!(parentGate instanceof NLLogicGate)) {
				scopeInfos.addAll(getGateScopes(parentGate, editor));
			}
			parentGate = parentGate.getParentGate();
		}
		return scopeInfos;
	}

	/**
	 * A bundle gate uses its parent's scopes; a missing parent gives the empty set through
	 * getGateScopes.
	 */
	private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getBundleGateScopes(NLBundleGate bundleGate,
			WaveDiagramEditor editor) {
		if (bundleGate == null) {
			return emptyScopeInfos;
		}
		NLInstanceGate parentGate = bundleGate.getParentGate();
		return getGateScopes(parentGate, editor);
	}

	/**
	 * The element path comes from the gate's user data, which may be either a
	 * DiagramInstanceWrapper or a TCNode. The result is a set holding only the scope found for
	 * that path, or the shared empty set.
	 */
	private LinkedHashSet<DVTWaveHierarchicalScopeInfo> getInstanceGateScopes(NLInstanceGate gate,
			WaveDiagramEditor editor) {
		if (gate == null) {
			return emptyScopeInfos;
		}
		Object userData = gate.getUserData();
		if (!(userData instanceof DiagramInstanceWrapper) && !(userData instanceof TCNode)) {
			return emptyScopeInfos;
		}
		ElementPath elementPath = userData instanceof DiagramInstanceWrapper
				? ((DiagramInstanceWrapper) userData).getElementPath()
				: ((TCNode) userData).getElementPath();
		if (elementPath == null || elementPath.isEmpty()) {
			return emptyScopeInfos;
		}
		DVTVCDParser parser = editor.getParser();
		if (parser == null) {
			return emptyScopeInfos;
		}
		DVTWaveHierarchicalScopeInfo scopeInfo = findScopeInfo(elementPath, parser);
		if (scopeInfo == null) {
			return emptyScopeInfos;
		}
		LinkedHashSet<DVTWaveHierarchicalScopeInfo> scopeInfos = new LinkedHashSet<DVTWaveHierarchicalScopeInfo>();
		scopeInfos.add(scopeInfo);
		return scopeInfos;
	}

	/**
	 * Returns null unless the port has at least one non-null GoToInfo. A port on a bundle gate
	 * uses the gate's name. Any other port uses its own name, cut at the self-loop marker and then
	 * at the first dot.
	 */
	private String getPortSignalName(NLPort port) {
		if (port == null) {
			return null;
		}
		Collection<GoToInfo> goToInfos = port.getGoToInfos();
		if (goToInfos == null) {
			return null;
		}
		boolean allNull = true;
		for (GoToInfo goToInfo : goToInfos) {
			if (goToInfo != null) {
				allNull = false;
				break;
			}
		}
		if (allNull) {
			return null;
		}
		NLGate gate = port.getGate();
		if (gate instanceof NLBundleGate) {
			return gate.getName();
		}
		String name = port.getName();
		if (name == null || name.isEmpty()) {
			return null;
		}
		// Everything from the marker onward is removed, leaving only the text before it.
		int nlInternalStringIndex = name.indexOf("__dvt__internal__self__loop_ port");
		if (nlInternalStringIndex != -1) {
			name = name.substring(0, nlInternalStringIndex);
		}
		int firstIndexOfDot = name.indexOf(".");
		// The test is > 0, so "a.b" becomes "a" while a name that starts with "." is kept whole.
		if (firstIndexOfDot > 0) {
			name = name.substring(0, firstIndexOfDot);
		}
		return name;
	}

	/**
	 * Starts from NLBusUtils' clean port name, removes the self-loop marker suffix, and prefixes
	 * the bundle gate's name when the port belongs to a bundle gate.
	 */
	public String getPortDisplayName(NLPort port) {
		if (port == null) {
			return null;
		}
		String result = NLBusUtils.getCleanPortName(port);
		if (result == null || result.isEmpty()) {
			return null;
		}
		int nlInternalStringIndex = result.indexOf("__dvt__internal__self__loop_ port");
		if (nlInternalStringIndex != -1) {
			result = result.substring(0, nlInternalStringIndex);
		}

		NLGate gate = port.getGate();
		if (!(gate instanceof NLBundleGate)) {
			return result;
		}
		String gateName = gate.getName();
		// For example, bundle gate "bus" and port "d0" give "bus.d0". A gate name that is empty or
		// equal to the port name is not repeated.
		if (gateName == null || gateName.isEmpty() || gateName.equals(result)) {
			return result;
		}
		return gateName + "." + result;
	}

}
