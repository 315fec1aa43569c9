/*
 * Holds one attribute value of a log entry with its link flag, its type name and its character
 * offset in the entry's message, under the JSON names the Gson annotations give.
 */
package ro.evvono.dvt.logviewer.query;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import ro.evvono.dvt.logviewer.indexing.LogViewerAttributeType;

public class LogViewerAttributeWrapper {
	@SerializedName("attributeValue")
	private final String value;
	
	@SerializedName("isHyperlink")
	private final boolean hyperlink;
	
	/**
	 * Stays -1 until the value is found in the message.
	 */
	@SerializedName("offset")
	private int offset = -1;
	
	@SerializedName("attributeType")
	private String typeName;
	
	
	public LogViewerAttributeWrapper(final String value, final boolean isHyperlink, final LogViewerAttributeType type) {
		this.value = value;
		this.hyperlink = isHyperlink;
		// A null type is stored as an empty name.
		this.typeName = type != null ? type.toString() : ""; 
	}

	public String getValue() {
		return value;
	}
	
	public void setOffset(final int offset) {
		this.offset = offset;
	}
	
	@Override
	public int hashCode() {
		// The offset is part of hash and equality, so setting it changes both.
		return Objects.hash(value, hyperlink, offset, typeName);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		LogViewerAttributeWrapper other = (LogViewerAttributeWrapper) obj;
		if (Objects.equals(value, other.value) && hyperlink == other.hyperlink && offset == other.offset && Objects.equals(typeName, other.typeName)) {
			return true;
		}
		
		return false;
	}
}
