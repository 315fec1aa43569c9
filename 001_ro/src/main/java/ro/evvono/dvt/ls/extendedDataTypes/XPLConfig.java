/*
 * Keeps an exploration run's settings in five serialized fields and turns the list of feature
 * names into new command objects on request, and back again. Two parallel pairs,
 * getCommands/setCommands and getExplorationCommands/setExplorationCommands, read and rebuild the
 * same explorationFeatures list through matching tables of fifteen names. Several accessors share
 * fields under different names, and the remaining interface members return constants. The no-arg
 * constructor leaves the list null, so a list must be supplied before either command getter runs.
 * equals and hashCode cover all five fields, including currentEditorPath.
 */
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
 * <p>
 * Configuration for exploration runs, serialized with Gson; feature names in explorationFeatures
 * map one-to-one to command classes through createCommand and getCommandName.
 */
public class XPLConfig implements IXPLConfig {


    /**
     * Feature names in client order; duplicates are kept, so ["Hover", "Hover"] yields two
     * separate hover commands. getCommands and getExplorationCommands iterate it directly, so it
     * must be set before they are called.
     */
    @NonNull
    @SerializedName("explorationFeatures")
    private List<String> explorationFeatures;

    @SerializedName("target")
    private String target;

    /**
     * Read by getFilePath and getPart and written by setMode, setPart and the constructors;
     * setFilePath leaves it untouched.
     */
    @SerializedName("part")
    private String part;

    /**
     * Shared with the log flag, so setLogEnabled(true) makes isSkipRecompiledFiles() return true.
     */
    @SerializedName("skipRecompiledFiles")
    private boolean skipRecompiledFiles;

    /**
     * Backs no interface method but takes part in equals and hashCode; the copy constructor drops
     * it, so new XPLConfig(c) equals c only when c's path is null.
     */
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
     * Leaves every field at its default: the list and strings null, the flag false.
     */
    public XPLConfig() {
    }

    // copies everything except the current editor path
    public XPLConfig(XPLConfig other) {
        // The list is shared by reference, not copied. setCommands on either object installs a new
        // list for that object only, but in-place changes to the shared list are seen by both.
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
        // Builds a new list of new command instances on each call, in feature order; e.g.
        // ["Hover", "Bogus", "References"] yields a hover command followed by a references
        // command.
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
        // Replaces the list rather than editing it, so the previous list object is left as it was.
        // Commands with no known name are stored as null entries, which getCommands then skips, so
        // a round trip through setCommands and getCommands drops them.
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
        // Apart from construction, only setMode and setPart change this result, since setFilePath
        // does nothing; e.g. setMode("m") makes this return "m" while getMode still returns null.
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
        // Hashes the same five fields that equals compares, so equal objects get equal hashes; the
        // list contributes in element order.
        return Objects.hash(explorationFeatures, target, part, skipRecompiledFiles, currentEditorPath);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Compares exact classes, so an instance of a subclass never equals an XPLConfig, even
        // with identical fields.
        if (getClass() != obj.getClass())
            return false;
        XPLConfig other = (XPLConfig) obj;
        // List equality depends on order: ["Hover", "References"] and ["References", "Hover"] are
        // not equal.
        if (!Objects.equals(explorationFeatures, other.explorationFeatures))
            return false;
        if (!Objects.equals(part, other.part))
            return false;
        if (!Objects.equals(target, other.target))
            return false;
        if (!Objects.equals(skipRecompiledFiles, other.skipRecompiledFiles))
            return false;
        if(!Objects.equals(currentEditorPath, other.currentEditorPath))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Renders the object as JSON through the lsp4j handler, so the output uses the serialized
        // field names.
        return MessageJsonHandler.toString(this);
    }

