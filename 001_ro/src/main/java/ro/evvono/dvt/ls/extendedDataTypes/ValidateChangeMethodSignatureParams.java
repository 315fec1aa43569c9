/*
 * Carries a name and a list of parameter models from the change-signature refactoring. Both are
 * set once and only read afterwards, and the list is kept as the reference passed in.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

public class ValidateChangeMethodSignatureParams {

    @SerializedName(value = "name")
    private String name;

    @SerializedName(value = "params")
    private List<VlogRefactorChangeMethodSignatureParameterModel> params;

    public ValidateChangeMethodSignatureParams(String name, List<VlogRefactorChangeMethodSignatureParameterModel> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public List<VlogRefactorChangeMethodSignatureParameterModel> getParams() {
        return params;
    }
}
