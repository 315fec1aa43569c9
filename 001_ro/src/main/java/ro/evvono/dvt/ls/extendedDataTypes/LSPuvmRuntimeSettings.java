/*
 * Turns an LSUVMRuntimeSettings object and a LanguageKind into a JSON-mapped snapshot for sending.
 * The constructor copies each value once, and only a few fields have getters. Several fields are
 * filled from sources with different names, as the constructor shows.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.lazyTree.LSUVMRuntimeSettings;

/**
 * Class used to aggregate the settings for UVM runtime elaboration.
 *
 */
public class LSPuvmRuntimeSettings {

    @SerializedName("shortName")
    private String shortName;

    @SerializedName("uvmRESnapshotLabel")
    private String snapshotLabel;

    @SerializedName("fullPath")
    private String fullPath;

    @SerializedName("languageID")
    private String languageId;

    @SerializedName("canPerformUVMRuntimeElab")
    private Boolean canPerformUvmRuntimeElab;

    @SerializedName("addArguments")
    private String addArguments;

    @SerializedName("verbosity")
    private String verbosity;

    @SerializedName("seed")
    private String seed;

    @SerializedName("isUseBuiltinDPIC")
    private boolean useBuiltinDpic;

    @SerializedName("isPerformElaboration")
    private boolean performElaboration;

    @SerializedName("timestamp")
    private String timestamp;

    @SerializedName("isSetInBuildConfig")
    private boolean setInBuildConfig;

    /**
     * Both arguments are dereferenced at once, so neither may be null. The constructor maps
     * instancePath to shortName, typeName to the snapshot label and scopeName to fullPath.
     * languageId is the enum constant's name, for example "VLOG".
     */
    public LSPuvmRuntimeSettings(LSUVMRuntimeSettings settings, LanguageKind kind) {

        this.shortName = settings.getInstancePath();
        this.snapshotLabel = settings.getTypeName();
        this.fullPath = settings.getScopeName();
        this.languageId = kind.name();

        this.addArguments = settings.getAddArguments();
        this.performElaboration = settings.isPerformElaboration();
        this.seed = settings.getSeed();
        this.timestamp = settings.getTimestamp();
        this.useBuiltinDpic = settings.isUseBuiltinDpic();
        this.verbosity = settings.getVerbosity();

        // True only for VLOG; every other kind gives false, and this Boolean is never null here.
        this.canPerformUvmRuntimeElab = LanguageKind.VLOG.equals(kind);
        // The build-config flag is taken from the show-full-path value of the source settings.
        this.setInBuildConfig = settings.isShowFullPath();
    }

    public String getVerbosity() {
        return verbosity;
    }

    public String getSeed() {
        return seed;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSnapshotLabel() {
        return snapshotLabel;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getLanguageId() {
        return languageId;
    }

}
