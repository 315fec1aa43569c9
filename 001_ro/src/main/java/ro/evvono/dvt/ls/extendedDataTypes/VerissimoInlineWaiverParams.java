/*
 * Holds the data of an inline waiver: a name, a description, a comment type and a status, a start
 * and an end text document position, plus a check name, details and a macro path. The fields are
 * public and carry Gson key annotations, so they can be set directly as well as read through the
 * getters.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

public class VerissimoInlineWaiverParams {

	@SerializedName("name")
	public String name;
	@SerializedName("description")
	public String description;
	@SerializedName("commentType")
	public String commentType;
	@SerializedName("status")
	public String status;
	@SerializedName("textDocumentPositionStart")
	public TextDocumentPositionParams textDocumentPositionStart;
	@SerializedName("textDocumentPositionEnd")
	public TextDocumentPositionParams textDocumentPositionEnd;
	@SerializedName("checkName")
	public String checkName;
	@SerializedName("details")
	public String details;
	@SerializedName("macroPath")
	public String macroPath;

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getCommentType() {
		return commentType;
	}

	public String getStatus() {
		return status;
	}

	public TextDocumentPositionParams getTextDocumentPositionStart() {
		return textDocumentPositionStart;
	}

	public TextDocumentPositionParams getTextDocumentPositionEnd() {
		return textDocumentPositionEnd;
	}

	public String getCheckName() {
		return checkName;
	}

	public String getDetails() {
		return details;
	}

	public String getMacroPath() {
		return macroPath;
	}

	@Override
	public int hashCode() {
		// Hashes all nine fields, matching equals; since the fields are public, any change made
		// while an instance sits in a hash-based collection alters its hash and can make it
		// unfindable.
		return Objects.hash(name, description, commentType, status, checkName, details, textDocumentPositionStart,
				textDocumentPositionEnd, macroPath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VerissimoInlineWaiverParams other = (VerissimoInlineWaiverParams) obj;
		// Every field must match under Objects.equals, where null equals null; two waivers that
		// differ only in their end position, for example, are unequal.
		if (Objects.equals(name, other.name) &&
				Objects.equals(description, other.description) &&
				Objects.equals(commentType, other.commentType) &&
				Objects.equals(status, other.status) &&
				Objects.equals(checkName, other.checkName) &&
				Objects.equals(details, other.details) &&
				Objects.equals(textDocumentPositionStart, other.textDocumentPositionStart) &&
				Objects.equals(textDocumentPositionEnd, other.textDocumentPositionEnd) &&
				Objects.equals(macroPath, other.macroPath)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// The text lists seven fields; the start and end positions are not printed.
		StringBuilder builder = new StringBuilder();
		builder.append("VerissimoInlineWaiverParams [name=");
		builder.append(name);
		builder.append(", description=");
		builder.append(description);
		builder.append(", commentType=");
		builder.append(commentType);
		builder.append(", status=");
		builder.append(status);
		builder.append(", checkName=");
		builder.append(checkName);
		builder.append(", details=");
		builder.append(details);
		builder.append(", macroPath=");
		builder.append(macroPath);
		builder.append("]");
		return builder.toString();
	}

}
