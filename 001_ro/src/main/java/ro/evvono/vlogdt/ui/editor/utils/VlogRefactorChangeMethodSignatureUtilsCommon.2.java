/*
 * Decides whether the Change Method Signature refactoring may run on an element, and validates
 * what the user types into its wizard. canChangeSignature accepts only an RfFunction. It checks
 * each function declaration of that function, and of its overriding functions when the function is
 * virtual, and reports a refusal through the pop methods when popUp is set. resolveFunctionScope
 * finds the function at the caret through a chain of fallbacks. The validate methods each return a
 * ChangeMethodSignatureWizardState. validateNewName runs its checks in a fixed order and stops at
 * the first failure.
 */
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

public interface VlogRefactorChangeMethodSignatureUtilsCommon {

	/**
	 * Immutable result of one validation. The one-argument constructor leaves message null and
	 * severity 0, so only states built with three arguments carry a message and a severity.
	 */
	public static class ChangeMethodSignatureWizardState {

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

	public default boolean canChangeSignature(IRfNamedElement element, boolean popUp) {
		List<RfNamedElement> elements = new ArrayList<>();
		RfFunction rfFun = null;

		IRfNamedElement selected = element;
		if (selected instanceof RfFunction) {
			rfFun = (RfFunction) selected;
			// functions of kind 4 are not supported
			if(rfFun.getFunctionKind()==4) {
				if (popUp) {
					// A non-function selection and a function of kind 4 are both reported through
					// the shared VlogRefactorChangeMethodSignatureUtils.INSTANCE. The
					// declaration-style and macro refusals further down are reported through this
					// object's own methods.
					VlogRefactorChangeMethodSignatureUtils.INSTANCE.popUnsupportedElementUnderCursor();
				}
				return false;
			}
			if (rfFun.isVirtual()) {
				boolean includePrototypes = true;
				List<? extends RfNamedElement> overridingMethods = VlogRfReferencesUtils.getOverridingFunctions(rfFun,
						includePrototypes);
				// For a virtual function, the list to check starts as its overriding functions,
				// prototypes included. The selected function is appended after this branch, so a
				// non-virtual function is checked on its own.
				elements = (List<RfNamedElement>) overridingMethods;
			}

		} else {
			if (popUp) {
				VlogRefactorChangeMethodSignatureUtils.INSTANCE.popUnsupportedElementUnderCursor();
			}
			return false;
		}
		elements.add(rfFun);
		// The argument list of the selected function decides the style check for every declaration
		// in the list, including the declarations of overriding functions.
		List<?> selectedElementArgs = rfFun.getArguments();

		for (RfNamedElement currentElement : elements) {
			Collection<RfDefElement> decls = currentElement.getDeclarations();
			if (decls == null) {
				continue;
			}
			for (RfDefElement def : decls) {
				if (!(def instanceof RfFunctionDef)) {
					continue;
				}
				RfFunctionDef currentDef = (RfFunctionDef) def;
				// A declaration that is not ANSI style is refused only when the selected function
				// has arguments. A function with no arguments passes this test with any
				// declaration style.
				if (!currentDef.isANSIStyle() && (selectedElementArgs != null && !selectedElementArgs.isEmpty())) {
					if (popUp) {
						popUnsupportedDeclarationStyle();
					}
					return false;
				}
				// The first refusal returns at once, so at most one popup is shown per call.
				if (currentDef.hasVirtualOffsets()) {
					if (popUp) {
						popUnsupportedMacroElement();
					}
					return false;
				}
			}
		}

		return true;
	}

