/*
 * Carries the indexing state saved after a completed indexing job: the file size, the index
 * directory's modification time, a digest of the file's bytes and the entry structures in use. The
 * indexing job loads it to decide whether the stored index still matches the file and can be
 * extended instead of rebuilt.
 */
package ro.evvono.dvt.logviewer.indexing;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LogViewerIndexingMetadataWrapper {
	
	@SerializedName("size")
	private final Long size;
	
	/**
	 * Millisecond modification time of the indexing directory; any difference from the current
	 * value marks the metadata stale.
	 */
	@SerializedName("lastIndexingChangeTimestamp")
	private final Long lastIndexingChangeTimestamp;
	
	/**
	 * Base64 MD5 of the first size bytes, checked against the digest recomputed at that offset.
	 */
	@SerializedName("md5")
	private final String md5;

	@SerializedName("entryStructures")
	private final List<LogViewerEntryStructure> entryStructures;
	
	/**
	 * Absent fields stay null instead of failing, and a null size or timestamp later makes the
	 * metadata count as stale.
	 */
	public static final JsonDeserializer<LogViewerIndexingMetadataWrapper> DESERIALIZER = (json, typeOfT, context) -> {
		JsonObject obj = json.getAsJsonObject();
		
		Long size = null;
		JsonElement sizeElem = obj.get("size");
		if (sizeElem != null) {
			size = sizeElem.getAsLong();
		}
		
		Long lastModified = null;
		JsonElement lastModifiedElem = obj.get("lastIndexingChangeTimestamp");
		if (lastModifiedElem != null) {
			lastModified = lastModifiedElem.getAsLong();
		}
		
		String md5 = null;
		JsonElement md5Elem = obj.get("md5");
		if (md5Elem != null) {
			md5 = md5Elem.getAsString();
		}
		
		// Never null: when the array is missing or not an array, the list is left empty.
		List<LogViewerEntryStructure> entryStructures = new ArrayList<>();
		JsonElement entryStructuresElem = obj.get("entryStructures");
		if (entryStructuresElem != null && entryStructuresElem.isJsonArray()) {
			JsonArray entryStructuresArray = entryStructuresElem.getAsJsonArray();
			for (JsonElement elem : entryStructuresArray) {
				LogViewerEntryStructure entryStructure = context.deserialize(elem, LogViewerEntryStructure.class);
				entryStructures.add(entryStructure);
			}
		}
		
		return new LogViewerIndexingMetadataWrapper(size, lastModified, md5, entryStructures);
	};
	
	protected LogViewerIndexingMetadataWrapper(Long size, Long lastModified, String md5, List<LogViewerEntryStructure> entryStructures) {
		this.size = size;
		this.lastIndexingChangeTimestamp = lastModified;
		this.md5 = md5;
		this.entryStructures = entryStructures;
	}

	protected Long getSize() {
		return size;
	}

	protected Long getLastIndexingChangeTimestamp() {
		return lastIndexingChangeTimestamp;
	}

	protected String getMd5() {
		return md5;
	}
	
	public List<LogViewerEntryStructure> getEntryStructures() {
		return entryStructures;
	}
	
}
