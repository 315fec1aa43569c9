/*
 * Wraps a reflection element as a node of a call hierarchy tree. A node carries either a hid and
 * its occurrence (callee direction) or a caller path plus lists of call sites keyed by integer
 * (caller direction). Each constructor fixes the compute strategy and marks children as not yet
 * computed, so children are filled in later. Position, file, label and flag fields are plain
 * mutable state set after construction. The copy constructor duplicates a node, and toString
 * builds a label from the element, hid and occurrence.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;

import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.callhierarchy.CallHierarchyComputeStrategy;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

public class CallHierarchyTreeElementWrapper extends RfTreeElementWrapper {

	public enum WrapperKind {
		RECURRENCE, POTENTIAL, ACTION_BLOCK, OVERRIDE, UPDATING, MACRO, NORMAL
	}

	private String hierarchyName;
	private RfTreeElementWrapper parent2;
	private int startLine;
	private int startColumn;
	private IFile file;
	private VlogMacroInfo macroInfo;
	private String label2;
	private boolean selectionFlag;
	private boolean recurseFlag;
	private boolean updateFlag;
	private WrapperKind kind;
	private CallHierarchyComputeStrategy computeStrategy;
	private Hid hid;
	private HidOccurrence occurrence;

	private String callerPath;
	private Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> callSites;

	/**
	 * Builds a callee-direction node. The strategy is always CALLEE here, and callerPath and
	 * callSites stay null, so getCallSiteLines returns null for such nodes.
	 */
	public CallHierarchyTreeElementWrapper(Object fElement, String name, Hid hid, HidOccurrence occ, WrapperKind kind) {
		super(fElement);
		this.hid = hid;
		this.hierarchyName = name;
		this.occurrence = occ;
		this.kind = kind;
		this.computeStrategy = CallHierarchyComputeStrategy.CALLEE;
		setExpanded(-2);
		setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, false);
	}
	
	/**
	 * Builds a caller-direction node. Hid and occurrence stay null, so toString labels it only by
	 * the wrapped element's name. The given map is kept by reference, not copied.
	 */
	public CallHierarchyTreeElementWrapper(Object fElement, String name, String callerPath, Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> functionCalls, WrapperKind kind) {
		super(fElement);
		this.hierarchyName = name;
		this.kind = kind;
		this.callerPath = callerPath;
		this.callSites = functionCalls;
		this.computeStrategy = CallHierarchyComputeStrategy.CALLER;
		setExpanded(-2);
		setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, false);
	}

	/**
	 * Builds a bare node with no name, hid or call sites, and the caller chooses the strategy.
	 */
	public CallHierarchyTreeElementWrapper(Object fElement, WrapperKind kind, CallHierarchyComputeStrategy computeStrategy) {
		super(fElement);
		this.kind = kind;
		this.computeStrategy = computeStrategy;
		setExpanded(-2);
		setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, false);
	}

	// copy - kind of
	public CallHierarchyTreeElementWrapper(CallHierarchyTreeElementWrapper elem) {
		super(elem.getRfElement());
		this.hierarchyName = elem.getHierarchyName();
		this.hid = elem.getHid();
		this.occurrence = elem.getOccurrence();
		this.setParent2(elem.getParent2());
		this.setStartLine(elem.getStartLine());
		this.setStartColumn(elem.getStartColumn());
		this.setFile(elem.getFile());
		this.setLabel2(elem.getLabel3());
		this.setSelectionFlag(elem.isSelectionFlag());
		this.setRecurseFlag(elem.isRecurseFlag());
		this.setUpdateFlag(elem.isUpdateFlag());
		this.kind = elem.getKind();
		this.setExpanded(elem.getExpanded());
		this.setAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED, elem.getAdditionalInfo(IDVTElementWrapper.Attribute.CHILDREN_COMPUTED));
		this.computeStrategy = elem.getComputeStrategy();
		this.callerPath = elem.getCallerPath();
		// The call-site map is rebuilt as a new LinkedHashMap, but each list value is the same
		// object as in the source, so changing a list through either node affects both. A source
		// with null call sites yields an empty map here, so getCallSiteLines on the copy returns
		// an empty list rather than null.
		this.callSites = new LinkedHashMap<>();
		if (elem.getCallSites() == null)
			return;
		
		for (Map.Entry<Integer, List<VlogCallerHierarchyFunctionCallInfo>> entry : elem.getCallSites().entrySet()) {
			this.callSites.put(entry.getKey(), entry.getValue());
		}
	}

	public void setMacroInfo(VlogMacroInfo information) {
		this.macroInfo = information;
	}

	public VlogMacroInfo getMacroInfo() {
		return macroInfo;
	}

	public RfTreeElementWrapper getParent2() {
		return parent2;
	}

	public void setParent2(RfTreeElementWrapper parent2) {
		this.parent2 = parent2;
	}

	public IFile getFile() {
		return file;
	}

	public void setFile(IFile file) {
		this.file = file;
	}

	public int getStartLine() {
		return startLine;
	}

	public void setStartLine(int startLine) {
		this.startLine = startLine;
	}

	public int getStartColumn() {
		return startColumn;
	}

	public void setStartColumn(int startColumn) {
		this.startColumn = startColumn;
	}

	public WrapperKind getKind() {
		return kind;
	}

	public boolean hasOccurrence() {
		if (occurrence != null)
			return true;

		return false;
	}

	public HidOccurrence getOccurrence() {
		return occurrence;
	}

	public void setOccurrence(HidOccurrence occurrence) {
		this.occurrence = occurrence;
	}

	public boolean hasHid() {
		if (hid != null)
			return true;

		return false;
	}

	public Hid getHid() {
		return hid;
	}

	public String getHierarchyName() {
		return hierarchyName;
	}

	public void setLabel2(String label) {
		this.label2 = label;
	}

	public String getLabel3() {
		return label2;
	}

	public void setSelectionFlag(boolean selectionFlag) {
		this.selectionFlag = selectionFlag;
	}

	public boolean isSelectionFlag() {
		return selectionFlag;
	}

	public void setRecurseFlag(boolean recurseFlag) {
		this.recurseFlag = recurseFlag;
	}

	public boolean isRecurseFlag() {
		return recurseFlag;
	}

	public void setUpdateFlag(boolean updateFlag) {
		this.updateFlag = updateFlag;
	}

	public boolean isUpdateFlag() {
		return updateFlag;
	}
	
	public List<Integer> getCallSiteLines() {
		if (callSites == null)
			return null;
		
		// Returns a fresh list of the keys in map iteration order, which is insertion order when
		// the map is a LinkedHashMap. It returns null only when no map was ever set.
		return new ArrayList<Integer>(callSites.keySet());
	}
	
	/**
	 * Scans the lists in map iteration order, skipping null or empty ones, and returns the depth
	 * of the first entry of the first non-empty list, or -1 when there is none. For example, {3:
	 * [], 7: [depth 5, depth 9]} gives 5.
	 */
	public int getFirstCallSiteLine() {
		if (callSites == null || callSites.isEmpty())
			return -1;
		
		for (List<VlogCallerHierarchyFunctionCallInfo> ranges : callSites.values()) {
			if (ranges != null && !ranges.isEmpty())
				return ranges.get(0).getDepth();
		}
		
		return -1;
	}
	
	/**
	 * Flattens the depths of all entries across all lists in map order, skipping null lists.
	 * Unlike getCallSiteLines it never returns null, and for the example above the result is [5,
	 * 9].
	 */
	public List<Integer> getAllCallSiteLines() {
		List<Integer> allDepths = new ArrayList<>();
		if (callSites == null || callSites.isEmpty())
			return allDepths;
		
		for (List<VlogCallerHierarchyFunctionCallInfo> ranges : callSites.values()) {
			if (ranges != null && !ranges.isEmpty())
				allDepths.addAll(ranges.stream().map(p -> p.getDepth()).collect(Collectors.toList()));
		}
		
		return allDepths;
	}
	
	public Map<Integer, List<VlogCallerHierarchyFunctionCallInfo>> getCallSites() {
		return callSites;
	}
	
	public CallHierarchyComputeStrategy getComputeStrategy() {
		return computeStrategy;
	}
	
	public void setComputeStrategy(CallHierarchyComputeStrategy computeStrategy) {
		this.computeStrategy = computeStrategy;
	}
	
	public String getCallerPath() {
		return callerPath;
	}

	@Override
	public String toString() {

		StringBuilder occurrenceLabel = new StringBuilder("");
		// The cast assumes the wrapped object is an RfNamedElement, and any other non-null type
		// throws ClassCastException.
		RfNamedElement wrappedElement = (RfNamedElement) getRfElement();
		if (wrappedElement != null) {
			occurrenceLabel.append(wrappedElement.getName());
		}

		// The hid name is used only when there is no wrapped element.
		if (hid != null) {
			if (wrappedElement == null) {
				occurrenceLabel.append(hid.getName());
			}

			HidOccurrence virtualOccurrence = hid.getOccurrence();

			if (occurrence == null && virtualOccurrence != null) {
				occurrenceLabel.append("-" + virtualOccurrence.getLine() + "-");
				occurrenceLabel.append(virtualOccurrence.getOffset());
			}
		}
		if (occurrence != null) {
			occurrenceLabel.append("-" + occurrence.getLine() + "-");
			occurrenceLabel.append("-" + occurrence.getOffset() + "-");
		}
		return occurrenceLabel.toString();
	}
}
