/*
 * Wraps a cursor scope string under the key cursorScope, which can be read only through
 * getTypeName.
 */
package ro.evvono.dvt.ai.model.responses;

import com.google.gson.annotations.SerializedName;

public class SSCursorScopeResponse {

    @SerializedName("cursorScope")
    private String cursorScope;

    public SSCursorScopeResponse(String cursorScope) {
        this.cursorScope = cursorScope;
    }

    /**
     * Returns the cursorScope field as it is.
     */
    public String getTypeName() {
        return cursorScope;
    }

}
