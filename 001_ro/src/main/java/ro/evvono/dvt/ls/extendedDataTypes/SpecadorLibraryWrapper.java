package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class SpecadorLibraryWrapper {

    @SerializedName("name")
    private String name;

    /**
     * Three independent flags; a library may set any combination of them.
     */
    @SerializedName("hasModules")
    private boolean hasModules;

    @SerializedName("hasInterfaces")
    private boolean hasInterfaces;

    @SerializedName("hasEntities")
    private boolean hasEntities;

    @SerializedName("packageNames")
    private List<String> packageNames;

    public SpecadorLibraryWrapper(String name, boolean hasModules, boolean hasInterfaces, boolean hasEntities, List<String> packageNames) {
        this.name = name;
        this.hasModules = hasModules;
        this.hasInterfaces = hasInterfaces;
        this.hasEntities = hasEntities;
        // The list is kept, not copied, so later changes to it show in what is sent.
        this.packageNames = packageNames;
    }
}
