/*
 * Carries a preference file, a title, an output format and an lsp4j Location, serialized by Gson
 * under the keys in the annotations. The output format is kept as raw text and is only turned into
 * SpecadorModel.OutputFormat when it is read. toString renders the object as JSON through lsp4j's
 * MessageJsonHandler.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler;

import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Data structure containing the parameters that will be passed to specador
 * while generating
 */
public class SpecadorConfiguration {

	@SerializedName("preferenceFile")
	private String preferenceFile;

	@SerializedName("title")
	private String title;
	
	@SerializedName("outputFormat")
	private String outputFormat;

	@SerializedName("location")
	private Location location;

	public SpecadorConfiguration(String preferenceFile, String title, String outputFormat, Location location) {
		this.preferenceFile = preferenceFile;
		this.title = title;
		this.outputFormat = outputFormat;
		this.location = location;
	}
	public String getPreferenceFile() {
		return preferenceFile;
	}

	public void setPreferenceFile(String preferenceFile) {
		this.preferenceFile = preferenceFile;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
	
	/**
	 * Returns the parsed {@link SpecadorModel.OutputFormat}.
	 */
	public SpecadorModel.OutputFormat getOutputFormat() {
		// Parses on every call rather than once, so a value stored through setOutputFormat shows
		// up on the next read; what an unknown or null string yields is up to OutputFormat.parse.
		return SpecadorModel.OutputFormat.parse(outputFormat);
	}

	public void setOutputFormat(String outputFormat) {
		this.outputFormat = outputFormat;
	}

	@Override
	public int hashCode() {
		return Objects.hash(preferenceFile, title, outputFormat);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SpecadorConfiguration other = (SpecadorConfiguration) obj;
		// Equality rests on preferenceFile alone, with two nulls counting as equal; title,
		// outputFormat and location are not compared.
		if (preferenceFile == null) {
			if (other.preferenceFile != null)
				return false;
		} else if (!preferenceFile.equals(other.preferenceFile))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return MessageJsonHandler.toString(this);
	}
}
