package ro.evvono.dvt.ui.refactor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

/**
 * Processes a set of text refactoring's edits using the regionsByEdit map.
 * 
 */
public abstract class DVTTextFileChangeCommon extends TextFileChange {

	/**
	 * Per edit, regions grouped by key; offsets start relative to the edit until rebaseRegions
	 * runs.
	 */
	protected Map<TextEdit, Map<String, List<IRegion>>> regionsByEdit;

	protected DVTTextFileChangeCommon(String name, IFile file) {
		super(name, file);
		regionsByEdit = new HashMap<>();
	}

	/**
	 * Add to each region the offset of its TextEdit, so that the region is
	 * relative to the entire text
	 * 
	 * @throws MalformedTreeException
	 */
	protected void rebaseRegions() throws MalformedTreeException {

		// Not idempotent: each call adds the edit offset again, so it must run once per set of
		// regions.
		for(Entry<TextEdit, Map<String, List<IRegion>>> entry : regionsByEdit.entrySet()) {
			TextEdit edit = entry.getKey();
			Map<String, List<IRegion>> regionsMap = entry.getValue();
			Map<String, List<IRegion>> rebasedRegionMap = new LinkedHashMap<>();
			for(Entry<String, List<IRegion>> entry2 : regionsMap.entrySet()) {
				String key = entry2.getKey();
				List<IRegion> regions = entry2.getValue();
				List<IRegion> rebasedRegions = new ArrayList<>();
				for(IRegion region : regions) {
					int offset = region.getOffset();
					// Example: edit at offset 100 with region at 4 length 3 becomes offset 104
					// length 3.
					Region rebasedReg = new Region(edit.getOffset() + offset, region.getLength());
					rebasedRegions.add(rebasedReg);
				}
				if(!rebasedRegionMap.containsKey(key)) {
					rebasedRegionMap.put(key, new ArrayList<>());
				}
				rebasedRegionMap.get(key).addAll(rebasedRegions);
			}
			// Replacing the value of an existing key while iterating does not change the map's
			// structure.
			regionsByEdit.put(edit, rebasedRegionMap);
		}
	}

	/**
	 * Add the edit and the region to be touched by it
	 * 
	 * @param edit
	 * @param region
	 */
	public void addRegionEdit(TextEdit edit, IRegion region) throws MalformedTreeException {
		if(region != null) {
			Map<String, List<IRegion>> regionsMap = new LinkedHashMap<>();
			List<IRegion> regions = new ArrayList<>(1);
			regions.add(region);
			// A single untracked region is stored under the empty key.
			regionsMap.put("", regions);
			regionsByEdit.put(edit, regionsMap);
		}
		// The edit is added even when region is null, so addEdit's root requirement applies.
		addEdit(edit);
	}

	public void addTrackedEdit(TextEdit edit, Map<String, List<IRegion>> regionsMap) throws MalformedTreeException {
		regionsByEdit.put(edit, regionsMap);
		addEdit(edit);
	}

	/**
	 * Flattens every region of every edit and key; null or empty groups are skipped.
	 */
	public Collection<IRegion> getAllRegions() {
		List<IRegion> res = new ArrayList<>();
		for(Map<String, List<IRegion>> mapEntry : regionsByEdit.values()) {
			if(mapEntry != null && !mapEntry.isEmpty()) {
				for(List<IRegion> regionList : mapEntry.values()) {
					if(regionList != null && !regionList.isEmpty()) {
						res.addAll(regionList);
					}
				}
			}
		}
		return res;
	}

	public Collection<IRegion> getRegionsFor(String key) {
		List<IRegion> res = new ArrayList<>();
		for(Map<String, List<IRegion>> mapEntry : regionsByEdit.values()) {
			if(mapEntry != null && !mapEntry.isEmpty() && mapEntry.containsKey(key)) {
				List<IRegion> regionList = mapEntry.get(key);
				if(regionList != null && !regionList.isEmpty()) {
					res.addAll(regionList);
				}
			}
		}
		return res;
	}

	public void clearRegions() {
		regionsByEdit.clear();
	}
}
