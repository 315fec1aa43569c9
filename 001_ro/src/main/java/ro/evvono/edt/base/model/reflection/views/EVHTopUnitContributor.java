/*
 * Finds the top structs of a reflection project for the verification hierarchy views. All three
 * public getters go through collectDeterminants. It first uses struct/determinant pairs that the
 * project's build configuration properties name and validate. Only if there are none does it scan
 * units and keep those whose package-qualified name is never the type of a qualifying instance
 * field in another scanned unit. The struct named sys (or DVE in DVE mode) is kept with its own
 * determinant in both paths when present. Each getter then reshapes the pairs into history items,
 * a keyed map without sys and DVE, or bare structs.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.BuildConfigProperty;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;

/**
 * EVHTopUnitContributor finds the top structs of a project. They are either taken from the build configuration or,
 * when none are configured, deduced as the units that are not instantiated as fields of other units.
 *
 */
public enum EVHTopUnitContributor
{
	/**
	 * Sole instance; the enum holds no state and every call builds fresh collections.
	 */
	INSTANCE;

	/**
	 * Returns the top structs with their determinants as history items.
	 */
	public List<HistoryItem> getTops(RfProject rfProject, boolean inDVEmode, LanguageKind kind) {

		List<HistoryItem> tops = new ArrayList<>();
		List<RfStructDeterminat> allFound = new ArrayList<>();
		Collection<RfStructDeterminat> structs = collectDeterminants(rfProject, inDVEmode);
		if (structs != null) {
			allFound.addAll(structs);
		}

		for (RfStructDeterminat res : allFound) {
			FullName topFullName = new FullName(res.struct.getName(), res.determinant);
			String packageName = res.struct.getPackageName();

			// parseHistoryItem may return null, and such pairs are dropped, so the result can hold
			// fewer items than pairs found.
			VHHistoryItem vhhistoryItem = VHHistoryItem.parseHistoryItem(rfProject.getName(), packageName,
					topFullName, kind);
			if (vhhistoryItem != null) {
				tops.add(vhhistoryItem);
			}
		}
		return tops;
	}

	public Map<String, RfStruct> getTops(RfProject rfProject, boolean inDVEmode) {
		// LinkedHashMap keeps the order collectDeterminants produced; pairs with the same package
		// and determinant text overwrite each other, the later one winning.
		Map<String, RfStruct> tops = new LinkedHashMap<>();
		List<RfStructDeterminat> allFound = new ArrayList<>();
		Collection<RfStructDeterminat> structs = collectDeterminants(rfProject, inDVEmode);
		if (structs != null) {
			allFound.addAll(structs);
		}

		for (RfStructDeterminat res : allFound) {
			// sys and DVE are left out here, unlike in the other two getters.
			if (!(res.struct.getName().equals("sys")) && ((!res.struct.getName().equals("DVE")))){
				tops.put(res.struct.getPackageName() + DVTStringUtil.doubleColonPattern.toString()
				+ res.determinant.toString(), res.struct);
			}
		}
		return tops;
	}

	/**
	 * Always uses non-DVE mode, so sys is kept and DVE gets no special handling.
	 */
	public List<RfStruct> getAllTops(RfProject rfProject) {
		List<RfStructDeterminat> allFound = new ArrayList<RfStructDeterminat>();
		Collection<RfStructDeterminat> structs = collectDeterminants(rfProject, false);
		if (structs != null) {
			allFound.addAll(structs);
		}

		return allFound.stream().map(x -> x.struct).toList();
	}

	/**
	 * Pairs a struct with the determinant it was found under; it defines no equals, which is why
	 * containsDeterminant compares fields.
	 */
	static class RfStructDeterminat
	{
		private Determinant determinant;
		private RfStruct	struct;

		public RfStructDeterminat(RfStruct s, Determinant d) {
			struct = s;
			determinant = d;
		}
	}

	/**
	 * Linear search by RfField.equals; false for an empty list.
	 */
	private boolean containsField(RfField field, List<RfField> listOfUsedFields) {
		boolean present = false;

		for (RfField usedField : listOfUsedFields) {
			if (field.equals(usedField)) {
				present = true;
				break;
			}
		}
		return present;
	}

