/*
 * Records a Design Hierarchy top selection as a project name, an element name and a list of scope
 * segments, and turns it to and from a colon-separated text form. toString writes each segment as
 * its kind, an apostrophe and its name, then ends with the element name. parseHistoryItem splits
 * that text back into RfNameTypeScopeHelper segments and builds a bracketed label. equals compares
 * the project and element names, then the text forms, so two items with different labels can still
 * be equal.
 */
package ro.evvono.vhdldt.model.reflection.views;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.utils.Utils;
import ro.evvono.vhdldt.model.reflection.util.RfNameTypeScopeHelper;

/**
 * This class is holding the reflexive information to restore the part of a project selected in the 
 * Design Hierarchy view (top).
 * 
 */
public class DHHistoryItem extends HistoryItem {

	/**
	 * Used by getProject to find the project and compared in equals; when it is null, getProject
	 * returns null.
	 */
	String projectName;
	
	String elementName;
	
	/**
	 * Ordered from outer to inner; only the last segment can have its architecture name appended
	 * by toString.
	 */
	private List<? extends DVTRfNameTypeScopeHelper> elementScope;
	
	private HistoryItemType historyItemType;
	
	/** @deprecated use {@link #DHHistoryItem(String , String, String , List, HistoryItemType)} instead */
	@Deprecated
	int elementType;
	
	public DHHistoryItem(String label, String projectName, String elementName, List<? extends DVTRfNameTypeScopeHelper> elementScope, HistoryItemType historyItemType) {
		super(label);
		this.projectName = projectName;
		this.elementName = elementName;
		this.elementScope = elementScope;
		this.historyItemType = historyItemType;
	}
	
	/**
	 * Any argument that is not a DHHistoryItem, including null, gives false.
	 */
	public boolean equals(Object hi) {
		if (hi instanceof DHHistoryItem) {
			DHHistoryItem lhi = (DHHistoryItem)hi;
			// The names are compared first, so the full text forms are built only when both names
			// match.
			boolean p = projectName.equals(lhi.projectName) && elementName.equals(lhi.elementName);
			if (!p) {
				return false;
			}
			String s1 = toString();
			String s2 = lhi.toString();
			return s1.equals(s2);
		}
		return false;
	}
	
	/**
	 * Builds the same text as toString for a given scope list, but ends with the last segment's
	 * name instead of the stored element name; an empty list throws IndexOutOfBoundsException at
	 * the size - 1 lookup.
	 */
	public String toString(List<? extends DVTRfNameTypeScopeHelper> elementSc) {
		StringBuilder result = new StringBuilder();
		int size = elementSc.size();
		String name = elementSc.get(size - 1).getElementName();		
		for(int i = 0; i < elementSc.size(); i++) {
			DVTRfNameTypeScopeHelper scopeSegment = elementSc.get(i);
			result.append(scopeSegment.getElementKind() + "'" + scopeSegment.getElementName()).append(":");
			if (scopeSegment instanceof RfNameTypeScopeHelper) {
				// For kind 2 on the last segment, an extra 256'arch: segment is added and the
				// architecture name becomes the trailing name, e.g. a last segment 2'e with
				// architecture rtl ends the text with 2'e:256'rtl:rtl.
				if (scopeSegment.getElementKind() == 2) {
					// the case for architecture with extra info about architecture name,
					if (i == size - 1) {
						String architectureName = ((RfNameTypeScopeHelper)scopeSegment).getElementArchitectureName();
						result.append("256'" + architectureName).append(":");
						name = architectureName;
					}
				}
			}
		}
		result.append(name);
		return result.toString();
	}
	
	public int hashCode() {
		// The label is left out, as equals ignores it.
		return elementName.hashCode() + projectName.hashCode() + elementScope.hashCode();
	}
	
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		// For example, segments (1, lib) and (3, top) with element name top give
		// "1'lib:3'top:top".
		for(int i = 0; i < elementScope.size(); i++) {
			DVTRfNameTypeScopeHelper scopeSegment = elementScope.get(i); 
			result.append(scopeSegment.getElementKind() + "'" + scopeSegment.getElementName()).append(":");
			if (scopeSegment instanceof RfNameTypeScopeHelper) {
				if (scopeSegment.getElementKind() == 2) {
					// the case for architecture with extra info about architecture name,
					if (i == elementScope.size() - 1) {
						String architectureName = ((RfNameTypeScopeHelper)scopeSegment).getElementArchitectureName(); 
						// A null architecture name adds nothing and keeps the stored element name.
						if (architectureName != null) {
							result.append("256'" + architectureName).append(":");
							elementName = architectureName;
						}
					}
				} 
			}
		}
		result.append(elementName);
		return result.toString();
	}

	/**
	 * 
	 * @param projectName project's name
	 */
	public static HistoryItem parseHistoryItem(String projectName, String top, boolean isElab, HistoryItemType historyItemType) {
		try {			
			// The split yields the segments followed by the trailing element name; fewer than two
			// pieces means there is no segment, so null is returned.
			List<String> pieces = new ArrayList<>(Arrays.asList(top.split("\\:")));
			if (pieces.size() < 2) {
				return null;
			}
			// Removing the last piece leaves only segment strings, e.g. "1'lib:3'top:top" gives
			// elementName top and pieces 1'lib and 3'top.
			String elementName = pieces.remove(pieces.size() - 1);
			List<DVTRfNameTypeScopeHelper> scopeHelpers = new ArrayList<>();
			for(String piece : pieces) {
				String[] scopePieces = piece.split("'");
				// Each segment must be exactly kind'name; a non-numeric kind throws
				// NumberFormatException, which the catch block logs before null is returned.
				if (scopePieces.length != 2) {
					return null;
				}
				scopeHelpers.add(new RfNameTypeScopeHelper(Integer.parseInt(scopePieces[0]), scopePieces[1]));
			}
			String fullName = elementName;
			// check to see if the last item is architecture,
			int len = pieces.size();
			String[] lastSegmentTypeAndName = pieces.get(len - 1).split("'");		
			int lastSegmentType =  Integer.parseInt(lastSegmentTypeAndName[0]);
			if (lastSegmentType == 256/*architecture*/) {
				String[] archPieces = pieces.get(2).split("'");
				String[] entityPieces = pieces.get(1).split("'");				
				fullName = archPieces[1] + " of " + entityPieces[1]; 
			}			
			// The label shows the project in brackets, followed by the element name or, when the
			// last segment has kind 256, the "arch of entity" form.
			String label = "[" + projectName + "] " + fullName;
			return new DHHistoryItem(label, projectName, elementName, scopeHelpers, historyItemType);
		} catch (Exception e) {
			// Any parse failure is logged and returned as null instead of being thrown to the
			// caller.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VHDL;
	}

	public IProject getProject() {
		if (projectName == null) {
			return null;
		}
		// Looking up the project by name is left to Utils.getBatchProjectFor.
		return Utils.getBatchProjectFor(projectName);
	}
	
	public List<? extends DVTRfNameTypeScopeHelper> getElementScope() {
		return elementScope;
	}

	public HistoryItemType getHistoryItemType() {
		return historyItemType;
	}
}
