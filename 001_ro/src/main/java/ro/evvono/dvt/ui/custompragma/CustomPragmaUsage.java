package ro.evvono.dvt.ui.custompragma;

import java.io.Serializable;

/**
 * A usage of a {@link CustomPragma}: either the start or the end of a pragma
 * block.
 */
public class CustomPragmaUsage implements Serializable {
	/**
	 * Fields are serialized, so changing them affects stored or transferred instances.
	 */
	private static final long serialVersionUID = 1L;
	
	/** The kind of the custom pragma - start or end. */
	private Kind kind;
	
	/** The line in which this pragma start or stop.*/
	private int line;
	
	/**
	 * Flag that is set to <code>true</code> if there was a corresponding 
	 * 'end' custom pragma for a 'start' custom pragma.
	 */
	private boolean valid;
	
	/** Flag that is <code>true</code> if the usage is inside an encrypted block. */
	private boolean isInsideEncrypted;
	
	/**
	 * The corresponding preference corresponding to this pragma. 
	 * This preference defines the behavior of this custom pragma use.
	 * */
	private CustomPragma pragma;
	
	/** 
	 * When searching for {@link CustomPragma}s, each custom pragma can be used
	 * as a start or as an end of a block. 
	 */
	public enum Kind {
		START, END
	}

	/**
	 * Constructor.
	 * Creates an instance of this class .
	 * @param kind  The kind of the custom pragma - start or end.
	 * @param line The line in which this pragma start or stop.
	 * @param pragma The corresponding preference corresponding to this pragma.
	 * @param isInsideEncrypted  Flag that is <code>true</code> if the usage is 
	 * inside an encrypted block.
	 */
	public CustomPragmaUsage(Kind kind, int line, CustomPragma pragma, boolean isInsideEncrypted) {
		this.kind = kind;
		this.line = line;
		this.pragma = pragma;
		this.valid = false;
		this.isInsideEncrypted = isInsideEncrypted;
	}

	/**
	 * @return  the kind of the custom pragma - start or end.
	 */
	public Kind getKind() {
		return kind;
	}

	/**
	 * @return the line in which this pragma start or stop.
	 */
	public int getLine() {
		return line;
	}

	/**
	 * @return the name of the corresponding pragma, or an empty string if
	 * there is none.
	 */
	public String getPragmaName() {
		if (pragma == null) {
			return "";
		}
		return pragma.getName();
	}
	
	/**
	 * Get the {@link CustomPragma} for this pragma.
	 * @return the pragma
	 */
	public CustomPragma getPragma() {
		return pragma;
	}

	/**
	 * Sets the 'valid' flag to <code>true</code>.
	 */
	public void setValid() {
		valid = true;
	}
	
	/** @return <code>true</code> if this usage was marked as valid. */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * @return <code>true</code> if this pragma is inside an encrypted block.
	 */
	public boolean isInsideEncrypted() {
		return isInsideEncrypted;
	}
}
