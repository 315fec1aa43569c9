/*
 * JSON-mapped list of locations, each optionally labelled, plus optional quick-pick settings that
 * hold only a title. Each entry is a LocationData holding a Location with label and detail
 * strings. The outer object holds the list and the properties.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.eclipse.lsp4j.Location;

/**
 * Custom class used to show the locations from where the requested object is connected to.
 *
 */
public class ShowLocationsParams {
    public static class LocationData {
        @SerializedName("location")
        private Location location;
        @SerializedName("label")
        private String label;
        @SerializedName("detail")
        private String detail;

        /**
         * This form leaves label and detail null, so consumers must handle an entry that carries
         * only its Location.
         */
        public LocationData(Location location) {
            super();
            this.location = location;
        }

        public LocationData(Location location, String label, String detail) {
            super();
            this.location = location;
            this.label = label;
            this.detail = detail;
        }

        public String getLabel () {
            return label;
        }

        public String getDetail () {
            return detail;
        }

        public Location getLocation() {
            return location;
        }

        public void setLocation (Location loc) {
            this.location = loc;
        }

        public void setLabel (String label) {
            this.label = label;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }


    /**
     * Holds only a title and has no getter, so the title is set once at construction and read only
     * in serialized form.
     */
    public static class QuickpickProperties {

        @SerializedName("title")
        private String title;

        public QuickpickProperties(String title) {
            super();
            this.title = title;
        }

    }

    @SerializedName("locations")
    private List<LocationData> locations;

    @SerializedName("quickpickProperties")
    private QuickpickProperties quickpickProperties;

    /**
     * With this constructor, quickpickProperties stays null.
     */
    public ShowLocationsParams(List<LocationData> loc) {
        super();
        this.locations = loc;
    }

    public ShowLocationsParams(List<LocationData> loc, QuickpickProperties quickpickProperties) {
        super();
        this.locations = loc;
        this.quickpickProperties = quickpickProperties;
    }

    /**
     * Returns the stored list itself, so changes made through it change this object.
     */
    public List<LocationData> getLocations() {
        return locations;
    }

    public void setLocations(List<LocationData> locations) {
        this.locations = locations;
    }

}
