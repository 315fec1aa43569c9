/*
 * Turns loosely typed JSON-RPC values into model objects using the Gson that LSP4J's
 * MessageJsonHandler configures, shared through one enum instance.
 */
package ro.evvono.dvt.ls;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;

import java.util.Collections;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public enum JSONConverter {
	INSTANCE;
	
    private Gson gson = new MessageJsonHandler(Collections.emptyMap()).getGson();

    /**
     * Checks run in order: a null object gives null even when cls is null, and a null cls
     * otherwise throws. JSON trees, readers and strings are parsed, and objects already of type
     * cls are cast. Anything else gives null, and a String requested as String is returned without
     * being parsed.
     */
    public <T> T toModel(Object object, Class<T> cls) {
        if (object == null) {
            return null;
        } else {
            if (cls == null) {
                throw new IllegalArgumentException("Class can not be null");
            } else if (object instanceof JsonElement) {
                return gson.fromJson((JsonElement) object, cls);
            } else if (object instanceof JsonReader) {
                return (T) gson.fromJson((JsonReader) object, cls);
            } else if (cls.isInstance(object)) {
                return cls.cast(object);
            } else {
                if(object instanceof String){
                    return gson.fromJson((String) object, cls);
                }
            }
        }
        return null;
    }
    
    public Gson getGson() {
    	return gson;
    }
}
