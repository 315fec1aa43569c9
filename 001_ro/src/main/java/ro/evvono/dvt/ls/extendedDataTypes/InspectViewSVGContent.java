/*
 * Mutable JSON model for the SVG side of the inspect view, holding six fields. They are a content
 * string, a type string, a source Location, a header, an element name and a raw JsonObject for the
 * register location. The constructor sets all six, and each has a getter and setter, with wire
 * keys fixed by @SerializedName.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import org.eclipse.lsp4j.Location;

/**
 * Custom class that represents the model for the SVG format content for the Inspect View.
 *
 */
public class InspectViewSVGContent {

    @SerializedName("content")
    private String content;

    @SerializedName("type")
    private String type;

    @SerializedName("location")
    private Location location;

    @SerializedName("header")
    private String header;

    @SerializedName("elementName")
    private String elementName;

    /**
     * Kept as an untyped JsonObject, so its inner keys pass through serialization unchanged and
     * are not checked here.
     */
    @SerializedName("registerLocation")
    private JsonObject registerLocation;

    public InspectViewSVGContent(String content, String type, Location location, String header, String elementName, JsonObject registerLocation) {
        super();
        this.content = content;
        this.type = type;
        this.location = location;
        this.header = header;
        this.elementName = elementName;
        this.registerLocation = registerLocation;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public JsonObject getRegisterLocation() {
        return registerLocation;
    }

    /**
     * The parameter name differs from the field name, but the value is assigned to
     * registerLocation, which is sent as "registerLocation".
     */
    public void setRegisterLocation(JsonObject registerLoc) {
        this.registerLocation = registerLoc;
    }

}
