/*
 * Collects one isolation strategy's settings: a fixed name, editable display and group names,
 * width bounds, the paths it covers, a sense per signal path and a name per CPF control type.
 * Paths are kept in a TreeMap and handed out re-sorted by DVTPFCommand.ePComparator. Senses and
 * control values each reject a repeated key with IllegalArgumentException, so every key keeps its
 * first value. The applied flag moves one way, from false to true through markApplied.
 */
package ro.evvono.dvt.power.format;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.power.format.upf.DVTUPFSupplySet;

public class DVTPFIsolationStrategyInfo {

	private String name;
	private String displayName;
	private String groupName;
	/**
	 * minWidth and maxWidth are stored as given; nothing in the class compares them, and only
	 * minWidth has a setter.
	 */
	private int minWidth;
	private int maxWidth;
	
	
	public DVTPFIsolationStrategyInfo(String name, String displayName, String groupName, int minWidth, int maxWidth) {
		super();
		this.name = name;
		this.displayName = displayName;
		this.groupName = groupName;
		this.minWidth = minWidth;
		this.maxWidth = maxWidth;
		
		// A TreeMap with no comparator orders keys by ElementPath's natural ordering, so
		// ElementPath must be Comparable or the first put throws ClassCastException.
		cellsByPath = new TreeMap<ElementPath, Set<DVTPFIsolationCellInfo>>();
		sensesByPath = new HashMap<ElementPath, UPFIsolationSense>();
		// The EnumMap keeps at most one name per CPFControlType constant, three at most, and
		// rejects null keys.
		controlValues = new EnumMap<CPFControlType, String>(CPFControlType.class);
		
		// applied starts false, and markApplied is the only method that changes it.
		checked = false;
		applied = false;
	}
	
	private Map<ElementPath, Set<DVTPFIsolationCellInfo>> cellsByPath;
	
	/**
	 * Maps the path to null; adding a path that is already present keeps a single entry and resets
	 * its cell set to null.
	 */
	public void addPath(ElementPath path) {
		cellsByPath.put(path, null);
	}
	
	/**
	 * Returns a new TreeSet, so callers can change it without affecting this object; paths that
	 * ePComparator treats as equal collapse into one element.
	 */
	public TreeSet<ElementPath> getPaths() {
		TreeSet<ElementPath> result = new TreeSet<ElementPath>(DVTPFCommand.ePComparator);
		result.addAll(cellsByPath.keySet());
		return result;
	}
	
	public void setCellInfos(ElementPath path, Set<DVTPFIsolationCellInfo> cellInfos) {
		
	}
	
	/**
	 * Removing a path that is not present leaves the map unchanged.
	 */
	public void removePath(ElementPath path) {
		cellsByPath.remove(path);
	}
	
	public String getName() {
		return name;
	}
	
	public static enum UPFIsolationSense {
		HIGH,
		LOW
	}
	
	public static enum UPFIsolationLocation {
		SELF,
		OTHER,
		PARENT,
		FANOUT
	}
	
	public static enum UPFPortDirection {
		INPUTS,
		OUTPUTS,
		BOTH
	}
	
	public static enum UPFBoundary {
		LOWER,
		UPPER,
		BOTH
	}
	
	public static enum UPFAppliesToClampValue {
		ZERO,
		ONE,
		ANY,
		Z,
		LATCH,
		NONE
	}
	
	//////////////////////// CPF ////////////////////////////
	
	public static enum CPFValidLocation {
		FROM,
		TO,
		PARENT,
		SELF,
		AUTOMATIC,
		ANY
	}
	
	public static enum CPFIsolationTarget { 
		FROM,
		TO
		}
	
	public static enum CPFControlType {
		SYNC_ENABLE,
		SET,
		RESET
	}
	
	public static enum CPFClampValue {
		HIGH,
		LOW,
		HOLD,
		TRISTATE
	}

	public void setFlopName(String flopName) {
	}

	public void setClampNet(String clampNet) {
	}

	public void setEnabled(boolean enable) {
	}

	public void setInvertSense(boolean invertSense) {
	}

	public void setSupplySet(DVTUPFSupplySet supplySet) {
	}
	
	private boolean applied;
	
	public void markApplied() {
		applied = true;
	}
	
	public boolean isApplied() {
		return applied;
	}
	
	
	private boolean checked;
	
	public boolean isChecked() {
		return checked;
	}
	
	public void validate() {
	}
	
	public void setLocation(UPFIsolationLocation location) {
	}
	
	private Map<ElementPath, UPFIsolationSense> sensesByPath;
	
	/**
	 * Each path gets one sense: a second call for the same path throws and leaves the first sense
	 * in place, so adding HIGH and then LOW for one path keeps HIGH.
	 */
	public void addSense(ElementPath path, UPFIsolationSense sense) throws IllegalArgumentException {
		if (sensesByPath.containsKey(path)) {
			throw new IllegalArgumentException("Signal ''" + path + "'' already specified in '-isolation_signal' agument list");
		}
		sensesByPath.put(path, sense);
	}
	
	private String controlName;
	
	public void setControlName(String controlName) {
		this.controlName = controlName;
	}
	
	public String getControlName() {
		return controlName;
	}
	
	private Map<CPFControlType, String> controlValues;

	public void setOutputName(String outputName) {
	}
	
	public String getDisplayName() {
		return displayName;
	}	
	
	public void setInfo(DVTPFInfo cpfInfo) {
		
	}	
	
	public void setSupplyNetInfo(DVTPFSupplyNetInfo supplyNetInfo) {}
	public void setGroundNetInfo(DVTPFSupplyNetInfo groundNetInfo) {}
	
	public void setSinkName(String sinkName) {}
	
	public void setInputName(String inputName) {}
	
	public void setTarget(CPFIsolationTarget target) {}
	
	public void setValidLocation(CPFValidLocation validLocation) {}
	
	public void setBufferName(String bufferName) {}
	
	/**
	 * Follows the same rule as addSense per control type: SET twice throws, while SET and RESET
	 * each keep their own name; a null type passes containsKey and then makes the EnumMap put
	 * throw NullPointerException.
	 */
	public void addControlValue(CPFControlType cpfControlType, String name) {
		if (controlValues.containsKey(cpfControlType)) {
			throw new IllegalArgumentException("Control type ''" + cpfControlType + "'' already specified in '-isolation_control' agument list");
		}
		controlValues.put(cpfControlType, name);
	}

	public void setPathName(ElementPath path, String name) {
		
	}

	public void finish() {
		
	}

	public void prepare() {
		
	}

	public void commit() {
		
	}

	public void setOptions(HashMap<String, String> options) {
		
	}

	public String getGroupName() {
		return groupName;
	}
	
	/**
	 * The display and group names can be changed after construction, while name stays as given to
	 * the constructor.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public int getMinWidth() {
		return minWidth;
	}
	
	public void setMinWidth(int minWidth) {
		this.minWidth = minWidth;
	}
	
	public int getMaxWidth() {
		return maxWidth;
	}	
	
	
}
