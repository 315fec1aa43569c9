/*
 * Describes a text document position plus a check name, details text and macro path, held in
 * public fields that Gson reads and writes under the annotated keys. Equality and hashing cover
 * all four fields, so two instances match only when every field does, nulls included.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.TextDocumentPositionParams;

public class VerissimoCodeActionOnErrorParams {


	@SerializedName ("textDocumentPosition")
	public TextDocumentPositionParams textDocumentPosition;
	@SerializedName ("checkName")
	public String checkName;
	@SerializedName ("details")
	public String details;
	@SerializedName ("macroPath")
	public String macroPath;

	
	

	public TextDocumentPositionParams getTextDocumentPosition() {
		return textDocumentPosition;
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
		return Objects.hash(checkName, details, textDocumentPosition, macroPath);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		VerissimoCodeActionOnErrorParams other = (VerissimoCodeActionOnErrorParams) obj;
		// Objects.equals treats two nulls as equal, so a macroPath missing on both sides does not
		// break equality.
		if (Objects.equals(checkName, other.checkName) && Objects.equals(details, other.details)
				&& Objects.equals(textDocumentPosition, other.textDocumentPosition)
				&& Objects.equals(macroPath, other.macroPath)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// Builds a bracketed list of the four field values by hand instead of producing JSON; null
		// fields print as the word null.
		StringBuilder builder = new StringBuilder();
		builder.append("VerissimoWaiveErrorParams [textDocumentPosition=");
		builder.append(textDocumentPosition);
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
