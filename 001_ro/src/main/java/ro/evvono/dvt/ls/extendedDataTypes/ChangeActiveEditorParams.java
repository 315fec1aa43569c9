package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

/**
 * The same class is used for both directions, hence a constructor and a getter.
 */
public class ChangeActiveEditorParams {

    @SerializedName("filePath")
    private String filePath;

    public ChangeActiveEditorParams(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
