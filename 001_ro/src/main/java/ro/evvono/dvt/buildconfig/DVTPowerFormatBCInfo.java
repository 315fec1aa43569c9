package ro.evvono.dvt.buildconfig;

import java.io.Serializable;

/**
 * The power format file an invocation names in the build configuration, with its format. An
 * invocation holds at most one; a second one is reported by the parser and ignored.
 */
public class DVTPowerFormatBCInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String powerFormatFilePath;
	private final DVTPowerFormatKind kind;

	public DVTPowerFormatBCInfo(String powerFormatFilePath, DVTPowerFormatKind kind) {
		this.powerFormatFilePath = powerFormatFilePath;
		this.kind = kind;
	}

	public String getPowerFormatFilePath() {
		return powerFormatFilePath;
	}

	public DVTPowerFormatKind getKind() {
		return kind;
	}

	public boolean isUPF() {
		// Both isUPF and isCPF answer false when kind is null.
		return kind == DVTPowerFormatKind.UPF;
	}

	public boolean isCPF() {
		return kind == DVTPowerFormatKind.CPF;
	}

	@Override
	public String toString() {
		// For example, a UPF file top.upf prints as "UPF:top.upf".
		return kind + ":" + powerFormatFilePath; //$NON-NLS-1$
	}
}
