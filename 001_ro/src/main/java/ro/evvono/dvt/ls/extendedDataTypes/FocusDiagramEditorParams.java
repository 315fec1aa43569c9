/*
 * Gson-mapped request naming the diagram editor to focus by its numeric id.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class FocusDiagramEditorParams {
    @SerializedName("id")
    private int id;

    public FocusDiagramEditorParams(int id) {
        this.id = id;
    }
}
