/*
 * Reports sequence classes that call raise_objection or drop_objection but whose names match none
 * of the baseSequenceNamePattern regexes. runCheck first joins the patterns into one display
 * string. It then takes every subclass of the project's sequence class that is neither a library
 * element nor in a waived file, and runs an ObjectionsVisitor over that class's HID objects. Only
 * when the visitor saw an objection call is the simple name tested against the patterns. A class
 * that matches none gets one hit naming the class and the joined patterns.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;
import java.util.regex.Pattern;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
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
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Checks that sequence classes that call <code>raise_objection</code> or
 * <code>drop_objection</code> are named as a base sequence.
 *
 */
@CheckVersion("23.2.26")
@CheckID("R.1284")
@CheckName("R.1284")
@CheckLabel(labels = {RuleLabel.UVM_SEQUENCE, RuleLabel.OBJECTION, RuleLabel.NAME, RuleLabel.VERIFICATION})
@CheckTitle("Sequences that	raise/drop objections must be named as base sequence")
@CheckDescription("If a sequence calls raise/drop objection it's name must match the pattern specified by the <baseSequenceNamePattern> parameter." +
                  "\nThis rule enforces that common code is in one place and makes sure that objections are raised and dropped in sequences." +
                  "\n\n" +
                  "Example:\n" +
                  "\n" +
                  "class my_seq extends uvm_sequence;\t\t// not allowed\n" +
                  "\ttask body();\n" +
                  "\t\tuvm_phase p;\n" +
                  "\t\tp.raise_objection(this);\n" +
                  "\t\tp.drop_objection(this);\n" +
                  "\tendtask\n" +
                  "endclass\n" +
                  "\n" +
                  "class my_base_seq extends uvm_sequence;\t// allowed\n" +
                  "\ttask body();\n" +
                  "\t\tuvm_phase p;\n" +
                  "\t\tp.raise_objection(this);\n" +
                  "\t\tp.drop_objection(this);\n" +
                  "\tendtask\n" +
                  "endclass\n" +
                  "\n" +
                  "Check supports pre-waiving.")
public class Check_R_1284 extends OVMComplianceCheck {

  // Regexes parsed from a comma-separated parameter value. The default .*_base_seq accepts names
  // such as my_base_seq, and a name must fit a whole pattern rather than merely contain it.
  @CheckParameter(name = "baseSequenceNamePattern",
                  description = "Comma separated list of allowed patterns for the name of the base sequence class.",
                  type = CheckParameterType.CSL_REGEX,
                  required = CheckParameterRequired.OPTIONAL,
                  defaultValue = ".*_base_seq")
  private Set<Pattern> baseSequenceNamePatterns;

  // Sets a flag when it meets a call to a non-predefined function named raise_objection or
  // drop_objection. One instance serves one sequence class.
  private static class ObjectionsVisitor extends RfHidVisitor {

    /**
     * Starts false and can only change to true.
     */
    private boolean objectionRaised;

    public ObjectionsVisitor() {
      objectionRaised = false;
    }

    public boolean getObjectionRaised() {
      return objectionRaised;
    }

    /**
     * Returns true for each HID that is not such a call. For each objection call it sets the flag
     * and returns false.
     */
    public boolean checkObjectionCall(RfHid hid) {
      if (!hid.isMethodCall(false)) {
        return true;
      }

      IRfNamedElement namedElement = hid.getElement();
      // Calls that do not resolve to an RfFunction are not counted, including an unresolved call
      // whose element is null.
      if (!(namedElement instanceof RfFunction)) {
        return true;
      }

      if (namedElement.isPredefined()) {
        // exclude pre-defined elements
        return true;
      }

      RfFunction callFunction = (RfFunction) namedElement;
      // Matching is by simple name only, so a user function called raise_objection or
      // drop_objection in any class also counts.
      if (!callFunction.getName().equals("raise_objection") && !callFunction.getName().equals("drop_objection")) {
        return true;
      }

      objectionRaised = true;
      return false;
    }

    @Override
    public boolean visit(IHidObject hidObject) {
      // Every visited object is cast to RfHid.
      return checkObjectionCall((RfHid) hidObject);
    }
  }

  public Check_R_1284(OVMProject project, OVMComplianceCategory category) {
    super(project, category);
  }

  @Override
  public void runCheck() {

    // Joins the patterns as "p1, p2". Each pattern is followed by a comma and a space, and the
    // last two characters are trimmed when at least one pattern exists, so an empty set gives an
    // empty string.
    DVTStringBuilder b = new DVTStringBuilder();
    for (Pattern p : baseSequenceNamePatterns) {
      b.append(p.toString()).append(", ");
    }
    if (!baseSequenceNamePatterns.isEmpty()) {
      b.removeLastChar().removeLastChar();
    }
    String baseSeqNamePatternsString = b.toString();

    final Set<RfClass> sequences = project.getAllXVMSubClasses(project.sequenceClass);
    for (RfClass sequence : sequences) {
      checkTimeout();
      // Library sequences and sequences in waived files are skipped before any visit.
      if (project.isOVMElement((RfNamedElement) sequence) || isFileExcluded(sequence.getFile())) {
        continue;
      }

      // A new visitor for each sequence keeps the flag from carrying over between classes.
      ObjectionsVisitor visitor = new ObjectionsVisitor();
      sequence.visitHidObject(project.getRfProject(), visitor);

      if (!visitor.getObjectionRaised()) {
        continue;
      }

      boolean r_1284 = false;
      // matches() needs the whole name to fit. With the default pattern, my_base_seq passes, while
      // my_seq and my_base_seq_ext each get a hit when they call objections.
      for (Pattern basePattern : baseSequenceNamePatterns) {
        if (basePattern.matcher(sequence.getName()).matches()) {
          r_1284 = true;
          break;
        }
      }

      if (!r_1284) {
        addHit(sequence, new StringBuilder("Base sequence class name \"").append(sequence.getName()).append("\" does not respect the \"")
          .append(baseSeqNamePatternsString).append("\" name pattern!").toString());
      }
    }
  }

  /**
   * Checks if a rfFile is excluded from this check.
   *
   * @param rfFile the file to be checked
   * @return a boolean to indicate if a RfFileDef is excluded for this check or not
   */
  private boolean isFileExcluded(RfFileDef rfFile) {
    // A class without a file is not treated as waived. Otherwise the project's waivers decide for
    // this check.
    if (rfFile == null) {
      return false;
    }

    return project.getProjectWaivers().isPathWaived(rfFile.getParserPath(), this);
  }
}
