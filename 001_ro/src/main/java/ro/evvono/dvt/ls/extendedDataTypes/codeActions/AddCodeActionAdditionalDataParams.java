/*
 * Carries the extra data for an "add" code action: an issue id kept by AdditionalDataParams plus
 * six string fields that Gson fills from JSON keys of the same names. Each field has a getter and
 * setter, and equals and hashCode compare all six together with the superclass state.
 */
package ro.evvono.dvt.ls.extendedDataTypes.codeActions;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AddCodeActionAdditionalDataParams extends AdditionalDataParams {

	@SerializedName("type")
	private String type;
	@SerializedName("direction")
	private String direction;
	@SerializedName("width")
	private String width;
	@SerializedName("languageKind")
	private String languageKind;
	@SerializedName("value")
	private String value;
	@SerializedName("elementName")
	private String elementName;

	/**
	 * The issue id goes to the superclass; dir and language are stored as direction and
	 * languageKind.
	 */
	public AddCodeActionAdditionalDataParams(String issueID, String type, String dir, String width, String language,
			String value, String elementName) {
		super(issueID);
		this.type = type;
		this.direction = dir;
		this.width = width;
		this.languageKind = language;
		this.value = value;
		this.elementName = elementName;
	}

	public String getType() {
		return type;
	}

	/**
	 * Every setter changes a field used by hashCode, so an instance must not be changed while it
	 * is a key in a hash-based collection.
	 */
	public void setType(String paramType) {
		this.type = paramType;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getLanguageKind() {
		return languageKind;
	}

	public void setLanguageKind(String languageKind) {
		this.languageKind = languageKind;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from the superclass hash, then adds 31 times that plus the hash of the six
		// fields, so equal objects also get equal hashes.
		int result = super.hashCode();
		result = prime * result + Objects.hash(direction, elementName, languageKind, type, value, width);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Superclass state must match first. Only then is the exact runtime class checked, so an
		// instance of a subclass never equals one of this class.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		AddCodeActionAdditionalDataParams other = (AddCodeActionAdditionalDataParams) obj;
		return Objects.equals(direction, other.direction) && Objects.equals(elementName, other.elementName)
				&& Objects.equals(languageKind, other.languageKind) && Objects.equals(type, other.type)
				&& Objects.equals(value, other.value) && Objects.equals(width, other.width);
	}
}
