package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;
import org.eclipse.lsp4j.jsonrpc.validation.NonNull;

import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.IXPLConfig;
import ro.evvono.dvt.exploratory.assignments.BaseJumpToAssignmentsCommand;
import ro.evvono.dvt.exploratory.bindings.BaseShowBindingsCommand;
import ro.evvono.dvt.exploratory.connectedtlm.BaseShowConnectedTLMPortsCommand;
import ro.evvono.dvt.exploratory.constraints.BaseShowConstraintsCommand;
import ro.evvono.dvt.exploratory.contentassist.BaseContentAssistCommand;
import ro.evvono.dvt.exploratory.declaration.BaseDeclarationCommand;
import ro.evvono.dvt.exploratory.definition.BaseDefinitionCommand;
import ro.evvono.dvt.exploratory.hover.BaseHoverCommand;
import ro.evvono.dvt.exploratory.incremental.BaseIncrementalCommand;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;
import ro.evvono.dvt.exploratory.showinstances.BaseShowInstancesCommand;
import ro.evvono.dvt.exploratory.showreaders.BaseShowReadersCommand;
import ro.evvono.dvt.exploratory.showwriters.BaseShowWritersCommand;
import ro.evvono.dvt.exploratory.superimplementation.BaseSuperImplementationCommand;
import ro.evvono.dvt.exploratory.typedefinition.BaseTypeDefinitionCommand;
import ro.evvono.dvt.test.TestHelper;

/**
 * Exploration configuration deserialized from the client. Some interface methods map to fields
 * with different names: getFilePath returns part, setMode writes part, and the log flag reads and
 * writes skipRecompiledFiles.
 */
public class XPLConfig implements IXPLConfig {

    /**
     * getCommands iterates this list, so a null list throws NullPointerException there.
     */
    @NonNull
    @SerializedName("explorationFeatures")
    private List<String> explorationFeatures;

    @SerializedName("target")
    private String target;

    @SerializedName("part")
    private String part;

    @SerializedName("skipRecompiledFiles")
    private boolean skipRecompiledFiles;

    @SerializedName("currentEditorPath")
    private String currentEditorPath;

    public XPLConfig(List<String> explorationFeatures, String target, String part, boolean skipRecompiledFiles, String currentEditorPath) {
        this.explorationFeatures = explorationFeatures;
        this.target = target;
        this.part = part;
        this.skipRecompiledFiles = skipRecompiledFiles;
        this.currentEditorPath = currentEditorPath;
    }

    /**
     * Needed so Gson and callers can create an empty instance. All fields start null or false.
     */
    public XPLConfig() {
    }

    // copies everything except the current editor path
    public XPLConfig(XPLConfig other) {
        this.explorationFeatures = other.explorationFeatures;
        this.target = other.target;
        this.part = other.part;
        this.skipRecompiledFiles = other.skipRecompiledFiles;
    }
    
    public String getCurrentEditorPath(){
        return currentEditorPath;
    }

    @Override
    public List<BaseExplorationCommand> getCommands() {
        // Names with no matching command are dropped, so the result can be shorter than
        // explorationFeatures. For example, ["Hover", "Foo"] gives one command.
        List<BaseExplorationCommand> ret = new ArrayList<>();
        for (String feature : this.explorationFeatures) {
            BaseExplorationCommand command = this.nameToCommand(feature);
            if (command == null) {
                continue;
            }
            ret.add(command);
        }

        return ret;
    }

    @Override
    public void setCommands(List<BaseExplorationCommand> commands) {
        // Replaces the list rather than appending to it. A command of an unmapped type adds a null
        // name, which getCommands later skips.
        this.explorationFeatures = new ArrayList<>();
        for (BaseExplorationCommand command : commands) {
            this.explorationFeatures.add(this.commandToName(command));
        }
    }

    @Override
    public String getTarget() {
        return target;
    }

    @Override
    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String getFilePath() {
        return part;
    }

    @Override
    public void setMode(String mode) {
        this.part = mode;
    }

    @Override
    public boolean isLogEnabled() {
        return this.skipRecompiledFiles;
    }

    @Override
    public void setLogEnabled(boolean logEnabled) {
        this.skipRecompiledFiles = logEnabled;
    }

    // The remaining interface methods are not backed by this configuration and return defaults
    @Override
    public String getMode() {
        return null;
    }

