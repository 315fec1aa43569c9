package ro.evvono.dvt.ui.refactor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

public class DVTTextFileChange extends DVTTextFileChangeCommon {

	private TextEdit rootEdit;

	private String changeName;

	private IFile file;

	/**
	 * Insertion-ordered so tab stop numbers follow the order groups were added.
	 */
	private Map<String, List<IRegion>> regionsByKey;

	/**
	 * Maps a group key to its tab stop number so every region of one group shares the same number.
	 */
	private Map<String, Integer> keyIndices;
	
	private int nextKey;
	
	public DVTTextFileChange(String name, IFile file) {
		super(name, file);
		regionsByKey = new LinkedHashMap<>();
		keyIndices = new HashMap<>();
		changeName = name;
		this.file = file;
	}

	/**
	 * The document argument is unused; regions are only shifted by their edit offsets.
	 */
	public void refreshRegions(IDocument doc) {
		rebaseRegions();
	}
	
	/**
	 * Adds the edit as a child of the root edit
	 * 
	 * @param edit
	 * @throws MalformedTreeException
	 */
	@Override
	public void addEdit(TextEdit edit) throws MalformedTreeException {
		// setEdit must be called before any edit is added.
		Assert.isTrue(rootEdit != null, "root must exist to add an edit");
		rootEdit.addChild(edit);
	}

	/**
	 * Add a group of regions to be touched by this change, under a new key
	 * 
	 * @param region
	 */
	public void addRegionGroup(List<IRegion> region) {
		// Keys are sequential decimal strings shared with addRegion.
		String key = Integer.toString(nextKey++);
		regionsByKey.put(key, region);
	}

	private static class TrackedRegion {
		private IRegion region;
		private String key;

		public TrackedRegion(IRegion region, String key) {
			this.region = region;
			this.key = key;
		}

		public int getOffset() {
			if(region == null) {
				// Sorting with -1 puts regions without an IRegion first.
				return -1;
			}
			return region.getOffset();
		}

		public String getKey() {
			return key;
		}

		public int getLength() {
			return region.getLength();
		}
	}

	@Override
	public void addTextEditChangeGroup(TextEditChangeGroup group) {
		Assert.isTrue(rootEdit != null, "Can only add a description if a root edit exists");
		addChangeGroup(group);
	}

