package ro.evvono.dvt.ls.ai.extendedDataTypes;

import com.google.gson.annotations.SerializedName;
import java.util.List;
import ro.evvono.dvt.ai.model.Dependency;

/**
 * Gson response; the dependency list is stored and returned as given, not copied.
 */
public class SolveSnippetDependenciesOfResponse {

    @SerializedName("dependencies")
    private List<Dependency> dependencies;

    public SolveSnippetDependenciesOfResponse(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }
}
