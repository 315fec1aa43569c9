package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

public class UVMSequenceTreeData {

    /**
     * Serialized as a plain number; this class does not bound it.
     */
    @SerializedName("index")
    private int index;

    @SerializedName("expand")
    private boolean expand;

    public UVMSequenceTreeData(int index, boolean expand) {
        this.index = index;
        this.expand = expand;
    }
}
