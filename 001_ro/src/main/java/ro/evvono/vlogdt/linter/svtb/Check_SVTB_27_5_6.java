/*
 * Collects the typedefs that count as real typedefs for the reserved "_t" suffix and sets up the
 * inherited reserved-phrase fields for that suffix. reportTimeouts walks every typedef of the
 * project, drops those that stand for a struct, union or enum, and groups the rest by the file
 * that declares them. onElement sets the phrase, its description text and the fact that it is
 * matched as a suffix.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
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
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfStruct;

/**
 * 27.5.6 _t IS FOR TYPEDEFS ONLY
 *
 */

@CheckVersion("17.1.43")
@CheckID("SVTB.27.5.6")
@CheckName("SVTB.27.5.6")
@CheckLabel(labels = {RuleLabel.NAME, RuleLabel.STYLING, RuleLabel.TYPEDEF})
@CheckTitle("_t suffix is reserved for typedefs")
@CheckDescription("If non-typedefs use _t then it loses its unique meaning.\n"
                  + "Non-typedefs variables cannot use _t suffix.\n"
                  + "Typedef struct, union and enum are not considered typedefs and should have their own suffix.\n\n"
                  + "Examples:\n"
                  + "interface intf_t; // not allowed\n"
                  + "\tlogic [7:0] data_t; // not allowed\n"
                  + "endinterface\n\n"
                  + "typedef int int_t; // allowed\n\n"
                  + "Examples for skipNestedTypedefsOfStructs='true':\n"
                  + "typedef enum {a, b} c_t; // not allowed\n"
                  + "typedef c_t d_t; // allowed")
public class Check_SVTB_27_5_6 extends AbstractReservedPhraseCheck {

  // When true, only the typedef's direct associated type is examined instead of the type resolved
  // through LintUtils; per the description, typedef c_t d_t over an enum c_t is then kept as a
  // typedef.
  @CheckParameter(
      name = "skipNestedTypedefsOfStructs",
      description = "When parameter is set to true nested typedefs over struct, enum and union are "
                    + "considered typedef, not struct, union or enum.",
      type = CheckParameterType.BOOLEAN,
      defaultValue = "false",
      required = CheckParameterRequired.OPTIONAL
  )
  private boolean skipNestedTypedefs;

  public Check_SVTB_27_5_6(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  protected Map<ParserPath, Set<RfNamedElement>> reportTimeouts() {
    // Maps each declaring file's parser path to the typedefs found in it; files with none get no
    // entry.
    Map<ParserPath, Set<RfNamedElement>> foundTypedefs = new HashMap<>();

    for (RfNamedElement i : project.getAllTypedefs()) {
      // Only RfAssociatedType typedefs are considered; any other typedef element is passed over.
      if (i instanceof RfAssociatedType) {
        // resolve the typedef

        IRfNamedElement typeI;
        // With the default false, the typedef is resolved through LintUtils, so a typedef whose
        // resolution ends at a struct, union or enum is left out.
        if (!skipNestedTypedefs) {
          typeI = LintUtils.resolveAssociatedElement((RfAssociatedType) i);
        } else {
          typeI = ((RfAssociatedType) i).getAssociatedType();
        }
        // RfStruct stands for struct, union and enum alike, so all three are kept out of the
        // collected sets.
        if (typeI instanceof RfStruct) {
          // a struct, union or enum
          continue;
        }

        // Grouping uses the parser path of the typedef's declaration.
        ParserPath filePath = i.getDeclaration().getParserPath();
        Set<RfNamedElement> elementsFound = foundTypedefs.get(filePath);
        // The first typedef from a file creates that file's set and later ones are added to it; a
        // typedef already present stays once, since sets ignore duplicates.
        if (elementsFound == null) {
          Set<RfNamedElement> foundOnThisFile = new HashSet<>();
          foundOnThisFile.add(i);
          foundTypedefs.put(filePath, foundOnThisFile);
        } else {
          elementsFound.add(i);
        }
      } else {
        continue;
      }
    }

    // The returned map may be empty when no typedef qualifies.
    return foundTypedefs;
  }

  @Override
  protected void onElement() {
    // "_t" is matched as a suffix because usePrefix is false, and "typedef" is the description
    // text.
    description3 = "typedef";
    affix = "_t";
    usePrefix = false;
  }
}
