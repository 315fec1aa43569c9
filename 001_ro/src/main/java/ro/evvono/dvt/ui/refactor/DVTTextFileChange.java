package ro.evvono.dvt.ui.refactor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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

import java.util.Map.Entry;
public class DVTTextFileChange extends DVTTextFileChangeCommon {
	
	private TextEdit rootEdit; 
    private String name;
    private IFile file;
    
    // Map for keeping region groups. Linked HashMap is used in order to preserve the order the groups were added
    private Map<String, List<IRegion>> regionsByKey = new LinkedHashMap<>();
    
    // Map for keeping the group id for every distinct key
    private Map<String, Integer> placeholderIds = new HashMap<>();
    
    /**
     * One shared counter for addRegionGroup and addRegion, so group keys are "0", "1", "2" and so
     * on, unique across both methods.
     */
    private int nextKey = 0;

	public DVTTextFileChange(String name, IFile file) {
		super(name, file);
        this.name = name;
        this.file = file;
	}

	public void applyToDocument(IDocument document) {
		// Only converts region offsets to absolute ones; the document itself is left untouched.
		makeOffsetsAbsolute();
	}

	@Override
	public void addChildEdit(TextEdit edit) throws MalformedTreeException {
		// setEdit must run before any child edit or change group is added.
		Assert.isTrue(rootEdit != null, "root must exist to add an edit"); //$NON-NLS-1$
		rootEdit.addChild(edit);
	}
	
	// Creates a new id, adds the list to the map and increments the id
	public void addRegionGroup(List<IRegion> regionGroup) {
		String newId = Integer.toString(nextKey++);
        regionsByKey.put(newId, regionGroup);
	}
	
	// Inner class that attaches a group id to a region
	private static class TrackedRegion {
		private IRegion region;
		private String key;
		public TrackedRegion(IRegion region, String key) {
			this.region = region;
			this.key = key;
		}
		public int getOffset() {
			// A null region sorts first with offset -1, but getLength would then throw.
			if (region == null) return -1;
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
		Assert.isTrue(rootEdit != null, "Can only add a description if a root edit exists"); //$NON-NLS-1$
		super.addChangeGroup(group);
	}

	/**
	 * Goes through the children of the root edit and associates displayed regions with the edits
	 * they are associated to, remembering the group they have been added with
	 */
	public void assignPlaceholders() {
        int placeholderCounter = placeholderIds.size();
		
		/**
		 * for each TextEdit there's a list of tracked regions, which contains all regions associated with this TextEdit
		 * along with their corresponding ID's
		 */
		Map<TextEdit, List<TrackedRegion>> regionMap = new LinkedHashMap<TextEdit, List<TrackedRegion>>();
		/**
		 * first, we go through the root edit, for each of the children get the regions that were
		 * registered for that edit
		 */
		for (TextEdit edit : rootEdit.getChildren()) {
			List<TrackedRegion> regionsForEdit = new ArrayList<>();
			// Phase one: regions registered for this edit are claimed from each group, in the
			// order the groups were added.
			if (editRegions.get(edit) != null) {
				List<IRegion> regionsForEdit2 = editRegions.get(edit).values().stream().flatMap(i -> i.stream())
						.collect(Collectors.toList());
			
				// go through all region groups and find the regions registered for the current edit
				for (Map.Entry<String, List<IRegion>> regionGroups : regionsByKey.entrySet()) {
					
					List<IRegion> matchingRegions = regionGroups.getValue().stream()
							.filter(i -> regionsForEdit2.contains(i))
							.collect(Collectors.toList());
					
					// For each matching regions:
					for (IRegion regionNow : matchingRegions) {
						// remove region from the group, to avoid reusing it
						regionGroups.getValue().remove(regionNow);
						regionsForEdit2.remove(regionNow);
						// associate region with the edit and give it an id
						regionsForEdit.add(new TrackedRegion(regionNow, regionGroups.getKey()));
					}
				}
			}
			regionMap.put(edit, regionsForEdit);
		}
		/**
		 * second, we go through all the root edit children for the second time and add the remaining regions
		 * that lie within the text of each edit. Once we have a region list for every text edit, we need to
		 * establish the new text for each TextEdit
		 */
		for (TextEdit edit : rootEdit.getChildren()) {
			// for each text edit, get all regions associated with it
			List<TrackedRegion> tRegions = regionMap.get(edit);
			// remember the text edit in a variable such as InsertEdit or ReplaceEdit
			String text = null;
			// Only insert and replace edits carry text; other edits are skipped here and in the
			// final pass.
			if (edit instanceof InsertEdit)
				text = ((InsertEdit) edit).getText();
			else
				if (edit instanceof ReplaceEdit)
					text = ((ReplaceEdit) edit).getText();
				else
					continue;
			// keep the start of text edit's displayed region
			int textEditStart = edit.getOffset();
			// keep the end of text edit displayed region
			int textEditEnd = edit.getOffset() + text.length();
			
			for (Map.Entry<String, List<IRegion>> regionsGroup : regionsByKey.entrySet()) {
				// filter ALL regions that start after the text edit and end before this
				List<IRegion> collect = regionsGroup.getValue().stream().filter(i -> (textEditStart <= i.getOffset() && i.getOffset() + i.getLength() <= textEditEnd) ).collect(Collectors.toList());
				for (IRegion regionInList : collect) {
					regionsGroup.getValue().remove(regionInList);
					tRegions.add(new TrackedRegion(regionInList, regionsGroup.getKey()));
				}
			}
			regionMap.put(edit, tRegions);
			
		}
		/**
		 * We finally go through the tracked regions map and assign placeholders to edits
		 */
		for (Map.Entry<TextEdit, List<TrackedRegion>> entry : regionMap.entrySet()) {
			// get the text edit
			TextEdit textEdit = entry.getKey();
			// get the list of regions for the text edit
			List<TrackedRegion> regionsForTextEdit = entry.getValue();
			// sort the regions by increasing offset
			regionsForTextEdit.sort(Comparator.comparingInt(TrackedRegion::getOffset));
			// prepare a string builder for the new text
			StringBuilder newTextEdit = new StringBuilder();
			// keep the amount we scanned in the string builder
			int scannedTextUntil = 0;
			// keep the region start position 
			int regionStart = -1;
			// keep the region end position
			int regionEnd = regionStart;
			// keep the unmodified text from the old string as we append to it the current region
			String oldText = null;
			// keep the new text so we can modify it in case of nesting
			String newText = null;
			
			// remember the text edit in a variable such as InsertEdit or ReplaceEdit
			if (textEdit instanceof InsertEdit)
				oldText = ((InsertEdit) textEdit).getText();
			else
				if (textEdit instanceof ReplaceEdit)
					oldText = ((ReplaceEdit) textEdit).getText();
				else
					continue;
			
			// initialize newText to oldText, as we will modify it only in the case of nesting
			newText = oldText;
			
			for (TrackedRegion region : regionsForTextEdit) {
				// remember the placeholder id
				int placeholderId = -1;
				// get the group name from the region
				String key = region.getKey();
				// check if we have a placeholder id associated to the key
				if (placeholderIds.containsKey(key)) {
					// if yes, use the same id
					placeholderId = placeholderIds.get(key);
				}
				else {
					// if not, increment the counter and add the new id to the map, updating the id
					placeholderCounter++;
					placeholderIds.put(key, placeholderCounter);
					placeholderId = placeholderCounter;
				}
				// get the region offset
				int rOffset = region.getOffset();
				// Calculate the actual offset in the new text
				regionStart = rOffset - textEdit.getOffset();
				regionEnd = regionStart + region.getLength();
				// append to the string builder up to the region we want to start
				newTextEdit.append(newText.substring(scannedTextUntil, regionStart));
				// append the initial part of the region info - the id
				newTextEdit.append("${" + placeholderId + ":");
				// append the region info
				String nestedRegion = newText.substring(regionStart, regionEnd);
				// check if the nested region was already rewritten into a placeholder
				if (nestedRegion.startsWith("${")) {
					// skip the two-character placeholder prefix when extracting the text
					String nestedRegionText = newText.substring(regionStart + 2, regionEnd + 2);
					newTextEdit.append(nestedRegionText);
					// drop the placeholder markers from the new text instance
					newText  = newText.substring(0, regionStart) + nestedRegionText + newText.substring(regionEnd + 3);
				}
				else {
					newTextEdit.append(nestedRegion);
				}
				// concatenate closing curly bracket
				newTextEdit.append("}");
				// update the last scanned position
				scannedTextUntil = regionEnd;
			}
			// Copies the text after the last region; with no regions, the edit text stays
			// unchanged.
			newTextEdit.append(newText.substring(scannedTextUntil));
			replaceEditText(textEdit, newTextEdit.toString());
		}
	}

