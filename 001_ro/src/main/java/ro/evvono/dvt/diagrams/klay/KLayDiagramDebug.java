/*
 * Debug helpers for KLay-based diagrams: building output file paths, serializing a KNode graph to
 * XMI text and dumping it to a file, exporting a DDiagram as SVG or KGX, and writing tagged debug
 * messages to DVTLogger. dumpNodeToFile calls serializeNode, which saves through saveNodeToStream
 * into a resource set from createResourceSet; that method registers the kgx factory and the KGraph
 * and KLayoutData packages in the process-wide EMF registries when they are absent. The export
 * methods name their files through buildFilePath, which creates the target directory as a side
 * effect. Logging goes through logTagged and does nothing outside debug mode.
 */
package ro.evvono.dvt.diagrams.klay;

import de.cau.cs.kieler.core.kgraph.KGraphPackage;
import de.cau.cs.kieler.core.kgraph.KNode;
import de.cau.cs.kieler.kiml.klayoutdata.KLayoutDataPackage;
import de.cau.cs.kieler.kiml.util.KimlUtil;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.draw.DExporter;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.wizards.specador.SpecadorSVGDiagramFactory;

public final class KLayDiagramDebug {

    /**
     * All of these directory names except DIAGRAMS_REFERENCE_GUI_PATH begin and end with a slash;
     * that one has no leading slash.
     */
    public static final String DIAGRAMS_PATH = "/dvt_diagrams/";

    public static final String ELABORATION_DIAGRAMS_PATH = "/dvt_elaboration_diagrams/";

    public static final String DIAGRAMS_REFERENCE_PATH = "/dvt_diagrams_reference/";

    public static final String ELABORATION_REFERENCE_PATH = "/dvt_elaboration_diagrams_reference/";

    public static final String DIAGRAMS_REFERENCE_JAVA24_PATH = "/dvt_diagrams_reference_java_24/";

    public static final String ELABORATION_REFERENCE_JAVA24_PATH = "/dvt_elaboration_diagrams_reference_java_24/";

    public static final String DIAGRAMS_REFERENCE_GUI_PATH = "dvt_diagrams_reference_gui/";

    /**
     * Each tag's text prefixes a logged line: empty for INFO and "!!! " for ERROR.
     */
    private enum DiagramDebugTag {
        INFO (""),
        ERROR ("!!! ");

        private String text;

