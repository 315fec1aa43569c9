package ro.evvono.dvt.externaltools;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Settings of one external tool (builder): its commands, working directory, output patterns and
 * free attributes.
 */
@SuppressWarnings("rawtypes")
public interface IExternalToolsConfiguration {

	public void setWorkingDir(String workingDir);

	public void setWSLink(boolean wSLink);

	public void setPatterns(ExternalToolsPattern[] patterns);

	public void setName(String name);

	public void setFullCommand(String fullCommand);

	public void setFilterKinds(String[] filterKinds);

	public void setEnable(boolean builderEnable);

	public void setCleanCommand(String cleanCommand);

	public void setAutoCommand(String autoCommand);

	public boolean isWSLink();

	public String getWorkingDir();

	public ExternalToolsPattern[] getPatterns();

	public String getName();

	public String getFullCommand();

	public String[] getFilterKinds();

	public boolean getEnable();

	public String getConfigurationType();

	public String getCleanCommand();

	public String getAutoCommand();

	/**
	 * In ExternalToolsConfiguration, every typed read returns defaultValue when the attribute is
	 * missing or holds another type.
	 */
	public boolean getAttribute(String attributeName, boolean defaultValue);

	public int getAttribute(String attributeName, int defaultValue);

	public String getAttribute(String attributeName, String defaultValue);

	public List getAttribute(String attributeName, List defaultValue);

	public Set getAttribute(String attributeName, Set defaultValue);

	public Map getAttribute(String attributeName, Map defaultValue);

	public void setAttribute(String attributeName, Object attributeValue);

	public void removeAttribute(String attributeName);

	public boolean hasAttribute(String attributeName);

	/**
	 * In ExternalToolsConfiguration this is the live map, not a copy.
	 */
	public Map getAttributes();

	public void setAttributes(Map attributes);

	/**
	 * In ExternalToolsConfiguration the copy has its own attribute map, but its values are shared
	 * with the original.
	 */
	public IExternalToolsConfiguration getWorkingCopy();
}
