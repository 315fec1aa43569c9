/*
 * Holds one linter finding for a report: where it was hit, which rule and check status produced
 * it, and extra data such as macro expansion paths, detail links, tags, edits and an error. Each
 * instance takes a sequence number from a static counter when it is constructed. Only hits that
 * are neither current nor suppressed advance that counter, and setCounter sets where the next
 * numbering starts. Tags and the view status are strings that map to small integer codes through
 * two static tables, which are read in both directions. Index groups hold positions into per-group
 * tag sets, and buildMessageGroups turns them into text lists once both are filled.
 */
package ro.evvono.vlogdt.linter.report.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.vlogdt.linter.CheckStatus;

public class RHit {
    private Integer checkStatusCode;
    private Integer lineNumber;
    private Integer column;
    private String message;
    private Integer ruleId;
    private List<MacroPathWrapper> macroPaths;
    private String ruleName;
    private String fileName;
    private List<DetailsLinkWrapper> detailsLinks;
    private List<List<Integer>> indexGroups;
    private List<List<String>> messageGroups;
    private List<Integer> indexes;
    private long duration;
    private String statusName;
    private boolean suppressed;
    private String suggestion;
    /**
     * Shared by every instance. The constructor copies it into index and increments it only for
     * hits that are neither current nor suppressed.
     */
    private static int counter = 0;
    private int index;
    private Set<String> tags;
    /**
     * Starts at -1 until setSortOrder assigns a value. The copy constructor carries it over
     * unchanged.
     */
    private Integer sortOrder = -1;
    /**
     * Fixed at construction because the class has no setter for it. Together with suppressed, it
     * decides whether construction advances counter.
     */
    private boolean current;

    private List<REdit> edits;
    private RError error;
    private boolean reviewed;

    public static final String NEW_FIXES = "New Fixes";
    public static final String REMOVED_RULES = "Removed Rules";
    public static final String NEW_FAILURES = "New Failures";
    public static final String ADDED_RULES = "Added Rules";
    public static final String COMMON = "Common";
    public static final String HIDDEN = "Hidden";

    public static final String BASELINE = "Baseline";
    public static final String CURRENT = "Current";

    /**
     * Maps each of the six category names to a distinct code from 0 to 5. Because the codes are
     * distinct, addTagByValue and getTagIndexes can convert in either direction without ambiguity.
     */
    public static final Map<String, Integer> statusIndexes;
    /**
     * Current is 0 and Baseline is 1. getStatusValue and setStatusValue translate statusName
     * through this table.
     */
    public static final Map<String, Integer> viewIndexes;

    static {
        statusIndexes = new HashMap<>();
        statusIndexes.put(NEW_FAILURES, 0);
        statusIndexes.put(NEW_FIXES, 1);
        statusIndexes.put(ADDED_RULES, 2);
        statusIndexes.put(REMOVED_RULES, 3);
        statusIndexes.put(COMMON, 4);
        statusIndexes.put(HIDDEN, 5);
        viewIndexes = new HashMap<>();
        viewIndexes.put(CURRENT, 0);
        viewIndexes.put(BASELINE, 1);
    }

    public RHit(Integer checkStatusCode, Integer lineNumber, Integer column, Integer ruleId, String ruleName,
            String fileName, boolean isSuppressed, boolean isCurrent) {
        super();
        this.checkStatusCode = checkStatusCode;
        this.lineNumber = lineNumber;
        this.column = column;
        this.ruleId = ruleId;
        this.ruleName = ruleName;
        this.fileName = fileName;
        this.macroPaths = new ArrayList<>();
        this.detailsLinks = new ArrayList<>();
        this.indexGroups = new ArrayList<>();
        this.messageGroups = new ArrayList<>();
        this.indexes = new ArrayList<>();
        this.tags = new LinkedHashSet<>();
        this.suppressed = isSuppressed;
        this.current = isCurrent;
        // Example: with counter at 4, an unsuppressed baseline hit gets index 4 and moves counter
        // to 5. A current hit created next also gets 5 but leaves counter at 5, so the following
        // baseline hit shares index 5 with it.
        this.index = counter;
        if (!isCurrent && !isSuppressed)
            counter++;

    }

