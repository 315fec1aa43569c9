package ro.evvono.dvt.altera.autoconfig;

/**
 * Kinds of Quartus files the auto-config reads: IP files (.qip) and settings files (.qsf).
 */
public enum AlteraFileType {
	/**
	 * One constant for each file extension that is read: .qip and .qsf.
	 */
	QIP_FILE,
	QSF_FILE;
}