	/**
	 * A determinant is valid if it equals the struct's own, if the struct has subtypes under it,
	 * or if each part except the last is matched by a distinct field, own or inherited. A match
	 * means the field has an associated enum named like the part. Example: for parts [RED,
	 * FALSE'ok, top], RED passes if some field has an enum named RED. FALSE'ok only looks at the
	 * member named ok. top is skipped.
	 */
	private boolean isDeterminantValid(RfStruct rfStruct, Determinant d) {
		if (rfStruct == null) {
			return false;
		}

		if (d.equals(rfStruct.getDeterminant())) {
			return true;
		}
		List<?> subTypeDeterminants = rfStruct.getSubTypeDeterminants(d);
		if (subTypeDeterminants != null && !subTypeDeterminants.isEmpty()) {
			return true;
		}

		String[] determinantParts = d.toArray();

		// A field that matched one part is recorded here so it cannot satisfy a second part.
		List<RfField> usedFields = new LinkedList<RfField>();

		List<RfStructMember> structMembers = rfStruct.getFields();

		// Ancestor fields are appended so inherited fields can also match parts.
		RfStruct parentRfStruct = rfStruct.getParentStruct();
		List<RfStructMember> parentStructMembers;
		while (parentRfStruct != null) {
			parentStructMembers = parentRfStruct.getFields();
			structMembers.addAll(parentStructMembers);
			parentRfStruct = parentRfStruct.getParentStruct();
		}

		// The last part is excluded because getConfiguredDeterminants matches it against the
		// struct name.
		for (int i = 0; i < determinantParts.length - 1; i++) {
			String enumFieldLabel = "";
			// A part like type'field pins the match to the member with that name; with no quote
			// the label stays empty and any member may match.
			String[] pattern = DVTStringUtil.split2(DVTStringUtil.singleQuotePattern, determinantParts[i]);
			boolean enumFieldFound = false;

			if (pattern.length > 1) {
				enumFieldLabel = pattern[1];

			}
			// A bare TRUE or FALSE part, without a field label, makes the whole determinant
			// invalid.
			if ((pattern[0].equals("TRUE") || pattern[0].equals("FALSE")) && enumFieldLabel.isEmpty()) {
				return false;
			}
			for (RfStructMember member : structMembers) {
				if (!enumFieldLabel.isEmpty() && !member.getName().equals(enumFieldLabel)) {
					continue;
				}
				if (member instanceof RfField) {
					RfField field = (RfField) member;
					if (!containsField(field, usedFields)) {

						List<RfEnum> enumTypes = field.getAssociatedTypeEnums();

						if (enumTypes != null && !enumTypes.isEmpty()) {
							for (RfEnum enumType : enumTypes) {
								if (enumType.getName().equals(pattern[0])) {
									enumFieldFound = true;
									usedFields.add(field);
									break;
								}
							}
						}
					}
				}

			}
			// The first part left unmatched rejects the determinant; a one-part determinant has
			// nothing to check and passes.
			if (!enumFieldFound) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Linear scan comparing struct and determinant, used to keep repeated configuration entries
	 * from adding the same pair twice.
	 */
	private boolean containsDeterminant(List<RfStructDeterminat> structList, RfStruct struct, Determinant determinant) {
		for (RfStructDeterminat container : structList) {
			if (container.struct.equals(struct) && container.determinant.equals(determinant)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the structs and determinants configured through the {@link BuildConfigProperty} elements of the input
	 * {@link RfProject}. If none are configured, return an empty list.
	 *
	 */
	private List<RfStructDeterminat> getConfiguredDeterminants(boolean inDVEmode, RfProject rfProject) {
		List<RfStructDeterminat> relevantStructs = new LinkedList<>();

		List<BuildConfigProperty> configuredStructs = BuildConfigManager.getKind22Properties(rfProject.getProject());

		// An empty result makes collectDeterminants fall back to scanning units, so sys and DVE
		// are then found there instead.
		if (configuredStructs == null || configuredStructs.isEmpty()) {
			return relevantStructs;
		}

		for (RfStruct eStruct : rfProject.getAllStructs()) {
			// sys outside DVE mode, or DVE inside it, is added with its own determinant without
			// consulting the properties.
			if (!inDVEmode && eStruct.getName().equals("sys")) {
				relevantStructs.add(new RfStructDeterminat(eStruct, eStruct.getDeterminant()));
				continue;
			} else if (inDVEmode && eStruct.getName().equals("DVE")) {
				relevantStructs.add(new RfStructDeterminat(eStruct, eStruct.getDeterminant()));
				continue;
			}

			for (BuildConfigProperty currentStructProp : configuredStructs) {
				String determinantString = currentStructProp.getValue();
				String projectName = "";
				// An optional prefix before the doubleColonPattern separator limits the entry to
				// structs of that package; without one the entry applies to every package.
				String[] pattern1 = DVTStringUtil.split2(DVTStringUtil.doubleColonPattern, determinantString);
				if (pattern1.length > 1) {
					projectName = pattern1[0];
					determinantString = pattern1[1];
				}
				if (projectName.equals("") || eStruct.getPackageName().equals(projectName)) {
					String[] pattern2 = DVTStringUtil.split2(DVTStringUtil.whitespacePattern, determinantString);
					Determinant structDeterminate = new Determinant(pattern2);
					// The whole word list becomes the determinant, while its last word alone is
					// compared with the struct name.
					if (pattern2.length > 1) {
						determinantString = pattern2[pattern2.length - 1];
					}
					// The pair is added only when the name matches, the determinant validates, and
					// the same pair is not already present.
					if (eStruct.getName().equals(determinantString) && isDeterminantValid(eStruct, structDeterminate)
							&& !containsDeterminant(relevantStructs, eStruct, structDeterminate)) {
						relevantStructs.add(new RfStructDeterminat(eStruct, structDeterminate));
					}
				}
			}
		}

		return relevantStructs;
	}

	private Collection<RfStructDeterminat> collectDeterminants(RfProject rfProject, boolean inDVeMode) {
		// Keys are package-qualified struct names, so the instanced filter below can remove
		// entries by the same key; sys and DVE use their bare name and are never removed.
		Map<String, RfStructDeterminat> candidates = new HashMap<>();

		if (rfProject == null) {
			return candidates.values();
		}

		List<RfStructDeterminat> configuredList = getConfiguredDeterminants(inDVeMode, rfProject);
		// has a configuration stored in its properties
		if (!configuredList.isEmpty()) {
			return configuredList;
		}

		// DVE mode walks getAllPackages instead of getAllStructs.
		Collection<RfStruct> rfAllStructs = inDVeMode ? rfProject.getAllPackages() : rfProject.getAllStructs();

		if (rfAllStructs == null) {
			return candidates.values();
		}

		// find all "top" stuff...
		Set<String> instancedStructNames = new HashSet<>();

		for (RfStruct eStruct : rfAllStructs) {
			// prefixed with the package name to tell apart equally named structs from different packages
			String structName = eStruct.getPackageName() + DVTStringUtil.doubleColonPattern + eStruct.getName();

			if (!inDVeMode && eStruct.getName().equals("sys")) {
				candidates.put(eStruct.getName(), new RfStructDeterminat(eStruct, eStruct.getDeterminant()));
				continue;
			} else if (inDVeMode && eStruct.getName().equals("DVE")) {
				candidates.put(eStruct.getName(), new RfStructDeterminat(eStruct, eStruct.getDeterminant()));
				continue;
			}

			// Every unit's fields are scanned. A unit already seen as a field type is not added as a
			// candidate, but one that is only instanced later in the scan is added first and then
			// removed by the filter below.
			if (!eStruct.isPredefined() && eStruct.isUnit()) {

				// check its instance members

				List<RfStructMember> rfstructFields = eStruct.getFields();
				for (RfStructMember rfAttribute : rfstructFields) {

					// Only instance fields whose associated type is an RfStruct count; if that
					// type is an RfListType, its element type must also be an RfStruct.
					if (((RfField) rfAttribute).isInstance() && rfAttribute.getAssociatedType() instanceof RfStruct
							&& (!(rfAttribute.getAssociatedType() instanceof RfListType) || ((RfListType) rfAttribute
									.getAssociatedType()).getAssociatedType() instanceof RfStruct)) {

						if (!instancedStructNames.contains(structName)) {
							// The determinant comes from the field's full name; a later qualifying
							// field of the same unit overwrites it. A unit with no qualifying
							// field never becomes a candidate.
							candidates.put(structName,
									new RfStructDeterminat(eStruct, rfAttribute.getFullName().getDeterminant()));
						}

						// For list fields the element struct, not the list type, is marked as
						// instanced.
						if (rfAttribute.getAssociatedType() instanceof RfListType) {
							instancedStructNames
							.add(((RfListType) rfAttribute.getAssociatedType()).getAssociatedType()
									.getPackageName()
									+ DVTStringUtil.doubleColonPattern
									+ ((RfListType) rfAttribute.getAssociatedType()).getAssociatedType()
									.getName());

						} else {
							instancedStructNames.add(rfAttribute.getAssociatedType().getPackageName()
									+ DVTStringUtil.doubleColonPattern + rfAttribute.getAssociatedType().getName());
						}
					}
				}
			}
		}
		// filter the instanced structs

		for (String instancedStructName : instancedStructNames) {
			// Example: unit A has a field of type B, B has one of type C, and C has no struct
			// fields. Scanning marks B and C as instanced and adds A and possibly B as candidates;
			// removing B and C leaves only A, whatever the scan order.
			candidates.remove(instancedStructName);
		}
		List<RfStructDeterminat> tempList = new ArrayList<RfStructDeterminat>(candidates.values());
		// HashMap order is unspecified, so the fallback result is sorted by simple struct name.
		Collections.sort(tempList, (s1, s2) -> {
			return s1.struct.getName().compareTo(s2.struct.getName());
		});
		return tempList;
	}

}
