/*
 * Represents a Verilog design-hierarchy history entry, identified by project, element name,
 * optional configuration name and an ordered scope path of kind/name segments. toString turns the
 * entry into dotted text, and parseHistoryItem rebuilds an entry from that text, so both must
 * change together. equals compares project, element, configuration and each scope segment in
 * order, and getProject resolves the stored project name on demand.
 */
package ro.evvono.vlogdt.model.reflection.views;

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
import ro.evvono.vlogdt.model.reflection.util.RfNameTypeScopeHelper;

public class DHHistoryItem extends HistoryItem {

	String elementName;
	String projectName;
	private List<? extends DVTRfNameTypeScopeHelper> elementScope;
	private String configurationName;
	private HistoryItemType historyItemType;

	/**
	 * The scope list reference is stored as given, so later changes to that list show through this
	 * item.
	 */
	public DHHistoryItem(String label, String projectName, String elementName, String configurationName, List<? extends DVTRfNameTypeScopeHelper> elementScope, HistoryItemType historyItemType) {
		super(label);
		setConfigurationName(configurationName);
		this.projectName = projectName;
		this.elementName = elementName;
		this.elementScope = elementScope;
		this.historyItemType = historyItemType;
	}

	@Override
	public boolean equals(Object hi) {
		if (hi instanceof DHHistoryItem) {
			DHHistoryItem lhi = (DHHistoryItem) hi;
			boolean firstPart = this.projectName.equals(lhi.projectName) &&
					this.elementName.equals(lhi.elementName);
			if (!firstPart) {
				return false;
			}
			if ((getConfigurationName() != null) && !getConfigurationName().equals(lhi.getConfigurationName())) {
				return false;
			}
			// A null scope counts as length zero, so a null scope and an empty scope pass this
			// check alike.
			int size = this.elementScope != null ? this.elementScope.size() : 0;
			int otherSize = lhi.elementScope != null ? lhi.elementScope.size() : 0;
			if (size != otherSize) {
				return false;
			}

			// Segments are compared by position, so the same segments in a different order make
			// the items unequal.
			for (int i = 0; i < size; i++) {
				if (!this.elementScope.get(i).equals(lhi.elementScope.get(i))) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Unlike equals, this dereferences elementScope, so a null scope throws here.
		return this.projectName.hashCode() + this.elementName.hashCode() + this.elementScope.hashCode();
	}

	@Override
	public String toString() {
		// keep format in sync with parseHistoryItem
		StringBuilder result = new StringBuilder();

		// For example, a segment with kind 3 and name "a.b", configuration "cfg" and element "top"
		// give "3'a___dvt_dot___b.cfg'top".
		for (DVTRfNameTypeScopeHelper scopeSegment : this.elementScope) {
			String str = scopeSegment.getElementKind() + "'" + scopeSegment.getElementName();
			// Dots inside a segment would be read as separators when parsing, so they are swapped
			// for a marker that parseHistoryItem turns back into dots.
			str = str.replaceAll("\\.", "___dvt_dot___");
			result.append(str).append(".");

		}
		// With no configuration only the element name is written, which is the one-part form the
		// parser accepts when isElab is true.
		String configName = getConfigurationName();
		if ((configName != null) && !configName.isEmpty()) {
			result.append(configName).append("'");
		}
		result.append(this.elementName);
		return result.toString();
	}

	/**
	 * Parses a history item from the format produced by toString. For non-elaborated
	 * items the last segment holds the configuration name and the element name.
	 * Returns null if the text does not match the expected format.
	 */
	public static HistoryItem parseHistoryItem(String projectName, String top, boolean isElab, HistoryItemType historyItemType) {
		// keep format in sync with toString
		try {
			// Tracing "3'a___dvt_dot___b.cfg'top" with isElab false gives configuration "cfg",
			// element "top" and one scope segment of kind 3 named "a.b".
			List<String> pieces = new ArrayList<String>(Arrays.asList(top.split("\\.")));
			// At least one scope segment must come before the last piece, so text with no dot
			// yields null.
			if (pieces.size() < 2) {
				return null;
			}
			String last = pieces.remove(pieces.size() - 1);
			String[] elementNameType = last.split("'");
			String elementName = null;
			String configurationName = null;
			if (isElab) {
				if (elementNameType.length != 1) {
					return null;
				}
				elementName = elementNameType[0];
			} else {
				if (elementNameType.length != 2) {
					return null;
				}
				elementName = elementNameType[1];
				configurationName = elementNameType[0];
			}

			List<RfNameTypeScopeHelper> scopeHelpers = new ArrayList<RfNameTypeScopeHelper>();
			for (String piece : pieces) {
				String[] scopePieces = piece.split("'");
				if (scopePieces.length != 2) {
					return null;
				}
				// A kind that is not an integer makes parseInt throw, and the catch below logs the
				// error and returns null.
				scopeHelpers.add(new RfNameTypeScopeHelper(Integer.parseInt(scopePieces[0]), scopePieces[1].replaceAll("___dvt_dot___", ".")));
			}

			String label = "[" + projectName + "] " + elementName;
			return new DHHistoryItem(label, projectName, elementName, configurationName, scopeHelpers, historyItemType);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	@Override
	public IProject getProject() {
		// Without a project name there is nothing to look up, so null is returned without calling
		// Utils.
		if (this.projectName == null) {
			return null;
		}

		return Utils.getBatchProjectFor(this.projectName);
	}

	public List<? extends DVTRfNameTypeScopeHelper> getElementScope() {
		return elementScope;
	}

	public String getConfigurationName() {
		return configurationName;
	}


	public void setConfigurationName(String configurationName) {
		this.configurationName = configurationName;
	}
	
	public HistoryItemType getHistoryItemType() {
		return historyItemType;
	}
}
