/*
 * Flags classes that depend on classes a subclass disallows. It checks each class's parent and,
 * unless skipMembers returns true, the class types of its data fields, associative-array keys,
 * type parameters, function results and function arguments. onElement walks every project class,
 * skips waived files and excluded classes, and asks isAllowedParent about each pair of owning
 * class and used class. A false answer produces a hit whose message embeds the reportTimeouts()
 * text as the kind of class, for example "Class 'p::a' extends from a <text> 'p::b'!".
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;

import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

public abstract class AbstractClassUseCheck extends OVMComplianceCheck {

    protected AbstractClassUseCheck(OVMProject project, OVMComplianceCategory category) {
        super(project, category);
    }

    protected void onElement() {
        // Member kinds handed to ClassMembersIterator; the set is rebuilt on every call to
        // onElement.
        HashSet<String> memberTypes = new HashSet<String>();
        memberTypes.add("field");
        memberTypes.add("function");
        memberTypes.add("task");
        memberTypes.add("type_parameter");
        // For each class inside the project
        for (RfClass rfClass : project.getAllClasses()) {
            // Called once per class, before any other work on that class.
            checkTimeout();

            // A class defined in a waived file gets no check at all, not even the parent check.
            if (isFileExcluded(rfClass.getFile())) {
                continue;
            }

            if (isExcludedClass(rfClass)) {
                continue;
            }

            // first check the parent class if defined
            RfClass parent = rfClass.getParent();
            // The parent check runs even when skipMembers is true; a class without a parent goes
            // straight to its members.
            if (parent != null) {
                // if parent it's one of the white listed ones, skip this check
                if (isAllowedParent(rfClass, parent) == false) {
                    // The same StringBuilder pattern is used for every message: the target name, a
                    // phrase, the reportTimeouts() text, and the offending class's full name in
                    // quotes.
                    addHit(rfClass,
                                                 new StringBuilder("Class '").append(rfClass.getFullName()).append("' extends from a ").
                                                 append(reportTimeouts()).append(" '").
                                                 append(parent.getFullName()).append("'!").toString());
                }
            }
            // When true, only the parent relation of each class is checked.
            if (skipMembers() == true) {
                continue;
            }

            // iterate through all members in the class.
            ClassMembersIterator itMembers = new ClassMembersIterator(rfClass, memberTypes, true, null, null);
            while (itMembers.hasNext()) {
                RfNamedElement member = itMembers.nextMember();
                // Null members are skipped rather than ending the iteration.
                if (member == null) {
                    continue;
                }
                // if the member is actually a data member
                if (member instanceof RfField) {
                    // Builds labels of the form "<class full name>.<member>", such as
                    // "p::env.m_cfg"; String.valueOf turns a null full name into the text "null"
                    // instead of throwing.
                    String memberFullName = new StringBuilder(String.valueOf(rfClass.getFullName())).append(".").
                                    append(member.getName()).toString();
                    // For a data field, the element class and the associative key class are
                    // checked independently, so one field can produce two hits.
                    if (((RfField) member).isField()) {
                        // if it's a object of a class
                        RfClass memberClass = LintUtils.getClassOfField((RfField) member);
                        if (memberClass != null) {
                            if (isAllowedParent(rfClass, memberClass) == false) {
                                addHit(member,
                                                    new StringBuilder("Field '").append(memberFullName).
                                                    append("' is of a ").append(reportTimeouts()).append(" '").
                                                    append(memberClass.getFullName()).append("'!").toString());
                            }
                        }

                        // if it's an associative array with a key of a class
                        RfClass keyClass = LintUtils.getAssociativeIndexClass((RfField) member);
                        if (keyClass != null) {
                            if (isAllowedParent(rfClass, keyClass) == false) {
                                addHit(member,
                                                    new StringBuilder("Field '").append(memberFullName).
                                                    append("' is an associative array with a key of a ").
                                                    append(reportTimeouts()).append(" '").append(keyClass.getFullName()).
                                                    append("'!").toString());
                            }
                        }
                    } else if (((RfField) member).isTypeParameter()) {
                        RfClass templateClass = LintUtils.getClassOfField((RfField) member);
                        if (templateClass != null) {
                            if (isAllowedParent(rfClass, templateClass) == false) {
                                addHit(member,
                                                    new StringBuilder("Type parameter '").append(member.getName()).
                                                    append("' of '").append(rfClass.getFullName()).append("' is of a ").
                                                    append(reportTimeouts()).append(" '").
                                                    append(templateClass.getFullName()).append("'!").toString());
                            }
                        }
                    }
                } else if (member instanceof RfFunction) {
                    // Function labels get "()" appended, for example "p::env.build()", and are
                    // reused in every message about that function.
                    String memberName = new StringBuilder(String.valueOf(rfClass.getFullName())).append(".").
                                    append(member.getName()).append("()").toString();
                    // if it's a function that returns a class
                    RfClass returnClass = LintUtils.getClassOfFunction((RfFunction) member);
                    // A function whose result is not a class type is not checked on its result.
                    if (returnClass != null) {
                        if (isAllowedParent(rfClass, returnClass) == false) {
                            addHit(member,
                                                new StringBuilder("Result of '").append(memberName).
                                                 append("' is of a ").append(reportTimeouts()).
                                                 append(" '").append(returnClass.getFullName()).
                                                 append("'!").toString());
                        }
                    }

                    // get the arguments of the function
                    List<RfField> inputs = ((RfFunction) member).getArgumentsWithPrefix("", 2);
                    // A null or empty argument list leaves only the result check for this
                    // function.
                    if (inputs != null && !inputs.isEmpty()) {
                        // for every argument
                        for (RfField input : inputs) {
                            if (input == null) {
                                continue;
                            }
                            String inputDtypeInfo = input.getName();
                            // if x it's of type "class x"
                            RfClass inputClass = LintUtils.getClassOfField(input);
                            if (inputClass != null) {
                                if (isAllowedParent(rfClass, inputClass) == false) {
                                    // The hit for a class-typed argument is attached to the
                                    // argument itself, and the message names the argument and the
                                    // function.
                                    addHit(input,
                                                        new StringBuilder("Argument '").
                                                        append(inputDtypeInfo).
                                                        append("' of '").
                                                        append(memberName).append("' is of a ").
                                                        append(reportTimeouts()).append(" '").
                                                        append(inputClass.getFullName()).append("'!").toString());
                                }
                            }

                            // if it's a associative array x of type "class z"
                            RfClass inputKeyClass = LintUtils.getAssociativeIndexClass(input);
                            // The associative key class of an argument is checked separately from
                            // the argument's own class, so one argument can produce two hits.
                            if (inputKeyClass != null) {
                                if (isAllowedParent(rfClass, inputKeyClass) == false) {
                                    addHit(member,
                                                        new StringBuilder("Argument '").append(inputDtypeInfo)
                                                        .append("' of '").append(memberName).
                                                        append("' is an associative array with a key of a ").
                                                        append(reportTimeouts()).append(" '").
                                                        append(inputKeyClass.getFullName()).append("'!").toString());
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * A class without a file is never treated as waived; otherwise the project waivers decide for
     * the file's parser path and this check.
     */
    private boolean isFileExcluded(RfFileDef file) {
        if (file == null) {
            return false;
        }
        return project.getProjectWaivers().isPathWaived(file.getParserPath(), this); 
    }

    /**
     * Returns true to skip a class entirely, before its parent or members are looked at.
     */
    protected abstract boolean isExcludedClass(RfClass rfClass);

    /**
     * Decides whether rfClass may use the given class; it is called for the parent and for every
     * class-typed member, key, parameter, result and argument.
     */
    protected abstract boolean isAllowedParent(RfClass rfClass, RfClass parent);

    /**
     * Its text is inserted after "a " in every message, just before the quoted class name.
     */
    protected abstract String reportTimeouts();
    
    /**
     * Returning true limits the check to each class's parent.
     */
    protected abstract boolean skipMembers();
}
