/*
 * Holds one report category, made of a name, description, label, position and an insertion-ordered
 * set of checks, plus an optional AI blueprint name. The copy constructor deep-copies each check
 * through the RCheck copy constructor, so changing a copy's checks leaves the original's checks as
 * they were. Equality and hashing use only name and description, so categories with different
 * checks, labels or positions compare equal.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.LinkedHashSet;
import java.util.Set;

import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;

public class RCategory {
	private String					name;
	private String					description;
	private String					label;
	private Integer					position;
	private Set<RCheck>				checks;
	private String					aiBlueprintName;

	public RCategory(String name, String description, String label, Integer position)
	{
		super();
		this.name = name;
		this.description = description;
		this.label = label;
		this.position = position;
		// A LinkedHashSet keeps checks in insertion order, which formatCheckIds follows; adding a
		// check equal to one already held (by RCheck.equals) leaves the set unchanged.
		this.checks = new LinkedHashSet<>();
	}

	public RCategory(RCategory original) {
		super();
		this.name = original.name;
		this.description = original.description;
		this.label = original.label;
		this.position = original.position;
		this.aiBlueprintName = original.aiBlueprintName;
		this.checks = new LinkedHashSet<>();
		// Each RCheck copy keeps its source's serial, so formatCheckIds on the copy gives the same
		// ids as on the original.
		original.checks.stream().forEach(c -> this.checks.add(new RCheck(c)));
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public String getLabel()
	{
		return label;
	}

	public Integer getPosition()
	{
		return position;
	}

	/**
	 * The AI blueprint of the category it was made from; the report file does not carry it, so a
	 * category read back from a file has null (names none).
	 */
	public String getAIBlueprintName()
	{
		return aiBlueprintName;
	}

	public void setAIBlueprintName(String aiBlueprintName)
	{
		this.aiBlueprintName = aiBlueprintName;
	}

	public Set<RCheck> getChecks()
	{
		return checks;
	}

	public void setChecks(Set<RCheck> checks)
	{
		this.checks = checks;
	}

	public boolean addCheck(RCheck check)
	{
		// Returns false when an equal check is already present.
		return checks.add(check);
	}

	public RCategory self()
	{

		return this;
	}

	public String formatCheckIds()
	{
		StringBuilder builder = new StringBuilder("[");
		for (RCheck check : checks) {
			// For checks with serials 4 and 7 the loop builds "[4,7,"; the trailing comma is then
			// stripped before "]" is appended, giving "[4,7]".
			builder.append(check.getSerial()).append(',');
		}
		VerissimoReportWriter.removeTrailingComma(builder);
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal categories share a hash in sets and maps.
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		RCategory other = (RCategory) obj;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return name + " " + description;
	}

}
