/*
 * Context menu action that adds each selected port to the waveform viewer. run first maps every
 * selection that adapts to an NLPort and has a path. It then adds each port through
 * EmptyWaveformViewerUtils in SELECTED_SIGNALS mode or, when that route is unsupported, by name
 * via addSignalsToEditor. Visibility and enablement are not overridden here.
 */
package ro.evvono.dvt.diagrams.design.editor.actions.menu;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.klay.utils.KLayDrawUtils;
import ro.evvono.dvt.diagrams.netlist.model.NLPort;
import ro.evvono.dvt.diagrams.wave.WaveDiagramEditor;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.waveviewer.AddToWaveMode;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;

public class DAddToWaveformViewerMenuAction extends DWaveformViewerPortsMenuAction {


	protected DAddToWaveformViewerMenuAction(final Set<DSelectable> selectables, DDiagram diagram) {
		super(selectables, diagram, "Add");
	}

	@Override
	public void run() {
		if (selectables == null || selectables.isEmpty()) {
			return;
		}

		// Keyed by port, so a port reached from two selections is added once. Selections that are
		// not ports, or that have no path, are skipped.
		Map<NLPort, ElementPath> ports = new HashMap<>();
		for (DSelectable dSelectable : selectables) {
			NLPort port = KLayDrawUtils.adaptTo(dSelectable, NLPort.class);
			if (port == null) {
				continue;
			}
			ElementPath path = pathForPort(port);
			if (path == null) {
				continue;
			}
			ports.put(port, path);
		}

		WaveDiagramEditor editor = DVTWaveViewIDEFactory.getInstance().getEditor(getProject());
		// Looked up once before the loop and reused for every port on the fallback route.
		List signals = DVTVCDUtils.getSignalWrappers(editor);

		// Decided once from the initial editor, so every port takes the same route.
		boolean useEmptyWaveformViewer = EmptyWaveformViewerUtils.isSupported(editor);

		for (Map.Entry<NLPort, ElementPath> entry : ports.entrySet()) {
			NLPort port = entry.getKey();
			ElementPath path = entry.getValue();
			if (useEmptyWaveformViewer) {
				// Each call's returned editor replaces the current one, so the next port is added
				// to the editor the previous call produced.
				editor = EmptyWaveformViewerUtils.getInstance().addElementToWave(editor, findNamedElement(port), path, AddToWaveMode.SELECTED_SIGNALS);
			} else {

				if (editor == null) {
					// A missing editor ends the whole run, so no later port is added.
					return;
				}
				DVTWaveViewIDEFactory.getInstance().addSignalsToEditor(editor, path, Arrays.asList(port.getName()), signals);
			}
		}
	}

}
