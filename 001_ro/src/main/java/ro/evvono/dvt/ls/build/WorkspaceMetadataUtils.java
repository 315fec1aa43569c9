package ro.evvono.dvt.ls.build;

public enum WorkspaceMetadataUtils {
	INSTANCE;

}
