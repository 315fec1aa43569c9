/*
 * Holds the option set for a UML class diagram as a map from string keys to values. The map is
 * reached through typed UMLConfigKey constants, so each getter returns the value type its key
 * declares. Instances come from the constructor, from the static factory presets, or from
 * parseConfigString, which turns semicolon-separated text into options. toConfigString writes the
 * options back to such text, and equals and hashCode compare only that text, so the selection and
 * filter lists play no part in either. The static configName field is shared by every instance and
 * is rewritten on each parseConfigString call.
 */
package ro.evvono.dvt.diagrams.uml;

import de.cau.cs.kieler.kiml.options.Direction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMLDiagramConfiguration {

	/**
	 * Static, so one value serves all instances; only parseConfigString assigns it, and it stays
	 * empty until the first parse.
	 */
	private static String configName = "";
	

	/**
	 * Reads the shared static name, so every configuration returns the same value no matter which
	 * parse produced it.
	 */
	public String getConfigName() {
		return configName;
	}

	/**
	 * represents the configuration keys and values of the diagram
	 */
	private Map<String, Object> settings;

	/**
	 * selected entities of the diagram
	 */
	private List<String> selection;
	

	/**
	 * Unboxes the stored Boolean, so it throws NullPointerException when showFullMethodSignature
	 * was never set; every factory preset here sets it.
	 */
	public boolean isFullMethodSignature() {		
		return getOption(UMLConfigKey.showFullMethodSignature);		
	}

	public List<String> getSelection() {
		return selection;
	}

	/**
	 * Stores the given list reference as is; copy() passes this same reference on to the new
	 * object.
	 */
	public void setSelection(List<String> selection) {
		this.selection = selection;
	}

	/**
	 * Class filter values (such as "__UVM" and its "__KEEP_..." exceptions) the language model
	 * applies to classes and edges; empty until set.
	 */
	private List<String> prefFilters = new java.util.ArrayList<>();

	public List<String> getPrefFilters() {
		return prefFilters;
	}

	/**
	 * Replaces the list that getPrefFilters returns; the argument becomes that list by reference.
	 */
	public void setHiddenClasses(List<String> hiddenClasses) {
		this.prefFilters = hiddenClasses;
	}

	/**
	 * Starts with an empty map, so every getOption returns null until something is set; the
	 * factories below fill each key they use.
	 */
	public UMLDiagramConfiguration() {
		settings = new HashMap<>();
	}

	/**
	 * Sets or update the value of an option. 
	 * Setting associations to ALL also sets parents to ALL.
	 * @param key
	 * @param value
	 */
	public <V> void setOption(UMLConfigKey<V> key, V value){
		// Keys are compared by identity, which works because UMLConfigKey has a private
		// constructor and only its static constants exist. Example: setOption(parents, NONE)
		// followed by setOption(associations, ALL) leaves parents reading ALL. Setting
		// associations first and parents afterwards keeps whatever parents is given last.
		settings.put(key.key, value);
		if(key==UMLConfigKey.associations) {
			if(value==RelationOption.ALL)
				settings.put(UMLConfigKey.parents.key, RelationOption.ALL);
		}
	}

	/**
	 * The cast is unchecked; it yields the key's type as long as values only enter through
	 * setOption, whose V ties the value to the key. An unset key yields null.
	 */
	@SuppressWarnings("unchecked")
	public <V> V getOption(UMLConfigKey<V> key) {
		return (V) settings.get(key.key);
	}

	/**
	 * Tests only for presence, so a stored false also gives true; createMinimal never sets this
	 * key, so its result gives false.
	 */
	public boolean hasSpecador() {
		if(getOption(UMLConfigKey.specador)!=null)
			return true;
		return false;
	}
	
	/**
	 * Identity comparison works for enum constants; an unset members option gives false.
	 */
	public boolean isPublicMembers() {
		if(getOption(UMLConfigKey.members)==MembersOption.PUBLIC)
			return true;
		return false;
	}
	
	/**
	 * The settings map is copied entry by entry, so later setOption calls on either object do not
	 * affect the other. The selection and filter lists are the same list objects in both, so
	 * changes to their contents show through in each.
	 */
	public UMLDiagramConfiguration copy() {
		UMLDiagramConfiguration config = new UMLDiagramConfiguration();
		for (java.util.Map.Entry<String, Object> entry : this.settings.entrySet()) {
			config.settings.put(entry.getKey(), entry.getValue());
		}
		config.setSelection(this.getSelection());
		config.prefFilters = this.prefFilters;
		return config;
	}

	/**
	 * Matching ignores case. The two-word forms map onto the direction the arrow ends at:
	 * "Left-Right" gives RIGHT. Any unknown text gives UP, and a null argument throws
	 * NullPointerException from toLowerCase.
	 */
	public Direction parseDirection(String dir) {
		switch(dir.toLowerCase()) {
		case "up":
			return Direction.UP;
		case "down":
			return Direction.DOWN;
		case "left":
			return Direction.LEFT;
		case "right":
			return Direction.RIGHT;
		case "left-right":
			return Direction.RIGHT;
		case "right-left": 
			return Direction.LEFT;
		case "top-bottom": 
			return Direction.DOWN;
		default: return Direction.UP;
		}		
	}

	/**
	 * Any text other than the three words, such as "3", gives CUSTOM_DEPTH; the number itself is
	 * not parsed or stored here, so the matching depth key must be set separately.
	 */
	public RelationOption parseRelationOption(String option) {
		switch(option.toLowerCase()) {
		case "none":
			return RelationOption.NONE;
		case "all":
			return RelationOption.ALL;
		case "selected":
			return RelationOption.SELECTED;
		default: return RelationOption.CUSTOM_DEPTH;		 
		}
	}
	
	/**
	 * Unknown text falls back to NONE rather than failing.
	 */
	public MembersOption parseMembersOption(String option) {
		switch(option.toLowerCase()) {
		case "none":
			return MembersOption.NONE;
		case "all":
			return MembersOption.ALL;
		case "public":
			return MembersOption.PUBLIC;
		default: return MembersOption.NONE;		 
		}
	}

	/**
	 * Returns the default configuration.
	 */
	public static final UMLDiagramConfiguration defaultConfiguration() {
		// Delegates to UMLConfigDefault; parseConfigString starts from this result and then
		// overrides part of it.
		return UMLConfigDefault.createDefault();
	}

	
	/**
	 * This configuration contains no parents and children, the selected associations,
	 * no package information and groups by package.
	 */
	public static final UMLDiagramConfiguration createMinimal() {
		// No specador option is set here, unlike the other presets, so hasSpecador() is false for
		// this configuration.
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);

		umlConfig.setOption(UMLConfigKey.children, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);

		umlConfig.setOption(UMLConfigKey.associations, RelationOption.SELECTED);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		
		umlConfig.setOption(UMLConfigKey.direction, Direction.RIGHT);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.NONE);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, false);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, true);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, false);
		umlConfig.setOption(UMLConfigKey.groupByPackage, true);
		return umlConfig;
	}


	/**
	 * This configuration contains all parents and children, members hidden
	 * and package information.
	 * @param orthogonalEdgeRouting	if true the edges are orthogonal, otherwise are splines
	 */
	public static UMLDiagramConfiguration createAllRelations(boolean orthogonalEdgeRouting) {
		// Associations are NONE, so the setOption side rule for ALL does not fire; direction is
		// LEFT and specador is set to true.
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.ALL);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.ALL);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.NONE);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.direction, Direction.LEFT);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, orthogonalEdgeRouting);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, true);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, false);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		umlConfig.setOption(UMLConfigKey.specador, true);
		return umlConfig;
	}
	
	
	/**
	 * Same values as createAllRelations except that package information is off.
	 */
	public static UMLDiagramConfiguration createAllRelationsNoPackage(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.ALL);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.ALL);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.NONE);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.direction, Direction.LEFT);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, orthogonalEdgeRouting);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, false);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, false);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		umlConfig.setOption(UMLConfigKey.specador, true);
		return umlConfig;		
	}

	/**
	 * Parents and associations follow a custom depth of one while children are left out; direction
	 * is UP.
	 */
	public static UMLDiagramConfiguration createCustomDepth(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.NONE);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.direction, Direction.UP);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, orthogonalEdgeRouting);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, true);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, false);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		umlConfig.setOption(UMLConfigKey.specador, true);
		return umlConfig;
	}



	/**
	 * Only associations are followed, to depth one; this is the one preset here that turns on full
	 * method signatures.
	 */
	public static UMLDiagramConfiguration createAssociationsDepth(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.NONE);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.direction, Direction.RIGHT);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, orthogonalEdgeRouting);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, true);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, true);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		umlConfig.setOption(UMLConfigKey.specador, true);
		return umlConfig;
	}
	
	/**
	 * Follows children to depth one and shows public members only, so isPublicMembers() is true.
	 */
	public static UMLDiagramConfiguration createChildrenPublic(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.PUBLIC);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.direction, Direction.LEFT);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, orthogonalEdgeRouting);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, true);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, false);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		umlConfig.setOption(UMLConfigKey.specador, true);
		return umlConfig;
	}
	

	/**
	 * Like createAssociationsDepth, but with public members shown and short method signatures.
	 */
	public static UMLDiagramConfiguration createAssociationsPublic(boolean orthogonalEdgeRouting) {
		UMLDiagramConfiguration umlConfig = new UMLDiagramConfiguration();
		umlConfig.setOption(UMLConfigKey.parents, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.parentsDepth, 1);
		umlConfig.setOption(UMLConfigKey.children, RelationOption.NONE);
		umlConfig.setOption(UMLConfigKey.childrenDepth, 1);
		umlConfig.setOption(UMLConfigKey.associations, RelationOption.CUSTOM_DEPTH);
		umlConfig.setOption(UMLConfigKey.associationsDepth, 1);
		umlConfig.setOption(UMLConfigKey.members, MembersOption.PUBLIC);
		umlConfig.setOption(UMLConfigKey.showMethods, true);
		umlConfig.setOption(UMLConfigKey.showFields, true);
		umlConfig.setOption(UMLConfigKey.showEvents, true);
		umlConfig.setOption(UMLConfigKey.direction, Direction.RIGHT);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, orthogonalEdgeRouting);
		umlConfig.setOption(UMLConfigKey.showPackageInformation, true);
		umlConfig.setOption(UMLConfigKey.showFullMethodSignature, false);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		umlConfig.setOption(UMLConfigKey.specador, true);
		return umlConfig;
	}

	/**
	 * Parse a config string and create a configuration for uml diagram from it
	 * @param config a config string
	 * @return the generated configuration
	 */
	public static UMLDiagramConfiguration parseConfigString(String config) {
		// Blank pieces are dropped and the rest are trimmed and lower-cased, so "All; None ;;2"
		// yields ["all","none","2"].
		List<String> elems = new ArrayList<>();
		for (String str : config.split(";")) {
			if(str.trim().length()==0)
				continue;
			elems.add(str.trim().toLowerCase());
		}
		
		// Worked example: the elements ["all","none","2","full signature"] give "C_all_none_2_full
		// signature". Spaces then become underscores and a trailing underscore is added, giving
		// "C_all_none_2_full_signature_". This runs before the size check, so even rejected input
		// changes the shared name.
		configName = String.format("C_%s", String.join("_", elems));
		configName = configName.replaceAll(" ", "_");
		configName += "_";
		
		
		// The first three elements, for parents, children and associations, are required; with
		// fewer the method returns null.
		if(elems.size()<3)
			return null;

		// Starts from the default preset and turns off every flag that the string can only switch
		// on, so such a flag ends up true only when its word is present. Members, package
		// information, full signature and specador keep the default's values unless later tokens
		// change them.
		UMLDiagramConfiguration umlConfig = UMLDiagramConfiguration.defaultConfiguration();
		umlConfig.setOption(UMLConfigKey.showMethods, false);
		umlConfig.setOption(UMLConfigKey.showFields, false);
		umlConfig.setOption(UMLConfigKey.showEvents, false);
		umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, false);
		umlConfig.setOption(UMLConfigKey.direction, Direction.UP);
		umlConfig.setOption(UMLConfigKey.showAssociationLabels, false);
		umlConfig.setOption(UMLConfigKey.groupByPackage, false);
		
		// Any exception makes the whole parse return null; an example is NumberFormatException
		// from a non-numeric relation token such as "foo".
		try {
			int idx = 0;
			
			// can be "none", "all", "selected" or integer
			switch (elems.get(idx)) {
			case "none":
				umlConfig.setOption(UMLConfigKey.parents, RelationOption.NONE);
				break;
			case "all":
				umlConfig.setOption(UMLConfigKey.parents, RelationOption.ALL);
				break;
			case "selected":
				umlConfig.setOption(UMLConfigKey.parents, RelationOption.SELECTED);
				break;
			default:
				umlConfig.setOption(UMLConfigKey.parents, RelationOption.CUSTOM_DEPTH);
				// Any non-keyword text must be an integer; no range is checked, so "-1" is stored
				// as is.
				umlConfig.setOption(UMLConfigKey.parentsDepth, Integer.parseInt(elems.get(idx)));
				break;
			}
			idx++;
			switch (elems.get(idx)) {
			case "none":
				umlConfig.setOption(UMLConfigKey.children, RelationOption.NONE);
				break;
			case "all":
				umlConfig.setOption(UMLConfigKey.children, RelationOption.ALL);
				break;
			case "selected":
				umlConfig.setOption(UMLConfigKey.children, RelationOption.SELECTED);
				break;
			default:
				umlConfig.setOption(UMLConfigKey.children, RelationOption.CUSTOM_DEPTH);
				umlConfig.setOption(UMLConfigKey.childrenDepth, Integer.parseInt(elems.get(idx)));
				break;
			}
			idx++;
			switch (elems.get(idx)) {
			case "none":
				umlConfig.setOption(UMLConfigKey.associations, RelationOption.NONE);
				break;
			case "all":
				// Because setOption makes associations ALL force parents to ALL, "none;none;all"
				// ends with parents ALL even though the first token said none.
				umlConfig.setOption(UMLConfigKey.associations, RelationOption.ALL);
				break;
			case "selected":
				umlConfig.setOption(UMLConfigKey.associations, RelationOption.SELECTED);
				break;
			default:
				umlConfig.setOption(UMLConfigKey.associations, RelationOption.CUSTOM_DEPTH);
				umlConfig.setOption(UMLConfigKey.associationsDepth, Integer.parseInt(elems.get(idx)));
				break;
			}
			// Every remaining group is optional; each later check returns early once the tokens
			// run out.
			idx++;

			if(idx>= elems.size())
				return umlConfig;
			
			// we have up, down, left, right
			switch (elems.get(idx)) {
			case "up":
				umlConfig.setOption(UMLConfigKey.direction, Direction.UP);
				idx++;
				break;
			case "down":
				umlConfig.setOption(UMLConfigKey.direction, Direction.DOWN);
				idx++;
				break;
			case "left":
				umlConfig.setOption(UMLConfigKey.direction, Direction.LEFT);
				idx++;
				break;
			case "right":
				umlConfig.setOption(UMLConfigKey.direction, Direction.RIGHT);
				idx++;
				break;
			default:
				break;
			}

			if(idx>= elems.size())
				return umlConfig;
			
			// we have none, public, all
			switch (elems.get(idx)) {
			case "none":
				umlConfig.setOption(UMLConfigKey.members, MembersOption.NONE);
				idx++;
				break;
			case "public":
				umlConfig.setOption(UMLConfigKey.members, MembersOption.PUBLIC);
				idx++;
				break;
			case "all":
				umlConfig.setOption(UMLConfigKey.members, MembersOption.ALL);
				idx++;
				break;
			default:
				break;
			}

			if(idx>= elems.size())
				return umlConfig;
			
			
			// Up to three passes accept methods, fields or events in any order. A token matching
			// none of them leaves idx unchanged, so later passes see it again and it falls through
			// to the routing check.
			for(int i=0;i<3;i++) {
				if(idx>elems.size()-1)
					break;
				// we have 3 boolean values
				switch(elems.get(idx)) {
					case "methods": umlConfig.setOption(UMLConfigKey.showMethods, true); idx++;break;
					case "fields": umlConfig.setOption(UMLConfigKey.showFields, true); idx++;break;
					case "events": umlConfig.setOption(UMLConfigKey.showEvents, true); idx++;break;
				}
			}

			if(idx>= elems.size())
				return umlConfig;
			
			// we have orthogonal, splines
			switch (elems.get(idx)) {
			case "orthogonal":
				umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, true);
				idx++;
				break;
			case "splines":
				umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, false);
				idx++;
				break;
			default:
				break;
			}

			if(idx>= elems.size())
				return umlConfig;
			
			// we have package
			if(elems.get(idx).equals("package")) {
				umlConfig.setOption(UMLConfigKey.showPackageInformation, true);
				idx++;
			}
			if(idx>= elems.size())
				return umlConfig;

			// we have full signature
			if(elems.get(idx).equals("full signature")) {
				umlConfig.setOption(UMLConfigKey.showFullMethodSignature, true);
				idx++;
			}

			if(idx>= elems.size())
				return umlConfig;

			// we have "association labels"
			if(elems.get(idx).equals("association labels")) {
				umlConfig.setOption(UMLConfigKey.showAssociationLabels, true);
				idx++;
			}
			
			if(idx>= elems.size())
				return umlConfig;

			// we have "group by package"
			if(elems.get(idx).equals("group by package")) {
				// Grouping by package forces orthogonal routing, overriding a "splines" token, and
				// turns UP or DOWN into RIGHT; LEFT and RIGHT are kept.
				umlConfig.setOption(UMLConfigKey.groupByPackage, true);
				umlConfig.setOption(UMLConfigKey.orthogonalEdgeRouting, true);
				if(umlConfig.getOption(UMLConfigKey.direction)==Direction.DOWN ||
						umlConfig.getOption(UMLConfigKey.direction)==Direction.UP) 
					umlConfig.setOption(UMLConfigKey.direction, Direction.RIGHT);
				idx++;
			}

			// Tokens left over after the last group are ignored.
			return umlConfig;			
		}catch(Exception e) {
			return null;
		}
	}

	/**
	 * Gives a string representing the configuration
	 */
	public String toConfigString() {
		// Every option read here must be set, because switching on a null enum or unboxing a null
		// Boolean throws NullPointerException. Depth numbers are written only for CUSTOM_DEPTH
		// relations.
		StringBuilder sb = new StringBuilder();

		// parents, children, associations
		switch(getOption(UMLConfigKey.parents)) {
		case NONE: sb.append("none; "); break;
		case CUSTOM_DEPTH: sb.append(getOption(UMLConfigKey.parentsDepth)+"; ");break;
		case ALL: sb.append("all; ");break;
		case SELECTED: sb.append("selected; ");break;
		}
		switch(getOption(UMLConfigKey.children)) {
		case NONE: sb.append("none; "); break;
		case CUSTOM_DEPTH: sb.append(getOption(UMLConfigKey.childrenDepth)+"; "); break;
		case ALL: sb.append("all; ");break;		
		case SELECTED: sb.append("selected; ");break;
		}
		switch(getOption(UMLConfigKey.associations)) {
		case NONE: sb.append("none; "); break;
		case CUSTOM_DEPTH: sb.append(getOption(UMLConfigKey.associationsDepth)+"; ");break;
		case ALL: sb.append("all; ");break;
		case SELECTED: sb.append("selected; ");break;
		}
		
		// direction
		switch(getOption(UMLConfigKey.direction)) {
		case DOWN: sb.append("down; ");break;
		case UP: sb.append("up; ");break;
		case LEFT: sb.append("left; ");break;
		case RIGHT: sb.append("right; ");break;
		default: sb.append("up; ");break;
		}
				
		// show public, all, none members
		switch(getOption(UMLConfigKey.members)) {
		case NONE: sb.append("none; "); break;
		case PUBLIC: sb.append("public; "); break;
		case ALL: sb.append("all; "); break;		
		}
		// fields, methods, events - 3 booleans
		if(getOption(UMLConfigKey.showFields)) 
			sb.append("fields; ");
				
		if(getOption(UMLConfigKey.showEvents))
			sb.append("events; ");
		
		if(getOption(UMLConfigKey.showMethods))
			sb.append("methods; ");
				

		// Routing is always written, as either "orthogonal" or "splines".
		if(getOption(UMLConfigKey.orthogonalEdgeRouting))
			sb.append("orthogonal; ");
		else sb.append("splines; ");

		if(getOption(UMLConfigKey.showPackageInformation))
			sb.append("package; ");

		if(getOption(UMLConfigKey.showFullMethodSignature))
			sb.append("full signature; ");

		if(getOption(UMLConfigKey.showAssociationLabels))
			sb.append("association labels; ");

		if(getOption(UMLConfigKey.groupByPackage))
			sb.append("group by package; ");
		
		return sb.toString();
	}
	
	@Override
	public int hashCode() {
		// The hash comes only from the config string, so it agrees with equals; two configurations
		// that differ only in specador or selection get the same hash.
		final int prime = 31;
		int result = 1;
		result = prime * result + toConfigString().hashCode();
		return result;
	}

	/**
	 * Two objects are equal when they produce the same config string, so specador, the selection,
	 * the filters and the shared name are not compared. The call throws if either object lacks an
	 * option that toConfigString reads.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UMLDiagramConfiguration other = (UMLDiagramConfiguration) obj;
		if (!this.toConfigString().equals(other.toConfigString()))
			return false;
		return true;
	}


	/**
	 * typed keys of the diagram configuration options.
	 *
	 * @param <T>
	 */
	public static final class UMLConfigKey<T> {
		/**
		 * This string is the settings map key. The constants below all use distinct strings, so
		 * each typed key owns exactly one map entry.
		 */
		private String key;
		private UMLConfigKey(String key) {
			this.key = key;
		}

		public static final UMLConfigKey<RelationOption> parents = new UMLConfigKey<RelationOption>("uml.parents");
		public static final UMLConfigKey<Integer> parentsDepth = new UMLConfigKey<Integer>("uml.parents_depth");

		public static final UMLConfigKey<RelationOption> children = new UMLConfigKey<RelationOption>("uml.children");
		public static final UMLConfigKey<Integer> childrenDepth = new UMLConfigKey<Integer>("uml.children_depth");

		public static final UMLConfigKey<RelationOption> associations = new UMLConfigKey<RelationOption>("uml.associations");
		public static final UMLConfigKey<Integer> associationsDepth = new UMLConfigKey<Integer>("uml.associations_depth");
		
		public static final UMLConfigKey<Direction> direction = new UMLConfigKey<Direction>("uml.direction");
		public static final UMLConfigKey<MembersOption> members = new UMLConfigKey<MembersOption>("uml.members");

		public static final UMLConfigKey<Boolean> showFields = new UMLConfigKey<Boolean>("uml.show_fields");
		public static final UMLConfigKey<Boolean> showMethods = new UMLConfigKey<Boolean>("uml.show_methods");
		public static final UMLConfigKey<Boolean> showEvents = new UMLConfigKey<Boolean>("uml.show_events");

		public static final UMLConfigKey<Boolean> orthogonalEdgeRouting = new UMLConfigKey<Boolean>("uml.orthogonal_edge_routing");
		public static final UMLConfigKey<Boolean> showPackageInformation = new UMLConfigKey<Boolean>("uml.show_package_information");
		public static final UMLConfigKey<Boolean> showFullMethodSignature = new UMLConfigKey<Boolean>("uml.show_full_method_signature");
		public static final UMLConfigKey<Boolean> showAssociationLabels = new UMLConfigKey<Boolean>("uml.show_association_labels");
		public static final UMLConfigKey<Boolean> groupByPackage = new UMLConfigKey<Boolean>("uml.group_by_package");
		public static final UMLConfigKey<Boolean> specador = new UMLConfigKey<Boolean>("uml.specador");
	}

	/**
	 * CUSTOM_DEPTH goes with the matching depth key, which holds the number used.
	 */
	public enum RelationOption {NONE, SELECTED, CUSTOM_DEPTH, ALL}
	/**
	 * isPublicMembers tests for PUBLIC; toConfigString writes each constant as its lower-case
	 * name.
	 */
	public enum MembersOption {NONE, PUBLIC, ALL}


}
