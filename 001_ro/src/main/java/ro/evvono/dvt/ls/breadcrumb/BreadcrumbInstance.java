package ro.evvono.dvt.ls.breadcrumb;

import com.google.gson.annotations.SerializedName;

/**
 * Serialized by Gson with the names given in the annotations; those names are what the client
 * reads, so renaming the Java fields is harmless but changing an annotation value is not.
 */
public class BreadcrumbInstance {

    @SerializedName("path")
    private String path;

    @SerializedName("hasMultipleInstances")
    private boolean hasMultipleInstances;

    @SerializedName("hasChildren")
    private boolean hasChildren;

    @SerializedName("isDesignPathEnabled")
    private boolean isDesignPathEnabled;

    /**
     * All four values are stored as given; a null path stays null.
     */
    public BreadcrumbInstance(String path, boolean hasMultipleInstances, boolean hasChildren, boolean isDesignPathEnabled) {
        this.path = path;
        this.hasMultipleInstances = hasMultipleInstances;
        this.hasChildren = hasChildren;
        this.isDesignPathEnabled = isDesignPathEnabled;
    }
}
