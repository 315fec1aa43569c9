/*
 * Gson-mapped request for applying a method signature change: a name, a list of parameter models
 * and a preview flag, all fixed by the constructor and read back through getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

public class ApplyChangeMethodSignatureParams {

    @SerializedName("name")
    private String name;

    @SerializedName("params")
    private List<VlogRefactorChangeMethodSignatureParameterModel> params;

    @SerializedName("preview")
    private boolean preview;

    public ApplyChangeMethodSignatureParams(String name, List<VlogRefactorChangeMethodSignatureParameterModel> params, boolean preview) {
        this.name = name;
        // The list is stored by reference, so getParams returns the same list object the caller
        // passed in.
        this.params = params;
        this.preview = preview;
    }

    public String getName() {
        return this.name;
    }

    public List<VlogRefactorChangeMethodSignatureParameterModel> getParams() {
        return this.params;
    }

    public boolean getPreview() {
        return this.preview;
    }
}
