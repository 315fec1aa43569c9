/*
 * A mutable record for one token of parsed text: its start offset and length, a name offset,
 * whether it carries a parameter, its raw text and a parameter name. toString prints only the name
 * offset, raw text and parameter name, under the label CallTokenInformation.
 */
package ro.evvono.vlogdt.ui.refactor.changesignature;

class VlogRefactorChangeMethodSignatureTokenInformation {
	private int startOffset;
	private int length;
	private int nameOffset;
	private boolean hasParameter;
	private String rawValue;
	private String paramName;

	public VlogRefactorChangeMethodSignatureTokenInformation(String rawValue) {
		super();
		this.rawValue = rawValue;
	}

	public VlogRefactorChangeMethodSignatureTokenInformation() {
		// The no-argument form starts the raw text as empty rather than null, while paramName
		// stays null until set.
		this.rawValue = "";
	}

	public int getStartOffset() {
		return startOffset;
	}

	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean hasParameter() {
		return hasParameter;
	}

	public void setHasParameter(boolean hasParameter) {
		this.hasParameter = hasParameter;
	}

	public int getNameOffset() {
		return nameOffset;
	}

	public void setNameOffset(int nameOffset) {
		this.nameOffset = nameOffset;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getRawValue() {
		return rawValue;
	}

	public void setRawValue(String rawValue) {
		this.rawValue = rawValue;
	}

	@Override
	public String toString() {
		return "CallTokenInformation [" + "\n" + "nameOffset=" + nameOffset + ", " + "\n" + "rawValue=" + rawValue + ", "
				+ "\n" + "paramName=" + paramName + "\n" + "]";
	}
}
