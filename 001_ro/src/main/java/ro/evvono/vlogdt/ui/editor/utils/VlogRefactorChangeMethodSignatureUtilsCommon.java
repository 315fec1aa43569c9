package ro.evvono.vlogdt.ui.editor.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IDocument;
import org.eclipse.search.ui.text.Match;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.vlogdt.model.reflection.util.VlogRfReferencesUtils;
import ro.evvono.vlogdt.ui.editor.quickassist.MethodObjectVisitor;
import ro.evvono.vlogdt.ui.editor.quickassist.util.ElementType;
import ro.evvono.vlogdt.ui.editor.quickassist.util.VlogQuickAssistUtil;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureInfo;
import ro.evvono.vlogdt.ui.refactor.changesignature.VlogRefactorChangeMethodSignatureParameterModel;

/**
 * Shared checks and validators for the change signature refactoring; implementers only supply the
 * three pop methods that report why an element is rejected.
 */
public interface VlogRefactorChangeMethodSignatureUtilsCommon {

    // default title and task name
    public final static String title = "Change Method Signature";
    public final static String taskTitle = "Change task signature";

    // context specific titles
    public final static String functionTitle = "Change function signature";
    public final static String methodTitle = "Change method signature";

    // general error strings
    public final static String macroDeclarationError =
            "Cannot proceed with the current operation: found a declaration of the selected function inside a macro.";
    public final static String notMethodError =
            "The operation is unavailable on the current selection (the element under the cursor is not a method).";
    public final static String ansiStyleError =
            "The operation is unavailable on the current selection (can only be used for ANSI style methods).";


	/**
	 * 
	 * @param e
	 *            the named element
	 * @param isFullCheck
	 *            if {@code true}, the user is notified about the reason the
	 *            element is not supported
	 * @return {@code true} if the named element is supported by the change
	 *         signature mechanism
	 */
    default boolean canChangeSignature( IRfNamedElement e, boolean isFullCheck ) {
        // Anything other than an RfFunction is rejected before any declaration is inspected.
        if ( !( e instanceof RfFunction ) ) {// Incorrect type
            if ( isFullCheck ) {
                // This goes through the shared INSTANCE rather than this implementer's own
                // popUnsupportedElementUnderCursor.
                VlogRefactorChangeMethodSignatureUtils.INSTANCE.popUnsupportedElementUnderCursor( );
            }
            return false;
        }
        RfFunction function = ( RfFunction ) e;

        // Functions whose kind is 4 are rejected the same way as non-functions.
        if ( function.getFunctionKind( ) == 4 ) {
            if ( isFullCheck ) {
                VlogRefactorChangeMethodSignatureUtils.INSTANCE.popUnsupportedElementUnderCursor( );
            }
            return false;
        }

        // prepare the current function to be checked with all its relatives
        List<RfNamedElement> checkFunctions = new ArrayList<>( );
        // For a virtual function every related element is checked too, so one non-ANSI or macro
        // declaration anywhere among them blocks the whole refactoring.
        if ( function.isVirtual( ) ) {
            checkFunctions =
                    (List) VlogRfReferencesUtils.collectRelatedElements( function, true, false );
        }
        // The selected function itself is always checked, appended after its relatives.
        checkFunctions.add( function );

        // The argument list comes from the selected function only and is reused for every
        // relative, so a non-ANSI declaration is accepted only when the selected function has no
        // arguments.
        List<?> args = function.getArguments( );
        for ( RfNamedElement func : checkFunctions ) {
            Collection<? extends RfDefElement> declarations = func.getDeclarations( );
            // Elements without declarations are skipped rather than rejected.
            if ( declarations == null )
                continue;
            for ( RfDefElement funcDecl : declarations ) {
                if ( !( funcDecl instanceof RfFunctionDef ) )
                    continue;
                RfFunctionDef functionDecl = ( RfFunctionDef ) funcDecl;
                // Not an ANSI style method
                if ( !functionDecl.isANSIStyle( ) && args != null && !args.isEmpty( ) ) {
                    if ( isFullCheck ) {
                        popUnsupportedDeclarationStyle( );
                    }
                    return false;
                }
                // This function contains virtual elements inside a macro
                // and is currently unsupported
                if ( functionDecl.hasVirtualOffsets( ) ) {
                    if ( isFullCheck ) {
                        popUnsupportedMacroElement( );
                    }
                    return false;
                }
            }

        }
        return true;
    }

