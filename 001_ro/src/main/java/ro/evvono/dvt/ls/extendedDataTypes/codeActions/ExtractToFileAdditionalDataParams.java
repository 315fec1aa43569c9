/*
 * Describes where an extract-to-file code action should write its output: a directory, a base file
 * name and an extension, plus a kind kept by AdditionalDataParams. getFilePath joins these into
 * one absolute path. equals and hashCode compare only the three path fields, and toString renders
 * the object as JSON.
 */
package ro.evvono.dvt.ls.extendedDataTypes.codeActions;

import com.google.gson.annotations.SerializedName;

import java.io.File;

import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

public class ExtractToFileAdditionalDataParams extends AdditionalDataParams {

	@SerializedName("directory")
	private String directory;
	@SerializedName("fileNameWithoutExtension")
	private String fileNameWithoutExtension;
	@SerializedName("extension")
	private String extension;

	public ExtractToFileAdditionalDataParams(String kind, String directory, String fileNameWithoutExtension,
			String extension) {
		// The kind string is stored by the superclass.
		super(kind);
		this.directory = directory;
		this.fileNameWithoutExtension = fileNameWithoutExtension;
		this.extension = extension;
	}

	public String getDirectory() {
		return directory;
	}

	public String getFileNameWithoutExtension() {
		return fileNameWithoutExtension;
	}

	public String getExtension() {
		return extension;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Only directory, base name and extension count here, matching equals. The superclass kind
		// does not affect the hash.
		int result = 1;
		result = prime * result + ((directory == null) ? 0 : directory.hashCode());
		result = prime * result + ((fileNameWithoutExtension == null) ? 0 : fileNameWithoutExtension.hashCode());
		result = prime * result + ((extension == null) ? 0 : extension.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExtractToFileAdditionalDataParams other = (ExtractToFileAdditionalDataParams) obj;
		if (directory == null) {
			if (other.directory != null)
				return false;
		} else if (!directory.equals(other.directory))
			return false;
		if (fileNameWithoutExtension == null) {
			if (other.fileNameWithoutExtension != null)
				return false;
		} else if (!fileNameWithoutExtension.equals(other.fileNameWithoutExtension))
			return false;
		if (extension == null) {
			if (other.extension != null)
				return false;
		} else if (!extension.equals(other.extension))
			return false;
		return true;
	}

	@Override
	public String toString() {
		// Uses the lsp4j JSON handler, so the output shows the serialized keys.
		return MessageJsonHandler.toString(this);
	}

	public String getFilePath() {
		// Name and extension are joined with no separator, so the extension must include its dot.
		// For example, "src", "a" and ".v" give "a.v" inside src, resolved against the working
		// directory.
		return new File(directory, fileNameWithoutExtension + extension).getAbsolutePath();
	}
}
