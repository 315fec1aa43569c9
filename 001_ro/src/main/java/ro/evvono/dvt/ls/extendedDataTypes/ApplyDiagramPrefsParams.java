/*
 * Gson-mapped request that applies preferences to a diagram of a given kind, identified by id,
 * with an openNew flag; all four values come from the constructor.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.ls.LSConstants;

public class ApplyDiagramPrefsParams {

    @SerializedName("kind")
    private LSConstants.DiagramKinds kind;

    /**
     * Preferences stay a raw Gson JsonArray; no structure is imposed on its elements here.
     */
    @SerializedName("prefs")
    private JsonArray prefs;

    @SerializedName("id")
    private int id;

    @SerializedName("openNew")
    private boolean openNew;

    public ApplyDiagramPrefsParams(LSConstants.DiagramKinds kind, JsonArray prefs, int id, boolean openNew) {
        this.kind = kind;
        this.prefs = prefs;
        this.id = id;
        this.openNew = openNew;
    }

    public LSConstants.DiagramKinds getKind() {
        return this.kind;
    }

    public JsonArray getPrefs() {
        return this.prefs;
    }

    public int getId() {
        return this.id;
    }

    public boolean getOpenNew() {
        return this.openNew;
    }
}
