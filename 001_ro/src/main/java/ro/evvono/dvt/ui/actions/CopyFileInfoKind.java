package ro.evvono.dvt.ui.actions;

/**
 * What CopyFileInfoAction copies: the full path of the file or only its name.
 */
public enum CopyFileInfoKind
{
	COPY_FULL_PATH,
	COPY_FILE_NAME
}