	/**
	 * Turns tracked regions into ${n:text} tab stops inside each insert or replace edit's text, so
	 * linked positions can be edited together.
	 */
	public void rewriteWithTabStops() {

		int nr = 0;
		Map<TextEdit, List<TrackedRegion>> editRegions = new LinkedHashMap<>();
		for(TextEdit edit : rootEdit.getChildren()) {
			List<TrackedRegion> myEditRegions = new ArrayList<>();
			if(regionsByEdit.containsKey(edit)) {
				// First pass: claim group regions that exactly equal a region registered for this
				// edit, removing them from both lists so none is claimed twice.
				List<IRegion> myRegions = regionsByEdit.get(edit).values().stream().flatMap(List::stream).collect(Collectors.toList());
				for (Entry<String, List<IRegion>> entry : regionsByKey.entrySet()) {
					// Get a smaller region that belong to this edit
					List<IRegion> castRegions = entry.getValue().stream()
							.filter(region -> myRegions.contains(region))
							.collect(Collectors.toList());

					// Remove mark region as used for current edit
					for (IRegion region : castRegions) {

						// Refresh regions map from edit update
						entry.getValue().remove(region);
						myRegions.remove(region);

						TrackedRegion trackedReg = new TrackedRegion(region, entry.getKey());
						myEditRegions.add(trackedReg);
					}
				}
			}
			// Edits without tracked regions still get an empty list, which the second pass appends
			// to.
			editRegions.put(edit, myEditRegions);
		}

		for(TextEdit edit : rootEdit.getChildren()) {
			List<TrackedRegion> regions = editRegions.get(edit);
			String editContent;
			if(edit instanceof InsertEdit){
				editContent = ((InsertEdit) edit).getText();
			} else if(edit instanceof ReplaceEdit) {
				editContent = ((ReplaceEdit) edit).getText();
			} else {
				continue;
			}
			// Second pass: claim remaining group regions lying wholly inside the edit's new text,
			// e.g. edit at 10 with 5 characters covers offsets 10 to 15.
			int editLength = editContent.length();

			// A TextEdit may span over specific regions
			for (Entry<String, List<IRegion>> entry : regionsByKey.entrySet()) {

				// Get a smaller region that belong to this edit
				List<IRegion> castRegions = entry.getValue().stream()
						.filter(reg -> edit.getOffset() <= reg.getOffset() && reg.getOffset()+reg.getLength() <= edit.getOffset()+editLength)
						.collect(Collectors.toList());

				// Remove mark region as used for current edit
				for (IRegion reg : castRegions) {

					// Refresh regions map from edit update
					entry.getValue().remove(reg);
					TrackedRegion trackedReg = new TrackedRegion(reg, entry.getKey());
					regions.add(trackedReg);
				}
			}
			editRegions.put(edit, regions);
		}

		for(Entry<TextEdit, List<TrackedRegion>> entry : editRegions.entrySet()) {
			String editContent;
			TextEdit edit = entry.getKey();
			List<TrackedRegion> regions = entry.getValue();
			// Rewriting runs left to right, so regions must be ordered by offset and must not
			// overlap.
			regions.sort(Comparator.comparingInt(TrackedRegion::getOffset));
			// Rewrite edit content with tabstops
			StringBuilder rewrittenEdit = new StringBuilder();
			int idx = 0;
			if(edit instanceof InsertEdit){
				editContent = ((InsertEdit) edit).getText();
			} else if(edit instanceof ReplaceEdit) {
				editContent = ((ReplaceEdit) edit).getText();
			} else {
				continue;
			}
			
			for (TrackedRegion reg : regions) {
				int regNr;
				String key = reg.getKey();
				if (keyIndices.containsKey(key)) {
					regNr = keyIndices.get(key);
				}
				else {
					// Numbers start at 1 and are kept across calls through keyIndices.
					nr++;
					keyIndices.put(key, nr);
					regNr = nr;
				}
				// Region offsets are absolute, so subtract the edit offset to index into its text.
				int startOffset = reg.getOffset()-edit.getOffset();
				int endOffset = startOffset + reg.getLength();
				rewrittenEdit.append(editContent.substring(idx,startOffset));
				rewrittenEdit.append("${" + regNr + ":");

				String region = editContent.substring(startOffset,endOffset);
				// An existing tab stop is unwrapped, skipping its two-character opener and, via
				// endOffset+3, its closing brace plus one character.
				if(region.startsWith("${")) {
					String reg2 = editContent.substring(startOffset+2, endOffset+2);

					rewrittenEdit.append(reg2);
					// Remove the tabstop already present in the text
					editContent = editContent.substring(0, startOffset) + reg2 + editContent.substring(endOffset+3);
				} else {
					rewrittenEdit.append(region);
				}
				// Indices after an unwrapped tab stop refer to the shortened editContent.
				idx = endOffset;

				rewrittenEdit.append("}");
			}
			rewrittenEdit.append(editContent.substring(idx));

			if(edit instanceof InsertEdit){
				((InsertEdit) edit).setText(rewrittenEdit.toString());
			} else if(edit instanceof ReplaceEdit) {
				((ReplaceEdit) edit).setText(rewrittenEdit.toString());
			}
		}
	}

	@Override
	public void setEdit(TextEdit edit) {
		// The root can be set once and never cleared.
		Assert.isTrue(rootEdit == null, "Root edit can only be set once");
		Assert.isTrue(edit != null);
		rootEdit = edit;
	}

	@Override
	public IFile getFile() {
		return file;
	}

	@Override
	public TextEdit getEdit() {
		return rootEdit;
	}

	@Override
	public String getName() {
		return changeName;
	}

	@Override
	public Object[] getAffectedObjects() {
		return null;
	}
	
	/**
	 * Adds a single region as its own group with a new key and tab stop number.
	 */
	public void addRegion(IRegion region) {
		List<IRegion> regions = new ArrayList<>();
		regions.add(region);
		String key = Integer.toString(nextKey++);
		regionsByKey.put(key, regions);
	}
}
