package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterOverride;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.parser.SVTBIssues;

/**
 * Pitfall: Constraining a variable to itself 
 * <br>
 * When using "randomize() with" to set object variables it's easy to forget that object members take precedence and local members need scoping. <br>
 * <br>
 * Bad:<br>
 * m_var == m_var; // triggers this error<br>
 * Should be:<br>
 * m_var == local::m_var;<br><br>
 * If necessary, you can disambiguate by using local variables:<br>
 * begin: rand_block<br>
 * int var = m_var;<br>
 *   if( !obj.randomize() with {<br>
 *     m_var == var;<br>
 *   } ) begin<br>
 *     ...<br>
 *   end<br>
 * end: rand_block<br>
 * <p>
 * Check supports pre-waiving.
 */
@CheckDate("2013-05-30")
@CheckID("SVTB.15.3.12")
@CheckName("SVTB.15.3.12")
@CheckTitle("Pitfall: Constraining a variable to itself")
@CheckDescription("When using \"randomize() with\" to set object variables it's easy to forget that "
		+ "object members take precedence and local members need scoping.\nBad:\nm_var == m_var; // triggers this error\nShould be:\nm_var == local::m_var;\n"
		+ "If necessary, you can disambiguate by using local variables:\nbegin: rand_block\nint var = m_var;\n"
		+ "if( !obj.randomize() with {\nm_var == var;\n} ) begin\n...\nend\nend: rand_block\n"
		+ "\nCheck supports pre-waiving.")
@CheckParameterOverride(name = "maxHitsPerFile", isVisible = false)
public class Check_SVTB_15_3_12 extends AbstractSVTBSimpleParamIssues {

	private static final String DOT_RANDOMIZE = ".randomize";

	private static final String RANDOMIZE = "randomize";

	public Check_SVTB_15_3_12(OVMProject oVMProject, OVMComplianceCategory category) {
		super(oVMProject, category);
	}

	@Override
	public void onProjectLoaded(RfProject aRfProject) {
		aRfProject.lintTrackP2LInfo(111);
	}

