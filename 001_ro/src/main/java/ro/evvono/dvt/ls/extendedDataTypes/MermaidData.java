package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public final class MermaidData implements JavaScriptDiagramData {

    /** raw mermaid graph text */
    @SerializedName("mermaidRawText")
    private String mermaidRawText;

    public MermaidData(String mermaidRawText) {
        this.mermaidRawText = mermaidRawText;
    }

    /**
     * Once this runs, the original graph text cannot be recovered from this object.
     */
    @Override
    public void update() {
        // replaces the raw content with a placeholder
        this.mermaidRawText = "{ obfuscated mermaid content }";
    }

}
