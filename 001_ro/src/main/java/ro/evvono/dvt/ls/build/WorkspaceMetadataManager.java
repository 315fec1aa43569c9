package ro.evvono.dvt.ls.build;

public enum WorkspaceMetadataManager {
	INSTANCE;

}
