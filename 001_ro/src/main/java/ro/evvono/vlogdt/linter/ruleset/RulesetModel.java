/*
 * Holds the parsed ruleset: category models in the order they were added, plus one configuration
 * built up from every included file. mergeConfiguration folds each file's configuration into the
 * current one, and mergeAnnotations checks incoming annotations against the ones already kept
 * before adding them. An active configuration takes over from an inactive one, and two active ones
 * are rejected. clear empties the configuration and every category before dropping the list.
 */
package ro.evvono.vlogdt.linter.ruleset;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.xml.sax.SAXParseException;

import ro.evvono.dvt.utils.DVTPair;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.XMLException;
import ro.evvono.vlogdt.linter.annotations.Annotation;
import ro.evvono.vlogdt.linter.annotations.AnnotationManager;
import ro.evvono.vlogdt.linter.annotations.AnnotationType;

/**
 * Model object for the entire ruleset.
 *
 */
public class RulesetModel {
  
  public enum LibraryName {
    OVM,
    UVM;
    
    /**
     * Matches a constant's name ignoring case and surrounding spaces, so " uvm " gives UVM; null
     * or any other text gives null.
     */
    public static LibraryName from(String lName) {
      if (lName == null) {
        return null;
      }
      for (LibraryName name : values()) {
        if (name.toString().equalsIgnoreCase(lName.trim())) {
          return name;
        }
      }
      return null;
    }
    
    public static String valuesList() {
      List<LibraryName> values = Arrays.asList(values());
      // Joins the constant names with commas, giving "OVM,UVM".
      return DVTStringUtil.joinIterable(values, ",");
    }
  }

  /**
   * A LinkedList keeps categories in the order they were added.
   */
  private List<RulesetCategoryModel> categories = new LinkedList<>();
  private RulesetConfiguration       configuration;

  public List<RulesetCategoryModel> getCategories() {
    return categories;
  }

  public void addCategory(RulesetCategoryModel ruleCategoryModel) {
    categories.add(ruleCategoryModel);
  }
  
  public void addCategories(List<RulesetCategoryModel> newCategories) {
    categories.addAll(newCategories);
  }

  public RulesetConfiguration getConfiguration() {
    return configuration;
  }

  public void setConfiguration(RulesetConfiguration configuration) {
    this.configuration = configuration;
  }
  
  public void mergeConfiguration(RulesetConfiguration rConfig, String rulesetFile) throws XMLException {
    if (rConfig == null) {
      return;
    }

    // The first configuration seen is taken over as it is.
    if (configuration == null) {
      setConfiguration(rConfig);
    } else {
      // An active incoming configuration replaces an inactive current one entirely, dropping
      // whatever was merged into it so far; a second active one is an error.
      if (rConfig.isActive()) {
        if (configuration.isActive()) {
          SAXParseException s_ex = new SAXParseException(
              "Multiple 'override-configuration' elements included!", rulesetFile,
              rulesetFile, 0, 0);
          throw new XMLException(s_ex, rulesetFile);
        } else {
          setConfiguration(rConfig);
        }
      } else if (!configuration.isActive()) {
        // Reached only when both configurations are inactive; if the current one is active, an
        // inactive incoming configuration is ignored completely.
        RulesetArchitecture architecture = rConfig.getArchitecture();
        if (architecture != null) {
          if (configuration.getArchitecture() != null) {
            configuration.getArchitecture().addComponents(architecture.getComponents());
          } else {
            configuration.setArchitecture(architecture);
          }
        }
        
        mergeAnnotations(rConfig);
        // The flags are ORed, so once any file turns on strict, verbose or report-only mode, it
        // stays on.
        configuration.setStrict(configuration.isStrict() || rConfig.isStrict());
        configuration.setVerbose(configuration.isVerbose() || rConfig.isVerbose());
        configuration.setReportOnly(configuration.isReportOnly() || rConfig.isReportOnly());
        
        // A non-null module name or path from a later file overwrites the earlier value.
        String moduleName = rConfig.getModuleName();
        if (moduleName != null) {
          configuration.setModuleName(moduleName);
        }
        
        String modulePath = rConfig.getModulePath();
        if (modulePath != null) {
          configuration.setModulePath(modulePath);
        }
        
        int length = rConfig.getMaxLineLength();
        // Zero is treated as unset, so a later limit of 120 replaces an earlier 100, but a later 0
        // keeps 100.
        if (length != 0) {
          configuration.setMaxLineLength(length);
        }
        
        length = rConfig.getMaxNameLength();
        if (length != 0) {
          configuration.setMaxNameLength(length);
        }
        
        Map<String, DVTPair<Integer, Integer>> lineRanges = rConfig.getLineRanges();
        if (lineRanges != null && !lineRanges.isEmpty()) {
          if (configuration.getLineRanges() != null) {
            // Entries from the later file replace earlier ones with the same rule key; all other
            // entries are kept.
            configuration.getLineRanges().putAll(lineRanges);
          } else {
            // Adopts the incoming map itself, so the following merges add their entries into it.
            configuration.setLineRanges(lineRanges);
          }
        }
        
        Set<String> ignoredRules = rConfig.getIgnoredRules();
        if (ignoredRules != null && !ignoredRules.isEmpty()) {
          if (configuration.getIgnoredRules() != null) {
            // Ignored rule names build up as a union across files.
            configuration.getIgnoredRules().addAll(ignoredRules);
          } else {
            configuration.setIgnoredRules(ignoredRules);
          }
        }
      }
    }
  }
  
