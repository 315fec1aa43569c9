/*
 * Gson-mapped reply carrying a table's text and name; setTable can replace the text after
 * construction, while name stays fixed.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class CopyTableResponse {

    @SerializedName("table")
    private String table;

    @SerializedName("name")
    private String name;

    public void setTable(String table) {
        this.table = table;
    }

    public CopyTableResponse(String table, String name) {
        this.table = table;
        this.name = name;
    }
}
