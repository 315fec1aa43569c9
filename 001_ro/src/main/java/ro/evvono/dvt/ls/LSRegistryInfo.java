/*
 * Describes one language server entry in a registry, exposed in two forms: toJson uses the shared
 * Gson from JSONConverter, so the JSON keys are the @SerializedName values, and writeRegistryFile
 * stores the same twelve values as a properties file named by the id inside the LSLogUtil registry
 * directory. All fields are final, so an entry never changes after it is built. ensureRegistered
 * and writeRegistryFile write the file at most once.
 */
package ro.evvono.dvt.ls;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.Objects;
import java.util.Properties;

public class LSRegistryInfo {

	@SerializedName("id")
	private final String id;

	@SerializedName("name")
	private final String name;

	@SerializedName("pid")
	private final Integer pid;

	@SerializedName("host")
	private final String host;

	@SerializedName("sport")
	private final Integer sport;

	@SerializedName("cport")
	private final Integer cport;

	@SerializedName("path")
	private final String path;

	@SerializedName("build")
	private final String build;

	@SerializedName("local")
	private final Boolean local;

	@SerializedName("version")
	private final String version;

	@SerializedName("standalone")
	private final Boolean standalone;

	@SerializedName("langs")
	private final String langs;

	public LSRegistryInfo(String id, String name, Integer pid, String host, Integer sport, Integer cport, String path,
			String build, Boolean local, String version, Boolean standalone, String langs) {
		this.id = id;
		this.name = name;
		this.pid = pid;
		this.host = host;
		this.sport = sport;
		this.cport = cport;
		this.build = build;
		this.version = version;
		this.local = local;
		// new File(path) throws NullPointerException on a null path, so path is required; getPath
		// returns the normalized form, e.g. "a//b/" becomes "a/b" on Unix.
		this.path = new File(path).getPath();
		this.standalone = standalone;
		this.langs = langs;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	public String getPath() {
		return path;
	}

	public String getBuild() {
		return build;
	}

	public String getVersion() {
		return version;
	}

	public String toJson() {
		return JSONConverter.INSTANCE.getGson().toJson(this);
	}

	private String toPropertiesString() throws IOException {
		final StringWriter writer = new StringWriter();
		final Properties properties = new Properties();

		// Objects.toString turns a null field into the text "null", which keeps every key present;
		// Properties is a Hashtable and would throw on a null value.
		properties.setProperty("id",           Objects.toString(id));
		properties.setProperty("name",         Objects.toString(name));
		properties.setProperty("pid",          Objects.toString(pid));
		properties.setProperty("host",         Objects.toString(host));
		properties.setProperty("sport",        Objects.toString(sport));
		properties.setProperty("cport",        Objects.toString(cport));
		properties.setProperty("path",         Objects.toString(path));
		properties.setProperty("build",        Objects.toString(build));
		properties.setProperty("local",        Objects.toString(local));
		properties.setProperty("version",      Objects.toString(version));
		properties.setProperty("standalone",   Objects.toString(standalone));
		properties.setProperty("langs",        Objects.toString(langs));

		// A null comment still leaves a date comment line at the top; keys are not written in any
		// fixed order.
		properties.store(writer, null);
		return writer.toString();
	}

	public void writeRegistryFile() throws IOException {
		LSLogUtil.INSTANCE.createRegistryDir();

		final File registryFile = new File(LSLogUtil.INSTANCE.getRegistryDir(), id);
		// if the file already exists, it is not overwritten
		if (!registryFile.createNewFile()) {
			return;
		}

		// The exit hook is only registered for a file this process just created, so an entry
		// written by another process is never scheduled for deletion here.
		registryFile.deleteOnExit();
		Files.write(registryFile.toPath(), toPropertiesString().getBytes());
	}

	public void ensureRegistered() throws IOException {
		// The existence check only saves a call; writeRegistryFile still relies on createNewFile,
		// so a file that appears in between is not overwritten.
		if (!new File(LSLogUtil.INSTANCE.getRegistryDir(), id).exists()) {
			// register only if the file doesn't exist
			writeRegistryFile();
		}
	}
}