    /**
     * Copies macro paths, detail links, indexes and tags into new collections, building new
     * wrapper objects for the first two. It shares indexGroups, messageGroups, edits and error
     * with other, so adding to one of those lists through either hit is seen by both. The copy
     * keeps other's index and leaves counter untouched.
     */
    public RHit(RHit other) {
        super();
        this.checkStatusCode = other.checkStatusCode;
        this.lineNumber = other.lineNumber;
        this.column = other.column;
        this.message = other.message;
        this.ruleId = other.ruleId;
        this.macroPaths = new ArrayList<>();
        other.macroPaths.stream().forEach(f -> this.macroPaths.add(
                new MacroPathWrapper(f.name, f.offset, f.macro, f.path)));
        this.ruleName = other.ruleName;
        this.fileName = other.fileName;
        this.detailsLinks = new ArrayList<>();
        other.detailsLinks.stream().forEach(
                f -> this.detailsLinks.add(new DetailsLinkWrapper(f.startLine, f.endLine, f.column, f.url)));
        this.indexGroups = other.indexGroups;
        this.messageGroups = other.messageGroups;
        this.indexes = new ArrayList<>();
        other.indexes.stream().forEach(f -> this.indexes.add(f));
        this.duration = other.duration;
        this.statusName = other.statusName;
        this.suppressed = other.suppressed;
        this.suggestion = other.suggestion;
        this.index = other.index;
        this.tags = new LinkedHashSet<>();
        other.tags.stream().forEach(f -> this.tags.add(f));
        this.sortOrder = other.sortOrder;
        this.current = other.current;
        this.edits = other.edits;
        this.error = other.error;
        this.reviewed = other.reviewed;
    }

    /**
     * One step of a macro expansion path. Equality and hashCode use name, macro and path but not
     * offset, so setOffset never changes how a wrapper compares or hashes. As a result, RHit
     * instances whose paths differ only in offsets are equal.
     */
    public static class MacroPathWrapper {
        private String name;

        private int offset;

        private String macro;

        private String path;

        public MacroPathWrapper(String name, int offset, String macro, String path) {
            super();
            this.name = name;
            this.offset = offset;
            this.macro = macro;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public int getOffset() {
            return offset;
        }

        public String getMacro() {
            return macro;
        }

        public String getPath() {
            return path;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((macro == null) ? 0 : macro.hashCode());
            result = prime * result + ((path == null) ? 0 : path.hashCode());
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            MacroPathWrapper other = (MacroPathWrapper) obj;
            if (macro == null) {
                if (other.macro != null)
                    return false;
            } else if (!macro.equals(other.macro))
                return false;
            if (path == null) {
                if (other.path != null)
                    return false;
            } else if (!path.equals(other.path))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            return true;
        }

    }

    /**
     * Defines no equals or hashCode, so two links with the same fields are still distinct in
     * comparisons. Links take no part in RHit equality.
     */
    public static class DetailsLinkWrapper {
        private int startLine;
        private int endLine;
        private int column;
        private String url;

        public DetailsLinkWrapper(int startLine, int endLine, int column, String url) {
            super();
            this.startLine = startLine;
            this.endLine = endLine;
            this.column = column;
            this.url = url;
        }

        public int getStartLine() {
            return startLine;
        }

        public int getEndLine() {
            return endLine;
        }

        public int getColumn() {
            return column;
        }

        public String getUrl() {
            return url;
        }

        public void setColumn(int column) {
            this.column = column;
        }

    }

    public Integer getCheckStatusCode() {
        return checkStatusCode;
    }

    public CheckStatus getCheckStatus() {
        return CheckStatus.getCheckStatus(checkStatusCode);
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }

