/*
 * Builds the four column texts of a call hierarchy tree row: a formatted label, the line or lines,
 * the file name and a shortened comment. getColumnText accepts only
 * CallHierarchyTreeElementWrapper rows whose element is an RfNamedElement, and switches on the
 * wrapper kind to pick where each column's value comes from. formatLabel puts the parts of a
 * column 0 label in a fixed order. The matchDecorationEnabled flag is shared state:
 * getPlainColumnText clears it around one getColumnText call so that matched rows are not set
 * bold.
 */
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
 * The label provider for the call hierarchy view for reflection.
 * 
 */
public abstract class VlogCallHierarchyLabelProviderCommon extends VlogLabelProvider {

	protected static final String CLOSE_BRACKET = "]";
	protected static final String OPEN_BRACKET = "[";
	protected static final String OPEN_PAREN = "(";
	protected static final String CLOSE_PAREN = ")";
	protected static final String EMPTY_PARENS = "()";
	protected static final String EMPTY = "";
	protected static final String SPACE = " ";
	protected static final String DOT = ".";
	protected static final String COLON = ":";
	protected static final String DOUBLE_COLON = "::";
	protected static final String COMMA_SEPARATOR = ", ";
	protected static final String ELLIPSIS = "...";
	protected static final String IF_KEYWORD = "if";
	protected static final String ELSE_KEYWORD = "else";
	protected static final String CASE_KEYWORD = "case";
	protected static final String FORK_KEYWORD = "fork";
	protected static final String MACRO_KEYWORD = "macro";
	protected static final String BEGIN_END = "begin end";
	protected static final String SUPER_KEYWORD = "super";
	protected static final String JOIN_KEYWORD = "join";
	protected static final String JOIN_NONE_KEYWORD = "join_none";
	protected static final String JOIN_ANY_KEYWORD = "join_any";
	protected static final String CHILD_OVERRIDE = "child override";

	/**
	 * When enabled the text will also contain match decoration if any
	 */
	protected boolean matchDecorationEnabled = true;

	@Override
	public Image getImage( Object element ) {
		return getColumnImage( element, 0 );
	}

	@Override
	public String getText( Object element ) {
		// getColumnText returns null for unsupported elements and columns, so the tree gets an
		// empty label instead.
		String text = getColumnText( element, 0 );
		return text == null ? EMPTY : text;
	}

	/**
	 * Formats the label with the provided information.
	 * 
	 * @param override
	 *            The additional info message
	 * @param element
	 *            The element name
	 * @param pkg
	 *            The package name
	 * @param scope
	 *            The scope name ,could be null
	 * @param type
	 *            The element type ,could be null
	 * @param superCall
	 *            super call
	 * @param separator
	 *            The reference separator
	 * @return The formated label
	 */
	protected String formatLabel( String override, String element, String pkg, String scope, String type, boolean superCall,
			String separator ) {

		// Parts are appended in a fixed order and each is skipped when null or empty. For example,
		// override "A", element "f()", package "p", scope "C", type "int", superCall true and
		// separator "." give "[super] [A child override] p::C.f() : int".
		StringBuilder label = new StringBuilder( "" );
		boolean ovr = override != null && !override.isEmpty();
		boolean e = element != null && !element.isEmpty();
		boolean p = pkg != null && !pkg.isEmpty();
		boolean s = scope != null && !scope.isEmpty();
		boolean t = type != null && !type.isEmpty();

		if ( superCall ) {
			label.append( OPEN_BRACKET + SUPER_KEYWORD + CLOSE_BRACKET + SPACE );
		}
		
		if ( ovr ) {
			label.append( OPEN_BRACKET + override + SPACE + CHILD_OVERRIDE + CLOSE_BRACKET + SPACE );
		}

		if ( p ) {
			label.append( pkg );
			label.append( DOUBLE_COLON );
		}

		// The separator is appended only after a non-empty scope, so a null separator is harmless
		// when the scope is also null.
		if ( s ) {
			label.append( scope );
			label.append( separator );
		}

		if ( e ) {
			label.append( element );
		}

		if ( t ) {
			label.append( SPACE + COLON + SPACE );
			label.append( type );
		}

		return label.toString();
	}

	@Override
	public abstract Image getColumnImage( Object element, int columnIndex );

	/**
	 * Restores the flag to true afterwards so that later getColumnText calls decorate matches
	 * again; a null text becomes "".
	 */
	public String getPlainColumnText( Object element, int columnIndex ) {
		// disable match decoration and grab the text
		matchDecorationEnabled = false;
		String text = getColumnText( element, columnIndex );
		matchDecorationEnabled = true;
		return text == null ? EMPTY : text;
	}

