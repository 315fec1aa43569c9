package ro.evvono.vhdldt.model.reflection;
import java.util.Deque;
import java.util.List;
import ro.evvono.dvt.elaboration.core.IELProject;
import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.vhdldt.parser.VhdlCompileInfo;

/**
 * Builds the VHDL reflection model of a project as parser callbacks arrive. Each start* call looks
 * up a matching element in the current scope, and each matching end* call closes it again. On a
 * re-parse, elements and definitions already in the model are reused where possible. All
 * parse-time state is transient, so it is not part of the serialized form.
 */
public class RfProject extends RfNamedElement implements IELProject, IRfSingleLangProject {

	private transient RfFileDef currentFileDef;
	private transient long changeStamp;
	private transient IncrementalDeltaContainer deltaContainer;
	private transient Deque<IHidHolder> hidHolders;
	private transient boolean analysed;
	/**
	 * The top of this stack is the scope that every start* call adds members to. If the stack is
	 * empty, peek returns null and the call fails inside its try block; the error is logged and
	 * null is returned.
	 */
	private transient Deque<RfNamedElement> scopeStack;
	private transient String currentPackageName;

	public RfDefElement startConfigurationRule(VhdlCompileInfo compileInfo, LineInfo lineInfo) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			String uniqueNameForConfig = IRfConfigurationRule.getUniqueName(lineInfo.realOffset, lineInfo.virtOffset, lineInfo.line);
			RfConfigurationRule oldRf = currentScope.getLocalMember(RfConfigurationRule.class, uniqueNameForConfig, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, uniqueNameForConfig, lineInfo, lineInfo, null	);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				// Reuse path: the same definition already exists in this file and still points at
				// the element found in scope. The scope is re-entered unchanged, so addMember,
				// init and setCompileInfo are all skipped.
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			// An existing element is taken over only when it has no declarations left. Otherwise a
			// second element with the same name is added next to it.
			RfConfigurationRule rfRez = oldRf != null && oldRf.hasNoDefs(true)? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfConfigurationRule(uniqueNameForConfig);
				currentScope.addMember(rfRez);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endConfigurationRule(RfDefElement rfDef,
			DataType blockConfigDataType, IRfAssociatedType.AssocTypeKind tKind, LineInfo lineInfo) {
		try {
			// The end offset must be set before popScope, which uses this definition to find the
			// scope to leave.
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
			RfNamedElement re = rfDef.getNamedElement();
			if (re instanceof RfConfigurationRule) {
				((RfConfigurationRule) re).init(re.getName(), blockConfigDataType,
						tKind);
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfDefElement startActionBlock(String name, VhdlCompileInfo compileInfo, IRfActionBlockElement.BlockQualifier action, LineInfo lineInfo, CommentBlock block) {
		try {
			if (name == null) {
				name = RfNamedElement.getUniqueNameForAnonymous(currentFileDef.getParserPath(), lineInfo);
			}
			RfNamedElement currentScope = scopeStack.peek();
			RfActionBlock oldRf = currentScope.getLocalMember(RfActionBlock.class, name, analysed);

			RfDefElement newDef = new RfDefElementWithLabel(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfActionBlock rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;
			// An absent qualifier is stored as key 0.
			long actionKey = action != null? action.value() : 0;
			if (rfRez == null) {
				rfRez = new RfActionBlock(name, actionKey);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(actionKey, name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endActionBlock(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}


	public RfDefElement startComponent(String name, VhdlCompileInfo compileInfo, LineInfo lineInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfComponent oldRf = currentScope.getLocalMember(RfComponent.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfComponent rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfComponent(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endComponent(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public boolean testComponentInstance(DataType dt) {
		if (dt == null) {
			// invalid DataType
			return false;
		}

		RfNamedElement currentScope = scopeStack.peek();
		// The data type is resolved from the current scope, so the answer depends on which scope
		// is open when this is called.
		IRfAssociatedType type = RfNamedElement.internalComputeAssociatedType(dt, IRfAssociatedType.AssocTypeKind.ASSOC_UNKNOWN, currentScope, currentScope, this);
		return (type instanceof RfComponent);
	}

	public RfDefElement startInstance(String name, VhdlCompileInfo compileInfo, DataType dt, IRfAssociatedType.AssocTypeKind kind, LineInfo lineInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfInstance oldRf = currentScope.getLocalMember(RfInstance.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfInstance rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfInstance(name, dt, kind);
				currentScope.addMember(rfRez);
			} else {
				// The element is recorded as changed only on an incremental pass after analysis,
				// and only when its data type differs from the stored one. This must be checked
				// before init overwrites that data type.
				if (analysed && deltaContainer != null && dt != null &&
						!dt.equalsChangedFieldAndMethodDataType(rfRez.getDataType())) {
					deltaContainer.instances.add(rfRez);
				}
				rfRez.init(name, dt, kind);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endInstance(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfDefElement startFunction(String simpleName, VhdlCompileInfo compileInfo,
			boolean isImpure, int overrideKind, DataType resultDataType,
			List<ArgInfo> args, List<ArgInfo> generics, boolean isBuiltIn,
			LineInfo startInfo, LineInfo endInfo, IHidHolder hidHolder, CommentBlock block, boolean isLibUpdate) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			// Overloads with the same simple name share one holder. Individual functions are keyed
			// inside it by the full name built below.
			RfFunctionsHolder fHolder = currentScope.getLocalMember( RfFunctionsHolder.class, simpleName);
			if (fHolder == null) {
				fHolder = new RfFunctionsHolder( simpleName);
				currentScope.addMember(fHolder);
			}
			// The isBuiltIn flag becomes the "@b:" part of the key, so a built-in and a user
			// function with the same signature never collide.
			String name = getFunctionFullName( simpleName, args, resultDataType, isBuiltIn);
			RfFunction oldRf = fHolder.getLocalMember(RfFunction.class, name);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, startInfo, startInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					// Hid holders are attached again on the reuse path, because they come from the
					// current parse.
					attachHidHolder(hidHolder, currentScope, oldRf);

					return newDef;
				}

			}

			RfFunction rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfFunction(name, isImpure, overrideKind, resultDataType);
				// This early return happens before addMember and pushScope. The returned
				// definition is bound to no element and opens no scope, and generics and arguments
				// are not registered.
				if (!isLibUpdate) {
					String rfName = rfRez.getName();
					if (("now".equals(rfName) && resultDataType != null && "real".equals(resultDataType.getFirstTypeName()))
							|| "frequency".equals(rfName)) {
						// "now" returning real and "frequency" are not added to the scope
						return newDef;
					}
				}
				fHolder.addMember(rfRez);
				// The function is a member of the holder but reports the real scope as its
				// enclosing scope.
				rfRez.setEnclosingScope( currentScope, false);
			} else {
				if (analysed && deltaContainer != null && resultDataType != null &&
						!resultDataType.equalsChangedFieldAndMethodDataType(rfRez.getDataType())) {
					deltaContainer.instances.add(rfRez);
				}
				rfRez.init(name, isImpure, overrideKind, resultDataType);
			}

			rfRez.addDeclaration( newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			attachHidHolder(hidHolder, currentScope, rfRez);

			// Generics are declared before arguments, inside the function scope that was just
			// pushed. Each generic type is opened and closed at once, because it has no body.
			if (generics != null) {
				for (ArgInfo arg : generics) {
					if (arg == null) {
						continue;
					}

					// 2097152: generic type argument
					if (arg.getKind() == 2097152) {
						RfDefElement gDef = startType(arg.getName(),
								compileInfo, RfType.TypeKind.IS_GENERIC, null, arg
								.getStartInfo(), arg.getStartInfo(), arg
								.getComment());
						endType(gDef, arg.getStartInfo(), null, null);
					} else {
						startVariable(arg.getName(), compileInfo,
								2, arg.getKind(),
								arg.getDirection(), arg.getDataType(), arg
								.getInitialValue(), arg.getStartInfo(),
								endInfo, arg.getComment());
					}
				}
			}

			if (args != null) {
				for (ArgInfo arg : args) {
					if (arg == null) {
						continue;
					}

					String direction = arg.getDirection();
					int kind = arg.getKind();

					// arguments without an explicit kind get one from the direction
					if (kind == 0) {
						if (isImpure
								&& ("out".equals(direction) || "inout".equals(direction))) {
							kind = 8192;
						} else {
							kind = 16384;
						}
					}

					// Every argument's definition ends at the end of the whole function, not at
					// the end of the argument itself.
					startVariable(arg.getName(), compileInfo,
							8,
							kind, direction, arg.getDataType(),
							arg.getInitialValue(), arg.getStartInfo(), endInfo,
							arg.getComment());
				}
			}

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	private void attachHidHolder(IHidHolder hidHolder, RfNamedElement currentScope,
			RfFunction rfRez) {

		if (hidHolder != null) {
			rfRez.getOrCreateHidHolder().addOperators(hidHolder);
			currentScope.getOrCreateHidHolder().addIdentifiersWithScope(hidHolder, rfRez);
		}

	}


	public static String getFunctionFullName(String simpleName, List<ArgInfo> args, DataType resultDataType, boolean isDeclaration) {
		boolean argsAdded = args != null && !args.isEmpty();
		boolean resultDataTypeAdded = resultDataType != null &&
				resultDataType.getTypeName() != null && !resultDataType.getTypeName().isEmpty();
		if (!argsAdded && !resultDataTypeAdded) {
			// With neither arguments nor a result type, the key is, for example, "f@a:@r:@b:true".
			return simpleName + "@a:" + "@r:" + "@b:" + isDeclaration;
		}

		String argPart = "";
		if (args != null && !args.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (ArgInfo argInfo : args) {
				DataType dt = argInfo.getDataType();
				// Arguments without a type are left out. A list in which every argument is untyped
				// therefore gives an empty argument part, the same as no arguments.
				if (dt == null){
					continue;
				}
				List<DataTypeChunk> typeNames = dt.getTypeName();
				if (typeNames == null || typeNames.isEmpty()) {
					continue;
				}

				if (sb.length() != 0){
					sb.append( ",");
				}
				sb.append( typeNames.get( typeNames.size() - 1).name.toLowerCase());

			}
			argPart = sb.toString();
		}

		String typePart = "";
		if (resultDataType != null &&
				resultDataType.getTypeName() != null && !resultDataType.getTypeName().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (DataTypeChunk tc : resultDataType.getTypeName()) {
				if (sb.length() != 0){
					sb.append( ".");
				}
				sb.append( tc.name);
			}
			typePart = sb.toString();
		}

		return simpleName + "@a:" + argPart + "@r:" + typePart + "@b:" + isDeclaration;
	}

	public void endFunction(RfDefElement rfDef,	LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfDefElement startContext(String name, VhdlCompileInfo compileInfo, LineInfo lineInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfContext oldRf = currentScope.getLocalMember(RfContext.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfContext rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfContext(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endContext(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfDefElement startPackage(String name, VhdlCompileInfo compileInfo,
			LineInfo lineInfo, CommentBlock block) {
		try {
			// This is set before the lookup, so it stays set if the method fails. It is cleared
			// again only by endPackage or endPackageBody.
			currentPackageName = name;
			RfNamedElement currentScope = scopeStack.peek();
			RfPackage oldRf = currentScope.getLocalMember(RfPackage.class, name, analysed);
			// The name is recorded as changed on every pass where a delta container exists,
			// including the reuse path below.
			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfPackage rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfPackage(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endPackage(RfDefElement rfDef, LineInfo lineInfo, int packageKind) {
		try {
			// This is cleared first, so it is cleared even if the cast below fails.
			currentPackageName = null;
			rfDef.setEndOffset(lineInfo);
			((RfPackage) rfDef.getLastNamedElement()).setPackageKind(packageKind);
			// This cast assumes the definition was opened by startPackage. Any other element
			// throws, and the exception is logged.
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfDefElement startPackageBody(String name,
			VhdlCompileInfo compileInfo, LineInfo lineInfo, CommentBlock block) {
		try {
			currentPackageName = name;
			RfNamedElement currentScope = scopeStack.peek();
			RfPackageBody oldRf = currentScope.getLocalMember(RfPackageBody.class, name, analysed);

			if (deltaContainer != null) {
				deltaContainer.changedTypeNames.add(name);
			}

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfPackageBody rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfPackageBody(name);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endPackageBody(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			currentPackageName = null;
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfDefElement startProcess(String name, VhdlCompileInfo compileInfo,
			boolean isPostponed, LineInfo lineInfo, CommentBlock block) {
		try {
			if (name == null) {
				name = RfNamedElement.getUniqueNameForAnonymous(currentFileDef.getParserPath(), lineInfo);
			}
			RfNamedElement currentScope = scopeStack.peek();
			RfProcess oldRf = currentScope.getLocalMember(RfProcess.class, name, analysed);

			RfDefElement newDef = new RfDefElementWithLabel(currentFileDef, name, lineInfo, lineInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					pushScope(newDef, oldRf);
					return newDef;
				}

			}

			RfProcess rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfProcess(name, isPostponed);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(isPostponed, name);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			pushScope(newDef, rfRez);

			return newDef;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public void endProcess(RfDefElement rfDef, LineInfo lineInfo) {
		try {
			rfDef.setEndOffset(lineInfo);
			popScope(rfDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void startAttribute(String name, VhdlCompileInfo compileInfo, DataType dt, LineInfo lineInfo) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfAttribute oldRf = currentScope.getLocalMember(RfAttribute.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, lineInfo, lineInfo, null);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					// Returning here also skips addChildDef, because the existing definition is
					// already in the file.
					return;
				}

			}
			RfAttribute rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfAttribute(name, dt, RfAttribute.AttributeKind.VALUE);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(dt, name, RfAttribute.AttributeKind.VALUE);
			}

			newDef = rfRez.addDeclaration(newDef);
			rfRez.setCompileInfo(compileInfo);
			// Attributes, variables and aliases open no scope. Their definition is attached
			// directly to the file, and nothing needs to be closed afterwards.
			currentFileDef.addChildDef(newDef);

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public void startVariable(String name, VhdlCompileInfo compileInfo,
			int declKind, int kind, String direction, DataType dt,
			String initialValue, LineInfo startInfo, LineInfo endInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfVariable oldRf = currentScope.getLocalMember(RfVariable.class, name, analysed);

			RfDefElement newDef = new RfVariableDef(currentFileDef, name, startInfo, endInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					return;
				}
			}

			RfVariable rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfVariable(name, declKind, kind, direction, dt, initialValue);
				currentScope.addMember(rfRez);
			} else {
				// For this declaration kind, the reused variable is swapped back into the scope's
				// member list rather than added again.
				if (declKind == 8) {
					currentScope.swapElement(rfRez);
				}
				// The old value must be read before init replaces it. A change between null and
				// non-null counts as a change, just as two different strings do.
				String oldInitialValue = rfRez.getInitialValue( false);
				// a changed initial value invalidates the enclosing scope
				if (declKind == 8 &&
						deltaContainer != null &&
						(
								(initialValue != null && !initialValue.equals(oldInitialValue)) ||
								(initialValue == null && oldInitialValue != null)
								)) {
					deltaContainer.removeElement( rfRez.getEnclosingScope());
				}
				if (analysed && deltaContainer != null && dt != null &&
						!dt.equalsChangedFieldAndMethodDataType(rfRez.getDataType())) {
					deltaContainer.instances.add(rfRez);
				}
				rfRez.init(name, declKind, kind, direction, dt, initialValue);
			}

			newDef = rfRez.addDeclaration( newDef);
			rfRez.setCompileInfo(compileInfo);
			currentFileDef.addChildDef(newDef);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	public RfAlias startAlias(String name, VhdlCompileInfo compileInfo,
			DataType dt, DataType elementDataType, int declKind, int kind,
			LineInfo startInfo, LineInfo endInfo, CommentBlock block) {
		try {
			RfNamedElement currentScope = scopeStack.peek();
			RfAlias oldRf = currentScope.getLocalMember(RfAlias.class, name, analysed);

			RfDefElement newDef = new RfDefElement(currentFileDef, name, startInfo, endInfo, block);
			RfDefElement oldDef = currentFileDef.findDefElement(newDef);
			if (oldDef != null) {
				newDef = oldDef;
				if (oldRf != null && oldRf == oldDef.getLastNamedElement()) {
					// On the reuse path, the existing alias is returned, so callers always get the
					// element that is currently in the model.
					return oldRf;
				}
			}

			RfAlias rfRez = oldRf != null && oldRf.hasNoDefs(true) ? oldRf : null;

			if (rfRez == null) {
				rfRez = new RfAlias(name, declKind, dt, elementDataType, kind);
				currentScope.addMember(rfRez);
			} else {
				rfRez.init(declKind, dt, elementDataType, kind, name);
			}

			newDef = rfRez.addDeclaration( newDef);
			rfRez.setCompileInfo(compileInfo);
			currentFileDef.addChildDef(newDef);

			return rfRez;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
