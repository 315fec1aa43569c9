/*
 * Stores, for each annotation slot, its description and the values found for it per check, per
 * check hit and per file line. Each slot has its own string pool, so stored values are lists of
 * small indices into that pool rather than the strings. Lookups return one list per slot; a slot
 * with nothing recorded is null, and a lookup with no data at all gets NO_INDICES, where each slot
 * holds [-1]. getHitIndices combines the file-line and hit data for a hit.
 */
package ro.evvono.vlogdt.linter.annotations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

public class AnnotationResults {

	/**
	 * Equality uses only text and type; locations and field are ignored.
	 */
	public static class AnnotationInfo {

		private final String text;
		private final Set<Integer> locations;
		private final int type;
		private final AnnotationField field;

		public AnnotationInfo(String text, Set<Integer> locations, int type, AnnotationField field) {
			this.text = text;
			this.locations = locations;
			this.type = type;
			this.field = field;
		}

		public String getText() {
			return text;
		}

		public Set<Integer> getLocations() {
			return locations;
		}

		public int getType() {
			return type;
		}

		public AnnotationField getField() {
			return field;
		}

		@Override
		public int hashCode() {
			return Objects.hash(text, type);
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
			AnnotationInfo other = (AnnotationInfo) obj;
			return Objects.equals(text, other.text) && type == other.type;
		}

	}

	/**
	 * Maps each distinct string to its first position in values, so repeated values share one
	 * index.
	 */
	public static class AnnotationStrings {
		private Map<String, Integer> indexByValue = new HashMap<>();
		private ArrayList<String> values = new ArrayList<>();

		public int intern(String value) {
			Integer idx = indexByValue.get(value);
			if (idx == null) {
				// New strings get the next index: interning "a", "b", "a" returns 0, 1, 0.
				idx = values.size();
				values.add(value);
				indexByValue.put(value, idx);
			}
			return idx;
		}

		public List<String> getValues() {
			return values;
		}
	}

	private final AnnotationInfo[] infos;
	private final AnnotationStrings[] strings;

	/**
	 * The outer list of each value has one entry per annotation slot, and each entry is a list of
	 * string indices into strings[slot].
	 */
	private final Map<FileLine, List<List<Integer>>> fileLineIndices;
	/**
	 * Checks and hits are looked up by object identity, so two equal but distinct objects keep
	 * separate entries.
	 */
	private final Map<OVMComplianceCheck, List<List<Integer>>> checkIndices;
	private final Map<OVMComplianceCheckHit, List<List<Integer>>> hitIndices;

	private final List<List<Integer>> NO_INDICES;

	private static class FileLine {
		private String path;
		private int line;

		public FileLine(String path, int line) {
			this.path = path;
			this.line = line;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((path == null) ? 0 : path.hashCode());
			return prime * result + line;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;

			FileLine other = (FileLine) obj;
			if (line != other.line)
				return false;

			if (path == null) {
				if (other.path != null) {
					return false;
				}
			} else if (!path.equals(other.path))
				return false;

			return true;
		}

	}

	public AnnotationResults(int size) {
		infos = new AnnotationInfo[size];
		strings = new AnnotationStrings[size];

		// Every slot of this default holds [-1], which marks "no value" for callers; the same list
		// is returned for any lookup that has no data.
		NO_INDICES = new ArrayList<>(Collections.nCopies(size, Arrays.asList(-1)));

		for (int i = 0; i < strings.length; i++)
			strings[i] = new AnnotationStrings();

		fileLineIndices = new HashMap<>();
		checkIndices = new IdentityHashMap<>();
		hitIndices = new IdentityHashMap<>();
	}

	public void setInfo(int idx, String text, Set<AnnotationLocation> locations, int type,
			AnnotationField field) {
		// Locations are kept as enum ordinals, not as the enum values.
		infos[idx] = new AnnotationInfo(text, locations.stream().map(o->o.ordinal()).collect(Collectors.toSet()), type, field);
	}

	public AnnotationInfo[] getInfos() {
		return infos;
	}

