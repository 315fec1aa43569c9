package ro.evvono.dvt.externaltools.ui;

/**
 * Texts of the external tools launch tabs and launch delegate (button labels with their mnemonics,
 * error messages).
 */
public class ExternalToolsMessages
{
	/**
	 * In each label, & marks the following letter as the keyboard mnemonic and is not shown.
	 */
	public static final String ExternalToolsMainTab__Browse_Workspace____3 = "&Browse Workspace...";
	public static final String ExternalToolsMainTab_Brows_e_File_System____4 = "Brows&e File System...";
	public static final String ExternalToolsMainTab_Browse_Wor_kspace____6 = "Browse Wor&kspace...";
	public static final String ExternalToolsMainTab_Browse_F_ile_System____7 = "Browse F&ile System...";
	public static final String ExternalToolsMainTab_Error_reading_configuration_10 = "Error reading configuration";
	public static final String ExternalToolsMainTab__Main_17 = "&Main";
	public static final String ExternalToolsMainTab_32 = "Varia&bles...";
	public static final String ProgramLaunchDelegate_4 = "An IProcess could not be created for the launch";

	/**
	 * This class holds constants only and is never instantiated.
	 */
	private ExternalToolsMessages()
	{
	}
}
