/*
 * Final JavaScriptDiagramData implementation holding the SVG markup, title HTML, register location
 * info and view mode sent for a bitfield diagram.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class BitfieldData implements JavaScriptDiagramData {
    @SerializedName("svg")
    private String svg;

    @SerializedName("bitfieldTitleHTML")
    private String bitfieldTitleHTML;

    @SerializedName("registerLocInfo")
    private JsonObject registerLocInfo;

    @SerializedName("bitfieldViewMode")
    private String bitfieldViewMode;

    public BitfieldData(String svg, String bitfieldTitleHTML, JsonObject registerLocInfo, String bitfieldViewMode) {
        this.svg = svg;
        this.bitfieldTitleHTML = bitfieldTitleHTML;
        this.registerLocInfo = registerLocInfo;
        this.bitfieldViewMode = bitfieldViewMode;
    }

    /**
     * Lets callers replace the SVG after construction.
     */
    public void setSvg(String svg){
        this.svg = svg;
    }

    @Override
    public void update() {
        // Overwrites svg with a fixed string literal, discarding any value set by the constructor
        // or by setSvg; the other three fields are untouched.
        this.svg = "{ obfuscated svg diagram instructions }";
    }

}
