package ro.evvono.dvt.ui.editor.pathmanager;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;

/**
 * The design path manager of the program: one region tree per breadcrumb host, mapping the text
 * regions of the host to their paths in the elaborated design.
 */
public class DesignPathManager extends DesignPathManagerCommon {

	/**
	 * Marks that no design path exists for an element; compared by identity.
	 */
	public static final ElementPath NO_PATH = ElementPath.create((ElementPath) null, "<no path>");

	/**
	 * Marks that the design path of an element could not be resolved; compared by identity.
	 */
	public static final ElementPath UNRESOLVED_PATH = ElementPath.create((ElementPath) null, "<unresolved path>");

	/**
	 * Built once, when the class loads; the private constructor keeps this the only instance.
	 */
	private static final DesignPathManager INSTANCE = new DesignPathManager();

	private DesignPathManager() {
	}

	public static DesignPathManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Re-elaborates the declarations of the host's region tree against the given path. A host
	 * without a region tree gets one first.
	 */
	@Override
	public void updatePath(IDVTBreadcrumbTextHost host, ElementPath path) {
		// A null host or path is ignored rather than reported.
		if (host == null || path == null) {
			return;
		}
		// Registering first lets a path that arrives for a host not seen before still reach a
		// region tree.
		if (!hasRegionTree(host)) {
			registerHost(host);
		}
		RegionTreeCommon regionTree = getRegionTree(host);
		// Guards the case where registration still leaves the host without a tree; the path is
		// then dropped.
		if (regionTree == null) {
			return;
		}
		regionTree.resolveDeclarations(path);
	}
}
