package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtilsCommon;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfComputedListType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;

/**
 * Abstract common label provider for reflection call-hierarchy trees
 *
 */
public abstract class VlogCallHierarchyLabelProviderCommon extends VlogLabelProvider {

	protected static final String closeBracket = "]";
	protected static final String openBracket = "[";
	protected static final String openParen = "(";
	protected static final String closeParen = ")";
	protected static final String emptyParens = openParen + closeParen;
	protected static final String empty = "";
	protected static final String space = " ";
	protected static final String dot = ".";
	protected static final String colon = ":";
	protected static final String doubleColon = colon + colon;
	protected static final String comma = ", ";
	protected static final String ellipsis = "...";
	protected static final String ifKeyword = "if";
	protected static final String elseKeyword = "else";
	protected static final String caseKeyword = "case";
	protected static final String forkKeyword = "fork";
	protected static final String macroKeyword = "macro";
	// the return string for simple begin-end blocks
	protected static final String beginEndKeyword = "begin end";
	protected static final String superKeyword = "super";
	protected static final String joinKeyword = "join";
	protected static final String joinNoneKeyword = "join_none";
	protected static final String joinAnyKeyword = "join_any";
	protected static final String childOverrideKeyword = "child override";
	/**
	 * Cleared only for the span of getColumnTextWithoutMatch, so that computing text there does
	 * not call markMatch on the wrapper.
	 */
	protected boolean matching = true;

	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}

	@Override
	public String getText(Object element) {
		String ret = getColumnText(element, 0);
		if (ret == null) {
			return empty;
		}
		return ret;
	}

	/**
	 * Returns the label's text built from the given parts; empty or null parts are skipped.
	 */
	protected String buildLabel(String ancestor,String name, String aPackage, String scope, String type, boolean superFlag, String separator) {
		StringBuilder sb = new StringBuilder(empty);
		boolean hasAncestor = (ancestor != null) && !ancestor.isEmpty();
		boolean hasName = (name != null) && !name.isEmpty();
		boolean hasPackage = (aPackage != null) && !aPackage.isEmpty();
		boolean hasScope = (scope != null) && !scope.isEmpty();
		boolean hasType = (type != null) && !type.isEmpty();

		
		if (superFlag){
			sb.append(openBracket + superKeyword + closeBracket + space);
		}
		
		if (hasAncestor ) {
			sb.append(openBracket+  ancestor + space + childOverrideKeyword + closeBracket + space);
		}
		
		if ( hasPackage ){
			sb.append(aPackage);
			sb.append(doubleColon);
		}
		if (hasScope) {
			sb.append(scope);
			sb.append(separator);
		}
		if (hasName) {
			sb.append(name);
		}
		if (hasType) {
			sb.append(" : ");
			sb.append(type);
		}
		return sb.toString();
	}

	@Override
	public abstract Image getColumnImage(Object element, int columnIndex);

	/**
	 * Returns column text without marking matches; the flag is restored to true afterwards, and a
	 * null result becomes an empty string.
	 */
	public String getColumnTextWithoutMatch(Object element, int index) {
		matching = false;
		String temp = getColumnText(element, index);
		matching = true;
		return (temp == null) ? "" : temp;
	}

	@Override
	public String getColumnText(Object object, int index) {
		// Only call-hierarchy wrappers that hold a named element get text; everything else yields
		// null, which getText turns into an empty string.
		if (!(object instanceof CallHierarchyTreeElementWrapper)) {
			return null;
		}
		CallHierarchyTreeElementWrapper wrapper = (CallHierarchyTreeElementWrapper) object;
		if (!(wrapper.getRfElement() instanceof RfNamedElement)){
			return null;
		}
		
		RfNamedElement elem = (RfNamedElement) wrapper.getRfElement();
		
		if (elem == null) {
			return null;
		}
		

		RfDefElement implementation = elem.getImplementation();
		RfDefElement declaration = elem.getDeclaration();
		CallHierarchyTreeElementWrapper.WrapperKind kind = wrapper.getKind();
		HidOccurrence occurrence = wrapper.getOccurrence();
		RfFileDef file = elem.getFile();
		String hierarchyName = wrapper.getHierarchyName();
		List usages = wrapper.getCallSiteLines();
		// Matches are marked only for column 0 and only while matching is enabled.
		if (matching && wrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.MATCH) != null && index == 0) {
			markMatch(wrapper);
		}
		switch (kind) {
		case RECURRENCE:
			if (occurrence != null && index == 1) {
				return String.valueOf(occurrence.getLine());
			}
			// For a result implicit variable the label uses the scope two levels up instead of the
			// direct enclosing scope.
			boolean callback = elem instanceof RfResultImplicitVariable;
			switch (index) {
			case 0:
				String scopeName = callback ? elem.getEnclosingScope().getEnclosingScope().getName() : elem.getEnclosingScope().getName();
				return buildLabel(null, elem.getName() + emptyParens, null, scopeName, null, false, wrapper.isRecurseFlag()?doubleColon:dot);
			case 1:
				if (usages != null && !usages.isEmpty()) {
					return DVTStringUtil.join(usages, comma);
				} else if (implementation != null) {
					return String.valueOf(implementation.getStartLine());
				} else if (declaration != null) {
					return String.valueOf(declaration.getStartLine());
				} else {
					return null;
				}
			case 2:
				if (hierarchyName != null) {
					return Path.fromOSString(hierarchyName).lastSegment();
				}
				if (file != null) {
					return file.getName();
				}
				return null;
			case 3:
				// Column 3 of a recurrence row repeats the parent's column 3.
				return getColumnText(wrapper.getParent(), 3);
			default:
				return null;
			}
		case POTENTIAL:
			RfHid hid = (RfHid) wrapper.getHid();
			switch (index) {
			case 0:
				if (hid == null) {
					return null;
				}
				return hid.getName() + emptyParens;
			// With no occurrence, case 1 falls through to case 2, so the line column shows the
			// file name.
			case 1:
				if (occurrence != null) {
					return null;
				}
			case 2:
				if (hierarchyName != null) {
					return Path.fromOSString(hierarchyName).lastSegment();
				}
				if (file != null) {
					return file.getName();
				}
				// When no file name is found, control leaves the inner switch and falls into the
				// ACTION_BLOCK case, which returns null unless the element is an action block.
				break;
			case 3:
				return ViewsUtilsCommon.formatComment(elem.getComment(), 100, true);
			default:
				return null;
			}
			// no file name found: continue with the action block handling
		case ACTION_BLOCK:
			if (!(elem instanceof RfActionBlock)) {
				return null;
			}
			RfActionBlock block = (RfActionBlock) elem;
			int decLine = block.getLine();
			// A non-positive block line is replaced by the line of the hid occurrence, or else the
			// wrapper occurrence.
			if (decLine <= 0) {
				Hid rawHid = wrapper.getHid();
				if (wrapper.getHid() != null && rawHid.getOccurrence() != null) {
					decLine = wrapper.getHid().getOccurrence().getLine();
				} else if (occurrence != null) {
					decLine = occurrence.getLine();
				}
			}
			// decFile is never null, so case 2 always takes the first branch; an empty path
			// produces the last segment of an empty path.
			String decFile = "";

			if ((block.getFile() != null) && block.getFile().getParserPath() != null) {
				decFile = block.getFile().getParserPath().toString();
			}

			switch (index) {

			case 0:

				String name = null;
				if (block.isStatementLabel()) {
					name = block.getName();

				} else if ((block.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.IF.value()) != 0) {
					name = ifKeyword + space + openParen + block.getExpression() + closeParen;
				} else if ((block.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.ELSE.value()) != 0) {
					name = elseKeyword;
				} else if ((block.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.ELSIF.value()) != 0) {
					name = elseKeyword + space + ifKeyword + space + openParen + block.getExpression() + closeParen;
				} else if (block.isCase()) {
					name = caseKeyword + space + openParen + block.getExpression() + closeParen;
				} else if (block.isCaseItem()) {
					name = block.getExpression() + colon;
				} else if (block.isSimpleBeginEnd()) {
					name = beginEndKeyword;
				}

				// Fork/join parts are appended to any name already built, for example "begin end
				// ... fork ... join".
				if (block.hasForkJoin()) {
					if (name != null) {
						name += space + ellipsis + space + forkKeyword;
					} else {
						name = forkKeyword;
					}

					if (block.isForkJoin()) {
						name += space + ellipsis + space + joinKeyword;
					}
					if (block.isForkJoinAny()) {
						name += space + ellipsis + space + joinAnyKeyword;
					}
					if (block.isForkJoinNone()) {
						name += space + ellipsis + space + joinNoneKeyword;
					}

				}

				// Named, non-label blocks get their name appended after " : ", or use it alone
				// when nothing else produced a name.
				if (!block.isStatementLabel() && !block.isAnonymous()) {
					if (name != null) {
						name += space + colon + space + block.getName();
					} else {
						name = block.getName();
					}
				}

				if (name != null) {

					return buildLabel(null, name, null, null, null, false, dot);

				}
				break;
			case 1:
				return String.valueOf(decLine);
			case 2:
				if (decFile != null) {
					return Path.fromOSString(decFile).lastSegment();
				} else if (block.getFile() != null){
					return block.getFile().getName();
				} else {
					break;
				}
			case 3:					
						return null;							
			}

			return null;
		case OVERRIDE:
		case NORMAL:
			String packageName = "";
			String scopeName = "";
			RfNamedElement scope = elem.getEnclosingScope();
			if (scope instanceof RfComputedListType) {
				// Computed list types use a qualified name, while other scopes use their plain
				// name.
				scopeName = scope.getQualifiedName((IRfScopeElement) null, (ElementPath) null, 23);
			} else if (scope != null) {
				scopeName = scope.getName();
			}
			// A struct scope shows its alias name, which overrides the name set just above.
			if (scope instanceof RfStruct){
				RfStruct structScope = (RfStruct) scope;
				scopeName = structScope.getAliasName();
			}
			// A package scope moves to the package part, so the label reads "pkg::name" instead of
			// "pkg.name".
			if (scope instanceof RfPackage) {
				packageName = scope.getName();
				scopeName = "";
			}
			String name = elem.getName();
			switch (index) {
			case 0:
				String ancestor = wrapper.getLabel3();
				String type = "";
				if (elem instanceof RfFunction) {
					RfFunction function = (RfFunction) elem;
					name += emptyParens;
					
					// No return type is shown for let declarations or constructors.
					if (!function.isLet() && !function.isConstructor()){
					if (function.getDataType() != null) {
						type = function.getDataType().toString();
					}
					}
					
				}
				String separator = wrapper.isRecurseFlag()?doubleColon:dot;
				
				// The label is tagged as super when the hid's parent hid is named "super".
				boolean superExtImplementation = wrapper.getHid() != null && 
						wrapper.getHid().getParentHid() != null && superKeyword.equals(wrapper.getHid().getParentHid().getName());
				// When the preference is set, the enclosing package replaces any package name
				// taken from the scope.
				if (PrefConst.showPackageName()) {
					RfPackage rollupPackage = elem.getEnclosingPackage();
					if (rollupPackage != null) {
						packageName = rollupPackage.getName();
					}
				}
				return buildLabel(ancestor, name, packageName, scopeName, type, superExtImplementation, separator);
			case 1:
				if (occurrence != null) {
					return String.valueOf(occurrence.getLine());
				} else if (usages != null && !usages.isEmpty()) {
					return DVTStringUtil.join(usages, comma);
				} else if (implementation != null) {
					return String.valueOf(implementation.getStartLine());
				} else if (declaration != null) {
					return String.valueOf(declaration.getStartLine());
				} else {
					return null;
				}
			case 2:
				if (hierarchyName != null) {
					return Path.fromOSString(hierarchyName).lastSegment();
				} else if (implementation != null) {
					RfFileDef declFile = implementation.getDefFile();
					return (declFile != null) ? declFile.getName() : null;
				} else if (declaration != null) {
					RfFileDef declFile = declaration.getDefFile();
					return (declFile != null) ? declFile.getName() : null;
				} else {
					return null;
				}
			case 3:
				return ViewsUtilsCommon.formatComment(elem.getComment(), 100, true);
			default:
				return null;
			}
		case UPDATING:
			if (!(elem instanceof RfDummyElement)) {
				return null;
			}
			RfDummyElement dummy = (RfDummyElement) elem;
			switch (index) {
			case 0:
				return dummy.getName();
			default:
				return null;
			}
		case MACRO:
			switch (index) {
			case 0:
				String macroName = (elem instanceof RfDummyElement) ? ((RfDummyElement) elem).getName() : macroKeyword;
				return buildLabel(null, macroName, null, null, null, false, null);
			case 1:
				return String.valueOf(wrapper.getStartLine());
			case 2:
				IFile wrapperFile = wrapper.getFile();
				// An empty string is returned here, not null, when the wrapper has no file.
				return (wrapperFile == null) ? "" : wrapperFile.getLocation().lastSegment();
			}
			return null;
		default:
			return null;
		}
	}

	@Override
	public String getTextForSearch(Object element) {
		StringBuilder sb = new StringBuilder();
		// A null column is appended as the text "null".
		sb.append(getColumnText(element, 0)).append(" ").append(getColumnText(element, 1));
		return sb.toString();
	}

}
