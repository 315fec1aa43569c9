/*
 * Holds the metadata and results of one linter check for report generation. The constructor fixes
 * the rule metadata, turning the status and severity enums into their names and the label set into
 * a list of strings. Hits, autocorrect edits and autocorrect errors are filled in afterwards
 * through protected setters, so their getters return null until those setters are called. setHits
 * also derives the autocorrected and non-autocorrected subsets from the hits it receives.
 */
package ro.evvono.vlogdt.linter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

public class CheckInfo {
	private String id;
	private String title;
	private List<String> labels;
	private String name;// the rule path name
	private String version;
	private String description;
	/**
	 * Status and severity hold CheckStatus constant names, or an empty string when the constructor
	 * got null.
	 */
	private String status;
	private String severity;
	
	private String category;
	private String categoryDescription;
	
	private long runTime;
	private boolean autocorrectable;
	private boolean manualCheck;
	private boolean autocorrectEnabled;
	
	/**
	 * The two filtered lists are rebuilt from hits on each setHits call and are not updated if the
	 * hits list changes later.
	 */
	private List<HitInfo> hits;
	private List<HitInfo> autocorrectedHits;
	private List<HitInfo> nonAutocorrectedHits;
	private List<EditInfo> autocorrectEdits;
	private List<ErrorInfo> autocorrectErrors;
	
	private Map<String, List<String>> annotations;//list of annotation names and annotation values

	private List<ParameterInfo> parameters;
	private List<ParameterInfo> autocorrectParameters;
	
	public CheckInfo(String id, String name, String title, String version,
			Set<RuleLabel> labels,
			String description, CheckStatus status, CheckStatus severity, long ruleRunDuration,
			String category, String categoryDescription, boolean autocorrectable, boolean manualCheck,
			boolean autocorrectEnabled, Map<String, List<String>> annotations, List<ParameterInfo> parameters, 
			List<ParameterInfo> autocorrectParameters) {
		this.id = id;
		this.name = name;
		this.title = title;
		this.version = version;
		// A null label set becomes an empty list instead of null.
		this.labels = (labels == null ? Collections.emptyList() : RuleLabel.getValues(labels));
		this.description = description;
		this.status = (status == null ? "" : status.name());
		// Severity is also passed as a CheckStatus and is stored the same way as status.
		this.severity = (severity == null ? "" : severity.name());
		this.runTime = ruleRunDuration;
	    this.category = category;
	    this.categoryDescription = categoryDescription;
		this.autocorrectable = autocorrectable;
		this.manualCheck = manualCheck;
		this.autocorrectEnabled = autocorrectEnabled;
		this.annotations = annotations;
		this.parameters = parameters;
		this.autocorrectParameters = autocorrectParameters;
	}
	
	public String getId() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getVersion() {
		return version;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getStatus() {
		return status;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getCategoryDescription() {
		return categoryDescription;
	}
	
	public String getSeverity() {
		return severity;
	}
	
	public List<HitInfo> getHits() {
		return hits;
	}
	
	public List<HitInfo> getAutocorrectedHits() {
		return autocorrectedHits;
	}

	public List<HitInfo> getNonAutocorrectedHits() {
		return nonAutocorrectedHits;
	}



	public long getRunTime() {
		return runTime;
	}
	
	public boolean isAutocorrectable() {
		return autocorrectable;
	}
	
	public boolean isManualCheck() {
		return manualCheck;
	}
	
	public List<EditInfo> getAutocorrectEdits() {
		return autocorrectEdits;
	}
	
	public List<ErrorInfo> getAutocorrectErrors() {
		return autocorrectErrors;
	}
	
	/**
	 * Requires a non-null list. With three hits of which one is autocorrected, autocorrectedHits
	 * gets that one and nonAutocorrectedHits the other two, while hits keeps all three in their
	 * original order.
	 */
	protected void setHits(List<HitInfo> hits) {
		this.hits = hits;
		autocorrectedHits = hits.stream().filter(h -> h.isAutocorrected()).collect(Collectors.toList());
		nonAutocorrectedHits = hits.stream().filter(h -> !h.isAutocorrected()).collect(Collectors.toList());
	}
	
	protected void setAutocorrectEdits(List<EditInfo> autocorrectEdits) {
		this.autocorrectEdits = autocorrectEdits;
	}
	
	protected void setAutocorrectErrors(List<ErrorInfo> autocorrectErrors) {
		this.autocorrectErrors = autocorrectErrors;
	}
	
	public List<String> getLabels() {
		return labels;
	}
	
	/**
	 * Replaces the labels derived in the constructor.
	 */
	protected void setLabels(List<String> labels) {
		this.labels=labels;
	}
	
	public boolean isAutocorrectEnabled() {
		return autocorrectEnabled;
	}
	
	public Map<String, List<String>> getAnnotations(){
    	return annotations;
    }
    
    /**
     * An unknown name yields a fresh empty list, so adding to it does not change the map. The
     * annotations map given to the constructor must not be null for this call.
     */
    public List<String> getAnnotations(final String annotationName){
        return annotations.getOrDefault(annotationName, new ArrayList<>());
    }

	public List<ParameterInfo> getParameters() {return parameters;}
	
	public List<ParameterInfo> getAutocorrectParameters() {return autocorrectParameters;}
}