    @Override
    public void setFilePath(String filePath) {
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public int getLineFrom() {
        return 0;
    }

    @Override
    public int getLineTo() {
        return 0;
    }

    @Override
    public void setLineRange(int lineFrom, int lineTo) {

    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal instances always hash alike.
        return Objects.hash(explorationFeatures, target, part, skipRecompiledFiles, currentEditorPath);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        XPLConfig other = (XPLConfig) obj;
        if (!Objects.equals(explorationFeatures, other.explorationFeatures))
            return false;
        if (!Objects.equals(part, other.part))
            return false;
        if (!Objects.equals(target, other.target))
            return false;
        // The booleans are autoboxed here, which amounts to a plain == comparison.
        if (!Objects.equals(skipRecompiledFiles, other.skipRecompiledFiles))
            return false;
        if(!Objects.equals(currentEditorPath, other.currentEditorPath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Serializes through LSP4J's JSON handler, so the output mirrors the wire form.
        return MessageJsonHandler.toString(this);
    }

    /**
     * Builds a fresh command on each call. The test-mode flag is read at the time of the call, not
     * when the config was created. Unknown or null names give null.
     */
    private BaseExplorationCommand nameToCommand(String name) {
        if (name == null) {
            return null;
        }
        boolean testMode = TestHelper.isTestMode();
        BaseExplorationCommand command = null;
        // These strings must match the names in commandToName exactly, or settings will not
        // survive a round trip through setCommands and getCommands.
        if (name.equals("Declaration")) {
            command = new BaseDeclarationCommand(testMode);
        } else if (name.equals("Definition")) {
            command = new BaseDefinitionCommand(testMode);
        } else if (name.equals("Type Definition")) {
            command = new BaseTypeDefinitionCommand(testMode);
        } else if (name.equals("Content Assist")) {
            command = new BaseContentAssistCommand(testMode);
        } else if (name.equals("References")) {
            command = new BaseReferencesCommand(testMode);
        } else if (name.equals("Show Instances")) {
            command = new BaseShowInstancesCommand(testMode);
        } else if (name.equals("Show Readers")) {
            command = new BaseShowReadersCommand(testMode);
        } else if (name.equals("Show Writers")) {
            command = new BaseShowWritersCommand(testMode);
        } else if (name.equals("Show Bindings")) {
            command = new BaseShowBindingsCommand(testMode);
        } else if (name.equals("Show Constraints")) {
            command = new BaseShowConstraintsCommand(testMode);
        } else if (name.equals("Show Connected TLM Ports")) {
            command = new BaseShowConnectedTLMPortsCommand(testMode);
        } else if (name.equals("Jump To Assignment")) {
            command = new BaseJumpToAssignmentsCommand(testMode);
        } else if (name.equals("Show Super Implementation")) {
            command = new BaseSuperImplementationCommand(testMode);
        } else if (name.equals("Hover")) {
            command = new BaseHoverCommand(testMode);
        } else if (name.equals("Incremental")) {
            command = new BaseIncrementalCommand(testMode);
        }

        return command;
    }

    /**
     * Returns null for a null command or for one of an unlisted type.
     */
    private String commandToName(BaseExplorationCommand command) {
        if (command == null) {
            return null;
        }
        String name = null;
        // The first matching instanceof wins, so if one command class extends another, the
        // subclass must be checked before its parent.
        if (command instanceof BaseDeclarationCommand) {
            name = "Declaration";
        } else if (command instanceof BaseDefinitionCommand) {
            name = "Definition";
        } else if (command instanceof BaseContentAssistCommand) {
            name = "Content Assist";
        } else if (command instanceof BaseReferencesCommand) {
            name = "References";
        } else if (command instanceof BaseShowReadersCommand) {
            name = "Show Readers";
        } else if (command instanceof BaseShowWritersCommand) {
            name = "Show Writers";
        } else if (command instanceof BaseShowInstancesCommand) {
            name = "Show Instances";
        } else if (command instanceof BaseShowBindingsCommand) {
            name = "Show Bindings";
        } else if (command instanceof BaseShowConstraintsCommand) {
            name = "Show Constraints";
        } else if (command instanceof BaseShowConnectedTLMPortsCommand) {
            name = "Show Connected TLM Ports";
        } else if (command instanceof BaseSuperImplementationCommand) {
            name = "Show Super Implementation";
        } else if (command instanceof BaseTypeDefinitionCommand) {
            name = "Type Definition";
        } else if (command instanceof BaseJumpToAssignmentsCommand) {
            name = "Jump To Assignment";
        } else if (command instanceof BaseHoverCommand) {
            name = "Hover";
        } else if (command instanceof BaseIncrementalCommand) {
            name = "Incremental";
        }
        return name;
    }

}
