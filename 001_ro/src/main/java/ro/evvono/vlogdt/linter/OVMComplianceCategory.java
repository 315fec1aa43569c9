package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.Collection;

import ro.evvono.vlogdt.linter.standard.checks.OVMComplianceManualCheck;

/**
 * 
 * Represents an OVM Compliance Category
 *
 */
public class OVMComplianceCategory {
	private String fName;
	private String fDescription;
	private String fAIBlueprintName;
	private ArrayList<OVMComplianceCheck> fChecks;

	/**
	 * Constructor OVMComplianceCategory
	 * @param name category name
	 * @param description category description
	 * @param aiBlueprintName AI blueprint name of the category
	 */
	public OVMComplianceCategory(String name, String description, String aiBlueprintName) {
		fName = name;
		fDescription = description;
		fAIBlueprintName = aiBlueprintName;

		fChecks = new ArrayList<OVMComplianceCheck>();
	}

	public String getDescription() {
		return fDescription;
	}

	public String getName() {
		return fName;
	}

	public String getAIBlueprintName() {
		return fAIBlueprintName;
	}

	public void addCheck(OVMComplianceCheck check) {
		fChecks.add(check);
	}

	public void removeCheck(OVMComplianceCheck check) {
		fChecks.remove(check);
	}

	public void removeChecks(Collection<OVMComplianceCheck> collection) {
		fChecks.removeAll(collection);
	}

	/**
	 * @return true if the category contains checks. False otherwise.
	 */
	public boolean hasChecks() {
		// fChecks is set in the constructor, so the null test here and in the counters below only
		// matters if that changes.
		if (fChecks != null && !fChecks.isEmpty()) {
			return true;
		}

		return false;
	}

	public ArrayList<OVMComplianceCheck> getChecks() {
		return fChecks;
	}

	/**
	 * @return the number of checks belonging to the current compliance category
	 * (both enabled and disabled checks). 0 if no checks were found.
	 */
	public int getNofChecks( ) {
		return (fChecks == null) ? 0 : fChecks.size();
	}

	/**
	 * @return the number of only enabled checks from the compliance category.
	 * 0 if no checks were found.
	 */
	public int getNofEnabledChecks( ) {
		if (fChecks == null) {
			return 0;
		} else {
			int nofEnabledChecks = 0;
			for (OVMComplianceCheck check: fChecks) {
				if (check.isEnabled()) {
					nofEnabledChecks++;
				}
			}
			return nofEnabledChecks;
		}
	}

	/**
	 * @return the number of failed manual checks from the compliance category.
	 * 0 if no checks were found.
	 */
	public int getNofFailedManualChecks( ) {
		if (fChecks == null) {
			return 0;
		} else {
			int nofFailedManualChecks = 0;
			for (OVMComplianceCheck check: fChecks) {
				// Only enabled manual checks whose status is ERROR are counted; disabled failed
				// ones are ignored.
				if (check.isEnabled() && 
						(check instanceof OVMComplianceManualCheck) &&
						(((OVMComplianceManualCheck) check).getStatus() == CheckStatus.ERROR)) {
					nofFailedManualChecks++;
				}
			}
			return nofFailedManualChecks;
		}
	}

	public static final String MANUAL = "Manual";
}
