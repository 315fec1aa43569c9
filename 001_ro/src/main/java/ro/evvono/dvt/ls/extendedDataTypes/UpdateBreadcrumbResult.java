package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbInstance;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager.BreadcrumbType;

public class UpdateBreadcrumbResult {

    /**
     * Sent by constant name.
     */
    public enum NoElemResult {
        NO_ELEM_AT_CURSOR, NO_ELEM_IN_FILE
    }

    @SerializedName("uri")
    private String uri;

    @SerializedName("instance")
    private BreadcrumbInstance instance;

    @SerializedName("context")
    private UpdateBreadcrumbContext context;

    @SerializedName("type")
    private BreadcrumbType type;

    @SerializedName("noElemResult")
    private NoElemResult noElemResult;

    /**
     * The found case: noElemResult stays null.
     */
    public UpdateBreadcrumbResult(String uri, BreadcrumbInstance instance, UpdateBreadcrumbContext context, BreadcrumbType type) {
        this.uri = uri;
        this.instance = instance;
        this.context = context;
        this.type = type;
    }

    /**
     * The nothing-found case: instance, context and type stay null, so each form fills only its
     * own fields.
     */
    public UpdateBreadcrumbResult(String uri, NoElemResult noElemResult) {
        this.uri = uri;
        this.noElemResult = noElemResult;
    }
}
