package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Settings holder whose setters all return this, so calls can be chained. Nothing is validated;
 * every field except the name starts as null or false until set.
 */
public class UVMRuntimeSettings {

	private String fName;
	private String fComponentLabel;
	private String fUvm_component_subtype;
	private boolean fVerbose;
	private String fWorkingDir;
	private boolean fEnableTrace;
	private HistoryItem fHistoryItem;
	private String fGetCommand;

	/**
	 * The given type becomes the name; setName later overwrites the same field.
	 */
	public UVMRuntimeSettings(String uvm_component_type) {
		this.fName = uvm_component_type;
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

}
