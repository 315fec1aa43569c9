package ro.evvono.vhdldt.model.reflection;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVhdlTypeElement.VhdlStdType;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vhdldt.model.reflection.ImportInfo.StdImportInfo;
import ro.evvono.vhdldt.model.reflection.RfType.TypeKind;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SDataType;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private RfProjectContent fRfProjectContent = new RfProjectContent();

	private transient RfFileDef currentFileDef;
	private transient RfMixedLangProject mixedLangProject;

	private transient boolean analysed;
	private transient Deque<RfNamedElement> scopeStack;

	// editors
	private transient Map<ParserPath, DVTEditor> openEditors;

	// incremental data
	private transient IncrementalDeltaContainer deltaContainer;

	private transient long changeStamp;

	public void startPort(String portName, VhdlCompileInfo vhdlCompileInfo, String modport, DataType dataType,
			String defaultValue, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock) {
		try {
			RfNamedElement classElm = scopeStack.peek();
			RfPort port = classElm.getLocalMember(RfPort.class, portName, analysed);

			RfDefElement portDef = new RfPortDef(currentFileDef, portName, startLine, endLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(portDef);
			if (foundDef != null) {
				portDef = foundDef;

				// The same definition already maps to this exact port, which means this
				// declaration was recorded on an earlier pass and nothing needs to change.
				if (port != null && port == foundDef.getLastNamedElement()) {
					return;
				}
			}

			// An existing port is reused only if it has no remaining declarations. Otherwise a
			// fresh port is created, so two live declarations never share one element.
			port = port != null && port.hasNoDefs(true) ? port : null;

			if (null == port) {
				port = new RfPort(portName, modport, dataType, defaultValue);
				classElm.addMember(port);
			} else {
				// A reused port is swapped back into the scope instead of being added again, so
				// the scope never holds it twice.
				classElm.swapElement(port);
				if (analysed) {
					if (deltaContainer != null) {
						// The port is queued as a changed instance only on a re-analysis, and only
						// when the new data type differs from the stored one. An unchanged or null
						// type adds nothing.
						if (dataType != null
								&& !dataType.equalsChangedFieldAndMethodDataType(port.getDataType())) {
							deltaContainer.instances.add(port);
						}
					}
				}

				// The port must be re-initialised after the type comparison, because init
				// overwrites the data type that the comparison reads.
				port.init(modport, dataType, defaultValue, portName);
			}

			portDef = port.addDeclaration(portDef);
			port.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(portDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	private Class getTypeClass(TypeKind typeKind) {
		if (typeKind == TypeKind.IS_RECORD)
			return RfRecordType.class;
		else if (typeKind == TypeKind.IS_ARRAY || typeKind == TypeKind.IS_UNBOUND_ARRAY)
			return RfListType.class;
		else if (typeKind == TypeKind.IS_ENUM_SCALAR || typeKind == TypeKind.IS_NUMERIC_SCALAR)
			return RfScalarType.class;
		else
			return RfType.class;
	}

	public List<IRfPackageElement> getOtherLangPackagesWithPrefix(String prefix, int matchType) {
		return mixedLangProject.getPackagesWithPrefix(this, prefix, matchType);
	}

	public void putStandardType(IRfNamedElement librarySubnode, VhdlStdType stdType) {
		fRfProjectContent.fPredefinedTypeHolder.putStandardType(librarySubnode, stdType);
		fRfProjectContent.fPredefinedTypeHolder.putStandardDataType(SDataType.of(librarySubnode), stdType);
	}

	@Override
	public IRfNamedElement getStandardType(VhdlStdType stdType) {
		return fRfProjectContent.fPredefinedTypeHolder.getStandardType(stdType);
	}

	public ISDataType getStandardDataType(VhdlStdType stdType) {
		return fRfProjectContent.fPredefinedTypeHolder.getStandardDataType(stdType);
	}

	public PredefinedTypeHolder getPredefinedTypesCache() {
		return fRfProjectContent.fPredefinedTypeHolder;
	}

	public RfType internalStartType(String typeNameVal, TypeKind typeKind, DataType primaryDataStub) {
		// In the predefined file, specific names are also recorded as standard types, so that
		// getStandardType can return them later. The order matters: some entries take an element
		// type from getStandardType, which is only found if that type was declared earlier in the
		// same file. Names that are not listed fall through to the ordinary kind-based
		// construction below.
		if (currentFileDef.isPredefined()) {
			if ("DVT81b441bd_ANY_ARRAY".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.ANY_TYPE), true);
				putStandardType(ret, VhdlStdType.ANY_ARRAY);
				return ret;
			} else if ("DVT81b441bd_ANY_FILE".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.ANY_FILE), true);
				putStandardType(ret, VhdlStdType.ANY_FILE);
				return ret;
			} else if ("DVT81b441bd_ANY_ACCESS".equals(typeNameVal)) {
				RfType ret = new RfType(typeNameVal, typeKind, primaryDataStub);
				putStandardType(ret, VhdlStdType.ANY_ACCESS);
				return ret;
			} else if ("DVT81b441bd_ANY_BOOLEAN_ARRAY".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.BOOLEAN), true);
				putStandardType(ret, VhdlStdType.ANY_BOOLEAN_ARRAY);
				return ret;
			} else if ("DVT81b441bd_ANY_BIT_ARRAY".equals(typeNameVal)) {
				RfAnyListType ret = new RfAnyListType(typeNameVal, typeKind, primaryDataStub,
						getStandardType(VhdlStdType.BIT), true);
				putStandardType(ret, VhdlStdType.ANY_BIT_ARRAY);
				return ret;
			} else if ("STRING".equalsIgnoreCase(typeNameVal)) {
				RfListType ret = new RfListType(typeNameVal, typeKind, primaryDataStub);
				putStandardType(ret, VhdlStdType.STRING);
				return ret;
			} else if ("bit_vector".equalsIgnoreCase(typeNameVal)) {
				RfListType ret = new RfListType(typeNameVal, typeKind, primaryDataStub);
				putStandardType(ret, VhdlStdType.BIT_VECTOR);
				return ret;
			} else if (typeKind == TypeKind.IS_ENUM_SCALAR || typeKind == TypeKind.IS_NUMERIC_SCALAR) {
				RfScalarType ret = new RfScalarType(typeNameVal, typeKind, primaryDataStub);

				if ("DVT81b441bd_UNIVERSAL_INTEGER".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.INTEGER);
				} else if ("DVT81b441bd_UNIVERSAL_REAL".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.REAL);
				} else if ("DVT81b441bd_ANY_PHYSICAL".equals(typeNameVal)) {
					((RfScalarType) ret).setHasPhysicalUnits(true);
					putStandardType(ret, VhdlStdType.ANY_PHYSICAL);
				} else if ("std_ulogic".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.STD_ULOGIC);
				} else if ("character".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.CHARACTER);
				} else if ("severity_level".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.SEVERITY_LEVEL);
				} else if ("boolean".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.BOOLEAN);
				} else if ("time".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.TIME);
				} else if ("bit".equalsIgnoreCase(typeNameVal)) {
					putStandardType(ret, VhdlStdType.BIT);
				} else if ("DVT81b441bd_ANY_TYPE".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.ANY_TYPE);
				} else if ("DVT81b441bd_ANY_SCALAR_OR_ARRAY".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.ANY_SCALAR_OR_ARRAY);
				} else if ("DVT81b441bd_ANY_CHARACTER_TYPE".equals(typeNameVal)) {
					putStandardType(ret, VhdlStdType.ANY_CHARACTER);
				}
				return ret;
			}
		}

		if (typeKind == TypeKind.IS_RECORD)
			return new RfRecordType(typeNameVal, typeKind, primaryDataStub);
		else if (typeKind == TypeKind.IS_ARRAY || typeKind == TypeKind.IS_UNBOUND_ARRAY)
			return new RfListType(typeNameVal, typeKind, primaryDataStub);
		else if (typeKind == TypeKind.IS_ENUM_SCALAR || typeKind == TypeKind.IS_NUMERIC_SCALAR)
			return new RfScalarType(typeNameVal, typeKind, primaryDataStub);
		else
			return new RfType(typeNameVal, typeKind, primaryDataStub);
	}

	public RfDefElement startType(String typeNameVal, VhdlCompileInfo vhdlCompileInfo, TypeKind typeKind,
			DataType primaryDataStub, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock) {
		// check if type already exists
		try {

			RfNamedElement classElm = scopeStack.peek();
			// The lookup class must match the class internalStartType creates for the same kind.
			// For example, IS_ARRAY is looked up as RfListType and created as RfListType. If the
			// two disagree, an existing type is missed and a duplicate is added.
			RfType type = (RfType) classElm.getLocalMember(getTypeClass(typeKind), typeNameVal, analysed);

			if (deltaContainer != null) {
				// Type names declared inside action blocks are local to that block, so they are
				// not reported as changed for incremental analysis.
				if (!(classElm instanceof RfActionBlock)) {
					deltaContainer.changedTypeNames.add(typeNameVal);
				}
			}

			RfDefElement typeDef = new RfDefElement(currentFileDef, typeNameVal, startLine, endLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(typeDef);
			if (foundDef != null) {
				typeDef = foundDef;

				// The type is already bound to this definition. It is still pushed as a scope, so
				// that the matching endType call can pop it.
				if (type != null && type == foundDef.getLastNamedElement()) {
					pushScope(typeDef, type);
					return typeDef;
				}
			}

			// Only a type left without declarations is reused. Otherwise a new element is built,
			// which for predefined files may also register a standard type.
			type = type != null && type.hasNoDefs(true) ? type : null;
			if (null == type) {
				type = internalStartType(typeNameVal, typeKind, primaryDataStub);
				classElm.addMember(type);
			} else {
				type.init(typeKind, primaryDataStub, typeNameVal);
			}

			typeDef = type.addDeclaration(typeDef);
			type.setCompileInfo(vhdlCompileInfo);

			pushScope(typeDef, type);
			return typeDef;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	public void endType(RfDefElement typeDef, LineInfo lineEnd, TypeKind typeKind, DataType primaryDataStub) {
		try {
			typeDef.setEndOffset(lineEnd);
			RfType elm = (RfType) typeDef.getLastNamedElement();
			// The type is initialised again at its end, with the final kind and stub gathered
			// while its body was parsed.
			elm.init(typeKind, primaryDataStub, false, null);

			// The type scope is popped only after the type is finalised, so that members added in
			// between land in this type.
			popScope(typeDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public RfDefElement startTypeBody(String typeNameVal, VhdlCompileInfo vhdlCompileInfo, TypeKind typeKind,
			DataType primaryDataStub, LineInfo startLine, LineInfo endLine, CommentBlock commentBlock) {
		// check if type already exists
		try {

			RfNamedElement classElm = scopeStack.peek();
			RfTypeBody typeBody = classElm.getLocalMember(RfTypeBody.class, typeNameVal, analysed);

			if (deltaContainer != null) {
				if (!(classElm instanceof RfActionBlock)) {
					deltaContainer.changedTypeNames.add(typeNameVal);
				}
			}

			RfDefElement typeBodyDef = new RfDefElement(currentFileDef, typeNameVal, startLine, endLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(typeBodyDef);
			if (foundDef != null) {
				typeBodyDef = foundDef;

				if (typeBody != null && typeBody == foundDef.getLastNamedElement()) {
					pushScope(typeBodyDef, typeBody);
					return typeBodyDef;
				}
			}

			typeBody = typeBody != null && typeBody.hasNoDefs(true) ? typeBody : null;

			if (null == typeBody) {
				typeBody = new RfTypeBody(typeNameVal);
				classElm.addMember(typeBody);
			} else {
				typeBody.init(typeNameVal);
			}

			typeBodyDef = typeBody.addDeclaration(typeBodyDef);
			typeBody.setCompileInfo(vhdlCompileInfo);

			pushScope(typeBodyDef, typeBody);
			return typeBodyDef;
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return null;
	}

	public void endTypeBody(RfDefElement typeBodyDef, LineInfo lineEnd) {
		try {
			typeBodyDef.setEndOffset(lineEnd);

			popScope(typeBodyDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public void startEnum(String enumName, VhdlCompileInfo vhdlCompileInfo, int enumType, int enumPos,
			LineInfo lineStart, CommentBlock commentBlock) {
		try {

			RfNamedElement classElm = scopeStack.peek();

			// Enumeration literals are accepted only while a type is the innermost scope. Anywhere
			// else the call does nothing.
			if (!(classElm instanceof RfType))
				return;

			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(enumName);
			}

			// The literal is looked up and reused in the scope that encloses the type, because
			// that is where enumeration literals are visible. The new literal itself, however, is
			// added as a member of the type.
			RfNamedElement typeElm = classElm.getEnclosingScope();
			RfEnum enume = typeElm.getLocalMember(RfEnum.class, enumName, analysed);

			RfDefElement enumDef = new RfDefElement(currentFileDef, enumName, lineStart, lineStart, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(enumDef);
			if (foundDef != null) {
				enumDef = foundDef;

				if (enume != null && enume == foundDef.getLastNamedElement()) {
					return;
				}
			}

			enume = enume != null && enume.hasNoDefs(true) ? enume : null;

			if (classElm instanceof RfType) {
				// A literal that starts with a quote, such as 'a', marks the type as a character
				// type.
				if (enumName != null && !enumName.isEmpty() && enumName.startsWith("'")) {
					((RfType) classElm).setCharacterTypeEnum();
				}
			}

			if (null == enume) {
				enume = new RfEnum(enumName, enumType, enumPos, classElm);
				classElm.addMember(enume);
			} else {
				enume.init(enumName, enumType, enumPos, classElm);
			}

			// Only scalar types register the literal in the enclosing scope's list of enumeration
			// elements.
			if (classElm instanceof RfScalarType) {
				typeElm.addEnumElement(enume);
			}

			enumDef = enume.addDeclaration(enumDef);
			enume.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(enumDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public void startRecordElement(String varName, VhdlCompileInfo vhdlCompileInfo, DataType primaryDataStub,
			LineInfo startLine, CommentBlock commentBlock) {
		try {

			RfNamedElement classElm = scopeStack.peek();

			if (!(classElm instanceof RfType))
				return;

			RfType classType = (RfType) classElm;
			// A field makes the enclosing type a record, whatever kind it was started with.
			classType.setTypeKind(TypeKind.IS_RECORD);

			RfVariable field = classElm.getLocalMember(RfVariable.class, varName, analysed);

			RfDefElement varDef = new RfDefElement(currentFileDef, varName, startLine, startLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(varDef);
			if (foundDef != null) {
				varDef = foundDef;

				if (field != null && field == foundDef.getLastNamedElement()) {
					return;
				}
			}

			field = field != null && field.hasNoDefs(true) ? field : null;
			if (null == field) {
				field = new RfVariable(varName, 1, 1 << 18, null, primaryDataStub, null);
				classElm.addMember(field);
			} else {
				field.init(varName, 1, 1 << 18, null, primaryDataStub, null);
			}

			varDef = field.addDeclaration(varDef);
			field.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(varDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public void startPropertySequence(String psqName, VhdlCompileInfo vhdlCompileInfo, int type, LineInfo startLine,
			CommentBlock commentBlock) {
		try {

			RfNamedElement classElm = scopeStack.peek();
			RfPropertySequence prqSeq = classElm.getLocalMember(RfPropertySequence.class, psqName, analysed);

			RfDefElement prqSeqDef = new RfDefElement(currentFileDef, psqName, startLine, startLine, commentBlock);
			RfDefElement foundDef = currentFileDef.findDefElement(prqSeqDef);
			if (foundDef != null) {
				prqSeqDef = foundDef;

				if (prqSeq != null && prqSeq == foundDef.getLastNamedElement()) {
					return;
				}
			}

			prqSeq = prqSeq != null && prqSeq.hasNoDefs(true) ? prqSeq : null;

			if (null == prqSeq) {
				prqSeq = new RfPropertySequence(psqName, type);
				classElm.addMember(prqSeq);
			} else {
				prqSeq.init(type, psqName);
			}

			prqSeqDef = prqSeq.addDeclaration(prqSeqDef);
			prqSeq.setCompileInfo(vhdlCompileInfo);
			currentFileDef.addChildDef(prqSeqDef);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public void setIncrementalChangedImports(boolean isAdd, String explicitName, RfNamedElement scopeElm) {
		if (deltaContainer == null) {
			return;
		}
		final Map<String, Set<RfNamedElement>> changedImportPackages = deltaContainer.changedImportPackages;
		Set<RfNamedElement> set = changedImportPackages.get(explicitName);
		if (set == null) {
			// The set compares scopes by identity, so that distinct scope objects that compare
			// equal are still kept apart.
			set = Collections.newSetFromMap(new IdentityHashMap<>());
			changedImportPackages.put(explicitName, set);
		}
		set.add(scopeElm);
	}

	public boolean isInChangedImportScope(IRfNamedElement className) {
		if (deltaContainer == null) {
			return false;
		}
		final Map<String, Set<RfNamedElement>> changedImportPackages = deltaContainer.changedImportPackages;

		if (changedImportPackages.isEmpty())
			return false;

		// Unresolved references and elements outside any package never count as lying in a changed
		// import scope.
		if (className == null || className instanceof RfAssociatedType.RfUnresolvedInfo) {
			return false;
		}
		if (!(className instanceof RfNamedElement)) {
			return false;
		}

		RfPackage enclosingPackage = className.getEnclosingScope(RfPackage.class);
		if (enclosingPackage == null) {
			return false;
		}

		// The lookup uses the package's simple name, the same key that startUse records when it
		// stores a changed import.
		String fullRef = enclosingPackage.getName();
		return changedImportPackages.containsKey(fullRef);
	}

	public void startStdUse(ImportInfo importInfo, RfNamedElement useScopeElm) {
		try {
			if (!(importInfo instanceof StdImportInfo))
				return;

			if (useScopeElm == null) {
				useScopeElm = scopeStack.peek();
			}

			if (useScopeElm instanceof RfLibrary) {
				return;
			}
			// An architecture whose enclosing entity is explicit, or a package body whose package
			// is known, gets no implicit STD clause.
			if ((useScopeElm instanceof RfArchitecture) && !useScopeElm.getEnclosingScope().isImplicit()) {
				// if the enclosing package for the architecture is explicitly defined we do not want to use the
				// implicit clauses from STD
				return;
			}
			if ((useScopeElm instanceof RfPackageBody) && (((RfPackageBody) useScopeElm).getPackage() != null)) {
				// if the enclosing package for the package body is explicitly defined we do not want to use the
				// implicit clauses from STD
				return;
			}

			List<ImportInfo> wildcardUses = useScopeElm.getWildcardUse();
			if (!(wildcardUses == null || wildcardUses.isEmpty())) {
				for (ImportInfo i : wildcardUses) {
					if (i instanceof StdImportInfo) {
					}
				}
			}
			useScopeElm.addWildcardUse(importInfo);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	public boolean startUse(List<DataTypeChunk> importInfoText, VhdlCompileInfo vhdlCompileInfo,
			ImportInfo.ImportInfoKind importInfoKind, int line, int offset, RfNamedElement useScopeElm) {
		boolean implicit = false;
		try {
			// Use clauses need at least two chunks, for example lib.pkg. A library clause may have
			// a single chunk.
			if (importInfoText == null || importInfoText.size() <= 1 && importInfoKind != ImportInfo.ImportInfoKind.LIBRARY_CLAUSE) {
				return implicit;
			}

			DataTypeChunk nameChunk = null;

			if (useScopeElm == null) {
				useScopeElm = scopeStack.peek();
			}
			if (useScopeElm instanceof RfLibrary) {
				return implicit;
			}

			boolean alreadyExists = false;

			if (importInfoKind == ImportInfo.ImportInfoKind.LIBRARY_CLAUSE) { // to eliminate library name
				nameChunk = importInfoText.get(0);
			} else {
				// For use clauses, the last chunk (the imported name or "all") is removed, so
				// importInfoText is left holding only the prefix path. For library clauses the
				// list is kept whole.
				nameChunk = importInfoText.remove(importInfoText.size() - 1);
			}

			// A clause with the prefix std.standard is reported to the caller as implicit.
			if ((importInfoText.size() == 2) && "std".equalsIgnoreCase(importInfoText.get(0).toString())
					&& "standard".equalsIgnoreCase(importInfoText.get(1).toString())) {
				implicit = true;
			}

			String explicitName = nameChunk.name;
			ParserPath parserPath = currentFileDef.getParserPath();
			if (explicitName.equalsIgnoreCase("all")) {
				if (!(useScopeElm.fWildcardUses == null || useScopeElm.fWildcardUses.isEmpty())) {
					for (ImportInfo i : useScopeElm.fWildcardUses) {
						// A clause counts as the same one only when the prefix, the file and the
						// line all match. It is then marked not dirty, so the cleanup of stale
						// clauses keeps it instead of adding a duplicate.
						if (importInfoText.equals(i.getUseClauseList()) && parserPath != null
								&& parserPath.equals(i.getParserPath()) && i.getLine() == line) {
							alreadyExists = true;
							i.setDirty(false); //tag this info object: don't delete it

							break;
						}
					}
				}
				if (!alreadyExists) {
					ImportInfo importInfo = new ImportInfo(importInfoText, null, importInfoKind, line,
							nameChunk.offset, parserPath);
					useScopeElm.addWildcardUse(importInfo);
					importInfo.setCompileInfo(vhdlCompileInfo);

					setIncrementalChangedImports(true, explicitName, useScopeElm);
				}
			} else if (importInfoKind != ImportInfo.ImportInfoKind.LIBRARY_CLAUSE) {
				if (!(useScopeElm.fExplicitUses == null || useScopeElm.fExplicitUses.isEmpty())) {
					for (ImportInfo i : useScopeElm.fExplicitUses) {
						if (importInfoText.equals(i.getUseClauseList()) && explicitName.equals(i.getExplicitName())
								&& parserPath != null && parserPath.equals(i.getParserPath())
								&& i.getLine() == line) {
							alreadyExists = true;
							i.setDirty(false); //tag this info object: don't delete it
							break;
						}
					}
				}
				if (!alreadyExists) {
					ImportInfo importInfo = new ImportInfo(importInfoText, explicitName, importInfoKind, line,
							nameChunk.offset, parserPath);
					useScopeElm.addExplicitUse(importInfo);
					importInfo.setCompileInfo(vhdlCompileInfo);
					setIncrementalChangedImports(true, importInfo.getExplicitName(), useScopeElm);
				}
			} else { // library clause
				if (!(useScopeElm.fLibraryClauses == null || useScopeElm.fLibraryClauses.isEmpty())) {
					for (ImportInfo i : useScopeElm.fLibraryClauses) {
						if (importInfoText.equals(i.getUseClauseList()) && parserPath != null
								&& parserPath.equals(i.getParserPath()) && i.getLine() == line) {
							alreadyExists = true;
							i.setDirty(false); //tag this info object: don't delete it

							break;
						}
					}
				}
				if (!alreadyExists) {
					ImportInfo importInfo = new ImportInfo(importInfoText, null, importInfoKind, line,
							nameChunk.offset, parserPath);

					// Library clauses are not reported as changed imports for incremental
					// analysis.
					importInfo.setCompileInfo(vhdlCompileInfo);
					useScopeElm.addLibraryClause(importInfo);
				}
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return implicit;
	}

	private void pushScope(RfDefElement scopeDef, RfNamedElement scopeElm) {
		RfDefElement scopeDefElm = scopeDef;
		// The logical scope stack and the physical scope stack must always be pushed together.
		// popScope and checkAndRestoreScopeStack pop them as a pair.
		scopeStack.push(scopeElm);
		// The definition is attached to the file only once. When it is already on the file's
		// stack, the existing element is pushed as the physical scope again and no duplicate child
		// is added.
		if (!currentFileDef.stackContains(scopeDef)) {
			scopeDefElm = currentFileDef.addChildDef(scopeDef);
		}
		currentFileDef.pushPhysicalScope(scopeDefElm);
	}

	private void popScope(RfDefElement scopeDef) {
		// Popping happens only when the definition's element is on the stack. An unmatched end
		// call therefore leaves both stacks untouched instead of popping a scope that belongs to
		// someone else.
		if (checkAndRestoreScopeStack(scopeDef)) {
			scopeStack.pop();
			currentFileDef.popPhysicalScope(); // pop the scope
		}
	}

	public boolean checkAndRestoreScopeStack(RfDefElement defElement) {
		if (defElement == null) {
			return false;
		}
		RfNamedElement namedElm = defElement.getLastNamedElement();
		if (scopeStack.peek() == namedElm) {
			return true;
		}

		// When the element is deeper in the stack, every scope above it is popped from both the
		// logical stack and the file's physical scope stack, so that the two stacks stay the same
		// depth. If the element is not on the stack at all, nothing is popped and false is
		// returned.
		if (scopeStack.contains(namedElm)) { // found in stack; therefore, the stack is out of sync
			while (scopeStack.peek() != namedElm) {
				scopeStack.pop();
				currentFileDef.popPhysicalScope(); // pop the scope
			}
		} else {
			return false;
		}

		return true;
	}

	@Override
	public DVTEditor getEditor(ParserPath file) {
		// When no editors are registered, the result is null rather than an exception.
		if (openEditors == null) {
			return null;
		}
		return openEditors.get(file);
	}

}
