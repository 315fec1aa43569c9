/*
 * Holds the options for one run of a UVM component as a mutable set of values, built around either
 * a component type name or a project. Every setter stores its argument as given and returns the
 * same object, so calls can be chained, e.g. new
 * UVMRuntimeSettings(project).setName(type).setSeed(seed). Each constructor sets only one field,
 * so all other strings, lists and references start null and the flags start false. Nothing is
 * validated or copied: the list fields keep the caller's own lists, so later changes to those
 * lists show through the getters.
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * A plain value holder; no method reads more than one field, so settings only take effect where
 * other code reads them back.
 */
public class UVMRuntimeSettings {

	/**
	 * Holds the last value passed as uvm_component_type, whether it came from the String
	 * constructor or from setName.
	 */
	private String fName;
	private String fComponentLabel;
	private String fUvm_component_subtype;
	private boolean fVerbose;
	private String fWorkingDir;
	private boolean fEnableTrace;
	private HistoryItem fHistoryItem;
	private String fGetCommand;
	private IProject fProject;
	private String fVerbosity;
	/**
	 * The list fields in this group hold references to caller-owned lists and are null until their
	 * setter is called.
	 */
	private List<String> fTypeOverrides;
	private List<String> fInstOverrides;
	private List<String> fConfigSettings;
	private List<String> fPlusArgs;
	private List<String> fDefines;
	private String fAddArguments;
	private String fSeed;
	private String fTimestamp;
	private boolean fUseBuiltinDpic;
	private boolean fPerformElaboration;

	/**
	 * Only the name is set here; the project stays null until setProject is called.
	 */
	public UVMRuntimeSettings(String uvm_component_type) {
		this.fName = uvm_component_type;
	}

	/**
	 * Settings of a project; the name stays null until setName.
	 */
	public UVMRuntimeSettings(IProject project) {
		this.fProject = project;
	}

	public String getName() {
		return fName;
	}

	public UVMRuntimeSettings setName(String uvm_component_type) {
		this.fName = uvm_component_type;
		return this;
	}

	public String getComponentLabel() {
		return fComponentLabel;
	}

	public UVMRuntimeSettings setComponentLabel(String ComponentLabel) {
		this.fComponentLabel = ComponentLabel;
		return this;
	}

	public String getUvmComponentSubtype() {
		return fUvm_component_subtype;
	}

	public UVMRuntimeSettings setUvmComponentSubtype(String uvm_component_subtype) {
		this.fUvm_component_subtype = uvm_component_subtype;
		return this;
	}

	public boolean isVerbose() {
		return fVerbose;
	}

	public UVMRuntimeSettings setVerbose(boolean pbVerbose) {
		this.fVerbose = pbVerbose;
		return this;
	}

	public String getWorkingDir() {
		return fWorkingDir;
	}

	public UVMRuntimeSettings setWorkingDir(String workingDir) {
		this.fWorkingDir = workingDir;
		return this;
	}

	public boolean isEnableTrace() {
		return fEnableTrace;
	}

	public UVMRuntimeSettings setEnableTrace(boolean pbEnableTrace) {
		this.fEnableTrace = pbEnableTrace;
		return this;
	}

	/**
	 * Stores the reference as given, so getHistoryItem returns this same object.
	 */
	public UVMRuntimeSettings setHistoryItem(HistoryItem HistoryItem) {
		this.fHistoryItem = HistoryItem;
		return this;
	}

	public HistoryItem getHistoryItem() {
		return fHistoryItem;
	}

	public String getGetCommand() {
		return fGetCommand;
	}

	public UVMRuntimeSettings setGetCommand(String pGetCommand) {
		this.fGetCommand = pGetCommand;
		return this;
	}

	public IProject getProject() {
		return fProject;
	}

	public UVMRuntimeSettings setProject(IProject project) {
		this.fProject = project;
		return this;
	}

	public String getVerbosity() {
		return fVerbosity;
	}

	public UVMRuntimeSettings setVerbosity(String verbosity) {
		this.fVerbosity = verbosity;
		return this;
	}

	public List<String> getTypeOverrides() {
		return fTypeOverrides;
	}

	public UVMRuntimeSettings setTypeOverrides(List<String> typeOverrides) {
		this.fTypeOverrides = typeOverrides;
		return this;
	}

	public List<String> getInstOverrides() {
		return fInstOverrides;
	}

	public UVMRuntimeSettings setInstOverrides(List<String> instOverrides) {
		this.fInstOverrides = instOverrides;
		return this;
	}

	public List<String> getConfigSettings() {
		return fConfigSettings;
	}

	public UVMRuntimeSettings setConfigSettings(List<String> configSettings) {
		this.fConfigSettings = configSettings;
		return this;
	}

	public List<String> getPlusArgs() {
		return fPlusArgs;
	}

	public UVMRuntimeSettings setPlusArgs(List<String> plusArgs) {
		this.fPlusArgs = plusArgs;
		return this;
	}

	public List<String> getDefines() {
		return fDefines;
	}

	public UVMRuntimeSettings setDefines(List<String> defines) {
		this.fDefines = defines;
		return this;
	}

	public String getAddArguments() {
		return fAddArguments;
	}

	/**
	 * Writes the field read by getAddArguments; the setter and the getter use different names, so
	 * search for both when renaming.
	 */
	public UVMRuntimeSettings setAdditionalArguments(String addArguments) {
		this.fAddArguments = addArguments;
		return this;
	}

	public String getSeed() {
		return fSeed;
	}

	public UVMRuntimeSettings setSeed(String seed) {
		this.fSeed = seed;
		return this;
	}

	public String getTimestamp() {
		return fTimestamp;
	}

	public boolean isUseBuiltinDpic() {
		return fUseBuiltinDpic;
	}

	/**
	 * Writes the field read by isUseBuiltinDpic; the two names are spelled differently.
	 */
	public UVMRuntimeSettings setUseBuiltInDPIC(boolean useBuiltinDpic) {
		this.fUseBuiltinDpic = useBuiltinDpic;
		return this;
	}

	public boolean isPerformElaboration() {
		return fPerformElaboration;
	}

}
