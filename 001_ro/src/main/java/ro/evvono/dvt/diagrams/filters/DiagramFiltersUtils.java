/*
 * Reads and writes named filter bundles as one string in a plugin preference store. Each bundle is
 * stored as a name line, then one line per set flag in the fixed order reducePorts, reduceGates,
 * reduceBlocks, hidePlainAssigns, then its free-form extra lines, and ends with the NEW_SET
 * marker; loading splits on the marker and reads the flags in the same order. loadBundles and
 * saveBundles use the LS preference store, while loadFilters and saveFilters use the main one with
 * the same format. Saving either overwrites the value or appends new blocks, renaming name clashes
 * with apostrophes, and bundles keyed "None" are never written.
 */
package ro.evvono.dvt.diagrams.filters;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import ro.evvono.dvt.DVTPlugin;

public class DiagramFiltersUtils {



    // ================================================
    // ======== METHODS FOR LOADING and SAVING ========
    // ================================================

    /**
     * @return Map: key - bundle name; value - bundle object
     */
    public static Map<String, FilterBundle> loadBundles(String prefKey) {
        final String sets = DVTPlugin.getInstance().getLsPreferenceStore().getString(prefKey);
        // A missing or empty value gives Collections.emptyMap, which is immutable, so callers
        // cannot add to the returned map.
        if (sets == null || sets.isEmpty()) {
            return Collections.emptyMap();
        }
        // String.split drops trailing empty strings, so the marker that ends the last block leaves
        // no empty piece; blank pieces between markers are skipped below.
        final String[] bundleBlocks = sets.split("NEW_SET");
        final Map<String, FilterBundle> bundles = new LinkedHashMap<String, FilterBundle>();
        for (String bundleStr : bundleBlocks) {
            if (bundleStr.trim().isEmpty()) {
                continue;
            }
            // Example: "A\nreducePorts\nx\nNEW_SETB\nNEW_SET" gives blocks "A\nreducePorts\nx\n"
            // and "B\n"; "B\n" splits to just ["B"], an empty bundle, and the first gives
            // reducePorts true with extra lines "x\n".
            String[] bundleSplit = bundleStr.split("\n");

            if (bundleSplit.length == 1) {
                bundles.put(bundleSplit[0].trim(), new FilterBundle());
                continue;
            }

            // Index 0 is the name, so flag lines start at index 1; no length check is needed here
            // because a block that reaches this point has at least two lines.
            int lineCoutner = 1;
            boolean reducePorts = false;
            boolean reduceGates = false;
            boolean reduceBlocks = false;
            boolean hidePlainAssigns = false;

            // Flags are matched only in this order and as exact lines; for a block "name,
            // reduceGates, reducePorts", reduceGates is read and "reducePorts\n" ends up among the
            // extra lines, and a line with trailing spaces is never taken as a flag.
            if ("reducePorts".equals(bundleSplit[lineCoutner])) {
                reducePorts = true;
                ++lineCoutner;
            }
            if (bundleSplit.length > lineCoutner && "reduceGates".equals(bundleSplit[lineCoutner])) {
                reduceGates = true;
                ++lineCoutner;
            }
            if (bundleSplit.length > lineCoutner && "reduceBlocks".equals(bundleSplit[lineCoutner])) {
                reduceBlocks = true;
                ++lineCoutner;
            }
            if (bundleSplit.length > lineCoutner && "hidePlainAssigns".equals(bundleSplit[lineCoutner])) {
                hidePlainAssigns = true;
                ++lineCoutner;
            }

            // Every remaining line gets a newline appended, so loaded extra lines always end with
            // "\n" unless there are none.
            final StringBuilder sb = new StringBuilder();
            for (int i = lineCoutner; i < bundleSplit.length; ++i) {
                sb.append(bundleSplit[i]).append("\n");
            }
            final FilterBundle bundle = new FilterBundle(sb.toString(), reducePorts, reduceGates, reduceBlocks, hidePlainAssigns);
            // The name is trimmed; a later block with the same name replaces the earlier value but
            // keeps its position in the LinkedHashMap.
            bundles.put(bundleSplit[0].trim(), bundle);
        }
        return bundles;
    }


