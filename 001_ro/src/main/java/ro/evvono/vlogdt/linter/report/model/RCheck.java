/*
 * Holds one check's report data: rule identity, source location, timing and status, plus its hits,
 * edits, input and output parameters, tags, labels and per-annotation index lists. A new instance
 * takes its serial from a static counter shared by all instances, which setCounter resets; the
 * copy constructor keeps the source's serial instead. The format methods render these collections
 * as bracketed, comma-separated lists for the report writer, quoting strings with quoteJs. Tag
 * values are derived from index lists by resolveTagValues, which works once until clearTagValues
 * empties them. Equality and hashing use only title, rule name, status, column and summary.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.annotations.AnnotationResults;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.report.VerissimoReportWriter;

public class RCheck {
	private String								ruleName;
	private String								summary;
	private String								path;
	private Set<RuleLabel>						labels;
	private String								source;
	private Integer								line;
	private Integer								column;
	private Integer								offset;
	private Set<RHit>							hits;
	private List<REdit>							edits;
	private List<RParameter>					inputParameters;
	private List<RParameter>					outputParameters;
	/**
	 * One inner list per TAG annotation, each holding positions into that annotation's tag set as
	 * ordered by iteration; resolveTagValues turns them into labels.
	 */
	private List<List<Integer>> indexLists;
	/**
	 * Filled by resolveTagValues with one label list per TAG annotation, in the same order as
	 * indexLists.
	 */
	private List<List<String>>					tagValues;
	private long								duration;
	private boolean								passed;
	private boolean								skipped;
	/**
	 * Shared by every instance; each call of the main constructor reads it and then increments it.
	 */
	private static int							counter;
	private int									serial;
	private Set<String>							tags;
	private String								message;
	public final static String					removedLabel	= "Removed Checks";
	public final static String					addedLabel		= "Added Checks";
	public final static String					commonLabel		= "Common";
	/**
	 * Maps each tag name to the number the report uses for it: removed 0, added 1, common 2; the
	 * three values are distinct, so each number identifies one name.
	 */
	public final static Map<String, Integer>	labelOrder		= new HashMap<>();

	static {
		labelOrder.put(removedLabel, 0);
		labelOrder.put(addedLabel, 1);
		labelOrder.put(commonLabel, 2);
	}

	private CheckStatus							status;
	private String								title;
	private boolean								enabled;

	public RCheck(String ruleName,
		String summary,
		String path,
		Set<RuleLabel> labels,
		String source,
		Integer offset,
		Integer line,
		Integer column,
		String title,
		CheckStatus status,
		long duration,
		boolean passed,
		boolean skipped,
		boolean isEnabled,
		String message)
	{
		super();
		this.ruleName = ruleName;
		this.summary = summary;
		this.path = path;
		this.labels = labels;
		this.source = source;
		this.offset = offset;
		this.line = line;
		this.column = column;
		this.hits = new LinkedHashSet<>();
		this.edits = new ArrayList<>();
		this.inputParameters = new ArrayList<>();
		this.outputParameters = new ArrayList<>();
		this.indexLists = new ArrayList<>();
		this.tagValues = new ArrayList<>();
		this.title = title;
		this.status = status;
		this.duration = duration;
		this.passed = passed;
		this.skipped = skipped;
		this.enabled = isEnabled;
		this.message = message;
		// After setCounter(5), the next two checks built here get serials 5 and 6.
		this.serial = counter++;
		this.tags = new LinkedHashSet<>();

	}

	public RCheck(RCheck c) {
		this.ruleName = c.ruleName;
		this.summary = c.summary;
		this.path = c.path;
		this.source = c.source;
		this.line = c.line;
		this.column = c.column;
		this.offset = c.offset;
		this.hits = new LinkedHashSet<>();
		// Hits are deep-copied through the RHit copy constructor; parameters, edits, tags and
		// labels get new lists holding the same elements.
		c.hits.stream().forEach(h -> this.hits.add(new RHit(h)));
		this.duration = c.duration;
		this.passed = c.passed;
		this.skipped = c.skipped;
		this.serial = c.serial;
		this.status = c.status;
		this.title = c.title;
		this.enabled = c.enabled;
		this.message = c.message;
		// These two lists are shared, not copied, so setIndex, addIndexList or addTagValues on
		// either check also shows in the other.
		this.indexLists = c.indexLists;
		this.tagValues = c.tagValues;
		this.inputParameters = new ArrayList<>();
		c.inputParameters.stream().forEach(p -> this.inputParameters.add(p));
		this.outputParameters = new ArrayList<>();
		c.outputParameters.stream().forEach(p -> this.outputParameters.add(p));
		this.edits = new ArrayList<>();
		c.edits.stream().forEach(e -> this.edits.add(e));
		this.tags = new LinkedHashSet<>();
		c.tags.stream().forEach(t -> this.tags.add(t));
		this.labels = new LinkedHashSet<>();
		c.labels.stream().forEach(t -> this.labels.add(t));
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public CheckStatus getStatus()
	{
		return status;
	}

	public void setStatus(CheckStatus status)
	{
		this.status = status;
	}

	public RCheck self()
	{
		return this;
	}

	public String getRuleName()
	{
		return ruleName;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getPath()
	{
		return path;
	}

	public String getSource()
	{
		return source;
	}

	public Integer getOffset()
	{
		return offset;
	}

	public Integer getLine()
	{
		return line;
	}

	public void setLine(Integer line)
	{
		this.line = line;
	}

	public Integer getColumn()
	{
		return this.column;
	}

	public void setColumn(int column)
	{
		this.column = column;
	}

	public Set<RHit> getHits()
	{
		return hits;
	}

	public boolean addHit(RHit hit)
	{
		return this.hits.add(hit);
	}

	public void setHits(Set<RHit> hits)
	{
		this.hits = hits;
	}

	public int getSerial()
	{
		return serial;
	}

	public void setOffset(Integer offset)
	{
		this.offset = offset;
	}

	public void setSerial(int serial)
	{
		this.serial = serial;
	}

	public static void setCounter(int i)
	{
		counter = i;

	}

	public void addTag(String tag)
	{
		tags.add(tag);

	}

	public void setMessage(String message)
	{
		this.message = message;

	}

	public String getMessage()
	{
		return message;
	}

	public void addTagForValue(Integer value)
	{
		// For 1 the filter finds the "Added Checks" entry and adds that name; a number not in
		// labelOrder adds nothing.
		Optional o = labelOrder.entrySet().parallelStream()
			.filter(e -> value.equals(e.getValue()))
			.findFirst();
		if (o.isPresent()) {
			String key = (String) ((Map.Entry) o.get()).getKey();
			tags.add(key);
		}
	}

	public Set<String> getTags()
	{
		return tags;
	}

	public List<Integer> getTagIndices()
	{
		// A tag added through addTag that is not a labelOrder key maps to null here.
		return tags.stream().map(t -> labelOrder.get(t)).collect(Collectors.toList());
	}

	public String formatTags()
	{
		StringBuilder builder = new StringBuilder();
		if (tags == null || tags.isEmpty()) {
			builder.append("[]");
		} else {
			builder.append('[');
			// Tags {"Added Checks", "Common"} give indices 1 and 2, so the result is "[1,2]".
			for (Integer i : getTagIndices()) {
				builder.append(i).append(',');
			}
			VerissimoReportWriter.removeTrailingComma(builder);
			builder.append("]");
		}
		return builder.toString();
	}

	public String formatInputParameters()
	{
		return formatParameters(inputParameters);
	}

	public String formatOutputParameters()
	{
		return formatParameters(outputParameters);
	}

	@SuppressWarnings("rawtypes")
	public String formatParameters(List<RParameter> parameters)
	{
		StringBuilder builder = new StringBuilder();
		if (parameters == null || parameters.isEmpty()) {
			builder.append("[]");
		} else {
			builder.append('[');
			for (RParameter p : parameters) {
				// Each parameter adds four quoted values to one flat list, in the order name,
				// default, description, user value, so two parameters give eight entries.
				builder.append(VerissimoReportWriter.quoteJs(p.getName())).append(',');
				builder.append(VerissimoReportWriter.quoteJs(p.getDefaultValue())).append(',');
				builder.append(VerissimoReportWriter.quoteJs(p.getDescription())).append(',');
				builder.append(VerissimoReportWriter.quoteJs(p.getUserValue())).append(',');
			}
			VerissimoReportWriter.removeTrailingComma(builder);
			builder.append("]");
		}
		return builder.toString();
	}

	public long getDuration()
	{
		return duration;
	}

	public void setDuration(long duration)
	{
		this.duration = duration;
	}

	public boolean isPassed()
	{
		return passed;
	}

	/**
	 * @return the skipped
	 */
	public boolean isSkipped()
	{
		return skipped;
	}

	/**
	 * @param skipped the skipped to set
	 */
	public void setSkipped(boolean skipped)
	{
		this.skipped = skipped;
	}

	public String formatHitIds()
	{
		StringBuilder builder = new StringBuilder("[");
		for (RHit hit : hits) {
			// Hits that are suppressed, current or reviewed are left out; only the indices of the
			// others are listed.
			if (hit.isSuppressed() || hit.isCurrent() || hit.isReviewed()) {
				continue;
			}
			builder.append(hit.getIndex()).append(',');
		}
		VerissimoReportWriter.removeTrailingComma(builder);
		builder.append("]");
		return builder.toString();
	}

	@SuppressWarnings("rawtypes")
	public String formatLabelIds(Map<RuleLabel, Integer> labelReportFormat)
	{
		StringBuilder builder = new StringBuilder("[");
		if (labels != null) {
			for (RuleLabel label : labels) {
				// Labels without an entry in the given map are skipped rather than written.
				Integer i = labelReportFormat.get(label);
				if (i == null) {
					continue;
				}
				builder.append(i).append(',');
			}
			VerissimoReportWriter.removeTrailingComma(builder);
		}
		builder.append("]");
		return builder.toString();
	}

	public String formatIndexLists()
	{
		StringBuilder builder = new StringBuilder("[");
		if (indexLists != null) {
			for (List<Integer> indexList : indexLists) {
				builder.append("[");
				// Index lists [[0,2],[1]] give "[[0,2],[1]]"; null entries inside an inner list
				// are skipped.
				for (Integer i : indexList) {
					if (i == null) {
						continue;
					}
					builder.append(i).append(',');
				}
				VerissimoReportWriter.removeTrailingComma(builder);
				// Each inner list ends with "],", and the removeTrailingComma after the loop
				// strips the last of these commas.
				builder.append("],");
			}
			VerissimoReportWriter.removeTrailingComma(builder);
		}
		builder.append("]");
		return builder.toString();
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes exactly the fields equals compares, keeping hash and equality consistent.
		result = prime * result + ((title == null) ? 0 : title.hashCode());
		result = prime * result + ((ruleName == null) ? 0 : ruleName.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + ((column == null) ? 0 : column.hashCode());
		result = prime * result + ((summary == null) ? 0 : summary.hashCode());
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
		RCheck other = (RCheck) obj;
		if (title == null) {
			if (other.title != null)
				return false;
		} else if (!title.equals(other.title))
			return false;
		if (ruleName == null) {
			if (other.ruleName != null)
				return false;
		} else if (!ruleName.equals(other.ruleName))
			return false;
		if (status != other.status)
			return false;
		if (column == null) {
			if (other.column != null)
				return false;
		} else if (!column.equals(other.column))
			return false;
		if (summary == null) {
			if (other.summary != null)
				return false;
		} else if (!summary.equals(other.summary))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		return ruleName;
	}

	public int countDisabledHits()
	{
		int count = 0;
		for (RHit hit : hits) {
			// Compares each hit's numeric status code with the ordinal of DISABLED.
			if (hit.getCheckStatusCode().intValue() == CheckStatus.DISABLED.ordinal()) {
				count++;
			}
		}
		return count;
	}

	public int countFlaggedHits()
	{
		int count = 0;
		for (RHit hit : hits) {
			// A hit counts as flagged when it is suppressed.
			if (hit.isSuppressed()) {
				count++;
			}
		}
		return count;
	}

	public List<REdit> getEdits()
	{
		return edits;
	}

	public void addEdits(List<REdit> edts)
	{
		this.edits.addAll(edts);

	}

	public void setInputParameters(List<RParameter> inputParameters)
	{
		this.inputParameters = inputParameters;
	}

	public void setOutputParameters(List<RParameter> outputParameters)
	{
		this.outputParameters = outputParameters;
	}

	public void addInputParameter(RParameter parameter)
	{
		// Drops a parameter whose user value is the four-letter string "null"; a null reference is
		// not caught by this test and is added.
		if ("null".equals(parameter.getUserValue())) {
			return;
		}
		this.inputParameters.add(parameter);
	}

	public List<RParameter> getInputParameters()
	{
		return this.inputParameters;
	}

	public void addOutputParameter(RParameter parameter)
	{
		if ("null".equals(parameter.getUserValue())) {
			return;
		}
		this.outputParameters.add(parameter);
		
	}
	public List<RParameter> getOutputParameters()
	{
		return this.outputParameters;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public Set<RuleLabel> getLabels()
	{
		return labels;
	}

	/**
	 * @param labels the labels to set
	 */
	public void setLabels(Set<RuleLabel> labels)
	{
		this.labels = labels;
	}

	public List<List<Integer>> getIndexLists()
	{
		return indexLists;
	}

	public void setIndexLists(List<List<Integer>> indexLists)
	{
		this.indexLists = indexLists;
	}

	public void addIndexList(List<Integer> indexList)
	{
		this.indexLists.add(indexList);
	}

	/**
	 * An out-of-range listIndex is ignored; a valueIndex at or past the end appends, so with an
	 * inner list of size 2, setIndex(0, 5, 9) puts 9 at position 2.
	 */
	public void setIndex(int listIndex, int valueIndex, int value)
	{
		if (listIndex < indexLists.size()) {
			List<Integer> valueList = indexLists.get(listIndex);
			if (valueIndex < valueList.size()) {
				valueList.set(valueIndex, value);
			} else {
				valueList.add(value);
			}
		}
	}

	/**
	 * Tag sets in tagsList are looked up by each annotation's position in annotationInfoList,
	 * while indexLists is consumed by a separate counter over TAG annotations only. For
	 * annotations [non-tag, tag, tag], the first tag reads tagsList.get(1) with indexLists.get(0)
	 * and the second reads tagsList.get(2) with indexLists.get(1).
	 */
	public boolean resolveTagValues(List<Set<String>> tagsList, List<AnnotationResults.AnnotationInfo> annotationInfoList)
	{
		// A non-empty tagValues means the values were already resolved, so the call does nothing
		// and reports success.
		if (!tagValues.isEmpty()) {
			return true;
		}
		// Returns false without touching tagValues when there are no tag sets or index lists, or
		// fewer tag sets than index lists.
		if (tagsList == null || this.indexLists == null || this.indexLists.isEmpty() || tagsList.size() < this.indexLists.size()) {
			return false;
		}

		int tagIndex = 0;
		for (int annotationIndex = 0; annotationIndex < annotationInfoList.size(); annotationIndex++) {
			AnnotationResults.AnnotationInfo info = annotationInfoList.get(annotationIndex);
			if (info.getType() == AnnotationType.TAG.ordinal()) {
				List<String> tagLabels = new ArrayList<>();
				// The label list is added before it is filled, so tagValues keeps one entry per
				// TAG annotation even when its index list or tag set is null and the entry stays
				// empty.
				tagValues.add(tagLabels);
				
				Set<String> tagSet = tagsList.get(annotationIndex);
				List<Integer> indexList = this.indexLists.get(tagIndex++);
				if (indexList != null && tagSet != null) {
					List<String> orderedTagSet = new ArrayList<>(tagSet);
					for (int i = 0; i < indexList.size(); i++) {
						Integer index = indexList.get(i);
						// With a tag set iterating as x, y, z and index list [2, 0], the labels
						// are ["z", "x"].
						String label = orderedTagSet.get(index);
						tagLabels.add(label);
					}
				}
			}
		}
		return true;
	}

	public void initIndexLists(int length)
	{
		// Replaces any existing index lists with length empty lists; for example, 3 gives [[], [],
		// []], ready for setIndex to append into.
		indexLists = new ArrayList<>(length);
		for (int i = 0; i < length; i++) {
			indexLists.add(new ArrayList<>());
		}
	}

	public List<List<String>> getTagValues()
	{
		return tagValues;
	}

	public boolean addTagValues(List<String> values)
	{
		return tagValues.add(values);
	}

	public void setTagValues(List<List<String>> tagValues)
	{
		this.tagValues = tagValues;
	}

	public void clearTagValues()
	{
		// A fresh empty list lets the next resolveTagValues call compute the values again instead
		// of returning early.
		tagValues = new ArrayList<>();
	}
}