	/**
	 * Intern the strings of a line annotation
	 * 
	 * @param path
	 * @param line
	 * @param value
	 */
	public synchronized void addBlame(String path, int line, String[] value) {
		FileLine key = new FileLine(path, line);

		// An existing entry for the same file and line is reused, so a later call only overwrites
		// the slots it fills and keeps earlier ones.
		List<List<Integer>> indices = fileLineIndices.containsKey(key) ? fileLineIndices.get(key) : new ArrayList<>(Collections.nCopies(value.length, null)); 
		for (int i = 0; i < value.length; i++) {
			if (value[i] == null) {
				continue;
			}
			// A line value has one string, so each slot gets a one-element list: for value ["12",
			// null], slot 0 becomes [index of "12"] and slot 1 stays as it was.
			indices.set(i, Arrays.asList(strings[i].intern(value[i])));
		}
		fileLineIndices.put(key, indices);
	}

	/**
	 * Intern the strings of an annotation for a Hit
	 * 
	 * @param hit
	 * @param value
	 */
	public void addHitStrings(OVMComplianceCheckHit hit, List<List<String>> value) {
		// Like addBlame, but each slot can hold several strings and the entry is keyed by the hit
		// object.
		List<List<Integer>> indices = hitIndices.containsKey(hit) ? hitIndices.get(hit) : new ArrayList<>(Collections.nCopies(value.size(), null)); 

		// Collect indices into the strings array by value
		for (int i = 0; i < value.size(); i++) {
			if (value.get(i) == null) {
				continue;
			}
			final int idx = i;
			indices.set(idx, value.get(idx).stream().map(v -> strings[idx].intern(v)).collect(Collectors.toList()));
		}
		hitIndices.put(hit, indices);

	}

	/**
	 * Intern the strings of an annotation for a Check
	 * 
	 * @param check
	 * @param value
	 */
	public void addCheckStrings(OVMComplianceCheck check, List<List<String>> value) {
		List<List<Integer>> indices = checkIndices.containsKey(check) ? checkIndices.get(check) : new ArrayList<>(Collections.nCopies(value.size(), null));

		// Collect indices into the strings array by value
		for (int i = 0; i < value.size(); i++) {
			if (value.get(i) == null) {
				continue;
			}
			final int idx = i;
			indices.set(idx, value.get(idx).stream().map(v -> strings[idx].intern(v)).collect(Collectors.toList()));
		}
		checkIndices.put(check, indices);
	}

	public List<List<Integer>> getCheckIndices(OVMComplianceCheck check) {
		List<List<Integer>> indices = checkIndices.get(check);
		// NO_INDICES for checks with no stored strings.
		return indices == null ? NO_INDICES : indices;
	}


	public List<List<Integer>> getHitIndices(OVMComplianceCheckHit hit) {
		// The hit must have a path; it is read without a null check.
		String path = hit.getPath().path;
		int line = hit.getLine();
				
		List<List<Integer>> fileLines = fileLineIndices.get(new FileLine(path, line));
		List<List<Integer>> hits = hitIndices.get(hit);
		
		// Values from the file line come first; the hit's own values only fill the slots the line
		// left empty.
		if(fileLines == null && hits == null){
			return NO_INDICES;
		}else if(fileLines != null && hits == null){
			return fileLines;
		}else if(fileLines == null && hits != null){
			return hits;
		}else {
			return mergeIndices(fileLines, hits);
		}
	}
	
	private List<List<Integer>> mergeIndices(List<List<Integer>> la, List<List<Integer>> lb){
		if(la.size() != lb.size()){
			// Lists for the same table always have one entry per slot, so a size mismatch returns
			// the "no value" default.
			return NO_INDICES;
		}
		// Works on a copy, so the stored file-line list is not changed by the merge.
		List<List<Integer>> result = new ArrayList<>(la);
		for(int i=0; i<result.size(); i++){
			if(result.get(i) == null){
				result.set(i, lb.get(i));
			}
		}
		return result;
	}

	public AnnotationStrings[] getStrings() {
		return strings;
	}

}
