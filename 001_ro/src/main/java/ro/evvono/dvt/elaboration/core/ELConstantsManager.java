/*
 * Stores the constants produced by elaboration in two forms: parameter value sets keyed by design
 * element, and parameter key/value/location tuples indexed both by an untyped path plus parameter
 * name and by the path that declares each tuple. The two tuple indexes share the same list
 * objects, so removing tuples through the declaring-path index also removes them from the per-name
 * lists. reset discards all three stores, and appendConstantsReport prints the stored value sets
 * in a sorted text form.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValues.ParamKeyValueLocationTuple;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.utils.OptimizedLinkedHashMap;

public class ELConstantsManager {
	
	/**
	 * Design elements mapped to their parameter values
	 */
	private Map<IRfNamedElement, ELParamValues> paramValuesByElement = new ConcurrentHashMap<>();

	/**
	 * Untyped path, then parameter name, then the tuples recorded under that name; the inner maps
	 * are created on first use.
	 */
	private Map<ElementPath, Map<String, List<ParamKeyValueLocationTuple>>> tuplesByPathAndKey;
	/**
	 * Declaring path (tuple.path) mapped to the per-name lists that received a tuple with that
	 * path; a list is appended once per added tuple, so it can repeat.
	 */
	private Map<ElementPath, List<List<ParamKeyValueLocationTuple>>> tuplesByDeclaringPath;

	public ELConstantsManager() {
		this.tuplesByPathAndKey = new HashMap<>();
		this.tuplesByDeclaringPath = new HashMap<>();
	}

	public void storeValues(IRfNamedElement entryKey, ELParamValues values) {
		// ConcurrentHashMap rejects null keys and values, so null input is ignored here instead of
		// throwing.
		if (entryKey == null || values == null) {
			return;
		}
		paramValuesByElement.put(entryKey, values);
	}

	public ELParamValues getValues(IRfNamedElement entryKey) {
		if (entryKey == null || paramValuesByElement.isEmpty()) {
			return null;
		}
		return paramValuesByElement.get(entryKey);
	}

	public void removeValues(IRfNamedElement entryKey) {
		if (entryKey == null || paramValuesByElement.isEmpty()) {
			return;
		}
		paramValuesByElement.remove(entryKey);
	}

	public Map<String, List<ParamKeyValueLocationTuple>> getKeyedTuples(ElementPath untypedPath) {
		return tuplesByPathAndKey != null ? tuplesByPathAndKey.get(untypedPath) : null;
	}

	/**
	 * Example: a tuple named WIDTH with path P added under untyped path U lands in
	 * tuplesByPathAndKey[U][WIDTH], and that same list is appended to tuplesByDeclaringPath[P].
	 * The returned list is the shared per-name list, so callers see later additions too.
	 */
	public List<ParamKeyValueLocationTuple> addTuple(ElementPath untypedPath, ParamKeyValueLocationTuple tuple) {
		ElementPath enclosingPath = tuple.path;
		Map<String, List<ParamKeyValueLocationTuple>> byKeyHash = tuplesByPathAndKey.computeIfAbsent(untypedPath,
				k -> new OptimizedLinkedHashMap<>());
		List<List<ParamKeyValueLocationTuple>> byContainerHash = tuplesByDeclaringPath.computeIfAbsent(enclosingPath,
				k -> new ArrayList<>());
		List<ParamKeyValueLocationTuple> tupleList = byKeyHash.computeIfAbsent(tuple.name,
				k -> new ArrayList<>());
		tupleList.add(tuple);
		byContainerHash.add(tupleList);
		return tupleList;
	}

	public boolean hasPathEntries() {
		return !tuplesByPathAndKey.isEmpty();
	}

	public void removeTuplesOfPath(ElementPath pathToRemove) {
		// Only tuples whose own path equals the removed path are dropped; other tuples in a shared
		// list stay, and emptied lists remain in tuplesByPathAndKey.
		List<List<ParamKeyValueLocationTuple>> containers = tuplesByDeclaringPath.remove(pathToRemove);
		if (containers == null) {
			return;
		}
		for (List<ParamKeyValueLocationTuple> tupleList : containers) {
			tupleList.removeIf(t -> {
				return t.path.equals(pathToRemove);
			});
		}
	}

	public void reset() {
		paramValuesByElement = paramValuesByElement.isEmpty() ? paramValuesByElement : new ConcurrentHashMap<>();
		tuplesByPathAndKey = tuplesByPathAndKey.isEmpty() ? tuplesByPathAndKey : new HashMap<>();
		tuplesByDeclaringPath = tuplesByDeclaringPath.isEmpty() ? tuplesByDeclaringPath : new HashMap<>();
	}

	public void appendConstantsReport(StringBuilder sb, ELManager manager, int languageFlags) {
		// Sorts a copy of the entries, so the shared concurrent map itself is never reordered.
		List<Map.Entry<IRfNamedElement, ELParamValues>> namedValues = new ArrayList<>(paramValuesByElement.entrySet());
		// Sort by declaration order
		namedValues.sort((left, right) -> {
			IRfNamedElement first = left.getKey();
			IRfNamedElement second = right.getKey();
			if (first == second) {
				return 0;
			}

			LanguageKind firstLang = first.getLanguageKind();
			LanguageKind secondLang = second.getLanguageKind();
			if (firstLang != secondLang) {
				// Different languages: the VLOG element sorts first, so Verilog designs print
				// before the others.
				return firstLang == LanguageKind.VLOG ? -1 : 1;
			}

			int firstIdx = first.getDeclarationIndex();
			int secondIdx = second.getDeclarationIndex();

			// Example: indexes -1 and 3 compare as -1 < 3, so the unindexed element comes first;
			// two -1 indexes fall back to name order.
			if (firstIdx == -1 || secondIdx == -1) {
				return firstIdx == secondIdx ? first.getName().compareTo(second.getName())
						: Integer.compare(firstIdx, secondIdx);
			}

			// Both elements have a declaration index: compare by declaration order
			return first.isDeclaredBefore(manager.getProject().getSingleLangProject(firstLang.NATURE_ID), second) ? -1 : 1;
		});

		// In test mode the output is never truncated and number values also get a binary form.
		boolean inTests = TestHelper.isTestMode();
		int predefinedCount = 0;
		for (Map.Entry<IRfNamedElement, ELParamValues> entry : namedValues) {
			IRfNamedElement key = entry.getKey();
			// Predefined elements are skipped but counted, so the closing total covers only the
			// others.
			if (key.isPredefined()) {
				predefinedCount++;
				continue;
			}

			ELParamValues allParams = entry.getValue();
			ELParamValuesHidEvaluator evaluator = allParams.createHidEvaluator(key, null, manager);
			StringJoiner valueOutput = new StringJoiner(",");

			for (IRfNamedElement decl : key.getLocalElabConstants()) {

				//put a limit to output breakdown only when not running tests
				if (!inTests && valueOutput.length() > 1000) {
					valueOutput.add("...");
					break;
				}

				IELParamValue paramValue = allParams.get(decl.getElabName(true));
				// Constants with no stored value under their elaboration name are left out of the
				// line.
				if (paramValue == null) {
					continue;
				}
				String paramValueStr = paramValue.toDisplayString(
						ELUtils.resolveBitVectorContext(evaluator, decl, null, manager), languageFlags, false, false);
				StringBuilder paramFullStr = new StringBuilder("\n\t").append(decl.getName()).append(" = ")
						.append(paramValueStr);
				// we add the resolved value too only if we are running tests
				if (inTests && ELUtils.isParamValueNumber(paramValue)) {
					paramFullStr.append(" (").append(((ELParamValues.ParamValueNumber) paramValue).toRadixString(2))
							.append(")");
				}
				valueOutput.add(paramFullStr.toString());
			}
			// One line per element, as qualified name, then ' <-- ', then the joined constants in
			// parentheses; an element with no printable constants gives '()'.
			sb.append(key.getQualifiedName()).append(" <-- ").append("(" + valueOutput.toString() + ")")
					.append('\n');
		}

		// Example: 12 stored entries with 2 predefined print 10.
		sb.append("***Number of non-design entries = " + (paramValuesByElement.size() - predefinedCount));
	}

}
