/*
 * Keeps one shared hotspot manager that takes LSP text-document positions, converts them to editor
 * positions and records them through the inherited recordPosition. The inherited logic is
 * restricted to the full paths of currently open editors.
 */
package ro.evvono.dvt.ai;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ls.LSEditorsManager;

/**
 * Manages hotspots. 
 */
public class HotspotManager extends HotspotManagerCommon {
	
	/** Lock object used in the getInstance() method */
	private static final Object instanceLock = new Object();
	
	/** The instance */
	private static HotspotManager instance;
	
	/** @return the instance */
	public static HotspotManager getInstance() {
		if (instance == null) {
			synchronized (instanceLock) {
				instance = new HotspotManager();
			}
		}
		
		return instance;
	}

	// METHOD OVERRIDES 
	
	@Override
	protected Set<String> getAllowedPaths() {
		// The allowed set follows whichever editors are open when the inherited code asks.
		return LSEditorsManager.INSTANCE.getOpenEditorsFullPaths();
	}
	
	// Entry points
	public void activateHotspot(BooleanSupplier isOnCmd, TextDocumentPositionParams param) {
	
		// When isOnCmd reports true, the request is dropped before any conversion.
		if (isOnCmd.getAsBoolean()) {
			return;
		}
		
		EditorPosition editorPosition = AIUtils.getInstance().toEditorPosition(param);
		// Positions that cannot be converted are ignored rather than recorded.
		if (editorPosition == null) {
			return;
		}
		
		recordPosition(editorPosition);
	}
}
