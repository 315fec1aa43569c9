package ro.evvono.dvt.ui.waveviewer;

public class DVTVCDHierarchicalVar extends DVTVCDHierarchicalElement {
	
	private String value;
	private WSignalElementPath signal;
	private String type;

	/**
	 * Holds the value string as given, with no parsing.
	 */
	public DVTVCDHierarchicalVar(String name, String path, String value) {
		super(name, path);
		this.value = value;
	}

	/**
	 * A scope variable for a dumped signal: its path is the signal's dotted path and its value the
	 * signal's bit range. The placeholder rows of the instance signals view (no signals, no
	 * matches) have no signal and no path.
	 */
	public DVTVCDHierarchicalVar(String name, WSignalElementPath signal, String type, String bitRange) {
		this(name, signal == null ? null : signal.toString(), bitRange);
		this.signal = signal;
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public WSignalElementPath getSignal() {
		return signal;
	}

	public String getType() {
		return type;
	}
}
