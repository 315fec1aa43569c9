/*
 * Reports groups of variables whose declarations start on the same source line, and passes each
 * group to the autofix. runCheck visits every project file that is not an OVM file and not waived.
 * For each one it gathers the file-level fields and variables, sorts them by offset and hands them
 * to reportSameLineDeclarations. checkDeclarations then walks the element tree and does the same
 * for each nested scope, skipping any scope listed in skippedScopes. reportSameLineDeclarations
 * empties the list it is given and raises one hit per group.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.autofixes.VerissimoAutofixAdditionalInfo;
import ro.evvono.vlogdt.linter.autofixes.fixes.Autofix_SVTB_1_4_2;
import ro.evvono.vlogdt.linter.base.annotations.CheckAutofix;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunctionCall;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * Implementation of the SVTB-1-4-2 check.
 */

@CheckVersion("3.1")
@CheckID("SVTB.1.4.2")
@CheckName("SVTB.1.4.2")
@CheckLabel(labels={RuleLabel.STYLING})
@CheckTitle("Define one variable per line")
@CheckDescription(
		"Define only one variable per line. Do not define many variables for a type in a single line. This rule allows per variable commenting.\n\n"+
				    "Examples:\n"+
				    "int a, b; // not allowed\n"+
				    "int c; // allowed\n\n"+
				    "Check supports pre-waiving.\n"+
				    "Check supports auto-correcting."
	)
@CheckParameterOverride(name="skipSectionsWithFormatterDisabled", isVisible=true)
@CheckAutofix(Autofix_SVTB_1_4_2.class)
public class Check_SVTB_1_4_2 extends AbstractFormattingDisabledCheck {

	// Filled from a comma-separated option; validateParameters rejects any entry missing from
	// SCOPE_KEYWORDS, and an empty set turns scope skipping off entirely.
	@CheckParameter(type = CheckParameterType.CSL_STRING, required = CheckParameterRequired.OPTIONAL, defaultValue = "", 
            name = "skipDeclarationsInScopes", 
            description = "Comma separated list of enclosing scopes to be skipped: always, case, casex, casez, do, else, for, foreach, if, randcase, repeat and while.")
    protected Set<String> skippedScopes;
	
	private static final String ALWAYS_SCOPE = "always";
	private static final String CASE_SCOPE = "case";
	private static final String CASEX_SCOPE = "casex";
	private static final String CASEZ_SCOPE = "casez";
	private static final String DO_SCOPE = "do";
	private static final String ELSE_SCOPE = "else";
	private static final String FOR_SCOPE = "for";
	private static final String FOREACH_SCOPE = "foreach";
	private static final String IF_SCOPE = "if";
	private static final String RANDCASE_SCOPE = "randcase";
	private static final String REPEAT_SCOPE = "repeat";
	private static final String WHILE_SCOPE = "while";
	
	// Holds exactly the twelve scope names accepted by skipDeclarationsInScopes; isInSkippedScope
	// tests each of them against one RfActionBlock predicate.
	private static final Set<String> SCOPE_KEYWORDS;
	static {
		SCOPE_KEYWORDS = new HashSet<String>();
		
		SCOPE_KEYWORDS.add(ALWAYS_SCOPE);
		SCOPE_KEYWORDS.add(CASE_SCOPE);
		SCOPE_KEYWORDS.add(CASEX_SCOPE);
		SCOPE_KEYWORDS.add(CASEZ_SCOPE);
		SCOPE_KEYWORDS.add(DO_SCOPE);
		SCOPE_KEYWORDS.add(ELSE_SCOPE);
		SCOPE_KEYWORDS.add(FOR_SCOPE);
		SCOPE_KEYWORDS.add(FOREACH_SCOPE);
		SCOPE_KEYWORDS.add(IF_SCOPE);
		SCOPE_KEYWORDS.add(RANDCASE_SCOPE);
		SCOPE_KEYWORDS.add(REPEAT_SCOPE);
		SCOPE_KEYWORDS.add(WHILE_SCOPE);
	}
	
