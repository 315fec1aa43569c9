/*
 * Reports the JVM's current heap figures and the process environment variables as JSON strings,
 * built with org.json and a shared Gson instance respectively.
 */
package ro.evvono.dvt.ls.diagnostics;

import org.json.JSONException;
import org.json.JSONObject;

import ro.evvono.dvt.ls.JSONConverter;
import ro.evvono.dvt.ls.logger.LSLogger;

/**
 * Diagnostic information about the server process, serialized as JSON.
 */
public class ServerDiagnostics {

    public static String getMemoryUsage() {
        JSONObject jsonObject = new JSONObject();
        long maxMemory = Runtime.getRuntime().totalMemory();
        // Used heap is allocated heap minus its free part, e.g. 256 MB allocated with 100 MB free
        // gives 156 MB.
        long usedMemory = maxMemory - Runtime.getRuntime().freeMemory();
        try{
            jsonObject.put("totalMemory", maxMemory);
            jsonObject.put("usedMemory", usedMemory);
        } catch (JSONException e) {
            LSLogger.INSTANCE.logError(e.getMessage());
            // A failed put is logged and yields an empty string, not partial JSON.
            return "";
        }

        return jsonObject.toString();
    }

    public static String getEnvironmentVariables() {
        return JSONConverter.INSTANCE.getGson().toJson(System.getenv());
    }
}