	@Override
	public String getColumnText( Object element, int columnIndex ) {
		if ( !( element instanceof CallHierarchyTreeElementWrapper ) ) {
			return null;
		}
		CallHierarchyTreeElementWrapper wrapper = ( CallHierarchyTreeElementWrapper ) element;
		if ( !( wrapper.getRfElement() instanceof RfNamedElement ) ) {
			return null;
		}
		RfNamedElement referenceElement = ( RfNamedElement ) wrapper.getRfElement();
		if ( referenceElement == null ) {
			return null;
		}
		RfDefElement implementation = referenceElement.getImplementation();
		RfDefElement declaration = referenceElement.getDeclaration();
		CallHierarchyTreeElementWrapper.WrapperKind wrapperKind = wrapper.getKind();
		HidOccurrence occurrence = wrapper.getOccurrence();
		RfFileDef file = referenceElement.getFile();
		String shortPath = wrapper.getHierarchyName();
		List<Integer> lines = wrapper.getCallSiteLines();

		// Setting the font bold is a side effect on the wrapper, done only for column 0 and only
		// when the MATCH attribute is present.
		if ( matchDecorationEnabled ) {
			if ( wrapper.getAdditionalInfo( IDVTElementWrapper.Attribute.MATCH ) != null && columnIndex == 0 ) {
				setBoldFont( wrapper );
			}
		}

		// Column 0 is the label, 1 the line or lines, 2 the file name and 3 the comment; any other
		// column index returns null.
		switch ( wrapperKind ) {
		case NORMAL:
		case OVERRIDE:
			String parentReference = EMPTY;
			RfNamedElement parent = referenceElement.getEnclosingScope();
			String scope = EMPTY;
			// A computed list type parent contributes its qualified name rather than its plain
			// name.
			if ( parent instanceof RfComputedListType ) {
				scope = parent.getQualifiedName( ( IRfScopeElement ) null, ( ElementPath ) null, 23 );
			} else if ( parent != null ) {
				scope = parent.getName();
			}
			// Runs after the branches above, so a struct parent always shows its typedef alias
			// name.
			if ( parent instanceof RfStruct ) {
				// typedef alias
				scope = ( ( RfStruct ) parent ).getAliasName();
			}
			// A package parent is moved from the scope slot into the package slot, so the label
			// reads "pkg::name" instead of "pkg.name".
			if ( parent instanceof RfPackage ) {
				parentReference = parent.getName();
				scope = EMPTY;
			}
			switch ( columnIndex ) {
			case 0:
				String additionalInfo = wrapper.getLabel3();
				String elementName = referenceElement.getName();
				String type = EMPTY;
				if ( referenceElement instanceof RfFunction ) {
					RfFunction rfFunction = ( RfFunction ) referenceElement;
					elementName += EMPTY_PARENS;
					// Let functions and constructors get no " : type" suffix, and neither does a
					// function without a data type.
					if ( !( rfFunction.isLet() || rfFunction.isConstructor() ) && rfFunction.getDataType() != null ) {
						type = rfFunction.getDataType().toString();
					}
				}
				// The selection flag picks "::" over "." between the scope and the element name.
				String sep = wrapper.isSelectionFlag() ? "::" : ".";

				boolean superRef = wrapper.getHid() != null && wrapper.getHid().getParentHid() != null
						&& SUPER_KEYWORD.equals( wrapper.getHid().getParentHid().getName() );

				// When the preference is on, the enclosing package name replaces any package name
				// taken from the parent; if no enclosing package is found, the earlier value
				// stays.
				if ( PrefConst.isCallHierarchyPrependPackage() ) {
					RfPackage rfPackage = referenceElement.getEnclosingPackage();
					if ( rfPackage != null ) {
						parentReference = rfPackage.getName();
					}
				}

				return formatLabel( additionalInfo, elementName, parentReference, scope, type, superRef, sep );
			case 1:
				// Line lookup order: the occurrence line, then every call-site line joined as "12,
				// 40", then the implementation's start line, then the declaration's.
				if ( occurrence != null ) {
					return String.valueOf( occurrence.getLine() );
				}
				if ( lines != null && !lines.isEmpty() ) {
					return DVTStringUtil.joinIterable( lines, COMMA_SEPARATOR );
				}
				if ( implementation != null ) {
					return String.valueOf( implementation.getStartLine() );
				} else if ( declaration != null ) {
					return String.valueOf( declaration.getStartLine() );
				}
				return null;
			case 2:
				// The hierarchy name is read as an OS path and only its last segment (the file
				// name) is shown; without it, the implementation's file is used before the
				// declaration's.
				if ( shortPath != null ) {
					return Path.fromOSString( shortPath ).lastSegment();
				}

				if ( implementation != null ) {
					RfFileDef f = implementation.getDefFile();
					return f != null ? f.getName() : null;
				} else if ( declaration != null ) {
					RfFileDef f = declaration.getDefFile();
					return f != null ? f.getName() : null;
				}
				return null;
			case 3:
				// The element's comment is shortened to at most 100 characters for the comment
				// column.
				return ViewsUtilsCommon.abbreviateText( referenceElement.getComment(), 100, true );
			}
			break;
		case MACRO:
			switch ( columnIndex ) {
			case 0:
				String name = MACRO_KEYWORD;
				// Only dummy elements supply their own name; other macro rows show the word
				// "macro".
				if ( referenceElement instanceof RfDummyElement ) {
					name = ( ( RfDummyElement ) referenceElement ).getName();
				}
				return formatLabel( null, name, null, null, null, false, null );
			case 1:
				// Macro rows take their line and file from the wrapper itself, not from the
				// reflection element.
				return String.valueOf( wrapper.getStartLine() );
			case 2:
				IFile sourceFile = wrapper.getFile();
				return sourceFile == null ? EMPTY : sourceFile.getLocation().lastSegment();
			}
			break;
		case RECURRENCE:
			// For an implicit result variable, the label scope is taken one level further out than
			// for other elements, from the enclosing scope's enclosing scope.
			boolean implicit = referenceElement instanceof RfResultImplicitVariable;
			switch ( columnIndex ) {
			case 0:
				String scopeName = implicit ? referenceElement.getEnclosingScope().getEnclosingScope().getName()
						: referenceElement.getEnclosingScope().getName();
				return formatLabel( null, referenceElement.getName() + EMPTY_PARENS, null, scopeName, null, false,
						( wrapper.isSelectionFlag() ? DOUBLE_COLON : DOT ) );
			case 1:
				if ( occurrence != null ) {
					return String.valueOf( occurrence.getLine() );
				}
				if ( lines != null && !lines.isEmpty() ) {
					return DVTStringUtil.joinIterable( lines, COMMA_SEPARATOR );
				}
				if ( implementation != null ) {
					return String.valueOf( implementation.getStartLine() );
				} else if ( declaration != null ) {
					return String.valueOf( declaration.getStartLine() );
				}
				return null;
			case 2:
				if ( shortPath != null ) {
					return Path.fromOSString( shortPath ).lastSegment();
				}

				if ( file != null ) {
					return file.getName();
				}
				return null;
			case 3:
				// The comment column is taken from the wrapper's getParent2 row by calling this
				// method again; a parent that is not a call hierarchy wrapper yields null.
				return getColumnText( wrapper.getParent2(), 3 );
			}
			break;
		case POTENTIAL:
			// The cast assumes a potential row's hid is an RfHid; a null hid gives a null label.
			RfHid hid = ( RfHid ) wrapper.getHid();
			switch ( columnIndex ) {
			case 0:
				return hid == null ? null : hid.getName() + EMPTY_PARENS;
			// Column 1 has no break, so with no occurrence control continues into the column 2
			// file-name lookup.
			case 1:
				if ( occurrence != null ) {
					return String.valueOf( occurrence.getLine() );
				}
			case 2:
				if ( shortPath != null ) {
					return Path.fromOSString( shortPath ).lastSegment();
				}

				if ( file != null ) {
					return file.getName();
				}
				// Reaching this break means no file name was found, and control continues into the
				// ACTION_BLOCK case below.
				break;
			case 3:
				return ViewsUtilsCommon.abbreviateText( referenceElement.getComment(), 100, true );
			default:
				return null;
			}
			// no location found: fall through and take it from the action block, if any
		case ACTION_BLOCK:
			if ( !( referenceElement instanceof RfActionBlock ) ) {
				return null;
			}
			RfActionBlock ab = ( RfActionBlock ) referenceElement;
			int line = ab.getLine();
			// A line of zero or less counts as unknown; the line of the hid's occurrence is tried
			// first, then the wrapper's occurrence, and if both are missing the value stays as it
			// is and is still shown.
			if ( line <= 0 ) {
				Hid blockHid = wrapper.getHid();
				if ( wrapper.getHid() != null && blockHid.getOccurrence() != null ) {
					line = wrapper.getHid().getOccurrence().getLine();
				} else if ( occurrence != null ) {
					line = occurrence.getLine();
				}
			}
			String aPath = EMPTY;
			if ( ab.getFile() != null && ab.getFile().getParserPath() != null ) {
				aPath = ab.getFile().getParserPath().toString();
			}
			switch ( columnIndex ) {
			case 0:
				String name = null;
				// Only the first matching case in this chain names the block: statement label,
				// then the IF, ELSE and ELSIF qualifier bits, then case, case item and plain
				// begin-end.
				if ( ab.isStatementLabel() ) {
					name = ab.getName();
				} else if ( ( ab.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.IF.value() ) != 0 ) {
					name = IF_KEYWORD + SPACE + OPEN_PAREN + ab.getExpression() + CLOSE_PAREN;
				} else if ( ( ab.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.ELSE.value() ) != 0 ) {
					name = ELSE_KEYWORD;
				} else if ( ( ab.getBlockQualifiers() & IRfActionBlockElement.BlockQualifier.ELSIF.value() ) != 0 ) {
					name = ELSE_KEYWORD + SPACE + IF_KEYWORD + SPACE + OPEN_PAREN + ab.getExpression() + CLOSE_PAREN;
				} else if ( ab.isCase() ) {
					name = CASE_KEYWORD + SPACE + OPEN_PAREN + ab.getExpression() + CLOSE_PAREN;
				} else if ( ab.isCaseItem() ) {
					name = ab.getExpression() + COLON;
				} else if ( ab.isSimpleBeginEnd() ) {
					name = BEGIN_END;
				}
				// The fork suffix and each join variant flag that is set are appended in turn. For
				// example, an if block on x that forks and joins reads "if (x) ... fork ... join".
				if ( ab.hasForkJoin() ) {
					if ( name != null ) {
						name += SPACE + ELLIPSIS + SPACE + FORK_KEYWORD;
					} else {
						name = FORK_KEYWORD;
					}
					if ( ab.isForkJoin() ) {
						name += SPACE + ELLIPSIS + SPACE + JOIN_KEYWORD;
					}
					if ( ab.isForkJoinAny() ) {
						name += SPACE + ELLIPSIS + SPACE + JOIN_ANY_KEYWORD;
					}
					if ( ab.isForkJoinNone() ) {
						name += SPACE + ELLIPSIS + SPACE + JOIN_NONE_KEYWORD;
					}
				}
				// Named blocks that are not statement labels get " : name" appended, e.g. "begin
				// end : blk", or just "blk" when nothing else named them.
				if ( !ab.isStatementLabel() && !ab.isAnonymous() ) {
					if ( name != null ) {
						name += SPACE + COLON + SPACE + ab.getName();
					} else {
						name = ab.getName();
					}
				}

				// A block with no name from any rule above falls to the break and gets a null
				// label.
				if( name != null ) {
					return formatLabel( null, name, null, null, null, false, DOT );
				}
				
				break;
			case 1:
				return String.valueOf( line );
			case 2:
				if ( aPath != null ) {
					return Path.fromOSString( aPath ).lastSegment();
				}
				if ( ab.getFile() != null ) {
					return ab.getFile().getName();
				}
				break;
			case 3:
				return null;
			}
			break;
		case UPDATING:
			if ( !( referenceElement instanceof RfDummyElement ) ) {
				return null;
			}
			switch ( columnIndex ) {
			// Updating rows have a label only in column 0, taken from the dummy element's name.
			case 0:
				return ( ( RfDummyElement ) referenceElement ).getName();
			}
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public String getTextForSearch( Object element ) {
		StringBuilder builder = new StringBuilder();

		// StringBuilder.append turns a null column text into "null". This call also goes through
		// getColumnText with decoration enabled, so a matched wrapper can be set bold as a side
		// effect.
		builder.append( getColumnText( element, 0 ) ).append( SPACE ).append( getColumnText( element, 1 ) );

		return builder.toString();
	}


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
	protected boolean matching = true;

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

	/**
	 * Sets matching to false only for the length of one getColumnText call, then back to true, and
	 * maps a null text to "".
	 */
	public String getColumnTextWithoutMatch(Object element, int index) {
		matching = false;
		String temp = getColumnText(element, index);
		matching = true;
		return (temp == null) ? "" : temp;
	}
}