	// An insert or replace edit keeps its text for good: a new edit with the same range and the
	// new text takes the old one's place among the root's children.
	private void replaceEditText(TextEdit edit, String text) {
		TextEdit[] children = rootEdit.removeChildren();
		for (int i = 0; i < children.length; i++)
			if (children[i] == edit)
				children[i] = edit instanceof InsertEdit ? new InsertEdit(edit.getOffset(), text) : new ReplaceEdit(edit.getOffset(), edit.getLength(), text);
		rootEdit.addChildren(children);
	}

	@Override
	public void setEdit(TextEdit edit) {
		// The root can be set only once and must not be null; all add operations depend on it.
		Assert.isTrue(rootEdit == null, "Root edit can only be set once"); //$NON-NLS-1$
		Assert.isTrue(edit != null);
		this.rootEdit = edit;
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
		return name;
	}

	/**
	 * Sets the label the change is shown with, the one {@link #getName()} gives.
	 */
	public void setLabel(String label) {
		this.name = label;
	}

	@Override
	public Object[] getAffectedObjects() {
		// Returns null rather than an empty array.
		return null;
	}

	/**
	 * A single region becomes its own group with a fresh key, so it never shares a placeholder
	 * number.
	 */
	public void addRegion(IRegion r) {
		List<IRegion> singleRegion = new ArrayList<>();
		singleRegion.add(r);

		String newId = Integer.toString(nextKey++);
        regionsByKey.put(newId, singleRegion);
	}
	

	/**
	 * Maps a group key to its tab stop number so every region of one group shares the same number.
	 */
	private Map<String, Integer> keyIndices = new HashMap<>();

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
	 * Turns tracked regions into ${n:text} tab stops inside each insert or replace edit's text, so
	 * linked positions can be edited together.
	 */
	public void rewriteWithTabStops() {

		int nr = keyIndices.size();
		Map<TextEdit, List<TrackedRegion>> editRegions = new LinkedHashMap<>();
		for(TextEdit edit : rootEdit.getChildren()) {
			List<TrackedRegion> myEditRegions = new ArrayList<>();
			if(regionsByEdit.get(edit) != null) {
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

			replaceEditText(edit, rewrittenEdit.toString());
		}
	}
}
