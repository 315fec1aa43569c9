package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import ro.evvono.dvt.ai.model.CodeSnippet;

public class SolveSnippetDependenciesOfResponse {

    @SerializedName("dependencies")
    private List<CodeSnippet> dependencies;

    public SolveSnippetDependenciesOfResponse(List<CodeSnippet> dependencies) {
        this.dependencies = dependencies;
    }

    public List<CodeSnippet> getDependencies() {
        return dependencies;
    }
}
