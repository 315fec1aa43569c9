/*
 * Collects one retention rule's settings: a fixed name, a group name and width bounds, the paths
 * it applies to, and for each path a set of retention cell infos. addPath registers a path with no
 * cells, addCellInfos merges cells into that path's set, and getPaths returns the registered paths
 * sorted by DVTPFCommand.ePComparator. RetentionSignal bundles a signal element, its active state
 * and its SIGNAL_TYPE, and markApplied sets a one-way applied flag.
 */
package ro.evvono.dvt.power.format;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplySet;

public class DVTPFRetentionRuleInfo {

	private String name;
	private String displayName;
	private String groupName;
	private int minWidth;
	private int maxWidth;


	public DVTPFRetentionRuleInfo(String name, String displayName, String groupName, int minWidth, int maxWidth) {
		super();
		this.name = name;
		this.displayName = displayName;
		this.groupName = groupName;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;

		// A TreeMap with no comparator relies on ElementPath's natural ordering, so keys must be
		// Comparable.
		cellsByPath = new TreeMap<ElementPath, Set<DVTPFRetentionCellInfo>>();
		applied = false;
	}

	private Map<ElementPath, Set<DVTPFRetentionCellInfo>> cellsByPath;

	/**
	 * Stores null as the path's cell set; addCellInfos treats null the same as a missing path, and
	 * calling addPath again wipes any cells merged earlier.
	 */
	public void addPath(ElementPath path) {
		cellsByPath.put(path, null);
	}

	/**
	 * Returns a new set, so changes to it do not reach the map; paths that ePComparator treats as
	 * equal collapse into one.
	 */
	public TreeSet<ElementPath> getPaths() {
		TreeSet<ElementPath> result = new TreeSet<ElementPath>(DVTPFCommand.ePComparator);
		result.addAll(cellsByPath.keySet());
		return result;
	}

	/**
	 * Merges into the path's set, creating a HashSet when the path is missing or holds null, and
	 * registers the path as a side effect. For example, a path holding {a} given {a, b} ends with
	 * {a, b}, since the HashSet drops the duplicate by equals and hashCode. A null cellInfos
	 * throws NullPointerException at addAll, before put, so a new path is not stored.
	 */
	public void addCellInfos(ElementPath path, Set<DVTPFRetentionCellInfo> cellInfos) {
		Set<DVTPFRetentionCellInfo> list = cellsByPath.get(path);
		if(list == null) {
			list = new HashSet<>();
		} 
		list.addAll(cellInfos);
		// Required when the set was just created; for an existing set it stores the same object
		// again.
		cellsByPath.put(path, list);
	}

	public void removePath(ElementPath path) {
		cellsByPath.remove(path);
	}

	private boolean applied;

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * One-way: no method sets applied back to false.
	 */
	public void markApplied() {
		applied = true;
	}

	public boolean isApplied() {
		return applied;
	}

	public static enum TargetType{
		FLOP,
		LATCH,
		BOTH;
	}

	public String getName() {
		return name;
	}

	public static enum SIGNAL_TYPE {
		SAVE,
		RESTORE,
		ASSERT_R_MUTEX,
		ASSERT_S_MUTEX,
		ASSERT_RS_MUTEX
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getMinWidth() {
		return minWidth;
	}

	/**
	 * minWidth can change after construction, while maxWidth keeps its constructor value.
	 */
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}

	public int getMaxWidth() {
		return maxWidth;
	}

	public enum RetentionParameters{
		RET_SUP_COR,
		NO_RET_SUP_COR,
		SAV_RES_COR,
		NO_SAV_RES_COR
	}

	/**
	 * Three-part value with getters only; its fields are set once in the constructor and never
	 * changed inside the class.
	 */
	public static class RetentionSignal{

		private IRfFieldElement signalElement;
		private DVTPFRetentionCellInfo.ActiveState activeState;
		private SIGNAL_TYPE signalType;

		public RetentionSignal(IRfFieldElement signalElement, DVTPFRetentionCellInfo.ActiveState activeState, SIGNAL_TYPE signalType) {
			this.signalElement = signalElement;
			this.activeState = activeState;
			this.signalType = signalType;
		}

		public IRfFieldElement getSignalElement() {
			return signalElement;
		}

		public DVTPFRetentionCellInfo.ActiveState getActiveState() {
			return activeState;
		}

		public SIGNAL_TYPE getSignalType() {
			return signalType;
		}
	}


	public void setSupplySet(DVTUPFSupplySet supplySet) {

	}


	public void setSupplyNetInfo(DVTPFSupplyNetInfo supplyNetInfo) {

	}

	public void setGroundNetInfo(DVTPFSupplyNetInfo groundNetInfo) {

	}

	public void setDisplayName(String displayName) {

	}

	public void setSinkName(String sinkName) {

	}

	public void setSourceName(String sourceName) {

	}

	public void setSignal(RetentionSignal signal) {

	}

	public void setRestoreSignal(RetentionSignal signal) {

	}

	public void setMutexSignal(RetentionSignal signal) {

	}

	public void validate() {

	}

	public void setParameters(RetentionParameters retentionParameters) {

	}

	public void setRestoreParameters(RetentionParameters retentionParameters) {

	}

	public void setPath(ElementPath path) {
	}

	public void setEnabled(boolean enabled) {
	}

	public void setTargetName(String targetName) {
	}

	public void setEnableName(String enableName) {
	}

	public void setResetName(String resetName) {
	}

	public void setClockName(String clockName) {
	}

	public void setTargetType(TargetType targetType) {
	}

	public void setInfo(DVTPFInfo upfInfo) {
	}

	public void prepare() {
	}

	public void commit() {
	}

	public void finish() {
	}

    public void setOptions(HashMap<String, String> options) {
	}

	public void addRetentionSignal(IRfNamedElement obj, DVTPFRetentionCellInfo.ActiveState activeState, SIGNAL_TYPE restore) {

    }
}
