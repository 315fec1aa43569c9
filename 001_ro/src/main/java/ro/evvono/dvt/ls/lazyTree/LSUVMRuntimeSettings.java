/*
 * Hierarchy runtime settings built from an existing UVMRuntimeSettings: the constructor takes over
 * its name, verbosity, type and instance overrides, project, config settings, plus args and
 * defines, and attaches the given history item. It adds four read-only values: instance path, type
 * name, scope name and a full-path flag.
 */
package ro.evvono.dvt.ls.lazyTree;

import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.UVMRuntimeSettings;

public class LSUVMRuntimeSettings extends UVMRuntimeSettings {

	private String instancePath;
	private String typeName;
	private String scopeName;
	private boolean showFullPath;

	/**
	 * originalRuntime must not be null, since its project is read before anything else. The chain
	 * works because each setter returns the settings object.
	 */
	public LSUVMRuntimeSettings(String instancePath, String typeName, String scopeName, boolean showFullPath, HistoryItem historyItem, UVMRuntimeSettings originalRuntime) {
		super(originalRuntime.getProject());
		setName(originalRuntime.getName())
				.setVerbosity(originalRuntime.getVerbosity())
				.setTypeOverrides(originalRuntime.getTypeOverrides())
				.setInstOverrides(originalRuntime.getInstOverrides())
				.setProject(originalRuntime.getProject())
				.setConfigSettings(originalRuntime.getConfigSettings())
				.setPlusArgs(originalRuntime.getPlusArgs())
				.setDefines(originalRuntime.getDefines())
				.setHistoryItem(historyItem);
		this.instancePath = instancePath;
		this.typeName = typeName;
		this.scopeName = scopeName;
		this.showFullPath = showFullPath;
	}

	public String getScopeName() {
		return scopeName;
	}

	public String getInstancePath() {
		return instancePath;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isShowFullPath() {
		return showFullPath;
	}
}