    /**
     * @param replace If true prefKey will be replaced with bundle key else will be merged
     *      and the name that exists in preference store will be the reference point.
     */
    public static void saveBundles(Map<String, FilterBundle> bundles, String prefKey, boolean replace) {
        // A null or empty map leaves the store untouched, so this method can never clear the
        // preference.
        if (bundles == null || bundles.isEmpty()) {
            return;
        }

        final StringBuilder lsBundles = new StringBuilder();
        for (Map.Entry<String, FilterBundle> entry : bundles.entrySet()) {
            if ("None".equals(entry.getKey())) {
                continue;
            }
            // Each block is the name line, the serialized bundle, then the marker, the same layout
            // loadBundles parses.
            lsBundles.append(entry.getKey()).append("\n");
            appendBundle(lsBundles, entry.getValue());
            lsBundles.append("NEW_SET");
        }

        // Replace mode overwrites the whole stored value, dropping any bundle that is not in the
        // map.
        if (replace) {
            DVTPlugin.getInstance().getLsPreferenceStore().setValue(prefKey, lsBundles.toString());
        } else {
            String prefValue = DVTPlugin.getInstance().getLsPreferenceStore().getString(prefKey);
            String valueToAppend = mergeBundles(prefValue, lsBundles.toString());
            // The merged text is added after the stored value, which ends with the marker when
            // written by this method, so blocks stay separated.
            DVTPlugin.getInstance().getLsPreferenceStore().setValue(prefKey, prefValue + valueToAppend);
        }
    }


    private static String mergeBundles(String prefValue, String lsBundles) {
        // The stored blocks serve twice: their names seed the taken set, and their exact text
        // marks incoming blocks as already stored.
        final List<String> prefSplit = Arrays.asList(prefValue.split("NEW_SET"));
        final String[] lsSplit = lsBundles.split("NEW_SET");

        Set<String> names = new HashSet<String>();
        boolean atLeastOne = false;

        for(int i=0; i<prefSplit.size(); ++i) {
            String filter = prefSplit.get(i);
            if (filter.trim().isEmpty()) {
                continue;
            }
            names.add(filter.split("\n")[0].trim());
        }

        for(int i=0; i<lsSplit.length; ++i) {
            String filter = lsSplit[i];
            if (filter.trim().isEmpty()) {
                continue;
            }
            // Only a block identical in every character, flags and extra lines included, counts as
            // stored; a block that shares only the name is treated as new and renamed.
            if (prefSplit.contains(filter)) {
                continue;
            }
            atLeastOne = true;
            String name = filter.split("\n")[0].trim();
            String newName = name;
            boolean nameChanged = false;
            // Names of new incoming blocks join the set too, so two incoming blocks with one name
            // also clash; with A stored, an incoming different A becomes A', and if A' is also
            // taken, A''.
            while (!names.add(newName)) {
                newName += "'";
                nameChanged = true;
            }
            if (nameChanged) {
                // replaceFirst renames the name line of this block only.
                lsSplit[i] = filter.replaceFirst(Pattern.quote(name), Matcher.quoteReplacement(newName));
            }
        }

        // Once any block is new, every incoming block, renamed ones with their new names, is
        // joined back with the marker plus a trailing one; if none is new, nothing is appended.
        return atLeastOne ? String.join("NEW_SET", lsSplit) + "NEW_SET" : "";
    }


    // =============================================
    // ====== Filters Bundle Class Encapsuler ======
    // =============================================


    public static class FilterBundle {

        /**
         * Holds the lines left after the flag lines, written back verbatim after the flags.
         */
        public String extraLines;
        public boolean reducePorts;
        public boolean reduceGates;
        public boolean reduceBlocks;
        public boolean hidePlainAssigns;

