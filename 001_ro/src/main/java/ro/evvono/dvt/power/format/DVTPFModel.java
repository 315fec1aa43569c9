package ro.evvono.dvt.power.format;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.power.format.upf.DVTUPFPowerSwitchInfo;

/**
 * Power format (UPF/CPF) model of a project: the power domains with the instances in their
 * extent, the supply ports and nets, and the power switches, below one top design.
 */
public class DVTPFModel {

	private IRfDesignElement topDesign;
	private boolean enabled = true;
	private boolean valid = true;
	private Map<String, DVTPFInfo> powerDomains = new LinkedHashMap<String, DVTPFInfo>();
	/**
	 * Instance path to the name of the domain whose extent holds it.
	 */
	private Map<ElementPath, String> domainsByPath = new LinkedHashMap<ElementPath, String>();
	private List<DVTPFSupplyPortInfo> supplyPorts = new ArrayList<DVTPFSupplyPortInfo>();
	private List<DVTPFSupplyNetInfo> supplyNets = new ArrayList<DVTPFSupplyNetInfo>();
	private List<DVTUPFPowerSwitchInfo> powerSwitches = new ArrayList<DVTUPFPowerSwitchInfo>();

	public DVTPFModel(IRfDesignElement topDesign) {
		this.topDesign = topDesign;
	}

	/**
	 * Drops the domains, supplies and switches and the top design, when the project's model is
	 * rebuilt; the model is no longer valid afterwards.
	 */
	public void dispose() {
		powerDomains.clear();
		domainsByPath.clear();
		supplyPorts.clear();
		supplyNets.clear();
		powerSwitches.clear();
		// Afterwards the getters give empty collections and a null top design.
		topDesign = null;
		valid = false;
	}

	public IRfDesignElement getTopDesign() {
		return topDesign;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Adds a domain with the instance paths of its extent; an instance already in another
	 * domain's extent moves to this one.
	 */
	public void addPowerDomain(DVTPFInfo domain, Collection<ElementPath> extent) {
		// A domain added again under the same name replaces the earlier info; extent entries hold
		// only the name, so earlier extents then resolve to the new info.
		powerDomains.put(domain.getName(), domain);
		for (ElementPath path : extent) {
			domainsByPath.put(path, domain.getName());
		}
	}

	public boolean hasPowerDomains() {
		return !powerDomains.isEmpty();
	}

	public Collection<DVTPFInfo> getPowerDomains() {
		return powerDomains.values();
	}

	public DVTPFInfo getDomainInfo(String domainName) {
		return domainName == null ? null : powerDomains.get(domainName);
	}

	/**
	 * Name of the domain of the instance: the domain of the instance itself or, failing that, of
	 * its nearest parent in a domain's extent; null when no parent is in one.
	 */
	public String getDomainName(ElementPath path) {
		String domainName = null;
		// Starts below zero so an extent path of length zero can still match.
		int matchedLength = -1;
		if (path == null) {
			return null;
		}
		// Every extent is checked, so the cost grows with the number of extent paths.
		for (Map.Entry<ElementPath, String> entry : domainsByPath.entrySet()) {
			ElementPath extentPath = entry.getKey();
			// Only a strictly longer match wins, so among extents of equal length the first one
			// added is kept. With extents top for A and top/u1 for B, top/u1/u2 gets B.
			if (extentPath.length() > matchedLength && path.startsWith(extentPath)) {
				domainName = entry.getValue();
				matchedLength = extentPath.length();
			}
		}
		return domainName;
	}

	public String getDomainForPath(ElementPath path) {
		return getDomainName(path);
	}

	public String getPDNameForPath(ElementPath path) {
		return getDomainName(path);
	}

	public DVTPFInfo getPDInfoForInstance(ElementPath path) {
		return getDomainInfo(getDomainName(path));
	}

	public DVTPFInfo getPFInfo(ElementPath path) {
		return getPDInfoForInstance(path);
	}

	/**
	 * The key is a domain name or a "/"-separated instance path.
	 */
	public DVTPFInfo getInfo(String key) {
		if (key == null) {
			return null;
		}
		DVTPFInfo info = powerDomains.get(key);
		if (info != null) {
			return info;
		}
		// A domain name is tried first, so a domain named like an instance path shadows that path.
		return getPDInfoForInstance(ElementPath.from(key, "/"));
	}

	public RGB getColorForPath(ElementPath path) {
		DVTPFInfo info = getPDInfoForInstance(path);
		return info == null ? null : info.getColor();
	}

	public void addSupplyPort(DVTPFSupplyPortInfo port) {
		supplyPorts.add(port);
	}

	/**
	 * Returns the live list; changes made through it change the model.
	 */
	public List<DVTPFSupplyPortInfo> getSupplyPorts() {
		return supplyPorts;
	}

	public void addSupplyNet(DVTPFSupplyNetInfo net) {
		supplyNets.add(net);
	}

	public List<DVTPFSupplyNetInfo> getSupplyNets() {
		return supplyNets;
	}

	public void addPowerSwitch(DVTUPFPowerSwitchInfo powerSwitch) {
		powerSwitches.add(powerSwitch);
	}

	public List<DVTUPFPowerSwitchInfo> getPowerSwitches() {
		return powerSwitches;
	}
}
