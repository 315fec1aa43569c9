/*
 * Reports cross-module references that reach into checked hierarchies without going through an
 * allowed macro. runCheck runs the base class step and then visits every RfHid in the project,
 * bind instances and data types included. For each hid that carries the last qualifier and that
 * the inherited isCrossModuleReference accepts for the current scope, isAllowedHierarchy decides
 * whether a hit is needed. hasAllowedMacro inspects the hid's macro reparse stack. If no design or
 * instance paths are configured, only the root of the reference is tested; otherwise each ancestor
 * from the first checked hierarchy upward is tested.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.HashSet;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReparseInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.parser.ReparseInfo;

@CheckVersion("21.1.31")
@CheckID("SVTB.19.5")
@CheckName("SVTB.19.5")
@CheckLabel(labels = { RuleLabel.MODULE, RuleLabel.MACRO, RuleLabel.XMR })
@CheckTitle("Do not use cross module references unless they are done through macros")
@CheckDescription("The rule checks that cross module references are done through macros in order to increase the project's " +
																									"maintainability and usability with other environments. Module references to members " +
																									"that are under the hierarchy specified by the <include> parameter, must be done using the macro " +
																									"names specified by the <allowedMacroNames> parameter.\n" +
																									"\n" +
																									"Examples:\n" +
																									"path.to.dut.foo // NOT ALLOWED if path.to.dut is included\n" +
																									"path.to.other_dut.foo // ALLOWED iff path.to.other_dut.foo is not hierarchicaly under path.to.dut\n" +
																									"`define PATH_TO_DUT path.to.dut\n" +
																									"`PATH_TO_DUT.foo // ALLOWED iff PATH_TO_DUT is in allowedMacroNames, or allowedMacroNames is empty\n\nCheck supports pre-waiving.")
public class Check_SVTB_19_5 extends AbstractCrossModuleReferenceCheck {
	// Also consulted for backtick-prefixed tokens inside unprocessed macro arguments, not only for
	// the names of the expanding macros.
	@CheckParameter(
			name = "allowedMacroNames",
			description = "Comma separated list of macro names that must be used for cross module references. If it's empty, "
																																																																																	+ "any macro is allowed.",
			required = CheckParameterRequired.OPTIONAL,
			type = CheckParameterType.CSL_STRING,
			defaultValue = "")
	private HashSet<String> allowedMacroNames;

	public Check_SVTB_19_5(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The base class step runs before the traversal, so anything it prepares is in place when
		// the visitor first calls isCrossModuleReference.
		super.runCheck();

		project.getRfProject().visitHidObject(
																							project.getRfProject(), new LocalHidVisitor()
		);
	}

	private boolean isExcludedPath(ParserPath parserPath) {
		return project.getProjectWaivers().isPathWaived(parserPath, this);
	}


	private final class LocalHidVisitor implements IHidVisitor {
		private ParserPath parserPath;
		private RfNamedElement scope;

		@Override
		public boolean enterBindInstances() {
			return true;
		}

		@Override
		public boolean enterDataTypes() {
			return true;
		}

		/**
		 * @param parserPath
		 *            the parserPath to set
		 */
		@Override
		public void setParserPath(ParserPath parserPath) {
			this.parserPath = parserPath;
		}

		@Override
		public void setHolder(IHidHolder scope) {
			// The holder's scope is kept so that isCrossModuleReference judges each hid relative
			// to the element that encloses it.
			this.scope = (RfNamedElement) ((RfHidHolder) scope).getScope();
		}

		/**
		 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#getType()
		 */
		@Override
		public Class<RfHid> getType() {
			return RfHid.class;
		}

		/**
		 * @see ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor#visit(ro.evvono.dvt.model.reflection.semantic.extension.IHidObject)
		 */
		@Override
		public boolean visit(IHidObject node) {
			return checkHid((RfHid) node);
		}

		public boolean checkHid(RfHid hid) {
			if (isExcludedPath(parserPath)) {
				return true;
			}

			// Only hids with the LAST_QUALIFIER qualifier go further; every other hid returns
			// before the timeout check.
			if (!hid.hasQualifier(HidQualifierCache.LAST_QUALIFIER)) {
				return true;
			}

			checkTimeout();

			if (!isCrossModuleReference(hid, scope)) {
				return true;
			}

			if (isAllowedHierarchy(hid)) {
				return true;
			}

			reportViolation(hid);

			return true;
		}

		private boolean isAllowedHierarchy(RfHid hid) {
			// With no configured designs or instances, the whole reference is judged by its
			// outermost hid alone, found by following parents to the end.
			if (designPaths.isEmpty() && instancePaths.isEmpty()) {
				// check only if no design/instances specified
				Hid root = hid;
				while (root.getParentHid() != null) {
					root = root.getParentHid();
				}

				return hasAllowedMacro(root);
			} else {
				IELMemory elMemory = RfMixedLangManager.getInstance().getELMemory(project.getProject());
				// Without elaboration memory no element paths can be built, so the reference is
				// treated as not allowed and gets reported.
				if (elMemory == null) {
					return false;
				}

				boolean isAllowed = true;

				Hid crtHid = hid.getParentHid();
				// once an ancestor lies under a checked hierarchy, all further ancestors are checked too
				boolean check = false;
				while (isAllowed && crtHid != null) {
					IRfNamedElement elem = crtHid.getElement();

					// Instances are looked up in instancePaths and all other elements in
					// designPaths. A hit requires the stored path to equal the path rebuilt for
					// this hid, or the rebuilt path to be null.
					if (elem instanceof RfInstance) {
						ElementPath origEPath = instancePaths.get(elem);
						ElementPath crtEPath = buildElementPath(crtHid, elMemory);
						if (origEPath != null && crtEPath == null) {
							check = true;
						}
						if (origEPath != null && origEPath.equals(crtEPath)) {
							check = true;
						}
					} else {
						ElementPath origEPath = designPaths.get(elem);
						ElementPath crtEPath = buildElementPath(crtHid, elMemory);
						if (origEPath != null && crtEPath == null) {
							check = true;
						}
						if (origEPath != null && origEPath.equals(crtEPath)) {
							check = true;
						}
					}

					// Once check is set, this ancestor and every higher one must come from an
					// allowed macro; the first failure ends the loop with false.
					if (check) {
						if (!hasAllowedMacro(crtHid)) {
							isAllowed = false;
						}
					}

					crtHid = crtHid.getParentHid();
				}

				return isAllowed;
			}
		}

		private boolean hasAllowedMacro(Hid hid) {
			IReparseInfo ri = hid.getReparseInfo();
			String name = hid.getName();

			// A hid whose reparse info is not a ReparseInfo is never accepted, even when
			// allowedMacroNames is empty.
			if (!(ri instanceof ReparseInfo)) {
				return false;
			}

			if (allowedMacroNames.isEmpty()) {
				return true;
			}

			ReparseInfo.ReparseElement[] res = ((ReparseInfo) ri).getReparseStack();

			if (res.length == 0) {
				return false;
			}

			boolean allowed = false;

			// The loop stops at the first reparse element whose macro name is allowed. Otherwise
			// the last matching argument token decides the result, so a later token can overturn
			// an earlier one.
			for (ReparseInfo.ReparseElement re : res) {
				String macroName = re.getReparseMacroName();
				String[] reparseMacroUnprocessedParams = re.getReparseMacroUnprocessedParams();

				if (allowedMacroNames.contains(macroName)) {
					allowed = true;
					break;
				}

				for (int currIdx = 0; currIdx < reparseMacroUnprocessedParams.length; currIdx++) {
					// Each unprocessed argument is split on dots. For example, with PATH_TO_DUT
					// allowed and hid name foo, the argument "`PATH_TO_DUT.foo" first sets allowed
					// to true, then its segment "foo" sets it back to false and ends the scan of
					// that argument.
					for (String unprocessedParam : reparseMacroUnprocessedParams[currIdx].split("\\.")) {
						if (unprocessedParam.equals(name)) {
							allowed = false; // if any of the unprocessed macro parameter matches the name of the current
																																																																																																																																																																																																																																																											// hid, then this is a bad within-file cross reference
							break;
						}

						if (!unprocessedParam.isEmpty() && unprocessedParam.charAt(0) == '`' && allowedMacroNames.contains(unprocessedParam.substring(1))) {
							allowed = true;
						}
					}
				}
			}

			return allowed;
		}

		/**
		 * The hit is placed in the file being visited, with the reference's nice string in the
		 * message.
		 */
		private void reportViolation(RfHid hid) {
			RfHid xmHid = hid;

			String niceName = HidUtils.toNiceString(xmHid);

			addHits(
																				parserPath,
																				xmHid,
																				"Illegal XMR access: '" + niceName + "'!");
		}
	}
}
