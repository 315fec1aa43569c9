/*
 * Message addressed to a view by viewID, whose data payload pairs an event type with a
 * string-keyed context map.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class EagerViewMessage {

    /**
     * Nested payload with public fields, so callers can read or change eventType and context
     * directly.
     */
    public static class EagerViewRequestPayload {

        @SerializedName("eventType")
        public String eventType;

        /**
         * Values are untyped Objects, so their JSON form depends on how Gson handles each runtime
         * type.
         */
        @SerializedName("context")
        public Map<String, Object> context;

        public EagerViewRequestPayload(String eventType, Map<String, Object> context) {
            this.eventType = eventType;
            this.context = context;
        }

    }

    @SerializedName("viewID")
    private String viewID;

    @SerializedName("data")
    private EagerViewRequestPayload data;

    public EagerViewMessage(String viewID, EagerViewRequestPayload data) {
        this.viewID = viewID;
        this.data = data;
    }

    public String getViewID() {
        return this.viewID;
    }

    public EagerViewRequestPayload getData() {
        return this.data;
    }

}