    /**
	 * Given the current document, editor and offset, resolve the IRfNamedElement
	 * and the RfWNamedElementAndScope from the underlying data.
	 * 
	 * @param resource
	 *            the resource corresponding to the editor
	 * @param editor
	 *            the text editor
	 * @param document
	 *            the document
	 * @param offset
	 *            the current offset
	 * @param rfProject
	 *            the project of the resource
	 * @return the scope holding the resolved function, null if no function
	 *         could be resolved
	 */
    default RfWNamedElementAndScope resolveFunctionScope( IResource resource,
                                                          ITextEditor editor, IDocument document, int offset, RfProject rfProject ) {
        // Any exception during resolution is reported as "no function" by returning null.
        try {
            RfWNamedElementAndScope result =
                    RfUtils.findElementAndScope( rfProject, editor, document, offset );
            if ( result == null )
                return null;
            IRfNamedElement sel = result.getIRfNamedElement( );
            // no element found, look it up through the parser path of the resource
            if ( sel == null ) {
                // Falls back to a macro at the offset when the scope lookup finds no element but
                // does find a scope.
                ParserPath path = DVTFileUtils.getInstance( ).toParserPath( resource );
                if ( path == null )
                    return null;
                sel = RfBatchUtils.getMacroAt( rfProject, path, document, offset );
            }
            // Second fallback: the function declared on the current line.
            if ( !( sel instanceof RfFunction ) ) {
                RfDefElement defElement = VlogQuickAssistUtil.findElementAtLine( offset,
                        ( DVTEditor ) editor, document, ElementType.FUNCTION );
                if ( defElement != null ) {
                    sel = defElement.getNamedElement( );
                }
            }
            // still no function, try the method referenced inside an enclosing
            // function or action block
            if ( !( sel instanceof RfFunction ) ) {
                // Third fallback: inside an enclosing function or action block, the user-defined
                // method called at the offset.
                Set<Object> searchClass = new HashSet<> ( );
                searchClass.add( RfFunction.class );
                searchClass.add( RfActionBlock.class );
                RfDefElement defElem = VlogQuickFixUtil.getInstance( ).findEnclosingDeclarationAt( offset,
                        ( DVTEditor ) editor, searchClass );
                if ( defElem == null || defElem.getNamedElement( ) == null ) {
                    return null;
                }
                MethodObjectVisitor visitor = new MethodObjectVisitor( offset );
                if ( !VlogQuickAssistUtil.isUserDefinedFunction( visitor, defElem.getNamedElement( ) ) ) {
                    return null;
                }
                if ( visitor.getNamedElement( ) == null ) {
                    return null;
                }
                sel = visitor.getNamedElement( );
            }
            // The resolved function replaces whatever element the lookup originally returned,
            // keeping its scope.
            result.setIRfNamedElement( sel );
            return result;
        } catch ( Exception e ) {
            return null;
        }
    }

