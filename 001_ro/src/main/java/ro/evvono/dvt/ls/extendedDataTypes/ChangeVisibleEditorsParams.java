/*
 * Holds a list of editor path strings that only deserialization fills, as no constructor or setter
 * here assigns it.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The paths of the visible editors
 */
@SuppressWarnings("unused")
public class ChangeVisibleEditorsParams {

    @SerializedName("editorPaths")
    private List<String> editorPaths;

    public List<String> getEditorPaths() {
        return editorPaths;
    }
}
