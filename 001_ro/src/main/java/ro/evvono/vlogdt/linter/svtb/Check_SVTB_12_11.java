/*
 * Reports method declarations whose argument lines, taken together, reach maxNofCharacters without
 * having their arguments one per line. It supplies two overrides to
 * AbstractMultilineMethodDeclarationCheck. isSingleLineDecl measures the declaration's lines
 * against the limit, and reportMultilineDef turns line partitions, which map a line number to the
 * arguments on that line, into one hit per offending line. Each hit carries its line's arguments
 * for the autofix.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Map;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_12_11;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;

@CheckVersion("20.1.9")
@CheckID("SVTB.12.11")
@CheckName("SVTB.12.11")
@CheckLabel(labels = {RuleLabel.METHOD, RuleLabel.ARGUMENT})
@CheckTitle("One argument per line")
@CheckDescription(
  "Lines containing arguments of methods should not have more than <maxNofCharacters> characters.\n" +
  "If that number is exceeded then all of the arguments must be on a separate line and the arguments " +
  "can not be on the same line as the method declaration.\n" +
  "\nCheck supports pre-waiving."
)
@CheckAutofix(Autofix_SVTB_12_11.class)
public class Check_SVTB_12_11 extends AbstractMultilineMethodDeclarationCheck {
  
  // Holds the limit, 120 by default. validateParameters rejects negative values.
  @CheckParameter(name = "maxNofCharacters", description = "The maximum number of characters for which a method " +
      "declaration may be written on a single line.", defaultValue = "120", required = CheckParameterRequired.OPTIONAL, 
      type = CheckParameterType.INTEGER)
  private Integer maxCharacters;
  
  public Check_SVTB_12_11(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void validateParameters() {
    super.validateParameters();
    if (maxCharacters < 0) {
      addConfigError("Parameter 'maxNofCharacters' should be greater than or equal with 0!", true);
    }
  }

  // Returns true when the measured length reaches or exceeds the limit. With a limit of 120, a
  // length of 119 returns false and a length of 120 returns true.
  @Override
  protected boolean isSingleLineDecl(ParserPath path, int line, ArrayList<RfFieldDef> elements) {
    int lineLength = measureLineLength(path, line, elements);
    if (lineLength < maxCharacters) {
      return false; 
    } else {
      return true;
    }
  }
  
  // Sums the lengths of every line from the declaration line up to the start line of the last
  // argument. The list must not be empty, because its last element is read.
  private int measureLineLength(ParserPath path, int line, ArrayList<RfFieldDef> fields) {
    int size = 0;
    
    int lastLine = fields.get(fields.size() - 1).getStartLine();
    
    String lastLineText = lineCache.getLine(path, lastLine);
    
    // Two characters are added for a closing ");" that is not yet on the last line. Example: lines
    // of 50 and 60 characters ending in "int b," give 50 + 60 + 2 = 112. If the line text is null,
    // nothing is added.
    if (lastLineText != null) {
      // count the closing ");" when the last line does not already end with it
      if (!lastLineText.endsWith(");")) {
        size += ");".length();
      }
    }
    
    for (int l = line; l <= lastLine; l++) {
      size += lineCache.getLineLength(path, l);
    }
    return size;
  }
  

  @Override
  protected void reportMultilineDef(ParserPath path, Map<Integer, ArrayList<RfFieldDef>> linePartitions, 
      RfDefElement element) {
    
    int funcLine = element.getStartLine();
    
    for (Map.Entry<Integer, ArrayList<RfFieldDef>> entry : linePartitions.entrySet()) {
      int line = entry.getKey();
      ArrayList<RfFieldDef> lineArgs = entry.getValue();
      
      if (lineArgs.isEmpty()) {
        continue;
      }
      // A lone argument on a line other than the declaration line already follows the rule.
      if ((lineArgs.size() == 1) && (line != funcLine)) {
        continue;
      }
      
      // A report for each line, on that line, for all of the elements mentioned on the same line
      
      if (lineArgs.size() == 1) { // one argument on line
        
        RfFieldDef fieldDef = lineArgs.get(0);
        addHit(path, line, "Argument '" + fieldDef.getNamedElement().getName() 
            + "' should not be on the same line as the method declaration!", null, new VerissimoAutofixAdditionalInfo(lineArgs)); 
        
      } else {
        // Builds a message such as "Arguments 'a', 'b' and the method declaration should be on
        // separate lines!". The declaration part is added only on the declaration line.
        StringBuilder msg = new StringBuilder();
        for (RfFieldDef fieldDef : lineArgs) {
          if (!msg.isEmpty()) {
            msg.append(", ");
          } else {
            msg.append("Arguments ");
          }
          msg.append("'");
          msg.append(fieldDef.getNamedElement().getName());
          msg.append("'");
        }
        // Multiple arguments
        if (line == funcLine) {
          msg.append(" and the method declaration");
        }
        msg.append(" should be on separate lines!");
        addHit(path, line, msg.toString(), null, new VerissimoAutofixAdditionalInfo(lineArgs));
      }
    }
  }

}