    /**
     * Check if the current definition of the element contains two arguments with the same name
     * (duplicate names)
     *
     * @param refactorInfo the current refactor info
     * @return empty string if no duplicates are found, otherwise the name of the parameter with the same name
     */
    default String findDuplicateParameterName(VlogRefactorChangeMethodSignatureInfo refactorInfo) {
        // A null info counts as having no duplicates.
        if (refactorInfo == null)
            return "";
        Set<String> parameterNames = new HashSet<>();
        // Deleted parameters are ignored, so deleting one of two same-named parameters clears the
        // error.
        for (VlogRefactorChangeMethodSignatureParameterModel firstModel : refactorInfo.getParameterModels()) {
            if (firstModel.isDeleted()) {
                continue;
            }
            // if duplicate argument entries are detected, return the one which appears first
            if (parameterNames.contains(firstModel.getName())) {
                // For the names a, b, a the second a is returned.
                return firstModel.getName();
            }
            parameterNames.add(firstModel.getName());
        }
        return "";
    }


    /**
     * Check if there are matches inside macro calls
     *
     * @param refactorInfo the current refactor info
     * @return {@code true} if the current matches do not contain matches inside
     * macro calls, otherwise {@code false}
     */
    default boolean hasNoMacroMatches(VlogRefactorChangeMethodSignatureInfo refactorInfo) {
        if (refactorInfo == null) {
            return true;
        }
        // Assumes getMatches() is non-null whenever info is non-null.
        for (Match[] matchArray : refactorInfo.getMatches().values()) {
            for (Match matchElem : matchArray) {
                // Only BaseFileMatch entries know whether they sit inside a macro; other matches
                // never block.
                if (matchElem instanceof BaseFileMatch) {
                    BaseFileMatch baseFileMatch = (BaseFileMatch) matchElem;
                    if (baseFileMatch.isDeclarationOnly()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Result of a validator: severity 3 marks a hard error, 2 a soft error, and 0 with no message
     * means valid.
     */
    class ChangeMethodSignatureWizardState {
        private boolean valid;
        private String message;
        private int severity;

        public ChangeMethodSignatureWizardState(boolean valid) {
            this.valid = valid;
        }

        public ChangeMethodSignatureWizardState(boolean valid, String message, int severity) {
            this.valid = valid;
            this.message = message;
            this.severity = severity;
        }

        public boolean isValid() {
            return valid;
        }

        public String getMessage() {
            return message;
        }

        public int getSeverity() {
            return severity;
        }
    }


    // default message validators

    default boolean parametersUnchanged(VlogRefactorChangeMethodSignatureInfo info) {
        // Null parameter models count as unchanged.
        if (info.getParameterModels() == null) {
            return true;
        }
        List<VlogRefactorChangeMethodSignatureParameterModel> validParams = new ArrayList<>();
        // add only non-deleted elements
        for (VlogRefactorChangeMethodSignatureParameterModel param : info.getParameterModels()) {
            if (!param.isDeleted()) {
                validParams.add(param);
            }
        }
        // Compares order and content: reordering the same parameters counts as a change.
        return validParams.equals(info.getOriginalParameterModels());
    }

    default ChangeMethodSignatureWizardState validateRename( String newName, VlogRefactorChangeMethodSignatureInfo info ) {
        // Check order matters: empty name, then duplicate parameters, then keywords, then
        // identifier validity, then name conflicts, macro matches and finally whether anything
        // changed.
        if ( newName.isEmpty( ) ) {
            return new ChangeMethodSignatureWizardState( false, "Method name cannot be empty",
                    3 );// error;
        } else {
            // check if there are duplicate parameters
            String duplicateParam =
                    findDuplicateParameterName( info );
            if ( !duplicateParam.isEmpty( ) ) {
                return new ChangeMethodSignatureWizardState( false,
                        MessageFormat.format( "Duplicate argument: {0}", duplicateParam ),
                        3 );
            }
            // otherwise fallback to the previous step
            if ( !VlogRfReferencesUtils.isPredefinedName( info.getName( ), false )
                    && VlogRfReferencesUtils.isPredefinedName( newName, false ) ) {
                return new ChangeMethodSignatureWizardState( false,
                        MessageFormat.format( "New name {0} is a keyword.", newName )
                                + " " + "It is mandatory to preview the changes.",
                        2 );// soft error
            } else if ( VlogRfReferencesUtils.isValidIndentifierName( newName )
                    && ( VlogRfReferencesUtils.isPredefinedName( info.getName( ), false )
                    || !VlogRfReferencesUtils.isPredefinedName( newName, false ) ) ) {
                IStatus status =
                        VlogRfReferencesUtils.checkNewName( newName, info.getProject( ),
                                info.getElement( ),
                                ( IRfNamedElement ) info.getElement( ).getEnclosingScope( ),
                                false );
                // Keeping the same name is accepted even if checkNewName reports a conflict with
                // the function itself.
                if ( info.getName( ).equals( newName ) || status.isOK( ) ) {
                    // Matches inside macros still block direct application even when the name is
                    // valid.
                    if ( !hasNoMacroMatches( info ) ) {
                        return new ChangeMethodSignatureWizardState( false,
                                "Found matches inside macro calls. It is mandatory to preview the changes.",
                                2 );// soft error
                    }
                    // verify if the name was changed or there
                    // are parameter changes
                    if ( info.getName( ) != null
                            && !info.getName( ).equals( info.getSearchText( ) )
                            || !parametersUnchanged( info ) ) {
                        return new ChangeMethodSignatureWizardState( true );// valid
                    } else {
                        return new ChangeMethodSignatureWizardState( false,
                                "The method signature has not changed", 2 );
                    }
                } else {
                    return new ChangeMethodSignatureWizardState( false, status.getMessage( )
                            + " " + "It is mandatory to preview the changes.",
                            2 );// soft error
                }
            } else {
                return new ChangeMethodSignatureWizardState( false,
                        MessageFormat.format( "New name{0} is not a valid identifier, prefix with '\\' to escape it.", " " + newName )
                                + " " + "It is mandatory to preview the changes.",
                        2 );// soft error;
            }
        }
    }

    default ChangeMethodSignatureWizardState validateArgumentType( String currentSelection ) {
        if ( currentSelection.isEmpty( ) ) {
            return new ChangeMethodSignatureWizardState( false, "Argument type cannot be empty",
                    3 );
        } else {
            return new ChangeMethodSignatureWizardState( true );
        }
    }

    default ChangeMethodSignatureWizardState validateArgumentName( String currentSelection ) {

        if ( currentSelection.isEmpty( ) ) {
            return new ChangeMethodSignatureWizardState( false, "Argument name cannot be empty",
                    3 );
        } else if ( VlogRfReferencesUtils.isPredefinedName( currentSelection, false ) ) {
            return new ChangeMethodSignatureWizardState( false,
                    MessageFormat.format( "New name {0} is a keyword.", '"' + currentSelection + '"' ),
                    2 );// soft error
        } else if ( !VlogRfReferencesUtils.isValidIndentifierName( currentSelection ) ) {
            return new ChangeMethodSignatureWizardState( false, MessageFormat.format(
                    "New name{0} is not a valid identifier, prefix with '\\' to escape it.",
                    " " + currentSelection ), 2 );// soft error
        } else {
            return new ChangeMethodSignatureWizardState( true );
        }
    }

    default ChangeMethodSignatureWizardState validateValue( String currentSelection ) {
        if ( currentSelection.isEmpty( ) ) {
            return new ChangeMethodSignatureWizardState( false, "Value cannot be empty",
                    3 );
        } else {
            return new ChangeMethodSignatureWizardState( true );
        }
    }



	/**
	 * Invoked when a macro element is unsupported. The user interface should log
	 * the message in the right channels.
	 */
    public void popUnsupportedMacroElement( );

	/**
	 * Invoked when a non-ANSI style declaration is encountered. The user
	 * interface should log the message in the right channels.
	 */
    public void popUnsupportedDeclarationStyle( );

	/**
	 * Invoked when an element that is not a function is under the cursor. The
	 * user interface should log the message in the right channels.
	 */
    public void popUnsupportedElementUnderCursor( );

}