        public FilterBundle(String extraLines, boolean reducePorts, boolean reduceGates, boolean reduceBlocks, boolean hidePlainAssigns) {
            this.extraLines = extraLines;
            this.reducePorts = reducePorts;
            this.reduceGates = reduceGates;
            this.reduceBlocks = reduceBlocks;
            this.hidePlainAssigns = hidePlainAssigns;
        }

        /**
         * An empty bundle: no flags and no extra lines, as loaded from a name-only block.
         */
        public FilterBundle() {
            this("", false, false, false, false);
        }

        /**
         * Gives only the flag and extra lines, without the name line or the marker.
         */
        public String serialize() {
            final StringBuilder sb = new StringBuilder();
            appendBundle(sb, this);
            return sb.toString();
        }
    }


    // ================================================
    // ======== METHODS FOR LOADING and SAVING ========
    // ================================================


    private static void appendBundle(StringBuilder to, FilterBundle from) {
        // A null bundle adds nothing, so the name line is followed straight by the marker and
        // reloads as an empty bundle.
        if (from == null) {
            return;
        }
        // The flag order here must match the order loadBundles and loadFilters test them in, or a
        // flag would be read back as an extra line.
        to.append(from.reducePorts ? "reducePorts" + "\n" : "");
        to.append(from.reduceGates ? "reduceGates" + "\n" : "");
        to.append(from.reduceBlocks ? "reduceBlocks" + "\n" : "");
        to.append(from.hidePlainAssigns ? "hidePlainAssigns" + "\n" : "");
        to.append(from.extraLines != null ? from.extraLines : "");
    }
	
	/**
	 * Same parsing as loadBundles, but reads the main preference store under the given key.
	 */
	public static Map<String,FilterBundle> loadFilters(String filterFileName){
		
		// get saved filters
		String filters = DVTPlugin.getInstance().getPreferenceStore().getString(filterFileName);
		
		if (filters == null || filters.isEmpty()) {
			return Collections.emptyMap();
		}
		
		// split them by new set
		String sets[] = filters.split("NEW_SET");
		
		Map<String,FilterBundle> extractedFilters = new LinkedHashMap<String, FilterBundle>();
		
		for (String set : sets) {
			
			if (set.trim().isEmpty()) {
				continue;
			}
			
			// extract lines
			String lines[] = set.split("\n");
			
			// add it with no additional filters
			if (lines.length == 1){
				// A name-only block becomes an empty bundle, keyed by the trimmed name.
				extractedFilters.put(lines[0].trim(), new FilterBundle());
				continue;
			}
			
			int offset = 1;
			
			boolean reducePorts 	= false;
			boolean reduceGates 	= false;
			boolean reduceBlocks 	= false;
			boolean hidePlainAssigs = false;
			
			// Index 1 always exists here because single-line blocks were handled above.
			if ("reducePorts".equals(lines[offset]) ) {
				reducePorts = true;
				offset++;
			}
			
			if (lines.length > offset && "reduceGates".equals(lines[offset]) ) {
				reduceGates = true;
				offset++;
			}
			
			if (lines.length > offset && "reduceBlocks".equals(lines[offset]) ) {
				reduceBlocks = true;
				offset++;
			}
			
			if (lines.length > offset && "hidePlainAssigns".equals(lines[offset]) ) {
				hidePlainAssigs = true;
				offset++;
			}
			
			// get the remaining filter lines
			StringBuilder fastStringBuilder = new StringBuilder();
			for (int i = offset; i < lines.length;i++) {
				fastStringBuilder.append(lines[i]);
				fastStringBuilder.append("\n");
			}
			
			// A repeated name replaces the earlier bundle, which keeps its map position.
			extractedFilters.put(lines[0].trim(),
					new FilterBundle(fastStringBuilder.toString(),reducePorts,reduceGates,reduceBlocks,hidePlainAssigs));
		}
		
		return extractedFilters;
	}
	
