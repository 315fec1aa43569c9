/*
 * Reports class methods whose arguments lack comments. runCheck walks each element returned by
 * project.getAllNonXVMClasses() and hands each class to ClassMembersIterator, together with the
 * member kinds and the macro and class prefix sets. For each visited method it collects the names
 * of arguments whose comment is null or empty. Each offending method yields a single hit that
 * lists all of its uncommented argument names.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;
import java.util.List;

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
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;

@CheckVersion("3.1.4")
@CheckID("SVTB.25.6.7.0")
@CheckName("SVTB.25.6.7.0")
@CheckLabel(labels = {RuleLabel.COMMENT, RuleLabel.METHOD, RuleLabel.ARGUMENT})
@CheckTitle("Class method arguments comment")
@CheckDescription("All class method arguments must have a comment.\n" +
		"\n" +
		"Examples:\n" +
		"class a;\n" +
		"	function void foo(int a, int b); // not allowed\n" +
		"	endfunction\n" +
		"\n" +
		"	function void bar( // allowed\n" +
		"		/* argument a */ int a, // allowed\n" +
		"		/* argument b */ int b  // allowed\n" +
		"	);\n" +
		"	endfunction\n" +
		"endclass")
public class Check_SVTB_25_6_7_0 extends OVMComplianceCheck {
	
	// Member kinds to inspect. When it is left empty, runCheck fills it with constructor, function
	// and task, so an empty set means all three.
	@CheckParameter(
			defaultValue = "", 
			description = "Comma separated list of constructor, function, task. Default all.", 
			name = "memberKinds",
			required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> memberKinds;
	
	// Both prefix sets default to empty and are passed to ClassMembersIterator as they are.
	@CheckParameter(
			defaultValue = "", 
			description = "Comma separated list of macro prefixes, for example uvm_.", 
			name = "skipMethodsDeclaredInsideMacrosWithPrefixes",
			required = CheckParameterRequired.OPTIONAL, 
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipMacroPrefixes;
	
	@CheckParameter(
			defaultValue = "",
			description = "Comma separated list of class prefixes, for example uvm_pkg::uvm_.",
			name = "skipMethodsDeclaredInsideClassesWithPrefixes",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING)
	private HashSet<String> skipClassPrefixes;
	
	public Check_SVTB_25_6_7_0(OVMProject p, OVMComplianceCategory c) {
		super(p, c);
	}

	@Override
	public void runCheck() {
		// The defaults are written into the field itself, so they stay set for any later run of
		// this same instance.
		if(memberKinds.isEmpty())
		{
			memberKinds.add("constructor");
			memberKinds.add("function");
			memberKinds.add("task");
		}
		
		for(RfNamedElement ne: project.getAllNonXVMClasses())
		{
			checkTimeout();
			// Only RfClass elements can be handed to ClassMembersIterator. Null elements and other
			// element kinds are skipped.
			if(ne!=null && ne instanceof RfClass){
				ClassMembersIterator it = new ClassMembersIterator((RfClass)ne, memberKinds, true, skipMacroPrefixes, skipClassPrefixes);
				
				
				while(it.hasNext()){
					
					RfNamedElement methodDecl = it.nextMember();
					if(methodDecl==null){
						continue;
					}
					
					// Used only in the hit message. For example, class a with method foo gives
					// a.foo().
					String classAndMethodName = new StringBuilder(String.valueOf(ne.getName())).append(".").append(methodDecl.getName()).append("()").toString();
					
					List<RfField> args = methodDecl.getArgumentsWithPrefix("", 2);
					
					// Methods without arguments have nothing to report.
					if(args==null || args.isEmpty()){
						continue;
					}

					
					StringBuilder noCommentArgs = new StringBuilder();
					boolean plural = false;
					
					for(RfField ra: args)
					{
						if(ra==null){
							continue;
						}
						
						// An argument counts as commented only if its comment is both non-null and
						// non-empty.
						if(ra.getComment()!=null && !ra.getComment().isEmpty()){
							continue;
						}
						
						// A separator goes before every name except the first, and adding a second
						// name switches the message to plural. For example, uncommented a and b
						// give a', 'b, which is reported as Arguments 'a', 'b' of 'a.foo()' don't
						// have comments!
						if(!noCommentArgs.isEmpty()){
							noCommentArgs.append("', '");
							plural = true;
						}
						noCommentArgs.append(ra.getName());
					}
					
					if(!noCommentArgs.isEmpty()){
						// Exactly one hit is raised per method, attached to the method declaration
						// rather than to its individual arguments.
						addHit(methodDecl, plural ? new StringBuilder("Arguments '").append(noCommentArgs.toString()).append("' of '").append(classAndMethodName).append("' don't have comments!").toString() : new StringBuilder("Argument '").append(noCommentArgs.toString()).append("' of '").append(classAndMethodName).append("' doesn't have a comment!").toString());
					}
					
					
				}
			}
			
		}

	}

}
