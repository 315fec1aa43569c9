/*
 * Holds one parsed ruleset category: its identity, a priority used to order categories, the rule
 * models it contains, and at most one check filter per filter field. Checks are added while the
 * ruleset is parsed, and clear empties both the checks and the filters.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;

public class RulesetCategoryModel {
    /**
     * Fields a category can filter checks on. Each carries the Java type of the value its filter
     * works with, such as Date for DATE.
     */
    public static enum FilterField {
        DATE(Date.class),
        VERSION(String.class),
        LABEL(RuleLabel.class);

        private final Class<?> type;

        FilterField(Class<?> type) {
            this.type = type;
        }

        public Class<?> getType() {
            return type;
        }
    }

    private String id;
    private String label;
    private String description;
    private int priority;
    private List<RulesetCheckModel> checks;

    /**
     * Keyed by field, so adding a second filter for the same field replaces the first one.
     */
    private Map<FilterField, Predicate<OVMComplianceCheck>> filters;

    public RulesetCategoryModel(String id, String label, String description, int priority) {
        // The default filter map is an EnumMap, which keeps its entries in the enum's declared
        // order.
        this(id, label, description, priority, new EnumMap<FilterField, Predicate<OVMComplianceCheck>>(FilterField.class));
    }

    public RulesetCategoryModel(String id, String label, String description, int priority, Map<FilterField, Predicate<OVMComplianceCheck>> filters) {
        this.id = id;
        this.label = label;
        this.description = description;
        this.priority = priority;
        checks = new ArrayList<RulesetCheckModel>();
        this.filters = filters;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Priority can be overwritten after parsing. Ruleset.buildModel sets it on every category an
     * included ruleset contributes.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<RulesetCheckModel> getChecks() {
        return checks;
    }

    public void addCheck(RulesetCheckModel check) {
        checks.add(check);
    }

    public Map<FilterField, Predicate<OVMComplianceCheck>> getFilters() {
        return filters;
    }

    public void setFilters(Map<FilterField, Predicate<OVMComplianceCheck>> filters) {
        this.filters = filters;
    }

    public void addFilter(FilterField filterField, Predicate<OVMComplianceCheck> predicate) {
        this.filters.put(filterField, predicate);
    }

    /**
     * Each check is cleared first, which drops its link back to its category, and then the list
     * itself is emptied; null collections are tolerated.
     */
    public void clear() {
        if (filters != null) {
            filters.clear();
        }
        if (checks != null) {
            checks.forEach(c -> c.clear());
            checks.clear();
        }
    }

}
