/*
 * Holds one linter report in memory: its metadata, categories and checks, hits, tags, file hashes,
 * annotation data and waivers. Most members are getters and setters that hand out the live
 * collections, so callers change the report directly through them. Hashes are stored as text keyed
 * by name, with the sentinel "NULLHASH" marking a hash that was null, and getHashKeys derives its
 * key set lazily from that map. Annotations and their value sets are kept as two parallel lists
 * that findLabels reads by shared index. The copy constructor gives some collections fresh
 * containers and shares the rest with the source report.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.mutable.MutableInt;
import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.linter.annotations.AnnotationField;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.ruleset.RulesetKind;

public class RReport {

	//Fields
	private RInfo info;
	/**
	 * Categories in report order; the copy constructor rebuilds checks from the checks of these
	 * categories.
	 */
	private List<RCategory> categories;
	private List<RCheck> checks;
	private List<RuleLabel> ruleLabels;
	private List<RHit> hits;
	private Set<String> tags;
	/**
	 * Parallel to annotationValues: entry i here describes the value set at index i there, and
	 * both stay null until set.
	 */
	private List<AnnotationResults.AnnotationInfo> annotations;
	private List<Set<String>> annotationValues;
	private List<RWaiver> waivers;
	private List<RPreWaiver> preWaivers;
	private String name;
	private String version;
	private RulesetKind rulesetKind;
	private String source;
	/**
	 * Hash text per key in insertion order, where "NULLHASH" marks a key whose hash was null.
	 */
	private LinkedHashMap<String, String> hashes;
	private LinkedHashMap<String, String> extraHashes;
	private LinkedHashMap<String, String> otherHashes;
	/**
	 * Key set returned by getHashKeys; it is filled from hashes only while it is empty.
	 */
	private Set<String> hashKeys;
	private String ruleset;
	private List<String> notes;
	private Map<Integer, String> lineMessages;
	private int count;
	private String description;
	private String title;
	private String subtitle;
	private Map<IPath, Integer> pathCounts;
	/**
	 * Mutable, so code holding the instance returned by getCounter changes this report's own count
	 * in place.
	 */
	private MutableInt counter;
	private LinkedHashMap<String, Set<RCheck>> checksByKey;
	
	

	
	

	
	//Constructors
	/**
	 * Creates a new report
	 */
	public RReport() {

		// annotations, annotationValues, notes, waivers, preWaivers and the string fields stay
		// null here, so setAnnotations and setAnnotationValues must run before addAnnotation,
		// addAnnotationValues or findLabels.
		info = new RInfo();
		categories = new ArrayList<RCategory>();
		checks = new ArrayList<RCheck>();
		ruleLabels = new ArrayList<RuleLabel>();
		hits = new LinkedList<RHit>();
		tags = new LinkedHashSet<>();
		lineMessages = new HashMap<>();
		
		// Hash values
		hashes = new LinkedHashMap<>();
		extraHashes = new LinkedHashMap<>();
		otherHashes = new LinkedHashMap<>();
		
		pathCounts = new LinkedHashMap<>();
		counter = new MutableInt(0);
		checksByKey = new LinkedHashMap<>();
		
		hashKeys = new LinkedHashSet<>();
		
	}
	
	public RReport(RReport report) {
		
		this.name = report.name;
		this.version = report.version;
		this.ruleset = report.ruleset;
		this.count = report.count;
		this.description = report.description;
		this.title = report.title;
		this.subtitle = report.subtitle;
		// Copies the numeric value, so incrementing one report's counter leaves the other's
		// unchanged.
		this.counter = new MutableInt(report.counter);
		this.rulesetKind= report.rulesetKind;
		
		// Tags, hash keys, the three hash maps, path counts and rule labels get new containers,
		// but the elements inside them are the same objects as in the source.
		this.tags = new LinkedHashSet<String>();
		report.tags.stream().forEach(tag -> this.tags.add(tag));
		this.hashKeys = new LinkedHashSet<String>();
		report.hashKeys.stream().forEach(hashKey -> this.hashKeys.add(hashKey));
		this.hashes = new LinkedHashMap<String, String>();
		report.hashes.entrySet().stream().forEach(entry -> this.hashes.put(entry.getKey(), entry.getValue()));
		this.extraHashes = new LinkedHashMap<String, String>();
		report.extraHashes.entrySet().stream().forEach(entry -> this.extraHashes.put(entry.getKey(), entry.getValue()));
		this.otherHashes = new LinkedHashMap<String, String>();
		report.otherHashes.entrySet().stream().forEach(entry -> this.otherHashes.put(entry.getKey(), entry.getValue()));
		this.pathCounts = new LinkedHashMap<IPath, Integer>();
		report.pathCounts.entrySet().stream().forEach(entry -> this.pathCounts.put(entry.getKey(), entry.getValue()));
		this.ruleLabels = new ArrayList<RuleLabel>();
		report.ruleLabels.stream().forEach(label -> this.ruleLabels.add(label));
		
		
		
		this.info = new RInfo(report.info);
		this.categories = new ArrayList<RCategory>();
		// Categories and hits are each copied through their own copy constructors.
		report.categories.stream().forEach(category -> this.categories.add(new RCategory(category)));
		this.checks = new ArrayList<RCheck>();		
		// checks is rebuilt from the copied categories instead of copied from report.checks, so it
		// holds exactly what getChecks of the new categories returns.
		this.categories.stream().forEach(category -> this.checks.addAll(category.getChecks()) );
		this.hits = new LinkedList<RHit>();
		report.hits.stream().forEach(hit -> this.hits.add(new RHit(hit)));
		
		// From here on the collections are shared by reference with the source report: a put or
		// add made through either report shows up in both.
		this.lineMessages = report.lineMessages;
		
		this.notes = report.notes;
		
		this.annotations = report.annotations;
		this.annotationValues = report.annotationValues;
		this.checksByKey = report.checksByKey;
		this.preWaivers = report.preWaivers;
		this.waivers = report.waivers;
				
		
		
	}
	
	//Methods
	public String checkNameOf(RHit hit){
		
		String ruleName = "";
		
		// Returns "" when there are no checks; otherwise the hit's line number is used directly as
		// the index into checks.
		if (!this.checks.isEmpty())
			ruleName = this.checks.get(hit.getLineNumber()).getRuleName();
		
		return ruleName;
		
	}
	
	/**
	 * Get a set of hash keys.
	 * If set is empty, add keys from hashes content.
	 * if hashes content is empty, this will be empty, but we have a chance to populate
	 */
	public Set<String> getHashKeys() {
		// Fills only once: with hashes {a, b} this returns {a, b}, and after a later putHash("c",
		// ...) it still returns {a, b} because the set is no longer empty.
		if (this.hashKeys.isEmpty())
			this.hashKeys.addAll(this.hashes.keySet());
		return hashKeys;
	}
	

	public LinkedHashMap<String, String> getHashes() {
		return hashes;
	}

	public LinkedHashMap<String, String> getExtraHashes() {
		return extraHashes;
	}
	
	public LinkedHashMap<String, String> getOtherHashes() {
		return otherHashes;
	}

	public void putHash(String key, byte[] hash) {
		// A null hash records "NULLHASH" only when the key has no value yet, so a real hash
		// already stored is kept; otherwise the bytes become upper-case hex text.
		if (hash == null)
			this.hashes.putIfAbsent(key, "NULLHASH");
		else
			this.hashes.put(key, DVTStringUtil.toHex(hash).toUpperCase());
			
	}
	
	public void putHashValue(String key, String hash) {
		// hash must not be null; the "NULLHASH" sentinel gets the same keep-existing treatment as
		// a null array in putHash, while any other text overwrites.
		if (hash.equals("NULLHASH"))
			this.hashes.putIfAbsent(key, "NULLHASH");
		else
			this.hashes.put(key, hash);
	}

	public void setHashes(LinkedHashMap<String, String> hashes) {
		// hashKeys is not reset here, so once filled, getHashKeys keeps returning keys taken from
		// the previous map.
		this.hashes = hashes;
	}

	public void setExtraHashes(LinkedHashMap<String, String> extraHashes) {
		this.extraHashes = extraHashes;
	}

	public void setOtherHashes(LinkedHashMap<String, String> otherHashes) {
		this.otherHashes = otherHashes;
	}

	public RInfo getInfo() {
		return info;
	}

	public void setInfo(RInfo info) {
		this.info = info;
	}

	/**
	 * @return Returns a list of categories that appear in the report. These categories are filled with corresponding checks that appear in the report.
	 */
	public List<RCategory> getCategories() {
		return categories;
	}

	public boolean addCategory(RCategory category) {
		return this.categories.add(category);
	}

	public void setCategories(List<RCategory> categories) {
		this.categories = categories;
	}

	public List<RCheck> getChecks() {
		return checks;
	}

	public boolean addCheck(RCheck check) {
		return this.checks.add(check);
	}

	public void setChecks(List<RCheck> checks) {
		this.checks = checks;
	}

	public List<RHit> getHits() {
		return hits;
	}

	public void addHits(List<RHit> hits){
		this.hits.addAll(hits);
	}
	
	public void addHit(RHit hit){
		this.hits.add(hit);
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}
	
	public List<AnnotationResults.AnnotationInfo> getAnnotations() {
		return annotations;
	}
	
	public void addAnnotation(String n, Set<Integer> l, int cn, AnnotationField cf) {
		// Appends to annotations only; its value set must be added with addAnnotationValues at the
		// same index for findLabels to pair them.
		this.annotations.add(new AnnotationResults.AnnotationInfo(n, l, cn, cf));
	}
	
	public void setAnnotations(List<AnnotationResults.AnnotationInfo> annotations) {
		this.annotations = annotations;
	}

	public List<Set<String>> getAnnotationValues() {
		return annotationValues;
	}
	
	public void addAnnotationValues(Set<String> annotationValue) {
		this.annotationValues.add(annotationValue);
	}

	public void setAnnotationValues(List<Set<String>> annotationValues) {
		this.annotationValues = annotationValues;
	}
	
	public Map<Integer, String> getLineMessages() {
		return lineMessages;
	}

	public void putLineMessage(int index, String message) {
		// A message already stored at the same index is replaced.
		this.lineMessages.put(index, message);
	}

	public void setLineMessages(Map<Integer, String> lineMessages) {
		this.lineMessages = lineMessages;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** First line of the report's dump file (the project name). */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** Second line of the report's dump file (the project path). */
	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public List<String> getNotes() {
		return notes;
	}
	
	public void setNotes(List<String> notes) {
		this.notes = notes;
	}
	
	public Map<IPath, Integer> getPathCounts() {
		return pathCounts;
	}

	public void setPathCounts(Map<IPath, Integer> pathCounts) {
		this.pathCounts = pathCounts;
	}

	public MutableInt getCounter() {
		return counter;
	}

	public void setCounter(MutableInt counter) {
		this.counter = counter;
	}

	public void putChecksByKey(String key, Set<RCheck> values) {
		// Replaces any set already stored under the same key.
		this.checksByKey.put(key, values);
	}
	
	public void setChecksByKey(LinkedHashMap<String, Set<RCheck>> checksByKey) {
		this.checksByKey = checksByKey;
	}

	public LinkedHashMap<String, Set<RCheck>> getChecksByKey() {
		return checksByKey;
	}
	
	public void setWaivers(List<RWaiver> waivers) {
		this.waivers = waivers;
	}

	public List<RWaiver> getWaivers() {
		return waivers;
	}

	/**
	 * The waivers file of the report: the file named by the first of its waivers that names one;
	 * null when no waiver does.
	 */
	public String getWaiversFile() {
		if (waivers == null) {
			return null;
		}
		for (RWaiver waiver : waivers) {
			// Waivers are scanned in list order, so an earlier waiver with a non-empty file name
			// wins over later ones.
			if (waiver.getWaiverFile() != null && !waiver.getWaiverFile().isEmpty()) {
				return waiver.getWaiverFile();
			}
		}
		return null;
	}
	
	public void setPreWaivers(List<RPreWaiver> preWaivers) {
		this.preWaivers = preWaivers;
	}

	public List<RPreWaiver> getPreWaivers() {
		return preWaivers;
	}
		

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public RulesetKind getRulesetKind() {
		return rulesetKind;
	}

	public void setRulesetKind(RulesetKind rulesetKind) {
		this.rulesetKind = rulesetKind;
	}

	public String getRuleset() {
		return ruleset;
	}

	public void setRuleset(String ruleset) {
		this.ruleset = ruleset;
	}

	public List<RuleLabel> getRuleLabels() {
		return ruleLabels;
	}

	public void setRuleLabels(List<RuleLabel> ruleLabels) {
		this.ruleLabels = ruleLabels;
	}
	
	public List<RuleLabel> findLabels() {
		// Finds the first annotation whose type equals the ordinal of AnnotationType.LABEL and
		// converts the value set at the same index through RuleLabel.valueOfString, keeping the
		// set's iteration order.
		for (int i = 0; i < this.annotations.size(); i ++)
			if(this.annotations.get(i).getType() == AnnotationType.LABEL.ordinal())
				return this.annotationValues.get(i).stream()
					.map(label -> RuleLabel.valueOfString(label))
					.collect(Collectors.toList());
		
		
			// Without a LABEL annotation a new empty list comes back, not the stored ruleLabels.
			return new LinkedList<RuleLabel>();
						
		
	}
	
	
}