	@Override
	protected String formatInfo(String name) {
		return "Variable '" + name + "' constraint to itself";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement() {
		// filter here all detected issues which are good
		Map<ParserPath, List<SVTBIssues>> filteredMap = new HashMap<ParserPath, List<SVTBIssues>>();

		Map<ParserPath, List<SVTBIssues>> allIssues = project
				.getSVTBIssuesWithKind(111);

		Set<ParserPath> keySet = allIssues.keySet();

		// Every file that has a file definition gets an entry in the returned map, and the entry
		// may be an empty list; files with no file definition or no issues get no entry.
		for (ParserPath filename : keySet) {
			// issues from files without a file definition are skipped
			RfFileDef filedef = project.getRfProject().getFileDefUsingParserPath(filename);
			if (filedef == null)
				continue;

			List<SVTBIssues> issues = allIssues.get(filename);
			if (issues == null || issues.isEmpty())
				continue;

			checkTimeout();
			/*
			 * first of all we get the RfNamedElement scope in which all the
			 * current SVTBIssues elements were encountered and we then do a
			 * getElementFromString to get the real element they refer to
			 */
			List<SVTBIssues> filteredList = new ArrayList<>();

			for (SVTBIssues issue : issues) {
				/*
				 * For <leftName> = <rightName>, we want to be able to detect
				 * those cases where undesired the effect of "randomize with"
				 * idiom is encountered. For that, we first need to determine if
				 * both sides of the "=" refer to the same variaible:
				 */
				RfDefElement defScope = filedef.getScope(issue.getOffset(), true);
				// The scope of the issue offset is used to resolve every name in the issue,
				// including the randomized object.
				RfNamedElement scope = defScope.getNamedElement_2();

				String[] leftNameAndSelect = LintUtils.splitTrailingBrackets(issue.getInfo());
				String leftName = leftNameAndSelect[0];
				String leftSelect = leftNameAndSelect[1];
				// The local:: prefix is removed only for the lookup; a left side written as
				// local:: m_var is still resolved to the same field.
				if (leftName.startsWith("local::")) {
					leftName = leftName.substring("local::".length());
				}

				RfNamedElement leftElem = LintUtils.resolveExprElement(project.getRfProject(), scope, issue.getOffset(),
						leftName);

				/*
				 * Just so it's clear: the left name should always exist as an
				 * object field in a "randomize with" scenario, as the idiom
				 * always applies to random objects
				 * 
				 * So if the found element refers to anything else but a member
				 * field, this is not a pattern we're looking for
				 */
				if (leftElem == null || !(leftElem instanceof RfField))
					continue;

				/*
				 * If the left name is the same as the additional info (which is
				 * the RHS at the "=") -> add issue
				 */
				if (issue.getInfo().equals(issue.getAdditionalInfo())) {
					filteredList.add(issue);
					continue;
				}

				if (issue.getExtraAdditionalInfo() == null)
					continue;
				String randomizeCallName = issue.getExtraAdditionalInfo();
				// Only calls whose text ends in .randomize are looked at further; a bare
				// randomize() with has no object to strip and is dropped.
				if (!randomizeCallName.endsWith(DOT_RANDOMIZE))
					continue;

				/*
				 * The extra additional info will contain the randomize function
				 * call with the entire dereference prefix, e.g.
				 * my_obj.subobj.randomize this is what we'll use to find out
				 * which field objects are now being randomized near this
				 * "randomize with" we found
				 */
				int dotIndex = randomizeCallName.lastIndexOf(RANDOMIZE);
				String objectNameDot = randomizeCallName.substring(0, dotIndex);

				String[] rightNameAndSelect = LintUtils.splitTrailingBrackets(issue.getAdditionalInfo());
				String rightName = rightNameAndSelect[0];
				String rightSelect = rightNameAndSelect[1];
				if (rightName.startsWith("local::")) {
					rightName = rightName.substring("local::".length());
				}
				/*
				 * At this point we have:
				 * <leftName>|<select>=<rightName>|<select>. We need to figure
				 * out whether:
				 * 1. at the time of the "randomize with" the objects <leftName>
				 * and <rightName> refer to are the same object 2. the
				 * selections on both sides are the same or not. If they are the
				 * same, we now for sure that the <leftName> refers to the same
				 * objects as <rightName>, and this is a pattern we need to
				 * catch. If we have differing selections, then we cannot
				 * deduce with certainty that the two names refer to the same
				 * object, so this issue must not be added. We will shoot for no
				 * false positives
				 */
				RfNamedElement rightElem = LintUtils.resolveExprElement(project.getRfProject(), scope, issue.getOffset(),
						rightName);
				if (rightElem == null || !(rightElem instanceof RfField))
					continue;

				// We now have to get the type of the objects being randomized
				// in the "randomize with"
				String[] objNameAndSelect = LintUtils.splitTrailingBrackets(
						objectNameDot.substring(0, objectNameDot.length() - 1));
				String objName = objNameAndSelect[0];
				String objSelect = objNameAndSelect[1];
				RfNamedElement objElem = LintUtils.resolveExprElement(project.getRfProject(), scope, issue.getOffset(),
						objName);

				/*
				 * If we cant find any element for the object name, or if the
				 * found element is not some RfAssociatedType, then we are no longer
				 * interested, as we cannot make sure the left and right names
				 * refer to the same object
				 */
				if (objElem == null || !(objElem instanceof RfAssociatedType))
					continue;
				IRfNamedElement objType = ((RfAssociatedType) objElem).getAssociatedTypeWithSelect(objSelect, true);
				if (objType == null || !(objType instanceof RfClass))
					continue;
				/*
				 * If we found that the object type is a class, then we can
				 * process to remove the implicit 'this.' or 'super.' from the
				 * left and right names. However, if the context scope (where the
				 * word is used) is not a class or not that of the found
				 * objType, or not a sub-class of the objType, then we cannot
				 * remove the implicit this or super. So we want to check that
				 * first
				 */
				RfNamedElement closestScope = scope.getClosestTypeContainer();
				// this. and super. are only removed when the code runs inside the randomized class
				// or a subclass of it; elsewhere they name a different object and must stay.
				if (closestScope instanceof RfClass
						&& (closestScope == objType || ((RfClass) closestScope).isSubClass((RfClass) objType))) {
					// this. is removed before super., so a name that starts with both prefixes
					// only loses the first one.
					leftName = removePrefix(leftName, "this.");
					rightName = removePrefix(rightName, "this.");
					leftName = removePrefix(leftName, "super.");
					rightName = removePrefix(rightName, "super.");
				}
				/*
				 * Finally remove the name of the randomized object ref:
				 * objectName.
				 */
				String leftNameAfterObj = removePrefix(leftName, objectNameDot);
				String rightNameAfterObj = removePrefix(rightName, objectNameDot);

				if (leftNameAfterObj.equals(rightNameAfterObj)
						&& (((leftSelect == null && rightSelect == null) || (leftSelect != null && leftSelect.equals(rightSelect))))) {
					filteredList.add(issue);
				}
			}
			filteredMap.put(filename, filteredList);
		}

		return filteredMap;
	}

	/**
	 * Removes only one leading copy of the prefix; a name without the prefix is returned
	 * unchanged.
	 */
	private String removePrefix(String name, String prefix) {
		if (name.startsWith(prefix)) {
			return name.substring(prefix.length());
		}
		return name;
	}
}
