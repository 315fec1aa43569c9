/*
 * Holds the preference keys for diagram display, each paired with its default value. The keys
 * cover a switch for automatic UML diagram updates, colors for the background, labels, each port
 * kind, instances and edges, and switches for color propagation and for highlighting nodes with
 * subinstances. Every key starts with either "graphviz." or "mdiagram.", so
 * isGraphvizOrMdiagramKey can tell these preferences apart from others by prefix alone. The class
 * holds no state beyond these constants.
 */
package ro.evvono.dvt.ui.preferences;

import org.eclipse.swt.graphics.RGB;

public class DiagramPrefConst {
    /**
     * Matches on the prefix including its dot, so "mdiagram.bgcolor" gives true while "mdiagram"
     * or "graphvizX" give false. A null key throws NullPointerException, because startsWith is
     * called on it.
     */
    public static boolean isGraphvizOrMdiagramKey(String key) {
        return key.startsWith("graphviz.") || key.startsWith("mdiagram.");
    }

    // Automatically update the UML diagram
    public static final String UML_AUTO_UPDATE_DIAGRAM = "graphviz.umlAutoUpdateDiagram";
    /**
     * Defaults to on, so diagrams update automatically until the user turns this off.
     */
    public static final boolean UML_AUTO_UPDATE_DIAGRAM_DEFAULT = true;

    // Background Color
    public static final String BACKGROUND_COLOR = "mdiagram.bgcolor";
    /**
     * Each RGB channel ranges from 0 to 255, so (255, 255, 255) is white; the instance background
     * below uses the same default.
     */
    public static final RGB BACKGROUND_COLOR_DEFAULT = new RGB(255, 255, 255);

    // Graph Label Color
    public static final String GRAPH_LABEL_COLOR = "mdiagram.graphlabelcolor";
    public static final RGB GRAPH_LABEL_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Input Port
    public static final String INPORT_BACKGROUND_COLOR = "mdiagram.inportbgcolor";
    /**
     * Hex literals are ordinary int channel values, for example 0x38 equals 56.
     */
    public static final RGB INPORT_BACKGROUND_COLOR_DEFAULT = new RGB(0x38, 0xcf, 0x00);

    public static final String INPORT_FOREGROUND_COLOR = "mdiagram.inportfgcolor";
    /**
     * Every foreground default in this class is black, (0, 0, 0), whatever the background color of
     * the element.
     */
    public static final RGB INPORT_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Output Port
    public static final String OUTPORT_BACKGROUND_COLOR = "mdiagram.outportbgcolor";
    public static final RGB OUTPORT_BACKGROUND_COLOR_DEFAULT = new RGB(0xbf, 0x92, 0x30);

    public static final String OUTPORT_FOREGROUND_COLOR = "mdiagram.outportfgcolor";
    public static final RGB OUTPORT_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Inout Port
    public static final String INOUTPORT_BACKGROUND_COLOR = "mdiagram.inoutportbgcolor";
    public static final RGB INOUTPORT_BACKGROUND_COLOR_DEFAULT = new RGB(0xb6, 0x57, 0xe6);

    public static final String INOUTPORT_FOREGROUND_COLOR = "mdiagram.inoutportfgcolor";
    public static final RGB INOUTPORT_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Interface Port
    public static final String INTERFACE_PORT_BACKGROUND_COLOR = "mdiagram.interfaceportbgcolor";
    /**
     * The interface port, interface instance and interface edge all share the default (0x8e, 0x8c,
     * 0xff). Changing one of these defaults does not change the others.
     */
    public static final RGB INTERFACE_PORT_BACKGROUND_COLOR_DEFAULT = new RGB(0x8e, 0x8c, 0xff);

    public static final String INTERFACE_PORT_FOREGROUND_COLOR = "mdiagram.interfaceportfgcolor";
    public static final RGB INTERFACE_PORT_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Other Port
    public static final String OTHER_PORT_BACKGROUND_COLOR = "mdiagram.otherportbgcolor";
    public static final RGB OTHER_PORT_BACKGROUND_COLOR_DEFAULT = new RGB(0xdd, 0xdd, 0xdd);

    public static final String OTHER_PORT_FOREGROUND_COLOR = "mdiagram.otherportfgcolor";
    public static final RGB OTHER_PORT_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Instance
    public static final String INSTANCE_BACKGROUND_COLOR = "mdiagram.instbgcolor";
    public static final RGB INSTANCE_BACKGROUND_COLOR_DEFAULT = new RGB(255, 255, 255);

    public static final String INSTANCE_FOREGROUND_COLOR = "mdiagram.instfgcolor";
    public static final RGB INSTANCE_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Interface Instance
    public static final String INTERFACE_INSTANCE_BACKGROUND_COLOR = "mdiagram.interfaceinstancebgcolor";
    public static final RGB INTERFACE_INSTANCE_BACKGROUND_COLOR_DEFAULT = new RGB(0x8e, 0x8c, 0xff);

    public static final String INTERFACE_INSTANCE_FOREGROUND_COLOR = "mdiagram.interfaceinstancefgcolor";
    public static final RGB INTERFACE_INSTANCE_FOREGROUND_COLOR_DEFAULT = new RGB(0, 0, 0);

    // Unidirectional Edge
    public static final String UNIDIRECTIONAL_EDGE_COLOR = "mdiagram.unidiredgecolor";
    public static final RGB UNIDIRECTIONAL_EDGE_COLOR_DEFAULT = new RGB(0x1c, 0x86, 0xee);

    // Bidirectional Edge
    public static final String BIDIRECTIONAL_EDGE_COLOR = "mdiagram.bidiredgecolor";
    public static final RGB BIDIRECTIONAL_EDGE_COLOR_DEFAULT = new RGB(0xff, 0x7f, 0x00);

    // Interface Edge
    public static final String INTERFACE_EDGE_COLOR = "mdiagram.interfaceedgecolor";
    public static final RGB INTERFACE_EDGE_COLOR_DEFAULT = new RGB(0x8e, 0x8c, 0xff);

    public static final String PROPAGATE_PORT_COLOR = "mdiagram.propagateportcolor";
    /**
     * A boolean preference that defaults to true.
     */
    public static final boolean PROPAGATE_PORT_COLOR_DEFAULT = true;

    // Highlight Nodes With Subinstances
    public static final String HIGHLIGHT_NODES_WITH_SUBINSTANCES = "mdiagram.highlightNodesWithSubinstances";
    public static final boolean HIGHLIGHT_NODES_WITH_SUBINSTANCES_DEFAULT = true;

    public static final String HIGHLIGHT_NODES_WITH_SUBINSTANCES_THICKNESS = "mdiagram.highlightNodesWithSubinstancesThickness";
    /**
     * Unlike the other defaults, this one is a String holding a decimal number, so a caller must
     * parse it; for example, Double.parseDouble("2.5") gives 2.5.
     */
    public static final String HIGHLIGHT_NODES_WITH_SUBINSTANCES_THICKNESS_DEFAULT = "2.5";
}
