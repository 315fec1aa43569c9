package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The list is stored and returned as given; setFilenames replaces it whole.
 */
public class SolveSnippetSymbolFilenameResponse {

    @SerializedName("filenames")
    private List<String> filenames;

    public SolveSnippetSymbolFilenameResponse(List<String> filenames) {
        this.filenames = filenames;
    }

    public List<String> getFilenames() {
        return filenames;
    }

    public void setFilenames(List<String> filenames) {
        this.filenames = filenames;
    }
}