	public default RfWNamedElementAndScope resolveFunctionScope(IResource part, ITextEditor editor, IDocument document,
			int caret, RfProject rfProject) {
		// Any exception in the lookup ends in null instead of propagating. This includes a failed
		// cast of editor to DVTEditor.
		try {
			RfWNamedElementAndScope os = RfUtils.getNamedElementAndScope(rfProject, editor, document,
					caret);
			if (os == null) {
				return null;
			} else {
				IRfNamedElement element = os.getIRfNamedElement();
				// If no element was resolved at the caret, the element is searched in the file's
				// parser path instead. A file without a parser path gives null.
				if (element == null) {
					ParserPath path = DVTFileUtils.getInstance().toParserPath(part);
					if (path == null) {
						return null;
					}
					element = RfBatchUtils.findElementAt(rfProject, path, document, caret);
				}
				if (!(element instanceof RfFunction)) {
					RfDefElement e = VlogQuickAssistUtil.getElementOfType(caret, (DVTEditor) editor, document,
							ElementType.FUNCTION);
					if (e != null) {
						element = e.getNamedElement();
					}
				}

				// look for a method inside the enclosing function or action block
				if (!(element instanceof RfFunction)) {	
					Set<Class<? extends RfNamedElement>> classes = new HashSet<>();
					classes.add(RfFunction.class);
					classes.add(RfActionBlock.class);
					
					RfDefElement elem = VlogQuickFixUtil.getInstance().findElementOfTypes(caret, (DVTEditor)editor, classes);
					if (elem == null || elem.getNamedElement() == null) {
						return null;
					}

					// The visitor is built with the caret offset and run over the enclosing
					// function or action block. The element it reports replaces the current one; a
					// rejected visit or no reported element gives null.
					MethodObjectVisitor visitor = new MethodObjectVisitor(caret);
					if (!VlogQuickAssistUtil.acceptVisitor(visitor, elem.getNamedElement())) {
						return null;
					}
					if (visitor.getNamedElement() == null) {
						return null;
					}
					element = visitor.getNamedElement();
				}

				// The scope from the first lookup is kept, and only its element is replaced.
				os.setNamedElement(element);
				return os;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the first name that repeats among the non-deleted parameters, in list order, or an
	 * empty string. Example: a, b (deleted), a gives a. Example: a, b, b (deleted) gives an empty
	 * string, because deleted entries are neither checked nor recorded.
	 */
	public default String findDuplicateParameterName(VlogRefactorChangeMethodSignatureInfo info) {
		if (info == null) {
			return "";
		}
		Set<String> previousArguments = new HashSet<>();
		List<VlogRefactorChangeMethodSignatureParameterModel> parameters = info.getParameters();
		for (VlogRefactorChangeMethodSignatureParameterModel model : parameters) {
			if (model.isDeleted()) {
				continue;
			}
			
			if(previousArguments.contains(model.getName()))
				return model.getName();
			
			previousArguments.add(model.getName());
			
		}
		return "";
	}
	
	/**
	 * Returns false as soon as any BaseFileMatch is marked declaration-only; other match types are
	 * ignored. validateNewName reports this case as matches inside macro calls.
	 */
	public default boolean hasNoMacroMatches(VlogRefactorChangeMethodSignatureInfo info) {
		if (info == null) {
			return true;
		}
		Collection<Match[]> matches = info.getMatches().values();
		for (Match[] arrayMatch : matches) {
			for (Match match : arrayMatch) {
				if (match instanceof BaseFileMatch) {
					BaseFileMatch baseMatch = (BaseFileMatch) match;
					if (baseMatch.isDeclarationOnly())
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Compares the non-deleted parameters, in order, to the original list with List.equals. A
	 * reorder therefore counts as a change unless the models at each position are equal.
	 */
	public default boolean isParameterListUnchanged(VlogRefactorChangeMethodSignatureInfo info) {
		if(info.getParameters() == null)
			return true;
		
		List<VlogRefactorChangeMethodSignatureParameterModel> currentParams = new ArrayList<VlogRefactorChangeMethodSignatureParameterModel>();
		for (VlogRefactorChangeMethodSignatureParameterModel parameter : info.getParameters()) {
			if (!parameter.isDeleted()) {
				currentParams.add(parameter);
			}
		}
		
		return (currentParams.equals(info.getOriginalParameters()));
	}

	/**
	 * The first failure wins, in this order: empty name, duplicate argument, a keyword the old
	 * name was not, invalid identifier, rename conflicts, declaration-only matches, no change at
	 * all. An empty name and a duplicate argument fail with severity 3; the other failures use 2.
	 */
	public default ChangeMethodSignatureWizardState validateNewName(String newMethodName,
			VlogRefactorChangeMethodSignatureInfo renameInfo) {

		if (newMethodName.isEmpty()) {
			return new ChangeMethodSignatureWizardState(false, "Method name cannot be empty", 3);
		} else {
			String duplicate = findDuplicateParameterName(renameInfo);
			if(!duplicate.isEmpty())
				return new ChangeMethodSignatureWizardState(false,
						MessageFormat.format("Duplicate argument: {0}", duplicate),
						3);					
			else {
				// Check if a keyword is identified
				if ((!VlogRfReferencesUtils.isKeyword(renameInfo.getName(), false))
						&& (VlogRfReferencesUtils.isKeyword(newMethodName, false))) {
					return new ChangeMethodSignatureWizardState(false,
							MessageFormat.format("New name {0} is a keyword.", newMethodName) + " "
									+ "It is mandatory to preview the changes.",
							2);
				} else {
					// By this point the keyword part always holds, because the branch above
					// returned whenever only the new name is a keyword. Whether the name is a
					// valid identifier therefore decides this branch.
					if ((VlogRfReferencesUtils.isValidIndentifierName(newMethodName))
							&& ((VlogRfReferencesUtils.isKeyword(renameInfo.getName(), false))
									|| (!VlogRfReferencesUtils.isKeyword(newMethodName, false)))) {
						IStatus status = VlogRfReferencesUtils.checkRenameConflicts(newMethodName,
								renameInfo.getProject(), renameInfo.getElement(),
								(IRfNamedElement) renameInfo.getElement().getEnclosingScope(), false);
						// Conflicts found by checkRenameConflicts fail validation only when the
						// new name differs from the current one.
						if ((!renameInfo.getName().equals(newMethodName)) && (!status.isOK())) {
							return new ChangeMethodSignatureWizardState(false,
									status.getMessage() + " " + "It is mandatory to preview the changes.",
									2);
						} else {
							if (!hasNoMacroMatches(renameInfo)) {
								return new ChangeMethodSignatureWizardState(false,
										"Found matches inside macro calls. It is mandatory to preview the changes.",
										2);
							}
							else {
								// The state is valid only if something changed: the name differs
								// from the search text, or the parameter list differs. A null name
								// leaves only the parameter test. Example: name and search text
								// both foo, with unchanged parameters, gives the not-changed
								// state.
								if((renameInfo.getName()!=null && !renameInfo.getName().equals(renameInfo.getSearchText())) || !isParameterListUnchanged(renameInfo)) {
									return new ChangeMethodSignatureWizardState(true);
								}
								return new ChangeMethodSignatureWizardState(false,
										"The method signature has not changed", 2);
							}
						}
					} else {
						return new ChangeMethodSignatureWizardState(false,
								MessageFormat.format(
										"New name{0} is not a valid identifier, prefix with '\\' to escape it.",
										" " + newMethodName) + " " + "It is mandatory to preview the changes.",
								2);
					}
				}
			}
		}
		
	}

	public default ChangeMethodSignatureWizardState validateArgumentType(String newType) {

		if (newType.isEmpty()) {
			return new ChangeMethodSignatureWizardState(false, "Argument type cannot be empty", 3);
		} else {
			return new ChangeMethodSignatureWizardState(true);
		}
	}

	/**
	 * The keyword test comes before the identifier test, so a keyword gets the keyword message.
	 * Only an empty name gets severity 3.
	 */
	public default ChangeMethodSignatureWizardState validateArgumentName(String newArgName) {
		if (newArgName.isEmpty()) {
			return new ChangeMethodSignatureWizardState(false, "Argument name cannot be empty", 3);
		} else {
			if (VlogRfReferencesUtils.isKeyword(newArgName, false)) {
				return new ChangeMethodSignatureWizardState(false,
						MessageFormat.format("New name {0} is a keyword.", "\"" + newArgName + "\""), 2);
			} else {
				if (!VlogRfReferencesUtils.isValidIndentifierName(newArgName)) {
					return new ChangeMethodSignatureWizardState(false,
							MessageFormat.format("New name{0} is not a valid identifier, prefix with '\\' to escape it.",
									" " + newArgName),
							2);
				} else {
					return new ChangeMethodSignatureWizardState(true);
				}
			}			
		}
	}

	public default ChangeMethodSignatureWizardState validateValue(String value) {
		if(value.isEmpty()) {
			return new ChangeMethodSignatureWizardState(false, "Value cannot be empty", 3);
		}
		else {
			return new ChangeMethodSignatureWizardState(true);
		}
	}

	/**
	 * canChangeSignature calls the first two of these hooks on this object when popUp is true,
	 * just before it returns false. popUnsupportedElementUnderCursor is called on the shared
	 * INSTANCE instead.
	 */
	public void popUnsupportedMacroElement();

	public void popUnsupportedDeclarationStyle();

	public void popUnsupportedElementUnderCursor();

	public static final String methodSignatureTitle = "Change Method Signature";
	public static final String changeTaskTitle = "Change task signature";
	public static final String changeFunctionTitle = "Change function signature";

	public static final String methodSignatureLabel = "Change method signature";

	public static final String macroDeclarationError = "Cannot proceed with the current operation: found a declaration of the selected function inside a macro.";
	public static final String elementNotMethodMessage = "The operation is unavailable on the current selection (the element under the cursor is not a method).";
	public static final String ansiOnlyMessage = "The operation is unavailable on the current selection (can only be used for ANSI style methods).";
}