        DiagramDebugTag (String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Regions a message can be logged under; logTagged emits only those listed in DEBUG_REGIONS.
     */
    public enum DebugRegion {
        NL_MODEL_CONSTRUCTION,
        FLOW_DIAGRAM_CONSTRUCTION,
        TRACE_DIAGRAM_CONSTRUCTION,
        NL_DIAGRAM_IMPORT,
        NL_DIAGRAM_ADAPT,
        LAYOUT_ENGINE,
        STYLE_SET_UP,
        NL_DIAGRAM_ACTION
    }

    private KLayDiagramDebug() {
        super();
    }

    /**
     * The .* in these patterns is greedy but does not cross line breaks, so on a line holding
     * "/home/u/projects/a/projects/b" everything up to the last "/projects/" is replaced, giving
     * "/path/projects/b".
     */
    private static final Pattern HOME_PROJECTS_PATTERN = Pattern.compile("/home/.*/projects/");

    private static final Pattern HOME_GIT_PATTERN = Pattern.compile("/home/.*/git/");

    private static final Pattern TMP_PROJECTS_PATTERN = Pattern.compile("/tmp/.*/projects/");

    /**
     * Joins path, the optional filename and the optional lower-cased methodName, each followed by
     * '_', then content and the extension; e.g. ("d1", "/out/", "Foo", "TestX", ".svg") gives
     * "/out/Foo_testx_d1.svg", so path needs its own trailing separator.
     */
    public static final String buildFilePath(String content, String path, String filename, String methodName, String extension) {
        // Creates the directory and any parents first; mkdirs returns false on failure, and that
        // result is not checked here.
        new File(path).mkdirs();

        StringBuilder filePath = new StringBuilder(path);

        if (filename != null) {
            filePath.append(filename).append('_');
        }
        if (methodName != null) {
            filePath.append(methodName.toLowerCase()).append('_');
        }

        filePath.append(content).append(extension);

        return filePath.toString();
    }

    public static final void dumpNodeToFile(String path, KNode root) {
        BufferedWriter writer = null;
        try {
            if (root == null)
                return;

            // With a null path the node is still serialized, but nothing is written.
            if (path != null) {
                writer = new BufferedWriter(new FileWriter(path));
            }
            String dump = serializeNode(root);

            // Each replacement runs on the previous output, rewriting home and tmp project
            // prefixes to /path/ prefixes so the dump leaves out the machine-specific part of the
            // path.
            Matcher matcher = HOME_PROJECTS_PATTERN.matcher(dump);
            dump = matcher.replaceAll("/path/projects/");

            matcher = HOME_GIT_PATTERN.matcher(dump);
            dump = matcher.replaceAll("/path/git/");

            matcher = TMP_PROJECTS_PATTERN.matcher(dump);
            dump = matcher.replaceAll("/path/projects/");

            // Writes in 1000-character chunks while the chunk start is at most MAX; the last chunk
            // can start at 5,000,000, so at most 5,001,000 characters are written and longer dumps
            // are cut off.
            final int L = 1000;
            final int MAX = 5000000;

            int dl = dump.length();
            int i = 0;
            while (i < dl && i <= MAX) {
                String str = dump.substring(i, Math.min(dl, i + L));
                i += L;

                if (writer != null) {
                    writer.write(str);
                }
            }

        } catch (Exception ex) {
            // Any exception, including an IOException while writing, is logged and not rethrown;
            // the writer is closed in finally either way.
            DVTLogger.INSTANCE.logError(ex);
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(writer);
        }
    }

    /**
     * Returns the node's XMI text, or an empty string for a null node or when saving throws an
     * IOException; ByteArrayOutputStream.toString() decodes with the platform default charset.
     */
    public static final String serializeNode(KNode node) {
        if (node == null)
            return "";

        KimlUtil.persistDataElements(node);

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        try {
            saveNodeToStream(node, outputStream, Collections.emptyMap());
            return outputStream.toString();
        } catch (IOException e) {
            DVTLogger.INSTANCE.logError(e);
            return "";
        } finally {
            DVTUtilsCommon.INSTANCE.closeClosable(outputStream);
        }
    }

    private static final void saveNodeToStream(KNode node, OutputStream outputStream, Map<Object, Object> options)
            throws IOException {
        // resolve all cross-references before saving
        EcoreUtil.resolveAll(node);

        // create the resource
        URI uri = URI.createURI("temp.kgx");
        // The URI only selects the resource factory by its kgx extension; the content goes to the
        // given stream, not to that URI.
        Resource resource = createResourceSet().createResource(uri);
        resource.getContents().add(node);

        // save the XMI resource to the output stream
        resource.save(outputStream, options == null ? Collections.emptyMap() : options);
    }

    /**
     * Each entry is registered only when absent, so repeated calls keep any registration already
     * present; the registries are global, so the entries outlast this call.
     */
    private static final ResourceSet createResourceSet() {
        // register the XMI factory for the kgx extension if missing
        Map extensionToFactoryMap =
                Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();

        if (!extensionToFactoryMap.containsKey("kgx")) {
            extensionToFactoryMap.put("kgx", new XMIResourceFactoryImpl());
        }

        // register the KGraph and KLayoutData packages if missing
        EPackage.Registry epackageRegistry = EPackage.Registry.INSTANCE;

        if (!epackageRegistry.containsKey("http://kieler.cs.cau.de/KGraph")) {
            epackageRegistry.put("http://kieler.cs.cau.de/KGraph", KGraphPackage.eINSTANCE);
        }

        if (!epackageRegistry.containsKey("http://kieler.cs.cau.de/KLayoutData")) {
            epackageRegistry.put("http://kieler.cs.cau.de/KLayoutData", KLayoutDataPackage.eINSTANCE);
        }

        return new ResourceSetImpl();
    }

    /**
     * Does nothing if diagram, methodName or diagramName is null; a null filename is left out of
     * the name, and an IOException from the export is swallowed, so a failed export leaves no log
     * entry.
     */
    public static final void exportSvg(DDiagram diagram, String methodName, String filename, String diagramName, String path) {
        if (diagram == null || methodName == null || diagramName == null) {
            return;
        }
        String filePath = buildFilePath(diagramName, path, filename, methodName, ".svg");

        if (filePath == null) {
            return;
        }

        try {
            SpecadorSVGDiagramFactory.exportDiagram(filePath, diagram, filePath, DExporter.SVG);
        } catch (IOException e) {
            ;
        }
    }

    /**
     * Same steps as exportSvg, but with the .kgx extension and the KGX exporter.
     */
    public static final void exportKgx(DDiagram diagram, String methodName, String filename, String diagramName, String path) {
        if (diagram == null || methodName == null || diagramName == null) {
            return;
        }
        String filePath = buildFilePath(diagramName, path, filename, methodName, ".kgx");

        if (filePath == null) {
            return;
        }

        try {
            SpecadorSVGDiagramFactory.exportDiagram(filePath, diagram, filePath, DExporter.KGX);
        } catch (IOException e) {
            ;
        }
    }

    public static final boolean isDebugMode() {
        return DVTLogger.INSTANCE.isDebugMode();
    }

    /**
     * Only ERROR is listed, so messages sent through logInfo are dropped by logTagged.
     */
    public static final EnumSet<DiagramDebugTag> ERROR_TAGS = EnumSet.of(DiagramDebugTag.ERROR);

    /**
     * Lists all eight regions, so the region check passes for any non-null region.
     */
    public static final EnumSet<DebugRegion> DEBUG_REGIONS = EnumSet.of(DebugRegion.NL_MODEL_CONSTRUCTION,
            DebugRegion.FLOW_DIAGRAM_CONSTRUCTION,
            DebugRegion.TRACE_DIAGRAM_CONSTRUCTION,
            DebugRegion.NL_DIAGRAM_IMPORT,
            DebugRegion.NL_DIAGRAM_ADAPT,
            DebugRegion.LAYOUT_ENGINE,
            DebugRegion.STYLE_SET_UP,
            DebugRegion.NL_DIAGRAM_ACTION
    );

    public static final void logInfo(DebugRegion region, String debugMessage, Object... details) {
        logTagged(DiagramDebugTag.INFO, region, debugMessage, details);
    }

    public static final void logError(DebugRegion region, String errorMessage, Object... details) {
        logTagged(DiagramDebugTag.ERROR, region, errorMessage, details);
    }

    /**
     * Emits only when debug mode is on, the tag is in ERROR_TAGS and the region is in
     * DEBUG_REGIONS; the line is written through DVTLogger.logError.
     */
    private static final void logTagged(DiagramDebugTag tag, DebugRegion region, String debugMessage, Object... details) {
        if (!isDebugMode()) {
            return;
        }
        if (!ERROR_TAGS.contains(tag)) {
            return;
        }
        if (!DEBUG_REGIONS.contains(region)) {
            return;
        }

        if (debugMessage == null) {
            debugMessage = "";
        }

        // Keep a leading line break if the message starts with one
        boolean tabFirst = debugMessage.startsWith("\n") || debugMessage.startsWith("\r");

        StringBuilder sb = new StringBuilder();
        sb.append(tabFirst ? "\n" : "");
        sb.append(tag.toString()).append(region).append(" : ");

        // Line breaks inside the message become spaces and the result is trimmed, so a leading
        // break survives only through tabFirst; e.g. "\nbad\nedge" in LAYOUT_ENGINE gives "\n!!!
        // LAYOUT_ENGINE : bad edge".
        sb.append(debugMessage.replaceAll("\\r?\\n|\\r", " ").trim());

        // Each detail is followed by a space, and its line breaks also become spaces; e.g. details
        // (3, "x") append " ... 3 x ".
        if (details != null && details.length != 0) {
            sb.append(" ... ");

            StringBuilder sb1 = new StringBuilder();

            for (Object obj : details) {
                sb1.append(obj).append(" ");
            }

            sb.append(sb1.toString().replaceAll("\\r?\\n|\\r", " "));
        }
        DVTLogger.INSTANCE.logError(sb.toString());
    }

}
