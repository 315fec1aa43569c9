package ro.evvono.dvt.power.format;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.model.reflection.ElementPath;

/**
 * A power domain: its name, where it is declared, the colours it is shown with, its supply ports
 * and the isolation strategies and retention rules defined for it.
 */
public class DVTPFInfo {

	private String name;
	private String displayName;
	private String file;
	private int line;
	private int column;
	private int endLine;
	private RGB backgroundRgb;
	private RGB foregroundRgb;
	private DVTPFSupplyPortInfo supplyPort;
	private DVTPFSupplyPortInfo powerPort;
	private DVTPFSupplyPortInfo groundPort;
	/**
	 * Keyed by name in order of first addition; adding a strategy under a known name replaces it
	 * but keeps its position.
	 */
	private Map<String, DVTPFIsolationStrategyInfo> isolationStrategies = new LinkedHashMap<String, DVTPFIsolationStrategyInfo>();
	private Map<String, DVTPFRetentionRuleInfo> retentionRules = new LinkedHashMap<String, DVTPFRetentionRuleInfo>();

	/**
	 * Display name, colours and supply ports stay null until set.
	 */
	public DVTPFInfo(String name, String file, int line, int column, int endLine) {
		this.name = name;
		this.file = file;
		this.line = line;
		this.column = column;
		this.endLine = endLine;
	}

	public String getName() {
		return name;
	}

	/**
	 * getName, getDomainName and getPowerDomainName return the same field; file, line and colour
	 * likewise have more than one getter.
	 */
	public String getDomainName() {
		return name;
	}

	public String getPowerDomainName() {
		return name;
	}

	public boolean hasDisplayName() {
		// An empty display name counts as none.
		return displayName != null && !displayName.isEmpty();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFile() {
		return file;
	}

	public String getFilePath() {
		return file;
	}

	public int getLine() {
		return line;
	}

	public int getStartLine() {
		return line;
	}

	public int getColumn() {
		return column;
	}

	public int getEndLine() {
		return endLine;
	}

	/**
	 * The domain is drawn in its background colour.
	 */
	public RGB getColor() {
		return backgroundRgb;
	}

	public RGB getBackgroundRgb() {
		return backgroundRgb;
	}

	public RGB getForegroundRgb() {
		return foregroundRgb;
	}

	public void setColors(RGB backgroundRgb, RGB foregroundRgb) {
		this.backgroundRgb = backgroundRgb;
		this.foregroundRgb = foregroundRgb;
	}

	public boolean hasSupplyPort() {
		return supplyPort != null;
	}

	public DVTPFSupplyPortInfo getSupplyPort() {
		return supplyPort;
	}

	public void setSupplyPort(DVTPFSupplyPortInfo supplyPort) {
		this.supplyPort = supplyPort;
	}

	public DVTPFSupplyPortInfo getPowerPort() {
		return powerPort;
	}

	public DVTPFSupplyPortInfo getGroundPort() {
		return groundPort;
	}

	public void setPrimarySupply(DVTPFSupplyPortInfo powerPort, DVTPFSupplyPortInfo groundPort) {
		this.powerPort = powerPort;
		this.groundPort = groundPort;
	}

	public void addIsolationStrategy(DVTPFIsolationStrategyInfo strategy) {
		isolationStrategies.put(strategy.getName(), strategy);
	}

	public void addRetentionRule(DVTPFRetentionRuleInfo rule) {
		retentionRules.put(rule.getName(), rule);
	}

	public DVTPFIsolationStrategyInfo getIsolationStrategy(String strategyName) {
		return isolationStrategies.get(strategyName);
	}

	public DVTPFIsolationStrategyInfo getIsolationStrategyByName(String strategyName) {
		return getIsolationStrategy(strategyName);
	}

	/**
	 * Name of the first isolation strategy of this domain whose paths hold the element or one of
	 * its parents; null when none does.
	 */
	public String getIsolationStrategyName(ElementPath elementPath) {
		// The order of addition decides which strategy wins when several cover the element.
		for (DVTPFIsolationStrategyInfo strategy : isolationStrategies.values()) {
			if (covers(strategy.getPaths(), elementPath)) {
				return strategy.getName();
			}
		}
		return null;
	}

	public String getIsolationStrategyByElement(ElementPath elementPath) {
		return getIsolationStrategyName(elementPath);
	}

	/**
	 * Name of the first retention rule of this domain whose paths hold the element or one of its
	 * parents; null when none does.
	 */
	public String getRetentionRuleByElement(ElementPath elementPath) {
		for (DVTPFRetentionRuleInfo rule : retentionRules.values()) {
			if (covers(rule.getPaths(), elementPath)) {
				return rule.getName();
			}
		}
		return null;
	}

	/**
	 * Name of the level-shifter strategy of this domain that holds the element; the domains read
	 * by this program record isolation and retention rules only, so there is none.
	 */
	public String getLevelShifterRuleName(ElementPath elementPath) {
		return null;
	}

	private static boolean covers(Iterable<ElementPath> paths, ElementPath elementPath) {
		// A null element is covered by nothing, and neither is any element when the path list is
		// empty.
		if (elementPath == null) {
			return false;
		}
		for (ElementPath path : paths) {
			if (elementPath.startsWith(path)) {
				return true;
			}
		}
		return false;
	}
}
