/*
 * Reports a write() or poke() on a register or register field that follows a set() on the same
 * target with no update() in between. For each function or task, a MethodVisitor records the
 * offsets of the four calls. The offsets are grouped by a RegisterWrapper key that names the
 * register and, for field calls, the field access. reportUnupdatedWrites then sorts the offsets of
 * each key and sweeps them in order, reporting the set line with a link to the first later write.
 * A DocumentManager created per run turns offsets into line numbers and is deactivated when the
 * run ends.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfThisImplicitVariable;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccessArgs;

@CheckVersion("25.1.2")
@CheckID("R.1367")
@CheckName("R.1367")
@CheckLabel(labels = {RuleLabel.VERIFICATION, RuleLabel.METHOD, RuleLabel.REGISTER})
@CheckTitle("Do not call uvm_reg_field.write/poke after uvm_reg_field.set() without an update() call in between")
@CheckDescription("Prevent the usage of uvm_reg/uvm_reg_field set() method followed by a write()/poke() call without an update() call in between.\n" +
		"By not calling the update method you risk writing unwanted data to your registers.\n" +
		"Note that set, write, and poke are methods applicabale for both uvm_reg and uvm_reg_field, while update is only for uvm_reg.\n\n" +
		"Examples:\n\n" +
		"class my_reg extends uvm_reg;\n" +
		"  uvm_reg_field my_reg_field;\n\n" +
        "  function foo_correct1();\n" +
        "    this.my_reg_field.set();      // ALLOWED\n" +
		"    this.update();\n" +
		"    this.my_reg_field.write();\n" +
        "  endfunction\n\n" +
        "  function foo_correct2();\n" +
        "    set();                        // ALLOWED\n" +
		"    update();\n" +
		"    write();\n" +
        "  endfunction\n" +
        "endclass\n\n" +
		"class my_reg_model;\n" +
		"  my_reg my_reg_obj;\n\n" +
        "  function foo_incorrect();\n" +
        "    my_reg_obj.set();             // NOT ALLOWED\n" +
		"    my_reg_field.poke();\n" +
        "  endfunction\n" +
        "endclass\n\n" +
        "Check supports pre-waiving.")
public class Check_R_1367 extends OVMComplianceCheck {

	// The register and field base classes are resolved for the project's methodology;
	// registerClasses holds both for the receiver type filter in collectCall.
	private RfClass regClass;
	private RfClass regFieldClass;
	private Set<RfClass> registerClasses;
	// Simple method names the visitor accepts before any type check; same-named methods of other
	// classes pass this test and are then screened by receiver type.
	private Set<String> accessMethodNames;
	// Created at the start of runCheck and deactivated at its end; reportUnupdatedWrites uses it
	// to map offsets to lines.
	DocumentManager documentManager;
	
	public Check_R_1367(OVMProject project, OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		documentManager = new DocumentManager(true);
		accessMethodNames = new HashSet<>(Arrays.asList("set", "poke", "write","update"));
		regClass = project.getRfProject().getClass(OVMUtils.getMethodologyName(project.getLibraryKind(), "_pkg::") 
				+ OVMUtils.getMethodologyName(project.getLibraryKind(), "_reg"), true);
		regFieldClass = project.getRfProject().getClass(OVMUtils.getMethodologyName(project.getLibraryKind(), "_pkg::") 
				+ OVMUtils.getMethodologyName(project.getLibraryKind(), "_reg_field"), true);
		registerClasses = new HashSet<>(Arrays.asList(regClass, regFieldClass));
		Collection<RfNamedElement> allFunctions = project.getAllFunctions();
		// Tasks are appended to the function collection so that one loop handles both.
		allFunctions.addAll(project.getAllTasks());
		for (RfNamedElement namedFunction : allFunctions) {
			if (!(namedFunction instanceof RfFunction)) {
				// this can also contain class and field definitions
				continue;
			}
			// check for waive
			if (isWaived(namedFunction.getDeclaration().getDefFile())) {
				continue;
			} else {
				// The timeout is polled once for each callable that is not waived.
				checkTimeout();
			}
			RfFunction rfFunction = (RfFunction)namedFunction;
			// The class around the function, or null for a free function; it stands for the
			// register in unqualified and this-based calls.
			RfClass rootClass = rfFunction.getEnclosingScope(RfClass.class);
			MethodVisitor methodVisitor = new MethodVisitor(rootClass);
			rfFunction.visitHidObject(null, methodVisitor);
			// A new visitor for each function means offsets are only ever compared within one
			// function.
			reportUnupdatedWrites(methodVisitor.getSetOffsets(), methodVisitor.getUpdateOffsets(), methodVisitor.getWriteOffsets());
		}
		documentManager.deactivate();
	}

	// For each set key, merges in the register-level writes and updates when the key is a field,
	// then walks sets, writes and updates together in offset order.
	private void reportUnupdatedWrites(Map<RegisterWrapper, List<Integer>> setOffsets, Map<RegisterWrapper, List<Integer>> updateOffsets,
			Map<RegisterWrapper, List<Integer>> writeOffsets) {
		for (var entry : setOffsets.entrySet()) {
			RegisterWrapper key = entry.getKey();
			IDocument document = documentManager.getDocument(key.path, project.getProject());
			// The same register with no field access is the key of calls made on the register
			// itself.
			RegisterWrapper nullAccessWrapper = new RegisterWrapper(key.target, null, null);
			// A key with no write on the target or on its register cannot break the rule.
			if (!writeOffsets.containsKey(key) && !writeOffsets.containsKey(nullAccessWrapper)) {
				continue;
			}
			List<Integer> currentSetOffsets = entry.getValue();
			List<Integer> currentWriteOffsets = writeOffsets.getOrDefault(key, new ArrayList<>());
			List<Integer> currentUpdateOffsets = updateOffsets.getOrDefault(key, new ArrayList<>());
			// update() exists only on the register, so field keys also take the register-level
			// write and update offsets.
			if (key.access != null) {
				currentWriteOffsets.addAll(writeOffsets.getOrDefault(nullAccessWrapper, new ArrayList<>()));
				currentUpdateOffsets.addAll(updateOffsets.getOrDefault(nullAccessWrapper, new ArrayList<>()));
			}

			// Sorting lets both indexes move only forward, since set offsets are visited in
			// ascending order.
			Collections.sort(currentSetOffsets);
			Collections.sort(currentWriteOffsets);
			Collections.sort(currentUpdateOffsets);

			int writeIndex = 0;
			int updateIndex = 0;
			for (int setIndex = 0; setIndex < currentSetOffsets.size(); setIndex++) {
				// Skip to the first write at or after this set; earlier writes precede it and
				// cannot pair with it.
				while (writeIndex < currentWriteOffsets.size() && currentWriteOffsets.get(writeIndex) < currentSetOffsets.get(setIndex)) {
					writeIndex++;
				}
				// With no write after this set, none can follow a later set either, so this key is
				// finished.
				if (writeIndex >= currentWriteOffsets.size()) {
					break;
				}
				// The update index likewise moves to the first update at or after this set.
				while (updateIndex < currentUpdateOffsets.size() && currentUpdateOffsets.get(updateIndex) < currentSetOffsets.get(setIndex)) {
					updateIndex++;
				}
				// Report when no update follows the set, or when the first such update comes after
				// the write. Example: sets 10 and 50, writes 30 and 70, update 60. For set 10 the
				// write is 30 and the update 60 comes later, so it is reported. For set 50 the
				// write is 70 and update 60 precedes it, so it is not.
				if ((updateIndex >= currentUpdateOffsets.size()
						|| currentUpdateOffsets.get(updateIndex) > currentWriteOffsets.get(writeIndex))){
					try {
						// getLineOfOffset is zero-based; adding 1 gives the editor's line numbers.
						int setLine = document.getLineOfOffset(currentSetOffsets.get(setIndex)) + 1;
						int writeLine = document.getLineOfOffset(currentWriteOffsets.get(writeIndex)) + 1;
						RfNamedElement field = key.resolveField();
						String regFieldLink = "";
						// Without a resolvable field or class, the link points at the set line
						// itself.
						if (field == null) {
							String setLineLabel = "line " + String.valueOf(setLine);
							regFieldLink = createLink(setLineLabel, key.path.path, setLine);
						} else {
							regFieldLink = getElementLink(field);
						}
						addHit(key.path, setLine, "Set call of " + regFieldLink + " is followed by a poke/write call on line " + 
								createLink(String.valueOf(writeLine) + " of " + LintUtils.getFileName(key.path.path), key.path.path, writeLine) + 
										" without a previous update call!", null);
					} catch (BadLocationException e) {
						// A bad offset only loses this hit; the loop carries on with the next set.
						DVTLogger.INSTANCE.logError(e);
					}
				}
			}
		}
	}

	// Collects set, update, write and poke offsets for one function; the unchecked cast in visit
	// relies on getType naming RfHidAccessArgs as the visited type.
	private final class MethodVisitor implements IHidVisitor {

		@Override
		public Class<RfHidAccessArgs> getType() {
			return RfHidAccessArgs.class;
		}

		@Override
		public void setParserPath(ParserPath parserPath) {
			// The path of the code being visited, stored in every key so that reports know the
			// file.
			this.parserPath = parserPath;
		}
		
		public MethodVisitor(RfClass rootClass) {
			this.rootClass = rootClass;
		}

		/**
		 * Offset lists per key; RegisterWrapper equality ignores the path, so calls on the same
		 * target share one list.
		 */
		private Map<RegisterWrapper, List<Integer>> setOffsets = new HashMap<>();
		private Map<RegisterWrapper, List<Integer>> updateOffsets = new HashMap<>();
		private Map<RegisterWrapper, List<Integer>> writeOffsets = new HashMap<>();

		private ParserPath parserPath;
		private RfClass rootClass;
		
		/**
		 * The argument list's parent is the called HID; the call must resolve to a function whose
		 * simple name is one of the accepted four.
		 */
		public boolean collectCall(RfHidAccessArgs rfHidAccessArgs) {
			if (!(rfHidAccessArgs.getParentHid() instanceof RfHid)) {
				return true;
			}
			RfHid rfHid = (RfHid) rfHidAccessArgs.getParentHid();
			if(!(rfHid.getElement() instanceof RfFunction)) {
				return true;
			}
			RfFunction rfFunction = (RfFunction)rfHid.getElement();
			String  methodName = rfFunction.getName();
			if (!accessMethodNames.contains(methodName)) {
				return true;
			}
			RegisterWrapper registerWrapper;
			HidAccess hidAccess = rfHid.getParentAccess();
			// No receiver means an unqualified call, which counts only inside a class derived from
			// the register class and is keyed as that register with no field.
			if (hidAccess == null) {
				if (rootClass == null || !LintUtils.hasAncestor(rootClass, regClass)) {
					return true;
				}
				registerWrapper = new RegisterWrapper(rootClass, null, parserPath);
			} else if (hidAccess instanceof RfHidAccess) {
				RfHidAccess rfHidAccess = (RfHidAccess)hidAccess;
				IRfNamedElement associatedType = rfHidAccess.getAssociatedType();
				// The receiver must be typed as a register or a field, directly or through
				// inheritance.
				if (!(associatedType instanceof RfClass) || !LintUtils.hasAncestorIn((RfClass) associatedType, registerClasses)) {
					return true;
				}
				registerWrapper = resolveRegisterWrapper(rfHidAccess, parserPath, rootClass);
				if (registerWrapper == null) {
					return true;
				}
			} else {
				return true;
			}
			
			// The offset goes into the list for the call kind; any accepted name other than set or
			// update is a write or poke.
			if (methodName.equals("set")) {
				setOffsets.putIfAbsent(registerWrapper, new ArrayList<>());
				setOffsets.get(registerWrapper).add(rfHid.getOffset());
			} else if (methodName.equals("update")) {
				updateOffsets.putIfAbsent(registerWrapper, new ArrayList<>());
				updateOffsets.get(registerWrapper).add(rfHid.getOffset());
			} else if (methodName.equals("poke") || methodName.equals("write")) {
				writeOffsets.putIfAbsent(registerWrapper, new ArrayList<>());
				writeOffsets.get(registerWrapper).add(rfHid.getOffset());
			}
			return true;
		}

		@Override
		public boolean visit(IHidObject object) {
			return collectCall((RfHidAccessArgs)object);
		}

		public Map<RegisterWrapper, List<Integer>> getSetOffsets() {
			return setOffsets;
		}

		public Map<RegisterWrapper, List<Integer>> getUpdateOffsets() {
			return updateOffsets;
		}

		public Map<RegisterWrapper, List<Integer>> getWriteOffsets() {
			return writeOffsets;
		}

	}

	// A callable without a definition file is never treated as waived.
	private boolean isWaived(RfFileDef defFile) {
		if (defFile == null) {
			return false;
		}
		return project.getProjectWaivers().isPathWaived(defFile.getParserPath(),  this);
	}

	// Maps the receiver of a call to its key. The target is the register, either the enclosing
	// class or the access expression that reaches it, and the access is the field access, or null
	// for calls on the register itself. Returns null when no register can be found.
	private RegisterWrapper resolveRegisterWrapper(RfHidAccess rfHidAccess, ParserPath parserPath, RfClass rootClass) {
		RfClass associatedType = (RfClass)rfHidAccess.getAssociatedType();
		HidAccess resultRegister = null;
		// A receiver that is the implicit this variable makes the current class the register.
		if (rfHidAccess.getParentHid() instanceof RfHid && rfHidAccess.getParentHid().getElement() instanceof RfThisImplicitVariable) {
			// implicit this
			return new RegisterWrapper(rootClass, resultRegister, parserPath);
		}
		// Field call: the register that holds the field is looked for one level further out.
		if (LintUtils.hasAncestor(associatedType, regFieldClass)) {
			// resolve Reg. Of. Field 
			RfHidAccess regOfField = rfHidAccess;
			if (!(rfHidAccess.getParentHid() instanceof RfHid)) {
				return null;
			}
			RfHid methodHid = (RfHid) rfHidAccess.getParentHid();
			HidAccess regOfFieldParent = methodHid.getParentAccess();
			// Bare field name: the register is the enclosing class, provided it derives from the
			// register class.
			if (regOfFieldParent == null) {
				if (rootClass == null || !LintUtils.hasAncestor(rootClass, regClass)) {
					return null;
				}
				// implicit reg of field
				return new RegisterWrapper(rootClass, regOfField, parserPath);
			} else if (regOfFieldParent.getParentHid() instanceof RfHid 
					&& regOfFieldParent.getParentHid().getElement() instanceof RfThisImplicitVariable) {
				// this.field: the enclosing class is again the register.
				return new RegisterWrapper(rootClass, regOfField, parserPath);
			} else {
				// reg.field: the register expression becomes the target when its type derives from
				// the register class.
				IRfNamedElement associatedType2 = regOfFieldParent.getAssociatedType();
				if (!(associatedType2 instanceof RfClass rfClass)) {
					return null;
				}
				if (LintUtils.hasAncestor(rfClass, regClass)) {
					return new RegisterWrapper(regOfFieldParent, regOfField, parserPath);
				} else {
					return null;
				}
			}
		} else if (LintUtils.hasAncestor(associatedType, regClass)) {
			// A direct call on a register expression is keyed by that access with no field.
			return new RegisterWrapper(rfHidAccess, resultRegister, parserPath);
		}
		return null;
	}
	
	// Key for one register or field within a function: target is an RfClass or a HidAccess for the
	// register, and access is the field access or null.
	private static class RegisterWrapper {
		public RegisterWrapper(Object target, HidAccess access, ParserPath path) {
			this.target = target;
			this.access = access;
			this.path = path;
		}
		Object target;
		HidAccess access;
		ParserPath path;

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
                return true;
            if (obj == null || getClass() != obj.getClass())
                return false;
            RegisterWrapper that = (RegisterWrapper) obj;
            // The path is left out of equals and hashCode, so it never splits keys; whether two
            // separate expressions on one register share a key depends on how HidAccess defines
            // equality.
            return Objects.equals(target, that.target) && Objects.equals(access, that.access);
		}
		
		@Override
	    public int hashCode() {
	        return Objects.hash(target, access);
	    }
		
		/**
		 * Element used for the report link: the field for field keys, the class itself for
		 * class-targeted register keys, or the field named by a register expression; null when
		 * none resolves.
		 */
		public RfNamedElement resolveField() {
			if (access != null) {
				if (!(access.getParentHid() instanceof RfHid)) {
					return null;
				}
				RfHid rfHid = (RfHid) access.getParentHid();
				if (!(rfHid.getElement() instanceof RfField)) {
					return null;
				}
				RfField rfField = (RfField) rfHid.getElement();
				return rfField;
			} else if (target != null) {
				if (target instanceof RfClass) {
					return (RfClass)target;
				} else if (!(target instanceof HidAccess)) {
					return null;
				}
				if (!(((HidAccess)target).getParentHid() instanceof RfHid)) {
					return null;
				}
				RfHid rfHid = (RfHid) ((HidAccess)target).getParentHid();
				if (!(rfHid.getElement() instanceof RfField)) {
					return null;
				}
				RfField rfField = (RfField) rfHid.getElement();
				return rfField;
			}
			return null;
		}
	}
}
