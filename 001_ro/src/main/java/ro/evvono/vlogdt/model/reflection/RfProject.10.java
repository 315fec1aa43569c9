package ro.evvono.vlogdt.model.reflection;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfAssertExpectElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedPackage;
import ro.evvono.vlogdt.model.reflection.util.NullProtectedList;
import ro.evvono.vlogdt.parser.VlogMacroZone;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	public static transient RfVerilog PREDEFINED_GLOBAL;

	private transient boolean building;
	private transient RfMixedLangProject mixedLangProject;
	private transient BuildScope buildScope;
	private transient RfFileDef currentFileDef;
	private transient VlogMacroZone macroZone;
	private transient IncrementalDeltaContainer deltaContainer;

	// =========================================================================
	// Definition Wrappers
	public DefNamedElementPair startGenerateBlock(WrapperInfo start,
			String defaultName, boolean isOptionalBranch) {
		// The file def is resolved from each start wrapper, so every later def in this call
		// belongs to the file that holds the block.
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		boolean escaped = start.isEscaped();
		long currentID = start.getId() != null ? start.getId().value() : 0L;
		RfNamedElement scope = buildScope.getCurrent();
		RfDefElement initDef = scope.getDeclaration();
		RfGenerateHolderDef initGenerateDef = (initDef instanceof RfGenerateHolderDef) ? (RfGenerateHolderDef) initDef
				: null;
		RfDefElement def = new RfGenerateBlockDef(currentFileDef, start);

		// If an equal def was already recorded for this file, the text was seen before. A generate
		// block under the same enclosing scope is then reused as a duplicate scope instead of
		// being created again.
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			List<RfNamedElement> members = defAdded.getNamedElements();
			if (members != null && !members.isEmpty()) {
				for (RfNamedElement aMember : members) {
					if (aMember instanceof RfGenerateBlock) {
						if (aMember.getEnclosingScope() == scope) {
							// The duplicate scope is pushed before the normal scope. While
							// duplicates are counted, the end methods only leave the scope and do
							// not overwrite the end offset, label or comment.
							pushDuplicateScope(aMember);
							pushScope(defAdded, aMember, true);
							return new DefNamedElementPair(defAdded, aMember);
						}
					}
				}
			}
		}
		boolean anonymous = start.getName() == null;
		// The implicit ID depends only on file, nesting level, block index and branch index. This
		// makes it stable across rebuilds, so it can be used to find the same block again.
		String implicitID = RfGenerateBlock.generateUniqueName(start.getFileId(),
				start.getBlockLevel(), start.getBlockIndex(), start.getBranchIndex());
		String name;
		if (anonymous) {
			name = implicitID;
			// An anonymous block marks its holder def as having implicit generate blocks.
			RfDefElement initDefe = scope.getDeclaration();
			if (initDefe instanceof RfGenerateHolderDef) {
				((RfGenerateHolderDef) initDefe)
						.setHasImplicitGenerateBlocks(true);
			}
		} else {
			name = start.getName();
		}
		// A value of -1 means no index was assigned. That stays the case while building inside a
		// holder that already has implicitly included generate blocks.
		int blockID = -1;
		if (!building || (initGenerateDef == null)
				|| !initGenerateDef.hasImplicitIncludedGenerateBlocks()) {
			// An optional branch shares the current index, and only a non-optional branch advances
			// it. So the branches of one construct get the same number.
			blockID = isOptionalBranch ? buildScope.currentIndex() : buildScope
					.incrementIndex();
			if (blockID == -1) {
				// When the build scope has no index to give, the number is taken from the blocks
				// already declared in the scope.
				blockID = countGenerateBlocks(scope, isOptionalBranch);
			}
		}
		// During a build, a block already stored under the implicit ID is reused rather than
		// replaced, even when the block is named.
		RfGenerateBlock block = building ? scope.getLocalMember(
				RfGenerateBlock.class, implicitID, false, true) : null;
		if (null == block) {
			block = new RfGenerateBlock(name, escaped, currentID,
					defaultName, isOptionalBranch, blockID, anonymous);
		} else {
			// The reused block is removed before being reinitialised and added again, so that the
			// scope registers it under its possibly new name.
			scope.removeMember(block);
			block.init(name, escaped, currentID, defaultName,
					isOptionalBranch, blockID, anonymous);
			checkIfExistImplicitIncludedGenerateBlocks(block, def);
		}
		scope.addMember(block);
		block.setMacroZone(macroZone);
		// Here def becomes whatever addDeclaration returns, which is the def that is then pushed
		// and returned.
		def = block.addDeclaration(def);
		pushScope(def, block, true);
		return new DefNamedElementPair(def, block);
	}

	/**
	 * Counts the declared, non-optional generate blocks of the scope; for a
	 * non-optional branch the result is the index of the next block.
	 */
	private static int countGenerateBlocks(RfNamedElement scope, boolean isOptionalBranch) {
		int count = 0;
		List localMembers = scope.getLocalMembers(RfGenerateBlock.class);
		if (localMembers != null && !localMembers.isEmpty()) {
			for (RfGenerateBlock block : (List<RfGenerateBlock>) localMembers) {
				if (block.getDeclaration() != null && !block.isOptionalBranch()) {
					count++;
				}
			}
		}
		return count + (isOptionalBranch ? 0 : 1);
	}

	public void endGenerateBlock(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end,
			CommentBlock comment, IRfActionBlockElement.BlockQualifier qualifier,
			String multiconditionExpression, int endLabel) {
		if (currentNamedElement == null || unitRes == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		// A duplicate scope only needs to be left again. The def that was found keeps its recorded
		// end data.
		if (getCountDuplicateScopes() > 0) {
			enterFileScopeOptional(unitRes, result, true);
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setEndLabel(endLabel);
		def.setDefComment(comment);
		if (result instanceof RfGenerateBlock) {
			if (multiconditionExpression != null
					&& !multiconditionExpression.isEmpty()) {
				((RfGenerateBlock) result)
						.setExpression(multiconditionExpression);
			}
			if (qualifier != null) {
				((RfGenerateBlock) result).addBlockQualifier(qualifier.value());
			}
		}
		enterFileScopeOptional(unitRes, result, true);
		// Implicit members are rebuilt only after the scope has been left and the end data is set.
		rebuildImplicitGenerateMembers(def, result);
	}

	public DefNamedElementPair startConstraint(WrapperInfo start,
			int constraintFlags, boolean isOptionalBranch) {
		// A constraint without a name is not recorded, and null is returned to the caller.
		String name = start.getName();
		if (name == null) {
			return null;
		}
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		boolean escaped = start.isEscaped();
		// An escaped name is never split on the scope separator, so a separator inside it stays
		// part of the name.
		String[] splits = escaped ? new String[] { name } : DVTStringUtil.split(
				DVTStringUtil.SCOPE_SEPARATOR, name);
		RfNamedElement currentScope = buildScope.getCurrent();
		RfNamedElement scope = currentScope;
		// For a qualified name such as "a::b::c", the last part is the constraint name and the
		// earlier parts resolve the scope step by step.
		if (splits.length >= 2) {
			name = splits[splits.length - 1];
			for (int i = 0; i < (splits.length - 1); i++) {
				RfPackage pkg = null;
				// Only the first part of a name with at least three parts may resolve to a
				// package. Every other part must be a class, a typedef of a class, or a fragment.
				if (i == 0 && splits.length > 2) {
					pkg = scope.getPackageWithPrefix(splits[i], 1);
				}
				if (pkg != null) {
					scope = pkg;
				} else {
					RfClass rfClass = scope.getClassWithPrefix(splits[i], 1, 3);
					if (rfClass == null) {
						// try to get class name from typedef
						RfTypeAlias rfCrtTypedef = currentScope.getTypeAliasWithPrefix(
								splits[i], 1, 3,
								IRfNamedElement.AccessModifier.SHOW_PRIVATE);
						if (rfCrtTypedef != null) {
							IRfNamedElement classCrt = rfCrtTypedef.getTranslatedType();
							if (classCrt instanceof RfClass) {
								rfClass = (RfClass) classCrt;
							}
						}
					}
					// An unknown qualifier becomes a fragment placeholder. Its def is added to the
					// file, so the out-of-class constraint still has a parent.
					if (rfClass == null) {
						RfFragment fragment = currentScope.getLocalMember(
								RfFragment.class, splits[i], false, building);
						RfDefElement definition = new RfFragmentDef(
								currentFileDef, start.getStartInfo(), start.getEndInfo(),
								start.getContext());
						RfDefElement addedDef = currentFileDef
								.findDefElement(definition);

						if (addedDef != null) {
							definition = addedDef;
							// When this fragment already owns the matching def, only the child def
							// is recorded again and no new declaration is added.
							if (isNamedElementInDef(fragment, addedDef)) {
								currentFileDef.addChildDef(definition);
								scope = fragment;
								continue;
							}
						}

						if (fragment == null) {
							fragment = new RfFragment(splits[i], escaped);
							scope.addMember(fragment);
						}
						definition = fragment.addDeclaration(definition);
						currentFileDef.addChildDef(definition);
						scope = fragment;
					} else {
						scope = rfClass;
					}
				}
			}
		}
		RfConstraint member = scope.getLocalMember(RfConstraint.class, name, false, building);
		RfDefElement def = new RfConstraintDef(currentFileDef, start,
				splits.length > 2);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		// The constraint counts as defined out of class only when the qualifier resolved to a
		// different class or fragment than the current scope.
		boolean parentIsClass = (scope != currentScope)
				&& (scope instanceof RfClass || scope instanceof RfFragment);
		if (member != null) {
			// An existing member is reinitialised with the new flags only for an in-class
			// declaration. An out-of-class body keeps the flags of its prototype.
			if (!parentIsClass) {
				member.init(constraintFlags);
			}
		} else {
			member = new RfConstraint(name, escaped, constraintFlags);
			scope.addMember(member);
		}
		(((RfConstraintDef) def))
				.setOutOfClassDefinition(parentIsClass);
		(((RfConstraintDef) def)).setPrototype(!parentIsClass
				& isOptionalBranch);
		RfDefElement declaredDef = member.addDeclaration(def);
		// addDeclaration may return a def that was already stored, so the same flags are applied
		// to that def as well.
		if (declaredDef != def && declaredDef instanceof RfConstraintDef) {
			def = declaredDef;
			((RfConstraintDef) def)
					.setOutOfClassDefinition(parentIsClass);
			((RfConstraintDef) def)
					.setPrototype(!parentIsClass & isOptionalBranch);
		}
		member.setMacroZone(macroZone);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endConstraint(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startPropertySequence(WrapperInfo start, int tag) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		RfPropertySequence member = null;
		RfNamedElement scope = buildScope.getCurrent();
		member = scope.getLocalMember(RfPropertySequence.class, start.getName(),
				false, building);
		RfDefElement def = new RfPropertySequenceDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			// A member that already has defs is not reused. A separate element is created and
			// added for the new declaration.
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfPropertySequence(start.getName(), start.isEscaped(), tag);
			scope.addMember(member);
		}
		member.setMacroZone(macroZone);
		def = member.addDeclaration(def);
		pushScope(def, member);
		List<ArgInfo> args = start.getArgs();
		if (args != null && !args.isEmpty()) {
			WrapperInfo wi;
			// Arguments are recorded as fields starting at index 2.
			int index = 2;
			DataType prevType = null;
			for (ArgInfo argInfo : args) {
				DataType currentType = argInfo.getDataType();
				if (currentType != null) {
					// Each argument type is given the type of the previous argument, so an
					// argument without a type of its own can take the type before it.
					currentType.updateImplicitPropertySequence(prevType);
				}
				wi = new WrapperInfo(argInfo.getName(), start.getFileInstance(),
						start.getMacroZone(), null,
						argInfo.getStartInfo(),
						argInfo.getStartInfo(), null,
						argInfo.getInitialValue(),
						currentType, start.getContext());
				startField(wi, index, 0, null, false, (byte) 0, null);
				prevType = currentType;
			}
		}
		return new DefNamedElementPair(def, member);
	}

	public void endPropertySequence(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end, int endLabel) {
		if (currentNamedElement == null) {
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		def.setEndOffset(end);
		def.setEndLabel(endLabel);
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startClockingBlock(WrapperInfo start, byte defaultTag) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		RfNamedElement scope = buildScope.getCurrent();
		String name = start.getName();
		boolean escaped = start.isEscaped();
		boolean anonymous = name == null || name.isEmpty();
		if (anonymous) {
			// An anonymous element gets the name "@" + file ID + "@" + start location. For
			// example, file 7 would give "@7@" followed by the location text, which is unique per
			// position in the file.
			name = "@" + start.getFileId() + '@' + start.getStartInfo();
		} else if (deltaContainer != null) {
			// Only named clocking blocks are reported as changed type names to the incremental
			// delta.
			deltaContainer.changedTypeNames.add(name);
		}
		RfClockingBlock member = scope.getLocalMember(
				RfClockingBlock.class, name, false, building);
		RfDefElement def = new RfClockingBlockDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfClockingBlock(name, escaped, null);
			scope.addMember(member);
		}
		member.setAnonymous(anonymous);
		member.setQualifier(defaultTag);
		member.setMacroZone(macroZone);
		def = member.addDeclaration(def);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endClocking(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end,
			Set<String> sequence, int endLabel) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setEndLabel(endLabel);
		((RfClockingBlock) result).init(sequence);
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startFunctionCall(WrapperInfo start, boolean isTask) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		macroZone = start.getMacroZone();
		LineInfo location = start.getStartInfo();
		// Calls are keyed by name plus file and location, so each call site is a separate member.
		// No lookup is done for an existing one.
		String templateIDName = new StringBuilder(start.getName())
				.append("@").append(start.getFileId()).append('@')
				.append(location).toString();
		RfFunctionCall member = new RfFunctionCall(templateIDName, start.isEscaped(),
				start.getCallTarget(), isTask);
		RfDefElement def = new RfFunctionCallDef(currentFileDef, start);
		RfNamedElement scope = buildScope.getCurrent();
		scope.addMember(member);
		def = member.addDeclaration(def);
		currentFileDef.addChildDef(def);
		pushScope(def, member);
		member.setMacroZone(macroZone);
		return new DefNamedElementPair(def, member);
	}

	public void endFunctionCall(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement) {
		if (currentNamedElement == null) {
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		RfFunctionCall result = (RfFunctionCall) currentNamedElement.getNamedElement();
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startAssertExpect(WrapperInfo start, int kindFlags,
			IRfAssertExpectElement.AssertKind kind) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		RfNamedElement scope = buildScope.getCurrent();
		String name = start.getName();
		boolean escaped = start.isEscaped();
		boolean anonymous = name == null || name.isEmpty();
		if (anonymous) {
			name = "@" + start.getFileId() + '@' + start.getStartInfo();
		}
		RfAssertExpect member = scope.getLocalMember(RfAssertExpect.class,
				name, false, building);
		RfDefElement def = new RfAssertExpectDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfAssertExpect(name, escaped, kindFlags, kind);
			scope.addMember(member);
		} else {
			member.init(kindFlags, kind);
		}
		member.setMacroZone(macroZone);
		member.setAnonymous(anonymous);
		def = member.addDeclaration(def);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endAssertExpect(IDVTFileInstance unitRes,
			DefNamedElementPair currentNamedElement, LineInfo end,
			String disabledText, IHidObject expression,
			CommentBlock comment) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setDefComment(comment);
		if (result instanceof RfAssertExpect) {
			((RfAssertExpect) result).setDisabledIffText(disabledText);
			((RfAssertExpect) result).setExpression(expression);
		}
		enterFileScope(unitRes, result);
	}

	public DefNamedElementPair startWait(WrapperInfo start, int kindFlags) {
		currentFileDef = getFileDefForInstance((IDVTFileInstance) start.getFileInstance());
		RfNamedElement scope = buildScope.getCurrent();
		String name = start.getName();
		boolean escaped = start.isEscaped();
		boolean anonymous = name == null || name.isEmpty();
		if (anonymous) {
			name = "@" + start.getFileId() + '@' + start.getStartInfo();
		}
		RfWait member = scope.getLocalMember(RfWait.class, name, false, building);
		RfDefElement def = new RfWaitDef(currentFileDef, start);
		RfDefElement defAdded = currentFileDef.findDefElement(def);
		if (defAdded != null) {
			def = defAdded;
			if (isNamedElementInDef(member, defAdded)) {
				pushDuplicateScope(member);
				pushScope(defAdded, member);
				return new DefNamedElementPair(defAdded, member);
			}
		}
		if (member != null) {
			if (!member.hasNoDefs(true)) {
				member = null;
			}
		}
		if (null == member) {
			member = new RfWait(name, escaped, kindFlags);
			scope.addMember(member);
		} else {
			member.init(kindFlags);
		}
		member.setMacroZone(macroZone);
		member.setAnonymous(anonymous);
		def = member.addDeclaration(def);
		pushScope(def, member);
		return new DefNamedElementPair(def, member);
	}

	public void endWait(IDVTFileInstance unitRes, DefNamedElementPair currentNamedElement, LineInfo end, IHidObject expression, CommentBlock comment) {
		if (currentNamedElement == null) {
			return;
		}
		RfNamedElement result = currentNamedElement.getNamedElement();
		if (getCountDuplicateScopes() > 0) {
			enterFileScope(unitRes, result);
			return;
		}
		RfDefElement def = currentNamedElement.getDef();
		if (def == null) {
			return;
		}
		def.setEndOffset(end);
		def.setDefComment(comment);
		if (result instanceof RfWait) {
			((RfWait) result).setExpression(expression);
		}
		enterFileScope(unitRes, result);
	}
	
	// =========================================================================
	// Accessors

	/**
	 * Returns all the libraries having a name that matches the prefix.
	 * 
	 * @param prefix
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the List of found members. This List never contains null.
	 */
	@Override
	public List<RfLibrary> getLibrariesWithPrefix(String prefix, int matchRule) {
		// The list never holds null, and it is empty when the project has no libraries.
		NullProtectedList<RfLibrary> collector = new NullProtectedList<RfLibrary>();
		if (fRfProjectContent.fLibraries != null) {
			// Match rule 1 is an exact lookup on the canonical library name, so it reads the map
			// directly. Match rule 9 canonicalises ignoring case and then scans all libraries.
			if (matchRule == 1) {
				prefix = toCanonicalLibraryName(prefix);
			}
			if (matchRule == 9) {
				prefix = toCanonicalLibraryNameIgnoreCase(prefix);
			}
			if (matchRule == 1) {
				RfLibrary found = fRfProjectContent.fLibraries.get(prefix);
				if (found != null) {
					collector.add(found);
				}
				return collector;
			}
			for (RfLibrary member : fRfProjectContent.fLibraries.values()) {
				if (DVTStringUtil.matches(member.getName(), prefix, matchRule)) {
					collector.add(member);
				}
			}
			return collector;
		}
		return collector;
	}

	/**
	 * Finds (by its name) a library of the project that matches the prefix.
	 * 
	 * @param prefix
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the found member. Can be null if the project has no libraries or
	 *         there is no match.
	 */
	@Override
	public RfLibrary getLibraryWithPrefix(String prefix, int matchRule) {
		if (fRfProjectContent.fLibraries != null) {
			if (matchRule == 1) {
				prefix = toCanonicalLibraryName(prefix);
			}
			if (matchRule == 9) {
				prefix = toCanonicalLibraryNameIgnoreCase(prefix);
			}
			if (matchRule == 1) {
				return fRfProjectContent.fLibraries.get(prefix);
			}
			for (RfLibrary member : fRfProjectContent.fLibraries.values()) {
				if (DVTStringUtil.matches(member.getName(), prefix, matchRule)) {
					return member;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public List<RfPackage> getPackagesWithPrefix(String prefix, int matchRule) {
		// The project itself holds no packages; packages are found through libraries and the
		// mixed-language project.
		return Collections.emptyList();
	}

	@Override
	public RfPackage getPackageWithPrefix(String prefix, int matchRule) {
		return null;
	}

	/**
	 * Retrieves, through the mixed-language project, the first package of the
	 * other language which matches the given prefix.
	 */
	public IRfPackageElement getOtherLangPackageWithPrefix(String prefix,
			int matchRule) {
		// This needs the mixed-language project to be set; it is not checked for null here.
		return mixedLangProject.getPackageWithPrefix(this, prefix, matchRule);
	}

	/**
	 * Retrieves, through the mixed-language project, the packages of the other
	 * language which match the given prefix.
	 */
	public List<IRfPackageElement> getOtherLangPackagesWithPrefix(
			String prefix, int matchRule) {
		return mixedLangProject.getPackagesWithPrefix(this, prefix, matchRule);
	}

	/**
	 * Returns all the scalar types from {@link RfProject#PREDEFINED_GLOBAL}
	 * having a name that matches the prefix.
	 * 
	 * @param prefix
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the List of found members.
	 */
	@Override
	public List<RfScalarType> getScalarTypesWithPrefix(String prefix, int matchRule) {
		// Scalar types always come from the shared static predefined global, which must be set
		// before any lookup.
		return PREDEFINED_GLOBAL.getScalarTypesWithPrefix(prefix, matchRule);
	}

	/**
	 * Finds a scalar type by its name from
	 * {@link RfProject#PREDEFINED_GLOBAL}.
	 * 
	 * @param name
	 *            the prefix to be searched.
	 * @param matchRule
	 *            matching rule.
	 * @return the found member. Can be null if there is no match.
	 */
	@Override
	public RfScalarType getScalarTypeWithPrefix(String name, int matchRule) {
		return PREDEFINED_GLOBAL.getScalarTypeWithPrefix(name, matchRule);
	}

	/**
	 * Finds a scalar type by its exact name from
	 * {@link RfProject#PREDEFINED_GLOBAL}.
	 * 
	 * @param name
	 *            the exact name to be searched.
	 * @return the found member. Can be null if there is no match.
	 */
	public static RfScalarType getScalarType(String name) {
		return PREDEFINED_GLOBAL.getScalarTypeWithPrefix(name, 1);
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid,
			ParserPath path, IRfNamedElement parent,
			Set<IRfNamedElement> blacklist, List<String> packagesToSearch,
			boolean importedItems, boolean areScalarTypes, boolean retrScalars) {
		// A project already in the blacklist is skipped, which stops recursive lookups from
		// cycling.
		if (blacklist != null && blacklist.contains(this)) {
			return null;
		}

		// Predefined global members come first, so they hide project members with the same name.
		IRfNamedElement member = PREDEFINED_GLOBAL.getLocalMember(name, null, importedItems, areScalarTypes);
		if (member != null) {
			return member;
		}
		member = super.semanticGetLocalMember(name, hid, path,
				parent, blacklist, packagesToSearch, importedItems,
				areScalarTypes, retrScalars);
		if (member != null) {
			return member;
		}
		// first try to get the package from the package search libraries
		Collection<RfLibrary> pkgSearchLibraries = parent instanceof RfLibrary ? ((RfLibrary) parent)
				.getPkgSearchLibraries() : Collections.<RfLibrary>emptySet();
		for (RfLibrary library : pkgSearchLibraries) {
			if (blacklist == null || !blacklist.contains(library)) {
				member = library.getLocalMember(RfPackage.class, name, false, false);
				if (member != null) {
					return member;
				}
			}
		}
		// then search all the libraries of the project
		boolean libraryMatched = !pkgSearchLibraries.isEmpty();
		for (RfLibrary library : getLibraries()) {
			if (blacklist != null) {
				if (blacklist.contains(library)) {
					continue;
				} else {
					blacklist.add(this);
				}
			}
			member = library.getLocalMember(RfPackage.class, name, false, false);
			// non-predefined packages are skipped when package search libraries exist
			if (member instanceof RfPackage) {
				if (!(member instanceof RfPredefinedPackage)) {
					if (libraryMatched) {
						continue;
					}
				}
			}
			if (member != null) {
				return member;
			}
			// The deeper library search runs without a path or parent and never retrieves scalars.
			member = library.semanticGetLocalMember(name, hid, null, null, blacklist,
					packagesToSearch, importedItems, areScalarTypes, false);
			if (member != null) {
				return member;
			}
		}
		return null;
	}
}
