package ro.evvono.dvt.ui.editor;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the semantic folding positions related to an editor and a flag.
 */
public class DVTSemanticFoldingProvider {

	/** The list of {@link DVTSemanticFoldingPosition}s being maintained for a specific document(file) */
	private Set<DVTSemanticFoldingPosition> positions = new HashSet<DVTSemanticFoldingPosition>();

	/** Whether semantic folding is enabled */
	private boolean enabled;

	/**
	 * Create a semantic folding provider for the document.
	 * 
	 * @param enabled true if the document should start with folding enabled
	 */
	public DVTSemanticFoldingProvider(boolean enabled) {
		this.enabled = enabled;
	}


	public Set<DVTSemanticFoldingPosition> getPositions() {
		// The live set is returned, so callers change the stored positions directly.
		return positions;
	}

	public boolean isEnabled() {
		return enabled;
	}

}
