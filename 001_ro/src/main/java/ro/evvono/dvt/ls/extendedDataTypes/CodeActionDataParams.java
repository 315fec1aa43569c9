/*
 * Bundles the kind, text, enabled flag and extra data of a code action proposal, with Gson
 * serialization delegated to the adapter class named in @JsonAdapter rather than to field
 * annotations. Equality and hashing use only text, enabled and kind, so two instances that differ
 * only in additionalData count as equal and hash alike.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.JsonAdapter;

import java.util.Objects;

import ro.evvono.dvt.ls.customAdapters.CodeActionDataParamsAdapter;
import ro.evvono.dvt.ls.extendedDataTypes.codeActions.AdditionalDataParams;

/**
 * Data attached to a code action
 */
@SuppressWarnings("unused")
@JsonAdapter(CodeActionDataParamsAdapter.class)
public class CodeActionDataParams {

	/** The kind of the code action proposal */
	CodeActionProposalKind kind;
	
	String text;
	
	/**
	 * Boxed so it can hold null; the constructor always stores a non-null value, but setEnabled
	 * may pass null.
	 */
	Boolean enabled;
	
	/** Refactor code action params */
	AdditionalDataParams additionalData;
	
	/** Constructor */
	public CodeActionDataParams(CodeActionProposalKind kind, String text, AdditionalDataParams data, boolean enabled) {
		this.kind = kind;
		this.text = text;
		this.additionalData = data;
		this.enabled = enabled;
	}
	
	public CodeActionProposalKind getKind() {
		return kind;
	}
	
	public void setKind(CodeActionProposalKind kind) {
		this.kind = kind;
	}

	public String getText() {
		return text;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public AdditionalDataParams getAdditionalData() {
		return additionalData;
	}
	
	public void setAdditionalData(AdditionalDataParams additionalData) {
		this.additionalData = additionalData;
	}
	
	public Boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}
	
	@Override
	public int hashCode() {
		// Hashes the same three fields that equals compares, so equal objects always get equal
		// hash codes.
		return Objects.hash(this.text, this.enabled, this.kind);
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
		CodeActionDataParams other = (CodeActionDataParams) obj;
		// Objects.equals lets two null texts or two null enabled values match, while kind is
		// compared by reference.
		if (Objects.equals(this.text, other.text) && Objects.equals(this.enabled, other.enabled) && this.kind == other.kind) {
			return true;
		}
		return false;
	}
	

}
