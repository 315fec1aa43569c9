package ro.evvono.dvt;

/**
 * What the user gives the "connect" refactoring: the names of the two ends and of the signal or
 * wire made between them, with its type and width (the Verilog and the VHDL forms are asked
 * apart). The connect algorithms and the diagram of the connection read it; the program has no
 * wizard, so nothing here makes one.
 */
public class DVTRefactorConnectWizardInput {

	private String inName;
	private String outName;
	private String prefix;
	private String suffix;
	private String typeName;

	/**
	 * The Verilog form: the two port names and the wire made between them, with its type and
	 * width.
	 */
	private String firstPortName;
	private String secondPortName;
	private String wireName;
	private String wireType;
	private String wireWidth;

	/**
	 * The VHDL form: the parent signal, with its type and width.
	 */
	private String vhdlParentSignal;
	private String vhdlSignalType;
	private String vhdlSignalWidth;

	public String getInName() {
		return inName;
	}

	public String getOutName() {
		return outName;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getFirstPortName() {
		return firstPortName;
	}

	public String getSecondPortName() {
		return secondPortName;
	}

	public String getWireName() {
		return wireName;
	}

	public String getWireType() {
		return wireType;
	}

	public String getWireWidth() {
		return wireWidth;
	}

	public String getVhdlParentSignal() {
		return vhdlParentSignal;
	}

	public String getVhdlSignalType() {
		return vhdlSignalType;
	}

	public String getVhdlSignalWidth() {
		return vhdlSignalWidth;
	}
}
