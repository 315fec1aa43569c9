package ro.evvono.dvt.ui.refactor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.TextFileChange;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

import java.util.Map.Entry;
/**
 * Extension of TextFileChange with a collection of affected regions.
 */
public abstract class DVTTextFileChangeCommon extends TextFileChange {
	
	/**
	 * Collection of regions associated to each edit.
	 * Regions are grouped with strings and can be obtained via their group.
	 */
	protected Map<TextEdit, Map<String, List<IRegion>>> editRegions = new HashMap<>();

	protected DVTTextFileChangeCommon(String name, IFile file) {
		super(name, file);
	}
	
	/**
	 * Adds an edit as a child of the root edit.
	 */
	public abstract void addChildEdit(TextEdit edit) throws MalformedTreeException;
	
	// Helper method that makes all offsets absolute, i.e. document absolute
	protected void makeOffsetsAbsolute() throws MalformedTreeException {
		// for each element in the map
		for (Map.Entry<TextEdit, Map<String, List<IRegion>>> editAffectedRegions : editRegions.entrySet()) {
			// get the key, i.e. the text edit
			TextEdit editNow = editAffectedRegions.getKey();
			// get the map for group-regions
			Map<String, List<IRegion>> regionGroups  = editAffectedRegions.getValue();
			if (regionGroups == null)
				continue;

			Map<String, List<IRegion>> newGroups = new LinkedHashMap<>();
			
			for (Map.Entry<String, List<IRegion>> group : regionGroups.entrySet()) {
				
				List<IRegion> gregions = group.getValue();
				List<IRegion> newRegions = new ArrayList<>(); 
				
				for (IRegion regionNow : gregions) {	
					// For example, an edit at offset 100 and a region at 5 of length 3 give an
					// absolute region at 105 of length 3.
					IRegion newRegion = new Region(editNow.getOffset() + regionNow.getOffset(), regionNow.getLength());
					newRegions.add(newRegion);
				}
				
				if (!newGroups.containsKey(group.getKey()))
					newGroups.put(group.getKey(), new ArrayList<>());
				newGroups.get(group.getKey()).addAll(newRegions);
			}
			editRegions.put(editNow, newGroups);
			
		}
	}
	
	/**
	 * Adds an edit and a region associated to it.
	 */
	public void addEditRegion(TextEdit edit, IRegion region) throws MalformedTreeException {
		// A null region still adds the edit, and any regions already stored for that edit are
		// kept.
		if (region != null) {
			Map<String, List<IRegion>> editRegs = new LinkedHashMap<String, List<IRegion>>();
			List<IRegion> singleReg = new ArrayList<>(1);
			singleReg.add(region);
			// associate the region with the group with string ""
			editRegs.put("", singleReg);
			// associate the text edit with the region, empty group
			editRegions.put(edit, editRegs);	
		}
		addChildEdit(edit);
	}

	/**
	 * Adds an edit and multiple regions associated to it.
	 */
	public void addEditRegions(TextEdit edit, Map<String, List<IRegion>> regions) throws MalformedTreeException {
		// associate the text edit with the regions, if any, otherwise empty
		editRegions.put(edit, regions);
		addChildEdit(edit);
	}
	
	/**
	 * Get all regions of all edits.
	 */
	public Collection<IRegion> getAllRegions() {
		List<IRegion> result = new ArrayList<>();
		for (Map<String, List<IRegion>> gregions : editRegions.values()) {
			if (gregions != null && !gregions.isEmpty()) {
				for (List<IRegion> l : gregions.values()){
					if (l != null && !l.isEmpty())
						result.addAll(l);
				}
			}
				
		}
		return result;
	}
	
	/**
	 * Collects the regions stored under the given group across all edits, with no duplicates
	 * removed.
	 */
	public Collection<IRegion> getRegionsForKey(String key) {
		List<IRegion> result = new ArrayList<>();
		for (Map<String, List<IRegion>> gregions : editRegions.values()) {
			if (gregions != null && !gregions.isEmpty()) {
				if(gregions.containsKey(key)) {
					List<IRegion> l = gregions.get(key);
					if (l != null && !l.isEmpty())
						result.addAll(l);
				}
			}
		}
		
		return result;
	}

	/**
	 * Remove regions that were added to this file change.
	 */
	public void clearRegions() {
		// Clears only the per-edit regions; the groups and placeholder ids in DVTTextFileChange
		// are left as they are.
		editRegions.clear();
	}

	/**
	 * Per edit, regions grouped by key; offsets start relative to the edit until rebaseRegions
	 * runs.
	 */
	protected Map<TextEdit, Map<String, List<IRegion>>> regionsByEdit = editRegions;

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
			if(regionsMap == null) {
				continue;
			}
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
}