    /**
     * Matches names exactly and case-sensitively, so "hover" or " Hover" give null. Each match
     * builds a new command and passes it the test-mode flag read from TestHelper during this call.
     */
    private BaseExplorationCommand nameToCommand(String name) {
        if (name == null) {
            return null;
        }
        boolean testMode = TestHelper.isTestMode();
        BaseExplorationCommand command = null;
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
     * The first instanceof match in this order decides the name, so an instance of a subclass of a
     * listed class gets that class's name. A null or unlisted command gives null, which
     * setCommands stores as it is.
     */
    private String commandToName(BaseExplorationCommand command) {
        if (command == null) {
            return null;
        }
        String name = null;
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

	/**
	 * Gives the same result as getCommands but builds it through createCommand, which accepts the
	 * same fifteen names; e.g. [null, "Definition"] yields one definition command.
	 */
	public List<BaseExplorationCommand> getExplorationCommands() {
		List<BaseExplorationCommand> commands = new ArrayList<BaseExplorationCommand>();
		for (String name : explorationFeatures) {
			BaseExplorationCommand cmd = createCommand(name);

			// unknown feature names are skipped
			if (cmd != null) {
				commands.add(cmd);
			}
		}
		return commands;
	}

	public void setExplorationCommands(List<BaseExplorationCommand> commands) {
		// Like setCommands, it installs a new list and keeps null entries for commands that have
		// no name.
		this.explorationFeatures = new ArrayList<String>();
		for (BaseExplorationCommand cmd : commands) {
			this.explorationFeatures.add(getCommandName(cmd));
		}
	}

	/**
	 * Same field that getFilePath returns and setMode writes.
	 */
	public String getPart() {
		return part;
	}

	public void setPart(String part) {
		this.part = part;
	}

	/**
	 * Same flag that isLogEnabled returns and setLogEnabled writes.
	 */
	public boolean isSkipRecompiledFiles() {
		return skipRecompiledFiles;
	}

	public void setSkipRecompiledFiles(boolean skipRecompiledFiles) {
		this.skipRecompiledFiles = skipRecompiledFiles;
	}

	/**
	 * Returns null whatever the state, and setOutputPath discards its argument, so setting a path
	 * and then reading it still gives null.
	 */
	public String getOutputPath() {
		return null;
	}

	public void setOutputPath(String outputPath) {

	}

	/**
	 * Fixed values with no backing field: never verbose, and both timeout and priority are 0.
	 */
	public boolean isVerbose() {
		return false;
	}

	public int getTimeout() {
		return 0;
	}

	public int getPriority() {
		return 0;
	}

	/**
	 * Ignores both arguments; the cursor position is not stored anywhere.
	 */
	public void setCursorPosition(int selLineNumber, int selColumnOffset) {
	}

	/**
	 * Checks the same names in the same order as nameToCommand, with the same exact,
	 * case-sensitive matching, and returns at the first hit; null or an unlisted name gives null.
	 */
	private BaseExplorationCommand createCommand(String name) {
		if (name == null) {
			return null;
		}

		// Read on every call, so a change in test mode affects only commands built after it.
		boolean isTest = TestHelper.isTestMode();

		if (name.equals("Declaration")) {
			return new BaseDeclarationCommand(isTest);
		}

		if (name.equals("Definition")) {
			return new BaseDefinitionCommand(isTest);
		}

		if (name.equals("Type Definition")) {
			return new BaseTypeDefinitionCommand(isTest);
		}

		if (name.equals("Content Assist")) {
			return new BaseContentAssistCommand(isTest);
		}

		if (name.equals("References")) {
			return new BaseReferencesCommand(isTest);
		}

		if (name.equals("Show Instances")) {
			return new BaseShowInstancesCommand(isTest);
		}

		if (name.equals("Show Readers")) {
			return new BaseShowReadersCommand(isTest);
		}

		if (name.equals("Show Writers")) {
			return new BaseShowWritersCommand(isTest);
		}

		if (name.equals("Show Bindings")) {
			return new BaseShowBindingsCommand(isTest);
		}

		if (name.equals("Show Constraints")) {
			return new BaseShowConstraintsCommand(isTest);
		}

		if (name.equals("Show Connected TLM Ports")) {
			return new BaseShowConnectedTLMPortsCommand(isTest);
		}

		if (name.equals("Jump To Assignment")) {
			return new BaseJumpToAssignmentsCommand(isTest);
		}

		if (name.equals("Show Super Implementation")) {
			return new BaseSuperImplementationCommand(isTest);
		}

		if (name.equals("Hover")) {
			return new BaseHoverCommand(isTest);
		}

		if (name.equals("Incremental")) {
			return new BaseIncrementalCommand(isTest);
		}

		return null;
	}

	/**
	 * Uses the same check order as commandToName, so both give the same name for any command,
	 * including subclasses caught by an earlier check.
	 */
	private String getCommandName(BaseExplorationCommand cmd) {
		if (cmd == null) {
			return null;
		}

		if (cmd instanceof BaseDeclarationCommand) {
			return "Declaration";
		}

		if (cmd instanceof BaseDefinitionCommand) {
			return "Definition";
		}

		if (cmd instanceof BaseContentAssistCommand) {
			return "Content Assist";
		}

		if (cmd instanceof BaseReferencesCommand) {
			return "References";
		}

		if (cmd instanceof BaseShowReadersCommand) {
			return "Show Readers";
		}

		if (cmd instanceof BaseShowWritersCommand) {
			return "Show Writers";
		}

		if (cmd instanceof BaseShowInstancesCommand) {
			return "Show Instances";
		}

		if (cmd instanceof BaseShowBindingsCommand) {
			return "Show Bindings";
		}

		if (cmd instanceof BaseShowConstraintsCommand) {
			return "Show Constraints";
		}

		if (cmd instanceof BaseShowConnectedTLMPortsCommand) {
			return "Show Connected TLM Ports";
		}

		if (cmd instanceof BaseSuperImplementationCommand) {
			return "Show Super Implementation";
		}

		if (cmd instanceof BaseTypeDefinitionCommand) {
			return "Type Definition";
		}

		if (cmd instanceof BaseJumpToAssignmentsCommand) {
			return "Jump To Assignment";
		}

		if (cmd instanceof BaseHoverCommand) {
			return "Hover";
		}

		if (cmd instanceof BaseIncrementalCommand) {
			return "Incremental";
		}

		return null;
	}
}
