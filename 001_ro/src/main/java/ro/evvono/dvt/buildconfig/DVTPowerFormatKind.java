package ro.evvono.dvt.buildconfig;

/**
 * The power intent format named by the build configuration: +dvt_upf (UPF) or +dvt_cpf (CPF).
 */
public enum DVTPowerFormatKind {
	/**
	 * These names are what DVTPowerFormatBCInfo.toString prints before the path.
	 */
	UPF, CPF;
}
