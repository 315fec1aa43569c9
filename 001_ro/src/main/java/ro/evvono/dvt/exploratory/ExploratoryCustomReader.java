package ro.evvono.dvt.exploratory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tools.jackson.dataformat.yaml.YAMLMapper;

/**
 * Reads a custom waivers file of the exploration (YAML, or JSON): a list of waivers, each with the
 * language it applies to and its conditions, e.g.
 *
 * <pre>
 * - language: vlog
 *   scope: [{type: package, name: my_pkg}, {type: class, name: "*_test"}]
 * - language: vlog
 *   scope_recursive: [{type: module, name: legacy_*}]
 * </pre>
 *
 * A waiver without a language applies to every language. Each language reads its own waivers into
 * its strategies.
 */
public abstract class ExploratoryCustomReader {

	/** Key of the language of a waiver. */
	public static final String LANGUAGE_KEY = "language";

	protected abstract String getLanguage();

	protected abstract CustomWaiversExploratoryStrategy getScopeStrategy(List<LinkedHashMap<String, Object>> scopeListHashMap);

	protected abstract CustomWaiversExploratoryStrategy getScopeRecursiveStrategy(List<LinkedHashMap<String, Object>> scopeListHashMap);

	/**
	 * @return for each waiver of this language, the strategies a token must all meet to be waived
	 */
	public List<List<CustomWaiversExploratoryStrategy>> read(File waiversFile) {
		List<List<CustomWaiversExploratoryStrategy>> waivers = new ArrayList<>();
		// Any value parses here; a file whose top level is not a list yields no waivers.
		Object root = new YAMLMapper().readValue(waiversFile, Object.class);
		if (!(root instanceof List)) {
			return waivers;
		}
		for (Object waiver : (List<?>) root) {
			// List entries that are not maps are skipped.
			if (!(waiver instanceof Map)) {
				continue;
			}
			Map<?, ?> waiverMap = (Map<?, ?>) waiver;
			Object language = waiverMap.get(LANGUAGE_KEY);
			// Languages are compared by exact text; a waiver without a language also applies here.
			if (language != null && !getLanguage().equals(language.toString())) {
				continue;
			}
			List<CustomWaiversExploratoryStrategy> strategies = new ArrayList<>();
			List<LinkedHashMap<String, Object>> scope = toScopeList(waiverMap.get(CustomWaiversExploratoryStrategy.SCOPE_KEY));
			// A scope value that is not a list is ignored; an empty list still yields a strategy.
			if (scope != null) {
				strategies.add(getScopeStrategy(scope));
			}
			List<LinkedHashMap<String, Object>> scopeRecursive = toScopeList(
					waiverMap.get(CustomWaiversExploratoryStrategy.SCOPE_RECURSIVE_KEY));
			if (scopeRecursive != null) {
				strategies.add(getScopeRecursiveStrategy(scopeRecursive));
			}
			// A waiver with no usable condition is dropped rather than kept as an empty list.
			if (!strategies.isEmpty()) {
				waivers.add(strategies);
			}
		}
		return waivers;
	}

	private static List<LinkedHashMap<String, Object>> toScopeList(Object value) {
		if (!(value instanceof List)) {
			return null;
		}
		List<LinkedHashMap<String, Object>> scopeList = new ArrayList<>();
		for (Object entry : (List<?>) value) {
			if (entry instanceof Map) {
				// Keys become strings and entry order is kept; list entries that are not maps are
				// skipped.
				LinkedHashMap<String, Object> scope = new LinkedHashMap<>();
				for (Map.Entry<?, ?> field : ((Map<?, ?>) entry).entrySet()) {
					scope.put(String.valueOf(field.getKey()), field.getValue());
				}
				scopeList.add(scope);
			}
		}
		return scopeList;
	}
}