  private void mergeAnnotations(RulesetConfiguration fromConfig) {
    AnnotationManager fromAnnotations = fromConfig.getAnnotations();
    if (fromAnnotations == null) {
      return;
    }
    
    if (configuration.getAnnotations() == null) {
      configuration.setAnnotations(fromAnnotations);
      return;
    }
    
    // Check for duplicates
    for (Annotation fromAnnotation : fromAnnotations.getAnnotations()) {
      // Annotation texts must be unique across all merged files; a repeat fails and reports where
      // the earlier annotation is.
      Optional<Annotation> sameName = configuration.getAnnotations().getAnnotations().stream()
          .filter(toAnnotation -> fromAnnotation.getText().equals(toAnnotation.getText())).findFirst();
      if (sameName.isPresent()) {
        SAXParseException s_ex = new SAXParseException(
            "Duplicate name: " + fromAnnotation.getText() + " specified for the annotation \n"
                + "\tIn " + sameName.get().getDetail() + " at line " + sameName.get().getOffset(),
            fromAnnotation.getDetail(),
            fromAnnotation.getDetail(), fromAnnotation.getOffset(), 0);
        throw new XMLException(s_ex, fromAnnotation.getDetail());
      }
      
      // The tag and label sets are looked up again on each pass, so annotations added earlier in
      // this loop are counted too.
      Set<Annotation> tags = configuration.getAnnotations().findByType(AnnotationType.TAG);
      AnnotationType fromType = fromAnnotation.getType();
      
      // Any incoming annotation whose value equals the value of a kept tag is rejected, whatever
      // its own type.
      Optional<Annotation> sameTag = tags.stream()
          .filter(toAnnotation -> toAnnotation.getValue().equals(fromAnnotation.getValue()))
          .findFirst();
      if (sameTag.isPresent()) {
        SAXParseException s_ex = new SAXParseException(
            "Duplicate tag key: " + fromAnnotation.getValue() + " specified for the annotation tag key \n"
                + "\tIn " + sameTag.get().getDetail() + " at line " + sameTag.get().getOffset(),
            fromAnnotation.getDetail(),
            fromAnnotation.getDetail(), fromAnnotation.getOffset(), 0);
        throw new XMLException(s_ex, fromAnnotation.getDetail());
      }
      
      Set<Annotation> labels = configuration.getAnnotations().findByType(AnnotationType.LABEL);
      // At most one label annotation survives the merge; a second one fails, listing where the
      // existing labels were declared.
      if (!labels.isEmpty() && fromType.equals(AnnotationType.LABEL)) {
        StringBuilder reason = new StringBuilder();
        for (Annotation annotation : labels) {
          reason.append("\n")
            .append("\tIn ").append(annotation.getDetail())
            .append(" at line ").append(annotation.getOffset());
        }
        SAXParseException s_ex = new SAXParseException(
            "More than one label annotation" + reason.toString(),
            fromAnnotation.getDetail(), fromAnnotation.getDetail(), fromAnnotation.getOffset(), 0);
        throw new XMLException(s_ex, fromAnnotation.getDetail());
      }
      
      // An annotation is added only after all three checks pass, so a later failure leaves earlier
      // annotations from the same file already added.
      configuration.getAnnotations().addAnnotation(fromAnnotation);
    }
  }

  public void clear() {
    if (configuration != null) {
      configuration.clear();
    }

    if (categories != null) {
      // Each category is cleared before the list itself is emptied.
      categories.forEach(c -> c.clear());
      categories.clear();
    }
  }
}
