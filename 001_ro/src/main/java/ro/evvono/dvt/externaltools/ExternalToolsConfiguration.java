package ro.evvono.dvt.externaltools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * External tool settings kept in memory: the named settings are attributes of one map, under the
 * keys of {@link IExternalToolsConstants}.
 */
@SuppressWarnings("rawtypes")
public class ExternalToolsConfiguration implements IExternalToolsConfiguration {

	/**
	 * These settings have no key in IExternalToolsConstants but share the same attribute map.
	 */
	private static final String ATTR_NAME = "ATTR_NAME";
	private static final String ATTR_WS_LINK = "ATTR_WS_LINK";
	private static final String ATTR_PATTERNS = "ATTR_PATTERNS";

	private Map<String, Object> fAttributes = new HashMap<>();

	@Override
	public void setWorkingDir(String workingDir) {
		setAttribute(IExternalToolsConstants.ATTR_WORKING_DIRECTORY_KEY, workingDir);
	}

	@Override
	public void setWSLink(boolean wSLink) {
		setAttribute(ATTR_WS_LINK, wSLink);
	}

	@Override
	public void setPatterns(ExternalToolsPattern[] patterns) {
		setAttribute(ATTR_PATTERNS, patterns);
	}

	@Override
	public void setName(String name) {
		setAttribute(ATTR_NAME, name);
	}

	@Override
	public void setFullCommand(String fullCommand) {
		setAttribute(IExternalToolsConstants.ATTR_FULL_COMMAND_KEY, fullCommand);
	}

	@Override
	public void setFilterKinds(String[] filterKinds) {
		setAttribute(IExternalToolsConstants.ATTR_FILTERS_KIND_KEY, filterKinds);
	}

	@Override
	public void setEnable(boolean builderEnable) {
		setAttribute(IExternalToolsConstants.ATTR_BUILDER_ENABLED_KEY, builderEnable);
	}

	@Override
	public void setCleanCommand(String cleanCommand) {
		setAttribute(IExternalToolsConstants.ATTR_CLEAN_COMMAND_KEY, cleanCommand);
	}

	@Override
	public void setAutoCommand(String autoCommand) {
		setAttribute(IExternalToolsConstants.ATTR_AUTO_COMMAND_KEY, autoCommand);
	}

	@Override
	public boolean isWSLink() {
		// A missing attribute, or one stored with another type, reads as the default. For example,
		// the String "true" reads as false.
		return getAttribute(ATTR_WS_LINK, false);
	}

	@Override
	public String getWorkingDir() {
		return getAttribute(IExternalToolsConstants.ATTR_WORKING_DIRECTORY_KEY, (String) null);
	}

	@Override
	public ExternalToolsPattern[] getPatterns() {
		Object patterns = fAttributes.get(ATTR_PATTERNS);
		// Anything but a pattern array reads as an empty array, so the result is never null.
		return patterns instanceof ExternalToolsPattern[] ? (ExternalToolsPattern[]) patterns : new ExternalToolsPattern[0];
	}

	@Override
	public String getName() {
		return getAttribute(ATTR_NAME, (String) null);
	}

	@Override
	public String getFullCommand() {
		return getAttribute(IExternalToolsConstants.ATTR_FULL_COMMAND_KEY, (String) null);
	}

	@Override
	public String[] getFilterKinds() {
		Object kinds = fAttributes.get(IExternalToolsConstants.ATTR_FILTERS_KIND_KEY);
		// Anything but a String array reads as an empty array, never null.
		return kinds instanceof String[] ? (String[]) kinds : new String[0];
	}

	@Override
	public boolean getEnable() {
		return getAttribute(IExternalToolsConstants.ATTR_BUILDER_ENABLED_KEY, false);
	}

	@Override
	public String getConfigurationType() {
		// Always the generic kind, whatever the attributes hold.
		return IExternalToolsConstants.GENERIC_KIND;
	}

	@Override
	public String getCleanCommand() {
		return getAttribute(IExternalToolsConstants.ATTR_CLEAN_COMMAND_KEY, (String) null);
	}

	@Override
	public String getAutoCommand() {
		return getAttribute(IExternalToolsConstants.ATTR_AUTO_COMMAND_KEY, (String) null);
	}

	@Override
	public boolean getAttribute(String attributeName, boolean defaultValue) {
		Object value = fAttributes.get(attributeName);
		// The typed lookups never throw on a type mismatch; they fall back to the default.
		return value instanceof Boolean ? (Boolean) value : defaultValue;
	}

	@Override
	public int getAttribute(String attributeName, int defaultValue) {
		Object value = fAttributes.get(attributeName);
		return value instanceof Integer ? (Integer) value : defaultValue;
	}

	@Override
	public String getAttribute(String attributeName, String defaultValue) {
		Object value = fAttributes.get(attributeName);
		return value instanceof String ? (String) value : defaultValue;
	}

	@Override
	public List getAttribute(String attributeName, List defaultValue) {
		Object value = fAttributes.get(attributeName);
		return value instanceof List ? (List) value : defaultValue;
	}

	@Override
	public Set getAttribute(String attributeName, Set defaultValue) {
		Object value = fAttributes.get(attributeName);
		return value instanceof Set ? (Set) value : defaultValue;
	}

	@Override
	public Map getAttribute(String attributeName, Map defaultValue) {
		Object value = fAttributes.get(attributeName);
		return value instanceof Map ? (Map) value : defaultValue;
	}

	@Override
	public void setAttribute(String attributeName, Object attributeValue) {
		// Values are stored without a type check. A mismatch shows up only when a typed getter
		// returns its default.
		fAttributes.put(attributeName, attributeValue);
	}

	@Override
	public void removeAttribute(String attributeName) {
		fAttributes.remove(attributeName);
	}

	@Override
	public boolean hasAttribute(String attributeName) {
		return fAttributes.containsKey(attributeName);
	}

	@Override
	public Map getAttributes() {
		// This is the live map, so changes made through it change this configuration.
		return fAttributes;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void setAttributes(Map attributes) {
		// The map is copied, so later changes to the caller's map do not reach this one. The
		// values themselves (arrays, lists) are shared. A null map clears every attribute.
		fAttributes = attributes == null ? new HashMap<>() : new HashMap<>(attributes);
	}

	@Override
	public IExternalToolsConfiguration getWorkingCopy() {
		// The copy gets its own map but shares the value objects, such as the pattern array, with
		// this configuration.
		ExternalToolsConfiguration copy = new ExternalToolsConfiguration();
		copy.setAttributes(fAttributes);
		return copy;
	}
}
