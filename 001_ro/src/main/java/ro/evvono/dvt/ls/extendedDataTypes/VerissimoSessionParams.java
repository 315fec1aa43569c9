/*
 * Holds the settings of an analysis session: a ruleset, waivers, an optional baseline HTML report,
 * report export options and several switches. It also has two fields without Gson annotations, a
 * finished flag and the compilation checks. Most switches are boxed Booleans, so each can be null
 * as well as true or false. Equality, hashing and toString all cover the same seven serialized
 * settings.
 */
package ro.evvono.dvt.ls.extendedDataTypes;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

import ro.evvono.dvt.buildconfig.VerissimoCompilationChecks;

/**
 * Parameters for verissimo session DTO
 * 
 *
 */
public class VerissimoSessionParams {

	@SerializedName("ruleset")
	private String ruleset;

	@SerializedName("waivers")
	private String waivers;

	@SerializedName("baselineHTMLReport")
	private String baselineHTMLReport;

	@SerializedName("prewaiveUnchangedFiles")
	private Boolean prewaiveUnchangedFiles;

	@SerializedName("autoExportHTMLReport")
	private Boolean autoExportHTMLReport;

	@SerializedName("includeSourcesInHTMLReport")
	private Boolean includeSourcesInHTMLReport;

	@SerializedName("htmlReportLocation")
	private String htmlReportLocation;

	@SerializedName("dvtSessionEnabled")
	private Boolean dvtSessionEnabled;

	@SerializedName("displayDefaultWaivers")
	private Boolean displayDefaultWaivers;

	/**
	 * Has no key annotation, so Gson would use the field name itself; it takes no part in equals,
	 * hashCode or toString.
	 */
	private boolean finished;

	private VerissimoCompilationChecks compilationChecks;

	public String getBaselineHTMLReport() {
		return baselineHTMLReport;
	}

	public Boolean getPrewaiveUnchangedFiles() {
		return prewaiveUnchangedFiles;
	}

	public Boolean getAutoExportHTMLReport() {
		return autoExportHTMLReport;
	}

	public String getHtmlReportLocation() {
		return htmlReportLocation;
	}

	public Boolean getIncludeSourcesInHTMLReport() {
		return includeSourcesInHTMLReport;
	}

	public String getRuleset() {
		return ruleset;
	}

	public String getWaivers() {
		return waivers;
	}

	public VerissimoCompilationChecks getCompilationChecks() {
		return compilationChecks;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setRuleset(String ruleset) {
		this.ruleset = ruleset;
	}

	public void setWaivers(String waivers) {
		this.waivers = waivers;
	}

	public void setBaselineHTMLReport(String baselineHTMLReport) {
		this.baselineHTMLReport = baselineHTMLReport;
	}

	public void setPrewaiveUnchangedFiles(Boolean prewaiveUnchangedFiles) {
		this.prewaiveUnchangedFiles = prewaiveUnchangedFiles;
	}

	public void setAutoExportHTMLReport(Boolean autoExportHTMLReport) {
		this.autoExportHTMLReport = autoExportHTMLReport;
	}

	public void setHtmlReportLocation(String htmlReportLocation) {
		this.htmlReportLocation = htmlReportLocation;
	}

	public void setIncludeSourcesInHTMLReport(Boolean includeSourcesInHTMLReport) {
		this.includeSourcesInHTMLReport = includeSourcesInHTMLReport;
	}

	/**
	 * Takes raw check names and wraps them in a new VerissimoCompilationChecks on each call,
	 * replacing any earlier object; the getter returns the wrapper, not the list.
	 */
	public void setCompilationChecks(List<String> compilationChecks) {
		this.compilationChecks = new VerissimoCompilationChecks(compilationChecks);
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public Boolean getDvtSessionEnabled() {
		return dvtSessionEnabled;
	}

	public void setDvtSessionEnabled(Boolean dvtSessionEnabled) {
		this.dvtSessionEnabled = dvtSessionEnabled;
	}

	public Boolean getDisplayDefaultWaivers() {
		return displayDefaultWaivers;
	}

	public void setDisplayDefaultWaivers(Boolean displayDefaultWaivers) {
		this.displayDefaultWaivers = displayDefaultWaivers;
	}

	/**
	 * A baseline report is used when its location is given.
	 */
	public boolean isUseBaselineReport() {
		// An empty string counts the same as null, so clearing the field with either value turns
		// baseline use off; a report path such as base.html turns it on.
		return baselineHTMLReport != null && !baselineHTMLReport.isEmpty();
	}

	@Override
	public int hashCode() {
		// Covers the same seven settings as equals; dvtSessionEnabled, displayDefaultWaivers,
		// finished and compilationChecks are left out of both.
		return Objects.hash(autoExportHTMLReport, baselineHTMLReport, prewaiveUnchangedFiles, htmlReportLocation,
				includeSourcesInHTMLReport, ruleset, waivers);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (this.getClass() != obj.getClass()) return false;
		VerissimoSessionParams other = (VerissimoSessionParams) obj;
		// Objects.equals lets null match null, so two sessions with every report option unset
		// compare equal when their ruleset and waivers match.
		if (Objects.equals(autoExportHTMLReport, other.autoExportHTMLReport)
				&& Objects.equals(baselineHTMLReport, other.baselineHTMLReport)
				&& Objects.equals(prewaiveUnchangedFiles, other.prewaiveUnchangedFiles)
				&& Objects.equals(htmlReportLocation, other.htmlReportLocation) &&
				Objects.equals(includeSourcesInHTMLReport, other.includeSourcesInHTMLReport) &&
				Objects.equals(ruleset, other.ruleset) &&
				Objects.equals(waivers, other.waivers)) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("VerissimoSessionParams [ruleset=");
		builder.append(ruleset);
		builder.append(", waivers=");
		builder.append(waivers);
		// Prints baselineHTMLReport under the label baselineReportLocation and
		// includeSourcesInHTMLReport as includeSources, so the log text uses names that differ
		// from the JSON keys.
		builder.append(", baselineReportLocation=");
		builder.append(baselineHTMLReport);
		builder.append(", prewaiveUnchangedFiles=");
		builder.append(prewaiveUnchangedFiles);
		builder.append(", autoExportHtmlReport=");
		builder.append(autoExportHTMLReport);
		builder.append(", htmlReportLocation=");
		builder.append(htmlReportLocation);
		builder.append(", includeSources=");
		builder.append(includeSourcesInHTMLReport);
		builder.append("]");
		return builder.toString();
	}
}
