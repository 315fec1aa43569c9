package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.Map;

/**
 * Public and untyped: values arrive as Gson parses them into plain objects, so numbers and nested
 * objects must be cast by the reader.
 */
public class AddNewWaiverParams {

    @SerializedName("waiverData")
    public Map<String, Object> waiverData;
}
