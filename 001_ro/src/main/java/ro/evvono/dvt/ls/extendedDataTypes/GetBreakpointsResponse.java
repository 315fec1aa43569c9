/*
 * Gson-mapped reply holding an array of LineBreakpoint values.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class GetBreakpointsResponse {

    @SerializedName("breakpoints")
    private LineBreakpoint[] breakpoints;

    public GetBreakpointsResponse(LineBreakpoint[] breakpoints) {
        this.breakpoints = breakpoints;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show in this response.
     */
    public LineBreakpoint[] getBreakpoints() {
        return this.breakpoints;
    }

}
