package ro.evvono.dvt.ui.custompragma;

import java.io.Serializable;

public class CustomPragmaUsage implements Serializable {

	private static final long serialVersionUID = 1L;	

	public enum Kind {
		START,
		END
	};

	private CustomPragmaUsage.Kind kind;

	private int line;

	private CustomPragma pragma;

	private boolean valid;

	private boolean isInsideEncrypted;

	public CustomPragmaUsage(CustomPragmaUsage.Kind kind, int line, CustomPragma pragma, boolean isInsideEncrypted) {
		this.kind = kind;
		this.line = line;
		this.pragma = pragma;
		this.valid = false;
		this.isInsideEncrypted = isInsideEncrypted;
	}

	public CustomPragmaUsage.Kind getKind() {
		return kind;
	}

	public int getLine() {
		return this.line;
	}

	public String getPragmaName() {
		if (this.pragma == null) {
			return "";
		}
		return pragma.getName();
	}

	public CustomPragma getPragma() {
		return pragma;
	}

	public void setValid() {
		this.valid = true;
	}

	public boolean isValid() {
		return this.valid;
	}

	public boolean isInsideEncrypted() {
		return this.isInsideEncrypted;
	}

}
