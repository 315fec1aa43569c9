/*
 * Turns a component hierarchy diagram into a KNode graph, and later into a drawable scene.
 * buildGraph picks where the CHRoot model comes from by diagram type: a UVM component, the
 * diagram's own model, an XML file, or a root reshaped by a diagram action. Each path applies the
 * config's filters, stores the root in the CHConfig so that later actions can reuse it, and hands
 * the root to CHDiagramImporter. toScene then converts the laid-out KNode with CHDrawConverter.
 * Errors are logged, and a missing root or node ends in a DMessageException reading "Could not
 * generate diagram!".
 */
package ro.evvono.dvt.diagrams.ch;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.DPhases;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.draw.CHDrawConverter;
import ro.evvono.dvt.diagrams.ch.draw.obj.CHDScene;
import ro.evvono.dvt.diagrams.ch.klay.CHDiagramImporter;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.ch.model.CHXMLParser;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.exceptions.DMessageException;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.DummyBreadcrumbSerializer;

/**
 *
 * Implementation for Component Hierarchy diagram "method phases".
 *
 */
public class CHPhases extends DPhases {

    /**
     * First phase of every component hierarchy diagram: an action diagram applies its action to the
     * diagram it was derived from, a file diagram is read from its file, any other diagram is
     * generated from its model.
     */
    public static KNode buildGraph(DDiagram diag, DProgressMonitor mon) throws DCanceledException {
        // The action check runs first, so a diagram that is also a CHDiagram takes the action
        // path. Anything that matches neither check must be a CHDiagram2, or the cast fails.
        if (diag instanceof CHActionDiagram) {
            return generateFromActionDiagram((CHActionDiagram) diag, mon);
        }
        if (diag instanceof CHDiagram) {
            return readDiagram((CHDiagram) diag, mon);
        }
        return generateFromDiagram((CHDiagram2) diag, mon);
    }

    /**
     * The root must already carry layout data, since the converter reads its KShapeLayout to size
     * the scene.
     */
    public static CHDScene toScene(KNode root, DProgressMonitor mon) throws DCanceledException {
        checkNotNull(root);
        mon.subTask("Converting to scene");
        return CHDrawConverter.INSTANCE.convert(root, mon);
    }