    public Integer getColumn() {
        return column;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setIndexes(List<Integer> indexes) {
        this.indexes = indexes;
    }

    public void addIndex(int index) {
        indexes.add(index);
    }

    public Integer getRuleId() {
        return ruleId;
    }

    public String getRuleName() {
        return ruleName;
    }

    public String getFileName() {
        return fileName;
    }

    public List<MacroPathWrapper> getMacroPaths() {
        return macroPaths;
    }

    public void addMacroPath(MacroPathWrapper path) {
        this.macroPaths.add(path);
    }

    public List<DetailsLinkWrapper> getDetailsLinks() {
        return detailsLinks;
    }

    public void addDetailsLink(DetailsLinkWrapper link) {
        this.detailsLinks.add(link);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }

    /**
     * Does a reverse lookup in statusIndexes: for example, 2 adds the tag Added Rules, while a
     * value outside 0 to 5 adds nothing. A null argument throws NullPointerException inside the
     * filter.
     */
    public void addTagByValue(Integer indexValue) {
        final Optional<Entry<String, Integer>> entry = statusIndexes.entrySet().parallelStream()
                .filter(f -> indexValue.equals(f.getValue())).findFirst();
        if (entry.isPresent()) {
            String tag = entry.get().getKey();
            tags.add(tag);
        }
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    public Set<String> getTags() {
        return tags;
    }

    /**
     * Maps each tag, in the set's iteration order, to its status code. A tag that is not one of
     * the six category names yields null in the list. Example: tags Common then New Fixes give [4,
     * 1].
     */
    public List<Integer> getTagIndexes() {
        return tags.stream().map(t -> statusIndexes.get(t)).collect(Collectors.toList());
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public List<List<Integer>> getIndexGroups() {
        return indexGroups;
    }

    public void setIndexGroups(List<List<Integer>> indexGroups) {
        this.indexGroups = indexGroups;
    }

    public RHit self() {
        return this;
    }

    public void addIndexGroup(List<Integer> indexGroup) {
        indexGroups.add(indexGroup);
    }

    /**
     * Writes only into a group that already exists; a groupIndex at or past the number of groups
     * is silently ignored. When indexInGroup is past the end, the value is appended rather than
     * placed at that position: group [5] with indexInGroup 3 and value 7 becomes [5, 7]. Negative
     * indexes throw IndexOutOfBoundsException.
     */
    public void setIndexValue(int groupIndex, int indexInGroup, int value) {
        if (groupIndex < indexGroups.size()) {
            List<Integer> indexGroup = indexGroups.get(groupIndex);
            if (indexInGroup < indexGroup.size()) {
                indexGroup.set(indexInGroup, value);
            } else {
                indexGroup.add(value);
            }
        }
    }

    /**
     * Replaces any existing groups with size empty lists. Call this before setIndexValue, which
     * skips group numbers that do not exist yet.
     */
    public void initIndexGroups(int size) {
        indexGroups = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            indexGroups.add(new ArrayList<>());
        }
    }

    public List<List<String>> getMessageGroups() {
        return messageGroups;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean addMessageGroup(List<String> messageGroup) {
        return messageGroups.add(messageGroup);
    }

    /**
     * Sets the index that the next constructed hit receives, which affects every hit created
     * afterwards.
     */
    public static void setCounter(int counter) {
        RHit.counter = counter;
    }

    /**
     * Assigns a new list instead of emptying the old one, so a copy that shared messageGroups
     * keeps its groups. After this call, buildMessageGroups builds the groups again.
     */
    public void clearMessageGroups() {
        messageGroups = new ArrayList<>();
    }

    /**
     * Returns true without changes when message groups already exist. Returns false without
     * changes when tags or indexGroups is null or their sizes differ. Otherwise each index group i
     * is resolved against tags.get(i): the set is copied to a list in its iteration order, and
     * each stored index picks one element.
     */
    public boolean buildMessageGroups(List<Set<String>> tags) {
        boolean ret = true;
        if (!messageGroups.isEmpty())
            return ret;
        if (tags == null || indexGroups == null || tags.size() != indexGroups.size())
            return false;
        for (int i = 0; i < indexGroups.size(); i++) {
            List<String> list = new ArrayList<>();
            // Added before the null check so that message group i always lines up with index group
            // i, even when the group stays empty.
            messageGroups.add(list);
            Set<String> set = tags.get(i);
            List<Integer> indValues = indexGroups.get(i);
            if (indValues == null || set == null)
                continue;
            List<String> tagList = new ArrayList<>(set);
            for (int j = 0; j < indValues.size(); j++) {
                // Example: set {a, b, c} with indexes [2, 0] gives [c, a]. An index outside the
                // set throws IndexOutOfBoundsException and leaves the groups built so far in
                // place.
                list.add(tagList.get(indValues.get(j)));
            }
        }

        return ret;
    }

    public String getStatusName() {
        return statusName;
    }

    /**
     * Returns 0 for Current, 1 for Baseline, and null for any other name, including null.
     */
    public Integer getStatusValue() {
        return viewIndexes.get(statusName);
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    /**
     * Reverses getStatusValue: 0 sets Current and 1 sets Baseline. Any other value leaves
     * statusName unchanged, and null throws NullPointerException.
     */
    public void setStatusValue(Integer statusValue) {
        final Optional<Entry<String, Integer>> entry = viewIndexes.entrySet().parallelStream()
                .filter(f -> statusValue.equals(f.getValue())).findFirst();
        if (entry.isPresent()) {
            this.statusName = entry.get().getKey();
        }
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isReviewed() {
        return reviewed;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    /**
     * Shows only the rule name, so the result is null when ruleName is null.
     */
    @Override
    public String toString() {
        return ruleName;
    }

    /**
     * Built from the same seven fields that equals compares, so equal hits hash alike. Line,
     * column, index, tags, suppression and sortOrder are left out, so the same rule and message at
     * different lines compare equal. Changing message, statusName or macroPaths after a hit is
     * placed in a hash-based collection changes its hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((message == null) ? 0 : message.hashCode());
        result = prime * result + ((ruleName == null) ? 0 : ruleName.hashCode());
        result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
        result = prime * result + ((ruleId == null) ? 0 : ruleId.hashCode());
        result = prime * result + ((checkStatusCode == null) ? 0 : checkStatusCode.hashCode());
        result = prime * result + ((macroPaths == null) ? 0 : macroPaths.hashCode());
        result = prime * result + ((statusName == null) ? 0 : statusName.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        RHit other = (RHit) obj;
        if (message == null) {
            if (other.message != null)
                return false;
        } else if (!message.equals(other.message))
            return false;
        if (ruleName == null) {
            if (other.ruleName != null)
                return false;
        } else if (!ruleName.equals(other.ruleName))
            return false;
        if (fileName == null) {
            if (other.fileName != null)
                return false;
        } else if (!fileName.equals(other.fileName))
            return false;
        if (ruleId == null) {
            if (other.ruleId != null)
                return false;
        } else if (!ruleId.equals(other.ruleId))
            return false;
        if (statusName == null) {
            if (other.statusName != null)
                return false;
        } else if (!statusName.equals(other.statusName))
            return false;
        if (checkStatusCode == null) {
            if (other.checkStatusCode != null)
                return false;
        } else if (!checkStatusCode.equals(other.checkStatusCode))
            return false;
        if (macroPaths == null) {
            if (other.macroPaths != null)
                return false;
        } else if (!macroPaths.equals(other.macroPaths))
            return false;

        return true;
    }

    /**
     * True only for a non-null, non-empty list, because getEdits can return null.
     */
    public boolean hasEdits() {
        if (edits != null && !edits.isEmpty())
            return true;
        return false;
    }

    public List<REdit> getEdits() {
        return edits;
    }

    public void setEdits(List<REdit> edits) {
        this.edits = edits;
    }

    public boolean hasError() {
        if (error != null)
            return true;
        return false;
    }

    public RError getError() {
        return error;
    }

    public void setError(RError error) {
        this.error = error;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getSuggestion() {
        return suggestion;
    }

}
