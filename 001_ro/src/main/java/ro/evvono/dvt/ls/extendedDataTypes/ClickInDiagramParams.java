package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;
import ro.evvono.dvt.ls.LSConstants.DiagramKinds;

/**
 * Only read from JSON. A diagramKind name that matches no DiagramKinds constant becomes null under
 * Gson's enum handling. Row numbers arrive as strings. Missing coordinates and ids read as 0.
 */
public class ClickInDiagramParams {

    @SerializedName("clickKind")
    private String clickKind;

    @SerializedName("x")
    private int x;

    @SerializedName("y")
    private int y;

    @SerializedName("modifierKeys")
    private int modifierKeys;

    @SerializedName("rowNumbers")
    private ArrayList<String> rowNumbers;

    @SerializedName("diagramKind")
    private DiagramKinds diagramKind;

    @SerializedName("id")
    private int id;

    @SerializedName("clickType")
    private String clickType;

    public String getClickKind() {
        return clickKind;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getModifierKeys() {
        return modifierKeys;
    }

    public ArrayList<String> getRowNumbers() {
        return rowNumbers;
    }

    public DiagramKinds getDiagramKind() {
        return diagramKind;
    }

    public int getId() {
        return id;
    }

    public String getClickType() {
        return clickType;
    }
}