    /**
     * Builds and filters the sub-root for the diagram's UVM component. Any exception is logged
     * and, like a null result, becomes CHRoot.EMPTY, so this never returns null and callers test
     * for EMPTY instead.
     */
    private static CHRoot createRoot(ICHDiagram diag, DProgressMonitor mon) throws DCanceledException {
        checkNotNull(diag);
        CHRoot root = null;
        try {
            root = CHUtils.createSubRoot(diag, mon);
            CHUtils.applyFilters(root, diag.getConfig(), mon);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        if (root == null) {
            root = CHRoot.EMPTY;
        }
        return root;
    }

    /**
     * Generate a KNode model from a CHDiagram2.
     *
     * @return KNode
     * @throws DCanceledException
     */
    public static KNode generateFromDiagram(CHDiagram2 diag, DProgressMonitor mon) throws DCanceledException {
        checkNotNull(diag);
        // The model needs the wrapper before createRoot runs, so this has to happen first.
        diag.getModel().onElementChanged(diag.getWrapper());
        // Root creation
        mon.subTask("Creating root");
        CHRoot root = null;
        // A diagram bound to a UVM component gets its root from createRoot, which filters it
        // itself. Otherwise the model builds the root and it is filtered here; any failure is
        // logged and leaves root null.
        if (diag.getUvmComponent() != null) {
            root = createRoot(diag, mon);
        } else {
            try {
                root = diag.getModel().createRoot(diag, mon);
                CHUtils.applyFilters(root, diag.getConfig(), mon);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        // Knode creation
        if (root == null || root == CHRoot.EMPTY) {
            throw new DMessageException("Could not generate diagram!");
        }
        CHConfig config = diag.getConfig();
        // The stored root is what a later collapse or expand action starts from in
        // createActionRoot.
        if (config != null) {
            config.setRoot(root);
        }
        KNode node = null;
        try {
            // Importer failures are logged rather than thrown, so a null node reaches the same
            // message exception as a missing root.
            node = CHDiagramImporter.INSTANCE.toKLay(root, diag.getConfig(), mon);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        if (node != null) {
            return node;
        }
        throw new DMessageException("Could not generate diagram!");
    }

    /**
     * Unlike generateFromDiagram, the action is applied to the root before filtering. Only a
     * cancellation during filtering is caught and logged; any other exception from handleAction or
     * applyFilters reaches the caller.
     */
    public static KNode generateFromActionDiagram(CHActionDiagram diag, DProgressMonitor mon) throws DCanceledException {
        checkNotNull(diag);
        diag.getModel().onElementChanged(diag.getWrapper());
        // Root creation
        mon.subTask("Creating root");
        CHRoot root = createActionRoot(diag, mon);
        // KNode creation
        if (root == null || root == CHRoot.EMPTY) {
            throw new DMessageException("Could not generate diagram!");
        }
        // For collapse and expand the root here is the one kept in the config, so the action
        // changes the previous diagram's state instead of a fresh model.
        CHUtils.handleAction(diag, root);
        try {
            CHUtils.applyFilters(root, diag.getConfig(), mon);
        } catch (DCanceledException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        KNode node = null;
        try {
            node = CHDiagramImporter.INSTANCE.toKLay(root, diag.getConfig(), mon);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        if (node != null) {
            return node;
        }
        throw new DMessageException("Could not generate diagram!");
    }

    /**
     * The three show actions always rebuild the root from the model and store it in the config.
     * Collapse and expand reuse the stored root and rebuild only when none is stored. Any other
     * flag returns null, which the caller turns into a message exception. Without a config the
     * model's root is returned and nothing is stored.
     */
    private static CHRoot createActionRoot(CHActionDiagram diag, DProgressMonitor mon) throws DCanceledException {
        CHRoot root = null;
        if (diag == null) {
            return root;
        }
        CHConfig config = diag.getConfig();
        if (config == null) {
            return diag.getModel().createRoot(diag, mon);
        }
        switch (config.getActionFlag()) {
            case SHOW_DESTINATIONS:
            case SHOW_SOURCES:
            case SHOW_CONNECTIONS:
                root = diag.getModel().createRoot(diag, mon);
                config.setRoot(root);
                break;

            case COLLAPSE:
            case EXPAND:
                root = config.getRoot();
                if (root == null) {
                    root = diag.getModel().createRoot(diag, mon);
                    config.setRoot(root);
                }
                break;

            default:
                break;
        }
        return root;
    }

    /**
     * Read a KNode model from an XML file.
     *
     * @return KNode
     * @throws DCanceledException
     */
    public static KNode readDiagram(CHDiagram diag, DProgressMonitor mon) throws DCanceledException {
        // Same shape as generateFromDiagram, except that without a UVM component the root is
        // parsed from the diagram's file.
        checkNotNull(diag);
        // Parse the file and get a root
        mon.subTask("Reading file");
        CHRoot root = null;
        CHConfig config = diag.getConfig();
        if (diag.getUvmComponent() != null) {
            root = createRoot(diag, mon);
        } else {
            try {
                root =  CHXMLParser.parse(diag.getFile(), diag, mon);
                CHUtils.applyFilters(root, config, mon);
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }
        }
        if (root == null || root == CHRoot.EMPTY) {
            throw new DMessageException("Could not generate diagram!");
        }
        // Build KNode
        KNode node = null;
        try {
            // Storing the root and adding the breadcrumb sit inside the try, so a failure in
            // either is logged and ends in the message exception below.
            config.setRoot(root);
            // A breadcrumb is created only when the config has none, so converting the same config
            // again keeps its existing trail.
            if (config.getBreadcrumbInput() == null) {
                addBreadcrumb(diag, root, config);
            }
            node = CHDiagramImporter.INSTANCE.toKLay(root, config, mon);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        if (node != null) {
            return node;
        }
        throw new DMessageException("Could not generate diagram!");
    }

    /**
     * Builds a one-segment breadcrumb for the root's own component. When the diagram has no
     * project or the root has no component, the config is left unchanged.
     */
    private static void addBreadcrumb(CHDiagram diag, CHRoot root, CHConfig config) {
        if (diag == null || root == null || config == null) {
            return;
        }
        IProject project = diag.getProject();
        if (project == null) {
            return;
        }
        List<BreadcrumbSegment> segments = new ArrayList<>(1);
        CHUVMComponent comp = root.getComponent();
        if (comp == null) {
            return;
        }
        segments.add(new BreadcrumbSegment(comp));
        config.setBreadcrumbInput(new BreadcrumbInput(project, segments, BreadcrumbSerializerRepo.getSerializer(LanguageKind.VLOG, DummyBreadcrumbSerializer.class)));
    }
}