	/**
	 * Same layout as saveBundles, written to the main preference store; a null or empty map
	 * changes nothing.
	 */
	public static void saveFilters(Map<String,FilterBundle> filters, String preferenceName, boolean overWrite) {
		if (filters == null || filters.isEmpty()) {
			return;
		}
		
		// build filter string
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, FilterBundle> filter : filters.entrySet()) {
			// if the filter is none , then skip it
			if ( "None".equals(filter.getKey()) ) {
				continue;
			}
			
			builder.append(filter.getKey());
			builder.append("\n");
			
			appendFilterBundle(builder, filter.getValue());
			
			builder.append("NEW_SET");
		}
		
		if (overWrite) {
			// overwrite old values
			DVTPlugin.getInstance().getPreferenceStore().setValue(preferenceName, builder.toString());
		}
		else {
			// only append not already saved
			String oldPreferences = DVTPlugin.getInstance().getPreferenceStore().getString(preferenceName);
			
			String toAppend = mergeFilterSets(oldPreferences,builder.toString());
			
			// New blocks are added after the old value, so existing bundles and their names are
			// kept.
			DVTPlugin.getInstance().getPreferenceStore().setValue(preferenceName, new StringBuilder(oldPreferences).append(toAppend).toString());
		}
	}
	
	/**
	 * Compare old values with new values and add the new ones to the old preferences. 
	 * Also new values with same names are renamed.
	 *  
	 * @param oldFilters filter sets specified in the old preference
	 * @param newFilters the new value of the preference to append
	 * 
	 * @return The values which should be appended. If no value has been added an empty string is returned
	 */
	private static String mergeFilterSets(String oldFilters, String newFilters) {
		// Old blocks give both the taken names and the exact texts used to spot incoming blocks
		// already stored.
		List<String> oldValuesList = Arrays.asList(oldFilters.split("NEW_SET"));
		String [] values = newFilters.split("NEW_SET");
		
		Set<String> used = new HashSet<>();
		
		boolean added = false;
		
		// build used names
		for (String set : oldValuesList) {
			if (set.trim().isEmpty()) {
				continue;
			}
			
			String name = set.split("\n")[0].trim();
			used.add(name);
		}
		
		
		for (int i = 0; i < values.length; i++) {
			String set = values[i];
			
			// Only a character-for-character match with an old block counts as already stored.
			if (set.trim().isEmpty() || oldValuesList.contains(set)) {
				// ignore if it is empty or already in the preferences
				continue;
			}
			
			added = true;
			
			String name = set.split("\n")[0].trim();
			String newName = name;
			
			boolean rename = false;
			
			// Apostrophes are added until the name is unused; names chosen here are recorded, so
			// later incoming blocks cannot reuse them.
			while (!used.add(newName)) {
				newName += "'";
				rename = true;
			}
			
			// if it was renamed replace in the actual values
			if (rename) {
				// Replaces the old name in this set's name line only.
				values[i] = set.replaceFirst(Pattern.quote(name), Matcher.quoteReplacement(newName));
			}
		}
		
		// The returned text, when not empty, ends with the marker, keeping it separated from
		// anything appended later.
		return added ? String.join("NEW_SET", values) + "NEW_SET" : "";
	}

	private static void appendFilterBundle(StringBuilder builder, FilterBundle value) {
		if (value == null) {
			return;
		}
		
		// append additional data
		builder.append(value.reducePorts ? "reducePorts\n" : "");
		builder.append(value.reduceGates ? "reduceGates\n" : "");
		builder.append(value.reduceBlocks ? "reduceBlocks\n" : "");
		builder.append(value.hidePlainAssigns ? "hidePlainAssigns\n" : "");
		// append extra lines
		builder.append(value.extraLines != null ? value.extraLines : "");
	}
}
