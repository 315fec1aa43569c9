/*
 * Holds an SVG string and a WaveDrom JSON string for a JavaScript diagram; svg can be set but has
 * no getter. update() overwrites both fields with fixed literals, discarding anything set through
 * the constructor or the setters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public final class WaveDromData implements JavaScriptDiagramData {
    @SerializedName("svg")
    private String svg;
    @SerializedName("waveDromJSON")
    private String waveDromJSON;

    public WaveDromData(String svg, String waveDromJSON) {
        this.svg = svg;
        this.waveDromJSON = waveDromJSON;
    }

    public String getWaveDromJSON() {
        return waveDromJSON;
    }

    public void setWaveDromJSON(String waveDromJSON) {
        this.waveDromJSON = waveDromJSON;
    }

    public void setSvg(String svg) {
        this.svg = svg;
    }
    
    @Override
    public void update() {
    	svg = "{ obfuscated svg diagram instructions }";
    	waveDromJSON = "{ obfuscated waveDrom JSON content }";
    }
}