	/**
	 * Creates a new instance.
	 * 
	 * @param project reference to the {@link OVMProject}
	 * @param complianceCategory reference to the compliance {@link OVMComplianceCategory} 
	 */
	public Check_SVTB_1_4_2(OVMProject project, OVMComplianceCategory complianceCategory) {
		super(project, complianceCategory);
	}
	
	@Override
	public void validateParameters() {
		super.validateParameters();
		
		// Each unknown entry produces its own config error, so two bad values give two errors.
		for(String skippedScope:skippedScopes)
			if(!SCOPE_KEYWORDS.contains(skippedScope))
				addConfigError("Value '" + skippedScope + "' is not allowed as parameter!", true);
	}
	
	/**
	 * Reports variables declared on the same line, first among the file-level declarations
	 * and then within each nested scope of the file.
	 */
	@Override
	public void runCheck() {
		
		for(ParserPath parserPath:project.getAllFilesInOrder()) {
			if(project.isOVMFile(parserPath.path))
				continue;
			
			if(project.getProjectWaivers().isPathWaived(parserPath, this))
				continue;
			
			// Reached only for files that passed the OVM and waiver filters, once per file.
			checkTimeout();
			
			RfFileDef rfFileDef = project.getRfProject().getFileDefUsingParserPath(parserPath);

			if(rfFileDef == null)
				continue;

			// The returned list is modified in place: it is extended, sorted, and then emptied by
			// reportSameLineDeclarations.
			List<RfField> allNonParametersInFile = rfFileDef.getFieldsWithPrefix("", 2,
					1, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			allNonParametersInFile.addAll(rfFileDef.getVarsWithPrefix(Integer.MAX_VALUE, "", 2));
			
			// elements are sorted by offset from smallest to largest
			Collections.sort(allNonParametersInFile, new Comparator() {

				// Ascending offset order puts declarations from one line next to each other, which
				// the break on a differing start line in reportSameLineDeclarations depends on;
				// e.g. offsets 40, 10, 13 become 10, 13, 40.
				public int compareByOffset(RfField f1, RfField f2) {
					return f1.getOffset() - f2.getOffset();
				}

				public int compare(Object o1, Object o2) {
					return compareByOffset((RfField) o1, (RfField) o2);
				};

			});

			// File-level declarations are reported before any nested scope is visited.
			reportSameLineDeclarations(allNonParametersInFile, parserPath);

			checkDeclarations(rfFileDef.getChildren(), parserPath);
		}									
	}

	// Recursive; a null or empty child collection ends that branch of the walk.
	private void checkDeclarations(Collection<RfDefElement> rfDefChildren, ParserPath parserPath) {
		if(rfDefChildren == null || rfDefChildren.isEmpty())
			return;
		
		for(RfDefElement element : rfDefChildren) {
			// Guards against an element that returns the very collection being iterated, which
			// would otherwise recurse forever.
			if(element.getChildren() == rfDefChildren)
				continue;
			
			if ( element instanceof RfFileDef ) continue;
			
			RfNamedElement namedElement = element.getNamedElement();
			
			// Each continue in this loop also skips the recursion at the end, so the skipped
			// element's whole subtree goes unchecked.
			if(namedElement == null || namedElement instanceof RfAssertExpect)
				continue;
			
			if(namedElement instanceof RfField || namedElement instanceof RfFunctionCall)
				continue;
			
			// Skipping a scope also drops every block nested inside it; e.g. with "if" configured,
			// a for loop inside an if branch is never examined.
			if(!skippedScopes.isEmpty() && isInSkippedScope(namedElement))
				continue;
			
			List<RfField> allNonParametersInFile = namedElement.getFieldsWithPrefix("", 
					2,
					1,
					IRfNamedElement.AccessModifier.SHOW_PRIVATE);
			
			// Action blocks give their own local variables; other named elements use the general
			// variable lookup.
			if(namedElement instanceof RfActionBlock)
			    allNonParametersInFile.addAll(((RfActionBlock)namedElement)
			    		.getLocalVarsWithPrefix(Integer.MAX_VALUE, "", 2));
			else
			    allNonParametersInFile.addAll(namedElement.getVarsWithPrefix(Integer.MAX_VALUE, "", 2));
			
			// elements are sorted by offset from smallest to largest
			Collections.sort(allNonParametersInFile, new Comparator() {

				public int compareByOffset(RfField f1, RfField f2) {
					return f1.getOffset() - f2.getOffset();
				}

				public int compare(Object o1, Object o2) {
					return compareByOffset((RfField) o1, (RfField) o2);
				};

			});

			// Runs before the recursion, so the variables of an outer scope are reported before
			// those of its children.
			reportSameLineDeclarations(allNonParametersInFile, parserPath);	

			checkDeclarations(element.getChildren(), parserPath);
		}
		
	}
	
	// Expects allFields sorted by offset. Each outer pass removes the head field and may remove
	// the fields grouped with it, so the list shrinks every pass and the loop ends once it is
	// empty.
	private void reportSameLineDeclarations(List<RfField> allFields, ParserPath parserPath) {
		while (allFields.isEmpty() == false) {
			
			Iterator<RfField> iterator = allFields.iterator();
	
			if(!iterator.hasNext()) 
				continue;
	
			RfField currentField = iterator.next();
			// Taking the head off first means every later continue still makes progress.
			iterator.remove();

			RfFileDef currentFileDef = currentField.getFile();

			if(currentFileDef == null)
				continue;

			ParserPath currentParserPath = currentFileDef.getParserPath();

			// Fields from a file other than the one being checked are dropped without being
			// reported.
			if(currentParserPath == null || !currentParserPath.equals(parserPath))
				continue;
			
			if(currentField.getDeclaration() == null)
				continue;
			
			if(currentField instanceof RfPort )
				continue;
			
			if(currentField.isImplicit())
				continue;
			
			/**
			 * Check if current field is declared in a for or foreach statement;
			 * If so, skip current field
			 */
			RfNamedElement parent = currentField.getEnclosingScope();
			// Loop variables declared in a for or foreach header are dropped here, before any
			// grouping is done.
			if ( parent instanceof RfActionBlock && 
					( ((RfActionBlock) parent).isForOrForeach()) )
				continue;
			List<RfField> fieldsOnSameLine = new ArrayList<RfField>();
			
			// Scans the fields after currentField; a skipped field stays in the list and becomes a
			// head candidate in a later pass.
			while (iterator.hasNext()) {
	
				RfField currentFieldToCompare = iterator.next();
	
				RfFileDef currentClassFileDef = currentFieldToCompare.getFile();
	
				if(currentClassFileDef == null)
					continue;
	
				ParserPath cuuentfiledefParserPath = currentClassFileDef.getParserPath();
	
				// Compared against currentParserPath, which the check above has already matched to
				// parserPath.
				if(cuuentfiledefParserPath == null || !cuuentfiledefParserPath.equals(currentParserPath))
					continue;
				
				if(currentFieldToCompare.getDeclaration() == null)
					continue;
				
				if(currentFieldToCompare instanceof RfPort )
					continue;
				
				if(currentFieldToCompare.isImplicit())
					continue;
	
				// Skip fields that share the same declaration element
				RfDefElement currentDeclaration = currentField.getDeclaration();
				RfDefElement currentDeclarationToCompare = currentFieldToCompare.getDeclaration();
				
				// Fields with an equal declaration element are left alone rather than grouped with
				// currentField.
				if(currentDeclaration.equals(currentDeclarationToCompare))
					continue;

				if (currentDeclaration.getStartLine() != currentDeclarationToCompare.getStartLine())
					break;
					
				// Two fields are grouped only when both declarations lack reparse info, or both
				// have it and it is equal; a mixed or unequal pair is skipped.
				boolean isDeclarationFromArgumentsList = (currentDeclaration.getReparseInfo() == null &&  currentDeclarationToCompare.getReparseInfo() == null );

				boolean isCheckedfileUnparsedfileSameAsCurrentUnparsedfile = false;

				if(currentDeclaration.getReparseInfo() != null && currentDeclarationToCompare.getReparseInfo() != null)
					isCheckedfileUnparsedfileSameAsCurrentUnparsedfile = currentDeclaration.getReparseInfo().equals(currentDeclarationToCompare.getReparseInfo());

				if(!isDeclarationFromArgumentsList && !isCheckedfileUnparsedfileSameAsCurrentUnparsedfile)
					continue;
				
				// Removing grouped fields keeps them from heading a pass later and being reported
				// again.
				iterator.remove();
				
				if(!fieldsOnSameLine.contains(currentFieldToCompare))
					fieldsOnSameLine.add(currentFieldToCompare);
			}
			
			// currentField is appended last, so for a and b on one line the message reads "[b,
			// a]", while the hit is placed on a.
			if(!fieldsOnSameLine.isEmpty()) {
				if(!fieldsOnSameLine.contains(currentField))
					fieldsOnSameLine.add(currentField);
				
				// The autofix receives the whole group, including currentField.
				VerissimoAutofixAdditionalInfo additionalInfo = new VerissimoAutofixAdditionalInfo(fieldsOnSameLine);
				
				// Call create element hit on the first such field
				addHit(
						currentField,
						"Two or more variables declared on the same line: " + fieldsOnSameLine.stream().map(f -> f.getName()).collect(Collectors.toList()) + "!",
						additionalInfo);
			}
			
		}
		
	}
	
	// Returns true on the first configured keyword whose predicate matches; a named element that
	// is not an action block never counts as skipped.
	private boolean isInSkippedScope(RfNamedElement namedElement) {
		
		if(skippedScopes.isEmpty())
			return false;
		
		// Only action blocks can be skipped
		if(!(namedElement instanceof RfActionBlock)) 
			return false;
		
		RfActionBlock actionBlock = (RfActionBlock) namedElement;
		
		if(skippedScopes.contains(ALWAYS_SCOPE) && actionBlock.isAlways()) 
			return true;
		
		// "case" maps to isSimpleCase only; casex and casez blocks need their own keywords.
		if(skippedScopes.contains(CASE_SCOPE) && actionBlock.isSimpleCase()) 
			return true;
		
		if(skippedScopes.contains(CASEX_SCOPE) && actionBlock.isCasex()) 
			return true;
		
		if(skippedScopes.contains(CASEZ_SCOPE) && actionBlock.isCasez()) 
			return true;
		
		// Remember 'do' loops are while loops
		if(skippedScopes.contains(DO_SCOPE) && actionBlock.isDoWhile()) 
			return true;
		
		if(skippedScopes.contains(ELSE_SCOPE) && actionBlock.isElse()) 
			return true;
		
		if(skippedScopes.contains(FOR_SCOPE) && actionBlock.isFor()) 
			return true;
		
		if(skippedScopes.contains(FOREACH_SCOPE) && actionBlock.isForEach()) 
			return true;
		
		if(skippedScopes.contains(IF_SCOPE) && actionBlock.isIf())
			return true;
		
		if(skippedScopes.contains(RANDCASE_SCOPE) && actionBlock.isRandCase()) 
			return true;
		
		if(skippedScopes.contains(REPEAT_SCOPE) && actionBlock.isRepeat()) 
			return true;
		
		if(skippedScopes.contains(WHILE_SCOPE) && actionBlock.isWhile()) 
			return true;
		
		// Also reached when skippedScopes holds only keywords that match none of this block's
		// predicates.
		return false;
	}
}
