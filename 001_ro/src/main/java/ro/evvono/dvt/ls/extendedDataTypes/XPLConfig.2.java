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
 * Configuration for exploration runs, serialized with Gson; feature names in explorationFeatures
 * map one-to-one to command classes through createCommand and getCommandName.
 */
public class XPLConfig implements IXPLConfig {

	@SerializedName("explorationFeatures")
	@NonNull
	private List<String> explorationFeatures;
	@SerializedName("target")
	private String target;
	@SerializedName("part")
	private String part;
	@SerializedName("skipRecompiledFiles")
	private boolean skipRecompiledFiles;
	@SerializedName("currentEditorPath")
	private String currentEditorPath;

	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show through
	 * here.
	 */
	public XPLConfig(List<String> expFeatures, String target, String part, boolean skipRecompFiles,
			String currentEditorPath) {
		this.explorationFeatures = expFeatures;
		this.target = target;
		this.part = part;
		this.skipRecompiledFiles = skipRecompFiles;
		this.currentEditorPath = currentEditorPath;
	}

	public XPLConfig() {
	}

	/**
	 * currentEditorPath is not copied, so the copy differs from the source in equals and hashCode
	 * whenever the source has an editor path. The feature list is shared with the source, not
	 * duplicated.
	 */
	public XPLConfig(XPLConfig config) {
		this.explorationFeatures = config.explorationFeatures;
		this.target = config.target;
		this.part = config.part;
		this.skipRecompiledFiles = config.skipRecompiledFiles;
	}

	public String getCurrentEditorPath() {
		return this.currentEditorPath;
	}

	@Override
	public List<BaseExplorationCommand> getExplorationCommands() {
		List<BaseExplorationCommand> commands = new ArrayList<BaseExplorationCommand>();
		// Throws NullPointerException if explorationFeatures was never set, for example after the
		// no-argument constructor or deserialization without that field.
		for (String name : explorationFeatures) {
			BaseExplorationCommand cmd = createCommand(name);

			// unknown feature names are skipped
			if (cmd != null) {
				commands.add(cmd);
			}
		}
		return commands;
	}

	@Override
	public void setExplorationCommands(List<BaseExplorationCommand> commands) {
		// Replaces rather than appends, so the old name list is dropped. A command class that
		// getCommandName does not know adds a null entry, which getExplorationCommands later
		// skips.
		this.explorationFeatures = new ArrayList<String>();
		for (BaseExplorationCommand cmd : commands) {
			this.explorationFeatures.add(getCommandName(cmd));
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
	public String getPart() {
		return part;
	}

	@Override
	public void setPart(String part) {
		this.part = part;
	}

	@Override
	public boolean isSkipRecompiledFiles() {
		return skipRecompiledFiles;
	}

	@Override
	public void setSkipRecompiledFiles(boolean skipRecompiledFiles) {
		this.skipRecompiledFiles = skipRecompiledFiles;
	}

	/**
	 * Output path, verbosity, timeout, priority and cursor position are not kept by this class:
	 * getters return fixed defaults and setters do nothing.
	 */
	@Override
	public String getOutputPath() {
		return null;
	}

	@Override
	public void setOutputPath(String outputPath) {

	}

	@Override
	public boolean isVerbose() {
		return false;
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public int getPriority() {
		return 0;
	}

	@Override
	public void setCursorPosition(int selLineNumber, int selColumnOffset) {
	}

	@Override
	public int hashCode() {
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
		// Compares the same five fields that hashCode hashes, keeping the equals/hashCode
		// contract.
		return Objects.equals(explorationFeatures, other.explorationFeatures) && Objects.equals(part, other.part)
				&& Objects.equals(target, other.target) && Objects.equals(skipRecompiledFiles, other.skipRecompiledFiles)
				&& Objects.equals(currentEditorPath, other.currentEditorPath);
	}

	@Override
	public String toString() {
		return MessageJsonHandler.toString(this);
	}

	/**
	 * Names must match exactly, including case and spaces, for example "Type Definition". Any
	 * other string, or null, gives null. Keep these strings in step with getCommandName so that a
	 * round trip through setExplorationCommands keeps every feature.
	 */
	private BaseExplorationCommand createCommand(String name) {
		if (name == null) {
			return null;
		}

		// Evaluated once per call and passed to whichever command is built.
		boolean isTest = TestHelper.t();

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
	 * The instanceof checks run in order, so a class that extends several of these bases gets the
	 * name of the first match. Reordering them can change the names produced.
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
