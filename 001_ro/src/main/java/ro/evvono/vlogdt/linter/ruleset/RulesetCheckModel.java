/*
 * Holds the settings parsed for one rule entry of a ruleset, together with its XML element, source
 * file and owning category. Subclasses create the actual check in createCheck. applyTo copies the
 * parsed settings onto a check and validates them against what that check supports. Errors are
 * raised as XMLException carrying the source path, with the entry's order as the line number.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.CheckStatus;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;

public abstract class RulesetCheckModel {
    private String id;
    private String name;
    private String description;
    private String title;

    /**
     * These are nullable, so an unset attribute leaves the check's own setting untouched.
     */
    private Boolean autoCorrect;
    private Boolean autoFix;

    private CheckStatus status;

    private String path;
    private String position;

    private Integer threshold;
    private Integer limit;

    private String group;

    private String aiBlueprint;

    private Map<String, String> parameters;
    private Map<String, String> options;

    private Map<String, String> autofixInputs;

    /**
     * Reported as the line number in the errors raised by applyTo.
     */
    private int order;

    private Element element;
    private String sourcePath;

    private RulesetCategoryModel category;

    /**
     * All three maps start empty, so applyTo can iterate them even when a rule sets none.
     */
    protected RulesetCheckModel(Element element, RulesetCategoryModel category) {
        this.category = category;
        this.element = element;
        parameters = new HashMap<String, String>();
        options = new HashMap<String, String>();
        autofixInputs = new HashMap<String, String>();
    }

    /**
     * Creates a check for the given project and category.
     *
     * @param project
     *        The project for which to create.
     * @param cat
     *        The category where the check will be placed.
     * @param runner
     *        An existing check passed to the creation.
     * @return The new check.
     */
    public abstract OVMComplianceCheck createCheck(OVMProject project, OVMComplianceCategory cat, OVMComplianceCheck runner);

    /**
     * Copies only the settings that were given, so a null field leaves the check's existing value.
     * The id becomes the check's name, the name its title, the title its description suffix, the
     * limit its number, the threshold its timeout in seconds and the group its message override.
     * The first invalid entry throws, and any settings already applied stay on the check.
     */
    protected OVMComplianceCheck applyTo(OVMComplianceCheck check) {
        if (id != null) {
            check.setName(id);
        }

        if (name != null) {
            check.setTitle(name);
        }

        if (description != null) {
            check.setDescription(description);
        }

        if (title != null) {
            check.setDescriptionSuffix(title);
        }

        if (status != null) {
            check.setStatus(status);
        }

        // The check is enabled unless the status is DISABLED, so a rule with no status is enabled.
        check.setEnabled(this.status != CheckStatus.DISABLED);

        if (limit != null) {
            check.setNumber(limit);
        }

        if (threshold != null) {
            check.setTimeoutSeconds(threshold);
        }

        if (group != null) {
            check.setMessageOverride(group);
        }

        if (aiBlueprint != null) {
            check.setAIBlueprintName(aiBlueprint);
        }

        // For a check without autofix support, either flag set to true is an error, while false is
        // accepted. For example, autoFix false on such a check passes silently.
        if (check.supportsAutofix()) {
            if (this.autoCorrect != null) {
                check.setAutoCorrectEnabled(this.autoCorrect);
            }

            if (this.autoFix != null) {
                // The autoFix flag is applied through the check's setSuppressed.
                check.setSuppressed(this.autoFix);
            }
        } else {
            if ((this.autoCorrect != null && this.autoCorrect == true) || (autoFix != null && autoFix == true)) {
                SAXParseException exception = new SAXParseException("Check '" + check.getId() + "' does not support autocorrecting",
                        getSourcePath(), getSourcePath(), getOrder(), 0);
                throw new XMLException(exception, getSourcePath());
            }
        }

        // Apply waivers
        check.createPreWaivers(path, position);

        // Parameters
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            // Parameter keys must be fields the check declares. Their values are set as ruleset
            // values, whereas options below go in as rule pool values. The map is a HashMap by
            // default, so its iteration order decides which invalid key is reported when there are
            // several.
            if (!check.hasParameterField(entry.getKey())) {
                SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' contains parameter with invalid key '" + entry.getKey() + "'",
                        getSourcePath(), getSourcePath(), getOrder(), 0);
                throw new XMLException(exception, getSourcePath());
            }
            check.setRulesetValue(entry.getKey(), entry.getValue());
        }

        // Options
        for (Map.Entry<String, String> entry : options.entrySet()) {
            if (!check.hasParameterField(entry.getKey())) {
                SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' contains parameter with invalid key '" + entry.getKey() + "'",
                        getSourcePath(), getSourcePath(), getOrder(), 0);
                throw new XMLException(exception, getSourcePath());
            }
            check.setRulepoolValue(entry.getKey(), entry.getValue());
        }

        // Autofix inputs
        for (Map.Entry<String, String> entry : autofixInputs.entrySet()) {
            // Autofix inputs are validated against the check's autofix parameters, not against its
            // ordinary parameter fields.
            if (!check.hasAutofixParameter(entry.getKey())) {
                SAXParseException exception = new SAXParseException("Element '" + element.getNodeName() + "' contains autofix input with invalid key '" + entry.getKey() + "'",
                        getSourcePath(), getSourcePath(), getOrder(), 0);
                throw new XMLException(exception, getSourcePath());
            }
            check.setAutofixValue(entry.getKey(), entry.getValue());
        }

        return check;
    }

    public Integer getThreshold() {
        return threshold;
    }

    public void setThreshold(Integer threshold) {
        this.threshold = threshold;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CheckStatus getStatus() {
        return status;
    }

    public void setStatus(CheckStatus status) {
        this.status = status;
    }

    public Integer getLimit() {
        return limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * The AI blueprint the rule's ai-blueprint attribute names; null when it names none.
     */
    public void setAiBlueprint(String aiBlueprint) {
        this.aiBlueprint = aiBlueprint;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getPath() {
        return path;
    }

    public String getPosition() {
        return position;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    /**
     * Stores the given map itself, so the caller's map is used directly from then on.
     */
    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(String key, String value) {
        parameters.put(key, value);
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public void setOptions(Map<String, String> options) {
        this.options = options;
    }

    public int getOrder() {
        return order;
    }

    /**
     * The value becomes the line number reported in applyTo's errors.
     */
    public void setOrder(int priority) {
        this.order = priority;
    }

    public Boolean getAutoCorrect() {
        return autoCorrect;
    }

    public void setAutoCorrect(Boolean autoCorrect) {
        this.autoCorrect = autoCorrect;
    }

    public Boolean getAutoFix() {
        return autoFix;
    }

    public void setAutoFix(Boolean autoFix) {
        this.autoFix = autoFix;
    }

    public Map<String, String> getAutofixInputs() {
        return autofixInputs;
    }

    public void setAutofixInputs(Map<String, String> autofixInputs) {
        this.autofixInputs = autofixInputs;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element element) {
        this.element = element;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RulesetCategoryModel getCategory() {
        return category;
    }

    public void setCategory(RulesetCategoryModel category) {
        this.category = category;
    }

    /**
     * Empties the three maps in place and drops the category link; the element and the scalar
     * settings remain.
     */
    public void clear() {
        if (parameters != null) {
            parameters.clear();
        }
        if (options != null) {
            options.clear();
        }
        if (autofixInputs != null) {
            autofixInputs.clear();
        }
        category = null;
    }

}
